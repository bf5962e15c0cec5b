package com.zallalio.servicejdc.app.db;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.traceData;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings.FormsDataAppStatus;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmSysDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAttachfileColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAttendWarnColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsAttachColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbJobFormsColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbMTaskColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskCustinfoColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskTracenoteColumn;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPunchPiLoc;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseDBHelper extends SQLiteOpenHelper {
    private static final String logTag;
    private SQLiteDatabase database;

    /**
     * Returns null when no row matches the id. With isAll false, rows whose app status is 'D' are
     * left out; with isAll true they are returned too.
     */
    public ItemDynamicForm loadDynamicForm(String aFormId, boolean isAll) {
        ItemDynamicForm result = null;
        Cursor cursor;
        String strWhere;
        String[] strArgs;

        if (isAll)
            strWhere = TbFormsColumn.FM_form_id.name() + "=?";
        else
            strWhere = TbFormsColumn.FM_form_id.name() + "=? and " + TbFormsColumn.FM_app_status.name() + "<>'D'";
        strArgs = new String[]{aFormId};
        cursor = queryForms(strWhere, strArgs, null, null, null);
        // Only the first matching row is read. Any later rows with the same form id are ignored.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            {
                result = new ItemDynamicForm();

                // The cursor is read by position, so these indexes must follow the column order
                // that queryForms selects. Index 7 is not read here, so changing that list shifts
                // every later field.
                result.setForm_id(cursor.getString(0));
                result.setForm_name(cursor.getString(1));
                result.setCreate_user(cursor.getString(2));
                result.setCreate_dttm(cursor.getString(3));
                result.setModify_user(cursor.getString(4));
                result.setModify_dttm(cursor.getString(5));
                result.setGroups(ItemDynamicGroup.convStringToList(cursor.getString(6)));
                result.setForm_type(cursor.getString(8));
                result.setForm_logo(cursor.getString(9));
                result.setForm_top(cursor.getString(10));
                result.setForm_footer(cursor.getString(11));
                result.setForm_status(cursor.getString(12));
                result.setOrder_num(cursor.getInt(13));
                result.setFillable(cursor.getString(14));
                result.setReadable(cursor.getString(15));
                result.setBpm_flow_id(cursor.getInt(16));
                result.setForm_category_name(cursor.getString(17));
                result.setRequired_assign_agent(cursor.getString(18));
                result.setRequired_assign_nodes(ItemRequired_assign_nodes.convStringToList(cursor.getString(19)));
                result.setItemFormAttrs(ItemFormAttrs.convStringToList(cursor.getString(20)));
            }
        }
        cursor.close();
        return result;
    }
    /**
     * True when at least one pi forms-data row matches the job, form and trace serials. Duplicates
     * still count as a match.
     */
    public boolean hasFormDataByKey(ItemAppFormKey aKey) {
        boolean result = false;
        Cursor cursor;

        String strWhere = TbPiFormsDataColumn.PD_job_sn.name() + "=? and " + TbPiFormsDataColumn.PD_form_id.name() + "=?"
                + " and " + TbPiFormsDataColumn.PD_trace_sn.name() + "=? ";
        String[] strArgs = new String[]{
                aKey.getJob_sn()
                , aKey.getForm_id()
                , aKey.getTrace_sn()
        };

        cursor = queryPiFormsData(strWhere, strArgs, null, null, null);
        result = (cursor.getCount() > 0);
        cursor.close();

        return result;
    }
    /**
     * Collects the serial numbers of rows flagged 'Y' for send failure. With aTbJobFormsFirst
     * true, only tb_job_forms is scanned. With it false, the matches from the forms-data table are
     * added after the job-form ones. An empty result, or a join failure, gives "".
     */
    public String getSendFailSnList(boolean aTbJobFormsFirst) {
        JSONArray result = new JSONArray();
        Cursor cursor;

        String strWhere = null;
        String[] strArgs = null;

        strWhere = TbJobFormsColumn.JF_app_isSendFail + "='Y'";
        cursor = queryJobForms(strWhere, strArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Column 9 is positional and depends on the column order of queryJobForms.
                result.put(cursor.getString(9));
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (!aTbJobFormsFirst) {
            strWhere = TbFormsDataColumn.FD_app_isSendFail + "='Y'";
            cursor = queryFormsData(strWhere, strArgs, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Column 15 is positional in queryFormsData. In loadFormData the same index is
                    // the reply code.
                    result.put(cursor.getString(15));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        if (result.length() > 0) {
            try {
                // JSONArray.join writes each value in JSON form, so string entries come out
                // quoted, separated by AppConfig.strDOT.
                return result.join(AppConfig.strDOT);
            } catch (JSONException e) {
                return "";
            }
        } else
            return "";
    }

    /**
     * Sets the modify time on every row matching form_sn, form_id and reply_user_id. The count of
     * affected rows is not returned, so a key with no match passes silently.
     */
    public void updateFormDataModifyDttm(ItemAppFormKey aKey, String aModifyDttm) {
        ContentValues updateCursor_TbFormsData = new ContentValues();

        updateCursor_TbFormsData.put(TbFormsDataColumn.FD_modify_dttm.name(), aModifyDttm);

        String strWhere = TbFormsDataColumn.FD_form_sn.name() + "=? and " + TbFormsDataColumn.FD_form_id.name() + "=?  and " + TbFormsDataColumn.FD_reply_user_id.name() + "=? ";
        String[] strArgs = new String[]{
                aKey.getForm_sn()
                , aKey.getForm_id()
                , aKey.getReply_user_id()
        };
        traceData(TraceType.verbose, logTag, "setFormDataModifyDttm().strWhere=" + strWhere);
        traceData(TraceType.verbose, logTag, "setFormDataModifyDttm().strArgs=" + Arrays.toString(strArgs));

        database.update("tb_forms_data", updateCursor_TbFormsData, strWhere, strArgs);
    }

    /**
     * aPrimaryKey is passed as the where clause. A null clause makes SQLite update every row in
     * tb_m_task.
     */
    public int updateMTask(ContentValues aContentValues, String aPrimaryKey, String[] aPrimaryArgs) {
        return database.update("tb_m_task", aContentValues, aPrimaryKey, aPrimaryArgs);
    }

    /**
     * The comparison is strict, so an alarm stamped exactly at strTimeMilis is kept. The
     * millisecond value is bound as a string argument.
     */
    public int deleteAlarmsBefore(long strTimeMilis) {
        String strWhere = TbAlarmSysDataColumn.AS_timestamp.name() + "<?";
        String[] strArgs = new String[]{String.valueOf(strTimeMilis)};
        return deleteAlarmSys(strWhere, strArgs);
    }
    /**
     * A null strWhere deletes every row of tb_job_template.
     */
    public int deleteJobTemplate(String strWhere, String[] strArgs) {
        return database.delete("tb_job_template",
                strWhere,
                strArgs);
    }
    /**
     * Callers read the returned cursor by index, so the order of this list fixes each column's
     * position. Adding a field anywhere but the end moves the ones after it.
     */
    public Cursor queryAttendWarn(String strWhere, String[] strArgs, String strGroup, String strHave,
                                 String strOrder) {
        List<String> listFields = new ArrayList<String>();
        listFields.add(TbAttendWarnColumn.AT_warn_id.name());
        listFields.add(TbAttendWarnColumn.AT_warn_group_timezone.name());
        listFields.add(TbAttendWarnColumn.AT_warn_working_time_utc.name());
        listFields.add(TbAttendWarnColumn.AT_warn_off_time_utc.name());
        listFields.add(TbAttendWarnColumn.AT_warn_working_status.name());
        listFields.add(TbAttendWarnColumn.AT_warn_off_status.name());
        listFields.add(TbAttendWarnColumn.AT_warn_data_id.name());
        listFields.add(TbAttendWarnColumn.AT_warn_workin_time.name());
        listFields.add(TbAttendWarnColumn.AT_warn_workoff_time.name());

        String[] strvCols = new String[listFields.size()];
        listFields.toArray(strvCols);

        return  database.query("tb_atd_warn",
                strvCols,
                strWhere,
                strArgs,
                strGroup,
                strHave,
                strOrder);
    }

    /**
     * Returns null when no row matches form_sn, form_id and reply_user_id. Only the first match is
     * read.
     */
    public ItemFormData loadFormData(ItemAppFormKey aKey) {
        ItemFormData result = null;
        Cursor cursor;
        traceData(TraceType.verbose, logTag, "aForm_sn=" + aKey.getForm_sn());
        traceData(TraceType.verbose, logTag, "aForm_id=" + aKey.getForm_id());
        traceData(TraceType.verbose, logTag, "aReply_user_id=" + aKey.getReply_user_id());
        traceData(TraceType.verbose, logTag, "aJob_sn=" + aKey.getJob_sn());

        String strWhere = TbFormsDataColumn.FD_form_sn.name() + "=? and " + TbFormsDataColumn.FD_form_id.name() + "=? and " + TbFormsDataColumn.FD_reply_user_id.name() + "=?";
        String[] strArgs = new String[]{
                aKey.getForm_sn()
                , aKey.getForm_id()
                , aKey.getReply_user_id()
        };
        cursor = queryFormsData(strWhere, strArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = new ItemFormData();

            // These indexes are positional and must match the column order chosen in
            // queryFormsData.
            result.setForm_sn(cursor.getString(0));
            result.setForm_id(cursor.getString(1));
            result.setRequired(cursor.getString(2));
            result.setDefault_value(ItemJobFormDefaultValue.convStringToList(cursor.getString(3)));
            result.setApp_value(ItemJobFormValue.convStringToList(cursor.getString(4)));
            result.setApp_status(cursor.getString(5));
            result.setIsFinish(cursor.getString(6));
            result.setReply_user_id(cursor.getString(7));
            result.setReply_id(cursor.getString(8));
            result.setReply_user_name(cursor.getString(9));
            result.setReply_dttm(cursor.getString(10));
            result.setForm_type(cursor.getString(11));
            result.setJob_sn(cursor.getString(12));
            result.setBpm_flow_id(cursor.getInt(13));
            result.setApp_isSendFail(cursor.getString(14));
            result.setReply_code(cursor.getString(15));
            result.setAssign_data(ItemAssign_data.convStringToList(cursor.getString(16)));
            result.setCalc_info(ItemCalcInfo.convStringToItem(cursor.getString(17)));
            result.setForm_modify_dttm(cursor.getString(18));
            result.setRelation_custcode(cursor.getString(19));
            traceData(TraceType.verbose, logTag, "setDefault_value=" + cursor.getString(3));
        }

        cursor.close();
        return result;
    }

    /**
     * True when any task customer row has this customer code.
     */
    public boolean hasTaskCustinfo(String aCustcode) {
        boolean result = false;
        Cursor cursor;

        String strWhere = TbTaskCustinfoColumn.TC_cust_code.name() + "=?";
        String[] strArgs = new String[]{aCustcode};

        cursor = queryTaskCustInfo(strWhere, strArgs, null, null, null);
        result = (cursor.getCount() > 0);
        cursor.close();

        return result;
    }

    /**
     * Returns the notes for the job whose send flag is 'N', oldest punch time first. Each note
     * runs two further lookups for its attachments, so the cost grows with the number of notes.
     */
    public List loadUnsentTraceNotes(String aJob_sn) {
        List result = new ArrayList();
        Cursor cursor;

        String strWhere = "";
        String[] strArgs = null;
        strWhere = TbTaskTracenoteColumn.TT_job_sn.name() + "=?"
                + " and " + TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'";
        strArgs = new String[]{
                aJob_sn
        };
        cursor = queryTaskTraceNotes(strWhere, strArgs, null, null, TbTaskTracenoteColumn.TT_punch_dttm.name());
        if (cursor.getCount() > 0) {
            ItemTraceNote tempTraceNote;
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                tempTraceNote = new ItemTraceNote();
                // Fields 0 to 18 are read by position and must follow the column order of
                // queryTaskTraceNotes.
                tempTraceNote.setTrace_sn(cursor.getString(0));
                tempTraceNote.setJob_sn(cursor.getString(1));
                tempTraceNote.setCreate_dttm(cursor.getString(2));
                tempTraceNote.setCreate_user(cursor.getString(3));
                tempTraceNote.setNote_type_code(cursor.getString(4));
                tempTraceNote.setNote_type_desc(cursor.getString(5));
                tempTraceNote.setNote_content(cursor.getString(6));
                tempTraceNote.setJob_status(cursor.getString(7));
                tempTraceNote.setPunch_dttm(cursor.getString(8));
                tempTraceNote.setPunch_location(cursor.getString(9));
                tempTraceNote.setPunch_lng(cursor.getString(10));
                tempTraceNote.setPunch_lat(cursor.getString(11));
                tempTraceNote.setJob_modify(cursor.getString(12));
                tempTraceNote.setApp_is_send(cursor.getString(13));
                tempTraceNote.setJob_proc_status_sn(cursor.getString(14));
                tempTraceNote.setJob_proc_status_desc(cursor.getString(15));
                tempTraceNote.setJob_status_code(cursor.getString(16));
                tempTraceNote.setPunch_distance(cursor.getString(17));
                tempTraceNote.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(cursor.getString(18)));
                tempTraceNote.setAttachment(listTraceNoteAttachments(cursor.getString(0)));
                tempTraceNote.setAttachment2(getJobAttachFiles(cursor.getString(1), cursor.getString(0)));
                // These two columns are looked up by name. getColumnIndexOrThrow throws
                // IllegalArgumentException if the query does not select them.
                tempTraceNote.setDevice_info(cursor.getString(cursor.getColumnIndexOrThrow(TbTaskTracenoteColumn.TT_device_info.name())));
                tempTraceNote.setPunch_timezone(cursor.getString(cursor.getColumnIndexOrThrow(TbTaskTracenoteColumn.TT_punch_timezone.name())));
                result.add(tempTraceNote);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Takes the database handle from the caller, so the change is part of whatever transaction the
     * caller holds. It replaces the file id with the new one and marks the row uploaded in a
     * single update. The return value is the number of rows changed; 0 means no row had oldFileId.
     */
    public int markFormAttachUploaded(SQLiteDatabase db, String oldFileId, String newFileId) {
        ContentValues cv = new ContentValues();
        cv.put(TbFormsAttachColumn.FA_file_id.name(), newFileId);
        cv.put(TbFormsAttachColumn.FA_app_is_upload.name(), "Y");

        return db.update("tb_forms_attach", cv,
                TbFormsAttachColumn.FA_file_id.name() + "=?",
                new String[]{oldFileId});
    }
    /**
     * Updates only. If no row matches the job, form and trace serials, nothing is written and no
     * row is inserted. It uses the same three-part key as hasFormDataByKey.
     */
    public void updatePiFormData(SQLiteDatabase db, ItemFormData aRecord) {
        ContentValues cv = new ContentValues();
        cv.put(TbPiFormsDataColumn.PD_form_sn.name(), aRecord.getForm_sn());
        cv.put(TbPiFormsDataColumn.PD_form_id.name(), aRecord.getForm_id());
        cv.put(TbPiFormsDataColumn.PD_required.name(), aRecord.getRequired());
        cv.put(TbPiFormsDataColumn.PD_default_value.name(), ItemJobFormDefaultValue.convListToString(aRecord.getDefault_value()));
        cv.put(TbPiFormsDataColumn.PD_app_value.name(), ItemJobFormValue.convListToString(aRecord.getApp_value()));
        // A null or empty app status is stored as the Finish code rather than left blank.
        if (null != aRecord.getApp_status() && !aRecord.getApp_status().isEmpty())
            cv.put(TbPiFormsDataColumn.PD_app_status.name(), aRecord.getApp_status());
        else
            cv.put(TbPiFormsDataColumn.PD_app_status.name(), FormsDataAppStatus.Finish.getCode());
        cv.put(TbPiFormsDataColumn.PD_app_isFinish.name(), aRecord.getIsFinish());
        cv.put(TbPiFormsDataColumn.PD_reply_user_id.name(), aRecord.getReply_user_id());
        cv.put(TbPiFormsDataColumn.PD_reply_id.name(), aRecord.getReply_id());
        cv.put(TbPiFormsDataColumn.PD_reply_user_name.name(), aRecord.getReply_user_name());
        cv.put(TbPiFormsDataColumn.PD_reply_dttm.name(), aRecord.getReply_dttm());
        cv.put(TbPiFormsDataColumn.PD_form_type.name(), aRecord.getForm_type());
        cv.put(TbPiFormsDataColumn.PD_job_sn.name(), aRecord.getJob_sn());
        cv.put(TbPiFormsDataColumn.PD_bpm_flow_id.name(), aRecord.getBpm_flow_id());
        cv.put(TbPiFormsDataColumn.PD_app_isSendFail.name(), aRecord.getApp_isSendFail());
        cv.put(TbPiFormsDataColumn.PD_reply_code.name(), aRecord.getReply_code());
        cv.put(TbPiFormsDataColumn.PD_assign_data.name(), ItemAssign_data.convListToString(aRecord.getAssign_data()));
        cv.put(TbPiFormsDataColumn.PD_calc_info.name(), ItemCalcInfo.convItemToString(aRecord.getCalc_info()));
        cv.put(TbPiFormsDataColumn.PD_modify_dttm.name(), aRecord.getForm_modify_dttm());
        cv.put(TbPiFormsDataColumn.PD_trace_sn.name(), aRecord.getTrace_sn());
        cv.put(TbPiFormsDataColumn.PD_relation_custcode.name(), aRecord.getRelation_custcode());
        traceData(TraceType.verbose, logTag, "updateCursor_TbFormsData.content=" + cv.toString());

        String strWhere = TbPiFormsDataColumn.PD_job_sn.name() + "=? and " + TbPiFormsDataColumn.PD_form_id.name() + "=?"
                + " and " + TbPiFormsDataColumn.PD_trace_sn.name() + "=? ";
        String[] strArgs = new String[]{
                aRecord.getJob_sn()
                , aRecord.getForm_id()
                , aRecord.getTrace_sn()
        };
        db.update("tb_pi_forms_data", cv, strWhere, strArgs);
    }

    /**
     * Both sides go through SQLite datetime(), so the values are compared as times rather than as
     * raw text. If either value cannot be parsed, datetime() yields NULL, the comparison is not
     * true, and that row is kept.
     */
    public void clearExpireJobNotify(String aExpireDate) {
        String strWhere = "datetime(" + TbMTaskColumn.TA_notify_dttm.name() + ") <datetime(?)";
        String[] strArgs = new String[]{aExpireDate};

        traceData(TraceType.verbose, logTag + "clearExpireJobNotify.strWhere", "strWhere=" + strWhere);
        traceData(TraceType.verbose, logTag + "clearExpireJobNotify.aExpireDate", "aExpireDate=" + aExpireDate);

        deleteMTaskWhere(strWhere, strArgs);
    }

    /**
     * Returns the number of rows removed. A null whereCon clears the whole table.
     */
    public  int deleteKeywordData(String whereCon, String[] whereCon_data) {
        int count = database.delete("tb_keyword_data", whereCon, whereCon_data);
        return count;
    }
    /**
     * The field order here sets the cursor indexes that callers use. New columns belong at the
     * end.
     */
    public Cursor queryAttachfile(String strWhere, String[] strArgs, String strGroup, String strHave,
                                  String strOrder) {
        List<String> listFields = new ArrayList<String>();
        listFields.add(TbAttachfileColumn.AF_file_id.name());
        listFields.add(TbAttachfileColumn.AF_file_name.name());
        listFields.add(TbAttachfileColumn.AF_file_size.name());
        listFields.add(TbAttachfileColumn.AF_att_url.name());
        listFields.add(TbAttachfileColumn.AF_att_desc.name());
        listFields.add(TbAttachfileColumn.AF_file_source_path.name());
        listFields.add(TbAttachfileColumn.AF_file_cache_path.name());
        listFields.add(TbAttachfileColumn.AF_file_job_sn.name());
        listFields.add(TbAttachfileColumn.AF_file_trace_sn.name());
        listFields.add(TbAttachfileColumn.AF_app_is_upload.name());
        listFields.add(TbAttachfileColumn.AF_app_orderby.name());
        listFields.add(TbAttachfileColumn.AF_file_time.name());
        listFields.add(TbAttachfileColumn.AF_file_form_sn.name());
        listFields.add(TbAttachfileColumn.AF_file_form_id.name());
        String[] strvCols = new String[listFields.size()];
        listFields.toArray(strvCols);

        return database.query("tb_attachfile",
                strvCols,
                strWhere,
                strArgs,
                strGroup,
                strHave,
                strOrder);
    }

}
