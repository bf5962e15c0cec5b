package com.zallalio.servicejdc.app.db;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAidTextColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmDetailDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmSysDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAnnouncementColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiLocColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiRouteColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPushMessageColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbSurveyColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskAlarmColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskCustinfoColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskEquinfoColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskMasterColumn;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;

public class BaseDBHelper extends SQLiteOpenHelper {
	// Log tag
	private static final String logTag;

	private SQLiteDatabase database;

	/**
	 * 合併 job_forms 與 job_flowforms，產生完整工單表單清單。
	 *
	 * @param jobForms     job_forms JSONArray
	 * @param jobFlowforms job_flowforms 物件清單
	 * @param jobSn        工單編號（log 用）
	 * @return 含完整表單 ID 的 JSONArray；兩邊皆無時回傳空 JSONArray
	 */
	private JSONArray mergeJobForms(JSONArray jobForms, List<ItemFlowforms> jobFlowforms, String jobSn) {
		// Both counts are taken before merging, so the log can show a mergeCount smaller than
		// their sum once duplicates collapse.
		int originalJobFormsCount = jobForms == null ? 0 : jobForms.length();
		int originalJobFlowformsCount = jobFlowforms == null ? 0 : jobFlowforms.size();
		// A LinkedHashSet keeps first-seen order and drops repeats. job_forms ids therefore come
		// first, and a flowform id already present keeps its earlier position. For example,
		// job_forms ["A","B",""] plus flowform ids "B", "", "C" gives ["A","B","","C"]:
		// jobFormsCount=3, flowFormsCount=3, mergeCount=4.
		LinkedHashSet<String> mergedFormIds = new LinkedHashSet<>();
		if (jobForms != null) {
			for (int index = 0; index < jobForms.length(); index++) {
				// optString yields a string for every index, even when the element is missing or
				// not a string, so the loop never skips a position.
				String formId = jobForms.optString(index);
				// Every empty id from either source collapses into one "" entry in the result
				// rather than being dropped.
				if (!AppUtility.isEmptyString(formId)) {
					mergedFormIds.add(formId);
				} else {
					mergedFormIds.add("");
				}
			}
		}
		// Flowform ids are appended after the job_forms ids, so job_forms order decides the front
		// of the merged list.
		if (jobFlowforms != null) {
			for (int index = 0; index < jobFlowforms.size(); index++) {
				ItemFlowforms itemFlowforms = jobFlowforms.get(index);
				String formId = itemFlowforms.getForm_id();
				if (!AppUtility.isEmptyString(formId)) {
					mergedFormIds.add(formId);
				} else {
					mergedFormIds.add("");
				}
			}
		}
		// When both inputs are null or empty, the result is an empty JSONArray, never null.
		JSONArray mergedJobForms = new JSONArray();
		Iterator<String> iterator = mergedFormIds.iterator();
		while (iterator.hasNext()) {
			mergedJobForms.put(iterator.next());
		}
		TraceUtility.traceData(TraceUtility.TraceType.info, logTag, "M13462_JOB_FORM_SYNC merge job=" + jobSn + ",jobFormsCount=" + originalJobFormsCount + ",flowFormsCount=" + originalJobFlowformsCount + ",mergeCount=" + mergedJobForms.length());
		return mergedJobForms;
	}

