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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import com.zallalio.servicejdc.app.report.AttachmentListener;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.report.ActivityResultListener;

/**
 * Activity for a batch of dynamic form records; it is both the ActivityResultListener and the
 * AttachmentListener for the work it starts, so result and attachment callbacks arrive on this
 * instance.
 */
public class report_dynamicpage_batch extends AppBaseActivity implements ActivityResultListener, AttachmentListener {
    public final static String TAG = report_dynamicpage_batch.class.getSimpleName();

    static final int RESULT_DIALOG_ID = 1;
    /**
     * Request code for camera results; it must not match any other request code this activity
     * handles, or results would reach the wrong branch.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * Ceiling on consecutive warning errors, checked against iErrCount.
     */
    private static final int iErrCountMax = 10;// 告警錯誤連續最上限

    private ImageButton ibtnSearch, ibtnScan;

    /**
     * Bundle keys for intent extras and saved instance state; the string values are what is
     * stored, so renaming a value breaks restoring any state saved under the old key.
     */
    public static final String BUNDLE_S_FILE_ACTION_TYPE = "BUNDLE_S_FILE_ACTION_TYPE",
            BUNDLE_S_IS_GET_INFO_BY_EXIF = "BUNDLE_S_IS_GET_INFO_BY_EXIF",
            BUNDLE_S_IS_FROM_CAMERA = "BUNDLE_S_IS_FROM_CAMERA",
            BUNDLE_ROW_INDEX = "BUNDLE_ROW_INDEX",
            BUNDLE_DYNAMIC_SECTION = "BUNDLE_DYNAMIC_SECTION",
            BUNDLE_DYNAMIC_DEFAULT_VALUE = "BUNDLE_DYNAMIC_DEFAULT_VALUE",
            BUNDLE_EXTEND_ARGS_VALUE = "BUNDLE_EXTEND_ARGS_VALUE",
            BUNDLE_DYNAMIC_TABLE_ROW_VALUE = "BUNDLE_DYNAMIC_TABLE_ROW_VALUE",
            BUNDLE_ACTION = "BUNDLE_ACTION",
            BUNDLE_FORM_ID = "BUNDLE_FORM_ID",
            BUNDLE_JOBSN = "BUNDLE_JOBSN",
            BUNDLE_TABLE_SN = "BUNDLE_TABLE_SN",
            BUNDLE_FORM_SN = "BUNDLE_FORM_SN",
            BUNDLE_DYNAMIC_ROW_DATA = "BUNDLE_DYNAMIC_ROW_DATA",
            BUNDLE_DYNAMIC_HIDDEN_DEL = "BUNDLE_DYNAMIC_HIDDEN_DEL",
            BUNDLE_ITEM_FORM_DATA = "BUNDLE_ITEM_FORM_DATA",
            BUNDLE_PI_LOC = "BUNDLE_PI_LOC",
            BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE",
            BUNDLE_ITEM_KEY = "BUNDLE_ITEM_KEY",
            BUNDLE_FormAttach = "BUNDLE_FormAttach",
            BUNDLE_REPLY_USER_ID = "BUNDLE_REPLY_USER_ID",
            BUNDLE_ISFLOW = "BUNDLE_ISFLOW",
            BUNDLE_IMG_REQUEST_CODE = "BUNDLE_IMG_REQUEST_CODE",
            BUNDLE_IMG_ACTION = "BUNDLE_IMG_ACTION",
            BUNDLE_IMG_PATH = "BUNDLE_IMG_PATH",
            BUNDLE_IMG_PATH_ARRAY = "BUNDLE_IMG_PATH_ARRAY",
            BUNDLE_IMG_FORDER = "BUNDLE_IMG_FORDER",
            BUNDLE_F_FILE_ADD = "BUNDLE_F_FILE_ADD",
            BUNDLE_lstNewAppFile = "BUNDLE_lstNewAppFile",
            BUNDLE_lstDelAppFile = "BUNDLE_lstDelAppFile",
            BUNDLE_SEARCH_STR_VALUE = "BUNDLE_SEARCH_STR_VALUE",
            BUNDLE_SEARCH_STR_COLUME = "BUNDLE_SEARCH_STR_COLUME",
            BUNDLE_SEARCH_STR_ALL_COLUME = "BUNDLE_SEARCH_STR_ALL_COLUME",
            BUNDLE_IS_SEARCH = "BUNDLE_IS_SEARCH",
            BUNDLE_CURRENT_PAGE = "BUNDLE_CURRENT_PAGE",
            BUNDLE_CURRENT_POSITION = "BUNDLE_CURRENT_POSITION",
            BUNDLE_IS_DATAUPDATE = "BUNDLE_IS_DATAUPDATE",
            BUNDLE_COUNTUTILITIES = "BUNDLE_COUNTUTILITIES",
            BUNDLE_HAS_BATCH_CRASH_CACHE = "BUNDLE_HAS_BATCH_CRASH_CACHE",
            BUNDLE_F_DATA_ADD = "BUNDLE_F_DATA_ADD",
            BUNDLE_F_IMG_ADD = "BUNDLE_F_IMG_ADD",
            BUNDLE_F_SHOW_SERIAL = "BUNDLE_F_SHOW_SERIAL",
            BUNDLE_F_FormData = "BUNDLE_F_FormData",
            BUNDLE_DEL_FILE = "BUNDLE_DEL_FILE",
            BUNDLE_NEW_FILE = "BUNDLE_NEW_FILE",
            BUNDLE_SERIAL_MAP = "BUNDLE_SERIAL_MAP",
            BUNDLE_F_FormImageData = "BUNDLE_F_FormImageData",
            BUNDLE_F_TableImageData = "BUNDLE_F_TableImageData",
            BUNDLE_WATERMARK_INFO = "BUNDLE_WATERMARK_INFO",
            BUNDLE_IS_Original_g = "BUNDLE_IS_Original_g",
            BUNDLE_F_ItemAppFile = "BUNDLE_F_ItemAppFile",
            BUNDLE_gItemAppFile = "BUNDLE_gItemAppFile",
            BUNDLE_F_TableItemAppFile = "BUNDLE_F_TableItemAppFile";
    /**
     * Built once, when the class is first loaded, from the external storage root plus the DCIM
     * folder and a trailing "/Camera/", so file names can be appended directly; it is not rebuilt
     * if the storage location changes later.
     */
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory()
            + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    private Bundle bundle, bundleCount;
    private Context mContext;
    private ImageFileUtility imageFileUtility;
    private AppMain appMain;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private Dialog dialog, alertdig;
    private EditText mEditText, edtFilter_search, edtFilter_colume;
    private AlertDialogHelper alertDialogHelper;
    private ScrollView svDynamic;
    private LinearLayout llDynamic;
    private WebView webViewImage;
    private ImageView mImageViewPhoto;
    private DynamicDataObject dynamicDataObject;
    private MDSLocationService mdsLocationService;
    private Handler handler_AttachFile, handler_SaveFile, handler_MediaType;
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private AppAsyncTask.GetImageTask getImageTask;
    private Thread mThread_AttachFile, thead_GetPhotoItem;

