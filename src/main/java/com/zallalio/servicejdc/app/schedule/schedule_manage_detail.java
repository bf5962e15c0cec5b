package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemCancelJob;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import app.dialog.FileViewContainer;

public class schedule_manage_detail extends AppBaseActivity {
    public static final String TAG;
    /**
     * Each key's value is the same as its constant name. The sender and this screen must use these
     * constants so the Bundle lookups match.
     */
    public static final String BUNDLE_JOBSN                 = "BUNDLE_JOBSN";
    public static final String BUNDLE_P_SV_CHK_PERMISSION   = "BUNDLE_P_SV_CHK_PERMISSION";
    public static final String BUNDLE_P_IS_FROM_FLOW        = "BUNDLE_P_IS_FROM_FLOW";

    public static final String BUNDLE_CANCEL_JOB_DATA       = "BUNDLE_CANCEL_JOB_DATA";

    public static final String BUNDLE_IS_EQU_QUERY          = "BUNDLE_IS_EQU_QUERY";
    public static final String BUNDLE_IS_CUST_QUERY         = "BUNDLE_IS_CUST_QUERY";
    public static final String BUNDLE_ASSIGNED_USER_SN      = "BUNDLE_ASSIGNED_USER_SN";
    public static final String BUNDLE_FUN_SET               = "BUNDLE_FUN_SET";

    /**
     * This is the upper bound for iErrCount, which starts at 0.
     */
    private static final int iErrCountMax = 10;

    public enum emFunSet{
        NoFun("NoFun",0),
        Manager("Manager",1),
        Equipment("Equipment",2)
        ;
        private String code;
        private int index;

