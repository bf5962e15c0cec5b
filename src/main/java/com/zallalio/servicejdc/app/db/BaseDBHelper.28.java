package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefault;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefaultData;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BaseDBHelper extends SQLiteOpenHelper {
    private static final String logTag;
    private SQLiteDatabase database;

    //region 上傳的表單(tb_forms_data)
    public void insertFormData(SQLiteDatabase db, ItemFormData iData) {
        ContentValues param = new ContentValues();
        param.put(BaseDBSettings.TbFormsDataColumn.FD_form_sn.name(), iData.getForm_sn()); //表單作答序號
        param.put(BaseDBSettings.TbFormsDataColumn.FD_form_id.name(), iData.getForm_id()); //表單代碼
        param.put(BaseDBSettings.TbFormsDataColumn.FD_required.name(), iData.getRequired()); //是否必填
        param.put(BaseDBSettings.TbFormsDataColumn.FD_default_value.name(), ItemJobFormDefaultValue.convListToString(iData.getDefault_value())); //預設值
        param.put(BaseDBSettings.TbFormsDataColumn.FD_app_value.name(), ItemJobFormValue.convListToString(iData.getApp_value())); //APP作答的內容
        // A null or empty status is stored as Finish, so every inserted row has a status.
        if (iData.getApp_status() == null || iData.getApp_status().isEmpty()) {
            param.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode()); //APP作答的狀態
        } else {
            param.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), iData.getApp_status()); //APP作答的狀態
        }
        param.put(BaseDBSettings.TbFormsDataColumn.FD_app_isFinish.name(), iData.getIsFinish()); //APP作答是否完成
        param.put(BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name(), iData.getReply_user_id()); //回應人員 id
        param.put(BaseDBSettings.TbFormsDataColumn.FD_reply_id.name(), iData.getReply_id()); //回應人員代碼
        param.put(BaseDBSettings.TbFormsDataColumn.FD_reply_user_name.name(), iData.getReply_user_name()); //回應人員姓名
        param.put(BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name(), iData.getReply_dttm()); //回應時間
        param.put(BaseDBSettings.TbFormsDataColumn.FD_form_type.name(), iData.getForm_type()); //表單類型
        param.put(BaseDBSettings.TbFormsDataColumn.FD_job_sn.name(), iData.getJob_sn());
        // The flow id is boxed because ContentValues takes an Integer object here.
        param.put(BaseDBSettings.TbFormsDataColumn.FD_bpm_flow_id.name(), Integer.valueOf(iData.getBpm_flow_id()));
        param.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), iData.getApp_isSendFail());
        param.put(BaseDBSettings.TbFormsDataColumn.FD_reply_code.name(), iData.getReply_code()); //回應狀態
        param.put(BaseDBSettings.TbFormsDataColumn.FD_assign_data.name(), ItemAssign_data.convListToString(iData.getAssign_data())); //轉派人員
        param.put(BaseDBSettings.TbFormsDataColumn.FD_calc_info.name(), ItemCalcInfo.convItemToString(iData.getCalc_info())); //進入提交表單到結束的計算資訊
        param.put(BaseDBSettings.TbFormsDataColumn.FD_modify_dttm.name(), iData.getForm_modify_dttm()); //表單更新時間
        param.put(BaseDBSettings.TbFormsDataColumn.FD_relation_custcode.name(), iData.getRelation_custcode()); //關聯客戶代碼
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Insert_TbFormsData.content=" + param.toString());
        // The row id returned by insert is not checked; a failed insert returns -1 and goes
        // unnoticed here.
        db.insert("tb_forms_data", null, param);
    }

    //endregion

    //region 新增預設單頭
    public void insertJobAddDefault(SQLiteDatabase db, ItemAppJobAddDefault iData) {
        ContentValues param = new ContentValues();
        param.put(BaseDBSettings.TbJobAddDefaultColumn.JD_ver_name.name(), iData.getVer_name()); //版本名稱
        param.put(BaseDBSettings.TbJobAddDefaultColumn.JD_create_dttm.name(), iData.getCreate_dttm()); //新增時間
        param.put(BaseDBSettings.TbJobAddDefaultColumn.JD_modify_dttm.name(), iData.getModify_dttm()); //上次修改時間
        // The default flag is stored as an Integer column value.
        param.put(BaseDBSettings.TbJobAddDefaultColumn.JD_is_default.name(), Integer.valueOf(iData.getIs_default())); //是否為預設
        param.put(BaseDBSettings.TbJobAddDefaultColumn.JD_data.name(), ItemAppJobAddDefaultData.convItemToString(iData.getData())); //JD_data
        // The return value of insert is ignored here as well.
        db.insert("tb_job_add_default", null, param);
    }

    //endregion

    //region 基本代碼(tb_basecode)
    public int deleteBaseCodes(SQLiteDatabase db, ItemAppBaseCode.BaseCodeType eType) {
        // Removes every base code of the given type and returns the number of rows deleted.
        return deleteBaseCode(db, BaseDBSettings.TbBasecodeColumn.BC_code_type.name() + " = ?", new String[]{eType.getCode()});
    }

    public int deleteFormsData(String whereSel, String[] args) {
        return deleteBaseCode(database, whereSel, args);
    }

    /***預設常用語設定***/
    public int setAidFavorite(String at_id, boolean isFav) {
        ContentValues params = new ContentValues();
        if (isFav) //常用
            params.put(BaseDBSettings.TbAidTextColumn.AT_favorite.name(), "Y");
        else //不常用
            params.put(BaseDBSettings.TbAidTextColumn.AT_favorite.name(), "N");
        // Returns the number of rows changed, which is 0 when no text has that id.
        return database.update("tb_aid_text", params, BaseDBSettings.TbAidTextColumn.AT_id.name() + "=?",
                new String[]{at_id});
    }

    /***取得本地常用語及其常用設定***/
    public HashMap getAidTexts(ItemAid.eAidType eType) {
        HashMap result = new HashMap();
        // Only texts from the server with the requested type are read; an empty result gives an
        // empty map, never null.
        Cursor cu = queryAidTexts(BaseDBSettings.TbAidTextColumn.AT_from.name() + "=? and " + BaseDBSettings.TbAidTextColumn.AT_type.name() + "=?", new String[]{ItemAid.eAidFrom.server.name(), eType.name()}, null, null, null);
        if (cu.getCount() != 0) {
            cu.moveToFirst();
            for (int i = 0; i < cu.getCount(); i++) {
                // Column 3 is the map key and only the first row for a key is kept; later rows
                // with the same key are skipped, so row order decides which favorite flag wins.
                if (!result.containsKey(cu.getString(3))) {
                    String favorite = cu.getString(5);
                    // A missing favorite flag is stored as "N", so callers only ever see "Y" or
                    // "N" for a row that came back.
                    if (favorite == null) {
                        favorite = "N";
                    }
                    result.put(cu.getString(3), favorite);
                }
                cu.moveToNext();
            }
        }
        // The cursor is closed on the normal path only; an exception while reading would leave it
        // open.
        cu.close();
        return result;
    }

    //endregion

    //region 工單管理(tb_task_master)
    public Cursor queryTaskMasters(String whereStr, String[] args, String groupStr, String havingStr, String orderStr) {
        String[] SelAll = new String[]{
                BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_id.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_cust_code.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_cust_name.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_location.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_loc_lat.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_loc_lng.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_content.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_tags.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_has_schedule.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_is_all_day_job.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_deadline.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_create_dttm.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end_actual.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_has_read.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_can_reportback.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_assigned_user_str.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_trace_count.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_app_is_read.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_app_status_order.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_creator.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_forms.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_opt_forms.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_my_opt_form_count.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_sn.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_desc.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_creator_id.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_flowforms.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_job_forms_uploaded.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_equ_code.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_equ_name.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_equ_id.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_has_renew_relation.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_contract_id.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_contract_code.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_rm_start_date.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_rm_end_date.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_rm_period.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_contract_name.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_can_close.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_priority.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name(),
                BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name()
        };
        // The caller owns the returned cursor and must close it.
        return database.query("tb_task_master", SelAll, whereStr, args, groupStr, havingStr, orderStr);
    }

    //endregion

    //region 排程設定(tb_atd_warn)
    public void updateAlarmStatus(SQLiteDatabase db, String jobSn, ItemAlarm.AlarmStatus eStatus, boolean isReset) {
        ContentValues param = new ContentValues();
        param.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), eStatus.name());
        String whereSel;
        // The flag only chooses which column the value is matched against; the status written is
        // the same either way.
        if (isReset)
            whereSel = BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name() + "=?";
        else
            whereSel = BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time.name() + "=?";
        db.update("tb_atd_warn", param, whereSel, new String[]{jobSn});
    }

    public ItemAlarm getAlarmByJobSn(String jobSn) {
        // Null is returned when no alarm exists for the job serial.
        ItemAlarm rResult = null;
        Cursor cu = queryAlarms(BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + "=?", new String[]{jobSn}, null, null, null);
        if (cu.getCount() != 0) {
            cu.moveToFirst();
            rResult = new ItemAlarm();
            // Only the first matching row is used. The id is parsed from its string form, so a
            // null or non-numeric id throws NumberFormatException.
            rResult.setAmID(Integer.valueOf(cu.getString(0)));
            rResult.setAmJobSn(cu.getString(1));
            rResult.setAmJobTime(cu.getString(2));
            rResult.setAmStatus(cu.getString(3));
        }
        cu.close();
        return rResult;
    }

    //endregion

    //region 同步工單附件(tb_form_use) ->提交頁:tbFormsData
    public boolean syncFormDb(JSONArray aExtends, String strFormId, String formName) {
        if (aExtends != null && aExtends.length() != 0) {
            List<ItemAppExtendDB> rResult = new ArrayList<>();
            // The name is looked up only when none was passed; it is used only when a new form
            // entry is created below.
            if (isNullOrEmpty(formName))
                formName = getFormName(strFormId);
            ItemAppFormUseDB iData = getFormUseDb(strFormId);
            if (iData != null) { //改更新tbFormUseDb
                try {
                    for (int i = 0; i < aExtends.length(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncTbFormDb.aExtend_id =" + aExtends.getString(i));
                        // Blank ids are skipped. Ids with no local record get a new record marked
                        // WaitDownload, saved before it is added, so the list holds both existing
                        // and new attachments.
                        if (!isNullOrEmpty(aExtends.getString(i))) { //該工單附件id有值
                            ItemAppExtendDB extend = findAppExtendDB(aExtends.getString(i));
                            if (extend == null) { //沒有該附件id
                                extend = new ItemAppExtendDB();
                                extend.setDb_extend_id(aExtends.getString(i)); //把附件id填入該物件
                                extend.setUpdate_status(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode()); //準備下載
                                saveExtendDb(extend);
                            }
                            rResult.add(extend);
                        }
                    }
                    // An existing form entry is rewritten with the full attachment list, so ids
                    // absent from the array drop out of it.
                    iData.setDb_extend_id(rResult);
                    replaceFormDbs(iData);
                    return true;
                } catch (JSONException exp) {
                    return false;
                }
            } else { //新增至tbFormUseDb
                iData = new ItemAppFormUseDB();
                iData.setForm_id(strFormId);
                iData.setForm_name(formName);
                // A newly created form entry always starts in the finish status.
                iData.setStatus(ItemAppFormUseDB.emStatus.finish.getCode());
                try {
                    for (int i = 0; i < aExtends.length(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncTbFormDb.aExtend_id =" + aExtends.getString(i));
                        if (!isNullOrEmpty(aExtends.getString(i))) { //該工單附件id有值
                            ItemAppExtendDB extend = findAppExtendDB(aExtends.getString(i));
                            if (extend == null) { //沒有該附件id
                                extend = new ItemAppExtendDB();
                                extend.setDb_extend_id(aExtends.getString(i)); //把附件id填入該物件
                                extend.setUpdate_status(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode()); //準備下載
                                saveExtendDb(extend);
                            }
                            rResult.add(extend);
                        }
                    }
                    iData.setDb_extend_id(rResult);
                    saveFormDbExtends(iData);
                    return true;
                } catch (JSONException exp) {
                    return false;
                }
            }
        } else {
            // A null or empty attachment array deletes the form entry and returns false, so false
            // means either nothing to sync or a JSON read failure, and true only that a record was
            // written.
            deleteFormDb(strFormId);
            return false;
        }
    }

    public boolean hasRemovedForm(String jobSN, String strFormId) {
        boolean result = false;
        Cursor cu = queryJobForms(BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? and " + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "=? ",
                new String[]{jobSN, strFormId, BaseDBSettings.FormsDataAppStatus.Remove.getCode()}, null, null, null);
        // Any matching row counts, so one Remove entry for the job and form is enough to report it
        // as removed.
        if (cu.getCount() > 0)
            result = true;
        cu.close();
        return result;
    }

    //endregion

    /***
     * 取得待上傳的表單資料 List<ItemFormData>
     * @param eSortType 排序方式
     */
    public List getFormDataList(BaseDBSettings.TbFormsDataOrder eSortType) {
        List rResult = new ArrayList();
        String orderStr;
        String whereStr = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and ("
                + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?)";
        // The empty string makes the first condition drop rows whose job serial is blank, and in
        // SQL a NULL job serial also fails "!=", so only rows tied to a job and in Wait or NoForm
        // status are returned.
        String[] whereArg = new String[]{"", BaseDBSettings.FormsDataAppStatus.Wait.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
        switch (eSortType) {
            case byReport_ID:
                // This sorts by job, then form id, then newest reply first, so all replies to one
                // form sit together with the latest on top.
                orderStr = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "," +
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "," +
                        BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " desc";
                break;
            default:
                // This sorts by job, then newest reply first, with form id only breaking ties
                // between replies at the same time.
                orderStr = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "," +
                        BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " desc," +
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name();
        }
        Cursor cu = queryFormsData(whereStr, whereArg, null, null, orderStr);
        if (cu.getCount() > 0) {
            cu.moveToFirst();
            for (int i = 0; i < cu.getCount(); i++) {
                new ItemFormData();
                ItemFormData rData = new ItemFormData();
                // Columns are read by position 0 to 19, so the projection used by queryFormsData
                // must keep this exact order; a reordered or inserted column would shift every
                // field below.
                rData.setForm_sn(cu.getString(0));
                rData.setForm_id(cu.getString(1));
                rData.setRequired(cu.getString(2));
                rData.setDefault_value(ItemJobFormDefaultValue.convStringToList(cu.getString(3)));
                rData.setApp_value(ItemJobFormValue.convStringToList(cu.getString(4)));
                rData.setApp_status(cu.getString(5));
                rData.setIsFinish(cu.getString(6));
                rData.setReply_user_id(cu.getString(7));
                rData.setReply_id(cu.getString(8));
                rData.setReply_user_name(cu.getString(9));
                rData.setReply_dttm(cu.getString(10));
                rData.setForm_type(cu.getString(11));
                rData.setJob_sn(cu.getString(12));
                rData.setBpm_flow_id(cu.getInt(13));
                rData.setApp_isSendFail(cu.getString(14));
                rData.setReply_code(cu.getString(15));
                rData.setAssign_data(ItemAssign_data.convStringToList(cu.getString(16)));
                rData.setCalc_info(ItemCalcInfo.convStringToItem(cu.getString(17)));
                rData.setForm_modify_dttm(cu.getString(18));
                rData.setRelation_custcode(cu.getString(19));
                rResult.add(rData);
                cu.moveToNext();
            }
        }
        cu.close();
        return rResult;
    }
}
