package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.info.item.ItemAttendClockRemind;
import com.zallalio.servicejdc.app.info.item.ItemEquField;
import com.zallalio.servicejdc.app.info.item.ItemEquInfos;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobNotifyJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobNotifyList;
import com.zallalio.servicejdc.app.info.item.ItemTaskSortData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {
    private static final String logTag;
    private SQLiteDatabase database;

    //取提醒項目清單
    public List getAttendRemindList(String strData_id) {
        List retList = null;
        // A null id drops the filter and returns every reminder row. The result is null, not an
        // empty list, when no rows match, so callers must check for null.
        Cursor mCursor = queryAttendWarn((strData_id == null ? null : BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name() + "=?")
                , (strData_id == null ? null : new String[]{strData_id}), null, null, null);
        if (mCursor.getCount() > 0) {
            retList = new ArrayList();
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                ItemAtdClockRemindNew xWarn = new ItemAtdClockRemindNew();
                // The column indexes depend on the column order that queryAttendWarn returns.
                xWarn.setAttendID(mCursor.getInt(0));
                xWarn.setGroup_timezone(mCursor.getFloat(1));
                xWarn.setWorking_time_utc(mCursor.getString(2));
                xWarn.setOff_time_utc(mCursor.getString(3));
                xWarn.setWorking_status(mCursor.getString(4));
                xWarn.setOff_status(mCursor.getString(5));
                xWarn.setData_id(mCursor.getInt(6));
                xWarn.setWorkin_time(mCursor.getString(7));
                xWarn.setWorkoff_time(mCursor.getString(8));
                retList.add(xWarn);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        return retList;
    }

    public void updateAttendWarnOffStatus(int strAttendID, String strOff_status) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), strOff_status);
        String sWhere = BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name() + "=?";
        String[] sArgs = new String[]{"" + strAttendID};
        database.update("tb_attend_warn", values, sWhere, sArgs);
    }

    public void setAttendWarnDataIdByTime(String strDate_Id, String strStartTime, String strEndTime) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(), strDate_Id);
        // Only reminders whose working time and off time both fall within [start, end] are tagged
        // with the data id. BETWEEN compares the stored values as text, so both bounds must use
        // the same "yyyy-MM-dd HH:mm:ss" layout.
        String sWhere = BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name() + " BETWEEN ? and ?";
        sWhere += " and " + BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name() + " BETWEEN ? and ?";
        String[] sArgs = new String[]{strStartTime, strEndTime, strStartTime, strEndTime};
        database.update("tb_attend_warn", values, sWhere, sArgs);
    }


    //更新提醒資料
    public int updateAttendWarn(SQLiteDatabase db, ItemAttendClockRemind itemAttendClockRemind) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(), itemAttendClockRemind.getData_id());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(), itemAttendClockRemind.getGroup_timezone());
        // This turns ISO UTC text into the stored layout, for example "2020-01-02T08:00:00Z"
        // becomes "2020-01-02 08:00:00", so the BETWEEN range checks compare like with like. Both
        // UTC getters must be non-null.
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(), itemAttendClockRemind.getWorking_time_utc().replace("T", " ").replace("Z", ""));
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(), itemAttendClockRemind.getOff_time_utc().replace("T", " ").replace("Z", ""));
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), itemAttendClockRemind.getWorking_status());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), itemAttendClockRemind.getOff_status());
        // Returns the number of rows updated, which is 0 when no reminder has this id.
        return db.update("tb_attend_warn", values
                , BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name() + "=?"
                , new String[]{String.valueOf(itemAttendClockRemind.getAttendID())});
    }

    public boolean isFormDataExist(ItemAppFormKey itemFormKey) {
        boolean retFlag = false;
        // A form record is identified by the triple of serial number, form id and replying user.
        // All three must be present for a match.
        Cursor mCursor = queryFormsData(BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " +
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? "
                , new String[]{itemFormKey.getForm_sn(), itemFormKey.getForm_id(), itemFormKey.getReply_user_id()}, null, null, null);
        retFlag = mCursor.getCount() > 0;
        mCursor.close();
        return retFlag;
    }

    public int deleteFormsData(String where, String[] args) {
        return database.delete("tb_forms_data", where, args);
    }

    public int deleteFormsAttach(String where, String[] args) {
        return database.delete("tb_forms_attach", where, args);
    }

    public int clearAttachUploadFlag(SQLiteDatabase db, String strFormId, String strFormSn) {
        // A null db falls back to the helper's own database, which lets callers pass in a
        // transaction's db or none at all.
        if (db == null)
            db = this.database;

        ContentValues contentValues = new ContentValues();
        contentValues.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "N");
        // Resets the upload flag to "N" for every attachment of the form, so they are treated as
        // not yet uploaded.
        int iCount = db.update("tb_attachfile", contentValues
                , BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name() + "=? And " + BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name() + "=?"
                , new String[]{strFormSn, strFormId});
        return iCount;
    }

    //************* TB_TASK_ALARM
    public List getWaitAlarms() {
        List retList = new ArrayList();
        // Per job time, only the row with the smallest AM_id is a candidate, and it is returned
        // only if that row is itself in Wait status. If the earliest row for a time is not Wait,
        // nothing is returned for that time, even when later rows share it and are Wait. The
        // ifnull(...,-1) gives -1 when the inner set is empty, which no real id is expected to
        // match.
        String sSQL = "SELECT main." + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + ","
                + "main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + ","
                + "main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + ","
                + "main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name()
                + " FROM tb_task_alarm As main"
                + " WHERE main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=?"
                + " And main." + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "=(Select distinct ifnull(min(" + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "),-1) "
                + " FROM tb_task_alarm\twhere " + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + "=main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + ")";
        String[] sArgs = new String[]{ItemAlarm.AlarmStatus.Wait.name()};
        Cursor cursor = database.rawQuery(sSQL, sArgs);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAlarm item = new ItemAlarm();
                // The id is read as text and parsed. A null id throws here.
                item.setAmID(Integer.valueOf(cursor.getString(0)));
                item.setAmJobSn(cursor.getString(1));
                item.setAmJobTime(cursor.getString(2));
                item.setAmStatus(cursor.getString(3));
                retList.add(item);
                cursor.moveToNext();
            }

        }
        cursor.close();
        return retList;
    }

    public List getFormUseList() {
        List retList = new ArrayList();
        Cursor mCursor = queryFormDb(true
                , new String[]{BaseDBSettings.TbFormDbColumn.DB_form_id.name()}
                , null, null, null, null, BaseDBSettings.TbFormDbColumn.DB_form_name.name());

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                // Forms with no use record are skipped instead of added as null entries.
                ItemAppFormUseDB itemAppFormUseDB = getFormUseDb(mCursor.getString(0));
                if (itemAppFormUseDB != null) {
                    retList.add(itemAppFormUseDB);
                }
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        return retList;
    }

    /**
     * 取得表單需要更新的DB，並且必須是開啟下載
     *
     * @param bDif      是否是增量DB下載
     */
    public List getExtendDbsToUpdate(String strFormID, boolean bDif) {
        List retList = new ArrayList();
        String strSQL = "";

        // In diff mode a row is picked when either the full update status or the last sync update
        // status is waiting for download. Both placeholders get the same WaitDownload code.
        if (bDif) {
            strSQL = "("+BaseDBSettings.TbDbVersionColumn.DV_update_status.name() + " = ? OR " +
                    BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name() + " = ?)";
        } else {
            strSQL = BaseDBSettings.TbDbVersionColumn.DV_update_status.name() + " = ?";
        }

        String[] args;

        // With no form id, the query matches on status alone across every extend DB. With a form
        // id, the status placeholders come first in args and the extend ids follow. In diff mode
        // the ids start at index 2, otherwise at index 1, matching the order of ? in strSQL.
        if (AppUtility.isEmptyString(strFormID)) {
            if (bDif) {
                args = new String[2];
                args[0] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
                args[1] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
            } else {
                args = new String[1];
                args[0] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
            }
        } else {
            ItemAppFormUseDB formUseDB = getFormUseDb(strFormID);
            if (formUseDB != null && formUseDB.getDb_extend_id() != null && formUseDB.getDb_extend_id().size() > 0) {
                if (bDif) {
                    args = new String[formUseDB.getDb_extend_id().size() + 2];
                } else {
                    args = new String[formUseDB.getDb_extend_id().size() + 1];
                }

                args[0] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
                if (bDif) {
                    args[1] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
                }

                // The IN list gets one ? per extend id, joined by commas with no trailing comma.
                // For 3 ids it reads "in (?,?,?))", and args then holds 3 + 1 entries, or 3 + 2 in
                // diff mode.
                strSQL += " and (" + BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + "  in (";
                for (int i = 0; i < formUseDB.getDb_extend_id().size(); i++) {
                    strSQL += "?" + (i < formUseDB.getDb_extend_id().size() - 1 ? "," : "");
                    if (bDif) {
                        args[i + 2] = ((ItemAppExtendDB) formUseDB.getDb_extend_id().get(i)).getDb_extend_id();
                    } else {
                        args[i + 1] = ((ItemAppExtendDB) formUseDB.getDb_extend_id().get(i)).getDb_extend_id();
                    }
                }
                strSQL += "))";
            } else {
                // A form whose use record is missing, or has no extend ids, yields an empty list
                // without querying.
                return retList;
            }
        }

        Cursor mCursor = queryDbVersion(strSQL, args, null, null, null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                ItemAppExtendDB xVer = new ItemAppExtendDB();
                xVer.setDb_extend_id(mCursor.getString(0));
                xVer.setDb_ver(mCursor.getString(1));
                xVer.setDb_ver_new(mCursor.getString(2));
                xVer.setUpdate_time(mCursor.getString(3));
                xVer.setUpdate_status(mCursor.getString(4));
                xVer.setErr_msg(mCursor.getString(5));
                xVer.setLast_sync_dttm(mCursor.getString(6));
                xVer.setLast_sync_dttm_new(mCursor.getString(7));
                xVer.setLast_sync_update_status(mCursor.getString(8));
                // The diff flag is copied onto each result so later steps know which download mode
                // selected it.
                xVer.setApp_flag_is_diff_update(bDif);
                retList.add(xVer);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        return retList;
    }

    /**
     * 取得待同步資料的db
     */
    public List getDbVersionsPendingSync(String strFormID) {
        // Rows qualify when the last sync status is WaitChange and the full update status is
        // finish, paired by position in the two arrays.
        return findExtendList(strFormID,
                new String[]{BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_update_status.name()},
                new String[]{ItemAppExtendDB.emUpdateStatus.WaitChange.getCode(),
                        ItemAppExtendDB.emUpdateStatus.finish.getCode()});
    }

    /**
     * 檢查表單附檔是否已存在
     */
    public boolean isFormsAttachExist(String strFile_id) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".isExistFormsAttach"
                , "strFile_id=" + strFile_id);
        boolean retFlag = false;
        Cursor mCursor = queryFormsAttach(BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?", new String[]{strFile_id}, null, null, null);
        retFlag = mCursor.getCount() > 0;
        mCursor.close();
        // This reads the count after close, and the result already holds the answer.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "cursor.getCount()=" + mCursor.getCount());
        return retFlag;
    }

    public boolean isFormExist(SQLiteDatabase db, String strForm_id) {
        boolean isExist = false;
        String selection = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=? ";
        String[] selectionArgs = new String[]{strForm_id};
        String[] columns = new String[]{BaseDBSettings.TbFormsColumn.FM_form_id.name()};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor;
        // This falls back to the helper's database when the caller passes no db.
        if (db == null) {
            cursor = this.database.query("tb_forms", columns, selection, selectionArgs, groupBy, having, orderBy);
        } else {
            cursor = db.query("tb_forms", columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    public List getFormAttachList(ItemAppFormKey itemFormKey) {
        List retList = new ArrayList();
        String whereClause = BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and " +
                BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and " +
                BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?";
        String[] whereArgs = new String[]{itemFormKey.getForm_sn(), itemFormKey.getForm_id(), itemFormKey.getReply_user_id()};
        String groupBy = null;
        String having = null;
        String orderBy = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name();
        Cursor cursor = queryFormsAttach(whereClause, whereArgs, groupBy, having, orderBy);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemFormAttach item = new ItemFormAttach();
                item.setFile_id(cursor.getString(0));
                item.setForm_sn(cursor.getString(1));
                item.setForm_id(cursor.getString(2));
                item.setReply_user_id(cursor.getString(3));
                item.setAtt_path(cursor.getString(4));
                item.setAtt_url(cursor.getString(5));
                item.setAtt_thumbnail(cursor.getString(6));
                item.setAtt_desc(cursor.getString(7));
                item.setApp_is_download(cursor.getString(8));
                item.setApp_is_download_tb(cursor.getString(9));
                item.setApp_is_upload(cursor.getString(10));
                item.setApp_imagesize(cursor.getFloat(11));
                retList.add(item);
                cursor.moveToNext();
            }

        }
        cursor.close();
        return retList;
    }

    public int saveDbVersion(SQLiteDatabase db, ItemAppExtendDB item) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbDbVersionColumn.DV_db_ver.name(), item.getDb_ver());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_db_ver_new.name(), item.getDb_ver_new());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_update_time.name(), item.getUpdate_time());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_update_status.name(), item.getUpdate_status());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_err_msg.name(), item.getErr_msg());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm.name(), item.getLast_sync_dttm());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm_new.name(), item.getLast_sync_dttm_new());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name(), item.getLast_sync_update_status());
        // Matched by extend id only. It returns 0 without inserting when that id has no row.
        return db.update("tb_db_version", values
                , BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + "=?"
                , new String[]{item.getDb_extend_id()});
    }

    /**
     * Synchronized so that concurrent updates through the shared database are serialized on this
     * helper. Calls that go straight to saveDbVersion with another db are not covered by this
     * lock.
     */
    public synchronized void updateDbVersion(ItemAppExtendDB item) {
        saveDbVersion(this.database, item);
    }

    public void insertEquField(SQLiteDatabase db, ItemEquField itemEquField) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name(), itemEquField.getEqu_code());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_id.name(), itemEquField.getExtend_item_id());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_title.name(), itemEquField.getTitle());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_value.name(), itemEquField.getValue());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_itemsn.name(), itemEquField.getItemsn());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_type.name(), itemEquField.getExtend_item_type());
        db.insert("tb_task_equinfo", null, values);
    }

    public void insertEquInfos(SQLiteDatabase db, ItemEquInfos items) {
        List<ItemEquField> listFields = items.getEqu_data();
        // A null field list inserts nothing. Each field is inserted separately, with no
        // transaction opened here.
        if (listFields != null)
            for (ItemEquField itemEquField : listFields) {
                insertEquField(db, itemEquField);
            }
    }

    public void insertTaskSort(SQLiteDatabase db, ItemTaskSortData itemTaskSortData) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskSortColumn.TS_date.name(), itemTaskSortData.getSort_date());
        values.put(BaseDBSettings.TbTaskSortColumn.TS_job_sn.name(), itemTaskSortData.getSort_job_sn());
        values.put(BaseDBSettings.TbTaskSortColumn.TS_sort_id.name(), itemTaskSortData.getSort_id());
        db.insert("tb_task_sort", null, values);
    }

    public int deleteNoFormData(String strType, String strSn) {
        String strSQL = "";
        String[] args;
        // strSn and strType must be non-null. An empty string means "no filter" for that field.
        // Only rows in NoForm app status are ever deleted.
        if (strSn.equalsIgnoreCase("")) {
            if (strType.equalsIgnoreCase("")) {
                strSQL = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
                args = new String[]{BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
            } else {
                strSQL = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
                args = new String[]{strType, BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
            }
        } else {
            if (strType.equalsIgnoreCase("")) {
                strSQL = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                args = new String[]{BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), strSn};
            } else {
                strSQL = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                args = new String[]{strType, BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), strSn};
            }

        }
        return database.delete("tb_forms_data", strSQL, args);
    }

    public List getJobNotifyList(String strExpireDate, String strType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListMTaskData() aExpireDate: " + strExpireDate + ", aType: " + strType);
        String where = "";
        String[] args = null;
        List retList = new ArrayList();
        // Both arguments must be non-null, since equalsIgnoreCase is called on strType. An empty
        // type skips the type filter entirely.
        if (strType.equalsIgnoreCase("")) {
            where = "datetime(" + BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + ") >=datetime(?)";
            args = new String[]{strExpireDate};
        } else {
            // Type "1" also matches rows whose type is an empty string, so untyped notifications
            // are listed along with type 1.
            if (strType.equals("1")) {
                where = "(datetime(" + BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + ") >=datetime(?))";
                where += " and (" + BaseDBSettings.TbMTaskColumn.TA_type.name() + "=? or " + BaseDBSettings.TbMTaskColumn.TA_type.name() + "=?)";
                args = new String[]{strExpireDate, strType, ""};
            } else {
                where = "datetime(" + BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + ") >=datetime(?) and " + BaseDBSettings.TbMTaskColumn.TA_type.name() + "=?";
                args = new String[]{strExpireDate, strType};
            }
        }
        String groupBy = null;
        String having = null;
        // Newest first, and guid breaks ties between notifications with the same time.
        String orderBy = BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + " desc," + BaseDBSettings.TbMTaskColumn.TA_guid.name() + " desc";

        Cursor cursor = queryMTask(where, args, groupBy, having, orderBy);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemJobNotifyList item = new ItemJobNotifyList();
                item.setGuid(cursor.getString(0));
                item.setNotify_dttm(cursor.getString(1));
                item.setType(cursor.getString(2));
                item.setTitle(cursor.getString(3));
                item.setContent(cursor.getString(4));
                item.setJob_sn(cursor.getString(5));
                item.setJobs_info(ItemJobNotifyJobsInfo.convStringToList(cursor.getString(6)));    //這是JonArray
                item.setApp_is_read(cursor.getString(7));
                item.setIs_retrive_form_pdf(cursor.getString(8));
                item.setForm_id(cursor.getString(9));    //目標表單id或系統程式id名稱
                item.setForm_name(cursor.getString(10));
                item.setDoc_id(cursor.getInt(11));
                item.setDelegate_for_user_sn(cursor.getInt(12));    //代理誰開啟
                item.setApp_flag_my_favorite(cursor.getString(13));
                // These two columns are looked up by name, while the earlier ones rely on their
                // fixed position in queryMTask's column order.
                item.setEvent_trigger(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbMTaskColumn.TA_event_trigger.name())));
                item.setTarget_id(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbMTaskColumn.TA_target_id.name())));
                retList.add(item);
                cursor.moveToNext();
            }

        }
        cursor.close();
        return retList;
    }
}
