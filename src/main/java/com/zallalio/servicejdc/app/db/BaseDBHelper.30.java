package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {

    public static enum FormOptionalWaitSendStatus {
        NoFormOnly, WaitOnly, All
    }

    
    private static final String TAG = BaseDBHelper.class.getSimpleName();
    private SQLiteDatabase database = null;
    
    
    /**
     * Returns ItemFormData rows of one form type filtered by app status and, when aJob_sn is
     * non-empty, by job. Returns an empty list, never null, when nothing matches.
     */
    public List getFormsDataList(String aForm_type, BaseDBSettings.TbFormsDataOrder aOrder,
                                 BaseDBSettings.FormsDataAppStatus aAppStatus, String aJob_sn) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".qryFormsData", "aForm_type=" + aForm_type);

        List list = new ArrayList();
        String selection = "";
        String[] selectionArgs = {};

        ItemFormData obj;

        // -------------------
        // Selection/Args
        // -------------------
        switch (aAppStatus) {
            case Wait:
                // aJob_sn must not be null: an empty string means "all jobs", and any other value
                // adds a job_sn filter.
                if (aJob_sn.equalsIgnoreCase("")) {
                    // A Wait query also returns NoForm rows, so forms not yet filled in are listed
                    // together with those waiting to be sent.
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + "(" + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?)";
                    selectionArgs = new String[]{aForm_type, aAppStatus.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
                } else {
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + "(" + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?) and " + BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                    selectionArgs = new String[]{aForm_type, aAppStatus.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), aJob_sn};
                }
                break;
            // Upload matches that single status only, with no NoForm rows.
            case Upload:
                if (aJob_sn.equalsIgnoreCase("")) {
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
                    selectionArgs = new String[]{aForm_type, aAppStatus.getCode()};
                } else {
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                    selectionArgs = new String[]{aForm_type, aAppStatus.getCode(), aJob_sn};
                }

                break;
            default:
                if (aJob_sn.equalsIgnoreCase("")) {
                    // The empty-job branch also matches rows whose form type is the empty string,
                    // and excludes the NoForm, Wait and Upload statuses; the job-filtered branch
                    // below matches the given form type only.
                    selection = "(" + BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "='') and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + " not in " + "('" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "','" + BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "','" + BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "')";
                    selectionArgs = new String[]{aForm_type};
                } else {
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + " not in " + "('" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "','" + BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "','" + BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "') and " + BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                    selectionArgs = new String[]{aForm_type, aJob_sn};
                }
                break;
        }

        // Order by
        String orderBy = "";
        switch (aOrder) {
            case byReport_ID:
                // Report-ID order groups rows by form id, newest reply first within each id; the
                // default order is newest reply first across all forms.
                orderBy = BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "," + BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " desc";
                break;
            default:
                orderBy = BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " desc," + BaseDBSettings.TbFormsDataColumn.FD_form_id.name();
                break;

        }

        // Run Query
        Cursor c = queryFormsData(selection, selectionArgs, null, null, orderBy);
        // Columns are read by position, so the column order returned by queryFormsData must match
        // indexes 0 to 19; reordering that projection silently shifts every field here.
        if ((c.getCount()) > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                obj = new ItemFormData();
                obj = new ItemFormData();
                obj.setForm_sn(c.getString(0));
                obj.setForm_id(c.getString(1));
                obj.setRequired(c.getString(2));
                obj.setDefault_value(ItemJobFormDefaultValue.convStringToList(c.getString(3)));
                obj.setApp_value(ItemJobFormValue.convStringToList(c.getString(4)));
                obj.setApp_status(c.getString(5));
                obj.setIsFinish(c.getString(6));
                obj.setReply_user_id(c.getString(7));
                obj.setReply_id(c.getString(8));
                obj.setReply_user_name(c.getString(9));
                obj.setReply_dttm(c.getString(10));
                obj.setForm_type(c.getString(11));
                obj.setJob_sn(c.getString(12));
                obj.setBpm_flow_id(c.getInt(13));
                obj.setApp_isSendFail(c.getString(14));
                obj.setReply_code(c.getString(15));
                obj.setAssign_data(ItemAssign_data.convStringToList(c.getString(16)));
                obj.setCalc_info(ItemCalcInfo.convStringToItem(c.getString(17)));
                obj.setForm_modify_dttm(c.getString(18));
                obj.setRelation_custcode(c.getString(19));
                list.add(obj);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * Delegates with the helper's own database handle.
     */
    public void updateAlarmStatus(String aFile_id, ItemAlarm.AlarmStatus aStatus, boolean aExec_exit_app) {
        updateAttendWarnStatus(database, aFile_id, aStatus, aExec_exit_app);
    }

    /**
     * Thin pass-through; the caller supplies the where clause and returns the count of updated
     * rows.
     */
    public int updateAlarmSysData(ContentValues values, String whereClause, String[] whereArgs) {
        return database.update("tb_alarm_sys_data", values, whereClause, whereArgs);
    }

    /**
     * Records a keyword search: bumps the count and timestamp of an existing text/type pair or
     * inserts it with count 1, then trims the oldest entry of that type when more than aMaxRec
     * exist.
     */
    public void saveKeyword(String aKeywordText, String aKeywordType, int aMaxRec) {
        ContentValues values = new ContentValues();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date today = new java.util.Date();

        String where = BaseDBSettings.TbKeywordColumn.KW_keyword_text.name() +
                       " = ?" +
                       " and " + BaseDBSettings.TbKeywordColumn.KW_keyword_type.name() +
                       " = ?";
        Cursor cc = queryKeywordData(where, new String[]{aKeywordText, aKeywordType}, null, null, null);
        if ((cc.getCount()) > 0) {
            cc.moveToFirst();
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name(), dateFormat.format(today));
            // Index 4 is taken as the stored count; this depends on the column order of
            // queryKeywordData.
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_count.name(), cc.getInt(4) + 1);
            database.update("tb_keyword_data", values, where, new String[]{aKeywordText, aKeywordType});
        } else {
            // A new row gets no datetime value here, so it has whatever default the table defines
            // when the trim below sorts by datetime.
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_text.name(), aKeywordText);
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_type.name(), aKeywordType);
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_count.name(), 1);
            database.insert("tb_keyword_data", null, values);
        }
        cc.close();

        // Drop the oldest keyword of this type once the limit is exceeded
        cc = queryKeywordData(BaseDBSettings.TbKeywordColumn.KW_keyword_type.name() + " = ?", new String[]{aKeywordType}, null, null, BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name());
        // At most one row is removed per call, so a type already far over the limit shrinks by
        // only one each save. For example, with aMaxRec 10 and 12 rows, one call leaves 11.
        if (cc.getCount() > aMaxRec) {
            cc.moveToFirst();
            // The cursor is sorted ascending by datetime, so the first row is the oldest; index 0
            // is taken as the keyword id.
            database.delete("tb_keyword_data", BaseDBSettings.TbKeywordColumn.KW_keyword_id.name() + " = ?", new String[]{cc.getString(0)});
        }
        cc.close();

    }

    /**
     * Deletes through the database passed in, not the helper's field, so it can run inside the
     * caller's transaction.
     */
    public int deleteFormDb(SQLiteDatabase database, String whereClause, String[] whereArgs) {
        return database.delete("tb_form_db", whereClause, whereArgs);
    }

    /**
     * Returns all alarm details for one action type and data key; an empty list when none match.
     */
    public List getAlarmDetails(ItemAppAlarmDetail.emAlarmType aActionType, String aActionKey) {
        List list = new ArrayList();

        String selection = BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name() + "=? And " + BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name() + "=?";
        String[] selectionArgs = {aActionType.getCode(), aActionKey};

        ItemAppAlarmDetail item;
        Cursor c = queryAlarmDetailData(selection, selectionArgs, null, null, null);
        if ((c.getCount()) > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                item = new ItemAppAlarmDetail();
                item.setActionid(c.getInt(0));
                // Timestamps are stored as text and parsed here; a non-numeric value throws
                // NumberFormatException.
                item.setTimeStamp(Long.valueOf(c.getString(1)));
                // The action code from the row is mapped back to the enum by its code.
                item.setAction(ItemAppAlarmDetail.emAlarmType.getAlarmTypeByCode(c.getString(2)));
                item.setActionKey(c.getString(3));
                item.setMessage(c.getString(4));
                item.setActionParam(c.getString(5));
                list.add(item);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * Returns the open cursor; the caller must close it. Column order here defines the indexes
     * callers read.
     */
    public Cursor queryTaskNoteAttach(String selection,
                                      String[] selectionArgs,
                                      String groupBy,
                                      String having,
                                      String orderBy) {
        String[] columns = {
                BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_att_path.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_att_url.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_att_desc.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_att_thumbnail.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download_tb.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_app_orderby.name()
        };
        Cursor cursor = database.query(
                "tb_task_noteattach",   // The table to query
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
        );

        return cursor;
    }

    /**
     * Uses the same action/key match as getAlarmDetails, so it reports whether that call would
     * return any rows.
     */
    public boolean hasAlarmDetail(ItemAppAlarmDetail aItem) {
        String selection = BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name() + "=? And " + BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name() + "=?";
        Cursor c = queryAlarmDetailData(selection, new String[]{aItem.getAction().getCode(), aItem.getActionKey()}, null, null, null);
        boolean exists = ((c.getCount()) > 0);
        c.close();
        return exists;
    }

    /**
     * With a null key, returns the oldest form still in Wait status; otherwise returns the Wait
     * form matching serial, form id and reply user. Returns null when nothing matches.
     */
    public ItemFormData getFormData(ItemAppFormKey aData) {
        ItemFormData dt = null;
        String selection = "";
        String[] selectionArgs = {};
        if (aData == null) {
            selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
            selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Wait.getCode()};
        } else {
            selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? ";
            selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Wait.getCode(), aData.getForm_sn(), aData.getForm_id(), aData.getReply_user_id()};
        }
        // Ordered by reply time ascending, so the first row is the earliest reply.
        Cursor c = queryFormsData(selection, selectionArgs, null, null, BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name());
        if ((c.getCount()) > 0) {
            // Select first row
            c.moveToFirst();
            dt = new ItemFormData();
            dt.setForm_sn(c.getString(0));
            dt.setForm_id(c.getString(1));
            dt.setRequired(c.getString(2));
            dt.setDefault_value(ItemJobFormDefaultValue.convStringToList(c.getString(3)));
            dt.setApp_value(ItemJobFormValue.convStringToList(c.getString(4)));
            dt.setApp_status(c.getString(5));
            dt.setIsFinish(c.getString(6));
            dt.setReply_user_id(c.getString(7));
            dt.setReply_id(c.getString(8));
            dt.setReply_user_name(c.getString(9));
            dt.setReply_dttm(c.getString(10));
            dt.setForm_type(c.getString(11));
            dt.setJob_sn(c.getString(12));
            dt.setBpm_flow_id(c.getInt(13));
            dt.setApp_isSendFail(c.getString(14));
            dt.setReply_code(c.getString(15));
            dt.setAssign_data(ItemAssign_data.convStringToList(c.getString(16)));
            dt.setCalc_info(ItemCalcInfo.convStringToItem(c.getString(17)));
            dt.setForm_modify_dttm(c.getString(18));
            dt.setRelation_custcode(c.getString(19));
        }
        c.close();
        return dt;
    }

    /**
     * Sets the upload flag to "E" for the attachment with this file id and returns the number of
     * rows changed, 0 if the id is unknown.
     */
    public int markAttachfileUploaded(String aFile_id) {
        ContentValues cv = new ContentValues();
        cv.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "E");
        String where = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";
        return database.update("tb_attachfile", cv, where, new String[]{aFile_id});
    }

    /**
     * Updates an existing alarm row keyed by its timestamp; it never inserts, so it returns 0 when
     * no row has that timestamp. Writes through the given database rather than the helper's own.
     */
    public int saveAlarmSys(SQLiteDatabase aDb, ItemAppAlarmSys aItem) {
        ContentValues cv = new ContentValues();
        int iExeCnt = 0;
        cv.put(BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name(), aItem.getTimeStamp());
        cv.put(BaseDBSettings.TbAlarmSysDataColumn.AS_datetime.name(), aItem.getDateTime());
        cv.put(BaseDBSettings.TbAlarmSysDataColumn.AS_status.name(), aItem.getStatus().getCode());
        cv.put(BaseDBSettings.TbAlarmSysDataColumn.AS_alarmid.name(), aItem.getAlarmid());
        String where = BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name() + "=?";
        // The timestamp is matched as its string form, so the stored value must compare equal to
        // that text.
        iExeCnt = aDb.update("tb_alarm_sys_data", cv, where, new String[]{String.valueOf(aItem.getTimeStamp())});
        return iExeCnt;
    }
    
}
