package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTaskSortData;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * SQLite helper holding one open database handle; table and column names come from BaseDBSettings,
 * and query methods hand back cursors the caller must close.
 */
public class BaseDBHelper
  extends SQLiteOpenHelper
{
  private static final String logTag;

  private final Context context;

  private SQLiteDatabase database;

  /**
   * Stores the given order of tasks for one date: the list position becomes sort_id, so the first
   * task gets 0, the second 1, and so on. A null list writes nothing and counts as success.
   */
  public boolean updateTaskSort(String strDate, List listTaskMaster)
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"updateTaskSort");
    if (listTaskMaster == null)
    {
      return true;
    }
    boolean success = true;
    // All rows are written in one transaction, so a failure part way leaves the previous order for
    // that date unchanged.
    this.database.beginTransaction();

    try
    {
      try
      {
        for (int i = 0; i < listTaskMaster.size(); i++)
        {
          ItemTaskSortData itd2 = new ItemTaskSortData();
          itd2.setSort_date(strDate);
          // Every list element must be an ItemJobsInfo or the cast throws and the whole batch is
          // rolled back.
          itd2.setSort_job_sn(((ItemJobsInfo)listTaskMaster.get(i)).getJob_sn());
          itd2.setSort_id(i);
          if (existsTaskSort(itd2))
          {
            updateTaskSortData(this.database, itd2);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"updateTaskSort.strDate=" + strDate);
          }
          else
          {
            insertTaskSort(this.database, itd2);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"Insert_TbTaskSort.strDate=" + strDate);
          }
        }
      }
      catch (Exception e)
      {
        // The flag is cleared before rethrowing so the outer catch can log the error while the
        // method still returns false; setTransactionSuccessful is skipped and endTransaction rolls
        // back.
        success = false;
        throw e;
      }
      this.database.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,".Exception=" + e.getMessage());
    }
    finally
    {
      this.database.endTransaction();
    }

    return success;
  }

  public void insertAlarmSys(SQLiteDatabase db, ItemAppAlarmSys i) {
    ContentValues values = new ContentValues();
    values.put(BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name(), i.getTimeStamp());
    values.put(BaseDBSettings.TbAlarmSysDataColumn.AS_datetime.name(), i.getDateTime());
    values.put(BaseDBSettings.TbAlarmSysDataColumn.AS_status.name(), i.getStatus().getCode());
    values.put(BaseDBSettings.TbAlarmSysDataColumn.AS_alarmid.name(), Integer.valueOf(i.getAlarmid()));

    db.insert("tb_alarm_sys_data", null, values);
  }

  public int deleteAlarmSys(String strWhere, String[] strWhereParams) {
    int iReturn = this.database.delete("tb_alarm_sys_data", strWhere, strWhereParams);
    return iReturn;
  }

  public int deleteTaskMaster(String strWhere, String[] strWhereParams) {
    int iReturn = this.database.delete("tb_task_master", strWhere, strWhereParams);
    return iReturn;
  }

  public Cursor queryPiRoute(String strWhere, String[] strValue, String strGroupBy, String strHaving, String strOrderBy)
  {
    String[] strSelect = { BaseDBSettings.TbPiRouteColumn.PR_job_sn.name(), BaseDBSettings.TbPiRouteColumn.PR_pi_route_sn
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_route_name
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_route_type
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_route_desc
      .name(), BaseDBSettings.TbPiRouteColumn.PR_is_check_route
      .name(), BaseDBSettings.TbPiRouteColumn.PR_is_patrol_order
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_form_id
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_form_name
      .name() };

    Cursor cursor = this.database.query("tb_pi_route", strSelect, strWhere, strValue, strGroupBy, strHaving, strOrderBy);

    return cursor;
  }

  /**
   * Returns codes of the given type ordered by code_sort, or null rather than an empty list when
   * none exist. Column positions 0 to 4 follow the select order used by queryBasecode.
   */
  public List getBaseCodeList(ItemAppBaseCode.BaseCodeType baseCodeType) {
    List list = null;
    String strWhere = BaseDBSettings.TbBasecodeColumn.BC_code_type.name() + " = ?";
    String[] strValue = { baseCodeType.getCode() };
    String strOrderBy = BaseDBSettings.TbBasecodeColumn.BC_code_sort.name();
    Cursor cursor = queryBasecode(strWhere, strValue, null, null, strOrderBy);
    if (cursor.getCount() > 0) {
      list = new ArrayList();
      cursor.moveToFirst();
      for (int i = 0; i < cursor.getCount(); i++) {
        ItemAppBaseCode ibc = new ItemAppBaseCode();
        ibc.setCode_type(cursor.getString(0));
        ibc.setCode_key(cursor.getString(1));
        ibc.setCode_name(cursor.getString(2));
        ibc.setCode_sort(cursor.getInt(3));
        ibc.setCode_mark(cursor.getString(4));
        list.add(ibc);
        cursor.moveToNext();
      }
    }

    cursor.close();
    return list;
  }

  public boolean isTaskRead(String strJobSN)
  {
    boolean isTaskRead = false;
    // A task counts as read only when a row for the job sn has has_read equal to "Y"; any other
    // value, or no row at all, gives false.
    String strWhere = new StringBuilder().append(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()).append("=? AND ").append(BaseDBSettings.TbTaskMasterColumn.TM_has_read).append("=?").toString();
    String[] strValue = { strJobSN, "Y" };

    Cursor cursor = queryTaskMaster(strWhere, strValue, null, null, null);

    if (cursor.getCount() > 0) {
      isTaskRead = true;
    }
    cursor.close();
    return isTaskRead;
  }

  public boolean resetJobPiLoc(List listJobPiLoc, String strJobSn, String strJobPiRouteSn, SQLiteDatabase t) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiLoc");
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, new StringBuilder().append("resetJobPiLoc.strJobSn=").append(strJobSn).toString());
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, new StringBuilder().append("resetJobPiLoc.strJobPiRouteSn=").append(strJobPiRouteSn).toString());
    SQLiteDatabase db = t;
    boolean isCommit = false;

    // Only manage the transaction when no database was handed in
    if (t == null) {
      db = this.database;
      isCommit = true;
    }

    if (isCommit) {
      this.database.beginTransaction();
    }
    try
    {
      List list = getPiLocList(strJobSn, strJobPiRouteSn);
      String strWhere = new StringBuilder().append(BaseDBSettings.TbPiLocColumn.PL_job_sn.name()).append("=? AND ").append(BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name()).append("=? AND ").append(BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name()).append("=?").toString();
      ItemJobPiLoc itemResetLoc = null;
      for (Iterator it = listJobPiLoc.iterator(); it.hasNext(); ) {
        ItemJobPiLoc ijpl = (ItemJobPiLoc)it.next();

        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbPiLocColumn.PL_job_sn.name(), ijpl.getApp_job_sn());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name(), ijpl.getApp_pi_route_sn());
        values.put(BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name(), ijpl.getJob_pi_list_sn());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_name.name(), ijpl.getPi_loc_name());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_id.name(), ijpl.getPi_loc_id());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_type.name(), ijpl.getPi_loc_type());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_desc.name(), ijpl.getPi_loc_desc());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_tag.name(), ijpl.getPi_loc_tag());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_form_replyid.name(), ijpl.getPi_loc_form_reply_id());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_dttm.name(), ijpl.getPi_loc_reply_dttm());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_user_sn.name(), ijpl.getPi_loc_reply_user_sn());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_user_name.name(), ijpl.getPi_loc_reply_user_name());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_index.name(), Integer.valueOf(ijpl.getApp_index_order()));
        if (hasJobPiLoc(ijpl)) {
          TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiLoc.update");
          db.update("tb_pi_loc", values, strWhere, new String[] { ijpl.getApp_job_sn(), ijpl.getApp_pi_route_sn(), ijpl
            .getJob_pi_list_sn() });
          // Matching is done case-insensitively on job sn, route sn and list sn together, so an
          // entry counts only when all three keys agree.
          if ((list != null) && (list.size() > 0)) {
            // Drop the matching existing entry so it is not deleted later
            itemResetLoc = null;
            Iterator itPiLocList = list.iterator();
            // The do/while stops at the first match or when the stored list runs out; itemResetLoc
            // is cleared first so a match from an earlier row is not reused.
            do { if (!itPiLocList.hasNext()) break;
              ItemJobPiLoc ijpl2 = (ItemJobPiLoc)itPiLocList.next();
              if ((!AppUtility.isStringEqualsIgnoreCase(ijpl.getApp_job_sn(), ijpl2.getApp_job_sn())) || 
                (!AppUtility.isStringEqualsIgnoreCase(ijpl.getApp_pi_route_sn(), ijpl2.getApp_pi_route_sn())) || 
                (!AppUtility.isStringEqualsIgnoreCase(ijpl.getJob_pi_list_sn(), ijpl2
                .getJob_pi_list_sn())))
                continue;
              itemResetLoc = ijpl2;
            }
            while (itemResetLoc == null);
            if (itemResetLoc != null)
              list.remove(itemResetLoc);
          }
        }
        else {
          TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiLoc.insert");
          db.insert("tb_pi_loc", null, values);
        }

      }

      // The delete pass runs only when the last updated row found a match in the stored list; if
      // the last row was an insert or had no match, leftovers stay in the table even though
      // earlier rows removed their matches.
      if (itemResetLoc != null) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiLoc.delete");
        // Whatever is still in the stored list was not supplied this time, so it is deleted by the
        // same three-key where clause used for updates.
        for (Iterator it = list.iterator(); it.hasNext(); ) {
          ItemJobPiLoc ijpl = (ItemJobPiLoc)it.next();
          db.delete("tb_pi_loc", strWhere, new String[] { ijpl.getApp_job_sn(), ijpl
            .getApp_pi_route_sn(), ijpl.getJob_pi_list_sn() });
        }
      }

      // Without this call endTransaction rolls everything back, so any exception above discards
      // all updates, inserts and deletes made by this call.
      if (isCommit)
        db.setTransactionSuccessful();
    }
    catch (Exception localException)
    {
      // On failure false is returned; when the caller owns the transaction, the partial writes
      // stay in it and the caller decides whether to roll them back.
      return false;
    } finally {
      if (isCommit) db.endTransaction();
    }
    return true;
  }

  public boolean syncAttachfile(SQLiteDatabase database, List listForm, String job_sn, String trace_sn) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncAttachfile");
    try {
      // Only attachments not tied to a form, with an empty form id, are gathered here as delete
      // candidates.
      String strWhere = new StringBuilder().append(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name()).append("=? and ").append(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name()).append("=? and ").append(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name()).append("=''").toString();
      String[] strValue = { job_sn, trace_sn };
      HashMap mapAttId = queryAttachFileIds(database, strWhere, strValue, null, null, null);

      // A null list skips the upserts but still leaves every unlinked attachment of this job and
      // trace in the map, so all of them are deleted.
      if (listForm != null) {
        strWhere = new StringBuilder().append(BaseDBSettings.TbAttachfileColumn.AF_file_id.name()).append("=? ").toString();
        for (int i = 0; i < listForm.size(); i++) {
          ItemAppFile idf = (ItemAppFile)listForm.get(i);
          ContentValues values = new ContentValues();
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_id.name(), idf.getFile_id());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_name.name(), idf.getFile_name());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_size.name(), idf.getFile_size());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_att_url.name(), idf.getAtt_url());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_att_desc.name(), idf.getAtt_desc());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name(), idf.getFile_source_path());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(), idf.getFile_cache_path());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name(), idf.getFile_job_sn());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name(), idf.getFile_trace_sn());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), idf.getApp_is_upload());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name(), Integer.valueOf(idf.getApp_orderby()));
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_time.name(), idf.getFile_time());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name(), idf.getFile_form_sn());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name(), idf.getFile_form_id());
          TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, new StringBuilder().append("syncAttachfile.AF_att_desc=").append(idf.getAtt_desc()).toString());
          if (hasAttachFile(idf.getFile_id()))
            database.update("tb_attachfile", values, strWhere, new String[] { idf.getFile_id() });
          else {
            insertAttachFile(database, idf);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "insert");
          }
          // Every file still present in the incoming list is taken off the candidate map, so only
          // attachments missing from the list remain to be deleted below.
          if (mapAttId.containsKey(idf.getFile_id())) {
            mapAttId.remove(idf.getFile_id());
          }
        }
      }
      // Remove stored attachments that are no longer in the list
      if ((mapAttId != null) && (mapAttId.size() > 0)) {
        Set setKey = mapAttId.keySet();
        strWhere = new StringBuilder().append(BaseDBSettings.TbAttachfileColumn.AF_file_id.name()).append("=?").toString();
        for (Iterator it = setKey.iterator(); it.hasNext(); ) {
          String key = (String)it.next();
          String strFileIdDelete = (String)mapAttId.get(key);

          database.delete("tb_attachfile", strWhere, new String[] { strFileIdDelete });
        }
      }

      // This method opens no transaction of its own; all writes go to the handle given, and a
      // failure part way leaves earlier writes in place.
      return true;
    } catch (Exception e) {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetItemTraceNoteAttData.Exception");
    }

    return false;
  }

  public int updateTaskStatus(String strJobSN, ItemJobsInfo.JobStatusCode jobStatusCode) {
    ContentValues values = new ContentValues();
    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(), jobStatusCode.getCode());
    // The status description is stored as text from the app resources, so it follows the locale
    // active at the time of the update.
    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(), this.context.getResources().getString(jobStatusCode.getName()));

    String strWhere = new StringBuilder().append(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()).append("=?").toString();
    String[] strValue = { strJobSN };

    return updateTaskMaster(values, strWhere, strValue);
  }

  public void insertAtdWarn(SQLiteDatabase database, ItemAtdClockRemindNew itemAtdClockRemind)
  {
    ContentValues values = new ContentValues();
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(), Integer.valueOf(itemAtdClockRemind.getData_id()));
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(), Float.valueOf(itemAtdClockRemind.getGroup_timezone()));
    // ISO-8601 UTC text is turned into SQLite-style text, for example "2020-01-02T08:30:00Z"
    // becomes "2020-01-02 08:30:00".
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(), itemAtdClockRemind.getWorking_time_utc().replace("T", " ").replace("Z", ""));
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(), itemAtdClockRemind.getOff_time_utc().replace("T", " ").replace("Z", ""));
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), itemAtdClockRemind.getWorking_status());
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), itemAtdClockRemind.getOff_status());
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name(), itemAtdClockRemind.getWorkin_time());
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time.name(), itemAtdClockRemind.getWorkoff_time());

    database.insert("tb_atd_warn", null, values);
  }

  public int deleteAnnouncement(String strMsgId) {
    String strWhere = new StringBuilder().append(BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name()).append("=?").toString();
    String[] strValue = { strMsgId };

    int iReturn = this.database.delete("tb_announcement", strWhere, strValue);
    return iReturn;
  }

  public int deleteTaskNoteAttach(String strWhere, String[] strValue) {
    int iReturn = this.database.delete("tb_task_noteattach", strWhere, strValue);
    return iReturn;
  }

  public Cursor queryPushMessage(String strWhere, String[] strValue, String strGroupBy, String strHaving, String strOrderBy)
  {
    String[] strSelectTemp = { BaseDBSettings.TbPushMessageColumn.PM_uuid.name(), BaseDBSettings.TbPushMessageColumn.PM_type
      .name(), BaseDBSettings.TbPushMessageColumn.PM_message
      .name(), BaseDBSettings.TbPushMessageColumn.PM_receive_dt
      .name() };

    Cursor cursor = this.database.query("tb_push_message", strSelectTemp, strWhere, strValue, strGroupBy, strHaving, strOrderBy);

    return cursor;
  }

  /**
   * Builds a list of form ids joined by AppConfig.strDOT from forms whose app_status is U or N,
   * with forms of status Y first. A form is taken when its status is Y or a job uses it, and it is
   * skipped when map already holds it.
   */
  public String getFormIds(int limit, HashMap map) {
    String formId = "";
    String[] strSelectForm = { BaseDBSettings.TbFormsColumn.FM_form_id.name(), BaseDBSettings.TbFormsColumn.FM_form_status.name() };
    String strWhere = new StringBuilder().append(BaseDBSettings.TbFormsColumn.FM_app_status.name()).append(" in ('U','N')").toString();
    String strOrderBy = new StringBuilder().append(BaseDBSettings.TbFormsColumn.FM_form_status.name()).append(" desc, ").append(BaseDBSettings.TbFormsColumn.FM_form_id.name()).toString();
    Cursor c = this.database.query("tb_forms", strSelectForm, strWhere, null, null, null, strOrderBy);
    int count = 0;
    if (c.getCount() > 0) {
      c.moveToFirst();
      for (int i = 0; i < c.getCount(); i++) {
        // The check comes before adding a row, so up to limit + 1 ids can be returned; a limit of
        // zero or below means no limit.
        if ((limit > 0) && (count > limit)) {
          break;
        }
        if (((map == null) || (!map.containsKey(c.getString(0)))) && (
          ("Y".equalsIgnoreCase(c.getString(1))) || (isJobFormExists(c.getString(0)))) && (
          (c.getString(0) != null))) {
          // Ids added here go into map so a later call with the same map does not return them
          // again.
          if (map != null) {
            map.put(c.getString(0), c.getString(0));
          }
          // The separator is left out before the first id, so the result is "a", then "a" + strDOT
          // + "b", and an empty string when nothing matches.
          formId = new StringBuilder().append(formId).append(formId.equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(c.getString(0)).toString();
          count++;
        }

        c.moveToNext();
      }
    }
    c.close();
    return formId;
  }

  /**
   * A null or empty job sn or form id is treated as not uploaded; otherwise form ids are compared
   * ignoring case.
   */
  public boolean isFormUploaded(String strJobSN, String strFormID) {
    if ((isNullOrEmpty(strJobSN)) || (isNullOrEmpty(strFormID))) {
      return false;
    }
    List<ItemJobFormsUploaded> listFormsUploaded = (List<ItemJobFormsUploaded>) getJobFormsUploaded(strJobSN);
    for (ItemJobFormsUploaded ijfu : listFormsUploaded) {
      if (ijfu.getForm_id().equalsIgnoreCase(strFormID)) {
        return true;
      }
    }
    return false;
  }
}
