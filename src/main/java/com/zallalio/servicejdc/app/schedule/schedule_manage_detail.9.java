package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageHelper;
import com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.schedule.traceimg.handler.DialogBigImageController;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Job detail screen for a manager. It builds the "more" function menu from the job status and the
 * user's permissions, and it lays out the file attachments with their image thumbnails.
 */
public class schedule_manage_detail extends AppBaseActivity {
    public final static String TAG;

    private Context mContext;
    private AlertDialogHelper alertDialogHelper;
    private LinearLayout llFileAttachMulti;
    private LinearLayout llFileAttachSingle;
    private Button btnMessage;
    private Button btnBatchDownloadImage;
    private Button btnGetAllImage;
    private ImageView ivCustPhone;
    private ImageView ivCustInfo;
    private ImageView ivEquInfo;
    private ImageView ivJobId;
    private ImageView ivContractInfo;
    private ImageView ivLocation;
    private ImageView ivPiRoute;
    private Button btnFormQuery;

    private ItemJobsInfo itemJobsInfo;
    private List<ItemLoadImage> lstItemLoadImage = new ArrayList<>();

    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetJobDetailForManagerTask getJobDetailForManagerTask;
    private AppAsyncTask.GetJobAssignChangeListTask getJobAssignChangeListTask;

