package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemSurvey;
import com.zallalio.servicejdc.app.info.item.ItemSurveyTopic;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class BaseDBHelper extends SQLiteOpenHelper {
    private static final String logTag = BaseDBHelper.class.getSimpleName();
    private SQLiteDatabase database;

    /**
     * 取得所有過期表單資料
     *
     * @param selectedDate 過期日期
     */
    public List<ItemFormData> queryExpireFormData(String selectedDate) {
        List<ItemFormData> itemFormDatas = new ArrayList<ItemFormData>();
        ItemFormData itemFormData;
        Cursor formDatas;
        String strWhere;

        // The parentheses decide which rows come back. Rows in Upload or NoForm status count only
        // when reply_dttm is before the given date. Rows with reply_id 'ERROR' are returned
        // whatever their status or date.
        strWhere = "((" + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "='" + BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "'"
                + " or " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "='" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "'"
                + ")"
                + " and " + BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + "<date(?))"
                //回傳狀態異常的資料
                + " or " + BaseDBSettings.TbFormsDataColumn.FD_reply_id.name() + "='ERROR'";


        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                logTag + ".strWhere", "strWhere=" + strWhere);
        TraceUtility.traceData(TraceUtility.TraceType.verbose,
                logTag + ".qryExpireFormData", "aExpireDate=" + selectedDate);

        // The bound date is the single argument, used by date(?). Rows whose reply_dttm cannot be
        // compared as a date still take part in the text comparison.
        formDatas = queryFormsData(strWhere, new String[]{selectedDate}, null, null, null);
        if (formDatas.getCount() > 0) {
            formDatas.moveToFirst();
            for (int i = 0; i < formDatas.getCount(); i++) {
                itemFormData = new ItemFormData();
                // These column indexes must follow the column order that queryFormsData returns.
                // Any change there shifts every field read below.
                itemFormData.setForm_sn(formDatas.getString(0));
                itemFormData.setForm_id(formDatas.getString(1));
                itemFormData.setRequired((formDatas.getString(2)));
                itemFormData.setDefault_value(ItemJobFormDefaultValue.convStringToList(formDatas.getString(3)));
                itemFormData.setApp_value(ItemJobFormValue.convStringToList(formDatas.getString(4)));
                itemFormData.setApp_status((formDatas.getString(5)));
                itemFormData.setIsFinish((formDatas.getString(6)));
                itemFormData.setReply_user_id((formDatas.getString(7)));
                itemFormData.setReply_id((formDatas.getString(8)));
                itemFormData.setReply_user_name((formDatas.getString(9)));
                itemFormData.setReply_dttm((formDatas.getString(10)));
                itemFormData.setForm_type((formDatas.getString(11)));
                itemFormData.setJob_sn((formDatas.getString(12)));
                itemFormData.setBpm_flow_id(formDatas.getInt(13));
                itemFormData.setApp_isSendFail((formDatas.getString(14)));
                itemFormData.setReply_code((formDatas.getString(15)));
                itemFormData.setAssign_data(ItemAssign_data.convStringToList(formDatas.getString(16)));
                itemFormData.setCalc_info(ItemCalcInfo.convStringToItem(formDatas.getString(17)));
                itemFormDatas.add(itemFormData);
                formDatas.moveToNext();
            }
        }
        formDatas.close();

        return itemFormDatas;
    }

    /**
     * 更新JobForm
     *
     * @param jobSn             工單編碼
     * @param jobForms          表單代碼清單
     * @param serverJobFormsAll Server端表單資料
     * @param db                SQLiteDatabase，為null時使用本身的資料庫並自行開啟Transaction
     */
    public boolean updateJobForms(String jobSn, JSONArray jobForms,
                                  List<ItemFormData> serverJobFormsAll, SQLiteDatabase db) {
        boolean isSuccess = true;
        SQLiteDatabase database;
        ContentValues values;
        ContentValues formValues;
        String appForm;
        JSONArray appJobForms;
        boolean isNewTransaction = false;

        // When the caller passes a database, the caller owns the transaction. A failure here then
        // only returns false and leaves the commit or rollback to the caller.
        if (db != null) {
            database = db;
        } else {
            database = this.database;
            isNewTransaction = true;
        }

        //只有自行取得資料庫時才開啟新的Transaction
        if (isNewTransaction) {
            database.beginTransaction();
        }

        try {

            //得到比對後需要新增的Job Forms
            appJobForms = mergeJobForms(jobForms, serverJobFormsAll, jobSn);

            // When the merge leaves no forms to add, the job's forms are only marked as removed,
            // and the status resets below are skipped.
            if (appJobForms == null || appJobForms.length() == 0) {
                markJobFormsRemoved(jobSn, database, false);
            } else {

                //將JobsForm Table 設定為Sync
                values = new ContentValues();
                values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(),
                        BaseDBSettings.FormsDataAppStatus.Sync.getCode());
                //(等待處理 || 上傳) 保留原狀態
                database.update("tb_job_forms", values,
                        BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=?  and "
                                + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "<>'"
                                + BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "' and "
                                + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "<>'"
                                + BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "'",
                        new String[]{jobSn});

                for (int i = 0; i < appJobForms.length(); i++) {
                    values = new ContentValues();
                    appForm = appJobForms.getString(i);
                    // An existing form becomes Finish under the same Wait and Upload exclusion.
                    // Only a form the job does not have yet gets a new row.
                    if (hasJobFormForForm(jobSn, appForm)) {
                        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(),
                                BaseDBSettings.FormsDataAppStatus.Finish.getCode());
                        database.update("tb_job_forms", values,
                                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=?  and "
                                        + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=?  and "
                                        + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "<>'"
                                        + BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "' and "
                                        + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "<>'"
                                        + BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "'",
                                new String[]{jobSn, appJobForms.getString(i)});
                        continue;
                    }

                    //工單沒有該表單時新增一筆
                    formValues = new ContentValues();
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(), jobSn);
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_form_id.name(), appJobForms.getString(i));
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_required.name(), "N");
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_default_value.name(),
                            ItemJobFormDefaultValue.convListToString(null));
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_app_value.name(),
                            ItemJobFormDefaultValue.convListToString(null));
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(),
                            BaseDBSettings.FormsDataAppStatus.Finish.getCode());
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name(), "N");
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "N");
                    // Each new row gets a fresh random reply code.
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_reply_code.name(), UUID.randomUUID().toString());
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_assign_data.name(),
                            ItemAssign_data.convListToString(null));
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_calc_info.name(),
                            ItemCalcInfo.convItemToString(null));
                    // The modify time is an empty string, not null.
                    formValues.put(BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name(), "");
                    database.insert("tb_job_forms", null, formValues);
                }

                // This runs after the loop, so the forms just set to Finish or inserted are
                // already in their final state when the removal marking is done.
                markJobFormsRemoved(jobSn, database, true);
            }

            if (isNewTransaction) {
                // Without this call, endTransaction rolls back every update and insert above. Any
                // exception skips it, so the whole job update is undone.
                database.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            isSuccess = false;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Cause: "
                    + ex.getCause() + ex.getMessage());
        } finally {
            if (isNewTransaction) {
                database.endTransaction();
            }
        }

        return isSuccess;

    }

    /**
     * 新增或更新1筆Survey
     *
     * @param survey
     */
    public boolean saveSurvey(SQLiteDatabase db, ItemSurvey survey) {

        try {
            // Whether the survey already exists is decided by msg_id alone. An insert happens only
            // when no row with that msg_id is found.
            ItemSurvey storedSurvey = getSurveyByMsgId(survey.getMsg_id());
            //新增一筆Survey
            if (storedSurvey == null) {
                ContentValues values = new ContentValues();
                values.put(BaseDBSettings.TbSurveyColumn.SV_msg_id.name(), survey.getMsg_id());
                values.put(BaseDBSettings.TbSurveyColumn.SV_survey.name(),
                        ItemSurveyTopic.convListToString(survey.getSurvey()));
                values.put(BaseDBSettings.TbSurveyColumn.SV_update_dt.name(), survey.getUpdate_dt());
                db.insert("tb_survey",
                        null, values);
            } else {
                //更新Survey
                //保留現有的答案與之前選項
                List<ItemSurveyTopic> aSurveyTopics = survey.getSurvey();
                List<ItemSurveyTopic> qSurveyTopics = storedSurvey.getSurvey();

                for (int i = 0; i < qSurveyTopics.size(); i++) {
                    for (int j = 0; j < aSurveyTopics.size(); j++) {
                        // A stored topic is matched to an incoming one by s_id and type, both
                        // ignoring case, and only the first match is used. Stored topics with no
                        // match are dropped, because only the incoming list is written back.
                        if (aSurveyTopics.get(j).getS_id().equalsIgnoreCase(qSurveyTopics.get(i).getS_id())
                                && aSurveyTopics.get(j).getType().equalsIgnoreCase(qSurveyTopics.get(i).getType())) {
                            // The incoming survey wins for everything except the answers and
                            // previous answers, which are carried over from the stored copy.
                            aSurveyTopics.get(j).setAnswers(qSurveyTopics.get(i).getAnswers());
                            aSurveyTopics.get(j).setPreAnswers(qSurveyTopics.get(i).getPreAnswers());
                            break;
                        }
                    }
                }

                ContentValues values = new ContentValues();
                values.put(BaseDBSettings.TbSurveyColumn.SV_msg_id.name(),
                        survey.getMsg_id());
                values.put(BaseDBSettings.TbSurveyColumn.SV_survey.name(),
                        ItemSurveyTopic.convListToString(aSurveyTopics));
                values.put(BaseDBSettings.TbSurveyColumn.SV_update_dt.name(), survey.getUpdate_dt());

                db.update("tb_survey",
                        values,
                        BaseDBSettings.TbSurveyColumn.SV_msg_id.name() + "=?",
                        new String[]{storedSurvey.getMsg_id()});
            }
        } catch (Exception ex) {
            // Any failure, including a null msg_id or topic field, is reported only as false. The
            // statement that failed is not identified.
            return false;
        }

        return true;
    }

    /**
     * 更新1筆任務的已讀狀態
     */
    public int updateMTaskRead(String aGuid, boolean aIsRead) {
        ContentValues values = new ContentValues();
        // The read flag is stored as "Y" or "N". The return value is the number of task rows
        // updated for this guid.
        values.put(BaseDBSettings.TbMTaskColumn.TA_app_is_read.name(), aIsRead ? "Y" : "N");

        return updateMTask(values, BaseDBSettings.TbMTaskColumn.TA_guid.name() + "=?", new String[]{aGuid});
    }

    /*
     * 依表單的每個擴充DB新增一筆表單DB資料
     * */
    public synchronized void insertFormDb(ItemAppFormUseDB db) {
        ContentValues values = new ContentValues();
        // All extend rows for the form are inserted as one unit. If any insert throws,
        // setTransactionSuccessful is skipped and none of them are kept.
        this.database.beginTransaction();
        try {
            java.util.List<ItemAppExtendDB> extendIds = db.getDb_extend_id();
            // If the form has an empty extend list, no row is written, and the empty transaction
            // is still committed.
            for (ItemAppExtendDB extend : extendIds) {

                values.put(BaseDBSettings.TbFormDbColumn.DB_form_id.name(), db.getForm_id());
                values.put(BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name(), extend.getDb_extend_id());
                values.put(BaseDBSettings.TbFormDbColumn.DB_form_name.name(), db.getForm_name());
                values.put(BaseDBSettings.TbFormDbColumn.DB_update_time.name(), db.getUpdate_time());
                values.put(BaseDBSettings.TbFormDbColumn.DB_status.name(), db.getStatus());
                this.database.insert("tb_form_db", null, values);
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * The columns come back in the order listed below, so callers can read them by index.
     */
    public Cursor queryTaskEquinfo(String selection, String[] selectionArgs, String groupBy,
                                   String having, String orderBy) {
        String[] columns = new String[]{
                BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name(),
                BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_id.name(),
                BaseDBSettings.TbTaskEquinfoColumn.TE_title.name(),
                BaseDBSettings.TbTaskEquinfoColumn.TE_value.name(),
                BaseDBSettings.TbTaskEquinfoColumn.TE_itemsn.name(),
                BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_type.name(),};

        // Callers get the cursor from this query and must close it.
        return this.database.query("tb_task_equinfo",
                columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public boolean isStickyAnnouncement(String aMsgID) {
        Boolean isSticky = false;
        final String STR_WHERE = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=? and "
                + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name() + "=?";
        // The announcement counts as sticky only when its flag is exactly "Y". An unknown msg id
        // gives false.
        Cursor cursor = queryAnnouncement(STR_WHERE, new String[]{aMsgID, "Y"},
                null, null, null);
        if (cursor.getCount() > 0) {
            //為置頂公告
            isSticky = true;
        }
        cursor.close();
        return isSticky;
    }

    /**
     * 刪除此筆出勤警告資料
     *
     * @param strWhere
     * @param strArgs
     * @return
     */
    public int deleteAttendWarn(String strWhere, String[] strArgs) {

        // A null where clause deletes every row in tb_attend_warn. The return value is the number
        // of rows deleted.
        return database.delete("tb_attend_warn",
                strWhere,
                strArgs);
    }

    /**
     * 輔助文字
     *
     * @param aAidType 輔助文字類型
     * @return List<ItemAid>
     */
    public List<ItemAid> queryAidList(ItemAid.eAidType aAidType) {

        List<ItemAid> AidItemList = new ArrayList<ItemAid>();
        ItemAid AidItem;

        //type + from + sort + id
        String sort = BaseDBSettings.TbAidTextColumn.AT_type.name()
                + ","
                + BaseDBSettings.TbAidTextColumn.AT_from.name()
                + ","
                + BaseDBSettings.TbAidTextColumn.AT_sort.name()
                + ","
                + BaseDBSettings.TbAidTextColumn.AT_id.name();

        Cursor aidData = queryAids(BaseDBSettings.TbAidTextColumn.AT_type.name() + "=?",
                new String[]{aAidType.name()}, null, null, sort);

        if (aidData.getCount() != 0) {
            aidData.moveToFirst();

            //最後一筆來自server資料的位置，其他來源插入在其後
            int serverIndex = -1;

            for (int i = 0; i < aidData.getCount(); i++) {
                AidItem = new ItemAid();
                // The id and sort columns are read as strings and parsed. A null or non-numeric
                // value throws here, and the cursor is then left open.
                AidItem.setAidID(Integer.valueOf(aidData.getString(0)));
                AidItem.setAidFrom(aidData.getString(1));
                AidItem.setAidType(aidData.getString(2));
                AidItem.setAidDesc(aidData.getString(3));
                AidItem.setAidSort(Integer.valueOf(aidData.getString(4)));
                AidItem.setAid_favorite(aidData.getString(5));

                if (AppUtility.isStringEqualsIgnoreCase(AidItem.getAidFrom(), ItemAid.eAidFrom.server.name())) {
                    AidItemList.add(AidItem);
                    serverIndex = i;
                } else {
                    // Rows that are not from server go right after the last server row seen so
                    // far, or at the front if none has been seen. Each such row pushes the earlier
                    // ones down, so they end up in reverse cursor order. For example, cursor rows
                    // S1, L1, L2 give S1, L2, L1. The list index equals i here, because exactly
                    // one item has been added per earlier row.
                    AidItemList.add(serverIndex + 1, AidItem);
                }

                aidData.moveToNext();
            }
        }
        aidData.close();
        return AidItemList;
    }
}
