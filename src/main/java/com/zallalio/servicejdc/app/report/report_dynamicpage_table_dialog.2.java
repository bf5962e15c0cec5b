package com.zallalio.servicejdc.app.report;

import android.Manifest;
import android.app.AlertDialog;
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
import android.widget.Button;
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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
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
import java.util.concurrent.ExecutorService;

/**
 * Activity that edits one row of a dynamic form table. It loads and saves the row's photo and file
 * attachments, and hands the edited row back to its caller through a cache and a result Intent.
 */
public class report_dynamicpage_table_dialog extends AppBaseActivity implements ActivityResultListener, AttachmentListener {

    public static final String TAG;

    private Intent intent;
    private Bundle bundle;
    private Context context;

    private DynamicDataObject dynamicDataObject;

    private Dialog alertdig, dialog;
    private final int tableRowBgColors = R.color.White;
    private final int tableColTextColor = R.color.Black;
    private boolean isHiddenDel = false;

    /**
     * -1 until a row index is set. It is passed back unchanged as BUNDLE_ROW_INDEX when the row is
     * finished.
     */
    private int iRowindex = -1;
    private String strTable_SN = "", strAction = "";
    private boolean isNew = false, isFlow = false;

    private AppMain appMain;
    private Button btnCancel;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private ImageView mImageViewPhoto;
    private ItemDynamicSections mItemDynamicSections;
    private ItemDynamicTableRow mItemDynamicTableRow;
    private TextView tvOriginal_g;
    private WebView webViewImage;

    //表單資料相關
    private String strJobSN, strForm_sn, strForm_id;

    //Object
    private HashMap<String, Integer> mapObjectIdx = new HashMap<String, Integer>();
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    private ItemFormAttach gItemFormAttach = null;
    private HashMap<String, ItemDynamicTable> mapTable = new HashMap<>();

    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<>();
    private List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    private HashMap<String, ItemFormAttach> mapFormAttachAdd = new HashMap<>();
    private ArrayList<String> lstDelFile = new ArrayList<String>();
    private ArrayList<String> lstNewFile = new ArrayList<String>();

    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private HashMap<String, ItemAppFile> mapItemAppFileAdd = new HashMap<>();
    private ArrayList<String> lstDelAppFile = new ArrayList<String>();
    private ArrayList<String> lstNewAppFile = new ArrayList<String>();
    private ItemAppFile gItemAppFile = null;
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();

    private AlertDialogHelper alertDialogHelper;
    private int intCurrentPage = -1;//本頁索引

    private View mFileView;
    private boolean isSaveInstance = false;
    private boolean isSysRecovery = false;
    private int intSysRecoveryPage = -1;//本頁索引
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<String>();

    private RelateImageLoader imageAttachRunner;
    private ImageFileUtility imageFileUtility;
    private ExecutorService service;

    private Context mContext;

    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    boolean isCanAttachFile = true;
    private String strImageErrMsg = "";
    private boolean isDataUpdate = false;
    private boolean isOriginal_g = false;
    private boolean isImageShow = false;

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
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>();
    private String gsImageFilePath = "";
    private int iErrCount = 0;
    private boolean isReLoginCall = false;
    boolean isOnlySyncDB = false;
    private String sSerial = "";
    private ItemJobPiLoc mItemJobPiLoc = null;
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

    private String sFormData = null;
    private ItemFormData mItemFormData = null;
    private ItemJobForm mItemJobForm = null;

    //使用自訂對話框
    private AppBaseActivity.AppCompactDialog rateDialog;

    //QRCode隱藏輸入框處理
    private EditText mEditText;

    private Thread mThread_AttachFile;

