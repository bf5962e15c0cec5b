package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefault;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefaultData;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemTaskSortData;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.message.message_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.HashMap;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase database;
	private static final String logTag;
	
	
	/**
	 * Inserts a form row with app status "N". A null or empty name and a null type are left out of
	 * the row, so those columns take their table defaults. A null db falls back to the helper's
	 * own database field, which lets callers already inside a transaction pass their handle.
	 */
	public void insertForm( SQLiteDatabase db, String strForm_id, String strForm_name, String strForm_type, String strForm_category_name, String strForm_status, int iBpm_flow_id ) {
		
		ContentValues cv_insert = new ContentValues();

		cv_insert.put( BaseDBSettings.TbFormsColumn.FM_form_id.name(), strForm_id );
		cv_insert.put( BaseDBSettings.TbFormsColumn.FM_form_status.name(), strForm_status );
		cv_insert.put( BaseDBSettings.TbFormsColumn.FM_app_status.name(), "N" );
		cv_insert.put( BaseDBSettings.TbFormsColumn.FM_bpm_flow_id.name(), iBpm_flow_id );
		cv_insert.put( BaseDBSettings.TbFormsColumn.FM_form_category_name.name(), strForm_category_name );

		if ( (strForm_name != null) && !strForm_name.equalsIgnoreCase("") ) {
			cv_insert.put( BaseDBSettings.TbFormsColumn.FM_form_name.name(), strForm_name );
		}

		if ( strForm_type != null ) {
			cv_insert.put( BaseDBSettings.TbFormsColumn.FM_form_type.name(), strForm_type );
		}

		// insert returns -1 on failure, and that result is discarded, so callers get no sign that
		// a row was not written.
		if ( db == null ) {
			database.insert("tb_forms", null, cv_insert);
		} else {
			db.insert("tb_forms", null, cv_insert);
		}

	}

	/**
	 * Deletes every tb_forms row with this form id. Returns the count deleted, 0 when none match.
	 */
	public int deleteForm( String form_id ) {
		String strWhereClause_deleteForm = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=? ";
		String[] args_deleteForm = { form_id };		
		return database.delete( "tb_forms", strWhereClause_deleteForm, args_deleteForm);
	}
	
    /**
     * Returns an open cursor over tb_alarm_detail_data with a fixed column order. The caller must
     * close it, and index-based reads depend on this order.
     */
    public Cursor queryAlarmDetailData(String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        Cursor resultCursor;
        String tableName = "tb_alarm_detail_data";
        String[] columns = {
        		BaseDBSettings.TbAlarmDetailDataColumn.AD_id.name(),
        		BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name(),
        		BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name(),
        		BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name(),
        		BaseDBSettings.TbAlarmDetailDataColumn.AD_message.name(),
        		BaseDBSettings.TbAlarmDetailDataColumn.AD_param.name(),
        		BaseDBSettings.TbAlarmDetailDataColumn.AD_push_status.name()};

        resultCursor = database.query(tableName, columns, selection,
                selectionArgs, groupBy, having, orderBy);
        return resultCursor;
    }
    
    //根據 form_sn, form_id, reply_user_id取得表單資料值
    public String getFormDataValue(ItemAppFormKey key) {
    	// Returns an empty string when no row matches. If several rows match, only the first is
    	// read.
    	String strFormDataValue = "";
    	String selection = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +
				  		   BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " +
				  		   BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? ";
    	String[] selectionArgs = {key.getForm_sn(), key.getForm_id(), key.getReply_user_id()};
		Cursor cursor = queryFormsData(selection, selectionArgs, null, null, null);	
		if (cursor.getCount()>0) {
    		cursor.moveToFirst();
    		// Column index 18 depends on the column order of queryFormsData. Reordering that
    		// projection would make this read a different field.
    		strFormDataValue = cursor.getString(18);
    	}
		
    	cursor.close();
    	
    	return strFormDataValue;
    }
    
	/**
	 * True when at least one location row matches job_sn, pi_route_sn, and job_pi_list_sn
	 * together.
	 */
	public boolean hasJobPiLoc( ItemJobPiLoc itemPiLoc ) {

        String strWhereClause = BaseDBSettings.TbPiLocColumn.PL_job_sn.name() + "=? AND " +
        						BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name() + "=? AND " +
        						BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name() + "=?";
        String[] strArgs = { itemPiLoc.getApp_job_sn(), itemPiLoc.getApp_pi_route_sn(), itemPiLoc.getJob_pi_list_sn() };
        boolean bHasRow = false;
        Cursor c = queryPiLoc( strWhereClause, strArgs, null, null, null);

        if ( c.getCount() > 0 ) {
        	bHasRow = true;
        }

        c.close();

        return bHasRow;
	}

	/**
	 * Builds a map from job_sn to its sort entry for one date. The rows are ordered by sort_id,
	 * but a HashMap does not keep that order, and a repeated job_sn keeps only the last row read.
	 * Returns an empty map when nothing matches.
	 */
	public HashMap getTaskSortMapByDate( String strDate ) {

		TraceUtility.TraceType ttObj = TraceUtility.TraceType.verbose;
		TraceUtility.traceData( ttObj, logTag, "qryMapTaskSort" );

		HashMap mapResult = new HashMap();

        String strWhereClause = BaseDBSettings.TbTaskSortColumn.TS_date.name() + "=?";
        String[] strArgs = {strDate};

		TraceUtility.traceData( ttObj, logTag, "qryMapTaskSort.strDate="+ strDate );
		TraceUtility.traceData( ttObj, logTag, "qryMapTaskSort.Where="+ strWhereClause );
        Cursor c = querySortTasks( strWhereClause, strArgs, null, null, BaseDBSettings.TbTaskSortColumn.TS_sort_id.name() );

		TraceUtility.traceData( ttObj, logTag, "cursor.getCount()="+ c.getCount() );
        if (c.getCount()> 0) {
            c.moveToFirst();

            for (int row = 0; row < c.getCount(); row++) {
                ItemTaskSortData item = new ItemTaskSortData();

                // Indexes 0 to 2 assume querySortTasks returns date, job_sn, and sort_id in that
                // order.
                item.setSort_date( c.getString(0) );
				item.setSort_job_sn( c.getString(1) );
				item.setSort_id( c.getInt(2) );

				// 以job_sn做為key值
                mapResult.put( item.getSort_job_sn(), item );

				TraceUtility.traceData( ttObj, logTag, "qryMapTaskSort.Sort_date="+ item.getSort_date() );
				TraceUtility.traceData( ttObj, logTag, "qryMapTaskSort.Sort_job_sn="+ item.getSort_job_sn() );
				TraceUtility.traceData( ttObj, logTag, "qryMapTaskSort.iSort_id="+ item.getSort_id() );

                c.moveToNext();
            } // for loop
        }

        c.close();

		TraceUtility.traceData( ttObj, logTag, "qryMapTaskSort.End" );

		return mapResult;
	}
    
    public void updateAlarmStatus(String alarmId, ItemAlarm.AlarmStatus alarmStatus) {
        updateAlarmStatusRecord(database, alarmId, alarmStatus);
    }
    
    /**
     * Updates by ver_id. The return value is the number of rows changed, 0 when no row has that
     * ver_id.
     */
    public int updateJobAddDefault(ItemAppJobAddDefault iaJad) {

        ContentValues cv_update = new ContentValues();

        cv_update.put(BaseDBSettings.TbJobAddDefaultColumn.JD_ver_name.name(), iaJad.getVer_name());
        cv_update.put(BaseDBSettings.TbJobAddDefaultColumn.JD_create_dttm.name(), iaJad.getCreate_dttm());
        cv_update.put(BaseDBSettings.TbJobAddDefaultColumn.JD_modify_dttm.name(), iaJad.getModify_dttm());
        cv_update.put(BaseDBSettings.TbJobAddDefaultColumn.JD_is_default.name(), iaJad.getIs_default());
        cv_update.put(BaseDBSettings.TbJobAddDefaultColumn.JD_data.name(), ItemAppJobAddDefaultData.convItemToString(iaJad.getData()));

        String jobTableName = "tb_job_add_default";
        String WhereClause_update = BaseDBSettings.TbJobAddDefaultColumn.JD_ver_id.name()+"=?";
        String[] args_update = { String.valueOf(iaJad.getVer_id()) };

        return database.update(jobTableName, cv_update, WhereClause_update, args_update);
    }
    
    /**
     * Saves one form reply in a single transaction: the form row (update if its key exists, else
     * insert), then value rows, then assign rows. A null itemFormData writes nothing and still
     * returns true. Both lists are skipped when null or empty.
     */
    public boolean saveFormData(ItemFormData itemFormData, List formValueList, List formAssignList ) {
    	
    	boolean bWriteSuccess = true;
        
        if ( itemFormData == null ) {
        	return bWriteSuccess;
        }        
        		
		//開啟交易
		database.beginTransaction();
		
		try{
			
			ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
			itemAppFormKey.setForm_id( itemFormData.getForm_id() );
			itemAppFormKey.setForm_sn( itemFormData.getForm_sn() );
			itemAppFormKey.setReply_user_id( itemFormData.getReply_user_id() );
			
			//儲存表單資料---Begin---------------------------------------------------------------------------------
			boolean bFormsDataExist = isFormDataExist(itemAppFormKey);
			
			if ( bFormsDataExist ) {
				//如果表單資料已存在,則更新表單資料
				AppUtility.baseDBHelper.updateFormData( database, itemFormData);
			} else {
				//如果表單資料不存在,則新增表單資料
				AppUtility.baseDBHelper.insertFormData(database, itemFormData);
			}
			//儲存表單資料---End---------------------------------------------------------------------------------
			    			
			try {			
		    	//儲存回應值---Begin---------------------------------------------------------------------           	
				if (formValueList != null && formValueList.size() > 0) {
					//如果有回應值欄位資料則儲存至db
					bWriteSuccess = AppUtility.baseDBHelper.saveFormValueList(database, itemAppFormKey, formValueList);
				}
				//儲存回應值---End---------------------------------------------------------------------  	
		    	
		    	
		    	//儲存指派資訊資料---Begin---------------------------------------------------------------------           	
				if (formAssignList != null && formAssignList.size() > 0) {
					//如果有指派資訊資料則儲存至db
					bWriteSuccess = AppUtility.baseDBHelper.saveFormAssignList(database, itemAppFormKey, formAssignList);
				}
				//儲存指派資訊資料---End---------------------------------------------------------------------  		    	
		    	
				//db資料處理transaction成功
				if ( bWriteSuccess ) {
					// Commit happens only if the last list save reported success. A failed value
					// save followed by a successful assign save still commits, because the assign
					// result overwrites the flag.
					database.setTransactionSuccessful();
				}
	            
			}catch(Exception e2){

	        }
		
		}catch(Exception e){
			// An exception in the form row step returns false. An exception in the list steps is
			// swallowed by the inner catch, so the method returns true but nothing is committed.
			bWriteSuccess = false;
        }finally{
			// 結束Transaction
			database.endTransaction();
        }
		
		return bWriteSuccess;
    	
    }
    
    /**
     * Takes the db handle so the delete can run inside a caller's transaction. A null where clause
     * deletes every row in the table.
     */
    public int deleteJobAddDefaultInDb( SQLiteDatabase db, String where, String[] args ) {
    	return db.delete("tb_job_add_default",where,args);
    }

    /**
     * Returns an open cursor with timestamp, datetime, status, and alarmid, in that order. The
     * caller must close it.
     */
    public Cursor queryAlarmSysData(String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        Cursor resultCursor;
        String tableName = "tb_alarm_sys_data";
        String[] columns = {
        		BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name(),
        		BaseDBSettings.TbAlarmSysDataColumn.AS_datetime.name(),
        		BaseDBSettings.TbAlarmSysDataColumn.AS_status.name(),
        		BaseDBSettings.TbAlarmSysDataColumn.AS_alarmid.name()};

        resultCursor = database.query(tableName, columns, selection,
                selectionArgs, groupBy, having, orderBy);
        return resultCursor;
    }
    
    //取得表單名稱，表單無效時回傳空字串
    public String getValidFormName(String strFormId) {
		String strFormName = "";
		String strWhereClause_queryForm = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";
		String[] args_queryForm = {strFormId};
		Cursor cursor = queryForms(strWhereClause_queryForm, args_queryForm, null, null, null);
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
            // Indexes 5 and 6 depend on the column order of queryForms.
            strFormName = cursor.getString(5);
            if(!hasItemIdAndType(cursor.getString(6))){
				strFormName = "";
			}
    	}
		
    	cursor.close();
    	
    	return strFormName;
    }
    
    /**
     * True when any route row exists for this job_sn.
     */
    public boolean hasPiRouteForJob(String strAppJobSn) {

        String strWhereClause = BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + "=?";
        String[] strArgs = {strAppJobSn};
        boolean bHasRoute = false;
        Cursor c = queryPiRoute( strWhereClause, strArgs, null, null, null);

        if ( c.getCount() > 0 ) {
            bHasRoute = true;
        }

        c.close();

        return bHasRoute;
    }

	/**
	 * Passes an empty string as the third argument of queryMsgList.
	 */
	public List getMessageListForItem( String strMsgId, message_list.MsgDrawerItem item ) {

    	return queryMsgList( strMsgId, item, "" );
    }

	/**
	 * Sets the working status for the warn row with this data id. The update count is ignored.
	 */
	public void updateAttendWarnStatus(String strId, String strAppAtFlag) {

		ContentValues cvUpdate = new ContentValues();

		cvUpdate.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), strAppAtFlag);

		String whereClause = BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name() + "=?";
		String[] args = {strId};

		database.update("tb_attend_warn", cvUpdate, whereClause, args);
	}
    
    /**
     * Updates the row for (key, form id) in tb_job_forms through the given db handle, so it can
     * share a caller's transaction. The job_sn column is rewritten with the same key used in the
     * WHERE clause.
     */
    public void updateJobForm(SQLiteDatabase db, String key, ItemJobForm iaJob) {
    	
    	ContentValues cv_form_update = new ContentValues();
		
    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(), key );
    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_form_id.name(), iaJob.getForm_id() );
    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_required.name(), iaJob.getRequired() );
    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_default_value.name(), ItemJobFormDefaultValue.convListToString(iaJob.getDefault_value()) );
    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_app_value.name(), ItemJobFormValue.convListToString(iaJob.getApp_value()) );

		//若有未送交之點動作，則不蓋掉表單的app_status
		if(!hasUnsentTraceNote(key)){
			cv_form_update.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
		}

    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name(), iaJob.getIsFinish() );

		//bpm_flow_id為-1時，只在沒有回填資料時才更新
    	if (iaJob.getBpm_flow_id() == -1) {
    		if (iaJob.getApp_value() == null || iaJob.getApp_value().size() == 0)
    			cv_form_update.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), iaJob.getBpm_flow_id());
    	} else{
			cv_form_update.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), iaJob.getBpm_flow_id());
		}

		cv_form_update.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), iaJob.getApp_isSendFail());
		
		cv_form_update.put(BaseDBSettings.TbJobFormsColumn.JF_reply_code.name(), iaJob.getReply_code());

    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_assign_data.name(), ItemAssign_data.convListToString(iaJob.getAssign_data()) );
    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_calc_info.name(), ItemCalcInfo.convItemToString(iaJob.getCalc_info()) );
    	//更新表單modify_dttm
    	cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name(), iaJob.getForm_modify_dttm() );

		cv_form_update.put( BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name(), iaJob.getRelation_custcode() );

		String jobFormTableName = "tb_job_forms";
		String WhereClause_jobForm_update = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name()+"=? and "+BaseDBSettings.TbJobFormsColumn.JF_form_id.name()+"=? ";
		String[] args_jobForm_update = { key, iaJob.getForm_id() };

		db.update(jobFormTableName, cv_form_update, WhereClause_jobForm_update, args_jobForm_update );
    	
    }
    
    /**
     * Same flow as saveFormData, but it also saves the trace note in the same transaction. The key
     * here also carries job_sn and trace_sn, and the existence check is hasFormDataByKey, not
     * isFormDataExist.
     */
    public boolean saveFormDataWithTrace(ItemFormData itemFormData, List formValueList, List formAssignList ,ItemTraceNote itemTraceNote ) {
    	
    	boolean bWriteSuccess = true;
        
        if ( itemFormData == null ) {
        	return bWriteSuccess;
        }        
        		
		//開啟交易
		database.beginTransaction();
		
		try{
			
			ItemAppFormKey itemAppFormKey = new ItemAppFormKey();
			itemAppFormKey.setForm_id( itemFormData.getForm_id() );
			itemAppFormKey.setForm_sn( itemFormData.getForm_sn() );
			itemAppFormKey.setReply_user_id( itemFormData.getReply_user_id() );
			itemAppFormKey.setJob_sn( itemFormData.getJob_sn() );
			itemAppFormKey.setTrace_sn( itemFormData.getTrace_sn() );
			
			//儲存表單資料---Begin---------------------------------------------------------------------------------
			boolean bFormsDataExist = hasFormDataByKey(itemAppFormKey);
			
			if ( bFormsDataExist ) {
				//如果表單資料已存在,則更新表單資料
				AppUtility.baseDBHelper.updatePiFormData( database, itemFormData);
			} else {
				//如果表單資料不存在,則新增表單資料
				AppUtility.baseDBHelper.insertPiFormsData(database, itemFormData);
			}
			//儲存表單資料---End---------------------------------------------------------------------------------
			    			
			try {			
		    	//儲存回應值---Begin---------------------------------------------------------------------           	
				if (formValueList != null && formValueList.size() > 0) {
					//如果有回應值欄位資料則儲存至db
					bWriteSuccess = AppUtility.baseDBHelper.saveFormValueList(database, itemAppFormKey, formValueList);
				}
				//儲存回應值---End---------------------------------------------------------------------  	
		    	
		    	
		    	//儲存指派資訊資料---Begin---------------------------------------------------------------------           	
				if (formAssignList != null && formAssignList.size() > 0 && bWriteSuccess ) {
					//如果有指派資訊資料則儲存至db
					bWriteSuccess = AppUtility.baseDBHelper.saveFormAssignList(database, itemAppFormKey, formAssignList);
				}
				//儲存指派資訊資料---End---------------------------------------------------------------------
		    	
		    	//儲存點動作
				if(bWriteSuccess){
					// The trace note is saved only if the earlier list saves succeeded. Its result
					// then decides whether the whole transaction commits.
					bWriteSuccess = AppUtility.baseDBHelper.saveItemTraceNote(itemTraceNote,database );
				}
		    	
		    	
				//db資料處理transaction成功
				if ( bWriteSuccess ) {
					database.setTransactionSuccessful();
				}
	            
			}catch(Exception e2){

	        }
		
		}catch(Exception e){
			// As in saveFormData, an exception in the list or trace steps lands in the inner empty
			// catch. The return value then stays at its last setting while the transaction rolls
			// back.
			bWriteSuccess = false;
        }finally{
			// 結束Transaction
			database.endTransaction();
        }
		
		return bWriteSuccess;
    	
    }

    /**
     * Runs on the helper's own database. A null where deletes all default entries.
     */
    public int deleteJobAddDefault(String where, String[] args){
    	return deleteJobAddDefaultInDb(database,where,args);
    }

    /**
	 * 
     * 查詢tb_announcement
     * 
	 * @param selection 查詢條件
	 * @param selectionArgs 查詢參數
     * @return Cursor
	 * 
     */
    public Cursor queryAnnouncement(String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        Cursor resultCursor;
        String tableName = "tb_announcement";
        String[] columns = {
        		BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_type.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_priority.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_msg_subject.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_place.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_allday.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_start_dttm.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_end_dttm.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_contact.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_content.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_survey_reply.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_is_return.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_read_return.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_attachment.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_msg_timezone.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name(),
        		BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name(),
        		};

        resultCursor = database.query(tableName, columns, selection,
                selectionArgs, groupBy, having, orderBy);
        return resultCursor;
    }
	
	/**
	 * Unlike getValidFormName, this skips the validity check and selects only the name column, so
	 * index 0 is that name. Returns an empty string when no row matches.
	 */
	public String getFormName(String strFormId) {
    	
    	String strFormName = "";
    	
    	String strWhereClause_queryForm = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=? ";
		String[] args_queryForm = {strFormId};
		String[] strColumnNames = {BaseDBSettings.TbFormsColumn.FM_form_name.name()};		
		Cursor cursor = database.query("tb_forms", strColumnNames, strWhereClause_queryForm, args_queryForm, null, null, null);
		
		if (cursor.getCount()>0) {
    		cursor.moveToFirst();
			strFormName = cursor.getString(0); //	FM_form_name
    	}    	
    	
    	cursor.close();
    	
    	return strFormName;
    }

    /**
     * True when any task row has this guid.
     */
    public boolean hasMTaskByGuid(String strGuid) {

        String strWhereClause = BaseDBSettings.TbMTaskColumn.TA_guid.name() + "=?";
        String[] strArgs = {strGuid};
        boolean bHasTask = false;
        Cursor c = queryMTask( strWhereClause, strArgs, null, null, null);

        if ( c.getCount() > 0 ) {
            bHasTask = true;
        }

        c.close();

        return bHasTask;
    }
}
