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

/**
 * Activity for the product survey form. Each field starts empty or at a fixed default, so a fresh
 * instance begins with no form loaded and no pending changes.
 */
public class schedule_form_product_survey extends AppBaseActivity {

    /**
     * Declared final without an initializer, so it must be assigned exactly once in a static
     * initializer before use.
     */
    public static final String TAG;

    public static final String BUNDLE_JOBSN = "BUNDLE_JOBSN";

    public static final String BUNDLE_FORMID = "BUNDLE_FORMID";
    public static final String BUNDLE_FORMSN = "BUNDLE_FORMSN";


    public static final String BUNDLE_IS_DATAUPDATE = "BUNDLE_IS_DATAUPDATE";
    //下載檔案的Action類型
    public static final String BUNDLE_S_FILE_ACTION_TYPE = "BUNDLE_S_FILE_ACTION_TYPE";

    public static final String BUNDLE_gItemAppFile = "BUNDLE_gItemAppFile";
    public static final String BUNDLE_lstDelAppFile = "BUNDLE_lstDelAppFile";
    public static final String BUNDLE_lstNewAppFile = "BUNDLE_lstNewAppFile";

    public static final String BUNDLE_F_ItemAppFile = "BUNDLE_F_ItemAppFile";
    public static final String BUNDLE_F_TableItemAppFile = "BUNDLE_F_TableItemAppFile";
    public static final String BUNDLE_F_JobForm = "BUNDLE_F_JobForm";
    public static final String BUNDLE_F_FORM = "BUNDLE_F_FORM";
    public static final String BUNDLE_F_FormImageData = "BUNDLE_F_FormImageData";
    public static final String BUNDLE_F_TableImageData = "BUNDLE_F_TableImageData";


    public static final String BUNDLE_ITEM_KEY = "BUNDLE_ITEM_KEY";
    public static final String BUNDLE_NEW_FILE = "BUNDLE_NEW_FILE";
    public static final String BUNDLE_DEL_FILE = "BUNDLE_DEL_FILE";

    public static final String BUNDLE_IS_NEW = "BUNDLE_IS_NEW";
    public static final String BUNDLE_SERVER_REPLY_ID = "BUNDLE_SERVER_REPLY_ID";
    public static final String BUNDLE_FORM_TYPE = "BUNDLE_FORM_TYPE";

    public static final String BUNDLE_RELATION_CUSTCODE = "BUNDLE_RELATION_CUSTCODE";
    public static final String BUNDLE_FORM_EDIT_TYPE = "BUNDLE_FORM_EDIT_TYPE";
    public static final String BUNDLE_IS_FLOW = "BUNDLE_IS_FLOW";

    /**
     * How the form was opened. Every value except job_form is an optional-form variant, and
     * job_optional_copy is the copy case of the edit state.
     */
    public static enum emFormEditType {
        job_form,//一般表單
        job_optional_form,//選擇性表單
        job_optional_edit,//選擇性表單 編輯狀態
        job_optional_copy//選擇性表單 編輯狀態 複製

    }

    /**
     * Which API step the screen is on. The value none means no step is in progress.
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

    private int iRequestCode;
    private int iResultCode;

    private String nowFilterText;

    private AppMain appMain;

    private AppAsyncTask appAsyncTask;

    private Intent intent;
    private Bundle bundle;
    private Intent intentResult;

    private ItemJobForm itemJobForm;
    private ItemJobForm itemJobForm_CrashRecover;

    private int intFlowID;

    private ItemDynamicForm mItemDynamicForm = null;
    private List<ItemDynamicGroup> litItemDynamicGroup = null;

    private DynamicDataObject dynamicDataObject;

    private TextView headerView;

    private Button btnGetServerFormData;

    private Button btnSend;
    private ListView lvData;
    private Button btnCountAll, btnCounted, btnNotCounted;
    private Context mContext;
    private String strJobSN;
    private String strFormID;
    private String sTableSectionSN;
    private EditText edtCustName;
    private EditText edtSurveyDttm;
    private EditText edtSurveyId;
    private LinearLayout llButtonList;
    private EditText mEditText;
    private ImageView ivScan;
    private SearchView svSearch;

    private AlertDialogHelper alertDialogHelper;
    /**
     * One string per product survey field. Because keys are enum constants, each field holds at
     * most one value, and putting it again replaces the old one.
     */
    private HashMap<ScheduleCTUtility.emCTForm_z_ProductSurveyField, String> mapProductSurveyField = new HashMap<>();
    /**
     * Table data by string key. A repeated key replaces the earlier table rather than adding a
     * second one.
     */
    private HashMap<String, ItemDynamicTable> mapTableValue = new HashMap<>();

