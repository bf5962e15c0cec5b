package com.zallalio.servicejdc.app.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskMasterColumn;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.schedule.ScheduleAdvancedQuery;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseDBHelper extends SQLiteOpenHelper {

    private static final String logTag;

    private SQLiteDatabase database;

    /**
     * 查詢任務主檔進階篩選清單
     * @param sStartDate 開始日期
     * @param sEndDate   結束日期
     * @return 任務清單
     */
    public List queryTaskMasterDataAdvanced(String sStartDate, String sEndDate, String sStatusCode, String sCurrentTab, AppUtility.JobGroupType sJobGroupType) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced().startDate = " + sStartDate);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced().endDate = " + sEndDate);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced().sStatusCode = " + sStatusCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced().sCurrentTab = " + sCurrentTab);
        // Quotes are doubled so dates and status codes can be spliced into the SQL literals below;
        // a null status code would fail at the split further down, and a null tab would fail at
        // the first comparison.
        sStartDate = escapeSqlLiteral(sStartDate);
        sEndDate = escapeSqlLiteral(sEndDate);
        sStatusCode = escapeSqlLiteral(sStatusCode);
        String selection;
        List<ItemJobsInfo> mlstItemJobsInfo = new ArrayList<>();

        int priority;
        // The tab name is matched as a substring of each priority code, case-insensitive, in Top,
        // High, Normal, Low order, so the first code that contains the tab wins; an empty tab
        // matches Top, and a tab matching no code gives priority 0.
        if(AppUtility.Priority.Top_priority.sCode.toLowerCase().contains(sCurrentTab.toLowerCase())){
            priority = AppUtility.Priority.Top_priority.priority;
        }else if (AppUtility.Priority.High_priority.sCode.toLowerCase().contains(sCurrentTab.toLowerCase())) {
            priority = AppUtility.Priority.High_priority.priority;
        }else if (AppUtility.Priority.Normal_priority.sCode.toLowerCase().contains(sCurrentTab.toLowerCase())) {
            priority = AppUtility.Priority.Normal_priority.priority;
        }else if (AppUtility.Priority.Low_priority.sCode.toLowerCase().contains(sCurrentTab.toLowerCase())) {
            priority = AppUtility.Priority.Low_priority.priority;
        }else{
            priority = 0;
        }

        // Status, priority and the "ALL" date tab include both scheduled jobs overlapping the
        // range and unscheduled jobs (TM_has_schedule 'N') whose actual or deadline window
        // overlaps it; group_date falls back to the deadline when there is no start time.
        if (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS || (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("ALL")) || sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY) {

            selection = "SELECT *,"
                    + "(CASE WHEN (ifnull(TM_job_dttm_start,'')=='') THEN "
                    + "date(TM_job_deadline) ELSE date(TM_job_dttm_start) END ) as group_date" +

                    " FROM tb_task_master"
                    + " WHERE (((date(TM_job_dttm_end)>='" + sStartDate + "'" +
                    " AND date(TM_job_dttm_start)<='" + sEndDate + "' )) " +
                    "OR ((TM_has_schedule=='N') AND " +
                    " ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                    "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='"+ sStartDate +"')" +
                    " AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                    "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                    " ELSE date(TM_job_dttm_start_actual) END)<='"+ sEndDate +"')" +
                    "))" ;

        }else if ((sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("WD"))
                || (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("TD"))) {

            // The "WD" and "TD" date tabs keep only scheduled jobs overlapping the range, split by
            // the all-day flag; the closing parenthesis appended next balances the one left open
            // here.
            selection = "SELECT *," +

                    "(CASE WHEN (ifnull(TM_job_dttm_start,'')=='') THEN " +
                    "date(TM_job_deadline) ELSE date(TM_job_dttm_start) END ) as group_date" +

                    " FROM tb_task_master"
                    + " WHERE (((date(TM_job_dttm_end)>='" + sStartDate + "'" +
                    " AND date(TM_job_dttm_start)<='" + sEndDate + "' ))";

            if(sCurrentTab.equals("WD")) {
                selection += " AND TM_is_all_day_job = 'Y')";
            }else {
                selection += " AND TM_is_all_day_job = 'N')";
            }
        }else {

            // Any other group type and tab pairing keeps only unscheduled jobs; an unstarted job
            // counts from today while its deadline is still ahead, otherwise from its deadline.
            selection = "SELECT *," +
                    "(CASE WHEN (ifnull(TM_job_dttm_start,'')=='') THEN "
                    + "date(TM_job_deadline) ELSE date(TM_job_dttm_start) END )" +
                    " as group_date" +

                    " FROM tb_task_master"
                    + " WHERE ( ((TM_has_schedule=='N') AND " +
                    " ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                    "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='"+ sStartDate +"')" +
                    " AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                    "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                    " ELSE date(TM_job_dttm_start_actual) END)<='"+ sEndDate +"')" +
                    "))";
        }

        /* 狀態不為空時才篩選 */
        String[] arrStatus = sStatusCode.split(AppConfig.strDOT);
        // String.split always returns at least one element, so this check is always true; an empty
        // status code becomes a single empty element and filters on in ('').
        if (arrStatus.length > 0) {
            if (arrStatus.length == 1) { //1個時不要用.區隔
                // The all-task type widens the filter to the four codes A, P, F and C instead of
                // matching the value itself.
                if(ScheduleAdvancedQuery.QuerybyDateTab.allTask.getType().equals(sStatusCode)){
                    selection += " AND TM_job_status_code in ('A','P','F','C')";
                }else {
                    selection += " AND TM_job_status_code in ('" + sStatusCode + "')";
                }
            }else {
                // Several dot-separated codes become a quoted IN list, for example "A.P" gives
                // ('A','P').
                StringBuilder sbIn = new StringBuilder();
                for (int i = 0; i < arrStatus.length; i++) {
                    String s = arrStatus[i];
                    sbIn.append("'").append(s).append("'");
                    if (i < (arrStatus.length - 1)) {
                        sbIn.append(",");
                    }
                }
                selection += " AND TM_job_status_code in (" + sbIn + ")";
            }
        }
        // The priority filter applies only when the tab equals one of the four priority tab types
        // exactly, though the priority value itself came from the looser substring match above.
        if(sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.topPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.highPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.normalPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.lowPriorityTask.getType())) {
            selection += " AND TM_priority in (" + priority + ")";
        }

        // group_date comes first so rows arrive grouped by day; scheduled jobs sort before
        // unscheduled ones within a day.
        selection += " ORDER BY group_date,TM_has_schedule DESC,TM_is_all_day_job,TM_job_dttm_start,TM_job_deadline";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced.selection = " + selection);

        /* 日期為空時移除對應的日期篩選條件 */
        if(sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS || (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("ALL")) || sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY){

            // With both dates empty the whole date clause is removed; the pattern ends in a space
            // so the remaining "WHERE  AND ..." is cleaned up further down.
            if(isNullOrEmpty(sStartDate) && isNullOrEmpty(sEndDate)){
                selection = selection.replace("(((date(TM_job_dttm_end)>=''" +
                        " AND date(TM_job_dttm_start)<='' )) " +
                        "OR ((TM_has_schedule=='N') AND " +
                        " ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                        "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='')" +
                        " AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                        "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                        " ELSE date(TM_job_dttm_start_actual) END)<='')" +
                        ")) " , "");
            }else if(isNullOrEmpty(sStartDate) &&!isNullOrEmpty(sEndDate)){
                // Only the lower bound is dropped here; the upper bound on start dates stays.
                selection = selection.replace("date(TM_job_dttm_end)>='' AND " , "")
                        .replace(" AND  ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                                "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='')", "");
            }else if(isNullOrEmpty(sEndDate) && !isNullOrEmpty(sStartDate)){
                // Only the upper bound is dropped here; the lower bound on end dates stays.
                selection = selection.replace(" AND date(TM_job_dttm_start)<='' ", "")
                        .replace("AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                                "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                                " ELSE date(TM_job_dttm_start_actual) END)<='')", "");
            }
        }else if ((sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("WD"))
                || (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("TD"))){
            if (sCurrentTab.equals("WD")) {
                if(isNullOrEmpty(sStartDate) && isNullOrEmpty(sEndDate)){
                    // With no dates, the "WD" tab keeps all-day jobs but excludes unscheduled ones
                    // in place of the range test.
                    selection = selection.replace("(((date(TM_job_dttm_end)>=''" +
                            " AND date(TM_job_dttm_start)<='' )) " +
                            "AND TM_is_all_day_job = 'Y') " , "TM_is_all_day_job = 'Y' AND TM_has_schedule<>'N'");
                }else if(isNullOrEmpty(sStartDate) &&!isNullOrEmpty(sEndDate)){
                    selection = selection.replace("date(TM_job_dttm_end)>='' AND " , "");
                }else if(isNullOrEmpty(sEndDate) && !isNullOrEmpty(sStartDate)){
                    selection = selection.replace(" AND date(TM_job_dttm_start)<=''", "");
                }
            } else {
                if(isNullOrEmpty(sStartDate) && isNullOrEmpty(sEndDate)){
                    selection = selection.replace("(((date(TM_job_dttm_end)>=''" +
                            " AND date(TM_job_dttm_start)<='' )) " +
                            "AND TM_is_all_day_job = 'N') " , "TM_is_all_day_job = 'N'");
                }else if(isNullOrEmpty(sStartDate) &&!isNullOrEmpty(sEndDate)){
                    selection = selection.replace("date(TM_job_dttm_end)>='' AND " , "");
                }else if(isNullOrEmpty(sEndDate) && !isNullOrEmpty(sStartDate)){
                    selection = selection.replace(" AND date(TM_job_dttm_start)<=''", "");
                }
            }
        }else {

            // With no dates, the unscheduled-only clause collapses to just TM_has_schedule=='N'.
            if(isNullOrEmpty(sStartDate) && isNullOrEmpty(sEndDate)){
                selection = selection.replace("( ((TM_has_schedule=='N') AND " +
                        " ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                        "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='')" +
                        " AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                        "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                        " ELSE date(TM_job_dttm_start_actual) END)<='')))" , "TM_has_schedule=='N'");
            }else if(isNullOrEmpty(sStartDate) &&!isNullOrEmpty(sEndDate)){
                selection = selection.replace("AND  ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN "+
                        "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='') " , "");
            }else if(isNullOrEmpty(sEndDate) && !isNullOrEmpty(sStartDate)){
                selection = selection.replace("AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                        "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                        " ELSE date(TM_job_dttm_start_actual) END)<='')", "");
            }
        }
        // An "EMPTY" status code was spliced as in ('EMPTY') above, and that placeholder is
        // rewritten here.
        if (sStatusCode.equals("EMPTY")) {// 狀態為 EMPTY 時，依頁籤改用狀態或優先權篩選，否則排除無效工單
            if(sCurrentTab.equals("A") ||
                    sCurrentTab.equals("P")||
                    sCurrentTab.equals("F")||
                    sCurrentTab.equals("C")){
                // A status tab of A, P, F or C becomes the status filter.
                selection = selection.replace("TM_job_status_code in ('EMPTY')", "TM_job_status_code in ('" + sCurrentTab + "')");
            }
            // For a priority tab the placeholder turns into a priority filter, quoted as text
            // here, alongside the numeric TM_priority filter already appended at 131.
            if (sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.topPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.highPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.normalPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.lowPriorityTask.getType())) {
                selection = selection.replace("TM_job_status_code in ('EMPTY')", "TM_priority in ('" + priority + "')");
            }else {
                // The guard matters because a status tab already replaced the placeholder at 206.
                if (selection.contains("TM_job_status_code in ('EMPTY')"))
                    selection = selection.replace("TM_job_status_code in ('EMPTY')", "TM_job_status_code <> 'DEL' "); //不撈無效工單
            }

        }
        // Removing whole date clauses can leave dangling keywords next to WHERE or ORDER BY; these
        // patches depend on the exact single spaces produced by those removals.
        if (selection.contains("WHERE AND")){
            selection = selection.replace("WHERE AND", "WHERE");
        }
        if (selection.contains("WHERE ORDER BY")){
            selection = selection.replace("WHERE ORDER BY", "ORDER BY");
        }
        if (selection.contains("AND ORDER BY")){
            selection = selection.replace("AND ORDER BY", "ORDER BY");
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "[AFT] qryListTaskMasterDataAdvanced.selection = " + selection);
        // The statement runs as raw SQL with no bind arguments, so all input safety rests on the
        // quote doubling at the top.
        Cursor c = database.rawQuery(selection, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                // A missing column throws IllegalArgumentException from getColumnIndexOrThrow and
                // skips only that row; the cursor still advances at the bottom of the loop.
                try {
                    ItemJobsInfo item = new ItemJobsInfo();
                    item.setJob_sn(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_sn.name())));
                    item.setJob_id(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_id.name())));
                    item.setCust_code(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_cust_code.name())));
                    item.setCust_name(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_cust_name.name())));
                    item.setJob_location(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_location.name())));
                    item.setJob_loc_lat(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_loc_lat.name())));
                    item.setJob_loc_lng(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_loc_lng.name())));
                    item.setJob_content(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_content.name())));
                    item.setJob_tags(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_tags.name())));
                    item.setHas_schedule(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_has_schedule.name())));
                    item.setIs_all_day_job(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_is_all_day_job.name())));
                    item.setJob_dttm_start(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_dttm_start.name())));
                    item.setJob_dttm_end(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_dttm_end.name())));
                    item.setJob_deadline(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_deadline.name())));
                    item.setJob_create_dttm(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_create_dttm.name())));
                    item.setJob_dttm_start_actual(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_dttm_start_actual.name())));
                    item.setJob_dttm_end_actual(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_dttm_end_actual.name())));
                    item.setHas_read(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_has_read.name())));
                    item.setCan_reportback(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_can_reportback.name())));
                    item.setAssigned_user_str(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_assigned_user_str.name())));
                    item.setJob_status_code(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_status_code.name())));
                    item.setJob_status_desc(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_status_desc.name())));
                    item.setTrace_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_trace_count.name())));
                    item.setApp_is_read(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_app_is_read.name())));
                    item.setJob_creator(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_creator.name())));

                    String strJobForms = c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_forms.name()));
                    // Blank or malformed form JSON leaves the item's forms unset rather than
                    // failing the row.
                    if ((strJobForms != null) && !strJobForms.equalsIgnoreCase("")) {
                        try {
                            item.setJob_forms(new JSONArray(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_forms.name()))));
                        } catch (JSONException ignored) {
                        }
                    }
                    String strJobOptForms = c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_opt_forms.name()));
                    if ((strJobOptForms != null) && !strJobOptForms.equalsIgnoreCase("")) {
                        try {
                            item.setJob_opt_forms(new JSONArray(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_opt_forms.name()))));
                        } catch (JSONException ignored) {
                        }
                    }
                    item.setMy_opt_form_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_my_opt_form_count.name())));
                    item.setJob_proc_status_sn(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_proc_status_sn.name())));
                    item.setJob_proc_status_desc(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_proc_status_desc.name())));
                    item.setJob_creator_id(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_creator_id.name())));

                    item.setLstItemFlowforms(ItemFlowforms.convStringToList(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_flowforms.name())),
                            c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_sn.name()))));
                    item.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_forms_uploaded.name()))));


                    item.setEqu_code(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_equ_code.name())));
                    item.setEqu_name(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_equ_name.name())));
                    item.setEqu_id(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_equ_id.name())));

                    item.setHas_renew_relation(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_has_renew_relation.name())));
                    item.setContract_id(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_contract_id.name())));
                    item.setContract_code(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_contract_code.name())));
                    item.setRm_start_date(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_rm_start_date.name())));
                    item.setRm_end_date(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_rm_end_date.name())));

                    item.setRm_period(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_rm_period.name())));
                    item.setContract_name(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_contract_name.name())));
                    item.setCan_close(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_can_close.name())));

                    item.setPriority(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_priority.name())));
                    item.setPublinkform_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_count.name())));
                    item.setPublinkform_unfilled_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
                    item.setPublinkform_filled_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_filled_count.name())));

                    // Each row runs a further lookup for route info, so query cost grows with the
                    // number of rows returned.
                    item.setJob_pi_info(getPiRoute(item.getJob_sn(), true));

                    mlstItemJobsInfo.add(item);
                } catch (IllegalArgumentException ignored) {
                    //column not exist
                }
                c.moveToNext();
            }
        }

        // The cursor is closed only on normal completion; an unchecked exception other than
        // IllegalArgumentException would leave it open.
        c.close();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced.End");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mlstItemJobsInfo = " + ItemJobsInfo.convListToString(mlstItemJobsInfo));
        return mlstItemJobsInfo;
    }

    /**
     * Doubling single quotes keeps a value inside a SQL string literal; null passes through as
     * null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