    private ImageFileUtility imageFileUtility;
    private FileViewContainer.FileTransferViewManager mFileViewObject;
    private AppMain appMain;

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
        none;
    }
    /**
     * Records which request is running so the shared async callbacks can tell which response
     * arrived. Each request sets it just before it starts.
     */
    private NowJobAssignStatus nowJobAssignStatus = NowJobAssignStatus.none;

    private List<ItemListData> lstDataListItem_More = new ArrayList<>();//功能按鈕

    private String chk_permission = "N";
    private String sMy_USER_SN = "";

    private emFunSet oFunSet = emFunSet.NoFun;
    private boolean isPiJob = false;

    private HashMap<String , View> mapNoteAttach = new HashMap<>();//<trace_sn , 附件容器View>

    /**
     * Reloads the job detail on the UI thread. With isShowLoad the screen shows its own loading
     * dialog and the task is created with a self dialog type. Without it, the reload runs with no
     * visible dialog.
     */
    private void resetJobsInfo(String sJob_sn, boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is set before execute so that the result is read as a job detail response.
                nowJobAssignStatus = NowJobAssignStatus.getJobDetailForManager;
                if (isShowLoad) {
                    showLoading(schedule_manage_detail.this, LoadingMessage.msgLoadWaiting, false, null);
                    getJobDetailForManagerTask = appAsyncTask.createGetJobDetailForManagerTask(AppAsyncTask.emProcessDialogType.self);
                } else {
                    getJobDetailForManagerTask = appAsyncTask.createGetJobDetailForManagerTask(AppAsyncTask.emProcessDialogType.none);
                }
                getJobDetailForManagerTask.execute(sJob_sn, chk_permission);
            }
        });
    }

    /**
     * Queries the assignment change list on the UI thread. The loading dialog appears only when
     * isShowLoad is true.
     */
    private void runGetJobAssignChangeListTask(String sJob_sn, boolean isShowLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShowLoad) {
                    showLoading(mContext, LoadingMessage.msgQueryWaiting, false, null);
                }
                // Set before execute so that the callback treats the response as the add-assign
                // list.
                nowJobAssignStatus = NowJobAssignStatus.getJobAddAssignList;
                getJobAssignChangeListTask = appAsyncTask.createGetJobAssignChangeListTask(false);
                getJobAssignChangeListTask.execute(sJob_sn);
            }
        });
    }

    /**設定相關功能*/
    private void setFunList() {
        boolean show_function_group = true;
        //工作權限
        boolean is_manager = isUserPermissionEnable(ItemPermission.PermissionKey.is_manager);

        // Cleared first so that repeated calls do not pile up duplicate menu entries.
        lstDataListItem_More.clear();

        switch (oFunSet) {
            // Here the group is hidden only for a job that is completed ("C") or closed ("F") and
            // a user who is not a manager.
            case ShowMoreForWork: {
                //工作狀態 - 已完工/關帳 不能 取消/轉移/打回/其他修改
                if ((itemJobsInfo.getJob_status_code().equalsIgnoreCase("C")
                        || itemJobsInfo.getJob_status_code().equalsIgnoreCase("F")) &&
                        (!is_manager)) {
                    show_function_group = false;
                } else {
                    show_function_group = true;
                }
            }
            break;
            case ShowMoreForAssign: {
                // In assign mode the group starts hidden. Only the custom rule or an open,
                // unassigned job turns it on.
                show_function_group = false;

                //客製化功能
                if (isUserPermissionEnable(ItemPermission.PermissionKey.customized_rule)) {
                    String sCustomized_rule = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
                    if (sCustomized_rule.contains("custom_vedan")) {
                        show_function_group = true;
                        // This break leaves the switch with the group shown, so the custom rule
                        // skips the status and assignment checks below.
                        break;
                    }
                }

                //工作狀態 - 已完工/關帳 不能 取消/轉移/打回/其他修改
                if (itemJobsInfo.getJob_status_code().equalsIgnoreCase("C")
                        || itemJobsInfo.getJob_status_code().equalsIgnoreCase("F")
                        || isASSIGNED_USER(sMy_USER_SN)) {
                    // The break leaves the group hidden when the job is completed or closed, or
                    // when this user is already assigned to it.
                    break;
                } else {
                    show_function_group = true;
                }
            }
            break;
            case NoFun:
            default:
                show_function_group = false;
                break;
        }

        if (show_function_group) {//有符合顯示功能
            //取各功能權限
            //"工作取消"
            boolean permission_cancel_job = isUserPermissionEnable(ItemPermission.PermissionKey.job_cancel);
            //"工作打回"
            boolean permission_send_back_job = isUserPermissionEnable(ItemPermission.PermissionKey.job_back);
            //"工作複製"
            boolean permission_copy_job = isUserPermissionEnable(ItemPermission.PermissionKey.job_copy);
            //"工作延續"
            boolean permission_renew_job = isUserPermissionEnable(ItemPermission.PermissionKey.job_renew);
            //"工作進度回報"
            boolean permission_modify_main_status = isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_proc_status);
            /*是否開放以下功能
            1.修改狀況說明 job_modify_content
            2.修改工作註記 job_modify_tag
            3.修改工作時間 job_modify_dttm
            4.修改工作地點 job_modify_location
            */
            boolean permission_modify_job_follow_items = (isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_content) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_tag) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_dttm) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_modify_location));
            /*是否開放以下功能
            1.工作移轉 job_user_transfer
            2.工作新增指定人 job_user_add
            3.工作移除指定人 job_user_del
            */
            boolean permission_modify_job_user = (isUserPermissionEnable(ItemPermission.PermissionKey.job_user_transfer) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_user_add) ||
                    isUserPermissionEnable(ItemPermission.PermissionKey.job_user_del));
            //"加入工作簿"
            boolean permission_add_work_book = isUserPermissionEnable(ItemPermission.PermissionKey.equ_job_add_self);

            //巡檢單加入工作簿
            boolean permission_add_patrol_inspection = isUserPermissionEnable(ItemPermission.PermissionKey.job_add_patrol_inspection);
            // For a patrol inspection job, copy also needs the patrol-inspection permission, and
            // renew is never offered.
            if (isPiJob) {
                permission_copy_job = (permission_copy_job && permission_add_patrol_inspection);
                permission_renew_job = false;
            }

            // Every JobMoreList value except none is tested, and the entries are added in enum
            // order.
            for (JobMoreList oJobMoreList : JobMoreList.values()) {
                boolean show_now_item = false;
                if (oJobMoreList == JobMoreList.none) continue;//略過none

                switch (oFunSet) {
                    case ShowMoreForWork: {
                        show_now_item = true;
                        if (!permission_cancel_job && oJobMoreList == JobMoreList.JobCancel) {
                            show_now_item = false;
                        }
                        if (!permission_send_back_job && oJobMoreList == JobMoreList.SendBackJob) {
                            show_now_item = false;
                        }
                        if (!permission_copy_job && oJobMoreList == JobMoreList.CopyTask) {
                            show_now_item = false;
                        }
                        if (!permission_renew_job && oJobMoreList == JobMoreList.JobRenew) {
                            show_now_item = false;
                        }
                        //工作進度
                        if (!permission_modify_main_status && oJobMoreList == JobMoreList.UpdateJobProcStatus) {
                            show_now_item = false;
                        }
                        //工作狀態 - 已完工/關帳 不能 其他修改
                        if (ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) &&
                                (oJobMoreList == JobMoreList.JobCancel || oJobMoreList == JobMoreList.JobAssignChange || oJobMoreList == JobMoreList.JobChangeInfo)) {
                            show_now_item = false;
                        }
                        //工作其他資訊修改
                        if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) &&
                                !permission_modify_job_follow_items &&
                                oJobMoreList == JobMoreList.JobChangeInfo) {
                            show_now_item = false;
                        }
                        //移轉工作/移除指定人/新增指定人
                        if (!ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()) &&
                                !permission_modify_job_user &&
                                oJobMoreList == JobMoreList.JobAssignChange) {
                            show_now_item = false;
                        }
                        //工作打回/更新進度回報/追加(延續)工作
                        if (show_now_item && (oJobMoreList == JobMoreList.SendBackJob ||
                                oJobMoreList == JobMoreList.UpdateJobProcStatus ||
                                oJobMoreList == JobMoreList.JobRenew)) {
                            if (is_manager && itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) &&
                                    (oJobMoreList == JobMoreList.SendBackJob)) {
                                show_now_item = true;
                            } else
                            if ((itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) &&
                                    oJobMoreList == JobMoreList.UpdateJobProcStatus) ||
                                    (itemJobsInfo.getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.F.getCode()) &&
                                            oJobMoreList == JobMoreList.JobRenew)) {
                                show_now_item = true;
                            } else {
                                show_now_item = false;
                            }
                        }
                        //加入工作簿&庫存功能不顯示
                        if (oJobMoreList == JobMoreList.JobAssignAddSelf ||
                                oJobMoreList == JobMoreList.StockQuery) {
                            show_now_item = false;
                        }
                    }
                    break;
                    // Assign mode offers only add-to-workbook, and only with the equ_job_add_self
                    // permission.
                    case ShowMoreForAssign: {
                        show_now_item = false;
                        //加入工作簿
                        if (permission_add_work_book && oJobMoreList == JobMoreList.JobAssignAddSelf) {
                            show_now_item = true;
                        }
                    }
                    break;
                }

                if (show_now_item) {
                    ItemListData oItemListData = new ItemListData();
                    JSONArray jsonArray = new JSONArray();
                    // The key is the enum index as text, so the selection handler can map the
                    // chosen row back to its JobMoreList value.
                    oItemListData.setKey(String.valueOf(oJobMoreList.getIndex()));
                    jsonArray.put(getResources().getString(oJobMoreList.getStringID()));
                    oItemListData.setSubject(jsonArray);
                    oItemListData.setIsSelect(false);
                    oItemListData.setImageID(oJobMoreList.getImageID());
                    lstDataListItem_More.add(oItemListData);
                }
            }
        }
        //==========================================================================================
        //檢查是否需要顯示客戶功能 start---
        //客製化功能
        boolean show_custom_vedan = false;
        // Stock query depends only on the custom rule. It is added even when the function group
        // above was hidden.
        if (isUserPermissionEnable(ItemPermission.PermissionKey.customized_rule)) {
            String sCustomized_rule = getUserPermissionValue(ItemPermission.PermissionKey.customized_rule);
            if (sCustomized_rule.contains("custom_vedan")) {
                show_custom_vedan = true;
            }
        }
        //檢查是否需要顯示客戶功能 end---
        if (show_custom_vedan) {
            JobMoreList oJobMoreList = JobMoreList.StockQuery;
            ItemListData oItemListData = new ItemListData();
            JSONArray jsonArray = new JSONArray();
            oItemListData.setKey(String.valueOf(oJobMoreList.getIndex()));
            jsonArray.put(getResources().getString(oJobMoreList.getStringID()));
            oItemListData.setSubject(jsonArray);
            oItemListData.setIsSelect(false);
            oItemListData.setImageID(oJobMoreList.getImageID());
            lstDataListItem_More.add(oItemListData);
        }
        //==========================================================================================

        if (lstDataListItem_More != null && lstDataListItem_More.size() > 0) {
            //功能按鈕如果有項目，才放出來
            rlRight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
            rlRight.setVisibility(View.INVISIBLE);
        }
    }

    private void setListener() {
        //客戶電話
        ivCustPhone.setOnClickListener(objectClickListener);
        //查看客戶資訊
        ivCustInfo.setOnClickListener(objectClickListener);
        //設備資訊
        ivEquInfo.setOnClickListener(objectClickListener);
        //合約資訊
        ivContractInfo.setOnClickListener(objectClickListener);
        //工單資訊
        ivJobId.setOnClickListener(objectClickListener);
        //地點
        ivLocation.setOnClickListener(objectClickListener);
        //表單查詢
        btnFormQuery.setOnClickListener(objectClickListener);
        //訊息
        btnMessage.setOnClickListener(objectClickListener);
        //批次下載圖檔
        btnBatchDownloadImage.setOnClickListener(objectClickListener);
        //取得圖片
        btnGetAllImage.setOnClickListener(objectClickListener);
        //多筆附件
        llFileAttachMulti.setOnClickListener(objectClickListener);
        //巡檢路線
        ivPiRoute.setOnClickListener(objectClickListener);
        //檔案附件
        mFileViewObject.setListener(new FileViewContainer.FileTransferViewManager.FileTransferListener() {
            @Override
            public void onCreateFileViewFinish(View newView) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreateFileViewFinish");
                ItemAppFile oItemAppFile = (ItemAppFile) newView.getTag(R.id.tag_item);
                // An empty trace_sn means a job-level file, which goes into the single container.
                // Any other file goes into the container registered for its trace note in
                // mapNoteAttach, so that container must already be in the map.
                if (oItemAppFile.getFile_trace_sn().equalsIgnoreCase("")) {
                    llFileAttachSingle.addView(newView);
                } else {
                    LinearLayout llFileAttach = (LinearLayout) mapNoteAttach.get(oItemAppFile.getFile_trace_sn());
                    llFileAttach.addView(newView);
                }
                //圖檔處理
                ImageView ivThumb = (ImageView) newView.findViewById(R.id.fragment_file_transmission_ivThumb);
                // Only files whose thumbnail is visible get an image load entry. Other files are
                // just added to their container.
                if (ivThumb != null) {
                    if (ivThumb.getVisibility() == View.VISIBLE) {
                        String file_id;
                        Drawable dImg;
                        //取得附件資料
                        ItemAppFile mItemAppFile = (ItemAppFile) newView.getTag(R.id.tag_item);
                        //建立 ItemTraceNoteAtt 資料
                        ItemTraceNoteAtt oItemTraceNoteAtt = new ItemTraceNoteAtt();
                        oItemTraceNoteAtt.setFile_id(mItemAppFile.getFile_id());
                        oItemTraceNoteAtt.setAtt_thumbnail(mItemAppFile.getAtt_url());
                        oItemTraceNoteAtt.setAtt_desc(mItemAppFile.getAtt_desc());
                        oItemTraceNoteAtt.setApp_is_download_tb("N");
                        oItemTraceNoteAtt.setAtt_path("");
                        //檢核是否存在本機資料夾，沒有則為後續的作業
                        file_id = mItemAppFile.getFile_id();
                        boolean isDownImgSuccess = false;
                        // A thumbnail counts as downloaded when a file named by file_id exists in
                        // the small-photo folder.
                        String _path = imageFileUtility.getSmallPhotoPath() + "/" + file_id;
                        if (ImageFileUtility.fileExists(_path)) {
                            isDownImgSuccess = true;
                        }
                        //給予物件
                        ItemLoadImage mItemLoadImage = new ItemLoadImage();
                        mItemLoadImage.setFunctionType(ItemLoadImage.emFunctionType.isTraceNoteAtt);
                        mItemLoadImage.setItemAtt(oItemTraceNoteAtt);
                        mItemLoadImage.setView(ivThumb);
                        //檢查是否有下載
                        try {
                            // A cached thumbnail is shown right away and marked finished, so
                            // runGetImageProcess will not fetch it again.
                            if (isDownImgSuccess) {//有下載過圖片
                                oItemTraceNoteAtt.setAtt_path(file_id);
                                oItemTraceNoteAtt.setApp_is_download_tb("Y");
                                dImg = imageFileUtility.getSmallDrawable(file_id);//顯示指定ImageView控制項目(取得下載圖片)
                                mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            } else {//還沒下載過圖片
                                dImg = mContext.getResources().getDrawable(R.drawable.loadingimg);
                                mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                            }
                        } catch (OutOfMemoryError e) {
                            dImg = mContext.getResources().getDrawable(R.drawable.loadfail);
                            mItemLoadImage.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                        }
                        ivThumb.setImageDrawable(dImg);
                        // The tag holds the index this entry is about to get. For example, with 3
                        // entries already in the list the tag is "3", which matches the position
                        // after the add below.
                        ivThumb.setTag(R.id.tag_img_load_id, String.valueOf(lstItemLoadImage.size()));
                        ivThumb.setTag(R.id.tag_image_view_original, null);
                        lstItemLoadImage.add(mItemLoadImage);
                        //執行抓取圖片作業
                        runGetImageProcess();
                    }
                }
            }

            @Override
            public void onCreateUploadViewFinish(View newView) {

            }

            @Override
            public void onFileClick(String file_id) {
                ItemAppFile mItemAppFile;
                String err_msg = "";
                mItemAppFile = getItemAppFile(file_id);
                //====開啟檔案===================================
                if (mItemAppFile != null) {
                    if (mItemAppFile.getFile_id().equalsIgnoreCase(file_id)) {
                        if (ImageFileUtility.checkFileInCache(schedule_manage_detail.this,
                                file_id, mItemAppFile.getFile_name())) {
                            showAttachAction(schedule_manage_detail.this, mItemAppFile);
                        } else if (isEmptyString(mItemAppFile.getAtt_url())) {//未連結至網路位址
                            // is_finish stops the source path from being tried once a cache path
                            // was found, even when copying from that cache path failed.
                            boolean is_finish = false;
                            if (!isEmptyString(mItemAppFile.getFile_cache_path()) && ImageFileUtility.fileExists(mItemAppFile.getFile_cache_path())) {
                                if (callCopyAttachToCache(schedule_manage_detail.this, mItemAppFile, mItemAppFile.getFile_cache_path())) {
                                    showAttachAction(schedule_manage_detail.this, mItemAppFile);
                                } else {
                                    err_msg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                }
                                is_finish = true;
                            }
                            if (!is_finish) {
                                if (!isEmptyString(mItemAppFile.getFile_source_path()) && ImageFileUtility.fileExists(mItemAppFile.getFile_source_path())) {
                                    if (callCopyAttachToCache(schedule_manage_detail.this, mItemAppFile, mItemAppFile.getFile_source_path())) {
                                        showAttachAction(schedule_manage_detail.this, mItemAppFile);
                                    } else {
                                        err_msg = getResources().getString(R.string.err_msg_FileAttachProcessError);
                                    }
                                } else {
                                    err_msg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                                }
                            }
                        } else {
                            //下載遠端檔案
                            callDownloadAttach(mItemAppFile);
                        }
                    }
                } else {
                    err_msg = getResources().getString(R.string.err_msg_FileAttachNotExist);
                }
                // Only one error is shown, as a toast, after all branches have run.
                if (!isEmptyString(err_msg)) {
                    showToast(err_msg);
                }
            }

            @Override
            public void onFileDataEditClick(View childRoot, String file_id) {

            }

            @Override
            public void onProgressBarFinish(String file_id, int backColor) {

            }

            @Override
            public void onProgressBarClick(String file_id) {

            }

            @Override
            public void onProgressBarError(String file_id, String error_msg) {

            }

            @Override
            public void onImageThumbClick(ItemAppFile item) {
                try {
                    LinearLayout tempLinearLayout = null;
                    // A null or blank trace_sn selects the job-level container, which is the same
                    // rule that placed the view when it was created.
                    if (item.getFile_trace_sn() == null || item.getFile_trace_sn().trim().length() == 0) {
                        tempLinearLayout = llFileAttachSingle;
                    } else {
                        tempLinearLayout = (LinearLayout) mapNoteAttach.get(item.getFile_trace_sn());
                    }
                    if (tempLinearLayout != null) {
                        int current_index = 0;

                        List<TraceImageWrapper> imageWrappers = new ArrayList<>();
                        for (int i = 0; i < tempLinearLayout.getChildCount(); i++) {

                            //取得子項目的附件資料
                            View childView = tempLinearLayout.getChildAt(i);
                            ItemAppFile childItem = (ItemAppFile) childView.getTag(R.id.tag_item);
                            ImageView ivThumb = (ImageView) childView.findViewById(R.id.fragment_file_transmission_ivThumb);
                            // Children without file data or without a visible thumbnail are
                            // skipped, and they take no slot in the viewer list.
                            if (childItem == null || ivThumb == null) continue;
                            if (ivThumb.getVisibility() != View.VISIBLE) continue; //不可顯示項目
                            // current_index counts only the thumbnails kept so far. For example,
                            // if the tapped file is the third visible thumbnail and a hidden child
                            // comes before it, the index is 2.
                            if (imageWrappers.isEmpty() && item.getFile_id().equals(childItem.getFile_id())) {
                                current_index = 0;
                            } else if (item.getFile_id().equals(childItem.getFile_id())) {
                                current_index = imageWrappers.size();
                            }
                            TraceImageWrapper traceImageWrapper = TraceImageHelper.buildWrapperForViewer(childItem, ItemTraceNote.NoteType.JobReport, imageFileUtility);
                            imageWrappers.add(traceImageWrapper);

                        }
                        // The viewer opens only if at least one visible image was found.
                        if (!imageWrappers.isEmpty()) {
                            Handler handler = new Handler();
                            DialogBigImageController dialogBigImageController = new DialogBigImageController(mContext, imageWrappers, current_index, imageFileUtility, appMain,
                                    handler, alertDialogHelper, 0);
                            dialogBigImageController.showDialog();
                        }
                    }
                } catch (Exception e) {
                    TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "[R-5136] onImageThumbClick error: " + e.getMessage());
                }
            }
        });
    }
}