    private List<ItemDynamicTableRow> mlistRow;
    private HashMap<String, TableLayout> mapTableObject = new HashMap<>();
    //SN,object SN,TABLE SN
    private HashMap<String, String> mapColObjTableSn = new HashMap<>();
    /**
     * Index per object key. A missing key yields null from get, so unboxing it straight into an
     * int would throw.
     */
    private HashMap<String, Integer> mapObjectIdx = new HashMap<>();
    private ItemAppStatus mNumberFieldError;
    private List<ItemDynamicObject> lstObject = new ArrayList<>();

    /**
     * The current default values are kept apart from the earlier set in lstDefaultValue_old, so
     * both stay available at once.
     */
    private List<ItemJobFormDefaultValue> lstDefaultValue = new ArrayList<>();

    private List<ItemJobFormDefaultValue> lstDefaultValue_old = new ArrayList<>();

    private List<ItemJobFormDefaultValue> lstEditValue = new ArrayList<>();

    private List<ItemJobFormValue> lstPreValue = new ArrayList<>();

    private List<ItemFormAttach> lstFormAttach = new ArrayList<>();
    /**
     * Attachments grouped per table key, separate from the form-level lstFormAttach list.
     */
    private Map<String, List<ItemFormAttach>> mapTableAttach = new HashMap<>();

    private AppBaseActivity.RateDialog rateDialog;
    private ArrayList<String> lstDelFile = new ArrayList<>();
    private ArrayList<String> lstNewFile = new ArrayList<>();

    private List<ItemAppFile> lstItemAppFile = new ArrayList<>();
    /**
     * App files grouped per table key, separate from the form-level lstItemAppFile list.
     */
    private Map<String, List<ItemAppFile>> mapTableItemAppFile = new HashMap<>();

    /**
     * These are ArrayList rather than List, the concrete type Bundle's string-list methods take.
     */
    private ArrayList<String> lstDelAppFile = new ArrayList<>();
    private ArrayList<String> lstNewAppFile = new ArrayList<>();
    private ItemFormData itemFormData;
    /**
     * These _Server collections are held apart from the matching local lists and maps above, so
     * both sets stay available together.
     */
    private List<ItemJobFormValue> listFormValue_Server = new ArrayList<>();
    private HashMap<String, ItemFormAttach> mapFormAttach_Server = new HashMap<>();
    private HashMap<String, ItemAppFile> mapItemAppFile_Server = new HashMap<>();


    private schedule_form_product_survey_Adapter mSchedule_form_product_survey_Adapter;
    //控制表單進出流程
    private boolean isFlow = false;

    //是否資料有變動(需送出)
    private boolean isDataUpdate = false;

    /**
     * Starts true, so the screen counts as new until something clears it. It is package-private,
     * unlike most flags here.
     */
    boolean isNew = true;
    /**
     * These strings start as "" rather than null, so they can be read before anything assigns
     * them.
     */
    private String strReplyID = "";
    private String savedRelationCustcode = "";
    private String strReplyCode = "";
    private String strFormType = "";


    private boolean isSaveInstance = false;
    private boolean isSysRecovery = false;
    private ArrayList<String> lstSysRecoveryItemKey = new ArrayList<>();

    private boolean isReLoginCall = false;
    boolean isOnlySyncDB = false;


    /**
     * This check flag starts true while the recovery state flags start false.
     */
    private boolean isCrashRecoverCheck = true;
    private boolean isNewFlag = false;
    private boolean isCrashRecover = false;
    List<ItemAppAssociatedObject> lstErrorItemNotFound;
    private boolean isCreshTableRecover = false;


    /**
     * Defaults to the file action type when nothing else is set.
     */
    private AppUtilityEnum.FileActionType fileActionType = AppUtilityEnum.FileActionType.file;

    private boolean isFormCopy;
    /**
     * Unlike lstCopyValue, this list starts null until a copy source is assigned.
     */
    private List<ItemJobFormValue> lstCopySource;
    private List<ItemJobFormDefaultValue> lstCopyValue = new ArrayList<>();
    /**
     * Starts idle, meaning no API step has begun.
     */
    private NowApiJobStatus nowApiJobStatus = NowApiJobStatus.none;

    /**
     * Starts as a regular job form.
     */
    private emFormEditType mEmFormEditType = emFormEditType.job_form;

    /**
     * References to the async tasks. Both are null until a task is created.
     */
    private AppAsyncTask.GetOneFormTask getOneFormTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;

}
