package com.zallalio.servicejdc.app.signing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoCancelDoc;
import com.zallalio.servicejdc.app.info.InfoDeleteDoc;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;
import android.content.BroadcastReceiver;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_read;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import java.util.Date;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.widget.TableLayout;
import android.widget.TableRow;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import app.attach.RelateImageLoader;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Environment;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import app.dialog.LocationCallback2;
import com.zallalio.servicejdc.app.report.AttachmentListener;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.param.ParamGetCcListForReply;
import com.zallalio.servicejdc.app.report.report_JDCAttendance;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import android.app.AlertDialog;
import android.net.Uri;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.info.param.ParamBatchReplyAddSignCC;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.signing.bpmtwo.batchcc.signingCCReplyBatchList;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import app.filecopy.ScopedMediaProvider;
import java.io.File;
import android.app.Activity;
import app.dialog.AddressCallback;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.schedule.schedule_manage_detail;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.FileActionType;
import java.text.SimpleDateFormat;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import android.graphics.Paint;
import android.graphics.Point;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import android.os.Parcelable;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import app.attach.ImageHostDelegate;
import com.zallalio.servicejdc.app.info.item.ItemDoc_comments;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemCurrent_nodes;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.report.report_dynamicpage_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import com.zallalio.servicejdc.app.signing.bpmtwo.reject.SigningRejectActivity;
import android.text.TextUtils;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.signing.bpmtwo.agree.ApprovalNode;
import com.zallalio.servicejdc.app.signing.bpmtwo.agree.SigningAgreeSubmitActivity;
import com.zallalio.servicejdc.app.signing.bpmtwo.agree.SignGroup;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import java.io.IOException;
import java.util.Objects;
import android.content.IntentFilter;
import java.util.concurrent.Executors;
import android.view.LayoutInflater;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.qrcode_scan;

//單據簽核
//驻点签到表单
/**
 * Activity showing one signing document's detail; results of its server calls come back as
 * messages to responseHandler, which updates the screen and dialogs.
 *
 * Detail screen for a signing document. It shows the dynamic form, recovers crash-cache data,
 * handles attachments and photo picking, and runs the menu actions.
 *
 * Detail screen for signing a document: collects photos and attached files for a dynamic form, and
 * caches the form state so it can be restored after a crash or after the system reclaims the
 * process.
 *
 * This screen shows a signing form built from dynamic sections. It also merges batch-edited tables
 * and attachments returned through the app cache back into its own per-section maps.
 *
 * 簽核文件流程
 *
 * Detail screen for one signing document; it also hosts location callbacks and attachments. Child
 * screens are opened one level down (iActivityLevelNext), and their input is passed through the
 * AppMain cache under that screen's tag.
 *
 * Document detail screen for signing. It takes photos, gallery images and videos as attachments,
 * can stamp photos with a location watermark, and hands the document on to the submit,
 * agree/assign or withdraw screens.
 */
public class signing_detail extends AppBaseActivity implements AttachImageHost, PhotoSelectListener, LocationCallback2, AttachmentListener {
    public static final String TAG = signing_detail.class.getSimpleName();
    public static DynamicDataObject.FieldItem currentFieldItem;
    private static String cameraDirPath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    private LinearLayout revokeLayout;
    private LinearLayout footerLayout;
    View clickedView;
    /**照片路徑*/
    private String photoFilePath;
    private LinearLayout primaryButtonsLayout;
    /**
     * 頁面之間的小圓點容器
     */
    private LinearLayout containerLayout;
    private AppAsyncTask.GetAttachFileTask attachFileTask;
    private LinearLayout contentLayout2;
    private TextView delegateText;
    private Thread fileThread;
    private AppBaseActivity.ProgressDialogHelper loadingCallback;
    private Dialog progressDialog;
    private Dialog optionDialog;
    private Dialog imageDialog;
    private ViewPager pager;
    /**
     * 動態生成的頁面集合
     */
    private ArrayList pageViews;
    private String[] dotStrings;
    /**
     * 存放頁面之間的小圓點
     */
    private TextView dotText;
    private EditText txtOptional;
    private InfoItemAppWaterMarkData waterMarkData;
    private ImageView pageImgView;
    private ImageView currentImage;
    //位置相關
    private MDSLocationService locationService;
    /**用於存取圖檔路徑*/
    ImageFileUtility imageFileUtility;
    private WebView webViewImage;
    private Handler uiHandler;
    private AlertDialogHelper alertDialogHelper;
    private ExecutorService executor;
    private AppAsyncTask asyncTask;
    private ItemPlace currentPlace;
    private Context context;
    private PhotoSelectListener photoActionHost;
    /**處理照片的背景執行緒*/
    private Thread pendingThread;
    private ProgressBar progressBar;
    private Intent intentData;
    private int pendingRequestCode;
    private AppAsyncTask asyncTask2;
    private Bundle arguments;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppMain appMain;
    private AppAsyncTask.ProcFlowFormDataTask formDataTask;
    private LinearLayout contentLayout;
    /** 抬頭物件*/
    /**
     * Sub layout
     */
    private RelativeLayout rootLayout;
    private String errorMessage;
    private Button buttonH;
    private Button actionButton;
    private Button cancelButton;
    private Button submitButton;
    private Button centerButton;
    /**作廢單號參數*/
    private ParamCancelDoc cancelParam;
    private Button attachButton;
    private Button btnAction1;
    // ** utilities */
    //endregion
    //region 表單資料
    DynamicDataObject dynamicData;
    private Button btnAction2;
    /**取得文件明細 回傳資料*/
    // ** data members */
    private InfoGetDocDetail docDetail;
    List formItemList;
    private Button buttonP;
    /**
     * 表單資料
     */
    ItemFormData formData;
    private int pendingResultCode;
    private Button signButtonQ;
    // ** fixed data members */
    private ParamGetDocDetail docDetailParam;
    private int selectedPosition;
    //endregion
    //region 批次修改
    private Button btnAction3;
    //region 連線物件&主要的介面區塊
    //endregion
    private Intent resultIntent;
    private Button actionButton2;
    private Button actionButton3;
    //region 動態報表用參數
    private ItemFormData backupFormData;
    private Button signButtonU;
    // ui object
    private TextView creatorText;
    private TextView creationTimeText;
    private TextView jobIdText;
    //表單資料
    private ItemDynamicForm dynamicForm = null;
    private List formGroups = null;
    private ItemFormAttach selectedAttach = null;
    //endregion
    //region 判斷是否顯示分頁間的灰線
    boolean showSectionTitle = true;
    private String docId = "";
    private String jobSn = "";
    private String custCode = "";
    private String contractCode = "";
    //Dynamic Table
    private HashMap dynamicTables = new HashMap<>();
    private HashMap mapTableLabels = new HashMap<>();
    private HashMap formFieldMap = new HashMap<>();
    private HashMap formValueMap = new HashMap<>();
    private List mpageImgType = new ArrayList<>();
    // for attach
    /**表單影像上傳資料(歷次)*/
    private List attachList2 = new ArrayList<>();
    private List mediaTypeItems = new ArrayList<>();
    private List attachListItems = new ArrayList<>();
    /**表格影像資料*/
    //表單影像資訊用
    //key:section name, value:list of attach image data
    private Map formAttachMap = new HashMap<>();
    /**新增表單影像記錄*/
    //additional attachments
    private HashMap attachAddMap = new HashMap<>();
    // 刪除之圖片
    /**刪除影像清單*/
    //刪除的影像檔名列表
    //endregion
    //region 刪除,新增附加檔案相關
    private ArrayList delImgList = new ArrayList<>();
    //暫存相片檔
    private ArrayList attachPaths = new ArrayList<>();
    // attach file
    /**新增附加檔案記錄*/
    //附件檔新增資訊
    //additional File attachments
    HashMap appFileAddMap = new HashMap<>();
    /**附加檔案清單*/
    //附件檔資訊
    List appFileList = new ArrayList<>();
    /**表格附件資料*/
    //附件檔資訊Map
    // key:section name, File attachments
    /** App file logic */
    private Map appFileMap = new HashMap<>();
    /**刪除附件清單*/
    //刪除的附件檔 ID 列表
    //endregion
    //region App附加檔案
    //儲存已刪除的附加檔
    private ArrayList delFileList = new ArrayList<>();
    ArrayList uploadFileList = new ArrayList<>();
    /** Current app file */
    //儲存暫存檔項目資料
    ItemAppFile currentFile = null;
    private List taskList = new ArrayList<>();
    /**
     * Starts false until the batch table has been set up.
     */
    private boolean batchTableLoaded = false;
    //endregion 恢復狀態
    boolean clearPending = false;
    private boolean canAttachFile = true;
    private boolean isNew = false;
    private boolean batchRecoverPending = false;
    private boolean editMode = false;
    //true:圖片大圖已顯示 false:圖片大圖未顯示
    private boolean imageShow = false;
    // for UI Interaction
    private int signTab = -1;
    private HashMap watermarkSettings = new HashMap<>();
    private boolean cameraMode = true;
    private boolean galleryMode = false;
    private boolean locationOptional = false;
    private boolean launchFlag = false;
    private MDSLocationService.GPSInfoType defaultGpsType = MDSLocationService.GPSInfoType.Coordinate;
    private boolean locationSaveEnabled = false;
    private boolean useAltLocation = false;
    private boolean initialized = false;
    private MDSLocationService.GPSInfoType gpsInfoType = defaultGpsType;
    private String photoFilePath2 = null;
    /**圖片使用多選的位置暫存*/
    private String[] imagePathArray = null;
    //region 恢復狀態
    private int currentPage = -1;
    //系統回收時的狀態
    private boolean isSaveInstance = false;
    private boolean hasRestoreState = false;
    private int currentPageValue = -1;
    private ArrayList itemKeys = new ArrayList<>();
    private boolean isButtonLocked = false;
    /**是否略過離開存檔註記變數*/
    private boolean isCacheSaveSkipped = false;
    /** 資料是否被更新過 */
    // for cache
    /**資料是否已變更*/
    //使用參數DynamicIsDataUpdated
    boolean isDataUpdated = false;
    /** 是否為可編輯的表單 */
    //是否可編輯
    private boolean isEditable = true;
    /**
     * 程序跳出此功能回主頁面
     */
    private boolean backToRoot = false;
    private boolean reloginFlag = false;
    //endregion
    //region IsShowOrg
    private boolean isOriginal = false;
    /** 可否取消表單。*/
    //endregion
    //region 動態報表程式碼
    //region 設定畫面沒有資料不允許離開  showFormTableHasDataHint
    //是否允許使用離開 timerWork 作業
    private boolean canCancelForm = false;
    /** File action type */
    private FileActionType fileActionType = FileActionType.file;
    private boolean copyAllowed = false;
    private boolean isFlowForm = false;
    private boolean attachUpdated = false;
    private boolean isSubmitting = false;
    //紀錄目前正在執行的 api job
    /**
     * The call to replay after a re-login. It stays none unless a response reports status "-2", so
     * a non-none value means a re-login is in progress.
     *
     * Records which API call is running, so shared callbacks know which result they got.
     *
     * Records which background job is running, so that shared callbacks can tell which request a
     * result belongs to. It starts as none.
     */
    private NowApiJobStatus apiJobStatus = NowApiJobStatus.none;

    //endregion
    /** 所有业务层的Job名称 **/
    /**
     * Names the server call waiting for a re-login. Only get_doc_detail, cancel_doc and delete_doc
     * are set and replayed in this class; any other value falls to the default branch, which just
     * closes the loading dialog.
     *
     * Holds which API call is in progress; none means idle and lets callDataDetailTask start a
     * request.
     *
     * Names of the API actions kept in the pending action list; showData builds the page only
     * after they are all removed.
     *
     * Records which server call is waiting, so that after a login result (996) the same call can
     * be sent again.
     */
    public enum NowApiJobStatus {
        get_doc_detail,
        send_forms,
        cancel_doc,
        delete_doc,
        syncDB,
        syncDBPermission,
        none
    }

