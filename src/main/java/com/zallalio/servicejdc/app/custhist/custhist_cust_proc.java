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
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum$FileActionType;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

public class custhist_cust_proc extends AppBaseActivity
        implements FileViewContainer.LocationCallback2 {

    // 客戶頁面類型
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
    private static String cachedSessionKey;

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
    private AppBaseActivity.RateDialog activityResultCallback;
    private List assignUsers; // 指派用戶
    private List assignItems; // 指派項目
    private String mapAddress;
    private ItemMap mapItem; // 地圖項目
    private AppMain appMain; // 主應用類別
    private Context context;
    private Intent intent;
    private WebView webView;
    private Bundle bundle;
    private ProgressBar progressBar;
    private AlertDialogHelper alertDialogHelper; // 對話框
    private Dialog loadingDialog;
    private AttachmentFileStore fileHelper;
    private AppAsyncTask backgroundTask;
    private DynaObj dynaObj;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask asyncTask;
    private InfoItemAppWaterMarkData waterMarkData;
    private AppAsyncTask.GetUserListTask userListTask;
    private AppAsyncCall asyncCall;
    private TextView titleTextView;
    private Thread photoThread;
    private AppAsyncTask.GetLocationTask locationTask;
    private MDSLocationService locationService;
    private AppAsyncTask.ProcSentAttFileTask sendAttachTask;
    private Handler handler;
    private AppAsyncTask.ProcSentAttFileTask attFileTaskBackup;
    private ExecutorService executor;

    // 個人資料
    private ItemPersonalCustData personalCustData;
    private InfoGetPersonalCustDetail2 personalCustDetail;
    // 公司資料
    private ItemCusthistCompanyCustData companyCustData;
    private InfoGetCompanyCustDetail2 companyCustDetail;

    private List fileList;
    private ItemPlace currentPlace; // 目前選取地點
    private List dynaObjs;
    private ItemCusthistPermission permission; // 權限
    private Thread apiThread;
    private List contactList; // 聯絡人列表
    private int imgRequestCode;
    private LinearLayout companyLayout;
    private LinearLayout contentLayout;
    private SwipeMenuListView listView;

    private HashMap pageValues = new HashMap<>();
    private boolean isValid = false;
    private boolean isSysRecovery = false;
    /**
     * Customer type code, "P" by default; other values are set elsewhere.
     */
    private String custType = "P";
    private String custCode = "";
    /**
     * -1 means no menu entry is selected; a valid selection is a zero-based index.
     */
    private int selectedIndex = -1; // 選單選取索引
    private boolean dirty = false;
    private List dynaList = new ArrayList<>();
    private List attachedFiles = new ArrayList<>();
    /**
     * nonedef means no special field is targeted yet.
     */
    private DynaObjUtility.emDynaObj_SPFieldID spFieldId = DynaObjUtility.emDynaObj_SPFieldID.nonedef;
    private boolean isEditable = true;
    private List companyContactList = null;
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
    private boolean needLocation = false;
    private boolean isCancelled = false;
    private boolean attachPending = false;
    /**
     * Starts from defaultGpsType, which is declared just above; field initializers run in
     * declaration order, so moving this line above that declaration would not compile.
     */
    private MDSLocationService.GPSInfoType gpsInfoType = defaultGpsType;

    private String cameraFilePath = null;
    private String[] imagePathArray = null;
    private List imageItems = new ArrayList<>();
    private List fileItems = new ArrayList<>();
    private boolean isConfirm = false;
    private Map contactDetailMap = new HashMap<>(); // 聯絡人詳細資料 Map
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
    private ItemAppFile currentFile = null;
    private AppUtilityEnum$FileActionType fileActionType = AppUtilityEnum$FileActionType.file;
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
     */
    private NowActionStatus nowAction = NowActionStatus.none;
    /**
     * Combines the customer kind (personal or company), add or edit, and the custom variant; none
     * until a mode has been chosen.
     */
    private emEditType editType = emEditType.none;
}
