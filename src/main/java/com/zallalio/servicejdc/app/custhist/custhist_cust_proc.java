package com.zallalio.servicejdc.app.custhist;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPermission;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import android.os.BaseBundle;
import android.os.Environment;
import android.os.Message;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoGetLocation;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUploadAttachment;
import com.zallalio.servicejdc.app.info.InfoUserList;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import org.json.JSONException;
import android.view.Gravity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCustDefaultValue;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import java.util.Date;
import org.json.JSONArray;
import android.net.Uri;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemUserList;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import app.dialog.AddressCallback;
import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;
import java.io.File;
import java.util.Iterator;
import java.util.UUID;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import java.text.SimpleDateFormat;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;
import static com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode.*;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.info.InfoDeleteCompanyCustContactData;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustContactData;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail;
import com.zallalio.servicejdc.app.info.InfoUpdCompanyCustCompData;
import com.zallalio.servicejdc.app.info.InfoUpdCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoUpdPersonalCustDetail;
import com.zallalio.servicejdc.app.info.InfoUpdPersonalCustDetail2;
import com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user;
import android.graphics.Bitmap;
import app.filecopy.FileCopy;
import android.widget.AbsListView;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item_custhist.ItemChatgpt;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import java.io.IOException;
import android.Manifest;
import android.content.pm.PackageManager;
import com.zallalio.servicejdc.app.info.item.ItemUsergroup;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import java.util.Objects;
import com.zallalio.servicejdc.app.utilities.DensityUtility;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenu;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuCreator;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuItem;
import java.util.concurrent.Executors;
import android.graphics.drawable.Drawable;

/**
 * Activity that edits customer history data; every server call replies through asyncResultHandler,
 * and nowAction records which call must be repeated after a forced re-login.
 *
 * Screen for a customer's company or contact data, built from a dynamic form (DynaObj) shown in a
 * swipe list. Most of the form's behaviour comes through dynaObjListener below, which DynaObj
 * calls back into.
 *
 * Screen that attaches files and photos to a customer history record. The file copy and photo
 * handling run on worker threads, and every view change is posted back to the UI thread.
 *
 * Activity that adds or edits a customer, either a personal customer or a company with its
 * contacts. Results from sub-pages (location picking, list selection, contact editing and card
 * import) come back through setResultData.
 *
 * Activity for a customer processing page, also receiving location callbacks through
 * DialogCallback; a coordinate or a location failure can start the camera.
 *
 * <P>
 * 顯示個人、客戶明細頁面。
 *
 */