    /**
     * Receives async task results by message code. Each server-call branch parses AsyncStatus,
     * AsyncErrMsg and AsyncData from the bundle; an empty error message after parsing means
     * success.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message oMsg) {

            Bundle oData = oMsg.getData();
            int intMsg = oMsg.what;
            AppApiUtility.AppAsyncTaskCode oAppAsyncTaskCode = null;

            switch (intMsg) {

                // Re-login result. A non-empty error message sends the user to the login screen;
                // otherwise the call recorded in apiJobStatus runs again.
                case 10002: { //重新登入成功回傳的訊息代碼

                    // 1.取得傳回的物件
                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    String strLoginData = oData.getString("AsyncData");

                    boolean blnIsOtherLogin = false;

                    // 2.取得分析後的資料
                    setIsRunReLogin(false);
                    if (blnStatus) {
                        InfoLoginApp oLoginParam = InfoLoginApp.convStringToItem(strLoginData);
                        if (oLoginParam != null) {

                            // Status "0" means the login succeeded. "-2" marks a login from
                            // another session, which is passed to startLogin so it can treat that
                            // case apart.
                            if (oLoginParam.getStatus().equalsIgnoreCase("0")) {

                                setLogin_SuccParam(oLoginParam);
                                setCanAttachFileFlag(oLoginParam.getCan_attach_file());
                                setIsLoginSucc(true);

                            } else {
                                blnIsOtherLogin = oLoginParam.getStatus().equalsIgnoreCase("-2");
                                strErrMsg = isEmptyString(oLoginParam.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : oLoginParam.getMsg();
                            }
                        } else {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strErrMsg);

                            // The parsed login is null here. A default message is used so the
                            // empty-message check below cannot count this as success.
                            if (strErrMsg.equalsIgnoreCase("")) {
                                strErrMsg = getResources().getString(R.string.err_LOGIN_default);
                            }
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                    if (isEmptyString(strErrMsg) == false) {
                        // Cleared before leaving for the login screen so a later re-login result
                        // does not replay this call.
                        apiJobStatus = NowApiJobStatus.none;
                        startLogin(signing_detail.this, strErrMsg, blnIsOtherLogin, strLoginData);
                    } else {
                        //重新執行重登入前的動作
                        switch (apiJobStatus) {
                            case get_doc_detail:
                                apiJobStatus = NowApiJobStatus.none;
                                callDataDetailTask(docDetailParam);
                                break;
                            case cancel_doc:
                                apiJobStatus = NowApiJobStatus.none;
                                cancelDoc(cancelParam, false);
                                break;
                            case delete_doc:
                                apiJobStatus = NowApiJobStatus.none;
                                // The delete replay takes its id from docDetailParam, so that
                                // field must still hold the current document when the re-login
                                // returns.
                                deleteDoc(docDetailParam.getId(), false);
                                break;
                            default:
                                closeLoading();
                        }

                    }
                    break;
                }

                // Document detail result.
                case 11003: {

                    oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail;
                    // 1.取得傳回的物件
                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    String strDetailData = oData.getString("AsyncData");

                    // 2.取得分析後的資料
                    apiJobStatus = NowApiJobStatus.none;
                    if (blnStatus == true) {
                        try {
                            InfoGetDocDetail docDetail = InfoGetDocDetail.convStringToItem(strDetailData);
                            if (docDetail != null) {
                                if (docDetail.getStatus().equalsIgnoreCase("0")) {
                                    // Only a status "0" response replaces the stored detail, so a
                                    // failed reload keeps the previous one.
                                    signing_detail.this.docDetail = docDetail;
                                } else if (docDetail.getStatus().equalsIgnoreCase("-2")) {
                                    apiJobStatus = NowApiJobStatus.get_doc_detail;
                                    reLoginBack(signing_detail.this, responseHandler);

                                } else {
                                    strErrMsg = docDetail.getMsg().equalsIgnoreCase("") ? getResources().getString(oAppAsyncTaskCode.getErrMsg()) : docDetail.getMsg();
                                }
                            } else {
                                strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                            }

                        } catch (OutOfMemoryError oom) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg()) + "(OOM)";
                        } catch (Exception e) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (isEmptyString(strErrMsg)) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }
                    }

                    // 4.若不是ReLogin則需要檢驗資料並繼續動作
                    if (apiJobStatus == NowApiJobStatus.none) {
                        if (isEmptyString(strErrMsg)) {
                            initData();
                        } else {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, true, AlertDialogHelper.MessageType.alert);
                        }
                    }
                    // Runs on every path, including re-login, so the pending-task list never keeps
                    // a finished detail request.
                    removeListAction(NowApiJobStatus.get_doc_detail.name());
                    break;
                }

                // Opens the loading overlay. AsyncTask and AsyncDialogRate are optional keys;
                // defaults are tc_None and 0.
                case 10101: { //啟動遮罩層

                    String strTaskCode = "";
                    if (oData.containsKey("AsyncTask")) {
                        strTaskCode = oData.getString("AsyncTask");
                        oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);

                    }

                    // An unknown or missing task code falls back to tc_None, so the comparisons
                    // below never see null.
                    oAppAsyncTaskCode = oAppAsyncTaskCode == null ? AppApiUtility.AppAsyncTaskCode.tc_None : oAppAsyncTaskCode;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strTaskCode);

                    int intRate = 0;
                    if (oData.containsKey("AsyncDialogRate")) {
                        intRate = oData.getInt("AsyncDialogRate");

                    }

                    if (loadingCallback != null) {
                        // Attachment downloads get a progress dialog that tracks a rate, titled
                        // with the file name in front of the task's loading text. With no
                        // currentFile the name part is empty. Every other task gets a plain
                        // waiting dialog.
                        if (oAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            String fileName = currentFile != null ? currentFile.getFile_name() : "";
                            loadingCallback.showProgressDialogForCode("", oAppAsyncTaskCode, fileName + getResources().getString(oAppAsyncTaskCode.getLoadMsg()), 0, intRate);

                        } else {
                            loadingCallback.showDialog("", oAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
                        }

                    }

                    break;
                }

                // Closes the overlay. Attachment downloads close the rate dialog; every other task
                // closes its plain dialog by task code.
                case 10102: { //關閉遮罩層

                    if (oData.containsKey("AsyncTask")) {
                        String strTaskCode = oData.getString("AsyncTask");
                        oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);

                    }

                    oAppAsyncTaskCode = oAppAsyncTaskCode == null ? AppApiUtility.AppAsyncTaskCode.tc_None : oAppAsyncTaskCode;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
                    if (loadingCallback != null) {

                        if (oAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            loadingCallback.closeRateDialogForTask(oAppAsyncTaskCode);
                        } else if (oAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {

                            loadingCallback.closeDialogForTask(oAppAsyncTaskCode);

                        } else {
                            loadingCallback.closeDialogForTask(oAppAsyncTaskCode);

                        }
                    }
                    break;
                }

                // Progress update for the overlay. Only attachment downloads use it, and only
                // while the dialog is tracking a rate. Updates for other tasks are ignored.
                case 10103: { //指定遮罩層(進度)

                    if (oData.containsKey("AsyncTask")) {
                        String strTaskCode = oData.getString("AsyncTask");
                        oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);

                    }

                    oAppAsyncTaskCode = oAppAsyncTaskCode == null ? AppApiUtility.AppAsyncTaskCode.tc_None : oAppAsyncTaskCode;

                    int intRate2 = 0;
                    if (oData.containsKey("AsyncDialogRate")) {
                        intRate2 = oData.getInt("AsyncDialogRate");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate2);
                    if (oAppAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if (loadingCallback != null) {
                            if (loadingCallback.isRateTracking() == true) {
                                loadingCallback.setRateForTask(oAppAsyncTaskCode, intRate2);
                            }
                        }
                    }
                    break;
                }

                // Attachment download result. On success the error message is expected to be
                // empty; on failure an empty message is replaced by the default download error.
                case 14502: { //附件下載

                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    oData.getString("AsyncFileID");

                    if (blnStatus == true) {
                        isEmptyString(strErrMsg);
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
                        }
                    }

                    // Returns right after the error dialog, so showAttachAction never runs for a
                    // failed download.
                    if (!strErrMsg.equalsIgnoreCase("")) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                        return;
                    }

                    // Acts on currentFile, so that field must still point at the file that was
                    // downloaded.
                    showAttachAction(signing_detail.this, currentFile);
                    break;
                }

                // Cancel-document result.
                case 11010: { //取消申請單
                    oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_CancelDoc;

                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    String strCancelData = oData.getString("AsyncData");
                    String strStatusValue = "";
                    // Reset before parsing, as in the detail branch; "-2" sets it to cancel_doc so
                    // the cancel is sent again after re-login.
                    apiJobStatus = NowApiJobStatus.none;

                    if (blnStatus == true) {
                        InfoCancelDoc cancelDoc = InfoCancelDoc.convStringToItem(strCancelData);
                        if (cancelDoc != null) {
                            if (cancelDoc.getStatus().equalsIgnoreCase("0")) {
                                // The server message, if any, is the success toast text; an empty
                                // one falls back to the default success string.
                                strStatusValue = cancelDoc.getMsg();
                                //更新本機申請單狀態
                                if (!AppUtility.isEmptyString(jobSn)) {
                                    AppUtility.baseDBHelper.resetJobFlowforms(cancelDoc.getLstItemFlowform(), jobSn);
                                    AppUtility.baseDBHelper.updateMyOptFormCount(jobSn, cancelDoc.getMy_opt_form_count());
                                }
                            } else if (cancelDoc.getStatus().equalsIgnoreCase("-2")) {
                                //重登入
                                apiJobStatus = NowApiJobStatus.cancel_doc;
                                reLoginBack(signing_detail.this, responseHandler);
                            } else {
                                strErrMsg = cancelDoc.getMsg().equalsIgnoreCase("") ? getResources().getString(oAppAsyncTaskCode.getErrMsg()) : cancelDoc.getMsg();
                            }
                        } else {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }

                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }
                    }
                    // 4.若不是ReLogin則需要檢驗資料並繼續動作
                    if (apiJobStatus == NowApiJobStatus.none) {
                        // The loading dialog is closed only when no re-login is pending; during a
                        // re-login it stays open until the replayed call ends.
                        closeLoading();
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);

                        } else {
                            String strMsg = strStatusValue.equalsIgnoreCase("") ? getResources().getString(R.string.sign_detail_cancel_msg_success) : strStatusValue;
                            showToast(strMsg, Gravity.BOTTOM);
                            // Cleared only after a successful cancel. On failure or re-login it is
                            // kept so the cancel can be sent again with the same parameters.
                            cancelParam = null;
                            // Leaves the form after success, since the document has been
                            // cancelled.
                            exitForm();

                        }

                    }

                    break;
                }

                // Delete-document result. It is handled the same way as cancel, but no local
                // database update is made.
                case 11013: { //刪除申請單

                    oAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_DeleteDoc;

                    boolean blnStatus = oData.getBoolean("AsyncStatus");
                    oData.getBoolean("AsyncNoNetwork");
                    String strErrMsg = oData.getString("AsyncErrMsg");
                    String strDeleteData = oData.getString("AsyncData");
                    String strStatusValue = "";
                    // Reset before parsing; "-2" sets it to delete_doc for a replay after
                    // re-login.
                    apiJobStatus = NowApiJobStatus.none;

                    if (blnStatus == true) {
                        InfoDeleteDoc deleteDoc = InfoDeleteDoc.convStringToItem(strDeleteData);
                        if (deleteDoc != null) {
                            if (deleteDoc.getStatus().equalsIgnoreCase("0")) {
                                strStatusValue = deleteDoc.getMsg();
                            } else if (deleteDoc.getStatus().equalsIgnoreCase("-2")) {
                                //重登入
                                apiJobStatus = NowApiJobStatus.delete_doc;
                                reLoginBack(signing_detail.this, responseHandler);
                            } else {
                                strErrMsg = deleteDoc.getMsg().equalsIgnoreCase("") ? getResources().getString(oAppAsyncTaskCode.getErrMsg()) : deleteDoc.getMsg();

                            }
                        } else {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }

                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strErrMsg);
                        if (strErrMsg.equalsIgnoreCase("")) {
                            strErrMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                        }
                    }
                    // 4.若不是ReLogin則需要檢驗資料並繼續動作
                    if (apiJobStatus == NowApiJobStatus.none) {
                        closeLoading();
                        if (!strErrMsg.equalsIgnoreCase("")) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);

                        } else {
                            String strMsg = strStatusValue.equalsIgnoreCase("") ? getResources().getString(R.string.sign_detail_delete_msg_success) : strStatusValue;
                            showToast(strMsg, Gravity.BOTTOM);
                            // Leaves the form after success, since the document no longer exists.
                            exitForm();
                        }

                    }

                    break;
                }

                // Other message codes are ignored.
                default:
                    break;
            }
        }
    };

	private Button extraButton;
	private LinearLayout mainLayout;
	//作為共用的FormAttach
	private ItemFormAttach formAttach = null;
	private Dialog actionDialog;
	private Handler replyCcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					// Both selection and cancel close the action dialog and clear the field, so
					// the next menu always starts from a fresh dialog.
					if(actionDialog!=null) {
						actionDialog.dismiss();
						actionDialog = null;
					}

					ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
					List<ItemCc_list_for_reply_sign> cc_list_for_reply_signs= mergeCcList(docDetail.getCc_list_for_reply_sign(), docDetail.getCc_list_for_reply());
					// The chosen key is a position in the merged list of reply-sign and reply
					// carbon-copy entries, rebuilt here from docDetail, so it only matches the
					// menu if both lists are unchanged since the menu was built; out-of-range or
					// negative positions show a toast instead of opening a reply.
					int iIndex=Integer.valueOf(itemListData.getKey());
					if(iIndex>=0&&cc_list_for_reply_signs.size()>iIndex){
						startCcReply(cc_list_for_reply_signs.get(iIndex));
					}else{
						showToast(getResources().getString(R.string.sign_list_msg_replycc_index_err),80);
					}
					break;
				case 2004:
					if(actionDialog!=null) {
						actionDialog.dismiss();
						actionDialog = null;
					}
					break;
			}
		}
	};
	private Handler moreActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if(actionDialog!=null) {
						actionDialog.dismiss();
						actionDialog = null;
					}

					ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
					// The chosen key is parsed as the action type's index, in the range 0 to 2.
					AddCcActionType addCcActionType=AddCcActionType.getAddCcActionTypeByIndex(Integer.valueOf(itemListData.getKey()));

					if(addCcActionType!=null) {
						checkAndRunAddCcAction(addCcActionType);
					}else{
						showToast(getResources().getString(R.string.sign_detail_msg_btn_more_index_err),80);
					}
					break;
				case 2004:
					if(actionDialog!=null) {
						actionDialog.dismiss();
						actionDialog = null;
					}
					break;
			}
		}
	};
	private Handler fileActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			final Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					stopThread(fileThread);
					// The file action runs on a new thread, so any previous file thread is stopped
					// first; only one open or save job is in flight at a time.
					fileThread = new Thread() {
						@Override
						public void run() {
							String errMsg = "";
							ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
							String sFileID = itemListData.getShowData();
							// Key "0" opens the attachment and key "1" saves it to storage; any
							// other key does nothing and shows no error.
							if (itemListData.getKey().equalsIgnoreCase("0")) {
								// The file id carried in the chosen item must still match
								// currentFile, so a stale menu for another attachment reports an
								// open error instead of opening the wrong file.
								if (currentFile != null && isStringEqualsIgnoreCase(currentFile.getFile_id(), sFileID)) {
									AppUtility.emFileType fileType = getFileType(currentFile.getFile_name().toLowerCase());
									// Generic application files need a media type chosen by the
									// user first, and the choice comes back through
									// mediaTypeHandler.
									if (fileType == AppUtility.emFileType.FT_application) {
										showMediaTypeSelect(signing_detail.this, currentFile);
									} else {
										errMsg = openAttachFile(signing_detail.this, currentFile, fileType.getType());
									}
								} else {
									errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
								}
							} else if (itemListData.getKey().equalsIgnoreCase("1")) {
								errMsg = callSaveFileToSDCardDownload(currentFile);
							}
							if (!isEmptyString(errMsg)) {
								alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
							}
						}
					};
					fileThread.start();
					break;
				case 2004:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
			}
		}
	};
	private Handler mediaTypeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
					String errMsg = "";
					String sFileID = itemListData.getShowData();
					if (currentFile != null && isStringEqualsIgnoreCase(currentFile.getFile_id(), sFileID)) {
						AppUtility.emMediaType mediaType = AppUtility.emMediaType.getMediaTypeByCode(itemListData.getKey());
						errMsg = openAttachFile(signing_detail.this, currentFile, mediaType.getTypeCode());
					} else {
						errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
					}
					if (!isEmptyString(errMsg)) {
						alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
					}
					break;
				case 2004:
					// Cancelling the media type choice clears currentFile, so a later selection
					// for that file falls into the open-error branch.
					currentFile = null;
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
					break;
			}
		}
	};
	private Handler moreMenuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();
			switch (msg.what) {
				case 2001:
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
					ItemListData itemListData = ItemListData.convStringToItem(bundle.getString("data"));
					if (itemListData.getKey().equalsIgnoreCase(MoreActionType.FormPreview.name())) {
						showPreView();
					}else if(itemListData.getKey().equalsIgnoreCase(MoreActionType.FormCopy.name())){
						int iFormBpmFlowID=AppUtility.baseDBHelper.getFormBpmFlowId(docId,formData.getForm_id());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog_More.mItemDynamicForm.getBpm_flow_id()=" + dynamicForm.getBpm_flow_id());
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog_More.iFormBpmFlowID=" + iFormBpmFlowID);
						// A flow id of -1 from the database means no flow is recorded for this
						// document and form, and the copy is then dropped with no message.
						if(iFormBpmFlowID!=-1){
							// When the form's flow id matches the stored one the copy goes ahead
							// at once; any mismatch asks the user to confirm first.
							if(dynamicForm.getBpm_flow_id()==iFormBpmFlowID) {
								copyForm(true);
							}else{
								showCopyConfirmDialog();
							}
						}
					}
					break;
				case 2004:
					if(progressDialog!=null) {
						progressDialog.dismiss();
					}
					break;
			}

		}
	};
	Handler fileDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle;
			int intRate;
			bundle =msg.getData();
			switch (msg.what){
				// Codes 70101 to 70104 drive the save-to-storage progress dialog: open, close,
				// update rate, and finish with an optional error message.
				case 70101:
					intRate=0;
					// The rate defaults to 0 whenever the sender leaves it out of the bundle.
					if(bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}

					if(loadingCallback!=null) {
						loadingCallback.showProgressDialog("", "File_Save_to_SDCard", getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, intRate);
					}
					break;
				case 70102:
					intRate=0;
					if(bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}
					if(loadingCallback!=null) {
						loadingCallback.closeRateDialog("File_Save_to_SDCard");
					}
					break;
				case 70103:
					intRate=0;
					if(bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					// The rate only moves while the loading helper is tracking it, so updates sent
					// before the dialog opens or after it closes are ignored.
					if(loadingCallback!=null) {
						if(loadingCallback.isRateTracking()){
							loadingCallback.setRate("File_Save_to_SDCard", intRate);
						}
					}
					break;
				case 70104:
					String errMsg="";
					intRate=0;
					if(bundle.containsKey("BUNDLE_File_Dialog_Rate")) {
						intRate = bundle.getInt("BUNDLE_File_Dialog_Rate");
					}
					if(bundle.containsKey("BUNDLE_File_Error_Msg")) {
						errMsg = bundle.getString("BUNDLE_File_Error_Msg");
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + errMsg);
					// The dialog closes before any error toast is shown, so a failed save never
					// leaves the progress dialog on screen.
					if(loadingCallback!=null) {
						loadingCallback.closeRateDialog("File_Save_to_SDCard");
					}
					if(!isEmptyString(errMsg)) {
						showToast(errMsg);
					}

					break;
			}

		}
	};
	private BroadcastReceiver reflushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "mReflushReceiver.getAction = " + intent.getAction());
			// A permission-refresh broadcast only reloads data when there are list actions, so an
			// empty screen is not redrawn.
			if ("ExtendDataPermission".equals(intent.getAction())) {
				if(getListActionSize()>0) {
					showData(NowApiJobStatus.syncDBPermission.name());
				}
			}

		}
	};
    private View.OnClickListener clickListener = new View.OnClickListener() {// 設定監聽
        @Override
        public void onClick(View view) {
            // The click time in milliseconds is compared per view id, so fast repeated taps on one
            // button run only once.
            long time = new Date().getTime();
            //防止連點，時間不到則跳出不執行
            if (!isClickOverCheckTime(time, view.getId())) return;
            // The left head-bar button skips the sync and loading checks below, so leaving the
            // page is never blocked by a pending value link or calculation.
            boolean isExecuteClick = (view.getId() == R.id.include_head_bar_rlLeft);
            //不是點左鈕都需執行值同步
            if (!isExecuteClick) {
                //值是否連動(或驗證)中判斷
                if (dynamicData.resetPendingFocus(view)) return;
                if (!dynamicData.claimButtonFocus(view)) return;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicData.isLoading());
                //知否有進行值連動
                if (dynamicData.isLoading()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }
            //隱藏鍵盤
            hideSoftInputWindow(context, view);

            switch (view.getId()) {
                case R.id.include_head_bar_rlLeft:
                    // When the form can be cancelled the page closes at once, even with unsaved
                    // changes; the exit confirmation only shows for updated forms that cannot be
                    // cancelled.
                    if (canCancelForm) {
                        cancelForm();
                        return;
                    }
                    if (isDataUpdated) {
                        showEixtConfirmMessage();
                        return;
                    }
                    cancelForm();
                    break;
                case R.id.signing_detail_tvJob_id:
                    openScheduleManageDetail(jobSn);
                    break;
                case R.id.include_head_bar_rlRight:
                    // Change tracking is switched off around checkFormData and back on afterwards,
                    // so the check itself does not mark the form as edited.
                    dynamicData.setChangeCheck(false);
                    // isCheckForm is false, so this call checks the form the same way as the other
                    // buttons; only emTrue and emFalse let the preview or copy menu open.
                    boolean isExecuteR = false; boolean isCheckForm = false;
                    switch (checkFormData(isCheckForm)){
                        case emTrue:
                            isExecuteR = true; break;
                        case emFalse:
                            isExecuteR = true; break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (!isExecuteR) return;
                    if (copyAllowed) {
                        createMenuDialog();
                    } else {
                        showPreView();
                    }
                    break;
                case R.id.signing_detail_btnDelete://刪除草稿
                    confirmDeleteDoc(docDetailParam.getId());
                    break;

                case R.id.signing_detail_btnReject://退回
                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        showLoading(signing_detail.this,LoadingMessage.msgProcessWaiting,false,null);
                                    }
                                });
                                // The attachment and app file maps are merged into their lists
                                // before openReject, so the reject step sees the current files;
                                // the loading dialog is shown first and closed only after
                                // openReject returns.
                                attachList2 = joinFormAttach(attachList2,formAttachMap);
                                appFileList = joinFormAppFile(appFileList,appFileMap);
                                openReject();
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        }.start();
                    }
                    break;
                case R.id.signing_detail_btnRevoke://撤銷

                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        showLoading(signing_detail.this,LoadingMessage.msgProcessWaiting,false,null);
                                    }
                                });
                                // Same order as reject: show loading, merge attachments and app
                                // files, revoke, then close loading.
                                attachList2 = joinFormAttach(attachList2,formAttachMap);
                                appFileList = joinFormAppFile(appFileList,appFileMap);
                                openRevoke();
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        }.start();
                    }
                    break;
                case R.id.signing_detail_btnAddCc://更多
                    showMoreActions();
                    break;
                case R.id.signing_detail_btnSignComments://簽核歷程
                    // Sign history loads on a worker thread; only showing and closing the loading
                    // dialog are posted back to the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {// 更新UI
                                public void run() {
                                    showLoading(signing_detail.this,LoadingMessage.msgLoadWaiting,false,null);
                                }
                            });
                            openComments();
                            runOnUiThread(new Runnable() {// 更新UI
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;

                case R.id.signing_detail_btnReply_cc://會簽回覆
                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        // Cc reply merges the lists on the UI thread and without a loading dialog,
                        // unlike reject, revoke and withdraw.
                        attachList2 = joinFormAttach(attachList2,formAttachMap);
                        appFileList = joinFormAppFile(appFileList,appFileMap);
                        openCcReply();
                    }
                    break;
                case R.id.signing_detail_btnSumitSend://傳送（送出）
                case R.id.signing_detail_btnSumitAgree://同意（送出）
                case R.id.signing_detail_btnResend://重新送出
                    dynamicData.setChangeCheck(false);
                    String errMsg = "";
                    // Only emTrue allows sending; emEmpty falls through to default on purpose, so
                    // it both appends "(E)" to the message and blocks the send like every other
                    // result.
                    switch (checkFormData(false)){
                        case emTrue:
                            isExecuteR = true;
                            break;

                        case emEmpty:
                            errMsg = "(E)";
                        default:
                            isExecuteR = false;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        // A form that passes the check but whose finish flag is not "Y" still
                        // cannot be sent and shows the same not-finished warning as a failed
                        // check.
                        if(formData.getIsFinish().equalsIgnoreCase("Y")) {//表單是否填寫完成
                            // The extra condition check runs only when the document can be both
                            // cancelled and submitted; a non-empty message stops the send before
                            // any thread starts.
                            if(docDetail != null && docDetail.getCan_cancel() && docDetail.getCan_submit()){
                                String message = FormConditionChecker.getCheckMessage(dynamicForm, formData.getApp_value(), getResources().getString(R.string.form_send_check_default_msg));
                                if(!isEmptyString(message)){
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                                    return;
                                }
                            }
                            new Thread() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {// 更新UI
                                        public void run() {
                                            showLoading(signing_detail.this,LoadingMessage.msgProcessWaiting,false,null);
                                        }
                                    });
                                    // The form attachments and app files are merged into the send
                                    // lists on the worker thread, after the loading dialog is
                                    // requested and before the submit dialog.
                                    attachList2 = joinFormAttach(attachList2,formAttachMap);
                                    appFileList = joinFormAppFile(appFileList,appFileMap);
                                    showSubmitDialog(null);
                                    runOnUiThread(new Runnable() {// 更新UI
                                        public void run() {
                                            closeLoading();
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            String message = getResources().getString(R.string.dynamicpage_msg_form_not_finish) + errMsg;
                            if(!AppUtility.isEmptyString(errorMessage)){
                                message = message + "\n"+errorMessage;
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message,false, AlertDialogHelper.MessageType.alert);
                        }
                    } else {
                        String message = getResources().getString(R.string.dynamicpage_msg_form_not_finish) + errMsg;
                        if(!AppUtility.isEmptyString(errorMessage)){
                            message = message + "\n"+errorMessage;
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                    }

                    break;
                case R.id.signing_detail_btnCancel://取消
                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        // The cancel request carries the document id, the delegate user and the
                        // latest version taken from the loaded detail, so docDetail must be loaded
                        // before this button is usable.
                        attachList2 = joinFormAttach(attachList2,formAttachMap);
                        appFileList = joinFormAppFile(appFileList,appFileMap);
                        cancelParam = new ParamCancelDoc();
                        cancelParam.setId(docDetailParam.getId());
                        cancelParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
                        cancelParam.setLatest_version(docDetail.getLatest_version());
                        confirmCancelDoc(cancelParam);
                    }
                    break;

                case R.id.signing_detail_btnWithdraw://抽單
                    dynamicData.setChangeCheck(false);
                    isExecuteR = false;
                    switch (checkFormData(false)){
                        case emTrue:
                        case emFalse:
                            isExecuteR = true;
                            break;
                    }
                    dynamicData.setChangeCheck(true);
                    if (isExecuteR) {
                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        showLoading(signing_detail.this,LoadingMessage.msgProcessWaiting,false,null);
                                    }
                                });
                                // Same order as reject and revoke: the lists are merged before
                                // goWithdraw and loading is closed after it returns.
                                attachList2 = joinFormAttach(attachList2,formAttachMap);
                                appFileList = joinFormAppFile(appFileList,appFileMap);
                                goWithdraw();
                                runOnUiThread(new Runnable() {// 更新UI
                                    public void run() {
                                        closeLoading();
                                    }
                                });
                            }
                        }.start();
                    }
                    break;
                case R.id.signing_detail_btnPrev:
                    // Moves one page back with animation; no bound check is done here, so staying
                    // inside the pager range depends on the ViewPager.
                    if(pager != null) pager.setCurrentItem((pager.getCurrentItem()-1),true);
                    break;
                case R.id.signing_detail_btnNext:
                    // Moves one page forward with animation; the pager is null-checked because it
                    // may not be created yet.
                    if(pager != null) pager.setCurrentItem((pager.getCurrentItem()+1),true);
                    break;
                case R.id.signing_detail_btnRead_reply_cc:
                    Intent intent7 = new Intent();
                    Bundle bundle7 = new Bundle();
                    // The read cc list is passed as a string and the next activity level index is
                    // sent along; the result comes back under request code 10501.
                    bundle7.putString("BUNDLE_P_GetCcListForRead", ItemCc_list_for_read.convListToString(docDetail.getCc_list_for_read()));
                    bundle7.putInt("BUNDLE_LEVEL_INDEX",iActivityLevelNext);
                    intent7.putExtras(bundle7);
                    intent7.setClass(context, SigningReadCommentList.class);
                    startActivityForResult(intent7,AppConfig.ID_SIGNING_READ_COMMENT_LIST);
                    break;
            }
        }
    };
    //endregion

    //region Dialog
    private Dialog dialog;
    private EditText currentEditText;
    // image 相關
    private InfoItemAppWaterMarkData waterMarkInfo;
    private ImageView imageViewSecond;
    private RelateImageLoader dataLoader;
    private Button clearBtn;
    List pendingItems;
    private Button cancelBtn;
    private ItemFormAttach currentFormAttach = null;
    private List dynamicObjects = new ArrayList<>();
    private List defaultValues = new ArrayList<>();
    private List appValues = new ArrayList<>();
    private boolean isFirstLoad = true;
    private boolean actionPending = false;
    private List imageItems = new ArrayList<>();
    ActivityResultLauncher resultLauncher;
    private DynamicDataObject.DynamicDataListener dynamicDataListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void calcHours(View aTriggerView, boolean aIsFinish) {
        }

        @Override
        public void onDataChage(boolean aIsSetView) {
            // Only a change that redraws the view marks the form dirty. Existing signature data
            // makes the user re-sign, because the signed content has changed.
            if (aIsSetView) {
                if (dynamicData.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);
                }
                dynamicData.setImagesShown(true);
                isDataUpdated = true;
            }
        }

        @Override
        public void onExendDBFileNotFound(String aKey, ArrayList aPendingItems) {
            // The listener may keep changing its own list, so a shallow copy is kept for the later
            // retry after the extended-data error is shown.
            pendingItems = (ArrayList) aPendingItems.clone();
            showExtendErrorFromDataChange(aKey);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "(vwBtnFocus!=null)=" + (dynamicData.getView() != null));
            // The pending view's click is replayed only after a successful lookup. The pending
            // view is cleared and the loading dialog closed whether or not the lookup succeeded.
            if (isSuccess) {
                if (dynamicData.getView() != null) {
                    // The click-time guard is reset first so the replayed click is not dropped as
                    // a too-fast repeat.
                    dynamicData.resetClickTime();
                    dynamicData.getView().performClick();
                }
            }
            dynamicData.clearPendingView();
            closeLoading();
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(signing_detail.this, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onImageItemClear(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onImageItemClear");
            // The loader's queued entry for this image is dropped before the view is cleared, so a
            // late load cannot put the old picture back.
            dataLoader.onImageItemClear(imageView);
            clearImageView(imageView, canCancelForm);
        }

        @Override
        public void onTableLoadDataFinish(String aTableID) {
            // Each table that finishes loading reports into the shared initial-load completion
            // check.
            procInitLoadFinish(true);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable s, boolean isCalcHours) {
            // Formula calls are ignored until the dynamic data object exists, since callbacks can
            // arrive during setup.
            if (dynamicData != null)
                dynamicData.runTextChanged(dynamicObjects, formValueMap, view, s.toString(), isCalcHours);
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean hasFocus) {
            if (dynamicData != null)
                dynamicData.runFocusChanged(dynamicObjects, formValueMap, view, hasFocus);
        }

        @Override
        public void setFileItemDetete(View v) {
            if (v != null) {
                clickedView = v;
                // The cleared file is recorded in delFileList by the dynamic data object before
                // the view's file tag is read below.
                dynamicData.clearFileView(v, delFileList);
                ItemAppFile mItemAppFile = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                if (mItemAppFile != null) {
                    // The file is taken out of the pending-add map so a file added and then
                    // deleted in the same session is not saved as new.
                    if (appFileAddMap.containsKey(mItemAppFile.getFile_id())) {
                        appFileAddMap.remove(mItemAppFile.getFile_id());
                    }
                }
                // currentFile is reset so a later pick is not tied to the deleted file.
                currentFile = null;
                isDataUpdated = true;
            }
        }

        @Override
        public void setFileItemObject(View v, String val) {
            // File views hold their child widgets in view tags. Without the main layout tag
            // nothing can be drawn, so the call does nothing.
            LinearLayout relativeLayout = (LinearLayout) v.getTag(R.id.tag_file_view_main_obj);
            if (relativeLayout != null) {
                ItemAppFile mItemAppFile = null;
                if (val != null && !val.equalsIgnoreCase("")) {
                    // The split value is read as [0] file id, [1] file name, [2] size, which are
                    // the indexes used when a record has to be built below.
                    String[] fileValue = dynamicData.splitValue(val);
                    String file_id = (fileValue != null) ? fileValue[0] : "";

                    // The record is looked up in this order: the form's file list, then the file
                    // data already on the view, then the cache database. The database is tried
                    // only once the batch tables have loaded.
                    if (!isEmptyString(file_id)) {
                        if (appFileList != null) {
                            for (ItemAppFile mFile : (List<ItemAppFile>) appFileList) {
                                if (mFile.getFile_id().equalsIgnoreCase(file_id)) {
                                    mItemAppFile = mFile;
                                    break;
                                }
                            }
                        }
                        if (mItemAppFile == null) {
                            mItemAppFile = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                            if (mItemAppFile == null && batchTableLoaded) {
                                mItemAppFile = AppUtility.cacheDBHelper.getAppFile(file_id);
                            }
                        }

                        // When no stored record exists, one is built from the split value alone
                        // and marked as already uploaded, because the id came from saved form
                        // data.
                        if (mItemAppFile == null) {
                            mItemAppFile = new ItemAppFile();
                            mItemAppFile.setFile_id(fileValue[0]);
                            mItemAppFile.setFile_name(fileValue[1]);
                            mItemAppFile.setFile_size(fileValue[2]);
                            mItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(fileValue[0]));
                            mItemAppFile.setAtt_desc("");
                            mItemAppFile.setFile_cache_path("");
                            mItemAppFile.setFile_job_sn(formData.getJob_sn());
                            mItemAppFile.setFile_trace_sn("");
                            mItemAppFile.setFile_form_sn(formData.getForm_sn());
                            mItemAppFile.setFile_form_id(formData.getForm_id());
                            mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.finish.getCode());
                            mItemAppFile.setApp_orderby(0);
                            mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                }

                TextView tvLabel = (TextView) relativeLayout.getTag(R.id.tag_file_view_hint_obj);
                ImageView imgDelView = (ImageView) relativeLayout.getTag(R.id.tag_file_view_delicon_obj);
                TextView tvFileName = (TextView) relativeLayout.getTag(R.id.tag_file_view_filename_obj);
                TextView tvFileSize = (TextView) relativeLayout.getTag(R.id.tag_file_view_filesize_obj);

                if (mItemAppFile != null && imageFileUtility != null) {
                    // A clone goes on the tag so that later edits to the list entry do not
                    // silently change what the view shows.
                    v.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                    if (tvFileName != null) {
                        tvFileName.setText(mItemAppFile.getFile_name());
                        tvFileName.setVisibility(View.VISIBLE);
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText(mItemAppFile.getFile_size());
                        tvFileSize.setVisibility(View.VISIBLE);
                    }
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.VISIBLE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    relativeLayout.setVisibility(View.VISIBLE);

                } else {
                    v.setTag(R.id.tag_file_view_filedata, null);
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.VISIBLE);
                    }
                    if (tvFileName != null) {
                        tvFileName.setText("");
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText("");
                    }
                    relativeLayout.setVisibility(View.INVISIBLE);
                }
                // Read-only views never show the delete icon or hint. They stay clickable only
                // while a file exists, so it can still be opened but an empty slot cannot be
                // filled.
                if (v.getTag(R.id.tag_item_isReadonly) != null &&
                        (boolean) v.getTag(R.id.tag_item_isReadonly)) {
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    if (mItemAppFile != null) {
                        v.setEnabled(true);
                    } else {
                        v.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void setFileItemOnClick(View v) {
            if (v != null) {
                ItemAppFile mItemAppFile = (ItemAppFile) v.getTag(R.id.tag_file_view_filedata);
                // A tap goes through when the view is editable, or when it is read-only but
                // already holds a file that can be opened.
                if (v.getTag(R.id.tag_item_isReadonly) == null ||
                        !(boolean) v.getTag(R.id.tag_item_isReadonly) || mItemAppFile != null) {
                    clickedView = v;
                    currentFile = null;

                    // An existing file is opened through the file process. Picking a new file only
                    // happens for an empty slot.
                    if (mItemAppFile != null) {
                        currentFile = mItemAppFile;
                        callFileProcess(mItemAppFile);
                    } else {
                        if (canAttachFile) {
                            String fileSrcVal = null;
                            if (v.getTag(R.id.tag_file_src_type) instanceof String) {
                                fileSrcVal = (String) v.getTag(R.id.tag_file_src_type);
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);

                            // A missing or unknown source type leaves fileActionType at its
                            // previous value, which starts as file.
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
                            List<String> listPermission = new ArrayList<>();
                            // Write-storage permission is requested only on API 28 and below.
                            // Newer versions go straight to the picker.
                            if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) &&
                                    (ContextCompat.checkSelfPermission(context, Manifest.permission.
                                            WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                                listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }

                            if (!listPermission.isEmpty()) {
                                String[] arrPermission = listPermission.toArray(new String[listPermission.size()]);
                                // Request code 7002 marks this permission request. Picking stops
                                // here and has to be started again from the permission result.
                                ActivityCompat.requestPermissions(signing_detail.this,
                                        arrPermission, 7002);
                                return;
                            }
                            doPickFileAction(fileActionType);
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), 80);
                        }
                    }
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View v) {
            dataLoader.triggerShowImage(v, true);
        }

        @Override
        public void setImageItemOnClick(View aItemView, ItemDynamicItems aItem, boolean isTableItem) {
            // State from the previous photo request is reset before each tap, so an old path,
            // attach or watermark cannot leak into the next capture.
            currentFormAttach = null;
            photoFilePath = null;
            imagePathArray = null;
            //watermark物件clear
            if (waterMarkInfo != null && waterMarkInfo.data != null) {
                waterMarkInfo.data.clear();
            }
            launchFlag = false;

            ImageView imageView = aItemView.getTag(R.id.tag_image_view_main) != null ?
                    (ImageView) aItemView.getTag(R.id.tag_image_view_main) : null;
            if (imageView != null) {
                // A missing read-only tag counts as read-only here, so a tap then only previews.
                // The display code treats the same missing tag as editable.
                boolean isReadonly = imageView.getTag(R.id.tag_item_isReadonly) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isReadonly) : true;
                if (!isReadonly) {
                    // Only an empty image slot starts a capture. A slot that already has a picture
                    // opens the preview.
                    if (imageView.getDrawable() == null) {
                        if (canAttachFile) {
                            currentImage = imageView;
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setImageItemOnClick.mImageItemData=" + currentImage.getId());

                            //浮水印設定
                            HashMap<String, String> itemAttrs = aItem.getItem_attrsMap();
                            // Absent camera and album watermark settings are filled with their
                            // defaults before being copied into watermarkSettings.
                            if (itemAttrs != null) {
                                if (!itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                                    itemAttrs.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(),
                                            ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                                }
                            }
                            watermarkSettings.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(),
                                    itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));
                            if (!itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                                itemAttrs.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(),
                                        ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                            }
                            watermarkSettings.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(),
                                    itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                            //是否跳過壓縮
                            boolean noCompress = aItemView.getTag(R.id.tag_item_photo_no_compress) != null ?
                                    (boolean) aItemView.getTag(R.id.tag_item_photo_no_compress) : false;
                            boolean isCamera = true;
                            // photo_src "1" means the photo is picked from the album. Any other
                            // value, or none, uses the camera.
                            if (itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()) &&
                                    itemAttrs.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1")) {
                                isCamera = false;
                            }

                            if (watermarkSettings.size() > 0) {
                                // A watermark is prepared only when the camera or album setting is
                                // "Y" (case-insensitive).
                                if ((watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) &&
                                        ((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y")) ||
                                        (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) &&
                                                ((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y"))) {
                                    //拍照時加上浮水印
                                    if (itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                        String waterMarkStr = itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());

                                        // A fresh watermark object replaces the one cleared above,
                                        // built from the item's watermark template string.
                                        waterMarkInfo = new InfoItemAppWaterMarkData();
                                        waterMarkInfo.data.addAll(new ItemAppWaterMark(waterMarkStr).getItemAppWaterMarkData());
                                        if (waterMarkStr != null) {
                                            // launchFlag is set when the template contains the
                                            // "|sys|[location]" token, so a location is fetched
                                            // for the watermark text.
                                            launchFlag = (waterMarkStr.contains("|sys|[location]")) ? true : false;
                                        }
                                    }

                                    //浮水印顏色
                                    if (itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) &&
                                            !itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("")) {
                                        String watermarkColorStr =
                                                aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                        appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save,
                                                watermarkColorStr, true, false);
                                    }
                                    //浮水印字型大小
                                    if (itemAttrs.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) &&
                                            !itemAttrs.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("")) {
                                        String watermarkSizeStr =
                                                aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                                        // The font size is applied only when a watermark object
                                        // exists and the text is numeric. For example "12.5"
                                        // becomes 12.5f, and a non-numeric value is ignored.
                                        if (waterMarkInfo != null && AppUtility.isNumericAndPoint(watermarkSizeStr)) {
                                            waterMarkInfo.watermark_size = Float.parseFloat(watermarkSizeStr);
                                        }
                                    }
                                }
                            }
                            doPickPhotoAction(isCamera, isTableItem, noCompress);
                        } else {
                            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), 80);
                        }
                    } else {
                        dataLoader.triggerShowImage(imageView, true);
                    }
                } else {
                    dataLoader.triggerShowImage(imageView, true);
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText editText) {
            // Repeated taps within the click-check interval are ignored.
            if (!isClickOverCheckTime(new Date().getTime()))
                return;

            //防止系統時間亂改後進行圖標打卡
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome checkResult = checkServerTimeByLastResultOffline(context, null);
            boolean isAuto = AppBaseActivity.isTimeZoneAuto(context);
            // With the punch-time check permission, location punching is blocked when the time
            // zone is not automatic or the offline server-time check is suspicious.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time) &&
                    (!isAuto || (checkResult != null && checkResult.suspicious))) {
                String errMsg = getResources().getString(R.string.err_TimeZoneAutoErr);
                // A suspicious time check replaces the time-zone message with its own, more
                // specific message.
                if (checkResult != null && checkResult.suspicious) {
                    errMsg = getLastCheckDecisionErrMsg(context, checkResult);
                }
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false, AlertDialogHelper.MessageType.alert);
                return;
            }

            // The edit text is kept so the map result can be written back into the field that
            // asked for it.
            currentEditText = editText;
            getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
        }

        @Override
        public void setMapTableImageChange(String aTableSn) {
            // Image work still running is stopped before the table's queue is cleared, so no stale
            // result lands on the changed table.
            executor.shutdownNow();
            dataLoader.clearTableImageQueue(aTableSn);
        }

        @Override
        public void setMapTableOnChange(HashMap aMapTable, HashMap aMapLabels, HashMap mapFields) {
            // The table, label and field maps are replaced by reference, not merged, with the
            // dynamic data object's current maps.
            dynamicTables = aMapTable;
            mapTableLabels = aMapLabels;
            formFieldMap = mapFields;
        }

        @Override
        public void setQRCodeScanOnClick(EditText editText) {
            // The target field is kept so the scan result is written into it.
            currentEditText = editText;
            showQRcodeScan();
        }

        @Override
        public void setQueryExendDBFail(String aMsg) {
            showToastByMaxLen(aMsg, 100);
        }

        @Override
        public void setRadioDataNotFind(String aSn) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), 80);
        }

        @Override
        public void setSignatureOnClick(View v, ItemDynamicItems itemDynamicItems) {
            ImageView imageView = v.getTag(R.id.tag_image_view_main) != null ? (ImageView) v.getTag(R.id.tag_image_view_main) : null;
            if (imageView != null) {
                String signType = imageView.getTag(R.id.tag_sinature_type) != null ? (String) imageView.getTag(R.id.tag_sinature_type) : "";

                // Signature type "1" may only be signed once the rest of the form is complete.
                // When errorMessage has details, a dialog shows them; otherwise a short toast is
                // used.
                if (signType.equalsIgnoreCase("1")) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isWriteFinishWithoutSign");
                    if (isWriteFinishWithoutSign()) {
                        showSignature(itemDynamicItems.getItem_title(), signType);
                        // imageViewSecond is set after the signature screen is opened. It marks
                        // where the signature result is drawn.
                        imageViewSecond = imageView;
                    } else {
                        String msg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                        if (!AppUtility.isEmptyString(errorMessage)) {
                            msg += "\n" + errorMessage;
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                    msg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            showToast(msg, 80);
                        }
                    }
                } else {
                    showSignature(itemDynamicItems.getItem_title(), signType);
                    imageViewSecond = imageView;
                }
            }
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow aRowData, ItemDynamicSections aSection,
                                 TableLayout aTable, TableRow aRow, HashMap aMapTable,
                                 boolean aCanEdit, String aTableSN, int aActionType) {
            boolean canAdd = true;
            boolean canDelete = true;
            dynamicTables = aMapTable;
            // An existing row cannot be added to or deleted. Only a force-lock value of "Y" turns
            // adding back on.
            if (aRow != null) {
                canAdd = false;
                canDelete = false;
                if (aRowData.getRow_ForceLock().equalsIgnoreCase("Y")) {
                    canAdd = true;
                }
            }
            // The title edit icon opens the batch editor. Any other action opens the single-row
            // editor.
            if (aActionType == R.id.tag_title_edit_icon) {
                showEidtBatchView(false, aRowData, aSection, canAdd, aCanEdit, canDelete, aTableSN, aMapTable);
            } else {
                showEidtTableRowView(aRowData, aSection, canAdd, aCanEdit, canDelete, aTableSN);
            }
        }

        @Override
        public void setTableImageOnClick(View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (v != null));
            ImageView imageView = v.getTag(R.id.tag_image_view_main) != null ? (ImageView) v.getTag(R.id.tag_image_view_main) : null;

            // When the loader handles the tap through its item-source fallback, the normal preview
            // is skipped.
            if (!dataLoader.forceItemSourceFallback(imageView))
                if (imageView != null) {
                    dataLoader.triggerShowImage(imageView, true);
                }
        }

        @Override
        public void showFixedImage(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = "
                    + (imageView == null));

            if (imageView != null) {
                String fileID = imageView.getTag(R.id.tag_fixed_img_file_id) != null ?
                        (String) imageView.getTag(R.id.tag_fixed_img_file_id) : null;
                // Fixed images need a file id tag. Without one the view is left untouched.
                if (fileID != null && !fileID.equalsIgnoreCase("")) {
                    String path = imageFileUtility.getBigPhotoPath() + "/" + fileID;
                    ItemFormAttach itemFormAttach = new ItemFormAttach();
                    itemFormAttach.setFile_id(fileID);
                    itemFormAttach.setForm_sn(formData.getForm_sn());
                    itemFormAttach.setForm_id(formData.getForm_id());
                    itemFormAttach.setReply_user_id(formData.getReply_user_id());
                    itemFormAttach.setAtt_path(fileID);
                    itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(fileID));
                    itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(fileID));
                    itemFormAttach.setAtt_desc("");
                    itemFormAttach.setApp_is_download("N");
                    itemFormAttach.setApp_is_download_tb("N");
                    itemFormAttach.setApp_is_upload("Y");
                    itemFormAttach.setApp_sourcepath("");

                    // When the full-size file is already cached, its small drawable is shown and
                    // the attach is marked downloaded. Otherwise a load is queued.
                    if (ImageFileUtility.fileExists(path)) {
                        imageView.setImageDrawable(imageFileUtility.getSmallDrawable(fileID));
                        itemFormAttach.setApp_is_download("Y");
                        itemFormAttach.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        itemLoadImage.setItemAtt(itemFormAttach);
                        itemLoadImage.setView(imageView);

                        try {
                            // The drawable here is not used. The call only tests for running out
                            // of memory, to pick the starting load status.
                            ContextCompat.getDrawable(context, R.drawable.loadingimg);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError e) {
                            ContextCompat.getDrawable(context, R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        // tag_img_load_id is the item's index in imageItems, taken before the add.
                        // For example, with 3 queued items the new one gets "3".
                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageItems.size()));
                        imageItems.add(itemLoadImage);
                    }
                    imageView.setTag(R.id.tag_image_data, itemFormAttach);
                }
            }
        }

        @Override
        public void showImageItem(View view, String aFileID) {
            TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(traceType, TAG, "showImageItem.aFileID=" + aFileID);

            ImageView imageView = view.getTag(R.id.tag_image_view_main) != null ?
                    (ImageView) view.getTag(R.id.tag_image_view_main) : null;
            // Images with an item-source tag are drawn by the loader instead of here.
            String tableItemSrc = (imageView != null) ?
                    (String) imageView.getTag(R.id.tag_item_source) : "";
            if (!AppUtility.isEmptyString(tableItemSrc)) {
                dataLoader.showImageDefault(imageView, view, aFileID, batchTableLoaded);
                return;
            }

            if (imageView != null) {
                ImageView imgDelView = (ImageView) imageView.getTag(R.id.tag_image_view_delicon);
                TextView tvText = (TextView) imageView.getTag(R.id.tag_image_view_text);
                TextView tvOriginal = (TextView) imageView.getTag(R.id.tag_image_view_original);

                boolean isHidden = imageView.getTag(R.id.tag_item_isHidden) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isHidden) : false;
                boolean isReadonly = imageView.getTag(R.id.tag_item_isReadonly) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isReadonly) : false;
                TraceUtility.traceData(traceType, TAG, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(traceType, TAG, "showImageItem.isReadonly=" + isReadonly);

                ItemFormAttach itemFormAttach = null;
                // The attach is looked up in this order: the form's attach list, then the view's
                // tag, then the cache database once batch tables have loaded. If none is found, a
                // not-yet-downloaded record is built from the id.
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    for (int i = 0; attachList2 != null && i < attachList2.size(); ++i) {
                        ItemFormAttach itemAttach = (ItemFormAttach) attachList2.get(i);
                        if (itemAttach.getFile_id().equalsIgnoreCase(aFileID)) {
                            itemFormAttach = itemAttach;
                            break;
                        }
                    }
                    if (itemFormAttach == null) {
                        itemFormAttach = (ItemFormAttach) imageView.getTag(R.id.tag_image_data);
                        if (itemFormAttach == null && batchTableLoaded) {
                            itemFormAttach = AppUtility.cacheDBHelper.getFormAttach(aFileID);
                        }
                    }
                    if (itemFormAttach == null) {
                        itemFormAttach = new ItemFormAttach();
                        itemFormAttach.setFile_id(aFileID);
                        itemFormAttach.setForm_sn(formData.getForm_sn());
                        itemFormAttach.setForm_id(formData.getForm_id());
                        itemFormAttach.setReply_user_id(formData.getReply_user_id());
                        itemFormAttach.setAtt_path("");
                        itemFormAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
                        itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
                        itemFormAttach.setAtt_desc("");
                        itemFormAttach.setApp_is_download("N");
                        itemFormAttach.setApp_is_download_tb("N");
                        itemFormAttach.setApp_is_upload("Y");
                        itemFormAttach.setApp_sourcepath("");

                        imageView.setTag(R.id.tag_image_data, itemFormAttach);
                    }
                }
                if (itemFormAttach != null) {
                    // A picture not yet downloaded is queued for loading only when the item is
                    // visible. Hidden items keep their data without a download.
                    if (!itemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
                        TraceUtility.traceData(traceType, TAG, "Picture is not download!");
                        if (!isHidden) {
                            ItemLoadImage itemLoadImage = new ItemLoadImage();
                            itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                            itemLoadImage.setItemAtt(itemFormAttach);
                            itemLoadImage.setView(imageView);

                            try {
                                // A local path or a downloaded thumbnail means the queued item
                                // starts as finished; otherwise it starts with no status.
                                if (!itemFormAttach.getAtt_path().equalsIgnoreCase("") ||
                                        itemFormAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                                    imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path());
                                    itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                } else {
                                    ContextCompat.getDrawable(context, R.drawable.loadingimg);
                                    itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                                }
                            } catch (OutOfMemoryError e) {
                                ContextCompat.getDrawable(context, R.drawable.loadfail);
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                            }
                            imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageItems.size()));
                            imageItems.add(itemLoadImage);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                                    "[Add to List] mItemLoadImage.getItemAtt(): " + new Gson().toJson(itemLoadImage.getItemAtt()));
                        }
                    }
                    if (!itemFormAttach.getAtt_path().equalsIgnoreCase("")) {
                        TraceUtility.traceData(traceType, TAG, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        String path = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
                        // The full-size file must exist on disk before the small drawable is
                        // shown. Until then a loading placeholder stands in.
                        if (ImageFileUtility.fileExists(path)) {
                            imageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                            imageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                            if (tvOriginal != null) {
                                // The "original" marker appears only when the cached file is the
                                // original full-size photo.
                                if (imageFileUtility.isOriginalBigPhoto(itemFormAttach.getAtt_path())) {
                                    tvOriginal.setVisibility(View.VISIBLE);
                                } else {
                                    tvOriginal.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loadingimg));
                            if (tvOriginal != null) {
                                tvOriginal.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loadingimg));
                        if (tvOriginal != null) {
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.VISIBLE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                } else {
                    clearImageView(imageView);
                }
                // Hidden items are always disabled with their text shown. Read-only items stay
                // enabled only while an attachment exists.
                if (isHidden) {
                    TraceUtility.traceData(traceType, TAG, "showImageItem.tvText=" + tvText.getText());
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    tvText.setVisibility(View.VISIBLE);
                    view.setEnabled(false);
                } else if (isReadonly) {
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvText != null) {
                        tvText.setVisibility(View.GONE);
                    }
                    if (itemFormAttach != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        }

        @Override
        public void showTableFileItem(View view, String aTableSN, String aFileID, boolean aIsFromDB) {
            LinearLayout relativeLayout = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            ItemAppFile itemAppFile = null;
            if (relativeLayout != null) {
                TextView tvLabel = (TextView) relativeLayout.getTag(R.id.tag_file_view_hint_obj);
                ImageView imgDelView = (ImageView) relativeLayout.getTag(R.id.tag_file_view_delicon_obj);
                TextView tvFileName = (TextView) relativeLayout.getTag(R.id.tag_file_view_filename_obj);
                TextView tvFileSize = (TextView) relativeLayout.getTag(R.id.tag_file_view_filesize_obj);

                List list;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    String[] fileValue = dynamicData.splitValue(aFileID);
                    String file_id = (fileValue != null) ? fileValue[0] : "";
                    // appFileMap keeps one list per table serial. A file id already in it is
                    // replaced in place, and a new one is appended, so each id appears once.
                    if (appFileMap.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aTableSN);
                        list = (List) appFileMap.get(aTableSN);
                    } else {
                        list = new ArrayList();
                    }
                    int i = -1;
                    for (int j = 0; j < list.size(); ++j) {
                        ItemAppFile itemAppFile2 = (ItemAppFile) list.get(j);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + itemAppFile2.getFile_id());
                        if (itemAppFile2.getFile_id().equalsIgnoreCase(file_id)) {
                            i = j;
                            itemAppFile = itemAppFile2;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (itemAppFile == null));
                    if (itemAppFile == null) {
                        itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                        // The cache database is queried only when the caller says the value came
                        // from it.
                        if (itemAppFile == null && aIsFromDB) {
                            itemAppFile = AppUtility.cacheDBHelper.getAppFile(file_id);
                        }
                        if (itemAppFile == null) {
                            itemAppFile = new ItemAppFile();
                            itemAppFile.setFile_id(fileValue[0]);
                            itemAppFile.setFile_name(fileValue[1]);
                            itemAppFile.setFile_size(fileValue[2]);
                            itemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(fileValue[0]));
                            itemAppFile.setAtt_desc("");
                            itemAppFile.setFile_cache_path("");
                            itemAppFile.setFile_job_sn(formData.getJob_sn());
                            itemAppFile.setFile_trace_sn("");
                            itemAppFile.setFile_form_sn(formData.getForm_sn());
                            itemAppFile.setFile_form_id(formData.getForm_id());
                            itemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.finish.getCode());
                            itemAppFile.setApp_orderby(0);
                            itemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));
                        }
                    }
                    if (i == -1) {
                        list.add(itemAppFile);
                    } else {
                        list.set(i, itemAppFile);
                    }
                    appFileMap.put(aTableSN, list);
                }
                // Table file slots are enabled only while a record exists, which keeps empty slots
                // from opening a picker.
                if (itemAppFile != null && imageFileUtility != null) {
                    view.setTag(R.id.tag_file_view_filedata, itemAppFile.buildClone());
                    view.setEnabled(true);

                    if (tvFileName != null) {
                        tvFileName.setText(itemAppFile.getFile_name());
                        tvFileName.setVisibility(View.VISIBLE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    view.setEnabled(false);

                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    if (tvFileName != null) {
                        tvFileName.setText("");
                    }
                    if (tvFileSize != null) {
                        tvFileSize.setText("");
                    }
                    relativeLayout.setVisibility(View.INVISIBLE);
                }
                if (view.getTag(R.id.tag_item_isReadonly) != null &&
                        (boolean) view.getTag(R.id.tag_item_isReadonly)) {
                    if (imgDelView != null) {
                        imgDelView.setVisibility(View.GONE);
                    }
                    if (tvLabel != null) {
                        tvLabel.setVisibility(View.GONE);
                    }
                    if (itemAppFile != null) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }

            }
        }

        @Override
        public void showTableImageItem(View view, String aTableSN, String aFileID, boolean aIsFromDB) {
            TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
            TraceUtility.traceData(traceType, TAG, "showTableImageItem.aFileID=" + aFileID);

            ImageView imageView = view.getTag(R.id.tag_image_view_main) != null ?
                    (ImageView) view.getTag(R.id.tag_image_view_main) : null;
            String tableItemSrc = (imageView != null) ?
                    (String) imageView.getTag(R.id.tag_item_source) : "";
            // Table images with an item-source tag are handled by the loader.
            if (!AppUtility.isEmptyString(tableItemSrc)) {
                dataLoader.showTableImageDefault(view, aTableSN, aFileID, aIsFromDB);
                return;
            }

            TraceUtility.traceData(traceType, TAG, "showTableImageItem.imageView is null=" + (imageView == null));
            if (imageView != null) {
                boolean isHidden = imageView.getTag(R.id.tag_item_isHidden) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isHidden) : false;
                boolean isReadonly = imageView.getTag(R.id.tag_item_isReadonly) != null ?
                        (boolean) imageView.getTag(R.id.tag_item_isReadonly) : false;
                TraceUtility.traceData(traceType, TAG, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(traceType, TAG, "showImageItem.isReadonly=" + isReadonly);

                ItemFormAttach itemFormAttach = null;
                if (!isEmptyString(aFileID)) {
                    TraceUtility.traceData(traceType, TAG, "showTableImageItem.itemFormAttach is null=" + true);
                    // 圖片上暫存的附件資料，檔案不符時不採用
                    ItemFormAttach tagAttach = (ItemFormAttach) imageView.getTag(R.id.tag_image_data);
                    // A view may keep attach data from an earlier file. That data is used only if
                    // its file id matches, ignoring case.
                    if (tagAttach != null && (isEmptyString(tagAttach.getFile_id()) ||
                            !isStringEqualsIgnoreCase(tagAttach.getFile_id(), aFileID))) {
                        tagAttach = null;
                    }

                    List list;
                    if (formAttachMap.containsKey(aTableSN)) {
                        TraceUtility.traceData(traceType, TAG, "showTableImageItem.mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                        list = (List) formAttachMap.get(aTableSN);
                    } else {
                        list = new ArrayList();
                    }

                    int i = -1;
                    for (int j = 0; j < list.size(); ++j) {
                        ItemFormAttach itemAttach = (ItemFormAttach) list.get(j);
                        TraceUtility.traceData(traceType, TAG, "showTableImageItem.itemAttach.getFile_id()=" + itemAttach.getFile_id());
                        if (itemAttach.getFile_id().equalsIgnoreCase(aFileID)) {
                            i = j;
                            itemFormAttach = itemAttach;
                            TraceUtility.traceData(traceType, TAG, "showTableImageItem.Set itemFormAttach=" + itemFormAttach.getAtt_path());
                            break;
                        }
                    }

                    // A matching tag attach takes precedence over the table list entry and
                    // overwrites it, so unsaved changes on the view are kept.
                    if (tagAttach == null) {
                        tagAttach = itemFormAttach;
                    } else {
                        TraceUtility.traceData(traceType, TAG, "showTableImageItem.Set itemFormAttach=" + tagAttach.getAtt_path());
                        if (i != -1) {
                            list.set(i, tagAttach);
                            formAttachMap.put(aTableSN, list);
                        }
                    }

                    TraceUtility.traceData(traceType, TAG, "showTableImageItem.itemFormAttach is null=" + (tagAttach == null));
                    // The cache database is a last resort, used only for values loaded from it.
                    if (tagAttach == null && aIsFromDB) {
                        tagAttach = AppUtility.cacheDBHelper.getFormAttach(aFileID);
                    }

                    TraceUtility.traceData(traceType, TAG, "showTableImageItem.itemFormAttach2 is null=" + (tagAttach == null));
                    if (tagAttach != null && imageFileUtility != null) {
                        TraceUtility.traceData(traceType, TAG, "Set itemFormAttach=" + tagAttach.getAtt_path());
                        imageView.setTag(R.id.tag_image_data, tagAttach.buildClone());
                        imageView.setImageDrawable(imageFileUtility.getSmallDrawable(tagAttach.getAtt_path()));

                    } else {
                        tagAttach = new ItemFormAttach();
                        tagAttach.setFile_id(aFileID);
                        tagAttach.setForm_sn(formData.getForm_sn());
                        tagAttach.setForm_id(formData.getForm_id());
                        tagAttach.setReply_user_id(formData.getReply_user_id());
                        tagAttach.setAtt_path("");
                        tagAttach.setAtt_url(AppUtility.dataprocess.getAttachUrl(aFileID));
                        tagAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(aFileID));
                        tagAttach.setAtt_desc("");
                        tagAttach.setApp_is_download("N");
                        tagAttach.setApp_is_download_tb("N");
                        tagAttach.setApp_is_upload("Y");
                        tagAttach.setApp_sourcepath("");

                        imageView.setTag(R.id.tag_image_data, tagAttach);
                    }

                    // A visible image that is not yet downloaded gets queued with its table
                    // serial, and processing is started at once.
                    if (!tagAttach.getApp_is_download().equalsIgnoreCase("Y") && !isHidden) {
                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                        itemLoadImage.setItemAtt(tagAttach);
                        itemLoadImage.setView(imageView);
                        try {
                            if (!tagAttach.getAtt_path().equalsIgnoreCase("") ||
                                    tagAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            } else {
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            }
                        } catch (OutOfMemoryError e) {
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        itemLoadImage.setTable_sn(aTableSN);

                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageItems.size()));
                        imageItems.add(itemLoadImage);
                        dataLoader.startImageProcess();
                    }
                    // The attach is written back to the table's list. Existing entries are updated
                    // in place and new ids appended.
                    if (i == -1) {
                        list.add(tagAttach);
                    } else {
                        list.set(i, tagAttach);
                    }
                    formAttachMap.put(aTableSN, list);
                    itemFormAttach = tagAttach;
                }
                if (itemFormAttach != null) {
                    if (!itemFormAttach.getAtt_path().equalsIgnoreCase("")) {
                        TraceUtility.traceData(traceType, TAG, "Set itemFormAttach=" + itemFormAttach.getAtt_path());
                        String path = imageFileUtility.getBigPhotoPath() + "/" + itemFormAttach.getAtt_path();
                        if (ImageFileUtility.fileExists(path)) {
                            imageView.setTag(R.id.tag_image_data, itemFormAttach.buildClone());
                            imageView.setImageDrawable(imageFileUtility.getSmallDrawable(itemFormAttach.getAtt_path()));
                        } else {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loadingimg));
                        }
                    } else {
                        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.loadingimg));
                    }
                } else {
                    clearImageView(imageView);
                }
                // Hidden table images are disabled. Read-only ones stay clickable only while an
                // attachment exists, so it can still be viewed.
                if (isHidden) {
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
    };
    private ItemFormAttach currentAttach = null;
    private RelateImageLoader relateImageLoader;
    //endregion

    private List pickedFileList = new ArrayList<>();
    /**選取照片的方式*/
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;
    // 選擇拍照或從相簿取圖
    private Handler pickerHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bData = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    ItemListData item = ItemListData.convStringToItem(bData.getString("data"));
                    // Keys "2" and "3" set isOriginal and keys "0" and "1" clear it. Keys "0" and
                    // "2" take a photo and keys "1" and "3" pick from the gallery, so each source
                    // comes in a plain and an original variant.
                    if (item.getKey().equalsIgnoreCase("2") || item.getKey().equalsIgnoreCase("3")) {
                        isOriginal = true;
                    } else {
                        isOriginal = false;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal);
                    if (item.getKey().equalsIgnoreCase("0") || item.getKey().equalsIgnoreCase("2")) {
                        // Taking a photo needs mounted external storage. Without it an error is
                        // shown and nothing is captured.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (item.getKey().equalsIgnoreCase("1") || item.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }
                    break;
                case 2004:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            return;
        }
    };
    // 選擇錄影或選取影片檔
    private Handler videoHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bData = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    ItemListData item = ItemListData.convStringToItem(bData.getString("data"));
                    // Only key "1" opens file selection. Any other key, including an unknown one,
                    // starts video recording.
                    if (item.getKey().equalsIgnoreCase("1")) {
                        showFileSelect();
                    } else {
                        doTakeVideo();
                    }
                    break;
                case 2004:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            return;
        }
    };
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            //關閉取得座標與時間的GPS連線
            cancleGetLocation();
        }
    };
    private String currentHtmlPath = "";
    private int currentIndex = 0;
    private boolean isDownloading = false;
    private Handler asyncHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            Bundle bData = msg.getData();
            switch (msg.what) {
                case 10080:  //取得圖片
                    boolean blnLStatus = bData.getBoolean("AsyncStatus");
                    String strIndex = bData.getString("AsyncData");
                    boolean isNoNetWork = bData.getBoolean("AsyncNoNetwork");
                    String strMsg = bData.getString("AsyncErrMsg");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNoNetWork=" + isNoNetWork);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strIndex=" + strIndex);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnLStatus=" + blnLStatus);
                    // A successful message is ignored when currentAttach is null. It is neither
                    // marked downloaded nor counted as failed unless an error text came with it.
                    if (blnLStatus && currentAttach != null) {
                        currentAttach.setApp_is_download("Y");
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadfinish);

                        // The page is rebuilt from the downloaded file in the app's file
                        // directory, using the attachment's relative path.
                        currentHtmlPath = imageFileUtility.getFileDirPath() + "/" + currentAttach.getAtt_path();
                        webViewImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(currentHtmlPath), "text/html",
                                "UTF-8", "about:blank");

                        // strIndex is the position in imageItems. A non-numeric or out-of-range
                        // value throws here.
                        ItemLoadImage cItem = (ItemLoadImage) imageItems.get(Integer.valueOf(strIndex));
                        ImageView cImage = cItem.getView();
                        if (cImage != null) {
                            currentAttach.setApp_is_download("Y");
                            currentAttach.setApp_is_download_tb("Y");
                            cImage.setImageDrawable(imageFileUtility.getImageDrawable(currentAttach.getAtt_path()));
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        // A failure with an empty message gets a default text, so the check below
                        // always shows a toast and marks the item failed.
                        if (strMsg.equalsIgnoreCase("")) {
                            strMsg = getResources().getString(R.string.err_GetImage_default);
                        }
                    }

                    // The toast and the fail status depend only on a non-empty message. A success
                    // that carries a message is still marked failed after being marked finished.
                    if (!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strIndex, ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                    break;

                case 10101:  //一開始
                    String strAsyncTaskCode = ""; //目前進行中工作
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if (bData.containsKey("AsyncTask")) {
                        strAsyncTaskCode = bData.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTaskCode);
                    }
                    int intRate = 0;
                    if (bData.containsKey("AsyncDialogRate")) {
                        intRate = bData.getInt("AsyncDialogRate");
                    }
                    // An unknown or missing task code falls back to tc_None, so later code never
                    // sees null.
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }


                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strAsyncTaskCode);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(intRate);
                    }
                    break;
                case 10102:  //結束
                    strAsyncTaskCode = ""; //目前進行中工作
                    mAppAsyncTaskCode = null;
                    if (bData.containsKey("AsyncTask")) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bData.getString("AsyncTask"));
                    }
                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=" + strAsyncTaskCode);
                    intRate = 0;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_E_BACK.intRate=" + intRate);
                    if (progressBar != null) {
                        // At the end the bar is set to 100 before it is hidden, so the next start
                        // begins from the rate it is given.
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                case 10103:  //進度
                    intRate = 0;
                    if (bData.containsKey("AsyncDialogRate")) {
                        intRate = bData.getInt("AsyncDialogRate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (progressBar != null) {
                        progressBar.setProgress(intRate);
                    }
                    break;
            }
        }
    };
    private String dbFileName = "";
    OfflineDBObject.OfflineDBListener offlineDbListener = new OfflineDBObject.OfflineDBListener() {
        public void onDownLoadFinish(String ip, ItemAppStatus appStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        public void onDownLoadFail(String ip, ItemAppStatus appStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            reLoginBack(signing_detail.this, responseHandler, false, reloginFlag);
        }

        // Called when a newer database was downloaded; swapping closes the old SQLite file and
        // opens the new one.
        public void onDownLoadAllDoneForHigh() {  //有檔案更新就會到此關掉原本的SQlite，開啟新的SQLite
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            swapDBFile(dbFileName);
        }

        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A database file that is still invalid after the change shows a download
                    // error instead of the data. Loading is dismissed first so the error is
                    // visible.
                    if (AppUtility.baseDBHelper.isFormDbUpdateNeeded(dbFileName, true)) {
                        if (loadingCallback != null) {
                            if (loadingCallback.isShowing()) {
                                loadingCallback.dismiss();
                            }
                        }

                        showExtendErrorFromDownLoad("");
                    }
                    else {
                        // Items queued while the database was changing are loaded first. Otherwise
                        // the detail is shown straight from the synced database.
                        if (pendingItems != null && pendingItems.size() > 0) {
                            dynamicData.loadItems(pendingItems);
                        }
                        else {
                            showData(NowApiJobStatus.syncDB.name());

                            if (loadingCallback != null) {
                                if (loadingCallback.isShowing()) {
                                    loadingCallback.dismiss();
                                }
                            }
                        }
                    }
                }
            });
        }

        public void onNoNetWorkEnd(final AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode, ItemAppStatus appStatus)
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no network, a database file that already exists locally is swapped in
                    // and used. Only when there is none is the current data shown directly.
                    if (AppUtility.baseDBHelper.isDbVersionWaiting(dbFileName)) {
                        swapDBFile(dbFileName);
                        return;
                    }
                    if (loadingCallback != null) {
                        if (loadingCallback.isShowing()) {
                            loadingCallback.dismiss();
                        }
                    }

                    // The server status text is shown only when clearPending is set and the status
                    // is "-1".
                    if (clearPending && appStatus.getStatus().equalsIgnoreCase("-1")) {
                        showToast(appStatus.getMsg(), Gravity.CENTER);
                    }
                    showData(NowApiJobStatus.syncDB.name());
                }
            });
        }

        public void onGetSQLiteVersionSuccess(List listSQLiteVersion) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        public void onGetSQLiteVersionFail(ItemAppStatus appStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void setRate(int rate, AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + rate);
            if (loadingCallback != null) {
                if (loadingCallback.isShowing()) {
                    loadingCallback.setRate(mAppAsyncTaskCode, rate);
                } else {
                    // If loading is not yet showing, the first rate report opens it. Other loading
                    // indicators are then cleared so only one is shown.
                    loadingCallback.show("", mAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, rate);
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (loadingCallback != null) {
                if (loadingCallback.isShowing()) {
                    loadingCallback.setRateFinish((mAppAsyncTaskCode));
                }
            }
        }
    };
    /**
     * Receives the result of the CC reply list screen. It must be registered before openCcReply
     * can launch with it.
     *
     * Launcher - Activity for REPLY CC LIST.
     */
    ActivityResultLauncher<Intent> activityLauncher;
    private boolean isDataLoaded = false;
    private boolean isFormSent = false;
    private boolean canCopy = false;
    private List loadingList = new ArrayList<>();
    public static DynamicDataObject.DynamicDataListener sharedCallback;
    private Button actionButton4;
    //暫存附件檔
    //儲存新增的附加檔
    ArrayList attachList = new ArrayList();
    /**照片的requestCode*/
    private int imageRequestCode;
    private ImageView photoImage;
    private Button finishButton;
    private TextView statusTxt;
    /**處理結果訊息*/
    private String resultMessage = "";
    private boolean isSysRecovery = false;
    private boolean isSignSkipped = false;
    private ItemFormAttach pendingAttach = null;
    private boolean auxFlag = false;
    private boolean isFlowForm2 = false ;
	private boolean photoLocationEnabled = false;
    private RelativeLayout rl_signing_detail_main;
    private boolean isBusyBuilding = false;
    private ItemPlace currentItemPlace;

    /**
     * The entries of the "more" menu. The index is fixed by the constructor and does not follow
     * ordinal order. FormCopy is listed only when canCopy is set.
     */
    public enum MoreActionType {
        FormPreview("FormPreview", 0, R.drawable.app12, R.string.schedule_Detail_form_preview),
        FormCopy("FormCopy", 1, R.drawable.app10, R.string.form_copy);
        
        private String code;
        private int index;
        private int iconRes;
        private int titleRes;

        private MoreActionType(String code, int index, int iconRes, int titleRes) {
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return this.code;
        }

        public int getIndex() {
            return this.index;
        }

        public int getIconRes() {
            return this.iconRes;
        }

        public int getTitleRes() {
            return this.titleRes;
        }
    }

    /**
     * More-actions entries. Each entry's index doubles as the list key in showMoreActions, so
     * indexes must stay unique across constants.
     *
     * Each action has a code, a menu index (0 to 2) and a button title resource.
     *
     * Extra actions from the "more" menu. The code is sent to the next screen as the action code,
     * and the index is the position used for lookup.
     */
    public static enum AddCcActionType {
        Add_forward("forward", 0, R.string.sign_detail_btn_more_forward)
        , Add_inplace("inplace", 1, R.string.sign_detail_btn_more_inplace)
        , Add_cc("cc", 2, R.string.sign_detail_btn_more_cc);

        private String code;
        private int index;
        private int titleRes;

        AddCcActionType(String code, int index, int titleRes) {
            this.code = code;
            this.index = index;
            this.titleRes = titleRes;
        }

        /**
         * Returns null when no constant has the given index, so callers must handle an unknown
         * key.
         */
        public static AddCcActionType getAddCcActionTypeByIndex(int index) {
            for (AddCcActionType type : values()) {
                if (type.getIndex() == index) {
                    return type;
                }
            }
            return null;
        }

        public String getCode() {
            return this.code;
        }

        public int getIndex() {
            return this.index;
        }

        public int getTitleRes() {
            return this.titleRes;
        }
    }

    public signing_detail() {
        // Registered in the constructor because activity result launchers must be registered
        // before the activity is started.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    // Result 1100 carries picked files and is ignored when it has no data. Result
                    // 1300 closes the form. Result 1400 reloads the document detail with the last
                    // parameters.
                    if (resultCode == 1100) {
                        if (data != null) {
                            runGetFileItem(data);
                            resultIntent = data;
                        }
                    } else if (resultCode == 1300) {
                        exitForm();

                    } else if (resultCode == AppConfig.ACT_REFRESH_GET_DOC_DETAIL) {
                        callDataDetailTask(docDetailParam);
                    }
                });
    }

    // 轉寄前須先檢查表單是否填寫完成
    private void checkAndRunAddCcAction(AddCcActionType type) {
        if (type == AddCcActionType.Add_forward) {
            // Turns off the check's own messages so only the warning below is shown; it is turned
            // back on right after the check.
            dynamicData.setShowCheckMessage(false);
            AppBaseActivity.emChkDynamicReportStatus status = checkFormData(false);
            String strEmptyMark = "";
            int intCheckOk;
            switch (status) {
                case emTrue:
                    intCheckOk = 1;
                    break;
                case emEmpty:
                    strEmptyMark = "(E)";
                // With no break, the emEmpty case falls through into default: it tags the warning
                // with "(E)" and still counts as a failed check.
                default:
                    intCheckOk = 0;
                    break;
            }
            dynamicData.setShowCheckMessage(true);
            if (intCheckOk != 0) {
                // A check that passes is still not enough: forwarding also needs the form marked
                // finished ("Y"). Otherwise the same warning is shown with no mark.
                if (formData.getIsFinish().equalsIgnoreCase("Y")) {
                    // Merging attachments and app files runs off the UI thread, so the loading and
                    // closing of the spinner are each sent back through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(signing_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                }
                            });
                            // Both lists are replaced with the merged result before runAddCcAction
                            // reads them, so the forward action sees the attachments and files
                            // from the maps.
                            attachList2 = joinFormAttach(attachList2, formAttachMap);
                            appFileList = joinFormAppFile(appFileList, appFileMap);
                            showSubmitDialog(type);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    return;
                }
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                        getResources().getString(R.string.dynamicpage_msg_form_not_finish) + strEmptyMark,
                        false, AlertDialogHelper.MessageType.alert);
                return;
            }
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                    getResources().getString(R.string.dynamicpage_msg_form_not_finish) + strEmptyMark,
                    false, AlertDialogHelper.MessageType.alert);
            return;
        }
        // Only forwarding is gated by the form check. In-place and cc actions run at once.
        showSubmitDialog(type);
    }

    /**
     * The task is built and run on the UI thread, so callers on any thread can use it.
     * apiJobStatus is set first so the result can be matched to the cancel job.
     */
    private void cancelDoc(ParamCancelDoc param, boolean isShowLoading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    showLoading(signing_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                }
                apiJobStatus = NowApiJobStatus.cancel_doc;
                formDataTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_CancelDoc);
                String[] params = {ParamCancelDoc.convItemToString(param)};
                formDataTask.execute(params);
            }
        });
    }

    /**
     * Builds the reply payload from the on-screen widgets and reports whether every required field
     * is filled. When isOnlyCheckWithoutSign is true it only classifies and returns, leaving
     * formData untouched; otherwise it writes the values, reply time and finish flag into
     * formData. Returns emFail when formData is null and emEmpty when no values were collected.
     */
    private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean isOnlyCheckWithoutSign)
    {
        errorMessage = null;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "checkFormData");
        if (formData==null)
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "checkFormData.itemFormData=null");
            return AppBaseActivity.emChkDynamicReportStatus.emFail;
        }

        boolean isFinish = true;
        // Both lists are rebuilt on every call, so attachments and files removed from the screen
        // since the last check are not carried forward.
        attachList2.clear();
        appFileList.clear();
        List<ItemJobFormValue> appValues = new ArrayList<>();
        for (Iterator iterator = dynamicObjects.iterator(); iterator.hasNext();)
        {
            ItemDynamicObject item = (ItemDynamicObject)iterator.next();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getObject_id()=" + item.getObject_id());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getObject_name()=" + item.getObject_name());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getObject_required()=" + item.getObject_required());
            ItemJobFormValue value = new ItemJobFormValue();
            value.setItem_id(item.getObject_id());
            value.setItem_type(item.getObjectType());
            switch (item.getObjectType())
            {
                // Any object type without its own case is read as plain EditText text; a new type
                // backed by another view will throw a ClassCastException here.
                default:
                    String pickDate = ((EditText) item.getObject()).getText().toString();
                    value.setItem_value(pickDate);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(pickDate)) {

                        isFinish = false;
                    }

                    break;
                case Number:
                    EditText etValue = (EditText) item.getObject();
                    String valueString = "";

                    try {
                        valueString = etValue.getText().toString();
                        valueString = AppUtility.convertNumberToString(valueString);
                        // The normalised number is written back into the field, so the user sees
                        // the same text that gets sent.
                        etValue.setText(valueString);
                    }
                    catch (NumberFormatException nex)
                    {
                        // the text is kept as entered
                    }
                    value.setItem_value(valueString);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(valueString))
                    {
                        isFinish = false;
                    }
                    break;
                case date:
                    EditText etValue2 = (EditText) item.getObject();
                    String jobValue2 = "";
                    String dateFormat = (String) etValue2.getTag(R.id.tag_dynamic_date_format);
                    String pickText = etValue2.getText().toString();
                    String pickDate2 = (String) etValue2.getTag(R.id.tag_dynamic_return_value);
                    // Without a date format tag the visible text is sent; with one, only the
                    // stored return value counts, so a field showing text but lacking that tag is
                    // treated as empty.
                    if (dateFormat == null)
                    {
                        jobValue2 = pickText;
                    }
                    else
                    {
                        if (pickDate2 != null) {

                            jobValue2 = pickDate2;
                        }

                    }
                    value.setItem_value(jobValue2);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(jobValue2))
                    {
                        isFinish = false;
                    }
                    break;
                case Signature:

                    String signatureStr = "";
                    String signatureType = "";
                    View outterView = (View) item.getObject();
                    ImageView iView = (ImageView) outterView.getTag(R.id.tag_image_view_main);
                    if (iView != null)
                    {
                        signatureStr =(String)iView.getTag(R.id.tag_sinature_data);
                        signatureType = (String)iView.getTag(R.id.tag_sinature_type);
                    }
                    String textSignature = signatureStr==null?"":signatureStr;
                    // A missing signature type is treated as "2", so only an explicit "1" relaxes
                    // the requirement below.
                    String tempSignatureType = signatureType==null?"2":signatureType;
                    value.setItem_value(textSignature);
                    // In a check-only pass a required signature of type "1" may stay empty, so the
                    // form can be judged complete before it is signed; a real submit always
                    // requires the signature data.
                    if (isOnlyCheckWithoutSign)
                    {
                        if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(textSignature) && (!isStringEqualsIgnoreCase(tempSignatureType, "1")))
                        {
                            isFinish = false;
                        }
                    }
                    else
                    {
                        if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(textSignature))
                        {
                            isFinish = false;
                        }
                    }

                    break;
                case ImageItem:

                    String fileId = "";
                    View outterView2 = (View) item.getObject();
                    ImageView ivImage = (ImageView) outterView2.getTag(R.id.tag_image_view_main);
                    if (ivImage!=null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ivImage.getId()=" + ivImage.getId());
                        ItemFormAttach itemFormAttach = (ItemFormAttach) ivImage.getTag(R.id.tag_image_data);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemFormAttach is null=" + (itemFormAttach == null));
                        if (itemFormAttach != null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFile_id=" + itemFormAttach.getFile_id());
                            fileId = itemFormAttach.getFile_id();
                            // Each attachment found is collected into attachList2 for later
                            // upload, even when its file id is empty.
                            attachList2.add(itemFormAttach);
                            value.setItem_source(itemFormAttach.getItem_source());
                        }
                    }
                    String tempImageUpload = fileId==null?"":fileId;
                    value.setItem_value(tempImageUpload);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(tempImageUpload))
                    {
                        isFinish = false;
                    }
                    break;
                case Locate:
                    EditText etValue5 = (EditText) item.getObject();
                    String jobValue5 = "";
                    ItemMap itemLocMap = (ItemMap) etValue5.getTag(R.id.tag_Locate);
                    if (itemLocMap != null)
                    {
                        jobValue5 = itemLocMap.getReturnString();
                    }
                    // The location value is read from the ItemMap tag, not from the visible text,
                    // so a typed location without a map tag counts as empty.
                    if (isEmptyTrimString(jobValue5) && isStringEqualsIgnoreCase(item.getObject_required(), "Y"))
                    {
                        isFinish = false;
                    }
                    value.setItem_value(jobValue5);
                    break;
                case FileItem:
                    String fileValue = "";
                    View fileOuterView = (View) item.getObject();
                    if (fileOuterView != null)
                    {
                        ItemAppFile itemFile = (ItemAppFile) fileOuterView.getTag(R.id.tag_file_view_filedata);
                        if (itemFile!=null)
                        {
                            // The file entry is added to appFileList whenever the view carries
                            // file data, whatever describeFile returns.
                            fileValue = dynamicData.describeFile(itemFile);
                            appFileList.add(itemFile);

                        }
                    }
                    String tempFileValue = fileValue==null?"":fileValue;
                    value.setItem_value(tempFileValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(tempFileValue))
                    {

                        isFinish = false;
                    }
                    break;
                case CrosstabsVertical:
                    EditText etCField = (EditText) item.getObject();
                    String jobValue6  = etCField.getText().toString();
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(jobValue6))
                    {
                        isFinish = false;
                    }
                    value.setItem_value(jobValue6);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "CrosstabsVertical.etCField=" + etCField.getText().toString());
                    break;
            }
            appValues.add(value);
        }

        //checkTableValue
        Set set = dynamicTables.entrySet();
        // Table cells are appended after the single fields, each stamped with a 1-based row
        // number: the first row gets row_sn 1, the third gets 3.
        for (Iterator ii = set.iterator(); ii.hasNext();)
        {
            Map.Entry me = (java.util.Map.Entry)ii.next();
            ItemDynamicTable itemDynamicTable = (ItemDynamicTable)me.getValue();


            List tb_rows = itemDynamicTable.getTb_row();
            if (tb_rows != null)
            {
                for (int row_sn=0; row_sn < tb_rows.size(); row_sn++)
                {
                    ItemDynamicTableRow itemDynamicTableRow = (ItemDynamicTableRow)tb_rows.get(row_sn);

                    // A row whose getRow_col() returns null would throw here; only a null row list
                    // is guarded.
                    for (ItemDynamicTableCol itemCol : itemDynamicTableRow.getRow_col())
                    {
                        if (isStringEqualsIgnoreCase(itemCol.getCol_isRequired(), "Y") && isEmptyTrimString(itemCol.getCol_value()))
                        {
                            isFinish = false;
                        }
                        ItemJobFormValue cellValue = new ItemJobFormValue();
                        cellValue.setItem_id(itemCol.getCol_id());
                        cellValue.setItem_type(itemCol.getCol_type());
                        cellValue.setItem_value(itemCol.getCol_value());
                        cellValue.setItem_source(itemCol.getCol_itemsource());
                        cellValue.setRow_sn(row_sn + 1);
                        appValues.add(cellValue);
                    }
                }
            }

        }
        // A non-empty table validation message alone marks the form unfinished, even when every
        // required cell is filled, and stays in errorMessage for the caller.
        errorMessage = TableRowValidator.getTableValidationMessage(context, dynamicForm, dynamicTables);
        if (! AppUtility.isEmptyString(errorMessage))
        {
            isFinish = false;
        }

        // emEmpty is returned before the check-only branch, so a form with no objects and no table
        // cells never reports emTrue or emFalse.
        if (appValues.size() <= 0)
        {
            return AppBaseActivity.emChkDynamicReportStatus.emEmpty;
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isOnlyCheckWithoutSign = " + isOnlyCheckWithoutSign);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isFinish = " + isFinish);
        if (isOnlyCheckWithoutSign)
        {
            if (isFinish)
            {
                return AppBaseActivity.emChkDynamicReportStatus.emTrue;
            }
            return AppBaseActivity.emChkDynamicReportStatus.emFalse;
        }
        // From here formData is changed even when the result is emFalse, so an unfinished form is
        // still saved with isFinish "N" and a fresh reply time.
        formData.setApp_value(appValues);
        updateRelationCustcode(formData);
        formData.setReply_dttm(DateTimeUtility.formatDateTime(new Date()));
        if (isFinish)
        {
            formData.setIsFinish("Y");
            return AppBaseActivity.emChkDynamicReportStatus.emTrue;
        }
        else
        {
            formData.setIsFinish("N");
        }
        return AppBaseActivity.emChkDynamicReportStatus.emFalse;
    }

    /**
     * True when at least one action button would be offered for the loaded document. Revive and
     * revoke apply only on the approved tab for completed documents; every other action is hidden
     * while isButtonLocked is set, and reject, cc and cc replies are hidden when canCancelForm is
     * set.
     */
    private boolean hasAvailableAction() {


        // docDetail must already be loaded; this method dereferences it without a null check.
        if (signTab == signing_list.SignTab.IApproved.ordinal() && docDetail.getIs_completed())
        {
            if (docDetail.getCan_revive() || docDetail.getCan_revoke() )
            {
                if (docDetail.getCan_revive())
                {
                    return true;
                }
                if (docDetail.getCan_revoke())
                {
                    return true;
                }
            }
        }

        if (docDetail.getCan_cancel() || docDetail.getCan_reject() || docDetail.getCan_cc() || docDetail.getCan_delete())
        {
            if (!isButtonLocked)
            {
                if (docDetail.getCan_cancel())
                {
                    return true;
                }
                if (docDetail.getCan_reject())
                {
                    if (!canCancelForm)
                    {
                        return true;
                    }
                }
                if (docDetail.getCan_delete())
                {
                    return true;
                }
                if (docDetail.getCan_cc()) {
                    if (!canCancelForm)
                    {
                        return true;
                    }
                }
            }
        }
        if (docDetail.getCan_reply_cc() || docDetail.getCan_read_reply_cc())
        {
            if (!canCancelForm && !isButtonLocked)
            {
                if (docDetail.getCan_reply_cc())
                {

                    return true;
                }
                if (docDetail.getCan_read_reply_cc())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts the delete call on the UI thread; isWriteLog only decides whether a loading dialog is
     * shown, since the task itself runs without a progress dialog.
     */
    private void deleteDoc(final String docId, final boolean isWriteLog) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isWriteLog) {
                        showLoading(signing_detail.this, LoadingMessage.msgProcessWaiting, false,null);
                    }

                    // The job status is set before the task starts so the completion callback can
                    // tell which request finished.
                    apiJobStatus = NowApiJobStatus.delete_doc;
                    formDataTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_DeleteDoc);
                    formDataTask.execute(new String[]{docId});
                }
            });
    }

    private void loadDocDetail() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getDocDetail");
        // Reads the activity-level cache under this class's TAG; if several entries carry the
        // document-detail id, the last one wins, and docDetail is left unchanged when none
        // matches.
        List<ItemAppTransation> transList = appMain.getCacheDataByType(TAG, false, iActivityLevel);
        for (ItemAppTransation trans : transList )
        {
            // getTid() is dereferenced directly, so a cached transaction without an id throws
            // here.
            if (trans.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail"))
            {
                docDetail = InfoGetDocDetail.convStringToItem(trans.getTdata());
            }
        }
    }

    private String getLoginUserSn() {
        String userInfoJson = appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true);
        ItemUserInfo itemUserInfo = ItemUserInfo.convStringToItem(userInfoJson);
        if (itemUserInfo == null) return "";
        return itemUserInfo.getUser_sn();
    }

    /**
     * Returns a new list holding list1 unchanged followed by each list2 entry converted to a sign
     * item of type "cc", with an empty node name and the completion and forward flags set false.
     * Null or empty inputs add nothing; the inputs are not modified.
     */
    public static List mergeCcList(List list1, List list2)
    {
        List newList = new ArrayList();
        if (list1!= null && list1.size() > 0)
        {
            newList.addAll(list1);
        }
        if (list2!=null && list2.size() > 0)
        {
            for (Iterator ii = list2.iterator(); ii.hasNext();)
            {
                // Every list2 element must be an ItemCc_list_for_reply, or the cast fails.
                ItemCc_list_for_reply newItem = (ItemCc_list_for_reply)ii.next();
                ItemCc_list_for_reply_sign ssign = new ItemCc_list_for_reply_sign();

                ssign.setBpm_doc_id(newItem.getBpm_doc_id());
                ssign.setBpm_cc_id(newItem.getBpm_cc_id());
                ssign.setFrom_user_id(newItem.getFrom_user_id());
                ssign.setFrom_user_name(newItem.getFrom_user_name());
                ssign.setSender_comment(newItem.getSender_comment());
                ssign.setTo_user_id(newItem.getTo_user_id());
                ssign.setTo_user_name(newItem.getTo_user_name());
                ssign.setCc_dttm(newItem.getCc_dttm());
                ssign.setFrom_node_name("");
                ssign.setType("cc");
                ssign.setRequired_to_complete_document(false);
                ssign.setForward(false);
                newList.add(ssign);
            }
        }
        return newList;
    }

    /**
     * Opens a new form of the same form id at the next activity level. When isOnlyNewJob is true,
     * the current document's values are passed through the next level's cache; otherwise the new
     * form starts empty. Nothing happens while dynamicData is null.
     */
    private void copyForm(boolean isOnlyNewJob) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procFormCopy()");

        List<ItemJobFormValue> formValue = new ArrayList<>();

        if (dynamicData!=null)
        {
            // The current attachments and files are merged with the stored maps before the next
            // screen opens.
            attachList2 = joinFormAttach(attachList2, formAttachMap);
            appFileList = joinFormAppFile(appFileList, appFileMap);
            if (isOnlyNewJob)
            {
                formValue = docDetail.getForm_data();
            }

            // newDynamicForm is used without a null check, so a form id missing from the local
            // database throws here.
            ItemDynamicForm newDynamicForm = AppUtility.baseDBHelper.getDynamicForm(formData.getForm_id(), false);
            Intent it = new Intent();

            Bundle bundle = new Bundle();
            bundle.putBoolean("BUNDLE_IS_NEW", true);
            bundle.putString("BUNDLE_FORM_TYPE", docId);
            // A fresh form serial is generated each time, so the copy never overwrites the source
            // form.
            bundle.putString("BUNDLE_FORMSN", UUID.randomUUID().toString()); // form_sn is a uuid value
            bundle.putString("BUNDLE_JOBSN", formData.getJob_sn());
            bundle.putString("BUNDLE_FORMID", newDynamicForm.getForm_id());
            bundle.putInt("BUNDLE_INT_FLOWID", newDynamicForm.getBpm_flow_id());
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            it.putExtras(bundle);

            List saveList = new ArrayList();
            // Both attendance form ids open the attendance screen and share its cache TAG; the
            // copy carries only the form values, not the relation custcode.
            if (formData.getForm_id().equalsIgnoreCase("JDCAttendanceLV")) {
                final String mTAG = report_JDCAttendance.TAG;
                // The next level's cache is cleared first, even when nothing is copied, so stale
                // copy data from an earlier launch cannot reach the new screen.
                appMain.removeCacheDataByType(mTAG, false, iActivityLevelNext);
                if (isOnlyNewJob) {

                    ItemAppTransation trans = appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(formValue));
                    saveList.add(trans);
                    appMain.saveCacheDataByType(mTAG, saveList, false, iActivityLevelNext);
                }

                it.setClass(context, report_JDCAttendance.class);
            }
            else
            if (formData.getForm_id().equalsIgnoreCase("JDCAttendanceOT"))
            {
                final String mTAG = report_JDCAttendance.TAG;
                appMain.removeCacheDataByType(mTAG, false, iActivityLevelNext);
                if (isOnlyNewJob) {
                    ItemAppTransation trans = appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(formValue));
                    saveList.add(trans);
                    appMain.saveCacheDataByType(mTAG, saveList, false, iActivityLevelNext);
                }
                it.setClass(context, report_JDCAttendance.class);
            }
            else {
                final String mTAG = report_dynamicpage.TAG;
                appMain.removeCacheDataByType(mTAG, false, iActivityLevelNext);
                if (isOnlyNewJob) {
                    ItemAppTransation trans = appMain.createTransaction("BUNDLE_CopyFormData", ItemJobFormValue.convListToString(formValue));
                    saveList.add(trans);
                    // An empty custcode is stored when docDetail is null, so the key is always
                    // present for the dynamic page.
                    trans = appMain.createTransaction("BUNDLE_CopyRelationCustcode", (docDetail==null?"":docDetail.getRelation_custcode()));
                    saveList.add(trans);

                    appMain.saveCacheDataByType(mTAG, saveList, false, iActivityLevelNext);
                }

                it.setClass(context, report_dynamicpage.class);
            }
            // Request code 120 marks the result of the copied form in onActivityResult.
            startActivityForResult(it, 120);
        }
    }

    /**
     * Leaves the document for good: marks the return to root, clears the image folder unless cache
     * saving was skipped, releases the counter, clears the form cache and finishes with result
     * code 108.
     */
    private void exitForm()
    {
        // backToRoot is set before finish() so later lifecycle handling knows this exit was
        // deliberate.
        backToRoot = true;
        if (imageFileUtility != null && (!isCacheSaveSkipped)) {
            imageFileUtility.clearFolder(imageFileUtility.getAppDir());
        }
        setResult(AppConfig.ACT_FORM_SEND);
        if( dynamicData != null ) {
            if (dynamicData.countUtilities != null)
            {
                dynamicData.releaseCounter();
            }

        }
        clearCacheFormData();
        finish();
    }

    /**
     * Opens the cc reply screen for one cc entry, passing the delegate user from docDetail; the
     * result comes back with request code 314.
     */
    private void startCcReply(ItemCc_list_for_reply_sign itemCc)
    {

        Intent it = new Intent();
        Bundle bundle = new Bundle();

        ParamGetCcListForReply cc_param = new ParamGetCcListForReply();
        cc_param.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
        bundle.putString("BUNDLE_P_ParamGetCcListForReply", ParamGetCcListForReply.convItemToString(cc_param));
        bundle.putString("BUNDLE_P_CC_DATA", ItemCc_list_for_reply_sign.convItemToString(itemCc));
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        it.putExtras(bundle);
        it.setClass(this, signing_detail_cc_reply.class);
        startActivityForResult(it, AppConfig.ID_SIGNING_CCREPLY);
    }

    private void showReplyCcList() {
        // The reply CC page opens only when the document has at least one entry to reply to;
        // otherwise a toast is shown at the bottom.
        if (docDetail.getCc_list_for_reply_sign() != null && docDetail.getCc_list_for_reply_sign().size() != 0) {
            ItemUserInfo session_user_info = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
            ParamBatchReplyAddSignCC apiParam = new ParamBatchReplyAddSignCC();

            apiParam.setId(String.valueOf(docDetail.getBpm_doc_id()));
            apiParam.setUser_sn(session_user_info.getUser_sn());
            apiParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
            apiParam.setDoc_ver(String.valueOf(docDetail.getLatest_version()));

            Intent BatchIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_ParamBatchReplyAddSignCC", ParamBatchReplyAddSignCC.convItemToString(apiParam));
            bundle.putString("BUNDLE_LIST_FOR_REPLY_DATA", ItemCc_list_for_reply_sign.convListToString(docDetail.getCc_list_for_reply_sign()));
            // The next activity level is passed along so the launched list knows its depth.
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            BatchIntent.putExtras(bundle);
            BatchIntent.setClass(context, signingCCReplyBatchList.class);
            this.activityLauncher.launch(BatchIntent);
        } else {
            showToast(getResources().getString(R.string.sign_list_msg_replycc_none), Gravity.BOTTOM);
        }

    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose. The neutral
     * button adds a new blank form with copyForm(false), and the positive button copies with
     * copyForm(true).
     */
    private void showCopyConfirmDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procFormCopy()");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dlg_SignAdd)
                .setMessage(R.string.dlg_SignAdd_ConfirmMsg)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                    }
                })
                .setNeutralButton(R.string.schedule_jobadd_btn_AddNew, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        copyForm(false);
                    }
                })
                .setPositiveButton(R.string.btn_Copy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        copyForm(true);
                    }
                })
                .setCancelable(false)
                .show();

    }

    private void addHighPriorityDownloadDBFile(String dbFileName) {
        addHighPriorityDownload(dbFileName);
    }

    /**
     * 新增圖片附件
     *
     * @param filePath 照片來源路徑
     * @return 錯誤訊息，成功時為空字串
     */
    private String addImage(String filePath) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage");
        String result = "";
        String strError = "";

        String strAttFileNamePrefix = UUID.randomUUID().toString();
        String strAttFileExt = "";
        String strAttFileName = "";
        // Returns an empty string on success and a user-facing error message otherwise, so callers
        // test the result with isEmptyString rather than for null. The random UUID serves as both
        // the attachment file_id and the base of the stored file name, so big and small copies
        // share one name in different folders.
        String strDestinationBIGPath;
        String strDestinationSMLPath;

        String strSourcePath = filePath;

        File cameraFile = null;

        // Both guards return before any broadcast or file work. The suffix, "(im)" or "(path)",
        // tells which guard failed while the base message stays the same.
        if (imageFileUtility == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            result = getResources().getString(R.string.err_System_default) + "(im)";
            return result;
        }

        if (isEmptyString(strSourcePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            result = getResources().getString(R.string.err_System_default) + "(path)";
            return result;
        }

        // 判斷來源路徑是否為[Gallery]類URI (MediaStore database)
        boolean bIsContentUri = MediaUtilsDependence.isNonNullContentUri(strSourcePath);
        Uri contentUri = null;
        File galleryFile = null;

        // A content URI is parsed as it is; a plain path is wrapped with Uri.fromFile, and that
        // File also stands as cameraFile until the compressed copy replaces it.
        if (bIsContentUri) {
            contentUri = Uri.parse(strSourcePath);
        } else {
            galleryFile = new File(strSourcePath);
            cameraFile = galleryFile;
            contentUri = Uri.fromFile(galleryFile);
        }

        // The media scan broadcast goes out for every source before the format check, so even a
        // source that is later rejected is still scanned.
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                contentUri);
        sendBroadcast(mediaScanIntent);

        if (isEmptyString(strError)) {
            if (bIsContentUri) {

                String mimeType = "";
                // The MIME type is read only on Android Q and later. On older versions mimeType
                // stays empty and the whitelist check receives that empty value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider scopedMediaProvider = new ScopedMediaProvider(this);
                    mimeType = scopedMediaProvider.getMimeType(contentUri);
                }

                if (!MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                    strError = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
            } else {

                // The path is upper-cased before the checks, so the stored extension is upper case
                // too, e.g. "photo.jpg" gives "JPG". A dot at index 0 or no dot at all is rejected
                // the same way as an extension outside the whitelist.
                String strFileName = strSourcePath.toUpperCase();
                strAttFileExt = strFileName;
                int lastdotposition = strFileName.lastIndexOf(".");
                if (lastdotposition > 0) {
                    if (MediaUtilsDependence.isWhiteListedExtension(strFileName)) {
                        strAttFileExt = strFileName.substring(lastdotposition + 1);
                    } else {
                        strError = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                    }
                } else {
                    strError = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strFileExt =" + strAttFileExt);
            }
        }


        // The destination name is built even when a check has failed, but compression below runs
        // only while strError is still empty.
        strAttFileName = strAttFileNamePrefix + "." + strAttFileExt;
        strDestinationBIGPath = imageFileUtility.getBigPhotoPath() + "/" + strAttFileName;
        strDestinationSMLPath = imageFileUtility.getSmallPhotoPath() + "/" + strAttFileName;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strAttFileName=" + strAttFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strDestinationBIGPath=" + strDestinationBIGPath);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.strDestinationSMLPath=" + strDestinationSMLPath);

        if (isEmptyString(strError)) {
            try {
                // The big copy is scaled to fit 1080 by 1080 at quality 70 and may take a
                // watermark. The thumbnail is made from that big copy, not from the source, at 180
                // by 320 and quality 70.
                AppUtility.dataprocess.compressImageToFile(this.context, strSourcePath, strDestinationBIGPath, 1080, 1080, 70, isOriginal, waterMarkInfo, galleryMode, cameraMode);
                cameraFile = new File(strDestinationBIGPath);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.縮檔處理=" + String.valueOf(cameraFile.length()));
                AppUtility.dataprocess.saveCompressedImage(context, cameraFile.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                strError = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(strError)) {
            float fileSize = 0;

            if (cameraFile != null) {
                fileSize = cameraFile.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
            }

            // 附件大小上限 20MB
            if (fileSize == 0 || fileSize > 20971520L) {
                strError = getResources().getString(R.string.schedule_note_attach_file_size_outlimit, FileUtility.formatFileSize(20971520L));
                //刪除檔案
                ImageFileUtility.deleteFile(strDestinationBIGPath);
                ImageFileUtility.deleteFile(strDestinationSMLPath);
            }
        }


        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strError);

        if (isEmptyString(strError)) {
            currentAttach = new ItemFormAttach();
            currentAttach.setFile_id(strAttFileNamePrefix);
            currentAttach.setForm_sn(formData.getForm_sn());
            currentAttach.setForm_id(formData.getForm_id());
            currentAttach.setReply_user_id(formData.getReply_user_id());
            currentAttach.setAtt_path(strAttFileName);
            currentAttach.setAtt_url("");
            currentAttach.setAtt_thumbnail("");
            currentAttach.setAtt_desc("");
            currentAttach.setApp_is_download_tb("Y");
            currentAttach.setApp_is_download("Y");
            currentAttach.setApp_is_upload("N");
            currentAttach.setApp_imagesize(cameraFile.length());
            currentAttach.setApp_sourcepath(strSourcePath);
            // The map keeps a clone, so clearing currentAttach in the UI runnable later does not
            // empty the stored entry.
            attachAddMap.put(currentAttach.getFile_id(), currentAttach.buildClone());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Updated - Add/Renew Image - gItemFormAttach:" + ItemFormAttach.convItemToString(currentAttach));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Updated - Add/Renew Image - gItemFormAttach.getFile_id:" + currentAttach.getFile_id());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Updated - Add/Renew Image] mapFormAttachAdd=" + ItemFormAttach.convMapToString(attachAddMap));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "[Updated - Add/Renew Image] mapFormAttachAdd.size()=" + attachAddMap.size());
            attachPaths.add(currentAttach.getAtt_path());

            // The view is updated on the UI thread, and currentAttach is read again there. The
            // check for null keeps a cleared value from being used.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting Start");
                    if (currentAttach != null && imageFileUtility != null) {

                        // 將圖有入到ImageView的Tag中
                        if (currentImage != null) {
                            // The ImageView tag gets its own clone before currentAttach is set to
                            // null. From then on the tag is the only link between the view and
                            // this attachment.
                            currentImage.setTag(R.id.tag_image_data, currentAttach.buildClone());
                            currentImage.setImageDrawable(imageFileUtility.getSmallDrawable(currentAttach.getAtt_path()));

                            // This local isOriginal comes from the saved big photo and hides the
                            // activity field of the same name. It only controls the "original"
                            // label.
                            boolean isOriginal = imageFileUtility.isOriginalBigPhoto(currentAttach.getAtt_path());
                            currentAttach = null;


                            // The delete icon and the text views must already be stored in the
                            // image view's tags; they are cast and used without a null check.
                            ImageView deleteIcon = (ImageView) currentImage.getTag(R.id.tag_image_view_delicon);
                            TextView largeImage = (TextView) currentImage.getTag(R.id.tag_image_view_text);
                            TextView originalImage = (TextView) currentImage.getTag(R.id.tag_image_view_original);
                            // 顯示影像叉叉，隱藏 ImageView 的文字
                            deleteIcon.setVisibility(View.VISIBLE);
                            largeImage.setVisibility(View.GONE);
                            if (isOriginal) {
                                originalImage.setVisibility(View.VISIBLE);
                            } else {
                                originalImage.setVisibility(View.GONE);
                            }

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.mImageItemData setting End");
                        }
                    }
                }
            });
        }
        return strError;
    }

    private void bundleDataByDb(boolean isSaveToCache, ItemDynamicTableRow rowData, ItemDynamicSections sectionData, boolean isHiddenDel, boolean isFlow, boolean isAdd, String f_ShowSerial, HashMap<String, ItemDynamicTable> F_DATA_ADD, Map<String, List<ItemFormAttach>> F_TableImageData, Map<String, List<ItemAppFile>> F_TableItemAppFile) {
        // Earlier bundle data is cleared first, so nothing from an earlier launch is passed to the
        // batch page.
        clearBundleData();

        List bundleData = new ArrayList();

        if (formData != null) {
            bundleData.add(appMain.createTransaction("BUNDLE_FORM_SN", formData.getForm_sn()));
            bundleData.add(appMain.createTransaction("BUNDLE_FORM_ID", formData.getForm_id()));
            bundleData.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", formData.getReply_user_id()));
        }

        bundleData.add(appMain.createTransaction("BUNDLE_FORM_TYPE", formData.getForm_type()));

        bundleData.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_Signing.name()));

        bundleData.add(appMain.createTransaction("BUNDLE_IMG_FORDER", dynamicForm.getForm_id()));

        bundleData.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(rowData)));

        bundleData.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(sectionData)));

        bundleData.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(isHiddenDel)));

        bundleData.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlow)));

        bundleData.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", f_ShowSerial));

        bundleData.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(formData)));
        bundleData.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(dynamicForm)));

        String strSection = sectionData.getSection_sn();

        // When the caller gives no map, a map holding only the current section is built from this
        // activity's own tables, images and files.
        if (F_DATA_ADD == null) {
            F_DATA_ADD = new HashMap();
            F_DATA_ADD.put(strSection, (ItemDynamicTable) dynamicTables.get(strSection));
        }

        String strItemDynamicTablesMap = ItemDynamicTable.convMapToString(F_DATA_ADD);
        bundleData.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", strItemDynamicTablesMap));

        if (F_TableImageData == null) {
            F_TableImageData = new HashMap();
            F_TableImageData.put(strSection, (List) formAttachMap.get(strSection));
        }
        String strF_TableImageData = ItemFormAttach.convMapListToString(F_TableImageData);
        bundleData.add(appMain.createTransaction("BUNDLE_F_TableImageData", strF_TableImageData));

        if (F_TableItemAppFile == null) {
            F_TableItemAppFile = new HashMap();
            F_TableItemAppFile.put(strSection, (List) appFileMap.get(strSection));
        }
        String strF_TableItemAppFile = ItemAppFile.convMapListToString(F_TableItemAppFile);
        bundleData.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", strF_TableItemAppFile));

        ItemAppFormKey itemFormData = new ItemAppFormKey();
        itemFormData.setForm_id(formData.getForm_id());
        itemFormData.setForm_sn(formData.getJob_sn());
        itemFormData.setReply_user_id(appMain.systemSettings.getUserId());
        itemFormData.setJob_sn(jobSn);
        String strItemFormData = ItemAppFormKey.convItemToString(itemFormData);
        bundleData.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA", strItemFormData));

        if (isSaveToCache) {
            bundleData.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }

        // 批次明細表內圖片
        if (F_TableImageData.containsKey(sectionData.getSection_sn()) && rowData != null) {
            List<ItemFormAttach> itemFormAttaches = F_TableImageData.get(sectionData.getSection_sn());
            List<ItemFormAttach> itemFormAttachesTemp = new ArrayList<>();

            if (rowData.getRow_col() != null && itemFormAttaches != null) {
                for (ItemDynamicTableCol tableCol : rowData.getRow_col()) {
                    if (tableCol.getCol_type() == ItemDynamicItems.ItemType.ImageItem && tableCol.getCol_value() != null) {
                        for (ItemFormAttach itemFormAttach : itemFormAttaches) {
                            if (tableCol.getCol_value().equalsIgnoreCase(itemFormAttach.getFile_id())) {
                                itemFormAttachesTemp.add(itemFormAttach);
                                break;
                            }
                        }
                    }
                }
            }
            bundleData.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(itemFormAttachesTemp)));
        }

        // 批次明細表內檔案
        if (F_TableItemAppFile.containsKey(sectionData.getSection_sn()) && rowData != null) {
            List<ItemAppFile> itemAppFiles = F_TableItemAppFile.get(sectionData.getSection_sn());
            List<ItemAppFile> itemAppFilesTemp = new ArrayList<>();

            if (rowData.getRow_col() != null && itemAppFiles != null) {
                for (ItemDynamicTableCol tableCol : rowData.getRow_col()) {
                    if (tableCol.getCol_type() == ItemDynamicItems.ItemType.FileItem && tableCol.getCol_value() != null) {
                        for (ItemAppFile itemAppFile : itemAppFiles) {
                            if (dynamicData.isFirstValueEqual(tableCol.getCol_value(), itemAppFile.getFile_id())) {
                                itemAppFilesTemp.add(itemAppFile);
                                break;
                            }
                        }
                    }
                }
            }
            bundleData.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(itemAppFilesTemp)));
        }

        // The values on screen are written back into the dynamic objects first, so the section
        // data collected below is current.
        dynamicData.storeItemValues(dynamicObjects);
        int iRowIndex = 0;
        ItemDynamicTable itemDynamicTable;

        // For ADD the row index is the current row count, which is the append position; e.g. 3
        // rows give index 3. For UPD it is the position of the row whose id matches, ignoring
        // case. If no row matches, the loop runs to the end and the index equals the row count.
        if (isAdd) {
            bundleData.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            if (dynamicTables.containsKey(sectionData.getSection_sn())) {
                itemDynamicTable = (ItemDynamicTable) dynamicTables.get(sectionData.getSection_sn());
                if (itemDynamicTable != null && itemDynamicTable.getTb_row() != null) {
                    iRowIndex = itemDynamicTable.getTb_row().size();
                }
            }
        } else {
            bundleData.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));
            if (dynamicTables.containsKey(sectionData.getSection_sn())) {
                itemDynamicTable = (ItemDynamicTable) dynamicTables.get(sectionData.getSection_sn());
                if (itemDynamicTable != null && itemDynamicTable.getTb_row() != null) {
                    for (ItemDynamicTableRow tableRow : itemDynamicTable.getTb_row()) {
                        if (tableRow.getRow_id().equalsIgnoreCase(rowData.getRow_id())) {
                            break;
                        } else {
                            iRowIndex++;
                        }
                    }
                }
            }
        }

        bundleData.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(iRowIndex)));

        bundleData.add(appMain.createTransaction("BUNDLE_JOBSN", jobSn));
        bundleData.add(appMain.createTransaction("BUNDLE_CustCode", custCode));
        bundleData.add(appMain.createTransaction("BUNDLE_ContractCode", contractCode));
        HashMap<String, ItemShowData> collectSectionDataHashMap = dynamicData.collectSectionData(sectionData);
        String strDataHashMap = ItemShowData.convMapToString(collectSectionDataHashMap);
        bundleData.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", strDataHashMap));

        // The batch detail page reads every value above by its BUNDLE_ key, so key names must
        // match on both sides.
        appMain.startActivityByTag(report_dynamicpage_batch.TAG, bundleData, false, 0);

    }

    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    /**
     * The copy is tried only when destPath already exists; otherwise false is returned and nothing
     * is copied.
     */
    private boolean callCopyAttachToCache(Context context, ItemAppFile itemAppFile, String destPath) {
        boolean bCopyResult = false;

        if (ImageFileUtility.fileExists(destPath)) {
            bCopyResult = imageFileUtility.copyFileToCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name(), destPath);
        }

        return bCopyResult;
    }

    private void callDataDetailTask(ParamGetDocDetail docParam) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDataDetailTask");

        // A new detail request starts only when no other API job is marked in progress. The status
        // is set before the task runs, so a second call made meanwhile is ignored.
        if (apiJobStatus == NowApiJobStatus.none) {
            apiJobStatus = NowApiJobStatus.get_doc_detail;
            addListAction(apiJobStatus.name());

            String[] strArray = new String[]{ParamGetDocDetail.convItemToString(docParam)};
            formDataTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
            formDataTask.execute(strArray);
        }

    }

    /**
     * Downloads the attachment in the background with a rate-style progress dialog. The parameters
     * go in the order URL, file id, target cache path. callFileProcess returns right after this
     * call, so the result is handled by the task and not here.
     */
    private void callDownloadAttach(ItemAppFile itemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String[] params = {itemAppFile.getAtt_url(), itemAppFile.getFile_id(), ImageFileUtility.getAttachFilePath(this, itemAppFile.getFile_id(), itemAppFile.getFile_name())};
        this.attachFileTask = this.asyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        this.attachFileTask.execute(params);
    }

    /**
     * Tries the sources in a fixed order: existing cache, then the source path, then the cache
     * path, and only then a remote download. The first one that works is used. A null file shows
     * the "not exist" message. A file with no local copy and no URL shows the processing error.
     */
    private void callFileProcess(ItemAppFile itemAppFile) {
        String errMsg;
        if (itemAppFile != null) {
            boolean isFileReady;
            if (ImageFileUtility.isAttachFileCached(this, itemAppFile.getFile_id(), itemAppFile.getFile_name())) {
                isFileReady = true;
            } else if (!isEmptyString(itemAppFile.getFile_source_path()) && ImageFileUtility.isFileExist(itemAppFile.getFile_source_path())) {
                isFileReady = callCopyAttachToCache(this, itemAppFile, itemAppFile.getFile_source_path());
            } else if (!isEmptyString(itemAppFile.getFile_cache_path()) && ImageFileUtility.isFileExist(itemAppFile.getFile_cache_path())) {
                isFileReady = callCopyAttachToCache(this, itemAppFile, itemAppFile.getFile_cache_path());
            } else {
                if (!isEmptyString(itemAppFile.getAtt_url())) {
                    callDownloadAttach(itemAppFile);
                    return;
                }
                isFileReady = false;
            }
            if (isFileReady) {
                showAttachAction(this, itemAppFile);
                errMsg = "";
            } else {
                errMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
            }
        } else {
            errMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
        }
        if (!isEmptyString(errMsg)) {
            showToast(errMsg);
        }
    }

    /**
     * Returns an error message only when the save status is "-1". Status "0" shows an info alert
     * and still returns "". A null status, or any other status, also returns "".
     */
    private String callSaveFileToSDCardDownload(ItemAppFile itemAppFile) {
        ItemAppStatus saveFileToSDCardDownload = saveFileToSDCardDownload(this, ImageFileUtility.getAttachFilePath(this, itemAppFile.getFile_id(), itemAppFile.getFile_name()), itemAppFile.getFile_name(), this.fileDialogHandler);
        if (saveFileToSDCardDownload == null) {
            return "";
        }
        if (saveFileToSDCardDownload.getStatus().equalsIgnoreCase("-1")) {
            return saveFileToSDCardDownload.getMsg();
        }
        if (saveFileToSDCardDownload.getStatus().equalsIgnoreCase("0")) {
            this.alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), saveFileToSDCardDownload.getMsg(), false, AlertDialogHelper.MessageType.info);
        }
        return "";
    }

    /**
     * Runs on a worker thread. apiJobStatus and dbFileName are set before the download is queued,
     * so that offlineDbListener can tell this sync apart from other jobs. The loading dialog is
     * posted to the UI thread because the thread cannot show it itself.
     */
    private void callSyncDBData(String formId) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData.sFormid" + formId);
        final String str = formId;
        new Thread() {
            public void run() {
                signing_detail.this.apiJobStatus = NowApiJobStatus.syncDB;
                signing_detail.this.runOnUiThread(new Runnable() {
                    public void run() {
                        signing_detail.this.showLoading(signing_detail.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                // dbFileName has to hold the form id before the listener fires, or the listener
                // has no way to match the downloaded file.
                signing_detail.this.dbFileName = str;
                signing_detail.this.setActionActivityOfflineDBObjectListener(signing_detail.this.offlineDbListener);
                signing_detail.this.addHighPriorityDownloadDBFile(str);
            }
        }.start();
    }

    /**
     * Result code 2 tells the caller the form was cancelled. The image folder and the crash cache
     * are left alone when isCacheSaveSkipped is set.
     */
    private void cancelForm() {
        if (this.imageFileUtility != null && !this.isCacheSaveSkipped) {
            this.imageFileUtility.clearFolder(this.imageFileUtility.getAppDir());
        }
        setResult(AppConfig.ACT_GOBACK);
        // The counter is released only when both dynamicData and its countUtilities exist, which
        // avoids a null dereference when the form never loaded.
        if (!(this.dynamicData == null || this.dynamicData.countUtilities == null)) {
            this.dynamicData.releaseCounter();
        }
        clearCacheFormData();
        finish();
    }

    /**
     * Used when the user cancels the location request. A known latitude with no address falls back
     * to "lat,lng" as the watermark text. Any other case uses the user-cancel placeholder string.
     * Nothing happens when there is no location service.
     */
    private void cancleGetLocation() {
        if (this.locationService != null) {
            closeLoading();
            this.locationService.stopLocationUpdates2();
            if (this.currentPlace != null) {
                if (this.currentPlace.getLat() != null && !isEmptyString(this.currentPlace.getLat())
                        && (this.currentPlace.getAddress() == null || isEmptyString(this.currentPlace.getAddress()))) {
                    bundleLocationLaunchCamera(this.currentPlace.getLat() + "," + this.currentPlace.getLng());
                    return;
                }
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(this.context));
                return;
            }
            bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(this.context));
        }
    }

    /**
     * Copy is allowed only when all of these hold: the copy function exists, the result data has
     * can_copy equal to "Y" (any case), and the database permits copying this doc id and form id.
     * copyAllowed is only ever set to true here and is never cleared.
     */
    private boolean chkFormCopyPermission(Map resultData, boolean hasCopyFormFunction) {
        if (hasCopyFormFunction && resultData != null && resultData.containsKey(DynamicDataObject.FormAttrs.can_copy.getCode()) && isStringEqualsIgnoreCase((String) resultData.get(DynamicDataObject.FormAttrs.can_copy.getCode()), "Y") && AppUtility.baseDBHelper.canCopyForm(this.docId, this.dynamicForm.getForm_id())) {
            this.copyAllowed = true;
            return true;
        }
        return false;
    }

    /**
     * Decides whether cached form data from an earlier crash can be offered for recovery. The
     * cache has to match the current form id and job serial number. Report positions also need the
     * same is_new state, and for existing forms the same reply code. The signing position needs
     * the same flow id and doc id on an existing form. Recovery is offered only when the signing
     * position's latest version also matches.
     */
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition mEmTempDataPosition) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData");
        ItemAppFormTempData mItemAppFormTempData = getCacheFormData();
        boolean isDataUpdate;
        boolean isNewFormData;
        boolean mCrashEnable;
        if (mItemAppFormTempData != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.mItemAppFormTempData!=null");
            isDataUpdate = isStringEqualsIgnoreCase(mItemAppFormTempData.getIs_DataUpdate(), "Y");
            // A cache entry whose form data cannot be parsed counts as no match, so the form loads
            // fresh.
            this.backupFormData = ItemFormData.convStringToItem(mItemAppFormTempData.getForm_data());
            if (this.backupFormData != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.itemFormData_CrashRecover!=null");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.Form_id.tmp=" + mItemAppFormTempData.getForm_id());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.Job_sn.tmp=" + mItemAppFormTempData.getJob_sn());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.Form_id=" + this.dynamicForm.getForm_id());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.Job_sn=" + this.jobSn);
                if (mItemAppFormTempData.getForm_id().equalsIgnoreCase(this.dynamicForm.getForm_id()) && mItemAppFormTempData.getJob_sn().equalsIgnoreCase(this.jobSn)) {
                    isNewFormData = true;
                    switch (mEmTempDataPosition) {
                        case report:
                        case report_job:
                        case report_jobassign_normal:
                        case report_jobassign_sign:
                            // a new form only matches a new cache entry; an existing one also needs the same reply code
                            if (this.isNew ? !isStringEqualsIgnoreCase(mItemAppFormTempData.getIs_new(), "Y")
                                    : isStringEqualsIgnoreCase(mItemAppFormTempData.getIs_new(), "Y")
                                    || !this.formData.getReply_code().equalsIgnoreCase(this.backupFormData.getReply_code())) {
                                mCrashEnable = false;
                                isNewFormData = false;
                                break;
                            }
                            mCrashEnable = false;
                            break;
                        case report_signing:
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.isNew = " + this.isNew);
                            // Compares the ids with != as they are declared. This is a value
                            // comparison only if the getters return primitives.
                            if (this.isNew || isStringEqualsIgnoreCase(mItemAppFormTempData.getIs_new(), "Y")
                                    || this.formData.getBpm_flow_id() != mItemAppFormTempData.getBpm_flow_id()
                                    || this.docDetail.getBpm_doc_id() != mItemAppFormTempData.getBpm_doc_id()) {
                                isNewFormData = false;
                            } else {
                                isNewFormData = true;
                            }
                            if (this.docDetail.getLatest_version() == mItemAppFormTempData.getBpm_latest_version()) {
                                mCrashEnable = true;
                                break;
                            }
                            mCrashEnable = false;
                            break;
                        default:
                            mCrashEnable = false;
                            isNewFormData = false;
                            break;
                    }
                } else {
                    mCrashEnable = false;
                    isNewFormData = false;
                }
            } else {
                mCrashEnable = false;
                isNewFormData = false;
            }
        } else {
            mCrashEnable = false;
            isDataUpdate = false;
            isNewFormData = false;
        }
        // The form stays read-only until a recovery decision or showData runs.
        this.isEditable = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "chkHaveCacheData.isSameForm = " + isNewFormData);
        if (isNewFormData) {
            // The recovery prompt appears only when there is also an action the user can take.
            // Otherwise confirmFlowChange is called with the crash flag.
            if (mCrashEnable && hasAvailableAction()) {
                showComfirmRecoverData(mItemAppFormTempData.getBpm_flow_id(), isDataUpdate);
                return;
            }
            confirmFlowChange(mCrashEnable);
            return;
        }
        // When nothing matches, the leftover batch cache is cleared before the fresh data is
        // shown, so that stale rows do not appear.
        clearBatchTableCache();
        showData(null);
    }

    private void clearBatchTableCache() {
        if (!this.isCacheSaveSkipped) {
            this.appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
            AppUtility.dataprocess.clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
        }
    }

    private void clearBundleData() {
        this.appMain.removeCacheDataByType(report_dynamicpage_batch.TAG, false, 0);
    }

    private void clearCacheFormData() {
        if (!this.isCacheSaveSkipped) {
            this.appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
            AppUtility.dataprocess.clearCrashAttachCache();
        }
    }

    /**
     * Resets the state restored after the system released the activity. The page value -1 means no
     * saved page.
     */
    private void clearSystemReleaseCache() {
        this.hasRestoreState = false;
        this.currentPageValue = -1;
        this.itemKeys.clear();
        this.appMain.removeCacheDataByType(TAG, true, this.iActivityLevel);
    }

    private void closeLoadingdialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                signing_detail.this.closeLoading();
            }
        });
    }

    /**
     * A loading dialog is closed only for a process that is still in the list. Once the list is
     * empty, every remaining loading dialog is cleared so that no stray spinner is left.
     */
    private void closeLocalLoading(report_dynamicpage.emProcLoading mProc) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading=" + mProc.name());
        if (this.loadingList.contains(mProc.name())) {
            this.loadingList.remove(mProc.name());
            closeLoading();
        }
        if (this.loadingList.size() <= 0) {
            clearAllLoading();
        }
    }

    /**
     * Builds the page indicator, with a filled dot at index and hollow dots elsewhere. For
     * example, with 3 dots and index 1 the result is "○ ● ○ ". An index out of range gives all
     * hollow dots.
     */
    private String creatDotString(int index) {
        String rtnstr = "";
        int i = 0;
        while (i < this.dotStrings.length) {
            if (i == index) {
                this.dotStrings[i] = "● ";
            } else {
                this.dotStrings[i] = "○ ";
            }
            rtnstr = rtnstr + this.dotStrings[i];
            i++;
        }
        return rtnstr;
    }

    private void createMenuDialog() {
        String json = "";
        int i = 0;
        MoreActionType[] moreActions = MoreActionType.values();
        String title = getResources().getString(R.string.atd_punch_action);
        String json2 = json + "[";
        int length = moreActions.length;
        while (i < length) {
            MoreActionType moreAction = moreActions[i];
            // Skips FormCopy when copying is not allowed and adds every other action. The trailing
            // comma left after the last entry is passed to the list parser as it is.
            if (((moreAction == MoreActionType.FormCopy && !this.canCopy) ? 1 : null) == null) {
                json2 = new StringBuilder().append(json2).append("{'key':'").append(moreAction.name()).append("','subject':'").append(getResources().getString(moreAction.getTitleRes())).append("','is_select':false,'imageID':").append(moreAction.getIconRes()).append("},").toString();
            }
            i++;
        }
        json2 = new StringBuilder().append(json2).append("]").toString();
        List<ItemListData> list = ItemListData.convStringToList(json2);
        // A new menu is opened only when no dialog is showing, so repeated taps do not stack
        // dialogs.
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            this.progressDialog = new DialogFactory().createListDialogGravity(this.context, title, list, this.moreMenuHandler, false, true, 3);
            this.progressDialog.show();
        }
    }

    private void doGetAddress(final ItemPlace myItemPlace) {
        this.locationService.setAddressCallback(new AddressCallback() {
            public void sentAddressCallback(String addressStr) {
                signing_detail.this.closeLoadingdialog();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, signing_detail.TAG + " Test", "callback address: " + addressStr);
                myItemPlace.setAddress(addressStr);
                signing_detail.this.currentPlace = myItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, signing_detail.TAG + " Test", "myItemPlace=(2)");
                if (signing_detail.this.currentPlace.getAddress() == null || signing_detail.this.isEmptyString(signing_detail.this.currentPlace.getAddress())) {
                    signing_detail.this.bundleLocationLaunchCamera(signing_detail.this.currentPlace.getLat() + "," + signing_detail.this.currentPlace.getLng());
                } else {
                    signing_detail.this.bundleLocationLaunchCamera(signing_detail.this.currentPlace.getAddress());
                }
            }
        });
        this.locationService.requestAddress(myItemPlace);
    }

    private void doPickFileAction(AppUtilityEnum.FileActionType mEmFileActionType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");
        if (mEmFileActionType == AppUtilityEnum.FileActionType.both) {
            String title = getResources().getString(R.string.add_file);
            // Key 1 picks a file and key 2 uploads a video. videoHandler depends on these keys.
            String json = "[{'key':'1','subject':'" + getResources().getString(R.string.pick_file) + "','is_select':false},{'key':'2','subject':'" + getResources().getString(R.string.video_upload) + "','is_select':false}]";
            List<ItemListData> list = ItemListData.convStringToList(json);
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = new DialogFactory().createListDialogGravity(this.context, title, list, this.videoHandler, false, true, 17);
                this.progressDialog.show();
            }
        } else if (mEmFileActionType == AppUtilityEnum.FileActionType.file) {
            showFileSelect();
        } else if (mEmFileActionType == AppUtilityEnum.FileActionType.video) {
            doTakeVideo();
        }
    }

    /**
     * Long click or no-compress turns on original-size mode. The list keys are: 0 camera, 1
     * gallery, 2 camera original, 3 gallery original. A plain click in camera-only mode opens the
     * camera straight away and shows no list. For example, a long click that is not camera-only
     * and not no-compress lists all four keys.
     */
    private void doPickPhotoAction(boolean isCameraOnly, boolean isLongClick, boolean isPhotoNoCompress) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Func.doPickPhotoAction Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isCameraOnly=" + isCameraOnly);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isLongClick=" + isLongClick);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);
        if (isPhotoNoCompress) {
            this.isOriginal = true;
        } else {
            this.isOriginal = isLongClick;
        }
        List<String> jsonTemp = new ArrayList();
        String itemCamera = "{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
        String itemPhoto = "{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
        String itemCamaeraOriginal = "{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}";
        String itemPhotoOriginal = "{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}";
        if (isLongClick) {
            if (isCameraOnly) {
                if (isPhotoNoCompress) {
                    jsonTemp.add(itemCamaeraOriginal);
                } else {
                    jsonTemp.add(itemCamera);
                    jsonTemp.add(itemCamaeraOriginal);
                }
            } else if (isPhotoNoCompress) {
                jsonTemp.add(itemCamaeraOriginal);
                jsonTemp.add(itemPhotoOriginal);
            } else {
                jsonTemp.add(itemCamera);
                jsonTemp.add(itemPhoto);
                jsonTemp.add(itemCamaeraOriginal);
                jsonTemp.add(itemPhotoOriginal);
            }
        } else if (isCameraOnly) {
            doTakePhoto();
        } else if (isPhotoNoCompress) {
            jsonTemp.add(itemCamaeraOriginal);
            jsonTemp.add(itemPhotoOriginal);
        } else {
            jsonTemp.add(itemCamera);
            jsonTemp.add(itemPhoto);
        }
        if (jsonTemp.size() > 0) {
            String title = getResources().getString(R.string.image_new_Title);
            String json = "[";
            int i = 0;
            // Joins the entries with commas and leaves no trailing comma.
            while (i < jsonTemp.size()) {
                json = json + jsonTemp.get(i);
                if (i < jsonTemp.size() - 1) {
                    json = json + ",";
                }
                i++;
            }
            json = json + "]";
            List<ItemListData> list = ItemListData.convStringToList(json);
            if (this.progressDialog == null || !this.progressDialog.isShowing()) {
                this.progressDialog = new DialogFactory().createListDialogGravity(this.context, title, list, this.pickerHandler, false, true, 17);
                this.progressDialog.show();
            }
        }
    }

    /**
     * The result comes back with request code
     * 130.
     */
    private void openScheduleManageDetail(String jobsn) {
        Intent mIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("BUNDLE_JOBSN", jobsn);
        mBundle.putBoolean("BUNDLE_P_IS_FROM_FLOW", true);
        mBundle.putString("BUNDLE_FUN_SET", schedule_manage_detail.emFunSet.NoFun.getCode());
        mBundle.putInt("BUNDLE_LEVEL_INDEX", this.iActivityLevelNext);
        mIntent.putExtras(mBundle);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.setClass(this.context, schedule_manage_detail.class);
        ((Activity) this.context).startActivityForResult(mIntent, 130);
    }

    private void getCacheData(Bundle savedInstanceState) {

        // for UI Interaction
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            // A state restored after the system destroyed the activity always turns editing off,
            // whatever the stored flag says.
            hasRestoreState = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"BUNDLE_IsSysDestroy = "+hasRestoreState);
            // Read-only mode holds for the rest of this instance's life.
            isEditable = false;
        }

        if (savedInstanceState.containsKey("BUNDLE_ITEM_KEY")) {
            itemKeys = savedInstanceState.getStringArrayList("BUNDLE_ITEM_KEY");
        }

        if (savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE")) {
            currentPageValue = savedInstanceState.getInt("BUNDLE_CURRENT_PAGE");
            currentPage = currentPageValue;
        }

        if (savedInstanceState.containsKey("BUNDLE_IS_DATAUPDATE")) {
            isDataUpdated = savedInstanceState.getBoolean("BUNDLE_IS_DATAUPDATE");
        }

        if (savedInstanceState.containsKey("BUNDLE_IS_Original_g")) {
            isOriginal = savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
        }

        if (savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
            imageRequestCode = savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
        }

        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH")) {
            photoFilePath = savedInstanceState.getString("BUNDLE_IMG_PATH");
        }

        if (savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
            imagePathArray = savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
        }

        if (savedInstanceState.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) {
            galleryMode = savedInstanceState.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
        }

        if (savedInstanceState.containsKey("BUNDLE_S_IS_FROM_CAMERA")) {
            cameraMode = savedInstanceState.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
        }

        if (savedInstanceState.containsKey("BUNDLE_S_FILE_ACTION_TYPE")) {
            // valueOf throws if the stored name no longer matches a FileActionType constant.
            fileActionType = AppUtilityEnum.FileActionType.valueOf(savedInstanceState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
        }

        // for batch data
        if (savedInstanceState.containsKey("BUNDLE_DEL_FILE")) {
            delImgList = savedInstanceState.getStringArrayList("BUNDLE_DEL_FILE");
        }

        if (savedInstanceState.containsKey("BUNDLE_NEW_FILE")) {
            attachPaths = savedInstanceState.getStringArrayList("BUNDLE_NEW_FILE");
        }

        if (savedInstanceState.containsKey("BUNDLE_FormAttach")) {
            formAttach = ItemFormAttach.convStringToItem(savedInstanceState.getString("BUNDLE_FormAttach"));
        }

        // for appfile
        if (savedInstanceState.containsKey("BUNDLE_lstDelAppFile")) {
            delFileList = savedInstanceState.getStringArrayList("BUNDLE_lstDelAppFile");
        }

        if (savedInstanceState.containsKey("BUNDLE_lstNewAppFile")) {
            attachList = savedInstanceState.getStringArrayList("BUNDLE_lstNewAppFile");
        }

        if (savedInstanceState.containsKey("BUNDLE_gItemAppFile")) {
            currentFile = ItemAppFile.convStringToItem(savedInstanceState.getString("BUNDLE_gItemAppFile"));
        }

        if (savedInstanceState.containsKey("BUNDLE_WATERMARK_INFO")) {
            waterMarkInfo = InfoItemAppWaterMarkData.convStringToItem(savedInstanceState.getString("BUNDLE_WATERMARK_INFO"));
        }

        // Cached transactions are applied after the Bundle values. Ids are matched
        // case-insensitively and unknown ids are ignored. If an id appears twice, the later entry
        // overwrites the earlier one.
        List<ItemAppTransation> _cacheList = appMain.getCacheDataByType(TAG, true, iActivityLevel);

        if (_cacheList != null) {

            for (ItemAppTransation item : _cacheList) {
                // formGroups is refreshed only when the cached form parses to a non-null object,
                // so a failed parse keeps the previous groups.
                if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
                    dynamicForm = ItemDynamicForm.convStringToItem(item.getTdata());
                    if (dynamicForm != null) {
                        formGroups = dynamicForm.getGroups();
                    }
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) {
                    formData = ItemFormData.convStringToItem(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                    attachList2 = ItemFormAttach.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail")) {
                    docDetail = InfoGetDocDetail.convStringToItem(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormAttachAdd")) {
                    attachAddMap = ItemFormAttach.convStringToMap(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
                    formAttachMap = ItemFormAttach.convStringToMapList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                    appFileList = ItemAppFile.convStringToList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
                    appFileMap = ItemAppFile.convStringToMapList(item.getTdata());
                } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFileAdd")) {
                    appFileAddMap = ItemAppFile.convStringToMap(item.getTdata());
                }

            }
        }
    }

    private ItemAppFormTempData getCacheFormData() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getCacheFormData");

        ItemAppFormTempData tempData = null;
        // When the flow flag from initItem is set, the crash cache is never read and the callers
        // get null.
        if(isCacheSaveSkipped)
            return null;

        List<ItemAppTransation> cacheData = appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash, 0);

        // A later entry with the same tid replaces the earlier one. The delete lists and add maps
        // are overwritten, not merged.
        for (ItemAppTransation item : cacheData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"item.getTid() = "+item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) {
                tempData = ItemAppFormTempData.convStringToItem(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")) {
                delImgList = AppUtility.convJsonToArrayList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL")) {
                delFileList = AppUtility.convJsonToArrayList(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_CHANGE")) {
                attachAddMap = ItemFormAttach.convStringToMap(item.getTdata());
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_CHANGE")) {
                appFileAddMap = ItemAppFile.convStringToMap(item.getTdata());
            }
        }

        return tempData;
    }

    private AppUtility.emFileType getFileType(String fileName) {
        AppUtility.emFileType result = AppUtility.emFileType.FT_application;
        int dotIndex;


        if (!isEmptyString(fileName)) {

            dotIndex = fileName.lastIndexOf(".");

            // A dot at index 0 (for example ".pdf") is not treated as an extension, so the file
            // keeps the FT_application default.
            if (dotIndex > 0) {
                // The extension keeps its dot and is lower-cased. For example, "Scan.PDF" is
                // looked up as ".pdf".
                String curType = fileName.substring(dotIndex).toLowerCase();
                result = AppUtility.emFileType.getFileTypeByCode(curType);
            }
        }

        return result;
    }

    private void getImage(final String url, final String path, final String pic) {


        // The image task is created and started on the UI thread, whichever thread getImage is
        // called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                getImageTask = asyncTask2.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(url, path, pic);
            }
        });

    }

    private String getPhotoFileName() {

        String msg_tag = TAG + ".getPhotoFileName";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, msg_tag, "Start");

        Date date = new Date(System.currentTimeMillis());
        // The name has one-second resolution, so two photos taken in the same second get the same
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss");

        return dateFormat.format(date) + ".jpg";
    }

    // get initial data
    private void initData() {

        if (docDetail != null) {

            if (!isEmptyString(docDetail.getJob_sn())) {
                jobSn = docDetail.getJob_sn();
            }

            if(!isEmptyString(docDetail.getCust_code())) {
                String custCodeV = docDetail.getCust_code();
                // split with limit -1 never returns null and always has at least one element. Only
                // the part before the first underscore is kept. For example, "C01_2" gives "C01"
                // and "C01" stays "C01".
                String[] strData = docDetail.getCust_code().split("_", -1);
                if(strData != null){
                    custCode=strData[0];
                }
            }

            if (!isEmptyString(docDetail.getContract_code())) {
                contractCode = docDetail.getContract_code();
            }

            dynamicForm = docDetail.getForm_info();

            if (dynamicForm != null) {

                List<ItemFormAttrs> attrs = dynamicForm.getItemFormAttrs();
                Map<String, String> attr = new HashMap<String, String>();
                // If two attributes share an id, the later value wins in the map passed to the
                // copy-permission check.
                for(ItemFormAttrs itemFormAttrs: attrs){
                    attr.put(itemFormAttrs.getAttr_id(), itemFormAttrs.getAttr_value());
                };
                // editMode is set from BUNDLE_CHK_FORM_COPY in initItem, so initItem has to run
                // before this.
                canCopy = chkFormCopyPermission(attr, editMode);
                if(canCopy) {
                    tvRight.setVisibility(View.GONE);
                    ivHeadRight.setVisibility(View.VISIBLE);
                }
            }

        }

        // The restore path rebuilds only the dynamic view object. formData, formGroups and the
        // attach maps are expected to have come from getCacheData already.
        if (hasRestoreState) {

            dynamicData = new DynamicDataObject(this, jobSn, custCode, contractCode);
            dynamicData.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
            if(docDetail != null && docDetail.getForm_info() != null)
                dynamicData.setCurrentSection(docDetail.getForm_info().getForm_id());
            sharedCallback = dynamicDataListener;
            dynamicData.setTableImageListener(sharedCallback);
            dynamicData.setOfflineDB(AppUtility.offlineDBObject);

            canAttachFile = getCanAttachFileFlag();

            // 剛完成相機,就已被killed了
            if (alreadyLaunchCamera) {
                // This replays a camera or gallery result that came back while the activity had
                // been killed, using the path and request code saved in the Bundle.
                if((photoFilePath != null) || (imagePathArray != null))
                    putPhotoItem(imageRequestCode, photoFilePath, imagePathArray);
            }
        } else {

            if (docDetail != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"infoGetDocDetail not null");
                dynamicForm = docDetail.getForm_info();

                if (dynamicForm != null) {

                    formGroups = dynamicForm.getGroups();

                    // With no groups, dynamicData, formData and imageFileUtility stay unset and
                    // only an error dialog is shown.
                    if (formGroups != null && formGroups.size() > 0) {

                        dynamicData = new DynamicDataObject(this, jobSn, custCode, contractCode);

                        dynamicData.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));

                        dynamicData.setCurrentSection(dynamicForm.getForm_id());
                        // The listener is put in a static field, so it stays reachable from
                        // outside this instance until it is replaced.
                        sharedCallback = dynamicDataListener;
                        dynamicData.setTableImageListener(sharedCallback);
                        dynamicData.setOfflineDB(AppUtility.offlineDBObject);
                        canAttachFile = getCanAttachFileFlag();
                        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Signing.name(),
                                dynamicForm.getForm_id());

                        // 轉成提交用之資料型態
                        formData = new ItemFormData();
                        // The reply id fills form_sn, reply_id and reply_code alike.
                        formData.setForm_sn(docDetail.getReply_id());
                        formData.setForm_id(dynamicForm.getForm_id());
                        formData.setRequired("N");
                        formData.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
                        formData.setApp_value(docDetail.getForm_data());
                        formData.setRelation_custcode(docDetail.getRelation_custcode());
                        // A new submission starts as status "F", not finished and not failed. The
                        // default values and assign data start as lists parsed from an empty
                        // string.
                        formData.setApp_status("F");
                        formData.setIsFinish("N");
                        formData.setReply_user_id(appMain.systemSettings.getUserId());
                        formData.setReply_id(docDetail.getReply_id());
                        formData.setReply_user_name("");
                        formData.setReply_dttm("");
                        formData.setForm_type(dynamicForm.getForm_type());
                        formData.setJob_sn(jobSn);
                        formData.setBpm_flow_id(dynamicForm.getBpm_flow_id());
                        formData.setApp_isSendFail("N");
                        formData.setReply_code(docDetail.getReply_id());
                        formData.setAssign_data(ItemAssign_data.convStringToList(""));

                    } else {
                        String msg = getResources().getString(R.string.err_forms_empty_title);
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                msg, true, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    String msg = getResources().getString(R.string.err_forms_empty_title);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            msg, true, AlertDialogHelper.MessageType.alert);
                }
            }
        }


        // show siging detail info
        if (docDetail != null) {
            if (isEmptyString(docDetail.getDelegate_for_user_sn())) {
                contentLayout2.setVisibility(View.GONE);
            } else {
                String delegateInfo = String.format(getResources().getString(R.string.sign_detail_txt_delegate_for_user_sn),
                        docDetail.getDelegate_for_user_name());
                delegateText.setText(delegateInfo);
                contentLayout2.setVisibility(View.VISIBLE);
            }


            creatorText.setText(docDetail.getCreator());
            creationTimeText.setText(docDetail.getCreation_dttm());


            if (!isEmptyString(docDetail.getJob_sn())) {

                jobSn = docDetail.getJob_sn();
                String jobSnInfo = docDetail.getJob_id();
                jobIdText.setText(jobSnInfo);
            }

            // 已簽核時, 判斷是否可以復原生效
            if ((signTab == signing_list.SignTab.IApproved.ordinal())) {

                if(docDetail.getIs_completed()) {

                    if(docDetail.getCan_revive() || docDetail.getCan_revoke()) {
                        if (docDetail.getCan_revive()) {
                            btnAction3.setVisibility(View.VISIBLE);
                        }

                        if (docDetail.getCan_revoke()) {
                            actionButton4.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // isButtonLocked hides every action button in this group even when the document allows
            // the action.
            if ((docDetail.getCan_cancel() || docDetail.getCan_reject() || docDetail.getCan_cc() ||
                 docDetail.getCan_additional_sign_forward() || docDetail.getCan_additional_sign_inplace() || docDetail.getCan_delete() || docDetail.getCan_withdraw())
                && !isButtonLocked) {

                if (docDetail.getCan_cancel()) {
                    submitButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_reject()) {

                    // A locked form (canCancelForm) never shows the reject buttons or the
                    // cc/additional-sign button, even when the document permits them.
                    if(!canCancelForm) {
                        btnAction3.setVisibility(View.VISIBLE);
                        actionButton2.setVisibility(View.VISIBLE);
                    }
                }
                if (docDetail.getCan_delete()) {
                    attachButton.setVisibility(View.VISIBLE);
                    actionButton3.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_cc() || docDetail.getCan_additional_sign_forward() || docDetail
                .getCan_additional_sign_inplace()) {
                    if (!canCancelForm)
                        cancelButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_withdraw()) {
                    signButtonU.setVisibility(View.VISIBLE);
                }
            }

            // signButtonU is left out on purpose. It sits in revokeLayout, which is checked
            // separately below.
            if ((submitButton.getVisibility() == View.GONE) &&
                (actionButton.getVisibility() == View.GONE) &&
                (btnAction3.getVisibility() == View.GONE) &&
                (actionButton2.getVisibility() == View.GONE) &&
                (attachButton.getVisibility() == View.GONE) &&
                (actionButton3.getVisibility() == View.GONE) &&
                (cancelButton.getVisibility() == View.GONE) &&
                (actionButton4.getVisibility() == View.GONE)) {
                primaryButtonsLayout.setVisibility(View.GONE);
            }

            // 如果沒有才隱藏
            if (( docDetail.getCan_reply_cc() || docDetail.getCan_read_reply_cc()) && !canCancelForm && !isButtonLocked) {
                if (docDetail.getCan_reply_cc()){
                    centerButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_read_reply_cc()){
                    buttonP.setVisibility(View.VISIBLE);
                }
            } else {
                contentLayout.setVisibility(View.GONE);
            }

            if (signButtonU.getVisibility() == View.GONE) {
                revokeLayout.setVisibility(View.GONE);
            }

            // 沒show出按鈕時, 鎖住
            if ((primaryButtonsLayout.getVisibility() == View.GONE) && (contentLayout.getVisibility() == View.GONE)) {

                if (revokeLayout.getVisibility() == View.GONE) {
                    footerLayout.setVisibility(View.GONE);
                } else {
                    footerLayout.setVisibility(View.VISIBLE);
                }

                canCancelForm = true;
            } else {

                canCancelForm = false;

                footerLayout.setVisibility(View.VISIBLE);
            }

            // A restored instance shows cached data directly and skips the offline DB permission
            // and version checks.
            if (hasRestoreState) {
                showData(null);
            } else {
                // sqlite_vers may be null. It is passed on unchanged to both checks.
                List<ItemSqlite_ver> sqlite_vers = docDetail.getSqlite_ver();

                if(docDetail !=null && docDetail.getForm_info() !=null)
                    chkOfflineDBPermission(docDetail.getForm_info().getForm_id(), NowApiJobStatus.syncDBPermission.name(), sqlite_vers);

                showDataBeforeCheckExtendDB(sqlite_vers, true);

            }
        } else {
            footerLayout.setVisibility(View.GONE);
        }

        // This runs on every path, including when docDetail is null.
        clearSystemReleaseCache();
    }

    private void initItem() {
        // initItem sets signTab, isButtonLocked, canCancelForm and isCacheSaveSkipped, all of
        // which initData reads. It has to run first.
        if (arguments != null) {

            if (arguments.containsKey("BUNDLE_P_DETAIL_PARAM")) {
                docDetailParam = ParamGetDocDetail.convStringToItem(
                        arguments.getString("BUNDLE_P_DETAIL_PARAM"));
            }

            if (arguments.containsKey("BUNDLE_IS_LOCK")) {
                // This only seeds the flag. initData overwrites it once the button visibility is
                // known.
                canCancelForm = arguments.getBoolean("BUNDLE_IS_LOCK", false);
            }

            if (arguments.containsKey("BUNDLE_P_IS_BUTTON_LOCK")) {
                isButtonLocked = arguments.getBoolean("BUNDLE_P_IS_BUTTON_LOCK", false);
            }

            if (arguments.containsKey("BUNDLE_P_IS_FROM_FLOW")) {
                isCacheSaveSkipped = arguments.getBoolean("BUNDLE_P_IS_FROM_FLOW", false);

                // Coming from a flow locks the form, turns editing off and disables the
                // crash-cache lookup.
                if(isCacheSaveSkipped){
                    canCancelForm = true;
                    isEditable = false;
                }
            }

            if (arguments.containsKey("BUNDLE_P_TAB_ID")) {
                // The default -1 matches no SignTab ordinal, so revive and revoke stay hidden.
                signTab = arguments.getInt("BUNDLE_P_TAB_ID", -1);
            }

            if (arguments.containsKey("BUNDLE_FORM_TYPE")) {
                docId = arguments.getString("BUNDLE_FORM_TYPE");
            } else {
                // A missing form type falls back to the normal report form type.
                docId = report_list.FormType.normal.getCode();
            }

            if (arguments.containsKey("BUNDLE_CHK_FORM_COPY")) {
                editMode = arguments.getBoolean("BUNDLE_CHK_FORM_COPY");
            }else {
                editMode = false;
            }
        }
    }

    /**
     * 檢查批次作業是否有當機暫存資料
     */
    private boolean isBatchHasCrashCache() {
        // Reads the batch cache stored under the batch report's TAG, so this screen can see
        // whether the batch screen left crash data behind.
        List list = appMain.loadCacheData(report_dynamicpage_batch.TAG, ItemAppCacheData.TypeForCDData.batch, 0);
        if (list != null && list.size() > 0) {
            for (ItemAppTransation transation : (List<ItemAppTransation>) list) {
                // The first matching entry decides the result; a non-boolean text parses as false.
                if (transation.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                    return Boolean.parseBoolean(transation.getTdata());
                }
            }
        }
        return false;
    }

    /**計算是否完成檢查*/
    private boolean isWriteFinishWithoutSign()
    {
        boolean result = false;
        // Change tracking is switched off while the form is checked so that the check itself does
        // not mark the data as changed; it is switched back on before returning.
        dynamicData.setChangeCheck(false);
        //檢查表單資料是否完備
        switch (checkFormData(true)) {
            // Only emTrue counts as complete; every other result of checkFormData is treated as
            // not finished.
            case emTrue: {
                result = true;
                break;
            }
            default:
                break;
        }
        dynamicData.setChangeCheck(true);
        return result;
    }

    /**
     * 開啟圖庫選取單張照片
     */
    private void launchGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.Start");
        try {
            new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.SINGLE, 1).launch();
        } catch (ActivityNotFoundException activityNotFoundException) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    ".launchGallery.ActivityNotFoundException=" + activityNotFoundException.toString());
            showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    /**
     * 開啟附件檔案
     *
     * @param context PrototypeActivity
     * @param appFile 傳入的物件
     * @param mimeType mime類型
     * @return 錯誤訊息
     */
    private String openAttachFile(Context context, ItemAppFile appFile, String mimeType) {
        String resultMessage = "";
        try {
            // The attachment is opened from its cached copy; if that copy is absent the user gets
            // the "file not exist" message and no intent is sent.
            String cacheFilePath = ImageFileUtility.getFilePathInCache(context, appFile.getFile_id(), appFile.getFile_name());
            String lowerPath = cacheFilePath.toLowerCase();
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            File file = new File(cacheFilePath);
            if (file.exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    uri = Uri.fromFile(file);
                } else {
                    openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // This authority string must match the provider declared for the app, or
                    // getUriForFile throws and the generic open-error message is returned.
                    uri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
                }
                String mimePath;
                // When no MIME type is given, it is guessed from the lower-cased path, e.g. ".PDF"
                // and ".pdf" resolve alike.
                if (isEmptyString(mimeType)) {
                    mimePath = this.getFileType(lowerPath).getType();
                } else {
                    mimePath = mimeType;
                }
                openFileIntent.setDataAndType(uri, mimePath);
                startActivity(openFileIntent);
            } else {
                resultMessage = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (android.content.ActivityNotFoundException e) {
            resultMessage = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            resultMessage = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return resultMessage;
    }

    /**
     * 依傳入的照片路徑加入影像資料
     *
     */
    private void putPhotoItem(final int requestCodeIn, final String pathIn, final String[] pathArrayIn) {
        final AppBaseActivity appBaseActivity = this;

        pendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request code is stored so that, if the instance is saved mid-processing, it
                // can be handled again after recreation.
                imageRequestCode = requestCodeIn;
                //顯示讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(appBaseActivity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                resultMessage = "";

                if (imageFileUtility == null) {
                    // Request code 3023 is the camera path; every other code is treated as a
                    // gallery pick, which decides which failure text is shown.
                    if (requestCodeIn == REQUEST_CAMERA) {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCodeIn == REQUEST_CAMERA) {
                            if (pathIn != null) {
                                resultMessage = addImage(pathIn);
                            } else {
                                resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (pathIn != null) {
                                resultMessage = addImage(pathIn);
                            } else if (pathArrayIn != null) {
                                //多選
                                for (String path : pathArrayIn) {
                                    String addPhotoResult = addImage(path);
                                    if (!addPhotoResult.equalsIgnoreCase("")) {
                                        resultMessage = addPhotoResult;
                                    }
                                }
                            } else {
                                resultMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    } catch (OutOfMemoryError outOfMemoryError) {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception exception) {
                        if (requestCodeIn == REQUEST_CAMERA) {
                            resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            resultMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }
                //結束讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // Adding an image after signing warns that the document must be signed
                        // again.
                        if (dynamicData.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicData.setImagesShown(true);
                        // The data is marked changed even when adding failed, so leaving the
                        // screen will still try to write the crash cache.
                        isDataUpdated = true;
                        if (!resultMessage.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), resultMessage);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);
                // The pending values are kept while the instance is being saved so that the photo
                // can be processed again after recreation; otherwise they are cleared so the same
                // result is not added twice.
                if (!isSaveInstance) {
                    //重設變數為"0"避免再次顯示
                    imageRequestCode = 0;

                    photoFilePath = null;

                    imagePathArray = null;
                }
            }
        });
        pendingThread.start();
    }

    /**
     * 當選取檔案時將資料傳入
     *
     */
    private void runGetFileItem(Intent dataIn) {
        // Loading is shown on the calling thread before the worker starts; AttachLoadThread
        // receives this activity as its callback host.
        showLoading(signing_detail.this, LoadingMessage.msgLoadWaiting, false, null);
        AttachLoadThread thread = new AttachLoadThread(this, dataIn, this);
        thread.start();
    }

    /**
     * 當選取照片或相機取照時將資料傳入
     *
     */
    private void runGetPhotoItem(final int requestCodeIn, final Intent dataIn) {
        //顯示讀取訊息
        final AppBaseActivity appBaseActivity = this;

        pendingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                imageRequestCode = requestCodeIn;
                //顯示讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(appBaseActivity, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                resultMessage = "";

                try {
                    if (requestCodeIn == REQUEST_CAMERA) {
                        // The labeled block lets an already usable photo path skip the
                        // intent-based lookups below with break, and still fall through to
                        // addImage.
                        photoCheck:
                        {
                            //已有可用的照片檔案時,直接加入
                            if (photoFilePath != null) {
                                // From API 29 a content Uri cannot be read as a path, so it is
                                // copied into the cache and its absolute path used; below 29, or
                                // when the copy fails, the intent data below is tried.
                                if (MediaUtilsDependence.isContentUri(photoFilePath)) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        Uri uri = Uri.parse(photoFilePath);
                                        File imageFile = FileUtility.copyUriToCache(context, uri);
                                        if (imageFile != null && imageFile.isFile()) {
                                            photoFilePath = imageFile.getAbsolutePath();
                                            break photoCheck;
                                        }
                                    }
                                } else if (new File(photoFilePath).isFile()) {
                                    break photoCheck;
                                }
                            }
                            // With no result intent and no usable file, the camera error is set,
                            // but addImage is still called with whatever photoFilePath holds.
                            if (dataIn == null) {
                                resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (dataIn.getData() != null) {
                                    Uri uri = dataIn.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", uri.toString());
                                    File imageFile = FileUtility.copyUriToCache(context, uri);
                                    if (imageFile != null && imageFile.isFile()) {
                                        photoFilePath = imageFile.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", photoFilePath);
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
                                    // With no data Uri, the camera's small "data" extra bitmap is
                                    // saved to photoFilePath; a null bitmap or a failed save gives
                                    // the camera error.
                                    Bitmap bitmap = (Bitmap) (dataIn.getExtras() == null ? null : dataIn.getExtras().get("data"));
                                    //儲存影像進快取
                                    if (!imageFileUtility.saveBitmapToFile(photoFilePath, bitmap)) {
                                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    //清除暫存
                                    if (bitmap != null) {
                                        // The bitmap is recycled once written so its pixel memory
                                        // is released before addImage loads the image again.
                                        bitmap.recycle();
                                    }
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", photoFilePath);
                            }
                        }
                        resultMessage = addImage(photoFilePath);
                    } else {
                        List<Uri> uris = PickMediaPickerCore.getPickedUris(context, dataIn);
                        if (uris != null && uris.size() > 0) {
                            // pickMode decides whether the first Uri alone is used or every picked
                            // Uri is added.
                            if (pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                //單選
                                photoFilePath = uris.get(0).toString();
                                String addPhotoResult = addImage(photoFilePath);
                                if (!isEmptyString(addPhotoResult)) {
                                    resultMessage = addPhotoResult;
                                }
                            } else {
                                //多選
                                imagePathArray = new String[uris.size()];
                                for (int i = 0; i < uris.size(); i++) {
                                    imagePathArray[i] = uris.get(i).toString();
                                    String addPhotoResult = addImage(imagePathArray[i]);
                                    if (!isEmptyString(addPhotoResult)) {
                                        resultMessage = addPhotoResult;
                                    }
                                }
                            }
                        } else {
                            // The "_s" suffix tells this empty-selection message apart from the
                            // other select-failure messages.
                            resultMessage = context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.OutOfMemoryError", outOfMemoryError.toString());
                    resultMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception activityNotFoundException) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", activityNotFoundException.toString());
                    if (requestCodeIn == REQUEST_CAMERA) {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        resultMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                //結束讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (dynamicData.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicData.setImagesShown(true);
                        isDataUpdated = true;
                        if (!resultMessage.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), resultMessage);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
                if (!isSaveInstance) {
                    //重設變數為"0"避免再次顯示
                    imageRequestCode = 0;

                    photoFilePath = null;

                    imagePathArray = null;
                }
            }
        });
        pendingThread.start();
    }

    /**
     * 資料有變更時,暫存表單資料供當機後回復
     */
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdated);
        // Nothing is cached unless the data actually changed and the form and document detail are
        // loaded; isCacheSaveSkipped lets a leave-without-saving path suppress the write.
        if (!isCacheSaveSkipped && formData != null && isDataUpdated && docDetail != null) {
            List<ItemFormAttach> attachFiles = joinFormAttach(attachList2, formAttachMap);
            List<ItemAppFile> appFiles = joinFormAppFile(appFileList, appFileMap);
            ItemAppFormKey appFormKey = new ItemAppFormKey();
            appFormKey.setForm_id(formData.getForm_id());
            appFormKey.setForm_sn(formData.getJob_sn());
            appFormKey.setReply_user_id(appMain.systemSettings.getUserId());
            appFormKey.setJob_sn(jobSn);
            ItemFormData savedFormData = AppUtility.baseDBHelper.getFormData(appFormKey);
            // A missing saved record gives an empty reply time rather than null, and that value is
            // passed on into the temp-data position.
            String replyTime = savedFormData != null ? savedFormData.getReply_dttm() : "";
            ItemAppFormTempData formTempData = new ItemAppFormTempData();
            // dynamicForm is not null-checked here, so this method assumes the form definition was
            // loaded whenever formData and docDetail are present.
            formTempData.setForm_id(dynamicForm.getForm_id());
            formTempData.setReply_code(formData.getReply_code());
            formTempData.setJob_sn(jobSn);
            formTempData.setBpm_flow_id(formData.getBpm_flow_id());
            formTempData.setBpm_doc_id(docDetail.getBpm_doc_id());
            formTempData.setIs_new(isNew ? "Y" : "N");
            formTempData.setTemp_data_position(ItemAppFormTempData.getLocationData(context,
                    ItemAppFormTempData.emTempDataPosition.report_signing, isNew, dynamicForm.getForm_name(), replyTime, null,
                    String.valueOf(docDetail.getBpm_doc_id()), docDetail.getCreator()));
            formTempData.setForm_name(dynamicForm.getForm_name());
            formTempData.setForm_data(ItemFormData.convItemToString(formData));
            formTempData.setIs_DataUpdate(isDataUpdated ? "Y" : "N");
            formTempData.setBpm_latest_version(docDetail.getLatest_version());
            List TAList = new ArrayList<>();
            //保留表單暫存資料
            TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(formTempData)));
            //保留刪除影像
            if (delImgList != null && delImgList.size() > 0) {
                TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(delImgList)));
            }
            //保留刪除附件
            if (delFileList != null && delFileList.size() > 0) {
                TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(delFileList)));
            }
            //保留新增影像
            if (attachAddMap != null && attachAddMap.size() > 0) {
                TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_CHANGE", ItemFormAttach.convMapToString(attachAddMap)));
            }
            //保留新增附件
            if (appFileAddMap != null && appFileAddMap.size() > 0) {
                TAList.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_CHANGE", ItemAppFile.convMapToString(appFileAddMap)));
            }
            // The old crash cache is cleared before the new one is written, so only the latest set
            // of transactions is kept under this TAG.
            clearCacheFormData();
            appMain.saveCacheData(TAG, TAList, ItemAppCacheData.TypeForCDData.crash, 0, false, true);
            // File and image references are saved through a separate store keyed by appFormKey,
            // not as part of the transaction list above.
            AppUtility.dataprocess.saveFormFileCache(appFormKey, attachFiles, appFiles);
        }
    }

    /**
     * 當APP被系統回收時,叫用此方法存檔
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");

        // Unlike saveCacheFormData, this saves the full screen state regardless of isDataUpdated,
        // because the activity must be rebuilt from scratch after the system reclaims it.
        List TAList = new ArrayList<>();
        //保留動態表單
        TAList.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(dynamicForm)));
        //保留表單資料
        TAList.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(formData)));
        //保留表單影像上傳資料(歷次)
        TAList.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(attachList2)));
        //取得文件明細資料
        TAList.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail", InfoGetDocDetail.convItemToString(docDetail)));
        //保留表格影像上傳資料
        TAList.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(formAttachMap)));
        //保留附加檔案資料
        TAList.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(appFileList)));
        //保留表格附件資料
        TAList.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(appFileMap)));
        //保留新增影像(單頭)
        if (attachAddMap != null) {
            TAList.add(appMain.createTransaction("BUNDLE_F_FormAttachAdd", ItemFormAttach.convMapToString(attachAddMap)));
        }
        //保留新增附件(單頭)
        if (appFileAddMap != null) {
            TAList.add(appMain.createTransaction("BUNDLE_F_ItemAppFileAdd", ItemAppFile.convMapToString(appFileAddMap)));
        }

        // iActivityLevel is passed with the cache, tagging the saved state with this activity's
        // level.
        appMain.saveSystemReleaseCache(TAG, TAList, true, this.iActivityLevel);
    }

	private void setItemLoadImageListStatus(String index,
											ItemLoadImage.emLoadingStatus status) {
		if (imageItems != null) {
			// index arrives as a decimal string; a non-numeric value throws NumberFormatException
			// and an out-of-range one throws from get.
			int i = Integer.valueOf(index);
			ItemFormAttach arItemformattach = (ItemFormAttach) ((ItemLoadImage) imageItems
					.get(i)).getItemAtt();
			// Items already flagged "Y" are left untouched, so a repeated finish for the same
			// index does not copy or redraw again.
			if (!arItemformattach.getApp_is_download_tb()
					.equalsIgnoreCase("Y")) {
				if (status == ItemLoadImage.emLoadingStatus.isLoadfinish) {

					String filePath = arItemformattach.getFile_id();

					// The small copy must exist before getSmallDrawable reads it for the thumbnail
					// below.
					imageFileUtility.copyBigPhotoToSmall(filePath);
					// Marking "Y" here is what makes later calls for this item skip the whole
					// block.
					arItemformattach.setApp_is_download_tb("Y");
					arItemformattach.setAtt_path(filePath);
					((ItemLoadImage) imageItems.get(i)).getView().setImageDrawable(
							imageFileUtility.getSmallDrawable(filePath));
					((ItemLoadImage) imageItems.get(i)).setLoadingStatus(status);
				}

				((ItemLoadImage) imageItems.get(i)).setLoadingStatus(status);

			}
		}
	}

	/**
	 * Negative pages are ignored entirely, leaving the dots, buttons and currentPage unchanged.
	 */
	private void setPageDot(int Page) {
		if(Page >= 0) {
			String dotString = creatDotString(Page);
			dotText.setText(dotString);

			// hide the backward button on the first page and the forward button on the last one
			if(Page == 0) {
				buttonH.setVisibility(Button.INVISIBLE);
				// With a single page both ends coincide, so the first branch wins and the forward
				// button keeps whatever visibility it had.
				if(dotStrings.length > 1)
					btnAction1.setVisibility(Button.VISIBLE);
			}else if(Page == dotStrings.length -1){
				if(dotStrings.length > 1)
					buttonH.setVisibility(Button.VISIBLE);
				btnAction1.setVisibility(Button.INVISIBLE);
			}else {
				buttonH.setVisibility(Button.VISIBLE);
				btnAction1.setVisibility(Button.VISIBLE);
			}

			// currentPage is stored only after the dots and buttons reflect the new page.
			currentPage = Page;
		}
	}

	private void setListener() {
		signButtonQ.setOnClickListener(clickListener);
		buttonH.setOnClickListener(clickListener);
		btnAction1.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		btnAction3.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);
		actionButton2.setOnClickListener(clickListener);
		attachButton.setOnClickListener(clickListener);
		actionButton3.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		centerButton.setOnClickListener(clickListener);
		buttonP.setOnClickListener(clickListener);
		actionButton4.setOnClickListener(clickListener);
		signButtonU.setOnClickListener(clickListener);

		// underlined and clickable like a link
		if (!isCacheSaveSkipped) {
			jobIdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			jobIdText.setTextColor(context.getResources().getColor(com.zallalio.servicejdc.app.R.color.C003CBA));
			jobIdText.setOnClickListener(clickListener);
		}
	}

    //==============================================================================================
    //                                         For Results
    //==============================================================================================

    // Handles data returned from the signature, location, QR code and form table screens.
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        if (data == null) {
            return;
        }

        String strSinatureData;
        switch (resultCode) {
            case 106:
                if (data.hasExtra("signature_value"))
                    strSinatureData = data.getStringExtra("signature_value");
                else
                    strSinatureData = "";

                if (data.hasExtra("signature_image")) {
                    try {
                        // An empty or missing signature_value clears the image but still stores
                        // the empty string as the tag, so the view always reflects the latest
                        // result.
                        if (strSinatureData != null && !strSinatureData.equalsIgnoreCase("")) {
                            JSONArray jArray = new JSONArray(strSinatureData);
                            List paths = new ArrayList();
                            ArrayList finalPaths = new ArrayList();
                            List points = null;
                            for (int i = 0; i < jArray.length(); i++) {
                                points = AppUtility.DecodePoints(jArray.getString(i));
                                // Each stroke is prefixed with a (-1, 0) marker point so
                                // createSignatureBitmap can tell where one stroke ends and the
                                // next begins; without it all strokes would join into one
                                // continuous line.
                                paths.add(new Point(-1, 0));
                                paths.addAll(paths.size(), points);
                            }
                            imageViewSecond.setImageBitmap(dynamicData.createSignatureBitmap(paths));
                            imageViewSecond.setTag(R.id.tag_sinature_data, strSinatureData);
                        } else {
                            imageViewSecond.setImageBitmap(null);
                            imageViewSecond.setTag(R.id.tag_sinature_data, strSinatureData);
                        }
                    } catch (JSONException e) {

                    }
                    String strSignatureImageShow = (String) imageViewSecond.getTag(R.id.tag_sinature_type);
                    // A signature type tag of "1" hides the images; any other value, null
                    // included, shows them and warns that an existing signature must be signed
                    // again.
                    if (strSignatureImageShow != null && strSignatureImageShow.equalsIgnoreCase("1")) {
                        dynamicData.setImagesShown(false);
                    } else {
                        if (dynamicData.hasSignatureData())//有簽名
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        dynamicData.setImagesShown(true);
                    }
                    isDataUpdated = true;
                }

                break;
            case 100:
                boolean isValidTime = false;
                ItemMap sendData = null;
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    sendData = ItemMap.convStringToItem(data.getStringExtra("BUNDLE_LOCATION"));
                    // Only times whose source is "S" are shifted; other sources are used as they
                    // stand.
                    if (sendData.getTSource().equals("S")) {
                        // shift the server time (UTC+8) by the app's time zone offset
                        Calendar cal = DateTimeUtility.parseCalendar(sendData.getTime(), "yyyy-MM-dd HH:mm:ss");
                        double db0 = Double.parseDouble(sendData.getAppTimeZone().replace("UTC", ""));
                        // The shift is the app zone minus 8 hours, in milliseconds. For "UTC+9"
                        // the value is (9 - 8) * 3600000 = 3600000, moving the time one hour
                        // later; "UTC+5.5" gives -9000000, two and a half hours earlier. The text
                        // after removing "UTC" must parse as a double or this throws.
                        long offsetFromUtc = (long) ((db0 - 8) * 60 * 60 * 1000);
                        long lPunchTime = cal.getTime().getTime() + offsetFromUtc;
                        sendData.setTime(DateTimeUtility.formatDateTime(new Date(lPunchTime), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            String sCenterTime = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = sendData.getTime();
                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(ItemPermission.PermissionKey.form_chk_punch_time), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: " + iTime);
                            // An iTime of zero or less turns the time check off.
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addMinutes(sCenterTime, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sPunchTime=" + sPunchTime);
                                // The check compares the text strings directly, so it only orders
                                // correctly while both use the same fixed-width "yyyy-MM-dd
                                // HH:mm:ss" layout. Despite its name, isValidTime is true when the
                                // punch is later than the center time plus iTime, and that case
                                // rejects the location.
                                isValidTime = sPunchTime.compareTo(sInMapTimeAddSet) > 0;
                            }
                        }
                    }
                }

                if (isValidTime) {
                    showCheckinTimeInvalid(getString(R.string.dlg_WarnTitle), getString(R.string.report_punch_time_invalid_msg));
                } else {
                    // A result with no BUNDLE_LOCATION leaves sendData null and the field
                    // untouched, but currentEditText is still cleared.
                    if (sendData != null) {
                        String showString = sendData.getReturnString();
                        if (currentEditText != null) {
                            currentEditText.setText(showString);
                            currentEditText.setTag(R.id.tag_Locate, sendData);
                        }
                    }
                    // currentEditText is cleared only on the accepted path, so after a rejected
                    // time the same field stays the target for the next location result.
                    currentEditText = null;
                }
                break;
            case 110:
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String sBarcode = data.getStringExtra("BUNDLE_QRCODE");
                    if (currentEditText != null) {
                        ItemDynamicItems.ItemType cType = (ItemDynamicItems.ItemType) currentEditText.getTag(R.id.tag_Field_type);
                        if (cType != null) {
                            switch (cType) {
                                case SingleText:
                                case MutliText:
                                    dynamicData.fillEditTextFromBarCode(currentEditText, sBarcode);
                                    break;

                                case RadioBox:
                                    currentEditText.setTag(R.id.tag_qrcode_data, sBarcode);
                                    // For radio fields the scanned value is parked in a tag and a
                                    // click is simulated, so the field's own click handler picks
                                    // the matching option.
                                    currentEditText.performClick();
                                    break;
                            }
                        }
                    }
                }
                // The target field is cleared even when no code came back, so a later scan never
                // writes into a stale field.
                currentEditText = null;
                break;

            case 112:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_TABLE");
                int iRowIndex = -1;
                if (data.hasExtra("BUNDLE_ROW_INDEX"))
                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", -1);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);
                String strTableSN = "";
                if (data.hasExtra("BUNDLE_TABLE_SN"))
                    strTableSN = data.getStringExtra("BUNDLE_TABLE_SN");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strTableSN=" + strTableSN);
                String strAction = "";
                if (data.hasExtra("BUNDLE_ACTION"))
                    strAction = data.getStringExtra("BUNDLE_ACTION");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strAction=" + strAction);
                ItemDynamicTableRow rowItem = null;
                ItemDynamicSections sectionItem = null;
                String strFormAttachAdd = "";
                String strItemFormAttach = "";
                String strItemAppFileAdd = "";
                String strItemAppFile = "";
                List lstItemFormAttach = null;
                // Row, section and attachment data for the table come from the app cache under the
                // table dialog's key at the next activity level, not from the Intent extras. A
                // null list here would throw in the loop.
                List<ItemAppTransation> lstItemData = appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
                for (ItemAppTransation item :
                        lstItemData) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE"))
                        rowItem = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION"))
                        sectionItem = ItemDynamicSections.convStringToItem(item.getTdata());
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strItemFormAttach = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(strItemFormAttach);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        appFileList = ItemAppFile.convStringToList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD"))
                        strFormAttachAdd = item.getTdata();
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD"))
                        strItemAppFileAdd = item.getTdata();
                }
                if (!isEmptyString(strFormAttachAdd)) {
                    HashMap<String, ItemFormAttach> temFormAttachAddMap = ItemFormAttach.convStringToMap(strFormAttachAdd);
                    // Add maps are merged with existing keys kept, so entries already recorded in
                    // this screen are never overwritten by the returned copy.
                    if (attachAddMap == null) attachAddMap = temFormAttachAddMap;
                    else if (temFormAttachAddMap != null) {
                        for (Map.Entry<String, ItemFormAttach> entry : temFormAttachAddMap.entrySet()) {
                            String key = entry.getKey();
                            if (!attachAddMap.containsKey(key))
                                attachAddMap.put(key, temFormAttachAddMap.get(key));
                        }
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFormAttachAdd=" + strFormAttachAdd);
                if (lstItemFormAttach != null) {
                    List lstTableAttach = new ArrayList();
                    // An empty strTableSN still works as a key, so results with no BUNDLE_TABLE_SN
                    // collect under "".
                    if (formAttachMap.containsKey(strTableSN))
                        lstTableAttach = (List) formAttachMap.get(strTableSN);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemFormAttach.size=" + lstItemFormAttach.size());
                    for (Object obj : lstItemFormAttach
                    ) {
                        boolean isExit = false;
                        // Attachments are matched by file id, ignoring case, so returning from the
                        // same row twice does not duplicate them in the table's list.
                        for (int iObj = 0; iObj < lstTableAttach.size(); iObj++) {
                            ItemFormAttach formAttach = (ItemFormAttach) lstTableAttach.get(iObj);
                            if (formAttach.getFile_id().equalsIgnoreCase(((ItemFormAttach) obj).getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) lstTableAttach.add(obj);
                        if (lstTableAttach.contains(obj))
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
                    // The list is stored back under the table SN because a new list is created
                    // when the table had no entry yet.
                    formAttachMap.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemFormAttach=" + strItemFormAttach);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + formAttachMap.size());

                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> lstDelFile = data.getStringArrayListExtra("BUNDLE_DEL_FILE");
                    if (lstDelFile != null) {
                        List lstTableAttach = new ArrayList();
                        if (formAttachMap.containsKey(strTableSN))
                            lstTableAttach = (List) formAttachMap.get(strTableSN);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + delImgList.size());
                        for (String objString : lstDelFile
                        ) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (Object obj : lstTableAttach
                            ) {
                                // Deleted images are matched by path, while added ones were
                                // matched by file id above.
                                if (((ItemFormAttach) obj).getAtt_path().equalsIgnoreCase(objString)) {
                                    // Removing inside the for-each is allowed only because the
                                    // loop breaks right after; dropping the break would throw
                                    // ConcurrentModificationException on the next step.
                                    lstTableAttach.remove(obj);
                                    relateImageLoader.clearAttachImage(strTableSN, (ItemFormAttach) obj);
                                    break;
                                }
                            }
                            // Every requested name goes on the delete list even if it was not
                            // found in this table, so it is still deleted on save.
                            if (!delImgList.contains(objString)) delImgList.add(objString);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + delImgList.size());
                        formAttachMap.put(strTableSN, lstTableAttach);
                        // The whole delete list, not just this batch, is purged from the add map,
                        // so a file both added and deleted is never uploaded.
                        if (attachAddMap != null) {
                            for (Object objString : delImgList
                            ) {
                                if (attachAddMap.containsKey(objString)) attachAddMap.remove(objString);
                            }
                        }
                    }
                }

                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList lstNewFile = data.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (lstNewFile != null) {
                        for (Object objString : lstNewFile
                        ) {
                            if (!attachPaths.contains(objString))
                                attachPaths.add(objString);
                        }
                    }
                }
                if (!isEmptyString(strItemAppFileAdd)) {
                    HashMap<String, ItemAppFile> temAppFileAddMap = ItemAppFile.convStringToMap(strItemAppFileAdd);
                    if (appFileAddMap == null) appFileAddMap = temAppFileAddMap;
                    else if (temAppFileAddMap != null) {
                        for (Map.Entry<String, ItemAppFile> entry : temAppFileAddMap.entrySet()) {
                            String key = entry.getKey();
                            if (!appFileAddMap.containsKey(key))
                                appFileAddMap.put(key, temAppFileAddMap.get(key));
                        }
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFileAdd=" + strItemAppFileAdd);
                if (appFileList != null) {
                    // appFileList is replaced by the cached list whenever one is present;
                    // otherwise the list from an earlier result is merged again, which the file-id
                    // check keeps free of duplicates.
                    List lstTableAppFile = new ArrayList();
                    if (appFileMap.containsKey(strTableSN))
                        lstTableAppFile = (List) appFileMap.get(strTableSN);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + appFileList.size());
                    for (Object obj : appFileList
                    ) {
                        boolean isExit = false;
                        for (int iObj = 0; iObj < lstTableAppFile.size(); iObj++) {
                            ItemAppFile formAttach = (ItemAppFile) lstTableAppFile.get(iObj);
                            if (formAttach.getFile_id().equalsIgnoreCase(((ItemAppFile) obj).getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) lstTableAppFile.add(obj);
                        if (lstTableAppFile.contains(obj))
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAppFile.contains(obj));
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAppFile.size());
                    appFileMap.put(strTableSN, lstTableAppFile);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFile=" + strItemAppFile);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + appFileMap.size());
                if (data.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDelFile = data.getStringArrayListExtra("BUNDLE_lstDelAppFile");
                    if (lstDelFile != null) {
                        List lstTableAppFile = new ArrayList();
                        if (appFileMap.containsKey(strTableSN))
                            lstTableAppFile = (List) appFileMap.get(strTableSN);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDelFile.size());
                        for (String objString : lstDelFile
                        ) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            for (Object obj : lstTableAppFile
                            ) {
                                if (((ItemAppFile) obj).getFile_id().equalsIgnoreCase(objString)) {
                                    // The same rule as for images applies: the break right after
                                    // the removal keeps the iterator valid.
                                    lstTableAppFile.remove(obj);
                                    break;
                                }
                            }
                            if (!delFileList.contains(objString))
                                delFileList.add(objString);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + lstTableAppFile.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + delFileList.size());
                        appFileMap.put(strTableSN, lstTableAppFile);
                        // Files deleted in any earlier result are also removed from the add map,
                        // so the add map never holds a file that is on the delete list.
                        if (appFileAddMap != null) {
                            for (Object objString : delFileList
                            ) {
                                if (appFileAddMap.containsKey(objString))
                                    appFileAddMap.remove(objString);
                            }
                        }
                    }
                }
                if (data.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList lstNewFile = data.getStringArrayListExtra("BUNDLE_lstNewAppFile");
                    if (lstNewFile != null) {
                        for (Object objString : lstNewFile
                        ) {
                            if (!attachList.contains(objString))
                                attachList.add(objString);
                        }
                    }
                }
                // The attachment lists are merged before the row action, so a deleted row's images
                // are cleared through relateImageLoader after its files are already on the delete
                // lists. Any other action value changes no row and leaves isDataUpdated as it was.
                if (strAction.equalsIgnoreCase("DEL")) {
                    relateImageLoader.clearRowImages(strTableSN, rowItem);
                    dynamicData.removeTableRow(strTableSN, iRowIndex);
                    isDataUpdated = true;
                } else if (strAction.equalsIgnoreCase("ADD")) {
                    dynamicData.addTableRow(strTableSN, sectionItem, rowItem, showSectionTitle);
                    isDataUpdated = true;
                } else if (strAction.equalsIgnoreCase("UPD")) {
                    dynamicData.updateTableRow(strTableSN, iRowIndex, rowItem);
                    isDataUpdated = true;
                }
                // Any table result may change content that was signed, so the re-sign warning and
                // image display follow every action, even an unknown one.
                if (dynamicData.hasSignatureData())
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                dynamicData.setImagesShown(true);
                // Totals are recomputed for this table after the row change so the summary fields
                // match the new rows.
                dynamicData.setCountTotal(strTableSN, dynamicTables, formValueMap, dynamicObjects, null);
                break;

            case 451:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // Passing false to setUpBatchTable rebuilds the batch table after editing the
                // whole table.
                setUpBatchTable(false);
                if (dynamicData.hasSignatureData())
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                dynamicData.setImagesShown(true);
                break;

            case 108:
                // The timer job is stopped before the form may close on a copy result.
                setTimerJob(false);
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false))
                    exitForm();
                break;

            case 107:
            case 111:
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false))
                    exitForm();
                break;

        }
        // The pending result is dropped once handled so it is not processed a second time.
        resultIntent = null;
    }

    public enum emProcLoading
    {
        setUpBatchTable,
        showEidtBatchView
    }

    /**
     * When showEditView is true, the parsed batch data is handed to the edit view. Otherwise it is
     * merged into this screen's tables and attachments, and the form totals are recalculated.
     */
    private void setUpBatchTable(final boolean showEditView){
        // The loading dialog is keyed by report_dynamicpage's enum, not this class's. The close
        // calls use the same constant so that the matching dialog is dismissed.
        showLocalLoading(report_dynamicpage.emProcLoading.setUpBatchTable);
        // Reading and parsing the cached batch transactions runs off the main thread. Every view
        // change made afterwards is posted back through runOnUiThread.
        new Thread(){
            @Override
            public void run() {
                List<ItemAppTransation> lstItemAppTransation= appMain.getCacheData(report_dynamicpage_batch.TAG, ItemAppCacheData.TypeForCDData.batch,0);
                //report_dynamicpage_batch
                HashMap<String,ItemDynamicTable> mapTableAll=new HashMap<String,ItemDynamicTable>();
                Map mapTableAttach=new HashMap();
                Map mapTableItemAppFile=new HashMap();//key:section name, value:list of ItemAppFile
                List<ItemAppFile> lstItemAppFile=null;
                ItemDynamicSections itemDynamicSection=null;
                ItemDynamicTableRow itemDynamicTableRow=null;
                for(ItemAppTransation item:lstItemAppTransation){
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "item.getTid() = "+item.getTid());
                    // The first five tids are matched ignoring case, but BUNDLE_F_DATA_ADD,
                    // BUNDLE_F_IMG_ADD and BUNDLE_F_FILE_ADD must match case exactly. Changing
                    // either side's case changes which entries are picked up.
                    if(item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")){
                        itemDynamicTableRow= ItemDynamicTableRow.convStringToItem(item.getTdata());
                    }
                    else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")){
                        itemDynamicSection=ItemDynamicSections.convStringToItem(item.getTdata());
                    }else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")){
                        mapTableAttach=ItemFormAttach.convStringToMapList(item.getTdata());

                    }
                    else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
                        lstItemAppFile=ItemAppFile.convStringToList(item.getTdata());
                    }
                    else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
                        mapTableItemAppFile=ItemAppFile.convStringToMapList(item.getTdata());//key:section name, value:list of ItemAppFile
                    }
                    //傳回batch新增的表格資料
                    else if(item.getTid().equals("BUNDLE_F_DATA_ADD")){
                        mapTableAll=ItemDynamicTable.convStringToMap(item.getTdata());
                    }
                    //傳回batch新增的Attach image 資料
                    else if(item.getTid().equals("BUNDLE_F_IMG_ADD")){
                        HashMap map= ItemFormAttach.convStringToMap(item.getTdata());
                        // The additional-image merge keeps the entry already in attachAddMap when
                        // a key repeats, so the first value seen for a key wins. A null parsed map
                        // adds nothing, and a null attachAddMap is simply replaced by the parsed
                        // map.
                        if(attachAddMap==null){
                            attachAddMap=map;
                        }else{
                            if(map!=null){//檢查有無重複資料
                                for (Object c : map.entrySet()) {
                                    Map.Entry entry = (Map.Entry) c;
                                    String key=(String)entry.getKey();
                                    if(!attachAddMap.containsKey(key))
                                        attachAddMap.put(key,map.get(key));
                                }
                            }
                        }
                    }else if(item.getTid().equals("BUNDLE_F_FILE_ADD")){
                        HashMap<String,ItemAppFile> map= ItemAppFile.convStringToMap(item.getTdata());
                        // This follows the same rule as the image merge. Existing keys in
                        // appFileAddMap are never overwritten, and a null parsed map is ignored.
                        if(appFileAddMap==null){
                            appFileAddMap=map;
                        }else{
                            if(map!=null){//檢查有無重複資料
                                for (Object c : map.entrySet()) {
                                    Map.Entry entry = (Map.Entry) c;
                                    String key=(String)entry.getKey();
                                    if(!appFileAddMap.containsKey(key))
                                        appFileAddMap.put(key,map.get(key));
                                }
                            }
                        }

                    }

                }
                // section_sn comes from the last BUNDLE_DYNAMIC_SECTION entry in the cache.
                // Single-value tids such as the row, section, table image data and file lists are
                // overwritten as the loop goes, so the last entry of each kind wins.
                final String section_sn=itemDynamicSection.getSection_sn();
                if(showEditView){
                    // These final copies let the anonymous Runnable capture the locals, which are
                    // reassigned in the loop above and so cannot be captured directly.
                    final HashMap mapTableAllNew=mapTableAll;
                    final ItemDynamicTableRow itemDynamicTableRowNew=itemDynamicTableRow;
                    final Map mapTableAttachNew=mapTableAttach;
                    final Map mapTableItemAppFileNew=mapTableItemAppFile;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The edit path looks the section up again in dynamicData by serial
                            // number instead of using the parsed copy. This way the table is
                            // attached to the section instance that dynamicData itself holds.
                            ItemDynamicSections itemDynamicSectionNew= dynamicData.getSectionBySn(section_sn);
                            dynamicData.setSectionTable(itemDynamicSectionNew,(ItemDynamicTable) mapTableAllNew.get(section_sn));
                            showEidtBatchView(true,itemDynamicTableRowNew,itemDynamicSectionNew,false,false,false,"0", mapTableAllNew,mapTableAttachNew,mapTableItemAppFileNew);
                            closeLocalLoading(report_dynamicpage.emProcLoading.setUpBatchTable);//close loading dialog
                        }
                    });

                }else{
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "mapTableAttach.size()="+mapTableAttach.size());
                    //表格附檔與一般附檔合併

                    if(lstItemAppFile!=null){
                        List<ItemAppFile> lstTableAttach;
                        // When the section already has table files, that same list is extended in
                        // place and put back under section_sn. Otherwise a new list is started.
                        if(mapTableItemAppFile.containsKey(section_sn))
                            lstTableAttach=(List<ItemAppFile>)mapTableItemAppFile.get(section_sn);//新增前，原已存在的list
                        else
                            lstTableAttach=new ArrayList<ItemAppFile>();

                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "lstItemAppFile.size="+lstItemAppFile.size());
                        for (ItemAppFile item:lstItemAppFile){
                            boolean isExit=false;

                            // Files are matched by file_id ignoring case. Files already in the
                            // table list keep their place, and only files whose id is not found
                            // are appended. For example, existing ids A and B merged with b and C
                            // give A, B, C.
                            for (int i = 0; i < lstTableAttach.size(); i++) {
                                ItemAppFile itemNow = lstTableAttach.get(i);
                                if(itemNow.getFile_id().equalsIgnoreCase(item.getFile_id())){
                                    isExit=true;
                                    break;
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "isExit="+isExit);
                            if(!isExit){
                                lstTableAttach.add(item);
                            }
                            if(lstTableAttach.contains(item)){
                                boolean existed=lstTableAttach.contains(item);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "lstTableAttach.contains(obj)="+existed);
                            }


                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "ADD_lstTableAttach.size()="+lstTableAttach.size());
                        mapTableItemAppFile.put(section_sn,lstTableAttach);

                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "mapTableItemAppFile.size()="+mapTableItemAppFile.size());
                    // If mapTableAll, mapTableAttach or mapTableItemAppFile has no entry for
                    // section_sn, null is stored for that section in these maps.
                    dynamicTables.put(section_sn,mapTableAll.get(section_sn));
                    formAttachMap.put(section_sn,(List) mapTableAttach.get(section_sn));
                    appFileMap.put(section_sn,(List) mapTableItemAppFile.get(section_sn));
                    final ItemDynamicSections itemDynamicSectionNew=itemDynamicSection;
                    final HashMap mapTableAllNew=mapTableAll;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dynamicData.updateTable(itemDynamicSectionNew,mapTableAllNew);
                            // This marks the form as changed so that later code can tell that
                            // batch table data was applied.
                            isDataUpdated=true;
                            // Totals for the section are recalculated from the newly applied table
                            // and written into formValueMap and dynamicObjects.
                            dynamicData.setCountTotal(section_sn,mapTableAllNew,formValueMap,dynamicObjects,null);
                            // Only the non-edit path clears the batch cache, and it does so after
                            // the table has been applied. The edit path leaves the cached batch
                            // data in place.
                            clearBatchTableCache();
                            closeLocalLoading(report_dynamicpage.emProcLoading.setUpBatchTable);//close loading dialog
                        }
                    });

                }


            }

        }.start();

    }

    /**
     * Every action button and the footer line start hidden here. The header shows text buttons for
     * back and preview in place of the icon buttons.
     */
    private void setView() {
        creatorText = (TextView) findViewById(R.id.signing_detail_tvCreator);
        creationTimeText = (TextView) findViewById(R.id.signing_detail_tvCreation_dttm);
        jobIdText = (TextView) findViewById(R.id.signing_detail_tvJob_id);
        signButtonQ = (Button) findViewById(R.id.signing_detail_btnSignComments);
        contentLayout2 = (LinearLayout) findViewById(R.id.signing_detail_llDelegateForUser);
        delegateText = (TextView) findViewById(R.id.signing_detail_tvDelegateForUser);
        buttonH = (Button) findViewById(R.id.signing_detail_btnPrev);
        btnAction1 = (Button) findViewById(R.id.signing_detail_btnNext);

        footerLayout = (LinearLayout) findViewById(R.id.signing_detail_llActionButtonLine);
        primaryButtonsLayout = (LinearLayout) findViewById(R.id.signing_detail_llActionButtonLine1);
        submitButton = (Button) findViewById(R.id.signing_detail_btnCancel);
        btnAction3 = (Button) findViewById(R.id.signing_detail_btnReject);
        actionButton = (Button) findViewById(R.id.signing_detail_btnSumitSend);
        actionButton2 = (Button) findViewById(R.id.signing_detail_btnSumitAgree);
        attachButton = (Button) findViewById(R.id.signing_detail_btnDelete);
        actionButton3 = (Button) findViewById(R.id.signing_detail_btnResend);
        cancelButton = (Button) findViewById(R.id.signing_detail_btnAddCc);
        contentLayout = (LinearLayout) findViewById(R.id.signing_detail_llActionButtonLine2);

        centerButton = (Button) findViewById(R.id.signing_detail_btnReply_cc);
        buttonP = (Button) findViewById(R.id.signing_detail_btnRead_reply_cc);
        actionButton4 = (Button) findViewById(R.id.signing_detail_btnRevoke);
        revokeLayout = (LinearLayout) findViewById(R.id.signing_detail_llActionButtonLine3);
        signButtonU = (Button) findViewById(R.id.signing_detail_btnWithdraw);

        {
            tvLeft.setText(R.string.btnBack);
            ivHeadLeft.setVisibility(View.INVISIBLE);
            tvLeft.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.btnPreView);
            ivHeadRight.setVisibility(View.INVISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            btnAction3.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            actionButton2.setVisibility(View.GONE);
            attachButton.setVisibility(View.GONE);
            actionButton3.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            centerButton.setVisibility(View.GONE);
            buttonP.setVisibility(View.GONE);
            actionButton4.setVisibility(View.GONE);
            signButtonU.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);
        }
    }

    ////////////////////////點選附檔顯示動作訊息,選擇開檔或儲存檔案/////////////////////////
    private void showAttachAction(Context mContext, ItemAppFile itemAppFile) {
        String title=getResources().getString(R.string.schedule_jobadd_attached);
        // The list data is built as a text array of two rows: key 0 is the open action and key 1
        // is the save action, and both carry the file id as showData. fileActionHandler receives
        // the chosen row.
        String sData="[{'key':'0','subject':'"+
                getResources().getString(R.string.msg_AttachFileAction_Open)
                + "','showData':'"+itemAppFile.getFile_id()+"'},"
                + "{'key':'1','subject':'"+
                getResources().getString(R.string.msg_AttachFileAction_Save)
                + "','showData':'"+itemAppFile.getFile_id()+"'}]";
        List<ItemListData> lstData= ItemListData.convStringToList(sData);
        // If a dialog is already showing, it returns before creating another, so repeated taps do
        // not stack dialogs. The list data built above is discarded in that case.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog=new DialogFactory().createListDialogGravity(mContext,title, lstData,fileActionHandler,false,true,Gravity.CENTER);
        progressDialog.show();
    }

	/**
	 * 動態生成頁面的適配器
	 */
	class SignPagerAdapter extends PagerAdapter {




		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView((View) pageViews.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {

		}
		@Override
		public int getCount() {
			// the number of pages:
			return pageViews.size();
		}
		@Override
		public int getItemPosition(Object object) {
			// Uses the base result, so the pager keeps existing pages in place on
			// notifyDataSetChanged; changing pageViews needs a new adapter or reset to show new
			// pages.
			return super.getItemPosition(object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView((View)pageViews.get(position));

			// The page view itself is the key object, so isViewFromObject can match it by
			// identity.
			return pageViews.get(position);
		}


		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, so identity comparison is enough; no separate
			// key objects exist.
			return arg0 == arg1;

		}


		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {


		}


		@Override
		public Parcelable saveState() {

			// No state is saved, so pages come only from pageViews after recreation.
			return null;

		}


		@Override
		public void startUpdate(ViewGroup container) {

		}


	}

    /**
     * 顯示表單資料並動態生成頁面
     */
    private void showData(String strAction) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isBackToRoot= " + backToRoot);
        if (backToRoot)
            return;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.itemFormData is null = " + (formData == null));

        if (formData == null || dynamicData == null)
            return;

        dataLoader = new RelateImageLoader(TAG, new ImageHostDelegate(this), executor, dynamicData);

        // Returns while other API actions are still pending, so the page is built only once, by
        // the last action that finishes.
        if (removeListAction(strAction) > 0) {
            return;
        }

        // A pending clear request drops all queued actions and loading indicators and skips
        // building the page for this call.
        if (clearPending) {
            clearPending = false;
            pendingItems.clear();
            clearAllLoading();
            return;
        }

        if (AppUtility.baseDBHelper.hasFormDbExtendIds(dynamicForm.getForm_id(), OfflineDBObject.extendDbType)) {
            setExtendDBPermissionByForm_id(dynamicForm.getForm_id());
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.isCrashRecoverCheck = " + isEditable);

        // Editable forms go through the cached-data check and build their pages there; only the
        // read-only path builds pages directly below.
        if (isEditable) {
            chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_signing);
            return;
        } else {
            dynamicData.setChangeCheck(false);
            dynamicData.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);

            defaultValues.clear();
            List dvalues = formData.getDefault_value();
            for (Object dv : dvalues) {
                defaultValues.add(dv);
            }
            appValues.clear();
            List avalues = formData.getApp_value();

            // Maps each item id to its attribute list across all groups and sections; a duplicate
            // item id keeps the attributes of the last section visited.
            Map<String, List<ItemDynamicItemAttrs>> tmpRules = new HashMap<>();
            for (int i = 0; i < formGroups.size(); i++) {
                ItemDynamicGroup grp = (ItemDynamicGroup) formGroups.get(i);
                for (int j = 0; j < grp.getSections().size(); j++) {
                    ItemDynamicSections s2 = grp.getSections().get(j);
                    for (ItemDynamicItems item : s2.getItems()) {
                        tmpRules.put(item.getItem_id(), item.getItem_attrs());
                    }
                }
            }
            // init CountUtilities
            if (CountUtilities.checkIsCount(formGroups)) {
                // The counter is first built from the app values and item rules, then released
                // before setItems and rebuilt from formGroups alone further down.
                dynamicData.countUtilities = new CountUtilities(avalues, tmpRules);
            }

            // Each app value is copied into appValues and merged into defaultValues in one pass,
            // so a default matched by several app values ends with the last one's value and
            // source.
            for (ItemJobFormValue av : (List<ItemJobFormValue>) avalues) {
                appValues.add(av);
                boolean with_default_value = false;
                for (ItemJobFormDefaultValue dv : (List<ItemJobFormDefaultValue>) defaultValues) {
                    // An app value overrides a default only when both the item id
                    // (case-insensitive) and the row_sn match; the same item id on a different
                    // table row stays separate.
                    if (av.getItem_id().equalsIgnoreCase(dv.getItem_id()) && av.getRow_sn() == dv.getRow_sn()) {
                        dv.setItem_value(av.getItem_value());
                        dv.setIsAppValue(true);
                        dv.setItem_source(av.getItem_source());
                        with_default_value = true;
                    }
                }

                // An app value with no matching default is added as a new editable entry ("N"
                // read-only), so values the form template does not predefine are still shown.
                if (!with_default_value) {
                    ItemJobFormDefaultValue vals = new ItemJobFormDefaultValue();
                    vals.setItem_id(av.getItem_id());
                    vals.setItem_type(av.getItem_type());
                    vals.setItem_value(av.getItem_value());
                    vals.setRow_sn(av.getRow_sn());
                    vals.setIs_readonly("N");
                    vals.setIsAppValue(true);
                    vals.setItem_source(av.getItem_source());
                    defaultValues.add(vals);
                }
            }

            // 只保留有 app_value 的預設值
            if (avalues.size() > 0) {
                // When the server sent any app values, only entries marked as app values survive,
                // so a default with no matching app value is dropped. With no app values at all,
                // every default value is kept unchanged.
                List oldDV = defaultValues;
                defaultValues = new ArrayList();
                for (ItemJobFormDefaultValue dv : (List<ItemJobFormDefaultValue>) oldDV) {
                    if (dv.getIsAppValue()) {
                        defaultValues.add(dv);
                    }
                }
            }
            // Restores the form data's default-value list to the untouched list read at the start;
            // the merged and filtered entries go only to dynamicData, not back into formData.
            formData.setDefault_value(dvalues);

            if (dynamicData.countUtilities != null) {
                dynamicData.releaseCounter();
            }
            dynamicData.setItems(defaultValues);

            tvHeadTitle.setText(dynamicForm.getForm_name());

            // ----------動態生成介面---------------------
            pageViews = new ArrayList();

            if (CountUtilities.checkIsCount(formGroups)) {
                // init CountUtilities
                dynamicData.countUtilities = new CountUtilities(formGroups);
            }

            for (int i = 0; i < formGroups.size(); i++) {
                ItemDynamicGroup grp = (ItemDynamicGroup) formGroups.get(i);
                pageViews.add(setDynamicView(grp));
            }


            dynamicData.setObjects(dynamicObjects);

            dynamicData.setExtras(formValueMap);


            // 因為表格特性,有需計算的要算出來
            dynamicData.doShowCalculate(dynamicObjects, formValueMap, false);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".showData.mTextViews.length", "增加頁簽顯示圖示");
            rootLayout = (RelativeLayout) findViewById(R.id.signing_detail_rlPage);

            // Page dots are shown only when there are at least two pages; a single page hides the
            // whole dot bar.
            if (pageViews.size() > 1) {
                containerLayout = (LinearLayout) findViewById(R.id.signing_detail_llDot);
                dotText = (TextView) findViewById(R.id.signing_detail_tvDot);
                dotStrings = new String[pageViews.size()];
                //初始化頁碼
                if (currentPage > 0) {
                    setPageDot(currentPage);
                } else {
                    setPageDot(0);
                }

            } else {
                rootLayout.setVisibility(View.GONE);
            }

            pager = (ViewPager) findViewById(R.id.signing_detail_vpViewpager);

            // 設置填寫頁面卡的適配器並開始動態生成填寫介面
            pager.setAdapter(new SignPagerAdapter());
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    setPageDot(position);
                }
            });

            pager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onViewAttachedToWindow");
                    // The relayout flag is cleared before requesting layout so the next attach
                    // does not relayout again unless the flag is set anew.
                    if (dynamicData.isNeedRelayout()) {
                        dynamicData.setNeedRelayout(false);//做完要釋放

                        view.setWillNotDraw(false);
                        view.requestLayout();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".Crosstabs", "LayoutChange");
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {

                }
            });


            //region 恢復狀態操作

            if (hasRestoreState) {
                //viewPage 還原走到那一頁
                if (currentPageValue > 0) {
                    pager.setCurrentItem(currentPageValue);
                }

                // 從子Activity回來時，把暫存的項目值重新設定回去
                for (String itemKey : (ArrayList<String>) itemKeys) {

                    for (ItemDynamicObject dynamicObject : (List<ItemDynamicObject>) dynamicObjects) {

                        //找到之前暫存到dynamicItem，再做重現回復
                        if (itemKey.contentEquals(dynamicObject.getObject_id())) {

                            switch (dynamicObject.getObjectType()) {

                                case ImageItem: {

                                    View imageViewTag =
                                            (View) dynamicObject.getObject();

                                    currentImage =
                                            (ImageView) imageViewTag.getTag(R.id.tag_image_view_main);

                                    if (currentImage != null) {
                                        // The pending attachment is applied once and then cleared,
                                        // so a later restore pass does not attach the same photo
                                        // again.
                                        if (pendingAttach != null && imageFileUtility != null) {

                                            // The image view gets a clone, so later edits to the
                                            // view's data do not change the pending attachment
                                            // object.
                                            currentImage.setTag(R.id.tag_image_data, pendingAttach.buildClone());

                                            currentImage.setImageDrawable(imageFileUtility.getSmallDrawable(pendingAttach.getAtt_path()));
                                            boolean uplOriginal = imageFileUtility.isOriginalBigPhoto(pendingAttach.getAtt_path());
                                            pendingAttach = null;

                                            ImageView imageViewTagDel = (ImageView) currentImage.getTag(R.id.tag_image_view_delicon);
                                            TextView imageViewTagTxt = (TextView) currentImage.getTag(R.id.tag_image_view_text);
                                            TextView imageViewTagOri = (TextView) currentImage.getTag(R.id.tag_image_view_original);
                                            imageViewTagDel.setVisibility(View.VISIBLE);
                                            imageViewTagTxt.setVisibility(View.GONE);

                                            // The "original" label shows only when the file is the
                                            // original large photo rather than a reduced copy.
                                            if (uplOriginal) {
                                                imageViewTagOri.setVisibility(View.VISIBLE);
                                            } else {
                                                imageViewTagOri.setVisibility(View.GONE);
                                            }

                                        }
                                    }
                                    // Runs even when no image view was found; currentImage is then
                                    // null here.
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setImageItemOnClick.mImageItemData=" + currentImage.getId());
                                }
                                break;

                                case SingleText:
                                case MutliText:
                                case RadioBox:
                                case Locate: {

                                    currentEditText = (EditText) dynamicObject.getObject();
                                }
                                break;
                                case Signature: {

                                    View v = (View) dynamicObject.getObject();
                                    ImageView iv = (ImageView) v.getTag(R.id.tag_image_view_main);
                                    if (iv != null) {
                                        imageViewSecond = iv;
                                    }
                                }
                                break;
                                case FileItem: {
                                    View v = (View) dynamicObject.getObject();
                                    if (v != null) {
                                        clickedView = v;
                                    }

                                    // A file view is bound only when a file was picked before
                                    // leaving; the stored view is then cleared so it is bound
                                    // once.
                                    if (clickedView != null && currentFile != null && imageFileUtility != null) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + currentFile.getFile_source_path());
                                        dynamicData.bindFileView(clickedView, currentFile, attachList);
                                        clickedView = null;
                                    }
                                }
                                break;
                            }
                            // 找到第一個相符的項目後換下一個暫存鍵
                            break;
                        }
                    }
                }
            }
            //endregion 恢復狀態操作

            procInitLoadFinish(false);
        }
    }

    /**
     * 從服務更新來的表單 要檢查
     */
    private void showDataBeforeCheckExtendDB(List lstSqlite_ver, boolean isUpdateFormUseDB) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + formData.getForm_id());
        String strAction = NowApiJobStatus.syncDB.name();

        // Registers syncDB as pending before removing get_doc_detail, so the pending list never
        // empties between the two steps.
        addListAction(strAction);
        removeListAction(NowApiJobStatus.get_doc_detail.name());

        boolean isSuccess = true;
        boolean isLstSqlite_verEmpty = false;
        //底下為更新表單資料(如果有更新)
        if (isUpdateFormUseDB) {
            final String strFormName = dynamicForm.getForm_name();
            isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(dynamicForm.getForm_id(), strFormName, lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));

            if (!isSuccess) {
                //更新表單版本檔有問題
                this.showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
            } else {
                // After a successful version update, an empty or null version list means the form
                // uses no extended DB, so the need-update check is skipped.
                isLstSqlite_verEmpty = (lstSqlite_ver == null || lstSqlite_ver.size() == 0);
            }
        }
        // On failure an error is shown and the page is not built here.
        if (isSuccess) {
            boolean isNeedUpdate = false;
            if (!isLstSqlite_verEmpty) {
                isNeedUpdate = AppUtility.baseDBHelper.checkFormDBNeedUpdate(dynamicForm.getForm_id(), true);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
                if (isNeedUpdate) {
                    callSyncDBData(dynamicForm.getForm_id());
                }
            }
            // The page is built now only if no DB sync started; otherwise building is left to the
            // sync's completion.
            if (!isNeedUpdate) {
                //表單資料不需要更新時 直接呼叫顯示
                this.showData(strAction);
            }
        }
    }

    /**
     * Passes null for the two trailing arguments of the full overload.
     */
    private void showEidtBatchView(boolean canDeleteRow, ItemDynamicTableRow row, ItemDynamicSections section, boolean appFormIsFlow, boolean isAdd, boolean isReadOnly, String strFormShowSerial, HashMap mapTableExtendParam) {
        showEidtBatchView(canDeleteRow, row, section, appFormIsFlow, isAdd, isReadOnly, strFormShowSerial, mapTableExtendParam, null, null);
    }

    private void showEidtTableRowView(ItemDynamicTableRow row, ItemDynamicSections section, boolean isHiddenDel, boolean appFormIsFlow, boolean isAdd, String strFormShowSerial) {
        Intent intentObject = new Intent();
        Bundle bundleObject = new Bundle();

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");
        // Cache data of the row dialog at the next activity level is cleared first, so data from
        // an earlier row does not leak into this one.
        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
        List transactions = new ArrayList();

        if (formData != null) {
            transactions.add(appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(formData)));
            bundleObject.putString("BUNDLE_FORM_SN", formData.getForm_sn());
            bundleObject.putString("BUNDLE_FORM_ID", formData.getForm_id());
            bundleObject.putString("BUNDLE_REPLY_USER_ID", formData.getReply_user_id());
        }
        // These entries read formData even when it is null, unlike the guarded block above.
        bundleObject.putString("BUNDLE_FORM_TYPE", formData.getForm_type());
        bundleObject.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_Signing.name());
        bundleObject.putString("BUNDLE_IMG_FORDER", dynamicForm.getForm_id());

        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(row)));
        transactions.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));

        bundleObject.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", isHiddenDel);//表格可否列減
        bundleObject.putBoolean("BUNDLE_ISFLOW", appFormIsFlow);
        bundleObject.putString("BUNDLE_F_SHOW_SERIAL", strFormShowSerial);
        // Only attachments whose file id matches an image column of this row are sent, taking the
        // first match per column; a row with no image values gets an empty list.
        if (formAttachMap.containsKey(section.getSection_sn()) && row != null) {
            List imgAttachs = (List) formAttachMap.get(section.getSection_sn());
            List tmpImgAttachs = new ArrayList();
            if (row.getRow_col() != null && imgAttachs != null) {
                for (ItemDynamicTableCol col : row.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem && col.getCol_value() != null) {
                        for (ItemFormAttach a : (List<ItemFormAttach>) imgAttachs) {
                            if (col.getCol_value().equalsIgnoreCase(a.getFile_id())) {
                                tmpImgAttachs.add(a);
                                break;
                            }
                        }
                    }
                }
            }

            transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(tmpImgAttachs)));

        }
        if (appFileMap.containsKey(section.getSection_sn()) && row != null) {
            List appAttachs = (List) appFileMap.get(section.getSection_sn());

            List tmpAppAttachs = new ArrayList();
            if (row.getRow_col() != null && appAttachs != null) {
                for (ItemDynamicTableCol col : row.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem && col.getCol_value() != null) {
                        for (ItemAppFile a : (List<ItemAppFile>) appAttachs) {
                            // File columns are matched with isFirstValueEqual rather than an
                            // equality test on the whole column value.
                            if (dynamicData.isFirstValueEqual(col.getCol_value(), a.getFile_id())) {
                                tmpAppAttachs.add(a);
                                break;
                            }
                        }
                    }
                }
            }

            transactions.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(tmpAppAttachs)));
        }

        //儲存Attr
        dynamicData.storeItemValues(dynamicObjects);

        int showRowIndex = 0;
        // For a new row the index is the current row count: a table with 3 rows gives index 3, the
        // position the new row takes.
        if (isAdd) {
            bundleObject.putString("BUNDLE_ACTION", "ADD");
            if (dynamicTables.containsKey(section.getSection_sn())) {
                ItemDynamicTable table = (ItemDynamicTable) dynamicTables.get(section.getSection_sn());

                if (table != null && table.getTb_row() != null) {
                    showRowIndex = table.getTb_row().size();
                }
            }
        } else {
            bundleObject.putString("BUNDLE_ACTION", "UPD");
            if (dynamicTables.containsKey(section.getSection_sn())) {
                ItemDynamicTable table = (ItemDynamicTable) dynamicTables.get(section.getSection_sn());

                if (table != null && table.getTb_row() != null) {
                    // For an update the index is the position of the row with the same id,
                    // case-insensitive; if no row matches it ends equal to the row count.
                    for (ItemDynamicTableRow r : table.getTb_row()) {
                        if (r.getRow_id().equalsIgnoreCase(row.getRow_id())) {
                            break;
                        }
                        showRowIndex++;
                    }
                }
            }
        }
        bundleObject.putInt("BUNDLE_ROW_INDEX", showRowIndex);

        bundleObject.putSerializable("BUNDLE_COUNTUTILITIES", dynamicData.countUtilities);
        bundleObject.putString("BUNDLE_JOBSN", jobSn);
        bundleObject.putString("BUNDLE_CustCode", custCode);
        bundleObject.putString("BUNDLE_ContractCode", contractCode);

        bundleObject.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicData.collectSectionData(section));

        // Large payloads go through the cache at the next activity level rather than the Intent
        // bundle; the dialog gets that level in BUNDLE_LEVEL_INDEX to find them.
        appMain.setCacheDataByType(report_dynamicpage_table_dialog.TAG, transactions, false, iActivityLevelNext);
        bundleObject.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

        intentObject.putExtras(bundleObject);

        intentObject.setClass(this, report_dynamicpage_table_dialog.class);
        // Request code 171 identifies this dialog's result when it comes back.
        startActivityForResult(intentObject, AppConfig.ID_SCHEDULE_DYNAMIC_TABLEROW);
    }

    private void showEixtConfirmMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancelForm();
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    private void showLocalLoading(report_dynamicpage.emProcLoading paramemProcLoading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + paramemProcLoading.name());
        // Each call records its stage name, so a stage shown twice is listed twice; stages other
        // than the two below are recorded but show no dialog.
        loadingList.add(paramemProcLoading.name());
        switch (paramemProcLoading) {
            case setUpBatchTable:
                this.showLoading(context, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
            case showEidtBatchView:
                this.showLoading(context, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
        }
    }

    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        // Without a location service there is nothing to wait for, so no blocking dialog is shown.
        if (locationService == null) return;
        AppBaseActivity.LoadingMessage msgLoadWaiting = AppBaseActivity.LoadingMessage.msgLocationWaiting;
        // The dialog is cancelable here, unlike the other loading dialogs, and cancelling it stops
        // the location request through cancelListener.
        this.showLoading(this, msgLoadWaiting, true, cancelListener);
        this.changeLoadingMsg(msgLoadWaiting, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    private void showMediaTypeSelect(final Context activityContext, ItemAppFile appFile) {
        // The list is built only once. Every item's show data is set to the current file id.
        if (mediaTypeItems == null || mediaTypeItems.size() == 0) {
            for (AppUtility.emMediaType media_type : AppUtility.emMediaType.values()) {
                ItemListData mediaTypeItem = new ItemListData();
                mediaTypeItem.setKey(media_type.getCode());
                mediaTypeItem.setSubject(this.getResources().getString(media_type.getTypeName()));
                mediaTypeItem.setShowData(appFile.getFile_id());
                mediaTypeItems.add(mediaTypeItem);
            }
        }
        for (Object itemListData : mediaTypeItems) {
            ((ItemListData) itemListData).setShowData(appFile.getFile_id());
        }

        ((Activity) activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog while one is already showing, so repeated taps do not stack
                // list dialogs.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }
                progressDialog = new DialogFactory().createListDialogGravity(activityContext, "", mediaTypeItems, mediaTypeHandler, false, true, Gravity.CENTER);
                progressDialog.show();
            }
        });
    }

    private void showPreView() {
        // The attachment joins and the cache writes run off the UI thread. The loading dialog, the
        // activity start and closeLoading are posted back to it.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(signing_detail.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                // Attachments and app files are merged with their maps before they are serialized,
                // so the preview sees the current set.
                attachList2 = joinFormAttach(attachList2, formAttachMap);
                appFileList = joinFormAppFile(appFileList, appFileMap);

                // Stale preview data at the next level is cleared first, so a key left out below,
                // such as the reply id, cannot survive from an earlier preview.
                appMain.removeCacheDataByType(report_dynamicpage_preview.TAG, false, iActivityLevelNext);
                List li = new ArrayList<>();
                li.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(dynamicForm)));
                li.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(formData)));
                li.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(attachList2)));
                // "N" makes the preview use the form and attachments passed here rather than
                // fetching them again.
                li.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "N"));
                li.add(appMain.createTransaction("BUNDLE_Image_Folder", AppConfig.ImgActionType.img_Signing.name()));
                li.add(appMain.createTransaction("BUNDLE_ItemAppFile", ItemAppFile.convListToString(appFileList)));
                // The reply id and the export flags are sent only when the document is completed
                // or can be exported to PDF.
                if (docDetail.getIs_completed() || docDetail.gettCan_export_pdf()) {
                    li.add(appMain.createTransaction("BUNDLE_Reply_ID", docDetail.getReply_id()));
                    li.add(appMain.createTransaction("BUNDLE_IS_Completed", docDetail.getIs_completed() ? "Y" : "N"));
                    li.add(appMain.createTransaction("BUNDLE_IS_Can_export_pdf", docDetail.gettCan_export_pdf() ? "Y" : "N"));
                }
                appMain.putCacheDataByType(report_dynamicpage_preview.TAG, li, false, iActivityLevelNext);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                        intent.putExtras(bundle);
                        intent.setClass(signing_detail.this, report_dynamicpage_preview.class);
                        // Request code 122 marks the preview; 123 marks a signature, 311 comments,
                        // 313 reject and 317 revoke.
                        startActivityForResult(intent, AppConfig.ID_REPORT_PREVIEW);
                        closeLoading();
                    }
                });
            }
        }.start();
    }

    private void showSignature(String title, String type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature_type", type);
        bundle.putString("signature_title", title);
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, report_dynamicpage_signature.class);
        startActivityForResult(intent, AppConfig.ID_REPORT_SIGNATURE);
    }

    private void swapDBFile(String fileName) {
        callChangeExtendDB(fileName);
    }

    private void updateRelationCustcode(ItemFormData itemFormData) {
        String relationCustCode = this.dynamicData.getRelationCustCode(false);
        // A null relation code leaves the form data's existing value untouched.
        if (relationCustCode != null) {
            itemFormData.setRelation_custcode(relationCustCode);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetAddress(String address) {
    }

    @Override
    public void callbackgetCoordinate(ItemPlace place) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetCoordinate()");
        this.currentPlace = place;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(4)");

        // Only the first coordinate after setup launches the camera. Later fixes only update
        // currentPlace, and the timeout is raised to 20000 ms (20 s) for them.
        if (!this.initialized) {
            this.initialized = true;
            locationService.setLocationTimeout(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        this.locationService.stopLocation();
        // Even when location fails, the camera may still open, with a location-error text passed
        // in place of the place.
        if (this.locationService.shouldLaunchCamera()) {
            String msgContent = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(context);
            bundleLocationLaunchCamera(msgContent);
        }
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace place) {
    }

    public void confirmFlowChange(boolean isFormChange) {
        String message;
        if (isFormChange) {
            message = this.getResources().getString(R.string.msg_form_flow_change);
        } else {
            message = this.getResources().getString(R.string.msg_form_flow_version_change);
        }

        // There is only a Yes button and the dialog cannot be dismissed by touching outside, so
        // the user must accept the change. The form then becomes read-only, the batch-table cache
        // is dropped, and the data is shown again.
        new AlertDialog.Builder(this.context).setTitle(R.string.dlg_WarnTitle).setMessage(message).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isEditable = false;
                        clearBatchTableCache();
                        showData(null);
                    }
                }
        ).show().setCanceledOnTouchOutside(false);
    }

    public void openRevoke() {
        // Clears any earlier revoke data at the next level before the current document detail is
        // stored for the revoke screen.
        appMain.removeCacheDataByType(signing_detail_revoke.TAG, false, iActivityLevelNext);
        List li = new ArrayList<>();
        li.add(appMain.createTransaction("BUNDLE_DOC_DETAIL", InfoGetDocDetail.convItemToString(docDetail)));
        appMain.putCacheDataByType(signing_detail_revoke.TAG, li, false, iActivityLevelNext);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_DATA_ID", docDetailParam.getId());
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(signing_detail.this, signing_detail_revoke.class);
                startActivityForResult(intent, AppConfig.ID_SIGNING_REVOKE);
            }
        });
    }

    public void openReject() {
        appMain.removeCacheDataByType(signing_detail_reject.TAG, false, iActivityLevelNext);
        List li = new ArrayList();
        li.add(appMain.createTransaction("BUNDLE_DOC_DETAIL", InfoGetDocDetail.convItemToString(docDetail)));
        appMain.putCacheDataByType(signing_detail_reject.TAG, li, false, iActivityLevelNext);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_DATA_ID", docDetailParam.getId());
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                // Documents with is_flowform2 "Y" (case-insensitive) open SigningRejectActivity
                // and get the current nodes as JSON. All others open signing_detail_reject.
                if("Y".equalsIgnoreCase(docDetail.getIs_flowform2())){
                    intent.putExtra("current_nodes_json",ItemCurrent_nodes.convListToJSONArray(docDetail.getCurrent_nodes()).toString());
                    intent.setClass(context, SigningRejectActivity.class);

                }else {
                    intent.setClass(context, signing_detail_reject.class);
                }
                startActivityForResult(intent, AppConfig.ID_SIGNING_REJECT);
            }
        });
    }

    public void openComments() {
        appMain.removeCacheDataByType(signing_detail_comments.TAG, false, iActivityLevelNext);
        List li = new ArrayList<>();
        li.add(appMain.createTransaction("BUNDLE_Comments", ItemDoc_comments.convListToString(docDetail.getDoc_comments())));
        appMain.putCacheDataByType(signing_detail_comments.TAG, li, false, iActivityLevelNext);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(signing_detail.this, signing_detail_comments.class);
                startActivityForResult(intent, AppConfig.ID_SIGNING_COMMENT);
            }
        });
    }

    public void showMoreActions() {
        if (docDetail == null) {
            return;
        }

        // Always true after the early return above.
        if (docDetail != null) {
            List actionItems = moreActionItems(context, docDetail);
            String stringTitle = this.getResources().getString(R.string.sign_detail_btn_more);

            // A new dialog is created only when none is showing, so repeated taps do not open a
            // second one.
            if (actionDialog == null || !actionDialog.isShowing()) {
                actionDialog = new DialogFactory().createListDialogGravity(this, stringTitle, actionItems, moreActionHandler, false, true, Gravity.LEFT);
                actionDialog.show();
            }
        }
    }

    /** The More entries the document allows (the attendance detail lists them too). */
    static List moreActionItems(Context context, InfoGetDocDetail docDetail) {
        List actionItems = new ArrayList();
        for (AddCcActionType type : AddCcActionType.values()) {
            boolean allowed = false;
            switch (type) {
                case Add_forward:
                    allowed = docDetail.getCan_additional_sign_forward();
                    break;
                case Add_inplace:
                    allowed = docDetail.getCan_additional_sign_inplace();
                    break;
                case Add_cc:
                    allowed = docDetail.getCan_cc();
                    break;
            }

            // Actions the document does not allow are left out, so the dialog can open with an
            // empty list.
            if (!allowed) continue;

            ItemListData actionItem = new ItemListData();
            // The key is the enum index as text; the handler can map it back with
            // getAddCcActionTypeByIndex.
            actionItem.setKey("" + type.getIndex());
            actionItem.setSubject(context.getString(type.getTitleRes()));
            actionItem.setIsSelect(false);
            actionItems.add(actionItem);
        }
        return actionItems;
    }

    public void openCcReply() {
        if (this.docDetail != null) {

            // Documents with is_flowform2 "Y" use the reply-CC list screen directly and skip the
            // merge below.
            if("Y".equalsIgnoreCase(this.docDetail.getIs_flowform2())){
                showReplyCcList();
                return;
            }

            List bpmCcSignList = this.docDetail.getCc_list_for_reply_sign();
            List callbackCcReplyList = this.docDetail.getCc_list_for_reply();
            List mergedCcList = mergeCcList(bpmCcSignList, callbackCcReplyList);
            // The merged CC list decides the flow. With no entries a toast is shown (80 is passed
            // to showToast). With one entry the reply starts directly. With more, the user picks
            // from SigningCCReplyList.
            if (mergedCcList == null || mergedCcList.size() == 0) {
                showToast(getResources().getString(R.string.sign_list_msg_replycc_none), 80);
            } else if (mergedCcList.size() == 1) {
                startCcReply((ItemCc_list_for_reply_sign) mergedCcList.get(0));
            } else if (mergedCcList.size() > 1) {
                ParamGetCcListForReply param = new ParamGetCcListForReply();
                // The bpm document id, not the detail request's id, is sent as the request id.
                param.setId(String.valueOf(this.docDetail.getBpm_doc_id()));
                param.setDelegate_for_user_sn(this.docDetail.getDelegate_for_user_sn());

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_P_ParamGetCcListForReply", ParamGetCcListForReply.convItemToString(param));
                bundle.putString("BUNDLE_P_CC_DATA", ItemCc_list_for_reply_sign.convListToString(mergedCcList));
                bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(this.context, SigningCCReplyList.class);
                activityLauncher.launch(intent);
            }
        }
    }

    public void confirmDeleteDoc(String docId) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.sign_detail_delete_msg_confirm).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second argument is passed as true when the user has confirmed;
                        // cancelDoc below gets the same flag.
                        deleteDoc(docId, true);
                    }
                }
        ).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void confirmCancelDoc(final ParamCancelDoc paramCancelDoc) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.sign_detail_cancel_msg_confirm).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDoc(paramCancelDoc, true);
                    }
                }
        ).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoFromGallery", "Start");
        galleryMode = true;
        cameraMode = false;

        // A watermark album setting other than "Y" drops the watermark for gallery picks. When the
        // key is absent, the current watermark info is kept. A key mapped to null throws a
        // NullPointerException.
        if (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            String watermarkAlbum = (String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode());
            Objects.requireNonNull(watermarkAlbum);
            if (!watermarkAlbum.equalsIgnoreCase("Y")) {
                waterMarkInfo = null;
            }
        }

        List<String> permissionLacks = new ArrayList();

        if (!galleryMode) {
            boolean isFineAccessLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isCoarseAccessLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (this.launchFlag && !isFineAccessLocationPermission && !this.locationOptional) {
                permissionLacks.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (this.launchFlag && !isCoarseAccessLocationPermission && !this.locationOptional) {
                permissionLacks.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        if (!permissionLacks.isEmpty()) {
            // Request code 3021 marks this as the gallery permission request, so the permission
            // result can resume the gallery flow.
            ActivityCompat.requestPermissions(this, permissionLacks.toArray(new String[permissionLacks.size()]), 3021);
        } else {
            if (this.launchFlag && !galleryMode) {
                if (this.locationService == null) {
                    if (this.locationSaveEnabled)
                        this.locationService = new OsmLocationService(this, this.gpsInfoType, this, true);
                    else if (this.useAltLocation)
                        this.locationService = new FusedLocationService(this, this.defaultGpsType, this, true);
                    else
                        showGooglePlayMissingMessage(this.context, true);
                    this.locationService.initialize();
                }

                if (this.locationService.isProviderEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + this.currentPlace);
                    // The same rule as in the camera flow: launch now when a place is known or
                    // location is optional, otherwise show the loading dialog.
                    if (this.currentPlace != null || this.locationOptional)
                        bundleLocationLaunchCamera();
                    else {
                        this.initialized = false;
                        showLocationLoadingDialog();
                    }

                    if (!this.locationService.isConnected())
                        this.locationService.connect();
                } else {
                    // Built on the UI thread. The dialog cannot be cancelled, so the user must
                    // either stop or continue. Continuing stamps a GPS-disabled placeholder text
                    // in place of the location.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            signing_detail.this.locationService.stopLocationUpdates();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The placeholder text is localized through the context.
                                    String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(context);
                                    bundleLocationLaunchCamera(locationErr);
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
            } else
                launchGallery();
        }
    }

    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
        galleryMode = false;
        cameraMode = true;

        // The same rule holds for the camera: only "Y" keeps the watermark.
        if (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            String watermarkCamera = (String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode());
            Objects.requireNonNull(watermarkCamera);
            if (!watermarkCamera.equalsIgnoreCase("Y")) {
                waterMarkInfo = null;
            }
        }

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                List<String> permissionLacks = new ArrayList();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionLacks.add(Manifest.permission.CAMERA);
                }
                // Write access to shared storage is requested only up to API 28. From API 29 the
                // photo goes through scoped media instead.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionLacks.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (!this.galleryMode) {
                    boolean isFineAccessLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isCoarseAccessLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (this.launchFlag && !isFineAccessLocationPermission && !this.locationOptional) {
                        permissionLacks.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (this.launchFlag && !isCoarseAccessLocationPermission && !this.locationOptional)
                        permissionLacks.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }

                if (!permissionLacks.isEmpty()) {
                    // Request code 3023 marks the camera permission request. The method returns
                    // here and nothing is launched until permissions are granted.
                    ActivityCompat.requestPermissions(this, permissionLacks.toArray(new String[permissionLacks.size()]), 3023);
                    return;
                }

                // On API 29 and later photoFilePath holds a content URI string. Below that it
                // holds an absolute file path, so readers of this field must handle both forms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    photoFilePath = new ScopedMediaProvider(this)
                            .getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
                } else {
                    File fileOnly = FileUtility.getAlbumDir(cameraDirPath);
                    if (fileOnly == null) {
                        // The IOException is caught below and shown as a camera failure toast. No
                        // file path is set in that case.
                        throw new IOException(cameraDirPath + " Path fail!");
                    } else {
                        photoFilePath = new File(fileOnly, getPhotoFileName()).getAbsolutePath();
                    }
                }
                // With a location watermark the camera is launched once the location is resolved below
                if (!this.launchFlag || this.galleryMode)
                    launchCamera(photoFilePath, this.launchFlag);
            } catch (ActivityNotFoundException | IOException aex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", aex.toString());// 失敗
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            // The location branch runs after the try block, even when preparing the photo path
            // failed.
            if (this.launchFlag && !this.galleryMode) {
                if (this.locationService == null) {
                    if (this.locationSaveEnabled) {
                        this.locationService = new OsmLocationService(this, this.gpsInfoType, this, true);
                    } else if (this.useAltLocation) {
                        this.locationService = new FusedLocationService(this, this.defaultGpsType, this, true);
                    } else {
                        showGooglePlayMissingMessage(this.context, true);
                    }
                    this.locationService.initialize();
                }
                if (this.locationService.isProviderEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + this.currentPlace);
                    // The camera waits for a resolved place unless location is optional. While
                    // waiting, initialized is reset and a loading dialog is shown.
                    if (this.currentPlace == null && !this.locationOptional) {
                        this.initialized = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    if (!this.locationService.isConnected()) {
                        this.locationService.connect();
                    }
                } else {
                    // Same choice as in the gallery flow. Continuing without GPS uses the
                    // GPS-disabled replacement text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(signing_detail.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            signing_detail.this.locationService.stopLocationUpdates();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(context);
                                    bundleLocationLaunchCamera(locationErr);
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
            }
        } else
            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle), getResources().getString(R.string.schedule_note_photo_err_without_sd));
    }

    protected void doTakeVideo() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");

        try {
            Intent theIntent = new Intent();
            // CLEAR_TOP is set so that an existing VideoCapture instance above this screen is
            // reused rather than stacked.
            theIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            theIntent.setClass(this.context, VideoCapture.class);
            // The result comes back through activityLauncher, which must be registered before this
            // runs.
            activityLauncher.launch(theIntent);
        } catch (ActivityNotFoundException ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException=" + ex.toString());// 失敗
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), Gravity.BOTTOM);
        }
    }

    public void showSubmitDialog(AddCcActionType addCcActionType) {
        List mergeAttachList = AppBaseActivity.mergeAllAttach(this.attachList2, this.attachAddMap);
        // The check runs on the existing attachments merged with the newly added ones. Submitting
        // is blocked only when attaching is turned off and the storage limit alert applies.
        if (!this.canAttachFile && shouldShowStorageLimitAlert(mergeAttachList, null)) {
            showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
            return;
        }
        String stActionCode = "";
        boolean isSendData = true;
        if (addCcActionType != null) {
            // Only a forward action sends the form data, added images and added files. In-place
            // and cc actions send the document detail alone. With no action type, everything is
            // sent.
            isSendData = addCcActionType == AddCcActionType.Add_forward;
            stActionCode = String.valueOf(addCcActionType.getCode());
        }
        String actionCode = stActionCode;
        // Re-read from the document on every call, so the routing always follows the loaded
        // detail.
        this.isFlowForm2 = "Y".equalsIgnoreCase(this.docDetail.getIs_flowform2());
        final boolean hasFormAction = this.actionButton2.getVisibility() == View.VISIBLE
                || this.actionButton3.getVisibility() == View.VISIBLE
                || this.actionButton.getVisibility() == View.VISIBLE;
        // Flow form 2 documents without a special action go to the agree/assign screen
        final boolean useAgree = isFlowForm2 && isEmptyString(actionCode) && hasFormAction;

        String cacheKey = signing_detail_submit.CACHE_KEY;
        String docDetailBundleKey = "BUNDLE_DOC_DETAIL";
        String formDataBundleKey = "BUNDLE_FORM_DATA";
        // The agree screen reads its data under its own cache key and bundle keys. These names
        // must match what SigningAgreeSubmitActivity reads, or it opens with no document or form
        // data.
        if (useAgree) {
            cacheKey = SigningAgreeSubmitActivity.TAG;
            docDetailBundleKey = "bundle_p_doc_detail";
            formDataBundleKey = "BUNDLE_P_FORM_DATA";
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showSubmitDialog.isSendData = " + isSendData);
        // Cached data for this key at the next activity level is cleared first, so a new submit
        // cannot pick up data left by an earlier one.
        this.appMain.removeCacheDataByType(cacheKey, false, this.iActivityLevelNext);

        List dataList = new ArrayList();
        dataList.add(this.appMain.createTransaction(docDetailBundleKey, InfoGetDocDetail.convItemToString(this.docDetail)));

        if (isSendData) {
            dataList.add(this.appMain.createTransaction(formDataBundleKey, ItemFormData.convItemToString(this.formData)));
            dataList.add(this.appMain.createTransaction("BUNDLE_P_IMG_DATA", ItemFormAttach.convMapToString(this.attachAddMap)));
            dataList.add(this.appMain.createTransaction("BUNDLE_P_FILE_DATA", ItemAppFile.convMapToString(this.appFileAddMap)));
        }

        this.appMain.setCacheDataByType(cacheKey, dataList, false, this.iActivityLevelNext);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_DATA_ID", signing_detail.this.docDetailParam.getId());
                bundle.putString("BUNDLE_P_ACTION_CODE", actionCode);
                bundle.putInt("BUNDLE_LEVEL_INDEX", signing_detail.this.iActivityLevelNext);
                intent.putExtras(bundle);
                if (useAgree) {
                    intent.setClass(signing_detail.this.context, SigningAgreeSubmitActivity.class);
                    // A missing document detail gives -1 as the flow id and an empty delegate.
                    intent.putExtra("extra_bpm_flow_id", signing_detail.this.docDetail == null ? -1 : signing_detail.this.docDetail.getBpm_flow_id());
                    intent.putExtra("extra_delegate_for_user_sn", signing_detail.this.docDetail == null ? "" : signing_detail.this.docDetail.getDelegate_for_user_sn());
                    // When the document has no delegate, the logged-in user stands in as the
                    // approver used to build the approval nodes.
                    String delegateForUserSn = !TextUtils.isEmpty(signing_detail.this.docDetail.getDelegate_for_user_sn())
                            ? signing_detail.this.docDetail.getDelegate_for_user_sn()
                            : signing_detail.this.getLoginUserSn();
                    ArrayList approvalNodes = ApprovalNode.buildApprovalNodes(
                            signing_detail.this.docDetail == null ? null : signing_detail.this.docDetail.getCurrent_nodes(),
                            signing_detail.this.docDetail == null ? null : signing_detail.this.docDetail.getRequired_assign_nodes(),
                            delegateForUserSn);
                    // Groups are built with the localized assign title, the login user and the
                    // delegate (empty when there is none). The result goes to the agree screen as
                    // a parcelable list.
                    ArrayList initialGroups = SignGroup.buildGroups(
                            approvalNodes,
                            signing_detail.this.getString(R.string.sign_assign_title),
                            signing_detail.this.getLoginUserSn(),
                            !TextUtils.isEmpty(signing_detail.this.docDetail.getDelegate_for_user_sn())
                                    ? signing_detail.this.docDetail.getDelegate_for_user_sn()
                                    : "");
                    intent.putParcelableArrayListExtra("extra_assign_nodes", initialGroups);
                } else {
                    intent.setClass(signing_detail.this.context, signing_detail_submit.class);
                }
                // Request code 312 tells the result handler that this came back from a submit
                // screen.
                signing_detail.this.startActivityForResult(intent, AppConfig.ID_SIGNING_SUBMIT);
            }
        });
    }

    public void goWithdraw() {
        // The withdraw screen reads the document detail from the cache under its own tag, at the
        // next level.
        String cacheKey = signing_detail_withdraw.TAG;
        this.appMain.removeCacheDataByType(cacheKey, false, this.iActivityLevelNext);

        List dataList = new ArrayList();
        dataList.add(this.appMain.createTransaction("BUNDLE_DOC_DETAIL", InfoGetDocDetail.convItemToString(this.docDetail)));

        this.appMain.setCacheDataByType(cacheKey, dataList, false, this.iActivityLevelNext);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_DATA_ID", signing_detail.this.docDetailParam.getId());
                bundle.putInt("BUNDLE_LEVEL_INDEX", signing_detail.this.iActivityLevelNext);
                intent.putExtras(bundle);
                intent.setClass(signing_detail.this, signing_detail_withdraw.class);
                // Request code 319 marks a return from the withdraw screen.
                signing_detail.this.startActivityForResult(intent, AppConfig.ID_SIGNING_WITHDRAW);
            }
        });
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return this.alertDialogHelper;
    }

    @Override
    public Context getAppContext() {
        return this.getApplicationContext();
    }

    @Override
    public AppMain getAppMain() {
        // The application object is an AppMain, so the cast holds.
        return (AppMain) this.getApplicationContext();
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return this.formData;
    }

    @Override
    public List getAttachList() {
        return this.attachList2;
    }

    @Override
    public Dialog getDialog() {
        return this.dialog;
    }

    @Override
    public String getGsImageFilePath() {
        return this.currentHtmlPath;
    }

    /**
     * currentIndex serves as the image error counter here. It only grows, through
     * increaseImageErrorCount.
     */
    @Override
    public int getImageErrorCount() {
        return this.currentIndex;
    }

    /**
     * Image loading gives up after 10 errors, counted in currentIndex.
     */
    @Override
    public int getImageErrorCountMax() {
        return 10;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return this.imageFileUtility;
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        // The same utility instance serves both the normal and the form-fix paths.
        return this.imageFileUtility;
    }

    @Override
    public void getImageRunner(String postFileUrl, String localFileName, String saveFileImagePath) {
        this.getImage(postFileUrl, localFileName, saveFileImagePath);
    }

    @Override
    public List getLstDelFile() {
        return this.delImgList;
    }

    @Override
    public List getLstItemLoadImage() {
        return this.imageItems;
    }

    @Override
    public Handler getMainHandler() {
        return this.uiHandler;
    }

    @Override
    public Map getMapTableAttach() {
        return this.formAttachMap;
    }

    /**
     * There is no original text view on this screen, so callers get null.
     */
    @Override
    public TextView getTvOriginalG() {
        return null;
    }

    @Override
    public WebView getWebViewImage() {
        return this.webViewImage;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back is routed through the left title button so both exits share one path. Returning
        // true marks the event as handled.
        rlLeft.performClick();
        return true;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View editText) {
        // The stored activity context is used rather than the one passed in.
        this.hideSoftInputWindow(this.context, editText);
    }

    @Override
    public void increaseImageErrorCount() {
        this.currentIndex++;
    }

    @Override
    public boolean isImageShow() {
        return this.imageShow;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		TraceUtility.TraceType logType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(logType, TAG + "-onActivityResult", "onActivityResult");
		TraceUtility.traceData(logType, TAG + "-onActivityResult", "requestCode=" + requestCode);
		TraceUtility.traceData(logType, TAG + "-onActivityResult", "resultCode=" + resultCode);
		alreadyLaunchCamera = false;

		switch (resultCode) {
		case Activity.RESULT_OK:
			TraceUtility.traceData(logType, TAG, "onActivityResult.requestCode=" + requestCode);
			// Both photo request codes share one handler, which is given the code so it can tell
			// the two sources apart.
			if (requestCode == REQUEST_CAMERA || requestCode == 3021) {
				runGetPhotoItem(requestCode, intent);
			} else if (requestCode == REQUEST_FILE_SELECT) {
				runGetFileItem(intent);
			}
			break;

		case 100:
		case 451:
		case 106:
		case 107:
		case 108:
		case 110:
		case 111:
		case 112:
			// While saved state is still being restored the result cannot be applied yet, so it is
			// stored in the pending fields and only the latest one is kept.
			if(hasRestoreState) {
				pendingRequestCode = requestCode;
				pendingResultCode = resultCode;
				resultIntent = intent;
			} else {
				setResultData(requestCode, resultCode, intent);
			}
			break;

		case 200:
		case 201:
		case 205:
			exitForm();
			break;

		case 202:
		case 1200:
			if(this.docDetail != null) {
				InfoGetDocDetail rec = this.docDetail;
				List<ItemCc_list_for_reply> list = rec.getCc_list_for_reply();
				// More than one reply entry means the document stays open and is reloaded; one
				// entry, none or a null list closes the form. A null docDetail does nothing at
				// all.
				if(list != null && list.size() > 1) {
					callDataDetailTask(docDetailParam);
				} else { // Exit flow
					exitForm();
				}
			}
			break;

		// Result 996 covers two cases: the login was switched, or it was kept and the interrupted
		// server call should be retried.
		case 996: /** Change user login */
			boolean isChange = false;
			if (intent != null && intent.hasExtra("BUNDLE_IS_USER_CHANGE")) {
				isChange = intent.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
			}
			
			// On a user change the flag is passed back up with 996 so every caller can also unwind
			// to the root.
			if (isChange) {
				backToRoot = true;
				Intent returnIntent = new Intent();
				Bundle args2 = new Bundle();
				args2.putBoolean("BUNDLE_IS_USER_CHANGE", isChange);
				returnIntent.putExtras(args2);
				setResult(AppConfig.ACT_LOGIN_SUCC, returnIntent);
				if(dynamicData.countUtilities != null) {
					dynamicData.releaseCounter();
				}
				clearCacheFormData();
				
				finish();
			} else {
				// The status is reset to none before the retry, so a second 996 result cannot
				// repeat the same call.
				switch (apiJobStatus) {
				case cancel_doc:
					apiJobStatus = NowApiJobStatus.none;
					cancelDoc(cancelParam, false);
					break;
				case delete_doc:
					apiJobStatus = NowApiJobStatus.none;
					deleteDoc(docDetailParam.getId(), false);
					break;
				case get_doc_detail:
					/** Refresh forms */
					apiJobStatus = NowApiJobStatus.none;
					callDataDetailTask(docDetailParam);
					break;
				default:
					closeLoading();
					break;
				}
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();
		setContentView(R.layout.signing_detail);
		context = signing_detail.this;

		/** Initialize headbar layout */
		initHeadBar(clickListener, R.string.report_Title_Empty, true, true);

		asyncTask = new AppAsyncTask(this, responseHandler);
		alertDialogHelper = new AlertDialogHelper(this);
		loadingCallback = new ProgressDialogHelper(this);

		if (savedInstanceState != null) {
			getCacheData(savedInstanceState);
		}
		// The setting arrives as a string and only the value 1 turns on location saving; any other
		// number leaves it off, and a value that is not a number throws here.
		if (Integer.valueOf(this.appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)).intValue() == 1) {
			this.locationSaveEnabled = true;
		}
		
		// The alternate location path is used only when location saving is off.
		if (!this.locationSaveEnabled && this.appMain.systemSettings.isAltLocationRequired(context)) {
			this.useAltLocation = true;
		}
		
		intentData = getIntent();
		arguments = getIntent().getExtras();
		asyncTask2 = new AppAsyncTask(context, asyncHandler);

		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
			}
		}; // uiHandler
		executor = Executors.newFixedThreadPool(3);

		/** Register permission reflush receiver */
		IntentFilter pickPermission = new IntentFilter();
		pickPermission.addAction("ExtendDataPermission");
		// From Android 13 a receiver registered at runtime must declare whether it is exported;
		// this one only takes broadcasts from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(reflushReceiver, pickPermission, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reflushReceiver, pickPermission);
		}

		showLoading(context, LoadingMessage.msgLoadWaiting, false, null);

		// After a restore the image helper is built from the restored form id, before the worker
		// thread starts using it.
		if (hasRestoreState && (dynamicForm != null)) {
			imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_Signing.name(), dynamicForm.getForm_id());
		}

		// Item setup and the detail fetch run off the main thread, and all view work is posted
		// back to it. initData always runs after setView and setListener, because both are queued
		// on the UI thread in that order.
		Thread anonymousThread = new Thread() {
			public void run() {
				initItem();
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						setView();
						setListener();
					}
				});

				// With restored state the document is not fetched again; the cached data is shown
				// as it is.
				if (hasRestoreState) {
					runOnUiThread(new Runnable() {
						public void run() {
							initData();
							closeLoading();
						}
					});
				} else {
					loadDocDetail();
					runOnUiThread(new Runnable() {
						public void run() {
							initData();
							closeLoading();
						}
					});
				}
			}
		};
		anonymousThread.start();
	} // onCreate

	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
		// Marking the shared data as cancelled lets background work that is still running stop
		// before it touches a destroyed activity.
		dynamicData.cancelled = true;
		if (locationService != null) {
			locationService.stopLocationUpdates2();
		}
		// Cached data is kept when the instance state was saved, so a recreated activity can
		// restore it. onResume sets isSaveInstance back to false.
		if (isSaveInstance == false) {
			clearSystemReleaseCache();
		}

		/** Unregister permission reflush receiver */
		unregisterReceiver(reflushReceiver);

		if (pendingThread != null && pendingThread.isAlive()) {
			pendingThread.interrupt();
		}

		stopThread(fileThread);
		if (loadingCallback != null) {
			loadingCallback.closeAllRateDialog();
		}
		
		/** ExecutorService */
		if (executor != null) {
			// shutdownNow interrupts running tasks, and clearing the handler stops them from
			// posting to a dead UI.
			executor.shutdownNow();
			executor = null;
			uiHandler = null;
        }
		setActionActivityOfflineDBObjectListener(null);
		asyncTask.setRelease();
		asyncTask2.setRelease();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		String strList = "";
		boolean rationale = false;
		switch (requestCode) {
		case 3023:
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if (permission.equals(Manifest.permission.CAMERA)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					} else if(photoLocationEnabled && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationOptional = true;
						}
					} else if (photoLocationEnabled && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationOptional = true;
						}
					}

					// If the system will not show a rationale for any permission, that usually
					// means "don't ask again" was chosen, so the dialog is told to lead the user
					// to the settings.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
						rationale = true;
					}
				}
			}

			// An empty answer means the request was interrupted: report all required permissions
			if (permissions != null && permissions.length == 0) {
				String requiredList = Manifest.permission.CAMERA;
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
					requiredList = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
				}
				if (locationOptional) {
					strList = requiredList + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
				} else {
					strList = requiredList;
				}
				rationale = true;
			}
			
			// The camera opens only when no required permission was denied.
			if (strList.equalsIgnoreCase("")) {
				doTakePhoto();
			} else {
				if (locationOptional) {
					// Coarse location is appended here only after something was denied, so the
					// dialog lists it along with the other missing permissions.
					strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + Manifest.permission.ACCESS_COARSE_LOCATION);
				}
				// Cleared after use so a stale flag does not carry into the next request.
				locationOptional = false;
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), strList, false, rationale);
			}
			break;
		case 3021:
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if(photoLocationEnabled && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationOptional = true;
						}
					} else if (photoLocationEnabled && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							locationOptional = true;
						}
					}

					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
						rationale = true;
					}
				}
			}
			if (permissions != null && permissions.length == 0) {
				rationale = true;
			}

			// strList is never filled in the gallery case, so this path always ends in
			// doPickPhotoFromGallery, whatever location answer was given.
			if (!isEmptyString(strList)) {
				locationOptional = false;
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), strList, false, rationale);
			} else {
				doPickPhotoFromGallery();
			}
			break;
		case 7003:
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if (permission.equals(Manifest.permission.CAMERA)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					}

					if (!ActivityCompat.shouldShowRequestPermissionRationale(
							this, permission)) {
						rationale = true;
					}
				}
			}

			// An empty answer is treated as a denial of CAMERA, so the dialog is shown instead of
			// opening the scanner.
			if (permissions != null && permissions.length == 0) {
				strList = Manifest.permission.CAMERA;
				rationale = true;
			}

			if (strList.equalsIgnoreCase("")) {
				showQRcodeScan();
			} else {
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), strList, false, rationale);
			}
			break;
		case 7002:
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];

					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					}

					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						rationale = true;
					}
				}
			}

			if (permissions != null && permissions.length == 0) {
				strList = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				rationale = true;
			}

			if (strList.equalsIgnoreCase("")) {
				doPickFileAction(fileActionType);
			} else {
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), strList, false, rationale);
			}
			break;

		case 7000 : 
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					} 
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						rationale = true;
					}
				}
			}

			if (permissions != null && permissions.length == 0) {
				strList = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				rationale = true;
			}

			if (strList.equalsIgnoreCase("")) {
				// currentHtmlPath must be set before the 7000 request is made, because this uses
				// its value once permission is granted.
				saveImageToSDCard(this, currentHtmlPath);
			} else {
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strList, false, rationale);
			}
			break;

		/** Save photo to download folder */
		case 7001 :
			// Check requested permission
			if (permissions != null && grantResults != null) {
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int result = grantResults[i];
					if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							strList += ((strList.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i]);
						}
					} 
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
						rationale = true;
					}
				}
			}

			if (permissions != null && permissions.length == 0) {
				strList = Manifest.permission.WRITE_EXTERNAL_STORAGE;
				rationale = true;
			}
			
			if (strList.equalsIgnoreCase("")) {
				// currentFile must be set before the 7001 request. A non-empty return is an error
				// message and is shown to the user.
				String errMessage = callSaveFileToSDCardDownload(currentFile);
				if (!isEmptyString(errMessage)) {
					// Alert dialog
					alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMessage, false, AlertDialogHelper.MessageType.alert);
				}
			} else {
				alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strList, false, rationale);
			}
			break;
		default:
			// Unknown request codes are passed to the base activity so that its own requests still
			// get their results.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void onResume() {
		TraceUtility.TraceType logType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(logType, TAG + ".onResume", "onResume");
		
		isSaveInstance = false;
		if(locationService != null) {
			TraceUtility.traceData(logType, TAG, "mdsLocationService.isGPSRunning()= " + locationService.isGPSRunning());
			// Updates are resumed only if GPS tracking was started and then paused; it is never
			// started here.
			if(locationService.isGPSRunning()) {
				if(!locationService.isLocationEnabled()) { // Receiving location updates is paused
					locationService.resumeUpdates();
				}
			}
		}
		super.onResume();
	}

    //region extends activity method

    @Override
    //收到系統自動回收訊息
    public void onSaveInstanceState(Bundle outState) {
        //防止系統自動銷毀
        TraceUtility.TraceType myTraceType = TraceUtility.TraceType.verbose;
        String myTraceTag = TAG;
        //測試系統回收
        TraceUtility.traceData(myTraceType, myTraceTag + ".onSaveInstanceState", "onSaveInstanceState");

        // Marks that the activity is being torn down by the system, so later restore code can tell
        // a system recreation apart from a normal start.
        isSaveInstance = true;
        // Cleared on every save so item keys from an earlier save are not carried into this
        // bundle.
        itemKeys.clear();

        //先紀錄目前已輸入資料
        if (dynamicData != null) {
            // Change checking is switched off while the current input is read back into the form,
            // so the read itself is not recorded as a user edit, then switched on again.
            dynamicData.setChangeCheck(false);
            checkFormData(false);
            dynamicData.setChangeCheck(true);
        }
        // The form data is cached before the bundle is written, so the cache already holds the
        // latest input when the process is killed.
        saveCacheFormData();
        saveCacheWhenSystemRelease();
        // Restore code reads this flag to know the state came from a system recreation rather than
        // a fresh launch.
        outState.putBoolean("BUNDLE_IsSysDestroy", true);

        outState.putStringArrayList("BUNDLE_DEL_FILE", delImgList);
        outState.putStringArrayList("BUNDLE_NEW_FILE", attachPaths);
        outState.putInt("BUNDLE_CURRENT_PAGE", currentPage);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdated);
        outState.putBoolean("BUNDLE_IS_Original_g", isOriginal);
        outState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", galleryMode);
        outState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", cameraMode);
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());
        outState.putInt("BUNDLE_IMG_REQUEST_CODE", imageRequestCode);

        // Bundle.putString accepts null, but the key is only written when a path exists, so a
        // missing key means no pending photo.
        if (photoFilePath != null)
            outState.putString("BUNDLE_IMG_PATH", photoFilePath);
        if (imagePathArray != null)
            outState.putStringArray("BUNDLE_IMG_PATH_ARRAY", imagePathArray);

        TraceUtility.traceData(myTraceType, myTraceTag, "onSaveInstanceState.mItemFormAttach is null=" + (formAttach == null));
        TraceUtility.traceData(myTraceType, myTraceTag, "onSaveInstanceState.mImageItemData is null=" + (currentImage == null));
        //圖片儲存itemkey
        if (currentImage != null) {
            // Each view that started a pending action carries its item key as a tag; the keys are
            // saved so the action can be matched to the same form item after recreation.
            String strSysRecoveryItem = (String) currentImage.getTag(R.id.tag_itemkey);
            TraceUtility.traceData(myTraceType, myTraceTag, "onSaveInstanceState.strSysRecoveryItem=" + strSysRecoveryItem);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }
        //控制項itemkey
        if (currentEditText != null) {
            String strSysRecoveryItem = (String) currentEditText.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }
        //第二圖片itemkey
        if (imageViewSecond != null) {
            String strSysRecoveryItem = (String) imageViewSecond.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }

        // Up to four keys can be collected here (image, edit text, second image, clicked view),
        // and the same key may appear more than once.
        if (clickedView != null) {
            String strSysRecoveryItem = (String) clickedView.getTag(R.id.tag_itemkey);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }


        // The key list is only written when it is not empty, so an absent key means nothing was
        // pending.
        if (itemKeys.size() > 0)
            outState.putStringArrayList("BUNDLE_ITEM_KEY", itemKeys);

        // Objects are saved as strings through their own converters because the bundle takes only
        // simple types here.
        if (formAttach != null)
            outState.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(formAttach));

        outState.putStringArrayList("BUNDLE_lstDelAppFile", delFileList);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", attachList);

        if (currentFile != null)
            outState.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(currentFile));

        if (waterMarkInfo != null)
            outState.putString("BUNDLE_WATERMARK_INFO", InfoItemAppWaterMarkData.convItemToString(waterMarkInfo));


        // Called last, after all custom keys are in place.
        super.onSaveInstanceState(outState);
    }

    //初始化完成時
    synchronized void procInitLoadFinish(boolean isInitLoad) {

            // Finishing happens in two cases. On the first load it needs the table to be idle and
            // the state to be waitTable. On later calls it needs only an idle table. In every
            // other case the work is deferred.
            if ((isInitLoad && !dynamicData.isTableLoading()
                    && dynamicData.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable)
                    || (!isInitLoad && !dynamicData.isTableLoading())) {
                // Images are processed only after the table data is ready, so the loader does not
                // run against a partly built form.
                dataLoader.startImageProcess();
                // Reset before the batch table is rebuilt; setUpBatchTable(true) runs only when a
                // recovery was confirmed in showComfirmRecoverBatchTable.
                batchTableLoaded = false;
                if (batchRecoverPending) {
                    setUpBatchTable(true);
                } else {
                    clearAllLoading();
                }
                // Cleared on both branches so that a confirmed recovery is applied once only.
                batchRecoverPending = false;

                //設定初始資料並拿掉loading畫面
                dynamicData.setChangeCheck(true);
                dynamicData.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
                //region 單子批次回來時用的
                if (resultIntent != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setResultData(pendingRequestCode, pendingResultCode, resultIntent);
                        }
                    });
                }
                //endregion
            } else {
                // A later call that still finds the table busy records waitTable, so the next
                // first-load call can finish the form.
                if (!isInitLoad)
                    dynamicData.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
            }

    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    //endregion

    //region 顯示資料(依據各個 Group 各個 Group 呼叫不同呼叫)
    public  View setDynamicView( ItemDynamicGroup itemDynamicGroup) {

        // Inflated with a null parent and not attached; the caller decides where the group view
        // goes.
        final View dynamicView = LayoutInflater.from(signing_detail.this) //有需要時可以改這邊的強制呼叫
                .inflate(R.layout.report_dynamicpage_data, null, false);
        final LinearLayout llData = dynamicView.findViewById(R.id.report_dynamicpage_data_llData);
        llData.setBackgroundResource(R.color.White);   //設成白色背景
        // Cleared so that calling this again for a group does not add its sections twice.
        llData.removeAllViews();


        // The busy flag is raised for the whole build and always set back to false at the end,
        // even when isBusyBuilding was false.
        dynamicData.setBusy(isBusyBuilding);
        //依據 section_type 執行不同的項目顯示
        for (int i = 0; i < itemDynamicGroup.getSections().size(); i++) {
            ItemDynamicSections.SectionType section_type = itemDynamicGroup.getSections().get(i).getSection_type();
            switch (section_type) {  //在這邊跑不同的方法, 有需要的話回傳 view 再填入 llData 內
                case list: //一般列表
                    List<ItemDynamicItems> items = itemDynamicGroup.getSections().get(i).getItems();
                    for (int j = 0; j < items.size(); j++) {
                        ItemDynamicItems item = items.get(j);
                        // Only the last item of the last section is flagged as last. For example,
                        // with 2 sections of 3 items, only i=1, j=2 is true.
                        boolean isLastItem = (j == items.size() - 1) && (i == itemDynamicGroup.getSections().size() - 1);   // 標註最後一項為 true
                        View OV_item = dynamicData.createItemView(item, isLastItem, formValueMap, dynamicObjects, canCancelForm, showSectionTitle);
                        // createItemView may return null for an item that has no view; such items
                        // are skipped, while the section builders below are added without a null
                        // check.
                        if (OV_item != null) {
                            llData.addView(OV_item);
                        }
                    }
                    break;
                case table: //表格
                    boolean isLastTable = i == itemDynamicGroup.getSections().size() - 1;
                    // batchTableLoaded is passed on so table sections can tell whether batch data
                    // was already loaded.
                    View OV_table = dynamicData.createSectionViewSimple(itemDynamicGroup.getSections().get(i), isLastTable, canCancelForm, showSectionTitle,batchTableLoaded);
                    llData.addView(OV_table);
                    break;
                case Crosstabs: //交叉表
                    boolean isLastCT = i == itemDynamicGroup.getSections().size() - 1;
                    View OV_CT = dynamicData.buildCrosstabView(itemDynamicGroup.getSections().get(i), isLastCT, formValueMap, dynamicObjects, canCancelForm, showSectionTitle);
                    llData.addView(OV_CT);
                    break;
                case RelevanceObject: //關聯物件
                    boolean isLastOV = i == itemDynamicGroup.getSections().size() - 1;
                    View OV_ROBJ = dynamicData.createSectionView(itemDynamicGroup.getSections().get(i), isLastOV, formValueMap, dynamicObjects, canCancelForm, showSectionTitle);
                    llData.addView(OV_ROBJ);
                    break;
                case RelevanceTable: //唯讀表格
                    boolean isLastRDT = i == itemDynamicGroup.getSections().size() - 1;
                    View OV_RDT = dynamicData.createReadOnlySectionView(itemDynamicGroup.getSections().get(i), isLastRDT, canCancelForm, showSectionTitle,batchTableLoaded);
                    llData.addView(OV_RDT);
                    break;
            }
        }

        // Section types that are not handled in the switch add nothing to the view.
        dynamicData.setBusy(false);
        return dynamicView;
    }

    //endregion

    //region 通知關聯更新完成或是呼叫更新時
    @Override
    public void setDataUpdate(boolean isUpdate) {
        isDataUpdated = isUpdate;
    }

    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }

    //endregion

    //region 圖片
    @Override
    public void setImageShow(boolean isShow) {   //是否顯示圖片大圖
        imageShow = isShow;
    }

    @Override
    public void setTvOriginalG(TextView tvOriginal) {
    }

    @Override
    public void setImageViewPhoto(ImageView imageView) {
        currentImage = imageView;
    }

    @Override
    public void setGItemFormAttach(ItemFormAttach itemFormAttach) {
        formAttach = itemFormAttach;
    }

    @Override
    public void setGsImageFilePath(String filePath) {
        currentHtmlPath = filePath;
    }

    //endregion

    //region 排程提醒

    @Override
    public void showOther(String title, String msg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton(
                R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    public void showCheckinTimeInvalid(String title, String msg) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentEditText = null;
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    //endregion
    //region 擴充資料庫相關, 1重新下載(更新) 2繼續

    public void showExtendError(final List errors, final boolean isDownLoad, final boolean hasCommitItem, String title) {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ErrorTitle)
                .setMessage(title).setPositiveButton(
                R.string.btnSure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK re-downloads the extension database when isDownLoad is true, or
                        // otherwise shows the data using the reported errors; Cancel shows the
                        // data with the syncDB status.
                        if (isDownLoad) {
                            callSyncDBData(dynamicForm.getForm_id());
                        } else {
                            showDataBeforeCheckExtendDB(errors, hasCommitItem);
                        }
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showData(NowApiJobStatus.syncDB.name());
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDownLoad(String title) {
        String msg = context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The detail text is appended in brackets only when it is not empty, for example "retry
        // message\n(detail)".
        if(!isEmptyString(title)){
            msg+= "\n("+title+")";
        }
        showExtendError(null, true, false, msg);
    }

    public void showExtendErrorFromUpdateDB(List errors, boolean hasCommitItem) {
        showExtendError(errors, false, hasCommitItem, context.getResources().getString(R.string.report_msg_extend_sqlite_retry));
    }

    public void showExtendErrorFromDataChange(String title) {
        // Flags a clear to run later; in showExtendError this path always takes the re-download
        // branch.
        clearPending = true;
        showExtendError(null, true, false, title);
    }

    @Override
    protected void showQRcodeScan() {
        try {
            List<String> permissionNeededList = new ArrayList<>();
            // The scanner starts only when the camera permission is already granted; otherwise the
            // permission is requested with code 7003, and the scan is not started in this call.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 沒有相機權限
                permissionNeededList.add(Manifest.permission.CAMERA);
            }
            if (!permissionNeededList.isEmpty()) {
                String[] permissionNeededArray = permissionNeededList.toArray(new String[permissionNeededList.size()]);
                ActivityCompat.requestPermissions(this, permissionNeededArray, 7003);
            } else {
                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setOrientationLocked(false);
                integrator.setCaptureActivity(qrcode_scan.class);
                // Scan results come back through onActivityResult with request code 170.
                integrator.setRequestCode(170);
                integrator.initiateScan();
            }
        } catch(ActivityNotFoundException anfe) {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }

    //endregion



    //region 位置判斷服務
    private void bundleLocationLaunchCamera(String location) {
        // Optional-location mode: every "[location]" watermark entry is replaced with the
        // no-permission text, location updates stop, and the capture starts without waiting for a
        // position.
        if (locationOptional) {
            String replaceStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(context);
            if (waterMarkInfo != null && waterMarkInfo.data != null && waterMarkInfo.data.size() != 0) {
                for (int i = 0; i < waterMarkInfo.data.size(); i++) {
                    if (waterMarkInfo.data.get(i).getContent().equals("[location]"))
                        waterMarkInfo.data.get(i).setContent(replaceStr);
                }
            }
            // Reset so the next call takes the normal location path.
            locationOptional = false;
            locationService.stopLocationUpdates();

            if (cameraMode)
                launchCamera(photoFilePath, launchFlag);
            else
                launchGallery();
            return;
        }
        // An empty string means a position must still be resolved. Any other value is used as the
        // watermark text directly.
        if (location.equalsIgnoreCase("")) { //非權限失敗才會進入此處
            ItemPlace myItemPlace = new ItemPlace();
            if (locationService != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=" + "(1)");
                // The last position from the location service replaces the empty placeholder.
                // currentItemPlace is read here without a null check.
                myItemPlace = currentItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=" + "(1)" + currentItemPlace.getAddress());


            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(緯度)=" + myItemPlace.getLat());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(經度)=" + myItemPlace.getLng());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + myItemPlace.getAddress());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(myItemPlace.getAddress()));

            // An empty latitude means no fix yet. The method calls itself again with the failure
            // text, which is not empty, so the capture path runs.
            if (myItemPlace.getLat().equalsIgnoreCase("")) {  //代表還沒取過位置資訊
                String replaceStr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(context);
                bundleLocationLaunchCamera(replaceStr);
                return;
            }

            //已有經度、緯度：有網路時重新取得地址，否則以經緯度作為位置
            if (myItemPlace.getAddress() != null && !isEmptyString(myItemPlace.getAddress())) {
                if (McpUtility.chk3G_WifiIsConnect(context)) {
                    doGetAddress(myItemPlace);
                } else
                    bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                return;
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + myItemPlace.getAddress());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");

                // With no address yet, one is always requested. The result is expected to come
                // back through this method with a string that is not empty.
                doGetAddress(myItemPlace);
                return;
            }
        } else {
            // Every watermark entry that holds the "[location]" placeholder gets the resolved
            // text. Because the placeholder is replaced, a second call finds no placeholder left.
            if (waterMarkInfo != null && waterMarkInfo.data != null && waterMarkInfo.data.size() != 0) {
                for (int i = 0; i < waterMarkInfo.data.size(); i++) {
                    if (waterMarkInfo.data.get(i).getContent().equals("[location]"))
                        waterMarkInfo.data.get(i).setContent(location);
                }
            }
            // cameraMode chooses between the camera and the gallery once the watermark text is
            // set.
            if (cameraMode)
                launchCamera(photoFilePath, launchFlag);
            else
                launchGallery();
        }
    }

    private void showEidtBatchView(final boolean isMoreLimit, final ItemDynamicTableRow myOrgItemForRule,
                                   final ItemDynamicSections mysectionrow, final boolean isDynamicApply,
                                   final boolean isNewSortRule, final boolean isExplicitSort,
                                   final String mydataSource, final HashMap useForRuleEvent,
                                   final Map itemSortRule, final Map itemRowTitle) {
        // Marked as updated before the batch editor opens, because the batch edit may change table
        // data.
        isDataUpdated = true;
        // The database work runs on a background thread. The batch screen is started on the UI
        // thread only after bundleDataByDb returns, so it sees the prepared countUtilities.
        new Thread() {
            @Override
            public void run() {
                bundleDataByDb(isMoreLimit, myOrgItemForRule, mysectionrow, isDynamicApply, isNewSortRule, isExplicitSort, mydataSource, useForRuleEvent, itemSortRule, itemRowTitle);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent myIntent = new Intent();
                        Bundle myBundle = new Bundle();
                        myBundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicData.countUtilities);
                        myIntent.putExtras(myBundle);
                        myIntent.setClass(context, report_dynamicpage_batch.class);
                        // The batch screen result comes back with request code 1200.
                        startActivityForResult(myIntent, 1200);
                    }
                });
            }
        }.start();
    }

    //endregion
    //region 重新整理表單資料相關

    public void showComfirmRecoverBatchTable() {
        new AlertDialog.Builder(context).setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.edit_batch_table_confirm).setPositiveButton(
                        R.string.btnYes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set on the UI thread before showData, so the next
                                        // procInitLoadFinish rebuilds the batch table from its
                                        // cache.
                                        batchRecoverPending = true;
                                        showData(null);
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining clears the batch cache first, so showData does not find stale
                        // rows.
                        clearBatchTableCache();
                        showData(null);
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    public void showComfirmRecoverData(final int mode, final boolean isDataUpdated) {
        new AlertDialog.Builder(context).setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting restores the backup form data and the caller's updated flag.
                        // batchTableLoaded is set to true before the possible batch-table prompt.
                        formData = backupFormData;
                        isBusyBuilding = false;
                        // The parameter hides the field of the same name, so the field is set
                        // through the outer instance.
                        signing_detail.this.isDataUpdated = isDataUpdated;
                        batchTableLoaded = true;
                        if (isBatchHasCrashCache()) {
                            showComfirmRecoverBatchTable();
                        } else {
                            showData(null);
                        }
                    }
                }).setNegativeButton(R.string.btnNo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining form recovery also drops any batch cache, so the two are never
                        // recovered separately.
                        clearBatchTableCache();
                        showData(null);
                    }
                }).show().setCanceledOnTouchOutside(false);
    }
} // signing_detail Class
