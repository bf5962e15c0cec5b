package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemDynamicFormList;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the app's SQLite database and offers row-level reads, counts, updates and deletes on its
 * forms, jobs, trace note and alarm tables.
 */
public class BaseDBHelper extends SQLiteOpenHelper 
{
	private static final String logTag;
	
	private SQLiteDatabase database;

	/**
	 * Deletes only the tb_atd_warn rows whose working and off statuses are both Delete; a row with
	 * only one of them marked is kept.
	 */
	public void deleteAtdWarns()
	{
		String whereClause = BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name() 
				+ "=?";
		
		whereClause += " and " + BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name() + "=?";

		String[] whereArgs = new String[]{ItemAlarm.AlarmStatus.Delete.name()
				, ItemAlarm.AlarmStatus.Delete.name()};

		database.delete("tb_atd_warn", whereClause, whereArgs);		
	}

	/**
	 * Same rule as deleteAtdWarns, applied to tb_attend_warn.
	 */
	public void deleteAttendWarns()
	{
		String whereClause = BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name() 
				+ "=?";
		
		whereClause += " and " + BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name() + "=?";

		String[] whereArgs = new String[]{ItemAlarm.AlarmStatus.Delete.name()
				, ItemAlarm.AlarmStatus.Delete.name()};


		database.delete("tb_attend_warn", whereClause, whereArgs);
	}
	
