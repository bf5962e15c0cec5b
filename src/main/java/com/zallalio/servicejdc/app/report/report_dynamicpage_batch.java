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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.FileActionType;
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
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.Date;
import java.util.Objects;
import android.net.Uri;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.io.File;
import java.util.UUID;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.report.OnAddressListener;
import com.google.gson.reflect.TypeToken;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.utilities.GsonHelper;
import java.io.IOException;
import android.content.ActivityNotFoundException;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import android.app.Activity;
import android.graphics.Bitmap;
import app.attach.AttachImageHost;
import app.dialog.LocationCallback2;
import app.filecopy.FileCopy;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import com.google.gson.Gson;
import android.view.ViewGroup;
import com.zallalio.servicejdc.app.network.McpUtility;
import android.Manifest;
import android.app.AlertDialog;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import java.util.Calendar;
import androidx.annotation.NonNull;
import com.zallalio.servicejdc.app.config.AppConfig;
import java.util.concurrent.Executors;
import app.attach.ImageHostDelegate;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.qrcode_scan;


/**
 * 批次編輯動態表單資料的Activity
 */
/**
 * An activity for editing one row of a dynamic batch table. Its state is rebuilt from the launch
 * cache, the saved bundle and a crash cache, in that order.
 */
// Batch editing page for dynamic report tables.

public class report_dynamicpage_batch extends AppBaseActivity implements ActivityResultListener, AttachmentListener, LocationCallback2, AttachImageHost {
    //main entity.
    public final static String TAG = report_dynamicpage_batch.class.getSimpleName();

    static final int RESULT_DIALOG_ID = 1;
    /**
     * Request code used both for the camera permission request in doTakePhoto and for the camera
     * result in onActivityResult. runGetPhotoItem and putPhotoItem treat every other request code
     * as a gallery pick, so a new photo source needs its own branch in both places.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * Ceiling for consecutive image errors. getImageErrorCountMax returns the same value, 10,
     * written as a literal, so changing one of them does not change the other.
     */
    private static final int iErrCountMax = 10;// 告警錯誤連續最上限

    /**
     * Search and QR-scan buttons of the filter bar. setView looks them up and setListener routes
     * both through objectClickListener.
     */
    private ImageButton ibtnSearch, ibtnScan;

    /**
     * Keys for saved-bundle and cache entries. The readers (getCacheData, getBundleDataByDb,
     * getActivityCrashCache, recoveryBatchTable) and the writers (saveBatchTableData,
     * saveCacheWhenSystemRelease, onSaveInstanceState) spell the keys as string literals instead
     * of using these constants. The launch-cache keys BUNDLE_CustCode and BUNDLE_ContractCode have
     * no constant at all. A renamed key must therefore be changed at every literal as well.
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
     * Camera folder under the external storage root. doTakePhoto writes the capture file here only
     * below Android Q, through FileUtility.getAlbumDir, and throws IOException when that call
     * returns null.
     */
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory()
            + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    /**
     * Launch extras read in onCreate. initItem takes the serialized CountUtilities from them and
     * configures DynamicDataObject only when the extras exist, so a launch without extras skips
     * that whole step.
     */
    private Bundle bundle, bundleCount;
    private Context mContext;
    /**
     * Photo and attachment store built in initItem from the image action and folder strings of the
     * launch cache. addImage, putPhotoItem, runGetPhotoItem and the recovery binding in showData
     * report an error or skip the work while it is still null.
     */
    private ImageFileUtility imageFileUtility;
    /**
     * Application object. Every launch, release and batch cache read or write in this activity
     * goes through it, as do saved parameters such as the watermark color.
     */
    private AppMain appMain;
    /**
     * Progress dialog helper keyed by task code or by a string key. The message handlers open,
     * advance and close entries on it, the offline DB listener reuses it for DB downloads, and
     * onDestroy closes every entry.
     */
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    /**
     * alertdig holds the one list dialog in use. Every place that shows a list dialog first checks
     * isShowing, so a second request while one is open is dropped rather than stacked. dialog is
     * only stored and returned through setDialog and getDialog for the image host.
     */
    private Dialog dialog, alertdig;
    /**
     * mEditText is the form field waiting for a QR or map result. onActivityResult fills it and
     * then sets it to null. When it is already null, a QR result goes into the search box and
     * triggers a filter instead.
     */
    private EditText mEditText, edtFilter_search, edtFilter_colume;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Scroll view and container of the generated row form. showData removes every child of
     * llDynamic, adds one view per template item and then scrolls svDynamic back to the top.
     */
    private ScrollView svDynamic;
    private LinearLayout llDynamic;
    /**
     * Full-size image viewer supplied by the image host through setWebViewImage. Message 10080
     * loads the downloaded big photo into it as HTML built by AppUtility.getHtml.
     */
    private WebView webViewImage;
    /**
     * Image view that receives the next captured or picked photo. setImageItemOnClick sets it,
     * addImage binds the new attachment to it on the UI thread, and clearing an image sets it back
     * to null so a late photo has nowhere to land.
     */
    private ImageView mImageViewPhoto;
    /**
     * Form builder and value holder created in getBundleDataByDb. showData, checkFormData,
     * checkLinkingUp, onSaveInstanceState, onDestroy and the listener callbacks call it without a
     * null check, so it must exist by the time initItem returns.
     */
    private DynamicDataObject dynamicDataObject;
    //Service
    private MDSLocationService mdsLocationService;
    /**
     * Async task factory bound to handler. Download progress and results therefore arrive as
     * messages 10101 to 10103, 14502 and 10080 in that handler; onDestroy releases it.
     */
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private AppAsyncTask.GetImageTask getImageTask;
    // --File_Upload------------------------------------------------------
    private Thread mThread_AttachFile, thead_GetPhotoItem;

    /**
     * Handler returned by getMainHandler for the image host. It adds no behaviour of its own, and
     * onDestroy drops it together with the thread pool.
     */
    private Handler mainHandler;
    /**
     * One ItemDynamicObject per column of the current row, in column order. showData rebuilds it
     * together with mapObjectIdx, which maps each item id to its index here, and checkFormData
     * reads the field views back out of it in the same order.
     */
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    //Moving/Saving the front tracking/next investigation
    private int iSerial = -1;
    //-- 定位資訊 --//
    private ItemPlace myItemPlace;
    private Intent intent;
    /**
     * File field view that receives the next picked file. setFileItemOnClick and setFileItemDetete
     * set it. runGetFileItem or the recovery branch of showData binds the file into it and then
     * clears it, and onSaveInstanceState stores its item key so the binding can resume after
     * recreation.
     */
    private View mFileView;
    /**
     * Shown by showData when the visible row list is empty, for example after a search with no
     * hits.
     */
    private TextView tvNotFountRemind;
    /**
     * Fixed pool of three worker threads created in onCreate and handed to RelateImageLoader for
     * image jobs. setMapTableImageChange and onDestroy call shutdownNow on it.
     */
    private ExecutorService service;

    // -----------------------------------------------------------
    private RelateImageLoader imageAttachRunner;// 影像下載
    /**
     * 表單是否為新建
     */
    private boolean isNew;
    /**
     * Launch flag read from BUNDLE_ISFLOW, reset to false before the launch cache is read, and
     * passed to createItemView for every template item in showData.
     */
    private boolean isFlow;

    /**
     * Row label, original-photo mark, total-count label and page label. assignCurrentRowData and
     * setPageData write the page as pagePlusOne/visibleRows and show the total of the unfiltered
     * table only when a filter hides rows.
     */
    private TextView tvSerial, tvOriginal_g, tvSumOfData, tvCurrentPos;
    /**
     * Paging buttons. setPageData hides whichever one would leave the visible list, and
     * objectClickListener still clamps the position.
     */
    private Button btnPrev, btnNext;

    /**
     * 媒體類型選項
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
    //filter查詢欄的drop down list
    List<ItemListData> lstDataListItem_SearchCol;

    /**
     * 當前頁碼
     */
    private int position;

    /**
     * 當前頁碼--位置--檢核用
     */
    private int intCurrentPage = -1;
    /**
     * 資料是否異動過
     */
    private boolean isChangeData;
    /**
     * 是否為重作
     */
    private boolean isBatchRestore;

    /**
     * 選擇的TableRow的Index
     */
    //Dynamic設定
    private int iRowindex = -1;

    /**
     * TableRow 背景顏色
     */
    private final int tableRowBgColors = R.color.White;

    /**
     * 欄位文字顏色
     */
    private final int tableColTextColor = R.color.Black;
   /**
    * Copied into every new ItemFormAttach that addImage builds. getBundleDataByDb resets it to
    * empty before it reads BUNDLE_REPLY_USER_ID.
    */
   private String strReply_user_id = "";

    /**
     * 是否隱藏刪除的Row
     */
    private boolean isHiddenDel;


    /**
     * Row being edited. assignCurrentRowData points it at an entry of the visible list,
     * checkFormData replaces its columns with the values read from the form, and
     * changeMapTableRowData writes it back into the table held in mapTable.
     */
    private ItemDynamicTableRow mItemDynamicTableRow;
    //Table
    //-- 接收模板數據 --//
    private ItemDynamicSections mItemDynamicSections;

    /**
     * Tables keyed by section sn, the master copy of all rows. getOriginRowData deep-clones the
     * entry for strTable_SN, so paging and filtering work on copies, and only
     * changeMapTableRowData writes edited rows back here.
     */
    private HashMap<String, ItemDynamicTable> mapTable = new HashMap<>();

    /**
     * 浮水印來源設定(相機/相簿)
     */
    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
    /**
     * Watermark lines for the next photo. setImageItemOnClick rebuilds it from the item
     * attributes. doTakePhoto and doPickPhotoFromGallery set it to null when their source has
     * watermarking turned off. bundleLocationLaunchCamera replaces each line whose content is
     * exactly [location] with the resolved text before launching.
     */
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    /**
     * Rows currently paged through: either every row from getOriginRowData or the hits of
     * getFilter. getFilter clears and refills this list in place, so it must already be non-null
     * when a search runs.
     */
    private List<ItemDynamicTableRow> mLstItemDynamicTableRow;

    /**
     * 批次附件
     */
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();

    /**
     * File attachments per table sn. updateRowData removes deleted file ids from the entry for
     * strTable_SN, and saveBatchTableData serializes the whole map into the batch cache.
     */
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();
    /**
     * Form內容
     */
    private String sFormData;

    /**
     * Parsed from sFormData when strJobSN is empty. getAttachFormInfo returns either this or the
     * ItemFormData parsed in the other case, by the same test.
     */
    private ItemJobForm mItemJobForm;
    //Data
    private ItemFormData mItemFormData;
    ItemFormAttach mItemFormAttach, newItemFormAttach;
    /**
     * 附件-上傳物件
     */
    private ItemFormAttach gItemFormAttach;

    /**
     * Which picker setFileItemOnClick opens. It keeps its previous value when the view's
     * file-source tag matches none of both, video or file. It is saved by its code and restored
     * with valueOf across recreation.
     */
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;//預設純檔案
    /**
     * Location data passed to DynamicDataObject.setJobPiLoc. Each cache reader and writer carries
     * it under BUNDLE_PI_LOC, and the writers skip it when it is null.
     */
    private ItemJobPiLoc mItemJobPiLoc;
    /**
     * 是否為搜尋
     */
    /**
     * 是否編輯過資料
     */
    //Search
    private boolean isClear, isDataChange, isSearch;

    /**
     * 預設值
     */
    //onActivityForResult()時待存資料
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();

    //-- 暫存回傳附件 --//
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();

    //新增檔案
    private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<>();

    //附件模組
    //-- 暫存回傳檔案 --//
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();

    //新增檔案
    private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<>();
    /**
     * File currently being opened, saved or attached. The attach and media-type handlers act on it
     * only when its id equals the id carried by the chosen list item. onSaveInstanceState stores
     * it, so a file picked just before a recreation can still be bound.
     */
    private ItemAppFile gItemAppFile;
    /**
     * Form key read from BUNDLE_ITEM_FORM_DATA in the launch cache and passed to saveAttachCache
     * in saveBatchTableData.
     */
    private ItemAppFormKey mItemAppFormKey;
    //附件模組 End

    /**
     * 是否是從系統重建
     */
    ///////////////////////////////////////////////////
    private boolean isSysRecovery;

    /**
     * 重建頁碼
     */
    private int intSysRecoveryPage = -1;

    /**
     * 重建key item
     */
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();
    /**
     * 是否有異動過資料
     */
    /**
     * 是否顯示圖片中
     */
    // ------------------------------------------------
    private boolean isDataUpdate, isOriginal_g, isImageShow;


    /**
     * Whether the photo in progress comes from the camera. bundleLocationLaunchCamera uses it to
     * choose between launchCamera and launchGallery, and addImage passes it to the watermark
     * compression.
     */
    private boolean isFromCamera = true;
    // --ImageWaterMark-------------------------------------------------
    private boolean isGetInfoByEXIF;
    //-- 是否使用百度地址--//
    private boolean noLocationPermisson, isHasLocation, isBaiduMap, isHasGooglePlayService;

    // --Multi_Camera----------------------------------------------------
    private String sGetPhotoItemPath;
    /**
     * URIs of a multi-image pick, kept so that a pick interrupted by recreation can be replayed by
     * putPhotoItem from initData. Only runGetPhotoItem, outside SINGLE mode, fills it.
     */
    private String[] sGetPhotoItemPathArray;

    /**
     * Images being downloaded for display. The string index sent with message 10080 is a position
     * in this list, so the list must not be reordered while downloads are running.
     */
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();

    /**
     * get actual image from Camera
     */
    private int iGetPhotoItemRequestCode;

    /**
     * 僅下載Local DB
     */
    boolean isOnlySyncDB;
    private ProgressBar pbImage;

    /**
     * Whether the user may add attachments. initItem reads it from getCanAttachFileFlag, and a
     * successful relogin in message 10002 updates the stored flag. While it is false, image and
     * file taps only show a toast.
     */
    boolean isCanAttachFile = true;
    /**
     * Image error counter for the image host, read through getImageErrorCount and raised by
     * increaseImageErrorCount.
     */
    private int iErrCount;

