package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPunchPiLoc;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class BaseDBHelper extends SQLiteOpenHelper {

    private final static String logTag;

    private SQLiteDatabase database;
    private final Context context;

    public List getTraceNotes(String job_sn) {

        List itemTraceNotes = new ArrayList();

        // Newest first: ordered by create time descending, and by punch time descending when
        // create times tie.
        Cursor cursor = queryTaskTraceNotes(
                BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=?",
                new String[]{job_sn},
                null,
                null,
                BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name() + " desc," + BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name() + " desc");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                ItemTraceNote itemTraceNote = new ItemTraceNote();

                // Positions 0 to 18 depend on the column order that queryTaskTraceNotes selects.
                // Reordering those columns shifts every field here.
                itemTraceNote.setTrace_sn(cursor.getString(0));
                itemTraceNote.setJob_sn(cursor.getString(1));
                itemTraceNote.setCreate_dttm(cursor.getString(2));
                itemTraceNote.setCreate_user(cursor.getString(3));
                itemTraceNote.setNote_type_code(cursor.getString(4));
                itemTraceNote.setNote_type_desc(cursor.getString(5));
                itemTraceNote.setNote_content(cursor.getString(6));
                itemTraceNote.setJob_status(cursor.getString(7));
                itemTraceNote.setPunch_dttm(cursor.getString(8));
                itemTraceNote.setPunch_location(cursor.getString(9));
                itemTraceNote.setPunch_lng(cursor.getString(10));
                itemTraceNote.setPunch_lat(cursor.getString(11));
                itemTraceNote.setJob_modify(cursor.getString(12));
                itemTraceNote.setApp_is_send(cursor.getString(13));
                itemTraceNote.setJob_proc_status_sn(cursor.getString(14));
                itemTraceNote.setJob_proc_status_desc(cursor.getString(15));
                itemTraceNote.setJob_status_code(cursor.getString(16));
                itemTraceNote.setPunch_distance(cursor.getString(17));
                itemTraceNote.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(cursor.getString(18)));

                // Each row runs two more queries, one for trace attachments and one for job attach
                // files keyed by job_sn and trace_sn.
                itemTraceNote.setAttachment(listTraceNoteAttachments(cursor.getString(0)));

                itemTraceNote.setAttachment2(getJobAttachFiles(cursor.getString(1), cursor.getString(0)));
                // Device info and timezone are read by name, so they do not depend on column
                // position. The lookup throws if the column is not selected.
                itemTraceNote.setDevice_info(cursor.getString(cursor.getColumnIndexOrThrow(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name())));

                itemTraceNote.setPunch_timezone(cursor.getString(cursor.getColumnIndexOrThrow(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name())));
                itemTraceNotes.add(itemTraceNote);
                cursor.moveToNext();
            }
        }

        // An empty result gives an empty list, not null.
        cursor.close();
        return itemTraceNotes;
    }


    public void updateAttendWarnStatus(int id, String status) {
        ContentValues args = new ContentValues();
        args.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), status);
        String where = BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name() + "=?";
        // The id is compared as text against warn_id.
        String[] whereValue = {id + ""};

        database.update("tb_attend_warn", args, where, whereValue);
    }


    /**
     * Returns the number of rows changed. Zero means nothing matched.
     */
    public int updateFormsRows(ContentValues value, String where, String[] whereValue) {
        return database.update("tb_forms", value, where, whereValue);
    }


    public ItemAppStatus saveTraceNote(ItemTraceNote itemTraceNote, boolean hasJobForms, JSONArray formIns, ItemJobsInfo.JobStatusCode emJobStatus) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobNotifyListData");
        ItemAppStatus itemAppStatus = new ItemAppStatus();

        String where = "";
        String[] whereValue;

        // Every write below runs in one transaction. Each early return leaves before
        // setTransactionSuccessful, so endTransaction in finally rolls back all writes made so
        // far, including the trace note row.
        database.beginTransaction();
        try {
            // [#1]寫入回報記錄/附件

            // # tb_task_tracenote
            // # 回報記錄ID已存在則更新, 不存在則新增
            {
                where = BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name() + "=?";
                ContentValues values = new ContentValues();
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name(),
                        itemTraceNote.getTrace_sn()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name(),
                        itemTraceNote.getJob_sn()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name(),
                        itemTraceNote.getCreate_dttm()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_create_user.name(),
                        itemTraceNote.getCreate_user()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_code.name(),
                        itemTraceNote.getNote_type_code()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_desc.name(),
                        itemTraceNote.getNote_type_desc()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_content.name(),
                        itemTraceNote.getNote_content()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_status.name(),
                        itemTraceNote.getJob_status()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name(),
                        itemTraceNote.getPunch_dttm()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_location.name(),
                        itemTraceNote.getPunch_location()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lng.name(),
                        itemTraceNote.getPunch_lng()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lat.name(),
                        itemTraceNote.getPunch_lat()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_modify.name(),
                        itemTraceNote.getJob_modify()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name(),
                        itemTraceNote.getApp_is_send()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name(),
                        itemTraceNote.getJob_proc_status_sn()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name(),
                        itemTraceNote.getJob_proc_status_desc()
                );

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobNotifyListData." + "getJob_proc_status_sn" + "=" + itemTraceNote.getJob_proc_status_sn());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobNotifyListData." + "getJob_proc_status_desc" + "=" + itemTraceNote.getJob_proc_status_desc());
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name(),
                        itemTraceNote.getJob_status_code()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance.name(),
                        itemTraceNote.getPunch_distance()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name(),
                        itemTraceNote.getPunch_pi_loc_Str()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name(),
                        itemTraceNote.getDevice_info()
                );

                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name(),
                        itemTraceNote.getPunch_timezone()
                );

                // The trace note is upserted by trace_sn: an existing row is updated and a new one
                // is inserted. An update touching zero rows is treated as a database error.
                if (hasTraceNote(itemTraceNote.getTrace_sn())) {
                    whereValue = new String[]{itemTraceNote.getTrace_sn()};

                    int iUpdateRow = database.update(
                            "tb_task_tracenote",
                            values,
                            where,
                            whereValue);
                    if (iUpdateRow < 1) {
                        itemAppStatus.setProcDT(DateTimeUtility.n(new Date()));
                        itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                        itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                        itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                        itemAppStatus.setErrtrace("回報資料更新失敗");

                        return itemAppStatus;
                    }
                } else {
                    // #Insert
                    long lUpdateRow = database.insert(
                            "tb_task_tracenote",
                            null,
                            values);

                    if (lUpdateRow < 0) {
                        itemAppStatus.setProcDT(DateTimeUtility.n(new Date()));
                        itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                        itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                        itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                        itemAppStatus.setErrtrace("回報資料新增失敗");

                        return itemAppStatus;
                    }
                }
            } // 回報記錄

            // # 寫入回報記錄附件
            if (!resetTraceNoteAttData(
                    database,
                    itemTraceNote.getTrace_sn(),
                    itemTraceNote.getAttachment())
            ) {
                itemAppStatus.setProcDT(DateTimeUtility.n(new Date()));
                itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                itemAppStatus.setErrtrace("附件資料新增失敗");

                return itemAppStatus;
            }

            // #KEY : job_sn + trace_sn
            // #同步回報記錄影像資料
            if (!syncAttachfile(database, itemTraceNote.getAttachment2(), itemTraceNote.getJob_sn(), itemTraceNote.getTrace_sn())) {
                itemAppStatus.setProcDT(DateTimeUtility.n(new Date()));
                itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                itemAppStatus.setErrtrace("附件資料新增失敗");

                return itemAppStatus;
            }

            // #一併刪除暫存 tb_note_cache
            where = BaseDBSettings.TbNoteCacheColumn.NC_job_sn.name() + "=?";
            whereValue = new String[]{itemTraceNote.getJob_sn()};
            database.delete("tb_note_cache", where, whereValue);

            // JobMsg notes stop here. They never change the task master row or the job forms; only
            // the note, its attachments and the cache deletion are committed.
            if (!AppUtility.isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name())) {
                // 更新任務主表工單狀態

                ContentValues values = new ContentValues();

                // With a null emJobStatus the master's status code and description are left
                // unchanged, but the proc status and dates below are still written.
                if (emJobStatus != null) {
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(), emJobStatus.getCode());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(), context.getResources().getString(emJobStatus.getName()));
                }

                /*
                 * 實際開始時間如為空, 填入回報時間
                 * 回報狀態為完工(F)時, 填入實際完工時間
                 * */
                if (isJobActualStartEmpty(itemTraceNote.getJob_sn())) {
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name(), itemTraceNote.getPunch_dttm());
                }

                // getJob_status must not be null here. Only status F sets the actual end time, and
                // each later F report overwrites it with its own punch time.
                if (itemTraceNote.getJob_status().contentEquals(ItemJobsInfo.JobStatusCode.F.getCode())) {
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end_actual.name(), itemTraceNote.getPunch_dttm());
                }

                values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_sn.name(), itemTraceNote.getJob_proc_status_sn());
                values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_desc.name(), itemTraceNote.getJob_proc_status_desc());

                where = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";
                whereValue = new String[]{itemTraceNote.getJob_sn()};

                // Zero updated rows means no master row exists for this job_sn. That rolls back
                // the whole save.
                int iUpdateRow = database.update("tb_task_master", values, where, whereValue);
                if (iUpdateRow < 1) {
                    itemAppStatus.setProcDT(DateTimeUtility.n(new Date()));
                    itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                    itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                    itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                    itemAppStatus.setErrtrace("任務主檔狀態更新失敗");
                    return itemAppStatus;
                }

                // When hasJobForms is true, formIns must be non-null. Every listed form id must
                // already have a tb_job_forms row for this job, otherwise the whole save rolls
                // back.
                if (hasJobForms) {
                    for (int i = 0; i < formIns.length(); i++) {

                        String formID = formIns.getString(i);

                        //更新任務表單狀態
                        ContentValues jfvalues = new ContentValues();
                        jfvalues.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Wait.getCode());
                        String filterSql = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " + BaseDBSettings.TbJobFormsColumn.JF_form_id.name()
                                + "=? ";

                        String[] filvalue = new String[]{itemTraceNote.getJob_sn(), formID};
                        if (database.update("tb_job_forms", jfvalues, filterSql, filvalue) < 1) {
                            itemAppStatus.setProcDT(DateTimeUtility.n(new Date()));
                            itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                            itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                            itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                            itemAppStatus.setErrtrace("任務表單更新失敗");
                            return itemAppStatus;
                        }

                        // 重新上傳表單/附件
                        resetAttachUploadByFormSn(database, itemTraceNote.getJob_sn());

                        clearAttachUploadFlag(database, formIns.getString(i), itemTraceNote.getJob_sn());
                    }
                }
            } // 更新任務主表工單狀態

            // Marked successful only after every step passed. The success status below is filled
            // only on this path.
            database.setTransactionSuccessful();

            // 回傳內容
            itemAppStatus.setProcDT(DateTimeUtility.n(new Date()));
            itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emSuccess.getStatus()));
            itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emSuccess.getMsgRes()));
            itemAppStatus.setCode(AppUtility.emErrorType.emSuccess.getCode());
            itemAppStatus.setErrtrace("");

        } catch (Exception ex) {
        } finally {
            database.endTransaction();
        }


        return itemAppStatus;
    }

    //刪除有JOBSN且狀態為NoForm的資料
    public int deleteNoFormData() {
        String where = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
        String[] wherevalue = new String[]{"", BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
        return database.delete("tb_forms_data", where, wherevalue);
    }


    public Cursor queryAidText(String where, String[] whereValue, String groupBy, String having, String orderBy) {


        String table = "tb_aid_text";
        String[] columns = {
                BaseDBSettings.TbAidTextColumn.AT_id.name(),
                BaseDBSettings.TbAidTextColumn.AT_from.name(),
                BaseDBSettings.TbAidTextColumn.AT_type.name(),
                BaseDBSettings.TbAidTextColumn.AT_text.name(),
                BaseDBSettings.TbAidTextColumn.AT_sort.name(),
                BaseDBSettings.TbAidTextColumn.AT_favorite.name()
        };


        return database.query(table, columns, where, whereValue, groupBy, having, orderBy);
    }

    /**
     * Returns the value at column position 16 of the first matching form, or -1 when nothing
     * matches. The position depends on queryForms' column order.
     */
    public int findFormIndex(String type, String form_id) {
        int pos = -1;
        // FORM_TYPE 相符或為空

        String where = "(" + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=?" +
                " or " +
                BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=''" +
                ")" +
                " and " +
                BaseDBSettings.TbFormsColumn.FM_form_status.name() + "='Y' and " +
                BaseDBSettings.TbFormsColumn.FM_fillable.name() + "='Y' and " +
                BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";

        Cursor cursor = queryForms(
                where,
                new String[]{type, form_id},
                null,
                null,
                null);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getFormsListByTypeCanUse.cursor.getCount()=" + cursor.getCount());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            pos = cursor.getInt(16);
        }
        cursor.close();
        return pos;
    }

    /**
     * 判斷是否已有作業單使用該表單
     */
    public boolean hasJobFormsForId(String id) {

        boolean isUse = false;

        String where = BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? ";

        Cursor c = queryJobForms(
                where,
                new String[]{id},
                null,
                null,
                null);

        if (c.getCount() > 0) {
            isUse = true;
        }

        c.close();

        return isUse;
    }

    /*
     *GET 該表單所有附件
     */
    public HashMap getFormAttachMap(ItemAppFormKey formKey) {
        HashMap formAll = new HashMap<String, ItemFormAttach>();
        String orderby = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name();
        // All three parts of the form key must match: form_sn, form_id and reply_user_id.
        String wherestr = BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and " + BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and " + BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?";
        String[] wherevalue = new String[]{
                formKey.getForm_sn(),
                formKey.getForm_id(),
                formKey.getReply_user_id()
        };


        Cursor cursor = queryFormsAttach(wherestr, wherevalue, null, null, orderby);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                ItemFormAttach itemFormAttach = new ItemFormAttach();
                itemFormAttach.setFile_id(cursor.getString(0));
                itemFormAttach.setForm_sn(cursor.getString(1));
                itemFormAttach.setForm_id(cursor.getString(2));
                itemFormAttach.setReply_user_id(cursor.getString(3));
                itemFormAttach.setAtt_path(cursor.getString(4));
                itemFormAttach.setAtt_url(cursor.getString(5));
                itemFormAttach.setAtt_thumbnail(cursor.getString(6));
                itemFormAttach.setAtt_desc(cursor.getString(7));
                itemFormAttach.setApp_is_download(cursor.getString(8));
                itemFormAttach.setApp_is_download_tb(cursor.getString(9));
                itemFormAttach.setApp_is_upload(cursor.getString(10));
                // Column 11 is read as a float. A NULL image size comes back as 0.
                itemFormAttach.setApp_imagesize(cursor.getFloat(11));

                formAll.put(itemFormAttach.getFile_id(), itemFormAttach);
                cursor.moveToNext();
            }

        }
        cursor.close();

        return formAll;

    }

    /**
     * Uses the caller's database handle, so it joins any transaction the caller has open. Every
     * warn row with this UTC time is updated, not just one.
     */
    public void updateAttendWarnStatusByTime(SQLiteDatabase upDB, String warnTime, ItemAlarm.AlarmStatus alarmStatus) {
        ContentValues args = new ContentValues();
        args.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), alarmStatus.name());
        String where = BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name() + "=?";
        String[] whereValue = {warnTime};

        upDB.update("tb_attend_warn", args, where, whereValue);
    }

    /**
     * 修改 表單主檔
     */
    public void updateFormsData(SQLiteDatabase upDB, ItemFormData formdata) {

        ContentValues values = new ContentValues();

        // The key columns are written too. They come from the same object as the filter values, so
        // they rewrite the same key.
        values.put(BaseDBSettings.TbFormsDataColumn.FD_form_sn.name(), formdata.getForm_sn());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_form_id.name(), formdata.getForm_id());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_required.name(), formdata.getRequired());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_default_value.name(), ItemJobFormDefaultValue.convListToString(formdata.getDefault_value()));
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_value.name(), ItemJobFormValue.convListToString(formdata.getApp_value()));
        // A null or empty app status is stored as Finish. Any other value is stored as given.
        if (formdata.getApp_status() == null || formdata.getApp_status().isEmpty()) {
            // #未指定狀態時預設為完成
            values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
        } else {
            // #沿用原狀態
            values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), formdata.getApp_status());
        }

        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_isFinish.name(), formdata.getIsFinish());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name(), formdata.getReply_user_id());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_id.name(), formdata.getReply_id());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_user_name.name(), formdata.getReply_user_name());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name(), formdata.getReply_dttm());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_form_type.name(), formdata.getForm_type());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_job_sn.name(), formdata.getJob_sn());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_bpm_flow_id.name(), formdata.getBpm_flow_id());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), formdata.getApp_isSendFail());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_code.name(), formdata.getReply_code());
        // List and object fields are stored as strings produced by their item classes' converters.
        values.put(BaseDBSettings.TbFormsDataColumn.FD_assign_data.name(), ItemAssign_data.convListToString(formdata.getAssign_data()));
        values.put(BaseDBSettings.TbFormsDataColumn.FD_calc_info.name(), ItemCalcInfo.convItemToString(formdata.getCalc_info()));

        values.put(BaseDBSettings.TbFormsDataColumn.FD_modify_dttm.name(), formdata.getForm_modify_dttm());

        values.put(BaseDBSettings.TbFormsDataColumn.FD_relation_custcode.name(), formdata.getRelation_custcode());


        String filterSql = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and "
                + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and "
                + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? ";

        String[] values2 = new String[]{formdata.getForm_sn(), formdata.getForm_id(), formdata.getReply_user_id()};

        TraceUtility.traceData(TraceUtility.TraceType.verbose, BaseDBHelper.logTag, "updateCursor_TbFormsData.content=" + values.toString());
        upDB.update("tb_forms_data", values, filterSql, values2);
    }
}
