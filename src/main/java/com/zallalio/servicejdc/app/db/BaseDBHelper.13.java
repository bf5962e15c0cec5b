package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefault;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefaultData;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTaskSortData;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Data access over the app's SQLite tables. Every method works through the single database field
 * unless a caller passes its own SQLiteDatabase, so those calls join whatever transaction that
 * caller holds.
 */
public class BaseDBHelper extends SQLiteOpenHelper {
    private static final String logTag;

    private SQLiteDatabase database;

    public List<ItemJobsInfo> getUnsentTraceJobs() {
        String _strWhereTaskTraceTable;
        String[] _arrString;
        Cursor _dbCursorTaskTrace;
        List<ItemJobsInfo> _lstITItemJobsInfos = new ArrayList<ItemJobsInfo>();

        _strWhereTaskTraceTable = BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name()
                + "=" + "'N'";

        _arrString = new String[1];
        _arrString[0] = BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name();

        boolean distinct = true;
        // Distinct is needed because one job can have many unsent trace notes. Without it the same
        // job sn would be repeated in the IN list and argument array below.
        _dbCursorTaskTrace = database.query(distinct, "tb_task_tracenote",
                _arrString, _strWhereTaskTraceTable, null, null, null, null, null);

        // When no trace note has TT_app_is_send = 'N', the master table is never queried and an
        // empty list is returned.
        if (_dbCursorTaskTrace.getCount() > 0) {
            _dbCursorTaskTrace.moveToFirst();

            // The IN clause uses one placeholder per job sn, so the values are bound as arguments
            // rather than pasted into the SQL.
            String _strWhereJobMasterTable = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + " in (";

            _arrString = new String[_dbCursorTaskTrace.getCount()];

            for (int i = 0; i < _dbCursorTaskTrace.getCount(); i++) {

                // A comma follows every placeholder except the last. For three job sns the clause
                // becomes "TM_job_sn in (?,?,?)", and _arrString holds the three values in cursor
                // order.
                _strWhereJobMasterTable += "?" + ((i < _dbCursorTaskTrace.getCount() - 1) ? "," : "");
                _arrString[i] = _dbCursorTaskTrace.getString(0);

                _dbCursorTaskTrace.moveToNext();
            }
            _strWhereJobMasterTable += ")";



            // Results are ordered by job sn descending, so the returned list follows that order
            // rather than the order of the trace notes.
            Cursor _dbCursorTaskMaster = queryTaskMaster(
                    _strWhereJobMasterTable, _arrString,
                    null, null, BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + " desc");

            if (_dbCursorTaskMaster.getCount() > 0) {
                _dbCursorTaskMaster.moveToFirst();

                for (int i = 0; i < _dbCursorTaskMaster.getCount(); i++) {
                    ItemJobsInfo _itItemJobsInfo = new ItemJobsInfo();

                    // The numeric indexes depend on the exact column order of the projection in
                    // queryTaskMaster. Adding, removing or reordering columns there shifts every
                    // read below up to index 43.
                    _itItemJobsInfo.setJob_sn(_dbCursorTaskMaster.getString(0));
                    _itItemJobsInfo.setJob_id(_dbCursorTaskMaster.getString(1));
                    _itItemJobsInfo.setCust_code(_dbCursorTaskMaster.getString(2));
                    _itItemJobsInfo.setCust_name(_dbCursorTaskMaster.getString(3));
                    _itItemJobsInfo.setJob_location(_dbCursorTaskMaster.getString(4));
                    _itItemJobsInfo.setJob_loc_lat(_dbCursorTaskMaster.getString(5));
                    _itItemJobsInfo.setJob_loc_lng(_dbCursorTaskMaster.getString(6));
                    _itItemJobsInfo.setJob_content(_dbCursorTaskMaster.getString(7));
                    _itItemJobsInfo.setJob_tags(_dbCursorTaskMaster.getString(8));
                    _itItemJobsInfo.setHas_schedule(_dbCursorTaskMaster.getString(9));
                    _itItemJobsInfo.setIs_all_day_job(_dbCursorTaskMaster.getString(10));
                    _itItemJobsInfo.setJob_dttm_start(_dbCursorTaskMaster.getString(11));
                    _itItemJobsInfo.setJob_dttm_end(_dbCursorTaskMaster.getString(12));
                    _itItemJobsInfo.setJob_deadline(_dbCursorTaskMaster.getString(13));
                    _itItemJobsInfo.setJob_create_dttm(_dbCursorTaskMaster.getString(14));
                    _itItemJobsInfo.setJob_dttm_start_actual(_dbCursorTaskMaster.getString(15));
                    _itItemJobsInfo.setJob_dttm_end_actual(_dbCursorTaskMaster.getString(16));
                    _itItemJobsInfo.setHas_read(_dbCursorTaskMaster.getString(17));
                    _itItemJobsInfo.setCan_reportback(_dbCursorTaskMaster.getString(18));
                    _itItemJobsInfo.setAssigned_user_str(_dbCursorTaskMaster.getString(19));
                    _itItemJobsInfo.setJob_status_code(_dbCursorTaskMaster.getString(20));
                    _itItemJobsInfo.setJob_status_desc(_dbCursorTaskMaster.getString(21));
                    _itItemJobsInfo.setTrace_count(_dbCursorTaskMaster.getInt(22));
                    _itItemJobsInfo.setApp_is_read(_dbCursorTaskMaster.getString(23));
                    _itItemJobsInfo.setJob_creator(_dbCursorTaskMaster.getString(25));

                    // A null, empty or unparsable form string leaves job_forms unset on the item.
                    // A bad JSON value skips only that field; the job is still added to the list.
                    String _strFormValue = _dbCursorTaskMaster.getString(26);
                    if (_strFormValue != null && !_strFormValue.equalsIgnoreCase("")) {
                        try {
                            JSONArray _joForms = new JSONArray(_strFormValue);
                            _itItemJobsInfo.setJob_forms(_joForms);
                        } catch (JSONException ex) {
                        }
                    }

                    // The optional forms column follows the same rule: a parse failure leaves
                    // job_opt_forms unset.
                    String _strFormValue2 = _dbCursorTaskMaster.getString(27);
                    if (_strFormValue2 != null && !_strFormValue2.equalsIgnoreCase("")) {
                        try {
                            JSONArray _joForms2 = new JSONArray(_strFormValue2);
                            _itItemJobsInfo.setJob_opt_forms(_joForms2);
                        } catch (JSONException e) {
                        }
                    }

                    _itItemJobsInfo.setMy_opt_form_count(_dbCursorTaskMaster.getInt(28));
                    _itItemJobsInfo.setJob_proc_status_sn(_dbCursorTaskMaster.getString(29));
                    _itItemJobsInfo.setJob_proc_status_desc(_dbCursorTaskMaster.getString(30));
                    _itItemJobsInfo.setJob_creator_id(_dbCursorTaskMaster.getString(31));
                    // The flow forms conversion also receives the job sn from column 0 alongside
                    // the stored string.
                    _itItemJobsInfo.setLstItemFlowforms(
                            ItemFlowforms.convStringToList(_dbCursorTaskMaster.getString(32), _dbCursorTaskMaster.getString(0))
                    );
                    _itItemJobsInfo.setJob_forms_uploaded(
                            ItemJobFormsUploaded.convStringToList(_dbCursorTaskMaster.getString(33))
                    );
                    _itItemJobsInfo.setEqu_code(_dbCursorTaskMaster.getString(34));
                    _itItemJobsInfo.setEqu_name(_dbCursorTaskMaster.getString(35));
                    _itItemJobsInfo.setEqu_id(_dbCursorTaskMaster.getString(36));
                    _itItemJobsInfo.setHas_renew_relation(_dbCursorTaskMaster.getString(37));
                    _itItemJobsInfo.setContract_id(_dbCursorTaskMaster.getString(38));
                    _itItemJobsInfo.setContract_code(_dbCursorTaskMaster.getString(39));
                    _itItemJobsInfo.setRm_start_date(_dbCursorTaskMaster.getString(40));
                    _itItemJobsInfo.setRm_end_date(_dbCursorTaskMaster.getString(41));
                    _itItemJobsInfo.setRm_period(_dbCursorTaskMaster.getString(42));
                    _itItemJobsInfo.setContract_name(_dbCursorTaskMaster.getString(43));

                    // These columns are looked up by name and are not tied to a position.
                    // getColumnIndexOrThrow throws if the projection does not contain them.
                    _itItemJobsInfo.setCan_close(_dbCursorTaskMaster.getString(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
                    _itItemJobsInfo.setPriority(_dbCursorTaskMaster.getInt(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));

                    _itItemJobsInfo.setPublinkform_count(_dbCursorTaskMaster.getInt(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
                    _itItemJobsInfo.setPublinkform_unfilled_count(_dbCursorTaskMaster.getInt(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
                    _itItemJobsInfo.setPublinkform_filled_count(_dbCursorTaskMaster.getInt(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));

                    // Each job triggers three more lookups: trace notes, attachments and route
                    // info. The total work therefore grows with the number of unsent jobs.
                    _itItemJobsInfo.setTrace_note(getTraceNotes(_itItemJobsInfo.getJob_sn()));
                    _itItemJobsInfo.setJob_attach(getJobAttachFiles(_itItemJobsInfo.getJob_sn(), ""));
                    _itItemJobsInfo.setJob_pi_info(getPiRoute(_itItemJobsInfo.getJob_sn(), true));

                    _lstITItemJobsInfos.add(_itItemJobsInfo);


                    _dbCursorTaskMaster.moveToNext();
                }
            }

            // The master cursor is closed only inside this branch because it is opened only here.
            _dbCursorTaskMaster.close();
        }

        _dbCursorTaskTrace.close();

        return _lstITItemJobsInfos;
    }

    /**
     * The row is found by form sn, form id and reply user id together. Nothing is written if no
     * row matches all three. The send-fail flag is reset to "N" together with the upload status.
     */
    public void markFormUploaded(ItemAppFormKey key, String reply_id) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_id.name(), reply_id);
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Upload.getCode());

        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), "N");

        String strWhereClause = (
                BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " +
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? "
        );
        String[] whereArgs = new String[]{
                key.getForm_sn(),
                key.getForm_id(),
                key.getReply_user_id()
        };

        database.update("tb_forms_data", values, strWhereClause, whereArgs);
    }

    public int updateTaskMaster(ContentValues values, String whereClause, String[] whereArgs) {
        return this.database.update("tb_task_master", values, whereClause, whereArgs);
    }

    /**
     * Every template returned for validDate is deleted inside one transaction.
     */
    public boolean clearOverTwoMonthTemplates(String validDate) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "clearOverTwoMonTemplate");

