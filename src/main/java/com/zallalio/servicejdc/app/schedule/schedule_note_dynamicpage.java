package com.zallalio.servicejdc.app.schedule;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.util.ImmediateJobFormSender;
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

import app.attach.AttachImageHost;
import app.attach.RelateImageLoader;
import app.dialog.LocationCallback2;

/**
 * Screen that shows a dynamic form as pages, and also receives location callbacks and attachment
 * image requests through the two interfaces it implements.
 */
public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {

    /**
     * Records which server call is in progress. The field using it starts at none, so nothing is
     * treated as pending before the first call.
     */
    public enum NowApiJobStatus {
        get_forms,
        send_forms,
        getFormDataByReplyID,
        get_image,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none
    }

    /**
     * The string values are the keys stored in Intents and Bundles. Renaming a constant is
     * harmless, but changing its value stops it matching data written under the old key.
     */
    public static final String BUNDLE_JOBSN="BUNDLE_JOBSN";
    public static final String BUNDLE_FORMID = "BUNDLE_FORMID";
    /**
     * Declared final with no initializer, so Java requires it to be assigned exactly once in a
     * static initializer of this class.
     */
    public static final String TAG;
    public static final String BUNDLE_IS_DATAUPDATE = "BUNDLE_IS_DATAUPDATE";
    public static final String BUNDLE_IS_IMMEDIATE_SEND="BUNDLE_IS_IMMEDIATE_SEND";
    public static final String BUNDLE_IS_Original_g = "BUNDLE_IS_Original_g";
    public static final String BUNDLE_WATERMARK_INFO="BUNDLE_WATERMARK_INFO";
    public static final String BUNDLE_S_IS_FROM_CAMERA = "BUNDLE_S_IS_FROM_CAMERA";
    public static final String BUNDLE_S_IS_GET_INFO_BY_EXIF = "BUNDLE_S_IS_GET_INFO_BY_EXIF";

    public static final String BUNDLE_S_FILE_ACTION_TYPE="BUNDLE_S_FILE_ACTION_TYPE";

    public static final String BUNDLE_IMG_PATH = "BUNDLE_IMG_PATH";
    public static final String BUNDLE_IMG_PATH_ARRAY="BUNDLE_IMG_PATH_ARRAY";
    public static final String BUNDLE_IMG_REQUEST_CODE = "BUNDLE_IMG_REQUEST_CODE";
    public static final String BUNDLE_F_FORM="BUNDLE_F_FORM";
    public static final String BUNDLE_F_JobForm="BUNDLE_F_JobForm";
    public static final String BUNDLE_INT_FLOWID="BUNDLE_INT_FLOWID";
    public static final String BUNDLE_IS_FLOW="BUNDLE_IS_FLOW";
    public static final String BUNDLE_SERVER_REPLY_ID="BUNDLE_SERVER_REPLY_ID";

    public static final String BUNDLE_F_TableImageData = "BUNDLE_F_TableImageData";
    public static final String BUNDLE_F_FormImageData = "BUNDLE_F_FormImageData";


    public static final String BUNDLE_F_ItemAppFile="BUNDLE_F_ItemAppFile";
    public static final String BUNDLE_F_TableItemAppFile="BUNDLE_F_TableItemAppFile";


    public static final String BUNDLE_FormAttach="BUNDLE_FormAttach";
    public static final String BUNDLE_DEL_FILE="BUNDLE_DEL_FILE";
    public static final String BUNDLE_NEW_FILE="BUNDLE_NEW_FILE";
    public static final String BUNDLE_lstDelAppFile="BUNDLE_lstDelAppFile";
    public static final String BUNDLE_lstNewAppFile="BUNDLE_lstNewAppFile";
    public static final String BUNDLE_gItemAppFile="BUNDLE_gItemAppFile";
    public static final String BUNDLE_ITEM_KEY="BUNDLE_ITEM_KEY";
    private Intent intentResult = null;
    private Intent intent;
    private Bundle bundle;
    /**
     * Static and not final, so every instance of this screen shares one value, and it lasts as
     * long as the class stays loaded.
     */
    private static String PHOTO_DIR;
    private String strJobSN;
    private String strFormID;
    private ItemJobForm itemJobForm = null ;
    private ItemJobForm itemJobForm_CrashRecover = null;
    private  ItemFormData itemFormData= null;
    private  ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;
    private ItemFormAttach gItemFormAttach = null;
    private Context mContext  = null;
    private int intFlowID = 0;
    private  AppAsyncTask appAsyncTask = null;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask.GetOneFormTask getOneFormTask;
    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;
    private AttachmentFileStore imageFileUtility = null;
    private  AttachmentFileStore imageFileUtility_formfix = null;
    private Handler mainHandler = null;
    private RelateImageLoader imageAttachRunner = null;
    private Thread mThread_AttachFile;
    boolean isCanAttachFile = true;
    private Thread thead_GetPhotoItem;
    private ExecutorService service;
    private ImmediateJobFormSender immediateJobFormSender;
    private DynamicDataObject dynamicDataObject;
    private Button btnImmediateSend;
    private Button btnGetServerFormData;
    private Button btnPrev;
    private Button btnNext;
    private Button btnPreview;
    private ImageView ivDelForm;
    private String strImageErrMsg = "";
    /**
     * These collections are created with the object, so they are never null when construction
     * ends. Code can add to them without a null check.
     */
    private HashMap<String,ItemDynamicTable> mapTableValue = new HashMap<String,ItemDynamicTable>();
    private  HashMap<String,TableLayout> mapTableObject = new HashMap<String,TableLayout>();
    private  HashMap<String,String> mapColObjTableSn = new HashMap<String, String>();
    private HashMap<String,Integer> mapObjectIdx = new HashMap<String,Integer>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<ItemJobFormDefaultValue>();
    private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();
    private  List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    private Map<String,List<ItemFormAttach>> mapTableAttach =  new HashMap<String,List<ItemFormAttach>>();
    private  ArrayList<String> lstDelFile = new ArrayList<String>();
    private  ArrayList<String> lstNewFile = new ArrayList<String>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private Map<String,List<ItemAppFile>> mapTableItemAppFile = new HashMap<String,List<ItemAppFile>>();
    private  ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private  ArrayList<String> lstNewAppFile = new ArrayList<String>();
    private ItemAppFile gItemAppFile =  null ;
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
    private  List<ItemJobFormValue> listFormValue_Server = new ArrayList<ItemJobFormValue>();
    private  HashMap<String,ItemFormAttach> mapFormAttach_Server = new HashMap<String,ItemFormAttach>();
    private  HashMap<String,ItemAppFile> mapItemAppFile_Server = new HashMap<String,ItemAppFile>();
    /**
     * Unlike the server maps above it, this one starts as null and has to be created before
     * anything is put into it.
     */
    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    private boolean isFlow = false ;
    private boolean isDataUpdate = false ;
    private  boolean isOriginal_g = false ;
    private boolean isImageShow = false ;
    boolean isNew = true ;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData =null;
    private  HashMap<String,String> mapAttrWMSrc =  new HashMap<String,String>();
    private  boolean isFromCamera = true;
    private  boolean isGetInfoByEXIF =  false;

    private LinearLayout llDot;
    private  TextView tvDot;
    private  RelativeLayout rlPage;
    private  String mTextDot[];
    private ViewPager mViewPager;
    private ArrayList<View> mPageViews;
    private ImageView mImageViewPhoto;
    private ImageView mImageViewSignature;
    private  View mFileView;
    private  EditText mEditText;
    private WebView webViewImage;
    private AppMain appMain;
    private  TextView tvOriginal_g;
    private MDSLocationService mdsLocationService;
    private ItemPlace myItemPlace;
    private  int iGetPhotoItemRequestCode;
    private int iRequestCode;
    private int iResultCode;
    private boolean noLocationPermisson = false;
    private  boolean isHasLocation  =  false;
    /**
     * The Baidu setting below copies this field, so this one must stay declared first.
     */
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
    private boolean isBaiduMap = false;
    private boolean isHasGooglePlayService = false;
    private boolean isLaunchCamera = false;

    /**
     * Field initializers run in the order they appear, so this starts as Coordinate. Moving it
     * above the Google field is a compile-time forward-reference error.
     */
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle ;

    private String strReplyID = "";
    private boolean isImmediateSend = false;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;
    /**
     * -1 is never a valid ViewPager index, so it can mark that no page has been chosen yet.
     */
    private int intCurrentPage = -1;
    private boolean isSaveInstance = false;
    private boolean isSysRecovery = false;
    /**
     * Uses the same -1 convention as intCurrentPage for a page that has not been recorded.
     */
    private int intSysRecoveryPage = -1;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();
    private String gsImageFilePath = "";

    private ItemAppStatus mNumberFieldError;
    private String mTableMinRowsError;

    /**
     * Counts up from 0, and iErrCountMax below sets its ceiling at 10.
     */
    private int iErrCount = 0;
    /**
     * A shared static limit, so every instance of this screen gets the same ceiling of 10.
     */
    private static final int iErrCountMax = 10;
    private boolean isReLoginCall = false;
    boolean isOnlySyncDB = false;
    private boolean isCrashRecoverCheck = true;
    private boolean isNewFlag = false;
    private boolean isCrashRecover = false;
    private boolean isCreshTableRecover = false;
    private AlertDialogHelper alertDialogHelper;

    private Dialog alertdig;
    private Dialog dialog;
    private AppBaseActivity.RateDialog rateDialog;
    /**
     * Attachments default to the plain file action until another type is set.
     */
    private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
    /**
     * A download is treated as started by the button unless another trigger is set.
     */
    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.ByButton;
}
