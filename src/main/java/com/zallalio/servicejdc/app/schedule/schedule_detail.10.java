package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.db.BaseDBSettings;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.DialogBigImageController;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AttachmentFileStore;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import app.dialog.FileTransferViewManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class schedule_detail extends AppBaseActivity implements AttendCallback {
    public static final String TAG;
    public enum NowJobAssignStatus {
        resetJobsInfo,
        getJobAddAssignList,
        getJobDelAssignList,
        getImage,
        getFormDataListByJob,
        getFormDataByReplyID,
        cancelJob,
        app_ConflictConfirm,
        upd_JobCust,
        getFlowDataDetail,
        getJobRequiredFlowFormList,
        getJobTemplateTask,
        copyTask,
        none
    }
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetJobAssignChangeListTask getJobAssignChangeListTask;
    private ItemJobsInfo itemJobsInfo;
    private List<ItemListData> lstItemListData_Project = new ArrayList<ItemListData>();
    private ImageView ivCustInfo, ivEquInfo, ivContractInfo, ivJobId, ivLocation, ivSchedule, ivSchedule_dl, ivPiRoute
            ,ivCustPhone;
    private RelativeLayout rlFlowForm, rlOptionalForm, rlAssignForm, rlPublinkForm;
    private LinearLayout llFileAttachSingle, llFileAttachMulti;
    private TextView tvOptionalForm;

    private Context mContext;
    private Button btnTaskReport, btnTaskFinish, btnFormQuery, btnBatchDownloadImage;
    private FileTransferViewManager mFileViewObject;
    private AppAsyncTask.emProcessDialogType jobsInfoDialogType = AppAsyncTask.emProcessDialogType.none;
    private List<ItemListData> lstDataListItem_More = new ArrayList<>();
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<ItemLoadImage>(); // 批次下載照片
    private HashMap<String, View> mapNoteAttach = new HashMap<String, View>();
    private AttachmentFileStore imageFileUtility;
    private AppMain appMain;
    private AlertDialogHelper alertDialogHelper;
    private boolean isPiJob = false;
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    /**
     * This runs on the UI thread because it shows a dialog and starts the task. The status is
     * recorded first, so the result that follows can be matched to this request.
     */
    private void resetJobsInfo(final String sJob_sn,final boolean isShowLoad) {
        super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowJobAssignStatus = NowJobAssignStatus.resetJobsInfo;
                // The task shows its own progress dialog only when loading was requested.
                // Otherwise it runs silently.
                jobsInfoDialogType = isShowLoad? AppAsyncTask.emProcessDialogType.self:AppAsyncTask.emProcessDialogType.none;
                if (isShowLoad)
                showLoading(schedule_detail.this, LoadingMessage.msgLoadWaiting,
                        false, null);
                String sQueryDate = DateTimeUtility.formatDateTime(new Date());
                String sSyncStartDate = getSyncStartDate();
                startJobsInfoTask(jobsInfoDialogType, sQueryDate, sSyncStartDate, "", sJob_sn, "jobinfo_schedule_detail");
            }
        });
    }

    private void runGetJobAssignChangeListTask(final String sJob_sn, final boolean isShowLoad) {
        super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isShowLoad)
                    showLoading(schedule_detail.this,
                            LoadingMessage.msgQueryWaiting, false, null);

                // The status is set before execute, so it already holds when the task's result
                // arrives.
                nowJobAssignStatus = NowJobAssignStatus.getJobAddAssignList;
                getJobAssignChangeListTask = appAsyncTask
                        .createGetJobAssignChangeListTask(false);
                getJobAssignChangeListTask.execute(sJob_sn);
            }
        });
    }

    /**
     * 表單數量
     * count for forms
     */
    private void setCount() {
        // Without job info, the counts label stays unchanged.
        if (itemJobsInfo != null) {
            // These are finished and waiting job-type forms for this job sn. They are shown next
            // to the job's optional form count.
            int finishCount = AppUtility.baseDBHelper.countFormsDataByStatus(report_list.FormType.job.getCode(), BaseDBSettings.FormsDataAppStatus.Finish, itemJobsInfo.getJob_sn());
            int waitCount = AppUtility.baseDBHelper.countFormsData(report_list.FormType.job.getCode(), BaseDBSettings.FormsDataAppStatus.Wait, itemJobsInfo.getJob_sn(), true);
            int optionalFormCount = itemJobsInfo.getMy_opt_form_count();
            tvOptionalForm.setText(String.format(getResources().getString(R.string.schedule_Detail_optional_form), String.valueOf(finishCount), String.valueOf(waitCount), String.valueOf(optionalFormCount)));
        }
    }

    /**
     * 更多功能
     * function list
     */
    private void setFunList() {
        boolean isManager = isUserPermissionEnable(ItemPermission.PermissionKey.is_manager);
        lstDataListItem_More.clear();
        JobMoreList[] funArray = JobMoreList.values();
        final boolean isJobCancelEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_cancel);
        final boolean isJobBackEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_back);
        boolean isJobCopyEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_copy);
        boolean isJobRenewEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_renew);
        boolean isModifyProcStatusEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_proc_status);

        boolean isModifyJobInfoRule = isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_content) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_tag) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_dttm) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_location);

        boolean isModifyUserListRule = isUserPermissionEnable(ItemPermission.PermissionKey.job_user_transfer) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_user_add) ||
                isUserPermissionEnable(ItemPermission.PermissionKey.job_user_del);

        boolean isJobMsgEnable = isUserPermissionEnable(ItemPermission.PermissionKey.job_allowJobMsg_byStaff);

        boolean isCustomVedan = false;
        // The customized rule counts only when it is enabled and its value contains "custom_vedan"
        // as a substring. It gates StockQuery below.
        if(isUserPermissionEnable(ItemPermission.PermissionKey.customized_rule) &&
                getUserPermissionValue(ItemPermission.PermissionKey.customized_rule).contains("custom_vedan")){
            isCustomVedan = true;
        }

        boolean isAllowPiJob = isUserPermissionEnable(ItemPermission.PermissionKey.job_add_patrol_inspection);
        // On a patrol-inspection job, copying also needs the patrol-inspection add permission, and
        // renew is always withheld.
        if(isPiJob){
            isJobCopyEnable = isJobCopyEnable && isAllowPiJob;
            isJobRenewEnable = false;
        }

        for (JobMoreList item : funArray) {
            // The none entry is a placeholder and never appears in the list.
            if (item == JobMoreList.none)
                continue;

            if ((!isJobCancelEnable) && (item == JobMoreList.JobCancel))
                continue;
            if ((!isJobBackEnable) && (item == JobMoreList.SendBackJob))
                continue;
            if ((!isJobCopyEnable) && (item == JobMoreList.CopyTask))
                continue;
            if ((!isJobRenewEnable) && (item == JobMoreList.JobRenew))
                continue;
            if ((!isModifyProcStatusEnable) && (item == JobMoreList.UpdateJobProcStatus))
                continue;

            // A finished job never offers cancel, assignment change or info change, whatever the
            // user's permissions.
            if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) {
                if (item == JobMoreList.JobCancel || item == JobMoreList.JobAssignChange || item == JobMoreList.JobChangeInfo) {
                    continue;
                }
            }

            // For an unfinished job, JobChangeInfo needs at least one of the content, tag, time or
            // location modify permissions.
            if (!(ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) &&
                    (!isModifyJobInfoRule && item == JobMoreList.JobChangeInfo)){
                continue;
            }

            // For an unfinished job, JobAssignChange needs at least one of the transfer, add or
            // delete user permissions.
            if (!(ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) &&
                    (!isModifyUserListRule && item == JobMoreList.JobAssignChange)){
                continue;
            }

            // A manager viewing a job in status F keeps both SendBackJob and UpdateJobProcStatus.
            if ((isManager && itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) && item == JobMoreList.SendBackJob)
                    || (isManager && itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) && item == JobMoreList.UpdateJobProcStatus)) {
                // a manager keeps these for a job in status F
            } else if (item == JobMoreList.SendBackJob || item == JobMoreList.UpdateJobProcStatus || item == JobMoreList.JobRenew) {
                // otherwise only status change and renew remain, and only for a job in status F
                if ((!itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) || item != JobMoreList.UpdateJobProcStatus) &&
                        (!itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) || item != JobMoreList.JobRenew)) {
                    continue;
                }
            }

            if(!isJobMsgEnable && (item == JobMoreList.AllowJobMsg))
                continue;

            if (!isCustomVedan && (item == JobMoreList.StockQuery))
                continue;

            ItemListData itemListData = new ItemListData();
            JSONArray jsonArrayData = new JSONArray();
            // The key is the enum index as text, so a tapped entry maps back to its JobMoreList
            // value.
            itemListData.setKey(String.valueOf(item.getIndex()));
            int stringID = item.getStringID();
            jsonArrayData.put(getResources().getString(stringID));
            itemListData.setSubject(jsonArrayData);
            itemListData.setIsSelect(false);
            itemListData.setImageID(item.getImageID());

            lstDataListItem_More.add(itemListData);
        }


        // With no entries left, the "more" button is hidden but still takes up its space.
        if (lstDataListItem_More != null
                && lstDataListItem_More.size() > 0) {
            rlRight.setVisibility(View.VISIBLE);
        } else {
            rlRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新lstItemLoadImage裡的狀態
     * update lstItemLoadImage status
     *
     * @param Pos       第幾個
     * @param setStatus 狀態
     */
    private void setItemLoadImageListStatus(String Pos, ItemLoadImage.emLoadingStatus setStatus) {
        if ((lstItemLoadImage != null) && (lstItemLoadImage != null)) {
            // Pos is the decimal index taken from the thumbnail's tag. Text that is not a number
            // throws NumberFormatException, and an index out of range throws from get.
            int tempPos = Integer.valueOf(Pos);
            ItemTraceNoteAtt itemTraceNoteAtt = ((ItemTraceNoteAtt) lstItemLoadImage.get(tempPos).getItemAtt());

            // An entry whose thumbnail is already marked "Y" is left unchanged, so repeated or
            // late status reports for it have no effect.
            if (!itemTraceNoteAtt.getApp_is_download_tb().equalsIgnoreCase("Y")) {
                // When loading finishes, the downloaded photo is copied to the small-photo store.
                // The attachment is then marked downloaded with the file id as its path, shown,
                // and saved to the database, so the next load finds the small file.
                if (setStatus == ItemLoadImage.emLoadingStatus.isLoadfinish) {
                    String file_id = itemTraceNoteAtt.getFile_id();
                    imageFileUtility.copyBigPhotoToSmall(file_id);
                    itemTraceNoteAtt.setApp_is_download_tb("Y");
                    itemTraceNoteAtt.setAtt_path(file_id);
                    lstItemLoadImage.get(tempPos).getView().setImageDrawable(
                            imageFileUtility.getSmallDrawable(file_id)
                    );
                    AppUtility.baseDBHelper.updateTaskNoteattach(itemTraceNoteAtt);

                    lstItemLoadImage.get(tempPos).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                }
                lstItemLoadImage.get(tempPos).setLoadingStatus(setStatus);
            }
        }
    }

    private void setListener() {
        // 客戶電話
        ivCustPhone.setOnClickListener(objectClickListener);

        ivCustInfo.setOnClickListener(objectClickListener);
        ivEquInfo.setOnClickListener(objectClickListener);
        ivContractInfo.setOnClickListener(objectClickListener);
        ivJobId.setOnClickListener(objectClickListener);
        ivLocation.setOnClickListener(objectClickListener);
        ivSchedule.setOnClickListener(objectClickListener);
        ivSchedule_dl.setOnClickListener(objectClickListener);
        btnTaskReport.setOnClickListener(objectClickListener);
        btnTaskFinish.setOnClickListener(objectClickListener);
        btnFormQuery.setOnClickListener(objectClickListener);
        btnBatchDownloadImage.setOnClickListener(objectClickListener);
        rlOptionalForm.setOnClickListener(objectClickListener);
        rlAssignForm.setOnClickListener(objectClickListener);
        rlFlowForm.setOnClickListener(objectClickListener);
        llFileAttachMulti.setOnClickListener(objectClickListener);
        ivPiRoute.setOnClickListener(objectClickListener);
        rlPublinkForm.setOnClickListener(objectClickListener);

        mFileViewObject.setListener(new FileTransferViewManager.FileTransferListener() {
            @Override
            public void onCreateFileViewFinish(View fileView) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreateFileViewFinish");
                ItemAppFile tempItemAppFile = (ItemAppFile) fileView
                        .getTag(R.id.tag_item);

                // An attachment with an empty trace sn goes in the single-attachment area. Any
                // other sn must already have a LinearLayout registered in mapNoteAttach.
                if (tempItemAppFile.getFile_trace_sn().equalsIgnoreCase("")) {
                    llFileAttachSingle.addView(fileView);
                } else {
                    ((LinearLayout) mapNoteAttach.get(tempItemAppFile.getFile_trace_sn())).addView(fileView);
                }

                // for image
                ImageView ivThumb = (ImageView) fileView
                        .findViewById(R.id.fragment_file_transmission_ivThumb);
                // Only file views with a visible thumbnail are treated as images and enter the
                // batch-load list.
                if (ivThumb != null
                        && ivThumb.getVisibility() == View.VISIBLE) {
                    ItemAppFile tempItemAppFile2 = (ItemAppFile) fileView
                            .getTag(R.id.tag_item);
                    ItemTraceNoteAtt itemTraceNoteAtt = new ItemTraceNoteAtt();
                    itemTraceNoteAtt.setFile_id(tempItemAppFile2.getFile_id());
                    itemTraceNoteAtt.setAtt_thumbnail(tempItemAppFile2.getAtt_url());
                    itemTraceNoteAtt.setAtt_desc(tempItemAppFile2.getAtt_desc());
                    // "Y" means the thumbnail has finished downloading and "N" means it has not.
                    itemTraceNoteAtt.setApp_is_download_tb("N"); // 用來判斷照片是否有下央完成(Y/N)
                    itemTraceNoteAtt.setAtt_path("");

                    String smallImagePathName = tempItemAppFile2.getFile_id();
                    // The small copy is looked up by file id under the small-photo directory. If
                    // it is there, the thumbnail is shown from disk without downloading.
                    boolean smallImageExists = AttachmentFileStore.fileExists(imageFileUtility.getSmallPhotoPath() + "/" + smallImagePathName);

                    ItemLoadImage itemLoadImage = new ItemLoadImage();
                    itemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
                    itemLoadImage.setItemAtt(itemTraceNoteAtt);
                    itemLoadImage.setView(ivThumb);

                    Drawable dr;
                    try {
                        // An existing small image is marked finished at once. Otherwise a
                        // placeholder image is shown and the status stays none until loading
                        // reports back.
                        if (smallImageExists) {
                            itemTraceNoteAtt.setAtt_path(smallImagePathName);
                            itemTraceNoteAtt.setApp_is_download_tb("Y");

                            dr = imageFileUtility
                                    .getSmallDrawable(tempItemAppFile2.getFile_id());
                            itemLoadImage
                                    .setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                        } else {
                            dr = mContext.getResources().getDrawable(R.drawable.loadingimg);
                            itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                        }
                    } catch (OutOfMemoryError e) {// 記憶體不足
                        dr = mContext.getResources().getDrawable(R.drawable.loadfail);
                        itemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                    }

                    ivThumb.setImageDrawable(dr);

                    // The tag stores the index this entry will get in lstItemLoadImage, because it
                    // is read before the add. setItemLoadImageListStatus parses it back to find
                    // the entry, so entries must never be removed or reordered while images load.
                    // For example, with three entries already present the tag is "3" and the new
                    // entry lands at index 3.
                    ivThumb.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                    ivThumb.setTag(R.id.tag_image_view_original, null);

                    lstItemLoadImage.add(itemLoadImage);
                    // Called once for each image view added, so every new thumbnail is picked up
                    // for loading.
                    runGetImageProcess();
                }
            }

            @Override
            public void onCreateUploadViewFinish(View uploadView) {

            }

            @Override
            public void onProgressBarClick(String sFileName) {
            }

            @Override
            public void onProgressBarFinish(String sFileName, int intType) {
            }

            @Override
            public void onProgressBarError(String sFileName, String sErrMsg) {
            }

            @Override
            public void onFileClick(String sFileId) {
                String sErrorMsg = "";
                ItemAppFile itemAppFile = getItemAppFile(sFileId);

                // Lookup order: the local cache first. If the file has no source URL, the app
                // copies it from the cache path, then from the source path. If it has a URL, it
                // downloads it. Only a file found nowhere, or a failed copy, produces an error
                // toast.
                if (itemAppFile == null) {
                    sErrorMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                } else if (itemAppFile.getFile_id().equalsIgnoreCase(sFileId)) {
                    if (AttachmentFileStore.checkFileInCache(schedule_detail.this,
                            sFileId, itemAppFile.getFile_name())) {
                        //check file in local cache then show action dialog
                        showAttachAction(schedule_detail.this, itemAppFile);
                    } else {
                        //no src url, get file from local path
                        if (isEmptyString(itemAppFile.getAtt_url())) {
                            if (!(isEmptyString(itemAppFile.getFile_cache_path()))
                                    && AttachmentFileStore.fileExists(itemAppFile.getFile_cache_path())) {
                                if (callCopyAttachToCache(schedule_detail.this, itemAppFile, itemAppFile.getFile_cache_path())) {
                                    showAttachAction(schedule_detail.this, itemAppFile);
                                } else {
                                    sErrorMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                }
                            } else if (!(isEmptyString(itemAppFile.getFile_source_path())) &&
                                    AttachmentFileStore.fileExists(itemAppFile.getFile_source_path())) {
                                if (callCopyAttachToCache(schedule_detail.this, itemAppFile, itemAppFile.getFile_source_path())) {
                                    showAttachAction(schedule_detail.this, itemAppFile);
                                } else {
                                    sErrorMsg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                }
                            } else {
                                sErrorMsg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                            }

                        } else {
                            callDownloadAttach(itemAppFile);
                        }
                    }
                }
                if (!isEmptyString(sErrorMsg))
                    showToast(sErrorMsg);
            }

            @Override
            public void onFileDataEditClick(View attachView, String sAppFileID) {

            }

            @Override
            public void onImageThumbClick(ItemAppFile itemAppFile) {
                try {
                    ViewGroup vgFrame;
                    // A null or blank trace sn means the single-attachment area, the same rule
                    // used when the views are added.
                    if (itemAppFile.getFile_trace_sn() == null || itemAppFile.getFile_trace_sn().trim().length() == 0) {
                        vgFrame = llFileAttachSingle;
                    } else {
                        vgFrame = (LinearLayout) mapNoteAttach.get(itemAppFile.getFile_trace_sn());
                    }

                    if (vgFrame != null) {
                        // 查看大圖
                        int intPos = 0;
                        List<TraceImageWrapper> lstItemNoteAtt = new ArrayList<>();
                        // Only children with a tag and a visible thumbnail are collected. The
                        // viewer's start index therefore counts images only. For example, if the
                        // tapped image is the third visible thumbnail, it opens at index 2 even
                        // when other children come between.
                        for (int i = 0; i < vgFrame.getChildCount(); i++) {
                            View v = vgFrame.getChildAt(i);
                            ItemAppFile itemAppFile2 = (ItemAppFile) v.getTag(R.id.tag_item);
                            ImageView iv = (ImageView) v.findViewById(R.id.fragment_file_transmission_ivThumb);
                            if (itemAppFile2 == null || iv == null || iv.getVisibility() != View.VISIBLE) {
                                continue;
                            }

                            if (lstItemNoteAtt.isEmpty() &&
                                    itemAppFile.getFile_id().equals(itemAppFile2.getFile_id())) {
                                intPos = 0;
                            } else if (itemAppFile.getFile_id().equals(itemAppFile2.getFile_id())) {
                                intPos = lstItemNoteAtt.size();
                            }

                            lstItemNoteAtt.add(TraceImageHelper.buildWrapperForViewer(
                                    itemAppFile2,
                                    ItemTraceNote.NoteType.JobReport,
                                    imageFileUtility));
                        }

                        // Without any image the viewer is not opened.
                        if (!lstItemNoteAtt.isEmpty()) {
                            Handler mHandler = new Handler();
                            DialogBigImageController dialogObject = new DialogBigImageController(
                                    mContext, lstItemNoteAtt, intPos,
                                    imageFileUtility, appMain, mHandler,
                                    alertDialogHelper, 0);

                            dialogObject.showDialog();
                        }
                    }
                } catch (Exception ex) {
                    TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "[R-5136] onImageThumbClick error: " + ex.getMessage());
                }
            }
        });
    }

    private void setProjectList(List<ItemProj> lstProject) {
        // The list is cleared first, so a null input leaves it empty.
        lstItemListData_Project.clear();

        if (lstProject != null) {
            for (int i = 0; i < lstProject.size(); i++) {
                ItemListData itemListData = new ItemListData();
                itemListData.setKey(lstProject.get(i).getProj_sn());

                String projectInfo = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject),
                        lstProject.get(i).getProj_id(),
                        lstProject.get(i).getProj_name());

                if (!isEmptyString(projectInfo)) {
                    // With a limit of -1 the split keeps trailing empty pieces, so every line of
                    // the format string becomes one subject row, blank ones included.
                    String[] splitInfo = projectInfo.split("\n", -1);
                    List<ItemListDataSubject> lstItemListDataSubject = new ArrayList<ItemListDataSubject>();
                    for (int j = 0; j < splitInfo.length; j++) {
                        ItemListDataSubject itemListDataSubject = new ItemListDataSubject();
                        itemListDataSubject.setSubject(splitInfo[j]);
                        // -1 leaves image, color and size at their defaults.
                        itemListDataSubject.setImageID(-1);
                        itemListDataSubject.setIsBold(false);
                        itemListDataSubject.setTextColor(-1);
                        itemListDataSubject.setTextSize(-1);
                        lstItemListDataSubject.add(itemListDataSubject);
                    }

                    itemListData.setSubjectList(lstItemListDataSubject);
                }

                // The plain subject is set even when the formatted text is empty. The row list is
                // set only for non-empty text.
                itemListData.setSubject(projectInfo);
                itemListData.setShowData(lstProject.get(i).getProj_name());

                itemListData.setIsSelect(false);
                lstItemListData_Project.add(itemListData);
            }
        }
    }
}
