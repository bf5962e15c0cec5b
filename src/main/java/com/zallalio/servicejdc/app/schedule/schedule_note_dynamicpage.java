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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum.FileActionType;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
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
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFlowForm;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppApiUtility.AppAsyncTaskCode;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.Date;
import android.app.Activity;
import android.content.BroadcastReceiver;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.FormConditionChecker;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.widget.TableRow;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.DeviceInfoUtility;
import app.attach.DownloadConfig;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import java.io.File;
import java.util.UUID;
import app.filecopy.ScopedMediaProvider;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import com.zallalio.servicejdc.app.info.item.ItemShowData;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.utilities.TableRowValidator;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import app.dialog.AddressCallback;
import android.content.ActivityNotFoundException;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.param.ParamGetFlowForm;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;
import java.text.SimpleDateFormat;
import app.filecopy.FileCopy;
import android.graphics.Bitmap;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import android.graphics.Point;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import java.util.Calendar;
import org.json.JSONArray;
import org.json.JSONException;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import android.app.AlertDialog;
import java.util.Iterator;
import android.view.ViewGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.report.report_dynamicpage_pdf_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import com.zallalio.servicejdc.app.utilities.ExportPatternDialog;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import android.content.IntentFilter;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.widget.video.VideoCapture;
import app.attach.ImageHostDelegate;
import java.io.IOException;
import java.util.concurrent.Executors;
import android.view.LayoutInflater;
import androidx.annotation.NonNull;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zallalio.servicejdc.app.qrcode_scan;

/**
 * Form page activity. It drives form loading, reply prefill, image and attachment downloads
 * through one Handler, and it tracks which API call may be retried after a re-login.
 */
/**
 * Activity for a schedule note form with attachment open, save and preview actions; it also reacts
 * to broadcasts that refresh or delete the current job.
 */
/**
 * 表單編輯
 */
/**
 * Activity that shows a dynamic form for a job and handles its photo, file, signature, table, QR
 * code and location items through the DynamicDataObject listener below.
 */
/**
 * <pre>
 *     Program ID   : schedule_note_dynamicpage
 *     Description  : 工作表動態表單頁面
 * </pre>
 *
 */
/**
 * 案件表單
 */
/**
 * 介面-動態表單
 */
/**
 * Screen that shows a dynamic form as pages, and also receives location callbacks and attachment
 * image requests through the two interfaces it implements.
 */
public class schedule_note_dynamicpage extends AppBaseActivity implements LocationCallback2, AttachImageHost {

    /**
     * Constants name the API or sync step in progress; showData receives their name() as a string,
     * so renaming a constant changes the value passed.
     */
    /**
     * 目前作業狀態
     */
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
    // Intent Data
    private Intent intent;
    private Bundle bundle;
    /*get intent bundle 's data*/
    // Intent
    // 現場資訊
    private String strJobSN;
    private String strFormID;
    /* SendData */
    // BUNDLE data
    // Data Source
    //目前表單
    /**
     * 表單資料
     */
    private ItemJobForm itemJobForm = null ;
    // 暂存资料还原表单功能益字段及方法 STEP1.
    // 欲恢复上一笔表单资料
    private ItemJobForm itemJobForm_CrashRecover = null;
    private  ItemFormData itemFormData= null;
    //儲存Table表單
    /*init data form view layout part*/
    //表單預載
    private  ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;
    //附加檔案
    private ItemFormAttach gItemFormAttach = null;
    // Properties
    //定義變數
    private Context mContext  = null;
    private int intFlowID = 0;
    // Function Help
    private  AppAsyncTask appAsyncTask = null;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask.GetOneFormTask getOneFormTask;
    private AppAsyncTask.ProcFlowFormDataTask procFlowFormDataTask;
    //圖檔處理
    private ImageFileUtility imageFileUtility = null;
    //圖檔處理_固定圖片
    private  ImageFileUtility imageFileUtility_formfix = null;
    //Handler
    private Handler mainHandler = null;
    private RelateImageLoader imageAttachRunner = null;
    private Thread mThread_AttachFile;
    boolean isCanAttachFile = true;
    /**
     * 處理圖片thread
     */
    private Thread thead_GetPhotoItem;
    private ExecutorService service;
    private ImmediateJobFormSender immediateJobFormSender;
    /* Other */
    //==========================================================================================================================
    //動態ExpandableListView資料來源
    private DynamicDataObject dynamicDataObject;
    private Button btnImmediateSend;
    private Button btnGetServerFormData;
    private Button btnPrev;
    private Button btnNext;
    /* Widget (views) */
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
    //用來讀寫辨識物件物編號
    private HashMap<String,Integer> mapObjectIdx = new HashMap<String,Integer>();
    //物件名稱集合
    private List<ItemDynamicObject> lstObject = new ArrayList<ItemDynamicObject>();
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<ItemJobFormDefaultValue>();
    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<ItemJobFormDefaultValue>();
    // 批次行 有預填內容 須先另存
    private List<ItemJobFormValue> lstPreValue = new ArrayList<ItemJobFormValue>();
    //儲存Attach表單
    /*表單本身(更新資料用)*/
    /* init data for uploading */
    private  List<ItemFormAttach> lstFormAttach = new ArrayList<ItemFormAttach>();
    //儲存Attach表單
    private Map<String,List<ItemFormAttach>> mapTableAttach =  new HashMap<String,List<ItemFormAttach>>();
    //欲刪除之File/img path
    //刪除檔案
    //要刪除的檔案清單
    private  ArrayList<String> lstDelFile = new ArrayList<String>();
    //新增之File/img path
    //新增檔案路逕
    private  ArrayList<String> lstNewFile = new ArrayList<String>();
    private List<ItemAppFile> lstItemAppFile = new ArrayList<ItemAppFile>();
    private Map<String,List<ItemAppFile>> mapTableItemAppFile = new HashMap<String,List<ItemAppFile>>();
    //刪除檔案
    private  ArrayList<String> lstDelAppFile = new ArrayList<String>();
    //新增檔案路逕
    private  ArrayList<String> lstNewAppFile = new ArrayList<String>();
    //附件用
    private ItemAppFile gItemAppFile =  null ;
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<ItemListData>();
    //接取server回傳之資料集合
    private  List<ItemJobFormValue> listFormValue_Server = new ArrayList<ItemJobFormValue>();
    // 1.SERVER端图档
    private  HashMap<String,ItemFormAttach> mapFormAttach_Server = new HashMap<String,ItemFormAttach>();
    private  HashMap<String,ItemAppFile> mapItemAppFile_Server = new HashMap<String,ItemAppFile>();
    //僅用作資料比對計算後前端預輸入圖片
    /**
     * Unlike the server maps above it, this one starts as null and has to be created before
     * anything is put into it.
     */
    private HashMap<String, ItemFormAttach> mapFormAttach_FromServer_PreFill = null;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    private boolean isFlow = false ;
    //表單資料是否變更
    // 資料是否有異動過
    // 判斷是否有異動Data
    private boolean isDataUpdate = false ;
    //是否使用原檔(不加工)
    //false=選擇壓縮模式	true=選擇原圖模式
    // 是否是原始檔路逕
    private  boolean isOriginal_g = false ;
    private boolean isImageShow = false ;
    boolean isNew = true ;
    // 圖片浮水印元件
    // 水印資料
    private InfoItemAppWaterMarkData infoItemAppWaterMarkData =null;
    // WaterMark Src
    private  HashMap<String,String> mapAttrWMSrc =  new HashMap<String,String>();
    //是否從相機拿資料
    //判斷是否為拍照
    private  boolean isFromCamera = true;
    //使用從EXIF取得資訊
    // get info by EXIF ,not use location
    private  boolean isGetInfoByEXIF =  false;

    //滑动paging指示器
    private LinearLayout llDot;
    private  TextView tvDot;
    private  RelativeLayout rlPage;
    //显示ViewPager指示器点点的ID
    private  String mTextDot[];
    private ViewPager mViewPager;
    //==========================================================================================================================
    //使用ViewPager单独显示各个Group Section
    //单独的页面统一管理
    private ArrayList<View> mPageViews;
    private ImageView mImageViewPhoto;
    //簽名檔圖片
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
    /**
     * 多選
     **/
    private String[] sGetPhotoItemPathArray = null;
    //現在頁面
    /**
     * -1 is never a valid ViewPager index, so it can mark that no page has been chosen yet.
     */
    private int intCurrentPage = -1;
    //是否存在保存表單
    private boolean isSaveInstance = false;
    //系統回復目前表單資訊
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
    // 離線DB版本重新登入呼叫Api
    private boolean isReLoginCall = false;
    boolean isOnlySyncDB = false;
    // true=尚未检查暂存资料复原
    private boolean isCrashRecoverCheck = true;
    private boolean isNewFlag = false;
    private boolean isCrashRecover = false;
    private boolean isCreshTableRecover = false;
    private AlertDialogHelper alertDialogHelper;

    //開啟選項視窗的dialog
    private Dialog alertdig;
    //上傳動態ListView附件的物件
    private Dialog dialog;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    /**
     * Attachments default to the plain file action until another type is set.
     */
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;
    /**
     * Set before reLoginBack so that the 10002 reply knows which request to repeat. Each result
     * case resets it to none first, so any other value means a re-login is pending.
     */
    //紀錄API連線狀態 來做後續動作
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;
    /**
     * A download is treated as started by the button unless another trigger is set.
     */
    private DownFileTrigerType downFileTrigerType = DownFileTrigerType.ByButton;

