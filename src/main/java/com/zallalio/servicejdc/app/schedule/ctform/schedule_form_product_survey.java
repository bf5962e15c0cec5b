/*
 * Runs the product survey screen of a scheduled job. It fetches the dynamic form definition from
 * the server, stores it locally and brings any extended offline database up to date. It then
 * builds the form through DynamicDataObject, moving the survey id, survey time and customer name
 * fields onto fixed header EditTexts and listing the rows of one table section in a filterable
 * ListView. Async API results arrive on the Handler as message codes, and nowApiJobStatus records
 * which call is in flight so a re-login can repeat it. Saving or sending first runs checkFormData,
 * which copies every field and table cell into itemJobForm before it is stored or sent.
 */
package com.zallalio.servicejdc.app.schedule.ctform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppAssociatedObject;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemDynamicObject;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTable;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableRow;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.util.ScheduleCTUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.InfoGetForms;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSendFormData;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.view.View;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import java.util.Date;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.TableRow;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems;
import com.zallalio.servicejdc.app.info.item.ItemDynamicSections;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppDynamicNumAttrs;
import com.zallalio.servicejdc.app.info.item.ItemAppFormTempData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemDynamicTableCol;
import java.util.UUID;
import android.util.DisplayMetrics;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.report.ReportFormModify;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import android.os.AsyncTask;
import android.widget.AbsListView;
import com.zallalio.servicejdc.app.info.param.ParamSendFormData;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItemAttrs;
import com.zallalio.servicejdc.app.utilities.CountUtilities;
import android.Manifest;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import android.content.ActivityNotFoundException;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Screen activity. onCreate wires the handler, async helper and dialogs, reads the intent extras
 * in initItem, builds views and listeners, then queues initData on the UI thread. Loading runs
 * from initData through getFormsStructure, the 10057 handler case and showDataBeforeCheckExtendDB
 * to showData. showData builds the dynamic views and reaches procInitLoadFinish once table loading
 * is done.
 */
public class schedule_form_product_survey extends AppBaseActivity {
    /**
     * Keys for the launching intent's extras. initItem reads the same names as string literals, so
     * a constant's value and those literals must stay equal for the lookup to work.
     */
    public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";

    public static final String BUNDLE_FORMID = "BUNDLE_FORMID";
    public static final String BUNDLE_FORMSN = "BUNDLE_FORMSN";


    /**
     * Also a saved-instance-state key: onSaveInstanceState writes isDataUpdate under it and
     * getCacheData reads it back after a system destroy.
     */
    public static final String BUNDLE_IS_DATAUPDATE = "BUNDLE_IS_DATAUPDATE";
    //下載檔案的Action類型
    public static final String BUNDLE_S_FILE_ACTION_TYPE = "BUNDLE_S_FILE_ACTION_TYPE";

    public static final String BUNDLE_gItemAppFile = "BUNDLE_gItemAppFile";
    public static final String BUNDLE_lstDelAppFile = "BUNDLE_lstDelAppFile";
    public static final String BUNDLE_lstNewAppFile = "BUNDLE_lstNewAppFile";

    /**
     * Transaction ids for the system-release cache. saveCacheWhenSystemRelease writes one
     * serialized object or list under each id, and getCacheData reads them back by the same ids.
     */
    public static final String BUNDLE_F_ItemAppFile = "BUNDLE_F_ItemAppFile";
    public static final String BUNDLE_F_TableItemAppFile = "BUNDLE_F_TableItemAppFile";
    public static final String BUNDLE_F_JobForm = "BUNDLE_F_JobForm";
    public static final String BUNDLE_F_FORM = "BUNDLE_F_FORM";
    public static final String BUNDLE_F_FormImageData = "BUNDLE_F_FormImageData";
    public static final String BUNDLE_F_TableImageData = "BUNDLE_F_TableImageData";


    /**
     * Saved-state keys for the item key of the field awaiting a barcode result and for the new and
     * deleted file lists that getCacheData restores.
     */
    public static final String BUNDLE_ITEM_KEY = "BUNDLE_ITEM_KEY";
    public static final String BUNDLE_NEW_FILE = "BUNDLE_NEW_FILE";
    public static final String BUNDLE_DEL_FILE = "BUNDLE_DEL_FILE";

    /**
     * Intent extras read by initItem. A missing BUNDLE_IS_NEW means false, and a missing
     * BUNDLE_FORM_EDIT_TYPE means job_form.
     */
    public static final String BUNDLE_IS_NEW = "BUNDLE_IS_NEW";
    public static final String BUNDLE_SERVER_REPLY_ID = "BUNDLE_SERVER_REPLY_ID";
    public static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";

    public static final String BUNDLE_RELATION_CUSTCODE = "BUNDLE_RELATION_CUSTCODE";
    public static final String BUNDLE_FORM_EDIT_TYPE = "BUNDLE_FORM_EDIT_TYPE";
    public static final String BUNDLE_IS_FLOW = "BUNDLE_IS_FLOW";

    /**
     * Modes this screen opens in. Several switches use ordinal() rather than the constant: 0 is
     * job_form, 1 is job_optional_form, 2 is job_optional_edit and 3 is job_optional_copy.
     * Inserting or reordering constants therefore changes which header buttons appear and how save
     * and send behave.
     */
    public static enum emFormEditType {
        //排程施工表單，一般狀況
        job_form,//一般表單
        //排程-欄位返回編輯&新增，少見狀況 (Job form 欄位返回)
        job_optional_form,//選擇性表單
        //排程-工作項目返回編輯，少見狀況
        job_optional_edit,//選擇性表單 編輯狀態
        //排程-工作項目返回複製，少見狀況
        job_optional_copy//選擇性表單 編輯狀態 複製

    }

    /**
     * Which API call is in flight. Its name doubles as the pending-action key for addListAction
     * and removeListAction. onActivityResult switches on its ordinal, where 0 is get_forms and 2
     * is getFormDataByReplyID, so reordering constants changes which call is retried after
     * re-login.
     */
    public enum NowApiJobStatus {
        //取得工作表單
        get_forms,
        // 傳送工作表單
        send_forms,
        // 取得歷史表單回答值
        getFormDataByReplyID,
        // 取得圖片
        get_image,
        syncDB,
        syncDBPermission,
        fillPreImage,
        none
    }

    // Result kept while the system recovery is still loading, replayed once loading finishes
    private int iRequestCode;
    private int iResultCode;

    //目前Filter字串
    private String nowFilterText;

    /**
     * Application object that holds the cache stores and the signed-in user's settings.
     */
    private AppMain appMain;

    /**
     * Built with this activity's handler, so each task it creates posts its result back as a
     * handler message.
     */
    private AppAsyncTask appAsyncTask;

    private Intent intent;
    private Bundle bundle;
    /**
     * Activity result held for later replay. setResultData sets it back to null once it is
     * consumed, and procInitLoadFinish replays it when it is still present.
     */
    private Intent intentResult;

    //表單流程參數
    private ItemJobForm itemJobForm;
    /**
     * Form parsed from the crash cache by chkHaveCacheData. It replaces itemJobForm only when the
     * user accepts recovery in showComfirmRecoverData.
     */
    private ItemJobForm itemJobForm_CrashRecover;

    //BPM流程ID
    //表單流程ID
    private int intFlowID;

    //動態表單
    private ItemDynamicForm mItemDynamicForm = null;
    //動態表單群組
    private List<ItemDynamicGroup> litItemDynamicGroup = null;

    /*Data*/
    //表單資料物件
    private DynamicDataObject dynamicDataObject;

    /**
     * List header that shows filtered against total row counts. setListHeadView adds it only while
     * a search query is active.
     */
    private TextView headerView;

    private Button btnGetServerFormData;

    private Button btnSend;
    //UI Object
    private ListView lvData;
    /**
     * Tab buttons for all, counted and not counted rows. The pressed tab is disabled, and
     * showTabCount writes the counts into their labels.
     */
    private Button btnCountAll, btnCounted, btnNotCounted;
    private Context mContext;
    //表單序號
    private String strJobSN;
    //表單ID
    private String strFormID;
    //Table 在 Section 裡的 SN
    private String sTableSectionSN;
    /**
     * Fixed header fields that take over the dynamic survey id, survey time and customer name
     * fields. changeEditText copies the dynamic field's text and tags onto them.
     */
    private EditText edtCustName;
    private EditText edtSurveyDttm;
    private EditText edtSurveyId;
    private LinearLayout llButtonList;
    /**
     * Field that receives a barcode result in setResultData. It is reset to null after each scan
     * result and saved by item key across a system destroy.
     */
    private EditText mEditText;
    private ImageView ivScan;
    //customView的SearchView
    private SearchView svSearch;

    private AlertDialogHelper alertDialogHelper;
    //產品調查欄位對照值
    //**Form Data Mapping**//
    private HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String> mapProductSurveyField = new HashMap<>();
    /**
     * Table values, layouts and the column-to-table map are swapped out as a set by the form
     * listener. They must be replaced together so their keys stay matched.
     */
    //table資料
    // Tag為TableId,記錄Table的值
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();

    /**
     * Rows of the survey table section currently bound to the adapter. refreshListData uses an
     * empty list when the table has no rows, and showTabCount counts this list.
     */
    private List<ItemDynamicTableRow> mlistRow;
    // Tag為TableId,記錄Table的Layout
    private HashMap<String, TableLayout> mapTableObject = new HashMap<>();
    //SN,object SN,TABLE SN
    private HashMap<String, String> mapColObjTableSn = new HashMap<>();
    /**
     * Maps an item id to its index in lstObject and is filled while views are built.
     * updateLstObjectData and the formula callbacks find a field's view through it.
     */
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    // object
    private ItemAppStatus mNumberFieldError;
    //動態表單物件(Table內的欄位物件不另外加入一起統計而在table內自己在處理) 欄位(EditText) + Table(table內的每個AppCompatEditText)
    //觀察EditText的異動
    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    /**
     * Values handed to dynamicDataObject.setItems: the form defaults merged with saved app values
     * in showData or showDataByServer.
     */
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<>();

    /**
     * Independent copy of the form's default values, made through a string round trip. The merge
     * that edits lstDefaultValue entries leaves it unchanged, so it can be put back into
     * itemJobForm and stored on save.
     */
    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<>();

    //工作項目編輯值
    private List<ItemJobFormDefaultValue> lstEditValue = new ArrayList<>();

    /**
     * App values as loaded, in their original order; rebuilt on every load.
     */
    private List<ItemJobFormValue> lstPreValue = new ArrayList<>();

    //動態表單附件, 和lstObject一樣, 欄位(EditText) + Table(table內的每個AppCompatEditText), 但只有類型是附件(Attach)的有用
    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    //表單為附圖, Attach 類型items
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();

    /**
     * Progress dialog helper for rate-tracked tasks such as attachment download and extended DB
     * download.
     */
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    //要刪除的File
    private ArrayList<String> lstDelFile = new ArrayList<>();
    //使用者選取的File(用ItemField Name去更新File Count)
    private ArrayList<String> lstNewFile = new ArrayList<>();

    //表單檔, File 類型Items
    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    //Just For Item BATCH_TABLE 批次明細用的欄位
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();

    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();
    //表單獨立參數
    private ItemFormData itemFormData;
    /**
     * Saved values from the server. The 10059 handler replaces it on a non-empty reply, and
     * showDataByServer loads it into the form.
     */
    private List<ItemJobFormValue> listFormValue_Server = new ArrayList<>();
    private HashMap<String, ItemFormAttach> mapFormAttach_Server = new HashMap<>();
    private HashMap<String, ItemAppFile> mapItemAppFile_Server = new HashMap<>();


    //object
    private schedule_form_product_survey_Adapter mSchedule_form_product_survey_Adapter;
    /** ApplicationMode */
    //是否為表單流程
    //控制表單進出流程
    private boolean isFlow = false;

    //是否為資料更新回傳
    //是否資料有變動(需送出)
    private boolean isDataUpdate = false;

    //新表單Y, 舊表單N
    boolean isNew = true;
    /** For Self */
    //回覆者ID
    // 關聯回答 ID。例如：表單連動，帶過來的舊單號
    private String strReplyID = "";
    // 關聯客戶代確，已儲存的客戶代碼
    private String savedRelationCustcode = "";
    //回覆主ID
    // 單號 Reply_code (主鍵)
    private String strReplyCode = "";
    //表單類型
    private String strFormType = "";


    /**
     * True between onSaveInstanceState and the next onResume. onDestroy keeps the system-release
     * cache only while it is true.
     */
    private boolean isSaveInstance = false;
    /**
     * True when the screen was restored after a system destroy. initData then shows the cached
     * form instead of fetching it, and onActivityResult holds results until loading ends.
     */
    private boolean isSysRecovery = false;
    /**
     * Item keys saved across a system destroy. onSaveInstanceState refills it with the key of the
     * field waiting for a barcode.
     */
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();

    /**
     * Passed to reLoginBack and set before a call is repeated after re-login. The send and
     * form-definition result cases reset it.
     */
    private boolean isReLoginCall = false;
    //依DB調整版本時,reload只進行syncDB
    boolean isOnlySyncDB = false;


    /**
     * While true, the first showData runs chkHaveCacheData before building views. chkHaveCacheData
     * clears it, and so does restoring from saved state.
     */
    private boolean isCrashRecoverCheck = true;
    /**
     * Copy of isNew taken in showData. It drives setBusy during view building and the step that
     * clears unused defaults.
     */
    private boolean isNewFlag = false;
    /**
     * Passed to the table section builders. showComfirmRecoverData sets it and procInitLoadFinish
     * clears it.
     */
    private boolean isCrashRecover = false;
    //for Report crash,刷新頁後的方法
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    /**
     * Set when the user accepts batch table recovery. procInitLoadFinish then runs
     * setUpBatchTable(true) and clears it.
     */
    private boolean isCreshTableRecover = false;


    /**
     * Saved by its code in onSaveInstanceState and restored with valueOf in getCacheData.
     */
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

    /**
     * Set by getTransferData when copy data was passed in; goRefresh returns it to the caller.
     */
    private boolean isFormCopy;
    //複製工作項目來源內容值
    private List<ItemJobFormValue> lstCopySource;
    /**
     * Editable defaults that getCopyData builds from the copy source.
     */
    private List<ItemJobFormDefaultValue> lstCopyValue = new ArrayList<>();
    /**
     * Set before each API call and reset to none as its result is handled. A -2 status sets it
     * back, so the 10002 re-login result knows which call to repeat.
     */
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    private emFormEditType mEmFormEditType = emFormEditType.job_form;

    private AppAsyncTask.GetOneFormTask getOneFormTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;