    private Handler mainHandler;

    private String strCustCode, strContractCode;
    private List<ItemDynamicObject> lstObject;


    private int iSerial;
    private ItemPlace myItemPlace;
    private Intent intent;
    private View mFileView;
    private TextView tvNotFountRemind;
    private ExecutorService service;

    private RelateImageLoader imageAttachRunner;// 影像下載
    private boolean isNew;
    private boolean isFlow;

    private TextView tvSerial, tvOriginal_g, tvSumOfData, tvCurrentPos;
    private Button btnPrev, btnNext;

    /**
     * Lookup maps from string keys to integer indexes, one for objects and one for rows.
     */
    private HashMap<String, Integer> mapObjectIdx, mapRowIdx;

    private String sAllCol, edtsCol, edtsValue;


    private List<ItemListData> lstDataListItem_MediaType;
    //filter查詢欄的drop down list
    List<ItemListData> lstDataListItem_SearchCol;

    private int position;
    private int intCurrentPage;
    private boolean isChangeData;
    private boolean isBatchRestore;

    //Dynamic設定
    private int iRowindex;
    /**
     * Final without an initializer, so every constructor must assign it exactly once or the class
     * will not compile.
     */
    private final int tableRowBgColors;
    /**
     * Same rule as tableRowBgColors: every constructor must assign it exactly once.
     */
    private final int tableColTextColor;
    private String strIMG_FORDER, strForm_id, strJobSN, strTable_SN, strForm_sn, strIMG_ACTION;
    private String strReply_user_id;

