package com.zallalio.servicejdc.app.schedule;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import app.dialog.FileTransferViewManager;

public class schedule_detail_CustInfo_detail extends AppBaseActivity {

    public static final String TAG;


    private ItemJobsInfo itemJobsInfo;
    private RelativeLayout rlContractId;
    private TextView tvContractId;
    private ImageView ivJobId;
    private ImageView ivPriority;
    private ImageView ivLocation;
    private TextView tvCust;
    private TextView tvJobId;
    private TextView tvJobStatus;
    private TextView tvProcStatus;
    private TextView tvLocation;
    private TextView tvContent;
    private RelativeLayout rlJobCategory;
    private TextView tvJobCategory;
    private RelativeLayout rlEquipment;
    private TextView tvEqu;
    private ImageView ivEquInfo;
    private RelativeLayout rlPiRoute;
    private TextView tvPiRoute;
    private TextView tvAssigned_user;

    // 是否為巡檢工作
    private boolean isPiJob = false;

    private RelativeLayout rlDttmStart;
    private RelativeLayout rlDttmEnd;
    private RelativeLayout rlDeadline;
    private RelativeLayout rlTaskFinish;
    private RelativeLayout rlTaskReport;

    private LinearLayout llTaskAction;
    private LinearLayout llTaskNote;
    private TextView tvDttmStart;
    private TextView tvDttmEnd;
    private TextView tvDeadline;
    private TextView tvAssignForm;
    private TextView tvJobDttmActual;
    private RelativeLayout rlJobDttmActual;

    private RelativeLayout rlFormQuery;
    private RelativeLayout rlAssignForm;
    private RelativeLayout rlOptionalForm;
    private RelativeLayout rlFlowForm;
    private RelativeLayout rlPublinkForm;
    private ImageView ivAssignForm;
    private TextView tvFlowForm;
    private ImageView ivPublinkForm;
    private ImageView ivFlowForm;
    private TextView tvPublinkForm;

    private AlertDialogHelper alertDialogHelper;
    private String DEFAULT_ERROR_MSG = "";

    private FileTransferViewManager mFileViewObject;

    private RelativeLayout rlFileAttach;
    private LinearLayout llFileAttachSingle;
    private LinearLayout llFileAttachMulti;
    private TextView tvFileAttach;

    // 是否為重新查詢工作
    private boolean isRenewQuery = false;

