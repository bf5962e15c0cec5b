package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAttendClockRemind;
import com.zallalio.servicejdc.app.info.item.ItemContact;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemMsgList;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemSurvey;
import com.zallalio.servicejdc.app.info.item.ItemSurveyTopic;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Local SQLite access for the app's cached tables. Methods that take an SQLiteDatabase argument
 * write through that handle so a caller can group them in its own transaction; the rest use the
 * database field.
 */
public class BaseDBHelper extends SQLiteOpenHelper {

    private static final String logTag;

    private SQLiteDatabase database;

    public void insertAttendWarn(SQLiteDatabase dbInsert,
                                 ItemAttendClockRemind items) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(),
                items.getData_id());
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(),
                items.getGroup_timezone());
        // Strips the ISO 8601 "T" separator and "Z" suffix, e.g. "2020-01-02T08:30:00Z" becomes
        // "2020-01-02 08:30:00". A null time throws here.
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(),
                items.getWorking_time_utc().replace("T", " ").replace("Z", ""));
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(),
                items.getOff_time_utc().replace("T", " ").replace("Z", ""));
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(),
                items.getWorking_status());
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(),
                items.getOff_status());

        dbInsert.insert("tb_attend_warn", null, contentValues);
    }

    public int deleteAtdWarn(String where, String[] whereArgs) {
        return database.delete("tb_atd_warn", where, whereArgs);
    }

    public int deleteTaskSort(SQLiteDatabase dbDelete,
                              String jobsn) {
        int recordCount;
        String where = null;
        String[] whereArgs = null;
        // A null jobsn means no where clause, which deletes every row in tb_task_sort. The value
        // is matched against the TS_date column.
        if (jobsn!=null) {
            where = BaseDBSettings.TbTaskSortColumn.TS_date.name() + "=?";
            whereArgs = new String[]{jobsn};
        }

        // A null dbDelete falls back to the helper's own database.
        if (dbDelete == null)
            recordCount = database.delete("tb_task_sort", where,
                    whereArgs);
        else
            recordCount = dbDelete.delete("tb_task_sort", where,
                    whereArgs);
        return recordCount;
    }

    public ItemSurvey getSurvey(String msg_id) {
        ItemSurvey item = null;
        String where = BaseDBSettings.TbSurveyColumn.SV_msg_id.name()+"=?";
        Cursor cursor =  querySurveys(where, new String[]{msg_id}, null, null, null);
        // Only the first matching row is read; columns are taken by position in the order
        // querySurveys returns them. Returns null when nothing matches.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = new ItemSurvey();
            item.setMsg_id (cursor.getString(0));
            item.setSurvey(ItemSurveyTopic.convStringToList(cursor.getString(1)));
            item.setUpdate_dt(cursor.getString(2));
        }
        cursor.close();
        return item;
    }

    public boolean isDbVersionWaiting(String form_use_id) {
        boolean result;
        String where = BaseDBSettings.TbDbVersionColumn.DV_update_status.name()+" = ?";
        ArrayList wheres = new ArrayList<>();
        String args[];
        // An empty id checks for any waiting row in the whole table. Otherwise only that form's
        // extend ids are checked, and a form with none returns false without querying.
        if (AppUtility.isEmptyString(form_use_id))
            args = new String[]{ItemAppExtendDB.emUpdateStatus.WaitChange.getCode()};
        else {
            ItemAppFormUseDB db = getFormUseDb(form_use_id);
            if ( (db == null) || (db.getDb_extend_id()==null) || (db.getDb_extend_id().size() <= 0))
                return false;

            // Slot 0 holds the status; the extend ids follow. For 3 ids the clause ends in "in
            // (?,?,?)" with 4 args.
            args = new String[db.getDb_extend_id().size()+1];
            args[0] = ItemAppExtendDB.emUpdateStatus.WaitChange.getCode();

            where += " and ("+BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name()+"  in (";
            for (int i=0; i<db.getDb_extend_id().size(); i++) {
                where += "?"+(i<(db.getDb_extend_id().size()-1) ? "," : "");
                args[i+1] = db.getDb_extend_id().get(i).getDb_extend_id();
            }
            where += "))";
        }

        Cursor cursor =  queryDbVersion(where, args, null, null, null);
        result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * Checks three tables in turn and stops at the first that has pending rows for the job: trace
     * notes not yet sent, then waiting job forms, then waiting form data.
     */
    public boolean hasUnsentData(String job_sn) {
        String where, column[];
        String[] whereArgs;
        Cursor cursor;
        int recordNumber;
        boolean hasUnsent;

        // 是否有未傳回的回報訊息
        where = BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() +
                "='N' " + " And " + BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=? ";
        whereArgs = new String[] { job_sn };
        column = new String[] { BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() };
        cursor = database.query(true, "tb_task_tracenote", column,
                where, whereArgs, null, null, null, null);

        recordNumber = cursor.getCount();
        hasUnsent = recordNumber > 0;

        cursor.close();

        if (!hasUnsent) {
            // 是否有未傳回的工作表單
            where = BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "=? And " +
                    BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? ";
            whereArgs = new String[] { BaseDBSettings.FormsDataAppStatus.Wait.getCode(),
                    job_sn };
            column = new String[] { BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() };
            cursor = database.query(true, "tb_job_forms", column,
                    where, whereArgs, null, null, null, null);
            recordNumber = cursor.getCount();
            hasUnsent = recordNumber > 0;
            cursor.close();
        }

        if (!hasUnsent) {
            // 是否有未傳回的表單資料
            where = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? And " +
                    BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=? ";
            whereArgs = new String[] { BaseDBSettings.FormsDataAppStatus.Wait.getCode(),
                    job_sn };
            column = new String[] { BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() };
            cursor = database.query(true, "tb_forms_data", column,
                    where, whereArgs, null, null, null, null);
            recordNumber = cursor.getCount();
            hasUnsent = recordNumber > 0;
            cursor.close();
        }

        return hasUnsent;
    }

    public void saveAlarm(ItemAppAlarmSys appAlarmSys, ItemAppAlarmDetail appAlarmDetail) {
        // Master and detail are written in one transaction, so a failure in either leaves neither
        // change committed.
        database.beginTransaction();
        try {
            boolean hasAlarmSys = existsAlarmSys(appAlarmSys);
            if (!hasAlarmSys)
                insertAlarmSys(database, appAlarmSys);

            boolean hasDetail = hasAlarmDetail(appAlarmDetail);
            if (hasDetail) {
                // The stored detail's action id is copied onto the incoming item before the
                // update, so the existing row keeps its id. If the lookup returns null, the item's
                // own id is used.
                ItemAppAlarmDetail tempDetail = getAlarmDetail(appAlarmDetail.getAction(), appAlarmDetail.getActionKey());
                if (tempDetail != null)
                    appAlarmDetail.setActionid(tempDetail.getActionid());
                updateAlarmDetail(database, appAlarmDetail);
            }
            else
                insertAlarmDetail(database, appAlarmDetail);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            TraceUtility.traceStackTrace(e);
        }
        finally {
            database.endTransaction();
        }

    }

    public boolean syncAppFileData(SQLiteDatabase db,
                                        ItemAppFormKey item_form_key,
                                        List<ItemAppFile> file_list)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncItemAppFileData");
        try {
            ContentValues cv = new ContentValues();
            // Mark-and-sweep sync: every attachment row of this form is first tagged "OLD", rows
            // present in file_list are rewritten with their own upload flag, and whatever still
            // reads "OLD" at the end is deleted. A null or empty file_list therefore removes every
            // attachment of the form.
            cv.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "OLD");
            db.update("tb_attachfile", cv,
                    BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name() + "=? and " +
                            BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name() + "=?",
                    new String[]{item_form_key.getForm_sn(),
                            item_form_key.getForm_id()});

            if (file_list!=null) {
                String where = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";
                for (int i=0; i<file_list.size(); i++) {
                    ItemAppFile item = file_list.get(i);
                    cv = new ContentValues();
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_id.name(), item.getFile_id());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_name.name(), item.getFile_name());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_size.name(), item.getFile_size());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_att_url.name(), item.getAtt_url());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_att_desc.name(), item.getAtt_desc());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name(), item.getFile_source_path());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(), item.getFile_cache_path());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name(), item.getFile_job_sn());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name(), item.getFile_trace_sn());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), item.getApp_is_upload());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name(), item.getApp_orderby());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_time.name(), item.getFile_time());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name(), item.getFile_form_sn());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name(), item.getFile_form_id());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "AF_app_is_upload="+item.getApp_is_upload());

                    // Existence is checked by file_id alone, so a file_id already stored under
                    // another form is updated and moved to this form rather than inserted twice.
                    boolean isExist = hasAttachFile(item.getFile_id());
                    if (isExist)
                        db.update("tb_attachfile", cv,
                            where, new String[]{item.getFile_id()});
                    else
                        db.insert("tb_attachfile", null, cv);
                }
            }

            // This sweep is not limited to the current form, so any "OLD" row in tb_attachfile is
            // removed, including ones tagged by an earlier sync that failed before reaching this
            // line.
            db.delete("tb_attachfile", BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name()+"=?", new String[]{"OLD"});
            return true;
        } catch (Exception e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetData.Exception");
            return false;
        }
    }

    /**
     * Job form update and attachment id change are committed together. A null itemJobForm skips
     * both and still returns true.
     */
    public synchronized boolean updateFormWithAttach(String selection,
                                                  ItemJobForm itemJobForm,
                                                  String oldFileFormId,
                                                  String newFileFormId)
    {
        boolean result = true;
        if (itemJobForm != null) {
            database.beginTransaction();
            try {
                updateJobForm(database, selection, itemJobForm);
                markAttachFileUploadedWithNewId(database, oldFileFormId, newFileFormId);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // Any exception rolls back both writes and is reported only through the false
                // result.
                result = false;
            } finally {
                database.endTransaction();
            }
        }

        return result;
    }

    public void insertBaseCode(SQLiteDatabase dbInsert,
                               ItemAppBaseCode items) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_type.name(),
                items.getCode_type());
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_key.name(),
                items.getCode_key());
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_name.name(),
                items.getCode_name());
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_sort.name(),
                items.getCode_sort());
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_mark.name(),
                items.getCode_mark());

        dbInsert.insert("tb_basecode", null, contentValues);
    }

    public int deleteAttachFile(SQLiteDatabase db,
                                String where,
                                String[] whereArgs) {
        return db.delete("tb_attachfile", where, whereArgs);
    }

    public int deleteTraceNote(String trace_sn) {
        String where = BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name()
                + "=?";
        return database.delete("tb_task_tracenote",
                where, new String[] { trace_sn });
    }

    public Cursor queryTaskAlarm(String selection,
                                 String[] selectionArgs,
                                 String groupBy,
                                 String having,
                                 String orderBy) {
        String[] columns = { BaseDBSettings.TbTaskAlarmColumn.AM_id.name(),
                             BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name(),
                             BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name(),
                             BaseDBSettings.TbTaskAlarmColumn.AM_status.name() };
        return database.query("tb_task_alarm", columns, selection,
                              selectionArgs, groupBy, having, orderBy);
    }

    public boolean existsPushMessage(String uuid) {
        String selection = BaseDBSettings.TbPushMessageColumn.PM_uuid.name() + " = ?";
        String[] selectionArgs = new String[] { uuid };
        Cursor cursor = queryPushMessage(selection, selectionArgs, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public List getAllMsgList() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".qryAllMsgListData");
        ItemMsgList ilt;

        List<ItemMsgList> listItems = new ArrayList<ItemMsgList>();
        Cursor crsList = queryAnnouncement(null, null, null, null, null);

        // Columns are read by index, so this must match the column order of queryAnnouncement.
        // Each message triggers a separate survey query.
        if (crsList.getCount() > 0) {
            crsList.moveToFirst();
            for (int i = 0; i < crsList.getCount(); i++) {
                ilt = new ItemMsgList();
                ilt.setMsg_id(crsList.getString(0));
                ilt.setType(crsList.getString(1));
                ilt.setPriority(crsList.getString(2));
                ilt.setMsg_subject(crsList.getString(3));
                ilt.setMsg_kind_id(crsList.getString(4));
                ilt.setMsg_type_name(crsList.getString(5));
                ilt.setPublish_dttm(crsList.getString(6));
                ilt.setOffshelf_dttm(crsList.getString(7));
                ilt.setPlace(ItemPlace.convStringToItem(crsList.getString(8)));
                ilt.setAllday(crsList.getString(9));
                ilt.setStart_dttm(crsList.getString(10));
                ilt.setEnd_dttm(crsList.getString(11));
                ilt.setContact(ItemContact.convStringToItem(crsList.getString(12)));
                ilt.setContent(crsList.getString(13));
                ilt.setSurvey_reply(crsList.getString(14));
                ilt.setMsg_read(crsList.getString(15));
                ilt.setIsReturn(crsList.getString(16));
                ilt.setReadReturn(crsList.getString(17));
                ilt.setAttachment(ItemAppFile.convStringToList(crsList.getString(18)));
                ilt.setApp_flag_sticky_message(crsList.getString(19));
                ilt.setApp_flag_my_favorite(crsList.getString(20));
                // The survey is loaded after the message id has been set, because the lookup uses
                // that id.
                ilt.setSurvey(getSurvey(ilt.getMsg_id()));
                ilt.setMsg_timezone(crsList.getString(21));
                ilt.setApp_publish_dttm_utc(crsList.getString(22));
                ilt.setApp_offshelf_dttm_utc(crsList.getString(23));
                listItems.add(ilt);
                crsList.moveToNext();
            }
        }
        crsList.close();
        return listItems;
    }

    public boolean saveAid(List<ItemAid> aids, ItemAid.eAidType aidType) {
        boolean result = true;
        ContentValues cv = null;
        // Favorite flags are read before server rows are deleted, so a user's favorite survives a
        // reload of the same text.
        HashMap<String, String> aidFavoriteMap = getAidFavoriteMap(aidType);
        database.beginTransaction();
        try {
            // Only server-sourced rows of this type are replaced; other sources of the same type
            // stay.
            database.delete("tb_aid_text",
                    BaseDBSettings.TbAidTextColumn.AT_from.name() + "=? and " +
                            BaseDBSettings.TbAidTextColumn.AT_type.name() + "=?",
                    new String[] { ItemAid.eAidFrom.server.name(), aidType.name() });


            // One ContentValues is reused for every row; each loop pass sets the same columns, so
            // no value carries over from the previous item.
            cv = new ContentValues();
            for (int i = 0; i < aids.size(); i++) {
                cv.put(BaseDBSettings.TbAidTextColumn.AT_from.name(), aids.get(i).getAidFrom());
                cv.put(BaseDBSettings.TbAidTextColumn.AT_type.name(), aids.get(i).getAidType());
                cv.put(BaseDBSettings.TbAidTextColumn.AT_text.name(), aids.get(i).getAidDesc());
                cv.put(BaseDBSettings.TbAidTextColumn.AT_sort.name(), aids.get(i).getAidSort());
                String favorite;
                if (aidFavoriteMap.containsKey(aids.get(i).getAidDesc()))
                    favorite = aidFavoriteMap.get(aids.get(i).getAidDesc());
                else
                    favorite = aids.get(i).getAid_favorite();
                // A missing favorite is stored as "N", never null.
                if (favorite == null)
                    favorite = "N";
                cv.put(BaseDBSettings.TbAidTextColumn.AT_favorite.name(), favorite);


                database.insert("tb_aid_text", null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the transaction rolls back, so the old server rows are kept rather than
            // left deleted.
            result = false;
        } finally {
            database.endTransaction();
        }
        return result;
    }

    public boolean syncFormAttachData(SQLiteDatabase db,
                                             ItemAppFormKey item_form_key,
                                             List<ItemFormAttach> attach_list)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncItemFormAttachData");
        try {
            ContentValues cv = new ContentValues();
            // Same mark-and-sweep as the attachment sync, keyed here by form_sn, form_id and
            // reply_user_id together; a null or empty attach_list deletes all matching rows.
            cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "OLD");
            db.update("tb_forms_attach", cv,
                    BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and " +
                            BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and " +
                            BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?",
                    new String[]{item_form_key.getForm_sn(),
                            item_form_key.getForm_id(),
                            item_form_key.getReply_user_id()});

            if (attach_list!=null) {
                String where = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?";
                for (int i=0; i<attach_list.size(); i++) {
                    ItemFormAttach item = attach_list.get(i);
                    cv = new ContentValues();
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_file_id.name(), item.getFile_id());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name(), item.getForm_sn());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_form_id.name(), item.getForm_id());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name(), item.getReply_user_id());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_att_url.name(), item.getAtt_url());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_att_thumbnail.name(), item.getAtt_thumbnail());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_att_desc.name(), item.getAtt_desc());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), item.getApp_is_upload());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_imagesize.name(), item.getApp_imagesize());

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "FA_app_is_upload="+item.getApp_is_upload());
                    boolean isExist = isFormsAttachExist(item.getFile_id());
                    if (isExist)
                        db.update("tb_forms_attach", cv,
                                where, new String[]{item.getFile_id()});
                    else {
                        cv.put(BaseDBSettings.TbFormsAttachColumn.FA_att_path.name(), item.getAtt_path());
                        cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_download.name(), item.getApp_is_download());
                        cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_download_tb.name(), item.getApp_is_download_tb());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "insert.content="+cv.toString());
                        db.insert("tb_forms_attach", null, cv);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "insert");
                    }
                }
            }

            // The delete matches "OLD" in the whole table, not only rows of the current form key.
            db.delete("tb_forms_attach", BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name()+"=?", new String[]{"OLD"});
            return true;
        } catch (Exception e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetData.Exception");
            return false;
        }
    }

    /**
     * Same as updateFormWithAttach but for the forms-attach table; a null itemJobForm does nothing
     * and returns true.
     */
    public synchronized boolean updateFormWithFormAttach(String selection,
                                                      ItemJobForm itemJobForm,
                                                      String oldFileFormId,
                                                      String newFileFormId)
    {
        boolean result = true;
        if (itemJobForm != null) {
            database.beginTransaction();
            try {
                updateJobForm(database, selection, itemJobForm);
                markFormAttachUploaded(database, oldFileFormId, newFileFormId);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
            } finally {
                database.endTransaction();
            }
        }

        return result;
    }
}
