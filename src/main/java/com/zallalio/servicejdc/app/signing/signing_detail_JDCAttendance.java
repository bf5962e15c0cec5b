package com.zallalio.servicejdc.app.signing;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetDocDetail;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.param.ParamCancelDoc;
import com.zallalio.servicejdc.app.info.param.ParamGetDocDetail;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.InfoCalcLeaveHours;
import com.zallalio.servicejdc.app.info.InfoCalcOTHours;
import com.zallalio.servicejdc.app.info.InfoCancelDoc;
import com.zallalio.servicejdc.app.info.InfoDeleteDoc;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.InfoGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper.MessageType;
import android.content.BroadcastReceiver;
import android.os.BaseBundle;
import android.view.View;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_read;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import java.util.Date;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.widget.TableLayout;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import android.content.DialogInterface;
import android.os.Environment;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import android.app.AlertDialog;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.report.report_JDCAttendance;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import java.util.Iterator;
import java.util.UUID;
import android.net.Uri;
import android.os.Build;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.param.ParamCalcLeaveHours;
import com.zallalio.servicejdc.app.info.param.ParamCalcOTHours;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import app.filecopy.ScopedMediaProvider;
import java.io.File;
import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeLeaveDetailsByYear;
import com.zallalio.servicejdc.app.info.param.ParamGetEmployeeOtDetailsByYM;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import app.dialog.AddressCallback;
import app.dialog.LocationCallback2;
import android.content.ActivityNotFoundException;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.report.report_list;
import java.text.SimpleDateFormat;
import java.util.Set;
import android.graphics.Bitmap;
import android.graphics.Paint;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import android.graphics.Point;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import com.zallalio.servicejdc.app.info.item.ItemDoc_comments;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.report.report_dynamicpage_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import com.zallalio.servicejdc.app.report.report_attend_datalist;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import java.io.IOException;
import static com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose;
import android.app.Activity;
import android.content.IntentFilter;
import java.util.concurrent.Executors;
import android.Manifest;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.qrcode_scan;

// Attendance form screen: photo and camera pick menus, restoring saved state and form data,
// loading leave and overtime statistics, and looking up the address of a location.
/**
 * 簽核明細
 *
 * 電子簽核-簽核單據明細檢視
 * 
 *
 * Attendance form detail screen.
 */
