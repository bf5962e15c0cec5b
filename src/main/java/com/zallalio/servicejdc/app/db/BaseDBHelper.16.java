package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoAddr;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoEAcct;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoPhone;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class BaseDBHelper extends SQLiteOpenHelper {

    private static final String logTag;

    private SQLiteDatabase database;
    private int databaseVersion = 46;   //資料庫版本

    public Cursor queryForms(String selection, String[] selectionArgs, String groupBy, String having, String orderBy
    ) {
        String[] columns = {
                BaseDBSettings.TbFormsColumn.FM_form_id.name(),
                BaseDBSettings.TbFormsColumn.FM_form_name.name(),
                BaseDBSettings.TbFormsColumn.FM_create_user.name(),
                BaseDBSettings.TbFormsColumn.FM_create_dttm.name(),
                BaseDBSettings.TbFormsColumn.FM_modify_user.name(),
                BaseDBSettings.TbFormsColumn.FM_modify_dttm.name(),
                BaseDBSettings.TbFormsColumn.FM_form_data.name(),
                BaseDBSettings.TbFormsColumn.FM_app_status.name(),
                BaseDBSettings.TbFormsColumn.FM_form_type.name(),
                BaseDBSettings.TbFormsColumn.FM_form_logo.name(),
                BaseDBSettings.TbFormsColumn.FM_form_top.name(),
                BaseDBSettings.TbFormsColumn.FM_form_footer.name(),
                BaseDBSettings.TbFormsColumn.FM_form_status.name(),
                BaseDBSettings.TbFormsColumn.FM_order_num.name(),
                BaseDBSettings.TbFormsColumn.FM_fillable.name(),
                BaseDBSettings.TbFormsColumn.FM_readable.name(),
                BaseDBSettings.TbFormsColumn.FM_bpm_flow_id.name(),
                BaseDBSettings.TbFormsColumn.FM_form_category_name.name(),
                BaseDBSettings.TbFormsColumn.FM_required_assign_agent.name(),
                BaseDBSettings.TbFormsColumn.FM_required_assign_nodes.name(),
                BaseDBSettings.TbFormsColumn.FM_form_attrs.name(),
        };
        return database.query("tb_forms", columns, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    /**
     * Returns the alarm with the smallest id among rows whose job time equals sTime, or null when
     * no row matches. The time is bound twice because both the outer query and the subquery filter
     * on it.
     */
    public ItemAlarm findMinAlarmByTime(String sTime) {
        ItemAlarm form = null;
        String[] limitDateTime = new String[]{sTime, sTime};
        String sSQLString = "SELECT main." + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "," +
                "main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + "," +
                "main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + "," +
                "main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() +
                " FROM tb_task_alarm As main " +
                "WHERE main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + "=? And " +
                "main." + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "=" +
                "(Select distinct ifnull(min(" + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "),-1) " +
                " FROM tb_task_alarm" + "\t" +
                "where " + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + "=?)";

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getMinAlarmDataIDKeyByTime.sSQLString=" + sSQLString);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getMinAlarmDataIDKeyByTime.sTime=" + sTime);
        Cursor cAlarm = database.rawQuery(sSQLString, limitDateTime);

        if (cAlarm.getCount() == 0) {
            form = null;

        } else {
            cAlarm.moveToFirst();
            form = new ItemAlarm();
            // The id column is read as text and parsed; a non-numeric value throws
            // NumberFormatException and the cursor is left open.
            form.setAmID(Integer.valueOf(cAlarm.getString(0)));
            form.setAmJobSn(cAlarm.getString(1));
            form.setAmJobTime(cAlarm.getString(2));
            form.setAmStatus(cAlarm.getString(3));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getMinAlarmDataIDKeyByTime.sTime2=" + cAlarm.getString(2));
        }
        cAlarm.close();
        return form;
    }

    /**
     * 確認資料庫是否有新版, 有就回傳true.
     *
     * @param sFormID    要檢查的格式
     * @param isDiffUpdate 是否為差量更新的情況. true: 差量更新時的狀況, false: 舊版更新(整包更新)的狀況
     */
    public boolean isFormDbUpdateNeeded(String sFormID, boolean isDiffUpdate) {
        boolean isNeedUpdate = false;

        String sConditionStr = null;
        String[] sConditionArgs = null;
        if (sFormID == null || sFormID.equalsIgnoreCase("")) {
            sConditionStr = null;
            sConditionArgs = null;

        } else {
            // This uses the enum constant itself, not name(), so the column text comes from the
            // constant's toString.
            sConditionStr = BaseDBSettings.TbFormDbColumn.DB_form_id + "=?";
            sConditionArgs = new String[]{sFormID};
        }

        // The distinct query returns each extend id once, so a sub-database shared by several rows
        // is checked only once.
        Cursor vCursor = queryFormDb(
                true,
                new String[]{BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name()},
                sConditionStr,
                sConditionArgs,
                null,
                null,
                null);

        if (vCursor.getCount() > 0) {
            vCursor.moveToFirst();
            // 先把需要更新的狀態設定為false
            isNeedUpdate = false;

            //判斷每一個子表的更新時間與成功狀態
            for (int i = 0; i < vCursor.getCount(); i++) {
                // In the diff case a sub-database counts as needing an update when either the
                // update-finished check or the last-sync check is true for it.
                if (isDiffUpdate) { //差量更新時的狀況
                    if (isUpdateFinished(vCursor.getString(0)) || isLastSyncFinished(vCursor.getString(0))) {
                        isNeedUpdate = true;
                    } else {
                        isNeedUpdate = false;
                    }
                    TraceUtility.traceData(
                            TraceUtility.TraceType.verbose,
                            logTag,
                            "Offline DB test -- isFormDBNeedUpdate.isDiffUpdate = true.isNeedUpdate: " + isNeedUpdate
                    );
                } else { //舊版更新(整包更新)的狀況
                    isNeedUpdate = isUpdateFinished(vCursor.getString(0));
                    TraceUtility.traceData(
                            TraceUtility.TraceType.verbose,
                            logTag,
                            "Offline DB test -- isFormDBNeedUpdate.isDiffUpdate = false"
                    );
                }
                // The loop stops at the first sub-database that needs an update, so the result
                // means "at least one needs updating", and later rows are never checked.
                if (isNeedUpdate) {
                    //如果有檢查到需要更新的Db就先break
                    //等到更新時再去檢查是哪一個要更新
                    break;
                }
                vCursor.moveToNext();
            }//for

        }
        vCursor.close();

        return isNeedUpdate;
    }

    /**
     * 將所有子資料庫狀態重設為等待下載
     * 在重新下載所有表單資料時用
     */
    public boolean resetFormDbsForDownload(ItemAppFormUseDB oItemAppFormUseDB) {
        database.beginTransaction();
        try {
            // Only the in-memory item's update time is cleared here; it reaches the table through
            // updateFormDbRecord in the loop.
            oItemAppFormUseDB.setUpdate_time("");
            for (ItemAppExtendDB vItemAppExtendDB : oItemAppFormUseDB.getDb_extend_id()) {
                vItemAppExtendDB.setDb_ver("");
                vItemAppExtendDB.setUpdate_time("");
                vItemAppExtendDB.setErr_msg("");
                vItemAppExtendDB.setLast_sync_dttm("");
                vItemAppExtendDB.setUpdate_status(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode());

                saveDbVersion(database, vItemAppExtendDB);
                updateFormDbRecord(database, oItemAppFormUseDB, vItemAppExtendDB.getDb_extend_id());
            }
            // 設為成功
            database.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            // 設為失敗
            return false;
        } finally {
            // 結束資料庫交易
            // 產生exception一樣有作用
            database.endTransaction();
        }
    }

    public void updateJobFormModifyTime(String sJobSn, String sFormID, String sModifyTime) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name(), sModifyTime);

        String strWhere = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " +
                BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? ";
        String[] args = new String[]{sJobSn, sFormID};
        database.update("tb_job_forms", values, strWhere, args);
    }

    /**
     * 將公告訊息設為已讀
     */
    public int markAnnouncementRead(String msgId) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAnnouncementColumn.AN_read_return.name(), "Y");

        String strWhere = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
        return updateAnnouncement(values, strWhere, new String[]{msgId});
    }

    /**
     * Counts tasks not marked read 'Y' whose notify time is no older than the bound from
     * DateTimeUtility.Q(-6). An empty sType counts all types. A null sType throws
     * NullPointerException.
     */
    public int countUnreadMessages(String sType) {
        String sBeforeSql = DateTimeUtility.Q(-6);
        int iCount = 0;

        String strWhere = "";
        String[] strArgs = null;
        if (sType.equalsIgnoreCase("")) {
            // datetime() on both sides makes the comparison use SQLite date parsing rather than
            // plain string order. A row with a null or unparsable notify time gives null and is
            // not counted.
            strWhere = "datetime(" + BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + ") >=datetime(?)" +
                    " and " + BaseDBSettings.TbMTaskColumn.TA_app_is_read.name() + "<>'Y'";

            strArgs = new String[]{sBeforeSql};
        } else {
            strWhere = "datetime(" + BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + ") >=datetime(?)" +
                    " and " + BaseDBSettings.TbMTaskColumn.TA_type.name() + "=?" +
                    " and " + BaseDBSettings.TbMTaskColumn.TA_app_is_read.name() + "<>'Y'";

            strArgs = new String[]{sBeforeSql, sType};
        }

        Cursor vCursor = queryMTask(strWhere, strArgs, null, null, null);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strWhere: " + strWhere);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "strArgs: " + Arrays.toString(strArgs));
        if (vCursor.getCount() > 0) {
            iCount = vCursor.getCount();

            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".countMsgUnRead", "iCount=" + iCount);
        } else {
            iCount = 0;
        }
        vCursor.close();
        return iCount;
    }

    public int deletePiRoutes(String whereClause, String[] whereArgs) {
        return database.delete("tb_pi_route", whereClause, whereArgs);
    }

    public Cursor queryFormsAttach(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        String[] columns = {
                BaseDBSettings.TbFormsAttachColumn.FA_file_id.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_form_id.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name(),

                BaseDBSettings.TbFormsAttachColumn.FA_att_path.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_att_url.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_att_thumbnail.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_att_desc.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_app_is_download.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_app_is_download_tb.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(),
                BaseDBSettings.TbFormsAttachColumn.FA_app_imagesize.name(),
        };
        return database.query("tb_forms_attach", columns, selection,
                selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Closes every system alarm whose timestamp is earlier than now, then returns the still-open
     * alarms from now on, ordered by timestamp, that are in the wait state.
     */
    public List getWaitingSysAlarms(int iCount) {
        List listItemAlarmSys = new ArrayList();
        String[] strWheres = new String[1];
        String[] strArgs = new String[1];

        // One timestamp is taken and used for both steps, so each row falls on exactly one side:
        // below it is closed, at or above it is read.
        Long currentTimeStamp = (new Date()).getTime();
        //先更新舊的ID table資料狀態為 close.
        ContentValues upValues = new ContentValues();
        upValues.put(BaseDBSettings.TbAlarmSysDataColumn.AS_status.name(), ItemAppAlarmSys.SysAlarmStatus.close.getCode());
        strWheres[0] = BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name() + "<?";
        strArgs[0] = String.valueOf(currentTimeStamp);
        updateAlarmSysData(upValues, strWheres[0], strArgs);

        //查詢未關閉的ID table資料狀態
        strWheres[0] = BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name() + ">=?";
        strArgs[0] = String.valueOf(currentTimeStamp);
        Cursor vCursor = queryAlarmSysData(strWheres[0], strArgs, null, null, BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name());

        if (vCursor.getCount() > 0) {
            vCursor.moveToFirst();
            for (int i = 0; i < vCursor.getCount(); i++) {

                // Columns are read by position (0 timestamp, 1 date time, 2 status, 3 alarm id),
                // so this depends on the column order that queryAlarmSysData returns.
                ItemAppAlarmSys.SysAlarmStatus emStatus = ItemAppAlarmSys.SysAlarmStatus.getAlarmStatusByCode(vCursor.getString(2));
                // 判斷目前狀況是 待警示才要顯示.
                if (emStatus == ItemAppAlarmSys.SysAlarmStatus.wait) {
                    ItemAppAlarmSys oItemAppAlarmSys = new ItemAppAlarmSys();
                    oItemAppAlarmSys.setTimeStamp(Long.valueOf(vCursor.getString(0)));
                    oItemAppAlarmSys.setDateTime(vCursor.getString(1));
                    oItemAppAlarmSys.setStatus(emStatus);
                    oItemAppAlarmSys.setAlarmid(Integer.valueOf(vCursor.getString(3)));
                    listItemAlarmSys.add(oItemAppAlarmSys);
                }
                // When iCount is positive it is compared with the row index, counting rows
                // scanned, not alarms added. For example, with iCount 2 rows 0, 1 and 2 are looked
                // at before the loop stops, whatever their status. Zero or a negative value means
                // no limit.
                if (iCount > 0) {
                    if (i >= iCount) {
                        break;
                    }
                }
                vCursor.moveToNext();
            }
        }
        vCursor.close();

        return listItemAlarmSys;
    }

    public boolean isJobFormExists(String sFormID) {
        boolean isExists = false;
        String strWhere = "";
        String[] strArgs = null;

        strWhere = BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? ";
        strArgs = new String[]{sFormID};

        Cursor vCursor = queryJobForms(strWhere, strArgs, null, null, null);
        if (vCursor.getCount() > 0) {
            isExists = true;
        }
        vCursor.close();

        return isExists;
    }

    /**
     * Sets the upload flag to "N" on the job form's attachments that have an empty reply user id,
     * then clears the upload flags inside the form data. Both steps share one transaction. Returns
     * false when there is no database or either step throws.
     */
    public boolean resetImmediateJobFormAttachmentsForUpload(String sJobSn, String sFormID) {
        boolean isSuccess = true;
        if (database == null) {
            return false;
        }

        // endTransaction is called only when beginTransaction succeeded; calling it without an
        // open transaction would throw in the finally block.
        boolean isTransaction = false;

        try {
            database.beginTransaction();
            isTransaction = true;
            ContentValues values = new ContentValues();
            values.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "N");

            String strWhere = BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and " +
                    BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and " +
                    BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?";

            // The empty reply user id limits the reset to attachment rows whose reply user id is
            // exactly "", so rows with a null reply user id are not touched.
            String[] args = new String[]{sJobSn, sFormID, ""};
            database.update("tb_forms_attach", values, strWhere, args);

            //所有formData的附檔上傳flag設為false，代表還沒上傳
            clearAttachUploadFlag(database, sFormID, sJobSn);

            database.setTransactionSuccessful();
        } catch (Exception ex) {
            isSuccess = false;
            TraceUtility.traceData(TraceUtility.TraceType.error,
                    BaseDBHelper.logTag + ".resetImmediateJobFormAttachmentsForUpload",
                    ex.getMessage());

        } finally {
            if (isTransaction) {
                database.endTransaction();
            }
        }

        return isSuccess;
    }

    public void setJobFormSendFail(ItemAppFormKey oItemAppFormKey, boolean isSendFail) {
        ContentValues values = new ContentValues();
        if (isSendFail) {
            values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "Y");
        } else {
            values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "N");
        }

        String strWhere = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " +
                BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? ";
        String[] args = new String[]{oItemAppFormKey.getJob_sn(),
                oItemAppFormKey.getForm_id()};
        database.update("tb_job_forms", values, strWhere, args);
    }

    public int setAnnouncementFavorite(String msgId, boolean isFav) {
        ContentValues values = new ContentValues();
        if (isFav) {
            values.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name(), "Y");
        } else {
            values.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name(), "N");
        }

        String strWhere = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
        return updateAnnouncement(values, strWhere, new String[]{msgId});
    }

    /**
     * The database field is closed first because it may be a handle held apart from the one the
     * helper tracks; super.close then closes the helper's own handle.
     */
    @Override
    public synchronized void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        super.close();
    }

    /**
     * count trace notes not yet sent
     */
    public int countUnsentTracenotes() {
        // Only rows with a send flag of exactly 'N' are counted; a null flag is not counted.
        String strWhere = BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'";
        int iCount = 0;
        Cursor cCount = queryTaskTracenotes(strWhere, null, null, null, null);
        if (cCount.getCount() > 0) {
            iCount = cCount.getCount();
        }
        cCount.close();

        return iCount;
    }

    public int deletePushMessages(SQLiteDatabase sqlDB, String strWhere, String[] strArgs) {
        return sqlDB.delete("tb_push_message", strWhere, strArgs);
    }

    /**
     * Columns are read by position in the order listed in queryFormsAttach; adding or reordering
     * columns there changes what each setter gets. Only the first matching row is used.
     */
    public ItemFormAttach getFormAttachByFileId(String sFileId) { //取得FormAttach資詳, if Null = 資料不存在
        ItemFormAttach itemFormAttach = null;
        String strWhere = "";
        String[] strArgs = null;

        strWhere = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?";
        strArgs = new String[]{sFileId};

        Cursor vCursor = queryFormsAttach(strWhere, strArgs, null, null, null);
        if (vCursor.getCount() > 0) {
            vCursor.moveToFirst();
            itemFormAttach = new ItemFormAttach();
            itemFormAttach.setFile_id(vCursor.getString(0));
            itemFormAttach.setForm_sn(vCursor.getString(1));
            itemFormAttach.setForm_id(vCursor.getString(2));
            itemFormAttach.setReply_user_id(vCursor.getString(3));
            itemFormAttach.setAtt_path(vCursor.getString(4));
            itemFormAttach.setAtt_url(vCursor.getString(5));
            itemFormAttach.setAtt_thumbnail(vCursor.getString(6));
            itemFormAttach.setAtt_desc(vCursor.getString(7));
            itemFormAttach.setApp_is_download(vCursor.getString(8));
            itemFormAttach.setApp_is_download_tb(vCursor.getString(9));
            itemFormAttach.setApp_is_upload(vCursor.getString(10));
            // Image size is read as a float; a null column value gives 0.
            itemFormAttach.setApp_imagesize(vCursor.getFloat(11));
        }
        vCursor.close();

        return itemFormAttach;
    }

    public int getDatabaseVersion() {
        return this.databaseVersion;
    }

    /**
     * 查驗formID是否有修改過.
     */
    public boolean hasFormModifiedSince(SQLiteDatabase db, String formId, String dbModifyTime) {
        String strWhere = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=? and " +
                "(" + BaseDBSettings.TbFormsColumn.FM_modify_dttm.name() + "<>?" +
                " or " + BaseDBSettings.TbFormsColumn.FM_modify_dttm.name() + " is null) ";

        String[] strArgs = null;

        strArgs = new String[]{formId, dbModifyTime};

        String[] columns = new String[]{BaseDBSettings.TbFormsColumn.FM_form_id.name()};

        Cursor vCursor = null;
        // A null db falls back to the helper's own handle, so the check can run either inside a
        // caller's transaction or on its own.
        if (db == null) {
            vCursor = database.query("tb_forms", columns, strWhere, strArgs, null, null, null);
        } else {
            vCursor = db.query(
                    "tb_forms",
                    columns,
                    strWhere,
                    strArgs,
                    null,
                    null,
                    null
            );
        }

        boolean isExists = false;
        if (vCursor.getCount() > 0) {
            isExists = true;
        }
        vCursor.close();

        return isExists;
    }

    /**
     * Inserts or updates each customer by cust code in one transaction, so either every customer
     * is saved or none is. Returns false on any exception, including a list element that is not an
     * ItemCustsInfo.
     */
    public boolean saveCustsInfoList(List oCusts) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, BaseDBHelper.logTag + ".resetItemCustsInfoData", "size=" + oCusts.size());
        database.beginTransaction();
        try {
            // save custs
            String strWhere = BaseDBSettings.TbTaskCustinfoColumn.TC_cust_code.name() + "=?";
            for (int i = 0; i < oCusts.size(); i++) {
                ItemCustsInfo oItemCustsInfo = (ItemCustsInfo) oCusts.get(i);
                ContentValues values = new ContentValues();
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_code.name(), oItemCustsInfo.getCust_code());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_name.name(), oItemCustsInfo.getCust_name());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_type.name(), oItemCustsInfo.getCust_type());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_memo.name(), oItemCustsInfo.getCust_memo());

                // Phones, e-accounts and addresses are stored as single text columns through each
                // item type's convListToString.
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_phones.name(), ItemCustsInfoPhone.convListToString(oItemCustsInfo.getPhones()));
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_e_accounts.name(), ItemCustsInfoEAcct.convListToString(oItemCustsInfo.getE_accounts()));
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_addresses.name(), ItemCustsInfoAddr.convListToString(oItemCustsInfo.getAddresses()));

                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_id.name(), oItemCustsInfo.getId());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_name.name(), oItemCustsInfo.getName());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_contact.name(), oItemCustsInfo.getContact());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_type_ids.name(), oItemCustsInfo.getCust_type_ids());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_group_id.name(), oItemCustsInfo.getGroup_id());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_group_name.name(), oItemCustsInfo.getGroup_name());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_sales_name.name(), oItemCustsInfo.getCust_sales_name());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_taxid.name(), oItemCustsInfo.getCust_taxid());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_tel.name(), oItemCustsInfo.getCust_tel());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_fax.name(), oItemCustsInfo.getCust_fax());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_address.name(), oItemCustsInfo.getCust_address());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_bill_address.name(), oItemCustsInfo.getCust_bill_address());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_phones.name(), oItemCustsInfo.getCust_phones());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_email.name(), oItemCustsInfo.getCust_email());
                values.put(BaseDBSettings.TbTaskCustinfoColumn.TC_cust_mobilephone.name(), oItemCustsInfo.getCust_mobilephone());

                // The existence check runs for every customer before it is written; if the list
                // holds the same cust code twice, the second copy is written over the first as an
                // update.
                if (hasTaskCustinfo(oItemCustsInfo.getCust_code())) {
                    database.update("tb_task_custinfo", values, strWhere, new String[]{oItemCustsInfo.getCust_code()});
                } else {
                    database.insert("tb_task_custinfo", null, values);
                }
            }
            // 設為成功
            database.setTransactionSuccessful();
            return true;
        } catch (Exception ex) {
            return false;        // 設為失敗
        } finally {
            database.endTransaction();    // 結束資料庫交易
            // 產生exception一樣有作用
        }
    }
}
