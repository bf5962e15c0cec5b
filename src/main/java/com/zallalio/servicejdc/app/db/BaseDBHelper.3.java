package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.db.BaseDBSettings.FormsDataAppStatus;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmDetailDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmSysDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbBasecodeColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbDbVersionColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormDbColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiFormsDataColumn;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BaseDBHelper extends SQLiteOpenHelper {
	private static final String logTag;
	private SQLiteDatabase database;

	//For Table tb_atd_warn
	private void createAtdWarnTable(SQLiteDatabase db){
		// This table shares its columns with tb_attend_warn and adds the two clock-in and
		// clock-off time columns, both defaulting to ''.
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_atd_warn");
		sb.append(" (");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name());
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name());
		sb.append(" TEXT,");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name());
		sb.append(" TEXT default '',");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time.name());
		sb.append(" TEXT default ''");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	//For Table tb_attend_warn
	private void createAttendWarnTable(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_attend_warn");
		sb.append(" (");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name());
		sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name());
		sb.append(" TEXT");
		sb.append(");");
		db.execSQL(sb.toString());
	}

	//For table tb_db_version
	private void createDbVersionTable(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_db_version");
		sb.append(" (");
		sb.append(TbDbVersionColumn.DV_db_extend_id.name());
		sb.append(" TEXT, ");
		sb.append(TbDbVersionColumn.DV_db_ver.name());
		sb.append(" TEXT, ");
		sb.append(TbDbVersionColumn.DV_db_ver_new.name());
		sb.append(" TEXT, ");
		sb.append(TbDbVersionColumn.DV_update_time.name());
		sb.append(" TEXT, ");
		sb.append(TbDbVersionColumn.DV_update_status.name());
		sb.append(" TEXT, ");
		sb.append(TbDbVersionColumn.DV_err_msg.name());
		sb.append(" TEXT, ");
		sb.append(TbDbVersionColumn.DV_last_sync_dttm.name());
		sb.append(" TEXT, ");
		sb.append(TbDbVersionColumn.DV_last_sync_dttm_new.name());
		sb.append(" TEXT, ");
		sb.append(TbDbVersionColumn.DV_last_sync_update_status.name());
		sb.append(" TEXT, ");
		// One version row per extend id. Writing a second row for the same id fails unless the
		// caller replaces it.
		sb.append("primary key( " + TbDbVersionColumn.DV_db_extend_id.name() + "));");
		db.execSQL(sb.toString());
	}

	// For table tb_basecode
	private void createBaseCodeTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_basecode");
		sb.append(" (");
		sb.append(TbBasecodeColumn.BC_code_type.name());
		sb.append(" TEXT, ");
		sb.append(TbBasecodeColumn.BC_code_key.name());
		sb.append(" TEXT, ");
		sb.append(TbBasecodeColumn.BC_code_name.name());
		sb.append(" TEXT, ");
		sb.append(TbBasecodeColumn.BC_code_sort.name());
		// Codes inserted without a sort value get 9999, which places them after explicitly ordered
		// codes when sorted ascending.
		sb.append(" INTEGER default 9999, ");
		sb.append(TbBasecodeColumn.BC_code_mark.name());
		sb.append(" TEXT, ");
		// One row per code type and key pair, so the same key may repeat under different types.
		sb.append("primary key( " + TbBasecodeColumn.BC_code_type.name() + ", " + TbBasecodeColumn.BC_code_key.name() + "));");
		db.execSQL(sb.toString());
	}

	private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
		Cursor cursor = null;
		boolean found = false;
		try {
			cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
			if(cursor != null && cursor.moveToFirst()) {
				do {
					// Matches on table_info's "name" column. The comparison is case-sensitive, so
					// a column that differs only in letter case counts as absent.
					if(columnName.equals(cursor.getString(cursor.getColumnIndex("name")))) {
						found = true;
						break;
					}
				} while(cursor.moveToNext());
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return found;
	}

	private boolean isEmptyString(String str) {
		return str == null || str.equalsIgnoreCase("");
	}

	private boolean isTableExists(SQLiteDatabase db, String tableName) {
		Cursor cursor = null;
		try {
			// The table name is bound here, so any string is accepted. Only real tables match, not
			// views or indexes.
			cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
			if (cursor != null && cursor.moveToFirst()) {
				return true;
			}
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// Sort forms by name; at the first differing position, single-byte characters come before multi-byte ones
	private List sortDynamicForms(List list) {
		TraceUtility.traceData(TraceType.verbose, logTag, ".Locale.getDefault()=" + Locale.getDefault());
		Collections.sort(list, new Comparator() {
			// Both collators are built once per sort and reused for every comparison. Building
			// them inside compareForms would repeat that work for each pair.
			RuleBasedCollator defaultCollator = (RuleBasedCollator) Collator.getInstance(Locale.getDefault());
			RuleBasedCollator usCollator = (RuleBasedCollator) Collator.getInstance(Locale.US);

			public int compareForms(ItemDynamicForm form1, ItemDynamicForm form2) {
				String name1 = form1.getForm_name();
				String name2 = form2.getForm_name();
				int index = BaseDBHelper.this.findFirstDiffIndex(name1, name2, 0);
				if (index < 0) {
					return defaultCollator.compare(name1, name2);
				}
				// A null name counts as single-byte at every index, so a form without a name never
				// reaches the multi-byte branches by itself.
				if (BaseDBHelper.this.isSingleByteAt(name1, index) && BaseDBHelper.this.isSingleByteAt(name2, index)) {
					return usCollator.compare(name1, name2);
				}
				if (BaseDBHelper.this.isSingleByteAt(name1, index)) {
					return -1;
				}
				if (BaseDBHelper.this.isSingleByteAt(name2, index)) {
					return 1;
				}
				return defaultCollator.compare(name1, name2);
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareForms((ItemDynamicForm) o1, (ItemDynamicForm) o2);
			}
		});
		return list;
	}

	/**
	 * Returns true for null, for strings of one character, and whenever index is at or past the
	 * last character. For example, "ab" at index 1 gives true because length - 1 = 1 is not
	 * greater than 1. Only characters before the last are measured.
	 */
	private boolean isSingleByteAt(String str, int index) {
		if (str == null) {
			return true;
		}
		if (str.length() > 1 && str.length() - 1 > index) {
			// Measures one UTF-16 unit encoded in the platform default charset. Any character that
			// takes two or more bytes in that charset counts as multi-byte.
			return str.substring(index, index + 1).getBytes().length < 2;
		}
		return true;
	}

	private void addRelationCustcodeColumns(SQLiteDatabase db) {
		// Columns are added with an empty-string default, so rows that already exist read ''
		// rather than null after the upgrade.
		addColumnIfNotExists(db, "tb_job_forms", BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name(), "TEXT default ''");
		addColumnIfNotExists(db, "tb_forms_data", BaseDBSettings.TbFormsDataColumn.FD_relation_custcode.name(), "TEXT default ''");
		addColumnIfNotExists(db, "tb_pi_forms_data", BaseDBSettings.TbPiFormsDataColumn.PD_relation_custcode.name(),
				"TEXT default ''");
	}

	//For table tb_attachfile
	private void createAttachFileTable(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_attachfile");
		sb.append(" (");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_id.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_name.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_size.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_att_url.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_att_desc.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name());
		sb.append(" Integer default 0, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_time.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name());	//表單SN
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name());	//表單ID
		sb.append(" TEXT, ");
		// Each attachment is identified only by its file id, so files must not share ids across
		// jobs or forms.
		sb.append("primary key( " + BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "));");
		db.execSQL(sb.toString());
	}

	//For table tb_task_tracenote
	private void createTaskTraceNoteTable(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_task_tracenote");
		sb.append(" (");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_create_user.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_code.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_desc.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_note_content.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_job_status.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_location.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lng.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lat.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_job_modify.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name());
		sb.append(" TEXT default '', ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name());
		sb.append(" TEXT default '', ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name());
		sb.append(" TEXT default '', ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance.name());
		sb.append(" TEXT default '', ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name());
		sb.append(" TEXT default '', ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name());
		sb.append(" TEXT default '', ");
		sb.append(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name());
		sb.append(" TEXT default '', ");
		sb.append("primary key( " + BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name() + "));");
		db.execSQL(sb.toString());
	}

	//For table tb_task_noteattach
	private void createTaskNoteAttachTable(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_task_noteattach");
		sb.append(" (");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_att_path.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_att_url.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_att_thumbnail.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_att_desc.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download_tb.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskNoteattachColumn.NA_app_orderby.name());
		sb.append(" Integer default 0, ");
		sb.append("primary key( " + BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name() + "));");
		db.execSQL(sb.toString());
	}

	//For table tb_task_sort
	private void createTaskSortTable(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_task_sort");
		sb.append(" (");
		sb.append(BaseDBSettings.TbTaskSortColumn.TS_date.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskSortColumn.TS_job_sn.name());
		sb.append(" TEXT, ");
		sb.append(BaseDBSettings.TbTaskSortColumn.TS_sort_id.name());
		sb.append(" INTEGER, ");
		// One sort entry per date and job, so a job can have a different position on each day.
		sb.append("primary key( " + BaseDBSettings.TbTaskSortColumn.TS_date.name() + ", " + BaseDBSettings.TbTaskSortColumn.TS_job_sn.name() + "));");
		db.execSQL(sb.toString());
	}
	//For table tb_form_db
	private void createFormDbTable(SQLiteDatabase db){
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append("tb_form_db");
		sb.append(" (");
		sb.append(TbFormDbColumn.DB_form_id.name());
		sb.append(" TEXT, ");
		sb.append(TbFormDbColumn.DB_db_extend_id.name());
		sb.append(" TEXT, ");
		sb.append(TbFormDbColumn.DB_form_name.name());
		sb.append(" TEXT, ");
		sb.append(TbFormDbColumn.DB_update_time.name());
		sb.append(" TEXT, ");
		sb.append(TbFormDbColumn.DB_status.name());
		sb.append(" TEXT, ");
		// A form may appear once for each extend id it belongs to.
		sb.append("primary key( " + TbFormDbColumn.DB_form_id.name() + ", " + TbFormDbColumn.DB_db_extend_id.name() + "));");
		db.execSQL(sb.toString());
	}

	/**
	 * 調派指定的資料項目
	 */
	public void insertPiFormsData(SQLiteDatabase db, ItemFormData tb_data){
		ContentValues content = new ContentValues();
		content.put(TbPiFormsDataColumn.PD_form_sn.name(), tb_data.getForm_sn());
		content.put(TbPiFormsDataColumn.PD_form_id.name(), tb_data.getForm_id());
		content.put(TbPiFormsDataColumn.PD_required.name(), tb_data.getRequired());
		// List and object fields are flattened to strings through their item classes before
		// storage.
		content.put(TbPiFormsDataColumn.PD_default_value.name(), ItemJobFormDefaultValue.convListToString(tb_data.getDefault_value()));
		content.put(TbPiFormsDataColumn.PD_app_value.name(), ItemJobFormValue.convListToString(tb_data.getApp_value()));
		// A null or empty app status is replaced with the Finish code, so a row never stores a
		// blank status.
		if (tb_data.getApp_status() != null && !tb_data.getApp_status().isEmpty()){
			content.put(TbPiFormsDataColumn.PD_app_status.name(), tb_data.getApp_status());
		}else {
			content.put(TbPiFormsDataColumn.PD_app_status.name(), FormsDataAppStatus.Finish.getCode());
		}
		content.put(TbPiFormsDataColumn.PD_app_isFinish.name(), tb_data.getIsFinish());
		content.put(TbPiFormsDataColumn.PD_reply_user_id.name(), tb_data.getReply_user_id());
		content.put(TbPiFormsDataColumn.PD_reply_id.name(), tb_data.getReply_id());
		content.put(TbPiFormsDataColumn.PD_reply_user_name.name(), tb_data.getReply_user_name());
		content.put(TbPiFormsDataColumn.PD_reply_dttm.name(), tb_data.getReply_dttm());
		content.put(TbPiFormsDataColumn.PD_form_type.name(), tb_data.getForm_type());
		content.put(TbPiFormsDataColumn.PD_job_sn.name(), tb_data.getJob_sn());
		content.put(TbPiFormsDataColumn.PD_bpm_flow_id.name(), Integer.valueOf(tb_data.getBpm_flow_id()));
		content.put(TbPiFormsDataColumn.PD_app_isSendFail.name(), tb_data.getApp_isSendFail());
		content.put(TbPiFormsDataColumn.PD_reply_code.name(), tb_data.getReply_code());
		content.put(TbPiFormsDataColumn.PD_assign_data.name(), ItemAssign_data.convListToString(tb_data.getAssign_data()));
		content.put(TbPiFormsDataColumn.PD_calc_info.name(), ItemCalcInfo.convItemToString(tb_data.getCalc_info()));
		content.put(TbPiFormsDataColumn.PD_modify_dttm.name(), tb_data.getForm_modify_dttm());
		content.put(TbPiFormsDataColumn.PD_trace_sn.name(), tb_data.getTrace_sn());
		content.put(TbPiFormsDataColumn.PD_relation_custcode.name(), tb_data.getRelation_custcode());
		TraceUtility.traceData(TraceType.verbose, logTag, "Insert_TbPiFormsData.content=" + content.toString());
		// insert returns -1 on failure rather than throwing, and that result is discarded here.
		db.insert("tb_pi_forms_data", null, content);
	}

	public int deleteFormDb(String strFormId) {
		// tb_form_db is keyed on form id plus extend id. Matching on form id alone removes that
		// form's row for every extend id.
		String where = TbFormDbColumn.DB_form_id.name() + "=?";
		return database.delete("tb_form_db", where, new String[] { strFormId });
	}


	/**
	 * 取得告警資料<br>
	 * 依據告警的ACTION+KEY 作為記錄識別
	 */
	public ItemAppAlarmDetail getAlarmDetail(ItemAppAlarmDetail.emAlarmType action, String alarmKey){
		ItemAppAlarmDetail appAlarmDetail = null;
		Cursor cursor = null;
		cursor = queryAlarmDetailData(TbAlarmDetailDataColumn.AD_action.name() + "=? And " +
						TbAlarmDetailDataColumn.AD_datakey.name() + "=?"
				, new String[] { action.getCode(), alarmKey }, null, null, null);
		// process query result
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			appAlarmDetail = new ItemAppAlarmDetail();
			// Values are read by position 0 to 5. This relies on queryAlarmDetailData returning
			// columns in this order, so changing its projection silently shifts every field.
			appAlarmDetail.setActionid(cursor.getInt(0));
			// The timestamp is stored as text. A null or non-numeric value makes Long.valueOf
			// throw, and the cursor is then left open.
			appAlarmDetail.setTimeStamp(Long.valueOf(cursor.getString(1)));
			appAlarmDetail.setAction(ItemAppAlarmDetail.emAlarmType.getAlarmTypeByCode(cursor.getString(2)));
			appAlarmDetail.setActionKey(cursor.getString(3));
			appAlarmDetail.setMessage(cursor.getString(4));
			appAlarmDetail.setActionParam(cursor.getString(5));
		}
		cursor.close();
		return appAlarmDetail;
	}

	/**
	 * 取得SORT資料
	 */
	public Cursor querySortTasks(String selection, String[] selectionArgs, String groupBy, String having,
							String orderBy) {
		// The caller owns the returned cursor and must close it. The query runs on the helper's
		// stored database rather than a passed-in one.
		Cursor cursor = null;
		String[] columns = {BaseDBSettings.TbTaskSortColumn.TS_date.name(),
				BaseDBSettings.TbTaskSortColumn.TS_job_sn.name(),
				BaseDBSettings.TbTaskSortColumn.TS_sort_id.name()};
		cursor = database.query("tb_task_sort", columns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor;
	}

	/**
	 * 檢查是否已存在相同時間戳記的系統告警紀錄
	 */
	public boolean existsAlarmSys(ItemAppAlarmSys appAlarmSys){
		long lCount = 0;
		Cursor cursor = null;

		// The timestamp is matched as its decimal string. A row counts as a duplicate only if it
		// was stored with the same textual form.
		cursor = queryAlarmSysData(TbAlarmSysDataColumn.AS_timestamp.name() + "=?"
				, new String[] { String.valueOf(appAlarmSys.getTimeStamp()) }, null, null, null);
		lCount = cursor.getCount();
		cursor.close();
		return (lCount > 0);
	}

}
