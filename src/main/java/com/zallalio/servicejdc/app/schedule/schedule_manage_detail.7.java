package com.zallalio.servicejdc.app.schedule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAssignTo;
import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.async.LaunchJobAssignChangeThread;
import com.zallalio.servicejdc.app.schedule.traceimg.TraceImageBatchDownloadActivity;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 指派單明細
 */
public class schedule_manage_detail extends AppBaseActivity {
    public static final String TAG = schedule_manage_detail.class.getSimpleName();

    private AlertDialogHelper alertDialogHelper;
    private AppMain appMain;
    private Context mContext;
    private Intent intent;
    private Bundle bundle;

    private ItemJobsInfo itemJobsInfo;
    private List<ItemListData> lstItemListData_AllUser = new ArrayList<>();
    private List<ItemListData> lstItemListData_Group = new ArrayList<>();
    private List<ItemListData> lstItemListData_Project = new ArrayList<>();
    private List<ItemListData> lstItemListData_JobAssign=new ArrayList<>();

    private boolean isPermissionBpm = false;
    private boolean isFromFlow = false;
    private String strJOBSN = "";
    private String chk_permission = "N";
    private String DEFAULT_ERROR_MSG = "";

    private boolean isEquQuery = false;
    private boolean isCustQuery = false;

    private String sASSIGNED_USER_SN = "";
    private String sMy_USER_SN = "";

    private emFunSet oFunSet = emFunSet.NoFun;

    public enum emFunSet {
        NoFun("NoFun", 0),
        Manager("Manager", 1),
        Equipment("Equipment", 2);


        emFunSet(String code, int index) {
            this.code = code;
            this.index = index;
        }

        private String code = "";
        private int index = 0;

        /**
         * The match ignores case; an unknown code gives null, not NoFun.
         */
        public static emFunSet getCallFromByCode(String code) {
            for (emFunSet item : emFunSet.values()) {
                if (item.getCode().equalsIgnoreCase(code)) {
                    return item;
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Returns the location whose list SN matches case-insensitively, or null when the job, its PI
     * info or its location list is missing, or nothing matches. Entries with an empty list SN are
     * skipped.
     */
    private ItemJobPiLoc getPiLocByListSN(String pi_loc_list_sn) {
        if (itemJobsInfo != null && itemJobsInfo.getJob_pi_info() != null && itemJobsInfo.getJob_pi_info().getPi_loc() != null) {
            for (ItemJobPiLoc item : itemJobsInfo.getJob_pi_info().getPi_loc()) {
                if (!isEmptyString(item.getJob_pi_list_sn()) && isStringEqualsIgnoreCase(item.getJob_pi_list_sn(), pi_loc_list_sn)) {
                    return item;
                }
            }
        }
        return null;
    }

    private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<>();
    private AttachmentFileStore imageFileUtility;
    private void gotoBatchDownload(List<ItemTraceNote> lstItemTraceNote, String jobSN, int activityLevel) {
        // Without a mobile or Wi-Fi connection the user gets a warning and nothing is queued or
        // launched.
        if (!McpUtility.chk3G_WifiIsConnect(mContext)) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.http_netNotConnect_sign), false, AlertDialogHelper.MessageType.alert);
            return;
        }
        List<TraceImageWrapper> imageList = new ArrayList<>();
        for (ItemTraceNote itn : lstItemTraceNote) {
            List<ItemTraceNoteAtt> attachments = itn.getAttachment();
            if (attachments != null) {
                for (ItemTraceNoteAtt att : attachments) {
                    // valueOf throws IllegalArgumentException when the note type code names no
                    // NoteType constant, and NullPointerException when it is null, so one bad note
                    // aborts the whole batch. It runs once per attachment, so a note without
                    // attachments is never checked.
                    ItemTraceNote.NoteType noteType = ItemTraceNote.NoteType.valueOf(itn.getNote_type_code());
                    imageList.add(new TraceImageWrapper(att, noteType, imageFileUtility));
                }
            }
        }
        AppMain appMain = (AppMain) getApplicationContext();
        String activTag = TraceImageBatchDownloadActivity.TAG;
        // Cached data for the download screen at this level is cleared before the new list is
        // submitted, so the next screen never reads a previous job's image list.
        appMain.removeCacheDataByType(activTag, false, activityLevel);//清舊數據
        List<AppMain.BundleTransaction> params = new ArrayList<>();
        params.add(appMain.createTransaction("BUNDLE_TRACE_IMAGE_LIST", TraceImageWrapper.convListToString(imageList)));
        appMain.submitTask(activTag, params, false, activityLevel);
        Intent intent = new Intent();
        intent.putExtra("BUNDLE_JOBSN", jobSN);
        intent.putExtra("BUNDLE_LEVEL_INDEX", activityLevel);
        intent.setClass(mContext, TraceImageBatchDownloadActivity.class);
        mGetResult.launch(intent);
    }

