package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.InfoDbJobTemplate;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefault;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Android SQLite helper for the job, alarm, form and DB-version tables. Most methods use the
 * shared database field; the "With" and db-taking variants run the same statement on a
 * caller-supplied database, for example inside an open transaction.
 */
public class BaseDBHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    /**
     * Loads a full job by serial number, skipping rows whose status code is 'DEL'. Returns null
     * when no row matches. Beyond the getJobInfoBasic fields it also fills trace notes and
     * attachments, so each call runs extra queries.
     */
    public ItemJobsInfo getJobInfo2(String jobSN) {
        Cursor cursor = null;
        ItemJobsInfo infoJob = null;

        // The status code is compared as a literal inside the SQL, so only the job serial needs to
        // be a bound argument.
        String selection = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=? and "
                + BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "<>'DEL'";
        String[] args = {jobSN};
        cursor = queryTaskMasterDetail(selection, args, null, null, null);
        // Only the first matching row is read. Any further rows with the same serial are ignored.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            infoJob = new ItemJobsInfo();
            // Indexes 0 to 43 are positions in the column list of queryTaskMasterDetail. Adding or
            // reordering a column there shifts every getString/getInt below.
            infoJob.setJob_sn(cursor.getString(0));
            infoJob.setJob_id(cursor.getString(1));
            infoJob.setCust_code(cursor.getString(2));
            infoJob.setCust_name(cursor.getString(3));
            infoJob.setJob_location(cursor.getString(4));
            infoJob.setJob_loc_lat(cursor.getString(5));
            infoJob.setJob_loc_lng(cursor.getString(6));
            infoJob.setJob_content(cursor.getString(7));
            infoJob.setJob_tags(cursor.getString(8));
            infoJob.setHas_schedule(cursor.getString(9));
            infoJob.setIs_all_day_job(cursor.getString(10));
            infoJob.setJob_dttm_start(cursor.getString(11));
            infoJob.setJob_dttm_end(cursor.getString(12));
            infoJob.setJob_deadline(cursor.getString(13));
            infoJob.setJob_create_dttm(cursor.getString(14));
            infoJob.setJob_dttm_start_actual(cursor.getString(15));
            infoJob.setJob_dttm_end_actual(cursor.getString(16));
            infoJob.setHas_read(cursor.getString(17));
            infoJob.setCan_reportback(cursor.getString(18));
            infoJob.setAssigned_user_str(cursor.getString(19));
            infoJob.setJob_status_code(cursor.getString(20));
            infoJob.setJob_status_desc(cursor.getString(21));
            infoJob.setTrace_count(cursor.getInt(22));
            infoJob.setApp_is_read(cursor.getString(23));

            // Index 24 is never read here, so that column is skipped on purpose.
            infoJob.setJob_creator(cursor.getString(25));
            String jobForms = cursor.getString(26);
            // A null or empty text leaves job_forms unset. Text that is not a valid JSON array is
            // dropped silently, and the field stays at its prior value.
            if (jobForms != null && !jobForms.equalsIgnoreCase("")) {
                try {
                    infoJob.setJob_forms(new JSONArray(cursor.getString(26)));
                } catch (JSONException e) {
                }
            }

            jobForms = cursor.getString(27);
            if (jobForms != null && !jobForms.equalsIgnoreCase("")) {
                try {
                    infoJob.setJob_opt_forms(new JSONArray(cursor.getString(27)));
                } catch (JSONException e) {
                }
            }

            infoJob.setMy_opt_form_count(cursor.getInt(28));
            infoJob.setJob_proc_status_sn(cursor.getString(29));
            infoJob.setJob_proc_status_desc(cursor.getString(30));
            infoJob.setJob_creator_id(cursor.getString(31));

            // The flow-form list is parsed together with the job serial from column 0, so each
            // item can be tied to its job.
            infoJob.setLstItemFlowforms(ItemFlowforms.convStringToList(cursor.getString(32), cursor.getString(0)));
            infoJob.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(cursor.getString(33)));
            infoJob.setEqu_code(cursor.getString(34));
            infoJob.setEqu_name(cursor.getString(35));
            infoJob.setEqu_id(cursor.getString(36));
            infoJob.setHas_renew_relation(cursor.getString(37));
            infoJob.setContract_id(cursor.getString(38));
            infoJob.setContract_code(cursor.getString(39));
            infoJob.setRm_start_date(cursor.getString(40));
            infoJob.setRm_end_date(cursor.getString(41));
            infoJob.setRm_period(cursor.getString(42));
            infoJob.setContract_name(cursor.getString(43));
            // These columns are found by name rather than position, so they still work if their
            // place in the projection changes.
            infoJob.setCan_close(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
            infoJob.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));
            infoJob.setPublinkform_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
            infoJob.setPublinkform_unfilled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
            infoJob.setPublinkform_filled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));

            // These calls run only after infoJob is filled in, because they are keyed on its job
            // serial.
            infoJob.setTrace_note(getTraceNotes(infoJob.getJob_sn()));
            infoJob.setJob_attach(getJobAttachFiles(infoJob.getJob_sn(), ""));
            infoJob.setJob_pi_info(getPiRoute(infoJob.getJob_sn(), true));
        }
        cursor.close();
        return infoJob;
    }

    /**
     * Returns true when any stored flow form on the job has the given form id. Unlike getJobInfo2,
     * rows marked 'DEL' are not excluded. A null formId throws on the first item compared.
     */
    public boolean hasFlowform(String jobSN, String formId) {
        Cursor cursor = queryTaskMasterDetail(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + " = ? ",
                new String[]{jobSN}, null, null, null);

        // Only the first row is checked. The moveToNext below does not loop back, so a second row
        // with the same serial is never read.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            List<ItemFlowforms> list = ItemFlowforms.convStringToList(cursor.getString(32), jobSN);
            if (list != null && list.size() > 0) {
                for (ItemFlowforms flowforms : list) {
                    if (formId.equals(flowforms.getForm_id())) {
                        cursor.close();
                        return true;
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return false;
    }

    /**
     * Selects which app-side form states countOptionalForms counts.
     */
    public enum FormOptionalWaitSendStatus {
        NoFormOnly, WaitOnly, All
    }

    /**
     * Counts optional-form rows that belong to a job (non-empty job serial) and have the chosen
     * app status. Rows are grouped by form id, so the result counts distinct form ids, not rows.
     * The cursor is not closed here.
     */
    public int countOptionalForms(FormOptionalWaitSendStatus status) {
        String condition;
        String[] conditionValues;
        if (status == FormOptionalWaitSendStatus.NoFormOnly) { // 計算填寫後清掉的
            condition = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and "
                    + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
            // Binding "" to != drops rows whose job serial is an empty string. SQL NULL also fails
            // the comparison, so rows with a NULL serial are excluded too.
            conditionValues = new String[]{"", BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
        } else if (status == FormOptionalWaitSendStatus.WaitOnly) { // 計算已填未傳的
            condition = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and "
                    + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
            conditionValues = new String[]{"", BaseDBSettings.FormsDataAppStatus.Wait.getCode()};
        } else { // 計算以填寫和未傳的
            condition = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and ("
                    + BaseDBSettings.TbFormsDataColumn.FD_app_status.name()
                    + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?)";
            conditionValues = new String[]{"", BaseDBSettings.FormsDataAppStatus.Wait.getCode(),
                    BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
        }
        Cursor cursor = queryFormsData(condition, conditionValues, null, null,
                BaseDBSettings.TbFormsDataColumn.FD_form_id.name());
        return cursor.getCount();
    }

    /**
     * Delegates to updateAlarmStatus on the shared database. That method is not defined in this
     * class.
     */
    public void updateAttendWarn(String docSN, ItemAlarm.AlarmStatus status, boolean isUse) {
        this.updateAlarmStatus(database, docSN, status, isUse);
    }

    /**
     * Overwrites every listed field of the alarm-detail row whose id equals item.getActionid().
     * Returns the number of rows changed, which is 0 when the id is absent. A null action throws
     * before any update is made.
     */
    public int updateAlarmDetail(SQLiteDatabase db, ItemAppAlarmDetail item) {
        ContentValues cv = new ContentValues();
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name(), item.getAction().getCode());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name(), item.getTimeStamp());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name(), item.getActionKey());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_message.name(), item.getMessage());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_param.name(), item.getActionParam());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_push_status.name(), item.getPush_status());

        String selection = BaseDBSettings.TbAlarmDetailDataColumn.AD_id.name() + "=?";
        String[] selectionArgs = {String.valueOf((item.getActionid()))};

        return db.update("tb_alarm_detail_data", cv, selection, selectionArgs);
    }

    /**
     * Synchronized so two threads cannot save the job-add default at the same time on the shared
     * database.
     */
    public synchronized void saveJobAddDefault(ItemAppJobAddDefault item) {
        this.saveJobAddDefaultWith(database, item);
    }

    public int deleteDbVersionWith(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("tb_db_version", selection, selectionArgs);
    }

    /**
     * Lists alarms, ordered by status. A null status means no filter, so all alarms are returned.
     * Column 0 must hold numeric text, or Integer.valueOf throws.
     */
    public List getAlarmsByStatus(ItemAlarm.AlarmStatus status) {
        List lstAlarm = new ArrayList();
        String condition = null;
        String selection[] = null;
        if (status != null) {
            condition = BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=?";
            selection = new String[1];
            selection[0] = status.name();
        }

        Cursor cursor = this.queryTaskAlarm(condition, selection, null, null,
                BaseDBSettings.TbTaskAlarmColumn.AM_status.name());
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAlarm info = new ItemAlarm();
                info.setAmID(Integer.valueOf(cursor.getString(0)));
                info.setAmJobSn(cursor.getString(1));
                info.setAmJobTime(cursor.getString(2));
                info.setAmStatus(cursor.getString(3));
                lstAlarm.add(info);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return lstAlarm;
    }

    /**
     * Projects only the job serial column. Callers can read column 0 and nothing else.
     */
    public Cursor queryTaskMaster(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        String[] columns = {
                BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()
        };
        return database.query("tb_task_master", columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Returns true when the extend id has at least one DB-version row whose last sync status is
     * not finish, meaning a sync is still pending. It returns false when there is no row at all.
     */
    public boolean isLastSyncFinished(String extendId) {
        String[] columns = {
                BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name()
        };
        String condition = BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + " = ? " + " and "
                + BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name() + " <>? ";
        String[] conditionValues = {extendId, ItemAppExtendDB.emUpdateStatus.finish.getCode()};
        Cursor cursor = queryDbVersionTable(columns, condition, conditionValues, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Sums the stored image sizes of a form's attachments for one reply user. Returns 0 when no
     * rows match, because SUM then yields NULL and getInt reads NULL as 0.
     */
    public int getFormAttachSize(ItemAppFormKey item) {
        int size = 0;
        // The sum column is concatenated by enum toString rather than name(). Those give the same
        // text unless the enum overrides toString.
        String sql = "SELECT SUM(" + BaseDBSettings.TbFormsAttachColumn.FA_app_imagesize + ") FROM tb_forms_attach" +
                "\twhere " + BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and "
                + BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and "
                + BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?";
        String[] args = {item.getForm_sn(), item.getForm_id(), item.getReply_user_id()};
        Cursor cursor = database.rawQuery(sql, args);
        // An aggregate query always returns exactly one row, so this check only guards against a
        // cursor that failed.
        boolean result = cursor.getCount() > 0 ? true : false;
        if (result) {
            cursor.moveToFirst();
            size = cursor.getInt(0);
        }
        cursor.close();

        return size;
    }

    /**
     * Sets the working status of attend-warn rows. The docSN argument is matched against a time
     * column; isUtc chooses between the local time column and the UTC one. The row count is
     * discarded.
     */
    public void updateAttendWarnStatus(SQLiteDatabase db, String docSN, ItemAlarm.AlarmStatus status, boolean isUtc) {
        ContentValues cv = new ContentValues();
        cv.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), status.name());
        String where = !isUtc ? BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name() + "=?"
                : BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name() + "=?";
        String[] whereArgs = {docSN};

        db.update("tb_atd_warn", cv, where, whereArgs);
    }

    public int updateAlarmDetailRecord(ItemAppAlarmDetail item) {
        return updateAlarmDetail(this.database, item);
    }

    /**
     * Inserts a template row. The template info list is stored as serialized text. A failed insert
     * returns -1, and that result is ignored.
     */
    public void insertJobTemplate(InfoDbJobTemplate infoDb) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_id.name(), infoDb.getTemplate_id());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_name.name(), infoDb.getTemplate_name());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name(), infoDb.getTemplate_modify_dttm());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_info.name(), ItemTemplateObject.convListToString(infoDb.getTemplate_info()));
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name(), infoDb.getLastuse_dt());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name(), infoDb.getTemplate_custom_SLA());

        database.insert("tb_job_template", null, values);
    }

    public int deleteDbVersion(String selection, String[] selectionArgs) {
        return this.deleteDbVersionWith(this.database, selection, selectionArgs);
    }

    /**
     * Returns alarm details at exactly the given timestamp that have push status "N", ordered by
     * action and then timestamp.
     */
    public List getUnpushedAlarms(long exportTime) {
        List lstAlarm = new ArrayList();

        String condition = BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name() + "=?  And "
                + BaseDBSettings.TbAlarmDetailDataColumn.AD_push_status.name() + "=? ";
        String[] conditionValues = {String.valueOf(exportTime), "N"};

        Cursor cursor = this.queryAlarmDetailData(condition, conditionValues, null, null,
                BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name()
                + "," + BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name());

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAppAlarmDetail item = new ItemAppAlarmDetail();
                item.setActionid(cursor.getInt(0));
                // Column 1 is parsed as a long, so a NULL or non-numeric timestamp throws here.
                item.setTimeStamp(Long.valueOf(cursor.getString(1)));

                item.setAction(ItemAppAlarmDetail.emAlarmType.getAlarmTypeByCode(cursor.getString(2)));
                item.setActionKey(cursor.getString(3));
                item.setMessage(cursor.getString(4));
                item.setActionParam(cursor.getString(5));
                lstAlarm.add(item);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return lstAlarm;
    }

    /**
     * 查詢工單資訊 (無追蹤紀錄、無附件資訊)
     *
     * @param jobSN 工單代碼
     */
    public ItemJobsInfo getJobInfoBasic(String jobSN) {
        // Same as getJobInfo2, but without the 'DEL' filter and without trace notes or
        // attachments. The PI route is still loaded.
        Cursor cursor = null;
        ItemJobsInfo infoJob = null;

        String selection = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";
        String[] args = {jobSN};
        cursor = queryTaskMasterDetail(selection, args, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            infoJob = new ItemJobsInfo();
            infoJob.setJob_sn(cursor.getString(0));
            infoJob.setJob_id(cursor.getString(1));
            infoJob.setCust_code(cursor.getString(2));
            infoJob.setCust_name(cursor.getString(3));
            infoJob.setJob_location(cursor.getString(4));
            infoJob.setJob_loc_lat(cursor.getString(5));
            infoJob.setJob_loc_lng(cursor.getString(6));
            infoJob.setJob_content(cursor.getString(7));
            infoJob.setJob_tags(cursor.getString(8));
            infoJob.setHas_schedule(cursor.getString(9));
            infoJob.setIs_all_day_job(cursor.getString(10));
            infoJob.setJob_dttm_start(cursor.getString(11));
            infoJob.setJob_dttm_end(cursor.getString(12));
            infoJob.setJob_deadline(cursor.getString(13));
            infoJob.setJob_create_dttm(cursor.getString(14));
            infoJob.setJob_dttm_start_actual(cursor.getString(15));
            infoJob.setJob_dttm_end_actual(cursor.getString(16));
            infoJob.setHas_read(cursor.getString(17));
            infoJob.setCan_reportback(cursor.getString(18));
            infoJob.setAssigned_user_str(cursor.getString(19));
            infoJob.setJob_status_code(cursor.getString(20));
            infoJob.setJob_status_desc(cursor.getString(21));
            infoJob.setTrace_count(cursor.getInt(22));
            infoJob.setApp_is_read(cursor.getString(23));

            infoJob.setJob_creator(cursor.getString(25));
            String jobForms = cursor.getString(26);
            if (jobForms != null && !jobForms.equalsIgnoreCase("")) {
                try {
                    infoJob.setJob_forms(new JSONArray(cursor.getString(26)));
                } catch (JSONException e) {
                }
            }

            jobForms = cursor.getString(27);
            if (jobForms != null && !jobForms.equalsIgnoreCase("")) {
                try {
                    infoJob.setJob_opt_forms(new JSONArray(cursor.getString(27)));
                } catch (JSONException e) {
                }
            }

            infoJob.setMy_opt_form_count(cursor.getInt(28));
            infoJob.setJob_proc_status_sn(cursor.getString(29));
            infoJob.setJob_proc_status_desc(cursor.getString(30));
            infoJob.setJob_creator_id(cursor.getString(31));

            infoJob.setLstItemFlowforms(ItemFlowforms.convStringToList(cursor.getString(32), cursor.getString(0)));
            infoJob.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(cursor.getString(33)));
            infoJob.setEqu_code(cursor.getString(34));
            infoJob.setEqu_name(cursor.getString(35));
            infoJob.setEqu_id(cursor.getString(36));
            infoJob.setHas_renew_relation(cursor.getString(37));
            infoJob.setContract_id(cursor.getString(38));
            infoJob.setContract_code(cursor.getString(39));
            infoJob.setRm_start_date(cursor.getString(40));
            infoJob.setRm_end_date(cursor.getString(41));
            infoJob.setRm_period(cursor.getString(42));
            infoJob.setContract_name(cursor.getString(43));
            infoJob.setCan_close(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
            infoJob.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));
            infoJob.setPublinkform_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
            infoJob.setPublinkform_unfilled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
            infoJob.setPublinkform_filled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));
            // Only the PI route is loaded here, in contrast to getJobInfo2.
            infoJob.setJob_pi_info(getPiRoute(infoJob.getJob_sn(), true));
        }
        cursor.close();
        return infoJob;
    }

    /**
     * 檢查歷史資料下載的DB狀態
     *
     * @param extendId
     * @return DB狀態： <br>
     * {@link com.zallalio.servicejdc.app.info.item.ItemAppExtendDB.emUpdateStatus}
     * <br>
     * true : 有狀態不為 finish 的紀錄 <br>
     * false : 無此紀錄或狀態為 finish
     */
    public boolean isUpdateFinished(String extendId) {
        // Same check as isLastSyncFinished, applied to the update status column. Despite its name,
        // it returns true when an update is still unfinished.
        String[] columns = {
                BaseDBSettings.TbDbVersionColumn.DV_update_status.name()
        };
        String condition = BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + " = ? " + " and "
                + BaseDBSettings.TbDbVersionColumn.DV_update_status.name() + " <>? ";
        String[] conditionValues = {extendId, ItemAppExtendDB.emUpdateStatus.finish.getCode()};
        Cursor cursor = queryDbVersionTable(columns, condition, conditionValues,
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }

    }

}