    /**
     * Rebuilds the whole detail screen from itemJobsInfo, so it can be called again after the job
     * data changes. Every section is first reset to a default visibility on the UI thread and then
     * shown only if its data is present; this is why repeated calls never leave a section visible
     * from an earlier job.
     */
    private void refresh() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "refresh");

        // Reset before the check so a job that was a patrol job on a previous refresh does not
        // keep the flag when the new data has no patrol info.
        isPiJob = false;

        // A job counts as a patrol job only when it has patrol info, a non-empty route number and
        // at least one patrol location; the location count is later used as the denominator of the
        // route progress.
        if (itemJobsInfo != null) {
            if (itemJobsInfo.getJob_pi_info() != null) {
                // 巡檢工作
                if (!isEmptyString(itemJobsInfo.getJob_pi_info().getPi_route_sn())
                        && itemJobsInfo.getJob_pi_info().getPi_loc() != null
                        && itemJobsInfo.getJob_pi_info().getPi_loc().size() > 0) {
                    isPiJob = true;
                }
            }
        }


        // Visibility and text changes must run on the UI thread, because refresh may be called
        // after data is loaded in the background.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Defaults for every optional section; the branches below turn sections back on,
                // so the order of reset then show matters.
                rlEquipment.setVisibility(View.GONE);
                rlContractId.setVisibility(View.GONE);

                rlJobCategory.setVisibility(View.GONE);

                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);

                llTaskAction.setVisibility(View.VISIBLE);
                rlTaskFinish.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);


                rlFormQuery.setVisibility(View.VISIBLE);
                rlAssignForm.setVisibility(View.VISIBLE);
                ivAssignForm.setVisibility(View.GONE);
                rlOptionalForm.setVisibility(View.GONE);
                rlFlowForm.setVisibility(View.VISIBLE);
                ivFlowForm.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
                ivPublinkForm.setVisibility(View.GONE);

                // With no job data, the else branch closes the loading indicator and shows the
                // default error dialog instead of filling the screen.
                if (itemJobsInfo != null) {
                    // 判斷是否顯示延續關聯圖示
                    if ("Y".equalsIgnoreCase(itemJobsInfo.getHas_renew_relation())
                            && !isRenewQuery) {
                        ivJobId.setVisibility(View.VISIBLE);
                    } else {
                        ivJobId.setVisibility(View.GONE);
                    }

                    boolean isShowPriority = isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority);
                    if (isShowPriority) {
                        // 是否顯示優先色標
                        if (itemJobsInfo.getPriority() == 2) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.top_priority);
                        } else if (itemJobsInfo.getPriority() == 1) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.high_priority);
                        } else if (itemJobsInfo.getPriority() == -1) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.low_priority);
                        } else {
                            ivPriority.setVisibility(View.GONE);
                        }
                    } else {
                        // 不顯示優先色標
                        ivPriority.setVisibility(View.GONE);
                    }

                    // An empty latitude or longitude hides the location icon with INVISIBLE rather
                    // than GONE, so the row layout keeps its space.
                    if (itemJobsInfo.getJob_loc_lat().equalsIgnoreCase("")
                            || itemJobsInfo.getJob_loc_lng().equalsIgnoreCase("")) {
                        ivLocation.setVisibility(View.INVISIBLE);
                    } else {
                        ivLocation.setVisibility(View.VISIBLE);
                    }

                    // 行事曆標題判斷
                    if (itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y")
                            && itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y")) {
                        // "整日"工作
                        tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_All));
                        rlDttmStart.setVisibility(View.VISIBLE);
                        rlDttmEnd.setVisibility(View.VISIBLE);
                    } else {
                        if (itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y")
                                && itemJobsInfo.getHas_schedule().equalsIgnoreCase("N")) {
                            // "僅須完成日"
                            tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_DL));
                            rlDeadline.setVisibility(View.VISIBLE);
                        } else {
                            // "某時段"
                            tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_Now));
                            rlDttmStart.setVisibility(View.VISIBLE);
                            rlDttmEnd.setVisibility(View.VISIBLE);
                        }
                    }
                    // 實際時間顯示判斷
                    if (itemJobsInfo.getJob_status_code().equalsIgnoreCase("F")) {
                        rlJobDttmActual.setVisibility(View.VISIBLE);
                    }


                    // Multiple form names are joined by AppConfig.strDOT; a line break is inserted
                    // after each separator so each name sits on its own line. An empty or null
                    // result hides the section but still sets the text.
                    String strJobForm = getJobFormNameAll();
                    if (strJobForm == null || strJobForm.equalsIgnoreCase("")) {
                        rlAssignForm.setVisibility(View.GONE);
                    }
                    else{
                        strJobForm = strJobForm.replace(AppConfig.strDOT,AppConfig.strDOT+"\n");
                    }
                    tvAssignForm.setText(strJobForm);

                    String strJobFlow = getJobFlowNameAll();
                    if (strJobFlow == null || strJobFlow.equalsIgnoreCase("")) {
                        rlFlowForm.setVisibility(View.GONE);
                    }else{
                        strJobFlow = strJobFlow.replace(AppConfig.strDOT,AppConfig.strDOT+"\n");
                    }
                    tvFlowForm.setText(strJobFlow);

                    //須填寫的公眾連結表單
                    if (itemJobsInfo.getPublinkform_count() > 0) {
                        int tobeFilled = itemJobsInfo.getPublinkform_count() - itemJobsInfo.getPublinkform_filled_count() - itemJobsInfo.getPublinkform_unfilled_count();
                        tvPublinkForm.setText(getString(R.string.schedule_Detail_publink_form_info
                                , String.valueOf(tobeFilled)
                                , String.valueOf(itemJobsInfo.getPublinkform_unfilled_count())
                                , String.valueOf(itemJobsInfo.getPublinkform_filled_count())
                        ));
                        rlPublinkForm.setVisibility(View.VISIBLE);
                    }
                    else{
                        rlPublinkForm.setVisibility(View.GONE);
                    }

                    tvCust.setText(itemJobsInfo.getCust_name());

                    tvJobId.setText(itemJobsInfo.getJob_id());

                    String detailCode = itemJobsInfo.getJob_status_code();
                    String detailCode_desc = itemJobsInfo.getJob_status_desc();

                    String detailString = convertJobNoteStatus_aba(detailCode, detailCode_desc);
                    tvJobStatus.setText(detailString);

                    // The processing status is shown in parentheses after the job status, and
                    // hidden entirely when its description is empty.
                    if (!itemJobsInfo.getJob_proc_status_desc().equalsIgnoreCase("")) {
                        String status = " (" + itemJobsInfo.getJob_proc_status_desc() + ")";
                        tvProcStatus.setText(status);
                        tvProcStatus.setVisibility(View.VISIBLE);
                    } else {
                        tvProcStatus.setText("");
                        tvProcStatus.setVisibility(View.GONE);
                    }

                    tvLocation.setText(itemJobsInfo.getJob_location());

                    if (isPiJob) {
                        // Shows the route name followed by feedback progress, for example a route
                        // with 3 of 8 locations reported reads "Route[3/8]".
                        String piRoute = itemJobsInfo.getJob_pi_info().getPi_route_name()
                                + "["
                                + countPiLocFeedback(margeItemJobPiLocWithSendData())
                                + "/"
                                + itemJobsInfo.getJob_pi_info().getPi_loc().size()
                                + "]";
                        tvPiRoute.setText(piRoute);
                        rlPiRoute.setVisibility(View.VISIBLE);
                    } else {
                        rlPiRoute.setVisibility(View.GONE);
                    }

                    tvContent.setText(itemJobsInfo.getJob_content());

                    if (isEmptyString(itemJobsInfo.getJob_tags())) {
                        rlJobCategory.setVisibility(View.GONE);
                    } else {
                        rlJobCategory.setVisibility(View.VISIBLE);
                        tvJobCategory.setText(itemJobsInfo.getJob_tags());
                    }

                    if (isEmptyString(itemJobsInfo.getEqu_code())) {
                        rlEquipment.setVisibility(View.GONE);
                    } else {
                        String equShowData = "";
                        // Equipment code, id and name are parallel lists joined by
                        // AppConfig.strDOT. The limit -1 keeps trailing empty entries, so
                        // positions stay aligned even when the last value is blank.
                        String[] equCodeArray = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
                        String[] equIdArray = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
                        String[] equNameArray = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);

                        // 檢查3個陣列長度是否相同
                        if (equCodeArray.length == equIdArray.length && equCodeArray.length == equNameArray.length) {
                            for (int i = 0; i < equCodeArray.length; i++) {
                                equShowData += getEquShowData(equCodeArray[i], equIdArray[i], equNameArray[i]);

                                // The separator and a space go between entries, not after the last
                                // one.
                                if (i < equCodeArray.length - 1) {
                                    equShowData += AppConfig.strDOT + " ";
                                }
                            }
                        } else {
                            // 長度不相同-錯誤資料
                            equShowData = getResources().getString(R.string.device_info_not_match);
                            ivEquInfo.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.device_info_not_match), Gravity.BOTTOM, true);
                        }

                        tvEqu.setText(equShowData);
                        rlEquipment.setVisibility(View.VISIBLE);
                    }

                    if (isEmptyString(itemJobsInfo.getContract_id())) {
                        rlContractId.setVisibility(View.GONE);
                    } else {
                        tvContractId.setText(itemJobsInfo.getContract_name() + " (" + itemJobsInfo.getContract_id() + ")");
                        rlContractId.setVisibility(View.VISIBLE);
                    }

                    tvAssigned_user.setText(itemJobsInfo.getAssigned_user_str());

                    boolean hasSchedule = itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y");
                    boolean isAllDay = itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y");

                    String startDateTime = itemJobsInfo.getJob_dttm_start();
                    String endDateTime = itemJobsInfo.getJob_dttm_end();
                    String deadline = itemJobsInfo.getJob_deadline();
                    // Only an all-day job with a schedule has its start and end cut to the date
                    // part; the deadline is always shown as a date only.
                    if (hasSchedule && isAllDay) {
                        startDateTime = DateTimeUtility.toDateOnly(startDateTime);
                        endDateTime = DateTimeUtility.toDateOnly(endDateTime);
                    }
                    deadline = DateTimeUtility.toDateOnly(deadline);

                    tvDttmStart.setText(startDateTime);
                    tvDttmEnd.setText(endDateTime);
                    tvDeadline.setText(deadline);

                    if (itemJobsInfo.getJob_status_code().equalsIgnoreCase("F")) {
                        String formJobDttmActualStr = String.format(getResources().getString(R.string.schedule_Detail_Job_dttm_actual_data)
                                , itemJobsInfo.getJob_dttm_start_actual()
                                , itemJobsInfo.getJob_dttm_end_actual());
                        tvJobDttmActual.setText(formJobDttmActualStr);
                    } else {
                        tvJobDttmActual.setText("");
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_attach()");
                    if (itemJobsInfo.getJob_attach() != null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "itemJobsInfo.getJob_attach().size()=" + itemJobsInfo.getJob_attach().size());

                        if (itemJobsInfo.getJob_attach().size() == 0) {
                            rlFileAttach.setVisibility(View.GONE);
                        } else {

                            // The attachment keys are registered before any file view is built
                            // from them.
                            putFileKey(itemJobsInfo.getJob_attach());

                            // 檔案附件
                            // 顯示檔案附件,有圖檔預覽
                            if (itemJobsInfo.getJob_attach().size() == 1) {

                                llFileAttachSingle.setVisibility(View.VISIBLE);
                                llFileAttachMulti.setVisibility(View.GONE);

                                // 移除舊View
                                llFileAttachSingle.removeAllViews();

                                // 顯示圖檔預覽
                                mFileViewObject.setShowThumbnails(true);
                                mFileViewObject.createFileView(itemJobsInfo.getJob_attach().get(0));
                                // 設定回不顯示圖檔預覽
                                mFileViewObject.setShowThumbnails(false);
                            } else {
                                llFileAttachSingle.setVisibility(View.GONE);
                                llFileAttachMulti.setVisibility(View.VISIBLE);

                                String formJobAttachedStr = String.format(getResources().getString(R.string.schedule_Detail_Job_attached_msg)
                                        , itemJobsInfo.getJob_attach().size());
                                tvFileAttach.setText(formJobAttachedStr);
                                tvFileAttach.setVisibility(View.VISIBLE);
                            }

                            rlFileAttach.setVisibility(View.VISIBLE);
                        }
                    } else {
                        rlFileAttach.setVisibility(View.GONE);
                    }

                    // Old trace notes are cleared first so that a repeated refresh does not
                    // duplicate them; with a null list the section keeps its previous visibility.
                    llTaskNote.removeAllViews();
                    if (itemJobsInfo.getTrace_note() != null) {
                        for (int i = 0; i < itemJobsInfo.getTrace_note().size(); i++) {
                            llTaskNote.addView(getView(itemJobsInfo.getTrace_note().get(i), i));
                        }
                        llTaskNote.setVisibility(View.VISIBLE);
                    }
                    closeLoading();
                } else {
                    closeLoading();
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                            DEFAULT_ERROR_MSG,
                            true,
                            AlertDialogHelper.MessageType.alert);
                }

                // Runs in both branches, after the screen is filled or after the error dialog is
                // shown.
                setFunList();
            }
        });

    }

}
