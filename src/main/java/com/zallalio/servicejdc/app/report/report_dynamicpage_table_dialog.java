package com.zallalio.servicejdc.app.report;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Full-screen editor for one dynamic table row. It takes its inputs from Intent extras under the
 * BUNDLE_* keys below and gets callbacks through the two listener interfaces.
 */
public class report_dynamicpage_table_dialog extends AppBaseActivity implements ActivityResultListener, AttachmentListener {
    public final static String TAG = report_dynamicpage_table_dialog.class.getSimpleName();
    /**
     * This identifier stays fixed across instances, so anything matching on it must use this
     * constant rather than a literal.
     */
    static final int RESULT_DIALOG_ID = 1;

    private ImageButton ibExit;
    private Button btnCancel, btnFinish, btnDelete;
    private LinearLayout llDelete;
    private LinearLayout llDynamic;
    private EditText mEditText;
    private ItemDynamicSections mItemDynamicSections;
    private ItemDynamicTableRow mItemDynamicTableRow;
    private TextView tvOriginal_g, tvTitle, tvSerial;
    private WebView webViewImage;
    private ImageView mImageViewPhoto;
    private View mFileView;
    /**
     * This field is final with no initializer here, so every constructor must assign it exactly
     * once or the class will not compile.
     */
    private final int tableRowBgColors;
    private final int tableColTextColor;
    private String strForm_sn, strForm_id, strTable_SN, strAction;
    private int iRowindex;
    private boolean isHiddenDel, isNew;
    private String strJobSN, strCustCode, strContractCode, strReply_user_id, strIMG_FORDER, strIMG_ACTION;
    private List<ItemDynamicObject> lstObject;
    private HashMap<String, Integer> mapObjectIdx;
    private ItemFormAttach gItemFormAttach;
    private HashMap<String, ItemDynamicTable> mapTable;
    private AppAsyncTask.GetImageTask getImageTask;
    private List<ItemJobFormDefaultValue> lstDefaultValue;
    private List<ItemFormAttach> lstFormAttach;
    private List<ItemListData> lstDataListItem_MediaType;
    private HashMap<String, ItemFormAttach> mapFormAttachAdd;
    /**
     * Deleted and newly added file keys are kept in separate lists, so one file key can appear in
     * both.
     */
    private ArrayList<String> lstDelFile, lstNewFile;
    private List<ItemAppFile> lstItemAppFile;
    private HashMap<String, ItemAppFile> mapItemAppFileAdd;
    /**
     * These lists are kept separately from lstDelFile and lstNewFile, so form attachments and app
     * files are handled as two distinct sets.
     */
    private ArrayList<String> lstDelAppFile, lstNewAppFile;
    private AppAsyncTask appAsyncTask;
    private boolean isFlow;
    private Dialog alertdig;
    private boolean isImageShow;
    private ItemAppFile gItemAppFile;
    private String sSerial;
    private MDSLocationService mdsLocationService;
    /**
     * This field is static, so one listener is shared by every instance of this activity and stays
     * reachable after an instance is destroyed. Whatever is stored here keeps its referenced
     * objects alive until it is replaced or set to null.
     */
    public static  DynamicDataObject.DynamicDataListener dynamicDataObjectListener;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private Dialog dialog;
    private AlertDialogHelper alertDialogHelper;
    private DynamicDataObject dynamicDataObject;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    /**
     * Each key string must stay unique across this class. A sender and this activity must use the
     * same constant, or the extra will read back as missing or default.
     */
    public static final String BUNDLE_FORM_SN = "BUNDLE_FORM_SN";
    public static final String BUNDLE_FORM_ID = "BUNDLE_FORM_ID";
    public static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
    public static final String BUNDLE_TABLE_SN = "BUNDLE_TABLE_SN";
    public static final String BUNDLE_ROW_INDEX = "BUNDLE_ROW_INDEX";
    public static final String BUNDLE_ACTION = "BUNDLE_ACTION";
    public static final String BUNDLE_ISFLOW = "BUNDLE_ISFLOW";
    public static final String BUNDLE_ITEM_KEY = "BUNDLE_ITEM_KEY";
    public static final String BUNDLE_DEL_FILE = "BUNDLE_DEL_FILE";
    public static final String BUNDLE_NEW_FILE = "BUNDLE_NEW_FILE";
    public static final String BUNDLE_WATERMARK_INFO = "BUNDLE_WATERMARK_INFO";
    public static final String BUNDLE_PI_LOC = "BUNDLE_PI_LOC";
    public static final String BUNDLE_COUNTUTILITIES = "BUNDLE_COUNTUTILITIES";
    public static final String BUNDLE_IS_DATAUPDATE = "BUNDLE_IS_DATAUPDATE";
    public static final String BUNDLE_EXTEND_ARGS_VALUE = "BUNDLE_EXTEND_ARGS_VALUE";