    private void initItem() {
        DEFAULT_ERROR_MSG = getResources().getString(R.string.schedule_Detail_cust_msg_query_fail);
        //region get bundle parameter
        if (bundle.containsKey("BUNDLE_P_SV_CHK_PERMISSION")) {
            chk_permission = bundle.getString("BUNDLE_P_SV_CHK_PERMISSION");
        }
        strJOBSN = "";
        if (bundle.containsKey("BUNDLE_JOBSN")) {
            strJOBSN = bundle.getString("BUNDLE_JOBSN");
            // The job info is reset only when a job SN is passed; without one, itemJobsInfo and
            // imageFileUtility stay unset, and gotoBatchDownload would hand a null store to every
            // TraceImageWrapper.
            resetJobsInfo(strJOBSN, false);
            imageFileUtility = new AttachmentFileStore(this, AppConfig.ImgActionType.img_Cache.name(), strJOBSN);
        }
        if (bundle.containsKey("BUNDLE_P_IS_FROM_FLOW")) {
            isFromFlow = bundle.getBoolean("BUNDLE_P_IS_FROM_FLOW", false);
        }
        if (bundle.containsKey("BUNDLE_FUN_SET")) {
            // getCallFromByCode returns null for an unknown code, which replaces the NoFun default
            // with null.
            oFunSet = emFunSet.getCallFromByCode(bundle.getString("BUNDLE_FUN_SET"));
        }

        isPermissionBpm = NodeUtility.isFunctionEnabled(mContext, NodeUtility.emFunctionNode.sign.getFunctionCode());

        if (bundle.containsKey("BUNDLE_IS_EQU_QUERY")) {
            isEquQuery = bundle.getBoolean("BUNDLE_IS_EQU_QUERY", false);
        }

        if (bundle.containsKey("BUNDLE_IS_CUST_QUERY")) {
            isCustQuery = bundle.getBoolean("BUNDLE_IS_CUST_QUERY", false);
        }
        //endregion

        if(isEmptyString(sASSIGNED_USER_SN)){
            if (bundle.containsKey("BUNDLE_ASSIGNED_USER_SN")) {
                sASSIGNED_USER_SN = bundle.getString("BUNDLE_ASSIGNED_USER_SN");
            }
        }

        // sMy_USER_SN stays empty when no saved login user info can be converted.
        ItemUserInfo myUserInfo=ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));
        if(myUserInfo!=null){
            sMy_USER_SN=myUserInfo.getUser_sn();
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isCustQuery=" + isCustQuery);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isEquQuery=" + isEquQuery);

    }


    private void initData() {
        clearSystemReleaseCache();
    }

    // Checks whether the user SN is one of the dot-separated assigned user SNs
    private boolean isASSIGNED_USER(String user_sn) {
        // Wrapping both the list and the SN in the separator makes the match whole-token: with
        // separator "." and list "12.345", "34" becomes ".34." and does not match ".12.345.",
        // while "345" matches. An empty user_sn gives "..", which matches only if the list has an
        // empty entry.
        String target = AppConfig.strDOT + user_sn + AppConfig.strDOT;
        return (AppConfig.strDOT + sASSIGNED_USER_SN + AppConfig.strDOT).contains(target);
    }

    private void putFileKey(List<ItemAppFile> itemAppFiles) {
        if (itemAppFiles != null) {
            for (ItemAppFile item : itemAppFiles) {
                // Keyed by file id, so a later file with the same id replaces the earlier one; a
                // null list is ignored.
                mapAttachFile.put(item.getFile_id(), item);
            }
        }
    }

    /**
     * Returns an empty string when a viewer was started, otherwise a message for the user: file
     * missing, no app to open it, or the exception text.
     */
    private String openAttachFile(Context context, ItemAppFile file, String fileType) {
        try {
            String fullPath = AttachmentFileStore.getFilePathInCache(context, file.getFile_id(), file.getFile_name());
            String lowerPath = fullPath.toLowerCase();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            File fileTemp = new File(fullPath);
            if (fileTemp.exists()) {
                Uri data;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    data = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", fileTemp);
                } else {
                    data = Uri.fromFile(fileTemp);
                }
                // An empty fileType falls back to a MIME type guessed from the lower-cased path.
                newIntent.setDataAndType(data, (isEmptyString(fileType)) ? getFileType(lowerPath).getType() : fileType);
                startActivity(newIntent);
            } else {
                return context.getString(R.string.err_msg_FileAttachNotExist);
            }
        } catch (ActivityNotFoundException ex) {
            return context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            return context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return "";
    }

    private void launchScheduleJobAssignChangePage(List<ItemAssignUser> listItemAssignUser, List<ItemAssignTo> listItemAssignTo) {
        // Without an assign-user list the change page is not opened.
        if (listItemAssignUser == null) {
            return;
        }


        new LaunchJobAssignChangeThread(
                LaunchJobAssignChangeThread.PageType.FeedbackWithPermisson,
                mContext,
                appMain,
                iActivityLevelNext,
                getString(R.string.upd_assign_person),
                lstItemListData_AllUser,
                listItemAssignTo,
                lstItemListData_Group,
                lstItemListData_Project,
                listItemAssignUser,
                lstItemListData_JobAssign,
                strJOBSN,
                true)
                .start();
    }

    /**
     * Returns the job's location list as held, without merging anything in; it assumes
     * itemJobsInfo and its PI info are set.
     */
    private List<ItemJobPiLoc> margeItemJobPiLocWithSendData() {
        return itemJobsInfo.getJob_pi_info().getPi_loc();
    }

    //顯示設備詳圖
    private void launchEquipDetailInfoDetail(String trace_equ_query_item
            , String trace_equ_query_search) {
        // Passes an empty string as the third argument.
        launchEquipDetailInfoDetail(trace_equ_query_item, trace_equ_query_search, "");
    }
}