    /**
     * Receives async task results by message code, and each case reads the task's bundle
     * (AsyncStatus, AsyncData, AsyncErrMsg and others). In the result cases a true AsyncStatus
     * means AsyncData is parsed as the server reply. There, status 0 means success and -2 means an
     * expired session, which starts re-login.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundleData = msg.getData();
            int what = msg.what;
            switch (what) {
                // progress dialog start
                case 10101:
                {
                    // The task code comes from the AsyncTask name. A missing key and an unknown
                    // name both end as tc_None.
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundleData.containsKey("AsyncTask")) {
                        String strAsyncTask = bundleData.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    if (appAsyncTaskCode == null)
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    int intRate = 0;
                    if (bundleData.containsKey("AsyncDialogRate"))
                        intRate = bundleData.getInt("AsyncDialogRate");

                    // Opens the dialog with the standard waiting message, starting at a rate of
                    // zero.
                    if (rateDialog != null) {
                        String strLoadingTitle = "";
                        String strLoadingMessage = getResources().getString(R.string.src_uti_msgLoadWaiting);
                        rateDialog.showDialog(strLoadingTitle, appAsyncTaskCode, strLoadingMessage, 0);
                    }
                }
                break;

                // progress dialog close
                case 10102:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundleData.containsKey("AsyncTask")) {
                        String strAsyncTask = bundleData.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    if (appAsyncTaskCode == null)
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    if (rateDialog != null) {
                        // Attachment download uses a rate dialog, so it is closed with
                        // closeRateDialogForTask; every other task closes through
                        // closeDialogForTask.
                        if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                            rateDialog.closeRateDialogForTask(appAsyncTaskCode);
                        } else if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite) {
                            rateDialog.closeDialogForTask(appAsyncTaskCode);
                        }else {
                            rateDialog.closeDialogForTask(appAsyncTaskCode);
                        }
                    }
                }
                break;

                // progress rate update
                case 10103:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundleData.containsKey("AsyncTask")) {
                        String strAsyncTask = bundleData.getString("AsyncTask");
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(strAsyncTask);
                    }
                    if (appAsyncTaskCode == null)
                        appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;

                    int intRate = 0;
                    if (bundleData.containsKey("AsyncDialogRate"))
                        intRate = bundleData.getInt("AsyncDialogRate");

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);

                    // Rate updates apply only to the attachment download task, and only while the
                    // dialog is tracking a rate.
                    if (appAsyncTaskCode == AppApiUtility.AppAsyncTaskCode.tc_GetAttachFile) {
                        if ((rateDialog != null) && rateDialog.isRateTracking())
                            rateDialog.setRateForTask(appAsyncTaskCode, intRate);
                    }
                }
                break;
                // re-login result
                case 10002:
                {
                    boolean isNetworkError = false;
                    boolean isNoNetWork = false;
                    String strMsg = "";
                    String strData = "";

                    isNoNetWork = bundleData.getBoolean("AsyncNoNetwork");
                    isNetworkError = bundleData.getBoolean("AsyncStatus");
                    strMsg = bundleData.getString("AsyncErrMsg");
                    strData = bundleData.getString("AsyncData");

                    // The re-login attempt is over whatever the outcome, so the running flag is
                    // cleared first.
                    setIsRunReLogin(false);
                    boolean isSessionTimeOut = false;
                    // Parses the login reply. Status 0 stores the new login and attach-file
                    // rights, and -2 marks a session timeout. Any other status, or a reply that
                    // cannot be parsed, leaves a message, which falls back to the default login
                    // error.
                    if (isNetworkError)
                    {
                        InfoLoginApp infoLoginApp = InfoLoginApp.convStringToItem(strData);
                        if (infoLoginApp != null) {
                            if (infoLoginApp.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLoginApp);
                                setCanAttachFileFlag(infoLoginApp.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                if (infoLoginApp.getStatus().equalsIgnoreCase("-2")) {
                                    isSessionTimeOut = true;
                                }
                                strMsg = isEmptyString(infoLoginApp.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLoginApp.getMsg();
                            }
                        } else {
                            if (isEmptyString(strMsg))
                                strMsg = getResources().getString(R.string.err_LOGIN_default);
                        }
                    }

                    // Any message sends the user to the login screen. Otherwise the call named by
                    // nowApiJobStatus is repeated with isReLoginCall set; for example, send_forms
                    // runs sendFormData again. Other statuses, such as syncDB after a token
                    // timeout, only close the loading dialog.
                    if (!isEmptyString(strMsg))
                    {
                        closeLoading();
                        startLogin(schedule_form_product_survey.this, strMsg,
                                isSessionTimeOut, strData);
                    }else {
                        switch(nowApiJobStatus){
                            case get_forms:{
                                isReLoginCall = true;
                                initData();
                                break;
                            }
                            case send_forms: {
                                isReLoginCall = true;
                                sendFormData();
                                break;
                            }
                            case getFormDataByReplyID:{
                                isReLoginCall = true;
                                getFormDataByReplyID();
                                break;
                            }
                            default: {
                                closeLoading();
                                break;
                            }
                        }
                    }
                }
                break;
                // send form result
                case 10055:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_SendFormResult;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_SendFormResult_BACK");

                    boolean isNetworkError = bundleData.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundleData.getBoolean("AsyncNoNetwork");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                            "MSG_SET_SendFormResult_BACK.isNoNetWork1=:" + isNoNetWork);

                    String strMsg = bundleData.getString("AsyncErrMsg");
                    String strData = bundleData.getString("AsyncData");
                    String jobReplyCode = bundleData.getString("AsyncReplyCode");
                    String jobSn = bundleData.getString("AsyncJobSn");
                    String jobReport = bundleData.getString("AsyncJobReport");
                    String strFormID = bundleData.getString("AsyncFormID");

                    // Status is reset before parsing. Only a -2 reply sets it back to send_forms,
                    // which starts re-login and skips the final message-or-refresh step, because
                    // the retried send will report through this case again.
                    nowApiJobStatus = NowApiJobStatus.none;

                    ItemAppFormKey formKey = new ItemAppFormKey();
                    formKey.setForm_id(strFormID);
                    formKey.setForm_sn(jobReplyCode);
                    formKey.setReply_user_id(appMain.systemSettings.getUserId());
                    formKey.setJob_sn(jobSn);

                    if (isNetworkError) {
                        InfoSendFormData infoSendFormData = InfoSendFormData.convStringToItem(strData);
                        if (infoSendFormData != null) {
                            if (infoSendFormData.getStatus().equalsIgnoreCase("0")) {
                                // A reply id that starts with X gets the server-deleted toast
                                // instead of the success toast; both leave no message, so both
                                // count as success.
                                if (infoSendFormData.getReply_id().startsWith("X"))
                                    showToast(getResources().getString(R.string.report_msg_form_send_server_del));
                                else
                                    showToast(getResources().getString(R.string.form_send_success));
                            } else {
                                if (infoSendFormData.getStatus().equalsIgnoreCase("-2"))
                                {
                                    nowApiJobStatus = NowApiJobStatus.send_forms;
                                    reLoginBack(mContext, handler, false, isReLoginCall);
                                }else {
                                    if (isEmptyString(infoSendFormData.getMsg()))
                                        strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                                    else
                                        strMsg = infoSendFormData.getMsg();
                                }

                            }
                        } else {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    } else{
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    }

                    // With no message, the send succeeded and goRefresh(true) ends the screen with
                    // a success result. Any message closes loading and is shown in a dialog.
                    if(nowApiJobStatus == NowApiJobStatus.none){
                        if (!isEmptyString(strMsg)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    strMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            goRefresh(true);
                        }
                    }

                    isReLoginCall = false;
                }
                break;

                // get form definition result
                case 10057:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetOneForm;

                    boolean isNetworkError = bundleData.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundleData.getBoolean("AsyncNoNetwork");

                    String strMsg = bundleData.getString("AsyncErrMsg");
                    String strData = bundleData.getString("AsyncData");
                    boolean isDBRunOk = false;
                    String jsonStatus = "";

                    // Reset before parsing, so that only a -2 reply leaves get_forms set for the
                    // re-login retry.
                    nowApiJobStatus = NowApiJobStatus.none;

                    List<ItemSqlite_ver> listItemSqlite_ver = null;
                    String strShowMessage = "";

                    if (isNetworkError) {
                        try {
                            InfoGetForms jsonObj_GetForms = InfoGetForms.convStringToItem(strData);
                            if (jsonObj_GetForms != null) {
                                jsonStatus = jsonObj_GetForms.getStatus();

                                // Status 0 stores the definition in the local DB and keeps the
                                // extended SQLite versions for the DB check. isDBRunOk then tells
                                // showDataBeforeCheckExtendDB to apply those versions.
                                if (jsonStatus.equalsIgnoreCase("0")) {
                                    AppUtility.baseDBHelper.saveForms(jsonObj_GetForms.getData());
                                    listItemSqlite_ver = jsonObj_GetForms.getSqlite_ver();
                                    isDBRunOk = true;
                                } else {
                                    if (jsonStatus.equalsIgnoreCase("-2"))
                                    {
                                        nowApiJobStatus = NowApiJobStatus.get_forms;
                                        reLoginBack(schedule_form_product_survey.this, handler, false, isReLoginCall);
                                    }else {
                                        if (isEmptyString(jsonObj_GetForms.getMsg()))
                                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                                        else {
                                            strMsg = jsonObj_GetForms.getMsg();
                                            // A server message becomes a blocking dialog only when
                                            // the status is not the network-error status. For a
                                            // network error the message stays in strMsg only, so
                                            // the screen falls back to the definition already
                                            // stored locally.
                                            if (!jsonStatus.equalsIgnoreCase(AppConfig.JSON_netError)) {
                                                strShowMessage = String.format(getResources().getString(appAsyncTaskCode.getErrMsg()),
                                                        jsonObj_GetForms.getMsg());
                                            }
                                        }
                                    }
                                }
                            } else {
                                strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                            }
                        } catch (OutOfMemoryError ex) {
                            strShowMessage = getResources().getString(appAsyncTaskCode.getErrMsg()) + "(OOM)";
                        } catch (Exception e) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    }

                    // With a -2 status the re-login result takes over, so nothing is shown here.
                    if (!jsonStatus.equalsIgnoreCase("-2")) {
                        if (!isEmptyString(strShowMessage)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    strShowMessage, true, AlertDialogHelper.MessageType.alert);
                        } else {
                            // The definition is read back from the local DB. A failed fetch
                            // without a dialog message therefore still opens the form when a copy
                            // was stored earlier. No copy, or a copy with no groups, gives the
                            // empty-form error.
                            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
                            if (mItemDynamicForm != null) {
                                litItemDynamicGroup = mItemDynamicForm.getGroups();
                                if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                                    // The offline DB permission check runs under the
                                    // syncDBPermission name. The receiver's ExtendDataPermission
                                    // case later passes that same name to showData.
                                    chkOfflineDBPermission(strFormID, NowApiJobStatus.syncDBPermission.name(), listItemSqlite_ver);
                                    showDataBeforeCheckExtendDB(listItemSqlite_ver, isDBRunOk);
                                } else {
                                    String strErrTip = getResources().getString(R.string.err_forms_empty_title);
                                    if (!isEmptyString(strMsg) && strMsg.contains("(OOM)")) {
                                        strErrTip += "(OOM)";
                                    }
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrTip, true,
                                            AlertDialogHelper.MessageType.alert);
                                    closeLoading();
                                }
                            } else {
                                String strErrTip = getResources().getString(R.string.err_forms_empty_title);
                                if (!isEmptyString(strMsg) && strMsg.contains("(OOM)")) {
                                    strErrTip += "(OOM)";
                                }
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strErrTip, true,
                                        AlertDialogHelper.MessageType.alert);
                                closeLoading();
                            }
                        }
                    }

                    // Pairs with addListAction in getFormsStructure, so the definition fetch no
                    // longer counts as pending.
                    removeListAction(NowApiJobStatus.get_forms.name());
                    isReLoginCall = false;
                }
                break;

                // get saved form values result
                case 10059:
                {
                    AppApiUtility.AppAsyncTaskCode appAsyncTaskCode = AppApiUtility.AppAsyncTaskCode.tc_GetFormDataByReplyID;

                    boolean isNetworkError = bundleData.getBoolean("AsyncStatus");
                    boolean isNoNetWork = bundleData.getBoolean("AsyncNoNetwork");

                    String strMsg = bundleData.getString("AsyncErrMsg");
                    String strData = bundleData.getString("AsyncData");
                    String strFormID = bundleData.getString("AsyncFormID");
                    String strJobSn = bundleData.getString("AsyncReplyCode");

                    // Reset before parsing. A -2 reply restores getFormDataByReplyID for the
                    // re-login retry, which also skips the display step below.
                    nowApiJobStatus = NowApiJobStatus.none;

                    if (isNetworkError) {
                        try {
                            InfoGetFormDataByReplyID jsonObj_GetFormDataByReplyID = InfoGetFormDataByReplyID.convStringToItem(strData);

                            if (jsonObj_GetFormDataByReplyID != null) {
                                if (jsonObj_GetFormDataByReplyID.getStatus().equalsIgnoreCase("0")) {
                                    List<ItemJobFormValue> listData = jsonObj_GetFormDataByReplyID.getData();
                                    // The relation customer code is taken from the reply. An empty
                                    // value list leaves listFormValue_Server as it was and only
                                    // shows a toast.
                                    itemJobForm.setRelation_custcode(jsonObj_GetFormDataByReplyID.getRelation_custcode());
                                    mapFormAttach_Server.clear();
                                    mapItemAppFile_Server.clear();

                                    if (listData != null && listData.size() > 0) {
                                        listFormValue_Server = listData;
                                    } else {
                                        showToast(getResources().getString(R.string.schedule_Detail_msg_query_form_nodata), Gravity.BOTTOM);
                                    }
                                } else {
                                    if (jsonObj_GetFormDataByReplyID.getStatus().equalsIgnoreCase("-2"))
                                    {
                                        nowApiJobStatus = NowApiJobStatus.getFormDataByReplyID;
                                        reLoginBack(schedule_form_product_survey.this, handler, false, isReLoginCall);
                                    }else {
                                        if (isEmptyString(jsonObj_GetFormDataByReplyID.getMsg()))
                                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                                        else
                                            strMsg = jsonObj_GetFormDataByReplyID.getMsg();
                                    }

                                }
                            } else {
                                strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                            }
                        } catch (OutOfMemoryError ex) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg()) + "(OOM)";
                        } catch (Exception e) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    } else {
                        if (isEmptyString(strMsg)) {
                            strMsg = getResources().getString(appAsyncTaskCode.getErrMsg());
                        }
                    }

                    // Runs only when no re-login is pending. With no message, the server values
                    // are loaded by showDataByServer.
                    if (nowApiJobStatus == NowApiJobStatus.none) {
                        closeLoading();
                        if (!isEmptyString(strMsg)) {
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                                    strMsg, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            showDataByServer();
                        }
                    }
                }
                break;
            }
        }
    };

    /**************************** <活動刷新廣播> START *****************************/
    private BroadcastReceiver mReflushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "mReflushReceiver.getAction = " + intent.getAction());
            if ("ExtendDataPermission".equals(intent.getAction())) {
                showData(NowApiJobStatus.syncDBPermission.name());
            } else if ("JobDataRefresh".equals(intent.getAction())) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BC_JobDataRefresh");
                if (intent.hasExtra("EXTRA_DEL_JOBSN")) {
                    String sJobSn = intent.getExtras().getString("EXTRA_DEL_JOBSN");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mReflushReceiver.sJobSn=" + sJobSn);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_sn()=" + strJobSN);
                    // The deleted job list is joined with AppConfig.strDOT, and strJobSN is
                    // wrapped in the same separator so a job number that is a prefix of another
                    // does not match. For example, job 12 matches an entry 12 but not an entry
                    // 123.
                    if (sJobSn.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT)) {
                        // The deletion dialog and result 6 appear only when the flow guard asks
                        // for the check and this activity is still the current context; the
                        // receiver returns either way.
                        if (ScheduleFlowGuard.shouldCheckContext(mContext, strJobSN) && isSameContext(mContext)) {
                            ((Activity) mContext).setResult(6);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                        }
                        return;
                    }
                }
                if (intent.hasExtra("EXTRA_JOBSN")) {
                    // A separator is put in front of EXTRA_JOBSN so its first entry can be matched
                    // the same way as the rest.
                    String sJobSn_EXTRA_JOBSN = (AppConfig.strDOT + intent.getExtras().getString("EXTRA_JOBSN"));
                    if (sJobSn_EXTRA_JOBSN.contains(AppConfig.strDOT + strJobSN + AppConfig.strDOT))
                        if (itemJobForm != null) {
                            // If the job's form has been deleted from the local DB, the crash
                            // cache is dropped so it is not offered for recovery, and result 131
                            // is set before the warning.
                            if (AppUtility.baseDBHelper.isJobFormDeleted(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
                                if (isSameContext(mContext)) {
                                    clearCacheFormData();
                                    ((Activity) mContext).setResult(131);
                                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);
                                }
                            }
                        }
                }
            }
        }
    };
    /**************************** </活動刷新廣播> END *******************************/

    /*********************************************** START 按鈕監聽 *****************************************************/

    private View.OnClickListener objectClickListener = new View.OnClickListener() {
        @Override
        // 點擊事件監聽
        public void onClick(final View v) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "objectClickListener");
            if (isClickOverCheckTime(new Date().getTime(), v.getId())) {
                if (v.getId() == R.id.include_head_bar_rlLeft) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "include_head_bar_rlLeft");
                } else {
                    // A pending field input that failed validation stops the click here.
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
                    if (dynamicDataObject.isLoading()) {
                        // 正在計算的話
                        showToast(getResources().getString(R.string.dynamicpage_msg_formula_calculating));
                        return;
                    }
                }
                hideSoftInputWindow(mContext, v); // 隱藏鍵盤
                switch (v.getId()) {
                    case R.id.include_head_bar_rlLeft:
                        // With unsaved changes the user is asked to confirm; otherwise the screen
                        // closes at once through cancelForm.
                        if (isDataUpdate) {
                            showEixtConfirmMessage();
                        } else {
                            cancelForm();
                        }
                        break;
                    case R.id.include_head_bar_rlRight: {
                        boolean dataEnable = false;
                        // Change checking is off while checkFormData runs, because that method
                        // rewrites the text of number fields; it is turned back on right after.
                        dynamicDataObject.setChangeCheck(false);
                        emChkDynamicReportStatus idrsCheckResponse = checkFormData(false, false, true);
                        // Saving accepts both emTrue and emFalse, so a form with empty required
                        // fields can still be saved; emFail and emNumberFail block the save.
                        switch (idrsCheckResponse) {
                            case emTrue:
                            case emFalse:
                                dataEnable = true;
                                break;
                            default:
                                break;
                        }
                        dynamicDataObject.setChangeCheck(true);
                        if (dataEnable) {
                            // Table attachments and files are merged into the flat lists before
                            // storage, since checkFormData emptied lstFormAttach.
                            lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                            lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                            // by position of the edit type: the first saves the job form, the second the optional form
                            switch (mEmFormEditType.ordinal()) {
                                case 0: {
                                    // save old value
                                    ItemJobForm buf_itemJobForm = ItemJobForm.convStringToItem(ItemJobForm.convItemToString(itemJobForm));
                                    buf_itemJobForm.setDefault_value(lstDefaultValue_old);
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old+=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));
                                    buf_itemJobForm.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());
                                    ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveJobForm(strJobSN, buf_itemJobForm, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
                                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {//成功
                                        goRefresh(false);
                                    } else {
                                        showSendErrorMessage(itemAppStatus);
                                    }
                                    break;
                                }
                                // Ordinal 2 has no case here; setView hides the save button in
                                // that mode.
                                case 1:
                                case 3:
                                    saveJobOptionalForm(false);
                                    break;
                            }
                        } else {
                            if (itemJobForm != null) {
                                // An E finish flag means checkFormData found the form id or job
                                // number empty. Such a form cannot be stored, so it is closed
                                // through showLostPrimaryData.
                                if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                                    showLostPrimaryData();
                                    break;
                                }
                            }
                            // Otherwise the only blocking reason shown is a number out of range.
                            if (mNumberFieldError != null) {
                                String message = mNumberFieldError.getErrtrace();
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                            }
                        }
                        break;
                    }
                    case R.id.schedule_form_product_survey_btnGetServerFormData: {
                        dynamicDataObject.setChangeCheck(false);
                        boolean dataEnable = false;
                        // Checked without the range test; the user then confirms before server
                        // values replace the current input.
                        emChkDynamicReportStatus idrsCheckResponse = checkFormData(false, false, false);
                        switch (idrsCheckResponse) {
                            case emTrue:
                            case emFalse:
                                dataEnable = true;
                                break;
                            default:
                                break;
                        }
                        dynamicDataObject.setChangeCheck(true);
                        if (dataEnable) {
                            showGetServerDataConfirmMessage();
                        } else {
                            if (itemJobForm != null) {
                                if ("E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                                    showLostPrimaryData();
                                    break;
                                }
                            }
                        }
                    }
                    break;
                    case R.id.schedule_form_product_survey_btnSend:
                        // Validation and the send are posted from a worker thread to the UI
                        // thread, between opening and closing the loading dialog, which is closed
                        // on every path through run().
                        new Thread() {
                            @Override
                            public void run() {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //開啟對話盒(圈圈Loading)
                                        showLoading(mContext, AppBaseActivity.LoadingMessage.msgProcessWaiting, false, null);
                                    }
                                });
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                boolean dataEnable = false;
                                dynamicDataObject.setChangeCheck(false);
                                // Sending accepts only emTrue, so every required field and table
                                // cell must be filled.
                                emChkDynamicReportStatus idrsCheckResponse = checkFormData(false, false, true);
                                switch (idrsCheckResponse) {
                                    case emTrue:
                                        dataEnable = true;
                                        break;
                                    default:
                                        break;
                                }
                                dynamicDataObject.setChangeCheck(true);
                                List<ItemFormAttrs> lstItemFormAttrs = mItemDynamicForm.getItemFormAttrs();
                                Map<String, String> mapDynamicObjectOld = new HashMap<String, String>();
                                for (ItemFormAttrs itemFormAttrs : lstItemFormAttrs) {
                                    mapDynamicObjectOld.put(itemFormAttrs.getAttr_id(), itemFormAttrs.getAttr_value());
                                }
                                if (dataEnable) {
                                    // emTrue already implies a Y finish flag, which checkFormData
                                    // set just above.
                                    if (itemJobForm.getIsFinish().equalsIgnoreCase("Y")) {//處理完成
                                        lstFormAttach = joinFormAttach(lstFormAttach, mapTableAttach);
                                        lstItemAppFile = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
                                        saveJobOptionalForm(true);
                                    } else {
                                        String message = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                                        if (mNumberFieldError != null) {
                                            message += "\n" + mNumberFieldError.getErrtrace();
                                        }
                                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                                    }
                                } else {
                                    // A failure caused by a missing form id or job number closes
                                    // the form. Any other failure shows the not-finished message,
                                    // plus the range error if there is one.
                                    if (itemJobForm != null && "E".equalsIgnoreCase(itemJobForm.getIsFinish())) {
                                        showLostPrimaryData();
                                    } else {
                                        String message = getResources().getString(R.string.dynamicpage_msg_form_not_finish);
                                        if (mNumberFieldError != null) {
                                            message += "\n" + mNumberFieldError.getErrtrace();
                                        }
                                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), message, false, AlertDialogHelper.MessageType.alert);
                                    }
                                }
                                    }
                                });
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeLoading();//關閉對話盒
                                    }
                                });
                            }
                        }.start();
                        break;
                    case R.id.schedule_form_product_survey_ivScan:
                        // Scanning opens only when the survey table exists and has rows, since the
                        // scan screen works on those rows through the batch cache.
                        if (mapTableValue != null && mapTableValue.containsKey(sTableSectionSN)) {
                            if (mapTableValue.get(sTableSectionSN).getTb_row() != null
                                    && mapTableValue.get(sTableSectionSN).getTb_row().size() > 0) {
                                showQRcodeScan();
                            } else {
                                showToast(getResources().getString(R.string.msg_schedule_form_product_survey_no_data));
                            }
                        } else {
                            showToast(getResources().getString(R.string.msg_schedule_form_product_survey_no_data));
                        }
                        break;
                    case R.id.schedule_form_product_survey_btnCountAll:
                        // The pressed tab is disabled and the other two are enabled. setTab
                        // selects all rows (0), counted rows (1) or not counted rows (2).
                        btnCountAll.setEnabled(false);
                        btnCounted.setEnabled(true);
                        btnNotCounted.setEnabled(true);
                        if (mSchedule_form_product_survey_Adapter != null) {
                            mSchedule_form_product_survey_Adapter.setTab(0);
                        }
                        break;
                    case R.id.schedule_form_product_survey_btnCounted:
                        btnCountAll.setEnabled(true);
                        btnCounted.setEnabled(false);
                        btnNotCounted.setEnabled(true);
                        if (mSchedule_form_product_survey_Adapter != null) {
                            mSchedule_form_product_survey_Adapter.setTab(1);
                        }
                        break;
                    case R.id.schedule_form_product_survey_btnNotCounted:
                        btnCountAll.setEnabled(true);
                        btnCounted.setEnabled(true);
                        btnNotCounted.setEnabled(false);
                        if (mSchedule_form_product_survey_Adapter != null) {
                            mSchedule_form_product_survey_Adapter.setTab(2);
                        }
                        break;
                }
            }
        }
    };

    /*********************************************** END 按鈕監聽 *****************************************************/

    private DynamicDataObject.DynamicDataListener dynamicDataObjectListener = new DynamicDataObject.DynamicDataListener() {
        @Override
        public void setImageItemOnClick(View v, ItemDynamicItems item, boolean isEditByUserLevel) {

        }

        @Override
        public void setFileItemOnClick(View v) {

        }

        @Override
        public void setSignatureOnClick(View v, ItemDynamicItems item) {

        }

        @Override
        public void setQRCodeScanOnClick(EditText editTextItem) {

        }

        @Override
        public void setLocateOnClick(EditText editTextItem) {

        }

        @Override
        public void showImageItem(View vParentImageLayout, String FileName) {

        }

        @Override
        public void setFixedImageOnClick(View v) {

        }

        @Override
        public void showFixedImage(ImageView img) {

        }

        @Override
        public void setTableImageOnClick(View v) {

        }
        @Override
        public void setMapTableOnChange
                (HashMap<String, ItemDynamicTable> mapTableValue
                , HashMap<String, TableLayout> mapTableObject
                , HashMap<String, String> mapColObjTableSn) {
            // The three maps arrive as a set and share table keys, so all three are replaced
            // before the list is refreshed.
            schedule_form_product_survey.this.mapTableValue = mapTableValue;
            schedule_form_product_survey.this.mapTableObject = mapTableObject;
            schedule_form_product_survey.this.mapColObjTableSn = mapColObjTableSn;
            refreshListData();
        }

        @Override
        public void setTableEdit(ItemDynamicTableRow itemDynamicTableRow
                , ItemDynamicSections itemDynamicSections
                , TableLayout tableLayout
                , final TableRow tableRow
                , HashMap<String, ItemDynamicTable> mapTableValue
                , boolean isEditByUserLevel
                , final String objectKey
                , final int position) {
            // Only the value map is taken over; the listed rows update on the next
            // refreshListData.
            schedule_form_product_survey.this.mapTableValue = mapTableValue;
        }

        @Override
        public void showTableImageItem(View vParentImageLayout, String strTableSn, String FileName, boolean isEditByUserLevel) {

        }

        @Override
        public void showTableFileItem(View vParentImageLayout, String tableSn, String FileName, boolean isEditByUserLevel) {

        }

        @Override
        public void setMapTableImageChange(String strTableSn) {

        }

        @Override
        public void onImageItemClear(ImageView vImageItem) {

        }

        @Override
        public void setFileItemObject(View vItemObject, String FileName) {

        }

        @Override
        public void setFileItemDetete(View vItemObject) {

        }

        @Override
        public void setRadioDataNotFind(String strMessage) {
            // The incoming message is replaced by the fixed no-match text.
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);
        }

        @Override
        public void setQueryExendDBFail(String strMessage) {
            // Long messages are shown cut to 100 characters.
            showToastByMaxLen(strMessage, 100);
        }

        @Override
        public void onTableLoadDataFinish(String tableName) {
            // A table finished loading. procInitLoadFinish(true) completes the initial load if
            // showData has already reached the wait state.
            procInitLoadFinish(true);
        }

        @Override
        public void calcHours(View eventView, boolean CalcByWorkRole) {

        }

        @Override
        public void onExendDBFileNotFound(String FileNameNoExitsMsg, ArrayList<ItemAppAssociatedObject> lstAppAssociatedObject) {
            // A shallow copy is kept so the retry list does not share the passed list.
            // onChangeDBAllDoneEnd retries these items after the DB swap.
            lstErrorItemNotFound = (ArrayList<ItemAppAssociatedObject>) lstAppAssociatedObject.clone();
            // 本機端 ExendDB找不到檔案，顯示提示列表
            showExtendErrorFromDataChange(FileNameNoExitsMsg);
        }

        @Override
        public void onExendDBTextChangeStart() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeStart");
            showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
        }

        @Override
        public void onExendDBTextChangeFinish(boolean isSuccess) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onExendDBTextChangeFinish");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSuccess=" + isSuccess);
            // After the extended DB text change succeeds, the click that was waiting on it is
            // replayed. resetClickTime runs first so the click debounce does not drop the replay.
            if (isSuccess && dynamicDataObject.getView() != null) {
                dynamicDataObject.resetClickTime();
                dynamicDataObject.getView().performClick();
            }
            // The pending view is cleared and loading is closed whether or not the change
            // succeeded.
            dynamicDataObject.clearPendingView();
            closeLoading();
        }

        @Override
        public void runForumla_afterTextChanged(View v, Editable s, boolean editable) {
            // Formula recalculation runs over every field and table through lstObject and
            // mapObjectIdx.
            if (dynamicDataObject != null)
                dynamicDataObject.runTextChanged(lstObject, mapObjectIdx, v, s.toString(), editable);
        }

        @Override
        public void runForumla_onFocusChange(View v, boolean hasFocus) {
            if (dynamicDataObject != null)
                dynamicDataObject.runFocusChanged(lstObject, mapObjectIdx, v, hasFocus);
        }

        @Override
        public void onDataChage(boolean dataHasChange) {
            // A change while signature data exists warns that the form must be signed again.
            // Setting isDataUpdate makes cancel ask for confirmation and lets saveCacheFormData
            // write a crash snapshot.
            if (dataHasChange) {
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), Gravity.BOTTOM);
                }
                dynamicDataObject.setImagesShown(true);
                isDataUpdate = true;
            }
        }
    };

    private void addHighPriorityDownloadDBFile(String sFormId) {
        addHighPriorityDownload(sFormId);
    }

    /**
     * Starts the extended DB download for a form. The form id is kept in gsG_Form_id because the
     * offline DB listener callbacks read it, and the listener is installed before the download is
     * queued. The chain then runs onDownLoadAllDoneForHigh, swapDBFile and onChangeDBAllDoneEnd.
     */
    private void callSyncDBData(final String sFormid) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callSyncDBData.sFormid" + sFormid);

        new Thread() {
            @Override
            public void run() {
                // Recorded as syncDB, so a token timeout during the download ends in the default
                // re-login branch, which only closes loading.
                nowApiJobStatus = NowApiJobStatus.syncDB;
                runOnUiThread(new Runnable() {
                    @Override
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

    /**
     * Listener for the extended DB download and swap started by callSyncDBData. Most callbacks
     * only trace; the end callbacks decide whether to retry or to show the form.
     */
    OfflineDBObject.OfflineDBListener mMyOfflineDBObjectListener = new OfflineDBObject.OfflineDBListener() {
        @Override
        public void onDownLoadAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneEnd");
        }

        @Override
        public void onChangeDBAllDoneEnd() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onChangeDBAllDoneEnd");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the DB still needs an update after the swap, the retry dialog is shown.
                    // Otherwise, items whose file was missing are retried, or the form is shown
                    // and the syncDB action is completed.
                    if (AppUtility.baseDBHelper.isFormDbUpdateNeeded(gsG_Form_id, true)) {
                        if (rateDialog != null && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }

                        showExtendErrorFromDownLoad("");
                    } else {
                        if (lstErrorItemNotFound != null && lstErrorItemNotFound.size()>0) {
                            dynamicDataObject.callExtendDBTextChangeRetry(lstErrorItemNotFound);
                        }else {
                            showData(NowApiJobStatus.syncDB.name());
                            if (rateDialog != null && rateDialog.isDialogShowing()) {
                                rateDialog.closeAllRateDialog();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDownLoadAllDoneForHigh() {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadAllDoneForHigh");
            // Once the high-priority downloads finish, the new file is swapped in, which leads to
            // onChangeDBAllDoneEnd.
            swapDBFile(gsG_Form_id);
        }

        @Override
        public void onDownLoadFinish(String fileName, ItemAppStatus itemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFinish");
        }

        @Override
        public void onDownLoadFail(String fileName, ItemAppStatus itemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onDownLoadFail");
        }

        @Override
        public void setRate(int progress, AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRate=" + progress);
            // The first rate opens a progress dialog with the form DB message and clears the plain
            // loading spinner; later rates only update that dialog.
            if (rateDialog != null) {
                if (rateDialog.isDialogShowing()) {
                    rateDialog.setRateForTask(mCode, progress);
                } else {
                    rateDialog.showProgressDialogForCode(
                        ""
                        , mCode
                        , getResources().getString(R.string.src_uti_msgLoadFormUseDB)
                        , 0
                        , progress
                    );
                    clearAllLoading();
                }
            }
        }

        @Override
        public void setRateFinish(AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.setRateFinish");
            if (rateDialog != null && rateDialog.isDialogShowing()) {
                rateDialog.closeRateDialogForTask(mCode);
            }
        }

        @Override
        public void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode mCode,ItemAppStatus itemAppStatus) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Without a network, a downloaded DB version that is still waiting is swapped
                    // in anyway. Otherwise the dialogs close and the form is shown with the data
                    // already present. A -1 status is toasted only in sync-only mode.
                    if (AppUtility.baseDBHelper.isDbVersionWaiting(gsG_Form_id)) {
                        swapDBFile(gsG_Form_id);
                    } else {
                        if (rateDialog != null && rateDialog.isDialogShowing()) {
                            rateDialog.closeAllRateDialog();
                        }
                        if (isOnlySyncDB) {
                            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")) {
                                showToast(itemAppStatus.getMsg(), Gravity.CENTER);
                            }
                        }
                        showData(NowApiJobStatus.syncDB.name());
                    }
                }
            });
        }

        @Override
        public void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> lstSqlite_ver) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionSuccess");
        }

        @Override
        public void onGetSQLiteVersionFail(ItemAppStatus itemAppStatus) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onGetSQLiteVersionFail");
        }

        @Override
        public void onTokenTimeout(AppApiUtility.AppAsyncTaskCode mCode) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mMyOfflineDBObjectListener.onTokenTimeout");
            // An expired token during the DB sync starts re-login. nowApiJobStatus is syncDB at
            // that point, so the re-login result only closes loading.
            reLoginBack(schedule_form_product_survey.this, handler, false, isReLoginCall);
        }
    };

    /**
     * Names of the local loading steps still open; see showLocalLoading and closeLocalLoading.
     */
    private List<String> lstProcLoading = new ArrayList<>();
    /**
     * Form id of the extended DB sync in progress, read by the offline DB listener callbacks.
     */
    private String gsG_Form_id = "";

    /**
     * Closes without saving. It sets result 115, releases the formula counter and drops the crash
     * cache so that cache is not offered again.
     */
    private void cancelForm() {
        setResult(115);
        if (dynamicDataObject.countUtilities != null) {
            dynamicDataObject.releaseCounter();
        }
        clearCacheFormData();
        finish();
    }

    /**
     * Makes a fixed header EditText stand in for a dynamic field. The text and every tag
     * DynamicDataObject reads are copied, the field is made click-only, and bindEditText attaches
     * it with the cache turned off. setDynamicView then puts the header view into lstObject in
     * place of the dynamic one.
     */
    private void changeEditText(EditText from, EditText to) {
        to.setText(from.getText().toString());
        to.setTag(R.id.tag_DynamicItem, from.getTag(R.id.tag_DynamicItem));
        to.setTag(R.id.tag_Field_type, from.getTag(R.id.tag_Field_type));
        to.setTag(R.id.tag_itemkey, from.getTag(R.id.tag_itemkey));
        to.setTag(R.id.tag_itemfieldkey, from.getTag(R.id.tag_itemfieldkey));
        to.setTag(R.id.tag_Signle, from.getTag(R.id.tag_Signle));
        to.setTag(R.id.tag_Multi, from.getTag(R.id.tag_Multi));
        to.setTag(R.id.tag_qrcode_data, from.getTag(R.id.tag_qrcode_data));
        to.setTag(R.id.tag_dynamic_opt_return, from.getTag(R.id.tag_dynamic_opt_return));
        to.setTag(R.id.tag_dynamic_return_value, from.getTag(R.id.tag_dynamic_return_value));
        to.setTag(R.id.tag_item_isReadonly, from.getTag(R.id.tag_item_isReadonly));

        // limit input length to 5000 characters
        to.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
        to.setHint(from.getHint());
        to.setHintTextColor(getResources().getColor(R.color.CB0B0B0));
        to.setTag(R.id.tag_item_hintText, from.getTag(R.id.tag_item_hintText));

        // Neither focusable nor long-clickable, so the field can only change through its click
        // handling.
        to.setFocusable(false);
        to.setFocusableInTouchMode(false);
        to.setLongClickable(false);
        if (dynamicDataObject != null) {
            dynamicDataObject.setUseCache(false);
            dynamicDataObject.bindEditText(to);
        }
    }

    /**
     * Local loading steps, tracked by name in lstProcLoading.
     */
    public enum emProcLoading {
        setUpBatchTable,
        showEidtBatchView
    }

    public static final String TAG = schedule_form_product_survey.class.getSimpleName();             // for trace

    /**
     * Looks for crash-cached input for this form and job. A cache matches when its form id and job
     * number match and the position is one of the report positions. A new form needs a cache
     * marked new; an existing form needs a non-new cache with the same reply code. A match asks
     * the user; otherwise the batch cache is dropped and the form is shown.
     */
    private void chkHaveCacheData(ItemAppFormTempData.emTempDataPosition position){
        ItemAppFormTempData itemAppCrashFormData = getCacheFormData();
        boolean haveCacheData = false;
        boolean isDataDypdate = false;
        if(itemAppCrashFormData != null){
            isDataDypdate = isStringEqualsIgnoreCase(itemAppCrashFormData.getIs_DataUpdate(), "Y");
            // The cached form is parsed before the match test so that an accepted recovery can use
            // it directly.
            itemJobForm_CrashRecover = ItemJobForm.convStringToItem(itemAppCrashFormData.getForm_data());
            if((itemJobForm_CrashRecover != null) &&
                    itemAppCrashFormData.getForm_id().equalsIgnoreCase(mItemDynamicForm.getForm_id())
                    && itemAppCrashFormData.getJob_sn().equalsIgnoreCase(strJobSN)) {
                switch (position) {
                    case report:
                    case report_job:
                    case report_jobassign_sign:
                    case report_jobassign_normal:
                        if(isNew){//新建表單時判斷是否有新建表單資料的crash data
                            haveCacheData = isStringEqualsIgnoreCase(itemAppCrashFormData.getIs_new(), "Y");
                        }else{//修改表單時判斷是否有相同表單序號的crash data
                            haveCacheData = !isStringEqualsIgnoreCase(itemAppCrashFormData.getIs_new(), "Y")
                                    && itemJobForm.getReply_code().equalsIgnoreCase(itemJobForm_CrashRecover.getReply_code());
                        }
                        break;
                }

            }
        }
        // Cleared before either branch so the showData that follows does not check again.
        isCrashRecoverCheck = false;
        if(haveCacheData){
            showComfirmRecoverData(itemAppCrashFormData.getBpm_flow_id(), isDataDypdate);
        }else{
            //清除EditBatch暫存資料
            clearBatchTableCache();
            showData(null);
        }
    }

    /**
     * Restores what onSaveInstanceState stored. The BUNDLE_IsSysDestroy flag turns off the crash
     * check, since the system-release cache read below restores the form and attachments directly.
     */
    private void getCacheData(Bundle savedInstanceState) {
        if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy")){
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            isCrashRecoverCheck = false;
        }
        if(savedInstanceState.containsKey("BUNDLE_IS_FLOW")){
            this.isFlow = savedInstanceState.getBoolean("BUNDLE_IS_FLOW");
        }
        if(savedInstanceState.containsKey("BUNDLE_IS_DATAUPDATE")){
            this.isDataUpdate = savedInstanceState.getBoolean("BUNDLE_IS_DATAUPDATE");
        }
        if(savedInstanceState.containsKey("BUNDLE_S_FILE_ACTION_TYPE")){
            fileActionType = AppUtilityEnum.FileActionType.valueOf(savedInstanceState.getString("BUNDLE_S_FILE_ACTION_TYPE"));
        }
        if (savedInstanceState.containsKey("BUNDLE_ITEM_KEY")) {
            lstSysRecoveryItemKey = savedInstanceState.getStringArrayList("BUNDLE_ITEM_KEY");
        }
        if (savedInstanceState.containsKey("BUNDLE_DEL_FILE")) {
            lstDelFile = savedInstanceState.getStringArrayList("BUNDLE_DEL_FILE");
        }
        if (savedInstanceState.containsKey("BUNDLE_NEW_FILE")) {
            lstNewFile = savedInstanceState.getStringArrayList("BUNDLE_NEW_FILE");
        }

        // Cached transactions at this activity level restore the definition, the current form and
        // the attachment lists; the groups come from the restored definition.
        List<ItemAppTransation> m_cacheData = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : m_cacheData) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_F_FORM")) {
                mItemDynamicForm =  ItemDynamicForm.convStringToItem(item.getTdata());
                if(mItemDynamicForm != null){
                    litItemDynamicGroup = mItemDynamicForm.getGroups();
                }
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_JobForm")) {
                itemJobForm = ItemJobForm.convStringToItem(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_FormImageData")) {//取得附件資料
                lstFormAttach = ItemFormAttach.convStringToList(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {                                   //取得Table內附件資料
                mapTableAttach = ItemFormAttach.convStringToMapList(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {//取得附件資料
                lstItemAppFile = ItemAppFile.convStringToList(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {                                   //取得Table內附件資料
                mapTableItemAppFile = ItemAppFile.convStringToMapList(item.getTdata());
            }
        }
    }

    /**
     * Reads the crash cache. Besides returning the form snapshot, it restores lstDelFile and
     * lstDelAppFile from their own entries.
     */
    private ItemAppFormTempData getCacheFormData(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        ItemAppFormTempData itemAppFormTempData = null;

        List<ItemAppTransation> m_cacheData = appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.crash, 0);
        for (ItemAppTransation item : m_cacheData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_DATA")) {
                itemAppFormTempData = ItemAppFormTempData.convStringToItem(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_IMG_DEL")) {
                lstDelFile = AppUtility.convJsonToArrayList(item.getTdata());
            }else if (item.getTid().equalsIgnoreCase("BUNDLE_FORM_CRASH_CACHE_FILE_DEL")) {
                lstDelAppFile = AppUtility.convJsonToArrayList(item.getTdata());
            }
        }
        return itemAppFormTempData;

    }

    /**
     * Drops the crash cache and its attachment cache together.
     */
    private void clearCacheFormData(){
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.crash);
        AppUtility.dataprocess.clearCrashAttachCache();
    }

    /**
     * Loads rows written back by the batch scan screen into the survey table, then refreshes the
     * list. It expects mapTableValue to hold an entry for sTableSectionSN.
     */
    private void getBatchBundleData(){
        List<ItemAppTransation> m_cacheData = appMain.getCacheDataByType(schedule_form_product_survey_batch.TAG, false, 0);
        for (ItemAppTransation item : m_cacheData) {
            if (item.getTid().equalsIgnoreCase("BUNDLE_BATCH_DATA")) {
                List<ItemDynamicTableRow> lstTableRow = ItemDynamicTableRow.convStringToList(item.getTdata());
                mapTableValue.get(sTableSectionSN).setTb_row(lstTableRow);

            }
        }
        refreshListData();

    }

    /**
     * Called whenever recovery is declined or finished, so old batch input is not offered again.
     */
    private void clearBatchTableCache(){
        //清除批次附件資料
        appMain.clearCacheDataByType(ItemAppCacheData.TypeForCDData.batch);
        AppUtility.dataprocess.clearAttachCache(ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH);
    }

    /**
     * Removes what setBatchBundleData wrote under the batch screen's tag.
     */
    private void clearBatchBundleData(){
        appMain.removeCacheDataByType(schedule_form_product_survey_batch.TAG, false, 0);
    }

    private void clearSearchText() {
        hideSoftInputWindow();
        if (svSearch != null) {
            svSearch.setQuery("", false);
            svSearch.clearFocus();
        }
    }

    /**
     * Ends system recovery by dropping the flag, the saved item keys and the cached form.
     */
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        lstSysRecoveryItemKey.clear();
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);
    }

    /**
     * Closes a loading step only if it was opened, and once no step remains every loading
     * indicator is cleared. For example, closing setUpBatchTable when it was the only open step
     * closes one dialog and then clears the rest.
     */
    private void closeLocalLoading(emProcLoading loading) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "closeLocalLoading=" + loading.name());
        if (lstProcLoading.contains(loading.name())) {
            lstProcLoading.remove(loading.name());
            closeLoading();
        }
        if (lstProcLoading.size() <= 0) {
            clearAllLoading();
        }
    }

    // 檢查表單資料
    private emChkDynamicReportStatus checkFormData(boolean tempSave, boolean isOnlyCheck, boolean needCheckMinMax) {
        mNumberFieldError = null;
        // Subtotals are computed first so number fields hold current values before they are read.
        dynamicDataObject.setCountOnClick(lstObject, mapObjectIdx);//點擊計算小計，(每個欄位點選小計/返回完成)

        if (this.itemJobForm == null) {
            return emChkDynamicReportStatus.emFail;
        } else if(!tempSave && (isEmptyTrimString(itemJobForm.getForm_id()) || isEmptyTrimString(itemJobForm.getJob_sn()))){
            // E marks a form missing its primary keys; callers close the form when they see it.
            itemJobForm.setIsFinish("E");
            return emChkDynamicReportStatus.emFail;
        }
        // Form-level attachments are emptied first; save callers rebuild the list with
        // joinFormAttach afterwards.
        try{
            /*附件*/
            lstFormAttach.clear();

            boolean isFinish = true;
            List<ItemJobFormValue> lstAppReturn = new ArrayList<>();
            //text
            for (ItemDynamicObject object : lstObject) {
                ItemJobFormValue itemFormValue = new ItemJobFormValue();
                itemFormValue.setItem_id(object.getObject_id());
                itemFormValue.setItem_type(object.getObjectType());
                String asValue = "";//stringValue
                EditText numObj;

                // Number fields are normalised with convertNumberToString and the result is
                // written back; text that does not parse keeps the user's input. Every other type
                // is read as plain text. A view that is not an EditText counts as unfinished.
                switch (object.getObjectType()){
                    case Number:
                        if (object.getObject() instanceof EditText) {
                            numObj = (EditText) object.getObject();
                            try {
                                asValue = numObj.getText().toString();
                                numObj.setText(asValue = AppUtility.convertNumberToString(asValue));
                            }catch (NumberFormatException exception){
                                // 格式錯誤時保留原輸入值
                            }
                            // Plain fields pass row 0 to the range check, and the first failure
                            // returns before itemJobForm is changed.
                            if(needCheckMinMax) {
                                ItemAppDynamicNumAttrs numAttrs = (ItemAppDynamicNumAttrs) numObj.getTag(R.id.tag_num_attr);
                                ItemAppStatus status = dynamicDataObject.validateNumber(object.getObject_name(),
                                        numObj.getText().toString(), numAttrs, 0);       //先驗證數字，若數字超出範圍，中止檢查
                                if (isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                                    mNumberFieldError = status;
                                    return emChkDynamicReportStatus.emNumberFail;
                                }
                            }
                            itemFormValue.setItem_value(asValue);
                            if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(asValue)) {
                                isFinish = false;
                            }
                        } else {
                            isFinish = false;
                        }
                        break;
                    default:///text
                        if (object.getObject() instanceof EditText) {
                            String aString = ((EditText) object.getObject()).getText().toString();
                            itemFormValue.setItem_value(aString);
                            if (isStringEqualsIgnoreCase(object.getObject_required(), "Y") && isEmptyTrimString(aString)) {
                                isFinish = false;
                            }
                        } else {
                            isFinish = false;
                        }
                        break;
                }

                lstAppReturn.add(itemFormValue);
            }

            // Table cells become values with a 1-based row_sn. For example, the third row's cells
            // get row_sn 3, the same number passed to validateNumber for its error text.
            for(Map.Entry<String, ItemDynamicTable> entry : mapTableValue.entrySet()){
                if(entry.getValue() != null) {

                    if (entry.getValue() instanceof ItemDynamicTable) {
                        List<ItemDynamicTableRow> rows = entry.getValue().getTb_row();
                        if (rows == null) {
                            continue;
                        }
                        for (int i = 0; i < rows.size(); i++) {
                            ItemDynamicTableRow row = rows.get(i);
                            for (ItemDynamicTableCol col : row.getRow_col()) {
                                if (col.getCol_isRequired().equalsIgnoreCase("Y") && isEmptyTrimString(col.getCol_value())) {
                                    isFinish = false;
                                }

                                if (needCheckMinMax) {
                                    if (col.getCol_type() == ItemDynamicItems.ItemType.Number) {
                                        ItemAppDynamicNumAttrs numAttrs = null;
                                        // Range attributes come from DynamicDataObject by column
                                        // id; a column without them is validated with null
                                        // attributes.
                                        if (dynamicDataObject.getNumAttrs() != null && dynamicDataObject.getNumAttrs().containsKey(col.getCol_id())) {
                                            numAttrs = dynamicDataObject.getNumAttrs().get(col.getCol_id());
                                        }
                                        ItemAppStatus status = dynamicDataObject.validateNumber(col.getCol_name(), col.getCol_value(), numAttrs, i + 1);          //先驗證數字，若數字超出範圍，中止檢查
                                        if (isStringEqualsIgnoreCase(status.getStatus(), "-1")) {
                                            mNumberFieldError = status;
                                            return emChkDynamicReportStatus.emNumberFail;
                                        }
                                    }
                                }

                                ItemJobFormValue value = new ItemJobFormValue();
                                value.setItem_id(col.getCol_id());
                                value.setItem_type(col.getCol_type());
                                value.setItem_value(col.getCol_value());
                                value.setRow_sn(i + 1);
                                lstAppReturn.add(value);
                            }
                        }

                    } else {
                        isFinish = false;
                    }
                }
            }

            // The check-only call stops here and leaves itemJobForm as it was.
            if (isOnlyCheck) {
                return isFinish ? emChkDynamicReportStatus.emTrue : emChkDynamicReportStatus.emFalse;
            }

            // The collected values, the relation customer code and the finish flag are written
            // only on a full check.
            this.itemJobForm.setApp_value(lstAppReturn);
            updateRelationCustcode(itemJobForm);

            if (isFinish) {
                this.itemJobForm.setIsFinish("Y");
            } else {
                this.itemJobForm.setIsFinish("N");
            }

            return isFinish ? emChkDynamicReportStatus.emTrue : emChkDynamicReportStatus.emFalse;
        }catch (Exception e){
            TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "ERR=" + e.getMessage());
            this.itemJobForm.setIsFinish("N");
            return emChkDynamicReportStatus.emFail;
        }
    }

    /**
     * Blank job form for this job and form, with a random reply code; used when no form could be
     * loaded.
     */
    private ItemJobForm createEmptyJobForm(){
        ItemJobForm item = new ItemJobForm();
        String guid = UUID.randomUUID().toString();
        item.setForm_id(strFormID);
        item.setJob_sn(strJobSN);
        item.setRequired("N");
        item.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));    //initial
        item.setApp_value(ItemJobFormValue.convStringToList(""));   //initial
        item.setApp_status("F");
        item.setIsFinish("N");
        item.setApp_isSendFail("N");
        item.setReply_code(guid);   //initial
        return item;
    }

    //產生新表單資訊
    private void createEmptyOptionalForm(List<ItemJobFormDefaultValue> copyDefaultValue){
        // Builds itemFormData with strReplyCode as both form number and reply code;
        // copyDefaultValue, when given, becomes its defaults.
        itemFormData = new ItemFormData();

        itemFormData.setForm_sn(strReplyCode);
        itemFormData.setForm_id(strFormID);
        itemFormData.setJob_sn(strJobSN);
        itemFormData.setRequired("N");
        if(copyDefaultValue != null) {
            itemFormData.setDefault_value(copyDefaultValue);
        }else {
            itemFormData.setDefault_value(ItemJobFormDefaultValue.convStringToList(""));
        }
        itemFormData.setApp_value(ItemJobFormValue.convStringToList(""));
        itemFormData.setApp_status("F");
        itemFormData.setIsFinish("N");

        itemFormData.setReply_user_id(appMain.systemSettings.getUserId());
        itemFormData.setReply_id(strReplyID);

        itemFormData.setReply_user_name("");
        itemFormData.setReply_dttm("");
        itemFormData.setForm_type(strFormType);
        itemFormData.setBpm_flow_id(intFlowID);

        itemFormData.setApp_isSendFail("N");
        itemFormData.setReply_code(strReplyCode);   //initial
    }

    /**
     * Builds lstCopyValue from the copy source. Item ids whose can_copy attribute is Y in any
     * section are collected first. Each source value with one of those ids then becomes an
     * editable default with default_row -1. Nothing happens unless copying was requested and both
     * the form and the source are present.
     */
    private void getCopyData(){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData.isFormCopy=" + isFormCopy);
        if(isFormCopy && mItemDynamicForm != null && mItemDynamicForm.getGroups() != null && lstCopySource != null) {
            List<String> lstCanCopyItemID = null;
            for (ItemDynamicGroup group : mItemDynamicForm.getGroups()) {
                List<ItemDynamicSections> lstSections = group.getSections();
                if (lstSections == null) {
                    continue;
                }
                for (ItemDynamicSections section : lstSections) {
                    List<ItemDynamicItems> lstItems = section.getItems();
                    if (lstItems == null) {
                        continue;
                    }
                    for (ItemDynamicItems item : lstItems) {
                        HashMap<String, String> mapItemAttr = item.getItem_attrsMap();
                        if (mapItemAttr != null
                                && mapItemAttr.containsKey(DynamicDataObject.DynamicObjectAttr.can_copy.getCode())
                                && AppUtility.isStringEqualsIgnoreCase(mapItemAttr.get(DynamicDataObject.DynamicObjectAttr.can_copy.getCode()), "Y")) {
                            if (lstCanCopyItemID == null) {
                                lstCanCopyItemID = new ArrayList<>();
                            }
                            if (!lstCanCopyItemID.contains(item.getItem_id())) {
                                lstCanCopyItemID.add(item.getItem_id());
                            }

                        }
                    }
                }
            }

            if (lstCanCopyItemID != null) {
                if (lstCopyValue == null) {
                    lstCopyValue = new ArrayList<>();
                }
                for (ItemJobFormValue item : lstCopySource) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData().item.getItem_id=" + item.getItem_id());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData().item.getItem_value=" + item.getItem_value());
                    if (lstCanCopyItemID.contains(item.getItem_id())) {
                        ItemJobFormDefaultValue value = new ItemJobFormDefaultValue();

                        value.setItem_id(item.getItem_id());
                        value.setItem_type(item.getItem_type());
                        value.setItem_value(item.getItem_value());
                        value.setRow_sn(item.getRow_sn());
                        value.setIs_readonly("N");
                        value.setDefault_row(-1);
                        value.setIsAppValue(false);
                        lstCopyValue.add(value);
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCopyData().lstCopyValue=" + ItemJobFormDefaultValue.convListToString(lstCopyValue));
            }
        }
    }

    /**
     * Loads the record behind itemJobForm for the given mode. job_form reads the stored job form,
     * and job_optional_form creates or loads itemFormData. job_optional_edit builds the record
     * from the values cached by ReportFormModify. job_optional_copy loads nothing, so showData
     * falls back to createEmptyJobForm.
     */
    private void getFormData(emFormEditType emFormEditType) {
        switch (emFormEditType) {
            case job_form:
                itemJobForm = AppUtility.baseDBHelper.getJobForm(strJobSN, strFormID);
                break;
            case job_optional_form:
                if (isNew) {// 新表單，自己建立一個
                    createEmptyOptionalForm(null);
                } else {
                    ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                    itemAppFormKey.setForm_id(strFormID);
                    itemAppFormKey.setForm_sn(strReplyCode);
                    itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
                    itemAppFormKey.setJob_sn(strJobSN);
                    itemFormData = AppUtility.baseDBHelper.getFormDataByKey(itemAppFormKey);

                }
                // A blank reply code is replaced with a random one so the saved record has a key.
                if (itemFormData != null && isEmptyString(itemFormData.getReply_code())) {
                    itemFormData.setReply_code(UUID.randomUUID().toString());
                }
                // The optional record's fields are mirrored into a fresh itemJobForm, because the
                // view code and checkFormData work only on itemJobForm.
                itemJobForm = new ItemJobForm();
                itemJobForm.setForm_id(strFormID);
                itemJobForm.setJob_sn(strJobSN);
                itemJobForm.setRequired("N");
                itemJobForm.setDefault_value(itemFormData.getDefault_value());
                itemJobForm.setApp_value(itemFormData.getApp_value());
                itemJobForm.setApp_status(itemFormData.getApp_status());
                itemJobForm.setIsFinish(itemFormData.getIsFinish());
                itemJobForm.setApp_isSendFail(itemFormData.getApp_isSendFail());
                itemJobForm.setReply_code(itemFormData.getReply_code());
                itemJobForm.setRelation_custcode(itemFormData.getRelation_custcode());
                break;
            case job_optional_edit:
                // Edit values come from the cache written under ReportFormModify's tag at the
                // current activity level.
                List<ItemAppTransation> listi = appMain.getCacheData(ReportFormModify.TAG, ItemAppCacheData.TypeForCDData.transfer, iActivityLevel);
                for (ItemAppTransation transaction : listi) {
                    if (transaction.getTid().equalsIgnoreCase("BUNLE_lstDefaultValue"))
                        lstEditValue = ItemJobFormDefaultValue.convStringToList(transaction.getTdata());
                }
                createEmptyOptionalForm(lstEditValue);
                itemFormData.setRelation_custcode(savedRelationCustcode);
                itemJobForm = new ItemJobForm();
                itemJobForm.setForm_id(strFormID);
                itemJobForm.setJob_sn(strJobSN);
                itemJobForm.setRequired("N");
                itemJobForm.setDefault_value(itemFormData.getDefault_value());
                itemJobForm.setApp_value(itemFormData.getApp_value());
                itemJobForm.setApp_status(itemFormData.getApp_status());
                itemJobForm.setIsFinish(itemFormData.getIsFinish());
                itemJobForm.setApp_isSendFail(itemFormData.getApp_isSendFail());
                itemJobForm.setReply_code(itemFormData.getReply_code());
                itemJobForm.setRelation_custcode(itemFormData.getRelation_custcode());
                break;
            case job_optional_copy:

                break;
        }

    }

    /**
     * Requests the saved values for strReplyID without the form definition; the reply arrives as
     * message 10059.
     */
    private void getFormDataByReplyID() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowApiJobStatus = NowApiJobStatus.getFormDataByReplyID;
                //套入 Request 值
                ItemGetFormDataByReplyID itemGetFormDataByReplyID = new ItemGetFormDataByReplyID();
                itemGetFormDataByReplyID.setForm_id(strFormID);
                itemGetFormDataByReplyID.setReply_id(strReplyID);
                itemGetFormDataByReplyID.setWithform("N");

                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(new ItemGetFormDataByReplyID[]{itemGetFormDataByReplyID});
            }
        });
    }

    // 取得表單
    private void getFormsStructure()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // get_forms is added as a pending action so showData waits until the definition
                // arrives. The reply arrives as message 10057, which removes that action.
                nowApiJobStatus = NowApiJobStatus.get_forms;
                addListAction(nowApiJobStatus.name());
                getOneFormTask = appAsyncTask.createGetOneFormTask(AppAsyncTask.emProcessDialogType.none);
                String language = AppUtility.baseDBHelper.getValidFormName(strFormID);
                getOneFormTask.execute(new String[]{strFormID, language});
            }
        });
    }


    /**
     * Converts dp to pixels by screen density, truncating; for example, 5 dp at density 1.5 gives
     * 7 px.
     */
    private int getLength(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float logicalDensity = displayMetrics.density;
        return (int) (dp * logicalDensity);
    }


    /**
     * Maps the edit mode to the crash cache position stored with the snapshot; optional edit and
     * copy both map to nodef.
     */
    private ItemAppFormTempData.emTempDataPosition getTempDataPosition(emFormEditType emFormEditType) {
        ItemAppFormTempData.emTempDataPosition temp_data_position = ItemAppFormTempData.emTempDataPosition.report_jobassign_normal;
        switch (emFormEditType) {
            case job_form:
                temp_data_position = ItemAppFormTempData.emTempDataPosition.report_jobassign_normal;
                break;
            case job_optional_form:
                temp_data_position = ItemAppFormTempData.emTempDataPosition.report_job;
                break;
            case job_optional_edit:
                temp_data_position = ItemAppFormTempData.emTempDataPosition.nodef;
                break;
            case job_optional_copy:
                temp_data_position = ItemAppFormTempData.emTempDataPosition.nodef;
                break;
        }
        return temp_data_position;
    }


    /**
     * Reads data passed in under this screen's tag; a BUNDLE_CopyFormData entry supplies the copy
     * source and turns on copy mode.
     */
    private void getTransferData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTransferData");
        List<ItemAppTransation> listi = appMain.getCacheDataByType(TAG, false, iActivityLevel);
        //處理複製有關
        for (ItemAppTransation transaction : listi) {
            if (transaction.getTid().equalsIgnoreCase("BUNDLE_CopyFormData")) {
                lstCopySource = ItemJobFormValue.convStringToList(transaction.getTdata());
                isFormCopy = true;
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getTransferData().lstCopySource=" + ItemJobFormValue.convListToString(lstCopySource));
    }

    /**
     * Closes after a save or send. A true flag sets 1000 for job_optional_edit and 108 for the
     * other modes; false sets 107. The new-file lists are cleared, the copy flag is returned, and
     * the crash cache is dropped since the data is now stored.
     */
    private void goRefresh(boolean isResultOK) {
        lstNewFile.clear();
        lstNewAppFile.clear();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_IS_FORM_COPY", isFormCopy);
        intent.putExtras(bundle);
        if (isResultOK) {
            switch (mEmFormEditType) {
                case job_form:
                case job_optional_form:
                case job_optional_copy:
                    setResult(108, intent);
                    break;
                case job_optional_edit:
                    setResult(1000, intent);
                    break;
            }
        } else {
            setResult(107, intent);
        }

        if (dynamicDataObject.countUtilities != null)
            dynamicDataObject.releaseCounter();

        clearCacheFormData();
        finish();
    }

    //初始化資料(主頁面)
    private void initData() {
        if (isEmptyString(strFormID)) {
            String errMsg = getResources().getString(R.string.err_forms_empty_title);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, true, AlertDialogHelper.MessageType.alert);
        } else if (isFlow) {
            String errMsg = getResources().getString(R.string.err_forms_empty_title);
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), errMsg, true, AlertDialogHelper.MessageType.alert);
        } else {
            if (isSysRecovery) {
                showData(null);
                if (!dynamicDataObject.isTableLoading()) setResultData(iRequestCode, iResultCode, intentResult);
            } else
                getFormsStructure();//取得表單
        }
        clearSystemReleaseCache();
    }


    /**
     * Reads the intent extras and sets isFlow from the local definition's flow id, where -1 means
     * no flow and a missing definition leaves the flag unchanged. It then reads any passed copy
     * data and creates the DynamicDataObject. Read-only permission is set before any values reach
     * that object.
     */
    private void initItem() {
        if (bundle != null) {
            strFormID = bundle.containsKey("BUNDLE_FORMID") ? bundle.getString("BUNDLE_FORMID") : "";
            strJobSN = bundle.containsKey("BUNDLE_JOBSN") ? bundle.getString("BUNDLE_JOBSN") : "";
            strReplyID = bundle.containsKey("BUNDLE_SERVER_REPLY_ID") ? bundle.getString("BUNDLE_SERVER_REPLY_ID") : "";
            savedRelationCustcode = bundle.containsKey("BUNDLE_RELATION_CUSTCODE") ? bundle.getString("BUNDLE_RELATION_CUSTCODE") : "";
            strReplyCode = bundle.containsKey("BUNDLE_FORMSN") ? bundle.getString("BUNDLE_FORMSN") : "";
            strFormType = bundle.containsKey("BUNDLE_FORM_TYPE") ? bundle.getString("BUNDLE_FORM_TYPE") : "";
            isNew = bundle.containsKey("BUNDLE_IS_NEW") ? bundle.getBoolean("BUNDLE_IS_NEW") : false;
            mEmFormEditType = bundle.containsKey("BUNDLE_FORM_EDIT_TYPE") ? (emFormEditType) bundle.getSerializable("BUNDLE_FORM_EDIT_TYPE") : emFormEditType.job_form;
        } else {
            strFormID = "";
            strJobSN = "";
        }

        if (!isEmptyString(strFormID)) {
            ItemDynamicForm itemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID, true);
            if (itemDynamicForm != null) {
                intFlowID = itemDynamicForm.getBpm_flow_id();
                if (intFlowID == -1) isFlow = false;
                else isFlow = true;
            }
        }

        //取出傳遞參數
        getTransferData();

        dynamicDataObject = new DynamicDataObject(this, strJobSN);

        //在DynamicDataie取得值前，先設定讀取權限
        dynamicDataObject.setReadOnly2(isUserPermissionEnable(ItemPermission.PermissionKey.cust_auth_all));
        dynamicDataObject.setCurrentSection(strFormID);
        dynamicDataObject.setOfflineDB(AppUtility.offlineDBObject);
    }


    /**
     * Reads the flag the batch report screen leaves in the batch cache; the local TAG selects that
     * screen's cache, not this one's.
     */
    private boolean isBatchHasCrashCache() {
        String TAG = report_dynamicpage_batch.class.getSimpleName();
        List<ItemAppTransation> listi = appMain.getCacheData(TAG, ItemAppCacheData.TypeForCDData.batch, 0);
        if (listi == null || listi.size() <= 0) return false;
        boolean isBatchHasCrashCache = false;
        for (ItemAppTransation trans : listi) {
            if (trans.getTid().equalsIgnoreCase("BUNDLE_HAS_BATCH_CRASH_CACHE")) {
                isBatchHasCrashCache = Boolean.parseBoolean(trans.getTdata());
                break;
            }
        }
        return isBatchHasCrashCache;
    }

    //更新table listview顯示數據
    private void refreshListData() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mapTableValue != null
                        && mapTableValue.containsKey(sTableSectionSN)
                        && mapTableValue.get(sTableSectionSN) != null
                        ) {
                    mlistRow = mapTableValue.get(sTableSectionSN).getTb_row();
                    if (mlistRow == null)
                        mlistRow = new ArrayList<>();
                    if (mSchedule_form_product_survey_Adapter == null) {
                        mSchedule_form_product_survey_Adapter = new schedule_form_product_survey_Adapter(mContext, mlistRow,mapProductSurveyField);
                        lvData.setAdapter(mSchedule_form_product_survey_Adapter);
                    } else mSchedule_form_product_survey_Adapter.setData(mlistRow);
                    // Re-applying nowFilterText keeps the search filter in place after new rows
                    // arrive.
                    mSchedule_form_product_survey_Adapter.getFilter().filter(nowFilterText);
                }
                showTabCount();
            }
        });
    }


    /**
     * Writes a crash snapshot of unsaved input, but only for changed data outside
     * job_optional_edit. The snapshot holds the form, its position text, the new and data-changed
     * flags, and any deleted file lists. Attachments are stored separately under the form key.
     */
    private void saveCacheFormData() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheFormData");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isDataUpdate=" + isDataUpdate);
        if (mEmFormEditType != emFormEditType.job_optional_edit && itemJobForm != null && isDataUpdate) {
            List<ItemFormAttach> lstFormAttachJoin = joinFormAttach(lstFormAttach, mapTableAttach);
            List<ItemAppFile> lstItemAppFileJoin = joinFormAppFile(lstItemAppFile, mapTableItemAppFile);
            ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
            itemAppFormKey.setForm_id(itemJobForm.getForm_id());
            itemAppFormKey.setForm_sn(itemJobForm.getJob_sn());
            itemAppFormKey.setReply_user_id(appMain.systemSettings.getUserId());
            itemAppFormKey.setJob_sn(itemJobForm.getJob_sn());
            ItemFormData store_itemFormData = AppUtility.baseDBHelper.getFormDataByKey(itemAppFormKey);
            String reply_dttm = store_itemFormData != null ? store_itemFormData.getReply_dttm() : "";

            ItemAppFormTempData itemAppFormTempData = new ItemAppFormTempData();
            itemAppFormTempData.setForm_id(mItemDynamicForm.getForm_id());
            itemAppFormTempData.setReply_code(itemJobForm.getReply_code());
            itemAppFormTempData.setJob_sn(itemJobForm.getJob_sn());
            itemAppFormTempData.setBpm_flow_id(itemJobForm.getBpm_flow_id());
            itemAppFormTempData.setBpm_doc_id(-1);
            itemAppFormTempData.setIs_new(isNew ? "Y" : "N");
            ItemJobsInfo itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobForm.getJob_sn());

            itemAppFormTempData.setTemp_data_position(ItemAppFormTempData.getLocationData(mContext, getTempDataPosition(mEmFormEditType), isNew, mItemDynamicForm.getForm_name(),
                    reply_dttm, itemJobsInfo, "", ""));
            itemAppFormTempData.setForm_name(mItemDynamicForm.getForm_name());
            itemAppFormTempData.setForm_data(ItemJobForm.convItemToString(itemJobForm));
            itemAppFormTempData.setIs_DataUpdate(isDataUpdate ? "Y" : "N");
            itemAppFormTempData.setBpm_latest_version(-1);

            //先暫存
            List<ItemAppTransation> listi = new ArrayList<ItemAppTransation>();
            listi.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_DATA", ItemAppFormTempData.convItemToString(itemAppFormTempData)));
            if (lstDelFile != null && lstDelFile.size() > 0)
                listi.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_IMG_DEL", AppUtility.convListArrayToJson(lstDelFile)));
            if (lstDelAppFile != null && lstDelAppFile.size() > 0)
                listi.add(appMain.createTransaction("BUNDLE_FORM_CRASH_CACHE_FILE_DEL", AppUtility.convListArrayToJson(lstDelAppFile)));

            // The previous snapshot is removed before the new one is stored, so only the latest
            // remains.
            clearCacheFormData();
            appMain.setCacheDataWithAlarm(TAG, listi, ItemAppCacheData.TypeForCDData.crash, 0, false, true);

            AppUtility.dataprocess.saveFormAttachData(itemAppFormKey, lstFormAttachJoin, lstItemAppFileJoin);
        }
    }


    /**
     * 儲存快取資訊
     */
    private void saveCacheWhenSystemRelease() {
        // Stores the definition, the current form and all attachment lists at this activity level;
        // getCacheData reads them back by the same ids.
        List<ItemAppTransation> lstItemCacheData = new ArrayList<>();
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_FORM", ItemDynamicForm.convItemToString(mItemDynamicForm)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_JobForm", ItemJobForm.convItemToString(itemJobForm)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_FormImageData", ItemFormAttach.convListToString(lstFormAttach)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_TableImageData", ItemFormAttach.convMapListToString(mapTableAttach)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_ItemAppFile", ItemAppFile.convListToString(lstItemAppFile)));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_F_TableItemAppFile", ItemAppFile.convMapListToString(mapTableItemAppFile)));
        appMain.setCacheData(TAG, lstItemCacheData, true, iActivityLevel);
    }

    /**
     * Save或者Send 表單資料
     *
     * @param isSend
     */
    private void saveJobOptionalForm(boolean isSend) {

        // The current values, relation customer code, definition modify time, reply time and
        // finish flag are copied from itemJobForm first.
        itemFormData.setApp_value(itemJobForm.getApp_value());
        itemFormData.setRelation_custcode(itemJobForm.getRelation_custcode());
        itemFormData.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());

        itemFormData.setReply_dttm(DateTimeUtility.getDateTimeString(new Date()));
        itemFormData.setIsFinish(itemJobForm.getIsFinish());

        // Ordinals 1 and 3, optional form and copy, are stored locally. Ordinal 2, optional edit,
        // is sent straight to the server, and its result comes back as message 10055.
        switch (mEmFormEditType.ordinal()) {
            case 1:
            case 3:
                //Save or Send
                if (isSend) {
                    final ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveFormData(itemFormData, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                        ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
                        itemAppFormKey.setForm_id(itemFormData.getForm_id());
                        itemAppFormKey.setForm_sn(itemFormData.getForm_sn());
                        itemAppFormKey.setReply_user_id(itemFormData.getReply_user_id());
                        itemAppFormKey.setJob_sn(itemFormData.getJob_sn());
                        // After a successful store the record is marked as waiting for upload; the
                        // toast differs between flow and non-flow forms.
                        AppUtility.baseDBHelper.markFormsDataWait(itemAppFormKey);
                        if (intFlowID == -1) {
                            showToast(mContext.getResources().getString(R.string.report_msg_normal_form_send), Gravity.BOTTOM);
                        } else {
                            showToast(mContext.getResources().getString(R.string.report_msg_sign_form_send), Gravity.BOTTOM, true);
                        }
                    }

                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                        goRefresh(isSend);
                    } else {
                        showSendErrorMessage(itemAppStatus);
                    }
                } else {
                    // A plain save keeps the record local and closes through goRefresh(false) when
                    // storing succeeds.
                    final ItemAppStatus itemAppStatus = AppUtility.dataprocess.saveFormData(itemFormData, lstFormAttach, lstDelFile, lstItemAppFile, lstDelAppFile);
                    showToast(mContext.getResources().getString(R.string.report_msg_form_save), Gravity.BOTTOM);
                    if (itemAppStatus.getStatus().equalsIgnoreCase("0")) {
                        goRefresh(isSend);
                    } else {
                        showSendErrorMessage(itemAppStatus);
                    }
                }
                break;
            case 2:
                sendFormData();
                break;
        }
    }

    /**
     * Builds the send parameters from itemFormData and starts the send task with its own progress
     * dialog. Status is set to send_forms before execute, so a -2 reply can repeat the send after
     * re-login.
     */
    private void sendFormData() {
        itemFormData.setForm_modify_dttm(mItemDynamicForm.getModify_dttm());
        TraceUtility.traceData(TraceUtility.TraceType.debug, TAG, "[Test] sendFormsMainData=" + itemFormData.getForm_id());
        AsyncTask sendFormAT = appAsyncTask.createSendFormResultTask(AppAsyncTask.emProcessDialogType.self);
        String strReplyData = ItemJobFormValue.convListToString(itemFormData.getApp_value());
        String strJobSn = itemFormData.getJob_sn();
        String strFormSn = itemFormData.getForm_sn();
        String strFormModifyDttm = mItemDynamicForm.getModify_dttm();
        String strReplyID = itemFormData.getReply_id();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sReply_id = " + strReplyID);
        ParamSendFormData paramSendFormData = new ParamSendFormData();
        paramSendFormData.setReply_code(strFormSn);
        paramSendFormData.setJob_sn(strJobSn);
        paramSendFormData.setForm_id(itemFormData.getForm_id());
        paramSendFormData.setData(strReplyData);
        paramSendFormData.setForm_modify_dttm(strFormModifyDttm);
        paramSendFormData.setReply_id(strReplyID);
        paramSendFormData.setJob_pi_list_sn("");
        paramSendFormData.setIs_specified("N");
        // The relation customer code is resolved from the form's values, defaults and stored code
        // rather than taken as it is.
        String strRelationCustCode = getRelationCustcodeForSend(itemFormData.getForm_id(), itemFormData.getApp_value(), itemFormData.getDefault_value(), itemFormData.getRelation_custcode(), strJobSn);
        paramSendFormData.setRelation_custcode(strRelationCustCode);
        paramSendFormData.setJob_assign_report("N");
        paramSendFormData.setTrace_sn("");
        nowApiJobStatus = NowApiJobStatus.send_forms;
        sendFormAT.execute(new ParamSendFormData[]{paramSendFormData});
    }

    /**
     * Writes the survey rows and the field map under the batch scan screen's tag for that screen
     * to read, after removing old entries. It expects the survey table entry to exist, which the
     * scan click checks.
     */
    private void setBatchBundleData() {
        clearBatchBundleData();
        List<ItemAppTransation> lstItemCacheData = new ArrayList<>();
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_BATCH_DATA", ItemDynamicTableRow.convListToString(mapTableValue.get(sTableSectionSN).getTb_row())));
        lstItemCacheData.add(appMain.createTransaction("BUNDLE_CONVERT_ID", ScheduleCTUtility.convertProductSurveyFieldMapToString(mapProductSurveyField)));
        appMain.setCacheData(schedule_form_product_survey_batch.TAG, lstItemCacheData, false, 0);
    }

    /**
     * Every button shares objectClickListener, which dispatches by view id.
     */
    private void setListener() {
        btnCountAll.setOnClickListener(objectClickListener);
        btnCounted.setOnClickListener(objectClickListener);
        btnNotCounted.setOnClickListener(objectClickListener);
        ivScan.setOnClickListener(objectClickListener);
        btnGetServerFormData.setOnClickListener(objectClickListener);
        btnSend.setOnClickListener(objectClickListener);
        dynamicDataObject.setTableImageListener(dynamicDataObjectListener);
    }

    /**
     * Applies an activity result. The switch is on the second argument, in which callers pass the
     * result code. 110 writes a barcode into mEditText, 112 replaces one table row, and 451
     * reloads all rows from the batch cache. A result without data is ignored.
     */
    private void setResultData(int iResultCode, int iActCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setResultData");
        if (data == null) return;
        switch (iActCode) {
            // barcode scan result
            case 110:
                if (data.hasExtra("BUNDLE_QRCODE")) {
                    String result = data.getStringExtra("BUNDLE_QRCODE");
                    if (mEditText != null) {
                        ItemDynamicItems.ItemType dynamicObjectType = (ItemDynamicItems.ItemType) mEditText.getTag(R.id.tag_Field_type);
                        if (dynamicObjectType != null) {
                            switch (dynamicObjectType) {
                                // Text fields take the barcode as text; a radio field keeps it as
                                // a tag and is clicked so its own handler picks the matching
                                // option.
                                case MutliText:
                                case SingleText:
                                    dynamicDataObject.fillEditTextFromBarCode(mEditText, result);
                                    break;
                                case RadioBox:
                                    mEditText.setTag(R.id.tag_qrcode_data, result);
                                    mEditText.performClick();
                                    break;
                            }
                        }
                    }
                }
                mEditText = null;
                break;
            // single table row edited
            case 112:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_TABLE");
                int intRowIndex = -1;
                if (data.hasExtra("BUNDLE_ROW_INDEX")) {
                    intRowIndex = data.getIntExtra("BUNDLE_ROW_INDEX", -1);
                }
                String strRowData = "";
                if (data.hasExtra("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                    // A negative or missing row index leaves the table untouched.
                    if (intRowIndex >= 0) {
                        strRowData = data.getStringExtra("BUNDLE_DYNAMIC_TABLE_ROW_VALUE");
                        ItemDynamicTableRow itemDynamicTableRow = ItemDynamicTableRow.convStringToItem(strRowData);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "intRowIndex=" + intRowIndex);
                        dynamicDataObject.updateTableRow(sTableSectionSN, intRowIndex, itemDynamicTableRow);
                        isDataUpdate = true;
                        refreshListData();
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strRowData=" + strRowData);
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);
                }
                dynamicDataObject.setImagesShown(true);

                // Totals are recomputed over all tables after the row change.
                dynamicDataObject.setCountTotal("", mapTableValue, mapObjectIdx, lstObject, null);

                break;
            // whole table edited in batch
            case 451:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ACT_FORM_WHOLE_TABLE");
                getBatchBundleData();
                if (dynamicDataObject.hasSignatureData()) {
                    showToast(getResources().getString(R.string.dynamicpage_msg_reSign), 80);
                }
                dynamicDataObject.setImagesShown(true);

                break;
        }
        // Cleared so procInitLoadFinish does not replay it.
        intentResult = null;
    }

    /**
     * Applies the batch cache on a worker thread. With recovery, the cached table is rechecked
     * against its section. Otherwise the table's values, attachments and files replace this
     * screen's entries, and the UI update, total recount and cache cleanup run on the UI thread.
     * It expects a BUNDLE_DYNAMIC_SECTION entry in the cache.
     */
    private void setUpBatchTable(final boolean isBatchRecovery) {
        showLocalLoading(emProcLoading.setUpBatchTable);
        Thread proc = new Thread() {
            @Override
            public void run() {
                HashMap<String, ItemDynamicTable> mapTableValue_b = new HashMap<>();
                Map<String, List<ItemFormAttach>> mapTableAttach_b = new HashMap<>();

                Map<String, List<ItemAppFile>> mapTableItemAppFile_b = new HashMap<>();
                List<ItemAppFile> lstItemAppFile_b = null;

                ItemDynamicSections mItemDynamicSections = null;
                List<ItemAppTransation> lstItemTransations = appMain.getCacheData(report_dynamicpage_batch.class.getSimpleName(), ItemAppCacheData.TypeForCDData.batch, 0);

                for (ItemAppTransation item : lstItemTransations) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
                    if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_TABLE_ROW_VALUE")) {
                        ItemDynamicTableRow.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_DYNAMIC_SECTION")) {
                        mItemDynamicSections = ItemDynamicSections.convStringToItem(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableImageData")) {
                        mapTableAttach_b = ItemFormAttach.convStringToMapList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_ItemAppFile")) {
                        lstItemAppFile_b = ItemAppFile.convStringToList(item.getTdata());
                    } else if (item.getTid().equalsIgnoreCase("BUNDLE_F_TableItemAppFile")) {
                        mapTableItemAppFile_b = ItemAppFile.convStringToMapList(item.getTdata());
                    } else if (item.getTid().equals("BUNDLE_F_DATA_ADD")) {
                        mapTableValue_b = ItemDynamicTable.convStringToMap(item.getTdata());
                    }
                }

                final String strTableSN_b = mItemDynamicSections.getSection_sn();

                if (isBatchRecovery) {
                    final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The section comes from DynamicDataObject rather than the cache, and
                            // the cached rows for it are rechecked.
                            final ItemDynamicSections mItemDynamicSections = dynamicDataObject.getTableSection(strTableSN_b);
                            dynamicDataObject.reCheckTableData(mItemDynamicSections, finalMapTableValue_b.get(strTableSN_b));
                            closeLocalLoading(emProcLoading.setUpBatchTable);
                        }
                    });

                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableAttach_b.size()=" + mapTableAttach_b.size());
                    if (lstItemAppFile_b != null) {
                        List<ItemAppFile> lstTableItemAppFile_b;
                        if (mapTableItemAppFile_b.containsKey(strTableSN_b)) {
                            lstTableItemAppFile_b = mapTableItemAppFile_b.get(strTableSN_b);
                        } else {
                            lstTableItemAppFile_b = new ArrayList<>();
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstItemAppFile.size=" + lstItemAppFile_b.size());
                        // Files are merged by file id using equalsIgnoreCase, so a batch file
                        // already in the table's list is not added again; for example, existing
                        // ids a and batch ids a and b give a and b.
                        for (ItemAppFile obj : lstItemAppFile_b) {
                            boolean isExit = false;
                            for (int i = 0; i < lstTableItemAppFile_b.size(); i++) {
                                if (lstTableItemAppFile_b.get(i).getFile_id().equalsIgnoreCase(obj.getFile_id())) {
                                    isExit = true;
                                    break;
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isExit=" + isExit);
                            if (!isExit) {
                                lstTableItemAppFile_b.add(obj);
                            }
                            if (lstTableItemAppFile_b.contains(obj)) {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstTableAttach.contains(obj)=" + lstTableItemAppFile_b.contains(obj));
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ADD_lstTableAttach.size()=" + lstTableItemAppFile_b.size());
                        mapTableItemAppFile_b.put(strTableSN_b, lstTableItemAppFile_b);
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "mapTableItemAppFile.size()=" + mapTableItemAppFile_b.size());

                    // All three maps take the table's entry under the same section number so they
                    // stay keyed alike.
                    mapTableValue.put(strTableSN_b, mapTableValue_b.get(strTableSN_b));
                    mapTableAttach.put(strTableSN_b, mapTableAttach_b.get(strTableSN_b));
                    mapTableItemAppFile.put(strTableSN_b, mapTableItemAppFile_b.get(strTableSN_b));


                    final HashMap<String, ItemDynamicTable> finalMapTableValue_b = mapTableValue_b;
                    final ItemDynamicSections finalMItemDynamicSections_b = mItemDynamicSections;

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The view update, change flag, total recount, cache cleanup and
                            // loading close run together on the UI thread.
                            dynamicDataObject.updateTable(finalMItemDynamicSections_b, finalMapTableValue_b);
                            isDataUpdate = true;
                            dynamicDataObject.setCountTotal(strTableSN_b, finalMapTableValue_b, mapObjectIdx, lstObject, null);
                            clearBatchTableCache();
                            closeLocalLoading(emProcLoading.setUpBatchTable);
                        }
                    });

                }
            }
        };
        proc.start();
    }

    /**
     * Finds the views and sets the header and bottom buttons by mode ordinal. 0 shows Save and,
     * when a reply id exists, the server-data button. 2 shows only Send, and 1 and 3 show the
     * cache-save label and Send. The button bar is hidden when neither bottom button shows.
     */
    private void setView() {
        edtCustName = findViewById(R.id.schedule_form_product_survey_edtCustName);
        edtSurveyDttm = findViewById(R.id.schedule_form_product_survey_edtSurveyDttm);
        edtSurveyId = findViewById(R.id.schedule_form_product_survey_edtSurveyId);
        svSearch = findViewById(R.id.schedule_form_product_survey_svSearch);
        btnCountAll = findViewById(R.id.schedule_form_product_survey_btnCountAll);
        btnCounted = findViewById(R.id.schedule_form_product_survey_btnCounted);
        btnNotCounted = findViewById(R.id.schedule_form_product_survey_btnNotCounted);
        lvData = findViewById(R.id.schedule_form_product_survey_lvData);
        ivScan = findViewById(R.id.schedule_form_product_survey_ivScan);
        llButtonList = findViewById(R.id.schedule_form_product_survey_llButtonList);
        btnGetServerFormData = findViewById(R.id.schedule_form_product_survey_btnGetServerFormData);
        btnSend = findViewById(R.id.schedule_form_product_survey_btnSend);

        btnGetServerFormData.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);

        //Header
        ivHeadLeft.setVisibility(View.INVISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        rlLeft.setVisibility(View.VISIBLE);
        tvLeft.setText(R.string.btnCancel);

        rlRight.setVisibility(View.INVISIBLE);
        ivHeadRight.setVisibility(View.INVISIBLE);
        tvRight.setVisibility(View.GONE);
        switch (mEmFormEditType.ordinal()) {
            case 0:
                tvRight.setText(R.string.btnSave);
                tvRight.setVisibility(View.VISIBLE);
                rlRight.setVisibility(View.VISIBLE);
                if (!isEmptyString(strReplyID)) {
                    btnGetServerFormData.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                btnSend.setVisibility(View.VISIBLE);
                break;
            default:
                tvRight.setText(R.string.report_form_cache);
                tvRight.setVisibility(View.VISIBLE);
                rlRight.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.VISIBLE);
                break;
        }

        if (btnGetServerFormData.getVisibility() == View.VISIBLE || btnSend.getVisibility() == View.VISIBLE) {
            llButtonList.setVisibility(View.VISIBLE);
        } else {
            llButtonList.setVisibility(View.GONE);
        }
        // Header row for the filter message; built once here and attached by setListHeadView.
        headerView = new TextView(mContext);
        headerView.setTextColor(getResources().getColor(R.color.C00689F));
        headerView.setTextSize(14);
        headerView.setPadding(getLength(5), getLength(5), getLength(5), getLength(5));
        headerView.setBackgroundColor(getResources().getColor(R.color.CCBE5F2));
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(params);

        setupSearchView();
    }

    /**
     * Search filters the adapter on every text change and keeps the text in nowFilterText so
     * refreshListData can apply it again; changes made before the adapter exists are not kept.
     */
    private void setupSearchView() {
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (mSchedule_form_product_survey_Adapter != null) {
                    nowFilterText = newText;
                    mSchedule_form_product_survey_Adapter.getFilter().filter(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "submit:"+query);
                hideSoftInputWindow();
                return false;
            }
        });
        // The SearchView's inner text field, icon and close button are styled through their
        // androidx ids; the close button clears the query through clearSearchText.
        EditText editText = svSearch.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(ContextCompat.getColor(mContext, R.color.gray747E8B));
        editText.clearFocus();
        ImageView searchIcon = svSearch.findViewById(androidx.appcompat.R.id.search_mag_icon);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_search));
        ImageView closeBtnImage = svSearch.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeBtnImage.setColorFilter(ContextCompat.getColor(mContext, R.color.gray696969));
        closeBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchText();
            }
        });
    }

    /**
     * Builds the form once every pending step is done, since removeListAction takes this task's
     * name off and returns how many steps remain. It reloads the definition, loads the form
     * values, runs the crash check on first entry, merges saved values into the defaults and
     * builds the views. A missing definition, or one with no groups, shows the empty-form error.
     */
    private void showData(String task) {
        //有其它任務尚未執行完成, 不執行其它任務
        if(removeListAction(task)>0) return;
        if (isOnlySyncDB) { //SyncDB後結束,不需要更新畫面
            isOnlySyncDB = false;
            lstErrorItemNotFound.clear();
            clearAllLoading();
            return;
        }

        //動態版本調整
        if(AppUtility.baseDBHelper.hasFormDbExtendIds(strFormID, OfflineDBObject.syncTables)) {
            //do sync permission
            setExtendDBPermissionByForm_id(strFormID);
        }

        if (!isSysRecovery) {
            mItemDynamicForm = AppUtility.baseDBHelper.getDynamicForm(strFormID,true);
        }

        if (mItemDynamicForm != null) {
            litItemDynamicGroup = mItemDynamicForm.getGroups();
            if (litItemDynamicGroup != null && litItemDynamicGroup.size() > 0) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isSysRecovery = " + isSysRecovery);
                if (!isSysRecovery) {
                    //事先決定 isNew狀態
                    if (itemJobForm == null) getFormData(mEmFormEditType);
                    if (itemJobForm != null && itemJobForm.getApp_value() != null
                            && itemJobForm.getApp_value().size() > 0) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNew = " + isNew);
                        isNew = false;
                    } else { isNew = true; }
                    isNewFlag=isNew;//for Report crash,刷新頁後的方法

                    // The first pass stops here for the crash check, which calls showData again
                    // after the user answers or when no cache matches.
                    if(isCrashRecoverCheck) {
                        chkHaveCacheData(ItemAppFormTempData.emTempDataPosition.report_jobassign_normal);
                        return;
                    }
                }

                dynamicDataObject.setChangeCheck(false);
                dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);
                if (itemJobForm != null) {
                    lstDefaultValue.clear();

                    lstDefaultValue_old.clear();

                    List<ItemJobFormDefaultValue> lstDefault = itemJobForm.getDefault_value();
                    for (ItemJobFormDefaultValue itemDef : lstDefault) {
                        lstDefaultValue.add(itemDef);
                    }
                    ItemJobFormDefaultValue.convStringToList(ItemJobFormDefaultValue.convListToString(lstDefault));
                    // A copy made through a string round trip, so editing lstDefaultValue entries
                    // below does not change it.
                    lstDefaultValue_old=ItemJobFormDefaultValue.convStringToList(ItemJobFormDefaultValue.convListToString(lstDefault));
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old_New=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

                    lstPreValue.clear();
                    List<ItemJobFormValue> lstApp = itemJobForm.getApp_value();
                    if (lstApp != null) {
                        Map<String, List<ItemDynamicItemAttrs>> mapValFromItem  = new HashMap<>();
                        // Item attributes by item id, used to seed the formula counter from saved
                        // values.
                        for (int i=0; i<litItemDynamicGroup.size(); i++) {
                            ItemDynamicGroup itemDynamicGroup = litItemDynamicGroup.get(i);
                            for (int j=0; j<itemDynamicGroup.getSections().size(); j++) {
                                for (ItemDynamicItems itemDynamicItems : itemDynamicGroup.getSections().get(j).getItems()) {
                                    mapValFromItem.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
                                }
                            }
                        }
                        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                            dynamicDataObject.countUtilities = new CountUtilities(lstApp, mapValFromItem);
                        }

                        // Each saved value overwrites the default with the same item id and row
                        // sn, and one without such a default is added. When any saved values
                        // exist, only entries holding a saved value are kept. Example: defaults A
                        // and B on row 0, with saved A=5 and C on row 2, give A=5 and C, and B is
                        // dropped.
                        for (ItemJobFormValue itemApp : lstApp) {
                            lstPreValue.add(itemApp);
                            boolean isOldData = false;
                            for (ItemJobFormDefaultValue itemDef : lstDefaultValue) {
                                if (itemApp.getItem_id().equalsIgnoreCase(itemDef.getItem_id())
                                        && itemApp.getRow_sn() == itemDef.getRow_sn()) {
                                    itemDef.setItem_value(itemApp.getItem_value());
                                    itemDef.setIsAppValue(true);
                                    itemDef.setDefault_row(itemDef.getRow_sn());
                                    isOldData = true;
                                }
                            } // for itemDef

                            if (!isOldData) {
                                ItemJobFormDefaultValue itemNew = new ItemJobFormDefaultValue();
                                itemNew.setItem_id(itemApp.getItem_id());
                                itemNew.setItem_type(itemApp.getItem_type());
                                itemNew.setItem_value(itemApp.getItem_value());
                                itemNew.setRow_sn(itemApp.getRow_sn());
                                itemNew.setIs_readonly("N");
                                itemNew.setIsAppValue(true);
                                lstDefaultValue.add(itemNew);
                            }
                        } // for itemApp

                        if (lstApp.size() > 0) {
                            List<ItemJobFormDefaultValue> lstAppData = new ArrayList<>();
                            for (ItemJobFormDefaultValue itemDef : lstDefaultValue) {
                                if (itemDef.getIsAppValue()) {
                                    lstAppData.add(itemDef);
                                }
                            }
                            lstDefaultValue = lstAppData;
                        } // if lstApp.size()
                    }
                    // The form keeps the untouched defaults; the merged list only feeds the views.
                    itemJobForm.setDefault_value(lstDefaultValue_old);

                    //清除計算公式操作資料
                    if(dynamicDataObject.countUtilities != null) dynamicDataObject.releaseCounter();
                } else {
                    // No stored form could be loaded, so a blank one is used.
                    itemJobForm = createEmptyJobForm();
                }

                dynamicDataObject.setItems(lstDefaultValue);
                // 表單名稱
                tvHeadTitle.setText(mItemDynamicForm.getForm_name());

                // 在取得主要資料後要做的事
                if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                    // The counter is rebuilt from the definition before the views are created.
                    dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
                }

                setDynamicView(litItemDynamicGroup);

                dynamicDataObject.setObjects(lstObject);
                dynamicDataObject.setExtras(mapObjectIdx);

                //for Report crash,刷新頁後的方法
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNewFlag = " + isNewFlag);
                // For a new form, defaults hidden by the user's choices are cleared, and only
                // fields tied to pending rows keep their extended DB values.
                if(isNewFlag) {
                    dynamicDataObject.clearUnusedDefaults(itemJobForm.getDefault_value()); //清除關聯卯打入,但因使用者挑選其他值,而關閉顯示的欄位
                    List<ItemAppAssociatedObject> lstEffectObj = dynamicDataObject.getPendingRows(); //取出可用target id=row sn
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstEffectObj = "+ItemAppAssociatedObject.convListToString(lstEffectObj));
                    dynamicDataObject.initUserDefinedDb(itemJobForm.getDefault_value(), lstEffectObj); //清除不是lstEffectObj欄位附加值
                }

                //處理Job_Form,CallBack(JS),value change 動作
                dynamicDataObject.warnIfChanged(lstObject,mapObjectIdx,isNewFlag);

                // procInitLoadFinish(false) completes the load now, or sets waitTable so the table
                // callback completes it later.
                procInitLoadFinish(false);
                return;
            }
        }
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                getResources().getString(R.string.err_forms_empty_title), true, AlertDialogHelper.MessageType.alert);
    }

    //為 initLoad 作業,需要先呼叫 extendDB,執行完初始化才能showData
    private void showDataBeforeCheckExtendDB(List<ItemSqlite_ver> lstSqlite_ver, boolean isUpdateFormUseDB) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isUpdateFormUseDB="+isUpdateFormUseDB);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.strFormID="+strFormID);
        // syncDB is added as pending and get_forms is removed, so showData now waits only on the
        // extended DB steps.
        NowApiJobStatus nowApiJobStatus = NowApiJobStatus.syncDB;
        addListAction(nowApiJobStatus.name());
        removeListAction(NowApiJobStatus.get_forms.name());

        boolean isNeedUpdate = false;

        //動態新增欄位,需要更新DB
        boolean skipUpdateCheck = false;
        // With a fresh definition, the new SQLite versions are applied. A failure offers a retry,
        // and an empty version list skips the update test.
        if(isUpdateFormUseDB) {
            String oldFormVerStr = AppUtility.baseDBHelper.getFormName(strFormID);
            boolean isSuccess = AppUtility.app_UpdateFormUseDBAndVersion(strFormID,oldFormVerStr,lstSqlite_ver);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isSuccess="+isSuccess);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.lstSqlite_ver="+ItemSqlite_ver.convListToString(lstSqlite_ver));
            if(!isSuccess) {
                showExtendErrorFromUpdateDB(lstSqlite_ver,isUpdateFormUseDB);
                return;
            }
            skipUpdateCheck=lstSqlite_ver==null||lstSqlite_ver.size()==0;

        }

        //異動後需要重新檢查，前面處理會有新增 permission_tables，所以需要執行
        boolean isShowData = true;
        // If the form's DB still needs an update, the download starts and showData runs later from
        // its listener; otherwise showData completes the syncDB step now.
        if(!skipUpdateCheck) {
            isNeedUpdate = AppUtility.baseDBHelper.isFormDBNeedUpdate(strFormID,true);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showDataBeforeCheckExtendDB.isNeedUpdate="+isNeedUpdate);
            if(isNeedUpdate) {
                callSyncDBData(strFormID);
                isShowData=false;
            }
        }

        //不需要取DB,刷新data
        if(isShowData) showData(nowApiJobStatus.name());
    }

    /**
     * Rebuilds the form from server values. All field and table maps are cleared, and the server
     * values go into itemJobForm. They are then merged into the defaults as in showData, and the
     * views are rebuilt. isDataUpdate is set so the replaced values count as unsaved.
     */
    private void showDataByServer() {
        dynamicDataObject.clear2();//清除暫存資料

        isDataUpdate = true;
        itemJobForm.setApp_value(listFormValue_Server);

        dynamicDataObject.setChangeCheck(false);
        dynamicDataObject.setInitLoadData(DynamicDataObject.emInitLoadData.initLoad);

        mapTableValue.clear();  // Tag為TableId,記錄Table的值
        mapTableObject.clear();  // Tag為TableId,記錄Table的Layout
        mapColObjTableSn.clear();
        mapObjectIdx.clear();
        lstObject.clear();

        lstDefaultValue.clear();
        //新增欄位與關聯欄位重新同步外連,mapping 舊卯值
        lstDefaultValue_old.clear();

        lstPreValue.clear();

        List<ItemJobFormDefaultValue> lstDefault = itemJobForm.getDefault_value();
        for (ItemJobFormDefaultValue itemDef : lstDefault) {
            lstDefaultValue.add(itemDef);
        }

        lstDefaultValue_old = ItemJobFormDefaultValue.convStringToList(ItemJobFormDefaultValue.convListToString(lstDefault));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lstDefaultValue_old_server=" + ItemJobFormDefaultValue.convListToString(lstDefaultValue_old));

        lstPreValue.clear();
        List<ItemJobFormValue> lstApp = itemJobForm.getApp_value();
        if (lstApp != null) {
            Map<String, List<ItemDynamicItemAttrs>> mapValFromItem  = new HashMap<>();
            for (int i=0; i<litItemDynamicGroup.size(); i++) {
                ItemDynamicGroup itemDynamicGroup = litItemDynamicGroup.get(i);
                for (int j=0; j<itemDynamicGroup.getSections().size(); j++) {
                    for (ItemDynamicItems itemDynamicItems : itemDynamicGroup.getSections().get(j).getItems()) {
                        mapValFromItem.put(itemDynamicItems.getItem_id(), itemDynamicItems.getItem_attrs());
                    }
                }
            }
            if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
                dynamicDataObject.countUtilities = new CountUtilities(lstApp, mapValFromItem);
            }

            for (ItemJobFormValue itemApp : lstApp) {
                lstPreValue.add(itemApp);
                boolean isOldData = false;
                for (ItemJobFormDefaultValue itemDef : lstDefaultValue) {
                    if (itemApp.getItem_id().equalsIgnoreCase(itemDef.getItem_id())
                            && itemApp.getRow_sn() == itemDef.getRow_sn()) {
                        itemDef.setItem_value(itemApp.getItem_value());
                        itemDef.setIsAppValue(true);
                        itemDef.setDefault_row(itemDef.getRow_sn());
                        isOldData = true;
                    }
                } // for itemDef

                if (!isOldData) {
                    ItemJobFormDefaultValue itemNew = new ItemJobFormDefaultValue();
                    itemNew.setItem_id(itemApp.getItem_id());
                    itemNew.setItem_type(itemApp.getItem_type());
                    itemNew.setItem_value(itemApp.getItem_value());
                    itemNew.setRow_sn(itemApp.getRow_sn());
                    itemNew.setIs_readonly("N");
                    itemNew.setIsAppValue(true);
                    lstDefaultValue.add(itemNew);
                }
            } // for itemApp

            if (lstApp.size() > 0) {
                List<ItemJobFormDefaultValue> lstAppData = new ArrayList<>();
                for (ItemJobFormDefaultValue itemDef : lstDefaultValue) {
                    if (itemDef.getIsAppValue()) {
                        lstAppData.add(itemDef);
                    }
                }
                lstDefaultValue = lstAppData;
            } // if lstApp.size()
        }

        itemJobForm.setDefault_value(lstDefaultValue_old);

        //清除計算公式操作資料
        if(dynamicDataObject.countUtilities != null) dynamicDataObject.releaseCounter();

        dynamicDataObject.setItems(lstDefaultValue);
        // 表單名稱
        tvHeadTitle.setText(mItemDynamicForm.getForm_name());

        setDynamicView(litItemDynamicGroup);
        // 在取得主要資料後要做的事
        if (CountUtilities.checkIsCount(litItemDynamicGroup)) {
            dynamicDataObject.countUtilities = new CountUtilities(litItemDynamicGroup);
        }

        //處理Job_Form,CallBack(JS),value change 動作
        dynamicDataObject.warnIfChanged(lstObject,mapObjectIdx,false);
        procInitLoadFinish(false);
    }

    /**
     * Cancel confirmation: Sure closes without saving, and Cancel leaves the screen open.
     */
    private void showEixtConfirmMessage() {
        new AlertDialog.Builder(mContext).setTitle(R.string.report_form_cancal_check_title).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.report_msg_confirm_cancel_nosave).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelForm();
            }
        }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Asks first because server values replace the current input; Sure shows loading and requests
     * them.
     */
    private void showGetServerDataConfirmMessage() {
        new AlertDialog.Builder(this).setTitle(R.string.schedule_Detail_form_GetServerFormData)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.msg_GetServerFormData_confirm)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(mContext, LoadingMessage.msgGetServerFormData_FormLoading, false, null);
                                getFormDataByReplyID();
                            }
                        });
                    }
                }).setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a store or send failure message and leaves the screen open.
     */
    private void showSendErrorMessage(ItemAppStatus itemAppStatus) {
        new AlertDialog.Builder(mContext).setTitle(R.string.dlg_WarnTitle).setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(itemAppStatus.getMsg()).setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }
        }).show().setCanceledOnTouchOutside(false);
    }


    /**
     * Records the step name and shows the waiting dialog; closeLocalLoading removes the step by
     * the same name.
     */
    private void showLocalLoading(emProcLoading item){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showLocalLoading="+item.name());
        lstProcLoading.add(item.name());

        switch (item){
            case setUpBatchTable:
            case showEidtBatchView:
                showLoading(mContext, LoadingMessage.msgProcessWaiting, false, null);
                break;
        }
    }


    /**
     * Counts the listed rows whose on_shelf column is Y, ignoring case; rows without that column
     * count as not on shelf. For example, 10 rows with 4 Y give 10 total, 4 counted and 6 not
     * counted. The three counts are written into the matching form fields and the tab labels.
     */
    private void showTabCount() {
        int iTotalCount = 0;
        int iOnShelfCount = 0;
        int iOutShelfCount = 0;

        if (mlistRow != null) {
            iTotalCount = mlistRow.size();
            String strColName = mapProductSurveyField.get(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf);

            for (ItemDynamicTableRow rData : mlistRow) {
                if (strColName != null && rData.getRowColIndex() != null && rData.getRowColIndex().containsKey(strColName)) {
                    ItemDynamicTableCol colData = rData.getRow_col().get(rData.getRowColIndex().get(strColName));
                    if (AppUtility.isStringEqualsIgnoreCase(colData.getCol_value(), "Y")) {
                        iOnShelfCount++;
                    }
                }
            }
            iOutShelfCount = iTotalCount - iOnShelfCount;
        }
        updateLstObjectData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.total_count, String.valueOf(iTotalCount));
        updateLstObjectData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.on_shelf_qty, String.valueOf(iOnShelfCount));
        updateLstObjectData(ScheduleCTUtility.emCTForm_z_ProductSurveyField.out_shelf_qty, String.valueOf(iOutShelfCount));
        this.btnCountAll.setText(getResources().getString(R.string.schedule_form_product_survey_count_all, String.valueOf(iTotalCount)));
        this.btnCounted.setText(getResources().getString(R.string.schedule_form_product_survey_counted, String.valueOf(iOnShelfCount)));
        this.btnNotCounted.setText(getResources().getString(R.string.schedule_form_product_survey_not_counted, String.valueOf(iOutShelfCount)));
    }

    //切換 DB
    private void swapDBFile(String strDBName) {
        callChangeExtendDB(strDBName);
    }

    /**
     * Sets a survey field's text when the field is mapped and has a view, and skips unmapped
     * fields. The view is expected to be an EditText.
     */
    private void updateLstObjectData(ScheduleCTUtility.emCTForm_z_ProductSurveyField emField, String value) {
        if (this.mapProductSurveyField.containsKey(emField)) {
            View mEtText = null;
            String strFieldKey = this.mapProductSurveyField.get(emField);

            if (this.mapObjectIdx != null && this.mapObjectIdx.containsKey(strFieldKey)) {
                mEtText = (View) this.lstObject.get(this.mapObjectIdx.get(strFieldKey)).getObject();
                ((EditText) mEtText).setText(value);
            }
        }
    }

    /**
     * A null table text keeps the relation customer code already on the form.
     */
    private void updateRelationCustcode(ItemJobForm itemJobForm) {
        String strRelc = dynamicDataObject.getTableText();
        if (strRelc != null) {
            itemJobForm.setRelation_custcode(strRelc);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    /**
     * Back goes through the cancel button so it gets the same confirmation; returning true stops
     * the default back action.
     */
    @Override
    protected boolean handleBackPressed() {
        rlLeft.performClick();
        return true;
    }

    /**
     * Routes results by result code. Data results are held in fields while the screen is still
     * recovering and replayed later; otherwise they apply at once. Code 996 comes back from
     * re-login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.alreadyLaunchCamera = false;
        boolean isUserChange = false;
        switch (resultCode) {
            case 100:
            case 106:
            case 110:
            case 112:
            case 451:
                if (isSysRecovery) {
                    this.iRequestCode = requestCode;
                    this.iResultCode = resultCode;
                    this.intentResult = data;
                } else {
                    setResultData(requestCode, resultCode, data);
                }
                break;
            case 996: {
                // 處理reLogin重新取得電文
                if (data != null) {
                    // A change of signed-in user ends this screen with 996 and drops its caches.
                    // Otherwise the pending call is repeated by nowApiJobStatus ordinal: 0 for the
                    // form definition and 2 for server values.
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                }
                if (isUserChange) {// 交班，登入者狀態改變
                    Intent intentNext = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    intentNext.putExtras(bundle);
                    setResult(996, intentNext);
                    if (this.dynamicDataObject.countUtilities != null) {
                        this.dynamicDataObject.releaseCounter();
                    }
                    clearCacheFormData();
                    this.finish();
                } else {
                    switch (this.nowApiJobStatus.ordinal()) {
                        case 0:
                            isReLoginCall = true;
                            initData();
                            break;
                        case 2:
                            isReLoginCall = true;
                            getFormDataByReplyID();
                            break;
                        default:
                            closeLoading();
                            break;
                    }
                }
                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set-up order matters: the handler exists before AppAsyncTask takes it, saved state is
        // read before initItem, and views and listeners exist before initData runs.
        super.onCreate(savedInstanceState);
        appMain = ((AppMain) getApplicationContext());
        setContentView(R.layout.schedule_form_product_survey);
        mContext = this;
        initHeadBar(objectClickListener, R.string.title_schedule_form_product_survey, true, false);
        appAsyncTask = new AppAsyncTask(this, this.handler);
        alertDialogHelper = new AlertDialogHelper(this);
        rateDialog = new AppBaseActivity.ProgressDialogHelper(this);

        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        intent = getIntent();
        bundle = getIntent().getExtras();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExtendDataPermission");
        intentFilter.addAction("JobDataRefresh");

        //API 33 以上要加RECEIVER_NOT_EXPORTED
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReflushReceiver, intentFilter,RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReflushReceiver, intentFilter);
        }

        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);

        initItem();
        setView();
        setListener();

        // initData is posted to the UI thread from a worker, so it runs after onCreate returns,
        // behind the loading dialog.
        new Thread() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        initData();
                    }
                });
            }
        }.start();
    }

    /**
     * Marks DynamicDataObject cancelled and keeps the system-release cache only when state was
     * saved. It then unregisters the receiver, closes rate dialogs and detaches the offline DB
     * listener.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "-onDestroy", "onDestroy");
        dynamicDataObject.cancelled = true;
        if (!isSaveInstance) {
            clearSystemReleaseCache();
        }

        unregisterReceiver(mReflushReceiver);

        if (rateDialog != null) {
            rateDialog.closeAllRateDialog();
        }
        setActionActivityOfflineDBObjectListener(null);
        this.appAsyncTask.setRelease();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 7003 is the camera request from showQRcodeScan. A denied camera goes into the missing
        // list, and a permission whose rationale should not be shown sets the retry flag for the
        // dialog. An empty result array counts as the camera being denied. If nothing is missing,
        // the scan starts.
        switch (requestCode) {
            case 7003: {
                String strNoPermission = "";
                boolean isRetryPermission = false;
                if (permissions != null && grantResults != null) {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                strNoPermission += (isEmptyString(strNoPermission) ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            isRetryPermission = true;
                        }
                    }
                }

                if (permissions != null && permissions.length == 0) {
                    strNoPermission = Manifest.permission.CAMERA;
                    isRetryPermission = true;
                }

                if (isEmptyString(strNoPermission)) {
                    showQRcodeScan();
                } else {
                    this.alertDialogHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_QRCodeScan), strNoPermission, false, isRetryPermission);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * On each resume, checks whether the job still exists (result 6) and whether its form was
     * removed (result 131, crash cache dropped), showing a dialog for either case.
     */
    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
        isSaveInstance = false;
        if (ScheduleFlowGuard.shouldCheckContext(mContext, this.strJobSN)) {
            if (!isEmptyString(this.strJobSN)) {
                if (!AppUtility.baseDBHelper.isJobExist(this.strJobSN)) {
                    setResult(6);
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                }
            }
        }

        if (this.itemJobForm != null) {
            if (AppUtility.baseDBHelper.hasRemovedForm(itemJobForm.getJob_sn(), itemJobForm.getForm_id())) {
                clearCacheFormData();
                setResult(131);
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.assign_form_already_delete), true, AlertDialogHelper.MessageType.alert);
            }
        }

        super.onResume();
    }

    /**
     * Takes a temporary snapshot. checkFormData in temp-save mode gathers values without the key
     * test, then the crash and system-release caches are written and the flags and file lists go
     * into outState. A field waiting for a barcode is saved by its item key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        isSaveInstance = true;
        this.lstSysRecoveryItemKey.clear();
        dynamicDataObject.setChangeCheck(false);
        checkFormData(true, false, false);
        dynamicDataObject.setChangeCheck(true);
        saveCacheFormData();
        saveCacheWhenSystemRelease();

        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putBoolean("BUNDLE_IS_FLOW", this.isFlow);
        outState.putStringArrayList("BUNDLE_DEL_FILE", this.lstDelFile);
        outState.putStringArrayList("BUNDLE_NEW_FILE", this.lstNewFile);
        outState.putBoolean("BUNDLE_IS_DATAUPDATE", this.isDataUpdate);
        outState.putString("BUNDLE_S_FILE_ACTION_TYPE", this.fileActionType.getCode());
        if (this.mEditText != null) {
            String strItemKey = (String) this.mEditText.getTag(R.id.tag_itemkey);
            if (strItemKey != null) {
                this.lstSysRecoveryItemKey.add(strItemKey);
            }
        }
        if (this.lstSysRecoveryItemKey.size() > 0) {
            outState.putStringArrayList("BUNDLE_ITEM_KEY", this.lstSysRecoveryItemKey);
        }

        outState.putStringArrayList("BUNDLE_lstDelAppFile", this.lstDelAppFile);
        outState.putStringArrayList("BUNDLE_lstNewAppFile", this.lstNewAppFile);

        super.onSaveInstanceState(outState);
    }

    /**
     * Completes the initial load once tables finish. showData calls it with false: the load is
     * done if no table is loading, otherwise it sets waitTable. onTableLoadDataFinish calls it
     * with true, and it completes only from waitTable. The list is refreshed whenever no table is
     * loading.
     */
    synchronized void procInitLoadFinish(boolean isFirst) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isTableLoading =" + dynamicDataObject.isTableLoading());
        if ((isFirst && !dynamicDataObject.isTableLoading() && dynamicDataObject.getInitLoadState() == DynamicDataObject.emInitLoadData.waitTable)
                || (!isFirst && !dynamicDataObject.isTableLoading())) {
            isCrashRecover = false;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isCreshTableRecover =" + isCreshTableRecover);
            // An accepted batch recovery is applied now; otherwise every loading indicator is
            // cleared.
            if (isCreshTableRecover) {
                setUpBatchTable(true);
            } else {
                clearAllLoading();
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "procInitLoadFinish.isCrashRecover =" + isCrashRecover);
            isCreshTableRecover = false;

            dynamicDataObject.setChangeCheck(true);
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.initfinish);
            // An activity result held during loading is replayed now.
            if (intentResult != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        setResultData(iRequestCode, iResultCode, intentResult);
                    }
                });
            }
        } else if (!isFirst) {
            dynamicDataObject.setInitLoadState(DynamicDataObject.emInitLoadData.waitTable);
        }

        if (!dynamicDataObject.isTableLoading()) {
            refreshListData();
        }
    }


    /**
     * Creates views section by section. Plain list items get field views, and the survey id,
     * survey time and customer name fields are moved onto the fixed header EditTexts. Other
     * section types build their section view and record any mapped fields, and a RelevanceTable
     * section with a mapped field sets sTableSectionSN. isNewFlag is passed to setBusy for the
     * build and cleared afterwards.
     */
    public void setDynamicView(List<ItemDynamicGroup> mLstData) {
        ItemDynamicItems items;
        ItemDynamicGroup group;
        ItemDynamicSections.SectionType Stype;
        dynamicDataObject.setBusy(isNewFlag);
        for(int igp=0;igp<mLstData.size();igp++){
            group=mLstData.get(igp);
            for(int isec=0;isec<group.getSections().size();isec++){
                Stype= group.getSections().get(isec).getSection_type();
                switch (Stype){
                    case list:
                        List<ItemDynamicItems> mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            // The last item means the last item of the group's last section.
                            boolean IsLastItem=(idx == mLstB.size() - 1&&isec==group.getSections().size()-1);
                            if (dynamicDataObject.createItemView(items, IsLastItem, mapObjectIdx, lstObject,false,isFlow) != null) {
                                ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                                if (emField != null) {
                                    mapProductSurveyField.put(emField, items.getItem_id());
                                    switch (emField) {
                                        case survey_id:
                                            // After changeEditText, the lstObject entry points at
                                            // the header field, so reads and writes go through it.
                                            if (mapObjectIdx.containsKey(items.getItem_id()) && lstObject.get(mapObjectIdx.get(items.getItem_id())) != null) {
                                                changeEditText((EditText) lstObject.get(mapObjectIdx.get(items.getItem_id())).getObject(), edtSurveyId);
                                                lstObject.get(mapObjectIdx.get(items.getItem_id())).setObject(edtSurveyId);
                                            }
                                            break;
                                        case survey_dttm:
                                            if (mapObjectIdx.containsKey(items.getItem_id()) && lstObject.get(mapObjectIdx.get(items.getItem_id())) != null) {
                                                changeEditText((EditText) lstObject.get(mapObjectIdx.get(items.getItem_id())).getObject(), edtSurveyDttm);
                                                lstObject.get(mapObjectIdx.get(items.getItem_id())).setObject(edtSurveyDttm);
                                            }
                                           break;
                                        case cust_name:
                                            if (mapObjectIdx.containsKey(items.getItem_id()) && lstObject.get(mapObjectIdx.get(items.getItem_id())) != null) {
                                                changeEditText((EditText) lstObject.get(mapObjectIdx.get(items.getItem_id())).getObject(), edtCustName);
                                                lstObject.get(mapObjectIdx.get(items.getItem_id())).setObject(edtCustName);
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case table:
                        boolean IsLastSection=(isec==group.getSections().size()-1);
                        dynamicDataObject.createSectionViewSimple(group.getSections().get(isec), IsLastSection,false,isFlow,isCrashRecover);
                        mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            boolean IsLastIdx=(idx == mLstB.size() - 1)&&(isec==group.getSections().size()-1);
                            ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                            if (emField != null) {
                                mapProductSurveyField.put(emField, items.getItem_id());
                            }
                        }
                        break;
                    case RelevanceObject:
                        boolean IsLastRel=(isec==group.getSections().size()-1);
                        dynamicDataObject.createSectionView(group.getSections().get(isec), IsLastRel, mapObjectIdx, lstObject,false,isFlow);
                        mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            boolean IsLastIdx=(idx == mLstB.size() - 1)&&(isec==group.getSections().size()-1);
                            ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                            if (emField != null) {
                                mapProductSurveyField.put(emField, items.getItem_id());
                            }
                        }
                        break;
                    case Crosstabs:
                        boolean IsLastCrosstabs=(isec==group.getSections().size()-1);
                        dynamicDataObject.buildCrosstabView(group.getSections().get(isec), IsLastCrosstabs, mapObjectIdx, lstObject,false,isFlow);
                        mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            boolean IsLastIdx=(idx == mLstB.size() - 1)&&(isec==group.getSections().size()-1);
                            ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                            if (emField != null) {
                                mapProductSurveyField.put(emField, items.getItem_id());
                            }
                        }
                        break;
                    case RelevanceTable:
                        boolean IsLastRelTable=(isec==group.getSections().size()-1);
                        dynamicDataObject.createReadOnlySectionView(group.getSections().get(isec), IsLastRelTable,false,isFlow,isCrashRecover);
                        mLstB = group.getSections().get(isec).getItems();
                        for (int idx = 0; idx < mLstB.size(); idx++){
                            items=mLstB.get(idx);
                            boolean IsLastIdx=(idx == mLstB.size() - 1)&&(isec==group.getSections().size()-1);
                            ScheduleCTUtility.emCTForm_z_ProductSurveyField emField = ScheduleCTUtility.emCTForm_z_ProductSurveyField.get_emCTForm_z_ProductSurveyFieldByFieldID(items.getItem_field_id());
                            if (emField != null) {
                                // The survey rows live in this section; if several sections
                                // qualify, the last one wins.
                                sTableSectionSN=group.getSections().get(isec).getSection_sn();
                                mapProductSurveyField.put(emField, items.getItem_id());
                            }
                        }
                        break;
                }
            }
        }
        dynamicDataObject.setBusy(false);
    }
    /**
     * Shows the filter count header only while a query is set and the adapter holds rows; an empty
     * query removes it without touching the adapter. The header is added once, and its text shows
     * the original and filtered counts.
     */
    public void setListHeadView(){
        if (lvData != null) {
            if (svSearch.getQuery().toString().equalsIgnoreCase("") ||
                    mSchedule_form_product_survey_Adapter.getOriginCount() == 0) {
                lvData.removeHeaderView(headerView);
            } else {
                headerView.setText(String.format(getResources().getString(R.string.schedule_manage_list_filter_message),
                        String.valueOf(mSchedule_form_product_survey_Adapter.getOriginCount()), String.valueOf(mSchedule_form_product_survey_Adapter.getCount())));
                if (lvData.getHeaderViewsCount() == 0) {
                    lvData.addHeaderView(headerView, null, false);
                }
            }
        }
    }
    /**
     * Asks whether to restore the batch table cache. Yes sets isCreshTableRecover so
     * procInitLoadFinish applies it; No drops the cache. The form is shown in either case.
     */
    public void showComfirmRecoverBatchTable(){
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.edit_batch_table_confirm)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isCreshTableRecover=true;
                                showData(null);
                            }
                        });
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clearBatchTableCache();
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }
    /**
     * Asks whether to restore the crash snapshot. Yes takes over the recovered form, flow id and
     * change flag, marks crash recovery, and then asks about the batch cache if one exists. No
     * drops the batch cache. showData follows either way and skips the check, since
     * isCrashRecoverCheck is already false.
     */
    public void showComfirmRecoverData(final int aIntFlowID,final boolean aIsDataUpdate){
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.dlg_ConfirmTitle)
                .setMessage(R.string.msg_comfirm_formdata_recover)
                .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemJobForm=itemJobForm_CrashRecover;
                        intFlowID=aIntFlowID;
                        isNewFlag=false;
                        isDataUpdate=aIsDataUpdate;
                        isCrashRecover=true;//故障還原 不須先刪除單據
                        if(isBatchHasCrashCache()) {
                            showComfirmRecoverBatchTable();
                        }else
                            showData(null);
                    }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                clearBatchTableCache();
                showData(null);
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Extended DB error with a retry choice. Sure re-downloads or repeats the version update,
     * depending on isRunDownLoad. Cancel opens the form anyway by completing the syncDB step.
     */
    public void showExtendError(List<ItemSqlite_ver> lstSqlite_ver, final boolean isRunDownLoad, final boolean isUpdateFormUseDB, String strChMessage){
        new AlertDialog.Builder(this)
                .setTitle(R.string.dlg_ErrorTitle)
                .setMessage(strChMessage)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(isRunDownLoad){
                            callSyncDBData(strFormID);//重新下載
                        }else{
                            showDataBeforeCheckExtendDB(lstSqlite_ver, isUpdateFormUseDB);
                        }
                    }
                })
                .setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showData(NowApiJobStatus.syncDB.name());//仍進入表單

                    }
                })
                .show().setCanceledOnTouchOutside(false);
    }
    /**
     * Sync-only mode: after the retry download, showData returns without rebuilding the form.
     */
    public void showExtendErrorFromDataChange(String strChMessage){
        isOnlySyncDB=true;
        showExtendError(null, true,false, strChMessage) ;
    }
    /**
     * Download retry message, with the given detail in brackets when there is one.
     */
    public void showExtendErrorFromDownLoad(String strChMessage){
        String strMsg=mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        if(!isEmptyString(strChMessage)){
            strMsg+="\n("+strChMessage+")";
        }
        showExtendError(null, true,false, strMsg) ;
    }
    public void showExtendErrorFromUpdateDB(List<ItemSqlite_ver> lstSqlite_ver,boolean isUpdateFormUseDB){
        String strMsg=mContext.getResources().getString(R.string.report_msg_extend_sqlite_retry);
        showExtendError(lstSqlite_ver, false,isUpdateFormUseDB, strMsg) ;
    }
    /**
     * Shown when the form lacks its form id or job number; Sure in the builder dialog closes the
     * form without saving.
     */
    public void showLostPrimaryData(){
        alertDialogHelper.showMessageDialog(getResources().getString(R.string.form_data_exption), getResources().getString(R.string.form_data_exption_form_renew),true, AlertDialogHelper.MessageType.alert);
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.form_data_exption)
                .setMessage(R.string.form_data_exption_form_renew)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btnSure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {runOnUiThread(new Runnable() {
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
     * Asks for the camera permission under request 7003 when it is missing, and
     * onRequestPermissionsResult calls this again once it is granted. With the permission, it
     * writes the rows to the batch cache and starts the scan with the batch screen as capture
     * activity, under request code 170.
     */
    @Override
    protected void showQRcodeScan(){
        try {
            List<String> listPermissionsNeeded = new ArrayList<String>();
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                // 7003: camera permission request code
                ActivityCompat.requestPermissions(
                        this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 7003);
            } else {
                setBatchBundleData();
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setOrientationLocked(false);
                scanIntegrator.setCaptureActivity(schedule_form_product_survey_batch.class);
                scanIntegrator.setRequestCode(170);
                scanIntegrator.initiateScan();
            }
        }catch (ActivityNotFoundException anfe) {
            showToast(getResources().getString(R.string.permission_msg_err_noCameraPermission_toScan),Gravity.BOTTOM);
        }
    }
}