        // The deletes are committed together or not at all. On an exception the catch returns
        // false, but finally still ends the transaction without setTransactionSuccessful, so all
        // deletes are rolled back.
        database.beginTransaction();
        try {
            List<String> templateIDList = this.getTemplateIdsLastUsedBefore(validDate);
            String where = BaseDBSettings.TbJobTemplateColumn.JT_template_id + "=?";

            for (int i = 0; i < templateIDList.size(); i++) {
                database.delete("tb_job_template", where, new String[]{templateIDList.get(i)});
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    public int deleteNoteCacheByTraceSn(String traceSn) {
        String whereClause = BaseDBSettings.TbNoteCacheColumn.NC_trace_sn.name() + "=?";
        String[] whereArgs = new String[]{
                traceSn
        };

        return database.delete("tb_note_cache", whereClause, whereArgs);
    }

    public Cursor queryBasecode(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query("tb_basecode"
                , new String[]{
                        BaseDBSettings.TbBasecodeColumn.BC_code_type.name(),
                        BaseDBSettings.TbBasecodeColumn.BC_code_key.name(),
                        BaseDBSettings.TbBasecodeColumn.BC_code_name.name(),
                        BaseDBSettings.TbBasecodeColumn.BC_code_sort.name(),
                        BaseDBSettings.TbBasecodeColumn.BC_code_mark.name(),
                }, selection, selectionArgs, groupBy, having, orderBy);
    }


    /**
     * Rows come back ordered by creation time, oldest first. The fields are read by position, so
     * they depend on the column order in queryJobAddDefault.
     */
    public List<ItemAppJobAddDefault> getJobAddDefaults() {
        List<ItemAppJobAddDefault> items = new ArrayList<ItemAppJobAddDefault>();

        String orderBy = BaseDBSettings.TbJobAddDefaultColumn.JD_create_dttm.name();
        Cursor cursor = queryJobAddDefault(null, null, null, null, orderBy);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAppJobAddDefault item = new ItemAppJobAddDefault();

                item.setVer_id(cursor.getInt(0));
                item.setVer_name(cursor.getString(1));
                item.setCreate_dttm(cursor.getString(2));
                item.setModify_dttm(cursor.getString(3));
                item.setIs_default(cursor.getInt(4));
                // The stored string is turned back into its data item here.
                item.setData(ItemAppJobAddDefaultData.convStringToItem(cursor.getString(5)));

                items.add(item);

                cursor.moveToNext();
            }
        }

        cursor.close();

        return items;
    }