public class custhist_cust_proc extends AppBaseActivity
        implements LocationCallback2 {

    // 客戶選單項
    // 客戶畫面頁面index
    // 客戶頁面類型
    /**
     * Which page the screen is showing. Row deletion depends on it, see setSPDataDelOnClick.
     *
     * The ordinals of these pages are the keys of pageValues, so reordering the constants would
     * make saved page data load under the wrong page.
     */
    private enum emCustPage {
        /**
         * The page shows company data.
         */
        company,
        /**
         * The page shows a contact of a company.
         */
        contact,
        none
    }

    // 編輯與存檔模式
    /**
     * The name of the current value is sent to the contact editor as BUNDLE_NOW_EDIT_TYPE, so
     * renaming a constant changes what that screen receives.
     *
     * The trailing comments name the server request that initData sends for each type. Types
     * without a comment send no request on a first start.
     *
     * The edit mode of the page: personal or company, add or edit, each with a _custom form, plus
     * none.
     */
    protected enum emEditType {
        /**
         * The _custom variants are separate modes from the plain add and edit modes.
         */
        personal_add,
        personal_add_custom,
        personal_edit,
        personal_edit_custom,
        company_add,
        company_add_custom,
        company_edit,
        company_edit_custom,
        none
    }

    // 目前執行中的動作
    /**
     * Names the network or device step currently in progress.
     */
    private enum NowActionStatus {
        getPersonalCustDetail,
        updPersonalCustDetail,
        getPersonalCustDetail2,
        updPersonalCustDetail2,
        getCompanyCustDetail,
        updCompanyCustCompData,
        getCompanyCustDetail2,
        updCompanyCustDetail2,
        getCompanyCustContactData,
        updCompanyCustContactData,
        deleteCompanyCustContactData,
        getUser,
        get_Location,
        send_image,
        send_file,
        none
    }

    /**
     * Tag used for log output, taken from the class's simple name so it follows a rename of the
     * class.
     */
    private static final String logTag = custhist_cust_proc.class.getSimpleName();
    /**
     * Static, so the value is shared by every instance of this activity within the process and
     * outlives any single one.
     */
    private static String cachedSessionKey = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    private Button btnSave;
    private Button btnCancel;
    private Button actionButton;
    private ImageView addImageView;
    private DynaObjAdapter adapter;
    /**
     * Latch that a waiting thread can block on until the load steps count it down to zero.
     */
    private CountDownLatch loadLatch;
    private int savedRequestCode;
    private int savedResultCode;
    private AppAsyncTask.GetAttachFileTask attachFileTask; // 附件
    private Intent launchIntent;
    private Thread workerThread;
    private Dialog dialog;
	private AppBaseActivity.ProgressDialogHelper activityResultCallback;
    // 指派用戶
    // 選取用戶集合
    private List<ItemUserList> assignUsers;
    // 選取用戶選單集合
    private List assignItems; // 指派項目
    private String mapAddress;
    private ItemMap mapItem; // 地圖項目
    private AppMain appMain; // 主應用類別
    private Context context;
    private Intent intent;
    private WebView webView;
    //傳遞參數
    private Bundle bundle;
    private ProgressBar progressBar;
    private AlertDialogHelper alertDialogHelper; // 對話框
    // loading圖示
    private Dialog loadingDialog;
	private ImageFileUtility fileHelper;
    private AppAsyncTask backgroundTask;
    // 共用 DynaObj 物件
    private DynaObj dynaObj;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask asyncTask;
    private InfoItemAppWaterMarkData waterMarkData;
    //取得使用者清單
    private AppAsyncTask.GetUserListTask userListTask;
    // Async類別
    private AppAsyncCall asyncCall;
    private TextView titleTextView;
    private Thread photoThread;
    private AppAsyncTask.GetLocationTask locationTask;
    private MDSLocationService locationService;
    //上傳附件
    private AppAsyncTask.ProcSentAttFileTask sendAttachTask;
    private Handler handler;
    private AppAsyncTask.ProcSentAttFileTask attFileTaskBackup;
    private ExecutorService executor;

    //客戶明細資料
    // 個人資料
    private ItemPersonalCustData personalCustData;
    // 客戶修改明細資料
    private InfoGetPersonalCustDetail2 personalCustDetail;
    //法人客戶公司資料
    // 公司資料
    private ItemCusthistCompanyCustData companyCustData;
    // 法人客戶修改明細資料
    private InfoGetCompanyCustDetail2 companyCustDetail;

	private List fileList = new ArrayList();
    // 地圖座標資訊
    private ItemPlace currentPlace; // 目前選取地點
    private List dynaObjs;
    private ItemCusthistPermission permission; // 權限
    private Thread apiThread;
    // 法人客戶聯絡人List資訊
    private List contactList; // 聯絡人列表
    private int imgRequestCode;
    private LinearLayout companyLayout;
    private LinearLayout contentLayout;
    private SwipeMenuListView listView;

    //已填欄位暫存	key=Position(Tab),value = ItemDynaObjValue(Json)
    // 頁面資料集合
    //page values keyed by emCustPage ordinal
    private HashMap pageValues = new HashMap<>();
    private boolean isValid = false;
    //是否系統回收過
    private boolean isSysRecovery = false;
    //C:公司,P:個人
    /**
     * Customer type code, "P" by default; other values are set elsewhere.
     */
    private String custType = "P";
    private String custCode = "";
    /**
     * -1 means no menu entry is selected; a valid selection is a zero-based index.
     *
     * -1 means no value is selected. The value is saved and restored under
     * BUNDLE_iNowProcValueIdx.
     */
    private int selectedIndex = -1; // 選單選取索引
    // 有無更新資料
    //記錄是否要刷新主頁
    private boolean dirty = false;
    private List<ItemLoadImage> dynaList = new ArrayList<>();
    //媒體類型選單項目
    private List attachedFiles = new ArrayList<>();
    /**
     * nonedef means no special field is targeted yet.
     */
    private DynaObjUtility.emDynaObj_SPFieldID spFieldId = DynaObjUtility.emDynaObj_SPFieldID.nonedef;
    private boolean isEditable = true;
    // 法人客戶聯絡人選單下拉項集合
    private List companyContactList = null;
    //是否已設定預設值
    // 是否執行預設事件
    private boolean isSetDefault = false;
    private JSONObject cacheJson = null; // 暫存 JSON 物件
    private boolean isSubmitting = false;
    private boolean isRefreshing = false;
    /**
     * Media picking allows a single item unless this is changed.
     */
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;
    private HashMap fileMap = new HashMap<>();
    private boolean isFirstLoad = true;

    private boolean autoRotate = false;
    private boolean applyWaterMark = false;
    private boolean isReadOnly = false;
    /**
     * Coordinate is the location format used when nothing else is requested.
     */
    private MDSLocationService.GPSInfoType defaultGpsType = MDSLocationService.GPSInfoType.Coordinate;
    //是否需要定位資訊
    private boolean needLocation = false;
    private boolean isCancelled = false;
    private boolean attachPending = false;
    /**
     * Starts from defaultGpsType, which is declared just above; field initializers run in
     * declaration order, so moving this line above that declaration would not compile.
     */
    private MDSLocationService.GPSInfoType gpsInfoType = defaultGpsType;

    //相機暫存檔路徑
    private String cameraFilePath = null;
    private String[] imagePathArray = null;
    private List imageItems = new ArrayList<>();
    private List fileItems = new ArrayList<>();
    private boolean isConfirm = false;
    /**
     * 暫存新增聯絡人明細, key 為列序號
     */
    private Map contactDetailMap = new HashMap<>(); // 聯絡人詳細資料 Map
    // 待傳檔案總筆數
    /**
     * Count of attachments still to be sent; zero means none are outstanding.
     */
    private int pendingAttachTotal = 0;
    private boolean isUpload = false;
    /**
     * Atomic so a completion step can be claimed once with compareAndSet even when several threads
     * finish at about the same time.
     */
    private AtomicBoolean completionFired = new AtomicBoolean(false);
    private List attachItems = new ArrayList<>();
    /** 點選之 附件檔 **/
    // 记录当前打开的Cust文件
    private ItemAppFile currentFile = null;
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
    /**
     * Count of files still to be processed, kept apart from the attachment count.
     */
    private int pendingFileTotal = 0;
    private boolean hasChanges = false;
    private JSONObject resultJson = null;
    private List contactItems = new ArrayList<>();
    /**
     * Starts at none until a company or contact page has been picked.
     */
    private emCustPage currentPage = emCustPage.none;
    /**
     * Records which request is in flight, so a shared result path can tell which call it is
     * handling; none means no request is active.
     *
     * Set just before reLoginBack when a response reports status "-2", and reset to none at the
     * start of every result case. A value other than none therefore means "waiting for re-login,
     * then retry", and the upload and location cases skip their follow-up work while it is set.
     */
    private NowActionStatus nowAction = NowActionStatus.none;
    //目前編輯類型
    /**
     * Combines the customer kind (personal or company), add or edit, and the custom variant; none
     * until a mode has been chosen.
     */
    private emEditType editType = emEditType.none;

    private List pendingItems = new ArrayList();
    // 確認是否為原檔
    private boolean isOriginal = false;
    /**
     * 非同步 API 回傳處理
     */
    private Handler asyncResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            BaseBundle bundle = msg.getData();
            boolean blnStatus = false;
            boolean blnNoNetwork = false;
            String strErrMsg = "";
            String strData = "";
            String strFileID, strItemAppFile, strItemAppFile_From, strFormKey;
            String strJobSn, strTraceSn;

            switch (msg.what) {
                case 10002:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strData = bundle.getString("AsyncData");

                    boolean blnIsOtherLogin = false;
                    if (blnStatus) {
                        InfoLoginApp sjdInfo = null;
                        sjdInfo = InfoLoginApp.convStringToItem(strData);
                        if (sjdInfo != null) {
                            String status = sjdInfo.getStatus();
                            if (status.equalsIgnoreCase("0")) {
                                setLogin_SuccParam(sjdInfo);
                                setCanAttachFileFlag(sjdInfo.getCan_attach_file());

                                // 登入成功狀況
                                setIsLoginSucc(true);
                            } else if (status.equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                                strErrMsg = isEmptyString(sjdInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : sjdInfo.getMsg();
                            } else {
                                strErrMsg = isEmptyString(sjdInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : sjdInfo.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strErrMsg);
                            // A missing or unparseable login reply falls back to the default login
                            // error so the check below always leads to the login screen.
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }

                            blnIsOtherLogin = false;
                        } //// END IF sjdInfo

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // Any message left at this point, including one from a server status other
                        // than "0", sends the user back to the login screen with it and ends
                        // handling, so the pending action is not replayed.
                        if (!isEmptyString(strErrMsg)) {
                            startLogin(custhist_cust_proc.this, strErrMsg, blnIsOtherLogin, strData);
                            return;
                        }

                        // Only reached after a successful login, so clearing the re-login flag
                        // here lets later "-2" replies start a new re-login.
                        setIsRunReLogin(false);

                        // Replays the call that was interrupted by a "-2" status. Each branch that
                        // sets nowAction before calling reLoginBack must have a matching case
                        // here, or the original request is silently dropped after login succeeds.
                        switch (nowAction) {
                            case getPersonalCustDetail:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_Get_PersonalCustDetail, true);
                                break;
                            case updPersonalCustDetail:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdPersonalCustDetail, true);
                                break;
                            case getPersonalCustDetail2:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetPersonalCustDetail2, true);
                                break;
                            case updPersonalCustDetail2:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdPersonalCustDetail2, true);
                                break;
                            case getCompanyCustDetail:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustDetail, true);
                                break;
                            case updCompanyCustCompData:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustCompData, true);
                                break;
                            case getCompanyCustDetail2:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustDetail2, true);
                                break;
                            case updCompanyCustDetail2:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustDetail2, true);
                                break;
                            case getCompanyCustContactData:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                break;
                            // deleteCompanyCustContactData replays tc_GetCompanyCustContactData,
                            // not a delete code, so after re-login only the contact list is
                            // fetched again.
                            case deleteCompanyCustContactData:
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                break;
                            case getUser:
                                loadUserList(true);
                                break;
                            case get_Location:
                                // Retries the location lookup using the title of the existing map
                                // item, so mapItem must already be set when get_Location is
                                // pending.
                                getLocationData(mapItem.getTitle());
                                break;
                            case send_image:
                            case send_file:
                                processUploadQueue(false, true);
                                break;
                        }
                    } else {
                        setIsRunReLogin(false);
                        closeLoading();
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strErrMsg) ? getResources().getString(R.string.err_LOGIN_default) : strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    } //// END IF Login
                    break;

                case 11214:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strData = bundle.getString("AsyncData");
                    nowAction = NowActionStatus.none;
                    if (blnStatus) {
                        InfoUserList sjdInfo = InfoUserList.convStringToItem(strData);

                        if (sjdInfo != null) {
                            String status = sjdInfo.getStatus();
                            if (status.equalsIgnoreCase("0")) {
                                // 使用者列表 ok
                                assignUsers = sjdInfo.getData();
                                setProjectList(sjdInfo.getProj());
                                setUsergroupList(sjdInfo.getUsergroup());
                                // selectedIndex starts at -1, so the picker receives -1 unless an
                                // item was chosen before the user list was requested.
                                launchAssignPicker(selectedIndex);
                            } else if (status.equalsIgnoreCase("-2")) {
                                nowAction = NowActionStatus.getUser;
                                // 需要重新登入
                                reLoginBack(context, asyncResultHandler);
                            } else {
                                strErrMsg = sjdInfo.getMsg();
                                if (strErrMsg.equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_GetUserList_default);
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetUserList_default);
                        }
                    } else {
                        // API 錯誤
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(R.string.err_GetUserList_default);
                        }
                    }

                    // Both server errors and transport errors end up as a toast, and nothing else
                    // happens. On success strErrMsg stays empty and the assign picker has already
                    // been opened.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        showToast(strErrMsg);
                        return;
                    }
                    break;

                case 14501:
                    // Starts from the default upload error. Every successful path overwrites it
                    // with the transport message, which is normally empty, so an empty value means
                    // "continue the queue".
                    String strErrMsg2 = getResources().getString(R.string.err_UploadAttachment_default);
                    AppApiUtility.AppAsyncTaskCode taskcode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strItemAppFile = bundle.getString("AsyncItemAppFile");
                    strItemAppFile_From = bundle.getString("AsyncItemAppFile_From");
                    strJobSn = bundle.getString("AsyncJobSn");
                    strTraceSn = bundle.getString("AsyncTraceSn");
                    strFileID = bundle.getString("AsyncFileID");
                    strData = bundle.getString("AsyncData");

                    // The key "AsyncFormKey " ends with a space; the sender must put the value
                    // under exactly this string, or the lookup returns null and the file is parsed
                    // without job, trace and form identifiers.
                    strFormKey = bundle.getString("AsyncFormKey ");
                    ItemAppFormKey form_key = ItemAppFormKey.convStringToItem(strFormKey);

                    ItemAppFile itemFile = null;
                    nowAction = NowActionStatus.none;

                    if (form_key != null) {
                        itemFile = ItemAppFile.convStringToItem(strItemAppFile, strJobSn, strTraceSn, form_key.getForm_id(), form_key.getForm_sn());
                    } else {
                        itemFile = ItemAppFile.convStringToItem(strItemAppFile);
                    }

                    if (blnStatus) {
                        InfoUploadAttachment upload_item = InfoUploadAttachment.convStringToItem(strData);
                        if (upload_item != null) {
                            String status = upload_item.getStatus();
                            if (status.equalsIgnoreCase("0")) {
                                String strFileID_new = upload_item.getFileID();
                                // The server can assign a new ID to an uploaded file. The dyna
                                // form entry is then rewritten from the old ID and return value to
                                // the new ones so later submissions refer to the server's ID.
                                if (!strFileID_new.equalsIgnoreCase(strFileID)) {
                                    // 調整 ID 值
                                    String strSendString = ItemAppFile.getFormAppFileReturnValue(itemFile);
                                    String strEndString = ItemAppFile.replyFormAppFileReturnValueID(itemFile, strFileID_new);
                                    dynaObj.updateFileItemId(strFileID, strSendString, strFileID_new, strEndString);
                                }
                                strErrMsg2 = strErrMsg;
                            } else if (status.equalsIgnoreCase("-2")) {
                                // Marked send_file so that after re-login processUploadQueue
                                // resumes the queue. Because nowAction is no longer none, the
                                // error and queue steps below are skipped.
                                nowAction = NowActionStatus.send_file;
                                // 需要重新登入
                                reLoginBack(context, asyncResultHandler);
                                strErrMsg2 = strErrMsg;
                            } else {
                                // If the server gives no message for a non-zero status, the
                                // default upload error stays in place and is shown.
                                if (!upload_item.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg2 = upload_item.getMsg();
                                }
                            }
                        }
                    } else {
                        if (!isEmptyString(strErrMsg)) {
                            strErrMsg2 = strErrMsg;
                        }
                    }

                    // Skipped while a re-login is pending. Otherwise an error stops the upload
                    // queue and shows a dialog; success moves on to the next queued item.
                    if (nowAction == NowActionStatus.none) {
                        if (!isEmptyString(strErrMsg2)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    strErrMsg2, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            processUploadQueue(false, false);
                        }
                    }
                    break;

                case 14502:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strFileID = bundle.getString("AsyncFileID");

                    if (blnStatus) {
                        // 檔案下載動作結束
                    } else {
                        // 下載 API 錯誤
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }

                    // 錯誤訊息
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(
                                getResources().getString(R.string.dlg_ErrorTitle),
                                strErrMsg, false, AlertDialogHelper.MessageType.alert);
                    } else {
                        // With no error, the download is finished and the chosen attachment's
                        // actions are offered for currentFile.
                        showAttachAction(context, currentFile);
                    }
                    break;

                case 10064:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    String strFileID2 = bundle.getString("AsyncFileID");
                    strData = bundle.getString("AsyncData");
                    strFormKey = bundle.getString("AsyncFormKey ");
                    nowAction = NowActionStatus.none;

                    if (blnStatus) {
                        // 編輯 dyna item id
                        InfoSentFormDataAtt share_item = InfoSentFormDataAtt.convStringToItem(strData);
                        if (share_item != null) {
                            String status = share_item.getStatus();
                            if (status.equalsIgnoreCase("0")) {
                                // Same ID reconciliation as for files, but for image items: the
                                // local ID is replaced only when the server returned a different
                                // one.
                                if (!strFileID2.equalsIgnoreCase(share_item.getFileID())) {
                                    dynaObj.updateImageItemId(strFileID2, share_item.getFileID());
                                }
                            } else if (status.equalsIgnoreCase("-2")) {
                                // 需要重新登入，再重新呼叫此 API
                                nowAction = NowActionStatus.send_image;
                                reLoginBack(context, asyncResultHandler);
                            } else {
                                strErrMsg = share_item.getMsg();
                                if (isEmptyString(strErrMsg)) {
                                    strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg());
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg());
                        } //// END IF
                    } else {
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg());
                        }
                    }

                    // Mirrors the file upload path. An empty error continues the upload queue, and
                    // any error stops it after closing the loading indicator.
                    if (nowAction == NowActionStatus.none) {
                        if (!isEmptyString(strErrMsg)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_ErrorTitle),
                                    strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            processUploadQueue(false, false);
                        }
                    }
                    break;

                case 10053:
                    blnStatus = bundle.getBoolean("AsyncStatus");
                    blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strErrMsg = bundle.getString("AsyncErrMsg");
                    strData = bundle.getString("AsyncData");
                    nowAction = NowActionStatus.none;

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_GetLocation_BACK.Status=" + blnStatus);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_GetLocation_BACK.strMsg=" + strErrMsg);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_GetLocation_BACK.strData=" + strData);

                    if (blnStatus) {
                        InfoGetLocation sjdInfo = InfoGetLocation.convStringToItem(strData);

                        if (sjdInfo != null) {
                            String status = sjdInfo.getStatus();
                            if (isStringEqualsIgnoreCase(status, "0")) {
                                // A map item is created only when none exists, taking its title
                                // from the server's job location. An existing item keeps its title
                                // and only gets new coordinates.
                                if(mapItem == null) {
                                    mapItem = new ItemMap();
                                    mapItem.setTitle(sjdInfo.getJob_location());
                                }
                                mapItem.setLat(sjdInfo.getJob_location_lat());
                                mapItem.setLng(sjdInfo.getJob_location_long());
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "AAA=" + ItemMap.convItemToString(mapItem));
                            } else if (status.equalsIgnoreCase("-2")) {
                                nowAction = NowActionStatus.get_Location;
                                // 需要重新登入
                                reLoginBack(context, asyncResultHandler);
                            } else {
                                if (sjdInfo.getMsg().equalsIgnoreCase("")) {
                                    strErrMsg = getResources().getString(R.string.err_GetLocation_msg);
                                } else {
                                    strErrMsg = sjdInfo.getMsg();
                                }
                            }
                        } else {
                            strErrMsg = getResources().getString(R.string.err_GetLocation_msg);
                        }
                    } else {
                        // API 錯誤
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ErrMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(R.string.err_GetLocation_msg);
                        }
                    }

                    // Runs even when strErrMsg was set, so the error text is never shown here.
                    // mapItem must not be null at this point, which is not guaranteed when the
                    // lookup failed before any map item existed.
                    if (nowAction == NowActionStatus.none) {
                        getMapLocation(mapItem.getTitle(), mapItem);
                    }
                    break;

            }
        }
    };
    /**
     * 選擇路徑
     */
    private Handler photoChoiceHandler = new Handler() {

        public void handleMessage(Message msg) {
            BaseBundle bundle;

            custhist_cust_proc.this.hideSoftInputWindow();

            switch (msg.what) {
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    bundle = msg.getData();
                    String strData = bundle.getString("data");
                    ItemListData itemListData = ItemListData.convStringToItem(strData);

                    // Keys "2" and "3" are the original-size variants of "0" (camera) and "1"
                    // (gallery). isOriginal is recorded before the photo action starts so that the
                    // result handling can read it.
                    if (itemListData.getKey().equalsIgnoreCase("2") || itemListData.getKey().equalsIgnoreCase("3")) {
                        isOriginal = true;  // 原圖
                    } else {
                        isOriginal = false; // 縮圖
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "handler_Dialog.isOriginal_g=" + isOriginal);

                    // The camera is used only when external storage is mounted; otherwise the user
                    // is told an SD card is needed.
                    if (itemListData.getKey().equalsIgnoreCase("0") || itemListData.getKey().equalsIgnoreCase("2")) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                            doTakePhoto();          // 拍照
                        else {
                            showOther(context.getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    context.getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (itemListData.getKey().equalsIgnoreCase("1") || itemListData.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();   // 從相簿選擇
                    }
                    break;
                // 2004 only closes the choice dialog, with no action taken.
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * 選擇路徑
     */
    private Handler videoChoiceHandler = new Handler() {

        public void handleMessage(Message msg) {
            BaseBundle bundle;

            custhist_cust_proc.this.hideSoftInputWindow();

            switch (msg.what) {
                case 2001:
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    bundle = msg.getData();
                    String strData = bundle.getString("data");
                    ItemListData itemListData = ItemListData.convStringToItem(strData);

                    // Key "1" opens the file chooser; any other key, including unexpected ones,
                    // starts video recording.
                    if (itemListData.getKey().equalsIgnoreCase("1")) {
                        showFileSelect();       // 選擇檔案
                    } else {
                        doTakeVideo();          // 錄影
                    }
                    break;
                case 2004:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Handles the result of the open/save choice dialog. Message 2001 carries the choice, 2004
     * means the dialog was cancelled; any other code is ignored.
     */
    private Handler fileActionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();//隐藏输入法

            final Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (dialog != null)
                        dialog.dismiss();

                    // Only one worker runs at a time: any previous open/save thread is stopped
                    // before a new one replaces it, so two file actions on currentFile cannot
                    // overlap.
                    stopThread(workerThread);
                    workerThread = new Thread() {
                        @Override
                        public void run() {
                            String sErrMsg = "";

                            // The chosen menu item arrives as a serialized string under "data";
                            // its key selects the action ("0" open, "1" save) and its show data
                            // carries the file id it was built for.
                            ItemListData itemLD = ItemListData.convStringToItem(bundle.getString("data"));
                            String sMsgInfo = itemLD.getShowData();
                            if (itemLD.getKey().equalsIgnoreCase("0")) {// Open the file information
                                // The open only proceeds when the menu's file id still matches
                                // currentFile, so a stale menu for a file that has since changed
                                // or been cleared reports an error instead of opening the wrong
                                // file.
                                if (currentFile != null && isStringEqualsIgnoreCase(currentFile.getFile_id(), sMsgInfo)) {// 符合打开文件的FileID
                                    AppUtility.emFileType fType = getFileType(currentFile.getFile_name().toLowerCase());
                                    // Generic application files have no fixed viewer type, so the
                                    // user is asked to pick a media type first; the choice comes
                                    // back through mediaTypeHandler.
                                    if (fType == AppUtility.emFileType.FT_application) {
                                        // 显示对Mine的类型进行选择
                                        showMediaTypeSelect(context, currentFile);
                                    } else
                                        sErrMsg = openAttachFile(context, currentFile, fType.getType());// Application open files
                                } else
                                    sErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                            } else if (itemLD.getKey().equalsIgnoreCase("1")) {// save the file to the default Download file under the phone
                                // The save branch does not check currentFile here; it is passed to
                                // the save call as it stands, even when null.
                                sErrMsg = callSaveFileToSDCardDownload(currentFile);
                            }

                            // An empty message means success; any text, from either branch, is
                            // shown as an error dialog.
                            if (!isEmptyString(sErrMsg)) {
                                alertDialogHelper.showMessageDialog(
                                        getResources().getString(
                                                R.string.dlg_ErrorTitle),
                                        sErrMsg, false,
                                        AlertDialogHelper.MessageType.alert);
                            }
                        }
                    };

                    workerThread.start();
                    break;
                case 2004:// cancelled
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles the media type picked for a generic application file. Unlike fileActionHandler, the
     * open runs here on the handler's thread rather than on a worker thread.
     */
    private Handler mediaTypeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();//隐藏输入法

            final Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (dialog != null)
                        dialog.dismiss();

                    ItemListData itemLD = ItemListData.convStringToItem(bundle.getString("data"));
                    String sMsgInfo = itemLD.getShowData();
                    String sErrMsg;
                    // Same file id check as in fileActionHandler, so a choice made for another
                    // file is rejected.
                    if (currentFile != null && isStringEqualsIgnoreCase(currentFile.getFile_id(), sMsgInfo)) {// 符合打开文件的FileID
                        // The item key is the media type code, which decides how the file is
                        // opened.
                        AppUtility.emMediaType mType = AppUtility.emMediaType.getMediaTypeByCode(itemLD.getKey());
                        sErrMsg = openAttachFile(context, currentFile, mType.getTypeCode());// Application open files
                    } else
                        sErrMsg = getResources().getString(R.string.err_msg_FileAttachOpen);

                    if (!isEmptyString(sErrMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:// cancelled
                    // Cancelling the media type choice clears currentFile, so a later open or
                    // media type result no longer matches any file id and reports an error.
                    currentFile = null;
                    if (dialog != null)
                        dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    // 对话框显示的Handler
    private Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();//隐藏输入法

            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 70101:
                    // 显示File Save进度
                    int intFileRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intFileRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    if (activityResultCallback != null) {
                        // 显示处理进度窗口
                        activityResultCallback.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intFileRate);
                    }
                    break;
                case 70102:
                    // 结束File Save进度
                    if (activityResultCallback != null) {
                        activityResultCallback.closeRateDialog("File_Save_to_SDCard");
                    }
                    break;
                case 70103:
                    // 更新File Save进度
                    int intFRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intFRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intFRate);
                    // Rate updates are dropped unless the progress dialog is tracking a rate, so
                    // an update arriving before 70101 or after a close is ignored.
                    if (activityResultCallback != null && activityResultCallback.isRateTracking()) {
                        activityResultCallback.setRate("File_Save_to_SDCard", intFRate);
                    }

                    break;
                case 70104:
                    // 结束File Save进度
                    int intRate = 0;
                    if (bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
                        intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (bundle.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = bundle.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    if (activityResultCallback != null) {
                        // 关闭处理进度窗口
                        activityResultCallback.closeRateDialog("File_Save_to_SDCard");
                    }

                    // The save error is shown only as a toast, after the dialog has been closed.
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private List itemList = new ArrayList();
    private String cachedValue = "";
    private static final String TAG = logTag;
    private Intent savedResultData;
    private ImageFileUtility attachmentFileStore;
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData;
    private Thread mapThread;
    private AppAsyncTask.GetLocationTask getLocationTask;
    private AppAsyncTask.ProcSentAttFileTask sendAttachTaskBackup;
    private List tagList;
    private SwipeMenuListView mSwipeListView;
    /**
     * -1 means no row is waiting for a picker or lookup result.
     */
    private int currentItemIndex = -1;
    private boolean isInitializing = false;
    private List recordList = new ArrayList<>();
    private List cachedValues = null;
    private JSONObject attachJson = null;
    private boolean directPick = false;
    private boolean editFlag = false;
    private HashMap waterMarkSettings = new HashMap<>();
    private List loadImageList = new ArrayList<>();
    private JSONObject fileJson = null;
    private String referValue = "";
    /**
     * Cancelling the location progress dialog stops the location request as well.
     */
    DialogInterface.OnCancelListener locationCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            custhist_cust_proc.this.cancleGetLocation();
        }
    };
    private int processCount = 0;
    private DynaObj.DynaObjListener dynaObjListener = new DynaObj.DynaObjListener() {
        @Override
        public void onItemRemoved(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setSPDataUpdateOnClick");
            if (custhist_cust_proc.this.dynaObj != null) {
                ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
                String soption_value = itemValue.getItem_value();
                custhist_cust_proc.this.openSpDataEdit(itemValue.getItem_id(), soption_value, itemValue.getRow_sn());
            }
        }

        @Override
        public void onOptionListClick(int iShowValueIdx, ItemDynaObjItem item) {
            DynaObjUtility.emOptionId optionID = DynaObjUtility.emOptionId.getOptionID(item.getOption_id());
            // The option's use_api value picks the lookup, ignoring case. The row index is saved
            // before the lookup so its result can be written back to this row. Any other value
            // does nothing.
            if (custhist_cust_proc.this.isStringEqualsIgnoreCase(optionID.getUse_api(), "get_UserList")) {
                custhist_cust_proc.this.currentItemIndex = iShowValueIdx;
                custhist_cust_proc.this.loadUserList(true);
                return;
            }
            if (custhist_cust_proc.this.isStringEqualsIgnoreCase(optionID.getUse_api(), "get_ItemList")) {
                custhist_cust_proc.this.currentItemIndex = iShowValueIdx;
                custhist_cust_proc.this.selectedIndex = iShowValueIdx;
                custhist_cust_proc.this.openItemFilter(iShowValueIdx);
            }
        }

        @Override
        public void onDataChanged() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "onDataChang=");
            if (custhist_cust_proc.this.adapter != null) {
                custhist_cust_proc.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCheckChanged(int iShowValueIdx, boolean showOnly) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setSPDataMapOnClick");
            // After this block mapItem is never null, so the map code below does not need to check
            // it again.
            custhist_cust_proc.this.mapItem = custhist_cust_proc.this.dynaObj.buildItemMap();
            if (custhist_cust_proc.this.mapItem == null) {
                custhist_cust_proc.this.mapItem = new ItemMap();
            }
            // View-only mode shows a map only when both latitude and longitude are non-empty. The
            // subtitle is always blank. Otherwise the user gets a "no location" toast and no
            // lookup is started.
            if (showOnly) {
                if (custhist_cust_proc.this.mapItem != null
                        && !custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getLat())
                        && !custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getLng())) {
                    ItemMap showItem = new ItemMap();
                    showItem.setTitle(custhist_cust_proc.this.mapItem.getTitle());
                    showItem.setSubtitle("");
                    showItem.setLat(custhist_cust_proc.this.mapItem.getLat());
                    showItem.setLng(custhist_cust_proc.this.mapItem.getLng());
                    // Any error from showMap is dropped, so a failed map view ends the click
                    // quietly.
                    try {
                        custhist_cust_proc.this.showMap(showItem);
                    } catch (Exception ex) {
                    }
                    return;
                }
                custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                        .getString(com.zallalio.servicejdc.app.R.string.schedule_jobadd_msg_nolocation));
                return;
            }
            // Map lookup runs on a worker thread, so the loading dialog has to be posted back to
            // the UI thread. The lookups below also run on this thread, not on the UI thread.
            custhist_cust_proc.this.mapThread = new Thread() {
                @Override
                public void run() {
                    ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            custhist_cust_proc.this.showLoading(custhist_cust_proc.this.context,
                                    AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                        }
                    });
                    // A titled place without coordinates is looked up by its title first
                    if (!custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getTitle())) {
                        if (custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getLat())
                                || custhist_cust_proc.this.isEmptyString(custhist_cust_proc.this.mapItem.getLng())) {
                            custhist_cust_proc.this.getLocationData(custhist_cust_proc.this.mapItem.getTitle());
                            return;
                        }
                    }
                    custhist_cust_proc.this.getMapLocation(custhist_cust_proc.this.mapItem.getTitle(),
                            custhist_cust_proc.this.mapItem);
                }
            };
            custhist_cust_proc.this.mapThread.start();
        }

        @Override
        public void onInitStart() {
        }

        @Override
        public void hideLoading() {
            custhist_cust_proc.this.closeLoading();
        }

        @Override
        public void onItemRemoved2(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "showFileItem");
            if (custhist_cust_proc.this.adapter != null) {
                custhist_cust_proc.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFlagChanged(int iShowValueIdx, boolean pickDirect) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setImageItemOnClick");
            ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
            if (itemValue != null) {
                HashMap<String, String> localHashMap = custhist_cust_proc.this.dynaObj.getItem(itemValue.getItem_id())
                        .getItem_attrsMap();
                // An empty value means nothing is attached yet, so a tap starts adding an image. A
                // filled value opens the existing image instead.
                if (custhist_cust_proc.this.isEmptyString(itemValue.getItem_value())) {
                    if (custhist_cust_proc.this.getCanAttachFileFlag()) {
                        custhist_cust_proc.this.currentItemIndex = iShowValueIdx;
                        if (localHashMap != null
                                && !localHashMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                            ItemAppWaterMarkData.WaterMarkSettings cameraSetting = ItemAppWaterMarkData.WaterMarkSettings.watermark_camera;
                            localHashMap.put(cameraSetting.name(), cameraSetting.getDef());
                        }
                        // waterMarkSettings is a field, so values from an earlier click stay in
                        // it. On each click only the camera and album keys are overwritten with
                        // this item's values.
                        HashMap settings = custhist_cust_proc.this.waterMarkSettings;
                        DynamicDataObject.DynamicObjectAttr watermark_camera = DynamicDataObject.DynamicObjectAttr.watermark_camera;
                        settings.put(watermark_camera.getCode(), localHashMap.get(watermark_camera.getCode()));
                        DynamicDataObject.DynamicObjectAttr watermark_album = DynamicDataObject.DynamicObjectAttr.watermark_album;
                        if (!localHashMap.containsKey(watermark_album.getCode())) {
                            ItemAppWaterMarkData.WaterMarkSettings albumSetting = ItemAppWaterMarkData.WaterMarkSettings.watermark_album;
                            localHashMap.put(albumSetting.name(), albumSetting.getDef());
                        }
                        custhist_cust_proc.this.waterMarkSettings.put(watermark_album.getCode(),
                                localHashMap.get(watermark_album.getCode()));

                        // Watermark data is prepared when either the camera or the album setting
                        // is "Y", ignoring case.
                        if (custhist_cust_proc.this.waterMarkSettings.size() > 0
                                && ((custhist_cust_proc.this.waterMarkSettings.containsKey(watermark_camera.getCode())
                                && ((String) custhist_cust_proc.this.waterMarkSettings.get(watermark_camera.getCode())).equalsIgnoreCase("Y"))
                                || (custhist_cust_proc.this.waterMarkSettings.containsKey(watermark_album.getCode())
                                && ((String) custhist_cust_proc.this.waterMarkSettings.get(watermark_album.getCode())).equalsIgnoreCase("Y")))) {
                            DynamicDataObject.DynamicObjectAttr watermark = DynamicDataObject.DynamicObjectAttr.watermark;
                            if (localHashMap.containsKey(watermark.getCode())) {
                                String watermarkText = localHashMap.get(watermark.getCode());
                                custhist_cust_proc.this.infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                custhist_cust_proc.this.infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(watermarkText)
                                        .getItemAppWaterMarkData());
                                if (watermarkText != null) {
                                    // needLocation changes only when the item has a watermark
                                    // attribute. In every other case it keeps the value left by
                                    // the previous item.
                                    custhist_cust_proc.this.needLocation = watermarkText.contains("|sys|[location]");
                                }
                            }
                            DynamicDataObject.DynamicObjectAttr watermark_color = DynamicDataObject.DynamicObjectAttr.watermark_color;
                            if (localHashMap.containsKey(watermark_color.getCode())
                                    && !localHashMap.get(watermark_color.getCode()).equalsIgnoreCase("")) {
                                String watermarkColor = localHashMap.get(watermark_color.getCode());
                                // The colour is stored as an app parameter, not on this item, so
                                // it also affects later watermarks until something replaces it.
                                custhist_cust_proc.this.appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save,
                                        watermarkColor, true, false);
                            }
                            DynamicDataObject.DynamicObjectAttr watermark_size = DynamicDataObject.DynamicObjectAttr.watermark_size;
                            if (localHashMap.containsKey(watermark_size.getCode())
                                    && !localHashMap.get(watermark_size.getCode()).equalsIgnoreCase("")) {
                                String watermarkSize = localHashMap.get(watermark_size.getCode());
                                // The size is applied only when watermark data was built on this
                                // click and the text is numeric with an optional decimal point.
                                // Any other value leaves the default size in place.
                                if (custhist_cust_proc.this.infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(watermarkSize)) {
                                    custhist_cust_proc.this.infoItemAppWaterMarkData.watermark_size = Float.parseFloat(watermarkSize);
                                }
                            }
                        }
                        // A direct pick opens the picker at once and skips the choice dialog.
                        // directPick is recorded only on the dialog path, where it is always
                        // false.
                        if (pickDirect) {
                            custhist_cust_proc.this.showPhotoPickDialog2(false);
                            return;
                        }
                        custhist_cust_proc.this.directPick = pickDirect;
                        custhist_cust_proc.this.showPhotoPickDialog(false);
                        return;
                    }
                    custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                            .getString(com.zallalio.servicejdc.app.R.string.schedule_note_msg_cannot_att_file), 80);
                    return;
                }
                ItemLoadImage itemLoadimage = custhist_cust_proc.this.dynaObj.getImage(itemValue.getItem_value());
                if (itemLoadimage != null) {
                    custhist_cust_proc.this.showImageView(itemLoadimage, false);
                }
            }
        }

        @Override
        public void onTextChanged2(int iPostion, String sErrMessage) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setNumberError.sErrMessage=" + sErrMessage);
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setNumberError.iPostion=" + iPostion);
            // The list scrolls to the bad field only when there is a message and the position is
            // valid. The field ends up 50 pixels from the top.
            if (!custhist_cust_proc.this.isEmptyString(sErrMessage) && iPostion >= 0) {
                custhist_cust_proc.this.listView.setSelectionFromTop(iPostion, 50);
            }
        }

        @Override
        public void onInitEnd() {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "initEnd");
            // Clear the initializing flag before anything else, so onFormReady and the steps after
            // it see a finished form. The order is: mark ready, replay the activity result saved
            // while the form was loading, start image loading, then show the data. Replaying the
            // saved result earlier would apply it to fields that do not exist yet.
            custhist_cust_proc.this.isInitializing = false;
            custhist_cust_proc.this.setCustDefaultValue2();
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "showData.setResultData");
            custhist_cust_proc.this.setResultData(custhist_cust_proc.this.savedRequestCode,
                    custhist_cust_proc.this.savedResultCode, custhist_cust_proc.this.launchIntent);
            custhist_cust_proc.this.runGetImageProcess();
            custhist_cust_proc.this.showData();
        }

        @Override
        public void onImageLoaded(int iShowValueIdx, ImageView imageView) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "showImageItem");
            ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
            ItemLoadImage itemLoadImage = custhist_cust_proc.this.dynaObj.getImage(itemValue.getItem_value());
            if (itemLoadImage != null) {
                TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                        "showImageItem.itemValue.getItem_value()=" + itemValue.getItem_value());
                TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                        "showImageItem.itemValue.getItem_value()=" + itemValue.getItem_value());
                TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                        "showImageItem.itemLoadImage.getLoadingStatus()=" + itemLoadImage.getLoadingStatus());
                // Only images that have finished loading are drawn. Others keep whatever the view
                // already shows.
                if (itemLoadImage.getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                    imageView.setImageDrawable(custhist_cust_proc.this.attachmentFileStore.getImageDrawable(itemValue.getItem_value()));
                    imageView.setVisibility(View.VISIBLE);
                    TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                            "showImageItem.itemLoadImage.getLoadingStatus()=" + itemLoadImage.getLoadingStatus());
                    boolean isOriginal = custhist_cust_proc.this.attachmentFileStore.isOriginalImage(itemValue.getItem_value());
                    // The view's tag under tag_image_view_original holds the label that marks an
                    // original-size image. If the view has no such tag, the label is skipped.
                    View originalTag = (TextView) imageView.getTag(com.zallalio.servicejdc.app.R.id.tag_image_view_original);
                    if (originalTag != null) {
                        if (isOriginal) {
                            originalTag.setVisibility(View.VISIBLE);
                            return;
                        }
                        originalTag.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void focusItem(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setSPDataDelOnClick");
            if (custhist_cust_proc.this.dynaObj != null) {
                // An empty message from removeSPData means the row was removed. Any other text is
                // shown as the reason it was not.
                String sErrMessage = custhist_cust_proc.this.dynaObj.removeValueAt(iShowValueIdx);
                if (custhist_cust_proc.this.isEmptyString(sErrMessage)) {
                    // contactList is kept in step with the form only on the contact page, and only
                    // when the index is in range. On other pages only the form data is removed.
                    if (custhist_cust_proc.this.currentPage == emCustPage.contact && custhist_cust_proc.this.contactList != null
                            && custhist_cust_proc.this.contactList.size() > iShowValueIdx) {
                        custhist_cust_proc.this.contactList.remove(iShowValueIdx);
                    }
                    custhist_cust_proc.this.adapter.notifyDataSetChanged();
                    return;
                }
                custhist_cust_proc.this.showToast(sErrMessage);
            }
        }

        @Override
        public void onFieldFocused(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "onImageItemClear");
            ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
            // The cached image is removed first, while its value is still known. Then the row
            // value and its display text are set to empty strings.
            custhist_cust_proc.this.dynaObj.removeImageItem(itemValue.getItem_value());
            custhist_cust_proc.this.dynaObj.updateShownValue(iShowValueIdx, "", "");
            custhist_cust_proc.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void hideItem(int iShowValueIdx) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setFileItemOnClick");
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setFileItemOnClick.iShowValueIdx=" + iShowValueIdx);
            ItemDynaObjValue itemValue = custhist_cust_proc.this.dynaObj.getShownValue(iShowValueIdx);
            HashMap<String, String> localHashMap = custhist_cust_proc.this.dynaObj.getItem(itemValue.getItem_id()).getItem_attrsMap();
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setFileItemOnClick.mItemValue!=null");
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                    "setFileItemOnClick.mItemValue.getItem_value()=" + itemValue.getItem_value());
            if (custhist_cust_proc.this.isEmptyString(itemValue.getItem_value())) {
                if (custhist_cust_proc.this.getCanAttachFileFlag()) {
                    custhist_cust_proc.this.currentItemIndex = iShowValueIdx;
                    String sGetFileType;
                    // file_src defaults to "1" when the item has no attributes or no file_src
                    // entry. A value that matches none of the three types leaves fileActionType as
                    // it was from the last pick.
                    if (localHashMap != null) {
                        DynamicDataObject.DynamicObjectAttr file_src = DynamicDataObject.DynamicObjectAttr.file_src;
                        if (localHashMap.containsKey(file_src.getCode())) {
                            sGetFileType = localHashMap.get(file_src.getCode());
                        } else {
                            sGetFileType = "1";
                        }
                    } else {
                        sGetFileType = "1";
                    }
                    if (sGetFileType != null) {
                        AppUtilityEnum.FileActionType both = AppUtilityEnum.FileActionType.both;
                        if (sGetFileType.equals(both.getType())) {
                            custhist_cust_proc.this.fileActionType = both;
                        } else {
                            AppUtilityEnum.FileActionType video = AppUtilityEnum.FileActionType.video;
                            if (sGetFileType.equals(video.getType())) {
                                custhist_cust_proc.this.fileActionType = video;
                            } else {
                                AppUtilityEnum.FileActionType file = AppUtilityEnum.FileActionType.file;
                                if (sGetFileType.equals(file.getType())) {
                                    custhist_cust_proc.this.fileActionType = file;
                                }
                            }
                        }
                    }
                    TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setFileItemOnClick.sGetFileType=" + sGetFileType);
                    List permissions = new ArrayList<>();
                    // Storage write permission is requested only on API 28 and below.
                    // When permission is still missing, the
                    // pick stops here. Request code 7002 carries the flow on in the permission
                    // result handler.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(custhist_cust_proc.this.context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (!permissions.isEmpty()) {
                        String[] permissionArray = (String[]) permissions.toArray(new String[permissions.size()]);
                        ActivityCompat.requestPermissions(custhist_cust_proc.this, permissionArray, 7002);
                        return;
                    }
                    custhist_cust_proc.this.doPickFileAction(custhist_cust_proc.this.fileActionType);
                    return;
                }
                custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                        .getString(com.zallalio.servicejdc.app.R.string.schedule_note_msg_cannot_att_file), 80);
                return;
            }
            // The first part of the split value is the file id. The file is looked up in three
            // places, in this order: the DynaObj cache, the fileJson map from the server, and
            // finally a file built from the split parts. Only the built file is added to the
            // cache, under this row's index.
            String[] arrayOfString = custhist_cust_proc.this.dynaObj.splitValue(itemValue.getItem_value());
            if (arrayOfString != null) {
                String sFileId = arrayOfString[0];
                ItemAppFile itemAppFile;
                if (custhist_cust_proc.this.dynaObj.hasFile(sFileId)) {
                    itemAppFile = custhist_cust_proc.this.dynaObj.getFile(sFileId);
                } else {
                    if (custhist_cust_proc.this.fileJson != null && custhist_cust_proc.this.fileJson.has(sFileId)) {
                        try {
                            itemAppFile = ItemAppFile.convStringToItem(custhist_cust_proc.this.fileJson.getString(sFileId));
                        } catch (JSONException ex) {
                            // A malformed JSON entry is turned into an unchecked exception, so it
                            // ends the tap handler instead of opening a broken file.
                            throw new RuntimeException(ex);
                        }
                    } else {
                        itemAppFile = null;
                    }
                    if (itemAppFile == null) {
                        itemAppFile = DynaObjUtility.createEmptyFile(arrayOfString, true);
                        custhist_cust_proc.this.dynaObj.addFileItem(iShowValueIdx, itemAppFile);
                    }
                }
                custhist_cust_proc.this.currentFile = itemAppFile;
                custhist_cust_proc.this.callFileProcess(itemAppFile);
            }
        }

        @Override
        public void showLoading(AppBaseActivity.LoadingMessage message, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
            ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    custhist_cust_proc.this.showLoading(custhist_cust_proc.this.context, message, cancelable, cancelListener);
                }
            });
        }

        @Override
        public void onValueUpdated(ItemDynaObjValue itemValue) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "loadFileItem");
            if (itemValue != null && !custhist_cust_proc.this.isEmptyString(itemValue.getItem_value())) {
                String[] arrayOfString = custhist_cust_proc.this.dynaObj.splitValue(itemValue.getItem_value());
                if (arrayOfString != null) {
                    String sFileId = arrayOfString[0];
                    if (!custhist_cust_proc.this.dynaObj.hasFile(sFileId)) {
                        ItemAppFile itemAppFile;
                        if (custhist_cust_proc.this.fileJson != null && custhist_cust_proc.this.fileJson.has(sFileId)) {
                            try {
                                itemAppFile = ItemAppFile.convStringToItem(custhist_cust_proc.this.fileJson.getString(sFileId));
                            } catch (JSONException ex) {
                                throw new RuntimeException(ex);
                            }
                        } else {
                            itemAppFile = null;
                        }
                        ItemAppFile loadedFile = itemAppFile == null ? DynaObjUtility.createEmptyFile(arrayOfString, true) : itemAppFile;
                        // Files preloaded while the form loads are added with index -1, not tied
                        // to a shown row. This differs from the tap path above.
                        custhist_cust_proc.this.dynaObj.addFileItem(-1, loadedFile);
                    }
                }
            }
        }

        @Override
        public void onItemSelected(int iItemIdx) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "setSPDataAddOnClick");
            if (custhist_cust_proc.this.dynaObj != null) {
                // A negative item index is rejected with a parameter error before it can be used
                // to read getItems().
                if (iItemIdx < 0) {
                    custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                            .getString(com.zallalio.servicejdc.app.R.string.err_msg_param_error));
                    return;
                }
                ItemDynaObjItem mItemDynaObjItem = (ItemDynaObjItem) custhist_cust_proc.this.dynaObj.getItems().get(iItemIdx);
                // An empty value and row -1 open the editor for a new row. The update path passes
                // the row's own sn instead.
                custhist_cust_proc.this.openSpDataEdit(mItemDynaObjItem.getItem_id(), "", -1);
                TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                        "setSPDataAddOnClick.mItemDynaObjItem" + mItemDynaObjItem.getItem_name());
            }
        }

        @Override
        public void onAddItem(int iShowValueIdx) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "onFileItemClear");
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "onFileItemClear.iShowValueIdx=" + iShowValueIdx);
            if (custhist_cust_proc.this.dynaObj != null) {
                custhist_cust_proc.this.dynaObj.deleteFileItem(iShowValueIdx);
            }
        }

        @Override
        public void onImageValueLoaded(ItemDynaObjValue itemValue) {
            TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(verbose, custhist_cust_proc.TAG, "loadImageItem");
            if (itemValue != null && !custhist_cust_proc.this.isEmptyString(itemValue.getItem_value())) {
                ItemLoadImage itemLoadImage;
                // Images are cached by their value string. The first time one is seen, the
                // matching attachJson entry is attached. If that entry marks the image as
                // downloaded, the image starts out as finished.
                if (!custhist_cust_proc.this.dynaObj.hasImage(itemValue.getItem_value())) {
                    itemLoadImage = DynaObjUtility.createEmptyLoadItem(itemValue.getItem_value(), true);
                    TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                            "loadImageItem.itemValue.getItem_value()=" + itemValue.getItem_value());
                    if (custhist_cust_proc.this.attachJson != null && custhist_cust_proc.this.attachJson.has(itemValue.getItem_value())) {
                        try {
                            ItemFormAttach mItemFormAttach = ItemFormAttach.convStringToItem(
                                    custhist_cust_proc.this.attachJson.getString(itemValue.getItem_value()));
                            itemLoadImage.setItemAtt(mItemFormAttach);
                            TraceUtility.traceData(verbose, custhist_cust_proc.TAG,
                                    "loadImageItem.mItemFormAttach.getApp_is_download()=" + mItemFormAttach.getApp_is_download());
                            if (custhist_cust_proc.this.isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_download(), "Y")) {
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }
                        } catch (JSONException ex) {
                            throw new RuntimeException(ex);
                        }
                    }
                    custhist_cust_proc.this.dynaObj.addImageAttach(itemLoadImage);
                } else {
                    itemLoadImage = custhist_cust_proc.this.dynaObj.getImage(itemValue.getItem_value());
                }
                // itemAtt is null when attachJson had no entry for a new image. This call then
                // fails outside the OutOfMemoryError catch.
                ItemFormAttach itemAtt = (ItemFormAttach) itemLoadImage.getItemAtt();
                try {
                    // The status is worked out again for both new and cached images. It is set to
                    // none only when there is no attachment path and getApp_is_download_tb is not
                    // "Y". Any other case counts as finished.
                    if (custhist_cust_proc.this.isEmptyString(itemAtt.getAtt_path())
                            && !custhist_cust_proc.this.isStringEqualsIgnoreCase(itemAtt.getApp_is_download_tb(), "Y")) {
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                    } else {
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    }
                } catch (OutOfMemoryError error) {
                    itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                }
                // Every call appends to loadImageList, including calls for images already in the
                // cache. The same image can therefore be listed more than once.
                custhist_cust_proc.this.loadImageList.add(itemLoadImage);
            }
        }

        @Override
        public void setLocateOnClick(EditText editText) {
        }

        @Override
        public void setRadioDataNotFind(String sValue) {
            custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources()
                    .getString(com.zallalio.servicejdc.app.R.string.qrcode_scan_data_noMatch), 80);
        }

        @Override
        public void showMessage(View view, String sMessage) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "setProcFail");
        }

        @Override
        public void setViewText(View view, String sMessage) {
            // The same parameter failure as showMessage, reported from the mobile country list.
            showMessage(view, sMessage);
        }

        @Override
        public void onInputFail(int iPostion, String sErrMessage) {
            // A field failed its input check, as reported to onTextChanged2: scroll to it.
            onTextChanged2(iPostion, sErrMessage);
        }

        @Override
        public void onFileAdded(int iShowValueIdx) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, custhist_cust_proc.TAG, "onFileAdded");
            if (custhist_cust_proc.this.adapter != null) {
                custhist_cust_proc.this.adapter.notifyDataSetChanged();
            }
        }
    };
    private TextView hintTextView;
    private List assignedUsers = new ArrayList<>();
    // handles the head bar, tab, add-contact and send buttons
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent();
            Bundle mBundle = new Bundle();
            // Clicks that come too soon after the last click on the same view, within
            // MAX_CLICK_INTERVALS_SHORT, are dropped so a double tap cannot start two editors or
            // two uploads.
            if (!isClickOverCheckTime(new Date().getTime(), v.getId(), MAX_CLICK_INTERVALS_SHORT))
                return;
            // every button except the back button first checks the input
            if (v.getId() != R.id.include_head_bar_rlLeft && dynaObj.checkInputFail(null))
                return;
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    // Leaving with unsaved changes asks for confirmation first; an unmodified form
                    // closes at once.
                    if (dynaObj != null && dynaObj.isModified()) {
                        showEixtConfirmMessage();
                    } else {
                        goBack();
                    }
                    break;
                case R.id.include_head_bar_rlRight:
                    openGptDataEdit();
                    break;
                case R.id.custhist_cust_proc_btnCustData:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, String.format("%s.%s.setTab", "objectClickListener.custhist_cust_proc_btnCustData", v.getId() == R.id.custhist_cust_proc_btnCustData ? "custhist_cust_proc_btnCustData" : "custhist_cust_proc_btnContact"));
                    setTab(emCustPage.company);
                    break;
                case R.id.custhist_cust_proc_btnContact:
                    // In company edit modes the contacts are fetched from the server before the
                    // tab changes; in the other modes the contact tab opens straight away.
                    switch (editType) {
                        case company_edit:
                        case company_edit_custom:
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                            break;
                        default:
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, String.format("%s.%s.setTab", "objectClickListener.custhist_cust_proc_btnCustData", v.getId() == R.id.custhist_cust_proc_btnCustData ? "custhist_cust_proc_btnCustData" : "custhist_cust_proc_btnContact"));
                            setTab(emCustPage.contact);
                            break;
                    }
                    break;
                case R.id.custhist_cust_proc_ivAdd:
                    // A row number of -1 with an empty value opens the editor to add a new contact
                    // rather than change an existing row.
                    openSpDataEdit(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), "", -1);
                    break;
                case R.id.custhist_cust_proc_btnSend:
                    List<ItemDynaObjItem> listNoFilled = dynaObj.getUnfilledRequired();
                    // A null list means the form could not be checked at all and gets a general
                    // warning. A non-empty list gets a warning naming each field, for example
                    // "Name" and "Phone" joined with AppConfig.strDOT.
                    if (listNoFilled == null || (listNoFilled != null && listNoFilled.size() > 0)) {
                        if (listNoFilled == null) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.cust_msg_custdata_not_finish), false, AlertDialogHelper.MessageType.alert);
                        } else {
                            String msg = "";
                            for (ItemDynaObjItem item : listNoFilled) {
                                msg += (isEmptyString(msg) ? "" : AppConfig.strDOT) + item.getItem_name();
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.cust_msg_custdata_not_finish_showField, msg), false, AlertDialogHelper.MessageType.alert);
                        }
                        return;
                    }
                    // Plain add and edit send the data directly. The custom modes go through the
                    // upload queue first, so that attachments are sent before the record.
                    switch (editType) {
                        case personal_add:
                        case personal_edit:
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdPersonalCustDetail, true);
                            break;
                        case personal_add_custom:
                        case personal_edit_custom:
                            processUploadQueue(true, false);
                            break;
                        case company_add: {
                            // The contact rows are read from pageValues under the contact page's
                            // ordinal. With no rows the user is asked to confirm, and the warning
                            // dialog receives the task code to run if they go ahead.
                            List<ItemDynaObjValue> listContact = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                            if (listContact == null || (listContact != null && listContact.size() <= 0)) {
                                showWarningDialog(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustCompData, R.string.cust_msg_add_confirm_no_contact);
                                return;
                            }
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustCompData, true);
                            break;
                        }
                        case company_edit:
                            callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustCompData, true);
                            break;
                        case company_add_custom: {
                            List<ItemDynaObjValue> listContact = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                            // Custom company adds also stop when any contact row is still marked
                            // with an error icon, so a record with bad contacts is never queued.
                            if (listContact == null || (listContact != null && listContact.size() <= 0)) {
                                showWarningDialog(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustDetail2, R.string.cust_msg_add_confirm_no_contact);
                                return;
                            } else {
                                for (ItemDynaObjValue itemDynaObjValue : listContact) {
                                    if (itemDynaObjValue.getIs_app_show_err_icon()) {
                                        showErrorDialog(getString(R.string.err_901), false);
                                        return;
                                    }
                                }
                            }
                            processUploadQueue(true, false);
                            break;
                        }
                        case company_edit_custom:
                            processUploadQueue(true, false);
                            break;
                        default:
                            showToast(getString(R.string.msg_List_Group_unknow));
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // receives the results of the started editors; while recovering from a system restart they are only stored
    ActivityResultLauncher<Intent> getResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.onActivityResult");
            int resultCode = result.getResultCode();
            Intent data = result.getData();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.resultCode=" + resultCode);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.isSysRecovery=" + isSysRecovery);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.dynaObjAdapter=" + (adapter == null));
            // Both editors are started through this one launcher, so every result is given the
            // same fixed request code and setResultData cannot tell them apart by code.
            savedRequestCode = 99999;
            // While the activity is being restored after a system restart, the views may not be
            // rebuilt yet. The result code and data are kept here and applied later instead of
            // now.
            if (isSysRecovery) {
                savedResultCode = resultCode;
                launchIntent = data;
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mGetResult.setResultData");
            setResultData(savedRequestCode, resultCode, data);
        }
    });
    private String currentImageHtml = "";
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int intRate;
            boolean isAsyncStatus;
            boolean isAsyncNoNetwork;
            String strMsg = "";
            String strApiRtn;
            String strAsyncTask = "";
            Bundle bundle = msg.getData();
            AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = null;

            // 10101 starts the progress bar, 10103 updates it, and 10102 fills it to 100 and hides
            // it. 10080 reports that an image fetch has finished.
            switch (msg.what) {
                //設定b.
                case 10101:
                    if (bundle.containsKey("AsyncTask")) {
                        strAsyncTask = bundle.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    // A missing rate is treated as 0 percent.
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    } else {
                        intRate = 0;
                    }
                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTask);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(intRate);
                    }
                    break;
                //執行中b.
                case 10103:
                    if (bundle.containsKey("AsyncDialogRate")) {
                        intRate = bundle.getInt("AsyncDialogRate");
                    } else {
                        intRate = 0;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (progressBar != null) {
                        progressBar.setProgress(intRate);
                    }
                    break;
                //結束、取消b.
                case 10102:
                    if (bundle.containsKey("AsyncTask")) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    }
                    intRate = 0;
                    if (appAsyncTaskCode == null) {
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strAsyncTask);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
                    if (progressBar != null) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                // image fetch finished
                case 10080:
                    isAsyncStatus = bundle.getBoolean("AsyncStatus");
                    strApiRtn = bundle.getString("AsyncData");
                    isAsyncNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");
                    if (isAsyncStatus) {
                        currentImageHtml = fileHelper.getFilePathInCache(context, AppConfig.ImgActionType.img_Cache.name(), cachedValue);
                        // The image is shown through generated HTML. The base URL only gives the
                        // page an origin, and about:blank is used as the history entry.
                        webView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(currentImageHtml), "text/html", "UTF-8", "about:blank");
                        if (hintTextView != null) {
                            // The hint is shown only when the cached file is the original file.
                            if (fileHelper.isOriginalFile(currentImageHtml)) {
                                hintTextView.setVisibility(View.VISIBLE);
                            } else {
                                hintTextView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strMsg=" + strMsg);
                        // A failed fetch without a message of its own shows the default image
                        // error instead, so every failure produces a toast.
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                    }
                    // A message that came with a successful fetch is also shown.
                    if (!strMsg.equalsIgnoreCase(""))
                        showToast(strMsg, Gravity.BOTTOM);
                    break;
                default:
                    break;
            }
        }
    };
    // 監聽取消Dialog的事件
    //定位等待視窗取消時取消定位
    /**
     * Cancelling the loading dialog by tapping outside it or pressing Back also stops any pending
     * location lookup.
     *
     * Cancelling the dialog this listener is attached to also stops any pending location request,
     * so no location result arrives after the user backs out.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // 使用者點 loading 外的區域或按 Back 鍵
            cancleGetLocation();
        }
    };
    private int failCount = 0;
    private boolean isImageLoading = false;
	private List attachList = new ArrayList();
	private AppAsyncTask imageTaskFactory;
	private boolean isAttachmentMode = false;
	private List pendingFileList = new ArrayList();
    private List<ItemCustDefaultValue> attachmentList;
    private int currentPosition;
    private List selectedItems = new ArrayList();
    //之前是否為自定義新增狀態
    /**
     * Set once result 653 is handled, including when reached by falling through from 1550. It is
     * never cleared in this method.
     */
    private boolean isCompanyAddCustom = false;
    private boolean isImageShow = false;
    private List attachadFiles = new ArrayList<>();
    private List assignGroups = new ArrayList<>();
    private List projectItems = new ArrayList<>();
    private AppAsyncTask.GetUserListTask getUserListTask;
    private TextView textView;
    private AppAsyncTask.ProcSentAttFileTask attFileTask;
    private LinearLayout linearLayout;
    private ItemPersonalCustData mItemPersonalCustData;
    private InfoGetPersonalCustDetail2 mInfoGetPersonalCustDetail2;
    private ItemCusthistCompanyCustData mItemCusthistCompanyCustData;
    private InfoGetCompanyCustDetail2 mInfoGetCompanyCustDetail2;
    private List mlst_ItemCusthistContact;
    private List lstContactItemInfo;
    private List userGroupList = new ArrayList();//使用者群組清單
    private Dialog popupDialog;
    private ImageFileUtility imageFileUtility;
    private String currentTitle;
    private String currentText = "";
	private JSONObject jsonData = null;
	//for Async Call
	private Thread bkJobNetwork;

    //调用GPT资料引导
    private void openGptDataEdit() {
        String METHOD_NAME = "callGptDataEdit";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_CUST_TYPE", custType);
        // The editor opens one level deeper, so its own cache entries do not collide with this
        // screen's.
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(context, custhist_cust_chatgpt.class);
        getResultLauncher.launch(intent);
    }

    private void openSpDataEdit(String sItem_id, String sValue, int iRowSn) {
        String METHOD_NAME = "callSPDataEdit";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME + ".sItem_id=" + sItem_id);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME + ".sValue=" + sValue);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, METHOD_NAME + ".iRowSn=" + iRowSn);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_ITEM_ID", sItem_id);
        // The row number is only passed with existing data. A new contact carries just the item
        // id.
        if (!isEmptyString(sValue)) {
            bundle.putString("BUNDLE_DATA", sValue);
            bundle.putInt("BUNDLE_ROW_SN", iRowSn);
        }
        // The customer code is only sent when the contact page is active.
        if (currentPage == emCustPage.contact) {
            bundle.putString("BUNDLE_CUST_CODE", custCode);
        }
        if (editType != null) {
            bundle.putString("BUNDLE_NOW_EDIT_TYPE", editType.name());
        }
        if (companyContactList != null) {
            bundle.putString("BUNDLE_DETAIL_LST_CONTACT_ITEM_INFO", ItemDynaObjItem.convListToString(companyContactList));
        }

        List lstTransaction = new ArrayList();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "QQQQ mapGetImageItemAllMap_AddContactDetail.size=" + contactDetailMap.size());
        // This screen's cached transactions are cleared before the new ones are saved, so data
        // from a previous row is never handed to the editor.
        appMain.removeCacheDataByType(logTag, false, 0);
        // The stored contact detail is passed only when one exists for this row number; new rows
        // get none.
        if (contactDetailMap.containsKey(iRowSn)) {
            for (Object sImageValue : contactDetailMap.values()) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "QQQQ mapGetImageItemAllMap_AddContactDetail.sImageValue=" + sImageValue);
            }
            lstTransaction.add(appMain.createTransaction("BUNDLE_ADD_CONTACT_DETAIL", (String) contactDetailMap.get(iRowSn)));
        }
        if (contactList != null && !contactList.isEmpty()) {
            String chatgptCacheData = ItemCusthistContact.convListToString(contactList);
            lstTransaction.add(appMain.createTransaction("BUNDLE_M_ItemCusthistContact_List", chatgptCacheData));
        }
        appMain.saveCacheTransactions(logTag, lstTransaction, false, 0);
        // The editor reads the cache under this key, which is the log tag plus the current level,
        // for example "custhist_cust_proc" followed by 2.
        bundle.putString("BUNDLE_SP_ADD_CONTACT_DETAIL_CACHE_image_PATH", logTag + iActivityLevel);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "QQQQ BUNDLE_SP_ADD_CONTACT_DETAIL_CACHE_image_PATH = " + logTag + iActivityLevel);

        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(context, custhist_cust_special_proc.class);
        getResultLauncher.launch(intent);
    }

    private void requestChatGptData() {
        // Removes the ChatGPT cache stored at the next level, where the GPT screen started from
        // here keeps its data.
        appMain.removeCacheData(custhist_cust_chatgpt.TAG, ItemAppCacheData.TypeForCDData.ChatGPT, iActivityLevelNext);
    }

    // builds the [value, name] JSON array for a field's default value, resolving the current user and department
    private JSONArray convertDefaultValue(ItemCustDefaultValue defaultValue, ItemDynamicItems.ItemType itemType) {
        // For example, a User default on a CheckBox gives [user_sn, name], while on a SingleText
        // it gives [name, name].
        if (defaultValue != null) {
            String shownValue = "";
            String keyValue = "";
            DynaObjUtility.SystemCustDefaultValue systemCustDefaultValue = DynaObjUtility.SystemCustDefaultValue.getSystemCustDefaultValue(defaultValue.getItem_value());
            String sJsonUserInfo = appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true);
            ItemUserInfo currentUserInfo = ItemUserInfo.convStringToItem(sJsonUserInfo);

            // User and UserDept are resolved from the logged-in user's saved info. If that info is
            // missing, both values stay empty and the method returns null.
            switch (systemCustDefaultValue) {
                case User:
                    if (currentUserInfo != null) {
                        switch (itemType) {
                            case CheckBox:
                            case RadioBox:
                                shownValue = currentUserInfo.getUser_sn();
                                break;
                            default:
                                shownValue = currentUserInfo.getName();
                                break;
                        }
                        keyValue = currentUserInfo.getName();
                    }
                    break;
                case UserDept:
                    if (currentUserInfo != null) {
                        switch (itemType) {
                            case CheckBox:
                            case RadioBox:
                                shownValue = currentUserInfo.getDept_sn();
                                break;
                            default:
                                shownValue = currentUserInfo.getDept_name();
                                break;
                        }
                        keyValue = currentUserInfo.getDept_name();
                    }
                    break;
                default:
                    shownValue = defaultValue.getItem_value();
                    keyValue = defaultValue.getItem_desc();
                    break;
            }
            switch (itemType) {
                case CheckBox:
                case RadioBox:
                case SingleText:
                case MutliText:
                    if (!isEmptyString(shownValue)) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(shownValue);
                        // When there is no separate display text, the value is repeated so the
                        // array always has two entries.
                        if (isEmptyString(keyValue)) {
                            jsonArray.put(shownValue);
                        } else {
                            jsonArray.put(keyValue);
                        }
                        return jsonArray;
                    }
                    break;
            }
        }
        return null;
    }

    private void showPhotoPickDialog(boolean isVerify) {
        String METHOD_NAME = "doPickPhotoAction";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + "." + METHOD_NAME, "Start");

        // In verify mode the camera opens directly and the choice dialog is skipped.
        if (isVerify) {
            doTakePhoto();
            return;
        }

        String sDlgTitle = getResources().getString(R.string.image_new_Title);
        // The two list entries use keys "0" for the camera and "1" for the gallery.
        // photoChoiceHandler acts on these keys.
        List<ItemListData> lstGroupTask = ItemListData.convStringToList("[{\'key\':\'0\','subject':\'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "\',\'is_select\':false},{\'key\':\'1\','subject':\'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "\',\'is_select\':false}]");
        // Returns instead of opening a second dialog when one is already on screen.
        if (dialog != null && dialog.isShowing())
            return;
        dialog = new DialogFactory().createListDialogGravity(context, sDlgTitle, lstGroupTask, photoChoiceHandler, false, true, Gravity.CENTER);
        dialog.show();
    }

	private void showPhotoPickDialog2(boolean onlyCamera) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag
				+ ".doPickPhotoAction", "Start");

		String captureTitle;
		List<ItemListData> mDataList;
		captureTitle = this.getResources().getString(R.string.image_new_Title);
		if (onlyCamera) {
			mDataList = ItemListData
					.convStringToList("["
							+ "{'key':'"
							+ "0"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_camera)
							+ "','is_select':false}"
							+ ",{'key':'"
							+ "2"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_camera_original)
							+ "','is_select':false}" + "]");

		} else {
			mDataList = ItemListData
					.convStringToList("["
							+ "{'key':'"
							+ "0"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_camera)
							+ "','is_select':false}"
							+ ",{'key':'"
							+ "1"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_photo)
							+ "','is_select':false}"
							+ ",{'key':'"
							+ "2"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_camera_original)
							+ "','is_select':false}"
							+ ",{'key':'"
							+ "3"
							+ "','subject':'"
							+ this.getResources()
									.getString(
											R.string.schedule_note_photo_action_photo_original)
							+ "','is_select':false}" + "]");

		}
		if (dialog != null && dialog.isShowing()) {
			return; // 如果視窗已存在且已顯示，就不再重複建
		}

		dialog = new DialogFactory().createListDialog(context,
				captureTitle, mDataList,
				photoChoiceHandler, false,
				true, Gravity.CENTER);
		dialog.show();
	}

	private String addImage(String strImagePath) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage");

		File oriFile = null;
		String strErrMsg = "";
		String strMimeType = "";
		String strFileExt = "";
		if (fileHelper == null) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.imageFileUtility==null");
			strErrMsg = context.getResources().getString(R.string.err_System_default) + "(im)";
		} else if (isEmptyString(strImagePath)) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.isEmptyString(strImagePath)");
			strErrMsg = context.getResources().getString(R.string.err_System_default) + "(path)";
		} else {
			boolean bIsMediaUri = MediaUtilsDependence.isMediaUri(strImagePath);
			Uri data = null;
			if (bIsMediaUri) {
				data = Uri.parse(strImagePath);
			} else {

				oriFile = new File(strImagePath);
				data = Uri.fromFile(oriFile);
			}

			this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

			if (isEmptyString(strErrMsg)) {
				if (bIsMediaUri) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						ScopedMediaProvider mediaProvider = new ScopedMediaProvider(this);
						strMimeType = mediaProvider.getMimeType(data);
					}
					if (!MediaUtilsDependence.isSupportedMimeType(strMimeType)) {
						strErrMsg = context.getResources().
								getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag +
							".onActivityResult.mimeType", strMimeType);
				} else {
					strFileExt = strImagePath.toUpperCase();
					int iFileExtLocation = strFileExt.lastIndexOf(".");
					if (iFileExtLocation > 0) {
						boolean bFileMatchFormat = MediaUtilsDependence.isSupportedImageFile(strFileExt);
						if (!bFileMatchFormat) {
							strErrMsg = context.getResources().
									getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
						} else {
							strFileExt = strFileExt.substring(iFileExtLocation + 1);
						}
					} else {
						strErrMsg = context.getResources().
								getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getSupportedFormats());
					}


					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag +
							".onActivityResult.strFileExt", strFileExt);
				}
			}
			String strAttFileName = UUID.randomUUID().toString();
			String strDestinationBIGPath = fileHelper.getBigPhotoPath() + "/" + strAttFileName;
			String strDestinationSMLPath = fileHelper.getSmallPhotoPath() + "/" + strAttFileName;

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strAttFileName=" + strAttFileName);

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strDestinationBIGPath=" + strDestinationBIGPath);

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strDestinationSMLPath=" + strDestinationSMLPath);


			try {
				if (isEmptyString(strErrMsg)) {

					AppUtility.dataprocess.compressImageWithWaterMark(context,
							strImagePath, strDestinationBIGPath, 1080, 1080, 70, this.attachPending, waterMarkData, this.applyWaterMark, this.autoRotate);
					oriFile = new File(strDestinationBIGPath);

					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
							"addImage.縮檔處理=" + String.valueOf(oriFile.length()));
					AppUtility.dataprocess.compressImage(context, oriFile.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);

				}
			} catch (OutOfMemoryError ex) {
				strErrMsg = context.getResources().
						getString(R.string.schedule_note_photo_err_OutOfMemory);
			}

			if (isEmptyString(strErrMsg)) {
				float imageSizeFloat = 0;
				if (oriFile != null) {
					imageSizeFloat = oriFile.length();

					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
							"addImage.fileSize=" + String.valueOf(imageSizeFloat));

				}

				if (imageSizeFloat == 0 || imageSizeFloat > 20971520f) {
					strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(20971520L));
					ImageFileUtility.deleteFile(strDestinationBIGPath);
					ImageFileUtility.deleteFile(strDestinationSMLPath);

				}
			}

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.strErrMsg=" + strErrMsg);

			if (isEmptyString(strErrMsg)) {

				ItemLoadImage mItemLoadImage = DynaObjUtility.createEmptyLoadItem(strAttFileName, false);
				ItemFormAttach mItemFormAttach = (ItemFormAttach) mItemLoadImage.getItemAtt();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mItemFormAttach Add");

				mItemFormAttach.setFile_id(strAttFileName);
				mItemFormAttach.setForm_sn("");
				mItemFormAttach.setForm_id("");
				mItemFormAttach.setReply_user_id("");
				mItemFormAttach.setAtt_path(strAttFileName);
				mItemFormAttach.setAtt_url("");
				mItemFormAttach.setAtt_thumbnail("");
				mItemFormAttach.setAtt_desc("");
				mItemFormAttach.setApp_is_download_tb("Y");
				mItemFormAttach.setApp_is_download("Y");
				mItemFormAttach.setApp_is_upload("N");
				mItemFormAttach.setApp_imagesize(oriFile.length());

				mItemFormAttach.setApp_sourcepath(strImagePath);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mItemFormAttach to lstNewFile");

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mItemFormAttach to iNowProcValueIdx=" + selectedIndex);

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mItemFormAttach to strAttID=" + strAttFileName);

				dynaObj.addImageAttach(mItemLoadImage);
				dynaObj.updateShownValue(selectedIndex, strAttFileName, strAttFileName);
				selectedIndex = -1;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});


			}
		}
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strErrMsg=" + strErrMsg);
		return strErrMsg;

	}

	private void loadUserList(boolean bForce) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				userListTask =
						asyncTask.createGetUserListTask(bForce);
				userListTask.execute("4");
			}
		});
	}

	private List convertToAssignList(List users) {

		List list = new ArrayList();

		if (users != null) {
			for (Object obj : users) {
				ItemUserList user = (ItemUserList) obj;

				ItemAssignList data = new ItemAssignList();

				data.setUser_sn(Integer.valueOf(user.getUser_sn()));
				data.setUser_id(user.getUser_id());
				data.setUser_name(user.getUser_name());
				data.setOrg_name(user.getOrg_name());
				data.setProj_name(user.getProj_name());
				data.setRequired("N");

				data.setProj_sn(user.getProj_sn());
				data.setUsergroup_sn(user.getUsergroup_sn());
				data.setUsergroup_name(user.getUsergroup_name());

				list.add(data);
			}
		}

		return list;
	}

	private void bundleLocationLaunchCamera() {
		bundleLocationLaunchCamera("");

	}

	/**
	 * Both API calls completed, handle subsequent actions.
	 */
	private void onBothApisCompleted() {

		TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(verbose, logTag, "[handleBothApisCompleted] Both API calls completed.");

		TraceUtility.traceData(verbose, logTag, "handleBothApisCompleted." + "setTab");

		// A custom company add turns on the default setting
		if (editType == emEditType.company_add_custom ) {
			isSetDefault = true;
		}
		TraceUtility.traceData(verbose, logTag, "handleBothApisCompleted." + "isSetDefaule = " + isSetDefault);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTab(emCustPage.company);
				isCancelled = false;
			}
		});
	}

	private boolean callCopyAttachToCache(Context context,
										  ItemAppFile mItemAppFile, String strSrcFile) {
		boolean result = false;
		if (ImageFileUtility.fileExists(strSrcFile)) {
			result = fileHelper.copyFileToCache(context,
					mItemAppFile.getFile_id(), mItemAppFile.getFile_name(),
					strSrcFile);
		}
		return result;
	}

	private void callDownloadAttach(ItemAppFile mItemAppFile) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDownloadAttach");

		String downloadUrl = mItemAppFile.getAtt_url();
		String attId = mItemAppFile.getFile_id();
		String oriFileName = mItemAppFile.getFile_name();

		String strDestinationPath = ImageFileUtility
				.getFilePathInCache(context, attId, oriFileName);

		String[] strURL = new String[]{downloadUrl, attId,
				strDestinationPath};

		attachFileTask = asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);

		//strURL is [url,file_id,strFullPath]
		attachFileTask.execute(strURL);
	}

	private void callFileProcess(ItemAppFile mItemAppFile) {
		String result = "";
		if (mItemAppFile != null) {
			boolean result_1 = false;
			String attId = mItemAppFile.getFile_id();

			if (ImageFileUtility.checkFileInCache(context, attId,
					mItemAppFile.getFile_name())) {
				result_1 = true;
			} else if (!isEmptyString(mItemAppFile
					.getFile_source_path())
					&& ImageFileUtility.fileExists(mItemAppFile
					.getFile_source_path())) {
				result_1 = callCopyAttachToCache(context,
						mItemAppFile, mItemAppFile.getFile_source_path());
			} else if (!isEmptyString(mItemAppFile
					.getFile_cache_path())
					&& ImageFileUtility.fileExists(mItemAppFile
					.getFile_cache_path())) {
				result_1 = callCopyAttachToCache(context,
						mItemAppFile, mItemAppFile.getFile_cache_path());
			} else if (!isEmptyString(mItemAppFile.getAtt_url())) {
				callDownloadAttach(mItemAppFile);
				return;
			}
			if (result_1) {
				showAttachAction(context, mItemAppFile);
			} else {
				result = getResources().getString(
						R.string.err_msg_FileAttachProcessError);
			}
		} else {
			result = getResources().getString(
					R.string.err_msg_FileAttachNotExist);
		}
		if (!isEmptyString(result)) {
			showToast(result);
		}
	}

	private String callSaveFileToSDCardDownload(ItemAppFile mItemAppFile) {
		String result = "";
		String attFilePath = ImageFileUtility.getFilePathInCache(context,
				mItemAppFile.getFile_id(), mItemAppFile.getFile_name());
		ItemAppStatus itemAppStatus = saveFileToSDCardDownload(context,
				attFilePath, mItemAppFile.getFile_name(), dialogHandler);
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

	private void callServerAPI(AppApiUtility.AppAsyncTaskCode code, boolean skipPoseMsg) {
		apiThread = new Thread() {
			@Override
			public void run() {
				ItemAppStatus itemAppStatus = runApiCallOnline(code, skipPoseMsg);
				procApiReturn(code, itemAppStatus);
			}
		};
		apiThread.start();
	}

	private void cancleGetLocation() {
		if (locationService != null) {
			closeLoading();
			locationService.stopLocationUpdates();

			if (currentPlace != null) {

				if (currentPlace.getLat() != null && !isEmptyString(currentPlace.getLat())
						&& (currentPlace.getAddress() == null || isEmptyString(currentPlace.getAddress()))) {
					String strLatLng = currentPlace.getLat() + "," + currentPlace.getLng();
					bundleLocationLaunchCamera(strLatLng);
				} else {

					bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(context));
				}
			} else {

				bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(context));
			}
		}
	}

	private void clearSystemReleaseCache() {
		isSysRecovery = false;
		appMain.removeCacheDataByType(logTag, true, iActivityLevel);

	}

	private void closeLoadingdialog() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				closeLoading();

			}
		});
	}

	private void processUploadQueue(boolean isRebuild, boolean flag) {

		if (isRebuild) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(context,
							LoadingMessage.msgUploadWaiting, false, null);
				}
			});

			fileList.clear();

			if (this.dynaObj.getImageMap() != null) {
				for (Object obj : this.dynaObj.getImageMap().keySet()) {
					ItemLoadImage mItemLoadImage = (ItemLoadImage) this.dynaObj.getImageMap().get(obj);
					if (mItemLoadImage != null) {
						if (mItemLoadImage.getItemAtt() != null) {
							ItemFormAttach mItemFormAttach = ((ItemFormAttach) mItemLoadImage.getItemAtt());
							if (!isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_upload(), "Y")) {
								fileList.add(mItemFormAttach);
							}
						}
					}
				}
			}


			if (contactDetailMap.size() > 0) {
				for (Object obj : contactDetailMap.values()) {
					String sImageValue = (String) obj;
					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mapGetImageItemAllMap_AddContactDetail" + ".sImageValue=" + sImageValue);
					if (!isEmptyString(sImageValue)) {
						try {

							cacheJson = new JSONObject(sImageValue);
							Iterator<String> keys = cacheJson.keys();
							while (keys.hasNext()) {
								String key = keys.next();
								String imageValue = cacheJson.getString(key);
								ItemFormAttach mItemFormAttach = ItemFormAttach.convStringToItem(imageValue);
								fileList.add(mItemFormAttach);
							}
						} catch (JSONException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}


			pendingAttachTotal = fileList.size();

			pendingFileList.clear();

			if (this.dynaObj.getFileMap() != null) {
				for (Object obj : this.dynaObj.getFileMap().keySet()) {
					ItemAppFile mItemAppFile = (ItemAppFile) this.dynaObj.getFileMap().get(obj);

					if (mItemAppFile != null) {
						if (!isStringEqualsIgnoreCase(mItemAppFile.getApp_is_upload(), "Y")) {
							pendingFileList.add(mItemAppFile);

						}
					}
				}
			}

			pendingFileTotal = pendingFileList.size();

			if (pendingFileTotal > 0) {
				isAttachmentMode = true;
			}

		} else {

			if (!flag) {
				if (fileList != null && fileList.size() > 0) {
					fileList.remove(0);
				} else if (pendingFileList != null && pendingFileList.size() > 0) {

					if (isAttachmentMode) {
						isAttachmentMode = false;
					} else {
						pendingFileList.remove(0);
					}
				}
			}
		}

		int iAttListSize = fileList != null ? fileList.size() : 0;

		int iFileListSize = pendingFileList != null ? pendingFileList.size() : 0;

		if (pendingAttachTotal > 0 || pendingFileTotal > 0) {
			String remainCount = getResources().getString(R.string.src_uti_msgUploadWaiting) + " "
					+ (pendingAttachTotal + pendingFileTotal - (iAttListSize + iFileListSize))
					+ "/" + (pendingAttachTotal + pendingFileTotal);

			changeLoadingMsg(LoadingMessage.msgLocationWaiting, remainCount);

		}
		if (iAttListSize > 0) {
			ItemFormAttach item = (ItemFormAttach) fileList.get(0);
			uploadImage(item);

		} else if (iFileListSize > 0) {
			ItemAppFile item = (ItemAppFile) pendingFileList.get(0);
			uploadFile(item);
		} else {

			switch (editType) {
				case personal_add_custom:
				case personal_edit_custom:

					callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdPersonalCustDetail2, true);
					break;
				case company_add_custom:
				case company_edit_custom:
					callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustDetail2, true);
					break;
			}
		}
	}

	private void doGetAddress(final ItemPlace mItemPlace) {

		this.locationService.setAddressCallback(new AddressCallback() {
			@Override
			public void sentAddressCallback(String myAddress) {
				closeLoadingdialog();

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callback address: " + myAddress);

				mItemPlace.setAddress(myAddress);
				currentPlace = mItemPlace;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace=(2)");

				if (currentPlace.getAddress() == null || isEmptyString(currentPlace.getAddress())) {
					String strLatLng = currentPlace.getLat() + "," + currentPlace.getLng();
					bundleLocationLaunchCamera(strLatLng);
				} else {
					bundleLocationLaunchCamera(currentPlace.getAddress());
				}
			}
		});

		this.locationService.requestAddress(mItemPlace);
	}

    private void doPickFileAction(AppUtilityEnum.FileActionType aType) {
        TraceUtility.traceData(verbose, logTag + ".doPickFileAction", "Start");
        String resTitle;
        resTitle = getResources().getString(R.string.add_file);
        List<ItemListData> items;
        // "both" lets the user pick between file and video from a list; the other types go
        // straight to their action.
        if (aType == AppUtilityEnum.FileActionType.both) {
            items = ItemListData.convStringToList(
                    "[{'key':'1','subject':'" + getResources().getString(R.string.pick_file)
                            + "','is_select':false},{'key':'2','subject':'"
                            + getResources().getString(R.string.video_upload) + "','is_select':false}]");
            // Reuses a dialog that is still showing so repeated taps do not stack choice lists.
            if (dialog == null || !dialog.isShowing()) {
                DialogFactory tmp = new DialogFactory();
                dialog = tmp.createListDialog(context, resTitle, items, videoChoiceHandler, false, true, Gravity.CENTER);
                dialog.show();
            }
        } else if (aType == AppUtilityEnum.FileActionType.file) {
            showFileSelect();
        } else if (aType == AppUtilityEnum.FileActionType.video) {
            doTakeVideo();
        }
    }

    // 上傳檔案
    private void uploadFile(ItemAppFile appFile) {
        // Runs on the UI thread because it touches dialogs and starts async tasks, so it can be
        // called from a background callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null item does nothing: no upload, no error, and the loading dialog stays
                // open.
                if (appFile != null) {
                    // A non-empty cache path on the item takes precedence over the path derived
                    // from file id and name.
                    String filePath = fileHelper.getFilePathInCache(context, appFile.getFile_id(), appFile.getFile_name());
                    if (!isEmptyString(appFile.getFile_cache_path())) {
                        filePath = appFile.getFile_cache_path();
                    }
                    TraceUtility.traceData(verbose, logTag, "sendFile.filePath = " + filePath);
                    // Upload runs only if the file exists locally; otherwise the loading dialog is
                    // closed and an error naming FILE is shown, so the two failure sources can be
                    // told apart.
                    if (fileHelper.fileExists(filePath)) {
                        // Set before the task starts so the completion callback can tell which
                        // request finished.
                        nowAction = NowActionStatus.send_file;
                        attFileTaskBackup = asyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_UploadAttachment);
                        attFileTaskBackup.execute(String.valueOf(0),
                                ItemAppFile.convItemToString(appFile),
                                "",
                                AppUtility.emSendFileActionType.CustData.getCode(),
                                AppUtility.emUploadSrc.Customer.getCode());
                    } else {
                        //無此檔案,顯示失敗
                        closeLoading();
                        String sTitle = getResources().getString(R.string.dlg_ErrorTitle);
                        String sMsg = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (FILE)";
                        alertDialogHelper.showMessageDialog(sTitle, sMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        });
    }

    // 上傳圖片
    private void uploadImage(ItemFormAttach formAttach) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (formAttach != null) {
                    String strFilePath = fileHelper.getBigPhotoPath() + "/" + formAttach.getAtt_path();
                    TraceUtility.traceData(verbose, logTag, "strFilePath = " + strFilePath);
                    // The image is looked up under the big-photo directory by its attachment path;
                    // if it is missing, the error is tagged IMG.
                    if (fileHelper.fileExists(strFilePath)) {
                        // 圖片已存 但剩上傳伺服器
                        nowAction = NowActionStatus.send_image;
                        sendAttachTask = asyncTask.createProcSentAttFileTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);
                        sendAttachTask.execute(String.valueOf(0),
                                strFilePath,
                                "",
                                formAttach.getFile_id(),
                                "",
                                AppUtility.emUploadSrc.Customer.getCode());
                    } else {
                        //無此圖檔,擷取值為空,顯示失敗
                        closeLoading();
                        String sTitle = getResources().getString(R.string.dlg_ErrorTitle);
                        String sMsg = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (IMG)";
                        alertDialogHelper.showMessageDialog(sTitle, sMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        });
    }

    private void setCustDefaultValue2() {

        TraceUtility.traceData(verbose, logTag, "setCustDefaultValue()");

        // Records add-custom mode on the first load only, before isFirstLoad is cleared below;
        // once set, the flag is never reset in this class.
        if (isFirstLoad && (editType == emEditType.company_add_custom)) {
            isCompanyAddCustom = true;
        }

        // 第一次載入時,以預設值填入尚未有值的欄位
        if (isFirstLoad && attachmentList != null && attachmentList.size() > 0) {

            isFirstLoad = false;

            switch (editType) {
                case personal_add:
                case personal_add_custom:
                case company_add:
                case company_add_custom:
                    // This trace calls dynaObj.getValues() before the null check on the next line,
                    // so a null dynaObj throws here.
                    TraceUtility.traceData(verbose, logTag, "setCustDefaultValue.dynaObj.getDynaObjValue() = " + ItemDynaObjValue.convListToString(dynaObj.getValues()));
                    if (dynaObj != null && dynaObj.getValues() != null) {
                        for (ItemDynaObjValue itemvalue : (List<ItemDynaObjValue>) dynaObj.getValues()) {
                            // Only empty fields take a default; a value already entered or
                            // restored is never replaced. The first default whose item id matches,
                            // ignoring case, wins and the inner loop stops.
                            if (isEmptyString(itemvalue.getItem_value())) {
                                for (ItemCustDefaultValue custDefaultValue : attachmentList) {
                                    if (isStringEqualsIgnoreCase(itemvalue.getItem_id(), custDefaultValue.getItem_id())) {
                                        JSONArray jsonArray = convertDefaultValue(custDefaultValue, itemvalue.getItem_type());
                                        TraceUtility.traceJson(verbose, logTag, "setCustDefaultValue.custDefaultValue = ", jsonArray);
                                        if (jsonArray != null)
                                            try {
                                                // The converted array holds the stored value at
                                                // index 0 and the display text at index 1; a shorter
                                                // array throws JSONException, which surfaces as a
                                                // RuntimeException.
                                                itemvalue.setItem_value(jsonArray.getString(0));
                                                itemvalue.setApp_show_value(jsonArray.getString(1));
                                                TraceUtility.traceData(verbose, logTag, "setCustDefaultValue.itemvalue.getItem_value = " + itemvalue.getItem_value());
                                                TraceUtility.traceData(verbose, logTag, "setCustDefaultValue.itemvalue.getApp_show_value = " + itemvalue.getApp_show_value());
                                            } catch (JSONException e) {
                                                throw new RuntimeException(e);
                                            }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(verbose, logTag, "getCacheData");
        // Each key is read only when present, so a missing entry leaves the field at its
        // initializer rather than resetting it.
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");

            TraceUtility.traceData(verbose, logTag, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (savedInstanceState.containsKey("BUNDLE_IS_CUST_MDIFY")) {
            dirty = savedInstanceState.getBoolean("BUNDLE_IS_CUST_MDIFY");
            TraceUtility.traceData(verbose, logTag, "BUNDLE_IS_CUST_MDIFY = " + dirty);
        }
        if (savedInstanceState.containsKey("BUNDLE_CACHE_isConfirm")) {
            isConfirm = savedInstanceState.getBoolean("BUNDLE_CACHE_isConfirm");
            TraceUtility.traceData(verbose, logTag, "BUNDLE_CACHE_isConfirm = " + isConfirm);
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            imgRequestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
            cameraFilePath = savedInstanceState.getString("BUNDLE_IMG_PATH");
        }
        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            imagePathArray = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }
        if (savedInstanceState.containsKey("BUNDLE_CACHE_PAGE")) {
            int currPageIndex = savedInstanceState.getInt("BUNDLE_CACHE_PAGE");
            // The page is stored as an ordinal, so an index at or past the enum size is ignored
            // and currentPage keeps its value. A negative index is not guarded here and would
            // throw.
            if (emCustPage.values().length > currPageIndex) {
                currentPage = emCustPage.values()[currPageIndex];
                TraceUtility.traceData(verbose, logTag, "getCacheData.nowPage = " + currentPage);
            }
        }

        if (savedInstanceState.containsKey("BUNDLE_iNowProcValueIdx")) {
            selectedIndex = savedInstanceState.getInt("BUNDLE_iNowProcValueIdx");
        }

        // Restores larger objects from the app cache keyed by this class's tag and activity level;
        // the Bundle carries only the small flags and indexes read above.
        List<ItemAppTransation> list = appMain.getCacheDataByType(logTag, true, iActivityLevel);

        for (ItemAppTransation item : list) {
            TraceUtility.traceData(verbose, logTag, "item.getTid() = " + item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mItemPersonalCustData")) {
                personalCustData = ItemPersonalCustData.convStringToItem((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mInfoGetPersonalCustDetail2")) {
                personalCustDetail = InfoGetPersonalCustDetail2.convStringToItem((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mItemCusthistCompanyCustData")) {
                companyCustData = ItemCusthistCompanyCustData.convStringToItem((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mInfoGetCompanyCustDetail2")) {
                companyCustDetail = InfoGetCompanyCustDetail2.convStringToItem((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_mlst_ItemCusthistContact")) {
                contactList = ItemCusthistContact.convStringToList((item.getTdata()));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_lstContactItemInfo")) {
                companyContactList = ItemDynaObjItem.convStringToList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_VALUE")) {
                cachedValues = ItemDynaObjValue.convStringToList(item.getTdata());
                // An empty cached list is treated the same as no cache, so callers only need a
                // null check.
                if (cachedValues != null && cachedValues.size() == 0) {
                    cachedValues = null;
                }
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_PAGE_VALUE")) {
                String sPageValue = item.getTdata();
                TraceUtility.traceData(verbose, logTag, "getCacheData.sPageValue=" + sPageValue);
                if (!isEmptyString(sPageValue)) {
                    try {
                        JSONObject json = new JSONObject(sPageValue);
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String sKey = keys.next();
                            TraceUtility.traceData(verbose, logTag, "getCacheData.sPageValue.sKey=" + sKey);
                            // Keys are tab ordinals written as JSON strings; Integer.valueOf turns
                            // them back into the Integer keys setTab looks up. A non-numeric key
                            // throws NumberFormatException.
                            pageValues.put(Integer.valueOf(sKey), json.getString(sKey));
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_image")) {
                String sImageValue = item.getTdata();
                TraceUtility.traceData(verbose, logTag, "getCacheData.sImageValue=" + sImageValue);
                if (!isEmptyString(sImageValue)) {
                    try {
                        cacheJson = new JSONObject(sImageValue);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_file")) {
                String sFileValue = item.getTdata();
                TraceUtility.traceData(verbose, logTag, "getCacheData.sFileValue=" + sFileValue);
                if (!isEmptyString(sFileValue)) {
                    try {
                        fileJson = new JSONObject(sFileValue);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private AppUtility.emFileType getFileType(String aFile_name) {
        AppUtility.emFileType rtn = AppUtility.emFileType.FT_application;
        int idx;
        if (!isEmptyString(aFile_name)) {
            idx = aFile_name.lastIndexOf(".");
            // idx > 0 treats a name that starts with its only dot, such as ".env", as having no
            // extension. Example: "Report.PDF" looks up ".pdf", the extension including the dot
            // and lowercased; a name with no dot stays FT_application.
            if (idx > 0) {
                rtn = AppUtility.emFileType.getFileTypeByCode(aFile_name.substring(idx).toLowerCase());
            }
        }
        return rtn;
    }

    private void getImage(final String aUrl, final String aAction) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getImageTask = imageTaskFactory.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(aUrl, aAction, "");
            }
        });
    }

    /**
     * Test-and-set under the instance lock: the first caller gets false and claims the flag, every
     * later caller gets true until isImageLoading is reset elsewhere.
     */
    private synchronized boolean getIsLoadImage() {
        if (isImageLoading) {
            return true;
        }
        isImageLoading = true;
        return false;
    }

    private void getLocationData(final String dataStr) {

        TraceUtility.traceData(verbose, logTag, "getLocationData.aData=" + dataStr);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                nowAction = NowActionStatus.get_Location;
                locationTask = asyncTask.createGetLocationTask(AppAsyncTask.emProcessDialogType.global);
                locationTask.execute(dataStr);
            }
        });
    }

    //拍照-取得-檔案名稱(現在時間+.jpg)
    private String getPhotoFileName() {
        TraceUtility.traceData(verbose, logTag + ".getPhotoFileName", "Start");
        Date date = new Date(System.currentTimeMillis());
        // Second resolution: two photos taken in the same second get the same name, e.g.
        // 2024-03-05_14-07-09.jpg.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    private void setTab(emCustPage objCustPage) {
        TraceUtility.traceData(verbose, logTag, "setTab");

        // A null page falls back to the company tab.
        if (objCustPage == null)
            objCustPage = emCustPage.company;
        TraceUtility.traceData(verbose, logTag, "setTab.objCustPage=" + objCustPage.ordinal());

        if (pageValues == null)
            pageValues = new HashMap();

        //第一次進入時 currentPage 為 none
        if (currentPage != emCustPage.none && currentPage != objCustPage) {
            //記錄上個Tab的Value
            pageValues.put(currentPage.ordinal(), ItemDynaObjValue.convListToString(dynaObj.getValues()));
        }
        switch (objCustPage) {
            case company:
                addImageView.setVisibility(View.GONE);
                companyLayout.setVisibility(View.VISIBLE);

                // Save is enabled only on the contact tab and Cancel only on the company tab; the
                // two tabs toggle them in opposite ways.
                btnSave.setEnabled(false);
                btnCancel.setEnabled(true);
                if (dynaObj != null) {
                    TraceUtility.traceData(verbose, logTag, "setTab.isSetDefaule = " + isSetDefault);
                    TraceUtility.traceData(verbose, logTag, "setTab \u5207\u63db\u9801\u7c3d: nowPage=" + currentPage + ", \u65b0\u9801\u7c3d=" + objCustPage);
                    TraceUtility.traceJsonData(verbose, logTag, "setTab.mInfoGetCompanyCustDetail2 = " + companyCustDetail);

                    switch (editType) {
                        case company_add:
                        case company_edit:
                            if (pageValues.containsKey(objCustPage.ordinal())) {
                                dynaObj.initDynaObjByFixedCompany(companyCustData,
                                        ItemDynaObjValue.convStringToList((String) pageValues.get(objCustPage.ordinal()))
                                );
                            } else {
                                dynaObj.initDynaObjByFixedCompany(companyCustData,
                                        null
                                );
                            }
                            break;
                        case company_add_custom:
                        case company_edit_custom:
                            if (pageValues.containsKey(objCustPage.ordinal())) {
                                dynaObj.initDynaObjByDynamicCompany2(companyCustDetail,
                                        ItemDynaObjValue.convStringToList((String) pageValues.get(objCustPage.ordinal())),
                                        isSetDefault
                                );
                            } else {
                                dynaObj.initDynaObjByDynamicCompany2(companyCustDetail,
                                        null,
                                        isSetDefault
                                );
                            }
                            break;
                    }
                    TraceUtility.traceJsonData(verbose, logTag, "setTab.mInfoGetCompanyCustDetail2 = " + companyCustDetail);
                }
                break;
            case contact:
                addImageView.setVisibility(View.VISIBLE);
                companyLayout.setVisibility(View.GONE);
                btnSave.setEnabled(true);
                btnCancel.setEnabled(false);

                switch (editType) {
                    case company_add:
                        if (dynaObj != null) {
                            if (pageValues.containsKey(objCustPage.ordinal())) {
                                dynaObj.initDynaObjByFixedCompanyContact(contactList,
                                        ItemDynaObjValue.convStringToList((String) pageValues.get(objCustPage.ordinal())));
                            } else {
                                dynaObj.initDynaObjByFixedCompanyContact(contactList,
                                        null);
                            }
                        }
                        break;
                    case company_edit:
                        // Unlike company_add, the edit modes skip the null check on dynaObj and
                        // never restore cached contact values; they always reload from
                        // contactList.
                        dynaObj.initDynaObjByFixedCompanyContact(contactList,
                                null);
                        break;
                    case company_add_custom:
                        if (dynaObj != null) {
                            // Both branches pass null, so a cached contact-page snapshot is not
                            // used in custom add mode.
                            if (pageValues.containsKey(objCustPage.ordinal())) {
                                dynaObj.initContactList(contactList,
                                        companyContactList,
                                        null);
                            } else {
                                dynaObj.initContactList(contactList,
                                        companyContactList,
                                        null);
                            }
                        }
                        break;
                    case company_edit_custom:
                        dynaObj.initContactList(contactList,
                                companyContactList,
                                null);
                        break;
                }
                break;
        }

        // Updated only after the snapshot above, which depends on the previous page.
        currentPage = objCustPage;
        TraceUtility.traceData(verbose, logTag, "setTab.nowPage = " + currentPage);
        // dynaObj is used here without a null check, unlike inside the company branch.
        TraceUtility.traceJsonData(verbose, logTag, "setTab.dynaObj.getDynaObjValue() = " + dynaObj.getValues());
        showData();
    }

    /**
     * Sets up the screen data for the current editType. On a first start it builds empty data or
     * requests it from the server; on restore after the process was killed it reloads the kept
     * data into dynaObj and rebuilds the attachment maps. The release cache is cleared in both
     * paths, so restore data is used only once.
     */
    private void initData() {
        if (!isSysRecovery) {
            TraceUtility.traceData(verbose, logTag, "initData");
            switch (editType) {
                case personal_add:
                    personalCustData = new ItemPersonalCustData();
                    if (dynaObj != null) {
                        dynaObj.initPersonalItems(personalCustData, cachedValues);
                    }
                    break;
                case personal_add_custom:
                    callServerAPI(tc_GetPersonalCustDetail2, true);
                    break;
                case personal_edit:
                    callServerAPI(tc_Get_PersonalCustDetail, true);
                    break;
                case personal_edit_custom:
                    callServerAPI(tc_GetPersonalCustDetail2, true);
                    break;
                case company_add:
                    companyCustData = new ItemCusthistCompanyCustData();
                    TraceUtility.traceData(verbose, logTag, "initData.company_add(!isSysRecovery).setTab");
                    setTab(emCustPage.company);
                    break;
                case company_add_custom:
                    // The latch is sized 2 for the two requests sent below,
                    // tc_GetCompanyCustDetail2 and tc_GetCompanyCustContactData; each response
                    // handler has to count down once, or the waiting thread started below stays
                    // blocked.
                    loadLatch = new CountDownLatch (2);

                    isCancelled = true;
                    // Resetting this flag lets a completion step guarded by compareAndSet run once
                    // per load, even when this case is entered again on a later init.
                    completionFired.set(false);
                    TraceUtility.traceData(verbose, logTag, "initData.company_add_custom.callServerAPI.two");
                    callServerAPI(tc_GetCompanyCustDetail2, true);

                    callServerAPI(tc_GetCompanyCustContactData, true);

                    // The wait runs on a separate thread so the UI thread is never blocked while
                    // both responses are still pending; the thread does nothing after await
                    // returns.
                    new Thread(() -> {
                        try {
                            loadLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }).start();

                    break;
                case company_edit:
                    callServerAPI(tc_GetCompanyCustDetail, true);
                    break;
                case company_edit_custom:
                    callServerAPI(tc_GetCompanyCustDetail2, true);
                    break;
                case none :
                    break;
            }
        } else {
            // Restore path: the server is not called again, and the data already held is reloaded
            // into dynaObj; company types only reselect the page that was showing.
            switch (editType) {
                case personal_add:
                case personal_edit:
                    if (dynaObj != null) {
                        dynaObj.initPersonalItems(personalCustData, cachedValues);
                    }
                    break;
                case personal_add_custom:
                    if (dynaObj != null) {
                        // The boolean is true for the add variant and false for the edit variant
                        // of the custom personal form.
                        dynaObj.initByPersonalDetail(personalCustDetail, true, cachedValues);
                    }
                    break;
                case personal_edit_custom:
                    if (dynaObj != null) {
                        dynaObj.initByPersonalDetail(personalCustDetail, false, cachedValues);
                    }
                    break;
                case company_add:
                case company_add_custom:
                case company_edit:
                case company_edit_custom:
                    TraceUtility.traceData(verbose, logTag, "initData." + editType.name() + "(isSysRecovery).setTab");
                    setTab(currentPage);
                    break;
                case none:
                    break;
            }
            // 以下為應用程式已掛上背景的 app 資料還原程序
            if (cacheJson != null) {
                HashMap<String, ItemLoadImage> lst = new HashMap<>();
                Iterator<String> iter = cacheJson.keys();
                while (iter.hasNext()) {
                    String myKey = iter.next();
                    String sItemFormAttach = cacheJson.optString(myKey);
                    TraceUtility.traceData(verbose, logTag, "jsonSysCacheFileValue.sItemFormAttach" + "=" + sItemFormAttach);
                    ItemFormAttach mItemFormAttach = ItemFormAttach.convStringToItem(sItemFormAttach);
                    ItemLoadImage item;

                    // An attachment marked "Y" (any case) for app upload gets a placeholder
                    // created with true, every other value with false.
                    if (isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_upload(), "Y")) {
                        item = DynaObjUtility.createEmptyLoadItem(mItemFormAttach.getFile_id(), true);
                    } else {
                        item = DynaObjUtility.createEmptyLoadItem(mItemFormAttach.getFile_id(), false);
                    }
                    item.setItemAtt(mItemFormAttach);
                    lst.put(mItemFormAttach.getFile_id(), item);
                }
                dynaObj.resetMap(lst);
            }
            // Each fileJson value is a serialized ItemAppFile; the map keyed by file_id replaces
            // the files held by dynaObj.
            if (fileJson != null) {
                HashMap<String, ItemAppFile> lst = new HashMap<>();
                Iterator<String> iter = fileJson.keys();
                while (iter.hasNext()) {
                    String myKey = iter.next();
                    TraceUtility.traceData(verbose, logTag, "jsonSysCacheFileValue.optString(myKey)" + "=" + fileJson.optString(myKey));
                    ItemAppFile item = ItemAppFile.convStringToItem(fileJson.optString(myKey));
                    lst.put(item.getFile_id(), item);
                }
                dynaObj.replaceFiles(lst);
            }
            // On restore the editable state follows isConfirm as it was kept.
            dynaObj.setEditable(isConfirm);
        }
        clearSystemReleaseCache();
    }

    /**
     * Reads the launch bundle and picks editType from two inputs: custType "C" (any case) means
     * company and anything else means personal; an empty custCode means add and a non-empty one
     * means edit. The permission flag chooses the custom variant, and a missing permission counts
     * as not custom.
     */
    private void initItem() {
        if (bundle != null) {
            if (bundle.containsKey("BUNDLE_CUST_CODE")) {
                custCode = bundle.getString("BUNDLE_CUST_CODE");
            }
            if (bundle.containsKey("BUNDLE_CUST_TYPE")) {
                custType = bundle.getString("BUNDLE_CUST_TYPE");
            }
            if (bundle.containsKey("BUNDLE_CUST_AUTH")) {
                permission = ItemCusthistPermission.convStringToItem(bundle.getString("BUNDLE_CUST_AUTH"));
            }
            if (bundle.containsKey("BUNDLE_CUST_DEFAULT_VALUE")) {
                attachmentList = ItemCustDefaultValue.convStringToList(bundle.getString("BUNDLE_CUST_DEFAULT_VALUE"));
                TraceUtility.traceData(verbose, logTag, "initItem.mlstItemCustDefaultValue = " + ItemCustDefaultValue.convListToString(attachmentList));
            } else {
                TraceUtility.traceData(verbose, logTag, "initItem.BUNDLE_CUST_DEFAULT_VALUE 不存在！");
            }
        }

        if (isStringEqualsIgnoreCase(custType, "C")) {
            final boolean isCust = (permission == null) ? false : permission.canCust_company_is_custom();
            if (isEmptyString(custCode)) {
                if (isCust) {
                    editType = emEditType.company_add_custom;
                    // tc_GetCompanyCustDetail2
                } else {
                    editType = emEditType.company_add;
                    // 初始新增不呼叫 server api
                }
            } else {
                if (isCust) {
                    editType = emEditType.company_edit_custom;
                    // tc_GetCompanyCustDetail2
                } else {
                    editType = emEditType.company_edit;
                    // tc_GetCompanyCustDetail
                }
            }
        } else {
            final boolean isCust = (permission == null) ? false : permission.canCust_personal_is_custom();
            if (isEmptyString(custCode)) {
                if (isCust) {
                    editType = emEditType.personal_add_custom;
                } else {
                    editType = emEditType.personal_add;
                }
            } else {
                if (isCust) {
                    editType = emEditType.personal_edit_custom;
                } else {
                    editType = emEditType.personal_edit;
                }
            }
        }

        // The helper name has the activity level appended, so screens opened at different levels
        // use separate image folders.
        fileHelper = new ImageFileUtility(this, AppConfig.ImgActionType.img_cust.name(), logTag + iActivityLevel);
        dynaObj = new DynaObj(context, dynaObjListener);

        // Cached photos and thumbnails are cleared only on a fresh start; on restore they still
        // belong to attachments that are being restored.
        if (!isSysRecovery) {
            String imageFolderPath;
            // 清除目錄中圖片
            imageFolderPath = fileHelper.getBigPhotoPath();
            fileHelper.clearFolderContents(imageFolderPath, false);
            // 清除目錄中縮圖
            imageFolderPath = fileHelper.getSmallPhotoPath();
            fileHelper.clearFolderContents(imageFolderPath, false);

            requestChatGptData();
        } else {
            isFirstLoad = false;
        }
    }

    /**
     * Builds the assignee picker list from assignUsers only once. It is skipped if assignItems
     * already exists, and it stays null when there are no users.
     */
    private void loadUserListItems() {
        if (assignItems == null) {
            if (assignUsers != null) {
                assignItems = new ArrayList<ItemListData>();
                for (ItemUserList item : assignUsers) {
                    ItemListData data = new ItemListData();
                    data.setKey(String.valueOf(item.getUser_sn()));
                    String mUser_data = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byUser), item.getUser_name(), item.getUser_id(), item.getOrg_name(), item.getProj_name(), item.getUsergroup_name());
                    data.setSubject(mUser_data);
                    if (!isEmptyString(mUser_data)) {
                        // The formatted user text is split on newlines into one subject row per
                        // line; the limit -1 keeps empty trailing lines, so "a\n" gives two rows.
                        String[] keyAttrs = mUser_data.split("\n", -1);
                        List<ItemListDataSubject> subjectList = new ArrayList<ItemListDataSubject>();
                        for (int iIndex = 0; iIndex < keyAttrs.length; iIndex++) {
                            ItemListDataSubject subject = new ItemListDataSubject();
                            subject.setSubject(keyAttrs[iIndex]);
                            subject.setImageID(-1);
                            subject.setIsBold(false);
                            subject.setTextColor(-1);
                            subject.setTextSize(-1);
                            subjectList.add(subject);
                        }
                        data.setSubjectList(subjectList);
                    }
                    data.setShowData(item.getUser_name());
                    data.setOrderbykey1(item.getUser_name());
                    data.setOrderbykey2(item.getOrg_name());
                    data.setIsMust(false);
                    data.setIsSelect(false);
                    assignItems.add(data);
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so it can be called from a network callback. When popPage is true,
     * closing the dialog also leaves the screen.
     */
    private void showErrorDialog(final String message, final boolean popPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialogHelper mdialogHelper = new AlertDialogHelper(context);
                if (popPage) {
                    mdialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback() {
                        @Override
                        public void DialogClose(boolean isSave) {
                            // 關閉視窗
                            goBack();
                        }

                        @Override
                        public void DialogConfrom() {

                        }
                    });
                }
                mdialogHelper.showMessageDialog(context.getResources().getString(R.string.dlg_ErrorTitle), message, false, AlertDialogHelper.MessageType.alert);
            }
        });
    }

    /**
     * Opens a full-screen viewer for one image attachment. isImageShow makes sure only one viewer
     * is open at a time, and every early return after it is set clears it again.
     */
    private synchronized void showImageView(ItemLoadImage image, boolean isDownloadNewImg) {
        // 檢查是否支援 WebView 功能
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false, AlertDialogHelper.MessageType.alert);
            return;
        }

        if (isImageShow) {
            TraceUtility.traceData(verbose, logTag, "showImageView.isImageShow = " + isImageShow);
            return;
        }
        isImageShow = true;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.schedule_note_imageview, (ViewGroup) this.findViewById(R.id.schedule_note_imageview_llImageViewAll));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ItemFormAttach attach = null;
        String folderPath;
        if (image != null) {
            attach = (ItemFormAttach) image.getItemAtt();
        }
        // With no attachment the viewer is not shown, and the flag is cleared so a later tap can
        // open it.
        if (attach == null) {
            isImageShow = false;
            return;
        }

        WebView imageView = layout.findViewById(R.id.schedule_note_imageview_wvImage);
            imageView.clearCache(true);
            imageView.getSettings().setSupportZoom(true);
            imageView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            imageView.getSettings().setJavaScriptEnabled(true);
            imageView.getSettings().setUseWideViewPort(true);
            imageView.getSettings().setBuiltInZoomControls(true);
            imageView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            imageView.getSettings().setLoadWithOverviewMode(true);//將圖片調整到適合WebView大小
            imageView.getSettings().setAllowFileAccess(true);
            imageView.setTag(R.id.tag_img_load_id, attach.getFile_id());
            // A downloaded file is shown from local storage through an HTML wrapper, and its path
            // is kept for saving. Otherwise the file is fetched by file_id only when
            // isDownloadNewImg is true; if not, a blank page is shown and the saved path is
            // cleared.
            if (attach.getApp_is_download().equalsIgnoreCase("Y")) {
                // 檔案目錄
                folderPath = fileHelper.getBigPhotoPath() + "/" + attach.getAtt_path();
                // 處理圖片
                imageView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(folderPath), "text/html", "UTF-8", "about:blank");
                currentImageHtml = folderPath;
            } else {
                // 如果允許重新下載才真的做下載
                if (isDownloadNewImg) {
                    imageView.loadUrl("about:blank");
                    // 檔案目錄
                    folderPath = fileHelper.getBigPhotoPath() + "/" + attach.getFile_id();
                    // 取得圖片
                    getImage(attach.getAtt_url(), folderPath);
                } else {
                    currentImageHtml = "";
                    imageView.loadUrl("about:blank");
                }
            }
            //將 LinearLayout 與 RelativeLayout 都隱藏
            ((LinearLayout) layout.findViewById(R.id.schedule_note_imageview_llRemark)).setVisibility(View.GONE);
            ((RelativeLayout) layout.findViewById(R.id.schedule_note_imageview_rlPre)).setVisibility(View.GONE);
            ((RelativeLayout) layout.findViewById(R.id.schedule_note_imageview_rlNext)).setVisibility(View.GONE);
            TextView mTextView = (TextView) layout.findViewById(R.id.schedule_note_imageview_tvOriginal);
            if (mTextView != null) {
                if (fileHelper.isOriginalBigPhoto(attach.getAtt_path())) {
                    mTextView.setVisibility(View.VISIBLE);
                } else {
                    mTextView.setVisibility(View.GONE);
                }
            }

            final ImageButton btnBack = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibExit);

            TraceUtility.traceData(verbose, logTag, "ibExit.isEnabled = " + btnBack.isEnabled());
            TraceUtility.traceData(verbose, logTag, "ibExit.isActivated = " + btnBack.isActivated());
            TraceUtility.traceData(verbose, logTag, "ibExit.isClickable = " + btnBack.isClickable());
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TraceUtility.traceData(verbose, logTag, "ibExit.onClick");
                    hideSoftInputWindow(context, v);
                    // 關閉影像檢視
                    TraceUtility.traceData(verbose, logTag, "dialog.dismiss");
                    isImageShow = false;
                    // Clearing isImageShow before dismiss allows another viewer to open
                    // afterwards.
                    loadingDialog.dismiss();
                }
            });

            ImageButton mImageButton = (ImageButton) layout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
            mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInputWindow(context, v);
                    // 將圖片儲存到 SDCard
                    saveImageToSDCard(context, currentImageHtml);
                }
            });
            // Uses a full-screen device theme. The dialog must be shown before its window
            // attributes are applied and before the content is added with insets.
            loadingDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault).create();
            final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            mParams.copyFrom(loadingDialog.getWindow().getAttributes());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            loadingDialog.getWindow().setAttributes(mParams);

            final AppBaseActivity mActivity = (AppBaseActivity)context;
            mActivity.addDialogContentViewWithInsets(loadingDialog,layout,mParams);
    }

    private void launchGallery() {
        TraceUtility.traceData(verbose, logTag, ".launchGallery.Start");
        try {
            // 說明：呼叫 系統圖庫.進行檔案選取
            new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(verbose, logTag, ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), 80);
        }
    }

    /**
     * Opens the option filter screen for a dynamic field. The item type is read at
     * this.selectedIndex, but the preselected values are read at the selectedIndex parameter.
     * Radio boxes are single-select, so nothing is preselected for them.
     */
    private void openItemFilter(int selectedIndex) {
        String option_id;
        boolean isSingle;
        ItemDynaObjValue itemValue = dynaObj.getShownValue(this.selectedIndex);
        isSingle = false;
        if (itemValue != null) {
            if (itemValue.getItem_type() == ItemDynamicItems.ItemType.RadioBox) {
                isSingle = true;
            }
            ItemDynaObjItem item = dynaObj.getItem(itemValue.getItem_id());
            String activityTitle = null;
            if (item != null) {
                option_id = item.getOption_id();
                activityTitle = item.getItem_name();
                List<ItemListData> dataList = new ArrayList<>();
                if (!isSingle) {
                    ItemDynaObjValue mItemDynaObjValue = dynaObj.getShownValue(selectedIndex);
                    if (mItemDynaObjValue != null) {
                        if (!isEmptyString(mItemDynaObjValue.getItem_value())) {
                            // Stored keys and display values are split on the same separator.
                            // Display text is used only when both lists have the same count, so
                            // "a,b" with "A" shows the keys a and b.
                            String[] key = mItemDynaObjValue.getItem_value().split(AppConfig.strDOT, -1);
                            String[] showdata = mItemDynaObjValue.getApp_show_value().split(AppConfig.strDOT, -1);
                            for (int iIndex = 0; iIndex < key.length; iIndex++) {
                                ItemListData data = new ItemListData();
                                data.setKey(key[iIndex]);
                                data.setIsSelect(true);
                                if (showdata.length == key.length) {
                                    data.setSubject(showdata[iIndex]);
                                    data.setShowData(showdata[iIndex]);
                                } else {
                                    data.setSubject(key[iIndex]);
                                    data.setShowData(key[iIndex]);
                                }
                                dataList.add(data);
                            }
                        }
                    }
                }
                final String tag = custhist_cust_list_item_filter.TAG;
                // Old cache data for the next level is removed before the preselected list is
                // stored, so the filter screen never reads data left from an earlier open.
                appMain.removeCacheDataByType(tag, false, iActivityLevelNext);
                Intent intent = new Intent();
                List saveList = new ArrayList<>();
                saveList.add(appMain.createTransaction("BUNDLE_ItemListData_Pre", ItemListData.convListToString(dataList)));
                appMain.setCacheDataWithoutAlarm(tag, saveList, false, iActivityLevelNext);
                Bundle args = new Bundle();
                args.putString("BUNDLE_OptionalID", option_id);
                args.putString("BUNDLE_ActivityTitle", activityTitle);
                args.putBoolean("BUNDLE_IsSingle", isSingle);
                args.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

                intent.putExtras(args);
                intent.setClass(context, custhist_cust_list_item_filter.class);
                getResultLauncher.launch(intent);
            }
        }
    }

    /**
     * Shows the message with a single confirm button; confirming sends the data with tcCode.
     */
    private void showWarningDialog(final AppApiUtility.AppAsyncTaskCode tcCode, final int message) {
        new AlertDialog.Builder(context).setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The user confirmed: the data is saved without contacts.
                callServerAPI(tcCode, true);
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    private void launchAssignPicker(int index) {
        // The single-choice test reads the item at selectedIndex, but the prior selection is read
        // from index. Callers must set selectedIndex before calling.
        ItemDynaObjValue itemDynaObjValue = dynaObj.getShownValue(selectedIndex);
        boolean isSingle = false;

        if (itemDynaObjValue != null && itemDynaObjValue.getItem_type() == ItemDynamicItems.ItemType.RadioBox)  // 單選
            isSingle = true;

        loadUserListItems();

        // Codes are wrapped in strDOT on both sides so that matching is exact. For example, with
        // the stored value "A1" wrapped in strDOT, code "A" does not match because its delimiter
        // falls right after "A", not after "1".
        String strChkList = "";
        // In single-choice mode strChkList stays empty, so every item starts unselected.
        if (!isSingle) {
            itemDynaObjValue = dynaObj.getShownValue(index);
            if (itemDynaObjValue != null && isEmptyString(itemDynaObjValue.getItem_value()) == false)
                strChkList = AppConfig.strDOT + itemDynaObjValue.getItem_value() + AppConfig.strDOT;
        }

        // This loop is skipped when assignItems is null, which happens when assignUsers was not
        // loaded before loadUserListItems ran.
        for (int i = 0; assignItems != null && i < assignItems.size(); i++) {
            String strCode = AppConfig.strDOT + ((ItemListData) assignItems.get(i)).getKey() + AppConfig.strDOT;
            ((ItemListData) assignItems.get(i)).setIsSelect(strChkList.contains(strCode));
        }

        if (assignItems == null || assignItems.size() == 0) {
            showToast(getResources().getString(R.string.schedule_Detail_msg_query_nodata), Gravity.CENTER, true);
            // Resetting selectedIndex to -1 marks that no picker result is expected.
            selectedIndex = -1;
        } else {
            List temp_assignUsers = convertToAssignList(assignUsers);
            String strTitle = getResources().getString(R.string.attend_schedule_query_hr);
            String actName = schedule_jobadd_assign_user.TAG;
            // The old cache for the next activity level is cleared before the new lists are
            // stored, so stale selections never reach the picker.
            appMain.removeCacheDataByType(actName, false, iActivityLevelNext);

            Intent it = new Intent();
            List items = new ArrayList();
            items.add(appMain.createTransaction("BUNDLE_ItemAssignList", ItemAssignList.convListToString(temp_assignUsers)));
            items.add(appMain.createTransaction("BUNDLE_ItemListData_Assign", ItemListData.convListToString(assignItems)));
            items.add(appMain.createTransaction("BUNDLE_ItemListData_GROUP", ItemListData.convListToString(assignGroups)));
            items.add(appMain.createTransaction("BUNDLE_ItemListData_PROJECT", ItemListData.convListToString(projectItems)));
            appMain.setCacheDataByTypeWithAlarm(actName, items, false, iActivityLevelNext);

            Bundle data = new Bundle();
            data.putString("BUNDLE_ActivityTitle", strTitle);
            data.putBoolean("BUNDLE_IsSingle", isSingle);
            data.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

            it.putExtras(data);
            it.setClass(context, schedule_jobadd_assign_user.class);
            // 加入callback會回傳的Activity
            getResultLauncher.launch(it);
        }
    }

    // 開啟檔案顯示於webview畫面
    private String openAttachFile(Context context, ItemAppFile add, String strType) {

        String strMsg = "";
        try {
            String strFile = ImageFileUtility.getFilePathInCache(context, add.getFile_id(), add.getFile_name());

            String strTmp = strFile.toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(strFile);
            // 文件不存在
            if (!file.exists())
                return context.getString(R.string.err_msg_FileAttachNotExist);

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 文件經由fileProvider開啟
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
            } else
                uri = Uri.fromFile(file);

            // If no type is given, the MIME type is inferred from the lower-cased file path.
            if (isEmptyString(strType))
                strType = getFileType(strTmp).getType();
            intent.setDataAndType(uri, strType);
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            //找不到程式
            strMsg = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception ex) {
            strMsg = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + ex.getMessage();
        }
        return strMsg;
    }

    private void procApiReturn(AppApiUtility.AppAsyncTaskCode key, ItemAppStatus rt) {
        // nowAction is reset before dispatch so that only the "-2" branch can leave a step
        // pending.
        nowAction = NowActionStatus.none;

        // A null rt skips all UI handling and leaves the loading dialog open, but the latch below
        // is still counted down.
        if (rt != null) {
            if (isStringEqualsIgnoreCase(rt.getStatus(), "0")) {

                // 拉到 UI thread 執行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the screen is cancelled, success results are not applied to the
                        // view, but closeLoading still runs so the loading dialog never stays
                        // open.
                        if (!isCancelled) {
                            switch (key) {
                                case tc_Get_PersonalCustDetail:
                                    dynaObj.initPersonalItems(personalCustData, null);
                                    break;
                                case tc_GetPersonalCustDetail2:
                                    if (editType == emEditType.personal_add_custom)
                                        dynaObj.initByPersonalDetail(personalCustDetail, true, null);
                                    else
                                        dynaObj.initByPersonalDetail(personalCustDetail, false, null);
                                    break;
                                case tc_UpdPersonalCustDetail:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    goBack();
                                    break;
                                case tc_GetCompanyCustDetail:
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "procApiReturn.tc_GetCompanyCustDetail.setTab");
                                    setTab(emCustPage.company);
                                    break;
                                case tc_GetCompanyCustDetail2:
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "procApiReturn.tc_GetCompanyCustDetail2.setTab");
                                    // isSetDefault asks the company tab to run its default event,
                                    // and this happens only in the add-contact custom mode.
                                    if (editType == emEditType.company_add_custom)
                                        isSetDefault = true;
                                    setTab(emCustPage.company);
                                    break;
                                case tc_UpdCompanyCustCompData:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    goBack();
                                    break;
                                case tc_UpdCompanyCustDetail2:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    goBack();
                                    // 接續處理聯絡人資料
                                case tc_GetCompanyCustContactData:
                                    // In company_add_custom mode an empty contact dropdown means
                                    // it cannot proceed. The contact list is requested again and
                                    // an error dialog is shown with the second argument true.
                                    if (editType == emEditType.company_add_custom &&
                                            (companyContactList == null || companyContactList.size() == 0)) {
                                        callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                        showErrorDialog(getString(key.getErrMsg()), true);
                                    } else if (isCompanyAddCustom == false) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "QQQQ procApiReturn.tc_GetCompanyCustContactData.setTab");
                                        setTab(emCustPage.contact);
                                    } else
                                        isCompanyAddCustom = false;
                                    break;
                                case tc_DeleteCompanyCustContactData:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                    break;
                                case tc_UpdPersonalCustDetail2:
                                    showToast(rt.getMsg());
                                    dirty = true;
                                    goBack();
                                    break;
                            }
                        }
                        closeLoading();
                    }
                });
            } else if (isStringEqualsIgnoreCase(rt.getStatus(), "-2")) {

                switch (key) {
                    case tc_Get_PersonalCustDetail:
                        nowAction = NowActionStatus.getPersonalCustDetail;
                        break;
                    case tc_UpdPersonalCustDetail:
                        nowAction = NowActionStatus.updPersonalCustDetail;
                        break;
                    case tc_GetPersonalCustDetail2:
                        nowAction = NowActionStatus.getPersonalCustDetail2;
                        break;
                    case tc_GetCompanyCustDetail:
                        nowAction = NowActionStatus.getCompanyCustDetail;
                        break;
                    case tc_GetCompanyCustDetail2:
                        nowAction = NowActionStatus.getCompanyCustDetail2;
                        break;
                    case tc_UpdCompanyCustCompData:
                        nowAction = NowActionStatus.updCompanyCustCompData;
                        break;
                    case tc_UpdCompanyCustDetail2:
                        nowAction = NowActionStatus.updCompanyCustDetail2;
                        break;
                    case tc_GetCompanyCustContactData:
                        nowAction = NowActionStatus.getCompanyCustContactData;
                        break;
                    case tc_DeleteCompanyCustContactData:
                        nowAction = NowActionStatus.deleteCompanyCustContactData;
                        break;
                    case tc_UpdPersonalCustDetail2:
                        nowAction = NowActionStatus.updPersonalCustDetail2;
                        break;
                    case tc_GetUserListTask:
                        nowAction = custhist_cust_proc.NowActionStatus.getUser;
                        break;
                }
                reLoginBack(context, asyncResultHandler);
            } else {
                // 拉到 UI thread 執行
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = rt.getMsg();
                        if (isEmptyString(msg))
                            msg = "";
                        switch (key) {
                            case tc_GetCompanyCustContactData:
                                showErrorDialog(msg, editType == emEditType.company_add_custom ? true : false);
                                break;
                            case tc_UpdCompanyCustDetail2:
                                // Code 901 marks every submitted contact with the error icon.
                                // contactList is indexed in step with the stored contact values,
                                // so both lists must have the same length and order, otherwise the
                                // get(idx) call here fails.
                                if (isStringEqualsIgnoreCase(rt.getCode(), "901")) {
                                    // Clearing companyContactList before the refetch makes the
                                    // dropdown reload from the server instead of reusing the old
                                    // items.
                                    companyContactList = null;
                                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);

                                    List contactValues = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                                    for (int idx = 0; idx < contactValues.size(); idx++) {
                                        ItemDynaObjValue item = (ItemDynaObjValue) contactValues.get(idx);
                                        item.setIs_app_show_err_icon(true);
                                        ((ItemCusthistContact) contactList.get(idx)).set901Error(item.getIs_app_show_err_icon() ? "Y" : "N");
                                    }
                                    
                                    // The flagged values are written back under the contact page
                                    // key, so the error icons persist when the contact page is
                                    // shown again.
                                    pageValues.put(emCustPage.contact.ordinal(), ItemDynaObjValue.convListToString(contactValues));
                                }
                                showErrorDialog(msg, false);
                                break;
                            default:
                                showErrorDialog(msg, false);
                                break;
                        }
                        closeLoading();
                    }
                });
            }
        }
        // Every return path counts the latch down, including success, re-login and error, and a
        // null rt as well. Any code added above must not return early, or a waiter on loadLatch
        // never wakes.
        if (loadLatch != null)
            loadLatch.countDown();

        // When isCancelled is true, the API completion hook runs only after the latch reaches
        // zero. compareAndSet ensures it fires once even if two responses finish together. This
        // line reads loadLatch without a null check, so a cancelled run must always have set
        // loadLatch first.
        if (isCancelled && loadLatch.getCount() == 0 && completionFired.compareAndSet(false, true)) {
            onBothApisCompleted();
        }
    }

    /**
     * Runs one request for key and copies its status, message and code into a new ItemAppStatus.
     * Results are stored in fields only on status "0". A key with no case returns an empty status
     * object.
     */
    private ItemAppStatus runApiCallOnline(
            AppApiUtility.AppAsyncTaskCode key, boolean asNewTask) {
        // "0" is the fallback customer code. Most cases send it when custCode is empty, for
        // example on a new customer.
        String code = "0";

        ItemAppStatus rt = new ItemAppStatus();
         switch (key) {
            case tc_Get_PersonalCustDetail:
                InfoGetPersonalCustDetail infoGetPersonalCustDetail = asyncCall.runGet_PersonalCustDetail(
                        key, custCode, asNewTask);
                rt.setStatus(infoGetPersonalCustDetail.getStatus());
                rt.setMsg(infoGetPersonalCustDetail.getMsg());
                rt.setCode(infoGetPersonalCustDetail.getCode());

                if (isStringEqualsIgnoreCase(infoGetPersonalCustDetail.getStatus(), "0"))
                    personalCustData = infoGetPersonalCustDetail.getData();
                break;
            case tc_UpdPersonalCustDetail:
                code = dynaObj.buildPersonalJson();
                InfoUpdPersonalCustDetail infoUpdPersonalCustDetail = asyncCall.runUpd_PersonalCustDetail(
                        key, code, asNewTask);
                rt.setStatus(infoUpdPersonalCustDetail.getStatus());
                rt.setMsg(infoUpdPersonalCustDetail.getMsg());
                rt.setCode(infoUpdPersonalCustDetail.getCode());

                if (isStringEqualsIgnoreCase(infoUpdPersonalCustDetail.getStatus(), "0")) {
                    // 資料已重新更新
                }
                break;
            case tc_GetPersonalCustDetail2:
                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoGetPersonalCustDetail2 infoGetPersonalCustDetail2 = asyncCall.runGetPersonalCustDetail2(
                        key, code, asNewTask);
                rt.setStatus(infoGetPersonalCustDetail2.getStatus());
                rt.setMsg(infoGetPersonalCustDetail2.getMsg());
                rt.setCode(infoGetPersonalCustDetail2.getCode());

                if (isStringEqualsIgnoreCase(infoGetPersonalCustDetail2.getStatus(), "0"))
                    personalCustDetail = infoGetPersonalCustDetail2;
                break;
            case tc_UpdPersonalCustDetail2:
                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoUpdPersonalCustDetail2 infoUpdPersonalCustDetail2 = asyncCall.runUpdPersonalCustDetail2(
                        key, code, dynaObj.buildPersonalJsonString(), asNewTask);
                rt.setStatus(infoUpdPersonalCustDetail2.getStatus());
                rt.setMsg(infoUpdPersonalCustDetail2.getMsg());
                rt.setCode(infoUpdPersonalCustDetail2.getCode());
                break;
            case tc_GetCompanyCustDetail:
                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoGetCompanyCustDetail infoGetCompanyCustDetail = asyncCall.runGetCompanyCustDetail(
                        key, code, asNewTask);
                rt.setStatus(infoGetCompanyCustDetail.getStatus());
                rt.setMsg(infoGetCompanyCustDetail.getMsg());
                rt.setCode(infoGetCompanyCustDetail.getCode());

                if (isStringEqualsIgnoreCase(infoGetCompanyCustDetail.getStatus(), "0"))
                    companyCustData = infoGetCompanyCustDetail.getData();
                break;
            case tc_UpdCompanyCustCompData:
                List companyCompData = null;
                // Only company_add sends the contact page values together with the company data.
                // Other modes pass null.
                if (editType.ordinal() == emEditType.company_add.ordinal())
                    companyCompData = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                code = dynaObj.buildCompanyJson(companyCompData);

                InfoUpdCompanyCustCompData infoUpdCompanyCustCompData = asyncCall.runUpdCompanyCustCompData(
                        key, code, asNewTask);
                rt.setStatus(infoUpdCompanyCustCompData.getStatus());
                rt.setMsg(infoUpdCompanyCustCompData.getMsg());
                rt.setCode(infoUpdCompanyCustCompData.getCode());

                if (isStringEqualsIgnoreCase(infoUpdCompanyCustCompData.getStatus(), "0")) {
                    // 更新成功
                }
                break;
            case tc_GetCompanyCustDetail2:

                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoGetCompanyCustDetail2 infoGetCompanyCustDetail2 = asyncCall.runGetCompanyCustDetail2(
                        key, code, asNewTask);
                rt.setStatus(infoGetCompanyCustDetail2.getStatus());
                rt.setMsg(infoGetCompanyCustDetail2.getMsg());
                rt.setCode(infoGetCompanyCustDetail2.getCode());

                if (isStringEqualsIgnoreCase(infoGetCompanyCustDetail2.getStatus(), "0"))
                    companyCustDetail = infoGetCompanyCustDetail2;
                break;
            case tc_UpdCompanyCustDetail2:

                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                String strInfo = dynaObj.toItemsJsonString();
                String contactData = "";
                // Add-contact mode sends the contact page values. Edit-contact mode sends an empty
                // JSON array "[]". All other modes send an empty string.
                if (editType.ordinal() == emEditType.company_add_custom.ordinal()) {           // 新增聯絡人時帶入聯絡人資料
                    List itemDynaObjValues = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                    contactData = dynaObj.contactsToString(itemDynaObjValues);
                } else if (editType.ordinal() == emEditType.company_edit_custom.ordinal()) {  // 修改聯絡人時聯絡人資料為空陣列
                    contactData = "[]";
                }

                InfoUpdCompanyCustDetail2 infoUpdCompanyCustDetail2 = asyncCall.runUpdCompanyCustDetail2(
                        key, code, strInfo, contactData, asNewTask);
                rt.setStatus(infoUpdCompanyCustDetail2.getStatus());
                rt.setMsg(infoUpdCompanyCustDetail2.getMsg());
                rt.setCode(infoUpdCompanyCustDetail2.getCode());
                break;

            case tc_GetCompanyCustContactData:

                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;
                InfoGetCompanyCustContactData infoGetCompanyCustContactData = asyncCall.runGetCompanyCustContactData(
                        key, code, asNewTask);
                rt.setStatus(infoGetCompanyCustContactData.getStatus());
                rt.setMsg(infoGetCompanyCustContactData.getMsg());
                rt.setCode(infoGetCompanyCustContactData.getCode());

                if (isStringEqualsIgnoreCase(infoGetCompanyCustContactData.getStatus(), "0")) { //成功資訊
                    // In company_add_custom mode the existing contactList is kept, and only the
                    // dropdown items are replaced.
                    if (editType != emEditType.company_add_custom) {
                        if (editType == emEditType.company_add ||
                                editType == emEditType.company_edit_custom ||
                                editType == emEditType.company_edit) {
                            contactList = infoGetCompanyCustContactData.getData();
                        } else {
                            contactList = infoGetCompanyCustContactData.getData();
                        }
                    }
                    companyContactList = infoGetCompanyCustContactData.getItem_info();
                } else {                                                                    //失敗資訊
                    contactList = null;
                    companyContactList = null;
                }
                break;
            case tc_DeleteCompanyCustContactData:

                code = "0";
                if (isEmptyString(custCode) == false)
                    code = custCode;

                // If no shown value exists at selectedIndex, or it cannot be parsed, the delete is
                // sent with an empty contact code.
                String contactCode = "";
                ItemDynaObjValue itemValue = dynaObj.getShownValue(selectedIndex);
                if (itemValue != null) {
                    ItemCusthistContact contact = ItemCusthistContact.convStringToItem(itemValue.getItem_value());
                    if (contact != null)
                        contactCode = contact.getContact_code();
                }

                InfoDeleteCompanyCustContactData infoDeleteCompanyCustContactData = asyncCall.runDeleteCompanyCustContactData(
                        key, code, contactCode, asNewTask);
                rt.setStatus(infoDeleteCompanyCustContactData.getStatus());
                rt.setMsg(infoDeleteCompanyCustContactData.getMsg());
                rt.setCode(infoDeleteCompanyCustContactData.getCode());

                break;
        }

        return rt;
    }

    /**
     * Copies one picked file into the form's attachment cache and adds it to the form at
     * selectedIndex. The loading dialog is shown first and is always closed at the end, whatever
     * path is taken. Any failure leaves currentFile null and shows a toast, so a partly copied
     * file is never added.
     */
    private void runGetFileItem(final Intent pickIntent) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem");
        ((Activity) this.context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                custhist_cust_proc.this.showLoading(custhist_cust_proc.this.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
            }
        });
        // Copying can be slow for large files, so it runs off the UI thread. Only the toasts and
        // the final form update depend on the UI thread.
        new Thread() {

            @Override
            public void run() {
                // Leaving this block early still closes the loading dialog below
                copyFile:
                {
                    if (pickIntent != null) {
                        Uri uri = pickIntent.getData();
                        // A null URI, an unparsable size string (from Long.valueOf) or a failure
                        // in the file helpers all land in the catch below, which shows the generic
                        // error.
                        try {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Uri: " + uri.toString());

                            ItemAppFile itemAppFile_temp = FileUtility.getItemAppFile(custhist_cust_proc.this.context, uri);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());
                            // The size arrives as a string. An empty size means the file cannot be
                            // measured, so it is rejected before the numeric parse.
                            if (custhist_cust_proc.this.isEmptyString(itemAppFile_temp.getFile_size())) {
                                custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                break copyFile;
                            }
                            // Files of 25 MB (26214400 bytes) or more are rejected
                            if (Long.valueOf(itemAppFile_temp.getFile_size()).longValue() >= 26214400L) {
                                custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(26214400L)));
                                break copyFile;
                            }
                            // An empty path means the URI has no usable file location, so its
                            // bytes are copied straight to the cache. Otherwise a new entry with a
                            // random UUID id is created, and the copy happens further down.
                            String uriPath = MediaUtilsDependence.getFilePathFromUri(custhist_cust_proc.this.context, uri.toString());
                            // A content URI and a plain file path are checked and copied
                            // differently below, so this flag picks the branch in both places.
                            boolean isUriPath = MediaUtilsDependence.isNonNullContentUri(uriPath);

                            if (custhist_cust_proc.this.isEmptyString(uriPath)) {
                                custhist_cust_proc.this.currentFile = custhist_cust_proc.this.copyFileDataToCache(custhist_cust_proc.this.context, uri, itemAppFile_temp.getFile_name());
                            } else {
                                File srcFile = new File(uriPath);
                                custhist_cust_proc.this.currentFile = DynaObjUtility.createEmptyFile(new String[]{UUID.randomUUID().toString(), "", ""}, false);
                                if (isUriPath) {
                                    custhist_cust_proc.this.currentFile.setFile_source_path(uriPath);
                                } else {
                                    custhist_cust_proc.this.currentFile.setFile_source_path(srcFile.getAbsolutePath());
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "gItemAppFile(): " + custhist_cust_proc.this.currentFile.getFile_source_path());
                            }
                            if (custhist_cust_proc.this.currentFile != null) {
                                boolean isExistR = false;
                                // A content URI has no file to test, so a resolvable MIME type
                                // counts as proof that the source exists.
                                if (isUriPath) {
                                    isExistR = MediaUtilsDependence.hasMimeType(custhist_cust_proc.this.context, uri);
                                } else {
                                    isExistR = FileUtility.fileExists(custhist_cust_proc.this.currentFile.getFile_source_path());
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isExistR: " + isExistR);
                                if (!isExistR) {
                                    custhist_cust_proc.this.currentFile = null;
                                    custhist_cust_proc.this.showToast(custhist_cust_proc.this.getResources().getString(R.string.err_offline_db_file_not_found));
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem.gItemAppFile is null = " + (custhist_cust_proc.this.currentFile == null));
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem.imageFileUtility is null = " + (custhist_cust_proc.this.fileHelper == null));
                                    // The cache target is derived from the new file id. Because
                                    // the id is a fresh UUID, two picks of the same source never
                                    // overwrite each other.
                                    String sFileDirPath = custhist_cust_proc.this.fileHelper.getFormAttachFilePath(custhist_cust_proc.this.currentFile.getFile_id());
                                    custhist_cust_proc.this.currentFile.setFile_name(itemAppFile_temp.getFile_name());
                                    // The raw byte count was only needed for the limit check. The
                                    // entry stores the localized, human-readable size.
                                    custhist_cust_proc.this.currentFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile_temp.getFile_size())));
                                    if (isUriPath) {
                                        // Copying a content URI into the cache uses a content URI
                                        // destination, which this path only supports on API 29 and
                                        // above. Older devices get the generic error.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                            custhist_cust_proc.this.currentFile = null;
                                            custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                            break copyFile;
                                        }
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem.isUriPath.sFileDirPath = " + sFileDirPath);
                                        Uri dstUri = new MediaUtilsDependence(custhist_cust_proc.this.context).getPathContentUri2(sFileDirPath);
                                        // dialogHandler receives the copy progress, so the open
                                        // loading dialog can reflect it.
                                        if (!FileCopy.copy(custhist_cust_proc.this.context, Uri.parse(custhist_cust_proc.this.currentFile.getFile_source_path()), dstUri, custhist_cust_proc.this.dialogHandler)) {
                                            custhist_cust_proc.this.currentFile = null;
                                            custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                            break copyFile;
                                        }
                                        custhist_cust_proc.this.currentFile.setFile_cache_path(sFileDirPath);
                                    } else {
                                        if (!ImageFileUtility.copyFileWithProgress(custhist_cust_proc.this.currentFile.getFile_source_path(), sFileDirPath, custhist_cust_proc.this.dialogHandler)) {
                                            custhist_cust_proc.this.currentFile = null;
                                            custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                            break copyFile;
                                        }
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetFileItem.copyFile.sFileDirPath = " + sFileDirPath);
                                        custhist_cust_proc.this.currentFile.setFile_cache_path(sFileDirPath);
                                    }
                                    // The entry is only added once the cached copy passes the
                                    // check. A failed check drops it, just as a failed copy does.
                                    if (custhist_cust_proc.this.checkCacheFile(custhist_cust_proc.this.fileHelper, custhist_cust_proc.this.currentFile)) {
                                        ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // The form may already be gone by the time this
                                                // runs. In that case the copied file is simply not
                                                // added.
                                                if (custhist_cust_proc.this.dynaObj != null) {
                                                    custhist_cust_proc.this.dynaObj.addFileItem(custhist_cust_proc.this.selectedIndex, custhist_cust_proc.this.currentFile);
                                                }
                                            }
                                        });
                                    } else {
                                        custhist_cust_proc.this.currentFile = null;
                                        custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                                    }
                                }
                            } else {
                                custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                            }
                        } catch (Exception e) {
                            custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                        }
                    } else {
                        custhist_cust_proc.this.showToast(custhist_cust_proc.this.context.getResources().getString(R.string.err_System_default));
                    }
                }
                ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        custhist_cust_proc.this.closeLoading();
                    }
                });
            }
        }.start();
    }

    /**
     * Turns a camera or gallery result into form images. Request code 3023 is the camera path; any
     * other code is read as a picker result. The last non-empty error message is shown in a dialog
     * once loading closes.
     */
    private void runGetPhotoItem(final int requestCode, final Intent sGetPhotoItemPath) {
        photoThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The request code is kept on the activity so later handling can tell which source
                // produced the current images.
                custhist_cust_proc.this.imgRequestCode = requestCode;
                ((Activity) custhist_cust_proc.this.context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        custhist_cust_proc.this.showLoading(custhist_cust_proc.this.context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                String sError = "";
                // Without the file helper no image can be saved. The message still depends on the
                // source, so the user sees a camera failure or a selection failure.
                if (custhist_cust_proc.this.fileHelper == null) {
                    if (requestCode == REQUEST_CAMERA) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "take picture fail -1");
                        sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == REQUEST_CAMERA) {
                            // Skips the intent result once the camera file path already points to a file
                            resolvePath:
                            {
                                if (custhist_cust_proc.this.cameraFilePath != null) {
                                    // On API 29 and above, a camera result stored as a content URI
                                    // is copied to a cache file first. From then on cameraFilePath
                                    // always names a real file. On older versions a content URI
                                    // falls through to the intent result instead.
                                    if (MediaUtilsDependence.isNonNullContentUri(custhist_cust_proc.this.cameraFilePath)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            Uri uri = Uri.parse(custhist_cust_proc.this.cameraFilePath);
                                            File file = FileUtility.copyUriToCache(custhist_cust_proc.this.context, uri);
                                            if (file != null && file.isFile()) {
                                                custhist_cust_proc.this.cameraFilePath = file.getAbsolutePath();
                                                break resolvePath;
                                            }
                                        }
                                    } else if (new File(custhist_cust_proc.this.cameraFilePath).isFile()) {
                                        break resolvePath;
                                    }
                                }
                                if (sGetPhotoItemPath == null) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "take picture fail -2");
                                    sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else if (sGetPhotoItemPath.getData() != null) {
                                    Uri uri = sGetPhotoItemPath.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".onActivityResult.uri = " + uri.toString());
                                    File file = FileUtility.copyUriToCache(custhist_cust_proc.this.context, uri);
                                    if (file != null && file.isFile()) {
                                        custhist_cust_proc.this.cameraFilePath = file.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.sGetPhotoItemPath" + custhist_cust_proc.this.cameraFilePath);
                                } else {
                                    // Otherwise the only image is the bitmap in the "data" extra.
                                    // It is written to cameraFilePath and recycled right after, to
                                    // free its memory before addImage loads the file again.
                                    Bitmap bitMap = (Bitmap) (sGetPhotoItemPath.getExtras() == null ? null : sGetPhotoItemPath.getExtras().get("data"));
                                    if (!custhist_cust_proc.this.fileHelper.saveBitmapToFile(custhist_cust_proc.this.cameraFilePath, bitMap)) {
                                        sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    if (bitMap != null) {
                                        bitMap.recycle();
                                    }
                                }
                            }
                            // Whatever addImage returns becomes the reported error, including an
                            // empty string on success.
                            sError = custhist_cust_proc.this.addImage(custhist_cust_proc.this.cameraFilePath);
                        } else {
                            List<Uri> uris = PickMediaPickerCore.getPickedUris(custhist_cust_proc.this.context, sGetPhotoItemPath);
                            if (uris != null && uris.size() > 0) {
                                // In single mode only the first picked URI is used. Any extra
                                // selections are ignored.
                                if (custhist_cust_proc.this.pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                    custhist_cust_proc.this.cameraFilePath = uris.get(0).toString();
                                    String message = custhist_cust_proc.this.addImage(custhist_cust_proc.this.cameraFilePath);
                                    if (!custhist_cust_proc.this.isEmptyString(message)) {
                                        sError = message;
                                    }
                                } else {
                                    // In multiple mode every URI is added in order. A failing
                                    // image does not stop the rest, and only the last failure
                                    // message is kept.
                                    custhist_cust_proc.this.imagePathArray = new String[uris.size()];
                                    for (int i = 0; i < uris.size(); i++) {
                                        custhist_cust_proc.this.imagePathArray[i] = uris.get(i).toString();
                                        String message = custhist_cust_proc.this.addImage(custhist_cust_proc.this.imagePathArray[i]);
                                        if (!custhist_cust_proc.this.isEmptyString(message)) {
                                            sError = message;
                                        }
                                    }
                                }
                            } else {
                                // The "_s" suffix marks the case where the picker returned no URIs
                                // at all, so it can be told apart from the other selection
                                // failures.
                                sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception e) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
                        if (requestCode == REQUEST_CAMERA) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "take picture fail -3");
                            sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            sError = custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                final String finalSError = sError;
                // Loading is closed before the error dialog opens, so the two dialogs never
                // overlap.
                custhist_cust_proc.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        custhist_cust_proc.this.closeLoading();
                        if (!custhist_cust_proc.this.isEmptyString(finalSError)) {
                            custhist_cust_proc.this.showOther(custhist_cust_proc.this.context.getResources().getString(R.string.schedule_note_attnew), finalSError);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetPhotoItem.isSysRecovery=" + custhist_cust_proc.this.isSysRecovery);
            }
        });
        photoThread.start();
    }

    /**
     * Saves the screen state to the app cache so it can be rebuilt after the system releases the
     * activity. Each part is written under its own BUNDLE_CACHE_ key, and a part that is null or
     * fails to convert is left out.
     */
    private void saveCacheWhenSystemRelease ()
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "saveCacheWhenSystemRelease");
        String original = null;

        // When a page is open, its live values are saved into pageValues under that page's
        // ordinal, so they go out with the other pages. With no page open, they are kept apart as
        // the single BUNDLE_CACHE_VALUE entry.
        if (currentPage != emCustPage.none)
        {
            pageValues.put(currentPage.ordinal(), ItemDynaObjValue.convListToString(dynaObj.getValues()));
        }
        else
        {
            original = ItemDynaObjValue.convListToString(dynaObj.getValues());
        }

        //将列表值写入cache
        JSONObject oPageValue = new JSONObject();
        
        // Page keys are written as strings because JSON object keys are strings. For example,
        // ordinal 1 (contact) is stored as "1".
        if (pageValues != null)
        {
            Iterator it = pageValues.keySet().iterator();
            while(it.hasNext()) {
                Integer key = (Integer) it.next();
                try {
                    oPageValue.put(String.valueOf(key), pageValues.get(key));
                }
                catch (JSONException e)
                {
                    // A key that fails to convert drops the whole page-value object, so
                    // BUNDLE_CACHE_PAGE_VALUE is then left out of the cache entirely instead of
                    // being saved partially.
                    oPageValue = null;
                }
            }
        }

        //Image
        JSONObject oItemLoadImage = new JSONObject();
        if (dynaObj != null && dynaObj.getImageMap() != null)
        {
            Iterator it = dynaObj.getImageMap().keySet().iterator();
            while(it.hasNext()) {
                String strKey = (String) it.next();
                try {
                    oItemLoadImage.put(strKey, ItemFormAttach.convItemToString((ItemFormAttach)((ItemLoadImage) dynaObj.getImageMap().get(strKey)).getItemAtt()));
                }
                catch (JSONException e)
                {
                    // One failing image entry discards every image, and BUNDLE_CACHE_image is then
                    // skipped below.
                    oItemLoadImage = null;
                }
            }
        }

        //App File
        JSONObject oItemAppFile = new JSONObject();
        if (dynaObj != null && dynaObj.getFileMap() != null)
        {
            HashMap fileMap = dynaObj.getFileMap();
            Iterator it = fileMap.keySet().iterator();
            while(it.hasNext()) {
                String strKey = (String) it.next();
                try {
                    oItemAppFile.put(strKey, ItemAppFile.convItemToString((ItemAppFile) fileMap.get(strKey)));
                }
                catch (JSONException e)
                {
                    // One failing file entry discards every file, and BUNDLE_CACHE_file is then
                    // skipped below.
                    oItemAppFile = null;
                }
            }
        }

        List itemList = new ArrayList();

        if (mItemPersonalCustData != null)
        {
            itemList.add (appMain.createTransaction("BUNDLE_CACHE_mItemPersonalCustData", ItemPersonalCustData.convItemToString(mItemPersonalCustData)));
        }

        if (mInfoGetPersonalCustDetail2 != null)
        {
            itemList.add (appMain.createTransaction("BUNDLE_CACHE_mInfoGetPersonalCustDetail2", InfoGetPersonalCustDetail2.convItemToString(mInfoGetPersonalCustDetail2)));
        }

        if (mItemCusthistCompanyCustData != null)
        {
            itemList.add (appMain.createTransaction("BUNDLE_CACHE_mItemCusthistCompanyCustData", ItemCusthistCompanyCustData.convItemToString(mItemCusthistCompanyCustData)));
        }

        if (mInfoGetCompanyCustDetail2 != null)
        {
            itemList.add (appMain.createTransaction("BUNDLE_CACHE_mInfoGetCompanyCustDetail2", InfoGetCompanyCustDetail2.convItemToString(mInfoGetCompanyCustDetail2)));
        }

        if (mlst_ItemCusthistContact != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_mlst_ItemCusthistContact", ItemCusthistContact.convListToString(mlst_ItemCusthistContact)));
        }

        if (lstContactItemInfo != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_lstContactItemInfo", ItemDynaObjItem.convListToString(lstContactItemInfo)));
        }

        // Only the no-page case sets original, so this entry and the per-page entries are never
        // both filled from the live values in one save.
        if (!isEmptyString(original))
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_VALUE", original));
        }

        if (oPageValue != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_PAGE_VALUE", oPageValue.toString()));
        }

        if (oItemLoadImage != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_image", oItemLoadImage.toString()));
        }

        if (oItemAppFile != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_file", oItemAppFile.toString()));
        }

        // All collected entries are stored together under this activity's tag and level.
        appMain.setCacheData (logTag, itemList, true, this.iActivityLevel);
    }

    private void setListener()
    {
        addImageView.setOnClickListener(clickListener);
        actionButton.setOnClickListener (clickListener);
        btnSave.setOnClickListener(clickListener);
        btnCancel.setOnClickListener (clickListener);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //goes here once clicked on the swipe menu item
                menu.getMenuItem(index).getTitle();

                ItemDynaObjValue value = dynaObj.getShownValue(position);
                // Only the first swipe action, and only on the contact page, changes data. Other
                // swipe actions are only traced.
                if (index == 0 && currentPage == emCustPage.contact)
                {
                    switch (editType.ordinal())
                    {
                        // These edit types delete the contact on the server. Deleting the last
                        // remaining contact asks for confirmation first. selectedIndex records
                        // which row the server call applies to.
                        case 6:
                        case 7:
                            //删除当前值
                            selectedIndex = position;
                            List mValues = dynaObj.getValues();
                            if (mValues != null && mValues.size() == 1)
                            {
                                showWarningDialog (AppApiUtility.AppAsyncTaskCode.tc_DeleteCompanyCustContactData, R.string.cust_msg_del_confirm_no_contact);
                            }
                            else
                            {
                                callServerAPI (AppApiUtility.AppAsyncTaskCode.tc_DeleteCompanyCustContactData, true);
                            }
                            break;
                        default:
                            // An empty result means the row was removed. The contact list is then
                            // trimmed at the same position so it stays index-aligned with the
                            // shown values.
                            String error = dynaObj.removeValueAt(position);
                            if (!isEmptyString(error)) {
                                showToast(error);
                            } else {
                                mlst_ItemCusthistContact.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                    }
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Swipe item: " + value.getApp_show_value());

                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Inputs are checked only once scrolling stops, not while the list is moving.
                if(scrollState == SCROLL_STATE_IDLE)
                {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "SCROLL_STATE_IDLE");

                    //失去焦点后检查所有输入条件
                    dynaObj.checkInputFail(null);
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Rebuilds projectItems from scratch. A null list leaves it empty.
     */
    private void setProjectList(List list)
    {
        projectItems.clear();

        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                ItemListData mData = new ItemListData ();
                mData.setKey(((ItemProj) list.get(i)).getProj_sn());
                // The formatted subject is split on newlines, and each line becomes one subject
                // row. The -1 limit keeps trailing empty lines, so "A\nB\n" gives three rows.
                String strSubject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject), ((ItemProj) list.get(i)).getProj_id(), ((ItemProj) list.get(i)).getProj_name());

                if (!isEmptyString(strSubject)) {
                    String strItems[] = strSubject.split("\n", -1);

                    List<ItemListDataSubject> lstItems = new ArrayList<ItemListDataSubject> ();

                    for (int j = 0; j < strItems.length; j++) {

                        ItemListDataSubject mItemListDataSubject = new ItemListDataSubject();
                        mItemListDataSubject.setSubject(strItems[j]);
                        // -1 leaves the image, text colour and text size at the row defaults.
                        mItemListDataSubject.setImageID(-1);
                        mItemListDataSubject.setIsBold(false);
                        mItemListDataSubject.setTextColor(-1);
                        mItemListDataSubject.setTextSize(-1);
                        lstItems.add(mItemListDataSubject);
                    }

                    mData.setSubjectList(lstItems);
                }

                mData.setSubject(strSubject);
                mData.setShowData(((ItemProj) list.get(i)).getProj_name());
                mData.setIsSelect(false);

                projectItems.add(mData);
            }
        }
    }

    /**
     * Handles the data returned to this page.
     * @param requestCode
     * @param resultCode
     * @param intentData
     */
    private void setResultData(int requestCode, int resultCode, Intent intentData) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.requestCode=" + requestCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.resultCode=" + resultCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.data is null=" + (intentData == null));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.sGetPhotoItemPath=" + cameraFilePath);
        //
        boolean isEmptyData = intentData == null && isEmptyString(cameraFilePath);
        // Nothing is done only when there is no intent and no camera path. A camera result can
        // come back with a null intent while cameraFilePath still holds the photo path, and it
        // must still be processed.
        if (isEmptyData) return;
        // run
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData2");
        // Result code 99999 is routed to a separate switch, so the same result code can mean
        // different things depending on which request produced it. Result 100 is handled the same
        // way in both branches.
        if (requestCode != 99999) {
            switch (resultCode) {
                // Here only the photo request codes (3023, 3021)
                // and the file request code (7002) are acted on, and other request codes fall
                // through silently.
                case RESULT_OK:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData.requestCode=" + Integer.toString(requestCode));
                    if (requestCode == REQUEST_CAMERA || requestCode == 3021) {
                        runGetPhotoItem(requestCode, intentData);
                    } else if (requestCode == REQUEST_FILE_SELECT) {
                        runGetFileItem(intentData);
                    }
                    break;
                case AppConfig.ACT_SETMAP:
                    // The location arrives as a serialized ItemMap string. mapItem is cleared
                    // afterwards whether or not a dynaObj was there to receive it.
                    if (intentData != null && intentData.hasExtra("BUNDLE_LOCATION")) {
                        ItemMap map = ItemMap.convStringToItem(intentData.getStringExtra("BUNDLE_LOCATION"));
                        if (dynaObj != null) {
                            boolean bEmpty = isEmptyString(map.getTitle());
                            // A location with an empty title is passed on as null, so dynaObj
                            // clears the location instead of storing an untitled point.
                            if (bEmpty) map = null;
                            dynaObj.applyMapLocation(map);
                        }
                        mapItem = null;
                    }
                    break;
                case AppConfig.ACT_LOGIN_SUCC: {
                    boolean isUserChange = false;
                    if (intentData != null && intentData.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = intentData.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                    // On a user change the result is forwarded back up with the same flag, so the
                    // caller also unwinds. Otherwise the page just reloads its data.
                    if (isUserChange) {
                        //使用者切換
                        Intent mIntent = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                        mIntent.putExtras(mBundle);
                        goBack(getNowContext(), mIntent, sNowNodeCode, 996);
                    } else {
                        initData();
                    }
                    break;
                }
            }
        } else {
            switch (resultCode) {
                case AppConfig.ACT_SETMAP:
                    if (intentData != null && intentData.hasExtra("BUNDLE_LOCATION")) {
                        ItemMap map = ItemMap.convStringToItem(intentData.getStringExtra("BUNDLE_LOCATION"));
                        if (dynaObj != null) {
                            boolean bEmpty = isEmptyString(map.getTitle());
                            if (bEmpty) map = null;
                            dynaObj.applyMapLocation(map);
                        }
                        mapItem = null;
                    }
                    break;
                case 118: {
                    boolean isCompress = false;
                    if (intentData != null && intentData.hasExtra("BUNDLE_IS_COMPRESS")) {
                        isCompress = intentData.getBooleanExtra("BUNDLE_IS_COMPRESS", false);
                    }
                    if (intentData != null && intentData.hasExtra("BUNDLE_SELECT_RETURN")) {
                        String selectReturn = intentData.getStringExtra("BUNDLE_SELECT_RETURN");
                        // If decompression throws an IOException, the error is swallowed and the
                        // still-compressed string is parsed as it is.
                        if (isCompress) {
                            try {
                                selectReturn = CompressionUtility.decompress(selectReturn);
                            } catch (IOException e) {}
                        }
                        List<ItemListData> selectList = ItemListData.convStringToList(selectReturn);
                        // selectedIndex must still hold the row that opened the selector. It is
                        // reset to -1 right after use, so a second result without a new selection
                        // does not reach the same row.
                        dynaObj.updateListValue(selectedIndex, selectList);
                        selectedIndex = -1;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case AppConfig.ACT_VIDEO_RECORD:
                    if (intentData != null) {
                        runGetFileItem(intentData);
                    }
                    break;
                case AppConfig.ACT_COMPANY_CONACT_SYNC:
                    // The page is marked as changed before the company contact list is fetched
                    // again from the server.
                    dirty = true;
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                    break;
                case 650: {
                    String contactJson;
                    // In this branch intentData is dereferenced with no null check, so result 650
                    // is expected to always carry an intent.
                    if (intentData.hasExtra("BUNDLE_DATA")) {
                        contactJson = intentData.getStringExtra("BUNDLE_DATA");
                    } else {
                        contactJson = "";
                    }
                    int rowSnExtra;
                    if (intentData.hasExtra("BUNDLE_ROW_SN")) {
                        rowSnExtra = intentData.getIntExtra("BUNDLE_ROW_SN", -1);
                    } else {
                        rowSnExtra = -1;
                    }
                    // If contactJson is empty, convStringToItem is relied on to return null. The
                    // local contact list is then left untouched.
                    ItemCusthistContact contact = ItemCusthistContact.convStringToItem(contactJson);
                    if (contact != null) {
                        // Imported or edited contacts are marked with set901Error("N") before
                        // being stored.
                        contact.set901Error("N");
                        List currentList = contactList;
                        if (currentList != null && currentList.size() != 0) {
                            boolean found = false;
                            for (int i = 0; i < contactList.size(); i++) {
                                // Contacts are matched by name, ignoring case. The first match is
                                // replaced in place, and if nothing matches the contact is
                                // appended, so each name keeps one entry.
                                if (((ItemCusthistContact) contactList.get(i)).getName()
                                        .equalsIgnoreCase(contact.getName())) {
                                    contactList.set(i, contact);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                contactList.add(contact);
                            }
                        } else {
                            (contactList = new ArrayList<>()).add(contact);
                        }
                    }
                    // On the company page the contact is written into the stored contact-page
                    // values instead of the visible dynaObj, because the contact page is not
                    // showing.
                    if (currentPage == emCustPage.company) {
                        if (contact == null) {
                            showToast(getString(com.zallalio.servicejdc.app.R.string.empty_contact));
                            break;
                        }
                        // Row numbering example: if the stored rows end with row_sn 4, a new
                        // contact gets row_sn 5. With no stored rows it keeps the default 1.
                        List<ItemDynaObjValue> values = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                        int rowSn = 1;
                        // A BUNDLE_ROW_SN of -1, or a missing one, means a new row. Any other
                        // value overwrites that row. If no stored row has that row_sn, nothing is
                        // changed, yet rowSn still becomes rowSnExtra for the detail map below.
                        if (rowSnExtra != -1) {
                            for (ItemDynaObjValue value : values) {
                                if (value.getRow_sn() != rowSnExtra) {
                                    continue;
                                }
                                DynaObjUtility.emDynaObj_SPFieldID contact_data = DynaObjUtility.emDynaObj_SPFieldID.contact_data;
                                value.setItem_id(contact_data.getCode());
                                value.setItem_field_id(contact_data.getCode());
                                value.setItem_value(contactJson);
                                value.setApp_show_value(contactJson);
                                value.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
                                value.setRow_sn(rowSnExtra);
                                value.setIs_app_show_err_icon(false);
                                rowSn = rowSnExtra;
                                break;
                            }
                        } else {
                            ItemDynaObjValue value = new ItemDynaObjValue();
                            DynaObjUtility.emDynaObj_SPFieldID contact_data = DynaObjUtility.emDynaObj_SPFieldID.contact_data;
                            value.setItem_id(contact_data.getCode());
                            value.setItem_field_id(contact_data.getCode());
                            value.setItem_value(contactJson);
                            value.setApp_show_value(contactJson);
                            value.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
                            if (values.size() > 0) {
                                rowSn = 1 + values.get(values.size() - 1).getRow_sn();
                            }
                            value.setRow_sn(rowSn);
                            value.setIs_app_show_err_icon(false);
                            values.add(value);
                        }
                        // Every pending BUNDLE_ADD_CONTACT_DETAIL transaction from
                        // custhist_cust_special_proc is stored under the same row number. If there
                        // are several, the last one wins.
                        for (ItemAppTransation transation : appMain.getTransationList(custhist_cust_special_proc.class
                                .getSimpleName(), false, 0)) {
                            if (transation.getTid().equalsIgnoreCase("BUNDLE_ADD_CONTACT_DETAIL")) {
                                String tdata = transation.getTdata();
                                contactDetailMap.put(rowSn, tdata);
                            }
                        }
                        // The modified list is serialized back, because the values read above were
                        // only a parsed copy of the stored string.
                        pageValues.put(emCustPage.contact.ordinal(), ItemDynaObjValue.convListToString(values));
                        break;
                    }
                    String itemId = intentData.hasExtra("BUNDLE_ITEM_ID") ? intentData.getStringExtra("BUNDLE_ITEM_ID") : "";
                    // setFieldValue returning false means the target field or row was not found.
                    // In that case only a parameter-error toast is shown.
                    if (dynaObj.updateItemValue(itemId, contactJson, contactJson, rowSnExtra)) {
                        for (ItemDynaObjValue value : (List<ItemDynaObjValue>) dynaObj.getValues()) {
                            if (value.getRow_sn() == rowSnExtra) {
                                value.setIs_app_show_err_icon(false);
                                break;
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        for (ItemAppTransation transation : appMain.getTransationList(custhist_cust_special_proc.class
                                .getSimpleName(), false, 0)) {
                            if (transation.getTid().equalsIgnoreCase("BUNDLE_ADD_CONTACT_DETAIL")) {
                                String tdata = transation.getTdata();
                                List fieldValues = dynaObj.buildShownValues(false);
                                // The detail is keyed by the last field row's row_sn, or by 1 when
                                // dynaObj has no field values.
                                int lastRowSn = fieldValues.size() > 0
                                        ? ((ItemDynaObjValue) fieldValues.get(fieldValues.size() - 1)).getRow_sn() : 1;
                                contactDetailMap.put(lastRowSn, tdata);
                            }
                        }
                        break;
                    }
                    showToast(getResources().getString(com.zallalio.servicejdc.app.R.string.err_msg_param_error));
                    break;
                }
                case AppConfig.ACT_ITEM_LIST_SELECT_BACK: {
                    // 1550 first applies a selection exactly as 118 does, then deliberately
                    // continues into 653 below.
                    boolean isCompress = intentData != null && intentData.hasExtra("BUNDLE_IS_COMPRESS")
                            ? intentData.getBooleanExtra("BUNDLE_IS_COMPRESS", false) : false;
                    if (intentData != null && intentData.hasExtra("BUNDLE_SELECT_RETURN")) {
                        String selectReturn = intentData.getStringExtra("BUNDLE_SELECT_RETURN");
                        if (isCompress) {
                            try {
                                selectReturn = CompressionUtility.decompress(selectReturn);
                            } catch (IOException e) {}
                        }
                        List<ItemListData> selectList = ItemListData.convStringToList(selectReturn);
                        dynaObj.updateListValue(selectedIndex, selectList);
                        selectedIndex = -1;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // fall through: the returned card data is imported as well
                case AppConfig.ACT_GPT_DATA_SYNC: {
                    // This flag is set even when intentData is null and nothing is imported.
                    isCompanyAddCustom = true;
                    if (intentData != null) {
                        List<ItemListData> dataList = new ArrayList<>();
                        ItemMap map;
                        // The map is optional. Without it, a personal address gets no coordinates,
                        // and company latitude and longitude are cleared to empty strings.
                        if (intentData.hasExtra("BUNDLE_MAP")) {
                            String mapJson = intentData.getStringExtra("BUNDLE_MAP");
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                                    "sMap =" + mapJson);
                            map = ItemMap.convStringToItem(mapJson);
                        } else {
                            map = null;
                        }
                        if (intentData.hasExtra("BUNDLE_DATA")) {
                            dataList = ItemListData.convStringToList(intentData.getStringExtra("BUNDLE_DATA"));
                        }
                        // An empty or unparsable BUNDLE_DATA skips the whole import, including the
                        // success toast.
                        if (dataList != null && dataList.size() > 0) {
                            ItemCusthistContact contact = new ItemCusthistContact();
                            ItemCusthistPhone phone = new ItemCusthistPhone();
                            ItemCusthistAddress address = new ItemCusthistAddress();
                            ItemCusthistEAccount account = new ItemCusthistEAccount();
                            // Any custType other than "C", compared ignoring case, takes the
                            // personal path. The default "P" does as well.
                            if (!isStringEqualsIgnoreCase(custType, "C")) {
                                for (ItemListData data : dataList) {
                                    // Name and mobile phone go straight into row 0 of their
                                    // fields. Tel, address and e-mail are first collected into
                                    // objects, so they can be checked for duplicates before being
                                    // added as new rows.
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.name.name())) {
                                        dynaObj.updateItemValue(DynaObjUtility.emPersonalDynaField.name.getField_code(),
                                                data.getShowData(), data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.mobile_phone.name())) {
                                        dynaObj.updateItemValue(DynaObjUtility.emPersonalDynaField.mobile_phone.getField_code(),
                                                data.getShowData(), data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.tel.name())) {
                                        phone.setType(getResources()
                                                .getString(com.zallalio.servicejdc.app.R.string.cust_type_default_key));
                                        phone.setIspublic("Y");
                                        phone.setPhone_number(data.getShowData());
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.address_road.name())) {
                                        address.setType(getResources()
                                                .getString(com.zallalio.servicejdc.app.R.string.cust_type_default_key));
                                        address.setIspublic("Y");
                                        address.setAddress_road(data.getShowData());
                                        if (map != null) {
                                            address.setAddress_lat(map.getLat());
                                            address.setAddress_lng(map.getLng());
                                        }
                                        continue;
                                    }
                                    // If a key appears more than once, later entries overwrite the
                                    // earlier values in phone, address and account.
                                    String key = data.getKey();
                                    ItemChatgpt.JsonKey emailKey = ItemChatgpt.JsonKey.Email;
                                    if (isStringEqualsIgnoreCase(key, emailKey.name())) {
                                        account.setType(emailKey.name());
                                        account.setIspublic("Y");
                                        account.setE_account_id(data.getShowData());
                                    }
                                }
                                // skip phone, address and account that already exist
                                for (ItemDynaObjValue value : (List<ItemDynaObjValue>) dynaObj.buildShownValues(false)) {
                                    // The scan stops early once all three candidates have been
                                    // dropped as duplicates.
                                    if (phone == null && address == null && account == null) {
                                        break;
                                    }
                                    // A candidate is dropped when an existing row of the same
                                    // field holds the same number, road or account id, ignoring
                                    // case.
                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                            DynaObjUtility.emPersonalDynaField.tel.getField_code()) && phone != null) {
                                        ItemCusthistPhone oldPhone = ItemCusthistPhone.convStringToItem(value.getItem_value());
                                        if (oldPhone != null && isStringEqualsIgnoreCase(oldPhone.getPhone_number(),
                                                phone.getPhone_number())) {
                                            phone = null;
                                        }
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                            DynaObjUtility.emPersonalDynaField.address_road.getField_code())
                                            && address != null) {
                                        ItemCusthistAddress oldAddress = ItemCusthistAddress.convStringToItem(value.getItem_value());
                                        if (oldAddress != null && isStringEqualsIgnoreCase(oldAddress.getAddress_road(),
                                                address.getAddress_road())) {
                                            address = null;
                                        }
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                            DynaObjUtility.emPersonalDynaField.account.getField_code())
                                            && account != null) {
                                        ItemCusthistEAccount oldAccount = ItemCusthistEAccount.convStringToItem(value.getItem_value());
                                        if (oldAccount != null && isStringEqualsIgnoreCase(oldAccount.getE_account_id(),
                                                account.getE_account_id())) {
                                            account = null;
                                        }
                                    }
                                }
                                // Row -1 asks setFieldValue for a new row. A candidate with an
                                // empty value is never added, even if it was not a duplicate.
                                if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                    String phoneJson = ItemCusthistPhone.convItemToString(phone);
                                    dynaObj.updateItemValue(DynaObjUtility.emPersonalDynaField.tel.getField_code(), phoneJson, phoneJson, -1);
                                }
                                if (address != null && !isEmptyString(address.getAddress_road())) {
                                    String addressJson = ItemCusthistAddress.convItemToString(address);
                                    dynaObj.updateItemValue(DynaObjUtility.emPersonalDynaField.address_road.getField_code(), addressJson, addressJson, -1);
                                }
                                if (account != null && !isEmptyString(account.getE_account_id())) {
                                    String accountJson = ItemCusthistEAccount.convItemToString(account);
                                    dynaObj.updateItemValue(DynaObjUtility.emPersonalDynaField.account.getField_code(), accountJson, accountJson, -1);
                                }
                            } else {
                                // contactData stays empty unless a contact is built. In that case
                                // setCustomContactData below receives an empty string and row -1.
                                String contactData = "";
                                List<ItemDynaObjValue> otherPageValues;
                                // Company fields that belong to the page not showing are edited in
                                // that page's stored values. Fields for the visible page go
                                // through dynaObj.
                                if (currentPage == emCustPage.contact) {
                                    otherPageValues = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.company.ordinal()));
                                } else {
                                    otherPageValues = ItemDynaObjValue.convStringToList((String) pageValues.get(emCustPage.contact.ordinal()));
                                }
                                for (ItemListData data : dataList) {
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.company_name.name())) {
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.name.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        // Only the first stored row with the company name
                                                        // field id is updated.
                                                        break;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.name.getField_code(), data.getShowData(),
                                                data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.name.name())) {
                                        contact.setName(data.getShowData());
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.mobile_phone.name())) {
                                        contact.setMobile_phone(data.getShowData());
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.tel.name())) {
                                        // The card's tel is written to the company tel field and
                                        // also kept as the contact's phone.
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.tel.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {
                                            dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.tel.getField_code(),
                                                    data.getShowData(), data.getShowData(), 0);
                                        }
                                        phone.setType(getResources()
                                                .getString(com.zallalio.servicejdc.app.R.string.cust_type_default_key));
                                        phone.setIspublic("Y");
                                        phone.setPhone_number(data.getShowData());
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.fax.name())) {
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.fax.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        break;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.fax.getField_code(), data.getShowData(),
                                                data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.taxid.name())) {
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.taxid.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        break;
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.taxid.getField_code(),
                                                data.getShowData(), data.getShowData(), 0);
                                        continue;
                                    }
                                    if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.address_road.name())) {
                                        if (currentPage == emCustPage.contact) {
                                            if (otherPageValues != null) {
                                                for (ItemDynaObjValue value : otherPageValues) {
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.address_road.getField_code())) {
                                                        value.setItem_value(data.getShowData());
                                                        value.setApp_show_value(data.getShowData());
                                                        // Inside the stored-values loop, continue moves to
                                                        // the next stored value, so road, latitude and
                                                        // longitude rows can all be updated in a single
                                                        // pass.
                                                        continue;
                                                    }
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.location_lat.getField_code())) {
                                                        if (map != null) {
                                                            value.setItem_value(map.getLat());
                                                            value.setApp_show_value(map.getLat());
                                                            continue;
                                                        }
                                                        // Without a map, any stored coordinates are cleared
                                                        // so they cannot stay attached to the new road.
                                                        value.setItem_value("");
                                                        value.setApp_show_value("");
                                                        continue;
                                                    }
                                                    if (isStringEqualsIgnoreCase(value.getItem_id(),
                                                            DynaObjUtility.emCompanyDynaField.location_lng.getField_code())) {
                                                        if (map != null) {
                                                            value.setItem_value(map.getLng());
                                                            value.setApp_show_value(map.getLng());
                                                            continue;
                                                        }
                                                        value.setItem_value("");
                                                        value.setApp_show_value("");
                                                    }
                                                }
                                            }
                                            continue;
                                        }
                                        dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.address_road.getField_code(),
                                                data.getShowData(), data.getShowData(), 0);
                                        if (map != null) {
                                            dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.location_lat.getField_code(),
                                                    map.getLat(), map.getLat(), 0);
                                            dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.location_lng.getField_code(),
                                                    map.getLng(), map.getLng(), 0);
                                            continue;
                                        }
                                        dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.location_lat.getField_code(), "", "", 0);
                                        dynaObj.updateItemValue(DynaObjUtility.emCompanyDynaField.location_lng.getField_code(), "", "", 0);
                                        continue;
                                    }
                                    String key = data.getKey();
                                    ItemChatgpt.JsonKey emailKey = ItemChatgpt.JsonKey.Email;
                                    if (isStringEqualsIgnoreCase(key, emailKey.name())) {
                                        account.setType(emailKey.name());
                                        account.setIspublic("Y");
                                        account.setE_account_id(data.getShowData());
                                    }
                                }
                                int editRowSn = -1;
                                // A contact is only created or merged when both a name and a tel
                                // were imported. A mobile phone alone does not count.
                                if (!isEmptyString(contact.getName()) && !isEmptyString(phone.getPhone_number())) {
                                    if (currentPage == emCustPage.contact) {
                                        // merge into an existing contact with the same name
                                        for (ItemDynaObjValue value : (List<ItemDynaObjValue>) dynaObj.buildShownValues(false)) {
                                            ItemCusthistContact oldContact = ItemCusthistContact.convStringToItem(value.getItem_value());
                                            if (!isStringEqualsIgnoreCase(oldContact.getName(), contact.getName())) {
                                                continue;
                                            }
                                            oldContact.setMobile_phone(contact.getMobile_phone());
                                            if (oldContact.getPhones() != null) {
                                                for (ItemCusthistPhone oldPhone : oldContact.getPhones()) {
                                                    if (isStringEqualsIgnoreCase(oldPhone.getPhone_number(),
                                                            phone.getPhone_number())) {
                                                        phone = null;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                                List<ItemCusthistPhone> phones = oldContact.getPhones();
                                                if (phones == null) {
                                                    phones = new ArrayList<>();
                                                }
                                                phones.add(phone);
                                                oldContact.setPhones(phones);
                                            }
                                            if (oldContact.getE_accounts() != null) {
                                                for (ItemCusthistEAccount oldAccount : oldContact.getE_accounts()) {
                                                    if (isStringEqualsIgnoreCase(oldAccount.getE_account_id(),
                                                            account.getE_account_id())) {
                                                        account = null;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (account != null && !isEmptyString(account.getE_account_id())) {
                                                List<ItemCusthistEAccount> e_accounts = oldContact.getE_accounts();
                                                if (e_accounts == null) {
                                                    e_accounts = new ArrayList<>();
                                                }
                                                e_accounts.add(account);
                                                oldContact.setE_accounts(e_accounts);
                                            }
                                            contactData = ItemCusthistContact.convItemToString(oldContact);
                                            // In company_add_custom mode the merged contact is not
                                            // written here. Only its row is remembered, and it is
                                            // handed to setCustomContactData.
                                            if (editType == emEditType.company_add_custom) {
                                                editRowSn = value.getRow_sn();
                                            } else {
                                                dynaObj.updateItemValue(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), contactData, contactData,
                                                        value.getRow_sn());
                                            }
                                            // Setting contact to null marks that a merge happened,
                                            // so the new-contact branch below is skipped.
                                            contact = null;
                                            break;
                                        }
                                        if (contact != null) {
                                            if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                                List<ItemCusthistPhone> phones = contact.getPhones();
                                                if (phones == null) {
                                                    phones = new ArrayList<>();
                                                }
                                                phones.add(phone);
                                                contact.setPhones(phones);
                                            }
                                            if (account != null && !isEmptyString(account.getE_account_id())) {
                                                List<ItemCusthistEAccount> e_accounts = contact.getE_accounts();
                                                if (e_accounts == null) {
                                                    e_accounts = new ArrayList<>();
                                                }
                                                e_accounts.add(account);
                                                contact.setE_accounts(e_accounts);
                                            }
                                            contactData = ItemCusthistContact.convItemToString(contact);
                                            // Row -1 appends a new contact row to the visible
                                            // page. In company_add_custom mode the row is left to
                                            // setCustomContactData instead.
                                            if (editType != emEditType.company_add_custom) {
                                                dynaObj.updateItemValue(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), contactData, contactData,
                                                        -1);
                                            }
                                        }
                                    } else {
                                        // merge into an existing contact with the same name
                                        for (ItemDynaObjValue value : otherPageValues) {
                                            ItemCusthistContact oldContact = ItemCusthistContact.convStringToItem(value.getItem_value());
                                            if (!isStringEqualsIgnoreCase(oldContact.getName(), contact.getName())) {
                                                continue;
                                            }
                                            oldContact.setMobile_phone(contact.getMobile_phone());
                                            if (oldContact.getPhones() != null) {
                                                for (ItemCusthistPhone oldPhone : oldContact.getPhones()) {
                                                    if (isStringEqualsIgnoreCase(oldPhone.getPhone_number(),
                                                            phone.getPhone_number())) {
                                                        phone = null;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                                List<ItemCusthistPhone> phones = oldContact.getPhones();
                                                if (phones == null) {
                                                    phones = new ArrayList<>();
                                                }
                                                phones.add(phone);
                                                oldContact.setPhones(phones);
                                            }
                                            if (oldContact.getE_accounts() != null) {
                                                for (ItemCusthistEAccount oldAccount : oldContact.getE_accounts()) {
                                                    if (isStringEqualsIgnoreCase(oldAccount.getE_account_id(),
                                                            account.getE_account_id())) {
                                                        account = null;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (account != null && !isEmptyString(account.getE_account_id())) {
                                                List<ItemCusthistEAccount> e_accounts = oldContact.getE_accounts();
                                                if (e_accounts == null) {
                                                    e_accounts = new ArrayList<>();
                                                }
                                                e_accounts.add(account);
                                                oldContact.setE_accounts(e_accounts);
                                            }
                                            contactData = ItemCusthistContact.convItemToString(oldContact);
                                            if (editType == emEditType.company_add_custom) {
                                                editRowSn = value.getRow_sn();
                                            } else {
                                                // Only item_value is updated on a merged stored row.
                                                // app_show_value keeps its previous text.
                                                value.setItem_value(contactData);
                                            }
                                            contact = null;
                                            break;
                                        }
                                        if (contact != null) {
                                            if (phone != null && !isEmptyString(phone.getPhone_number())) {
                                                List<ItemCusthistPhone> phones = contact.getPhones();
                                                if (phones == null) {
                                                    phones = new ArrayList<>();
                                                }
                                                phones.add(phone);
                                                contact.setPhones(phones);
                                            }
                                            if (account != null && !isEmptyString(account.getE_account_id())) {
                                                List<ItemCusthistEAccount> e_accounts = contact.getE_accounts();
                                                if (e_accounts == null) {
                                                    e_accounts = new ArrayList<>();
                                                }
                                                e_accounts.add(account);
                                                contact.setE_accounts(e_accounts);
                                            }
                                            contactData = ItemCusthistContact.convItemToString(contact);
                                            ItemDynaObjValue value = new ItemDynaObjValue();
                                            DynaObjUtility.emDynaObj_SPFieldID contact_data = DynaObjUtility.emDynaObj_SPFieldID.contact_data;
                                            value.setItem_id(contact_data.getCode());
                                            value.setItem_field_id(contact_data.getCode());
                                            value.setItem_value(contactData);
                                            value.setApp_show_value(contactData);
                                            value.setItem_type(ItemDynamicItems.ItemType.asd_field_m);
                                            // The new row_sn is the row count plus one. For
                                            // example, three stored rows give row_sn 4, regardless
                                            // of the last row's actual row_sn.
                                            value.setRow_sn(otherPageValues.size() + 1);
                                            if (editType != emEditType.company_add_custom) {
                                                otherPageValues.add(value);
                                            }
                                        }
                                    }
                                }
                                // The parsed copy of the page not showing is written back to
                                // pageValues unless company_add_custom is active. In that mode the
                                // contact goes only through setCustomContactData.
                                if (currentPage == emCustPage.contact) {
                                    if (editType == emEditType.company_add_custom) {
                                        openSpDataEdit(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), contactData, editRowSn);
                                    } else {
                                        pageValues.put(emCustPage.company.ordinal(), ItemDynaObjValue.convListToString(otherPageValues));
                                    }
                                } else if (editType == emEditType.company_add_custom) {
                                    openSpDataEdit(DynaObjUtility.emDynaObj_SPFieldID.contact_data.getCode(), contactData, editRowSn);
                                } else {
                                    pageValues.put(emCustPage.contact.ordinal(), ItemDynaObjValue.convListToString(otherPageValues));
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // The success toast is shown whenever the card data was not empty,
                            // even if every field turned out to be a duplicate.
                            showToast(getResources().getString(com.zallalio.servicejdc.app.R.string.update_success));
                        }
                    }
                    break;
                }
            }
        }
        // launchIntent is cleared after every handled result, so a stale launch intent is not
        // reused.
        launchIntent = null;
    }

    /**
     * Rebuilds the user-group list from scratch. The old entries are always cleared first, so a
     * null list leaves it empty rather than keeping stale groups.
     */
    private void setUsergroupList(List list) {
        userGroupList.clear();
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                ItemListData _item = new ItemListData();
                // Each entry is keyed by the group's serial number, so selections map back to
                // groups by that key.
                _item.setKey(((ItemUsergroup) list.get(i)).getUsergroup_sn());//key=class_type,
                String subject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byGroup),
                        ((ItemUsergroup) list.get(i)).getUsergroup_name());

                // The one-line subject list is attached only when the formatted text is non-empty;
                // the plain subject and showData are set either way.
                if (isEmptyString(subject) == false) {
                    List<ItemListDataSubject> subjectList = new ArrayList<>();
                    ItemListDataSubject subSubject = new ItemListDataSubject();
                    subSubject.setSubject(subject);
                    subSubject.setImageID(-1);
                    subSubject.setIsBold(false);
                    subSubject.setTextColor(-1);
                    subSubject.setTextSize(-1);
                    subjectList.add(subSubject);
                    _item.setSubjectList(subjectList);
                }
                _item.setSubject(subject);//subject=class_desc,
                _item.setShowData(((ItemUsergroup) list.get(i)).getUsergroup_name());
                // Every group starts unselected, since the list is rebuilt on each call.
                _item.setIsSelect(false);
                userGroupList.add(_item);
            }
        }
    }

    /**
     * 設定畫面
     */
    private void setView() {
        listView = findViewById(R.id.custhist_cust_proc_smlListData);
        addImageView = findViewById(R.id.custhist_cust_proc_ivAdd);
        companyLayout = findViewById(R.id.custhist_cust_proc_llSend);
        actionButton = findViewById(R.id.custhist_cust_proc_btnSend);
        contentLayout = findViewById(R.id.custhist_cust_proc_llSwitchPage);
        btnSave = findViewById(R.id.custhist_cust_proc_btnCustData);
        btnCancel = findViewById(R.id.custhist_cust_proc_btnContact);
        //依模式調整顯示
        rlRight.setVisibility(View.INVISIBLE);
        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.cust_chatgpt_title);

        // The comparison ignores case, so "c" also counts as a company. Any other value, including
        // the default "P", hides the content layout.
        if (isStringEqualsIgnoreCase(custType, "C")) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }
        addImageView.setVisibility(View.GONE);

        //依編輯類型設定標題
        switch (editType.ordinal()) {
            case 0:
                tvHeadTitle.setText(R.string.cust_personal_add);
                rlRight.setVisibility(View.VISIBLE);
                break;
            case 1:
                tvHeadTitle.setText(R.string.cust_personal_add2);
                rlRight.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvHeadTitle.setText(R.string.cust_data_edit);
                break;
            case 3:
                tvHeadTitle.setText(R.string.cust_data_edit2);
                break;
            case 4:
                tvHeadTitle.setText(R.string.cust_company_add);
                rlRight.setVisibility(View.VISIBLE);
                break;
            case 5:
                tvHeadTitle.setText(R.string.cust_company_add2);
                rlRight.setVisibility(View.VISIBLE);
                break;
            case 6:
                tvHeadTitle.setText(R.string.cust_data_edit);
                break;
            case 7:
                tvHeadTitle.setText(R.string.cust_data_edit2);
                break;
            default:
                break;
        }

    }

    /**
     * 顯示附件開啟/儲存選單
     *
     * @param context
     * @param sf
     */
    private void showAttachAction(Context context, final ItemAppFile sf) {
        String _Title = getResources().getString(R.string.schedule_jobadd_attached);
        List<ItemListData> options = ItemListData.convStringToList("[" +
                "{'key':'0'," +
                "'subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "'," +
                "'showData':'" + sf.getFile_id() + "'" +
                "}," +
                "{'key':'1'," +
                "'subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "'," +
                "'showData':'" + sf.getFile_id() + "'" +
                "}" +
                "]");
        // The option list is built before this check, but while any dialog held in the shared
        // field is still showing, the call does nothing. At most one list dialog is open at a
        // time.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new DialogFactory().createListDialogGravity(
                context,
                _Title,
                options,
                fileActionHandler,
                false,
                true,
                Gravity.CENTER);
        dialog.show();
    }

    /**
     * 提問是否離開目前頁面(尚未存檔)
     */
    private void showEixtConfirmMessage() {
        Dialog _dlg = new AlertDialog.Builder(context).setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cust_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        goBack();
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
        // Set after show(), so only a button press closes the prompt; a tap outside does not.
        _dlg.setCanceledOnTouchOutside(false);
    }

    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test ", "showLocationLoadingDialog()");
        // With no location service there is nothing to wait for, so no loading dialog is shown.
        if (locationService == null) return;
        LoadingMessage mode = LoadingMessage.msgLocationWaiting;
        // The cancel listener stops locating when the user dismisses the wait.
        showLoading(this, mode, true, cancelListener);
        changeLoadingMsg(mode, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    private void showMediaTypeSelect(final Context context, ItemAppFile afd) {

        // The media-type menu is built only once, when empty. Later calls reuse it and set each
        // item's showData to the current file id.
        if (attachedFiles == null || attachedFiles.size() == 0) {
            for (AppUtility.emMediaType type : AppUtility.emMediaType.values()) {
                ItemListData _item = new ItemListData();
                _item.setKey(type.getCode());
                _item.setSubject(getResources().getString(type.getTypeName()));
                _item.setShowData(afd.getFile_id());
                attachedFiles.add(_item);
            }
        }
        for (Object itemListData : attachedFiles) {
            ((ItemListData) itemListData).setShowData(afd.getFile_id());
        }

        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same single-dialog rule as the attachment menu: a dialog still showing blocks a
                // new one.
                if (dialog != null && dialog.isShowing()) return;
                dialog = new DialogFactory().createListDialogGravity(
                        context,
                        "",
                        attachedFiles,
                        mediaTypeHandler,
                        false,
                        true,
                        Gravity.CENTER);
                dialog.show();
            }
        });
    }

    @Override
    public void callbackgetCoordinate(ItemPlace myItemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetCoordinate()");
        currentPlace = myItemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace=(4)");
        // Only the first coordinate after isValid is cleared starts the camera. Later callbacks
        // just refresh currentPlace, so one locating session cannot open the camera twice.
        if (!isValid) {
            isValid = true;
            // After the first fix the timeout is set to 20000 ms, which is 20 seconds.
            locationService.setTimeout(20000L);
            // 啟動攝影機
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetAddress(String strAddress) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetAddress()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "address:" + strAddress);
    }

    /**
     * 地理座標資訊回應
     */
    @Override
    public void callbackgetLocationInfo(ItemPlace locatInfo) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetLocationInfo()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "locatInfo lat:" + locatInfo.getLat());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "locatInfo lng:" + locatInfo.getLng());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "locatInfo address:" + locatInfo.getAddress());
    }

    /**
     * 取得座標資訊失敗回應
     */
    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);
        // The loading dialog is always closed and locating stopped. The camera starts with the
        // replacement location text only when GPS is still enabled; otherwise the flow ends here.
        closeLoading();
        locationService.stopLocating();
        if (locationService.isGpsEnabled()) {
            errorMessage = AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.getLocationReplaceStr(context);
            bundleLocationLaunchCamera(errorMessage);
        }
    }

    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doPickPhotoFromGallery", "Start");

        // The gallery path sets applyWaterMark to true. Because of that, the location-permission
        // block and the locating branch below are skipped, and the flow goes straight to
        // launchGallery().
        applyWaterMark = true;
        autoRotate = false;
        if (fileMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            // If the key is present with a null value, requireNonNull throws. Any value other than
            // "Y" (in any case) drops the watermark data for this pick.
            if (!((String) Objects.requireNonNull(fileMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()))).equalsIgnoreCase("Y")) {
                //不允許使用修改 重製水印
                waterMarkData = null;
            }
        }
        // 權限檢查
        List<String> permissionsList = new ArrayList<>();
        if (!applyWaterMark) {
            boolean flagFineLocation = false;
            boolean flagCoaseLocation = false;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                flagFineLocation = true;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                flagCoaseLocation = true;
            }
            // 需要地理資訊
            if (needLocation && !flagFineLocation && !isReadOnly) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (needLocation && !flagCoaseLocation && !isReadOnly) {
                //需要地理位置 但是未取得座標授權
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        if (!permissionsList.isEmpty()) {
            // 權限要求
            String[] permissions = new String[permissionsList.size()];
            // The result comes back with request code 3021, which ties it to this gallery flow.
            // Nothing is launched until then.
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(permissions), 3021);
        } else {
            if (needLocation && !applyWaterMark) {
                // The service is created once and then reused. With isSubmitting set it uses OSM
                // and gpsInfoType; with isRefreshing it uses Fused and the default type. With
                // neither flag, only the missing-service message is shown.
                if (locationService == null) {
                    if (isSubmitting) {
                        locationService = new OsmLocationService(this, gpsInfoType, this, true);
                    } else if (isRefreshing) {
                        locationService = new FusedLocationService(this, defaultGpsType, this, true);
                    } else {
                        showGooglePlayMissingMessage(context, true);
                        return;
                    }
                    locationService.init();
                }

                if (locationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace= " + currentPlace);
                    //已有位置資訊取得紀錄則不顯示等待視窗
                    if ((currentPlace == null) && !isReadOnly) {
                        isValid = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    // Avoids restarting a session that is already running.
                    if (!locationService.isLocating()) {
                        locationService.startLocating();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            //取消定位
                                            locationService.stopLocating();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //GPS未開啟，使用地理位置替代文字
                                    String errorMessage = AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.getLocationReplaceStr(context);
                                    bundleLocationLaunchCamera(errorMessage);
                                }
                            })
                                    .setCancelable(false)//按鈕不可隱藏取消,要求必須動作
                                    .show();
                        }
                    });
                }
            } else {
                launchGallery();
            }
        }
    }

    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto", "Start");

        applyWaterMark = false;
        // The camera path sets applyWaterMark to false, so the location permissions are checked
        // here.
        autoRotate = true;
        if (fileMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            if (!((String) Objects.requireNonNull(fileMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()))).equalsIgnoreCase("Y")) {
                //不允許使用修改 重製水印
                waterMarkData = null;
            }
        }
        // The photo needs mounted external storage. Otherwise only the no-SD message is shown.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                // 權限檢查
                List<String> permissionsList = new ArrayList<>();
                boolean flagCamera = false;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    flagCamera = true;
                }
                boolean flagWrite = false;
                // Above API 28, the file goes through the media provider, so
                // WRITE_EXTERNAL_STORAGE is not requested.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    flagWrite = true;
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    flagWrite = true;
                }

                if (!flagCamera) {
                    permissionsList.add(Manifest.permission.CAMERA);
                }

                if (!flagWrite) {
                    //檢查是否有寫入資料權限
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (!applyWaterMark) {
                    boolean flagFineLocation = false;
                    boolean flagCoaseLocation = false;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        flagFineLocation = true;
                    }
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        flagCoaseLocation = true;
                    }
                    // 需要地理資訊
                    if (needLocation && !flagFineLocation && !isReadOnly) {
                        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (needLocation && !flagCoaseLocation && !isReadOnly) {
                        //需要地理位置 但是未取得座標授權
                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }
                if (!permissionsList.isEmpty()) {
                    // 權限要求
                    String[] permissions = new String[permissionsList.size()];
                    // Request code 3023 marks the camera flow. The return keeps the camera and the
                    // locating code below from running before the grant.
                    ActivityCompat.requestPermissions(this,
                            permissionsList.toArray(permissions),
                            3023);
                    return;
                } else {
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        //設定檔案路徑
                        cameraFilePath = new ScopedMediaProvider(this).getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
                    } else {
                        File f = FileUtility.getAlbumDir(cachedSessionKey);
                        if (f == null) {
                            // This is thrown so the catch below shows the camera-failure toast and
                            // no path is set.
                            throw new IOException(cachedSessionKey + " Path fail!");
                        }
                        File file = new File(f, getPhotoFileName());
                        cameraFilePath = file.getAbsolutePath();
                    }
                    // When location is needed without a watermark, the camera is not opened here.
                    // It opens from the coordinate or failure callbacks, or from the GPS dialog,
                    // once location is settled.
                    if (!needLocation || applyWaterMark) {
                        launchCamera(cameraFilePath, needLocation);
                    }
                }
            }
            catch (ActivityNotFoundException | IOException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), 80);
            }
            // This runs even after the catch above, so locating can still start when the path
            // could not be prepared.
            if (needLocation && !applyWaterMark) {
                if (locationService == null) {
                    if (isSubmitting) {
                        locationService = new OsmLocationService(this, gpsInfoType, this, true);
                    } else if (isRefreshing) {
                        locationService = new FusedLocationService(this, defaultGpsType, this, true);
                    } else {
                        showGooglePlayMissingMessage(context, true);
                        return;
                    }
                    locationService.init();
                }

                if (locationService.isGpsEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace= " + currentPlace);
                    //已有位置資訊取得紀錄則不顯示等待視窗
                    if ((currentPlace == null) && !isReadOnly) {
                        isValid = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    if (!locationService.isLocating()) {
                        locationService.startLocating();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            //取消定位
                                            locationService.stopLocating();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //GPS未開啟，使用地理位置替代文字
                                    String errorMessage = AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.getLocationReplaceStr(context);
                                    bundleLocationLaunchCamera(errorMessage);
                                }
                            })
                                    .setCancelable(false)//按鈕不可隱藏取消,要求必須動作
                                    .show();
                        }
                    });
                }
            }
        } else {
            showOther(context.getResources().getString(R.string.schedule_note_photo_msgtitle)
                    , context.getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "doTakeVideo Start");
        try {
            Intent intent = new Intent();
            // CLEAR_TOP removes any activities above an existing VideoCapture instance instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //使用自行設計的影片錄製畫面
            intent.setClass(context, VideoCapture.class);
            // The recording comes back through getResultLauncher, not through a return value here.
            getResultLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".doTakeVideo.ActivityNotFoundException=" + e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), 80);
        }
    }

    public void goBack() {
        // The soft keyboard is hidden first, so it does not stay over the previous screen.
        this.hideSoftInputWindow();
        // Result code 652 is set only when dirty; otherwise the caller gets the default result and
        // does not refresh.
        if (dirty) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "goBack.sReturnData=" + currentTitle);
            Bundle intentBundle = new Bundle();
            Intent intent = new Intent();
            this.setResult(AppConfig.ACT_CUST_SYNC, intent);
        }
        this.finish();
    }

	public void initSwipeMenu() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			private void addDeleteItem(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

				deleteItem.setBackground(R.drawable.swipe_bg_red);

				// The delete action is 70 dp wide, converted to pixels for the current screen
				// density.
				deleteItem.setWidth(DensityUtility.dpToPx(custhist_cust_proc.this.context, 70));

				deleteItem.setIcon(R.drawable.ic_swipe_delete);

				menu.addMenuItem(deleteItem);
			}

			@Override
			public void create(SwipeMenu menu) {

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"SwipeMenuCreator.create.menu.getViewType: "+ menu.getViewType());

				// Every row type gets the same single delete item, whatever menu.getViewType()
				// returns.
				addDeleteItem(menu);

			}
		};

		listView.setMenuCreator(creator);

	}

	@Override
	protected boolean handleBackPressed() {
		// Back is always handled by goBack, and returning true stops the default back behaviour.
		goBack();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.requestCode=" + String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.resultCode=" + String.valueOf(resultCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.isSysRecovery=" + String.valueOf(isSysRecovery));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.data is null=" + String.valueOf(data == null));

		// While the activity is being restored, the result is only stored in savedRequestCode,
		// savedResultCode and launchIntent, so it can be applied after the restore. Otherwise it
		// is handled at once through setResultData.
		if (isSysRecovery) {
			savedRequestCode = requestCode;
			savedResultCode = resultCode;
			launchIntent = data;
		} else {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onActivityResult.resultCode.setResultData");
			setResultData(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custhist_cust_proc);
		appMain = ((AppMain) this.getApplicationContext());
		context = this;

		intent = this.getIntent();
		bundle = getIntent().getExtras();

		asyncTask = new AppAsyncTask(context, asyncResultHandler);
		alertDialogHelper = new AlertDialogHelper(context);
		asyncCall = new AppAsyncCall(context, asyncResultHandler);

		activityResultCallback = new ProgressDialogHelper(context);

		this.initHeadBar(clickListener, R.string.dlg_EmptyTitle, true, true);


		// Cached state is restored before the views and data are set up, so initItem and setView
		// can see the recovered fields.
		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
 		}

		//有無電子地圖功能
		if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
			isSubmitting = true;
		} else if (appMain.systemSettings.isGooglePlayServiceAvailable(context)) {
			isRefreshing = true;
		}


		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}
		};

		// Background work is limited to three pool threads at once.
		executor = Executors.newFixedThreadPool(3);

		initItem();

		setView();


		setListener();


		//async init
		bkJobNetwork = new Thread(){
			@Override
			public void run() {
				((Activity) context).runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								showLoading(custhist_cust_proc.this,AppBaseActivity.LoadingMessage.msgLoadWaiting,false,null);
							}
						});

				// initData builds the form's views (setTab, the list's adapter), so it runs on the
				// UI thread; the server calls it makes start their own threads.
				custhist_cust_proc.this.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								initData();
							}
						});

				custhist_cust_proc.this.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								closeLoading();
							}
						});

			}
		};
		bkJobNetwork.start();


	}

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onDestroy","onDestroy");

		// The loader thread is interrupted if it is still running. This only stops initData if
		// initData responds to interruption.
		if (bkJobNetwork != null && bkJobNetwork.isAlive()) {
			bkJobNetwork.interrupt();
			bkJobNetwork = null;
		}

		if (userListTask != null){
			userListTask.cancel(true);
		}

		// handler is cleared together with the executor, so any later code must null-check both.
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
			handler = null;
		}

		// Both async helpers are released here, after the background work above has been stopped.
		asyncTask.setRelease();
		asyncCall.release();


		super.onDestroy();

	}

	@Override
	public void onPause() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onPause","onPause");
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		boolean showPermanetlyMsg;

		String strDeniedPermissions;

		boolean hasPermanentlyDenied;

		switch (requestCode)
		{
			// camera
			case 3023 :
				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					// This indexes grantResults by the same i as permissions, so both arrays must
					// have the same length.
					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.CAMERA)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								// Denied names are joined with AppConfig.strDOT, with no separator
								// before the first one. For example, CAMERA followed by
								// WRITE_EXTERNAL_STORAGE gives "CAMERA" + strDOT +
								// "WRITE_EXTERNAL_STORAGE".
								strDeniedPermissions = strDeniedPermissions +  (strDeniedPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strDeniedPermissions = strDeniedPermissions +  (strDeniedPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						} else if (needLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								isReadOnly = true;
							}
						} else if (needLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								isReadOnly = true;
							}
						}

						// This check runs for every permission in the result, granted or not. A
						// granted permission for which no rationale is shown still sets
						// hasPermanentlyDenied, and that only changes the wording of the dialog
						// when something else was denied.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}


				// An empty permissions array means the request was interrupted and no answer came
				// back. It is treated as a permanent denial of everything the request needs.
				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
						// On API 28 and lower the camera request also covers
						// WRITE_EXTERNAL_STORAGE, so both names are reported, joined by
						// AppConfig.strDOT. On newer versions only CAMERA is reported.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
							strDeniedPermissions = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
						} else {
							strDeniedPermissions = Manifest.permission.CAMERA;
						}
					}
				}

				if (strDeniedPermissions.equalsIgnoreCase("")) {
					doTakePhoto();
				}
				else {
					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), strDeniedPermissions, false, showPermanetlyMsg);
				}
				break;

			// gallery
			case 3021 :
				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						// For the gallery request, only the location permissions are checked, and
						// nothing is ever added to strDeniedPermissions. As a result,
						// doPickPhotoFromGallery runs whenever this branch is reached.
						if (needLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								isReadOnly = true;
							}
						} else if (needLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								isReadOnly = true;
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}

				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
					}
				}

				if (isEmptyString(strDeniedPermissions)) {
					doPickPhotoFromGallery();
				}
				else {
					// isReadOnly is cleared before the denial dialog is shown.
					isReadOnly = false;

					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), strDeniedPermissions, false, showPermanetlyMsg);
				}

				break;

			// save image to SD card
			case 	7000 :

				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strDeniedPermissions = strDeniedPermissions +  (strDeniedPermissions.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}


				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
						strDeniedPermissions = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					}
				}

				if (strDeniedPermissions.equalsIgnoreCase("")) {
					saveImageToSDCard(this.context, currentImageHtml);
				}
				else {
					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strDeniedPermissions, false, showPermanetlyMsg);
				}

				break;

			// save file to SD card download folder
			case 	7001 :

				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strDeniedPermissions = strDeniedPermissions +  (isEmptyString(strDeniedPermissions) ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}


				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
						strDeniedPermissions = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					}
				}

				// The result of callSaveFileToSDCardDownload is treated as an error message. An
				// empty message means the save succeeded and no dialog is shown.
				if (isEmptyString(strDeniedPermissions)) {
					String msgError = callSaveFileToSDCardDownload(currentFile);

					if (!isEmptyString(msgError)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), msgError, false, AlertDialogHelper.MessageType.alert);
					}
				}
				else {
					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strDeniedPermissions, false, showPermanetlyMsg);
				}

				break;

			// add attached file
			case 7002 :

				strDeniedPermissions = "";
				hasPermanentlyDenied = false;

				if (permissions != null && grantResults != null) {

					for (int i = 0; i < permissions.length; i++) {

						String permission = permissions[i];
						int grantResult = grantResults[i];

						if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								strDeniedPermissions = strDeniedPermissions +  (isEmptyString(strDeniedPermissions) ? "" : AppConfig.strDOT) + permissions[i] ;
							}
						}

						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
							hasPermanentlyDenied = true;
						}

					}
				}


				if (permissions != null) {
					if (permissions.length == 0) {
						hasPermanentlyDenied = true;
						strDeniedPermissions = Manifest.permission.WRITE_EXTERNAL_STORAGE;
					}
				}

				if (isEmptyString(strDeniedPermissions)) {
					// This repeats the pending file action with the fileActionType that was stored
					// before the permission request.
					doPickFileAction(fileActionType);
				}
				else {
					showPermanetlyMsg = hasPermanentlyDenied;

					alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), strDeniedPermissions, false, showPermanetlyMsg);
				}

				break;


			// Request codes this screen does not own are passed to the base activity.
			default :
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

	}

	@Override
	public void onResume() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onResume","onResume");
		super.onResume();
 	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;

		TraceUtility.traceData(traceType, logTag,"onSaveInstanceState");
		TraceUtility.traceData(traceType, logTag,"onSaveInstanceState.BUNDLE_IS_CUST_MDIFY=" + dirty);
		TraceUtility.traceData(traceType, logTag,"onSaveInstanceState.BUNDLE_CACHE_PAGE=" + currentPage.ordinal());
		TraceUtility.traceData(traceType, logTag,"onSaveInstanceState.BUNDLE_CACHE_iNowProcValueIdx=" + selectedIndex);

		saveCacheWhenSystemRelease();

		outState.putBoolean("BUNDLE_IS_CUST_MDIFY", dirty);
		// The page is stored by its enum ordinal. Reordering emCustPage changes what a saved
		// ordinal points to on restore.
		outState.putInt("BUNDLE_CACHE_PAGE", currentPage.ordinal());
		outState.putInt("BUNDLE_iNowProcValueIdx", selectedIndex);

		// This marks the saved state as coming from a system-initiated destroy, so the restore
		// path can tell it apart from a fresh launch.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);

		// The confirm flag is saved only when dynaObj exists. It is taken from the current
		// modification state of dynaObj, not from the earlier isConfirm value.
		if (dynaObj != null) {
			isConfirm = dynaObj.isModified();
			outState.putBoolean("BUNDLE_CACHE_isConfirm", isConfirm);
		}

		outState.putInt("BUNDLE_IMG_REQUEST_CODE", imgRequestCode);
		// The camera path and image path array are written only when they are non-null, so on
		// restore a missing key means the value was null.
		if (cameraFilePath != null) {
			outState.putString("BUNDLE_IMG_PATH", cameraFilePath);
		}


		if (imagePathArray != null) {
			outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", imagePathArray);
		}

		super.onSaveInstanceState(outState);

	}

    public void runGetImageProcess() {
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess");

        // Returns at once when a load is already flagged as running.
        if (getIsLoadImage()) {
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess.isLoadImage");
            return;
        }

        failCount = 0;

        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess", "start");
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess", "lstItemLoadImage.size() = " + dynaList.size());

        for (int i = 0; i < dynaList.size(); i++) {
            // Entries already loaded or still loading are skipped, so calling this again only
            // starts downloads for new or failed entries.
            if (dynaList.get(i).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                continue;
            }

            if(dynaList.get(i).getLoadingStatus()==ItemLoadImage.emLoadingStatus.isLoading){
                continue;
            }

            dynaList.get(i).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);

            final int index = i;

            // Each attachment gets its own task on the executor; index is captured so the task and
            // its UI callbacks always refer to the same entry, even if other entries finish first.
            executor.submit(new Runnable() {
                int errorCount = 0;

                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag + "當前線程：", "" + Thread.currentThread().getName());

                    // Views may only be changed on the UI thread, so the loading placeholder is
                    // posted through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dynaList.get(index).getView() != null) {
                                Drawable dr_back = context.getResources().getDrawable(R.drawable.loadingimg);
                                dynaList.get(index).getView().setImageDrawable(dr_back);
                            }
                        }
                    });

                    // 取得圖檔
                    final ItemFormAttach attachment = (ItemFormAttach) dynaList.get(index).getItemAtt();

                    final String strUrl = attachment.getAtt_url();
                    final String file_id = attachment.getFile_id();

                    // The full image is saved under the big-photo folder with file_id as its file
                    // name; the small copy is derived from it by file_id.
                    String strFilePath = fileHelper.getBigPhotoPath() + "/" + file_id;

                    TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".getImage", "url=" + strUrl);

                    try {
                        Map<String, Object> returnMap =
                                AppUtility.dataprocess.process(strUrl, null, appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true), AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, strFilePath);

                        String strErrMsg = (String) returnMap.get("ERRMSG");

                        // An empty ERRMSG is the only success signal; any other text counts as one
                        // error for this task.
                        if (strErrMsg.equals("")) {

                            Drawable getResizedBitmap = (Drawable) returnMap.get("IMAGE");

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFileName=" + file_id);

                            // set data into view
                            fileHelper.copyBigPhotoToSmall(file_id);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Marking the attachment as downloaded and storing its local
                                    // path happens on the UI thread, together with the view
                                    // update, so readers on that thread see both changes at the
                                    // same time.
                                    attachment.setApp_is_download_tb("Y");
                                    attachment.setApp_is_download("Y");
                                    attachment.setAtt_path(file_id);

                                    ImageView aImageView = dynaList.get(index).getView();

                                    if (aImageView != null) {
                                        // A list row's ImageView can be reused for another value
                                        // while the download runs, so the tag holding the shown
                                        // index is read again on the UI thread; -1 means no index
                                        // was stored.
                                        final int nowShownIndex = AppUtility.convStringToInteger((String) aImageView.getTag(R.id.tag_value_show_idx), -1);

                                        if (nowShownIndex >= 0) {
                                            final ItemDynaObjValue mValue = dynaObj.getShownValue(nowShownIndex);
                                            if (mValue != null) {
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFile_id=" + file_id);
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.mValue=" + mValue.getItem_value());

                                                // The image is only placed if the value now shown in
                                                // this view still has the downloaded file_id
                                                // (case-insensitive); otherwise the picture would
                                                // land on the wrong row.
                                                if (isStringEqualsIgnoreCase(mValue.getItem_value(), file_id) == true) {
                                                    aImageView.setImageDrawable(fileHelper.getSmallDrawable(file_id));
                                                    // 大圖
                                                    boolean fileExists = fileHelper.isOriginalBigPhoto(file_id);
                                                    TextView showOriginalImage = (TextView) aImageView.getTag(R.id.tag_image_view_original);
                                                    if (showOriginalImage != null) {
                                                        if (fileExists) {
                                                            showOriginalImage.setVisibility(View.VISIBLE);
                                                        } else {
                                                            showOriginalImage.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    dynaList.get(index).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                }
                            });

                        } else {
                            errorCount++;
                        }

                    } catch (Exception ex) {
                        errorCount++;
                        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess：", "未知錯誤!");
                    }

                    if (errorCount > 0) {
                        // failCount is shared by every task of this run and is reset to 0 only
                        // when a new run starts.
                        failCount++;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageView aImageView = dynaList.get(index).getView();

                                if (aImageView != null) {
                                    // The same reuse check as for success: the fail image is only
                                    // shown if the view still displays this file_id.
                                    final int nowShownIndex = AppUtility.convStringToInteger((String) aImageView.getTag(R.id.tag_value_show_idx), -1);

                                    if (nowShownIndex >= 0) {
                                        final ItemDynaObjValue mValue = dynaObj.getShownValue(nowShownIndex);
                                        if (mValue != null) {
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFile_id=" + file_id);
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.mValue=" + mValue.getItem_value());

                                            if (isStringEqualsIgnoreCase(mValue.getItem_value(), file_id) == true) {
                                                aImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.loadfail));
                                            }
                                        }
                                    }
                                }

                                // Status is set to isLoadFail, not isLoadfinish, so a later
                                // runGetImageProcess call submits this entry again; only
                                // isLoadfinish and isLoading are skipped.
                                dynaList.get(index).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                            }
                        });
                    }

                    if (failCount > 10) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
            });
        }

        isImageLoading = false;

    }

    //資料顯示
    /**
     * 顯示資料在 View 上。
     *
     */
    public void showData() {

        // The adapter and swipe menu belong to the list view, so they are built on the UI thread
        // even when showData is called from a worker.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 共用的dynaObjAdapter
                adapter = new DynaObjAdapter(context, dynaObj);
                // The menu creator is cleared first so that only the contact page has swipe
                // actions; other pages would otherwise keep the contact page's menu.
                listView.setMenuCreator(null);

                if (currentPage == emCustPage.contact) {
                    initSwipeMenu();
                }

                listView.setAdapter(adapter);
            }
        });
    }

    /**
     * Fills in the "[location]" watermark text, then opens the camera (autoRotate) or the gallery.
     * An empty locationStr means no text yet: the current place is examined and the method either
     * calls itself with a replacement text or fetches an address first.
     */
    private void bundleLocationLaunchCamera(String locationStr) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "locationStr:" + locationStr);
        // In read-only mode no location is looked up: "[location]" is replaced with the
        // no-permission text, the flag is cleared so the next call takes the normal path, and
        // location updates are stopped before launching.
        if(isReadOnly) {
            String LocationReplaceString = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(context);

            if (waterMarkData != null) {
                if (waterMarkData.data != null && waterMarkData.data.size() != 0) {
                    for (int i = 0; i < waterMarkData.data.size(); i++) {
                        if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                            waterMarkData.data.get(i).setContent(LocationReplaceString);
                        }
                    }
                }
            }

            isReadOnly=false;

            locationService.stop();
            if (autoRotate) {
                launchCamera(cameraFilePath, needLocation);
            } else {
                launchGallery();
			}

            return;
		}
        if (locationStr.equalsIgnoreCase("")) {
            ItemPlace myItemPlace=new ItemPlace();
            if (locationService!=null){
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "myItemPlace=(1)");
                myItemPlace=currentPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "myItemPlace=(1)"+currentPlace.getAddress());
			}
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "Latitude(緯度)=" + myItemPlace.getLat());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "longitude(經度)=" + myItemPlace.getLng());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "Address=" + myItemPlace.getAddress());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "isEmptyString(location.getAddress())=" + isEmptyString(myItemPlace.getAddress()));

            // An empty latitude means no fix was obtained; the method calls itself with the
            // location-failure text, which is non-empty and therefore goes straight to the
            // watermark branch.
            if (myItemPlace.getLat().equalsIgnoreCase("")) {//1. LocationReturnFail
                String LocationReplaceString = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(context);
                bundleLocationLaunchCamera(LocationReplaceString);
                return;
            }

            if (isSubmitting) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "GPSInfoTypeType=" + gpsInfoType);
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "GPSInfoTypeType=" + defaultGpsType);
            }

            // With coordinates but no address, the address is looked up and this call ends;
            // launching is left to the address lookup.
            if (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress())) {//2. AddressNull & AddressEmpty
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "(1)location.getAddress" + myItemPlace.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+" Test", "Get new address!!!");

                doGetAddress(myItemPlace);

                return;
            }
            // With a network connection the address is looked up again; without one the watermark
            // falls back to "lat,lng", e.g. "25.03,121.56".
            if (McpUtility.chk3G_WifiIsConnect(context)) {    //3.Normal

                doGetAddress(myItemPlace);

            } else {
                bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                return;
            }

        } else {
            //加入水印
            if (waterMarkData != null && waterMarkData.data != null && waterMarkData.data.size() != 0) {
                for (int i = 0; i < waterMarkData.data.size(); i++) {
                    if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                        waterMarkData.data.get(i).setContent(locationStr);
                    }
                }
            }

            if (autoRotate) {
                launchCamera(cameraFilePath, needLocation);
            } else {
                launchGallery();
            }
        }
    }
}
