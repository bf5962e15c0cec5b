package com.zallalio.servicejdc.app.report;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import app.attach.RelateImageLoader;
import com.zallalio.servicejdc.app.report.ActivityResultListener;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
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
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

/**
 * 批次編輯動態表單資料的Activity
 */
public class report_dynamicpage_batch extends AppBaseActivity implements
        ActivityResultListener,
        AttachmentListener {
    public static final String TAG;

    public report_dynamicpage_batch() {

    }

    /**
     * TableRow 背景顏色
     */
    private final int tableRowBgColors = R.color.White;

    /**
     * 欄位文字顏色
     */
    private final int tableColTextColor = R.color.Black;

    /**
     * 是否隱藏刪除的Row
     */
    private boolean isHiddenDel = false;

    /**
     * 選擇的TableRow的Index
     */
    private int iRowindex = -1;


    /**
     * 編輯的Table的SN
     */
    private String strTable_SN = "";

    /**
     * 要執行的動作
     */
    private String strAction = "";

    /**
     * 表單是否為新建
     */
    private boolean isNew = false;

    /**
     * ItemJobForm-cust_code
     */
    private String strCustCode = "";

    /**
     * ItemJobForm-contract_code
     */
    private String strContractCode = "";

    private boolean isFlow = false;

    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();


    /**
     * 可搜尋所有資料欄位
     */
    private String sAllCol = "";

    /**
     * 附件-上傳物件
     */
    private ItemFormAttach gItemFormAttach = null;

    private HashMap<String, ItemDynamicTable> mapTable = new HashMap<>();

    /**
     * 批次附件
     */
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();

    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();

    /**
     * 資料是否異動過
     */
    private boolean isChangeData = false;

    private List<ItemDynamicTableRow> mLstItemDynamicTableRow = null;

    /**
     * 當前頁碼
     */
    private int position = 0;

    /**
     * 當前頁碼--位置--檢核用
     */
    private int intCurrentPage = -1;

    /**
     * 是否為搜尋
     */
    private boolean isSearch = false;

    /**
     * 是否編輯過資料
     */
    private boolean isDataChange = false;

    /**
     * 篩選欄位暫存.
     */
    private String edtsCol = "";
    /**
     * 篩選欄位內容暫存.
     */
    private String edtsValue = "";

    /**
     * 是否為重作
     */
    private boolean isBatchRestore = false;

    /**
     * 預設值
     */
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();

    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();

    private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<>();

    private ArrayList<String> lstDelFile = new ArrayList<>();

    private ArrayList<String> lstNewFile = new ArrayList<>();

    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();

    private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<>();

    private ArrayList<String> lstDelAppFile = new ArrayList<>();

    private ArrayList<String> lstNewAppFile = new ArrayList<>();

    private ItemAppFile gItemAppFile = null;

    /**
     * 媒體類型選項
     */
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();

    /**
     * 是否使用onSaveInstanceState功能
     */
    private boolean isSaveInstance = false;

    /**
     * 是否是從系統重建
     */
    private boolean isSysRecovery = false;

    /**
     * 重建頁碼
     */
    private int intSysRecoveryPage = -1;

    /**
     * 重建key item
     */
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

    boolean isCanAttachFile = true;

    /**
     * 照片上傳的訊息
     */
    private String strImageErrMsg = "";

    /**
     * 是否有異動過資料
     */
    private boolean isDataUpdate = false;

    private AlertDialogHelper alertDialogHelper;
    private Dialog alertdig;
    private AppMain appMain;
    private DynamicDataObject dynamicDataObject;
    private EditText edtFilter_colume;
    private EditText edtFilter_search;
    private ImageFileUtility imageFileUtility;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    private Context mContext;
    private View mFileView;
    private ImageView mImageViewPhoto;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private String strJobSN;
    /**
     * ItemJobForm - form_id
     */
    private String strForm_id;
    /**
     * ItemJobForm - form_sn
     */
    private String strForm_sn;
    private boolean isOriginal_g = false;
    private TextView tvOriginal_g;
    private RelateImageLoader imageAttachRunner;
    private WebView webViewImage;
    private EditText mEditText;
    private Intent intent;
    private Thread mThread_AttachFile;

    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;

    /**
     * 是否顯示圖片中
     */
    private boolean isImageShow = false;

    /**
     * 浮水印來源設定(相機/相簿)
     */
    private HashMap<String, String> mapAttrWMSrc = new HashMap<>();


    private boolean isFromCamera = true;
    private boolean isGetInfoByEXIF = false;
    private boolean noLocationPermisson = false;
    private boolean isHasLocation = false;

    private MDSLocationService.GPSInfoType GPSInfoTypeTypeGoogle = MDSLocationService.GPSInfoType.Coordinate;

    private boolean isBaiduMap = false;
    private boolean isHasGooglePlayService = false;

    private boolean isLaunchCamera = false;

    private MDSLocationService.GPSInfoType GPSInfoTypeTypeBD = GPSInfoTypeTypeGoogle;
    private String sGetPhotoItemPath = null;
    private String[] sGetPhotoItemPathArray = null;

    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();

    private String gsImageFilePath = "";

    private int iErrCount = 0;

    private boolean isReLoginCall = false;
    /**
     * 僅下載Local DB
     */
    boolean isOnlySyncDB = false;

    /**
     * 此項目序號
     */
    private String sSerial = "";

    List<ItemListData> lstDataListItem_SearchCol = null;

    private ItemJobPiLoc mItemJobPiLoc = null;

    private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;//預設純檔案

    /**
     * Form內容
     */
    private String sFormData = null;

    private ItemFormData mItemFormData = null;

    private ItemJobForm mItemJobForm = null;

    private ExecutorService service;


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

                    // The re-login-running flag is cleared before the result is looked at, so a
                    // failure does not leave it stuck on.
                    setIsRunReLogin(false);

                    if (bAsyncStatus) {

                        InfoLoginApp itemResult = InfoLoginApp.convStringToItem(sAsyncData);

                        if (itemResult != null) {

                            // Login status "0" is success and "-2" marks a token timeout. Any
                            // other status keeps the message from the server.
                            if (itemResult.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(itemResult);
                                setCanAttachFileFlag(itemResult.getCan_attach_file());
                                setIsLoginSucc(true);

                            } else if (itemResult.getStatus().equalsIgnoreCase("-2")) {

                                isTokenTimeout = true;
                                sAsyncErrMsg = itemResult.getMsg();

                            } else {

                                sAsyncErrMsg = itemResult.getMsg();

                            }

                        } else if (sAsyncErrMsg.equalsIgnoreCase("")) {
                            sAsyncErrMsg = getResources().getString(R.string.err_LOGIN_default);
                        }

                    }

                    // An empty message means login worked or there is nothing to report, so the
                    // loading view simply closes. Any message sends the user back to the login
                    // flow, passing the timeout flag.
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
                    // A missing or unknown task name becomes tc_None, so the dialog calls below
                    // never get a null task code.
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
                        // Attachment downloads show a percentage dialog that includes the file
                        // name. Every other task shows a plain waiting dialog.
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
                        // The dialog is closed the same way it was opened: the rate dialog for
                        // attachment downloads, the plain dialog for the rest.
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

                    // Progress updates are applied only to attachment downloads, and only while
                    // the rate dialog is tracking. Other tasks have no rate to show.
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

                    if (bAsyncStatus) {
                        // On success the error message is left as received, so a non-empty message
                        // still shows the alert below.
                        isEmptyString(sAsyncErrMsg);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + sAsyncErrMsg);
                        // A failure with no message gets the attachment task's default error. This
                        // ensures a failure never reaches the open-or-save choice.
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
                        // AsyncData holds the index into lstItemLoadImage as text. The value is
                        // parsed directly, so a non-numeric value throws.
                        ItemLoadImage item = lstItemLoadImage.get(Integer.valueOf(sAsyncData));
                        ItemFormAttach itemFormAttach = (ItemFormAttach) item.getItemAtt();
                        setItemLoadImageListStatus(sAsyncData, ItemLoadImage.emLoadingStatus.isLoadfinish);
                        gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();

                        // The image is shown by loading generated HTML into the WebView. The base
                        // URL is only a placeholder for relative resolution.
                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                        // The "original" marker is shown only when the loaded file is the
                        // original-size photo.
                        if (tvOriginal_g != null && imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path())) {
                            tvOriginal_g.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sAsyncErrMsg.equalsIgnoreCase("")) {
                            sAsyncErrMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }

                    // Any message, from the server or the default, is shown as a toast and marks
                    // that image entry as failed to load.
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
            final Bundle b = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // Any earlier attachment-action thread is stopped before a new one starts, so
                    // only one open or save runs at a time.
                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        @Override
                        public void run() {
                            ItemListData itemListData = ItemListData.convStringToItem(b.getString("data"));
                            String sFileId = itemListData.getShowData();
                            String sErrMsg = "";
                            // The selected key "0" means open and "1" means save to the SD card.
                            // The list item's show data carries the file id.
                            if (itemListData.getKey().equalsIgnoreCase("0")) {
                                // 開啟
                                if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), sFileId)) {
                                    AppUtility.emFileType fileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                    // Generic application files first ask for a media type through
                                    // the media type dialog. Other types open directly with their
                                    // own MIME type.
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
                    ItemListData itemListData = ItemListData.convStringToItem(data.getString("data"));
                    String sFileId = itemListData.getShowData();
                    String sErrMsg;
                    // The file id is checked again here because gItemAppFile may have been cleared
                    // or replaced while the dialog was open.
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
                    // Cancelling the media type dialog clears gItemAppFile, so a later result for
                    // that file fails the id check.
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
            Bundle data = msg.getData();
            int intRate = 0;
            switch (msg.what) {
                // All save-to-SD-card dialogs share the key "File_Save_to_SDCard". Open, update
                // and close must use that same key to act on one dialog.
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
                // This message ends the save. It closes the progress dialog and toasts any error
                // text that came with it.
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

    private boolean isClear = false;

    private HashMap<String, Integer> mapRowIdx = new HashMap<>();
    private int iSerial = -1;

    /**
     * 顯示資料OnClickListener
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            long clickTime = new Date().getTime();
            // A click inside the repeat-click window is dropped only when nothing has been edited.
            // Once isChangeData is set, even a fast repeat click still runs, so a save or a page
            // move is not lost after an edit.
            if (!isClickOverCheckTime(clickTime, v.getId(), clickCheckTime)) {
                if (!isChangeData) return;
            }
            Bundle b = new Bundle();
            Intent it = new Intent();

            switch (v.getId()) {

                case R.id.include_head_bar_rlLeft:
                    // Leaving through the left head-bar button drops the batch table cache and
                    // sets no result. Only the save path below reports a result.
                    clearBatchTableCache();
                    finish();
                    break;

                case R.id.include_head_bar_rlRight://儲存
                    // Each navigation or save button first calls checkLinkingUp and stops if it
                    // reports a pending link. isClear is reset on that early return because the
                    // reset at the end of onClick is skipped.
                    if (checkLinkingUp(v)) {
                        isClear = false;
                        return;
                    }
                    // Data is saved before setResult and finish, so the caller gets result code
                    // 451 only after the batch rows are stored.
                    saveBatchTableData(false);
                    setResult(451, it);
                    finish();
                    break;

                case R.id.report_dynamicpage_batch_edtFilter_colume:
                    // The same filter field does two things. When isClear is false a click opens
                    // the column picker; when isClear is true it empties the field and hides the
                    // keyboard.
                    if (!isClear) {
                        showColumnsDialog();
                    } else {
                        ((EditText) v).setText("");
                        hideSoftInputWindow(mContext, v);
                    }
                    break;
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
                            // Clearing an active search goes back to the stored page iSerial when
                            // it is non-negative. Otherwise the paging state is reset before all
                            // rows are shown again.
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
                    getFilter(edtFilter_colume.getText().toString(), edtFilter_search.getText().toString());
                    break;
                //掃描QRCode
                case R.id.report_dynamicpage_batch_ibtnScan:
                    if (checkLinkingUp(v)) {
                        isClear = false;
                        return;
                    }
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
                    // The previous-page button stops at index 0 instead of wrapping around.
                    position = position > 0 ? position - 1 : 0;
                    intCurrentPage = position;
                    showData(null);
                    break;

                case R.id.report_dynamicpage_batch_btnNext:
                    if (checkLinkingUp(v)) {
                        isClear = false;
                        return;
                    }
                    int rowSum = getTabRowSum();
                    if (rowSum > 0) {
                        // The pre-decrement turns rowSum into the last valid index, so with 5 rows
                        // a position of 4 stays at 4 and a position of 2 moves to 3. The rowSum >
                        // 0 guard keeps an empty table from producing index -1.
                        position = position < --rowSum ? position + 1 : rowSum;
                        intCurrentPage = position;
                        showData(null);
                    }
                    break;
            }

            // isClear lasts for a single click only. Every path that returns early resets it
            // itself, so the next click always starts with isClear false.
            isClear = false;
        }

    };

    /**
     * 動態表單物件事件
     */
    private DynamicDataObject.DynamicDataObjectListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataObjectListener() {

        @Override
        public void calcHours(View view, boolean z) {
        }

        @Override
        public void onDataChage(boolean isChange) {
            // Only a real change is recorded; a false notice never resets isChangeData. When
            // signed data exists, the user is told it must be signed again.
            if (isChange) {
                if (dynamicDataObject.hasSignedData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setDataChanged(true);
                isChangeData = isChange;
            }
        }

        @Override
        public void onExendDBFileNotFound(String s, ArrayList<ItemAppAssociatedObject> list) {
            // The list is copied, so later changes by the caller do not alter the items kept for a
            // retry after the extend DB download.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) list.clone();
            showExtendErrorFromDataChange(s);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess) {
            // After the extend DB text change succeeds, the view that triggered it is clicked
            // again so its action runs on the fresh data. The trigger is reset first so the click
            // does not start another text change.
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
            ItemFormAttach itemFormAttach = (ItemFormAttach) view.getTag(R.id.tag_image_data);
            if (itemFormAttach != null) {
                // A cleared image is removed from the pending additions. Its stored path is also
                // queued in lstDelFile so the file is deleted when saving.
                if (mapFormAttachAdd != null) {
                    mapFormAttachAdd.remove(itemFormAttach.getFile_id());
                }
                if (!AppUtility.isEmptyString(itemFormAttach.getAtt_path())) {
                    lstDelFile.add(itemFormAttach.getAtt_path());
                }
            }
            // All image tags are cleared along with the drawable. Later clicks read these tags to
            // decide whether the slot is empty.
            view.setImageDrawable(null);
            view.setTag(R.id.tag_item_source, null);
            view.setTag(R.id.tag_item_value, null);
            view.setTag(R.id.tag_image_data, null);
            isDataUpdate = true;
            mImageViewPhoto = null;
            imageAttachRunner.clearImage(view);
        }

        @Override
        public void onTableLoadDataFinish(String s) {
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable editable, boolean z) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFormulaAfterTextChanged(lstObject, mapObjectIdx, view, editable.toString(), z);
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
                // The deleted file is queued in lstDelAppFile and taken out of the pending
                // additions. That way a file added and then removed in one session is not
                // uploaded.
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
        public void setFileItemObject(View view, String s) {
            View mainView = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (mainView != null) {
                ItemAppFile itemAppFile = null;
                if (s != null && !s.equalsIgnoreCase("")) {
                    String[] fileValues = dynamicDataObject.parseFileValue(s);
                    // The first parsed value is the file id; the name and size follow at indexes 1
                    // and 2.
                    String sFileId = fileValues != null ? fileValues[0] : "";
                    if (!isEmptyString(sFileId)) {
                        if (lstItemAppFile != null) {
                            // The file record is searched for in this order: files loaded for this
                            // form, then the view's own tag, then the cache DB when restoring a
                            // batch, else the base DB.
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
                        // When no record exists, one is built from the parsed value with upload
                        // status wait, so it will be uploaded later.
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
                if (itemAppFile != null && imageFileUtility != null) {
                    // The tag holds a clone, so later edits to the view's file data do not change
                    // the shared entry in lstItemAppFile.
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
                    // INVISIBLE rather than GONE keeps the file area's space in the layout when no
                    // file is set.
                    mainView.setVisibility(View.INVISIBLE);
                }
                // In read-only mode the delete icon and hint are always hidden. The view stays
                // clickable only when a file exists to open.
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
                // A read-only item with no file ignores the click. An editable item or an existing
                // file goes on.
                if (view.getTag(R.id.tag_item_isReadonly) == null
                        || !(Boolean) view.getTag(R.id.tag_item_isReadonly) || itemAppFile != null) {
                    mFileView = view;
                    gItemAppFile = null;
                    if (itemAppFile == null) {
                        if (isCanAttachFile) {
                            String sFileSrc = null;
                            if (view.getTag(R.id.tag_file_src_type) instanceof String) {
                                sFileSrc = (String) view.getTag(R.id.tag_file_src_type);
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + sFileSrc);
                            // A source type that is missing or unknown leaves fileActionType as it
                            // was, which starts as plain file.
                            if (sFileSrc != null) {
                                if (sFileSrc.equals(AppUtilityEnum$FileActionType.both.getType())) {
                                    fileActionType = AppUtilityEnum$FileActionType.both;
                                } else if (sFileSrc.equals(AppUtilityEnum$FileActionType.video.getType())) {
                                    fileActionType = AppUtilityEnum$FileActionType.video;
                                } else if (sFileSrc.equals(AppUtilityEnum$FileActionType.file.getType())) {
                                    fileActionType = AppUtilityEnum$FileActionType.file;
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileActionType: " + fileActionType.getCode());
                            List<String> lstPermission = new ArrayList<>();
                            // Write-storage permission is requested only on Android 9 and lower.
                            // When it is missing, picking stops here and continues after the
                            // result for request 7002.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                                    && ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                lstPermission.add("android.permission.WRITE_EXTERNAL_STORAGE");
                            }
                            if (!lstPermission.isEmpty()) {
                                // Request code 7002 identifies this permission request in the
                                // permission callback.
                                ActivityCompat.requestPermissions(report_dynamicpage_batch.this, lstPermission.toArray(new String[lstPermission.size()]), 7002);
                                return;
                            }
                            doPickFileAction(fileActionType);
                            return;
                        }
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                        return;
                    }
                    // An existing file is opened or downloaded, not replaced. Picking a new file
                    // happens only for an empty slot.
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
            // Photo state from the last pick is cleared first, so a cancelled or read-only click
            // cannot leave an old path or watermark behind.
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
            // A missing read-only tag counts as read-only. Read-only slots and slots that already
            // hold an image only open the full image.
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
            // A missing camera or album watermark setting is filled with its default before the
            // value is read. The settings name is used as the key.
            if (item_attrsMap != null && !item_attrsMap.containsKey(watermark_camera.getCode())) {
                ItemAppWaterMarkData.WaterMarkSettings settingsCamera = ItemAppWaterMarkData.WaterMarkSettings.watermark_camera;
                item_attrsMap.put(settingsCamera.name(), settingsCamera.getDef());
            }
            // The camera watermark value may be null when the attribute map had no such key. The
            // later requireNonNull throws on that.
            mapAttrWMSrc.put(watermark_camera.getCode(), item_attrsMap.get(watermark_camera.getCode()));
            DynamicDataObject.DynamicObjectAttr watermark_album = DynamicDataObject.DynamicObjectAttr.watermark_album;
            if (!item_attrsMap.containsKey(watermark_album.getCode())) {
                ItemAppWaterMarkData.WaterMarkSettings settingsAlbum = ItemAppWaterMarkData.WaterMarkSettings.watermark_album;
                item_attrsMap.put(settingsAlbum.name(), settingsAlbum.getDef());
            }
            mapAttrWMSrc.put(watermark_album.getCode(), item_attrsMap.get(watermark_album.getCode()));
            DynamicDataObject.DynamicObjectAttr photo_src = DynamicDataObject.DynamicObjectAttr.photo_src;
            // The source chooser is shown unless photo_src is exactly "1".
            boolean isSelectSource = !item_attrsMap.containsKey(photo_src.getCode())
                    || !item_attrsMap.get(photo_src.getCode()).equalsIgnoreCase("1");
            boolean isNoCompress = view.getTag(R.id.tag_item_photo_no_compress) != null
                    ? (Boolean) view.getTag(R.id.tag_item_photo_no_compress) : false;
            // A watermark is used when either the camera or the album setting is "Y". When neither
            // is, the watermark data is not built.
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
                        // The location is requested only when the watermark template contains the
                        // system location field.
                        isHasLocation = sWaterMark.contains("|sys|[location]");
                    }
                }
                DynamicDataObject.DynamicObjectAttr watermark_color = DynamicDataObject.DynamicObjectAttr.watermark_color;
                if (item_attrsMap.containsKey(watermark_color.getCode())
                        && !item_attrsMap.get(watermark_color.getCode()).equalsIgnoreCase("")) {
                    String sColor = items.getItem_attrsMap().get(watermark_color.getCode());
                    // The watermark color is stored as an app parameter rather than in the
                    // watermark data, so it is also used outside this item.
                    appMain.saveParam(AppUtility.ParamKey.for_save_watermark_color_val_save, sColor, true, false);
                }
                DynamicDataObject.DynamicObjectAttr watermark_size = DynamicDataObject.DynamicObjectAttr.watermark_size;
                if (item_attrsMap.containsKey(watermark_size.getCode())
                        && !item_attrsMap.get(watermark_size.getCode()).equalsIgnoreCase("")) {
                    String sSize = items.getItem_attrsMap().get(watermark_size.getCode());
                    // The watermark size is applied only when it is numeric and watermark data was
                    // built. Otherwise the default size stays.
                    if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(sSize)) {
                        infoItemAppWaterMarkData.watermark_size = Float.parseFloat(sSize);
                    }
                }
            }
            doPickPhotoAction(isSelectSource, isOriginal, isNoCompress);
        }

        @Override
        public void setLocateOnClick(EditText text) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            DeviceInfoUtility.TimeSecurityChecker.CheckResult checkResult = checkServerTimeByLastResultOffline(mContext, null);
            boolean timeZoneAuto = AppBaseActivity.isTimeZoneAuto(mContext);
            // When punch-time checking is on, getting the location is refused if automatic time
            // zone is off or the last server time check was abnormal. An abnormal check gives the
            // more specific message.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)
                    && (!timeZoneAuto || checkResult != null && checkResult.isTimeAbnormal)) {
                String sErrMsg = getResources().getString(R.string.err_TimeZoneAutoErr);
                if (checkResult != null && checkResult.isTimeAbnormal) {
                    sErrMsg = getLastCheckDecisionErrMsg(mContext, checkResult);
                }
                alertDialogHelper.showAlert(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
                return;
            }
            mEditText = text;
            getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
        }

        @Override
        public void setMapTableImageChange(String s) {
            // Pending image loads in the executor are stopped before the table images reload, so
            // old results do not overwrite the new ones.
            service.shutdownNow();
            imageAttachRunner.reloadTableImage(s);
        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> map, HashMap<String, TableLayout> mapLayout,
                                        HashMap<String, String> mapValue) {
            showToast(map.toString(), Gravity.BOTTOM);
        }

        @Override
        public void setQRCodeScanOnClick(EditText text) {
            mEditText = text;
            // The current row is saved before scanning. A failed update stops the scan so the
            // result is not written to stale data.
            if (!updateRowData()) {
                return;
            }
            showQRcodeScan();
        }

        @Override
        public void setQueryExendDBFail(String s) {
            showToastByMaxLen(s, 100);
        }

        @Override
        public void setRadioDataNotFind(String s) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems items) {
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow row, ItemDynamicSections sections, TableLayout layout,
                                 TableRow tableRow, HashMap<String, ItemDynamicTable> map, boolean z, String s, int i) {
            showToast(map.toString(), Gravity.BOTTOM);
        }

        @Override
        public void setTableImageOnClick(View view) {
        }

        @Override
        public void showFixedImage(ImageView view) {
        }

        @Override
        public void showImageItem(View view, String s) {
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imageView != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.imageView = " + imageView.hashCode());
                imageAttachRunner.displayImage(imageView, view, s, false);
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.warn, TAG,
                    "showImageItem.imageView is null\uff0c\u7121\u6cd5\u986f\u793a\u5716\u7247");
        }

        @Override
        public void showTableFileItem(View view, String s, String s1, boolean z) {
        }

        @Override
        public void showTableImageItem(View view, String s, String s1, boolean z) {
        }
    };

    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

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
                        // The camera needs mounted external storage. Without it a message is shown
                        // and no photo is taken.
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
                    // A key starting with "-999" is the all-columns choice. The rest of the key,
                    // minus the prefix and trailing ", ", is kept in sAllCol as the column list.
                    if (itemListData.getKey().startsWith("-999")) {
                        // For example, the key "-999,A, B, " becomes "A, B".
                        sAllCol = itemListData.getKey().replace("-999,", "").replaceAll(", $", "");
                    }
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
                    // Key "1" opens the file picker; any other key records a video.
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

    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    private String gsG_Form_id = "";

    /**
     * 離線DB下載/切換事件
     */
    OfflineDBObject.OfflineDBObjectListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBObjectListener() {

        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After the DB switch, a still-missing extend DB shows the download error.
                    // Items that failed before are retried instead of redrawing; otherwise the
                    // page is shown again.
                    if (AppUtility.baseDBHelper.checkExtendDBMissing(gsG_Form_id, true)) {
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
            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadFail(String s, ItemAppStatus status) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadFinish(String s, ItemAppStatus status) {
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
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onNoNetWorkEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no network, an extend DB that was already downloaded but not yet
                    // switched in is swapped now. Otherwise the page is shown with the current DB.
                    if (AppUtility.baseDBHelper.hasNewExtendDB(gsG_Form_id)) {
                        swapDBFile(gsG_Form_id);
                        return;
                    }
                    if (rateDialog != null && rateDialog.isProgressShowing()) {
                        rateDialog.closeProgressDialog();
                    }
                    // The status message is shown only in DB-only sync mode with status "-1".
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
            reLoginBack(report_dynamicpage_batch.this, report_dynamicpage_batch.this.handler, false, isReLoginCall);
        }

        @Override
        public void setRate(int iRate, AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + iRate);
            if (rateDialog != null) {
                // The first rate update opens the progress dialog and clears other loading views.
                // Later updates only move the rate.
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
     * 檔案選擇結果
     */
    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        // Only result code 1100 with data returns a picked file. Any other result is ignored.
        if (resultCode == 1100 && data != null) {
            runGetFileItem(data);
        }
    });
}