    /**
     * The key strings here mirror the field names they carry. Renaming a field does not change its
     * key, and changing a key breaks any caller that still sends the old one.
     */
    public static final String BUNDLE_gItemAppFile = "BUNDLE_gItemAppFile";
    public static final String BUNDLE_lstDelAppFile = "BUNDLE_lstDelAppFile";
    public static final String BUNDLE_lstNewAppFile = "BUNDLE_lstNewAppFile";
    public static final String BUNDLE_DYNAMIC_DEFAULT_VALUE = "BUNDLE_DYNAMIC_DEFAULT_VALUE";
    public static final String BUNDLE_S_FILE_ACTION_TYPE = "BUNDLE_S_FILE_ACTION_TYPE";
    public static final String BUNDLE_F_SHOW_SERIAL = "BUNDLE_F_SHOW_SERIAL";
    public static final String BUNDLE_F_ItemAppFile = "BUNDLE_F_ItemAppFile";
    public static final String BUNDLE_F_FormData = "BUNDLE_F_FormData";
    public static final String BUNDLE_F_FILE_ADD = "BUNDLE_F_FILE_ADD";
    public static final String BUNDLE_F_IMG_ADD = "BUNDLE_F_IMG_ADD";
    public static final String BUNDLE_FormAttach = "BUNDLE_FormAttach";
    public static final String BUNDLE_IMG_FORDER = "BUNDLE_IMG_FORDER";
    public static final String BUNDLE_IMG_ACTION = "BUNDLE_IMG_ACTION";

    //關聯圖片
    public static final String BUNDLE_IMG_PATH_ARRAY = "BUNDLE_IMG_PATH_ARRAY";
    public static final String BUNDLE_IMG_REQUEST_CODE = "BUNDLE_IMG_REQUEST_CODE";

    /**
     * This key is paired with BUNDLE_S_IS_GET_INFO_BY_EXIF. Both are flags, and they are read into
     * isFromCamera and isGetInfoByEXIF.
     */
    public static final String BUNDLE_S_IS_FROM_CAMERA = "BUNDLE_S_IS_FROM_CAMERA";
    public static final String BUNDLE_S_IS_GET_INFO_BY_EXIF = "BUNDLE_S_IS_GET_INFO_BY_EXIF";
    public static final String BUNDLE_F_FormImageData = "BUNDLE_F_FormImageData";
    public static final String BUNDLE_IMG_PATH = "BUNDLE_IMG_PATH";
    public static final String BUNDLE_IS_Original_g = "BUNDLE_IS_Original_g";
    public static final String BUNDLE_DYNAMIC_HIDDEN_DEL = "BUNDLE_DYNAMIC_HIDDEN_DEL";
    public static final String BUNDLE_DYNAMIC_TABLE_ROW_VALUE = "BUNDLE_DYNAMIC_TABLE_ROW_VALUE";
    public static final String BUNDLE_DYNAMIC_SECTION = "BUNDLE_DYNAMIC_SECTION";
    public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";
    public static final String BUNDLE_REPLY_USER_ID = "BUNDLE_REPLY_USER_ID";
    private int iGetPhotoItemRequestCode;
    private Context mContext;
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * This is evaluated once, when the class is initialized, and is not recomputed later. It ends
     * with a separator, so a file name can be appended directly.
     */
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    private AppMain appMain;
    private ItemPlace myItemPlace;
    private Thread mThread_AttachFile;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private Handler handler_AttachFile;
    private Handler handler;
    private ItemJobPiLoc mItemJobPiLoc;
    private AppUtilityEnum$FileActionType fileActionType;
    private boolean isSaveInstance;
    /**
     * intSysRecoveryPage and lstSysRecoveryItemKey are kept apart from intCurrentPage so that a
     * restored position does not overwrite the live one until it is applied.
     */
    private int intCurrentPage, intSysRecoveryPage;
    private ArrayList<String> lstSysRecoveryItemKey;
    boolean isCanAttachFile;
    private boolean isSysRecovery;
    private String strImageErrMsg;
    private boolean isDataUpdate;
    private boolean isOriginal_g;
    private Bundle bundle, bundleCount;
    private Intent intent;
    private HashMap<String, String> mapAttrWMSrc;
    private Context context;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private ImageFileUtility imageFileUtility;
    private boolean isFromCamera;
    private boolean isGetInfoByEXIF;
    private RelateImageLoader imageAttachRunner;


    private boolean noLocationPermisson,  isHasLocation;
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle;
    private boolean isBaiduMap;
    private boolean isHasGooglePlayService;
    private boolean isLaunchCamera;


    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD;
    private String sGetPhotoItemPath;
    private String[] sGetPhotoItemPathArray;
    private Thread thead_GetPhotoItem;
    private List<ItemLoadImage> lstItemLoadImage;
    private String gsImageFilePath;
    private int iErrCount;
    /**
     * This is the fixed upper bound that iErrCount is measured against. It is shared by all
     * instances.
     */
    private final static int iErrCountMax = 10;
    private boolean isReLoginCall;
    boolean isOnlySyncDB;
    private ItemJobForm mItemJobForm;
    private ItemFormData mItemFormData;
    private String sFormData;

    private Handler mainHandler;
    private Handler handler_MediaType;
    private Handler handler_SaveFile;

    private ExecutorService service;

    private View.OnClickListener objectClickListener;
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener;
    private PickMediaPickerCore.PickMode nowACTION_PICK;
    private Handler handler_Dialog;
    private Handler handler_file_picker_Dialog;
    DialogInterface.OnCancelListener canceleInitLocationListener;
    private String gsG_Form_id;

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener;

    /**
     * ActivityResultLauncher instances must be registered before the activity reaches the STARTED
     * state. Assign this during creation, not from a click handler.
     */
    ActivityResultLauncher<Intent> mGetResult;
}