    /**
     * Main-thread handler for login, progress-dialog and image-load messages. Each case reads its
     * values from the message Bundle, so a missing key gives null or the default that case
     * supplies.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            switch (msg.what) {
                //region 重新登入
                case 10002:

                    boolean isLoginSucc = data.getBoolean("AsyncStatus");
                    boolean isLoginTimeOut = false;
                    String sLoginErrMsg = data.getString("AsyncErrMsg");
                    String sLoginData = data.getString("AsyncData");

                    // The relogin flag is cleared first, so every outcome of this message, success
                    // or failure, ends the relogin state.
                    setIsRunReLogin(false);
                    if (isLoginSucc) {
                        InfoLoginApp mInfoLoginApp = InfoLoginApp.convStringToItem(sLoginData);

                        if (mInfoLoginApp != null) {
                            // Status "0" is the only login status treated as success. Any other
                            // status keeps the server message as the error.
                            if (mInfoLoginApp.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(mInfoLoginApp);
                                setCanAttachFileFlag(mInfoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                // Status "-2" marks the failure as a timeout, which startLogin
                                // receives as its isLoginTimeOut flag.
                                isLoginTimeOut = (mInfoLoginApp.getStatus().equalsIgnoreCase("-2") ? true : false);
                                sLoginErrMsg = mInfoLoginApp.getMsg();
                            }
                        } else {
                            // The server returned data that could not be parsed. An empty async
                            // error is replaced by the default login error, so this path always
                            // leads to startLogin.
                            sLoginErrMsg = (sLoginErrMsg.equalsIgnoreCase("") ? getResources().getString(R.string.err_LOGIN_default) : sLoginErrMsg);
                        }
                    }

                    // A non-empty message sends the user back to login. Only a clean success
                    // closes the loading view.
                    if (!isEmptyString(sLoginErrMsg)) {
                        startLogin(report_dynamicpage_table_dialog.this, sLoginErrMsg, isLoginTimeOut, sLoginData);
                    } else {
                        closeLoading();
                    }
                    break;
                //endregion

                //region 對話框開始
                case 10101:

                    AppApiUtility.AppAsyncTaskCode loadingCodeForStart = null;

                    if (data.containsKey("AsyncTask")) {
                        loadingCodeForStart = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    // An unknown or absent task name falls back to tc_None, so the dialog calls
                    // below never receive a null code.
                    loadingCodeForStart = (loadingCodeForStart == null ? AppApiUtility.AppAsyncTaskCode.tc_None : loadingCodeForStart);

                    int intRateForStart = (data.containsKey("AsyncDialogRate") ? data.getInt("AsyncDialogRate") : 0);

                    if (rateDialog != null) {
                        // Only the attachment download gets a progress dialog titled with the file
                        // name. Every other task gets a plain waiting dialog.
                        if (loadingCodeForStart == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            String strTitleFileName = (gItemAppFile != null ? gItemAppFile.getFile_name() : "");
                            // The title is the file name followed by the task's loading text. With
                            // no current file, the file name part is empty.
                            rateDialog.showProgressDialogForCode("", loadingCodeForStart, strTitleFileName + getResources().getString(loadingCodeForStart.getLoadMsg()), 0, intRateForStart);
                        } else {
                            rateDialog.showDialog("", loadingCodeForStart, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }
                    }
                    break;
                //endregion

                //region 對話框結束
                case 10102:

                    AppApiUtility.AppAsyncTaskCode loadingCodeForEnd = null;

                    if (data.containsKey("AsyncTask")) {
                        loadingCodeForEnd = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    loadingCodeForEnd = (loadingCodeForEnd == null ? AppApiUtility.AppAsyncTaskCode.tc_None : loadingCodeForEnd);

                    if (rateDialog != null) {
                        if (loadingCodeForEnd == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            // The close call must match how the dialog was opened above: the rate
                            // dialog for attachment downloads, the plain dialog for everything
                            // else.
                            rateDialog.closeRateDialogForTask(loadingCodeForEnd);
                        } else {
                            rateDialog.closeDialogForTask(loadingCodeForEnd);
                        }
                    }
                    break;
                //endregion

                //region 對話框進度回報
                case 10103:
                    AppApiUtility.AppAsyncTaskCode loadingCodeForBack = null;

                    if (data.containsKey("AsyncTask")) {
                        loadingCodeForBack = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(data.getString("AsyncTask"));
                    }
                    loadingCodeForBack = (loadingCodeForBack == null ? AppApiUtility.AppAsyncTaskCode.tc_None : loadingCodeForBack);

                    int intRateForBack = (data.containsKey("AsyncDialogRate") ? data.getInt("AsyncDialogRate") : 0);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRateForBack);
                    // Progress updates apply only to the attachment download, and only while the
                    // dialog is tracking a rate. Other tasks' progress is logged and dropped.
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

                    boolean isAttSucc = data.getBoolean("AsyncStatus");
                    String sAttErrMsg = data.getString("AsyncErrMsg");

                    if (!isAttSucc) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + sAttErrMsg);
                        // A failure with an empty message gets the task's default error text. Any
                        // non-empty message below means failure and blocks showAttachAction.
                        if (sAttErrMsg.equalsIgnoreCase("")) {
                            sAttErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }
                    if (!sAttErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showAlertMessage(getResources().getString(R.string.dlg_ErrorTitle), sAttErrMsg, false,
                                AlertDialogHelper.MessageType.alert);
                    } else {
                        // The file is offered for opening or saving only after a download that
                        // finished with no error message.
                        showAttachAction(report_dynamicpage_table_dialog.this, gItemAppFile);
                    }
                }
                break;
                //endregion

                //region 取得圖片結果
                case 10080: {

                    boolean isSucc = data.getBoolean("AsyncStatus");
                    String taskId = data.getString("AsyncData");
                    String sErrMsg = data.getString("AsyncErrMsg");

                    if (isSucc) {

                        // AsyncData holds the decimal index of the entry in lstItemLoadImage. A
                        // non-numeric or out-of-range value throws here.
                        ItemLoadImage mItemLoadImage = lstItemLoadImage.get(Integer.valueOf(taskId));
                        ItemFormAttach mItemFormAttach = (ItemFormAttach) mItemLoadImage.getItemAtt();

                        // The entry is marked finished before the image is shown, so its status no
                        // longer reads as loading.
                        setItemLoadImageListStatus(taskId, ItemLoadImage.emLoadingStatus.isLoadfinish);

                        // The full-size file is read from the big-photo folder plus the
                        // attachment's relative path.
                        gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + mItemFormAttach.getAtt_path();

                        // The image is rendered as local HTML. The base URL only gives the page an
                        // origin, and about:blank is the history URL.
                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(gsImageFilePath), "text/html", "UTF-8", "about:blank");

                        if (tvOriginal_g != null) {
                            // The "original" label is only ever made visible here, never hidden,
                            // so it stays on once shown.
                            if (imageFileUtility.isOriginalBigPhoto(mItemFormAttach.getAtt_path())) {
                                tvOriginal_g.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // An empty failure message gets the default image error, so every failure
                        // reaches the toast below.
                        sErrMsg = (sErrMsg.equalsIgnoreCase("") ? getResources().getString(R.string.err_GetImage_default) : sErrMsg);
                    }
                    // Any non-empty message, even one that came with a success status, shows a
                    // toast and marks the entry as failed.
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
     * Handler for the open/save choice on a downloaded attachment. 2004 cancels the dialog and
     * 2001 carries the chosen item.
     */
    private Handler handler_AttachFile = new Handler() {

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
                    // Any earlier open/save thread is stopped before a new one replaces it, so at
                    // most one runs at a time.
                    stopThread(mThread_AttachFile);

                    mThread_AttachFile = new Thread() {
                        @Override
                        public void run() {

                            // The chosen item arrives as serialized text. Its show-data field
                            // carries the file id, which is checked against the current file.
                            String sDialogResult = data.getString("data");
                            ItemListData mItemListData = ItemListData.convStringToItem(sDialogResult);
                            String strFileId = mItemListData.getShowData();

                            String sAttFileErrMsg = "";

                            // 0：開啟檔案，1：儲存檔案
                            boolean isOpenAction = (mItemListData.getKey().equalsIgnoreCase("0") ? true : false);
                            if (isOpenAction) {
                                // The action runs only if the file the dialog was built for is
                                // still the current one. Otherwise it reports an open error.
                                if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), strFileId)) {

                                    AppUtility.emFileType mFileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                    // Generic application files first ask the user for a media
                                    // type to open them as. Other types open directly using their
                                    // own MIME type.
                                    if (mFileType == AppUtility.emFileType.FT_application) {

                                        showMediaTypeSelect(report_dynamicpage_table_dialog.this, gItemAppFile);
                                    } else {
                                        sAttFileErrMsg = openAttachFile(report_dynamicpage_table_dialog.this, gItemAppFile, mFileType.getType());
                                    }
                                } else {
                                    sAttFileErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                }

                            } else if (mItemListData.getKey().equalsIgnoreCase("1")) {
                                // Saving uses the current file as it is, without the id check that
                                // the open branch makes.
                                sAttFileErrMsg = callSaveFileToSDCardDownload(gItemAppFile);
                            }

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
     * Handler for the media-type choice made for an application-type file.
     */
    private Handler handler_MediaType = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hideSoftInputWindow();
            Bundle data = msg.getData();
            switch (msg.what) {
                case 2004: {
                    // Cancelling the media-type choice also drops the current file, so a later
                    // open/save starts from a clean state.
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
                    if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), strFileId)) {
                        // The chosen key is mapped to a media type. That type's code is used as
                        // the MIME type when the file is opened.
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
     * Handler for saving a file to shared storage. 70101 opens the progress dialog, 70102 closes
     * it, 70103 updates its progress, and 70104 ends the save with an optional error.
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
                        // "File_Save_to_SDCard" is the dialog's tag. The close and rate calls
                        // below must use the same string to reach this dialog.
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

                    // This reuses the variable declared in case 70103. The whole switch is one
                    // scope, so this is an assignment, not a new declaration.
                    intRateForBack = (data.containsKey("BUNDLE_File_Dialog_Rate") ? data.getInt("BUNDLE_File_Dialog_Rate") : 0);
                    // A missing error key means success. A toast appears only for a non-empty
                    // error.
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

    /**
     * Click handler for the exit, cancel, delete and finish buttons on the row page.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            long lgSystemTime = (new Date()).getTime();
            //重複按鈕檢查
            if (!isClickOverCheckTime(lgSystemTime, view.getId())) {
                return;
            }

            // A fresh Bundle and Intent are built on every click. Only the finish branch fills
            // them and returns them.
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            switch (view.getId()) {

                case R.id.report_dynamicpage_table_add_ibExit:
                case R.id.report_dynamicpage_table_add_btn_cancel:
                    finish();
                    break;

                case R.id.report_dynamicpage_table_add_btn_Delete:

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
                    // Neither a touch outside nor the back key closes the delete confirmation.
                    // Only its buttons do.
                    dialog_del.setCanceledOnTouchOutside(false);
                    dialog_del.setCancelable(false);
                    break;

                case R.id.report_dynamicpage_table_add_btn_finish:
                    // If a focus change is still pending, this click is used up to settle it, and
                    // the user has to tap finish again.
                    if (dynamicDataObject.resetPendingFocus(view)) {
                        return;
                    }
                    // Finish continues only if this button can take focus. Focus leaving an edit
                    // field can start a formula or lookup first.
                    if (!dynamicDataObject.claimButtonFocus(view)) {
                        return;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
                    // Finishing is blocked while formulas are still calculating, so stale values
                    // are never saved.
                    if (dynamicDataObject.isLoading()) {
                        String sInfoMsg = getResources().getString(R.string.dynamicpage_msg_formula_calculating);
                        showToast(sInfoMsg);
                        return;
                    }

                    // Click-time counting runs before validation, so checkFormData sees the final
                    // computed values.
                    dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);
                    hideSoftInputWindow(context, view);

                    if (!checkFormData(false)) {
                        return;
                    }

                    // Row index, table serial and action go back in the result. The caller uses
                    // them to place the row.
                    bundle.putInt("BUNDLE_ROW_INDEX", iRowindex);
                    bundle.putString("BUNDLE_TABLE_SN", strTable_SN);
                    bundle.putString("BUNDLE_ACTION", strAction);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "btn_finish.setCacheData");
                    // The old cache for this screen is removed before the new transactions are
                    // saved, so no entries from an earlier finish remain.
                    appMain.removeCacheDataByType(TAG, false, iActivityLevel);
                    List lst_BackgroundTransactions = new ArrayList<>();
                    lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(mItemDynamicTableRow)));
                    lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(mItemDynamicSections)));
                    lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
                    lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
                    // The added-image and added-file maps are cached only when they have entries.
                    // An empty map writes no key.
                    if (mapFormAttachAdd != null && mapFormAttachAdd.size() > 0) {
                        lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_F_IMG_ADD", ItemFormAttach.convMapToString(mapFormAttachAdd)));
                    }
                    if (mapItemAppFileAdd != null && mapItemAppFileAdd.size() > 0) {
                        lst_BackgroundTransactions.add(appMain.createTransaction("BUNDLE_F_FILE_ADD", ItemAppFile.convMapToString(mapItemAppFileAdd)));
                    }

                    // The row, section and attachment lists travel through the app cache, not
                    // through the Intent. Only the file-name lists go in the Bundle.
                    appMain.saveCacheTransactions(TAG, lst_BackgroundTransactions, false, iActivityLevel);

                    bundle.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
                    bundle.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);

                    bundle.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
                    bundle.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);
                    bundle.putBoolean("BUNDLE_ISFLOW", isFlow);
                    intent.putExtras(bundle);
                    // Result code 112 tells the caller the row was finished and the cached data is
                    // ready to read.
                    setResult(112, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Callbacks from the dynamic form engine. Empty overrides are events this screen does not
     * handle.
     */
    private DynamicDataObject.DynamicDataListener mDynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void onTableLoadDataFinish(String table_item_id) {

        }

        @Override
        public void onDataChage(boolean isOnClick) {

            if (isOnClick) {
                // A data change made by a click while a signature exists asks the user to sign
                // again.
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
            }
        }

        @Override
        public void onExendDBFileNotFound(String item_key, ArrayList<ItemAppAssociatedObject> lstItem_obj) {
            // The list is copied, so later changes to the caller's list do not change the items
            // kept for reloading.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) lstItem_obj.clone();
            showExtendErrorFromDataChange(item_key);
        }

        @Override
        public void onExendDBTextChangeStart() {
            showLoading(report_dynamicpage_table_dialog.this, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isDBFound) {
            if (isDBFound) {
                if (dynamicDataObject.getView() != null) {
                    // The click time is reset first, so the repeated-click check does not reject
                    // the replayed click.
                    dynamicDataObject.resetClickTime();
                    // A lookup that found its extended database replays the pending view's click.
                    // The pending view is cleared in every case.
                    dynamicDataObject.getView().performClick();
                }
            }
            dynamicDataObject.clearPendingView();
            closeLoading();
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable textviewValue, boolean isOnClick) {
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
            report_dynamicpage_table_dialog.this.mEditText = mEditText;
            showQRcodeScan();
        }

        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems mItemDynamicItems, boolean isOriginal) {

            // Photo state from the previous pick is reset before this click decides what to do.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;
            if (infoItemAppWaterMarkData != null && infoItemAppWaterMarkData.data != null) {
                infoItemAppWaterMarkData.data.clear();
            }
            isHasLocation = false;
            ImageView mImageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (mImageView != null) {
                // With no read-only tag, the image counts as read-only, so a tap only previews it.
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

                    mImageViewPhoto = mImageView;

                    //region[取得元件屬性]
                    HashMap<String, String> item_attrsMap = mItemDynamicItems.getItem_attrsMap();
                    //相機浮水印來源
                    if (item_attrsMap != null && !item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                        item_attrsMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                    }
                    // item_attrsMap is null-checked only in the test above. A null map reaches
                    // this line and throws.
                    mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));
                    //相簿浮水印來源
                    if (!item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                        item_attrsMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                    }
                    mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                    //圖片來源參數，1為相簿，其餘為相機
                    boolean isCameraSource = (!item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()) ||
                            !item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1"));

                    // mapAttrWMSrc always has both entries by this point, so this test always
                    // passes.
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

                            String strWaterMarkFormat = item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());

                            // The watermark data is rebuilt from the item's format string on every
                            // pick. It is not shared between items.
                            infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                            infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(strWaterMarkFormat).getItemAppWaterMarkData());

                            if (strWaterMarkFormat != null) {
                                // The location lookup is needed only when the format contains the
                                // system location token.
                                isHasLocation = strWaterMarkFormat.contains("|sys|[location]");
                            }
                        }
                        //endregion
                        //region[浮水印顏色，儲存]
                        if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) && !item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("")) {
                            String strWaterMarkColorVal = (String) mItemDynamicItems.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                            // A non-empty colour is stored in app parameters, not in the watermark
                            // data.
                            appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, strWaterMarkColorVal, true, false);
                        }
                        //endregion
                        //region[浮水印大小]
                        if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) && !item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("")) {
                            String strWatermark_size = (String) mItemDynamicItems.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                            // The size is applied only if watermark data exists and the text is
                            // numeric, for example "1.5" gives 1.5f. Anything else keeps the
                            // current size.
                            if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(strWatermark_size)) {
                                infoItemAppWaterMarkData.watermark_size = Float.parseFloat(strWatermark_size);
                            }
                        }
                        //endregion
                    }

                    //是否進行圖片壓縮
                    boolean isNoCompress = false;
                    if (view.getTag(R.id.tag_item_photo_no_compress) != null) {
                        isNoCompress = (boolean) (view.getTag(R.id.tag_item_photo_no_compress));
                    }
                    // This pick runs after the watermark settings were prepared above, unlike the
                    // early pick with no watermark.
                    doPickPhotoAction(isCameraSource, isOriginal, isNoCompress);
                } else {
                    showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText et_locate) {
            long lgSystemTime = (new Date()).getTime();
            //重複按鈕檢查
            if (!isClickOverCheckTime(lgSystemTime)) {
                return;
            }
            //region[時間檢查]
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckResult mTimeCheckResult = checkServerTimeByLastResultOffline(mContext, null);
            boolean isAutomaticTimezoneSetting = isTimeZoneAuto(mContext);

            String sTimeZoneAutoErrMsg = "";

            // With the punch-time permission on, location is refused if the automatic time zone is
            // off or the offline time check looks suspicious.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) &&
                    (!isAutomaticTimezoneSetting || (mTimeCheckResult != null && mTimeCheckResult.suspicious))) {

                sTimeZoneAutoErrMsg = getResources().getString(R.string.err_TimeZoneAutoErr);
                // A suspicious time check replaces the general time-zone error with that check's
                // own message.
                if (mTimeCheckResult != null && mTimeCheckResult.suspicious) {
                    sTimeZoneAutoErrMsg = getLastCheckDecisionErrMsg(mContext, mTimeCheckResult);
                }
                alertDialogHelper.showAlertMessage(getResources().getString(R.string.dlg_ErrorTitle), sTimeZoneAutoErrMsg, false,
                        AlertDialogHelper.MessageType.alert);
                return;
            }
            //endregion
            mEditText = et_locate;

            getMapLocation(null, MapType.DynamicSetRoadScope);
        }

        @Override
        public void showTableImageItem(View view, String image_key, String item_detail_key, boolean isTableImage) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableImageItem");
        }

        @Override
        public void showImageItem(View view, String objectkey) {

            // The image view is kept on the item view's tag. Without it the image cannot be shown
            // and is only logged.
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

        @Override
        public void setMapTableImageChange(String strImage_key) {
            // This stops every task on the executor, not only those for this image key. The image
            // queue for the key is then cleared.
            service.shutdownNow();
            imageAttachRunner.clearTableImageQueue(strImage_key);
        }

        @Override
        public void setFileItemObject(View view, String file_value) {
            LinearLayout mFileView_Obj = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (mFileView_Obj != null) {
                TextView mTextViewOfHint = null, tvFileName = null, tvFileSize = null;
                ImageView ivDel = null;
                ItemAppFile mItemAppFile = null;
                if (file_value != null && !file_value.equalsIgnoreCase("")) {
                    // The file value splits into id, name and size, in that order.
                    String[] aryValue = dynamicDataObject.splitValue(file_value);
                    String sFile_id = "";
                    if (aryValue != null) {
                        sFile_id = aryValue[0];
                    }
                    // The file is looked up in the loaded list first, then on the view tag, then
                    // in the database. Only if all three fail is a placeholder built from the
                    // value.
                    if (!isEmptyString(sFile_id)) {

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
                        if (mItemAppFile == null) {
                            mItemAppFile = new ItemAppFile();
                            // The placeholder's id, name and size come straight from the split
                            // value. It is tied to this job and form and marked as waiting to
                            // upload.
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
                // The file row is shown only when a file was resolved and the image utility
                // exists. Otherwise the row is cleared and made invisible.
                if (mItemAppFile != null && imageFileUtility != null) {

                    // A clone is stored on the view, so later edits to the list entry do not
                    // change what the view holds.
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
                    mFileView_Obj.setVisibility(View.INVISIBLE);
                }

                // A read-only item hides its delete icon and hint, and stays enabled only when a
                // file exists, so that file can still be opened.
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
            if (view != null) {
                ItemAppFile mItemAppFile = (ItemAppFile) (view.getTag(R.id.tag_file_view_filedata));
                boolean isReadonly = false;
                // Read-only ignores a click only when there is no file. An existing file stays
                // openable.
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
                    mFileView = view;
                    gItemAppFile = null;

                    // An existing file goes to the open/save process. An empty slot starts a new
                    // pick, if attaching is allowed.
                    if (mItemAppFile != null) {
                        gItemAppFile = mItemAppFile;
                        callFileProcess(mItemAppFile);
                    } else if (isCanAttachFile) {

                        //附件來源類型(both、video、file)
                        Object objFileSrc = null;
                        String fileSrcVal = null;
                        if (view.getTag(R.id.tag_file_src_type) instanceof String) {
                            objFileSrc = view.getTag(R.id.tag_file_src_type);
                            fileSrcVal = (String) objFileSrc;
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);
                        // An unmatched or missing source type keeps the file action type from the
                        // previous pick.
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
                        // Write storage permission is requested only up to API 28. Newer releases
                        // skip it.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                lstPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        if (!lstPermission.isEmpty()) {
                            String[] aryPermission = lstPermission.toArray(new String[lstPermission.size()]);
                            // Request code 7002 identifies this request. The pick is abandoned
                            // here and has to be tapped again after the permission is granted.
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
                // Clearing the view records the file in the delete list.
                dynamicDataObject.clearFileView(view, lstDelAppFile);

                //若為新增的檔案，刪除後一併移除新增紀錄
                final ItemAppFile mItemAppFile = (ItemAppFile) (view.getTag(R.id.tag_file_view_filedata));
                // Deleting a file that was only added in this session also removes it from the
                // added map, so it is never uploaded.
                if (mItemAppFile != null && mapItemAppFileAdd.containsKey(mItemAppFile.getFile_id())) {
                    mapItemAppFileAdd.remove(mItemAppFile.getFile_id());
                }

                gItemAppFile = null;
            }
            // The change flag is set even when the view is null.
            isDataUpdate = true;
        }

        @Override
        public void showTableFileItem(View view, String file_key, String item_detail_key, boolean isTableFile) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem");
        }

        @Override
        public void onImageItemClear(ImageView iv_Main) {
            ItemFormAttach mItemFormAttach = (ItemFormAttach) iv_Main.getTag(R.id.tag_image_data);
            if (mItemFormAttach != null) {

                // The cleared image's id is removed from the added map. A non-empty stored path is
                // queued for deletion.
                if (mapFormAttachAdd != null) {
                    mapFormAttachAdd.remove(mItemFormAttach.getFile_id());
                }

                if (!AppUtility.isEmptyString(mItemFormAttach.getAtt_path())) {
                    lstDelFile.add(mItemFormAttach.getAtt_path());
                }
            }

            iv_Main.setImageDrawable(null);
            iv_Main.setTag(R.id.tag_item_source, null);
            iv_Main.setTag(R.id.tag_item_value, null);
            iv_Main.setTag(R.id.tag_image_data, null);
            isDataUpdate = true;

            // The current photo target is dropped, so a late photo result has no view to fill.
            mImageViewPhoto = null;
            imageAttachRunner.onImageItemClear(iv_Main);
        }
    };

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

                    if (mItemListData.getKey().equalsIgnoreCase("0") || mItemListData.getKey().equalsIgnoreCase("2")) {

                        // The camera is used only when external storage is mounted. Otherwise an
                        // error is shown.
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

                    // Key "1" selects a document. Any other key records a video.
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
            cancleGetLocation();
        }
    };

    /**
     * Form id whose extended database is checked and swapped by the offline callbacks below.
     */
    private String gsG_Form_id = "";

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {
        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing extended database shows its error first. Reloading the not-found
                    // items comes next. A full redraw happens only when neither applies.
                    if (AppUtility.baseDBHelper.isExtendDBMissing(gsG_Form_id, true)) {
                        if (rateDialog != null && rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                        showExtendErrorFromDownLoad("");
                        return;
                    }
                    // A non-empty list from a failed lookup reloads only those items and leaves
                    // the dialog to their reload.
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
            // The downloaded database is swapped in as soon as the high-priority download
            // finishes.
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
                    // With no network, a previously downloaded database is still swapped in.
                    // Otherwise the page is drawn from current data.
                    if (AppUtility.baseDBHelper.hasDownloadedExtendDB(gsG_Form_id)) {
                        swapDBFile(gsG_Form_id);
                        return;
                    }
                    if (rateDialog != null && rateDialog.isShowing()) {
                        rateDialog.dismiss();
                    }
                    // Status "-1" is reported as a toast only in sync-only mode.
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
            // A token timeout starts a relogin. The result comes back to the main handler as
            // message 10002.
            reLoginBack(report_dynamicpage_table_dialog.this, handler, false, isReLoginCall);
        }

        @Override
        public void setRate(int intRate, AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + intRate);
            if (rateDialog != null) {
                // A visible dialog only gets its progress updated. Otherwise a progress dialog is
                // opened, and any other loading view is cleared in favour of it.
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

    ActivityResultLauncher<Intent> mGetResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        // Only result code 1100 with data is treated as a file pick. Every other result is
        // ignored.
        if (resultCode == 1100 && data != null) {
            runGetFileItem(data);
        }
    });
}
