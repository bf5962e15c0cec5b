package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmSysDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAnnouncementColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAttachfileColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAttendWarnColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbDbVersionColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormDbColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbJobFormsColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskMasterColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskNoteattachColumn;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAttendClockRemind;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseDBHelper extends SQLiteOpenHelper
{
	private static final String logTag;
	private SQLiteDatabase database;
	
	/**
	 * Every reminder row with this off time gets the status. The enum's name() is the stored text.
	 */
	public void writeAttendWarnOffStatus(SQLiteDatabase database, String off_time_utc, ItemAlarm.AlarmStatus alarmStatus)
	{
		ContentValues values = new ContentValues();
		String[] whereArgs;
		values.put(TbAttendWarnColumn.AT_warn_off_status.name(), alarmStatus.name());
		whereArgs = new String[1];
		whereArgs[0] = off_time_utc;
		database.update("tb_attend_warn", values, TbAttendWarnColumn.AT_warn_off_time_utc.name()+"=?", whereArgs);
	}
	
	/**
	 * Returns the number of rows updated, 0 when the extend id is unknown.
	 */
	public int updateDbVersionSyncStatus(String db_extend_id, String last_sync_update_status)
	{
		ContentValues values = new ContentValues();
		String whereClause;
		String[] whereArgs;
		values.put(TbDbVersionColumn.DV_last_sync_update_status.name(), last_sync_update_status);
		whereClause = TbDbVersionColumn.DV_db_extend_id.name()+"=?";
		whereArgs = new String[1];
		whereArgs[0] = db_extend_id;
		return database.update("tb_db_version", values, whereClause, whereArgs);
	}
	
	//表单数据
	public int deleteFormsData(ItemAppFormKey formkeyInfo)
	{
		String filtersql_where;
		String[] filtersql_whereArgs;
		// A row is deleted only when form_sn, form_id and reply_user_id all match.
		filtersql_where = TbFormsDataColumn.FD_form_sn.name()+"=? and "+
				TbFormsDataColumn.FD_form_id.name()+"=?  and "+
				TbFormsDataColumn.FD_reply_user_id.name()+"=? ";
		filtersql_whereArgs = new String[3];
		filtersql_whereArgs[0] = formkeyInfo.getForm_sn();
		filtersql_whereArgs[1] = formkeyInfo.getForm_id();
		filtersql_whereArgs[2] = formkeyInfo.getReply_user_id();
		return database.delete("tb_forms_data", filtersql_where, filtersql_whereArgs);
	}
	//attachFile
	public HashMap queryAttachFileIds(SQLiteDatabase db, String selection, String[] selectionArgs, String groupBy,
									   String having, String orderBy)
	{
		// The file id is both key and value, so duplicate ids collapse into one entry and lookups
		// reduce to a containsKey test.
		HashMap map=new HashMap<String, String>();
		Cursor cursor = db.query("tb_attachfile", new String[]{TbAttachfileColumn.AF_file_id.name()}, selection, selectionArgs, groupBy, having, orderBy);
		if(cursor!=null && cursor.getCount()>0)
		{
			String fname;
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++)
			{
				fname = cursor.getString(0);
				map.put(fname, fname);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return map;
	}
	
	//formDb
	/**
	 * 根据指定的条件提取相应的db_extend_id
	 */
	public String[] queryDbExtendIds(String form_id, String[] special_db_extend_ids)
	{
		String[] db_extend_ids = null;
		Cursor cursor;
		
		boolean noFormId = isNullOrEmpty(form_id);
		List<String> whereArgs = new ArrayList<String>();
		if(!noFormId)
		{
			whereArgs.add(form_id);
		}
		String temp_dbids="";
		// Builds one "?" per id, joined with AppConfig.strDOT. For example, three ids give "?" +
		// sep + "?" + sep + "?" for the in (...) list.
		for(String id : special_db_extend_ids)
		{
			temp_dbids += (AppUtility.isEmptyString(temp_dbids) ? "" : AppConfig.strDOT)+"?";
			// form_id is added to whereArgs before the ids because its "= ?" comes first in the
			// clause.
			whereArgs.add(id);
		}
		
		cursor = queryFormDb(true, new String[]{TbFormDbColumn.DB_db_extend_id.name()},
				(noFormId
				 ? String.format(TbFormDbColumn.DB_db_extend_id.name()+" in (%s) ",temp_dbids)
				 : String.format(TbFormDbColumn.DB_form_id.name()+" = ?  and "+TbFormDbColumn.DB_db_extend_id.name()+" in (%s) ",temp_dbids)
				), 
				whereArgs.toArray(new String[0]),
				null, null, null);
		// Returns null, not an empty array, when no rows match.
		if(cursor.getCount()>0)
		{
			db_extend_ids = new String[cursor.getCount()];
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++)
			{
				db_extend_ids[i] = cursor.getString(0);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return db_extend_ids;
	}
	
	//forms
	public boolean hasFormData(String form_id)
	{
		Cursor cursor = queryFormsData(TbFormsDataColumn.FD_form_id.name()+"=? ", 
				new String[] { form_id }, null,null,null);
		// A form counts as having data if any tb_forms_data row carries its form_id, whatever the
		// job or reply user.
		boolean b = cursor.getCount()>0;
		cursor.close();
		return b;
	}
	
	//task_master
	/**
	 * 获取指定日期的所有job信息
	 */
	public List listTaskMasterDataSimple(String sysDate_datestr)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataSimple");
		
		List result = new ArrayList();
		Cursor mCursor;
		
		String SQL_where;
		String[] SQL_whereArgs;
		
		// Keep the placeholders and the 13 entries of SQL_whereArgs in step. Every "?" is bound to
		// the same sysDate_datestr, so adding or removing one "date(?)" needs a matching change to
		// the array. A job is listed for the date when the date falls between its planned start
		// and end.
		SQL_where = String.format("((date(?) >= date(%s) and date(?) <= date(%s))",
					TbTaskMasterColumn.TM_job_dttm_start.name(), TbTaskMasterColumn.TM_job_dttm_end.name()) +
				String.format(" or ((%s='Y' and %s='N') and ("+
						  "(date(?) >= date(%s) and date(?) <= date(%s) and (date(?) >= date('now', 'localtime') or date(?) = date(%s)) and %s not in ('F','C'))"+
						  " or (((date(?) >= date(%s) and date(?) <= date(%s)) or "+
						  "((ifnull(%s ,'') = '') and date(?) >= date(%s) and date(?) <= date(%s))"+
						  " or ((ifnull(%s ,'') <> '') and (ifnull(%s ,'') = '') and date(?) >= date(%s) and date(?) <= date(%s)))"+
						  " and %s='F')"+
						  " or (date(?) = date(%s) and %s='C')))",
						  TbTaskMasterColumn.TM_is_all_day_job.name(), TbTaskMasterColumn.TM_has_schedule.name(),
						  TbTaskMasterColumn.TM_job_create_dttm.name(), TbTaskMasterColumn.TM_job_deadline.name(), 
						  TbTaskMasterColumn.TM_job_deadline.name(),
						  TbTaskMasterColumn.TM_job_status_code.name(),
						  TbTaskMasterColumn.TM_job_dttm_start_actual.name(), TbTaskMasterColumn.TM_job_dttm_end_actual.name(), 
						  TbTaskMasterColumn.TM_job_dttm_start_actual.name(), TbTaskMasterColumn.TM_job_create_dttm.name(), 
						  TbTaskMasterColumn.TM_job_deadline.name(),
						  TbTaskMasterColumn.TM_job_dttm_start_actual.name() , TbTaskMasterColumn.TM_job_dttm_end_actual.name(),
						  TbTaskMasterColumn.TM_job_dttm_start_actual.name(), TbTaskMasterColumn.TM_job_deadline.name(),
						  TbTaskMasterColumn.TM_job_status_code.name(),
						  TbTaskMasterColumn.TM_job_deadline.name(), TbTaskMasterColumn.TM_job_status_code.name());
		// Rows marked 'DEL' are dropped whichever branch matched.
		SQL_where += ") and "+TbTaskMasterColumn.TM_job_status_code.name()+"<>"+"'DEL'";
		
		SQL_whereArgs = new String[] { 
				sysDate_datestr, sysDate_datestr,
				sysDate_datestr, sysDate_datestr, sysDate_datestr, sysDate_datestr,
				sysDate_datestr, sysDate_datestr,
				sysDate_datestr, sysDate_datestr,
				sysDate_datestr, sysDate_datestr,
				sysDate_datestr
			};
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataSimple.Where="+SQL_where);
			
		String SQL_orderby;
		// Scheduled jobs come first, then all-day jobs, then by app status order, planned start
		// and deadline.
		SQL_orderby = TbTaskMasterColumn.TM_has_schedule.name()+" desc," +
				TbTaskMasterColumn.TM_is_all_day_job.name()+" desc," +
				TbTaskMasterColumn.TM_app_status_order.name()+","+
				TbTaskMasterColumn.TM_job_dttm_start.name()+","+
				TbTaskMasterColumn.TM_job_deadline.name();
		
		mCursor = queryTaskMaster(SQL_where, SQL_whereArgs, null, null, SQL_orderby);
		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataSimple.getCursor_TbTaskMaster");
		
		ItemJobsInfo QryResult;
		JSONArray json_tmp; 
		if(mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			// Columns 0 to 43 are read by position, so they depend on the column order that
			// queryTaskMaster returns. Index 24 is not read. The later fields are looked up by
			// name and throw if the column is absent.
			for(int i=0; i< mCursor.getCount(); i++)
			{	
				QryResult = new ItemJobsInfo();
				QryResult.setJob_sn(mCursor.getString(0));
				QryResult.setJob_id(mCursor.getString(1));
				QryResult.setCust_code(mCursor.getString(2));
				QryResult.setCust_name(mCursor.getString(3));
				QryResult.setJob_location(mCursor.getString(4));
				QryResult.setJob_loc_lat(mCursor.getString(5));
				QryResult.setJob_loc_lng(mCursor.getString(6));
				QryResult.setJob_content(mCursor.getString(7));
				QryResult.setJob_tags(mCursor.getString(8));
				QryResult.setHas_schedule(mCursor.getString(9));
				QryResult.setIs_all_day_job(mCursor.getString(10));
				QryResult.setJob_dttm_start((mCursor.getString(11)));
				QryResult.setJob_dttm_end(mCursor.getString(12));
				QryResult.setJob_deadline(mCursor.getString(13));
				QryResult.setJob_create_dttm(mCursor.getString(14));
				QryResult.setJob_dttm_start_actual(mCursor.getString(15));
				QryResult.setJob_dttm_end_actual(mCursor.getString(16));
				QryResult.setHas_read(mCursor.getString(17));
				QryResult.setCan_reportback(mCursor.getString(18));
				QryResult.setAssigned_user_str(mCursor.getString(19));
				QryResult.setJob_status_code(mCursor.getString(20));
				QryResult.setJob_status_desc(mCursor.getString(21));
				QryResult.setTrace_count(mCursor.getInt(22));
				QryResult.setApp_is_read(mCursor.getString(23));
				QryResult.setJob_creator(mCursor.getString(25));
				//Json to JsonArray
				json_tmp = null; 
				// A null, empty or unparsable JSON text leaves job_forms unset instead of failing
				// the row.
				if(mCursor.getString(26)!=null && !mCursor.getString(26).equalsIgnoreCase(""))
				{
					try {
						json_tmp = new JSONArray(mCursor.getString(26));
					} catch (JSONException e1) {
					}
				}
				if(null!=json_tmp) QryResult.setJob_forms(json_tmp);
				//Json to JsonArray
				json_tmp = null; 
				if(mCursor.getString(27)!=null && !mCursor.getString(27).equalsIgnoreCase(""))
				{
					try {
						json_tmp = new JSONArray(mCursor.getString(27));
					} catch (JSONException e1) {
					}
				}
				if(null!=json_tmp) QryResult.setJob_opt_forms(json_tmp);
				QryResult.setMy_opt_form_count(mCursor.getInt(28));
				QryResult.setJob_proc_status_sn(mCursor.getString(29));
				QryResult.setJob_proc_status_desc(mCursor.getString(30));
				QryResult.setJob_creator_id(mCursor.getString(31));
				// The job_sn from column 0 is passed along so each flow form is tied to its job.
				QryResult.setLstItemFlowforms(ItemFlowforms.convStringToList(mCursor.getString(32), mCursor.getString(0)));
				QryResult.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(mCursor.getString(33)));
				QryResult.setEqu_code(mCursor.getString(34));
				QryResult.setEqu_name(mCursor.getString(35));
				QryResult.setEqu_id(mCursor.getString(36));
				QryResult.setHas_renew_relation(mCursor.getString(37));
				QryResult.setContract_id(mCursor.getString(38));
				QryResult.setContract_code(mCursor.getString(39));
				QryResult.setRm_start_date(mCursor.getString(40));
				QryResult.setRm_end_date(mCursor.getString(41));
				QryResult.setRm_period(mCursor.getString(42));
				QryResult.setContract_name(mCursor.getString(43));
				QryResult.setCan_close(mCursor.getString(mCursor.getColumnIndexOrThrow(TbTaskMasterColumn.TM_can_close.name())));
				QryResult.setPriority(mCursor.getInt(mCursor.getColumnIndexOrThrow(TbTaskMasterColumn.TM_priority.name())));
				QryResult.setPublinkform_count(mCursor.getInt(mCursor.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_count.name())));
				QryResult.setPublinkform_unfilled_count(mCursor.getInt(mCursor.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
				QryResult.setPublinkform_filled_count(mCursor.getInt(mCursor.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_filled_count.name())));
				//	将job相关的PI网点信息set到ItemJobsInfo中
				QryResult.setJob_pi_info(getPiRoute(QryResult.getJob_sn(), true));
				result.add(QryResult);
				
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		
	
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataSimple.End");
		
		return result;
	}
	
	/**
	 * 按下班时间更新考勤提醒的下班状态
	 */
	public void updateAttendWarnOffStatus(String off_time_utc, ItemAlarm.AlarmStatus alarmStatus)
	{
		// Delegates using this helper's own database field.
		writeAttendWarnOffStatus(database, off_time_utc, alarmStatus);
	}
	
	//tb_form_db 表单数据库表
	public int updateFormDbRecords(ItemAppFormUseDB itemObj)
	{
		int count=0;
		ContentValues values = new ContentValues();
		// All updates for the form's extend ids commit together. An exception is swallowed, and
		// the batch is not marked successful, so endTransaction rolls it back.
		database.beginTransaction();
		try {
			for(ItemAppExtendDB item_extend : itemObj.getDb_extend_id()) {
				// The same ContentValues is reused, so every extend id gets the same name, update
				// time and status.
				values.put(TbFormDbColumn.DB_form_name.name(), itemObj.getForm_name());
				values.put(TbFormDbColumn.DB_update_time.name(), itemObj.getUpdate_time());
				values.put(TbFormDbColumn.DB_status.name(), itemObj.getStatus());
				count += database.update("tb_form_db", values,
						TbFormDbColumn.DB_form_id.name()+"=? and "+
						TbFormDbColumn.DB_db_extend_id.name()+"=?", new String[]{itemObj.getForm_id(), item_extend.getDb_extend_id()});
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}
		return count;
	}
	
	//tb_form_data
	public int deleteJobFormsData(String job_sn)
	{
		String filtersql_where;
		String[] filtersql_whereArgs;
		// Only job-type form data ('J') for the job is removed. Other form types sharing the
		// job_sn stay.
		filtersql_where = TbFormsDataColumn.FD_job_sn.name()+"=? and "+
				TbFormsDataColumn.FD_form_type.name()+"='J' ";
		filtersql_whereArgs = new String[1];
		filtersql_whereArgs[0] = job_sn;
		return database.delete("tb_forms_data", filtersql_where, filtersql_whereArgs);
	}
		
	//tb_attend_warn
	public List listAttendClockReminds(String warn_data_id)
	{
		List attendWarns = null;
		Cursor cursor;
		String sql_where=null;
		String[] sql_whereArgs=null;
		// A null warn_data_id gives no filter, so every reminder is returned.
		if(warn_data_id!=null) {
			sql_where = TbAttendWarnColumn.AT_warn_data_id.name()+"=?";
			sql_whereArgs = new String[] { warn_data_id };
		}
		cursor = queryAttendWarn2(sql_where, sql_whereArgs, null, null, null);
		// Returns null, not an empty list, when nothing matches.
		if(cursor.getCount()>0)
		{
			attendWarns = new ArrayList();
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++)
			{
				ItemAttendClockRemind item = new ItemAttendClockRemind();
				item.setAttendID(cursor.getInt(0));
				item.setGroup_timezone(cursor.getFloat(1));
				item.setWorking_time_utc(cursor.getString(2));
				item.setOff_time_utc(cursor.getString(3));
				item.setWorking_status(cursor.getString(4));
				item.setOff_status(cursor.getString(5));
				item.setData_id(cursor.getInt(6));
				attendWarns.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return attendWarns;
	}
	
	//tb_alarm_sys_data
	/**
	 * 返回本地存放的日期在指定sysAlarmFrom_HH_mm_ss之前的系统提醒记录
	 */
	public List listSysAlarmsBefore(long sysAlarmFrom_HH_mm_ss)
	{
		List SysAlarms = new ArrayList();
		// Results are in ascending timestamp order. Column 0 is parsed with Long.valueOf and
		// column 3 with Integer.valueOf, so non-numeric text throws NumberFormatException.
		Cursor cursor = queryAlarmSysData(TbAlarmSysDataColumn.AS_timestamp.name()+"<?", 
				new String[] { String.valueOf(sysAlarmFrom_HH_mm_ss) }, null, null, TbAlarmSysDataColumn.AS_timestamp.name());
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++)
			{
				ItemAppAlarmSys item =new ItemAppAlarmSys();
				item.setStatus(ItemAppAlarmSys.SysAlarmStatus.getAlarmStatusByCode(cursor.getString(2)));
				item.setTimeStamp(Long.valueOf(cursor.getString(0)));
				item.setDateTime(cursor.getString(1));
				item.setAlarmid(Integer.valueOf(cursor.getString(3)));
				SysAlarms.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return SysAlarms;
	}
	
	//job_avail_forms 工单与表单关联表
	/**
	 * 是否工单关联的表单选项
	 */
	public boolean hasJobForms(String job_sn)
	{
		// Only whether any job form row exists for the job is checked. The rows are not read.
		Cursor cursor = queryJobForms(TbJobFormsColumn.JF_job_sn.name()+"=? ", 
				new String[] { job_sn }, null,null,null);
		boolean b = cursor.getCount()>0;
		cursor.close();
		return b;
	}
	//tb_task_noteattach 工单处理轨迹备注附件表
	/**
	 * 获取指定trace_sn的所有附件
	 */
	public List listTraceNoteAttachments(String trace_sn)
	{
		List trace_note_atts = new ArrayList();
		Cursor cursor = queryTaskNoteAttach(TbTaskNoteattachColumn.NA_trace_sn.name()+"=?", new String[]{trace_sn}, 
				null, null, TbTaskNoteattachColumn.NA_app_orderby.name()+","+TbTaskNoteattachColumn.NA_file_id.name());
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++)
			{
				ItemTraceNoteAtt item = new ItemTraceNoteAtt();
				item.setFile_id(cursor.getString(0));
				item.setAtt_path(cursor.getString(1));
				item.setAtt_url(cursor.getString(2));
				item.setAtt_desc(cursor.getString(3));
				item.setTrace_sn(cursor.getString(4));
				item.setApp_is_download(cursor.getString(5));
				item.setApp_is_upload(cursor.getString(6));
				item.setAtt_thumbnail(cursor.getString(7));
				item.setApp_is_download_tb(cursor.getString(8));
				item.setApp_orderby(cursor.getInt(9));
				trace_note_atts.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return trace_note_atts;
	}
	
	/**
	 * 按warn_data_id更新考勤提醒的下班状态
	 */
	public void updateAttendWarnStatusByDataId(String warn_data_id, String clockoutStatus)
	{
		ContentValues values = new ContentValues();
		String filtersql_where;
		String[] filtersql_whereArgs;
		filtersql_where = TbAttendWarnColumn.AT_warn_data_id.name()+"=?";
		values.put(TbAttendWarnColumn.AT_warn_off_status.name(), clockoutStatus);
		filtersql_whereArgs = new String[1];
		filtersql_whereArgs[0] = warn_data_id;
		database.update("tb_attend_warn", values, filtersql_where, filtersql_whereArgs);
	}
	
	//tb_form_db
	public boolean updateFormDbRecord(SQLiteDatabase db, ItemAppFormUseDB itemObj, String db_extend_id)
	{
		ContentValues values = new ContentValues();
		try {
			values.put(TbFormDbColumn.DB_form_name.name(), itemObj.getForm_name());
			values.put(TbFormDbColumn.DB_update_time.name(), itemObj.getUpdate_time());
			values.put(TbFormDbColumn.DB_status.name(), itemObj.getStatus());
			// The row count from update is ignored, so true is returned even when no row matched.
			// Only an exception gives false.
			db.update("tb_form_db", values, 
					TbFormDbColumn.DB_form_id.name()+"=? and "+TbFormDbColumn.DB_db_extend_id.name()+"=?", 
					new String[] { itemObj.getForm_id(), db_extend_id });
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	//tb_forms
	/**
	 * 物理删除无引用及无数据的表单
	 */
	public boolean purgeDeletedForms()
	{
		Cursor cursor=null;
		try {
			String filtersql_where;
			String[] filtersql_whereArgs;
			String[] columns;
			// Only forms whose app status is 'D' are candidates.
			filtersql_where = TbFormsColumn.FM_app_status.name()+"=?";
			filtersql_whereArgs = new String[1];
			filtersql_whereArgs[0] = "D";
			columns = new String[1];
			columns[0] = TbFormsColumn.FM_form_id.name();
			cursor = database.query("tb_forms", columns, filtersql_where, filtersql_whereArgs, null, null, null);
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				for(int i=0; i<cursor.getCount(); i++)
				{		
					boolean has_reerence_or_data = false;
					// hasFormData runs only when the form is not referenced. A form is physically
					// deleted only when it has neither a reference nor form data.
					has_reerence_or_data = isFormReferenced(cursor.getString(0));
					if(!has_reerence_or_data)
					{
						has_reerence_or_data = hasFormData(cursor.getString(0));
					}
					if(	!has_reerence_or_data)
					{
						deleteForm(cursor.getString(0));
					}
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			if(cursor!=null && !cursor.isClosed())
			{
				cursor.close();
				cursor=null;
			}
			return false;
		}
		finally {
			if(cursor!=null && !cursor.isClosed())
			{
				cursor.close();
				cursor=null;
			}
		}
		return true;
	}
	
	/**
	 * 查询表单BpmFlowId
	 */
	public int queryFormBpmFlowId(String formId) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			// The result is -1 when no row exists, the column is NULL, or the query throws.
			int bpmFlowId = -1;
			cursor = db.query("tb_forms", new String[] { TbFormsColumn.FM_bpm_flow_id.name() }, TbFormsColumn.FM_form_id.name() + "=?",
				new String[] { formId }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
				bpmFlowId = cursor.getInt(0);
			}
			return bpmFlowId;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return -1;
	}
	
	//tb_announcement
	/**
	 * 提取过期的公告信息的ids
	 */
	public List listExpiredAnnouncementIds(String sysUtcDtTmStr)
	{
		List ids = new ArrayList();
		// Only the date parts are compared. An announcement taken off shelf earlier on the current
		// UTC day is not counted as expired until the next day.
		Cursor cursor = queryAnnouncement("date("+TbAnnouncementColumn.AN_offshelf_dttm_utc.name()+") <"+"date(?)", new String[] { sysUtcDtTmStr }, null, null, null);
		if(cursor.getCount() >0) {
			cursor.moveToFirst();
			// Column 0 of the announcement query is taken as the id.
			for(int iLoop=0; iLoop<cursor.getCount(); iLoop++) {
				ids.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return ids;
	}
	
	//tb_job_avail_forms
	public boolean hasJobFormForForm(String job_sn, String form_id)
	{
		// Both job_sn and form_id must match the same row.
		Cursor cursor = queryJobForms(TbJobFormsColumn.JF_job_sn.name()+"=? and "+TbJobFormsColumn.JF_form_id.name()+"=? ", 
				new String[] { job_sn, form_id }, null,null,null);
		boolean b = cursor.getCount()>0;
		cursor.close();
		return b;
	}
}
