package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import com.zallalio.servicejdc.app.db.BaseDBSettings.FormsDataAppStatus;
import com.zallalio.servicejdc.app.db.BaseDBSettings.IsReturn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAnnouncementColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbJobFormsColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiLocColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskAlarmColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskMasterColumn;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {
    private static final String logTag;

    private SQLiteDatabase database;

    /**
     * 設定定時器狀態Close
     * @param scheduleTime
     */
    public void closeAlarm(String scheduleTime) {
        // Every alarm row whose job time equals scheduleTime is closed, so alarms that share the
        // same time change together.
        StringBuffer sbWhere = new StringBuffer();
        String[] arWhere;
        sbWhere.append(TbTaskAlarmColumn.AM_job_time.name()).append("=?");
        arWhere = new String[]{scheduleTime};
        ContentValues cvParam = new ContentValues();
        cvParam.put(TbTaskAlarmColumn.AM_status.name(), ItemAlarm.AlarmStatus.Close.name());
        this.database.update("tb_task_alarm", cvParam, sbWhere.toString(), arWhere);
    }

    /**
     * 資料庫更新公告狀態是否置頂
     * @param msgId
     * @param isSticky
     */
    public int updateAnnouncementSticky(String msgId, boolean isSticky) {
        ContentValues cvParam = new ContentValues();
        cvParam.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name(), isSticky ? "Y" : "N");
        // The sticky flag is stored as Y or N; the return value is the number of announcement rows
        // updated for this message id.
        return updateAnnouncement(cvParam, BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?", new String[]{msgId});
    }

    /**
     * To find the attachments of the Job's trace notes which have not been uploaded.
     *
     * @return The number of attachments not uploaded yet; 0 if there is none.
     */
    public int countUnuploadedAttachments(String jobSn) {
        // Counts only attachments flagged N in both attachment lists of the unsent trace notes.
        // For example, two notes with one N attachment and one N app file each give 4.
        List<ItemTraceNote> lstTraceNote = loadUnsentTraceNotes(jobSn);
        int traceNoteAtts = 0;
        int traceNoteAppFiles = 0;

        if (lstTraceNote != null && lstTraceNote.size() > 0) {
            for (ItemTraceNote traceNote : lstTraceNote) {
                if (traceNote.getAttachment() != null) {
                    for (ItemTraceNoteAtt att : traceNote.getAttachment()) {
                        // The upload flag is dereferenced directly, so every attachment read here
                        // must carry a non-null flag.
                        if (att.getApp_is_upload().equalsIgnoreCase("N")) {
                            ++traceNoteAtts;
                        }
                    }
                }
                if (traceNote.getAttachment2() != null) {
                    for (ItemAppFile att : traceNote.getAttachment2()) {
                        if (att.getApp_is_upload().equalsIgnoreCase("N")) {
                            ++traceNoteAppFiles;
                        }
                    }
                }
            }
        }
        return traceNoteAtts + traceNoteAppFiles;
    }

    /**
     * 刪除問卷資料
     */
    public int deleteSurvey(String whereClause, String[] whereArgs) {
        return this.database.delete("tb_survey", whereClause, whereArgs);
    }

    /**
     * jobform Query
     */
    public Cursor queryJobForms(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Callers that read this cursor by position rely on this column order.
        String[] selectColumns = {
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(),
                BaseDBSettings.TbJobFormsColumn.JF_form_id.name(),
                BaseDBSettings.TbJobFormsColumn.JF_required.name(),
                BaseDBSettings.TbJobFormsColumn.JF_default_value.name(),
                BaseDBSettings.TbJobFormsColumn.JF_app_value.name(),
                BaseDBSettings.TbJobFormsColumn.JF_app_status.name(),
                BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name(),
                BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(),
                BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(),
                BaseDBSettings.TbJobFormsColumn.JF_reply_code.name(),
                BaseDBSettings.TbJobFormsColumn.JF_assign_data.name(),
                BaseDBSettings.TbJobFormsColumn.JF_calc_info.name(),
                TbJobFormsColumn.JF_modify_dttm.name(),
                BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name()};
        return this.database.query("tb_job_forms",
                selectColumns, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    /**
     * 取得表單
     * @param sJobSn
     * @param sTraceSn
     */
    public ItemFormData getFormData(String sJobSn, String sTraceSn) {
        ItemFormData vItemRet = null;
        // Only forms in Wait status are read; when several rows match, only the first is returned,
        // and null is returned when none match.
        Cursor crsJobs = queryPiFormsData(TbPiFormsDataColumn.PD_job_sn.name() + "=? AND " + TbPiFormsDataColumn.PD_trace_sn.name() + "=? AND " + TbPiFormsDataColumn.PD_app_status.name() + "=?", new String[]{sJobSn, sTraceSn, FormsDataAppStatus.Wait.getCode()}, null, null, null);

        if (crsJobs.getCount() > 0) {
            int iCount = 0;
            crsJobs.moveToFirst();
            // Columns are read by position, so the order of these setters must follow the column
            // order returned by queryPiFormsData exactly.
            vItemRet = new ItemFormData();
            vItemRet.setForm_sn(crsJobs.getString(iCount++));
            vItemRet.setForm_id(crsJobs.getString(iCount++));
            vItemRet.setRequired(crsJobs.getString(iCount++));
            vItemRet.setDefault_value(ItemJobFormDefaultValue.convStringToList(crsJobs.getString(iCount++)));
            vItemRet.setApp_value(ItemJobFormValue.convStringToList(crsJobs.getString(iCount++)));
            vItemRet.setApp_status(crsJobs.getString(iCount++));
            vItemRet.setIsFinish(crsJobs.getString(iCount++));
            vItemRet.setReply_user_id(crsJobs.getString(iCount++));
            vItemRet.setReply_id(crsJobs.getString(iCount++));
            vItemRet.setReply_user_name(crsJobs.getString(iCount++));
            vItemRet.setReply_dttm(crsJobs.getString(iCount++));
            vItemRet.setForm_type(crsJobs.getString(iCount++));
            vItemRet.setJob_sn(crsJobs.getString(iCount++));
            vItemRet.setBpm_flow_id(crsJobs.getInt(iCount++));
            vItemRet.setApp_isSendFail(crsJobs.getString(iCount++));
            vItemRet.setReply_code(crsJobs.getString(iCount++));
            vItemRet.setAssign_data(ItemAssign_data.convStringToList(crsJobs.getString(iCount++)));
            vItemRet.setCalc_info(ItemCalcInfo.convStringToItem(crsJobs.getString(iCount++)));
            vItemRet.setForm_modify_dttm(crsJobs.getString(iCount++));
            vItemRet.setTrace_sn(crsJobs.getString(iCount++));
            vItemRet.setRelation_custcode(crsJobs.getString(iCount++));
        }
        crsJobs.close();
        return vItemRet;
    }

    /**
     * 工單的實際開始時間是否為空值
     *
     * @param sJob_sn 工單編號
     * @return 空值TRUE，非空值FALSE
     */
    public boolean isJobActualStartEmpty(String sJob_sn) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".isJobActualEtartTimeEmpty", "sJob_sn=" + sJob_sn);
        boolean bRet = false;

        // A missing or empty actual start both count as empty; a job number with no row at all
        // returns false.
        Cursor crsJobs = queryTaskMaster(new StringBuffer().append(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()).append("=? and ")
                        .append("(ifnull(")
                        .append(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name())
                        .append(", '') = '')").toString(),
                new String[]{sJob_sn},
                null,
                null,
                null);

        if (crsJobs.getCount() > 0) {
            bRet = true;
        }
        crsJobs.close();

        return bRet;
    }

    /**
     * 儲存工單資料
     *
     * @param vItemJobsInfoList 工單資料列表
     * @param oHandler 接收進度訊息
     * @param sJobs 要覆蓋已刪除工單狀態的工單編號
     */
    public boolean resetJobsInfoData(List<ItemJobsInfo> vItemJobsInfoList, Handler oHandler, String sJobs) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetItemJobsInfoData2", "sJobs=" + sJobs);
        boolean bRet = false;
        this.database.beginTransaction();
        try {
            StringBuffer sbWhere = new StringBuffer();
            ContentValues cvValue;
            Handler moHandler = oHandler;

            sbWhere.setLength(0);
            sbWhere.append(TbTaskMasterColumn.TM_job_sn.name()).append("=?");

            boolean bJobFormsRet = false;
            boolean bAttachFilesRet = false;
            boolean bJobNotifyRet = false;
            boolean bSavePiRoute = false;

            for (int iIndex = 0; iIndex < vItemJobsInfoList.size(); iIndex++) {
                // 同步至sever 進度條
                AppUtility.sendHandlerMessage(moHandler, 3001, iIndex, vItemJobsInfoList.size(), 0.00f, 100.00f);
                cvValue = new ContentValues();
                cvValue.put(TbTaskMasterColumn.TM_job_sn.name(), vItemJobsInfoList.get(iIndex).getJob_sn());
                cvValue.put(TbTaskMasterColumn.TM_job_id.name(), vItemJobsInfoList.get(iIndex).getJob_id());
                cvValue.put(TbTaskMasterColumn.TM_job_creator.name(), vItemJobsInfoList.get(iIndex).getJob_creator());
                cvValue.put(TbTaskMasterColumn.TM_cust_code.name(), vItemJobsInfoList.get(iIndex).getCust_code());
                cvValue.put(TbTaskMasterColumn.TM_cust_name.name(), vItemJobsInfoList.get(iIndex).getCust_name());
                cvValue.put(TbTaskMasterColumn.TM_job_location.name(), vItemJobsInfoList.get(iIndex).getJob_location());
                cvValue.put(TbTaskMasterColumn.TM_job_loc_lat.name(), vItemJobsInfoList.get(iIndex).getJob_loc_lat());
                cvValue.put(TbTaskMasterColumn.TM_job_loc_lng.name(), vItemJobsInfoList.get(iIndex).getJob_loc_lng());
                cvValue.put(TbTaskMasterColumn.TM_job_content.name(), vItemJobsInfoList.get(iIndex).getJob_content());
                cvValue.put(BaseDBSettings.TbTaskMasterColumn.TM_job_tags.name(), vItemJobsInfoList.get(iIndex).getJob_tags());
                cvValue.put(TbTaskMasterColumn.TM_has_schedule.name(), vItemJobsInfoList.get(iIndex).getHas_schedule());
                cvValue.put(TbTaskMasterColumn.TM_is_all_day_job.name(), vItemJobsInfoList.get(iIndex).getIs_all_day_job());
                cvValue.put(TbTaskMasterColumn.TM_job_dttm_start.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_start());
                cvValue.put(TbTaskMasterColumn.TM_job_dttm_end.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_end());
                cvValue.put(TbTaskMasterColumn.TM_job_deadline.name(), vItemJobsInfoList.get(iIndex).getJob_deadline());
                cvValue.put(TbTaskMasterColumn.TM_job_create_dttm.name(), vItemJobsInfoList.get(iIndex).getJob_create_dttm());
                cvValue.put(TbTaskMasterColumn.TM_has_read.name(), vItemJobsInfoList.get(iIndex).getHas_read());
                cvValue.put(TbTaskMasterColumn.TM_can_reportback.name(), vItemJobsInfoList.get(iIndex).getCan_reportback());
                cvValue.put(TbTaskMasterColumn.TM_assigned_user_str.name(), vItemJobsInfoList.get(iIndex).getAssigned_user_str());
                cvValue.put(TbTaskMasterColumn.TM_trace_count.name(), vItemJobsInfoList.get(iIndex).getTrace_count());
                cvValue.put(TbTaskMasterColumn.TM_app_is_read.name(), vItemJobsInfoList.get(iIndex).getApp_is_read());
                cvValue.put(TbTaskMasterColumn.TM_app_status_order.name(), vItemJobsInfoList.get(iIndex).getApp_status_order());
                // A null form list is stored as an empty string instead of null, so readers see an
                // empty value rather than a missing one.
                String sRet = "";
                if (vItemJobsInfoList.get(iIndex).getJob_forms() == null) {
                    sRet = "";
                } else {
                    sRet = vItemJobsInfoList.get(iIndex).getJob_forms().toString();
                }
                cvValue.put(TbTaskMasterColumn.TM_job_forms.name(), sRet);
                if (vItemJobsInfoList.get(iIndex).getJob_opt_forms() == null) {
                    sRet = "";
                } else {
                    sRet = vItemJobsInfoList.get(iIndex).getJob_opt_forms().toString();
                }
                cvValue.put(TbTaskMasterColumn.TM_job_opt_forms.name(), sRet);
                cvValue.put(TbTaskMasterColumn.TM_my_opt_form_count.name(), vItemJobsInfoList.get(iIndex).getMy_opt_form_count());
                cvValue.put(TbTaskMasterColumn.TM_job_proc_status_sn.name(), vItemJobsInfoList.get(iIndex).getJob_proc_status_sn());
                cvValue.put(TbTaskMasterColumn.TM_job_proc_status_desc.name(), vItemJobsInfoList.get(iIndex).getJob_proc_status_desc());
                cvValue.put(TbTaskMasterColumn.TM_job_creator_id.name(), vItemJobsInfoList.get(iIndex).getJob_creator_id());
                cvValue.put(TbTaskMasterColumn.TM_job_flowforms.name(), ItemFlowforms.convListToString(vItemJobsInfoList.get(iIndex).getLstItemFlowforms()));
                cvValue.put(TbTaskMasterColumn.TM_job_forms_uploaded.name(), ItemJobFormsUploaded.convListToString(vItemJobsInfoList.get(iIndex).getJob_forms_uploaded()));
                cvValue.put(TbTaskMasterColumn.TM_equ_code.name(), vItemJobsInfoList.get(iIndex).getEqu_code());
                cvValue.put(TbTaskMasterColumn.TM_equ_name.name(), vItemJobsInfoList.get(iIndex).getEqu_name());
                cvValue.put(TbTaskMasterColumn.TM_equ_id.name(), vItemJobsInfoList.get(iIndex).getEqu_id());
                cvValue.put(TbTaskMasterColumn.TM_has_renew_relation.name(), vItemJobsInfoList.get(iIndex).getHas_renew_relation());
                cvValue.put(TbTaskMasterColumn.TM_contract_id.name(), vItemJobsInfoList.get(iIndex).getContract_id());
                cvValue.put(TbTaskMasterColumn.TM_contract_code.name(), vItemJobsInfoList.get(iIndex).getContract_code());
                cvValue.put(TbTaskMasterColumn.TM_rm_start_date.name(), vItemJobsInfoList.get(iIndex).getRm_start_date());
                cvValue.put(TbTaskMasterColumn.TM_rm_end_date.name(), vItemJobsInfoList.get(iIndex).getRm_end_date());
                cvValue.put(TbTaskMasterColumn.TM_rm_period.name(), vItemJobsInfoList.get(iIndex).getRm_period());
                cvValue.put(TbTaskMasterColumn.TM_contract_name.name(), vItemJobsInfoList.get(iIndex).getContract_name());
                cvValue.put(TbTaskMasterColumn.TM_can_close.name(), vItemJobsInfoList.get(iIndex).getCan_close());
                cvValue.put(TbTaskMasterColumn.TM_priority.name(), vItemJobsInfoList.get(iIndex).getPriority());
                cvValue.put(TbTaskMasterColumn.TM_publinkform_count.name(), vItemJobsInfoList.get(iIndex).getPublinkform_count());
                cvValue.put(TbTaskMasterColumn.TM_publinkform_unfilled_count.name(), vItemJobsInfoList.get(iIndex).getPublinkform_unfilled_count());
                cvValue.put(TbTaskMasterColumn.TM_publinkform_filled_count.name(), vItemJobsInfoList.get(iIndex).getPublinkform_filled_count());

                // An existing job keeps its local actual start/end times and status unless the
                // rules below allow overwriting; all other columns are always refreshed from the
                // server copy.
                if (existsJobMaster(vItemJobsInfoList.get(iIndex).getJob_sn())) {
                    // 有未送出資料時不覆蓋狀態
                    if (!hasUnsentTraceNote(vItemJobsInfoList.get(iIndex).getJob_sn())) {
                        boolean bOverwriteStatus;
                        if (isJobDeleted(vItemJobsInfoList.get(iIndex).getJob_sn())) {
                            // 已刪除的工單只在傳入的工單編號包含此工單時覆蓋狀態
                            bOverwriteStatus = !(isNullOrEmpty(sJobs)) && sJobs.contains(vItemJobsInfoList.get(iIndex).getJob_sn());
                        } else {
                            // 未完成的工單在伺服器狀態為A時不覆蓋狀態
                            bOverwriteStatus = !isJobUnfinished(vItemJobsInfoList.get(iIndex).getJob_sn())
                                    || !vItemJobsInfoList.get(iIndex).getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.A.getCode());
                        }
                        if (bOverwriteStatus) {
                            cvValue.put(TbTaskMasterColumn.TM_job_dttm_start_actual.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_start_actual());
                            cvValue.put(TbTaskMasterColumn.TM_job_dttm_end_actual.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_end_actual());
                            cvValue.put(TbTaskMasterColumn.TM_job_status_code.name(), vItemJobsInfoList.get(iIndex).getJob_status_code());
                            cvValue.put(TbTaskMasterColumn.TM_job_status_desc.name(), vItemJobsInfoList.get(iIndex).getJob_status_desc());
                        }
                    }
                    this.database.update("tb_task_master", cvValue, sbWhere.toString(), new String[]{vItemJobsInfoList.get(iIndex).getJob_sn()});
                } else {
                    // A new job has no local state to protect, so the server status and actual
                    // times are always written on insert.
                    cvValue.put(TbTaskMasterColumn.TM_job_dttm_start_actual.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_start_actual());
                    cvValue.put(TbTaskMasterColumn.TM_job_dttm_end_actual.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_end_actual());
                    cvValue.put(TbTaskMasterColumn.TM_job_status_code.name(), vItemJobsInfoList.get(iIndex).getJob_status_code());
                    cvValue.put(TbTaskMasterColumn.TM_job_status_desc.name(), vItemJobsInfoList.get(iIndex).getJob_status_desc());
                    this.database.insert("tb_task_master", null, cvValue);
                }

                // The child saves run against this.database so they join the same transaction and
                // roll back with the job rows.
                bJobFormsRet = saveJobForms(vItemJobsInfoList.get(iIndex).getJob_sn(), vItemJobsInfoList.get(iIndex).getJob_forms(), vItemJobsInfoList.get(iIndex).getLstItemFlowforms(), this.database);
                bAttachFilesRet = syncAttachfile(this.database, vItemJobsInfoList.get(iIndex).getJob_attach(), vItemJobsInfoList.get(iIndex).getJob_sn(), "");
                bJobNotifyRet = resetJobNotifyListData(vItemJobsInfoList.get(iIndex).getTrace_note(), this.database);
                bSavePiRoute = savePiRoute(vItemJobsInfoList.get(iIndex).getJob_pi_info(), this.database);

                // Stop at the first failed child save; the flags then stay false, the transaction
                // is never marked successful, and every row written in this call is rolled back.
                if (!bJobFormsRet || !bAttachFilesRet || !bJobNotifyRet || !bSavePiRoute) {
                    break;
                }
            }

            // With an empty list the loop never runs, the flags stay false and the method returns
            // false without committing anything.
            if (bJobFormsRet && bAttachFilesRet && bJobNotifyRet && bSavePiRoute) {
                this.database.setTransactionSuccessful();
                bRet = true;
            }

        } catch (Exception e) {
        } finally {
            this.database.endTransaction();
        }

        return bRet;
    }

    /**
     * 設定定時器狀態Set
     * @param scheduleTime
     */
    public void setAlarm(String scheduleTime) {
        // Every alarm row whose job time equals scheduleTime is set, so alarms that share the same
        // time change together.
        StringBuffer sbWhere = new StringBuffer();
        String[] arWhere;
        sbWhere.append(TbTaskAlarmColumn.AM_job_time.name()).append("=?");
        arWhere = new String[]{scheduleTime};
        ContentValues cvParam = new ContentValues();
        cvParam.put(TbTaskAlarmColumn.AM_status.name(), ItemAlarm.AlarmStatus.Set.name());
        this.database.update("tb_task_alarm", cvParam, sbWhere.toString(), arWhere);
    }

    /**
     * 更新公告回傳
     * @param msgId
     * @param isReturn
     */
    public int updateAnnouncementReturn(String msgId, IsReturn isReturn) {
        ContentValues cvParam = new ContentValues();
        cvParam.put(TbAnnouncementColumn.AN_is_return.name(), isReturn.name());
        return updateAnnouncement(cvParam, TbAnnouncementColumn.AN_msg_id.name() + "=?", new String[]{msgId});
    }

    /**
     * 計算指定日期的完成工單筆數
     * @param vDate
     */
    public int countFinishJobs(String vDate) {
        int iRet = 0;

        // A job counts as finished on the given date in three cases. First, the date lies within
        // the planned start and end and the status is F or C. Second, an all-day job without a
        // schedule has status F and the date lies within its actual start and end, or within
        // creation to deadline when it has no actual start, or within actual start to deadline
        // when it has started but has no actual end. Third, an all-day job without a schedule has
        // status C and its deadline falls on that date. Rows with status DEL are always excluded.
        String sWhere = "((date(?) >= date(" + TbTaskMasterColumn.TM_job_dttm_start.name() + ") " +
                "and date(?) <= date(" + TbTaskMasterColumn.TM_job_dttm_end.name() + ") " +
                "and " + TbTaskMasterColumn.TM_job_status_code.name() + " in ('F','C')) " +
                "or ((" + TbTaskMasterColumn.TM_is_all_day_job.name() + "='Y' " +
                "and " + TbTaskMasterColumn.TM_has_schedule.name() + "='N') " +
                "and ((((date(?) >= date(" + TbTaskMasterColumn.TM_job_dttm_start_actual.name() + ") " +
                "and date(?) <= date(" + TbTaskMasterColumn.TM_job_dttm_end_actual.name() + ")) " +
                "or ((ifnull(" + TbTaskMasterColumn.TM_job_dttm_start_actual.name() + " ,'') = '') " +
                "and date(?) >= date(" + TbTaskMasterColumn.TM_job_create_dttm.name() + ") " +
                "and date(?) <= date(" + TbTaskMasterColumn.TM_job_deadline.name() + ")) " +
                "or ((ifnull(" + TbTaskMasterColumn.TM_job_dttm_start_actual.name() + " ,'') <> '') " +
                "and (ifnull(" + TbTaskMasterColumn.TM_job_dttm_end_actual.name() + " ,'') = '') " +
                "and date(?) >= date(" + TbTaskMasterColumn.TM_job_dttm_start_actual.name() + ") " +
                "and date(?) <= date(" + TbTaskMasterColumn.TM_job_deadline.name() + "))) " +
                "and " + TbTaskMasterColumn.TM_job_status_code.name() + "='F') " +
                "or (date(?) = date(" + TbTaskMasterColumn.TM_job_deadline.name() + ") " +
                "and " + TbTaskMasterColumn.TM_job_status_code.name() + "='C')))) " +
                "and " + TbTaskMasterColumn.TM_job_status_code.name() + "<>'DEL'";

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "coutFinishJobsInfo.Where=" + sWhere);
        // One value is needed for each of the nine date(?) placeholders in the where clause;
        // adding or removing a placeholder means changing this array to match.
        String[] arWhere = new String[]{vDate, vDate, vDate, vDate, vDate, vDate, vDate, vDate, vDate};
        Cursor crsJobs = queryTaskMaster(sWhere, arWhere, null, null, null);
        iRet = crsJobs.getCount();
        crsJobs.close();
        return iRet;
    }

    /**
     * 刪除定時器資料
     */
    public int deleteTaskAlarm(String whereClause, String[] whereArgs) {
        return this.database.delete("tb_task_alarm", whereClause, whereArgs);
    }

    /**
     * 查詢工單範本
     */
    public Cursor queryJobTemplate(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        String[] selectColumns = {
                BaseDBSettings.TbJobTemplateColumn.JT_template_id.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_template_name.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_template_info.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name()};
        return this.database.query("tb_job_template",
                selectColumns, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    /**
     * 取得Pi地點順序
     *
     * @param sJobSn
     * @param sItemJobPiRouteId
     */
    public List getPiLocList(String sJobSn, String sItemJobPiRouteId) {
        List<ItemJobPiLoc> lstRet = new ArrayList<ItemJobPiLoc>();
        StringBuffer sbWhere = new StringBuffer();
        ItemJobPiLoc itemJobPiLoc;

        sbWhere.setLength(0);
        sbWhere.append(TbPiLocColumn.PL_pi_loc_index.name());
        // Rows are ordered by the pi location index, so the list follows the route order. An empty
        // result gives an empty list, never null.
        Cursor oCursor = queryPiLoc(TbPiLocColumn.PL_job_sn.name() + " =?  and " + TbPiLocColumn.PL_pi_route_sn.name() + " =? ",
                new String[]{sJobSn, sItemJobPiRouteId},
                null, null, sbWhere.toString());

        if (oCursor.getCount() != 0) {
            int index;

            oCursor.moveToFirst();
            for (int i = 0; i < oCursor.getCount(); i++) {
                // The column index resets for each row; the getters must follow the column order
                // of queryPiLoc.
                index = 0;
                itemJobPiLoc = new ItemJobPiLoc();
                itemJobPiLoc.setApp_job_sn(oCursor.getString(index++));
                itemJobPiLoc.setApp_pi_route_sn(oCursor.getString(index++));
                itemJobPiLoc.setJob_pi_list_sn(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_name(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_id(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_type(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_desc(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_tag(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_form_reply_id(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_reply_dttm(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_reply_user_sn(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_reply_user_name(oCursor.getString(index++));
                itemJobPiLoc.setApp_index_order(oCursor.getInt(index++));
                lstRet.add(itemJobPiLoc);
                oCursor.moveToNext();
            }
        }
        oCursor.close();

        return lstRet;
    }

    /**
     * 表單是否已經結案
     *
     * @param sJobSn
     * @param sFormId
     */
    public boolean isFormFinished(String sJobSn, String sFormId) {
        boolean bRet = false;

        // A form counts as finished only when its finish flag is exactly Y; a form with no row
        // returns false.
        Cursor oCursor = queryJobForms(TbJobFormsColumn.JF_job_sn.name() + "=? and " + TbJobFormsColumn.JF_form_id.name() + "=? and " + TbJobFormsColumn.JF_app_isFinish.name() + "=\'Y\'",
                new String[]{sJobSn, sFormId},
                null,
                null,
                null);

        if (oCursor.getCount() > 0) {
            bRet = true;
        }
        oCursor.close();
        return bRet;
    }
}
