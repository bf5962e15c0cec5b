package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.InfoDbJobTemplate;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemContact;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemMsgList;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.message.message_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {

    private static final String logTag;
    private SQLiteDatabase database;

    public ItemMsgList queryMsgById(String msgId){
        Cursor cursor;
        String msgId_where;
        String [] msgId_args;

        //改用BaseModel參數查詢sqlite
        msgId_where = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
        msgId_args = new String[] {msgId};
        cursor = queryAnnouncement(msgId_where, msgId_args, null, null, null);

        ItemMsgList itemMsgList = null;
        // Returns null when no row has this id. If several rows match, only the first is used.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            itemMsgList = new ItemMsgList();

            // Reads by column position. Indexes 0 to 20 must match the column order of the cursor
            // from queryAnnouncement, or fields are filled from the wrong columns.
            itemMsgList.setMsg_id(cursor.getString(0));
            itemMsgList.setType(cursor.getString(1));
            itemMsgList.setPriority(cursor.getString(2));
            itemMsgList.setMsg_subject(cursor.getString(3));
            itemMsgList.setMsg_kind_id(cursor.getString(4));
            itemMsgList.setMsg_type_name(cursor.getString(5));
            itemMsgList.setPublish_dttm(cursor.getString(6));
            itemMsgList.setOffshelf_dttm(cursor.getString(7));
            itemMsgList.setPlace(ItemPlace.convStringToItem(cursor.getString(8)));
            itemMsgList.setAllday(cursor.getString(9));
            itemMsgList.setStart_dttm(cursor.getString(10));
            itemMsgList.setEnd_dttm(cursor.getString(11));
            itemMsgList.setContact(ItemContact.convStringToItem(cursor.getString(12)));
            itemMsgList.setContent(cursor.getString(13));
            itemMsgList.setSurvey_reply(cursor.getString(14));
            itemMsgList.setMsg_read(cursor.getString(15));
            itemMsgList.setIsReturn(cursor.getString(16));
            itemMsgList.setReadReturn(cursor.getString(17));
            itemMsgList.setAttachment(ItemAppFile.convStringToList(cursor.getString(18)));
            itemMsgList.setApp_flag_sticky_message(cursor.getString(19));
            itemMsgList.setApp_flag_my_favorite(cursor.getString(20));
            // Survey data comes from a separate query keyed by the same msgId.
            itemMsgList.setSurvey(querySurvey(msgId));
        }
        cursor.close();
        return itemMsgList;
    }

    public boolean hasMsg(String msgId)
    {
        Cursor cursor;
        String msgId_where;
        String [] msgId_args;

        //改用BaseModel參數查詢sqlite
        msgId_where = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
        msgId_args = new String[] {msgId};
        cursor = queryAnnouncement(msgId_where, msgId_args, null, null, null);

        // True when at least one row has this msg id. The cursor is closed before returning.
        boolean returnValue = cursor.getCount() > 0;

        cursor.close();

        return returnValue;

    }