        private emFunSet(String code, int index){
            this.code = code;
            this.index = index;
        }
        /**
         * Matching ignores case, so "manager" and "MANAGER" both give Manager. It returns null,
         * not NoFun, when nothing matches or when code is null, so callers must check for null
         * before use.
         */
        public static emFunSet getCallFromByCode(String code) {
            for(emFunSet type : emFunSet .values()){
                if(type.getCode().equalsIgnoreCase(code)){
                    return type;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        /**
         * The enum constants are shared across the whole process, so changing a code here changes
         * what getCallFromByCode matches everywhere.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public int getIndex() {
            return index;
        }

        /**
         * The index values 0, 1 and 2 start out equal to ordinal(), but this setter can make them
         * differ, so they should not be used in place of each other.
         */
        public void setIndex(int index) {
            this.index = index;
        }

    }
    private ItemCustsInfo itemCustsInfo;
    private ItemCancelJob itemCancelJob;
    private ItemJobsInfo itemJobsInfo;
    private AppAsyncTask appAsyncTask;
    private AppBaseActivity.ProgressDialogHelper rateDialog;
    private Context mContext;
    private ImageView ivLocation, ivEquInfo, ivCustInfo, ivSchedule,ivCustPhone,ivContractInfo,ivPiRoute,ivSchedule_dl,
            ivJobId,ivFlowForm,ivPublinkForm;
    private ImageView ivPriority, ivAssignForm,ivGetAllImage;
    private TextView tvJobId, tvDttmStart, tvDttmEnd, tvCust, tvEqu, tvJobStatus, tvAssigned_user,
            tvDeadline, tvLocation, tvAssignForm;
    private TextView tvJobDttmActual,tvPiRoute,tvContractId,tvGetAllImage;
    private Button btnGetAllImage,btnFormQuery,btnBatchDownloadImage,btnMessage;
    private FrameLayout flGet_all_image;

    private RelativeLayout  rlDttmStart, rlDttmEnd, rlJobDttmActual, rlTaskReport, rlTaskFinish,rlPiRoute,
            rlAssignForm,rlOptionalForm;
    private RelativeLayout  rlContractId,rlJobCategory,rlEquipment, rlDeadline,rlFormQuery,rlFlowForm,rlPublinkForm,rlMessage;
    private RelativeLayout  rlFileAttach;
    private LinearLayout    llFileAttachSingle,llFileAttachMulti,llTaskNote;
    private TextView        tvContent,tvJobCategory,tvProcStatus,tvFileAttach,tvFlowForm,tvPublinkForm;
    private LinearLayout    llTaskAction;

    private Bundle bundle;
    private Intent intent;
    /**
     * These two lists start as null rather than empty, so code must check for null before
     * iterating them.
     */
    private List<ItemReplyFormData> lstItemReplyFormData = null;
    private List<ItemListData> lstDataListItem_ReplyFormData = null;
    private List<ItemAid> lstAid;

    private Handler mainHandler;
    private Thread mThread_Action;
    private Thread mThread_AttachFile;

    private ExecutorService service;
    // 專門處理 GetFormDataListByJobTask
    private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask;

    private Dialog alertdig_action;
    private AppMain appMain;
    private AppAsyncTask.CancelJobTask cancelJobTask;

    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AppAsyncTask.GetAttachFileTask getAttachFileTask;

    private  AppAsyncTask.ProcJobModifyTask procJobModifyTask;
    private  AppAsyncTask.GetJobTemplateTask getJobTemplateTask;


    private  AppAsyncTask.GetJobDetailForManagerTask getJobDetailForManagerTask;
    private  AppAsyncTask.GetJobCanDelAssignListTask getJobCanDelAssignListTask; // getJobCanDelAssignListTask
    private  AppAsyncTask.GetJobAssignChangeListTask getJobAssignChangeListTask; // getJobAssignChangeListTask

    private  AppAsyncTask.GetImageTask getImageTask;

    private AttachmentFileStore imageFileUtility;
    private FileViewContainer mFileViewObject;

    /**
     * This list starts as null, while the ItemListData lists below start empty and can be iterated
     * straight away.
     */
    private List<ItemAssignUser> lstItemAssignUser_AllUser = null;
    private List<ItemListData> lstItemListData_AllUser = new ArrayList<>();

    private List<ItemListData> lstItemListData_Group = new ArrayList<>();
    private List<ItemListData> lstItemListData_Project = new ArrayList<>();
    private List<ItemListData> lstItemListData_JobAssign = new ArrayList<>();
    private List<ItemListData> lstDataListItem_More = new ArrayList<>();
    private List<ItemListData> lstDataListItem_MediaType = new ArrayList<>();
    /**
     * This list starts as null, like the reply form lists above.
     */
    private List<ItemListData> lstDataListItem_phone = null;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();

    private Dialog          dialog,alertdig;
    private AlertDialogHelper   alertDialogHelper;

    private int intImageHeightPixel = 0;
    private int intImageWidthPixel = 0;
    private boolean isPermissionBpm = false;
    private boolean isEdit = false;
    private boolean isFromFlow = false;
    private int iLoadImageCount = 0;
    private boolean isLoadImage = false;

    private String  strJOBSN = "";
    /**
     * Permission is "N" until the launching Intent sets BUNDLE_P_SV_CHK_PERMISSION.
     */
    private String  chk_permission = "N";
    private String DEFAULT_ERROR_MSG = "";
    private String gForm_id = "";
    private String gReply_id = "";
    private String gsPhoneNumber ="";
    private String strAddUser_sn = "";
    private String strDelUser_sn = "";
    /**
     * The conflict flag starts as "Y".
     */
    private String strConflictFlag = "Y";
    private String gsImageFilePath = "";
    private boolean isEquQuery = false;
    private boolean isCustQuery = false;

    private  String sASSIGNED_USER_SN = "";
    private String sMy_USER_SN = "";
    /**
     * The mode defaults to NoFun instead of null, so the screen has a mode even when
     * BUNDLE_FUN_SET is absent.
     */
    private emFunSet        oFunSet = emFunSet.NoFun;
    private boolean         isRenewQuery = false;
    private boolean         isPiJob = false;
    private boolean         isSysRecovery = false;
    private int             iErrCount = 0;

    // Preference key for saving files to the SD card, scoped to this screen
    private final String sKey_FileSave = "File_Save_to_SDCard" + schedule_manage_detail.TAG;
    /**
     * Both maps are keyed by String ids and start empty, so they can be looked up before any
     * attachment has loaded.
     */
    private HashMap<String, View> mapNoteAttach = new HashMap<>();
    private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<>();
    private String gstrDownLoad_FileName = "";
    private String gsAttachFileID = "";

    public enum NowJobAssignStatus {
        getJobAddAssignList,
        addJobAssign,
        addJobAssignSelf,
        getJobDelAssignList,
        cancelJob,
        getJobDetailForManager,
        getImage,
        getFormDataListByJob,
        getFormDataByReplyID,
        app_ConflictConfirm,
        getJobTemplateTask,
        copyTask,
        none
    }
    /**
     * This records which request step is in progress and is none when no step is running.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;


}