    /**
     * 顯示資料OnClickListener
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A click arriving within clickCheckTime of the previous one is dropped unless the
            // form has unsaved changes. A quick second tap therefore still saves or pages when
            // there is data to keep.
            long clickTime = new Date().getTime();
            if (!isClickOverCheckTime(clickTime, v.getId(), clickCheckTime)) {
                if (!isChangeData) return;
            }
            Bundle b = new Bundle();
            Intent it = new Intent();

            switch (v.getId()) {

                // Cancel discards the batch cache and the batch attachment cache, so the next
                // launch cannot restore this editing session.
                case R.id.include_head_bar_rlLeft:
                    clearBatchTableCache();
                    finish();
                    break;

                case R.id.include_head_bar_rlRight://儲存
                    // checkLinkingUp writes the visible form back into the row. It returns true
                    // when the action must stop: a pending focus, a formula still calculating, or
                    // a row that fails validation. isClear is reset on each early return because
                    // the final reset at the end is then skipped.
                    if (checkLinkingUp(v)) {
                        isClear = false;
                        return;
                    }
                    // Saves the whole batch with the crash flag false, so the next launch does not
                    // treat it as a crash restore, then returns ACT_FORM_WHOLE_TABLE to the
                    // caller.
                    saveBatchTableData(false);
                    setResult(AppConfig.ACT_FORM_WHOLE_TABLE, it);
                    finish();
                    break;

                // A tap on the column field opens the column picker. If the tap landed on the
                // clear icon, the field is only emptied and the keyboard hidden.
                case R.id.report_dynamicpage_batch_edtFilter_colume:
                    if (!isClear) {
                        showColumnsDialog();
                    } else {
                        ((EditText) v).setText("");
                        hideSoftInputWindow(mContext, v);
                    }
                    break;
                // The search field reacts only to taps on its clear icon. During a search,
                // clearing it first saves the current row through checkLinkingUp, then reloads
                // every row and returns to the row being edited. Outside a search it just empties
                // the text.
                case R.id.report_dynamicpage_batch_edtFilter_search:
                    if (!isClear) {
                        return;
                    } else {
                        if (isSearch) {
                            if (checkLinkingUp(v)) {
                                isClear = false;
                                return;
                            }
                            hideSoftInputWindow(mContext, v);
                            // iSerial is the current row's index in the full table, so after
                            // showAllData it is also the row's page. Example: the first search hit
                            // is original row 4, so iSerial is 4 and the full list opens on page
                            // 4, labelled 5/n. With no known index, paging restarts at page 0.
                            if (iSerial >= 0) {
                                position = iSerial;
                                intCurrentPage = iSerial;
                            } else {
                                initPageParam();
                            }
                            ((EditText) v).setText("");
                            showAllData();
                        } else {
                            ((EditText) v).setText("");
                        }
                    }


                    break;

                //查詢顯示
                case R.id.report_dynamicpage_batch_ibtnSearch:
                    if (checkLinkingUp(v)) {
                        isClear = false;
                        return;
                    }
                    // Filters with the chosen column and the typed words; getFilter holds the
                    // matching rules.
                    getFilter(edtFilter_colume.getText().toString(), edtFilter_search.getText().toString());
                    break;
                //掃描QRCode
                case R.id.report_dynamicpage_batch_ibtnScan:
                    if (checkLinkingUp(v)) {
                        isClear = false;
                        return;
                    }
                    // A scan needs a column to search in. Setting mEditText to null tells
                    // onActivityResult to put the scanned text into the search field and run
                    // getFilter.
                    if (isEmptyString(edtFilter_colume.getText().toString())) {
                        showToast(getString(R.string.colume_condition_hint));
                        isClear = false;
                        return;
                    }
                    mEditText = null;
                    showQRcodeScan();
                    break;
                case R.id.report_dynamicpage_batch_btnPrev:
                    if (checkLinkingUp(v)) {
                        isClear = false;
                        return;
                    }
                    // Previous page, clamped at 0. intCurrentPage mirrors position so that
                    // showData keeps the page.
                    position = position > 0 ? position - 1 : 0;
                    intCurrentPage = position;
                    showData(null);
                    break;

                case R.id.report_dynamicpage_batch_btnNext:
                    if (checkLinkingUp(v)) {
                        isClear = false;
                        return;
                    }
                    // Next page, clamped at the last index: --rowSum turns the count into the last
                    // index before the compare. Example with 5 rows: position 4 stays 4 and
                    // position 2 becomes 3. With no rows nothing happens.
                    int rowSum = getTabRowSum();
                    if (rowSum > 0) {
                        position = position < --rowSum ? position + 1 : rowSum;
                        intCurrentPage = position;
                        showData(null);
                    }
                    break;
            }

            // Every handled tap consumes the clear-icon flag set by the touch listener in
            // setClearButton.
            isClear = false;
        }

    };

    /*
     * 定位資訊取得中斷
     * */
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the location wait still opens the camera or gallery, with whatever
            // location text is available; cancleGetLocation chooses that text.
            cancleGetLocation();
        }
    };

    /**
     * 是否使用onSaveInstanceState功能
     */
    private boolean isSaveInstance;
   /**
    * Set by callbackgetCoordinate on the first coordinate, so later fixes do not launch the camera
    * a second time. doTakePhoto and doPickPhotoFromGallery clear it before they show the location
    * wait.
    */
   private boolean isLaunchCamera;

    /**
     * 檔案選擇結果
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Result of the video capture screen. Only result code ACT_VIDEO_RECORD with data counts
        // as a new file; any other result is ignored.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        if (resultCode == AppConfig.ACT_VIDEO_RECORD && data != null) {
            runGetFileItem(data);
        }
    });

    /**
     * Form id whose extend DB is being downloaded or swapped. callSyncDBData sets it, and the
     * offline DB callbacks use it to check and swap that form's DB.
     */
    private String gsG_Form_id = "";

    /**
     * Static so table-image code can reach this activity's listener without a reference to the
     * activity. initItem assigns it and setListener passes it to setTableImageListener; a newer
     * instance overwrites it.
     */
    public static DynamicDataObject.DynamicDataListener dynamicDataObjectListener;

    /**
     * 離線DB下載/切換事件
     */
    //Offline DB
    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {

        // After a DB swap there are three outcomes. If the form DB still needs an update, the
        // retry dialog opens. If extend items were missing earlier, they are retried first.
        // Otherwise the form is redrawn and the progress dialog closed.
        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUtility.baseDBHelper.isFormDbUpdateNeeded(gsG_Form_id, true)) {
                        if (rateDialog != null && rateDialog.isProgressShowing()) {
                            rateDialog.closeProgressDialog();
                        }
                        showExtendErrorFromDownLoad("");
                        return;
                    }
                    if (lstErrorItemNotFound != null && lstErrorItemNotFound.size() > 0) {
                        dynamicDataObject.retryExtendDBItems(lstErrorItemNotFound);
                        return;
                    }
                    showData(null);
                    if (rateDialog != null && rateDialog.isProgressShowing()) {
                        rateDialog.closeProgressDialog();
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
            // The high-priority download for this form finished, so its DB file is swapped in;
            // onChangeDBAllDoneEnd continues after the swap.
            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadFail(String aExtend_id, ItemAppStatus status) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadFinish(String aExtend_id, ItemAppStatus status) {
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
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode code, final ItemAppStatus mItemAppStatus) {
            // Without network, a waiting DB version is still swapped in. Otherwise the form is
            // drawn with whatever is on the device. A failure status is shown only when the sync
            // was started by a missing-item error, which is what isOnlySyncDB marks.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onNoNetWorkEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUtility.baseDBHelper.isDbVersionWaiting(gsG_Form_id)) {
                        swapDBFile(gsG_Form_id);
                        return;
                    }
                    if (rateDialog != null && rateDialog.isProgressShowing()) {
                        rateDialog.closeProgressDialog();
                    }
                    if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                        showToast(mItemAppStatus.getMsg(), Gravity.CENTER);
                    }
                    showData(null);
                }
            });
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            // The relogin reports back through this.handler, whose case 10002 parses the login
            // result.
            reLoginBack(report_dynamicpage_batch.this, report_dynamicpage_batch.this.handler, false, isReLoginCall);
        }

        @Override
        public void setRate(int iRate, AppApiUtility.AppAsyncTaskCode code) {
            // The first rate callback opens the progress dialog and clears other loading
            // indicators; later callbacks only move the bar.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + iRate);
            if (rateDialog != null) {
                if (rateDialog.isProgressShowing()) {
                    rateDialog.setRateForTask(code, iRate);
                    return;
                }
                rateDialog.showProgressDialogForCode("", code, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, iRate);
                clearAllLoading();
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (rateDialog != null && rateDialog.isProgressShowing()) {
                rateDialog.closeRateDialogForTask(code);
            }
        }
    };

    /**
     * 動態表單物件事件
     */
    private DynamicDataObject.DynamicDataObjectListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataObjectListener() {

        @Override
        public void calcHours(View view, boolean isCalc) {
        }

        @Override
        public void onDataChage(boolean isChange) {
            if (isChange) {
                if (dynamicDataObject.hasSignedData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setDataChanged(true);
                isChangeData = isChange;
            }
        }

        @Override
        public void onExendDBFileNotFound(String aMoreInfo, ArrayList<ItemAppAssociatedObject> list) {
            // Keeps its own copy of the missing items (ArrayList.clone copies the list, not the
            // items) for retryExtendDBItems after the sync, then asks whether to download.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) list.clone();
            showExtendErrorFromDataChange(aMoreInfo);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess) {
            // After a successful extend DB text lookup, the view that triggered it is clicked
            // again so its own action runs with the loaded data. The trigger is reset before the
            // click so the click does not start another lookup.
            if (isSuccess && dynamicDataObject.getExtendDBTriggerView() != null) {
                dynamicDataObject.resetExtendDBTrigger();
                dynamicDataObject.getExtendDBTriggerView().performClick();
            }
            dynamicDataObject.finishExtendDBTextChange();
            closeLoading();
        }

        @Override
        public void onExendDBTextChangeStart() {
            showLoading(report_dynamicpage_batch.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onImageItemClear(ImageView view) {
            // Clearing an image removes it from the added-image map by file id and records its
            // att_path in lstDelFile. updateRowData later drops table attachments whose att_path
            // appears in that list.
            ItemFormAttach itemFormAttach = (ItemFormAttach) view.getTag(R.id.tag_image_data);
            if (itemFormAttach != null) {
                if (mapFormAttachAdd != null) {
                    mapFormAttachAdd.remove(itemFormAttach.getFile_id());
                }
                if (!AppUtility.isEmptyString(itemFormAttach.getAtt_path())) {
                    lstDelFile.add(itemFormAttach.getAtt_path());
                }
            }
            view.setImageDrawable(null);
            view.setTag(R.id.tag_item_source, null);
            view.setTag(R.id.tag_item_value, null);
            view.setTag(R.id.tag_image_data, null);
            isDataUpdate = true;
            mImageViewPhoto = null;
            imageAttachRunner.clearImage(view);
        }

        @Override
        public void onTableLoadDataFinish(String aTableSN) {
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable editable, boolean isCall) {
            if (dynamicDataObject != null) {
                // Formulas run against the current row's objects, so mapObjectIdx must match
                // lstObject for their lookups to resolve.
                dynamicDataObject.runFormulaAfterTextChanged(lstObject, mapObjectIdx, view, editable.toString(), isCall);
            }
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean hasFocus) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFormulaOnFocusChange(lstObject, mapObjectIdx, view, hasFocus);
            }
        }

        @Override
        public void setFileItemDetete(View view) {
            if (view != null) {
                mFileView = view;
                // deleteFileItem receives lstDelAppFile, which updateRowData later reads as file
                // ids to drop. The file also leaves the added-file map so it is not saved as new.
                dynamicDataObject.deleteFileItem(view, lstDelAppFile);
                ItemAppFile itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                if (itemAppFile != null && mapItemAppFileAdd.containsKey(itemAppFile.getFile_id())) {
                    mapItemAppFileAdd.remove(itemAppFile.getFile_id());
                }
                gItemAppFile = null;
            }
            isDataUpdate = true;
        }

        @Override
        public void setFileItemObject(View view, String aFileID) {
            // Finds the ItemAppFile for a stored file value, in this order: files already loaded
            // for the table, the file cached on the view's tag, the cache DB during a batch
            // restore or the base DB otherwise, and finally a new item built from the parsed
            // value. A file known only by its stored value therefore still shows.
            View mainView = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (mainView != null) {
                ItemAppFile itemAppFile = null;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    // parseFileValue splits the stored value. The fallback below reads index 0 as
                    // the file id, 1 as the name and 2 as the size.
                    String[] fileValues = dynamicDataObject.parseFileValue(aFileID);
                    String sFileId = fileValues != null ? fileValues[0] : "";
                    if (!isEmptyString(sFileId)) {
                        if (lstItemAppFile != null) {
                            for (ItemAppFile item : lstItemAppFile) {
                                if (item.getFile_id().equalsIgnoreCase(sFileId)) {
                                    itemAppFile = item;
                                    break;
                                }
                            }
                        }
                        if (itemAppFile == null) {
                            itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                            if (itemAppFile == null) {
                                if (isBatchRestore) {
                                    itemAppFile = AppUtility.cacheDBHelper.getCacheAppFile(sFileId);
                                } else {
                                    itemAppFile = AppUtility.baseDBHelper.getAppFile(sFileId);
                                }
                            }
                        }
                        // Builds a placeholder with status wait, a download URL derived from the
                        // file id, and the current job and form keys, so the field shows the file
                        // and opening it downloads it.
                        if (itemAppFile == null) {
                            itemAppFile = new ItemAppFile();
                            itemAppFile.setFile_id(fileValues[0]);
                            itemAppFile.setFile_name(fileValues[1]);
                            itemAppFile.setFile_size(fileValues[2]);
                            itemAppFile.setAtt_url(AppUtility.dataprocess.getAttachFileUrl(fileValues[0]));
                            itemAppFile.setAtt_desc("");
                            itemAppFile.setFile_cache_path("");
                            itemAppFile.setFile_job_sn(strJobSN);
                            itemAppFile.setFile_trace_sn("");
                            itemAppFile.setFile_form_sn(strForm_sn);
                            itemAppFile.setFile_form_id(strForm_id);
                            itemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            itemAppFile.setApp_orderby(0);
                            itemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }
                View hintView = (TextView) mainView.getTag(R.id.tag_file_view_hint_obj);
                ImageView ivDelIcon = (ImageView) mainView.getTag(R.id.tag_file_view_delicon_obj);
                TextView tvFileName = (TextView) mainView.getTag(R.id.tag_file_view_filename_obj);
                TextView tvFileSize = (TextView) mainView.getTag(R.id.tag_file_view_filesize_obj);
                // With a file, the view's tag gets a clone, and the name, size and delete icon are
                // shown while the hint hides. Without one, the tag and texts are cleared, the hint
                // is shown, and the main view turns INVISIBLE so it keeps its space in the layout.
                if (itemAppFile != null && imageFileUtility != null) {
                    view.setTag(R.id.tag_file_view_filedata, itemAppFile.buildClone());
                    if (tvFileName != null) {
                        tvFileName.setText(itemAppFile.getFile_name());
                        tvFileName.setVisibility(View.VISIBLE);
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText(itemAppFile.getFile_size());
                        tvFileSize.setVisibility(View.VISIBLE);
                    }
                    if (ivDelIcon != null) {
                        ivDelIcon.setVisibility(View.VISIBLE);
                    }
                    if (hintView != null) {
                        hintView.setVisibility(View.GONE);
                    }
                    mainView.setVisibility(View.VISIBLE);
                } else {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    if (ivDelIcon != null) {
                        ivDelIcon.setVisibility(View.GONE);
                    }
                    if (hintView != null) {
                        hintView.setVisibility(View.VISIBLE);
                    }
                    if (tvFileName != null) {
                        tvFileName.setText("");
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText("");
                    }
                    mainView.setVisibility(View.INVISIBLE);
                }
                // Read-only fields never show the delete icon or hint, and stay clickable only
                // while they hold a file to open.
                if (view.getTag(R.id.tag_item_isReadonly) != null && (Boolean) view.getTag(R.id.tag_item_isReadonly)) {
                    if (ivDelIcon != null) {
                        ivDelIcon.setVisibility(View.GONE);
                    }
                    if (hintView != null) {
                        hintView.setVisibility(View.GONE);
                    }
                    // 唯讀時僅有檔案才能點選開啟
                    view.setEnabled(itemAppFile != null);
                }
            }
        }

        @Override
        public void setFileItemOnClick(View view) {
            if (view != null) {
                ItemAppFile itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                // Editable fields always react. Read-only fields react only when they already hold
                // a file, which is then opened.
                if (view.getTag(R.id.tag_item_isReadonly) == null
                        || !(Boolean) view.getTag(R.id.tag_item_isReadonly) || itemAppFile != null) {
                    mFileView = view;
                    gItemAppFile = null;
                    // An empty field starts a pick if attaching is allowed, otherwise shows a
                    // toast. A filled field goes to callFileProcess to open or save the file.
                    if (itemAppFile == null) {
                        if (isCanAttachFile) {
                            String sFileSrc = null;
                            if (view.getTag(R.id.tag_file_src_type) instanceof String) {
                                sFileSrc = (String) view.getTag(R.id.tag_file_src_type);
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + sFileSrc);
                            if (sFileSrc != null) {
                                if (sFileSrc.equals(AppUtilityEnum.FileActionType.both.getType())) {
                                    fileActionType = AppUtilityEnum.FileActionType.both;
                                } else if (sFileSrc.equals(AppUtilityEnum.FileActionType.video.getType())) {
                                    fileActionType = AppUtilityEnum.FileActionType.video;
                                } else if (sFileSrc.equals(AppUtilityEnum.FileActionType.file.getType())) {
                                    fileActionType = AppUtilityEnum.FileActionType.file;
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileActionType: " + fileActionType.getCode());
                            List<String> lstPermission = new ArrayList<>();
                            // Storage write permission is needed only up to Android P. Request
                            // code 7002 makes onRequestPermissionsResult call doPickFileAction
                            // again once permission is granted.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                lstPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                            if (!lstPermission.isEmpty()) {
                                ActivityCompat.requestPermissions(report_dynamicpage_batch.this, lstPermission.toArray(new String[lstPermission.size()]), 7002);
                                return;
                            }
                            doPickFileAction(fileActionType);
                            return;
                        }
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        return;
                    }
                    gItemAppFile = itemAppFile;
                    callFileProcess(itemAppFile);
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View view) {
        }

        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems items, boolean isOriginal) {
            // Per-tap photo state is reset so that an earlier photo, path or watermark cannot
            // carry over into this one.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null) {
                infoItemAppWaterMarkData.data.clear();
            }
            isHasLocation = false;
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imageView == null) {
                return;
            }
            // A missing read-only tag counts as read-only. Read-only images, and images that
            // already hold a picture, open in the full viewer instead of a picker.
            boolean isReadonly = imageView.getTag(R.id.tag_item_isReadonly) != null
                    ? (Boolean) imageView.getTag(R.id.tag_item_isReadonly) : true;
            if (isReadonly || imageView.getDrawable() != null) {
                imageAttachRunner.showFullImage(imageView, false);
                return;
            }
            if (!isCanAttachFile) {
                showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                return;
            }
            mImageViewPhoto = imageView;
            HashMap<String, String> item_attrsMap = items.getItem_attrsMap();
            DynamicDataObject.DynamicObjectAttr watermark_camera = DynamicDataObject.DynamicObjectAttr.watermark_camera;
            // Items without camera or album watermark settings get the defaults from
            // WaterMarkSettings before mapAttrWMSrc records the settings for both sources.
            if (item_attrsMap != null && !item_attrsMap.containsKey(watermark_camera.getCode())) {
                ItemAppWaterMarkData.WaterMarkSettings settingsCamera = ItemAppWaterMarkData.WaterMarkSettings.watermark_camera;
                item_attrsMap.put(settingsCamera.name(), settingsCamera.getDef());
            }
            mapAttrWMSrc.put(watermark_camera.getCode(), item_attrsMap.get(watermark_camera.getCode()));
            DynamicDataObject.DynamicObjectAttr watermark_album = DynamicDataObject.DynamicObjectAttr.watermark_album;
            if (!item_attrsMap.containsKey(watermark_album.getCode())) {
                ItemAppWaterMarkData.WaterMarkSettings settingsAlbum = ItemAppWaterMarkData.WaterMarkSettings.watermark_album;
                item_attrsMap.put(settingsAlbum.name(), settingsAlbum.getDef());
            }
            mapAttrWMSrc.put(watermark_album.getCode(), item_attrsMap.get(watermark_album.getCode()));
            DynamicDataObject.DynamicObjectAttr photo_src = DynamicDataObject.DynamicObjectAttr.photo_src;
            // Passed to doPickPhotoAction as isCameraOnly. photo_src equal to 1 (case-insensitive)
            // allows the album. A missing photo_src, or any other value, limits a short tap to the
            // camera.
            boolean isSelectSource = !item_attrsMap.containsKey(photo_src.getCode())
                    || !item_attrsMap.get(photo_src.getCode()).equalsIgnoreCase("1");
            boolean isNoCompress = view.getTag(R.id.tag_item_photo_no_compress) != null
                    ? (Boolean) view.getTag(R.id.tag_item_photo_no_compress) : false;
            // Watermark data is built only when the camera or the album setting is Y. Otherwise
            // the picker opens with the watermark lines already cleared at the start of this
            // method.
            if (mapAttrWMSrc.size() > 0) {
                // 相機或相簿任一設定使用浮水印
                boolean isUseWaterMark = false;
                if (mapAttrWMSrc.containsKey(watermark_camera.getCode())) {
                    String sCameraWM = mapAttrWMSrc.get(watermark_camera.getCode());
                    Objects.requireNonNull(sCameraWM);
                    isUseWaterMark = sCameraWM.equalsIgnoreCase("Y");
                }
                if (!isUseWaterMark && mapAttrWMSrc.containsKey(watermark_album.getCode())) {
                    String sAlbumWM = mapAttrWMSrc.get(watermark_album.getCode());
                    Objects.requireNonNull(sAlbumWM);
                    isUseWaterMark = sAlbumWM.equalsIgnoreCase("Y");
                }
                if (!isUseWaterMark) {
                    doPickPhotoAction(isSelectSource, isOriginal, isNoCompress);
                    return;
                }
                DynamicDataObject.DynamicObjectAttr watermark = DynamicDataObject.DynamicObjectAttr.watermark;
                if (item_attrsMap.containsKey(watermark.getCode())) {
                    String sWaterMark = item_attrsMap.get(watermark.getCode());
                    infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                    infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(sWaterMark).getItemAppWaterMarkData());
                    if (sWaterMark != null) {
                        // A watermark containing the system location token means the photo needs a
                        // location, which sends doTakePhoto through the location lookup.
                        isHasLocation = sWaterMark.contains("|sys|[location]");
                    }
                }
                DynamicDataObject.DynamicObjectAttr watermark_color = DynamicDataObject.DynamicObjectAttr.watermark_color;
                if (item_attrsMap.containsKey(watermark_color.getCode())
                        && !item_attrsMap.get(watermark_color.getCode()).equalsIgnoreCase("")) {
                    String sColor = items.getItem_attrsMap().get(watermark_color.getCode());
                    // The color is stored as an app parameter. The size is applied only when it
                    // parses as a number, for example 12.5.
                    appMain.saveParam(AppUtility.ParamKey.for_save_watermark_color_val_save, sColor, true, false);
                }
                DynamicDataObject.DynamicObjectAttr watermark_size = DynamicDataObject.DynamicObjectAttr.watermark_size;
                if (item_attrsMap.containsKey(watermark_size.getCode())
                        && !item_attrsMap.get(watermark_size.getCode()).equalsIgnoreCase("")) {
                    String sSize = items.getItem_attrsMap().get(watermark_size.getCode());
                    if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(sSize)) {
                        infoItemAppWaterMarkData.watermark_size = Float.parseFloat(sSize);
                    }
                }
            }
            doPickPhotoAction(isSelectSource, isOriginal, isNoCompress);
        }

        @Override
        public void setLocateOnClick(EditText text) {
            // Location picking is blocked when punch-time checking is on and either the device
            // time zone is not set automatically or the last server time check was suspicious; the
            // alert text says which case applies.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome checkResult = checkServerTimeByLastResultOffline(mContext, null);
            boolean timeZoneAuto = AppBaseActivity.isTimeZoneAuto(mContext);
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)
                    && (!timeZoneAuto || checkResult != null && checkResult.suspicious)) {
                String sErrMsg = getResources().getString(R.string.err_TimeZoneAutoErr);
                if (checkResult != null && checkResult.suspicious) {
                    sErrMsg = getLastCheckDecisionErrMsg(mContext, checkResult);
                }
                alertDialogHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
                return;
            }
            // mEditText receives the address when the map screen returns with ACT_SETMAP.
            mEditText = text;
            getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
        }

        @Override
        public void setMapTableImageChange(String aTableSN) {
            // Stops queued image jobs in the shared pool, then reloads the images of that table.
            service.shutdownNow();
            imageAttachRunner.reloadTableImage(aTableSN);
        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> map, HashMap<String, TableLayout> mapLayout,
                                        HashMap<String, String> mapValue) {
            showToast(map.toString(), Gravity.BOTTOM);
        }

        @Override
        public void setQRCodeScanOnClick(EditText text) {
            mEditText = text;
            // The current row must pass updateRowData before scanning, so the scanned value lands
            // on a saved row.
            if (!updateRowData()) {
                return;
            }
            showQRcodeScan();
        }

        @Override
        public void setQueryExendDBFail(String aResult) {
            showToastByMaxLen(aResult, 100);
        }

        @Override
        public void setRadioDataNotFind(String aValue) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems items) {
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow row, ItemDynamicSections sections, TableLayout layout,
                                 TableRow tableRow, HashMap<String, ItemDynamicTable> map, boolean isEdit, String aTableSN, int aIndex) {
            showToast(map.toString(), Gravity.BOTTOM);
        }

        @Override
        public void setTableImageOnClick(View view) {
        }

        @Override
        public void showFixedImage(ImageView view) {
        }

        @Override
        public void showImageItem(View view, String aFileID) {
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imageView != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.imageView = " + imageView.hashCode());
                imageAttachRunner.displayImage(imageView, view, aFileID, false);
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.warn, TAG,
                    "showImageItem.imageView is null\uff0c\u7121\u6cd5\u986f\u793a\u5716\u7247");
        }

        @Override
        public void showTableFileItem(View view, String aTableSN, String aFileID, boolean isLocalSearch) {
        }

        @Override
        public void showTableImageItem(View view, String aTableSN, String aFileID, boolean isLocalSearch) {
        }
    };

    // 位置檔不存在或是非手機拍攝之資料都記錄在這
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    /**
     * Pick mode checked by runGetPhotoItem. launchGallery also asks for SINGLE, so only the first
     * picked URI is added.
     */
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;
   /**
    * Passed to reLoginBack when the offline DB listener reports a token timeout.
    */
   private boolean isReLoginCall;

    public report_dynamicpage_batch() {

    }


    /**
     * 編輯的Table的SN
     */
    private String strTable_SN = "";

    /**
     * 要執行的動作
     */
    private String strAction = "";

    /**
     * ItemJobForm-cust_code
     */
    private String strCustCode = "";

    /**
     * ItemJobForm-contract_code
     */
    private String strContractCode = "";

    /**
     * Item id to index in lstObject. showData rebuilds it in step with lstObject, and the formula
     * and count runners receive it.
     */
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();


    /**
     * 可搜尋所有資料欄位
     */
    private String sAllCol = "";

    /**
     * 篩選欄位暫存.
     */
    private String edtsCol = "";
    /**
     * 篩選欄位內容暫存.
     */
    private String edtsValue = "";

    //刪除舊檔
    private ArrayList<String> lstDelFile = new ArrayList<>();

    /**
     * att_path values of images added in this session, appended by addImage and restored from the
     * saved bundle.
     */
    private ArrayList<String> lstNewFile = new ArrayList<>();

    //刪除舊檔
    private ArrayList<String> lstDelAppFile = new ArrayList<>();

    /**
     * File ids added in this session. bindFileView receives this list when a picked file is bound
     * to a field.
     */
    private ArrayList<String> lstNewAppFile = new ArrayList<>();

    /**
     * 照片上傳的訊息
     */
    private String strImageErrMsg = "";

    //-- 使用g地址--//
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;

    //-- 使用百度地址--//
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;

    /**
     * Path of the big photo on screen. The image host sets it, message 10080 sets it, and the 7000
     * permission result saves this file to storage.
     */
    private String gsImageFilePath = "";

    /**
     * 此項目序號
     */
    private String sSerial = "";


    /**
     * Routes async results: 10002 login, 10101 to 10103 progress open, close and rate, 14502
     * attachment download, and 10080 image download. Each case reads fixed Bundle keys written by
     * the task side.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            boolean bAsyncStatus;
            String sAsyncErrMsg;
            String sAsyncData;
            boolean isAsyncNoNetwork;

            switch (msg.what) {

                /**
                 * 登入結果
                 * Receive:Bundle(AsyncStatus,AsyncNoNetwork,AsyncErrMsg,AsyncData)
                 */
                case 10002: {

                    boolean isTokenTimeout = false;

                    bAsyncStatus = data.getBoolean("AsyncStatus");
                    isAsyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                    sAsyncErrMsg = data.getString("AsyncErrMsg");
                    sAsyncData = data.getString("AsyncData");

                    setIsRunReLogin(false);

                    // Status 0 is a successful login and also refreshes the attach-file flag.
                    // Status -2 is a token timeout. Any other status, or a result that does not
                    // parse, becomes an error message, with the default login text when none was
                    // given.
                    if (bAsyncStatus) {

                        InfoLoginApp itemResult = InfoLoginApp.convStringToItem(sAsyncData);

                        if (itemResult != null) {

                            if (itemResult.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(itemResult);
                                setCanAttachFileFlag(itemResult.getCan_attach_file());
                                setIsLoginSucc(true);

                            } else if (itemResult.getStatus().equalsIgnoreCase("-2")) {

                                isTokenTimeout = true;
                                sAsyncErrMsg = isEmptyString(itemResult.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemResult.getMsg();

                            } else {

                                sAsyncErrMsg = isEmptyString(itemResult.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : itemResult.getMsg();

                            }

                        } else if (sAsyncErrMsg.equalsIgnoreCase("")) {
                            sAsyncErrMsg = getResources().getString(R.string.err_LOGIN_default);
                        }

                    }

                    // No message closes the loading dialog. Any message sends the user back to
                    // login with the timeout flag.
                    if (isEmptyString(sAsyncErrMsg)) {

                        closeLoading();

                    } else {

                        startLogin(report_dynamicpage_batch.this, sAsyncErrMsg, isTokenTimeout, sAsyncData);

                    }

                }

                break;


                /**
                 * Receive:Bundle(AsyncTask)
                 * （更新：初始化顯示進度）
                 */
                case 10101:
                    // An unknown or missing task code falls back to tc_None so the dialog helper
                    // still gets a key.
                    AppApiUtility.AppAsyncTaskCode taskCode = null;
                    if (data.containsKey("AsyncTask")) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    if (null == taskCode) {
                        taskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    int iDialogRate = 0;
                    if (data.containsKey("AsyncDialogRate")) {
                        iDialogRate = data.getInt("AsyncDialogRate");
                    }
                    if (rateDialog != null) {
                        // Attachment downloads get a percentage dialog titled with the file name;
                        // other tasks get a plain waiting dialog.
                        if (taskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            String sFileName = "";
                            if (gItemAppFile != null) {
                                sFileName = gItemAppFile.getFile_name();
                            }
                            rateDialog.showProgressDialogForCode("", taskCode, sFileName + getResources().getString(taskCode.getLoadMsg()), 0, iDialogRate);
                        } else {
                            // 下載資料中...
                            rateDialog.showDialog("", taskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }
                    }
                    break;

                /**
                 * （更新：進度窗結束）
                 */
                case 10102:
                    AppApiUtility.AppAsyncTaskCode taskCode1 = null;
                    if (data.containsKey("AsyncTask")) {
                        taskCode1 = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    if (null == taskCode1) {
                        taskCode1 = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    if (rateDialog != null) {
                        if (taskCode1 == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            rateDialog.closeRateDialogForTask(taskCode1);
                        } else {
                            rateDialog.closeDialogForTask(taskCode1);
                        }
                    }
                    break;


                /**
                 * Receive:Bundle(AsyncTask,AsyncDialogRate)
                 * （更新：相關進度更新）
                 */
                case 10103:
                    AppApiUtility.AppAsyncTaskCode taskCode2 = null;
                    if (data.containsKey("AsyncTask")) {
                        taskCode2 = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    if (null == taskCode2) {
                        taskCode2 = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    int intRate = 0;
                    if (data.containsKey("AsyncDialogRate")) {
                        intRate = data.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    // Only attachment downloads report a rate, and only while the rate dialog is
                    // tracking.
                    if (taskCode2 == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null && rateDialog.isRateTracking()) {
                            rateDialog.setRateForTask(taskCode2, intRate);
                        }
                    }
                    break;


                /**
                 * 下載附件結果
                 * Receive:Bundle(AsyncStatus,AsyncNoNetwork,AsyncErrMsg,AsyncFileID)
                 */
                case 14502: {

                    bAsyncStatus = data.getBoolean("AsyncStatus");
                    isAsyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                    sAsyncErrMsg = data.getString("AsyncErrMsg");
                    String sAsyncFileID = data.getString("AsyncFileID");

                    // On failure an empty message is replaced by the task's default error. A
                    // success with no message opens the open-or-save choice for gItemAppFile.
                    if (bAsyncStatus) {
                        isEmptyString(sAsyncErrMsg);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + sAsyncErrMsg);
                        if (sAsyncErrMsg.equalsIgnoreCase("")) {
                            sAsyncErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }

                    if (!sAsyncErrMsg.equalsIgnoreCase("")) {
                        // 下載附件失敗
                        alertDialogHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), sAsyncErrMsg, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        // 選擇 要開啟or另存到SD卡
                        showAttachAction(report_dynamicpage_batch.this, gItemAppFile);
                    }
                }
                break;

                /**
                 * 取得圖片結果
                 */
                case 10080: {
                    bAsyncStatus = data.getBoolean("AsyncStatus");
                    sAsyncData = data.getString("AsyncData");
                    isAsyncNoNetwork = data.getBoolean("AsyncNoNetwork");
                    sAsyncErrMsg = data.getString("AsyncErrMsg");

                    if (bAsyncStatus) {
                        // AsyncData is the index that getImage passed in. The finished item is
                        // marked loaded, its big photo is shown in the web view, and the original
                        // mark appears when the file is an original photo.
                        ItemLoadImage item = lstItemLoadImage.get(Integer.valueOf(sAsyncData));
                        ItemFormAttach itemFormAttach = (ItemFormAttach) item.getItemAtt();
                        setItemLoadImageListStatus(sAsyncData, ItemLoadImage.emLoadingStatus.isLoadfinish);
                        gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();

                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                        if (tvOriginal_g != null && imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path())) {
                            tvOriginal_g.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sAsyncErrMsg.equalsIgnoreCase("")) {
                            sAsyncErrMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }

                    // Any error shows a toast and marks the item failed so it no longer counts as
                    // loading.
                    if (!sAsyncErrMsg.equalsIgnoreCase("")) {
                        showToast(sAsyncErrMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(sAsyncData, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                }
                break;

                default:
                    break;
            }

        }
    };

    /**
     * 附件動作選擇(開啟/另存)
     */
    private Handler handler_AttachFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            // Key 0 opens the chosen file and key 1 saves it to storage. The work runs on its own
            // thread, and any previous attach thread is stopped first.
            final Bundle b = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        @Override
                        public void run() {
                            ItemListData itemListData = ItemListData.convStringToItem(b.getString("data"));
                            String sFileId = itemListData.getShowData();
                            String sErrMsg = "";
                            if (itemListData.getKey().equalsIgnoreCase("0")) {
                                // 開啟
                                if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sFileId)) {
                                    AppUtility.emFileType fileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                    // Files of the application type ask for a media type first;
                                    // other files open directly with their type.
                                    if (fileType == AppUtility.emFileType.FT_application) {
                                        showMediaTypeSelect(report_dynamicpage_batch.this, gItemAppFile);
                                    } else {
                                        sErrMsg = openAttachFile(report_dynamicpage_batch.this, gItemAppFile, fileType.getType());
                                    }
                                } else {
                                    sErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                }
                            } else if (itemListData.getKey().equalsIgnoreCase("1")) {
                                // 另存到SD卡
                                sErrMsg = callSaveFileToSDCardDownload(gItemAppFile);
                            }
                            if (!isEmptyString(sErrMsg)) {
                                alertDialogHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    mThread_AttachFile.start();
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 選擇開啟檔案的媒體類型
     */
    // 檔案類型選單
    private Handler handler_MediaType = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // The chosen media type code becomes the type used to open the file.
                    // Cancelling also forgets gItemAppFile.
                    ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                    String sFileId = itemListData.getShowData();
                    String sErrMsg;
                    if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sFileId)) {
                        AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());
                        sErrMsg = openAttachFile(report_dynamicpage_batch.this, gItemAppFile, mediaType.getTypeCode());
                    } else {
                        sErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                    }
                    if (!isEmptyString(sErrMsg)) {
                        alertDialogHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                break;
                case 2004:
                    gItemAppFile = null;
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 檔案另存到SD卡的進度
     */
    private Handler handler_SaveFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            // Save-to-storage progress, all under the key File_Save_to_SDCard: 70101 opens the
            // dialog, 70102 closes it, 70103 moves the bar while it is tracking, and 70104 closes
            // it and shows any error.
            Bundle data = msg.getData();
            int intRate = 0;
            switch (msg.what) {
                case 70101:
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.showProgressDialogForKey("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
                    }
                    break;
                case 70102:
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.closeRateDialogForKey("File_Save_to_SDCard");
                    }
                    break;
                case 70103:
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRateForKey("File_Save_to_SDCard", intRate);
                    }
                    break;
                case 70104: {
                    if (data.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = data.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (data.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = data.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    if (rateDialog != null) {
                        rateDialog.closeRateDialogForKey("File_Save_to_SDCard");
                    }
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    // --Batch------------------------------------------------------
    private HashMap<String, Integer> mapRowIdx = new HashMap<>();

    /**
     * 照片來源選擇(拍照/相簿)
     */
    private Handler handler_Dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                    // 2、3 為原圖
                    isOriginal_g = itemListData.getKey().equalsIgnoreCase("2") || itemListData.getKey().equalsIgnoreCase("3");
                    if (itemListData.getKey().equalsIgnoreCase("0") || itemListData.getKey().equalsIgnoreCase("2")) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (itemListData.getKey().equalsIgnoreCase("1") || itemListData.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }
                }
                break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 篩選欄位選擇
     */
    private Handler handler_SelCol_Dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                    // The all item's key holds -999 followed by every title. Example: the key
                    // -999, A, B, with a trailing space becomes A, B with a leading space, which
                    // getFilter trims when it splits.
                    if (itemListData.getKey().startsWith("-999")) {
                        sAllCol = itemListData.getKey().replace("-999,", "").replaceAll(", $", "");
                    }
                    // The field shows the chosen title. getFilter compares titles with column
                    // names and turns the all title into sAllCol.
                    edtFilter_colume.setText(itemListData.getSubject());
                }
                break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 檔案來源選擇(檔案/錄影)
     */
    private Handler handler_file_picker_Dialog = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // Key 1 opens the file chooser; any other key records a video.
                    if (ItemListData.convStringToItem(data.getString("data")).getKey().equalsIgnoreCase("1")) {
                        showFileSelect();
                    } else {
                        doTakeVideo();
                    }
                    break;
                case 2004:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Offers photo sources as a list dialog handled by handler_Dialog. isOriginal_g is forced on
     * when compression is off, and otherwise follows the long click.
     */
    private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Func.doPickPhotoAction Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);

        if (isPhotoNoCompress) {
            this.isOriginal_g = true;
        } else {
            this.isOriginal_g = isLongClick;
        }

        String strTitle = "";
        String strStandard = "";
        String strOriginal = "";
        String strOriginalPhoto = "";

        List<String> strObject = new ArrayList<>();

        strTitle = getResources().getString(R.string.image_new_Title);
        // Entries are written as single-quoted object text that ItemListData parses, with keys 0
        // to 3 matching the cases in handler_Dialog.
        strStandard = "{'key':'0','subject':'"
                + getResources().getString(R.string.schedule_note_photo_action_camera)
                + "','is_select':false}";
        strOriginal = "{'key':'1','subject':'"
                + getResources().getString(R.string.schedule_note_photo_action_photo)
                + "','is_select':false}";
        strOriginalPhoto = "{'key':'2','subject':'"
                + getResources().getString(R.string.schedule_note_photo_action_camera_original)
                + "','is_select':false}";
        final String strFile = "{'key':'3','subject':'"
                + getResources().getString(R.string.schedule_note_photo_action_photo_original)
                + "','is_select':false}";


        // Long click with camera only gives camera and camera-original, or only camera-original
        // when uncompressed. Long click otherwise gives all four, or only the two originals when
        // uncompressed. A short click with camera only opens the camera at once. A short click
        // otherwise gives camera and gallery, or the two originals when uncompressed.
        if (isLongClick) {
            if (isCameraOnly) {
                if (isPhotoNoCompress) {
                    strObject.add(strOriginalPhoto);
                } else {
                    strObject.add(strStandard);
                    strObject.add(strOriginalPhoto);
                }
            } else {
                if (isPhotoNoCompress) {
                    strObject.add(strOriginalPhoto);
                    strObject.add(strFile);
                } else {
                    strObject.add(strStandard);
                    strObject.add(strOriginal);
                    strObject.add(strOriginalPhoto);
                    strObject.add(strFile);
                }
            }
        } else {
            if (isCameraOnly) {
                doTakePhoto();
                return;
            } else {
                if (isPhotoNoCompress) {
                    strObject.add(strOriginalPhoto);
                    strObject.add(strFile);
                } else {
                    strObject.add(strStandard);
                    strObject.add(strOriginal);
                }
            }
        }


        if (strObject.size() > 0) {
            // Joins the entries into one array string, for example [a,b] for two entries.
            String strObj = "[";
            for (int i = 0; i < strObject.size(); i++) {
                strObj += strObject.get(i);
                if (i < strObject.size() - 1) {
                    strObj += ",";
                }
            }
            strObj += "]";

            List<ItemListData> lst = ItemListData.convStringToList(strObj);

            // An open list dialog keeps its place and this request is dropped.
            if (alertdig == null || !alertdig.isShowing()) {
                alertdig = new DialogFactory().createListDialogGravity(mContext, strTitle, lst, handler_Dialog, false, true, Gravity.CENTER);
                alertdig.show();
            }
        }
    }

    /**
     * both asks whether to pick a file or record a video; file and video go straight to their
     * action. Any other type does nothing.
     */
    private void doPickFileAction(AppUtilityEnum.FileActionType emfiletype) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");

        if (emfiletype == AppUtilityEnum.FileActionType.both) {
            String strTitle = getResources().getString(R.string.add_file);
            String strPickFile = getResources().getString(R.string.pick_file);
            String strPickVideo = getResources().getString(R.string.video_upload);

            String strObject = "[" +
                    "{'key':'1','subject':'" + strPickFile + "','is_select':false}," +
                    "{'key':'2','subject':'" + strPickVideo + "','is_select':false}" +
                    "]";

            List<ItemListData> lst = ItemListData.convStringToList(strObject);

            if (alertdig == null || !alertdig.isShowing()) {
                alertdig = new com.zallalio.servicejdc.app.widget.DialogFactory().createListDialogGravity(mContext, strTitle, lst, handler_file_picker_Dialog, false, true, Gravity.CENTER);
                alertdig.show();
            }
        } else if (emfiletype == AppUtilityEnum.FileActionType.file) {
            showFileSelect();
        } else if (emfiletype == AppUtilityEnum.FileActionType.video) {
            doTakeVideo();
        }
    }

    /**
     * Turns one image path or content URI into a new attachment. It checks the type, writes a
     * watermarked big copy and a small thumbnail under a random name, enforces the size limit,
     * records the attachment as added, and binds it to mImageViewPhoto on the UI thread. It
     * returns an empty string on success or the error text, and runs on the photo worker threads.
     */
    private String addImage(String Imagepath) {
        String ret = "";

        // 1.壓縮原圖至指定資料夾(Big)
        // 2.再壓縮至指定資料夾(Small)
        if (imageFileUtility == null) {
            ret = getResources().getString(R.string.err_System_default) + "(im)";
            return ret;
        } else {
            if (isEmptyString(Imagepath)) {
                ret = getResources().getString(R.string.err_System_default) + "(path)";
                return ret;
            }
        }

        File fImg = null;
        Uri uriImg = null;


        // Content URIs are used as they are; plain paths are wrapped as file URIs so the media
        // scanner broadcast can name them.
        if (MediaUtilsDependence.isNonNullContentUri(Imagepath)) {
            uriImg = Uri.parse(Imagepath);
        } else {
            fImg = new File(Imagepath);
            uriImg = Uri.fromFile(fImg);
        }

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriImg));

        // Check FileType
        String curExt, ImageExt = "";
        if (isEmptyString(ret)) {
            // Content URIs are checked by MIME type, read through ScopedMediaProvider only on
            // Android Q and later. File paths are checked by extension, and the extension is kept
            // for the new name.
            if (MediaUtilsDependence.isNonNullContentUri(Imagepath)) {
                String mimeType = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider scopedMediaProvider = new ScopedMediaProvider(this);
                    mimeType = scopedMediaProvider.getMimeType(uriImg);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
                if (!MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                    ret = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }
            } else {
                // Example: a path ending in a.jpg is uppercased, its last dot yields JPG, and the
                // new file gets a UUID name plus .JPG. A path whose only dot is the first
                // character, or that has no dot, is rejected.
                curExt = Imagepath.toUpperCase();
                int idx = curExt.lastIndexOf(".");
                if (idx > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(curExt)) {
                        ImageExt = curExt.substring(idx + 1);
                    } else {
                        ret = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                                MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    ret = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getWhiteListForExtString());
                }
            }
        }


        // A random UUID names both copies. UUID text has no dots, so the part before the first
        // dot, used as the file id below, is the whole UUID. Content URIs leave ImageExt empty, so
        // their name ends in a bare dot.
        String imgfile = UUID.randomUUID().toString();
        imgfile = imgfile + "." + ImageExt;

        String BigImagepath = imageFileUtility.getBigPhotoPath() + "/" + imgfile;
        String SmallImagepath = imageFileUtility.getSmallPhotoPath() + "/" + imgfile;

        if (isEmptyString(ret)) {
            try {
                // The big copy is at most 1080 by 1080 at quality 70, with the watermark; the 180
                // by 320 thumbnail is then made from the big copy. An out-of-memory error becomes
                // a message instead of ending the worker thread.
                AppUtility.dataprocess.compressImageWithWaterMark(mContext, Imagepath, BigImagepath, 1080,
                        1080, 70, isOriginal_g,
                        infoItemAppWaterMarkData,
                        isGetInfoByEXIF,
                        isFromCamera);//isOriginal_g 是不是原圖
                fImg = new File(BigImagepath);

                AppUtility.dataprocess.compressImage(mContext, fImg.getAbsolutePath(), SmallImagepath, 180, 320, 70, false);
            } catch (OutOfMemoryError  ex)   // OutOfMemoryError 是 java 的，不是 android 的。
            {
                ret = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                //Catch the OutOfMemoryException.
            }
        }

        if (isEmptyString(ret)) {
            float filesize = 0f;
            if (fImg != null) {
                filesize = fImg.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(filesize));
            }
            // 20 MB limit
            if (filesize == 0 || filesize > 2.097152E07F) {
                ret = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                        FileUtility.formatFileSize(20971520L));
                ImageFileUtility.deleteFile(BigImagepath);
                ImageFileUtility.deleteFile(SmallImagepath);
            }
        }


        if (isEmptyString(ret)) {
            // The attachment is marked downloaded and not uploaded, with its source path kept. A
            // clone goes into mapFormAttachAdd and its name into lstNewFile, which updateRowData
            // and saveBatchTableData read.
            gItemFormAttach = new ItemFormAttach();
            gItemFormAttach.setFile_id(imgfile.substring(0, imgfile.indexOf(".")));
            gItemFormAttach.setForm_sn(strForm_sn);
            gItemFormAttach.setForm_id(strForm_id);
            gItemFormAttach.setReply_user_id(strReply_user_id);
            gItemFormAttach.setAtt_path(imgfile);
            gItemFormAttach.setAtt_url("");
            gItemFormAttach.setAtt_thumbnail("");
            gItemFormAttach.setAtt_desc("");

            gItemFormAttach.setApp_is_download_tb("Y");
            gItemFormAttach.setApp_is_download("Y");
            gItemFormAttach.setApp_is_upload("N");
            gItemFormAttach.setApp_imagesize(fImg.length());
            gItemFormAttach.setApp_sourcepath(Imagepath);

            mapFormAttachAdd.put(gItemFormAttach.getFile_id(), gItemFormAttach.buildClone());

            lstNewFile.add(gItemFormAttach.getAtt_path());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Binding is skipped if the target view was cleared in the meantime. The
                    // original mark shows when the big copy is an original photo.
                    if (gItemFormAttach != null && imageFileUtility != null && mImageViewPhoto != null) {
                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                        ImageView delicon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                        TextView strtext = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                        TextView tvgo = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);

                        delicon.setVisibility(View.VISIBLE);
                        strtext.setVisibility(View.GONE);

                        if (imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path())) {
                            tvgo.setVisibility(View.VISIBLE);
                        } else {
                            tvgo.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        return ret;
    }

    /**
     * Shows the waiting dialog, registers the offline DB listener, then queues a high-priority
     * download of the form's DB. The listener carries on with the swap and the redraw.
     */
    private void callSyncDBData(String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData.sFormid=" + sFormid);
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(report_dynamicpage_batch.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                    }
                });

                gsG_Form_id = sFormid;
                setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);

                addHighPriorityDownloadDBFile(sFormid);
            }
        }.start();
    }

    /**
     * Opens or saves a file once a copy sits in the cache. An existing cache copy is used first,
     * then the source path, then the cache path. With none of these but a URL, the file is
     * downloaded and message 14502 continues; otherwise an error toast is shown.
     */
    private void callFileProcess(ItemAppFile file) {
        String strMsg = "";

        if (file != null) {
            boolean isCopy = false;

            if ((ImageFileUtility.checkFileInCache(this, file.getFile_id(), file.getFile_name()))) {
                isCopy = true;
            } else if ((!isEmptyString(file.getFile_source_path()) && ImageFileUtility.fileExists(file.getFile_source_path()))) {
                isCopy = callCopyAttachToCache(this, file, file.getFile_source_path());
            } else if ((!isEmptyString(file.getFile_cache_path()) && ImageFileUtility.fileExists(file.getFile_cache_path()))) {
                isCopy = callCopyAttachToCache(this, file, file.getFile_cache_path());
            } else {
                if (!isEmptyString(file.getAtt_url())) {
                    callDownloadAttach(file);
                    return;
                }
            }

            if (isCopy) {
                showAttachAction(this, file);
            } else {
                strMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            strMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }

        if (!isEmptyString(strMsg)) {
            showToast(strMsg);
        }
    }

    private boolean callCopyAttachToCache(Context context, ItemAppFile file, String source_path) {
        boolean result = false;

        if (ImageFileUtility.fileExists(source_path)) {
            // Copies only while the source still exists; otherwise returns false.
            return imageFileUtility.copyFileToCache(context, file.getFile_id(), file.getFile_name(), source_path);
        }

        return result;
    }

    private void callDownloadAttach(ItemAppFile file) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String strurl = file.getAtt_url();

        String filekey = file.getFile_id();
        // Task arguments are URL, file id and target path in the cache, in that order.
        String filepath = ImageFileUtility.getFilePathInCache(this, file.getFile_id(), file.getFile_name());
        String[] strData = {strurl, filekey, filepath};

        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(strData);
    }

    /**
     * Returns the error text for status -1. Status 0 shows the saved message and returns an empty
     * string. Progress arrives through handler_SaveFile.
     */
    private String callSaveFileToSDCardDownload(ItemAppFile file) {
        String result = "";

        String file_path = ImageFileUtility.getFilePathInCache(this, file.getFile_id(), file.getFile_name());
        String dest_file_name = file.getFile_name();
        ItemAppStatus itemAppStatus = saveFileToSDCardDownload(this, file_path, dest_file_name, handler_SaveFile);
        if (itemAppStatus != null) {
            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                result = itemAppStatus.getMsg();
            } else if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), itemAppStatus.getMsg(),
                        false, AlertDialogHelper.MessageType.info);
            }
        }

        return result;
    }

    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    /**
     * Geocodes the place. The callback closes the location dialog, stores the place, and continues
     * with the address, or with lat,lng when no address came back.
     */
    private void doGetAddress(final ItemPlace item) {

        mdsLocationService.setAddressCallback(new OnAddressListener() {
            @Override
            public void sentAddressCallback(String address) {

                closeLoadingdialog();

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callback address: " + address);
                item.setAddress(address);
                myItemPlace = item;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");

                if (myItemPlace.getAddress() != null && !isEmptyString(myItemPlace.getAddress())) {
                    bundleLocationLaunchCamera(myItemPlace.getAddress());
                } else {
                    String strcoordinate = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(strcoordinate);
                }
            }
        });

        mdsLocationService.requestAddress(item);
    }

    /**
     * Writes the edited row back into the master table. With a known index it replaces that slot;
     * with iSerial below 0 it finds the row by row id. Example: iSerial 2 replaces the third row;
     * iSerial -1 with row id 7 replaces the row whose id is 7, and changes nothing when none
     * matches.
     */
    private void changeMapTableRowData() {
        List<ItemDynamicTableRow> tb_row = mapTable.get(strTable_SN).getTb_row();
        if (iSerial < 0) {
            for (int i = 0; i < tb_row.size(); i++) {
                ItemDynamicTableRow mDynamicTableRow = tb_row.get(i);
                if (mItemDynamicTableRow.getRow_id().equals(mDynamicTableRow.getRow_id())) {
                    tb_row.set(i, mItemDynamicTableRow);
                    break;
                } else {
                    continue;
                }
            }
        } else {
            tb_row.set(iSerial, mItemDynamicTableRow);
        }
    }

    /**
     * Picks the row for a page and finds its original index: search hits take it from mapRowIdx,
     * and a full list uses the page itself. Example: 3 hits out of 10 rows show 1/3 and a total of
     * 10; the full list shows 1/10 and no total.
     */
    private void assignCurrentRowData(int nowPage) {
        if (mLstItemDynamicTableRow == null || mLstItemDynamicTableRow.size() <= 0) {
            mItemDynamicTableRow = null;
            return;
        }

        mItemDynamicTableRow = mLstItemDynamicTableRow.get(nowPage);

        if (mapRowIdx.size() > 0 && mapRowIdx.containsKey(mItemDynamicTableRow.getRow_id())) {
            iSerial = mapRowIdx.get(mItemDynamicTableRow.getRow_id());
        } else {
            iSerial = position;
        }

        int sumNumVesible = mLstItemDynamicTableRow.size();
        int originNumVesible = getOriginRowData().size();
        tvCurrentPos.setText((nowPage + 1) + "/" + sumNumVesible);
        if (sumNumVesible < originNumVesible) {
            tvSumOfData.setText(getString(R.string.summary_of_data, String.valueOf(originNumVesible)));
        } else {
            tvSumOfData.setText("");
        }
    }

    private void closeLoadingdialog() {
        // closeLoading is posted to the UI thread so this can be called from the address callback
        // on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    /**
     * Cancelling the location wait stops the service and still takes the photo. It uses lat,lng
     * when only coordinates are known, and the user-cancel text when nothing was found or an
     * address already exists.
     */
    private void cancleGetLocation() {

        if (mdsLocationService != null) {
            closeLoading();

            mdsLocationService.stopLocation();
            if (myItemPlace != null) {
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat())) {//有經緯度
                    if (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress())) {//沒有地址->變成 緯度,經度
                        String strcoordinate = myItemPlace.getLat() + "," + myItemPlace.getLng();
                        bundleLocationLaunchCamera(strcoordinate);
                        return;
                    }
                }
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));

            } else {
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));

            }
        }
    }

    private void addHighPriorityDownloadDBFile(String formid) {
        addHighPriorityDownload(formid);
    }

    /**
     * Drops the batch cache and the batch attachment cache. Called on cancel, on back, and after a
     * batch restore has been read.
     */
    private void clearBatchTableCache() {

        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
        AppUtility.dataprocess.clearAttachCache(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);


    }

    /**
     * Ends a system recovery: the recovery flags and item keys are reset and this activity level's
     * release cache entries are removed.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        intSysRecoveryPage = -1;
        lstSysRecoveryItemKey.clear();
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Returns true to block the click. A pending focus is resolved first, and a button that cannot
     * claim focus is blocked. A running formula shows a toast. Otherwise counts are recalculated
     * and the row is saved, blocking only when updateRowData fails.
     */
    private boolean checkLinkingUp(View view) {
        if (dynamicDataObject.resetPendingFocus(view)) {
            return true;
        }

        if ((dynamicDataObject.claimButtonFocus(view))) {

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
            if (dynamicDataObject.isLoading()) {
                showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                return true;
            } else {
                dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);
                hideSoftInputWindow(mContext, view);
                return !updateRowData();
            }

        } else {
            return true;
        }
    }

    private boolean checkFormData(boolean isToast) {
        return checkFormData(isToast, false);
    }
   /**
    * ItemJobForm - form_sn
    */
   private String strForm_sn = "";
   /**
    * ItemJobForm - form_id
    */
   private String strForm_id = "";
   /**
    * Image action and folder passed to ImageFileUtility; both are reset to empty before the launch
    * cache is read.
    */
   private String strIMG_ACTION = "";
   private String strIMG_FORDER = "";
   /**
    * Job serial. Empty means the form data is an ItemJobForm rather than an ItemFormData, and it
    * is copied into every new file item.
    */
   private String strJobSN = "";


    private void getActivityCrashCache() {

        // Reads the batch cache written by saveBatchTableData into the editing state, replacing
        // what the saved bundle and release cache gave. It is called last in getCacheData, and the
        // cache must hold the section entry because strTable_SN is taken from it.
        List<ItemAppTransation> lstItemAppTransation = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);

        for (ItemAppTransation item : lstItemAppTransation) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());

            if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_lstDelAppFile")) {
                lstDelAppFile = (ArrayList<String>) GsonHelper.fromJson(item.getTdata(), new TypeToken<ArrayList<String>>() {
                }.getType());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_lstNewAppFile")) {
                lstNewAppFile = (ArrayList<String>) GsonHelper.fromJson(item.getTdata(), new TypeToken<ArrayList<String>>() {
                }.getType());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                mapFormAttachAdd = ItemFormAttach.convStringToMap(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                mapItemAppFileAdd = ItemAppFile.convStringToMap(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_ROW_DATA")) {
                mLstItemDynamicTableRow = ItemDynamicTableRow.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CURRENT_POSITION")) {
                // Page and position are stored as decimal strings and parsed back here.
                position = Integer.parseInt(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CURRENT_PAGE")) {
                intCurrentPage = Integer.parseInt(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_COLUME")) {
                edtsCol = item.getTdata();
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_VALUE")) {
                edtsValue = item.getTdata();
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_ALL_COLUME")) {
                sAllCol = item.getTdata();
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {//multi image
                mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
                mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
            } else if (item.getTid().equals("BUNDLE_F_DATA_ADD")) {
                mapTable = ItemDynamicTable.convStringToMap(item.getTdata());
            } else if (item.getTid().equals("BUNDLE_IS_SEARCH")) {
                isSearch = Boolean.parseBoolean(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_PI_LOC")) {
                mItemJobPiLoc = ItemJobPiLoc.convStringToItem(item.getTdata(), "", "");
            }
        }

        //resotre
        strTable_SN = mItemDynamicSections.getSection_sn();

    }

    private void getBundleDataByDb() {
        // Reads the launch cache. Scalar keys are always applied. Row, table and attachment data
        // are applied only when not recovering, since getCacheData has already restored those.
        List<ItemAppTransation> lstItemAppTransition = appMain.getCacheDataByType(report_dynamicpage_batch.class.getSimpleName(), false, 0);
        if (lstItemAppTransition != null && lstItemAppTransition.size() > 0) {
            strForm_sn = "";
            strForm_id = "";
            strReply_user_id = "";
            strIMG_ACTION = "";
            strIMG_FORDER = "";
            strJobSN = "";
            strCustCode = "";
            isHiddenDel = false;

            HashMap<String,ItemShowData> extendMap = null;
            isFlow = false;

            for (ItemAppTransation item : lstItemAppTransition) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                if (item.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                    isBatchRestore = Boolean.parseBoolean(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_SN")) {
                    strForm_sn = item.getTdata();
                } else  if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_ID")) {
                    strForm_id = item.getTdata();
                }else  if (item.getTid().equalsIgnoreCase("BUNDLE_REPLY_USER_ID")) {
                    strReply_user_id = item.getTdata();
                }else  if (item.getTid().equalsIgnoreCase("BUNDLE_IMG_ACTION")) {
                    strIMG_ACTION = item.getTdata();
                }else  if (item.getTid().equalsIgnoreCase("BUNDLE_IMG_FORDER")) {
                    strIMG_FORDER = item.getTdata();
                }else  if (item.getTid().equalsIgnoreCase("BUNDLE_JOBSN")) {
                    strJobSN = item.getTdata();
                }else if (item.getTid().equalsIgnoreCase("BUNDLE_CustCode")) {
                    strCustCode = item.getTdata();
                }else if (item.getTid().equalsIgnoreCase("BUNDLE_ContractCode")) {
                    strContractCode = item.getTdata();
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_SHOW_SERIAL")) {
                    sSerial = item.getTdata();
                    // BUNDLE_F_SHOW_SERIAL is 1-based, so 3 makes iSerial, position and page all
                    // 2. An empty, non-numeric or -1 value keeps the defaults, and during recovery
                    // the saved page wins.
                    if (!isSysRecovery && AppUtility.isNumeric(sSerial) && !isEmptyString(sSerial) && !isStringEqualsIgnoreCase(sSerial, "-1")) {
                        iSerial = Integer.parseInt(sSerial)-1;
                        position = iSerial;
                        intCurrentPage = iSerial;
                    }

                } else if (item.getTid().equals("BUNDLE_EXTEND_ARGS_VALUE")) {
                    extendMap = ItemShowData.convStringToMap(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_HIDDEN_DEL")) {
                    isHiddenDel = Boolean.parseBoolean(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_ROW_INDEX")) {
                    iRowindex = Integer.parseInt(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_ACTION")) {
                    strAction = item.getTdata();
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_ISFLOW")) {
                    isFlow = Boolean.parseBoolean(item.getTdata());
                }

                // strTable_SN comes from the section entry, so BUNDLE_DYNAMIC_SECTION must be read
                // before the attachment entries that look up their table list by it.
                if (!isSysRecovery){
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_DATA_ADD")) {
                        mapTable = ItemDynamicTable.convStringToMap(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                        if (mItemDynamicSections!=null)
                            strTable_SN = mItemDynamicSections.getSection_sn();
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {//multi image
                        mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
                        try {
                            //multi image
                            lstFormAttach = AppUtility.deepCopy(mapTableAttach.get(strTable_SN));

                        } catch (IOException e) {
                            TraceUtility.traceStackTrace(e);
                        } catch (ClassNotFoundException e) {
                            TraceUtility.traceStackTrace(e);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "()Origin: " + ItemFormAttach.convMapListToString(mapTableAttach));
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                        mapFormAttachAdd = ItemFormAttach.convStringToMap(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
                        mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
                        // If the map holds no entry for strTable_SN, lstItemAppFile starts as an empty list.
                        lstItemAppFile = mapTableItemAppFile.containsKey(strTable_SN) ? mapTableItemAppFile.get(strTable_SN) : new ArrayList<ItemAppFile>();
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                        mapItemAppFileAdd = ItemAppFile.convStringToMap(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_ITEM_FORM_DATA")) {
                        mItemAppFormKey = ItemAppFormKey.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_PI_LOC")) {
                        mItemJobPiLoc = ItemJobPiLoc.convStringToItem(item.getTdata(), "", "");
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) {
                        sFormData = item.getTdata();
                    }
                }
            }

            // The same test picks ItemJobForm or ItemFormData here and in getAttachFormInfo.
            if (isEmptyString(strJobSN)) {
                mItemJobForm = ItemJobForm.convStringToItem(sFormData);
            } else {
                mItemFormData = ItemFormData.convStringToItem(sFormData);
            }

            //set show report leval content
            dynamicDataObject = new DynamicDataObject(mContext, strJobSN, strCustCode,strContractCode);
            dynamicDataObject.setShowDataMap(extendMap);

            // A batch restore replaces the state with the batch cache once, then deletes that
            // cache so the next launch starts fresh.
            if (isBatchRestore) {
                recoveryBatchTable();
                clearBatchTableCache();
            }
        }
    }

    /**
     * Get cache data.
     */
    private void getCacheData(Bundle bundle) {

        // Restores flags and pending photo or file state from the saved bundle, then row and
        // attachment data from the release cache, then everything the batch cache holds.
        if(bundle.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = bundle.getBoolean("BUNDLE_IsSysDestroy");
        }

        if(bundle.containsKey("BUNDLE_IS_DATAUPDATE")) {
            isDataUpdate = bundle.getBoolean("BUNDLE_IS_DATAUPDATE");
        }

        if(bundle.containsKey("BUNDLE_IS_Original_g")) {
            isOriginal_g = bundle.getBoolean("BUNDLE_IS_Original_g");
        }

        if (bundle.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            iGetPhotoItemRequestCode = bundle.getInt("BUNDLE_IMG_REQUEST_CODE");
        }


        // 代替大圖路徑
        if (bundle.containsKey("BUNDLE_IMG_PATH")) {
            sGetPhotoItemPath = bundle.getString("BUNDLE_IMG_PATH");
        }

        // 代替大圖路徑
        if (bundle.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            sGetPhotoItemPathArray = bundle.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }

        if (bundle.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) {
            isGetInfoByEXIF = bundle.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
        }

        if (bundle.containsKey("BUNDLE_S_IS_FROM_CAMERA")) {
            isFromCamera = bundle.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
        }


        if(bundle.containsKey("BUNDLE_S_FILE_ACTION_TYPE")) {
            fileActionType = AppUtilityEnum.FileActionType.valueOf(bundle.getString("BUNDLE_S_FILE_ACTION_TYPE"));
        }

        // 拍攝大圖 系統中斷某序號
        if (bundle.containsKey("BUNDLE_ITEM_KEY")) {
            // Item keys of the fields that were waiting for a result when the activity was saved;
            // showData re-binds them.
            lstSysRecoveryItemKey = bundle.getStringArrayList("BUNDLE_ITEM_KEY");

        }

        //  拍攝大圖 系統中斷某頁面
        if (bundle.containsKey("BUNDLE_CURRENT_PAGE")) {
            intSysRecoveryPage = bundle.getInt("BUNDLE_CURRENT_PAGE");
        }

        if (bundle.containsKey("BUNDLE_DEL_FILE")) {
            lstDelFile = bundle.getStringArrayList("BUNDLE_DEL_FILE");

        }

        if (bundle.containsKey("BUNDLE_NEW_FILE")) {
            lstNewFile = bundle.getStringArrayList("BUNDLE_NEW_FILE");

        }

        if (bundle.containsKey("BUNDLE_FormAttach")) {
            gItemFormAttach = ItemFormAttach.convStringToItem(bundle.getString("BUNDLE_FormAttach"));
        }

        if (bundle.containsKey("BUNDLE_gItemAppFile")) {
            gItemAppFile = ItemAppFile.convStringToItem(bundle.getString("BUNDLE_gItemAppFile"));
        }

        if (bundle.containsKey("BUNDLE_WATERMARK_INFO")) {
            infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(bundle.getString("BUNDLE_WATERMARK_INFO"));
        }

        if (bundle.containsKey("BUNDLE_SERIAL_MAP")) {
            // Row id to original index from the last search, so paging after recreation still
            // writes back to the right row.
            mapRowIdx = (HashMap<String, Integer>) bundle.getSerializable("BUNDLE_SERIAL_MAP");
        }
        List<ItemAppTransation> lstItemAppTransition = appMain.getCacheDataByType(TAG, true, iActivityLevel);

        if (lstItemAppTransition != null) {
            for (ItemAppTransation item : lstItemAppTransition) {
                if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                    mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                    mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                    if (mItemDynamicSections!=null) {
                        strTable_SN = mItemDynamicSections.getSection_sn();
                    }
                } else if( item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")){//multi image
                    lstFormAttach = ItemFormAttach.convStringToList(item.getTdata());
                }else if( item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")){//multi image
                    mapFormAttachAdd = ItemFormAttach.convStringToMap(item.getTdata());
                }else if( item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){//multi image
                    lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                }else if( item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")){//multi image
                    mapItemAppFileAdd = ItemAppFile.convStringToMap(item.getTdata());
                }else if (item.getTid().equalsIgnoreCase("BUNDLE_PI_LOC")) {
                    mItemJobPiLoc = ItemJobPiLoc.convStringToItem(item.getTdata(), "", "");
                }
            }
        }

        // Read last, so the batch cache overrides the release cache entries it also holds.
        getActivityCrashCache();

    }

    /**
     * Get now item dynamic data
     *
     * @return the current row data
     */

   private ItemDynamicTableRow getCurrentRowData() {
       return mItemDynamicTableRow;
   }

    /**
     * Get file type.
     * @param fileName
     * @return type
     */
    private AppUtility.emFileType getFileType(String fileName) {
        // Maps the last extension, dot included, to a file type. A name with no dot after the
        // first character stays FT_application. Example: report.PDF gives .pdf.
        AppUtility.emFileType iType = AppUtility.emFileType.FT_application;
        if (!isEmptyString(fileName)) {
            String filename = fileName;

            int i = filename.lastIndexOf(".");
            if (i > 0) {
                String extension = filename.substring(i);
                iType = AppUtility.emFileType.getFileTypeByCode(extension.toLowerCase());
            }
        }
        return iType;
    }

    private void getImage( String strUrlImage, String strFilePathName, String strIndex )
    {
        // The task is created and started on the UI thread; its result comes back as message 10080
        // with strIndex.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                getImageTask = appAsyncTask.createGetImageTask( AppAsyncTask.emProcessDialogType.rate );
                getImageTask.execute( strUrlImage, strFilePathName, strIndex );
            }
        });
    }

    /**
     * Filters all rows of the table. Every space-separated word must appear, case-insensitively,
     * in at least one of the chosen columns. Example: with columns Name, Site and the words pump
     * east, a row whose Name holds Pump and whose Site holds East is kept.
     */
    private void getFilter( final String sColume, final String sInput )
    {
        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);

        new Thread()
        {
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String sFilterCol = sColume;

                        // No column shows a hint. No words restore the full list, as a refresh
                        // would.
                        if ( isEmptyString(sFilterCol))
                        {
                            showToast( getString( R.string.colume_condition_hint ));
                            closeLoading();
                            return;
                        }
                        if ( isEmptyString(sInput) )
                        {
                            //若為空字串，模擬點重新整理。
                            showAllData();
                            closeLoading();
                            return;
                        }

                        {
                            List<ItemDynamicTableRow> mReturnList = new ArrayList<>();
                            Map<String, ItemDynamicTableRow> mMap = new LinkedHashMap<>();
                            mapRowIdx.clear();
                            initPageParam();

                            if ( sFilterCol.equals(getString(R.string.message_center_all)))
                            {   //當使用者選擇[全部]時，直接依據原下拉選單的項目來查詢。
                                sFilterCol = sAllCol;
                            }
                            // Column names are lowercased, trimmed and split on commas with any
                            // spaces around them, then compared with each column's lowercased
                            // name.
                            String []aryFilterCol = sFilterCol.toLowerCase().trim().split("\\s*,\\s*");
                            HashMap<String, Object> hmColName = new HashMap<>();
                            for ( int i = 0; i < aryFilterCol.length; i++ )
                            {
                                hmColName.put( aryFilterCol[i], i);
                            }

                            // Only single spaces split the words. Empty words from double spaces
                            // are skipped and rule nothing out.
                            String []keywords = sInput.toLowerCase().split(" ");
                            List<ItemDynamicTableRow> sourceData = getOriginRowData();
                            for ( int row_idx = 0; row_idx < sourceData.size(); row_idx++ )
                            {
                                ItemDynamicTableRow rowItem = sourceData.get(row_idx);
                                boolean bFind = true;
                                for ( int iFilter = 0; iFilter < keywords.length; iFilter++ )
                                {   //使用 AND 的邏輯來查詢資料   => 找尋是否含有指定的查詢字串
                                    if ( !isEmptyString(keywords[iFilter]))
                                    {
                                        bFind = false;
                                        List<ItemDynamicTableCol> lstCol = rowItem.getRow_col();
                                        for ( int j = 0; j < lstCol.size(); j++ )
                                        {
                                            ItemDynamicTableCol itemCol = lstCol.get(j);
                                            if ( hmColName.containsKey(itemCol.getCol_name().toLowerCase()))
                                            {
                                                if ( itemCol.getCol_value().toLowerCase().contains( keywords[iFilter] ))
                                                {
                                                    bFind = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // The first word that no chosen column contains ends the row.
                                    if ( !bFind )
                                    {
                                        break;
                                    }
                                }
                                if ( bFind )
                                {   //Map 以key鍵來區隔，確認是否有重覆的datarow，如果有，則不重覆執行
                                    // Row ids remove duplicate hits, and the LinkedHashMap keeps
                                    // table order. mapRowIdx remembers each hit's original index
                                    // for paging and write-back.
                                    mMap.put( rowItem.getRow_id(), rowItem );
                                    mapRowIdx.put( rowItem.getRow_id(), row_idx);
                                }
                            }
                            mReturnList = new ArrayList<ItemDynamicTableRow>(mMap.values());

                            mLstItemDynamicTableRow.clear();
                            mLstItemDynamicTableRow.addAll( mReturnList );

                            // Search results start on the first hit.
                            isSearch = true;
                            {
                                initPageParam();
                                showData( null );
                            }
                        }
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    private String getPhotoFileName()
    {
        // Timestamp name with second resolution, so two shots in the same second get the same
        // name.
        Date date = new Date( System.currentTimeMillis() );
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd_HH-mm-ss" );
        return dateFormat.format( date ) + ".jpg";
    }

    /***
     * 功能說明：取得目前表格原始資料列的複本
     */
    private List<ItemDynamicTableRow> getOriginRowData()
    {
        // Deep clone of the table's rows, so editing the list or its rows never touches mapTable.
        // A missing table or row list gives an empty list.
        ItemDynamicTable table = (ItemDynamicTable) AppUtility.deepClone( mapTable.get( strTable_SN ) );
        if ( table != null && table.getTb_row() != null )
        {
            return new ArrayList<>( table.getTb_row() );
        }
        return new ArrayList<>();
    }

    private int getTabRowSum()
    {
        List<ItemDynamicTableRow> mLstItemDynamicTableRow = this.mLstItemDynamicTableRow;
        if ( mLstItemDynamicTableRow != null )
        {
            return mLstItemDynamicTableRow.size();
        }
        return 0;
    }

    private void initPageParam()
    {
        // Back to the first page with no known original index.
        intCurrentPage = 0;
        position = 0;
        iSerial = -1;
    }

    private String openAttachFile( Context context, ItemAppFile item, String strAttachMineType )
    {   //若無安裝可開啟的程式，會有異常訊息。
        // Opens the cached copy with ACTION_VIEW. From Android N the file goes through the app's
        // FileProvider with read permission granted. An empty MIME type is derived from the file
        // name. Returns an error text, or an empty string on success.
        String strErrMsg = "";
        try
        {
            String strFileName = "";
            strFileName = item.getFile_name();

            String strStorePathFile = ImageFileUtility.getFilePathInCache( context, item.getFile_id(), strFileName );
            File file = new File( strStorePathFile );
            strFileName = strStorePathFile.toLowerCase();

            Intent intent = new Intent( Intent.ACTION_VIEW );
            if ( file.exists() )
            {
                Uri uri;
                if ( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N )
                {
                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    uri = FileProvider.getUriForFile( report_dynamicpage_batch.this, "com.zallalio.servicejdc.app.fileprovider", file );
                }
                else
                {
                    uri = Uri.fromFile( file );
                }
                intent.setDataAndType( uri, ( isEmptyString( strAttachMineType)?  getFileType(strFileName).getType(): strAttachMineType ));
                startActivity( intent );
            }
            else
            {
                strErrMsg = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        }
        catch ( ActivityNotFoundException anfe )
        {
            strErrMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        }
        catch( Exception ex )
        {
            strErrMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
        }
        return strErrMsg;
    }

    /***
     * 功能說明：呼叫裝置的相簿
     */
    private void launchGallery()
    {
        // Single-image picker; its result reaches onActivityResult.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");
        try
        {
            new PickMediaPickerCore(
                    new MediaPickCallback( this )
                    , PickMediaPickerCore.PickMode.SINGLE
                    , 1 )
                    .launchPicker();
        }
        catch (ActivityNotFoundException e)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    private void putPhotoItem( final int requestCode, String path, String[] pathArray)
    {
        // Replays a photo result after recreation from the stored path or paths, on a worker
        // thread, with the same loading, error and reset steps as runGetPhotoItem.
        thead_GetPhotoItem = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showLoading( report_dynamicpage_batch.this, LoadingMessage.msgLoadWaiting, false, null );
                    }
                } );
                strImageErrMsg = "";
                if ( imageFileUtility == null )
                {
                    if (requestCode == CAMERA_WITH_DATA)
                    {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    }
                    else
                    {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                else
                {
                    try
                    {
                        if ( requestCode == CAMERA_WITH_DATA )
                        {   //透過相機照相
                            if (path != null) {
                                strImageErrMsg = addImage(path);
                            }
                            else
                            {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        }
                        else
                        {   //從圖片資料夾選取照片
                            if (path != null)
                            {
                                strImageErrMsg = addImage(path);
                            }
                            else if ( pathArray != null )
                            {
                                // Every path is added; only the last failure message is kept.
                                for ( String strFileName: pathArray )
                                {
                                    String strErrMsg = addImage( strFileName );
                                    if ( !isEmptyString( strErrMsg ) )
                                    {   //儲存故障有發生，記錄底下
                                        strImageErrMsg = strErrMsg;
                                    }
                                }
                            }
                            else
                            {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    }
                    catch( java.lang.OutOfMemoryError ex )
                    {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    }
                    catch ( Exception e )
                    {
                        if ( requestCode == CAMERA_WITH_DATA )
                        {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        }
                        else
                        {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                runOnUiThread( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        closeLoading();
                        if ( dynamicDataObject.hasSignatureData() )
                        {
                            showToast( getResources().getString( R.string.dynamicpage_msg_reSign ), Gravity.BOTTOM );
                        }
                        dynamicDataObject.setImagesShown( true );
                        isDataUpdate = true;

                        if ( !isEmptyString( strImageErrMsg ) )
                        {
                            showOther(getResources().getString( R.string.schedule_note_attnew ), strImageErrMsg );
                        }
                    }
                } );
                TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance );
                // Paths are kept when a save-instance happened, so a later recreation can still
                // replay the result.
                if ( !isSaveInstance )
                {   //若未發生系統回收，需將值重置。
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        } );
        thead_GetPhotoItem.start();
    }

    private void initData()
    {
        // After recreation, a photo that had already been launched is replayed and the saved
        // filter text restored. Otherwise, rows still missing after the cache reads are loaded
        // fresh. Recovery state is cleared at the end in both cases.
        if ( isSysRecovery )
        {
            if ( alreadyLaunchCamera && ( sGetPhotoItemPath != null || sGetPhotoItemPathArray != null ))
            {
                putPhotoItem( iGetPhotoItemRequestCode,sGetPhotoItemPath, sGetPhotoItemPathArray);
            }

            edtFilter_colume.setText( edtsCol );
            edtFilter_search.setText( edtsValue );
            showData( null );
        }
        else
        {
            if ( mLstItemDynamicTableRow == null )
            {
                showAllData();
            }
            else
            {
                showData( null);
            }
        }
        clearSystemReleaseCache();
    }

    private void recoveryBatchTable()
    {
        // Reads the batch cache like getActivityCrashCache, but then drops the visible rows and
        // the current row so that initData rebuilds the list from the restored mapTable.
        List<ItemAppTransation> lstData = appMain.getCacheData( report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);
        for ( ItemAppTransation item: lstData )
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid() );
            if ( item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE") )
            {
                item.getTdata();
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION") )
            {
                mItemDynamicSections = ItemDynamicSections.convStringToItem( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_lstDelAppFile") )
            {
                final Type typeArrayString = new TypeToken<ArrayList<String>>(){}.getType();
                lstDelAppFile = GsonHelper.fromJson2( item.getTdata(), typeArrayString );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_lstNewAppFile") )
            {
                final Type typeArrayString = new TypeToken<ArrayList<String>>(){}.getType();
                lstNewAppFile = GsonHelper.fromJson2( item.getTdata(), typeArrayString );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD") )
            {
                mapFormAttachAdd = ItemFormAttach.convStringToMap( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD") )
            {
                mapItemAppFileAdd = ItemAppFile.convStringToMap( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_ROW_DATA") )
            {
                mLstItemDynamicTableRow = ItemDynamicTableRow.convStringToList( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_CURRENT_POSITION") )
            {
                position = Integer.parseInt( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_CURRENT_PAGE") )
            {
                intCurrentPage = Integer.parseInt( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_COLUME") )
            {
                edtsCol = item.getTdata();
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_VALUE") )
            {
                edtsValue = item.getTdata();
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_SEARCH_STR_ALL_COLUME") )
            {
                sAllCol = item.getTdata();
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData") )
            {
                mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile") )
            {
                lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile") )
            {
                mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
            }
            else if ( item.getTid().equals("BUNDLE_F_DATA_ADD") )
            {
                mapTable = ItemDynamicTable.convStringToMap( item.getTdata() );
            }
            else if ( item.getTid().equals("BUNDLE_IS_SEARCH") )
            {
                isSearch =  Boolean.parseBoolean( item.getTdata() );
            }
            else if ( item.getTid().equalsIgnoreCase("BUNDLE_PI_LOC") )
            {
                mItemJobPiLoc = ItemJobPiLoc.convStringToItem(item.getTdata(), "", "");
            }
        }
        mLstItemDynamicTableRow = null;
        mItemDynamicTableRow = null;
        strTable_SN = mItemDynamicSections.getSection_sn();
    }

    private ItemAppFormKey getItemAppFormKey()
    {
        // Form key for attachment caches, with the user id taken from the system settings.
        ItemAppFormKey mItemAppFormKey = new ItemAppFormKey();
        mItemAppFormKey.setForm_id(strForm_id);
        mItemAppFormKey.setForm_sn(strForm_sn);
        mItemAppFormKey.setReply_user_id( appMain.systemSettings.getUserId() );
        mItemAppFormKey.setJob_sn( strJobSN);
        return mItemAppFormKey;
    }

    private void initItem()
    {
        // Reads the launch cache, configures DynamicDataObject when there are launch extras, then
        // registers the listener and builds the image store.
        getBundleDataByDb();
        {
            if ( bundle != null  && dynamicDataObject != null )
            {
                dynamicDataObject.setReadOnly2( isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all ) );
                dynamicDataObject.setCurrentSection( strForm_id );
                dynamicDataObject.setJobPiLoc( mItemJobPiLoc );
                dynamicDataObject.countUtilities = (CountUtilities) bundle.getSerializable("BUNDLE_COUNTUTILITIES");
				dynamicDataObject.setOfflineDB( AppUtility.offlineDBObject );
            }
        }

        /** 存DynamicDataObject 的回傳 Listener */
        dynamicDataObjectListener = mDynamicDataObjectListener;

        // Attach permission is read once here; later taps use this copy.
        isCanAttachFile = getCanAttachFileFlag();

        imageFileUtility = new ImageFileUtility( this, strIMG_ACTION, strIMG_FORDER);
    }

    private void runGetPhotoItem(final int requestCode, final Intent data) {

        // Turns a camera or gallery result into attachments on a worker thread. For a camera
        // result it tries, in order, the prepared path or Q content URI, the result URI, and the
        // thumbnail bitmap in the data extra.
        thead_GetPhotoItem = new Thread(new Runnable() {
            public void run() {
                iGetPhotoItemRequestCode = requestCode;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(report_dynamicpage_batch.this,
                                LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                strImageErrMsg = "";

                if (imageFileUtility == null) {

                    if (requestCode == CAMERA_WITH_DATA)
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    else
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                } else {
                    try {

                        if (requestCode == CAMERA_WITH_DATA) {
                            // The photo path is usable as is when it points to an existing file
                            boolean isPhotoReady = false;
                            if (sGetPhotoItemPath != null) {
                                // On Android Q and later a content URI is copied into the cache
                                // first, so addImage gets a plain file path.
                                if (MediaUtilsDependence.isNonNullContentUri(sGetPhotoItemPath)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Uri photoUri = Uri.parse(sGetPhotoItemPath);
                                        File photoFile = FileUtility.copyUriToCache(mContext, photoUri);
                                        if (photoFile != null && photoFile.isFile()) {
                                            sGetPhotoItemPath = photoFile.getAbsolutePath();
                                            isPhotoReady = true;
                                        }
                                    }
                                } else if (new File(sGetPhotoItemPath).isFile()) {
                                    isPhotoReady = true;
                                }
                            }

                            if (!isPhotoReady) {
                                if (data == null) {
                                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else if (data.getData() != null) {
                                    Uri cameraUri = data.getData();
                                    File cameraFile = FileUtility.copyUriToCache(mContext, cameraUri);
                                    if (cameraFile != null && cameraFile.isFile()) {
                                        sGetPhotoItemPath = cameraFile.getAbsolutePath();
                                    }
                                } else {

                                    // Thumbnail fallback: the small bitmap from the data extra is
                                    // written to the prepared path and then recycled.
                                    Bitmap mImage = null;
                                    if (data.getExtras() != null) mImage = (Bitmap) data.getExtras().get("data");

                                    if (!imageFileUtility.saveBitmapToFile(sGetPhotoItemPath, mImage))
                                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);

                                    if (mImage != null) mImage.recycle();
                                }
                            }

                            // The message from addImage replaces any message set above.
                            strImageErrMsg = addImage(sGetPhotoItemPath);
                        } else {
                            List<Uri> lstUri = PickMediaPickerCore.getPickedUris(mContext, data);
                            if (lstUri != null && lstUri.size() > 0) {

                                // SINGLE mode adds the first URI only. Otherwise every URI is
                                // stored for replay and added, keeping the last error.
                                if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                    sGetPhotoItemPath = lstUri.get(0).toString();
                                    String tmpStrImageErrMsg = addImage(sGetPhotoItemPath);
                                    if (!isEmptyString(tmpStrImageErrMsg)) strImageErrMsg = tmpStrImageErrMsg;
                                } else {
                                    sGetPhotoItemPathArray = new String[lstUri.size()];
                                    for (int i = 0; i < lstUri.size(); i++) {
                                        sGetPhotoItemPathArray[i] = lstUri.get(i).toString();
                                        String tmpStrImageErrMsg = addImage(sGetPhotoItemPathArray[i]);
                                        if (!isEmptyString(tmpStrImageErrMsg))
                                            strImageErrMsg = tmpStrImageErrMsg;
                                    }
                                }

                            } else
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    } catch (java.lang.OutOfMemoryError e) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        if (requestCode == CAMERA_WITH_DATA)
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        else
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();

                        if (dynamicDataObject.hasSignatureData())
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);

                        dynamicDataObject.setImagesShown(true);

                        isDataUpdate = true;

                        if (strImageErrMsg.equalsIgnoreCase("")) return;

                        showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "runGetPhotoItem.isSaveInstance=" + report_dynamicpage_batch.this.isSaveInstance);
                if (!report_dynamicpage_batch.this.isSaveInstance) {
                    iGetPhotoItemRequestCode = 0;
                    sGetPhotoItemPath = null;
                    sGetPhotoItemPathArray = null;
                }
            }
        });
        thead_GetPhotoItem.start();
    }
    
    private void runGetFileItem(final Intent mIntent) {

        // Validates a picked or recorded file, copies it into the form attachment folder and binds
        // it to mFileView on the UI thread. Files of 26,214,400 bytes (25 × 1024 × 1024) or more
        // are refused.
        showLoading(report_dynamicpage_batch.this, LoadingMessage.msgLoadWaiting, false, null);

        final Context mContext = this;
        Thread thead_GetFileItem = new Thread() {
            public void run() {
                try {
                    if (mIntent != null) {
                        TraceUtility.TraceType lvTraceType = TraceUtility.TraceType.verbose;

                        Uri docUri = mIntent.getData();
                        TraceUtility.traceData(lvTraceType, TAG, "Uri: " + docUri.toString());

                        ItemAppFile itemAppFile = FileUtility.getItemAppFile(mContext, docUri);
                        TraceUtility.traceData(lvTraceType, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile.getFile_size());

                        if (isEmptyString(itemAppFile.getFile_size())) {
                            showToast(getResources().getString(R.string.err_System_default));
                        } else if (Long.valueOf(itemAppFile.getFile_size()) >= 26214400L) {
                            showToast(getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                        } else {

                            // A file with no resolvable path is copied to the cache under its
                            // name. Otherwise a new id is made and the path is kept as the source.
                            String contentPath = MediaUtilsDependence.getFilePathFromUri(mContext, docUri.toString());
                            boolean isContentUri = MediaUtilsDependence.isNonNullContentUri(contentPath);

                            if (isEmptyString(contentPath))
                                gItemAppFile = copyFileDataToCache(mContext, docUri, itemAppFile.getFile_name());
                            else {
                                gItemAppFile = new ItemAppFile();
                                gItemAppFile.setFile_id(UUID.randomUUID().toString());
                                gItemAppFile.setFile_source_path(contentPath);
                            }

                            if (gItemAppFile != null) {

                                boolean isExistR = true;
                                // Content URIs count as present when a MIME type can be read;
                                // paths must exist on disk.
                                if (isContentUri)
                                    isExistR = MediaUtilsDependence.hasMimeType(mContext, docUri);
                                else
                                    isExistR = FileUtility.fileExists(gItemAppFile.getFile_source_path());

                                TraceUtility.traceData(lvTraceType, TAG, "isExistR: " + isExistR);

                                if (!isExistR) {
                                    gItemAppFile = null;
                                    showToast(getResources().getString(R.string.err_offline_db_file_not_found));

                                } else {
                                    gItemAppFile.setFile_name(itemAppFile.getFile_name());
                                    gItemAppFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile.getFile_size())));

                                    gItemAppFile.setAtt_url("");
                                    gItemAppFile.setAtt_desc("");
                                    gItemAppFile.setFile_job_sn(strJobSN);
                                    gItemAppFile.setFile_trace_sn("");
                                    gItemAppFile.setFile_cache_path("");
                                    gItemAppFile.setFile_form_sn(strForm_sn);
                                    gItemAppFile.setFile_form_id(strForm_id);
                                    gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                                    gItemAppFile.setApp_orderby(0);
                                    gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));

                                    String cacheFilePath = imageFileUtility.getFormAttachFilePath(gItemAppFile.getFile_id());
                                    // Content URIs are copied with FileCopy to a target URI, and
                                    // only on Android Q and later. Paths are copied with progress,
                                    // and the source becomes the copy.
                                    if (isContentUri) {

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                            MediaUtilsDependence mediaUtilsDependence = new MediaUtilsDependence(mContext);
                                            Uri targetUri = mediaUtilsDependence.getPathContentUri2(cacheFilePath);

                                            if (FileCopy.copyUri(mContext, Uri.parse(gItemAppFile.getFile_source_path()), targetUri, handler_SaveFile)) {
                                                gItemAppFile.setFile_cache_path(cacheFilePath);
                                            } else {
                                                gItemAppFile = null;
                                                showToast(getResources().getString(R.string.err_System_default));
                                            }
                                        } else {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                        }
                                    } else {

                                        if (ImageFileUtility.copyFileWithProgress(gItemAppFile.getFile_source_path(), cacheFilePath, handler_SaveFile)) {
                                            gItemAppFile.setFile_source_path(cacheFilePath);
                                        } else {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                        }
                                    }

                                    if (gItemAppFile != null) {
                                        // Only a cache file that passes checkCacheFile is added to
                                        // the table list, bound to the field and recorded as
                                        // added.
                                        if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lstItemAppFile.add(gItemAppFile);
                                                    if (mFileView != null) {
                                                        dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                                        mFileView = null;
                                                    }

                                                    mapItemAppFileAdd.put(gItemAppFile.getFile_id(), gItemAppFile.buildClone());

                                                    if (dynamicDataObject.hasSignatureData())
                                                        showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);

                                                    dynamicDataObject.setImagesShown(true);

                                                    isDataUpdate = true;
                                                }
                                            });
                                        } else {
                                            gItemAppFile = null;
                                            showToast(getResources().getString(R.string.err_System_default));
                                        }
                                    }
                                }
                            } else {
                                showToast(getResources().getString(R.string.err_System_default));
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.err_System_default));
                    }

                } catch (Exception ex) {
                    showToast(getResources().getString(R.string.err_System_default));
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                    }
                });
            }
        };
        thead_GetFileItem.start();

    }

        // Caches the whole batch page state so it can be restored later
        private void saveBatchTableData(boolean hasCrashCache) {
                // Serializes the whole editing state to the batch cache. The crash flag tells
                // getBundleDataByDb whether to restore it. The attachment lists also go to the
                // attachment cache under ATTACH_BATCH.
                List list = new ArrayList<>();
                list.add(appMain.newCacheData("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(hasCrashCache)));
                if (mapTable != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_DATA_ADD", ItemDynamicTable.convMapToString(mapTable)));
                }
                list.add(appMain.newCacheData("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
                list.add(appMain.newCacheData("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));
                if (mapFormAttachAdd != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_IMG_ADD", ItemFormAttach.convMapToString(mapFormAttachAdd)));
                }
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow)));
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(mItemDynamicSections)));
                list.add(appMain.newCacheData("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
                list.add(appMain.newCacheData("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
                list.add(appMain.newCacheData("BUNDLE_DEL_FILE", new Gson().toJson(lstDelFile)));
                list.add(appMain.newCacheData("BUNDLE_NEW_FILE", new Gson().toJson(lstNewFile)));
                list.add(appMain.newCacheData("BUNDLE_lstDelAppFile", new Gson().toJson(lstDelAppFile)));
                list.add(appMain.newCacheData("BUNDLE_lstNewAppFile", new Gson().toJson(lstNewAppFile)));
                if (mapItemAppFileAdd != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_FILE_ADD", ItemAppFile.convMapToString(mapItemAppFileAdd)));
                }
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_ROW_DATA", ItemDynamicTableRow.convListToString(mLstItemDynamicTableRow)));
                list.add(appMain.newCacheData("BUNDLE_CURRENT_POSITION", String.valueOf(position)));
                list.add(appMain.newCacheData("BUNDLE_CURRENT_PAGE", String.valueOf(intCurrentPage)));
                list.add(appMain.newCacheData("BUNDLE_IS_SEARCH", String.valueOf(isSearch)));
                list.add(appMain.newCacheData("BUNDLE_SEARCH_STR_COLUME", edtFilter_colume.getText().toString()));
                list.add(appMain.newCacheData("BUNDLE_SEARCH_STR_VALUE", edtFilter_search.getText().toString()));
                list.add(appMain.newCacheData("BUNDLE_SEARCH_STR_ALL_COLUME", sAllCol));
                if (mItemJobPiLoc != null) {
                        list.add(appMain.newCacheData("BUNDLE_PI_LOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc)));
                }
                appMain.saveCacheData(TAG, list, ItemAppCacheData.TypeForCDData.batch, 0, false, true);
                AppUtility.dataprocess.saveAttachCache(mItemAppFormKey, lstFormAttach, lstItemAppFile,
                                ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
        }

        private void saveCacheWhenSystemRelease() {
                // Saves the current row, section and attachment data to the release cache for this
                // activity level; getCacheData reads them back.
                List list = new ArrayList<>();
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow)));
                list.add(appMain.newCacheData("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(mItemDynamicSections)));
                list.add(appMain.newCacheData("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
                if (mapFormAttachAdd != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_IMG_ADD", ItemFormAttach.convMapToString(mapFormAttachAdd)));
                }
                list.add(appMain.newCacheData("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
                if (mapItemAppFileAdd != null) {
                        list.add(appMain.newCacheData("BUNDLE_F_FILE_ADD", ItemAppFile.convMapToString(mapItemAppFileAdd)));
                }
                if (mItemJobPiLoc != null) {
                        list.add(appMain.newCacheData("BUNDLE_PI_LOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc)));
                }
                appMain.saveReleaseCacheData(TAG, list, true, iActivityLevel);
        }

        private void setClearButton(final EditText mEditView, final TextView view) {
                // Together these make the end drawable act as a clear button that appears only
                // while the field holds text.
                mEditView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                EditText edittext = (EditText) v;
                                // Fires only on ACTION_UP. The touch counts as a tap on the
                                // clear icon when the end drawable (index 2) is present and X
                                // falls between the right padding edge and the view width. It only
                                // raises isClear; returning false lets the EditText still take the
                                // touch normally.
                                if(event.getAction() == MotionEvent.ACTION_UP) {
                                        if(edittext.getCompoundDrawables()[2] != null
                                                        && event.getX() > edittext.getWidth()
                                                        - edittext.getTotalPaddingRight()
                                                        && event.getX() < edittext.getWidth()) {
                                                isClear = true;

                                        }
                                }
                                return false;
                        }
                });
                mEditView.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence mText, int arg1, int arg2,
                                        int arg3) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable mEditText) {
                                // The existing end drawable is reused when there is one; otherwise
                                // bi5_blue is loaded. It is shown while there is text and removed
                                // when the field is empty, and the other three drawables are kept.
                                if(mEditView.isEnabled()) {

                                        Drawable mDrawable_Clear = mEditView
                                                        .getCompoundDrawables()[2];
                                        if(mDrawable_Clear == null) {
                                                mDrawable_Clear = ContextCompat.getDrawable(mContext,
                                                                R.drawable.bi5_blue);
                                        }
                                        mDrawable_Clear.setBounds(0, 0,
                                                        mDrawable_Clear.getIntrinsicWidth(),
                                                        mDrawable_Clear.getIntrinsicHeight());
                                        Drawable drawable = mEditText.length() > 0 ? mDrawable_Clear
                                                        : null;
                                        mEditView.setCompoundDrawables(
                                                        mEditView.getCompoundDrawables()[0],
                                                        mEditView.getCompoundDrawables()[1], drawable,
                                                        mEditView.getCompoundDrawables()[3]);

                                }
                        }
                });
        }

        private void setCurrenRowCount() {
                // Shows the 1-based original index, for example iSerial 4 shows Row: 5. The label
                // hides when there is no current row.
                String text = "";
                ItemDynamicTableRow mItemRow = getCurrentRowData();
                if (mItemRow!=null) {
                        text = String.valueOf(iSerial + 1);
                }

                if (isEmptyString(text)) {
                        tvSerial.setVisibility(View.GONE);
                } else {
                        if (isStringEqualsIgnoreCase(text,"-1")) {
                                tvSerial.setText("Row: +");
                        }else {
                                tvSerial.setText("Row: " + text);
                        }
                        tvSerial.setVisibility(View.VISIBLE);
                }
        }

        private void setItemLoadImageListStatus(String index, ItemLoadImage.emLoadingStatus isLoadfinish) {
                // Marks a download's status. When the download finished and no local thumbnail
                // existed yet, the big photo is copied to a small one, the attachment is marked
                // downloaded, and the view gets the thumbnail and the original mark.
                if(lstItemLoadImage != null) {
                        int Idx = Integer.valueOf(index);
                        ItemFormAttach mFormAttach = (ItemFormAttach) lstItemLoadImage.get(Idx).getItemAtt();
                        if(!isStringEqualsIgnoreCase(mFormAttach.getApp_is_download_tb(), "Y")) {
                                if(isLoadfinish == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                                        String fileId = mFormAttach.getFile_id();

                                        imageFileUtility.copyBigPhotoToSmall(fileId);

                                        mFormAttach.setApp_is_download_tb("Y");
                                        mFormAttach.setApp_is_download("Y");
                                        mFormAttach.setAtt_path(fileId);
                                        lstItemLoadImage.get(Idx).getView().setImageDrawable(
                                                        imageFileUtility.getSmallDrawable(fileId));
                                        lstItemLoadImage.get(Idx).setLoadingStatus(isLoadfinish);

                                        // 有大图时显示原图标记
                                        boolean hasBig = imageFileUtility.isOriginalBigPhoto(mFormAttach.getAtt_path());
                                        TextView textView = (TextView) lstItemLoadImage.get(Idx)
                                                        .getView().getTag(R.id.tag_image_view_original);
                                        if(textView != null) {
                                                if(hasBig) {
                                                        textView.setVisibility(View.VISIBLE);
                                                } else {
                                                        textView.setVisibility(View.GONE);
                                                }
                                        }

                                }
                                lstItemLoadImage.get(Idx).setLoadingStatus(isLoadfinish);
                        }
                }
        }

        private void setListener() {
                ibtnScan.setOnClickListener(objectClickListener);
                ibtnSearch.setOnClickListener(objectClickListener);
                edtFilter_colume.setOnClickListener(objectClickListener);
                edtFilter_search.setOnClickListener(objectClickListener);

                btnPrev.setOnClickListener(objectClickListener);
                btnNext.setOnClickListener(objectClickListener);

                // dynamicDataObjectListener must already be set by initItem.
                dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
        }


        private void setPageData(int iCurrentPage) {
                // Shows the paging buttons for the page and loads its row. Example with 5 rows:
                // page 0 shows only next, page 4 only previous, page 2 both, and a single row
                // neither. With no rows it shows 0/0 and the unfiltered total.
                btnPrev.setVisibility(View.INVISIBLE);
                btnNext.setVisibility(View.INVISIBLE);
                int totalPage = getTabRowSum();
                if(totalPage > 0 && iCurrentPage >= 0) { // 有資料
                        if(iCurrentPage == 0) {
                                btnPrev.setVisibility(View.INVISIBLE);
                                if(totalPage > 1) {
                                        btnNext.setVisibility(View.VISIBLE);
                                }
                        } else if(iCurrentPage == (totalPage - 1)) {
                                if(totalPage > 1) {
                                        btnPrev.setVisibility(View.VISIBLE);
                                }
                                btnNext.setVisibility(View.INVISIBLE);
                        } else {
                                btnPrev.setVisibility(View.VISIBLE);
                                btnNext.setVisibility(View.VISIBLE);
                        }
                        intCurrentPage = iCurrentPage;
                        assignCurrentRowData(iCurrentPage);
                } else {
                        int iSumOfData = 0;
                        iSumOfData = getOriginRowData().size();
                        tvCurrentPos.setText("0/0");
                        tvSumOfData.setText(getString(R.string.summary_of_data,
                                        String.valueOf(iSumOfData)));
                }
                setCurrenRowCount();
        }

        private void setView() {
                svDynamic = (ScrollView) findViewById(R.id.report_dynamicpage_batch_svDynamic);
                llDynamic = (LinearLayout) findViewById(R.id.report_dynamicpage_batch_add_llDynamic);
                tvSerial = (TextView) findViewById(R.id.report_dynamicpage_batch_add_tvSerial);
                tvNotFountRemind = (TextView) findViewById(R.id.report_dynamicpage_batch_tvNotFountRemind);
                edtFilter_colume = (EditText) findViewById(R.id.report_dynamicpage_batch_edtFilter_colume);
                edtFilter_search = (EditText) findViewById(R.id.report_dynamicpage_batch_edtFilter_search);
                setClearButton(edtFilter_colume, null);
                setClearButton(edtFilter_search, null);
                ibtnScan = (ImageButton) findViewById(R.id.report_dynamicpage_batch_ibtnScan);
                ibtnSearch = (ImageButton) findViewById(R.id.report_dynamicpage_batch_ibtnSearch);

                btnPrev = (Button) findViewById(R.id.report_dynamicpage_batch_btnPrev);
                btnNext = (Button) findViewById(R.id.report_dynamicpage_batch_btnNext);
                tvCurrentPos = (TextView) findViewById(R.id.report_dynamicpage_batch_tvCurrentPos);
                tvSumOfData = (TextView) findViewById(R.id.report_dynamicpage_batch_tvSumOfData);

                // mItemDynamicSections must be loaded before setView runs.
                tvHeadTitle.setText(mItemDynamicSections.getSection_title());

                tvLeft.setText(R.string.btnCancel);
                ivHeadLeft.setVisibility(View.INVISIBLE);
                tvLeft.setVisibility(View.VISIBLE);

                tvRight.setText(R.string.schedule_note_content_aid_save);
                ivHeadRight.setVisibility(View.INVISIBLE);
                tvRight.setVisibility(View.VISIBLE);
        }

        private void showAllData() {
                // Leaves search mode and reloads every row as copies.
                isSearch = false;
                mapRowIdx.clear();
                mLstItemDynamicTableRow = getOriginRowData();
                showData(null);
        }

        private void showAttachAction(final Context context, final ItemAppFile mItemAppFile) {
                // Open or save list for the file. Both choices carry the file id, so the handler
                // can check it still matches gItemAppFile.
                String sTitle = getResources().getString(R.string.schedule_jobadd_attached);
                String paramsJson = "["
                                + "{'key':'0','subject':'"
                                + getResources().getString(R.string.msg_AttachFileAction_Open)
                                + "','showData':'" + mItemAppFile.getFile_id() + "'}"
                                + ",{'key':'1','subject':'"
                                + getResources().getString(R.string.msg_AttachFileAction_Save)
                                + "','showData':'" + mItemAppFile.getFile_id() + "'}"
                                + "]";
                List<ItemListData> mListData = ItemListData.convStringToList(paramsJson);
                if (alertdig!=null && alertdig.isShowing()) {
                        return;
                }
                alertdig = (new DialogFactory()).createListDialogGravity(context, sTitle, mListData,
                                handler_AttachFile, false, true, Gravity.CENTER);
                alertdig.show();
        }

        private void showColumnsDialog() {
                // Builds the column list once. Text, choice, number, date and formula item types
                // are searchable, and the last entry stands for all of them.
                if(lstDataListItem_SearchCol== null){
                        lstDataListItem_SearchCol = new ArrayList<>();
                        List<ItemDynamicItems> lstDynamicItems = mItemDynamicSections.getItems();
                        if (lstDynamicItems!=null && lstDynamicItems.size()>0) {
                                String allKey = "";
                                ItemDynamicItems.ItemType mItemType;
                                for (ItemDynamicItems mItem : lstDynamicItems) {
                                        mItemType = mItem.getItem_type();
                                        if(mItemType == ItemDynamicItems.ItemType.date
                                                        || mItemType == ItemDynamicItems.ItemType.SingleText
                                                        || mItemType == ItemDynamicItems.ItemType.MutliText
                                                        || mItemType == ItemDynamicItems.ItemType.RadioBox
                                                        || mItemType == ItemDynamicItems.ItemType.CheckBox
                                                        || mItemType == ItemDynamicItems.ItemType.Number
                                                        || mItemType == ItemDynamicItems.ItemType.DateTime
                                                        || mItemType == ItemDynamicItems.ItemType.CountDate
                                                        || mItemType == ItemDynamicItems.ItemType.CountTime
                                                        || mItemType == ItemDynamicItems.ItemType.CountFormula
                                                        || mItemType == ItemDynamicItems.ItemType.DateFormula) {
                                                ItemListData mListData = new ItemListData();
                                                mListData.setKey(mItem.getItem_id());
                                                mListData.setSubject(mItem.getItem_title());
                                                lstDataListItem_SearchCol.add(mListData);

                                                allKey += mListData.getSubject() + ", ";
                                        }
                                }

                                ItemListData itemAll = new ItemListData();
                                itemAll.setKey("-999, "+allKey);
                                itemAll.setSubject (getString(R.string.message_center_all));
                                lstDataListItem_SearchCol.add(itemAll);
                        } else {
                                showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.BOTTOM);
                        }
                }

                if (lstDataListItem_SearchCol ==null || lstDataListItem_SearchCol.size()<=0) {
                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata),Gravity.BOTTOM);
                        return;
                }

                // An open dialog blocks this one.
                if (alertdig!=null && alertdig.isShowing()) {
                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata),Gravity.BOTTOM);
                        return;
                }
                String title = getString(R.string.title_of_filter_colume);
                alertdig = (new DialogFactory()).createListDialogAligned(mContext, title, lstDataListItem_SearchCol,
                                handler_SelCol_Dialog, true, true);
                alertdig.show();
        }

    private void showData(String sErrID) {
        // Rebuilds the form for the current page. A positive removeListAction count for the error
        // id stops it. Otherwise the page is checked, the row's columns become objects and
        // defaults, one view is created per template item, and recovery keys re-bind pending
        // results.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData");
        if(removeListAction(sErrID)>0){return;}
        // A redraw after a sync that came from a missing-item error only resets that flag, clears
        // the remembered items and closes loading; the form views stay as they are.
        if (isOnlySyncDB) { //同步過程
            isOnlySyncDB = false;
            //---------------
            lstErrorItemNotFound.clear();
            clearAllLoading();
        } else {//更新基本資料過程
            llDynamic.removeAllViews();

            lstObject.clear();
            mapObjectIdx.clear();

            // 依據是否批次表單設定欄位值
            if (intCurrentPage < 0 || intCurrentPage >= getTabRowSum()) {
                initPageParam();
            }
            setPageData(intCurrentPage);

            // 造JSON&表單
            if (getTabRowSum() <= 0) {
                tvNotFountRemind.setVisibility(View.VISIBLE);
                tvSerial.setVisibility(View.GONE);
            } else {
                tvNotFountRemind.setVisibility(View.GONE);
                // Change checking stays off while the form is built, so filling defaults does not
                // count as an edit; it is turned back on below.
                dynamicDataObject.setChangeCheck(false); //初始化不允許跳轉

                TableLayout.LayoutParams mLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                mLayoutParams.setMargins(1, 1, 1, 1);// lay往右往下長
                TableRow.LayoutParams trdLayoutParams =  new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                trdLayoutParams.setMargins(2, 2, 2, 2); // 改造欄位時間隔短一點
                //------
                if (mItemDynamicSections != null) {
                    if (mItemDynamicTableRow != null) {
                        List<ItemDynamicTableCol> row_col = mItemDynamicTableRow.getRow_col();
                        //起初欄位預設值
                        lstDefaultValue.clear();
                        // Only columns with a matching template item become objects. Each object
                        // and default value takes the column's value, lock and type.
                        for (ItemDynamicTableCol itemDynamicTableCol : row_col) {
                            List<ItemDynamicItems> items = mItemDynamicSections.getItems();
                            for (ItemDynamicItems item : items) {
                                if (item.getItem_id().equalsIgnoreCase(itemDynamicTableCol.getCol_id())) {
                                    //需要顯示的project
                                    ItemDynamicObject object = new ItemDynamicObject();
                                    // The serial and index are read before add, so the serial is
                                    // index + 1 and the map holds the new object's index.
                                    object.setObject_sn(String.valueOf(lstObject.size() + 1));
                                    object.setObject_id(item.getItem_id());
                                    object.setObject_name(item.getItem_title());
                                    object.setObject_defval(itemDynamicTableCol.getCol_value());
                                    object.setObject_lock(itemDynamicTableCol.getCol_isLock());
                                    object.setObject_required(item.getItem_required());
                                    object.setObjectType(itemDynamicTableCol.getCol_type());
                                    //---------------------------------
                                    mapObjectIdx.put(item.getItem_id(), lstObject.size());//給他位子
                                    lstObject.add(object);
                                    //預設值
                                    ItemJobFormDefaultValue itemJobFormDefaultValue = new ItemJobFormDefaultValue();
                                    itemJobFormDefaultValue.setItem_id(item.getItem_id());
                                    itemJobFormDefaultValue.setItem_type(itemDynamicTableCol.getCol_type());
                                    itemJobFormDefaultValue.setItem_value(itemDynamicTableCol.getCol_value());
                                    itemJobFormDefaultValue.setItem_source(itemDynamicTableCol.getCol_itemsource());
                                    itemJobFormDefaultValue.setRow_sn(0);
                                    itemJobFormDefaultValue.setIs_readonly(itemDynamicTableCol.getCol_isLock());
                                    lstDefaultValue.add(itemJobFormDefaultValue);
                                    break;
                                }
                            }
                        }
                        dynamicDataObject.setItems(lstDefaultValue);
                    }

                    // Every template item gets a view, whether or not the row had a column for it.
                    for (int i = 0; i < mItemDynamicSections.getItems().size(); i++) {
                        ItemDynamicItems items = mItemDynamicSections.getItems().get(i);
                        boolean blnIsLastIdx = (i == mItemDynamicSections.getItems().size() - 1);
                        View item = dynamicDataObject.createItemView(items, blnIsLastIdx, mapObjectIdx, lstObject, false, isFlow);
                        llDynamic.addView(item);
                    }

                    dynamicDataObject.setObjects(lstObject);
                    dynamicDataObject.setExtras(mapObjectIdx);
                    dynamicDataObject.addAssociatedObjects(mItemDynamicSections, ItemAppAssociatedObject.RP_APP_AssociatedFieldType.section_block);
                    HashMap<String, String> mapSecAttrs = mItemDynamicSections.getSection_attrsMap();
                    String sCond_use_section_items = (mapSecAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode()) ? mapSecAttrs.get(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode()) : "");
                    // Only new forms whose section sets cond_use_section_items to Y reset unused
                    // defaults and load the user-defined DB rows.
                    if (isNew && sCond_use_section_items.equalsIgnoreCase("Y")) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initExtendDBData.isNew=" + isNew);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "initExtendDBData.sCond_use_section_items=" + sCond_use_section_items);
                        dynamicDataObject.clearUnusedDefaults(null);
                        List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
                        dynamicDataObject.initUserDefinedDb(null, lstEffectObj);
                    }
                    dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, isNew); //初始化只紀錄欄位完成，比對用
                }

                //系統操作回復
                if (isSysRecovery) {
                    String sSysRecoveryKey;
                    View viewmain;
                    ImageView imageViewDelIcon;
                    TextView textViewhint;
                    TextView textViewoldimgSign;

                    // Each saved key is matched against the objects. The first match re-binds the
                    // pending result: the target edit field, the picked file or the captured
                    // image.
                    for (String lstSysRecoveryItemKey : this.lstSysRecoveryItemKey) {
                        sSysRecoveryKey = lstSysRecoveryItemKey;//暫存筆數
                        boolean isFind = false;
                        for (ItemDynamicObject lstObject : lstObject) {
                            if (sSysRecoveryKey.contentEquals(lstObject.getObject_id())) {
                                // 找到第一個相符的欄位後即處理下一個回復鍵值
                                isFind = true;
                                switch (lstObject.getObjectType()) {
                                    case MutliText:
                                    case SingleText:
                                    case RadioBox:
                                    case Locate:
                                        mEditText = (EditText) lstObject.getObject();
                                        break;
                                    case FileItem:
                                        View vFileView = (View) lstObject.getObject();
                                        if (vFileView != null) {
                                            mFileView = vFileView;
                                        }
                                        if ((mFileView != null && gItemAppFile != null && imageFileUtility != null)) {
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                            dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                            mFileView = null;
                                        }
                                        break;
                                    case ImageItem:
                                        viewmain = (View) lstObject.getObject();
                                        mImageViewPhoto = (ImageView) viewmain.getTag(R.id.tag_image_view_main);
                                        if (mImageViewPhoto != null && gItemFormAttach != null && imageFileUtility != null) {
                                            //資料儲存
                                            mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                            mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                            final boolean isOldImg = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                                            // The restored attachment is used once.
                                            gItemFormAttach = null;//用完附件清空

                                            imageViewDelIcon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                                            textViewhint = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                                            textViewoldimgSign = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
                                            imageViewDelIcon.setVisibility(View.VISIBLE);
                                            textViewhint.setVisibility(View.GONE);
                                            if (isOldImg) {
                                                //沒有進行拍下才有原圖
                                                textViewoldimgSign.setVisibility(View.VISIBLE);
                                            } else {
                                                textViewoldimgSign.setVisibility(View.GONE);
                                            }
                                        }
                                        break;
                                    case FixedImage:
                                        viewmain = (View) lstObject.getObject();
                                        mImageViewPhoto = (ImageView) viewmain.getTag(R.id.tag_image_view_main);
                                        if (mImageViewPhoto != null && gItemFormAttach != null && imageFileUtility != null) {
                                            //資料儲存
                                            mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                            mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                        }
                                        break;
                                }
                            }
                            if (isFind) {
                                break;
                            }
                        }
                    }
                }
                dynamicDataObject.setChangeCheck(true);
                try {
                    // Any error from the scroll is ignored.
                    svDynamic.scrollTo(0, 0);
                } catch (Exception e) {
                }

                dynamicDataObject.requestImageReload("\u9032\u5165\u6279\u6b21\u5716\u7247\u9801\uff0c\u9700\u8981\u5237\u65b0\u5716\u7247");
                // Image loading for the new views starts after the reload request.
                imageAttachRunner.startImageProcess();
                clearAllLoading(); //更新資料過程關閉
            }
        }
    }

    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        // Stores the form's DB versions when asked, and opens the retry dialog on failure. If no
        // versions were given, the form is drawn. Otherwise a needed DB update starts a download
        // and the draw waits for it.
        boolean blnIsDoShowData = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strForm_id);
        if (isUpdateFormUseDB) {
            String strDBpath = AppUtility.baseDBHelper.getFormName(strForm_id);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strForm_id, strDBpath, lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));
            if (!isSuccess) {
                showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
                return;
            } else {
                blnIsDoShowData = (lstSqlite_ver == null ? true : (lstSqlite_ver.size() == 0 ? true : false));
            }
        }
        //檢查是否需要下載基本參數檔，需要才下載，反之填報
        if (!blnIsDoShowData) {
            boolean isNeedUpdate = AppUtility.baseDBHelper.isNeedUpdateFormDB(strForm_id, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                callSyncDBData(strForm_id);
            } else {
                blnIsDoShowData = true; //不需要，直接動態造表
            }
        }
        if (blnIsDoShowData) {
            showData(null);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    //**************************
    // 取得單次定位資訊
    //**************************
    private void showLocationLoadingDialog() {
        // Cancelable waiting dialog; cancelling it calls cancleGetLocation.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        if (mdsLocationService == null) {return;}
        //---------------
        AppBaseActivity.LoadingMessage msgType = AppBaseActivity.LoadingMessage.msgLocationWaiting;
        showLoading(this, msgType, true, canceleInitLocationListener);
        changeLoadingMsg(msgType, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    @Override
    public void callbackgetAddress(String address) {
    }

    private void showMediaTypeSelect(Context aContext, final ItemAppFile itemAppFile) {
        //轉成清單
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType itemEnum : AppUtility.emMediaType.values()) {
                ItemListData listData = new ItemListData();
                listData.setKey(itemEnum.getCode());
                listData.setSubject(getResources().getString(itemEnum.getTypeName()));
                listData.setShowData(itemAppFile.getFile_id());
                //---------------
                lstDataListItem_MediaType.add(listData);
            }
        }
        for (ItemListData itemListData : lstDataListItem_MediaType) {
            itemListData.setShowData(itemAppFile.getFile_id());
        }

        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alertdig != null && alertdig.isShowing()){return;}
                //---------------
                alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    private void swapDBFile(String fileDir) {
        callChangeExtendDB(fileDir);
    }

    private boolean updateRowData() {
        //進行表格資料更新
        if (mLstItemDynamicTableRow != null && mLstItemDynamicTableRow.size() > 0 ) {
            if (!checkFormData(false)){
                return false;
            }

            // New images are added to the table list once per file id.
            List<ItemFormAttach> lstTableAttach = new ArrayList<>();
            //依照目前編輯的表格索引暫存內容
            if (lstFormAttach != null && lstFormAttach.size() > 0) {
                //表格附件暫存
                lstTableAttach = (mapTableAttach.containsKey(strTable_SN) ? mapTableAttach.get(strTable_SN) : new ArrayList<ItemFormAttach>());
                //--------
                boolean isExit=false;
                for (ItemFormAttach obj : lstFormAttach) {
                    isExit=false;
                    for (int i = 0; i < lstTableAttach.size(); i++) {
                        if (lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                            isExit=true;
                            break;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                    if(!isExit){
                        //加入到資料總表
                        lstTableAttach.add(obj);
                    }

                    if(lstTableAttach.contains(obj)){TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));}
                }
                //----------
                mapTableAttach.put(strTable_SN, lstTableAttach);

                // Deleted images are matched by att_path, one removal per path, and any
                // added-image entry keyed by the same string is removed as well.
                if(lstDelFile!=null&&lstDelFile.size()>0){
                    //將刪除的附件從已存檔結果移除
                    if(lstDelFile!=null){
                        List<ItemFormAttach> lstDelTableAttach = (mapTableAttach.containsKey(strTable_SN) ? mapTableAttach.get(strTable_SN) : new ArrayList<ItemFormAttach>());//依照目前編輯的表格索引暫存內容
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstDelTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + lstDelFile.size());
                        for (String objString : lstDelFile) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (ItemFormAttach objAttach : lstDelTableAttach) {
                                if (objAttach.getAtt_path().equalsIgnoreCase(objString)) {
                                    lstDelTableAttach.remove(objAttach);
                                    break;
                                }
                            }
                            if (!lstDelFile.contains(objString)) {
                                lstDelFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstDelTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + lstDelFile.size());
                        mapTableAttach.put(strTable_SN, lstDelTableAttach);

                        if(mapFormAttachAdd!=null){
                            //比對資料總表
                            for (String objString : lstDelFile) {
                                if (mapFormAttachAdd.containsKey(objString)) {
                                    mapFormAttachAdd.remove(objString);
                                }
                            }
                        }
                    }
                }
            }

            //紀錄新加入的檔名
            if(lstNewFile!=null){
                for (String objString : lstNewFile) {
                    if (!lstNewFile.contains(objString)) {
                        lstNewFile.add(objString);
                    }
                }
            }


            //表格檔案附件暫存
            if(lstDelAppFile!=null){
                // Deleted files are matched by file id and removed from both the table's file list
                // and the added-file map.
                List<ItemAppFile> lstTableAppFile = (mapTableItemAppFile.containsKey(strTable_SN) ? mapTableItemAppFile.get(strTable_SN) : new ArrayList<ItemAppFile>());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + lstTableAppFile.size());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDelAppFile.size());
                for (String objString : lstDelAppFile) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                    for (ItemAppFile objAppFile : lstTableAppFile) {
                        if (objAppFile.getFile_id().equalsIgnoreCase(objString)) {
                            lstTableAppFile.remove(objAppFile);
                            break;
                        }
                    }
                    if (!lstDelAppFile.contains(objString)) {
                        lstDelAppFile.add(objString);
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + lstTableAppFile.size());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + lstDelAppFile.size());
                mapTableItemAppFile.put(strTable_SN, lstTableAppFile);

                //跟總表比較
                if(mapItemAppFileAdd!=null){
                    for (String objString : lstDelAppFile) {
                        if (mapItemAppFileAdd.containsKey(objString)) {
                            mapItemAppFileAdd.remove(objString);
                        }
                    }
                }
            }

            //更新暫存
            changeMapTableRowData();
        } else {
            mItemDynamicTableRow = null;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles camera, gallery and file results, QR scans and map picks. alreadyLaunchCamera is
        // cleared first so initData will not replay this result.
        alreadyLaunchCamera = false;

        switch (resultCode) {
            case RESULT_OK: {
                // 3021 is the gallery request code, also used for its permission request.
                if (requestCode == CAMERA_WITH_DATA || requestCode == 3021) {
                    runGetPhotoItem(requestCode, data);
                } else if (requestCode == REQUEST_FILE_SELECT) {
                    runGetFileItem(data);
                }
                break;
            }
            case AppConfig.ACT_QRCODE_GET: {
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String sQrCodeResult = data.getStringExtra("BUNDLE_QRCODE");

                    // Without a target field, the scan fills the search box and filters. Text
                    // fields take the code directly; choice fields get it as a tag and are clicked
                    // to select the match.
                    if (mEditText == null) {
                        edtFilter_search.setText(sQrCodeResult);
                        getFilter(edtFilter_colume.getText().toString(),
                                edtFilter_search.getText().toString());
                    } else {
                        ItemDynamicItems.ItemType itemType =
                                (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);

                        if (itemType != null) {
                            switch (itemType) {
                                case SingleText:
                                case MutliText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, sQrCodeResult);
                                    break;
                                case RadioBox:
                                    mEditText.setTag(R.id.tag_qrcode_data, sQrCodeResult);
                                    mEditText.performClick();
                                    break;
                            }
                        }
                    }
                }

                mEditText = null;
                break;
            }
            case AppConfig.ACT_SETMAP: {
                boolean isTimeErr = false;
                ItemMap myViewValue = null;
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    myViewValue = ItemMap.convStringToItem(
                            data.getStringExtra("BUNDLE_LOCATION")
                    );

                    // Server-sourced times are shifted from UTC+8 to the reported zone. Example:
                    // UTC+9 gives 9 - 8 = 1 hour, so 3,600,000 ms are added; UTC-5 subtracts 13
                    // hours.
                    if (myViewValue.getTSource().equals("S")) {
                        Calendar mTimezone = DateTimeUtility.parseDateTime(myViewValue.getTime(), "yyyy-MM-dd HH:mm:ss");

                        String TZRaw = myViewValue.getAppTimeZone().replace("UTC", "");
                        double dTimeZone = Double.parseDouble(TZRaw) - 8;
                        long lTMLE = (long) (dTimeZone * 3.6E06);
                        long mTMLE = mTimezone.getTime().getTime() + lTMLE;
                        Date mDate = new Date(mTMLE);

                        String sFullTime = DateTimeUtility.formatDateTime(mDate, "yyyy-MM-dd HH:mm:ss");

                        myViewValue.setTime(sFullTime);
                    }

                    ItemPermission.PermissionKey key =
                            ItemPermission.PermissionKey.form_chk_punch_time;

                    if (isUserPermissionEnable(key)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sInMapTime =
                                    data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = myViewValue.getTime();

                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(key),
                                    AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "iTime: " + iTime);
                            // With a positive allowance in minutes, a punch time later than the
                            // map time plus the allowance is an error. The comparison is on
                            // strings, so both must share the yyyy-MM-dd HH:mm:ss form.
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addMinutesToTime(sInMapTime, iTime);

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                        "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                        "sendData.sPunchTime=" + sPunchTime);

                                if (sPunchTime.compareTo(sInMapTimeAddSet) > 0)
                                    isTimeErr = true;
                            }
                        }
                    }
                }

                // A time error offers to retry the map. Otherwise the field gets the return string
                // and keeps the map item as a tag.
                if (isTimeErr) {
                    showCheckinTimeInvalid(
                            getResources().getString(R.string.dlg_WarnTitle),
                            getResources().getString(R.string.report_punch_time_invalid_msg)
                    );
                } else {
                    if (myViewValue != null) {
                        String sReturnString = myViewValue.getReturnString();

                        if (mEditText != null) {
                            mEditText.setText(sReturnString);
                            mEditText.setTag(R.id.tag_Locate, myViewValue);
                        }
                    }
                    mEditText = null;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void doTakePhoto() {
        // Prepares the camera. It applies the camera watermark setting, asks for missing
        // permissions, creates the target, then launches either at once or after the location and
        // address are resolved.
        isGetInfoByEXIF = false;
        isFromCamera = true;
        // 若用APP來加浮水印, 則判斷相機要不要加浮水印
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            String sWatermark_camera = mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode());
            Objects.requireNonNull(sWatermark_camera);
            if (!sWatermark_camera.equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }

        String sStatus = Environment.getExternalStorageState();
        if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
            try {
                final List<String> neededPermissions = new ArrayList<>();

                if (ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    neededPermissions.add(Manifest.permission.CAMERA);
                }

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        neededPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                // isGetInfoByEXIF is false here, so location permissions are requested when the
                // watermark needs a location and the user has not refused them.
                if (!isGetInfoByEXIF) {
                    boolean isGPSGrand = ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isNetWorkGrand = ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                    if (isHasLocation && !isGPSGrand && !noLocationPermisson)
                        neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    if (isHasLocation && !isNetWorkGrand && !noLocationPermisson)
                        neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                if (!neededPermissions.isEmpty()) {
                    // The permission result calls doTakePhoto again once everything is granted.
                    ActivityCompat.requestPermissions(this,
                            neededPermissions.toArray(new String[neededPermissions.size()]),
                            CAMERA_WITH_DATA);
                    return;
                } else {
                    // Android Q and later get a MediaStore URI; older versions get a file in
                    // PHOTO_DIR.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ScopedMediaProvider mProviderUtil = new ScopedMediaProvider(this);

                        sGetPhotoItemPath = mProviderUtil.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH,
                                getPhotoFileName(), true).toString();
                    } else {
                        File mSD = FileUtility.getAlbumDir(PHOTO_DIR);

                        if (mSD == null)
                            throw new IOException(PHOTO_DIR + " Path fail!");

                        File mImageFile = new File(mSD, getPhotoFileName());

                        sGetPhotoItemPath = mImageFile.getAbsolutePath();
                    }

                    // Without a location need the camera starts now; otherwise
                    // bundleLocationLaunchCamera starts it.
                    if (!isHasLocation || isGetInfoByEXIF) {
                        launchCamera(sGetPhotoItemPath, isHasLocation);
                    }
                }
            } catch (ActivityNotFoundException | IOException e) {
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail),
                        80);
            }

            // The location service is created once: OSM when the map setting is 1, otherwise fused
            // location when Google Play services exist.
            if (isHasLocation && !isGetInfoByEXIF) {
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else if (isHasGooglePlayService) {
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                    } else {
                        showGooglePlayMissingMessage(mContext, true);
                    }

                    mdsLocationService.startLocation();
                }

                if (mdsLocationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                            "myItemPlace= " + myItemPlace);
                    // With no place yet, the user waits for callbackgetCoordinate; with one, the
                    // camera starts now.
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;

                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }

                    if (!mdsLocationService.isLocationReady())
                        mdsLocationService.startLocationUpdates();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // With location turned off, the user can stop or continue with the
                            // GPS-disabled text.
                            new AlertDialog.Builder(report_dynamicpage_batch.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mdsLocationService.stopLocation();
                                                }
                                            })
                                    .setPositiveButton(R.string.btnContinue_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    String sGPSDisabled = AppUtilityEnum.WaterMarkLocationErr
                                                            .valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name())
                                                            .getLocationReplaceStr(mContext);
                                                    bundleLocationLaunchCamera(sGPSDisabled);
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

    protected void doTakeVideo() {
        // Opens VideoCapture through mGetResult; its result reaches runGetFileItem.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent mIntent = new Intent();
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            mIntent.setClass(mContext, VideoCapture.class);
            mGetResult.launch(mIntent);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    ".doTakeVideo." + "ActivityNotFoundException=" + e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail),
                    80);
        }
    }

    @Override
    protected boolean handleBackPressed() {
        // Back behaves like cancel: the batch cache is dropped and nothing is returned.
        clearBatchTableCache();
        finish();
        return true;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) getApplicationContext();
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        return lstFormAttach;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return mapTableAttach;
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        // Job forms use ItemJobForm and others ItemFormData, by the same test as
        // getBundleDataByDb.
        return isEmptyString(strJobSN) ? mItemJobForm : mItemFormData;
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return alertDialogHelper;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getUiContext() {
        return this;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View view) {
        hideSoftInputWindow(mContext, view);
    }

    @Override
    public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
        getImage(strUrlImage, strFilePathName, strIndex);
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        return imageFileUtility;
    }

    public ItemFormAttach getGItemFormAttach() {
        return gItemFormAttach;
    }

    @Override
    public WebView getWebViewImage() {
        return webViewImage;
    }

    @Override
    public boolean isImageShow() {
        return isImageShow;
    }

    @Override
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }

    @Override
    public void increaseImageErrorCount() {
        iErrCount = iErrCount + 1;
    }

    @Override
    public int getImageErrorCountMax() {
        // Literal 10, the same value as iErrCountMax.
        return 10;
    }

    @Override
    public List<ItemLoadImage> getLstItemLoadImage() {
        return lstItemLoadImage;
    }

    @Override
    public List<String> getLstDelFile() {
        return lstDelFile;
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        // A failed fix stops the service. With location still on, the photo continues with the
        // return-fail text.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        mdsLocationService.stopLocation();
        if (!mdsLocationService.isLocationEnabled())
            return;

        String findReturnFail = AppUtilityEnum.WaterMarkLocationErr
                .valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name())
                .getLocationReplaceStr(mContext);
        bundleLocationLaunchCamera(findReturnFail);
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace myItemPlace) {
    }

    @Override
    public void callbackgetCoordinate(ItemPlace myItemPlace) {
        // The first coordinate sets a 20-second timeout (20 × 1000 ms) and continues; later ones
        // only refresh myItemPlace.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "callbackgetCoordinate()");
        this.myItemPlace = myItemPlace;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "myItemPlace=(4)");

        if (!isLaunchCamera) {
            isLaunchCamera = true;

            mdsLocationService.setLocationTimeout(20 * 1000L);
            bundleLocationLaunchCamera();
        }
    }

    protected void doPickPhotoFromGallery() {
        // Prepares the gallery. isGetInfoByEXIF is set true first, so no location permission is
        // requested and the call goes straight to launchGallery; the location code below runs only
        // with the flag false.
        isGetInfoByEXIF = true;
        isFromCamera = false;
        // 若用APP來加浮水印, 則判斷相簿要不要加浮水印
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            String sWatermark_album = mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode());
            Objects.requireNonNull(sWatermark_album);
            if (!sWatermark_album.equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        final List<String> neededPermissions = new ArrayList<>();

        if (!isGetInfoByEXIF) {
            boolean isGPSGrand = ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isNetWorkGrand = ContextCompat.checkSelfPermission(report_dynamicpage_batch.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (isHasLocation && !isGPSGrand && !noLocationPermisson)
                neededPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (isHasLocation && !isNetWorkGrand && !noLocationPermisson)
                neededPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!neededPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, neededPermissions.toArray(new String[neededPermissions.size()]), 3021);
        } else {
            if (isHasLocation && !isGetInfoByEXIF) {
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else if (isHasGooglePlayService) {
                        mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                    } else {
                        showGooglePlayMissingMessage(mContext, true);
                    }

                    mdsLocationService.startLocation();
                }

                if (mdsLocationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;

                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }

                    if (!mdsLocationService.isLocationReady())
                        mdsLocationService.startLocationUpdates();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mdsLocationService.stopLocation();
                                                }
                                            })
                                    .setPositiveButton(R.string.btnContinue_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    String sGPSDisabled = AppUtilityEnum.WaterMarkLocationErr
                                                            .valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name())
                                                            .getLocationReplaceStr(mContext);
                                                    bundleLocationLaunchCamera(sGPSDisabled);
                                                }
                                            })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            } else {
                launchGallery();
            }
        }
    }
    // --------------------------------------------------------------------------------------///

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Sets up the helpers, restores saved state, reads the map setting, builds the pool, reads
        // the launch cache and binds the views, then draws the first page behind a loading dialog.
        super.onCreate(savedInstanceState);

        appMain = (AppMain) getApplicationContext();
        setContentView(R.layout.report_dynamicpage_batch);
        initHeadBar(objectClickListener, R.string.table_batch_view_edit, true, true);
        mContext = this;
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);
        // ---------------------------------------------------------------------------------------------------
        if (savedInstanceState != null)
        {
            getCacheData(savedInstanceState);
        }

        // Setting 1 selects OSM location; otherwise fused location is used when Google Play
        // services are available.
        int setting_map_location_save = Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false));
        if (setting_map_location_save == 1)
        {
            isBaiduMap = true;
        }
        if (!isBaiduMap && appMain.systemSettings.isGooglePlayServicesAvailable(mContext))
        {
            isHasGooglePlayService = true;
        }

        mainHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
            }
        };
        // ---------------------------------------------------------------------------------------------------
        service = Executors.newFixedThreadPool(3);
        intent = getIntent();
        bundle = getIntent().getExtras();
        initItem();
        setView();
        setListener();
        // ---------------------------------------------------------------------
        imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(this), service, dynamicDataObject);
        // ---------------------------------------------------------------------
        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
        // initData runs on the UI thread after onCreate returns, inside the loading dialog.
        new Thread()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        initData();

                        closeLoading();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onDestroy()
    {
        // Marks the builder destroyed, stops location and threads, closes the dialogs and the
        // pool, and keeps the release cache only if a save-instance happened.
        dynamicDataObject.isDestroyed = true;
        if (mdsLocationService != null)
        {
            mdsLocationService.stopLocationUpdates2();
        }
        if (!isSaveInstance)
        {
            clearSystemReleaseCache();
        }
        if (thead_GetPhotoItem != null && thead_GetPhotoItem.isAlive())
        {
            thead_GetPhotoItem.interrupt();
        }
        stopThread(mThread_AttachFile);
        if (rateDialog != null)
        {
            rateDialog.closeAllRateDialog();
        }
        if (service != null)
        {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }

        // ---------------------------------------------
        setActionActivityOfflineDBObjectListener(null);
        // ---------------------------------------------
        appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        // Resuming means no save-instance is pending. GPS updates resume when they were running
        // but location had been turned off.
        isSaveInstance = false;
        if (mdsLocationService != null)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocationEnabled())
            {
                mdsLocationService.resumeUpdates();
            }
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Each request code resumes its action once granted: 3023 camera, 3021 gallery, 7003 scan,
        // 7000 save photo, 7001 save file and 7002 add file. Denials list the missing permissions
        // in a dialog.
        String message = "";
        boolean isUninstall = false;
        switch (requestCode)
        {
            case CAMERA_WITH_DATA: // take photo
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }
                        }
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }
                        }
                        // When no rationale is shown for a permission, isUninstall is set and
                        // passed to the permission dialog.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {// an empty result is treated as all required permissions denied
                    // Camera plus storage up to Android P, and coarse location as well when
                    // location was refused.
                    String requiredPermissions = Manifest.permission.CAMERA;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                    {
                        requiredPermissions = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }

                    if (noLocationPermisson)
                    {
                        message = requiredPermissions + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    else
                    {
                        message = requiredPermissions;
                    }
                    isUninstall = true;
                }
                if (isEmptyString(message))
                {
                    doTakePhoto();
                }
                else
                {
                    String permissionMessage = message;
                    if (noLocationPermisson)
                    {
                        permissionMessage = message + (!message.equalsIgnoreCase("") ? AppConfig.strDOT : "") + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), permissionMessage, false, isUninstall);
                }
                break;

            case 3021: // pick photo from gallery
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }
                        }
                        else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {
                    isUninstall = true;
                }
                // Location refusals only set noLocationPermisson, so the message stays empty and
                // the gallery always continues.
                if (isEmptyString(message))
                {
                    doPickPhotoFromGallery();
                }
                else
                {
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), message, false, isUninstall);
                }
                break;

            case 7003: // QR code scan
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {
                    message = Manifest.permission.CAMERA;
                    isUninstall = true;
                }

                if (isEmptyString(message))
                {
                    showQRcodeScan();
                }
                else
                {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), message, false, isUninstall);
                }
                break;

            case 7000: // save photo
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {
                    message = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isUninstall = true;
                }
                if (isEmptyString(message))
                {
                    saveImageToSDCard(this, gsImageFilePath);
                }
                else
                {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), message, false, isUninstall);
                }
                break;

            case 7001: // save file to download folder
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {
                    message = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isUninstall = true;
                }
                if (isEmptyString(message))
                {
                    String strReturn = callSaveFileToSDCardDownload(gItemAppFile);

                    if (!isEmptyString(strReturn))
                    {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strReturn, false, AlertDialogHelper.MessageType.alert);
                    }
                }
                else
                {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), message, false, isUninstall);
                }
                break;

            case 7002: // add file
                if (permissions != null && grantResults != null)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                            {
                                message += (isEmptyString(message) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                        {
                            isUninstall = true;
                        }
                    }
                }
                if (permissions != null && permissions.length == 0)
                {
                    message = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isUninstall = true;
                }
                if (isEmptyString(message))
                {
                    doPickFileAction(fileActionType);
                }
                else
                {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), message, false, isUninstall);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the row without validation, both caches, and the pending photo, file and field
        // state.
        isSaveInstance = true;

        // Keys are gathered again from the views that are still waiting for a result.
        lstSysRecoveryItemKey.clear();
        dynamicDataObject.setChangeCheck(false);
        // Change checking is off while collecting, so the save does not count as an edit.
        checkFormData(true);
        dynamicDataObject.setChangeCheck(true);

        // Crash flag true, so the next getBundleDataByDb restores the batch.
        saveBatchTableData(true);
        saveCacheWhenSystemRelease();
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);
        outState.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);
        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);
        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());

        outState.putSerializable("BUNDLE_SERIAL_MAP", mapRowIdx);
        // -------------------------------------------------------------------------
        outState.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);
        if (null != gItemAppFile)
        {
            outState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(gItemAppFile));
        }
        if (null != mFileView)
        {
            String itemkey = (String) mFileView.getTag(R.id.tag_itemkey);

            if (null != itemkey)
            {
                lstSysRecoveryItemKey.add(itemkey);
            }
        }
        // -----------------------------------------------------------------------multi_camera
        outState.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
        if (null != sGetPhotoItemPath)
        {
            outState.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        }
        if (null != sGetPhotoItemPathArray)
        {
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        }
        if (null != mImageViewPhoto)
        {
            String itemkey = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            if (null != itemkey)
            {
                lstSysRecoveryItemKey.add(itemkey);
            }
        }
        if (null != mEditText)
        {
            String itemkey = (String) mEditText.getTag(R.id.tag_itemkey);
            if (null != itemkey)
            {
                lstSysRecoveryItemKey.add(itemkey);
            }
        }

        if (null != gItemFormAttach)
        {
            outState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(gItemFormAttach));
        }
        if (lstSysRecoveryItemKey.size() > 0)
        {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        }
        if (null != infoItemAppWaterMarkData)
        {
            outState.putString("BUNDLE_WATERMARK_INFO", InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData));
        }

        // -------------------------------------------------------------------------------------------------------------
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setDataUpdate(boolean value)
    {
        isDataUpdate = value;
    }

    @Override
    public void setDialog(Dialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach gItemFormAttach)
    {
        this.gItemFormAttach = gItemFormAttach;
    }

    @Override
    public void setGsImageFilePath(String gsImageFilePath)
    {
        this.gsImageFilePath = gsImageFilePath;
    }

    public void setImageErrorCount(int iErrCount)
    {
        this.iErrCount = iErrCount;
    }

    @Override
    public void setImageShow(boolean isImageShow)
    {
        this.isImageShow = isImageShow;
    }

    @Override
    public void setImageViewPhoto(ImageView mImage)
    {
        this.mImageViewPhoto = mImage;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage)
    {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginal_g)
    {
        this.tvOriginal_g = tvOriginal_g;
    }

    @Override
    public void setWebViewImage(WebView webview)
    {
        this.webViewImage = webview;
    }

    public void showCheckinTimeInvalid(String strCaption, String strMessage)
    {
        // Yes reopens the map; no drops the target field.
        new AlertDialog.Builder(mContext).setTitle(strCaption).setMessage(strMessage).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                getMapLocation(null, MapType.DynamicSetRoadScope);
            }
        }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mEditText = null;
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void showExtendError(final List<ItemSqlite_ver> listSqlite_ver, final boolean isRunDownLoad, final boolean isUpdateFormUseDB, String errorMsg) {
        // Retry downloads the DB or re-checks the versions; cancel draws the form as it is.
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle).setMessage(errorMsg).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isRunDownLoad) {
                    callSyncDBData(strForm_id);
                } else {
                    showDataBeforeCheckExtendDB(listSqlite_ver, isUpdateFormUseDB);
                }
            }
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDataChange(String errorMsg)
    {
        // isOnlySyncDB makes the following showData only clear the error state.
        isOnlySyncDB = true;
        showExtendError(null, true, false, errorMsg);
    }

	/**
	 * Show extended sqlite error.
	 *
	 * @param strMsg the str msg
	 */
	public void showExtendErrorFromDownLoad(String strMsg)
	{
		// Adds the detail in brackets on a new line when there is one.
		String strErrMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);

		if (!isEmptyString(strMsg)) {
			strErrMsg += "\n(" + strMsg + ")";
		}

		showExtendError(null,true,false,strErrMsg);
	}

	public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
		String strErrMsg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);

		showExtendError(lstSqlite_ver,false,isUpdateFormUseDB,strErrMsg);
	}
	/**
	 * Shows a message dialog with the given title.
	 *
	 * @param strMsg the str msg
	 */
	@Override
	public void showOther(final String file_id, String strMsg) {
		new AlertDialog.Builder(this).setTitle(file_id).setMessage(strMsg)
				.setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show().setCanceledOnTouchOutside(false);
	}

	@Override
	protected void showQRcodeScan() {
		// Scans with the app's capture screen under request code 170. A missing camera permission
		// is requested with 7003 first.
		try {
			// 	檢查QRCode Scan權限
			List<String> permissionList = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				permissionList.add(Manifest.permission.CAMERA);
			}

			if (!permissionList.isEmpty()) {
				ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]),
						7003);
			} else {
				IntentIntegrator intentIntegrator = new IntentIntegrator(this);
				intentIntegrator.setOrientationLocked(false);
				intentIntegrator.setCaptureActivity(qrcode_scan.class);

				intentIntegrator.setRequestCode(170);
				intentIntegrator.initiateScan();
			}
		} catch (ActivityNotFoundException e) {
			showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan),
					Gravity.BOTTOM);
		}
	}

	/**
	 * Bundle location launch camera.
	 *
	 * @param strWaterMarkAddress the str water mark address
	 */
	private void bundleLocationLaunchCamera(String strWaterMarkAddress) {

		// Three paths. Without location permission, the no-permission text goes into the watermark
		// and the picker launches. An empty text resolves the place, address and coordinates
		// first. Any other text fills [location] and launches.
		if (noLocationPermisson) {
			AppUtilityEnum.WaterMarkLocationErr locationTyem = AppUtilityEnum.WaterMarkLocationErr
					.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name());

			//-- if location no permission --//
			strWaterMarkAddress = locationTyem.getLocationReplaceStr(mContext);
			if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null
					&& infoItemAppWaterMarkData.data.size() != 0) {
				for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
					if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
						infoItemAppWaterMarkData.data.get(i).setContent(strWaterMarkAddress);
					}
				}
			}

			noLocationPermisson = false;
			mdsLocationService.stopLocationUpdates();
			if (isFromCamera) {
				launchCamera(sGetPhotoItemPath, isHasLocation);
			}
			else {
				launchGallery();
			}
		}
		else if (strWaterMarkAddress.equalsIgnoreCase("")) {
			// location starts empty and becomes myItemPlace when the service exists.
			ItemPlace location = new ItemPlace();
			if (mdsLocationService != null) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "myItemPlace=(1)");
				location = myItemPlace;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "myItemPlace=(1)"+myItemPlace.getAddress());
			}

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "Latitude(緯度)="+location.getLat());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "longitude(經度)="+location.getLng());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "Address="+location.getAddress());
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "isEmptyString(location.getAddress())="+isEmptyString(location.getAddress()));

			// No latitude: retry with the return-fail text, which reaches the last branch.
			if(location.getLat().equalsIgnoreCase("")){

				AppUtilityEnum.WaterMarkLocationErr locationTyem = AppUtilityEnum.WaterMarkLocationErr
						.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name());

				strWaterMarkAddress = locationTyem.getLocationReplaceStr(mContext);
				bundleLocationLaunchCamera(strWaterMarkAddress);
			}else {
				if(isBaiduMap){
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "GPSInfoTypeType="+GPSInfoTypeTypeBD);
				}else {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "GPSInfoTypeType="+GPSInfoTypeTypeGoogle);
				}

				// No address: geocode. An address with network: geocode again for a fresh address.
				// Offline: use lat,lng.
				if (location.getAddress() == null || isEmptyString(location.getAddress())) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "(1)location.getAddress" + location.getAddress());
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "Get new address!!!");
					ItemPlace finalLocation = location;
					doGetAddress(finalLocation);
				}
				else {
					if (McpUtility.chk3G_WifiIsConnect(mContext)) {
						ItemPlace finalLocation = location;
						doGetAddress(finalLocation);
					}
					else {
						strWaterMarkAddress = location.getLat() + "," + location.getLng();
						bundleLocationLaunchCamera(strWaterMarkAddress);
					}
				}
			}

		}
		else {
			if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null
					&& infoItemAppWaterMarkData.data.size() != 0) {
				for (int i = 0; i < infoItemAppWaterMarkData.data.size(); i++) {
					if (infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
						infoItemAppWaterMarkData.data.get(i).setContent(strWaterMarkAddress);
					}
				}
			}
			if (isFromCamera) {
				launchCamera(sGetPhotoItemPath, isHasLocation);
			}
			else {
				launchGallery();
			}

		}
	}

	// Collects the field values into the current table row; unless isBatchSingleRow,
	// required and all-empty fields are checked first.
	private boolean checkFormData(boolean isBatchSingleRow, boolean isQrCodeWorkItem) {
		// Reads every field of the form into new columns and, unless isBatchSingleRow is set,
		// validates them.
		if (mLstItemDynamicTableRow == null) {
			return true;
		}

		boolean isCheckRequiedOK = true;
		boolean isFieldAllEmpty = true;
		List<ItemDynamicTableCol> lstCol = new ArrayList<ItemDynamicTableCol>();

		for (int i = 0; i < lstObject.size(); i++) {
			String strCheckValue = "";
			String strCheckItemvalue = "";
			String strName = "";
			boolean isCheckIORequiedOKtmp = true;

			ItemDynamicObject mDynamicObject = lstObject.get(i);
			ItemDynamicTableCol mItemDynamicTableCol = new ItemDynamicTableCol();

			// object types are matched by their ordinal
			switch (mDynamicObject.getObjectType().ordinal()) {
			// The ordinal-18 branch reads a file from the view tag, stores its value, and adds the
			// file to lstItemAppFile once per id.
			case 18:
				View fileView = (View) mDynamicObject.getObject();
				if (fileView != null) {
					ItemAppFile mItemAppFile = (ItemAppFile) fileView.getTag(R.id.tag_file_view_filedata);
					if (mItemAppFile != null) {
						strCheckValue = dynamicDataObject.getFileValue(mItemAppFile);

						boolean isFileExist = false;
						for (ItemAppFile itemAppFile : lstItemAppFile) {
							if (isStringEqualsIgnoreCase(itemAppFile.getFile_id(), mItemAppFile.getFile_id())) {
								isFileExist = true;
								break;
							}
						}
						if (!isFileExist) {
							lstItemAppFile.add(mItemAppFile);
						}
					}
				}

				break;
			// Ordinals 4 and 5 follow a chain of linked fields, joining filled values with >.
			// Example: A then B gives A>B. An empty field that holds list data stops the chain and
			// marks the field incomplete.
			case 4:
			case 5:

			{
				strName = "";

				EditText lastelement = null;
				EditText tmpelement = null;
				List<Long> listtmpelement = null;
				lastelement = (EditText) mDynamicObject.getObject();
				strCheckValue = lastelement.getText().toString();
				tmpelement = (EditText) lastelement.getTag(R.id.tag_field_next);

				while (tmpelement != null) {
					listtmpelement = (List<Long>) tmpelement.getTag(R.id.tag_field_lvdata);
					if (listtmpelement != null && listtmpelement.size() > 0) {

						if (isEmptyTrimString(tmpelement.getText()
								.toString())) {
							strCheckItemvalue = "";
							isCheckIORequiedOKtmp = false;
							break;
						}
						else {
							strCheckValue += ">"
									+ tmpelement.getText().toString();
						}

					}
					lastelement = tmpelement;
					tmpelement = (EditText) lastelement
							.getTag(R.id.tag_field_next);
				}

			}
			break;

			default:
				EditText etPlainTextData = (EditText) mDynamicObject
						.getObject();
				strCheckValue = etPlainTextData.getText().toString();
				break;
			// Ordinal 6 normalizes the number text and writes it back; a failed conversion keeps
			// the raw text.
			case 6:
				EditText etNumber = (EditText) mDynamicObject
						.getObject();
				try {
					strName = etNumber.getText().toString();
					strName = AppUtility.convertNumberToString(strName);
					etNumber.setText(strName);
				} catch (NumberFormatException e) {
				}

				strCheckValue = strName;
				break;

			// Ordinal 8 prefers the map item's return string over the field text.
			case 8:

				EditText etLocation = (EditText) mDynamicObject.getObject();
				strName = etLocation.getText().toString();
				strCheckValue = strName;

				ItemMap iMap = (ItemMap) etLocation.getTag(R.id.tag_Locate);
				if (iMap != null) {
					strCheckValue = iMap.getReturnString();
				}
				break;

			case 7:
				break;

			// Ordinal 11 stores the image's file id and source, and adds the attachment to
			// lstFormAttach once.
			case 11:
				ImageView imagePhoto = (ImageView) ((View) mDynamicObject.getObject()).getTag(R.id.tag_image_view_main);

				if (imagePhoto != null) {
					ItemFormAttach mItemFormAttach_m = (ItemFormAttach) imagePhoto.getTag(R.id.tag_image_data);
					if (mItemFormAttach_m != null) {
						strCheckValue = mItemFormAttach_m.getFile_id();
						strCheckItemvalue = mItemFormAttach_m.getItem_source();

						if (!lstFormAttach.contains(mItemFormAttach_m)) {
							mItemDynamicTableCol.setCol_itemsource(mItemFormAttach_m.getItem_source());
							lstFormAttach.add(mItemFormAttach_m);
						}
					}
				}

				break;

			}

			if (strCheckValue == null) {
				strCheckValue = "";
			}

			HashMap<String, String> mapAttrs = null;
			//-- get sections attrs --//
			for (int j = 0; j < mItemDynamicSections.getItems().size(); j++) {
				ItemDynamicItems mDynamicItems = mItemDynamicSections.getItems().get(j);
				if (isStringEqualsIgnoreCase(mDynamicItems.getItem_id(), mDynamicObject.getObject_id())) {
					mapAttrs = mDynamicItems.getItem_attrsMap();
					break;
				}
			}

			// The display value is formatted with the matching template item's attributes.
			String strvalue = dynamicDataObject.formatValue(strCheckValue, mDynamicObject.getObjectType(), mapAttrs);

			mItemDynamicTableCol.setCol_id(mDynamicObject.getObject_id());
			mItemDynamicTableCol.setCol_isHidden(mDynamicObject.getObject_hidden());
			mItemDynamicTableCol.setCol_isRequired(mDynamicObject.getObject_required());
			mItemDynamicTableCol.setCol_name(mDynamicObject.getObject_name());
			mItemDynamicTableCol.setCol_value(strCheckValue);
			mItemDynamicTableCol.setCol_showvalue(strvalue);
			mItemDynamicTableCol.setCol_itemsource(strCheckItemvalue);
			mItemDynamicTableCol.setCol_type(mDynamicObject.getObjectType());
			mItemDynamicTableCol.setCol_isLock(mDynamicObject.getObject_lock());

			lstCol.add(mItemDynamicTableCol);

			if (!isEmptyTrimString(strCheckValue)) {
				isFieldAllEmpty = false;
			}

			// A required empty field, or a filled field with an empty linked level, fails
			// validation.
			if ((isStringEqualsIgnoreCase(mDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strCheckValue))
					|| (!isEmptyTrimString(strCheckValue) && !isCheckIORequiedOKtmp)) {
				isCheckRequiedOK = false;
			}
		}

		// A save without validation, as used by onSaveInstanceState, always succeeds.
		if (isBatchSingleRow) {
			if (mItemDynamicTableRow == null) {
				mItemDynamicTableRow = new ItemDynamicTableRow();
				mItemDynamicTableRow.setRow_id(String.valueOf(iRowindex));
				mItemDynamicTableRow.setRow_lock("N");
			}
			mItemDynamicTableRow.setRow_col(lstCol);
			return true;
		}

		if (!isCheckRequiedOK) {
			showToast(mContext.getResources().getString(R.string.dynamicpage_msg_msutField_isEmpty),
					Gravity.CENTER);
			return false;
		}

		if (isFieldAllEmpty) {
			showToast(mContext.getResources().getString(R.string.dynamicpage_msg_allField_isEmpty),
					Gravity.CENTER);
			return false;
		}

		// A new row gets iRowindex as its id and is unlocked.
		if (mItemDynamicTableRow == null) {
			mItemDynamicTableRow = new ItemDynamicTableRow();
			mItemDynamicTableRow.setRow_id(String.valueOf(iRowindex));
			mItemDynamicTableRow.setRow_lock("N");
		}
		mItemDynamicTableRow.setRow_col(lstCol);

		return true;
	}
}