	public ItemJobForm findJobForm(String aJob_sn, String aForm_id)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "aJob_sn=" + aJob_sn);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "aForm_id=" + aForm_id);
		
	    String selection = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and "
	    		+ BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=?";
		String[] selectionArgs = {aJob_sn, aForm_id};

		// Column positions below follow the column order returned by queryJobForms; reordering
		// that column list shifts every index here.
		Cursor oCursor = queryJobForms(selection, selectionArgs, null, null, null);		

		ItemJobForm oItemJobForm = null;
		// Returns null when no row matches; when several match, only the first row is read.
		if (oCursor.getCount()>0)
		{
			oCursor.moveToFirst();

			oItemJobForm = new ItemJobForm();
			
			oItemJobForm.setJob_sn(oCursor.getString(0));
			oItemJobForm.setForm_id(oCursor.getString(1));
			oItemJobForm.setRequired(oCursor.getString(2));
			oItemJobForm.setDefault_value(ItemJobFormDefaultValue.convStringToList(oCursor.getString(3)));
		    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, 
		    		"setDefault_value=" + oCursor.getString(3));
			oItemJobForm.setApp_value(ItemJobFormValue.convStringToList(oCursor.getString(4)));
			// Column 5 is not read; the indexes continue from 6.
			oItemJobForm.setIsFinish(oCursor.getString(6));
			oItemJobForm.setBpm_flow_id(oCursor.getInt(7));
			oItemJobForm.setApp_isSendFail(oCursor.getString(8));
			oItemJobForm.setReply_code(oCursor.getString(9));
			oItemJobForm.setAssign_data(ItemAssign_data.convStringToList(oCursor.getString(10)));
			oItemJobForm.setCalc_info(ItemCalcInfo.convStringToItem(oCursor.getString(11)));
			oItemJobForm.setForm_modify_dttm(oCursor.getString(12));
			oItemJobForm.setRelation_custcode(oCursor.getString(13));
		}
		oCursor.close();

		return oItemJobForm;
	}

	public int countFormsDataByStatus(String aForm_category_group
			, BaseDBSettings.FormsDataAppStatus aAppStatus, String aJOB_SN) 
	{  
		return countFormsData(aForm_category_group, aAppStatus, aJOB_SN, false);
	}

	/**
	 * Marks the forms data row identified by form sn, form id and reply user id as Wait; all three
	 * parts of the key must match.
	 */
	public void markFormsDataWait(ItemAppFormKey aFormKey) 
	{
		ContentValues lvUpdateValues = new ContentValues();
		lvUpdateValues.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Wait.getCode());
		
		String whereClause = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=?" 
				+ " and " + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() 		+ "=? " 
				+ " and " + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() 	+ "=? ";
		
		String[] whereArgs = {aFormKey.getForm_sn(), aFormKey.getForm_id(), aFormKey.getReply_user_id()}; 

		database.update("tb_forms_data", lvUpdateValues, whereClause, whereArgs);
	}
	
	
	/**
	 * Returns false if any update throws. The updates run without a transaction, so rows updated
	 * before the failure stay updated and the remaining items are skipped.
	 */
	public boolean updateDynamicFormList(List<ItemDynamicFormList> aItemDynamicFormList) 
	{
		ContentValues lvInsertVal = new ContentValues();
		boolean lv_result = true;
		
		try {
			// Each item updates the tb_forms rows with a matching form id; an item with no
			// matching row changes nothing and does not count as a failure.
			for (ItemDynamicFormList aItem_ref : aItemDynamicFormList) 
			{
				ItemDynamicFormList oItem = aItem_ref;

				lvInsertVal = new ContentValues();
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, 
						"item.getForm_id()=" + oItem.getForm_id());
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, 
						"item.getForm_name()=" + oItem.getForm_name());
				
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, 
						"item.getBpm_flow_id()=" + oItem.getBpm_flow_id());
				
				lvInsertVal.put(BaseDBSettings.TbFormsColumn.FM_order_num.name(), 	oItem.getOrder_num());
				lvInsertVal.put(BaseDBSettings.TbFormsColumn.FM_fillable.name(),	oItem.getFillable());
				lvInsertVal.put(BaseDBSettings.TbFormsColumn.FM_readable.name(),	oItem.getReadable());
				lvInsertVal.put(BaseDBSettings.TbFormsColumn.FM_bpm_flow_id.name(),	oItem.getBpm_flow_id());
				lvInsertVal.put(BaseDBSettings.TbFormsColumn.FM_form_category_name.name(), oItem.getForm_category_name());
				
				String whereClause = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?"; 
				
				String[] whereArgs = {oItem.getForm_id()}; 

				updateForms(lvInsertVal, whereClause, whereArgs);
			}
		} catch (Exception e) {
			lv_result = false;
		}
		
		return lv_result;
	}
	
	/**
	 * Counts forms data rows by form type, app status and job sn; an empty form type or job sn
	 * is not filtered on. With aContainWaitStatus, Wait also counts NoForm rows.
	 */
	public int countFormsData(String aForm_type, BaseDBSettings.FormsDataAppStatus aAppStatus, String aJOB_SN
			, boolean aContainWaitStatus) 
	{  
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".countFormsData", 
				"aForm_type=" + aForm_type);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".countFormsData", 
				"strJOB_SN=" + aJOB_SN);

		String selection;
		String[] selectionArgs;

		switch (aAppStatus) 
		{
			case NoForm:
				if(aJOB_SN.equalsIgnoreCase(""))
				{
					if (aForm_type.equalsIgnoreCase(""))
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
						selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
					}
					else
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
						selectionArgs = new String[]{aForm_type, BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
					}
				}
				else 
				{
					if (aForm_type.equalsIgnoreCase(""))
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
						selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), aJOB_SN};
					}
					else
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
						selectionArgs = new String[]{aForm_type, BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), aJOB_SN};
					}
				}
				break;
				
			case Upload:
				if(aJOB_SN.equalsIgnoreCase("")) 
				{
					if (aForm_type.equalsIgnoreCase(""))
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
						selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Upload.getCode()};
					}
					else
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
						selectionArgs = new String[]{aForm_type, BaseDBSettings.FormsDataAppStatus.Upload.getCode()};
					}
				}
				else
				{
					if (aForm_type.equalsIgnoreCase(""))
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
						selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Upload.getCode(), aJOB_SN};
					}
					else
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
						selectionArgs = new String[]{aForm_type, BaseDBSettings.FormsDataAppStatus.Upload.getCode(), aJOB_SN};
					}
				}
				break;

			case Wait:
				if(!aContainWaitStatus)
				{
					if(aJOB_SN.equalsIgnoreCase(""))
					{
						if (aForm_type.equalsIgnoreCase(""))
						{
							selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
							selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Wait.getCode()};
						}
						else
						{
							selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and "
									+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
							selectionArgs = new String[]{aForm_type, BaseDBSettings.FormsDataAppStatus.Wait.getCode()};
						}
					}
					else
					{
						if (aForm_type.equalsIgnoreCase(""))
						{
							selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and "
									+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
							selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Wait.getCode(), aJOB_SN};
						}
						else
						{
							selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and "
									+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and "
									+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
							selectionArgs = new String[]{aForm_type, BaseDBSettings.FormsDataAppStatus.Wait.getCode(), aJOB_SN};
						}
					}
				}
				else 
				{
					if(aJOB_SN.equalsIgnoreCase("")) 
					{
						// The two app_status tests are joined by "or", so when other filters are
						// added below they are wrapped in parentheses; without them "and" binds
						// tighter and the job or form type filter would apply to only one status.
						if (aForm_type.equalsIgnoreCase(""))
						{
							selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or "
									+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
							selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Wait.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
						}
						else
						{
							selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and ("
									+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or "
									+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?" + ")";
							selectionArgs = new String[]{aForm_type, BaseDBSettings.FormsDataAppStatus.Wait.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
						}
					}
					else
					{
						if (aForm_type.equalsIgnoreCase(""))
						{
							selection = "(" + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or "
									+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?" + ") and "
									+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
							selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Wait.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), aJOB_SN};
						}
						else
						{
							// With both filters this gives four arguments in the order form type,
							// Wait code, NoForm code, job sn, for example { type, Wait, NoForm, sn
							// } for "type=? and (status=? or status=?) and job=?".
							selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and ("
									+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or "
									+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?" + ") and "
									+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
							selectionArgs = new String[]{aForm_type, BaseDBSettings.FormsDataAppStatus.Wait.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), aJOB_SN};
						}
					}
				}
				break;

			// Any other status counts every row whose app_status is none of NoForm, Wait or
			// Upload, not only rows with the requested status.
			default:
				if(aJOB_SN.equalsIgnoreCase("")) 
				{
					if (aForm_type.equalsIgnoreCase(""))
					{
						// The three status codes are written into the SQL as quoted literals
						// rather than bound, so selectionArgs here is null or holds only the form
						// type and job sn.
						selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() +
								" not in ('" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "','" + 
										       BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "','" + 
										       BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "')";
						selectionArgs = null;
					}
					else
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() +
										" not in ('" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "','" + 
												       BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "','" + 
												       BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "')";
						selectionArgs = new String[]{aForm_type};
					}
				}
				else
				{
					if (aForm_type.equalsIgnoreCase(""))
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() +
							" not in ('" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "','" + 
								       BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "','" + 
								       BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "') and "
								+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
						selectionArgs = new String[]{aJOB_SN};
					}
					else
					{
						selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and "
								+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() +
										" not in ('" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "','" + 
												       BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "','" + 
												       BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "') and "
								+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
						selectionArgs = new String[]{aForm_type, aJOB_SN};
					}
				}
				break;
		}

		// Only the number of matching rows is used, so the sort order does not affect the result.
		String sortOrder = "";
		Cursor oCursor = queryFormsData(selection, selectionArgs, null, null, sortOrder);		

		int lvCount = oCursor.getCount();

		oCursor.close();

		return lvCount;
	}

	public int deletePiFormsDataByJobSn(String aJob_sn) 
	{
		String whereClause = BaseDBSettings.TbPiFormsDataColumn.PD_job_sn.name() + "=?";
		
		String[] whereArgs = new String[]{aJob_sn};

		// Returns the number of rows deleted; 0 when the job has no rows.
		return database.delete("tb_pi_forms_data", whereClause, whereArgs);		
	}

	/**
	 * The where clause and its arguments are passed through unchanged, so the caller must match
	 * placeholders to arguments; a null clause deletes every row in tb_pi_forms_data.
	 */
	public int deletePiFormsData(String aWhereClause, String[] aWhereArgs) 
	{
		return database.delete("tb_pi_forms_data", aWhereClause, aWhereArgs);		
	}
	
	/**
	 * The limit is always null, so every matching row is returned. The caller owns the returned
	 * Cursor and must close it.
	 */
	public Cursor queryFormDb(boolean aDistinct, String aSelection, String[] aSelectionArgs
			, String aGroupBy, String aHaving, String aOrderBy) 		
	{
		String[] columns = {BaseDBSettings.TbFormDbColumn.DB_form_id.name(),
        		BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name(),
        		BaseDBSettings.TbFormDbColumn.DB_form_name.name(),
        		BaseDBSettings.TbFormDbColumn.DB_update_time.name(),
        		BaseDBSettings.TbFormDbColumn.DB_status.name()};
		
		return database.query(aDistinct, "tb_form_db", columns, 
				aSelection, aSelectionArgs, aGroupBy, aHaving, aOrderBy, null);
	}
	
	/**
	 * True when at least one trace note has this trace sn.
	 */
	public boolean hasTraceNote(String aTraceSn) 
	{
	    String selection = BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name() + "=?";
		String[] selectionArgs = {aTraceSn};
		
		Cursor oCursor = queryTaskTraceNotes(selection, selectionArgs, null, null, null);
		
		boolean lvHasTraceNote = oCursor.getCount() > 0;
		oCursor.close();
		
		return lvHasTraceNote;
	}

	/**
	 * True when at least one job template has this template id.
	 */
	public boolean hasJobTemplate(String aTemplateId) 
	{
	    String selection = BaseDBSettings.TbJobTemplateColumn.JT_template_id.name() + "=?";
		String[] selectionArgs = {aTemplateId};
		
		Cursor oCursor = queryJobTemplates(selection, selectionArgs, null, null, null);
		
		boolean lvHasJobTemplate = oCursor.getCount() > 0;
		oCursor.close();
		
		return lvHasJobTemplate;
	}
	
	/**
	 * True only for a trace note of this job that has status F and app_is_send 'N'; the 'N' is
	 * written into the SQL rather than bound.
	 */
	public boolean hasUnsentTraceNote(String aJob_sn) 
	{
	    String selection = BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=?  and "
	    					+ BaseDBSettings.TbTaskTracenoteColumn.TT_job_status.name()	+ "=? and "
	    					+ BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'";
		String[] selectionArgs = {aJob_sn, ItemJobsInfo.JobStatusCode.F.getCode()};

		Cursor oCursor = queryTaskTraceNotes(selection, selectionArgs, null, null, null);

		boolean lvHasTraceNote = oCursor.getCount() > 0;
		oCursor.close();

		return lvHasTraceNote;
	}

	/**
	 * Returns null when no row has this extend id; otherwise only the first matching row is
	 * mapped, by column position.
	 */
	public ItemAppExtendDB findAppExtendDB(String aDb_extend_id) 
	{
	    String selection = BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + " = ? ";
		String[] selectionArgs = {aDb_extend_id};
		
		Cursor oCursor = queryDbVersion(selection, selectionArgs, null, null, null);
		
		ItemAppExtendDB oItem = null;
		if (oCursor.getCount()>0)
		{
			oCursor.moveToFirst();

			oItem = new ItemAppExtendDB();
			
			oItem.setDb_extend_id(oCursor.getString(0));
			oItem.setDb_ver(oCursor.getString(1));
			oItem.setDb_ver_new(oCursor.getString(2));
			oItem.setUpdate_time(oCursor.getString(3));
			oItem.setUpdate_status(oCursor.getString(4));
			oItem.setErr_msg(oCursor.getString(5));
			oItem.setLast_sync_dttm(oCursor.getString(6));
			oItem.setLast_sync_dttm_new(oCursor.getString(7));
			oItem.setLast_sync_update_status(oCursor.getString(8));
		}
		oCursor.close();
		
		return oItem;
	}

	/**
	 * Sets app_isSendFail to "Y" or "N" on the row with the given form key and returns the number
	 * of rows updated, which is 0 when no row matches.
	 */
	public int setFormsDataSendFail(ItemAppFormKey aAppFormKey, boolean aSetFail) 
	{
		ContentValues lvUpdateValues = new ContentValues();
		if(aSetFail)
			lvUpdateValues.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), "Y");
		else
			lvUpdateValues.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), "N");
		
		String whereClause = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and "
				+ BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and "
				+ BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? ";
		
		String[] whereArgs = {aAppFormKey.getForm_sn(), aAppFormKey.getForm_id()
				, aAppFormKey.getReply_user_id()}; 

		return database.update("tb_forms_data", lvUpdateValues, whereClause, whereArgs);
	}
	
	/**
	 * Sets the customer name on every task master row with the matching customer code.
	 */
	public boolean updateJobCustsData(List<ItemCustsInfo> aItemCustsInfo) 
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".updateJobCustsData", 
				 "size=" + aItemCustsInfo.size());
		
		// All updates share one transaction. If any update throws, setTransactionSuccessful is
		// never reached, so endTransaction rolls back every earlier update in the batch and the
		// method returns false.
		database.beginTransaction();
		try {
			// An empty list commits an empty transaction and returns true.
			for (int i=0; i<aItemCustsInfo.size(); i++)
			{
				ItemCustsInfo oItem = aItemCustsInfo.get(i);
				
				ContentValues lvUpdateValues = new ContentValues();
				
				lvUpdateValues.put(BaseDBSettings.TbTaskMasterColumn.TM_cust_name.name(), oItem.getCust_name());
				
				String whereClause = BaseDBSettings.TbTaskMasterColumn.TM_cust_code.name() + "=?";
				
				String[] whereArgs = {oItem.getCust_code()}; 
				
				database.update("tb_task_master", lvUpdateValues, whereClause, whereArgs);	
			}
			
			database.setTransactionSuccessful();
			
		} catch (Exception e) {
			return false;
		} finally {
			database.endTransaction();
		}
		
		return true;
	}
	
	public List<ItemJobForm> listWaitingJobForms(String aJob_sn) {

	    List<ItemJobForm> oListItemJobForm = new ArrayList<ItemJobForm>();

	    String selection = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=?  and "
							+ BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "=?";
		String[] selectionArgs = {aJob_sn, BaseDBSettings.FormsDataAppStatus.Wait.getCode()};

		// Each row is mapped the same way as in findJobForm, except that columns 12 and 13 are not
		// copied.
		Cursor oCursor = queryJobForms(selection, selectionArgs, null, null, null);		
        
        // An empty result gives an empty list, never null.
        if (oCursor.getCount() != 0)
        {
            oCursor.moveToFirst();
            int i = 0;

            while (i < oCursor.getCount())
            {
                ItemJobForm oItem = new ItemJobForm();
                
                oItem.setJob_sn(oCursor.getString(0));
                oItem.setForm_id(oCursor.getString(1));
                oItem.setRequired(oCursor.getString(2));
                oItem.setDefault_value(ItemJobFormDefaultValue.convStringToList(oCursor.getString(3)));
                oItem.setApp_value(ItemJobFormValue.convStringToList(oCursor.getString(4)));
                oItem.setIsFinish(oCursor.getString(6));
                oItem.setBpm_flow_id(oCursor.getInt(7));
                oItem.setApp_isSendFail(oCursor.getString(8));
                oItem.setReply_code(oCursor.getString(9));
                oItem.setAssign_data(ItemAssign_data.convStringToList(oCursor.getString(10)));
                oItem.setCalc_info(ItemCalcInfo.convStringToItem(oCursor.getString(11)));
                
                oListItemJobForm.add(oItem);
                oCursor.moveToNext();
                i++;
            }
        }
		oCursor.close();
		
		return oListItemJobForm;
	}

	/**
	 * Moves every system alarm in the set state back to wait; alarms in any other state are left
	 * unchanged.
	 */
	public void resetSysAlarmStatus() {
        ContentValues lvUpdateValues = new ContentValues();
        lvUpdateValues.put(BaseDBSettings.TbAlarmSysDataColumn.AS_status.name(), ItemAppAlarmSys.SysAlarmStatus.wait.getCode());
        
        String whereClause = BaseDBSettings.TbAlarmSysDataColumn.AS_status.name() + "=?";
        
        String[] whereArgs = {ItemAppAlarmSys.SysAlarmStatus.set.getCode()}; 
        
        updateAlarmSysData(lvUpdateValues, whereClause, whereArgs);
	}

}
