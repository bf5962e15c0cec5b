package com.zallalio.servicejdc.app.schedule;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import androidx.core.content.FileProvider;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.schedule.traceimg.TraceImageBatchDownloadActivity;
import com.zallalio.servicejdc.app.schedule.util.ScheduleUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;

/*
工單詳細內容
供修護工作顯示工單內容
*/


public class schedule_detail_CustInfo_detail extends AppBaseActivity {
    public static final String TAG;

    private AlertDialogHelper alertDialogHelper;

    public enum NowJobAssignStatus {
        getJobDetail, getImage, getFormDataByReplyID, none;
    }

    private Bundle bundle;
    private Intent intent;
    private AttachmentFileStore imageFileUtility;

    private ItemJobsInfo itemJobsInfo;

    private String strJOBSN = "";


    private AppAsyncTask appAsyncTask;

    private String DEFAULT_ERROR_MSG = "";

    private boolean isEquQuery = false;
    private boolean isCustQuery = false;
    private boolean isRenewQuery = false;

    private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<String, ItemAppFile>();


    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private void getFormDataByReplyID(final String aForm_id, final String aReply_id, final boolean isShowLoad) {
        // The request is built and started on the UI thread so the loading dialog and status
        // change happen there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad)
                    showLoading(schedule_detail_CustInfo_detail.this, AppBaseActivity.LoadingMessage.msgQueryWaiting, false, null);

                // The status is set before execute so the shared result callback can tell which
                // request answered.
                nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;

                ItemGetFormDataByReplyID item = new ItemGetFormDataByReplyID();
                item.setForm_id(aForm_id);
                item.setReply_id(aReply_id);
                item.setWithform("Y");
                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(new ItemGetFormDataByReplyID[]{item});
            }
        });
    }

    private String getJobFormName(int aSn) {
        String strFormName = "";

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFormName");
        // Only the form at index aSn is looked up, and only when no preformatted form string
        // exists; a bad index throws JSONException, which leaves an empty name.
        if (itemJobsInfo != null && itemJobsInfo.getJob_forms() != null && itemJobsInfo.getJob_forms().length() > 0) {
            try {
                strFormName = itemJobsInfo.getJob_forms_str();
                if (strFormName == null || strFormName.equalsIgnoreCase("")) {
                    String strFormID = itemJobsInfo.getJob_forms().getString(aSn);
                    strFormName = AppUtility.baseDBHelper.getFormNameById(strFormID);
                }
            } catch (JSONException e) {
            }
        }
        return strFormName;
    }

    private String getJobFlowNameAll() {
        String formName = "";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFlowName");
        if (itemJobsInfo != null && itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() > 0) {
            HashMap<String, ItemFlowforms> maps = new HashMap<String, ItemFlowforms>();
            for (ItemFlowforms item : itemJobsInfo.getLstItemFlowforms()) {
                // Flow forms may repeat a form ID; only the first one is kept, so each form
                // appears once, in list order, joined by AppConfig.strDOT.
                if (!maps.containsKey(item.getForm_id())) {
                    maps.put(item.getForm_id(), item);

                    String strFormName = item.getForm_name();
                    // Falls back from the item's name to the local database name and then to the
                    // raw form ID, so an entry is never left blank.
                    if (AppUtility.isEmptyString(strFormName))
                        strFormName = AppUtility.baseDBHelper.getFormNameById(item.getForm_id());

                    if (AppUtility.isEmptyString(strFormName))
                        strFormName = item.getForm_id();
                    formName += (formName.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + strFormName;
                }
            }
        }

        return formName;
    }

    private String getJobFormNameAll() {
        String strFormName = "";

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getJobFormName");
        if (itemJobsInfo != null && itemJobsInfo.getJob_forms() != null && itemJobsInfo.getJob_forms().length() > 0) {
            try {
                strFormName = itemJobsInfo.getJob_forms_str();
                // The preformatted string wins; otherwise names for every form ID are joined with
                // AppConfig.strDOT, for example two IDs give "name1" + strDOT + "name2".
                if (strFormName == null || strFormName.equalsIgnoreCase("")) {
                    if (itemJobsInfo.getJob_forms() != null) {
                        strFormName = "";
                        for (int i = 0; i < itemJobsInfo.getJob_forms().length(); i++) {
                            String strFormID = itemJobsInfo.getJob_forms().getString(i);
                            strFormName += (strFormName.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + AppUtility.baseDBHelper.getFormNameById(strFormID);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        return strFormName;
    }

    private AppUtility.emFileType getFileType(String aFileName) {

        AppUtility.emFileType emFileType = AppUtility.emFileType.FT_application;

        if (!isEmptyString(aFileName)) {
            // lastIndexOf > 0 skips names with no dot and names whose only dot is first, so
            // "report.pdf" passes ".pdf" (dot included) to getFileTypeByCode, while ".hidden" or
            // "file" stay FT_application.
            int intIndex = aFileName.lastIndexOf(".");
            if (intIndex > 0) {
                String extension = aFileName.substring(intIndex);
                emFileType = AppUtility.emFileType.getFileTypeByCode(extension);
            }
        }

        return emFileType;
    }

    private void callDownloadAttach(ItemAppFile aItemAppFile) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "callDownloadAttach");

        String[] params = new String[3];
        params[0] = aItemAppFile.getAtt_url();
        params[1] = aItemAppFile.getFile_id();
        // The cache path is built from file ID and file name, the same way openAttachFile and
        // callSaveFileToSDCardDownload rebuild it, so all three must keep using getFilePathInCache
        // for the download to be found again.
        params[2] = AttachmentFileStore.getFilePathInCache(this, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
        // Kept so the download result handler can refer to the file name after the task finishes.
        gstrDownLoad_FileName = aItemAppFile.getFile_name();
        getAttachFileTask = appAsyncTask.createGetAttachFileTask(AppAsyncTask.emProcessDialogType.rate);
        getAttachFileTask.execute(params);
    }

    private AppAsyncTask.GetAttachFileTask getAttachFileTask;
    private String gstrDownLoad_FileName = "";

    /**
     * Returns "" unless the save reports status "-1", in which case the returned text is its error
     * message; status "0" is treated as success and shown here directly. getItemAppFile returns
     * null for an ID not put by putFileKey, which this method does not check.
     */
    private String callSaveFileToSDCardDownload(String aFileID) {
        String strResult = "";
        ItemAppFile itemAppFile = this.getItemAppFile(aFileID);
        String strFullSFileName = AttachmentFileStore.getFilePathInCache(this, itemAppFile.getFile_id(), itemAppFile.getFile_name());
        ItemAppStatus item = saveFileToSDCardDownload(this, strFullSFileName, itemAppFile.getFile_name(), handler_SaveFile);
        if (item != null) {
            if (item.getStatus().equalsIgnoreCase("-1"))
                strResult = item.getMsg();
            else if (item.getStatus().equalsIgnoreCase("0"))
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.msg_AttachFileAction_Save), item.getMsg(), false, AlertDialogHelper.MessageType.info);
        }
        return strResult;
    }

    private List<ItemJobPiLoc> margeItemJobPiLocWithSendData() {
        List<ItemJobPiLoc> itemJobPiLocs = this.itemJobsInfo.getJob_pi_info().getPi_loc();

        return itemJobPiLocs;
    }

    private ItemJobPiLoc getPiLocByListSN(String aJobPiListSn) {
        if (itemJobsInfo != null && itemJobsInfo.getJob_pi_info() != null && itemJobsInfo.getJob_pi_info().getPi_loc() != null) {
            for (ItemJobPiLoc itemJobPiLoc : itemJobsInfo.getJob_pi_info().getPi_loc()) {
                // Entries without a list SN are never matched, and comparison ignores case.
                if (!isEmptyString(itemJobPiLoc.getJob_pi_list_sn()) && isStringEqualsIgnoreCase(itemJobPiLoc.getJob_pi_list_sn(), aJobPiListSn))
                    return itemJobPiLoc;
            }
        }
        return null;
    }

    private int countPiLocFeedback(List<ItemJobPiLoc> locList) {
        int result = 0;
        if (locList != null) {
            for (ItemJobPiLoc loc : locList) {
                if (ScheduleUtility.isPiLocHandled(loc)) {
                    result++;
                }
            }
        }

        return result;
    }

    private void initItem() {
        DEFAULT_ERROR_MSG = getResources().getString(R.string.schedule_Detail_cust_msg_query_fail);

        strJOBSN = "";
        // Without a job SN the attachment store is never created, and later image work that uses
        // imageFileUtility gets null.
        if (bundle.containsKey("BUNDLE_JOBSN")) {
            strJOBSN = bundle.getString("BUNDLE_JOBSN");
            this.resetJobsInfo(strJOBSN);
            imageFileUtility = new AttachmentFileStore(this, AppConfig.ImgActionType.img_Cache.name(), strJOBSN);
        }

        if (bundle.containsKey("BUNDLE_IS_CUST_QUERY")) {
            isCustQuery = bundle.getBoolean("BUNDLE_IS_CUST_QUERY");
        }

        if (bundle.containsKey("BUNDLE_IS_EQU_QUERY")) {
            isEquQuery = bundle.getBoolean("BUNDLE_IS_EQU_QUERY");
        }

        if (bundle.containsKey("BUNDLE_IS_RENEW_QUERY")) {
            isRenewQuery = bundle.getBoolean("BUNDLE_IS_RENEW_QUERY");
        }

        //取得是否有簽核權限
        String function_code = NodeUtility.emFunctionNode.sign.getFunctionCode();
        isPermissionBpm = NodeUtility.isFunctionEnabled(mContext, function_code);

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isCustQuery=" + isCustQuery);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isEquQuery=" + isEquQuery);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isRenewQuery=" + isRenewQuery);
    }

    private Context mContext;
    private boolean isPermissionBpm = false;

    private void launchEquipDetailInfoDetail(String aJobSn, String aPiListSn) {
        this.launchEquipDetailInfoDetail(aJobSn, aPiListSn, "");
    }

    /**
     * Converts dp to pixels, for example 10 dp on a density-2.0 screen gives 20 px; the fraction
     * is dropped.
     */
    private int getLength(int dpValue) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int length = (int) (dpValue * dm.density);
        return length;
    }

    private void initData() {
    }


    /**
     * Opens a cached attachment in an external viewer; returns "" on success, otherwise the
     * message to show the user.
     */
    private String openAttachFile(Context context, ItemAppFile aItemAppFile, String aMimeType) {
        String result = "";
        try {
            String strfilePath = AttachmentFileStore.getFilePathInCache(context, aItemAppFile.getFile_id(), aItemAppFile.getFile_name());
            String strLowerFilePath = strfilePath.toLowerCase();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(strfilePath);
            if (file.exists()) {
                Uri uriForFile = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority string must match the provider declared in the manifest, or
                    // getUriForFile throws IllegalArgumentException, which ends up in the generic
                    // open-error message below.
                    uriForFile = FileProvider.getUriForFile(this, "com.zallalio.servicejdc.app.fileprovider", file);
                } else {
                    uriForFile = Uri.fromFile(file);
                }

                // An explicit MIME type wins; otherwise it is guessed from the lower-cased path's
                // extension, so "A.PDF" and "a.pdf" resolve alike.
                intent.setDataAndType(uriForFile, isEmptyString(aMimeType) ? getFileType(strLowerFilePath).getType() : aMimeType);
                startActivity(intent);

            } else {
                result = context.getString(R.string.err_msg_FileAttachNotExist);
            }

        } catch (ActivityNotFoundException e) {
            result = context.getString(R.string.err_msg_FileAttachNoApp);
        } catch (Exception e) {
            result = context.getString(R.string.err_msg_FileAttachOpen) + "\n" + e.getMessage();
        }
        return result;
    }

    private ItemAppFile getItemAppFile(String aFileID) {
        if (mapAttachFile != null) {
            return mapAttachFile.get(aFileID);
        }
        return null;
    }

    private void putFileKey(List<ItemAppFile> aListItems) {
        if (aListItems != null) {
            for (ItemAppFile item : aListItems) {
                mapAttachFile.put(item.getFile_id(), item);
            }
        }
    }

    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    private void gotoBatchDownload(List<ItemTraceNote> listNoteList, String listSn, int listIndex) {
        // Batch download needs a network, so the user is warned and nothing is started when
        // neither mobile data nor Wi-Fi is connected.
        if (McpUtility.chk3G_WifiIsConnect(mContext) == false) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.http_netNotConnect_sign), false, AlertDialogHelper.MessageType.alert);
            return;
        }
        List<TraceImageWrapper> tempImageWrapperList = new ArrayList<TraceImageWrapper>();
        for (ItemTraceNote node : listNoteList) {
            List<ItemTraceNoteAtt> images = node.getAttachment();
            if (images != null) {
                for (ItemTraceNoteAtt image : images) {
                    // valueOf throws IllegalArgumentException if the note type code matches no
                    // NoteType, and it runs only for notes that have attachments.
                    ItemTraceNote.NoteType nodeType = ItemTraceNote.NoteType.valueOf(node.getNote_type_code());
                    tempImageWrapperList.add(new TraceImageWrapper(image, nodeType, imageFileUtility));
                }
            }
        }

        AppMain app = (AppMain) getApplicationContext();
        String page_key = TraceImageBatchDownloadActivity.TAG;

        // The old cache entry for this page and level is cleared before saving, so the batch
        // screen reads only this image list.
        app.removeCacheDataByType(page_key, false, listIndex);

        List itemTransactionList = new ArrayList<>();
        itemTransactionList.add(app.createTransaction("BUNDLE_TRACE_IMAGE_LIST", TraceImageWrapper.convListToString(tempImageWrapperList)));
        app.saveCacheDataByType(page_key, itemTransactionList, false, listIndex);

        Intent intent = new Intent();
        intent.putExtra("BUNDLE_JOBSN", listSn);
        // The level index passed here must match the one used for the cache above, or the next
        // screen looks under a different key.
        intent.putExtra("BUNDLE_LEVEL_INDEX", listIndex);
        intent.setClass(mContext, TraceImageBatchDownloadActivity.class);
        mGetResult.launch(intent);
    }
}
