package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiRoute;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {

    private final static String logTag = (BaseDBHelper.class).getSimpleName();

    private SQLiteDatabase database;

    /**
     * Returns null when no route is stored for the job. Only the first matching row is read, and
     * the column indexes 0 to 8 must follow the column order used by queryPiRoute.
     */
    public ItemJobPiRoute getPiRoute(String sJob_sn, boolean bGetRoutePoints) {
        Cursor cur = queryPiRoute(
                BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + "=?",
                new String[]{sJob_sn},
                null,
                null, null);
        int iRecordCount = cur.getCount();
        ItemJobPiRoute route = null;
        if (iRecordCount != 0) {
            cur.moveToFirst();
            route = new ItemJobPiRoute();
            route.setApp_job_sn(cur.getString(0));
            route.setPi_route_sn(cur.getString(1));
            route.setPi_route_name(cur.getString(2));
            route.setPi_route_type(cur.getString(3));
            route.setPi_route_desc(cur.getString(4));
            route.setIs_check_route(cur.getString(5));
            route.setIs_patrol_order(cur.getString(6));
            route.setPi_form_id(cur.getString(7));
            route.setPi_form_name(cur.getString(8));
            // Points are loaded only on request; without them, pi_loc is set to null explicitly
            // rather than left unset.
            if (bGetRoutePoints)
                route.setPi_loc(getPiLocList(sJob_sn, route.getPi_route_sn()));
            else route.setPi_loc(null);
        }
        cur.close();
        return route;
    }

    /**
     * Upserts the server job list into tb_task_master, together with each job's forms,
     * attachments, trace notes and route, in one transaction. Returns false if any part fails, and
     * then nothing is kept.
     */
    public boolean resetItemJobsInfoData(List result_list, String sJobs) {
        TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                logTag + ".resetItemJobsInfoData1",
                "sJobs=" + sJobs);

        boolean bSuccess = true;

        if (result_list != null && result_list.size() > 0) {
            database.beginTransaction();
            try {
                final String where = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";

                for (int i = 0; i < result_list.size(); ++i) {
                    ItemJobsInfo item = (ItemJobsInfo) result_list.get(i);
                    ContentValues values = new ContentValues();
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name(), item.getJob_sn());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_id.name(), item.getJob_id());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_creator.name(), item.getJob_creator());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_cust_code.name(), item.getCust_code());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_cust_name.name(), item.getCust_name());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_location.name(), item.getJob_location());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_loc_lat.name(), item.getJob_loc_lat());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_loc_lng.name(), item.getJob_loc_lng());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_content.name(), item.getJob_content());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_tags.name(), item.getJob_tags());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_has_schedule.name(), item.getHas_schedule());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_is_all_day_job.name(), item.getIs_all_day_job());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start.name(), item.getJob_dttm_start());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end.name(), item.getJob_dttm_end());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_deadline.name(), item.getJob_deadline());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_create_dttm.name(), item.getJob_create_dttm());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_has_read.name(), item.getHas_read());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_can_reportback.name(), item.getCan_reportback());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_assigned_user_str.name(), item.getAssigned_user_str());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_trace_count.name(), item.getTrace_count());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_app_is_read.name(), item.getApp_is_read());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_app_status_order.name(), item.getApp_status_order());
                    // A null form list is stored as an empty string, not SQL NULL, so readers see
                    // "" for jobs without forms.
                    String sJobForms = item.getJob_forms() == null ? "" : item.getJob_forms().toString();
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_forms.name(), sJobForms);
                    String sJobOptForms = item.getJob_opt_forms() == null ? "" : item.getJob_opt_forms().toString();
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_opt_forms.name(), sJobOptForms);
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_my_opt_form_count.name(), item.getMy_opt_form_count());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_sn.name(), item.getJob_proc_status_sn());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_desc.name(), item.getJob_proc_status_desc());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_creator_id.name(), item.getJob_creator_id());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_flowforms.name(),
                            ItemFlowforms.convListToString(item.getLstItemFlowforms()));
                    String sFormsUploaded = ItemJobFormsUploaded.convListToString(item.getJob_forms_uploaded());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_forms_uploaded.name(), sFormsUploaded);
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_equ_code.name(), item.getEqu_code());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_equ_name.name(), item.getEqu_name());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_equ_id.name(), item.getEqu_id());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_has_renew_relation.name(), item.getHas_renew_relation());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_contract_id.name(), item.getContract_id());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_contract_code.name(), item.getContract_code());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_rm_start_date.name(), item.getRm_start_date());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_rm_end_date.name(), item.getRm_end_date());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_rm_period.name(), item.getRm_period());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_contract_name.name(), item.getContract_name());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name(), item.getCan_close());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_priority.name(), item.getPriority());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name(), item.getPublinkform_count());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name(),
                            item.getPublinkform_unfilled_count());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name(),
                            item.getPublinkform_filled_count());

                    // An existing job keeps its stored actual start/end and status unless all of
                    // these hold: it has no unsent trace note, and either its local status was
                    // changed and sJobs names it, or its local status was not changed and it is
                    // not pending locally or the incoming status is not A. A brand-new job always
                    // takes the server status in the else branch.
                    if (hasJob(item.getJob_sn())) {
                        // the stored status is only overwritten when no local change has to be kept
                        if (!hasUnsentTraceNote(item.getJob_sn())
                                && (isJobStatusChanged(item.getJob_sn())
                                ? !isNullOrEmpty(sJobs) && sJobs.contains(item.getJob_sn())
                                : !isJobStatusPending(item.getJob_sn()) || !item.getJob_status_code()
                                .equalsIgnoreCase(ItemJobsInfo.JobStatusCode.A.getCode()))) {
                            values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name(),
                                    item.getJob_dttm_start_actual());
                            values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end_actual.name(),
                                    item.getJob_dttm_end_actual());
                            values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(),
                                    item.getJob_status_code());
                            values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(),
                                    item.getJob_status_desc());
                        }
                        // The update goes by job_sn, so a duplicate job_sn in result_list simply
                        // overwrites the row a second time with the later item.
                        database.update("tb_task_master", values, where, new String[]{item.getJob_sn()});
                    } else {
                        values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name(),
                                item.getJob_dttm_start_actual());
                        values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end_actual.name(),
                                item.getJob_dttm_end_actual());
                        values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(),
                                item.getJob_status_code());
                        values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(),
                                item.getJob_status_desc());
                        database.insert("tb_task_master", null, values);
                    }

                    // The child saves run on the same database handle, so they join this
                    // transaction instead of committing on their own.
                    boolean bForms = saveJobForms(item.getJob_sn(), item.getJob_forms(), item.getLstItemFlowforms(), database);
                    boolean bAttach = syncAttachfile(database, item.getJob_attach(), item.getJob_sn(), "");
                    // Passing the open handle means resetJobNotifyListData neither begins nor ends
                    // a transaction of its own; a trace note failure rolls back the whole job
                    // batch.
                    boolean bTraceNote = resetJobNotifyListData(item.getTrace_note(), database);
                    boolean bPiRoute = savePiRoute(item.getJob_pi_info(), database);

                    // Any failed child save stops the loop, and the transaction is then ended
                    // without being marked successful, so every job row written in this call is
                    // rolled back together.
                    if (!(bForms && bAttach && bTraceNote && bPiRoute)) {
                        bSuccess = false;
                        break;
                    }
                }

                if (bSuccess) {
                    database.setTransactionSuccessful();
                }

            } catch (Exception exp) {
                // The finally block still ends the transaction, and since it was never marked
                // successful, the writes are discarded.
                return false;
            } finally {
                database.endTransaction();
            }

            return bSuccess;
        }

        // A null or empty list counts as success and touches nothing.
        return true;
    }

    /**
     * Upserts trace notes and their attachments. With a non-null SetDB the caller owns the
     * transaction; with null this method begins and ends its own on the helper's database.
     * result_list must not be null, because its size is read before anything else.
     */
    public boolean resetJobNotifyListData(List result_list, SQLiteDatabase SetDB) {
        TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                logTag + ".resetJobNotifyListData",
                "size=" + result_list.size());

        boolean bDBCloseFlag = false;

        SQLiteDatabase db = null;
        if (SetDB != null) {
            db = SetDB;
        } else {
            db = database;
            bDBCloseFlag = true;
        }
        // A transaction is started only when the database is this helper's own, so nested calls
        // never open a second one.
        if (bDBCloseFlag) {
            db.beginTransaction();
        }

        boolean bSuccess = true;

        try {
            final String where = BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name() + "=?";

            for (int i = 0; i < result_list.size(); ++i) {
                ItemTraceNote item = (ItemTraceNote) result_list.get(i);
                ContentValues values = new ContentValues();
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name(), item.getTrace_sn());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name(), item.getJob_sn());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name(), item.getCreate_dttm());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_create_user.name(), item.getCreate_user());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_code.name(), item.getNote_type_code());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_desc.name(), item.getNote_type_desc());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_note_content.name(), item.getNote_content());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_status.name(), item.getJob_status());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name(), item.getPunch_dttm());

                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_location.name(), item.getPunch_location());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lng.name(), item.getPunch_lng());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lat.name(), item.getPunch_lat());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_modify.name(), item.getJob_modify());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name(), item.getApp_is_send());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name(), item.getJob_proc_status_sn());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name(), item.getJob_proc_status_desc());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name(), item.getJob_status_code());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance.name(), item.getPunch_distance());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name(), item.getPunch_pi_loc_Str());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name(), item.getDevice_info());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name(), item.getPunch_timezone());

                // The trace_sn decides between update and insert, so a trace note saved again
                // replaces the stored row and does not duplicate it.
                if (hasTraceNote(item.getTrace_sn())) {
                    db.update("tb_task_tracenote", values, where, new String[]{item.getTrace_sn()});
                } else {
                    db.insert("tb_task_tracenote", null, values);
                }

                // The attachment sync runs only if the note attachments were saved, and a failure
                // in either step ends the loop.
                boolean result = resetTraceNoteAttData(db, item.getTrace_sn(), item.getAttachment());
                //sync reported attachment file
                if (result) {
                    result = syncAttachfile(db, item.getAttachment2(), item.getJob_sn(), item.getTrace_sn());
                }

                if (!result) {
                    bSuccess = false;
                    break;
                }
            }

            // With a caller-owned transaction, success is reported through the return value only;
            // the caller decides whether to commit.
            if (bSuccess && bDBCloseFlag) {
                db.setTransactionSuccessful();
            }

        } catch (Exception exp) {
            // On an exception inside a caller's transaction, nothing here ends it; the caller must
            // see false and roll back.
            return false;
        } finally {
            if (bDBCloseFlag) {
                db.endTransaction();
            }
        }

        return bSuccess;
    }

    public int markNoteAttachUploadError(String NA_file_id) {
        ContentValues values = new ContentValues();
        // "E" marks the attachment as failed to upload. Returns the number of rows changed, which
        // is 0 for an unknown file id.
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name(), "E");

        String where = BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name() + "=?";

        return database.update("tb_task_noteattach", values, where, new String[]{NA_file_id});
    }

    /**
     * Sets the alarms of the given job time back to waiting.
     */
    public void resetAlarmStatus(String sJob_time) {
        String where = BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + "=?";
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskAlarmColumn.AM_status.name(), ItemAlarm.AlarmStatus.Wait.name());
        database.update("tb_task_alarm", values, where, new String[]{sJob_time});
    }

    /**
     * 設置 Job 已讀
     *
     * @param TM_job_sn as String
     * @return int
     */
    public int markJobRead(String TM_job_sn) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskMasterColumn.TM_has_read.name(), "Y");

        String where = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";
        String[] selectionArgs = {TM_job_sn};

        return updateTaskMaster(values, where, selectionArgs);
    }

    /**
     * Writes "Y" or "N" to app_is_read and returns the number of rows updated.
     */
    public int setJobAppRead(String TM_job_sn, boolean bAppIsRead) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskMasterColumn.TM_app_is_read.name(),
                bAppIsRead ? "Y" : "N");

        String where = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";
        String[] selectionArgs = {TM_job_sn};

        return updateTaskMaster(values, where, selectionArgs);
    }

    /**
     * Counts the jobs of the given date: jobs whose schedule covers the date, or unscheduled all-day jobs
     * still open on it; finished, cancelled and deleted jobs are left out.
     */
    public int countJobsInfo(String sDate) {

        String sJobInfoCount_where =
                "(((date(?) >= date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start.name() + ") and " +
                        "date(?) <= date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end.name() + "))" +
                        " or " +
                        "((" + BaseDBSettings.TbTaskMasterColumn.TM_is_all_day_job.name() + "='Y' and " +
                        BaseDBSettings.TbTaskMasterColumn.TM_has_schedule.name() + "='N') and " +
                        "((date(?) >= date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_create_dttm.name() + ") " +
                        "and date(?) <= date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_deadline.name() + ") " +
                        "and date(?) >= date('now', 'localtime')) or (date(?) = date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_deadline.name() + ") " +
                        "and date(?) < date('now', 'localtime')" +
                        "))))) " +
                        "and " + BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() +
                        " not in ('F','C')" +
                        ") and " + BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "<>'DEL'";

        // The count of entries here must match the seven "?" in the clause above, in the same
        // order.
        String[] sJobInfoCount_Whereargs = new String[]{sDate, sDate, sDate, sDate, sDate, sDate, sDate};

        TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                logTag, "coutJobsInfo.Where=" + sJobInfoCount_where);


        // Only the row count is used, yet every selected column is still read into the cursor.
        Cursor cursor = queryTaskMaster(sJobInfoCount_where, sJobInfoCount_Whereargs, null, null, null);
        int iCount = cursor.getCount();

        cursor.close();

        return iCount;
    }

    public int deleteCustInfo(String where, String[] selectionArgs) {
        String table_name = "tb_task_custinfo";
        return database.delete(table_name, where, selectionArgs);
    }

    /**
     * Runs on the handle it is given, so it takes part in whatever transaction that handle holds.
     */
    public int deleteEquInfo(SQLiteDatabase SetDB, String sEqu_code) {
        String sTable = "tb_task_equinfo";
        String sWhereClause = BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name() + "=?";
        String[] lWhereArgs = new String[]{sEqu_code};
        return SetDB.delete(sTable, sWhereClause, lWhereArgs);
    }

    /**
     * Column order here sets the cursor indexes that callers read by position; add new columns at
     * the end.
     */
    public Cursor queryMTask(
            String sWhereClause, String[] lWhereArgs,
            String sGroupBy, String sHaving, String sOrderBy) {
        String[] sColumns = {
                BaseDBSettings.TbMTaskColumn.TA_guid.name(),
                BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name(),
                BaseDBSettings.TbMTaskColumn.TA_type.name(),
                BaseDBSettings.TbMTaskColumn.TA_title.name(),
                BaseDBSettings.TbMTaskColumn.TA_content.name(),
                BaseDBSettings.TbMTaskColumn.TA_job_sn.name(),
                BaseDBSettings.TbMTaskColumn.TA_jobs_info.name(),
                BaseDBSettings.TbMTaskColumn.TA_app_is_read.name(),
                BaseDBSettings.TbMTaskColumn.TA_is_retrive_form_pdf.name(),
                BaseDBSettings.TbMTaskColumn.TA_form_id.name(),
                BaseDBSettings.TbMTaskColumn.TA_form_name.name(),
                BaseDBSettings.TbMTaskColumn.TA_doc_id.name(),
                BaseDBSettings.TbMTaskColumn.TA_delegate_for_user_sn.name(),
                BaseDBSettings.TbMTaskColumn.TA_app_flag_my_favorite.name(),
                BaseDBSettings.TbMTaskColumn.TA_event_trigger.name(),

                BaseDBSettings.TbMTaskColumn.TA_target_id.name(),
        };
        String sTable = "tb_m_task";
        return
                database.query(sTable, sColumns,
                        sWhereClause, lWhereArgs,
                        sGroupBy, sHaving, sOrderBy);
    }

    public int deleteAidText(int id) {
        String where = BaseDBSettings.TbAidTextColumn.AT_id.name() + "=?";
        // The integer id is bound as text; SQLite type affinity still matches it against an
        // integer AT_id column.
        String[] selectionArgs = {String.valueOf(id)};
        String table_name = "tb_aid_text";
        return database.delete(table_name, where, selectionArgs);
    }

    public Cursor queryKeywordData(String sWhereClause, String[] lWhereArgs,
                                   String sGroupBy, String sHaving, String sOrderBy) {


        String[] sColumns = {
                BaseDBSettings.TbKeywordColumn.KW_keyword_id.name(),
                BaseDBSettings.TbKeywordColumn.KW_keyword_type.name(),
                BaseDBSettings.TbKeywordColumn.KW_keyword_text.name(),
                BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name(),
                BaseDBSettings.TbKeywordColumn.KW_keyword_count.name()
        };
        String table_name = "tb_keyword_data";

        return database.query(table_name, sColumns,
                sWhereClause, lWhereArgs,
                sGroupBy, sHaving, sOrderBy);
    }

    /**
     * True only when the message exists and its favorite flag is exactly "Y".
     */
    public boolean isAnnouncementFavorite(String sMsg_ID) {
        Cursor cursor =
                queryAnnouncement(
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=? and " +
                                BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name() + "=?",
                        new String[]{sMsg_ID, "Y"},
                        null,
                        null, null);
        boolean bExists = cursor.getCount() > 0;
        cursor.close();
        return bExists;
    }
}