	/**
	 * Rows are keyed by job, route and list serial together, so the same location serial may
	 * repeat across jobs or routes. IF NOT EXISTS makes a repeat call a no-op and also leaves an
	 * older table's columns unchanged.
	 */
	private void createPiLocTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_pi_loc (");
		sb.append(TbPiLocColumn.PL_job_sn.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_route_sn.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_job_pi_list_sn.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_name.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_id.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_type.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_desc.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_tag.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_form_replyid.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_reply_dttm.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_reply_user_sn.name()).append(" TEXT, ");
		sb.append(TbPiLocColumn.PL_pi_loc_reply_user_name.name()).append(" TEXT, ");
		// A location with no index stored reads back as -1.
		sb.append(TbPiLocColumn.PL_pi_loc_index.name()).append(" INTEGER default -1,");
		sb.append("primary key( ");
		sb.append(TbPiLocColumn.PL_job_sn.name()).append(", ");
		sb.append(TbPiLocColumn.PL_pi_route_sn.name()).append(", ");
		sb.append(TbPiLocColumn.PL_job_pi_list_sn.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}

	private void createAidTextTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_aid_text (");
		// AUTOINCREMENT keeps row ids increasing and never reuses the id of a deleted row.
		sb.append(TbAidTextColumn.AT_id.name()).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(TbAidTextColumn.AT_from.name()).append(" TEXT, ");
		sb.append(TbAidTextColumn.AT_type.name()).append(" TEXT, ");
		sb.append(TbAidTextColumn.AT_text.name()).append(" TEXT, ");
		sb.append(TbAidTextColumn.AT_sort.name()).append(" INTEGER, ");
		sb.append(TbAidTextColumn.AT_favorite.name()).append(" TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * Routes are keyed per job, so one route serial can appear under several jobs.
	 */
	private void createPiRouteTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_pi_route (");
		sb.append(TbPiRouteColumn.PR_job_sn.name()).append(" TEXT, ");
		sb.append(TbPiRouteColumn.PR_pi_route_sn.name()).append(" TEXT, ");
		sb.append(TbPiRouteColumn.PR_pi_route_name.name()).append(" TEXT, ");
		sb.append(TbPiRouteColumn.PR_pi_route_type.name()).append(" TEXT, ");
		sb.append(TbPiRouteColumn.PR_pi_route_desc.name()).append(" TEXT, ");
		sb.append(TbPiRouteColumn.PR_is_check_route.name()).append(" TEXT, ");
		sb.append(TbPiRouteColumn.PR_is_patrol_order.name()).append(" TEXT, ");
		sb.append(TbPiRouteColumn.PR_pi_form_id.name()).append(" TEXT, ");
		sb.append(TbPiRouteColumn.PR_pi_form_name.name()).append(" TEXT, ");
		sb.append("primary key( ");
		sb.append(TbPiRouteColumn.PR_job_sn.name()).append(", ");
		sb.append(TbPiRouteColumn.PR_pi_route_sn.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}

	/**
	 * The uuid is the sole key, so a second message with the same uuid conflicts with the stored
	 * one.
	 */
	private void createPushMessageTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_push_message (");
		sb.append(TbPushMessageColumn.PM_uuid.name()).append(" TEXT, ");
		sb.append(TbPushMessageColumn.PM_type.name()).append(" TEXT, ");
		sb.append(TbPushMessageColumn.PM_message.name()).append(" TEXT, ");
		sb.append(TbPushMessageColumn.PM_receive_dt.name()).append(" TEXT, ");
		sb.append("primary key(");
		sb.append(TbPushMessageColumn.PM_uuid.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}

	private void createSurveyTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_survey (");
		sb.append(TbSurveyColumn.SV_msg_id.name()).append(" TEXT, ");
		sb.append(TbSurveyColumn.SV_survey.name()).append(" TEXT, ");
		sb.append(TbSurveyColumn.SV_update_dt.name()).append(" TEXT, ");
		sb.append("primary key( ");
		sb.append(TbSurveyColumn.SV_msg_id.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}

	/**
	 * Rows get an auto-increasing id, so one job serial may hold several alarm rows.
	 */
	private void createTaskAlarmTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_task_alarm (");
		sb.append(TbTaskAlarmColumn.AM_id.name()).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(TbTaskAlarmColumn.AM_job_sn.name()).append(" TEXT, ");
		sb.append(TbTaskAlarmColumn.AM_job_time.name()).append(" TEXT, ");
		sb.append(TbTaskAlarmColumn.AM_status.name()).append(" TEXT");
		sb.append(");");
		db.execSQL(sb.toString());

		// The builder is emptied so the index statement is built from scratch rather than appended
		// to the table SQL.
		sb.setLength(0);

		// The index on job time serves lookups and ordering by alarm time. IF NOT EXISTS keeps
		// repeated creation from failing.
		sb.append("CREATE INDEX IF NOT EXISTS tb_task_alarm_idx1 ");
		sb.append("ON tb_task_alarm ");
		sb.append(" (").append(TbTaskAlarmColumn.AM_job_time.name()).append("); ");
		db.execSQL(sb.toString());
	}

	private void createAlarmDetailDataTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_alarm_detail_data (");
		sb.append(TbAlarmDetailDataColumn.AD_id.name()).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		// The timestamp is stored as text and defaults to '0' when none is given.
		sb.append(TbAlarmDetailDataColumn.AD_timestamp.name()).append(" TEXT default '0', ");
		sb.append(TbAlarmDetailDataColumn.AD_action.name()).append(" TEXT, ");
		sb.append(TbAlarmDetailDataColumn.AD_datakey.name()).append(" TEXT, ");
		sb.append(TbAlarmDetailDataColumn.AD_message.name()).append(" TEXT, ");
		sb.append(TbAlarmDetailDataColumn.AD_param.name()).append(" TEXT, ");
		// New alarm detail rows start with push status 'N' unless a status is supplied.
		sb.append(TbAlarmDetailDataColumn.AD_push_status.name()).append(" TEXT default 'N'");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * Customer rows are keyed by customer code alone, so each code holds a single row across all
	 * tasks.
	 */
	private void createTaskCustinfoTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_task_custinfo (");
		sb.append(TbTaskCustinfoColumn.TC_cust_code.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_name.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_type.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_memo.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_id.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_name.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_contact.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_type_ids.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_group_id.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_group_name.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_phones.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_e_accounts.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_addresses.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_sales_name.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_taxid.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_tel.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_fax.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_address.name()).append(" TEXT, ");
		sb.append(TbTaskCustinfoColumn.TC_cust_bill_address.name()).append(" TEXT, ");
		// These three columns default to an empty string, so rows inserted without them read back
		// as '' instead of null.
		sb.append(TbTaskCustinfoColumn.TC_cust_phones.name()).append(" TEXT default '', ");
		sb.append(TbTaskCustinfoColumn.TC_cust_email.name()).append(" TEXT default '', ");
		sb.append(TbTaskCustinfoColumn.TC_cust_mobilephone.name()).append(" TEXT default '', ");
		sb.append("primary key( ");
		sb.append(TbTaskCustinfoColumn.TC_cust_code.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}

	/**
	 * This is a plain substring test for the quoted key names "item_id" and "item_type", not a
	 * JSON parse. The keys may appear anywhere in the text, including nested objects or string
	 * values. Null input gives false.
	 */
	private boolean hasItemIdAndType(String data) {
		return data != null && data.contains("\"item_id\"") && data.contains("\"item_type\"");
	}

	/**
	 * The timestamp is the primary key and defaults to '0', so only one row can be stored without
	 * an explicit timestamp.
	 */
	private void createAlarmSysDataTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_alarm_sys_data (");
		sb.append(TbAlarmSysDataColumn.AS_timestamp.name()).append(" TEXT default '0', ");
		sb.append(TbAlarmSysDataColumn.AS_datetime.name()).append(" TEXT, ");
		sb.append(TbAlarmSysDataColumn.AS_status.name()).append(" TEXT, ");
		sb.append(TbAlarmSysDataColumn.AS_alarmid.name()).append(" INTEGER,");
		sb.append("primary key( ");
		sb.append(TbAlarmSysDataColumn.AS_timestamp.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}

	/**
	 * Equipment rows are keyed by equipment code and extend item id, giving one row per extend
	 * item of each equipment.
	 */
	private void createTaskEquinfoTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_task_equinfo (");
		sb.append(TbTaskEquinfoColumn.TE_equ_code.name()).append(" TEXT, ");
		sb.append(TbTaskEquinfoColumn.TE_extend_item_id.name()).append(" TEXT, ");
		sb.append(TbTaskEquinfoColumn.TE_title.name()).append(" TEXT default '', ");
		sb.append(TbTaskEquinfoColumn.TE_value.name()).append(" TEXT default '', ");
		// The item sequence number defaults to 9999 when not supplied.
		sb.append(TbTaskEquinfoColumn.TE_itemsn.name()).append(" Integer default 9999, ");
		sb.append(TbTaskEquinfoColumn.TE_extend_item_type.name()).append(" TEXT default '', ");
		sb.append("primary key( ");
		sb.append(TbTaskEquinfoColumn.TE_equ_code.name()).append(", ");
		sb.append(TbTaskEquinfoColumn.TE_extend_item_id.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}

	/**
	 * Announcements are keyed by message id alone.
	 */
	private void createAnnouncementTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_announcement (");
		sb.append(TbAnnouncementColumn.AN_msg_id.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_type.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_priority.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_msg_subject.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_msg_kind_id.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_msg_type_name.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_publish_dttm.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_offshelf_dttm.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_place.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_allday.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_start_dttm.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_end_dttm.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_contact.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_content.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_survey_reply.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_msg_read.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_is_return.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_read_return.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_attachment.name()).append(" TEXT default '', ");
		// Without an explicit value, the sticky flag starts at 'N', the time zone at '8' and
		// attachments at ''. The UTC columns have no default and stay null unless written.
		sb.append(TbAnnouncementColumn.AN_app_flag_sticky_message.name()).append(" TEXT default 'N', ");
		sb.append(TbAnnouncementColumn.AN_app_flag_my_favorite.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_msg_timezone.name()).append(" TEXT default '8', ");
		sb.append(TbAnnouncementColumn.AN_publish_dttm_utc.name()).append(" TEXT, ");
		sb.append(TbAnnouncementColumn.AN_offshelf_dttm_utc.name()).append(" TEXT, ");
		sb.append("primary key( ");
		sb.append(TbAnnouncementColumn.AN_msg_id.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}

	/**
	 * Tasks are keyed by job serial alone. The form lists job_forms and job_flowforms sit in
	 * separate text columns. Counters and status fields added later carry defaults, so rows
	 * written without them read as 0 or '' rather than null.
	 */
	private void createTaskMasterTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS tb_task_master (");
		sb.append(TbTaskMasterColumn.TM_job_sn.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_id.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_creator.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_creator_id.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_cust_code.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_cust_name.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_location.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_loc_lat.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_loc_lng.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_content.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_tags.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_has_schedule.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_is_all_day_job.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_dttm_start.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_dttm_end.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_deadline.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_dttm_start_actual.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_dttm_end_actual.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_create_dttm.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_has_read.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_can_reportback.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_assigned_user_str.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_status_code.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_status_desc.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_trace_count.name()).append(" INTEGER, ");
		sb.append(TbTaskMasterColumn.TM_app_is_read.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_app_status_order.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_forms.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_flowforms.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_job_opt_forms.name()).append(" TEXT, ");
		// Numeric counters default to 0, so sums and comparisons over them need no null handling
		// for rows that never set them.
		sb.append(TbTaskMasterColumn.TM_my_opt_form_count.name()).append(" Integer default 0, ");
		sb.append(TbTaskMasterColumn.TM_job_proc_status_sn.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_job_proc_status_desc.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_job_forms_uploaded.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_equ_code.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_equ_name.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_equ_id.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_has_renew_relation.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_contract_id.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_contract_code.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_rm_start_date.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_rm_end_date.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_rm_period.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_contract_name.name()).append(" TEXT default '', ");
		sb.append(TbTaskMasterColumn.TM_can_close.name()).append(" TEXT, ");
		sb.append(TbTaskMasterColumn.TM_priority.name()).append(" Integer default 0, ");
		sb.append(TbTaskMasterColumn.TM_publinkform_count.name()).append(" Integer default 0, ");
		sb.append(TbTaskMasterColumn.TM_publinkform_unfilled_count.name()).append(" Integer default 0, ");
		sb.append(TbTaskMasterColumn.TM_publinkform_filled_count.name()).append(" Integer default 0, ");
		sb.append("primary key( ");
		sb.append(TbTaskMasterColumn.TM_job_sn.name());
		sb.append("));");
		db.execSQL(sb.toString());
	}
}
