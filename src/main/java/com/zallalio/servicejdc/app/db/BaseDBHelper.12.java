package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.item.ItemSurvey;
import com.zallalio.servicejdc.app.info.item.ItemSurveyTopic;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPunchPiLoc;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {
    /* ********************** 資料庫元件區 ********************** */
    private static final String TAG = BaseDBHelper.class.getSimpleName();

    private SQLiteDatabase database = null;
    private boolean ready = true;

    /* ********************** tb_attend_warn  API 區 ********************** */
    public Cursor queryAttendWarn2(String aSelect, String[] aSelectArg, String aGroupBy, String aHaving, String aOrderBy) {
        String[] aColumns = new String[]{BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name()};//
        Cursor cursor = database.query("tb_attend_warn", aColumns, aSelect, aSelectArg, aGroupBy, aHaving, aOrderBy);
        return cursor;

    }

    /* ********************** tb_survey api 區 ********************** */
    public int updateSurvey(ItemSurvey aSurvey) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(BaseDBSettings.TbSurveyColumn.SV_msg_id.name(), aSurvey.getMsg_id());
        initialValues.put(BaseDBSettings.TbSurveyColumn.SV_survey.name(), ItemSurveyTopic.convListToString(aSurvey.getSurvey()));
        initialValues.put(BaseDBSettings.TbSurveyColumn.SV_update_dt.name(), aSurvey.getUpdate_dt());
        String where = BaseDBSettings.TbSurveyColumn.SV_msg_id.name() + "=?";
        String[] whereArgs = {aSurvey.getMsg_id()};
        return database.update("tb_survey", initialValues, where, whereArgs);
    }

    /* ********************** tb_task_equinfo  API 區 ********************** */
    public boolean existsEquipment(String aEquCode) {
        Cursor cursor;
        cursor = queryTaskEquinfo(BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name() + "=?",//
                new String[]{aEquCode},//
                null, null, null);
        // Only the row count is needed; the cursor is closed before returning so it is not leaked.
        boolean iResult = (cursor.getCount() > 0);
        cursor.close();
        return iResult;
    }

    /* ********************** tb_task_master  API 區 ********************** */
    public boolean existsJob(String aJob_sn) {
        Cursor cursor = queryTaskMaster(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?",//
                new String[]{aJob_sn},//
                null, null, null);
        boolean iResult = (cursor.getCount() > 0);
        cursor.close();
        return iResult;
    }

    /**
     * True only when the job exists and its status code is 'DEL'; a missing job also gives false,
     * so use existsJob to tell the two apart.
     */
    public boolean isJobDeleted(String aJob_sn) {
        Cursor cursor = queryTaskMaster(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=? and " +//
                        BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "='DEL'",//
                new String[]{aJob_sn},//
                null, null, null);
        boolean iResult = (cursor.getCount() > 0);
        cursor.close();
        return iResult;
    }

    /* ********************** tb_task_tracenote  API 區 ********************** */

    public ItemTraceNote getUnsentTraceNote(String aJob_sn) {
        ItemTraceNote iResult = null;
        Cursor cursor = queryTaskTraceNotes(//
                BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=? and " + BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'",//
                new String[]{aJob_sn},//
                null, null, BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name());
        // Rows are ordered by punch time, so only the earliest unsent note for this job is read;
        // null means the job has nothing left to send.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            iResult = new ItemTraceNote();
            // Columns are read by position, so the column order of queryTaskTraceNotes must match
            // these indexes; device info and timezone are looked up by name instead and throw if
            // missing.
            iResult.setTrace_sn(cursor.getString(0));
            iResult.setJob_sn(cursor.getString(1));
            iResult.setCreate_dttm(cursor.getString(2));
            iResult.setCreate_user(cursor.getString(3));
            iResult.setNote_type_code(cursor.getString(4));
            iResult.setNote_type_desc(cursor.getString(5));
            iResult.setNote_content(cursor.getString(6));
            iResult.setJob_status(cursor.getString(7));
            iResult.setPunch_dttm(cursor.getString(8));
            iResult.setPunch_location(cursor.getString(9));
            iResult.setPunch_lng(cursor.getString(10));
            iResult.setPunch_lat(cursor.getString(11));
            iResult.setJob_modify(cursor.getString(12));
            iResult.setApp_is_send(cursor.getString(13));
            iResult.setJob_proc_status_sn(cursor.getString(14));
            iResult.setJob_proc_status_desc(cursor.getString(15));
            iResult.setJob_status_code(cursor.getString(16));
            iResult.setPunch_distance(cursor.getString(17));
            iResult.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(cursor.getString(18)));
            // Attachments are loaded by trace number (column 0) and the second list by job and
            // trace number, so each note carries its own files.
            iResult.setAttachment(listTraceNoteAttachments(cursor.getString(0)));
            iResult.setAttachment2(getJobAttachFiles(cursor.getString(1), cursor.getString(0)));
            iResult.setDevice_info(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name())));
            iResult.setPunch_timezone(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name())));
            cursor.moveToNext();
        }
        cursor.close();
        return iResult;
    }

    public ItemTraceNote getTraceNoteExcludingJobs(String aErrJobSns) {
        ItemTraceNote iResult = null;
        String strWhere = BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'";
        String[] strArgs = null;

        // An empty string means no exclusion: the query then takes every unsent note. Otherwise
        // the list is split on AppConfig.strDOT and one "?" placeholder is added per piece, so
        // three job numbers give "not in (?,?,?)" and the pieces become the bound arguments in the
        // same order.
        if (!aErrJobSns.equalsIgnoreCase("")) {
            strWhere += " and (" + BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + " not in (";
            // String.split drops trailing empty pieces but keeps inner ones, so a doubled
            // separator yields an empty job number that is bound and excluded like any other
            // value.
            String[] sErrJobSnsArr = aErrJobSns.split(AppConfig.strDOT);
            for (int na = 0; na < sErrJobSnsArr.length; na++) {
                // The comma is left off after the last placeholder so the IN list stays valid SQL;
                // the placeholder count must equal strArgs.length or the query fails to bind.
                strWhere += ("?" + (na < sErrJobSnsArr.length - 1 ? "," : ""));
            }
            strWhere += "))";
            strArgs = sErrJobSnsArr;
        }

        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "strWhere=" + strWhere);
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "sErrJobSns=" + aErrJobSns);

        // Ordering by punch time makes the first row the oldest unsent note, which is the one
        // returned below.
        Cursor cursor = queryTaskTraceNotes(strWhere, strArgs, null, null, BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name());
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "cursor.getCount()=" + cursor.getCount());

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The loop builds only the first row and then breaks, so at most one note comes back
            // however many rows match; null is returned when none match.
            for (int i = 0; i < cursor.getCount(); i++) {
                iResult = new ItemTraceNote();
                iResult.setTrace_sn(cursor.getString(0));
                iResult.setJob_sn(cursor.getString(1));
                iResult.setCreate_dttm(cursor.getString(2));
                iResult.setCreate_user(cursor.getString(3));
                iResult.setNote_type_code(cursor.getString(4));
                iResult.setNote_type_desc(cursor.getString(5));
                iResult.setNote_content(cursor.getString(6));
                iResult.setJob_status(cursor.getString(7));
                iResult.setPunch_dttm(cursor.getString(8));
                iResult.setPunch_location(cursor.getString(9));
                iResult.setPunch_lng(cursor.getString(10));
                iResult.setPunch_lat(cursor.getString(11));
                iResult.setJob_modify(cursor.getString(12));
                iResult.setApp_is_send(cursor.getString(13));
                iResult.setJob_proc_status_sn(cursor.getString(14));
                iResult.setJob_proc_status_desc(cursor.getString(15));
                iResult.setJob_status_code(cursor.getString(16));
                iResult.setPunch_distance(cursor.getString(17));
                iResult.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(cursor.getString(18)));
                iResult.setAttachment(listTraceNoteAttachments(cursor.getString(0)));
                iResult.setAttachment2(getJobAttachFiles(cursor.getString(1), cursor.getString(0)));
                iResult.setDevice_info(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name())));
                iResult.setPunch_timezone(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name())));
                // only the first unsent note is returned
                break;
            }
        }
        cursor.close();
        return iResult;
    }

    /* ********************** tb_forms_attach  API 區 ********************** */

    public int markAttachUploaded(String aFile_id) {
        int iResult = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "Y");
        String where = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?";
        String[] whereArgs = {aFile_id};
        iResult = database.update("tb_forms_attach", initialValues, where, whereArgs);
        return iResult;

    }

    /**
     * A null database argument falls back to this helper's own database, so a caller already
     * inside another transaction can pass its handle and have the reset run there.
     */
    public int resetAttachUploadByFormSn(SQLiteDatabase aDatabase, String aForm_sn) {
        int iResult = 0;
        // Every attachment of the form is set back to "N" (not uploaded), so all of them are sent
        // again.
        if (aDatabase == null) {
            aDatabase = database;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "N");
        String where = BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=?";
        String[] whereArgs = {aForm_sn};
        iResult = aDatabase.update("tb_forms_attach", initialValues, where, whereArgs);
        return iResult;

    }

    /* ********************** tb_task_alarm  API 區 ********************** */
    public void updateAlarm(ItemAlarm anAlarm) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name(), anAlarm.getAmJobSn());
        values.put(BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name(), anAlarm.getAmJobTime());
        values.put(BaseDBSettings.TbTaskAlarmColumn.AM_status.name(), anAlarm.getAmStatus());

        // The row is matched by alarm id, so job number, time and status are overwritten but the
        // id itself never changes; an unknown id updates nothing without an error.
        database.update("tb_task_alarm", values,//
                BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "=?", new String[]{String.valueOf(anAlarm.getAmID())});
    }

    /* ********************** Utility API 區 ********************** */

    public int clearExpiredPushMessages(String aExpireDate) {
        int iResult = 0;
        // datetime(?) turns the given date text into SQLite's datetime form before the string
        // comparison, so rows received strictly before that moment are removed; a date SQLite
        // cannot parse makes datetime return NULL and nothing matches.
        String sSelection = BaseDBSettings.TbPushMessageColumn.PM_receive_dt.name() + " < datetime(?)";
        String[] sSelectionArgs = {aExpireDate};
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "clearExpirePushMessage.strWhere", "sSelection=" + sSelection);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "clearExpirePushMessage.aExpireDate", "sReceive_dt=" + aExpireDate);
        iResult = deleteRows(sSelection, sSelectionArgs);
        return iResult;
    }

    /**
     * Survey and announcement rows for each expired message id are deleted in one transaction, so
     * either all deletions are kept or, on any exception, none are and false is returned.
     */
    public boolean clearExpiredMessages(String aExpireDate) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "clearExpireMsg");
        boolean iResult = false;
        // The expired ids are read inside the transaction, so the list matches the rows being
        // removed.
        database.beginTransaction();
        try {
            List<String> expiredMsg = listExpiredAnnouncementIds(aExpireDate);
            String sWhere1 = BaseDBSettings.TbSurveyColumn.SV_msg_id.name() + "=?";
            String sWhere2 = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
            for (int na = 0; na < expiredMsg.size(); na++) {
                database.delete("tb_survey", sWhere1, new String[]{expiredMsg.get(na)});
                database.delete("tb_announcement", sWhere2, new String[]{expiredMsg.get(na)});
            }
            database.setTransactionSuccessful();
            iResult = true;
        } catch (Exception e) {
            iResult = false;
        } finally {
            database.endTransaction();
        }
        return iResult;
    }

    /* ********************** m_task api ********************** */
    /** *********************************************************
     *@param aSelect @param aSelectArg @return 刪除的資料列數
     *@mds_comment 經由SQL刪除符合條件的資料列<br>
     */
    public int deleteMTaskWhere(String aSelect, String[] aSelectArg) {
        int iResult = database.delete("tb_m_task", aSelect, aSelectArg);
        return iResult;
    }

    /** *********************************************************
     *@param aGuid @return 刪除的資料列數
     *@mds_comment 經由SQL刪除指定 guid 的資料列<br>
     */
    public int deleteMTaskByGuid(String aGuid) {
        int iResult = database.delete("tb_m_task", BaseDBSettings.TbMTaskColumn.TA_guid.name() + "=?", new String[]{aGuid});
        return iResult;
    }

    /* ********************** Utility API 區 ********************** */

    public boolean isReady() {
        return ready;
    }

    /* ********************** ItemAppFile ********************** */
    public ItemAppFile getAttachFile(String aFile_id) {
        ItemAppFile iResult = null;
        // The order clause only matters if several rows share a file id; the first one by order,
        // time and id is returned, or null if none match.
        String strWhere = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + " =? ";
        Cursor cursor = queryAttachfile(strWhere, new String[]{aFile_id}, null, null,//
                BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name() + " ASC, " + BaseDBSettings.TbAttachfileColumn.AF_file_time.name() + " ASC, " + BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + " ASC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            iResult = new ItemAppFile();
            iResult.setFile_id(cursor.getString(0));
            iResult.setFile_name(cursor.getString(1));
            iResult.setFile_size(cursor.getString(2));
            iResult.setAtt_url(cursor.getString(3));
            iResult.setAtt_desc(cursor.getString(4));
            iResult.setFile_source_path(cursor.getString(5));
            iResult.setFile_cache_path(cursor.getString(6));
            iResult.setFile_job_sn(cursor.getString(7));
            iResult.setFile_trace_sn(cursor.getString(8));
            iResult.setApp_is_upload(cursor.getString(9));
            // Order is read as an int while the other columns are read as text, so the column
            // positions must stay in step with queryAttachfile.
            iResult.setApp_orderby(cursor.getInt(10));
            iResult.setFile_time(cursor.getString(11));
            iResult.setFile_form_sn(cursor.getString(12));
            iResult.setFile_form_id(cursor.getString(13));
        }
        cursor.close();
        return iResult;
    }

    /* ********************** ItemDynamicForm ********************** */

    /** *********************************************************
     *@param aForm_type_name 表單類型<br>
     *@return List<ItemDynamicForm> @throws Exception
     *@mds_comment 取得指定類型可填寫的表單<br>
     */
    public List getCanUseFormsByType(String aForm_type_name) throws Exception {
        List iResult = new ArrayList<ItemDynamicForm>();

        Cursor cursor = queryForms(//
                "(" + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=? or " + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "='') and " +//
                        BaseDBSettings.TbFormsColumn.FM_form_status.name() + "='Y' and " +//
                        BaseDBSettings.TbFormsColumn.FM_fillable.name() + "='Y'",//
                new String[]{aForm_type_name},//
                null, null, BaseDBSettings.TbFormsColumn.FM_order_num.name() + "");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFormsListByTypeCanUse.cursor.getCount()=" + cursor.getCount());
        ItemDynamicForm form;

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    form = new ItemDynamicForm();
                    form.setForm_id(cursor.getString(0));
                    form.setForm_name(cursor.getString(1));
                    form.setCreate_user(cursor.getString(2));
                    form.setCreate_dttm(cursor.getString(3));
                    form.setModify_user(cursor.getString(4));
                    form.setModify_dttm(cursor.getString(5));
                    // Columns 6 and 7 are skipped, so index positions here depend on the query's
                    // column order.
                    form.setForm_type(cursor.getString(8));
                    form.setForm_logo(cursor.getString(9));
                    form.setForm_top(cursor.getString(10));
                    form.setForm_footer(cursor.getString(11));
                    form.setForm_status(cursor.getString(12));
                    form.setOrder_num(cursor.getInt(13));
                    form.setFillable(cursor.getString(14));
                    form.setReadable(cursor.getString(15));
                    form.setBpm_flow_id(cursor.getInt(16));
                    form.setForm_category_name(cursor.getString(17));
                    form.setRequired_assign_agent(cursor.getString(18));
                    form.setRequired_assign_nodes(ItemRequired_assign_nodes.convStringToList(cursor.getString(19)));
                    iResult.add(form);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            iResult.clear();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFormsListByTypeCanUse.cursor.e=" + e.getMessage());
            throw new Exception(e.getMessage());
        } finally {
            cursor.close();
        }
        // a negative order number on the first form means the list is re-sorted
        if (iResult.size() > 0 && ((ItemDynamicForm) iResult.get(0)).getOrder_num() < 0) {
            return sortFormsByName(iResult);
        }
        return iResult;
    }

    /* ********************** ItemAppFormKey ********************** */
    public ItemFormData findFormData(ItemAppFormKey o) {
        Cursor cursor;
        ItemFormData form = null;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aForm_sn=" + o.getForm_sn());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aForm_id=" + o.getForm_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aReply_user_id=" + o.getReply_user_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aJob_sn=" + o.getJob_sn());

        String sOrder = BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " Desc";
        String sSelect;
        String[] aSelectArg;

        // With no job number the record is found by form number, form id and reply user; with a
        // job number but no form number the job number takes the form number's place; with both
        // all four must match.
        if (isNullOrEmpty(o.getJob_sn())) {
            sSelect = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +//
                    BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=? and " +//
                    BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?";
            aSelectArg = new String[]{o.getForm_sn(),//
                    o.getForm_id(),//
                    o.getReply_user_id()};
        } else {
            if (isNullOrEmpty(o.getForm_sn())) {
                sSelect = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?";
                aSelectArg = new String[]{o.getJob_sn(),//
                        o.getForm_id(),//
                        o.getReply_user_id()};
            } else {
                sSelect = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?";
                aSelectArg = new String[]{o.getForm_sn(),//
                        o.getJob_sn(),//
                        o.getForm_id(),//
                        o.getReply_user_id()};
            }
        }
        // 排除狀態為 U、W、D 的資料
        sSelect += " and (" + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "<>" + "'U' and " +
                BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "<>" + "'W' and " +
                BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "<>" + "'D')";
        // Newest reply first, so when several rows match, the latest reply is the one returned;
        // null when none match.
        cursor = queryFormsData(sSelect, aSelectArg, null, null, sOrder);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            form = new ItemFormData();
            form.setForm_sn(cursor.getString(0));
            form.setForm_id(cursor.getString(1));
            form.setRequired(cursor.getString(2));
            form.setDefault_value(ItemJobFormDefaultValue.convStringToList(cursor.getString(3)));
            form.setApp_value(ItemJobFormValue.convStringToList(cursor.getString(4)));
            form.setApp_status(cursor.getString(5));
            form.setIsFinish(cursor.getString(6));
            form.setReply_user_id(cursor.getString(7));
            form.setReply_id(cursor.getString(8));
            form.setReply_user_name(cursor.getString(9));
            form.setReply_dttm(cursor.getString(10));
            form.setForm_type(cursor.getString(11));
            form.setJob_sn(cursor.getString(12));
            form.setBpm_flow_id(cursor.getInt(13));
            form.setApp_isSendFail(cursor.getString(14));
            form.setReply_code(cursor.getString(15));
            // Stored text is turned back into lists and objects here, so the same string format
            // must be used wherever these columns are written.
            form.setAssign_data(ItemAssign_data.convStringToList(cursor.getString(16)));
            form.setCalc_info(ItemCalcInfo.convStringToItem(cursor.getString(17)));
            form.setForm_modify_dttm(cursor.getString(18));
            form.setRelation_custcode(cursor.getString(19));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDefault_value=" + cursor.getString(3));
        }
        cursor.close();
        return form;
    }


}
