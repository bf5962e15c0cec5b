package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppPushMessage;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseDBHelper extends SQLiteOpenHelper {
    private final static String logTag;

    private SQLiteDatabase database;

    public ItemFormData findFirstUnmatchedWaitingForm(List<ItemAppFormKey> keys) {
        ItemFormData record = null;
        // 0.Form_sn, 1.Form_id, 2.Required, 3.Default_value, 4.App_value, 5.App_Status, 6.Is_Finish
        // 7.Reply_USER_ID, 8.Reply_ID, 9.Reply_USER_NAME, 10.Reply_DTTM, 11.Form_type, 12.Job_sn, 13.BPM_FLOW_ID, 14.APP_IS_SEND_FAIL
        Cursor c = queryFormsData(BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?",
                new String[] {BaseDBSettings.FormsDataAppStatus.Wait.getCode()}, null, null, BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name());
        // Returns the first form still in Wait status, oldest reply time first, that has no entry
        // in keys; null when every waiting row is matched or none are waiting.
        if (c.getCount() > 0) {
            c.moveToFirst();
            boolean blnExist;
            for (int i = 0; i < c.getCount(); i++) {
                blnExist = false;
                // A row counts as matched only when form_sn, form_id and reply_user_id all agree,
                // ignoring case. With an empty keys list the first waiting row is returned.
                for (int j = 0; j < keys.size(); j++) {
                    if (keys.get(j).getForm_sn().equalsIgnoreCase(c.getString(0)) && keys.get(j).getForm_id().equalsIgnoreCase(c.getString(1))
                            && keys.get(j).getReply_user_id().equalsIgnoreCase(c.getString(7))) {
                        blnExist = true;
                        break;
                    }
                }
                // The cursor advances only on matched rows; the unmatched branch builds the record
                // and leaves the loop.
                if (blnExist)
                    c.moveToNext();
                else {
                    record = new ItemFormData();
                    record.setForm_sn(c.getString(0));
                    record.setForm_id(c.getString(1));
                    record.setRequired(c.getString(2));
                    record.setDefault_value(ItemJobFormDefaultValue.convStringToList(c.getString(3)));
                    record.setApp_value(ItemJobFormValue.convStringToList(c.getString(4)));
                    record.setApp_status(c.getString(5));
                    record.setIsFinish(c.getString(6));
                    record.setReply_user_id(c.getString(7));
                    record.setReply_id(c.getString(8));
                    record.setReply_user_name(c.getString(9));
                    record.setReply_dttm(c.getString(10));
                    record.setForm_type(c.getString(11));
                    record.setJob_sn(c.getString(12));
                    record.setBpm_flow_id(c.getInt(13));
                    record.setApp_isSendFail(c.getString(14));
                    // Indexes 15 to 19 follow the fourteen columns listed above, so the column
                    // order of queryFormsData must stay fixed for these positional reads.
                    record.setReply_code(c.getString(15));
                    record.setAssign_data(ItemAssign_data.convStringToList(c.getString(16)));
                    record.setCalc_info(ItemCalcInfo.convStringToItem(c.getString(17)));
                    record.setForm_modify_dttm(c.getString(18));
                    record.setRelation_custcode(c.getString(19));
                    break;
                }
            }
        }
        c.close();

        return record;
    }

    /**
     * Swaps the local file id for newFileId, clears the cache path and flags the row uploaded.
     * Takes the caller's db so it can run inside that caller's transaction. Returns the number of
     * rows changed, 0 when oldFileId is not stored.
     */
    public int markAttachFileUploadedWithNewId(SQLiteDatabase db, String oldFileId, String newFileId) {
        int intResult;

        String selection;
        String[] selectionArgs;
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttachfileColumn.AF_file_id.name(), newFileId);
        values.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(), "");
        values.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "Y");

        selection = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";
        selectionArgs = new String[] {oldFileId};

        intResult = db.update("tb_attachfile", values, selection, selectionArgs);

        return intResult;
    }

    public int saveAlarmSys(ItemAppAlarmSys alarm) {
        return saveAlarmSys(database, alarm);
    }

    public void insertPushMessage(SQLiteDatabase db, ItemAppPushMessage message) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbPushMessageColumn.PM_uuid.name(), message.getUuid());
        values.put(BaseDBSettings.TbPushMessageColumn.PM_type.name(), message.getType());
        values.put(BaseDBSettings.TbPushMessageColumn.PM_message.name(), message.getMessage());
        values.put(BaseDBSettings.TbPushMessageColumn.PM_receive_dt.name(), message.getReceive_dt());

        db.insert("tb_push_message", null, values);
    }

    public int deleteByWhere(String whereClause, String[] whereArgs) {
        return deleteFormDb(database, whereClause, whereArgs);
    }

    /**
     * Returns the first alarm row for the timestamp, or null when none exists.
     */
    public ItemAppAlarmSys getAlarmSysByTimestamp(long lngTimestamp) {
        ItemAppAlarmSys itemResult = null;

        Cursor c = queryAlarmSysData(BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name() + "=?", new String[] {String.valueOf(lngTimestamp)}, null, null, null);
        // 0.as_timestamp, 1.as_datetime, 2.as_status, 3.as_alarmid
        if (c.getCount() > 0) {
            c.moveToFirst();
            itemResult = new ItemAppAlarmSys();
            // Timestamp and alarm id are stored as text; non-numeric values throw
            // NumberFormatException.
            itemResult.setTimeStamp(Long.valueOf(c.getString(0)));
            itemResult.setDateTime(c.getString(1));
            itemResult.setStatus(ItemAppAlarmSys.SysAlarmStatus.getAlarmStatusByCode(c.getString(2)));
            itemResult.setAlarmid(Integer.valueOf(c.getString(3)));

        }
        c.close();
        return itemResult;
    }

    /**
     * The column order below is fixed; callers read the cursor by position. The caller closes the
     * returned cursor.
     */
    public Cursor queryTaskTraceNotes(String selection, String[] selectionArgs, String groupBy,
                                      String having, String orderBy) {
        String[] columns = new String[]
                {
                        BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_create_user.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_code.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_desc.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_content.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_job_status.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_punch_location.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lng.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lat.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_modify.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name()
                };

        return database.query("tb_task_tracenote", columns, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    /**
     * True when at least one attachment row carries fileId.
     */
    public boolean hasAttachFile(String fileId) {
        boolean blnExist = false;

        String whereClause;
        whereClause = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + " = ? ";

        Cursor cursor = queryAttachfile(whereClause, new String[]{fileId}, null, null, null);
        if (cursor.getCount() > 0)
            blnExist = true;
        cursor.close();

        return blnExist;
    }

    /**
     * Loads one task by job_sn, with its trace notes, job-level attachments and route, or returns
     * null when the job is absent; only the first matching row is used.
     */
    public ItemJobsInfo getJobInfo(String jobSn) {
        ItemJobsInfo result = null;
        Cursor c;
        c = queryTaskMaster(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?", new String[]{jobSn}, null, null, null);
        String strTemp;
        if (c.getCount() > 0) {
            c.moveToFirst();
            result = new ItemJobsInfo();
            result.setJob_sn(c.getString(0));
            result.setJob_id(c.getString(1));
            result.setCust_code(c.getString(2));
            result.setCust_name(c.getString(3));
            result.setJob_location(c.getString(4));
            result.setJob_loc_lat(c.getString(5));
            result.setJob_loc_lng(c.getString(6));
            result.setJob_content(c.getString(7));
            result.setJob_tags(c.getString(8));
            result.setHas_schedule(c.getString(9));
            result.setIs_all_day_job(c.getString(10));
            result.setJob_dttm_start(c.getString(11));
            result.setJob_dttm_end(c.getString(12));
            result.setJob_deadline(c.getString(13));
            result.setJob_create_dttm(c.getString(14));
            result.setJob_dttm_start_actual(c.getString(15));
            result.setJob_dttm_end_actual(c.getString(16));
            result.setHas_read(c.getString(17));
            result.setCan_reportback(c.getString(18));
            result.setAssigned_user_str(c.getString(19));
            result.setJob_status_code(c.getString(20));
            result.setJob_status_desc(c.getString(21));
            result.setTrace_count(c.getInt(22));
            result.setApp_is_read(c.getString(23));
            // Index 24 is not read here.
            result.setJob_creator(c.getString(25));

            strTemp = c.getString(26);
            // Empty or null form lists leave job_forms unset, and JSON that fails to parse is
            // dropped the same way.
            if (strTemp != null && !strTemp.equalsIgnoreCase("")) {
                try {
                    result.setJob_forms(new JSONArray(c.getString(26)));
                } catch (JSONException e) {

                }
            }
            strTemp = c.getString(27);
            if (strTemp != null && !strTemp.equalsIgnoreCase("")) {
                try {
                    result.setJob_opt_forms(new JSONArray(c.getString(27)));
                } catch (JSONException e) {

                }
            }
            result.setMy_opt_form_count(c.getInt(28));
            result.setJob_proc_status_sn(c.getString(29));
            result.setJob_proc_status_desc(c.getString(30));
            result.setJob_creator_id(c.getString(31));
            // JOB_FLOW_FORMS
            result.setLstItemFlowforms(ItemFlowforms.convStringToList(c.getString(32), c.getString(0)));
            // JOB_FORMS_UPLOADED
            result.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(c.getString(33)));
            result.setEqu_code(c.getString(34));
            result.setEqu_name(c.getString(35));
            result.setEqu_id(c.getString(36));
            result.setHas_renew_relation(c.getString(37));
            result.setContract_id(c.getString(38));
            result.setContract_code(c.getString(39));
            result.setRm_start_date(c.getString(40));
            result.setRm_end_date(c.getString(41));
            result.setRm_period(c.getString(42));
            result.setContract_name(c.getString(43));

            // These columns are looked up by name; getColumnIndexOrThrow throws
            // IllegalArgumentException if queryTaskMaster does not return them.
            result.setCan_close(c.getString(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
            result.setPriority(c.getInt(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));
            result.setPublinkform_count(c.getInt(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
            result.setPublinkform_unfilled_count(c.getInt(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
            result.setPublinkform_filled_count(c.getInt(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));

            result.setTrace_note(getTraceNotes(result.getJob_sn()));
            // An empty trace_sn selects only attachments not bound to a trace note, and the empty
            // form id and form sn in getJobAttachFiles keep form attachments out.
            result.setJob_attach(getJobAttachFiles(result.getJob_sn(), ""));
            result.setJob_pi_info(getPiRoute(result.getJob_sn(), true));
        }
        c.close();
        return result;
    }

    /**
     * Clears the cache path and flags the row uploaded without changing its id; returns the rows
     * changed.
     */
    public int markAttachFileUploaded(String fileId) {
        int intResult;

        String selection;
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(), "");
        values.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "Y");

        selection = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";

        intResult = database.update("tb_attachfile", values, selection, new String[] {fileId});

        return intResult;
    }

    public int updateAnnouncement(ContentValues values, String whereClause,
                                  String[] whereArgs) {
        int result;
        result = database.update("tb_announcement", values,
                whereClause, whereArgs);

        return result;
    }

    /**
     * Synchronized on this helper, so concurrent callers insert one message at a time.
     */
    public synchronized void savePushMessage(ItemAppPushMessage message) {
        insertPushMessage(database, message);
    }

    public int deleteForms(String whereClause, String[] whereArgs) {
        int result;
        result = database.delete("tb_forms", whereClause, whereArgs);
        return result;
    }

    /**
     * Maps each form_id to "form_id/form_status/modify_dttm/app_status"; a form with id F1, status
     * A, time T and app status W gives the value "F1/A/T/W". A null or empty formType reads every
     * form type; a repeated form_id keeps the last row read.
     */
    public HashMap getFormStatusMap(String formType) {
        // 0.Form_id, 1.Form_status, 2.Modify_dttm, 3.APP_STATUS
        String[] columns = new String[]{BaseDBSettings.TbFormsColumn.FM_form_id.name(), BaseDBSettings.TbFormsColumn.FM_form_status.name(), BaseDBSettings.TbFormsColumn.FM_modify_dttm.name(),
                BaseDBSettings.TbFormsColumn.FM_app_status.name()};
        String selection = null;
        String[] selectionArgs = null;
        if (formType != null && !formType.equalsIgnoreCase("")) {
            selection = BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=?";
            selectionArgs = new String[] {formType};
        }
        Cursor c = database.query("tb_forms", columns, selection, selectionArgs, null, null, null);
        HashMap hmResult = new HashMap();
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {

                hmResult.put(c.getString(0), c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
                c.moveToNext();
            }
        }
        c.close();
        return hmResult;
    }

    /**
     * Extend records for formType whose update status is WaitChange.
     */
    public List getDbVersionsWaitChange(String formType) {
        return findExtendList(formType, new String[]{BaseDBSettings.TbDbVersionColumn.DV_update_status.name()},
                new String[]{ItemAppExtendDB.emUpdateStatus.WaitChange.getCode()});
    }

    /**
     * True when the form already has a row whose extend id equals rowContent.
     */
    public boolean hasFormDb(String formId, String rowContent) {
        boolean blnIsExist = false;

        String whereClause;
        String[] whereArgs;
        whereClause = BaseDBSettings.TbFormDbColumn.DB_form_id.name() + " = ?  and "
                + BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name() + " = ? ";
        whereArgs = new String[]{formId, rowContent};
        Cursor cursor = queryFormDb(false, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() > 0)
            blnIsExist = true;
        cursor.close();
        return blnIsExist;
    }

    /**
     * Attachments for a job or trace note that belong to no form.
     */
    public List getJobAttachFiles(String jobSn, String traceSn) {
        return getAttachFiles(jobSn, traceSn, "", "");
    }

    /**
     * Runs on this helper's own database rather than a caller's transaction.
     */
    public int markAttachFileUploadedById(String oriId, String newId) {
        return markAttachFileUploadedWithNewId(database, oriId, newId);
    }

    /**
     * Updates the warning row whose id equals the remind's attend id; returns the number of rows
     * changed.
     */
    public int updateAtdWarn(SQLiteDatabase db, ItemAtdClockRemindNew remind) {
        int intResult;

        String selection;
        String[] whereArgs;

        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(), remind.getData_id());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(), remind.getGroup_timezone());
        // UTC values of the form dateTtimeZ are stored as "date time", with the T replaced by a
        // space and the Z removed.
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(), remind.getWorking_time_utc().replace("T", " ").replace("Z", ""));
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(), remind.getOff_time_utc().replace("T", " ").replace("Z", ""));
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), remind.getWorking_status());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), remind.getOff_status());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name(), remind.getWorkin_time());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time.name(), remind.getWorkoff_time());

        selection = BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name() + "=?";
        whereArgs = new String[]{String.valueOf(remind.getAttendID())};

        intResult = db.update("tb_atd_warn", values, selection, whereArgs);

        return intResult;
    }

    public void insertTaskAlarm(ItemAlarm itemAlarm) {
        ContentValues poContentValues = new ContentValues();
        poContentValues.put(BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name(), itemAlarm.getAmJobSn());
        poContentValues.put(BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name(), itemAlarm.getAmJobTime());
        poContentValues.put(BaseDBSettings.TbTaskAlarmColumn.AM_status.name(), itemAlarm.getAmStatus());
        database.insert("tb_task_alarm", null, poContentValues);
    }

    /**
     * Returns the number of form attachment rows removed for fileId, 0 when none match.
     */
    public int deleteFormsAttachByFileId(String fileId) {
        int intResult;
        intResult = database.delete("tb_forms_attach", BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?", new String[] {fileId});
        return intResult;
    }

    /**
     * Returns alarms in Set status, at most one per job time, in no set order; an empty list when
     * none qualify.
     */
    public List getEarliestSetAlarms() {
        List<ItemAlarm> list = new ArrayList<>();
        String strSQL;
        Cursor c;
        // For each job time, only the alarm with the lowest id is returned
        strSQL = "SELECT main." + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + ",main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name()
                + ",main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + ",main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name()
                + " FROM tb_task_alarm As main WHERE main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=? And main."
                + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "=(Select distinct  ifnull(min("
                + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "),-1)" + "  FROM "
                + "tb_task_alarm" + "\twhere " + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name()
                + "=main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + ")";
        c = database.rawQuery(strSQL, new String[]{ItemAlarm.AlarmStatus.Set.name()});

        if (c.getCount() != 0) {
            ItemAlarm item;
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                item = new ItemAlarm();
                // The id is read as text and parsed; a non-numeric value throws
                // NumberFormatException.
                item.setAmID(Integer.valueOf(c.getString(0)));
                item.setAmJobSn(c.getString(1));
                item.setAmJobTime(c.getString(2));
                item.setAmStatus(c.getString(3));
                list.add(item);

                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * True when any tb_form_db row for formId has an extend id among rowContents.
     */
    public boolean hasFormDbExtendIds(String formId, String[] rowContents) {
        boolean blnIsBpm = false;

        String arrayString = "";
        String[] whereArgs = new String[rowContents.length + 1];
        whereArgs[0] = formId;
        // Builds one placeholder per entry, joined by AppConfig.strDOT, and shifts the values one
        // slot so formId stays the first argument. For three entries: three placeholders and four
        // arguments, formId then the three values.
        for (int i = 0; i < rowContents.length; i++) {
            arrayString = arrayString + (AppUtility.isEmptyString(arrayString) ? "" : AppConfig.strDOT) + "?";
            whereArgs[i + 1] = String.valueOf(rowContents[i]);
        }
        Cursor c = queryFormDb(false, String.format(BaseDBSettings.TbFormDbColumn.DB_form_id.name() + " = ?  and "
                + BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name() + " in (%s) ", arrayString), whereArgs, null, null, null);
        if (c.getCount() > 0) {
            blnIsBpm = true;
        }
        c.close();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isExistFormDb.blnIsExit=" + blnIsBpm);

        return blnIsBpm;
    }

    /**
     * All four arguments are matched exactly, so an empty string selects only rows whose column
     * holds an empty string, not every row. Results are sorted by app_orderby, then file_time,
     * then file_id.
     */
    public List getAttachFiles(String jobSn, String traceSn, String formId, String formSn) {
        List<ItemAppFile> list = new ArrayList<>();
        ItemAppFile item;

        // 0.File_id, 1.File_name, 2.File_size, 3.Att_url, 4.Att_desc, 5.File_source_path, 6.File_cache_path, 7.File_job_sn, 8.File_trace_sn
        // 9.APP_IS_UPLOAD, 10.App_orderby, 11.File_time, 12.File_form_sn, 13.File_form_id
        Cursor cursor = queryAttachfile(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name() + "=? and " + BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name()
                + "=? and " + BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name() + "=? and " + BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name() + "=?",
                new String[]{jobSn, traceSn, formId, formSn}, null, null, BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name() + " ASC, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_time.name() + " ASC, " + BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + " ASC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                item = new ItemAppFile();
                item.setFile_id(cursor.getString(0));
                item.setFile_name(cursor.getString(1));
                item.setFile_size(cursor.getString(2));
                item.setAtt_url(cursor.getString(3));
                item.setAtt_desc(cursor.getString(4));
                item.setFile_source_path(cursor.getString(5));
                item.setFile_cache_path(cursor.getString(6));
                item.setFile_job_sn(cursor.getString(7));
                item.setFile_trace_sn(cursor.getString(8));
                item.setApp_is_upload(cursor.getString(9));
                // The file columns are read by position, so the order of queryAttachfile must
                // match the list above.
                item.setApp_orderby(cursor.getInt(10));
                item.setFile_time(cursor.getString(11));
                item.setFile_form_sn(cursor.getString(12));
                item.setFile_form_id(cursor.getString(13));

                list.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }
}