    private boolean isHiddenDel;


    private ItemDynamicTableRow mItemDynamicTableRow;
    private ItemDynamicSections mItemDynamicSections;

    /**
     * Dynamic tables keyed by string.
     */
    private HashMap<String, ItemDynamicTable> mapTable;

    private HashMap<String, String> mapAttrWMSrc;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private List<ItemDynamicTableRow> mLstItemDynamicTableRow;
    /**
     * Attachment lists keyed per table; each key holds its own list.
     */
    private Map<String, List<ItemFormAttach>> mapTableAttach;
    /**
     * App file lists keyed per table, parallel to mapTableAttach.
     */
    private Map<String, List<ItemAppFile>> mapTableItemAppFile;
    private String sSerial, sFormData, strAction;

    private ItemJobForm mItemJobForm;
    private ItemFormData mItemFormData;
    ItemFormAttach mItemFormAttach, newItemFormAttach;
    private ItemFormAttach gItemFormAttach;

    private AppUtilityEnum$FileActionType fileActionType;
    private ItemJobPiLoc mItemJobPiLoc;
    private boolean isClear, isDataChange, isSearch;

    //onActivityForResult()時待存資料
    private List<ItemJobFormDefaultValue> lstDefaultValue;
    private List<ItemFormAttach> lstFormAttach;
    //新增檔案
    private HashMap<String, ItemFormAttach> mapFormAttachAdd;
    //刪除舊檔
    private ArrayList<String> lstDelFile, lstNewFile;

    //附件模組
    private List<ItemAppFile> lstItemAppFile;
    //新增檔案
    private HashMap<String, ItemAppFile> mapItemAppFileAdd;
    //刪除舊檔
    private ArrayList<String> lstDelAppFile, lstNewAppFile;
    private ItemAppFile gItemAppFile;
    private ItemAppFormKey mItemAppFormKey;
    private Handler handler, handler_file_picker_Dialog, handler_Dialog, handler_SelCol_Dialog;
    //附件模組 End

    private boolean isSysRecovery;
    private int intSysRecoveryPage;
    /**
     * Item keys kept for rebuilding the page after a system recovery, together with
     * intSysRecoveryPage.
     */
    private ArrayList<String> lstSysRecoveryItemKey;
    private boolean isDataUpdate, isOriginal_g, isImageShow;


    private boolean isFromCamera;
    private boolean isGetInfoByEXIF;
    private boolean noLocationPermisson, isHasLocation, isBaiduMap, isHasGooglePlayService;

    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle, GPSInfoTypeTypeBD;

    private String sGetPhotoItemPath;
    private String[] sGetPhotoItemPathArray;

    private List<ItemLoadImage> lstItemLoadImage;
    private String strImageErrMsg, gsImageFilePath;

    /**
     * Request code kept alongside sGetPhotoItemPath and sGetPhotoItemPathArray for the pending
     * photo item.
     */
    private int iGetPhotoItemRequestCode;

    boolean isOnlySyncDB;
    private ProgressBar pbImage;

    boolean isCanAttachFile;
    /**
     * Consecutive error count, compared with iErrCountMax.
     */
    private int iErrCount;

    private View.OnClickListener objectClickListener;
    DialogInterface.OnCancelListener canceleInitLocationListener;

    /**
     * Marks that instance state was saved, for checks made after onSaveInstanceState.
     */
    private boolean isSaveInstance;
   private boolean isLaunchCamera;
    /**
     * Launcher for started activities; AndroidX requires it to be registered before the activity
     * reaches STARTED.
     */
    ActivityResultLauncher<Intent> mGetResult;
   private String gsG_Form_id;

    /**
     * Static, so it outlives this instance and is shared by every instance of the activity;
     * whatever is assigned here stays reachable until it is replaced.
     */
    public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;

    //Offline DB
    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener;
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener;

    // 位置檔不存在或是非手機拍攝之資料都記錄在這
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    /**
     * Pick mode of the media request in progress.
     */
    private PickMediaPickerCore.PickMode nowACTION_PICK;
   private boolean isReLoginCall;
}
