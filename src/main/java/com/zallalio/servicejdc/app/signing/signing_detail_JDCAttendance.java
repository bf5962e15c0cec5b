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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 簽核明細
 */
public class signing_detail_JDCAttendance extends AppBaseActivity implements PhotoActionHost.PhotoSelectListener {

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

    // Assigned in the class's static initializer
    public static final String logTag;
    /**
     * Static, so one listener is shared by every instance of this activity, and assigning it from
     * one instance replaces the value seen by all others.
     */
    public static DynamicDataObject.DynamicDataListener dynamicDataListener;
    private static String tagPrefix;

    private LinearLayout bottomLayout;
    private InfoItemAppWaterMarkData waterMarkData;
    private ItemFormData backupFormData;
    private LinearLayout actionButtonLine;
    private LinearLayout actionButtonLine1;
    private LinearLayout actionButtonLine2;
    private TextView creatorText;
    private MDSLocationService locationService;
    private AppBaseActivity.ActionHelper actionHelper;
    private Dialog imageDialog;
    private Dialog alertDialog;
    private String docType;
    private Dialog confirmDialog;
    private ViewPager viewPager;
    private ArrayList pageViews;
    private String[] dotLabels;
    private ItemPlace currentPlace;
    private TextView creationTimeText;
    private EditText activeInputView;
    private Thread photoThread;
    private ImageView imageItemView;
    private int photoRequestCode;
    private ImageView signatureImage;
    private ImageFileUtility attachFileCache;
    private AlertDialogHelper alertDialogHelper;
    private AppAsyncTask asyncTask;
    private WebView imageWebView;
    private AppAsyncTask.ProcFlowFormDataTask flowFormTask;
    private ParamCancelDoc cancelDocParam;
    private AppAsyncTask.ProcAttendFormDataTask attendFormTask;
    private Handler uiHandler;
    private String formType;
    private ExecutorService executor;
    private Context context;
    private Intent intent;
    private ProgressBar imageProgressBar;
    private Bundle extrasBundle;
    private AppAsyncTask asyncTask2;
    private AppMain appMain;
    private AppAsyncTask.GetImageTask imageTask;
    private LinearLayout rootLayout;
    private RelativeLayout containerLayout;
    private Button backButton;
    private Button submitButton;
    private Button agreeButton;
    private Button rejectButton;
    private Button cancelButton;
    private DynamicDataObject dynamicData;
    private LinearLayout attachLayout;
    private Button deleteButton;
    private InfoGetDocDetail docDetail;
    private TableRow rowLeaveItem;
    private Button fixButton;
    private ItemFormData formData;
    private TextView statisticsView;
    private Button nextButton;
    private ParamGetDocDetail docDetailParam;
    private TextView dateText;
    private Button replyCcButton;
    private ImageView imageArrow;
    private Button readReplyCcButton;
    private Button addCcButton;
    private Button confirmButton;
    private List attachList;
    private Button dialogSubmitButton;
    private List formBarList;
    private Button dialogCancelButton;
    private TextView delegateForUserText;
    private TextView titleText;
    List itemList;
    private TextView jobIdText;
    private int counting;
    private int requestCount;
    private Intent resultIntent;
    private LinearLayout contentLayout;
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
    /**
     * These maps and lists start empty rather than null, so they can be read and added to before
     * any data is loaded.
     */
    private HashMap tableMap = new HashMap<>();
    private HashMap tableLabelMap = new HashMap<>();
    private HashMap optionMap = new HashMap<>();
    private HashMap dataMap = new HashMap<>();
    private List objectList = new ArrayList<>();
    private List defaultValues = new ArrayList<>();
    private List attachItems = new ArrayList<>();
    private List uploadList = new ArrayList<>();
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
    private boolean isCancelled = false;
    private boolean isFormReady = false;
    private boolean cameraFront = false;
    private boolean canCopyForm = false;
    /**
     * Starts at -1, outside the range of valid zero-based positions, until a page is assigned.
     */
    private int currentPage = -1;
    private HashMap watermarkSettings = new HashMap<>();
    /**
     * Starts true until turned off.
     */
    private boolean autoReLogin = true;
    private boolean needWatermark = false;
    private boolean isGpsEnabled = false;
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
    private HashMap fieldIndexMap = new HashMap<>();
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
    private String calcInfo = "";
    private String calcPeriod = "";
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
     */
    private EmployeeDataTask employeeDataTask = EmployeeDataTask.none;
    private ApiJobStatus apiJobStatus = ApiJobStatus.none;
}