	/**
	 * Every async result arrives here, keyed by msg.what, with its details in the Bundle. The
	 * handler is created without an explicit Looper, so it binds to the thread that builds the
	 * activity.
	 */
	private Handler handler = new Handler()
	{
        @Override
        public void handleMessage(Message msg)
        {
        	AppAsyncTaskCode asyncTaskCode = AppAsyncTaskCode.tc_None;
        	
        	Bundle bundle = msg.getData();
        	switch (msg.what)
        	{	
        		case 10103: // 進度回傳
        			if(bundle.containsKey("AsyncTask"))
            		{
            			asyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
            		}
            		int intRate = bundle.containsKey("AsyncDialogRate") ? bundle.getInt("AsyncDialogRate") : 0;
            		TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "MSG_SET_DIALOG_C_BACK.intRate="+intRate);
            		// Only attachment downloads show a percentage. Progress for other tasks, or
            		// progress that arrives when no rate dialog is tracking, is dropped.
            		if(asyncTaskCode ==  AppAsyncTaskCode.tc_GetAttachFile && rateDialog != null && rateDialog.isRateTracking())
        			{
            			rateDialog.setRateForTask(asyncTaskCode, intRate);
        			}
        		break;
        		case 10101: // 顯示進度對話框
        			if(bundle.containsKey("AsyncTask"))
            		{
            			asyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
            		}
            		
    				// getAppAsyncTaskCode may give null for an unknown name. Falling back to
    				// tc_None keeps the comparisons and dialog calls below from getting null.
    				if(asyncTaskCode == null){
    					asyncTaskCode = AppAsyncTaskCode.tc_None;
    				}
        			int intRate11 = 0;
        			if(bundle.containsKey("AsyncDialogRate"))
            		{
        				intRate11 = bundle.getInt("AsyncDialogRate");
            		}
        			if(rateDialog != null)
        			{
        				if(asyncTaskCode == AppAsyncTaskCode.tc_GetAttachFile){
        					String fileName = gItemAppFile != null ? gItemAppFile.getFile_name() : "";
        					// Attachment downloads get a rate dialog titled with the file name.
        					// With no current file, only the task's load message is shown.
        					rateDialog.showProgressDialogForCode("", asyncTaskCode, fileName+getResources().getString(asyncTaskCode.getLoadMsg()),0,intRate11);
        				}else{
        					rateDialog.showDialog("", asyncTaskCode, getResources().getString(R.string.src_uti_msgLoadWaiting), 0);
        				}
        			}
        			
        		break;
        		case 10102: // 關閉進度對話框
            		if(bundle.containsKey("AsyncTask"))
            		{
            			asyncTaskCode = AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
            		}
            		if(asyncTaskCode == null){
    					asyncTaskCode = AppAsyncTaskCode.tc_None;
    				}
        			if(rateDialog != null)
        			{
        				if(asyncTaskCode == AppAsyncTaskCode.tc_GetAttachFile){
        					rateDialog.closeRateDialogForTask(asyncTaskCode);
        				}else if(asyncTaskCode == AppAsyncTaskCode.tc_GetExtendSQLite)
                		{
                			rateDialog.closeDialogForTask(asyncTaskCode);
                		}else{
                			rateDialog.closeDialogForTask(asyncTaskCode);
                		}
        				
        			}
        		break;
        		case 10002: // 重新登入回傳
        		{
					boolean blnLoginStatus = bundle.getBoolean("AsyncStatus");
					// The result is read but not used.
					bundle.getBoolean("AsyncNoNetwork");
					String strMsg_Login = bundle.getString("AsyncErrMsg");
					String strJson = bundle.getString("AsyncData");
					String strErrorStatus_Login = "";					
	                // The re-login flag is cleared before the result is checked, so a failed login
	                // does not leave it set.
	                setIsRunReLogin(false);
					if (blnLoginStatus) {
						InfoLoginApp letInfoLoginApp = InfoLoginApp.convStringToItem(strJson);
						if (letInfoLoginApp != null) {
							// Status "0" means success. Any other status turns the server message
							// into the error text. Status "-2" is passed to startLogin as its own
							// flag.
							if (letInfoLoginApp.getStatus().equalsIgnoreCase("0")) {
								setLogin_SuccParam(letInfoLoginApp);
								setCanAttachFileFlag(letInfoLoginApp.getCan_attach_file());
								setIsLoginSucc(true);
							} else{
								strErrorStatus_Login = letInfoLoginApp.getStatus().equalsIgnoreCase("-2") ? "-2" : "";
								strMsg_Login = isEmptyString(letInfoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : letInfoLoginApp.getMsg();
							}
							
	
						} else {
							if (isEmptyString(strMsg_Login)) {
								strMsg_Login = getResources().getString(
										R.string.err_LOGIN_default); // 發生不知名錯誤
							}
	
						}
					}

					// A non-empty message sends the user back to the login screen. Otherwise the
					// request recorded in nowApiJobStatus is replayed. isReLoginCall = true tells
					// that request it already follows a re-login.
					if (!isEmptyString(strMsg_Login)) {			
						closeLoading();
						startLogin(schedule_note_dynamicpage.this, strMsg_Login,strErrorStatus_Login.equalsIgnoreCase("-2"),strJson);
					}else{
						switch(nowApiJobStatus){
						case get_forms:
							isReLoginCall = true;
							initData();
							break;
						case getFormDataByReplyID:
							  isReLoginCall = true;
							 getFormDataByReplyID();
							break;
						// Other pending states have nothing to replay, so only the loading dialog
						// is closed.
						default:             
							closeLoading();
							break;
						}
						
					}
        		}
        		break;
	    		case 10057: // 取得表單回傳
	    		{
					boolean blnGetFormsStatus = bundle.getBoolean("AsyncStatus");
					bundle.getBoolean("AsyncNoNetwork");
					String strMsg_getform = bundle.getString("AsyncErrMsg");
					String strErrorStatus_getform = "";
					String strSyncMsg_getform = "";
					String strJSON_getform = bundle.getString("AsyncData");
					boolean isNeedCreateOfflineDB = false;
					List<ItemSqlite_ver>  itemSQliteList = null;
					
					// Cleared before parsing. Only a "-2" status below sets it again, to ask for a
					// replay after re-login.
					nowApiJobStatus = NowApiJobStatus.none;
					if (blnGetFormsStatus) {
						
						try{
						
							InfoGetForms getFormItem = InfoGetForms.convStringToItem(strJSON_getform);
							
							if (getFormItem == null) {
								strMsg_getform = getResources().getString(R.string.err_GetForms_default);
							}else{
								strErrorStatus_getform = getFormItem.getStatus();
								if (getFormItem.getStatus().equalsIgnoreCase("0")) {
									// Forms are stored before the local read below. The page
									// always reads the form back from the database, not from the
									// reply.
									AppUtility.baseDBHelper.saveDynamicForms(getFormItem.getData());
									itemSQliteList = getFormItem.getSqlite_ver();
									isNeedCreateOfflineDB = true;
								} else{
										// Session expired. The re-login answers through 10002,
										// which repeats get_forms. The "-2" check below then skips
										// all UI here so no error is shown twice.
										if(getFormItem.getStatus().equalsIgnoreCase("-2")){
											nowApiJobStatus = NowApiJobStatus.get_forms;
											reLoginBack(schedule_note_dynamicpage.this , handler , false ,isReLoginCall);
										}else if(isEmptyString(getFormItem.getMsg())){
											strMsg_getform = getResources().getString(R.string.err_GetForms_default);
										}else{
											// A network-error status keeps only strMsg_getform.
											// Any other server message becomes a sync-error
											// dialog.
											if(!getFormItem.getStatus().equalsIgnoreCase(AppConfig.JSON_netError)){
												strSyncMsg_getform = String.format(getResources().getString(R.string.err_forms_sync_title), getFormItem.getMsg());
											}
											strMsg_getform = getFormItem.getMsg();
										}
								}
							}
						}catch(OutOfMemoryError os){
							// OOM is marked by a literal "(OOM)" suffix. The empty-form path below
							// looks for that text in strMsg_getform, but this branch writes
							// strSyncMsg_getform.
							strSyncMsg_getform = getResources().getString(R.string.err_GetForms_default)+"(OOM)";
						}catch(Exception e){
							strMsg_getform = getResources().getString(R.string.err_GetForms_default);
						}
					}else{
						if(isEmptyString(strMsg_getform)){
							strMsg_getform = getResources().getString(R.string.err_GetForms_default);
						}
					}
					
					// Even when the download failed, the form is still looked up in the local
					// database. An earlier saved copy can still be shown.
					if(!strErrorStatus_getform.equalsIgnoreCase("-2")){
						if(!isEmptyString(strSyncMsg_getform)){
							//有錯誤訊息
							closeLoading();
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strSyncMsg_getform, true, AlertDialogHelper.MessageType.alert);
						}else{
							mItemDynamicForm = AppUtility.baseDBHelper.getDynamicFormByID(strFormID, true);

							if (mItemDynamicForm != null)
							{
								litItemDynamicGroup = mItemDynamicForm.getGroups();
							}
							// A form with no groups counts as missing.
							if(mItemDynamicForm == null || litItemDynamicGroup == null || litItemDynamicGroup.size() <=0)
							{
								//查不到表單紀錄
								String strEmptyMsg_getform = getResources().getString(R.string.err_forms_empty_title);
								strEmptyMsg_getform = (!isEmptyString(strMsg_getform) && strMsg_getform.contains("(OOM)")) ? (strEmptyMsg_getform+"(OOM)") : strEmptyMsg_getform;
						
								alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strEmptyMsg_getform, true, AlertDialogHelper.MessageType.alert);
								closeLoading();
							}else{
								String str_SyncDBPermission = NowApiJobStatus.syncDBPermission.name();
								// The permission check runs before showDataBeforeCheckExtendDB.
								// isNeedCreateOfflineDB is true only when this reply just saved
								// new forms.
								chkOfflineDBPermission(strFormID, str_SyncDBPermission , itemSQliteList);
								showDataBeforeCheckExtendDB(itemSQliteList,isNeedCreateOfflineDB);
							}
						}
					}

					// Always run, on success or failure, so the get_forms action does not stay
					// listed.
					removeListAction(NowApiJobStatus.get_forms.name());
					isReLoginCall = false;
	    		}
				break;
	    		// Same flow as 10057, for the flow-form API. A "-2" here also records get_forms,
	    		// so after re-login initData is replayed, not a flow-form request. Unlike 10057,
	    		// the empty-form branch does not close the loading dialog.
	    		case 11000: // 取得流程表單回傳
	    		{
					boolean blnGetFlowFormStatus = bundle.getBoolean("AsyncStatus");
					bundle.getBoolean("AsyncNoNetwork");
					String strMsg_flowform = bundle.getString("AsyncErrMsg");
					String strErrorStatus_flowform = "";
					String strSyncMsg_flowform = "";
					String strJSON_flowform = bundle.getString("AsyncData");
					boolean isNeedCreateOfflineDB = false;
					List<ItemSqlite_ver>  itemSQliteList = null;
					
					nowApiJobStatus = NowApiJobStatus.none;
					if (blnGetFlowFormStatus) {
						
						try{
						
							InfoGetFlowForm getFlowFormItem = InfoGetFlowForm.convStringToItem(strJSON_flowform);
							
							if (getFlowFormItem == null) {
								strMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default);
							}else{
								strErrorStatus_flowform = getFlowFormItem.getStatus();
								if (getFlowFormItem.getStatus().equalsIgnoreCase("0")) {
									AppUtility.baseDBHelper.saveDynamicForms(getFlowFormItem.getData());
									itemSQliteList = getFlowFormItem.getSqlite_ver();
									isNeedCreateOfflineDB = true;
								} else{
										if(getFlowFormItem.getStatus().equalsIgnoreCase("-2")){
											nowApiJobStatus = NowApiJobStatus.get_forms;
											reLoginBack(schedule_note_dynamicpage.this , handler , false ,isReLoginCall);
										}else if(isEmptyString(getFlowFormItem.getMsg())){
											strMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default);
										}else{
											if(!getFlowFormItem.getStatus().equalsIgnoreCase(AppConfig.JSON_netError)){
												strSyncMsg_flowform = String.format(getResources().getString(R.string.err_forms_sync_title), getFlowFormItem.getMsg());
											}
											strMsg_flowform = getFlowFormItem.getMsg();
										}
								}
							}
						}catch(OutOfMemoryError os){
							strSyncMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default)+"(OOM)";
						}catch(Exception e){
							strMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default);
						}
					}else{
						if(isEmptyString(strMsg_flowform)){
							strMsg_flowform = getResources().getString(R.string.err_GetFlowForm_default);
						}
					}
					
					if(!strErrorStatus_flowform.equalsIgnoreCase("-2")){
						if(!isEmptyString(strSyncMsg_flowform)){
							//有錯誤訊息
							closeLoading();
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strSyncMsg_flowform, true, AlertDialogHelper.MessageType.alert);
						}else{
							mItemDynamicForm = AppUtility.baseDBHelper.getDynamicFormByID(strFormID, true);

							if (mItemDynamicForm != null)
							{
								litItemDynamicGroup = mItemDynamicForm.getGroups();
							}
							if(mItemDynamicForm == null || litItemDynamicGroup == null || litItemDynamicGroup.size() <=0)
							{
								//查不到表單紀錄
								String strEmptyMsg_flowform = getResources().getString(R.string.err_forms_empty_title);
								strEmptyMsg_flowform = (!isEmptyString(strMsg_flowform) && strMsg_flowform.contains("(OOM)")) ? (strEmptyMsg_flowform+"(OOM)") : strEmptyMsg_flowform;
						
								alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strEmptyMsg_flowform, true, AlertDialogHelper.MessageType.alert);
							}else{
								String str_SyncDBPermission = NowApiJobStatus.syncDBPermission.name();
								chkOfflineDBPermission(strFormID, str_SyncDBPermission , itemSQliteList);
								showDataBeforeCheckExtendDB(itemSQliteList,isNeedCreateOfflineDB);
							}
						}
					}

					removeListAction(NowApiJobStatus.get_forms.name());
					isReLoginCall = false;
	    		}
				break;
	    		case 10059: // 取得表單填寫參考資料回傳
	    		{
					boolean blnReplyStatus = bundle.getBoolean("AsyncStatus");
					bundle.getBoolean("AsyncNoNetwork");
					String strMsg_reply = bundle.getString("AsyncErrMsg");
					String strJSON_reply = bundle.getString("AsyncData");
					String strFormID_reply = bundle.getString("AsyncFormID");
					bundle.getString("AsyncReplyCode");
					
					// Stays none unless status "-2" asks for a re-login. The UI block at the end
					// runs only when it is still none.
					nowApiJobStatus = NowApiJobStatus.none;
					if (blnReplyStatus) {
						try{
							InfoGetFormDataByReplyID replyItem = InfoGetFormDataByReplyID.convStringToItem(strJSON_reply);
							if (replyItem != null) {
								if (replyItem.getStatus().equalsIgnoreCase("0")) {
									List<ItemJobFormValue> listFormValue = replyItem.getData();
									itemJobForm.setRelation_custcode(replyItem.getRelation_custcode());
									// Both maps are rebuilt from this reply only, so attachments
									// from an earlier reply do not remain.
									mapFormAttach_Server.clear();
									mapItemAppFile_Server.clear();
									if (listFormValue != null && listFormValue.size() > 0) {
										for (ItemJobFormValue formValue : listFormValue) {
											if (!isEmptyString(formValue.getItem_value())) {
												switch (formValue.getItem_type()) {
												// Image values are file IDs. Each one is recorded as
												// not yet downloaded ("N"), with its URL and
												// thumbnail URL built from the ID.
												case ImageItem:
												{
													String sFileID = formValue.getItem_value();
													if (!isEmptyString(sFileID)) {
														TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetFormDataByReplyID.ImageItem.sFileID=" + sFileID);
														ItemFormAttach formAttObj = new ItemFormAttach();
														formAttObj.setFile_id(sFileID);
														formAttObj.setForm_sn(itemJobForm.getJob_sn());
														formAttObj.setForm_id(itemJobForm.getForm_id());
														formAttObj.setReply_user_id("");
														formAttObj.setAtt_path("");
														formAttObj.setAtt_url(AppUtility.dataprocess.getAttachUrl(sFileID));
														formAttObj.setAtt_thumbnail(AppUtility.dataprocess.getAttachThumbnailUrl(sFileID));
														formAttObj.setAtt_desc("");
														formAttObj.setApp_is_download("N");
														formAttObj.setApp_is_download_tb("N");
														formAttObj.setApp_is_upload("N");
														formAttObj.setApp_sourcepath("");
														// The key is the file ID. A repeated ID replaces the
														// earlier entry.
														mapFormAttach_Server.put(sFileID, formAttObj);
													}
													break;
												}
												case FileItem:
												{
													String sFileID = formValue.getItem_value();
													if (!isEmptyString(sFileID)) {
														TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetFormDataByReplyID.FileItem.sFileID=" + sFileID);
														// 檔案代碼、檔名、檔案大小
														String[] fileValues = dynamicDataObject.splitFileItemValue(sFileID);
														if (fileValues != null && fileValues.length > 2) {
															ItemAppFile appFile = new ItemAppFile();
															appFile.setFile_id(fileValues[0]);
															appFile.setFile_name(fileValues[1]);
															appFile.setFile_size(fileValues[2]);
															appFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(fileValues[0]));
															appFile.setAtt_desc("");
															appFile.setFile_cache_path("");
															appFile.setFile_job_sn(itemJobForm.getJob_sn());
															appFile.setFile_trace_sn("");
															appFile.setFile_form_sn(itemJobForm.getJob_sn());
															appFile.setFile_form_id(strFormID_reply);
															appFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
															appFile.setApp_orderby(0);
															appFile.setFile_time(DateTimeUtility.getDateTimeString(new Date()));
															mapItemAppFile_Server.put(fileValues[0], appFile);
														}
													}
													break;
												}
												default:
													break;
												}
											}
										}
										// Kept only when the reply holds data. An empty reply
										// leaves the old list in place and shows a toast.
										listFormValue_Server = listFormValue;
									} else {
										showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
									}
								} else if (replyItem.getStatus().equalsIgnoreCase("-2")) {
									nowApiJobStatus = NowApiJobStatus.getFormDataByReplyID;
									reLoginBack(schedule_note_dynamicpage.this , handler , false ,isReLoginCall);
								} else {
									strMsg_reply = isEmptyString(replyItem.getMsg()) ? getResources().getString(R.string.err_GetFormDataByReplyID_default) : replyItem.getMsg();
								}
							} else {
								strMsg_reply = getResources().getString(R.string.err_GetFormDataByReplyID_default);
							}
						}catch(OutOfMemoryError os){
							strMsg_reply = getResources().getString(R.string.err_GetFormDataByReplyID_default)+"(OOM)";
						}catch(Exception e){
							strMsg_reply = getResources().getString(R.string.err_GetFormDataByReplyID_default);
						}
					} else if (isEmptyString(strMsg_reply)) {
						strMsg_reply = getResources().getString(R.string.err_GetFormDataByReplyID_default);
					}
					
					// The dialog is not closed while re-login runs. The replayed request will
					// handle it.
					if (nowApiJobStatus == NowApiJobStatus.none) {
						closeLoading();
						if (!isEmptyString(strMsg_reply)) {
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg_reply, false, AlertDialogHelper.MessageType.alert);
						} else {
							showDataByServer();
						}
					}
	    		}
				break;
	    		case 10080: // 圖片下載回傳
	    		{
					boolean blnImgStatus = bundle.getBoolean("AsyncStatus");
					String strIndex = bundle.getString("AsyncData");
					boolean isNoNetWork_img = bundle.getBoolean("AsyncNoNetwork");
					String strErrMsg_img = bundle.getString("AsyncErrMsg");
					ItemFormAttach itemAtt;
		
					TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "strMsg="+strErrMsg_img);
					TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "isNoNetWork="+isNoNetWork_img);
					TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "strIndex="+strIndex);
					TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "blnImgStatus="+blnImgStatus);
		
					if (blnImgStatus) {
		
						// AsyncData carries the list index as a string. Integer.valueOf throws on
						// non-numeric text, and an index outside lstItemLoadImage also throws.
						itemAtt = (ItemFormAttach)lstItemLoadImage.get(Integer.valueOf(strIndex)).getItemAtt(); // 取出Index位置的物件.
						setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadfinish); // 設定Index位置的Status為已下載完畢.
						// Fixed form images and attachments have separate file stores, so the
						// big-photo path comes from the matching utility.
						ImageFileUtility fileUtility = lstItemLoadImage.get(Integer.valueOf(strIndex)).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage ? imageFileUtility_formfix : imageFileUtility;
						gsImageFilePath = fileUtility.getBigPhotoPath() + "/"+ itemAtt.getAtt_path(); //重新取AttObject指定大圖路徑.
						
		
						// The placeholder base URL and "about:blank" history only give the WebView
						// a base for the HTML page that wraps the local image path.
						webViewImage.loadDataWithBaseURL("http://noneed.url",
								AppUtility.getHtml(gsImageFilePath), "text/html",
								"UTF-8", "about:blank");
						
						
						if(tvOriginal_g != null && fileUtility.isOriginalBigPhoto(itemAtt.getAtt_path())){
							tvOriginal_g.setVisibility(View.VISIBLE);
						}
					} else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose , TAG , "strMsg="+strErrMsg_img);
						if (isEmptyString(strErrMsg_img)) {
							strErrMsg_img = getResources().getString(R.string.err_GetImage_default);
						}
					}
					// A success with a message still counts as a failure. The message is shown and
					// the item is marked failed.
					if (!isEmptyString(strErrMsg_img)) {
						showToast(strErrMsg_img,Gravity.BOTTOM);
						setItemLoadImageListStatus(strIndex,ItemLoadImage.emLoadingStatus.isLoadFail); //設為下載失敗
					}
	    		}
				break;
	    		case 14502: // 附件下載回傳
	    		{
	    			// 檔案下載.
		    		boolean bln = bundle.getBoolean("AsyncStatus");
		    		bundle.getBoolean("AsyncNoNetwork");
		    		String strMsg = bundle.getString("AsyncErrMsg");
		    		String strFileID = bundle.getString("AsyncFileID");

		    		// With a current file set, this result came from opening an attachment.
		    		// Success with no message opens the file. Otherwise only the error dialog
		    		// shows.
		    		if (gItemAppFile != null){ 
		    						if(bln){
		    						}else{
		    							TraceUtility.traceData(TraceUtility.TraceType.verbose ,  TAG ,"ErrMsg="+strMsg);
		    							if(isEmptyString(strMsg)){
		    								strMsg = getResources().getString(AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());// 發生不知名錯誤
		    							}
		    						}
		    						if(!isEmptyString(strMsg)){
		    							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle)
		    		     						, strMsg, false, AlertDialogHelper.MessageType.alert);
		    						}else{
		    							showAttachAction(schedule_note_dynamicpage.this, gItemAppFile);
		    						}
		    				
		    		}else{
		    						TraceUtility.TraceType verbose = TraceUtility.TraceType.verbose;
		    						TraceUtility.traceData(verbose,  TAG, "downFileTrigerType = "+downFileTrigerType.name());
								// With no current file, the trigger type chooses the follow-up.
								// ByButton loads the server reply data. Every other type does the
								// image prefill and copies into a throwaway file map.
								switch (downFileTrigerType) {
								case ByButton:
								{
									if(bln){
										TraceUtility.traceData(verbose,  TAG,"GetAttachFile.ErrMsg="+strMsg);
										if(isEmptyString(strMsg)){
											//開始移動檔案
											CopyFile(strFileID,mapFormAttach_Server,mapItemAppFile_Server);
										}
									}else{
										TraceUtility.traceData(verbose,  TAG,"GetAttachFile.ErrMsg="+strMsg);
										if(isEmptyString(strMsg)){
											//預設回傳不知名訊息
											 strMsg = getResources().getString(AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
										}
										
									}
									if(!isEmptyString(strMsg)){
										// For example, a message "timeout" becomes the confirm
										// text, then a newline, then "(timeout)".
										strMsg = getResources().getString(R.string.msg_GetServerFormData_error_confirm)+"\n("+strMsg+")";
										showGetImageErrorMessage(strMsg);
									}else{
										showDataByServer();
									}
									break;
								}								
								default:
								{
									if(bln){
										TraceUtility.traceData(verbose,  TAG,"GetAttachFile.ErrMsg="+strMsg);
										if(isEmptyString(strMsg)){
											//開始移動檔案
											CopyFile(strFileID,mapFormAttach_FromServer_PreFill,new HashMap<String,ItemAppFile>());
										}
									}else{
										TraceUtility.traceData(verbose,  TAG,"GetAttachFile.ErrMsg="+strMsg);
										if(isEmptyString(strMsg)){
											//預設回傳不知名訊息
											strMsg = getResources().getString(AppAsyncTaskCode.tc_GetAttachFile.getErrMsg());
										}
										
									}
									if(!isEmptyString(strMsg)){
										strMsg = getString(R.string.msg_GetServerImgPreFill_error_confirm,strMsg);
										showGetImageErrorMessage(strMsg);									
									}else{
										getPreFillByServer();
									}
									
									break;
								}
								}
	
		    		}
	    		}
	    		break;
        	}
        	
        }
            	
	};


    // 2001: an item was picked in the list dialog, 2004: the dialog was closed
    private Handler handler_AttachFile = new Handler() {
        public void handleMessage(Message msg) {
            // Every message first hides the soft keyboard so it does not stay over the dialog that
            // follows.
            hideSoftInputWindow();
            final Bundle b = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    // Any running attachment thread is stopped before a new one starts, so at most
                    // one open or save task runs at a time.
                    stopThread(mThread_AttachFile);
                    mThread_AttachFile = new Thread() {
                        public void run() {
                            String errMsg = "";
                            ItemListData data = ItemListData.convStringToItem(b.getString("data"));
                            String fileId = data.getShowData();
                            // Key "0" opens the picked file and key "1" saves it to the download
                            // folder; any other key does nothing and shows no error.
                            switch (data.getKey()) {
                                case "0":
                                    if (gItemAppFile != null) {
                                        // The picked item must refer to the same file id as
                                        // gItemAppFile, or the open is refused with an error.
                                        if (isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), fileId)) {
                                            // The name is lower-cased so the extension is matched
                                            // the same way regardless of case.
                                            AppUtility.emFileType fileType = getFileType(gItemAppFile.getFile_name().toLowerCase());
                                            // Generic application files need a further choice of
                                            // media type, which arrives through handler_MediaType,
                                            // so no error is set on this path.
                                            if (fileType == AppUtility.emFileType.FT_application) {
                                                showMediaTypeSelect(schedule_note_dynamicpage.this, gItemAppFile);
                                            } else {
                                                errMsg = openAttachFile(schedule_note_dynamicpage.this, gItemAppFile, fileType.getType());
                                            }
                                        } else {
                                            errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                        }
                                    } else {
                                        errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                                    }
                                    break;
                                case "1":
                                    errMsg = callSaveFileToSDCardDownload(gItemAppFile);
                                    break;
                            }
                            // An empty errMsg means success, and only a non-empty one shows a
                            // dialog.
                            if (!isEmptyString(errMsg)) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false,
                                        AlertDialogHelper.MessageType.alert);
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

    private Handler handler_MediaType = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle b = msg.getData();
            String errMsg = "";
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }
                    ItemListData data = ItemListData.convStringToItem(b.getString("data"));
                    String fileId = data.getShowData();
                    // The selection is checked against the current file id again, because
                    // gItemAppFile may have changed or been cleared while the media-type dialog
                    // was open.
                    if (gItemAppFile != null && isStringEqualsIgnoreCase(gItemAppFile.getFile_id(), fileId)) {
                        AppUtility.emMediaType mediaType = AppUtility.emMediaType
                                .getMediaTypeByCode(data.getKey());
                        errMsg = openAttachFile(schedule_note_dynamicpage.this, gItemAppFile, mediaType.getTypeCode());
                    } else {
                        errMsg = getResources().getString(R.string.err_msg_FileAttachOpen);
                    }
                    if (!isEmptyString(errMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, false,
                                AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 2004:
                    // Closing the media-type dialog drops the pending file, so a late pick for it
                    // fails the id check.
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

    // progress dialog of saving a file: 70101 open, 70102 close, 70103 update, 70104 close with a possible error
    private Handler handler_SaveFile = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            int rate = 0;
            Bundle b = msg.getData();
            switch (msg.what) {
                case 70101:
                    // The rate stays 0 when the bundle has no rate, so the dialog opens empty.
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        rate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        // Open, update and close all use the tag "File_Save_to_SDCard", and they
                        // must match to address the same progress dialog.
                        rateDialog.showProgressDialog("", "File_Save_to_SDCard",
                                getResources().getString(R.string.src_uti_msgXSLLoadWaiting), 0, rate);
                    }
                    break;
                case 70102:
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }
                    break;
                case 70103:
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        rate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + rate);
                    // The rate is applied only while the dialog is tracking, so updates before it
                    // opens or after it closes are dropped.
                    if (rateDialog != null && rateDialog.isRateTracking()) {
                        rateDialog.setRate("File_Save_to_SDCard", rate);// 更新當前進度
                    }
                    break;
                case 70104:
                    if (b.containsKey("BUNDLE_File_Dialog_Rate")) {
                        rate = b.getInt("BUNDLE_File_Dialog_Rate");
                    }
                    String sErrMsg = "";
                    if (b.containsKey("BUNDLE_File_Error_Msg")) {
                        sErrMsg = b.getString("BUNDLE_File_Error_Msg");
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + rate);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.sErrMsg=" + sErrMsg);
                    // The dialog is closed before any error toast, so the message is not hidden
                    // behind it.
                    if (rateDialog != null) {
                        rateDialog.closeRateDialog("File_Save_to_SDCard");
                    }
                    if (!isEmptyString(sErrMsg)) {
                        showToast(sErrMsg);
                    }
                    break;
            }
        }
    };

    private Handler handler_preview_Dialog = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle myBundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (alertdig != null) {
                        alertdig.dismiss();
                    }

                    ItemListData data = ItemListData.convStringToItem(myBundle.getString("data"));
                    // An item that cannot be parsed is ignored, and the dialog stays dismissed
                    // with no preview.
                    if (data != null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_preview_Dialog.itemListData.getKey()=" + data.getKey());
                        // Key "1" shows the PDF preview, and any other key shows the normal
                        // preview.
                        if (isStringEqualsIgnoreCase(data.getKey(), "1")) {
                            showPDFPreViewByPattern();
                        } else {
                            showPreView();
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

    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "mReflushReceiver.getAction = " + intent.getAction());
            // A permission change only reloads data for the syncDBPermission step and skips the
            // job checks below.
            if ("ExtendDataPermission".equals(intent.getAction())) {
                showData(NowApiJobStatus.syncDBPermission.name());
                return;
            }
            if ("JobDataRefresh".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_JobDataRefresh");
                if (intent.hasExtra("EXTRA_DEL_JOBSN")) {
                    Bundle bundle = intent.getExtras();
                    String sJobSn = bundle.getString("EXTRA_DEL_JOBSN");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.sJobSn=" + sJobSn);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_sn()=" + strJobSN);
                    // The serial is wrapped in separators so only a whole entry in the
                    // separator-joined list matches, not part of a longer serial.
                    if (sJobSn.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)) {
                        // The deletion alert and result code 6 apply only when the guard allows it
                        // and this screen is the current context; a matching deletion still
                        // returns early either way.
                        if (ScheduleFlowGuard.shouldCheckContext(mContext, itemJobForm.getJob_sn()) && isSameContext(mContext)) {
                            ((Activity) mContext).setResult(6);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    getResources().getString(R.string.schedule_Detail_msg_assigned_del),true, AlertDialogHelper.MessageType.alert);
                        }
                        return;
                    }
                }
                if (intent.hasExtra("EXTRA_JOBSN")) {
                    final Bundle bundle = intent.getExtras();
                    String jobSn = bundle.getString("EXTRA_JOBSN");
                    // A separator is put in front of the incoming list so its first entry can also
                    // match as a whole entry.
                    if ((AppConfig.strDOT + jobSn).contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)) {
                        // A refresh for this job acts only when this exact form of the job is
                        // deleted in the local database.
                        if (itemJobForm != null && AppUtility.baseDBHelper.isJobFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
                            // When this is not the current context, the event is ignored and
                            // nothing is cleared.
                            if (!isSameContext(mContext)) {
                                return;
                            }
                            // Cached form data is cleared before result 131 is set and the warning
                            // is shown.
                            clearCacheFormData();
                            ((Activity) mContext).setResult(131);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                                    getResources().getString(R.string.assign_form_already_delete),true,
                                    AlertDialogHelper.MessageType.alert);
                        }
                    }
                }
            }
        }
    };


	private View.OnClickListener objectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener");
			// Clicks that come too soon after the last accepted one are ignored, which stops
			// double taps from running an action twice.
			if (!isClickOverCheckTime(new Date().getTime())) {
				return;
			}

			// First pass is a gate: the back button always goes through, any other view is dropped
			// if an input still holds a pending error, the button cannot take focus, or formulas
			// are still computing.
			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "include_head_bar_rlLeft");
					break;
				default:
					// A true result means a field still has bad input, so the click ends here with
					// nothing changed.
					boolean isInputFail = dynamicDataObject.resetPendingFocus(v);
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isInputFail=" + isInputFail);
					if (isInputFail) {
						return;
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dynamicDataObject.chkCheckExtendFinish(v)=" + dynamicDataObject.claimButtonFocus(v));
					if (!dynamicDataObject.claimButtonFocus(v)) {
						return;
					}
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onClick.dynamicDataObject.isRunObjectCount()=" + dynamicDataObject.isLoading());
					//Formula完成前不讓按下確認
					if (dynamicDataObject.isLoading()) {
						showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
						return;
					}
					break;
			}

			// 收鍵盤
			hideSoftInputWindow(mContext, v);

			// Stays false unless the check result below is an accepted status; only then does the
			// button's main action run.
			boolean boCheckData = false;
			switch (v.getId()) {
				case R.id.include_head_bar_rlLeft:
					// Leaving an edited form asks for confirmation first; an unedited form is
					// cancelled at once.
					if (isDataUpdate){
						showEixtConfirmMessage();
					} else {
						cancelForm();
					}
					break;

				// Prev and Next only step the pager by one page; with no pager set up, both
				// buttons do nothing.
				case R.id.schedule_note_dynamicpage_btnPrev:
					if (mViewPager == null) break;
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
					break;

				case R.id.schedule_note_dynamicpage_btnNext:
					if (mViewPager == null) break;
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
					break;

				case R.id.schedule_note_dynamicpage_btnGetServerFormData:
					// Marks the download as started from the button, not from any other trigger.
					downFileTrigerType = DownFileTrigerType.ByButton;
					// Change tracking is turned off while checkFormData runs and turned back on
					// right after, so the check itself does not mark the form as edited.
					dynamicDataObject.setChangeCheck(false);
					AppBaseActivity.emChkDynamicReportStatus emChkDynamicReportStatus = checkFormData(false, false, false );
					switch (emChkDynamicReportStatus){
						case emTrue:
						case emFalse:
							boCheckData = true;
							break;
					}
					dynamicDataObject.setChangeCheck(true);
					if (boCheckData){
						showGetServerDataConfirmMessage();
					} else {
						if (itemJobForm != null){
							// When the check fails on a job whose finish flag is "E", the user is
							// told the primary data is missing.
							if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())){
								showLostPrimaryData();
							}
						}
					}
					break;

				case R.id.schedule_note_dynamicpage_ivDelForm:
					dynamicDataObject.setChangeCheck(false);
					emChkDynamicReportStatus = checkFormData(false, false, false );
					switch (emChkDynamicReportStatus){
						case emTrue:
						case emFalse:
							boCheckData = true;
							break;
					}
					dynamicDataObject.setChangeCheck(true);
					if (boCheckData){
						alertDialogHelper.setDialogListener(new AlertDialogHelper.DialogCallback(){
							@Override
							public void DialogClose(boolean isCancel) { }

							@Override
							public void DialogConfrom() {
								delSingleWriteForm(itemJobForm);
							}
						});

						// If the form name is missing or empty, an empty name is put into the
						// refill message.
						String message = "";
						if (mItemDynamicForm != null && !isEmptyString(mItemDynamicForm.getForm_name())) {
							message = mContext.getString(R.string.schedule_note_dynamicpage_msg_refill, mItemDynamicForm.getForm_name());
						} else {
							message = mContext.getString(R.string.schedule_note_dynamicpage_msg_refill, "");
						}

						alertDialogHelper.showConfirmDialog(
								mContext.getString(R.string.dlg_DelTitle),
								message,
								false,
								AlertDialogHelper.MessageType.alert,
								"確定",
								"取消"
						);
					}
					break;

				case R.id.schedule_note_dynamicpage_btnPreview:
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "btnPreview");
					dynamicDataObject.setChangeCheck(false);
					//檢查formData
					emChkDynamicReportStatus = checkFormData(false, false, false );
					switch (emChkDynamicReportStatus){
						case emTrue:
						case emFalse:
						// Preview also accepts emNumberFail, so a form with a bad number field can
						// still be previewed, though saving it is refused.
						case emNumberFail:
						{
							//檢查
							boCheckData = true;
							break;
						}
					}
					dynamicDataObject.setChangeCheck(true);
					if (boCheckData) {
						//Form Attach轉換資料
						lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
						lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
						showPreViewDialog();
					} else {
						if (itemJobForm != null){
							if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())){
								showLostPrimaryData();
							}
						}
					}
					break;

				case R.id.schedule_note_dynamicpage_btnImmediateSend:
					handleImmediateSendClick();
					break;

				case R.id.include_head_bar_rlRight:
					dynamicDataObject.setChangeCheck(false);
					// Only the save path passes true as the third argument to checkFormData.
					emChkDynamicReportStatus = checkFormData(false, false, true);
					switch (emChkDynamicReportStatus){
						case emTrue:
						case emFalse:
							boCheckData = true;
							break;
					}
					dynamicDataObject.setChangeCheck(true);
					if (boCheckData){
						// Uses itemJobForm without a null check, unlike the other branches; it
						// must be set whenever the check passes.
						String msg = FormConditionChecker.getCheckMessage(mItemDynamicForm, itemJobForm.getApp_value(), getResources().getString(R.string.form_send_check_default_msg) );
						//先檢查 CheckFormRule
						if (!isEmptyString(msg)){
							showSaveCheckConfirmDialog(msg);
						} else {
							saveAssignFormAndFinish(false);
						}
					} else {
						if (itemJobForm != null){
							if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())){
								showLostPrimaryData();
								// Returns before the number-field error, so only one message is
								// shown.
								return;
							}
						}
						if (mNumberFieldError != null){
							String strMsg = mNumberFieldError.getErrtrace();
							alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
									strMsg, false, AlertDialogHelper.MessageType.alert);
						}
					}
					break;
			}
		}
	};

    /**
     * Callbacks raised by DynamicDataObject while it builds and edits the form; they keep this
     * activity's attachment, table and change-tracking state in step with the views.
     */
    private DynamicDataObject.DynamicDataListener dynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void calcHours(View view, boolean hasFocus) {
        }

        @Override
        public void onDataChage(boolean isChanged) {
            // A false value is ignored, so a change flag once set is never cleared here.
            if (isChanged) {
                // An existing signature no longer matches the edited data, so the user is told to
                // sign again.
                if (dynamicDataObject.hasSignature()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setDataChanged(true);
                isDataUpdate = true;
            }
        }

        @Override
        public void onExendDBFileNotFound(String msg, ArrayList<ItemAppAssociatedObject> lstNotFound) {
            // A copy is kept so later changes to the caller's list do not alter the stored
            // not-found items.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) lstNotFound.clone();
            showExtendErrorFromDataChange(msg);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "(vwBtnFocus!=null)=" + (dynamicDataObject.getFocusButton() != null));
            // replay the click on the button that was pressed while the text change was running
            if (isSuccess && dynamicDataObject.getFocusButton() != null) {
                // The extended text change is ended before the saved button click is replayed.
                dynamicDataObject.endExtendTextChange();
                dynamicDataObject.getFocusButton().performClick();
            }
            // Cleared whether or not the click was replayed, so a stale button is never clicked by
            // a later text change.
            dynamicDataObject.clearFocusButton();
            closeLoading();
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onImageItemClear(ImageView aImageView) {
            imageAttachRunner.clearImage(aImageView);
        }

        @Override
        public void runForumla_afterTextChanged(View view, Editable editable, boolean isTrigger) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFormulaAfterTextChanged(lstObject, mapObjectIdx, view, editable.toString(), isTrigger);
            }
        }

        @Override
        public void runForumla_onFocusChange(View view, boolean hasFocus) {
            if (dynamicDataObject != null) {
                dynamicDataObject.runFormulaOnFocusChange(lstObject, mapObjectIdx, view, hasFocus);
            }
        }

        @Override
        public void onTableLoadDataFinish(String aTableSN) {
            // A finished table load counts as a finished initial load.
            schedule_note_dynamicpage.this.procInitLoadFinish(true);
        }

        @Override
        public void showImageItem(View view, String aItemID) {
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imageView != null) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageItem.imageView = " + imageView.hashCode());
                DownloadConfig downloadConfig = new DownloadConfig(isCrashRecover, mapFormAttach_Server, mapFormAttach_FromServer_PreFill, downFileTrigerType);
                imageAttachRunner.showImage(imageView, view, aItemID, downloadConfig);
                return;
            }
            // Without the main image view tag there is nothing to draw into, so only a warning is
            // logged.
            TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "showImageItem.imageView is null，無法顯示圖片");
        }

        @Override
        public void showTableImageItem(View view, String aTableSN, String aItemID, boolean aIsCrashRecover) {
            DownloadConfig downloadConfig = new DownloadConfig(aIsCrashRecover, mapFormAttach_Server, mapFormAttach_FromServer_PreFill, downFileTrigerType);
            imageAttachRunner.showTableImage(view, aTableSN, aItemID, downloadConfig);
        }

        @Override
        public void setImageItemOnClick(View view, ItemDynamicItems aItem, boolean isOriginal) {
            // Clicks arriving within the check interval are dropped, so a double tap does not open
            // two pickers.
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // Per-pick state is reset so a previous pick's attachment, path or watermark data is
            // not carried into this one.
            gItemFormAttach = null;
            sGetPhotoItemPath = null;
            sGetPhotoItemPathArray = null;

            if (infoItemAppWaterMarkData != null
                    && infoItemAppWaterMarkData.data != null
                    ) {
                infoItemAppWaterMarkData.data.clear();
            }

            isHasLocation = false;
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (imageView == null) {
                return;
            }
            // A missing read-only tag is treated like read-only: the image can only be viewed,
            // never replaced.
            if (imageView.getTag(R.id.tag_item_isReadonly) != null) {
                if (((Boolean) imageView.getTag(R.id.tag_item_isReadonly)).booleanValue()) {
                    imageAttachRunner.triggerShowImage(imageView, false);
                    return;
                }
            } else {
                imageAttachRunner.triggerShowImage(imageView, false);
                return;
            }
            // 有圖片則點選後檢視，否則執行新增
            if (imageView.getDrawable() != null) {
                imageAttachRunner.triggerShowImage(imageView, false);
            } else {
                if (isCanAttachFile) {
                    mImageViewPhoto = imageView;
                    HashMap<String, String> mapAtt = aItem.getItem_attrsMap();

                    if (mapAtt != null) {
                        // When the item has no camera or album watermark setting, the default from
                        // WaterMarkSettings is filled in before it is copied into mapAttrWMSrc.
                        if (!mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                            mapAtt.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                        }
                        mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));
                        if (!mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                            mapAtt.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                        }
                        mapAttrWMSrc.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));
                    }

                    // The camera is used unless photo_src is exactly "1" (case-insensitive), which
                    // selects the album.
                    boolean isCamera = !mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.photo_src.getCode())
                            || !mapAtt.get(DynamicDataObject.DynamicObjectAttr.photo_src.getCode()).equalsIgnoreCase("1");

                    // Watermark text, color and size are read only when the camera or album
                    // watermark flag is "Y".
                    if (mapAttrWMSrc.size() > 0) {
                        if ((mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()).equalsIgnoreCase("Y"))
                                || mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y")) {
                            if (mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                String mark = mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                infoItemAppWaterMarkData = new InfoItemAppWaterMarkData();
                                infoItemAppWaterMarkData.data.addAll(new ItemAppWaterMark(mark).getItemAppWaterMarkData());
                                // A location fix is needed only when the watermark text contains
                                // the "|sys|[location]" token.
                                isHasLocation = mark != null ? mark.contains("|sys|[location]") : false;
                            }
                            if (mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode())
                                    && !isEmptyString(mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()))) {
                                String aColor_val = aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                // The color is saved as an app parameter rather than on the
                                // watermark data object.
                                appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, aColor_val, true, false);
                            }
                            if (mapAtt.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode())
                                    && !isEmptyString(mapAtt.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()))) {
                                String aColor_Size = aItem.getItem_attrsMap().get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());
                                // The size is applied only when watermark data was built above and
                                // the value is numeric, so a bad size leaves the previous one.
                                if (infoItemAppWaterMarkData != null && AppUtility.isNumericAndPoint(aColor_Size)) {
                                    infoItemAppWaterMarkData.watermark_size = Float.parseFloat(aColor_Size);
                                }
                            }
                        }
                    }

                    // A missing no-compress tag means the photo is compressed.
                    boolean _noCompress = (view.getTag(R.id.tag_item_photo_no_compress) != null)
                            ? ((Boolean) view.getTag(R.id.tag_item_photo_no_compress)).booleanValue() : false;
                    doPickPhotoAction(isCamera, isOriginal, _noCompress);
                } else {
                    showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                }
            }
        }

        @Override
        public void setFixedImageOnClick(View view) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            imageAttachRunner.triggerShowImage(view, true);
        }

        @Override
        public void setTableImageOnClick(View view) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setTableImageOnClick");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aImageView!=null" + (view != null));
            ImageView imageView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (!imageAttachRunner.isImageLoading(imageView) && imageView != null) {
                imageAttachRunner.triggerShowImage(imageView, false);
            }
        }

        @Override
        public void showFixedImage(ImageView imageView) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showFixedImage");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "imageView is null = " + (imageView == null));
            if (imageView != null) {
                // The fixed image's file id comes from the view tag; an empty id leaves the view
                // untouched.
                String mFID = (String) imageView.getTag(R.id.tag_fixed_img_file_id);
                if (!isEmptyString(mFID)) {
                    String FilePath = imageFileUtility_formfix.getBigPhotoPath() + "/" + mFID;
                    ItemFormAttach mItem = new ItemFormAttach();

                    mItem.setFile_id(mFID);
                    mItem.setForm_sn(itemJobForm.getJob_sn());
                    mItem.setForm_id(itemJobForm.getForm_id());
                    mItem.setReply_user_id("");
                    mItem.setAtt_path(mFID);
                    mItem.setAtt_url(AppUtility.dataprocess.getAttachUrl(mFID));
                    mItem.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(mFID));
                    mItem.setAtt_desc("");
                    mItem.setApp_is_download("N");
                    mItem.setApp_is_download_tb("N");
                    mItem.setApp_is_upload("Y");
                    mItem.setApp_sourcepath("");

                    // A file already in the fixed-image folder is shown at once and marked as
                    // downloaded; otherwise a load request is queued.
                    if (ImageFileUtility.fileExists(FilePath)) {
                        Drawable ph = imageFileUtility_formfix.getSmallDrawable(mFID);
                        imageView.setImageDrawable(ph);
                        mItem.setApp_is_download("Y");
                        mItem.setApp_is_download_tb("Y");
                    } else {
                        ItemLoadImage mItemLoadImage = new ItemLoadImage();
                        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isFormFixedImage);
                        mItemLoadImage.setItemAtt(mItem);
                        mItemLoadImage.setView(imageView);
                        Drawable ph;
                        try {
                            ph = ContextCompat.getDrawable(mContext, R.drawable.loadingimg);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        } catch (OutOfMemoryError ev) {
                            ph = ContextCompat.getDrawable(mContext, R.drawable.loadfail);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        // The load id is the index the request gets in lstItemLoadImage; with 3
                        // queued requests it is "3", matching the slot of the add below.
                        imageView.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                        lstItemLoadImage.add(mItemLoadImage);
                    }
                    imageView.setTag(R.id.tag_image_data, mItem);
                }
            }
        }

        //set a event for file attach
        @Override
        public void setFileItemOnClick(View view) {
            if (view != null) {
                ItemAppFile itemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                // The click goes on when the item is editable, or when it is read-only but already
                // holds a file that can be opened.
                if (view.getTag(R.id.tag_item_isReadonly) == null ||
                        (!((Boolean) view.getTag(R.id.tag_item_isReadonly)).booleanValue() || itemAppFile != null)) {
                    mFileView = view;
                    gItemAppFile = null;
                    // An attached file is opened for its file actions instead of starting a new
                    // pick.
                    if (itemAppFile != null) {
                        gItemAppFile = itemAppFile;
                        callFileProcess(itemAppFile);
                    } else if (isCanAttachFile) {
                        String fileSrcVal = null;
                        if (view.getTag(R.id.tag_file_src_type) instanceof String) {
                            fileSrcVal = (String) view.getTag(R.id.tag_file_src_type);
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "fileSrcVal: " + fileSrcVal);
                        // An unknown or missing source type keeps the file action type from the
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

                        List<String> ungrantedPermissions = new ArrayList<>();
                        // Only API level 28 and lower need the external-storage write permission;
                        // later versions pick the file straight away.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ungrantedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        if (!ungrantedPermissions.isEmpty()) {
                            String[] permissionArray = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
                            // The pick is not started here; the request code 7002 lets the
                            // permission result tell this request apart.
                            ActivityCompat.requestPermissions(schedule_note_dynamicpage.this, permissionArray, 7002);
                        } else {
                            doPickFileAction(fileActionType);
                        }
                    } else {
                        showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                    }
                }
            }
        }

        @Override
        public void setFileItemObject(View view, final String valctText) {
            ItemAppFile mItemAppFile = null;
            String[] vals = null;

            LinearLayout vwMain = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (vwMain != null) {
                if (!isEmptyString(valctText)) {
                    vals = dynamicDataObject.splitValue(valctText);

                    String aFile_id = "";
                    if (vals != null) {
                        aFile_id = vals[0];
                    }
                    if (!isEmptyString(aFile_id)) {
                        // The file record is looked up in this order: this page's file list, the
                        // view's own tag, the cache or base database, then the files from the
                        // server.
                        if (lstItemAppFile != null) {
                            for (ItemAppFile item : lstItemAppFile) {
                                if (item.getFile_id().equalsIgnoreCase(aFile_id)) {
                                    mItemAppFile = item;
                                    break;
                                }
                            }
                        }
                        if (mItemAppFile == null) {
                            mItemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                            if (mItemAppFile == null) {
                                // After a crash recovery the record is read from the cache
                                // database instead of the base database.
                                if (isCrashRecover) {
                                    mItemAppFile = AppUtility.cacheDBHelper.getCachedAppFile(aFile_id);
                                } else {
                                    mItemAppFile = AppUtility.baseDBHelper.getAppFile(aFile_id);
                                }
                            }
                            if (mItemAppFile == null) {
                                if (mapItemAppFile_Server.size() > 0) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get itemFormAttach from mapItemAppFile_Server");
                                    if (mapItemAppFile_Server.containsKey(aFile_id)) {
                                        mItemAppFile = mapItemAppFile_Server.get(aFile_id);

                                    }
                                }
                            }
                        }
                        // With no stored record, a new one waiting for upload is built from the
                        // split value parts.
                        if (mItemAppFile == null) {
                            mItemAppFile = new ItemAppFile();
                            mItemAppFile.setFile_id(vals[0]);
                            mItemAppFile.setFile_name(vals[1]);
                            mItemAppFile.setFile_size(vals[2]);
                            mItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(vals[0]));
                            mItemAppFile.setAtt_desc("");
                            mItemAppFile.setFile_cache_path("");
                            mItemAppFile.setFile_job_sn(strJobSN);
                            mItemAppFile.setFile_trace_sn("");
                            mItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
                            mItemAppFile.setFile_form_id(itemJobForm.getForm_id());
                            mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFile.setApp_orderby(0);
                            mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date(System.currentTimeMillis())));
                        }
                    }
                }

                TextView vwHint = (TextView) vwMain.getTag(R.id.tag_file_view_hint_obj);
                ImageView vwDelIcon = (ImageView) vwMain.getTag(R.id.tag_file_view_delicon_obj);
                TextView vwFileName = (TextView) vwMain.getTag(R.id.tag_file_view_filename_obj);
                TextView vwFileSize = (TextView) vwMain.getTag(R.id.tag_file_view_filesize_obj);

                if (mItemAppFile != null) {
                    // Without an image file utility the item is shown empty even when a record was
                    // found.
                    if (imageFileUtility != null) {
                        // A clone is stored so later edits to the list record do not change the
                        // view's data.
                        view.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                        if (vwFileName != null) {
                            vwFileName.setText(mItemAppFile.getFile_name());
                            vwFileName.setVisibility(View.VISIBLE);
                        }
                        if (vwFileSize != null) {
                            vwFileSize.setText(mItemAppFile.getFile_size());
                            vwFileSize.setVisibility(View.VISIBLE);
                        }
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.VISIBLE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);

                        vwMain.setVisibility(View.VISIBLE);
                    } else {
                        view.setTag(R.id.tag_file_view_filedata, null);
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.GONE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.VISIBLE);

                        if (vwFileName != null) {
                            vwFileName.setText("");
                        }
                        if (vwFileSize != null) {
                            vwFileSize.setText("");
                        }

                        vwMain.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    if (vwDelIcon != null)
                        vwDelIcon.setVisibility(View.GONE);
                    if (vwHint != null)
                        vwHint.setVisibility(View.VISIBLE);
                    if (vwFileName != null) {
                        vwFileName.setText("");
                    }
                    if (vwFileSize != null) {
                        vwFileSize.setText("");
                    }

                    vwMain.setVisibility(View.INVISIBLE);
                }

                // A read-only item hides its delete icon and hint, and stays enabled only when it
                // has a file to open.
                if (view.getTag(R.id.tag_item_isReadonly) != null) {
                    if (((Boolean) view.getTag(R.id.tag_item_isReadonly)).booleanValue()) {
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.GONE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);

                        if (mItemAppFile != null) {
                            view.setEnabled(true);
                        } else {
                            view.setEnabled(false);
                        }
                    }
                }
            }
        }

        @Override
        public void setFileItemDetete(View view) {
            if (view != null) {
                mFileView = view;
                // The removed file is recorded in lstDelAppFile by clearFileView.
                dynamicDataObject.clearFileView(view, lstDelAppFile);
                gItemAppFile = null;
            }
            // The form counts as changed even when no view was given.
            isDataUpdate = true;
        }

        @Override
        public void showTableFileItem(View view, final String aTableSN, final String valctText, final boolean aIsCrashRecover) {
            ItemAppFile mItemAppFile = null;
            String[] vals = null;

            LinearLayout vwMain = (LinearLayout) view.getTag(R.id.tag_file_view_main_obj);
            if (vwMain != null) {
                TextView vwHint = (TextView) vwMain.getTag(R.id.tag_file_view_hint_obj);
                ImageView vwDelIcon = (ImageView) vwMain.getTag(R.id.tag_file_view_delicon_obj);
                TextView vwFileName = (TextView) vwMain.getTag(R.id.tag_file_view_filename_obj);
                TextView vwFileSize = (TextView) vwMain.getTag(R.id.tag_file_view_filesize_obj);

                if (!isEmptyString(valctText)) {
                    vals = dynamicDataObject.splitValue(valctText);

                    String aFile_id = "";
                    if (vals != null) {
                        aFile_id = vals[0];
                    }

                    List<ItemAppFile> mTableListAppFile = null;
                    // -1 means the file id is not yet in the table's list, so the record is
                    // appended; otherwise the found slot is replaced.
                    int ItemAppFilePos = -1;
                    if (mapTableItemAppFile.containsKey(aTableSN)) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.containsKey(aTableSN)=" + aTableSN);
                        mTableListAppFile = mapTableItemAppFile.get(aTableSN);
                    } else {
                        mTableListAppFile = new ArrayList<>();
                    }
                    for (int i = 0; i < mTableListAppFile.size(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemAppFile.getFile_id()=" + mTableListAppFile.get(i).getFile_id());
                        if (mTableListAppFile.get(i).getFile_id().equalsIgnoreCase(aFile_id)) {
                            mItemAppFile = mTableListAppFile.get(i);
                            ItemAppFilePos = i;
                            break;
                        }
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showTableFileItem.mItemAppFile is null=" + (mItemAppFile == null));
                    if (mItemAppFile == null) {
                        mItemAppFile = (ItemAppFile) view.getTag(R.id.tag_file_view_filedata);
                        if (mItemAppFile == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get mItemAppFile from DB");
                            // The crash-recover flag comes from the caller here, not from the
                            // activity field.
                            if (aIsCrashRecover) {
                                mItemAppFile = AppUtility.cacheDBHelper.getCachedAppFile(aFile_id);
                            } else {
                                mItemAppFile = AppUtility.baseDBHelper.getAppFile(aFile_id);
                            }
                            if (mItemAppFile == null) {
                                if (mapItemAppFile_Server.size() > 0) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "get itemFormAttach from mapItemAppFile_Server");
                                    if (mapItemAppFile_Server.containsKey(aFile_id)) {
                                        mItemAppFile = mapItemAppFile_Server.get(aFile_id);

                                    }
                                }
                            }
                        }
                        if (mItemAppFile == null) {
                            mItemAppFile = new ItemAppFile();
                            mItemAppFile.setFile_id(vals[0]);
                            mItemAppFile.setFile_name(vals[1]);
                            mItemAppFile.setFile_size(vals[2]);
                            mItemAppFile.setAtt_url(AppUtility.dataprocess.getAttachUrl(vals[0]));
                            mItemAppFile.setAtt_desc("");
                            mItemAppFile.setFile_cache_path("");
                            mItemAppFile.setFile_job_sn(strJobSN);
                            mItemAppFile.setFile_trace_sn("");
                            mItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
                            mItemAppFile.setFile_form_id(itemJobForm.getForm_id());
                            mItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
                            mItemAppFile.setApp_orderby(0);
                            mItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date(System.currentTimeMillis())));
                        }

                    }

                    if (ItemAppFilePos == -1) {
                        mTableListAppFile.add(mItemAppFile);
                    } else {
                        mTableListAppFile.set(ItemAppFilePos, mItemAppFile);
                    }
                    // Put back every time, so a table seen for the first time gets its new list
                    // stored.
                    mapTableItemAppFile.put(aTableSN, mTableListAppFile);
                }

                if (mItemAppFile != null) {
                    if (imageFileUtility != null) {
                        view.setTag(R.id.tag_file_view_filedata, mItemAppFile.buildClone());
                        view.setEnabled(true);
                        if (vwFileName != null) {
                            vwFileName.setText(mItemAppFile.getFile_name());
                            vwFileName.setVisibility(View.VISIBLE);
                        }
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);
                        vwMain.setVisibility(View.VISIBLE);

                    } else {
                        view.setTag(R.id.tag_file_view_filedata, null);
                        view.setEnabled(false);
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.GONE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);
                        if (vwFileName != null) {
                            vwFileName.setText("");
                        }
                        if (vwFileSize != null) {
                            vwFileSize.setText("");
                        }
                        vwMain.setVisibility(View.INVISIBLE);
                    }
                } else {
                    view.setTag(R.id.tag_file_view_filedata, null);
                    view.setEnabled(false);
                    if (vwDelIcon != null)
                        vwDelIcon.setVisibility(View.GONE);
                    if (vwHint != null)
                        vwHint.setVisibility(View.GONE);
                    if (vwFileName != null) {
                        vwFileName.setText("");
                    }
                    if (vwFileSize != null) {
                        vwFileSize.setText("");
                    }
                    vwMain.setVisibility(View.INVISIBLE);
                }

                if (view.getTag(R.id.tag_item_isReadonly) != null) {
                    if (((Boolean) view.getTag(R.id.tag_item_isReadonly)).booleanValue()) {
                        if (vwDelIcon != null)
                            vwDelIcon.setVisibility(View.GONE);
                        if (vwHint != null)
                            vwHint.setVisibility(View.GONE);

                        if (mItemAppFile != null) {
                            view.setEnabled(true);
                        } else {
                            view.setEnabled(false);
                        }
                    }
                }

            }

        }

        @Override
        public void setTableEdit(ItemDynamicTableRow _itemOwnerRow, ItemDynamicSections _itemOwnerSection, TableLayout _aTableLayout,
                                 TableRow _aTableRow, HashMap<String, ItemDynamicTable> _mapTableValue, boolean _isEditEnable, String _aTableSN, int _btnType) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // true for a new row or for an existing row that is force-locked
            boolean mIsNewOrLockedRow = true, isDefaultCreate = true;

            // The table map from the caller replaces the activity's own before either editor
            // opens.
            mapTableValue = _mapTableValue;
            if (_aTableRow != null) {
                isDefaultCreate = false;
                // For an existing row the locked flag follows the row's ForceLock value "Y".
                mIsNewOrLockedRow = _itemOwnerRow.getRow_ForceLock().equalsIgnoreCase("Y");
            }

            // The title edit icon opens the batch editor; any other button edits a single row.
            if (_btnType == R.id.tag_title_edit_icon) {
                showEidtBatchView(false, _itemOwnerRow, _itemOwnerSection, mIsNewOrLockedRow, _isEditEnable, isDefaultCreate, _aTableSN, _mapTableValue);
            } else {
                showEidtTableRowView(_itemOwnerRow, _itemOwnerSection, mIsNewOrLockedRow, _isEditEnable, isDefaultCreate, _aTableSN);
            }
        }

        @Override
        public void setMapTableImageChange(String aTableSN) {
            // Pending work on the executor is stopped before the table images are reloaded; after
            // shutdownNow the executor accepts no new tasks.
            service.shutdownNow();
            imageAttachRunner.reloadTableImage(aTableSN);
        }

        @Override
        public void setMapTableOnChange(HashMap<String, ItemDynamicTable> _mapTableValue, HashMap<String, TableLayout> _mapTableObject,
                                        HashMap<String, String> _mapColObjTableSn) {
            mapTableValue = _mapTableValue;
            mapTableObject = _mapTableObject;
            mapColObjTableSn = _mapColObjTableSn;
        }

        @Override
        public void setRadioDataNotFind(String msg) {
            // The passed message is not shown; a fixed no-match text is used instead.
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setQueryExendDBFail(String _Msg) {
            // The failure message is shown cut to at most 100 characters.
            showToastByMaxLen(_Msg, 100);
        }

        @Override
        public void setQRCodeScanOnClick(EditText editText) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            // The text box is kept so the scan result can be written into it.
            mEditText = editText;
            showQRcodeScan();
        }

        @Override
        public void setLocateOnClick(EditText editText) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            DeviceInfoUtility.TimeSecurityChecker.TimeCheckOutcome checkResult = checkServerTimeByLastResultOffline(mContext, null);
            boolean isAuto = isTimeZoneAuto(mContext);

            // Punch-time checking applies only when the user has that permission.
            if (isUserPermissionEnable(ItemPermission.PermissionKey.form_chk_punch_time)) {
                // A manual time zone or a suspicious offline time check blocks the location step;
                // the time check message takes precedence over the time zone one.
                if (!isAuto || (checkResult != null && checkResult.suspicious)) {
                    String Msg = getResources().getString(R.string.err_TimeZoneAutoErr);
                    if (checkResult != null && checkResult.suspicious) {
                        Msg = getLastCheckDecisionErrMsg(mContext, checkResult);
                    }
                    alertDialogHelper.showMessageDialog(
                            getResources().getString(R.string.dlg_ErrorTitle),
                            Msg,
                            false,
                            AlertDialogHelper.MessageType.alert
                    );
                    return;
                }
            }
            // The target text box is saved only after the checks pass, so a blocked click leaves
            // the previous target.
            mEditText = editText;
            getMapLocation(null, MapType.DynamicSetRoadScope);
        }

        //event for Signature
        @Override
        public void setSignatureOnClick(View view, ItemDynamicItems dynamicItem) {
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            ImageView vw_mView = (ImageView) view.getTag(R.id.tag_image_view_main);
            if (vw_mView != null) {
                String resignType = (String) vw_mView.getTag(R.id.tag_sinature_type);
                if (resignType == null) {
                    resignType = "";
                }
                // Sign type "1" may only be signed once the rest of the form is complete.
                if (resignType.equalsIgnoreCase("1")) {
                    if (isWriteFinishWithoutSign()) {
                        showSignature(dynamicItem.getItem_title(), resignType);
                        // The signature view is remembered so the finished signature can be placed
                        // into it.
                        mImageViewSignature = vw_mView;
                    } else {
                        // A number field error is reported first; a table minimum-rows error comes
                        // next, and with neither a plain toast is shown.
                        if (mNumberFieldError != null) {
                            String dialogMsg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish_number) + "\n" + mNumberFieldError.getErrtrace();
                            alertDialogHelper.showMessageDialog(
                                    getResources().getString(R.string.dlg_WarnTitle),
                                    dialogMsg,
                                    false,
                                    AlertDialogHelper.MessageType.alert
                            );
                        } else {
                            String dialogMsg = getResources().getString(R.string.dynamicpage_msg_Sign_data_not_finish);
                            if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                                dialogMsg += "\n" + mTableMinRowsError;
                                alertDialogHelper.showMessageDialog(
                                        getResources().getString(R.string.dlg_WarnTitle),
                                        dialogMsg,
                                        false,
                                        AlertDialogHelper.MessageType.alert
                                );
                            } else {
                                showToast(dialogMsg, Gravity.BOTTOM);
                            }
                        }
                    }
                } else {
                    showSignature(dynamicItem.getItem_title(), resignType);
                    mImageViewSignature = vw_mView;
                }
            }
        }
    };



    /**
     * Declared final with no initializer, so Java requires it to be assigned exactly once in a
     * static initializer of this class.
     */
    public static final String TAG = schedule_note_dynamicpage.class.getSimpleName();
    /**
     * Static and not final, so every instance of this screen shares one value, and it lasts as
     * long as the class stays loaded.
     */
    private static String PHOTO_DIR = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";

    // 纪录当前在等待的读取，待读取完成后再统一开放使用者介面
    private List<String> lstProcLoading = new ArrayList<String>();

    /**
     * 檔案選取模式
     */
    private PickMediaPickerCore.PickMode nowACTION_PICK = PickMediaPickerCore.PickMode.SINGLE;

    private Handler handler_Dialog = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (null != alertdig) {
                        alertdig.dismiss();
                    }
                    ItemListData iList = ItemListData.convStringToItem(bundle.getString("data"));

                    // Dialog keys: "0" camera, "1" gallery, "2" camera original, "3" gallery
                    // original. Keys "2" and "3" switch off processing.
                    if (iList.getKey().equalsIgnoreCase("2") || iList.getKey().equalsIgnoreCase("3")) {
                        isOriginal_g = true;
                    } else {
                        isOriginal_g = false;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal_g);

                    if (iList.getKey().equalsIgnoreCase("0") || iList.getKey().equalsIgnoreCase("2")) {
                        // The camera is only used when external storage reports "mounted", because
                        // the photo is written under external storage.
                        if (Environment.getExternalStorageState().equals("mounted")) {
                            doTakePhoto();
                        } else {
                            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle), getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (iList.getKey().equalsIgnoreCase("1") || iList.getKey().equalsIgnoreCase("3")) {
                        doPickPhotoFromGallery();
                    }
                    return;
                case 2004:
                    if (null != alertdig) {
                        alertdig.dismiss();
                    }
                    return;
            }
        }
    };

    private Handler handler_file_picker_Dialog = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (null != alertdig) {
                        alertdig.dismiss();
                    }
                    ItemListData iList = ItemListData.convStringToItem(bundle.getString("data"));
                    // Key "1" opens file selection; any other key records a video.
                    if (iList.getKey().equalsIgnoreCase("1")) {
                        showFileSelect();
                    } else {
                        doTakeVideo();
                    }
                    return;
                case 2004:
                    if (null != alertdig) {
                        alertdig.dismiss();
                    }
                    return;
            }
        }
    };

    //點擊取消，取消取得定位的動作
    DialogInterface.OnCancelListener canceleInitLocationListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    private String gsG_Form_id = "";

    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {

        @Override
        public void onDownLoadFail(String form_id, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void onDownLoadFinish(String form_id, ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");

            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode mCode, ItemAppStatus mItemAppStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no network, a DB file already pending for this form is swapped in
                    // instead of showing stale data.
                    boolean isDownLoadDBFail = AppUtility.baseDBHelper.isDbVersionWaiting(gsG_Form_id);
                    if (isDownLoadDBFail) {
                        swapDBFile(gsG_Form_id);
                        return;
                    } else {
                        if (null != rateDialog && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }
                        // if user choose only syncdb, show the message
                        if (isOnlySyncDB && mItemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                            showToast(mItemAppStatus.getMsg(), 17);
                        }

                        showData(NowApiJobStatus.syncDB.name());
                    }

                }
            });
        }

        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    // A failed download stops here with an error, before the retry or display
                    // steps run.
                    boolean isDownLoadDBFail = AppUtility.baseDBHelper.isFormDbUpdateNeeded(gsG_Form_id, true);
                    if (isDownLoadDBFail) {
                        if (null != rateDialog && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }
                        showExtendErrorFromDownLoad("");
                        return;
                    }

                    // Items that were not found get one retry through dynamicDataObject, and
                    // showData is deferred until that retry finishes.
                    if (null != lstErrorItemNotFound && lstErrorItemNotFound.size() > 0) {
                        dynamicDataObject.callExtendDBTextChangeRetry(lstErrorItemNotFound);
                        return;
                    }
                    showData(NowApiJobStatus.syncDB.name());

                    if (null != rateDialog && rateDialog.isDialogShowing()) {
                        rateDialog.closeAllRateDialog();
                    }

                }
            });
        }

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstItemSqlite_ver) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus mItemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            reLoginBack(schedule_note_dynamicpage.this, handler, false, isReLoginCall);
        }

        @Override
        public void setRate(int intRate, final AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + intRate);
            // The first rate update opens the progress dialog and clears the other loading
            // indicators; later updates only move the bar for that task code.
            if (null != rateDialog) {
                if (rateDialog.isDialogShowing()) {
                    rateDialog.setRateForTask(mCode, intRate);
                } else {
                    rateDialog.showProgressDialogForCode("", mCode, getResources().getString(R.string.src_uti_msgLoadFormUseDB), 0, intRate);
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (null != rateDialog && rateDialog.isDialogShowing()) {
                rateDialog.closeRateDialogForTask(mCode);
            }
        }
    };

    ActivityResultLauncher<Intent> mGetResult;

    public schedule_note_dynamicpage() {
        // registerForActivityResult is called from the constructor because it must be registered
        // before the activity is started.
        mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mGetResult.onActivityResult");
                int resultCode = result.getResultCode();
                Intent data = result.getData();
                // Only the custom result code 1100 with a non-null Intent counts as a picked file;
                // any other code, including a cancel, leaves intentResult unchanged.
                if (resultCode == 1100 && data != null) {
                    runGetFileItem(data);
                    intentResult = data;
                }
            }
        );
    }

    /**
     * Copies a server attachment into local storage by file id. A form attachment takes
     * precedence: if the id is in mapFormAttach_Server, mapItemAppFile_Server is not touched. If
     * the id is in neither map, nothing happens.
     */
    private void CopyFile(String strFileID, HashMap<String, ItemFormAttach> mapFormAttach_Server, HashMap<String, ItemAppFile> mapItemAppFile_Server) {
        if (mapFormAttach_Server.containsKey(strFileID)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapFormAttach_Server.strFileID=" + strFileID);
            // The entry is marked as downloaded (thumbnail and full) and its path is set to the
            // bare id, which matches the name used for destFile below.
            mapFormAttach_Server.get(strFileID).setApp_is_download("Y");
            mapFormAttach_Server.get(strFileID).setApp_is_download_tb("Y");
            mapFormAttach_Server.get(strFileID).setAtt_path(strFileID);
            String destFile = imageFileUtility.getBigPhotoPath() + "/" + strFileID;
            ImageFileUtility.copyFile(mapFormAttach_Server.get(strFileID).getApp_sourcepath(), destFile);
            imageFileUtility.addFile(strFileID);
            return;
        }
        if (mapItemAppFile_Server.containsKey(strFileID)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapItemAppFile_Server.strFileID=" + strFileID);
            String strSaveFilePath = ImageFileUtility.getSaveFilePath(this, mapItemAppFile_Server.get(strFileID).getFile_id(), mapItemAppFile_Server.get(strFileID).getFile_name());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "GetAttachFile.mapItemAppFile_Server.strSaveFilePath=" + strSaveFilePath);
            String strCachePath = imageFileUtility.getCachePath(strFileID);
            ImageFileUtility.copyFile(strSaveFilePath, strCachePath);
            mapItemAppFile_Server.get(strFileID).setFile_cache_path(strCachePath);
        }
    }

    private void addHighPriorityDownloadDBFile(String form_id) {
        addHighPriorityDownload(form_id);
    }

    /**
     * Copies a picked image into the form's big and small photo folders and fills gItemFormAttach.
     * Returns "" on success, otherwise a user-facing error message; the "(im)" and "(path)"
     * suffixes tell the two precondition failures apart.
     */
    private String addImage(final String strImagePath) {
        if (null == imageFileUtility) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.imageFileUtility==null");
            return getResources().getString(R.string.err_System_default) + "(im)";
        }
        if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.isEmptyString(strImagePath)");
            return getResources().getString(R.string.err_System_default) + "(path)";
        }
        // A content Uri is parsed as it is. Anything else is treated as a file system path and
        // wrapped with Uri.fromFile.
        boolean isScopedUri = MediaUtilsDependence.isNonNullContentUri(strImagePath);
        Uri uri = null;
        File destFil = null;
        if (isScopedUri) {
            uri = Uri.parse(strImagePath);
        } else {
            destFil = new File(strImagePath);
            uri = Uri.fromFile(destFil);
        }

        // 通知媒體掃描器此圖檔
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        String sourceFileFormat = "";
        String msgResult = "";
        if (!isEmptyString(msgResult)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.(!isEmptyString(msgResult))");
            return msgResult;
        }
        if (isScopedUri) {
            String mimeType = "";
            // On API levels below Q mimeType stays "", so whether a content Uri passes depends
            // only on how the whitelist treats an empty type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ScopedMediaProvider scopedFileProvider = new ScopedMediaProvider(mContext);
                mimeType = scopedFileProvider.getMimeType(uri);
            }
            if (MediaUtilsDependence.isMimeTypeInWhiteList(mimeType)) {
                msgResult = "";
            } else {
                msgResult = getResources().getString(R.string.schedule_note_photo_err_format_not_match
                        , MediaUtilsDependence.getWhiteListForExtString());
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
        } else {
            sourceFileFormat = strImagePath.toUpperCase();
            int pos = sourceFileFormat.lastIndexOf(".");
            // pos > 0 requires a dot that is not the first character, so a name like ".jpg" or one
            // with no dot gets the format error.
            if (pos > 0) {
                if (MediaUtilsDependence.isWhiteListedExtension(sourceFileFormat)) {
                    // The extension check runs on the whole upper-cased path, and only then is the
                    // path cut down to the text after the last dot, e.g. "/A/B.JPG" becomes "JPG".
                    // When the check fails, sourceFileFormat keeps the full path, but it is only
                    // used once msgResult is empty.
                    sourceFileFormat = sourceFileFormat.substring(pos + 1);
                    msgResult = "";
                } else {
                    msgResult = getResources().getString(R.string.schedule_note_photo_err_format_not_match
                            , MediaUtilsDependence.getWhiteListForExtString());
                }
            } else {
                msgResult = getResources().getString(R.string.schedule_note_photo_err_format_not_match
                        , MediaUtilsDependence.getWhiteListForExtString());
            }
        }
        // A random UUID is the file id and the base of the stored name, so repeated picks of the
        // same source never overwrite each other. For a content Uri sourceFileFormat stays "", so
        // the name ends with a bare dot.
        String fileid = UUID.randomUUID().toString();
        String strFileName = fileid + "." + sourceFileFormat;
        String destFile = imageFileUtility.getBigPhotoPath() + "/" + strFileName;
        String smallFile = imageFileUtility.getSmallPhotoPath() + "/" + strFileName;
        if (isEmptyString(msgResult)) {
            try {
                // When isOriginal_g is set (dialog keys "2" and "3"), the resize uses its default
                // settings instead of the 1080x1080, quality 70 processing.
                boolean isUseDefaultSetting = isOriginal_g;
                int newWidth = 1080;
                int newHeight = 1080;
                int quality = 70;
                AppUtility.dataprocess.resizeImageWithWaterMark(mContext, strImagePath, destFile, newWidth, newHeight, quality,
                        isUseDefaultSetting, infoItemAppWaterMarkData,
                        isGetInfoByEXIF, isFromCamera);
                destFil = new File(destFile);
                //small file
                AppUtility.dataprocess.resizeImage(mContext, destFil.getAbsolutePath(),
                        smallFile, 180, 320, 70, false);
            } catch (OutOfMemoryError e) {
                msgResult = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
            }
        }

        if (isEmptyString(msgResult)) {
            float fileSize = 0;
            // destFil is only null when the resize step never ran. Here it always points at the
            // big output, and a missing file reads as length 0.
            if (null != destFil) {
                fileSize = (float) destFil.length();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "addImage.fileSize=" + String.valueOf(fileSize));
            }
            // Reject an empty output or one over 20971520 bytes (20 MB, 20 * 1024 * 1024). Both
            // the big and the small copies are deleted so no orphan files remain.
            if (fileSize == 0f || fileSize > 20971520f) {
                msgResult = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                        FileUtility.formatFileSize(20971520L));
                ImageFileUtility.deleteFile(destFile);
                ImageFileUtility.deleteFile(smallFile);
            }
        }

        if (isEmptyString(msgResult)) {
            gItemFormAttach = new ItemFormAttach();
            gItemFormAttach.setFile_id(fileid);
            gItemFormAttach.setForm_sn(itemJobForm.getJob_sn());
            gItemFormAttach.setForm_id(itemJobForm.getForm_id());
            gItemFormAttach.setReply_user_id("");
            gItemFormAttach.setAtt_path(strFileName);
            gItemFormAttach.setAtt_url("");
            gItemFormAttach.setAtt_thumbnail("");
            gItemFormAttach.setAtt_desc("");
            gItemFormAttach.setApp_is_download_tb("Y");
            gItemFormAttach.setApp_is_download("Y");
            gItemFormAttach.setApp_is_upload("N");
            gItemFormAttach.setApp_imagesize(destFil.length());
            gItemFormAttach.setApp_sourcepath(strImagePath);


            // The new name is recorded so files added in this session can be tracked apart from
            // lstDelFile.
            lstNewFile.add(gItemFormAttach.getAtt_path());
            // The preview is updated on the UI thread because addImage may be called off it. The
            // null checks guard against the activity's views or utilities being cleared before the
            // Runnable runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != gItemFormAttach &&
                            null != imageFileUtility &&
                            null != mImageViewPhoto) {
                        // A clone is stored in the view tag so later edits to gItemFormAttach,
                        // which is replaced on every add, do not change the attachment shown here.
                        mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                        mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));

                        // These tagged views are expected to be set on mImageViewPhoto beforehand;
                        // they are cast and used without null checks.
                        ImageView mDeImageView = ((ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon));
                        TextView mTextView = ((TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text));
                        TextView mOrginalImageView = ((TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original));

                        mDeImageView.setVisibility(View.VISIBLE);
                        mTextView.setVisibility(View.GONE);

                        if (imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path())) {
                            mOrginalImageView.setVisibility(View.VISIBLE);
                        } else {
                            mOrginalImageView.setVisibility(View.GONE);
                        }

                    }
                }
            });
        }
        return msgResult;
    }


    /**
     * 功 能：設定表單資料(Bundle):任務批次選單
     */
    private void bundleDataByDb(boolean hasBatchCrash, ItemDynamicTableRow td,
                              ItemDynamicSections ds, boolean bHiddenDel, boolean isFlow, boolean ModAdd,
                              String showSerial, HashMap<String, ItemDynamicTable> pick_value,
                              Map<String, List<ItemFormAttach>> pick_table_attach
            , Map<String, List<ItemAppFile>> pick_table_appfile
    ) {

        // Drops bundle data left over from an earlier launch, so the batch page only sees the keys
        // set here.
        this.clearBundleData();

        List lstT = new ArrayList();

        // The three form keys are only added when a job form is loaded, but the form key block
        // further down reads itemJobForm without that check.
        if (this.itemJobForm != null) {
            lstT.add(appMain.createTransaction("BUNDLE_FORM_SN", itemJobForm.getJob_sn()));
            lstT.add(appMain.createTransaction("BUNDLE_FORM_ID", itemJobForm.getForm_id()));
            lstT.add(appMain.createTransaction("BUNDLE_REPLY_USER_ID", ""));
        }

        lstT.add(appMain.createTransaction("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode()));

        lstT.add(appMain.createTransaction("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name()));
        lstT.add(appMain.createTransaction("BUNDLE_IMG_FORDER", strJobSN));

        lstT.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(td)));
        lstT.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(ds)));
        lstT.add(appMain.createTransaction("BUNDLE_DYNAMIC_HIDDEN_DEL", String.valueOf(bHiddenDel)));
        lstT.add(appMain.createTransaction("BUNDLE_ISFLOW", String.valueOf(isFlow)));
        lstT.add(appMain.createTransaction("BUNDLE_F_SHOW_SERIAL", showSerial));

        // Collect the item data for form
        lstT.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(itemJobForm)));
        lstT.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));

        // When a pick_ map argument is null, a one-entry map for this section is built from the
        // page's own tables. A null pick_value sends only the current section's table to the batch
        // page.
        String sectionsn = ds.getSection_sn();

        if (pick_value == null) {
            pick_value = new HashMap<String, ItemDynamicTable>();
            pick_value.put(sectionsn, mapTableValue.get(sectionsn));
        }
        String data = ItemDynamicTable.convMapToString(pick_value);

        lstT.add(appMain.createTransaction("BUNDLE_F_DATA_ADD", data));

        if (pick_table_attach == null) {
            pick_table_attach = new HashMap<String, List<ItemFormAttach>>();
            pick_table_attach.put(sectionsn, mapTableAttach.get(sectionsn));
        }
        String data_table_attach = ItemFormAttach.convMapListToString(pick_table_attach);
        lstT.add(appMain.createTransaction("BUNDLE_F_TableImageData", data_table_attach));

        if (pick_table_appfile == null) {
            pick_table_appfile = new HashMap<String, List<ItemAppFile>>();
            pick_table_appfile.put(sectionsn, mapTableItemAppFile.get(sectionsn));
        }
        String data_table_itemappfile = ItemAppFile.convMapListToString(pick_table_appfile);
        lstT.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", data_table_itemappfile));

        ItemAppFormKey itemDownFormDeta = new ItemAppFormKey();
        itemDownFormDeta.setForm_id(itemJobForm.getForm_id());
        itemDownFormDeta.setForm_sn(itemJobForm.getJob_sn());
        itemDownFormDeta.setReply_user_id(appMain.systemSettings.getUserId());
        itemDownFormDeta.setJob_sn(itemJobForm.getJob_sn());

        String cacheFormData = ItemAppFormKey.convItemToString(itemDownFormDeta);
        lstT.add(appMain.createTransaction("BUNDLE_ITEM_FORM_DATA",cacheFormData));

        // The crash-cache flag is only ever added as "true". When there is no crash, the key is
        // left out rather than set to false.
        if (hasBatchCrash) {
            lstT.add(appMain.createTransaction("BUNDLE_HAS_BATCH_CRASH_CACHE", String.valueOf(true)));
        }

        //image -----------------------------------------------------------------------------------
        if (pick_table_attach.containsKey(ds.getSection_sn()) && td != null) {
            List<ItemFormAttach> attach_data = pick_table_attach.get(ds.getSection_sn());
            List<ItemFormAttach> filter_attach_data = new ArrayList<ItemFormAttach>();

            if (td != null && td.getRow_col() != null) {
                if (attach_data != null) {
                    for (ItemDynamicTableCol tdc : td.getRow_col()) {
                        if (tdc.getCol_type() == ItemDynamicItems.ItemType.ImageItem && tdc.getCol_value() != null) {
                            for (ItemFormAttach attach : attach_data) {
                                if (tdc.getCol_value().equalsIgnoreCase(attach.getFile_id())) {
                                    filter_attach_data.add(attach);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // When the row has no columns or the section has no attachment list, an empty list is
            // still serialised and sent under this key.
            String data3 = ItemFormAttach.convListToString(filter_attach_data);
            lstT.add(appMain.createTransaction("BUNDLE_F_FormImageData", data3));
        }

        //file -----------------------------------------------------------------------------------
        if (pick_table_appfile.containsKey(ds.getSection_sn()) && td != null) {
            List<ItemAppFile> attach_data = pick_table_appfile.get(ds.getSection_sn());
            List<ItemAppFile> filter_attach_data = new ArrayList<ItemAppFile>();

            if (td != null && td.getRow_col() != null) {
                if (attach_data != null) {
                    for (ItemDynamicTableCol tdc : td.getRow_col()) {
                        if (tdc.getCol_type() == ItemDynamicItems.ItemType.FileItem && tdc.getCol_value() != null) {
                            for (ItemAppFile attach : attach_data) {
                                if (dynamicDataObject.isFirstValueEqual(tdc.getCol_value(), attach.getFile_id())) {
                                    filter_attach_data.add(attach);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            String data4 = ItemAppFile.convListToString(filter_attach_data);
            lstT.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", data4));
        }

        //Collect the item data
        dynamicDataObject.storeItemValues(lstObject);

        //----------------------------------------------------------------------------
        int iRow = 0;
        // For ADD, the row index is the current row count, so a section with 3 rows gives index 3,
        // the next free slot. A missing or empty table gives 0.
        if (ModAdd) {
            lstT.add(appMain.createTransaction("BUNDLE_ACTION", "ADD"));
            //取 row_seq
            if (mapTableValue.containsKey(ds.getSection_sn())) {
                ItemDynamicTable idt = mapTableValue.get(ds.getSection_sn());

                if (idt != null && idt.getTb_row() != null) {
                    iRow = idt.getTb_row().size();
                }
            }
        } else {
            lstT.add(appMain.createTransaction("BUNDLE_ACTION", "UPD"));

            //取 指定的 row
            if (mapTableValue.containsKey(ds.getSection_sn())) {
                ItemDynamicTable idt = mapTableValue.get(ds.getSection_sn());

                if (idt != null && idt.getTb_row() != null) {
                    int inx = 0;
                    for (ItemDynamicTableRow r : idt.getTb_row()) {
                        if (r.getRow_id().equalsIgnoreCase(td.getRow_id())) {
                            break;
                        }

                        inx++;
                    }
                    iRow = inx;
                }
            }
        }
        lstT.add(appMain.createTransaction("BUNDLE_ROW_INDEX", String.valueOf(iRow)));
        lstT.add(appMain.createTransaction("BUNDLE_JOBSN", strJobSN));
        HashMap extendMap = dynamicDataObject.collectSectionData(ds);
        lstT.add(appMain.createTransaction("BUNDLE_EXTEND_ARGS_VALUE", ItemShowData.convMapToString(extendMap)));
        // The batch page is opened last, after every bundle key has been added.
        appMain.openPage(report_dynamicpage_batch.TAG, lstT, false, 0);
    }


    private boolean callCopyAttachToCache(Context c, ItemAppFile attach, String path) {
        boolean isOK = false;
        // The copy is only tried when the source file exists. False means either a missing source
        // or a failed copy.
        if (ImageFileUtility.fileExists(path)) {
            if (imageFileUtility.copyFileToCache(c, attach.getFile_id(), attach.getFile_name(), path)) {
                isOK = true;
            }
        }
        return isOK;
    }

    private void callDownloadAttach(ItemFormAttach attach) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");
        String url = attach.getAtt_url();
        String tsSerial = attach.getFile_id();
        // Attachments are cached under form_id/file_id, while callDownloadFile uses
        // file_id/file_name. The two kinds of cached file are laid out differently.
        String attach_path = ImageFileUtility.getFilePathInCache(this, attach.getForm_id(), attach.getFile_id());
        attach.setApp_sourcepath(attach_path);
        // The attachment is recorded under its file_id before the download starts. A
        // button-triggered download goes into mapFormAttach_Server, anything else into the
        // pre-fill map. That map starts as null, so it must be created before a non-button
        // download.
        if (downFileTrigerType == DownFileTrigerType.ByButton) {
            mapFormAttach_Server.put(attach.getFile_id(), attach);
        } else {
            mapFormAttach_FromServer_PreFill.put(attach.getFile_id(), attach);
        }
        // Image downloads show no progress dialog, while file downloads below show a rate dialog.
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.none);
        getAttachFileTask.execute(url, tsSerial, attach_path);
    }

    private void callDownloadFile(ItemAppFile file) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadFile");
        String url = file.getAtt_url();
        String tsSerial = file.getFile_id();
        String file_path = ImageFileUtility.getFilePathInCache(this, file.getFile_id(), file.getFile_name());
        file.setFile_source_path(file_path);

        if (mapItemAppFile_Server != null) {
            mapItemAppFile_Server.put(file.getFile_id(), file);
        }

        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(url, tsSerial, file_path);
    }

    /**
     * 功 能 : 檢查檔案是否存在/已下載
     */
    private void callFileProcess(ItemAppFile file) {
        String errMsg = "";
        if (file != null) {
            boolean isOK = false;
            boolean existedAttch = false;
            boolean existedCache = false;

            if (ImageFileUtility.checkFileInCache(this, file.getFile_id(), file.getFile_name())) {
                isOK = true;
            } else {
                if (!isEmptyString(file.getFile_source_path()) && ImageFileUtility.fileExists(file.getFile_source_path())) {
                    existedAttch = true;
                    isOK = callCopyAttachToCache(this, file, file.getFile_source_path());
                } else if (!isEmptyString(file.getFile_cache_path()) && ImageFileUtility.fileExists(file.getFile_cache_path())) {
                    existedCache = true;
                    isOK = callCopyAttachToCache(this, file, file.getFile_cache_path());
                }
            }

            if (isOK) {
                showAttachAction(this, file);
            } else {
                // When a local copy existed but could not be copied, it is not downloaded again.
                // An error is shown instead.
                if (!existedAttch && !existedCache) {
                    if (!isEmptyString(file.getAtt_url())) {
                        callDownloadFile(file);
                        return;
                    }
                }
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
     * A status of "-1" returns the message as an error. A status of "0" shows it in an info dialog
     * and returns "". Any other status, or a null result, also returns "".
     */
    private String callSaveFileToSDCardDownload(ItemAppFile attach) {
        ItemAppStatus action_msg = saveFileToSDCardDownload(this, ImageFileUtility.getFilePathInCache(this, attach.getFile_id(), attach.getFile_name()), attach.getFile_name(), handler_SaveFile);
        String errMsg = "";
        String trueMsg = "";
        if (action_msg != null) {

            // 檔案動作訊息
            if (action_msg.getStatus().equalsIgnoreCase("-1")) {
                // 檔案動作訊息為失敗時
                errMsg = action_msg.getMsg();
            } else if (action_msg.getStatus().equalsIgnoreCase("0")) {
                // 檔案動作訊息為成功時
                trueMsg = action_msg.getMsg();
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), trueMsg, false, AlertDialogHelper.MessageType.info);
            }
        }
        return errMsg;
    }

    private void callSyncDBData(final String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData." + "sFormid" + sFormid);

        // The setup runs on a worker thread. Only the loading dialog is posted to the UI thread.
        // The job status and form id are set before the listener is registered and the download is
        // queued, so the listener sees this sync's state.
        new Thread() {
            @Override
            public void run() {
                nowApiJobStatus = NowApiJobStatus.syncDB;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                    }
                });
                gsG_Form_id = sFormid;
                setActionActivityOfflineDBObjectListener(mMyOfflineDBObjectListener);
                addHighPriorityDownloadDBFile(sFormid);
            }
        }.start();
    }

    private void cancelForm() {

        // New photo keys are deleted, except those that excludeDelPreImage returns. Those keys are
        // first removed from lstNewFile itself, so the list is changed in place.
        if (imageFileUtility != null) {
            lstNewFile.removeAll(excludeDelPreImage(lstNewFile));
            for (String originBindKey : lstNewFile) {
                imageFileUtility.deleteAllPhoto(originBindKey);
            }
        }
        // Result code 115 is what the caller receives when this form is cancelled.
        setResult(115);
        if (dynamicDataObject.countUtilities != null) {  //cancel 時，計算器可釋放
            dynamicDataObject.releaseCounter();
        }
        // The cached form data is cleared before finish, so reopening the form does not bring back
        // the cancelled data.
        clearCacheFormData();
        finish();
    }

    private void bundleLocationLaunchCamera() {
        // An empty location string is passed when the camera is launched without location text.
        bundleLocationLaunchCamera("");
    }

    private void cancleGetLocation() {
        // This does nothing unless location updates were started. Loading is closed and updates
        // are stopped before the camera opens.
        if (mdsLocationService != null) {
            closeLoading();
            mdsLocationService.stopLocationUpdates();
            if (myItemPlace != null) {
                // When a latitude was obtained but no address, the camera watermark gets the raw
                // "lat,lng" text, for example "25.03,121.56". In every other case, including an
                // address already set, it gets the user-cancel text.
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat())
                        && (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress()))) {
                    String sLocation = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(sLocation);
                } else {
                    bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                }
            } else {
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
            }
        }
    }

    /**
     * Identifies which operation opened the local loading indicator, so each one is closed by the
     * same key.
     */
    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    /**
     * Builds the form's answer list from the on-screen widgets and table rows and checks the
     * required fields. With isPreCheck true it only reports emTrue or emFalse and leaves
     * itemJobForm alone. Otherwise it stores the values on the form and sets isFinish to "Y" or
     * "N". A number that fails validation returns emNumberFail at once, and mNumberFieldError
     * holds the message.
     */
    private AppBaseActivity.emChkDynamicReportStatus checkFormData(boolean isDelete, boolean isPreCheck, boolean isChkNumber) {
        // Both error holders are reset on every call, so a message left from an earlier check
        // cannot reach the caller after this check passes.
        mNumberFieldError = null;
        mTableMinRowsError = null;
        dynamicDataObject.setCountOnClick( this.lstObject, this.mapObjectIdx );

        if (itemJobForm == null) {
            // itemJobForm is null
            return emChkDynamicReportStatus.emFail;
        }

        if (!isDelete) {
            if (isEmptyTrimString(itemJobForm.getForm_id()) ||
                    isEmptyTrimString(itemJobForm.getJob_sn())) {
                // form_id, job_sn is null
                itemJobForm.setIsFinish("E");
                // When form_id or job_sn is blank the form is marked "E". No other path uses that
                // state, and deletes skip this check.
                return emChkDynamicReportStatus.emFail;
            }
        }

        try {
            String itemValue = "";
            // Missing required fields and widgets of the wrong type do not stop the loop; they
            // only set this flag to 0. As a result every field is still collected into lstValue.
            int intChkResult = 1; // 1 = OK , 0 = Fail

            // This is rebuilt on each call because clearDataImageFromServer compares the server
            // files against this list. A stale entry would keep a deleted photo's file on disk.
            lstFormAttach.clear();  // 每次检查都做清空，把实际显示的照片放进来比较正确

            List<ItemJobFormValue> lstValue = new ArrayList<>();

            for (ItemDynamicObject item : lstObject) {
                itemValue = "";
                ItemJobFormValue itemObjValue = new ItemJobFormValue();
                itemObjValue.setItem_id(item.getObject_id());
                itemObjValue.setItem_type(item.getObjectType());

                switch (item.getObjectType()) {
                    case date:    // edit
                        if (item.getObject() instanceof EditText) {
                            EditText item_value = (EditText) item.getObject();
                            String item_dateformat = (String) item_value.getTag(R.id.tag_dynamic_date_format);
                            String item_dateformatoriginal = item_value.getText().toString();
                            String datereturnvalue = (String) item_value.getTag(R.id.tag_dynamic_return_value);
                            // A date field shows formatted text, so its stored value comes from
                            // the return-value tag. If that tag is absent the value is empty, even
                            // when text is shown.
                            if( item_dateformat != null ) {
                                itemValue = ( datereturnvalue != null ) ? datereturnvalue : "";
                            }else{
                                itemValue = item_dateformatoriginal;
                            }
                            itemObjValue.setItem_value(itemValue);
                            if ( isStringEqualsIgnoreCase( item.getObject_required(), "Y" ) && isEmptyTrimString( itemValue ) ) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;

                    case Number:    // Number
                        if (item.getObject() instanceof EditText) {
                            EditText item_value = (EditText) item.getObject();
                            try {
                                itemValue = item_value.getText().toString();
                                itemValue = AppUtility.convertNumberToString(itemValue);
                                // The normalized number is written back into the field, so the
                                // screen shows the same string that gets saved. If the conversion
                                // throws, the raw text is kept.
                                item_value.setText(itemValue);
                            }catch (NumberFormatException e){}

                            if( isChkNumber ) {
                                ItemAppDynamicNumAttrs itemNumAttr = (ItemAppDynamicNumAttrs) item_value.getTag(R.id.tag_num_attr);
                                // The last argument is the row number used in the message. 0 means
                                // a top-level field, and table cells pass their 1-based row.
                                ItemAppStatus iReturn =  dynamicDataObject.validateNumber( item.getObject_name(), item_value.getText().toString(), itemNumAttr,0 );
                                if( isStringEqualsIgnoreCase(iReturn.getStatus(),"-1")){
                                    mNumberFieldError = iReturn;
                                    return emChkDynamicReportStatus.emNumberFail;
                                }
                            }

                            itemObjValue.setItem_value(itemValue);
                            if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(itemValue)) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;

                    case FileItem: // File
                        if (item.getObject() instanceof View) {
                            View fileView = (View) item.getObject();
                            ItemAppFile itemAppFile = (fileView != null) ? (ItemAppFile) fileView.getTag(R.id.tag_file_view_filedata) : null;
                            String item_value = "";
                            if( itemAppFile != null ) {
                                item_value = dynamicDataObject.describeFile(itemAppFile);
                                lstItemAppFile.add(itemAppFile);
                            }
                            itemValue = (item_value != null) ? item_value : "";

                            itemObjValue.setItem_value(itemValue);
                            if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(itemValue)) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;

                    case Signature:
                        // A signature type of "1" lets a required signature stay empty during the
                        // pre-check only. The final check still requires a value. A missing type
                        // tag falls back to "2".
                        String itemSinatureType = "2";

                        if (item.getObject() instanceof View) {
                            View sigattachImg = (View) item.getObject();
                            ImageView imgSigView = (sigattachImg != null) ? (ImageView) sigattachImg.getTag(R.id.tag_image_view_main) : null;

                            if( imgSigView != null ) {
                                itemValue = (String) imgSigView.getTag(R.id.tag_sinature_data);
                                itemSinatureType = (String) imgSigView.getTag(R.id.tag_sinature_type);
                            }
                            itemValue = (itemValue != null) ? itemValue : "";
                            itemSinatureType = (itemSinatureType != null) ? itemSinatureType : "2";
                            itemObjValue.setItem_value(itemValue);
                            if (isPreCheck) {
                                if (isStringEqualsIgnoreCase(item.getObject_required(), "Y")
                                        && isEmptyTrimString(itemValue) && !isStringEqualsIgnoreCase(itemSinatureType, "1")) {
                                    intChkResult = 0;
                                }
                            }else{
                                if (isStringEqualsIgnoreCase(item.getObject_required(), "Y")
                                        && isEmptyTrimString(itemValue)){
                                    intChkResult = 0;
                                }
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;
                    case ImageItem:
                        if (item.getObject() instanceof View) {
                            View photoattachImg = (View) item.getObject();
                            ImageView imgPhotoSig = (photoattachImg != null) ? (ImageView) photoattachImg.getTag(R.id.tag_image_view_main) : null;
                            ItemFormAttach item_value = (imgPhotoSig != null) ? (ItemFormAttach) imgPhotoSig.getTag(R.id.tag_image_data) : null;
                            String attach_id = (item_value != null) ? item_value.getFile_id() : "";
                            if (item_value != null) {
                                // Displayed photos are collected here so the files linked to them
                                // are saved along with the form.
                                lstFormAttach.add(item_value);    // 照片部分要把关联档加入外层在存下档案
                                itemObjValue.setItem_source(item_value.getItem_source());
                            }
                            itemValue = (attach_id != null) ? attach_id : "";
                            itemObjValue.setItem_value(itemValue);
                            if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(itemValue)) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }

                        break;
                    case Locate: // Location
                        if (item.getObject() instanceof EditText) {
                            EditText item_value = (EditText) item.getObject();
                            if (item_value.getTag(R.id.tag_Locate) instanceof ItemMap) {
                                ItemMap item_map = (ItemMap) item_value.getTag(R.id.tag_Locate);
                                // A location is valid only when an ItemMap is attached to the tag.
                                // Typed text alone gives an empty value, which counts as unfilled
                                // when the field is required.
                                itemValue = (item_map != null) ? item_map.getReturnString() : "";
                            }

                            // 判断必填回传空字串要视为未填
                            if (isEmptyTrimString(itemValue) &&
                                    isStringEqualsIgnoreCase(item.getObject_required(), "Y")) {
                                intChkResult = 0;
                            }

                            itemObjValue.setItem_value(itemValue);
                        } else {
                            intChkResult = 0;
                        }
                        break;
                    // Multi-select spinners and every unlisted type are read as the plain text of
                    // an EditText.
                    case CheckBox: // spinner
                    default:
                        if (item.getObject() instanceof EditText) {
                            EditText item_value = (EditText) item.getObject();
                            itemValue = item_value.getText().toString();
                            itemObjValue.setItem_value(itemValue);
                            if (isStringEqualsIgnoreCase(item.getObject_required(), "Y") && isEmptyTrimString(itemValue)) {
                                intChkResult = 0;
                            }
                        } else {
                            intChkResult = 0;
                        }
                        break;
                }

                lstValue.add(itemObjValue);
            }

            // ==== 新设计-泳道区处理栏位回传值
            for (Map.Entry<String, ItemDynamicTable> ite : mapTableValue.entrySet()) {
                if( ite.getValue() == null ) continue;
                if (ite.getValue() instanceof ItemDynamicTable) {
                    List<ItemDynamicTableRow> dyrow = ite.getValue().getTb_row();           // 取得表格
                    if (dyrow != null) {
                        for (int i = 0; i < dyrow.size(); i++) {
                            List<ItemDynamicTableCol> lsColObj = dyrow.get(i).getRow_col();      // 栏位集合

                            for (ItemDynamicTableCol ColObj : lsColObj) {

                                // ========= 必输栏位检查 =============
                                if (ColObj.getCol_isRequired().equalsIgnoreCase("Y") && isEmptyTrimString(ColObj.getCol_value())) {
                                    intChkResult = 0;
                                }
                                // ========= 输入数字型态处理 ===========
                                if( isChkNumber ) { // 判断是否需要验证数字栏位
                                    if (ColObj.getCol_type() == ItemDynamicItems.ItemType.Number) {       // 数字型态
                                        // The number attributes for table cells are looked up by
                                        // column id in the shared map. A missing entry passes null
                                        // to the validator.
                                        ItemAppDynamicNumAttrs itemNumAttr = (dynamicDataObject.getNumAttrs() != null && dynamicDataObject.getNumAttrs().containsKey(ColObj.getCol_id())) ? dynamicDataObject.getNumAttrs().get(ColObj.getCol_id()) : null;
                                        ItemAppStatus iReturn = dynamicDataObject.validateNumber(ColObj.getCol_name(), ColObj.getCol_value(), itemNumAttr, (i + 1));
                                        if (isStringEqualsIgnoreCase(iReturn.getStatus(), "-1")) {
                                            mNumberFieldError = iReturn;
                                            return emChkDynamicReportStatus.emNumberFail;
                                        }
                                    }
                                }
                                ItemJobFormValue srlvalue = new ItemJobFormValue();
                                srlvalue.setItem_id(ColObj.getCol_id());
                                srlvalue.setItem_type(ColObj.getCol_type());
                                srlvalue.setItem_value( ColObj.getCol_value() );
                                srlvalue.setItem_source(ColObj.getCol_itemsource());
                                // Row numbers start at 1 and sit alongside the column id, so the
                                // same column in different rows stays distinct in lstValue.
                                srlvalue.setRow_sn(i + 1);
                                lstValue.add(srlvalue);
                            }
                        }
                    }
                } else {
                    intChkResult = 0;
                }
            }       // mapTableValue-for

            // 表格内项目最少／最多笔数检查
            mTableMinRowsError = TableRowValidator.getTableValidationMessage(mContext, mItemDynamicForm, mapTableValue);
            if (!AppUtility.isEmptyString(mTableMinRowsError)) {
                intChkResult = 0;
            }

            if (isPreCheck) {
                if (intChkResult == 0) return emChkDynamicReportStatus.emFalse;
                return emChkDynamicReportStatus.emTrue;
            } else {
                itemJobForm.setApp_value(lstValue);
                // This runs before the finish flag is set, so both complete and incomplete forms
                // get it.
                updateRelationCustcode(itemJobForm);
                if (intChkResult == 0) {
                    itemJobForm.setIsFinish("N");
                    return emChkDynamicReportStatus.emFalse;
                }
                itemJobForm.setIsFinish("Y");
                return emChkDynamicReportStatus.emTrue;
            }
        }catch (Exception e){
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "ERR=" + e.getMessage());
        }
        // Reached only when an exception is thrown. The form is left as "N" and the caller gets
        // emFail.
        itemJobForm.setIsFinish("N");
        return emChkDynamicReportStatus.emFail;
    }

    // ---- 暂存资料还原表单   STEP2. -----
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition emSource) {
        // 检查是否有上次未完成表单
        boolean isHave = false;     // 是否有暂存
        boolean isReg = false;      // 资料是否更新过
        ItemAppFormTempData itemTempData = getCacheFormData();
        if (itemTempData != null) {
            isReg = isStringEqualsIgnoreCase(itemTempData.getIs_DataUpdate(),"Y");  // 是否登记过
            itemJobForm_CrashRecover = ItemJobForm.convStringToItem(itemTempData.getForm_data());       // 系统异常纪录点表单资料
            if (itemJobForm_CrashRecover != null &&
                    itemTempData.getForm_id().equalsIgnoreCase(mItemDynamicForm.getForm_id()) &&
                    itemTempData.getJob_sn().equalsIgnoreCase(strJobSN)) {
                // form_id, job_sn都对上，符合表单性质
                isHave = true;
                switch (emSource) {
                    case report:
                    case report_job:     // 工作合单
                    case report_jobassign_normal:
                    case report_jobassign_sign:
                        if (isNew) {
                            // 本次是新建 , 但是暂存表单资料为编辑
                            if (!isStringEqualsIgnoreCase(itemTempData.getIs_new(), "Y")) {
                                isHave = false;
                            }
                        } else if (isStringEqualsIgnoreCase(itemTempData.getIs_new(), "Y")
                                || !itemJobForm.getReply_code().equalsIgnoreCase(itemJobForm_CrashRecover.getReply_code())) {
                            // 本次是编辑 , 但是暂存表单资料为新建 , 或资料号不同
                            isHave = false;
                        }
                        break;
                    default:
                        isHave = false;
                        break;
                }
            }
        }

        // This is cleared before either branch, so the restore prompt is offered at most once per
        // entry.
        isCrashRecoverCheck = false;    // 每次进入后第一次才判断

        if (isHave) {
            showComfirmRecoverData(itemTempData.getBpm_flow_id(), isReg);
        } else {
            // With no usable cache, the batch cache is dropped and the form is shown empty.
            // showData must run on both paths, otherwise no dialog appears.
            clearBatchTableCache();
            showData(null);   // 有暂存表单或是无暂存表单返回时都要启动, 否则会没弹框
        }
    }

    private void clearBatchTableCache() {
        // 连续签收功能
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
        AppUtility.dataprocess.clearAttachCacheByType(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
    }

    private void clearBundleData(){
        // 连续签收关闭 batch (tag) / bundle (key)
        appMain.removeCacheDataByType(report_dynamicpage_batch.TAG,false,0);
    }

    private void clearCacheFormData() {
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
        AppUtility.dataprocess.clearTempFormData();
    }

    /**
     * Deletes local copies of server-downloaded images that no longer appear in the current form
     * or table attachments. Files linked to pre-filled fields are never deleted. lstFormAttach
     * must already be filled by checkFormData.
     */
    private void clearDataImageFromServer() {
        closeLoading();

        HashMap<String,ItemFormAttach> mapItemFormAttach_server = mapFormAttach_Server;
        HashMap<String,ItemFormAttach> mapFormAttach_Fromserver = joinFormAttachToMap(lstFormAttach, mapTableAttach);

        // 比对内容
        for (Map.Entry<String,ItemFormAttach> ite : mapItemFormAttach_server.entrySet()) {
            ItemFormAttach iffileattach_server = ite.getValue();

            // ---- 过滤关联档不可删除图档
            if ( mapFormAttach_FromServer_PreFill.containsKey( iffileattach_server.getFile_id() ) ) {       // 判断是否存在栏位关联档
                continue;
            }

            if( iffileattach_server.getApp_is_download().equalsIgnoreCase("Y")) {    // 有从外部下载来的图片
                if( mapFormAttach_Fromserver.containsKey( iffileattach_server.getFile_id() ) ){
                }else{
                    // 删除档案（已从server端下载到本机，且在本次的记录表中找不到此图片，表示使用者已删除）
                    imageFileUtility.deleteAllPhoto(iffileattach_server.getAtt_path());
                }
            }
        }
    }   // clearDataImageFromServer-end

    /**
     * The form's attachments with the table attachments added (joinFormAttach), keyed by file id.
     */
    private HashMap<String,ItemFormAttach> joinFormAttachToMap(List<ItemFormAttach> lstAttach, Map<String, List<ItemFormAttach>> mapTableAttach) {
        HashMap<String,ItemFormAttach> mapAttach = new HashMap<String,ItemFormAttach>();
        for (ItemFormAttach item : joinFormAttach(lstAttach, mapTableAttach)) {
            mapAttach.put(item.getFile_id(), item);
        }
        return mapAttach;
    }

    /**
     * Resets the recovery state and removes this activity's cache entry for its own level.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        intSysRecoveryPage = -1;
        lstSysRecoveryItemKey.clear();
        appMain.removeCacheDataByType(TAG, true,iActivityLevel);
    }

    /**
     * Wraps closeLoading in runOnUiThread, so it can be called from a background thread.
     */
    private void closeLoadingdialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    /**
     * Closes one named loading step at most once. The overlay is fully cleared only after every
     * pending step in lstProcLoading has finished. An unknown name does not decrement anything.
     */
    private void closeLocalLoading( emProcLoading emName ) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"closeLocalLoading=" + emName.name() );
        if( lstProcLoading.contains(emName.name())){
            lstProcLoading.remove(emName.name());
            closeLoading();
        }

        if( lstProcLoading.size() <= 0 ) clearAllLoading();
    }

    /**
     * Builds the page indicator with a filled dot at idx and hollow dots elsewhere. For example,
     * idx 1 of 3 gives "○ ● ○ ". An idx outside the range gives all hollow dots. It also
     * overwrites mTextDot.
     */
    private String creatDotString(int idx) {
        String szTmp = "";
        for (int i = 0; i < mTextDot.length; i++) {
            if( i == idx ){
                mTextDot[i] = "●" + " ";
            } else {
                mTextDot[i] = "○" + " ";
            }
            szTmp += mTextDot[i];
        }
        return szTmp;
    }


	/**
	 * 重新填單：清除目前填寫資料後重新顯示表單
	 */
	private void delSingleWriteForm(ItemJobForm writeForm)
	{
		if(writeForm!=null)
		{
			ItemJobForm singleWriteForm1=new ItemJobForm();
			singleWriteForm1.setJob_sn(writeForm.getJob_sn());//表單流水號
			singleWriteForm1.setForm_id(writeForm.getForm_id());
			singleWriteForm1.setRequired("N");
			singleWriteForm1.setDefault_value(AppUtility.baseDBHelper.getJobForm(strJobSN,strFormID).getDefault_value());
			singleWriteForm1.setApp_value(null);
			singleWriteForm1.setIsFinish("N");
			singleWriteForm1.setApp_status(BaseDBSettings.FormsDataAppStatus.Finish.getCode());
			singleWriteForm1.setBpm_flow_id(-1);
			singleWriteForm1.setApp_isSendFail("N");
			singleWriteForm1.setReply_code(writeForm.getReply_code());
			singleWriteForm1.setForm_category_name(writeForm.getForm_category_name());
			singleWriteForm1.setAssign_data(null);
			singleWriteForm1.setCalc_info(null);
			singleWriteForm1.setForm_modify_dttm("");
			// The deletion list merges pending deletes, newly added paths and every attachment now
			// shown on the form and in its tables, so a refill drops all files tied to the current
			// entry.
			List<ItemFormAttach> lstAttach=joinFormAttach(lstFormAttach, mapTableAttach);
			List<String> lstDelInFormfile=new ArrayList<String>();
			if(lstDelFile!=null)
				lstDelInFormfile.addAll(lstDelFile);
			if(lstNewFile!=null)
				lstDelInFormfile.addAll(lstNewFile);
			if(lstAttach!=null){
				for(ItemFormAttach file:lstAttach)
					lstDelInFormfile.add(file.getAtt_path());
			}
			List<ItemAppFile> lstAppFile=joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
			List<String> lstDelInAppFile=new ArrayList<String>();
			if(lstDelAppFile!=null)
				lstDelInAppFile.addAll(lstDelAppFile);
			if(lstNewAppFile!=null)
				lstDelInFormfile.addAll(lstNewAppFile);
			if(lstAttach!=null){
				for(ItemAppFile file:lstAppFile)
					lstDelInAppFile.add(file.getFile_id());
			}
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old+="+ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));
			//排除由Server預填的圖片
			lstDelInFormfile.removeAll(excludeDelPreImage(lstDelInFormfile));
			// The rebuilt form keeps the job number, form id, reply code and category, and takes
			// its default value fresh from the database. App value, assign data and calc info are
			// set to null, so the saved record holds no user input.
			ItemAppStatus tmpretstatus = AppUtility.dataprocess.saveJobForm(strJobSN, singleWriteForm1, null, lstDelInFormfile, null, lstDelInAppFile);
			// Local state is reset only when the save returns status "0". On any other status the
			// lists and maps keep their contents and the error is shown instead.
			if(isStringEqualsIgnoreCase(tmpretstatus.getStatus(),"0")){
				dynamicDataObject.clear2();
				lstDelFile=new ArrayList<String>();
				lstDelAppFile=new ArrayList<String>();
				lstNewFile=new ArrayList<String>();
				lstNewAppFile=new ArrayList<String>();
				mapTableValue.clear();
				mapTableObject.clear();
				mapColObjTableSn.clear();
				mapObjectIdx.clear();
				lstObject.clear();
				lstDefaultValue.clear();
				lstDefaultValue_old.clear();
				lstPreValue.clear();
				// releaseCounter is called only when a counter exists.
				if(dynamicDataObject.countUtilities!=null){
					dynamicDataObject.releaseCounter();
				}
				// The job form is read again after the save so that showData works from the stored
				// record rather than from the cleared one.
				itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN,strFormID);
				// Setting the page to -1 together with nulling the prefill map makes showData
				// start from the first page and compute the server prefill afresh.
				intCurrentPage=-1;
				mapFormAttach_FromServer_PreFill=null;
				showData(null);
			}else{
				showSendErrorMessage(tmpretstatus);
			}

		}
	}

	private void doPickFileAction(AppUtilityEnum.FileActionType fileActionType){
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickFileAction", "Start");
		List<ItemListData> lstMenu;
		// "both" lets the user choose between key 1, pick a file, and key 2, upload a video. The
		// other two types go straight to their single action.
		if (fileActionType== AppUtilityEnum.FileActionType.both){
			String subject=getResources().getString(R.string.add_file);
			String item1 = "{'key':'" + 1 + "','subject':'" + getResources().getString(R.string.pick_file) + "','is_select':" + "false" + "}";
			String item2 = "{'key':'" + 2 + "','subject':'" + getResources().getString(R.string.video_upload) + "','is_select':" + "false" + "}";
			lstMenu= ItemListData.convStringToList("[" + item1 + "," + item2 + "]");
			// As with the photo menu, the file-or-video chooser is opened only when no other
			// chooser dialog is visible.
			if(alertdig==null||!alertdig.isShowing()){
				alertdig=new DialogFactory().createListDialogGravity(mContext, subject, lstMenu, handler_file_picker_Dialog, false,true, Gravity.CENTER);
				alertdig.show();
			}
		}
		else if(fileActionType== AppUtilityEnum.FileActionType.file){
			showFileSelect();
		}
		else if(fileActionType== AppUtilityEnum.FileActionType.video){
			doTakeVideo();
		}
	}

	private void doPickPhotoAction(final boolean isCameraOnly,final boolean isLongClick, final boolean isPhotoNoCompress)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"Func.doPickPhotoAction Start");
		List<String> lstMenu;
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"doPickPhotoAction.isCameraOnly="+isCameraOnly);
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"doPickPhotoAction.isLongClick="+isLongClick);
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"doPickPhotoAction.isPhotoNoCompress="+isPhotoNoCompress);
		// Original-size mode is forced when compression is disabled. Otherwise a long press alone
		// selects original mode, and the handlers read that choice from isOriginal_g.
		if(isPhotoNoCompress){
			isOriginal_g=true;
		}else{
			isOriginal_g=isLongClick;
		}

		lstMenu=new ArrayList<String>();
		if(isCameraOnly){			//此為拍照模式
			String item1 = "{'key':'" + 0 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':" + "false" + "}";
			String item3 = "{'key':'" + 2 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':" + "false" + "}";//拍照(原圖)

			// With the camera only, a long press shows a menu. Key 0 is a compressed shot and key
			// 2 is an original-size shot; when compression is disabled only key 2 is offered.
			if(isLongClick){		//顯示選項
				if(isPhotoNoCompress)
				{
					lstMenu.add(item3);
				}
				else
				{
					lstMenu.add(item1);
					lstMenu.add(item3);
				}
			}else{					//直接拍照
				// A short press in camera mode skips the menu. Both branches call doTakePhoto, and
				// the size is decided by the isOriginal_g value set above.
				if(isPhotoNoCompress)
				{
					//直接拍照(原圖)
					doTakePhoto();
				}
				else
				{
					//直接拍照
					doTakePhoto();
				}
			}
		}else{						//此為選圖模式
			String item1 = "{'key':'" + 0 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':" + "false" + "}";
			String item2 = "{'key':'" + 1 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':" + "false" + "}";
			String item3 = "{'key':'" + 2 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':" + "false" + "}";//拍照(原圖)
			String item4 = "{'key':'" + 3 + "','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':" + "false" + "}"; //從相簿選取(原圖)

			// In picker mode, keys 0 and 1 are the compressed camera and album, and keys 2 and 3
			// are their original-size versions. A long press shows all four unless compression is
			// disabled.
			if(isLongClick){		//顯示選項，長按原圖
				if(isPhotoNoCompress)
				{
					lstMenu.add(item3);
					lstMenu.add(item4);
				}
				else
				{
					lstMenu.add(item1);
					lstMenu.add(item2);
					lstMenu.add(item3);
					lstMenu.add(item4);
				}
			}else if(isPhotoNoCompress){//顯示選項，原圖
				lstMenu.add(item3);
				lstMenu.add(item4);
			}
			else								//顯示選項，壓縮，模式
			{
				lstMenu.add(item1);
				lstMenu.add(item2);
			}
		}
		// The list is empty only on the direct-camera path, and there no dialog is built.
		if(lstMenu.size()>0){
			String title=getResources().getString(R.string.image_new_Title);
			String jsons="[";
			// The items are joined into a JSON array, with commas between them but not after the
			// last one, before being converted with convStringToList.
			for(int i=0;i<lstMenu.size();i++){
				jsons+=lstMenu.get(i);
				if(i<lstMenu.size()-1)
					jsons+=",";
			}
			jsons+="]";
			List<ItemListData> lists=ItemListData.convStringToList(jsons);
			// A new dialog is opened only if none is already showing, so repeated taps do not
			// stack menus.
			if(alertdig==null||!alertdig.isShowing()){
				alertdig=new DialogFactory().createListDialogGravity(mContext, title, lists, handler_Dialog, false,true, Gravity.CENTER);
				alertdig.show();
			}

		}

	}

	/**
	 * Returns the subset of allFiles that are server-prefilled images. Callers remove this subset
	 * so that those files are not deleted. When there is no prefill map the result is empty.
	 */
	private List<String> excludeDelPreImage(List<String> allFiles){
		List<String> delFiles=new ArrayList<String>();
		if(mapFormAttach_FromServer_PreFill!=null){
			for(String path:allFiles){
				if(mapFormAttach_FromServer_PreFill.containsKey(path))
					delFiles.add(path);
			}
		}
		return delFiles;
	}

	private void finishImmediateJobFormSend(String strErrorMessage)
	{
		closeLoading();

		if(isEmptyString(strErrorMessage))
		{
			// Result code 108 tells the caller the immediate send succeeded. If an error message
			// is present, the activity stays open and shows it.
			setResult(108);
			finish();
		}
		else
		{
			alertDialogHelper.showMessageDialog(getString(R.string.dlg_ErrorTitle), strErrorMessage, false, AlertDialogHelper.MessageType.alert);
		}
	}

	private void getCacheData(Bundle savedInstanceState){
		// A saved BUNDLE_IsSysDestroy means the system recreated the activity, so the
		// crash-recovery check is turned off for this start.
		if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			isCrashRecoverCheck=false;
		}
		if(savedInstanceState.containsKey("BUNDLE_IS_FLOW"))
			isFlow=savedInstanceState.getBoolean("BUNDLE_IS_FLOW");
		if(savedInstanceState.containsKey("BUNDLE_IS_DATAUPDATE"))
			isDataUpdate=savedInstanceState.getBoolean("BUNDLE_IS_DATAUPDATE");
		if(savedInstanceState.containsKey("BUNDLE_IS_Original_g"))
			isOriginal_g=savedInstanceState.getBoolean("BUNDLE_IS_Original_g");
		if(savedInstanceState.containsKey("BUNDLE_IMG_REQUEST_CODE"))
			iGetPhotoItemRequestCode=savedInstanceState.getInt("BUNDLE_IMG_REQUEST_CODE");
		if(savedInstanceState.containsKey("BUNDLE_IMG_PATH"))
			sGetPhotoItemPath=savedInstanceState.getString("BUNDLE_IMG_PATH");
		if(savedInstanceState.containsKey("BUNDLE_IMG_PATH_ARRAY"))
			sGetPhotoItemPathArray=savedInstanceState.getStringArray("BUNDLE_IMG_PATH_ARRAY");
		if(savedInstanceState.containsKey("BUNDLE_S_IS_GET_INFO_BY_EXIF"))
		{
			isGetInfoByEXIF = savedInstanceState.getBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF");
		}
		if(savedInstanceState.containsKey("BUNDLE_S_IS_FROM_CAMERA"))
		{
			isFromCamera = savedInstanceState.getBoolean("BUNDLE_S_IS_FROM_CAMERA");
		}
		if(savedInstanceState.containsKey("BUNDLE_S_FILE_ACTION_TYPE"))
		{
			// valueOf throws if the saved string is not a FileActionType name.
			fileActionType = AppUtilityEnum.FileActionType.valueOf(savedInstanceState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
		}
		if(savedInstanceState.containsKey("BUNDLE_ITEM_KEY"))
		{
			lstSysRecoveryItemKey = savedInstanceState.getStringArrayList("BUNDLE_ITEM_KEY");
		}
		if(savedInstanceState.containsKey("BUNDLE_CURRENT_PAGE"))
			intCurrentPage=intSysRecoveryPage=savedInstanceState.getInt("BUNDLE_CURRENT_PAGE");
		if(savedInstanceState.containsKey("BUNDLE_DEL_FILE"))
			lstDelFile=savedInstanceState.getStringArrayList("BUNDLE_DEL_FILE");
		if(savedInstanceState.containsKey("BUNDLE_NEW_FILE"))
			lstNewFile=savedInstanceState.getStringArrayList("BUNDLE_NEW_FILE");
		if(savedInstanceState.containsKey("BUNDLE_FormAttach"))
			gItemFormAttach = ItemFormAttach.convStringToItem(savedInstanceState.getString("BUNDLE_FormAttach"));
		if(savedInstanceState.containsKey("BUNDLE_WATERMARK_INFO"))
			infoItemAppWaterMarkData = InfoItemAppWaterMarkData.convStringToItem(savedInstanceState.getString("BUNDLE_WATERMARK_INFO"));

		// The larger objects, such as the form definition, the job form and the attachment lists,
		// are restored from the app cache instead of the Bundle. Each one is matched by its tid
		// without regard to case.
		List<ItemAppTransation> cacheTranction=appMain.getCacheDataByType(TAG,true,iActivityLevel);
		for(ItemAppTransation item:cacheTranction){
			if(item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")){
				mItemDynamicForm=ItemDynamicForm.convStringToItem(item.getTdata());
				// The groups are set only when the form string was parsed, so a bad cache entry
				// leaves litItemDynamicGroup at its previous value.
				if(mItemDynamicForm!=null){
					litItemDynamicGroup=mItemDynamicForm.getGroups();
				}
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_JobForm")){
				itemJobForm=ItemJobForm.convStringToItem(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")){
				lstFormAttach=ItemFormAttach.convStringToList(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")){
				mapTableAttach=ItemFormAttach.convStringToMapList(item.getTdata());
			}
			else if(item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")){
				lstItemAppFile=ItemAppFile.convStringToList(item.getTdata());
			}else if(item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")){
				mapTableItemAppFile=ItemAppFile.convStringToMapList(item.getTdata());
			}
		}
	}

	/**
	 * Reads crash-recovery data. Along with the returned form data, it replaces lstDelFile and
	 * lstDelAppFile as a side effect whenever their cache entries are present. It returns null if
	 * there is no form entry.
	 */
	private ItemAppFormTempData getCacheFormData(){
		TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getCacheData");
		ItemAppFormTempData formCacheData=null;
		List<ItemAppTransation> cacheTranction=appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash,0);
		for(ItemAppTransation item:cacheTranction){
			TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"item.getTid() = "+ item.getTid());
			if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")){
				formCacheData=ItemAppFormTempData.convStringToItem(item.getTdata());
			}
			else if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL"))
			{
				lstDelFile=AppUtility.convJsonToArrayList(item.getTdata());
			}
			else if(item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL"))
			{
				lstDelAppFile=AppUtility.convJsonToArrayList(item.getTdata());
			}
		}
		return formCacheData;
	}

	private AppUtility.emFileType getFileType(String fileImgPath) {
		AppUtility.emFileType returnType = AppUtility.emFileType.FT_application;
		if (!isEmptyString(fileImgPath)) {
			// The extension includes the dot and is lowercased, so "a.JPG" looks up ".jpg". A dot
			// at index 0 or no dot at all falls back to FT_application, and so does an empty or
			// null path.
			int index = fileImgPath.lastIndexOf(".");
			if (index>0) {
				String fileType = fileImgPath.substring(index);
				return AppUtility.emFileType.getFileTypeByCode(fileType.toLowerCase());
			}
		}
		return returnType;
	}

	private void doGetAddress(final ItemPlace finalLocation){
		// The callback has to be registered before requestAddress so that a quick reply is not
		// lost. It closes the loading dialog and stores the place in myItemPlace.
		mdsLocationService.setAddressCallback(new AddressCallback() {
			@Override
			public void sentAddressCallback(String address) {
				closeLoadingdialog();
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callback address: " + address);
				finalLocation.setAddress(address);
				myItemPlace = finalLocation;
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");
				// When no address comes back, the camera is launched with the "lat,lng" text
				// instead, so the watermark always has a location string.
				if(myItemPlace.getAddress()==null || isEmptyString(myItemPlace.getAddress())){
					String coordinate = myItemPlace.getLat()+","+myItemPlace.getLng();
					bundleLocationLaunchCamera(coordinate);
					return;
				}else{
					bundleLocationLaunchCamera(myItemPlace.getAddress());
				}
			}
		});
		mdsLocationService.requestAddress(finalLocation);
	}

    private void initItem() {
        if (bundle != null) {
            // 取得表單目前所選號碼
            if (bundle.containsKey("BUNDLE_FORMID")){
                strFormID = bundle.getString("BUNDLE_FORMID");
            } else {
                strFormID = "";
            }
            if (bundle.containsKey("BUNDLE_JOBSN"))
                strJobSN = bundle.getString("BUNDLE_JOBSN");
            else
                strJobSN = "";
            if(bundle.containsKey("BUNDLE_SERVER_REPLY_ID")){
                strReplyID = bundle.getString("BUNDLE_SERVER_REPLY_ID");
            } else {
                strReplyID = "";
            }
            isImmediateSend = bundle.getBoolean("BUNDLE_IS_IMMEDIATE_SEND", false);
        } else {
            // With no bundle, the reply id and the immediate-send flag keep their field defaults
            // of "" and false.
            strFormID = ""; strJobSN = "";
        }
        // <editor-fold desc="取得表單資訊" defaultstate="collapsed">
        if (!isEmptyString(strFormID)) {
            ItemDynamicForm itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
            if (itemDynamicForm != null) {
                intFlowID = itemDynamicForm.getBpm_flow_id();
                // A flow id of -1 marks a form that is not part of a flow. Any other value goes
                // through the flow API in getFormsData.
                if (intFlowID == -1)
                    isFlow = false;
                else
                    isFlow = true;
            }
            // Attachments that belong to the form itself are stored under the form id. Attachments
            // that belong to the job are stored under the job serial number below.
            imageFileUtility_formfix = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), strFormID);
        }
        // </editor-fold>

        // <editor-fold desc="變數初始化" defaultstate="collapsed">
        dynamicDataObject = new DynamicDataObject(this, strJobSN);
        // The form is read-only when the user lacks the cust_auth_all permission, as given by the
        // permission check.
        dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
        dynamicDataObject.setCurrentSection(strFormID);
        // </editor-fold>

        // <editor-fold desc="OffLine模式後，變數初始化" defaultstate="collapsed">
        dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);
        // </editor-fold>
        isCanAttachFile = getCanAttachFileFlag();
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_dynamic_report.name(), strJobSN);
    }

    private void initData() {
        // <editor-fold desc="取得表單內容">
        if (isEmptyString(strFormID)) {
            final String strErrorMsg = getResources().getString(R.string.err_forms_empty_title);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrorMsg, true, AlertDialogHelper.MessageType.alert);
        } else {
            // On recovery after the system released the activity, a pending camera result is
            // applied first. The saved form is then redrawn instead of being fetched again from
            // the server.
            if (isSysRecovery) {
                if(alreadyLaunchCamera) {
                    if (sGetPhotoItemPath != null || sGetPhotoItemPathArray != null) {
                        putPhotoItem(iGetPhotoItemRequestCode, sGetPhotoItemPath, sGetPhotoItemPathArray);
                    }
                }
                showData(null);
                // 如已顯示Loading 就不再Set ResultData
                if (!dynamicDataObject.isTableLoading())
                    setResultData(iRequestCode, iResultCode, intentResult);
            } else
            {
                getFormsData(strFormID);
            }
        }
        // </editor-fold>
        clearSystemReleaseCache();
    }

    private void handleImmediateSendClick() {
        // Change checking is turned off only while the form is checked, so the check itself is not
        // reported as a user change. It is turned back on right after.
        dynamicDataObject.setChangeCheck(false);
        // Only a form that checks as changed goes on to be saved and sent. Otherwise the reason it
        // was blocked is shown instead.
        boolean isChange = (checkFormData(false, false, true) == emChkDynamicReportStatus.emTrue);
        dynamicDataObject.setChangeCheck(true);
        if (isChange) {
            String sCheckMsg = FormConditionChecker.getCheckMessage(mItemDynamicForm,
                    itemJobForm.getApp_value(),
                    getResources().getString(R.string.form_send_check_default_msg));
            // A non-empty message from the form conditions blocks the send. The user sees that
            // message and nothing is saved.
            if (!isEmptyString(sCheckMsg)) {
                showImmediateSendBlockedMessage(sCheckMsg);
                return;
            }
            saveImmediateAssignFormAndSend();
            return;
        }
        // Finish status "E" is shown as lost primary data. This takes priority over any
        // number-field error.
        if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
            showLostPrimaryData();
        } else if (mNumberFieldError != null) {
            String sMessage = mNumberFieldError.getErrtrace();
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), sMessage,
                        false, AlertDialogHelper.MessageType.alert);
        } else {
            showImmediateSendBlockedMessage();
        }
    }
    private boolean isWriteFinishWithoutSign() {
        // Same change-check suppression as the immediate-send check. Here the second flag is set
        // to true.
        dynamicDataObject.setChangeCheck(false);
        emChkDynamicReportStatus emStatus = checkFormData(false, true, true);
        boolean isWriteFinishWithoutSign = false;
        switch (emStatus) {
            case emTrue:
                isWriteFinishWithoutSign = true;
                break;
            default:
                break;
        }
        dynamicDataObject.setChangeCheck(true);
        return isWriteFinishWithoutSign;
    }

    private void launchGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, this.TAG, ".launchGallery.Start");
        try {
            new PickMediaPickerCore(
                    new MediaPickCallback(this),
                    PickMediaPickerCore.PickMode.SINGLE,
                    1
            ).launchPicker();
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, this.TAG, ".launchGallery.ActivityNotFoundException=" + e.toString());
            showToast(mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    /***
     * Download image , for PreFill image
     */
    private void getPreFillByServer() {
        boolean isImageDownloadFinish = true;
        int downloadAttachSuccessFileIndex = 0;
        ItemFormAttach mItemFormAttach = null;
        //<editor-fold desc="Download FormAttach Image">
        for (Map.Entry<String, ItemFormAttach> formAttachEntry : mapFormAttach_FromServer_PreFill.entrySet()) {
            mItemFormAttach = formAttachEntry.getValue();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mItemFormAttach.getApp_is_download() = " + mItemFormAttach.getApp_is_download());
            if (mItemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
                downloadAttachSuccessFileIndex++;
            } else {
                isImageDownloadFinish = false;
                break;
            }
        }
        //</editor-fold>
        if (isImageDownloadFinish) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.mapFormAttach_FromServer_PreFill.size = " + mapFormAttach_FromServer_PreFill.size());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.isAttachDownloadFinish = " + isImageDownloadFinish);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.isImageDownloadFinish = " + isImageDownloadFinish);
            showData(NowApiJobStatus.fillPreImage.name());
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getPreFillByServer.notReadyAttachProcessForPreFillImage()");
            notReadyAttachProcessForPreFillImage(isImageDownloadFinish, downloadAttachSuccessFileIndex, mItemFormAttach);
        }
    }

    /***
     * for load image
     * @param isImageDownloadFinish
     * @param downloadFormAttachSuccessFileIndex FormAttach count
     * @param mItemFormAttach
     */
    private void notReadyAttachProcessForPreFillImage(boolean isImageDownloadFinish,
                                                      int downloadFormAttachSuccessFileIndex,
                                                      ItemFormAttach mItemFormAttach) {
        // 附加檔, 帶值圖檔,無論是否顯示Loading,都會Down Attach Image
        notReadyAttachProcess(
                isImageDownloadFinish, true, downloadFormAttachSuccessFileIndex, 0, mItemFormAttach, null,
                mapFormAttach_FromServer_PreFill, null,
                null, LoadingMessage.msgGetServerFormData_FileLoading);
    }

    /***
     * for load attach and image
     * @param isImageDownloadFinish
     * @param isAttachDownloadFinish
     * @param downloadFormAttachSuccessFileIndex FormAttach count
     * @param downloadFileSuccessFileIndex Attach count
     * @param mItemFormAttach
     * @param mItemFile
     * @param mapFile
     * @param mapFormAttach
     * @param messagePreFillFormFile
     * @param messagePreFillFormFormAttach
     */
    private void notReadyAttachProcess(boolean isImageDownloadFinish, boolean isAttachDownloadFinish,
                                       int downloadFormAttachSuccessFileIndex,
                                       int downloadFileSuccessFileIndex,
                                       ItemFormAttach mItemFormAttach,
                                       ItemAppFile mItemFile,
                                       HashMap<String, ItemFormAttach> mapFormAttach,
                                       HashMap<String, ItemAppFile> mapFile,
                                       LoadingMessage messagePreFillFormFormAttach,
                                       LoadingMessage messagePreFillFormFile) {
        // 附加檔, 帶值圖檔,無論是否顯示Loading,都會Down Attach Image
        if (isImageDownloadFinish == false) {
            // Loading is shown only before the first file of a batch. When both success counters
            // are zero this is the first download; later calls only update the message. So the
            // dialog is opened once per batch, not once per file.
            if (downloadFormAttachSuccessFileIndex + downloadFileSuccessFileIndex == 0)
                showLoading(mContext, messagePreFillFormFormAttach, false, null);
            // The "[n/total]" progress suffix is only added when more than one item is queued.
            // With 3 prefill attachments and 1 already downloaded, the suffix reads " [2/3]".
            if (mapFormAttach != null && mapFormAttach.size() > 1) {
                String sCurrentAttachIndex = " [" + String.valueOf(downloadFormAttachSuccessFileIndex + 1) + "/" + String.valueOf(mapFormAttach.size()) + "]";
                // When a loading message is passed, only the suffix is appended to it. Otherwise
                // the suffix is formatted into the default prefill-image string. The prefill-only
                // caller passes null here, so it always takes the string-resource branch.
                changeLoadingMsg(messagePreFillFormFormAttach,
                        messagePreFillFormFormAttach != null ? sCurrentAttachIndex : getString(R.string.msg_GetServerImgPreFill_ImageLoading, sCurrentAttachIndex));
            }
            callDownloadAttach(mItemFormAttach);
        }

        // This block is independent of the image block above. Both downloads can be started in one
        // call if both flags are false.
        if (isAttachDownloadFinish == false) {
            if (downloadFormAttachSuccessFileIndex + downloadFileSuccessFileIndex == 0)
                showLoading(mContext, LoadingMessage.msgGetServerFormData_FileLoading, false, null);
            if (mapFile != null && mapFile.size() > 1) {
                String sCurrentAttachIndex = " [" + String.valueOf(downloadFileSuccessFileIndex + 1) + "/" + String.valueOf(mapFile.size()) + "]";
                changeLoadingMsg(LoadingMessage.msgGetServerFormData_FileLoading, sCurrentAttachIndex);
            }
            callDownloadFile(mItemFile);
        }
    }

    /**
     * 開啟附加檔案
     */
    private String openAttachFile(Context context, ItemAppFile itemAppFile, String sFileType) {
        // Returns an empty string on success. Otherwise it returns a message for the caller to
        // show: file missing, no app can open it, or any other failure with the exception text.
        String sForward = "";
        try {
            String sFilePath = ImageFileUtility.getFilePathInCache(context, itemAppFile.getFile_id(), itemAppFile.getFile_name());
            String sFileExtenName = sFilePath.toLowerCase();

            Intent openFile = new Intent(Intent.ACTION_VIEW);
            final File newFile = new File(sFilePath);
            if (newFile.exists()) {
                Uri uri;
                // From Android N, file URIs cannot be handed to other apps. A FileProvider content
                // URI with a read grant is used instead. The authority must match the provider
                // declared in the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", newFile);
                } else {
                    uri = Uri.fromFile(newFile);
                }
                // An explicit MIME type wins over one derived from the lowercased path.
                openFile.setDataAndType(uri, isEmptyString(sFileType) ? getFileType(sFileExtenName).getType() : sFileType);
                startActivity(openFile);
            } else {
                sForward = context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException ex) {
            sForward = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            sForward = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }

        return sForward;
    }

    /**
     * 檢查Batch有否有Cache
     */
    private boolean isBatchHasCrashCache() {
        boolean result = false;
        List cacheDataList = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);
        if (cacheDataList != null && cacheDataList.size() > 0) {
            ItemAppTransation item;
            for (Object oItem: cacheDataList) {
                item = (ItemAppTransation) oItem;
                // The first cache entry with this id decides the result. If there is no such
                // entry, the result is false.
                if (item.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                    result = Boolean.parseBoolean(item.getTdata());
                    return result;
                }
            }
        }
        return result;
    }
    private void getFormsData(final String sFormID) {
        runOnUiThread(new Runnable() {
            public void run() {
                nowApiJobStatus = NowApiJobStatus.get_forms;
                addListAction(nowApiJobStatus.name());
                // Non-flow forms are fetched directly. Flow forms go through the flow-form API.
                // Both send the locally stored modify time of the form.
                if (intFlowID == -1) {
                    getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
                    String lbstr = AppUtility.baseDBHelper.getFormModifyDttm(strFormID);
                    getOneFormTask.execute(strFormID, lbstr);
                } else {
                    procFlowFormDataTask = appAsyncTask.createProcFlowFormDataTask(AppAsyncTask.emProcessDialogType.none, AppApiUtility.AppAsyncTaskCode.tc_GetFlowForm);
                    String lbstr = AppUtility.baseDBHelper.getFormModifyDttm(strFormID);
                    ParamGetFlowForm paramGetFlowForm = new ParamGetFlowForm();
                    paramGetFlowForm.setForm_id(strFormID);
                    paramGetFlowForm.setModify_dttm(lbstr);
                    procFlowFormDataTask.execute(ParamGetFlowForm.convItemToString(paramGetFlowForm));
                }
            }
        });
    }
    private void getFormDataByReplyID() {
        // The global attach file is cleared before a new reply fetch, so no file from an earlier
        // reply is carried over.
        gItemAppFile = null;
        runOnUiThread(new Runnable() {
            public void run() {
                nowApiJobStatus = NowApiJobStatus.getFormDataByReplyID;
                ItemGetFormDataByReplyID itemChk = new ItemGetFormDataByReplyID();
                itemChk.setForm_id(strFormID);
                itemChk.setReply_id(strReplyID);
                itemChk.setWithform("N");
                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(itemChk);
            }
        });
    }
    private void getImage(final String strUrlImage, final String strFilePathName, final String strIndex) {
        runOnUiThread(new Runnable() {
            public void run() {
                getImageTask = appAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(new String[]{strUrlImage, strFilePathName, strIndex});
            }
        });
    }
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // File names are at one-second resolution, for example "2024-01-05_13-07-42.jpg". Two
        // photos taken in the same second would get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

	private void putPhotoItem(final int requestCode, final String sPath, final String sPathArray[]) {

		// Images are added off the UI thread, with the loading dialog shown through runOnUiThread,
		// because decoding or copying can be slow or run out of memory.
		thead_GetPhotoItem = new Thread(new Runnable() {
			@Override
			public void run() {

				iGetPhotoItemRequestCode = requestCode;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(schedule_note_dynamicpage.this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
					}
				});

				strImageErrMsg = "";
				if (imageFileUtility == null) {
					// Request code 3023 marks a camera capture; every other code is treated as a
					// gallery selection and gets the selection error text.
					if (requestCode == REQUEST_CAMERA) {
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
					}
					else {
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
					}
				}
				else {
					try {
						if (requestCode == REQUEST_CAMERA) {
							if (sPath != null) {
								strImageErrMsg = addImage(sPath);
							}
							else {
								strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
							}
						}
						else {
							if (sPath != null) {

								strImageErrMsg = addImage(sPath);
							}
							else {
								if (sPathArray != null) {
									String s;
									// With several selected images only the last non-empty error
									// is kept, and the remaining images are still added after one
									// fails.
									for (String sItemPath: sPathArray) {
										s = addImage(sItemPath);
										if (!isEmptyString(s)) {
											strImageErrMsg = s;
										}
									}
								}
								else {
									strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
								}
							}
						}
					}
					catch (OutOfMemoryError e) {
						strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
					}
					catch (Exception e) {
						if (requestCode == REQUEST_CAMERA) {
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
						}
						else {
							strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
						}
					}
				}

				// This UI runnable is only queued here, so the fields cleared below may already be
				// reset by the time it runs; it reads only strImageErrMsg and the page objects.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoading();

						// Adding an attachment after signing warns the user to sign again, because
						// the signed content has changed.
						if (dynamicDataObject.hasSignatureData()) {
							showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
						}

						dynamicDataObject.setImagesShown(true);

						isDataUpdate = true;	// 資料已更新

						if (!isEmptyString(strImageErrMsg)) {
							showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
						}
					}
				});

				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSysRecovery=" + isSysRecovery);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "putPhotoItem.isSaveInstance=" + isSaveInstance);
				// While the activity is saving instance state the pending request code and paths
				// are kept, so the photo import can be replayed after recreation; otherwise they
				// are cleared once this run ends.
				if (!isSaveInstance) {
					iGetPhotoItemRequestCode = 0;
					sGetPhotoItemPath = null;
					sGetPhotoItemPathArray = null;
				}
			}
		});

		thead_GetPhotoItem.start();
	}

	private void runGetFileItem(final Intent mIntent) {

		showLoading(this, AppBaseActivity.LoadingMessage.msgLoadWaiting, false, null);
		final Context mContext = this;

		Thread t = new Thread() {
			@Override
			public void run() {

				ItemAppFile itemAppFile_temp;
				Uri mUri;

				// Every path ends here and then closes the loading dialog below
				getFile:
				if (mIntent != null) {

					mUri = mIntent.getData();
					try {

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Uri: " + mUri.toString());

						itemAppFile_temp = FileUtility.getItemAppFile(mContext, mUri);
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemAppFile_temp.getFile_size(): " + itemAppFile_temp.getFile_size());

						if (isEmptyString(itemAppFile_temp.getFile_size())) {
							showToast(mContext.getResources().getString(R.string.err_System_default));
							break getFile;
						}
						// 26214400 bytes is 25 × 1024 × 1024, so a file of exactly 25 MiB is
						// already rejected; the bound is inclusive. A non-numeric size throws
						// NumberFormatException and ends in the generic error toast below.
						if (Long.valueOf(itemAppFile_temp.getFile_size()) >= 26214400L) {
							showToast(mContext.getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
									FileUtility.formatFileSize(26214400L)));
							break getFile;
						}

						String sFilePathFromUri = MediaUtilsDependence.getFilePathFromUri(mContext, mUri.toString());
						boolean isContentUri = MediaUtilsDependence.isNonNullContentUri(sFilePathFromUri);

						File mFile = null;
						// With no resolvable file path the content is copied into the cache
						// straight from the Uri; a null result is caught by the check below.
						if (isEmptyString(sFilePathFromUri)) {

							gItemAppFile = copyFileDataToCache(mContext, mUri, itemAppFile_temp.getFile_name());
						}
						else {

							mFile = new File(sFilePathFromUri);
							if (isEmptyString(itemAppFile_temp.getFile_name())) {
								itemAppFile_temp.setFile_name(mFile.getName());	// 預設檔名

								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "File Name: " + itemAppFile_temp.getFile_name());
							}

							gItemAppFile = new ItemAppFile();
							gItemAppFile.setFile_id(UUID.randomUUID().toString());
							// For a content Uri the source path keeps the Uri string, which is
							// later parsed back with Uri.parse for the copy.
							if (isContentUri) {
								gItemAppFile.setFile_source_path(sFilePathFromUri);
							}
							else {
								gItemAppFile.setFile_source_path(mFile.getAbsolutePath());
							}
						}

						if (gItemAppFile == null) {
							showToast(mContext.getResources().getString(R.string.err_System_default));
							break getFile;
						}

						boolean isExistR;
						if (isContentUri) {
							isExistR = MediaUtilsDependence.hasMimeType(mContext, mUri);
						}
						else {
							isExistR = FileUtility.fileExists(gItemAppFile.getFile_source_path());
						}

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExistR: " + isExistR);

						if (!isExistR) {	// File 不存在
							gItemAppFile = null;
							showToast(getResources().getString(R.string.err_offline_db_file_not_found));
							break getFile;
						}

						gItemAppFile.setFile_name(itemAppFile_temp.getFile_name());
						gItemAppFile.setFile_size(FileUtility.formatFileSizeLocalized(Long.valueOf(itemAppFile_temp.getFile_size())));
						gItemAppFile.setAtt_url("");
						gItemAppFile.setAtt_desc("");

						gItemAppFile.setFile_job_sn(strJobSN);
						gItemAppFile.setFile_trace_sn("");

						gItemAppFile.setFile_cache_path("");

						gItemAppFile.setFile_form_sn(itemJobForm.getJob_sn());
						gItemAppFile.setFile_form_id(itemJobForm.getForm_id());

						gItemAppFile.setApp_is_upload(ItemAppFile.emUploadStatus.wait.getCode());
						gItemAppFile.setApp_orderby(0);
						gItemAppFile.setFile_time(DateTimeUtility.formatDateTime(new Date()));

						String sCacheFilePath = imageFileUtility.getFormAttachFilePath(gItemAppFile.getFile_id());
						if (isContentUri) {
							// Copying a content Uri into the cache needs API 29 or higher here;
							// older versions fail with the generic error.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

								MediaUtilsDependence mu = new MediaUtilsDependence(mContext);
								Uri fileUri = mu.getPathContentUri2(sCacheFilePath);
								if (!FileCopy.copyUri(mContext, Uri.parse(gItemAppFile.getFile_source_path()), fileUri, handler_SaveFile)) {

									gItemAppFile = null;
									showToast(mContext.getResources().getString(R.string.err_System_default));
									break getFile;
								}

								gItemAppFile.setFile_cache_path(sCacheFilePath);
							}
							else {

								gItemAppFile = null;
								showToast(mContext.getResources().getString(R.string.err_System_default));
								break getFile;
							}
						}
						else {

							if (!ImageFileUtility.copyFileWithProgress(gItemAppFile.getFile_source_path(), sCacheFilePath, handler_SaveFile)) {

								gItemAppFile = null;
								showToast(mContext.getResources().getString(R.string.err_System_default));
								break getFile;
							}

							// After a plain file copy the source path is pointed at the cached
							// copy rather than the original file.
							gItemAppFile.setFile_source_path(sCacheFilePath);
						}

						// The item is added to the list and bound to the view only after the
						// cached file passes the check, so failed imports leave the list
						// unchanged.
						if (checkCacheFile(imageFileUtility, gItemAppFile)) {

							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// mFileView is the view that asked for the file; it is cleared
									// after binding so a later result does not bind to it again.
									if (mFileView != null) {

										dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
										mFileView = null;
									}

									lstItemAppFile.add(gItemAppFile);

									if (dynamicDataObject.hasSignatureData()) {
										showToast(mContext.getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
									}

									dynamicDataObject.setImagesShown(true);

									isDataUpdate = true;	// 資料已更新
								}
							});
						}
						else {
							gItemAppFile = null;
							showToast(mContext.getResources().getString(R.string.err_System_default));
						}

					} catch (Exception e) {
						showToast(mContext.getResources().getString(R.string.err_System_default));
					}
				} else {
					showToast(mContext.getResources().getString(R.string.err_System_default));
				}

				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeLoading();

					}
				});
			}
		};

		t.start();
	}


    /**
     * 處理拍照或選取的圖片
     */
    private void runGetPhotoItem(final int requestCode, final Intent data) {
        // Image handling runs on a worker thread so copying or decoding files does not block the
        // UI; every view call inside it is posted back with runOnUiThread.
        thead_GetPhotoItem = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stores the request code in a field so it survives alongside sGetPhotoItemPath
                // when isSaveInstance keeps them after this run.
                iGetPhotoItemRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                strImageErrMsg = "";
                try {
                    //拍照
                    if (requestCode == REQUEST_CAMERA) {
                        // The camera output path may be a content URI or a plain file path. On API
                        // 29 and up a URI is resolved to a real file; below 29 a URI string is
                        // never marked ready and falls through to the intent data.
                        boolean isPathReady = false;
                        if (sGetPhotoItemPath != null) {
                            if (MediaUtilsDependence.isUriString(sGetPhotoItemPath)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    Uri uri = Uri.parse(sGetPhotoItemPath);
                                    File file = FileUtility.getFileFromUri(mContext, uri);
                                    if (file != null && file.isFile()) {
                                        sGetPhotoItemPath = file.getAbsolutePath();
                                        isPathReady = true;
                                    }
                                }
                            } else if (new File(sGetPhotoItemPath).isFile()) {
                                isPathReady = true;
                            }
                        }
                        // If the pre-set output path gave no file, the result intent is tried
                        // instead: first its data URI, else the "data" extra bitmap, which is
                        // saved to sGetPhotoItemPath.
                        if (!isPathReady) {
                            if (data == null) {
                                strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                            } else {
                                if (data.getData() != null) {
                                    Uri uri = data.getData();
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", uri.toString());
                                    File file = FileUtility.getFileFromUri(mContext, uri);
                                    if (file != null && file.isFile()) {
                                        sGetPhotoItemPath = file.getAbsolutePath();
                                    }
                                } else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
                                    Bitmap bitmap = (Bitmap) (data.getExtras() == null ? null : data.getExtras().get("data"));
                                    if (!imageFileUtility.saveBitmap(sGetPhotoItemPath, bitmap)) {
                                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    // The bitmap is recycled after saving because it is no longer
                                    // needed and can be large.
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path", sGetPhotoItemPath);
                            }
                        }
                        // The result of addImage replaces any earlier message, including a camera
                        // failure message set above.
                        strImageErrMsg = addImage(sGetPhotoItemPath);
                    } else {
                        List lstUri = PickMediaPickerCore.getResultUris(mContext, data);
                        if (lstUri != null && lstUri.size() > 0) {
                            if (nowACTION_PICK == PickMediaPickerCore.PickMode.SINGLE) {
                                sGetPhotoItemPath = ((Uri) lstUri.get(0)).toString();
                                String errMsg = addImage(sGetPhotoItemPath);
                                // Only non-empty errors are kept, so in multi-select the last
                                // failing image's message is the one shown.
                                if (!isEmptyString(errMsg)) {
                                    strImageErrMsg = errMsg;
                                }
                            } else {
                                sGetPhotoItemPathArray = new String[lstUri.size()];
                                for (int i = 0; i < lstUri.size(); i++) {
                                    sGetPhotoItemPathArray[i] = ((Uri) lstUri.get(i)).toString();
                                    String errMsg = addImage(sGetPhotoItemPathArray[i]);
                                    if (!isEmptyString(errMsg)) {
                                        strImageErrMsg = errMsg;
                                    }
                                }
                            }
                        } else {
                            // The "_s" suffix tells an empty pick result apart from the same
                            // message set by the exception handler.
                            strImageErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                        }
                    }
                } catch (OutOfMemoryError e) {
                    strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception e) {
                    if (requestCode == REQUEST_CAMERA) {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strImageErrMsg = getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // Any image change asks the user to sign again when the form holds a
                        // signature, and marks the form changed even when an error message
                        // follows.
                        if (dynamicDataObject.hasSignature()) {
                            showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);
                        }
                        dynamicDataObject.setDataChanged(true);
                        isDataUpdate = true;
                        if (isEmptyString(strImageErrMsg)) {
                            return;
                        }
                        showOther(getResources().getString(R.string.schedule_note_attnew), strImageErrMsg);
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSaveInstance=" + isSaveInstance);
                // When the activity state is being saved, the request code and paths are kept so
                // the pending image can be handled after restore; otherwise they are cleared for
                // the next request.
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
     * 只存檔不執行送出
     **/
    private void saveAssignFormAndFinish(boolean isFinish) {
        // Table attachments and files are merged into the form lists before saving, and the merged
        // lists replace the fields.
        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

        //物件深層複製
        ItemJobForm itemJobForm_deep = ItemJobForm.convStringToItem(ItemJobForm.convItemToString(itemJobForm));
        if (itemJobForm_deep == null) {
            return;
        }
        // The finish flag is set to "N" on both the live form and the copy.
        if (isFinish) {
            itemJobForm.setIsFinish("N");
            itemJobForm_deep.setIsFinish("N");
        }

        // Only the copy gets the old default values; the live form keeps the current ones.
        itemJobForm_deep.setDefault_value(lstDefaultValue_old);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old+=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

        itemJobForm_deep.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());//Form更新時間

        // Entries returned by excludeDelPreImage are taken out of the delete list so those files
        // are not removed on save.
        lstDelFile.removeAll(excludeDelPreImage(lstDelFile));
        //存檔
        ItemAppStatus statusInfo = AppUtility.dataprocess.saveJobForm(strJobSN, itemJobForm_deep, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
        // Status "0" means the save succeeded. Result code 107 is returned to the caller, and the
        // crash cache is cleared before finishing so it is not restored later.
        if (statusInfo.getStatus().equalsIgnoreCase("0")) {
            setResult(107);
            if (dynamicDataObject.countUtilities != null) {
                dynamicDataObject.releaseCounter();
            }
            clearCacheFormData();
            finish();
            return;
        } else {
            //失敗訊息
            showSendErrorMessage(statusInfo);
            return;
        }
    }

    /**
     * 存檔(暫存機制)
     */
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdate);
        // Nothing is cached without a form or when no data changed since the last cache.
        if (itemJobForm == null) {
            return;
        }

        if (!isDataUpdate) {
            return;
        }
        //表單本體Images+表格Images(圖片)
        List<ItemFormAttach> lstImageData_all = joinFormAttach(lstFormAttach, mapTableAttach);
        //表單本身(非圖片)+表格(非圖片)
        List<ItemAppFile> lstAppFile_all = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);

        ItemFormData itemFormData;
        // The key uses the job serial number as the form serial number too.
        ItemAppFormKey primaryKey = new ItemAppFormKey();
        primaryKey.setForm_id(itemJobForm.getForm_id());
        primaryKey.setForm_sn(itemJobForm.getJob_sn());

        primaryKey.setReply_user_id(appMain.systemSettings.getUserId());
        primaryKey.setJob_sn(itemJobForm.getJob_sn());
        itemFormData = AppUtility.baseDBHelper.getFormData(primaryKey);

        // reply_dttm stays empty when no saved form data exists for this key.
        String reply_dttm = "";
        if (itemFormData != null) {
            reply_dttm = itemFormData.getReply_dttm();
        }

        final ItemAppFormTempData itemData = new ItemAppFormTempData();
        itemData.setForm_id(mItemDynamicForm.getForm_id());
        itemData.setReply_code(itemJobForm.getReply_code());

        itemData.setJob_sn(itemJobForm.getJob_sn());
        itemData.setBpm_flow_id(itemJobForm.getBpm_flow_id());
        itemData.setBpm_doc_id(-1);
        itemData.setIs_new(isNew ? "Y" : "N");
        ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobForm.getJob_sn());
        itemData.setTemp_data_position(com.zallalio.servicejdc.app.info.item.ItemAppFormTempData.getLocationData(mContext, ItemAppFormTempData.emTempDataPosition.report_jobassign_normal, isNew,
                mItemDynamicForm.getForm_name(), reply_dttm, itemJobsInfo, "",
                ""));
        itemData.setForm_name(mItemDynamicForm.getForm_name());

        itemData.setForm_data(ItemJobForm.convItemToString(itemJobForm));

        itemData.setIs_DataUpdate(isDataUpdate ? "Y" : "N");
        itemData.setBpm_latest_version(-1);

        List lstTransactionItem = new ArrayList<>();
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(itemData)));
        if (lstDelFile != null && lstDelFile.size() > 0) {
            lstTransactionItem.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(lstDelFile)));
        }
        if (lstDelAppFile != null && lstDelAppFile.size() > 0) {
            lstTransactionItem.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(lstDelAppFile)));
        }

        // The old cache is cleared first so only the newest snapshot remains under this tag.
        clearCacheFormData();
        // The transaction list always holds the form snapshot and adds the deletion lists only
        // when they are non-empty.
        appMain.setCacheDataWithAlarm(TAG, lstTransactionItem, ItemAppCacheData.TypeForCDData.crash, 0, false, true);

        AppUtility.dataprocess.saveCacheFormFiles(primaryKey, lstImageData_all, lstAppFile_all);
    }

    /**
     * 被強迫中斷
     */
    private void saveCacheWhenSystemRelease() {
        // Saves the full page state when the system releases the activity. Form and table lists
        // are stored separately, not joined, so they can be rebuilt as they were.
        List lstTransactionItem = new ArrayList<>();
        //mItemDynamicForm
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        //itemJobForm
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        //表單內圖片
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        //表格內圖片
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
        //表單內檔案
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        //表格內檔案
        lstTransactionItem.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));

        appMain.setCacheData(TAG, lstTransactionItem, true, iActivityLevel);
    }

    /**
     * 立即送出
     */
    private void saveImmediateAssignFormAndSend() {
        // Same save steps as saveAssignFormAndFinish, but on success the form is sent right away
        // instead of closing the page.
        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
        //物件深層複製
        ItemJobForm itemJobForm_deep = ItemJobForm.convStringToItem(ItemJobForm.convItemToString(itemJobForm));
        if (itemJobForm_deep == null) {
            return;
        }

        itemJobForm_deep.setDefault_value(lstDefaultValue_old);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old+=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

        itemJobForm_deep.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());//Form更新時間

        lstDelFile.removeAll(excludeDelPreImage(lstDelFile));
        //存檔
        ItemAppStatus statusInfo = AppUtility.dataprocess.saveJobForm(strJobSN, itemJobForm_deep, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
        if (statusInfo.getStatus().equalsIgnoreCase("0")) {
            if (dynamicDataObject.countUtilities != null) {
                dynamicDataObject.releaseCounter();
            }
            clearCacheFormData();
            //表單送出
            showLoading(schedule_note_dynamicpage.this, LoadingMessage.msgUploadWaiting, false, null);
            startImmediateJobFormSend();
            return;
        } else {
            showSendErrorMessage(statusInfo);
            return;
        }
    }

    /**
     * index is the list position as a string; a non-numeric value throws NumberFormatException.
     * Items already marked downloaded with "Y" are skipped.
     */
    private void setItemLoadImageListStatus(String index, ItemLoadImage.emLoadingStatus input_isLoadfinish) {
        if (lstItemLoadImage != null) {
            int iIndex = Integer.valueOf(index);
            ItemFormAttach itemAtt = (ItemFormAttach) lstItemLoadImage.get(iIndex).getItemAtt();
            if (!itemAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                ImageFileUtility imageFileUtility_temp = imageFileUtility;
                // Fixed form images use their own ImageFileUtility, so thumbnails come from that
                // store.
                if (lstItemLoadImage.get(iIndex).getFunctionType() == ItemLoadImage.emFunctionType.isFormFixedImage) {
                    imageFileUtility_temp = imageFileUtility_formfix;
                }
                // On a finished load the small image is built from the big one and the item is
                // marked downloaded so a later save keeps it.
                if (input_isLoadfinish == ItemLoadImage.emLoadingStatus.isLoadfinish) {

                    //取得小圖字串
                    String fileID = itemAtt.getFile_id();
                    //比對小圖檔
                    imageFileUtility_temp.copyBigPhotoToSmall(fileID);

                    //下載檔註記，存檔使用
                    itemAtt.setApp_is_download_tb("Y");
                    itemAtt.setApp_is_download("Y");
                    itemAtt.setAtt_path(fileID);
                    //設定圖檔
                    lstItemLoadImage.get(iIndex).getView().setImageDrawable(imageFileUtility_temp.getSmallDrawable(fileID));
                    lstItemLoadImage.get(iIndex).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    boolean isOriginal = false;

                    // Checked after att_path is set to fileID, so it tests the file just loaded.
                    isOriginal = imageFileUtility_temp.isOriginalBigPhoto(itemAtt.getAtt_path());
                    TextView tvOri = (TextView) lstItemLoadImage.get(iIndex).getView().getTag(R.id.tag_image_view_original);
                    if (tvOri != null) {
                        if (isOriginal) {
                            tvOri.setVisibility(View.VISIBLE);
                        } else {
                            tvOri.setVisibility(View.GONE);
                        }
                    }

                }
                // The status is stored for every call on an item that is not yet downloaded, not
                // only on a finished load.
                lstItemLoadImage.get(iIndex).setLoadingStatus(input_isLoadfinish);
            }
        }
    }

    /**
     * All buttons share one click listener; table image events go through
     * dynamicDataObjectListener.
     */
    private void setListener() {
        btnPrev.setOnClickListener(objectClickListener);
        btnNext.setOnClickListener(objectClickListener);
        btnPreview.setOnClickListener(objectClickListener);
        btnImmediateSend.setOnClickListener(objectClickListener);
        btnGetServerFormData.setOnClickListener(objectClickListener);
        ivDelForm.setOnClickListener(objectClickListener);

        dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
    }


    /**
     * Updates the page indicator and the prev and next buttons for a zero-based page. A negative
     * page is ignored and leaves intCurrentPage as it was. With one page only, both buttons end up
     * hidden or unchanged.
     */
    private void setPageDot(int current) {
        //拿到顯示的頁數
        if (current >= 0) {
            String dotText = creatDotString(current);
            this.tvDot.setText(dotText);
            if (current == 0) { //第一頁
                this.btnPrev.setVisibility(View.INVISIBLE);
                if (this.mTextDot.length > 1) {
                    this.btnNext.setVisibility(View.VISIBLE);
                }
            } else if (current == this.mTextDot.length - 1) { //最後一頁
                if (this.mTextDot.length > 1) {
                    this.btnPrev.setVisibility(View.VISIBLE);
                }
                this.btnNext.setVisibility(View.INVISIBLE);
            } else {
                this.btnPrev.setVisibility(View.VISIBLE);
                this.btnNext.setVisibility(View.VISIBLE);
            }
            intCurrentPage = current;
        }
    }

    /**
     * Routes a child activity's result by resultCode: 110 is a scanned code, 100 a map location,
     * 106 a signature, 112 a sub-table row, and 451 the whole-table form. Null data does nothing
     * and keeps intentResult.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");

        if (data == null) {
            return;
        }

        switch (resultCode) {
            case 110:
            {
                //QRCODE
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String code = data.getStringExtra("BUNDLE_QRCODE");
                    ItemDynamicItems.ItemType type = null;

                    // The field type comes from the view tag. Without a target field or a tag, the
                    // scanned code is dropped.
                    if (this.mEditText != null)
                        type = (ItemDynamicItems.ItemType) this.mEditText.getTag(R.id.tag_Field_type);
                    if (type != null) {
                        switch (type) {

                            case SingleText:
                            case MutliText: {
                                //文字欄位
                                this.dynamicDataObject.fillEditTextFromBarCode(this.mEditText, code);
                                break;
                            }
                            case RadioBox:
                                // A radio field gets the code as a tag, and a synthetic click then
                                // lets its own handler pick an option.
                                this.mEditText.setTag(R.id.tag_qrcode_data, code);
                                this.mEditText.performClick();
                        }
                    }
                }

                this.mEditText = null;
                break;
            }
            case 100://地圖
            {
                ItemMap sendData = null;
                boolean isPunchNotAllow = false;

                if (data.hasExtra("BUNDLE_LOCATION")) {
                    String sLocation = data.getStringExtra("BUNDLE_LOCATION");
                    sendData = ItemMap.convStringToItem(sLocation);

                    if (sendData.getTSource().equals("S"))
                    {
                        //依時區調整時間（相對 UTC+8）
                        Calendar cDateTime = DateTimeUtility.convStringToCalendar(sendData.getTime(), "yyyy-MM-dd HH:mm:ss");
                        // The offset is the zone's distance from UTC+8, so a fix stamped by source
                        // "S" is shifted into the device zone: "UTC+9" gives (9 - 8) * 3600000 =
                        // +3600000 ms, and "UTC-5.5" gives -13.5 hours. The suffix after "UTC"
                        // must parse as a number or this throws.
                        double dTimeZone = Double.parseDouble(sendData.getAppTimeZone().replace("UTC", ""));
                        double dTimeZoneUtc = 8; //UTC+8
                        long iSubUtc = (long) ((dTimeZone - dTimeZoneUtc) * (60 * 60 * 1000));

                        Date time = new Date(cDateTime.getTime().getTime() + iSubUtc);
                        String sPictureGetTime = DateTimeUtility.convDateToString(time, "yyyy-MM-dd HH:mm:ss");

                        sendData.setTime(sPictureGetTime);
                    }

                    ItemPermission.PermissionKey PKeyT = ItemPermission.PermissionKey.form_chk_punch_time;

                    if (isUserPermissionEnable(PKeyT)) {
                        if (data.hasExtra("BUNDLE_GET_LOCATION_CENTER_TIME")) {


                            String sInMapTime = data.getStringExtra("BUNDLE_GET_LOCATION_CENTER_TIME");
                            String sPunchTime = sendData.getTime();


                            int iTime = AppUtility.convStringToInteger(getUserPermissionValue(PKeyT), AppUtility.intDefalutCheckinValidTime);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iTime: "+ iTime);
                            if (iTime > 0) {
                                String sInMapTimeAddSet = DateTimeUtility.addToTimeString(sInMapTime, iTime);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sInMapTimeAddSet=" + sInMapTimeAddSet);
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sendData.sPunchTime=" + sPunchTime);

                                //打卡時間晚於允許時間則不允許
                                int iRe = sPunchTime.compareTo(sInMapTimeAddSet);
                                isPunchNotAllow = (iRe > 0) ? true : false;

                                if (isPunchNotAllow) {
                                    showCheckinTimeInvalid(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.report_punch_time_invalid_msg));
                                }
                            }

                        }
                    }
                }

                // When the punch is refused, mEditText is kept, so the field stays targeted for
                // another location attempt instead of being cleared.
                if (!isPunchNotAllow) {
                    if (sendData != null) {
                        String strLocation = sendData.getReturnString();
                        if (this.mEditText != null) {
                            this.mEditText.setText(strLocation);
                            this.mEditText.setTag(R.id.tag_Locate, sendData);
                        }
                    }

                    this.mEditText = null;
                }
                break;
            }
            case 106: //簽名
                String value = "";

                if (data.hasExtra("signature_value")) {
                    value = data.getStringExtra("signature_value");
                }

                if (data.hasExtra("signature_image")) {
                    //顯示簽名圖片
                    try {
                        //顯示圖片無內容
                        if (isEmptyString(value)) {
                            this.mImageViewSignature.setImageBitmap(null);
                            // The empty value is still stored as the tag, so the field reads as
                            // cleared rather than keeping an older signature.
                            this.mImageViewSignature.setTag(R.id.tag_sinature_data, value);
                        }
                        else {
                            JSONArray sign = new JSONArray(value);

                            List<Point> pointsRes = new ArrayList<>();
                            for (int i = 0; i < sign.length(); i++) {
                                List<Point> points = AppUtility.DecodePoints(sign.getString(i));
                                // A (-1, 0) point is put before each stroke's points as a
                                // separator, so one flat list can carry several strokes into
                                // createSignatureBitmap.
                                pointsRes.add(new Point(-1, 0));
                                pointsRes.addAll(pointsRes.size(), points);
                            }

                            this.mImageViewSignature.setImageBitmap(this.dynamicDataObject.createSignatureBitmap(pointsRes));
                            this.mImageViewSignature.setTag(R.id.tag_sinature_data, value);
                        }
                    } catch (JSONException e) {
                    }

                    String SignType = (String) mImageViewSignature.getTag(R.id.tag_sinature_type);
                    // Signature type "1" hides the images; any other type, or no type tag, shows
                    // them and warns first if signature data already exists.
                    if (SignType != null && SignType.equalsIgnoreCase("1"))
                    {
                        this.dynamicDataObject.setImagesShown(false);
                    } else {
                        if (this.dynamicDataObject.hasSignatureData()) {
                            this.showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);

                        }
                        this.dynamicDataObject.setImagesShown(true);
                    }
                    this.isDataUpdate = true;
                }
                break;

            case 112: //子報表內點選
            {
                ItemDynamicTableRow objDataRow = null;
                int iRowIndex = -1;
                ItemDynamicSections objSection = null;
                String itemFormAttach = "";
                List<ItemFormAttach> lstItemFormAttach = null;
                String strTableSN = "";
                String strAction = "";
                if (data.hasExtra("BUNDLE_ROW_INDEX")) {

                    iRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", iRowIndex);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "iRowIndex=" + iRowIndex);
                if (data.hasExtra("BUNDLE_TABLE_SN")) {

                    strTableSN = data.getStringExtra("BUNDLE_TABLE_SN");
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strTableSN=" + strTableSN);

                if (data.hasExtra("BUNDLE_ACTION")) {

                    strAction = data.getStringExtra("BUNDLE_ACTION");
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strAction=" + strAction);

                // Row data, section, form attachments and app files come back through the app
                // cache at the next activity level, not through the Intent extras; each is picked
                // out by its Tid key.
                List<ItemAppTransation> lstItemAppTransation = appMain.getCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);
                for (ItemAppTransation item : lstItemAppTransation) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        objDataRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        objSection = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {
                        itemFormAttach = item.getTdata();
                        lstItemFormAttach = ItemFormAttach.convStringToList(itemFormAttach);

                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        // This sets the field, so an app file list from an earlier result stays in
                        // effect for this one when the cache holds no BUNDLE_F_ItemAppFile entry.
                        lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
                    }
                }

                if (lstItemFormAttach != null) {
                    List<ItemFormAttach> lstTableAttach = null;
                    // Attachments are merged per table SN and deduplicated by file id, ignoring
                    // case, so a row that is reopened does not add the same file twice.
                    if (this.mapTableAttach.containsKey(strTableSN)) {//已經存在舊有表單資料
                        //取回舊有資料
                        lstTableAttach = this.mapTableAttach.get(strTableSN);
                    } else {
                        lstTableAttach = new ArrayList<>();
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemFormAttach.size=" + lstItemFormAttach.size());
                    for (ItemFormAttach obj : lstItemFormAttach) {

                        boolean isExit = false;
                        for (int i = 0; i < lstTableAttach.size(); i++) {
                            if (lstTableAttach.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAttach.add(obj);
                        }

                        if (lstTableAttach.contains(obj)) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAttach.contains(obj));
                        }

                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAttach.size());
                    this.mapTableAttach.put(strTableSN, lstTableAttach);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemFormAttach=" + itemFormAttach);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach.size()=" + this.mapTableAttach.size());
                if (data.hasExtra("BUNDLE_DEL_FILE")) {
                    ArrayList<String> lstDelObj = data.getStringArrayListExtra("BUNDLE_DEL_FILE");

                    if (lstDelObj != null) {
                        List<ItemFormAttach> lstTableAttach = null;
                        if (this.mapTableAttach.containsKey(strTableSN)) {//已經存在舊有表單資料
                            //取回舊有資料
                            lstTableAttach = this.mapTableAttach.get(strTableSN);
                        } else {
                            lstTableAttach = new ArrayList<>();
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstDelFile.size()=" + this.lstDelFile.size());
                        for (String objString : lstDelObj) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            // The loop breaks right after the remove, which is what keeps the
                            // for-each from going on over a list it has just changed.
                            for (ItemFormAttach obj : lstTableAttach) {

                                // Form attachments are matched for deletion by path, while app
                                // files further down are matched by file id.
                                if (obj.getAtt_path().equalsIgnoreCase(objString)) {
                                    lstTableAttach.remove(obj);
                                    this.imageAttachRunner.clearAttachImage(strTableSN, obj);
                                    break;
                                }
                            }

                            // Deleted paths collect across every result for the life of the page,
                            // with no duplicates, separate from the per-table lists.
                            if (!this.lstDelFile.contains(objString)) {
                                this.lstDelFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAttach.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelFile.size()=" + this.lstDelFile.size());
                        this.mapTableAttach.put(strTableSN, lstTableAttach);
                    }
                }
                if (data.hasExtra("BUNDLE_NEW_FILE")) {
                    ArrayList<String> lstNewObj = data.getStringArrayListExtra("BUNDLE_NEW_FILE");

                    if (lstNewObj != null) {

                        for (String objString : lstNewObj) {

                            if (!this.lstNewFile.contains(objString)) {
                                this.lstNewFile.add(objString);
                            }
                        }
                    }
                }

                //處理APP檔案部分
                if (lstItemAppFile != null) {
                    List<ItemAppFile> lstTableAppFile = null;
                    if (this.mapTableItemAppFile.containsKey(strTableSN)) {//已經存在舊有表單資料
                        //取回舊有資料
                        lstTableAppFile = this.mapTableItemAppFile.get(strTableSN);
                    } else {
                        lstTableAppFile = new ArrayList<>();
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile.size());
                    for (ItemAppFile obj : lstItemAppFile) {

                        boolean isExit = false;
                        for (int i = 0; i < lstTableAppFile.size(); i++) {
                            if (lstTableAppFile.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                isExit = true;
                                break;
                            }
                        }

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                        if (!isExit) {
                            lstTableAppFile.add(obj);
                        }

                        if (lstTableAppFile.contains(obj)) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableAppFile.contains(obj));
                        }

                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableAppFile.size());
                    this.mapTableItemAppFile.put(strTableSN, lstTableAppFile);
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strItemAppFile=" + "");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + this.mapTableItemAppFile.size());

                if (data.hasExtra("BUNDLE_lstDelAppFile")) {
                    ArrayList<String> lstDelObj = data.getStringArrayListExtra("BUNDLE_lstDelAppFile");

                    if (lstDelObj != null) {

                        List<ItemAppFile> lstTableAttach = null;
                        if (this.mapTableItemAppFile.containsKey(strTableSN)) {//已經存在舊有表單資料
                            //取回舊有資料
                            lstTableAttach = this.mapTableItemAppFile.get(strTableSN);
                        } else {
                            lstTableAttach = new ArrayList<>();
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstTableAppFile.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_BEF_lstAppFile.size()=" + lstDelObj.size());
                        for (String objString : lstDelObj) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DELobjString=" + objString);
                            // As above, the break after the remove keeps iteration from going on
                            // over the changed list.
                            for (ItemAppFile obj : lstTableAttach) {

                                if (obj.getFile_id().equalsIgnoreCase(objString)) {
                                    lstTableAttach.remove(obj);
                                    break;
                                }
                            }

                            if (!this.lstDelAppFile.contains(objString)) {
                                this.lstDelAppFile.add(objString);
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstTableAppFile.size()=" + lstTableAttach.size());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "DEL_AFT_lstDelAppFile.size()=" + this.lstDelAppFile.size());
                        this.mapTableItemAppFile.put(strTableSN, lstTableAttach);
                    }
                }
                if (data.hasExtra("BUNDLE_lstNewAppFile")) {
                    ArrayList<String> lstNewObj = data.getStringArrayListExtra("BUNDLE_lstNewAppFile");

                    if (lstNewObj != null) {

                        for (String objString : lstNewObj) {

                            if (!this.lstNewAppFile.contains(objString)) {
                                this.lstNewAppFile.add(objString);
                            }
                        }
                    }
                }

                // The row change is applied only after all the attachment maps are updated. Any
                // other action, including an empty one, leaves the table rows as they were.
                if (strAction.equalsIgnoreCase("DEL")) {
                    // Row images are cleared before the row is removed, while objDataRow still
                    // matches the row being dropped.
                    this.imageAttachRunner.clearRowImages(strTableSN, objDataRow);
                    this.dynamicDataObject.removeTableRow(strTableSN, iRowIndex);
                    this.isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("ADD")) {
                    this.dynamicDataObject.addTableRow(strTableSN, objSection, objDataRow, this.isFlow);
                    this.isDataUpdate = true;
                } else if (strAction.equalsIgnoreCase("UPD")) {
                    this.dynamicDataObject.updateTableRow(strTableSN, iRowIndex, objDataRow);
                    this.isDataUpdate = true;
                }

                // Any table change warns when signature data exists, since earlier signatures came
                // before this change.
                if (this.dynamicDataObject.hasSignatureData()) {
                    this.showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                this.dynamicDataObject.setImagesShown(true);
                // Totals for this table are recomputed after every row result so that dependent
                // totals stay in step with the rows.
                this.dynamicDataObject.setCountTotal(strTableSN, this.mapTableValue, this.mapObjectIdx, this.lstObject, null);

                break;
            }
            case 451: //大標題表單
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                // The whole-table form rebuilds its batch table, then gives the same re-sign
                // warning and shows the images as a row change does.
                setUpBatchTable(false);
                if (this.dynamicDataObject.hasSignatureData())
                    this.showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                this.dynamicDataObject.setImagesShown(true);
                break;
        }

        // The pending result is cleared once it has been handled, whatever the result code.
        this.intentResult = null;
    }


	/**
	 * Loads the cached batch table on a worker thread, then returns to the UI thread to update
	 * views; the loading indicator is closed only on the UI thread.
	 */
	private void setUpBatchTable(final boolean isBatchRecovery) {
		showLocalLoading(emProcLoading.setUpBatchTable);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, ItemDynamicTable> mapTableValue_b = new HashMap<String, ItemDynamicTable>();
				ItemDynamicSections mItemDynamicSections = null;
				ItemDynamicTableRow mItemDynamicTableRow = null;
				Map<String, List<ItemFormAttach>> mapTableAttach_b = new HashMap<String, List<ItemFormAttach>>();
				List<ItemAppFile> lstItemAppFile = null;
				Map<String, List<ItemAppFile>> mapTableItemAppFile_b = new HashMap<String, List<ItemAppFile>>();

				List<ItemAppTransation> lstAppTransation = appMain.getCacheData(
						report_dynamicpage_batch.class.getSimpleName(),
						ItemAppCacheData.TypeForCDData.batch, 0);

				for (ItemAppTransation item : lstAppTransation) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " +
							item.getTid());

					// Each cached entry is routed by its tid; a later entry with the same tid
					// replaces the earlier one, and unknown tids are ignored.
					if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
						mItemDynamicTableRow = ItemDynamicTableRow.convStringToItem(item.getTdata());
						continue;
					}

					if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
						mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
						continue;
					}

					if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
						mapTableAttach_b = ItemFormAttach.convStringToMapList(item.getTdata());
						continue;
					}

					if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
						lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
						continue;
					}

					if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
						mapTableItemAppFile_b = ItemAppFile.convStringToMapList(item.getTdata());
						continue;
					}

					// Unlike the other tids, this match is case-sensitive, so a tid differing only
					// in case leaves the table values empty.
					if (item.getTid().equals("BUNDLE_F_DATA_ADD")) {
						mapTableValue_b = ItemDynamicTable.convStringToMap(item.getTdata());

						continue;
					}
				}

				// Throws if no BUNDLE_DYNAMIC_SECTION entry was cached, because
				// mItemDynamicSections stays null.
				final String finalStrTableSN_b = mItemDynamicSections.getSection_sn();

				// Recovery reopens the batch editor with the cached rows; otherwise the cached
				// table is merged into this page and the batch cache is cleared.
				if (isBatchRecovery) {
					///load batch data
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;
					final ItemDynamicTableRow finalMItemDynamicTableRow_b = mItemDynamicTableRow;

					final Map<String, List<ItemFormAttach>> finalMapTableAttach_b = mapTableAttach_b;
					final Map<String, List<ItemAppFile>> finalMapTableItemAppFile_b = mapTableItemAppFile_b;
					Activity activity = (Activity) mContext;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ItemDynamicSections mItemDynamicSections = dynamicDataObject.getTableSection(finalStrTableSN_b);

							dynamicDataObject.reCheckTableData(mItemDynamicSections, finalMapTableValue_b.get(finalStrTableSN_b));

							showEidtBatchView(true, finalMItemDynamicTableRow_b, mItemDynamicSections, false, false, false,
									"0", finalMapTableValue_b, finalMapTableAttach_b, finalMapTableItemAppFile_b);

							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				} else {
					///checking batch attachment
					int indexFindAttach = 0;
					List<ItemAppFile> lstTableAttach = null;

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach_b.size()=" +
							mapTableAttach_b.size());
					// When no flat attachment list was cached, the per-table attachment map is
					// used as loaded.
					if (lstItemAppFile != null) {
						if (mapTableItemAppFile_b.containsKey(finalStrTableSN_b)) {
							lstTableAttach = mapTableItemAppFile_b.get(finalStrTableSN_b);
						} else {
							lstTableAttach = new ArrayList<ItemAppFile>();
						}

						//checking in existed attach
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" +
								lstItemAppFile.size());
						// Merges the flat attachment list into the table's list by file id,
						// ignoring case. For example, ids A and B in the table plus a, C in the
						// flat list give A, B, C.
						for (ItemAppFile obj : lstItemAppFile) {
							boolean isExit = false;
							for (indexFindAttach = 0; indexFindAttach < lstTableAttach.size(); indexFindAttach++) {
								ItemAppFile itemTemp = lstTableAttach.get(indexFindAttach);
								if (itemTemp.getFile_id().equalsIgnoreCase(obj.getFile_id())) {
									isExit = true;
									break;
								}
							}

							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" +
									isExit);
							if (!isExit) {
								lstTableAttach.add(obj);
							}

							// Always true after the add above; it only writes a trace entry.
							if (lstTableAttach.contains(obj)) {
								TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" +
										lstTableAttach.contains(obj));
							}
						}

						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" +
								lstTableAttach.size());

						mapTableItemAppFile_b.put(finalStrTableSN_b, lstTableAttach);
					}

					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" +
							mapTableItemAppFile_b.size());
					// Only the current section's entries are copied into the page maps, so other
					// sections in the cache are left out; a missing key stores null.
					mapTableValue.put(finalStrTableSN_b, mapTableValue_b.get(finalStrTableSN_b));
					mapTableAttach.put(finalStrTableSN_b, mapTableAttach_b.get(finalStrTableSN_b));
					mapTableItemAppFile.put(finalStrTableSN_b, mapTableItemAppFile_b.get(finalStrTableSN_b));

					final ItemDynamicSections finalMItemDynamicSections_b = mItemDynamicSections;
					final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;

					Activity activity = (Activity) mContext;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dynamicDataObject.updateTable(finalMItemDynamicSections_b, finalMapTableValue_b);
							// Marks the page as changed once the cached table has been applied.
							isDataUpdate = true;

							dynamicDataObject.setCountTotal(finalStrTableSN_b, finalMapTableValue_b, mapObjectIdx, lstObject, null);
							// The cache is cleared only after the table and totals are updated, so
							// a failure before this point leaves the batch data available.
							clearBatchTableCache();

							closeLocalLoading(emProcLoading.setUpBatchTable);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Binds the page buttons and sets the header to text buttons for Cancel and Save in place of
	 * icons.
	 */
	private void setView() {
		btnPrev = (Button) findViewById(R.id.schedule_note_dynamicpage_btnPrev);
		btnNext = (Button) findViewById(R.id.schedule_note_dynamicpage_btnNext);
		btnPreview = (Button) findViewById(R.id.schedule_note_dynamicpage_btnPreview);
		btnImmediateSend = (Button) findViewById(R.id.schedule_note_dynamicpage_btnImmediateSend);
		btnGetServerFormData = (Button) findViewById(R.id.schedule_note_dynamicpage_btnGetServerFormData);
		ivDelForm = (ImageView) findViewById(R.id.schedule_note_dynamicpage_ivDelForm);
		tvLeft.setText(R.string.btnCancel);
		ivHeadLeft.setVisibility(View.INVISIBLE);
		tvLeft.setVisibility(View.VISIBLE);

		tvRight.setText(R.string.btnSave);
		ivHeadRight.setVisibility(View.INVISIBLE);
		tvRight.setVisibility(View.VISIBLE);

		// The immediate-send button is shown only when isImmediateSend is set, so that flag must
		// be assigned before setView runs.
		btnImmediateSend.setVisibility(isImmediateSend ? View.VISIBLE : View.GONE);

		// Fetching server form data needs a reply id, so the button is hidden while strReplyID is
		// empty.
		if (isEmptyString(strReplyID)) {
			btnGetServerFormData.setVisibility(View.GONE);
		} else {
			btnGetServerFormData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows an Open/Save choice for one attachment, and both items carry its file id as showData.
	 */
	private void showAttachAction(Context context, ItemAppFile obj) {
		String strTitle = getResources().getString(R.string.schedule_jobadd_attached);
		// The list is built as quoted text, so a file id or label containing a single quote would
		// break the parse.
		List<ItemListData> lst = ItemListData.convStringToList("[" +
				"{'key':'0','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Open) + "','showData':'" + obj.getFile_id() + "'}," +
				"{'key':'1','subject':'" + getResources().getString(R.string.msg_AttachFileAction_Save) + "','showData':'" + obj.getFile_id() + "'}" +
				"]");
		// Returns early while a dialog is already showing, so repeated taps never stack dialogs.
		if (alertdig != null && alertdig.isShowing()) return;

		alertdig = new DialogFactory().createListDialogGravity(context, strTitle, lst, handler_AttachFile,
				false, true, Gravity.CENTER);
		alertdig.show();
	}

    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqliteVer, boolean isUpdateFormUseDB) {
        boolean isGoNextPageReload = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB=" + isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID=" + strFormID);

        // syncDB is registered before get_forms is removed, so the pending-action list never
        // empties between the two and an early showData call cannot build the screen too soon.
        addListAction(NowApiJobStatus.syncDB.name());
        removeListAction(NowApiJobStatus.get_forms.name());
        if (isUpdateFormUseDB) {
            String strNowExtendDBKeyID = AppUtility.baseDBHelper.getFormName(strFormID);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID, strNowExtendDBKeyID, lstSqliteVer);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess=" + isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver=" + ItemSqlite_ver.convListToString(lstSqliteVer));
            // On failure this method returns without calling showData, so the syncDB action added
            // above stays pending until the error path resolves it.
            if (!isSuccess) {

                showExtendErrorFromUpdateDB(lstSqliteVer, isUpdateFormUseDB);
                return;
            } else {
                if (lstSqliteVer == null || lstSqliteVer.size() == 0) {
                    // An empty version list after a successful update means nothing changed, so
                    // checkNeedUpdate is skipped and the page goes straight to showData.
                    isGoNextPageReload = true;//true表示不用再往下問CheckNeedUpdate
                }
            }
        }

        if (!isGoNextPageReload) {
            boolean isNeedUpdate = AppUtility.baseDBHelper.isFormDbUpdateNeeded(strFormID, true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate=" + isNeedUpdate);
            if (isNeedUpdate) {
                // The sync runs asynchronously; showData is not called here, and the callback is
                // expected to call it with syncDB to clear the pending action.
                callSyncDBData(strFormID);
            } else {
                isGoNextPageReload = true;
            }
        }

        if (isGoNextPageReload) {
            showData(NowApiJobStatus.syncDB.name());
        }
    }

    /**
     * 呈現資料畫面
     *
     * @param _strNowAPI
     */
    private void showData(String _strNowAPI) {
        // Each async step registers a token with addListAction; removeListAction returning a
        // positive count means other steps are still pending, so the screen is built only when the
        // last one arrives here.
        if (removeListAction(_strNowAPI) > 0) {
            return;
        }

        // A sync-only pass stops here without building pages; the flag is reset so the next call
        // goes on to render normally.
        if (isOnlySyncDB) {
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            this.clearAllLoading();
            return;
        }

        if (AppUtility.baseDBHelper.hasFormDbExtendIds(strFormID, OfflineDBObject.syncTables)) {
            setExtendDBPermissionByForm_id(strFormID);
        }

        // During system recovery the form definition is kept from the restored state instead of
        // being reloaded from the database.
        if (!isSysRecovery) {
            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
        }

        if (mItemDynamicForm != null) {
            litItemDynamicGroup = mItemDynamicForm.getGroups();


            if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery = " + isSysRecovery);
                if (!isSysRecovery) {
                    // itemJobForm is read from the database only when it has not already been set,
                    // so a form object built or restored earlier is kept.
                    if (itemJobForm == null) {
                        itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN, strFormID);//找DB
                    }

                    // A job form counts as new only when it has no saved app values; isNewFlag
                    // keeps this result for the default-row handling further down.
                    if (itemJobForm.getApp_value() != null && itemJobForm.getApp_value().size() > 0) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNew = " + isNew);
                        isNew = false;
                    }else{
                        isNew = true;
                    }
                    isNewFlag = isNew;

                    // On the first pass the cached crash data is checked and this method returns;
                    // that check is expected to clear isCrashRecoverCheck and call showData again.
                    if (isCrashRecoverCheck) {
                        chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_jobassign_normal);
                        return;
                    }
                }

                downFileTrigerType = DownFileTrigerType.ByPreFill;
                // The prefill map is built only once, because getPreFillByServer re-enters
                // showData and a second pass must not rebuild the map or request the images again.
                if (mapFormAttach_FromServer_PreFill == null) {
                    mapFormAttach_FromServer_PreFill = new HashMap<String, ItemFormAttach>();

                    boolean isNowShowPreFillImageUI = false;
                    for (ItemJobFormDefaultValue defaultvalue : itemJobForm.getDefault_value()) {
                        if (defaultvalue.getItem_type() == ItemDynamicItems.ItemType.ImageItem) {
                            String sFileID = defaultvalue.getItem_value();
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.Prefill.GetFormDataByReplyID.ImageItem.sFileID=" + sFileID);

                            String sFileName = sFileID;
                            // The file id is used directly as the file name under the big-photo
                            // folder, so an image already on the device is marked as downloaded.
                            boolean isFileExist = ImageFileUtility.fileExists(imageFileUtility.getBigPhotoPath() + "/" + sFileName);

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.Prefill.isFileExist=" + isFileExist);

                            ItemFormAttach itemFormAttach = new ItemFormAttach();
                            itemFormAttach.setFile_id(sFileID);
                            itemFormAttach.setForm_sn(itemJobForm.getJob_sn());
                            itemFormAttach.setForm_id(itemJobForm.getForm_id());
                            itemFormAttach.setReply_user_id("");
                            itemFormAttach.setAtt_url(AppUtility.dataprocess.getFileUrl(defaultvalue.getItem_value()));//file_url
                            itemFormAttach.setAtt_thumbnail(AppUtility.dataprocess.getThumbnailUrl(defaultvalue.getItem_value()));
                            itemFormAttach.setAtt_desc("");//file_desc

                            if (isFileExist) {
                                itemFormAttach.setAtt_path(sFileID);
                                itemFormAttach.setApp_is_download("Y");
                                itemFormAttach.setApp_is_download_tb("Y");
                            } else {
                                itemFormAttach.setApp_is_download("N");
                                itemFormAttach.setApp_is_download_tb("N");
                                isNowShowPreFillImageUI = true;
                            }

                            itemFormAttach.setApp_is_upload("N");
                            itemFormAttach.setApp_sourcepath("");

                            mapFormAttach_FromServer_PreFill.put(sFileID, itemFormAttach);
                        }
                    }
                    // If any prefill image is missing locally, rendering waits for the server
                    // download; fillPreImage stays pending until that call returns through
                    // showData.
                    if (isNowShowPreFillImageUI) {
                        addListAction(NowApiJobStatus.fillPreImage.name());
                        getPreFillByServer();
                        return;
                    }
                }

                dynamicDataObject.setChangeCheck(false);
                dynamicDataObject.setInitLoadStatus(DynamicDataObject.emInitLoadData.initLoad);

                if (itemJobForm != null) {
                    lstDefaultValue.clear();
                    lstDefaultValue_old.clear();

                    List<ItemJobFormDefaultValue> lstSourceDefaults =  itemJobForm.getDefault_value();
                    for (ItemJobFormDefaultValue itemJobFormDefaultValue : lstSourceDefaults) {
                        lstDefaultValue.add(itemJobFormDefaultValue);
                    }

                    // A deep copy of the defaults is made by converting them to a string and back,
                    // so lstDefaultValue_old is not changed when lstDefaultValue entries are
                    // overwritten by app values below.
                    String strTmp = ItemJobFormDefaultValue.convListToString(itemJobForm.getDefault_value());

                    ItemJobFormDefaultValue.convStringToList(strTmp);
                    lstDefaultValue_old = ItemJobFormDefaultValue.convStringToList(strTmp);

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old_New=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

                    lstPreValue.clear();

                    boolean isFindDef = false;
                    List<ItemJobFormValue> lstNeedCopyAppValues = itemJobForm.getApp_value();
                    if (lstNeedCopyAppValues != null) {
                        Map<String, List<ItemDynamicItemAttrs>> mapItemAttrs = new HashMap<>();
                        List<ItemJobFormDefaultValue> newDef = new ArrayList<>();

                        // A map from item id to item attributes is built across every group and
                        // section for the counter; if an item id repeats, the last one found wins.
                        for (int i = 0; i < litItemDynamicGroup.size(); i++) {
                            ItemDynamicGroup nowGroup = litItemDynamicGroup.get(i);
                            for (int j = 0; j < nowGroup.getSections().size(); j++) {
                                ItemDynamicSections nowSections = nowGroup.getSections().get(j);
                                for (ItemDynamicItems nowItems : nowSections.getItems()) {
                                    mapItemAttrs.put(nowItems.getItem_id(), nowItems.getItem_attrs());
                                }
                            }
                        }

                        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                            dynamicDataObject.countUtilities = new CountUtilities(lstNeedCopyAppValues, mapItemAttrs);
                        }

                        for (ItemJobFormValue nowValue : lstNeedCopyAppValues) {//如果有app_value就覆蓋lstDefaultValue資料
                            lstPreValue.add(nowValue);

                            isFindDef = false;
                            for (ItemJobFormDefaultValue defValue : lstDefaultValue) {
                                // Matching uses the item id without case plus the row number;
                                // every matching default is overwritten, not just the first.
                                if (nowValue.getItem_id().equalsIgnoreCase(defValue.getItem_id()) && nowValue.getRow_sn() == defValue.getRow_sn()) {
                                    defValue.setItem_value(nowValue.getItem_value());
                                    defValue.setIsAppValue(true);
                                    defValue.setItem_source(nowValue.getItem_source());
                                    defValue.setDefault_row(defValue.getRow_sn());
                                    isFindDef = true;
                                }
                            }
                            // An app value with no matching default becomes a new editable default
                            // row, so saved values for rows the server did not prefill are still
                            // shown.
                            if(!isFindDef){
                                ItemJobFormDefaultValue newDefValue = new ItemJobFormDefaultValue();
                                newDefValue.setItem_id(nowValue.getItem_id());
                                newDefValue.setItem_type(nowValue.getItem_type());
                                newDefValue.setItem_value(nowValue.getItem_value());
                                newDefValue.setRow_sn(nowValue.getRow_sn());
                                newDefValue.setIs_readonly("N");
                                newDefValue.setIsAppValue(true);
                                newDefValue.setItem_source(nowValue.getItem_source());
                                lstDefaultValue.add(newDefValue);
                            }
                        }
                        // When app values exist, only the entries they touched are kept, so
                        // defaults not backed by a saved value are dropped from what the page
                        // shows. With no app values, all server defaults are shown.
                        if (lstNeedCopyAppValues.size() > 0) {
                            for (ItemJobFormDefaultValue defvalue : lstDefaultValue) {
                                if (defvalue.getIsAppValue()) {
                                    newDef.add(defvalue);
                                }
                            }
                            lstDefaultValue = newDef;
                        }
                    }
                    // The form keeps the untouched server defaults; only lstDefaultValue carries
                    // the merged values into the page.
                    itemJobForm.setDefault_value(lstDefaultValue_old);//表單內容加入表單
                    // The counter built from the app values is released here, before a new one is
                    // built from the group definitions further down.
                    if (dynamicDataObject.countUtilities != null) {
                        dynamicDataObject.releaseCounter();
                    }
                } else {
                    // With no stored job form, an empty one is created with a fresh reply code, so
                    // a first-time form can still be saved.
                    itemJobForm = new ItemJobForm();
                    itemJobForm.setForm_id(strFormID);
                    itemJobForm.setRequired("N");

                    itemJobForm.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
                    itemJobForm.setApp_value(ItemJobFormValue.convStringToList(""));
                    itemJobForm.setApp_status("F");
                    itemJobForm.setIsFinish("N");
                    itemJobForm.setApp_isSendFail("N");
                    itemJobForm.setReply_code(UUID.randomUUID().toString());
                }

                dynamicDataObject.setItems(lstDefaultValue);

                tvHeadTitle.setText(mItemDynamicForm.getForm_name());

                mPageViews = new ArrayList<View>();
                // The counter is built again from the group definitions only, for use while the
                // page views are created.
                if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                    dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
                }
                // One page view is made for each group. setDynamicView is expected to fill
                // lstObject and mapObjectIdx, which are passed to dynamicDataObject only after
                // every page has been built.
                for (int i = 0; i < litItemDynamicGroup.size(); i++) {
                    mPageViews.add(setDynamicView(litItemDynamicGroup.get(i)));
                }


                this.dynamicDataObject.setObjects(lstObject);

                this.dynamicDataObject.setExtras(mapObjectIdx);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNewFlag = " + isNewFlag);
                // Unused defaults are cleared and the user-defined database rows are set up only
                // for a new form, so saved answers on an existing form are not replaced.
                if(isNewFlag){
                    dynamicDataObject.clearUnusedDefaults((itemJobForm.getDefault_value()));

                    List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = " + ItemAppAssociatedObject.convListToString(lstEffectObj));
                    dynamicDataObject.initUserDefinedDb((itemJobForm.getDefault_value()), lstEffectObj);
                }

                this.dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx,isNewFlag);

                rlPage = (RelativeLayout) findViewById(R.id.schedule_note_dynamicpage_rlPage);
                // Page dots are shown only when there is more than one page. A restored page index
                // above 0 is kept; otherwise the first page is marked.
                if (mPageViews.size() > 1) {//多頁顯示小白帶
                    llDot = (LinearLayout) findViewById(R.id.schedule_note_dynamicpage_llDot);
                    tvDot = (TextView) findViewById(R.id.schedule_note_dynamicpage_tvDot);
                    mTextDot = new String[mPageViews.size()];

                    if (intCurrentPage > 0) {
                        setPageDot(intCurrentPage);
                    } else {
                        setPageDot(0);
                    }
                } else {
                    rlPage.setVisibility(View.GONE);
                }

                //		取得ViewPagers物件
                mViewPager = (ViewPager) findViewById(R.id.schedule_note_dynamicpage_vpViewpager);
                mViewPager.setAdapter(new MyPagerAdapter());

                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        setPageDot(arg0);
                    }
                });
                mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Editing is unlocked and the pager redrawn only after the data has
                        // finished loading, so input cannot happen while the first load is still
                        // running.
                        if (dynamicDataObject.isLoaded()) {
                            dynamicDataObject.setLocked(false);
                            v.setWillNotDraw(false);
                            v.requestLayout();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });

                if (isSysRecovery) {
                    // Page 0 is already the default, so only a later restored page needs to be
                    // set.
                    if (intSysRecoveryPage > 0) {
                        mViewPager.setCurrentItem(intSysRecoveryPage);
                    }

                    // 每個key只處理第一個對應的物件
                    nextKey:
                    for (String sysRecovery_item_Key : lstSysRecoveryItemKey) {
                        for (ItemDynamicObject ido : lstObject) {
                            // Recovery keys are matched to object ids exactly. Each case jumps to
                            // the next key, so only the first matching object is handled for each
                            // key.
                            if (sysRecovery_item_Key.contentEquals(ido.getObject_id())) {
                                switch (ido.getObjectType()) {
                                    case ImageItem:
                                        mImageViewPhoto = (ImageView) ((View) ido.getObject()).getTag(R.id.tag_image_view_main);
                                        if (mImageViewPhoto != null) {
                                            if (gItemFormAttach != null && imageFileUtility != null) {
                                                mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                                mImageViewPhoto.setImageDrawable(imageFileUtility.getSmallDrawable(gItemFormAttach.getAtt_path()));

                                                boolean isOriginalBigPhoto = imageFileUtility.isOriginalBigPhoto(gItemFormAttach.getAtt_path());

                                                // The restored attachment is cleared after it is
                                                // used once, so another image item cannot pick up
                                                // the same photo.
                                                gItemFormAttach = null;

                                                ImageView image_delicon = (ImageView) mImageViewPhoto.getTag(R.id.tag_image_view_delicon);
                                                TextView text_view_text = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_text);
                                                TextView text_view_original = (TextView) mImageViewPhoto.getTag(R.id.tag_image_view_original);

                                                image_delicon.setVisibility(View.VISIBLE);
                                                text_view_text.setVisibility(View.GONE);

                                                if (isOriginalBigPhoto) {
                                                    text_view_original.setVisibility(View.VISIBLE);
                                                } else {
                                                    text_view_original.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        continue nextKey;
                                    case Signature:
                                        ImageView iv_signpreview = (ImageView) ((View) ido.getObject()).getTag(R.id.tag_image_view_main);
                                        if (iv_signpreview != null) {
                                            mImageViewSignature = iv_signpreview;
                                        }
                                        continue nextKey;
                                    case FileItem:
                                        View file_view = (View) ido.getObject();
                                        if (file_view != null) {
                                            mFileView = file_view;
                                        }
                                        if (mFileView != null && gItemAppFile != null && imageFileUtility != null) {
                                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.gItemAppFile=" + gItemAppFile.getFile_source_path());
                                            dynamicDataObject.bindFileView(mFileView, gItemAppFile, lstNewAppFile);
                                            // mFileView is cleared after binding, so the restored
                                            // file is attached to only one view.
                                            mFileView = null;
                                        }
                                        continue nextKey;
                                    case Locate:
                                        // Only the target field is remembered here; the location
                                        // callback is expected to write into it later.
                                        mEditText = (EditText) ido.getObject();
                                        continue nextKey;
                                    case FixedImage:
                                        mImageViewPhoto = (ImageView) ((View) ido.getObject()).getTag(R.id.tag_image_view_main);
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery.mImageViewPhoto Is Null=" + (mImageViewPhoto == null));
                                        if (mImageViewPhoto != null) {
                                            if (gItemFormAttach != null && imageFileUtility_formfix != null) {
                                                mImageViewPhoto.setTag(R.id.tag_image_data, gItemFormAttach.buildClone());
                                                mImageViewPhoto.setImageDrawable(imageFileUtility_formfix.getSmallDrawable(gItemFormAttach.getAtt_path()));

                                                gItemFormAttach = null;
                                            }
                                        }
                                        continue nextKey;
                                    default:
                                        continue nextKey;
                                }
                            }
                        }
                    }
                }

                // Every path that builds the page ends here and returns before the empty-form
                // error below is shown.
                procInitLoadFinish(false);
                return;
            }
        }

        // This is reached when there is no form definition or it has no groups.
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                getResources().getString(R.string.err_forms_empty_title), true, AlertDialogHelper.MessageType.alert);
    }



    /**
     * Rebuilds the form from server data, but only once every server attachment is marked
     * downloaded and every server file has a cache path. Otherwise it hands the counters and the
     * first unfinished entry to notReadyAttachProcess, so the loading message can show progress
     * and the load can be retried.
     */
    private void showDataByServer(){

        boolean isAttachDownloadAllFinish = true;
        boolean isAllFileCacheFinish = true;
        ItemFormAttach emptyItemFormAttach = null;
        ItemAppFile emptyItemAppFile = null;
        int downFinishCount = 0;
        int downFileFinishCount = 0;
        // Stops at the first attachment whose app_is_download is not "Y", so downFinishCount
        // counts the finished entries seen before that one, not all finished entries. With an
        // empty map the flag stays true.
        for(Map.Entry<String,ItemFormAttach> me: mapFormAttach_Server.entrySet()){
            emptyItemFormAttach = me.getValue();
            if(emptyItemFormAttach.getApp_is_download().equalsIgnoreCase("Y")){
                downFinishCount++;
            }else{
                isAttachDownloadAllFinish = false;
                break;
            }
        }

        // File caches are only checked once all attachments are done. If an attachment is still
        // pending, isAllFileCacheFinish stays true and downFileFinishCount stays 0, and the
        // combined flag below is false only because of the attachment flag.
        if(isAttachDownloadAllFinish){
            for(Map.Entry<String,ItemAppFile> mefile: mapItemAppFile_Server.entrySet()){
                emptyItemAppFile = mefile.getValue();
                if(!isEmptyString(emptyItemAppFile.getFile_cache_path())){
                    downFileFinishCount++;
                }else{
                    isAllFileCacheFinish= false;
                    break;
                }
            }
        }
        // 圖檔與附件皆已下載完成
        boolean isDownloadFinish = isAttachDownloadAllFinish && isAllFileCacheFinish;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "showDataByServer.mapFormAttach_Server.size = " + mapFormAttach_Server.size());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "showDataByServer.isAttachDownloadFinish = " + isDownloadFinish);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                "showDataByServer.isImageDownloadFinish = " + isAttachDownloadAllFinish);


        // 圖檔下載完成
        if(isDownloadFinish){
            // Every cache built from the previous load is cleared before the server values replace
            // app_value. Stale table, object or index entries would otherwise point at views from
            // the old pages.
            dynamicDataObject.clear2();
            isDataUpdate = true;
            itemJobForm.setApp_value(listFormValue_Server);
            dynamicDataObject.setChangeCheck(false);
            dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);
            mapTableValue.clear();
            mapTableObject.clear();
            mapColObjTableSn.clear();
            mapObjectIdx.clear();
            lstObject.clear();
            lstDefaultValue.clear();
            lstDefaultValue_old.clear();
            // 批次行 有預填內容 須另存
            lstPreValue.clear();

            List<ItemJobFormDefaultValue> lst = itemJobForm.getDefault_value();
            for(ItemJobFormDefaultValue item : lst){
                lstDefaultValue.add(item);
            }
            // 須先存一份 Default_value
            lstDefaultValue_old = ItemJobFormDefaultValue.convStringToList(ItemJobFormDefaultValue.convListToString(itemJobForm.getDefault_value()));

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                    "lstDefaultValue_old_server=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));


            lstPreValue.clear();
            List<ItemJobFormValue> lstPre = itemJobForm.getApp_value();
            if(lstPre != null){
                // 各項目的屬性
                Map<String, List<ItemDynamicItemAttrs>> mapItemAttrs = new HashMap<String, List<ItemDynamicItemAttrs>>();
                // Maps item_id to its attributes across every group and section. When two items
                // share an id, the one visited last wins.
                for(int i = 0; i < litItemDynamicGroup.size(); i++){
                    ItemDynamicGroup dg = litItemDynamicGroup.get(i);
                    for(int k = 0; k < dg.getSections().size(); k++){
                        ItemDynamicSections ds = dg.getSections().get(k);
                        for(ItemDynamicItems dItem : ds.getItems()){
                            mapItemAttrs.put(dItem.getItem_id(), dItem.getItem_attrs());
                        }
                    }
                }
                // The counter built here is seeded from the pre-filled values. It is released
                // before setItems and replaced further down by one built from the groups.
                if(CountUtilities.checkIsCount(litItemDynamicGroup)){
                    dynamicDataObject.countUtilities = new CountUtilities(lstPre, mapItemAttrs);
                }
                for(ItemJobFormValue item : lstPre){
                    lstPreValue.add(item);
                    // 存在修改 否則新增
                    boolean isexist = false;
                    ItemJobFormDefaultValue djob ;
                    // A default is matched on both item_id (case-insensitive) and row_sn. Every
                    // match is overwritten, not just the first, and is flagged as an app value.
                    for(int i = 0; i < lstDefaultValue.size(); i++){
                        djob = lstDefaultValue.get(i);
                        if(item.getItem_id().equalsIgnoreCase(djob.getItem_id())){
                            if(item.getRow_sn() == djob.getRow_sn()){
                                djob.setItem_value(item.getItem_value());
                                djob.setIsAppValue(true);
                                djob.setDefault_row(djob.getRow_sn());
                                isexist = true;
                            }
                        }
                    }
                    // A value with no matching default becomes a new editable default on the same
                    // row, so batch rows that exist only in the server values still show up.
                    if(!isexist){
                        djob = new ItemJobFormDefaultValue();
                        djob.setItem_id(item.getItem_id());
                        djob.setItem_type(item.getItem_type());
                        djob.setItem_value(item.getItem_value());
                        djob.setRow_sn(item.getRow_sn());
                        // 設為非readonly
                        djob.setIs_readonly("N");
                        djob.setIsAppValue(true);
                        lstDefaultValue.add(djob);
                    }
                }
                // 只保留APP填寫的值
                if(lstPre.size() > 0){
                    List<ItemJobFormDefaultValue> lstResult = new ArrayList<ItemJobFormDefaultValue>();
                    for(ItemJobFormDefaultValue item : lstDefaultValue){
                        if(item.getIsAppValue()){
                            lstResult.add(item);
                        }
                    }
                    lstDefaultValue = lstResult;
                }
            }
            // 還原表單原始的 Default_value
            itemJobForm.setDefault_value(lstDefaultValue_old);

            if(this.dynamicDataObject.countUtilities !=  null) {
                this.dynamicDataObject.releaseCounter();
            }
            this.dynamicDataObject.setItems(lstDefaultValue);

            // 表單名稱
            tvHeadTitle.setText(mItemDynamicForm.getForm_name());
            //==========================================================================================================================
            mPageViews = new ArrayList<View>();
            //用for循环动态将Group比如1，2，3，4，5... 显示出来

            if(CountUtilities.checkIsCount(litItemDynamicGroup)){
                dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
            }

            // Builds one page per group, in group order. setDynamicView fills lstObject and
            // mapObjectIdx, which warnIfChanged reads next, so this order has to stay.
            for (int i = 0; i < litItemDynamicGroup.size(); i++) {
                //这里我是将view显示出来
                mPageViews.add(setDynamicView(litItemDynamicGroup.get(i)));
            }
            dynamicDataObject.warnIfChanged(lstObject, mapObjectIdx, false);

            rlPage = (RelativeLayout) findViewById(R.id.schedule_note_dynamicpage_rlPage);
            // 只有一个就不需要显示这些、滑动
            if (mPageViews.size() > 1) {

                llDot = (LinearLayout)findViewById(R.id.schedule_note_dynamicpage_llDot);
                tvDot = (TextView)findViewById(R.id.schedule_note_dynamicpage_tvDot);
                mTextDot = new String[mPageViews.size()];
                setPageDot(0);
            } else
                rlPage.setVisibility(View.GONE);

            mViewPager = (ViewPager) findViewById(R.id.schedule_note_dynamicpage_vpViewpager);
            mViewPager.setAdapter(new MyPagerAdapter());
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    setPageDot(i); //Position就是滑动到了第几页
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //==========================================================================================================================
            mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // The view is unlocked and redrawn only if loading has finished when the pager
                    // attaches. Attaching earlier changes nothing.
                    if (dynamicDataObject.isLoaded()) {
                        dynamicDataObject.setLocked(false);
                        v.setWillNotDraw(false);
                        v.requestLayout();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            // Called only on the success path. On the not-ready path, loading stays pending until
            // a retry calls this method again.
            procInitLoadFinish(false);
        }else{
            notReadyAttachProcess(isAttachDownloadAllFinish, isAllFileCacheFinish,
                    downFinishCount, downFileFinishCount,
                    emptyItemFormAttach, emptyItemAppFile, mapFormAttach_Server,
                    mapItemAppFile_Server,
                    AppBaseActivity.LoadingMessage.msgGetServerFormData_ImageLoading,
                    AppBaseActivity.LoadingMessage.msgGetServerFormData_FileLoading
            );
        }
    }


    /**
     * Overload that passes null for the last two arguments of the full showEidtBatchView.
     */
    private void showEidtBatchView(boolean hiddenDel, ItemDynamicTableRow row,
                               ItemDynamicSections section, boolean isFlow,
                               boolean isAdd, boolean selectColor, String showSerial, HashMap<String, ItemDynamicTable>mapTableVaule){
        showEidtBatchView(hiddenDel, row,
                section, isFlow,
                isAdd, selectColor, showSerial, mapTableVaule,null,null);
    }


    /**
     * Opens the table-row editor with request code 171. Large payloads go through appMain's cache
     * at level iActivityLevelNext rather than the Bundle, and that cache entry is cleared first so
     * data from an earlier open is not reused.
     */
    private void showEidtTableRowView(ItemDynamicTableRow row, ItemDynamicSections section,
                                      boolean hiddenDel, boolean isFlow, boolean isAdd,
                                      String showSerial){
        Intent intent = new Intent();
        Bundle b = new Bundle();
        List lstTran = new ArrayList();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEidtTableRowView.setCacheData");

        appMain.removeCacheDataByType(report_dynamicpage_table_dialog.TAG, false, iActivityLevelNext);

        if(itemJobForm != null) {
            lstTran.add(appMain.createTransaction("BUNDLE_F_FormData", ItemJobForm.convItemToString(this.itemJobForm)));

            b.putString("BUNDLE_FORM_SN", itemJobForm.getJob_sn());
            b.putString("BUNDLE_FORM_ID", itemJobForm.getForm_id());
            // The reply user id is always sent empty from this screen.
            b.putString("BUNDLE_REPLY_USER_ID", "");
        }
        b.putString("BUNDLE_FORM_TYPE", report_list.FormType.job.getCode());
        b.putString("BUNDLE_IMG_ACTION", AppConfig.ImgActionType.img_dynamic_report.name());
        b.putString("BUNDLE_IMG_FORDER", strJobSN);

        lstTran.add(appMain.createTransaction("BUNDLE_DYNAMIC_TABLE_ROW_VALUE", ItemDynamicTableRow.convItemToString(row)));

        lstTran.add(appMain.createTransaction("BUNDLE_DYNAMIC_SECTION", ItemDynamicSections.convItemToString(section)));

        b.putBoolean("BUNDLE_DYNAMIC_HIDDEN_DEL", hiddenDel);
        b.putBoolean("BUNDLE_ISFLOW", isFlow);
        b.putString("BUNDLE_F_SHOW_SERIAL", showSerial);

        // 有上傳圖檔的項目
        if(mapTableAttach.containsKey(section.getSection_sn())){
            if(row != null) {
                List<ItemFormAttach> lstAtt = mapTableAttach.get(section.getSection_sn());
                List<ItemFormAttach> lstRow = new ArrayList<ItemFormAttach>();
                if (row.getRow_col() != null && lstAtt != null) {
                    for (ItemDynamicTableCol col : row.getRow_col()) {
                        if (col.getCol_type() == ItemDynamicItems.ItemType.ImageItem) {
                            if (col.getCol_value() != null) {
                                for (ItemFormAttach attach : lstAtt) {
                                    if (col.getCol_value().equalsIgnoreCase(attach.getFile_id())) {
                                        lstRow.add(attach);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // 有上傳圖檔的項目
                lstTran.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstRow)));
            }
        }
        // 有上傳 ItemAppFile 的項目
        if(mapTableItemAppFile.containsKey(section.getSection_sn())){
            if(row != null) {
                List<ItemAppFile> lstAttachFile = mapTableItemAppFile.get(section.getSection_sn());
                List<ItemAppFile> lstRow = new ArrayList<ItemAppFile>();
                if (row.getRow_col() != null && lstAttachFile != null) {
                    for (ItemDynamicTableCol col : row.getRow_col()) {
                        if (col.getCol_type() == ItemDynamicItems.ItemType.FileItem) {
                            if (col.getCol_value() != null) {
                                for (ItemAppFile attachFile : lstAttachFile) {
                                    // File columns are matched with isFirstValueEqual instead of
                                    // plain string equality, unlike the image columns above.
                                    if (dynamicDataObject.isFirstValueEqual(col.getCol_value(), attachFile.getFile_id())) {
                                        lstRow.add(attachFile);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // 有上傳 ItemAppFile 的項目
                lstTran.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstRow)));
            }
        }

        // Stores the current on-screen values before leaving, so they are not lost while the
        // editor activity is open.
        dynamicDataObject.storeItemValues(lstObject);


        int index = 0;
        if(isAdd){
            b.putString("BUNDLE_ACTION", "ADD");
            if(mapTableValue.containsKey(section.getSection_sn())){
                ItemDynamicTable dTable = mapTableValue.get(section.getSection_sn());

                // When adding, the index is the current row count. For example, a table with 3
                // rows gives index 3, which is the slot after the last row.
                index = (dTable==null || dTable.getTb_row() == null)? 0 : dTable.getTb_row().size();
            }
        }else{
            b.putString("BUNDLE_ACTION", "UPD");
            if(mapTableValue.containsKey(section.getSection_sn())){
                ItemDynamicTable dTable = mapTableValue.get(section.getSection_sn());
                if(dTable != null && dTable.getTb_row() != null){
                    for(ItemDynamicTableRow rr : dTable.getTb_row()){
                        // When updating, the index is the position of the row whose row_id
                        // matches, case-insensitive. With no match, it ends up equal to the row
                        // count. This branch reads row, so row must not be null when isAdd is
                        // false.
                        if(rr.getRow_id().equalsIgnoreCase(row.getRow_id())){
                            break;
                        }else{
                            index++;
                        }
                    }
                }
            }
        }
        b.putInt("BUNDLE_ROW_INDEX", index);

        b.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
        b.putString("BUNDLE_JOBSN", strJobSN);

        b.putSerializable("BUNDLE_EXTEND_ARGS_VALUE", dynamicDataObject.collectSectionData(section));

        // The cache must be saved before the activity starts, under the same level that is passed
        // as BUNDLE_LEVEL_INDEX, so the editor reads this payload.
        appMain.saveCacheData(report_dynamicpage_table_dialog.TAG, lstTran, false, iActivityLevelNext);
        b.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

        intent.putExtras(b);
        intent.setClass(schedule_note_dynamicpage.this, report_dynamicpage_table_dialog.class);
        startActivityForResult(intent, 171);
    }

    private void showEixtConfirmMessage(){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.report_form_cancal_check_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                cancelForm();
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
        alert.setCanceledOnTouchOutside(false);
    }

    private void showGetImageErrorMessage(String msg){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msg)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A retry goes back to whichever flow started the
                                        // download: the button-driven server fetch or the pre-fill
                                        // fetch.
                                        if(downFileTrigerType == DownFileTrigerType.ByButton){
                                            showDataByServer();
                                        }else{
                                            getPreFillByServer();
                                        }
                                    }
                                });
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // For the button flow, cancel only drops the downloaded server
                                // data. For the pre-fill flow, it closes all loading and leaves
                                // the form.
                                if(downFileTrigerType == DownFileTrigerType.ByButton){
                                    clearDataImageFromServer();
                                }else{
                                    clearAllLoading();
                                    cancelForm();
                                }
                            }
                        }).show();
        alert.setCanceledOnTouchOutside(false);
    }

    private void showGetServerDataConfirmMessage(){
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(R.string.schedule_Detail_form_GetServerFormData)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.msg_GetServerFormData_confirm)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The loading dialog is shown before the request starts,
                                        // and the result path is expected to close it.
                                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgGetServerFormData_FormLoading, false, null);
                                        getFormDataByReplyID();
                                    }
                                });
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        }).show();
        alert.setCanceledOnTouchOutside(false);
    }

    private void showImmediateSendBlockedMessage(){
        String strMsg = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
        showImmediateSendBlockedMessage(strMsg);
    }

    private void showLocalLoading(emProcLoading procLoading){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading=" + procLoading.name());
        // Each request name is recorded in lstProcLoading, so a matching close can tell which
        // local process still holds the loading dialog. Both cases currently show the same
        // message.
        lstProcLoading.add(procLoading.name());
        switch (procLoading){
            case setUpBatchTable:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
            case showEidtBatchView:
                showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                break;
        }

    }

    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test ", "showLocationLoadingDialog()");
        // With no location service there is nothing to wait for, so no dialog is shown.
        if (mdsLocationService == null) {
            return;
        }

        // The loading dialog is cancellable, and cancelling it runs canceleInitLocationListener,
        // which stops getting the location.
        showLoading(mContext, AppBaseActivity.LoadingMessage.msgLocationWaiting, true, canceleInitLocationListener);
        changeLoadingMsg(AppBaseActivity.LoadingMessage.msgLocationWaiting, McpUtility.getLocationMode(this) + "\n" + getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel));
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:" + errorMessage);
        closeLoading();
        /*獲取定位失敗,關閉定位*/
        mdsLocationService.stopLocation();
        if (mdsLocationService.isLocationEnabled()) {
            bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext));
        }

    }

    @Override
    public void callbackgetCoordinate(ItemPlace myItemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetCoordinate()");

        this.myItemPlace = myItemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(4)");
        // Only the first coordinate after a reset launches the camera; later callbacks just
        // refresh myItemPlace. The flag is cleared before the waiting dialog is shown, so each new
        // wait can launch once.
        if (!this.isLaunchCamera) {
            this.isLaunchCamera = true;
            // This is 20000 ms, or 20 seconds, applied to the location service once a first fix
            // has arrived.
            mdsLocationService.setTimeout(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetAddress(String strAddress) {

    }

    @Override
    public void callbackgetLocationInfo(ItemPlace location) {
    }

    /*呼叫相簿action*/
    protected void doPickPhotoFromGallery() {
        // Setting this true means the permission block and the location branch below never run
        // here, so this method always ends in launchGallery().
        isGetInfoByEXIF = true; //first get info by EXIF
        isFromCamera = false;

        /* 讀取是否輸入浮水印設定 */
        if (mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) && !mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()).equalsIgnoreCase("Y")) {
            infoItemAppWaterMarkData = null;
        }

        /*請求權限*/
        List<String> strLocationPermission = new ArrayList<>();

        if (!isGetInfoByEXIF) {
            boolean hasPermissionFine = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            boolean hasPermissionCoarse = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

            if (isHasLocation && !hasPermissionFine && !noLocationPermisson) {
                strLocationPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (isHasLocation && !hasPermissionCoarse && !noLocationPermisson) {
                strLocationPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

        }

        if (!strLocationPermission.isEmpty()) {
            /*some of the permission is not granted*/
            ActivityCompat.requestPermissions(this, strLocationPermission.toArray(new String[strLocationPermission.size()]), 3021);
        } else {
            /* 開啟 GPS ,啟動定位選單 */

            if (isHasLocation && !isGetInfoByEXIF) {
                // The location service is created lazily and kept for later calls. OSM is used
                // when isBaiduMap is set, and fused location needs Google Play services.
                if(mdsLocationService==null) {
                    if (isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this, GPSInfoTypeTypeBD, this, true);
                    } else {//GoogleMap
                        if (isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this, GPSInfoTypeTypeGoogle, this, true);
                        } else {
                            // Without Play services the user is told, and neither the camera nor
                            // the gallery is opened.
                            this.showGooglePlayMissingMessage(mContext, true);
                            return;
                        }
                    }
                    mdsLocationService.startLocation(); //預先啟動定位
                }

                if (mdsLocationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // With no cached place, the user waits behind a cancellable dialog until
                    // callbackgetCoordinate fires. A place that was already known is reused at
                    // once.
                    if (myItemPlace == null && !noLocationPermisson) {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }

                    // This check keeps location updates from being started twice on a service that
                    // is already updating.
                    if (!mdsLocationService.isUpdating()) {
                        mdsLocationService.startLocationUpdates();//開始取定位
                    }
                } else { //定位沒有啟動
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog cannot be dismissed without a choice. Interrupt stops
                            // location. Continue launches with the GPS-disabled text in place of a
                            // location.
                            new AlertDialog.Builder(mContext).setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mdsLocationService.stopLocation();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String str = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                    bundleLocationLaunchCamera(str);
                                }
                            }).setCancelable(false).show();
                        }
                    });
                }
            } else {
                launchGallery();
            }

        }
    }

    private void showMediaTypeSelect(final Context aContext, final ItemAppFile aFile) {

        /*載入檔案類型*/
        if (lstDataListItem_MediaType == null || lstDataListItem_MediaType.size() == 0) {
            for (AppUtility.emMediaType item : AppUtility.emMediaType.values()) {
                ItemListData data = new ItemListData();
                data.setKey(item.getCode());
                data.setSubject(getResources().getString(item.getTypeName()));
                data.setShowData(aFile.getFile_id());
                lstDataListItem_MediaType.add(data);
            }
        }
        for (ItemListData itemListData : lstDataListItem_MediaType) {
            itemListData.setShowData(aFile.getFile_id());
        }
        ((Activity) aContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is already showing is left as it is, which stops repeated taps
                // from stacking dialogs.
                if (alertdig != null && alertdig.isShowing()) {
                    return;
                }
                alertdig = new com.zallalio.servicejdc.app.widget.DialogFactory().createListDialogGravity(aContext, "", lstDataListItem_MediaType, handler_MediaType, false, true, Gravity.CENTER);
                alertdig.show();
            }
        });
    }

    private void showPDFPreView(String pdfPatternID) {
        // The PDF preview needs the network; offline, only an error message is shown.
        if (chkNetStatus()) {
            // Without the job form there are no values to send, so an error is shown instead.
            if (itemJobForm == null) {
                String alertTitle = this.mContext.getResources().getString(R.string.dlg_ErrorTitle);
                String alertMsg = this.mContext.getResources().getString(R.string.form_data_exption);
                alertDialogHelper.showMessageDialog(alertTitle, alertMsg, false, AlertDialogHelper.MessageType.alert);
                return;
            }

            // Cached data for the next activity level is cleared before new transactions are sent,
            // so the preview never reads values left over from an earlier form.
            appMain.removeCacheDataByType(report_dynamicpage_pdf_preview.TAG, false, iActivityLevelNext);

            Intent myIntent = new Intent();
            List lstBuffertransaction = new ArrayList<>();
            String strJsonFormData = ItemJobFormValue.convListToString(itemJobForm.getApp_value());
            lstBuffertransaction.add(appMain.createTransaction("BUNDLE_FormDataForSend", strJsonFormData));
            strJsonFormData = ItemFormAttach.convListToString(lstFormAttach);
            lstBuffertransaction.add(appMain.createTransaction("BUNDLE_FormImageData", strJsonFormData));
            appMain.sendTransaction(report_dynamicpage_pdf_preview.TAG, lstBuffertransaction, false, iActivityLevelNext);
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_PatternID", pdfPatternID);
            bundle.putString("BUNDLE_FormID", itemJobForm.getForm_id());
            bundle.putString("BUNDLE_Image_Action", AppConfig.ImgActionType.img_dynamic_report.name());
            bundle.putString("BUNDLE_Image_Folder", strJobSN);
            bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
            myIntent.putExtras(bundle);
            myIntent.setClass(mContext, report_dynamicpage_pdf_preview.class);
            // The result for request code 126 comes back in onActivityResult.
            startActivityForResult(myIntent, 126);
        } else {
            String alertTitle = this.mContext.getResources().getString(R.string.dlg_ErrorTitle);
            String alertMsg = this.mContext.getResources().getString(R.string.http_netNotConnect_sign);
            alertDialogHelper.showMessageDialog(alertTitle, alertMsg, false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void showPDFPreViewByPattern() {
        ExportPatternDialog.showExportPatternDialog(mContext, mItemDynamicForm != null ? mItemDynamicForm.getItemFormAttrs() : null, new ExportPatternDialog.SelectionListener() {
            @Override
            public void onSelected(String patternId) {
                showPDFPreView(patternId);
            }
        });
    }

    private void showPreView() {
        Intent intent = new Intent();
        // Cached data for the next level is cleared before the form, job form, attachments and
        // files are handed over as transactions.
        appMain.removeCacheDataByType(schedule_note_dynamicpage_preview.TAG, false, iActivityLevelNext);
        List lstBufferTransaction = new ArrayList<>();
        lstBufferTransaction.add(appMain.createTransaction("BUNDLE_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        lstBufferTransaction.add(appMain.createTransaction("BUNDLE_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        lstBufferTransaction.add(appMain.createTransaction("BUNDLE_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        lstBufferTransaction.add(appMain.createTransaction("BUNDLE_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        appMain.sendTransaction(schedule_note_dynamicpage_preview.TAG, lstBufferTransaction, false, iActivityLevelNext);
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);
        intent.putExtras(bundle);
        intent.setClass(this, schedule_note_dynamicpage_preview.class);
        // Request code 170 is shared with showSignature, so the result handling cannot tell these
        // two apart by code alone.
        startActivityForResult(intent, 170);
    }

    private void showPreViewDialog() {
        boolean isCheckPdfPreview = false;
        // mItemDynamicForm must be non-null here, because it is dereferenced. Only the first
        // pdf_pattern attribute counts: the loop breaks on it whatever its value, so only a value
        // of "Y" turns on the PDF choice.
        if (isUserPermissionEnable(ItemPermission.PermissionKey.form_allow_pdf_preview) && mItemDynamicForm.getItemFormAttrs() != null) {
            for (ItemFormAttrs items : mItemDynamicForm.getItemFormAttrs()) {
                if (isStringEqualsIgnoreCase(items.getAttr_id(), DynamicDataObject.FormAttrs.pdf_pattern.getCode())) {
                    if (isStringEqualsIgnoreCase(items.getAttr_value(), "Y")) {
                        isCheckPdfPreview = true;
                    }
                    break;
                }
            }
        }

        if (isCheckPdfPreview) {//有設定PDF報表樣式
            String dialogTitle = getResources().getString(R.string.report_form_preview);
            // Key 0 is the in-app preview and key 1 is the PDF preview; handler_preview_Dialog
            // receives the chosen key.
            List<ItemListData> list = ItemListData.convStringToList("[" +
                    "{'key':'0','subject':'" + getResources().getString(R.string.report_form_preview_param_app) + "','is_select':false}," +
                    "{'key':'1','subject':'" + getResources().getString(R.string.report_form_preview_param_pdf) + "','is_select':false}]");
            if (alertdig != null && alertdig.isShowing()) {
                return;
            }
            alertdig = new com.zallalio.servicejdc.app.widget.DialogFactory().createListDialogGravity(mContext, dialogTitle, list, handler_preview_Dialog, false, true, Gravity.CENTER);
            alertdig.show();
        } else {
            showPreView();
        }
    }

    private void showSignature(String title, String type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("signature_type", type);
        bundle.putString("signature_title", title);
        intent.putExtras(bundle);
        intent.setClass(this, report_dynamicpage_signature.class);
        startActivityForResult(intent, 170);
    }

    private void swapDBFile(String dcno) {
        callChangeExtendDB(dcno);
    }

    private void updateRelationCustcode(ItemJobForm itemJobForm) {
        String tableText = dynamicDataObject.getTableText();
        // A null table text leaves the existing relation customer code unchanged.
        if (tableText != null) {
            itemJobForm.setRelation_custcode(tableText);
        }

    }

    private void startImmediateJobFormSend() {
        // The sender is created once and reused, so its callback stays bound to this activity for
        // every send.
        if (immediateJobFormSender == null) {
            immediateJobFormSender = new ImmediateJobFormSender(this, new ImmediateJobFormSender.Callback() {
                @Override
                public void onSendSuccess(String jobSn, String formId) {
                    // An empty message marks a successful send.
                    finishImmediateJobFormSend("");
                }

                @Override
                public void onSendFailure(String jobSn, String fileSn, String message) {
                    finishImmediateJobFormSend(message);
                }

                @Override
                public void onTokenExpired() {
                    reLoginBackWithCallback(schedule_note_dynamicpage.this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            // The send is retried only when login callback 10002 reports success.
                            // Any other outcome ends the send with the default error text.
                            if (msg.what == 10002 && isLoginCallbackSuccess(bundle)) {
                                immediateJobFormSender.retryAfterLogin();
                            } else {
                                finishImmediateJobFormSend(getString(R.string.err_SendFormResult_default));
                            }
                        }
                    });
                }
            });
        }
        immediateJobFormSender.start(strJobSN, strFormID);
    }

    private void showSaveCheckConfirmDialog(String message) {
        // The message is formatted into the confirm text. Confirming saves with true, and
        // cancelling only closes the dialog.
        String msg = getResources().getString(R.string.form_send_check_save_confirm_msg, message);
        new AlertDialog.Builder(this).setTitle(R.string.dlg_WarnTitle).setMessage(msg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface v, int buttonId) {
                        saveAssignFormAndFinish(true);
                    }
                }).setNegativeButton(R.string.btnCancel, null).show();
    }

    private void showSendErrorMessage(ItemAppStatus appStatus) {
        // The dialog does not close on an outside touch, and its button only dismisses it.
        new AlertDialog.Builder(this).setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert).setMessage(appStatus.getMsg())
                .setNeutralButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface v, int buttonId) {
                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    protected void doTakePhoto() {
        isGetInfoByEXIF = false;
        isFromCamera = true;

        // The camera watermark is kept only when its attribute is "Y", in any case. Any other
        // value drops the watermark data for this and later photos, because it is not restored
        // here. With no attribute, the current watermark setting is left as it is.
        if(mapAttrWMSrc.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            String WaterMark = mapAttrWMSrc.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode());
            assert WaterMark != null;
            if(!WaterMark.equalsIgnoreCase("Y"))
                infoItemAppWaterMarkData = null;
        }

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                List<String> permissionsList = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.CAMERA);
                }

                // Up to Android 9, the image goes to a public album directory and needs the write
                // permission. From Android 10, a MediaStore URI is used and the permission is not
                // requested.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                if(!isGetInfoByEXIF) {
                    boolean GPSPermission = false;
                    boolean GPSCoarsePermission = false;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        GPSPermission = true;
                    }

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        GPSCoarsePermission = true;
                    }

                    // Location permissions are requested only when the form uses location and the
                    // user has not already turned location down. Once noLocationPermisson is set,
                    // the photo is taken without being asked again.
                    if (isHasLocation && (!GPSPermission) && !noLocationPermisson) {
                        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    if (isHasLocation && (!GPSCoarsePermission) && !noLocationPermisson) {
                        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }

                // Any missing permission ends this call. 3023 is also the request code
                // onActivityResult treats as a camera result, so the permission result and the
                // photo result share one code.
                if (!permissionsList.isEmpty()) {
                    ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 3023);
                    return;
                }

                // Gen File Path
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ScopedMediaProvider mScopedMediaProvider = new ScopedMediaProvider(this);
                    sGetPhotoItemPath = mScopedMediaProvider.getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
                }
                else {
                    File albumDir = FileUtility.getAlbumDir(schedule_note_dynamicpage.PHOTO_DIR);

                    // A missing album directory is reported like a camera failure, through the
                    // same toast as ActivityNotFoundException.
                    if (albumDir == null) {
                        throw new IOException(schedule_note_dynamicpage.PHOTO_DIR + " Path fail!");
                    }

                    sGetPhotoItemPath = (new File(albumDir, getPhotoFileName())).getAbsolutePath();
                }

                // when has location then set the bundle param before launchCamera(after location success)
                if (!isHasLocation || isGetInfoByEXIF) {
                    launchCamera(sGetPhotoItemPath,isHasLocation);
                }
            } catch (ActivityNotFoundException | IOException e) {
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), 80);
            }

            // fetch location
            if(isHasLocation && !isGetInfoByEXIF)
            {
                // The location service is created lazily on the first photo that needs a location.
                // Baidu-map mode uses OsmLocationService, otherwise the fused provider, which
                // needs Google Play services. Without them the photo flow stops after a message.
                if(mdsLocationService == null)
                {
                    if(isBaiduMap) {
                        mdsLocationService = new OsmLocationService(this,GPSInfoTypeTypeBD,schedule_note_dynamicpage.this,true);
                    }
                    else
                    {
                        if(isHasGooglePlayService) {
                            mdsLocationService = new FusedLocationService(this,GPSInfoTypeTypeGoogle,schedule_note_dynamicpage.this,true);
                        }
                        else {
                            showGooglePlayMissingMessage(mContext,true);
                            return;
                        }
                    }

                    mdsLocationService.init();
                }

                if(mdsLocationService.isLocationEnabled())
                {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // 如果基地台及GPS皆無法定位，則進入詢問流程。若無location permission直接跳拍照不詢問是否地址
                    if (myItemPlace != null || noLocationPermisson) {
                        bundleLocationLaunchCamera();
                    } else {
                        isLaunchCamera = false;
                        showLocationLoadingDialog();
                    }

                    // Updates are started only when a photo is actually requested, not in
                    // onResume, and they are not restarted while already running.
                    if(!mdsLocationService.isRequestingUpdates())
                    {
                        // 真要call的時候再去代，非onResume就觸發
                        mdsLocationService.startLocationUpdates();
                    }
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(schedule_note_dynamicpage.this).setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark, new DialogInterface.OnClickListener() {    // 中斷
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mdsLocationService.stopLocationUpdates();
                                        }
                                    }).setPositiveButton(R.string.btnContinue_watermark, new DialogInterface.OnClickListener() {    // 繼續
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The GPS-disabled placeholder text stands in for the address
                                    // so the photo can still carry a location line.
                                    String address = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                    bundleLocationLaunchCamera(address);
                                    return;
                                }
                            })
                                    .setCancelable(false).show();
                        }
                    });
                }
            }
        } else {
            showOther(getResources().getString(R.string.schedule_note_photo_msgtitle),
                    getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }
    }

    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent intentResult) {
        // Every result clears the launch flag first, including codes this switch ignores, so a new
        // capture can start.
        alreadyLaunchCamera = false;

        switch (iResultCode) {
            case Activity.RESULT_OK:
                // Codes 3023 and 3021 come from photo capture and 7002 from file picking. A result
                // of RESULT_OK with any other request code is ignored.
                if (iRequestCode == REQUEST_CAMERA || iRequestCode == 3021) {
                    runGetPhotoItem(iRequestCode, intentResult);
                } else if (iRequestCode == REQUEST_FILE_SELECT) {
                    runGetFileItem(intentResult);
                }
                break;
            case 100:
            case 106:
            case 110:
            case 112:
            case 451: {
                // While the form is being restored by the system, results 100/106/110/112/451 are
                // only stored in fields, so they can be applied once restoration allows; otherwise
                // they are applied at once.
                if(isSysRecovery) {
                    this.iRequestCode = iRequestCode;
                    this.iResultCode = iResultCode;
                    this.intentResult = intentResult;
                } else {
                    setResultData(iRequestCode,iResultCode,intentResult);
                }
                break;
            }
            case 131: {
                finish();
                break;
            }
            case 996: {
                boolean isUserChange = false;

                // A missing extra or a null intent counts as no user change and falls through to
                // the retry path.
                if(intentResult != null && intentResult.hasExtra("BUNDLE_IS_USER_CHANGE"))
                    isUserChange = intentResult.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);

                if (isUserChange) {
                    Intent  returnIntent = new Intent();
                    Bundle bu = new Bundle();
                    bu.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    returnIntent.putExtras(bu);
                    setResult(996, returnIntent);

                    // The counter is released only when countUtilities exists, so a result
                    // arriving before the dynamic data has set it up does not fail here.
                    if(dynamicDataObject.countUtilities != null)
                        dynamicDataObject.releaseCounter();

                    clearCacheFormData();
                    finish();
                } else {
                    // Branches on the enum's declaration order, not its names: ordinal 2 reloads
                    // by reply ID and ordinal 0 reruns initData, both as a re-login call.
                    // Reordering NowApiJobStatus silently changes which API is retried.
                    switch (nowApiJobStatus.ordinal()) {
                        case 2:
                            isReLoginCall = true;
                            getFormDataByReplyID();
                            break;
                        case 0:
                            isReLoginCall = true;
                            initData();
                            break;
                        default:
                            closeLoading();
                            break;
                    }
                }
                break;
            }
        }

        super.onActivityResult(iRequestCode, iResultCode, intentResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = (AppMain) this.getApplicationContext();

        setContentView(R.layout.schedule_note_dynamicpage);
        mContext = this;

        initHeadBar(objectClickListener, R.string.schedule_Detail_form_title, true, true);
        appAsyncTask = new AppAsyncTask(this, handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new ProgressDialogHelper(this);

        // Cached form data is restored before initItem/initData run, so they see the recovered
        // state.
        if(savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        //有無電子地圖功能
        if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
            isBaiduMap = true;
        }

        if(!isBaiduMap) {
            if (appMain.systemSettings.isGooglePlayServiceAvailable(mContext)) {
                isHasGooglePlayService = true;
            }
        }
        intent = getIntent();
        bundle = getIntent().getExtras();

        mainHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        service = Executors.newFixedThreadPool(3);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ExtendDataPermission");
        filter.addAction("JobDataRefresh");
        // Android 13 (API 33) and later require an explicit export flag for runtime receivers. The
        // receiver is kept non-exported, so only broadcasts from inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, filter);
        }

        // The loading indicator is shown before initData. initData is posted back to the UI thread
        // through a helper thread, so it runs after onCreate returns and the layout is set up.
        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);

        initItem();

        // Needs dynamicDataObject, so it must come after initItem.
        imageAttachRunner = new RelateImageLoader(TAG, new ImageHostDelegate(this), service, dynamicDataObject);

        setView();
        setListener();

        new Thread() {
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        }.start();

    }

    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+"-onDestroy", "onDestroy");
        // Marks the dynamic data as cancelled first, so background work checking the flag stops
        // before the services it uses are torn down.
        dynamicDataObject.cancelled = true;

        if(mdsLocationService != null)
            mdsLocationService.stopLocationUpdates();

        // Cached data is kept when the form state was saved for later recovery, and cleared
        // otherwise.
        if(!isSaveInstance)
            clearSystemReleaseCache();

        unregisterReceiver(mReflushReceiver);
        stopThread(mThread_AttachFile);

        if(rateDialog != null)
            rateDialog.closeAllRateDialog();

        // shutdownNow interrupts running image tasks. Clearing the handler stops posts to a
        // destroyed activity.
        if(service != null)
        {
            service.shutdownNow();
            service = null;
            mainHandler = null;
        }

        if(thead_GetPhotoItem != null && thead_GetPhotoItem.isAlive()) {
            thead_GetPhotoItem.interrupt();
        }

        setActionActivityOfflineDBObjectListener(null);

        appAsyncTask.setRelease();
        super.onDestroy();
    }

    public Context getUiContext() {
        return this;
    }

    @Override
    protected boolean handleBackPressed() {
        // Back follows the same path as the header's left button, including any confirmation it
        // shows.
        rlLeft.performClick();
        return true;
    }

    @Override
    public AlertDialogHelper getAlertDialogHelper() {
        return this.alertDialogHelper;
    }

    @Override
    public IAttachFormInfo getAttachFormInfo() {
        return this.itemJobForm;
    }

    @Override
    public List<ItemFormAttach> getAttachList() {
        return this.lstFormAttach;
    }

    @Override
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return this.mapTableAttach;
    }

    @Override
    public Context getAppContext() {
        return this.getApplicationContext();
    }

    @Override
    public AppMain getAppMain() {
        return (AppMain) getApplicationContext();
    }

    @Override
    public List<ItemLoadImage> getLstItemLoadImage() {
        return lstItemLoadImage;
    }

    @Override
    public ImageFileUtility getImageFileUtility() {
        return imageFileUtility;
    }

    @Override
    public ImageFileUtility getImageFileUtilityFormFix() {
        return imageFileUtility_formfix;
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
    public int getImageErrorCount() {
        return iErrCount;
    }

    @Override
    public int getImageErrorCountMax() {
        // Image loading gives up after 10 errors. iErrCount is never reset here, so the limit
        // holds for the life of this activity.
        return 10;
    }

    @Override
    public void increaseImageErrorCount() {
        iErrCount++;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public TextView getTvOriginalG() {
        return tvOriginal_g;
    }

    @Override
    public List<String> getLstDelFile() {
        return this.lstDelFile;
    }

    public ItemFormAttach getGItemFormAttach(){
        return this.gItemFormAttach;
    }

    @Override
    public void hideSoftInputWindowRunner(Context context, View mView) {
        hideSoftInputWindow(mContext, mView);
    }

    @Override
    public String getGsImageFilePath() {
        return gsImageFilePath;
    }

    @Override
    public void getImageRunner(String strUrlImage, String strFilePathName, String strIndex) {
        getImage(strUrlImage, strFilePathName, strIndex);
    }

    protected void doTakeVideo(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "doTakeVideo Start");
        try {
            Intent VideoCapture1 = new android.content.Intent();
            // The video activity is started with CLEAR_TOP and its result comes back through
            // mGetResult, not onActivityResult. mGetResult must already be registered before this
            // is called.
            VideoCapture1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            VideoCapture1.setClass(mContext, VideoCapture.class);
            mGetResult.launch(VideoCapture1);
        } catch (ActivityNotFoundException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".doTakeVideo.ActivityNotFoundException="+e.toString());
            showToast(getResources().getString(R.string.video_capture_msg_err_fail), 80);

        }
    }



    /** 要求權限結果 */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each case rebuilds a dot-joined list of denied permissions, using AppConfig.strDOT as
        // the separator. An empty list means every needed permission was granted and the pending
        // action goes ahead. Otherwise the permission dialog is shown with that list.
        switch (requestCode) {
            case 3023: {// 要求開啟裝置照相功能權到限之回復判斷

                boolean _bNeverAskAgainCamera = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        // Camera and storage denials block the photo. For example, denying both
                        // gives "CAMERA" + strDOT + "WRITE_EXTERNAL_STORAGE" using the full
                        // permission names.
                        if (permission.equals(Manifest.permission.CAMERA)) {    // Camera Permission Denied
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {   // Write Permission
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }
                        // Location is checked only when isHasLocation is set. A denial only raises
                        // noLocationPermisson and does not block taking the photo.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {    // Location Permission Denied
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                noLocationPermisson = true;    // 僅紀錄是否被拒絕，不影響下一步功能
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {    // Location Permission Denied
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                noLocationPermisson = true;    // 僅紀錄是否被拒絕，不影響下一步功能
                        }

                        // shouldShowRequestPermissionRationale returns false for any permission
                        // the user has blocked for good, which sets the never-ask-again flag for
                        // the dialog. Any one such permission in the result sets it.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {     // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgainCamera = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.CAMERA;
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        permissionMsg = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    }
                    if (noLocationPermisson) {
                        permissionMsg = permissionMsg + AppConfig.strDOT + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    _bNeverAskAgainCamera = true;
                }

                if (isEmptyString(permissionMsg)) {
                    // The photo is taken with no location denial message shown, even if location
                    // was refused.
                    doTakePhoto();
                } else {
                    // The location denial is named only when the dialog is shown anyway for
                    // another reason. The flag is then cleared so it does not carry over to the
                    // next request.
                    if (noLocationPermisson) {
                        permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + Manifest.permission.ACCESS_COARSE_LOCATION;
                    }
                    noLocationPermisson = false;    //  顯示後需重置
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Camera), permissionMsg, false, _bNeverAskAgainCamera);
                }

                break;
            }

            case 3021: {// 要求開啟裝置圖片功能(相簿)權到限之回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        // Gallery picking requires no camera or storage entry here. permissionMsg
                        // stays empty in this case, so the gallery always opens after the loop,
                        // and location denials are only recorded.
                        if (isHasLocation && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                noLocationPermisson = true;    // 僅紀錄是否被拒絕，不影響下一步功能
                        } else if (isHasLocation && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                noLocationPermisson = true;    // 僅紀錄是否被拒絕，不影響下一步功能
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {     // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // An empty result only sets the never-ask-again flag. Unlike the other cases, the
                // message stays empty, so the gallery still opens.
                if (permissions != null && permissions.length == 0) {
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    doPickPhotoFromGallery();
                } else {
                    noLocationPermisson = false;
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Gallery), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            case 7000: {// 儲存圖片至SD卡之權限回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    // gsImageFilePath must already have been set by whoever asked for request code
                    // 7000.
                    saveImageToSDCard(mContext, gsImageFilePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            case 7001: {// 要求開啟裝置儲存的功能權限回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    // gItemAppFile is the file picked before the 7001 request. A non-empty return
                    // value is an error message to show.
                    String sErrorMsg = callSaveFileToSDCardDownload(gItemAppFile);
                    if (!isEmptyString(sErrorMsg)) {
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrorMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            case 7002: {// 要求取用手機內檔案權限回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    // fileActionType is set before the 7002 request and kept across recreation
                    // through the saved bundle.
                    doPickFileAction (fileActionType);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_AddFile), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            case 7003: {// 要求執行QRCode掃描功能權限回復判斷

                boolean _bNeverAskAgain = false;
                String permissionMsg = "";
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {    // Camera Permission Denied

                            if (grantResult != PackageManager.PERMISSION_GRANTED)
                                permissionMsg += (isEmptyString(permissionMsg) ? "" : AppConfig.strDOT) + permissions[i];

                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) { // Deny(Don't Allow) this Permission by user
                            _bNeverAskAgain = true;
                        }
                    }
                }

                // 權限結果為空集合時，視為所需權限皆未授權
                if (permissions != null && permissions.length == 0) {
                    permissionMsg = Manifest.permission.CAMERA;
                    _bNeverAskAgain = true;
                }

                if (isEmptyString(permissionMsg)) {
                    showQRcodeScan();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), permissionMsg, false, _bNeverAskAgain);
                }

                break;
            }

            default:
                // Codes not handled here go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // Clears the saved-instance flag now that the activity is interactive again.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        isSaveInstance = false;
        if (mdsLocationService != null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mdsLocationService.isGPSRunning()= " + mdsLocationService.isGPSRunning());
            // Location updates are restarted only if GPS is marked running but updates stopped,
            // for example after onPause. This avoids a double start.
            if (mdsLocationService.isGPSRunning() && !mdsLocationService.isLocationUpdating()) {
                mdsLocationService.startLocationUpdates();
            }
        }
        // 現場已被刪除或改派
        if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSN) && !isEmptyString(strJobSN)
                && !AppUtility.baseDBHelper.isJobExist(strJobSN)) {
            // Result code 6 tells the caller that the job was deleted or reassigned. The dialog
            // closes the page.
            setResult(6);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.schedule_Detail_msg_assigned_del), true,
                    AlertDialogHelper.MessageType.alert);
        }
        // 表單已被刪除
        if (itemJobForm != null && AppUtility.baseDBHelper.isJobFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
            // The cached form is cleared first so a deleted form cannot be restored from cache.
            // Result code 131 reports the deletion to the caller.
            clearCacheFormData();
            setResult(131);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                    getResources().getString(R.string.assign_form_already_delete), true,
                    AlertDialogHelper.MessageType.alert);
        }
        // The base onResume runs after these checks, so the dialogs are already queued when it
        // runs.
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Marks that state is being saved. onResume clears it again.
        isSaveInstance = true;
        lstSysRecoveryItemKey.clear();
        // Form values are collected into the cache with notifications off, so the save itself does
        // not trigger change callbacks. Notifications are turned back on before the cache is
        // written.
        dynamicDataObject.setNotifyEnabled(false);
        checkFormData(true, false, false);
        dynamicDataObject.setNotifyEnabled(true);
        saveCacheFormData();
        saveCacheWhenSystemRelease();
        // This flag tells the restore path that the system destroyed the activity rather than the
        // user closing it.
        bundle.putBoolean("BUNDLE_IsSysDestroy", true);
        bundle.putBoolean("BUNDLE_IS_FLOW", isFlow);
        bundle.putStringArrayList("BUNDLE_DEL_FILE", lstDelFile);
        bundle.putStringArrayList("BUNDLE_NEW_FILE", lstNewFile);
        bundle.putInt("BUNDLE_CURRENT_PAGE", intCurrentPage);
        bundle.putBoolean("BUNDLE_IS_DATAUPDATE", isDataUpdate);
        bundle.putBoolean("BUNDLE_IS_Original_g", isOriginal_g);
        bundle.putBoolean("BUNDLE_S_IS_GET_INFO_BY_EXIF", isGetInfoByEXIF);
        bundle.putBoolean("BUNDLE_S_IS_FROM_CAMERA", isFromCamera);
        bundle.putString("BUNDLE_S_FILE_ACTION_TYPE", fileActionType.getCode());
        bundle.putInt("BUNDLE_IMG_REQUEST_CODE", iGetPhotoItemRequestCode);
        // Photo path fields are saved only when set, because a missing key is how restore knows no
        // photo capture was pending.
        if (sGetPhotoItemPath != null) {
            bundle.putString("BUNDLE_IMG_PATH", sGetPhotoItemPath);
        }
        if (sGetPhotoItemPathArray != null) {
            bundle.putStringArray("BUNDLE_IMG_PATH_ARRAY", sGetPhotoItemPathArray);
        }
        // 記錄目前操作中元件的 item key，以便系統回收後復原
        if (mImageViewPhoto != null) {
            String tag = (String) mImageViewPhoto.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mEditText != null) {
            String tag = (String) mEditText.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mImageViewSignature != null) {
            String tag = (String) mImageViewSignature.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        if (mFileView != null) {
            String tag = (String) mFileView.getTag(R.id.tag_itemkey);
            if (tag != null) {
                lstSysRecoveryItemKey.add(tag);
            }
        }
        // The key list is written only when at least one view had a tag.
        if (lstSysRecoveryItemKey.size() > 0) {
            bundle.putStringArrayList("BUNDLE_ITEM_KEY", lstSysRecoveryItemKey);
        }
        if (gItemFormAttach != null) {
            // Object fields are stored as strings via their convItemToString helpers because
            // Bundle cannot hold these types directly.
            bundle.putString("BUNDLE_FormAttach", ItemFormAttach.convItemToString(gItemFormAttach));
        }
        bundle.putStringArrayList("BUNDLE_lstDelAppFile", lstDelAppFile);
        bundle.putStringArrayList("BUNDLE_lstNewAppFile", lstNewAppFile);
        if (gItemAppFile != null) {
            bundle.putString("BUNDLE_gItemAppFile", ItemAppFile.convItemToString(gItemAppFile));
        }
        if (infoItemAppWaterMarkData != null) {
            bundle.putString("BUNDLE_WATERMARK_INFO",
                    InfoItemAppWaterMarkData.convItemToString(infoItemAppWaterMarkData));
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * 初始載入完成處理；表格載入時需等待狀態為 waitTable 才算完成
     */
    synchronized void procInitLoadFinish(boolean isTableLoaded) {
        // Two ways to finish the initial load. With a table load, finish only once nothing is
        // loading and the state is already waitTable. Without one, finish as soon as nothing is
        // loading. A non-table call that finds loading still running marks waitTable instead. So
        // the table path completes only after a non-table pass has set that state, whichever of
        // the two arrives first.
        if (isTableLoaded && !dynamicDataObject.isLoading() && dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable
                || !isTableLoaded && !dynamicDataObject.isLoading()) {
            // Image attachments start loading only after form data is in place, so the loader sees
            // the final item views.
            imageAttachRunner.startImageProcess();
            // Crash-recovery mode ends here because later page builds must not be passed the
            // recovery flag again.
            isCrashRecover = false;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isCreshTableRecover =" + isCreshTableRecover);
            // A recovered table rebuilds its batch table rather than just clearing loading
            // indicators. The flag is then reset so the rebuild runs once.
            if (isCreshTableRecover) {
                setUpBatchTable(true);
            } else {
                clearAllLoading();
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isCrashRecover =" + isCrashRecover);
            isCreshTableRecover = false;
            // Notifications stay off during the initial load and are turned back on only at the
            // end, before the state becomes initfinish.
            dynamicDataObject.setNotifyEnabled(true);
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            // An activity result that arrived before loading finished is stored and replayed here.
            // It runs on the UI thread because this method may be called from a loader thread.
            if (intentResult != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });
            }
        } else if (!isTableLoaded) {
            // Records that the non-table load has ended, letting a later table-loaded call
            // complete the process.
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }
    }

    @Override
    public void setDataUpdate(boolean isDataUpdate) {
        this.isDataUpdate = isDataUpdate;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /***
     * 作用:建立表單資料
     */
    public View setDynamicView(ItemDynamicGroup itemDynamicGroup) {
        View vwContent = LayoutInflater.from(this).inflate(R.layout.schedule_note_page_data, null, false);

        LinearLayout mLinearLayout = vwContent.findViewById(R.id.schedule_note_page_data_llData);
        mLinearLayout.setBackgroundResource(R.color.White);
        mLinearLayout.removeAllViews();

        // The busy flag follows isNewFlag while views are built and is always cleared after the
        // loop. Any return or exception before then would leave it set.
        dynamicDataObject.setBusy(isNewFlag);


        for (int i = 0; i < itemDynamicGroup.getSections().size(); i++) {
            switch (itemDynamicGroup.getSections().get(i).getSection_type()) {
                case RelevanceTable:


                    // Every section type except list passes true as the last flag only for the
                    // final section.
                    if (i == itemDynamicGroup.getSections().size() - 1) {
                        // Read-only and simple table sections get isCrashRecover so they can
                        // rebuild from recovered data instead of fresh data.
                        mLinearLayout.addView(dynamicDataObject.createReadOnlySectionView(itemDynamicGroup.getSections().get(i), true, false, isFlow, isCrashRecover));
                    } else {
                        mLinearLayout.addView(dynamicDataObject.createReadOnlySectionView(itemDynamicGroup.getSections().get(i), false, false, isFlow, isCrashRecover));
                    }


                    break;
                case RelevanceObject:

                    if (i == itemDynamicGroup.getSections().size() - 1) {

                        // Object, crosstab and list item builders share mapObjectIdx and
                        // lstObject, which collect object indexes across the whole page.
                        mLinearLayout.addView(dynamicDataObject.createSectionView(itemDynamicGroup.getSections().get(i), true, mapObjectIdx, lstObject, false, isFlow));

                    } else {

                        mLinearLayout.addView(dynamicDataObject.createSectionView(itemDynamicGroup.getSections().get(i), false, mapObjectIdx, lstObject, false, isFlow));

                    }

                    break;
                case list:


                    List<ItemDynamicItems> items = itemDynamicGroup.getSections().get(i).getItems();
                    for (int j = 0; j < items.size(); j++) {

                        ItemDynamicItems item = items.get(j);
                        // In a list section, each item is a separate view. Only the last item of
                        // the last section is marked last.
                        boolean isLast = (j == items.size() - 1) && (i == itemDynamicGroup.getSections().size() - 1);
                        View itemView = dynamicDataObject.createItemView(item, isLast, mapObjectIdx, lstObject, false, isFlow);

                        // createItemView may return null for items with no view, and those are
                        // skipped.
                        if (itemView != null) {
                            mLinearLayout.addView(itemView);
                        }
                    }
                    break;


                case Crosstabs:


                    if (i == itemDynamicGroup.getSections().size() - 1) {
                        mLinearLayout.addView(dynamicDataObject.buildCrosstabView(itemDynamicGroup.getSections().get(i), true, mapObjectIdx, lstObject, false, isFlow));
                    } else {
                        mLinearLayout.addView(dynamicDataObject.buildCrosstabView(itemDynamicGroup.getSections().get(i), false, mapObjectIdx, lstObject, false, isFlow));
                    }


                    break;
                case table:


                    if (i == itemDynamicGroup.getSections().size() - 1) {
                        mLinearLayout.addView(dynamicDataObject.createSectionViewSimple(itemDynamicGroup.getSections().get(i), true, false, isFlow, isCrashRecover));
                    } else {
                        mLinearLayout.addView(dynamicDataObject.createSectionViewSimple(itemDynamicGroup.getSections().get(i), false, false, isFlow, isCrashRecover));
                    }

                    break;


                // Unknown section types add nothing.
                default:
                    break;

            }

        }
        dynamicDataObject.setBusy(false);

        return vwContent;
    }

    public void setLstItemLoadImage(List<ItemLoadImage> lstItemLoadImage) {
        this.lstItemLoadImage = lstItemLoadImage;
    }

    @Override
    public void setTvOriginalG(TextView textView) {
        this.tvOriginal_g = textView;
    }

    public void setImageErrorCount(int iErrCount) {
        this.iErrCount = iErrCount;
    }
    @Override
    public void setImageShow(boolean isImageShow) {
        this.isImageShow = isImageShow;
    }
    @Override
    public void setImageViewPhoto(ImageView imageViewPhoto) {
        this.mImageViewPhoto = imageViewPhoto;
    }
    @Override
    public void setWebViewImage(WebView webViewImage) {
        this.webViewImage = webViewImage;
    }
    @Override
    public void setGItemFormAttach(ItemFormAttach item) {
        this.gItemFormAttach = item;
    }
    @Override
    public void setGsImageFilePath(String gsImageFilePath) {
        this.gsImageFilePath = gsImageFilePath;
    }

    /*
     * Fills the "[location]" watermark placeholder with the given text (or looks the
     * location up first when none is given), then opens the camera or the gallery.
     */
    private void bundleLocationLaunchCamera(String aLocation) {

        // When location permission is missing, every "[location]" watermark entry gets the
        // no-permission text instead of a looked-up place, and the camera or gallery opens right
        // away.
        if(this.noLocationPermisson){

            if(this.infoItemAppWaterMarkData!=null&&this.infoItemAppWaterMarkData.data!=null&&this.infoItemAppWaterMarkData.data.size()!=0) {
                String sHasNoPermissionMsg = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(mContext);
                for(int i =0;i<infoItemAppWaterMarkData.data.size();i++) {
                                    if(this.infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]")) {
                                        this.infoItemAppWaterMarkData.data.get(i).setContent(sHasNoPermissionMsg);
                                    }
                }
            }

            // The flag is reset so the next photo request goes through the normal lookup path
            // again. Location updates are stopped because no fix is going to be used for this
            // shot.
            this.noLocationPermisson = false ;
            mdsLocationService.stopLocationUpdates();
            if(isFromCamera)
                launchCamera(sGetPhotoItemPath, isHasLocation);
            else launchGallery();
        }else{
            // With no text given, the place comes from the last fix in myItemPlace, and only when
            // the location service exists. Otherwise an empty ItemPlace is used, which then falls
            // into the "no latitude" branch.
            if(isEmptyString(aLocation)) {
                ItemPlace location = new ItemPlace();
                if(mdsLocationService != null){
                    location = this.myItemPlace;
                    TraceUtility.TraceType _TraceType = TraceUtility.TraceType.verbose;
                    String _TraceTag = TAG + " Test";
                    TraceUtility.traceData(_TraceType, _TraceTag, "myItemPlace=(1)");
                    TraceUtility.traceData(_TraceType, _TraceTag, "myItemPlace=(1)" + location.getAddress());
                }

                TraceUtility.TraceType _TraceType = TraceUtility.TraceType.verbose;
                String _TraceTag = TAG + " Test";
                TraceUtility.traceData(_TraceType, _TraceTag, "Latitude(緯度)=" + location.getLat());
                TraceUtility.traceData(_TraceType, _TraceTag, "longitude(經度)=" + location.getLng());
                TraceUtility.traceData(_TraceType, _TraceTag, "Address=" + location.getAddress());
                TraceUtility.traceData(_TraceType, _TraceTag, "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));
                // No latitude means no usable fix. The method calls itself with the
                // location-failure text, so that text ends up in the watermark.
                if (isEmptyString(location.getLat())) {


                    String sLocationReturnFailMsg = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);

                    bundleLocationLaunchCamera(sLocationReturnFailMsg);

                } else {
                    // Even when an address is already present, it is fetched again while the
                    // device is online. Offline, the raw coordinates are used instead, e.g. lat
                    // 25.03 and lng 121.56 give "25.03,121.56".
                    if(location.getAddress()!=null&& isEmptyString(location.getAddress())==false){

                        if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                            doGetAddress(location);
                        }else{
                            bundleLocationLaunchCamera(location.getLat()+","+location.getLng());
                        }

                    }else{

                        TraceUtility.traceData(_TraceType, _TraceTag, "(1)location.getAddress" + location.getAddress());
                        TraceUtility.traceData(_TraceType, _TraceTag, "Get new address!!!");

                        // Without an address the lookup is always attempted. Its result is
                        // expected to come back through the location callback rather than here.
                        doGetAddress(location);
                    }

                }

            }else{
                // Only entries whose content is exactly "[location]" are replaced. Once replaced,
                // the placeholder is gone, so a later call in the same session cannot overwrite
                // that entry.
                if(this.infoItemAppWaterMarkData!=null&&this.infoItemAppWaterMarkData.data!=null&&this.infoItemAppWaterMarkData.data.size()!=0) {
                    for(int i =0;i<this.infoItemAppWaterMarkData.data.size();i++){
                        if(this.infoItemAppWaterMarkData.data.get(i).getContent().equals("[location]"))
                            this.infoItemAppWaterMarkData.data.get(i).setContent(aLocation);
                    }
                }
                if(isFromCamera)
                    launchCamera(sGetPhotoItemPath, isHasLocation);
                else launchGallery();
            }
        }
    }

    /**
     * Loads the batch-table data on a worker thread and then opens the batch editor, whose result
     * comes back under request code 1200. isDataUpdate is set first, so the form counts as changed
     * even if the editor is left without edits.
     */
    private void showEidtBatchView(final boolean isCrashUsed, final ItemDynamicTableRow aRowBasic, final ItemDynamicSections aItemDynamicSectionsParameter, final boolean isSupportDel, final boolean isSupportOtherFunction, final boolean isAddNew,final String aFlowFormData, final HashMap<String, ItemDynamicTable> aHashMapTable, final Map<String, List<ItemFormAttach>> aMapTableAttach, final Map<String, List<ItemAppFile>> aMapTableItemAppFile) {
        isDataUpdate = true;

        showLocalLoading(emProcLoading.showEidtBatchView);
        new Thread() {
            @Override
            public void run() {
                // This must finish before dynamicDataObject.countUtilities is read on the UI
                // thread below.
                bundleDataByDb(isCrashUsed, aRowBasic, aItemDynamicSectionsParameter, isSupportDel, isSupportOtherFunction, isAddNew /* 表示顯示視窗為新增使用 */, aFlowFormData, aHashMapTable, aMapTableAttach, aMapTableItemAppFile);

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BUNDLE_COUNTUTILITIES", dynamicDataObject.countUtilities);
                        intent.setClass(mContext, report_dynamicpage_batch.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1200);
                        // The loading indicator is closed only after the editor has been started,
                        // so the user cannot trigger a second load in between.
                        closeLocalLoading(emProcLoading.showEidtBatchView);
                    }
                });
            }
        }.start();
    }

    /**
     * Adds the table minimum-rows error, when there is one, on its own line under the given
     * message.
     */
    private void showImmediateSendBlockedMessage(String aMessage) {
        String _MessageBody = aMessage;
        if (!AppUtility.isEmptyString(mTableMinRowsError)) {
            _MessageBody += "\n" + mTableMinRowsError;
        }
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                _MessageBody, false, AlertDialogHelper.MessageType.alert);
    }


    /**
     * Yes reopens the map for the road-scope check. No only drops the pending EditText reference.
     */
    public void showCheckinTimeInvalid(String aErrTitle, String aErrMsg) {

        new AlertDialog.Builder(mContext)
                .setTitle(aErrTitle)
                .setMessage(aErrMsg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        getMapLocation(null, MapType.DynamicSetRoadScope);

                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        mEditText = null;

                    }
                })
                .show().setCanceledOnTouchOutside(false);

    }
    /**
     * Yes adopts the cached crash-recovery form along with the given flow ID and update flag. If a
     * batch table also has cached data, the user is asked separately about restoring it.
     */
    public void showComfirmRecoverData(final int aIntFlowID,final boolean aIsDataUpdate) {

        String _Title = getResources().getString(R.string.dlg_ConfirmTitle);
        String _Msg = getResources().getString(R.string.msg_comfirm_formdata_recover);

        new AlertDialog.Builder(mContext)
                .setTitle(_Title)
                .setMessage(_Msg)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        itemJobForm = itemJobForm_CrashRecover;


                        intFlowID = aIntFlowID;
                        isNewFlag = false;
                        isDataUpdate = aIsDataUpdate;
                        isCrashRecover = true;

                        if (isBatchHasCrashCache()) {
                            showComfirmRecoverBatchTable();
                        } else {
                            showData(null);
                        }
                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Declining recovery also discards any cached batch table, so it cannot
                        // come back with a fresh form.
                        clearBatchTableCache();
                        showData(null);
                    }
                })
                .show().setCanceledOnTouchOutside(false);

    }
    public void showComfirmRecoverBatchTable() {

        String _Title = getResources().getString(R.string.dlg_ConfirmTitle);
        String _Msg = getResources().getString(R.string.edit_batch_table_confirm);

        new AlertDialog.Builder(mContext)
                .setTitle(_Title)
                .setMessage(_Msg)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Sets the table-recovery flag before showData, because showData decides
                        // from it whether the cached batch table is restored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isCreshTableRecover = true;
                                showData(null);
                            }
                        });

                    }
                })
                .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Declining table recovery discards only the table cache. The form-level
                        // recovery already chosen stays in place.
                        clearBatchTableCache();
                        showData(null);
                    }
                })
                .show().setCanceledOnTouchOutside(false);

    }
    /**
     * Confirming cancels the form, because its primary data could not be loaded.
     */
    public void showLostPrimaryData() {
        this.alertDialogHelper.showMessageDialog(getResources().getString(R.string.form_data_exption), getResources().getString(R.string.form_data_exption_form_renew),true, AlertDialogHelper.MessageType.alert);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.form_data_exption)
                .setMessage(R.string.form_data_exption_form_renew)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelForm();
                            }
                        });
                    }
                })
                .show().setCanceledOnTouchOutside(false);

    }
    /**
     * The update-DB error retries through the extension-DB check and does not run a download.
     */
    public void showExtendErrorFromUpdateDB(final List<ItemSqlite_ver> lstSqlite_ver, final boolean isUpdateFormUseDB) {
        String _Msg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(lstSqlite_ver, false, isUpdateFormUseDB, _Msg);
    }
    public void showExtendErrorFromDownLoad(String aErr) {
        String _Msg = mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);

        if (!isEmptyString(aErr)) {
            _Msg += "\n(" + aErr + ")";
        }

        showExtendError(null, true, false, _Msg);

    }

    public void showExtendErrorFromDataChange(String aErr) {
        // Marks that only the database sync should run before the error dialog is shown.
        isOnlySyncDB = true;
        showExtendError(null, true, false, aErr);
    }
    /**
     * Positive either re-runs the DB download for this form or repeats the extension-DB check,
     * depending on isRunDownLoad. Cancel shows the form anyway, tagged with the syncDB status.
     */
    public void showExtendError(final List<ItemSqlite_ver> lstSqlite_ver, final boolean isRunDownLoad, final boolean isUpdateFormUseDB, String aErr) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(aErr)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                        if (isRunDownLoad) {

                            callSyncDBData(strFormID);
                        } else {

                            showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                        }

                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                showData(NowApiJobStatus.syncDB.name());
            }
        }).show().setCanceledOnTouchOutside(false);

    }


    @Override
    public void showOther(String aTitle, String aMsg) {
        new AlertDialog.Builder(this)
                .setTitle(aTitle)
                .setMessage(aMsg)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * If camera permission is missing, only the permission request is made, under request code
     * 7003, and scanning does not start in that call. Scan results arrive under request code 170.
     */
    @Override
    protected void showQRcodeScan() {
        try {
            List<String> permissionsList = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            if (!permissionsList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 7003);
            } else {
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setCaptureActivity(qrcode_scan.class);
                scanIntegrator.setRequestCode(170);
                scanIntegrator.initiateScan();
            }
        } catch (android.content.ActivityNotFoundException anfe) {

            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan), Gravity.BOTTOM);
        }
    }

    /**
     * Pages are pre-built views held in mPageViews. getCount reads that list directly, so it must
     * not be null once the adapter is attached.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public void finishUpdate(ViewGroup arg0) {
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            // The page view itself is returned as the key, which is why isViewFromObject compares
            // by identity.
            return mPageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so after re-creation the pages come from mPageViews again.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup arg0) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }


        @Override
        public int getItemPosition(Object object) {
            // This returns the default position result, so notifyDataSetChanged does not rebuild
            // pages that are already created.
            return super.getItemPosition(object);
        }
    }
}
