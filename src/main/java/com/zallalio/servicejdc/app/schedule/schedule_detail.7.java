package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;
import com.zallalio.servicejdc.app.info.item.ItemGetFormDataByReplyID;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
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
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;

public class schedule_detail extends AppBaseActivity
        implements AttendCallback {
    /**
     * Simple class name used as the caller tag for screens launched from here.
     */
    public static final String TAG = schedule_detail.class.getSimpleName();
    private Context mContext;
    private String strJOBSN = "";
    private ItemJobsInfo itemJobsInfo;
    private HashMap<String, ItemAppFile> mapAttachFile = new HashMap<>();

    private ImageView ivPiRoute;

    //-----------------------------------------
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetFormDataListByJobTask getFormDataListByJobTask;
    private AppAsyncTask.GetFormDataByReplyIDTask getFormDataByReplyIDTask;
    private AppAsyncTask.GetJobCanDelAssignListTask getJobCanDelAssignListTask;
    private AttachmentFileStore imageFileUtility;
    //-----------------------------------------

    /*
    目前執行中的非同步作業
     */
    public enum NowJobAssignStatus {
        resetJobsInfo, getJobAddAssignList, getJobDelAssignList, getImage, getFormDataListByJob,
        getFormDataByReplyID, cancelJob, app_ConflictConfirm, upd_JobCust, getFlowDataDetail,
        getJobRequiredFlowFormList, getJobTemplateTask, copyTask, none
    }
    /**
     * Only one asynchronous job is tracked at a time; none means idle.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    /*
    AlertDialogHelper 警告或訊息視窗
     */
    private AlertDialogHelper alertDialogHelper;

    private boolean checkIs_Check_Route(){

        /*
        若需檢查巡點路線(Y:未完成則不可送出、W:未完成則警告確認)，檢查所有巡點是否都有進行巡點作業
        */
        if(itemJobsInfo!=null && itemJobsInfo.getJob_pi_info()!=null) {
            if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_pi_info().getIs_check_route(), "Y") ||
                isStringEqualsIgnoreCase(itemJobsInfo.getJob_pi_info().getIs_check_route(), "W"))
            {
                List<ItemJobPiLoc> list = margeItemJobPiLocWithSendData();
                int iCountNoRoute = 0;
                if(list!=null) {
                    for(ItemJobPiLoc pi : list) {
                        if(!ScheduleUtility.isPiLocHandled(pi))
                            iCountNoRoute ++;
                    }
                }

                // "Y" blocks sending with an error, while "W" asks for confirmation and sends only
                // from the Yes button, so both branches return false here and the caller must not
                // continue.
                if(iCountNoRoute>0) {
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getJob_pi_info().getIs_check_route(), "Y")) {
                        String strMsg = getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_route_not_all, String.valueOf(iCountNoRoute));
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsg, false, AlertDialogHelper.MessageType.alert);
                        return false;

                    } else {
                        // Returns false even though the user may still go on; the confirm dialog
                        // calls callCheckToskFinish() itself when Yes is pressed.
                        confirmPiLocSendWarn(iCountNoRoute);
                        return false;
                    }
                }
            }
        }

        // Also true when there is no route data or the flag is neither "Y" nor "W", so jobs
        // without route checking are never blocked.
        return true;
    }

    private boolean checkPiLocIsPatrolOrder(ItemJobPiLoc aItemJobPiLoc) {
        /*
        1.若無勾選依照巡點順序，則不檢查
        2.檢查目前點位之前的點位，若尚未巡點報到，則不可報到
        */
        if(itemJobsInfo!=null && itemJobsInfo.getJob_pi_info()!=null && itemJobsInfo.getJob_pi_info().getPi_loc()!=null) {
            if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_pi_info().getIs_patrol_order(), "Y")) {
                List<ItemJobPiLoc> list = margeItemJobPiLocWithSendData();
                // With strict order on, a null merged list means nothing can be proven handled, so
                // check-in is refused.
                if(list==null)
                    return false;
                // Walks the merged list in route order: the first entry matching the scanned point
                // ends the walk with true, and any unhandled point met before it ends the walk
                // with false.
                for(int lli=0; lli<list.size(); lli++) {
                    if (isStringEqualsIgnoreCase(aItemJobPiLoc.getJob_pi_list_sn(), list.get(lli).getJob_pi_list_sn())) {
                        return true;
                    } else {
                        if (!ScheduleUtility.isPiLocHandled(list.get(lli)))
                            return false;
                    }
                }
            }
            // Reached when order checking is off or the scanned point is not in the merged list;
            // both allow check-in.
            return true;
        }
        // Without job or point data the scan is refused.
        return false;
    }

    private void checkPiTagData(String aTagData) {
        ItemJobPiLoc itemJobPiLoc = getPiLocByScanData(aTagData);
        if(itemJobPiLoc!=null) {
            if (checkPiLocIsPatrolOrder(itemJobPiLoc)) {
                //執行報到動作
                continuePiReportBack(itemJobPiLoc);
            } else {
                confirmPiLocNotScan(itemJobPiLoc);
            }
        } else {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_not_in_route), false, AlertDialogHelper.MessageType.alert);
        }
    }

    private void checkPubLinFinish() {
        // Defaults the parameter to true.
        checkPubLinFinish(true);
    }

    private void confirmPiLocIsReReportBack(final ItemJobPiLoc aItemJobPiLoc, String replyDttm) {
        // Dialogs are built on the UI thread because this may be called from task callbacks; No
        // does nothing and the dialog cannot be dismissed by tapping outside.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.schedule_Detail_errmsg_pi_note_has_reportback)
                        .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // Yes re-runs the check-in on a point that was already handled.
                        callPiReportBack(aItemJobPiLoc);
                    }
                }).setCancelable(false).show();
            }
        });
    }

    private void confirmPiLocNotScan(final ItemJobPiLoc aItemJobPiLoc) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strMsg = getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_pre_point_not_check, aItemJobPiLoc.getPi_loc_name());
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_WarnTitle).setMessage(strMsg)
                        .setNegativeButton(R.string.btnClose, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.schedule_job_pi_route_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // Opens the route view by simulating a click on its icon, so ivPiRoute
                        // must already be set up.
                        ivPiRoute.performClick();
                    }
                }).setCancelable(false).show();
            }
        });
    }

    private void confirmPiLocSendWarn(final int iCountNoRoute) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strMsg = getResources().getString(R.string.schedule_Detail_errmsg_pi_loc_route_not_all_warn, String.valueOf(iCountNoRoute));
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_WarnTitle).setMessage(strMsg)
                        .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        callCheckToskFinish();
                    }
                }).setCancelable(false).show();
            }
        });
    }

    private void confirmReportCustomize01() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.dlg_ConfirmTitle).setMessage(R.string.schedule_Detail_errmsg_customize01_note_has_reportback)
                        .setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // do nothing
                            }
                        }).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // Yes goes on with the report process after the warning that a record
                        // already exists.
                        callReportProcess();
                    }
                }).setCancelable(false).show();
            }
        });
    }

    private void continuePiReportBack(ItemJobPiLoc aItemJobPiLoc) {
        // 檢查是否紀錄是否存在，不存在代表未紀錄過
        List<ItemTraceNote> localTraceNoteList = AppUtility.baseDBHelper.getTraceNoteListByJobSn(strJOBSN);
        boolean isExistTraceNotePiLoc = false;
        if(localTraceNoteList!=null) {
            for(ItemTraceNote nte : localTraceNoteList) {
                if(nte.getPunch_pi_loc()!=null && isStringEqualsIgnoreCase(nte.getPunch_pi_loc().getJob_pi_list_sn(), aItemJobPiLoc.getJob_pi_list_sn())) {
                    isExistTraceNotePiLoc = true;
                    break;
                }
            }
        }
        // 檢查點位狀況
        List<ItemJobPiLoc> itemJobPiLocList = margeItemJobPiLocWithSendData();
        if(itemJobPiLocList!=null) {
            for(ItemJobPiLoc pi : itemJobPiLocList) {
                if(isStringEqualsIgnoreCase(pi.getJob_pi_list_sn(), aItemJobPiLoc.getJob_pi_list_sn())) {
                    if(ScheduleUtility.isPiLocHandled(pi)) {
                        // A handled point that already has a local trace note is still waiting to
                        // be sent, so a second check-in is refused outright; a handled point
                        // without a local note may be checked in again after confirmation.
                        if(isExistTraceNotePiLoc) {
                            String strMsgText = getResources().getString(R.string.schedule_Detail_errmsg_pi_note_is_sending);
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), strMsgText, false, AlertDialogHelper.MessageType.alert);
                            return;
                        } else {
                            confirmPiLocIsReReportBack(aItemJobPiLoc, aItemJobPiLoc.getPi_loc_reply_dttm());
                            return;
                        }
                    }
                }
            }
        }
        // Reached when the point is not yet handled or does not appear in the merged list, so
        // check-in proceeds with no prompt.
        callPiReportBack(aItemJobPiLoc);
    }

    private List<ItemListData> convertDataListItem_ReplyFormData(List<ItemReplyFormData> replyFormDataList) {
        List<ItemListData> listData = new ArrayList<>();
        List<ItemListDataSubject> listSubject;
        if(replyFormDataList!=null) {
            for(int ai=0; ai<replyFormDataList.size(); ai++) {
                ItemListData itemData = new ItemListData();
                // The key joins form id and reply id with a comma so a tapped row can be split
                // back into both values for getFormDataByReplyID.
                itemData.setKey(replyFormDataList.get(ai).getForm_id() + "," + replyFormDataList.get(ai).getReply_id());
                listSubject = new ArrayList<>();
                ItemListDataSubject subject = new ItemListDataSubject();
                subject.setSubject(replyFormDataList.get(ai).getForm_name());
                listSubject.add(subject);
                subject = new ItemListDataSubject();
                subject.setSubject(replyFormDataList.get(ai).getReply_dttm());
                listSubject.add(subject);
                subject = new ItemListDataSubject();
                subject.setSubject(replyFormDataList.get(ai).getReply_user_name());
                listSubject.add(subject);

                List<ItemFormDataListInfos> listInfo = replyFormDataList.get(ai).getList_infos();
                if(listInfo!=null) {
                    String strBT;
                    for(int bi=0; bi<listInfo.size(); bi++) {
                        // Each info line is shown as "title：value" in smaller grey text below the
                        // name, reply time and replier rows.
                        strBT = listInfo.get(bi).getTitle() + "：" + listInfo.get(bi).getVal();
                        subject = new ItemListDataSubject();
                        subject.setTextColor(R.color.C808080);
                        subject.setTextSize(R.dimen.size_14);
                        subject.setSubject(strBT);
                        listSubject.add(subject);
                    }
                }
                itemData.setSubjectList(listSubject);
                // Reply rows are neither required nor preselected; a null input list yields an
                // empty list, never null.
                itemData.setIsMust(false);
                itemData.setIsSelect(false);
                listData.add(itemData);
            }
        }
        return listData;
    }

    /**
     * Counts points that ScheduleUtility marks as handled; null gives 0.
     */
    private int countPiLocFeedback(List<ItemJobPiLoc> aList) {
        int iCount = 0;
        if(aList!=null) {
            for(ItemJobPiLoc pi : aList) {
                if(ScheduleUtility.isPiLocHandled(pi))
                    iCount ++;
            }
        }
        return iCount;
    }

    private AppUtility.emFileType getFileType(String aAtt_url) {
        AppUtility.emFileType emftResult = AppUtility.emFileType.FT_application;
        int ipos;
        String strTemp = "";
        if(!isEmptyString(aAtt_url)) {
            // Requires a dot after the first character, so "report.PDF" gives ".pdf" while ".pdf"
            // or "report" stay as FT_application; the dot is kept in the code passed to
            // getFileTypeByCode.
            if ((ipos = aAtt_url.lastIndexOf(".")) > 0) {
                strTemp = aAtt_url.substring(ipos).toLowerCase();
                emftResult = AppUtility.emFileType.getFileTypeByCode(strTemp);
            }
        }
        return emftResult;
    }

    private void getFormDataByReplyID(final String aForm_id, final String aReply_id, final boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    // The loading dialog is optional so chained calls can reuse one already shown.
                    showLoading(schedule_detail.this, LoadingMessage.msgQueryWaiting, false, null);
                }
                // The status is set before the task starts so the shared result handler can tell
                // which request finished.
                nowJobAssignStatus = NowJobAssignStatus.getFormDataByReplyID;
                ItemGetFormDataByReplyID itemQuery = new ItemGetFormDataByReplyID();
                itemQuery.setForm_id(aForm_id);
                itemQuery.setReply_id(aReply_id);
                // "N" is sent for withform, asking for reply data only.
                itemQuery.setWithform("N");
                getFormDataByReplyIDTask = appAsyncTask.createGetFormDataByReplyIDTask(AppAsyncTask.emProcessDialogType.none);
                getFormDataByReplyIDTask.execute(itemQuery);
            }
        });
    }

    private void getFormDataListByJob(final String sJob_sn, final boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_detail.this, LoadingMessage.msgQueryWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getFormDataListByJob;
                getFormDataListByJobTask = appAsyncTask.createGetFormDataListByJobTask(AppAsyncTask.emProcessDialogType.none);
                // The second argument "0" is passed as given with the job serial.
                getFormDataListByJobTask.execute(sJob_sn, "0");
            }
        });
    }

    private ItemAppFile getItemAppFile(String sAttKey) {
        ItemAppFile itemAppFile = null;
        if(this.mapAttachFile!=null) {
            // Returns null for unknown keys or when the map is null.
            itemAppFile = this.mapAttachFile.get(sAttKey);
        }
        return itemAppFile;
    }

    private void getJobDelAssignList(final String sJob_sn, final boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(schedule_detail.this, LoadingMessage.msgQueryWaiting, false, null);
                }
                nowJobAssignStatus = NowJobAssignStatus.getJobDelAssignList;
                // This task is created with false, unlike the form tasks that take a dialog type.
                getJobCanDelAssignListTask = appAsyncTask.createGetJobCanDelAssignListTask(false);
                getJobCanDelAssignListTask.execute(sJob_sn);
            }
        });
    }

    private String getJobFormID(int iIndex) {
        String strValue = "";
        JSONArray aJsonArray;
        if(itemJobsInfo!=null && itemJobsInfo.getJob_forms()!=null && itemJobsInfo.getJob_forms().length()>0) {
            try {
                aJsonArray = itemJobsInfo.getJob_forms();
                // An index past the end throws JSONException and leaves the empty string, so
                // callers get "" rather than an error.
                strValue = aJsonArray.getString(iIndex);
            } catch (JSONException e) {
                // 取值失敗時回傳空字串
            }
        }
        return strValue;
    }

    private String getJobFormName(int iIndex) {
        String strValue = "";
        String strDBValue = "";
        JSONArray aJsonArray;
        if(itemJobsInfo!=null && itemJobsInfo.getJob_forms()!=null && itemJobsInfo.getJob_forms().length()>0) {
            try {
                aJsonArray = itemJobsInfo.getJob_forms();
                strValue = aJsonArray.getString(iIndex);
                // A form name found in the local database replaces the raw id; otherwise the id
                // from job_forms is shown.
                strDBValue = AppUtility.baseDBHelper.getFormNameByFormId(strValue);
                if(!isEmptyString(strDBValue))
                    strValue = strDBValue;
            } catch (JSONException e) {
                // 取值失敗時回傳空字串
            }
        }
        // Keeps the result an empty string even when the value read or looked up is empty.
        if(isEmptyString(strValue))
            strValue = "";
        return strValue;
    }

    private int getLength(int aLength) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Converts dp to pixels with the display density, truncating; for example 48 at density
        // 2.75 gives 132.
        return (int)(aLength*dm.density);
    }

    private ItemJobPiLoc getPiLocByListSN(String listSn) {
        ItemJobPiLoc itemJobPiLoc = null;
        if(itemJobsInfo!=null && itemJobsInfo.getJob_pi_info()!=null && itemJobsInfo.getJob_pi_info().getPi_loc()!=null) {
            List<ItemJobPiLoc> pi_locList = itemJobsInfo.getJob_pi_info().getPi_loc();
            for(int pi=0; pi<pi_locList.size(); pi++) {
                // Points with an empty list serial are skipped so an empty listSn never matches
                // them.
                if (!isEmptyString(pi_locList.get(pi).getJob_pi_list_sn()) &&
                        isStringEqualsIgnoreCase(pi_locList.get(pi).getJob_pi_list_sn(), listSn)) {
                    itemJobPiLoc = pi_locList.get(pi);
                    break;
                }
            }
        }
        return itemJobPiLoc;
    }

    private ItemJobPiLoc getPiLocByScanData(String aTagData) {
        ItemJobPiLoc itemJobPiLoc = null;
        if(itemJobsInfo!=null && itemJobsInfo.getJob_pi_info()!=null && itemJobsInfo.getJob_pi_info().getPi_loc()!=null) {
            List<ItemJobPiLoc> pi_locList = itemJobsInfo.getJob_pi_info().getPi_loc();
            for(int pi=0; pi<pi_locList.size(); pi++) {
                // A scan matches either the point tag or the point id, ignoring case, and the
                // first match in list order wins; aTagData must not be null because it is
                // lower-cased before the compare.
                if( (!isEmptyString(pi_locList.get(pi).getPi_loc_tag()) && isStringEqualsIgnoreCase(pi_locList.get(pi).getPi_loc_tag().toLowerCase(), aTagData.toLowerCase())) ||
                        (!isEmptyString(pi_locList.get(pi).getPi_loc_id()) && isStringEqualsIgnoreCase(pi_locList.get(pi).getPi_loc_id().toLowerCase(), aTagData.toLowerCase()))) {
                    itemJobPiLoc = pi_locList.get(pi);
                    break;
                }
            }
        }
        return itemJobPiLoc;
    }

    private int getUploadedSpecifiedFormCount() {
        int iCount = 0;

        if(itemJobsInfo!=null && itemJobsInfo.getJob_forms()!=null) {
            String strFormID;
            // Counts only entries with a non-empty form id that isSpecifiedFormUploaded reports as
            // uploaded, so unreadable entries are skipped rather than counted.
            for(int a=0; a<itemJobsInfo.getJob_forms().length(); a++) {
                strFormID = getJobFormID(a);
                if(!isEmptyString(strFormID)) {
                    if(isSpecifiedFormUploaded(strFormID))
                        iCount++;
                }
            }
        }
        return iCount;
    }

    private void gotoBatchDownload(List<ItemTraceNote> listTne , String strAssetsJobSn , int aLevelIndex){
        // Without a mobile or Wi-Fi connection the download screen is never opened and only a
        // warning is shown.
        if(McpUtility.chk3G_WifiIsConnect(mContext)) {
            List <TraceImageWrapper> tviwList = new ArrayList<>();
            List<ItemTraceNoteAtt> listItna; //每則紀錄下的附件
            // listTne must not be null; notes without attachments add nothing, and each attachment
            // becomes one wrapper tagged with its note's type.
            for (ItemTraceNote ite : listTne) {
                listItna = ite.getAttachment();
                if(listItna !=null){
                    for(ItemTraceNoteAtt ita : listItna){
                        // NoteType.valueOf throws if the note type code has no matching constant
                        // or is null, which stops the whole batch.
                        ItemTraceNote.NoteType ntt = ItemTraceNote.NoteType.valueOf(ite.getNote_type_code());
                        TraceImageWrapper tiw = new TraceImageWrapper(ita , ntt , imageFileUtility);
                        tviwList.add(tiw);
                    }
                }
            }
            String str_img_key = "BUNDLE_TRACE_IMAGE_LIST";
            AppMain appMain = ((AppMain) getApplicationContext());
            String callerTag = TraceImageBatchDownloadActivity.TAG;
            // Old cached data for the download screen at this level is removed before the new list
            // is saved, so the next screen reads only this batch.
            appMain.removeCacheDataByType(callerTag , false , aLevelIndex);
            List mListTransaction = new ArrayList<>();
            // The image list goes through the app cache under BUNDLE_TRACE_IMAGE_LIST instead of
            // the Intent, and the Intent carries only the job serial, level and caller tag.
            mListTransaction.add(appMain.createTransaction(str_img_key, TraceImageWrapper.convListToString(tviwList)));
            appMain.saveCacheDataByType(callerTag, mListTransaction, false, aLevelIndex);
            Intent it = new Intent();
            it.putExtra("BUNDLE_JOBSN" , strAssetsJobSn);
            it.putExtra("BUNDLE_LEVEL_INDEX" , aLevelIndex);
            it.putExtra("BUNDLE_CALLER_TAG" , TAG);
            it.setClass(mContext, TraceImageBatchDownloadActivity.class);
            mGetResult.launch(it);
        }else {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle),
                    getResources().getString(R.string.http_netNotConnect_sign), false, AlertDialogHelper.MessageType.alert);
        }
    }
    private void initData() {
        if (itemJobsInfo != null) {
            int trace_count = itemJobsInfo.getTrace_count();
            // A missing trace note list counts as -1 so it can never equal a positive trace_count;
            // any job that reports traces but carries no note list is always reloaded.
            int trace_note_size = (itemJobsInfo.getTrace_note() != null ? itemJobsInfo.getTrace_note().size() : -1);

            // Reload from the server only when the job says it has traces and the local note list
            // size differs; a trace_count of zero or below always goes straight to refresh().
            if (trace_count > 0 && trace_count != trace_note_size) {
                resetJobsInfo(itemJobsInfo.getJob_sn(), false);
            } else {
                refresh();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeLoading();
                }
            });
        }
    }

}
