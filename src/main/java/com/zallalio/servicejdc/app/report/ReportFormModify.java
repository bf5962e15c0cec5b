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
import android.annotation.SuppressLint;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFlowForm;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSendFormData;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppBroadcast;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.UUID;
import android.content.BroadcastReceiver;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;
import java.util.Date;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.widget.LinearLayout;
import android.widget.TableRow;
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
import app.attach.RelateImageLoader;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;
import android.content.DialogInterface;
import android.os.Environment;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import android.net.Uri;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;
import java.io.File;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import app.dialog.AddressCallback;
import android.content.ActivityNotFoundException;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import java.text.SimpleDateFormat;
import android.app.Activity;
import androidx.core.content.FileProvider;
import app.filecopy.FileCopy;
import android.graphics.Bitmap;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import android.graphics.Point;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import java.util.Iterator;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import java.text.DateFormat;
import java.text.ParseException;
import android.app.AlertDialog;
import android.view.ViewGroup;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.ExportPatternDialog;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.traceData;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import java.io.IOException;
import android.content.IntentFilter;
import androidx.annotation.NonNull;
import app.attach.ImageHostDelegate;
import java.util.concurrent.Executors;
import android.view.LayoutInflater;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.qrcode_scan;

/**
 * Screen for editing an existing dynamic report form, with its attachments, preview, local save
 * and upload.
 */
/**
 * Form editing screen for one job form. It receives result and attachment callbacks and owns the
 * per-table state that the dynamic form builder reports back through mDynamicDataObjectListener.
 */
/**
 * Activity that edits one dynamic report form, and keeps its attachment and app-file lists in step
 * with the pages shown by dynamicDataObject.
 */
/**
 * Form editing screen. It keeps pending attachment edits (removed and added images and files) and
 * recovers its working state when the system destroys and recreates the activity.
 */
/**
 * ReportFormModify
 * Uses DynamicDataObject to build dynamic content from ItemDynamicGroup
 */

/**
 * Activity for editing or filling in a report form, implementing ReportFormListener and
 * AttachmentListener. The BUNDLE_* constants are the extra and saved-state keys; renaming a value
 * breaks any Intent or saved Bundle that still uses the old string.
 */
@SuppressWarnings("deprecation")
public class ReportFormModify extends AppBaseActivity implements ActivityResultListener, AttachmentListener, LocationCallback2, AttachImageHost {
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

	/**
	 * While true, activity results are stored instead of being applied immediately.
	 */
	// 恢復狀態參數
	private boolean isSysRecovery = false;
	/**
	 * Page to restore after the system recreates the activity. Like intCurrentPage, -1 means there
	 * is none to restore.
	 */
	private int intSysRecoveryPage = -1;
	/**
	 * Item keys saved for that restore, kept alongside isSysRecovery and intSysRecoveryPage.
	 */
	//臨時緩存記錄
	private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

	/**
	 * Defaults to true, so attaching is allowed unless something later clears the flag.
	 */
	/**
	 * When false, saving is refused while attachments would exceed the storage-limit check.
	 */
	/**
	 * When false, both file and image clicks show the "cannot attach" toast instead of opening a
	 * picker.
	 */
	boolean isCanAttachFile = true;//判斷是否有上傳附檔權限,true:有

	/**
	 * Attachments per table. The key's meaning comes from the code that fills the map, so use it
	 * the same way when reading.
	 */
	/*table ID,ItemFormAttach*/
	/**
	 * Per-table attachment lists keyed by table serial number. A table's list is created on first
	 * use in showTableImageItem.
	 */
	//Attach
	private Map<String,List<ItemFormAttach>> mapTableAttach = new HashMap<String,List<ItemFormAttach>>();
	private HashMap<String,ItemFormAttach> mapFormAttachAdd = new HashMap<String,ItemFormAttach>();
	/**
	 * Deletions and additions of attachments made in this session. Each has a matching BUNDLE_ key
	 * (BUNDLE_DEL_FILE, BUNDLE_NEW_FILE).
	 */
	// 已刪除檔案的Id
	private ArrayList<String> lstDelFile = new ArrayList<String>();
	private ArrayList<String> lstNewFile = new ArrayList<String>();


	/*table ID,ItemAppFile*/
	/**
	 * Per-table file lists keyed by table serial number, filled lazily by showTableFileItem in the
	 * same way as mapTableAttach.
	 */
	private Map<String,List<ItemAppFile>> mapTableItemAppFile = new HashMap<String,List<ItemAppFile>>();
	/**
	 * ItemAppFile counterparts of lstDelFile and lstNewFile, saved under BUNDLE_lstDelAppFile and
	 * BUNDLE_lstNewAppFile.
	 */
	/**
	 * Deleted file ids are collected here by clearFileView when a file view is cleared.
	 */
	private ArrayList<String> lstDelAppFile = new ArrayList<String>();
	private ArrayList<String> lstNewAppFile = new ArrayList<String>();

	/**
	 * The attachment the user is currently acting on. The view, download and media-type handlers
	 * all read it.
	 */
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
     * The camera path is built once when the class loads, from the external storage root plus
     * DCIM/Camera.
     */
    /**
     * Static, so every instance shares one photo directory value.
     */
    private static String PHOTO_DIR = Environment
            .getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM
            + "/Camera/";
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
	private RelateImageLoader imageAttachRunner;
	//Camera Attributes
	private ImageFileUtility imageFileUtility;
	private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
	//流程表單資料
	private int intFlowID;
	private Intent intent;
	private Intent intentResult;
	//FormImage
	private ItemFormData itemFormData;
	List<ItemAppAssociatedObject> lstErrorItemNotFound;
	private Context mContext;
	private EditText mEditText;
	private View mFileView;
	private ImageView mImageViewPhoto;
	private ImageView mImageViewSignature;
	/**
	 * Holds the last number-field check failure, if any. Its trace is appended to the "not
	 * finished" warning.
	 */
	/**
	 * When set, signing shows this number-field error in a dialog instead of the generic "not
	 * finished" message.
	 */
	private ItemAppStatus mNumberFieldError;
	private ArrayList<View> mPageViews;
	private String mTableMinRowsError;
	private String[] mTextDot;
	private Thread mThread_AttachFile;
	private ViewPager mViewPager;
	private Handler mainHandler;
	private MDSLocationService mdsLocationService;
	private ItemPlace myItemPlace;
	private AppBaseActivity.ProgressDialogHelper rateDialog;
	private RelativeLayout rlPage;
	private SentFormData sentFormData;
	private ExecutorService service;
	private String strFormID;
	private String strFormSN;
	private String strFormtype;
	private String strJobSN;
	private String strReplyCode;
	//Thread
	private Thread thead_GetPhotoItem;
	private TextView tvDot;
	private TextView tvNew;
	private TextView tvOriginal_g;
	private WebView webViewImage;
	private ItemDynamicForm mItemDynamicForm = null;
	private List<ItemDynamicGroup> litItemDynamicGroup = null;
	/**
	 * Holds the image attachment being worked on. It is reset to null at the start of every image
	 * click, before the picker opens.
	 */
	private ItemFormAttach gItemFormAttach = null;
	/**
	 * Starts empty rather than null, so it can be appended or shown without a null check.
	 */
	private String strImageErrMsg = "";
	/**
	 * These three table maps are swapped out wholesale by setMapTableOnChange and setTableEdit, so
	 * never keep a reference to the old map across a callback.
	 */
	//Dynamic form
	private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<String, ItemDynamicTable>();
	private HashMap<String, TableLayout> mapTableObject = new HashMap<String, TableLayout>();
	private HashMap<String, String> mapColObjTableSn = new HashMap<String, String>();
	/**
	 * mapObjectIdx and lstObject are passed together to the formula runners, so they must describe
	 * the same set of dynamic objects.
	 */
	// Map for object index
	private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
	private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
	private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
	private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();
	// 記事套表附件
	private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
	/**
	 * Files added in this session, keyed by file id. Deleting a file view removes its entry so it
	 * is not treated as a new file.
	 */
	private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<String, ItemAppFile>();
	// 附件單
	/*全部附件*/
	private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
	private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
	private boolean isNew = false;
	/**
	 * Set when the form has changed. Decides whether leaving asks for confirmation.
	 */
	/**
	 * Set whenever a file is removed or form data changes.
	 */
	private boolean isDataUpdate = false;
	private boolean isFlowIDChange = false;
	private boolean isFlow = false;
	private String strReplyID = "";
	private String savedRelationCustcode = "";
	private boolean isOriginal_g = false;
	// 控制圖片是否顯示
	private boolean isImageShow = false;
	/**
	 * Watermark camera and album flags for the current photo pick. Entries are overwritten on each
	 * click and never cleared, so a key missing now can still hold an earlier value.
	 */
	private HashMap<String, String> mapAttrWMSrc = new HashMap<String, String>();
	private boolean noLocationPermisson = false;
	/**
	 * True only when the watermark definition contains the location placeholder. It is reset on
	 * every image click.
	 */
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
	// 拍完照後 照片本機路徑檔名
	private String sGetPhotoItemPath = null;
	private String[] sGetPhotoItemPathArray = null;
	/**
	 * Image load queue. The tag_img_load_id tag on a view stores that view's index here, so
	 * entries must only be appended and never removed or reordered.
	 */
	private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
	private String gsImageFilePath = "";
	private int iErrCount = 0;
	private boolean isReLoginCall = false;
	/**
	 * When set, a failed syncDB shows its server message as a toast.
	 */
	boolean isOnlySyncDB = false;
	/**
	 * Defaults to plain file handling. Saved and restored under BUNDLE_S_FILE_ACTION_TYPE.
	 */
	/**
	 * Defaults to file. It only changes when a file view carries a matching source tag, and
	 * otherwise keeps the last value chosen.
	 */
	private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

  //送出表單專用
  private final FormSendCoordinator formSendCoordinator = FormSendCoordinator.SHARED;
  /**
   * Records which server call the send flow is waiting on, so one result path can tell the steps
   * apart. none means no call is in progress.
   */
  // 同步資料用參數宣告
  private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

