package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoAddr;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoEAcct;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoPhone;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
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
     * Writes through the given db rather than the helper's own field. The insert result is not
     * checked, so a failed insert passes silently.
     */
    public void insertDbVersion(SQLiteDatabase db, ItemAppExtendDB itemDbVer) {
        ContentValues cv = new ContentValues();

        cv.put(BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name(), itemDbVer.getDb_extend_id());
        cv.put(BaseDBSettings.TbDbVersionColumn.DV_db_ver.name(), itemDbVer.getDb_ver());
        cv.put(BaseDBSettings.TbDbVersionColumn.DV_db_ver_new.name(), itemDbVer.getDb_ver_new());
        cv.put(BaseDBSettings.TbDbVersionColumn.DV_update_time.name(), itemDbVer.getUpdate_time());
        cv.put(BaseDBSettings.TbDbVersionColumn.DV_update_status.name(), itemDbVer.getUpdate_status());
        cv.put(BaseDBSettings.TbDbVersionColumn.DV_err_msg.name(), itemDbVer.getErr_msg());
        cv.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm.name(), itemDbVer.getLast_sync_dttm());
        cv.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm_new.name(), itemDbVer.getLast_sync_dttm_new());
        cv.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name(), itemDbVer.getLast_sync_update_status());

        //寫入
        db.insert("tb_db_version", null, cv);
    }

    /**
     * Returns the number of rows removed, 0 when no attachment has this file_id.
     */
    public int deleteAttachFile(String file_id) {
        String where = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";

        int deleteCount = database.delete("tb_attachfile", where, new String[]{file_id});

        return deleteCount;
    }

    /**
     * strWhere and params go straight to SQLiteDatabase.delete. A null strWhere deletes every row
     * of tb_task_tracenote.
     */
    public int deleteTaskTraceNotes(String strWhere, String[] params) {
            return database.delete("tb_task_tracenote", strWhere, params);
    }

    public Cursor queryTaskCustInfo(String strWhere, String[] params,
                                       String groupBy, String having,
                                       String orderBy) {
        // The order of this array fixes the cursor column indexes. getCustInfoByCode reads them by
        // position 0 to 21, so inserting or reordering a column here shifts every value it reads.
        String[] columns = new String[]{
                BaseDBSettings.TbTaskCustinfoColumn.TC_cust_code.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_cust_name.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_cust_type.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_cust_memo.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_phones.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_e_accounts.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_addresses.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_id.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_name.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_cust_type_ids.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_group_id.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_group_name.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_contact.name(),
                BaseDBSettings.TbTaskCustinfoColumn.TC_cust_sales_name.name(),
                        BaseDBSettings.TbTaskCustinfoColumn.TC_cust_taxid.name(),
                        BaseDBSettings.TbTaskCustinfoColumn.TC_cust_tel.name(),
                        BaseDBSettings.TbTaskCustinfoColumn.TC_cust_fax.name(),
                        BaseDBSettings.TbTaskCustinfoColumn.TC_cust_address.name(),
                        BaseDBSettings.TbTaskCustinfoColumn.TC_cust_bill_address.name(),
                        BaseDBSettings.TbTaskCustinfoColumn.TC_cust_phones.name(),
                        BaseDBSettings.TbTaskCustinfoColumn.TC_cust_email.name(),
                        BaseDBSettings.TbTaskCustinfoColumn.TC_cust_mobilephone.name(),
        };


        Cursor cursor = database.query("tb_task_custinfo",
                columns, strWhere, params, groupBy, having, orderBy);

        return cursor;
    }

    /**
     * Returns the column 0 string of every task row, not ItemJobsInfo objects. An empty table
     * gives an empty list.
     */
    public List listJobSns() {
        List lstItemJobsInfos = new ArrayList();
        ItemJobsInfo _itemJobsInfo;

        Cursor cursor = queryTaskMaster(null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                _itemJobsInfo = new ItemJobsInfo();

                lstItemJobsInfos.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return lstItemJobsInfos;
    }

    /**
     * Synchronized, and the whole batch is one transaction. Any exception rolls back every form in
     * the list and returns false. A null or empty list returns true without opening a transaction.
     */
    public synchronized boolean saveDynamicForms(List dynamicForms) {
        if (dynamicForms == null || dynamicForms.size() == 0) {
            return true;
        }
        database.beginTransaction();
        try {
            for (int i = 0; i < dynamicForms.size(); i++) {
                ContentValues contentValues=new ContentValues();

                contentValues.put(BaseDBSettings.TbFormsColumn.FM_form_id.name(), ((ItemDynamicForm)dynamicForms.get(i)).getForm_id());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_form_name.name(), ((ItemDynamicForm)dynamicForms.get(i)).getForm_name());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_create_user.name(), ((ItemDynamicForm)dynamicForms.get(i)).getCreate_user());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_create_dttm.name(), ((ItemDynamicForm)dynamicForms.get(i)).getCreate_dttm());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_modify_user.name(), ((ItemDynamicForm)dynamicForms.get(i)).getModify_user());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_modify_dttm.name(), ((ItemDynamicForm)dynamicForms.get(i)).getModify_dttm());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_form_data.name(), ItemDynamicGroup.convListToString(((ItemDynamicForm)dynamicForms.get(i)).getGroups()));
                // Every saved form is stored with app_status "F", whatever status the row had
                // before.
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "F");
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_form_type.name(), ((ItemDynamicForm)dynamicForms.get(i)).getForm_type());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_form_logo.name(), ((ItemDynamicForm)dynamicForms.get(i)).getForm_logo());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_form_top.name(), ((ItemDynamicForm)dynamicForms.get(i)).getForm_top());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_form_footer.name(), ((ItemDynamicForm)dynamicForms.get(i)).getForm_footer());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_bpm_flow_id.name(), ((ItemDynamicForm)dynamicForms.get(i)).getBpm_flow_id());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_required_assign_agent.name(), ((ItemDynamicForm)dynamicForms.get(i)).getRequired_assign_agent_toString());
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_required_assign_nodes.name(), ItemRequired_assign_nodes.convListToString(((ItemDynamicForm)dynamicForms.get(i)).getRequired_assign_nodes()));
                contentValues.put(BaseDBSettings.TbFormsColumn.FM_form_attrs.name(), ItemFormAttrs.convListToString(((ItemDynamicForm)dynamicForms.get(i)).getItemFormAttrs()));


                // Each form is upserted by form_id: an existing row is updated in place, otherwise
                // a new one is inserted.
                if (isFormExist(null, ((ItemDynamicForm)dynamicForms.get(i)).getForm_id())) {
                    String strWhere=BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";
                    database.update("tb_forms", contentValues, strWhere, new String[]{((ItemDynamicForm)dynamicForms.get(i)).getForm_id()});
                } else
                    database.insert("tb_forms", null, contentValues);


            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Runs on the caller's db with no transaction of its own. If an exception is thrown part way,
     * earlier writes stay unless the caller's transaction rolls them back, and false is returned.
     * A null list skips the loop, so every row of this trace is deleted.
     */
    public boolean resetTraceNoteAttData(SQLiteDatabase db, String trace_sn, List listTraceNoteAtt){
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetItemTraceNoteAttData");
        try {
            //把NA_app_is_upload改為OLD
            ContentValues cv = new ContentValues();
            // Every attachment of this trace is marked OLD first. The loop below then rewrites the
            // ones still present, and the final delete clears what is left. The three steps must
            // keep this order, or current attachments would be deleted.
            cv.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name(), "OLD");
            db.update("tb_task_noteattach", cv,
                    BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name() + "=?",
                    new String[]{trace_sn});

            //寫入
            if (listTraceNoteAtt != null) {

                ItemTraceNoteAtt itemTraceNoteAtt;

                for (int i = 0; i < listTraceNoteAtt.size(); i++) {

                    itemTraceNoteAtt = ((ItemTraceNoteAtt) listTraceNoteAtt.get(i));

                    ContentValues contentValues = new ContentValues();

                    contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name(), itemTraceNoteAtt.getFile_id());
                    contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_url.name(), itemTraceNoteAtt.getAtt_url());
                    contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_thumbnail.name(), itemTraceNoteAtt.getAtt_thumbnail());
                    contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_desc.name(), itemTraceNoteAtt.getAtt_desc());
                    contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name(), itemTraceNoteAtt.getTrace_sn());
                    contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name(), itemTraceNoteAtt.getApp_is_upload());
                    contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_orderby.name(), itemTraceNoteAtt.getApp_orderby());

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetItemTraceNoteAttData.NA_att_desc=" + itemTraceNoteAtt.getAtt_desc());

                    //如果資料已存在
                    if (existsTaskNoteattach(itemTraceNoteAtt.getFile_id())) {
                        db.update("tb_task_noteattach", contentValues,
                                BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name() + "=?",
                                new String[]{itemTraceNoteAtt.getFile_id()});
                    } else { //如果資料不存在
                        // Path and download flags are written only on insert. An update keeps the
                        // locally stored file path and download state.
                        contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_path.name(), itemTraceNoteAtt.getAtt_path());
                        contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download.name(), itemTraceNoteAtt.getApp_is_download());
                        contentValues.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download_tb.name(), itemTraceNoteAtt.getApp_is_download_tb());

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "insert.content=" + contentValues.toString());
                        db.insert("tb_task_noteattach", null, contentValues);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "insert");
                    }
                }
            }

            // Only rows still marked OLD are removed, meaning attachments of this trace that were
            // absent from listTraceNoteAtt. Rows the loop updated now hold the incoming
            // app_is_upload value. If an item itself carries "OLD", it is deleted here too.
            db.delete("tb_task_noteattach", BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name() + "=?", new String[]{"OLD"});

            return true;
        }catch (Exception e){
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetItemTraceNoteAttData.Exception");

            return false;
        }
    }

    /**
     * A null itemJobForm writes nothing and reports success. appFormKey is built from the form's
     * own job_sn, while updateJobForm receives the job_sn argument.
     */
    public boolean saveJobForm(String job_sn, ItemJobForm itemJobForm, List listItemAppFormData, List listItemAppFormOpt){
        if(itemJobForm==null) return true;

        boolean isSuccess=true;

        database.beginTransaction();
        try {
            //儲存ItemJobForm
            ItemAppFormKey appFormKey;

            try {
                appFormKey = new ItemAppFormKey();
                appFormKey.setForm_id(itemJobForm.getForm_id());
                appFormKey.setForm_sn(itemJobForm.getJob_sn());
                appFormKey.setReply_user_id("");

                updateJobForm(database, job_sn, itemJobForm);
            } catch (Exception e) {
                // Returning from inside the try still runs the finally block. The transaction ends
                // without setTransactionSuccessful, so nothing from this call is committed.
                return false;
            }

            // a failure past this point leaves isSuccess as it was; the transaction is not committed
            try {
                //儲存ItemAppFormData
                if (listItemAppFormData != null && listItemAppFormData.size() > 0)
                    isSuccess = AppUtility.baseDBHelper.saveAppFormData(database, appFormKey, listItemAppFormData);

                //儲存ItemAppFormOpt
                if (listItemAppFormOpt != null && listItemAppFormOpt.size() > 0)
                    isSuccess = AppUtility.baseDBHelper.saveAppFormOpt(database, appFormKey, listItemAppFormOpt);

                // Commit depends only on the last save that ran. With both lists present,
                // isSuccess holds the result of saveAppFormOpt. With neither present, it stays
                // true and the job form update alone is committed.
                if(isSuccess) database.setTransactionSuccessful();
            } catch (Exception e) {
            }
        }
        finally {
            database.endTransaction();
        }

        return isSuccess;
    }

    /**
     * Each call inserts a new version row. There is no update of an existing row.
     */
    public synchronized void saveExtendDb(ItemAppExtendDB itemDbVer) {

        insertDbVersion(database,itemDbVer);
    }

    /**
     * Runs deleteRows against the helper's own database field.
     */
    public int deleteRows2(String strWhere, String[] params) {
        return deleteRows(database, strWhere, params);
    }

    public ItemCustsInfo getCustInfoByCode(String custCode) {
        ItemCustsInfo itemCustsInfo = null;

        Cursor cursor = queryTaskCustInfo(
                BaseDBSettings.TbTaskCustinfoColumn.TC_cust_code.name() + "=?",
                new String[]{custCode},
                null, null, null);

        // When no customer matches, null is returned. When several rows share the code, only the
        // first is used.
        if(cursor.getCount()>0) {
            cursor.moveToFirst();
            itemCustsInfo = new ItemCustsInfo();

            itemCustsInfo.setCust_code(cursor.getString(0));
            itemCustsInfo.setCust_name(cursor.getString(1));
            itemCustsInfo.setCust_type(cursor.getString(2));
            itemCustsInfo.setCust_memo(cursor.getString(3));
            // Phones, e-accounts and addresses are stored as serialized strings and turned back
            // into lists here.
            itemCustsInfo.setPhones(ItemCustsInfoPhone.convStringToList(cursor.getString(4)));
            itemCustsInfo.setE_accounts(ItemCustsInfoEAcct.convStringToList(cursor.getString(5)));
            itemCustsInfo.setAddresses(ItemCustsInfoAddr.convStringToList(cursor.getString(6)));
            itemCustsInfo.setId(cursor.getString(7));
            itemCustsInfo.setName(cursor.getString(8));
            itemCustsInfo.setCust_type_ids(cursor.getString(9));
            itemCustsInfo.setGroup_id(cursor.getString(10));
            itemCustsInfo.setGroup_name(cursor.getString(11));
            itemCustsInfo.setContact(cursor.getString(12));
            itemCustsInfo.setCust_sales_name(cursor.getString(13));
            itemCustsInfo.setCust_taxid(cursor.getString(14));
            itemCustsInfo.setCust_tel(cursor.getString(15));
            itemCustsInfo.setCust_fax(cursor.getString(16));
            itemCustsInfo.setCust_address(cursor.getString(17));
            itemCustsInfo.setCust_bill_address(cursor.getString(18));
            itemCustsInfo.setCust_phones(cursor.getString(19));
            itemCustsInfo.setCust_email(cursor.getString(20));
            itemCustsInfo.setCust_mobilephone(cursor.getString(21));
        }

        cursor.close();

        return itemCustsInfo;
    }

    public boolean isJobRead(String jobSn){
        Cursor cursor = queryTaskMaster(
                BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()+"=?"+" AND "+BaseDBSettings.TbTaskMasterColumn.TM_app_is_read + "=?",
                new String[]{jobSn,"Y"},
                null, null, null);

        // True only when a task row exists with this job_sn and app_is_read equal to "Y". An
        // unknown job_sn gives false.
        boolean isRead=cursor.getCount()>0;

        cursor.close();

        return isRead;
    }

    public List listActiveJobs() {
        List lstItemJobsInfos = new ArrayList();
        ItemJobsInfo _itemJobsInfo;

        // Active means a job status code of P, A or U. Rows with any other status are left out.
        Cursor cursor = queryTaskMaster(
                BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "=? or "+
                BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "=? or "+
                BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "=?",
                new String[]{ItemJobsInfo.JobStatusCode.P.getCode(), ItemJobsInfo.JobStatusCode.A.getCode(),ItemJobsInfo.JobStatusCode.U.getCode()},
                null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                _itemJobsInfo = new ItemJobsInfo();

                // Indexes 0 to 43 rely on the fixed column order returned by queryTaskMaster.
                // Index 24 is not read, so the indexes that follow it are offset by one from the
                // setter sequence.
                _itemJobsInfo.setJob_sn(cursor.getString(0));
                _itemJobsInfo.setJob_id(cursor.getString(1));
                _itemJobsInfo.setCust_code(cursor.getString(2));
                _itemJobsInfo.setCust_name(cursor.getString(3));
                _itemJobsInfo.setJob_location(cursor.getString(4));
                _itemJobsInfo.setJob_loc_lat(cursor.getString(5));
                _itemJobsInfo.setJob_loc_lng(cursor.getString(6));
                _itemJobsInfo.setJob_content(cursor.getString(7));
                _itemJobsInfo.setJob_tags(cursor.getString(8));
                _itemJobsInfo.setHas_schedule(cursor.getString(9));
                _itemJobsInfo.setIs_all_day_job(cursor.getString(10));
                _itemJobsInfo.setJob_dttm_start(cursor.getString(11));
                _itemJobsInfo.setJob_dttm_end(cursor.getString(12));
                _itemJobsInfo.setJob_deadline(cursor.getString(13));
                _itemJobsInfo.setJob_create_dttm(cursor.getString(14));
                _itemJobsInfo.setJob_dttm_start_actual(cursor.getString(15));
                _itemJobsInfo.setJob_dttm_end_actual(cursor.getString(16));
                _itemJobsInfo.setHas_read(cursor.getString(17));
                _itemJobsInfo.setCan_reportback(cursor.getString(18));
                _itemJobsInfo.setAssigned_user_str(cursor.getString(19));
                _itemJobsInfo.setJob_status_code(cursor.getString(20));
                _itemJobsInfo.setJob_status_desc(cursor.getString(21));
                _itemJobsInfo.setTrace_count(cursor.getInt(22));
                _itemJobsInfo.setApp_is_read(cursor.getString(23));
                _itemJobsInfo.setJob_creator(cursor.getString(25));

                // An empty or null job_forms value leaves the field unset. Text that is not valid
                // JSON is ignored the same way, so one bad row does not stop the listing.
                if (cursor.getString(26) != null && !cursor.getString(26).equalsIgnoreCase("")) {
                    try {
                        _itemJobsInfo.setJob_forms(new JSONArray(cursor.getString(26)));
                    } catch (JSONException e) {
                    }
                }

                if (cursor.getString(27) != null && !cursor.getString(27).equalsIgnoreCase("")) {
                    try {
                        _itemJobsInfo.setJob_opt_forms(new JSONArray(cursor.getString(27)));
                    } catch (JSONException e) {
                    }
                }

                _itemJobsInfo.setMy_opt_form_count(cursor.getInt(28));
                _itemJobsInfo.setJob_proc_status_sn(cursor.getString(29));
                _itemJobsInfo.setJob_proc_status_desc(cursor.getString(30));
                _itemJobsInfo.setJob_creator_id(cursor.getString(31));
                // The flow forms list is also given the row's job_sn from column 0.
                _itemJobsInfo.setLstItemFlowforms(ItemFlowforms.convStringToList(cursor.getString(32), cursor.getString(0)));
                _itemJobsInfo.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(cursor.getString(33)));
                _itemJobsInfo.setEqu_code(cursor.getString(34));
                _itemJobsInfo.setEqu_name(cursor.getString(35));
                _itemJobsInfo.setEqu_id(cursor.getString(36));
                _itemJobsInfo.setHas_renew_relation(cursor.getString(37));
                _itemJobsInfo.setContract_id(cursor.getString(38));
                _itemJobsInfo.setContract_code(cursor.getString(39));
                _itemJobsInfo.setRm_start_date(cursor.getString(40));
                _itemJobsInfo.setRm_end_date(cursor.getString(41));
                _itemJobsInfo.setRm_period(cursor.getString(42));
                _itemJobsInfo.setContract_name(cursor.getString(43));
                // From here on, columns are looked up by name. A missing column throws
                // IllegalArgumentException instead of reading a wrong index.
                _itemJobsInfo.setCan_close(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
                _itemJobsInfo.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));

                _itemJobsInfo.setPublinkform_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
                _itemJobsInfo.setPublinkform_unfilled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
                _itemJobsInfo.setPublinkform_filled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));
                // This runs one further lookup per job, so the cost grows with the number of
                // active jobs.
                _itemJobsInfo.setJob_pi_info(getPiRoute(_itemJobsInfo.getJob_sn(), true));

                lstItemJobsInfos.add(_itemJobsInfo);

                cursor.moveToNext();
            }
        }

        cursor.close();

        return lstItemJobsInfos;
    }
}