//將tb_announcement所有訊息的AN_msg_type_name(訊息類型名稱)分別抓出
    public List queryMsgTypeNames(message_list.MsgDrawerItem filterType)
    {
        Cursor cursor;
        String msg_where;
        String [] msg_args;
        String order;

        List <String> result = new ArrayList<>();

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryMsgTypeName");

        // A null filter falls back to the default ordering, newest publish time first.
        if(filterType == null){
            filterType = message_list.MsgDrawerItem.undefined;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryMsgTypeName.filterType = " + filterType.getCode());

        String nowDateTimeUTC = DateTimeUtility.getUtcNowDateTime();
        msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC,
                "N", "I"};

        // The publish time is compared as a full datetime, but the offshelf time is compared by
        // date only. A message therefore stays listed for the whole of its offshelf day, even
        // after that day's offshelf time has passed.
        msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                    "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                    "and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?)";


        switch (filterType)
        {
            case byPriority:
                order = BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
                break;
            case byTitle:
                order =  BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
                break;
            case byFeedback:
                order =  BaseDBSettings.TbAnnouncementColumn.AN_is_return.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc";
                break;
            default:
                order = BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
        }

        cursor = queryAnnouncements(msg_where, msg_args, null, null, order);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                // DISTINCT in queryAnnouncements applies to all six selected columns, so the same
                // type name comes back once per differing priority, date, read or return value.
                // This check keeps only its first occurrence, so the list follows the sort order
                // of each name's first row.
                if(!result.contains(cursor.getString(0))){
                    result.add(cursor.getString(0));
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

 ////where 為訊息種類 AN_msg_kind_id ("N,I" 為重要 + 通知)
    public List queryMsgList(String where, message_list.MsgDrawerItem filterType, String filterMsgTypeName)
    {
        // filterType is not replaced when null here, unlike in queryMsgTypeNames. The switch below
        // throws NullPointerException on a null enum.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".qryMsgListData", "aMsg_kind_id="+where);

        Cursor cursor;
        String msg_where;
        String [] msg_args;
        String order;
        boolean sticky_message_on_top = true;
        List <ItemMsgList> result = new ArrayList<>();

        String nowDateTimeUTC = DateTimeUtility.getUtcNowDateTime();

        //撈取對應狀態訊息傳給列表
        if (AppUtility.isEmptyString(filterMsgTypeName)) {
            //無篩選狀態訊息(msg_type_name)，只有發布(where)

            if (AppUtility.isEmptyString(where)) {

                msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC};

                // With no kind and no type filter, only the publish and offshelf window limits the
                // rows.
                msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                        "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?)";


            } else if(where.equalsIgnoreCase("N,I")){
                //訊息列表(重要 + 通知)

                msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC,
                        "N", "I"};

                msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                        "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                        "and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?)";

                sticky_message_on_top = false;

            } else {

                msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC, where};

                msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                        "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                        "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?";

            }

        } else {
            //有篩選狀態訊息(msg_type_name)

            if (!AppUtility.isEmptyString(where)) {

                if(where.equalsIgnoreCase("N,I")){
                    //訊息列表(重要 + 通知)

                    msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC,
                            "N", "I", filterMsgTypeName};

                    msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                            "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                            "and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?) " +
                            "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "=?";

                    sticky_message_on_top = false;

                } else {

                    msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                            "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                            "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? " +
                            "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "=?";

                    msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC, where, filterMsgTypeName};

                }

            } else {

                msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC,
                        filterMsgTypeName};

                msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                        "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                        "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "=?";

            }

        }

        // Every ordering ends with the remaining sort columns as tie-breakers, so rows with equal
        // leading keys still come out in a fixed order.
        switch (filterType)
        {
            case byPriority:
                //優先順序 > 發佈時間 > 訊息類型
                order = BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
                break;
            case byTitle:
                //訊息類型 > 發佈日期 > 優先順序
                order =  BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
                break;
            // AN_is_return sorts ascending first, then newest publish time.
            case byFeedback:
                //回覆訊息
                order =  BaseDBSettings.TbAnnouncementColumn.AN_is_return.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc";
                break;
            default:
                //發布日期 > 優先順序 > 訊息類型
                order = BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
        }

        //sticky_message 置頂
        if(sticky_message_on_top) {
            // Prepending the sticky flag in descending order puts flagged rows ahead of the chosen
            // ordering, which then applies within each group.
            order = BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name()+ " desc," + order ;
        }

        cursor = queryAnnouncement(msg_where, msg_args, null, null, order);

        ItemMsgList rItem;
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                rItem = new ItemMsgList();
                rItem.setMsg_id(cursor.getString(0));
                rItem.setType(cursor.getString(1));
                rItem.setPriority(cursor.getString(2));
                rItem.setMsg_subject(cursor.getString(3));
                rItem.setMsg_kind_id(cursor.getString(4));
                rItem.setMsg_type_name(cursor.getString(5));
                rItem.setPublish_dttm(cursor.getString(6));
                rItem.setOffshelf_dttm(cursor.getString(7));
                rItem.setPlace(ItemPlace.convStringToItem(cursor.getString(8)));
                rItem.setAllday(cursor.getString(9));
                rItem.setStart_dttm(cursor.getString(10));
                rItem.setEnd_dttm(cursor.getString(11));
                rItem.setContact(ItemContact.convStringToItem(cursor.getString(12)));
                rItem.setContent(cursor.getString(13));
                rItem.setSurvey_reply(cursor.getString(14));
                rItem.setMsg_read(cursor.getString(15));
                rItem.setIsReturn(cursor.getString(16));
                rItem.setReadReturn(cursor.getString(17));
                rItem.setAttachment(ItemAppFile.convStringToList(cursor.getString(18)));
                rItem.setApp_flag_sticky_message(cursor.getString(19));
                rItem.setApp_flag_my_favorite(cursor.getString(20));

                rItem.setSurvey(querySurvey(rItem.getMsg_id()));
                // Indexes 21 to 23 are read only here and not in queryMsgById. The querySurvey
                // call above does not move this cursor, so these reads still come from the current
                // row.
                rItem.setMsg_timezone(cursor.getString(21));
                rItem.setApp_publish_dttm_utc(cursor.getString(22));
                rItem.setApp_offshelf_dttm_utc(cursor.getString(23));

                result.add(rItem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public int markFormsDataForUpload(String reply_code, boolean setStatus_upload)
    {

        int result;

        // 找到上傳結束未完成的表單回復，將 isSendFail 改成N ,app_status(UP)
        ContentValues values = new ContentValues();
        // Clears the send-fail flag on every tb_forms_data row with this reply_code. The status is
        // set to Upload only when asked. Returns the number of rows changed, 0 when none match.
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), "N");
        if (setStatus_upload){
            values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Upload.getCode());
        }
        String whereArgs = BaseDBSettings.TbFormsDataColumn.FD_reply_code.name() + "=?";
        result =  database.update("tb_forms_data", values,
                whereArgs , new String[] {reply_code});

        return result;

    }

    public int markJobFormForUpload(String reply_code, boolean setStatus_upload)
    {
        int result;

        // 找到上傳結束未完成的表單回復，將 isSendFail 改成N ,app_status(UP)
        ContentValues values = new ContentValues();
        // Same as markFormsDataForUpload, applied to tb_job_forms.
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "N");
        if (setStatus_upload){
            values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Upload.getCode());
        }
        String whereArgs = BaseDBSettings.TbJobFormsColumn.JF_reply_code.name() + "=?";
        result =  database.update("tb_job_forms", values,
                whereArgs , new String[] {reply_code});

        return result;

    }

    public String queryFormType(String formID)
    {
        // Unlike the other methods, this one opens its own readable database instead of using the
        // database field.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String retValue = null;
        try {
            cursor = db.query("tb_forms", new String[]{BaseDBSettings.TbFormsColumn.FM_form_type.name()}, BaseDBSettings.TbFormsColumn.FM_form_id.name()+"=?", new String[]{formID}, null, null, null);

            // Only the first matching row is read. The result is null when the form id is unknown
            // or the query throws.
            if (cursor != null && cursor.moveToFirst())
                retValue = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return retValue;
    }

    public void updateJobForm(String replyCode, ItemJobForm jobForm)
    {
        // Updates through the shared database field rather than a newly opened handle.
        updateJobFormInDb(database, replyCode, jobForm);
    }

    public int deleteAlarmSysDataNotSet()
    {
        // Removes every alarm row whose status differs from set. In SQL, a NULL status does not
        // satisfy <>, so rows with no status remain.
        return deleteAlarmSysData(BaseDBSettings.TbAlarmSysDataColumn.AS_status.name() + "<>?",
                new String[] {ItemAppAlarmSys.SysAlarmStatus.set.getCode()});
    }

    public int deleteJobFormsByJobSn(String jobSn)
    {
        String whereArgs = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? ";
        // Deletes every job form for this job sn and returns how many rows were removed.
        return database.delete("tb_job_forms", whereArgs, new String[] {jobSn});
    }

    public int updateJobTemplate(InfoDbJobTemplate jobTemplate)
    {
        int result;
        ContentValues values = new ContentValues();

        // The id is also written into the row, but it equals the where argument, so the key is
        // unchanged.
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_id.name(), jobTemplate.getTemplate_id());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_name.name(), jobTemplate.getTemplate_name());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name(), jobTemplate.getTemplate_modify_dttm());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_info.name(), ItemTemplateObject.convListToString(jobTemplate.getTemplate_info()));
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name(), jobTemplate.getLastuse_dt());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name(), jobTemplate.getTemplate_custom_SLA());

        String whereArgs = BaseDBSettings.TbJobTemplateColumn.JT_template_id.name() + "=?";
        // Only existing rows are updated. When no template has this id, nothing is inserted and 0
        // is returned.
        result = database.update("tb_job_template", values,
                whereArgs, new String [] {jobTemplate.getTemplate_id()});

        return result;
    }

    public int deleteAlarmDetailDataBefore(long timestamp)
    {
        // Strictly earlier. A row stamped exactly at timestamp is kept.
        return deleteAlarmDetailData(BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name() + "<?",
                new String[] {String.valueOf(timestamp)});
    }

    public int deleteJobForms(String where, String[] args)
    {
        // Passing a null where clause deletes every row in tb_job_forms.
        return database.delete("tb_job_forms", where, args);
    }

    // 查詢訊息類型名稱及排序用欄位 (不重複)
    public Cursor queryAnnouncements(String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
    {
        // Queries tb_announcement for the type name plus the columns the list orderings use. Only
        // index 0, the type name, is read by queryMsgTypeNames.
        String[] columns = {BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_priority.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_is_return.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_msg_timezone.name()};
        // The leading true makes this a SELECT DISTINCT over the whole column list, not over
        // AN_msg_type_name alone. Callers that want unique names must still drop repeats
        // themselves.
        return database.query(true, "tb_announcement", columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }
}
