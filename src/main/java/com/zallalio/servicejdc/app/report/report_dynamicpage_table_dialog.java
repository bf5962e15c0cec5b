/*
 * Edits, adds or deletes one row of a dynamic form table in its own activity. initItem reads the
 * launch extras and cached transactions and creates dynamicDataObject, and showData builds one
 * input view per section item. The finish or delete button returns the row index, table SN, action
 * and file lists with result code ACT_FORM_TABLE, and caches the row itself under TAG. Photo,
 * file, video, QR and map inputs start pickers or screens whose results come back through
 * onActivityResult, worker threads and several Handlers; fields such as mImageViewPhoto, mFileView
 * and mEditText record which input is waiting. onSaveInstanceState and getCacheData carry that
 * pending state across recreation.
 */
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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import android.Manifest;
import android.app.AlertDialog;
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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.Date;
import android.net.Uri;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import app.dialog.LocationCallback2;
import app.attach.AttachImageHost;
import java.io.File;
import java.util.UUID;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.report.OnAddressListener;
import java.text.SimpleDateFormat;
import android.content.ActivityNotFoundException;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import android.app.Activity;
import android.graphics.Bitmap;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import app.filecopy.FileCopy;
import com.zallalio.servicejdc.app.network.McpUtility;
import android.view.ViewGroup;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import java.io.IOException;
import java.util.Map;
import app.filecopy.ScopedMediaProvider;
import androidx.annotation.NonNull;
import app.attach.ImageHostDelegate;
import com.zallalio.servicejdc.app.config.AppConfig;
import java.util.Calendar;
import java.util.concurrent.Executors;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.qrcode_scan;

/**
 * 動態表單報修表單-Table資料欄位
 */

public class report_dynamicpage_table_dialog extends AppBaseActivity implements ActivityResultListener, AttachmentListener, LocationCallback2, AttachImageHost {
    /**
     * Also the key under which this screen writes and reads its transactions in the appMain cache
     * (removeCacheDataByType, saveCacheTransactions, getCacheDataByType, CheckRelease), so writes
     * and reads must use the same value.
     */
    public final static String TAG = report_dynamicpage_table_dialog.class.getSimpleName();
    static final int RESULT_DIALOG_ID = 1;

    /**
     * handleBackPressed performs a click on this button, so back, exit and cancel all take the
     * same branch of objectClickListener. That branch finishes without calling setResult.
     */
    private ImageButton ibExit;
    // ==========================================
    // Fields
    private Button btnCancel, btnFinish, btnDelete;
    /**
     * Wraps the delete button. showData hides it when the launch extras set
     * BUNDLE_DYNAMIC_HIDDEN_DEL to true and shows it otherwise.
     */
    private LinearLayout llDelete;
    /**
     * showData appends one view per section item here, in section order, so the view order matches
     * the order in which lstObject entries are created.
     */
    private LinearLayout llDynamic;
    //QRCode隱藏輸入框處理
    private EditText mEditText;
    /**
     * Section definition for the table. Its items drive view creation, its item attribute maps
     * feed formatShowValue in checkFormData, and its section_sn becomes strTable_SN. It is loaded
     * from the caller's cache in initItem, or from the recovery cache in getCacheData.
     */
    private ItemDynamicSections mItemDynamicSections;
    /**
     * Row being edited. When it is null (a new row), checkFormData creates it with iRowindex as
     * its id text and lock "N". After that, each run of checkFormData replaces its columns.
     */
    private ItemDynamicTableRow mItemDynamicTableRow;
    /**
     * Supplied by the image host through setTvOriginalG. The 10080 handler makes it visible when
     * the loaded big photo is an original; the handler only ever sets it visible.
     */
    private TextView tvOriginal_g, tvTitle, tvSerial;
    /**
     * Shows the big photo. The 10080 handler loads into it an HTML page that AppUtility.getHtml
     * builds around the downloaded file path.
     */
    private WebView webViewImage;
    /**
     * Image input that receives the next photo that is taken or picked. setImageItemOnClick sets
     * it only when the input is empty and attaching is allowed. addImage fills it on the UI
     * thread, onImageItemClear resets it, and onSaveInstanceState saves its item key for recovery.
     */
    private ImageView mImageViewPhoto;
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //ReportFile
    private View mFileView;
    private final int tableRowBgColors = R.color.White;
    private final int tableColTextColor = R.color.Black;

    /**
     * -1 until a row index is set. It is passed back unchanged as BUNDLE_ROW_INDEX when the row is
     * finished.
     */
    //Table新增修改用
    private int iRowindex = -1;
    /**
     * isHiddenDel comes from BUNDLE_DYNAMIC_HIDDEN_DEL. isNew is set only when BUNDLE_ACTION
     * equals "ADD", ignoring case. showData uses isNew to run the section default-DB setup and
     * passes it to warnIfChanged.
     */
    private boolean isHiddenDel, isNew;
    //表單資料相關
    private String strJobSN, strCustCode, strContractCode, strIMG_FORDER, strIMG_ACTION;
    /**
     * One entry per input, in the order showData creates them. checkFormData walks this list to
     * build the row columns, and mapObjectIdx maps an item id to its index in it.
     */
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();

    //Object
    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
    /**
     * Attachment record for the most recent photo made by addImage. It survives recreation through
     * BUNDLE_FormAttach. showData puts it back on the recovered image input and then sets it to
     * null.
     */
    private ItemFormAttach gItemFormAttach;
    private HashMap<String, ItemDynamicTable> mapTable = new HashMap<>();
    /**
     * Task started by the latest getImage call; its result arrives as message 10080 on handler.
     */
    private AppAsyncTask.GetImageTask getImageTask;

    /**
     * Default values handed to dynamicDataObject.setItems. They come first from
     * BUNDLE_DYNAMIC_DEFAULT_VALUE; when a row exists, showData rebuilds them from that row's
     * column values.
     */
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<>();
    //分類檔案
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    /**
     * Media-type choices for the second open menu, built lazily. showMediaTypeSelect fills it once
     * and afterwards only rewrites each entry's showData.
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();
    /**
     * Photos added in this session, keyed by file id. addImage puts into it and onImageItemClear
     * removes from it. The finish button caches it under BUNDLE_F_IMG_ADD only when it is not
     * empty.
     */
    private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<>();

    //儲存原編輯狀態List（已顯示在畫面上的附件檔）
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    /**
     * Files added in this session, keyed by file id. runGetFileItem adds to it and
     * setFileItemDetete removes from it. It is cached under BUNDLE_F_FILE_ADD on the same terms as
     * the photo map.
     */
    private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<>();
    /*** 建立AsyncTask***/
    private AppAsyncTask appAsyncTask;
    /**
     * Read from BUNDLE_ISFLOW, false when absent. It is passed to createItemView for every item
     * and returned unchanged by the finish button.
     */
    private boolean isFlow;
    /**
     * One list dialog shared by the photo source menu, file source menu, open/save menu and media
     * type menu. Each place builds a new menu only when this one is null or not showing, so a
     * request made while a menu is open is ignored.
     */
    private Dialog alertdig;
    //圖片顯示
    private boolean isImageShow;
    /**
     * File the user is acting on. It is set when an existing file is tapped or a new one is added,
     * and cleared on delete, on several add failures and when the media type menu is dismissed.
     * The open/save handlers act only if its file id equals the id carried by the chosen menu
     * entry.
     */
    private ItemAppFile gItemAppFile;
    /**
     * Row label from BUNDLE_F_SHOW_SERIAL. setView hides the label when this is empty, shows "Row:
     * +" for "-1", and otherwise shows "Row: " plus the value, for example "Row: 3".
     */
    private String sSerial = "";
    /**
     * Created on first need by doTakePhoto or doPickPhotoFromGallery: OsmLocationService when
     * isBaiduMap is set, otherwise FusedLocationService when Google Play services are present. It
     * reports back through the LocationCallback2 methods of this class and is stopped in
     * onDestroy.
     */
    private MDSLocationService mdsLocationService;
    /**
     * Static, so it holds the listener of the most recently initialised instance. initItem assigns
     * it, and setListener passes it to dynamicDataObject.setTableImageListener.
     */
    public static  DynamicDataObject.DynamicDataListener dynamicDataObjectListener;
    //使用自訂對話框
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    /**
     * Dialog handed in by the image host through setDialog and returned by getDialog; no code here
     * creates it.
     */
    private Dialog dialog;
    private AlertDialogHelper alertDialogHelper;
    /**
     * Builds the input views, runs formulas and extended-DB lookups, and reports back through
     * mDynamicDataObjectListener. It is created in initItem, so initItem must run before
     * setListener, the RelateImageLoader constructor and showData, which all use it.
     */
    private DynamicDataObject dynamicDataObject;
    /**
     * Items whose extended-DB lookup failed, copied in onExendDBFileNotFound. When a DB change
     * finishes, the offline DB listener reloads just these items instead of calling showData.
     */
    List<ItemAppAssociatedObject> lstErrorItemNotFound;

    /**
     * Bundle and cache keys. initItem, getCacheData, onSaveInstanceState and the result code write
     * the same text as string literals, so a value changed here must also be changed at those call
     * sites.
     */
    public static final String BUNDLE_FORM_SN = "BUNDLE_FORM_SN";
    public static final String BUNDLE_FORM_ID = "BUNDLE_FORM_ID";
    public static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
    public static final String BUNDLE_TABLE_SN = "BUNDLE_TABLE_SN";
    /**
     * Row index: initItem reads it into iRowindex, and both the finish result and the delete
     * result put it back unchanged.
     */
    public static final String BUNDLE_ROW_INDEX = "BUNDLE_ROW_INDEX";
    /**
     * Action. "ADD" marks a new row; the finish result returns the value received, and the delete
     * result returns "DEL".
     */
    public static final String BUNDLE_ACTION = "BUNDLE_ACTION";
    public static final String BUNDLE_ISFLOW = "BUNDLE_ISFLOW";
    public static final String BUNDLE_ITEM_KEY = "BUNDLE_ITEM_KEY";
    public static final String BUNDLE_DEL_FILE = "BUNDLE_DEL_FILE";
    public static final String BUNDLE_NEW_FILE = "BUNDLE_NEW_FILE";
    public static final String BUNDLE_WATERMARK_INFO = "BUNDLE_WATERMARK_INFO";
    public static final String BUNDLE_PI_LOC = "BUNDLE_PI_LOC";
    /**
     * Holds a serialized CountUtilities that initItem assigns to dynamicDataObject.countUtilities.
     */
    public static final String BUNDLE_COUNTUTILITIES = "BUNDLE_COUNTUTILITIES";
    public static final String BUNDLE_IS_DATAUPDATE = "BUNDLE_IS_DATAUPDATE";
    /**
     * Holds a HashMap that initItem passes to dynamicDataObject.setShowDataMap.
     */
    public static final String BUNDLE_EXTEND_ARGS_VALUE = "BUNDLE_EXTEND_ARGS_VALUE";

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
    /**
     * Saved with the photo path or paths, so that after recreation initData can replay an
     * interrupted photo result with the same request code.
     */
    public static final String BUNDLE_IMG_REQUEST_CODE = "BUNDLE_IMG_REQUEST_CODE";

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
    /**
     * Request code of the photo being processed. The photo threads set it, keep it while
     * isSaveInstance is true so recreation can replay it, and reset it to 0 otherwise.
     */
    private int iGetPhotoItemRequestCode;
    /**
     * Set to this in onCreate before any helper needs it. Several helpers use it instead of the
     * activity reference.
     */
    private Context mContext;
    /**
     * Request code for the camera permission request and the camera result. runGetPhotoItem and
     * putPhotoItem compare against it to choose the camera branch and its error text.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    /**
     * This is evaluated once, when the class is initialized, and is not recomputed later. It ends
     * with a separator, so a file name can be appended directly.
     */
    //目錄設定
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    /**
     * Application object, cast from getApplicationContext in onCreate. It stores parameters and
     * the per-TAG transaction cache that carries rows between screens and across recreation.
     */
    private AppMain appMain;
    /**
     * Last location fix or address. While it is null and location permission has not been refused,
     * the photo actions show the locating dialog instead of launching at once.
     * bundleLocationLaunchCamera reads its address or coordinates for the watermark.
     */
    private ItemPlace myItemPlace;
    /**
     * Worker for the open/save menu action. The handler stops any previous worker before starting
     * a new one, and onDestroy stops it as well.
     */
    private Thread mThread_AttachFile;
    /**
     * Download task started by callDownloadAttach. It reports start, progress and end as 10101,
     * 10103 and 10102, and its result as 14502, on handler.
     */
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;

