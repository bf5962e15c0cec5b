package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbMTaskColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskMasterColumn;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo.JobStatusCode;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {
	private static final String logTag;

	private SQLiteDatabase database;

	
	/**
	 * Sets the job form to the upload status and clears its send-failure flag. The row is matched
	 * by both job and form id.
	 */
	public void markJobFormUploaded(String as_job_sn, String as_form_id){
		ContentValues lstCV= new ContentValues();
		lstCV.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Upload.getCode());
		lstCV.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "N");
		database.update("tb_job_forms", lstCV, BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() +"=? and "+ BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? ", new String[] { as_job_sn, as_form_id });
	}
	
	/**
	 * Stores the favourite flag as Y or N. Returns the number of task rows changed, which is 0
	 * when the guid is unknown.
	 */
	public int setMyFavorite(String aGUID, boolean aIsFavorite){
		ContentValues contentValues = new ContentValues();
		contentValues.put(TbMTaskColumn.TA_app_flag_my_favorite.name(), aIsFavorite ? "Y" : "N");
		return updateMTask(contentValues, TbMTaskColumn.TA_guid.name() + "=?", new String[]{aGUID});
	}
	
	/**
	 * Counts the trace notes of one job whose send flag is still N. Zero means nothing is waiting
	 * to be sent for that job.
	 */
	public int countUnsentTraceNotes(String as_jobSn){
		int result = 0;

		String columns = 	BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=? and " +
							BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'";
		Cursor cursor = queryTaskTraceNotes(columns, new String[] { as_jobSn }, null, null, null);
		if (cursor.getCount() > 0){
			result = cursor.getCount();
		}		
		cursor.close();
		return result;
	}
	
	/**
	 * The selection is passed through unchanged. A null selection deletes every row the call
	 * covers.
	 */
	public int deleteRows(String selection, String[] selectionArgs){
		return deletePushMessages(database, selection, selectionArgs);
	}
	
	/**
	 * The column order here sets the cursor index that readers use. Add new columns only at the
	 * end.
	 */
	public Cursor queryFormsData(String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		String[] columns =	{ TbFormsDataColumn.FD_form_sn.name(),
							  TbFormsDataColumn.FD_form_id.name(),
							  TbFormsDataColumn.FD_required.name(),
							  TbFormsDataColumn.FD_default_value.name(),
							  TbFormsDataColumn.FD_app_value.name(),
							  TbFormsDataColumn.FD_app_status.name(),
							  TbFormsDataColumn.FD_app_isFinish.name(),
							  TbFormsDataColumn.FD_reply_user_id.name(),
							  TbFormsDataColumn.FD_reply_id.name(),
							  TbFormsDataColumn.FD_reply_user_name.name(),
							  TbFormsDataColumn.FD_reply_dttm.name(),
							  TbFormsDataColumn.FD_form_type.name(),
							  TbFormsDataColumn.FD_job_sn.name(),
							  TbFormsDataColumn.FD_bpm_flow_id.name(),
							  TbFormsDataColumn.FD_app_isSendFail.name(),
							  TbFormsDataColumn.FD_reply_code.name(),
							  TbFormsDataColumn.FD_assign_data.name(),
							  TbFormsDataColumn.FD_calc_info.name(),
							  TbFormsDataColumn.FD_modify_dttm.name(),
							  TbFormsDataColumn.FD_relation_custcode.name(),
							};
		
		return database.query("tb_forms_data", columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * Looks up the pi form row that matches the job, form and trace numbers of the key. Form sn
	 * and reply user id are only logged, not used in the match. Returns null when no row matches;
	 * when several match, only the first is read.
	 */
	public ItemFormData getFormDataByKey(ItemAppFormKey aItemAppFormKey){
				
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, logTag, "aForm_sn=" + aItemAppFormKey.getForm_sn());		
		TraceUtility.traceData(traceType, logTag, "aForm_id=" + aItemAppFormKey.getForm_id());
		TraceUtility.traceData(traceType, logTag, "aReply_user_id=" + aItemAppFormKey.getReply_user_id());
		TraceUtility.traceData(traceType, logTag, "aJob_sn=" + aItemAppFormKey.getJob_sn());
		TraceUtility.traceData(traceType, logTag, "aTrace_sn=" + aItemAppFormKey.getTrace_sn());

		ItemFormData temp = null;
		Cursor cursor = queryPiFormsData(TbPiFormsDataColumn.PD_job_sn.name() + "=? and " +
												TbPiFormsDataColumn.PD_form_id.name() + "=? and " +
												TbPiFormsDataColumn.PD_trace_sn.name() + "=?",
										new String[] {aItemAppFormKey.getJob_sn(), aItemAppFormKey.getForm_id(), aItemAppFormKey.getTrace_sn()}, null, null, null);		

		// Columns are read by position. The order must stay in step with the column list in
		// queryPiFormsData, or fields land in the wrong setters.
		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			temp = new ItemFormData();
			temp.setForm_sn(cursor.getString(0));
			temp.setForm_id(cursor.getString(1));
			temp.setRequired(cursor.getString(2));
			temp.setDefault_value(ItemJobFormDefaultValue.convStringToList(cursor.getString(3)));
			temp.setApp_value(ItemJobFormValue.convStringToList(cursor.getString(4)));
			temp.setApp_status(cursor.getString(5));
			temp.setIsFinish(cursor.getString(6));
			temp.setReply_user_id(cursor.getString(7));
			temp.setReply_id(cursor.getString(8));
			temp.setReply_user_name(cursor.getString(9));
			temp.setReply_dttm(cursor.getString(10));
			temp.setForm_type(cursor.getString(11));
			temp.setJob_sn(cursor.getString(12));
			// bpm_flow_id is read as an int. A value of -1 marks a form with no flow, which the
			// send-failure check ignores.
			temp.setBpm_flow_id(cursor.getInt(13));
			temp.setApp_isSendFail(cursor.getString(14));
			temp.setReply_code(cursor.getString(15));
			temp.setAssign_data(ItemAssign_data.convStringToList(cursor.getString(16)));
			temp.setCalc_info(ItemCalcInfo.convStringToItem(cursor.getString(17)));
			temp.setForm_modify_dttm(cursor.getString(18));			
			temp.setTrace_sn(cursor.getString(19));
			temp.setRelation_custcode(cursor.getString(20));
			TraceUtility.traceData(traceType, logTag, "setDefault_value=" + cursor.getString(3));
		}
		cursor.close();
		return temp;
	}
	
	/**
	 * Writes the flowforms list, serialised as one string, into the task master row of aJob_sn. An
	 * empty or null job number writes nothing and still returns true. An empty list runs no update
	 * and commits.
	 */
	public boolean resetJobFlowforms(List<ItemFlowforms> aListItemFlowforms, String aJob_sn){
		boolean bResult = true;		
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetJobNotifyListData", "size=" + aListItemFlowforms.size());	
		if (AppUtility.isEmptyString(aJob_sn)){
			//Do Nothing
		}
		else{
			// The updates share one transaction, so a failure partway leaves the stored flowforms
			// unchanged.
			database.beginTransaction();
			try {
					StringBuilder insertSB = new StringBuilder();
					insertSB.append(TbTaskMasterColumn.TM_job_sn.name()).append("=?");
				
				for (int i=0; i<aListItemFlowforms.size(); i++){
					
					ItemFlowforms itemFlowforms = aListItemFlowforms.get(i);
					ContentValues contentValues = new ContentValues();
					
					contentValues.put(TbTaskMasterColumn.TM_job_flowforms.name(), ItemFlowforms.convListToString(aListItemFlowforms));
					
					database.update("tb_task_master", contentValues, insertSB.toString(), new String[]{ aJob_sn });
				}
			
				database.setTransactionSuccessful();
			}

			catch(Exception e){				
				// Any exception is swallowed and reported only through the false result. The
				// finally block then rolls back.
				bResult = false;
			}

			finally{				
				database.endTransaction();
			}
		}
		return bResult;
	}
	

	/**
	 * Pi forms are matched by job, form and trace number, so one trace entry is marked without
	 * touching others for the same form.
	 */
	public void markPiFormUploaded(String as_job_sn, String as_form_id, String as_trace_sn){
		ContentValues lstCV= new ContentValues();
		lstCV.put(BaseDBSettings.TbPiFormsDataColumn.PD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Upload.getCode());
		lstCV.put(BaseDBSettings.TbPiFormsDataColumn.PD_app_isSendFail.name(), "N");
		database.update("tb_pi_forms_data", lstCV, BaseDBSettings.TbPiFormsDataColumn.PD_job_sn.name() +"=? AND "+ 
										BaseDBSettings.TbPiFormsDataColumn.PD_form_id.name() + "=? AND " + 
										BaseDBSettings.TbPiFormsDataColumn.PD_trace_sn.name() + "=?", new String[] { as_job_sn, as_form_id, as_trace_sn });
	}

	/**
	 * Returns the number of task master rows updated for the job, which is 0 when the job is not
	 * stored.
	 */
	public int setMyOptFormCount(String aJobSn, int aMyOptFormCount){
		ContentValues contentValues = new ContentValues();
		contentValues.put(TbTaskMasterColumn.TM_my_opt_form_count.name(), Integer.valueOf(aMyOptFormCount));
		
		int result = updateTaskMaster(contentValues, TbTaskMasterColumn.TM_job_sn.name()+"=?" , new String[] {aJobSn});		
		return result;
	}
	
	/**
	 * The distinct query counts jobs, not notes. A job with three unsent notes adds one to the
	 * result.
	 */
	public int countUnsentTraceNoteJobs(){
		int result = 0;
		String selection =	BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'";			
		Cursor cursor = database.query(true, "tb_task_tracenote", new String[] {BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name()},
											selection, null, null, null, null, null);
		
		if (cursor.getCount() > 0){
			result = cursor.getCount();
		}		
		cursor.close();
		return result;
	}
	
	/**
	 * Returns how many survey rows were removed for the message id, which is 0 when none match.
	 */
	public int deleteSurvey(String as_msg_id){
		String strCond = BaseDBSettings.TbSurveyColumn.SV_msg_id.name() + "=?";
		int rowAffect = database.delete("tb_survey", strCond, new String[]{as_msg_id});	
		return rowAffect;
	}
		
	public Cursor queryJobAddDefault(String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		String[] columns =	{ BaseDBSettings.TbJobAddDefaultColumn.JD_ver_id.name(),
							  BaseDBSettings.TbJobAddDefaultColumn.JD_ver_name.name(),
							  BaseDBSettings.TbJobAddDefaultColumn.JD_create_dttm.name(),
							  BaseDBSettings.TbJobAddDefaultColumn.JD_modify_dttm.name(),
							  BaseDBSettings.TbJobAddDefaultColumn.JD_is_default.name(),
							  BaseDBSettings.TbJobAddDefaultColumn.JD_data.name()
							};
		
		return database.query("tb_job_add_default", columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	/**
	 * Same mapping as getFormDataByKey, but matched only by job and trace number. When several
	 * forms share them, the first row in query order is returned.
	 */
	public ItemFormData getPiFormData(String aJob_sn, String aTrace_sn){		

		ItemFormData temp = null;
		Cursor cursor = queryPiFormsData(TbPiFormsDataColumn.PD_job_sn.name() + "=? AND " +
												TbPiFormsDataColumn.PD_trace_sn.name() + "=?",
										new String[] {aJob_sn, aTrace_sn}, null, null, null);		

		if (cursor.getCount() > 0){
			cursor.moveToFirst();
			temp = new ItemFormData();
			temp.setForm_sn(cursor.getString(0));
			temp.setForm_id(cursor.getString(1));
			temp.setRequired(cursor.getString(2));
			temp.setDefault_value(ItemJobFormDefaultValue.convStringToList(cursor.getString(3)));
			temp.setApp_value(ItemJobFormValue.convStringToList(cursor.getString(4)));
			temp.setApp_status(cursor.getString(5));
			temp.setIsFinish(cursor.getString(6));
			temp.setReply_user_id(cursor.getString(7));
			temp.setReply_id(cursor.getString(8));
			temp.setReply_user_name(cursor.getString(9));
			temp.setReply_dttm(cursor.getString(10));
			temp.setForm_type(cursor.getString(11));
			temp.setJob_sn(cursor.getString(12));
			temp.setBpm_flow_id(cursor.getInt(13));
			temp.setApp_isSendFail(cursor.getString(14));
			temp.setReply_code(cursor.getString(15));
			temp.setAssign_data(ItemAssign_data.convStringToList(cursor.getString(16)));
			temp.setCalc_info(ItemCalcInfo.convStringToItem(cursor.getString(17)));
			temp.setForm_modify_dttm(cursor.getString(18));			
			temp.setTrace_sn(cursor.getString(19));
			temp.setRelation_custcode(cursor.getString(20));
		}
		cursor.close();
		return temp;
	}
	
	/**
	 * Returns true when any upload has failed and still has a real flow, meaning bpm_flow_id is
	 * not -1. tb_forms_data is checked only when aForJobFormsOnly is false and tb_job_forms had no
	 * match.
	 */
	public boolean hasPendingSendFailures(boolean aForJobFormsOnly){
		boolean result = false;
		String selection =	BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name() + "='Y' and " +
							BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name() + "<>-1";
		Cursor cursor = database.query(true, "tb_job_forms", null, selection, null, null, null, null, null);
		if (cursor.getCount() > 0){
			result = true;
		}		
		cursor.close();
		
		// The second query is skipped once a failure is already found, since the answer cannot
		// change.
		if (aForJobFormsOnly || result){
			
		}
		else{
			//all are good, check forms data
			selection =	BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name() + "='Y' and " +
						BaseDBSettings.TbFormsDataColumn.FD_bpm_flow_id.name() + "<>-1";
			cursor = database.query(true, "tb_forms_data", null, selection, null, null, null, null, null);
			if (cursor.getCount() > 0){
				result = true;
			}		
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * Inserts or updates one job and its forms, attachments, notes and pi route as one unit. It
	 * returns true only when everything committed. as_job_sn only controls whether a deleted job
	 * takes the server status.
	 */
	public boolean saveItemJobsInfo(ItemJobsInfo aJobsInfo, String as_job_sn){
		boolean bResult = false;
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetItemJobsInfoData3", "sJobs=" + as_job_sn);	
		database.beginTransaction();
		try {
				ContentValues contentValues;
				StringBuilder insertSB = new StringBuilder();
				insertSB.append(TbTaskMasterColumn.TM_job_sn.name()).append("=?");
				
						contentValues = new ContentValues();
						contentValues.put(TbTaskMasterColumn.TM_job_sn.name(), aJobsInfo.getJob_sn());
						contentValues.put(TbTaskMasterColumn.TM_job_id.name(), aJobsInfo.getJob_id());						
						contentValues.put(TbTaskMasterColumn.TM_job_creator.name(), aJobsInfo.getJob_creator());
						contentValues.put(TbTaskMasterColumn.TM_cust_code.name(), aJobsInfo.getCust_code());
						contentValues.put(TbTaskMasterColumn.TM_cust_name.name(), aJobsInfo.getCust_name());
						contentValues.put(TbTaskMasterColumn.TM_job_location.name(), aJobsInfo.getJob_location());
						contentValues.put(TbTaskMasterColumn.TM_job_loc_lat.name(), aJobsInfo.getJob_loc_lat());
						contentValues.put(TbTaskMasterColumn.TM_job_loc_lng.name(), aJobsInfo.getJob_loc_lng());
						contentValues.put(TbTaskMasterColumn.TM_job_content.name(), aJobsInfo.getJob_content());
						contentValues.put(TbTaskMasterColumn.TM_job_tags.name(), aJobsInfo.getJob_tags());
						contentValues.put(TbTaskMasterColumn.TM_has_schedule.name(), aJobsInfo.getHas_schedule());
						contentValues.put(TbTaskMasterColumn.TM_is_all_day_job.name(), aJobsInfo.getIs_all_day_job());
						contentValues.put(TbTaskMasterColumn.TM_job_dttm_start.name(), aJobsInfo.getJob_dttm_start());
						contentValues.put(TbTaskMasterColumn.TM_job_dttm_end.name(), aJobsInfo.getJob_dttm_end());
						contentValues.put(TbTaskMasterColumn.TM_job_deadline.name(), aJobsInfo.getJob_deadline());
						contentValues.put(TbTaskMasterColumn.TM_job_create_dttm.name(), aJobsInfo.getJob_create_dttm());
						contentValues.put(TbTaskMasterColumn.TM_has_read.name(), aJobsInfo.getHas_read());
						contentValues.put(TbTaskMasterColumn.TM_can_reportback.name(), aJobsInfo.getCan_reportback());
						contentValues.put(TbTaskMasterColumn.TM_assigned_user_str.name(), aJobsInfo.getAssigned_user_str());
						contentValues.put(TbTaskMasterColumn.TM_trace_count.name(), Integer.valueOf(aJobsInfo.getTrace_count()));
						contentValues.put(TbTaskMasterColumn.TM_app_is_read.name(), aJobsInfo.getApp_is_read());
						contentValues.put(TbTaskMasterColumn.TM_app_status_order.name(), aJobsInfo.getApp_status_order());						
						// A null forms list is stored as an empty string rather than as SQL NULL.
						contentValues.put(TbTaskMasterColumn.TM_job_forms.name(), aJobsInfo.getJob_forms() == null? "" : aJobsInfo.getJob_forms().toString());
						contentValues.put(TbTaskMasterColumn.TM_job_opt_forms.name(), aJobsInfo.getJob_opt_forms() == null? "" : aJobsInfo.getJob_opt_forms().toString());
						contentValues.put(TbTaskMasterColumn.TM_my_opt_form_count.name(), Integer.valueOf(aJobsInfo.getMy_opt_form_count()));	
				        contentValues.put(TbTaskMasterColumn.TM_job_proc_status_sn.name(), aJobsInfo.getJob_proc_status_sn());	
				        contentValues.put(TbTaskMasterColumn.TM_job_proc_status_desc.name(), aJobsInfo.getJob_proc_status_desc());
				        contentValues.put(TbTaskMasterColumn.TM_job_creator_id.name(), aJobsInfo.getJob_creator_id());
				        contentValues.put(TbTaskMasterColumn.TM_job_flowforms.name(), ItemFlowforms.convListToString(aJobsInfo.getLstItemFlowforms()));
				        contentValues.put(TbTaskMasterColumn.TM_job_forms_uploaded.name(), ItemJobFormsUploaded.convListToString(aJobsInfo.getJob_forms_uploaded()));
				        contentValues.put(TbTaskMasterColumn.TM_equ_code.name(), aJobsInfo.getEqu_code());
						contentValues.put(TbTaskMasterColumn.TM_equ_name.name(), aJobsInfo.getEqu_name());
						contentValues.put(TbTaskMasterColumn.TM_equ_id.name(), aJobsInfo.getEqu_id());
						contentValues.put(TbTaskMasterColumn.TM_has_renew_relation.name(), aJobsInfo.getHas_renew_relation());
						contentValues.put(TbTaskMasterColumn.TM_contract_id.name(), aJobsInfo.getContract_id());
						contentValues.put(TbTaskMasterColumn.TM_contract_code.name(), aJobsInfo.getContract_code());
						contentValues.put(TbTaskMasterColumn.TM_rm_start_date.name(), aJobsInfo.getRm_start_date());
						contentValues.put(TbTaskMasterColumn.TM_rm_end_date.name(), aJobsInfo.getRm_end_date());
						contentValues.put(TbTaskMasterColumn.TM_rm_period.name(), aJobsInfo.getRm_period());
						contentValues.put(TbTaskMasterColumn.TM_contract_name.name(), aJobsInfo.getContract_name());
						contentValues.put(TbTaskMasterColumn.TM_can_close.name(), aJobsInfo.getCan_close());
						contentValues.put(TbTaskMasterColumn.TM_priority.name(), aJobsInfo.getPriority());
						contentValues.put(TbTaskMasterColumn.TM_publinkform_count.name(), aJobsInfo.getPublinkform_count());
						contentValues.put(TbTaskMasterColumn.TM_publinkform_unfilled_count.name(), aJobsInfo.getPublinkform_unfilled_count());
						contentValues.put(TbTaskMasterColumn.TM_publinkform_filled_count.name(), aJobsInfo.getPublinkform_filled_count());
						
			   if (existsJobMaster(aJobsInfo.getJob_sn())){
						
			        // A job that still has trace notes not yet sent keeps its local status and
			        // actual times. The server copy must not overwrite work that has not reached
			        // the server.
			        if (!hasUnsentTraceNote(aJobsInfo.getJob_sn())){
			        	
			        	// For a job marked deleted, the server status is taken only when as_job_sn
			        	// names this job. The match is a substring test, so a caller can pass
			        	// several job numbers in one string.
			        	if (isJobDeleted(aJobsInfo.getJob_sn())) {
			        		if (!isNullOrEmpty(as_job_sn) && as_job_sn.contains(aJobsInfo.getJob_sn())){
			        			contentValues.put(TbTaskMasterColumn.TM_job_dttm_start_actual.name(), aJobsInfo.getJob_dttm_start_actual());
			        			contentValues.put(TbTaskMasterColumn.TM_job_dttm_end_actual.name(), aJobsInfo.getJob_dttm_end_actual());						
			        			contentValues.put(TbTaskMasterColumn.TM_job_status_code.name(), aJobsInfo.getJob_status_code());
			        			contentValues.put(TbTaskMasterColumn.TM_job_status_desc.name(), aJobsInfo.getJob_status_desc());
			        		}
			        	}
			        	else {
			        		// Server status is accepted unless the job has a local status change
			        		// and the server reports code A. A local change wins only over code A.
			        		// getJob_status_code() must not be null here, or the call throws and
			        		// the whole save rolls back.
			        		if (   ! hasLocalStatusChange(aJobsInfo.getJob_sn()) || (! aJobsInfo.getJob_status_code().equalsIgnoreCase(JobStatusCode.A.getCode()))){
			        			contentValues.put(TbTaskMasterColumn.TM_job_dttm_start_actual.name(), aJobsInfo.getJob_dttm_start_actual());
			        			contentValues.put(TbTaskMasterColumn.TM_job_dttm_end_actual.name(), aJobsInfo.getJob_dttm_end_actual());						
			        			contentValues.put(TbTaskMasterColumn.TM_job_status_code.name(), aJobsInfo.getJob_status_code());
			        			contentValues.put(TbTaskMasterColumn.TM_job_status_desc.name(), aJobsInfo.getJob_status_desc());
			        		}
			        	}				
			        }
					// An existing job is updated in place, keyed by its job_sn. The actual start
					// and end times and the status are written only when the branches above added
					// them; otherwise the stored values stay as they are.
					database.update("tb_task_master", contentValues, insertSB.toString(), new String[]{ aJobsInfo.getJob_sn() });
				   }
			   else{
					contentValues.put(TbTaskMasterColumn.TM_job_dttm_start_actual.name(), aJobsInfo.getJob_dttm_start_actual());
					contentValues.put(TbTaskMasterColumn.TM_job_dttm_end_actual.name(), aJobsInfo.getJob_dttm_end_actual());						
					contentValues.put(TbTaskMasterColumn.TM_job_status_code.name(), aJobsInfo.getJob_status_code());
					contentValues.put(TbTaskMasterColumn.TM_job_status_desc.name(), aJobsInfo.getJob_status_desc());
					database.insert("tb_task_master", null, contentValues);
				   }
			   
			   // The child tables are written on the same database handle inside this transaction.
			   // A false result or an exception from any of them undoes the master row as well.
			   boolean boJobsFormResult = saveJobForms(aJobsInfo.getJob_sn(), aJobsInfo.getJob_forms(), aJobsInfo.getLstItemFlowforms(), database);
			   boolean boJobsAttachfileResult = syncAttachfile(database, aJobsInfo.getJob_attach(), aJobsInfo.getJob_sn(), "");
			   boolean boJobsNotifyResult = this.resetJobNotifyListData(aJobsInfo.getTrace_note(), database);	
			   boolean boJobsPiRouteResult = savePiRoute(aJobsInfo.getJob_pi_info(), database);
			   
	          // All four child saves run even after one of them fails, because the results are
	          // combined only here.
	          bResult = boJobsFormResult && boJobsAttachfileResult && boJobsNotifyResult && boJobsPiRouteResult;
			   
			
			// The transaction is committed only when every part succeeded. Otherwise
			// endTransaction rolls back everything, including the master insert or update.
			if (bResult){
				database.setTransactionSuccessful();
			}
		}

		catch(Exception e){
			bResult = false;
		}
		finally{
			database.endTransaction();
		}
		
		return bResult;
	}
}