    public boolean existsTaskNoteattach(String file_id) {
        TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(traceType, logTag + ".isExistTaskNoteattach", "strFile_id=" + file_id);

        String where = BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name() + "=?";
        String[] whereArgs = new String[]{
                file_id
        };
        Cursor cursor = queryTaskNoteAttach(where, whereArgs
                , null, null, null);

        // The result is taken before the cursor is closed.
        boolean blnIsExist = (cursor.getCount() > 0);

        cursor.close();

        TraceUtility.traceData(traceType, logTag, "cursor.getCount()=" + cursor.getCount());

        return blnIsExist;
    }

    /**
     * Returns false on any exception. There is no transaction here, so forms updated before the
     * failure keep their new times.
     */
    public boolean refreshFormUseUpdateTimes() {
        try {
            List<ItemAppFormUseDB> items = getFormUseList();

            if (items != null) {
                for (ItemAppFormUseDB itemFormUseDB : items) {
                    // Forms whose announcement is still unread are skipped and keep their stored
                    // update time.
                    if (isAnnouncementUnread(itemFormUseDB.getForm_id())) {
                        continue;
                    }

                    List<ItemAppExtendDB> extendDBList = itemFormUseDB.getDb_extend_id();
                    // The form's own update time is the starting point for the maximum.
                    String maxFormUseUpdateTime = itemFormUseDB.getUpdate_time();
                    if (extendDBList != null) {
                        for (ItemAppExtendDB itemExtendDB : extendDBList) {
                            // Update times are compared as strings. When the form's time is null
                            // or empty, the first extend time is taken. After that, an extend time
                            // replaces the current value only if it sorts strictly later. For
                            // example, with an empty form time and extend times A then B where B >
                            // A, the result is B.
                            if (!isNullOrEmpty(maxFormUseUpdateTime) && maxFormUseUpdateTime.compareTo(itemExtendDB.getUpdate_time()) >= 0) {
                                continue;
                            }
                            maxFormUseUpdateTime = itemExtendDB.getUpdate_time();
                        }
                    }
                    // The form record is written back even when no extend time was later, so its
                    // stored time stays the same in that case.
                    itemFormUseDB.setUpdate_time(maxFormUseUpdateTime);
                    updateFormDbRecords(itemFormUseDB);
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Unlike markFormUploaded, this update leaves the send-fail flag as it is.
     */
    public void markFormNoForm(ItemAppFormKey key, String reply_id) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_id.name(), reply_id);
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode());

        String strWhereClause = (
                BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " +
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? "
        );
        String[] whereArgs = new String[]{
                key.getForm_sn(),
                key.getForm_id(),
                key.getReply_user_id()
        };

        database.update("tb_forms_data", values, strWhereClause, whereArgs);
    }

    /**
     * The row is matched by file id, and every attachment column is overwritten from the item. The
     * return value is the number of rows updated, which is 0 when no attachment has that file id.
     */
    public int updateTaskNoteattach(ItemTraceNoteAtt item) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name(), item.getFile_id());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_path.name(), item.getAtt_path());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_url.name(), item.getAtt_url());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_thumbnail.name(), item.getAtt_thumbnail());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_desc.name(), item.getAtt_desc());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name(), item.getTrace_sn());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download.name(), item.getApp_is_download());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download_tb.name(), item.getApp_is_download_tb());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name(), item.getApp_is_upload());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_orderby.name(), item.getApp_orderby());

        String whereClause = BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name() + "=?";
        String whereArgs[] = new String[]{
                item.getFile_id()
        };

        return database.update("tb_task_noteattach", values, whereClause, whereArgs);
    }

    /**
     * The job form is reset to a blank state. Default value, app value, assign data and calc info
     * are filled from null lists, and bpm flow id is set to -1. Every call stores a fresh random
     * reply code, so two resets of the same form never share one.
     */
    public void resetJobForm(String strJobSn, String strFormId) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(), strJobSn);
        values.put(BaseDBSettings.TbJobFormsColumn.JF_form_id.name(), strFormId);

        values.put(BaseDBSettings.TbJobFormsColumn.JF_required.name(), "N");
        values.put(BaseDBSettings.TbJobFormsColumn.JF_default_value.name(), ItemJobFormDefaultValue.convListToString(null));
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_value.name(), ItemJobFormDefaultValue.convListToString(null));
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name(), "N");
        values.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), -1);
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "N");
        values.put(BaseDBSettings.TbJobFormsColumn.JF_reply_code.name(), UUID.randomUUID().toString());
        values.put(BaseDBSettings.TbJobFormsColumn.JF_assign_data.name(), ItemAssign_data.convListToString(null));
        values.put(BaseDBSettings.TbJobFormsColumn.JF_calc_info.name(), ItemCalcInfo.convItemToString(null));
        // The modify time is cleared to an empty string.
        values.put(BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name(), "");

        String strWhereClause = (
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " +
                        BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? "
        );
        String[] whereArgs = new String[]{
                strJobSn,
                strFormId
        };

        database.update("tb_job_forms", values, strWhereClause, whereArgs);
    }

    public int deleteNoteCache(String whereClause, String[] whereArgs) {
        return database.delete("tb_note_cache", whereClause, whereArgs);
    }

    public Cursor queryDbVersion(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return queryDbVersionTable(
                new String[]{
                        BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_db_ver.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_db_ver_new.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_update_time.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_update_status.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_err_msg.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm_new.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name()
                },
                selection, selectionArgs,
                groupBy, having, orderBy
        );
    }

    /**
     * Returns an empty string when no row matches the job sn and form id. When several rows match,
     * only the first is read.
     */
    public String getJobFormValue(String strJobSn, String strFormId) {
        Cursor _cursorJobForms = queryJobForms(
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " +
                        BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? "
                , new String[]{
                        strJobSn,
                        strFormId
                }, null, null, null);

        String result = "";

        if (_cursorJobForms.getCount() > 0) {
            _cursorJobForms.moveToFirst();
            // Index 12 depends on the column order of the projection in queryJobForms.
            result = _cursorJobForms.getString(12);
        }

        _cursorJobForms.close();

        return result;
    }

    /**
     * A row counts as existing when both the sort date and the job sn match.
     */
    public boolean existsTaskSort(ItemTaskSortData item) {
        String _str_where = (BaseDBSettings.TbTaskSortColumn.TS_date.name() + "=? and " +
                BaseDBSettings.TbTaskSortColumn.TS_job_sn.name() + "=? ");
        String _str_whereArgs[] = new String[]{
                item.getSort_date(),
                item.getSort_job_sn()
        };

        Cursor _cursor_task_sort = querySortTasks(
                _str_where
                , _str_whereArgs, null, null, null);

        boolean strExists = (_cursor_task_sort.getCount() > 0);

        _cursor_task_sort.close();

        return strExists;
    }

    /**
     * Only alarms in Delete status are removed; alarms in other states stay.
     */
    public void deleteDeletedAlarms() {
        String where2 = BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=?";
        String[] args2 = {ItemAlarm.AlarmStatus.Delete.name()};

        database.delete("tb_task_alarm", where2, args2);
    }

    /**
     * The update runs on the passed-in database, so it can be part of the caller's transaction.
     */
    public void markJobFormsRemoved(String jobSn
            , SQLiteDatabase dbInstance, boolean blnConflict) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Remove.getCode());

        String strWhereClause = (BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=?");
        // With blnConflict set, only forms still in Sync status are marked Remove, and forms in
        // any other status keep theirs. Without it, every form of the job is marked.
        if (blnConflict) {
            strWhereClause += (" and " + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "='" + BaseDBSettings.FormsDataAppStatus.Sync.getCode() + "'");
        }
        String[] whereArgs = new String[]{
                jobSn
        };

        dbInstance.update("tb_job_forms", values, strWhereClause, whereArgs);
    }

    /**
     * Only the sort id is changed. The returned row count is 0 when no row has that date and job
     * sn, in which case existsTaskSort is false for the item.
     */
    public int updateTaskSort(SQLiteDatabase dbInstance, ItemTaskSortData item) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskSortColumn.TS_sort_id.name(), item.getSort_id());

        String _str_where = (BaseDBSettings.TbTaskSortColumn.TS_date.name() + "=? and " +
                BaseDBSettings.TbTaskSortColumn.TS_job_sn.name() + "=?");
        String _str_whereArgs[] = new String[]{
                item.getSort_date(),
                item.getSort_job_sn()
        };

        return dbInstance.update("tb_task_sort", values, _str_where, _str_whereArgs);
    }

    /**
     * Returns 0 when the job has no alarms.
     */
    public int countAlarmsForJob(String jobSn) {
        int result = 0;

        Cursor cursor = queryTaskAlarms(
                BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + "=?"
                , new String[]{
                        jobSn
                }, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            Cursor cursor2;
            // The job time is read from column 2 of the job's first alarm. The count then covers
            // every Set or Wait alarm at that same time, whatever job it belongs to.
            cursor2 = queryTaskAlarms(
                    BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name()
                            + "=? and ("
                            + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=? or "
                            + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=?)"
                    , new String[]{
                            cursor.getString(2),
                            ItemAlarm.AlarmStatus.Set.name(),
                            ItemAlarm.AlarmStatus.Wait.name()
                    }, null, null, null);

            if (cursor2.getCount() > 0) {
                result = cursor2.getCount();
            }

            cursor2.close();
        }

        cursor.close();

        return result;
    }

    public int deleteNoteCacheByJobSn(String jobSn) {
        String whereClause = BaseDBSettings.TbNoteCacheColumn.NC_job_sn.name() + "=?";
        String[] whereArgs = new String[]{
                jobSn
        };

        return database.delete("tb_note_cache", whereClause, whereArgs);
    }

    /**
     * The caller picks the columns. queryDbVersion uses this with the full version column list.
     */
    public Cursor queryDbVersionTable(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query("tb_db_version", columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}