public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoSelectListener, LocationCallback2 {

    /**
     * Names which employee-data request the employeeDataTask field refers to; none is its starting
     * value before any such request is chosen.
     */
    public enum EmployeeDataTask {
        getEmployeeOtDetailsByYM,
        getEmployeeLeaveDetailsByYear,
        none
    }

    /**
     * Tracks which API job the apiJobStatus field refers to, from loading the detail through
     * sending, cancelling or deleting the document, calculating leave or overtime hours, and
     * syncing. It starts at none.
     *
     * Tracks which server call is in flight; callDataDetailTask only starts a request while this
     * is none, so the value also keeps a second doc-detail request from starting.
     *
     * These statuses are the jobs that result 996 can retry in onActivityResult; none means there
     * is nothing to retry.
     */
    public enum ApiJobStatus {
        get_doc_detail,//取得簽核明細
        send_forms, //送出
        cancel_doc, //中斷
        delete_doc, //刪除
        calcLeaveHours, //請假取得時數
        calcOTHours,    //加班取得時數
        syncDB,
        syncDBPermission, //取得權限
        none
    }

    // =============== Constant =============== //
    /**
     * 常數參數宣告
     */
    public static final String logTag = signing_detail_JDCAttendance.class.getSimpleName();
    // 狀態監聽
    /**
     * Static, so one listener is shared by every instance of this activity, and assigning it from
     * one instance replaces the value seen by all others.
     *
     * Static, so it is shared by every instance of this activity.
     *
     * Static field, so it is shared by every instance and is reassigned each time initData builds
     * dynamic data.
     */
    public static DynamicDataObject.DynamicDataListener dynamicDataListener;
    private static String tagPrefix;

    private LinearLayout bottomLayout;
    //水印数据。
    private InfoItemAppWaterMarkData waterMarkData;
    private ItemFormData backupFormData;
    private LinearLayout actionButtonLine;
    private LinearLayout actionButtonLine1;
    /*
    row2- ac0tion2 按鈕
     */
    private LinearLayout actionButtonLine2;
    private TextView creatorText;
    // 地址服务
    private MDSLocationService locationService;
	private AppBaseActivity.ProgressDialogHelper actionHelper;
    private Dialog imageDialog;
    // 選單用
    private Dialog alertDialog;
    private String docType;
    private Dialog confirmDialog;
    private ViewPager viewPager;
    private ArrayList pageViews;
    private String[] dotLabels;
    // 记录当前位置信息
    private ItemPlace currentPlace;
    private TextView creationTimeText;
    // 作用中的輸入欄位
    private EditText activeInputView;
    private Thread photoThread;
    // 目前作用中的影像欄位
    private ImageView imageItemView;
    private int photoRequestCode;
    private ImageView signatureImage;
    //使用者新增的檔案
    /*
    相片相關
     */
    private ImageFileUtility attachFileCache;
    // 警告訊息用 
    private AlertDialogHelper alertDialogHelper;
    // 业务异步线程
    private AppAsyncTask asyncTask;
    // ============ System Variable  ============ //
    private WebView imageWebView;
    // =============== Data Relation =============== //
    //call server API
    private AppAsyncTask.ProcFlowFormDataTask flowFormTask;
    private ParamCancelDoc cancelDocParam;
    //call server API
    private AppAsyncTask.ProcAttendFormDataTask attendFormTask;
    private Handler uiHandler;
    // 表單種類
    private String formType;
    private ExecutorService executor;
    // ============ System Component  ============ //
    /*
     * 外接元件
     */
    private Context context;
    private Intent intent;
    private ProgressBar imageProgressBar;
    private Bundle extrasBundle;
    // 图片异步处理线程
    private AppAsyncTask asyncTask2;
    // Application层 可以缓存数据
    private AppMain appMain;
    private AppAsyncTask.GetImageTask imageTask;
    // widget
    private RelativeLayout rootLayout;
    private RelativeLayout containerLayout;
    private Button backButton;
    private Button submitButton;
    private Button agreeButton;
    private Button rejectButton;
    //撤銷
    private Button cancelButton;
    //=====DynamicDataObject=====//
    private DynamicDataObject dynamicData;
    private LinearLayout attachLayout;
    private Button deleteButton;
    private InfoGetDocDetail docDetail;
    private TableRow rowLeaveItem;
    private Button fixButton;
    // 表单数据对象，包含提交所需的数据
    // 表单数据
    private ItemFormData formData;
    private TextView statisticsView;
    private Button nextButton;
    private ParamGetDocDetail docDetailParam;
    private TextView dateText;
    //回覆加簽
    private Button replyCcButton;
    private ImageView imageArrow;
    //閱讀回覆加簽
    private Button readReplyCcButton;
    //加簽
    private Button addCcButton;
    private Button confirmButton;
    private List attachList = new ArrayList();
    private Button dialogSubmitButton;
    private List formBarList;
    private Button dialogCancelButton;
    /*
    row1- action1 按鈕
     */
    private TextView delegateForUserText;
    private TextView titleText;
    List itemList;
    //流水號
    private TextView jobIdText;
    private int counting;
    private int requestCount;
    private Intent resultIntent;
    //外層容器         
    private LinearLayout contentLayout;
    //單據明細
    /**
     * These three start as null and stay null until a form is loaded, so code reading them first
     * must allow for null.
     */
    private ItemDynamicForm dynamicForm = null;
    private List formGroups = null;
    private ItemFormAttach formAttach = null;
    /**
     * Starts true; with package access, classes in this package can read and change it directly.
     */
    boolean isEnabled = true;
    /**
     * Starts as an empty string rather than null.
     */
    private String errorMessage = "";
    //table欄位相關資料Map
    /**
     * These maps and lists start empty rather than null, so they can be read and added to before
     * any data is loaded.
     */
    private HashMap tableMap = new HashMap<>();
    private HashMap tableLabelMap = new HashMap<>();
    private HashMap optionMap = new HashMap<>();
    private HashMap dataMap = new HashMap<>();
    // 保存控件列表
    //動態產生之欄位
    /**
     * Form widgets in display order; fieldIndexMap maps a field key to its position in this list.
     */
    private List<ItemDynamicObject> objectList = new ArrayList<>();
    //預設值
    private List defaultValues = new ArrayList<>();
    private List attachItems = new ArrayList<>();
    private List uploadList = new ArrayList<>();
    //附件的相關明細
    private Map formAttachMap = new HashMap<>();
    private HashMap addAttachMap = new HashMap<>();
    private ArrayList itemKeys = new ArrayList<>();
    private ArrayList itemValues = new ArrayList<>();
    private boolean formComplete = false;
    private boolean forceReload = false;
    /**
     * Starts true, so the photo source is the camera until this is set otherwise.
     */
    private boolean isFromCamera = true;
    // 是否通过EXIF获取信息
    private boolean isCancelled = false;
    private boolean isFormReady = false;
    private boolean cameraFront = false;
    //是否允许复制上次申请
    private boolean canCopyForm = false;
    /**
     * Starts at -1, outside the range of valid zero-based positions, until a page is assigned.
     */
    private int currentPage = -1;
    private HashMap watermarkSettings = new HashMap<>();
    //=====是否自動重新登入=====//
    //是否重启并重新登陆
    /**
     * Starts true until turned off.
     */
    private boolean autoReLogin = true;
    private boolean needWatermark = false;
    private boolean isGpsEnabled = false;
    // 處理在onSaveInstanceState後其他onXXX也被呼叫的狀況
    private boolean isRequesting = false;
    private MDSLocationService.GPSInfoType defaultGpsType = MDSLocationService.GPSInfoType.Coordinate;
    private boolean hasPendingViews = false;
    private boolean hasPendingUpload = false;
    private boolean isCalculating = false;
    /**
     * Instance field initializers run in declaration order, so this copies Coordinate only because
     * defaultGpsType is declared above; moving this line above it would copy null instead.
     */
    private MDSLocationService.GPSInfoType currentGpsType = defaultGpsType;
    private String imagePath = null;
    // 多張相片的路徑
    private String[] currentImagePaths = null;
    /**
     * Starts at -1 until a limit is assigned, so no attachment count can be mistaken for it.
     */
    private int maxAttachments = -1;
    private boolean isSubmitting = false;
    private boolean isReloading = false;
    /**
     * Starts at -1 until a position is selected, so no zero-based index matches it.
     */
    private int selectedPosition = -1;
    private ArrayList removedItems = new ArrayList<>();
    // 格式key_索引
    /**
     * Looked up by leaveHoursKey, otHoursKey and otTypeKey. The entry for each key must wrap an
     * EditText, because the calc results are cast to EditText when written back.
     */
    private HashMap<String, Integer> fieldIndexMap = new HashMap<>();
    //欄位key值
    /**
     * Leave field names are kept separately from the overtime ones below; both user-id keys are
     * "user_id", so changing one does not change the other.
     */
    private String leaveUserIdKey = "user_id";
    private String leaveStartKey = "st_dttm";
    private String leaveEndKey = "ed_dttm";
    private String leaveHoursKey = "leave_hours";
    /**
     * Overtime field names used as map keys; they differ from the leave keys except for the user
     * id.
     */
    private String otUserIdKey = "user_id";
    private String otDateKey = "ot_date";
    private String otStartTimeKey = "st_time";
    private String otEndTimeKey = "ed_time";
    private String otHoursKey = "ot_hours";
    private String otTypeKey = "ot_type";
    //保存请假统计字段信息
    private String calcInfo = "";
    //当前统计数据日期：年、月
    private String calcPeriod = "";
    //考勤业务类型、JDCAttendanceLV、JDCAttendanceOT
    //出勤表類型
    private String attendanceType = "";
    private boolean attachChanged = false;
    /**
     * Package access, like isEnabled and itemList; it starts false.
     */
    boolean dataChanged = false;
    private boolean isFirstLoad = true;
    private boolean otFlag = false;
    private boolean otFlag2 = false;
    private boolean leaveFlag = false;
    private String duration = "";
    private boolean isSyncing = false;
    private boolean hasPermission = false;
    private boolean isLoading = false;
    /**
     * Starts at none, so no employee-data request is marked until one is chosen.
     *
     * Employee detail lookup waiting to be replayed after re-login. It is tracked apart from
     * apiJobStatus so one document job and one lookup can both be replayed.
     */
    private EmployeeDataTask employeeDataTask = EmployeeDataTask.none;
    //紀錄目前執行的API事件
    /**
     * Document or calc job waiting to be replayed after re-login; none means nothing is pending.
     *
     * 判斷當前api動作處理。
     */
    private ApiJobStatus apiJobStatus = ApiJobStatus.none;

	private LinearLayout contentLayout2;
	//获取请假、OT信息
	private List leaveDetails;
    //=====Server Data=====//
    private List otDetails; //請假明細
    List dataList;
    private boolean firstLoad = true;
    /**
     * Results of every request arrive here on the main thread, keyed by msg.what. Each request
     * handler first resets apiJobStatus to none and sets it back to its own job only when the
     * server answers with status "-2". That tells the re-login handler what to replay and keeps
     * the error dialog hidden while re-login runs.
     */
    private Handler messageHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// 宣告訊息容器
			Bundle dataBundle = msg.getData();

        	switch (msg.what) {
        		case 11003: {
        			// 宣告通用的參數
        			AppAsyncTaskCode oAppAsyncTaskCode = AppAsyncTaskCode.tc_GetDocDetail;
        			boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
        			boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
        			String strMsg = dataBundle.getString("AsyncErrMsg");
        			String strJsonData = dataBundle.getString("AsyncData");
        			String strStatus = "";

        			// Cleared before parsing so a stale job from an earlier request is never
        			// replayed.
        			apiJobStatus = ApiJobStatus.none;

        			// 開始解析資料
        			if (blnStatus) {
        				try {
        					InfoGetDocDetail oInfoGetDocDetail = InfoGetDocDetail.convStringToItem(strJsonData);
            				if (oInfoGetDocDetail != null) {
            					strStatus = oInfoGetDocDetail.getStatus();
            					if (strStatus.equalsIgnoreCase("0")) {
            						// 保存表單資料
            						docDetail = oInfoGetDocDetail;
            					}
            					else {
            						// Status "-2" starts re-login instead of showing an error. The
            						// job is recorded so the 10002 handler calls
            						// callDataDetailTask again with docDetailParam.
            						if (strStatus.equalsIgnoreCase("-2")) {
            							apiJobStatus = ApiJobStatus.get_doc_detail;
            							// 執行重新登入
            							reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
            						}
            						else {
            							if (oInfoGetDocDetail.getMsg().equalsIgnoreCase("")) {
            								strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
                						}
                						else {
                							strMsg = oInfoGetDocDetail.getMsg();
                						}
            						}
            					}
            				}
            				else {
            					// 錯誤訊息
            					strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
            				}
        				}
        				catch (OutOfMemoryError e) {
        					// Out-of-memory while converting the JSON is reported with the generic
        					// message plus "(OOM)" rather than crashing the screen.
        					strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg()) + "(OOM)";
            			}
            			catch (Exception e) {
            				// 錯誤訊息
							strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
	            		}
        			}
        			else {
        				// 錯誤訊息
        				TraceUtility.traceData(TraceType.verbose, logTag, "ErrMsg=" + strMsg);
            			if (isEmptyString(strMsg) == true) {
            				strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
            			}
        			}

        			// 顯示錯誤訊息
        			if (apiJobStatus == ApiJobStatus.none) {
        				// initData runs only when no message is left. A message from the bundle or
        				// the server shows an error dialog instead.
        				if (!isEmptyString(strMsg)) {
        					alertDialogHelper.showMessageDialog(
        							getResources().getString(R.string.dlg_ErrorTitle),
        							strMsg,
        							true,
        							MessageType.alert);
        				}
        				else {
        					// 顯示畫面
                            initData();
        				}
        			}

        			// 移除已執行的排程
        			removeListAction(ApiJobStatus.get_doc_detail.name());
        			// The queued get_doc_detail action is removed on every outcome, including
        			// re-login, error and success.
        			break;
        		}


        		/*
				 * wsReLoginApp
				 */
				case 10002: {
					// 宣告通用的參數
					boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
					boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
					String strMsg = dataBundle.getString("AsyncErrMsg");
					String strJsonData = dataBundle.getString("AsyncData");
					// Set only when the server returns "-2" for the login itself. startLogin then
					// receives it together with the message.
					boolean blnIsOtherLogin = false;

					// 設定沒有重新登入中
					setIsRunReLogin(false);

					// 驗證是否有誤
					if (blnStatus) {
						InfoLoginApp oInfoLoginApp = InfoLoginApp.convStringToItem(strJsonData);
						if (oInfoLoginApp != null) {
							if (oInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
								// 登入成功取得所需要資料
								setLogin_SuccParam(oInfoLoginApp);
								// 是否可以新增附件
								setCanAttachFileFlag(oInfoLoginApp.getCan_attach_file());
								// 加入鍵重新登入判斷
								setIsLoginSucc(true);
							}
							else {
								// 是否為其他裝置上線
								blnIsOtherLogin = oInfoLoginApp.getStatus().equalsIgnoreCase("-2");
								strMsg = isEmptyString(oInfoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : oInfoLoginApp.getMsg();
							}
						}
						else {
							// 錯誤訊息
							TraceUtility.traceData(TraceType.verbose, logTag, "strMsg=" + strMsg);
							if (strMsg.equalsIgnoreCase("")) {
								strMsg = getResources().getString(R.string.err_LOGIN_default);
							}
						}
					}

					TraceUtility.traceData(TraceType.verbose, logTag, "blnIsOtherLogin=" + blnIsOtherLogin);

					// 跑重新登入提示
					if (!isEmptyString(strMsg)) {
						apiJobStatus = ApiJobStatus.none;
						employeeDataTask = EmployeeDataTask.none;
						startLogin(signing_detail_JDCAttendance.this, strMsg, blnIsOtherLogin, strJsonData);
						return;
					}

					// 成功後續動作
					switch (apiJobStatus) {
					case get_doc_detail:
						// 設定為沒有再工作
						apiJobStatus = ApiJobStatus.none;
						// 下載相關檔案以及主資料
						callDataDetailTask(docDetailParam);
						break;

					case cancel_doc:
						// 設定為沒有再工作
						apiJobStatus = ApiJobStatus.none;
						// 執行撤銷
						cancelDoc(cancelDocParam, false);
						break;

					case delete_doc:
						// 設定為沒有再工作
						apiJobStatus = ApiJobStatus.none;
						// 執行刪除
						deleteDocAsync(docDetailParam.getId(), false);
						break;

					// apiJobStatus is left as calcLeaveHours here; the 14000 handler resets it to
					// none when the result arrives.
					case calcLeaveHours:
						// 執行重新計算
						callCalcLeaveHoursTask();
						break;
					case calcOTHours:
						// 執行重新計算
						callCalcOTHoursTask();
						break;
					// No document job was pending, so only the loading indicator from re-login
					// needs closing.
					default:
						// 關閉執行訊息
						closeLoading();
						break;
					}

					// 執行員工員工特定功能
					switch (employeeDataTask) {
						case getEmployeeLeaveDetailsByYear: {
							getEmployeeLeaveDetailsByYearTask();
							break;
						}
						case getEmployeeOtDetailsByYM: {
							getGetEmployeeOtDetailsByYMTask();
							break;
						}
						default:
							break;
					}
					break;
				}


				/*
				 * wsCancelDoc
				 */
				case 11010: {
					// 宣告通用的參數
        			AppAsyncTaskCode oAppAsyncTaskCode = AppAsyncTaskCode.tc_CancelDoc;
        			boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
        			boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
        			String strMsg = dataBundle.getString("AsyncErrMsg");
        			String strJsonData = dataBundle.getString("AsyncData");
        			String strStatus = "";
        			String strSuccMsg = "";

        			// Cleared before parsing; set to cancel_doc only for status "-2", which
        			// replays cancelDocAsync with the same cancelDocParam after re-login.
        			apiJobStatus = ApiJobStatus.none;

        			// 開始解析資料
        			if (blnStatus) {
        				InfoCancelDoc oInfoCancelDoc = InfoCancelDoc.convStringToItem(strJsonData);
        				if (oInfoCancelDoc != null) {
        					strStatus = oInfoCancelDoc.getStatus();
        					if (strStatus.equalsIgnoreCase("0")) {
        						// 提示成功訊息
        						strSuccMsg = oInfoCancelDoc.getMsg();
        					}
        					else {
        						if (oInfoCancelDoc.getStatus().equalsIgnoreCase("-2")) {
        							apiJobStatus = ApiJobStatus.cancel_doc;
        							// 執行重新登入
        							reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
        						}
        						else {
        							if (oInfoCancelDoc.getMsg().equalsIgnoreCase("")) {
        								strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
            						}
            						else {
            							strMsg = oInfoCancelDoc.getMsg();
            						}
        						}
        					}
        				}
        				else {
        					// 錯誤訊息
        					strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
        				}
        			}
        			else {
        				// 錯誤訊息
        				TraceUtility.traceData(TraceType.verbose, logTag, "ErrMsg=" + strMsg);
            			if (strMsg.equalsIgnoreCase("")) {
            				strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
            			}
        			}

        			// 顯示錯誤訊息
        			if (apiJobStatus == ApiJobStatus.none) {
        				closeLoading();

        				if (!strMsg.equalsIgnoreCase("")) {
        					alertDialogHelper.showMessageDialog(
        							getResources().getString(R.string.dlg_ErrorTitle),
        							strMsg,
        							false,
        							MessageType.alert);
        					// On failure the screen stays open and cancelDocParam is kept.
        					return;
        				}

        				// An empty server message on success falls back to the built-in success
        				// text.
        				if (strSuccMsg.equalsIgnoreCase("")) {
        					strSuccMsg = getResources().getString(R.string.sign_detail_cancel_msg_success);
        				}

						showToast(strSuccMsg, Gravity.BOTTOM);

        				// reset param
						cancelDocParam = null;
        				finishWithResult();
        			}
        			break;
				}


				/*
				 * wsDeleteDoc
				 */
				case 11013: {
					// 宣告通用的參數
					AppAsyncTaskCode oAppAsyncTaskCode = AppAsyncTaskCode.tc_DeleteDoc;
					boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
					boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
					String strMsg = dataBundle.getString("AsyncErrMsg");
					String strJsonData = dataBundle.getString("AsyncData");
					String strStatus = "";
					String strSuccMsg = "";

					apiJobStatus = ApiJobStatus.none;

					// 開始解析資料
					if (blnStatus) {
						InfoDeleteDoc oInfoDeleteDoc = InfoDeleteDoc.convStringToItem(strJsonData);
						if (oInfoDeleteDoc != null) {
							strStatus = oInfoDeleteDoc.getStatus();
							if (strStatus.equalsIgnoreCase("0")) {
								strSuccMsg = oInfoDeleteDoc.getMsg();
							} else {
								if (oInfoDeleteDoc.getStatus().equalsIgnoreCase("-2")) {
									// The replay after re-login deletes by docDetailParam.getId(),
									// so docDetailParam must still be set then.
									apiJobStatus = ApiJobStatus.delete_doc;
									// 執行重新登入
									reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
								} else {
									if (oInfoDeleteDoc.getMsg().equalsIgnoreCase("")) {
										strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
									} else {
										strMsg = oInfoDeleteDoc.getMsg();
									}
								}
							}
						} else {
							// 錯誤訊息
							strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
						}
					} else {
						// 錯誤訊息
						TraceUtility.traceData(TraceType.verbose, logTag, "ErrMsg=" + strMsg);
						if (strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(oAppAsyncTaskCode.getErrMsg());
						}
					}

					// 顯示錯誤訊息
					if (apiJobStatus == ApiJobStatus.none) {
						// Loading closes before either the error dialog or the success toast. It
						// is skipped during re-login.
						closeLoading();
						if (!strMsg.equalsIgnoreCase("")) {
							alertDialogHelper.showMessageDialog(
									getResources().getString(R.string.dlg_ErrorTitle),
									strMsg,
									false,
									MessageType.alert);
						}
						else {
							// show success.
							if (strSuccMsg.equalsIgnoreCase("")) {
								strSuccMsg = getResources().getString(R.string.sign_detail_delete_msg_success);
							}
							showToast(strSuccMsg, Gravity.BOTTOM);
							// jump back.
							finishWithResult();
						}
					}
					break;
				}


				/*
        		 * 計算請假時數
        		 */
        		case 14000: {
        			// 宣告通用的參數
        			boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
        			boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
        			String strMsg = dataBundle.getString("AsyncErrMsg");
        			String strJsonData = dataBundle.getString("AsyncData");
        			String strStatus = "";

        			apiJobStatus = ApiJobStatus.none;

        			// 開始解析資料
        			if (blnStatus) {
        				InfoCalcLeaveHours oInfoCalcLeaveHours = InfoCalcLeaveHours.convStringToItem(strJsonData);
        				if (oInfoCalcLeaveHours != null) {
        					strStatus = oInfoCalcLeaveHours.getStatus();
        					// On success the total goes into the leave-hours field, and calc_info
        					// is kept both as a string in calcInfo and on formData.
        					if (strStatus.equalsIgnoreCase("0")) {
                                // set leave hours value
                                ((EditText)objectList.get(fieldIndexMap.get(leaveHoursKey)).getObject())
                                        .setText(String.valueOf(oInfoCalcLeaveHours.getTotal_hours()));

        						// 保存計算資訊
        						calcInfo = ItemCalcInfo.convItemToString(oInfoCalcLeaveHours.getCalc_info());
        						// 設定Calc_Info
                                formData.setCalc_info(oInfoCalcLeaveHours.getCalc_info());
        					}
        					else {
        						if (strStatus.equalsIgnoreCase("-2")) {
        							apiJobStatus = ApiJobStatus.calcLeaveHours;
        							// 執行重新登入
        							reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
        						}
        						else {
        							// 顯示錯誤訊息
        							if (oInfoCalcLeaveHours.getMsg().equalsIgnoreCase("")) {
        								strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
                					}
                					else {
                						strMsg = oInfoCalcLeaveHours.getMsg();
                					}
        						}
        					}
        				}
        				else {
        					// 錯誤訊息
        					strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
        				}
        			}
        			else {
        				// 錯誤訊息
        				if (strMsg.equalsIgnoreCase("")) {
        					strMsg = getResources().getString(R.string.err_CalcLeaveHours_default);
        				}
        			}

        			// 顯示錯誤訊息
        			if (apiJobStatus == ApiJobStatus.none) {
        				// 確認狀態
    					if (!strMsg.equalsIgnoreCase("")) {
    						// The leave-hours field is cleared on failure so the form does not
    						// keep a figure the server rejected.
    						clearCalcLeaveHours();

    						alertDialogHelper.showMessageDialog(
        							getResources().getString(R.string.dlg_ErrorTitle),
        							strMsg,
        							false,
        							MessageType.alert);

                            // Loading closes only when no re-login is pending. Otherwise the
                            // replayed calc keeps it open.
                            closeLoading();

    						return;
    					}

                        closeLoading();
        			}
        			break;
        		}


				/*
        		 * 對話索取計算加班時數
        		 */
        		case 14010: {
        			// 宣告通用的參數
        			boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
        			boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
        			String strMsg = dataBundle.getString("AsyncErrMsg");
        			String strJsonData = dataBundle.getString("AsyncData");
        			String strStatus = "";

        			apiJobStatus = ApiJobStatus.none;

        			// 開始解析資料
        			if (blnStatus) {
        				InfoCalcOTHours oInfoCalcOTHours = InfoCalcOTHours.convStringToItem(strJsonData);
        				if (oInfoCalcOTHours != null) {
        					strStatus = oInfoCalcOTHours.getStatus();
        					// Both the hours and the ot type come from the same response and are
        					// written into their own fields.
        					if (strStatus.equalsIgnoreCase("0")) {
        						// 資料帶入計算結果
                                ((EditText)objectList.get(fieldIndexMap.get(otHoursKey)).getObject())
                                        .setText(String.valueOf(oInfoCalcOTHours.getTotal_hours()));

                                // save otType
                                ((EditText)objectList.get(fieldIndexMap.get(otTypeKey)).getObject())
                                        .setText(String.valueOf(oInfoCalcOTHours.getOt_type()));
        					}
        					else {
        						if (strStatus.equalsIgnoreCase("-2")) {
        							apiJobStatus = ApiJobStatus.calcOTHours;
        							// 執行重新登入
        							reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
        						}
        						else {
        							// 顯示錯誤訊息
        							if (oInfoCalcOTHours.getMsg().equalsIgnoreCase("")) {
        								strMsg = getResources().getString(R.string.err_CalcOTHours_default);
                					}
                					else {
                						strMsg = oInfoCalcOTHours.getMsg();
                					}
        						}
        					}
        				}
        				else {
        					// 錯誤訊息
        					strMsg = getResources().getString(R.string.err_CalcOTHours_default);
        				}
        			}
        			else {
        				// 錯誤訊息
        				if (strMsg.equalsIgnoreCase("")) {
        					strMsg = getResources().getString(R.string.err_CalcOTHours_default);
        				}
        			}

        			// 顯示錯誤訊息
        			if (!strMsg.equalsIgnoreCase("")) {
                        clearCalcOTHours();

    					alertDialogHelper.showMessageDialog(
        						getResources().getString(R.string.dlg_ErrorTitle),
        						strMsg,
        						false,
        						MessageType.alert);

                        closeLoading();
                        return;
    				}

                    closeLoading();
        			break;
        		}


                /*
                 * Show dialog
                 */
                case 10101: {

                    // 宣告通用的參數
					AppAsyncTaskCode oAppAsyncTaskCode = null;
					String strTaskCode = "";
                    // The task code is optional. A missing or unknown code falls back to tc_None,
                    // so showDialog always receives a value.
                    if (dataBundle.containsKey("AsyncTask")) {
						strTaskCode = dataBundle.getString("AsyncTask");
                        oAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);
                    }
					if (oAppAsyncTaskCode == null) {
						oAppAsyncTaskCode = AppAsyncTaskCode.tc_None;
					}

                    // 設定進度提示框
                    TraceUtility.traceData(TraceType.verbose, logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode=" + strTaskCode);
                    // The helper may not exist yet when the message arrives. In that case the
                    // request is ignored.
                    if (actionHelper != null)
                        actionHelper.showDialog("", oAppAsyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);

					break;
                }

                /*
                 * Close dialog
                 */
				case 10102: {
					// 宣告通用的參數
					AppAsyncTaskCode oAppAsyncTaskCode = null;
					if (dataBundle.containsKey("AsyncTask")) {
						String strTaskCode = dataBundle.getString("AsyncTask");
						oAppAsyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(strTaskCode);
					}
					if (oAppAsyncTaskCode == null) {
						oAppAsyncTaskCode = AppAsyncTaskCode.tc_None;
					}

					// 設定進度提示框
					TraceUtility.traceData(TraceType.verbose, logTag, "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode=");
					if (actionHelper != null) {
						// Attachment downloads show a rate dialog, so they need
						// closeRateDialogForTask. All other tasks close the plain dialog.
						if (oAppAsyncTaskCode == AppAsyncTaskCode.tc_GetAttachFile) {
							actionHelper.closeRateDialogForTask(oAppAsyncTaskCode);
						}
				 		else if (oAppAsyncTaskCode == AppAsyncTaskCode.tc_GetExtendSQLite) {
							// 關閉對話框
							actionHelper.closeDialogForTask(oAppAsyncTaskCode);
						}
						else {
							// 關閉對話框
							actionHelper.closeDialogForTask(oAppAsyncTaskCode);
						}
					}

					break;
				}


				/*
				 * wsGetEmployeeOtDetailsByYM
				 */
				case 14030: {
					// 宣告通用的參數
					boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
					boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
					String strMsg = dataBundle.getString("AsyncErrMsg");
					String strJsonData = dataBundle.getString("AsyncData");
					List oItemEmployeeOtDetailsByYMList = null;
					String strStatus = "";

					// Cleared first; set again only for status "-2", so the 10002 handler replays
					// getGetEmployeeOtDetailsByYMTask.
					employeeDataTask = EmployeeDataTask.none;

					// 開始解析資料
					if (blnStatus) {
						InfoGetEmployeeOtDetailsByYM oInfoGetEmployeeOtDetailsByYM = InfoGetEmployeeOtDetailsByYM.convStringToItem(strJsonData);
						if (oInfoGetEmployeeOtDetailsByYM != null) {
							strStatus = oInfoGetEmployeeOtDetailsByYM.getStatus();
							if (strStatus.equalsIgnoreCase("0")) {

								// 取得加班明細
								oItemEmployeeOtDetailsByYMList = oInfoGetEmployeeOtDetailsByYM.getDetails();

							} else {
								// 是否為登入時效到了
								if (strStatus.equalsIgnoreCase("-2")) {
									// 重新填入要進行的動作
									employeeDataTask = EmployeeDataTask.getEmployeeOtDetailsByYM;
									// 執行重新登入
									reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
								} else {
									// 顯示錯誤訊息
									if (oInfoGetEmployeeOtDetailsByYM.getMsg().equalsIgnoreCase("")) {
										strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
									} else {
										strMsg = oInfoGetEmployeeOtDetailsByYM.getMsg();
									}

								}
							}
						} else {
							// 錯誤訊息
							strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
						}
					} else {
						// 錯誤訊息
						if (isEmptyString(strMsg) == true) {
							strMsg = getResources().getString(R.string.err_GetEmployeeOtDetailsByYM_default);
						}
					}

					// 檢查是否還需要再重新登入
					if (!strStatus.equalsIgnoreCase("-2")) {
						// 執行顯示錯誤訊息
						if (!strMsg.equalsIgnoreCase("")) {
							// show message.
							showToast(strMsg, Gravity.BOTTOM);
							// On error the message is a toast, and the previous otDetails and
							// statistics are left as they were.
							return;
						}

						// 設定參數
						otDetails = oItemEmployeeOtDetailsByYMList;

						// 重新設定統計格資料
						showOTStatistics(otDetails, "");
					}
					break;
				}


				/*
				 * wsGetEmployeeLeaveDetailsByYear
				 */
				case 14020: {
					// 宣告通用的參數
					boolean blnStatus = dataBundle.getBoolean("AsyncStatus");
					boolean blnNoNetwork = dataBundle.getBoolean("AsyncNoNetwork");
					String strMsg = dataBundle.getString("AsyncErrMsg");
					String strJsonData = dataBundle.getString("AsyncData");
					List oItemEmployeeLeaveDetailsByYearList = null;
					String strStatus = "";

					// Cleared first; set again only for status "-2", so the 10002 handler replays
					// getEmployeeLeaveDetailsByYearTask.
					employeeDataTask = EmployeeDataTask.none;

					// 開始解析資料
					if (blnStatus) {
						InfoGetEmployeeLeaveDetailsByYear oInfoGetEmployeeLeaveDetailsByYear = InfoGetEmployeeLeaveDetailsByYear.convStringToItem(strJsonData);
						if (oInfoGetEmployeeLeaveDetailsByYear != null) {
							strStatus = oInfoGetEmployeeLeaveDetailsByYear.getStatus();
							if (strStatus.equalsIgnoreCase("0")) {

								// get data to leave detail.
								oItemEmployeeLeaveDetailsByYearList = oInfoGetEmployeeLeaveDetailsByYear.getDetails();

							} else {
								// 是否為登入時效到了
								if (strStatus.equalsIgnoreCase("-2")) {
									// 重新填入要進行的動作
									employeeDataTask = EmployeeDataTask.getEmployeeLeaveDetailsByYear;
									// 執行重新登入
									reLoginBack(signing_detail_JDCAttendance.this, messageHandler);
								} else {
									// 顯示錯誤訊息
									if (oInfoGetEmployeeLeaveDetailsByYear.getMsg().equalsIgnoreCase("")) {
										strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
									} else {
										strMsg = oInfoGetEmployeeLeaveDetailsByYear.getMsg();
									}
								}
							}
						} else {
							// 錯誤訊息
							strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
						}
					} else {
						// 錯誤訊息
						if (isEmptyString(strMsg) == true) {
							strMsg = getResources().getString(R.string.err_GetEmployeeLeaveDetailsByYear_default);
						}
					}

					// 檢查是否還需要再重新登入
					if (!strStatus.equalsIgnoreCase("-2")) {
						// 執行顯示錯誤訊息
						if (!strMsg.equalsIgnoreCase("")) {
							// show message.
							showToast(strMsg, Gravity.BOTTOM);
							// On error only a toast is shown, and the leave statistics keep their
							// previous data.
							return;
						}

						// 設定參數
						leaveDetails = oItemEmployeeLeaveDetailsByYearList;

						// 重新設定統計格資料
						showLeaveStatistics(leaveDetails, "");
					}
					break;
				}

        	}
    	}
    };
    public final static String TAG = signing_detail_JDCAttendance.class.getSimpleName();
    //app傳入的值
    private    List   appValues      = new ArrayList();
    /**
     * Handles the result of the cc reply picker. what 2001 carries the chosen item in the "data"
     * bundle entry, and 2004 only closes the dialog. Both paths dismiss and null alertDialog
     * first, so a later picker starts from a fresh dialog.
     */
    private Handler ccReplyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            //取回讀取回來的資料
            BaseBundle b   = msg.getData();
            int    cmd = msg.what;
            switch (cmd) {
                case 2001:
                    // The dialog is cleared before acting, so a second 2001 message finds it
                    // already null and does not dismiss twice.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    ItemListData replyItem = ItemListData.convStringToItem(b.getString("data"));

                    List<ItemCc_list_for_reply> cc_for_reply = docDetail.getCc_list_for_reply();
                    // The chosen item's key is the position in the cc reply list as a string.
                    // Integer.valueOf throws NumberFormatException if the key is not numeric;
                    // nothing here catches it.
                    int replyIndex = Integer.valueOf(replyItem.getKey());

                    // Guards against a key that is negative or past the end of the cc reply list,
                    // so a stale or out-of-range choice shows an index error toast and never
                    // reaches get().
                    if (replyIndex >= 0 && cc_for_reply.size() > replyIndex) {
                        openCcReply(cc_for_reply.get(replyIndex));
                    } else {
                        showToast(getResources().getString(R.string.sign_list_msg_replycc_index_err), Gravity.BOTTOM);
                    }

                    break;
                case 2004:
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    break;
            }
        }
    };
    /**
     * Handles the result of the more-actions menu. The item key is compared, ignoring case, with
     * the enum constant names of signing_detail.MoreActionType, not with this class's own enum;
     * any other key is the index of a signing_detail.AddCcActionType from the More button.
     */
    private Handler moreMenuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            //取回讀取回來的資料
            BaseBundle b   = msg.getData();
            int    cmd = msg.what;
            switch (cmd) {
                case 2001:
                    if (confirmDialog!=null) { confirmDialog.dismiss(); }

                    ItemListData item = ItemListData.convStringToItem(
                            b.getString("data"));
                    if (item.getKey().equalsIgnoreCase(signing_detail.MoreActionType.FormPreview.name())) { // 預覽表單
                        showPreView();
                    } else if (item.getKey().equalsIgnoreCase(signing_detail.MoreActionType.FormCopy.name())) { // 複製表單
                        // A value of -1 means no flow id is known for this form type and form id.
                        // In that case the copy request is silently dropped.
                        int iFormBpmFLowID = AppUtility.baseDBHelper.getFormBpmFlowId(formType, formData.getForm_id());

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog_More.mItemDynamicForm.getBpm_flow_id()=" + dynamicForm.getBpm_flow_id());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog_More.iFormBpmFlowID=" + iFormBpmFLowID);

                        // The form is copied directly only when the stored flow id matches the one
                        // on the loaded dynamic form. Any other id goes through the add-sign
                        // dialog first.
                        if (iFormBpmFLowID != -1) {
                            if (dynamicForm.getBpm_flow_id() == iFormBpmFLowID) {
                                procFormCopy2(true);
                            } else {
                                showAddSignDialog();
                            }
                        }
                    } else { // More's entries, keyed by signing_detail.AddCcActionType's index
                        openSubmitScreen(signing_detail.AddCcActionType.getAddCcActionTypeByIndex(Integer.valueOf(item.getKey())).getCode());
                    }
                    break;

                case 2004:
                    if (confirmDialog!=null) { confirmDialog.dismiss(); }
                    break;
            }
        }
    };
    // 接收到 Service 傳遞資料後執行工作事項
    private BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ExtendDataPermission".equals(intent.getAction())) {
                // The permission data is only redrawn when the list already has actions, so a
                // broadcast that arrives before anything has loaded does nothing.
                if (getListActionSize() > 0) {
                    showData(signing_detail.NowApiJobStatus.syncDBPermission.name());
                }
            }
        }
    };
    /**
     * Shared click handler for the header bar and the signing buttons. Repeat taps inside the
     * check window are dropped by isClickOverCheckTime.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = new Date().getTime();
            if (!isClickOverCheckTime(now, v.getId())) return;

            // The back button skips the linked-field and calculation checks, so the user can
            // always leave even while a formula is still running.
            if (v.getId()!=R.id.include_head_bar_rlLeft) {
                //判斷是否有啟動欄位連動功能
                if (dynamicData.handleLinkedClick(v) || !dynamicData.isClickAllowed(v)) return;

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicData.isRunObjectCount());
                // Actions are blocked while field formulas are still counting, so nothing is
                // submitted with values that are only partly calculated.
                if (dynamicData.isRunObjectCount()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                    return;
                }
            }
            hideSoftInputWindow(context, v);

            AppBaseActivity.emChkDynamicReportStatus status;
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft: //返回鍵
                    if (dataChanged) {
                        showEixtConfirmMessage();
                    } else {
                        cancelForm();
                    }
                    break;

                case R.id.include_head_bar_rlRight: //確認鍵
                    // Validation runs with check messages turned off, so no per-field popups
                    // appear, and then the flag is restored. Keep the re-enable call on every path
                    // that turns it off.
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    // Only emTrue and emFalse go on. Any other status, such as a check that could
                    // not finish, ends the action with no message.
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;

                    if (isCalculating) {
                        createMenuDialog();
                    } else {
                        showPreView();
                    }
                    break;

                case R.id.signing_detail_btnCancel: //取消案件鍵
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;

                    // 將表單欄位物件值合併回表單屬性陣列
                    attachList = joinFormAttach(attachList, formAttachMap);
                    cancelDocParam = new ParamCancelDoc();
                    // The cancel request reuses the document id from the loaded detail request and
                    // sends the latest version, likely so the server can detect a stale document.
                    cancelDocParam.setId(docDetailParam.getId());
                    cancelDocParam.setDelegate_for_user_sn(docDetail.getDelegate_for_user_sn());
                    cancelDocParam.setLatest_version(docDetail.getLatest_version());
                    confirmCancelDoc(cancelDocParam);
                    break;

                case R.id.signing_detail_btnDelete: //刪除案件鍵
                    confirmDeleteDoc(docDetailParam.getId());
                    break;

                case R.id.signing_detail_btnPrev: //前頁鍵
                    // The pager is asked for the page before or after the current one and is not
                    // range-checked here.
                    if (viewPager != null)
                        viewPager.setCurrentItem((viewPager.getCurrentItem() - 1), true);
                    break;

                case R.id.signing_detail_btnNext: //下頁鍵
                    if (viewPager != null)
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
                    break;

                case R.id.signing_detail_btnSignComments: //開啟[簽核備註]
                    // openComments runs off the UI thread. The loading overlay is shown and closed
                    // through runOnUiThread because views may only be touched on the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
                                }
                            });

                            openComments();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;

                case R.id.signing_detail_btnReject: //退回鍵
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                }
                            });

                            // 將表單欄位物件值合併回表單屬性陣列
                            attachList = joinFormAttach(attachList, formAttachMap);

                            openReject();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;

                case R.id.signing_detail_btnAddCc: //更多: the actions of signing_detail.AddCcActionType the document allows
                    confirmDialog = new DialogFactory().createListDialogGravity(context, getResources().getString(R.string.sign_detail_btn_more),
                            signing_detail.moreActionItems(context, docDetail), moreMenuHandler, false, true, Gravity.LEFT);
                    confirmDialog.show();
                    break;

                case R.id.signing_detail_btnReply_cc:
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;

                    // 將表單欄位物件值合併回表單屬性陣列
                    attachList = joinFormAttach(attachList, formAttachMap);
                    chooseReplyCc();
                    break;

                case R.id.signing_detail_btnRead_reply_cc:
                    Intent intent7 = new Intent();
                    Bundle bundle7 = new Bundle();
                    bundle7.putString("BUNDLE_P_GetCcListForRead", ItemCc_list_for_read.convListToString(docDetail.getCc_list_for_read()));
                    bundle7.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    intent7.putExtras(bundle7);
                    intent7.setClass(context, SigningReadCommentList.class);
                    startActivityForResult(intent7, AppConfig.ID_SIGNING_READ_COMMENT_LIST);
                    break;

                case R.id.signing_detail_btnSumitSend: //送出鍵
                case R.id.signing_detail_btnResend:    //重新送出鍵
                case R.id.signing_detail_btnSumitAgree: //送出(同意)
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    // Submitting needs the stricter emTrue status and a form marked finished with
                    // "Y", compared ignoring case. An emFalse status that other actions accept is
                    // rejected here.
                    if (status == AppBaseActivity.emChkDynamicReportStatus.emTrue) {
                        // getIsFinish() is dereferenced directly, so a null finish flag throws
                        // instead of counting as not finished.
                        if (formData.getIsFinish().equalsIgnoreCase("Y")) {
                            new Thread() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                        }
                                    });
                                    // 將表單欄位物件值合併回表單屬性陣列
                                    attachList = joinFormAttach(attachList, formAttachMap);

                                    openSubmitScreen("");

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            closeLoading();
                                        }
                                    });
                                }
                            }.start();
                        } else {
                            String msgString = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                            // A zero-hours result replaces the generic not-finished message.
                            // Otherwise the document type, if any, is added on a new line.
                            if(isHoursZero()) {
                                msgString = getHoursErrMessage();
                            } else if(!AppUtility.isEmptyString(docType)) {
                                msgString += "\n"+docType;
                            }
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), msgString, false, AlertDialogHelper.MessageType.alert);

                        }
                    } else {
                        // This branch builds the same message as the unfinished-form branch above,
                        // so change both together.
                        String msgString = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                        if(isHoursZero()) {
                            msgString = getHoursErrMessage();
                        } else if(!AppUtility.isEmptyString(docType)) {
                            msgString += "\n"+docType;
                        }
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                msgString,
                                false, AlertDialogHelper.MessageType.alert);
                    }
                    break;

                case R.id.signing_detail_btnWithdraw:
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                }
                            });

                            // 將表單欄位物件值合併回表單屬性陣列
                            attachList = joinFormAttach(attachList, formAttachMap);

                            openWithdrawScreen();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;

                case R.id.signing_detail_btnRevoke:
                    dynamicData.setCheckMessageEnabled(false);
                    status = checkFormData(false);
                    dynamicData.setCheckMessageEnabled(true);
                    if (status != AppBaseActivity.emChkDynamicReportStatus.emTrue
                            && status != AppBaseActivity.emChkDynamicReportStatus.emFalse) break;
                    new Thread() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                }
                            });

                            // 將表單欄位物件值合併回表單屬性陣列
                            attachList = joinFormAttach(attachList, formAttachMap);

                            openRevokeScreen();

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    closeLoading();
                                }
                            });
                        }
                    }.start();
                    break;
            }
        }
    };
    private String statusText;
    boolean attachAllowed = true;
    private ArrayList deletedFiles = new ArrayList<String>();
    private boolean hideAllOnClear = false;
    private String edDttmField = "ed_dttm";
    //欄位key值
    private String otUserIdField = "user_id";
    private String edTimeField = "ed_time";
    private List imageLoadQueue = new ArrayList();
    private DynamicDataObject.DynamicDataListener dataListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void calcHours(View view, boolean isCalc) {
            // Field edits only act when isCalc is set. The attendance type picks which set of
            // field keys is watched.
            if (isCalc) {
                String fieldKey = (String) view.getTag(R.id.tag_itemfieldkey);
                if (fieldKey != null) {
                    if (attendanceType.equalsIgnoreCase("JDCAttendanceLV")) {
                        if (fieldKey.equalsIgnoreCase(leaveStartKey) || fieldKey.equalsIgnoreCase(edDttmField)) {
                            // The hours are only calculated when all four leave fields exist on
                            // the form. fieldIndexMap maps each field key to that field's position
                            // in objectList.
                            if (fieldIndexMap.containsKey(leaveUserIdKey)
                                    && fieldIndexMap.containsKey(leaveStartKey)
                                    && fieldIndexMap.containsKey(edDttmField)
                                    && fieldIndexMap.containsKey(leaveHoursKey)) {
                                EditText leaveUserId = (EditText)objectList.get(fieldIndexMap.get(leaveUserIdKey)).getObject();
                                EditText leaveStart = (EditText)objectList.get(fieldIndexMap.get(leaveStartKey)).getObject();
                                EditText leaveEnd = (EditText)objectList.get(fieldIndexMap.get(edDttmField)).getObject();
                                EditText leaveHours = (EditText)objectList.get(fieldIndexMap.get(leaveHoursKey)).getObject();
                                // The start and end texts are compared as plain strings, so this
                                // ordering only holds for a fixed-width, most-significant-first
                                // date format. Equal or reversed values clear the hours instead of
                                // asking for them.
                                if (!isEmptyString(leaveStart.getText().toString())
                                        && !isEmptyString(leaveEnd.getText().toString())
                                        && leaveStart.getText().toString().compareTo(leaveEnd.getText().toString()) < 0) {
                                    // Only one API job runs at a time. If another job is in
                                    // progress, this edit does not start a calculation and is not
                                    // queued for later.
                                    if (apiJobStatus == ApiJobStatus.none) {
                                        apiJobStatus = ApiJobStatus.calcLeaveHours;
                                        callCalcLeaveHoursTask();
                                    }
                                } else {
                                    clearCalcLeaveHours();
                                }
                            }
                            // The employee lookup runs whenever the start field holds any value.
                            // It does not depend on the hours check above, so it also runs when
                            // the end is before the start.
                            if (fieldKey.equalsIgnoreCase(leaveStartKey) && fieldIndexMap.containsKey(leaveStartKey)) {
                                EditText leaveStart = (EditText)objectList.get(fieldIndexMap.get(leaveStartKey)).getObject();
                                if (leaveStart != null && !leaveStart.getText().toString().equalsIgnoreCase("")) {
                                    getEmployeeDetails();
                                }
                            }
                        }
                    } else if (attendanceType.equalsIgnoreCase("JDCAttendanceOT")
                            && (fieldKey.equalsIgnoreCase(otDateKey)
                            || fieldKey.equalsIgnoreCase(otStartTimeKey)
                            || fieldKey.equalsIgnoreCase(edTimeField))) {
                        // All six overtime fields, including user and type, must exist before the
                        // hours can be calculated or cleared.
                        if (fieldIndexMap.containsKey(otUserIdField)
                                && fieldIndexMap.containsKey(otDateKey)
                                && fieldIndexMap.containsKey(otStartTimeKey)
                                && fieldIndexMap.containsKey(edTimeField)
                                && fieldIndexMap.containsKey(otHoursKey)
                                && fieldIndexMap.containsKey(otTypeKey)) {
                            EditText otUserId = (EditText)objectList.get(fieldIndexMap.get(otUserIdField)).getObject();
                            EditText otStartDate = (EditText)objectList.get(fieldIndexMap.get(otDateKey)).getObject();
                            EditText otStartTime = (EditText)objectList.get(fieldIndexMap.get(otStartTimeKey)).getObject();
                            EditText otEndTime = (EditText)objectList.get(fieldIndexMap.get(edTimeField)).getObject();
                            EditText otHours = (EditText)objectList.get(fieldIndexMap.get(otHoursKey)).getObject();
                            EditText otType = (EditText)objectList.get(fieldIndexMap.get(otTypeKey)).getObject();
                            // Unlike leave, overtime times are not checked for order. Any three
                            // non-empty date and time values start the calculation.
                            if (!isEmptyString(otStartDate.getText().toString())
                                    && !isEmptyString(otStartTime.getText().toString())
                                    && !isEmptyString(otEndTime.getText().toString())) {
                                if (apiJobStatus == ApiJobStatus.none) {
                                    apiJobStatus = ApiJobStatus.calcOTHours;
                                    callCalcOTHoursTask();
                                }
                            } else {
                                clearCalcOTHours();
                            }
                        }
                        // The employee lookup for overtime is keyed on the date field only.
                        // Editing a start or end time never repeats it.
                        if (fieldKey.equalsIgnoreCase(otDateKey) && fieldIndexMap.containsKey(otDateKey)) {
                            EditText otStartDate = (EditText)objectList.get(fieldIndexMap.get(otDateKey)).getObject();
                            if (otStartDate != null && !otStartDate.getText().toString().equalsIgnoreCase("")) {
                                getEmployeeDetails();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onImageItemClear(ImageView view) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onImageItemClear");
            ImageView deleteClear = (ImageView)view.getTag(R.id.tag_image_view_delicon);
            TextView msgClear = (TextView)view.getTag(R.id.tag_image_view_text);
            TextView originalClear = (TextView)view.getTag(R.id.tag_image_view_original);

            // The delete icon and the original-size label are always hidden. hideAllOnClear only
            // decides whether the empty-slot text is shown again.
            if(hideAllOnClear) {
                if(deleteClear != null)
                    deleteClear.setVisibility(View.GONE);
                if(msgClear != null)
                    msgClear.setVisibility(View.GONE);
                if(originalClear != null)
                    originalClear.setVisibility(View.GONE);
            } else {
                if(deleteClear != null)
                    deleteClear.setVisibility(View.GONE);
                if(msgClear != null)
                    msgClear.setVisibility(View.VISIBLE);
                if(originalClear != null)
                    originalClear.setVisibility(View.GONE);
            }
            // A cleared image is dropped from the pending additions and its path is recorded for
            // deletion. This happens even if it was added in this session, so both maps must be
            // kept in step.
            ItemFormAttach curFormAttach = (ItemFormAttach)view.getTag(R.id.tag_image_data);
            if (curFormAttach != null) {
                if (addAttachMap.containsKey(curFormAttach.getFile_id()))
                    addAttachMap.remove(curFormAttach.getFile_id());
                deletedFiles.add(curFormAttach.getAtt_path());
            }
            // Both the drawable and the attachment tag are cleared, so later clicks treat the slot
            // as empty and offer a new pick.
            view.setImageDrawable(null);
            view.setTag(R.id.tag_image_data, null);
        }
        @Override
        public void onTableLoadDataFinish(String aTableSN) {
        }
        @Override
        public void onDataChage(boolean isChanged) {
            // Any change after signing warns the user that the form must be signed again.
            // dataChanged stays true until something else resets it.
            if (isChanged) {
                if (dynamicData.hasSignatureData())
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);

                dynamicData.setImagesShown(true);
                dataChanged = true;
            }
        }

        // The listener's maps replace these fields by reference, so later changes made by the
        // dynamic data object are seen here.
        @Override
        public void setMapTableOnChange(HashMap aMapTable,
                                        HashMap aMapTableLabel, HashMap aMapOptionsTable) {
            tableMap = aMapTable;
            tableLabelMap = aMapTableLabel;
            optionMap = aMapOptionsTable;
        }

        @Override
        public void setTableImageOnClick(View view) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
                    "aImageView!=null" + (view != null));
            ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));

            if (imageView != null)
                showImageView(imageView, true);
        }

        @Override
        public void setImageItemOnClick(View view,
                                        ItemDynamicItems imageItems, boolean aAlbum) {
            // Results from the previous pick are cleared before each new pick. This stops a path
            // or watermark left over from another image item being applied to this one.
            formAttach = null;
            imagePath = null;
            currentImagePaths = null;
            if (waterMarkData != null && waterMarkData.data != null)
                waterMarkData.data.clear();

            // cameraFront is only turned back on below, when the watermark text contains the
            // location token.
            cameraFront = false;
            ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));
            if (imageView != null) {
                // When the read-only tag is missing, the item counts as read-only and the click
                // only opens the viewer. showImageItem uses the opposite default.
                boolean isReadonly = true;
                if (imageView.getTag(R.id.tag_item_isReadonly) != null)
                    isReadonly = (Boolean)(imageView.getTag(R.id.tag_item_isReadonly));

                if(isReadonly) {
                    showImageView(imageView, true);
                } else if (imageView.getDrawable() == null) {
                    if (attachAllowed) {
                        imageItemView = imageView;
                        boolean album = aAlbum;

                        HashMap item_attrsMap = imageItems.getItem_attrsMap();
                        if (item_attrsMap != null
                                && !item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                            item_attrsMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(),
                                    ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                        }
                        // watermarkSettings keeps its entries between clicks. A later item that
                        // lacks a setting still sees the value from an earlier item.
                        watermarkSettings.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(),
                                (String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));
                        if (!item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                            item_attrsMap.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(),
                                    ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                        }
                        watermarkSettings.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(),
                                (String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));
                        // true unless photo_src is set to "1"
                        boolean photoSrcDefault = !item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())
                                || !((String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())).equalsIgnoreCase("1");
                        // Watermark data is only built when camera or album watermarking is set to
                        // "Y", ignoring case.
                        if (watermarkSettings.size() > 0) {
                            if ((watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && ((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y"))
                                    || (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && ((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y"))) {
                                if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                    String watermarkData = (String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                    // A new watermark object replaces the previous one, so
                                    // watermark lines never carry over from another item.
                                    waterMarkData = new InfoItemAppWaterMarkData();
                                    ItemAppWaterMark waterMark = new ItemAppWaterMark(watermarkData);
                                    List waterMarkDataValues = waterMark.getItemAppWaterMarkData();
                                    waterMarkData.data.addAll(waterMarkDataValues);
                                    // cameraFront turns on only when the watermark text contains
                                    // the system location token "|sys|[location]".
                                    if (watermarkData != null)
                                        cameraFront = watermarkData.contains("|sys|[location]");

                                }
                                if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()) && !((String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode())).equalsIgnoreCase("")) {
                                    String watermarkColor = imageItems.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                    // The colour is saved through appMain.setParam rather than
                                    // kept on waterMarkData, so it stays in effect after this
                                    // pick.
                                    appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, watermarkColor, true, false);
                                }
                                if (item_attrsMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()) && !((String) item_attrsMap.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode())).equalsIgnoreCase("")) {
                                    String txtSize = imageItems.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                                    // A non-numeric size such as "12px" is ignored and the current
                                    // size stays. "12.5" becomes 12.5f.
                                    if (waterMarkData != null && AppUtility.isNumericAndPoint(txtSize))
                                        waterMarkData.watermark_size = Float.parseFloat(txtSize);
                                }
                            }
                        }
                        boolean noCompress = false;
                        // The no-compress flag is read from the clicked view, not from the image
                        // view that gets the photo.
                        if (view.getTag(R.id.tag_item_photo_no_compress) != null) {
                            noCompress = (Boolean) view.getTag(R.id.tag_item_photo_no_compress);
                        }
                        doPickPhotoAction(photoSrcDefault, album, noCompress);
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), 80);
                    }
                } else {
                    showImageView(imageView, true);
                }
            }
        }

        @Override
        public void setFileItemOnClick(View view) {
        }

        @Override
        public void setFileItemObject(View view, String aFileID) {
        }

        @Override
        public void setFileItemDetete(View view) {
        }

        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems signatureItems) {
            ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));

            if (imageView != null) {
                String signatureType;
                if (imageView.getTag(R.id.tag_sinature_type) != null)
                    signatureType = (String) imageView.getTag(R.id.tag_sinature_type);
                else
                    signatureType = "";
                // Signature type "1" may only be signed once the rest of the form is complete.
                // Other types open the signature pad directly.
                if (signatureType.equalsIgnoreCase("1")) {

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isWriteFinishWithoutSign");
                    if (isWriteFinishWithoutSign()) {
                        showSignature(signatureItems.getItem_title(), signatureType);

                        // signatureImage is only set when the signature pad is opened, so a
                        // refused attempt leaves the earlier target in place.
                        signatureImage = imageView;
                    } else {
                        String aMessage = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                        // A non-empty docType turns the short toast into a blocking dialog that
                        // names the document type.
                        if (!AppUtility.isEmptyString(docType)) {
                            aMessage += "\n" + docType;
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), aMessage, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            showToast(aMessage, 80);
                        }
                    }
                } else {
                    showSignature(signatureItems.getItem_title(), signatureType);
                    signatureImage = imageView;
                }
            }

        }

        @Override
        public void setFixedImageOnClick(View view) {
            if (view != null) {
                showImageView(view, true);
            }
        }

        @Override
        public void setRadioDataNotFind(String aValue) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), 80);
        }

        @Override
        public void showFixedImage(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "imageView is null = " + (imageView == null));
            if (imageView != null) {
                String fileId = (String) imageView.getTag(R.id.tag_fixed_img_file_id);

                // Fixed images are found by file ID under the big-photo folder. If the file
                // already exists locally, the image is marked downloaded and no load is queued.
                if (fileId != null && !fileId.equalsIgnoreCase("")) {
                    String sFileName = attachFileCache.getBigPhotoPath() + "/" + fileId;
                    ItemFormAttach formAttach = new ItemFormAttach();
                    formAttach.setFile_id(fileId);
                    formAttach.setForm_sn(formData.getForm_sn());
                    formAttach.setForm_id(formData.getForm_id());
                    formAttach.setReply_user_id(formData.getReply_user_id());
                    formAttach.setAtt_path(fileId);
                    formAttach.setAtt_url(AppUtility.dataprocess.getAttUrl(fileId));
                    formAttach.setAtt_thumbnail(AppUtility.dataprocess.getAttThumbnail(fileId));
                    formAttach.setAtt_desc("");
                    formAttach.setApp_is_download("N");
                    formAttach.setApp_is_download_tb("N");
                    formAttach.setApp_is_upload("Y");
                    formAttach.setApp_sourcepath("");
                    if(ImageFileUtility.fileExists(sFileName)) {
                        imageView.setImageDrawable(attachFileCache.getSmallDrawable(fileId));
                        formAttach.setApp_is_download("Y");
                        formAttach.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        itemLoadImage.setItemAtt(formAttach);
                        itemLoadImage.setView(imageView);

                        // Running out of memory while getting the placeholder marks the load as
                        // failed instead of pending.
                        try {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError e) {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        // The load ID tag is the queue size taken before the add, so it equals the
                        // item's index in imageLoadQueue. For example, with 3 queued items the new
                        // one is tagged "3".
                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageLoadQueue.size()));
                        imageLoadQueue.add(itemLoadImage);
                    }
                    imageView.setTag(R.id.tag_image_data, formAttach);
                }
            }
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow aRow, ItemDynamicSections aDynamicSections, TableLayout aTableLayout, TableRow aTableRow, HashMap anObjectMap,
                                 boolean isAdd, String aTableSN, int aIndex){
            // The row's object map replaces tableMap before the edit view opens, so the editor
            // works on this table's objects.
            tableMap = anObjectMap;
            boolean isForce = false;
            boolean isAllowView = false;

            // A null table row means a new row. It opens forced and viewable. An existing row is
            // forced only when its ForceLock value is "Y".
            if(aTableRow != null) {
                if(aRow.getRow_ForceLock().equalsIgnoreCase("Y")) {
                    isForce = true;
                }
            } else {
                isForce = true;
                isAllowView = true;
            }
            showEidtTableRowView(aRow, aDynamicSections, isForce, isAdd, isAllowView, aTableSN);
        }

        @Override
        public void showTableImageItem(final View view, String aTableSN, final String aFileID, final boolean isLocalSearch) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.aFileID=" + aFileID);
            final ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.imageView is null=" + (imageView == null));

            ItemFormAttach formAttach;

            if (imageView != null) {
                boolean isHidden = false;
                if (imageView.getTag(R.id.tag_item_isHidden) != null)
                    isHidden = (Boolean)(imageView.getTag(R.id.tag_item_isHidden));

                boolean isReadonly = false;
                if (imageView.getTag(R.id.tag_item_isReadonly) != null)
                    isReadonly = (Boolean)(imageView.getTag(R.id.tag_item_isReadonly));

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.isReadonly=" + isReadonly);

                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    List attachList = new ArrayList();
                    // Attachments are grouped by table SN. The list read here is written back
                    // under the same key at the end, so every image seen is added or updated.
                    if(formAttachMap.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mapTableAttach.containsKey(aTableSN)=" + aTableSN);
                        attachList = (List) formAttachMap.get(aTableSN);
                    }
                    int attachIndex = -1;
                    ItemFormAttach formAttach2 = null;
                    for(int i = 0; i < attachList.size(); i++) {
                        if(((ItemFormAttach)attachList.get(i)).getFile_id().equalsIgnoreCase(aFileID)) {
                            formAttach2 = (ItemFormAttach)attachList.get(i);
                            attachIndex = i;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.itemFormAttach is null=" + (formAttach2 == null));
                    // Lookup order: the table's cached list, then the view's tag, then the local
                    // cache database, which is only used for local searches.
                    if(formAttach2 == null) {
                        formAttach2 = (ItemFormAttach) imageView
                                .getTag(R.id.tag_image_data);
                        if (formAttach2 == null && isLocalSearch)
                            formAttach2 = AppUtility.cacheDBHelper.getFormAttachByFileId(aFileID);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showTableImageItem.itemFormAttach2 is null=" + (formAttach2 == null));
                    if (formAttach2 != null && attachFileCache != null) {
                        // The tag gets a clone, so later changes to the tag do not change the
                        // entry stored in formAttachMap.
                        imageView.setTag(R.id.tag_image_data, formAttach2.buildClone());
                        imageView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach2.getAtt_path()));
                    } else {
                        // An attachment not found anywhere gets an empty path and is marked not
                        // downloaded, which makes the load below queue it.
                        formAttach2 = new ItemFormAttach();
                        formAttach2.setFile_id(aFileID);
                        formAttach2.setForm_sn(formData.getForm_sn());
                        formAttach2.setForm_id(formData.getForm_id());
                        formAttach2.setReply_user_id(formData.getReply_user_id());
                        formAttach2.setAtt_path("");
                        formAttach2.setAtt_url(AppUtility.dataprocess.getAttUrl(aFileID));
                        formAttach2.setAtt_thumbnail(AppUtility.dataprocess.getAttThumbnail(aFileID));
                        formAttach2.setAtt_desc("");
                        formAttach2.setApp_is_download("N");
                        formAttach2.setApp_is_download_tb("N");
                        formAttach2.setApp_is_upload("Y");
                        formAttach2.setApp_sourcepath("");
                        imageView.setTag(R.id.tag_image_data, formAttach2);
                    }

                    // Downloads are only queued for visible items that are not yet marked
                    // downloaded. Hidden items keep whatever drawable they already have.
                    if (!formAttach2.getApp_is_download().equalsIgnoreCase("Y") && !isHidden) {

                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                        itemLoadImage.setItemAtt(formAttach2);
                        itemLoadImage.setView(imageView);

                        try {
                            Drawable loadImage;

                            // With no local path and no thumbnail, the item shows as pending.
                            // Otherwise the cached thumbnail counts as finished loading.
                            if(formAttach2.getAtt_path().equalsIgnoreCase("") && !formAttach2.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                                loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            } else {
                                loadImage = attachFileCache.getSmallDrawable(formAttach2.getAtt_path());
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }
                        } catch (OutOfMemoryError e) {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageLoadQueue.size()));
                        imageLoadQueue.add(itemLoadImage);

                        // Table images start loading right away. showImageItem only queues its
                        // loads.
                        runGetImageProcess();
                    }

                    // Replacing the item by index keeps one entry per file ID in each table's
                    // list.
                    if(attachIndex == -1)
                        attachList.add(formAttach2);
                    else
                        attachList.set(attachIndex, formAttach2);
                    formAttachMap.put(aTableSN, attachList);
                    formAttach = formAttach2;
                } else {
                    formAttach = null;
                }
                if (formAttach != null) {
                    // An image is shown only if the big photo exists on disk. Otherwise the
                    // loading placeholder is shown until the queued load finishes.
                    if(!formAttach.getAtt_path().equalsIgnoreCase("")) {
                        String sFileName = attachFileCache.getBigPhotoPath() + "/" + formAttach.getAtt_path();
                        if(ImageFileUtility.fileExists(sFileName)) {
                            imageView.setTag(R.id.tag_image_data, formAttach.buildClone());
                            imageView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach.getAtt_path()));
                        } else {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                            imageView.setImageDrawable(loadImage);
                        }
                    } else {
                        Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                        imageView.setImageDrawable(loadImage);
                    }
                } else {
                    imageView.setTag(R.id.tag_image_data, null);
                    imageView.setImageDrawable(null);
                }
                // A hidden item is never clickable. A read-only item is clickable only when it has
                // an attachment to view. Editable items keep their current state.
                if (isHidden) {
                    view.setEnabled(false);

                } else if (isReadonly) {
                    if (formAttach != null)
                        view.setEnabled(true);
                    else
                        view.setEnabled(false);
                }
            }
        }

        @Override
        public void showImageItem(View view, String aFileID) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.aFileID=" + aFileID);
            final ImageView imageView = ((ImageView) view
                    .getTag(R.id.tag_image_view_main));
            if (imageView != null) {
                ImageView delImageView = (ImageView) imageView.getTag(R.id.tag_image_view_delicon);
                TextView textView = (TextView) imageView.getTag(R.id.tag_image_view_text);
                TextView foriginalTextView = (TextView) imageView.getTag(R.id.tag_image_view_original);
                boolean isHidden = false;
                if (imageView.getTag(R.id.tag_item_isHidden) != null)
                    isHidden = (Boolean)(imageView.getTag(R.id.tag_item_isHidden));
                boolean isReadonly = false;
                if (imageView.getTag(R.id.tag_item_isReadonly) != null)
                    isReadonly = (Boolean)(imageView.getTag(R.id.tag_item_isReadonly));
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.isHidden=" + isHidden);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showImageItem.isReadonly=" + isReadonly);
                ItemFormAttach formAttach = null;
                if (aFileID != null && !aFileID.equalsIgnoreCase("")) {
                    // While views are pending, attachments come from attachList instead of the
                    // view's tag. A tag left over from an earlier render is not used.
                    if(hasPendingViews) {
                        for(int i = 0; i < attachList.size(); i++) {
                            if(((ItemFormAttach)attachList.get(i)).getFile_id().equalsIgnoreCase(aFileID)) {
                                formAttach = (ItemFormAttach)attachList.get(i);
                                break;
                            }
                        }
                    } else {
                        formAttach = (ItemFormAttach) imageView
                                .getTag(R.id.tag_image_data);
                        // The cache database is only searched when forceReload is set. Otherwise a
                        // missing tag gives a new, not-yet-downloaded attachment.
                        if(formAttach == null && forceReload) {
                            formAttach = AppUtility.cacheDBHelper.getFormAttachByFileId(aFileID);
                        }
                    }
                    if(formAttach == null) {
                        formAttach = new ItemFormAttach();
                        formAttach.setFile_id(aFileID);
                        formAttach.setForm_sn(formData.getForm_sn());
                        formAttach.setForm_id(formData.getForm_id());
                        formAttach.setReply_user_id(formData.getReply_user_id());
                        formAttach.setAtt_path("");
                        formAttach.setAtt_url(AppUtility.dataprocess.getAttUrl(aFileID));
                        formAttach.setAtt_thumbnail(AppUtility.dataprocess.getAttThumbnail(aFileID));
                        formAttach.setAtt_desc("");
                        formAttach.setApp_is_download("N");
                        formAttach.setApp_is_download_tb("N");
                        formAttach.setApp_is_upload("Y");
                        formAttach.setApp_sourcepath("");

                        imageView.setTag(R.id.tag_image_data, formAttach);
                    }
                } else {
                    formAttach = null;
                }
                if (formAttach != null) {
                    // Hidden items never queue a download here, even if the file is missing.
                    if (!formAttach.getApp_is_download().equalsIgnoreCase("Y") && !isHidden) {

                        ItemLoadImage itemLoadImage = new ItemLoadImage();
                        itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormAttach);
                        itemLoadImage.setItemAtt(formAttach);
                        itemLoadImage.setView(imageView);

                        try {
                            Drawable loadImage;

                            if(formAttach.getAtt_path().equalsIgnoreCase("") && !formAttach.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                                loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            } else {
                                loadImage = attachFileCache.getSmallDrawable(formAttach.getAtt_path());
                                itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }
                        } catch (OutOfMemoryError e) {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadfail);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }

                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(imageLoadQueue.size()));
                        imageLoadQueue.add(itemLoadImage);
                    }
                    if(!formAttach.getAtt_path().equalsIgnoreCase("")) {
                        String sFileName = attachFileCache.getBigPhotoPath() + "/" + formAttach.getAtt_path();
                        if (ImageFileUtility.fileExists(sFileName)) {
                            imageView.setTag(R.id.tag_image_data, formAttach.buildClone());
                            imageView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach.getAtt_path()));
                            if (foriginalTextView != null) {
                                // The original-size label shows only for a big photo that the
                                // cache marks as original. Every other path hides it.
                                if (attachFileCache.isOriginalBigPhoto(formAttach.getAtt_path()))
                                    foriginalTextView.setVisibility(View.VISIBLE);
                                else
                                    foriginalTextView.setVisibility(View.GONE);
                            }
                        } else {
                            Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                            imageView.setImageDrawable(loadImage);
                            if (foriginalTextView != null) {
                                foriginalTextView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Drawable loadImage = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                        imageView.setImageDrawable(loadImage);
                        if (foriginalTextView != null) {
                            foriginalTextView.setVisibility(View.GONE);
                        }
                    }
                    // With an attachment present, the delete icon is shown and the empty-slot text
                    // is hidden. The hidden and read-only rules below can override this.
                    if (delImageView != null)
                        delImageView.setVisibility(View.VISIBLE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);

                } else {
                    // The plain setTag(null) also clears the view's default tag, not just the
                    // attachment tag.
                    imageView.setTag(null);
                    imageView.setTag(R.id.tag_image_data, null);
                    if (delImageView != null)
                        delImageView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.VISIBLE);
                    if (foriginalTextView != null)
                        foriginalTextView.setVisibility(View.GONE);
                }
                // Hidden items show only the empty-slot text and cannot be clicked.
                if (isHidden) {
                    if (delImageView != null)
                        delImageView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.VISIBLE);
                    view.setEnabled(false);
                } else if (isReadonly) {
                    if (delImageView != null)
                        delImageView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                    if (formAttach != null)
                        view.setEnabled(true);
                    else
                        view.setEnabled(false);
                }
            }
        }

        @Override
        public void setLocateOnClick(EditText aObject) {
            // Clicks that come too soon after the previous one are ignored before any time checks
            // run.
            long aTime = new Date().getTime();
            if(!isClickOverCheckTime(aTime)) {
                return;
            }
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome aTimeCheckResult = checkServerTimeByLastResultOffline(context, null);
            boolean isAutoTimeZone = AppBaseActivity.isTimeZoneAuto(context);
            String aTimeZoneAutoErr;
            // The time zone and server time checks only apply when the punch-time permission is
            // on. A suspicious time result replaces the generic time zone message with its own
            // text.
            if(isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                if (!isAutoTimeZone || (aTimeCheckResult != null && aTimeCheckResult.suspicious)) {
                    aTimeZoneAutoErr = getResources().getString(R.string.err_TimeZoneAutoErr);
                    if(aTimeCheckResult != null && aTimeCheckResult.suspicious)
                        aTimeZoneAutoErr = getLastCheckDecisionErrMsg(context, aTimeCheckResult);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), aTimeZoneAutoErr, false, AlertDialogHelper.MessageType.alert);
                    return;
                }
            }
            // The target field is stored before the map opens, so the chosen location can be
            // written back into it.
            activeInputView = aObject;
            getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
        }

        @Override
        public void setQRCodeScanOnClick(EditText aObject) {
            // The scan result is written to activeInputView, so it must be set before the scanner
            // opens.
            activeInputView = aObject;
            showQRcodeScan();
        }

        @Override
        public void setMapTableImageChange(String aTableSN){
        }

        @Override
        public void onExendDBTextChangeStart(){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onExendDBTextChangeStart");
            showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgProcessWaiting, false, null);
        }
        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isSuccess=" + isSuccess);
            // After a successful extended DB load, the pending view's click is replayed with the
            // click timer reset, so the throttle does not block it.
            if(isSuccess) {
                if(dynamicData.getView() != null) {
                    dynamicData.resetClickTime();
                    dynamicData.getView().performClick();
                }
            }
            // The pending view is cleared and loading closed whether the load succeeded or failed.
            dynamicData.clearPendingView();
            closeLoading();
        }
        @Override
        public void onExendDBFileNotFound(String aMoreInfo, ArrayList arrayList){
            // The list is cloned, so later changes made by the caller do not affect itemList.
            itemList = (ArrayList)arrayList.clone();
            showExtendErrorFromDataChange(aMoreInfo);
        }

        @Override
        public void setQueryExendDBFail(String aResult){
            showToastByMaxLen(aResult, 100);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable edit, boolean isCall) {
            // Formula updates are skipped until dynamicData exists.
            if (dynamicData != null)
                dynamicData.runTextChanged(objectList, dataMap, view, edit.toString(), isCall);
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean hasFocus) {
            if (dynamicData != null)
                dynamicData.runFocusChanged(objectList, dataMap, view, hasFocus);
        }

        @Override
        public void showTableFileItem(View view, String aTableSN, String aFileID, boolean isLocalSearch) {
        }
    };
    // 是否原图
    // =============== Variable =============== //
    private boolean isLocked = false;
    private boolean isAttachLoaded = false;
    boolean dataChanged2 = false;
    /**
     * Despite its name, this holds the DCIM/Camera directory path on external storage, built once
     * when the class loads.
     */
    private static String pendingFormId = Environment
            .getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM +"/Camera/";
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;
    /**
     * Handles the photo-dialog messages: 2001 carries a selection, 2004 only dismisses the dialog.
     * The soft keyboard is hidden for every message, including unknown ones.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                // take-or-pick selection made in the photo dialog
                case 2001:
                    if(confirmDialog != null){
                        confirmDialog.dismiss();
                    }
                    // The selection arrives as a serialized ItemListData under "data". A missing
                    // or unparsable value, or a null key, would throw on getKey() below.
                    ItemListData item = ItemListData.convStringToItem(bundle.getString("data"));

                    // Keys "2" and "3" set isLocked and keys "0" and "1" clear it, so the
                    // take/pick choice and the locked flag are decided together: "0"/"2" take a
                    // photo, "1"/"3" pick from the gallery.
                    if(item.getKey().equalsIgnoreCase("2")|| item.getKey().equalsIgnoreCase("3")) isLocked=true;
                    else isLocked=false;
                    TraceUtility.traceData(TraceType.verbose,logTag,"handler_Dialog.isOriginal_g="+isLocked );
                    if (item.getKey().equalsIgnoreCase("0")|| item.getKey().equalsIgnoreCase("2")) {
                        // The camera is only started while external storage is mounted; otherwise
                        // the user gets an error dialog and no photo is taken.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle), getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (item.getKey().equalsIgnoreCase("1") || item.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }
                    break;
                // dismiss the dialog
                case 2004:
                    if(confirmDialog != null){
                        confirmDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
	// Loading
	/**
	 * Cancelling the locating dialog also stops the pending location request.
	 */
	DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancleGetLocation();
		} 
	};
    //from img click path
    private String downloadPath = "";
    private int loadFailCount = 0;
	//是否正在加载图片。
	private boolean isImageLoading = false;
    /**
     * Routes async progress (10101 start, 10102 end, 10103 update) to imageProgressBar, and
     * handles 10080 for a finished attachment download.
     */
    private Handler asyncMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = message.getData();
            String strMsg = "";
            int intRate = 0;

            switch (message.what) {
                // progress start
                case 10101:
                    // A missing or unknown task code falls back to tc_None, so the code below
                    // always has a non-null code to log.
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode = null;
                    if (bundle.containsKey("AsyncTask")) {
                        strMsg = bundle.getString("AsyncTask");
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strMsg);
                    }
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");

                    if (mAppAsyncTaskCode == null) {
                        mAppAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "MSG_SET_DIALOG_S_BACK.mAppAsyncTaskCode="
                            + strMsg);
                    if (imageProgressBar != null) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                        imageProgressBar.setProgress(intRate);
                    }
                    break;
                // progress end
                case 10102:
                    AppApiUtility.AppAsyncTaskCode mAppAsyncTaskCode3 = null;
                    if (bundle.containsKey("AsyncTask"))
                        mAppAsyncTaskCode3 = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));

                    if (mAppAsyncTaskCode3 == null) {
                        mAppAsyncTaskCode3 = AppApiUtility.AppAsyncTaskCode.tc_None;
                    }
                    TraceUtility.traceData(TraceType.verbose, logTag,
                        "MSG_SET_DIALOG_E_BACK.mAppAsyncTaskCode="
                            + strMsg);
                    TraceUtility.traceData(TraceType.verbose, logTag,
                        "MSG_SET_DIALOG_E_BACK.intRate="
                            + intRate);

                    if (imageProgressBar != null) {
                        // Progress is forced to 100 before hiding, so the bar does not stay at a
                        // partial value.
                        imageProgressBar.setProgress(100);
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    break;
                // progress update
                case 10103:
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "MSG_SET_DIALOG_C_BACK.intRate="
                            + intRate);
                    if (imageProgressBar != null)
                        imageProgressBar.setProgress(intRate);
                    break;

                // attachment download finished
                case 10080:
                    boolean blnLStatus2 = bundle.getBoolean("AsyncStatus");
                    String strIndex = bundle.getString("AsyncData");
                    boolean isNoNetWork2 = bundle.getBoolean("AsyncNoNetwork");
                    strMsg = bundle.getString("AsyncErrMsg");

                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "strMsg=" + strMsg);
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "isNoNetWork=" + isNoNetWork2);
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "strIndex=" + strIndex);
                    TraceUtility.traceData(TraceType.verbose,
                        logTag, "blnLStatus=" + blnLStatus2);


                    // Only a success with a non-null formAttach marks the attachment downloaded
                    // and renders it; a success while formAttach is null falls to the error branch
                    // and gets the default error text.
                    if (blnLStatus2 && formAttach != null) {
                        formAttach.setApp_is_download("Y");
                        setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadfinish);
                        // The file path is the big-photo folder plus the attachment's own relative
                        // path, e.g. "<bigPhotoPath>/a/b.jpg"; it must match where the download
                        // wrote the file.
                        downloadPath = attachFileCache.getBigPhotoPath() + "/" + formAttach.getAtt_path();
                        imageWebView.loadDataWithBaseURL("http://noneed.url",
                            AppUtility.getHtml(downloadPath), "text/html", "UTF-8", "about:blank");
                    } else {

                        TraceUtility.traceData(TraceType.verbose,
                            logTag, "strMsg=" + strMsg);

                        // Failures always end with a non-empty message, so the check below always
                        // reports them.
                        if (strMsg.equalsIgnoreCase(""))
                            strMsg = getResources().getString(R.string.err_GetImage_default);

                    }
                    // strMsg drives the failure path, not blnLStatus2: any non-empty error
                    // message, even on a success, shows a toast and marks the item failed. A null
                    // AsyncErrMsg would throw here, and also in the else branch above.
                    if(!strMsg.equalsIgnoreCase("")) {
                        showToast(strMsg, Gravity.BOTTOM);
                        setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadFail);
                    }
                    break;
            }
        }

    };
    private String pendingData = "";
    OfflineDBObject.OfflineDBListener offlineDBListener = new OfflineDBObject.OfflineDBListener() {
        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus status) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onGetSQLiteVersionSuccess(List arg0) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onDownLoadFinish(String fileName, ItemAppStatus status) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onDownLoadFail(String fileName, ItemAppStatus status) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void setRate(int rate, AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.setRate=" + rate);

            if (actionHelper != null) {
                if (actionHelper.isDialogShowing()) {
                    actionHelper.setRateForTask(code, rate);
                } else {
                    // If no dialog is showing, a new one is opened at the current rate, and the
                    // other loading indicators are cleared so only one is visible.
                    actionHelper.showProgressDialogForCode("", code, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, rate);
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.setRateFinish");
            if (actionHelper != null && actionHelper.isDialogShowing())
                actionHelper.closeRateDialogForTask(code);
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode code) {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onTokenTimeout");
            // A token timeout goes through re-login with messageHandler, passing isAttachLoaded so
            // the attachment state can be carried through.
            reLoginBack(signing_detail_JDCAttendance.this, messageHandler, false, isAttachLoaded);
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode code, ItemAppStatus status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If a downloaded DB file for pendingData already exists, it is swapped in
                    // even though the network ended. Otherwise the dialogs are closed and the data
                    // is shown from what is already there.
                    if (AppUtility.baseDBHelper.hasDownloadedDBFile(pendingData)) {
                        swapDBFile(pendingData);
                    } else {
                        if (actionHelper != null && actionHelper.isDialogShowing())
                            actionHelper.closeAllRateDialog();
                        // The error toast is shown only when dataChanged2 is set and the status is
                        // "-1". A null status would throw here.
                        if (dataChanged2 && status.getStatus().equalsIgnoreCase("-1")) {
                            showToast(status.getMsg(), Gravity.CENTER);
                        }
                        showData(ApiJobStatus.syncDB.name());
                    }
                }
            });
        }

        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Extend-DB errors take priority. Only without them does a non-empty itemList
                    // trigger a retry of the pending text changes, and only with neither is the
                    // data shown.
                    if (AppUtility.baseDBHelper.isFormDbUpdateNeeded(pendingData,true)){
                        if (actionHelper != null && actionHelper.isDialogShowing())
                            actionHelper.closeAllRateDialog();
                        showExtendErrorFromDownLoad("");
                    }else if (itemList != null && itemList.size() > 0) {
                        // On this path no rate dialog is closed here; it stays open for the retry.
                        dynamicData.callExtendDBTextChangeRetry(itemList);
                    } else {
                        showData(ApiJobStatus.syncDB.name());
                        if (actionHelper != null && actionHelper.isDialogShowing())
                            actionHelper.closeAllRateDialog();
                    }
                }
            });
        }

        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(TraceType.verbose,
                logTag, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            swapDBFile(pendingData);
        }
    };
	private Button btnCancel;
	private Button btnAction;
	boolean isReady = true;
	private boolean buttonLocked = false;
    //流水號
    private String jobSn = "";
    boolean enabledFlag = true;
    private ArrayList newFiles = new ArrayList<>();
	private Button buttonSubmit;
	private Button submitButton2;
	private Button actionButton;
    private static final String BUNDLE_IS_LOCK = "BUNDLE_IS_LOCK";
    private static final String BUNDLE_P_IS_FROM_FLOW = "BUNDLE_P_IS_FROM_FLOW";
    private static final String BUNDLE_P_IS_BUTTON_LOCK = "BUNDLE_P_IS_BUTTON_LOCK";
    private static final String BUNDLE_P_DETAIL_PARAM= "BUNDLE_P_DETAIL_PARAM";
    private static final String BUNDLE_P_TAB_ID = "BUNDLE_P_TAB_ID";
    private static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";
    private static final String BUNDLE_CHK_FORM_COPY = "BUNDLE_CHK_FORM_COPY";
    private Button deleteButton2;//廢除
    boolean canAttachFile = true; //檢查有無附件
    private boolean formCopyFlag = false; //複製功能
    private boolean dataLoaded=false;
    private Intent result;
    private boolean allowEdit = true;
	boolean formReady = true;	
	private boolean isImageShowing = false;
    private static String albumDirName;
    boolean firstLaunch = true;
    // 系統設定：圖片拍攝時間&位置抓取
    private boolean isDateSet = false;
    private boolean isLocationAllowed = false;
    private boolean isOtChecked = false;
    private int savedRequestCode;
    private int pageIndex;
    private Intent data;
    boolean pendingLoad = true;

    /**
     * Entries of the more-actions menu; index is the position in the menu and the two resource ids
     * give the icon and the title.
     *
     * Actions offered in the more menu. index orders the entries, and iconRes and titleRes are the
     * drawable and string shown for each.
     */
    public enum MoreActionType {
        FormPreview("FormPreview", 0 , R.drawable.app12 , R.string.schedule_Detail_form_preview)
        ,FormCopy("FormCopy", 1 , R.drawable.app10 , R.string.form_copy)
        ;
        private String code;
        private int index ;
        private int iconRes;
        private int titleRes;
        MoreActionType(String code , int index , int iconRes , int titleRes){
            this.code = code;
            this.index = index;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Cancels or deletes a document through the flow-form task. The work runs on the UI thread
     * because it touches the loading dialog and creates the async task.
     */
    private void cancelDoc(final ParamCancelDoc routesHead, final boolean isDelete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDelete) {
                    // A loading dialog is shown only for a delete. A plain cancel runs with no
                    // dialog, since the task type is emProcessDialogType.none.
                    showLoading(signing_detail_JDCAttendance.this, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                }
                // apiJobStatus is set before the task starts so later results can be matched to
                // the cancel_doc job; a delete is also tagged cancel_doc.
                apiJobStatus = ApiJobStatus.cancel_doc;
                flowFormTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_CancelDoc);
                // The parameters are serialized into a single string argument.
                flowFormTask.execute(new String[]{ParamCancelDoc.convItemToString(routesHead)});
            }
        });
    }

	/**
	 * Validates the on-screen form and, unless onlyCheckWithoutDataLine is set, writes the
	 * collected values into formData. A null formData gives emFail; otherwise the result is emTrue
	 * when every required value is present, else emFalse. Nothing stops early on an invalid field,
	 * so every value is always collected.
	 */
	private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean onlyCheckWithoutDataLine) {
		boolean isValidate = true;
		// docType is reset here and later holds the table validation message, so after this call
		// it never keeps an older document type value.
		docType = null;
		TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(verbose, logTag, "checkFormData");

		if (formData == null) {
			TraceUtility.traceData(verbose, logTag, "checkFormData.itemJobForm=null");
			return AppBaseActivity.emChkDynamicReportStatus.emFail;
		}

        // attachList is rebuilt on each check from the image fields, so earlier runs can't leave
        // duplicate attachments behind.
        attachList.clear();

        List<ItemJobFormValue> app_value = new ArrayList<ItemJobFormValue>();
        String validationHint;

        for (Object o : objectList) {
            ItemDynamicObject item = (ItemDynamicObject) o;
            String strObjValue = "";

            TraceUtility.traceData(verbose, logTag, "item.getObject_id()="
                    + item.getObject_id());
            TraceUtility.traceData(verbose, logTag, "item.getObject_name()="
                    + item.getObject_name());
            TraceUtility.traceData(verbose, logTag, "item.getObject_required()="
                    + item.getObject_required());

            ItemJobFormValue itemFormValue = new ItemJobFormValue();

            // set id , type
            itemFormValue.setItem_id(item.getObject_id());
            itemFormValue.setItem_type(item.getObjectType());

            switch (item.getObjectType()) {
                case date:
                    // for EditText
                    EditText etObject;
                    EditText editText = (EditText) item.getObject();
                    String date_format = (String) editText.getTag(R.id.tag_dynamic_date_format);
                    String iconText = editText.getText().toString();
                    String returnValue = (String) editText.getTag(R.id.tag_dynamic_return_value);

                    // one: 有設置日期格式 two:有return_value
                    if (date_format != null && returnValue != null) {
                        strObjValue = returnValue; // 程式自動設置value
                    } else if (date_format != null && returnValue == null) {
                        strObjValue = "";
                    } else {
                        strObjValue = iconText;
                    }
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue))
                        isValidate = false;

                    break;
                case Number:
                    // for EditText
                    etObject = (EditText) item.getObject();
                    String etString = "";
                    String etNumLength = "";
                    // The text is normalized by convertNumberToString and written back into the
                    // field. If that throws NumberFormatException, strObjValue keeps the raw text
                    // set just before.
                    try {
                        etString = etObject.getText().toString();
                        strObjValue = etString;
                        etNumLength = AppUtility.convertNumberToString(etString);
                        strObjValue = etNumLength;
                        etObject.setText(etNumLength);
                    } catch (NumberFormatException nfe) {
                    }
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue))
                        isValidate = false;
                    break;

                case MutliText:
                    // for EditText
                    etObject = (EditText) item.getObject();
                    strObjValue = etObject.getText().toString();
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue))
                        isValidate = false;
                    break;

                case CrosstabsVertical:
                    // for EditText
                    etObject = (EditText) item.getObject();
                    strObjValue = etObject.getText().toString();
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue))
                        isValidate = false;
                    TraceUtility.traceData(verbose, logTag,
                            "CrosstabsVertical.etCField=" + etObject.getText().toString());
                    break;

                case Signature:
                    // for sign
                    String signaturePath = "";
                    String signatureType = "";
                    View viewSign = (View) item.getObject();
                    ImageView ivSign = (ImageView) viewSign.getTag(R.id.tag_image_view_main);
                    if (ivSign != null) {
                        signaturePath = (String) ivSign.getTag(R.id.tag_sinature_data);
                        signatureType = (String) ivSign.getTag(R.id.tag_sinature_type);
                        strObjValue = "";
                    }
                    // A null signature path tag leaves strObjValue empty, and a missing type falls
                    // back to "2", which makes the signature required in both modes.
                    if (signaturePath != null)
                        strObjValue = signaturePath;

                    if (signatureType == null)
                        signatureType = "2";
                    itemFormValue.setItem_value(strObjValue);

                    // a type "1" signature is not required when only checking
                    if (onlyCheckWithoutDataLine) {
                        if (isStringEqualsIgnoreCase(item.getObject_required(), "Y")
                                && isEmptyTrimString(strObjValue)
                                && (!isStringEqualsIgnoreCase(signatureType, "1"))) {
                            isValidate = false;
                        }
                    } else {
                        if (isStringEqualsIgnoreCase(item.getObject_required(), "Y")
                                && isEmptyTrimString(strObjValue)) {
                            isValidate = false;
                        }
                    }
                    break;

                case Locate:
                    ItemMap itemMap = (ItemMap) ((EditText) item.getObject()).getTag(R.id.tag_Locate);
                    String locateValue = "";
                    // get textView value
                    if (itemMap != null) {
                        locateValue = itemMap.getReturnString();
                    }
                    if (isEmptyTrimString(locateValue) && isStringEqualsIgnoreCase(item.getObject_required(), "Y")) {
                        isValidate = false;
                    }
                    itemFormValue.setItem_value(locateValue);
                    break;

                case ImageItem:
                    String imgValue = "";
                    View iv_new = (View) item.getObject();
                    ImageView ivImage = (ImageView) iv_new.getTag(R.id.tag_image_view_main);
                    if (ivImage != null) {
                        TraceUtility.traceData(verbose, logTag, "ivImage.getId()=" + ivImage.getId());

                        ItemFormAttach itemFormAttach = (ItemFormAttach) ivImage.getTag(R.id.tag_image_data);
                        TraceUtility.traceData(verbose, logTag, "itemFormAttach is null="
                                + (itemFormAttach == null));
                        if (itemFormAttach != null) {
                            TraceUtility.traceData(verbose, logTag, "getFile_id="
                                    + itemFormAttach.getFile_id());

                            imgValue = itemFormAttach.getFile_id();
                            attachList.add(itemFormAttach);
                        }

                    }
                    // A null file id counts as empty, so a required image without an uploaded
                    // attachment fails validation.
                    if (imgValue == null)
                        imgValue = "";
                    strObjValue = imgValue;
                    itemFormValue.setItem_value(imgValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(imgValue))
                        isValidate = false;
                    break;

                default:
                    etObject = (EditText) item.getObject();
                    strObjValue = etObject.getText().toString();
                    itemFormValue.setItem_value(strObjValue);
                    if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(strObjValue)) {
                        isValidate = false;
                    }
                    break;
            }
            // 判斷 请假小时是否为空值
            if (item.getObject_field_id().equalsIgnoreCase(leaveHoursKey) || item.getObject_field_id().equalsIgnoreCase(otHoursKey)) {
                if (!isEmptyTrimString(strObjValue)) {
                    float hours = 0;
                    try {
                        hours = Float.valueOf(strObjValue);
                    } catch (Exception e2) {
                    }
                    if (hours <= 0.0)
                        isValidate = false;
                } else {
                    isValidate = false;
                }

            }
            app_value.add(itemFormValue);
        }

		// 獲取Table item
		Iterator iter = tableMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			ItemDynamicTable itemTable = (ItemDynamicTable) entry.getValue(); // table值
			List<ItemDynamicTableRow> tbRowList = itemTable.getTb_row();
			if (tbRowList != null) {
				for (int i = 0; i < tbRowList.size(); i++) {
					for (ItemDynamicTableCol tbCol : tbRowList.get(i)
							.getRow_col()) {
						// A null col_isRequired would throw here, so every column is expected to
						// carry "Y" or another non-null flag.
						if (tbCol.getCol_isRequired().equalsIgnoreCase(
								"Y")) {
							if (isEmptyTrimString(tbCol.getCol_value()))
								isValidate = false;
						}

						ItemJobFormValue itemFormValue = new ItemJobFormValue();
						itemFormValue.setItem_id(tbCol.getCol_id());
						itemFormValue.setItem_type(tbCol.getCol_type());
						itemFormValue.setItem_value(tbCol.getCol_value());
						itemFormValue.setRow_sn(i+1);
						app_value.add(itemFormValue);
					}
				}
			}
		}
		
		TraceUtility.traceData(verbose, logTag, "isOnlyCheckWithoutSign = " + onlyCheckWithoutDataLine);
		TraceUtility.traceData(verbose, logTag, "isFinish = " + isValidate);

        // Any non-empty message from the table row check fails the whole form, even when all
        // single fields are filled.
        validationHint = TableRowValidator.getTableValidationMessage(
                this.context,
                this.dynamicForm,
                this.tableMap
        );
        this.docType = validationHint;

        if (! AppUtility.isEmptyString(validationHint)) {
            isValidate = false;
        }

		// Check-only mode leaves formData untouched. Only a full check stores the values, the
		// reply time and the finish flag.
		if (onlyCheckWithoutDataLine) {
            return (isValidate)
                    ? emChkDynamicReportStatus.emTrue
                    : emChkDynamicReportStatus.emFalse;
		} else {
			// 設置必填值
			formData.setApp_value(app_value);
			updateRelationCustcode(formData);

			formData.setReply_dttm(DateTimeUtility.formatDateTime(new Date())); // 回覆日期
			if (isValidate) {
				// isFinish is "Y" only when all required values passed. An incomplete form is
				// still stored with "N" rather than rejected.
				formData.setIsFinish("Y"); //必填欄位已填完
				return AppBaseActivity.emChkDynamicReportStatus.emTrue;
			} else {
				formData.setIsFinish("N");
				return AppBaseActivity.emChkDynamicReportStatus.emFalse;
			}
		}
	}

	/**
	 * Decides whether any action is open to the user on this document. It needs docDetail to be
	 * loaded first, because a null docDetail would throw. Reject, cc and cc reply are hidden when
	 * hideAllOnClear is set, and everything except revive or revoke is blocked while buttonLocked
	 * is set.
	 */
	private boolean canPerformAction() {
		// 按鈕控制
		if (selectedPosition == signing_list.SignTab.IApproved.ordinal()) {
			if (docDetail.getIs_completed()
					&& (docDetail.getCan_revive() || docDetail.getCan_revoke())) {
				if (docDetail.getCan_revive())
					return true;

				if (docDetail.getCan_revoke())
					return true;
			}

		}

		if ((docDetail.getCan_cancel() || docDetail.getCan_reject()
                || docDetail.getCan_cc() ||docDetail.getCan_delete())
				&& (! buttonLocked)) {

			if (docDetail.getCan_cancel())// 立即取消(結案)
				return true;

			if (docDetail.getCan_reject() && (! hideAllOnClear))// 不同意(駁回)
				return true;

            if (docDetail.getCan_delete())// 逻辑删除
                return true;

			if (docDetail.getCan_cc() && (! hideAllOnClear))// 抄送
				return true;
		}
		
		if ((docDetail.getCan_reply_cc() || docDetail.getCan_read_reply_cc()) && (! hideAllOnClear) && (! buttonLocked)) {
			if (docDetail.getCan_reply_cc()) // 抄送意见回复
				return true;

            if (docDetail.getCan_read_reply_cc()) // 抄送意见回复(已閱)
                return true;
		}

		return false;
	}

    /**
     * Starts the delete request on the UI thread. apiJobStatus is set before execute so the result
     * handler can tell this was a delete.
     */
    private void deleteDocAsync(String docSn, boolean bShowLoading) {
        final String formSignSn = docSn;
        final boolean isShowLoading = bShowLoading;

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoading) {
                    // show loading
                    showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgProcessWaiting, false, null);
                }
                apiJobStatus = ApiJobStatus.delete_doc;
                flowFormTask = asyncTask.createProcFlowFormDataTask(
                        AppAsyncTask.emProcessDialogType.none,
                        AppApiUtility.AppAsyncTaskCode.tc_DeleteDoc
                );
                flowFormTask.execute(formSignSn);
            }
        });
    }

    /**
     * Loads docDetail from the cached transactions for this activity level. If no entry matches,
     * docDetail keeps its previous value. If several match, the last one wins.
     */
    private void getDocDetail() {
        InfoGetDocDetail item;
        TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(verbose, logTag, "getDocDetail");

        List<ItemAppTransation> cacheDataList = appMain.getCacheDataByType(logTag, false, iActivityLevel);
        for (ItemAppTransation part : cacheDataList) {
            if (part.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail")) {
                item = InfoGetDocDetail.convStringToItem(part.getTdata());
                docDetail = item;
            }
        }

    }

	/**
	 * Opens a new form based on this one. It does nothing when dynamicData is null. With
	 * copyFormData, the current document's values are passed on to the new form through the cache
	 * at the next activity level.
	 */
	private void procFormCopy2(boolean copyFormData) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "procFormCopy()");

		ItemDynamicForm itemDynamicForm;
		Intent intent = new Intent();
		Bundle bundleData = new Bundle();
		List<ItemJobFormValue> formValueList = new ArrayList<ItemJobFormValue>();

		if (dynamicData != null) {
            // attachList is merged with formAttachMap before the new form is opened.
            attachList = joinFormAttach(attachList, formAttachMap);

            List<ItemJobFormValue> listFormValue = (copyFormData)
                    ? docDetail.getForm_data()
                    : null;
            itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(formData.getForm_id(), false);

			bundleData.putBoolean("BUNDLE_IS_NEW", true);
			bundleData.putString("BUNDLE_FORM_TYPE", formType);
			bundleData.putString("BUNDLE_JOBSN", formData.getJob_sn());
			// The new form gets a fresh random serial so it never overwrites the source document.
			bundleData.putString("BUNDLE_FORMSN", UUID.randomUUID().toString()); // GUID
			bundleData.putString("BUNDLE_FORMID", itemDynamicForm.getForm_id());
			bundleData.putInt("BUNDLE_INT_FLOWID", itemDynamicForm.getBpm_flow_id());

			bundleData.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
			intent.putExtras(bundleData);
			
			List listTrans2 = new ArrayList();
			// Leave and overtime forms open report_JDCAttendance, and any other form id opens
			// report_dynamicpage. Each branch first clears the target's cache at the next level,
			// so stale copied data is not reused when "new" is chosen.
			if (formData.getForm_id().equalsIgnoreCase("JDCAttendanceLV")) {
                appMain.removeCacheDataByType(
                        report_JDCAttendance.TAG,
                        false,
                        iActivityLevelNext);


				if (copyFormData) {
					listTrans2.add(appMain.createTransaction("BUNDLE_CopyFormData",
							ItemJobFormValue.convListToString(listFormValue)));
					appMain.setCacheDataByType(
                            report_JDCAttendance.TAG,
							listTrans2,
							false,
							iActivityLevelNext);
				}

				intent.setClass(context, report_JDCAttendance.class);
			} else if (formData.getForm_id().equalsIgnoreCase("JDCAttendanceOT")) {
                appMain.removeCacheDataByType(
                        report_JDCAttendance.TAG,
                        false,
                        iActivityLevelNext);

				if (copyFormData) {
					listTrans2.add(appMain.createTransaction("BUNDLE_CopyFormData",
							ItemJobFormValue.convListToString(listFormValue)));
					appMain.setCacheDataByType(
                            report_JDCAttendance.TAG,
							listTrans2,
							false,
							iActivityLevelNext);
				}

				intent.setClass(context, report_JDCAttendance.class);
			} else {
                appMain.removeCacheDataByType(
                        report_dynamicpage.TAG,
                        false,
                        iActivityLevelNext);
					
				if (copyFormData) {
					listTrans2.add(appMain.createTransaction("BUNDLE_CopyFormData",ItemJobFormValue.convListToString(listFormValue)));
					appMain.setCacheDataByType(
                            report_dynamicpage.TAG,
							listTrans2,
							false,
							iActivityLevelNext);
				}

				intent.setClass(context, report_dynamicpage.class);
			}

			// 120 is the request code; the result for this form copy comes back under it.
			startActivityForResult(intent, 120);
		}
	}

	/**
	 * Clears the temporary attachment folder, returns result code 108 so the caller refreshes,
	 * releases the counter, and drops the cached form data before closing. dynamicData must not be
	 * null here.
	 */
	private void finishWithResult() {
        if (this.attachFileCache != null) {
            this.attachFileCache.clearFolder(this.attachFileCache.getAppDir());
        }
        //回傳refresh code
        setResult(AppConfig.ACT_FORM_SEND);
        if (dynamicData.countUtilities != null) {
            dynamicData.releaseCounter();
        }
        clearCacheFormData();
        finish();
    }

    private void openCcReply(ItemCc_list_for_reply item) {
        Intent intent = new Intent();
        Bundle bundleData = new Bundle();

        bundleData.putString("BUNDLE_P_CC_DATA", ItemCc_list_for_reply_sign.convItemToString((ItemCc_list_for_reply_sign) signing_detail.mergeCcList(null, Collections.singletonList(item)).get(0)));
        bundleData.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundleData);

        intent.setClass(this, signing_detail_cc_reply.class);
        // 314 is the request code for the cc reply screen's result.
        this.startActivityForResult(intent, AppConfig.ID_SIGNING_CCREPLY);
    }

	/**
	 * Asks whether to create a blank new form (neutral button) or a copy of this one (positive
	 * button). The dialog can't be dismissed by tapping outside it.
	 */
	private void showAddSignDialog() { //AlertDialogBox
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "procFormCopy()");
		
		new AlertDialog.Builder(context)
		.setTitle(R.string.dlg_SignAdd)
		.setMessage(R.string.dlg_SignAdd_ConfirmMsg)
		.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
		.setNeutralButton(R.string.schedule_jobadd_btn_AddNew,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						procFormCopy2(false);
					}
				})
		.setPositiveButton(R.string.btn_Copy,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						procFormCopy2(true);
					}
				}).setCancelable(false).show();
	}

	private void addHighPriorityDownloadDBFile(String fileName) {
		addHighPriorityDownload(fileName);
	}

    /**
     * Returns an error message, or an empty string on success. The attachment is only recorded
     * when every check passes, so callers should treat any non-empty result as "nothing was
     * added".
     */
    private String  addImage(String strImagePath) {
        //return error message.
        String strFileExt = "";
        String strErrMsg = "";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage");
        if (attachFileCache == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.imageFileUtility==null");
            return getResources().getString(R.string.err_System_default) + "(im)";
        }

        if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.isEmptyString(strImagePath)");
            return getResources().getString(R.string.err_System_default) + "(path)";
        }
        //保留也寫入到媒體空間.
        Uri mediaUri;
        File file = null;
        // A plain file path is wrapped with Uri.fromFile, and anything MediaUtilsDependence treats
        // as a URI is parsed as is. Both forms go to the media-scanner broadcast below.
        if (!MediaUtilsDependence.isNonNullContentUri(strImagePath)){
            file = new File(strImagePath);
            mediaUri = Uri.fromFile(file);
        } else {
            mediaUri = Uri.parse(strImagePath);
        }

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri);
        sendBroadcast(mediaScanIntent);

        // In file-path mode the extension check and the stored extension both come from the
        // upper-cased path. For example, "/x/a.jpg" becomes "JPG" if it is supported. A path with
        // no dot after the first character is rejected.
        if (!MediaUtilsDependence.isNonNullContentUri(strImagePath)) {
            //傳統模式用法.
            strFileExt = strImagePath.toUpperCase();
            int p = strFileExt.lastIndexOf(".");
            if (p > 0) {
                if (MediaUtilsDependence.isWhiteListedExtension(strFileExt))
                    strFileExt = strFileExt.substring(p + 1);
                else
                    strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
            } else {
                strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.strFileExt" , strFileExt);

        } else {
            //Scope storage針對圖片判斷. 這部必需要放在修改圖片前.
            String imageMimeType = "";
            // Before Android Q the MIME type stays empty, so the check below runs on an empty
            // value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                imageMimeType = new ScopedMediaProvider(this).getMimeType(mediaUri);
            }
            if (!MediaUtilsDependence.isMimeTypeInWhiteList(imageMimeType)) {
                strErrMsg = getResources().getString(R.string.schedule_note_photo_err_format_not_match, MediaUtilsDependence.getWhiteListForExtString());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.mimeType", imageMimeType);
        }
        // The random UUID is both the attachment's file_id and the base of its file name. This
        // keeps the big and small copies under the same unique name.
        String gid= UUID.randomUUID().toString();
        String strAttFileName =   gid + "." + strFileExt;
        // Both copies share the name and differ only by folder, so a thumbnail can be found from
        // att_path alone.
        String strDestinationBIGPath = attachFileCache.getBigPhotoPath() + "/" + strAttFileName;
        String strDestinationSMLPath = attachFileCache.getSmallPhotoPath() + "/" + strAttFileName;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strAttFileName=" + strAttFileName);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strDestinationBIGPath=" + strDestinationBIGPath);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.strDestinationSMLPath=" + strDestinationSMLPath);

        if (isEmptyString(strErrMsg)) {
            // This writes the full image first, limited to 1080x1080 at quality 70 with the
            // watermark settings applied. The 180x320 thumbnail is then made from that compressed
            // file, not from the source.
            try {
                //縮小圖片
                AppUtility.dataprocess.compressImageToFile(context, strImagePath, strDestinationBIGPath, 1080, 1080, 70, isLocked, waterMarkData, isCancelled,isFromCamera);
                //增加一個縮圖
                file = new File(strDestinationBIGPath);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.縮檔處理=" +  String.valueOf( file.length()));
                AppUtility.dataprocess.saveCompressedImage(context, file.getAbsolutePath(), strDestinationSMLPath,
                        180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                strErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(strErrMsg)) {
            //檢查檔案大小有沒有超過限制..
            float fLen = 0;
            if (file != null) {
                fLen = file.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.fileSize=" + String.valueOf(fLen));
            }
            // The limit is 20971520 bytes (20 MiB), written once as a float and once as a long. A
            // zero-length result counts as a failure too. In both cases the two written copies are
            // deleted so no orphan files stay behind.
            if (fLen == 0 || fLen > 2.097152E07F) {
                String strFileSize = FileUtility.formatFileSize(20971520L);
                strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit, strFileSize);

                ImageFileUtility.deleteFile(strDestinationBIGPath);
                ImageFileUtility.deleteFile(strDestinationSMLPath);
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onActivityResult.strErrMsg=" + strErrMsg);


        if (isEmptyString(strErrMsg)) {
            formAttach = new ItemFormAttach();
            formAttach.setFile_id(gid);
            formAttach.setForm_sn(formData.getForm_sn());
            formAttach.setForm_id(formData.getForm_id());
            formAttach.setReply_user_id(formData.getReply_user_id());
            formAttach.setAtt_path(strAttFileName);
            formAttach.setAtt_url("");
            formAttach.setAtt_thumbnail("");
            formAttach.setAtt_desc("");
            formAttach.setApp_is_download_tb("Y");
            formAttach.setApp_is_download("Y");
            formAttach.setApp_is_upload("N");
            formAttach.setApp_imagesize(file.length());
            formAttach.setApp_sourcepath(strImagePath);//紀錄原始來源
            // The map keeps a clone keyed by file_id. Later changes to formAttach, including
            // clearing it on the UI thread, do not affect the stored entry.
            addAttachMap.put(formAttach.getFile_id(), formAttach.buildClone());
            // This lists only the names of files added during this session.
            newFiles.add(formAttach.getAtt_path());

            // View updates must run on the UI thread. The null checks cover the case where the
            // field was already cleared or the view released before this runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mImageItemData setting Start");
                    if (formAttach != null && attachFileCache != null && imageItemView != null) {
                        imageItemView.setTag(R.id.tag_image_data, formAttach.buildClone());
                        imageItemView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach.getAtt_path()));
                        boolean isOriginalImage = attachFileCache.isOriginalBigPhoto(formAttach.getAtt_path());
                        // formAttach is cleared once it is shown, so a later callback does not set
                        // the same attachment on the view twice.
                        formAttach = null;

                        // The delete icon and status texts are carried as view tags. They must
                        // already be attached to imageItemView, or the calls below fail.
                        ImageView deleteIcon = (ImageView) imageItemView.getTag(R.id.tag_image_view_delicon);
                        TextView textImgFail = (TextView)imageItemView.getTag(R.id.tag_image_view_text);
                        TextView textImgOriginal = (TextView)imageItemView.getTag(R.id.tag_image_view_original);

                        deleteIcon.setVisibility(View.VISIBLE);

                        textImgFail.setVisibility(View.GONE);
                        if (isOriginalImage) {
                            textImgOriginal.setVisibility(View.VISIBLE);
                        } else {
                            textImgOriginal.setVisibility(View.GONE);
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "addImage.mImageItemData setting End");
                    }
                }
            });
        }

        return strErrMsg;
    }

    private void bundleLocationLaunchCamera(){
        bundleLocationLaunchCamera("");
    }

    // Location record.
    private void cancleGetLocation(){
        if (locationService!=null){
            closeLoading();
            locationService.stopLocationUpdates2();
            if (currentPlace != null) {
                // If a latitude was obtained but no address was resolved, the raw "lat,lng" text
                // is used as the watermark location. Otherwise the user-cancel text is used.
                if (currentPlace.getLat() != null && !isEmptyString(currentPlace.getLat())
                        && (currentPlace.getAddress() == null || isEmptyString(currentPlace.getAddress()))) {
                    bundleLocationLaunchCamera(currentPlace.getLat() + "," + currentPlace.getLng());
                }else{
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(context));
                }
            }else{
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(context));
            }
        }
    }

    //確認是否開啟copy申請權限
    private boolean chkFormCopyPermission(Map jsonFormattribute, boolean isNewForm){
        boolean bCopy = false;
        if (isNewForm && jsonFormattribute != null) {
            if (jsonFormattribute.containsKey(DynamicDataObject.FormAttrs.can_copy.getCode()) &&
                    isStringEqualsIgnoreCase((String) jsonFormattribute.get(DynamicDataObject.FormAttrs.can_copy.getCode()), "Y")) {
                if (AppUtility.baseDBHelper.canCopyForm(formType,dynamicForm.getForm_id())) {
                    isCalculating = true;
                    bCopy = true;
                }
            }
        }
        return bCopy;
    }

    /**
     * Offers to restore cached form data only when the cache matches this form_id and jobSn. For
     * report types, a new cache matches a ready form, while an existing cache needs a not-ready
     * form with the same reply code. For signing, the flow id and doc id must also match. In every
     * other case the form is shown fresh.
     */
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition position) {
        boolean isChange = false;
        boolean isDataUpdate = false;
        ItemAppFormTempData itemAppFormTempData = getCacheFormData();

        if (itemAppFormTempData != null) {
            isDataUpdate = isStringEqualsIgnoreCase(itemAppFormTempData.getIs_DataUpdate(), "Y");  //確認是否有更動過資料
            backupFormData = ItemFormData.convStringToItem(itemAppFormTempData.getForm_data());
            if (backupFormData != null && itemAppFormTempData.getForm_id().equalsIgnoreCase(dynamicForm.getForm_id()) && itemAppFormTempData.getJob_sn().equalsIgnoreCase(jobSn)) {
                switch (position){
                    case report:
                    case report_jobassign_normal:
                    case report_jobassign_sign:
                    case report_job:
                        if((isFormReady && isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y"))
                                || (!isFormReady && !isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y") && formData.getReply_code().equalsIgnoreCase(backupFormData.getReply_code()))){
                            isChange = true;
                        }
                        break;
                    case report_signing:
                        if((isFormReady== false && !isStringEqualsIgnoreCase(itemAppFormTempData.getIs_new(), "Y") && formData.getBpm_flow_id() == itemAppFormTempData.getBpm_flow_id() && docDetail.getBpm_doc_id()==itemAppFormTempData.getBpm_doc_id())) {
                            isChange = true;
                        }
                        break;
                }
            }
        }
        // Auto re-login is turned off whichever branch follows.
        autoReLogin = false;
        if(isChange){
            // When the user cannot act on the form, the restore prompt is skipped and the
            // flow-change confirmation is shown instead.
            if(canPerformAction()) {
                showComfirmRecoverData(itemAppFormTempData.getBpm_flow_id(), isDataUpdate);
            }else{
                confirmFormFlowChange();
            }
        } else {
            showData(null);
        }
    }

    /**
     * This removes both the crash-recovery cache entry and the stored form cache, so a cancelled
     * form is not offered for restore.
     */
    private void clearCacheFormData() {
        appMain.removeCDCacheData(ItemAppCacheData.TypeForCDData.crash);
        AppUtility.dataprocess.clearFormCache();
    }

    /**
     * This resets the layout bookkeeping to its starting state, where -1 means no attachment limit
     * has been set yet.
     */
    private void clearSystemReleaseCache() {
        hasPendingViews = false;
        maxAttachments = -1;
        itemKeys.clear();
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

    // Call Attendance Method.   call 2 Leave Type && OT hours (only apply)
    private void callCalcOTHoursTask() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiJobStatus = ApiJobStatus.calcOTHours;

                // fieldIndexMap maps a field key to its position in objectList. Each OT key must
                // be present and point to an EditText, or the unboxing or cast here throws.
                EditText employeeId = (EditText) objectList.get(fieldIndexMap.get(otUserIdField)).getObject();
                EditText otDate = (EditText) objectList.get(fieldIndexMap.get(otDateKey)).getObject();
                EditText stTime = (EditText) objectList.get(fieldIndexMap.get(otStartTimeKey)).getObject();
                EditText edTime = (EditText) objectList.get(fieldIndexMap.get(edTimeField)).getObject();

                ParamCalcOTHours paramCalcOTHours = new ParamCalcOTHours();
                paramCalcOTHours.setEmployee_id(employeeId.getText().toString());
                paramCalcOTHours.setOt_date(otDate.getText().toString());
                paramCalcOTHours.setSt_time(stTime.getText().toString());
                paramCalcOTHours.setEd_time(edTime.getText().toString());
                // The reply id ties the calculation to the current form reply.
                paramCalcOTHours.setReply_id(formData.getReply_id());

                // No progress dialog is shown, so the calculation runs quietly while the user
                // edits.
                attendFormTask = asyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_CalcOTHours);
                attendFormTask.execute(ParamCalcOTHours.convItemToString(paramCalcOTHours));
            }
        });
    }

    // Call Attendance Method.   call 2 Leave Type && OT hours (only apply)
    private void callCalcLeaveHoursTask() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apiJobStatus = ApiJobStatus.calcLeaveHours;

                // These lookups need the leave keys in fieldIndexMap and EditText objects at those
                // positions.
                EditText employeeId = (EditText) objectList.get(fieldIndexMap.get(leaveUserIdKey)).getObject();
                EditText stDttm = (EditText) objectList.get(fieldIndexMap.get(leaveStartKey)).getObject();
                EditText edDttm = (EditText) objectList.get(fieldIndexMap.get(edDttmField)).getObject();

                ParamCalcLeaveHours paramCalcLeaveHours = new ParamCalcLeaveHours();
                paramCalcLeaveHours.setEmployee_id(employeeId.getText().toString());
                paramCalcLeaveHours.setSt_dttm(stDttm.getText().toString());
                paramCalcLeaveHours.setEd_dttm(edDttm.getText().toString());
                paramCalcLeaveHours.setReply_id(formData.getReply_id());

                attendFormTask = asyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_CalcLeaveHours);
                attendFormTask.execute(ParamCalcLeaveHours.convItemToString(paramCalcLeaveHours));
            }
        });
    }

    private void callDataDetailTask(ParamGetDocDetail paramDocDetail) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callDataDetailTask");

        // The request only starts when no other API job is recorded. The job name is logged
        // through addListAction before the call.
        if (apiJobStatus == ApiJobStatus.none) {
            apiJobStatus = ApiJobStatus.get_doc_detail;
            addListAction(apiJobStatus.name());  //record API

            flowFormTask = asyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.self, AppApiUtility.AppAsyncTaskCode.tc_GetDocDetail);
            flowFormTask.execute(ParamGetDocDetail.convItemToString(paramDocDetail));
        }
    }

    private void callSyncDBData(String formId) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "callSyncDBData.sFormid" + formId);

        // This runs on a worker thread and shows the loading dialog through the UI thread.
        // pendingData keeps the formId so the offline DB listener knows which form finished
        // downloading.
        new Thread() {
            @Override
            public void run() {
                apiJobStatus = ApiJobStatus.syncDB;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });

                pendingData = formId;

                setActionActivityOfflineDBObjectListener(offlineDBListener);
                addHighPriorityDownloadDBFile(formId);
            }
        }.start();
    }

    /**
     * Clears the app attachment folder, releases the counters and the form cache, and then
     * finishes with result code 2.
     */
    private void cancelForm(){
        if (attachFileCache!= null) {
            attachFileCache.clearFolder(attachFileCache.getAppDir());
        }
        setResult(AppConfig.ACT_GOBACK);
        if (dynamicData.countUtilities!= null) {
            dynamicData.releaseCounter();
        }
        clearCacheFormData();
        finish();
    }

    /**
     * Marks the dot at index count as filled and the rest as hollow. For example, with three
     * labels and count 1 it returns "○ ● ○ ". A count outside the range gives all hollow dots.
     */
    private String creatDotString(int count) {
        String dotStr = "";
        for (int i = 0; i < dotLabels.length; i++) {
            if (i == count) {
                dotLabels[i] = "● ";
            } else {
                dotLabels[i] = "○ ";
            }
            dotStr += dotLabels[i];
        }
        return dotStr;
    }

    private void clearCalcLeaveHours(){
        // This resets the computed hours to "0" and drops calc_info, so a stale result is not sent
        // with changed dates.
        EditText leaveHours =(EditText) objectList.get(fieldIndexMap.get(leaveHoursKey)).getObject();
        if(leaveHours!=null)
            leaveHours.setText("0");
        calcInfo = "";
        if (formData != null) {
            formData.setCalc_info(null);
        }
    }

    private void clearCalcOTHours(){
        // The OT hours go back to "0" and the type to empty. The leave-related calcInfo is not
        // touched here.
        EditText otHours =(EditText) objectList.get(fieldIndexMap.get(otHoursKey)).getObject();
        EditText otType =(EditText) objectList.get(fieldIndexMap.get(otTypeKey)).getObject();

        if(otHours!=null)
            otHours.setText("0");
        if(otType!=null)
            otType.setText("");
    }

	/**
	 * 创建'更多菜单弹出框'
	 */
	private void createMenuDialog() {

		String json = "[";
		signing_detail.MoreActionType[] types = signing_detail.MoreActionType.values();
		String dialogTitle = getResources().getString(R.string.atd_punch_action);
		for (signing_detail.MoreActionType type : types) {
			// The copy action is listed only when canCopyForm is set; every other action type is
			// always added.
			if (type == signing_detail.MoreActionType.FormCopy) {
				if (canCopyForm) {
					json += "{'key':'" + type.name() + "','subject':'"
							+ getResources().getString(type.getTitleRes()) + "','is_select':false,'imageID':"
							+ type.getIconRes() + "},";
				}
			} else {
				json += "{'key':'" + type.name() + "','subject':'"
						+ getResources().getString(type.getTitleRes()) + "','is_select':false,'imageID':"
						+ type.getIconRes() + "},";
			}
		}
		// Every entry ends with a comma, so the list closes with a trailing comma before the
		// bracket; the parser in convStringToList has to accept it.
		json += "]";
		List itemList = ItemListData.convStringToList(json);

		// The list is built before this check, but no second dialog is shown while one is still
		// open.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		DialogFactory dialogFactory = new DialogFactory();

		confirmDialog = dialogFactory.createListDialogGravity(context, dialogTitle, itemList, moreMenuHandler, false,
				true, Gravity.LEFT);
		confirmDialog.show();

	}

	/**
	 * 获取地址
	 */

	private void doGetAddress(final ItemPlace myItemPlace) {

		// The callback is set before the request, so the reply for this place reaches the handler
		// registered here.
		locationService.setAddressCallback(new AddressCallback() {
			@Override
			public void sentAddressCallback(String address) {
				closeLoadingdialog();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test",
						"callback address: " + address);

				myItemPlace.setAddress(address);
				currentPlace = myItemPlace;

				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test",
						"myItemPlace=(2)");

				// When the lookup returns no address, the coordinates in "lat,lng" form are passed
				// to the camera instead.
				if (currentPlace.getAddress() != null && !isEmptyString(currentPlace.getAddress())) {
					bundleLocationLaunchCamera(currentPlace.getAddress());
				} else {
					String address2 = currentPlace.getLat() + "," + currentPlace.getLng();
					bundleLocationLaunchCamera(address2);
				}

			}
		});

		locationService.requestAddress(myItemPlace); // 地址处理

	}

	/**
	 * 打开dialog选择拍照，相册
	 */
	private void doPickPhotoAction(boolean disableVideo, boolean disableAlbum, boolean isPhotoNoCompress) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Func.doPickPhotoAction Start");
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
				"doPickPhotoAction.isCameraOnly=" + disableVideo);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
				"doPickPhotoAction.isLongClick=" + disableAlbum);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
				"doPickPhotoAction.isPhotoNoCompress=" + isPhotoNoCompress);

		// Uncompressed photos always lock to the original image; otherwise the lock follows
		// disableAlbum.
		if (isPhotoNoCompress) {
			isLocked = true;
		} else {
			isLocked = disableAlbum;
		}

		List itemList = new ArrayList();

		String strCamera = "{'key':'0','subject':'"
				+ getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false}";
		String strPhoto = "{'key':'1','subject':'"
				+ getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false}";
		String strCameraflag = "{'key':'2','subject':'"
				+ getResources().getString(R.string.schedule_note_photo_action_camera_original)
				+ "','is_select':false}";
		String strPhotoflag = "{'key':'3','subject':'"
				+ getResources().getString(R.string.schedule_note_photo_action_photo_original)
				+ "','is_select':false}";

		// With the album disabled, the menu offers only the choices allowed by the other two
		// flags. Keys 0 to 3 tell the handler which choice was made.
		if (disableAlbum) {
			if (disableVideo) { // 拍照 || 原图拍摄
				if (isPhotoNoCompress) {
					itemList.add(strCameraflag);
				} else {
					itemList.add(strCamera);
					itemList.add(strCameraflag);
				}
			} else if (isPhotoNoCompress) {
				// 原图拍摄 || 原图相册
				itemList.add(strCameraflag);
				itemList.add(strPhotoflag);
			} else {
				// 选择
				itemList.add(strCamera);
				itemList.add(strPhoto);
				itemList.add(strCameraflag);
				itemList.add(strPhotoflag);
			}

		} else if (disableVideo) { // 拍摄
			// With the album enabled and video disabled, the camera opens directly with no menu;
			// itemList stays empty, so no dialog is shown.
			doTakePhoto();
		} else if (isPhotoNoCompress) { // 原图拍摄 || 原图相册
			itemList.add(strCameraflag);
			itemList.add(strPhotoflag);

		} else { // 选择
			itemList.add(strCamera);
			itemList.add(strPhoto);
		}
		if (itemList.size() > 0) {
			String dialogTitle = getResources().getString(R.string.image_new_Title);
			String json = "[";
			// The entries are joined with commas between them and no trailing comma.
			for (int i = 0; i < itemList.size(); i++) {
				json += (String) itemList.get(i);
				if (i < itemList.size() - 1) {
					json += ",";
				}
			}
			json += "]";
			itemList = ItemListData.convStringToList(json);

			if (confirmDialog != null && confirmDialog.isShowing()) {
				return;
			}
			DialogFactory dialogFactory = new DialogFactory();
			confirmDialog = dialogFactory.createListDialogGravity(context, dialogTitle, itemList, dialogHandler, false,
					true, Gravity.CENTER);
			confirmDialog.show();
		}
	}

	/**
	 * 解析Cache数据
	 *
	 * @param transaction
	 */
	private void getCacheData(Bundle transaction) {

		// Any saved destroy flag turns off automatic re-login, whatever its value.
		if (transaction.containsKey("BUNDLE_IsSysDestroy")) {
			hasPendingViews = transaction.getBoolean("BUNDLE_IsSysDestroy");

			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,
					"BUNDLE_IsSysDestroy" + " = " + hasPendingViews);

			autoReLogin = false;
		}

		if (transaction.containsKey("BUNDLE_ITEM_KEY")) {
			itemKeys = transaction.getStringArrayList("BUNDLE_ITEM_KEY");
		}

		if (transaction.containsKey("BUNDLE_CURRENT_PAGE")) {

			currentPage = transaction.getInt("BUNDLE_CURRENT_PAGE");
			// The attachment limit is restored from the saved page value.
			maxAttachments = currentPage;
		}

		if (transaction.containsKey("BUNDLE_IS_DATAUPDATE")) {

			dataChanged = transaction.getBoolean("BUNDLE_IS_DATAUPDATE");

		}

		if (transaction.containsKey("BUNDLE_IS_Original_g")) {
			isLocked = transaction.getBoolean("BUNDLE_IS_Original_g");
		}

		if (transaction.containsKey("BUNDLE_IMG_REQUEST_CODE")) {
			photoRequestCode = transaction.getInt("BUNDLE_IMG_REQUEST_CODE");
		}

		if (transaction.containsKey("BUNDLE_IMG_PATH")) {
			imagePath = transaction.getString("BUNDLE_IMG_PATH");
		}

		if (transaction.containsKey("BUNDLE_IMG_PATH_ARRAY")) {
			currentImagePaths = transaction.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		}

		if (transaction.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF")) {
			isCancelled = transaction.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		}
		if (transaction.containsKey("BUNDLE_S_IS_FROM_CAMERA")) {
			isFromCamera = transaction.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		}

		if (transaction.containsKey("BUNDLE_DEL_FILE")) {
			deletedFiles = transaction.getStringArrayList("BUNDLE_DEL_FILE");
		}

		if (transaction.containsKey("BUNDLE_NEW_FILE")) {
			newFiles = transaction.getStringArrayList("BUNDLE_NEW_FILE");
		}

		if (transaction.containsKey("BUNDLE_FormAttach")) { // F,origin
			formAttach = ItemFormAttach.convStringToItem(transaction.getString("BUNDLE_FormAttach"));
		}

		if (transaction.containsKey("BUNDLE_Calc_info")) {
			calcInfo = transaction.getString("BUNDLE_Calc_info");
		}

		if (transaction.containsKey("BUNDLE_NowCalcDateTime")) {
			calcPeriod = transaction.getString("BUNDLE_NowCalcDateTime");
		}

		if (transaction.containsKey("BUNDLE_LVDetails")) {
			leaveDetails = ItemDetailsLV.convStringToList(transaction.getString("BUNDLE_LVDetails"));
		}

		if (transaction.containsKey("BUNDLE_OTDetails")) {
			otDetails = ItemDetailsOT.convStringToList(transaction.getString("BUNDLE_OTDetails"));
		}

		if (transaction.containsKey("BUNDLE_WATERMARK_INFO")) { //水印数据
			waterMarkData = InfoItemAppWaterMarkData
					.convStringToItem(transaction.getString("BUNDLE_WATERMARK_INFO"));
		}

		// Get cache for AppMain
		List itemList = appMain.getCacheDataByType(logTag, true, iActivityLevel);
		if (itemList != null) {
			for (ItemAppTransation item : (List<ItemAppTransation>) itemList) {

				if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
					dynamicForm = ItemDynamicForm.convStringToItem(item.getTdata());
					// Groups are read only when the form parsed, so a failed parse leaves
					// formGroups unchanged.
					if (dynamicForm != null) {
						formGroups = dynamicForm.getGroups();
					}
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormData")) { // F,formData
					formData = ItemFormData.convStringToItem(item.getTdata());
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) { // F,formData img
					attachList = ItemFormAttach.convStringToList(item.getTdata());
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_infoGetDocDetail")) { // F,docDetail
					docDetail = InfoGetDocDetail.convStringToItem(item.getTdata());
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormAttachAdd")) { // F,addAttachMap
					addAttachMap = ItemFormAttach.convStringToMap(item.getTdata());
				} else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) { // F,TableData Image
					formAttachMap = ItemFormAttach.convStringToMapList(item.getTdata());
				}

			}
		}
	}

	/**
	 * 獲取當機保護的cache
	 */
	private ItemAppFormTempData getCacheFormData() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getCacheFormData");
		ItemAppFormTempData formTempData = null;
		List cacheList = appMain.getCacheData(logTag, ItemAppCacheData.TypeForCDData.crash, 0);
		// The crash cache list is iterated with no null check, so it must not be null.
		for (ItemAppTransation item : (List<ItemAppTransation>) cacheList) {
			if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) { // F,当机保护的formData
				formTempData = ItemAppFormTempData.convStringToItem(item.getTdata());

			} else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")) { // F,当机保护删除的图片
				deletedFiles = AppUtility.convJsonToArrayList(item.getTdata());

			} else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_CHANGE")) { // F,当机保护修改的图片
				addAttachMap = ItemFormAttach.convStringToMap(item.getTdata());
			}
		}
		return formTempData;
	}

	/**
	 * 获取员工请假、OT详情
	 */
	private void getEmployeeDetails() {
		// Any type other than the two listed loads no details.
		if (attendanceType.equalsIgnoreCase("JDCAttendanceLV")) {
			getEmployeeLeaveDetailsByYearTask();
		}else if (attendanceType.equalsIgnoreCase("JDCAttendanceOT")) {
			getGetEmployeeOtDetailsByYMTask();
		}
	}

	/**
	 * JDC考勤服务_请假界面显示详情
	 */
	private void getEmployeeLeaveDetailsByYearTask() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String empId = "";
				String calcDateTime = "";
				// Both fields must be on the form; otherwise the current user's id is used and the
				// period falls back to the current year, so the query still runs without them.
				if (fieldIndexMap.containsKey(leaveUserIdKey) && fieldIndexMap.containsKey(leaveStartKey) ) {
					EditText textUserId = (EditText) objectList.get((int) fieldIndexMap.get(leaveUserIdKey)).getObject();
					EditText textDate = (EditText) objectList.get((int) fieldIndexMap.get(leaveStartKey)).getObject();
					empId = textUserId.getText().toString();
					if (!textDate.getText().toString().equalsIgnoreCase("")) {
						calcDateTime = textDate.getText().toString();
					}

				} else {
					empId = appMain.systemSettings.getUserId();
				}
				if(calcDateTime.equalsIgnoreCase("")) {
					calcDateTime = DateTimeUtility.formatDate(new Date(), "Y");
				} else {
					// Only the first four characters of the start date are kept as the year, so
					// the field must begin with a four-digit year; a shorter non-empty value makes
					// substring throw.
					calcDateTime =calcDateTime.substring(0,4);
				}
				
				// A period equal to the last one reuses the cached leave details and never
				// re-queries; if the cache is null the method returns without showing anything or
				// querying.
				if(calcPeriod.equalsIgnoreCase(calcDateTime)) {//上次统计的日期相同，直接使用上次的结果
					if(leaveDetails!=null) {
						showLeaveStatistics(leaveDetails,"");
					}
					return;
				}else {
					// The period is recorded before the query starts, so a second call for the
					// same year while the first is still pending takes the cached branch above and
					// only returns.
					calcPeriod = calcDateTime;
				}
				
				if ( !calcDateTime.equalsIgnoreCase("") && !empId.equalsIgnoreCase("")) {
					// 调用请假统计信息。
					ParamGetEmployeeLeaveDetailsByYear paramGetEmployeeLeaveDetailsByYear = new ParamGetEmployeeLeaveDetailsByYear();

					paramGetEmployeeLeaveDetailsByYear.setEmployee_id(empId);
					paramGetEmployeeLeaveDetailsByYear.setData_year(calcDateTime);


					// The waiting message is shown and the old details are cleared before the task
					// runs, so a stale leave list is never shown once a new year is requested.
					showLeaveStatistics(null,getResources().getString(R.string.src_uti_msgQueryWaiting));
					leaveDetails = null; //清除上笔请假数据

					attendFormTask = asyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none,
							AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeLeaveDetailsByYear);

					attendFormTask.execute(ParamGetEmployeeLeaveDetailsByYear
							.convItemToString(paramGetEmployeeLeaveDetailsByYear));

				}
			}
		});
	}

	/**
	 * JDC考勤服务_OT明细
	 */
	private void getGetEmployeeOtDetailsByYMTask() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				String empId = "";
				String calcDateTime = "";

				if (fieldIndexMap.containsKey(otUserIdField) && fieldIndexMap.containsKey(otDateKey)) {

					EditText textUserId = (EditText) objectList
							.get((int) fieldIndexMap.get(otUserIdField)).getObject();
					EditText textDate = (EditText) objectList
							.get((int) fieldIndexMap.get(otDateKey)).getObject();
					empId = textUserId.getText().toString();
					if (!textDate.getText().toString().equalsIgnoreCase("")) {
						calcDateTime = textDate.getText().toString();
					}

				} else {
					empId = appMain.systemSettings.getUserId();
				}
				if (calcDateTime.equalsIgnoreCase("")) {
					calcDateTime = DateTimeUtility.formatDate(new Date(), "YM");
				} else {
					// Only the first seven characters of the OT date are kept as the year-month,
					// so the field must be at least seven characters long or substring throws.
					calcDateTime = calcDateTime.substring(0, 7);
				}
				// Leave and OT share calcPeriod; a four-character year never equals a
				// seven-character year-month, so switching attendance type always forces a fresh
				// query.
				if (calcPeriod.equalsIgnoreCase(calcDateTime)) {// 上次统计的日期相同，直接使用上次的结果
					if (otDetails != null) {
						showOTStatistics(otDetails, "");
					}
					return;
				} else {
					calcPeriod = calcDateTime;
				}

				if (!calcDateTime.equalsIgnoreCase("") && !empId.equalsIgnoreCase("")) {
					// 调用OT统计信息。
					ParamGetEmployeeOtDetailsByYM paramGetEmployeeOtDetailsByYM = new ParamGetEmployeeOtDetailsByYM();

					paramGetEmployeeOtDetailsByYM.setEmployee_id(empId);
					paramGetEmployeeOtDetailsByYM.setData_ym(calcDateTime);

					showOTStatistics(null,getResources().getString(R.string.src_uti_msgQueryWaiting));
					otDetails = null; //清除上笔OT数据

					attendFormTask = asyncTask.createProcAttendFormDataTask(AppAsyncTask.emProcessDialogType.none,
							AppApiUtility.AppAsyncTaskCode.tc_GetEmployeeOtDetailsByYM);

					attendFormTask.execute(ParamGetEmployeeOtDetailsByYM
							.convItemToString(paramGetEmployeeOtDetailsByYM));

				}
			}
		});
	}

	private String getHoursErrMessage() {
		// Every type other than leave, including an empty one, gets the OT message.
		if (attendanceType.equalsIgnoreCase("JDCAttendanceLV")) {
			return getResources().getString(R.string.report_JDCAttendanceLV_Hours_zero);
		}else {
			return getResources().getString(R.string.report_JDCAttendanceOT_Hours_zero);
		}
	}

	/**
	 * 根據完整路径取得图片
	 */
	private void getImage(final String folderPath, final String imageName, final String imageType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageTask = asyncTask2.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
				imageTask.execute(folderPath, imageName, imageType);

			}
		});
	}

	/**
	 * Lock for get image list
	 */
	private synchronized boolean getIsLoadImage() {
		if (isImageLoading) {
			return true;
		}

		isImageLoading = true;
		return false;
	}

	/**
	 * 获取请假统计信息。
	 */
	private String getLeaveStatistics(List lvDetails) {

		String sData = "";
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getLeaveStatistics");

		Map<String, Integer> map = new HashMap<String, Integer>();

		for (int iIndex = 0; iIndex < lvDetails.size(); iIndex++) {

			String sLeaveType = ((ItemDetailsLV) lvDetails.get(iIndex)).getLeave_type();

			if (null != sLeaveType) {
				// Hours of the same leave type are summed; for example two records of one type
				// with 4 and 8 hours give 12. Records with a null type are skipped.
				if (map.containsKey(sLeaveType)) {// 累加同类假别时数
					int iSum = ((ItemDetailsLV) lvDetails.get(iIndex)).getLeave_hours() + (int) map.get(sLeaveType);
					map.put(sLeaveType, iSum);
				} else {
					map.put(sLeaveType, ((ItemDetailsLV) lvDetails.get(iIndex)).getLeave_hours());
				}
			}
		}

		// Entries follow HashMap order, so the order of leave types in the text is not fixed. Each
		// entry reads as type, a dash, then the total hours and the hour unit, joined by a
		// full-width semicolon.
		for (String i : map.keySet()) {
			String sName = i;

			sData = sData + ((sData.equalsIgnoreCase("")) ? "" : "；") + sName
					+ "-" + map.get(i).toString() + getResources().getString(R.string.report_JDCAttendance_Hour_Name);

		}

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getLeaveStatistics.sData=" + sData);

		return sData;
	}

    /**
     * Sums overtime hours for each overtime type, skipping entries with a null type. Entries are
     * joined with a full-width semicolon, and each one carries the hour unit string. Example: A
     * with 2 and 3.5, and B with 1, gives "A-5.5<unit>；B-1.0<unit>". The order follows the HashMap, so
     * it is not fixed.
     */
    private String getOTStatistics(List item) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag , "getOTStatistics");
        Map otMap = new HashMap();
        for (int i = 0; i < item.size(); i++) {
            String otType = ((ItemDetailsOT) item.get(i)).getOt_type();
            if (otType!=null) {
                // The running total is stored back into the map, so a later entry of the same type
                // reads it with a double cast.
                otMap.put(otType, otMap.containsKey(otType) ? (((ItemDetailsOT) item.get(i)).getOt_hours() + (double)otMap.get(otType)) : ((ItemDetailsOT) item.get(i)).getOt_hours());

            }
        }
        String sData = "";
        for (String key:(Set<String>)otMap.keySet()) {
            sData +=(sData.equalsIgnoreCase("")?"":"；")+ key + "-"+String.valueOf(otMap.get(key))+getResources().getString(R.string.report_JDCAttendance_Hour_Name);
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag , "getLeaveStatistics.sData="+sData);
        return sData;
    }

    /*
     * 取得後台檔名格式(一律為JPG格式)
     */
    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".getPhotoFileName", "Start");
        String RetVal = "";
        // 取得日期及時間
        Date dt = new Date(System.currentTimeMillis());
        // The pattern uses local time with one-second precision. Two photos taken within the same
        // second get the same name, for example "2020-01-02_03-04-05.jpg".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String photoDate = simpleDateFormat.format(dt);

        // 檔名格式為”yyyy-MM-dd_HH-mm-ss.jpg”
        RetVal = photoDate + ".jpg";
        return RetVal;
    }

    /*
     * 初始化資料
     */
    private void initData() {
        String errorMg = "";
        if (docDetail != null) {
            dynamicForm = docDetail.getForm_info();
            if(dynamicForm != null) {
                List<ItemFormAttrs> formAttrs = dynamicForm.getItemFormAttrs();
                Map formAttrsMap = new HashMap();
                for(ItemFormAttrs attrs : formAttrs){
                    formAttrsMap.put(attrs.getAttr_id(),attrs.getAttr_value());
                }
                canCopyForm = chkFormCopyPermission(formAttrsMap, formCopyFlag);

                // The copy button only appears when the form attributes allow it and the caller
                // passed BUNDLE_CHK_FORM_COPY as true.
                if (canCopyForm) { //顯示複製按鈕
                    tvRight.setVisibility(View.GONE);
                    ivHeadRight.setVisibility(View.VISIBLE);
                }
            }
        }

        // On recovery after the system rebuilt the activity, only the dynamic-data helper and the
        // attachment cache are rebuilt. formData is not rebuilt. A camera launch left pending is
        // replayed with the stored request code and paths.
        if(hasPendingViews) {
            dynamicData = new DynamicDataObject(this, docDetail.getReply_id());
            dynamicData.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
            if(docDetail != null && docDetail.getForm_info() != null){
                dynamicData.setCurrentSection(docDetail.getForm_info().getForm_id());
            }
            dynamicDataListener = dataListener;
            dynamicData.setTableImageListener(dynamicDataListener);
            dynamicData.setOfflineDB(AppUtility.offlineDBObject);
            canAttachFile = getCanAttachFileFlag();

            // This branch reads dynamicForm.getForm_id() directly, so it relies on the form info
            // having been set above.
            attachFileCache = new ImageFileUtility(this, AppConfig.ImgActionType.img_Signing.name(),dynamicForm.getForm_id());
            if (alreadyLaunchCamera){
                if(imagePath != null || currentImagePaths != null) {
                    putPhotoItem(photoRequestCode, imagePath, currentImagePaths);
                }
            }
        } else {
            if (docDetail != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,logTag , "infoGetDocDetail not null");
                dynamicForm = docDetail.getForm_info();
                if (dynamicForm == null) {
                    errorMg = getResources().getString(R.string.err_forms_empty_title);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            errorMg, true, AlertDialogHelper.MessageType.alert);
                } else {
                    formGroups = dynamicForm.getGroups();
                    // A form with null or empty groups is shown as an empty-form error, the same
                    // as a missing form. formData then stays null, and attendanceType keeps its
                    // empty default.
                    if (formGroups != null && formGroups.size() > 0) {
                        /*
                         * 動態表單
                         */
                        dynamicData = new DynamicDataObject(this, docDetail.getReply_id());
                        dynamicData.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
                        if(docDetail != null && docDetail.getForm_info() != null){
                            dynamicData.setCurrentSection(docDetail.getForm_info().getForm_id());
                        }
                        dynamicDataListener = dataListener;
                        dynamicData.setTableImageListener(dynamicDataListener);
                        dynamicData.setOfflineDB(AppUtility.offlineDBObject);
                        canAttachFile = getCanAttachFileFlag();

                        attachFileCache = new ImageFileUtility(this, AppConfig.ImgActionType.img_Signing.name(),dynamicForm.getForm_id());
                        formData = new ItemFormData();
                        /*
                         * 主清單資料
                         */
                        formData.setForm_sn(docDetail.getReply_id());
                        formData.setForm_id(dynamicForm.getForm_id());
                        // Values built locally for a document opened for signing: status "F", not
                        // finished, not a failed send, with an empty job serial and no assignees.
                        // The reply id is used for form_sn, reply_id and reply_code alike.
                        formData.setRequired("N");
                        /*
                         * 表單內資料
                         */
                        formData.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
                        formData.setApp_value(docDetail.getForm_data());
                        formData.setApp_status("F");
                        formData.setIsFinish("N");
                        formData.setReply_user_id(appMain.systemSettings.getUserId());
                        formData.setReply_id(docDetail.getReply_id());
                        formData.setReply_user_name("");
                        formData.setReply_dttm("");
                        formData.setForm_type(dynamicForm.getForm_type());
                        formData.setJob_sn("");
                        formData.setBpm_flow_id(dynamicForm.getBpm_flow_id());
                        formData.setApp_isSendFail("N");
                        formData.setReply_code(docDetail.getReply_id());
                        formData.setAssign_data(ItemAssign_data.convStringToList(""));
                        formData.setCalc_info(null);
                    } else {
                        errorMg = getResources().getString(R.string.err_forms_empty_title);
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                errorMg, true, AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        }
        if (docDetail != null) {
            if (docDetail.getDelegate_for_user_sn().equalsIgnoreCase("") ) {
                contentLayout2.setVisibility(View.GONE);
            } else {
                String delegateText = String.format(getResources().getString(R.string.sign_detail_txt_delegate_for_user_sn),docDetail.getDelegate_for_user_name()) ;
                delegateForUserText.setText(delegateText);
                contentLayout2.setVisibility(View.VISIBLE);
            }
            creatorText.setText(docDetail.getCreator());
            creationTimeText.setText(docDetail.getCreation_dttm());

            if (docDetail.getJob_sn() != null && !"".equals(docDetail.getJob_sn())) {
                jobSn = docDetail.getJob_sn();
                String jobId = docDetail.getJob_id();
                jobIdText.setText(jobId);
            }
            if (selectedPosition == signing_list.SignTab.IApproved.ordinal() && docDetail.getIs_completed() &&
                    (docDetail.getCan_revive() || docDetail.getCan_revoke())) {
                if (docDetail.getCan_revive()) {
                    buttonSubmit.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_revoke()) {
                    btnCancel.setVisibility(View.VISIBLE);
                }
            }

            // A button lock from the caller hides every row-1 action even when the document
            // permits it. Reject and add-cc are also hidden while hideAllOnClear is set.
            if ((docDetail.getCan_cancel() || docDetail.getCan_reject() ||
                    docDetail.getCan_cc() || docDetail.getCan_delete()
                    || docDetail.getCan_withdraw()) && !buttonLocked) {
                if (docDetail.getCan_cancel()) {
                    cancelButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                }

                if (docDetail.getCan_reject() && !hideAllOnClear) {
                    buttonSubmit.setVisibility(View.VISIBLE);
                    agreeButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_delete()) {
                    deleteButton2.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_cc() && !hideAllOnClear ) {
                    addCcButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_withdraw()) {
                    submitButton2.setVisibility(View.VISIBLE);
                }
            }
            // The first row collapses only when none of its eight buttons became visible.
            // submitButton2 is not checked here, and it decides contentLayout on its own.
            if(cancelButton.getVisibility() == View.GONE &&
                    deleteButton.getVisibility() == View.GONE &&
                    buttonSubmit.getVisibility() == View.GONE &&
                    agreeButton.getVisibility() == View.GONE &&
                    deleteButton2.getVisibility() == View.GONE &&
                    submitButton.getVisibility() == View.GONE &&
                    addCcButton.getVisibility() == View.GONE &&
                    btnCancel.getVisibility() == View.GONE) {
                actionButtonLine1.setVisibility(View.GONE);
            }
            if ((docDetail.getCan_reply_cc() || docDetail.getCan_read_reply_cc())
                    && !hideAllOnClear && !buttonLocked) {
                if (docDetail.getCan_reply_cc()) {
                        replyCcButton.setVisibility(View.VISIBLE);
                }
                if (docDetail.getCan_read_reply_cc()) {
                        readReplyCcButton.setVisibility(View.VISIBLE);
                }
            } else {
                actionButtonLine2.setVisibility(View.GONE);
            }

            if (submitButton2.getVisibility() == View.GONE) {
                contentLayout.setVisibility(View.GONE);
            }

            // hideAllOnClear is recalculated here from what is actually visible, so a later call
            // sees the final state rather than the bundle flag.
            if(actionButtonLine1.getVisibility() == View.GONE &&
                    actionButtonLine2.getVisibility() == View.GONE) {
                actionButtonLine.setVisibility(View.GONE);
                hideAllOnClear = true;
            } else {
                hideAllOnClear = false;
                actionButtonLine.setVisibility(View.VISIBLE);
            }
        }

        // attendanceType comes from the form id. isHoursZero compares it with "JDCAttendanceLV" to
        // pick leave hours over overtime hours.
        if(formData != null) {
            attendanceType = formData.getForm_id();
        }

        List<ItemSqlite_ver> dbVerItem = docDetail.getSqlite_ver();
        if(docDetail != null && docDetail.getForm_info() != null) {
            chkOfflineDBPermission(docDetail.getForm_info().getForm_id(),ApiJobStatus.syncDBPermission.name(),dbVerItem);
        }
        // This runs whether or not the permission check above ran, and it is passed the same
        // version list.
        showDataBeforeCheckExtendDB(dbVerItem,true);

        runGetImageProcess();
        clearSystemReleaseCache();
    }

    private void initItem() {

        if(extrasBundle != null){
            if(extrasBundle.containsKey(BUNDLE_P_DETAIL_PARAM)){
                docDetailParam = ParamGetDocDetail.convStringToItem(extrasBundle.getString(BUNDLE_P_DETAIL_PARAM));
            }
            if(extrasBundle.containsKey(BUNDLE_IS_LOCK)){
                hideAllOnClear = extrasBundle.getBoolean(BUNDLE_IS_LOCK,false);
            }
            if(extrasBundle.containsKey(BUNDLE_P_IS_BUTTON_LOCK)){
                buttonLocked = extrasBundle.getBoolean(BUNDLE_P_IS_BUTTON_LOCK,false);
            }
            if(extrasBundle.containsKey(BUNDLE_P_IS_FROM_FLOW)){
                dataLoaded = extrasBundle.getBoolean(BUNDLE_P_IS_FROM_FLOW,false);
                // Opening from a flow always hides the action buttons, whatever BUNDLE_IS_LOCK
                // says.
                if(dataLoaded) hideAllOnClear = true;
            }
            if(extrasBundle.containsKey(BUNDLE_P_TAB_ID)) {
                selectedPosition = extrasBundle.getInt(BUNDLE_P_TAB_ID, -1);
            }
            if(extrasBundle.containsKey(BUNDLE_FORM_TYPE)) {
                formType = extrasBundle.getString(BUNDLE_FORM_TYPE);
            }else {
                // With no form type in the bundle, the normal report form type is used.
                formType = report_list.FormType.normal.getCode();
            }
            if(extrasBundle.containsKey(BUNDLE_CHK_FORM_COPY)) {
                formCopyFlag = extrasBundle.getBoolean(BUNDLE_CHK_FORM_COPY);
            } else {
                formCopyFlag = false;
            }
        }
    }

    /**
     * Reads the leave-hours field for JDCAttendanceLV forms and the overtime-hours field
     * otherwise. Any failure, such as a missing index, a non-EditText field or unparsable text,
     * leaves the result as true. Example: "0" or "" gives true, and "1.5" gives false.
     */
    private boolean isHoursZero () {
        boolean isZero = true;
        try {
            String sHours = "0";
            if (attendanceType.equalsIgnoreCase("JDCAttendanceLV")) {
                sHours = ( (EditText) objectList.get((int) fieldIndexMap.get(leaveHoursKey)).getObject()).getText().toString();
            } else {
                sHours = ( (EditText) objectList.get((int) fieldIndexMap.get(otHoursKey)).getObject()).getText().toString();
            }
            isZero = !isEmptyString(sHours) && Float.valueOf(sHours) > 0 ? false : true;
        } catch (Exception e) {
        }
        return isZero;
    }

    /**
     * The change check is turned off only while checkFormData runs, so checking does not mark the
     * form as changed. Only emTrue counts as finished.
     */
    private boolean isWriteFinishWithoutSign() {
        boolean result = false;
        dynamicData.setChangeCheck(false);
        // get the info from dynamicdata
        switch (checkFormData(true)) {
            case emTrue:
                result = true;
                break;
        }
        // restore the change check flag
        dynamicData.setChangeCheck(true);
        return result;
    }

    private void launchGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".launchGallery.Start");
        try {
            // Only one item is picked at a time. If no activity can handle the picker, a toast is
            // shown instead of crashing.
            new PickMediaPickerCore(new MediaPickCallback(signing_detail_JDCAttendance.this), PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(context.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    /**
     * 將快照加到清單後端同步圖片後顯示
     */
    private void putPhotoItem(final int type, final String photoPath, final String[] imagePaths) {
        // Images are added on a worker thread. All view work, such as loading, toasts and dialogs,
        // is posted back with runOnUiThread.
        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                photoRequestCode = type;
                // 執行前檢視動畫
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                // 照相功能
                errorMessage = "";
                // Without an attachment cache nothing is added; only the error message is set.
                if (attachFileCache == null) {
                    // Request code 3023 is handled apart from every other code: a failure under it
                    // reports the camera error string, and any other code reports the select-photo
                    // error string.
                    if (type == REQUEST_CAMERA) {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }else{
                    try {
                        if (type == REQUEST_CAMERA) {
                            if(photoPath != null) {
                                errorMessage = addImage(photoPath);
                            } else {
                                errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            }
                        } else {
                            if (photoPath != null) {
                                errorMessage = addImage(photoPath);
                            } else if (imagePaths != null) {
                                // 圖庫多選將每張圖丟進去
                                for (String imagePath : imagePaths) {
                                    String errMsg = addImage(imagePath);
                                    if (!errMsg.equalsIgnoreCase("")) {
                                        errorMessage = errMsg;
                                    }
                                }
                            } else {
                                errorMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                            }
                        }
                    } catch (OutOfMemoryError ex) {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception ex) {
                        if (type == REQUEST_CAMERA) {
                            errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            errorMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }

                // 完成後關閉動畫
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        // Adding a photo after a signature already exists makes the user sign
                        // again, so they get a toast about it.
                        if (dynamicData.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicData.setImagesShown(true);
                        dataChanged = true;

                        // Loading is closed, the images are marked as shown and dataChanged is set
                        // before this check, so an error never stops an added photo from counting
                        // as a change.
                        if(errorMessage.equalsIgnoreCase("")) return;
                        showOther(getResources().getString(R.string.schedule_note_attnew), errorMessage);
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "putPhotoItem" + ".isSysRecovery=" + hasPendingViews);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "putPhotoItem" + ".isSaveInstance=" + isRequesting);
                // The pending request code and image paths are cleared only when no save-instance
                // request is in progress. If one is, they are kept so initData can replay
                // putPhotoItem after the activity is rebuilt.
                if (!isRequesting){ // 將request code和imagepath歸零
                    photoRequestCode = 0;
                    imagePath = null;
                    currentImagePaths = null;
                }
            }
        });
        photoThread.start();
    }

    /**
     * This runs on a worker thread. It turns a camera result (request code 3023) or a gallery pick
     * into attachments through addImage. Loading UI and messages go back through runOnUiThread.
     * errorMessage is shared state: it is reset at the start and ends up holding the last error
     * reported.
     */
    private void runGetPhotoItem(final int i_requestCode, final Intent data) {
        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The request code is recorded before any work starts, so it is already set if the
                // state is saved while the thread is still running.
                photoRequestCode = i_requestCode;
                // 顯示讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                // 產生 Bitmap
                errorMessage = "";

                try {
                    // 拍照
                    if (i_requestCode == REQUEST_CAMERA) {
                        // 檢查取回路徑
                        boolean isReturnOK = false;

                        if ((imagePath != null)) {
                            // A content Uri is copied into the cache only on Android Q and later.
                            // On older releases the path is not accepted here, and the code falls
                            // through to recover the image from the returned Intent.
                            if(MediaUtilsDependence.isNonNullContentUri(imagePath)){
                                // 可透過選單方式取回內容
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Uri uri=Uri.parse(imagePath);
                                    File file_copy=FileUtility.copyUriToCache(context,uri);
                                    if (file_copy!= null && file_copy.isFile()) {
                                        isReturnOK = true;
                                        // Later steps, addImage included, work on a plain file
                                        // path. From here on imagePath refers to the cached copy,
                                        // not the content Uri.
                                        imagePath = file_copy.getAbsolutePath();
                                    }
                                }
                            }else if(new File(imagePath).isFile()){
                                isReturnOK = true;
                            }
                        }

                        // 重新取得路徑
                        if (!isReturnOK) {
                            if (data == null) {
                                // 相機元件 失敗
                                errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (data.getData() != null) {
                                    Uri uri = data.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.uri", uri.toString());
                                    File file_copy = FileUtility.copyUriToCache(context, uri);
                                    if (file_copy != null && file_copy.isFile()) {
                                        imagePath = file_copy.getAbsolutePath();
                                    }
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.path", imagePath);
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.getExtras", "getExtras");
                                    // This branch is reached when the result carries no Uri. The
                                    // camera thumbnail is taken from the "data" extra. A null
                                    // bitmap is still handed to saveBitmapToFile, and its false
                                    // result becomes the camera error.
                                    Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                                    if (photo == null) {
                                        photo = null;
                                    }

                                    // 存檔
                                    if (!attachFileCache.saveBitmapToFile(imagePath, photo)) {
                                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }

                                    // 清除資源
                                    if (photo != null) {
                                        // The bitmap is no longer needed once it has been written
                                        // to imagePath. Recycling it frees its memory before the
                                        // image is added.
                                        photo.recycle();
                                    }
                                }

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onActivityResult.path", imagePath);
                            }
                        }

                        // This runs for every capture, whether or not a path was recovered. It
                        // replaces any error set above with whatever addImage returns, so a camera
                        // failure message only survives if addImage also reports one.
                        errorMessage = addImage(imagePath);
                    } else {
                        // 選取照片，可一次挑選多張照片
                        List<Uri> pickedList = PickMediaPickerCore.getPickedUris(context, data);

                        if (pickedList != null && pickedList.size() > 0) {
                            if (pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                imagePath = pickedList.get(0).toString();
                                // In SINGLE mode only the first picked Uri is used, even when the
                                // picker returns several.
                                String errString = addImage(imagePath);
                                if (!isEmptyString(errString)) {
                                    errorMessage = errString;
                                }
                            } else {
                                currentImagePaths = new String[pickedList.size()];
                                for (int i = 0; i < pickedList.size(); i++) {
                                    currentImagePaths[i] = pickedList.get(i).toString();

                                    // Each picked image is added on its own. A failure does not
                                    // stop the loop, and errorMessage keeps only the last error
                                    // reported.
                                    String errString = addImage(currentImagePaths[i]);
                                    if (!isEmptyString(errString)) {
                                        errorMessage = errString;
                                    }
                                }
                            }
                        } else {
                            // The "_s" suffix sets this no-selection message apart from the
                            // exception-path select failure below.
                            errorMessage = context.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    }
                } catch (OutOfMemoryError err) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.OutOfMemoryError", err.toString());
                    errorMessage = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception err) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", err.toString());
                    if (i_requestCode == REQUEST_CAMERA) {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        errorMessage = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }

                // 關閉讀取訊息
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();

                        // 簽名檔被影響
                        if (dynamicData.hasSignatureData()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }

                        dynamicData.setImagesShown(true);

                        // The flag is set even when adding failed. saveCacheFormData only writes
                        // when this flag is true.
                        dataChanged = true;

                        // 顯示照片錯誤
                        if(!errorMessage.equalsIgnoreCase("")) {
                            showOther(getResources().getString(R.string.schedule_note_attnew), errorMessage);
                        }
                    }
                });

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetPhotoItem.isSysRecovery=" + hasPendingViews);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetPhotoItem.isSaveInstance=" + isRequesting);

                // Only the single path field and the multi-pick array are reset here, and only
                // while no request is pending. If isRequesting is true they are kept, so a result
                // that arrives after the activity is recreated can still find the file the camera
                // wrote.
                if (!isRequesting) {
                    photoRequestCode = 0;
                    imagePath = null;
                    currentImagePaths = null;
                }
            }
        });
        photoThread.start();
    }

    /**
     * This saves the form to the crash cache only when form data and document detail are loaded
     * and something changed. If either object is null or nothing changed, it does nothing.
     */
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "saveCacheFormData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isDataUpdate=" + dataChanged);

        if(formData != null && dataChanged && docDetail !=null) {
            // 從 Table 所有內容 合併回現在的附件
            List<ItemFormAttach> formAttachs = joinFormAttach(attachList,formAttachMap);

            // Key
            ItemAppFormKey value_Key = new ItemAppFormKey();
            value_Key.setForm_id(formData.getForm_id());
            // The form serial number is filled with the job serial number, so both key fields
            // carry the same value.
            value_Key.setForm_sn(formData.getJob_sn());
            value_Key.setReply_user_id(appMain.systemSettings.getUserId());
            value_Key.setJob_sn(formData.getJob_sn());

            String bpm_create_dttm = "";
            ItemFormData temp_FormData = AppUtility.baseDBHelper.findFormData(value_Key);
            // If no stored form data exists, bpm_create_dttm stays "" when it is passed into the
            // position data.
            if(temp_FormData != null) {
                bpm_create_dttm = temp_FormData.getReply_dttm();
            }

            // 建立暫存資料
            ItemAppFormTempData value_TempData = new ItemAppFormTempData();
            value_TempData.setForm_id(dynamicForm.getForm_id());
            value_TempData.setReply_code(formData.getReply_code());
            value_TempData.setJob_sn(formData.getJob_sn());
            value_TempData.setBpm_flow_id(formData.getBpm_flow_id());
            value_TempData.setBpm_doc_id(docDetail.getBpm_doc_id());
            value_TempData.setIs_new(isFormReady ? "Y":"N");
            value_TempData.setTemp_data_position(ItemAppFormTempData.getLocationData(context, ItemAppFormTempData.emTempDataPosition.report_signing, isFormReady, dynamicForm.getForm_name(), bpm_create_dttm, null,
                    String.valueOf(docDetail.getBpm_doc_id()), docDetail.getCreator()));
            value_TempData.setForm_name(dynamicForm.getForm_name());
            value_TempData.setForm_data(ItemFormData.convItemToString(formData));
            // dataChanged is always true inside this block, so this always stores "Y".
            value_TempData.setIs_DataUpdate(dataChanged ? "Y":"N");
            value_TempData.setBpm_latest_version(docDetail.getLatest_version());

            List transactions = new ArrayList<>();
            transactions.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA",ItemAppFormTempData.convItemToString(value_TempData)));

            // Deletions and added attachments are cached only when non-empty, so the restore side
            // has to handle these transactions being missing.
            if(deletedFiles!=null && deletedFiles.size() > 0) {
                transactions.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL",AppUtility.convListArrayToJson(deletedFiles)));
            }

            if(addAttachMap!=null && addAttachMap.size() > 0) {
                transactions.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_CHANGE",ItemFormAttach.convMapToString(addAttachMap)));
            }

            // 欲存檔時，先清除已存在的暫存檔
            clearCacheFormData();

            appMain.setCacheDataWithAlarm(logTag, transactions, ItemAppCacheData.TypeForCDData.crash, 0, false, true);
            AppUtility.dataprocess.saveFormData(value_Key, formAttachs, null);
        }
    }

    /**
     * This writes the full page state to the level cache so the activity can be rebuilt after the
     * system releases it. Unlike saveCacheFormData, it runs without checking for null or for
     * changes.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "saveCacheWhenSystemRelease");

        List transactions = new ArrayList<>();
        transactions.add(appMain.createTransaction("BUNDLE_F_FORM",ItemDynamicForm.convItemToString(dynamicForm)));

        transactions.add(appMain.createTransaction("BUNDLE_F_FormData",ItemFormData.convItemToString(formData)));
        transactions.add(appMain.createTransaction("BUNDLE_F_FormImageData",ItemFormAttach.convListToString(attachList)));
        transactions.add(appMain.createTransaction("BUNDLE_F_infoGetDocDetail",InfoGetDocDetail.convItemToString(docDetail)));
        transactions.add(appMain.createTransaction("BUNDLE_F_TableImageData",ItemFormAttach.convMapListToString(formAttachMap)));
        // addAttachMap is initialised at declaration, so this skip only applies if it is later set
        // to null.
        if(addAttachMap != null) {
            transactions.add(appMain.createTransaction("BUNDLE_F_FormAttachAdd",ItemFormAttach.convMapToString(addAttachMap)));
        }

        appMain.setCacheDataByLevel(logTag, transactions, true, iActivityLevel);
    }

    /**
     * This records the position in objectList of each attendance field that matters for the
     * current type. Leave ("JDCAttendanceLV") uses user, start, end and hours. Overtime
     * ("JDCAttendanceOT") also uses date and type. Any other type leaves the map untouched. A
     * field id found twice keeps the later index. For example, objectList [remark, st_dttm,
     * ed_dttm] under LV gives {st_dttm=1, ed_dttm=2}.
     */
    private void setCalcObject(){
        if(objectList!=null){
            if(attendanceType.equalsIgnoreCase("JDCAttendanceLV")){
                for(int i=0;i<objectList.size();i++){
                    ItemDynamicObject item=objectList.get(i);
                    if(leaveStartKey.equalsIgnoreCase(item.getObject_field_id())||edDttmField.equalsIgnoreCase(item.getObject_field_id())||leaveHoursKey.equalsIgnoreCase(item.getObject_field_id())||leaveUserIdKey.equalsIgnoreCase(item.getObject_field_id())){
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "item.getObject_field_id() = " + item.getObject_field_id());
                        fieldIndexMap.put(item.getObject_field_id(),i);
                    }
                }
            }else if(attendanceType.equalsIgnoreCase("JDCAttendanceOT")){
                for(int i=0;i<objectList.size();i++){
                    ItemDynamicObject item=objectList.get(i);
                    if(otStartTimeKey.equalsIgnoreCase(item.getObject_field_id())||edTimeField.equalsIgnoreCase(item.getObject_field_id())||otHoursKey.equalsIgnoreCase(item.getObject_field_id())||otDateKey.equalsIgnoreCase(item.getObject_field_id())||otUserIdField.equalsIgnoreCase(item.getObject_field_id())||otTypeKey.equalsIgnoreCase(item.getObject_field_id())){
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "item.getObject_field_id() = " + item.getObject_field_id());
                        fieldIndexMap.put(item.getObject_field_id(),i);
                    }
                }
            }
        }
    }

    /**
     * position is the decimal index of the entry in imageLoadQueue; a non-numeric value throws
     * NumberFormatException. Items already marked downloaded ("Y") are skipped, so a thumbnail is
     * built only once.
     */
    private void setItemLoadImageListStatus(String position, ItemLoadImage.emLoadingStatus loadingStatus) {
        if(imageLoadQueue != null) {
            int index = Integer.valueOf(position);
            ItemFormAttach item = (ItemFormAttach) ((ItemLoadImage) imageLoadQueue.get(index)).getItemAtt();
            // This check assumes app_is_download_tb is never null.
            if(!item.getApp_is_download_tb().equalsIgnoreCase("Y")){
                // 寫到 檔 若成功則設定不重複讀取
                if(loadingStatus==ItemLoadImage.emLoadingStatus.isLoadfinish){
                    String path=item.getFile_id();
                    attachFileCache.copyBigPhotoToSmall(path);
                    item.setApp_is_download_tb("Y");
                    item.setAtt_path(path);
                    ((ItemLoadImage) imageLoadQueue.get(index)).getView().setImageDrawable(attachFileCache.getSmallDrawable(path));
                    ((ItemLoadImage) imageLoadQueue.get(index)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                }
                ((ItemLoadImage) imageLoadQueue.get(index)).setLoadingStatus(loadingStatus);
            }
        }
    }

    private void setListener(){
        backButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        buttonSubmit.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);
        deleteButton2.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        addCcButton.setOnClickListener(clickListener);
        replyCcButton.setOnClickListener(clickListener);
        readReplyCcButton.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        submitButton2.setOnClickListener(clickListener);

        // The job id is shown as an underlined, clickable link only before data has loaded. Once
        // dataLoaded is true it gets no listener here.
        if(!dataLoaded) {
            jobIdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            jobIdText.setTextColor(context.getResources().getColor(R.color.C003CBA));
            jobIdText.setOnClickListener(clickListener);
        }
    }

    /**
     * This updates the page indicator and the prev/next buttons. A negative page changes nothing.
     * With a single page, both buttons stay as they were except for the hidden ones: on the first
     * page the back button is hidden, and on the last page the next button is hidden.
     */
    private void setPageDot(int currentPage){
        if(currentPage >= 0){
            String dot_str = creatDotString(currentPage);
            dateText.setText(dot_str);

            if(currentPage == 0){ // first page
                actionButton.setVisibility(View.INVISIBLE);
                if(dotLabels.length > 1){
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
            else if(currentPage == dotLabels.length-1){ // last page
                if(dotLabels.length > 1){
                    actionButton.setVisibility(View.VISIBLE);
                }

                nextButton.setVisibility(View.INVISIBLE);
            }
            else{
                actionButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies the result returned by a child screen to this form, dispatching on resultCode. A
     * null Intent is ignored, and in that case the cached result is not cleared either.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "setResultData");
        if (data == null) {
            return;
        }

        // Each case matches one child screen's result code. Any code without a case falls through
        // to default and does nothing.
        switch (resultCode) {

            case 100:
                boolean isPunchTimeInvalid = false;
                ItemMap location = null;
                if (data.hasExtra("BUNDLE_LOCATION")) {
                    String strLocation = data.getStringExtra("BUNDLE_LOCATION");
                    location = ItemMap.convStringToItem(strLocation);
                    // Only times with source "S" are shifted. Other sources are used exactly as
                    // received.
                    if (location.getTSource().equals("S")) {
                        // Server time is UTC+8; shift it to the app's time zone
                        Calendar serverCal = DateTimeUtility.convStringToCalendar(location.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // The zone text has its "UTC" prefix stripped and the rest is parsed as a
                        // double, so a fractional offset like "UTC+5.5" works. Text that is not
                        // numeric after stripping throws NumberFormatException.
                        double proposedTimeZone = Double.parseDouble(location.getAppTimeZone().replace("UTC", ""));
                        int defaultTimeZone = 8;
                        // This is the offset from UTC+8 in milliseconds. For example, an app zone
                        // of UTC+9 gives (9 - 8) * 3,600,000 = 3,600,000 ms added. UTC+5.5 gives
                        // -2.5 * 3,600,000 = -9,000,000 ms.
                        long localDifGTM = (long) ((proposedTimeZone - defaultTimeZone) * 60 * 60 * 1000);
                        long local = serverCal.getTime().getTime();
                        local = local + localDifGTM;
                        location.setTime(DateTimeUtility.convDateToString(new Date(local), "yyyy-MM-dd HH:mm:ss"));
                    }
                    if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                        // The check runs only when the permission is on and the reference time was
                        // sent back. If either is missing, the punch is always accepted.
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {
                            strLocation = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = location.getTime();
                            // The permission value sets the allowed window. If it is not an
                            // integer, AppUtility.intDefalutCheckinValidTime is used instead.
                            int iTime = AppUtility.convStringToInteger(
                                    getUserPermissionValue(ItemPermission.PermissionKey.form_chk_punch_time),
                                    AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "iTime: " + iTime);
                            // A window of zero or less turns the punch-time check off.
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addTimeOffset(strLocation, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "sendData.sPunchTime=" + sPunchTime);

                                // Comparing the strings works as a time comparison only because
                                // both use the fixed-width "yyyy-MM-dd HH:mm:ss" form, where text
                                // order matches time order. The punch is invalid when it falls
                                // later than reference time plus the window.
                                if (sPunchTime.compareTo(sInMapTimeAddSet) > 0) {
                                    isPunchTimeInvalid = true;
                                }
                            }
                        }
                    }
                }

                // An invalid punch shows a warning and writes nothing to the field.
                if (isPunchTimeInvalid) {
                    String error = this.getResources().getString(R.string.dlg_WarnTitle);
                    String errorData = this.getResources().getString(R.string.report_punch_time_invalid_msg);
                    this.showCheckinTimeInvalid(error, errorData);
                } else {
                    if (location != null) {
                        String ReturnString = location.getReturnString();
                        if (activeInputView != null) {
                            activeInputView.setText(ReturnString);
                            activeInputView.setTag(R.id.tag_Locate, location);
                        }
                    }
                    // activeInputView is cleared only on the accepted path. After an invalid punch
                    // it stays set, so the next location result can still target the same field.
                    activeInputView = null;
                }

                break;
            case 110:
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String data_string = data.getStringExtra("BUNDLE_QRCODE");
                    if (activeInputView != null) {
                        ItemDynamicItems.ItemType itemType = (ItemDynamicItems.ItemType) activeInputView.getTag(R.id.tag_Field_type);
                        // Only text fields and radio boxes use scanned data. Any other field type
                        // ignores the scan, but the active field is still cleared below.
                        if (itemType != null) {
                            switch (itemType) {
                                case SingleText:
                                case MutliText:
                                    dynamicData.fillEditTextFromBarCode(activeInputView, data_string);
                                    break;
                                case RadioBox:
                                    // For a radio box, the scanned value is stored on the view
                                    // before the click, so the click handler can read it from the
                                    // tag.
                                    activeInputView.setTag(R.id.tag_qrcode_data, data_string);
                                    activeInputView.performClick();
                                    break;
                            }
                        }
                    }
                }
                activeInputView = null;

                break;
            case 108:
                // The timer job is stopped whether or not the screen finishes afterwards.
                this.setTimerJob(false);
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false)) {
                    finishWithResult();
                }
                break;
            case 106:
                String strSignatureData = "";
                if (data.hasExtra("signature_value")) {
                    strSignatureData = data.getStringExtra("signature_value");
                }
                if (data.hasExtra("signature_image")) {
                    try {
                        // An empty or missing signature value clears the image but still stores
                        // the value in the tag, so the stored value always matches what is shown.
                        if (strSignatureData != null
                                && !strSignatureData.equalsIgnoreCase("")) {
                            JSONArray jsa = new JSONArray(strSignatureData);

                            List<Point> points;
                            List<Point> allPoints = new ArrayList<Point>();
                            List<Point> point_group = new ArrayList<Point>();

                            for (int i = 0; i < jsa.length(); i++) {
                                points = AppUtility.DecodePoints(jsa.getString(i));

                                // (-1, 0) marks the start of a new stroke
                                allPoints.add(new Point(-1, 0));

                                // Inserting at index size is the same as appending, so points stay
                                // in stroke order.
                                int size = allPoints.size();
                                allPoints.addAll(size, points);

                            }

                            signatureImage
                                    .setImageBitmap((dynamicData.createSignatureBitmap(allPoints)));
                            signatureImage.setTag(R.id.tag_sinature_data,
                                    strSignatureData);
                        } else {
                            signatureImage.setImageBitmap(null);
                            signatureImage.setTag(R.id.tag_sinature_data,
                                    strSignatureData);
                        }
                    } catch (JSONException e) {
                    }

                    String sign_tag_type = (String) signatureImage
                            .getTag(R.id.tag_sinature_type);
                    // Signature type "1" hides the images. Any other type shows them, with a
                    // re-sign toast first if signature data already exists.
                    if (sign_tag_type != null && sign_tag_type.equalsIgnoreCase("1")) {
                        dynamicData.setImagesShown(false);
                    } else {
                        if (dynamicData.hasSignatureData()) {
                            showToast(this.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                        }
                        dynamicData.setImagesShown(true);
                    }
                    // The form is marked changed only when a signature image was returned. A
                    // result carrying just a value changes nothing.
                    dataChanged = true;
                }
                break;
            case 107:
            case 111:
                if (data.getBooleanExtra("BUNDLE_IS_FORM_COPY", false)) {
                    finishWithResult();
                }
                break;
            case 112:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "ACT_FORM_TABLE");
                // -1 means no row index was returned. It is passed unchanged to the row remove and
                // update calls.
                int iRowIndex = -1;
                String strTableSN = "";
                String strAction = "";
                ItemDynamicTableRow tableRowData = null;
                ItemDynamicSections sectionData = null;
                String strFormAttachAdd = "";
                String strMapDelete = "";
                String strItemFormAttach = "";
                List<ItemFormAttach> itemFormAttachList = null;
                if (data.hasExtra("BUNDLE_ROW_INDEX")) {
                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX",
                            -1);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "iRowIndex=" + iRowIndex);

                if (data.hasExtra("BUNDLE_TABLE_SN")) {
                    strTableSN = data
                            .getStringExtra("BUNDLE_TABLE_SN");
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strTableSN=" + strTableSN);

                if (data.hasExtra("BUNDLE_ACTION")) {
                    strAction = data.getStringExtra("BUNDLE_ACTION");
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strAction=" + strAction);

                List<ItemAppFile> appFileList = new ArrayList<>();
                // The table dialog's data comes from the app cache under its TAG and the next
                // activity level, not from the Intent extras. If several entries share a tid, the
                // last one wins.
                List<ItemAppTransation> tdataList = appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
                for (ItemAppTransation item : tdataList) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        tableRowData = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        sectionData = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        strItemFormAttach = item.getTdata();
                        itemFormAttachList = ItemFormAttach.convStringToList(strItemFormAttach);
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // The parsed list is not kept.
                        ItemAppFile.convStringToList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_IMG_ADD")) {
                        strFormAttachAdd = item.getTdata();
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FILE_ADD")) {
                        // The value of the "BUNDLE_F_FILE_ADD" entry is stored in strMapDelete,
                        // which is not used again in this method.
                        strMapDelete = item.getTdata();
                    }
                }
                HashMap<String, ItemFormAttach> mapFormAttachAdd = null;
                if (!isEmptyString(strFormAttachAdd)) {
                    mapFormAttachAdd = ItemFormAttach.convStringToMap(strFormAttachAdd);
                    // During the merge, entries already in addAttachMap win. An incoming key that
                    // already exists is skipped rather than overwritten.
                    if (addAttachMap == null) {
                        addAttachMap = mapFormAttachAdd;
                    } else {
                        if (mapFormAttachAdd != null) {
                            for (Map.Entry<String, ItemFormAttach> entry : mapFormAttachAdd.entrySet()) {
                                if (!addAttachMap.containsKey(entry.getKey())) {
                                    addAttachMap.put(entry.getKey(), mapFormAttachAdd.get(entry.getKey()));
                                }
                            }
                        }

                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strFormAttachAdd=" + strFormAttachAdd);

                if (itemFormAttachList != null) {
                    List<ItemFormAttach> formAttachList = null;
                    // formAttachMap holds one attachment list per table SN. A table without an
                    // entry starts with an empty list, which is stored back after the merge.
                    if (formAttachMap.containsKey(strTableSN)) {
                        formAttachList = (List<ItemFormAttach>) formAttachMap.get(strTableSN);
                    } else {
                        formAttachList = new ArrayList<ItemFormAttach>();
                    }

                    for (ItemFormAttach itemFormAttach : itemFormAttachList) {
                        boolean isExit = false;
                        for (int i = 0; i < formAttachList.size(); i++) {
                            // Attachments are treated as duplicates when their file ids match,
                            // ignoring case. Only unseen ids are appended, so returning the same
                            // list again adds nothing.
                            if (formAttachList.get(i).getFile_id().equalsIgnoreCase(itemFormAttach.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isExit=" + isExit);
                        if (!isExit) {
                            formAttachList.add(itemFormAttach);
                        }
                        // The return value is not used, so this line has no effect on the list.
                        formAttachList.contains(itemFormAttach);
                    }

                    formAttachMap.put(strTableSN, formAttachList);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strItemFormAttach=" + strItemFormAttach);

                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> objectStringList = data.getStringArrayListExtra("BUNDLE_DEL_FILE");

                    if (objectStringList != null) {
                        List<ItemFormAttach> formAttachList = null;
                        if (formAttachMap.containsKey(strTableSN)) {
                            formAttachList = (List<ItemFormAttach>) formAttachMap.get(strTableSN);
                        } else {
                            formAttachList = new ArrayList<ItemFormAttach>();
                        }
                        for (String objString : objectStringList) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "DELobjString=" + objString);
                            for (ItemFormAttach mydata : formAttachList) {
                                // Paths are matched ignoring case, and only the first match is
                                // removed. Breaking right after remove() also ends the for-each
                                // loop before it can throw ConcurrentModificationException.
                                if (mydata.getAtt_path().equalsIgnoreCase(objString)) {
                                    formAttachList.remove(mydata);
                                    break;
                                }
                            }
                            // deletedFiles builds up across results without duplicates, so a path
                            // deleted twice is recorded once.
                            if (!deletedFiles.contains(objString)) {
                                deletedFiles.add(objString);
                            }
                        }
                        formAttachMap.put(strTableSN, formAttachList);
                        if (addAttachMap != null) {
                            // This loop walks the whole of deletedFiles, not just this batch. A
                            // path deleted earlier and then added again is dropped from
                            // addAttachMap here.
                            for (Object delPath : deletedFiles) {
                                if (addAttachMap.containsKey(delPath)) {
                                    addAttachMap.remove(delPath);
                                }
                            }
                        }
                    }
                }

                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> objectStringList = data.getStringArrayListExtra("BUNDLE_NEW_FILE");
                    if (objectStringList != null) {
                        for (String objString : objectStringList) {
                            // newFiles also builds up without duplicates. A path is not removed
                            // from newFiles when it is later deleted.
                            if (!newFiles.contains(objString)) {
                                newFiles.add(objString);
                            }
                        }
                    }
                }

                // Actions are matched ignoring case. Any other value leaves the rows and
                // dataChanged as they were, but the toast, image display and totals below still
                // run.
                if (strAction.equalsIgnoreCase("DEL")) {
                    dynamicData.removeTableRow(strTableSN, iRowIndex);
                    dataChanged = true;
                } else if (strAction
                        .equalsIgnoreCase("ADD")) {
                    dynamicData.addTableRow(strTableSN, sectionData,
                            tableRowData, allowEdit);
                    dataChanged = true;

                } else if (strAction
                        .equalsIgnoreCase("UPD")) {
                    dynamicData.updateTableRow(strTableSN,
                            iRowIndex, tableRowData);
                    dataChanged = true;

                }
                // Every table result shows the images and, if signature data exists, asks the user
                // to sign again, even when no row changed.
                if (dynamicData.hasSignatureData()) {
                    showToast(this.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicData.setImagesShown(true);

                // Totals for the table are recomputed after every table result, so they reflect
                // the row that was just added, removed or updated.
                dynamicData.setCountTotal(strTableSN, tableMap, dataMap,
                        objectList, null);

                break;
            default:
                break;
        }
        // The cached result is cleared after every non-null result, including unknown codes, so it
        // is never applied twice.
        result = null;
    }

    /**
     * Binds the header, info and action views. Every action button and the first action row start
     * hidden.
     */
    private void setView() {

        creatorText = findViewById(R.id.signing_detail_tvCreator);
        creationTimeText = findViewById(R.id.signing_detail_tvCreation_dttm);//填单时间
        jobIdText = findViewById(R.id.signing_detail_tvJob_id);//单号
        backButton = findViewById(R.id.signing_detail_btnSignComments);
        contentLayout2 = findViewById(R.id.signing_detail_llDelegateForUser);//代理人单据
        delegateForUserText = findViewById(R.id.signing_detail_tvDelegateForUser);//代理人

        actionButton = findViewById(R.id.signing_detail_btnPrev);
        nextButton = findViewById(R.id.signing_detail_btnNext);
        actionButtonLine = findViewById(R.id.signing_detail_llActionButtonLine);
        actionButtonLine1 = findViewById(R.id.signing_detail_llActionButtonLine1);
        cancelButton = findViewById(R.id.signing_detail_btnCancel);
        buttonSubmit = findViewById(R.id.signing_detail_btnReject);
        deleteButton = findViewById(R.id.signing_detail_btnSumitSend);
        agreeButton = findViewById(R.id.signing_detail_btnSumitAgree);
        deleteButton2 = findViewById(R.id.signing_detail_btnDelete);
        submitButton = findViewById(R.id.signing_detail_btnResend);
        addCcButton = findViewById(R.id.signing_detail_btnAddCc);

        actionButtonLine2 = findViewById(R.id.signing_detail_llActionButtonLine2);
        replyCcButton = findViewById(R.id.signing_detail_btnReply_cc);
        readReplyCcButton = findViewById(R.id.signing_detail_btnRead_reply_cc);

        btnCancel = findViewById(R.id.signing_detail_btnRevoke);
        contentLayout = findViewById(R.id.signing_detail_llActionButtonLine3);
        submitButton2 = findViewById(R.id.signing_detail_btnWithdraw);

        // The header shows text labels instead of icons: back on the left, preview on the right.
        tvLeft.setText(R.string.btnBack);
        ivHeadLeft.setVisibility(View.INVISIBLE);
        tvLeft.setVisibility(View.VISIBLE);

        tvRight.setText(R.string.btnPreView);

        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.VISIBLE);

        cancelButton.setVisibility(View.GONE);
        buttonSubmit.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        agreeButton.setVisibility(View.GONE);
        deleteButton2.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        addCcButton.setVisibility(View.GONE);

        replyCcButton.setVisibility(View.GONE);
        readReplyCcButton.setVisibility(View.GONE);

        btnCancel.setVisibility(View.GONE);
        submitButton2.setVisibility(View.GONE);

        actionButtonLine.setVisibility(View.GONE);
    }

    /**
     * Builds the pager pages from formData, dynamicForm and formGroups; does nothing until both
     * formData and dynamicData exist.
     */
    private void showData(String formId)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"itemFormData is null = "+(this.formData ==null));
        if(this.formData ==null||this.dynamicData==null) return;
        // formId is the job name just finished; if other jobs are still pending this call returns
        // and rendering waits for a later call.
        if(removeListAction(formId)>0) return;


        // A pending change flag consumes this call: it is reset, itemList is cleared and loading
        // ends without building any page.
        if(dataChanged2){
            dataChanged2=false;
            itemList.clear();
            clearAllLoading();
            return;
        }



        //檢查Form_ID，是否要更新本機端的外部Table
        if (AppUtility.baseDBHelper.hasFormDbExtendIds(dynamicForm.getForm_id(), OfflineDBObject.syncTables )) {
            this.setExtendDBPermissionByForm_id(dynamicForm.getForm_id());
        }
        // When autoReLogin is set, cached temp data is checked instead of rebuilding; the rebuild
        // below runs only when it is false.
        if(autoReLogin){
            chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_signing);
        }else{
            // Change checking stays off while values and views are loaded, so filling the form is
            // not taken as a user edit; it is turned back on near the end.
            dynamicData.setChangeCheck(false);
            defaultValues.clear();
            //預設值,先裝載defaultValue,若有傳入APP值，則取代預設值
            List<ItemJobFormDefaultValue> def_value = this.formData.getDefault_value();
            for (ItemJobFormDefaultValue defValue : def_value) {
                this.defaultValues.add(defValue);
            }

            this.appValues.clear();
            List<ItemJobFormValue> values = this.formData.getApp_value();

            // Maps each item_id to its attributes across every group and section; a later item
            // with the same id replaces the earlier entry.
            Map<String, List<ItemDynamicItemAttrs>> attrs=new HashMap<String, List<ItemDynamicItemAttrs>>();
            for(int i = 0 ; i<this.formGroups.size();i++){
                ItemDynamicGroup group = (ItemDynamicGroup) this.formGroups.get(i);
                for(int k = 0; k<group.getSections().size(); k++){
                    ItemDynamicSections section = group.getSections().get(k);
                    for(ItemDynamicItems item:section.getItems()){
                        attrs.put(item.getItem_id(),item.getItem_attrs());
                    }
                }
            }
            // The counter built here from app values and attrs is released below and replaced by
            // one built from the groups, so this one only lives until releaseCounter.
            if(  CountUtilities.checkIsCount(this.formGroups) )
                this.dynamicData.countUtilities = new CountUtilities(values,attrs);

            // Merge rule: an app value overwrites a default value with the same item_id (case
            // ignored) and the same row_sn; otherwise it is added as a new editable entry.
            for(ItemJobFormValue appValue:values){
                this.appValues.add(appValue);
                boolean addAppValue=true;
                // Every matching default is overwritten, so duplicate default entries for one id
                // and row all receive the app value.
                for(ItemJobFormDefaultValue defValue :(List<ItemJobFormDefaultValue>) this.defaultValues){
                    if(appValue.getItem_id().equalsIgnoreCase(defValue.getItem_id())){
                        if(appValue.getRow_sn()==defValue.getRow_sn()) {
                            defValue.setItem_value(appValue.getItem_value());
                            defValue.setIsAppValue(true);
                            addAppValue = false;
                        }
                    }
                }
                if(addAppValue){
                    ItemJobFormDefaultValue newdValue = new ItemJobFormDefaultValue();
                    newdValue.setItem_id(appValue.getItem_id());
                    newdValue.setItem_type(appValue.getItem_type());
                    newdValue.setItem_value(appValue.getItem_value());
                    newdValue.setRow_sn(appValue.getRow_sn());
                    newdValue.setIs_readonly("N");
                    newdValue.setIsAppValue(true);
                    this.defaultValues.add(newdValue);
                }
            }
            // Once any app value exists, defaults without an app value are dropped. For example,
            // defaults A and B plus app values B and C leave only B and C. With no app values,
            // every default is kept.
            if(values.size()>0) {
                List<ItemJobFormDefaultValue> newDefaultValues = new ArrayList<ItemJobFormDefaultValue>();
                for (ItemJobFormDefaultValue defValue : (List<ItemJobFormDefaultValue>) this.defaultValues) {
                    if(defValue.getIsAppValue())
                    {
                        newDefaultValues.add(defValue);
                    }
                }
                this.defaultValues=newDefaultValues;
            }

            // def_value is the list read at the start of this block; the merged list is kept only
            // in defaultValues.
            this.formData.setDefault_value(def_value);


            if( this.dynamicData.countUtilities!=null )
                this.dynamicData.releaseCounter();

            // Values must be set before the views are built, so setDynamicView can read them.
            this.dynamicData.setItems(this.defaultValues);

            tvHeadTitle.setText(this.dynamicForm.getForm_name());

            this.pageViews = new ArrayList();


            if(  CountUtilities.checkIsCount(this.formGroups) ){
                this.dynamicData.countUtilities = new CountUtilities(this.formGroups);

            }

            // One pager page per group, in group order; building each page also fills objectList.
            for(int i = 0 ; i<this.formGroups.size();i++){
                ItemDynamicGroup form = (ItemDynamicGroup) this.formGroups.get(i);
                this.pageViews.add(setDynamicView(form));
            }
            this.dynamicData.setObjects(this.objectList);
            this.dynamicData.setExtras(this.dataMap);

            // Passing false here records the loaded state as the baseline, rather than prompting
            // the user.
            this.dynamicData.warnIfChanged(this.objectList,this.dataMap,false);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag+".showData.mTextViews.length", "增加頁簽顯示圖示");
            rootLayout = (RelativeLayout) findViewById(R.id.signing_detail_rlPage);
            // The page dot row is shown only when there is more than one page; with a single page
            // the whole paging layout is hidden.
            if(this.pageViews.size()>1) {
                bottomLayout = (LinearLayout) findViewById(R.id.signing_detail_llDot);
                dateText = (TextView) findViewById(R.id.signing_detail_tvDot);

                dotLabels = new String[this.pageViews.size()];
                // A saved page of 0 or less shows the first dot.
                if (this.currentPage > 0) {
                    setPageDot(this.currentPage);
                } else
                    setPageDot(0);
            }else{
                rootLayout.setVisibility(View.GONE);
            }

            viewPager = (ViewPager) findViewById(R.id.signing_detail_vpViewpager);
            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    setPageDot(position);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {


                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

            });


            viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "onViewAttachedToWindow");
                    // The layout is unlocked and redrawn only after the data has finished loading;
                    // an attach before that is ignored.
                    if (dynamicData.isLoaded()) {
                        dynamicData.setLocked(false);
                        v.setWillNotDraw(false);
                        v.requestLayout();
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".Crosstabs", "LayoutChange");
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });

            // Restores a form rebuilt while a child screen held pending results, e.g. a picked
            // photo, a text field or a signature.
            if (hasPendingViews) {
                // maxAttachments stays -1 unless set elsewhere, so the page is not moved by
                // default.
                if (maxAttachments > 0)
                    viewPager.setCurrentItem(maxAttachments);

                // For each pending key only the first object with the same id is handled; break
                // loop stops the scan after it.
                for (Object item :itemKeys) {
                    String key = (String)item;

                    loop:
                    for(Object dynamicObject : objectList) {
                        ItemDynamicObject object = (ItemDynamicObject)dynamicObject;
                        if(key.contentEquals(object.getObject_id())){

                            switch(object.getObjectType()){
                                case ImageItem: {
                                    imageItemView = (ImageView)((View)object.getObject()).getTag(R.id.tag_image_view_main);
                                    // The pending attachment is applied once and then cleared, so
                                    // a later rebuild cannot attach it to another image.
                                    if (imageItemView != null && formAttach != null && attachFileCache != null) {
                                        imageItemView.setTag(R.id.tag_image_data, formAttach.buildClone());


                                        // The thumbnail comes from the cache, while the image tag
                                        // keeps a clone of the attachment record.
                                        imageItemView.setImageDrawable(attachFileCache.getSmallDrawable(formAttach.getAtt_path()));
                                        boolean isOriginal = attachFileCache.isOriginalBigPhoto(formAttach.getAtt_path());

                                        formAttach=null;

                                        ImageView deleteFormImageView = (ImageView) imageItemView.getTag(R.id.tag_image_view_delicon);
                                        TextView imageText = (TextView) imageItemView.getTag(R.id.tag_image_view_text);
                                        TextView originalImage = (TextView) imageItemView.getTag(R.id.tag_image_view_original);
                                        deleteFormImageView.setVisibility(View.VISIBLE);
                                        imageText.setVisibility(View.GONE);
                                        // The original-size marker follows the cache's check of
                                        // whether the full photo is kept.
                                        if (isOriginal)
                                            originalImage.setVisibility(View.VISIBLE);
                                        else
                                            originalImage.setVisibility(View.GONE);


                                    }
                                }
                                break loop;
                                case SingleText:
                                case MutliText:
                                case RadioBox:
                                case Locate: {
                                    activeInputView = (EditText) object.getObject();
                                }
                                break loop;
                                case Signature: {
                                    ImageView tmpImageView = (ImageView)((View)object.getObject()).getTag(R.id.tag_image_view_main);
                                    if (tmpImageView != null)
                                        signatureImage = tmpImageView;
                                }
                                break loop;

                                default:
                                    break loop;
                            }
                        }
                    }
                }


            }

            setCalcObject();
            // Employee details are fetched only on a fresh load, not when restoring pending views.
            if( !hasPendingViews )
                this.getEmployeeDetails();

            dynamicData.setChangeCheck(true);
            this.clearAllLoading();
            forceReload=false;

        }

    }

    /**
     * Runs after the form detail arrives: it may save the form's DB versions and sync the extra
     * local DB before showing the data.
     */
    private void showDataBeforeCheckExtendDB(List lstSqlite_ver, boolean isUpdateFormUseDB) {
        boolean isEmptyVersion = false;
        TraceUtility.TraceType type = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.strFormID=" + this.formData.getForm_id());

        // syncDB is registered before get_doc_detail is removed, so the pending count never
        // reaches zero between the two and showData cannot run early.
        this.addListAction( ApiJobStatus.syncDB.name() );
        this.removeListAction(ApiJobStatus.get_doc_detail.name());

        if (isUpdateFormUseDB) {
            String strFormName = this.dynamicForm.getForm_name();
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(this.dynamicForm.getForm_id(), strFormName, lstSqlite_ver);
            TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqlite_ver));
            // If saving the versions fails, an error is shown and the form is not displayed.
            if (!isSuccess) {
                this.showExtendErrorFromUpdateDB(lstSqlite_ver, isUpdateFormUseDB);
                return;
            }
            // A null or empty version list counts as no version, and the extra DB check is
            // skipped.
            if (lstSqlite_ver != null) {
                if (lstSqlite_ver.size() == 0) {
                    isEmptyVersion = true;
                }
            } else {
                isEmptyVersion = true;
            }
        }

        boolean isShowData = true;
        //無版本資料時略過外部DB更新檢查
        if (!isEmptyVersion) {

            boolean isNeedUpdate = AppUtility.baseDBHelper.isNeedUpdateExtendDB(this.dynamicForm.getForm_id(), true);
            TraceUtility.traceData(type, logTag, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            // When a sync is needed, the data is shown later by the sync job, so it is not shown
            // here.
            if (isNeedUpdate) {
                this.callSyncDBData(this.dynamicForm.getForm_id());
                isShowData = false;
            }
        }

        if (isShowData)
            this.showData(ApiJobStatus.syncDB.name());
    }

    /**
     * 顯示編輯TABLE 的Dialog
     */
    private void showEidtTableRowView(ItemDynamicTableRow row, ItemDynamicSections section, boolean hiddenDel, boolean isFlow, boolean isAdd, String showSerial) {
        // Opens the table row editor. Large data goes through the appMain cache at the next
        // activity level, while small values go through the bundle.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "showEidtTableRowView.setCacheData");
        // Old cache for the dialog at this level is cleared first, so it never reads data left
        // from an earlier row.
        this.appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, this.iActivityLevelNext);
        List lstItemTransaction = new ArrayList();
        ItemFormData tempForm2 = this.formData;
        if (tempForm2 != null) {
            lstItemTransaction.add(this.appMain.createTransaction("BUNDLE_F_FormData", ItemFormData.convItemToString(tempForm2)));
            bundle.putString("BUNDLE_FORM_SN", this.formData.getForm_sn());
            bundle.putString("BUNDLE_FORM_ID", this.formData.getForm_id());
            bundle.putString("BUNDLE_REPLY_USER_ID",this.formData.getReply_user_id());
        }
        bundle.putString("BUNDLE_FORM_TYPE",  this.formData.getForm_type());
        bundle.putString("BUNDLE_JOBSN", "");

        bundle.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_Signing.name());
        bundle.putString("BUNDLE_IMG_FORDER", this.dynamicForm.getForm_id());
        lstItemTransaction.add(this.appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(row)));
        lstItemTransaction.add(this.appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));
        bundle.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", hiddenDel);//是否隱藏刪除
        bundle.putBoolean("BUNDLE_ISFLOW", isFlow);
        bundle.putString("BUNDLE_F_SHOW_SERIAL", showSerial);
        // Only attachments whose file_id matches an image column value of this row are sent; each
        // column takes the first match.
        if (this.formAttachMap.containsKey(section.getSection_sn()) && row != null) {
            List<ItemFormAttach> listAttach = (List<ItemFormAttach>) this.formAttachMap.get(section.getSection_sn());
            List<ItemFormAttach> listAttachByRow = new ArrayList<ItemFormAttach>();
            if (row.getRow_col() != null && listAttach != null) {
                for (ItemDynamicTableCol col : row.getRow_col()) {
                    if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem && col.getCol_value() != null) {
                        for (ItemFormAttach attach : listAttach) {
                            if (col.getCol_value().equalsIgnoreCase(attach.getFile_id())) {
                                listAttachByRow.add(attach);
                                break;
                            }
                        }
                    }
                }
            }
            lstItemTransaction.add(this.appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(listAttachByRow)));
        }
        // Current field values are stored before the section data is collected, so the dialog sees
        // edits not yet saved.
        this.dynamicData.storeItemValues(this.objectList);
        int rowIndex = 0;
        if (isAdd) {
            bundle.putString("BUNDLE_ACTION", "ADD");
            //找最後一筆的位置
            if (this.tableMap.containsKey(section.getSection_sn())) {
                ItemDynamicTable table = (ItemDynamicTable) this.tableMap.get(section.getSection_sn());
                if (table != null && table.getTb_row() != null)
                    rowIndex = table.getTb_row().size();
            }
        } else {
            bundle.putString("BUNDLE_ACTION", "UPD");
            //找這一筆行的位置
            if (this.tableMap.containsKey(section.getSection_sn())) {
                ItemDynamicTable table = (ItemDynamicTable) this.tableMap.get(section.getSection_sn());
                if (table != null && table.getTb_row() != null) {
                    // In update mode the index is the first row with the same row_id, case
                    // ignored. If no row matches, the index equals the row count.
                    for (ItemDynamicTableRow tmpRow : table.getTb_row()) {
                        if (tmpRow.getRow_id().equalsIgnoreCase(row.getRow_id()))
                            break;
                        rowIndex++;
                    }
                }
            }
        }
        bundle.putInt("BUNDLE_ROW_INDEX", rowIndex);
        bundle.putSerializable("BUNDLE_COUNTUTILITIES", this.dynamicData.countUtilities);
        bundle.putString("BUNDLE_JOBSN", "");

        bundle.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", this.dynamicData.collectSectionData(section));


        this.appMain.setCacheDataByLevel(report_dynamicpage_table_dialog.TAG, lstItemTransaction, false, this.iActivityLevelNext);
        bundle.putInt("BUNDLE_LEVEL_INDEX", this.iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, report_dynamicpage_table_dialog.class);
        // Request code 171 is used to tell the row editor's result apart when it returns.
        startActivityForResult(intent, AppConfig.ID_SCHEDULE_DYNAMIC_TABLEROW);
    }

    /**
     * Asks before leaving without saving; only the positive button cancels the form.
     */
    private void showEixtConfirmMessage(){
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelForm();
                            }

                        }
                )
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                )
                .show()
        ;
        // The dialog cannot be dismissed by touching outside it, so the user has to choose a
        // button.
        alertDialog.setCanceledOnTouchOutside(false);

    }

	//-----檢視-----	
	private synchronized void showImageView(View v, boolean showSign) {
		if(!isExistWebViewCore()){
			alertDialogHelper.showMessageDialog(
					getResources().getString(R.string.dlg_ErrorTitle),
					getResources().getString(R.string.dlg_msgWebview_Core_not_exist),
					false, AlertDialogHelper.MessageType.alert); 			
			return;
		}
		if(isImageShowing){
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"showImageView.isImageShow = " +isImageShowing);
			return;
		}
		// Set before any dialog exists so a second tap that arrives while this dialog is being
		// built returns early. Every exit path below must reset this flag, or no image can be
		// opened again.
		isImageShowing = true;
		
		// 1.initial imageview dialog data setting.
        final signing_detail_JDCAttendance activity = this;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View imgViewLayout = inflater.inflate(R.layout.schedule_note_imageview,	(ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
        imgViewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
        ItemFormAttach tItemAtt = (ItemFormAttach)v.getTag(R.id.tag_image_data); 
        
        // A view with no attachment tag opens nothing. The flag is cleared here because no exit
        // button will exist to clear it.
        if(tItemAtt == null){
        	isImageShowing = false;
        	return;
        }
        boolean isOriginal = attachFileCache.isOriginalBigPhoto(tItemAtt.getAtt_path());
					
        // 2.initial imageview layout view.
        imageWebView = (WebView) imgViewLayout.findViewById(R.id.schedule_note_imageview_wvImage); 
        imageWebView.clearCache(true);
        imageWebView.getSettings().setSupportZoom(true);
        imageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);        
        imageWebView.getSettings().setJavaScriptEnabled(true); 
        imageWebView.getSettings().setUseWideViewPort(true);
        imageWebView.getSettings().setBuiltInZoomControls(true);
        imageWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        imageWebView.getSettings().setLoadWithOverviewMode(true);
 		imageWebView.setTag(R.id.tag_img_load_id, v.getTag(R.id.tag_img_load_id));
		imageWebView.getSettings().setAllowFileAccess(true);
 		
 		
        imageProgressBar = (ProgressBar) imgViewLayout.findViewById(R.id.schedule_note_imageview_pbImage);
        imageProgressBar.setVisibility(View.GONE);
        
        // When the attachment is already downloaded, it is rendered from the local big-photo
        // folder. Otherwise it is fetched from att_url into a file named by file_id.
        if(tItemAtt.getApp_is_download().equalsIgnoreCase("Y")) {
        	// (1) 從本機端取得load image.
        	downloadPath = attachFileCache.getBigPhotoPath()+"/"+tItemAtt.getAtt_path();
        	// The HTML is built from the local path and loaded with a placeholder base URL. File
        	// access is enabled above so the page can reference the local file.
        	imageWebView.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(downloadPath) , "text/html", "UTF-8","about:blank");
        } else {
        	// (2) 從 server 端取得load image. 
        	formAttach= tItemAtt;
        	// downloadPath stays empty for server images, so the download button saves nothing
        	// until the fetch sets a path. formAttach keeps the attachment being fetched.
        	downloadPath = "";
        	imageWebView.loadUrl("about:blank");
        	String webFilename = attachFileCache.getBigPhotoPath()+"/"+tItemAtt.getFile_id();
   			// The load id copied onto the WebView is passed along. This presumably lets the fetch
   			// result be matched to this dialog, and it requires the source view to carry
   			// tag_img_load_id, or toString() throws.
   			getImage(tItemAtt.getAtt_url(), webFilename, imageWebView.getTag(R.id.tag_img_load_id).toString() );
        }

		LinearLayout remarkLL= (LinearLayout) imgViewLayout.findViewById(R.id.schedule_note_imageview_llRemark);
		remarkLL.setVisibility(View.GONE);
		
		RelativeLayout rlPre= (RelativeLayout) imgViewLayout.findViewById(R.id.schedule_note_imageview_rlPre);
		rlPre.setVisibility(View.GONE);
		
		RelativeLayout rlNext= (RelativeLayout) imgViewLayout.findViewById(R.id.schedule_note_imageview_rlNext);
		rlNext.setVisibility(View.GONE);
		
		TextView tvOriginal = (TextView) imgViewLayout.findViewById(R.id.schedule_note_imageview_tvOriginal);
		if (isOriginal)
			tvOriginal.setVisibility(View.VISIBLE);
		else
			tvOriginal.setVisibility(View.GONE);		
		
		// 3.response view effect.
		ImageButton exitIB = (ImageButton) imgViewLayout.findViewById(R.id.schedule_note_imageview_ibExit);
		exitIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"ibExit.onClick"); 
				hideSoftInputWindow(activity, v);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"dialog.dismiss"); 
		        // The flag must be cleared before dismissing. The dialog is not cancelable, so
		        // this button is the only way out.
		        isImageShowing = false;
				imageDialog.dismiss();
			}
		});
		ImageButton downloadIB = (ImageButton) imgViewLayout.findViewById(R.id.schedule_note_imageview_ibDownLoad);
		downloadIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputWindow(activity, v);
				saveImageToSDCard(signing_detail_JDCAttendance.this, downloadPath);
			}
		});
		
		// 4.show imageview dialog.
		imageDialog = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault).create();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		this.getWindowManager().getDefaultDisplay();
		// The dialog's window attributes are copied before show(). They are then reapplied after
		// show(), together with the inset-aware content view.
		lp.copyFrom(imageDialog.getWindow().getAttributes());
		imageDialog.setCancelable(false);
		imageDialog.setCanceledOnTouchOutside(false);
		imageDialog.show();	
		imageDialog.getWindow().setAttributes(lp);		
		((AppBaseActivity) context).addDialogContentViewWithInsets(imageDialog, imgViewLayout, lp);
	}	

	//=====leave detail =====
	private void showLeaveStatistics(final List ld,final String ldData){
		 
		TraceUtility.traceData(com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose,
				TAG, "showLeaveStatistics");
		
		runOnUiThread(new Runnable() {
			public void run() {
				boolean enableFlag = false;
				String leaveData = "";
				
				titleText.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle,calcPeriod)); 

				// A ready-made text (ldData) wins over computing one from the list. The row
				// becomes tappable only when the list produced non-empty statistics.
				if(isEmptyString(ldData)){
					if (ld != null) {
						leaveData = getLeaveStatistics(ld);
						if (!isEmptyString(leaveData))
							enableFlag = true;
						else
							leaveData =  getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty); 
					} else
						leaveData =  getResources().getString(R.string.report_JDCAttendanceLV_msg_DataIsEmpty); 
				} else {
					leaveData = ldData;
				}
				
				TraceUtility.traceData(com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose,
						TAG, "showLeaveStatistics.sLeaveData=" + leaveData);

				
				statisticsView.setText(leaveData);
				
				if (enableFlag){
					// The list is stored on the row as a string so the row's click handler can
					// pass it on. The tag is left unchanged when the row is disabled.
					rowLeaveItem.setTag(R.id.tag_field_lvdata, ItemDetailsLV.convListToString(ld));
					imageArrow.setVisibility(View.VISIBLE);
					rowLeaveItem.setEnabled(true);
				}else{
					imageArrow.setVisibility(View.INVISIBLE);
					rowLeaveItem.setEnabled(false);
				}
			}
	    });
	}	

	//=====OT detail=====
	private void showOTStatistics(final List otDetails, final String otData){
		 
		TraceUtility.traceData(com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose,
				TAG, "showOTStatistics");
		
		runOnUiThread(new Runnable() {
			public void run() {
				boolean enableFlag = false;
				String sOTData = "";
				
				titleText.setText(getResources().getString(R.string.report_JDCAttendanceOT_Title,calcPeriod)); 
				
				// This follows the same rules as the leave view. Preset text wins, and the row is
				// enabled only when statistics were computed from otDetails. It reuses the leave
				// row's tag key.
				if(isEmptyString(otData)){ 
					if (otDetails != null) {
						sOTData = getOTStatistics(otDetails);
						if (!isEmptyString(sOTData)) 
							enableFlag = true;
						else
							sOTData =  getResources().getString(R.string.report_JDCAttendanceOT_msg_DataIsEmpty);  
					} else
						sOTData =  getResources().getString(R.string.report_JDCAttendanceOT_msg_DataIsEmpty);  
				} else {
					sOTData = otData;
				}
				
				TraceUtility.traceData(com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType.verbose,
						TAG, "showOTStatistics.sOTData=" + sOTData);
				
				statisticsView.setText(sOTData);
				
				if (enableFlag){
					rowLeaveItem.setTag(R.id.tag_field_lvdata, ItemDetailsOT.convListToString(otDetails));
					imageArrow.setVisibility(View.VISIBLE);
					rowLeaveItem.setEnabled(true);
				}else{
					imageArrow.setVisibility(View.INVISIBLE);
					rowLeaveItem.setEnabled(false);
				}
			}
	    });
	}

	// 顯示定位loading dialog
	private void showLocationLoadingDialog(){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
		// With no location service there is nothing to wait for, so no loading dialog is shown.
		if(locationService == null)
			return;
		final AppBaseActivity.LoadingMessage msgType = AppBaseActivity.LoadingMessage.msgLocationWaiting;
		showLoading(this, msgType, true, loadingCancelListener);
		String looingText = McpUtility.getLocationMode(this) +"\n"+ getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel);
		
		changeLoadingMsg(msgType, looingText);
	}	

	private void swapDBFile(String staffId) { 
		callChangeExtendDB(staffId);
	}

	private void showPreView() {
		// The form and attachment data are serialised off the UI thread. Only the loading dialog
		// and the activity start run on the UI thread.
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
			        public void run() {
			        	showLoading(context, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
			        }
			    });
				
				
				// The attachment map is merged into the list before serialising, so the preview
				// receives both.
				attachList = joinFormAttach(attachList, formAttachMap);
				
				final String transActionID = report_dynamicpage_preview.TAG;						
				// Stale cache for the preview at the next level is cleared before the new
				// parameters are added. The preview reads them by its TAG and BUNDLE_LEVEL_INDEX.
				appMain.removeCacheDataByType(transActionID, false, iActivityLevelNext);
				List paraList = new ArrayList();
				paraList.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(dynamicForm)));
				paraList.add(appMain.createTransaction("BUNDLE_FormData", ItemFormData.convItemToString(formData)));
				paraList.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(attachList)));
				paraList.add(appMain.createTransaction("BUNDLE_IsGetFromServer", "N"));
				paraList.add(appMain.createTransaction("BUNDLE_Image_Folder", AppConfig.ImgActionType.img_Signing.name()));
				// The reply id and the completion or export flags are passed only when the
				// document is completed or can be exported as PDF.
				if (docDetail.getIs_completed()||docDetail.gettCan_export_pdf()){
					paraList.add(appMain.createTransaction("BUNDLE_Reply_ID",docDetail.getReply_id()));
					paraList.add(appMain.createTransaction("BUNDLE_IS_Completed",docDetail.getIs_completed()?"Y":"N"));
					paraList.add(appMain.createTransaction("BUNDLE_IS_Can_export_pdf",docDetail.gettCan_export_pdf()?"Y":"N"));
				}
				appMain.addCacheDataByType(transActionID, paraList, false, iActivityLevelNext); 
										
				runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent();	        	   
						Bundle bundle = new Bundle(); 
						bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
						intent.putExtras(bundle);			
			        	intent.setClass(signing_detail_JDCAttendance.this, report_dynamicpage_preview.class);
			        	// Request code 122 identifies the preview result. Code 123 is used for
			        	// signature, 311 for comments and 313 for reject.
			        	startActivityForResult(intent, AppConfig.ID_REPORT_PREVIEW);
					}
				});   				
			} 
		}.start();	
	}	

	private void showSignature(String message, String type) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("signature_type", type);
		bundle.putString("signature_title", message); 
		bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
		intent.putExtras(bundle);
		intent.setClass(signing_detail_JDCAttendance.this, report_dynamicpage_signature.class);
		startActivityForResult(intent, AppConfig.ID_REPORT_SIGNATURE);
	}

	private void updateRelationCustcode(ItemFormData data) {
		String relCustcode = dynamicData.getRelationCustcode();
		// The form's relation custcode is overwritten only when the dynamic data has one. A null
		// value keeps the existing one.
		if(relCustcode != null) 
			data.setRelation_custcode(relCustcode);
	}

	public void openComments() {
		final String transActionID = signing_detail_comments.TAG;						
		appMain.removeCacheDataByType(transActionID, false, iActivityLevelNext);
		List paraList = new ArrayList();
		paraList.add(appMain.createTransaction("BUNDLE_Comments", ItemDoc_comments.convListToString(docDetail.getDoc_comments())));
		appMain.addCacheDataByType(transActionID, paraList, false, iActivityLevelNext); 
								
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();	        	   
				Bundle bundle = new Bundle(); 
				bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
				intent.putExtras(bundle);			
	        	intent.setClass(signing_detail_JDCAttendance.this, signing_detail_comments.class);
	        	startActivityForResult(intent, AppConfig.ID_SIGNING_COMMENT);
			}
		});
	}

	public void openReject() {
		final String transActionID = signing_detail_reject.TAG;						
		appMain.removeCacheDataByType(transActionID, false, iActivityLevelNext);
		List paraList = new ArrayList();
		paraList.add(appMain.createTransaction("BUNDLE_DOC_DETAIL", InfoGetDocDetail.convItemToString(docDetail)));		
		appMain.addCacheDataByType(transActionID, paraList, false, iActivityLevelNext); 
								
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();	        	   
				Bundle bundle = new Bundle(); 
				bundle.putString("BUNDLE_DATA_ID", docDetailParam.getId());
				bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
				intent.putExtras(bundle);			
	        	intent.setClass(signing_detail_JDCAttendance.this, signing_detail_reject.class);
	        	startActivityForResult(intent, AppConfig.ID_SIGNING_REJECT);
			}
		});	
	}	

	public void chooseReplyCc() {
		if(docDetail != null) {
			List<ItemCc_list_for_reply> replyCcList = docDetail.getCc_list_for_reply();
			// A null or empty CC list only shows a toast. One entry opens that reply directly, and
			// several entries show a picker keyed by list index.
			if(replyCcList == null || replyCcList.size() == 0) {				
				showToast(getResources().getString(R.string.sign_list_msg_replycc_none), Gravity.BOTTOM);
				return;
			}
			
			if(replyCcList.size() == 1) {
				ItemCc_list_for_reply replyCC = replyCcList.get(0);				
				openCcReply(replyCC);
			}
			else if(replyCcList.size() > 1) {
				ItemListData itemListData = null;
				List itemList = new ArrayList();
				String listTitle = getResources().getString(R.string.sign_list_replycc_title);
				for(int i = 0; i < replyCcList.size(); i++) {
					itemListData = new ItemListData();
					itemListData.setKey(String.valueOf(i));
					itemListData.setSubject(replyCcList.get(i).getFrom_user_name());
					itemListData.setIsSelect(false);
					itemList.add(itemListData);
				}
				// A new picker is not built while one is already showing, which avoids stacked
				// dialogs.
				if (alertDialog==null || !alertDialog.isShowing()){
					alertDialog = new DialogFactory().createListDialogGravity(this, listTitle, itemList, ccReplyHandler, false, true, 3);	
					alertDialog.show();
				}
			}
		}
	}

	public void confirmFormFlowChange() {
		String SHOWMSG = getResources().getString(R.string.msg_form_flow_change);
		new AlertDialog.Builder(context)
			.setTitle(R.string.dlg_WarnTitle)
			.setMessage(SHOWMSG)
			.setPositiveButton(R.string.btnYes,new DialogInterface.OnClickListener(){	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Auto re-login is turned off before the form is reloaded after a flow change.
					autoReLogin = false;
					// Passing null to showData is taken here to reload the detail.
					showData(null);	
				}
			})							
			.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Cancelling needs explicit confirmation. The negative button only closes the dialog, and
	 * tapping outside does not dismiss it.
	 */
	public void confirmCancelDoc(final ParamCancelDoc param) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.dlg_ConfirmTitle)
			.setMessage(R.string.sign_detail_cancel_msg_confirm)
			.setPositiveButton(R.string.btnSure,new DialogInterface.OnClickListener(){	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelDoc(param, true);		
				}
			})
			.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener(){
				//cancel
				public void onClick(DialogInterface dialog, int which) {						
				}
			})							
			.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Deletion uses the same confirm pattern. Only the positive button starts the asynchronous
	 * delete.
	 */
	public void confirmDeleteDoc(final String doc_id) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.dlg_ConfirmTitle)
			.setMessage(R.string.sign_detail_delete_msg_confirm)
			.setPositiveButton(R.string.btnSure,new DialogInterface.OnClickListener(){	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDocAsync(doc_id, true);		
				}
			})
			.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener(){
				//cancel
				public void onClick(DialogInterface dialog, int which) {						
				}
			})							
			.show().setCanceledOnTouchOutside(false);
	}	

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    /**
     * 重新定義等級1 => 等級2事件
     */
    public void openRevokeScreen() {
        // Cached data for the revoke level is cleared before the new level starts, so the next
        // screen only sees this document's detail. The activity result comes back under request
        // code 317.
        appMain.removeCacheDataByType(signing_detail_revoke.TAG, false, iActivityLevelNext);
        //reset data
        List fooList = new ArrayList();
        fooList.add(appMain.createTransaction(
                "BUNDLE_DOC_DETAIL",
                InfoGetDocDetail.convItemToString(docDetail)
        ));

        // startLevel runs before the activity is launched, so the transaction list is in place
        // when the next screen reads its level index.
        appMain.startLevel(signing_detail_revoke.TAG, fooList, false, iActivityLevelNext);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(
                        "BUNDLE_DATA_ID",
                        docDetailParam.getId()
                );

                bundle.putInt(
                        "BUNDLE_LEVEL_INDEX", iActivityLevelNext
                );
                intent.putExtras(bundle);
                intent.setClass(signing_detail_JDCAttendance.this, signing_detail_revoke.class);
                startActivityForResult(intent, AppConfig.ID_SIGNING_REVOKE);
            }
        });
    }

    /**
     * 重新定義等級1 => 等級2事件
     */
    public void openSubmitScreen(String actionCode) {
        // The submit level is cleared and then seeded with the document detail, the form data and
        // the attachment map. Request code 312 identifies its result.
        appMain.removeCacheDataByType(
                signing_detail_submit.CACHE_KEY,
                false,
                iActivityLevelNext
        );
        //reset data
        List fooList = new ArrayList();
        fooList.add(appMain.createTransaction(
                "BUNDLE_DOC_DETAIL",
                InfoGetDocDetail.convItemToString(docDetail)
        ));
        fooList.add(appMain.createTransaction(
                "BUNDLE_FORM_DATA",
                ItemFormData.convItemToString(formData)
        ));
        fooList.add(appMain.createTransaction(
                "BUNDLE_P_IMG_DATA",
                ItemFormAttach.convMapToString((addAttachMap))
        ));
        appMain.startLevel(
                signing_detail_submit.CACHE_KEY,
                fooList,
                false,
                iActivityLevelNext
        );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(
                        "BUNDLE_DATA_ID",
                        docDetailParam.getId()
                );
                bundle.putString("BUNDLE_P_ACTION_CODE", actionCode);

                bundle.putInt(
                        "BUNDLE_LEVEL_INDEX", iActivityLevelNext
                );
                intent.putExtras(bundle);
                intent.setClass(signing_detail_JDCAttendance.this, signing_detail_submit.class);
                startActivityForResult(intent, AppConfig.ID_SIGNING_SUBMIT);
            }
        });
    }

    /**
     * 重新定義等級1 => 等級2事件
     */
    public void openWithdrawScreen() {
        // Same sequence for withdraw: clear the cache, seed the document detail, then start the
        // screen under request code 319.
        appMain.removeCacheDataByType(
                signing_detail_withdraw.TAG,
                false,
                iActivityLevelNext
        );
        //reset data
        final List fooList = new ArrayList();
        fooList.add(appMain.createTransaction(
                "BUNDLE_DOC_DETAIL",
                InfoGetDocDetail.convItemToString(docDetail)
        ));
        appMain.startLevel(
                signing_detail_withdraw.TAG,
                fooList,
                false,
                iActivityLevelNext
        );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(
                        "BUNDLE_DATA_ID",
                        docDetailParam.getId()
                );

                bundle.putInt(
                        "BUNDLE_LEVEL_INDEX",
                        iActivityLevelNext
                );
                intent.putExtras(bundle);
                intent.setClass(signing_detail_JDCAttendance.this, signing_detail_withdraw.class);
                startActivityForResult(intent, AppConfig.ID_SIGNING_WITHDRAW);
            }
        });

    }

    @Override
    protected boolean handleBackPressed() {
        // Back is routed through the left title-bar button so that both exits share one handler.
        // Returning true marks the event as consumed.
        rlLeft.performClick();
        return true;
    }

    /**
     * 考勤結果
     *
     * @return rootView
     */
    public View createLeaveStatisticsView() {
        TableLayout.LayoutParams lpContent = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        // attachLayout is built once and then reused. Later calls clear its children and take it off
        // the page it was on (a reload builds new pages), so the view returned is the same instance
        // each time.
        if (attachLayout == null) {
            attachLayout = new LinearLayout(context);
            attachLayout.setLayoutParams(lpContent);
            attachLayout.setPadding(10, 10, 10, 10);
            attachLayout.setOrientation(LinearLayout.VERTICAL);
            attachLayout.setBackgroundResource(R.color.White);

        } else {
            attachLayout.removeAllViews();
            if (attachLayout.getParent() != null) ((ViewGroup) attachLayout.getParent()).removeView(attachLayout);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflate = inflater.inflate(R.layout.report_dynamicpage_showdata, null, false);
        titleText = inflate.findViewById(R.id.report_dynamicpage_showdata_tvTitle);

        LinearLayout llData = inflate.findViewById(R.id.report_dynamicpage_showdata_llTable);

        inflate.setLayoutParams(lpContent);
        inflate.setPadding(35, 2, 35, 10);
        inflate.setBackgroundResource(R.color.CCBE5F2);

        attachLayout.addView(inflate);

        titleText.setTextSize(16f);

        // The title period falls back to the current date when calcPeriod is empty. Leave reports
        // format it with "Y" and overtime reports with "YM". Any other attendanceType leaves the
        // title text unset.
        if (attendanceType.equalsIgnoreCase(AppUtility.AttendanceType.JDCAttendanceLV.name())) {
            String period = calcPeriod.equalsIgnoreCase("") ? DateTimeUtility.formatDate(new Date(), "Y") : calcPeriod;
            titleText.setText(getResources().getString(R.string.report_JDCAttendanceLV_LeaveTitle, period));
        } else if (attendanceType.equalsIgnoreCase(AppUtility.AttendanceType.JDCAttendanceOT.name())) {
            String period = calcPeriod.equalsIgnoreCase("") ? DateTimeUtility.formatDate(new Date(), "YM") : calcPeriod;
            titleText.setText(getResources().getString(R.string.report_JDCAttendanceOT_Title, period));
        }

        LinearLayout llTable = inflate.findViewById(R.id.report_dynamicpage_showdata_llTableData);

        TableLayout tableLayout = inflate.findViewById(R.id.report_dynamicpage_showdata_tlTable);
        TableRow.LayoutParams lpRow = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        TableRow.LayoutParams lpItem = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f);

        tableLayout.removeAllViews();
        tableLayout.setBackgroundResource(R.color.CCBE5F2);
        //table背景色
        tableLayout.setBackgroundResource(R.color.CB0B0B0);

        TableLayout.LayoutParams lpTable = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tableLayout.setPadding(1, 1, 1, 1);
        tableLayout.setLayoutParams(lpTable);

        TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        tableRowParams.setMargins(1, 1, 1, 1);

        //假別
        rowLeaveItem = new TableRow(context);
        tableLayout.addView(rowLeaveItem);
        rowLeaveItem.setBackgroundResource(R.color.CCBE5F2);

        rowLeaveItem.setBackgroundResource(R.color.CE8EDEF);
        rowLeaveItem.setLayoutParams(tableRowParams);
        rowLeaveItem.setDividerDrawable(ContextCompat.getDrawable(context,
                R.drawable.divider_row));
        rowLeaveItem.setGravity(Gravity.CENTER_VERTICAL);

        statisticsView = new TextView(context);
        TableRow.LayoutParams textViewtParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        statisticsView.setPadding(15, 15, 15, 15);
        statisticsView.setTextColor(context.getResources().getColor(R.color.Black));

        statisticsView.setLayoutParams(textViewtParams);
        statisticsView.setGravity(Gravity.CENTER_VERTICAL);
        statisticsView.setText("");

        rowLeaveItem.addView(statisticsView);
        statisticsView.setLayoutParams(lpRow);

        imageArrow = new ImageView(context);
        imageArrow.setImageResource(R.drawable.arrow_right);
        imageArrow.setPadding(10, 10, 10, 10);
        rowLeaveItem.addView(imageArrow);

        rowLeaveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row only navigates when its tag holds non-empty data. BUNDLE_DATA_TYPE is
                // set only for the LV and OT types. Any other type sends the data without a type.
                String data = (String) view.getTag(R.id.tag_field_lvdata);

                if (!isEmptyString(data)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    if (attendanceType.equalsIgnoreCase(AppUtility.AttendanceType.JDCAttendanceLV.name()))
                        bundle.putInt("BUNDLE_DATA_TYPE", AppUtility.AttendanceType.JDCAttendanceLV.getIndex());
                    else if (attendanceType.equalsIgnoreCase(AppUtility.AttendanceType.JDCAttendanceOT.name()))
                        bundle.putInt("BUNDLE_DATA_TYPE", AppUtility.AttendanceType.JDCAttendanceOT.getIndex());

                    bundle.putString("BUNDLE_DATA", data);
                    bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
                    intent.putExtras(bundle);
                    intent.setClass(signing_detail_JDCAttendance.this, report_attend_datalist.class);
                    startActivityForResult(intent, AppConfig.ID_REPORT_ATTEND_DATALIST);
                }
            }
        });

        // The arrow is hidden and the row disabled until data is filled in elsewhere, so a fresh
        // view cannot be tapped.
        imageArrow.setVisibility(View.INVISIBLE);
        rowLeaveItem.setEnabled(false);

        return attachLayout;
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace myItemPlace) {
        TraceUtility.TraceType level = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(level, logTag + " Test", "callbackgetLocationInfo()");
        TraceUtility.traceData(level, logTag + " Test", "locatInfo lat:" + myItemPlace.getLat());
        TraceUtility.traceData(level, logTag + " Test", "locatInfo lng:" + myItemPlace.getLng());
        TraceUtility.traceData(level, logTag + " Test", "locatInfo address:" + myItemPlace.getAddress());
    }

    @Override
    public void callbackgetCoordinate(ItemPlace myItemPlace) {
        TraceUtility.TraceType level = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(level, logTag + " Test", "callbackgetCoordinate()");
        // currentPlace is stored before the first-fix check, so every update, not just the first,
        // refreshes the place used by the next photo.
        currentPlace = myItemPlace;
        TraceUtility.traceData(level, logTag + " Test", "myItemPlace=" + "(4)");
        // Only the first coordinate after a reset opens the camera. Later fixes just refresh
        // currentPlace, and updates slow to every 20000 ms (20 s).
        if (!isOtChecked) { //只在第一次取得座標時處理
            isOtChecked = true;
            locationService.setUpdateInterval(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetAddress(String address) {
        TraceUtility.TraceType level = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(level, logTag + " Test", "callbackgetAddress()");
        TraceUtility.traceData(level, logTag + " Test", "address:" + address);
    }

    @Override
    public void callbackgetLocationFail(String txt) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "callbackgetLocationFail() errorMessage:" + txt);
        // On failure, updates stop and the loading dialog closes. The camera is then launched with
        // the LocationReturnFail text, but only if the provider is still enabled. Otherwise
        // nothing is launched from here.
        closeLoading();
        locationService.stopLocationUpdates();
        if (locationService.isProviderEnabled()) {
            String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(context);
            bundleLocationLaunchCamera(locationErr);
        }
    }

    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto", "Start");
        isCancelled = false;
        isFromCamera = true;

        // A watermark_camera setting whose value is anything other than "Y" (case-insensitive)
        // drops the watermark data for this photo. A missing key keeps whatever waterMarkData
        // already holds.
        if (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())
                && (!((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y"))
        )
            waterMarkData = null;

        // Photos need mounted external storage; otherwise only an explanatory message is shown and
        // neither permissions nor location are touched.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                List fooList;
                fooList = new ArrayList();

                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fooList.add(android.Manifest.permission.CAMERA);
                }

                // WRITE_EXTERNAL_STORAGE is only requested up to Android 9 (P), because later
                // versions write through the scoped media URI created below.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    fooList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if (!isCancelled) {
                    boolean isFineLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean isCoarseLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (cameraFront && !isFineLocation && !isGpsEnabled
                    ) { // 開啟浮水印，但沒有取得GPS位置資訊權限及未開定位
                        fooList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (cameraFront && !isCoarseLocation && !isGpsEnabled) {
                        fooList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }

                // Any missing permission stops the flow here, under request code 3023. The photo
                // is not taken in this call, so the permission result has to restart it.
                if (!fooList.isEmpty()) {
                    ActivityCompat.requestPermissions(
                            this, (String[]) fooList.toArray(new String[fooList.size()]),
                            3023
                    );
                    return;
                }

                // From Android 10 (Q) the photo target is a MediaStore content URI stored as a
                // string, while older versions get an absolute file path in the album directory.
                // imagePath therefore holds one of two formats depending on SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider mediaProvider = new ScopedMediaProvider(this);
                    Uri imageUri = mediaProvider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    imagePath = imageUri.toString();
                } else {
                    File imageDir = FileUtility.getAlbumDir(albumDirName);

                    if (imageDir != null) {
                        File imageFile = new File(imageDir, getPhotoFileName());
                        imagePath = imageFile.getAbsolutePath();
                    } else {
                        throw new IOException(albumDirName + " Path fail!");
                    }
                }
                // Without the watermark (cameraFront false) the camera opens at once. With it, the
                // camera waits for a location fix or for the user's choice in the GPS dialog
                // below, so a watermarked photo always carries a place or an error text.
                if (!cameraFront || isCancelled) {
                    launchCamera(imagePath, cameraFront);
                }
            } catch (ActivityNotFoundException | IOException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doTakePhoto.ActivityNotFoundException", e.toString());
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            //浮水印開啟時，開啟定位後取得目前位置
            if (cameraFront && !isCancelled) {
                // The location service is created once and then reused. isDateSet selects the OSM
                // service with the current GPS type. Otherwise isLocationAllowed selects the fused
                // service with the default Coordinate type.
                if (locationService == null) {
                    if (isDateSet) {
                        locationService = new OsmLocationService(this, currentGpsType, this, true);
                    } else if (isLocationAllowed) {
                        locationService = new FusedLocationService(this, defaultGpsType, this, true);
                    } else {
                        showGooglePlayMissingMessage(context, true);
                    }
                    locationService.initialize();
                }
                boolean isGpsProviderEnabled = locationService.isProviderEnabled();

                if (isGpsProviderEnabled) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace= " + currentPlace);
                    // With no cached place and GPS not yet marked enabled, isOtChecked is cleared
                    // so that the next coordinate callback launches the camera once. Until then
                    // the loading dialog is shown. With a cached place, the camera launches right
                    // away using it.
                    if (currentPlace == null && !isGpsEnabled) {
                        isOtChecked = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    // connect() is only called when the service reports it is not connected, so
                    // calling this method again does not start a second connection.
                    boolean locationServiceConnected = locationService.isConnected();
                    if (!locationServiceConnected) {
                        locationService.connect();
                    }
                } else {
                    // With the provider off, the user chooses between interrupting, which stops
                    // updates without a photo, and continuing, which launches the camera with the
                    // GPSDisabled replacement text in place of a location. setCancelable(false)
                    // forces one of these two choices.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(signing_detail_JDCAttendance.this)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(
                                            R.string.watermark_please_turn_on_gps
                                    )
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    locationService.stopLocationUpdates();
                                                }
                                            })
                                    .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(context);
                                            bundleLocationLaunchCamera(locationErr);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                }
            }
        } else {
            showOther(
                    getResources().getString(R.string.schedule_note_photo_msgtitle),
                    getResources().getString(R.string.schedule_note_photo_err_without_sd)
            );
        }
    }

    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".doPickPhotoFromGallery", "Start");
        // isCancelled is set to true here, so the location permission check and location block
        // below are skipped and the method goes straight to launchGallery.
        isCancelled = true;
        isFromCamera = false;

        // Same rule as the camera path, read from the watermark_album setting instead.
        if (watermarkSettings.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())
                && (!((String) watermarkSettings.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y"))
        )
            waterMarkData = null;
        List fooList;

        fooList = new ArrayList();

        if (!isCancelled) {
            boolean isFineLocation = ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean isCoarseLocation = ContextCompat.checkSelfPermission(
                    this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (cameraFront && !isFineLocation && !isGpsEnabled) { // 開啟浮水印，但沒有取得GPS位置資訊權限及未開定位
                fooList.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (cameraFront && !isCoarseLocation && !isGpsEnabled) {
                fooList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        // Missing permissions use request code 3021, distinct from the camera path's 3023, so the
        // result can tell which flow asked.
        if (!fooList.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this, (String[]) fooList.toArray(new String[fooList.size()]),
                    3021
            );
            return;
        }
        if (cameraFront && !isCancelled) {
            if (locationService == null) {
                if (isDateSet) {
                    locationService = new OsmLocationService(this, currentGpsType, this, true);
                } else if (isLocationAllowed) {
                    locationService = new FusedLocationService(this, defaultGpsType, this, true);
                } else {
                    showGooglePlayMissingMessage(context, true);
                }
                locationService.initialize();
            }
            boolean isGpsProviderEnabled = locationService.isProviderEnabled();
            if (isGpsProviderEnabled) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + " Test", "myItemPlace= " + currentPlace);
                if (currentPlace == null && !isGpsEnabled) {
                    isOtChecked = false;
                    showLocationLoadingDialog();
                } else {
                    bundleLocationLaunchCamera();
                }
                boolean locationServiceConnected = locationService.isConnected();
                if (!locationServiceConnected) {
                    locationService.connect();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.dlg_ConfirmTitle)
                                .setMessage(
                                        R.string.watermark_please_turn_on_gps)
                                .setNegativeButton(R.string.btnInterrupt_watermark,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                locationService.stopLocationUpdates();
                                            }
                                        })
                                .setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String locationErr = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(context);
                                        bundleLocationLaunchCamera(locationErr);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(verbose , logTag + "-onActivityResult" , "onActivityResult");
        TraceUtility.traceData(verbose , logTag + "-onActivityResult" , "requestCode=" + requestCode);
        TraceUtility.traceData(verbose , logTag + "-onActivityResult" , "resultCode=" + resultCode);
        // Cleared on every result so a later tap can launch the camera again.
        alreadyLaunchCamera = false;

        switch (resultCode) {
            case 100:
                // While pending views exist, the result is stored rather than applied, so onCreate
                // can replay it through setResultData once the form is rebuilt. Note that
                // pageIndex holds the result code here.
                if(hasPendingViews) {
                    savedRequestCode = requestCode;
                    pageIndex = resultCode;
                    this.data = data;
                }else
                    setResultData(requestCode, resultCode, data);
                break;
            case 205:
            case 200:
            case 201:
                finishWithResult();
                break;
            // Result 202 reloads the document detail when more than one reply CC entry exists,
            // otherwise the activity finishes. If docDetail is null, nothing happens.
            case 202:
                if (docDetail != null){
                    List<ItemCc_list_for_reply> cc_items = docDetail.getCc_list_for_reply();
                    if(cc_items != null && cc_items.size() > 1){
                        callDataDetailTask(docDetailParam);
                    }else{
                        finishWithResult();
                    }
                }
                break;
            case 106:
            case 107:
            case 108:
            case 110:
            case 111:
            case 112:
                // Same deferral as result 100: keep the request code, result code and intent until
                // the form views exist, otherwise apply them now.
                if(hasPendingViews) {
                    savedRequestCode = requestCode;
                    pageIndex = resultCode;
                    this.data = data;
                }else
                    setResultData(requestCode, resultCode, data);
                break;
            // Result 996 means the user session was handled elsewhere. If the user changed, the
            // flag is passed back to the caller, the counter and cached form data are released,
            // and the activity finishes without retrying anything.
            case 996:
                boolean isUsrChanged = false;
                if (data!=null && data.hasExtra("BUNDLE_IS_USER_CHANGE"))
                    isUsrChanged = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE",false);

                if(isUsrChanged){
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUsrChanged);
                    intent.putExtras(bundle);
                    setResult(AppConfig.ACT_LOGIN_SUCC, intent);
                    if(dynamicData.countUtilities != null){
                        dynamicData.releaseCounter();
                    }
                    // 清除暫存資料
                    clearCacheFormData();
                    finish();
                    break;
                }

                // Otherwise the API job that was in progress is retried. For the doc-detail,
                // cancel and delete jobs, the status is reset to none first so the retry starts
                // from a clean state. The calc jobs keep their status, and any other status only
                // closes the loading dialog.
                switch(apiJobStatus){
                    case get_doc_detail:
                        apiJobStatus = ApiJobStatus.none;
                        callDataDetailTask(docDetailParam);
                        break;
                    case cancel_doc:
                        apiJobStatus = ApiJobStatus.none;
                        cancelDoc(cancelDocParam, false);
                        break;
                    case delete_doc:
                        apiJobStatus = ApiJobStatus.none;
                        deleteDocAsync(docDetailParam.getId(), false);
                        break;
                    case calcLeaveHours:
                        callCalcLeaveHoursTask();
                        break;
                    case calcOTHours:
                        callCalcOTHoursTask();
                        break;
                    default:
                        closeLoading();
                        break;
                }

                // An employee data task is retried independently of the API job, so both switches
                // may start work for the same result.
                switch(employeeDataTask){
                    case getEmployeeLeaveDetailsByYear:
                        getEmployeeLeaveDetailsByYearTask();
                        break;
                    case getEmployeeOtDetailsByYM:
                        getGetEmployeeOtDetailsByYMTask();
                        break;
                }
                break;
        }

        // get image data
        if ((requestCode == REQUEST_CAMERA ||
                requestCode == 3021)) {
            if (resultCode == Activity.RESULT_OK) {
                runGetPhotoItem(requestCode, data);
            }
        }
        // The superclass is called last, so its handling sees the state already updated by this
        // method.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceUtility.traceData(verbose , logTag + "onCreate" , "onCreate");
        // application
        appMain = (AppMain) getApplicationContext();
        // layout
        setContentView(R.layout.signing_detail);
        // 前後文
        context = this;
        initHeadBar(clickListener, R.string.report_Title_Empty, true,true);
        // 非同步工作處理
        asyncTask = new AppAsyncTask(this, messageHandler);
        // alert dialog
        alertDialogHelper = new AlertDialogHelper(this);
        // 進度條
        actionHelper = new AppBaseActivity.ProgressDialogHelper(this);

        // On recreation the cached state is restored before the views are built, because initItem,
        // setView and the hasPendingViews check below depend on it.
        if (savedInstanceState != null) // 回復現場
            getCacheData(savedInstanceState);


        // The parameter is read as a string and parsed with Integer.valueOf, so a non-numeric
        // value throws here. Only the value 1 enables the capture time and location setting.
        if (Integer.valueOf(
                appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1)
            isDateSet = true;

        // The location permission is checked only when that setting is off.
        if(!isDateSet){
            if(appMain.systemSettings.hasLocationPermission(context))
                isLocationAllowed = true;
        }

        intent = getIntent();
        extrasBundle = getIntent().getExtras();
        asyncTask2 = new AppAsyncTask(context, asyncMessageHandler);

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        // Three worker threads. onDestroy shuts the pool down and nulls it together with
        // uiHandler.
        executor = Executors.newFixedThreadPool(3);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ExtendDataPermission");
        // From Android 13 (TIRAMISU), a receiver registered at runtime must declare whether it is
        // exported; this one accepts the broadcast only from inside the app.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver((permissionReceiver), filter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver((permissionReceiver), filter);
        }

        initItem();
        setView();
        setListener();

        // hasPendingViews, when set during state recovery, replays the result saved from
        // onActivityResult (request code, result code and intent) after the views and data are
        // rebuilt, instead of loading the document detail again.
        if (hasPendingViews) {
            initData();
            setResultData(savedRequestCode,pageIndex, data);
        }else{
            // The document detail is fetched off the main thread. The loading dialog and initData
            // are posted to the UI thread, so initData runs only after getDocDetail returns.
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showLoading(signing_detail_JDCAttendance.this, LoadingMessage.msgLoadWaiting, false, null);
                        }
                    });
                    getDocDetail();
                    runOnUiThread(new Runnable() {
                        public void run() {
                                initData();
                                closeLoading();
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(verbose , logTag + "-onDestroy", "onDestroy");
        // Marks the dynamic data as cancelled before tear-down, so work still referring to it can
        // see the activity is gone.
        dynamicData.cancelled = true;
        if(locationService != null)
            locationService.stopLocationUpdates2();
        // isRequesting is set in onSaveInstanceState and cleared in onResume, so the release cache
        // is cleared here only when the activity is being destroyed without a saved state, such as
        // a normal exit; a system-initiated destroy keeps the cache for recovery.
        if(!isRequesting) {
            // 離開前清除資料
            clearSystemReleaseCache();
        }

        // Pairs with the registerReceiver call in onCreate; the receiver must be unregistered
        // exactly once here.
        unregisterReceiver(permissionReceiver);
        if(photoThread!=null && photoThread.isAlive()){
            photoThread.interrupt();
        }

        if (executor != null) {
            // shutdownNow interrupts running tasks; uiHandler is nulled with the executor so later
            // posts from those tasks have no target.
            executor.shutdownNow();
            executor = null;
            uiHandler = null;
        }
        setActionActivityOfflineDBObjectListener(null);
        asyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        boolean shouldShowRequestPermissionRationale;
        String defaultDeniedMsg = "";
        // check permissions request
        switch (requestCode) {
            case 3023: //拍照
                String photoDeniedMsg ="";

                shouldShowRequestPermissionRationale = false;

                // Each permission is matched by index to its result, so both arrays must have the
                // same length. A permission that is not granted is appended to the denied list,
                // separated by AppConfig.strDOT after the first entry.
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        //谷歌的第一次不再顯示帶有checkbox的對話方塊中，如果使用者選中「不再顯示」並取消對話方塊，
                        // 然後我們在shouldShowRequestPermitionRational上以此權限呼叫此函式時，它將返回“ false”。
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals("android.permission.CAMERA")) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                photoDeniedMsg += ((photoDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }else
                        if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                            if (result != PackageManager.PERMISSION_GRANTED){
                                photoDeniedMsg += ((photoDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }else
                        if(cameraFront){
                            if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                                if (result != 0)
                                    isGpsEnabled = true;
                            }else if (permission.equals("android.permission.ACCESS_COARSE_LOCATION")){
                                if (result != 0)
                                    isGpsEnabled = true;
                            }
                        }

                        // If any permission reports that no rationale should be shown, the flag is
                        // set and passed to the dialog; this also happens after "don't ask again"
                        // is chosen.
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                            shouldShowRequestPermissionRationale = true;
                    }
                }


                // An empty permissions array (the request was interrupted) is treated as a full
                // denial. On API 28 and lower, the storage permission is listed together with the
                // camera.
                if(permissions!=null && permissions.length == 0 ){
                    if (android.os.Build.VERSION.SDK_INT<= android.os.Build.VERSION_CODES.P)
                        photoDeniedMsg = "android.permission.CAMERA" + AppConfig.strDOT + "android.permission.WRITE_EXTERNAL_STORAGE";
                    else
                        photoDeniedMsg = "android.permission.CAMERA";
                    if(isGpsEnabled)
                        photoDeniedMsg +=  AppConfig.strDOT + "android.permission.ACCESS_COARSE_LOCATION";
                    shouldShowRequestPermissionRationale = true;
                }

                // The photo is taken only when nothing was denied. isGpsEnabled is reset after
                // building the message so the next request starts clean.
                if(photoDeniedMsg.equalsIgnoreCase("")) {
                    doTakePhoto();
                }else{
                    if(isGpsEnabled){
                        photoDeniedMsg += (photoDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT;
                        photoDeniedMsg += "android.permission.ACCESS_COARSE_LOCATION";
                    }
                    isGpsEnabled = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera),
                            photoDeniedMsg, false,shouldShowRequestPermissionRationale);
                }
                break;
            case 7003:
                String qrcodeDeniedMsg ="";
                shouldShowRequestPermissionRationale = false;
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals("android.permission.CAMERA")) {
                            if (result != PackageManager.PERMISSION_GRANTED)
                                qrcodeDeniedMsg += ((qrcodeDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                            shouldShowRequestPermissionRationale = true;
                    }
                }

                // Same interrupted-request handling for the QR scan: only the camera is reported.
                if(permissions!=null && permissions.length == 0 ){
                    qrcodeDeniedMsg = "android.permission.CAMERA";
                    shouldShowRequestPermissionRationale = true;
                }

                if(qrcodeDeniedMsg.equalsIgnoreCase("")) {
                    showQRcodeScan();
                }else{
                    // 顯示權限對話框
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan),
                            qrcodeDeniedMsg, false,shouldShowRequestPermissionRationale);
                }
                break;
            case 3021: //相簿
                shouldShowRequestPermissionRationale = false;

                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        //谷歌的第一次不再顯示帶有checkbox的對話方塊中，如果使用者選中「不再顯示」並取消對話方塊，
                        // 然後我們在shouldShowRequestPermitionRational上以此權限呼叫此函式時，它將返回“ false”。
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if(cameraFront){
                            if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                                if (result != 0)
                                    isGpsEnabled = true;
                            }else if (permission.equals("android.permission.ACCESS_COARSE_LOCATION")){
                                if (result != 0)
                                    isGpsEnabled = true;
                            }
                        }
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                            shouldShowRequestPermissionRationale = true;
                    }
                }

                if(permissions!=null && permissions.length == 0 )
                    shouldShowRequestPermissionRationale = true;

                // defaultDeniedMsg is never appended in this branch, so the gallery opens here
                // unless it is non-empty.
                if(isEmptyString(defaultDeniedMsg)){
                    doPickPhotoFromGallery();
                }else{
                    isGpsEnabled = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery),
                            defaultDeniedMsg,false,shouldShowRequestPermissionRationale);
                }
                break;
            case 7000:
                String saveDeniedMsg ="";
                shouldShowRequestPermissionRationale = false;
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        //谷歌的第一次不再顯示帶有checkbox的對話方塊中，如果使用者選中「不再顯示」並取消對話方塊，
                        // 然後我們在shouldShowRequestPermitionRational上以此權限呼叫此函式時，它將返回“ false”。
                        String permission = permissions[i];
                        int result = grantResults[i];
                        if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            if (result != PackageManager.PERMISSION_GRANTED)
                                saveDeniedMsg += ((saveDeniedMsg.equalsIgnoreCase("")) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                            shouldShowRequestPermissionRationale = true;
                    }
                }

                // For saving the image, an interrupted request is reported as a storage denial. On
                // success the image at downloadPath is written.
                if(permissions!=null && permissions.length == 0 ){
                    saveDeniedMsg = "android.permission.WRITE_EXTERNAL_STORAGE";
                    shouldShowRequestPermissionRationale = true;
                }

                if(saveDeniedMsg.equalsIgnoreCase("")) {
                    saveImageToSDCard(this, downloadPath);
                }else{
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto),
                            saveDeniedMsg, false,shouldShowRequestPermissionRationale);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        TraceUtility.traceData(verbose , logTag + ".onResume", "onResume");
        isRequesting = false;

        // Updates are resumed only for a service that was started but reports that location is not
        // enabled.
        if(locationService != null && locationService.isStarted()){
            if (!locationService.isLocationEnabled()) {
                locationService.resumeUpdates();
            }
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState){
        TraceUtility.traceData(verbose , logTag + ".onSaveInstanceState", "onSaveInstanceState");
        // Set before saving so that onDestroy, which may follow, keeps the cached data instead of
        // clearing it; onResume resets the flag.
        isRequesting = true;
        // 資料準備
        itemKeys.clear(); // 回復欄位要儲存的資料內容
        // The form data is collected with change tracking switched off, so saving state does not
        // mark the form as modified; tracking is switched back on afterwards.
        if(dynamicData!=null){
            dynamicData.setChangeCheck(false);
            checkFormData(false);
            dynamicData.setChangeCheck(true);
        }
        // 儲存現場
        saveCacheFormData(); //儲存cache資料
        saveCacheWhenSystemRelease();
        // This flag tells the next onCreate that the activity was recreated by the system. The
        // bundle keys must match those read back in getCacheData.
        savedState.putBoolean("BUNDLE_IsSysDestroy", true);
        savedState.putStringArrayList("BUNDLE_DEL_FILE", deletedFiles);
        savedState.putStringArrayList("BUNDLE_NEW_FILE", newFiles);
        savedState.putInt("BUNDLE_CURRENT_PAGE", currentPage);
        savedState.putBoolean("BUNDLE_IS_DATAUPDATE", dataChanged);
        // The key names do not follow the field names (isLocked under "Original_g", isCancelled
        // under "GET_INFO_BY_EXIF"); keep them as they are, because the restore code reads these
        // same keys.
        savedState.putBoolean("BUNDLE_IS_Original_g", isLocked);
        savedState.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isCancelled);
        savedState.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);
        savedState.putInt("BUNDLE_IMG_REQUEST_CODE", photoRequestCode);

        // 暫存拍照圖片路徑
        if(imagePath != null)
            savedState.putString("BUNDLE_IMG_PATH", imagePath);
        if(currentImagePaths != null)
            savedState.putStringArray("BUNDLE_IMG_PATH_ARRAY", currentImagePaths);

        // 暫存image item資料
        TraceUtility.traceData(verbose , logTag, "onSaveInstanceState.mItemFormAttach is null="+(formAttach==null));
        TraceUtility.traceData(verbose , logTag, "onSaveInstanceState.mImageItemData is null="+(imageItemView ==null));
        if(imageItemView !=null) {
            String strSysRecoveryItem = (String) imageItemView
                    .getTag(R.id.tag_itemkey);
            TraceUtility.traceData(verbose , logTag, "onSaveInstanceState.strSysRecoveryItem="+strSysRecoveryItem);
            if (strSysRecoveryItem != null)
                itemKeys.add(strSysRecoveryItem);
        }

        if (activeInputView != null) {
            String itemKey = (String) activeInputView.getTag(R.id.tag_itemkey);
            if (itemKey != null)
                itemKeys.add(itemKey);
        }

        if (signatureImage != null) {
            String itemKey = (String) signatureImage.getTag(R.id.tag_itemkey);
            if (itemKey != null)
                itemKeys.add(itemKey);
        }

        if (itemKeys.size()>0)
            savedState.putStringArrayList("BUNDLE_ITEM_KEY", itemKeys);

        // 暫存自由附件資料
        if(formAttach!=null)
            savedState.putString("BUNDLE_FormAttach",
                     ItemFormAttach.convItemToString(formAttach));

        // 計算結果
        if(calcInfo!=null)
            savedState.putString("BUNDLE_Calc_info", calcInfo);

        if(calcPeriod!=null)
            savedState.putString("BUNDLE_NowCalcDateTime", calcPeriod);

        // 請假明細
        if(leaveDetails != null)
            savedState.putString("BUNDLE_LVDetails",
                    ItemDetailsLV.convListToString(leaveDetails));

        // OT資料
        if(otDetails!=null)
            savedState.putString("BUNDLE_OTDetails",
                    ItemDetailsOT.convListToString(otDetails));

        // 浮水印資料
        if(waterMarkData != null)
            savedState.putString("BUNDLE_WATERMARK_INFO",
                    InfoItemAppWaterMarkData.convItemToString(waterMarkData));

        // The superclass is called last, so the view state it saves is added after the form data.
        super.onSaveInstanceState(savedState);
    }

    /**
     * Resolves the text for the "[location]" watermark placeholder, then opens the camera or
     * gallery. An empty strAddress means no address is known yet; a non-empty one is written into
     * the watermark as is. The method calls itself with a non-empty string, so each recursive call
     * ends in the else branch and launches exactly once.
     */
    private void bundleLocationLaunchCamera(String strAddress){
        TraceUtility.TraceType tt = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(tt, logTag + " Test", "locationStr:" + strAddress);

        // When isGpsEnabled is set, location lookup is abandoned: the placeholder gets the
        // "NoPermission" text, the flag is cleared and the location service is released before
        // launching, so the next call starts from a reset state.
        if(isGpsEnabled == true){

            String locationStr = AppUtilityEnum.WaterMarkLocationErr.valueOf("NoPermission").getLocationReplaceStr(context);


            // 關閉定位模式
            if(waterMarkData != null) {
                if (waterMarkData.data != null && waterMarkData.data.size() != 0) {
                    for (int i = 0; i < waterMarkData.data.size(); i++) {
                        // Only items whose content is exactly "[location]" are replaced, so once
                        // replaced, later calls on the same watermark data find nothing to change.
                        if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                            waterMarkData.data.get(i).setContent(locationStr);
                        }
                    }
                }
            }
            isGpsEnabled =false;
            locationService.releaseService(); // 釋放GPSSevice
            if(isFromCamera == true){
                launchCamera(imagePath,cameraFront);
            }
            else{
                launchGallery();
            }
            return;
        }

        if (strAddress.equalsIgnoreCase("")) {// 判斷GPS是否有傳回來的經緯度

            // Starts as an empty ItemPlace and is swapped for currentPlace only while a location
            // service exists; the calls below expect currentPlace to be set whenever
            // locationService is not null.
            ItemPlace location = new ItemPlace();
            if (locationService != null) {
                TraceUtility.traceData(tt, logTag + " Test", "myItemPlace=(1)");
                location = currentPlace;
                TraceUtility.traceData(tt, logTag + " Test", "myItemPlace=(1)" + currentPlace.getAddress());
            }

            TraceUtility.traceData(tt, logTag + " Test", "Latitude(緯度)=" + location.getLat());
            TraceUtility.traceData(tt, logTag + " Test", "longitude(經度)=" + location.getLng());
            TraceUtility.traceData(tt, logTag + " Test", "Address=" + location.getAddress());
            TraceUtility.traceData(tt, logTag + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));

            // An empty latitude means GPS gave no fix, so the "LocationReturnFail" text is used as
            // the placeholder and the launch goes ahead without coordinates.
            if (location.getLat().equalsIgnoreCase("")) {

                String locationStr = AppUtilityEnum.WaterMarkLocationErr.valueOf("LocationReturnFail").getLocationReplaceStr(context);

                bundleLocationLaunchCamera(locationStr);
                return;
            }

            // 記錄目前使用的 GPSInfoType
            if (isDateSet) {
                TraceUtility.traceData(tt, logTag + " Test", "GPSInfoTypeType=" + currentGpsType);
            } else {
                TraceUtility.traceData(tt, logTag + " Test", "GPSInfoTypeType=" + defaultGpsType);
            }

            // With no address yet, one is always looked up through doGetAddress, even without a
            // network check.
            if (location.getAddress() == null || (isEmptyString(location.getAddress()))) {

                TraceUtility.traceData(tt, logTag + " Test", "(1)location.getAddress" + location.getAddress());
                TraceUtility.traceData(tt, logTag + " Test", "Get new address!!!");

                doGetAddress(location);
            } else {

                // A known address is refreshed only when mobile data or Wi-Fi is connected.
                if (McpUtility.chk3G_WifiIsConnect(context)) {

                    doGetAddress(location);
                } else {
                    // Offline fallback: the watermark shows raw coordinates, e.g. lat "25.03" and
                    // lng "121.56" give "25.03,121.56".
                    strAddress = location.getLat() + "," + location.getLng();
                    bundleLocationLaunchCamera(strAddress);
                }

            }
        } else {

            if (waterMarkData != null) {
                if (waterMarkData.data != null && waterMarkData.data.size() != 0) {
                    for (int i = 0; i < waterMarkData.data.size(); i++) {
                        if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                            waterMarkData.data.get(i).setContent(strAddress);
                        }
                    }
                }
            }

            if(isFromCamera == true){
                launchCamera(imagePath,cameraFront);
            }
            else{
                launchGallery();
            }
        }
    }

    /**
     * Starts a background download for every queued image that is neither finished nor in
     * progress. A failed image (isLoadFail) is retried on the next call. Does nothing while
     * getIsLoadImage() reports a load in progress.
     */
    public void runGetImageProcess() {

        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess");
        boolean un = getIsLoadImage();
        TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess.isLoading=" + un);

        /** 是否下載圖片中 */
        if (un == true) { // true為載入中
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "runGetImageProcess.isLoadImage");
            return;
        }
        else{

            // The failure counter counts only the downloads started by this run.
            loadFailCount=0;

            TraceUtility.traceData(TraceUtility.TraceType.info, logTag  + ".runGetImageProcess", "start");
            TraceUtility.traceData(TraceUtility.TraceType.info, logTag  + ".runGetImageProcess", "lstItemLoadImage.size() = " + imageLoadQueue.size());

            for (int i = 0; i < imageLoadQueue.size(); i++) {

                // Finished and in-progress entries are skipped, so calling this again never
                // submits the same image twice.
                if (((ItemLoadImage) imageLoadQueue.get(i)).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish ||
                        ((ItemLoadImage) imageLoadQueue.get(i)).getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoading) {
                    continue;
                }

                /** 單張圖開始下載 */
                ((ItemLoadImage) imageLoadQueue.get(i)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
                // A copy of the loop index for the anonymous Runnables, which can only capture
                // effectively final locals.
                int position = i;

                executor.submit(new Runnable() {
                    // Per-task failure flag: any value above zero means this image failed, whether
                    // the server returned an error or an exception was thrown.
                    int k = 0;

                    @Override
                    public void run() {

                        TraceUtility.traceData(TraceUtility.TraceType.info, logTag + "當前線程：", "" + Thread.currentThread().getName());

                        /** UI需在主線程執行 */
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                Drawable drawLoading = ContextCompat.getDrawable(context, R.drawable.loadingimg);
                                ((ItemLoadImage) imageLoadQueue.get(position)).getView().setImageDrawable(drawLoading);
                            }
                        });

                        try {

                            ItemFormAttach itemFormAttach = (ItemFormAttach) ((ItemLoadImage) imageLoadQueue.get(position)).getItemAtt();

                            String strURL = itemFormAttach.getAtt_url();
                            String strFileID = itemFormAttach.getFile_id();
                            // The full-size file is written under the cache's big-photo folder,
                            // named by file_id, and the small copy is made from it right after.
                            String strWriteImageNameBig = attachFileCache.getBigPhotoPath() + "/" + strFileID;

                            TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".getImage", "url=" + strURL);

                            Map resultImageState = AppUtility.dataprocess.sendRequest(
                                    strURL,
                                    null,
                                    appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true),
                                    AppApiUtility.AppAsyncTaskCode.tc_GetImage,
                                    null,
                                    strWriteImageNameBig
                            );

                            // An empty ERRMSG is the success signal; any other text counts as a
                            // failure.
                            if (resultImageState.get("ERRMSG").equals("")) {

                                Drawable loadImg = (Drawable) resultImageState.get("IMAGE");
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "runGetImageProcess.strFileName=" + strFileID);
                                attachFileCache.copyBigPhotoToSmall(strFileID);

                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        /** 調整此筆資料回寫進去的資訊 */
                                        itemFormAttach.setApp_is_download_tb("Y");
                                        itemFormAttach.setApp_is_download("Y");
                                        itemFormAttach.setAtt_path(strFileID);

                                        ImageView image = ((ItemLoadImage) imageLoadQueue.get(position)).getView();
                                        image.setImageDrawable(attachFileCache.getSmallDrawable(strFileID));

                                        boolean isOriginal = attachFileCache.isOriginalBigPhoto(strFileID);
                                        Object tag = image.getTag(R.id.tag_image_view_original);

                                        // The "original" label is found through a view tag and is
                                        // shown only when the cached big photo is the original.
                                        if (tag != null) {
                                            TextView textViewOriginal = (TextView) tag;
                                            if (isOriginal) {
                                                textViewOriginal.setVisibility(View.VISIBLE);
                                            } else {
                                                textViewOriginal.setVisibility(View.GONE);
                                            }
                                        }

                                        ((ItemLoadImage) imageLoadQueue.get(position)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                    }
                                });
                            } else {
                                k++;
                            }

                        } catch (Exception e) {
                            k++;
                            TraceUtility.traceData(TraceUtility.TraceType.info, logTag + ".runGetImageProcess：", "未知錯誤!");
                        }

                        /** 圖片若有下載失敗*/
                        if (k > 0) {
                            // Each failed image adds one to the shared counter for this run.
                            loadFailCount++;
                            /** UI需在主線程執行 */
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable loadFail = ContextCompat.getDrawable(context, R.drawable.loadfail);
                                    ((ItemLoadImage) imageLoadQueue.get(position)).getView().setImageDrawable(loadFail);
                                    ((ItemLoadImage) imageLoadQueue.get(position)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                                }
                            });
                        }

                        /** 所有圖片是否下載失敗次數 */
                        if (loadFailCount > 10) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                });
            }
        }

    }

    /**
     * Builds one page of the form from a dynamic group: first the leave or overtime statistics
     * header, then one view per section in section order.
     */
    public View setDynamicView(ItemDynamicGroup iDyGroup) {

        View m1 = LayoutInflater.from(this)
                .inflate(R.layout.report_dynamicpage_data, null, false);

        LinearLayout llData = (LinearLayout) m1.findViewById(R.id.report_dynamicpage_data_llData);
        llData.setBackgroundResource(R.color.White);
        llData.removeAllViews();

        llData.addView(createLeaveStatisticsView());
        // The statistics header is filled only for the two attendance types named here; any other
        // type leaves it empty.
        if(attendanceType!=null){
            if(attendanceType.equalsIgnoreCase("JDCAttendanceLV")){
                if (leaveDetails != null) {
                    showLeaveStatistics(leaveDetails, "");// 假別時數顯示
                }
            }
            else if(attendanceType.equalsIgnoreCase("JDCAttendanceOT")){
                if (otDetails != null) {
                    showOTStatistics(otDetails, "");// 加班時數顯示
                }
            }
        }

        // The busy flag is held for the whole build and always cleared afterwards, so section
        // views built here see hasPendingUpload.
        dynamicData.setBusy(hasPendingUpload);
        for (int j = 0; j < iDyGroup.getSections().size(); j++) {
            ItemDynamicSections bb = iDyGroup.getSections().get(j);

            /** 依區段類型建立視圖 */
            switch (bb.getSection_type()) {

                case table:

                    // Marks the final section so its view can be drawn as the last one on the
                    // page.
                    boolean lastSection = j == iDyGroup.getSections().size() - 1;
                    View myDelysis = dynamicData.createSectionViewSimple(
                            iDyGroup.getSections().get(j),
                            lastSection,
                            hideAllOnClear,
                            allowEdit,
                            forceReload
                    );
                    llData.addView(myDelysis);

                    break;

                case list:

                    /** itemView 迴圈作用 */
                    List<ItemDynamicItems> lstItemDynamicItems = iDyGroup.getSections().get(j).getItems();

                    for (int k = 0; k < lstItemDynamicItems.size(); k++) {

                        ItemDynamicItems dyItem = lstItemDynamicItems.get(k);

                        /** 是否為最後一項且是最後section */
                        boolean isLastItem = k == lstItemDynamicItems.size() - 1 && j == iDyGroup.getSections().size() - 1;

                        View dynamicItemView = dynamicData.createItemView(
                                dyItem,
                                isLastItem,
                                dataMap,
                                objectList,
                                hideAllOnClear,
                                allowEdit
                        );

                        /** 如果視圖欄位不存在或被刪除就不顯示 */
                        if (dynamicItemView == null) {
                            continue;
                        }

                        llData.addView(dynamicItemView);
                    }

                    break;

                case RelevanceTable:

                    boolean isLastSection = j == iDyGroup.getSections().size() - 1;
                    View view = dynamicData.createReadOnlySectionView(
                            iDyGroup.getSections().get(j),
                            isLastSection,
                            hideAllOnClear,
                            allowEdit,
                            forceReload
                    );
                    llData.addView(view);
                    break;

                case RelevanceObject:

                    boolean lastSection2 = j == iDyGroup.getSections().size() - 1;
                    View viewObject = dynamicData.createSectionView(
                            iDyGroup.getSections().get(j),
                            lastSection2,
                            dataMap,
                            objectList,
                            hideAllOnClear,
                            allowEdit
                    );
                    llData.addView(viewObject);
                    break;

                case Crosstabs:

                    boolean lastSection3 = j == iDyGroup.getSections().size() - 1;
                    View viewCrossTabs = dynamicData.buildCrosstabView(
                            iDyGroup.getSections().get(j),
                            lastSection3,
                            dataMap,
                            objectList,
                            hideAllOnClear,
                            allowEdit
                    );
                    llData.addView(viewCrossTabs);
                    break;

                // Section types not listed here are skipped and add nothing to the page.
                default:
                    break;
            }
        }

        dynamicData.setBusy(false);

        return m1;
    }

    public void showCheckinTimeInvalid(String title , String msg) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getMapLocation(null, AppBaseActivity.MapType.DynamicSetRoadScope);
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activeInputView = null;
                    }
                }).show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Asks whether to restore the backed-up form data. Yes puts backupFormData back, clears the
     * pending upload, restores the changed flag from isChanged and forces a full reload. No
     * redraws the current data unchanged. idx is not used here.
     */
    public void showComfirmRecoverData(final int idx,final boolean isChanged){

        new AlertDialog.Builder(this.context)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        formData = backupFormData;
                        hasPendingUpload = false;
                        dataChanged = isChanged;
                        forceReload = true;
                        showData(null);
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showData(null);
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Error dialog after a local database step fails. Confirm retries: a full database sync of the
     * form when syncDDB is true, otherwise showing the data again with the extended-database check
     * on list aa. Cancel shows the data and passes the syncDB job name.
     */
    public void showExtendError(final List aa, final boolean syncDDB, final boolean doAll, String msg) {

        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (syncDDB) {
                            callSyncDBData(dynamicForm.getForm_id());
                        } else {
                            showDataBeforeCheckExtendDB(aa, doAll);
                        }

                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showData(ApiJobStatus.syncDB.name());
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    public void showExtendErrorFromDataChange(String msg) {
        // Set before the dialog so the retry knows it came from a data change.
        dataChanged2 = true;
        showExtendError(null, true, false, msg);
    }

    public void showExtendErrorFromDownLoad(String msg) {

        String result = context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        // The server message, when present, is added in parentheses on a new line after the retry
        // text; an empty message leaves only the retry text.
        msg = isEmptyString(msg) ? result : result + "\n(" + msg + ")";
        showExtendError(null, true, false, msg);
    }

    public void showExtendErrorFromUpdateDB(List aa, boolean doAll) {

        String result = context.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(aa, false, doAll, result);
    }

    @Override
    public void showOther(String title , String msg){
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * Opens the QR scanner, asking for camera permission first when it is missing. Request code
     * 7003 is for the permission result and 170 for the scan result; their handlers must use the
     * same codes.
     */
    @Override
    protected void showQRcodeScan(){

        try {
            List ryPermission = new ArrayList();

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ryPermission.add(Manifest.permission.CAMERA);
            }

            if (!ryPermission.isEmpty()) {
                ActivityCompat.requestPermissions(this, (String[]) ryPermission.toArray(new String[ryPermission.size()]), 7003);
            } else {

                IntentIntegrator integrator = new IntentIntegrator(this);
                integrator.setOrientationLocked(false);
                integrator.setCaptureActivity(qrcode_scan.class);
                integrator.setRequestCode(170);
                integrator.initiateScan();
            }
        } catch (ActivityNotFoundException e) {
            String message = getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan);
            showToast(message, Gravity.BOTTOM);
        }
    }

    /*-----------------------------------------------------------------------------
     * ViewPager Adapter
     *-----------------------------------------------------------------------------*/
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) pageViews.get(position));
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView((View) pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
    }
}