  /**
   * Steps of the form-sending and sync flow. send_form_img and send_form_file split the sending of
   * forms by attachment type, image or file.
   */
  /**
   * Marks which API job is in progress so replies can be matched to it. none means no job is
   * pending.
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
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle mHandle = msg.getData();

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "main msg.what:" + msg.what);
			boolean status;
			boolean isNoNetWork;
			String index;
			String strMsg;
			String errMsg;
			String strInfoSentJobReportAtt2;
			String fileid;
			String AsyncJobReport;
			String _strInfoSentJobSendResult;
            AppApiUtility.AppAsyncTaskCode appTaskCode;
            ItemAppFormKey appFormKey;

			switch (msg.what) {
			case 10101: // MSG_SET_DIALOG_START
				// A missing or unknown task name falls back to tc_None, so the dialog calls below
				// always receive a non-null code.
				appTaskCode = mHandle.containsKey("AsyncTask") ? AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mHandle.getString("AsyncTask")) : null;
                if (appTaskCode == null) {
                    appTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }

                int addRate = mHandle.containsKey("AsyncDialogRate") ? mHandle.getInt("AsyncDialogRate") : 0;
                if (rateDialog != null) {
                    // Only attachment downloads get a progress dialog showing the file name and a
                    // starting rate. Every other task shows the generic wait message.
                    if (appTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        String atta_name = (gItemAppFile != null) ? gItemAppFile.getFile_name() : "";
                        rateDialog.showProgressDialogForCode("", appTaskCode, atta_name + getResources().getString(appTaskCode.getLoadMsg()), 0, addRate);
                    } else {
                        rateDialog.showDialog("", appTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                    }
                }
				break;

			case 10102: // MSG_SET_DIALOG_END
                appTaskCode = mHandle.containsKey("AsyncTask") ? AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mHandle.getString("AsyncTask")) : null;
                if (appTaskCode == null) {
                    appTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }

                if (rateDialog != null) {
                    if (appTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        rateDialog.closeRateDialogForTask(appTaskCode);
                    } else if (appTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
                        rateDialog.closeDialogForTask(appTaskCode);
                    } else {
                        rateDialog.closeDialogForTask(appTaskCode);
                    }
                }
				break;

			case 10103: { // MSG_SET_DIALOG_C_BACK
                appTaskCode = mHandle.containsKey("AsyncTask") ? AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(mHandle.getString("AsyncTask")) : null;
                if (appTaskCode == null) {
                    appTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                }

                addRate = mHandle.containsKey("AsyncDialogRate") ? mHandle.getInt("AsyncDialogRate") : 0;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + addRate);
                // Progress updates are applied only to an attachment download whose rate dialog is
                // already tracking. Updates that arrive before the dialog starts or after it
                // closes are dropped.
                if (appTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile && rateDialog != null && rateDialog.isRateTracking()) {
                    rateDialog.setRateForTask(appTaskCode, addRate);
                }
            }break;

			case 2010: // MSG_WHAT_WAIT
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_WHAT_WAIT");
				// The wait, no-network and finish signals all end the current send: the sending
				// flag is cleared and the timeout timer is stopped, so a later send is not
				// blocked.
				sentFormData.setIsFormSend(false);
				sentFormData.stopTimerTask();

				break;

			case 2012:// 網路無回應
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_WHAT_NONET");
				sentFormData.setIsFormSend(false);
				sentFormData.stopTimerTask();

				alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getString(R.string.http_netNotConnect), false, AlertDialogHelper.MessageType.alert);

				break;
			case 2013: // MSG_WHAT_SENDJOB
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_WHAT_SENDJOB");

				// This restarts the send from the stored form data and attachment maps, so the
				// send picks up whatever items are still pending.
				sentFormData.sentNormalFormData(itemFormData, mapFormAttachAdd, mapItemAppFileAdd, true);

				break;

			case 2011: // MSG_WHAT_FINISH
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Timer=MSG_WHAT_FINISH");
				sentFormData.setIsFormSend(false);
				sentFormData.stopTimerTask();

				break;

			case 2009: // MSG_LOADING_START
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_LOADING_START");
				
				showLoading(mContext, LoadingMessage.msgUploadWaiting, false, null);
				break;

			case 2999: // MSG_LOADING_FINISH
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_LOADING_FINISH");

				// The broadcast goes out before the screen closes so that listeners can refresh.
				// Result code 1000 tells the caller the form was sent.
				Intent intent = new Intent("SendJobNoteEnd");
				AppBroadcast.sendAppBroadcast(mContext, intent);
				
				closeLoading();
				// The counter is released only when one exists. countUtilities may be null on this
				// screen.
				if (dynamicDataObject.countUtilities != null)
					dynamicDataObject.releaseCounter();

				showToast(getResources().getString(R.string.form_send_success), Gravity.BOTTOM);
				setResult(AppConfig.ACT_FORM_SEND_FOREGROUND);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_LOADING_FINISH.finish");
				finish();

				break;
			case 2020: // MSG_FORM_TYPE_ERROR
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_FORM_TYPE_ERROR");

				closeLoading();

				String strErr = getString(R.string.schedule_note_msg_save_error);
				strErr += " - FORM_TYPE_ERROR";

				alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErr, false, AlertDialogHelper.MessageType.alert);

				break;

			case 2018: // MSG_LOADING_FILES_NAME
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_LOADING_FILES_NAME");
				
				// The progress text is shown only when the name and both counts are present. The
				// percentage is read without a presence check, so a missing value shows as 0.
				// Example: 50% with 2 of 4 files gives " 50% (2/4)".
				if (mHandle != null && mHandle.containsKey("BUNDLE_LOADING_FILENAME")&&
						mHandle.containsKey("BUNDLE_LOADING_TOTAL_FILE_COUNT") && 
						mHandle.containsKey("BUNDLE_LOADING_PROCESSED_FILE_COUNT")){
					int filecount = mHandle.getInt("BUNDLE_LOADING_TOTAL_FILE_COUNT");
					int process_filecount = mHandle.getInt("BUNDLE_LOADING_PROCESSED_FILE_COUNT");
					int int_percentage = mHandle.getInt("BUNDLE_LOADING_PROCESSED_FILE_PERCENTAGE");
					
					int sum = process_filecount;
					String str_remind_items = " " + int_percentage + "% (" + sum + "/" + filecount  + ")";
					
	                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.FileInfo:" + str_remind_items);
	                changeLoadingMsg(LoadingMessage.msgUploadWaiting, str_remind_items);
				}
				
				break;
				
			case 2019: // MSG_SENT_FORM_ERROR
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "msg.what:SentFormData.MSG_SENT_FORM_ERROR");

				closeLoading();
				break;
				
			case 2021: // MSG_UPLOADPHOTO_ERROR

				closeLoading();

				strMsg = getResources().getString(R.string.dlg_ErrorTitle);
				String strContent = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (IMG)";
				alertDialogHelper.showMessageDialog(strMsg, strContent, false, AlertDialogHelper.MessageType.alert);

				break;

			case 2022: // MSG_UPLOADFILE_ERROR

				closeLoading();

				strMsg = getResources().getString(R.string.dlg_ErrorTitle);
				strContent = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (FILE)";
				alertDialogHelper.showMessageDialog(strMsg, strContent, false, AlertDialogHelper.MessageType.alert);

				break;
			// This handles the login reply that follows a "-2" status from an upload, send or form
			// fetch.
			case 10002: // MSG_SET_LOGIN_BACK
				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_LOGIN_BACK.isNoNetWork1=:" + isNoNetWork);
				errMsg = mHandle.getString("AsyncErrMsg");
				String strMStatus = mHandle.getString("AsyncData");

				setIsRunReLogin(false);
				boolean isNoVer = false;

				if (status) {
					InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strMStatus);
					if (infoLoginApp != null) {
						// A server status of "0" is the only success value. "-2" flags a version
						// problem, and it is passed to startLogin as isNoVer. Any other status
						// carries its message into errMsg.
						if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
							setLogin_SuccParam(infoLoginApp);
							setCanAttachFileFlag(infoLoginApp.getCan_attach_file());

							setIsLoginSucc(true);
						} else {
							if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
								isNoVer = true;
							}
							errMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
						}

					} else {
						// A null parse result with no error text from the task still gets the
						// default login error. Without it, an empty errMsg would be read below as
						// success and the interrupted job would resume.
						if (isEmptyString(errMsg))
							errMsg = getResources().getString(R.string.err_LOGIN_default);
					}
				}

				if (isEmptyString(errMsg)) {
					// nowApiJobStatus records which call was cut short by a "-2" reply before
					// re-login began. It decides what to resume here once login succeeds with no
					// error message.
					switch (nowApiJobStatus) {
						case send_form_img:
						case send_form_file:
						case send_forms:
							sentFormData.sentNormalFormData(itemFormData, mapFormAttachAdd, mapItemAppFileAdd, true);
							// falls through: the form data is reloaded after a resend as well
						case get_forms:
							isReLoginCall = true;
							initData();
							break;

						default:
                            closeLoading();
                            break;
					}
				} else {
					sentFormData.setIsSendFormErr(true);
					startLogin(ReportFormModify.this, errMsg, isNoVer, strMStatus);
				}
				break;
			case 10080: { // MSG_SET_GetImage_BACK
                status = mHandle.getBoolean("AsyncStatus");
                index = mHandle.getString("AsyncData");
                isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetImage_BACK.isNoNetWork1=:" + isNoNetWork);

                errMsg = mHandle.getString("AsyncErrMsg");

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);

                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "isNoNetWork=" + isNoNetWork);
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "strIndex=" + index);
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "blnImgStatus=" + status);

                if (status) {
                    // The "AsyncData" string is parsed as an integer position into
                    // lstItemLoadImage, so the sender must pass the index of the image that was
                    // requested, and the list must not have been reordered or shrunk since the
                    // request.
                    ItemFormAttach _oItemFormAttach = (ItemFormAttach) lstItemLoadImage.get(Integer.valueOf(index)).getItemAtt();

                    setItemLoadImageListStatus(index, ItemLoadImage.emLoadingStatus.isLoadfinish);

                    gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + _oItemFormAttach.getAtt_path();
                    // A fixed base URL is used so the HTML wrapper can load; the image itself
                    // comes from the local big-photo path.
                    webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8","about:blank");

                    if (tvOriginal_g != null && imageFileUtility.isOriginalBigPhoto(_oItemFormAttach.getAtt_path())) {
                        tvOriginal_g.setVisibility(View.VISIBLE);
                    }

                    ImageView _ImageView = lstItemLoadImage.get(Integer.valueOf(index)).getView();
                    if (_ImageView != null) {
                        // The download flags are set only when a thumbnail view is still attached.
                        // The view's tag then holds the updated attachment, which later taps read.
                        _oItemFormAttach.setApp_is_download("Y");
                        _oItemFormAttach.setApp_is_download_tb("Y");
                        _ImageView.setImageDrawable(imageFileUtility.getSmallDrawable(_oItemFormAttach.getAtt_path()));
                        _ImageView.setTag(R.id.tag_image_data, _oItemFormAttach);
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
                    if (isEmptyString(errMsg)) {
                        errMsg = getResources().getString(R.string.err_GetImage_default);
                    }
                }

                // Any error, whether from the task or the default, marks this image as failed so
                // that it can be requested again.
                if (!isEmptyString(errMsg)) {
                    showToast(errMsg, Gravity.BOTTOM);

                    setItemLoadImageListStatus(index, ItemLoadImage.emLoadingStatus.isLoadFail);
                }
            }break;
			case 10055: { // MSG_SET_SendFormResult_BACK
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK");
                AppApiUtility.AppAsyncTaskCode returnCode = AppApiUtility.AppAsyncTaskCode.tc_SendFormResult;

                status = mHandle.getBoolean("AsyncStatus");
                isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK.isNoNetWork1=:" + isNoNetWork);
                String _strInfoSentJobSn = mHandle.getString("AsyncJobSn");
                String _strInfoSentReplyCode = mHandle.getString("AsyncReplyCode");
                String _strInfoSentFormSn = mHandle.getString("AsyncFormID");
                AsyncJobReport = mHandle.getString("AsyncJobReport");
                errMsg = mHandle.getString("AsyncErrMsg");
                _strInfoSentJobSendResult = mHandle.getString("AsyncData");
                appFormKey = new ItemAppFormKey();
                appFormKey.setForm_id(_strInfoSentFormSn);
                appFormKey.setForm_sn(_strInfoSentReplyCode);
                appFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                appFormKey.setJob_sn(_strInfoSentJobSn);

                if (status) {
                    InfoSendFormData infoSentJobSendResult = InfoSendFormData.convStringToItem(_strInfoSentJobSendResult);

                    if (infoSentJobSendResult != null) {
                        if (infoSentJobSendResult.getStatus().equalsIgnoreCase("0")) {
                            // A reply id that starts with "X" is stored through
                            // updateTempFormReplyId. Other ids go through updateFormReplyId, and
                            // the job's form count is updated too. In both branches, job reports
                            // ("Y") are only marked as sent.
                            if (infoSentJobSendResult.getReply_id().startsWith("X")) {
                                if (AsyncJobReport.equalsIgnoreCase("Y")) {
                                    AppUtility.baseDBHelper.updateJobReportSent(_strInfoSentJobSn, _strInfoSentFormSn);
                                } else {
                                    AppUtility.baseDBHelper.markFormNoForm(appFormKey, infoSentJobSendResult.getReply_id());
                                }
                            } else {
                                if (AsyncJobReport.equalsIgnoreCase("Y")) {
                                    AppUtility.baseDBHelper.updateJobReportSent(_strInfoSentJobSn, _strInfoSentFormSn);
                                } else {
                                    AppUtility.baseDBHelper.markFormUploaded(appFormKey, infoSentJobSendResult.getReply_id());

                                    AppUtility.dataprocess.updateJobFormCount(_strInfoSentJobSn, infoSentJobSendResult.getMy_opt_form_count());
                                }
                            }
                        } else {
                            // Status "-2" means the session needs a re-login. The job kind is
                            // saved first so that the login callback (10002) can resend the form.
                            // errMsg stays empty, so no error dialog is shown for this case.
                            if (infoSentJobSendResult.getStatus().equalsIgnoreCase("-2")) {
                                nowApiJobStatus = NowApiJobStatus.send_forms;

                                reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
                            } else {
                                if (isEmptyString(infoSentJobSendResult.getMsg())) {
                                    errMsg = getResources().getString(returnCode.getErrMsg());
                                } else {
                                    errMsg = infoSentJobSendResult.getMsg();
                                }
                            }
                        }
                    } else {
                        errMsg = getResources().getString(returnCode.getErrMsg());
                    }
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
                    if (isEmptyString(errMsg))
                        errMsg = getResources().getString(returnCode.getErrMsg());
                }

                // The error dialog is shown only when no re-login is pending. During a re-login,
                // the loading state is left alone and the login callback decides what comes next.
                if (nowApiJobStatus == NowApiJobStatus.none) {
                    if (!isEmptyString(errMsg)) {
                        closeLoading();

                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }

                if (!isEmptyString(errMsg)) {
                    sentFormData.setIsSendFormErr(true);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK.isNoNetWork2=:" + isNoNetWork);

                if (!isEmptyString(errMsg) && !isNoNetWork)
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK.isNoNetWork3=:" + isNoNetWork);

                if (isNoNetWork) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
                    sentFormData.setIsFormSend(false);
                }

                // The send flag is cleared on every result, not only on network loss. This is done
                // before the coordinator is released, so a queued send does not find this one
                // still active.
                sentFormData.setIsFormSend(false);
                // The coordinator is released on success and on failure alike. errMsg is empty on
                // success, and the tags identify this as the main form-body callback.
                formSendCoordinator.releaseOnline(errMsg, "online_main", "N", _strInfoSentJobSn, _strInfoSentFormSn, "", _strInfoSentReplyCode, "", "", "online_form_main_cb");
                sentFormData.stopTimerTask();
                isReLoginCall = false;
            }break;
			case 10064: { // MSG_SET_SentFormDataAtt_BACK
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SentFormDataAtt_BACK");

				AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt;

				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");

				errMsg = mHandle.getString("AsyncErrMsg");
				String str_sn = mHandle.getString("AsyncJobSn");
				String file_id = mHandle.getString("AsyncFileID");
				String strInfoSentFormDataAtt = mHandle.getString("AsyncData");
				AsyncJobReport = mHandle.getString("AsyncJobReport");
				ItemAppFormKey formKey = ItemAppFormKey.convStringToItem(mHandle.getString("AsyncFormKey "));

				// The state is reset before the reply is parsed. If it is still none afterwards,
				// no re-login was started, so the chain either continues or stops with an error.
				nowApiJobStatus = NowApiJobStatus.none;

				if (status) {
					InfoSentFormDataAtt infoSentFormDataAtt = InfoSentFormDataAtt.convStringToItem(strInfoSentFormDataAtt);

					if (infoSentFormDataAtt != null) {
						if (infoSentFormDataAtt.getStatus().equalsIgnoreCase("0")) {
							// When the server keeps the local file id, the attachment is only
							// marked as uploaded. When it issues a new id, every local reference
							// must be rewritten through replaceFormAttachFileId. A failed rewrite
							// turns into an error, so the chain stops.
							if (file_id.equalsIgnoreCase(infoSentFormDataAtt.getFileID())) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is same!!");
								AppUtility.baseDBHelper.updateFormAttachUploaded(file_id);
							} else {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is different!! old=" + file_id + " / new=" + infoSentFormDataAtt.getFileID());
								ItemAppStatus appStatus = AppUtility.dataprocess.replaceFormAttachFileId(formKey, AsyncJobReport, file_id, infoSentFormDataAtt.getFileID());
								if (!appStatus.getStatus().equalsIgnoreCase("0")) {
									errMsg = isEmptyString(appStatus.getMsg()) ? getResources().getString(tc.getErrMsg()) : appStatus.getMsg();
								}
							}
						} else if (infoSentFormDataAtt.getStatus().equalsIgnoreCase("-2")) {
							nowApiJobStatus = NowApiJobStatus.send_form_img;
							reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
						} else if (isEmptyString(infoSentFormDataAtt.getMsg())) {
							errMsg = getResources().getString(tc.getErrMsg());
						} else {
							errMsg = infoSentFormDataAtt.getMsg();
						}
					} else {
						errMsg = getResources().getString(tc.getErrMsg());
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + errMsg);
					if (isEmptyString(errMsg))
						errMsg = getResources().getString(tc.getErrMsg());
				}

				// On success, sentNormalFormData is called again. Each attachment callback sends
				// the next pending item, so photos upload one per round trip until the form body
				// itself is sent.
				if (nowApiJobStatus == NowApiJobStatus.none) {
					if (!isEmptyString(errMsg)) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upload next pic. error");
						closeLoading();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upload next pic.");
						sentFormData.sentNormalFormData(itemFormData, mapFormAttachAdd, mapItemAppFileAdd, true);
					}
				}

				if (!isEmptyString(errMsg)) {
					sentFormData.setIsSendFormErr(true);
					// An upload error ends the round, as the form body's result does.
					sentFormData.setIsFormSend(false);
					TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.setIsSendFormErr(true)");
				}

				if (!isEmptyString(errMsg) && !isNoNetWork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg_FormAtt=" + errMsg);
				}

				if (isNoNetWork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg_FormAtt=" + errMsg);
					sentFormData.setIsFormSend(false);
				}

				// A missing form key does not stop the release. Each key part falls back to an
				// empty string, and the file id identifies which image this result belongs to.
				formSendCoordinator.releaseOnline(errMsg, "online_img", "N", formKey == null ? "" : formKey.getJob_sn(), formKey == null ? "" : formKey.getForm_id(), formKey == null ? "" : formKey.getForm_sn(), "", "", file_id, "online_form_img_cb");
				sentFormData.stopTimerTask();
				isReLoginCall = false;
			}break;
			case 14501: { // MSG_SET_SentJobReportAtt2_BACK
				AppApiUtility.AppAsyncTaskCode tc = AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment;
				String defaultErrMsg = getResources().getString(R.string.err_UploadAttachment_default);

				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK.isNoNetWork1=:" + isNoNetWork);

				errMsg = mHandle.getString("AsyncErrMsg");
				String strItemAppFile = mHandle.getString("AsyncItemAppFile");
				String item_atta = mHandle.getString("AsyncItemAppFile_From");
				String str_sn = mHandle.getString("AsyncJobSn");
				String str_reply_id = mHandle.getString("AsyncTraceSn");

				String file_id = mHandle.getString("AsyncFileID");
				strInfoSentJobReportAtt2 = mHandle.getString("AsyncData");
				ItemAppFormKey formKey = ItemAppFormKey.convStringToItem(mHandle.getString("AsyncFormKey "));

				nowApiJobStatus = NowApiJobStatus.none;

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "SentJobReportAtt2.blnSentJobReportAtt2Status=" + status);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "_SentJobReportAtt2.strInfoSentJobReportAtt2=" + strInfoSentJobReportAtt2);

				if (status) {
					InfoUploadAttachment infoUploadAttachment = InfoUploadAttachment.convStringToItem(strInfoSentJobReportAtt2);

					if (infoUploadAttachment != null) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "_SentJobReportAtt2.infoUploadAttachment.getStatus()=" + infoUploadAttachment.getStatus());

						if (infoUploadAttachment.getStatus().equalsIgnoreCase("0")) {
							fileid = infoUploadAttachment.getFileID();

							ItemAppStatus appStatus;
							// The same id-reconciliation rule applies as for images. The in-memory
							// lstItemAppFile entry is also updated, and the loop stops at the
							// first match, so a later check in this screen sees the file as
							// uploaded under its current id.
							if (isStringEqualsIgnoreCase(fileid, file_id)) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is same!!");
								AppUtility.baseDBHelper.updateAppFileUploaded(file_id);
								for (int i = 0; i < lstItemAppFile.size(); i++) {
									if (isStringEqualsIgnoreCase(lstItemAppFile.get(i).getFile_id(), file_id)) {
										lstItemAppFile.get(i).setApp_is_upload("Y");
										break;
									}
								}
							} else {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FileID is different!! old=" + file_id + " / new=" + fileid);
								appStatus = AppUtility.dataprocess.replaceAppFileId(formKey, "N", file_id, fileid);
								if (isStringEqualsIgnoreCase(appStatus.getStatus(), "0")) {
									for (int i = 0; i < lstItemAppFile.size(); i++) {
										if (isStringEqualsIgnoreCase(lstItemAppFile.get(i).getFile_id(), file_id)) {
											lstItemAppFile.get(i).setFile_id(fileid);
											lstItemAppFile.get(i).setApp_is_upload("Y");
											break;
										}
									}
								} else {
									// An empty message from the rewrite falls back to the task's
									// default error. The upload chain is never continued after a
									// failed id rewrite.
									errMsg = isStringEqualsIgnoreCase(appStatus.getMsg(), "") ? getResources().getString(tc.getErrMsg()) : appStatus.getMsg();
								}
							}
						} else {
							if (isStringEqualsIgnoreCase(infoUploadAttachment.getStatus(), "-2")) {
								nowApiJobStatus = NowApiJobStatus.send_form_file;
								reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
							} else {
								if (isStringEqualsIgnoreCase(infoUploadAttachment.getMsg(), "")) {
									errMsg = defaultErrMsg;
								} else {
									errMsg = infoUploadAttachment.getMsg();
								}
							}
						}
					} else {
						errMsg = defaultErrMsg;
					}
				} else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + errMsg);
					if (isEmptyString(errMsg))
						errMsg = defaultErrMsg;
				}

				// File uploads use the same rule as photos: when no re-login is pending, an empty
				// errMsg moves on to the next item and any error ends the chain with a dialog.
				if (nowApiJobStatus == NowApiJobStatus.none) {
					if (!isEmptyString(errMsg)) {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upload next file. error");
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
						closeLoading();
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "upload next file.");
						sentFormData.sentNormalFormData(itemFormData, mapFormAttachAdd, mapItemAppFileAdd, true);
					}
				}

				if (!isEmptyString(errMsg)) {
					sentFormData.setIsSendFormErr(true);
					// An upload error ends the round, as the form body's result does.
					sentFormData.setIsFormSend(false);
					TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "sentFormData.setIsSendFormErr(true)");
				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK.isNoNetWork2=:" + isNoNetWork);

				if (!isEmptyString(errMsg) || isNoNetWork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
				}

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SentJobReportAtt2_BACK.isNoNetWork3=:" + isNoNetWork);

				if (isNoNetWork) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + errMsg);
					sentFormData.setIsFormSend(false);
				}

				formSendCoordinator.releaseOnline(errMsg, "online_file", "N", formKey == null ? "" : formKey.getJob_sn(), formKey == null ? "" : formKey.getForm_id(), formKey == null ? "" : formKey.getForm_sn(), "", "", file_id, "online_form_file_cb");
				sentFormData.stopTimerTask();
				isReLoginCall = false;
			}break;
			case 14502: { // MSG_SET_GetAttachFile_BACK
				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetAttachFile_BACK.isNoNetWork1=:" + isNoNetWork);

				errMsg = mHandle.getString("AsyncErrMsg");
				String localPath = mHandle.getString("AsyncFileID");

				if (!status) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + errMsg);
					if (isEmptyString(errMsg))
						errMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
				}
				// errMsg is checked even when status is true, so any error text from the task
				// blocks opening the attachment. The attachment action opens only for
				// gItemAppFile, the file the user last chose.
				if (!isEmptyString(errMsg)) {
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
				} else {
					showAttachAction(ReportFormModify.this, gItemAppFile);
				}
			}break;
			case 10057: { // MSG_SET_GetOneForm_BACK
				String AsyncData_status = "";
				String errMsg_g = "";
				List<ItemSqlite_ver> historyVerList = null;
				boolean isForceSyncData = false;

				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetOneForm_BACK.isNoNetWork1=:" + isNoNetWork);

				errMsg = mHandle.getString("AsyncErrMsg");
				strInfoSentJobReportAtt2 = mHandle.getString("AsyncData");

				// The state is reset before parsing. A "-2" reply sets it back to get_forms, so a
				// successful re-login calls initData again.
				nowApiJobStatus = NowApiJobStatus.none;

				if (status) {
					InfoGetForms _InfoGetForms = null;
					try {
						_InfoGetForms = InfoGetForms.convStringToItem(strInfoSentJobReportAtt2);

						if (_InfoGetForms != null) {
							if (_InfoGetForms.getStatus().equalsIgnoreCase("0")) {
								AppUtility.baseDBHelper.saveFormsData(_InfoGetForms.getData());
								historyVerList = _InfoGetForms.getSqlite_ver();

								// Only a fresh download with status "0" forces the extended-data
								// sync, using the returned version list.
								isForceSyncData = true;
							} else {
								AsyncData_status = _InfoGetForms.getStatus();

								if (_InfoGetForms.getStatus().equalsIgnoreCase("-2")) {
									nowApiJobStatus = NowApiJobStatus.get_forms;
									reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
								} else {
									if (isEmptyString(_InfoGetForms.getMsg())) {
										errMsg = getResources().getString(R.string.err_GetForms_default);
									} else {
										// When the server status is the network-error code,
										// errMsg_g stays empty. The flow then falls back to
										// building the form from whatever is stored locally,
										// instead of stopping on the sync-error dialog.
										if (!AsyncData_status.equalsIgnoreCase(AppConfig.JSON_netError)) {
											errMsg_g = String.format(getResources().getString(R.string.err_forms_sync_title), _InfoGetForms.getMsg());
										}

										errMsg = _InfoGetForms.getMsg();
									}
								}
							}
						} else {
							errMsg = getResources().getString(R.string.err_GetForms_default);
						}
					} catch (OutOfMemoryError ex) {
						errMsg_g = getResources().getString(R.string.err_GetForms_default) + "(OOM)";
					} catch (Exception e) {
						errMsg = getResources().getString(R.string.err_GetForms_default);
					}
				} else {
					if (isEmptyString(errMsg)) {
						errMsg = getResources().getString(R.string.err_GetForms_default);
					}
				}
				// Nothing is shown during a re-login. Otherwise the form is rebuilt from the local
				// database even after a plain fetch error, so stored forms can still be used
				// without a network connection.
				if (!AsyncData_status.equalsIgnoreCase("-2")) {
					if (!isEmptyString(errMsg_g)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg_g, true, AlertDialogHelper.MessageType.alert);
                        closeLoading();
					} else {
						boolean isFormLoaded = false;
						mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
						if (mItemDynamicForm != null) {
							litItemDynamicGroup = mItemDynamicForm.getGroups();

							// A form counts as loaded only if it has at least one group. A missing
							// or empty form shows the "forms empty" error and closes the loading
							// state.
							if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
								appFormKey = new ItemAppFormKey();
								appFormKey.setForm_id(strFormID);
								appFormKey.setForm_sn(strFormSN);
								appFormKey.setReply_user_id(appMain.systemSettings.getUserId());
								appFormKey.setJob_sn(strJobSN);

								itemFormData = AppUtility.baseDBHelper.loadFormData(appFormKey);
								// A new UUID is assigned as the reply code when the stored data
								// has none, so every send of this form carries a reply code.
								if (itemFormData != null && isEmptyString(itemFormData.getReply_code())) {
									itemFormData.setReply_code(UUID.randomUUID().toString());
								}

								// The permission check runs before the data is shown, and both
								// receive the same version list. That list is null when the forms
								// came only from local storage.
								chkOfflineDBPermission(strFormID, NowApiJobStatus.syncDBPermission.name(), historyVerList);
								showDataBeforeCheckExtendDB(historyVerList, isForceSyncData);
								isFormLoaded = true;
							}
						}

						if (!isFormLoaded) {
							String forms_status = getResources().getString(R.string.err_forms_empty_title);
							if (!isEmptyString(errMsg) && errMsg.contains("(OOM)")) {
								forms_status += "(OOM)";
							}

							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), forms_status, true, AlertDialogHelper.MessageType.alert);
							closeLoading();
						}
					}
				}

				// The get_forms action is removed whatever the outcome, including the "-2" path,
				// where the re-login callback starts a new fetch.
				removeListAction(NowApiJobStatus.get_forms.name());
				isReLoginCall = false;
			}break;
			case 11000: { // MSG_SET_GetFlowForm_BACK
				String AsyncData_status = "";
				String errMsg_g = "";
				List<ItemSqlite_ver> historyVerList = null;
				boolean isForceSyncData = false;

				status = mHandle.getBoolean("AsyncStatus");
				isNoNetWork = mHandle.getBoolean("AsyncNoNetwork");
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetFlowForm_BACK.isNoNetWork1=:" + isNoNetWork);

				errMsg = mHandle.getString("AsyncErrMsg");
				strInfoSentJobReportAtt2 = mHandle.getString("AsyncData");

				nowApiJobStatus = NowApiJobStatus.none;

				if (status) {
					InfoGetFlowForm _InfoGetFlowForm = null;
					try {
						_InfoGetFlowForm = InfoGetFlowForm.convStringToItem(strInfoSentJobReportAtt2);

						if (_InfoGetFlowForm != null) {
							if (_InfoGetFlowForm.getStatus().equalsIgnoreCase("0")) {
								AppUtility.baseDBHelper.saveFormsData(_InfoGetFlowForm.getData());
								historyVerList = _InfoGetFlowForm.getSqlite_ver();

								isForceSyncData = true;
							} else {
								AsyncData_status = _InfoGetFlowForm.getStatus();

								if (_InfoGetFlowForm.getStatus().equalsIgnoreCase("-2")) {
									nowApiJobStatus = NowApiJobStatus.get_forms;
									reLoginBack(ReportFormModify.this, handler, false, isReLoginCall);
								} else {
									if (isEmptyString(_InfoGetFlowForm.getMsg())) {
										errMsg = getResources().getString(R.string.err_GetFlowForm_default);
									} else {
										// The same rule applies as for single forms: a
										// network-error status skips the sync-error dialog so that
										// the locally stored flow form can still open.
										if (!AsyncData_status.equalsIgnoreCase(AppConfig.JSON_netError)) {
											errMsg_g = String.format(getResources().getString(R.string.err_forms_sync_title), _InfoGetFlowForm.getMsg());
										}

										errMsg = _InfoGetFlowForm.getMsg();
									}
								}
							}
						} else {
							errMsg = getResources().getString(R.string.err_GetFlowForm_default);
						}
					} catch (OutOfMemoryError ex) {
						errMsg_g = getResources().getString(R.string.err_GetFlowForm_default) + "(OOM)";
					} catch (Exception e) {
						errMsg = getResources().getString(R.string.err_GetFlowForm_default);
					}
				} else {
					if (isEmptyString(errMsg)) {
						errMsg = getResources().getString(R.string.err_GetFlowForm_default);
					}
				}
				if (!AsyncData_status.equalsIgnoreCase("-2")) {
					if (!isEmptyString(errMsg_g)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg_g, true, AlertDialogHelper.MessageType.alert);
                        closeLoading();
					} else {
						boolean isFormLoaded = false;
						mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
						if (mItemDynamicForm != null) {
							litItemDynamicGroup = mItemDynamicForm.getGroups();

							if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
								appFormKey = new ItemAppFormKey();
								appFormKey.setForm_id(strFormID);
								appFormKey.setForm_sn(strFormSN);
								appFormKey.setReply_user_id(appMain.systemSettings.getUserId());
								appFormKey.setJob_sn(strJobSN);

								itemFormData = AppUtility.baseDBHelper.loadFormData(appFormKey);
								if (itemFormData != null && isEmptyString(itemFormData.getReply_code())) {
									itemFormData.setReply_code(UUID.randomUUID().toString());
								}

								chkOfflineDBPermission(strFormID, NowApiJobStatus.syncDBPermission.name(), historyVerList);
								showDataBeforeCheckExtendDB(historyVerList, isForceSyncData);
								isFormLoaded = true;
							}
						}

						if (!isFormLoaded) {
							String forms_status = getResources().getString(R.string.err_forms_empty_title);
							if (!isEmptyString(errMsg) && errMsg.contains("(OOM)")) {
								forms_status += "(OOM)";
							}

							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), forms_status, true, AlertDialogHelper.MessageType.alert);
							closeLoading();
						}
					}
				}

				// The get_forms action is always removed when the flow-form fetch ends, including
				// when a re-login takes over.
				removeListAction(NowApiJobStatus.get_forms.name());
				isReLoginCall = false;
			}break;
			default: break;
			}
		}
	};
    // 附件檢視或下載選擇
    private Handler handler_AttachFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle mBundle = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    stopThread(mThread_AttachFile);
                    // Opening or downloading an attachment runs on a new thread. Any earlier
                    // attachment thread is stopped first, so at most one is active.
                    mThread_AttachFile = new Thread() {
                        public void run() {
                            ItemListData itemListData = ItemListData.convStringToItem(mBundle.getString("data"));
                            String showData = itemListData.getShowData();
                            String sMessage = "";
                            boolean isPass = false;
                            // Key "0" means view and key "1" means download. Any other key does
                            // nothing.
                            if (itemListData.getKey().equalsIgnoreCase("0")// 檢視
                                    ) {
                                // The chosen entry must refer to the same file id as gItemAppFile.
                                // Otherwise the open error message is shown.
                                if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), showData)) {
                                    AppUtility.emFileType emFileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                    // Generic application files first ask the user which media
                                    // type to open them as. Other types open directly with their
                                    // own type.
                                    if (emFileType == AppUtility.emFileType.FT_application)// 選擇使用的程式
                                        showMediaTypeSelect(ReportFormModify.this, gItemAppFile);// 取得媒體種類
                                    else
                                        sMessage = openAttachFile(ReportFormModify.this, gItemAppFile, emFileType.getType());
                                } else
                                    sMessage = getResources().getString(R.string.err_msg_FileAttachOpen);
                            } else if (itemListData.getKey().equalsIgnoreCase("1")// 下載
                                    ) {
                                // Download uses gItemAppFile without the id check applied to
                                // viewing.
                                sMessage = callSaveFileToSDCardDownload(gItemAppFile);
                            }
                            if (!isEmptyString(sMessage))
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sMessage, isPass, MessageType.alert);
                        }

                    };
                    mThread_AttachFile.start();
                    break;
                }

                case 2004: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
                }
            }
        }
    };

    // 以媒體類型開啟附件
    private Handler handler_MediaType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle mBundle = msg.getData();
            String sMessage = "";
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    ItemListData itemListData = ItemListData.convStringToItem(mBundle.getString("data"));
                    String showData = itemListData.getShowData();
                    if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), showData)) {
                        // The selected key is a media type code. The file is opened with the type
                        // the user picked, not the one inferred from its name.
                        AppUtility.emMediaType emMediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());
                        sMessage = openAttachFile(ReportFormModify.this, gItemAppFile, emMediaType.getTypeCode());
                    } else
                        sMessage = getResources().getString(R.string.err_msg_FileAttachOpen);

                    if (!isEmptyString(sMessage))
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sMessage, false, MessageType.alert);
                    break;
                }
                case 2004: {
                    // Cancelling the media-type choice clears the selected file, so a later
                    // selection cannot act on it.
                    gItemAppFile = null;
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
                }
            }
        }
    };
    // 附件單下載存檔動作
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 70101: {// 顯示進度視窗
                    int intRate = 0;
                    // The progress value defaults to 0 when the bundle has no rate.
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    if (rateDialog != null)
                        rateDialog.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    break;
                }
                case 70102: {// 關閉進度視窗
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        bundle.getInt("BUNDLE_File_Dialog_Rate");
                    if (rateDialog != null)
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    break;
                }
                case 70103: {// 更新進度
                    int intRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    // The rate is updated only while the progress dialog is tracking, so late
                    // updates after closing are ignored.
                    if (rateDialog != null && rateDialog.isRateTracking())
                        rateDialog.setRate("File_Save_to_SDCard", intRate);
                    break;
                }
                case 70104: {// 存檔完成
                    int intRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate"))
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");

                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg"))
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    // The progress dialog is always closed on completion, before any error is
                    // shown.
                    if (rateDialog != null)
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    // A non-empty error message is shown as a toast. An empty one means the save
                    // succeeded and nothing is shown.
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                        return;
                    }
                    break;
                }
            }
        }
    };
    private Handler handler_preview_Dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle mBundle = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    ItemListData itemListData = ItemListData.convStringToItem(mBundle.getString("data"));
                    // A null item from the conversion is ignored, and only the dialog is
                    // dismissed.
                    if (itemListData != null) {
                        TraceUtility.traceData(TraceType.verbose, TAG, "handler_preview_Dialog.itemListData.getKey()=" + itemListData.getKey());
                        // Key "1" selects the PDF preview built from the pattern. Any other key
                        // gives the plain preview.
                        if (isStringEqualsIgnoreCase(itemListData.getKey(), "1")) {
                            showPDFPreViewByPattern();
                        } else
                            showPreView();
                    }
                    break;
                }
                case 2004: {
                    if (alertdig != null)
                        alertdig.dismiss();
                    break;
                }
            }
        }
    };

    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceType.debug, TAG, "mReflushReceiver.getAction = " + intent.getAction());
            // Only the "ExtendDataPermission" action is handled. It reloads the data as a
            // permission sync.
            if ("ExtendDataPermission".equals(intent.getAction())) {
                showData(NowApiJobStatus.syncDBPermission.name());
            }
        }
    };

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TraceUtility.traceData(TraceType.verbose, TAG, "objectClickListener.onClick================== START");
            // Repeated clicks on the same view within the check interval are dropped, so one tap
            // cannot start the same action twice.
            if(!isClickOverCheckTime(new Date().getTime(), view.getId())){
                TraceUtility.traceData(TraceType.verbose, TAG, "objectClickListener.onClick================== \u9023\u7e8c\u9ede\u64ca END");
                return;
            }
            TraceUtility.traceData(TraceType.verbose, TAG, "objectClickListener.onClick================== START2");
            // The back button skips the focus and loading checks below, so the user can always
            // leave the screen, even while formulas are still being calculated.
            if (view.getId() != R.id.include_head_bar_rlLeft) {
                if (dynamicDataObject.resetPendingFocus(view))
                    return;
                else if (!dynamicDataObject.claimButtonFocus(view))
                    return;
                // 若已有在執行中的，需等待完成否則無法執行，避免會有執行中同筆資料被不同 Field 觸發計算，且須等其資料都計算完才可作資料檢查
                TraceUtility.traceData(TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
                // A click is refused while any field calculation is still running. Checking the
                // data before every value is settled would validate stale numbers.
                if (dynamicDataObject.isLoading()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }

            hideSoftInputWindow(mContext, view);
            boolean isOK = false;
            switch (view.getId()) {
                // When data has changed, the user is asked to confirm before leaving. Otherwise
                // the form is cancelled at once.
                case R.id.include_head_bar_rlLeft: {// 離開
                    if (isDataUpdate)
                        showEixtConfirmMessage();
                    else
                        cancelForm();
                    break;
                }
                case R.id.report_dynamicpage_btnPreview: {// 預覽
                    // Change checking is switched off while checkFormData runs and switched back
                    // on right after. Validation then does not count as an edit by the user; the
                    // same pairing is used for save.
                    dynamicDataObject.setChangeCheck(false);
                    AppBaseActivity.emChkDynamicReportStatus emChkDynamicReportStatus = checkFormData(false, false);
                    // Preview accepts emTrue, emFalse and emNumberFail, so an incomplete form or
                    // one with number errors can still be previewed. Saving below accepts only
                    // emTrue.
                    switch (emChkDynamicReportStatus) {
                        case emTrue:
                        case emFalse:
                        case emNumberFail:
                            isOK = true;
                            break;
                    }
                    dynamicDataObject.setChangeCheck(true);
                    if (isOK) {
                        // The per-table attachment maps are merged into the flat lists before
                        // preview, so the preview sees every attachment.
                        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                        showPreViewDialog();
                    }
                    break;
                }
                case R.id.report_dynamicpage_btnSend: {// 存檔
                    // When attaching files is not allowed, saving is blocked only if the
                    // storage-limit check finds attachments that would need it.
                    if (!isCanAttachFile)
                        if (shouldShowStorageLimitAlert(lstFormAttach, mapTableAttach)) {//使用者沒有權限使用附件
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                            return;
                        }
                    dynamicDataObject.setChangeCheck(false);
                    emChkDynamicReportStatus emChkDynamicReportStatus = checkFormData(false, true);
                    switch (emChkDynamicReportStatus) {
                        case emTrue:
                            isOK = true;
                            break;
                    }
                    dynamicDataObject.setChangeCheck(true);
                    List<ItemFormAttrs> lstItemFormAttrs = mItemDynamicForm.getItemFormAttrs();
                    Map<String, String> map = new HashMap<String, String>();
                    for (ItemFormAttrs item : lstItemFormAttrs) {
                        map.put(item.getAttr_id(), item.getAttr_value());
                    }
                    if (isOK) {
                    	lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                    	// Only a form marked finished ("Y") goes on to the condition check and the
                    	// save. Any other state falls through to the same "not finished" warning
                    	// used when validation fails.
                    	if(itemFormData.getIsFinish().equalsIgnoreCase("Y")){
                            String tmpMessage = FormConditionChecker.getCheckMessage(mItemDynamicForm, 
                            		itemFormData.getApp_value(),
                            		getResources().getString(R.string.form_send_check_default_msg));
                            if(!isEmptyString(tmpMessage)){// 跳提醒視窗
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), 
                                		tmpMessage, false, MessageType.alert);
                                return;
                            }else if (mItemDynamicForm.getRequired_assign_agent()) {
                                setAssignData();
                                return;
                            }
                            itemFormData.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());
                            // The form is saved locally first. Upload starts only if this save
                            // returns status "0".
                            ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveFormData(itemFormData, 
                            		lstFormAttach, 
                            		lstDelFile, 
                            		lstItemAppFile, 
                                    lstDelAppFile);
                            // On success the new-file lists are cleared, so those files are no
                            // longer treated as newly added.
                            if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                                lstNewFile.clear();
                                lstNewAppFile.clear();
                                // The saved form waits to be sent (the Wait tab) until the send
                                // marks it uploaded, as the other form pages do.
                                ItemAppFormKey waitFormKey = new ItemAppFormKey();
                                waitFormKey.setForm_id(itemFormData.getForm_id());
                                waitFormKey.setForm_sn(itemFormData.getForm_sn());
                                waitFormKey.setReply_user_id(itemFormData.getReply_user_id());
                                waitFormKey.setJob_sn(itemFormData.getJob_sn());
                                AppUtility.baseDBHelper.markFormsDataWait(waitFormKey);
                                // With no network the local save is kept and only a warning is
                                // shown. The upload can then be done later.
                                if (!chkNetStatus()) {
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getString(R.string.http_netNotConnect), false, MessageType.alert);
                                    return;
                                }
                                // Attachments are joined again after the save so the lists hold
                                // every table's files before the upload.
                                lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                                lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                                lstNewFile.clear();
                                lstNewAppFile.clear();
                                nowApiJobStatus = NowApiJobStatus.none;
                                // The uploader is created once and reused, so repeated sends
                                // restart the same timer and do not create a second uploader.
                                if(sentFormData == null)
                                    sentFormData = new SentFormData(mContext, handler, appAsyncTask, true);
                                sentFormData.startTimer();// 呼叫傳送資料
                            } else
                                showSendErrorMessage(itemAppStatus);
                    	}else{
                            String tmpMessage = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                            // A number-field error message takes precedence over the table
                            // minimum-rows message. At most one extra line is appended.
                            if (mNumberFieldError != null){ // 數字欄位檢查的錯誤訊息
                                tmpMessage += "\n" + mNumberFieldError.getErrtrace();
                            }else if (!AppUtility.isEmptyString(mTableMinRowsError)){
                                tmpMessage += "\n" + mTableMinRowsError;
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), tmpMessage, false, MessageType.alert);
                    	}
                    } else {
                        String tmpMessage = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                        if (mNumberFieldError != null){ // 數字欄位檢查的錯誤訊息
                            tmpMessage += "\n" + mNumberFieldError.getErrtrace();
                        }else if (!AppUtility.isEmptyString(mTableMinRowsError)){
                            tmpMessage += "\n" + mTableMinRowsError;
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), tmpMessage, false, MessageType.alert);
                    }
                    break;
                }
                case R.id.report_dynamicpage_btnPrev:{// 上一頁
                    // ViewPager clamps the index to its page range, so pressing previous on the
                    // first page or next on the last page stays put.
                    if (mViewPager != null)
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                    break;
                }
                case R.id.report_dynamicpage_btnNext:{// 下一頁
                    if (mViewPager != null)
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    break;
                }
            }
        }
    };

    /**
     * Callbacks from DynamicDataObject. They keep this activity's table, file and image state in
     * step with the views the builder creates.
     */
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataListener()
    {
        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> aTableValue, HashMap<String, TableLayout> aTableObject, HashMap<String, String> aColObjTableSn)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setMapTableOnChange");
            mapTableValue = aTableValue;
            mapTableObject = aTableObject;
            mapColObjTableSn = aColObjTableSn;
        }

        @Override
        public void setMapTableImageChange(String aValue)
        {
            // The running image executor is stopped with shutdownNow before the loader handles the
            // change, so pending loads for the old table images do not finish onto views that are
            // being replaced.
            service.shutdownNow();
            imageAttachRunner.onMapTableImageChange(aValue);
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow row, ItemDynamicSections sections, TableLayout aTableLayout, TableRow aClickedRow, HashMap<String, ItemDynamicTable> aTableValue, boolean allowEdit, String aTableSN, int aBtnClickId)
        {
            // Takes the builder's latest table map before opening any editor, so the editor sees
            // current values.
            mapTableValue = aTableValue;
            boolean isRowEditable = false;
            boolean isRowLocked = false;
            // A non-null clicked row means an existing row. Only rows whose force-lock flag is "Y"
            // become editable, and all other existing rows stay read-only. A null row means a new
            // row, which is both editable and locked.
            if (aClickedRow != null)
            {
                if (row.getRow_ForceLock().equalsIgnoreCase("Y"))
                {
                    isRowEditable = true;
                    isRowLocked = false;
                }
            } else {
                isRowEditable = true;
                isRowLocked = true;
            }

            // The title edit icon opens the batch editor, passing false as its first argument. Any
            // other button opens the single-row editor.
            if (aBtnClickId == R.id.tag_title_edit_icon)
            {
                showEidtBatchView(false, row, sections, isRowEditable, allowEdit, isRowLocked, aTableSN, aTableValue);
            } else {
                showEidtTableRowView(row, sections, isRowEditable, allowEdit, isRowLocked, aTableSN);
            }
        }

        // Intentionally empty; this screen does no hours calculation.
        @Override
        public void calcHours(View view, boolean isTableCol)
        {
        }

        @Override
        public void setFileItemDetete(View aFileView)
        {
            // Clears the view and records deleted ids first. The id is then read from the view tag
            // to drop a file added in this session, so removing a file that was added and then
            // deleted leaves no new upload behind.
            if (aFileView != null)
            {
                mFileView = aFileView;
                dynamicDataObject.clearFileView(aFileView, lstDelAppFile);
                ItemAppFile itemAppFile = (ItemAppFile) aFileView.getTag(R.id.tag_file_view_filedata);
                if (itemAppFile != null && mapItemAppFileAdd.containsKey(itemAppFile.getFile_id()))
                    mapItemAppFileAdd.remove(itemAppFile.getFile_id());
                // Clears the current file so a later result cannot be applied to the deleted view.
                gItemAppFile = null;
                isDataUpdate = true;
            }
        }

        @Override
        public void setFileItemOnClick(View aFileView)
        {
            if (aFileView != null)
            {
                ItemAppFile itemAppFile = (ItemAppFile) aFileView.getTag(R.id.tag_file_view_filedata);
                // Reacts when the view is editable or already holds a file. A read-only view with
                // a file can still be opened, while a read-only empty view ignores the click.
                if (aFileView.getTag(R.id.tag_item_isReadonly) == null ||
                    !(boolean)aFileView.getTag(R.id.tag_item_isReadonly) ||
                    itemAppFile != null)
                {
                    mFileView = aFileView;
                    gItemAppFile = null;
                    // An empty view starts a pick. A filled view opens its file through
                    // callFileProcess.
                    if (itemAppFile == null)
                    {
                        if (isCanAttachFile)
                        {
                            String fileSrcVal = null;
                            if (aFileView.getTag(R.id.tag_file_src_type) instanceof String)
                            {
                                fileSrcVal = (String)aFileView.getTag(R.id.tag_file_src_type);
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);
                            // Only the exact type strings both, video and file change the action.
                            // An unknown or missing tag keeps the previous fileActionType.
                            if (fileSrcVal != null)
                            {
                                if (fileSrcVal.equals(AppUtilityEnum.FileActionType.both.getType()))
                                {
                                    fileActionType = AppUtilityEnum.FileActionType.both;
                                }
                                else if (fileSrcVal.equals(AppUtilityEnum.FileActionType.video.getType()))
                                {
                                    fileActionType = AppUtilityEnum.FileActionType.video;
                                }
                                else if (fileSrcVal.equals(AppUtilityEnum.FileActionType.file.getType()))
                                {
                                    fileActionType = AppUtilityEnum.FileActionType.file;
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileActionType: " + fileActionType.getCode());
                            List<String> mpy = new ArrayList<>();
                            // The write-storage permission is only requested on API 28 (P) and
                            // below. Newer versions skip it and go straight to the picker.
                            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) &&
                                    (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
                                mpy.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (!mpy.isEmpty())
                            {
                                String[] permissions = new String[mpy.size()];
                                permissions = mpy.toArray(permissions);
                                // While permission is pending, the pick does not start here. 7002
                                // is the request code passed with the request.
                                ActivityCompat.requestPermissions(ReportFormModify.this, permissions, 7002);
                            }
                            else
                            {
                                doPickFileAction(fileActionType);
                            }
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        }
                    } else {
                        gItemAppFile = itemAppFile;
                        callFileProcess(gItemAppFile);
                    }
                }
            }
        }

        @Override
        public void setFileItemObject(View aFileView, String aFileID)
        {
            // The display parts are looked up from view tags, and every part may be absent, so
            // each one is null-checked separately.
            LinearLayout mainObj = (LinearLayout) aFileView.getTag(R.id.tag_file_view_main_obj);
            if (mainObj != null)
            {
                TextView hintObj = (TextView) mainObj.getTag(R.id.tag_file_view_hint_obj);
                ImageView deleteIconObj = (ImageView) mainObj.getTag(R.id.tag_file_view_delicon_obj);
                TextView fileNameObj = (TextView) mainObj.getTag(R.id.tag_file_view_filename_obj);
                TextView fileSizeObj = (TextView) mainObj.getTag(R.id.tag_file_view_filesize_obj);

                ItemAppFile item_appfile = null;
                // aFileID is a packed value. splitValue yields [id, name, size], and the new-file
                // branch below reads all three positions.
                if (aFileID != null && !isEmptyString(aFileID))
                {
                    // 拆出檔案編號、檔名與大小
                    String[] infoAry = dynamicDataObject.splitValue(aFileID);
                    String fileID = "";
                    if (infoAry != null)
                        fileID = infoAry[0];

                    if (!isEmptyString(fileID))
                    {
                        // Lookup order: files already loaded, then the view's own tag, then the
                        // database, and finally a new placeholder item built from the packed
                        // value.
                        if (lstItemAppFile != null)
                        {
                            for (ItemAppFile itemAppFile : lstItemAppFile)
                            {
                                if (itemAppFile.getFile_id().equalsIgnoreCase(fileID))
                                {
                                    item_appfile = itemAppFile;
                                    break;
                                }
                            }
                        }

                        if (item_appfile == null)
                        {
                            item_appfile = (ItemAppFile) aFileView.getTag(R.id.tag_file_view_filedata);
                            if (item_appfile == null)
                            {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                                item_appfile = AppUtility.baseDBHelper.getItemAppFile(fileID);
                            }
                        }

                        if (item_appfile == null)
                        {
                            // The placeholder is marked as waiting for upload, with order 0 and
                            // the current time. It is tied to this form's job, form sn and form
                            // id.
                            item_appfile = new ItemAppFile();
                            //Set value
                            item_appfile.setFile_id(infoAry[0]);
                            item_appfile.setFile_name(infoAry[1]);
                            item_appfile.setFile_size(infoAry[2]);
                            item_appfile.setAtt_url(AppUtility.dataprocess.getAttachUrl(infoAry[0]));
                            item_appfile.setAtt_desc("");
                            item_appfile.setFile_cache_path("");
                            item_appfile.setFile_job_sn(strJobSN);
                            item_appfile.setFile_trace_sn("");
                            item_appfile.setFile_form_sn(strFormSN);
                            item_appfile.setFile_form_id(strFormID);
                            item_appfile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            item_appfile.setApp_orderby(0);
                            item_appfile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                // A file is only shown when imageFileUtility exists. Without it the view is
                // treated as empty even when an item was found.
                if (item_appfile != null && imageFileUtility != null)
                {
                    // 顯示附件
                    aFileView.setTag(R.id.tag_file_view_filedata, item_appfile.buildClone());
                    if (fileNameObj != null)
                    {
                        fileNameObj.setText(item_appfile.getFile_name());
                        fileNameObj.setVisibility(View.VISIBLE);
                    }
                    if (fileSizeObj != null)
                    {
                        fileSizeObj.setText(item_appfile.getFile_size());
                        fileSizeObj.setVisibility(View.VISIBLE);
                    }
                    if (deleteIconObj != null)
                    {
                        deleteIconObj.setVisibility(View.VISIBLE);
                    }
                    if (hintObj != null)
                    {
                        hintObj.setVisibility(View.GONE);
                    }
                    mainObj.setVisibility(View.VISIBLE);
                } else {
                    //不顯示附件
                    aFileView.setTag(R.id.tag_file_view_filedata, null);
                    if (deleteIconObj != null)
                    {
                        deleteIconObj.setVisibility(View.GONE);
                    }
                    if (hintObj != null)
                    {
                        hintObj.setVisibility(View.VISIBLE);
                    }
                    if (fileNameObj != null)
                    {
                        fileNameObj.setText("");
                    }
                    if (fileSizeObj != null)
                    {
                        fileSizeObj.setText("");
                    }
                    // INVISIBLE rather than GONE keeps the row's space in the layout.
                    mainObj.setVisibility(View.INVISIBLE);
                }

                // Read-only overrides the branches above by hiding the delete icon and hint. The
                // view stays clickable only when a file exists, so it can still be opened.
                if (aFileView.getTag(R.id.tag_item_isReadonly) != null && (boolean)aFileView.getTag(R.id.tag_item_isReadonly))
                {
                    if (deleteIconObj != null)
                        deleteIconObj.setVisibility(View.GONE);
                    if (hintObj != null)
                        hintObj.setVisibility(View.GONE);
                    if (item_appfile != null) {
                        aFileView.setEnabled(true);
                    } else {
                        aFileView.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View view)
        {
            if (view != null)
            {
                imageAttachRunner.triggerShowImage(view, true);
            }
        }

        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems aParamJObj, boolean origSize)
        {
            // Clears state from any earlier pick before reading this item's attributes, so
            // watermark data and location never carry over from another image.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null)
            {
                infoItemAppWaterMarkData.data.clear();
            }
            isHasLocation = false;

            ImageView rtv = (ImageView) view.getTag(R.id.tag_image_view_main);
            // A missing read-only tag counts as read-only, so an untagged image can only be
            // viewed.
            if (rtv != null)
            {
                boolean isReadonly = true;
                if (rtv.getTag(R.id.tag_item_isReadonly) != null)
                {
                    isReadonly = (boolean) rtv.getTag(R.id.tag_item_isReadonly);
                }
                if (isReadonly)
                {
                    imageAttachRunner.triggerShowImage(rtv, true);
                } else {
                    // An image with no drawable yet starts a pick. An image that already shows
                    // something opens the viewer instead.
                    if (rtv.getDrawable() == null)
                    {
                        if (isCanAttachFile)
                        {
                            mImageViewPhoto = rtv;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "setImageItemOnClick.mImageItemData=" + mImageViewPhoto.getId());

                            Map<String, String> aAttrMap = aParamJObj.getItem_attrsMap();
                            //檢查水浮水印相機
                            if (aAttrMap != null && !aAttrMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()))
                            {
                                aAttrMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                            }
                            mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), aAttrMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));

                            //檢查水浮水印相簿
                            if (!aAttrMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()))
                            {
                                aAttrMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                            }
                            mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), aAttrMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                            boolean isJustPhoto = true;
                            // photo_src "1" allows choosing from the album as well. Any other
                            // value or no value means camera only.
                            if (aAttrMap.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()))
                            {
                                String sPhotoSrc = aAttrMap.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode());
                                if (sPhotoSrc.equalsIgnoreCase("1"))
                                {
                                    isJustPhoto = false;
                                }
                            }

                            // Watermark details are built only when the camera or album flag is
                            // "Y".
                            if (mapAttrWMSrc.size() > 0 && ((mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y")) ||
                                                            (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y"))))
                            {
                                if (aAttrMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode()))
                                {
                                    String sWaterMark = aAttrMap.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                    infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                    ItemAppWaterMark itemAppWaterMark = new ItemAppWaterMark(sWaterMark);
                                    infoItemAppWaterMarkData.data.addAll(itemAppWaterMark.getItemAppWaterMarkData());
                                    // Location is needed only when the watermark text contains the
                                    // system location placeholder.
                                    if (sWaterMark != null)
                                        isHasLocation = sWaterMark.contains("|sys|[location]");
                                }

                                DynamicDataObject.DynamicObjectAttr watermark_color = DynamicDataObject.DynamicObjectAttr.watermark_color;
                                //檢查水浮水印顏色
                                if (aAttrMap.containsKey(watermark_color.getCode()) && !isEmptyString(aAttrMap.get(watermark_color.getCode())))
                                {
                                    String sColor = aParamJObj.getItem_attrsMap().get(watermark_color.getCode());
                                    // The color is saved as an app parameter, so it affects later
                                    // watermarked photos too, not only this one.
                                    appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, sColor, true, false);
                                }

                                DynamicDataObject.DynamicObjectAttr watermark_size = DynamicDataObject.DynamicObjectAttr.watermark_size;
                                //檢查水浮水印尺寸
                                if (aAttrMap.containsKey(watermark_size.getCode()) && !aAttrMap.get(watermark_size.getCode()).equalsIgnoreCase(""))
                                {
                                    String sSize = aParamJObj.getItem_attrsMap().get(watermark_size.getCode());
                                    // The size is applied only when watermark data was created
                                    // above and the value is numeric. A non-numeric size is
                                    // ignored, so the parse cannot throw.
                                    if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(sSize))
                                    {
                                        infoItemAppWaterMarkData.watermark_size = Float.parseFloat(sSize);
                                    }
                                }

                            }

                            boolean isNoCompress = false;
                            // tag_item_photo_no_compress is optional, and a missing tag means
                            // compress.
                            if (view.getTag(R.id.tag_item_photo_no_compress) != null)
                                isNoCompress = (boolean)view.getTag(R.id.tag_item_photo_no_compress);
                            doPickPhotoAction(isJustPhoto, origSize, isNoCompress);
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        }
                    } else {
                        imageAttachRunner.triggerShowImage(rtv, true);
                    }
                }
            }
        }

        @Override
        public void showImageItem(View view, String aFileID)
        {

            ImageView aImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            // Images tagged with a source are handed to the loader's default display, and this
            // handling is skipped.
            String sRecognitionResultType = aImageView == null ? "" : (String) aImageView.getTag(R.id.tag_item_source);
            if (!AppUtility.isEmptyString(sRecognitionResultType))
            {
                imageAttachRunner.showImageDefault(aImageView, view, aFileID, false);
                return;
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.aFileID=" + aFileID);
            if (aImageView != null)
            {
                ImageView imageDeleteView = (ImageView) aImageView.getTag(R.id.tag_image_view_delicon);
                TextView tvText = (TextView) aImageView.getTag(R.id.tag_image_view_text);
                TextView erpAtt = (TextView) aImageView.getTag(R.id.tag_image_view_original);
                boolean isHidden = false;
                boolean isReadonly = false;
                if (aImageView.getTag(R.id.tag_item_isHidden) != null)
                {
                    isHidden = (boolean) aImageView.getTag(R.id.tag_item_isHidden);
                }
                if (aImageView.getTag(R.id.tag_item_isReadonly) != null)
                {
                    isReadonly = (boolean) aImageView.getTag(R.id.tag_item_isReadonly);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.isReadonly=" + isReadonly);

                ItemFormAttach itemFormAttach = null;
                if (aFileID != null && !isEmptyString(aFileID))
                {
                    // Lookup order: the form attachment list, then the view's tag, then a new
                    // stub. The stub is stored in the tag so the next call finds it.
                    if (lstFormAttach != null)
                    {
                        for (ItemFormAttach itemAttach : lstFormAttach)
                        {
                            if (itemAttach.getFile_id().equalsIgnoreCase(aFileID))
                            {
                                itemFormAttach = itemAttach;
                                break;
                            }
                        }
                    }
                    if (itemFormAttach == null)
                    {
                        itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
                    }
                    if (itemFormAttach == null)
                    {
                        itemFormAttach = new ItemFormAttach();
                        itemFormAttach.setFile_id(aFileID);
                        itemFormAttach.setForm_sn(itemFormData.getForm_sn());
                        itemFormAttach.setForm_id(itemFormData.getForm_id());
                        itemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
                        itemFormAttach.setAtt_path("");
                        itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
                        itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
                        itemFormAttach.setAtt_desc("");
                        // The stub is marked not downloaded, with no thumbnail downloaded, so the
                        // load queue will fetch it.
                        itemFormAttach.setApp_is_download("N");
                        itemFormAttach.setApp_is_download_tb("N");
                        itemFormAttach.setApp_is_upload("Y");
                        itemFormAttach.setApp_sourcepath("");
                        aImageView.setTag(R.id.tag_image_data, itemFormAttach);
                    }
                }

                if (itemFormAttach != null)
                {
                    // Undownloaded, visible images are queued. The status is none when there is no
                    // local path and no thumbnail, so loading still has to happen. Otherwise it is
                    // marked finished.
                    if (!itemFormAttach.getApp_is_download().equalsIgnoreCase("Y"))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Picture is not download!");
                        if (!isHidden)
                        {
                            ItemLoadImage item_load_image = new ItemLoadImage();
                            item_load_image.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                            item_load_image.setItemAtt(itemFormAttach);
                            item_load_image.setView(aImageView);
                            try
                            {
                                if (isEmptyString(itemFormAttach.getAtt_path()) && !itemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y"))
                                {
                                    item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                                } else {
                                    item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                }
                            } catch (OutOfMemoryError essage) {
                                item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                            }
                            // A view is queued at most once. Its tag stores the list index at the
                            // moment it is appended.
                            if (aImageView.getTag(R.id.tag_img_load_id) == null)
                            {
                                aImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                                lstItemLoadImage.add(item_load_image);
                            }
                        }
                    }

                    if (!isEmptyString(itemFormAttach.getAtt_path()))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Set itemFormAttach.getAtt_path=" + itemFormAttach.getAtt_path());
                        // The local path is used only if the big photo exists. Otherwise the
                        // loading placeholder is shown until the download completes.
                        String sPath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
                        if (ImageFileUtility.fileExists(sPath))
                        {
                            aImageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                            aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                            if (erpAtt != null)
                            {
                                // The original marker is shown only when the stored big photo is
                                // the original size.
                                if (imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path()))
                                    erpAtt.setVisibility(View.VISIBLE);
                                else
                                    erpAtt.setVisibility(View.GONE);
                            }
                        } else {
                            aImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.loadingimg));
                            if (erpAtt != null)
                            {
                                erpAtt.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        aImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.loadingimg));
                        if (erpAtt != null)
                        {
                            erpAtt.setVisibility(View.GONE);
                        }
                    }

                    if (imageDeleteView != null)
                        imageDeleteView.setVisibility(View.VISIBLE);
                    if (tvText != null)
                        tvText.setVisibility(View.GONE);
                } else {
                    clearImageView(aImageView);
                }

                // Hidden takes priority over read-only. The hidden text replaces the image and the
                // view is disabled.
                if (isHidden)
                {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.tvText=" + tvText.getText());
                    if (imageDeleteView != null)
                        imageDeleteView.setVisibility(View.GONE);
                    tvText.setVisibility(View.VISIBLE);
                    view.setEnabled(false);
                } else if (isReadonly) {
                    if (imageDeleteView != null)
                        imageDeleteView.setVisibility(View.GONE);
                    if (tvText != null)
                        tvText.setVisibility(View.GONE);
                    if (itemFormAttach != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems aParamJObj)
        {
            //點選 Sign 後的動作
            ImageView imgSign = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imgSign != null)
            {
                String signtype = (String) imgSign.getTag(R.id.tag_sinature_type);
                if (signtype == null)
                    signtype = "";
                // Signature type "1" requires the form to be complete before signing. All other
                // types, including a missing tag, allow signing at once.
                if (!signtype.equalsIgnoreCase("1")) {
                    showSignature(aParamJObj.getItem_title(), signtype);
                    mImageViewSignature = imgSign;
                } else {
                    if (isWriteFinishWithoutSign())
                    {
                        showSignature(aParamJObj.getItem_title(), signtype);
                        mImageViewSignature = imgSign;
                    } else {
                        // Error priority: number field error first, then the table minimum rows
                        // message in a dialog, and otherwise a short toast.
                        if (mNumberFieldError != null)
                        {
                            //數值欄位錯誤訊息
                            String errmsg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish_number) + "\n" +
                                            mNumberFieldError.getErrtrace();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                    errmsg,
                                    false,
                                    AlertDialogHelper.MessageType.alert);
                        } else {
                            String errmsg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                            if (!AppUtility.isEmptyString(mTableMinRowsError))
                            {
                                errmsg = errmsg + "\n" + mTableMinRowsError;
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                        errmsg,
                                        false,
                                        AlertDialogHelper.MessageType.alert);
                            } else {
                                showToast(errmsg, Gravity.BOTTOM);
                            }
                        }

                    }
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText editText)
        {
            long aNowTimeMill = (new Date()).getTime();

            // Ignores repeated clicks that arrive within the click check interval.
            if (!isClickOverCheckTime(aNowTimeMill))
                return;

            // The last time check is read offline, with no server call, so the click does not wait
            // on the network.
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome lastOutcome = checkServerTimeByLastResultOffline(mContext, null);
            boolean isTimeZoneAuto = isTimeZoneAuto(mContext);

            //如果啟用出勤打卡時間驗證，則一併驗證自動化日期與時間功能
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) && (!isTimeZoneAuto || (lastOutcome != null && lastOutcome.suspicious)))
            {
                String aTimeZoneErrMsg = getResources().getString(R.string.err_TimeZoneAutoErr);

                if (lastOutcome != null && lastOutcome.suspicious)
                    aTimeZoneErrMsg = getLastCheckDecisionErrMsg(mContext, lastOutcome);

                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                        aTimeZoneErrMsg,
                        false,
                        AlertDialogHelper.MessageType.alert);
                return;
            }

            // The target field is stored before requesting the location so the result can be
            // written into it.
            mEditText = editText;
            getMapLocation(null, MapType.DynamicSetRoadScope);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable sEditable, boolean isRunByScript)
        {
            if (dynamicDataObject != null)
            {
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, view, sEditable.toString(), isRunByScript);
            }
        }

        @Override
        public void runForumla_onFocusChange(View v, boolean hasFocus)
        {
            if (dynamicDataObject != null)
            {
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, v, hasFocus);
            }
        }

        @Override
        public void setTableImageOnClick(View view)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (view != null));
            ImageView aImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            // The loader may handle sourced images itself, and in that case nothing more is done
            // here.
            if (imageAttachRunner.forceItemSourceFallback(aImageView))
                return;

            if (aImageView != null)
                imageAttachRunner.triggerShowImage(aImageView, false);
        }

        @Override
        public void showTableImageItem(View view, String aTableSN, String aFileID, boolean isShow)
        {
            ImageView aImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            String sRecognitionResultType = aImageView == null ? "" : (String) aImageView.getTag(R.id.tag_item_source);
            if (!AppUtility.isEmptyString(sRecognitionResultType))
            {
                imageAttachRunner.showTableImageDefault(view, aTableSN, aFileID, isShow);
                return;
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.aFileID=" + aFileID);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.imageView is null=" + (aImageView == null));
            if (aImageView != null)
            {
                boolean isHidden = false;
                boolean isReadonly = false;
                if (aImageView.getTag(R.id.tag_item_isHidden) != null)
                {
                    isHidden = (boolean) aImageView.getTag(R.id.tag_item_isHidden);
                }
                if (aImageView.getTag(R.id.tag_item_isReadonly) != null)
                {
                    isReadonly = (boolean) aImageView.getTag(R.id.tag_item_isReadonly);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.isReadonly=" + isReadonly);

                ItemFormAttach itemFormAttach = null;
                if (!isEmptyString(aFileID))
                {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach is null=" + (itemFormAttach == null));
                    // The tag's attachment is reused only if it has the same file id. A stale one
                    // from a reused row is discarded.
                    itemFormAttach = (ItemFormAttach) aImageView.getTag(R.id.tag_image_data);
                    if (itemFormAttach != null)
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach.getFile_id1=" + itemFormAttach.getFile_id());
                        if (isEmptyString(itemFormAttach.getFile_id()) || !isStringEqualsIgnoreCase(itemFormAttach.getFile_id(), aFileID))
                            itemFormAttach = null;
                    }

                    List<ItemFormAttach> lstItemAttach;
                    if (mapTableAttach.containsKey(aTableSN))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                        lstItemAttach = mapTableAttach.get(aTableSN);
                    } else {
                        lstItemAttach = new ArrayList<>();
                    }

                    int setIdx = -1;
                    ItemFormAttach tmpFormAttach = null;
                    for (int i = 0; i < lstItemAttach.size(); i++)
                    {
                        ItemFormAttach itemAttach = lstItemAttach.get(i);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemAttach.getFile_id()=" + itemAttach.getFile_id());
                        if (itemAttach.getFile_id().equalsIgnoreCase(aFileID))
                        {
                            tmpFormAttach = itemAttach;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.Set itemFormAttach=" + tmpFormAttach.getAtt_path());
                            setIdx = i;
                            break;
                        }
                    }
                    // An attachment found on the view takes precedence over the table list, and it
                    // replaces the matching list entry.
                    if (itemFormAttach == null)
                    {
                        itemFormAttach = tmpFormAttach;
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        if (setIdx != -1)
                        {
                            lstItemAttach.set(setIdx, itemFormAttach);
                            mapTableAttach.put(aTableSN, lstItemAttach);
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach2 is null=" + (itemFormAttach == null));
                    // A stub is also built when imageFileUtility is null, because the else branch
                    // needs it to draw.
                    if (itemFormAttach == null || imageFileUtility == null)
                    {
                        itemFormAttach = new ItemFormAttach();
                        itemFormAttach.setFile_id(aFileID);
                        itemFormAttach.setForm_sn(itemFormData.getForm_sn());
                        itemFormAttach.setForm_id(itemFormData.getForm_id());
                        itemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
                        itemFormAttach.setAtt_path("");
                        itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
                        itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
                        itemFormAttach.setAtt_desc("");
                        itemFormAttach.setApp_is_download("N");
                        itemFormAttach.setApp_is_download_tb("N");
                        itemFormAttach.setApp_is_upload("Y");
                        itemFormAttach.setApp_sourcepath("");
                        aImageView.setTag(R.id.tag_image_data, itemFormAttach);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        aImageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                        aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach is not null");
                    if (!itemFormAttach.getApp_is_download().equalsIgnoreCase("Y"))
                    {
                        if (!isHidden)
                        {
                            ItemLoadImage item_load_image = new ItemLoadImage();
                            item_load_image.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                            item_load_image.setItemAtt(itemFormAttach);
                            item_load_image.setView(aImageView);
                            try
                            {
                                if ((isEmptyString(itemFormAttach.getAtt_path()) && !itemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y")))
                                {
                                    item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                                } else {
                                    item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                }
                            } catch (OutOfMemoryError essage) {
                                item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                            }
                            if (aImageView.getTag(R.id.tag_img_load_id) == null)
                            {
                                aImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                                lstItemLoadImage.add(item_load_image);
                            }
                            // Unlike showImageItem, table images start the loader right away after
                            // queueing.
                            imageAttachRunner.startImageProcess();
                        }
                    }
                    // The table list is updated so later calls for the same table and file find
                    // this attachment.
                    if (setIdx == -1)
                    {
                        lstItemAttach.add(itemFormAttach);
                    } else {
                        lstItemAttach.set(setIdx, itemFormAttach);
                    }
                    mapTableAttach.put(aTableSN, lstItemAttach);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach.getAtt_path()=" + itemFormAttach.getAtt_path());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem.itemFormAttach.getApp_is_download_tb()=" + itemFormAttach.getApp_is_download_tb());
                    if (!isEmptyString(itemFormAttach.getAtt_path()))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        String sPath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
                        if (ImageFileUtility.fileExists(sPath))
                        {
                            aImageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                            aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                        } else {
                            aImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.loadingimg));
                        }
                    } else {
                        aImageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.loadingimg));
                    }
                } else {
                    clearImageView(aImageView);
                }
                if (isHidden)
                {
                    view.setEnabled(false);
                } else if (isReadonly) {
                    if (itemFormAttach != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void showTableFileItem(View view, String aTableSN, String aFileID, boolean isShow)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.aFileID=" + aFileID);
            LinearLayout mainObj = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (mainObj != null)
            {
                TextView hintObj = (TextView) mainObj.getTag(R.id.tag_file_view_hint_obj);
                ImageView deleteIconObj = (ImageView) mainObj.getTag(R.id.tag_file_view_delicon_obj);
                TextView fileNameObj = (TextView) mainObj.getTag(R.id.tag_file_view_filename_obj);
                TextView fileSizeObj = (TextView) mainObj.getTag(R.id.tag_file_view_filesize_obj);

                ItemAppFile itemAppFile = null;
                // Same lookup as setFileItemObject, but it searches the per-table list first and
                // writes the result back into it.
                if (aFileID != null && !isEmptyString(aFileID))
                {
                    // 拆出檔案編號、檔名與大小
                    String[] infoAry = dynamicDataObject.splitValue(aFileID);
                    String fileID = "";
                    if (infoAry != null)
                        fileID = infoAry[0];

                    List<ItemAppFile> lstItemAppFile;
                    if (mapTableItemAppFile.containsKey(aTableSN))
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aTableSN);
                        lstItemAppFile = mapTableItemAppFile.get(aTableSN);
                    } else {
                        lstItemAppFile = new ArrayList<>();
                    }

                    int setIdx = -1;
                    for (int i = 0; i < lstItemAppFile.size(); i++)
                    {
                        ItemAppFile item = lstItemAppFile.get(i);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + item.getFile_id());
                        // Matches on the split file id, not on the packed aFileID.
                        if (item.getFile_id().equalsIgnoreCase(fileID))
                        {
                            itemAppFile = item;
                            setIdx = i;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (itemAppFile == null));
                    if (itemAppFile == null)
                    {
                        itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                        if (itemAppFile == null)
                        {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                            itemAppFile = AppUtility.baseDBHelper.getItemAppFile(fileID);
                        }

                        if (itemAppFile == null)
                        {
                            itemAppFile = new ItemAppFile();
                            //Set value
                            itemAppFile.setFile_id(infoAry[0]);
                            itemAppFile.setFile_name(infoAry[1]);
                            itemAppFile.setFile_size(infoAry[2]);
                            itemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(infoAry[0]));
                            itemAppFile.setAtt_desc("");
                            itemAppFile.setFile_cache_path("");
                            itemAppFile.setFile_job_sn(strJobSN);
                            itemAppFile.setFile_trace_sn("");
                            itemAppFile.setFile_form_sn(strFormSN);
                            itemAppFile.setFile_form_id(strFormID);
                            itemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            itemAppFile.setApp_orderby(0);
                            itemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                    if (setIdx == -1)
                    {
                        lstItemAppFile.add(itemAppFile);
                    } else {
                        lstItemAppFile.set(setIdx, itemAppFile);
                    }
                    mapTableItemAppFile.put(aTableSN, lstItemAppFile);
                }

                if (itemAppFile != null && imageFileUtility != null)
                {
                    // 顯示附件
                    view.setTag(R.id.tag_file_view_filedata, itemAppFile.buildClone());
                    view.setEnabled(true);
                    if (fileNameObj != null)
                    {
                        fileNameObj.setText(itemAppFile.getFile_name());
                        fileNameObj.setVisibility(View.VISIBLE);
                    }
                    if (hintObj != null)
                    {
                        hintObj.setVisibility(View.GONE);
                    }
                    mainObj.setVisibility(View.VISIBLE);
                } else {
                    //不顯示附件
                    view.setTag(R.id.tag_file_view_filedata, null);
                    // Table file views are disabled when empty, even when they are not read-only.
                    // This differs from the form-level file view, which stays enabled.
                    view.setEnabled(false);
                    if (deleteIconObj != null)
                    {
                        deleteIconObj.setVisibility(View.GONE);
                    }
                    if (hintObj != null)
                    {
                        hintObj.setVisibility(View.GONE);
                    }
                    if (fileNameObj != null)
                    {
                        fileNameObj.setText("");
                    }
                    if (fileSizeObj != null)
                    {
                        fileSizeObj.setText("");
                    }
                    mainObj.setVisibility(View.INVISIBLE);
                }

                if (view.getTag(R.id.tag_item_isReadonly) != null && (boolean)view.getTag(R.id.tag_item_isReadonly))
                {
                    if (deleteIconObj != null)
                        deleteIconObj.setVisibility(View.GONE);
                    if (hintObj != null)
                        hintObj.setVisibility(View.GONE);
                    if (itemAppFile != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void showFixedImage(ImageView aImageView)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (aImageView == null));
            if (aImageView != null)
            {
                String mFileID = (String) aImageView.getTag(R.id.tag_fixed_img_file_id);
                // The fixed image's file id is also used as its local path. If the file exists, it
                // is marked as downloaded; otherwise it is queued for loading.
                if (mFileID != null && !isEmptyString(mFileID))
                {
                    String sPath = imageFileUtility.getBigPhotoPath() + "/" + mFileID;
                    ItemFormAttach tmpFormAtt = new ItemFormAttach();
                    tmpFormAtt.setFile_id(mFileID);
                    tmpFormAtt.setForm_sn(itemFormData.getForm_sn());
                    tmpFormAtt.setForm_id(itemFormData.getForm_id());
                    tmpFormAtt.setReply_user_id(itemFormData.getReply_user_id());
                    tmpFormAtt.setAtt_path(mFileID);
                    tmpFormAtt.setAtt_url(AppUtility.dataprocess.getAttachUrl(mFileID));
                    tmpFormAtt.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(mFileID));
                    tmpFormAtt.setAtt_desc("");
                    tmpFormAtt.setApp_is_download("N");
                    tmpFormAtt.setApp_is_download_tb("N");
                    tmpFormAtt.setApp_is_upload("Y");
                    tmpFormAtt.setApp_sourcepath("");
                    if (ImageFileUtility.fileExists(sPath))
                    {
                        aImageView.setImageDrawable(imageFileUtility.getSmallDrawable(mFileID));
                        tmpFormAtt.setApp_is_download("Y");
                        tmpFormAtt.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage item_load_image = new ItemLoadImage();
                        item_load_image.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        item_load_image.setItemAtt(tmpFormAtt);
                        item_load_image.setView(aImageView);
                        try
                        {
                            item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError essage) {
                            item_load_image.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        if (aImageView.getTag(R.id.tag_img_load_id) == null)
                        {
                            aImageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                            lstItemLoadImage.add(item_load_image);
                        }
                    }
                    aImageView.setTag(R.id.tag_image_data, tmpFormAtt);
                }
            }
        }

        @Override
        public void onExendDBFileNotFound(String aColumnName, ArrayList<ItemAppAssociatedObject> aLstErrorKey)
        {
            // The error list is cloned so later changes made by the caller do not affect what is
            // shown.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) aLstErrorKey.clone();
            showExtendErrorFromDataChange(aColumnName);
        }

        @Override
        public void onImageItemClear(ImageView view)
        {
            imageAttachRunner.onImageItemClear(view);
        }

        @Override
        public void onDataChage(boolean isChanged)
        {
            // Any change invalidates an existing signature, so the user is warned to sign again.
            if (isChanged)
            {
                if (dynamicDataObject.hasSignatureData())
                {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                isDataUpdate = true;
            }
        }

        @Override
        public void setQueryExendDBFail(String aErrMsg)
        {
            // Error text is limited to 100 characters in the toast.
            showToastByMaxLen(aErrMsg, 100);
        }

        @Override
        public void setRadioDataNotFind(String aBarCode)
        {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setQRCodeScanOnClick(EditText editText)
        {
            mEditText = editText;
            showQRcodeScan();
        }

        @Override
        public void onTableLoadDataFinish(String aTableSN)
        {
            procInitLoadFinish(true);
        }

        @Override
        public void onExendDBTextChangeStart()
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isFinish)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isFinish);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(vwBtnFocus!=null)=" + (dynamicDataObject.getView() != null));
            // After a successful lookup, the click that was held during loading is replayed. The
            // click time is reset first so the click-interval check does not drop it.
            if (isFinish)
            {
                if (dynamicDataObject.getView() != null)
                {
                    dynamicDataObject.resetClickTime();
                    dynamicDataObject.getView().performClick();
                }
            }
            // The pending view is always cleared and loading always closed, even on failure.
            dynamicDataObject.clearPendingView();
            closeLoading();
        }
    };
    /**
     * This is the form id used for every DB readiness check and swap in the listener below. It
     * starts empty.
     */
    private String gsG_Form_id = "";

    private List<String> lstProcLoading = new ArrayList<String>();
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    private Handler handler_Dialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // Message 2001 carries the chosen ItemListData as a string under "data". Message
                // 2004 only closes the open dialog.
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    ItemListData mItem = ItemListData.convStringToItem(bundle.getString("data"));

                    // Keys "2" and "3" mark the original-image choice. "0" and "2" take a new
                    // photo, while "1" and "3" pick from the gallery, so each key sets both the
                    // original flag and the source. Any other key only clears isOriginal_g.
                    if (mItem.getKey().equalsIgnoreCase("2") || mItem.getKey().equalsIgnoreCase("3")) {
                        isOriginal_g = true;
                    } else {
                        isOriginal_g = false;
                    }
                    TraceUtility.traceData(verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal_g);

                    if (mItem.getKey().equalsIgnoreCase("0") || mItem.getKey().equalsIgnoreCase("2")) {

                        // The camera path is taken only when external storage reports the
                        // "mounted" state; otherwise a no-SD-card message is shown instead.
                        if (Environment.getExternalStorageState().equals("mounted")) {

                            doTakePhoto();
                        } else {
                            // 沒有 SD 卡
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }

                    } else if (mItem.getKey().equalsIgnoreCase("1") || mItem.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }

                }
                break;

                case 2004: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                }
                break;

                default:
                    break;

            }
        }

        ;
    };

    private Handler handler_file_picker_Dialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    ItemListData mItem = ItemListData.convStringToItem(bundle.getString("data"));

                    // Key "1" opens file selection. Every other key, including unexpected ones,
                    // starts video capture.
                    if (mItem.getKey().equalsIgnoreCase("1")) {
                        showFileSelect();

                    } else {
                        // 拍影片
                        doTakeVideo();
                    }

                    break;
                }
                case 2004: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                }

                default:
                    break;

            }
        }

        ;
    };

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstItemSqlite_ver) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");

        }

        @Override
        public void onDownLoadFinish(String sqliteName, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");

        }

        @Override
        public void onDownLoadFail(String sqliteName, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            // When the high-priority downloads finish, the current form's DB file is swapped in,
            // which later leads to onChangeDBAllDoneEnd.
            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");

        }

        @Override
        public void onChangeDBAllDoneEnd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This runs on the UI thread because it may close the rate dialog and show an
                    // error. If the form DB still needs an update after the swap, the download is
                    // treated as failed.
                    boolean isNeedUpdate = AppUtility.baseDBHelper.isFormDBNeedUpdate(gsG_Form_id, true);

                    TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd.isNeedUpdate=" + isNeedUpdate);
                    if (isNeedUpdate) {

                        if (rateDialog != null && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }

                        showExtendErrorFromDownLoad("");

                    } else {
                        // Items that were not found earlier are retried through the extended-DB
                        // text change instead of refreshing the screen. The screen is refreshed
                        // only when no such items remain.
                        if (lstErrorItemNotFound != null && lstErrorItemNotFound.size() > 0) {

                            dynamicDataObject.callExtendDBTextChangeRetry(lstErrorItemNotFound);

                        } else {

                            showData(NowApiJobStatus.syncDB.name());
                            if (rateDialog != null && rateDialog.isDialogShowing()) {
                                rateDialog.closeAllRateDialog();
                            }
                        }
                    }
                }
            });

        }

        @Override
        public void onNoNetWorkEnd(final AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, final ItemAppStatus mItemAppStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Despite the variable name, this checks whether the form DB was already
                    // downloaded. If it was, the existing file is swapped in even without network.
                    // If it was not, the current data is shown as is.
                    boolean isNeedUpdate = AppUtility.baseDBHelper
                            .isDbVersionWaiting(gsG_Form_id);
                    if (isNeedUpdate) {
                        swapDBFile(gsG_Form_id);
                    } else {
                        if (rateDialog != null && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }

                        // The status message is shown only when syncDB ran alone and the status is
                        // "-1". The screen is refreshed in either case.
                        if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                            // 單獨執行syncDB時，回傳的錯誤訊息提示
                            showToast(
                                    mItemAppStatus.getMsg(), Gravity.CENTER);

                        }
                        showData(NowApiJobStatus.syncDB.name());

                    }

                }
            });

        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            // The re-login is passed the current isReLoginCall value and the activity's handler,
            // so the result comes back through that handler.
            reLoginBack(ReportFormModify.this, handler, false,
                    isReLoginCall);
        }

        @Override
        public void setRate(int rate,
                            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + rate);
            // Progress updates are dropped when rateDialog was never created. The first update
            // opens the dialog starting at 0 with this rate and clears the other loading
            // indicators. Later updates only move the bar for this task code.
            if (rateDialog != null) {

                if (rateDialog.isDialogShowing()) {
                    rateDialog.setRateForTask(
                            appAsyncTaskCode, rate);
                } else {
                    rateDialog.showProgressDialogForCode ("",
                            appAsyncTaskCode, getResources().getString(
                                    R.string.src_uti_msgLoadFormUseDB), 0,
                            rate);
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(
                AppApiUtility.AppAsyncTaskCode appAsyncTaskCode) {
            TraceUtility.traceData(verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            // Only this task's progress entry is closed. The other tasks keep their dialogs until
            // closeAllRateDialog is called.
            if (rateDialog != null && rateDialog.isDialogShowing()) {
                rateDialog.closeRateDialogForTask(
                        appAsyncTaskCode);
            }
        }
    };

    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    TraceUtility.traceData(verbose, TAG, "mGetResult.onActivityResult");
                    int intR = o.getResultCode();
                    Intent mIntent = o.getData();

                    // Result codes 112 and 451 are both forwarded under request code 125. While
                    // isSysRecovery is set they are only stored in iRequestCode, iResultCode and
                    // intentResult, so they can be delivered later instead of being handled right
                    // away.
                    if (intR == 112 || intR == 451) {

                        if (isSysRecovery) {
                            iRequestCode = 125;
                            iResultCode = intR;
                            intentResult = mIntent;
                        } else {
                            setResultData(125, intR, mIntent);
                        }

                    } else if (intR == 1100) {
                        if (mIntent == null) {
                            //no data present
                            return;
                        }

                        runGetFileItem(mIntent);
                        // intentResult is also overwritten on the 1100 path, so whatever was held
                        // back for 112 or 451 during recovery is replaced by the file result.
                        intentResult = mIntent;
                    }
                }
            });

    /**
     * The named DB file is queued with high priority on the shared background process.
     * onDownLoadAllDoneForHigh reports its completion.
     */
    private void addHighPriorityDownloadDBFile(String s) {
        AppUtility.callBackgroundProcess.addHighPriorityDownload(s);
    }
    /**
     * Validates a picked image path, writes a resized copy and a thumbnail under one new file id,
     * and records it as a pending form attachment. Returns an empty string on success, otherwise a
     * user-facing error message. Once the main checks pass, every later step is skipped when
     * strErrMsg is already set, so the first failure wins.
     */
    private String addImage(String strImagePath) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage");
        String strErrMsg = "";
        boolean blnContentUri = false;
        Uri uri_FilePath = null;
        String strFileExt = "";

        // The photo folders come from imageFileUtility, so nothing can be written without it.
        // Returning here also keeps the later getBigPhotoFolder call from running on null.
        if (imageFileUtility == null) {
            strErrMsg = this.getResources().getString(R.string.err_System_default) + "(im)";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            return strErrMsg;
        }
        if (isEmptyString(strImagePath)) {
            strErrMsg = this.getResources().getString(R.string.err_System_default) + "(path)";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            return strErrMsg;
        }
        File file_FilePath = null;
        // A content URI is parsed as a URI rather than wrapped in a File, because the path is not
        // a real file path.
        blnContentUri = MediaUtilsDependence.isContentUri(strImagePath);
        if (blnContentUri) {
            //選擇檔案來自系統Content
            //設定縮圖來源路徑
            uri_FilePath = Uri.parse(strImagePath);
        } else {
            file_FilePath = new File(strImagePath);
            uri_FilePath = Uri.fromFile(file_FilePath);
        }
        // The media scan broadcast is sent for both path kinds, before any format check, so even a
        // rejected file is scanned.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri_FilePath);
        this.sendBroadcast(intent);
        if (isEmptyString(strErrMsg)) {
            if (blnContentUri) {
                String strMimeType = "";
                // The MIME type is only looked up on API 29 and above. Below that it stays an
                // empty string, so the isSupportedMimeType check decides whether a content URI is
                // accepted there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider scopedMediaProvider = new ScopedMediaProvider(this);
                    strMimeType = scopedMediaProvider.getMimeType(uri_FilePath);
                }
                if (!MediaUtilsDependence.isSupportedMimeType(strMimeType)) {
                    strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", strMimeType);
            } else {
                //若是來自相簿，第一步先檢查為圖片檔
                String strFilePathUpCase = strImagePath.toUpperCase();
                // stays the whole upper-case path unless the extension is accepted
                strFileExt = strFilePathUpCase;
                // dotPosition > 0 also rejects a path whose only dot is the first character, such
                // as ".JPG".
                int dotPosition = strFilePathUpCase.lastIndexOf(".");
                if (dotPosition > 0) {
                    if (MediaUtilsDependence.isSupportedImageFile(strFilePathUpCase)) {
                        // The extension stays upper case here. For example, "/a/b/img.jpeg"
                        // becomes "JPEG", which makes the stored name "<uuid>.JPEG".
                        strFileExt = strFilePathUpCase.substring(dotPosition + 1);
                        //檔案類型符合
                    } else {
                        strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
                    }
                } else {
                    strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt", strFileExt);
            }
        }
        // A fresh UUID names both copies, so the big photo and the thumbnail share one file name
        // in different folders. That name is also the attachment's att_path.
        UUID uuid = UUID.randomUUID();
        String strFileID = uuid.toString();
        // Once an error is set, strFileExt can still be empty, or the whole upper-cased path. The
        // name built from it is then only traced and never written.
        String strAttFileName = strFileID + "." + strFileExt;
        String strBigPhotoPath = imageFileUtility.getBigPhotoFolder() + "/" + strAttFileName;
        String strSmallPhotoPath = imageFileUtility.getSmallPhotoFolder() + "/" + strAttFileName;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strAttFileName=" + strAttFileName);
        //縮圖作業
        File fileBigPhoto = null;
        if (isEmptyString(strErrMsg)) {
            try {
                // The big copy is scaled to fit 1080x1080 at quality 70, with watermark and EXIF
                // options taken from the activity fields. Only OutOfMemoryError is caught, so
                // other throwables pass out of addImage.
                AppUtility.dataprocess.saveResizedImage(mContext, strImagePath, strBigPhotoPath,
                        1080, 1080, 70,
                        isOriginal_g, infoItemAppWaterMarkData, isGetInfoByEXIF, isFromCamera);
                fileBigPhoto = new File(strBigPhotoPath);
            } catch (OutOfMemoryError OutOfMemory) {
                strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
            // The thumbnail is made from the resized big photo, not from the source, so it only
            // runs when the first step left no error.
            try {
                if (isEmptyString(strErrMsg)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.縮檔處理=" + String.valueOf(fileBigPhoto.length()));
                    AppUtility.dataprocess.saveThumbnail(mContext, fileBigPhoto.getAbsolutePath(), strSmallPhotoPath,
                            180, 320, 70, false);
                }
            } catch (OutOfMemoryError OutOfMemory) {
                strErrMsg = this.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }
        //判斷檔案大小是否超過上限
        if (isEmptyString(strErrMsg)) {
            float fileSize = 0;
            if (fileBigPhoto != null) {
                fileSize = fileBigPhoto.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
            }
            // 是否有限制檔案大小
            if (!((fileSize == 0) || (fileSize > 2.097152E07F))) {
                //檔案大小在限制範圍以內
            } else {
                strErrMsg = this.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(20971520L));
                // Both copies are deleted so that a rejected image leaves no orphan files behind
                // in the photo folders.
                ImageFileUtility.deleteFile(strBigPhotoPath);
                ImageFileUtility.deleteFile(strSmallPhotoPath);
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strErrMsg);
        if (isEmptyString(strErrMsg)) {
            // gItemFormAttach is replaced on every success. The map below stores a clone, so later
            // changes to the field do not alter the queued entry.
            gItemFormAttach = new  ItemFormAttach();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach Add");
            gItemFormAttach.setFile_id(strFileID);
            gItemFormAttach.setForm_sn(itemFormData.getForm_sn());
            gItemFormAttach.setForm_id(itemFormData.getForm_id());
            gItemFormAttach.setReply_user_id(itemFormData.getReply_user_id());
            gItemFormAttach.setAtt_path(strAttFileName);
            gItemFormAttach.setAtt_url("");
            gItemFormAttach.setAtt_thumbnail("");
            gItemFormAttach.setAtt_desc("");
            // The file exists only on the device until it is uploaded, so the download flags are
            // "Y" and the upload flag is "N".
            gItemFormAttach.setApp_is_download_tb("Y");
            gItemFormAttach.setApp_is_download("Y");
            gItemFormAttach.setApp_is_upload("N");
            gItemFormAttach.setApp_imagesize(fileBigPhoto.length());
            gItemFormAttach.setApp_sourcepath(strImagePath);
            //用於更新表單附件
            mapFormAttachAdd.put(gItemFormAttach.getFile_id(), gItemFormAttach.buildClone());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Updated - Add/Renew Image - gItemFormAttach:" + ItemFormAttach.convItemToString(gItemFormAttach));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Updated - Add/Renew Image - gItemFormAttach.getFile_id:" + gItemFormAttach.getFile_id());
            String strDataText = ItemFormAttach.convMapToString(mapFormAttachAdd);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Updated - Add/Renew Image] mapFormAttachAdd=" + strDataText);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Updated - Add/Renew Image] mapFormAttachAdd.size()=" + mapFormAttachAdd.size());
            // lstNewFile gets the file name under the photo folders, not the source path.
            lstNewFile.add(gItemFormAttach.getAtt_path());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mItemFormAttach to lstNewFile");
            // The view update is posted to the UI thread, which lets addImage be called from a
            // worker thread. The runnable reads gItemFormAttach when it runs, not when it is
            // posted.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting Start");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mImageViewPhoto is null= " + String.valueOf(mImageViewPhoto == null));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "gItemFormAttach is null= " + String.valueOf(gItemFormAttach == null));
                    // These checks cover fields that may change or be cleared before the runnable
                    // runs.
                    if (gItemFormAttach == null) {return;}
                    if (imageFileUtility == null) {return;}
                    if (mImageViewPhoto == null) { return;}
                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                    mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                    //顯示圖片
                    ImageView imgbtn_del = (ImageView)mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                    TextView tv_add_txt = (TextView)mImageViewPhoto.getTag(R.id.tag_image_view_text);
                    TextView tv_add_ori_photo = (TextView)mImageViewPhoto.getTag(R.id.tag_image_view_original);
                    imgbtn_del.setVisibility(View.VISIBLE);
                    tv_add_txt.setVisibility(View.GONE);
                    if (imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path())) {
                        tv_add_ori_photo.setVisibility(View.VISIBLE);
                    } else {
                        tv_add_ori_photo.setVisibility(View.GONE);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting End");
                }
            });
        }
        return strErrMsg;
    }
    /**
     * Packs the current form, section and row state into transaction entries and opens the batch
     * dynamic page. blntoBatchProcess chooses between ADD, which appends at the end of the rows,
     * and UPD, which edits itemRowSource. When a map argument is null, only this section's entry
     * from the activity's own map is sent.
     */
    private void bundleDataByDb(boolean isRestore, ItemDynamicTableRow itemRowSource,
                                ItemDynamicSections itemSectionObj, boolean hideDelBtn, boolean isFlow,
                                boolean blntoBatchProcess, String showSerial,
                                HashMap<String, ItemDynamicTable> mapTableValueIn,
                                Map<String, List<ItemFormAttach>> mapTableAttachIn,
                                Map<String, List<ItemAppFile>> mapTableItemAppFileIn){
        // Earlier bundle data is cleared first, so entries from a previous open cannot leak into
        // this page.
        clearBundleData();
        List list = new ArrayList<>();
        if (itemFormData != null) {
            list.add(appMain.createTransaction("BUNDLE_FORM_SN", itemFormData.getForm_sn()));
            list.add(appMain.createTransaction("BUNDLE_FORM_ID", itemFormData.getForm_id()));
            list.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", itemFormData.getReply_user_id()));
        }
        list.add(appMain.createTransaction("BUNDLE_FORM_TYPE", strFormtype));
        list.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name()));
        list.add(appMain.createTransaction("BUNDLE_IMG_FORDER", strFormID));
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(itemRowSource)));
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(itemSectionObj)));
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(hideDelBtn)));
        list.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlow)));
        list.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", showSerial));
        list.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
        list.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        // itemSectionObj must not be null. Its section_sn is the key used in every per-table map
        // below.
        String strTableSn = itemSectionObj.getSection_sn();
        HashMap<String, ItemDynamicTable> mapTableValue_out = mapTableValueIn;
        if (mapTableValue_out==null){
            mapTableValue_out = new HashMap<>();
            // When the section has no entry, the map gets this key with a null value rather than
            // no key.
            mapTableValue_out.put(strTableSn, mapTableValue.get(strTableSn));
        }
        String strDataText = ItemDynamicTable.convMapToString(mapTableValue_out);
        list.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", strDataText));
        Map<String, List<ItemFormAttach>> mapTableAttach_out = mapTableAttachIn;
        if (mapTableAttach_out==null){
            mapTableAttach_out = new HashMap<>();
            mapTableAttach_out.put(strTableSn, mapTableAttach.get(strTableSn));
        }
        list.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach_out)));
        Map<String, List<ItemAppFile>> mapTableItemAppFile_out = mapTableItemAppFileIn;
        if (mapTableItemAppFile_out==null){
            mapTableItemAppFile_out = new HashMap<>();
            mapTableItemAppFile_out.put(strTableSn, mapTableItemAppFile.get(strTableSn));
        }
        list.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile_out)));
        ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
        itemAppFormKey.setForm_id(strFormID);
        itemAppFormKey.setForm_sn(strFormSN); //動態報表作業清單
        itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
        itemAppFormKey.setJob_sn(strJobSN);
        list.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA", ItemAppFormKey.convItemToString(itemAppFormKey)));
        if (isRestore) { //如果是回復資料，則全部
            list.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }
        // The per-row attachment list is only added when a row is given. For ADD with no row,
        // BUNDLE_F_FormImageData is left out entirely.
        if (mapTableAttach_out.containsKey(itemSectionObj.getSection_sn())) {
            if (itemRowSource!=null) { //更新單筆是指定列更新
                List<ItemFormAttach> listAttach = mapTableAttach_out.get(itemSectionObj.getSection_sn());
                List<ItemFormAttach> listAttach_out = new ArrayList<>();
                if (itemRowSource.getRow_col()!=null) {
                    List<ItemDynamicTableCol> lstRow = itemRowSource.getRow_col();
                    for (ItemDynamicTableCol itemRowCol : lstRow) {
                        if (itemRowCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem) { //欄位類型是圖像欄位
                            if (itemRowCol.getCol_value() != null) {
                                if (listAttach != null) {
                                    for (ItemFormAttach itemAttach : listAttach) {
                                        // Each image column keeps only the first attachment whose
                                        // file id matches, ignoring case. Columns with no match
                                        // add nothing, so the output can be shorter than the
                                        // number of image columns.
                                        if (itemRowCol.getCol_value().equalsIgnoreCase(itemAttach.getFile_id())) { //若是指定列中存的對應檔ID和傳入欄位一致
                                            listAttach_out.add(itemAttach);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                list.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(listAttach_out)));
            }
        }
        if (mapTableItemAppFile_out.containsKey(itemSectionObj.getSection_sn())) {
            if (itemRowSource!=null) { //更新單筆是指定列更新
                List<ItemAppFile> listItemAppFile = mapTableItemAppFile_out.get(itemSectionObj.getSection_sn());
                List<ItemAppFile> listItemAppFile_out = new ArrayList<>();
                if (itemRowSource.getRow_col()!=null) {
                    List<ItemDynamicTableCol> lstRow = itemRowSource.getRow_col();
                    for (ItemDynamicTableCol itemRowCol : lstRow) {
                        if (itemRowCol.getCol_type() == ItemDynamicItems.ItemType.FileItem) { //欄位類型是檔案欄位
                            if (itemRowCol.getCol_value() != null) {
                                if (listItemAppFile != null) {
                                    for (ItemAppFile itemAppFile : listItemAppFile) {
                                        // File columns are compared through isFirstValueEqual,
                                        // unlike the plain case-insensitive match used for image
                                        // columns above.
                                        if (dynamicDataObject.isFirstValueEqual(itemRowCol.getCol_value(), itemAppFile.getFile_id())) {
                                            listItemAppFile_out.add(itemAppFile);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                list.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(listItemAppFile_out)));
            }
        }
        //將所有暫存的欄位資料存到Dictionary中
        dynamicDataObject.storeItemValues(lstObject);
        int tb_row_index = 0;
        if (!blntoBatchProcess) { //更新
            list.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));
            if (mapTableValue.containsKey(itemSectionObj.getSection_sn())) {
                ItemDynamicTable itemObjectTable = mapTableValue.get(itemSectionObj.getSection_sn());
                if (itemObjectTable!=null) {
                    if (itemObjectTable.getTb_row() != null) {
                        for (ItemDynamicTableRow itemReportObjectTableRow : itemObjectTable.getTb_row()) {
                            // UPD needs itemRowSource not to be null. If no row id matches,
                            // tb_row_index ends up equal to the row count, which is the same value
                            // ADD uses.
                            if (itemReportObjectTableRow.getRow_id().equalsIgnoreCase(itemRowSource.getRow_id())) {
                                break;
                            }
                            tb_row_index++;
                        }
                    }
                }
            }
        } else { //新增
            list.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            if (mapTableValue.containsKey(itemSectionObj.getSection_sn())) {
                ItemDynamicTable itemObjectTable = mapTableValue.get(itemSectionObj.getSection_sn());
                if (itemObjectTable!=null) {
                    if (itemObjectTable.getTb_row() != null) {
                        // For ADD the new row goes after the existing ones. For example, 3 rows
                        // gives index 3. With no table it stays 0.
                        tb_row_index = itemObjectTable.getTb_row().size();
                    }
                }
            }
        }
        list.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(tb_row_index)));
        list.add(appMain.createTransaction("BUNDLE_JOBSN", strJobSN));
        HashMap<String,ItemShowData> mapExtendArgsValue = dynamicDataObject.collectSectionData(itemSectionObj);
        list.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", ItemShowData.convMapToString(mapExtendArgsValue)));
        appMain.openPage(report_dynamicpage_batch.TAG, list, false, 0);
    }
    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }
    /**
     * Returns false without copying when file_path does not exist.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile itemAppFile, String file_path) {
        boolean blnRtn = false;
        if (ImageFileUtility.fileExists(file_path)) {
            blnRtn = imageFileUtility.copyFileToCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name(), file_path);
        }
        return blnRtn;
    }
    private void callDownloadAttach(ItemAppFile itemAppFile) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String strFileCachePath = ImageFileUtility.getFilePathInCache(this, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        String[] param = {itemAppFile.getAtt_url(), itemAppFile.getFile_id(), strFileCachePath};
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(param);
    }
    /**
     * Finds a local copy of the attachment in this order: cache, source path, cached path, then
     * download. Once a copy is found it runs the attach action. The download path returns early,
     * because the rest is handled when the async task finishes.
     */
    private void callFileProcess(ItemAppFile itemAppFile) {
        String strError = "";
        if (itemAppFile != null) {
            boolean isProcess = false;
            if (ImageFileUtility.checkFileInCache(this, itemAppFile.getFile_id(), itemAppFile.getFile_name())) { //檔案是否位於快取目錄中
                isProcess = true; //有檔會直接動作
            } else if(!isEmptyString(itemAppFile.getFile_source_path()) && ImageFileUtility.fileExists(itemAppFile.getFile_source_path())){
                isProcess = callCopyAttachToCache(this, itemAppFile, itemAppFile.getFile_source_path());
            } else if(!isEmptyString(itemAppFile.getFile_cache_path()) && ImageFileUtility.fileExists(itemAppFile.getFile_cache_path())){
                isProcess = callCopyAttachToCache(this, itemAppFile, itemAppFile.getFile_cache_path());
            } else {
                // With no file and no URL, isProcess stays false, and the process error message is
                // shown.
                if (isEmptyString(itemAppFile.getAtt_url())) {
                    //註標和主機連結都沒有
                } else {
                    //有需要下載
                    callDownloadAttach(itemAppFile);
                    return;
                }
            }
            if (isProcess) {
                //檔案存在，直接進行動作
                showAttachAction(this, itemAppFile);
            } else {
                //檔案複製快取與下載都失敗
                strError = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            strError = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }
        if (isEmptyString(strError)) {
        }
        else {
            showToast(strError);
        }
    }
    /**
     * Copies the cached file to the download folder. Status "-1" returns its message as an error,
     * "0" shows an info dialog, and every other case returns an empty string.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile itemAppFile) {
        ItemAppStatus itemAppStatus = null;
        String strFileCachePath = ImageFileUtility.getFilePathInCache(this, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        itemAppStatus = this.saveFileToSDCardDownload(this, strFileCachePath, itemAppFile.getFile_name(), handler_SaveFile);
        if (itemAppStatus!=null) {
            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                return itemAppStatus.getMsg();
            }
            else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), itemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
            }
        }
        return "";
    }

    private void callSyncDBData(final String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData.sFormid" + sFormid);
        new Thread() {
            public void run() {
                // The status is set on the worker thread before the download is queued, so the
                // listener sees syncDB when the result comes back. The loading dialog must be
                // posted to the UI thread.
                nowApiJobStatus = NowApiJobStatus.syncDB;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                // The form id is stored before the listener and the download are registered, so
                // the callback can tell which form the download belongs to.
                gsG_Form_id = sFormid;
                AppUtility.callBackgroundProcess.setOfflineDBObjectListener(mMyOfflineDBObjectListener);
                addHighPriorityDownloadDBFile(sFormid);
            }
        }.start();
    }

    private void cancelForm() {
        // Only photos added during this session are in lstNewFile, so files that existed before
        // the form opened are kept on cancel.
        if (imageFileUtility != null) {
            for (int i = 0; i < lstNewFile.size(); i++) {
                imageFileUtility.deleteAllPhoto(lstNewFile.get(i));
            }
        }
        // 111 tells the caller that the flow id changed while this form was open, and 2 is a plain
        // cancel. It must be set before finish so the caller receives it.
        if (isFlowIDChange)
            setResult(AppConfig.ACT_FORM_CHANGE);
        else
            setResult(AppConfig.ACT_GOBACK);
        // The counter is released only if it was created, so cancelling before setup does not
        // touch a null counter.
        if (dynamicDataObject.countUtilities != null)
            dynamicDataObject.releaseCounter();

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cancelForm.finish");
        this.finish();
    }

    /**
     * Does anything only while the location service exists. With coordinates but no address, the
     * camera gets "lat,lng" as the watermark. In any other case it gets the user-cancel text.
     */
    private void cancleGetLocation() {
        if (mdsLocationService != null) {
            closeLoading();
            mdsLocationService.stopLocation();

            if (myItemPlace != null) {
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat()) &&
                        (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress()))) {
                    bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                } else
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(
                            AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
            } else
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(
                        AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
        }
    }

    /**
     * Builds the answer list for every main-form object and every table cell, and decides whether
     * the form is complete. A required item left blank makes the result emFalse but does not stop
     * the scan. A number that fails validation ends it at once with emNumberFail, before
     * itemFormData is touched. When isOnlyCheckWithoutSign is true, nothing is written to
     * itemFormData at all.
     */
    private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean isOnlyCheckWithoutSign, boolean isFinalUpload) {
        boolean isFinish = true;
        AppBaseActivity.emChkDynamicReportStatus result = AppBaseActivity.emChkDynamicReportStatus.emTrue;
        // Both error holders are reset on every call, so callers can read them right after this
        // returns to see only the failure from this check.
        mNumberFieldError = null;
        mTableMinRowsError = null;

        // Runs before the itemFormData null check, so the counter state is refreshed even when the
        // check ends with emFail.
        dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);

        if (itemFormData == null) {
            return AppBaseActivity.emChkDynamicReportStatus.emFail;
        }

        String sAnswer = "";
        // The attachment and file lists are rebuilt from the widgets on every call, so stale
        // entries from an earlier check never remain.
        lstFormAttach.clear();
        lstItemAppFile.clear();

        ItemJobFormValue mItemJobFormValue;
        List<ItemJobFormValue> lstJobFormValue = new ArrayList<>();

        // 主表單
        for (ItemDynamicObject object : lstObject) {

            mItemJobFormValue = new ItemJobFormValue();
            mItemJobFormValue.setItem_id(object.getObject_id());

            mItemJobFormValue.setItem_type(object.getObjectType());

            switch (object.getObjectType()) {
                case SingleText:
                case Number:
                case date:
                case MutliText:
                    if (object.getObjectType() == ItemDynamicItems.ItemType.date) {
                        EditText mDate = ((EditText) object.getObject());

                        String tag_data_format = (String) mDate.getTag(R.id.tag_dynamic_date_format);
                        String edit_date = mDate.getText().toString();
                        String ret_value = (String) mDate.getTag(R.id.tag_dynamic_return_value);

                        // with a date format the stored return value is used, otherwise the typed text
                        if (tag_data_format != null)
                            sAnswer = ret_value != null ? ret_value : "";
                        else
                            sAnswer = edit_date;

                    } else {
                        if (object.getObjectType() == ItemDynamicItems.ItemType.Number) {
                            EditText mTxtNumber = (EditText) object.getObject();

                            // If conversion throws, sAnswer keeps the raw typed text and the field
                            // is left unchanged. Otherwise the field is rewritten with the
                            // converted text, which is the text validated below.
                            try {
                                sAnswer = mTxtNumber.getText().toString();
                                sAnswer = AppUtility.convertNumberToString(sAnswer);
                                mTxtNumber.setText(sAnswer);

                            } catch (NumberFormatException e) {
                            }
                            // Range and format checks on numbers run only for the final upload, so
                            // drafts can be saved with numbers that are out of range. Row 0 marks
                            // a main-form field, while table cells pass a 1-based row.
                            if (isFinalUpload) {
                                ItemAppDynamicNumAttrs mtag_num_attr = (ItemAppDynamicNumAttrs) mTxtNumber.getTag(R.id.tag_num_attr);
                                ItemAppStatus status = dynamicDataObject.validateNumber(
                                        object.getObject_name(), mTxtNumber.getText().toString(),
                                        mtag_num_attr, 0);
                                if (isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                                    mNumberFieldError = status;
                                    return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
                                }
                            }
                        } else {
                            EditText mText = ((EditText) object.getObject());
                            sAnswer = mText.getText().toString();
                        }
                    }
                    mItemJobFormValue.setItem_value(sAnswer);

                    if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(sAnswer)) {
                        isFinish = false;
                    }
                    break;
                case Locate:      //地址 //經緯度座標
                    // The stored ItemMap is the source of the answer, not the visible text, so a
                    // field whose text was typed by hand but never located counts as empty.
                    final ItemMap myItemMap = ((EditText) object.getObject()).getTag(R.id.tag_Locate) == null ? null : (ItemMap) ((EditText) object.getObject()).getTag(R.id.tag_Locate);
                    String itemvalue = "";
                    if (myItemMap != null)
                        itemvalue = myItemMap.getReturnString();

                    if (isEmptyTrimString(itemvalue) && isStringEqualsIgnoreCase(object.getObject_required(), "Y"))
                        isFinish = false;

                    mItemJobFormValue.setItem_value(itemvalue);
                    break;

                case Signature: {   //簽名檔
                    View mSignature = ((View) object.getObject());
                    String sType = "", sFileID = "";

                    View tag = (ImageView) mSignature.getTag(R.id.tag_image_view_main);
                    if (tag != null) {
                        sFileID = (String) tag.getTag(R.id.tag_sinature_data);
                        sType = (String) tag.getTag(R.id.tag_sinature_type);
                    }
                    String item_value = sFileID == null ? "" : sFileID;
                    // A missing type is treated as "2", so it never gets the type "1" exemption
                    // below.
                    if (sType == null) sType = "2";

                    mItemJobFormValue.setItem_value(item_value);

                    // In the check without signing, a required signature of type "1" may still be
                    // blank. Every other required signature must have a file id.
                    if (isOnlyCheckWithoutSign) {
                        if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value)
                                && !isStringEqualsIgnoreCase(sType, "1"))
                            isFinish = false;
                    } else {
                        if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value))
                            isFinish = false;
                    }
                }
                break;

                case ImageItem: {   //影像
                    View mPhoto = ((View) object.getObject());
                    String item_value = "";

                    View tag_Image = (ImageView) mPhoto.getTag(R.id.tag_image_view_main);
                    if (tag_Image != null) {
                        ItemFormAttach m_ItemFormAttach = (ItemFormAttach) tag_Image.getTag(R.id.tag_image_data);
                        if (m_ItemFormAttach != null) {
                            item_value = m_ItemFormAttach.getFile_id();

                            // Only photos that actually carry attach data are collected for
                            // upload. An empty photo slot adds nothing to lstFormAttach.
                            lstFormAttach.add(m_ItemFormAttach);
                            mItemJobFormValue.setItem_source(m_ItemFormAttach.getItem_source());
                        }
                    }

                    if (item_value == null) item_value = "";

                    mItemJobFormValue.setItem_value(item_value);

                    if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value))
                        isFinish = false;
                }
                break;

                case FileItem: {
                    ItemAppFile m_ItemAppFile;
                    View tag_FileView;
                    String item_value = "";
                    tag_FileView = (View) object.getObject();
                    if (tag_FileView != null) {
                        m_ItemAppFile = (ItemAppFile) tag_FileView.getTag(R.id.tag_file_view_filedata);
                        if (m_ItemAppFile != null) {
                            item_value = dynamicDataObject.describeFile(m_ItemAppFile);
                            lstItemAppFile.add(m_ItemAppFile);
                        }
                    }

                    if (item_value == null) item_value = "";

                    mItemJobFormValue.setItem_value(item_value);

                    if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value))
                        isFinish = false;
                }
                break;

                default:
                    EditText mDefault = ((EditText) object.getObject());
                    String item_value = mDefault.getText().toString();

                    mItemJobFormValue.setItem_value(item_value);

                    if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(item_value))
                        isFinish = false;
                    break;
            }
            lstJobFormValue.add(mItemJobFormValue);
        }

        // 處理表格型表單
        for (Map.Entry<String, ItemDynamicTable> entry : mapTableValue.entrySet()) {

            // Kept as a guard so that no table is scanned once a number error has been recorded.
            if (mNumberFieldError != null) {
                break;
            }
            ItemDynamicTable mdyItemDynamicTable = entry.getValue();
            List<ItemDynamicTableRow> lstTableRow = mdyItemDynamicTable.getTb_row();
            if (lstTableRow != null)
                for (int iRow = 0; iRow < lstTableRow.size(); iRow++) {
                    ItemDynamicTableRow mdyItemDynamicTableRow = lstTableRow.get(iRow);
                    List<ItemDynamicTableCol> lstTableCol = mdyItemDynamicTableRow.getRow_col();

                    for (ItemDynamicTableCol mdyItemDynamicTableCol : lstTableCol) {

                        // This calls equalsIgnoreCase on the column value itself, so every column
                        // must have a non-null required flag.
                        if (mdyItemDynamicTableCol.getCol_isRequired().equalsIgnoreCase("Y") && isEmptyTrimString(mdyItemDynamicTableCol.getCol_value())) {
                            isFinish = false;
                        }

                        if (isFinalUpload) {
                            if (mdyItemDynamicTableCol.getCol_type() == ItemDynamicItems.ItemType.Number) {

                                ItemAppDynamicNumAttrs mtag_num_attr = null;
                                // Number attributes for table cells are looked up by column id in
                                // a shared map. A column with no entry is validated with null
                                // attributes.
                                if (dynamicDataObject.getNumAttrs() != null && dynamicDataObject.getNumAttrs().containsKey(mdyItemDynamicTableCol.getCol_id()))
                                    mtag_num_attr = dynamicDataObject.getNumAttrs().get(mdyItemDynamicTableCol.getCol_id());
                                ItemAppStatus status = dynamicDataObject.validateNumber(
                                        mdyItemDynamicTableCol.getCol_name(), mdyItemDynamicTableCol.getCol_value(),
                                        mtag_num_attr, iRow + 1);
                                if (isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                                    mNumberFieldError = status;
                                    return AppBaseActivity.emChkDynamicReportStatus.emNumberFail;
                                }
                            }
                        }

                        mItemJobFormValue = new ItemJobFormValue();
                        mItemJobFormValue.setItem_id(mdyItemDynamicTableCol.getCol_id());
                        mItemJobFormValue.setItem_type(mdyItemDynamicTableCol.getCol_type());
                        mItemJobFormValue.setItem_value(mdyItemDynamicTableCol.getCol_value());
                        mItemJobFormValue.setItem_source(mdyItemDynamicTableCol.getCol_itemsource());
                        // Rows are numbered from 1. For example, the third row of a table is sent
                        // with row_sn 3, and the same number is used in its validation message.
                        mItemJobFormValue.setRow_sn(iRow + 1);
                        lstJobFormValue.add(mItemJobFormValue);
                    }
                }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isOnlyCheckWithoutSign = " + isOnlyCheckWithoutSign);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isFinish = " + isFinish);

        // 依Schema檢核表格必須至少填寫行數
        mTableMinRowsError = TableRowValidator.getTableValidationMessage(mContext, mItemDynamicForm, mapTableValue);
        if (!AppUtility.isEmptyString(mTableMinRowsError))
            isFinish = false;

        if (isOnlyCheckWithoutSign) {
            if (isFinish) result = AppBaseActivity.emChkDynamicReportStatus.emTrue;
            else
                result = AppBaseActivity.emChkDynamicReportStatus.emFalse;
        } else {
            // Answers, the reply time and the finish flag are written only on this path. The time
            // is taken when the check runs, not when the form is sent.
            itemFormData.setApp_value(lstJobFormValue);
            updateRelationCustcode(itemFormData);

            // The reply time is stamped on every full check, so saving a draft again moves it
            // forward.
            itemFormData.setReply_dttm(DateTimeUtility.formatDateTime(new Date()));

            if (isFinish) {
                itemFormData.setIsFinish("Y");
                result = AppBaseActivity.emChkDynamicReportStatus.emTrue;
            } else {
                itemFormData.setIsFinish("N");
                result = AppBaseActivity.emChkDynamicReportStatus.emFalse;
            }
        }
        return result;
    } // checkFormData

    /**
     * Clears only the batch page cache, and leaves this page's recovery data in place.
     */
    private void clearBundleData() {
        appMain.removeCacheDataByType(report_dynamicpage_batch.TAG, false, 0);
    }

    /**
     * Resets the in-memory recovery state together with this page's cached copy at the current
     * activity level. Otherwise a later restart could restore a form that is already finished.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        intSysRecoveryPage = -1;
        lstSysRecoveryItemKey.clear();

        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    private void closeLoadingdialog() {
        // Address callbacks can arrive off the UI thread, so closing the dialog is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

	/**
	 * Identifies which operation owns the local loading indicator, so open and close calls pair
	 * up.
	 */
	public enum emProcLoading{
		setUpBatchTable,
		showEidtBatchView
	}

    /**
     * Each loading step closes one dialog only if it was registered. A name that was never added
     * still triggers the final clear once the list is empty, so no spinner is left behind.
     */
    private void closeLocalLoading(emProcLoading mProcLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading=" + mProcLoading.name());
        if (lstProcLoading.contains(mProcLoading.name())) {
            lstProcLoading.remove(mProcLoading.name());
            closeLoading();
        }
        if (lstProcLoading.size() <= 0)
            clearAllLoading();
    }

    /**
     * Rebuilds the page indicator and fills mTextDot as it goes. For example, with three pages and
     * selectPage 1 the result is "○ ● ○ ". A selectPage outside the range gives all hollow dots.
     */
    private String creatDotString(int selectPage) {
        String result = "";

        for (int i = 0; i < mTextDot.length; i++) {
            if (i == selectPage)
                mTextDot[i] = "● ";
            else
                mTextDot[i] = "○ ";
            result += mTextDot[i];
        }
        return result;
    }

    private void doGetAddress(final ItemPlace finalLocation) {

        // The callback is set before the query, so a fast reply is not lost. The address is
        // written into the same ItemPlace that was passed in.
        mdsLocationService.setAddressCallback(new AddressCallback() {
            @Override
            public void sentAddressCallback(String address) { //以人座標取得地址(只有文字敘述)
                closeLoadingdialog();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callback address: " + address);

                finalLocation.setAddress(address);
                myItemPlace = finalLocation;

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");

                // If no address comes back, the coordinates "lat,lng" are used as the watermark
                // text instead.
                if (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress())) {
                    String gs_Gps_Str = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(gs_Gps_Str);

                } else {
                    bundleLocationLaunchCamera(myItemPlace.getAddress());
                }
            }
        });
        mdsLocationService.queryAddress(finalLocation);
    }

    private void doPickFileAction(AppUtilityEnum.FileActionType mFileActionType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");

        // With both actions allowed, the user picks between them in a list. Key 1 is file pick and
        // key 2 is video upload, and the handler branches on these keys.
        if (mFileActionType == AppUtilityEnum.FileActionType.both) {
            String sTitle = getResources().getString(R.string.add_file);

            String sListItem =
                    "["
                            + "{'key':'1','subject':'" + getResources().getString(R.string.pick_file) + "','is_select':false}"
                            + ",{'key':'2','subject':'" + getResources().getString(R.string.video_upload) + "','is_select':false}"
                            + "]";
            List<ItemListData> lstItemListData = ItemListData.convStringToList(sListItem);

            // A new list dialog is not created while the earlier one is still showing, so repeated
            // taps cannot stack dialogs.
            if (alertdig == null || !alertdig.isShowing()) {

                alertdig = new DialogFactory().createListDialogGravity(mContext, sTitle, lstItemListData, handler_file_picker_Dialog, false, true, Gravity.CENTER);
                alertdig.show();
            }
        } else if (mFileActionType == AppUtilityEnum.FileActionType.file) {
            showFileSelect();

        } else if (mFileActionType == AppUtilityEnum.FileActionType.video) {
            doTakeVideo();
        }
    }

	private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {
		final TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, TAG, "Func.doPickPhotoAction Start");
		TraceUtility.traceData(traceType, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
		TraceUtility.traceData(traceType, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
		TraceUtility.traceData(traceType, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);

		// With the no-compress flag set, every photo is kept at original size. Otherwise a long
		// click alone turns original size on, so a short click always compresses.
		if (isPhotoNoCompress == true) {
			isOriginal_g = true;
		} else {
			isOriginal_g = isLongClick;
		}
		List<String> listItemJSONStr = new ArrayList<>();

		// Each menu entry is a single-quoted JSON object. The key values 0 to 3 pick camera,
		// gallery, camera original and gallery original in handler_Dialog, so they must stay in
		// step with that handler.
		String format1 = "{'key':'%s','subject':'%s','is_select':false}";
		String photoActionCamera = getResources().getString(R.string.schedule_note_photo_action_camera);
		String itemCamera_str = String.format(format1, "0", photoActionCamera);
		String photoActionPickPhoto = getResources().getString(R.string.schedule_note_photo_action_photo);
		String itemPickPhoto_str = String.format(format1, "1", photoActionPickPhoto);
		String photoActionCamera_Original = getResources().getString(R.string.schedule_note_photo_action_camera_original);
		String itemCamera_Original_str = String.format(format1, "2", photoActionCamera_Original);
		String photoActionPickPhoto_Original = getResources().getString(R.string.schedule_note_photo_action_photo_original);
		String itemPickPhoto_Original_str = String.format(format1, "3", photoActionPickPhoto_Original);

		// A long click also offers the original-size choices. A short click shows only the plain
		// choices, or only the original ones when compression is off.
		if (isLongClick == true) {
			if (isCameraOnly == true) {
				if (isPhotoNoCompress == true) {
					listItemJSONStr.add(itemCamera_Original_str);
				} else {
					// taken photo
					listItemJSONStr.add(itemCamera_str);
					listItemJSONStr.add(itemCamera_Original_str);
				}

			} else {
				if (isPhotoNoCompress == true) {
					listItemJSONStr.add(itemCamera_Original_str);
					listItemJSONStr.add(itemPickPhoto_Original_str);
				} else {
					// 選單 > 拍照/相片/拍照(原圖)/相片(原圖)
					listItemJSONStr.add(itemCamera_str);
					// pick gallery
					listItemJSONStr.add(itemPickPhoto_str);
					listItemJSONStr.add(itemCamera_Original_str);
					listItemJSONStr.add(itemPickPhoto_Original_str);
				}
			}
		} else {
			if (isCameraOnly == true) {
				// A short click that is camera-only opens the camera straight away. The list stays
				// empty here, so no dialog is shown below.
				doTakePhoto();
			} else {
				if (isPhotoNoCompress == true) {
					listItemJSONStr.add(itemCamera_Original_str);
					listItemJSONStr.add(itemPickPhoto_Original_str);
				} else {
					// 選單 > 拍照/相片
					listItemJSONStr.add(itemCamera_str);
					// pick gallery
					listItemJSONStr.add(itemPickPhoto_str);
				}
			}
		}

		// An empty list means no menu is needed, which happens only on the direct camera path.
		if (listItemJSONStr.size() > 0) {
			String strTitle = (getResources().getString(R.string.image_new_Title));
			// The entries are joined into a JSON array, for example two entries give
			// "[{...},{...}]", with no trailing comma.
			String listJson = "[";
			for (int i = 0; i < listItemJSONStr.size(); i++) {
				listJson += listItemJSONStr.get(i);
				if (i < listItemJSONStr.size() - 1) {
					listJson += ",";
				}
			}
			listJson += "]";
			List<ItemListData> listData = ItemListData.convStringToList(listJson);
			// A second dialog is not opened while one is already showing, so a double tap does not
			// stack menus.
			if (alertdig == null || !alertdig.isShowing()) {
				alertdig = new DialogFactory().createListDialogGravity(mContext, strTitle, listData, handler_Dialog,
						false, true, Gravity.CENTER);
				alertdig.show();
			}
		}
	}

	/**
	 * Restores state after the system has destroyed the activity. Each key is read only when
	 * present, so a missing key leaves the field default. The larger form data comes from the
	 * appMain cache and not from the Bundle.
	 */
	private void getCacheData(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");

		if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}

		if (savedInstanceState.containsKey("BUNDLE_FORMID")) {
			strFormID = savedInstanceState.getString("BUNDLE_FORMID");
		}
		if (savedInstanceState.containsKey("BUNDLE_INT_FLOWID")) {
			intFlowID = savedInstanceState.getInt("BUNDLE_INT_FLOWID");
		}

		if (savedInstanceState.containsKey("BUNDLE_FORM_TYPE")) {
			strFormtype = savedInstanceState.getString("BUNDLE_FORM_TYPE");
		}

		if (savedInstanceState.containsKey("BUNDLE_JOBSN")) {
			strJobSN = savedInstanceState.getString("BUNDLE_JOBSN");
		}
		if (savedInstanceState.containsKey("BUNDLE_FORMSN")) {
			strFormSN = savedInstanceState.getString("BUNDLE_FORMSN");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_NEW")) {
			isNew = savedInstanceState.getBoolean("BUNDLE_IS_NEW");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_FLOW")) {
			isFlow = savedInstanceState.getBoolean("BUNDLE_IS_FLOW");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_FLOWIDCHANGE")) {
			isFlowIDChange = savedInstanceState.getBoolean("BUNDLE_IS_FLOWIDCHANGE");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_DATAUPDATE")) {
			isDataUpdate = savedInstanceState.getBoolean("BUNDLE_IS_DATAUPDATE");
		}
		if (savedInstanceState.containsKey("BUNDLE_IS_Original_g")) {
			isOriginal_g = savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
			iGetPhotoItemRequestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
			sGetPhotoItemPath = savedInstanceState.getString("BUNDLE_IMG_PATH");
		}
		if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
			sGetPhotoItemPathArray = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		}

		if (savedInstanceState.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) {
			isGetInfoByEXIF = savedInstanceState.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		}
		if (savedInstanceState.containsKey("BUNDLE_S_IS_FROM_CAMERA")) {
			isFromCamera = savedInstanceState.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		}
		if (savedInstanceState.containsKey("BUNDLE_S_FILE_ACTION_TYPE")) {
			// valueOf throws IllegalArgumentException if the saved name is not a FileActionType
			// constant.
			fileActionType = AppUtilityEnum.FileActionType.valueOf(savedInstanceState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
		}

		if (savedInstanceState.containsKey("BUNDLE_ITEM_KEY")) {
			lstSysRecoveryItemKey = savedInstanceState.getStringArrayList("BUNDLE_ITEM_KEY");
		}
		if (savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE")) {
			intSysRecoveryPage = savedInstanceState.getInt("BUNDLE_CURRENT_PAGE");
			// The saved page becomes both the page to restore and the current page, so showData
			// can return to where the user left off.
			intCurrentPage = intSysRecoveryPage;
		}
		if (savedInstanceState.containsKey("BUNDLE_DEL_FILE")) {
			lstDelFile = savedInstanceState.getStringArrayList("BUNDLE_DEL_FILE");
		}
		if (savedInstanceState.containsKey("BUNDLE_NEW_FILE")) {
			lstNewFile = savedInstanceState.getStringArrayList("BUNDLE_NEW_FILE");
		}

		if (savedInstanceState.containsKey("BUNDLE_FormAttach")) {
			gItemFormAttach = ItemFormAttach.convStringToItem(savedInstanceState.getString("BUNDLE_FormAttach"));
		}
		if (savedInstanceState.containsKey("BUNDLE_lstDelAppFile")) {
			lstDelAppFile = savedInstanceState.getStringArrayList("BUNDLE_lstDelAppFile");
		}
		if (savedInstanceState.containsKey("BUNDLE_lstNewAppFile")) {
			lstNewAppFile = savedInstanceState.getStringArrayList("BUNDLE_lstNewAppFile");
		}
		if (savedInstanceState.containsKey("BUNDLE_gItemAppFile")) {
			gItemAppFile = ItemAppFile.convStringToItem(savedInstanceState.getString("BUNDLE_gItemAppFile"));
		}
		if (savedInstanceState.containsKey("BUNDLE_WATERMARK_INFO")) {
			infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(savedInstanceState.getString("BUNDLE_WATERMARK_INFO"));
		}

		// The cached entries are matched by tid without regard to case. An unknown tid is ignored,
		// and a tid that is missing leaves its field at the default set in the declaration.
		List<ItemAppTransation> itemAppTransations = appMain.getCacheDataByType(TAG, true, iActivityLevel);
		for (ItemAppTransation item : itemAppTransations) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
			if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
				// 反序列化 json to class
				mItemDynamicForm = ItemDynamicForm.convStringToItem(item.getTdata());
				// The group list is taken only when the form parses, otherwise it keeps its
				// earlier value.
				if (mItemDynamicForm != null)
					litItemDynamicGroup = mItemDynamicForm.getGroups();

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemDynamicForm is null= " + (null == mItemDynamicForm));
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
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormAttachAdd")) {
				mapFormAttachAdd = ItemFormAttach.convStringToMap(item.getTdata());
			} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFileAdd")) {
				mapItemAppFileAdd = ItemAppFile.convStringToMap(item.getTdata());
			}
		}

	}
	/*附件類型*/
	private AppUtility.emFileType getFileType(String sFilePath) {
		// Any path with no usable extension counts as a generic application file.
		AppUtility.emFileType mFileType = AppUtility.emFileType.FT_application;
		String ext = "";
		if (!isEmptyString(sFilePath)) {
			int dot = sFilePath.lastIndexOf(".");
			// The check dot > 0 skips names that start with the dot, such as ".jpg", and names
			// with no dot at all. The extension keeps its dot, for example "A.JPG" gives ".jpg".
			if (dot > 0) {
				ext = sFilePath.substring(dot).toLowerCase();
				mFileType = AppUtility.emFileType.getFileTypeByCode(ext);
			}
		}
		return mFileType;
	}

	private void getFormsData() {
		// The task is created and run on the UI thread, so this may be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The job status is set before the task starts, so the result handler can tell
				// which request has finished.
				nowApiJobStatus = NowApiJobStatus.get_forms;
				addListAction(nowApiJobStatus.name());
				getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
				String modify = AppUtility.baseDBHelper.getValidFormName(strFormID);
				getOneFormTask.execute(new String[]{strFormID, modify});
			}
		});
	}

	private void getImage(final String strUrlImage, final String strFilePathName, final String strIndex) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
				getImageTask.execute(new String[]{strUrlImage, strFilePathName, strIndex});
			}
		});
	}

	private String getPhotoFileName() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
		Date date = new Date(System.currentTimeMillis());
		// A name to the second, for example 2024-01-02_03-04-05.jpg. Two photos taken in the same
		// second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	private void initData() {
		if (isNew == true) {
			tvNew.setVisibility(View.VISIBLE);
		} else {
			tvNew.setVisibility(View.GONE);
		}
		// After recovery the form is rebuilt from the cache and not fetched again. A pending
		// camera or gallery result is applied first, so showData includes it.
		if (isSysRecovery) {
			if (alreadyLaunchCamera && (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null)) {
				putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
			}
			showData(null);
		} else {
			getFormsData();
		}
		// The recovery cache is cleared only after it has been used above, whichever branch ran.
		clearSystemReleaseCache();
	}

	/**
	 * Bundle values are read only on a fresh start, since getCacheData has already restored them
	 * after a system kill. The steps after the if block run in both cases.
	 */
	private void initItem() {
		//初始化參數
		//活動內部共用的資料(儲存狀態)
		//先預設值
		if (!isSysRecovery) {
			//如果不是被系統回收
			if (bundle != null) {
				if (bundle.containsKey("BUNDLE_FORMID")) {
					strFormID = bundle.getString("BUNDLE_FORMID");
				} else {
					strFormID = "";
				}
				if (bundle.containsKey("BUNDLE_INT_FLOWID")) {
					intFlowID = bundle.getInt("BUNDLE_INT_FLOWID");
				} else {
					intFlowID = -1;
				}
				// A flow ID other than -1 marks this as a flow form. -1 is the value used when the
				// key is absent.
				if (intFlowID != -1) {
					isFlow = true;
				}
				if (bundle.containsKey("BUNDLE_Reply_ID")) {
					strReplyID = bundle.getString("BUNDLE_Reply_ID");
				} else {
					strReplyID = "";
				}
				//NEW COM ID
				if (bundle.containsKey("BUNDLE_RELATION_CUSTCODE")) {
					savedRelationCustcode = bundle.getString("BUNDLE_RELATION_CUSTCODE");
				} else {
					savedRelationCustcode = "";
				}
				if (bundle.containsKey("BUNDLE_FORM_TYPE")) {
					strFormtype = bundle.getString("BUNDLE_FORM_TYPE");
				} else {
					strFormtype = report_list.FormType.normal.getCode();
				}

				if (bundle.containsKey("BUNDLE_JOBSN")) {
					strJobSN = bundle.getString("BUNDLE_JOBSN");
				} else {
					strJobSN = "";
				}
				if (bundle.containsKey("BUNDLE_FORMSN")) {
					strFormSN = bundle.getString("BUNDLE_FORMSN");
				} else {
					// With no form serial number given, a random UUID identifies the new form, and
					// it also becomes the reply code below.
					strFormSN = UUID.randomUUID().toString();
				}
				if (bundle.containsKey("BUNDLE_IS_NEW")) {
					isNew = bundle.getBoolean("BUNDLE_IS_NEW");
				} else {
					isNew = false;
				}
			} else {
				// With no Bundle at all, a blank normal form is assumed under a new serial number.
				// isNew and the flow fields keep their defaults.
				strFormID = "";
				strFormSN = UUID.randomUUID().toString();
				strJobSN = "";
				strFormtype = report_list.FormType.normal.getCode();
			}
		}
		strReplyCode = strFormSN;

		dynamicDataObject = new DynamicDataObject(this, strJobSN);
		dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
		dynamicDataObject.setCurrentSection(strFormID);
		// The listener is static, so it holds the most recently created instance of this activity.
		dynamicDataObjectListener = this.mDynamicDataObjectListener;
		dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);
		isCanAttachFile = getCanAttachFileFlag();
		// Attachments are stored under the form ID, so initItem must set strFormID before this
		// line.
		imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), strFormID);
	}

	private boolean isWriteFinishWithoutSign() {
		// 報告單真正寫完了
		boolean returnValue = false;
		// Change tracking is turned off while the form is checked, so the check itself is not
		// recorded as an edit. It is turned back on before returning.
		dynamicDataObject.setChangeCheck(false);
		AppBaseActivity.emChkDynamicReportStatus chkMainDynamicReportStatus = checkFormData(true, true);
		// Only emTrue counts as finished, and every other status returns false.
		switch (chkMainDynamicReportStatus) {
			case emTrue:
				returnValue = true;
				break;
			default:
				break;
		}
		dynamicDataObject.setChangeCheck(true);
		return returnValue;
	}

	private void launchGallery() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");
		try {
			// Single mode with a limit of 1 means the picker returns at most one item.
			new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();
		} catch (ActivityNotFoundException e) {
			// extension specific photo picker not installed
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.ActivityNotFoundException=" + e.toString());
			showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
		}
	}
    private static final int MAX_FILE_SIZE = 25 * 1024 * 1024;

    /**
     * Opens a stored attachment in an external viewer. Returns an empty string on success,
     * otherwise a user-facing error message; callers check for emptiness rather than catching
     * exceptions.
     */
    private String openAttachFile(Context mContext, ItemAppFile itemAppFile, String fileMimeType) {
        String strErrMsg = "";
        try {
            String strFilePath = ImageFileUtility.getFilePath(mContext, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String strFilePathLowerCase = strFilePath.toLowerCase();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(strFilePath);
            if (file.exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 包專案路徑 + ".fileprovider"  根據 manifest <provider> 設定填寫
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority string must match the provider declared in the manifest, or
                    // getUriForFile throws and the generic open error is returned.
                    uri = FileProvider.getUriForFile(ReportFormModify.this, "com.zallalio.servicejdc.app.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // An explicit MIME type takes precedence; the extension of the lower-cased path is
                // only a fallback.
                String strTempMimeType = fileMimeType;
                if (isEmptyString(strTempMimeType)) {
                    // 未指定 MIME type 時，依副檔名判斷
                    strTempMimeType = getFileType(strFilePathLowerCase).getType();
                }
                intent.setDataAndType(uri, strTempMimeType);
                startActivity(intent);
            } else {
                strErrMsg = mContext.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (android.content.ActivityNotFoundException ex) {
            strErrMsg = mContext.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            strErrMsg = mContext.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return strErrMsg;
    }

    /**
     * Adds camera or gallery results on a worker thread. Exactly one of path or pathArray is
     * expected; both null is reported as a failure.
     */
    private void putPhotoItem(int requestCode, String path, String[] pathArray) {
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request code is kept in a field so a pending result can be replayed if the
                // activity is recreated mid-operation.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting,
                                false, null);
                    }
                });

                strImageErrMsg = "";
                if (imageFileUtility == null) {
                    // Request code 3023 is treated as the camera path; every other code is treated
                    // as gallery selection, which decides which failure message is shown.
                    if (requestCode == CAMERA_WITH_DATA) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);

                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        //Return Image file path
                        if (requestCode == CAMERA_WITH_DATA) {
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            } else if (pathArray != null) {
                                String mPath;
                                // For a multi-selection every image is still attempted after a
                                // failure, but only the last non-empty error survives in
                                // strImageErrMsg.
                                for (String strSelectPath : pathArray) {
                                    mPath = addImage(strSelectPath);
                                    //儲存圖片錯誤
                                    if (!isEmptyString(mPath))
                                        strImageErrMsg = mPath;
                                }
                            } else {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }

                        }
                    } catch (OutOfMemoryError ex) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);

                    } catch (Exception ex) {
                        if (requestCode == CAMERA_WITH_DATA) {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);

                        } else {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }


                // UI updates run on the main thread, and only after all images have been
                // processed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();

                        // Adding an attachment changes the form content, so an existing signature
                        // has to be redone.
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }

                        dynamicDataObject.setImagesShown(true);
                        isDataUpdate = true;

                        if (!isEmptyString(strImageErrMsg))
                            showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);

                // While instance state is being saved, the pending request is kept so it can be
                // restored. Otherwise it is cleared so the same result is not processed twice.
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
     * Imports a picked file into the app cache and attaches it to the form. Loading is shown here
     * on the UI thread and always closed in the finally block.
     */
    private void runGetFileItem(Intent mIntent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem");

        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
        new Thread() {
            public void run() {
                try {
                    if (mIntent != null) {
                        //Attention!!! file data path is partial file data
                        Uri uri = mIntent.getData();

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + uri.toString());
                        //應該是選取檔案時，再驗證

                        ItemAppFile itemAppFile_temp = FileUtility.getFileInfo(mContext, uri);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());

                        // A missing size is treated as an unreadable file and rejected.
                        if (!isEmptyString(itemAppFile_temp.getFile_size())) {
                            long lImportFileSize = Long.valueOf(itemAppFile_temp.getFile_size());
                            //Max 25MB
                            if (lImportFileSize >= MAX_FILE_SIZE) {
                                showToast(mContext.getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                                        FileUtility.formatFileSize((long) MAX_FILE_SIZE)));
                            } else {
                                //該uri取出來的可能會是一個file program path or partial program path.

                                String strFilePath = MediaUtilsDependence.getPathFromUri(mContext, uri.toString());
                                boolean isContentUri = MediaUtilsDependence.isContentUri(strFilePath);

                                // With no resolvable path, the stream behind the URI is copied
                                // straight into the cache.
                                if (isEmptyString(strFilePath)) {
                                    gItemAppFile = copyFileDataToCache(mContext, uri, itemAppFile_temp.getFile_name());
                                } else {
                                    File FileTemp = new File(strFilePath);
                                    gItemAppFile = new ItemAppFile();
                                    gItemAppFile.setFile_id(UUID.randomUUID().toString());
                                    // A content URI string is stored unchanged as the source,
                                    // because it cannot be made into an absolute file path.
                                    if (isContentUri) {
                                        gItemAppFile.setFile_source_path(strFilePath);
                                    } else {
                                        gItemAppFile.setFile_source_path(FileTemp.getAbsolutePath());
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "gItemAppFile(): " + gItemAppFile.getFile_source_path());
                                }

                                if (gItemAppFile != null) {
                                    boolean isExistR;
                                    // Existence is checked through the URI or the file system,
                                    // matching how the source was recorded.
                                    if (isContentUri) {
                                        isExistR = MediaUtilsDependence.isUriExist(mContext, uri);
                                    } else {
                                        isExistR = FileUtility.isFileExist(gItemAppFile.getFile_source_path());
                                    }

                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);

                                    if (!isExistR) {
                                        gItemAppFile = null;
                                        //本機端 選取檔案找不到
                                        showToast(getResources().getString(R.string.err_offline_db_file_not_found));
                                    } else {
                                        //從選取結果回來時未知程序已被終止的話會，資料會被清空。
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.gItemAppFile is null = " +
                                                (gItemAppFile == null));
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.imageFileUtility is null = " +
                                                (imageFileUtility == null));

                                        // Each cache path is keyed by the random UUID file id, so
                                        // two picks of the same file do not overwrite each other.
                                        String strFilePathCache = imageFileUtility.getCacheFilePath(gItemAppFile.getFile_id());
                                        gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
                                        gItemAppFile.setFile_size(FileUtility.fileSizeToString(Long.valueOf(itemAppFile_temp.getFile_size())));
                                        gItemAppFile.setAtt_url("");
                                        gItemAppFile.setAtt_desc("");
                                        //檔案不包含原機子單號
                                        gItemAppFile.setFile_job_sn(strJobSN);
                                        gItemAppFile.setFile_trace_sn("");
                                        gItemAppFile.setFile_cache_path("");
                                        gItemAppFile.setFile_form_sn(strFormSN);
                                        gItemAppFile.setFile_form_id(strFormID);
                                        // New attachments start in the wait upload state with an
                                        // empty URL and trace number. They are tied to the current
                                        // job, form serial and form id.
                                        gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                        gItemAppFile.setApp_orderby(0);
                                        gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));


                                        // Copying a content URI into MediaStore is only done on
                                        // Android Q and later; earlier versions fail with the
                                        // generic error.
                                        if (isContentUri) {
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                                return;
                                            }

                                            //檔案無法從URI直接轉換成Path
                                            Uri uriToMediaStore = new MediaUtilsDependence(mContext).getMediaStoreUri(strFilePathCache);

                                            boolean ret = FileCopy.copy(mContext,
                                                    Uri.parse(gItemAppFile.getFile_source_path()),
                                                    uriToMediaStore, handler_SaveFile);

                                            if (!ret) {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                                return;
                                            } else {
                                                // The cache path is set only after a successful
                                                // copy, so a set cache path means the file content
                                                // is present.
                                                gItemAppFile.setFile_cache_path(strFilePathCache);
                                            }
                                        } else {

                                            if (!imageFileUtility.copyFile(gItemAppFile.getFile_source_path(), strFilePathCache, handler_SaveFile)) {
                                                gItemAppFile = null;
                                                showToast(mContext.getResources().getString(R.string.err_System_default));
                                                return;
                                            } else {
                                                gItemAppFile.setFile_cache_path(strFilePathCache);
                                            }
                                        }


                                        // The cached copy is checked before the item is shown, so
                                        // a failed copy never reaches the lists.
                                        if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetFileItem.mFileView is null = " +
                                                            (mFileView == null));
                                                    // mFileView is the view that started the pick. It is
                                                    // bound once and then cleared, so a later result
                                                    // cannot rebind it.
                                                    if (mFileView != null) {
                                                        dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                                        mFileView = null;
                                                    }

                                                    lstItemAppFile.add(gItemAppFile);
                                                    // The map stores the buildClone() result instead of
                                                    // the list instance, keyed by file id.
                                                    mapItemAppFileAdd.put(gItemAppFile.getFile_id(), gItemAppFile.buildClone());

                                                    if (dynamicDataObject.hasSignatureData()) {
                                                        showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                                                    }

                                                    dynamicDataObject.setImagesShown(true);
                                                    isDataUpdate = true;

                                                }
                                            });
                                        } else {
                                            gItemAppFile = null;
                                            showToast(mContext.getResources().getString(R.string.err_System_default));
                                        }
                                    }
                                } else {
                                    showToast(mContext.getResources().getString(R.string.err_System_default));
                                }
                            }
                        } else {
                            showToast(mContext.getResources().getString(R.string.err_System_default));
                        }
                    } else {
                        showToast(mContext.getResources().getString(R.string.err_System_default));
                    }
                } catch (Exception ex) {
                    showToast(mContext.getResources().getString(R.string.err_System_default));
                } finally {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeLoading();
                        }
                    });
                }
            }
        }.start();
    }


	/**
	 * Processes a camera result (request code 3023) or a media pick result on a background thread,
	 * because copying and decoding images is too slow for the UI thread. Loading is shown and
	 * closed through runOnUiThread. The request code is stored first so it survives if state is
	 * saved while this runs.
	 */
	private void runGetPhotoItem(final int requestCode, final Intent data) {
		thead_GetPhotoItem = new Thread(new Runnable() {
			@Override
				public void run() {
					iGetPhotoItemRequestCode = requestCode;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
						}
					});

					strImageErrMsg = "";
					// With no file store, nothing can be saved, so the request is reported as
					// failed right away.
					if (imageFileUtility == null) {
						if (requestCode == CAMERA_WITH_DATA) {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -1");
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
						} else {
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
						}
					} else {
						try {
							if (requestCode == CAMERA_WITH_DATA) {
								// the photo path is usable as is, or after copying a content uri to a file
								boolean isPhotoReady = false;
								if (sGetPhotoItemPath != null) {
									if (MediaUtilsDependence.isNonNullContentUri(sGetPhotoItemPath)) {
										// A content uri is copied to a cache file only on Android
										// Q and later. On older releases isPhotoReady stays false,
										// so the fallback below uses the intent data instead.
										if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
											Uri uri = Uri.parse(sGetPhotoItemPath);
											File copiedFile = FileUtility.copyUriToCache(mContext, uri);
											if (copiedFile != null && copiedFile.isFile()) {
												sGetPhotoItemPath = copiedFile.getAbsolutePath();
												isPhotoReady = true;
											}
										}
									} else if (new File(sGetPhotoItemPath).isFile()) {
										isPhotoReady = true;
									}
								}
								// Fallback order: no intent means failure, then a uri in the
								// intent is copied to cache, then a thumbnail bitmap in the extras
								// is written to sGetPhotoItemPath.
								if (!isPhotoReady) {
									if (data == null) {
										TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -2");
										strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
									} else if (data.getData() != null) {
										Uri uri = data.getData();
										File copiedFile = FileUtility.copyUriToCache(mContext, uri);
										if (copiedFile != null && copiedFile.isFile()) {
											sGetPhotoItemPath = copiedFile.getAbsolutePath();
										}
									} else {
										Bitmap photo = null;
										if (data.getExtras() != null) {
											photo = (Bitmap) data.getExtras().get("data");
										}
										if (!imageFileUtility.saveBitmapToFile(sGetPhotoItemPath, photo)) {
											strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
										}
										// The thumbnail bitmap is recycled as soon as it is
										// written so its pixel memory is freed before the next
										// image loads.
										if (photo != null) {
											photo.recycle();
										}
									}
								}
								// addImage runs on every camera branch, so its return value
								// replaces any error set above, including the fallback error from
								// saveBitmapToFile.
								strImageErrMsg = addImage(sGetPhotoItemPath);
							} else {
								List<Uri> uriList = PickMediaPickerCore.getPickedUris(mContext, data);
								if (uriList != null && uriList.size() > 0) {
									// In SINGLE mode only the first picked uri is used and any
									// others are ignored.
									if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
										Uri finalUri = uriList.get(0);
										sGetPhotoItemPath = finalUri.toString();
										String temErrMsg = addImage(sGetPhotoItemPath);
										if (!isEmptyString(temErrMsg)) {
											strImageErrMsg = temErrMsg;
										}
									} else {
										// In multi mode each uri is added in turn, and a failing
										// uri does not stop the rest. The last non-empty error
										// message is the one kept.
										sGetPhotoItemPathArray = new String[uriList.size()];
										for (int i = 0; i < uriList.size(); i++) {
											Uri finalUri = uriList.get(i);
											sGetPhotoItemPathArray[i] = finalUri.toString();
											String temErrMsg = addImage(sGetPhotoItemPathArray[i]);
											if (!isEmptyString(temErrMsg)) {
												strImageErrMsg = temErrMsg;
											}
										}
									}
								} else {
									// The "_s" suffix separates an empty or null pick result from
									// the other selection failures.
									strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
								}
							}
						} catch (OutOfMemoryError e) {
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
						} catch (Exception e) {
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto." + "ActivityNotFoundException", e.toString());
							if (requestCode == CAMERA_WITH_DATA) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -3");
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
							} else {
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
							}
						}
					}

					// 更新畫面
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeLoading();
							// Adding an image changes the form, so any existing signature is
							// flagged to the user to sign again.
							if (dynamicDataObject.hasSignatureData()) {
								showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
							}
							dynamicDataObject.setImagesShown(true);
							isDataUpdate = true;
							if (!isEmptyString(strImageErrMsg)) {
								showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
							}
						}
					});

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
					// Unless the activity state was saved, the request code and picked paths are
					// cleared so a later result cannot reuse them. When state was saved they are
					// kept so the result can be processed again after recovery.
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
	 * Caches the whole form state under this activity's level so it can be rebuilt if the system
	 * releases the activity. The two add maps are written only when non-null.
	 */
	private void saveCacheWhenSystemRelease() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
		List lstTran = new ArrayList<>();
		lstTran.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
		lstTran.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));
		if (mapFormAttachAdd != null) {
			lstTran.add(appMain.createTransaction("BUNDLE_F_FormAttachAdd", ItemFormAttach.convMapToString(mapFormAttachAdd)));
		}
		if (mapItemAppFileAdd != null) {
			lstTran.add(appMain.createTransaction("BUNDLE_F_ItemAppFileAdd", ItemAppFile.convMapToString(mapItemAppFileAdd)));
		}
		appMain.saveCacheData(TAG, lstTran, true, iActivityLevel);
	}

	/**
	 * Clears any stale assign cache for the next level before writing fresh data. The next
	 * activity reads that cache at iActivityLevelNext, while the delete lists travel in the intent
	 * extras.
	 */
	private void setAssignData() {
		appMain.removeCacheDataByType(report_dynamicpage_assign.TAG, false, iActivityLevelNext);

		Intent i = new Intent();
		List l = new ArrayList<>();
		l.add(appMain.createTransaction("BUNDLE_P_REQUIRED_ASSIGN_NODES", ItemRequired_assign_nodes.convListToString(mItemDynamicForm.getRequired_assign_nodes())));
		l.add(appMain.createTransaction("BUNDLE_FORM_DATA", ItemFormData.convItemToString(itemFormData)));
		l.add(appMain.createTransaction("BUNDLE_P_FORM_ATTACH", ItemFormAttach.convListToString(lstFormAttach)));
		l.add(appMain.createTransaction("BUNDLE_P_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
		appMain.saveCacheData(report_dynamicpage_assign.TAG, l, false, iActivityLevelNext);

		Bundle b = new Bundle();
		b.putStringArrayList("BUNDLE_P_DEL_FILE", lstDelFile);
		b.putStringArrayList("BUNDLE_P_lstDelAppFile", lstDelAppFile);

		b.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

		i.putExtras(b);
		i.setClass(this, report_dynamicpage_assign.class);
		startActivityForResult(i, 122);

	}

	/**
	 * Updates the loading status of a listed image.
	 *
	 * @param strImageName
	 *            String
	 * @param statusImage
	 *            emLoadingStatus
	 */
	private void setItemLoadImageListStatus(String strImageName, ItemLoadImage.emLoadingStatus statusImage) {
		// strImageName must be a decimal index into lstItemLoadImage. A non-numeric name throws
		// NumberFormatException, and an out-of-range value throws IndexOutOfBoundsException.
		if (lstItemLoadImage != null) {
			int intImage = Integer.valueOf(strImageName);
			ItemFormAttach item = (ItemFormAttach) lstItemLoadImage.get(intImage).getItemAtt();

			// Items whose thumbnail is already marked "Y" are skipped entirely, so a repeated
			// finish callback does not copy the photo again.
			if (!item.getApp_is_download_tb().equalsIgnoreCase("Y")) {

				if (statusImage == ItemLoadImage.emLoadingStatus.isLoadfinish) {
					String filePath = item.getFile_id();
					// 表示大圖下載完畢.
					imageFileUtility.copyBigPhotoToSmall(filePath);

					// Both download flags are set and the attachment path now points at the
					// downloaded file, so later code treats it as local.
					item.setApp_is_download_tb("Y");
					item.setApp_is_download( "Y");
					item.setAtt_path(filePath);

					lstItemLoadImage.get(intImage).getView().setImageDrawable(imageFileUtility.getSmallDrawable(filePath));
					lstItemLoadImage.get(intImage).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);

					// 是否顯示"原圖"
					boolean isOriginalPhoto = this.imageFileUtility.isOriginalBigPhoto(item.getAtt_path());
					android.widget.TextView t = (android.widget.TextView) lstItemLoadImage.get(intImage).getView().getTag(R.id.tag_image_view_original);
					if (t != null) {
						if (isOriginalPhoto) {
							t.setVisibility(View.VISIBLE);
						} else {
							t.setVisibility(View.GONE);
						}
					}
				}
				// Every status is recorded for items that are not yet finished. For isLoadfinish
				// this repeats the call above with the same value.
				lstItemLoadImage.get(intImage).setLoadingStatus(statusImage);
			}

		}
	}

	private void setListener() {
		btnPrev.setOnClickListener(objectClickListener);
		btnNext.setOnClickListener(objectClickListener);
		btnPreview.setOnClickListener(objectClickListener);
		btnSend.setOnClickListener(objectClickListener);
		dynamicDataObject.setTableImageListener(dynamicDataObjectListener);

	}

	/**
	 * Negative pages are ignored and leave intCurrentPage unchanged. For example, with 3 dots,
	 * page 0 hides Prev, page 2 hides Next, and page 1 shows both. With a single page both buttons
	 * stay as they were, apart from Prev being hidden.
	 */
	private void setPageDot(int intPage) {
		if (intPage >= 0) {
			String strPageDot = creatDotString(intPage);
			tvDot.setText(strPageDot);
			if (intPage == 0) {
				btnPrev.setVisibility(View.INVISIBLE);
				// 總頁數超過1頁
				if (mTextDot.length > 1)
					btnNext.setVisibility(View.VISIBLE);
			} else if (intPage == mTextDot.length - 1) {
				// 總頁數超過1頁
				if (mTextDot.length > 1)
					btnPrev.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.INVISIBLE);
			} else {
				btnPrev.setVisibility(View.VISIBLE);
				btnNext.setVisibility(View.VISIBLE);
			}
			intCurrentPage = intPage;
		}

	}
    private void setResultData(int requestCode, int resultCode, final Intent intentResult) {
        TraceUtility.traceData(TraceType.verbose, TAG, "setResultData");
        // A null intent returns early and leaves the stored intentResult field as it is.
        if (intentResult == null) {
            return;
        }
        TraceUtility.traceData(TraceType.verbose, TAG, "setResultData.resultCode=" + resultCode);
        switch (resultCode) {
            case AppConfig.ACT_SETMAP:
                ItemMap locationItem = null;
                boolean bIsTimeInvalid = false;
                if (intentResult.hasExtra("BUNDLE_LOCATION")) {
                    locationItem = ItemMap.convStringToItem(intentResult.getStringExtra("BUNDLE_LOCATION"));
                    // Only times whose source is "S" are shifted into the app time zone; other
                    // sources keep the time as reported.
                    if (locationItem.getTSource().equals("S")) {
                        Calendar calendarPhone = DateTimeUtility.toCalendar(locationItem.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // offset of the app time zone from UTC+8, in milliseconds
                        long lOffset = (long) ((Double.parseDouble(locationItem.getAppTimeZone().replace("UTC", "")) - 8) * 3600000);
                        long lTime1 = calendarPhone.getTime().getTime() + lOffset;
                        Date date = new Date(lTime1);
                        locationItem.setTime(DateTimeUtility.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                        if (intentResult.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sersverTime = intentResult.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = locationItem.getTime();
                            // If the permission value does not convert to an integer, the default
                            // check-in window is used.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(ItemPermission.PermissionKey.form_chk_punch_time), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceType.verbose, TAG, "iTime: " + iTime);
                            // A permission value of zero or below switches the punch-time check
                            // off, so any punch time is accepted.
                            if (iTime > 0) {
                                // the punch time may not be later than the server time plus the allowed minutes
                                String sInMapTimeAddSet = DateTimeUtility.addMinutes(sersverTime, iTime);
                                
                                TraceUtility.traceData(TraceType.verbose, TAG, "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceType.verbose, TAG, "sendData.sPunchTime=" + sPunchTime);
                                // The times are compared as strings, which orders them correctly
                                // only while both use the same fixed-width "yyyy-MM-dd HH:mm:ss"
                                // layout.
                                if (sPunchTime.compareTo(sInMapTimeAddSet) > 0) {
                                    bIsTimeInvalid = true;
                                }
                            }
                        }
                    }
                }
                // An invalid punch time leaves mEditText set, so the field still receives a later
                // location result.
                if (bIsTimeInvalid) {
                    showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle),
                            getResources().getString(R.string.report_punch_time_invalid_msg));
                } else {
                    if (locationItem != null) {
                        String sLocationName = locationItem.getReturnString();
                        if (mEditText != null) {
                            mEditText.setText(sLocationName);
                            mEditText.setTag(R.id.tag_Locate, locationItem);
                        }
                    }
                    // Clearing the target field makes sure each result is written into only the
                    // field that asked for it.
                    mEditText = null;
                }
                break;
            case AppConfig.ACT_QRCODE_GET:
                if (intentResult.hasExtra("BUNDLE_QRCODE")) {
                    String sQRcodeValue = intentResult.getStringExtra("BUNDLE_QRCODE");
                    if (mEditText != null) {
                        ItemType iType = (ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (iType != null) {
                            switch (iType) {
                                case SingleText:
                                case MutliText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, sQRcodeValue);
                                    break;
                                case RadioBox:
                                    mEditText.setTag(R.id.tag_qrcode_data, sQRcodeValue);
                                    // The scanned value is put on the tag before the click, so the
                                    // click handler can read it to pick a radio choice.
                                    mEditText.performClick();
                                    break;
                            }
                        }
                    }
                }
                // The target field is cleared even when no code was returned or the field type is
                // not handled.
                mEditText = null;
                break;
            case AppConfig.ACT_SIGNATURE:
                String signatureValue = "";
                if (intentResult.hasExtra("signature_value")) {
                    signatureValue = intentResult.getStringExtra("signature_value");
                }
                if (intentResult.hasExtra("signature_image")) {
                    try {
                        // An empty signature clears the image but still stores the empty value as
                        // the field's data.
                        if (signatureValue == null || isEmptyString(signatureValue)) {
                            mImageViewSignature.setImageBitmap(null);
                            mImageViewSignature.setTag(R.id.tag_sinature_data, signatureValue);
                        } else {
                            JSONArray jArray = new JSONArray(signatureValue);
                            List<Point> listPoint = new ArrayList<Point>();
                            List<Point> listPoint2 = new ArrayList<Point>();
                            for (int i = 0; i < jArray.length(); i++) {
                                listPoint2 = AppUtility.DecodePoints(jArray.getString(i));
                                // A (-1, 0) point is put before each stroke as a separator, so
                                // strokes are drawn as separate lines instead of being joined.
                                listPoint.add(new Point(-1, 0));
                                listPoint.addAll(listPoint.size(), listPoint2);
                            }
                            mImageViewSignature.setImageBitmap(dynamicDataObject.createSignatureBitmap(listPoint));
                            mImageViewSignature.setTag(R.id.tag_sinature_data, signatureValue);
                        }
                    } catch (JSONException e) {
                    }
                    String sSignatureType = (String) mImageViewSignature.getTag(R.id.tag_sinature_type);
                    // Signature type "1" hides the images; any other type shows them and warns
                    // first if signature data already exists, since the form changed after
                    // signing.
                    if (sSignatureType != null && sSignatureType.equalsIgnoreCase("1")) {
                        dynamicDataObject.setImagesShown(false);
                    } else {
                        if (dynamicDataObject.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicDataObject.setImagesShown(true);
                    }
                    // The form is marked changed only when a signature image was returned.
                    isDataUpdate = true;
                }
                break;
            case AppConfig.ACT_FORM_TABLE:
                TraceUtility.traceData(TraceType.verbose, TAG, "ACT_FORM_TABLE");
                int iRowIndex = -1;
                String strTableSN, strAction = "";
                String strFormImageData = "", strFormAttachAdd = "";

                String strItemAppFile = "", strFileAttachAdd = "";

                ItemDynamicSections pItemSection = null;
                ItemDynamicTableRow pItemTableRowValue = null;
                List<ItemFormAttach> lstItemFormAttach = null;

                if (intentResult.hasExtra("BUNDLE_ROW_INDEX")) {
                    iRowIndex = intentResult.getIntExtra("BUNDLE_ROW_INDEX", -1);
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);
                if (intentResult.hasExtra("BUNDLE_TABLE_SN")) {
                    strTableSN = intentResult.getStringExtra("BUNDLE_TABLE_SN");
                } else {
                    strTableSN = "";
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strTableSN=" + strTableSN);
                if (intentResult.hasExtra("BUNDLE_ACTION")) {
                    strAction = intentResult.getStringExtra("BUNDLE_ACTION");
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strAction=" + strAction);

                // Row data, section and attachment lists come from the app cache under the table
                // dialog's tag and the next activity level, not from the intent extras.
                List<ItemAppTransation> lstitems = appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, this.iActivityLevelNext);
                for (ItemAppTransation item : lstitems) {
                    TraceUtility.traceData(TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        pItemTableRowValue = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        pItemSection = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strFormImageData = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(strFormImageData);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // This assigns the activity's own lstItemAppFile field, so a value from an
                        // earlier result is used again if this result carries no file list.
                        lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                        strFormAttachAdd = item.getTdata();
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                        strFileAttachAdd = item.getTdata();
                    }
                }

                // Pending additions from earlier results are kept; a key already present is not
                // overwritten by the new map.
                if (!isEmptyString(strFormAttachAdd)) {
                    HashMap<String, ItemFormAttach> mapItem = ItemFormAttach.convStringToMap(strFormAttachAdd);
                    // When the pending map is null the new map is used as it is, so later merges
                    // add into that same object.
                    if (mapFormAttachAdd == null) {
                        mapFormAttachAdd = mapItem;
                    } else if (mapItem != null) {
                        for (Map.Entry<String, ItemFormAttach> entry : mapItem.entrySet()) {
                            String key = entry.getKey();
                            if (!mapFormAttachAdd.containsKey(key)) {
                                mapFormAttachAdd.put(key, mapItem.get(key));
                            }
                        }
                    }
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strFormAttachAdd=" + strFormAttachAdd);

                // Returned attachments are merged into the table's list by file id, compared
                // without case; an existing entry with the same id is kept and the new one
                // dropped.
                if (lstItemFormAttach != null) {
                    List<ItemFormAttach> lstTableAttach;
                    // An empty table serial number is still a valid key, so results with no table
                    // serial share one list.
                    if (mapTableAttach.containsKey(strTableSN)) {
                        lstTableAttach = mapTableAttach.get(strTableSN);
                    } else {
                        lstTableAttach = new ArrayList<ItemFormAttach>();
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "lstItemFormAttach.size=" + lstItemFormAttach.size());
                    for (int r = 0; r < lstItemFormAttach.size(); r++) {
                        ItemFormAttach objItem = lstItemFormAttach.get(r);
                        boolean isExit = false;
                        for (int t = 0; t < lstTableAttach.size(); t++) {
                            ItemFormAttach objAttach = lstTableAttach.get(t);
                            if (objAttach.getFile_id().equalsIgnoreCase(objItem.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAttach.add(objItem);
                        }
                        if (lstTableAttach.contains(objItem)) {
                            TraceUtility.traceData(TraceType.verbose, TAG, "lstTableAttach.contains(obj)" + "=" + lstTableAttach.contains(objItem));
                        }
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
                    mapTableAttach.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strItemFormAttach=" + strFormImageData);

                TraceUtility.traceData(TraceType.verbose, TAG, "mapTableAttach.size()=" + mapTableAttach.size());

                if (intentResult.hasExtra("BUNDLE_DEL_FILE")) {
                    // This local list hides the lstDelFile field; the field is named through
                    // "this." below to collect every deleted path.
                    ArrayList<String> lstDelFile = intentResult.getStringArrayListExtra("BUNDLE_DEL_FILE");
                    if (lstDelFile != null) {
                        List<ItemFormAttach> lstTableAttach;
                        if (mapTableAttach.containsKey(strTableSN)) {
                            lstTableAttach = mapTableAttach.get(strTableSN);
                        } else {
                            lstTableAttach = new ArrayList<ItemFormAttach>();
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + this.lstDelFile.size());

                        for (String objString : lstDelFile) {
                            TraceUtility.traceData(TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemFormAttach item : lstTableAttach) {
                                if (item.getAtt_path().equalsIgnoreCase(objString)) {
                                    // Removing while the for-each loop is running is only
                                    // tolerated because the loop breaks right after, so the
                                    // iterator is never advanced again; at most one attachment per
                                    // deleted path is removed, and its cached image is cleared for
                                    // the same table.
                                    lstTableAttach.remove(item);
                                    imageAttachRunner.clearAttachImage(strTableSN, item);
                                    break;
                                }
                            }
                            // Deleted paths are kept once each across all results, even when no
                            // matching attachment was found in this table.
                            if (!this.lstDelFile.contains(objString)) {
                                this.lstDelFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + this.lstDelFile.size());
                        mapTableAttach.put(strTableSN, lstTableAttach);

                        // Every path ever deleted, not only those from this result, is removed
                        // from the pending additions.
                        if (mapFormAttachAdd != null) {
                            for (String objString : this.lstDelFile) {
                                if (mapFormAttachAdd.containsKey(objString)) {
                                    mapFormAttachAdd.remove(objString);
                                }
                            }
                        }
                    }
                }

                if (intentResult.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> lstNFile = intentResult.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (lstNFile != null) {
                        for (String objStr : lstNFile) {
                            // New file paths are added once each, in the order they arrive.
                            if (!this.lstNewFile.contains(objStr)) {
                                this.lstNewFile.add(objStr);
                            }
                        }
                    }
                }

                // Same merge rule as the image additions: existing keys win and a null pending map
                // takes the new map whole.
                if (!isEmptyString(strFileAttachAdd)) {
                    HashMap<String, ItemAppFile> mapItem = ItemAppFile.convStringToMap(strFileAttachAdd);
                    if (mapItemAppFileAdd == null) {
                        mapItemAppFileAdd = mapItem;
                    } else if (mapItem != null) {
                        for (Map.Entry<String, ItemAppFile> entry : mapItem.entrySet()) {
                            String key = entry.getKey();
                            if (!mapItemAppFileAdd.containsKey(key)) {
                                mapItemAppFileAdd.put(key, mapItem.get(key));
                            }
                        }
                    }
                }

                TraceUtility.traceData(TraceType.verbose, TAG, "strItemAppFileAdd=" + strFileAttachAdd);
                // App files are merged by file id, compared without case, in the same way as image
                // attachments.
                if (lstItemAppFile != null) {
                    List<ItemAppFile> lstTableAppFile;
                    if (mapTableItemAppFile.containsKey(strTableSN)) {
                        lstTableAppFile = mapTableItemAppFile.get(strTableSN);
                    } else {
                        lstTableAppFile = new ArrayList<ItemAppFile>();
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
                    for (int r = 0; r < lstItemAppFile.size(); r++) {
                        ItemAppFile objItem = lstItemAppFile.get(r);
                        boolean isExit = false;
                        for (int t = 0; t < lstTableAppFile.size(); t++) {
                            ItemAppFile objAttach = lstTableAppFile.get(t);
                            if (objAttach.getFile_id().equalsIgnoreCase(objItem.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAppFile.add(objItem);
                        }
                        if (lstTableAppFile.contains(objItem)) {
                            TraceUtility.traceData(TraceType.verbose, TAG, "lstTableAttach.contains(obj)" + "=" + lstTableAppFile.contains(objItem));
                        }
                    }
                    TraceUtility.traceData(TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAppFile.size());
                    mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                }
                TraceUtility.traceData(TraceType.verbose, TAG, "strItemAppFile=" + strItemAppFile);

                TraceUtility.traceData(TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile.size());

                if (intentResult.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDelFile = intentResult.getStringArrayListExtra("BUNDLE_lstDelAppFile");
                    if (lstDelFile != null) {
                        List<ItemAppFile> mapTableAppFile;
                        if (mapTableItemAppFile.containsKey(strTableSN)) {
                            mapTableAppFile = mapTableItemAppFile.get(strTableSN);
                        } else {
                            mapTableAppFile = new ArrayList<ItemAppFile>();
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + mapTableAppFile.size());
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDelFile.size());

                        for (String objString : lstDelFile) {
                            TraceUtility.traceData(TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemAppFile item : mapTableAppFile) {
                                if (item.getFile_id().equalsIgnoreCase(objString)) {
                                    // Same pattern as the attachment delete: break straight after
                                    // remove so the iterator is not advanced on a modified list;
                                    // only the first entry with a matching file id is dropped.
                                    mapTableAppFile.remove(item);
                                    break;
                                }
                            }
                            // Deleted app file ids build up across results without duplicates.
                            if (!lstDelAppFile.contains(objString)) {
                                lstDelAppFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + mapTableAppFile.size());
                        TraceUtility.traceData(TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + lstDelAppFile.size());
                        mapTableItemAppFile.put(strTableSN, mapTableAppFile);

                        // Every deleted app file id collected so far is removed from the pending
                        // app file additions.
                        if (mapItemAppFileAdd != null) {
                            for (String objString : lstDelAppFile) {
                                if (mapItemAppFileAdd.containsKey(objString)) {
                                    mapItemAppFileAdd.remove(objString);
                                }
                            }
                        }
                    }
                }

                if (intentResult.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList<String> lstNFile = intentResult.getStringArrayListExtra("BUNDLE_lstNewAppFile");
                    if (lstNFile != null) {
                        for (String objStr : lstNFile) {
                            if (!lstNewAppFile.contains(objStr)) {
                                lstNewAppFile.add(objStr);
                            }
                        }
                    }
                }

                TraceUtility.traceData(TraceType.verbose, TAG, "setResultData.strAction=" + strAction);
                // The action is compared without case; an empty or unknown action changes no row,
                // but the re-sign warning and total recount below still run.
                if (isStringEqualsIgnoreCase(strAction, "DEL")) {
                    // The row's images are cleared before the row is removed, using the row value
                    // read from the cache.
                    imageAttachRunner.clearRowImages(strTableSN, pItemTableRowValue);
                    dynamicDataObject.removeTableRow(strTableSN, iRowIndex);
                    isDataUpdate = true;
                } else if (isStringEqualsIgnoreCase(strAction, "ADD")) {
                    // The isFlow flag is passed on when a row is added.
                    dynamicDataObject.addTableRow(strTableSN, pItemSection, pItemTableRowValue, isFlow);
                    isDataUpdate = true;
                } else if (isStringEqualsIgnoreCase(strAction, "UPD")) {
                    dynamicDataObject.updateTableRow(strTableSN, iRowIndex, pItemTableRowValue);
                    isDataUpdate = true;
                }

                // Any table result warns if signature data exists, because the form content may no
                // longer match the signature.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                // Totals are recalculated for this table after the row change.
                dynamicDataObject.setCountTotal(strTableSN, mapTableValue, mapObjectIdx, lstObject, null);
                break;
                
            case AppConfig.ACT_FORM_WHOLE_TABLE:
                TraceUtility.traceData(TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // Under the ACT_FORM_WHOLE_TABLE trace label the whole batch table is rebuilt, not
                // a single row.
                setUpBatchTable(false);
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                break;
        }
        // The stored result intent is cleared after every result, whether handled or not, so it is
        // not processed twice.
        this.intentResult = null;
    }

	/**
	 * Restores a batch table saved under the batch page's cache key. The loading indicator opened
	 * here is closed on the UI thread by whichever branch runs.
	 */
	private void setUpBatchTable(final boolean isBatchRecovery) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setUpBatchTable Start");
		showLocalLoading(emProcLoading.setUpBatchTable);
		new Thread(){
			@Override
			public void run() {
				ItemDynamicTableRow finalMItemDynamicTableRow_b = null;
				ItemDynamicSections finalMItemDynamicSections_b = null;
				HashMap<String, ItemDynamicTable> MapTableValue_b = new HashMap<>();
				List<ItemAppFile> lstItemAppFile = null;
				Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();
				Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<String, List<ItemAppFile>>();
				List<ItemAppTransation> lstTrans = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);
				// Items are applied in cache order; for the replacing kinds (row, section, table
				// data, attach maps, file list) the last matching item wins.
				for(ItemAppTransation item : lstTrans){
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
					if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")){
						finalMItemDynamicTableRow_b = ItemDynamicTableRow.convStringToItem(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")){
						finalMItemDynamicSections_b = ItemDynamicSections.convStringToItem(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")){
						mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
						lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
					} else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
						mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
					} else if(item.getTid().equals("BUNDLE_F_DATA_ADD")){
						MapTableValue_b = ItemDynamicTable.convStringToMap(item.getTdata());
					} else if(item.getTid().equals("BUNDLE_F_IMG_ADD")){
						HashMap<String, ItemFormAttach> mapImgAdd = ItemFormAttach.convStringToMap(item.getTdata());
						// Image additions are merged, not replaced: a key already present keeps
						// its existing attachment, so for duplicate keys the first value wins,
						// whether it came from an earlier cache item or from an earlier batch.
						if(mapFormAttachAdd == null){
							mapFormAttachAdd = mapImgAdd;
						} else {
							if(mapImgAdd != null){
								Iterator<?> iter = mapImgAdd.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, ItemFormAttach> entry = (Map.Entry<String, ItemFormAttach>) iter.next();
									String key = entry.getKey();
									if(!mapFormAttachAdd.containsKey(key)){
										mapFormAttachAdd.put(key, mapImgAdd.get(key));
									}
								}
							}
						}
					} else if(item.getTid().equals("BUNDLE_F_FILE_ADD")){
						HashMap<String, ItemAppFile> mapFileAdd = ItemAppFile.convStringToMap(item.getTdata());
						// Same first-wins merge as the image map; a null field is only replaced,
						// never merged into.
						if(mapItemAppFileAdd == null){
							mapItemAppFileAdd = mapFileAdd;
						} else {
							if(mapFileAdd != null){
								Iterator<?> iter = mapFileAdd.entrySet().iterator();
								while (iter.hasNext()) {
									Map.Entry<String, ItemAppFile> entry = (Map.Entry<String, ItemAppFile>) iter.next();
									String key = entry.getKey();
									if(!mapItemAppFileAdd.containsKey(key)){
										mapItemAppFileAdd.put(key, mapFileAdd.get(key));
									}
								}
							}
						}
					}

				}
				// Throws NullPointerException if no cached item carried BUNDLE_DYNAMIC_SECTION,
				// since the section serial is read unconditionally; every later lookup is keyed by
				// this serial.
				final String finalStrTableSN_b = finalMItemDynamicSections_b.getSection_sn();
				// Recovery reopens the batch editor with the cached row and maps; otherwise the
				// cached table is merged into the form directly and marked as updated.
				if(isBatchRecovery){
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b = MapTableValue_b;
					final ItemDynamicTableRow finalMItemDynamicTableRow_b1 = finalMItemDynamicTableRow_b;
					final Map<String, List<ItemFormAttach>> finalMapTableAttach_b = mapTableAttach;
					final Map<String, List<ItemAppFile>> finalMapTableItemAppFile_b = mapTableItemAppFile;
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The section is looked up again from the current form rather than
							// using the cached copy, so the editor works on the live section
							// object.
							ItemDynamicSections itemDynamicSections = dynamicDataObject.getTableSection(finalStrTableSN_b);
							dynamicDataObject.reCheckTableData(itemDynamicSections, finalMapTableValue_b.get(finalStrTableSN_b));
							showEidtBatchView(true, finalMItemDynamicTableRow_b1, itemDynamicSections, false, false, false, "0", finalMapTableValue_b, finalMapTableAttach_b, finalMapTableItemAppFile_b);
							// The loading indicator is closed only after the editor is shown; an
							// exception earlier on the worker thread leaves it open.
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				} else {
					List<ItemAppFile> lstTableAttach = null;
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + mapTableAttach.size());
					// Without a cached file list, the table's file map entry is left exactly as
					// decoded from the cache.
					if(lstItemAppFile != null){
						if(mapTableItemAppFile.containsKey(finalStrTableSN_b)){
							lstTableAttach = mapTableItemAppFile.get(finalStrTableSN_b);
						} else {
							lstTableAttach = new ArrayList<ItemAppFile>();
						}

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
						for(ItemAppFile obj : lstItemAppFile){
							boolean isExit = false;
							// Deduplicates by file id, ignoring case: a cached file whose id
							// matches one already in the table list is not added again. For
							// example, an existing list [A, b] plus cached [B, C] gives [A, b, C].
							for(int i = 0; i < lstTableAttach.size(); i++){
								if(lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())){
									isExit = true;
									break;
								}
							}
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
							if(!isExit){
								lstTableAttach.add(obj);
							}
							if(lstTableAttach.contains(obj)){
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
							}
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
						mapTableItemAppFile.put(finalStrTableSN_b, lstTableAttach);
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile.size());

					// Only the entries for this one section are copied into the activity's maps;
					// the rest of the cached maps are discarded. A missing key stores null for
					// that section.
					mapTableValue.put(finalStrTableSN_b, MapTableValue_b.get(finalStrTableSN_b));
					ReportFormModify.this.mapTableAttach.put(finalStrTableSN_b, mapTableAttach.get(finalStrTableSN_b));
					ReportFormModify.this.mapTableItemAppFile.put(finalStrTableSN_b, mapTableItemAppFile.get(finalStrTableSN_b));

					final ItemDynamicSections finalMItemDynamicSections_b1 = finalMItemDynamicSections_b;
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b1 = MapTableValue_b;

					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dynamicDataObject.updateTable(finalMItemDynamicSections_b1, finalMapTableValue_b1);
							// Set before the totals are recomputed, so the form counts as changed
							// even if the count update fails.
							isDataUpdate = true;
							dynamicDataObject.setCountTotal(finalStrTableSN_b, finalMapTableValue_b1, mapObjectIdx, lstObject, null);
							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}
			}
		}.start();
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

	private void showAttachAction(Context context, ItemAppFile obj){
		String subject = getResources().getString(R.string.schedule_jobadd_attached);
		// The option list is built as a JSON-like string; a file id containing a quote would break
		// parsing, since it is inserted unescaped.
		String strListData = "[{'key':'0','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Open)+"','showData':'"+obj.getFile_id()+"'},"
				+ "{'key':'1','subject':'"+getResources().getString(R.string.msg_AttachFileAction_Save)+"','showData':'"+obj.getFile_id()+"'}"
				+ "]";

		List<ItemListData> lstListData = ItemListData.convStringToList(strListData);

		// Only one action dialog at a time: a tap while one is still showing is ignored rather
		// than stacking a second dialog.
		if(alertdig != null) {
			if(alertdig.isShowing()) {
				return;
			}
		}

		alertdig = new DialogFactory().createListDialogGravity(context, subject, lstListData,
				handler_AttachFile, false, true, Gravity.CENTER);
		alertdig.show();
	}

    /**
     * Pages come from mPageViews by position. isViewFromObject compares by identity, so each
     * page's key object is its own View.
     */
    class MyPagerAdapter extends PagerAdapter
    {
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        @Override
        public void finishUpdate(View container)
        {
        }

        @Override
        public int getCount()
        {
            return mPageViews.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        @Override
        public Parcelable saveState()
        {
            // No pager state is saved, so pages are rebuilt rather than restored.
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }
    }

    private void showData(String strStatus) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData");

        int count = removeListAction(strStatus);
        if (count > 0) {
            return;
        }
        if (isOnlySyncDB) {
            // 只同步DB時不再載入表單
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            clearAllLoading();
            return;
        }
        if (AppUtility.baseDBHelper.hasFormDbExtendIds(strFormID, OfflineDBObject.syncTables)) {
            // 檢查DB的權限資料結束
            setExtendDBPermissionByForm_id(strFormID);
        }

        dynamicDataObject.setChangeCheck(false);
        dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isNew=" + isNew);
        if ((intFlowID != (-1)) && (mItemDynamicForm.getBpm_flow_id() != intFlowID)) {
            // is flow_id change
            isFlowIDChange = true;// 表單版本變更流程
            if (isNew) {
                intFlowID = mItemDynamicForm.getBpm_flow_id();
            } else {
                clearAllLoading();
                showFlowIDChangeMessage();
                return;
            }
        }
        String tag = TAG;
        List<ItemAppTransation> lstItemAppTransation = appMain.getCacheData(tag, ItemAppCacheData.TypeForCDData.transfer, iActivityLevel);
        for (ItemAppTransation itemAppTransation : lstItemAppTransation) {
            if (itemAppTransation.getTid().equalsIgnoreCase("BUNLE_lstDefaultValue")) {
                lstDefaultValue = ItemJobFormDefaultValue.convStringToList(itemAppTransation.getTdata());
            }
        }
        if (itemFormData != null) {// saved
            if (!isEmptyString(savedRelationCustcode)) {
                itemFormData.setRelation_custcode(savedRelationCustcode);
            }
            lstDefaultValue.clear();
            List<ItemJobFormDefaultValue> lstDefaultValue2 = itemFormData.getDefault_value();
            for (ItemJobFormDefaultValue itemJobFormDefaultValue : lstDefaultValue2) {
                lstDefaultValue.add(itemJobFormDefaultValue);
            }// 先用預設值及app值
            List<ItemJobFormValue> lstAppValue = itemFormData.getApp_value();
            lstPreValue.clear();
            if (lstAppValue != null) {
                // 如果之後onSever欄位有更動，需要將onSever的資料更新
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // 確保有值才比較
                    if (!isEmptyString(itemFormData.getReply_dttm())) {
                        Date svValue_dttm = df.parse(itemFormData.getReply_dttm());
                        Date onSvModifyDttm = df.parse(mItemDynamicForm.getModify_dttm());
                        if (onSvModifyDttm.after(svValue_dttm)) {
                            //重新計算countUtilities欄位
                            Map<String, List<ItemDynamicItemAttrs>> map = new HashMap<String, List<ItemDynamicItemAttrs>>();
                            for (int groupindex = 0; groupindex < litItemDynamicGroup.size(); groupindex++) {
                                ItemDynamicGroup itemDynamicGroup = litItemDynamicGroup.get(groupindex);
                                for (int sectionsindex = 0; sectionsindex < itemDynamicGroup.getSections().size(); sectionsindex++) {
                                    ItemDynamicSections itemDynamicSections = itemDynamicGroup.getSections().get(sectionsindex);
                                    for (ItemDynamicItems itemDynamicItems : itemDynamicSections.getItems()) {
                                        //複雜但其實只是放需要計算attr附在map內
                                        map.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
                                    }
                                }
                            }
                            if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                                dynamicDataObject.countUtilities = new CountUtilities(lstAppValue, map);
                            }
                        }
                    }
                } catch (ParseException e) {
                    // 日期格式不符時不重新計算
                }

                for (ItemJobFormValue appValue : lstAppValue) {
                    lstPreValue.add(appValue);
                    // 同item_id,同row_sn以app值覆蓋
                    boolean isFound = false;
                    for (ItemJobFormDefaultValue defaultValue : lstDefaultValue) {
                        if (appValue.getItem_id().equalsIgnoreCase(defaultValue.getItem_id()) && (appValue.getRow_sn() == defaultValue.getRow_sn())) {
                            defaultValue.setItem_value(appValue.getItem_value());
                            defaultValue.setIsAppValue(true);
                            defaultValue.setItem_source(appValue.getItem_source());
                            isFound = true;
                        }
                    }
                    if (!isFound) {
                        ItemJobFormDefaultValue defaultValue = new ItemJobFormDefaultValue();
                        defaultValue.setItem_id(appValue.getItem_id());
                        defaultValue.setItem_type(appValue.getItem_type());
                        defaultValue.setItem_value(appValue.getItem_value());
                        defaultValue.setRow_sn(appValue.getRow_sn());
                        defaultValue.setIs_readonly("N");
                        defaultValue.setIsAppValue(true);
                        defaultValue.setItem_source(appValue.getItem_source());
                        lstDefaultValue.add(defaultValue);
                    }
                }

                if (lstAppValue.size() > 0) {
                    // 修改表單 有app值 改以AppValue的資料為主
                    List<ItemJobFormDefaultValue> lstDefaultValue3 = new ArrayList<ItemJobFormDefaultValue>();
                    for (ItemJobFormDefaultValue defaultValue : lstDefaultValue) {
                        if (defaultValue.getIsAppValue()) {
                            lstDefaultValue3.add(defaultValue);
                        }
                    }
                    lstDefaultValue = lstDefaultValue3;
                }

            }
            itemFormData.setDefault_value(lstDefaultValue2);

            // 計算欄位看過後就釋放counter
            if (dynamicDataObject.countUtilities != null) {
                dynamicDataObject.releaseCounter();
            }
        } else {
            itemFormData = new ItemFormData();
            itemFormData.setForm_sn(strReplyCode);
            itemFormData.setForm_id(strFormID);
            itemFormData.setRequired("N");
            List<ItemJobFormDefaultValue> lstJobFormDataValue = ItemJobFormDefaultValue.convStringToList("");
            itemFormData.setDefault_value(lstJobFormDataValue);
            List<ItemJobFormValue> lstJobFormValue = ItemJobFormValue.convStringToList("");
            itemFormData.setApp_value(lstJobFormValue);
            itemFormData.setApp_status("U");
            itemFormData.setIsFinish("N");
            itemFormData.setReply_user_id(appMain.systemSettings.getUserId());
            itemFormData.setReply_id(strReplyID);
            itemFormData.setReply_user_name("");
            itemFormData.setReply_dttm("");
            itemFormData.setForm_type(strFormtype);
            itemFormData.setJob_sn(strJobSN);
            itemFormData.setBpm_flow_id(intFlowID);
            itemFormData.setApp_isSendFail("N");
            itemFormData.setReply_code(strReplyCode);
            itemFormData.setRelation_custcode(savedRelationCustcode);
        }
        dynamicDataObject.setItems(lstDefaultValue);
        tvHeadTitle.setText(mItemDynamicForm.getForm_name());

        // Dynamic Form Render
        mPageViews = new ArrayList<View>();

        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
            dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
        }
        for (int groupindex = 0; groupindex < litItemDynamicGroup.size(); groupindex++) {
            ItemDynamicGroup itemDynamicGroup = litItemDynamicGroup.get(groupindex);
            mPageViews.add(setDynamicView(itemDynamicGroup));
        }

        dynamicDataObject.setObjects(lstObject);
        dynamicDataObject.setExtras(mapObjectIdx);
        if (isNew) {
            dynamicDataObject.clearUnusedDefaults(itemFormData.getDefault_value());
            List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
            dynamicDataObject.initUserDefinedDb(lstDefaultValue, lstEffectObj);
        }
        rlPage = (RelativeLayout) findViewById(R.id.report_dynamicpage_rlPage);
        if (mPageViews.size() > 1) {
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
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setPageDot(position);
            }
        });
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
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
        if (isSysRecovery) {
            if (intSysRecoveryPage > 0) {
                mViewPager.setCurrentItem(intSysRecoveryPage);
            }
            // 控制元件復原的行為，每個key只還原第一個相符的元件
            recovery:
            for (String key : lstSysRecoveryItemKey) {
                for (ItemDynamicObject idObj : lstObject) {
                    if (key.contentEquals(idObj.getObject_id())) {
                        switch (idObj.getObjectType()) {
                            case ImageItem:
                                mImageViewPhoto = (ImageView) ((View) idObj.getObject()).getTag(R.id.tag_image_view_main);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                if (mImageViewPhoto != null) {
                                    if ((gItemFormAttach != null) && (imageFileUtility != null)) {
                                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                        boolean isOriginalBigPhoto = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                                        gItemFormAttach = null;
                                        ImageView imvPhotoDel = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                                        TextView tvTip = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                                        TextView tvOriginal = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
                                        imvPhotoDel.setVisibility(View.VISIBLE);
                                        tvTip.setVisibility(View.GONE);
                                        if (isOriginalBigPhoto) {
                                            tvOriginal.setVisibility(View.VISIBLE);
                                        } else {
                                            tvOriginal.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                continue recovery;
                            case SingleText:
                            case MutliText:
                            case RadioBox:
                            case Locate:
                                mEditText = (EditText) idObj.getObject();
                                continue recovery;
                            case Signature:
                                ImageView signatureView = (ImageView) ((View) idObj.getObject()).getTag(R.id.tag_image_view_main);
                                if (signatureView != null) {
                                    mImageViewSignature = signatureView;
                                }
                                continue recovery;
                            case FileItem:
                                View tmpView = (View) idObj.getObject();
                                if (tmpView != null) {
                                    mFileView = tmpView;
                                }
                                if ((mFileView != null) && (gItemAppFile != null) && (imageFileUtility != null)) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                    dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                    mFileView = null;
                                }
                                continue recovery;
                            case FixedImage:
                                mImageViewPhoto = (ImageView) ((View) idObj.getObject()).getTag(R.id.tag_image_view_main);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                if (mImageViewPhoto != null) {
                                    if ((gItemFormAttach != null) && (imageFileUtility != null)) {
                                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                    }
                                }
                                continue recovery;
                            default:
                                continue recovery;
                        }
                    }
                }
            }
        }
        procInitLoadFinish(false);
    }

    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver2, boolean isUpdateFormUseDB) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strFormID);
        boolean isEnd = false;
        NowApiJobStatus apiStatus = NowApiJobStatus.syncDB;
        addListAction(apiStatus.name());
        removeListAction(NowApiJobStatus.get_forms.name());

        if (isUpdateFormUseDB) {
            String stExtendDBName = AppUtility.baseDBHelper.getFormName(strFormID);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID, stExtendDBName, lstSqlite_ver2);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver2));
            if (!isSuccess) {
                showExtendErrorFromUpdateDB(lstSqlite_ver2, isUpdateFormUseDB);
                return;
            } else {
                if ((lstSqlite_ver2 == null) || (lstSqlite_ver2.size() == 0)) {
                    isEnd = true;
                }
            }
        }
        if (!isEnd) {
            boolean isNeedUpdate = AppUtility.baseDBHelper.isNeedUpdateExtendDB(strFormID, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                callSyncDBData(strFormID);
            } else {
                isEnd = true;
            }
        }
        if (isEnd) {
            showData(apiStatus.name());
        }
    }

    private void showEidtBatchView(boolean isEditMode, ItemDynamicTableRow itemDynamicTableRow, ItemDynamicSections itemDynamicSections, boolean isShowHeader, boolean needHideDelete, boolean isReadonly, String strTitleText, HashMap<String, ItemDynamicTable> hmpTableItem) {
        showEidtBatchView(isEditMode, itemDynamicTableRow, itemDynamicSections, isShowHeader, needHideDelete, isReadonly, strTitleText, hmpTableItem, null,null);
    }
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    /**
     * Opens the table-row editor for one section row, passing the form, the row, the section and
     * the files that row references, then waits for the result through mGetResult.
     */
    private void showEidtTableRowView(ItemDynamicTableRow itemRow, ItemDynamicSections section, boolean isHiddenDelBtn, boolean IsFlow, boolean isAddBtn, String showSerialNickName) {
        int iIndex = 0;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");
        // Clears any cache left for the next activity level first, so the editor never reads a row
        // or image list from an earlier launch.
        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
        List lstCache = new ArrayList<>();
        // With no form data loaded, the form keys and the serialized form are left out of the
        // bundle and the cache.
        if (itemFormData != null) {
            lstCache.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(itemFormData)));
            bundle.putString("BUNDLE_FORM_SN", itemFormData.getForm_sn());
            bundle.putString("BUNDLE_FORM_ID", itemFormData.getForm_id());
            bundle.putString("BUNDLE_REPLY_USER_ID", itemFormData.getReply_user_id());
        }
        bundle.putString("BUNDLE_FORM_TYPE", strFormtype);
        bundle.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name());
        bundle.putString("BUNDLE_IMG_FORDER", strFormID);
        // The row and the section go through the app cache instead of the Intent extras, and the
        // editor reads them back by the same key and level.
        lstCache.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(itemRow)));
        lstCache.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));
        bundle.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", isHiddenDelBtn);
        bundle.putBoolean("BUNDLE_ISFLOW", IsFlow);
        bundle.putString("BUNDLE_F_SHOW_SERIAL", showSerialNickName);
        // Only the attachments that this row's image columns point to are passed, matched by file
        // id while ignoring case. An empty list is still cached when the section has attachments
        // and the row matches none.
        if (this.mapTableAttach.containsKey(section.getSection_sn()) && itemRow != null) {
            List<ItemFormAttach> lstItemTmp = this.mapTableAttach.get(section.getSection_sn());
            List<ItemFormAttach> lstFormImageData = new ArrayList<ItemFormAttach>();
            if (itemRow.getRow_col() != null && lstItemTmp != null) {
                for (ItemDynamicTableCol col : itemRow.getRow_col()) {

                    if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem && col.getCol_value() != null) {
                        // Stops at the first match, so each image column adds at most one
                        // attachment even when file ids repeat.
                        for (ItemFormAttach item : lstItemTmp) {
                            if (col.getCol_value().equalsIgnoreCase(item.getFile_id())) {
                                lstFormImageData.add(item);
                                break;
                            }
                        }
                    }
                }
            }
            lstCache.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormImageData)));
        }
        // Same filtering for file columns, except that dynamicDataObject decides the match between
        // the column value and the file id.
        if (this.mapTableItemAppFile.containsKey(section.getSection_sn()) && itemRow != null) {
            List<ItemAppFile> lstItemTmp = this.mapTableItemAppFile.get(section.getSection_sn());
            List<ItemAppFile> lstFormImageData = new ArrayList<ItemAppFile>();
            if (itemRow.getRow_col() != null && lstItemTmp != null) {
                for (ItemDynamicTableCol col : itemRow.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem && col.getCol_value() != null) {
                        for (ItemAppFile item : lstItemTmp) {
                            if (dynamicDataObject.isFirstValueEqual(col.getCol_value(), item.getFile_id())) {
                                lstFormImageData.add(item);
                                break;
                            }
                        }
                    }
                }
            }
            lstCache.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstFormImageData)));
        }
        // Stores the current widget values before collectSectionData reads the section below.
        dynamicDataObject.storeItemValues(lstObject);
        // Row index: the row count for a new row, otherwise the position of the edited row
        if (isAddBtn) {
            bundle.putString("BUNDLE_ACTION", "ADD");
            if (this.mapTableValue.containsKey(section.getSection_sn())) {
                ItemDynamicTable itemTable = this.mapTableValue.get(section.getSection_sn());
                if (itemTable != null && itemTable.getTb_row() != null) {
                    // A new row is given the next free index. For example, a table with 3 rows
                    // gives index 3, and a section with no table yet gives 0.
                    iIndex = itemTable.getTb_row().size();
                }
            }
        } else {
            bundle.putString("BUNDLE_ACTION", "UPD");
            if (this.mapTableValue.containsKey(section.getSection_sn())) {
                ItemDynamicTable itemTable = this.mapTableValue.get(section.getSection_sn());
                if (itemTable != null && itemTable.getTb_row() != null) {
                    // Finds the edited row by a case-insensitive row id. If no row matches, the
                    // index ends up equal to the row count, the same as for an added row.
                    for (ItemDynamicTableRow row : itemTable.getTb_row()) {
                        // itemRow is not null-checked on this path, so an update needs a row with
                        // a row id.
                        if (row.getRow_id().equalsIgnoreCase(itemRow.getRow_id())) {
                            break;
                        }
                        iIndex++;
                    }
                }
            }
        }
        bundle.putInt("BUNDLE_ROW_INDEX", iIndex);
        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
        bundle.putString("BUNDLE_JOBSN", strJobSN);
        bundle.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicDataObject.collectSectionData(section));
        // The cache is written after the row index and section data are worked out, and under the
        // same level that goes into BUNDLE_LEVEL_INDEX.
        appMain.setCacheData(report_dynamicpage_table_dialog.TAG, lstCache, false, iActivityLevelNext);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(ReportFormModify.this, report_dynamicpage_table_dialog.class);
        mGetResult.launch(intent);
    }

    /**
     * Asks before leaving without saving. Only the positive button discards the form through
     * cancelForm.
     */
    private void showEixtConfirmMessage() {
        AlertDialog dialog = new AlertDialog.Builder(ReportFormModify.this).setTitle(R.string.report_form_cancal_check_title).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.report_msg_confirm_cancel_nosave).setPositiveButton(R.string
                .btnSure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                cancelForm();
            }
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shown when the form's flow version differs from the saved one. Keeping the data adopts the
     * new flow id on the existing values. Clearing the data empties the values, deletes the stored
     * copy and reloads as a new form. Going back closes the form.
     */
    private void showFlowIDChangeMessage() {
        new AlertDialog.Builder(ReportFormModify.this).setTitle(R.string.dlg_ConfirmTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.report_msg_flowform_ver_change).setPositiveButton(R.string.btnBringData, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // itemFormData is not null-checked in this branch, unlike in the clear
                        // branch.
                        ReportFormModify.this.intFlowID = ReportFormModify.this.mItemDynamicForm.getBpm_flow_id();
                        ReportFormModify.this.itemFormData.setBpm_flow_id(ReportFormModify.this.intFlowID);
                        ReportFormModify.this.showData(null);
                    }
                }).setNeutralButton(R.string.btnClearData, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFormModify.this.intFlowID = ReportFormModify.this.mItemDynamicForm.getBpm_flow_id();
                if (ReportFormModify.this.itemFormData != null) {
                    ReportFormModify.this.itemFormData.setApp_value(null);
                    ReportFormModify.this.itemFormData.setBpm_flow_id(ReportFormModify.this.intFlowID);
                    // The stored copy is removed by form id, form serial number and reply user id
                    // together.
                    ItemAppFormKey fKey = new ItemAppFormKey();
                    fKey.setForm_id(ReportFormModify.this.itemFormData.getForm_id());
                    fKey.setForm_sn(ReportFormModify.this.itemFormData.getForm_sn());
                    fKey.setReply_user_id(ReportFormModify.this.itemFormData.getReply_user_id());
                    AppUtility.baseDBHelper.deleteFormsData(fKey);
                    ReportFormModify.this.isNew = true;
                    ReportFormModify.this.showData(null);
                }
            }
        }).setNegativeButton(R.string.btnBack, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFormModify.this.cancelForm();
            }
        }).setCancelable(false).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Records each loading request by name in lstProcLoading so it can be closed later. Both cases
     * show the same wait message and cannot be cancelled.
     */
    private void showLocalLoading(emProcLoading aProcLoad) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + aProcLoad.name());
        lstProcLoading.add(aProcLoad.name());
        switch (aProcLoad) {
            case showEidtBatchView:
                showLoading(mContext, LoadingMessage.msgProcessWaiting, false, (DialogInterface.OnCancelListener) null);
                break;
            case setUpBatchTable:
                showLoading(mContext, LoadingMessage.msgProcessWaiting, false, (DialogInterface.OnCancelListener) null);
                break;
        }
    }


    /**
     * Does nothing when the location service was never created. Otherwise it shows a loading
     * dialog that can be cancelled, and cancelling stops the location lookup.
     */
    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        if (mdsLocationService == null) {
            return;
        }
        showLoading(ReportFormModify.this, LoadingMessage.msgLocationWaiting, true, canceleInitLocationListener);
        String msg_location = McpUtility.getLocationMode(ReportFormModify.this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel);
        changeLoadingMsg(LoadingMessage.msgLocationWaiting, msg_location);
    }

    /**
     * Builds the media type list only once. The show-data field holds the file id of the first
     * call, and later calls reuse that list unchanged.
     */
    private void showMediaTypeSelect(final Context aContext, final ItemAppFile aFile) {
        final String strDialogTitle = "";
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType emType : AppUtility.emMediaType.values()) {
                ItemListData itemData = new ItemListData();
                itemData.setKey(emType.getCode());
                itemData.setSubject(getResources().getString(emType.getTypeName()));
                itemData.setShowData(aFile.getFile_id());
                lstDataListItem_MediaType.add(itemData);
            }
        }
        for (ItemListData itemListData : lstDataListItem_MediaType) {
            itemListData.setShowData(aFile.getFile_id());
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips this if another list dialog is already showing, so two dialogs never
                // stack.
                if (alertdig != null && alertdig.isShowing()) return;
                DialogFactory df = new DialogFactory();
                alertdig = df.createListDialogGravity(aContext, strDialogTitle, lstDataListItem_MediaType, handler_MediaType, false, true, android.view.Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    /**
     * The PDF preview needs a network connection and loaded form data. Otherwise an error message
     * is shown and nothing is launched.
     */
    private void showPDFPreView(String patternID) {
        if (chkNetStatus()) {
            if (itemFormData != null) {
                appMain.removeCacheDataByType(report_dynamicpage_pdf_preview.TAG, false, iActivityLevelNext);
                Intent intent = new Intent();
                List lstCache = new ArrayList<>();
                String strFormData;
                // The form values and attachments go through the cache because they can be too
                // large for Intent extras.
                strFormData = ItemJobFormValue.convListToString(itemFormData.getApp_value());
                lstCache.add(appMain.createTransaction("BUNDLE_FormDataForSend", strFormData));
                lstCache.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
                appMain.setCacheData(report_dynamicpage_pdf_preview.TAG, lstCache, false, iActivityLevelNext);
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_PatternID", patternID);
                bundle.putString("BUNDLE_FormID", itemFormData.getForm_id());
                bundle.putString("BUNDLE_Image_Action", AppConfig.ImgActionType.img_dynamic_report.name());
                bundle.putString("BUNDLE_Image_Folder", strFormID);
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(mContext, report_dynamicpage_pdf_preview.class);
                // Request code 126 marks the PDF preview result.
                startActivityForResult(intent, 126);
            } else {
                String strError = mContext.getResources().getString(R.string.dlg_ErrorTitle);
                String strMsg = mContext.getResources().getString(R.string.form_data_exption);
                alertDialogHelper.showMessageDialog(strError, strMsg, false, AlertDialogHelper.MessageType.alert);
            }
        } else {
            String strError = mContext.getResources().getString(R.string.dlg_ErrorTitle);
            String strMsg = mContext.getResources().getString(R.string.http_netNotConnect_sign);
            alertDialogHelper.showMessageDialog(strError, strMsg, false, AlertDialogHelper.MessageType.alert);
        }
    }

    /**
     * Lets the user pick an export pattern from the form attributes, which may be null when no
     * form is loaded, then opens the PDF preview for the chosen pattern.
     */
    private void showPDFPreViewByPattern() {
        List<ItemFormAttrs> attrs = null;
        if (mItemDynamicForm != null) {
            attrs = mItemDynamicForm.getItemFormAttrs();
        }

        ExportPatternDialog.showExportPatternDialog(mContext, attrs, new ExportPatternDialog.SelectionListener() {
            @Override
            public void onSelected(String patternID) {
                showPDFPreView(patternID);
            }
        });

    }

    /**
     * Preview reads the form definition, the values and the files from the cache at the next
     * level. Request code 122 marks its result.
     */
    private void showPreView() {
        appMain.removeCacheDataByType(report_dynamicpage_preview.TAG, false, iActivityLevelNext);
        Intent intent = new Intent();
        List lstCache = new ArrayList<>();
        lstCache.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        lstCache.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(itemFormData)));
        lstCache.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        lstCache.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "Y"));
        lstCache.add(appMain.createTransaction("BUNDLE_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        lstCache.add(appMain.createTransaction("BUNDLE_Image_Folder", AppConfig.ImgActionType.img_dynamic_report.name()));
        appMain.setCacheData(report_dynamicpage_preview.TAG, lstCache, false, iActivityLevelNext);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(ReportFormModify.this, report_dynamicpage_preview.class);
        startActivityForResult(intent, 122);
    }

    /**
     * The app-or-PDF choice is offered only when the user has PDF preview permission and the
     * form's pdf_pattern attribute is "Y". Otherwise the in-app preview opens at once.
     */
    private void showPreViewDialog() {
        String strPdfPattern = "N";
        // mItemDynamicForm is read here without a null check, so a form has to be loaded before
        // preview.
        if (isUserPermissionEnable(ItemPermission.PermissionKey.form_allow_pdf_preview) && mItemDynamicForm.getItemFormAttrs() != null) {
            for (ItemFormAttrs attrsItem : mItemDynamicForm.getItemFormAttrs()) {
                if (isStringEqualsIgnoreCase(attrsItem.getAttr_id(), DynamicDataObject.FormAttrs.pdf_pattern.getCode())) {
                    if (isStringEqualsIgnoreCase(attrsItem.getAttr_value(), "Y")) {
                        strPdfPattern = attrsItem.getAttr_value();
                    }
                    // Only the first pdf_pattern attribute counts, whatever its value.
                    break;
                }
            }
        }
        if (strPdfPattern.equalsIgnoreCase("Y")) {
            String strTitle = getResources().getString(R.string.report_form_preview);
            // Keys 0 and 1 map to the app preview and the PDF preview in handler_preview_Dialog.
            List<ItemListData> lstList = ItemListData.convStringToList(
                    "[{'key':'0','subject':'" + getResources().getString(R.string.report_form_preview_param_app) + "','is_select':false}," +
                            "{'key':'1','subject':'" + getResources().getString(R.string.report_form_preview_param_pdf) + "','is_select':false}]");
            if (alertdig != null && alertdig.isShowing()) return;
            DialogFactory df = new DialogFactory();
            alertdig = df.createListDialogGravity(mContext, strTitle, lstList, handler_preview_Dialog, false, true, android.view.Gravity.CENTER);
            alertdig.show();
        } else {
            showPreView();
        }
    }

    private void showSendErrorMessage(ItemAppStatus itemStatus) {
        AlertDialog dialog = new AlertDialog.Builder(ReportFormModify.this).setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(itemStatus.getMsg()).setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Request code 123 marks the signature result.
     */
    private void showSignature(String title, String signature_type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature_type", signature_type);
        bundle.putString("signature_title", title);
        intent.putExtras(bundle);
        intent.setClass(ReportFormModify.this, report_dynamicpage_signature.class);
        startActivityForResult(intent, 123);
    }

    private void swapDBFile(String strDBFile) {
        AppUtility.callBackgroundProcess.swapDBFile(strDBFile);
    }

    /**
     * Keeps the current relation customer code when none is found.
     */
    private void updateRelationCustcode(ItemFormData itemData) {
        String strRelationCustcode = dynamicDataObject.getRelationCustCode(false);
        if (strRelationCustcode != null) {
            itemData.setRelation_custcode(strRelationCustcode);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetAddress(String address) {
        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(type, TAG + " Test", "callbackgetAddress()");
        TraceUtility.traceData(type, TAG + " Test", "address:" + address);
    }

    /**
     * Saves the place from the location callback. The first fix after isLaunchCamera is reset
     * opens the camera, and later fixes only update myItemPlace.
     */
    @Override
    public void callbackgetCoordinate(ItemPlace itemPlace) {
        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(type, TAG + " Test", "callbackgetCoordinate()");
        myItemPlace = itemPlace;
        TraceUtility.traceData(type, TAG + " Test", "myItemPlace=(4)");
        if (isLaunchCamera == false) {
            isLaunchCamera = true;
            // The 20000 ms timeout is set before the camera opens, so later location requests wait
            // at most 20 seconds.
            mdsLocationService.setLocationTimeout(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public WebView getWebViewImage() {
        return webViewImage;
    }

    public Context getUiContext(){
        return ReportFormModify.this;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace itemPlace) {
        traceData(TraceType.verbose, TAG + " Test", "callbackgetLocationInfo()");
        traceData(TraceType.verbose, TAG + " Test", "locatInfo lat:" + itemPlace.getLat());
        traceData(TraceType.verbose, TAG + " Test", "locatInfo lng:" + itemPlace.getLng());
        traceData(TraceType.verbose, TAG + " Test", "locatInfo address:" + itemPlace.getAddress());
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        traceData(TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        mdsLocationService.stopLocationUpdates();
        // The failure text is used and the camera launched only when location is enabled;
        // otherwise nothing is launched here, because the disabled case goes through the GPS
        // dialog in doTakePhoto.
        if (mdsLocationService.isLocationEnabled()) {
            String errorStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);
            this.bundleLocationLaunchCamera(errorStr);
        }

    }
    @Override
    public ImageFileUtility getImageFileUtilityFormFix(){
        return imageFileUtility;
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
    public int getImageErrorCountMax() {
        // At most 10 image load errors are allowed; the caller compares this count against
        // getImageErrorCount.
        return 10;
    }

    @Override
    public void increaseImageErrorCount() {
        iErrCount = iErrCount + 1;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }



    public ItemFormAttach getGItemFormAttach() {
        return gItemFormAttach;
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        return lstFormAttach;
    }

    @Override
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return mapTableAttach;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return alertDialogHelper;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) getApplicationContext();
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return itemFormData;
    }

    @Override
    public List<String> getLstDelFile() {
        return lstDelFile;
    }

    @Override
    public List<ItemLoadImage> getLstItemLoadImage() {
        return lstItemLoadImage;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back is sent to the left header button so that it takes the same path as a tap, and true
        // marks the event as handled.
        rlLeft.performClick();
        return true;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View view) {
        hideSoftInputWindow(mContext, view);
    }

    @Override
    public boolean isImageShow() {
        return isImageShow;
    }

    protected void doTakePhoto() {
        traceData(TraceType.verbose, TAG + ".doTakePhoto", "Start");
        isGetInfoByEXIF = false;
        isFromCamera = true;
        // A watermark_camera attribute set to anything other than "Y" (case-insensitive) drops the
        // watermark data for this capture; when the attribute is absent, the watermark is kept.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            if (!mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                List<String> lstPermisson = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    lstPermisson.add(Manifest.permission.CAMERA);
                }
                // WRITE_EXTERNAL_STORAGE is requested only up to API 28 (Android 9); from API 29
                // the photo target is a MediaStore Uri, which needs no storage permission.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        lstPermisson.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                // isGetInfoByEXIF was set to false just above, so this block always runs in
                // doTakePhoto; location permissions are asked for only when the form uses location
                // and the user has not already refused.
                if (!isGetInfoByEXIF) {
                    boolean isHasFin = ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isHasCor = ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (isHasLocation && !isHasFin && !noLocationPermisson) {
                        lstPermisson.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (isHasLocation && !isHasCor && !noLocationPermisson) {
                        lstPermisson.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }

                // Any missing permission stops the capture here with request code 3023; the photo
                // flow has to be started again once the permission result comes back.
                if (!lstPermisson.isEmpty()) {
                    ActivityCompat.requestPermissions(ReportFormModify.this, lstPermisson.toArray(new String[lstPermisson.size()]), CAMERA_WITH_DATA);
                    return;
                }

                // From Android 10 (Q) the photo target is a MediaStore Uri string, and before that
                // an absolute file path under PHOTO_DIR, so sGetPhotoItemPath holds one of two
                // formats depending on the API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider scopedMediaProvider = new ScopedMediaProvider(this);
                    // 指定 Media Store url 入參並指定需建立路徑
                    Uri uri = scopedMediaProvider.getOrCreateMediaUri(
                            MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    sGetPhotoItemPath = uri.toString();
                } else {
                    File albumF = FileUtility.getAlbumDir(PHOTO_DIR);
                    // A null album directory is turned into an IOException so that it reaches the
                    // same camera-failure toast as a missing camera activity.
                    if (albumF == null) {
                        throw new IOException(PHOTO_DIR + " Path fail!");
                    } else {
                        File photoFile = new File(albumF, getPhotoFileName());
                        sGetPhotoItemPath = photoFile.getAbsolutePath();
                    }
                }
                // The camera is launched at once only when no location is needed; otherwise it is
                // launched later through bundleLocationLaunchCamera, after a fix, a failure or the
                // user's choice in the GPS dialog.
                if (!isHasLocation || isGetInfoByEXIF) {
                    this.launchCamera(sGetPhotoItemPath, isHasLocation);
                }
            } catch (ActivityNotFoundException | IOException e1) {
                this.showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);

            }
            // This block runs even after the catch above has shown the camera-failure toast, so
            // location work can still start for a capture that failed.
            if (isHasLocation && !isGetInfoByEXIF) {
                // The location service is created once and reused by later captures; the Baidu
                // setting picks the Osm service, otherwise the Fused service is used only when
                // Google Play services are present.
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {
                        if(isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        }else{
                            showGooglePlayMissingMessage(mContext, true);
                        }
                    }
                    // When neither a Baidu setting nor Google Play services is present,
                    // mdsLocationService stays null after the message, and this call depends on it
                    // being set.
                    mdsLocationService.startLocation();
                }

                if (mdsLocationService.isLocationEnabled()) {
                    traceData(TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // With no position yet, the camera waits behind a loading dialog and
                    // isLaunchCamera is cleared; a later location callback decides the launch.
                    // With a known place, or when permission was refused, it launches at once.
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        this.bundleLocationLaunchCamera();
                    }
                    // Updates are resumed if they were stopped, for example after an earlier
                    // failure callback called stopLocationUpdates.
                    if (!mdsLocationService.isLocationUpdating()) {
                        mdsLocationService.resumeUpdates();
                    }
                } else {
                    // With location turned off, the user chooses between stopping updates and
                    // continuing with the GPSDisabled replacement text in the watermark. The
                    // dialog cannot be cancelled, so one of the two paths is always taken.
                    ReportFormModify.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(ReportFormModify.this)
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
                                            String errorStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                            bundleLocationLaunchCamera(errorStr);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            }
        } else {
            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    protected void doPickPhotoFromGallery() {
        traceData(TraceType.verbose, TAG + ".doPickPhotoFromGallery", "Start");
        // isGetInfoByEXIF is true here, so the permission and location blocks below are skipped
        // and launchGallery is always the path taken; gallery photos are expected to carry their
        // location in EXIF.
        isGetInfoByEXIF = true;
        isFromCamera = false;
        // Same rule as for the camera: a watermark_album attribute other than "Y" drops the
        // watermark data for gallery picks.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            if (!mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        List<String> lstPermisson = new ArrayList<>();

        if (!isGetInfoByEXIF) {
            boolean isHasFin = ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isHasCor = ContextCompat.checkSelfPermission(ReportFormModify.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (isHasLocation && !isHasFin && !noLocationPermisson) {
                lstPermisson.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (isHasLocation && !isHasCor && !noLocationPermisson) {
                lstPermisson.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        if (!lstPermisson.isEmpty()) {
            // 3021 is the gallery request code, and onActivityResult routes it together with 3023
            // to runGetPhotoItem.
            ActivityCompat.requestPermissions(ReportFormModify.this, lstPermisson.toArray(new String[lstPermisson.size()]), 3021);
            return;
        }

        if (isHasLocation && !isGetInfoByEXIF) {
            if (mdsLocationService == null) {
                if (isBaiduMap) {
                    mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                } else {
                    if(isHasGooglePlayService) {
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                    }else{
                        showGooglePlayMissingMessage(mContext, true);
                    }
                }
                mdsLocationService.startLocation();
            }
            if (mdsLocationService.isLocationEnabled()) {
                traceData(TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                if (myItemPlace == null && !noLocationPermisson) {
                    isLaunchCamera = false;
                    showLocationLoadingDialog();
                } else {
                    this.bundleLocationLaunchCamera();
                }
                if (!mdsLocationService.isLocationUpdating()) {
                    mdsLocationService.resumeUpdates();
                }
            } else {
                ReportFormModify.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This dialog is built on mContext, while the camera version uses the
                        // activity itself.
                        new AlertDialog.Builder(ReportFormModify.this.mContext)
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
                                        String errorStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                        bundleLocationLaunchCamera(errorStr);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                });
            }
        } else {
            this.launchGallery();
        }
    }

    protected void doTakeVideo() {
        traceData(TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent intent = new Intent();
            // CLEAR_TOP stops a second VideoCapture instance from being stacked if one is already
            // running.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mContext, VideoCapture.class);
            mGetResult.launch(intent);
        } catch (ActivityNotFoundException e1) {
            traceData(TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" + e1.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
        }
    }


    /**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it. The <var>resultCode</var> will be
     * {@link Activity#RESULT_CANCELED} if the activity explicitly returned that,
     * didn't return any result, or crashed during its operation.
     * <p/>
     * <p>You will receive this call immediately before onResume() when your
     * activity is re-starting.
     * <p/>
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     * @see #startActivityForResult
     * @see #createPendingResult
     * @see #setResult(int)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        traceData(TraceType.verbose, TAG, "onActivityResult");
        // The camera-launched guard is reset on every result, including a cancel, so the next
        // capture attempt is not blocked.
        alreadyLaunchCamera = false;
        switch (resultCode) {
            case RESULT_OK:
                traceData(TraceType.verbose, TAG, "onActivityResult.requestCode=" + Integer.toString(requestCode));
                // Request codes 3023 (camera) and 3021 (gallery) share the photo handler; 7002 is
                // a file picked from local storage. Any other code with RESULT_OK is ignored.
                switch (requestCode) {
                    case CAMERA_WITH_DATA:
                    case 3021:
                        runGetPhotoItem(requestCode, data);
                        break;
                    case REQUEST_FILE_SELECT://附檔-從本機中選取檔案回覆
                        runGetFileItem(data);
                        break;

                }
                break;
            case AppConfig.ACT_SETMAP:
            case AppConfig.ACT_SIGNATURE:
                // During system recovery the result is stored and applied later rather than right
                // away, so that it is not applied before the activity is restored.
                if (isSysRecovery) {
                    iRequestCode = requestCode;
                    iResultCode = resultCode;
                    intentResult = data;
                } else {
                    setResultData(requestCode, resultCode, data);
                }
                break;
            // 108 means the form was sent; it is passed on to the caller and this screen closes.
            case AppConfig.ACT_FORM_SEND:
                traceData(TraceType.verbose, TAG, "ACT_FORM_SEND.finish");
                setResult(AppConfig.ACT_FORM_SEND);
                finish();
                break;
            case AppConfig.ACT_QRCODE_GET:
                if (isSysRecovery) {
                    iRequestCode = requestCode;
                    iResultCode = resultCode;
                    intentResult = data;
                } else {
                    setResultData(requestCode, resultCode, data);
                }
                break;
            // 996 follows a login. A user change sends the flag up to the caller, releases the
            // counter if one exists and closes; otherwise data is reloaded only when the API job
            // status has ordinal 2, and just the loading dialog is closed when it has any other
            // ordinal.
            case AppConfig.ACT_LOGIN_SUCC:
                boolean isUserChange = false;
                if (data != null) {
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                }
                if (isUserChange) {
                    Intent resultData = new Intent();
                    Bundle bundleResult = new Bundle();
                    bundleResult.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    resultData.putExtras(bundleResult);
                    setResult(AppConfig.ACT_LOGIN_SUCC, resultData);
                    if (dynamicDataObject.countUtilities != null) {
                        dynamicDataObject.releaseCounter();
                    }
                    traceData(TraceType.verbose, TAG, "ACT_LOGIN_SUCC.finish");
                    finish();
                } else {
                    if (this.nowApiJobStatus.ordinal() != 2) {
                        closeLoading();
                    } else {
                        this.initData();
                    }
                }
                break;
        }

        // The base class is called for every result code, including the ones that called finish
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "onCreate", "onCreate");
        appMain = (AppMain) this.getApplicationContext();

        setContentView(R.layout.report_dynamicpage);
        mContext = this;

        initHeadBar(objectClickListener, R.string.report_Title_Empty, true, false);

        appAsyncTask = new AppAsyncTask(this, handler);

        alertDialogHelper = new AlertDialogHelper(this);

        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);
        // Restores the cache before any view or data setup, so that the steps below start from the
        // recovered values rather than the field defaults.
        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        //是否啟用百度地圖Api
        if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
            isBaiduMap = true;
        }

        //手機是否支援Google MAP
        if (!isBaiduMap && appMain.systemSettings.isGooglePlayServicesAvailable(mContext)) {
            isHasGooglePlayService = true;
        }
        intent = getIntent();
        bundle = getIntent().getExtras();

        // Create a Handler instance
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // The same three-thread pool is handed to the image loader below. onDestroy shuts it down,
        // so no task may be queued after that.
        service = Executors.newFixedThreadPool(3);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExtendDataPermission");
        // From Android 13, a receiver registered at runtime must say whether it is exported. Here
        // it only receives broadcasts from inside the app. onDestroy must unregister it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, intentFilter);
        }
        // The loading indicator is shown before initItem, so it stays visible while the items and
        // data are built.
        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
        initItem();
        // This must come after initItem, because the loader is given dynamicDataObject and would
        // otherwise receive a null reference.
        imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(ReportFormModify.this), service, dynamicDataObject);

        setView();
        setListener();
        // The thread only posts initData back to the UI thread. initData therefore runs after
        // onCreate returns and the layout is in place, not during onCreate.
        Thread setAdapterItem = new Thread() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        };
        setAdapterItem.start();

    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
        //標記頁面已銷毀
        dynamicDataObject.isDestroyed = true;
        if (mdsLocationService != null) {
            mdsLocationService.stopLocationUpdates2();
        }

        //非系統回收時才清除暫存資料
        if (!isSaveInstance) {
            clearSystemReleaseCache();
        }
        // Pairs with registerReceiver in onCreate. Skipping it would leak the receiver past the
        // activity.
        unregisterReceiver(mReflushReceiver);

        if (thead_GetPhotoItem != null
                && thead_GetPhotoItem.isAlive()) {
            thead_GetPhotoItem.interrupt();
        }
        stopThread(mThread_AttachFile);


        if (rateDialog != null) {
            rateDialog.closeAllRateDialog();
        }

        if (service != null) {
            // shutdownNow interrupts running image tasks and drops queued ones. The handler
            // reference is cleared along with the pool.
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }
        // Clears the global callback so it no longer points at this destroyed activity.
        AppUtility.callBackgroundProcess.setCallback(null);


        if (sentFormData != null) {
            sentFormData.stopTimer();
        }
        //取消執行緒
        appAsyncTask.setRelease();
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] sysGranted) {
        // Each case in the switch follows the same pattern. Denied permissions are joined with
        // AppConfig.strDOT into one string. If any permission may no longer show a rationale, it
        // is treated as permanently denied, so the dialog can point the user to the settings
        // screen.
        boolean isPermanentlyDenied = false;//被拒絕國許取得權限
        String deniedPermission = "";//拒絕國許取得權限清單
        switch (requestCode) {
            // 7000 saves gsImageFilePath to external storage, but only when the write permission
            // was granted.
            case 7000:
                if (permissions != null && sysGranted != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && sysGrant != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                    + permissions[i];
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                // An empty result array means the request was interrupted. It is treated as a
                // permanent denial of the write permission, so the action is never run.
                if (permissions != null && permissions.length == 0) {
                    deniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 7001 saves the download file held in gItemAppFile. A non-empty return value is shown
            // as the error message.
            case 7001:
                if (permissions != null && sysGranted != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && sysGrant != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                    + permissions[i];
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    deniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    String fileName = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(fileName)) {
                        alertDialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                fileName, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_SavePhoto),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 7002 opens the file picker with the action type remembered in fileActionType.
            case 7002:
                if (permissions != null && sysGranted != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && sysGrant != PackageManager.PERMISSION_GRANTED) {
                            deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                    + permissions[i];
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    deniedPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    doPickFileAction(fileActionType);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_AddFile),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 3023 is the camera action. Only camera and storage denials block the photo. A
            // location denial is recorded only when the form defines a location field
            // (isHasLocation).
            case CAMERA_WITH_DATA:
                if (permissions != null && sysGranted != null) {
                    //單獨判斷各權限是否被允許(位置)
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        } else if (isHasLocation
                                && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation
                                && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    // Storage is listed only for Android 9 and earlier, where the camera flow also
                    // needs it. Example: on API 28 the list is CAMERA, strDOT,
                    // WRITE_EXTERNAL_STORAGE.
                    deniedPermission = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) ? Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.CAMERA;
                    deniedPermission += (noLocationPermisson) ? AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION : "";
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    doTakePhoto();
                } else {
                    // Location is added to the message only here, after the action is already
                    // blocked. The flag is then reset so it does not carry into the next request.
                    deniedPermission += (noLocationPermisson && !isEmptyString(deniedPermission)
                            ? AppConfig.strDOT : ""
                    ) + (noLocationPermisson
                            ? Manifest.permission.ACCESS_COARSE_LOCATION : "");
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_Camera),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 3021 opens the gallery. Only the location permissions are examined, and a location
            // denial does not stop the gallery from opening.
            case 3021:
                if (permissions != null && sysGranted != null) {
                    //單獨判斷各權限是否被允許(位置)
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (isHasLocation
                                && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation
                                && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    doPickPhotoFromGallery();
                } else {
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_Gallery),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;
            // 7003 opens the QR code scanner, which needs only the camera permission.
            case 7003:
                if (permissions != null && sysGranted != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int sysGrant = sysGranted[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (sysGrant != PackageManager.PERMISSION_GRANTED) {
                                deniedPermission += (isEmptyString(deniedPermission) ? "" : AppConfig.strDOT)
                                        + permissions[i];
                            }
                        }
                        if (!ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permission)) {
                            isPermanentlyDenied = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0) {
                    deniedPermission = Manifest.permission.CAMERA;
                    isPermanentlyDenied = true;
                }
                if (isEmptyString(deniedPermission)) {
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                            getResources().getString(R.string.permission_msg_action_QRCodeScan),
                            deniedPermission, false, isPermanentlyDenied);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, sysGranted);
                break;
        }
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        // Coming back to the foreground means no system save is pending, so a later onDestroy will
        // clear the cache again.
        isSaveInstance = false;
        if (mdsLocationService != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            // Location updates resume only when GPS tracking was started and the service reports
            // that updates are currently off.
            if (mdsLocationService.isGPSRunning()
                    && !mdsLocationService.isLocationEnabled()) {
                mdsLocationService.resumeUpdates();
            }
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // This must be set before onDestroy runs, so the recovery cache written below is kept and
        // not cleared.
        isSaveInstance = true;
        // 先清空
        lstSysRecoveryItemKey.clear();
        //暫時關閉變更檢查，再取得目前頁面資料
        dynamicDataObject.setChangeCheck(false);
        checkFormData(false, false);
        dynamicDataObject.setChangeCheck(true);

        // 將狀態緩存，當戶調用saveInstanceState()時觸發，這個方法會在activity被摧毀前調用。
        saveCacheWhenSystemRelease();
        // This flag lets the restore path tell a system recreation apart from a fresh start.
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
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());
        outState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
        // The photo paths are written only when they are set, so the restore path must handle a
        // missing key as null.
        if (sGetPhotoItemPath != null) {
            outState.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        }
        if (sGetPhotoItemPathArray != null) {
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "onSaveInstanceState.mItemFormAttach is null=" + (gItemFormAttach == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "onSaveInstanceState.mImageItemData is null=" + (mImageViewPhoto == null));
        // 記錄目前操作中的Item，供系統回收後還原
        if (mImageViewPhoto != null) {
            String tag = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onSaveInstanceState.strSysRecoveryItem=" + tag);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mEditText != null) {
            String tag = (String) mEditText.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mImageViewSignature != null) {
            String tag = (String) mImageViewSignature.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mFileView != null) {
            String tag = (String) mFileView.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        // The key list is left out when no item is in use, so its absence means there is nothing
        // to reopen.
        if (lstSysRecoveryItemKey.size() > 0) {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        }
        if (gItemFormAttach != null) {
            // The attachment, the app file and the watermark are stored as strings through their
            // own converters, and only when they are not null.
            outState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(gItemFormAttach));
        }
        outState.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);
        if (gItemAppFile != null) {
            outState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(gItemAppFile));
        }
        if (infoItemAppWaterMarkData != null) {
            outState.putString("BUNDLE_WATERMARK_INFO",
                    InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData));
        }
        // The framework's save runs last, after every custom entry is in outState.
        super.onSaveInstanceState(outState);
    }

    /**
     * Synchronized because both load paths can finish on different threads and call this
     * concurrently. Without it, both could pass the state check and start image processing twice.
     */
    synchronized void procInitLoadFinish(boolean IsInitDynamic)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish");
        // Finishes the initial load only once table loading is idle. For the dynamic-init caller,
        // the state must also already be waitTable, which means the other caller got here first.
        // Whichever of the two arrives first while tables are still loading only records waitTable
        // (non-dynamic path) or returns, so the later call completes the sequence.
        if (((IsInitDynamic && !dynamicDataObject.isTableLoading() && dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable) || (!IsInitDynamic && !dynamicDataObject.isTableLoading())))
        {
            // Start image process
            imageAttachRunner.startImageProcess();
            clearAllLoading();
            // Change tracking is switched on only after loading, so values filled in during the
            // load are not counted as user edits.
            dynamicDataObject.setChangeCheck(true);
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            // Deliver a pending activity result once loading is done
            if (intentResult != null)
            {
                ((Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.setResultData");
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });
            }
        } else if (!IsInitDynamic)
        {
            // Only the non-dynamic caller sets waitTable. This lets a later dynamic-init call see
            // that the non-dynamic side has already arrived.
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }
    }

    @Override
    public void setDialog(Dialog oDialog)
    {
        dialog = oDialog;
    }

    @Override
    public void setDataUpdate(boolean isDataUpdate)
    {
        this.isDataUpdate = isDataUpdate;
    }

    /**
     * Build the page view of one dynamic group from its sections
     */
    public View setDynamicView(ItemDynamicGroup group)
    {
        View view = LayoutInflater.from(this).inflate(R.layout.report_dynamicpage_data, null, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.report_dynamicpage_data_llData);
        layout.setBackgroundResource(R.color.White);
        layout.removeAllViews();
        // New mode is on only while this group's views are built and is reset afterwards. Any
        // early exit (for example an exception) would leave it on for later callers.
        dynamicDataObject.setNewMode(isNew);
        for (int i = 0; i < group.getSections().size(); i++)
        {
            ItemDynamicSections.SectionType sectionType = group.getSections().get(i).getSection_type();
            switch (sectionType)
            {
                case list:
                {
                    List<ItemDynamicItems> items = group.getSections().get(i).getItems();
                    for (int j = 0; j < items.size(); j++)
                    {
                        ItemDynamicItems item = items.get(j);
                        // Only the very last item of the last section is marked last. For example,
                        // with 2 sections of 3 items, only i=1, j=2 gets isLast=true.
                        boolean isLast = j == items.size() - 1 && i == group.getSections().size() - 1;
                        View itemView = dynamicDataObject.createItemView(item, isLast, mapObjectIdx, lstObject, false, isFlow);
                        // A list item may produce no view; such items are skipped. Table-type
                        // sections are added without a null check.
                        if (itemView != null)
                        {
                            layout.addView(itemView);
                        }
                    }
                    break;
                }
                case table:
                {
                    // Non-list sections count as last when they are the final section of the
                    // group.
                    boolean isLast = i == group.getSections().size() - 1;
                    layout.addView(dynamicDataObject.createTableView(group.getSections().get(i), isLast, false, isFlow, false));
                    break;
                }
                case Crosstabs:
                {
                    boolean isLast = i == group.getSections().size() - 1;
                    layout.addView(dynamicDataObject.createCrosstabsView(group.getSections().get(i), isLast, mapObjectIdx, lstObject, false, isFlow));
                    break;
                }
                case RelevanceObject:
                {
                    boolean isLast = i == group.getSections().size() - 1;
                    layout.addView(dynamicDataObject.createRelevanceObjectView(group.getSections().get(i), isLast, mapObjectIdx, lstObject, false, isFlow));
                    break;
                }
                case RelevanceTable:
                {
                    boolean isLast = i == group.getSections().size() - 1;
                    layout.addView(dynamicDataObject.createRelevanceTableView(group.getSections().get(i), isLast, false, isFlow, false));
                    break;
                }
                default:
                    break;
            }
        }
        dynamicDataObject.setNewMode(false);
        return view;
    }

    /**
     * Open the batch edit screen after bundling the row data in the background
     *
     * @param aItemDynamicTableRow
     */
    private void showEidtBatchView(final boolean isBatchRecovery, final ItemDynamicTableRow aItemDynamicTableRow, final ItemDynamicSections aItemDynamicSections
            , final boolean isHiddenDel, final boolean isFlow, final boolean isAddNew, final String sSerial, final HashMap<String, ItemDynamicTable> aMapTable
            , final Map<String, List<ItemFormAttach>> mapTableAttach, final Map<String, List<ItemAppFile>> mapTableItemAppFile)
    {
        // The form is flagged as changed before the batch screen opens, whether or not the user
        // edits anything there.
        isDataUpdate = true;
        showLocalLoading(emProcLoading.showEidtBatchView);
        // Bundling reads from the database, so it runs off the UI thread. The intent is launched
        // back on the UI thread once bundling completes, and the loading indicator is closed
        // there.
        new Thread()
        {

            @Override
            public void run()
            {
                bundleDataByDb(isBatchRecovery, aItemDynamicTableRow, aItemDynamicSections, isHiddenDel, isFlow, isAddNew, sSerial, aMapTable, mapTableAttach, mapTableItemAppFile);
                ((Activity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The batch screen receives dynamicDataObject.countUtilities as its only
                        // extra. Everything else it needs must have been prepared by
                        // bundleDataByDb.
                        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
                        intent.putExtras(bundle);
                        intent.setClass(mContext, report_dynamicpage_batch.class);
                        mGetResult.launch(intent);
                        closeLocalLoading(emProcLoading.showEidtBatchView);
                    }
                });
            }
        }.start();
    }

    @Override
    public void setTvOriginalG(TextView tvOriginal_g) {
        this.tvOriginal_g = tvOriginal_g;
    }

    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }

    @Override
    public void setImageViewPhoto(ImageView imageViewPhoto) {
        this.mImageViewPhoto = imageViewPhoto;
    }

    @Override
    public void setImageShow(boolean imageShow) {
        isImageShow = imageShow;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach gItemFormAttach) {
        this.gItemFormAttach = gItemFormAttach;
    }

    @Override
    public void setGsImageFilePath(String gsImageFilePath) {
        this.gsImageFilePath = gsImageFilePath;
    }

    public void setImageErrorCount(int iErrCount) {
        this.iErrCount = iErrCount;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }



    /**
     * Ask whether to search the location on the map
     *
     * @param ErrMsg
     */
    public void showCheckinTimeInvalid(String title, String ErrMsg) {
        AlertDialog.Builder builderAlert = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(ErrMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes opens the map with a null EditText; No clears mEditText.
                        getMapLocation(null, MapType.DynamicSetRoadScope);
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEditText = null;
                    }
                });

        // Touching outside does not close the dialog, so the user must choose one of the buttons.
        AlertDialog adInputItem = builderAlert.show();
        adInputItem.setCanceledOnTouchOutside(false);
    }

    /**
     * Show error after check extend db error
     *
     * @param lstSqlite_ver
     * @param isRunDownLoad
     * @param ErrMsg
     */
    public void showExtendError(final List<ItemSqlite_ver> lstSqlite_ver, final boolean isRunDownLoad, final boolean isUpdateFormUseDB
            , final String ErrMsg) {
        AlertDialog.Builder builderAlert =
                new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle)
                        .setMessage(ErrMsg)
                        .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Download errors retry the DB sync for the current form.
                                // Update-check errors rerun the extend-DB check with the same
                                // list, which is null only on the download paths.
                                if (isRunDownLoad)
                                {
                                    callSyncDBData(strFormID);
                                } else {
                                    showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                                }

                            }
                        })
                        .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel shows the data as if the sync job had ended.
                                showData(NowApiJobStatus.syncDB.name());
                            }
                        });

        AlertDialog adInputItem = builderAlert.show();
        adInputItem.setCanceledOnTouchOutside(false);
    }


    /**
     * show alertdialog when extend check has err
     *
     * @param lstSqlite_ver
     * @param isUpdateFormUseDB
     */
    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        showExtendError(lstSqlite_ver, false, isUpdateFormUseDB, mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry));
    }


    /**
     * show err when download extend db
     *
     * @param ErrMsg
     */
    public void showExtendErrorFromDownLoad(String ErrMsg) {
        String retryMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The server message is appended in parentheses only when present, for example "retry
        // text\n(timeout)".
        if (!isEmptyString(ErrMsg)) {
            retryMsg = retryMsg + "\n(" + ErrMsg + ")";
        }
        showExtendError(null, true, false, retryMsg);
    }

    /**
     * show err after dataChange check extend db err
     */
    public void showExtendErrorFromDataChange(String ErrMsg) {
        // Marks that only the DB sync is being rerun, as opposed to a full reload.
        isOnlySyncDB = true;
        showExtendError(null, true, false, ErrMsg);
    }

    /**
     * for call the other message
     * @param title
     * @param Msg
     */
    @Override
    public void showOther(String title, String Msg) {
        AlertDialog.Builder builderAlert =
                new AlertDialog.Builder(this).setTitle(title)
                        .setMessage(Msg)
                        .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
        AlertDialog adInputItem = builderAlert.show();
        adInputItem.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void showQRcodeScan()
    {
        try
        {
            List<String> permissionList = new ArrayList<String>();
            // Camera permission
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (!permissionList.isEmpty())
            {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 7003);
                return;
            }
            IntentIntegrator intentIntegrator = new IntentIntegrator(this);
            intentIntegrator.setOrientationLocked(false);

            intentIntegrator.setCaptureActivity(qrcode_scan.class);

            // Passes the next activity level to the scan activity. The result comes back with
            // request code 170.
            intentIntegrator.addExtra("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            intentIntegrator.setRequestCode(170);
            intentIntegrator.initiateScan();
        } catch (ActivityNotFoundException ex)
        {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), 80);
        }
    }


    /**
     * Fills every "[location]" watermark entry and then opens the camera or the gallery. It
     * recurses with a text string once a location or a failure text is known, so a non-empty
     * locationStr always ends the recursion.
     */
    private void bundleLocationLaunchCamera(String locationStr) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locationStr:" + locationStr);


        // Without location permission, the placeholder becomes the no-permission text. The flag is
        // cleared and location updates stop before launching.
        if (noLocationPermisson == true) {
            String locaton = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(mContext);
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null && infoItemAppWaterMarkData.data.size() != 0) {
                for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                    // Replacing the content consumes the placeholder, so a later call finds no
                    // "[location]" entry to overwrite.
                    if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        infoItemAppWaterMarkData.data.get(i).setContent(locaton);
                    }
                }
            }
            noLocationPermisson = false;
            mdsLocationService.stopLocation();
            if (isFromCamera) {
                launchCamera(sGetPhotoItemPath,isHasLocation);
            } else {
                launchGallery();
            }
            return;
        }
        if (isEmptyString(locationStr)) {

            ItemPlace location = new ItemPlace();
            // Uses the last known place only while the location service exists. myItemPlace must
            // be non-null then, or the address trace throws.
            if (mdsLocationService != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)");
                location = myItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)" + myItemPlace.getAddress());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(\u7def\u5ea6)=" + location.getLat());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(\u7d93\u5ea6)=" + location.getLng());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + location.getAddress());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));
            // An empty latitude is treated as a failed fix, and the failure text is used as the
            // watermark location.
            if (isEmptyString(location.getLat())) {
                String faillocaton = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);
                bundleLocationLaunchCamera(faillocaton);
                return;
            }
            if (isBaiduMap) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + GPSInfoTypeTypeBD);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + GPSInfoTypeTypeGoogle);
            }
            // Without an address, a lookup is started; its result is expected to re-enter this
            // method.
            if (location.getAddress() == null || isEmptyString(location.getAddress())) {
                // No address yet: look it up
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + location.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");
                doGetAddress(location);
            } else {
                // Offline: use the coordinates as the location text
                if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                    doGetAddress(location);
                } else {
                    bundleLocationLaunchCamera(location.getLat() + "," + location.getLng());
                }

            }

        } else {
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null && infoItemAppWaterMarkData.data.size() != 0) {
                for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
                    if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        infoItemAppWaterMarkData.data.get(i).setContent(locationStr);
                    }
                }
            }
            if (isFromCamera) {
                launchCamera(sGetPhotoItemPath,isHasLocation);
            } else {
                launchGallery();
            }
        }
    }
}
