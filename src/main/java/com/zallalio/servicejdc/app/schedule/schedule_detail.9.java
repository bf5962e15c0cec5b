package com.zallalio.servicejdc.app.schedule;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.dialog.FileTransferViewManager;
import callback.AttendCallback;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.ScheduleFlowGuard;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class schedule_detail extends AppBaseActivity implements AttendCallback {
    public static final String TAG;

	private RelativeLayout rlPiRoute,rlOptionalForm,rlTaskReport,rlTaskFinish,rlFormQuery,rlDttmStart,rlDttmEnd,rlDeadline,rlJobDttmActual,rlFileAttach,rlContractId,rlEquipment,rlJobCategory;
	private RelativeLayout rlAssignForm,rlFlowForm,rlPublinkForm;
	private TextView tvDttmStart,tvDttmEnd,tvJobDttmActual,tvContractId,tvEqu,tvJobCategory;
	private TextView tvDeadline,tvCust,tvJobId,tvJobStatus,tvProcStatus,tvLocation,tvContent,tvAssigned_user;
	private TextView tvFileAttach;
	private ItemJobsInfo itemJobsInfo;
	private ItemCustsInfo itemCustsInfo;
	private boolean isRefresh = false;
	private LinearLayout llTaskNote,llTaskAction;
	private LinearLayout llFileAttachSingle,llFileAttachMulti;
    private ImageView ivJobId, ivCustPhone, ivLocation, ivPriority, ivAssignForm, ivFlowForm,ivEquInfo;

    private Button btnTaskReport;
    private TextView tvPiRoute,tvAssignForm,tvFlowForm,tvPublinkForm;


    private Context mContext;
    private FileTransferViewManager mFileViewObject;
    private boolean isCanEditAssignForm = false;
    private boolean isCanEditFlowForm = false;
	
	private String strJOBSN = "";
	
	private AlertDialogHelper alertDialogHelper;
	private boolean isPiJob = false;

	//重新讀取工作資料，並在 UI 執行緒更新畫面
	private void refresh() {
		if(itemJobsInfo == null)
			return;
		isRefresh = true;
		// Reloads by job sn from the DB. If the job is gone this returns null, and the UI block
		// falls through to the deleted-job message branch.
		itemJobsInfo = AppUtility.baseDBHelper.getJobsInfo(itemJobsInfo.getJob_sn());
		isPiJob = false;
		// A job counts as a patrol job only with a route sn and at least one location. The display
		// code below reads getPi_loc().size() and the route name without further checks, so it
		// relies on this test.
		if(itemJobsInfo != null && itemJobsInfo.getJob_pi_info() != null && !isEmptyString(itemJobsInfo.getJob_pi_info().getPi_route_sn()) && itemJobsInfo.getJob_pi_info().getPi_loc() != null && itemJobsInfo.getJob_pi_info().getPi_loc().size() > 0) {
			isPiJob = true;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
                // Every optional row and edit flag is reset first so that a repeated refresh never
                // keeps visibility from an earlier job state. The checks below only switch rows
                // back on.
                isCanEditAssignForm = false;
                isCanEditFlowForm = false;
                rlEquipment.setVisibility(View.GONE);
                rlContractId.setVisibility(View.GONE);
                rlJobCategory.setVisibility(View.GONE);
                rlDttmStart.setVisibility(View.GONE);
                rlDttmEnd.setVisibility(View.GONE);
                rlDeadline.setVisibility(View.GONE);
                rlJobDttmActual.setVisibility(View.GONE);
                llTaskAction.setVisibility(View.GONE);
                rlTaskReport.setVisibility(View.GONE);
                rlTaskFinish.setVisibility(View.GONE);
                rlFormQuery.setVisibility(View.GONE);
                rlAssignForm.setVisibility(View.VISIBLE);
                ivAssignForm.setVisibility(View.GONE);

                rlOptionalForm.setVisibility(View.VISIBLE);
                rlFlowForm.setVisibility(View.VISIBLE);
                ivFlowForm.setVisibility(View.GONE);
                ivJobId.setVisibility(View.GONE);
                rlPublinkForm.setVisibility(View.GONE);
                if (itemJobsInfo != null) {

                    if (isUserPermissionEnable(ItemPermission.PermissionKey.job_show_priority)) {
                        // The priority values map to icons: 2 is top, 1 is high, and -1 is low.
                        // Any other value hides the icon, as does lacking the priority permission.
                        if (itemJobsInfo.getPriority() == 2) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.top_priority);
                        } else if(itemJobsInfo.getPriority() == 1) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.high_priority);
                        }else if(itemJobsInfo.getPriority() == -1) {
                            ivPriority.setVisibility(View.VISIBLE);
                            ivPriority.setImageResource(R.drawable.low_priority);
                        } else {
                            ivPriority.setVisibility(View.GONE);
                        }
                    } else {
                        ivPriority.setVisibility(View.GONE);
                    }
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getHas_renew_relation(),"Y"))
                        ivJobId.setVisibility(View.VISIBLE);
                    // The phone and location icons use INVISIBLE rather than GONE, so they keep
                    // their layout space when there is nothing to act on.
                    if(itemCustsInfo != null && itemCustsInfo.getPhones() != null && itemCustsInfo.getPhones().size() > 0){
                        ivCustPhone.setVisibility(View.VISIBLE);
                    }else{
                        ivCustPhone.setVisibility(View.INVISIBLE);
                    }
                    if(!isEmptyString(itemJobsInfo.getJob_loc_lat()) && !isEmptyString(itemJobsInfo.getJob_loc_lng())){
                        ivLocation.setVisibility(View.VISIBLE);
                    }else{
                        ivLocation.setVisibility(View.INVISIBLE);
                    }
                    //設備代碼 & 設備編碼 & 設備名稱 需一1 對 1 對 1 一一對應
                    if(isEmptyString(itemJobsInfo.getEqu_code())){
                        rlEquipment.setVisibility(View.GONE);
                    }
                    else{
                        String equText = "";
                        // The limit of -1 keeps trailing empty fields, so "a,b," splits into three
                        // parts. Code, ID and name are then compared by count, and a trailing
                        // separator still counts as a position.
                        String[] asEquCode = itemJobsInfo.getEqu_code().split(AppConfig.strDOT, -1);
                        // getEqu_id() and getEqu_name() are split without a null check, so they
                        // must be non-null whenever getEqu_code() is non-empty.
                        String[] asEquID = itemJobsInfo.getEqu_id().split(AppConfig.strDOT, -1);
                        String[] asEquName = itemJobsInfo.getEqu_name().split(AppConfig.strDOT, -1);
                        // The three lists are paired by index. On a count mismatch the mismatch
                        // message replaces the equipment text and the info icon is hidden, so no
                        // partial pairing is ever shown.
                        if(asEquCode.length != asEquID.length || asEquCode.length != asEquName.length){
                            equText = getResources().getString(R.string.device_info_not_match);
                            ivEquInfo.setVisibility(View.GONE);
                            showToast(getResources().getString(R.string.device_info_not_match), Gravity.BOTTOM, true);
                        }
                        else{
                            for(int i=0; i<asEquCode.length; i++){
                                equText += getEquShowData(asEquCode[i],asEquID[i],asEquName[i]);
                                if(i<asEquCode.length-1)
                                    equText +=  AppConfig.strDOT + " ";
                            }
                        }
                        tvEqu.setText(equText);

                        rlEquipment.setVisibility(View.VISIBLE);
                    }
                    //契約
                    if(isEmptyString(itemJobsInfo.getContract_id())){
                        rlContractId.setVisibility(View.GONE);
                    }
                    else{
                        tvContractId.setText(itemJobsInfo.getContract_name()+" ("+itemJobsInfo.getContract_id()+")");
                        rlContractId.setVisibility(View.VISIBLE);
                    }
                    // An all-day job with a schedule shows its start and end. An all-day job
                    // without a schedule shows only the deadline. Every other combination shows
                    // start and end with the current title.
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getIs_all_day_job(),"Y") && isStringEqualsIgnoreCase(itemJobsInfo.getHas_schedule(),"Y")) {
                        tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_All));
                        rlDttmStart.setVisibility(View.VISIBLE);
                        rlDttmEnd.setVisibility(View.VISIBLE);
                    }else if(isStringEqualsIgnoreCase(itemJobsInfo.getIs_all_day_job(),"Y") && isStringEqualsIgnoreCase(itemJobsInfo.getHas_schedule(),"N")
                            ) {//有期限無指派
                        tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_DL));
                        rlDeadline.setVisibility(View.VISIBLE);
                    }else{
                        tvHeadTitle.setText(getResources().getString(R.string.schedule_Detail_Title_Now));
                        rlDttmStart.setVisibility(View.VISIBLE);
                        rlDttmEnd.setVisibility(View.VISIBLE);
                    }

                    if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), "F")) {
                        rlJobDttmActual.setVisibility(View.VISIBLE);
                    }

                    if (itemJobsInfo.getJob_forms() != null && itemJobsInfo.getJob_forms().length() > 0) {

                        // When closing is separated from specified forms, assigned forms stay
                        // editable in every status except C and DEL, even with no report or close
                        // right. Otherwise they need a report or close right and an unfinished
                        // job.
                        if (isTaskClosedWithSpecifiedFormSeparated()) {
                            if (!isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), ItemJobsInfo.JobStatusCode.C.getCode()) &&
                                    !isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), ItemJobsInfo.JobStatusCode.DEL.getCode())
                                    ) {
                                isCanEditAssignForm = true;
                                ivAssignForm.setVisibility(View.VISIBLE);
                            }
                        }else if ((isStringEqualsIgnoreCase(itemJobsInfo.getCan_reportback(), "Y") || isStringEqualsIgnoreCase(itemJobsInfo.getCan_close(), "Y")) &&
                                !ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code())) {
                            isCanEditAssignForm = true;
                            ivAssignForm.setVisibility(View.VISIBLE);
                        }
                    }

                    if (itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() > 0) {
                        // Flow forms need a report or close right, and the job must not be in
                        // status C or DEL.
                        if ((isStringEqualsIgnoreCase(itemJobsInfo.getCan_reportback(), "Y") || isStringEqualsIgnoreCase(itemJobsInfo.getCan_close(), "Y")) &&
                                !isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), ItemJobsInfo.JobStatusCode.C.getCode()) &&
                                !isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), ItemJobsInfo.JobStatusCode.DEL.getCode())) {
                            isCanEditFlowForm = true;
                            ivFlowForm.setVisibility(View.VISIBLE);
                        }
                    }
                    if (itemJobsInfo.getPublinkform_count() > 0
                            ) {
                        // Forms neither filled nor unfilled are shown as assigned. For example, 10
                        // total, 3 filled and 4 unfilled gives 7. If the filled and unfilled
                        // counts add up to more than the total, this value goes negative.
                        int iAssign_count = itemJobsInfo.getPublinkform_count() - itemJobsInfo.getPublinkform_filled_count() - itemJobsInfo.getPublinkform_unfilled_count();
                        tvPublinkForm.setText(getString(R.string.schedule_Detail_publink_form_info,
                                String.valueOf(iAssign_count), String.valueOf(itemJobsInfo.getPublinkform_unfilled_count()), String.valueOf(itemJobsInfo.getPublinkform_filled_count())));
                        rlPublinkForm.setVisibility(View.VISIBLE);
                    } else {
                        rlPublinkForm.setVisibility(View.GONE);
                    }
					//報告按鈕顯示控制
                    boolean isReport = false,isClose = false;
                    isReport = isStringEqualsIgnoreCase(itemJobsInfo.getCan_reportback(),"Y") && !ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code());
                    isClose = isStringEqualsIgnoreCase(itemJobsInfo.getCan_close(),"Y") && !ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code());
                    //未設定可否結案時，依可否報告決定
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getCan_close(),"") && !ItemJobsInfo.isFinishJob(itemJobsInfo.getJob_status_code()))
                        isClose = isReport;
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"refresh.job_report_customize01："+isUserPermissionEnable(ItemPermission.PermissionKey.job_report_customize01));
                    //有 job_report_customize01 權限且為第一次報告時，不顯示結案
                    if(isUserPermissionEnable(ItemPermission.PermissionKey.job_report_customize01) && isFirstReport())
                        isClose = false;

                    if(isReport)
                        rlTaskReport.setVisibility(View.VISIBLE);
                    if(isClose)
                        rlTaskFinish.setVisibility(View.VISIBLE);
                    if(isReport || isClose)
                        llTaskAction.setVisibility(View.VISIBLE);
                    //已完成或已結案時顯示表單查詢
                    if(isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(),"F") || isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(),"C")){
                        llTaskAction.setVisibility(View.VISIBLE);
                        rlFormQuery.setVisibility(View.VISIBLE);
                    }
                    String strMsg = "";
                    if(itemJobsInfo.getLstItemFlowforms() != null){
                        if(itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() != 0) {
                            HashMap<String, Integer> hmForm = new HashMap<String, Integer>();
                            String strForm_id = "",strForm_name = "";
                            int iFormFinish = 0;
                            for (ItemFlowforms itemFlowforms : itemJobsInfo.getLstItemFlowforms()) {
                                if (!hmForm.containsKey(itemFlowforms.getForm_id())) {
                                    hmForm.put(itemFlowforms.getForm_id(), 0);
                                    strForm_name = itemFlowforms.getForm_name();
                                    strForm_id = itemFlowforms.getForm_id();
                                }
                                //計算已填單數量
                                String strforms_bpm_status = itemFlowforms.getStrForm_bpm_status();
                                // Counts a flow form as filled only when its BPM status is
                                // non-empty and is neither "4" nor "5". The counter for a form id
                                // is raised per filled entry, and iFormFinish goes up only when
                                // that counter first reaches 1, so iFormFinish counts distinct
                                // form ids with at least one filled entry, not filled entries.
                                if(!"".equals(strforms_bpm_status) && !"4".equals(strforms_bpm_status) && !"5".equals(strforms_bpm_status)) {
                                    hmForm.put(itemFlowforms.getForm_id(), hmForm.get(itemFlowforms.getForm_id()) + 1);
                                    if (hmForm.get(itemFlowforms.getForm_id()) == 1)
                                        iFormFinish++;
                                }
                            }
                            // With more than one flow form type only counts are shown. With
                            // exactly one, its name is shown: the DB name first, then the list
                            // name, then the raw id as the last fallback.
                            if (hmForm.size() > 1) {//表單類型大於一種
                                strMsg = String.format(getResources().getString(R.string.schedule_detail_assign_flows_msg), String.valueOf(hmForm.size()));
                                strMsg += String.format(getResources().getString(R.string.schedule_detail_flows_is_finish_s_msg), String.valueOf(iFormFinish));
                            } else {//表單類型只有一種
                                String strFormName = AppUtility.baseDBHelper.getFormName(strForm_id);
                                if (!isEmptyString(strFormName)) {
                                    strForm_name = strFormName;
                                }
                                if (isEmptyString(strForm_name))
                                    strForm_name = strForm_id;
                                strMsg = strForm_name;
                                // hmForm holds strForm_id here because the list is non-empty and
                                // the last new id was recorded, so the get never returns null.
                                if (hmForm.get(strForm_id) > 0)//表單已填
                                    strMsg += getResources().getString(R.string.schedule_detail_flows_is_finish_msg);
                            }
                        }
                        else
                            rlFlowForm.setVisibility(View.GONE);
                    }else
                        rlFlowForm.setVisibility(View.GONE);
                    tvFlowForm.setText(strMsg);

                    // The assigned form list is rebuilt without the forms excluded for this job
                    // and written back to itemJobsInfo. The counts, names and visibility below use
                    // the filtered list. Entries that cannot be read as strings are dropped
                    // silently.
                    if(itemJobsInfo.getJob_forms() != null){
                        strMsg = "";
                        JSONArray jsonArrFormIDList = new JSONArray();
                        //重新整理指派表單清單
                        for( int iFormsPos = 0 ; iFormsPos < itemJobsInfo.getJob_forms().length() ; iFormsPos++ ){
                            try {
                                if (!AppUtility.baseDBHelper.isJobFormExcluded(itemJobsInfo.getJob_sn(),itemJobsInfo.getJob_forms().getString(iFormsPos)))
                                    jsonArrFormIDList.put(itemJobsInfo.getJob_forms().getString(iFormsPos));
                            } catch (JSONException e) {

                            }
                        }
                        itemJobsInfo.setJob_forms(jsonArrFormIDList);
                        if(itemJobsInfo.getJob_forms().length()>1) {
                            strMsg += String.format(getResources().getString(R.string.schedule_detail_assign_forms_msg), String.valueOf(itemJobsInfo.getJob_forms().length()));
                            if(isTaskClosedWithSpecifiedFormSeparated()){
                                int iSpecifiedForms = getUploadedSpecifiedFormCount();
                                if(iSpecifiedForms > 0)
                                    strMsg += String.format(getResources().getString(R.string.schedule_detail_flows_is_finish_s_msg), String.valueOf(iSpecifiedForms));
                            }
                        }
                        else {
                            // Reached with zero or one form after filtering. getJobFormName(0) is
                            // called even when the list is empty, and that case then hides the
                            // row.
                            strMsg = getJobFormName(0);
                            if(isTaskClosedWithSpecifiedFormSeparated() && isSpecifiedFormUploaded(getJobFormID(0))){
                                strMsg += getResources().getString(R.string.schedule_detail_flows_is_finish_msg);
                            }
                        }
                        // The row stays visible with text when exactly one form remains. It is
                        // hidden only when filtering leaves none.
                        if(itemJobsInfo.getJob_forms().length()==0)
                            rlAssignForm.setVisibility(View.GONE);
                    }else{
                        rlAssignForm.setVisibility(View.GONE);
                        strMsg = "";
                    }
                    tvAssignForm.setText(strMsg);
                    setCount();
                    tvCust.setText(itemJobsInfo.getCust_name());
                    tvJobId.setText(itemJobsInfo.getJob_id());
                    String jobStatusDesc = convertJobNoteStatus_aba(itemJobsInfo.getJob_status_code(), itemJobsInfo.getJob_status_desc());
                    tvJobStatus.setText(jobStatusDesc);

                    if(!isEmptyString(itemJobsInfo.getJob_proc_status_desc())){
                        String strJobProcessStatusDesc = " (" + itemJobsInfo.getJob_proc_status_desc() + ")";;
                        tvProcStatus.setText(strJobProcessStatusDesc);
                        tvProcStatus.setVisibility(View.VISIBLE);
                    }else{
                        tvProcStatus.setText("");
                        tvProcStatus.setVisibility(View.GONE);
                    }
                    tvLocation.setText(itemJobsInfo.getJob_location());
                    if (isPiJob) {//pi
                        String strPi = itemJobsInfo.getJob_pi_info().getPi_route_name() + "[" + countPiLocFeedback(margeItemJobPiLocWithSendData()) +
                                "/" + itemJobsInfo.getJob_pi_info().getPi_loc().size() + "]";
                        tvPiRoute.setText(strPi);
                        rlPiRoute.setVisibility(View.VISIBLE);
                        btnTaskReport.setText(R.string.schedule_Detail_report_pi);
                    } else {
                        rlPiRoute.setVisibility(View.GONE);
                        btnTaskReport.setText(R.string.schedule_Detail_report);
                    }
                    tvContent.setText(itemJobsInfo.getJob_content());
                    if (isEmptyString(itemJobsInfo.getJob_tags())) {
                        rlJobCategory.setVisibility(View.GONE);
                    }else {
                        rlJobCategory.setVisibility(View.VISIBLE);
                        tvJobCategory.setText(itemJobsInfo.getJob_tags());
                    }
                    tvAssigned_user.setText(itemJobsInfo.getAssigned_user_str());

                    String strDttmStart, strDttmEnd,strDealine;
                    // Unlike the null-safe helpers above, these calls need has_schedule and
                    // is_all_day_job to be non-null.
                    boolean isHasSchedule = itemJobsInfo.getHas_schedule().equalsIgnoreCase("Y");
                    boolean isAllday = itemJobsInfo.getIs_all_day_job().equalsIgnoreCase("Y");
                    strDttmStart = itemJobsInfo.getJob_dttm_start();
                    strDttmEnd = itemJobsInfo.getJob_dttm_end();
                    strDealine = itemJobsInfo.getJob_deadline();
                    // Start and end are reduced to a date only for scheduled all-day jobs. Other
                    // jobs keep the full date-time string, while the deadline is always formatted
                    // as a date.
                    if(isHasSchedule && isAllday){
                        strDttmStart = DateTimeUtility.formatDate(strDttmStart);
                        strDttmEnd = DateTimeUtility.formatDate(strDttmEnd);
                    }
                    strDealine = DateTimeUtility.formatDate(strDealine);
                    tvDttmStart.setText(strDttmStart);
                    tvDttmEnd.setText(strDttmEnd);
                    tvDeadline.setText(strDealine);
                    if (isStringEqualsIgnoreCase(itemJobsInfo.getJob_status_code(), "F")) {
                        tvJobDttmActual.setText(String.format(getResources().getString(R.string.schedule_Detail_Job_dttm_actual_data),
                                itemJobsInfo.getJob_dttm_start_actual(),itemJobsInfo.getJob_dttm_end_actual()));
                    } else
                        tvJobDttmActual.setText("");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"itemJobsInfo.getJob_attach()");
                    if (itemJobsInfo.getJob_attach() != null) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"itemJobsInfo.getJob_attach().size()="+itemJobsInfo.getJob_attach().size());
                        if (itemJobsInfo.getJob_attach().size() == 0) {
                            rlFileAttach.setVisibility(View.GONE);
                        } else {
                            putFileKey(itemJobsInfo.getJob_attach());
                            // A single attachment is shown inline with a thumbnail. Thumbnails are
                            // switched on only for this one view and turned off again so later
                            // file views do not get them. Several attachments collapse into a
                            // count message.
                            if(itemJobsInfo.getJob_attach().size() == 1){
                                llFileAttachSingle.setVisibility(View.VISIBLE);
                                llFileAttachMulti.setVisibility(View.GONE);
                                llFileAttachSingle.removeAllViews();
                                mFileViewObject.setShowThumbnails(true);
                                mFileViewObject.createFileView(itemJobsInfo.getJob_attach().get(0));
                                mFileViewObject.setShowThumbnails(false);
                            }else{
                                llFileAttachSingle.setVisibility(View.GONE);
                                llFileAttachMulti.setVisibility(View.VISIBLE);
                                tvFileAttach.setText(String.format(getResources().getString(R.string.schedule_Detail_Job_attached_msg), itemJobsInfo.getJob_attach().size()));
                                tvFileAttach.setVisibility(View.VISIBLE);
                            }
                            rlFileAttach.setVisibility(View.VISIBLE);
                        }
                    } else
                        rlFileAttach.setVisibility(View.GONE);

                    // The notes are cleared before adding so that a refresh does not duplicate
                    // them. The image loading starts only after all note views exist.
                    llTaskNote.removeAllViews();
                    if (itemJobsInfo.getTrace_note() != null) {
                        for (int iPos = 0; iPos < itemJobsInfo.getTrace_note().size(); iPos++)
                            llTaskNote.addView(getView(itemJobsInfo.getTrace_note().get(iPos), iPos));
                        llTaskNote.setVisibility(View.VISIBLE);
                        runGetImageProcess();
                    }
                    setFunList();
                } else if (ScheduleFlowGuard.shouldCheckContext(mContext, strJOBSN)) {
                    alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), getResources().getString(R.string.schedule_Detail_msg_assigned_del), true, AlertDialogHelper.MessageType.alert);
                }
                // Runs on every path, so the loading indicator closes whether the job was found or
                // not.
                closeLoading();
			}
		});
	}

}
