package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAidTextColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmDetailDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbJobTemplateColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbMTaskColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiLocColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiRouteColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskMasterColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskNoteattachColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskTracenoteColumn;
import com.zallalio.servicejdc.app.info.InfoDbJobTemplate;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobNotifyJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobNotifyList;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiRoute;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper
{
	private static final String logTag ;
	
	private SQLiteDatabase database ;
	
    public InfoDbJobTemplate queryJobTemplate(String template_id) {
        InfoDbJobTemplate temp = null ;
        Cursor cursor = queryJobTemplates(TbJobTemplateColumn.JT_template_id.name() + "=?",
                            new String[] {template_id} , null, null, null) ;
        // Returns null when no template matches; otherwise the first row is used. Column indexes 0
        // to 5 depend on the column order chosen by queryJobTemplates.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst() ;
            temp = new InfoDbJobTemplate();
            temp.setTemplate_id(cursor.getString(0)) ;
            temp.setTemplate_name(cursor.getString(1));
            temp.setTemplate_modify_dttm(cursor.getString(2));
            temp.setTemplate_info(ItemTemplateObject.convStringToList(cursor.getString(3)));
            temp.setLastuse_dt(cursor.getString(4));
            temp.setTemplate_custom_SLA(cursor.getString(5));
        }
        cursor.close() ;
        return temp ;
    }

    public boolean isTaskFavorite(String guid) {
        boolean isFavorite = false ;
        Cursor cursor = queryMTask(TbMTaskColumn.TA_guid.name() + "=? and " +
                                    TbMTaskColumn.TA_app_flag_my_favorite.name() + "=?",
                                        new String[] {guid, "Y"} , null, null, null) ;
        // The guid is a favorite only if its row has the favorite flag set to "Y"; an unknown guid
        // reads as not favorite.
        isFavorite = cursor.getCount() > 0 ;
        cursor.close() ;
        return isFavorite ;
    }

    public boolean saveItemTraceNote(ItemTraceNote inp_item,
                                        SQLiteDatabase inp_database)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetItemTraceNoteDataSingle");

        boolean retval = true;
        boolean beginTrans = false;

        if (inp_database != null) {
            beginTrans = false;
        } else {
            inp_database = database;
            beginTrans = true;
        }

        // A transaction is opened here only when no connection was passed in; a passed connection
        // is assumed to be inside the caller's transaction, which this method then neither commits
        // nor ends.
        if (beginTrans) {
            inp_database.beginTransaction();
        }

        try
        {
            String sWhereClause =
                    TbTaskTracenoteColumn.TT_trace_sn.name() + "=?" ;

            ContentValues cv = new ContentValues();
            cv.put(TbTaskTracenoteColumn.TT_trace_sn.name(),
                    inp_item.getTrace_sn());
            cv.put(TbTaskTracenoteColumn.TT_job_sn.name(),
                    inp_item.getJob_sn());
            cv.put(TbTaskTracenoteColumn.TT_create_dttm.name(),
                    inp_item.getCreate_dttm());
            cv.put(TbTaskTracenoteColumn.TT_create_user.name(),
                    inp_item.getCreate_user());
            cv.put(TbTaskTracenoteColumn.TT_note_type_code.name(),
                    inp_item.getNote_type_code());
            cv.put(TbTaskTracenoteColumn.TT_note_type_desc.name(),
                    inp_item.getNote_type_desc());
            cv.put(TbTaskTracenoteColumn.TT_note_content.name(),
                    inp_item.getNote_content());
            cv.put(TbTaskTracenoteColumn.TT_job_status.name(),
                    inp_item.getJob_status());
            cv.put(TbTaskTracenoteColumn.TT_punch_dttm.name(),
                    inp_item.getPunch_dttm());
            cv.put(TbTaskTracenoteColumn.TT_punch_location.name(),
                    inp_item.getPunch_location());
            cv.put(TbTaskTracenoteColumn.TT_punch_lng.name(),
                    inp_item.getPunch_lng());
            cv.put(TbTaskTracenoteColumn.TT_punch_lat.name(),
                    inp_item.getPunch_lat());
            cv.put(TbTaskTracenoteColumn.TT_job_modify.name(),
                    inp_item.getJob_modify());
            cv.put(TbTaskTracenoteColumn.TT_app_is_send.name(),
                    inp_item.getApp_is_send());

            cv.put(TbTaskTracenoteColumn.TT_job_proc_status_sn.name(),
                    inp_item.getJob_proc_status_sn());
            cv.put(TbTaskTracenoteColumn.TT_job_proc_status_desc.name(),
                    inp_item.getJob_proc_status_desc());
            cv.put(TbTaskTracenoteColumn.TT_job_status_code.name(),
                    inp_item.getJob_status_code());
            cv.put(TbTaskTracenoteColumn.TT_punch_distance.name(),
                    inp_item.getPunch_distance());
            cv.put(TbTaskTracenoteColumn.TT_punch_pi_loc.name(),
                    inp_item.getPunch_pi_loc_Str());
            
            cv.put(TbTaskTracenoteColumn.TT_device_info.name(),
                    inp_item.getDevice_info());

            cv.put(TbTaskTracenoteColumn.TT_punch_timezone.name(),
                    inp_item.getPunch_timezone());

            // The existence check and the write use the shared database field even when a caller
            // passes its own connection; only the transaction handling follows inp_database.
            if (hasTraceNote(inp_item.getTrace_sn()))
            {
                database.update("tb_task_tracenote", cv, sWhereClause,
                        new String[] {inp_item.getTrace_sn() });
            }
            else
            {
                database.insert("tb_task_tracenote", null, cv);
            }

            boolean isSucc_Attach = true;
            isSucc_Attach = resetTraceNoteAttData(database, inp_item.getTrace_sn(), inp_item.getAttachment());
            if (isSucc_Attach == false)
                retval = false;

            // 附件成功後才同步附件檔
            boolean isSucc_Attach2 = false;
            // syncAttachfile runs only after resetTraceNoteAttData succeeds; if the first step
            // fails, isSucc_Attach2 stays false and the method returns false without attempting
            // the sync.
            if (isSucc_Attach) {
                isSucc_Attach2 = syncAttachfile(database,
                        inp_item.getAttachment2(),
                        inp_item.getJob_sn(),
                        inp_item.getTrace_sn());
            }
            if (isSucc_Attach2 == false)
                retval = false;

            // The transaction commits only when both attachment steps succeed; otherwise
            // endTransaction rolls back the note row and any attachment changes made through the
            // same connection.
            if (isSucc_Attach == true && isSucc_Attach2 == true) {
                if (beginTrans) {
                    inp_database.setTransactionSuccessful();
                }
            }
        }
        catch (Exception e)
        {
            retval = false;
        }
        finally
        {
            if (beginTrans) {
                inp_database.endTransaction();
            }
        }

        return retval;
    }
    /**
     * Replaces a temporary file id with the server's id and marks the file uploaded; every
     * attachment row with org_file_id changes and the count is returned.
     */
    public int updateNoteAttachFileId(String org_file_id, String file_id){
        ContentValues cv = new ContentValues();
        cv.put(TbTaskNoteattachColumn.NA_file_id.name(), file_id);
        cv.put(TbTaskNoteattachColumn.NA_app_is_upload.name(), "Y");

        String where_clause =
                TbTaskNoteattachColumn.NA_file_id.name() + "=?";

        int sn = database.update("tb_task_noteattach", cv, where_clause,
                new String[]{org_file_id});

        return sn;
    }

    //更新單據的表單回復代號
    // --- 已上傳到 Server 的表單明細 ---
    public void updateJobFormReply(String job_sn, String form_id, String reply_id) {
        // Null or empty job_sn or form_id makes this a no-op, so the list is never written with a
        // missing key.
        if(isNullOrEmpty(job_sn) || isNullOrEmpty(form_id)) {
            return;
        }

        // --- 解析已上傳的表單 ---
        List<ItemJobFormsUploaded> jobFormsUploadedList = getJobFormsUploaded(job_sn);
        // 尋找列表中是否已包含此 form_id 
        boolean is_found = false;
        // Form ids match case-insensitively; the first match gets the new reply id and later
        // duplicates are left unchanged.
        for(ItemJobFormsUploaded formsUploaded : jobFormsUploadedList) {
            if(formsUploaded.getForm_id().equalsIgnoreCase(form_id)) {
                is_found = true;
                // A null reply_id is stored as an empty string so the serialized list never holds
                // null.
                formsUploaded.setForm_reply_id(reply_id==null?"":reply_id);
                break;
            }
        }
        if(!is_found) {
            ItemJobFormsUploaded formsUploaded = new ItemJobFormsUploaded();
            formsUploaded.setForm_id(form_id);
            formsUploaded.setForm_reply_id(reply_id==null?"":reply_id);
            // --- 新增已上傳表單 ---
            jobFormsUploadedList.add(formsUploaded);
        }

        ContentValues cv = new ContentValues();
        // --- 更新已上傳表單的內容 ---
        cv.put(TbTaskMasterColumn.TM_job_forms_uploaded.name(),
                ItemJobFormsUploaded.convListToString(jobFormsUploadedList));
        // The whole list is read, changed and written back as one serialized column; this is not
        // atomic, so concurrent calls for the same job can lose each other's entries.
        this.updateTaskMaster(cv, TbTaskMasterColumn.TM_job_sn.name() + "=?", new String[]{job_sn});
    }

    public void insertAidText(ItemAid inp_item) {
        ContentValues cv = new ContentValues();

        cv.put(TbAidTextColumn.AT_from.name(), inp_item.getAidFrom());
        cv.put(TbAidTextColumn.AT_type.name(), inp_item.getAidType());
        cv.put(TbAidTextColumn.AT_text.name(), inp_item.getAidDesc());
        cv.put(TbAidTextColumn.AT_sort.name(), inp_item.getAidSort());
        cv.put(TbAidTextColumn.AT_favorite.name(), inp_item.getAid_favorite());

        database.insert("tb_aid_text", null, cv);
    }

    public int deleteAlarmDetailData(String inp_whereClause, String[] inp_whereArgs) {
        int sn = database.delete("tb_alarm_detail_data", inp_whereClause, inp_whereArgs);
        return sn;
    }

    public int deleteTaskEquInfo(String inp_whereClause, String[] inp_whereArgs) {
        return database.delete("tb_task_equinfo", inp_whereClause, inp_whereArgs);
    }

    //query Table_PiFormsData
    public Cursor queryPiFormsData(String inp_selection, String[] inp_selectionArgs,
                                   String inp_groupBy, String inp_having, String inp_orderBy) {
        String tableName = "tb_pi_forms_data";
        // Callers that read by index depend on this column order; add new columns at the end.
        String[] columns
                = new String[] {TbPiFormsDataColumn.PD_form_sn.name(),
                TbPiFormsDataColumn.PD_form_id.name(),
                TbPiFormsDataColumn.PD_required.name(),
                TbPiFormsDataColumn.PD_default_value.name(),
                TbPiFormsDataColumn.PD_app_value.name(),
                TbPiFormsDataColumn.PD_app_status.name(),
                TbPiFormsDataColumn.PD_app_isFinish.name(),
                TbPiFormsDataColumn.PD_reply_user_id.name(),
                TbPiFormsDataColumn.PD_reply_id.name(),
                TbPiFormsDataColumn.PD_reply_user_name.name(),
                TbPiFormsDataColumn.PD_reply_dttm.name(),
                TbPiFormsDataColumn.PD_form_type.name(),
                TbPiFormsDataColumn.PD_job_sn.name(),
                TbPiFormsDataColumn.PD_bpm_flow_id.name(),
                TbPiFormsDataColumn.PD_app_isSendFail.name(),
                TbPiFormsDataColumn.PD_reply_code.name(),
                TbPiFormsDataColumn.PD_assign_data.name(),
                TbPiFormsDataColumn.PD_calc_info.name(),
                TbPiFormsDataColumn.PD_modify_dttm.name(),
                TbPiFormsDataColumn.PD_trace_sn.name(),
                TbPiFormsDataColumn.PD_relation_custcode.name()
        };

        return database.query(tableName, columns, inp_selection,
                inp_selectionArgs, inp_groupBy, inp_having, inp_orderBy);
    }

    public List getUnreadJobSns() {
        List itemList = new ArrayList();
        // Selects jobs with app_is_read 'Y' but has_read 'N'; the result holds column 0 of each
        // row as returned by queryTaskMasters.
        String sWhereClause =  TbTaskMasterColumn.TM_app_is_read.name() + "='Y' and " +
                                TbTaskMasterColumn.TM_has_read.name() + "='N'";

        Cursor cursor = queryTaskMasters(sWhereClause,
                null, null, null, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst() ;

            for(int i=0; i<cursor.getCount(); i++)
            {
                itemList.add(cursor.getString(0));
                cursor.moveToNext() ;
            }
        }

        cursor.close() ;

        return itemList;
    }

    //M_TASK
    public boolean resetJobNotifyList(List inp_list, boolean is_read)
    {
        boolean retval = true;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetJobNotifyListData",
                                "size=" + inp_list.size());

        // The whole list is written in one transaction; one failing item rolls back every item and
        // the method returns false.
        database.beginTransaction();
        try {
            String sWhereClause =
                    TbMTaskColumn.TA_guid.name() + "=?";

            // Every element must be an ItemJobNotifyList, or the cast throws and the whole batch
            // is rolled back.
            for(int i=0; i<inp_list.size(); i++)
            {
                ItemJobNotifyList itemJobNotifyList
                        = (ItemJobNotifyList) inp_list.get(i);

                ContentValues cv = new ContentValues();

                cv.put(TbMTaskColumn.TA_guid.name(), itemJobNotifyList.getGuid()) ;
                cv.put(TbMTaskColumn.TA_notify_dttm.name(), itemJobNotifyList.getNotify_dttm()) ;
                cv.put(TbMTaskColumn.TA_type.name(), itemJobNotifyList.getType()) ;
                cv.put(TbMTaskColumn.TA_event_trigger.name(), itemJobNotifyList.getEvent_trigger()) ;
                cv.put(TbMTaskColumn.TA_title.name(), itemJobNotifyList.getTitle()) ;
                cv.put(TbMTaskColumn.TA_content.name(), itemJobNotifyList.getContent()) ;
                cv.put(TbMTaskColumn.TA_target_id.name(), itemJobNotifyList.getTarget_id()) ;
                cv.put(TbMTaskColumn.TA_job_sn.name(), itemJobNotifyList.getJob_sn()) ;
                cv.put(TbMTaskColumn.TA_jobs_info.name(), ItemJobNotifyJobsInfo.convListToString(itemJobNotifyList.getJobs_info())) ;
                cv.put(TbMTaskColumn.TA_is_retrive_form_pdf.name(), itemJobNotifyList.getIs_retrive_form_pdf()) ;
                cv.put(TbMTaskColumn.TA_form_id.name(), itemJobNotifyList.getForm_id()) ;
                cv.put(TbMTaskColumn.TA_form_name.name(), itemJobNotifyList.getForm_name()) ;
                cv.put(TbMTaskColumn.TA_doc_id.name(), itemJobNotifyList.getDoc_id()) ;
                cv.put(TbMTaskColumn.TA_delegate_for_user_sn.name(), itemJobNotifyList.getDelegate_for_user_sn()) ;

                // Existing rows are updated without the read and favorite flags, so a refreshed
                // notification keeps the user's local read state and favorite mark; those flags
                // are written only on first insert.
                if (hasMTaskByGuid(itemJobNotifyList.getGuid())) {
                    database.update("tb_m_task", cv, sWhereClause,
                                    new String[] {itemJobNotifyList.getGuid()}) ;
                }
                else {
                    //db.update update 時, 去掉 app_is_read, app_flag_my_favorite, 避免將未讀改成 Y
                    cv.put(TbMTaskColumn.TA_app_is_read.name(), itemJobNotifyList.getApp_is_read()) ;
                    cv.put(TbMTaskColumn.TA_app_flag_my_favorite.name(), itemJobNotifyList.getApp_flag_my_favorite()) ;
                    database.insert("tb_m_task", null, cv);
                }
            }

            database.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            retval = false;
        }
        finally
        {
            database.endTransaction();
        }

        return retval;
    }

    //更新單據GUID及回傳狀態
    public int markTraceNoteSent(String before_job_sn, String after_job_sn)
    {
        // Attachments are re-pointed before the note's trace_sn changes, because they are matched
        // by the old value; this is not in one transaction, so a failure between the two updates
        // leaves attachments on the new key and the note on the old one.
        updateNoteAttachTraceSn(before_job_sn, after_job_sn);
        ContentValues cv = new ContentValues();
        cv.put(TbTaskTracenoteColumn.TT_trace_sn.name(), after_job_sn);
        cv.put(TbTaskTracenoteColumn.TT_app_is_send.name(), "Y");

        String where_clause =
                TbTaskTracenoteColumn.TT_trace_sn.name() + "=?" ;

        int sn = database.update("tb_task_tracenote", cv, where_clause,
                new String[] {before_job_sn});

        return sn;
    }

    //更新附件的 trace_sn
    public int updateNoteAttachTraceSn(String org_trace_sn, String new_trace_sn){
        ContentValues cv = new ContentValues();
        cv.put(TbTaskNoteattachColumn.NA_trace_sn.name(), new_trace_sn);

        String where_clause =
                TbTaskNoteattachColumn.NA_trace_sn.name() + "=?" ;

        int sn = database.update("tb_task_noteattach", cv, where_clause,
                new String[]{org_trace_sn});

        return sn;
    }

    //Alarm的DB
    public void insertAlarmDetail(SQLiteDatabase database, ItemAppAlarmDetail inp_itemAppAlarmDetail) {
        ContentValues cv = new ContentValues() ;
        cv.put(TbAlarmDetailDataColumn.AD_action.name(), inp_itemAppAlarmDetail.getAction().getCode()) ;
        cv.put(TbAlarmDetailDataColumn.AD_timestamp.name(), inp_itemAppAlarmDetail.getTimeStamp()) ;
        cv.put(TbAlarmDetailDataColumn.AD_datakey.name(), inp_itemAppAlarmDetail.getActionKey()) ;
        cv.put(TbAlarmDetailDataColumn.AD_message.name(), inp_itemAppAlarmDetail.getMessage()) ;
        cv.put(TbAlarmDetailDataColumn.AD_param.name(), inp_itemAppAlarmDetail.getActionParam()) ;
        cv.put(TbAlarmDetailDataColumn.AD_push_status.name(), inp_itemAppAlarmDetail.getPush_status()) ;

        database.insert("tb_alarm_detail_data", null, cv);
    }

    public int deleteAlarmDetail(ItemAppAlarmDetail.emAlarmType emAlarm_type, String key){
        int sn = 0 ;
        String sWhereClause =
                TbAlarmDetailDataColumn.AD_action.name() + "=? And " +
                TbAlarmDetailDataColumn.AD_datakey.name() + "=?" ;

        // Deletes only rows matching both the alarm type code and the key; returns how many were
        // removed.
        sn = database.delete("tb_alarm_detail_data", sWhereClause, new String[] {emAlarm_type.getCode(), key});

        return sn ;
    }

    public int deleteTaskMaster(String job_sn)
    {
        String sWhereClause = TbTaskMasterColumn.TM_job_sn.name() + "=?";
        int sn = database.delete("tb_task_master", sWhereClause,
                new String[] {job_sn});

        return sn;
    }

    //PI LOC Query
    public Cursor queryPiLoc(String inp_selection, String[] inp_selectionArgs,
                             String inp_groupBy, String inp_having, String inp_orderBy)
    {
        String tableName = "tb_pi_loc";

        String[] columns = new String[]{
                TbPiLocColumn.PL_job_sn.name(),
                TbPiLocColumn.PL_pi_route_sn.name(),
                TbPiLocColumn.PL_job_pi_list_sn.name(),
                TbPiLocColumn.PL_pi_loc_name.name(),
                TbPiLocColumn.PL_pi_loc_id.name(),
                TbPiLocColumn.PL_pi_loc_type.name(),
                TbPiLocColumn.PL_pi_loc_desc.name(),
                TbPiLocColumn.PL_pi_loc_tag.name(),
                TbPiLocColumn.PL_pi_loc_form_replyid.name(),
                TbPiLocColumn.PL_pi_loc_reply_dttm.name(),
                TbPiLocColumn.PL_pi_loc_reply_user_sn.name(),
                TbPiLocColumn.PL_pi_loc_reply_user_name.name(),
                TbPiLocColumn.PL_pi_loc_index.name()
        };

        return database.query(tableName, columns, inp_selection,
                inp_selectionArgs, inp_groupBy, inp_having, inp_orderBy);
    }

    //ITEM_JOB_FORMS_UPLOADED
    // --- 已上傳到 Server 的表單明細 ---
    public List<ItemJobFormsUploaded> getJobFormsUploaded(String job_sn) {
        List<ItemJobFormsUploaded> jobFormsUploadedList = new ArrayList<>();

        if(isNullOrEmpty(job_sn)) {
            return jobFormsUploadedList;
        }
        // --- 查詢 tb_task_master 表 ---
        Cursor cursor = database.query("tb_task_master",
                new String[]{TbTaskMasterColumn.TM_job_forms_uploaded.name()},
                TbTaskMasterColumn.TM_job_sn.name() + "=?",
                new String[]{job_sn},
                null, null, null);
        try {
            // Only the first matching row is read; job_sn is expected to identify a single task.
            if (cursor.moveToFirst()) {
                String job_forms_uploaded =
                        cursor.getString(cursor.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_forms_uploaded.name()));

                jobFormsUploadedList = ItemJobFormsUploaded.convStringToList(job_forms_uploaded);
            }
        }
        finally {
            cursor.close();
        }
        return jobFormsUploadedList;
    }

    //PI_ROUTE
    public boolean savePiRoute(ItemJobPiRoute inp_itemJobPiRoute,
                                 SQLiteDatabase inp_database)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiInfoData");

        // A null route or an empty location list counts as success and writes nothing, not even
        // the route row.
        if (inp_itemJobPiRoute == null) {
            return true;
        }

        if (inp_itemJobPiRoute.getPi_loc() == null) {
            return true;
        }

        if (inp_itemJobPiRoute.getPi_loc().size() <= 0) {
            return true;
        }

        boolean retval = true;
        boolean beginTrans = false;

        if (inp_database != null) {
            beginTrans = false;
        } else {
            inp_database = database;
            beginTrans = true;
        }

        // When no connection is passed, the transaction is opened on the database field, which is
        // the same object inp_database now refers to.
        if (beginTrans) {
            database.beginTransaction();
        }

        try
        {
            String sWhereClause = "";

            //TB_PI_ROUTE
            sWhereClause =
                    TbPiRouteColumn.PR_job_sn.name() + "=?" ;

            ContentValues cv = new ContentValues();
            cv.put(TbPiRouteColumn.PR_job_sn.name(),
                    inp_itemJobPiRoute.getApp_job_sn());
            cv.put(TbPiRouteColumn.PR_pi_route_sn.name(),
                    inp_itemJobPiRoute.getPi_route_sn());
            cv.put(TbPiRouteColumn.PR_pi_route_name.name(),
                    inp_itemJobPiRoute.getPi_route_name());
            cv.put(TbPiRouteColumn.PR_pi_route_type.name(),
                    inp_itemJobPiRoute.getPi_route_type());
            cv.put(TbPiRouteColumn.PR_pi_route_desc.name(),
                    inp_itemJobPiRoute.getPi_route_desc());
            cv.put(TbPiRouteColumn.PR_is_check_route.name(),
                    inp_itemJobPiRoute.getIs_check_route());
            cv.put(TbPiRouteColumn.PR_is_patrol_order.name(),
                    inp_itemJobPiRoute.getIs_patrol_order());
            cv.put(TbPiRouteColumn.PR_pi_form_id.name(),
                    inp_itemJobPiRoute.getPi_form_id());
            cv.put(TbPiRouteColumn.PR_pi_form_name.name(),
                    inp_itemJobPiRoute.getPi_form_name());

            // The route row is keyed by job_sn, so each job keeps at most one route; saving again
            // overwrites it.
            if (hasPiRouteForJob(inp_itemJobPiRoute.getApp_job_sn()))
            {
                inp_database.update("tb_pi_route", cv, sWhereClause,
                        new String[]{inp_itemJobPiRoute.getApp_job_sn()});
            }
            else
            {
                inp_database.insert("tb_pi_route", null, cv);
            }

            //TB_PI_LOC
            boolean isSucc = resetJobPiLoc(inp_itemJobPiRoute.getPi_loc(),
                                            inp_itemJobPiRoute.getApp_job_sn(),
                                            inp_itemJobPiRoute.getPi_route_sn(),
                                            inp_database
                                            );

            if (isSucc == false) {
                retval = false;
            }

            // The route row and its locations commit together only when resetJobPiLoc succeeds; a
            // failure discards both in an owned transaction.
            if (retval == true) {
                if (beginTrans) {
                    inp_database.setTransactionSuccessful();
                }
            }
        }
        catch (Exception e)
        {
            retval = false;
        }
        finally
        {
            if (beginTrans) {
                inp_database.endTransaction();
            }
        }
        return retval;
    }
}