    /**
     * Handles the open/save menu shown by showAttachAction. The action chosen under 2001 runs on
     * mThread_AttachFile, not on the UI thread.
     */
    private Handler handler_AttachFile = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                // Menu dismissed without a choice: the dialog is only closed.
                case 2004: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                }
                break;
                // An entry was chosen; data holds that entry serialized as text under "data".
                case 2001: {

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // Stops the previous worker so at most one open/save action runs at a time.
                    stopThread(mThread_AttachFile);

                    mThread_AttachFile = new Thread() {
                        @Override
                        public void run() {

                            // The entry's showData is the file id that showAttachAction put into
                            // both entries. Comparing it with gItemAppFile checks that the menu
                            // still belongs to the current file.
                            String sDialogResult = data.getString("data");
                            ItemListData mItemListData = ItemListData.convStringToItem(sDialogResult);
                            String strFileId = mItemListData.getShowData();

                            String sAttFileErrMsg = "";

                            // 0：開啟檔案，1：儲存檔案
                            boolean isOpenAction = (mItemListData.getKey().equalsIgnoreCase("0") ? true : false);
                            if (isOpenAction) {
                                // If gItemAppFile was cleared or replaced after the menu was
                                // built, the ids differ and the generic open error is shown
                                // instead.
                                if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), strFileId)) {

                                    // getFileType also returns FT_application for a name with no
                                    // extension, so such files get the media type menu and the
                                    // user picks how to open them. Other types open at once with
                                    // their own MIME type.
                                    AppUtility.emFileType mFileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                    if (mFileType == AppUtility.emFileType.FT_application) {

                                        showMediaTypeSelect(report_dynamicpage_table_dialog.this, gItemAppFile);
                                    } else {
                                        sAttFileErrMsg = openAttachFile(report_dynamicpage_table_dialog.this, gItemAppFile, mFileType.getType());
                                    }
                                } else {
                                    sAttFileErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                }

                            } else if (mItemListData.getKey().equalsIgnoreCase("1")) {
                                // Save copies the cached file into the download folder; progress
                                // for that copy arrives on handler_SaveFile.
                                sAttFileErrMsg = callSaveFileToSDCardDownload(gItemAppFile);
                            }

                            // Either branch may leave a message. An empty one means success, and
                            // nothing is shown.
                            if (!isEmptyString(sAttFileErrMsg)) {
                                alertDialogHelper.showAlertMessage(getResources().getString(R.string.dlg_ErrorTitle), sAttFileErrMsg, false,
                                        AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };
                    mThread_AttachFile.start();

                }
                break;
            }
        }
    };

    /**
     * Receives messages from appAsyncTask, which onCreate builds with this handler, and from the
     * relogin started in onTokenTimeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            switch (msg.what) {
                //region 重新登入
                case 10002:

                    // Relogin result. Status "0" stores the new login state; "-2" marks a timeout;
                    // any other status uses the server message or a default. If a message remains,
                    // the login flow restarts; otherwise the loading view is closed.
                    boolean isLoginSucc = data.getBoolean("AsyncStatus");
                    boolean isLoginTimeOut = false;
                    String sLoginErrMsg = data.getString("AsyncErrMsg");
                    String sLoginData = data.getString("AsyncData");

                    // Cleared before the result is examined, so a failed relogin can be attempted
                    // again.
                    setIsRunReLogin(false);
                    if (isLoginSucc) {
                        InfoLoginApp mInfoLoginApp = InfoLoginApp.convStringToItem(sLoginData);

                        if (mInfoLoginApp != null) {
                            if (mInfoLoginApp.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(mInfoLoginApp);
                                setCanAttachFileFlag(mInfoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                isLoginTimeOut = (mInfoLoginApp.getStatus().equalsIgnoreCase("-2") ? true : false);
                                sLoginErrMsg = isEmptyString(mInfoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : mInfoLoginApp.getMsg();
                            }
                        } else {
                            // The success flag is set but the login data could not be parsed: use
                            // the default message when none was given.
                            sLoginErrMsg = (sLoginErrMsg.equalsIgnoreCase("") ? getResources().getString(R.string.err_LOGIN_default) : sLoginErrMsg);
                        }
                    }

                    if (!isEmptyString(sLoginErrMsg)) {
                        startLogin(report_dynamicpage_table_dialog.this, sLoginErrMsg, isLoginTimeOut, sLoginData);
                    } else {
                        closeLoading();
                    }
                    break;
                //endregion

                //region 對話框開始
                case 10101:

                    // Shows a progress dialog when a task starts. A missing or unknown task name
                    // becomes tc_None.
                    AppApiUtility.AppAsyncTaskCode loadingCodeForStart = null;

                    if (data.containsKey("AsyncTask")) {
                        loadingCodeForStart = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    loadingCodeForStart = (loadingCodeForStart == null ? AppApiUtility.AppAsyncTaskCode.tc_None : loadingCodeForStart);

                    int intRateForStart = (data.containsKey("AsyncDialogRate") ? data.getInt("AsyncDialogRate") : 0);

                    if (rateDialog != null) {
                        // Attachment downloads get a rate dialog titled with the file name plus
                        // the task's loading text, starting at the reported rate. All other tasks
                        // get a plain waiting dialog.
                        if (loadingCodeForStart == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            String strTitleFileName = (gItemAppFile != null ? gItemAppFile.getFile_name() : "");
                            rateDialog.showProgressDialogForCode("", loadingCodeForStart, strTitleFileName + getResources().getString(loadingCodeForStart.getLoadMsg()), 0, intRateForStart);
                        } else {
                            rateDialog.showDialog("", loadingCodeForStart, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }
                    }
                    break;
                //endregion

                //region 對話框結束
                case 10102:

                    // Closes the dialog for the task that ended. Attachment downloads use the rate
                    // close, which matches the rate dialog opened at start.
                    AppApiUtility.AppAsyncTaskCode loadingCodeForEnd = null;

                    if (data.containsKey("AsyncTask")) {
                        loadingCodeForEnd = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    loadingCodeForEnd = (loadingCodeForEnd == null ? AppApiUtility.AppAsyncTaskCode.tc_None : loadingCodeForEnd);

                    if (rateDialog != null) {
                        if (loadingCodeForEnd == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            rateDialog.closeRateDialogForTask(loadingCodeForEnd);
                        } else {
                            rateDialog.closeDialogForTask(loadingCodeForEnd);
                        }
                    }
                    break;
                //endregion

                //region 對話框進度回報
                case 10103:
                    // Progress is applied only to attachment downloads, and only while the rate
                    // dialog is tracking a rate. Rates for other tasks are logged and dropped.
                    AppApiUtility.AppAsyncTaskCode loadingCodeForBack = null;

                    if (data.containsKey("AsyncTask")) {
                        loadingCodeForBack = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    loadingCodeForBack = (loadingCodeForBack == null ? AppApiUtility.AppAsyncTaskCode.tc_None : loadingCodeForBack);

                    int intRateForBack = (data.containsKey("AsyncDialogRate") ? data.getInt("AsyncDialogRate") : 0);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRateForBack);
                    if (loadingCodeForBack == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (rateDialog != null) {
                            if (rateDialog.isRateTracking()) {
                                rateDialog.setRateForTask(loadingCodeForBack, intRateForBack);
                            }
                        }
                    }

                    break;
                //endregion

                //region 取得附件結果
                case 14502: {

                    // Result of callDownloadAttach. On success the open/save menu for gItemAppFile
                    // is shown. A failure without a message gets the task's default error text.
                    boolean isAttSucc = data.getBoolean("AsyncStatus");
                    String sAttErrMsg = data.getString("AsyncErrMsg");

                    if (!isAttSucc) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + sAttErrMsg);
                        if (sAttErrMsg.equalsIgnoreCase("")) {
                            sAttErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    if (!sAttErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showAlertMessage(getResources().getString(R.string.dlg_ErrorTitle), sAttErrMsg, false,
                                AlertDialogHelper.MessageType.alert);
                    } else {
                        showAttachAction(report_dynamicpage_table_dialog.this, gItemAppFile);
                    }
                }
                break;
                //endregion

                //region 取得圖片結果
                case 10080: {

                    // Result of getImage. AsyncData carries the index string that getImage passed
                    // as its third argument; it selects the entry in lstItemLoadImage.
                    boolean isSucc = data.getBoolean("AsyncStatus");
                    String taskId = data.getString("AsyncData");
                    String sErrMsg = data.getString("AsyncErrMsg");

                    if (isSucc) {

                        // For example, taskId "2" selects the third entry, and that entry's
                        // attachment gives the file name of the downloaded big photo.
                        ItemLoadImage mItemLoadImage = lstItemLoadImage.get(Integer.valueOf(taskId));
                        ItemFormAttach mItemFormAttach = (ItemFormAttach) mItemLoadImage.getItemAtt();

                        // Marks the entry finished first. For a thumbnail not yet marked
                        // downloaded, this also builds the small image (see
                        // setItemLoadImageListStatus).
                        setItemLoadImageListStatus(taskId, ItemLoadImage.emLoadingStatus.isLoadfinish);

                        // Kept in gsImageFilePath so that the save-photo permission result (7000)
                        // saves this same file.
                        gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + mItemFormAttach.getAtt_path();

                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                        if (tvOriginal_g != null) {
                            if (imageFileUtility.isOriginalBigPhoto(mItemFormAttach.getAtt_path())) {
                                tvOriginal_g.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A failure without a message gets the default image error. Any message
                        // leads to a toast and marks the entry failed.
                        sErrMsg = (sErrMsg.equalsIgnoreCase("") ? getResources().getString(R.string.err_GetImage_default) : sErrMsg);
                    }
                    if (!sErrMsg.equalsIgnoreCase("")) {
                        showToast(sErrMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(taskId, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                }
                break;
                //endregion

            }

        }
    };
    /**
     * Person location from the BUNDLE_PI_LOC cache entry. It is passed to
     * dynamicDataObject.setJobPiLoc, and saveCacheWhenSystemRelease saves it again when it is not
     * null.
     */
    private ItemJobPiLoc mItemJobPiLoc;
    /**
     * Source type for the next file pick, taken from the file input's tag in setFileItemOnClick.
     * It is kept in the saved state so the 7002 permission result can resume doPickFileAction with
     * the same choice.
     */
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //拍照 / 附加圖片
    private boolean isSaveInstance;
    /**
     * Item keys of the inputs waiting for a result when the state was saved: the file input, the
     * photo input and the text input target. For each key, showData re-binds the first matching
     * object.
     */
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();
    /**
     * Read from getCanAttachFileFlag at the end of initItem. When it is false, tapping an empty
     * photo or file input shows a toast instead of opening a picker.
     */
    boolean isCanAttachFile = true;
    //系統回復判斷旗標
    private boolean isSysRecovery;
    /**
     * Shared between the photo worker thread and the UI runnable it posts. It is reset to empty at
     * the start of each run; with several images, the last non-empty error is kept.
     */
    private String strImageErrMsg = "";
    /**
     * Set whenever a photo or file is added or removed. It is saved in the instance state and
     * restored by getCacheData.
     */
    private boolean isDataUpdate;
    /**
     * True when the user chose an original-size entry (menu key "2" or "3") or the input is tagged
     * no-compress. addImage passes it to saveResizedImage.
     */
    private boolean isOriginal_g;
    // 對外呼叫時的資料
    private Bundle bundle, bundleCount;
    private Intent intent;

    //取得圖片浮水印資料
    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();
	/**
	 * Set to this when the object is built, and assigned again in onCreate. checkFormData and the
	 * error helpers read resources through it.
	 */
	private Context context=this;
    /**
     * Watermark settings for the next photo, parsed from the input's watermark attribute.
     * doTakePhoto and doPickPhotoFromGallery set it to null when their source's watermark flag is
     * not "Y". bundleLocationLaunchCamera replaces its "[location]" entries with location text.
     */
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    /**
     * Created at the end of initItem from the image action and folder values in the extras. While
     * it is null, addImage and the photo threads return an error instead of saving.
     */
    private ImageFileUtility imageFileUtility;
    /**
     * 是否從相機起動
     */
    private boolean isFromCamera = true;
    /**
     * The camera sets this false and the gallery sets it true. addImage passes it, together with
     * isFromCamera, to saveResizedImage.
     */
    private boolean isGetInfoByEXIF = false;
    /**
     * Created in onCreate after initItem, with the shared thread pool and dynamicDataObject. It
     * shows, previews and clears image inputs.
     */
    private RelateImageLoader imageAttachRunner;


    //照片功能增加判斷使否有位置權限
    private boolean noLocationPermisson,  isHasLocation;
    //照片浮水印
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;
    /**
     * True when the setting_map_location_save parameter is 1. Then OsmLocationService is used and
     * Google Play services are not checked.
     */
    private boolean isBaiduMap;
    private boolean isHasGooglePlayService;
    /**
     * Guards callbackgetCoordinate. It is reset to false before the locating dialog opens, and the
     * first fix sets it true, so only that fix triggers bundleLocationLaunchCamera.
     */
    private boolean isLaunchCamera;
    /**
     * Starts with the same value as GPSInfoTypeTypeGoogle and is used when the OSM service is
     * created.
     */
    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;
    //照片元件
    private String sGetPhotoItemPath;
    /**
     * Paths or URIs of a multi-select gallery result. Like sGetPhotoItemPath, they are saved in
     * the instance state for replay.
     */
    private String[] sGetPhotoItemPathArray;
    // Thread
    private Thread thead_GetPhotoItem;
    /**
     * Loading state of each image download. The index that getImage sends with a download is an
     * index into this list.
     */
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
    //儲存圖片路徑
    private String gsImageFilePath = "";
    /**
     * Counted up by increaseImageErrorCount for the image host, which compares it with
     * getImageErrorCountMax.
     */
    private int iErrCount;
    private final static int iErrCountMax = 10;
    private boolean isReLoginCall;
    /**
     * Set by showExtendErrorFromDataChange. When the DB sync it triggers ends, showData only
     * clears the not-found list and the loading views and resets this flag, instead of building
     * the views again. While it is set, onNoNetWorkEnd also shows a toast for status "-1".
     */
    boolean isOnlySyncDB;
    /**
     * initItem parses exactly one of these two from sFormData: the form when strJobSN is empty,
     * the form data otherwise. getAttachFormInfo returns the same one.
     */
    private ItemJobForm mItemJobForm;
    private ItemFormData mItemFormData;
    /**
     * Raw form data text from the BUNDLE_F_FormData cache entry.
     */
    private String sFormData;

    // Handler
    private Handler mainHandler;

    /**
     * Handles the media type menu that is shown for files whose type could not be told from the
     * name.
     */
    private Handler handler_MediaType = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004: {
                    // Dismissal here also clears gItemAppFile, so a later open/save message for
                    // this file finds no match.
                    gItemAppFile = null;
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                }
                break;
                case 2001: {

                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    String sDialogResult = data.getString("data");
                    ItemListData mItemListData = ItemListData.convStringToItem(sDialogResult);

                    String sAttFileErrMsg = "";
                    String strFileId = mItemListData.getShowData();
                    // The chosen entry's key is a media type code. Its type code is passed to
                    // openAttachFile as the MIME type to open with.
                    if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), strFileId)) {
                        AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(mItemListData.getKey());
                        sAttFileErrMsg = openAttachFile(report_dynamicpage_table_dialog.this, gItemAppFile, mediaType.getTypeCode());
                    } else {
                        sAttFileErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                    }

                    if (!isEmptyString(sAttFileErrMsg)) {
                        alertDialogHelper.showAlertMessage(getResources().getString(R.string.dlg_ErrorTitle), sAttFileErrMsg, false,
                                AlertDialogHelper.MessageType.alert);
                    }
                }
                break;
            }
        }
    };

    /**
     * Progress for file saves and copies; it is passed to saveFileToSDCardDownload, FileCopy.copy
     * and copyFileWithProgress. 70101 opens the rate dialog, 70103 updates it, 70102 closes it,
     * and 70104 closes it and shows a toast when an error is given.
     */
    private Handler handler_SaveFile = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 70101: {

                    int intRateForStart = (data.containsKey("BUNDLE_File_Dialog_Rate") ? data.getInt("BUNDLE_File_Dialog_Rate") : 0);

                    if (rateDialog != null) {
                        // Show, setRate and close all use the same "File_Save_to_SDCard" key, so
                        // the four messages act on one dialog.
                        rateDialog.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRateForStart);
                    }
                }
                break;

                case 70102: {

                    if (rateDialog != null) {

                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }
                }
                break;

                case 70103:

                    int intRateForBack = (data.containsKey("BUNDLE_File_Dialog_Rate") ? data.getInt("BUNDLE_File_Dialog_Rate") : 0);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRateForBack);
                    if (rateDialog != null) {
                        if (rateDialog.isRateTracking()) {
                            rateDialog.setRate("File_Save_to_SDCard", intRateForBack);
                        }
                    }
                    break;
                case 70104:

                    // intRateForBack is the variable declared under case 70103. All cases share
                    // the scope of the switch block, so it is assigned here rather than declared
                    // again.
                    intRateForBack = (data.containsKey("BUNDLE_File_Dialog_Rate") ? data.getInt("BUNDLE_File_Dialog_Rate") : 0);
                    String sFileError = (data.containsKey("BUNDLE_File_Error_Msg") ? data.getString("BUNDLE_File_Error_Msg") : "");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRateForBack);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sFileError);
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }
                    if (!isEmptyString(sFileError)) {
                        showToast(sFileError);
                    }
                    break;

            }
        }
    };

    // Executor
    private ExecutorService service;

    /**
     * Handles the exit, cancel, delete and finish buttons. Exit and cancel finish without a
     * result; delete and finish return a result with code ACT_FORM_TABLE.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            long lgSystemTime = (new Date()).getTime();
            //重複按鈕檢查
            if (!isClickOverCheckTime(lgSystemTime, view.getId())) {
                return;
            }

            // These locals hide the bundle and intent fields, so the result is built in new
            // objects and not in the launch extras.
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            switch (view.getId()) {

                // There is no setResult here, so the caller receives no row data and nothing is
                // cached.
                case R.id.report_dynamicpage_table_add_ibExit:
                case R.id.report_dynamicpage_table_add_btn_cancel:
                    finish();
                    break;

                case R.id.report_dynamicpage_table_add_btn_Delete:

                    // Confirmation before deleting. Only the buttons can close it, and only the
                    // positive button calls submitDeleteTableRow.
                    final Dialog dialog_del = new AlertDialog.Builder(report_dynamicpage_table_dialog.this)
                            .setTitle(R.string.dlg_ConfirmTitle)
                            .setMessage(R.string.msg_isClearData)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitDeleteTableRow();
                                }
                            })
                            .setNeutralButton(R.string.btnCancel, null)
                            .show();
                    dialog_del.setCanceledOnTouchOutside(false);
                    dialog_del.setCancelable(false);
                    break;

                case R.id.report_dynamicpage_table_add_btn_finish:
                    // If dynamicDataObject reports a pending focus change, or does not hand focus
                    // to the button, the click is dropped and has to be repeated.
                    if (dynamicDataObject.resetPendingFocus(view)) {
                        return;
                    }
                    if (!dynamicDataObject.claimButtonFocus(view)) {
                        return;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
                    // While dynamicDataObject is still calculating, the click only shows a toast
                    // and returns.
                    if (dynamicDataObject.isLoading()) {
                        String sInfoMsg = getResources().getString(R.string.dynamicpage_msg_formula_calculating);
                        showToast(sInfoMsg);
                        return;
                    }

                    // Runs the click-time calculations before checkFormData reads the input
                    // values.
                    dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);
                    hideSoftInputWindow(context, view);

                    // Validates the inputs and, on success, writes the columns into
                    // mItemDynamicTableRow. On failure checkFormData has already shown a toast.
                    if (!checkFormData(false)) {
                        return;
                    }

                    bundle.putInt("BUNDLE_ROW_INDEX", iRowindex);
                    bundle.putString("BUNDLE_TABLE_SN", strTable_SN);
                    bundle.putString("BUNDLE_ACTION", strAction);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "btn_finish.setCacheData");
                    // The row, section and attachment lists go back through the appMain cache
                    // under TAG, not through the intent. The old non-recovery entries are removed
                    // first so only this row's data remains.
                    appMain.removeCacheDataByType(TAG, false, iActivityLevel);
                    List lst_BackgroundTransactions = new ArrayList<>();
                    lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow)));
                    lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(mItemDynamicSections)));
                    lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
                    lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
                    // The added-item maps are cached only when they are not empty; the other
                    // entries are written every time.
                    if (mapFormAttachAdd != null && mapFormAttachAdd.size() > 0) {
                        lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_F_IMG_ADD", ItemFormAttach.convMapToString(mapFormAttachAdd)));
                    }
                    if (mapItemAppFileAdd != null && mapItemAppFileAdd.size() > 0) {
                        lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_F_FILE_ADD", ItemAppFile.convMapToString(mapItemAppFileAdd)));
                    }

                    appMain.saveCacheTransactions(TAG, lst_BackgroundTransactions, false, iActivityLevel);

                    // The photo lists hold att_path values; the app-file lists hold file ids.
                    bundle.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
                    bundle.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);

                    bundle.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
                    bundle.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);
                    bundle.putBoolean("BUNDLE_ISFLOW", isFlow);
                    intent.putExtras(bundle);
                    // ACT_FORM_TABLE is used as the result code instead of RESULT_OK.
                    setResult(AppConfig.ACT_FORM_TABLE, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Callbacks from dynamicDataObject; the empty ones take no action on this screen.
     */
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void onTableLoadDataFinish(String table_item_id) {

        }

        @Override
        public void onDataChage(boolean isOnClick) {

            // Only changes the user caused warn that an existing signature must be signed again,
            // and mark images as shown.
            if (isOnClick) {
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
            }
        }

        @Override
        public void onExendDBFileNotFound(String item_key, ArrayList<ItemAppAssociatedObject> lstItem_obj) {
            // A clone is kept so that later changes to the list passed in do not affect the items
            // reloaded after the sync. The dialog then offers a sync and sets isOnlySyncDB.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) lstItem_obj.clone();
            showExtendErrorFromDataChange(item_key);
        }

        @Override
        public void onExendDBTextChangeStart() {
            showLoading(report_dynamicpage_table_dialog.this, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isDBFound) {
            // When the DB value was found, the view that started the lookup is clicked again. Its
            // click time is reset first so the duplicate-click check lets the click through. The
            // pending view is cleared in both cases.
            if (isDBFound) {
                if (dynamicDataObject.getView() != null) {
                    dynamicDataObject.resetClickTime();
                    dynamicDataObject.getView().performClick();
                }
            }
            dynamicDataObject.clearPendingView();
            closeLoading();
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable textviewValue, boolean isOnClick) {
            // The formula hooks forward to dynamicDataObject with the current objects and index
            // map. They do nothing before initItem has created it.
            if (dynamicDataObject != null) {
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, view, textviewValue.toString(), isOnClick);
            }
        }


        @Override
        public void runForumla_onFocusChange(View v, boolean hasFocus) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, v, hasFocus);
            }
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow mItemDynamicTableRow,
                                 ItemDynamicSections mItemDynamicSections,
                                 TableLayout mTableLayout,
                                 TableRow row,
                                 HashMap<String, ItemDynamicTable> mapDynamicTable,
                                 boolean isCalcRowData, String item_detail_key, int rowIndex) {
        }

        @Override
        public void setQueryExendDBFail(String errMsg) {
            showToastByMaxLen(errMsg, 100);
        }

        @Override
        public void setQRCodeScanOnClick(EditText mEditText) {
            // The field is remembered so the ACT_QRCODE_GET branch of onActivityResult can fill
            // it.
            report_dynamicpage_table_dialog.this.mEditText = mEditText;
            showQRcodeScan();
        }

        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems mItemDynamicItems, boolean isOriginal) {

            // Clears the state left by any earlier photo request before deciding what this click
            // does.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null) {
                infoItemAppWaterMarkData.data.clear();
            }
            isHasLocation = false;
            // The clicked view keeps its image view in a tag. Without the read-only tag the input
            // counts as read-only, so it is only previewed.
            ImageView mImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (mImageView != null) {
                boolean isReadonly = true;
                //region[判斷元件是否為不可編輯]
                if (mImageView.getTag(R.id.tag_item_isReadonly) != null) {
                    isReadonly = (boolean) mImageView.getTag(R.id.tag_item_isReadonly);
                }
                if (isReadonly) {
                    imageAttachRunner.triggerShowImage(mImageView, false);
                    return;
                }
                //endregion

                if (mImageView.getDrawable() != null) {
                    imageAttachRunner.triggerShowImage(mImageView, false);
                } else if (isCanAttachFile) {

                    // Remembers the target so that addImage, which runs later on a worker thread,
                    // knows where to put the photo.
                    mImageViewPhoto = mImageView;

                    //region[取得元件屬性]
                    HashMap<String, String> item_attrsMap = mItemDynamicItems.getItem_attrsMap();
                    //相機浮水印來源
                    if (item_attrsMap != null && !item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                        // A missing camera watermark setting gets its default before the value is
                        // copied into mapAttrWMSrc below. The album setting is handled the same
                        // way.
                        item_attrsMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                    }
                    mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));
                    //相簿浮水印來源
                    if (!item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                        item_attrsMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                    }
                    mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                    //圖片來源參數，1為相簿，其餘為相機
                    boolean isCameraSource = (!item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()) ||
                            !item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1"));

                    // isCameraSource is false only when photo_src is "1", which offers gallery
                    // entries; no photo_src, or "0", gives true. When neither source's watermark
                    // flag is "Y", the watermark data cleared above stays empty and the menu opens
                    // at once, honouring the no-compress tag.
                    if (mapAttrWMSrc.size() > 0) {
                        //相機與相簿皆無浮水印時，跳過浮水印處理
                        if (!(mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) &&
                                mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y")) &&
                                !(mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) &&
                                        mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y"))) {
                            //region[若圖片不壓縮]
                            boolean isNoCompress = (view.getTag(R.id.tag_item_photo_no_compress) != null ? (boolean) view.getTag(R.id.tag_item_photo_no_compress) : false);
                            //endregion
                            doPickPhotoAction(isCameraSource, isOriginal, isNoCompress);

                            return;
                        }
                        //endregion

                        //region[浮水印設置]
                        if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {

                            // The format is parsed into watermark content entries. If it contains
                            // the system location token, isHasLocation makes the camera and
                            // gallery flows get a location fix first.
                            String strWaterMarkFormat = item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());

                            infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                            infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(strWaterMarkFormat).getItemAppWaterMarkData());

                            if (strWaterMarkFormat != null) {
                                isHasLocation = strWaterMarkFormat.contains("|sys|[location]");
                            }
                        }
                        //endregion
                        //region[浮水印顏色，儲存]
                        if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) && !item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("")) {
                            // The color is stored as an app parameter rather than in
                            // infoItemAppWaterMarkData.
                            String strWaterMarkColorVal = mItemDynamicItems.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                            appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, strWaterMarkColorVal, true, false);
                        }
                        //endregion
                        //region[浮水印大小]
                        if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) && !item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("")) {
                            // The size is applied only when it is numeric with an optional point,
                            // for example "1.5"; other text is ignored.
                            String strWatermark_size = mItemDynamicItems.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                            if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(strWatermark_size)) {
                                infoItemAppWaterMarkData.watermark_size = Float.parseFloat(strWatermark_size);
                            }
                        }
                        //endregion
                    }

                    //是否進行圖片壓縮
                    boolean isNoCompress = false;
                    // The no-compress tag makes doPickPhotoAction offer only original-size
                    // entries.
                    if (view.getTag(R.id.tag_item_photo_no_compress) != null) {
                        isNoCompress = (boolean) (view.getTag(R.id.tag_item_photo_no_compress));
                    }
                    doPickPhotoAction(isCameraSource, isOriginal, isNoCompress);
                } else {
                    showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText et_locate) {
            // After the duplicate-click check, users with the punch-time permission are stopped
            // when the automatic time zone is off or the offline server-time check looks
            // suspicious.
            long lgSystemTime = (new Date()).getTime();
            //重複按鈕檢查
            if (!isClickOverCheckTime(lgSystemTime)) {
                return;
            }
            //region[時間檢查]
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome mTimeCheckResult = checkServerTimeByLastResultOffline(mContext, null);
            boolean isAutomaticTimezoneSetting = isTimeZoneAuto(mContext);

            String sTimeZoneAutoErrMsg = "";

            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) &&
                    (!isAutomaticTimezoneSetting || (mTimeCheckResult != null && mTimeCheckResult.suspicious))) {

                sTimeZoneAutoErrMsg = getResources().getString(R.string.err_TimeZoneAutoErr);
                // A suspicious check result replaces the generic time zone message with the
                // check's own message.
                if (mTimeCheckResult != null && mTimeCheckResult.suspicious) {
                    sTimeZoneAutoErrMsg = getLastCheckDecisionErrMsg(mContext, mTimeCheckResult);
                }
                alertDialogHelper.showAlertMessage(getResources().getString(R.string.dlg_ErrorTitle), sTimeZoneAutoErrMsg, false,
                        AlertDialogHelper.MessageType.alert);
                return;
            }
            //endregion
            mEditText = et_locate;

            // The map screen's result returns as ACT_SETMAP in onActivityResult, which writes it
            // into mEditText.
            getMapLocation(null, MapType.DynamicSetRoadScope);
        }

        @Override
        public void showTableImageItem(View view, String image_key, String item_detail_key, boolean isTableImage) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem");
        }

        @Override
        public void showImageItem(View view, String objectkey) {

            // The preview needs the image view kept in the tag; without it only a warning is
            // logged.
            final ImageView mImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (mImageView != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.imageView = " + mImageView.hashCode());
                imageAttachRunner.showImageDefault(mImageView, view, objectkey, false);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "showImageItem.imageView is null，無法顯示圖片");
            }
        }

        @Override
        public void showFixedImage(ImageView mFixedImage) {

        }

        @Override
        public void setRadioDataNotFind(String itemName) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void calcHours(View view, boolean isOnClick) {

        }

        @Override
        public void setFixedImageOnClick(View mFixedImage) {

        }

        @Override
        public void setSignatureOnClick(View v, ItemDynamicItems mItemDynamicItems) {

        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> mapDynamicTable, HashMap<String, TableLayout> mapDynamicTableLayout, HashMap<String, String> mapDetailKey) {

        }

        @Override
        public void setTableImageOnClick(View mImageView) {

        }

        // Stops every task on the shared pool and clears the runner's queue for this image key.
        @Override
        public void setMapTableImageChange(String strImage_key) {
            service.shutdownNow();
            imageAttachRunner.clearTableImageQueue(strImage_key);
        }

        @Override
        public void setFileItemObject(View view, String file_value) {
            // Shows the file bound to a file input. dynamicDataObject.splitValue splits the value,
            // and its first part is the file id.
            LinearLayout mFileView_Obj = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (mFileView_Obj != null) {
                TextView mTextViewOfHint = null, tvFileName = null, tvFileSize = null;
                ImageView ivDel = null;
                ItemAppFile mItemAppFile = null;
                if (file_value != null && !file_value.equalsIgnoreCase("")) {
                    String[] aryValue = dynamicDataObject.splitValue(file_value);
                    String sFile_id = "";
                    if (aryValue != null) {
                        sFile_id = aryValue[0];
                    }
                    if (!isEmptyString(sFile_id)) {

                        // Lookup order: the files already listed for this row, then the file kept
                        // on the view's tag, then the local database.
                        if (lstItemAppFile != null) {
                            for (ItemAppFile mItem : lstItemAppFile) {
                                if (mItem.getFile_id().equalsIgnoreCase(sFile_id)) {
                                    mItemAppFile = mItem;
                                    break;
                                }
                            }
                        }
                        if (mItemAppFile == null) {
                            //先取元件上的附件資料，否則從資料庫查詢
                            Object objDBFileName = view.getTag(R.id.tag_file_view_filedata);
                            if (objDBFileName != null) {
                                mItemAppFile = (ItemAppFile) objDBFileName;
                            } else {
                                mItemAppFile = AppUtility.baseDBHelper.getAppFile(sFile_id);
                            }
                        }
                        // Nothing was found, so a record is built from the value parts. For
                        // example [id, "a.pdf", "12 KB"] gives id, name and size; the URL is
                        // derived from the id and the upload status is wait.
                        if (mItemAppFile == null) {
                            mItemAppFile = new ItemAppFile();
                            mItemAppFile.setFile_id(aryValue[0]);
                            mItemAppFile.setFile_name(aryValue[1]);
                            mItemAppFile.setFile_size(aryValue[2]);
                            mItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachFileUrl(aryValue[0]));
                            mItemAppFile.setAtt_desc("");
                            mItemAppFile.setFile_cache_path("");
                            mItemAppFile.setFile_job_sn(strJobSN);
                            mItemAppFile.setFile_trace_sn("");
                            mItemAppFile.setFile_form_sn(strForm_sn);
                            mItemAppFile.setFile_form_id(strForm_id);
                            mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFile.setApp_orderby(0);
                            mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                mTextViewOfHint = (TextView) mFileView_Obj.getTag(R.id.tag_file_view_hint_obj);
                ivDel = (ImageView) mFileView_Obj.getTag(R.id.tag_file_view_delicon_obj);
                tvFileName = (TextView) mFileView_Obj.getTag(R.id.tag_file_view_filename_obj);
                tvFileSize = (TextView) mFileView_Obj.getTag(R.id.tag_file_view_filesize_obj);
                // Without imageFileUtility the file is treated as absent and the input is reset.
                if (mItemAppFile != null && imageFileUtility != null) {

                    view.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());

                    if (tvFileName != null) {
                        tvFileName.setText(mItemAppFile.getFile_name());
                        tvFileName.setVisibility(View.VISIBLE);
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText(mItemAppFile.getFile_size());
                        tvFileSize.setVisibility(View.VISIBLE);
                    }

                    if (ivDel != null) {
                        ivDel.setVisibility(View.VISIBLE);
                    }

                    if (mTextViewOfHint != null) {
                        mTextViewOfHint.setVisibility(View.GONE);
                    }
                    mFileView_Obj.setVisibility(View.VISIBLE);

                } else {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    if (ivDel != null) {
                        ivDel.setVisibility(View.GONE);
                    }
                    if (mTextViewOfHint != null) {
                        mTextViewOfHint.setVisibility(View.VISIBLE);
                    }
                    if (tvFileName != null) {
                        tvFileName.setText("");
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText("");
                    }
                    // INVISIBLE keeps the input's space in the layout while no file is shown.
                    mFileView_Obj.setVisibility(View.INVISIBLE);
                }

                // Read-only inputs hide the delete icon and the hint. They stay enabled only when
                // a file is present, so that file can still be opened.
                if (view.getTag(R.id.tag_item_isReadonly) != null &&
                        (boolean) (view.getTag(R.id.tag_item_isReadonly))) {
                    if (ivDel != null) {
                        ivDel.setVisibility(View.GONE);
                    }
                    if (mTextViewOfHint != null) {
                        mTextViewOfHint.setVisibility(View.GONE);
                    }
                    if (mItemAppFile != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void setFileItemOnClick(View view) {
            // A read-only input with a file still opens it, and one without a file ignores the
            // tap. Otherwise the tap opens the existing file or picks a new one.
            if (view != null) {
                ItemAppFile mItemAppFile = (ItemAppFile) (view.getTag(R.id.tag_file_view_filedata));
                boolean isReadonly = false;
                if (view.getTag(R.id.tag_item_isReadonly) != null &&
                        (boolean) (view.getTag(R.id.tag_item_isReadonly))) {
                    if (mItemAppFile != null) {
                        isReadonly = false;
                    } else {
                        isReadonly = true;
                    }
                }
                if (isReadonly) {
                    return;
                } else {
                    // Remembered so runGetFileItem can put the added file into this input.
                    mFileView = view;
                    gItemAppFile = null;

                    if (mItemAppFile != null) {
                        gItemAppFile = mItemAppFile;
                        callFileProcess(mItemAppFile);
                    } else if (isCanAttachFile) {

                        //附件來源類型(both、video、file)
                        Object objFileSrc = null;
                        String fileSrcVal = null;
                        // An unknown source value leaves fileActionType at its previous value.
                        if (view.getTag(R.id.tag_file_src_type) instanceof String) {
                            objFileSrc = view.getTag(R.id.tag_file_src_type);
                            fileSrcVal = (String) objFileSrc;
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);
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
                        /**
                         * SDCard權限確認
                         */
                        List<String> lstPermission = new ArrayList<String>();
                        // Write storage permission is requested only up to Android 9 (P). The
                        // request uses code 7002, whose result calls doPickFileAction.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                lstPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        if (!lstPermission.isEmpty()) {
                            String[] aryPermission = lstPermission.toArray(new String[lstPermission.size()]);
                            ActivityCompat.requestPermissions(report_dynamicpage_table_dialog.this, aryPermission, 7002);
                            return;
                        }

                        doPickFileAction(fileActionType);

                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                }
            }
        }

        @Override
        public void setFileItemDetete(View view) {
            if (view != null) {
                mFileView = view;
                dynamicDataObject.clearFileView(view, lstDelAppFile);

                //若為新增的檔案，刪除後一併移除新增紀錄
                final ItemAppFile mItemAppFile = (ItemAppFile) (view.getTag(R.id.tag_file_view_filedata));
                // A file added in this session is also dropped from mapItemAppFileAdd, so the
                // finish result does not report it as added.
                if (mItemAppFile != null && mapItemAppFileAdd.containsKey(mItemAppFile.getFile_id())) {
                    mapItemAppFileAdd.remove(mItemAppFile.getFile_id());
                }

                gItemAppFile = null;
            }
            // Set even when view is null.
            isDataUpdate = true;
        }

        @Override
        public void showTableFileItem(View view, String file_key, String item_detail_key, boolean isTableFile) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem");
        }

        @Override
        public void onImageItemClear(ImageView iv_Main) {
            // The photo record comes from the image view's tag. A new photo is removed from the
            // added map, and any photo with a path is listed for deletion.
            ItemFormAttach mItemFormAttach = (ItemFormAttach) iv_Main.getTag(R.id.tag_image_data);
            if (mItemFormAttach != null) {

                if (mapFormAttachAdd != null) {
                    mapFormAttachAdd.remove(mItemFormAttach.getFile_id());
                }

                if (!AppUtility.isEmptyString(mItemFormAttach.getAtt_path())) {
                    lstDelFile.add(mItemFormAttach.getAtt_path());
                }
            }

            // Clears the drawable and every value tag so checkFormData reads this input as empty.
            iv_Main.setImageDrawable(null);
            iv_Main.setTag(R.id.tag_item_source, null);
            iv_Main.setTag(R.id.tag_item_value, null);
            iv_Main.setTag(R.id.tag_image_data, null);
            isDataUpdate = true;

            mImageViewPhoto = null;
            imageAttachRunner.onImageItemClear(iv_Main);
        }
    };

    /**
     * With SINGLE, runGetPhotoItem uses only the first picked URI; its multi-select branch runs
     * for any other mode.
     */
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    //region[選項選單]
    private Handler handler_Dialog = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                }
                break;
                // A choice from the photo source menu that doPickPhotoAction built.
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    String sDialogResult = data.getString("data");
                    ItemListData mItemListData = ItemListData.convStringToItem(sDialogResult);

                    //圖片來源參數，2,3為來自原圖
                    if (mItemListData.getKey().equalsIgnoreCase("2") || mItemListData.getKey().equalsIgnoreCase("3")) {
                        isOriginal_g = true;
                    } else {
                        isOriginal_g = false;
                    }

                    // Keys "0" and "2" are the camera entries and need mounted external storage;
                    // "1" and "3" are gallery entries. "2" and "3" differ from "0" and "1" only in
                    // isOriginal_g, set above.
                    if (mItemListData.getKey().equalsIgnoreCase("0") || mItemListData.getKey().equalsIgnoreCase("2")) {

                        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();// 用来打开相机的 Intent
                        } else {
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (mItemListData.getKey().equalsIgnoreCase("1") || mItemListData.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();// 开启一个相册照片选择列表
                    }
                }
                break;
            }
        }
    };

    /**
     * Handles the file-or-video menu from doPickFileAction. Key "1" opens file selection; any
     * other key (the menu offers "2") starts video capture.
     */
    private Handler handler_file_picker_Dialog = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                }
                break;
                case 2001: {
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    String sDialogResult = data.getString("data");
                    ItemListData mItemListData = ItemListData.convStringToItem(sDialogResult);

                    if (mItemListData.getKey().equalsIgnoreCase("1")) {
                        // 選取文件
                        showFileSelect();
                    } else {
                        // 拍攝影片
                        doTakeVideo();
                    }

                }
                break;
            }
        }
    };
    //endregion

    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the locating dialog stops location and still launches the camera or
            // gallery, with the best location text available.
            cancleGetLocation();
        }
    };

    /**
     * Form id whose extended database is being synced. callSyncDBData sets it before the listener
     * is registered.
     */
    private String gsG_Form_id = "";

    /**
     * Listener for the offline DB sync that callSyncDBData starts. onDownLoadAllDoneForHigh swaps
     * the DB file; onChangeDBAllDoneEnd then shows an error, reloads missing items or builds the
     * views.
     */
    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {
        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the DB still needs an update after the swap, a retry dialog is shown.
                    // Otherwise, items whose lookup failed are reloaded if there are any; if not,
                    // the views are built.
                    if (AppUtility.baseDBHelper.isFormDbUpdateNeeded(gsG_Form_id, true)) {
                        if (rateDialog != null && rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                        showExtendErrorFromDownLoad("");
                        return;
                    }
                    if (lstErrorItemNotFound != null && lstErrorItemNotFound.size() > 0) {
                        dynamicDataObject.reloadNotFoundItems(lstErrorItemNotFound);
                        return;
                    }
                    showData(null);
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
            // High-priority download finished: swap in the new file, which leads to
            // onChangeDBAllDoneEnd.
            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadFail(String errMsg, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadFinish(String msg, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstVersion) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode code, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onNoNetWorkEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a network, a downloaded version waiting to be used is swapped in;
                    // otherwise the views are built with the current DB.
                    if (AppUtility.baseDBHelper.isDbVersionWaiting(gsG_Form_id)) {
                        swapDBFile(gsG_Form_id);
                        return;
                    }
                    if (rateDialog != null && rateDialog.isShowing()) {
                        rateDialog.dismiss();
                    }
                    // A failed status ("-1") is shown only for syncs that a data change started.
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
            // The relogin result returns as message 10002 on handler.
            reLoginBack(report_dynamicpage_table_dialog.this, handler, false, isReLoginCall);
        }

        @Override
        public void setRate(int intRate, AppApiUtility.AppAsyncTaskCode code) {
            // Updates the rate dialog when it is showing. Otherwise it opens the dialog at this
            // rate and clears the other loading views.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + intRate);
            if (rateDialog != null) {
                if (rateDialog.isShowing()) {
                    rateDialog.setRateForTask(code, intRate);
                    return;
                }
                rateDialog.showProgressDialogForCode("", code, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, intRate);
                clearAllLoading();
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (rateDialog != null && rateDialog.isShowing()) {
                rateDialog.closeRateDialogForTask(code);
            }
        }
    };

    /**
     * Result of the video capture screen. Result code ACT_VIDEO_RECORD with data is handled as a
     * picked file.
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        if (resultCode == AppConfig.ACT_VIDEO_RECORD && data != null) {
            runGetFileItem(data);
        }
    });
    /**
     * strTable_SN comes from the section's section_sn. strAction comes from BUNDLE_ACTION and
     * becomes "DEL" on delete.
     */
    private String strTable_SN = "", strAction = "";
    /**
     * Deleted and newly added file keys are kept in separate lists, so one file key can appear in
     * both.
     */
    //儲存[刪除檔案]與[新增檔案]
    private ArrayList<String> lstDelFile = new ArrayList<String>();
    /**
     * att_path values of photos added in this session; delete appends all of them to lstDelFile.
     */
    private ArrayList<String> lstNewFile = new ArrayList<String>();
    /**
     * File ids of removed files; on delete, every file of the row is added.
     */
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    /**
     * Passed to addFileView and bindFileView when a file is added or restored.
     */
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    private int intCurrentPage = -1;//本頁索引
    /**
     * Restored from BUNDLE_CURRENT_PAGE and reset to -1 when the recovery state is cleared.
     */
    private int intSysRecoveryPage = -1;//本頁索引

	/**
	 * These three values are stamped on every new photo and file record. They come from the launch
	 * extras and are empty when absent.
	 */
	private String strForm_sn="";
	private String strForm_id="";
	private String strReply_user_id="";

	/**
	 * 確認表單資料狀態
	 */
	private boolean checkFormData( boolean isSureClick) {
		// Walks lstObject in view order and builds one column per input. With isSureClick true
		// (from onSaveInstanceState) the columns are stored without validation; with false they
		// are validated first and a toast is shown on failure.
		boolean isRequiredFilled=true;
		boolean isAllEmpty=true;
		List<ItemDynamicTableCol> lstItemDynamicTableCol = new ArrayList<>();

		for(int i=0;i<lstObject.size();i++) {

			ItemDynamicObject itemDynamicObject = lstObject.get(i);
			String strvalue="";
			String strItemSource="";
			//連動選單中有未選的下一層時為false
			boolean isValueComplete=true;
			// Branches on the ordinal of the object type, since each kind of input keeps its value
			// in a different view or tag.
			switch (itemDynamicObject.getObjectType().ordinal()) {
				case 11: {
					// Image input: the value is the attachment's file id and its source. The
					// attachment is added to lstFormAttach unless the list already contains it.
					ImageView imgView = (ImageView) ((View)itemDynamicObject.getObject()).getTag(R.id.tag_image_view_main);
					if(imgView!=null) {
						ItemFormAttach imagedata = (ItemFormAttach) imgView.getTag(R.id.tag_image_data);
						if (imagedata != null) {
							strvalue = imagedata.getFile_id();
							strItemSource = imagedata.getItem_source();
							if(!lstFormAttach.contains(imagedata)) {
								lstFormAttach.add(imagedata);
							}
						}
					}
					break;
				}
				case 4:
				case 5: {
					EditText etField = (EditText) itemDynamicObject.getObject();
					strvalue = etField.getText().toString();
					// Linked fields: each following field that has list data is appended after
					// ">". For example "A" followed by "B" gives "A>B". A following field that has
					// list data but is blank stops the walk and marks the value incomplete.
					for (EditText etNext = (EditText) etField.getTag(R.id.tag_field_next); etNext != null;
						 etNext = (EditText) etNext.getTag(R.id.tag_field_next)) {
						List lstData = (List) etNext.getTag(R.id.tag_field_lvdata);
						if (lstData != null && lstData.size() > 0) {
							if (isEmptyTrimString(etNext.getText().toString())) {
								isValueComplete = false;
								break;
							}
							strvalue = strvalue + ">" + etNext.getText().toString();
						}
					}
					break;
				}
				case 8: {
					EditText etMap = (EditText) itemDynamicObject.getObject();
					strvalue = etMap.getText().toString();
					// A located position stored on the tag replaces the typed text with its return
					// string.
					ItemMap mMap = (ItemMap) etMap.getTag(R.id.tag_Locate);
					if (mMap != null) {
						strvalue = mMap.getReturnString();
					}
					break;
				}
				case 7:
					// This type contributes no value.
					strvalue="";
					break;
				case 18: {
					View viewFilescontainer = (View)itemDynamicObject.getObject();
					if(viewFilescontainer!=null) {
						ItemAppFile itemAppFile = (ItemAppFile)viewFilescontainer.getTag(R.id.tag_file_view_filedata);
						if(itemAppFile!=null){
							// File input: the value describes the file kept on the view's tag, and
							// the file joins lstItemAppFile unless it is already there.
							strvalue=dynamicDataObject.describeFile(itemAppFile);
							if(!lstItemAppFile.contains(itemAppFile)){
								lstItemAppFile.add(itemAppFile);
							}
						}
					}
					break;
				}
				case 6: {
					EditText etNumber = (EditText) itemDynamicObject.getObject();
					try {
						// The number is normalised and written back into the field. Text that
						// fails conversion is kept as typed.
						strvalue = etNumber.getText().toString();
						strvalue = AppUtility.convertNumberToString(strvalue);
						etNumber.setText(strvalue);
					} catch (NumberFormatException e) {
						//無法轉換時保留原輸入值
					}
					break;
				}
				default:
					// All other types are read as plain EditText text.
					strvalue = ((EditText) itemDynamicObject.getObject()).getText().toString();
					break;
			}
			if(strvalue==null) {
				strvalue="";
			}

			// The item's attribute map is found by id, ignoring case, and used to format the
			// display value. It stays null when the section has no such item.
			HashMap<String,String> map = null;
			for (int j = 0; j < mItemDynamicSections.getItems().size(); j++) {
				ItemDynamicItems itemDynamicItems = mItemDynamicSections.getItems().get(j);
				if (AppUtility.isStringEqualsIgnoreCase(itemDynamicItems.getItem_id(), itemDynamicObject.getObject_id())) {
					map = itemDynamicItems.getItem_attrsMap();
					break;
				}
			}
			String strShowValue = dynamicDataObject.formatShowValue(strvalue, itemDynamicObject.getObjectType(), map);

			ItemDynamicTableCol itemDynamicTableCol = new ItemDynamicTableCol();
			itemDynamicTableCol.setCol_id(itemDynamicObject.getObject_id());
			itemDynamicTableCol.setCol_isHidden(itemDynamicObject.getObject_hidden());
			itemDynamicTableCol.setCol_isRequired(itemDynamicObject.getObject_required());
			itemDynamicTableCol.setCol_name(itemDynamicObject.getObject_name());
			itemDynamicTableCol.setCol_value(strvalue);
			itemDynamicTableCol.setCol_itemsource(strItemSource);
			itemDynamicTableCol.setCol_showvalue(strShowValue);
			itemDynamicTableCol.setCol_type(itemDynamicObject.getObjectType());
			itemDynamicTableCol.setCol_isLock(itemDynamicObject.getObject_lock());
			lstItemDynamicTableCol.add(itemDynamicTableCol);

			// Any non-blank value, including one in a hidden column, means the row is not empty.
			if(!isEmptyTrimString(strvalue)) {
				isAllEmpty=false;
			}
			// Fails for a blank value marked required ("Y"), or for a non-blank linked value whose
			// next level is blank.
			if((isStringEqualsIgnoreCase(itemDynamicObject.getObject_required(), "Y") && isEmptyTrimString(strvalue))
					|| (!isEmptyTrimString(strvalue) && !isValueComplete)) {
				isRequiredFilled=false;
			}
		}
		if(isSureClick) {
			if(mItemDynamicTableRow==null) {
				mItemDynamicTableRow=new ItemDynamicTableRow();
				// A new row gets iRowindex as its id text, for example -1 gives "-1", and lock
				// "N".
				mItemDynamicTableRow.setRow_id(String.valueOf(iRowindex));
				mItemDynamicTableRow.setRow_lock("N");
			}
			mItemDynamicTableRow.setRow_col(lstItemDynamicTableCol);
			return true;
		} else {
			// The required-field failure is reported before the all-empty case; in both cases the
			// row is left unchanged.
			if(!isRequiredFilled) {
				showToast(context.getResources().getString(R.string.dynamicpage_msg_msutField_isEmpty), Gravity.CENTER);
				return false;
			} else if(isAllEmpty) {
				showToast(context.getResources().getString(R.string.dynamicpage_msg_allField_isEmpty), Gravity.CENTER);
				return false;
			} else {
				if(mItemDynamicTableRow==null) {
					mItemDynamicTableRow=new ItemDynamicTableRow();
					mItemDynamicTableRow.setRow_id(String.valueOf(iRowindex));
					mItemDynamicTableRow.setRow_lock("N");
				}
				mItemDynamicTableRow.setRow_col(lstItemDynamicTableCol);
				return true;
			}
		}
	}

	/**
	 * Queues a high-priority download of the form's extended database; its completion comes back
	 * through mMyOfflineDBObjectListener.
	 */
	private void addHighPriorityDownloadDBFile(String sFormid){
		addHighPriorityDownload(sFormid);
	}

	/**
	 * 加入圖片,回傳錯誤訊息(成功時為空字串)
	 */
	private String addImage(String strPath) {
		// Returns an error message, empty on success. It runs on a photo worker thread and posts
		// only the view update to the UI thread.
		if (imageFileUtility == null) {
			return getResources().getString(R.string.err_System_default) + "(im)";
		}
		if (isEmptyString(strPath)) {
			return getResources().getString(R.string.err_System_default) + "(path)";
		}
		// A content URI is parsed as given, and a file path is wrapped as a file URI. The media
		// scanner broadcast is sent for either.
		boolean isContentUri = MediaUtilsDependence.isContentUri(strPath);
		Uri uri;
		File file;
		if (isContentUri) {
			uri = Uri.parse(strPath);
			file = null;
		} else {
			file = new File(strPath);
			uri = Uri.fromFile(file);
		}
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

		String strExt;
		String errorMsg;
		if (isEmptyString("")) {
			// A content URI is checked by MIME type. The type is read through ScopedMediaProvider
			// on Android 10 (Q) and later, and left empty on older versions.
			if (isContentUri) {
				String mimeType;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					mimeType = new ScopedMediaProvider(this).getMimeType(uri);
				} else {
					mimeType = "";
				}
				if (MediaUtilsDependence.isSupportedMimeType(mimeType)) {
					errorMsg = "";
				} else {
					errorMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
							MediaUtilsDependence.getSupportedFormats());
				}
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
				strExt = "";
			} else {
				// A file path is checked by name, and the extension is the text after the last
				// dot, upper-cased; for example "/dcim/a.jpg" gives "JPG". A path with no dot
				// after its first character is rejected.
				strExt = strPath.toUpperCase();
				int lastIndexOf = strExt.lastIndexOf(".");
				if (lastIndexOf > 0) {
					if (MediaUtilsDependence.isSupportedFileName(strExt)) {
						strExt = strExt.substring(lastIndexOf + 1);
						errorMsg = "";
					} else {
						errorMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
								MediaUtilsDependence.getSupportedFormats());
					}
				} else {
					errorMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match,
							MediaUtilsDependence.getSupportedFormats());
				}
			}
		} else {
			strExt = "";
			errorMsg = "";
		}

		// A random id names the saved file, for example "<id>.JPG", in both the image directory
		// and the thumbnail directory.
		String strFileId = UUID.randomUUID().toString();
		String strFileName = strFileId + "." + strExt;
		String strImagePath = imageFileUtility.getImageDirPath() + "/" + strFileName;
		String strThumbnailPath = imageFileUtility.getThumbnailDirPath() + "/" + strFileName;
		if (isEmptyString(errorMsg)) {
			try {
				// Writes the processed copy, with the watermark and the original-size choice
				// applied, to the image directory. The thumbnail is then made from that copy, not
				// from the source.
				AppUtility.dataprocess.saveResizedImage(mContext, strPath, strImagePath, 1080, 1080, 70, isOriginal_g,
						infoItemAppWaterMarkData, isGetInfoByEXIF, isFromCamera);
				file = new File(strImagePath);
				AppUtility.dataprocess.saveThumbnailImage(mContext, file.getAbsolutePath(), strThumbnailPath, 180, 320, 70, false);
			} catch (OutOfMemoryError e) {
				errorMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
			}
		}
		//===== 檢查檔案大小(上限20MB) =====
		if (isEmptyString(errorMsg)) {
			// Checks the saved copy's size. 2.097152E07 is 20971520 bytes, that is 20 × 1024 ×
			// 1024. A size of zero also fails, and both written files are then deleted.
			float fileSize;
			if (file != null) {
				fileSize = file.length();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
			} else {
				fileSize = 0.0F;
			}
			if (fileSize == 0.0F || fileSize > 2.097152E07F) {
				errorMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
						FileUtility.formatFileSize(20971520L));
				ImageFileUtility.deleteFile(strImagePath);
				ImageFileUtility.deleteFile(strThumbnailPath);
			}
		}
		if (isEmptyString(errorMsg)) {
			// The record marks the photo as present on the device (download flags "Y") and not yet
			// uploaded ("N"). Its path is the file name relative to the image directory.
			gItemFormAttach = new ItemFormAttach();
			gItemFormAttach.setFile_id(strFileId);
			gItemFormAttach.setForm_sn(strForm_sn);
			gItemFormAttach.setForm_id(strForm_id);
			gItemFormAttach.setReply_user_id(strReply_user_id);
			gItemFormAttach.setAtt_path(strFileName);
			gItemFormAttach.setAtt_url("");
			gItemFormAttach.setAtt_thumbnail("");
			gItemFormAttach.setAtt_desc("");
			gItemFormAttach.setApp_is_download_tb("Y");
			gItemFormAttach.setApp_is_download("Y");
			gItemFormAttach.setApp_is_upload("N");
			gItemFormAttach.setApp_imagesize(file.length());
			gItemFormAttach.setApp_sourcepath(strPath);
			// The photo is recorded as added under its file id, and its path is listed as new.
			mapFormAttachAdd.put(gItemFormAttach.getFile_id(), gItemFormAttach.buildClone());
			lstNewFile.add(gItemFormAttach.getAtt_path());
			// The view update must run on the UI thread. It reads gItemFormAttach,
			// imageFileUtility and mImageViewPhoto when it runs, and does nothing if any of them
			// is null.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (gItemFormAttach != null && imageFileUtility != null && mImageViewPhoto != null) {
						mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
						mImageViewPhoto.setImageDrawable(imageFileUtility.getImageDrawable(gItemFormAttach.getAtt_path()));
						ImageView ivDelIcon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
						TextView tvText = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
						TextView tvOriginal = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
						ivDelIcon.setVisibility(View.VISIBLE);
						tvText.setVisibility(View.GONE);
						// The original marker is shown only for original-size images.
						if (imageFileUtility.isOriginalImage(gItemFormAttach.getAtt_path())) {
							tvOriginal.setVisibility(View.VISIBLE);
							return;
						}
						tvOriginal.setVisibility(View.GONE);
					}
				}
			});
		}
		return errorMsg;
	}

	/**
	 * An empty location makes the one-argument version use myItemPlace.
	 */
	private void bundleLocationLaunchCamera() {
		bundleLocationLaunchCamera("");
	}

	/**
	 * 檔案處理
	 * @param itemAppFile
	 * */
	private void callFileProcess(ItemAppFile itemAppFile) {
		// Opens the menu at once when the file is already cached. Otherwise it copies from the
		// source path, then from the cache path. Only when neither exists does it download from
		// the URL; the menu then appears later through message 14502.
		boolean bResult=true;
		String errorMsg="";

		if(itemAppFile!=null){
			if (!ImageFileUtility.checkFileInCache(this,itemAppFile.getFile_id(),itemAppFile.getFile_name())) {
				//===== 檢查來源路徑 =====
				if (!isEmptyString(itemAppFile.getFile_source_path()) && ImageFileUtility.fileExists(itemAppFile.getFile_source_path())) {
					bResult=callCopyAttachToCache(this,itemAppFile,itemAppFile.getFile_source_path());
				} else
					//===== 檢查快取路徑 =====
					if (!isEmptyString(itemAppFile.getFile_cache_path())&&
							ImageFileUtility.fileExists(itemAppFile.getFile_cache_path())) {
						bResult=callCopyAttachToCache(this,itemAppFile,itemAppFile.getFile_cache_path());
					} else
						//===== 若無完整路徑,則從網路下載 =====
						if (!isEmptyString(itemAppFile.getAtt_url())) {
							callDownloadAttach(itemAppFile);
							return;
						} else {
							bResult=false;
						}
			}

			// A failed copy, or having no source at all, ends in a processing-error toast.
			if(bResult) {
				showAttachAction(this,itemAppFile);
			}else {
				errorMsg=getResources().getString(R.string.err_msg_FileAttachProcessError);
			}
		}else {
			errorMsg=getResources().getString(R.string.err_msg_FileAttachNotExist);
		}

		if(!isEmptyString(errorMsg)) {
			showToast(errorMsg);
		}
	}

	/**
	 * Copies into the cache slot for this file id and name. Returns false when the input path does
	 * not exist.
	 */
	private boolean callCopyAttachToCache(Context context,ItemAppFile itemAppFile,String strInputPath) {
		boolean bResult=false;
		if (ImageFileUtility.fileExists(strInputPath)) {
			bResult= imageFileUtility.copyFileToCache(context,
					itemAppFile.getFile_id(),
					itemAppFile.getFile_name(),
					strInputPath);
		}
		return bResult;
	}

	private void callDownloadAttach(ItemAppFile itemAppFile){
		String strInputPath="";
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"callDownloadAttach");
		// Downloads straight to the cache path that the open and save actions read later. The task
		// receives its arguments in the order URL, file id, target path.
		strInputPath=ImageFileUtility.getFilePathInCache(this,itemAppFile.getFile_id(),itemAppFile.getFile_name());

		String[] params={
				itemAppFile.getAtt_url(), //0.AttachURL
				itemAppFile.getFile_id(), //1.FileID
				strInputPath //2.File path
		};
		getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
		getAttachFileTask.execute(params);
	}

	/**
	 * Returns the error text for status "-1". For status "0" it shows the result message and
	 * returns empty; a null status also returns empty.
	 */
	private String callSaveFileToSDCardDownload(ItemAppFile itemAppFile) {
		ItemAppStatus itemAppStatus=null;
		itemAppStatus=saveFileToSDCardDownload(this,
				ImageFileUtility.getFilePathInCache(this,itemAppFile.getFile_id(),itemAppFile.getFile_name()),
				itemAppFile.getFile_name(), handler_SaveFile);

		if(itemAppStatus!=null){
			if(itemAppStatus.getStatus().equalsIgnoreCase("-1")){
				return itemAppStatus.getMsg();
			} else if(itemAppStatus.getStatus().equalsIgnoreCase("0")){
				alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save),
						itemAppStatus.getMsg(), false, AlertDialogHelper.MessageType.info);
			}
		}
		return "";
	}

	/**
	 * Leaves recovery mode and deletes this screen's recovery cache entries.
	 */
	private void clearSystemReleaseCache(){
		isSysRecovery=false;
		intSysRecoveryPage=-1;
		lstSysRecoveryItemKey.clear();
		appMain.removeCacheDataByType(TAG,true, iActivityLevel);
	}

	//同步DB 資料
	private void callSyncDBData(String sFormid){
		// Shows the loading view, then on a new thread sets gsG_Form_id and registers the listener
		// before queueing the download, so the first callback finds both already set.
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"callSyncDBData.sFormid="+sFormid);

		Thread threadTask=new Thread(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(report_dynamicpage_table_dialog.this,LoadingMessage.msgProcessWaiting,false,null);
					}
				});

				gsG_Form_id=sFormid;
				setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);

				addHighPriorityDownloadDBFile(sFormid);
			}
		};
		threadTask.start();
	}

	/**
	 * 停止取得GPS定位資料
	 */
	private void cancleGetLocation(){
		// Acts only when a location service exists. With coordinates but no address, the watermark
		// gets "lat,lng"; otherwise, including when an address exists, it gets the user-cancel
		// text.
		if(mdsLocationService!=null) {
			closeLoading();
			mdsLocationService.stopLocationService();

			if(myItemPlace!=null){
				if(myItemPlace.getLat()!=null&&!isEmptyString(myItemPlace.getLat())
						&&(myItemPlace.getAddress()==null||isEmptyString(myItemPlace.getAddress()))){
					bundleLocationLaunchCamera(myItemPlace.getLat()+","+myItemPlace.getLng());
				}else{
					bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(
							AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
				}
			}else{
				bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(
						AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
			}
		}
	}

	/**
	 * Posts closeLoading to the UI thread so that it can be called from a location callback.
	 */
	private void closeLoadingdialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeLoading();
			}
		});
	}
    /**
     * Last step of onCreate. When isSysRecovery and alreadyLaunchCamera are set and a saved path
     * exists, the saved photo result is processed again. The views are then built and the recovery
     * state cleared, so a later showData does not re-bind old keys.
     */
    private void initData() {
        // after a system recovery, put back the photo taken before the activity was destroyed
        if (isSysRecovery && alreadyLaunchCamera){
            if (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null){
                putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
            }
        }
        showData(null);
        clearSystemReleaseCache();
    }

    /**
     * Registers the address callback before asking for the address. The watermark then gets the
     * address, or "lat,lng" (for example "25.03,121.56") when the address is empty.
     */
    private void doGetAddress(final ItemPlace finalLocation) {
        mdsLocationService.setAddressCallback(new OnAddressListener() {
            @Override
            public void sentAddressCallback(String address) {
                closeLoadingdialog();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callback address: " + address);
                finalLocation.setAddress(address);
                myItemPlace = finalLocation;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");
                if (myItemPlace.getAddress() != null && !isEmptyString(myItemPlace.getAddress())){
                    bundleLocationLaunchCamera(myItemPlace.getAddress());
                }
                else{
                    String strlatlng = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(strlatlng);
                }
            }
        });
        mdsLocationService.requestAddress(finalLocation);
    }

    /**
     * Restores fields from savedInstanceState and the recovery transactions from the TAG cache. It
     * runs in onCreate before initItem, which then skips the same entries because isSysRecovery is
     * set.
     */
    private void getCacheData(Bundle outState) {
        //回復系統CACHE，安的名稱用BUNDLE_ 不要亂
        if (outState.containsKey("BUNDLE_IsSysDestroy")){
            isSysRecovery = outState.getBoolean("BUNDLE_IsSysDestroy");
        }
        if (outState.containsKey("BUNDLE_IS_DATAUPDATE")){
            isDataUpdate = outState.getBoolean("BUNDLE_IS_DATAUPDATE");
        }
        if (outState.containsKey("BUNDLE_IS_Original_g")){
            isOriginal_g = outState.getBoolean("BUNDLE_IS_Original_g");
        }
        if (outState.containsKey("BUNDLE_IMG_REQUEST_CODE")){
            iGetPhotoItemRequestCode = outState.getInt("BUNDLE_IMG_REQUEST_CODE");
        }
        if (outState.containsKey("BUNDLE_IMG_PATH")){
            sGetPhotoItemPath = outState.getString("BUNDLE_IMG_PATH");
        }
        if (outState.containsKey("BUNDLE_IMG_PATH_ARRAY")){
            sGetPhotoItemPathArray = outState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }
        if (outState.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")){
            isGetInfoByEXIF = outState.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
        }
        if (outState.containsKey("BUNDLE_S_IS_FROM_CAMERA")){
            isFromCamera = outState.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
        }
        if (outState.containsKey("BUNDLE_S_FILE_ACTION_TYPE")){
            fileActionType = AppUtilityEnum.FileActionType.valueOf(outState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
        }
        if(outState.containsKey("BUNDLE_ITEM_KEY")){
            this.lstSysRecoveryItemKey = outState.getStringArrayList("BUNDLE_ITEM_KEY");
        }
        if(outState.containsKey("BUNDLE_CURRENT_PAGE")){
            this.intSysRecoveryPage = outState.getInt("BUNDLE_CURRENT_PAGE");
        }
        if(outState.containsKey("BUNDLE_DEL_FILE")){
            this.lstDelFile = outState.getStringArrayList("BUNDLE_DEL_FILE");
        }
        if(outState.containsKey("BUNDLE_NEW_FILE")){
            this.lstNewFile = outState.getStringArrayList("BUNDLE_NEW_FILE");
        }

        if(outState.containsKey("BUNDLE_FormAttach")){
            this.gItemFormAttach = ItemFormAttach.convStringToItem(outState.getString("BUNDLE_FormAttach"));
        }
        if(outState.containsKey("BUNDLE_gItemAppFile")){
            this.gItemAppFile = ItemAppFile.convStringToItem(outState.getString("BUNDLE_gItemAppFile"));
        }

        if(outState.containsKey("BUNDLE_lstDelAppFile")){
            this.lstDelAppFile = outState.getStringArrayList("BUNDLE_lstDelAppFile");
        }
        if(outState.containsKey("BUNDLE_lstNewAppFile")){
            this.lstNewAppFile = outState.getStringArrayList("BUNDLE_lstNewAppFile");
        }

        if (outState.containsKey("BUNDLE_WATERMARK_INFO")){
            infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(outState.getString("BUNDLE_WATERMARK_INFO"));
        }


        // Recovery entries written by saveCacheWhenSystemRelease. A missing entry leaves the field
        // at its initial value.
        List<ItemAppTransation> lstItemAppTransation = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        if (lstItemAppTransation != null){
            for (ItemAppTransation itemAppTransation : lstItemAppTransation) {
                if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")){
                    mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(itemAppTransation.getTdata());
                }
                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")){
                    mItemDynamicSections = ItemDynamicSections.convStringToItem(itemAppTransation.getTdata());
                    if (mItemDynamicSections != null){
                        strTable_SN = mItemDynamicSections.getSection_sn();
                    }
                }

                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                    lstFormAttach = ItemFormAttach.convStringToList(itemAppTransation.getTdata());
                }
                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                    mapFormAttachAdd = ItemFormAttach.convStringToMap(itemAppTransation.getTdata());
                }
                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                    lstItemAppFile = ItemAppFile.convStringToList(itemAppTransation.getTdata());
                }
                else if(itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                    mapItemAppFileAdd = ItemAppFile.convStringToMap(itemAppTransation.getTdata());
                }
                else if (itemAppTransation.getTid().equalsIgnoreCase("BUNDLE_PI_LOC")){
                    mItemJobPiLoc = ItemJobPiLoc.convStringToItem(itemAppTransation.getTdata(), "", "");
                }
            }
        }
    }
    /**
     * Maps the extension, dot included and lower-cased, to a file type; "report.PDF" gives ".pdf".
     * An empty name, a name with no dot, or a dot only at index 0 gives FT_application.
     */
    private AppUtility.emFileType getFileType(String filename) {
        AppUtility.emFileType emValue = AppUtility.emFileType.FT_application;
        if (!isEmptyString(filename)) {
            String filetailname = "";
            int lastIndex = filename.lastIndexOf(".");
            if (lastIndex > 0){
                filetailname = filename.substring(lastIndex);
                emValue = AppUtility.emFileType.getFileTypeByCode(filetailname.toLowerCase());
            }
        }
        return emValue;
    }

    /**
     * Creates and starts the task on the UI thread. The third argument is the index that comes
     * back as AsyncData in message 10080.
     */
    private void getImage(final String strUrlImage, final String strFilePathName,final String strIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(strUrlImage, strFilePathName,strIndex);
            }
        });
    }

    /**
     * File name in the pattern yyyy-MM-dd_HH-mm-ss plus ".jpg", taken from the current time.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }
    /**
     * Sets isOriginal_g, then offers sources. A plain tap on a camera-only input opens the camera
     * at once. Otherwise a menu is built: a long tap adds original-size variants, the no-compress
     * tag keeps only original-size entries, and gallery entries appear only when the input is not
     * camera-only.
     */
    private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean pIsPhotoNoCompress) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Func.doPickPhotoAction Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isPhotoNoCompress=" + pIsPhotoNoCompress);
        if(pIsPhotoNoCompress) {
            isOriginal_g = true;
        } else {
            isOriginal_g = isLongClick;
        }
        List<String> strAction = new ArrayList<>();
        // Menu entries as JSON text; handler_Dialog reacts to their keys "0" to "3".
        String strCamera = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
        String strPhoto = "{'key':'1','subject':'"+ getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
        String strCamera_Original = "{'key':'2','subject':'"+ getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
        String strPhoto_Original = "{'key':'3','subject':'"+ getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
        if (isLongClick) { //有件按的部分
            if(isCameraOnly) { //從相機
                if(pIsPhotoNoCompress){
                    strAction.add(strCamera_Original); // 僅有檔案原圖 相機 原圖
                }else{
                    strAction.add(strCamera); //相機
                    strAction.add(strCamera_Original); //相機 原圖
                }
            } else{ //從圖片區
                if(pIsPhotoNoCompress) { //有檔案原圖
                    strAction.add(strCamera_Original); //相機 原圖
                    strAction.add(strPhoto_Original); //圖片 原圖
                }else{
                    strAction.add(strCamera); //相機
                    strAction.add(strPhoto); //圖片
                    strAction.add(strCamera_Original); //相機 原圖
                    strAction.add(strPhoto_Original); //圖片 原圖
                }
            }
        } else { // 單純點擊的地方
            if (isCameraOnly) {
                this.doTakePhoto();
            }else{
                if(pIsPhotoNoCompress){ //相機原圖
                    strAction.add(strCamera_Original); //相機 原圖
                    strAction.add(strPhoto_Original); //圖片 原圖
                }else{
                    strAction.add(strCamera); //相機
                    strAction.add(strPhoto); //圖片
                }
            }
        }
        if (strAction.size() > 0) {
            String title = getResources().getString(R.string.image_new_Title);
            // Joins the entries into a JSON array; two entries give "[{...},{...}]".
            String content = "[";
            for (int iCount = 0; iCount < strAction.size(); iCount++) {
                content = content + strAction.get(iCount);
                if (iCount < strAction.size() - 1)
                    content = content + ",";
            }
            content = content + "]";
            List<ItemListData> listData = ItemListData.convStringToList(content);
            // Only one menu at a time: a tap while a menu is open does nothing.
            if (alertdig == null || !alertdig.isShowing()) {
                DialogFactory dialogFactory = new DialogFactory();
                alertdig = dialogFactory.createListDialogGravity(mContext, title, listData, handler_Dialog,false,true,Gravity.CENTER);
                alertdig.show();
            }
        }
    }

    /**
     * both shows a file-or-video menu, file opens the file picker, and video opens the capture
     * screen.
     */
    private void doPickFileAction(AppUtilityEnum.FileActionType pFileActionType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".doPickFileAction", "Start");

        if (pFileActionType == AppUtilityEnum.FileActionType.both) {
            String title = getResources().getString(R.string.add_file);
            String content = "[{'key':'1','subject':'" + getResources().getString(R.string.pick_file) + "','is_select':false},{'key':'2','subject':'" + getResources().getString(R.string.video_upload) + "','is_select':false}]";
            List<ItemListData> listData = ItemListData.convStringToList(content);
            if (alertdig == null || !alertdig.isShowing()) {
                DialogFactory dialogFactory = new DialogFactory();
                alertdig = dialogFactory.createListDialogGravity(mContext, title, listData, handler_file_picker_Dialog, false, true,Gravity.CENTER);
                alertdig.show();
            }
        }
        else if(pFileActionType == AppUtilityEnum.FileActionType.file){
            showFileSelect();
        }
        else if (pFileActionType == AppUtilityEnum.FileActionType.video){
            doTakeVideo();
        }
    }

	/**
	 * Reads the cached transactions and the launch extras and creates dynamicDataObject. Without
	 * extras, only the listener, the attach flag and imageFileUtility are set, and
	 * dynamicDataObject stays null.
	 */
	private void initItem()
	{
		if (bundle != null)
		{
			String sItemJobPiLoc = "";
			// Entries written by the caller (flag false). During recovery, getCacheData has
			// already restored the row, section and file lists, so they are skipped here; person
			// location and form data are read in both cases.
			List<ItemAppTransation> lstTransation = appMain.getCacheDataByType(TAG, false, iActivityLevel);
			for (ItemAppTransation mItem : lstTransation)
			{
				if (mItem.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE"))
				{
					if (!isSysRecovery)
					{
						mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(mItem.getTdata());
					}
				} else if (mItem.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION"))
				{
					if (!isSysRecovery)
					{
						mItemDynamicSections = ItemDynamicSections.convStringToItem(mItem.getTdata());
						if (mItemDynamicSections != null)
						{
							strTable_SN = mItemDynamicSections.getSection_sn();
						}
					}
				} else if (mItem.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData"))
				{
                    if(!isSysRecovery)
                    {
                        lstFormAttach = ItemFormAttach.convStringToList(mItem.getTdata());
                    }
                } else if (!isSysRecovery && (mItem.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")))
				{
					if (!isSysRecovery)
					{
						lstItemAppFile = ItemAppFile.convStringToList(mItem.getTdata());
					}
				} else if (mItem.getTid().equalsIgnoreCase("BUNDLE_PI_LOC"))
                {//人員位置
                    sItemJobPiLoc = mItem.getTdata();
                }else if (mItem.getTid().equalsIgnoreCase("BUNDLE_F_FormData"))
				{
					sFormData = mItem.getTdata();
				}
			}

			if (bundle.containsKey("BUNDLE_FORM_SN"))
			{
				strForm_sn = bundle.getString("BUNDLE_FORM_SN");
			} else
			{
				strForm_sn = "";
			}

			if (bundle.containsKey("BUNDLE_FORM_ID"))
			{
				strForm_id = bundle.getString("BUNDLE_FORM_ID");
			} else
			{
				strForm_id = "";
			}

            if (bundle.containsKey("BUNDLE_REPLY_USER_ID"))
            {
                strReply_user_id = bundle.getString("BUNDLE_REPLY_USER_ID");
            } else
            {
                strReply_user_id = "";
            }

			if (bundle.containsKey("BUNDLE_IMG_ACTION"))
			{
				strIMG_ACTION = bundle.getString("BUNDLE_IMG_ACTION");
			} else
			{
				strIMG_ACTION = "";
			}

			if (bundle.containsKey("BUNDLE_IMG_FORDER"))
			{
				strIMG_FORDER = bundle.getString("BUNDLE_IMG_FORDER");
			} else
			{
				strIMG_FORDER = "";
			}

			if (bundle.containsKey("BUNDLE_JOBSN"))
			{
				strJobSN = bundle.getString("BUNDLE_JOBSN");
			} else
			{
				strJobSN = "";
			}

            if (isEmptyString(strJobSN))
            {//表單
				mItemJobForm = ItemJobForm.convStringToItem(sFormData);
            }else
			{//工單
				mItemFormData = ItemFormData.convStringToItem(sFormData);
            }

			if (bundle.containsKey("BUNDLE_CustCode"))
			{
				strCustCode = bundle.getString("BUNDLE_CustCode");
			} else
			{
				strCustCode = "";
			}

			if (bundle.containsKey("BUNDLE_ContractCode"))
			{
				strContractCode = bundle.getString("BUNDLE_ContractCode");
			} else
			{
				strContractCode = "";
			}

			if (bundle.containsKey("BUNDLE_F_SHOW_SERIAL"))
			{
				sSerial = bundle.getString("BUNDLE_F_SHOW_SERIAL");
			}

			//人員位置
            if (isEmptyString(sItemJobPiLoc))
            {
                mItemJobPiLoc = null;
            } else
            {
                mItemJobPiLoc = ItemJobPiLoc.convStringToItem(sItemJobPiLoc, strJobSN, "");
            }

			// Built with the job, customer and contract values read above, so those reads must
			// stay before this line.
			dynamicDataObject = new DynamicDataObject(this, strJobSN, strCustCode, strContractCode);
            dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
			dynamicDataObject.setCurrentSection(strForm_id);
			dynamicDataObject.setJobPiLoc(mItemJobPiLoc);
			dynamicDataObject.countUtilities = (CountUtilities) bundle.getSerializable("BUNDLE_COUNTUTILITIES");
			dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);//離線資料庫資訊
			dynamicDataObject.setShowDataMap((HashMap) bundle.getSerializable("BUNDLE_EXTEND_ARGS_VALUE"));

			//隱藏刪除鈕
            if (bundle.containsKey("BUNDLE_DYNAMIC_HIDDEN_DEL"))
            {
                isHiddenDel = bundle.getBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL");
            } else
            {
                isHiddenDel = false;
            }

			// 對話窗返回參數
			if (bundle.containsKey("BUNDLE_ROW_INDEX"))
			{
				iRowindex = bundle.getInt("BUNDLE_ROW_INDEX");
			}

			if (bundle.containsKey("BUNDLE_ACTION"))
			{
				strAction = bundle.getString("BUNDLE_ACTION");
                // Only "ADD" sets isNew; any other action leaves it false.
                if (strAction.equalsIgnoreCase("ADD"))
                {
                    isNew = true;
                }
			}

            //預設值
            if (bundle.containsKey("BUNDLE_DYNAMIC_DEFAULT_VALUE"))
            {
                // The default list is handed to dynamicDataObject even when empty. showData may
                // replace it with the row's own values.
                lstDefaultValue = ItemJobFormDefaultValue.convStringToList(bundle.getString("BUNDLE_DYNAMIC_DEFAULT_VALUE"));
            }
            dynamicDataObject.setItems(lstDefaultValue);

			if (bundle.containsKey("BUNDLE_ISFLOW"))
			{
				isFlow = bundle.getBoolean("BUNDLE_ISFLOW");
			} else
			{
				isFlow = false;
			}

			// The added maps are read from the extras only on a fresh start; after recovery,
			// getCacheData has already restored them.
			if (!isSysRecovery)
            {
                if (bundle.containsKey("BUNDLE_F_IMG_ADD"))
                {
                    mapFormAttachAdd = ItemFormAttach.convStringToMap(bundle.getString("BUNDLE_F_IMG_ADD"));
                }
                if (bundle.containsKey("BUNDLE_F_FILE_ADD"))
                {
                    mapItemAppFileAdd = ItemAppFile.convStringToMap(bundle.getString("BUNDLE_F_FILE_ADD"));
                }
            }
		}

		// Stored in the static field that setListener passes on; it is set whether or not extras
		// were present.
		dynamicDataObjectListener = mDynamicDataObjectListener; // 儲存對話窗物件監聽
		isCanAttachFile = getCanAttachFileFlag();
		// Created last, after the image action and folder have been read.
		imageFileUtility = new ImageFileUtility(this, strIMG_ACTION, strIMG_FORDER);
	}

	/**
	 * Single-image picker; the picked URI comes back through MediaPickCallback. If no picker app
	 * exists, a toast is shown.
	 */
	private void launchGallery()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");

		try
		{
			final PickMediaPickerCore picker = new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.SINGLE, 1);
			picker.launchPicker();
		} catch (ActivityNotFoundException e)
		{
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.ActivityNotFoundException=" + e.toString());
			showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
		}
	}

	/**
	 * Opens the cached copy of the file with an ACTION_VIEW intent. Returns error text, empty on
	 * success.
	 */
	private String openAttachFile(final Context mContext, final ItemAppFile mItemAppFile, String strMimeType)
    {
        String strOpenFileError = "";
        try
        {
            String strFilePath = ImageFileUtility.getFilePathInCache(mContext, mItemAppFile.getFile_id(), mItemAppFile.getFile_name());
            String strFileFullPathLower = strFilePath.toLowerCase();

            Intent files = new Intent(Intent.ACTION_VIEW);
            File file = new File(strFilePath);
            if (file.exists())
            {
                Uri mFileUri;
                // From Android 7 (N) the file is shared through the FileProvider authority with a
                // read grant; older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {//android 7以上
                    files.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mFileUri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
                } else
                {
                    mFileUri = Uri.fromFile(file);
                }
                // An empty MIME type falls back to the type derived from the lower-cased path.
                files.setDataAndType(mFileUri, isEmptyString(strMimeType) ? getFileType(strFileFullPathLower).getType() : strMimeType);
                startActivity(files);
            } else
            {
                // Without a cached copy, opening fails with the not-exist message. A missing app
                // for the type, and any other exception, get their own messages.
                strOpenFileError = mContext.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException e)
        {
            strOpenFileError = mContext.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e)
        {
            strOpenFileError = mContext.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return strOpenFileError;
    }

	/**
	 * Replays a photo result after recreation on a worker thread, using the saved paths instead of
	 * an Intent; initData calls it.
	 */
	private void putPhotoItem(final int requestCode, final String path, final String[] pathArray)
	{
		thead_GetPhotoItem = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				iGetPhotoItemRequestCode = requestCode;
				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						showLoading(report_dynamicpage_table_dialog.this, LoadingMessage.msgLoadWaiting, false, null);
					}
				});

				strImageErrMsg = "";
				if (imageFileUtility == null)
				{
					// Without imageFileUtility no file can be saved, so only the error for this
					// source is set.
					if (requestCode == CAMERA_WITH_DATA)
					{
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
					} else
					{
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
					}
				} else
				{
					try
					{

						if (requestCode == CAMERA_WITH_DATA)
						{// 拍照
							if (path != null)
							{
								strImageErrMsg = addImage(path);
							} else
							{// 拍照返回資料錯誤
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
							}
						} else
						{// 相簿
							if (path != null)
							{// 單一
								strImageErrMsg = addImage(path);

							} else if (pathArray != null)
							{// 多個相片
								// Each path is added in turn; only the last failing path's message
								// is kept.
								for (String s : pathArray)
								{
									String strErrMsg = addImage(s);
									if (!strErrMsg.equalsIgnoreCase(""))
									{
										strImageErrMsg = strErrMsg;
									}
								}
							} else
							{// 有錯誤
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
							}
						}
					} catch (OutOfMemoryError e)
					{
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
					} catch (Exception e)
					{
						if (requestCode == CAMERA_WITH_DATA)
						{// 拍照
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
						} else
						{
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
						}
					}
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						closeLoading();

						// After any photo change, a signed form shows a warning that it must be
						// signed again.
						if (dynamicDataObject.hasSignatureData() == true)
						{
							showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
						}
						dynamicDataObject.setImagesShown(true);
						isDataUpdate = true;

						if (strImageErrMsg.equalsIgnoreCase(""))
						{
						} else
						{
							showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
						}
					}
				});

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);
				// Unless the state was just saved, the request is forgotten so recreation does not
				// replay it.
				if (!isSaveInstance)
				{
					iGetPhotoItemRequestCode = 0;
					sGetPhotoItemPath = null;
					sGetPhotoItemPathArray = null;
				}
			}
		});
		thead_GetPhotoItem.start();
	}

    /**
     * Adds a picked or recorded file on a worker thread: it checks the size, resolves the path,
     * copies the file into the app cache and adds it to the row on the UI thread. Loading is shown
     * before the thread starts and is closed at its end in every case.
     */
    private void runGetFileItem(final Intent mIntent) {
        this.showLoading(report_dynamicpage_table_dialog.this, LoadingMessage.msgLoadWaiting, false, null);

        final Context mContext = report_dynamicpage_table_dialog.this;
        new Thread() {
            @Override
            public void run() {
                Uri uri = null;
                ItemAppFile itemAppFile_temp;
                if (mIntent == null) {
                    report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                } else {

                    // 失敗時跳出此區塊，仍會關閉處理中知會
                    processFile:
                    try {
                        // A break out of processFile leaves the try block, so the loading view is
                        // still closed at the end of run.
                        uri = mIntent.getData();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + uri.toString());
                        itemAppFile_temp = FileUtility.getFileInfo(mContext, uri);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());
                        if (!report_dynamicpage_table_dialog.this.isEmptyString(itemAppFile_temp.getFile_size())) {

                            // 26214400 bytes is 25 × 1024 × 1024; a file of that size or larger is
                            // refused.
                            if (Long.valueOf(itemAppFile_temp.getFile_size()) >= 26214400L) {
                                report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                            } else {

                                boolean isExistR = true;
                                // A file path is used when one can be resolved; otherwise the
                                // content is copied into the cache first.
                                String File_Source_Path = MediaUtilsDependence.getFilePath(mContext, uri.toString());
                                boolean isContentProvider = MediaUtilsDependence.isContentUri(File_Source_Path);

                                if (report_dynamicpage_table_dialog.this.isEmptyString(File_Source_Path)) {
                                    gItemAppFile = copyFileDataToCache(mContext, uri, itemAppFile_temp.getFile_name());
                                } else {
                                    gItemAppFile = new ItemAppFile();
                                    gItemAppFile.setFile_id(UUID.randomUUID().toString());
                                    gItemAppFile.setFile_source_path(File_Source_Path);
                                }

                                //檢查檔案是否還存在
                                if (gItemAppFile != null) {
                                    // The source must still exist: content URIs are checked
                                    // through the resolver, and paths on the file system.
                                    if (isContentProvider) {
                                        isExistR = MediaUtilsDependence.isUriExist(mContext, uri);
                                    } else {
                                        isExistR = FileUtility.isFileExist(gItemAppFile.getFile_source_path());
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);

                                    if (!isExistR) {
                                        gItemAppFile = null;
                                        report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_offline_db_file_not_found));
                                    } else {
                                        gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
                                        gItemAppFile.setFile_size(FileUtility.toFileSizeString(Long.valueOf(itemAppFile_temp.getFile_size())));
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

                                        // Cache location for this file id; it is the copy target
                                        // below.
                                        String strPath = imageFileUtility.getCacheFilePath(gItemAppFile.getFile_id());
                                        if (isContentProvider) {
                                            // Content sources are copied only on Android 10 (Q)
                                            // and later, through a new media URI. Older versions
                                            // stop with a system error.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                                gItemAppFile = null;
                                                report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                                                break processFile;
                                            } else {
                                                MediaUtilsDependence mMediaUtilsDependence = new MediaUtilsDependence(mContext);
                                                Uri newPhotoUri = mMediaUtilsDependence.createMediaUri(strPath);

                                                boolean isPhotoSuccess = FileCopy.copy(mContext, Uri.parse(gItemAppFile.getFile_source_path()), newPhotoUri, handler_SaveFile);
                                                if (!isPhotoSuccess) {
                                                    gItemAppFile = null;
                                                    report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                                                    break processFile;
                                                } else {
                                                    gItemAppFile.setFile_cache_path(strPath);
                                                }

                                            }
                                        } else {
                                            boolean isPhotoSuccess = ImageFileUtility.copyFileWithProgress(gItemAppFile.getFile_source_path(), strPath, handler_SaveFile);
                                            if (!isPhotoSuccess) {
                                                gItemAppFile = null;
                                                report_dynamicpage_table_dialog.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                                break processFile;
                                            } else {
                                                // After a path copy, the source path points at the
                                                // cache copy.
                                                gItemAppFile.setFile_source_path(strPath);
                                            }
                                        }

                                        // Only a checked cache copy is added. The file goes into
                                        // the row's file list, into the input that started the
                                        // pick, and into the added map, and the row is marked
                                        // modified.
                                        if (checkCacheFile(imageFileUtility, gItemAppFile)) {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                public void run() {
                                                    lstItemAppFile.add(gItemAppFile);
                                                    if (mFileView != null) {
                                                        dynamicDataObject.addFileView(mFileView, gItemAppFile, lstNewAppFile);
                                                        mFileView = null;
                                                    }

                                                    mapItemAppFileAdd.put(gItemAppFile.getFile_id(), gItemAppFile.buildClone());
                                                    if (dynamicDataObject.isSigned()) {
                                                        report_dynamicpage_table_dialog.this.showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                                                    }
                                                    dynamicDataObject.setModified(true);
                                                    isDataUpdate = true;
                                                }
                                            });
                                        } else {
                                            gItemAppFile = null;
                                            report_dynamicpage_table_dialog.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                        }
                                    }
                                } else {
                                    report_dynamicpage_table_dialog.this.showToast(mContext.getResources().getString(R.string.err_System_default));
                                }
                            }
                        } else {
                            //無法取得檔案資訊
                            report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                        }

                    } catch (Exception e) {
                        report_dynamicpage_table_dialog.this.showToast(getResources().getString(R.string.err_System_default));
                    }
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        report_dynamicpage_table_dialog.this.closeLoading();
                    }
                });

            }
        }.start();

    }

    //拍照 / 附加圖片
    private void runGetPhotoItem(final int requestCode, final Intent data) {
        //1.處理圖片執行緒
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                //2.取得 Request Code
                iGetPhotoItemRequestCode = requestCode;
                //3.顯示處理中知會
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(report_dynamicpage_table_dialog.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // Handles a camera or gallery result on a worker thread. For the camera, the photo
                // is looked for first at sGetPhotoItemPath, then at the Intent's data URI, and
                // last as a bitmap extra that is saved to that path.
                strImageErrMsg = "";
                //4.如果未存在圖片存取, 記錄錯誤訊息
                if (imageFileUtility == null) {
                    //4.1 Request Code -> 拍照失敗
                    if (requestCode == CAMERA_WITH_DATA) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        //4.2 Request Code -> 相簿選取失敗
                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == CAMERA_WITH_DATA) {
                            boolean isPhotoSuccess = false;
                            if (sGetPhotoItemPath != null) {
                                // A MediaStore URI made by doTakePhoto is turned into a file; this
                                // is done only on Android 10 (Q) and later.
                                if (MediaUtilsDependence.isContentUri(sGetPhotoItemPath)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Uri newPhotoUri = Uri.parse(sGetPhotoItemPath);
                                        File newPhotoFile = FileUtility.getFileFromUri(mContext, newPhotoUri);
                                        if (newPhotoFile != null) {
                                            if (newPhotoFile.isFile()) {
                                                isPhotoSuccess = true;
                                                sGetPhotoItemPath = newPhotoFile.getAbsolutePath();
                                            }
                                        }
                                    }
                                } else {
                                    if (new File(sGetPhotoItemPath).isFile()) {
                                        isPhotoSuccess = true;
                                    }
                                }
                            }

                            // The photo was not found at the prepared location, so the Intent is
                            // checked.
                            if (!isPhotoSuccess) {
                                if (data == null) {
                                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else {
                                    if (data.getData() != null) {
                                        Uri mediaPhotoUri = data.getData();
                                        File mediaPhotoFile = FileUtility.getFileFromUri(mContext, mediaPhotoUri);
                                        if (mediaPhotoFile != null) {
                                            isPhotoSuccess = true;
                                            if (mediaPhotoFile.isFile()) {
                                                sGetPhotoItemPath = mediaPhotoFile.getAbsolutePath();
                                            }
                                        }
                                    } else {
                                        // 4.4.1 取圖
                                        Bitmap imageBitmap = null;
                                        // A bitmap in the extras is written to the prepared path
                                        // and then recycled.
                                        if (data.getExtras() != null)
                                            imageBitmap = (Bitmap) data.getExtras().get("data");
                                        isPhotoSuccess = imageFileUtility.saveBitmap(sGetPhotoItemPath, imageBitmap);
                                        if (!isPhotoSuccess) {
                                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                        }
                                        if (imageBitmap != null) {
                                            imageBitmap.recycle();
                                        }
                                    }
                                }
                            }

                            // The result of addImage replaces any message set above.
                            strImageErrMsg = addImage(sGetPhotoItemPath);
                        } else {

                            // Gallery result: the URIs come from the picker, and their text form
                            // is used as the path.
                            List<Uri> photoUriList = PickMediaPickerCore.getPickedUris(mContext, data);
                            if (photoUriList != null && photoUriList.size() > 0) {

                                if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                    sGetPhotoItemPath = photoUriList.get(0).toString();
                                    String strMessage = addImage(sGetPhotoItemPath);
                                    if (!isEmptyString(strMessage)) {
                                        strImageErrMsg = strMessage;
                                    }
                                } else {
                                    sGetPhotoItemPathArray = new String[photoUriList.size()];
                                    for (int i = 0; i < photoUriList.size(); i++) {
                                        sGetPhotoItemPathArray[i] = photoUriList.get(i).toString();
                                        String strMessage = addImage(sGetPhotoItemPathArray[i]);
                                        if (!isEmptyString(strMessage)) {
                                            strImageErrMsg = strMessage;
                                        }
                                    }
                                }

                            } else {
                                // The "_s" suffix marks an empty pick result.
                                strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }

                    } catch (
                            OutOfMemoryError e) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (
                            Exception e) {
                        if (requestCode == CAMERA_WITH_DATA) {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }

                //5.關閉處理中知會
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (dynamicDataObject.isSigned()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        // The form is marked modified after every photo result, whether it
                        // succeeded or not.
                        dynamicDataObject.setModified(true);
                        isDataUpdate = true;
                        if (!strImageErrMsg.equalsIgnoreCase(""))
                            showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });
                // 7. Reset -> Null
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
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
     * Saves this screen's working data under TAG for recreation. Unlike the finish button, it
     * writes the added maps whenever they are not null, and person location only when it is set.
     */
    private void saveCacheWhenSystemRelease() {
        List list = new ArrayList();
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow)));
        list.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(mItemDynamicSections)));
        list.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        if (mapFormAttachAdd != null) {
            list.add(appMain.createTransaction("BUNDLE_F_IMG_ADD", ItemFormAttach.convMapToString(mapFormAttachAdd)));
        }
        list.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        if (mapItemAppFileAdd != null) {
            list.add(appMain.createTransaction("BUNDLE_F_FILE_ADD", ItemAppFile.convMapToString(mapItemAppFileAdd)));
        }

        if (mItemJobPiLoc != null) {
            list.add(appMain.createTransaction("BUNDLE_PI_LOC", ItemJobPiLoc.convItemToString(mItemJobPiLoc)));
        }

        appMain.CheckRelease(TAG, list, true, iActivityLevel);
    }

    /**
     * Acts only on an entry whose thumbnail is not yet marked downloaded. On finish it builds the
     * small image from the big one, marks both as downloaded, shows the small image and toggles
     * the original marker.
     */
    private void setItemLoadImageListStatus(String itemNo, ItemLoadImage.emLoadingStatus status) {
        if (lstItemLoadImage != null) {
            int itemno = Integer.valueOf(itemNo);
            ItemFormAttach itemFormAttach = (ItemFormAttach) lstItemLoadImage.get(itemno).getItemAtt();
            String strIS_DOWNLOAD = itemFormAttach.getApp_is_download_tb();
            if (!strIS_DOWNLOAD.equalsIgnoreCase("Y")) { //圖片還沒下載完成 即執行
                if (status == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                    // The file id becomes the attachment path after the copy.
                    String att_path = itemFormAttach.getFile_id();
                    imageFileUtility.copyBigPhotoToSmall(att_path);
                    itemFormAttach.setApp_is_download_tb("Y");
                    itemFormAttach.setApp_is_download("Y");
                    itemFormAttach.setAtt_path(att_path);
                    lstItemLoadImage.get(itemno).getView().setImageDrawable(imageFileUtility.getSmallDrawable(att_path));
                    lstItemLoadImage.get(itemno).setLoadingStatus(status);
                    boolean isOriginalBigPhoto = imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path());
                    TextView tv = (TextView) lstItemLoadImage.get(itemno).getView().getTag(R.id.tag_image_view_original);
                    if (tv != null) {
                        if (isOriginalBigPhoto)
                            tv.setVisibility(View.VISIBLE);
                        else
                            tv.setVisibility(View.GONE);
                    }
                }

                // Every status, failure included, is stored here; a finish status is stored twice.
                lstItemLoadImage.get(itemno).setLoadingStatus(status);
            }
        }
    }

    /**
     * setView and initItem must run first, because this uses the buttons and dynamicDataObject.
     */
    private void setListener() {
        ibExit.setOnClickListener(objectClickListener);
        btnCancel.setOnClickListener(objectClickListener);
        btnDelete.setOnClickListener(objectClickListener);
        btnFinish.setOnClickListener(objectClickListener);
        dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
    }

    private void setView() {
        tvTitle = findViewById(R.id.report_dynamicpage_table_add_tvTitle);
        llDynamic = findViewById(R.id.report_dynamicpage_table_add_llDynamic);
        ibExit = findViewById(R.id.report_dynamicpage_table_add_ibExit);
        btnCancel = findViewById(R.id.report_dynamicpage_table_add_btn_cancel);
        llDelete = findViewById(R.id.report_dynamicpage_table_add_ll_Delete);
        btnDelete = findViewById(R.id.report_dynamicpage_table_add_btn_Delete);
        btnFinish = findViewById(R.id.report_dynamicpage_table_add_btn_finish);
        tvSerial = findViewById(R.id.report_dynamicpage_table_add_tvSerial);
        // Needs sSerial, which initItem reads before setView runs.
        if (isEmptyString(sSerial)) {
            tvSerial.setVisibility(View.GONE);
        } else {
            if (isStringEqualsIgnoreCase(sSerial, "-1")) {
                tvSerial.setText("Row: +");
            } else {
                tvSerial.setText("Row: " + sSerial);
            }
            tvSerial.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the open/save menu. Both entries carry the file id in showData, which
     * handler_AttachFile checks against gItemAppFile.
     */
    private void showAttachAction(Context aContext, ItemAppFile itemAppFile) {
        //Open View, Save 等附件選單
        String strTitle = getResources().getString(R.string.schedule_jobadd_attached);

        List<ItemListData> mDataSetTypeList = null;
        String json = "[" +
                "{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + itemAppFile.getFile_id() + "'}" +
                ",{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + itemAppFile.getFile_id() + "'}" +
                "]";
        mDataSetTypeList = ItemListData.convStringToList(json);
        if (alertdig != null && alertdig.isShowing()) {
            //do nothing
        } else {
            alertdig = new DialogFactory().createListDialogGravity(aContext, strTitle, mDataSetTypeList, handler_AttachFile, false, true, Gravity.CENTER);
            alertdig.show();
        }
    }

    /**
     * Builds the input views once the data and the DB are ready. It stops early when
     * removeListAction reports entries, and after a DB sync that a data change started.
     */
    private void showData(String msg) {
        boolean isexplain = removeListAction(msg) > 0;
        if (isexplain) {
            //解釋完，需要中斷程序
            return;
        }
        if (isOnlySyncDB) {
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            clearAllLoading();
            return;
        }

        dynamicDataObject.setChangeCheck(false); // 暫停資料異動檢查，等顯示完畢

        TableLayout.LayoutParams mTabRowParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1);
        mTabRowParam.setMargins(1, 1, 1, 1);
        TableRow.LayoutParams mTabLayout = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        mTabLayout.setMargins(2, 2, 2, 2);

        if (mItemDynamicSections != null) {
            tvTitle.setText(mItemDynamicSections.getSection_title());
            //預設值
            if (mItemDynamicTableRow != null) { // 有預設值
                // For an existing row, one object is created for each column that matches a
                // section item, in column order, and the column's value becomes that item's
                // default. Columns without a matching item are skipped.
                List<ItemDynamicTableCol> lstCol = mItemDynamicTableRow.getRow_col();
                lstDefaultValue.clear();

                for (ItemDynamicTableCol mItemDynamicTableCol : lstCol) {
                    for (ItemDynamicItems itemObject : mItemDynamicSections.getItems()) {
                        if (itemObject.getItem_id().equalsIgnoreCase(mItemDynamicTableCol.getCol_id())) {
                            ItemDynamicObject itemDynamicObject = new ItemDynamicObject();
                            // Object numbers start at 1, while mapObjectIdx stores the list index
                            // before the add, so the first object gets sn "1" and index 0.
                            itemDynamicObject.setObject_sn(String.valueOf(lstObject.size() + 1));
                            itemDynamicObject.setObject_id(itemObject.getItem_id());
                            itemDynamicObject.setObject_name(itemObject.getItem_title());
                            itemDynamicObject.setObject_defval(mItemDynamicTableCol.getCol_value());
                            itemDynamicObject.setObject_lock(mItemDynamicTableCol.getCol_isLock());
                            itemDynamicObject.setObject_required(itemObject.getItem_required());
                            itemDynamicObject.setObjectType(mItemDynamicTableCol.getCol_type());
                            mapObjectIdx.put(itemObject.getItem_id(), lstObject.size());

                            lstObject.add(itemDynamicObject);

                            ItemJobFormDefaultValue itemJobFormDefaultValue = new ItemJobFormDefaultValue();
                            itemJobFormDefaultValue.setItem_id(itemObject.getItem_id());
                            itemJobFormDefaultValue.setItem_type(mItemDynamicTableCol.getCol_type());
                            itemJobFormDefaultValue.setItem_value(mItemDynamicTableCol.getCol_value());
                            itemJobFormDefaultValue.setItem_source(mItemDynamicTableCol.getCol_itemsource());
                            itemJobFormDefaultValue.setRow_sn(0);
                            itemJobFormDefaultValue.setIs_readonly(mItemDynamicTableCol.getCol_isLock());

                            lstDefaultValue.add(itemJobFormDefaultValue);
                            break;
                        } // end if
                    } // end for
                } // end for

                dynamicDataObject.setItems(lstDefaultValue);
            }

            // createItemView receives lstObject and mapObjectIdx for every section item.
            for (int i = 0; i < mItemDynamicSections.getItems().size(); i++) {
                ItemDynamicItems mItemDynamicItems = mItemDynamicSections.getItems().get(i);
                final boolean isLast = i == mItemDynamicSections.getItems().size() - 1; //最後一筆不Show出Line
                View poViewGroup = dynamicDataObject.createItemView(mItemDynamicItems, isLast, mapObjectIdx, lstObject, false, isFlow);
                llDynamic.addView(poViewGroup);
            }

            dynamicDataObject.setObjects(lstObject);
            dynamicDataObject.setExtras(mapObjectIdx);
            //取得所有需要Eval的物件
            dynamicDataObject.addAssociatedObjects(mItemDynamicSections, ItemAppAssociatedObject.RP_APP_AssociatedFieldType.section_block);

            //是否要啟用停用(Section為單位)
            HashMap<String, String> sec_attrsMap = mItemDynamicSections.getSection_attrsMap();
            // Section switch attribute. A missing value becomes "", which does not turn the switch
            // on.
            String useSectionItems = sec_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode()) ?
                    sec_attrsMap.get(DynamicDataObject.DynamicObjectAttr.cond_use_section_items.getCode()) : "";

            // Only a new row in a section with the switch on clears unused defaults and sets up
            // the user-defined DB with the pending rows.
            if (isNew && useSectionItems.equalsIgnoreCase("Y")) {
                //移除刪除狀態的Section相關記錄
                dynamicDataObject.clearUnusedDefaults(null);

                //取得此section需要更新DB的預設值欄位
                List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
                dynamicDataObject.initUserDefinedDb(null, lstEffectObj);
            }

            //檢查變數值異動
            dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, isNew);

            //檢查是否隱藏刪除資料
            if (isHiddenDel) {
                llDelete.setVisibility(View.GONE);
            } else {
                llDelete.setVisibility(View.VISIBLE);
            }

        }


        // After recreation, each saved item key re-binds the first matching input to the state
        // that was waiting for a result.
        if (isSysRecovery) {
            for (String keyID : lstSysRecoveryItemKey) {
                for (ItemDynamicObject item : lstObject) {
                    if (keyID.contentEquals(item.getObject_id()) == false) {
                        continue;
                    }

                    switch (item.getObjectType()) {
                        case ImageItem: { //image
                            View objView = (View) item.getObject();
                            mImageViewPhoto = (ImageView) objView.getTag(R.id.tag_image_view_main);
                            if (mImageViewPhoto != null) {
                                // The restored photo goes back onto the image input, and
                                // gItemFormAttach is cleared so it is not applied twice.
                                if (gItemFormAttach != null && imageFileUtility != null) {
                                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                    mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                    boolean isOriginalBigPhoto = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());
                                    gItemFormAttach = null;
                                    ImageView iv = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                                    TextView tvn = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                                    TextView tv = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);
                                    iv.setVisibility(View.VISIBLE);
                                    tvn.setVisibility(View.GONE);
                                    if (isOriginalBigPhoto)
                                        tv.setVisibility(View.VISIBLE);
                                    else
                                        tv.setVisibility(View.GONE);
                                }
                            }
                            break;
                        }
                        case SingleText://b.	單行文字輸入 (SingleText)
                        case MutliText://c.	多行文字輸入(MutliText)
                        case RadioBox://d.	選項(RadioBox)
                        case Locate: { //m.	座標(Locate)
                            // The text input becomes the target again for a map or QR result that
                            // arrives after recreation.
                            mEditText = (EditText) item.getObject();
                            break;
                        }
                        case FixedImage: {
                            View objView = (View) item.getObject();
                            mImageViewPhoto = (ImageView) objView.getTag(R.id.tag_image_view_main);
                            if (mImageViewPhoto != null) {
                                if (gItemFormAttach != null && imageFileUtility != null) {
                                    mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                    mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));
                                }
                            }
                            break;
                        }
                        case FileItem: { //p.	附件元件(FileItem)
                            View objView = (View) item.getObject();
                            if (objView != null) {
                                mFileView = objView;
                            }

                            // The restored file is bound to the file input, and mFileView is
                            // cleared.
                            if (mFileView != null && gItemAppFile != null && imageFileUtility != null) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                //更新附件資訊
                                dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                mFileView = null;
                            }
                            break;
                        }
                    } // end switch
                    // 每個Key只處理第一個符合的物件
                    break;
                } // end for
            } // end for
        } //end if isSysRecovery

        dynamicDataObject.setChangeCheck(true); // 順利執行
        dynamicDataObject.requestImageReload("進入單筆圖片頁，需要刷新圖片");
        // Images are reloaded and the loader is started only after all views exist.
        imageAttachRunner.startImageProcess();
        clearAllLoading();
    }


    /**
     * When isUpdateFormUseDB is set, it first stores the version list, shows a retry dialog on
     * failure, and shows data at once only when the list is empty. In every other case it checks
     * the form's DB: if an update is needed a sync starts and the views wait for the offline DB
     * listener; otherwise they are built now.
     */
    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        boolean isCanShowData = true;
        boolean isSuccess;
        String strTableName = null;
        boolean isNeedUpdate;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strForm_id);
        if (isUpdateFormUseDB) {
            strTableName = AppUtility.baseDBHelper.getFormName(strForm_id);
            isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strForm_id, strTableName, lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));
            if (isSuccess == false) {
                showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
                return;
            }

            if (lstSqlite_ver == null || lstSqlite_ver.size() == 0)
                isCanShowData = true;
            else
                isCanShowData = false;

        } else {
            isCanShowData = false;
        }

        if (isCanShowData == false) {
            isNeedUpdate = AppUtility.baseDBHelper.checkFormDBNeedUpdate(strForm_id, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                //SYNC DB欄位最新的狀態
                callSyncDBData(strForm_id);
            } else {
                isCanShowData = true;
            }
        }

        if (isCanShowData) {
            showData(null);
        }

    }


    /**
     * Cancellable locating dialog whose cancel stops location and launches anyway; it does nothing
     * without a location service.
     */
    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        if (mdsLocationService == null) {
            return;
        }
        AppBaseActivity.LoadingMessage msgLocationWaiting = AppBaseActivity.LoadingMessage.msgLocationWaiting;
        this.showLoading(this, msgLocationWaiting, true, this.canceleInitLocationListener);
        this.changeLoadingMsg(msgLocationWaiting, McpUtility.getLocationMode(this) + "\n" + this.getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    private void showMediaTypeSelect(final Context aContext, ItemAppFile itemAppFile) {
        // The media type list is built once from the enum and reused. It must already be non-null
        // here, since only its emptiness is checked. showData in each entry is set to the current
        // file_id on every call.
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            AppUtility.emMediaType[] lstMediaKind = AppUtility.emMediaType.values();
            for (AppUtility.emMediaType itemMediaType : lstMediaKind) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(itemMediaType.getCode());
                itemListData.setSubject(this.getResources().getString(itemMediaType.getTypeName()));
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
                // Runs on the UI thread, since the open/save worker thread calls this method.
                if (alertdig != null && alertdig.isShowing()) {
                    //do nothing
                } else {
                    alertdig = new DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                    alertdig.show();
                }
            }
        });
    }

    //-----------------------------------------------------------------------------------------
    // Button event
    //-----------------------------------------------------------------------------------------
    //Table - 執行刪除資料
    private void submitDeleteTableRow() {
        // Returns the row index, the table SN and "DEL", and lists every file of the row for
        // deletion.
        strAction = "DEL";

        //Step.傳回[資料列號/Table SN語系編號/執行狀態]
        Bundle intentB = new Bundle();
        Intent myintent = new Intent();
        intentB.putInt("BUNDLE_ROW_INDEX",
                iRowindex);
        intentB.putString("BUNDLE_TABLE_SN",
                strTable_SN);
        intentB.putString("BUNDLE_ACTION",
                strAction);
        //Table資料 - 檔案與圖片 筆數/欄位
        //Step.1.(圖片)原始顯示檔案
        for (int i = 0; i < lstFormAttach.size(); i++) {
            // Each original photo path is added once; the paths of new photos are then appended.
            if (!lstDelFile.contains(lstFormAttach.get(i).getAtt_path())) {
                lstDelFile.add(lstFormAttach.get(i).getAtt_path());
            }
        }
        //新增
        for (String sPath : lstNewFile) {
            //刪除上傳所有新增檔案
            lstDelFile.add(sPath);
        }
        intentB.putStringArrayList("BUNDLE_DEL_FILE",
                lstDelFile);
        intentB.putStringArrayList("BUNDLE_NEW_FILE",
                lstNewFile);

        //Step.2.原始顯示檔案
        for (int i = 0; i < lstItemAppFile.size(); i++) {
            // The same for app files, by file id.
            if (!lstDelAppFile.contains(lstItemAppFile.get(i).getFile_id())) {
                lstDelAppFile.add(lstItemAppFile.get(i).getFile_id());
            }
        }
        //新增
        for (String sPath : lstNewAppFile) {
            //刪除上傳所有新增檔案
            lstDelAppFile.add(sPath);
        }
        intentB.putStringArrayList("BUNDLE_lstDelAppFile",
                lstDelAppFile);
        intentB.putStringArrayList("BUNDLE_lstNewAppFile",
                lstNewAppFile);
        myintent.putExtras(intentB);
        setResult(AppConfig.ACT_FORM_TABLE, myintent);
        this.finish();
    }
    //-----------------------------------------------------------------------------------------
    // Function
    //-----------------------------------------------------------------------------------------
    //變更文件編號
    private void swapDBFile(String extendDb) {
        // Swaps in the downloaded DB file; completion is reported to onChangeDBAllDoneEnd.
        callChangeExtendDB(extendDb);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return alertDialogHelper;
    }

    /**
     * Returns the form or the form data, matching the choice made in initItem.
     */
    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return (isEmptyString(strJobSN)) ? mItemJobForm : mItemFormData;
    }

    public ItemFormAttach getGItemFormAttach() {
        return gItemFormAttach;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        return lstFormAttach;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return null;
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        return imageFileUtility;
    }

    @Override
    public int getImageErrorCountMax() {
        // Returns the literal 10, the same value as iErrCountMax.
        return 10;
    }

    @Override
    public int getImageErrorCount() {
        return iErrCount;
    }

    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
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
    public void hideSoftInputWindowRunner(final Context context, View
            v) {
        // Uses mContext, not the context argument.
        hideSoftInputWindow(mContext, v);
    }

    @Override
    public void increaseImageErrorCount() {
        iErrCount++;
    }

    @Override
    public boolean isImageShow() {
        return isImageShow;
    }

    public Context getUiContext() {
        return this;
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) getApplicationContext();
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace itemPlace) {
    }

    //定位失敗時執行
    @Override
    public void callbackgetLocationFail(String errorMessage) {
        // On failure the updates stop. With GPS on, the camera or gallery opens with the
        // location-failure text; with GPS off nothing is launched here.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "callbackgetLocationFail() errorMessage:" +
                errorMessage);
        closeLoading();
        mdsLocationService.stopLocationUpdates();
        if (mdsLocationService.isGpsEnabled()) {
            //Definition of Trace-log watermark location type
            AppUtilityEnum.WaterMarkLocationErr waterMarkLocationErr
                    = AppUtilityEnum.WaterMarkLocationErr
                    .valueOf(AppUtilityEnum.WaterMarkLocationErr
                            .LocationReturnFail.name());
            //回傳定位失敗系統提示字串,啟動相機功能
            bundleLocationLaunchCamera(waterMarkLocationErr
                    .getLocationReplaceStr(mContext));
        }
    }

    @Override
    public void callbackgetAddress(String address) {
    }

    @Override
    public void callbackgetCoordinate(ItemPlace
                                              itemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "callbackgetCoordinate()");
        // The first fix after the locating dialog opened launches the camera or gallery with this
        // place; later fixes only update myItemPlace.
        this.myItemPlace = itemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                "myItemPlace=" + "(4)");
        if (!isLaunchCamera) {
            isLaunchCamera = true;
            // Passes 20000 ms to setScheduledMillis before launching.
            mdsLocationService.setScheduledMillis(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public WebView getWebViewImage() {
        return webViewImage;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back acts like the exit button, so it finishes without a result.
        ibExit.performClick();
        return true;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
        getImage(strUrlImage, strFilePathName, strIndex);
    }

    //進入相簿
    protected void doPickPhotoFromGallery() {
        // Gallery photos take their data from EXIF and count as not from the camera; addImage
        // passes both flags on.
        isGetInfoByEXIF = true;
        isFromCamera = false;

        // The album watermark flag decides whether the prepared watermark is kept.
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            if (!mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        List<String> listRequestPermission = new ArrayList<>();

        // 處理地理位置 (Location)
        // -------------------------------------------------------------
        if (!isGetInfoByEXIF) {
            int PermissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            int PermissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

            if (isHasLocation) {
                if (PermissionFineLocation != PackageManager.PERMISSION_GRANTED && !noLocationPermisson) {
                    listRequestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (PermissionCoarseLocation != PackageManager.PERMISSION_GRANTED && !noLocationPermisson) {
                    listRequestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
        }

        // 最終判斷
        // -------------------------------------------------------------
        // 判斷清單：如果有缺少任何 List 內的權限 -> 執行申請
        if (!listRequestPermission.isEmpty()) {
            // The result of this request, code 3021, calls this method again.
            ActivityCompat.requestPermissions(this, listRequestPermission.toArray
                    (new String[listRequestPermission.size()]),
                    3021);
        } else {
            // Step 1. 還沒取得定位 + 設備有定位功能
            if (isHasLocation && !isGetInfoByEXIF) {
                if (mdsLocationService == null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {
                        if (isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        } else {
                            showGooglePlayMissingMessage(mContext, true);
                        }
                    }
                    mdsLocationService.initialize();
                }
                // 檢查 GPS 是否開啟
                if (mdsLocationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                            "myItemPlace= " + myItemPlace);

                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }

                    if (!mdsLocationService.isRequestingUpdates()) {
                        mdsLocationService.startLocationUpdates();
                    }
                } else {
                    // GPS 未開啟
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mdsLocationService.stopLocationUpdates();
                                        }
                                    })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            String sPlace = AppUtilityEnum.WaterMarkLocationErr.
                                                    valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name())
                                                    .getLocationReplaceStr(mContext);
                                            bundleLocationLaunchCamera(sPlace);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            } else {
                // 不需要定位，直接開啟相簿
                launchGallery();
            }
        }
    }

    //進入拍照
    protected void doTakePhoto() {
        // Camera photos do not use EXIF data and count as from the camera.
        isGetInfoByEXIF = false;
        isFromCamera = true;

        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            if (!mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y")) {
                infoItemAppWaterMarkData = null;
            }
        }
        // Needs mounted external storage; otherwise only a message is shown.
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                List<String> listRequestPermission = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    listRequestPermission.add(Manifest.permission.CAMERA);
                }

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    listRequestPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                //取得固定位置權限
                int PermissionFineLocation, PermissionCoarseLocation;
                if (!isGetInfoByEXIF) {
                    //取得固定位置
                    PermissionFineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    PermissionCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    //設備有位置
                    if (isHasLocation) {
                        if (PermissionFineLocation != PackageManager.PERMISSION_GRANTED && !noLocationPermisson) {
                            listRequestPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                        }
                        if (PermissionCoarseLocation != PackageManager.PERMISSION_GRANTED && !noLocationPermisson) {
                            listRequestPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                        }
                    }
                }
                // Missing permissions are requested with CAMERA_WITH_DATA, and
                // onRequestPermissionsResult calls this method again when all are granted.
                if (!listRequestPermission.isEmpty()) {
                    ActivityCompat.requestPermissions(this, listRequestPermission.toArray
                            (new String[listRequestPermission.size()]),
                            CAMERA_WITH_DATA);
                    return;
                } else {
                    // On Android 10 (Q) and later the photo goes to a MediaStore URI; older
                    // versions use a file in PHOTO_DIR. Either way the location is kept in
                    // sGetPhotoItemPath for runGetPhotoItem.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ScopedMediaProvider provider = new ScopedMediaProvider(this);
                        Uri uri = provider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                        sGetPhotoItemPath = uri.toString();
                    } else {
                        File mTempPhotoFile = FileUtility.getAlbumDir(PHOTO_DIR);
                        if (mTempPhotoFile == null) {
                            throw new IOException(PHOTO_DIR + " Path fail!");
                        }
                        sGetPhotoItemPath = new File(mTempPhotoFile, getPhotoFileName()).getAbsolutePath();
                    }
                    // Without a location watermark the camera starts now. Otherwise the location
                    // flow below starts it through bundleLocationLaunchCamera.
                    if (!isHasLocation || isGetInfoByEXIF) {
                        launchCamera(sGetPhotoItemPath, isHasLocation);
                    }
                }
            } catch (ActivityNotFoundException | IOException e) {
                showToast(getResources().getString(R.string.
                        schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            //先取得位置，再輸出相片
            if (isHasLocation && !isGetInfoByEXIF) {
                //固定位置Listener
                if (mdsLocationService == null) {
                    // The location service is chosen as in the gallery flow.
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {
                        if (isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        } else {
                            showGooglePlayMissingMessage(mContext, true);
                        }
                    }
                    mdsLocationService.initialize();
                }
                // With GPS on, the locating dialog either waits for the first fix or a known place
                // is used right away. Updates are started if they are not already running.
                if (mdsLocationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test",
                            "myItemPlace= " + myItemPlace);
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    if (!mdsLocationService.isRequestingUpdates()) {
                        mdsLocationService.startLocationUpdates();
                    }
                } else {
                    //GPS Disable, Confirm to obtain GPS
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With GPS off, the user either stops here or continues with the
                            // GPS-disabled text in the watermark.
                            new AlertDialog.Builder(report_dynamicpage_table_dialog.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            mdsLocationService.stopLocationUpdates();
                                        }
                                    })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //回傳定位失敗系統提示字串,啟動相機功能
                                            String sPlace = AppUtilityEnum.WaterMarkLocationErr.
                                                    valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name())
                                                    .getLocationReplaceStr(mContext);
                                            bundleLocationLaunchCamera(sPlace);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            }
        } else {
            showOther(getResources().getString(R.string.
                    schedule_note_photo_msgtitle), getResources().
                    getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    //進入攝影
    protected void doTakeVideo() {
        // The capture screen's result returns through mGetResult, not through onActivityResult.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent intentCapture = new Intent();
            //Clear Activity record for video capture
            intentCapture.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentCapture.setClass(mContext, VideoCapture.class);
            mGetResult.launch(intentCapture);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" +
                    e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base class flag is cleared as soon as any result arrives.
        alreadyLaunchCamera = false;
        // Switches on the result code: RESULT_OK for photo and file picks, and the codes that the
        // map and QR screens return.
        switch (resultCode) {
            case RESULT_OK:
                // 3021 / 3023: photo requests, 7002: file request
                if (requestCode == 3021
                    || requestCode == CAMERA_WITH_DATA) {
                    runGetPhotoItem(requestCode, intent);
                } else if (requestCode == REQUEST_FILE_SELECT) {
                    runGetFileItem(intent);
                }
                break;
            case AppConfig.ACT_SETMAP:
                // location picked
                boolean isLocationTimeInvalid = false;
                ItemMap returnResult = null;
                if (intent.hasExtra("BUNDLE_LOCATION")) {
                    returnResult = ItemMap.convStringToItem(intent.getStringExtra("BUNDLE_LOCATION"));
                    // Times whose source is "S" are shifted by the difference between the reported
                    // zone and UTC+8. For example "UTC+9" gives (9 - 8) × 3600000 = 3600000 ms,
                    // one hour later; "UTC-5" gives minus 13 hours.
                    if (returnResult.getTSource().equals("S")) {
                        Calendar calendar = DateTimeUtility.convStringToCalendar(returnResult.getTime(), "yyyy-MM-dd HH:mm:ss");
                        long timeOffset = (long) ((Double.parseDouble(returnResult.getAppTimeZone().replace("UTC", "")) - 8) * 3600000);
                        long etc = calendar.getTime().getTime() + timeOffset;
                        returnResult.setTime(DateTimeUtility.convDateToString(new Date(etc), "yyyy-MM-dd HH:mm:ss"));
                    }

                    ItemPermission.PermissionKey permissionKey = ItemPermission.PermissionKey.form_chk_punch_time;
                    if (isUserPermissionEnable(permissionKey)) {
                        //登入者有啟用form_chk_punch_time權限
                        if (intent.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String gpsTime = intent.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String punchTime = returnResult.getTime();
                            // Allowed interval from the permission value, or the app default when
                            // the value is not a number; zero or less turns the check off.
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(permissionKey), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(
                                TraceUtility.TraceType.verbose,
                                TAG,
                                "iTime: " + iTime);
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addTimeInterval(gpsTime, iTime);
                                TraceUtility.traceData(
                                    TraceUtility.TraceType.verbose,
                                    TAG,
                                    "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(
                                    TraceUtility.TraceType.verbose,
                                    TAG, "sendData.sPunchTime=" + punchTime);
                                // Both times use the same yyyy-MM-dd HH:mm:ss text form, so text
                                // order is time order. On the same day, a punch at 10:06:00
                                // against a limit of 10:05:00 is invalid.
                                isLocationTimeInvalid = punchTime.compareTo(sInMapTimeAddSet) > 0;
                            }
                        }
                    }
                }
                if (isLocationTimeInvalid) {
                    showCheckinTimeInvalid(
                        getResources().getString(R.string.dlg_WarnTitle),
                        getResources().getString(R.string.report_punch_time_invalid_msg)
                    );
                } else {
                    // A valid location is written into the field that asked for it, with the map
                    // object on its tag for checkFormData; the target is then forgotten.
                    if (null != returnResult) {
                        String sMapLocate = returnResult.getReturnString();
                        if (null != mEditText) {
                            mEditText.setText(sMapLocate);
                            mEditText.setTag(R.id.tag_Locate, returnResult);
                        }
                    }
                    mEditText = null;
                }
                break;
            case AppConfig.ACT_QRCODE_GET:
                // QR code scanned
                if (intent.hasExtra("BUNDLE_QRCODE")) {
                    String sQRCodeValue = intent.getStringExtra("BUNDLE_QRCODE");
                    if (null != mEditText) {
                        // Text inputs take the scanned text. A select input keeps it on a tag and
                        // is clicked so it can pick the matching option.
                        ItemDynamicItems.ItemType itemType = (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (null != itemType) {
                            switch (itemType) {
                                case MutliText:
                                case SingleText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, sQRCodeValue);
                                    break;
                                case RadioBox:
                                    mEditText.setTag(R.id.tag_qrcode_data, sQRCodeValue);
                                    mEditText.performClick();
                                    break;
                            }
                        }
                    }
                }
                mEditText = null;
                break;
        }
        // The base class still receives every result.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: cached state first, then the map settings, then initItem, setView,
        // setListener, the image loader and initData, since each step uses what the one before it
        // set.
        super.onCreate(savedInstanceState);
        appMain = (AppMain) getApplicationContext();
        setContentView(R.layout.report_dynamicpage_table_add);

        context = mContext = this;
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);
        //1.檢查是否有快取值
        if (null != savedInstanceState) {
            getCacheData(savedInstanceState);
        }

        String paramValue = appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false);
        // The parameter must be numeric text; 1 selects the OSM location service.
        int value = Integer.valueOf(paramValue).intValue();
        if (value == 1) {
            isBaiduMap = true;
        }
        if (!isBaiduMap && appMain.systemSettings.isGooglePlayServiceAvailable(mContext)) {
            isHasGooglePlayService = true;
        }
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Three worker threads for image loading, shared with the image loader and shut down in
        // onDestroy.
        service = Executors.newFixedThreadPool(3);
        intent = getIntent();
        bundle = getIntent().getExtras();
        initItem();
        setView();
        setListener();
        imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(this), service, dynamicDataObject);
        initData();
    }

    @Override
    public void onDestroy() {
        // Marks dynamicDataObject as cancelled, stops location, and clears the recovery cache
        // unless the state was saved for recreation.
        dynamicDataObject.cancelled = true;
        if (null != mdsLocationService) {
            mdsLocationService.stopLocating();
        }

        if (!isSaveInstance) {
            clearSystemReleaseCache();
        }

        // Interrupts the photo thread and stops the attach worker, then releases the rate dialogs,
        // the thread pool and the async task.
        if (null != thead_GetPhotoItem && thead_GetPhotoItem.isAlive()) {
            thead_GetPhotoItem.interrupt();
        }
        stopThread(mThread_AttachFile);
        if (null != rateDialog) {
            rateDialog.closeAllRateDialog();
        }
        if (null != service) {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }
        setActionActivityOfflineDBObjectListener(null);

        appAsyncTask.setRelease();
        super.onDestroy();
    }

    //權限執行結果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Collects the names of denied permissions, joined by AppConfig.strDOT. An empty list
        // continues the action that asked; otherwise a permission dialog is shown. A permission
        // that no longer shows a rationale marks the result as never-ask.
        String sNoPermissionName = "";
        boolean isNeverAsk = false;
        switch (requestCode) {
            case CAMERA_WITH_DATA:
                // take photo
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        //相機談窗權限
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            //檔案存取權限
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        } else if (isHasLocation
                            && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            //GPS存取權限
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                // A location denial does not block the photo. It sets
                                // noLocationPermisson, so the watermark gets a no-permission text.
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation
                            && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }

                // An empty permission array, as when the request is interrupted, is treated as a
                // denial of everything this action needs, with never-ask set.
                if (null != permissions && permissions.length == 0) {
                    //要求啟動照相機權限
                    String sDialogPermissionName = Manifest.permission.CAMERA;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        //儲存檔案讀寫權限
                        sDialogPermissionName += AppConfig.strDOT;
                        sDialogPermissionName += Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    if (noLocationPermisson) {
                        sNoPermissionName = sDialogPermissionName + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    } else {
                        sNoPermissionName = sDialogPermissionName;
                    }
                    isNeverAsk = true;
                }

                if (sNoPermissionName.equalsIgnoreCase("")) {
                    doTakePhoto();//進停一: 開啟相機的涵式
                } else {
                    // When location was also denied, it is added to the names shown, and the flag
                    // is reset.
                    if (noLocationPermisson) {
                        sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                        sNoPermissionName += Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_Camera),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 3021:
                // pick photo from gallery
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (isHasLocation
                            && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            //GPS存取權限
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        } else if (isHasLocation
                            && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                noLocationPermisson = true;
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }
                if (null != permissions && permissions.length == 0) {
                    isNeverAsk = true;
                }
                // This case records only location denials, so the name list stays empty and the
                // gallery flow runs again.
                if (isEmptyString(sNoPermissionName)) {
                    doPickPhotoFromGallery();
                } else {
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_Gallery),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 7002:
                // pick file
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        //檔案存取權限
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }

                if (null != permissions && permissions.length == 0) {
                    //儲存檔案讀寫權限
                    sNoPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isNeverAsk = true;
                }

                if (sNoPermissionName.equalsIgnoreCase("")) {
                    // Granted: the file pick resumes with the saved fileActionType.
                    doPickFileAction(fileActionType);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_AddFile),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 7000:
                // save photo
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }
                if (null != permissions && permissions.length == 0) {
                    //儲存檔案讀寫權限
                    sNoPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isNeverAsk = true;
                }
                if (sNoPermissionName.equalsIgnoreCase("")) {
                    // Saves the big photo path that the 10080 handler kept.
                    saveImageToSDCard(this, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_SavePhoto),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 7001:
                // save file
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }
                if (null != permissions && permissions.length == 0) {
                    //儲存檔案讀寫權限
                    sNoPermissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    isNeverAsk = true;
                }
                if (sNoPermissionName.equalsIgnoreCase("")) {
                    // Saves gItemAppFile, the file of the last open/save menu.
                    String sErrorMessage = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(sErrorMessage)) {
                        alertDialogHelper.showMessageDialog(
                            getResources().getString(R.string.dlg_ErrorTitle),
                            sErrorMessage,
                            false,
                            AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_SavePhoto),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            case 7003:
                // scan QR code
                if (null != permissions && null != grantResults) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        //相機談窗權限
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                sNoPermissionName += sNoPermissionName.equalsIgnoreCase("") ? "" : AppConfig.strDOT;
                                sNoPermissionName += permissions[i];
                            }
                        }
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isNeverAsk = true;
                        }
                    }
                }
                if (null != permissions && permissions.length == 0) {
                    //要求啟動照相機權限
                    sNoPermissionName = Manifest.permission.CAMERA;
                    isNeverAsk = true;
                }
                if (sNoPermissionName.equalsIgnoreCase("")) {
                    // Granted: the scan starts again.
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(
                        getResources().getString(R.string.permission_msg_action_QRCodeScan),
                        sNoPermissionName, false, isNeverAsk);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }

    //繼續上次定位
    @Override
    public void onResume() {
        // Clears the saved-state flag, and resumes locating if GPS is still running but not
        // locating.
        isSaveInstance = false;
        if (null != mdsLocationService) {
            TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                TAG,
                "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocating()) {
                mdsLocationService.startLocating();
            }
        }
        super.onResume();
    }

    @Override // android.app.Activity
    public void onSaveInstanceState(Bundle outState) {
        // Captures the current inputs into the row without validation, with change checks switched
        // off, and writes the recovery cache before filling outState.
        this.isSaveInstance = true;
        this.lstSysRecoveryItemKey.clear();
        this.dynamicDataObject.setChangeCheck(false);
        checkFormData(true);
        this.dynamicDataObject.setChangeCheck(true);
        saveCacheWhenSystemRelease();
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putStringArrayList("BUNDLE_DEL_FILE", this.lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", this.lstNewFile);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", this.isDataUpdate);
        outState.putBoolean("BUNDLE_IS_Original_g", this.isOriginal_g);
        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", this.isGetInfoByEXIF);
        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", this.isFromCamera);
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", this.fileActionType.getCode());
        outState.putStringArrayList("BUNDLE_lstDelAppFile", this.lstDelAppFile);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", this.lstNewAppFile);
        if (this.gItemAppFile != null) {
            outState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(this.gItemAppFile));
        }
        // Item keys of the waiting file, photo and text inputs are saved so showData can re-bind
        // them.
        if (this.mFileView != null) {
            String tag_key = (String) this.mFileView.getTag(R.id.tag_itemkey);
            if (tag_key != null) {
                this.lstSysRecoveryItemKey.add(tag_key);
            }
        }
        // The request code and paths let initData replay a photo result that arrives during
        // recreation.
        outState.putInt("BUNDLE_IMG_REQUEST_CODE", this.iGetPhotoItemRequestCode);
        if (this.sGetPhotoItemPath != null) {
            outState.putString("BUNDLE_IMG_PATH", this.sGetPhotoItemPath);
        }
        if (this.sGetPhotoItemPathArray != null) {
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", this.sGetPhotoItemPathArray);
        }
        if (this.mImageViewPhoto != null) {
            String tag_key2 = (String) this.mImageViewPhoto.getTag(R.id.tag_itemkey);
            if (tag_key2 != null) {
                this.lstSysRecoveryItemKey.add(tag_key2);
            }
        }
        if (this.mEditText != null) {
            String tag_key3 = (String) this.mEditText.getTag(R.id.tag_itemkey);
            if (tag_key3 != null) {
                this.lstSysRecoveryItemKey.add(tag_key3);
            }
        }
        if (this.gItemFormAttach != null) {
            outState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(this.gItemFormAttach));
        }
        if (this.lstSysRecoveryItemKey.size() > 0) {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", this.lstSysRecoveryItemKey);
        }
        if (this.infoItemAppWaterMarkData != null) {
            outState.putString("BUNDLE_WATERMARK_INFO", InfoItemAppWaterMarkData.convItemToString(this.infoItemAppWaterMarkData));
        }
        super.onSaveInstanceState(outState);
    }



    @Override
    public void setDataUpdate(boolean isDataUpdate) {
        this.isDataUpdate = isDataUpdate;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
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

    @Override
    public void setImageShow(boolean imageShow) {
        this.isImageShow = imageShow;
    }

    @Override
    public void setImageViewPhoto(ImageView mImageViewPhoto) {
        this.mImageViewPhoto = mImageViewPhoto;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginal_g) {
        this.tvOriginal_g = tvOriginal_g;
    }

    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }

    /**
     * Yes reopens the map for another try; No forgets the target field.
     */
    public void showCheckinTimeInvalid(String sTitle, String sMsg) {
        new AlertDialog.Builder(mContext).setTitle(sTitle).setMessage(sMsg).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                report_dynamicpage_table_dialog.this.getMapLocation(null, MapType.DynamicSetRoadScope);
            }
        }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                report_dynamicpage_table_dialog.this.mEditText = null;
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * OK either starts a sync of the extended DB or retries the version update; Cancel builds the
     * views with the current DB.
     */
    public void showExtendError(final List<ItemSqlite_ver> l, final boolean isRunDownLoad, final boolean isUpdateDB, String sMsg) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle).setMessage(sMsg).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                if (isRunDownLoad) {
                    report_dynamicpage_table_dialog.this.callSyncDBData(report_dynamicpage_table_dialog.this.strForm_id);
                } else {
                    report_dynamicpage_table_dialog.this.showDataBeforeCheckExtendDB(l, isUpdateDB);
                }
            }
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                report_dynamicpage_table_dialog.this.showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDataChange(String _ex) {
        // Marks the sync as started by a data change, so showData does not rebuild the views
        // afterwards.
        this.isOnlySyncDB = true;
        showExtendError(null, true, false, _ex);
    }

    public void showExtendErrorFromDownLoad(String iErrCode) {
        String sMsg = this.context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // A non-empty code is added in brackets on a new line after the retry text.
        if (!isEmptyString(iErrCode)) {
            sMsg = (sMsg + "\n") + "(" + iErrCode + ")";
        }
        showExtendError(null, true, false, sMsg);
    }

    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> l, boolean isCheckMobileData) {
        String sMsg = this.context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // Retrying runs showDataBeforeCheckExtendDB again with the same version list.
        showExtendError(l, false, isCheckMobileData, sMsg);
    }

    @Override
    public void showOther(String sTitle, String sMsg) {
        // Simple message dialog; a touch outside does not close it.
        new AlertDialog.Builder(this).setTitle(sTitle).setMessage(sMsg).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface arg0, int arg1) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void showQRcodeScan() {
        try {
            List<String> listPermissionsNeeded = new ArrayList<>();
            // Camera permission is requested with code 7003, and the scan starts again from the
            // permission result.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 7003);
                return;
            }


            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(qrcode_scan.class);
            // Starts the scanner screen with request code 170. onActivityResult reads the scanned
            // text from BUNDLE_QRCODE when the result code is ACT_QRCODE_GET.
            integrator.setRequestCode(170);
            integrator.initiateScan();

        } catch (ActivityNotFoundException localActivityNotFoundException) {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }

    /**
     * Fills the watermark's "[location]" entries, then launches the camera or the gallery. Without
     * location permission it uses the no-permission text. With an empty argument it uses
     * myItemPlace, fetching an address first when needed. Otherwise it uses the text given.
     */
    private void bundleLocationLaunchCamera(String mLocation) {
        if (this.noLocationPermisson) {
            AppUtilityEnum.WaterMarkLocationErr noPermission = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name());
            String mLocation2 = noPermission.getLocationReplaceStr(this.mContext);
            if (this.infoItemAppWaterMarkData != null && this.infoItemAppWaterMarkData.data != null && this.infoItemAppWaterMarkData.data.size() != 0) {
                for (int i = 0; i < this.infoItemAppWaterMarkData.data.size(); i++) {
                    if (this.infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        this.infoItemAppWaterMarkData.data.get(i).setContent(mLocation2);
                    }
                }
            }
            // The flag is reset after use, so the next photo can request location permission
            // again.
            this.noLocationPermisson = false;
            this.mdsLocationService.stopLocationUpdates();
            if (this.isFromCamera) {
                launchCamera(this.sGetPhotoItemPath, this.isHasLocation);
            } else {
                launchGallery();
            }
        } else if (mLocation.equalsIgnoreCase("")) {
            ItemPlace location = new ItemPlace();
            if (this.mdsLocationService != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)");
                location = this.myItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)" + this.myItemPlace.getAddress());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(緯度)=" + location.getLat());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(經度)=" + location.getLng());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + location.getAddress());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));
            // An empty latitude leads back into this method with the location-failure text.
            if (location.getLat().equalsIgnoreCase("")) {
                String mLocation3 = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(this.mContext);
                String mLocation4 = mLocation3;
                bundleLocationLaunchCamera(mLocation4);
                return;
            }
            if (this.isBaiduMap) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + this.GPSInfoTypeTypeBD);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + this.GPSInfoTypeTypeGoogle);
            }
            // With no address yet, the address is requested. With an address but no mobile or
            // Wi-Fi connection, the coordinates are used; with a connection, the address is
            // requested again.
            if (location.getAddress() == null || isEmptyString(location.getAddress())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + location.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");
                doGetAddress(location);
            } else if (!McpUtility.chk3G_WifiIsConnect(this.mContext)) {
                bundleLocationLaunchCamera(location.getLat() + "," + location.getLng());
            } else {
                doGetAddress(location);
            }
        } else {
            if (this.infoItemAppWaterMarkData != null && this.infoItemAppWaterMarkData.data != null && this.infoItemAppWaterMarkData.data.size() != 0) {
                for (int i = 0; i < this.infoItemAppWaterMarkData.data.size(); i++) {
                    // Every "[location]" entry gets the given text, for example "25.03,121.56".
                    if (this.infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                        this.infoItemAppWaterMarkData.data.get(i).setContent(mLocation);
                    }
                }
            }
            // isFromCamera decides which source is launched once the text is set.
            if (this.isFromCamera) {
                launchCamera(this.sGetPhotoItemPath, this.isHasLocation);
            } else {
                launchGallery();
            }
        }
    }
}
