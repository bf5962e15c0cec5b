package com.zallalio.servicejdc.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.db.BaseDBSettings.FormsDataAppStatus;
import com.zallalio.servicejdc.app.db.BaseDBSettings.IsReturn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAidTextColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmDetailDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAlarmSysDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAnnouncementColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAttachfileColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbAttendWarnColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbBasecodeColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbDbVersionColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormDbColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsAttachColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbJobFormsColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbJobTemplateColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbMTaskColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiFormsDataColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiLocColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPiRouteColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbPushMessageColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbSurveyColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskAlarmColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskCustinfoColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskEquinfoColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskMasterColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskNoteattachColumn;
import com.zallalio.servicejdc.app.db.BaseDBSettings.TbTaskTracenoteColumn;
import com.zallalio.servicejdc.app.info.InfoDbJobTemplate;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.info.item.ItemAlarm;
import com.zallalio.servicejdc.app.info.item.ItemAppBaseCode;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefault;
import com.zallalio.servicejdc.app.info.item.ItemAppJobAddDefaultData;
import com.zallalio.servicejdc.app.info.item.ItemAppPushMessage;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAssign_data;
import com.zallalio.servicejdc.app.info.item.ItemAtdClockRemindNew;
import com.zallalio.servicejdc.app.info.item.ItemAttendClockRemind;
import com.zallalio.servicejdc.app.info.item.ItemCalcInfo;
import com.zallalio.servicejdc.app.info.item.ItemContact;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoAddr;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoEAcct;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfoPhone;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemDynamicFormList;
import com.zallalio.servicejdc.app.info.item.ItemDynamicGroup;
import com.zallalio.servicejdc.app.info.item.ItemEquField;
import com.zallalio.servicejdc.app.info.item.ItemEquInfos;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemFormData;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormDefaultValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemJobFormsUploaded;
import com.zallalio.servicejdc.app.info.item.ItemJobNotifyJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobNotifyList;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo.JobStatusCode;
import com.zallalio.servicejdc.app.info.item.ItemMsgList;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.item.ItemSurvey;
import com.zallalio.servicejdc.app.info.item.ItemSurveyTopic;
import com.zallalio.servicejdc.app.info.item.ItemTaskSortData;
import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmDetail;
import com.zallalio.servicejdc.app.info.item_app.ItemAppAlarmSys;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiRoute;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPunchPiLoc;
import com.zallalio.servicejdc.app.message.message_list;
import com.zallalio.servicejdc.app.schedule.ScheduleAdvancedQuery;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;
import java.text.Collator;
import java.text.DateFormat;
import java.text.RuleBasedCollator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;

import static com.zallalio.servicejdc.app.utilities.TraceUtility.traceData;

/**
 * Opens the app's local SQLite database and creates its tables. The version handed to the super
 * constructor decides when the platform calls the create and upgrade callbacks, so raise it
 * whenever the schema changes.
 *
 * Data access over the app's SQLite tables. Every method works through the single database field
 * unless a caller passes its own SQLiteDatabase, so those calls join whatever transaction that
 * caller holds.
 *
 * Wraps the app's SQLite database and offers row-level reads, counts, updates and deletes on its
 * forms, jobs, trace note and alarm tables.
 *
 * SQLite helper holding one open database handle; table and column names come from BaseDBSettings,
 * and query methods hand back cursors the caller must close.
 *
 * SQLite helper that moves the app's local schema forward one version step at a time. Version 46
 * is the newest step handled in onUpgrade.
 *
 * Local SQLite access for the app's cached tables. Methods that take an SQLiteDatabase argument
 * write through that handle so a caller can group them in its own transaction; the rest use the
 * database field.
 *
 * Android SQLite helper for the job, alarm, form and DB-version tables. Most methods use the
 * shared database field; the "With" and db-taking variants run the same statement on a
 * caller-supplied database, for example inside an open transaction.
 */
public class BaseDBHelper extends SQLiteOpenHelper {

    // Log tag
    private static final String TAG;

    static {
        TAG = "BaseDBHelper";
    }

    private boolean ready = true;

    private int dbVersion = 46;

    private final Context context;

    private SQLiteDatabase db;

	// tag used in trace logs
	private static final String logTag = BaseDBHelper.class.getSimpleName();

    /* ********************** 資料庫元件區 ********************** */

	private SQLiteDatabase database;

	private boolean Ready = true;
	private int DatabaseVersion = 46;
    private int databaseVersion = 46;   //資料庫版本

    public BaseDBHelper(Context context) {
        // The version here is a literal 46, separate from the dbVersion field. Change both
        // together if either is meant to track the schema version.
        super(context, "Bastogne.db", null, 46);
        this.context = context;

        // Opening a writable database in the constructor runs any pending create or upgrade right
        // away. Every table is therefore ready before the first query, at the cost of disk work on
        // the calling thread.
        db = this.getWritableDatabase();
        database = db;
        // Sets the locale that SQLite uses for LOCALIZED collation on this connection.
        db.setLocale(Locale.TAIWAN);
    }

    private void createFormsTable(SQLiteDatabase db) {
        // CREATE TABLE IF NOT EXISTS lets this run on every create or upgrade without failing on
        // existing tables. The defaults on the later columns fill rows inserted without those
        // columns. FM_form_id is the primary key, so a second insert with the same form id
        // conflicts.
        String sqlStrFormsT = "CREATE TABLE IF NOT EXISTS " +
                "tb_forms" + " (" +
                BaseDBSettings.TbFormsColumn.FM_form_id.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_form_name.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_create_user.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_create_dttm.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_modify_user.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_modify_dttm.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_form_data.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_app_status.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_form_type.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_form_logo.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_form_top.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_form_footer.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_form_status.name() + " TEXT, " +
                BaseDBSettings.TbFormsColumn.FM_order_num.name() + " INTEGER, " +
                BaseDBSettings.TbFormsColumn.FM_fillable.name() + " TEXT," +
                BaseDBSettings.TbFormsColumn.FM_readable.name() + " TEXT," +
                BaseDBSettings.TbFormsColumn.FM_bpm_flow_id.name() + " INTEGER default -1," +
                BaseDBSettings.TbFormsColumn.FM_form_category_name.name() + " TEXT default ''," +
                BaseDBSettings.TbFormsColumn.FM_required_assign_agent.name() + " TEXT default 'N'," +
                BaseDBSettings.TbFormsColumn.FM_required_assign_nodes.name() + " TEXT default ''," +
                BaseDBSettings.TbFormsColumn.FM_form_attrs.name() + " TEXT default '',primary key( " + BaseDBSettings.TbFormsColumn.FM_form_id.name() + "));";
        db.execSQL(sqlStrFormsT);
    }

    /**
     * 建立 表單附件 table
     */
    private void createFormsAttachTable(SQLiteDatabase db) {
        // One row per attachment file, keyed by FA_file_id alone. The same file id cannot appear
        // under two forms.
        String sqlStrTbFormAttachT = "CREATE TABLE IF NOT EXISTS " +
                "tb_forms_attach" + " (" +
                BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_att_path.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_att_url.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_att_thumbnail.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_att_desc.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_app_is_download.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_app_is_download_tb.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name() + " TEXT, " +
                BaseDBSettings.TbFormsAttachColumn.FA_app_imagesize.name() + " TEXT, primary key( " + BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "));";

        db.execSQL(sqlStrTbFormAttachT);
    }

    /**
     * Reads rows of the db version table that match every column in strSelectionList against the
     * value at the same position in strSelectionArgs. Both arrays must be the same length and in
     * the same order. Returns an empty list, never null, when no row matches.
     */
    private List findExtendList(String db_extend_id, String[] strSelectionList, String[] strSelectionArgs) {
        ItemAppFormUseDB itemFormUseDb;
        String strSelectSQL = null;
        String[] strSel;
        List<String> selectionList = Arrays.asList(strSelectionList);
        List<ItemAppExtendDB> itemList = new ArrayList<>();

        // Joins the columns into "col = ?" terms with " and ". For example, ["a", "b"] becomes "a
        // = ? and b = ?".
        for (String selectionItem : selectionList) {
            if (strSelectSQL == null) {
                strSelectSQL = selectionItem + " = ?";
            } else {
                strSelectSQL += selectionItem + " = ?";
            }

            // The " and " separator goes after every term except the last, which is found by
            // comparing the term's index with size - 1.
            if (selectionList.indexOf(selectionItem) != selectionList.size() - 1) {
                strSelectSQL += " and ";
            }
        }

        // With an extend id, restrict the query to the extend ids of that form's database
        if (!AppUtility.isEmptyString(db_extend_id)) {
            // Looks up the extend ids registered for this form database, which further narrow the
            // query.
            itemFormUseDb = getFormUseDb(db_extend_id);

            // A form database with no extend ids can match nothing, so the method returns the
            // empty list without running a query.
            if (itemFormUseDb == null || itemFormUseDb.getDb_extend_id() == null || itemFormUseDb.getDb_extend_id().size() <= 0) {
                return itemList;
            }

            // The new argument array holds the caller's values first, then one value per extend
            // id, matching the order of the placeholders. For example, 2 selection args and 3
            // extend ids give 5 args and the clause "... and (DV_db_extend_id  in (?,?,?))".
            strSel = new String[itemFormUseDb.getDb_extend_id().size() + strSelectionArgs.length];

            for (int i = 0; i < strSelectionArgs.length; i++) {
                strSel[i] = strSelectionArgs[i];
            }

            strSelectSQL += " and (" + BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + "  in (";
            for (int i = 0; i < itemFormUseDb.getDb_extend_id().size(); i++) {
                // Puts a comma after every placeholder except the last, so n ids yield exactly n
                // "?" marks inside IN ( ).
                strSelectSQL += "?" + (i < itemFormUseDb.getDb_extend_id().size() - 1 ? "," : "");
                strSel[strSelectionArgs.length + i] = itemFormUseDb.getDb_extend_id().get(i).getDb_extend_id();
            }

            strSelectSQL += "))";
            // From here on, the merged array replaces the caller's arguments so placeholders and
            // values stay aligned.
            strSelectionArgs = strSel;
        }

        Cursor cursor = queryDbVersion(strSelectSQL, strSelectionArgs, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAppExtendDB item = new ItemAppExtendDB();
                // Columns are read by position 0 to 8, so queryDbVersion must return them in this
                // order: extend id, version, new version, update time, status, error message, last
                // sync, new last sync, last sync status.
                item.setDb_extend_id(cursor.getString(0));
                item.setDb_ver(cursor.getString(1));
                item.setDb_ver_new(cursor.getString(2));
                item.setUpdate_time(cursor.getString(3));
                item.setUpdate_status(cursor.getString(4));
                item.setErr_msg(cursor.getString(5));
                item.setLast_sync_dttm(cursor.getString(6));
                item.setLast_sync_dttm_new(cursor.getString(7));
                item.setLast_sync_update_status(cursor.getString(8));
                itemList.add(item);
                cursor.moveToNext();
            }
        }

        // Closes the cursor on both the empty and the non-empty path. A new early return placed
        // above this line would leak the cursor.
        cursor.close();

        return itemList;
    }

    /**
     * 建立 表單欄位 table
     */
    private void createFormsDataTable(SQLiteDatabase db) {
        // Form answers are keyed by form sn, form id and reply user together, so one user keeps
        // one row per form instance.
        String sqlStrTbFormsDataT = "CREATE TABLE IF NOT EXISTS " +
                "tb_forms_data" + " (" +
                BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_reply_id.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_reply_user_name.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_required.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_default_value.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_app_value.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_app_isFinish.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + " TEXT, " +
                BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + " TEXT default ''," +
                BaseDBSettings.TbFormsDataColumn.FD_bpm_flow_id.name() + " INTEGER default -1," +
                BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name() + " TEXT default 'N', " +
                BaseDBSettings.TbFormsDataColumn.FD_reply_code.name() + " TEXT default '', " +
                BaseDBSettings.TbFormsDataColumn.FD_assign_data.name() + " TEXT default '', " +
                BaseDBSettings.TbFormsDataColumn.FD_calc_info.name() + " TEXT default '', " +
                BaseDBSettings.TbFormsDataColumn.FD_modify_dttm.name() + " TEXT default '', " +
                BaseDBSettings.TbFormsDataColumn.FD_relation_custcode.name() + " TEXT default '', primary key( " + BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + ", " + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + ", " + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "));";

        db.execSQL(sqlStrTbFormsDataT);
    }

    /**
     * Returns how many leading characters the two strings share, comparing one character at a time
     * without regard to case and starting at strCompareIndex (normally 0). Returns -1 when either
     * string is null or empty, or when the index is negative. For example, "abcd" and "ABxy" give
     * 2, and "ab" and "abcd" give 2.
     */
    private int commonPrefixLength(String stringOne, String stringTwo, int strCompareIndex) {
        boolean isEmptyString = (stringOne == null || stringOne.equalsIgnoreCase(""));
        boolean isEmptyString2 = (stringTwo == null || stringTwo.equalsIgnoreCase(""));
        boolean indexLessThanZero = (strCompareIndex < 0);
        if (isEmptyString ||
                isEmptyString2 ||
                indexLessThanZero) {
            return -1;
        }
        boolean stringOneNodeLengthGtStringTwoNodeLength = (stringOne.length() >
                stringTwo.length());
        // Swaps the arguments so stringOne is always the shorter one. Only that length then needs
        // a bounds check before substring.
        if (stringOneNodeLengthGtStringTwoNodeLength) {
            return commonPrefixLength(stringTwo, stringOne,
                    strCompareIndex);
        } else if (stringOne.length() - 1 < strCompareIndex) {
            return stringOne.length();
        }

        boolean stringCompareSame = stringOne.substring(strCompareIndex,
                strCompareIndex + 1).equalsIgnoreCase(
                stringTwo.substring(strCompareIndex, strCompareIndex + 1));

        if (stringCompareSame) {
            // Recurses once per matching character, so the call depth grows with the prefix
            // length.
            return commonPrefixLength(stringOne, stringTwo,
                    strCompareIndex + 1);
        }

        // The first mismatch position equals the prefix length.
        return strCompareIndex;
    }

    private void createJobAddDefaultTable(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite never reuse a JD_ver_id, even after the row holding it is
        // deleted.
        String sqlStrJobT = "CREATE TABLE IF NOT EXISTS " +
                "tb_job_add_default" + " (" +
                BaseDBSettings.TbJobAddDefaultColumn.JD_ver_id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                BaseDBSettings.TbJobAddDefaultColumn.JD_ver_name.name() + " TEXT, " +
                BaseDBSettings.TbJobAddDefaultColumn.JD_create_dttm.name() + " TEXT, " +
                BaseDBSettings.TbJobAddDefaultColumn.JD_modify_dttm.name() + " TEXT, " +
                BaseDBSettings.TbJobAddDefaultColumn.JD_is_default.name() + " Integer default 0, " +
                BaseDBSettings.TbJobAddDefaultColumn.JD_data.name() + " TEXT);";
        db.execSQL(sqlStrJobT);
    }

    /**
     * Makes an ALTER TABLE safe to repeat during upgrades: nothing runs if the table is absent or
     * the column already exists. columnType is appended as written, so it may carry a DEFAULT
     * clause.
     */
    private void addColumnIfMissing(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        if (!isTableExists(db, tableName) || hasColumn(db, tableName, columnName)) {
            return;
        }

        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
    }

    /**
     * 建立 工單關聯表單 table
     */
    private void createJobFormsTable(SQLiteDatabase db) {
        // Links a job to a form. The pair of job sn and form id is unique, so one job holds each
        // form at most once.
        String sqlStrTbJobFormsT = "CREATE TABLE IF NOT EXISTS " +
                "tb_job_forms" + " (" +
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + " TEXT, " +
                BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + " TEXT, " +
                BaseDBSettings.TbJobFormsColumn.JF_required.name() + " TEXT, " +
                BaseDBSettings.TbJobFormsColumn.JF_default_value.name() + " TEXT, " +
                BaseDBSettings.TbJobFormsColumn.JF_app_value.name() + " TEXT, " +
                BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name() + " TEXT, " +
                BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + " TEXT, " +
                BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name() + " INTEGER default -1," +
                BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name() + " TEXT default 'N', " +
                BaseDBSettings.TbJobFormsColumn.JF_reply_code.name() + " TEXT default '', " +
                BaseDBSettings.TbJobFormsColumn.JF_assign_data.name() + " TEXT default '', " +
                BaseDBSettings.TbJobFormsColumn.JF_calc_info.name() + " TEXT default '', " +
                BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name() + " TEXT default '', " +
                BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name() + " TEXT default '', primary key( " + BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + ", " + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "));";
        db.execSQL(sqlStrTbJobFormsT);
    }

    /**
     * 建立 工單樣板明細 table
     */
    private void createJobTemplateTable(SQLiteDatabase db) {
        // Job templates are keyed by template id. JT_template_custom_SLA defaults to 'N' when not
        // given.
        String sqlStrTbJobTemplateT = "CREATE TABLE IF NOT EXISTS " +
                "tb_job_template" + " (" +
                BaseDBSettings.TbJobTemplateColumn.JT_template_id.name() + " TEXT, " +
                BaseDBSettings.TbJobTemplateColumn.JT_template_name.name() + " TEXT, " +
                BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name() + " TEXT, " +
                BaseDBSettings.TbJobTemplateColumn.JT_template_info.name() + " TEXT, " +
                BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name() + " TEXT, " +
                BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name() + " TEXT default 'N', primary key( " + BaseDBSettings.TbJobTemplateColumn.JT_template_id.name() + "));";
        db.execSQL(sqlStrTbJobTemplateT);
    }

    /**
     * 建立 關鍵字 table
     */
    private void createKeywordTable(SQLiteDatabase db) {
        // Keyword ids are assigned by SQLite through AUTOINCREMENT and are never reused. No other
        // column is unique, so the same keyword text can be stored more than once.
        String sqlStrTbKeywordT =
                "CREATE TABLE IF NOT EXISTS " + "tb_keyword_data"
                        + " (" + BaseDBSettings.TbKeywordColumn.KW_keyword_id.name() + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + BaseDBSettings.TbKeywordColumn.KW_keyword_type.name() + " TEXT, "
                        + BaseDBSettings.TbKeywordColumn.KW_keyword_text.name() + " TEXT, "
                        + BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name() + " TEXT, "
                        + BaseDBSettings.TbKeywordColumn.KW_keyword_count.name() + " INTEGER"
                        + "); ";
        db.execSQL(sqlStrTbKeywordT);
    }

    /**
     * 建立 任務中心 table
     */
    private void createMTaskTable(SQLiteDatabase db) {
        // Task-center entries are keyed by TA_guid.
        String sqlStrMTaskT = "CREATE TABLE IF NOT EXISTS " +
                "tb_m_task" + " (" +
                BaseDBSettings.TbMTaskColumn.TA_guid.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_type.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_title.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_content.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_job_sn.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_jobs_info.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_is_retrive_form_pdf.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_form_id.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_form_name.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_doc_id.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_delegate_for_user_sn.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_app_is_read.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_app_flag_my_favorite.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_event_trigger.name() + " TEXT, " +
                BaseDBSettings.TbMTaskColumn.TA_target_id.name() + " TEXT, primary key( " + BaseDBSettings.TbMTaskColumn.TA_guid.name() + "));";

        db.execSQL(sqlStrMTaskT);
    }

    /**
     * 建立 筆記快取暫存 table
     */
    private void createNoteCacheTable(SQLiteDatabase db) {
        // Cached notes are keyed by NC_trace_sn. The process-status and status-code columns
        // default to an empty string.
        String sqlStrNoteCacheT = "CREATE TABLE IF NOT EXISTS " +
                "tb_note_cache" + " (" +
                BaseDBSettings.TbNoteCacheColumn.NC_trace_sn.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_job_sn.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_create_dttm.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_create_user.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_note_type_code.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_note_type_desc.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_note_content.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_job_status.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_punch_dttm.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_punch_location.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_punch_lng.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_punch_lat.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_job_modify.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_app_is_send.name() + " TEXT, " +
                BaseDBSettings.TbNoteCacheColumn.NC_job_proc_status_sn.name() + " TEXT default '', " +
                BaseDBSettings.TbNoteCacheColumn.NC_job_proc_status_desc.name() + " TEXT default '', " +
                BaseDBSettings.TbNoteCacheColumn.NC_job_status_code.name() + " TEXT default '', " + "primary key( " + BaseDBSettings.TbNoteCacheColumn.NC_trace_sn.name() + "));";

        db.execSQL(sqlStrNoteCacheT);
    }

    /**
     * 建立 PI表單欄位資料 table
     */
    private void createPiFormsDataTable(SQLiteDatabase db) {
        // PI form data is keyed by PD_form_sn alone, unlike tb_forms_data, which also keys on form
        // id and reply user.
        String sqlStrPiDataT = "CREATE TABLE IF NOT EXISTS " +
                "tb_pi_forms_data" + " (" +
                BaseDBSettings.TbPiFormsDataColumn.PD_form_sn.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_form_id.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_reply_id.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_reply_user_id.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_reply_user_name.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_reply_dttm.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_form_type.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_required.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_default_value.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_app_value.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_app_isFinish.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_app_status.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_job_sn.name() + " TEXT, " +
                BaseDBSettings.TbPiFormsDataColumn.PD_bpm_flow_id.name() + " INTEGER default -1," +
                BaseDBSettings.TbPiFormsDataColumn.PD_app_isSendFail.name() + " TEXT default 'N'," +
                BaseDBSettings.TbPiFormsDataColumn.PD_reply_code.name() + " TEXT default '', " +
                BaseDBSettings.TbPiFormsDataColumn.PD_assign_data.name() + " TEXT default '', " +
                BaseDBSettings.TbPiFormsDataColumn.PD_calc_info.name() + " TEXT default '', " +
                BaseDBSettings.TbPiFormsDataColumn.PD_modify_dttm.name() + " TEXT default '', " +
                BaseDBSettings.TbPiFormsDataColumn.PD_trace_sn.name() + " TEXT default '', " +
                BaseDBSettings.TbPiFormsDataColumn.PD_relation_custcode.name() + " TEXT default '', primary key( " + BaseDBSettings.TbPiFormsDataColumn.PD_form_sn.name() + "));";

        db.execSQL(sqlStrPiDataT);
    }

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
				int index = BaseDBHelper.this.commonPrefixLength(name1, name2, 0);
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
		addColumnIfMissing(db, "tb_job_forms", BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name(), "TEXT default ''");
		addColumnIfMissing(db, "tb_forms_data", BaseDBSettings.TbFormsDataColumn.FD_relation_custcode.name(), "TEXT default ''");
		addColumnIfMissing(db, "tb_pi_forms_data", BaseDBSettings.TbPiFormsDataColumn.PD_relation_custcode.name(),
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

    public ItemFormData findFirstUnmatchedWaitingForm(List<ItemAppFormKey> keys) {
        ItemFormData record = null;
        // 0.Form_sn, 1.Form_id, 2.Required, 3.Default_value, 4.App_value, 5.App_Status, 6.Is_Finish
        // 7.Reply_USER_ID, 8.Reply_ID, 9.Reply_USER_NAME, 10.Reply_DTTM, 11.Form_type, 12.Job_sn, 13.BPM_FLOW_ID, 14.APP_IS_SEND_FAIL
        Cursor c = queryFormsData(BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?",
                new String[] {BaseDBSettings.FormsDataAppStatus.Wait.getCode()}, null, null, BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name());
        // Returns the first form still in Wait status, oldest reply time first, that has no entry
        // in keys; null when every waiting row is matched or none are waiting.
        if (c.getCount() > 0) {
            c.moveToFirst();
            boolean blnExist;
            for (int i = 0; i < c.getCount(); i++) {
                blnExist = false;
                // A row counts as matched only when form_sn, form_id and reply_user_id all agree,
                // ignoring case. With an empty keys list the first waiting row is returned.
                for (int j = 0; j < keys.size(); j++) {
                    if (keys.get(j).getForm_sn().equalsIgnoreCase(c.getString(0)) && keys.get(j).getForm_id().equalsIgnoreCase(c.getString(1))
                            && keys.get(j).getReply_user_id().equalsIgnoreCase(c.getString(7))) {
                        blnExist = true;
                        break;
                    }
                }
                // The cursor advances only on matched rows; the unmatched branch builds the record
                // and leaves the loop.
                if (blnExist)
                    c.moveToNext();
                else {
                    record = new ItemFormData();
                    record.setForm_sn(c.getString(0));
                    record.setForm_id(c.getString(1));
                    record.setRequired(c.getString(2));
                    record.setDefault_value(ItemJobFormDefaultValue.convStringToList(c.getString(3)));
                    record.setApp_value(ItemJobFormValue.convStringToList(c.getString(4)));
                    record.setApp_status(c.getString(5));
                    record.setIsFinish(c.getString(6));
                    record.setReply_user_id(c.getString(7));
                    record.setReply_id(c.getString(8));
                    record.setReply_user_name(c.getString(9));
                    record.setReply_dttm(c.getString(10));
                    record.setForm_type(c.getString(11));
                    record.setJob_sn(c.getString(12));
                    record.setBpm_flow_id(c.getInt(13));
                    record.setApp_isSendFail(c.getString(14));
                    // Indexes 15 to 19 follow the fourteen columns listed above, so the column
                    // order of queryFormsData must stay fixed for these positional reads.
                    record.setReply_code(c.getString(15));
                    record.setAssign_data(ItemAssign_data.convStringToList(c.getString(16)));
                    record.setCalc_info(ItemCalcInfo.convStringToItem(c.getString(17)));
                    record.setForm_modify_dttm(c.getString(18));
                    record.setRelation_custcode(c.getString(19));
                    break;
                }
            }
        }
        c.close();

        return record;
    }

    /**
     * Swaps the local file id for newFileId, clears the cache path and flags the row uploaded.
     * Takes the caller's db so it can run inside that caller's transaction. Returns the number of
     * rows changed, 0 when oldFileId is not stored.
     */
    public int markAttachFileUploadedWithNewId(SQLiteDatabase db, String oldFileId, String newFileId) {
        int intResult;

        String selection;
        String[] selectionArgs;
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttachfileColumn.AF_file_id.name(), newFileId);
        values.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(), "");
        values.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "Y");

        selection = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";
        selectionArgs = new String[] {oldFileId};

        intResult = db.update("tb_attachfile", values, selection, selectionArgs);

        return intResult;
    }

    public int saveAlarmSys(ItemAppAlarmSys alarm) {
        return saveAlarmSys(database, alarm);
    }

    public void insertPushMessage(SQLiteDatabase db, ItemAppPushMessage message) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbPushMessageColumn.PM_uuid.name(), message.getUuid());
        values.put(BaseDBSettings.TbPushMessageColumn.PM_type.name(), message.getType());
        values.put(BaseDBSettings.TbPushMessageColumn.PM_message.name(), message.getMessage());
        values.put(BaseDBSettings.TbPushMessageColumn.PM_receive_dt.name(), message.getReceive_dt());

        db.insert("tb_push_message", null, values);
    }

    public int deleteByWhere(String whereClause, String[] whereArgs) {
        return deleteFormDb(database, whereClause, whereArgs);
    }

    /**
     * Returns the first alarm row for the timestamp, or null when none exists.
     */
    public ItemAppAlarmSys getAlarmSysByTimestamp(long lngTimestamp) {
        ItemAppAlarmSys itemResult = null;

        Cursor c = queryAlarmSysData(BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name() + "=?", new String[] {String.valueOf(lngTimestamp)}, null, null, null);
        // 0.as_timestamp, 1.as_datetime, 2.as_status, 3.as_alarmid
        if (c.getCount() > 0) {
            c.moveToFirst();
            itemResult = new ItemAppAlarmSys();
            // Timestamp and alarm id are stored as text; non-numeric values throw
            // NumberFormatException.
            itemResult.setTimeStamp(Long.valueOf(c.getString(0)));
            itemResult.setDateTime(c.getString(1));
            itemResult.setStatus(ItemAppAlarmSys.SysAlarmStatus.getAlarmStatusByCode(c.getString(2)));
            itemResult.setAlarmid(Integer.valueOf(c.getString(3)));

        }
        c.close();
        return itemResult;
    }

    /**
     * The column order below is fixed; callers read the cursor by position. The caller closes the
     * returned cursor.
     */
    public Cursor queryTaskTraceNotes(String selection, String[] selectionArgs, String groupBy,
                                      String having, String orderBy) {
        String[] columns = new String[]
                {
                        BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_create_user.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_code.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_desc.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_content.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_job_status.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_punch_location.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lng.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lat.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_modify.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name(), BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name(),
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name()
                };

        return database.query("tb_task_tracenote", columns, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    /**
     * True when at least one attachment row carries fileId.
     */
    public boolean hasAttachFile(String fileId) {
        boolean blnExist = false;

        String whereClause;
        whereClause = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + " = ? ";

        Cursor cursor = queryAttachfile(whereClause, new String[]{fileId}, null, null, null);
        if (cursor.getCount() > 0)
            blnExist = true;
        cursor.close();

        return blnExist;
    }

    /**
     * Loads one task by job_sn, with its trace notes, job-level attachments and route, or returns
     * null when the job is absent; only the first matching row is used.
     */
    public ItemJobsInfo getJobInfo(String jobSn) {
        ItemJobsInfo result = null;
        Cursor c;
        c = queryTaskMasters(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?", new String[]{jobSn}, null, null, null);
        String strTemp;
        if (c.getCount() > 0) {
            c.moveToFirst();
            result = new ItemJobsInfo();
            result.setJob_sn(c.getString(0));
            result.setJob_id(c.getString(1));
            result.setCust_code(c.getString(2));
            result.setCust_name(c.getString(3));
            result.setJob_location(c.getString(4));
            result.setJob_loc_lat(c.getString(5));
            result.setJob_loc_lng(c.getString(6));
            result.setJob_content(c.getString(7));
            result.setJob_tags(c.getString(8));
            result.setHas_schedule(c.getString(9));
            result.setIs_all_day_job(c.getString(10));
            result.setJob_dttm_start(c.getString(11));
            result.setJob_dttm_end(c.getString(12));
            result.setJob_deadline(c.getString(13));
            result.setJob_create_dttm(c.getString(14));
            result.setJob_dttm_start_actual(c.getString(15));
            result.setJob_dttm_end_actual(c.getString(16));
            result.setHas_read(c.getString(17));
            result.setCan_reportback(c.getString(18));
            result.setAssigned_user_str(c.getString(19));
            result.setJob_status_code(c.getString(20));
            result.setJob_status_desc(c.getString(21));
            result.setTrace_count(c.getInt(22));
            result.setApp_is_read(c.getString(23));
            // Index 24 is not read here.
            result.setJob_creator(c.getString(25));

            strTemp = c.getString(26);
            // Empty or null form lists leave job_forms unset, and JSON that fails to parse is
            // dropped the same way.
            if (strTemp != null && !strTemp.equalsIgnoreCase("")) {
                try {
                    result.setJob_forms(new JSONArray(c.getString(26)));
                } catch (JSONException e) {

                }
            }
            strTemp = c.getString(27);
            if (strTemp != null && !strTemp.equalsIgnoreCase("")) {
                try {
                    result.setJob_opt_forms(new JSONArray(c.getString(27)));
                } catch (JSONException e) {

                }
            }
            result.setMy_opt_form_count(c.getInt(28));
            result.setJob_proc_status_sn(c.getString(29));
            result.setJob_proc_status_desc(c.getString(30));
            result.setJob_creator_id(c.getString(31));
            // JOB_FLOW_FORMS
            result.setLstItemFlowforms(ItemFlowforms.convStringToList(c.getString(32), c.getString(0)));
            // JOB_FORMS_UPLOADED
            result.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(c.getString(33)));
            result.setEqu_code(c.getString(34));
            result.setEqu_name(c.getString(35));
            result.setEqu_id(c.getString(36));
            result.setHas_renew_relation(c.getString(37));
            result.setContract_id(c.getString(38));
            result.setContract_code(c.getString(39));
            result.setRm_start_date(c.getString(40));
            result.setRm_end_date(c.getString(41));
            result.setRm_period(c.getString(42));
            result.setContract_name(c.getString(43));

            // These columns are looked up by name; getColumnIndexOrThrow throws
            // IllegalArgumentException if queryTaskMaster does not return them.
            result.setCan_close(c.getString(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
            result.setPriority(c.getInt(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));
            result.setPublinkform_count(c.getInt(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
            result.setPublinkform_unfilled_count(c.getInt(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
            result.setPublinkform_filled_count(c.getInt(c.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));

            result.setTrace_note(getTraceNotes(result.getJob_sn()));
            // An empty trace_sn selects only attachments not bound to a trace note, and the empty
            // form id and form sn in getJobAttachFiles keep form attachments out.
            result.setJob_attach(getJobAttachFiles(result.getJob_sn(), ""));
            result.setJob_pi_info(getPiRoute(result.getJob_sn(), true));
        }
        c.close();
        return result;
    }

    /**
     * Clears the cache path and flags the row uploaded without changing its id; returns the rows
     * changed.
     */
    public int markAttachFileUploaded(String fileId) {
        int intResult;

        String selection;
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(), "");
        values.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "Y");

        selection = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";

        intResult = database.update("tb_attachfile", values, selection, new String[] {fileId});

        return intResult;
    }

    public int updateAppFileUploaded(String fileId) { return markAttachFileUploaded(fileId); }

    public int updateAnnouncement(ContentValues values, String whereClause,
                                  String[] whereArgs) {
        int result;
        result = database.update("tb_announcement", values,
                whereClause, whereArgs);

        return result;
    }

    /**
     * Synchronized on this helper, so concurrent callers insert one message at a time.
     */
    public synchronized void savePushMessage(ItemAppPushMessage message) {
        insertPushMessage(database, message);
    }

    public int deleteForms(String whereClause, String[] whereArgs) {
        int result;
        result = database.delete("tb_forms", whereClause, whereArgs);
        return result;
    }

    /**
     * Maps each form_id to "form_id/form_status/modify_dttm/app_status"; a form with id F1, status
     * A, time T and app status W gives the value "F1/A/T/W". A null or empty formType reads every
     * form type; a repeated form_id keeps the last row read.
     */
    public HashMap getFormStatusMap(String formType) {
        // 0.Form_id, 1.Form_status, 2.Modify_dttm, 3.APP_STATUS
        String[] columns = new String[]{BaseDBSettings.TbFormsColumn.FM_form_id.name(), BaseDBSettings.TbFormsColumn.FM_form_status.name(), BaseDBSettings.TbFormsColumn.FM_modify_dttm.name(),
                BaseDBSettings.TbFormsColumn.FM_app_status.name()};
        String selection = null;
        String[] selectionArgs = null;
        if (formType != null && !formType.equalsIgnoreCase("")) {
            selection = BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=?";
            selectionArgs = new String[] {formType};
        }
        Cursor c = database.query("tb_forms", columns, selection, selectionArgs, null, null, null);
        HashMap hmResult = new HashMap();
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {

                hmResult.put(c.getString(0), c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getString(3));
                c.moveToNext();
            }
        }
        c.close();
        return hmResult;
    }

    /**
     * Extend records for formType whose update status is WaitChange.
     */
    public List getDbVersionsWaitChange(String formType) {
        return findExtendList(formType, new String[]{BaseDBSettings.TbDbVersionColumn.DV_update_status.name()},
                new String[]{ItemAppExtendDB.emUpdateStatus.WaitChange.getCode()});
    }

    /**
     * True when the form already has a row whose extend id equals rowContent.
     */
    public boolean hasFormDb(String formId, String rowContent) {
        boolean blnIsExist = false;

        String whereClause;
        String[] whereArgs;
        whereClause = BaseDBSettings.TbFormDbColumn.DB_form_id.name() + " = ?  and "
                + BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name() + " = ? ";
        whereArgs = new String[]{formId, rowContent};
        Cursor cursor = queryFormDb(false, whereClause, whereArgs, null, null, null);
        if (cursor.getCount() > 0)
            blnIsExist = true;
        cursor.close();
        return blnIsExist;
    }

    /**
     * Attachments for a job or trace note that belong to no form.
     */
    public List getJobAttachFiles(String jobSn, String traceSn) {
        return getAttachFiles(jobSn, traceSn, "", "");
    }

    /**
     * Runs on this helper's own database rather than a caller's transaction.
     */
    public int markAttachFileUploadedById(String oriId, String newId) {
        return markAttachFileUploadedWithNewId(database, oriId, newId);
    }

    /**
     * Updates the warning row whose id equals the remind's attend id; returns the number of rows
     * changed.
     */
    public int updateAtdWarn(SQLiteDatabase db, ItemAtdClockRemindNew remind) {
        int intResult;

        String selection;
        String[] whereArgs;

        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(), remind.getData_id());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(), remind.getGroup_timezone());
        // UTC values of the form dateTtimeZ are stored as "date time", with the T replaced by a
        // space and the Z removed.
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(), remind.getWorking_time_utc().replace("T", " ").replace("Z", ""));
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(), remind.getOff_time_utc().replace("T", " ").replace("Z", ""));
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), remind.getWorking_status());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), remind.getOff_status());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name(), remind.getWorkin_time());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time.name(), remind.getWorkoff_time());

        selection = BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name() + "=?";
        whereArgs = new String[]{String.valueOf(remind.getAttendID())};

        intResult = db.update("tb_atd_warn", values, selection, whereArgs);

        return intResult;
    }

    public void insertTaskAlarm(ItemAlarm itemAlarm) {
        ContentValues poContentValues = new ContentValues();
        poContentValues.put(BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name(), itemAlarm.getAmJobSn());
        poContentValues.put(BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name(), itemAlarm.getAmJobTime());
        poContentValues.put(BaseDBSettings.TbTaskAlarmColumn.AM_status.name(), itemAlarm.getAmStatus());
        database.insert("tb_task_alarm", null, poContentValues);
    }

    /**
     * Returns the number of form attachment rows removed for fileId, 0 when none match.
     */
    public int deleteFormsAttachByFileId(String fileId) {
        int intResult;
        intResult = database.delete("tb_forms_attach", BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?", new String[] {fileId});
        return intResult;
    }

    /**
     * Returns alarms in Set status, at most one per job time, in no set order; an empty list when
     * none qualify.
     */
    public List getEarliestSetAlarms() {
        List<ItemAlarm> list = new ArrayList<>();
        String strSQL;
        Cursor c;
        // For each job time, only the alarm with the lowest id is returned
        strSQL = "SELECT main." + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + ",main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name()
                + ",main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + ",main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name()
                + " FROM tb_task_alarm As main WHERE main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=? And main."
                + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "=(Select distinct  ifnull(min("
                + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "),-1)" + "  FROM "
                + "tb_task_alarm" + "\twhere " + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name()
                + "=main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + ")";
        c = database.rawQuery(strSQL, new String[]{ItemAlarm.AlarmStatus.Set.name()});

        if (c.getCount() != 0) {
            ItemAlarm item;
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                item = new ItemAlarm();
                // The id is read as text and parsed; a non-numeric value throws
                // NumberFormatException.
                item.setAmID(Integer.valueOf(c.getString(0)));
                item.setAmJobSn(c.getString(1));
                item.setAmJobTime(c.getString(2));
                item.setAmStatus(c.getString(3));
                list.add(item);

                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * True when any tb_form_db row for formId has an extend id among rowContents.
     */
    public boolean hasFormDbExtendIds(String formId, String[] rowContents) {
        boolean blnIsBpm = false;

        String arrayString = "";
        String[] whereArgs = new String[rowContents.length + 1];
        whereArgs[0] = formId;
        // Builds one placeholder per entry, joined by AppConfig.strDOT, and shifts the values one
        // slot so formId stays the first argument. For three entries: three placeholders and four
        // arguments, formId then the three values.
        for (int i = 0; i < rowContents.length; i++) {
            arrayString = arrayString + (AppUtility.isEmptyString(arrayString) ? "" : AppConfig.strDOT) + "?";
            whereArgs[i + 1] = String.valueOf(rowContents[i]);
        }
        Cursor c = queryFormDb(false, String.format(BaseDBSettings.TbFormDbColumn.DB_form_id.name() + " = ?  and "
                + BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name() + " in (%s) ", arrayString), whereArgs, null, null, null);
        if (c.getCount() > 0) {
            blnIsBpm = true;
        }
        c.close();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "isExistFormDb.blnIsExit=" + blnIsBpm);

        return blnIsBpm;
    }

    /**
     * All four arguments are matched exactly, so an empty string selects only rows whose column
     * holds an empty string, not every row. Results are sorted by app_orderby, then file_time,
     * then file_id.
     */
    public List getAttachFiles(String jobSn, String traceSn, String formId, String formSn) {
        List<ItemAppFile> list = new ArrayList<>();
        ItemAppFile item;

        // 0.File_id, 1.File_name, 2.File_size, 3.Att_url, 4.Att_desc, 5.File_source_path, 6.File_cache_path, 7.File_job_sn, 8.File_trace_sn
        // 9.APP_IS_UPLOAD, 10.App_orderby, 11.File_time, 12.File_form_sn, 13.File_form_id
        Cursor cursor = queryAttachfile(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name() + "=? and " + BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name()
                + "=? and " + BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name() + "=? and " + BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name() + "=?",
                new String[]{jobSn, traceSn, formId, formSn}, null, null, BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name() + " ASC, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_time.name() + " ASC, " + BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + " ASC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                item = new ItemAppFile();
                item.setFile_id(cursor.getString(0));
                item.setFile_name(cursor.getString(1));
                item.setFile_size(cursor.getString(2));
                item.setAtt_url(cursor.getString(3));
                item.setAtt_desc(cursor.getString(4));
                item.setFile_source_path(cursor.getString(5));
                item.setFile_cache_path(cursor.getString(6));
                item.setFile_job_sn(cursor.getString(7));
                item.setFile_trace_sn(cursor.getString(8));
                item.setApp_is_upload(cursor.getString(9));
                // The file columns are read by position, so the order of queryAttachfile must
                // match the list above.
                item.setApp_orderby(cursor.getInt(10));
                item.setFile_time(cursor.getString(11));
                item.setFile_form_sn(cursor.getString(12));
                item.setFile_form_id(cursor.getString(13));

                list.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return list;
    }

    //取提醒項目清單
    public List getAttendRemindList(String strData_id) {
        List retList = null;
        // A null id drops the filter and returns every reminder row. The result is null, not an
        // empty list, when no rows match, so callers must check for null.
        Cursor mCursor = queryAttendWarn((strData_id == null ? null : BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name() + "=?")
                , (strData_id == null ? null : new String[]{strData_id}), null, null, null);
        if (mCursor.getCount() > 0) {
            retList = new ArrayList();
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                ItemAtdClockRemindNew xWarn = new ItemAtdClockRemindNew();
                // The column indexes depend on the column order that queryAttendWarn returns.
                xWarn.setAttendID(mCursor.getInt(0));
                xWarn.setGroup_timezone(mCursor.getFloat(1));
                xWarn.setWorking_time_utc(mCursor.getString(2));
                xWarn.setOff_time_utc(mCursor.getString(3));
                xWarn.setWorking_status(mCursor.getString(4));
                xWarn.setOff_status(mCursor.getString(5));
                xWarn.setData_id(mCursor.getInt(6));
                xWarn.setWorkin_time(mCursor.getString(7));
                xWarn.setWorkoff_time(mCursor.getString(8));
                retList.add(xWarn);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        return retList;
    }

    public List getAtdClockReminds(String strData_id) { return getAttendRemindList(strData_id); }

    public void updateAttendWarnOffStatus(int strAttendID, String strOff_status) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), strOff_status);
        String sWhere = BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name() + "=?";
        String[] sArgs = new String[]{"" + strAttendID};
        database.update("tb_attend_warn", values, sWhere, sArgs);
    }

    public void updateAttendOffAlarmStatus(int strAttendID, String strOff_status) { updateAttendWarnOffStatus(strAttendID, strOff_status); }

    public void setAttendWarnDataIdByTime(String strDate_Id, String strStartTime, String strEndTime) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(), strDate_Id);
        // Only reminders whose working time and off time both fall within [start, end] are tagged
        // with the data id. BETWEEN compares the stored values as text, so both bounds must use
        // the same "yyyy-MM-dd HH:mm:ss" layout.
        String sWhere = BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name() + " BETWEEN ? and ?";
        sWhere += " and " + BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name() + " BETWEEN ? and ?";
        String[] sArgs = new String[]{strStartTime, strEndTime, strStartTime, strEndTime};
        database.update("tb_attend_warn", values, sWhere, sArgs);
    }


    //更新提醒資料
    public int updateAttendWarn(SQLiteDatabase db, ItemAttendClockRemind itemAttendClockRemind) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(), itemAttendClockRemind.getData_id());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(), itemAttendClockRemind.getGroup_timezone());
        // This turns ISO UTC text into the stored layout, for example "2020-01-02T08:00:00Z"
        // becomes "2020-01-02 08:00:00", so the BETWEEN range checks compare like with like. Both
        // UTC getters must be non-null.
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(), itemAttendClockRemind.getWorking_time_utc().replace("T", " ").replace("Z", ""));
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(), itemAttendClockRemind.getOff_time_utc().replace("T", " ").replace("Z", ""));
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), itemAttendClockRemind.getWorking_status());
        values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), itemAttendClockRemind.getOff_status());
        // Returns the number of rows updated, which is 0 when no reminder has this id.
        return db.update("tb_attend_warn", values
                , BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name() + "=?"
                , new String[]{String.valueOf(itemAttendClockRemind.getAttendID())});
    }

    public boolean isFormDataExist(ItemAppFormKey itemFormKey) {
        boolean retFlag = false;
        // A form record is identified by the triple of serial number, form id and replying user.
        // All three must be present for a match.
        Cursor mCursor = queryFormsData(BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " +
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? "
                , new String[]{itemFormKey.getForm_sn(), itemFormKey.getForm_id(), itemFormKey.getReply_user_id()}, null, null, null);
        retFlag = mCursor.getCount() > 0;
        mCursor.close();
        return retFlag;
    }

    public int deleteFormsData(String where, String[] args) {
        return database.delete("tb_forms_data", where, args);
    }

    public int deleteFormsAttach(String where, String[] args) {
        return database.delete("tb_forms_attach", where, args);
    }

    public int clearAttachUploadFlag(SQLiteDatabase db, String strFormId, String strFormSn) {
        // A null db falls back to the helper's own database, which lets callers pass in a
        // transaction's db or none at all.
        if (db == null)
            db = this.database;

        ContentValues contentValues = new ContentValues();
        contentValues.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "N");
        // Resets the upload flag to "N" for every attachment of the form, so they are treated as
        // not yet uploaded.
        int iCount = db.update("tb_attachfile", contentValues
                , BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name() + "=? And " + BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name() + "=?"
                , new String[]{strFormSn, strFormId});
        return iCount;
    }

    //************* TB_TASK_ALARM
    public List getWaitAlarms() {
        List retList = new ArrayList();
        // Per job time, only the row with the smallest AM_id is a candidate, and it is returned
        // only if that row is itself in Wait status. If the earliest row for a time is not Wait,
        // nothing is returned for that time, even when later rows share it and are Wait. The
        // ifnull(...,-1) gives -1 when the inner set is empty, which no real id is expected to
        // match.
        String sSQL = "SELECT main." + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + ","
                + "main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + ","
                + "main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + ","
                + "main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name()
                + " FROM tb_task_alarm As main"
                + " WHERE main." + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=?"
                + " And main." + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "=(Select distinct ifnull(min(" + BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "),-1) "
                + " FROM tb_task_alarm\twhere " + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + "=main." + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + ")";
        String[] sArgs = new String[]{ItemAlarm.AlarmStatus.Wait.name()};
        Cursor cursor = database.rawQuery(sSQL, sArgs);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAlarm item = new ItemAlarm();
                // The id is read as text and parsed. A null id throws here.
                item.setAmID(Integer.valueOf(cursor.getString(0)));
                item.setAmJobSn(cursor.getString(1));
                item.setAmJobTime(cursor.getString(2));
                item.setAmStatus(cursor.getString(3));
                retList.add(item);
                cursor.moveToNext();
            }

        }
        cursor.close();
        return retList;
    }

    public List getFormUseList() {
        List retList = new ArrayList();
        Cursor mCursor = queryFormDbWithColumns(true
                , new String[]{BaseDBSettings.TbFormDbColumn.DB_form_id.name()}
                , null, null, null, null, BaseDBSettings.TbFormDbColumn.DB_form_name.name());

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                // Forms with no use record are skipped instead of added as null entries.
                ItemAppFormUseDB itemAppFormUseDB = getFormUseDb(mCursor.getString(0));
                if (itemAppFormUseDB != null) {
                    retList.add(itemAppFormUseDB);
                }
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        return retList;
    }

    /**
     * 取得表單需要更新的DB，並且必須是開啟下載
     *
     * @param bDif      是否是增量DB下載
     */
    public List getExtendDbsToUpdate(String strFormID, boolean bDif) {
        List retList = new ArrayList();
        String strSQL = "";

        // In diff mode a row is picked when either the full update status or the last sync update
        // status is waiting for download. Both placeholders get the same WaitDownload code.
        if (bDif) {
            strSQL = "("+BaseDBSettings.TbDbVersionColumn.DV_update_status.name() + " = ? OR " +
                    BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name() + " = ?)";
        } else {
            strSQL = BaseDBSettings.TbDbVersionColumn.DV_update_status.name() + " = ?";
        }

        String[] args;

        // With no form id, the query matches on status alone across every extend DB. With a form
        // id, the status placeholders come first in args and the extend ids follow. In diff mode
        // the ids start at index 2, otherwise at index 1, matching the order of ? in strSQL.
        if (AppUtility.isEmptyString(strFormID)) {
            if (bDif) {
                args = new String[2];
                args[0] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
                args[1] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
            } else {
                args = new String[1];
                args[0] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
            }
        } else {
            ItemAppFormUseDB formUseDB = getFormUseDb(strFormID);
            if (formUseDB != null && formUseDB.getDb_extend_id() != null && formUseDB.getDb_extend_id().size() > 0) {
                if (bDif) {
                    args = new String[formUseDB.getDb_extend_id().size() + 2];
                } else {
                    args = new String[formUseDB.getDb_extend_id().size() + 1];
                }

                args[0] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
                if (bDif) {
                    args[1] = ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode();
                }

                // The IN list gets one ? per extend id, joined by commas with no trailing comma.
                // For 3 ids it reads "in (?,?,?))", and args then holds 3 + 1 entries, or 3 + 2 in
                // diff mode.
                strSQL += " and (" + BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + "  in (";
                for (int i = 0; i < formUseDB.getDb_extend_id().size(); i++) {
                    strSQL += "?" + (i < formUseDB.getDb_extend_id().size() - 1 ? "," : "");
                    if (bDif) {
                        args[i + 2] = formUseDB.getDb_extend_id().get(i).getDb_extend_id();
                    } else {
                        args[i + 1] = formUseDB.getDb_extend_id().get(i).getDb_extend_id();
                    }
                }
                strSQL += "))";
            } else {
                // A form whose use record is missing, or has no extend ids, yields an empty list
                // without querying.
                return retList;
            }
        }

        Cursor mCursor = queryDbVersion(strSQL, args, null, null, null);

        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            for (int i = 0; i < mCursor.getCount(); i++) {
                ItemAppExtendDB xVer = new ItemAppExtendDB();
                xVer.setDb_extend_id(mCursor.getString(0));
                xVer.setDb_ver(mCursor.getString(1));
                xVer.setDb_ver_new(mCursor.getString(2));
                xVer.setUpdate_time(mCursor.getString(3));
                xVer.setUpdate_status(mCursor.getString(4));
                xVer.setErr_msg(mCursor.getString(5));
                xVer.setLast_sync_dttm(mCursor.getString(6));
                xVer.setLast_sync_dttm_new(mCursor.getString(7));
                xVer.setLast_sync_update_status(mCursor.getString(8));
                // The diff flag is copied onto each result so later steps know which download mode
                // selected it.
                xVer.setApp_flag_is_diff_update(bDif);
                retList.add(xVer);
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        return retList;
    }

    /**
     * 取得待同步資料的db
     */
    public List getDbVersionsPendingSync(String strFormID) {
        // Rows qualify when the last sync status is WaitChange and the full update status is
        // finish, paired by position in the two arrays.
        return findExtendList(strFormID,
                new String[]{BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_update_status.name()},
                new String[]{ItemAppExtendDB.emUpdateStatus.WaitChange.getCode(),
                        ItemAppExtendDB.emUpdateStatus.finish.getCode()});
    }

    /**
     * 檢查表單附檔是否已存在
     */
    public boolean isFormsAttachExist(String strFile_id) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".isExistFormsAttach"
                , "strFile_id=" + strFile_id);
        boolean retFlag = false;
        Cursor mCursor = queryFormsAttach(BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?", new String[]{strFile_id}, null, null, null);
        retFlag = mCursor.getCount() > 0;
        mCursor.close();
        // This reads the count after close, and the result already holds the answer.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "cursor.getCount()=" + mCursor.getCount());
        return retFlag;
    }

    public boolean isFormExist(SQLiteDatabase db, String strForm_id) {
        boolean isExist = false;
        String selection = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=? ";
        String[] selectionArgs = new String[]{strForm_id};
        String[] columns = new String[]{BaseDBSettings.TbFormsColumn.FM_form_id.name()};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor;
        // This falls back to the helper's database when the caller passes no db.
        if (db == null) {
            cursor = this.database.query("tb_forms", columns, selection, selectionArgs, groupBy, having, orderBy);
        } else {
            cursor = db.query("tb_forms", columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    public List getFormAttachList(ItemAppFormKey itemFormKey) {
        List retList = new ArrayList();
        String whereClause = BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and " +
                BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and " +
                BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?";
        String[] whereArgs = new String[]{itemFormKey.getForm_sn(), itemFormKey.getForm_id(), itemFormKey.getReply_user_id()};
        String groupBy = null;
        String having = null;
        String orderBy = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name();
        Cursor cursor = queryFormsAttach(whereClause, whereArgs, groupBy, having, orderBy);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemFormAttach item = new ItemFormAttach();
                item.setFile_id(cursor.getString(0));
                item.setForm_sn(cursor.getString(1));
                item.setForm_id(cursor.getString(2));
                item.setReply_user_id(cursor.getString(3));
                item.setAtt_path(cursor.getString(4));
                item.setAtt_url(cursor.getString(5));
                item.setAtt_thumbnail(cursor.getString(6));
                item.setAtt_desc(cursor.getString(7));
                item.setApp_is_download(cursor.getString(8));
                item.setApp_is_download_tb(cursor.getString(9));
                item.setApp_is_upload(cursor.getString(10));
                item.setApp_imagesize(cursor.getFloat(11));
                retList.add(item);
                cursor.moveToNext();
            }

        }
        cursor.close();
        return retList;
    }

    public int saveDbVersion(SQLiteDatabase db, ItemAppExtendDB item) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbDbVersionColumn.DV_db_ver.name(), item.getDb_ver());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_db_ver_new.name(), item.getDb_ver_new());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_update_time.name(), item.getUpdate_time());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_update_status.name(), item.getUpdate_status());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_err_msg.name(), item.getErr_msg());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm.name(), item.getLast_sync_dttm());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm_new.name(), item.getLast_sync_dttm_new());
        values.put(BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name(), item.getLast_sync_update_status());
        // Matched by extend id only. It returns 0 without inserting when that id has no row.
        return db.update("tb_db_version", values
                , BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + "=?"
                , new String[]{item.getDb_extend_id()});
    }

    /**
     * Synchronized so that concurrent updates through the shared database are serialized on this
     * helper. Calls that go straight to saveDbVersion with another db are not covered by this
     * lock.
     */
    public synchronized void updateDbVersion(ItemAppExtendDB item) {
        saveDbVersion(this.database, item);
    }

    public void insertEquField(SQLiteDatabase db, ItemEquField itemEquField) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name(), itemEquField.getEqu_code());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_id.name(), itemEquField.getExtend_item_id());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_title.name(), itemEquField.getTitle());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_value.name(), itemEquField.getValue());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_itemsn.name(), itemEquField.getItemsn());
        values.put(BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_type.name(), itemEquField.getExtend_item_type());
        db.insert("tb_task_equinfo", null, values);
    }

    public void insertEquInfos(SQLiteDatabase db, ItemEquInfos items) {
        List<ItemEquField> listFields = items.getEqu_data();
        // A null field list inserts nothing. Each field is inserted separately, with no
        // transaction opened here.
        if (listFields != null)
            for (ItemEquField itemEquField : listFields) {
                insertEquField(db, itemEquField);
            }
    }

    public void insertTaskSort(SQLiteDatabase db, ItemTaskSortData itemTaskSortData) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskSortColumn.TS_date.name(), itemTaskSortData.getSort_date());
        values.put(BaseDBSettings.TbTaskSortColumn.TS_job_sn.name(), itemTaskSortData.getSort_job_sn());
        values.put(BaseDBSettings.TbTaskSortColumn.TS_sort_id.name(), itemTaskSortData.getSort_id());
        db.insert("tb_task_sort", null, values);
    }

    public int deleteNoFormData(String strType, String strSn) {
        String strSQL = "";
        String[] args;
        // strSn and strType must be non-null. An empty string means "no filter" for that field.
        // Only rows in NoForm app status are ever deleted.
        if (strSn.equalsIgnoreCase("")) {
            if (strType.equalsIgnoreCase("")) {
                strSQL = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
                args = new String[]{BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
            } else {
                strSQL = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
                args = new String[]{strType, BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
            }
        } else {
            if (strType.equalsIgnoreCase("")) {
                strSQL = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                args = new String[]{BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), strSn};
            } else {
                strSQL = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                args = new String[]{strType, BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), strSn};
            }

        }
        return database.delete("tb_forms_data", strSQL, args);
    }

    public List getJobNotifyList(String strExpireDate, String strType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListMTaskData() aExpireDate: " + strExpireDate + ", aType: " + strType);
        String where = "";
        String[] args = null;
        List retList = new ArrayList();
        // Both arguments must be non-null, since equalsIgnoreCase is called on strType. An empty
        // type skips the type filter entirely.
        if (strType.equalsIgnoreCase("")) {
            where = "datetime(" + BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + ") >=datetime(?)";
            args = new String[]{strExpireDate};
        } else {
            // Type "1" also matches rows whose type is an empty string, so untyped notifications
            // are listed along with type 1.
            if (strType.equals("1")) {
                where = "(datetime(" + BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + ") >=datetime(?))";
                where += " and (" + BaseDBSettings.TbMTaskColumn.TA_type.name() + "=? or " + BaseDBSettings.TbMTaskColumn.TA_type.name() + "=?)";
                args = new String[]{strExpireDate, strType, ""};
            } else {
                where = "datetime(" + BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + ") >=datetime(?) and " + BaseDBSettings.TbMTaskColumn.TA_type.name() + "=?";
                args = new String[]{strExpireDate, strType};
            }
        }
        String groupBy = null;
        String having = null;
        // Newest first, and guid breaks ties between notifications with the same time.
        String orderBy = BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name() + " desc," + BaseDBSettings.TbMTaskColumn.TA_guid.name() + " desc";

        Cursor cursor = queryMTask(where, args, groupBy, having, orderBy);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemJobNotifyList item = new ItemJobNotifyList();
                item.setGuid(cursor.getString(0));
                item.setNotify_dttm(cursor.getString(1));
                item.setType(cursor.getString(2));
                item.setTitle(cursor.getString(3));
                item.setContent(cursor.getString(4));
                item.setJob_sn(cursor.getString(5));
                item.setJobs_info(ItemJobNotifyJobsInfo.convStringToList(cursor.getString(6)));    //這是JonArray
                item.setApp_is_read(cursor.getString(7));
                item.setIs_retrive_form_pdf(cursor.getString(8));
                item.setForm_id(cursor.getString(9));    //目標表單id或系統程式id名稱
                item.setForm_name(cursor.getString(10));
                item.setDoc_id(cursor.getInt(11));
                item.setDelegate_for_user_sn(cursor.getInt(12));    //代理誰開啟
                item.setApp_flag_my_favorite(cursor.getString(13));
                // These two columns are looked up by name, while the earlier ones rely on their
                // fixed position in queryMTask's column order.
                item.setEvent_trigger(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbMTaskColumn.TA_event_trigger.name())));
                item.setTarget_id(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbMTaskColumn.TA_target_id.name())));
                retList.add(item);
                cursor.moveToNext();
            }

        }
        cursor.close();
        return retList;
    }

    /**
     * 查詢任務主檔進階篩選清單
     * @param sStartDate 開始日期
     * @param sEndDate   結束日期
     * @return 任務清單
     */
    public List queryTaskMasterDataAdvanced(String sStartDate, String sEndDate, String sStatusCode, String sCurrentTab, AppUtility.JobGroupType sJobGroupType) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced().startDate = " + sStartDate);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced().endDate = " + sEndDate);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced().sStatusCode = " + sStatusCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced().sCurrentTab = " + sCurrentTab);
        // Quotes are doubled so dates and status codes can be spliced into the SQL literals below;
        // a null status code would fail at the split further down, and a null tab would fail at
        // the first comparison.
        sStartDate = escapeSqlLiteral(sStartDate);
        sEndDate = escapeSqlLiteral(sEndDate);
        sStatusCode = escapeSqlLiteral(sStatusCode);
        String selection;
        List<ItemJobsInfo> mlstItemJobsInfo = new ArrayList<>();

        int priority;
        // The tab name is matched as a substring of each priority code, case-insensitive, in Top,
        // High, Normal, Low order, so the first code that contains the tab wins; an empty tab
        // matches Top, and a tab matching no code gives priority 0.
        if(AppUtility.Priority.Top_priority.sCode.toLowerCase().contains(sCurrentTab.toLowerCase())){
            priority = AppUtility.Priority.Top_priority.priority;
        }else if (AppUtility.Priority.High_priority.sCode.toLowerCase().contains(sCurrentTab.toLowerCase())) {
            priority = AppUtility.Priority.High_priority.priority;
        }else if (AppUtility.Priority.Normal_priority.sCode.toLowerCase().contains(sCurrentTab.toLowerCase())) {
            priority = AppUtility.Priority.Normal_priority.priority;
        }else if (AppUtility.Priority.Low_priority.sCode.toLowerCase().contains(sCurrentTab.toLowerCase())) {
            priority = AppUtility.Priority.Low_priority.priority;
        }else{
            priority = 0;
        }

        // Status, priority and the "ALL" date tab include both scheduled jobs overlapping the
        // range and unscheduled jobs (TM_has_schedule 'N') whose actual or deadline window
        // overlaps it; group_date falls back to the deadline when there is no start time.
        if (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS || (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("ALL")) || sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY) {

            selection = "SELECT *,"
                    + "(CASE WHEN (ifnull(TM_job_dttm_start,'')=='') THEN "
                    + "date(TM_job_deadline) ELSE date(TM_job_dttm_start) END ) as group_date" +

                    " FROM tb_task_master"
                    + " WHERE (((date(TM_job_dttm_end)>='" + sStartDate + "'" +
                    " AND date(TM_job_dttm_start)<='" + sEndDate + "' )) " +
                    "OR ((TM_has_schedule=='N') AND " +
                    " ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                    "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='"+ sStartDate +"')" +
                    " AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                    "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                    " ELSE date(TM_job_dttm_start_actual) END)<='"+ sEndDate +"')" +
                    "))" ;

        }else if ((sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("WD"))
                || (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("TD"))) {

            // The "WD" and "TD" date tabs keep only scheduled jobs overlapping the range, split by
            // the all-day flag; the closing parenthesis appended next balances the one left open
            // here.
            selection = "SELECT *," +

                    "(CASE WHEN (ifnull(TM_job_dttm_start,'')=='') THEN " +
                    "date(TM_job_deadline) ELSE date(TM_job_dttm_start) END ) as group_date" +

                    " FROM tb_task_master"
                    + " WHERE (((date(TM_job_dttm_end)>='" + sStartDate + "'" +
                    " AND date(TM_job_dttm_start)<='" + sEndDate + "' ))";

            if(sCurrentTab.equals("WD")) {
                selection += " AND TM_is_all_day_job = 'Y')";
            }else {
                selection += " AND TM_is_all_day_job = 'N')";
            }
        }else {

            // Any other group type and tab pairing keeps only unscheduled jobs; an unstarted job
            // counts from today while its deadline is still ahead, otherwise from its deadline.
            selection = "SELECT *," +
                    "(CASE WHEN (ifnull(TM_job_dttm_start,'')=='') THEN "
                    + "date(TM_job_deadline) ELSE date(TM_job_dttm_start) END )" +
                    " as group_date" +

                    " FROM tb_task_master"
                    + " WHERE ( ((TM_has_schedule=='N') AND " +
                    " ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                    "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='"+ sStartDate +"')" +
                    " AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                    "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                    " ELSE date(TM_job_dttm_start_actual) END)<='"+ sEndDate +"')" +
                    "))";
        }

        /* 狀態不為空時才篩選 */
        String[] arrStatus = sStatusCode.split(AppConfig.strDOT);
        // String.split always returns at least one element, so this check is always true; an empty
        // status code becomes a single empty element and filters on in ('').
        if (arrStatus.length > 0) {
            if (arrStatus.length == 1) { //1個時不要用.區隔
                // The all-task type widens the filter to the four codes A, P, F and C instead of
                // matching the value itself.
                if(ScheduleAdvancedQuery.QuerybyDateTab.allTask.getType().equals(sStatusCode)){
                    selection += " AND TM_job_status_code in ('A','P','F','C')";
                }else {
                    selection += " AND TM_job_status_code in ('" + sStatusCode + "')";
                }
            }else {
                // Several dot-separated codes become a quoted IN list, for example "A.P" gives
                // ('A','P').
                StringBuilder sbIn = new StringBuilder();
                for (int i = 0; i < arrStatus.length; i++) {
                    String s = arrStatus[i];
                    sbIn.append("'").append(s).append("'");
                    if (i < (arrStatus.length - 1)) {
                        sbIn.append(",");
                    }
                }
                selection += " AND TM_job_status_code in (" + sbIn + ")";
            }
        }
        // The priority filter applies only when the tab equals one of the four priority tab types
        // exactly, though the priority value itself came from the looser substring match above.
        if(sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.topPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.highPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.normalPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.lowPriorityTask.getType())) {
            selection += " AND TM_priority in (" + priority + ")";
        }

        // group_date comes first so rows arrive grouped by day; scheduled jobs sort before
        // unscheduled ones within a day.
        selection += " ORDER BY group_date,TM_has_schedule DESC,TM_is_all_day_job,TM_job_dttm_start,TM_job_deadline";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced.selection = " + selection);

        /* 日期為空時移除對應的日期篩選條件 */
        if(sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_STATUS || (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("ALL")) || sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_PRIORITY){

            // With both dates empty the whole date clause is removed; the pattern ends in a space
            // so the remaining "WHERE  AND ..." is cleaned up further down.
            if(isEmptyString(sStartDate) && isEmptyString(sEndDate)){
                selection = selection.replace("(((date(TM_job_dttm_end)>=''" +
                        " AND date(TM_job_dttm_start)<='' )) " +
                        "OR ((TM_has_schedule=='N') AND " +
                        " ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                        "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='')" +
                        " AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                        "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                        " ELSE date(TM_job_dttm_start_actual) END)<='')" +
                        ")) " , "");
            }else if(isEmptyString(sStartDate) &&!isEmptyString(sEndDate)){
                // Only the lower bound is dropped here; the upper bound on start dates stays.
                selection = selection.replace("date(TM_job_dttm_end)>='' AND " , "")
                        .replace(" AND  ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                                "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='')", "");
            }else if(isEmptyString(sEndDate) && !isEmptyString(sStartDate)){
                // Only the upper bound is dropped here; the lower bound on end dates stays.
                selection = selection.replace(" AND date(TM_job_dttm_start)<='' ", "")
                        .replace("AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                                "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                                " ELSE date(TM_job_dttm_start_actual) END)<='')", "");
            }
        }else if ((sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("WD"))
                || (sJobGroupType == AppUtility.JobGroupType.GROUP_TYPE_BY_DATE && sCurrentTab.equals("TD"))){
            if (sCurrentTab.equals("WD")) {
                if(isEmptyString(sStartDate) && isEmptyString(sEndDate)){
                    // With no dates, the "WD" tab keeps all-day jobs but excludes unscheduled ones
                    // in place of the range test.
                    selection = selection.replace("(((date(TM_job_dttm_end)>=''" +
                            " AND date(TM_job_dttm_start)<='' )) " +
                            "AND TM_is_all_day_job = 'Y') " , "TM_is_all_day_job = 'Y' AND TM_has_schedule<>'N'");
                }else if(isEmptyString(sStartDate) &&!isEmptyString(sEndDate)){
                    selection = selection.replace("date(TM_job_dttm_end)>='' AND " , "");
                }else if(isEmptyString(sEndDate) && !isEmptyString(sStartDate)){
                    selection = selection.replace(" AND date(TM_job_dttm_start)<=''", "");
                }
            } else {
                if(isEmptyString(sStartDate) && isEmptyString(sEndDate)){
                    selection = selection.replace("(((date(TM_job_dttm_end)>=''" +
                            " AND date(TM_job_dttm_start)<='' )) " +
                            "AND TM_is_all_day_job = 'N') " , "TM_is_all_day_job = 'N'");
                }else if(isEmptyString(sStartDate) &&!isEmptyString(sEndDate)){
                    selection = selection.replace("date(TM_job_dttm_end)>='' AND " , "");
                }else if(isEmptyString(sEndDate) && !isEmptyString(sStartDate)){
                    selection = selection.replace(" AND date(TM_job_dttm_start)<=''", "");
                }
            }
        }else {

            // With no dates, the unscheduled-only clause collapses to just TM_has_schedule=='N'.
            if(isEmptyString(sStartDate) && isEmptyString(sEndDate)){
                selection = selection.replace("( ((TM_has_schedule=='N') AND " +
                        " ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN " +
                        "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='')" +
                        " AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                        "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                        " ELSE date(TM_job_dttm_start_actual) END)<='')))" , "TM_has_schedule=='N'");
            }else if(isEmptyString(sStartDate) &&!isEmptyString(sEndDate)){
                selection = selection.replace("AND  ((CASE WHEN (ifnull(TM_job_dttm_end_actual,'')=='') THEN "+
                        "date(TM_job_deadline) ELSE date(TM_job_dttm_end_actual) END  )>='') " , "");
            }else if(isEmptyString(sEndDate) && !isEmptyString(sStartDate)){
                selection = selection.replace("AND ((CASE WHEN (ifnull(TM_job_dttm_start_actual, '')=='') THEN "+
                        "(CASE WHEN (date(TM_job_deadline)>=date()) THEN date() ELSE date(TM_job_deadline) END)"+
                        " ELSE date(TM_job_dttm_start_actual) END)<='')", "");
            }
        }
        // An "EMPTY" status code was spliced as in ('EMPTY') above, and that placeholder is
        // rewritten here.
        if (sStatusCode.equals("EMPTY")) {// 狀態為 EMPTY 時，依頁籤改用狀態或優先權篩選，否則排除無效工單
            if(sCurrentTab.equals("A") ||
                    sCurrentTab.equals("P")||
                    sCurrentTab.equals("F")||
                    sCurrentTab.equals("C")){
                // A status tab of A, P, F or C becomes the status filter.
                selection = selection.replace("TM_job_status_code in ('EMPTY')", "TM_job_status_code in ('" + sCurrentTab + "')");
            }
            // For a priority tab the placeholder turns into a priority filter, quoted as text
            // here, alongside the numeric TM_priority filter already appended at 131.
            if (sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.topPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.highPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.normalPriorityTask.getType()) || sCurrentTab.equals(ScheduleAdvancedQuery.QuerybyPriorityTab.lowPriorityTask.getType())) {
                selection = selection.replace("TM_job_status_code in ('EMPTY')", "TM_priority in ('" + priority + "')");
            }else {
                // The guard matters because a status tab already replaced the placeholder at 206.
                if (selection.contains("TM_job_status_code in ('EMPTY')"))
                    selection = selection.replace("TM_job_status_code in ('EMPTY')", "TM_job_status_code <> 'DEL' "); //不撈無效工單
            }

        }
        // Removing whole date clauses can leave dangling keywords next to WHERE or ORDER BY; these
        // patches depend on the exact single spaces produced by those removals.
        if (selection.contains("WHERE AND")){
            selection = selection.replace("WHERE AND", "WHERE");
        }
        if (selection.contains("WHERE ORDER BY")){
            selection = selection.replace("WHERE ORDER BY", "ORDER BY");
        }
        if (selection.contains("AND ORDER BY")){
            selection = selection.replace("AND ORDER BY", "ORDER BY");
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "[AFT] qryListTaskMasterDataAdvanced.selection = " + selection);
        // The statement runs as raw SQL with no bind arguments, so all input safety rests on the
        // quote doubling at the top.
        Cursor c = database.rawQuery(selection, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                // A missing column throws IllegalArgumentException from getColumnIndexOrThrow and
                // skips only that row; the cursor still advances at the bottom of the loop.
                try {
                    ItemJobsInfo item = new ItemJobsInfo();
                    item.setJob_sn(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_sn.name())));
                    item.setJob_id(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_id.name())));
                    item.setCust_code(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_cust_code.name())));
                    item.setCust_name(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_cust_name.name())));
                    item.setJob_location(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_location.name())));
                    item.setJob_loc_lat(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_loc_lat.name())));
                    item.setJob_loc_lng(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_loc_lng.name())));
                    item.setJob_content(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_content.name())));
                    item.setJob_tags(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_tags.name())));
                    item.setHas_schedule(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_has_schedule.name())));
                    item.setIs_all_day_job(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_is_all_day_job.name())));
                    item.setJob_dttm_start(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_dttm_start.name())));
                    item.setJob_dttm_end(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_dttm_end.name())));
                    item.setJob_deadline(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_deadline.name())));
                    item.setJob_create_dttm(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_create_dttm.name())));
                    item.setJob_dttm_start_actual(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_dttm_start_actual.name())));
                    item.setJob_dttm_end_actual(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_dttm_end_actual.name())));
                    item.setHas_read(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_has_read.name())));
                    item.setCan_reportback(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_can_reportback.name())));
                    item.setAssigned_user_str(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_assigned_user_str.name())));
                    item.setJob_status_code(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_status_code.name())));
                    item.setJob_status_desc(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_status_desc.name())));
                    item.setTrace_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_trace_count.name())));
                    item.setApp_is_read(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_app_is_read.name())));
                    item.setJob_creator(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_creator.name())));

                    String strJobForms = c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_forms.name()));
                    // Blank or malformed form JSON leaves the item's forms unset rather than
                    // failing the row.
                    if ((strJobForms != null) && !strJobForms.equalsIgnoreCase("")) {
                        try {
                            item.setJob_forms(new JSONArray(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_forms.name()))));
                        } catch (JSONException ignored) {
                        }
                    }
                    String strJobOptForms = c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_opt_forms.name()));
                    if ((strJobOptForms != null) && !strJobOptForms.equalsIgnoreCase("")) {
                        try {
                            item.setJob_opt_forms(new JSONArray(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_opt_forms.name()))));
                        } catch (JSONException ignored) {
                        }
                    }
                    item.setMy_opt_form_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_my_opt_form_count.name())));
                    item.setJob_proc_status_sn(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_proc_status_sn.name())));
                    item.setJob_proc_status_desc(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_proc_status_desc.name())));
                    item.setJob_creator_id(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_creator_id.name())));

                    item.setLstItemFlowforms(ItemFlowforms.convStringToList(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_flowforms.name())),
                            c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_sn.name()))));
                    item.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_forms_uploaded.name()))));


                    item.setEqu_code(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_equ_code.name())));
                    item.setEqu_name(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_equ_name.name())));
                    item.setEqu_id(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_equ_id.name())));

                    item.setHas_renew_relation(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_has_renew_relation.name())));
                    item.setContract_id(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_contract_id.name())));
                    item.setContract_code(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_contract_code.name())));
                    item.setRm_start_date(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_rm_start_date.name())));
                    item.setRm_end_date(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_rm_end_date.name())));

                    item.setRm_period(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_rm_period.name())));
                    item.setContract_name(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_contract_name.name())));
                    item.setCan_close(c.getString(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_can_close.name())));

                    item.setPriority(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_priority.name())));
                    item.setPublinkform_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_count.name())));
                    item.setPublinkform_unfilled_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
                    item.setPublinkform_filled_count(c.getInt(c.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_filled_count.name())));

                    // Each row runs a further lookup for route info, so query cost grows with the
                    // number of rows returned.
                    item.setJob_pi_info(getPiRoute(item.getJob_sn(), true));

                    mlstItemJobsInfo.add(item);
                } catch (IllegalArgumentException ignored) {
                    //column not exist
                }
                c.moveToNext();
            }
        }

        // The cursor is closed only on normal completion; an unchecked exception other than
        // IllegalArgumentException would leave it open.
        c.close();
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryListTaskMasterDataAdvanced.End");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "mlstItemJobsInfo = " + ItemJobsInfo.convListToString(mlstItemJobsInfo));
        return mlstItemJobsInfo;
    }

    public List getJobsListByDate(String sStartDate, String sEndDate, String sStatusCode, String sCurrentTab, AppUtility.JobGroupType sJobGroupType) { return queryTaskMasterDataAdvanced(sStartDate, sEndDate, sStatusCode, sCurrentTab, sJobGroupType); }

    /**
     * Doubling single quotes keeps a value inside a SQL string literal; null passes through as
     * null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
	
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

	public int deleteFormData(ItemAppFormKey formkeyInfo) { return deleteFormsData(formkeyInfo); }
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
		
		boolean noFormId = isEmptyString(form_id);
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
		
		cursor = queryFormDbWithColumns(true, new String[]{TbFormDbColumn.DB_db_extend_id.name()},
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
		
		mCursor = queryTaskMasters(SQL_where, SQL_whereArgs, null, null, SQL_orderby);
		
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

	public void updateCheckoutAlarmStatus(String off_time_utc, ItemAlarm.AlarmStatus alarmStatus) { updateAttendWarnOffStatus(off_time_utc, alarmStatus); }
	public void setOffAlarmStatus(String off_time_utc, ItemAlarm.AlarmStatus alarmStatus) { updateAttendWarnOffStatus(off_time_utc, alarmStatus); }
	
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

	public List getAttendClockReminds(String warn_data_id) { return listAttendClockReminds(warn_data_id); }
	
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
					has_reerence_or_data = hasJobFormsForId(cursor.getString(0));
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

    public List getTraceNotes(String job_sn) {

        List itemTraceNotes = new ArrayList();

        // Newest first: ordered by create time descending, and by punch time descending when
        // create times tie.
        Cursor cursor = queryTaskTraceNotes(
                BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=?",
                new String[]{job_sn},
                null,
                null,
                BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name() + " desc," + BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name() + " desc");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                ItemTraceNote itemTraceNote = new ItemTraceNote();

                // Positions 0 to 18 depend on the column order that queryTaskTraceNotes selects.
                // Reordering those columns shifts every field here.
                itemTraceNote.setTrace_sn(cursor.getString(0));
                itemTraceNote.setJob_sn(cursor.getString(1));
                itemTraceNote.setCreate_dttm(cursor.getString(2));
                itemTraceNote.setCreate_user(cursor.getString(3));
                itemTraceNote.setNote_type_code(cursor.getString(4));
                itemTraceNote.setNote_type_desc(cursor.getString(5));
                itemTraceNote.setNote_content(cursor.getString(6));
                itemTraceNote.setJob_status(cursor.getString(7));
                itemTraceNote.setPunch_dttm(cursor.getString(8));
                itemTraceNote.setPunch_location(cursor.getString(9));
                itemTraceNote.setPunch_lng(cursor.getString(10));
                itemTraceNote.setPunch_lat(cursor.getString(11));
                itemTraceNote.setJob_modify(cursor.getString(12));
                itemTraceNote.setApp_is_send(cursor.getString(13));
                itemTraceNote.setJob_proc_status_sn(cursor.getString(14));
                itemTraceNote.setJob_proc_status_desc(cursor.getString(15));
                itemTraceNote.setJob_status_code(cursor.getString(16));
                itemTraceNote.setPunch_distance(cursor.getString(17));
                itemTraceNote.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(cursor.getString(18)));

                // Each row runs two more queries, one for trace attachments and one for job attach
                // files keyed by job_sn and trace_sn.
                itemTraceNote.setAttachment(listTraceNoteAttachments(cursor.getString(0)));

                itemTraceNote.setAttachment2(getJobAttachFiles(cursor.getString(1), cursor.getString(0)));
                // Device info and timezone are read by name, so they do not depend on column
                // position. The lookup throws if the column is not selected.
                itemTraceNote.setDevice_info(cursor.getString(cursor.getColumnIndexOrThrow(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name())));

                itemTraceNote.setPunch_timezone(cursor.getString(cursor.getColumnIndexOrThrow(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name())));
                itemTraceNotes.add(itemTraceNote);
                cursor.moveToNext();
            }
        }

        // An empty result gives an empty list, not null.
        cursor.close();
        return itemTraceNotes;
    }

    public List getTraceNoteListByJobSn(String job_sn) { return getTraceNotes(job_sn); }


    public void updateAttendWarnStatus(int id, String status) {
        ContentValues args = new ContentValues();
        args.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), status);
        String where = BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name() + "=?";
        // The id is compared as text against warn_id.
        String[] whereValue = {id + ""};

        database.update("tb_attend_warn", args, where, whereValue);
    }

    public void updateAttendInAlarmStatus(int id, String status) { updateAttendWarnStatus(id, status); }


    /**
     * Returns the number of rows changed. Zero means nothing matched.
     */
    public int updateFormsRows(ContentValues value, String where, String[] whereValue) {
        return database.update("tb_forms", value, where, whereValue);
    }


    public ItemAppStatus saveTraceNote(ItemTraceNote itemTraceNote, boolean hasJobForms, JSONArray formIns, ItemJobsInfo.JobStatusCode emJobStatus) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobNotifyListData");
        ItemAppStatus itemAppStatus = new ItemAppStatus();

        String where = "";
        String[] whereValue;

        // Every write below runs in one transaction. Each early return leaves before
        // setTransactionSuccessful, so endTransaction in finally rolls back all writes made so
        // far, including the trace note row.
        database.beginTransaction();
        try {
            // [#1]寫入回報記錄/附件

            // # tb_task_tracenote
            // # 回報記錄ID已存在則更新, 不存在則新增
            {
                where = BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name() + "=?";
                ContentValues values = new ContentValues();
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name(),
                        itemTraceNote.getTrace_sn()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name(),
                        itemTraceNote.getJob_sn()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name(),
                        itemTraceNote.getCreate_dttm()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_create_user.name(),
                        itemTraceNote.getCreate_user()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_code.name(),
                        itemTraceNote.getNote_type_code()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_desc.name(),
                        itemTraceNote.getNote_type_desc()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_note_content.name(),
                        itemTraceNote.getNote_content()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_status.name(),
                        itemTraceNote.getJob_status()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name(),
                        itemTraceNote.getPunch_dttm()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_location.name(),
                        itemTraceNote.getPunch_location()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lng.name(),
                        itemTraceNote.getPunch_lng()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lat.name(),
                        itemTraceNote.getPunch_lat()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_modify.name(),
                        itemTraceNote.getJob_modify()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name(),
                        itemTraceNote.getApp_is_send()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name(),
                        itemTraceNote.getJob_proc_status_sn()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name(),
                        itemTraceNote.getJob_proc_status_desc()
                );

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobNotifyListData." + "getJob_proc_status_sn" + "=" + itemTraceNote.getJob_proc_status_sn());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobNotifyListData." + "getJob_proc_status_desc" + "=" + itemTraceNote.getJob_proc_status_desc());
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name(),
                        itemTraceNote.getJob_status_code()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance.name(),
                        itemTraceNote.getPunch_distance()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name(),
                        itemTraceNote.getPunch_pi_loc_Str()
                );
                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name(),
                        itemTraceNote.getDevice_info()
                );

                values.put(
                        BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name(),
                        itemTraceNote.getPunch_timezone()
                );

                // The trace note is upserted by trace_sn: an existing row is updated and a new one
                // is inserted. An update touching zero rows is treated as a database error.
                if (hasTraceNote(itemTraceNote.getTrace_sn())) {
                    whereValue = new String[]{itemTraceNote.getTrace_sn()};

                    int iUpdateRow = database.update(
                            "tb_task_tracenote",
                            values,
                            where,
                            whereValue);
                    if (iUpdateRow < 1) {
                        itemAppStatus.setProcDT(DateTimeUtility.formatDateTime(new Date()));
                        itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                        itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                        itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                        itemAppStatus.setErrtrace("回報資料更新失敗");

                        return itemAppStatus;
                    }
                } else {
                    // #Insert
                    long lUpdateRow = database.insert(
                            "tb_task_tracenote",
                            null,
                            values);

                    if (lUpdateRow < 0) {
                        itemAppStatus.setProcDT(DateTimeUtility.formatDateTime(new Date()));
                        itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                        itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                        itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                        itemAppStatus.setErrtrace("回報資料新增失敗");

                        return itemAppStatus;
                    }
                }
            } // 回報記錄

            // # 寫入回報記錄附件
            if (!resetTraceNoteAttData(
                    database,
                    itemTraceNote.getTrace_sn(),
                    itemTraceNote.getAttachment())
            ) {
                itemAppStatus.setProcDT(DateTimeUtility.formatDateTime(new Date()));
                itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                itemAppStatus.setErrtrace("附件資料新增失敗");

                return itemAppStatus;
            }

            // #KEY : job_sn + trace_sn
            // #同步回報記錄影像資料
            if (!syncAttachfile(database, itemTraceNote.getAttachment2(), itemTraceNote.getJob_sn(), itemTraceNote.getTrace_sn())) {
                itemAppStatus.setProcDT(DateTimeUtility.formatDateTime(new Date()));
                itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                itemAppStatus.setErrtrace("附件資料新增失敗");

                return itemAppStatus;
            }

            // #一併刪除暫存 tb_note_cache
            where = BaseDBSettings.TbNoteCacheColumn.NC_job_sn.name() + "=?";
            whereValue = new String[]{itemTraceNote.getJob_sn()};
            database.delete("tb_note_cache", where, whereValue);

            // JobMsg notes stop here. They never change the task master row or the job forms; only
            // the note, its attachments and the cache deletion are committed.
            if (!AppUtility.isStringEqualsIgnoreCase(itemTraceNote.getNote_type_code(), ItemTraceNote.NoteType.JobMsg.name())) {
                // 更新任務主表工單狀態

                ContentValues values = new ContentValues();

                // With a null emJobStatus the master's status code and description are left
                // unchanged, but the proc status and dates below are still written.
                if (emJobStatus != null) {
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(), emJobStatus.getCode());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(), context.getResources().getString(emJobStatus.getName()));
                }

                /*
                 * 實際開始時間如為空, 填入回報時間
                 * 回報狀態為完工(F)時, 填入實際完工時間
                 * */
                if (isJobActualStartEmpty(itemTraceNote.getJob_sn())) {
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name(), itemTraceNote.getPunch_dttm());
                }

                // getJob_status must not be null here. Only status F sets the actual end time, and
                // each later F report overwrites it with its own punch time.
                if (itemTraceNote.getJob_status().contentEquals(ItemJobsInfo.JobStatusCode.F.getCode())) {
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end_actual.name(), itemTraceNote.getPunch_dttm());
                }

                values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_sn.name(), itemTraceNote.getJob_proc_status_sn());
                values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_desc.name(), itemTraceNote.getJob_proc_status_desc());

                where = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";
                whereValue = new String[]{itemTraceNote.getJob_sn()};

                // Zero updated rows means no master row exists for this job_sn. That rolls back
                // the whole save.
                int iUpdateRow = database.update("tb_task_master", values, where, whereValue);
                if (iUpdateRow < 1) {
                    itemAppStatus.setProcDT(DateTimeUtility.formatDateTime(new Date()));
                    itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                    itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                    itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                    itemAppStatus.setErrtrace("任務主檔狀態更新失敗");
                    return itemAppStatus;
                }

                // When hasJobForms is true, formIns must be non-null. Every listed form id must
                // already have a tb_job_forms row for this job, otherwise the whole save rolls
                // back.
                if (hasJobForms) {
                    for (int i = 0; i < formIns.length(); i++) {

                        String formID = formIns.getString(i);

                        //更新任務表單狀態
                        ContentValues jfvalues = new ContentValues();
                        jfvalues.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Wait.getCode());
                        String filterSql = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " + BaseDBSettings.TbJobFormsColumn.JF_form_id.name()
                                + "=? ";

                        String[] filvalue = new String[]{itemTraceNote.getJob_sn(), formID};
                        if (database.update("tb_job_forms", jfvalues, filterSql, filvalue) < 1) {
                            itemAppStatus.setProcDT(DateTimeUtility.formatDateTime(new Date()));
                            itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emDbErr.getStatus()));
                            itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emDbErr.getMsgRes()));
                            itemAppStatus.setCode(AppUtility.emErrorType.emDbErr.getCode());
                            itemAppStatus.setErrtrace("任務表單更新失敗");
                            return itemAppStatus;
                        }

                        // 重新上傳表單/附件
                        resetAttachUploadByFormSn(database, itemTraceNote.getJob_sn());

                        clearAttachUploadFlag(database, formIns.getString(i), itemTraceNote.getJob_sn());
                    }
                }
            } // 更新任務主表工單狀態

            // Marked successful only after every step passed. The success status below is filled
            // only on this path.
            database.setTransactionSuccessful();

            // 回傳內容
            itemAppStatus.setProcDT(DateTimeUtility.formatDateTime(new Date()));
            itemAppStatus.setStatus(String.valueOf(AppUtility.emErrorType.emSuccess.getStatus()));
            itemAppStatus.setMsg(context.getResources().getString(AppUtility.emErrorType.emSuccess.getMsgRes()));
            itemAppStatus.setCode(AppUtility.emErrorType.emSuccess.getCode());
            itemAppStatus.setErrtrace("");

        } catch (Exception ex) {
        } finally {
            database.endTransaction();
        }


        return itemAppStatus;
    }

    //刪除有JOBSN且狀態為NoForm的資料
    public int deleteNoFormData() {
        String where = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
        String[] wherevalue = new String[]{"", BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
        return database.delete("tb_forms_data", where, wherevalue);
    }


    public Cursor queryAidText(String where, String[] whereValue, String groupBy, String having, String orderBy) {


        String table = "tb_aid_text";
        String[] columns = {
                BaseDBSettings.TbAidTextColumn.AT_id.name(),
                BaseDBSettings.TbAidTextColumn.AT_from.name(),
                BaseDBSettings.TbAidTextColumn.AT_type.name(),
                BaseDBSettings.TbAidTextColumn.AT_text.name(),
                BaseDBSettings.TbAidTextColumn.AT_sort.name(),
                BaseDBSettings.TbAidTextColumn.AT_favorite.name()
        };


        return database.query(table, columns, where, whereValue, groupBy, having, orderBy);
    }

    /**
     * Returns the value at column position 16 of the first matching form, or -1 when nothing
     * matches. The position depends on queryForms' column order.
     */
    public int findFormIndex(String type, String form_id) {
        int pos = -1;
        // FORM_TYPE 相符或為空

        String where = "(" + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=?" +
                " or " +
                BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=''" +
                ")" +
                " and " +
                BaseDBSettings.TbFormsColumn.FM_form_status.name() + "='Y' and " +
                BaseDBSettings.TbFormsColumn.FM_fillable.name() + "='Y' and " +
                BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";

        Cursor cursor = queryForms(
                where,
                new String[]{type, form_id},
                null,
                null,
                null);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getFormsListByTypeCanUse.cursor.getCount()=" + cursor.getCount());
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            pos = cursor.getInt(16);
        }
        cursor.close();
        return pos;
    }

    public int getFormBpmFlowId(String type, String form_id) { return findFormIndex(type, form_id); }

    /**
     * 判斷是否已有作業單使用該表單
     */
    public boolean hasJobFormsForId(String id) {

        boolean isUse = false;

        String where = BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? ";

        Cursor c = queryJobForms(
                where,
                new String[]{id},
                null,
                null,
                null);

        if (c.getCount() > 0) {
            isUse = true;
        }

        c.close();

        return isUse;
    }

    /*
     *GET 該表單所有附件
     */
    public HashMap getFormAttachMap(ItemAppFormKey formKey) {
        HashMap formAll = new HashMap<String, ItemFormAttach>();
        String orderby = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name();
        // All three parts of the form key must match: form_sn, form_id and reply_user_id.
        String wherestr = BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and " + BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and " + BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?";
        String[] wherevalue = new String[]{
                formKey.getForm_sn(),
                formKey.getForm_id(),
                formKey.getReply_user_id()
        };


        Cursor cursor = queryFormsAttach(wherestr, wherevalue, null, null, orderby);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                ItemFormAttach itemFormAttach = new ItemFormAttach();
                itemFormAttach.setFile_id(cursor.getString(0));
                itemFormAttach.setForm_sn(cursor.getString(1));
                itemFormAttach.setForm_id(cursor.getString(2));
                itemFormAttach.setReply_user_id(cursor.getString(3));
                itemFormAttach.setAtt_path(cursor.getString(4));
                itemFormAttach.setAtt_url(cursor.getString(5));
                itemFormAttach.setAtt_thumbnail(cursor.getString(6));
                itemFormAttach.setAtt_desc(cursor.getString(7));
                itemFormAttach.setApp_is_download(cursor.getString(8));
                itemFormAttach.setApp_is_download_tb(cursor.getString(9));
                itemFormAttach.setApp_is_upload(cursor.getString(10));
                // Column 11 is read as a float. A NULL image size comes back as 0.
                itemFormAttach.setApp_imagesize(cursor.getFloat(11));

                formAll.put(itemFormAttach.getFile_id(), itemFormAttach);
                cursor.moveToNext();
            }

        }
        cursor.close();

        return formAll;

    }

    /**
     * Uses the caller's database handle, so it joins any transaction the caller has open. Every
     * warn row with this UTC time is updated, not just one.
     */
    public void updateAttendWarnStatusByTime(SQLiteDatabase upDB, String warnTime, ItemAlarm.AlarmStatus alarmStatus) {
        ContentValues args = new ContentValues();
        args.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), alarmStatus.name());
        String where = BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name() + "=?";
        String[] whereValue = {warnTime};

        upDB.update("tb_attend_warn", args, where, whereValue);
    }

    public void updateCheckinAlarmStatus(String warnTime, ItemAlarm.AlarmStatus alarmStatus) { updateAttendWarnStatusByTime(database, warnTime, alarmStatus); }
    public void setWorkingAlarmStatus(String warnTime, ItemAlarm.AlarmStatus alarmStatus) { updateAttendWarnStatusByTime(database, warnTime, alarmStatus); }

    /**
     * 修改 表單主檔
     */
    public void updateFormsData(SQLiteDatabase upDB, ItemFormData formdata) {

        ContentValues values = new ContentValues();

        // The key columns are written too. They come from the same object as the filter values, so
        // they rewrite the same key.
        values.put(BaseDBSettings.TbFormsDataColumn.FD_form_sn.name(), formdata.getForm_sn());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_form_id.name(), formdata.getForm_id());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_required.name(), formdata.getRequired());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_default_value.name(), ItemJobFormDefaultValue.convListToString(formdata.getDefault_value()));
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_value.name(), ItemJobFormValue.convListToString(formdata.getApp_value()));
        // A null or empty app status is stored as Finish. Any other value is stored as given.
        if (formdata.getApp_status() == null || formdata.getApp_status().isEmpty()) {
            // #未指定狀態時預設為完成
            values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
        } else {
            // #沿用原狀態
            values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), formdata.getApp_status());
        }

        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_isFinish.name(), formdata.getIsFinish());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name(), formdata.getReply_user_id());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_id.name(), formdata.getReply_id());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_user_name.name(), formdata.getReply_user_name());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name(), formdata.getReply_dttm());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_form_type.name(), formdata.getForm_type());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_job_sn.name(), formdata.getJob_sn());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_bpm_flow_id.name(), formdata.getBpm_flow_id());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), formdata.getApp_isSendFail());
        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_code.name(), formdata.getReply_code());
        // List and object fields are stored as strings produced by their item classes' converters.
        values.put(BaseDBSettings.TbFormsDataColumn.FD_assign_data.name(), ItemAssign_data.convListToString(formdata.getAssign_data()));
        values.put(BaseDBSettings.TbFormsDataColumn.FD_calc_info.name(), ItemCalcInfo.convItemToString(formdata.getCalc_info()));

        values.put(BaseDBSettings.TbFormsDataColumn.FD_modify_dttm.name(), formdata.getForm_modify_dttm());

        values.put(BaseDBSettings.TbFormsDataColumn.FD_relation_custcode.name(), formdata.getRelation_custcode());


        String filterSql = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and "
                + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and "
                + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? ";

        String[] values2 = new String[]{formdata.getForm_sn(), formdata.getForm_id(), formdata.getReply_user_id()};

        TraceUtility.traceData(TraceUtility.TraceType.verbose, BaseDBHelper.logTag, "updateCursor_TbFormsData.content=" + values.toString());
        upDB.update("tb_forms_data", values, filterSql, values2);
    }
	
	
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
        updateTaskAlarmStatus(alarmId, alarmStatus.name());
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
				AppUtility.baseDBHelper.updateFormsData( database, itemFormData);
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

    public String getFormModifyDateTime(String strFormId) { return getValidFormName(strFormId); }
    public String getFormModifyDttm(String strFormId) { return getValidFormName(strFormId); }
    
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

	public List getMessageList(String strMsgId, message_list.MsgDrawerItem item) { return getMessageListForItem(strMsgId, item); }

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

	public String getFormNameByFormId(String strFormId) { return getFormName(strFormId); }
	public String getFormNameById(String strFormId) { return getFormName(strFormId); }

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

    public ItemMsgList queryMsgById(String msgId){
        Cursor cursor;
        String msgId_where;
        String [] msgId_args;

        //改用BaseModel參數查詢sqlite
        msgId_where = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
        msgId_args = new String[] {msgId};
        cursor = queryAnnouncement(msgId_where, msgId_args, null, null, null);

        ItemMsgList itemMsgList = null;
        // Returns null when no row has this id. If several rows match, only the first is used.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            itemMsgList = new ItemMsgList();

            // Reads by column position. Indexes 0 to 20 must match the column order of the cursor
            // from queryAnnouncement, or fields are filled from the wrong columns.
            itemMsgList.setMsg_id(cursor.getString(0));
            itemMsgList.setType(cursor.getString(1));
            itemMsgList.setPriority(cursor.getString(2));
            itemMsgList.setMsg_subject(cursor.getString(3));
            itemMsgList.setMsg_kind_id(cursor.getString(4));
            itemMsgList.setMsg_type_name(cursor.getString(5));
            itemMsgList.setPublish_dttm(cursor.getString(6));
            itemMsgList.setOffshelf_dttm(cursor.getString(7));
            itemMsgList.setPlace(ItemPlace.convStringToItem(cursor.getString(8)));
            itemMsgList.setAllday(cursor.getString(9));
            itemMsgList.setStart_dttm(cursor.getString(10));
            itemMsgList.setEnd_dttm(cursor.getString(11));
            itemMsgList.setContact(ItemContact.convStringToItem(cursor.getString(12)));
            itemMsgList.setContent(cursor.getString(13));
            itemMsgList.setSurvey_reply(cursor.getString(14));
            itemMsgList.setMsg_read(cursor.getString(15));
            itemMsgList.setIsReturn(cursor.getString(16));
            itemMsgList.setReadReturn(cursor.getString(17));
            itemMsgList.setAttachment(ItemAppFile.convStringToList(cursor.getString(18)));
            itemMsgList.setApp_flag_sticky_message(cursor.getString(19));
            itemMsgList.setApp_flag_my_favorite(cursor.getString(20));
            // Survey data comes from a separate query keyed by the same msgId.
            itemMsgList.setSurvey(getSurvey(msgId));
        }
        cursor.close();
        return itemMsgList;
    }

    public boolean hasMsg(String msgId)
    {
        Cursor cursor;
        String msgId_where;
        String [] msgId_args;

        //改用BaseModel參數查詢sqlite
        msgId_where = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
        msgId_args = new String[] {msgId};
        cursor = queryAnnouncement(msgId_where, msgId_args, null, null, null);

        // True when at least one row has this msg id. The cursor is closed before returning.
        boolean returnValue = cursor.getCount() > 0;

        cursor.close();

        return returnValue;

    }

//將tb_announcement所有訊息的AN_msg_type_name(訊息類型名稱)分別抓出
    public List queryMsgTypeNames(message_list.MsgDrawerItem filterType)
    {
        Cursor cursor;
        String msg_where;
        String [] msg_args;
        String order;

        List <String> result = new ArrayList<>();

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryMsgTypeName");

        // A null filter falls back to the default ordering, newest publish time first.
        if(filterType == null){
            filterType = message_list.MsgDrawerItem.undefined;
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "qryMsgTypeName.filterType = " + filterType.getCode());

        String nowDateTimeUTC = DateTimeUtility.getUtcNowDateTime();
        msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC,
                "N", "I"};

        // The publish time is compared as a full datetime, but the offshelf time is compared by
        // date only. A message therefore stays listed for the whole of its offshelf day, even
        // after that day's offshelf time has passed.
        msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                    "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                    "and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?)";


        switch (filterType)
        {
            case byPriority:
                order = BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
                break;
            case byTitle:
                order =  BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
                break;
            case byFeedback:
                order =  BaseDBSettings.TbAnnouncementColumn.AN_is_return.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc";
                break;
            default:
                order = BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
        }

        cursor = queryAnnouncements(msg_where, msg_args, null, null, order);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                // DISTINCT in queryAnnouncements applies to all six selected columns, so the same
                // type name comes back once per differing priority, date, read or return value.
                // This check keeps only its first occurrence, so the list follows the sort order
                // of each name's first row.
                if(!result.contains(cursor.getString(0))){
                    result.add(cursor.getString(0));
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public List getMessageTypeNameList(message_list.MsgDrawerItem filterType) { return queryMsgTypeNames(filterType); }

 ////where 為訊息種類 AN_msg_kind_id ("N,I" 為重要 + 通知)
    public List queryMsgList(String where, message_list.MsgDrawerItem filterType, String filterMsgTypeName)
    {
        // filterType is not replaced when null here, unlike in queryMsgTypeNames. The switch below
        // throws NullPointerException on a null enum.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".qryMsgListData", "aMsg_kind_id="+where);

        Cursor cursor;
        String msg_where;
        String [] msg_args;
        String order;
        boolean sticky_message_on_top = true;
        List <ItemMsgList> result = new ArrayList<>();

        String nowDateTimeUTC = DateTimeUtility.getUtcNowDateTime();

        //撈取對應狀態訊息傳給列表
        if (AppUtility.isEmptyString(filterMsgTypeName)) {
            //無篩選狀態訊息(msg_type_name)，只有發布(where)

            if (AppUtility.isEmptyString(where)) {

                msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC};

                // With no kind and no type filter, only the publish and offshelf window limits the
                // rows.
                msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                        "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?)";


            } else if(where.equalsIgnoreCase("N,I")){
                //訊息列表(重要 + 通知)

                msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC,
                        "N", "I"};

                msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                        "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                        "and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?)";

                sticky_message_on_top = false;

            } else {

                msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC, where};

                msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                        "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                        "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?";

            }

        } else {
            //有篩選狀態訊息(msg_type_name)

            if (!AppUtility.isEmptyString(where)) {

                if(where.equalsIgnoreCase("N,I")){
                    //訊息列表(重要 + 通知)

                    msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC,
                            "N", "I", filterMsgTypeName};

                    msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                            "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                            "and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?) " +
                            "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "=?";

                    sticky_message_on_top = false;

                } else {

                    msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                            "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                            "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? " +
                            "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "=?";

                    msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC, where, filterMsgTypeName};

                }

            } else {

                msg_args = new String[] {nowDateTimeUTC, nowDateTimeUTC,
                        filterMsgTypeName};

                msg_where = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")<=datetime(?) " +
                        "and date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + ")>=date(?) " +
                        "and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "=?";

            }

        }

        // Every ordering ends with the remaining sort columns as tie-breakers, so rows with equal
        // leading keys still come out in a fixed order.
        switch (filterType)
        {
            case byPriority:
                //優先順序 > 發佈時間 > 訊息類型
                order = BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
                break;
            case byTitle:
                //訊息類型 > 發佈日期 > 優先順序
                order =  BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
                break;
            // AN_is_return sorts ascending first, then newest publish time.
            case byFeedback:
                //回覆訊息
                order =  BaseDBSettings.TbAnnouncementColumn.AN_is_return.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc";
                break;
            default:
                //發布日期 > 優先順序 > 訊息類型
                order = BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + " desc," +
                        BaseDBSettings.TbAnnouncementColumn.AN_priority.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "," +
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name()+ " desc,"+
                        BaseDBSettings.TbAnnouncementColumn.AN_is_return.name();
        }

        //sticky_message 置頂
        if(sticky_message_on_top) {
            // Prepending the sticky flag in descending order puts flagged rows ahead of the chosen
            // ordering, which then applies within each group.
            order = BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name()+ " desc," + order ;
        }

        cursor = queryAnnouncement(msg_where, msg_args, null, null, order);

        ItemMsgList rItem;
        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++)
            {
                rItem = new ItemMsgList();
                rItem.setMsg_id(cursor.getString(0));
                rItem.setType(cursor.getString(1));
                rItem.setPriority(cursor.getString(2));
                rItem.setMsg_subject(cursor.getString(3));
                rItem.setMsg_kind_id(cursor.getString(4));
                rItem.setMsg_type_name(cursor.getString(5));
                rItem.setPublish_dttm(cursor.getString(6));
                rItem.setOffshelf_dttm(cursor.getString(7));
                rItem.setPlace(ItemPlace.convStringToItem(cursor.getString(8)));
                rItem.setAllday(cursor.getString(9));
                rItem.setStart_dttm(cursor.getString(10));
                rItem.setEnd_dttm(cursor.getString(11));
                rItem.setContact(ItemContact.convStringToItem(cursor.getString(12)));
                rItem.setContent(cursor.getString(13));
                rItem.setSurvey_reply(cursor.getString(14));
                rItem.setMsg_read(cursor.getString(15));
                rItem.setIsReturn(cursor.getString(16));
                rItem.setReadReturn(cursor.getString(17));
                rItem.setAttachment(ItemAppFile.convStringToList(cursor.getString(18)));
                rItem.setApp_flag_sticky_message(cursor.getString(19));
                rItem.setApp_flag_my_favorite(cursor.getString(20));

                rItem.setSurvey(getSurvey(rItem.getMsg_id()));
                // Indexes 21 to 23 are read only here and not in queryMsgById. The querySurvey
                // call above does not move this cursor, so these reads still come from the current
                // row.
                rItem.setMsg_timezone(cursor.getString(21));
                rItem.setApp_publish_dttm_utc(cursor.getString(22));
                rItem.setApp_offshelf_dttm_utc(cursor.getString(23));

                result.add(rItem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    public int markFormsDataForUpload(String reply_code, boolean setStatus_upload)
    {

        int result;

        // 找到上傳結束未完成的表單回復，將 isSendFail 改成N ,app_status(UP)
        ContentValues values = new ContentValues();
        // Clears the send-fail flag on every tb_forms_data row with this reply_code. The status is
        // set to Upload only when asked. Returns the number of rows changed, 0 when none match.
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), "N");
        if (setStatus_upload){
            values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Upload.getCode());
        }
        String whereArgs = BaseDBSettings.TbFormsDataColumn.FD_reply_code.name() + "=?";
        result =  database.update("tb_forms_data", values,
                whereArgs , new String[] {reply_code});

        return result;

    }

    public int updateFormStatusByReplyCode(String reply_code, boolean setStatus_upload) { return markFormsDataForUpload(reply_code, setStatus_upload); }

    public int markJobFormForUpload(String reply_code, boolean setStatus_upload)
    {
        int result;

        // 找到上傳結束未完成的表單回復，將 isSendFail 改成N ,app_status(UP)
        ContentValues values = new ContentValues();
        // Same as markFormsDataForUpload, applied to tb_job_forms.
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "N");
        if (setStatus_upload){
            values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Upload.getCode());
        }
        String whereArgs = BaseDBSettings.TbJobFormsColumn.JF_reply_code.name() + "=?";
        result =  database.update("tb_job_forms", values,
                whereArgs , new String[] {reply_code});

        return result;

    }

    public int updateReplyCodeStatus(String reply_code, boolean setStatus_upload) { return markJobFormForUpload(reply_code, setStatus_upload); }

    public String queryFormType(String formID)
    {
        // Unlike the other methods, this one opens its own readable database instead of using the
        // database field.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        String retValue = null;
        try {
            cursor = db.query("tb_forms", new String[]{BaseDBSettings.TbFormsColumn.FM_form_type.name()}, BaseDBSettings.TbFormsColumn.FM_form_id.name()+"=?", new String[]{formID}, null, null, null);

            // Only the first matching row is read. The result is null when the form id is unknown
            // or the query throws.
            if (cursor != null && cursor.moveToFirst())
                retValue = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return retValue;
    }

    public void updateJobForm(String replyCode, ItemJobForm jobForm)
    {
        // Updates through the shared database field rather than a newly opened handle.
        updateJobForm(database, replyCode, jobForm);
    }

    public int deleteAlarmSysDataNotSet()
    {
        // Removes every alarm row whose status differs from set. In SQL, a NULL status does not
        // satisfy <>, so rows with no status remain.
        return deleteAlarmSys(BaseDBSettings.TbAlarmSysDataColumn.AS_status.name() + "<>?",
                new String[] {ItemAppAlarmSys.SysAlarmStatus.set.getCode()});
    }

    public int deleteJobFormsByJobSn(String jobSn)
    {
        String whereArgs = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? ";
        // Deletes every job form for this job sn and returns how many rows were removed.
        return database.delete("tb_job_forms", whereArgs, new String[] {jobSn});
    }

    public int updateJobTemplate(InfoDbJobTemplate jobTemplate)
    {
        int result;
        ContentValues values = new ContentValues();

        // The id is also written into the row, but it equals the where argument, so the key is
        // unchanged.
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_id.name(), jobTemplate.getTemplate_id());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_name.name(), jobTemplate.getTemplate_name());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name(), jobTemplate.getTemplate_modify_dttm());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_info.name(), ItemTemplateObject.convListToString(jobTemplate.getTemplate_info()));
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name(), jobTemplate.getLastuse_dt());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name(), jobTemplate.getTemplate_custom_SLA());

        String whereArgs = BaseDBSettings.TbJobTemplateColumn.JT_template_id.name() + "=?";
        // Only existing rows are updated. When no template has this id, nothing is inserted and 0
        // is returned.
        result = database.update("tb_job_template", values,
                whereArgs, new String [] {jobTemplate.getTemplate_id()});

        return result;
    }

    public int deleteAlarmDetailDataBefore(long timestamp)
    {
        // Strictly earlier. A row stamped exactly at timestamp is kept.
        return deleteAlarmDetailData(BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name() + "<?",
                new String[] {String.valueOf(timestamp)});
    }

    public int deleteJobForms(String where, String[] args)
    {
        // Passing a null where clause deletes every row in tb_job_forms.
        return database.delete("tb_job_forms", where, args);
    }

    // 查詢訊息類型名稱及排序用欄位 (不重複)
    public Cursor queryAnnouncements(String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
    {
        // Queries tb_announcement for the type name plus the columns the list orderings use. Only
        // index 0, the type name, is read by queryMsgTypeNames.
        String[] columns = {BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_priority.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_is_return.name(),
                BaseDBSettings.TbAnnouncementColumn.AN_msg_timezone.name()};
        // The leading true makes this a SELECT DISTINCT over the whole column list, not over
        // AN_msg_type_name alone. Callers that want unique names must still drop repeats
        // themselves.
        return database.query(true, "tb_announcement", columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * Returns null when no row matches the id. With isAll false, rows whose app status is 'D' are
     * left out; with isAll true they are returned too.
     */
    public ItemDynamicForm loadDynamicForm(String aFormId, boolean isAll) {
        ItemDynamicForm result = null;
        Cursor cursor;
        String strWhere;
        String[] strArgs;

        if (isAll)
            strWhere = TbFormsColumn.FM_form_id.name() + "=?";
        else
            strWhere = TbFormsColumn.FM_form_id.name() + "=? and " + TbFormsColumn.FM_app_status.name() + "<>'D'";
        strArgs = new String[]{aFormId};
        cursor = queryForms(strWhere, strArgs, null, null, null);
        // Only the first matching row is read. Any later rows with the same form id are ignored.
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            {
                result = new ItemDynamicForm();

                // The cursor is read by position, so these indexes must follow the column order
                // that queryForms selects. Index 7 is not read here, so changing that list shifts
                // every later field.
                result.setForm_id(cursor.getString(0));
                result.setForm_name(cursor.getString(1));
                result.setCreate_user(cursor.getString(2));
                result.setCreate_dttm(cursor.getString(3));
                result.setModify_user(cursor.getString(4));
                result.setModify_dttm(cursor.getString(5));
                result.setGroups(ItemDynamicGroup.convStringToList(cursor.getString(6)));
                result.setForm_type(cursor.getString(8));
                result.setForm_logo(cursor.getString(9));
                result.setForm_top(cursor.getString(10));
                result.setForm_footer(cursor.getString(11));
                result.setForm_status(cursor.getString(12));
                result.setOrder_num(cursor.getInt(13));
                result.setFillable(cursor.getString(14));
                result.setReadable(cursor.getString(15));
                result.setBpm_flow_id(cursor.getInt(16));
                result.setForm_category_name(cursor.getString(17));
                result.setRequired_assign_agent(cursor.getString(18));
                result.setRequired_assign_nodes(ItemRequired_assign_nodes.convStringToList(cursor.getString(19)));
                result.setItemFormAttrs(ItemFormAttrs.convStringToList(cursor.getString(20)));
            }
        }
        cursor.close();
        return result;
    }

    public ItemDynamicForm getDynamicForm(String aFormId, boolean isAll) { return loadDynamicForm(aFormId, isAll); }
    public ItemDynamicForm getDynamicFormByID(String aFormId, boolean isAll) { return loadDynamicForm(aFormId, isAll); }
    public ItemDynamicForm getDynamicFormById(String aFormId, boolean isAll) { return loadDynamicForm(aFormId, isAll); }
    /**
     * True when at least one pi forms-data row matches the job, form and trace serials. Duplicates
     * still count as a match.
     */
    public boolean hasFormDataByKey(ItemAppFormKey aKey) {
        boolean result = false;
        Cursor cursor;

        String strWhere = TbPiFormsDataColumn.PD_job_sn.name() + "=? and " + TbPiFormsDataColumn.PD_form_id.name() + "=?"
                + " and " + TbPiFormsDataColumn.PD_trace_sn.name() + "=? ";
        String[] strArgs = new String[]{
                aKey.getJob_sn()
                , aKey.getForm_id()
                , aKey.getTrace_sn()
        };

        cursor = queryPiFormsData(strWhere, strArgs, null, null, null);
        result = (cursor.getCount() > 0);
        cursor.close();

        return result;
    }
    /**
     * Collects the serial numbers of rows flagged 'Y' for send failure. With aTbJobFormsFirst
     * true, only tb_job_forms is scanned. With it false, the matches from the forms-data table are
     * added after the job-form ones. An empty result, or a join failure, gives "".
     */
    public String getSendFailSnList(boolean aTbJobFormsFirst) {
        JSONArray result = new JSONArray();
        Cursor cursor;

        String strWhere = null;
        String[] strArgs = null;

        strWhere = TbJobFormsColumn.JF_app_isSendFail + "='Y'";
        cursor = queryJobForms(strWhere, strArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // Column 9 is positional and depends on the column order of queryJobForms.
                result.put(cursor.getString(9));
                cursor.moveToNext();
            }
        }
        cursor.close();
        if (!aTbJobFormsFirst) {
            strWhere = TbFormsDataColumn.FD_app_isSendFail + "='Y'";
            cursor = queryFormsData(strWhere, strArgs, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Column 15 is positional in queryFormsData. In loadFormData the same index is
                    // the reply code.
                    result.put(cursor.getString(15));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        if (result.length() > 0) {
            try {
                // JSONArray.join writes each value in JSON form, so string entries come out
                // quoted, separated by AppConfig.strDOT.
                return result.join(AppConfig.strDOT);
            } catch (JSONException e) {
                return "";
            }
        } else
            return "";
    }

    /**
     * Sets the modify time on every row matching form_sn, form_id and reply_user_id. The count of
     * affected rows is not returned, so a key with no match passes silently.
     */
    public void updateFormDataModifyDttm(ItemAppFormKey aKey, String aModifyDttm) {
        ContentValues updateCursor_TbFormsData = new ContentValues();

        updateCursor_TbFormsData.put(TbFormsDataColumn.FD_modify_dttm.name(), aModifyDttm);

        String strWhere = TbFormsDataColumn.FD_form_sn.name() + "=? and " + TbFormsDataColumn.FD_form_id.name() + "=?  and " + TbFormsDataColumn.FD_reply_user_id.name() + "=? ";
        String[] strArgs = new String[]{
                aKey.getForm_sn()
                , aKey.getForm_id()
                , aKey.getReply_user_id()
        };
        traceData(TraceType.verbose, logTag, "setFormDataModifyDttm().strWhere=" + strWhere);
        traceData(TraceType.verbose, logTag, "setFormDataModifyDttm().strArgs=" + Arrays.toString(strArgs));

        database.update("tb_forms_data", updateCursor_TbFormsData, strWhere, strArgs);
    }

    /**
     * aPrimaryKey is passed as the where clause. A null clause makes SQLite update every row in
     * tb_m_task.
     */
    public int updateMTask(ContentValues aContentValues, String aPrimaryKey, String[] aPrimaryArgs) {
        return database.update("tb_m_task", aContentValues, aPrimaryKey, aPrimaryArgs);
    }

    /**
     * The comparison is strict, so an alarm stamped exactly at strTimeMilis is kept. The
     * millisecond value is bound as a string argument.
     */
    public int deleteAlarmsBefore(long strTimeMilis) {
        String strWhere = TbAlarmSysDataColumn.AS_timestamp.name() + "<?";
        String[] strArgs = new String[]{String.valueOf(strTimeMilis)};
        return deleteAlarmSys(strWhere, strArgs);
    }
    /**
     * A null strWhere deletes every row of tb_job_template.
     */
    public int deleteJobTemplate(String strWhere, String[] strArgs) {
        return database.delete("tb_job_template",
                strWhere,
                strArgs);
    }
    /**
     * Callers read the returned cursor by index, so the order of this list fixes each column's
     * position. Adding a field anywhere but the end moves the ones after it.
     */
    public Cursor queryAttendWarn(String strWhere, String[] strArgs, String strGroup, String strHave,
                                 String strOrder) {
        List<String> listFields = new ArrayList<String>();
        listFields.add(TbAttendWarnColumn.AT_warn_id.name());
        listFields.add(TbAttendWarnColumn.AT_warn_group_timezone.name());
        listFields.add(TbAttendWarnColumn.AT_warn_working_time_utc.name());
        listFields.add(TbAttendWarnColumn.AT_warn_off_time_utc.name());
        listFields.add(TbAttendWarnColumn.AT_warn_working_status.name());
        listFields.add(TbAttendWarnColumn.AT_warn_off_status.name());
        listFields.add(TbAttendWarnColumn.AT_warn_data_id.name());
        listFields.add(TbAttendWarnColumn.AT_warn_workin_time.name());
        listFields.add(TbAttendWarnColumn.AT_warn_workoff_time.name());

        String[] strvCols = new String[listFields.size()];
        listFields.toArray(strvCols);

        return  database.query("tb_atd_warn",
                strvCols,
                strWhere,
                strArgs,
                strGroup,
                strHave,
                strOrder);
    }

    /**
     * Returns null when no row matches form_sn, form_id and reply_user_id. Only the first match is
     * read.
     */
    public ItemFormData loadFormData(ItemAppFormKey aKey) {
        ItemFormData result = null;
        Cursor cursor;
        traceData(TraceType.verbose, logTag, "aForm_sn=" + aKey.getForm_sn());
        traceData(TraceType.verbose, logTag, "aForm_id=" + aKey.getForm_id());
        traceData(TraceType.verbose, logTag, "aReply_user_id=" + aKey.getReply_user_id());
        traceData(TraceType.verbose, logTag, "aJob_sn=" + aKey.getJob_sn());

        String strWhere = TbFormsDataColumn.FD_form_sn.name() + "=? and " + TbFormsDataColumn.FD_form_id.name() + "=? and " + TbFormsDataColumn.FD_reply_user_id.name() + "=?";
        String[] strArgs = new String[]{
                aKey.getForm_sn()
                , aKey.getForm_id()
                , aKey.getReply_user_id()
        };
        cursor = queryFormsData(strWhere, strArgs, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = new ItemFormData();

            // These indexes are positional and must match the column order chosen in
            // queryFormsData.
            result.setForm_sn(cursor.getString(0));
            result.setForm_id(cursor.getString(1));
            result.setRequired(cursor.getString(2));
            result.setDefault_value(ItemJobFormDefaultValue.convStringToList(cursor.getString(3)));
            result.setApp_value(ItemJobFormValue.convStringToList(cursor.getString(4)));
            result.setApp_status(cursor.getString(5));
            result.setIsFinish(cursor.getString(6));
            result.setReply_user_id(cursor.getString(7));
            result.setReply_id(cursor.getString(8));
            result.setReply_user_name(cursor.getString(9));
            result.setReply_dttm(cursor.getString(10));
            result.setForm_type(cursor.getString(11));
            result.setJob_sn(cursor.getString(12));
            result.setBpm_flow_id(cursor.getInt(13));
            result.setApp_isSendFail(cursor.getString(14));
            result.setReply_code(cursor.getString(15));
            result.setAssign_data(ItemAssign_data.convStringToList(cursor.getString(16)));
            result.setCalc_info(ItemCalcInfo.convStringToItem(cursor.getString(17)));
            result.setForm_modify_dttm(cursor.getString(18));
            result.setRelation_custcode(cursor.getString(19));
            traceData(TraceType.verbose, logTag, "setDefault_value=" + cursor.getString(3));
        }

        cursor.close();
        return result;
    }

    /**
     * True when any task customer row has this customer code.
     */
    public boolean hasTaskCustinfo(String aCustcode) {
        boolean result = false;
        Cursor cursor;

        String strWhere = TbTaskCustinfoColumn.TC_cust_code.name() + "=?";
        String[] strArgs = new String[]{aCustcode};

        cursor = queryTaskCustInfo(strWhere, strArgs, null, null, null);
        result = (cursor.getCount() > 0);
        cursor.close();

        return result;
    }

    /**
     * Returns the notes for the job whose send flag is 'N', oldest punch time first. Each note
     * runs two further lookups for its attachments, so the cost grows with the number of notes.
     */
    public List loadUnsentTraceNotes(String aJob_sn) {
        List result = new ArrayList();
        Cursor cursor;

        String strWhere = "";
        String[] strArgs = null;
        strWhere = TbTaskTracenoteColumn.TT_job_sn.name() + "=?"
                + " and " + TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'";
        strArgs = new String[]{
                aJob_sn
        };
        cursor = queryTaskTraceNotes(strWhere, strArgs, null, null, TbTaskTracenoteColumn.TT_punch_dttm.name());
        if (cursor.getCount() > 0) {
            ItemTraceNote tempTraceNote;
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                tempTraceNote = new ItemTraceNote();
                // Fields 0 to 18 are read by position and must follow the column order of
                // queryTaskTraceNotes.
                tempTraceNote.setTrace_sn(cursor.getString(0));
                tempTraceNote.setJob_sn(cursor.getString(1));
                tempTraceNote.setCreate_dttm(cursor.getString(2));
                tempTraceNote.setCreate_user(cursor.getString(3));
                tempTraceNote.setNote_type_code(cursor.getString(4));
                tempTraceNote.setNote_type_desc(cursor.getString(5));
                tempTraceNote.setNote_content(cursor.getString(6));
                tempTraceNote.setJob_status(cursor.getString(7));
                tempTraceNote.setPunch_dttm(cursor.getString(8));
                tempTraceNote.setPunch_location(cursor.getString(9));
                tempTraceNote.setPunch_lng(cursor.getString(10));
                tempTraceNote.setPunch_lat(cursor.getString(11));
                tempTraceNote.setJob_modify(cursor.getString(12));
                tempTraceNote.setApp_is_send(cursor.getString(13));
                tempTraceNote.setJob_proc_status_sn(cursor.getString(14));
                tempTraceNote.setJob_proc_status_desc(cursor.getString(15));
                tempTraceNote.setJob_status_code(cursor.getString(16));
                tempTraceNote.setPunch_distance(cursor.getString(17));
                tempTraceNote.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(cursor.getString(18)));
                tempTraceNote.setAttachment(listTraceNoteAttachments(cursor.getString(0)));
                tempTraceNote.setAttachment2(getJobAttachFiles(cursor.getString(1), cursor.getString(0)));
                // These two columns are looked up by name. getColumnIndexOrThrow throws
                // IllegalArgumentException if the query does not select them.
                tempTraceNote.setDevice_info(cursor.getString(cursor.getColumnIndexOrThrow(TbTaskTracenoteColumn.TT_device_info.name())));
                tempTraceNote.setPunch_timezone(cursor.getString(cursor.getColumnIndexOrThrow(TbTaskTracenoteColumn.TT_punch_timezone.name())));
                result.add(tempTraceNote);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Takes the database handle from the caller, so the change is part of whatever transaction the
     * caller holds. It replaces the file id with the new one and marks the row uploaded in a
     * single update. The return value is the number of rows changed; 0 means no row had oldFileId.
     */
    public int markFormAttachUploaded(SQLiteDatabase db, String oldFileId, String newFileId) {
        ContentValues cv = new ContentValues();
        cv.put(TbFormsAttachColumn.FA_file_id.name(), newFileId);
        cv.put(TbFormsAttachColumn.FA_app_is_upload.name(), "Y");

        return db.update("tb_forms_attach", cv,
                TbFormsAttachColumn.FA_file_id.name() + "=?",
                new String[]{oldFileId});
    }
    /**
     * Updates only. If no row matches the job, form and trace serials, nothing is written and no
     * row is inserted. It uses the same three-part key as hasFormDataByKey.
     */
    public void updatePiFormData(SQLiteDatabase db, ItemFormData aRecord) {
        ContentValues cv = new ContentValues();
        cv.put(TbPiFormsDataColumn.PD_form_sn.name(), aRecord.getForm_sn());
        cv.put(TbPiFormsDataColumn.PD_form_id.name(), aRecord.getForm_id());
        cv.put(TbPiFormsDataColumn.PD_required.name(), aRecord.getRequired());
        cv.put(TbPiFormsDataColumn.PD_default_value.name(), ItemJobFormDefaultValue.convListToString(aRecord.getDefault_value()));
        cv.put(TbPiFormsDataColumn.PD_app_value.name(), ItemJobFormValue.convListToString(aRecord.getApp_value()));
        // A null or empty app status is stored as the Finish code rather than left blank.
        if (null != aRecord.getApp_status() && !aRecord.getApp_status().isEmpty())
            cv.put(TbPiFormsDataColumn.PD_app_status.name(), aRecord.getApp_status());
        else
            cv.put(TbPiFormsDataColumn.PD_app_status.name(), FormsDataAppStatus.Finish.getCode());
        cv.put(TbPiFormsDataColumn.PD_app_isFinish.name(), aRecord.getIsFinish());
        cv.put(TbPiFormsDataColumn.PD_reply_user_id.name(), aRecord.getReply_user_id());
        cv.put(TbPiFormsDataColumn.PD_reply_id.name(), aRecord.getReply_id());
        cv.put(TbPiFormsDataColumn.PD_reply_user_name.name(), aRecord.getReply_user_name());
        cv.put(TbPiFormsDataColumn.PD_reply_dttm.name(), aRecord.getReply_dttm());
        cv.put(TbPiFormsDataColumn.PD_form_type.name(), aRecord.getForm_type());
        cv.put(TbPiFormsDataColumn.PD_job_sn.name(), aRecord.getJob_sn());
        cv.put(TbPiFormsDataColumn.PD_bpm_flow_id.name(), aRecord.getBpm_flow_id());
        cv.put(TbPiFormsDataColumn.PD_app_isSendFail.name(), aRecord.getApp_isSendFail());
        cv.put(TbPiFormsDataColumn.PD_reply_code.name(), aRecord.getReply_code());
        cv.put(TbPiFormsDataColumn.PD_assign_data.name(), ItemAssign_data.convListToString(aRecord.getAssign_data()));
        cv.put(TbPiFormsDataColumn.PD_calc_info.name(), ItemCalcInfo.convItemToString(aRecord.getCalc_info()));
        cv.put(TbPiFormsDataColumn.PD_modify_dttm.name(), aRecord.getForm_modify_dttm());
        cv.put(TbPiFormsDataColumn.PD_trace_sn.name(), aRecord.getTrace_sn());
        cv.put(TbPiFormsDataColumn.PD_relation_custcode.name(), aRecord.getRelation_custcode());
        traceData(TraceType.verbose, logTag, "updateCursor_TbFormsData.content=" + cv.toString());

        String strWhere = TbPiFormsDataColumn.PD_job_sn.name() + "=? and " + TbPiFormsDataColumn.PD_form_id.name() + "=?"
                + " and " + TbPiFormsDataColumn.PD_trace_sn.name() + "=? ";
        String[] strArgs = new String[]{
                aRecord.getJob_sn()
                , aRecord.getForm_id()
                , aRecord.getTrace_sn()
        };
        db.update("tb_pi_forms_data", cv, strWhere, strArgs);
    }

    /**
     * Both sides go through SQLite datetime(), so the values are compared as times rather than as
     * raw text. If either value cannot be parsed, datetime() yields NULL, the comparison is not
     * true, and that row is kept.
     */
    public void clearExpireJobNotify(String aExpireDate) {
        String strWhere = "datetime(" + TbMTaskColumn.TA_notify_dttm.name() + ") <datetime(?)";
        String[] strArgs = new String[]{aExpireDate};

        traceData(TraceType.verbose, logTag + "clearExpireJobNotify.strWhere", "strWhere=" + strWhere);
        traceData(TraceType.verbose, logTag + "clearExpireJobNotify.aExpireDate", "aExpireDate=" + aExpireDate);

        deleteMTaskWhere(strWhere, strArgs);
    }

    /**
     * Returns the number of rows removed. A null whereCon clears the whole table.
     */
    public  int deleteKeywordData(String whereCon, String[] whereCon_data) {
        return database.delete("tb_keyword_data", whereCon, whereCon_data);
    }
    /**
     * The field order here sets the cursor indexes that callers use. New columns belong at the
     * end.
     */
    public Cursor queryAttachfile(String strWhere, String[] strArgs, String strGroup, String strHave,
                                  String strOrder) {
        List<String> listFields = new ArrayList<String>();
        listFields.add(TbAttachfileColumn.AF_file_id.name());
        listFields.add(TbAttachfileColumn.AF_file_name.name());
        listFields.add(TbAttachfileColumn.AF_file_size.name());
        listFields.add(TbAttachfileColumn.AF_att_url.name());
        listFields.add(TbAttachfileColumn.AF_att_desc.name());
        listFields.add(TbAttachfileColumn.AF_file_source_path.name());
        listFields.add(TbAttachfileColumn.AF_file_cache_path.name());
        listFields.add(TbAttachfileColumn.AF_file_job_sn.name());
        listFields.add(TbAttachfileColumn.AF_file_trace_sn.name());
        listFields.add(TbAttachfileColumn.AF_app_is_upload.name());
        listFields.add(TbAttachfileColumn.AF_app_orderby.name());
        listFields.add(TbAttachfileColumn.AF_file_time.name());
        listFields.add(TbAttachfileColumn.AF_file_form_sn.name());
        listFields.add(TbAttachfileColumn.AF_file_form_id.name());
        String[] strvCols = new String[listFields.size()];
        listFields.toArray(strvCols);

        return database.query("tb_attachfile",
                strvCols,
                strWhere,
                strArgs,
                strGroup,
                strHave,
                strOrder);
    }

    /* ********************** tb_attend_warn  API 區 ********************** */
    public Cursor queryAttendWarn2(String aSelect, String[] aSelectArg, String aGroupBy, String aHaving, String aOrderBy) {
        String[] aColumns = new String[]{BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(),//
                BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name()};//
        return database.query("tb_attend_warn", aColumns, aSelect, aSelectArg, aGroupBy, aHaving, aOrderBy);

    }

    /* ********************** tb_survey api 區 ********************** */
    public int updateSurvey(ItemSurvey aSurvey) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(BaseDBSettings.TbSurveyColumn.SV_msg_id.name(), aSurvey.getMsg_id());
        initialValues.put(BaseDBSettings.TbSurveyColumn.SV_survey.name(), ItemSurveyTopic.convListToString(aSurvey.getSurvey()));
        initialValues.put(BaseDBSettings.TbSurveyColumn.SV_update_dt.name(), aSurvey.getUpdate_dt());
        String where = BaseDBSettings.TbSurveyColumn.SV_msg_id.name() + "=?";
        String[] whereArgs = {aSurvey.getMsg_id()};
        return database.update("tb_survey", initialValues, where, whereArgs);
    }

    /* ********************** tb_task_equinfo  API 區 ********************** */
    public boolean existsEquipment(String aEquCode) {
        Cursor cursor;
        cursor = queryTaskEquinfo(BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name() + "=?",//
                new String[]{aEquCode},//
                null, null, null);
        // Only the row count is needed; the cursor is closed before returning so it is not leaked.
        boolean iResult = (cursor.getCount() > 0);
        cursor.close();
        return iResult;
    }

    /* ********************** tb_task_master  API 區 ********************** */
    public boolean existsJob(String aJob_sn) {
        Cursor cursor = queryTaskMaster(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?",//
                new String[]{aJob_sn},//
                null, null, null);
        boolean iResult = (cursor.getCount() > 0);
        cursor.close();
        return iResult;
    }

    public boolean isJobExist(String aJob_sn) { return existsJob(aJob_sn); }

    /**
     * True only when the job exists and its status code is 'DEL'; a missing job also gives false,
     * so use existsJob to tell the two apart.
     */
    public boolean isJobDeleted(String aJob_sn) {
        Cursor cursor = queryTaskMaster(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=? and " +//
                        BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "='DEL'",//
                new String[]{aJob_sn},//
                null, null, null);
        boolean iResult = (cursor.getCount() > 0);
        cursor.close();
        return iResult;
    }

    /* ********************** tb_task_tracenote  API 區 ********************** */

    public ItemTraceNote getUnsentTraceNote(String aJob_sn) {
        ItemTraceNote iResult = null;
        Cursor cursor = queryTaskTraceNotes(//
                BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=? and " + BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'",//
                new String[]{aJob_sn},//
                null, null, BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name());
        // Rows are ordered by punch time, so only the earliest unsent note for this job is read;
        // null means the job has nothing left to send.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            iResult = new ItemTraceNote();
            // Columns are read by position, so the column order of queryTaskTraceNotes must match
            // these indexes; device info and timezone are looked up by name instead and throw if
            // missing.
            iResult.setTrace_sn(cursor.getString(0));
            iResult.setJob_sn(cursor.getString(1));
            iResult.setCreate_dttm(cursor.getString(2));
            iResult.setCreate_user(cursor.getString(3));
            iResult.setNote_type_code(cursor.getString(4));
            iResult.setNote_type_desc(cursor.getString(5));
            iResult.setNote_content(cursor.getString(6));
            iResult.setJob_status(cursor.getString(7));
            iResult.setPunch_dttm(cursor.getString(8));
            iResult.setPunch_location(cursor.getString(9));
            iResult.setPunch_lng(cursor.getString(10));
            iResult.setPunch_lat(cursor.getString(11));
            iResult.setJob_modify(cursor.getString(12));
            iResult.setApp_is_send(cursor.getString(13));
            iResult.setJob_proc_status_sn(cursor.getString(14));
            iResult.setJob_proc_status_desc(cursor.getString(15));
            iResult.setJob_status_code(cursor.getString(16));
            iResult.setPunch_distance(cursor.getString(17));
            iResult.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(cursor.getString(18)));
            // Attachments are loaded by trace number (column 0) and the second list by job and
            // trace number, so each note carries its own files.
            iResult.setAttachment(listTraceNoteAttachments(cursor.getString(0)));
            iResult.setAttachment2(getJobAttachFiles(cursor.getString(1), cursor.getString(0)));
            iResult.setDevice_info(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name())));
            iResult.setPunch_timezone(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name())));
            cursor.moveToNext();
        }
        cursor.close();
        return iResult;
    }

    public ItemTraceNote getTraceNoteExcludingJobs(String aErrJobSns) {
        ItemTraceNote iResult = null;
        String strWhere = BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() + "='N'";
        String[] strArgs = null;

        // An empty string means no exclusion: the query then takes every unsent note. Otherwise
        // the list is split on AppConfig.strDOT and one "?" placeholder is added per piece, so
        // three job numbers give "not in (?,?,?)" and the pieces become the bound arguments in the
        // same order.
        if (!aErrJobSns.equalsIgnoreCase("")) {
            strWhere += " and (" + BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + " not in (";
            // String.split drops trailing empty pieces but keeps inner ones, so a doubled
            // separator yields an empty job number that is bound and excluded like any other
            // value.
            String[] sErrJobSnsArr = aErrJobSns.split(AppConfig.strDOT);
            for (int na = 0; na < sErrJobSnsArr.length; na++) {
                // The comma is left off after the last placeholder so the IN list stays valid SQL;
                // the placeholder count must equal strArgs.length or the query fails to bind.
                strWhere += ("?" + (na < sErrJobSnsArr.length - 1 ? "," : ""));
            }
            strWhere += "))";
            strArgs = sErrJobSnsArr;
        }

        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "strWhere=" + strWhere);
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "sErrJobSns=" + aErrJobSns);

        // Ordering by punch time makes the first row the oldest unsent note, which is the one
        // returned below.
        Cursor cursor = queryTaskTraceNotes(strWhere, strArgs, null, null, BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name());
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, "cursor.getCount()=" + cursor.getCount());

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The loop builds only the first row and then breaks, so at most one note comes back
            // however many rows match; null is returned when none match.
            for (int i = 0; i < cursor.getCount(); i++) {
                iResult = new ItemTraceNote();
                iResult.setTrace_sn(cursor.getString(0));
                iResult.setJob_sn(cursor.getString(1));
                iResult.setCreate_dttm(cursor.getString(2));
                iResult.setCreate_user(cursor.getString(3));
                iResult.setNote_type_code(cursor.getString(4));
                iResult.setNote_type_desc(cursor.getString(5));
                iResult.setNote_content(cursor.getString(6));
                iResult.setJob_status(cursor.getString(7));
                iResult.setPunch_dttm(cursor.getString(8));
                iResult.setPunch_location(cursor.getString(9));
                iResult.setPunch_lng(cursor.getString(10));
                iResult.setPunch_lat(cursor.getString(11));
                iResult.setJob_modify(cursor.getString(12));
                iResult.setApp_is_send(cursor.getString(13));
                iResult.setJob_proc_status_sn(cursor.getString(14));
                iResult.setJob_proc_status_desc(cursor.getString(15));
                iResult.setJob_status_code(cursor.getString(16));
                iResult.setPunch_distance(cursor.getString(17));
                iResult.setPunch_pi_loc(ItemJobPunchPiLoc.convStringToItem(cursor.getString(18)));
                iResult.setAttachment(listTraceNoteAttachments(cursor.getString(0)));
                iResult.setAttachment2(getJobAttachFiles(cursor.getString(1), cursor.getString(0)));
                iResult.setDevice_info(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name())));
                iResult.setPunch_timezone(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name())));
                // only the first unsent note is returned
                break;
            }
        }
        cursor.close();
        return iResult;
    }

    /* ********************** tb_forms_attach  API 區 ********************** */

    public int markAttachUploaded(String aFile_id) {
        int iResult = 0;
        ContentValues initialValues = new ContentValues();
        initialValues.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "Y");
        String where = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?";
        String[] whereArgs = {aFile_id};
        iResult = database.update("tb_forms_attach", initialValues, where, whereArgs);
        return iResult;

    }

    public int updateFormAttachUploaded(String aFile_id) { return markAttachUploaded(aFile_id); }

    /**
     * A null database argument falls back to this helper's own database, so a caller already
     * inside another transaction can pass its handle and have the reset run there.
     */
    public int resetAttachUploadByFormSn(SQLiteDatabase aDatabase, String aForm_sn) {
        int iResult = 0;
        // Every attachment of the form is set back to "N" (not uploaded), so all of them are sent
        // again.
        if (aDatabase == null) {
            aDatabase = database;
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "N");
        String where = BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=?";
        String[] whereArgs = {aForm_sn};
        iResult = aDatabase.update("tb_forms_attach", initialValues, where, whereArgs);
        return iResult;

    }

    /* ********************** tb_task_alarm  API 區 ********************** */
    public void updateAlarm(ItemAlarm anAlarm) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name(), anAlarm.getAmJobSn());
        values.put(BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name(), anAlarm.getAmJobTime());
        values.put(BaseDBSettings.TbTaskAlarmColumn.AM_status.name(), anAlarm.getAmStatus());

        // The row is matched by alarm id, so job number, time and status are overwritten but the
        // id itself never changes; an unknown id updates nothing without an error.
        database.update("tb_task_alarm", values,//
                BaseDBSettings.TbTaskAlarmColumn.AM_id.name() + "=?", new String[]{String.valueOf(anAlarm.getAmID())});
    }

    /* ********************** Utility API 區 ********************** */

    public int clearExpiredPushMessages(String aExpireDate) {
        int iResult = 0;
        // datetime(?) turns the given date text into SQLite's datetime form before the string
        // comparison, so rows received strictly before that moment are removed; a date SQLite
        // cannot parse makes datetime return NULL and nothing matches.
        String sSelection = BaseDBSettings.TbPushMessageColumn.PM_receive_dt.name() + " < datetime(?)";
        String[] sSelectionArgs = {aExpireDate};
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "clearExpirePushMessage.strWhere", "sSelection=" + sSelection);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "clearExpirePushMessage.aExpireDate", "sReceive_dt=" + aExpireDate);
        iResult = deleteRows(sSelection, sSelectionArgs);
        return iResult;
    }

    /**
     * Survey and announcement rows for each expired message id are deleted in one transaction, so
     * either all deletions are kept or, on any exception, none are and false is returned.
     */
    public boolean clearExpiredMessages(String aExpireDate) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "clearExpireMsg");
        boolean iResult = false;
        // The expired ids are read inside the transaction, so the list matches the rows being
        // removed.
        database.beginTransaction();
        try {
            List<String> expiredMsg = listExpiredAnnouncementIds(aExpireDate);
            String sWhere1 = BaseDBSettings.TbSurveyColumn.SV_msg_id.name() + "=?";
            String sWhere2 = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
            for (int na = 0; na < expiredMsg.size(); na++) {
                database.delete("tb_survey", sWhere1, new String[]{expiredMsg.get(na)});
                database.delete("tb_announcement", sWhere2, new String[]{expiredMsg.get(na)});
            }
            database.setTransactionSuccessful();
            iResult = true;
        } catch (Exception e) {
            iResult = false;
        } finally {
            database.endTransaction();
        }
        return iResult;
    }

    /* ********************** m_task api ********************** */
    /** *********************************************************
     *@param aSelect @param aSelectArg @return 刪除的資料列數
     *@mds_comment 經由SQL刪除符合條件的資料列<br>
     */
    public int deleteMTaskWhere(String aSelect, String[] aSelectArg) {
        return database.delete("tb_m_task", aSelect, aSelectArg);
    }

    /** *********************************************************
     *@param aGuid @return 刪除的資料列數
     *@mds_comment 經由SQL刪除指定 guid 的資料列<br>
     */
    public int deleteMTaskByGuid(String aGuid) {
        return database.delete("tb_m_task", BaseDBSettings.TbMTaskColumn.TA_guid.name() + "=?", new String[]{aGuid});
    }

    public int deleteJobNotifyByGuid(String aGuid) { return deleteMTaskByGuid(aGuid); }

    /* ********************** Utility API 區 ********************** */

    public boolean isReady() {
        return ready;
    }

    /* ********************** ItemAppFile ********************** */
    public ItemAppFile getAttachFile(String aFile_id) {
        ItemAppFile iResult = null;
        // The order clause only matters if several rows share a file id; the first one by order,
        // time and id is returned, or null if none match.
        String strWhere = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + " =? ";
        Cursor cursor = queryAttachfile(strWhere, new String[]{aFile_id}, null, null,//
                BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name() + " ASC, " + BaseDBSettings.TbAttachfileColumn.AF_file_time.name() + " ASC, " + BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + " ASC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            iResult = new ItemAppFile();
            iResult.setFile_id(cursor.getString(0));
            iResult.setFile_name(cursor.getString(1));
            iResult.setFile_size(cursor.getString(2));
            iResult.setAtt_url(cursor.getString(3));
            iResult.setAtt_desc(cursor.getString(4));
            iResult.setFile_source_path(cursor.getString(5));
            iResult.setFile_cache_path(cursor.getString(6));
            iResult.setFile_job_sn(cursor.getString(7));
            iResult.setFile_trace_sn(cursor.getString(8));
            iResult.setApp_is_upload(cursor.getString(9));
            // Order is read as an int while the other columns are read as text, so the column
            // positions must stay in step with queryAttachfile.
            iResult.setApp_orderby(cursor.getInt(10));
            iResult.setFile_time(cursor.getString(11));
            iResult.setFile_form_sn(cursor.getString(12));
            iResult.setFile_form_id(cursor.getString(13));
        }
        cursor.close();
        return iResult;
    }

    public ItemAppFile getAppFile(String aFile_id) { return getAttachFile(aFile_id); }
    public ItemAppFile getAppFileByID(String aFile_id) { return getAttachFile(aFile_id); }
    public ItemAppFile getItemAppFile(String aFile_id) { return getAttachFile(aFile_id); }
    public ItemAppFile queryItemAppFile(String aFile_id) { return getAttachFile(aFile_id); }

    /* ********************** ItemDynamicForm ********************** */

    /** *********************************************************
     *@param aForm_type_name 表單類型<br>
     *@return List<ItemDynamicForm> @throws Exception
     *@mds_comment 取得指定類型可填寫的表單<br>
     */
    public List getCanUseFormsByType(String aForm_type_name) throws Exception {
        List iResult = new ArrayList<ItemDynamicForm>();

        Cursor cursor = queryForms(//
                "(" + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=? or " + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "='') and " +//
                        BaseDBSettings.TbFormsColumn.FM_form_status.name() + "='Y' and " +//
                        BaseDBSettings.TbFormsColumn.FM_fillable.name() + "='Y'",//
                new String[]{aForm_type_name},//
                null, null, BaseDBSettings.TbFormsColumn.FM_order_num.name() + "");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFormsListByTypeCanUse.cursor.getCount()=" + cursor.getCount());
        ItemDynamicForm form;

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    form = new ItemDynamicForm();
                    form.setForm_id(cursor.getString(0));
                    form.setForm_name(cursor.getString(1));
                    form.setCreate_user(cursor.getString(2));
                    form.setCreate_dttm(cursor.getString(3));
                    form.setModify_user(cursor.getString(4));
                    form.setModify_dttm(cursor.getString(5));
                    // Columns 6 and 7 are skipped, so index positions here depend on the query's
                    // column order.
                    form.setForm_type(cursor.getString(8));
                    form.setForm_logo(cursor.getString(9));
                    form.setForm_top(cursor.getString(10));
                    form.setForm_footer(cursor.getString(11));
                    form.setForm_status(cursor.getString(12));
                    form.setOrder_num(cursor.getInt(13));
                    form.setFillable(cursor.getString(14));
                    form.setReadable(cursor.getString(15));
                    form.setBpm_flow_id(cursor.getInt(16));
                    form.setForm_category_name(cursor.getString(17));
                    form.setRequired_assign_agent(cursor.getString(18));
                    form.setRequired_assign_nodes(ItemRequired_assign_nodes.convStringToList(cursor.getString(19)));
                    iResult.add(form);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            iResult.clear();
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getFormsListByTypeCanUse.cursor.e=" + e.getMessage());
            throw new Exception(e.getMessage());
        } finally {
            cursor.close();
        }
        // a negative order number on the first form means the list is re-sorted
        if (iResult.size() > 0 && ((ItemDynamicForm) iResult.get(0)).getOrder_num() < 0) {
            return sortDynamicForms(iResult);
        }
        return iResult;
    }

    public List getDynamicFormList(String aForm_type_name) throws Exception { return getCanUseFormsByType(aForm_type_name); }

    /* ********************** ItemAppFormKey ********************** */
    public ItemFormData findFormData(ItemAppFormKey o) {
        Cursor cursor;
        ItemFormData form = null;

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aForm_sn=" + o.getForm_sn());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aForm_id=" + o.getForm_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aReply_user_id=" + o.getReply_user_id());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aJob_sn=" + o.getJob_sn());

        String sOrder = BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " Desc";
        String sSelect;
        String[] aSelectArg;

        // With no job number the record is found by form number, form id and reply user; with a
        // job number but no form number the job number takes the form number's place; with both
        // all four must match.
        if (isEmptyString(o.getJob_sn())) {
            sSelect = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +//
                    BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=? and " +//
                    BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?";
            aSelectArg = new String[]{o.getForm_sn(),//
                    o.getForm_id(),//
                    o.getReply_user_id()};
        } else {
            if (isEmptyString(o.getForm_sn())) {
                sSelect = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?";
                aSelectArg = new String[]{o.getJob_sn(),//
                        o.getForm_id(),//
                        o.getReply_user_id()};
            } else {
                sSelect = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=? and " +//
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?";
                aSelectArg = new String[]{o.getForm_sn(),//
                        o.getJob_sn(),//
                        o.getForm_id(),//
                        o.getReply_user_id()};
            }
        }
        // 排除狀態為 U、W、D 的資料
        sSelect += " and (" + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "<>" + "'U' and " +
                BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "<>" + "'W' and " +
                BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "<>" + "'D')";
        // Newest reply first, so when several rows match, the latest reply is the one returned;
        // null when none match.
        cursor = queryFormsData(sSelect, aSelectArg, null, null, sOrder);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            form = new ItemFormData();
            form.setForm_sn(cursor.getString(0));
            form.setForm_id(cursor.getString(1));
            form.setRequired(cursor.getString(2));
            form.setDefault_value(ItemJobFormDefaultValue.convStringToList(cursor.getString(3)));
            form.setApp_value(ItemJobFormValue.convStringToList(cursor.getString(4)));
            form.setApp_status(cursor.getString(5));
            form.setIsFinish(cursor.getString(6));
            form.setReply_user_id(cursor.getString(7));
            form.setReply_id(cursor.getString(8));
            form.setReply_user_name(cursor.getString(9));
            form.setReply_dttm(cursor.getString(10));
            form.setForm_type(cursor.getString(11));
            form.setJob_sn(cursor.getString(12));
            form.setBpm_flow_id(cursor.getInt(13));
            form.setApp_isSendFail(cursor.getString(14));
            form.setReply_code(cursor.getString(15));
            // Stored text is turned back into lists and objects here, so the same string format
            // must be used wherever these columns are written.
            form.setAssign_data(ItemAssign_data.convStringToList(cursor.getString(16)));
            form.setCalc_info(ItemCalcInfo.convStringToItem(cursor.getString(17)));
            form.setForm_modify_dttm(cursor.getString(18));
            form.setRelation_custcode(cursor.getString(19));
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDefault_value=" + cursor.getString(3));
        }
        cursor.close();
        return form;
    }

    public List<ItemJobsInfo> getUnsentTraceJobs() {
        String _strWhereTaskTraceTable;
        String[] _arrString;
        Cursor _dbCursorTaskTrace;
        List<ItemJobsInfo> _lstITItemJobsInfos = new ArrayList<ItemJobsInfo>();

        _strWhereTaskTraceTable = BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name()
                + "=" + "'N'";

        _arrString = new String[1];
        _arrString[0] = BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name();

        boolean distinct = true;
        // Distinct is needed because one job can have many unsent trace notes. Without it the same
        // job sn would be repeated in the IN list and argument array below.
        _dbCursorTaskTrace = database.query(distinct, "tb_task_tracenote",
                _arrString, _strWhereTaskTraceTable, null, null, null, null, null);

        // When no trace note has TT_app_is_send = 'N', the master table is never queried and an
        // empty list is returned.
        if (_dbCursorTaskTrace.getCount() > 0) {
            _dbCursorTaskTrace.moveToFirst();

            // The IN clause uses one placeholder per job sn, so the values are bound as arguments
            // rather than pasted into the SQL.
            String _strWhereJobMasterTable = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + " in (";

            _arrString = new String[_dbCursorTaskTrace.getCount()];

            for (int i = 0; i < _dbCursorTaskTrace.getCount(); i++) {

                // A comma follows every placeholder except the last. For three job sns the clause
                // becomes "TM_job_sn in (?,?,?)", and _arrString holds the three values in cursor
                // order.
                _strWhereJobMasterTable += "?" + ((i < _dbCursorTaskTrace.getCount() - 1) ? "," : "");
                _arrString[i] = _dbCursorTaskTrace.getString(0);

                _dbCursorTaskTrace.moveToNext();
            }
            _strWhereJobMasterTable += ")";



            // Results are ordered by job sn descending, so the returned list follows that order
            // rather than the order of the trace notes.
            Cursor _dbCursorTaskMaster = queryTaskMasters(
                    _strWhereJobMasterTable, _arrString,
                    null, null, BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + " desc");

            if (_dbCursorTaskMaster.getCount() > 0) {
                _dbCursorTaskMaster.moveToFirst();

                for (int i = 0; i < _dbCursorTaskMaster.getCount(); i++) {
                    ItemJobsInfo _itItemJobsInfo = new ItemJobsInfo();

                    // The numeric indexes depend on the exact column order of the projection in
                    // queryTaskMaster. Adding, removing or reordering columns there shifts every
                    // read below up to index 43.
                    _itItemJobsInfo.setJob_sn(_dbCursorTaskMaster.getString(0));
                    _itItemJobsInfo.setJob_id(_dbCursorTaskMaster.getString(1));
                    _itItemJobsInfo.setCust_code(_dbCursorTaskMaster.getString(2));
                    _itItemJobsInfo.setCust_name(_dbCursorTaskMaster.getString(3));
                    _itItemJobsInfo.setJob_location(_dbCursorTaskMaster.getString(4));
                    _itItemJobsInfo.setJob_loc_lat(_dbCursorTaskMaster.getString(5));
                    _itItemJobsInfo.setJob_loc_lng(_dbCursorTaskMaster.getString(6));
                    _itItemJobsInfo.setJob_content(_dbCursorTaskMaster.getString(7));
                    _itItemJobsInfo.setJob_tags(_dbCursorTaskMaster.getString(8));
                    _itItemJobsInfo.setHas_schedule(_dbCursorTaskMaster.getString(9));
                    _itItemJobsInfo.setIs_all_day_job(_dbCursorTaskMaster.getString(10));
                    _itItemJobsInfo.setJob_dttm_start(_dbCursorTaskMaster.getString(11));
                    _itItemJobsInfo.setJob_dttm_end(_dbCursorTaskMaster.getString(12));
                    _itItemJobsInfo.setJob_deadline(_dbCursorTaskMaster.getString(13));
                    _itItemJobsInfo.setJob_create_dttm(_dbCursorTaskMaster.getString(14));
                    _itItemJobsInfo.setJob_dttm_start_actual(_dbCursorTaskMaster.getString(15));
                    _itItemJobsInfo.setJob_dttm_end_actual(_dbCursorTaskMaster.getString(16));
                    _itItemJobsInfo.setHas_read(_dbCursorTaskMaster.getString(17));
                    _itItemJobsInfo.setCan_reportback(_dbCursorTaskMaster.getString(18));
                    _itItemJobsInfo.setAssigned_user_str(_dbCursorTaskMaster.getString(19));
                    _itItemJobsInfo.setJob_status_code(_dbCursorTaskMaster.getString(20));
                    _itItemJobsInfo.setJob_status_desc(_dbCursorTaskMaster.getString(21));
                    _itItemJobsInfo.setTrace_count(_dbCursorTaskMaster.getInt(22));
                    _itItemJobsInfo.setApp_is_read(_dbCursorTaskMaster.getString(23));
                    _itItemJobsInfo.setJob_creator(_dbCursorTaskMaster.getString(25));

                    // A null, empty or unparsable form string leaves job_forms unset on the item.
                    // A bad JSON value skips only that field; the job is still added to the list.
                    String _strFormValue = _dbCursorTaskMaster.getString(26);
                    if (_strFormValue != null && !_strFormValue.equalsIgnoreCase("")) {
                        try {
                            JSONArray _joForms = new JSONArray(_strFormValue);
                            _itItemJobsInfo.setJob_forms(_joForms);
                        } catch (JSONException ex) {
                        }
                    }

                    // The optional forms column follows the same rule: a parse failure leaves
                    // job_opt_forms unset.
                    String _strFormValue2 = _dbCursorTaskMaster.getString(27);
                    if (_strFormValue2 != null && !_strFormValue2.equalsIgnoreCase("")) {
                        try {
                            JSONArray _joForms2 = new JSONArray(_strFormValue2);
                            _itItemJobsInfo.setJob_opt_forms(_joForms2);
                        } catch (JSONException e) {
                        }
                    }

                    _itItemJobsInfo.setMy_opt_form_count(_dbCursorTaskMaster.getInt(28));
                    _itItemJobsInfo.setJob_proc_status_sn(_dbCursorTaskMaster.getString(29));
                    _itItemJobsInfo.setJob_proc_status_desc(_dbCursorTaskMaster.getString(30));
                    _itItemJobsInfo.setJob_creator_id(_dbCursorTaskMaster.getString(31));
                    // The flow forms conversion also receives the job sn from column 0 alongside
                    // the stored string.
                    _itItemJobsInfo.setLstItemFlowforms(
                            ItemFlowforms.convStringToList(_dbCursorTaskMaster.getString(32), _dbCursorTaskMaster.getString(0))
                    );
                    _itItemJobsInfo.setJob_forms_uploaded(
                            ItemJobFormsUploaded.convStringToList(_dbCursorTaskMaster.getString(33))
                    );
                    _itItemJobsInfo.setEqu_code(_dbCursorTaskMaster.getString(34));
                    _itItemJobsInfo.setEqu_name(_dbCursorTaskMaster.getString(35));
                    _itItemJobsInfo.setEqu_id(_dbCursorTaskMaster.getString(36));
                    _itItemJobsInfo.setHas_renew_relation(_dbCursorTaskMaster.getString(37));
                    _itItemJobsInfo.setContract_id(_dbCursorTaskMaster.getString(38));
                    _itItemJobsInfo.setContract_code(_dbCursorTaskMaster.getString(39));
                    _itItemJobsInfo.setRm_start_date(_dbCursorTaskMaster.getString(40));
                    _itItemJobsInfo.setRm_end_date(_dbCursorTaskMaster.getString(41));
                    _itItemJobsInfo.setRm_period(_dbCursorTaskMaster.getString(42));
                    _itItemJobsInfo.setContract_name(_dbCursorTaskMaster.getString(43));

                    // These columns are looked up by name and are not tied to a position.
                    // getColumnIndexOrThrow throws if the projection does not contain them.
                    _itItemJobsInfo.setCan_close(_dbCursorTaskMaster.getString(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
                    _itItemJobsInfo.setPriority(_dbCursorTaskMaster.getInt(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));

                    _itItemJobsInfo.setPublinkform_count(_dbCursorTaskMaster.getInt(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
                    _itItemJobsInfo.setPublinkform_unfilled_count(_dbCursorTaskMaster.getInt(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
                    _itItemJobsInfo.setPublinkform_filled_count(_dbCursorTaskMaster.getInt(_dbCursorTaskMaster.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));

                    // Each job triggers three more lookups: trace notes, attachments and route
                    // info. The total work therefore grows with the number of unsent jobs.
                    _itItemJobsInfo.setTrace_note(getTraceNotes(_itItemJobsInfo.getJob_sn()));
                    _itItemJobsInfo.setJob_attach(getJobAttachFiles(_itItemJobsInfo.getJob_sn(), ""));
                    _itItemJobsInfo.setJob_pi_info(getPiRoute(_itItemJobsInfo.getJob_sn(), true));

                    _lstITItemJobsInfos.add(_itItemJobsInfo);


                    _dbCursorTaskMaster.moveToNext();
                }
            }

            // The master cursor is closed only inside this branch because it is opened only here.
            _dbCursorTaskMaster.close();
        }

        _dbCursorTaskTrace.close();

        return _lstITItemJobsInfos;
    }

    /**
     * The row is found by form sn, form id and reply user id together. Nothing is written if no
     * row matches all three. The send-fail flag is reset to "N" together with the upload status.
     */
    public void markFormUploaded(ItemAppFormKey key, String reply_id) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_id.name(), reply_id);
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Upload.getCode());

        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name(), "N");

        String strWhereClause = (
                BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " +
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? "
        );
        String[] whereArgs = new String[]{
                key.getForm_sn(),
                key.getForm_id(),
                key.getReply_user_id()
        };

        database.update("tb_forms_data", values, strWhereClause, whereArgs);
    }

    public int updateTaskMaster(ContentValues values, String whereClause, String[] whereArgs) {
        return this.database.update("tb_task_master", values, whereClause, whereArgs);
    }

    /**
     * Every template returned for validDate is deleted inside one transaction.
     */
    public boolean clearOverTwoMonthTemplates(String validDate) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "clearOverTwoMonTemplate");

        // The deletes are committed together or not at all. On an exception the catch returns
        // false, but finally still ends the transaction without setTransactionSuccessful, so all
        // deletes are rolled back.
        database.beginTransaction();
        try {
            List<String> templateIDList = this.getTemplateIdsLastUsedBefore(validDate);
            String where = BaseDBSettings.TbJobTemplateColumn.JT_template_id + "=?";

            for (int i = 0; i < templateIDList.size(); i++) {
                database.delete("tb_job_template", where, new String[]{templateIDList.get(i)});
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    public int deleteNoteCacheByTraceSn(String traceSn) {
        String whereClause = BaseDBSettings.TbNoteCacheColumn.NC_trace_sn.name() + "=?";
        String[] whereArgs = new String[]{
                traceSn
        };

        return database.delete("tb_note_cache", whereClause, whereArgs);
    }

    public Cursor queryBasecode(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query("tb_basecode"
                , new String[]{
                        BaseDBSettings.TbBasecodeColumn.BC_code_type.name(),
                        BaseDBSettings.TbBasecodeColumn.BC_code_key.name(),
                        BaseDBSettings.TbBasecodeColumn.BC_code_name.name(),
                        BaseDBSettings.TbBasecodeColumn.BC_code_sort.name(),
                        BaseDBSettings.TbBasecodeColumn.BC_code_mark.name(),
                }, selection, selectionArgs, groupBy, having, orderBy);
    }


    /**
     * Rows come back ordered by creation time, oldest first. The fields are read by position, so
     * they depend on the column order in queryJobAddDefault.
     */
    public List<ItemAppJobAddDefault> getJobAddDefaults() {
        List<ItemAppJobAddDefault> items = new ArrayList<ItemAppJobAddDefault>();

        String orderBy = BaseDBSettings.TbJobAddDefaultColumn.JD_create_dttm.name();
        Cursor cursor = queryJobAddDefault(null, null, null, null, orderBy);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAppJobAddDefault item = new ItemAppJobAddDefault();

                item.setVer_id(cursor.getInt(0));
                item.setVer_name(cursor.getString(1));
                item.setCreate_dttm(cursor.getString(2));
                item.setModify_dttm(cursor.getString(3));
                item.setIs_default(cursor.getInt(4));
                // The stored string is turned back into its data item here.
                item.setData(ItemAppJobAddDefaultData.convStringToItem(cursor.getString(5)));

                items.add(item);

                cursor.moveToNext();
            }
        }

        cursor.close();

        return items;
    }


    public boolean existsTaskNoteattach(String file_id) {
        TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
        TraceUtility.traceData(traceType, logTag + ".isExistTaskNoteattach", "strFile_id=" + file_id);

        String where = BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name() + "=?";
        String[] whereArgs = new String[]{
                file_id
        };
        Cursor cursor = queryTaskNoteAttach(where, whereArgs
                , null, null, null);

        // The result is taken before the cursor is closed.
        boolean blnIsExist = (cursor.getCount() > 0);

        cursor.close();

        TraceUtility.traceData(traceType, logTag, "cursor.getCount()=" + cursor.getCount());

        return blnIsExist;
    }

    /**
     * Returns false on any exception. There is no transaction here, so forms updated before the
     * failure keep their new times.
     */
    public boolean refreshFormUseUpdateTimes() {
        try {
            List<ItemAppFormUseDB> items = getFormUseList();

            if (items != null) {
                for (ItemAppFormUseDB itemFormUseDB : items) {
                    // Forms whose announcement is still unread are skipped and keep their stored
                    // update time.
                    if (isAnnouncementUnread(itemFormUseDB.getForm_id())) {
                        continue;
                    }

                    List<ItemAppExtendDB> extendDBList = itemFormUseDB.getDb_extend_id();
                    // The form's own update time is the starting point for the maximum.
                    String maxFormUseUpdateTime = itemFormUseDB.getUpdate_time();
                    if (extendDBList != null) {
                        for (ItemAppExtendDB itemExtendDB : extendDBList) {
                            // Update times are compared as strings. When the form's time is null
                            // or empty, the first extend time is taken. After that, an extend time
                            // replaces the current value only if it sorts strictly later. For
                            // example, with an empty form time and extend times A then B where B >
                            // A, the result is B.
                            if (!isEmptyString(maxFormUseUpdateTime) && maxFormUseUpdateTime.compareTo(itemExtendDB.getUpdate_time()) >= 0) {
                                continue;
                            }
                            maxFormUseUpdateTime = itemExtendDB.getUpdate_time();
                        }
                    }
                    // The form record is written back even when no extend time was later, so its
                    // stored time stays the same in that case.
                    itemFormUseDB.setUpdate_time(maxFormUseUpdateTime);
                    updateFormDbRecords(itemFormUseDB);
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Unlike markFormUploaded, this update leaves the send-fail flag as it is.
     */
    public void markFormNoForm(ItemAppFormKey key, String reply_id) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbFormsDataColumn.FD_reply_id.name(), reply_id);
        values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode());

        String strWhereClause = (
                BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " +
                        BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " +
                        BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? "
        );
        String[] whereArgs = new String[]{
                key.getForm_sn(),
                key.getForm_id(),
                key.getReply_user_id()
        };

        database.update("tb_forms_data", values, strWhereClause, whereArgs);
    }

    /**
     * The row is matched by file id, and every attachment column is overwritten from the item. The
     * return value is the number of rows updated, which is 0 when no attachment has that file id.
     */
    public int updateTaskNoteattach(ItemTraceNoteAtt item) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name(), item.getFile_id());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_path.name(), item.getAtt_path());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_url.name(), item.getAtt_url());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_thumbnail.name(), item.getAtt_thumbnail());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_att_desc.name(), item.getAtt_desc());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name(), item.getTrace_sn());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download.name(), item.getApp_is_download());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download_tb.name(), item.getApp_is_download_tb());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name(), item.getApp_is_upload());
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_orderby.name(), item.getApp_orderby());

        String whereClause = BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name() + "=?";
        String whereArgs[] = new String[]{
                item.getFile_id()
        };

        return database.update("tb_task_noteattach", values, whereClause, whereArgs);
    }

    public int updateTraceNoteAtt(ItemTraceNoteAtt item) { return updateTaskNoteattach(item); }

    /**
     * The job form is reset to a blank state. Default value, app value, assign data and calc info
     * are filled from null lists, and bpm flow id is set to -1. Every call stores a fresh random
     * reply code, so two resets of the same form never share one.
     */
    public void resetJobForm(String strJobSn, String strFormId) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(), strJobSn);
        values.put(BaseDBSettings.TbJobFormsColumn.JF_form_id.name(), strFormId);

        values.put(BaseDBSettings.TbJobFormsColumn.JF_required.name(), "N");
        values.put(BaseDBSettings.TbJobFormsColumn.JF_default_value.name(), ItemJobFormDefaultValue.convListToString(null));
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_value.name(), ItemJobFormDefaultValue.convListToString(null));
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name(), "N");
        values.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), -1);
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), "N");
        values.put(BaseDBSettings.TbJobFormsColumn.JF_reply_code.name(), UUID.randomUUID().toString());
        values.put(BaseDBSettings.TbJobFormsColumn.JF_assign_data.name(), ItemAssign_data.convListToString(null));
        values.put(BaseDBSettings.TbJobFormsColumn.JF_calc_info.name(), ItemCalcInfo.convItemToString(null));
        // The modify time is cleared to an empty string.
        values.put(BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name(), "");

        String strWhereClause = (
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " +
                        BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? "
        );
        String[] whereArgs = new String[]{
                strJobSn,
                strFormId
        };

        database.update("tb_job_forms", values, strWhereClause, whereArgs);
    }

    public int deleteNoteCache(String whereClause, String[] whereArgs) {
        return database.delete("tb_note_cache", whereClause, whereArgs);
    }

    public Cursor queryDbVersion(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return queryDbVersionTable(
                new String[]{
                        BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_db_ver.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_db_ver_new.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_update_time.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_update_status.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_err_msg.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm_new.name(),
                        BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name()
                },
                selection, selectionArgs,
                groupBy, having, orderBy
        );
    }

    /**
     * Returns an empty string when no row matches the job sn and form id. When several rows match,
     * only the first is read.
     */
    public String getJobFormValue(String strJobSn, String strFormId) {
        Cursor _cursorJobForms = queryJobForms(
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " +
                        BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? "
                , new String[]{
                        strJobSn,
                        strFormId
                }, null, null, null);

        String result = "";

        if (_cursorJobForms.getCount() > 0) {
            _cursorJobForms.moveToFirst();
            // Index 12 depends on the column order of the projection in queryJobForms.
            result = _cursorJobForms.getString(12);
        }

        _cursorJobForms.close();

        return result;
    }

    /**
     * A row counts as existing when both the sort date and the job sn match.
     */
    public boolean existsTaskSort(ItemTaskSortData item) {
        String _str_where = (BaseDBSettings.TbTaskSortColumn.TS_date.name() + "=? and " +
                BaseDBSettings.TbTaskSortColumn.TS_job_sn.name() + "=? ");
        String _str_whereArgs[] = new String[]{
                item.getSort_date(),
                item.getSort_job_sn()
        };

        Cursor _cursor_task_sort = querySortTasks(
                _str_where
                , _str_whereArgs, null, null, null);

        boolean strExists = (_cursor_task_sort.getCount() > 0);

        _cursor_task_sort.close();

        return strExists;
    }

    /**
     * Only alarms in Delete status are removed; alarms in other states stay.
     */
    public void deleteDeletedAlarms() {
        String where2 = BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=?";
        String[] args2 = {ItemAlarm.AlarmStatus.Delete.name()};

        database.delete("tb_task_alarm", where2, args2);
    }

    /**
     * The update runs on the passed-in database, so it can be part of the caller's transaction.
     */
    public void markJobFormsRemoved(String jobSn
            , SQLiteDatabase dbInstance, boolean blnConflict) {
        ContentValues values = new ContentValues();

        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Remove.getCode());

        String strWhereClause = (BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=?");
        // With blnConflict set, only forms still in Sync status are marked Remove, and forms in
        // any other status keep theirs. Without it, every form of the job is marked.
        if (blnConflict) {
            strWhereClause += (" and " + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "='" + BaseDBSettings.FormsDataAppStatus.Sync.getCode() + "'");
        }
        String[] whereArgs = new String[]{
                jobSn
        };

        dbInstance.update("tb_job_forms", values, strWhereClause, whereArgs);
    }

    /**
     * Only the sort id is changed. The returned row count is 0 when no row has that date and job
     * sn, in which case existsTaskSort is false for the item.
     */
    public int updateTaskSort(SQLiteDatabase dbInstance, ItemTaskSortData item) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskSortColumn.TS_sort_id.name(), item.getSort_id());

        String _str_where = (BaseDBSettings.TbTaskSortColumn.TS_date.name() + "=? and " +
                BaseDBSettings.TbTaskSortColumn.TS_job_sn.name() + "=?");
        String _str_whereArgs[] = new String[]{
                item.getSort_date(),
                item.getSort_job_sn()
        };

        return dbInstance.update("tb_task_sort", values, _str_where, _str_whereArgs);
    }

    /**
     * Returns 0 when the job has no alarms.
     */
    public int countAlarmsForJob(String jobSn) {
        int result = 0;

        Cursor cursor = queryTaskAlarm(
                BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + "=?"
                , new String[]{
                        jobSn
                }, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            Cursor cursor2;
            // The job time is read from column 2 of the job's first alarm. The count then covers
            // every Set or Wait alarm at that same time, whatever job it belongs to.
            cursor2 = queryTaskAlarm(
                    BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name()
                            + "=? and ("
                            + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=? or "
                            + BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=?)"
                    , new String[]{
                            cursor.getString(2),
                            ItemAlarm.AlarmStatus.Set.name(),
                            ItemAlarm.AlarmStatus.Wait.name()
                    }, null, null, null);

            if (cursor2.getCount() > 0) {
                result = cursor2.getCount();
            }

            cursor2.close();
        }

        cursor.close();

        return result;
    }

    public int deleteNoteCacheByJobSn(String jobSn) {
        String whereClause = BaseDBSettings.TbNoteCacheColumn.NC_job_sn.name() + "=?";
        String[] whereArgs = new String[]{
                jobSn
        };

        return database.delete("tb_note_cache", whereClause, whereArgs);
    }

    /**
     * The caller picks the columns. queryDbVersion uses this with the full version column list.
     */
    public Cursor queryDbVersionTable(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query("tb_db_version", columns, selection, selectionArgs, groupBy, having, orderBy);
    }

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

	public ItemJobForm getJobForm(String aJob_sn, String aForm_id) { return findJobForm(aJob_sn, aForm_id); }

	public int countFormsDataByStatus(String aForm_category_group
			, BaseDBSettings.FormsDataAppStatus aAppStatus, String aJOB_SN) 
	{  
		return countFormsData(aForm_category_group, aAppStatus, aJOB_SN, false);
	}

	public int getFormDataCount(String aForm_category_group, BaseDBSettings.FormsDataAppStatus aAppStatus, String aJOB_SN) { return countFormsDataByStatus(aForm_category_group, aAppStatus, aJOB_SN); }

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

				updateFormsRows(lvInsertVal, whereClause, whereArgs);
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
		
		Cursor oCursor = queryJobTemplate(selection, selectionArgs, null, null, null);
		
		boolean lvHasJobTemplate = oCursor.getCount() > 0;
		oCursor.close();
		
		return lvHasJobTemplate;
	}

	public boolean isExistJobTemplate(String aTemplateId) { return hasJobTemplate(aTemplateId); }
	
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

	public int deletePiLoc(String whereClause, String[] whereArgs) {
		return database.delete("tb_pi_loc", whereClause, whereArgs);
	}

	public int deletePiRoute(String jobSn)
	{
		String whereClause = BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + "=?";
		return database.delete("tb_pi_route", whereClause, new String[] { jobSn });
	}

	/**
	 * Returns keyword texts of one type, newest first. When pcherword is given, only keywords
	 * starting with it are returned. A keywordsCount of 0, or one larger than the row count,
	 * returns all rows. Returns null, not an empty array, when nothing matches.
	 */
	public String[] getRecentKeywords(String pcherword, String keywordType, int keywordsCount) {
		String whereClause = BaseDBSettings.TbKeywordColumn.KW_keyword_type.name() + " = ?";
		String[] whereArgs;
		if (pcherword != null && pcherword.length() > 0) {
			whereClause += " and " + BaseDBSettings.TbKeywordColumn.KW_keyword_text.name() + " like ?";
			// The trailing % makes LIKE a prefix match. A pcherword containing % or _ is treated
			// as a wildcard too.
			whereArgs = new String[] { keywordType, pcherword + "%" };
		} else {
			whereArgs = new String[] { keywordType };
		}

		Cursor cursor = queryKeywordData(whereClause, whereArgs, null, null, BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name() + " DESC ");
		if (cursor.getCount() > 0) {

			cursor.moveToFirst();
			if (keywordsCount == 0 || keywordsCount > cursor.getCount()) {
				String[] keywordList = new String[cursor.getCount()];
				for (int i = 0; i < (cursor.getCount()); i++) {
					// Column index 2 is taken as the keyword text, so the column order of the
					// keyword table must not change.
					keywordList[i] = cursor.getString(2);
					cursor.moveToNext();
				}
				return keywordList;
			} else {
				String[] keywordList = new String[keywordsCount];
				for (int i = 0; i < keywordsCount; i++) {
					keywordList[i] = cursor.getString(2);
					cursor.moveToNext();
				}

				return keywordList;
			}
		}
		return null;
	}

	public String[] getSearchKeywords(String pcherword, String keywordType, int keywordsCount) { return getRecentKeywords(pcherword, keywordType, keywordsCount); }

	/**
	 * Merges the cloud list of normal clock reminds into the local table inside one transaction,
	 * so either every insert and status change lands or none does. Returns false if any step
	 * throws.
	 */
	public boolean syncNormalAtdClockReminds(List<ItemAtdClockRemindNew> cloudAtdWarnList) {

		// Only the entries that getNormalClockReminds picks out from the cloud list are merged.
		List<ItemAtdClockRemindNew> cloudLocalList = ItemAtdClockRemindNew.getNormalClockReminds(cloudAtdWarnList);
		ContentValues values = new ContentValues();

		// Snapshot of local reminds, read before the transaction begins. Entries are removed from
		// it as they get matched, so what is left at the end are the local reminds absent from the
		// cloud.
		List<ItemAtdClockRemindNew> dbAtdClocks = getAttendRemindList(null);

		database.beginTransaction();
		try {
			for (ItemAtdClockRemindNew scOne : cloudLocalList) {
				boolean bCanUpdateDb = true;
				if (dbAtdClocks != null && dbAtdClocks.size() > 0) {
					// Cloud times carry ISO separators. Replacing "T" with a space and dropping
					// "Z" gives the "yyyy-MM-dd HH:mm:ss" form that the local rows are compared
					// against.
					String working_time_utc = scOne.getWorking_time_utc().replace("T", " ").replace("Z", "");
					String off_time_utc = scOne.getOff_time_utc().replace("T", " ").replace("Z", "");

					String workin_time = scOne.getWorkin_time().replace("T", " ").replace("Z", "");
					String workoff_time = scOne.getWorkoff_time().replace("T", " ").replace("Z", "");

					for (ItemAtdClockRemindNew dcOne : dbAtdClocks) {
						// A local row with no workin_time is matched on its UTC working and off
						// times. Otherwise it is matched on the local workin and workoff times,
						// and the boolean passed to the status updaters follows the same split.
						if (AppUtility.isEmptyString(dcOne.getWorkin_time())) {
							if (dcOne.getWorking_time_utc().equals(working_time_utc) && dcOne.getOff_time_utc().equals(off_time_utc)) {
								// A row the user already deleted or removed keeps that status.
								// Only other statuses are reset to Wait.
								if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name()))
									updateAttendWarnStatus(database, working_time_utc, ItemAlarm.AlarmStatus.Wait, true);

								if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Remove.name()))
									updateAlarmStatus(database, working_time_utc, ItemAlarm.AlarmStatus.Wait, true);

								bCanUpdateDb = false;
							}
						} else {
							if (dcOne.getWorkin_time().equals(workin_time) && dcOne.getWorkoff_time().equals(workoff_time)) {
								if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name()))
									updateAttendWarnStatus(database, workin_time, ItemAlarm.AlarmStatus.Wait, false);

								if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Remove.name()))
									updateAlarmStatus(database, workoff_time, ItemAlarm.AlarmStatus.Wait, false);

								bCanUpdateDb = false;
							}
						}
						// A matched local entry is consumed so it is not marked for removal below
						if (!bCanUpdateDb) {
							// The break right after remove means the for-each iterator is never
							// advanced past a change to the list, which would otherwise throw
							// ConcurrentModificationException. It also limits each cloud entry to
							// matching one local row.
							dbAtdClocks.remove(dcOne);
							break;
						}

					}
				}

				// A cloud entry with no local match is new, so it is inserted with both alarms
				// waiting.
				if (bCanUpdateDb) {
					scOne.setWorking_status(ItemAlarm.AlarmStatus.Wait.name());
					scOne.setOff_status(ItemAlarm.AlarmStatus.Wait.name());
					insertAtdWarn(database, scOne);
				}
			}

			// Local reminds missing from the cloud list are marked for removal
			if (dbAtdClocks != null && dbAtdClocks.size() > 0) {
				for (ItemAtdClockRemindNew ac : dbAtdClocks) {
					// A remind whose alarm is already Set becomes Remove. Any other status becomes
					// Delete.
					if (AppUtility.isStringEqualsIgnoreCase(ac.getWorking_status(), ItemAlarm.AlarmStatus.Set.name()))
						ac.setWorking_status(ItemAlarm.AlarmStatus.Remove.name());
					else
						ac.setWorking_status(ItemAlarm.AlarmStatus.Delete.name());

					if (AppUtility.isStringEqualsIgnoreCase(ac.getOff_status(), ItemAlarm.AlarmStatus.Set.name()))
						ac.setOff_status(ItemAlarm.AlarmStatus.Remove.name());
					else
						ac.setOff_status(ItemAlarm.AlarmStatus.Delete.name());
					updateAtdWarn(database, ac);

				}
			}

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			// Returning here still runs the finally block. endTransaction without
			// setTransactionSuccessful rolls back every change made in the loop.
			return false;
		} finally {
			database.endTransaction();
		}

		return true;
	}

	public int countWaitingJobForms(String jobSN){
		List<ItemAppFormKey> waitForms = new ArrayList<ItemAppFormKey>();
		// The Wait status code is concatenated into the SQL as a quoted literal, while only the
		// job number is bound.
		String whereClause = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=?  and " + BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "='" + BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "'";
		Cursor c = queryJobForms(whereClause, new String[] { jobSN }, null, null, null);
		int ithisCount =  c.getCount();
		c.close();
		return ithisCount;
	}

	public int getWaitFormCount(String jobSN) { return countWaitingJobForms(jobSN); }

	
	public boolean hasUsableForm(String formType, String appFormId) {
		// A form with an empty form_type counts as usable for any requested type. The form must
		// also be active (status Y) and fillable.
		String whereClause = "(" + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "=? or " + BaseDBSettings.TbFormsColumn.FM_form_type.name() + "='')" + " and " + BaseDBSettings.TbFormsColumn.FM_form_status.name() + "='Y' and "
				+ BaseDBSettings.TbFormsColumn.FM_fillable.name() + "='Y' and " + BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";

		String[] whereArgs = { formType, appFormId };

		Cursor c = queryForms(whereClause, whereArgs, null, null, null);
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "getFormsListByTypeCanUse.cursor.getCount()=" + c.getCount());

		boolean bResult = c.getCount() > 0;
		c.close();
		return bResult;
	}

	public boolean canCopyForm(String formType, String appFormId) { return hasUsableForm(formType, appFormId); }

	
	public Cursor queryFormDbWithColumns(boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		return database.query(distinct, "tb_form_db", columns, selection, selectionArgs, groupBy, having, orderBy, null);
	}

	public int countMsgKindNameUnRead(String sMessageTypeName) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "countMsgTypeUnRead.sMessageTypeName=" + sMessageTypeName);

		String now = DateTimeUtility.getUtcNowString();
		String whereClause = "";
		String[] whereArgs;
		if (isEmptyString(sMessageTypeName)) {
			// The publish time is compared with datetime, but the off-shelf time with date. So an
			// announcement still counts for the whole of its off-shelf day.
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?) and "
					+ BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y'";
			whereArgs = new String[] { now, now, "N", "I" };
		} else {
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?) and "
					+ BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y' and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name() + "=?";
			whereArgs = new String[] { now, now, "N", "I", sMessageTypeName };
		}
		Cursor c = queryAnnouncement(whereClause, whereArgs, null, null, null);
		int iCount = 0;
		if (c.getCount() > 0) {
			iCount = c.getCount();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "countMsgTypeUnRead.iCount=" + iCount);
		}
		c.close();
		return iCount;

	}

	/**
	 * Same merge as syncNormalAtdClockReminds, except that matching is done only on the normalized
	 * UTC working and off times.
	 */
	public boolean syncAttendClockReminds(List<ItemAttendClockRemind> attendClockReminds) {

		boolean bCanUpdateDb;
		ContentValues values = new ContentValues();
		List<ItemAttendClockRemind> dbAtdClocks = listAttendClockReminds(null);
		database.beginTransaction();
		try {

			for (ItemAttendClockRemind scOne : attendClockReminds) {
				bCanUpdateDb = true;
				if (dbAtdClocks != null && dbAtdClocks.size() > 0) {
					String working_time_utc = scOne.getWorking_time_utc().replace("T", " ").replace("Z", "");
					String off_time_utc = scOne.getOff_time_utc().replace("T", " ").replace("Z", "");
					for (ItemAttendClockRemind dcOne : dbAtdClocks) {
						if (dcOne.getWorking_time_utc().equals(working_time_utc) && dcOne.getOff_time_utc().equals(off_time_utc)) {
							if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getWorking_status(), ItemAlarm.AlarmStatus.Remove.name()))
								updateAttendWarnStatusByTime(database, working_time_utc, ItemAlarm.AlarmStatus.Wait);

							if (!AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Delete.name()) && !AppUtility.isStringEqualsIgnoreCase(dcOne.getOff_status(), ItemAlarm.AlarmStatus.Remove.name()))
								writeAttendWarnOffStatus(database, working_time_utc, ItemAlarm.AlarmStatus.Wait);

							bCanUpdateDb = false;
						}

						if (!bCanUpdateDb) {
							dbAtdClocks.remove(dcOne);
							break;
						}

					}
				}

				if (bCanUpdateDb) {
					scOne.setWorking_status(ItemAlarm.AlarmStatus.Wait.name());
					scOne.setOff_status(ItemAlarm.AlarmStatus.Wait.name());
					insertAttendWarn(database, scOne);
				}
			}

			if (dbAtdClocks != null && dbAtdClocks.size() > 0) {
				for (ItemAttendClockRemind ac : dbAtdClocks) {
					if (AppUtility.isStringEqualsIgnoreCase(ac.getWorking_status(), ItemAlarm.AlarmStatus.Set.name()))
						ac.setWorking_status(ItemAlarm.AlarmStatus.Remove.name());
					else
						ac.setWorking_status(ItemAlarm.AlarmStatus.Delete.name());

					if (AppUtility.isStringEqualsIgnoreCase(ac.getOff_status(), ItemAlarm.AlarmStatus.Set.name()))
						ac.setOff_status(ItemAlarm.AlarmStatus.Remove.name());
					else
						ac.setOff_status(ItemAlarm.AlarmStatus.Delete.name());
					updateAttendWarn(database, ac);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			return false;
		} finally {
			database.endTransaction();
		}

		return true;
	}
	
	public void markFormFinished(ItemAppFormKey waitForm) {
		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbFormsDataColumn.FD_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());

		// Rows already marked Upload are excluded, so a finished upload is never set back to
		// Finish.
		String whereClause = BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=?  and "
				+ BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "<>?";
		String[] whereArgs = new String[] { waitForm.getForm_sn(), waitForm.getForm_id(), waitForm.getReply_user_id(), BaseDBSettings.FormsDataAppStatus.Upload.getCode() };

		database.update("tb_forms_data", values, whereClause, whereArgs);
	}

	/**
	 * For each equipment, only its first field whose extend_item_id is "name" is applied. Rows are
	 * matched on that field's own equipment code. Any exception rolls back all the renames.
	 */
	public boolean updateJobEquipmentNames(List<ItemEquInfos> jobEquipmentsInfos) {

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".updateJobEqusData", "size=" + jobEquipmentsInfos.size());

		boolean bResult = true;
		database.beginTransaction();
		try {
			ContentValues values;
			String whereClause = BaseDBSettings.TbTaskMasterColumn.TM_equ_code.name() + "=?";
			for (int i = 0; i < jobEquipmentsInfos.size(); i++) {
				// Values are recreated per equipment so that no column from an earlier one carries
				// over.
				values = new ContentValues();
				ItemEquInfos jobInfos = jobEquipmentsInfos.get(i);
				for (ItemEquField ff : jobInfos.getEqu_data()) {
					if (ff.getExtend_item_id().equalsIgnoreCase("name")) {
						values.put(BaseDBSettings.TbTaskMasterColumn.TM_equ_name.name(), ff.getValue());
						database.update("tb_task_master", values, whereClause, new String[] { ff.getEqu_code() });
						break;
					}

				}
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			bResult = false;

		} finally {
			database.endTransaction();

		}
		return bResult;
	}

	/**
	 * Header fields come from the first row. Each row then contributes the extend DB id in column
	 * 1. Ids with no local record are returned as WaitDownload entries, so the caller can fetch
	 * them. Returns null when the form has no rows.
	 */
	public ItemAppFormUseDB getFormUseDb(String formId) {
		String whereClause = BaseDBSettings.TbFormDbColumn.DB_form_id.name() + " = ? ";
		String[] whereArgs = new String[] { formId };

		ItemAppFormUseDB appFormUseDB = null;
		Cursor cursor = this.queryFormDb(false, whereClause, whereArgs, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			appFormUseDB = new ItemAppFormUseDB();
			appFormUseDB.setForm_id(cursor.getString(0));
			appFormUseDB.setForm_name(cursor.getString(2));
			appFormUseDB.setUpdate_time(cursor.getString(3));
			appFormUseDB.setStatus(cursor.getString(4));

			List<ItemAppExtendDB> appUserDbList = new ArrayList<ItemAppExtendDB>();
			for (int i = 0; i < cursor.getCount(); i++) {
				ItemAppExtendDB appExtendDb = this.findAppExtendDB(cursor.getString(1));
				if (appExtendDb == null) {
					appExtendDb = new ItemAppExtendDB();
					appExtendDb.setDb_extend_id(cursor.getString(1));
					appExtendDb.setUpdate_status(ItemAppExtendDB.emUpdateStatus.WaitDownload.getCode());
				}
				appUserDbList.add(appExtendDb);
				cursor.moveToNext();
			}
			appFormUseDB.setDb_extend_id(appUserDbList);
		}
		cursor.close();
		return appFormUseDB;

	}

	/**
	 * An empty kind counts every kind, "N,I" counts both N and I, and any other value is matched
	 * as a single kind.
	 */
	public int countUnreadMsg(String msgKindId) {
		String now = DateTimeUtility.getUtcNowString();
		String whereClause = "";
		String[] whereArgs;
		if (msgKindId.equalsIgnoreCase("")) {
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y'";
			whereArgs = new String[] { now, now };
		} else if (msgKindId.equalsIgnoreCase("N,I")) {
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and (" + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? or " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=?) and "
					+ BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y'";
			whereArgs = new String[] { now, now, "N", "I" };
		} else {
			whereClause = "datetime(" + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + ")" + "<=datetime(?) and " + "date(" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
					+ ")>=date(?) and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name() + "=? and " + BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name() + "<>'Y'";
			whereArgs = new String[] { now, now, msgKindId };
		}
		Cursor c = queryAnnouncement(whereClause, whereArgs, null, null, null);
		int iCount = 0;
		if (c.getCount() > 0) {
			iCount = c.getCount();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".countMsgUnRead", "iCount=" + iCount);
		}
		c.close();
		return iCount;
	}

	public int getUnreadMessageCount(String msgKindId) { return countUnreadMsg(msgKindId); }

	public int setMsgRead(String msgKindId, boolean isRead) {
		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(), isRead ? "Y" : "N");

		// The argument is matched against msg_id, not against the kind column.
		return updateAnnouncement(values, BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?", new String[] { msgKindId });
	}

	public int deletePiLocByJobSn(String jobSn) {
		String whereClause = BaseDBSettings.TbPiLocColumn.PL_job_sn.name() + "=?";
		return database.delete("tb_pi_loc", whereClause, new String[] { jobSn });
	}

	public List<String> getTemplateIdsLastUsedBefore(String dateStr) {
		List<String> templateIdList = new ArrayList<String>();
		// The comparison is strict and by calendar day, so templates last used on dateStr itself
		// are kept.
		Cursor c = queryJobTemplate("date(" + BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name() + ") <date(?)", new String[] { dateStr }, null, null, null);
		if (c.getCount() > 0) {
			// The cursor starts before the first row, so moveToNext alone visits every row.
			while (c.moveToNext()) {
				String templateId = c.getString(0);
				templateIdList.add(templateId);
			}
		}
		c.close();
		return templateIdList;
	}

	public int markAttachNotUploaded(String fileId) {
		ContentValues values = new ContentValues();
		// "E" is the upload flag value this method writes for the attachment.
		values.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "E");
		return database.update("tb_forms_attach", values, BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?", new String[] { fileId });
	}

	/**
	 * The array is read as total, unfilled and filled counts, in that order, and must hold at
	 * least three elements. Returns the number of task rows updated.
	 */
	public int updatePubLinkFormCounts(String jobSn, int[] pubLinkFormCounts) {
		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name(), pubLinkFormCounts[0]);
		values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name(), pubLinkFormCounts[1]);
		values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name(), pubLinkFormCounts[2]);
		return updateTaskMaster(values, BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?", new String[] { jobSn });
	}

	public void updateTaskAlarmStatus(String jobSn, String alarmStatus) {
		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbTaskAlarmColumn.AM_status.name(), alarmStatus);
		String whereClause = BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + "=?";
		database.update("tb_task_alarm", values, whereClause, new String[] { jobSn });
	}

	public boolean isAnnouncementUnread(String msgId) {
		// Delegates to isFormDbUpdateNeeded with false, and its result is returned unchanged.
		return isFormDbUpdateNeeded(msgId, false);
	}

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
        Cursor vCursor = queryFormDbWithColumns(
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

    public boolean checkFormDBNeedUpdate(String sFormID, boolean isDiffUpdate) { return isFormDbUpdateNeeded(sFormID, isDiffUpdate); }
    public boolean isFormDBNeedUpdate(String sFormID, boolean isDiffUpdate) { return isFormDbUpdateNeeded(sFormID, isDiffUpdate); }
    public boolean isNeedUpdateExtendDB(String sFormID, boolean isDiffUpdate) { return isFormDbUpdateNeeded(sFormID, isDiffUpdate); }
    public boolean isNeedUpdateFormDB(String sFormID, boolean isDiffUpdate) { return isFormDbUpdateNeeded(sFormID, isDiffUpdate); }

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
     * DateTimeUtility.getNowDate(-6). An empty sType counts all types. A null sType throws
     * NullPointerException.
     */
    public int countUnreadMessages(String sType) {
        String sBeforeSql = DateTimeUtility.getNowDate(-6);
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

    public int getUnreadJobNotifyCount(String sType) { return countUnreadMessages(sType); }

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

    public void setFormSendFail(ItemAppFormKey oItemAppFormKey, boolean isSendFail) { setJobFormSendFail(oItemAppFormKey, isSendFail); }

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
        Cursor cCount = queryTaskTraceNotes(strWhere, null, null, null, null);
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

    public ItemFormAttach getFormAttach(String sFileId) { return getFormAttachByFileId(sFileId); }
    public ItemFormAttach getFormAttachByID(String sFileId) { return getFormAttachByFileId(sFileId); }
    public ItemFormAttach queryFormAttach(String sFileId) { return getFormAttachByFileId(sFileId); }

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

    public boolean saveCustsInfo(List oCusts) { return saveCustsInfoList(oCusts); }

	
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

	public void updateJobReportSent(String as_job_sn, String as_form_id) { markJobFormUploaded(as_job_sn, as_form_id); }
	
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
		
		return updateTaskMaster(contentValues, TbTaskMasterColumn.TM_job_sn.name()+"=?" , new String[] {aJobSn});
	}

	public int updateMyOptFormCount(String aJobSn, int aMyOptFormCount) { return setMyOptFormCount(aJobSn, aMyOptFormCount); }
	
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
		return database.delete("tb_survey", strCond, new String[]{as_msg_id});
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
						
			   if (existsJob(aJobsInfo.getJob_sn())){
						
			        // A job that still has trace notes not yet sent keeps its local status and
			        // actual times. The server copy must not overwrite work that has not reached
			        // the server.
			        if (!hasUnsentTraceNote(aJobsInfo.getJob_sn())){
			        	
			        	// For a job marked deleted, the server status is taken only when as_job_sn
			        	// names this job. The match is a substring test, so a caller can pass
			        	// several job numbers in one string.
			        	if (isJobDeleted(aJobsInfo.getJob_sn())) {
			        		if (!isEmptyString(as_job_sn) && as_job_sn.contains(aJobsInfo.getJob_sn())){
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
			        		if (   isJobActualStartEmpty(aJobsInfo.getJob_sn()) || (! aJobsInfo.getJob_status_code().equalsIgnoreCase(JobStatusCode.A.getCode()))){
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
			   boolean boJobsFormResult = updateJobForms(aJobsInfo.getJob_sn(), aJobsInfo.getJob_forms(), aJobsInfo.getLstItemFlowforms(), database);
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

	public boolean saveJobsInfo(ItemJobsInfo aJobsInfo, String as_job_sn) { return saveItemJobsInfo(aJobsInfo, as_job_sn); }
	public boolean updateJobInfo(ItemJobsInfo aJobsInfo, String as_job_sn) { return saveItemJobsInfo(aJobsInfo, as_job_sn); }

    /**
     * 設定定時器狀態Close
     * @param scheduleTime
     */
    public void closeAlarm(String scheduleTime) {
        // Every alarm row whose job time equals scheduleTime is closed, so alarms that share the
        // same time change together.
        StringBuffer sbWhere = new StringBuffer();
        String[] arWhere;
        sbWhere.append(TbTaskAlarmColumn.AM_job_time.name()).append("=?");
        arWhere = new String[]{scheduleTime};
        ContentValues cvParam = new ContentValues();
        cvParam.put(TbTaskAlarmColumn.AM_status.name(), ItemAlarm.AlarmStatus.Close.name());
        this.database.update("tb_task_alarm", cvParam, sbWhere.toString(), arWhere);
    }

    /**
     * 資料庫更新公告狀態是否置頂
     * @param msgId
     * @param isSticky
     */
    public int updateAnnouncementSticky(String msgId, boolean isSticky) {
        ContentValues cvParam = new ContentValues();
        cvParam.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name(), isSticky ? "Y" : "N");
        // The sticky flag is stored as Y or N; the return value is the number of announcement rows
        // updated for this message id.
        return updateAnnouncement(cvParam, BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?", new String[]{msgId});
    }

    public int setMessageSticky(String msgId, boolean isSticky) { return updateAnnouncementSticky(msgId, isSticky); }

    /**
     * To find the attachments of the Job's trace notes which have not been uploaded.
     *
     * @return The number of attachments not uploaded yet; 0 if there is none.
     */
    public int countUnuploadedAttachments(String jobSn) {
        // Counts only attachments flagged N in both attachment lists of the unsent trace notes.
        // For example, two notes with one N attachment and one N app file each give 4.
        List<ItemTraceNote> lstTraceNote = loadUnsentTraceNotes(jobSn);
        int traceNoteAtts = 0;
        int traceNoteAppFiles = 0;

        if (lstTraceNote != null && lstTraceNote.size() > 0) {
            for (ItemTraceNote traceNote : lstTraceNote) {
                if (traceNote.getAttachment() != null) {
                    for (ItemTraceNoteAtt att : traceNote.getAttachment()) {
                        // The upload flag is dereferenced directly, so every attachment read here
                        // must carry a non-null flag.
                        if (att.getApp_is_upload().equalsIgnoreCase("N")) {
                            ++traceNoteAtts;
                        }
                    }
                }
                if (traceNote.getAttachment2() != null) {
                    for (ItemAppFile att : traceNote.getAttachment2()) {
                        if (att.getApp_is_upload().equalsIgnoreCase("N")) {
                            ++traceNoteAppFiles;
                        }
                    }
                }
            }
        }
        return traceNoteAtts + traceNoteAppFiles;
    }

    public int getWaitAttachCount(String jobSn) { return countUnuploadedAttachments(jobSn); }

    /**
     * 刪除問卷資料
     */
    public int deleteSurvey(String whereClause, String[] whereArgs) {
        return this.database.delete("tb_survey", whereClause, whereArgs);
    }

    /**
     * jobform Query
     */
    public Cursor queryJobForms(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // Callers that read this cursor by position rely on this column order.
        String[] selectColumns = {
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(),
                BaseDBSettings.TbJobFormsColumn.JF_form_id.name(),
                BaseDBSettings.TbJobFormsColumn.JF_required.name(),
                BaseDBSettings.TbJobFormsColumn.JF_default_value.name(),
                BaseDBSettings.TbJobFormsColumn.JF_app_value.name(),
                BaseDBSettings.TbJobFormsColumn.JF_app_status.name(),
                BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name(),
                BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(),
                BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(),
                BaseDBSettings.TbJobFormsColumn.JF_reply_code.name(),
                BaseDBSettings.TbJobFormsColumn.JF_assign_data.name(),
                BaseDBSettings.TbJobFormsColumn.JF_calc_info.name(),
                TbJobFormsColumn.JF_modify_dttm.name(),
                BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name()};
        return this.database.query("tb_job_forms",
                selectColumns, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    /**
     * 取得表單
     * @param sJobSn
     * @param sTraceSn
     */
    public ItemFormData getFormData(String sJobSn, String sTraceSn) {
        ItemFormData vItemRet = null;
        // Only forms in Wait status are read; when several rows match, only the first is returned,
        // and null is returned when none match.
        Cursor crsJobs = queryPiFormsData(TbPiFormsDataColumn.PD_job_sn.name() + "=? AND " + TbPiFormsDataColumn.PD_trace_sn.name() + "=? AND " + TbPiFormsDataColumn.PD_app_status.name() + "=?", new String[]{sJobSn, sTraceSn, FormsDataAppStatus.Wait.getCode()}, null, null, null);

        if (crsJobs.getCount() > 0) {
            int iCount = 0;
            crsJobs.moveToFirst();
            // Columns are read by position, so the order of these setters must follow the column
            // order returned by queryPiFormsData exactly.
            vItemRet = new ItemFormData();
            vItemRet.setForm_sn(crsJobs.getString(iCount++));
            vItemRet.setForm_id(crsJobs.getString(iCount++));
            vItemRet.setRequired(crsJobs.getString(iCount++));
            vItemRet.setDefault_value(ItemJobFormDefaultValue.convStringToList(crsJobs.getString(iCount++)));
            vItemRet.setApp_value(ItemJobFormValue.convStringToList(crsJobs.getString(iCount++)));
            vItemRet.setApp_status(crsJobs.getString(iCount++));
            vItemRet.setIsFinish(crsJobs.getString(iCount++));
            vItemRet.setReply_user_id(crsJobs.getString(iCount++));
            vItemRet.setReply_id(crsJobs.getString(iCount++));
            vItemRet.setReply_user_name(crsJobs.getString(iCount++));
            vItemRet.setReply_dttm(crsJobs.getString(iCount++));
            vItemRet.setForm_type(crsJobs.getString(iCount++));
            vItemRet.setJob_sn(crsJobs.getString(iCount++));
            vItemRet.setBpm_flow_id(crsJobs.getInt(iCount++));
            vItemRet.setApp_isSendFail(crsJobs.getString(iCount++));
            vItemRet.setReply_code(crsJobs.getString(iCount++));
            vItemRet.setAssign_data(ItemAssign_data.convStringToList(crsJobs.getString(iCount++)));
            vItemRet.setCalc_info(ItemCalcInfo.convStringToItem(crsJobs.getString(iCount++)));
            vItemRet.setForm_modify_dttm(crsJobs.getString(iCount++));
            vItemRet.setTrace_sn(crsJobs.getString(iCount++));
            vItemRet.setRelation_custcode(crsJobs.getString(iCount++));
        }
        crsJobs.close();
        return vItemRet;
    }

    /**
     * 工單的實際開始時間是否為空值
     *
     * @param sJob_sn 工單編號
     * @return 空值TRUE，非空值FALSE
     */
    public boolean isJobActualStartEmpty(String sJob_sn) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".isJobActualEtartTimeEmpty", "sJob_sn=" + sJob_sn);
        boolean bRet = false;

        // A missing or empty actual start both count as empty; a job number with no row at all
        // returns false.
        Cursor crsJobs = queryTaskMaster(new StringBuffer().append(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()).append("=? and ")
                        .append("(ifnull(")
                        .append(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name())
                        .append(", '') = '')").toString(),
                new String[]{sJob_sn},
                null,
                null,
                null);

        if (crsJobs.getCount() > 0) {
            bRet = true;
        }
        crsJobs.close();

        return bRet;
    }

    /**
     * 儲存工單資料
     *
     * @param vItemJobsInfoList 工單資料列表
     * @param oHandler 接收進度訊息
     * @param sJobs 要覆蓋已刪除工單狀態的工單編號
     */
    public boolean resetJobsInfoData(List<ItemJobsInfo> vItemJobsInfoList, Handler oHandler, String sJobs) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetItemJobsInfoData2", "sJobs=" + sJobs);
        boolean bRet = false;
        this.database.beginTransaction();
        try {
            StringBuffer sbWhere = new StringBuffer();
            ContentValues cvValue;
            Handler moHandler = oHandler;

            sbWhere.setLength(0);
            sbWhere.append(TbTaskMasterColumn.TM_job_sn.name()).append("=?");

            boolean bJobFormsRet = false;
            boolean bAttachFilesRet = false;
            boolean bJobNotifyRet = false;
            boolean bSavePiRoute = false;

            for (int iIndex = 0; iIndex < vItemJobsInfoList.size(); iIndex++) {
                // 同步至sever 進度條
                AppUtility.sendHandlerMessage(moHandler, 3001, iIndex, vItemJobsInfoList.size(), 0.00f, 100.00f);
                cvValue = new ContentValues();
                cvValue.put(TbTaskMasterColumn.TM_job_sn.name(), vItemJobsInfoList.get(iIndex).getJob_sn());
                cvValue.put(TbTaskMasterColumn.TM_job_id.name(), vItemJobsInfoList.get(iIndex).getJob_id());
                cvValue.put(TbTaskMasterColumn.TM_job_creator.name(), vItemJobsInfoList.get(iIndex).getJob_creator());
                cvValue.put(TbTaskMasterColumn.TM_cust_code.name(), vItemJobsInfoList.get(iIndex).getCust_code());
                cvValue.put(TbTaskMasterColumn.TM_cust_name.name(), vItemJobsInfoList.get(iIndex).getCust_name());
                cvValue.put(TbTaskMasterColumn.TM_job_location.name(), vItemJobsInfoList.get(iIndex).getJob_location());
                cvValue.put(TbTaskMasterColumn.TM_job_loc_lat.name(), vItemJobsInfoList.get(iIndex).getJob_loc_lat());
                cvValue.put(TbTaskMasterColumn.TM_job_loc_lng.name(), vItemJobsInfoList.get(iIndex).getJob_loc_lng());
                cvValue.put(TbTaskMasterColumn.TM_job_content.name(), vItemJobsInfoList.get(iIndex).getJob_content());
                cvValue.put(BaseDBSettings.TbTaskMasterColumn.TM_job_tags.name(), vItemJobsInfoList.get(iIndex).getJob_tags());
                cvValue.put(TbTaskMasterColumn.TM_has_schedule.name(), vItemJobsInfoList.get(iIndex).getHas_schedule());
                cvValue.put(TbTaskMasterColumn.TM_is_all_day_job.name(), vItemJobsInfoList.get(iIndex).getIs_all_day_job());
                cvValue.put(TbTaskMasterColumn.TM_job_dttm_start.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_start());
                cvValue.put(TbTaskMasterColumn.TM_job_dttm_end.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_end());
                cvValue.put(TbTaskMasterColumn.TM_job_deadline.name(), vItemJobsInfoList.get(iIndex).getJob_deadline());
                cvValue.put(TbTaskMasterColumn.TM_job_create_dttm.name(), vItemJobsInfoList.get(iIndex).getJob_create_dttm());
                cvValue.put(TbTaskMasterColumn.TM_has_read.name(), vItemJobsInfoList.get(iIndex).getHas_read());
                cvValue.put(TbTaskMasterColumn.TM_can_reportback.name(), vItemJobsInfoList.get(iIndex).getCan_reportback());
                cvValue.put(TbTaskMasterColumn.TM_assigned_user_str.name(), vItemJobsInfoList.get(iIndex).getAssigned_user_str());
                cvValue.put(TbTaskMasterColumn.TM_trace_count.name(), vItemJobsInfoList.get(iIndex).getTrace_count());
                cvValue.put(TbTaskMasterColumn.TM_app_is_read.name(), vItemJobsInfoList.get(iIndex).getApp_is_read());
                cvValue.put(TbTaskMasterColumn.TM_app_status_order.name(), vItemJobsInfoList.get(iIndex).getApp_status_order());
                // A null form list is stored as an empty string instead of null, so readers see an
                // empty value rather than a missing one.
                String sRet = "";
                if (vItemJobsInfoList.get(iIndex).getJob_forms() == null) {
                    sRet = "";
                } else {
                    sRet = vItemJobsInfoList.get(iIndex).getJob_forms().toString();
                }
                cvValue.put(TbTaskMasterColumn.TM_job_forms.name(), sRet);
                if (vItemJobsInfoList.get(iIndex).getJob_opt_forms() == null) {
                    sRet = "";
                } else {
                    sRet = vItemJobsInfoList.get(iIndex).getJob_opt_forms().toString();
                }
                cvValue.put(TbTaskMasterColumn.TM_job_opt_forms.name(), sRet);
                cvValue.put(TbTaskMasterColumn.TM_my_opt_form_count.name(), vItemJobsInfoList.get(iIndex).getMy_opt_form_count());
                cvValue.put(TbTaskMasterColumn.TM_job_proc_status_sn.name(), vItemJobsInfoList.get(iIndex).getJob_proc_status_sn());
                cvValue.put(TbTaskMasterColumn.TM_job_proc_status_desc.name(), vItemJobsInfoList.get(iIndex).getJob_proc_status_desc());
                cvValue.put(TbTaskMasterColumn.TM_job_creator_id.name(), vItemJobsInfoList.get(iIndex).getJob_creator_id());
                cvValue.put(TbTaskMasterColumn.TM_job_flowforms.name(), ItemFlowforms.convListToString(vItemJobsInfoList.get(iIndex).getLstItemFlowforms()));
                cvValue.put(TbTaskMasterColumn.TM_job_forms_uploaded.name(), ItemJobFormsUploaded.convListToString(vItemJobsInfoList.get(iIndex).getJob_forms_uploaded()));
                cvValue.put(TbTaskMasterColumn.TM_equ_code.name(), vItemJobsInfoList.get(iIndex).getEqu_code());
                cvValue.put(TbTaskMasterColumn.TM_equ_name.name(), vItemJobsInfoList.get(iIndex).getEqu_name());
                cvValue.put(TbTaskMasterColumn.TM_equ_id.name(), vItemJobsInfoList.get(iIndex).getEqu_id());
                cvValue.put(TbTaskMasterColumn.TM_has_renew_relation.name(), vItemJobsInfoList.get(iIndex).getHas_renew_relation());
                cvValue.put(TbTaskMasterColumn.TM_contract_id.name(), vItemJobsInfoList.get(iIndex).getContract_id());
                cvValue.put(TbTaskMasterColumn.TM_contract_code.name(), vItemJobsInfoList.get(iIndex).getContract_code());
                cvValue.put(TbTaskMasterColumn.TM_rm_start_date.name(), vItemJobsInfoList.get(iIndex).getRm_start_date());
                cvValue.put(TbTaskMasterColumn.TM_rm_end_date.name(), vItemJobsInfoList.get(iIndex).getRm_end_date());
                cvValue.put(TbTaskMasterColumn.TM_rm_period.name(), vItemJobsInfoList.get(iIndex).getRm_period());
                cvValue.put(TbTaskMasterColumn.TM_contract_name.name(), vItemJobsInfoList.get(iIndex).getContract_name());
                cvValue.put(TbTaskMasterColumn.TM_can_close.name(), vItemJobsInfoList.get(iIndex).getCan_close());
                cvValue.put(TbTaskMasterColumn.TM_priority.name(), vItemJobsInfoList.get(iIndex).getPriority());
                cvValue.put(TbTaskMasterColumn.TM_publinkform_count.name(), vItemJobsInfoList.get(iIndex).getPublinkform_count());
                cvValue.put(TbTaskMasterColumn.TM_publinkform_unfilled_count.name(), vItemJobsInfoList.get(iIndex).getPublinkform_unfilled_count());
                cvValue.put(TbTaskMasterColumn.TM_publinkform_filled_count.name(), vItemJobsInfoList.get(iIndex).getPublinkform_filled_count());

                // An existing job keeps its local actual start/end times and status unless the
                // rules below allow overwriting; all other columns are always refreshed from the
                // server copy.
                if (existsJob(vItemJobsInfoList.get(iIndex).getJob_sn())) {
                    // 有未送出資料時不覆蓋狀態
                    if (!hasUnsentTraceNote(vItemJobsInfoList.get(iIndex).getJob_sn())) {
                        boolean bOverwriteStatus;
                        if (isJobDeleted(vItemJobsInfoList.get(iIndex).getJob_sn())) {
                            // 已刪除的工單只在傳入的工單編號包含此工單時覆蓋狀態
                            bOverwriteStatus = !(isEmptyString(sJobs)) && sJobs.contains(vItemJobsInfoList.get(iIndex).getJob_sn());
                        } else {
                            // 未完成的工單在伺服器狀態為A時不覆蓋狀態
                            bOverwriteStatus = isJobActualStartEmpty(vItemJobsInfoList.get(iIndex).getJob_sn())
                                    || !vItemJobsInfoList.get(iIndex).getJob_status_code().equalsIgnoreCase(ItemJobsInfo.JobStatusCode.A.getCode());
                        }
                        if (bOverwriteStatus) {
                            cvValue.put(TbTaskMasterColumn.TM_job_dttm_start_actual.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_start_actual());
                            cvValue.put(TbTaskMasterColumn.TM_job_dttm_end_actual.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_end_actual());
                            cvValue.put(TbTaskMasterColumn.TM_job_status_code.name(), vItemJobsInfoList.get(iIndex).getJob_status_code());
                            cvValue.put(TbTaskMasterColumn.TM_job_status_desc.name(), vItemJobsInfoList.get(iIndex).getJob_status_desc());
                        }
                    }
                    this.database.update("tb_task_master", cvValue, sbWhere.toString(), new String[]{vItemJobsInfoList.get(iIndex).getJob_sn()});
                } else {
                    // A new job has no local state to protect, so the server status and actual
                    // times are always written on insert.
                    cvValue.put(TbTaskMasterColumn.TM_job_dttm_start_actual.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_start_actual());
                    cvValue.put(TbTaskMasterColumn.TM_job_dttm_end_actual.name(), vItemJobsInfoList.get(iIndex).getJob_dttm_end_actual());
                    cvValue.put(TbTaskMasterColumn.TM_job_status_code.name(), vItemJobsInfoList.get(iIndex).getJob_status_code());
                    cvValue.put(TbTaskMasterColumn.TM_job_status_desc.name(), vItemJobsInfoList.get(iIndex).getJob_status_desc());
                    this.database.insert("tb_task_master", null, cvValue);
                }

                // The child saves run against this.database so they join the same transaction and
                // roll back with the job rows.
                bJobFormsRet = updateJobForms(vItemJobsInfoList.get(iIndex).getJob_sn(), vItemJobsInfoList.get(iIndex).getJob_forms(), vItemJobsInfoList.get(iIndex).getLstItemFlowforms(), this.database);
                bAttachFilesRet = syncAttachfile(this.database, vItemJobsInfoList.get(iIndex).getJob_attach(), vItemJobsInfoList.get(iIndex).getJob_sn(), "");
                bJobNotifyRet = resetJobNotifyListData(vItemJobsInfoList.get(iIndex).getTrace_note(), this.database);
                bSavePiRoute = savePiRoute(vItemJobsInfoList.get(iIndex).getJob_pi_info(), this.database);

                // Stop at the first failed child save; the flags then stay false, the transaction
                // is never marked successful, and every row written in this call is rolled back.
                if (!bJobFormsRet || !bAttachFilesRet || !bJobNotifyRet || !bSavePiRoute) {
                    break;
                }
            }

            // With an empty list the loop never runs, the flags stay false and the method returns
            // false without committing anything.
            if (bJobFormsRet && bAttachFilesRet && bJobNotifyRet && bSavePiRoute) {
                this.database.setTransactionSuccessful();
                bRet = true;
            }

        } catch (Exception e) {
        } finally {
            this.database.endTransaction();
        }

        return bRet;
    }

    public boolean saveJobsInfo(List<ItemJobsInfo> vItemJobsInfoList, Handler oHandler, String sJobs) { return resetJobsInfoData(vItemJobsInfoList, oHandler, sJobs); }

    /**
     * 設定定時器狀態Set
     * @param scheduleTime
     */
    public void setAlarm(String scheduleTime) {
        // Every alarm row whose job time equals scheduleTime is set, so alarms that share the same
        // time change together.
        StringBuffer sbWhere = new StringBuffer();
        String[] arWhere;
        sbWhere.append(TbTaskAlarmColumn.AM_job_time.name()).append("=?");
        arWhere = new String[]{scheduleTime};
        ContentValues cvParam = new ContentValues();
        cvParam.put(TbTaskAlarmColumn.AM_status.name(), ItemAlarm.AlarmStatus.Set.name());
        this.database.update("tb_task_alarm", cvParam, sbWhere.toString(), arWhere);
    }

    /**
     * 更新公告回傳
     * @param msgId
     * @param isReturn
     */
    public int updateAnnouncementReturn(String msgId, IsReturn isReturn) {
        ContentValues cvParam = new ContentValues();
        cvParam.put(TbAnnouncementColumn.AN_is_return.name(), isReturn.name());
        return updateAnnouncement(cvParam, TbAnnouncementColumn.AN_msg_id.name() + "=?", new String[]{msgId});
    }

    public int updateMsgIsReturn(String msgId, IsReturn isReturn) { return updateAnnouncementReturn(msgId, isReturn); }

    /**
     * 計算指定日期的完成工單筆數
     * @param vDate
     */
    public int countFinishJobs(String vDate) {
        int iRet = 0;

        // A job counts as finished on the given date in three cases. First, the date lies within
        // the planned start and end and the status is F or C. Second, an all-day job without a
        // schedule has status F and the date lies within its actual start and end, or within
        // creation to deadline when it has no actual start, or within actual start to deadline
        // when it has started but has no actual end. Third, an all-day job without a schedule has
        // status C and its deadline falls on that date. Rows with status DEL are always excluded.
        String sWhere = "((date(?) >= date(" + TbTaskMasterColumn.TM_job_dttm_start.name() + ") " +
                "and date(?) <= date(" + TbTaskMasterColumn.TM_job_dttm_end.name() + ") " +
                "and " + TbTaskMasterColumn.TM_job_status_code.name() + " in ('F','C')) " +
                "or ((" + TbTaskMasterColumn.TM_is_all_day_job.name() + "='Y' " +
                "and " + TbTaskMasterColumn.TM_has_schedule.name() + "='N') " +
                "and ((((date(?) >= date(" + TbTaskMasterColumn.TM_job_dttm_start_actual.name() + ") " +
                "and date(?) <= date(" + TbTaskMasterColumn.TM_job_dttm_end_actual.name() + ")) " +
                "or ((ifnull(" + TbTaskMasterColumn.TM_job_dttm_start_actual.name() + " ,'') = '') " +
                "and date(?) >= date(" + TbTaskMasterColumn.TM_job_create_dttm.name() + ") " +
                "and date(?) <= date(" + TbTaskMasterColumn.TM_job_deadline.name() + ")) " +
                "or ((ifnull(" + TbTaskMasterColumn.TM_job_dttm_start_actual.name() + " ,'') <> '') " +
                "and (ifnull(" + TbTaskMasterColumn.TM_job_dttm_end_actual.name() + " ,'') = '') " +
                "and date(?) >= date(" + TbTaskMasterColumn.TM_job_dttm_start_actual.name() + ") " +
                "and date(?) <= date(" + TbTaskMasterColumn.TM_job_deadline.name() + "))) " +
                "and " + TbTaskMasterColumn.TM_job_status_code.name() + "='F') " +
                "or (date(?) = date(" + TbTaskMasterColumn.TM_job_deadline.name() + ") " +
                "and " + TbTaskMasterColumn.TM_job_status_code.name() + "='C')))) " +
                "and " + TbTaskMasterColumn.TM_job_status_code.name() + "<>'DEL'";

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "coutFinishJobsInfo.Where=" + sWhere);
        // One value is needed for each of the nine date(?) placeholders in the where clause;
        // adding or removing a placeholder means changing this array to match.
        String[] arWhere = new String[]{vDate, vDate, vDate, vDate, vDate, vDate, vDate, vDate, vDate};
        Cursor crsJobs = queryTaskMaster(sWhere, arWhere, null, null, null);
        iRet = crsJobs.getCount();
        crsJobs.close();
        return iRet;
    }

    /**
     * 刪除定時器資料
     */
    public int deleteTaskAlarm(String whereClause, String[] whereArgs) {
        return this.database.delete("tb_task_alarm", whereClause, whereArgs);
    }

    /**
     * 查詢工單範本
     */
    public Cursor queryJobTemplate(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        String[] selectColumns = {
                BaseDBSettings.TbJobTemplateColumn.JT_template_id.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_template_name.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_template_info.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name(),
                BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name()};
        return this.database.query("tb_job_template",
                selectColumns, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    /**
     * 取得Pi地點順序
     *
     * @param sJobSn
     * @param sItemJobPiRouteId
     */
    public List getPiLocList(String sJobSn, String sItemJobPiRouteId) {
        List<ItemJobPiLoc> lstRet = new ArrayList<ItemJobPiLoc>();
        StringBuffer sbWhere = new StringBuffer();
        ItemJobPiLoc itemJobPiLoc;

        sbWhere.setLength(0);
        sbWhere.append(TbPiLocColumn.PL_pi_loc_index.name());
        // Rows are ordered by the pi location index, so the list follows the route order. An empty
        // result gives an empty list, never null.
        Cursor oCursor = queryPiLoc(TbPiLocColumn.PL_job_sn.name() + " =?  and " + TbPiLocColumn.PL_pi_route_sn.name() + " =? ",
                new String[]{sJobSn, sItemJobPiRouteId},
                null, null, sbWhere.toString());

        if (oCursor.getCount() != 0) {
            int index;

            oCursor.moveToFirst();
            for (int i = 0; i < oCursor.getCount(); i++) {
                // The column index resets for each row; the getters must follow the column order
                // of queryPiLoc.
                index = 0;
                itemJobPiLoc = new ItemJobPiLoc();
                itemJobPiLoc.setApp_job_sn(oCursor.getString(index++));
                itemJobPiLoc.setApp_pi_route_sn(oCursor.getString(index++));
                itemJobPiLoc.setJob_pi_list_sn(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_name(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_id(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_type(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_desc(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_tag(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_form_reply_id(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_reply_dttm(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_reply_user_sn(oCursor.getString(index++));
                itemJobPiLoc.setPi_loc_reply_user_name(oCursor.getString(index++));
                itemJobPiLoc.setApp_index_order(oCursor.getInt(index++));
                lstRet.add(itemJobPiLoc);
                oCursor.moveToNext();
            }
        }
        oCursor.close();

        return lstRet;
    }

    /**
     * 表單是否已經結案
     *
     * @param sJobSn
     * @param sFormId
     */
    public boolean isFormFinished(String sJobSn, String sFormId) {
        boolean bRet = false;

        // A form counts as finished only when its finish flag is exactly Y; a form with no row
        // returns false.
        Cursor oCursor = queryJobForms(TbJobFormsColumn.JF_job_sn.name() + "=? and " + TbJobFormsColumn.JF_form_id.name() + "=? and " + TbJobFormsColumn.JF_app_isFinish.name() + "=\'Y\'",
                new String[]{sJobSn, sFormId},
                null,
                null,
                null);

        if (oCursor.getCount() > 0) {
            bRet = true;
        }
        oCursor.close();
        return bRet;
    }

    /**
     * Returns null when no route is stored for the job. Only the first matching row is read, and
     * the column indexes 0 to 8 must follow the column order used by queryPiRoute.
     */
    public ItemJobPiRoute getPiRoute(String sJob_sn, boolean bGetRoutePoints) {
        Cursor cur = queryPiRoute(
                BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + "=?",
                new String[]{sJob_sn},
                null,
                null, null);
        int iRecordCount = cur.getCount();
        ItemJobPiRoute route = null;
        if (iRecordCount != 0) {
            cur.moveToFirst();
            route = new ItemJobPiRoute();
            route.setApp_job_sn(cur.getString(0));
            route.setPi_route_sn(cur.getString(1));
            route.setPi_route_name(cur.getString(2));
            route.setPi_route_type(cur.getString(3));
            route.setPi_route_desc(cur.getString(4));
            route.setIs_check_route(cur.getString(5));
            route.setIs_patrol_order(cur.getString(6));
            route.setPi_form_id(cur.getString(7));
            route.setPi_form_name(cur.getString(8));
            // Points are loaded only on request; without them, pi_loc is set to null explicitly
            // rather than left unset.
            if (bGetRoutePoints)
                route.setPi_loc(getPiLocList(sJob_sn, route.getPi_route_sn()));
            else route.setPi_loc(null);
        }
        cur.close();
        return route;
    }

    /**
     * Upserts the server job list into tb_task_master, together with each job's forms,
     * attachments, trace notes and route, in one transaction. Returns false if any part fails, and
     * then nothing is kept.
     */
    public boolean resetItemJobsInfoData(List result_list, String sJobs) {
        TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                logTag + ".resetItemJobsInfoData1",
                "sJobs=" + sJobs);

        boolean bSuccess = true;

        if (result_list != null && result_list.size() > 0) {
            database.beginTransaction();
            try {
                final String where = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";

                for (int i = 0; i < result_list.size(); ++i) {
                    ItemJobsInfo item = (ItemJobsInfo) result_list.get(i);
                    ContentValues values = new ContentValues();
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name(), item.getJob_sn());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_id.name(), item.getJob_id());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_creator.name(), item.getJob_creator());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_cust_code.name(), item.getCust_code());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_cust_name.name(), item.getCust_name());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_location.name(), item.getJob_location());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_loc_lat.name(), item.getJob_loc_lat());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_loc_lng.name(), item.getJob_loc_lng());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_content.name(), item.getJob_content());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_tags.name(), item.getJob_tags());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_has_schedule.name(), item.getHas_schedule());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_is_all_day_job.name(), item.getIs_all_day_job());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start.name(), item.getJob_dttm_start());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end.name(), item.getJob_dttm_end());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_deadline.name(), item.getJob_deadline());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_create_dttm.name(), item.getJob_create_dttm());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_has_read.name(), item.getHas_read());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_can_reportback.name(), item.getCan_reportback());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_assigned_user_str.name(), item.getAssigned_user_str());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_trace_count.name(), item.getTrace_count());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_app_is_read.name(), item.getApp_is_read());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_app_status_order.name(), item.getApp_status_order());
                    // A null form list is stored as an empty string, not SQL NULL, so readers see
                    // "" for jobs without forms.
                    String sJobForms = item.getJob_forms() == null ? "" : item.getJob_forms().toString();
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_forms.name(), sJobForms);
                    String sJobOptForms = item.getJob_opt_forms() == null ? "" : item.getJob_opt_forms().toString();
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_opt_forms.name(), sJobOptForms);
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_my_opt_form_count.name(), item.getMy_opt_form_count());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_sn.name(), item.getJob_proc_status_sn());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_desc.name(), item.getJob_proc_status_desc());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_creator_id.name(), item.getJob_creator_id());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_flowforms.name(),
                            ItemFlowforms.convListToString(item.getLstItemFlowforms()));
                    String sFormsUploaded = ItemJobFormsUploaded.convListToString(item.getJob_forms_uploaded());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_forms_uploaded.name(), sFormsUploaded);
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_equ_code.name(), item.getEqu_code());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_equ_name.name(), item.getEqu_name());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_equ_id.name(), item.getEqu_id());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_has_renew_relation.name(), item.getHas_renew_relation());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_contract_id.name(), item.getContract_id());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_contract_code.name(), item.getContract_code());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_rm_start_date.name(), item.getRm_start_date());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_rm_end_date.name(), item.getRm_end_date());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_rm_period.name(), item.getRm_period());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_contract_name.name(), item.getContract_name());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name(), item.getCan_close());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_priority.name(), item.getPriority());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name(), item.getPublinkform_count());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name(),
                            item.getPublinkform_unfilled_count());
                    values.put(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name(),
                            item.getPublinkform_filled_count());

                    // An existing job keeps its stored actual start/end and status unless all of
                    // these hold: it has no unsent trace note, and either its local status was
                    // changed and sJobs names it, or its local status was not changed and it is
                    // not pending locally or the incoming status is not A. A brand-new job always
                    // takes the server status in the else branch.
                    if (existsJob(item.getJob_sn())) {
                        // the stored status is only overwritten when no local change has to be kept
                        if (!hasUnsentTraceNote(item.getJob_sn())
                                && (isJobDeleted(item.getJob_sn())
                                ? !isEmptyString(sJobs) && sJobs.contains(item.getJob_sn())
                                : isJobActualStartEmpty(item.getJob_sn()) || !item.getJob_status_code()
                                .equalsIgnoreCase(ItemJobsInfo.JobStatusCode.A.getCode()))) {
                            values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name(),
                                    item.getJob_dttm_start_actual());
                            values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end_actual.name(),
                                    item.getJob_dttm_end_actual());
                            values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(),
                                    item.getJob_status_code());
                            values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(),
                                    item.getJob_status_desc());
                        }
                        // The update goes by job_sn, so a duplicate job_sn in result_list simply
                        // overwrites the row a second time with the later item.
                        database.update("tb_task_master", values, where, new String[]{item.getJob_sn()});
                    } else {
                        values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start_actual.name(),
                                item.getJob_dttm_start_actual());
                        values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end_actual.name(),
                                item.getJob_dttm_end_actual());
                        values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(),
                                item.getJob_status_code());
                        values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(),
                                item.getJob_status_desc());
                        database.insert("tb_task_master", null, values);
                    }

                    // The child saves run on the same database handle, so they join this
                    // transaction instead of committing on their own.
                    boolean bForms = updateJobForms(item.getJob_sn(), item.getJob_forms(), item.getLstItemFlowforms(), database);
                    boolean bAttach = syncAttachfile(database, item.getJob_attach(), item.getJob_sn(), "");
                    // Passing the open handle means resetJobNotifyListData neither begins nor ends
                    // a transaction of its own; a trace note failure rolls back the whole job
                    // batch.
                    boolean bTraceNote = resetJobNotifyListData(item.getTrace_note(), database);
                    boolean bPiRoute = savePiRoute(item.getJob_pi_info(), database);

                    // Any failed child save stops the loop, and the transaction is then ended
                    // without being marked successful, so every job row written in this call is
                    // rolled back together.
                    if (!(bForms && bAttach && bTraceNote && bPiRoute)) {
                        bSuccess = false;
                        break;
                    }
                }

                if (bSuccess) {
                    database.setTransactionSuccessful();
                }

            } catch (Exception exp) {
                // The finally block still ends the transaction, and since it was never marked
                // successful, the writes are discarded.
                return false;
            } finally {
                database.endTransaction();
            }

            return bSuccess;
        }

        // A null or empty list counts as success and touches nothing.
        return true;
    }

    public boolean saveJobsInfo(List result_list, String sJobs) { return resetItemJobsInfoData(result_list, sJobs); }

    /**
     * Upserts trace notes and their attachments. With a non-null SetDB the caller owns the
     * transaction; with null this method begins and ends its own on the helper's database.
     * result_list must not be null, because its size is read before anything else.
     */
    public boolean resetJobNotifyListData(List result_list, SQLiteDatabase SetDB) {
        TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                logTag + ".resetJobNotifyListData",
                "size=" + result_list.size());

        boolean bDBCloseFlag = false;

        SQLiteDatabase db = null;
        if (SetDB != null) {
            db = SetDB;
        } else {
            db = database;
            bDBCloseFlag = true;
        }
        // A transaction is started only when the database is this helper's own, so nested calls
        // never open a second one.
        if (bDBCloseFlag) {
            db.beginTransaction();
        }

        boolean bSuccess = true;

        try {
            final String where = BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name() + "=?";

            for (int i = 0; i < result_list.size(); ++i) {
                ItemTraceNote item = (ItemTraceNote) result_list.get(i);
                ContentValues values = new ContentValues();
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name(), item.getTrace_sn());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name(), item.getJob_sn());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_create_dttm.name(), item.getCreate_dttm());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_create_user.name(), item.getCreate_user());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_code.name(), item.getNote_type_code());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_note_type_desc.name(), item.getNote_type_desc());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_note_content.name(), item.getNote_content());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_status.name(), item.getJob_status());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_dttm.name(), item.getPunch_dttm());

                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_location.name(), item.getPunch_location());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lng.name(), item.getPunch_lng());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_lat.name(), item.getPunch_lat());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_modify.name(), item.getJob_modify());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name(), item.getApp_is_send());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name(), item.getJob_proc_status_sn());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name(), item.getJob_proc_status_desc());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name(), item.getJob_status_code());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance.name(), item.getPunch_distance());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name(), item.getPunch_pi_loc_Str());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_device_info.name(), item.getDevice_info());
                values.put(BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone.name(), item.getPunch_timezone());

                // The trace_sn decides between update and insert, so a trace note saved again
                // replaces the stored row and does not duplicate it.
                if (hasTraceNote(item.getTrace_sn())) {
                    db.update("tb_task_tracenote", values, where, new String[]{item.getTrace_sn()});
                } else {
                    db.insert("tb_task_tracenote", null, values);
                }

                // The attachment sync runs only if the note attachments were saved, and a failure
                // in either step ends the loop.
                boolean result = resetTraceNoteAttData(db, item.getTrace_sn(), item.getAttachment());
                //sync reported attachment file
                if (result) {
                    result = syncAttachfile(db, item.getAttachment2(), item.getJob_sn(), item.getTrace_sn());
                }

                if (!result) {
                    bSuccess = false;
                    break;
                }
            }

            // With a caller-owned transaction, success is reported through the return value only;
            // the caller decides whether to commit.
            if (bSuccess && bDBCloseFlag) {
                db.setTransactionSuccessful();
            }

        } catch (Exception exp) {
            // On an exception inside a caller's transaction, nothing here ends it; the caller must
            // see false and roll back.
            return false;
        } finally {
            if (bDBCloseFlag) {
                db.endTransaction();
            }
        }

        return bSuccess;
    }

    public int markNoteAttachUploadError(String NA_file_id) {
        ContentValues values = new ContentValues();
        // "E" marks the attachment as failed to upload. Returns the number of rows changed, which
        // is 0 for an unknown file id.
        values.put(BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name(), "E");

        String where = BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name() + "=?";

        return database.update("tb_task_noteattach", values, where, new String[]{NA_file_id});
    }

    /**
     * Sets the alarms of the given job time back to waiting.
     */
    public void resetAlarmStatus(String sJob_time) {
        String where = BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name() + "=?";
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskAlarmColumn.AM_status.name(), ItemAlarm.AlarmStatus.Wait.name());
        database.update("tb_task_alarm", values, where, new String[]{sJob_time});
    }

    /**
     * 設置 Job 已讀
     *
     * @param TM_job_sn as String
     * @return int
     */
    public int markJobRead(String TM_job_sn) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskMasterColumn.TM_has_read.name(), "Y");

        String where = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";
        String[] selectionArgs = {TM_job_sn};

        return updateTaskMaster(values, where, selectionArgs);
    }

    /**
     * Writes "Y" or "N" to app_is_read and returns the number of rows updated.
     */
    public int setJobAppRead(String TM_job_sn, boolean bAppIsRead) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbTaskMasterColumn.TM_app_is_read.name(),
                bAppIsRead ? "Y" : "N");

        String where = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";
        String[] selectionArgs = {TM_job_sn};

        return updateTaskMaster(values, where, selectionArgs);
    }

    /**
     * Counts the jobs of the given date: jobs whose schedule covers the date, or unscheduled all-day jobs
     * still open on it; finished, cancelled and deleted jobs are left out.
     */
    public int countJobsInfo(String sDate) {

        String sJobInfoCount_where =
                "(((date(?) >= date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_start.name() + ") and " +
                        "date(?) <= date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_dttm_end.name() + "))" +
                        " or " +
                        "((" + BaseDBSettings.TbTaskMasterColumn.TM_is_all_day_job.name() + "='Y' and " +
                        BaseDBSettings.TbTaskMasterColumn.TM_has_schedule.name() + "='N') and " +
                        "((date(?) >= date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_create_dttm.name() + ") " +
                        "and date(?) <= date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_deadline.name() + ") " +
                        "and date(?) >= date('now', 'localtime')) or (date(?) = date(" + BaseDBSettings.TbTaskMasterColumn.TM_job_deadline.name() + ") " +
                        "and date(?) < date('now', 'localtime')" +
                        ")))) " +
                        "and " + BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() +
                        " not in ('F','C')" +
                        ") and " + BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "<>'DEL'";

        // The count of entries here must match the seven "?" in the clause above, in the same
        // order.
        String[] sJobInfoCount_Whereargs = new String[]{sDate, sDate, sDate, sDate, sDate, sDate, sDate};

        TraceUtility.traceData(
                TraceUtility.TraceType.verbose,
                logTag, "coutJobsInfo.Where=" + sJobInfoCount_where);


        // Only the row count is used, yet every selected column is still read into the cursor.
        Cursor cursor = queryTaskMaster(sJobInfoCount_where, sJobInfoCount_Whereargs, null, null, null);
        int iCount = cursor.getCount();

        cursor.close();

        return iCount;
    }

    public int deleteCustInfo(String where, String[] selectionArgs) {
        String table_name = "tb_task_custinfo";
        return database.delete(table_name, where, selectionArgs);
    }

    /**
     * Runs on the handle it is given, so it takes part in whatever transaction that handle holds.
     */
    public int deleteEquInfo(SQLiteDatabase SetDB, String sEqu_code) {
        String sTable = "tb_task_equinfo";
        String sWhereClause = BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name() + "=?";
        String[] lWhereArgs = new String[]{sEqu_code};
        return SetDB.delete(sTable, sWhereClause, lWhereArgs);
    }

    /**
     * Column order here sets the cursor indexes that callers read by position; add new columns at
     * the end.
     */
    public Cursor queryMTask(
            String sWhereClause, String[] lWhereArgs,
            String sGroupBy, String sHaving, String sOrderBy) {
        String[] sColumns = {
                BaseDBSettings.TbMTaskColumn.TA_guid.name(),
                BaseDBSettings.TbMTaskColumn.TA_notify_dttm.name(),
                BaseDBSettings.TbMTaskColumn.TA_type.name(),
                BaseDBSettings.TbMTaskColumn.TA_title.name(),
                BaseDBSettings.TbMTaskColumn.TA_content.name(),
                BaseDBSettings.TbMTaskColumn.TA_job_sn.name(),
                BaseDBSettings.TbMTaskColumn.TA_jobs_info.name(),
                BaseDBSettings.TbMTaskColumn.TA_app_is_read.name(),
                BaseDBSettings.TbMTaskColumn.TA_is_retrive_form_pdf.name(),
                BaseDBSettings.TbMTaskColumn.TA_form_id.name(),
                BaseDBSettings.TbMTaskColumn.TA_form_name.name(),
                BaseDBSettings.TbMTaskColumn.TA_doc_id.name(),
                BaseDBSettings.TbMTaskColumn.TA_delegate_for_user_sn.name(),
                BaseDBSettings.TbMTaskColumn.TA_app_flag_my_favorite.name(),
                BaseDBSettings.TbMTaskColumn.TA_event_trigger.name(),

                BaseDBSettings.TbMTaskColumn.TA_target_id.name(),
        };
        String sTable = "tb_m_task";
        return
                database.query(sTable, sColumns,
                        sWhereClause, lWhereArgs,
                        sGroupBy, sHaving, sOrderBy);
    }

    public int deleteAidText(int id) {
        String where = BaseDBSettings.TbAidTextColumn.AT_id.name() + "=?";
        // The integer id is bound as text; SQLite type affinity still matches it against an
        // integer AT_id column.
        String[] selectionArgs = {String.valueOf(id)};
        String table_name = "tb_aid_text";
        return database.delete(table_name, where, selectionArgs);
    }

    public Cursor queryKeywordData(String sWhereClause, String[] lWhereArgs,
                                   String sGroupBy, String sHaving, String sOrderBy) {


        String[] sColumns = {
                BaseDBSettings.TbKeywordColumn.KW_keyword_id.name(),
                BaseDBSettings.TbKeywordColumn.KW_keyword_type.name(),
                BaseDBSettings.TbKeywordColumn.KW_keyword_text.name(),
                BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name(),
                BaseDBSettings.TbKeywordColumn.KW_keyword_count.name()
        };
        String table_name = "tb_keyword_data";

        return database.query(table_name, sColumns,
                sWhereClause, lWhereArgs,
                sGroupBy, sHaving, sOrderBy);
    }

    /**
     * True only when the message exists and its favorite flag is exactly "Y".
     */
    public boolean isAnnouncementFavorite(String sMsg_ID) {
        Cursor cursor =
                queryAnnouncement(
                        BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=? and " +
                                BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name() + "=?",
                        new String[]{sMsg_ID, "Y"},
                        null,
                        null, null);
        boolean bExists = cursor.getCount() > 0;
        cursor.close();
        return bExists;
    }

    public boolean isFavoriteMsg(String sMsg_ID) { return isAnnouncementFavorite(sMsg_ID); }
    public boolean isMessageMyFavorite(String sMsg_ID) { return isAnnouncementFavorite(sMsg_ID); }
	
    public InfoDbJobTemplate queryJobTemplate(String template_id) {
        InfoDbJobTemplate temp = null ;
        Cursor cursor = queryJobTemplate(TbJobTemplateColumn.JT_template_id.name() + "=?",
                            new String[] {template_id} , null, null, null) ;
        // Returns null when no template matches; otherwise the first row is used. Column indexes 0
        // to 5 depend on the column order chosen by queryJobTemplates.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst() ;
            temp = new InfoDbJobTemplate();
            temp.setTemplate_id(cursor.getString(0)) ;
            temp.setTemplate_name(cursor.getString(1));
            temp.setTemplate_modify_dttm(cursor.getString(2));
            temp.setTemplate_info(ItemTemplateObject.convStringToList(cursor.getString(3)));
            temp.setLastuse_dt(cursor.getString(4));
            temp.setTemplate_custom_SLA(cursor.getString(5));
        }
        cursor.close() ;
        return temp ;
    }

    public boolean isTaskFavorite(String guid) {
        boolean isFavorite = false ;
        Cursor cursor = queryMTask(TbMTaskColumn.TA_guid.name() + "=? and " +
                                    TbMTaskColumn.TA_app_flag_my_favorite.name() + "=?",
                                        new String[] {guid, "Y"} , null, null, null) ;
        // The guid is a favorite only if its row has the favorite flag set to "Y"; an unknown guid
        // reads as not favorite.
        isFavorite = cursor.getCount() > 0 ;
        cursor.close() ;
        return isFavorite ;
    }

    public boolean isNotifyMyFavorite(String guid) { return isTaskFavorite(guid); }

    public boolean saveItemTraceNote(ItemTraceNote inp_item,
                                        SQLiteDatabase inp_database)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetItemTraceNoteDataSingle");

        boolean retval = true;
        boolean beginTrans = false;

        if (inp_database != null) {
            beginTrans = false;
        } else {
            inp_database = database;
            beginTrans = true;
        }

        // A transaction is opened here only when no connection was passed in; a passed connection
        // is assumed to be inside the caller's transaction, which this method then neither commits
        // nor ends.
        if (beginTrans) {
            inp_database.beginTransaction();
        }

        try
        {
            String sWhereClause =
                    TbTaskTracenoteColumn.TT_trace_sn.name() + "=?" ;

            ContentValues cv = new ContentValues();
            cv.put(TbTaskTracenoteColumn.TT_trace_sn.name(),
                    inp_item.getTrace_sn());
            cv.put(TbTaskTracenoteColumn.TT_job_sn.name(),
                    inp_item.getJob_sn());
            cv.put(TbTaskTracenoteColumn.TT_create_dttm.name(),
                    inp_item.getCreate_dttm());
            cv.put(TbTaskTracenoteColumn.TT_create_user.name(),
                    inp_item.getCreate_user());
            cv.put(TbTaskTracenoteColumn.TT_note_type_code.name(),
                    inp_item.getNote_type_code());
            cv.put(TbTaskTracenoteColumn.TT_note_type_desc.name(),
                    inp_item.getNote_type_desc());
            cv.put(TbTaskTracenoteColumn.TT_note_content.name(),
                    inp_item.getNote_content());
            cv.put(TbTaskTracenoteColumn.TT_job_status.name(),
                    inp_item.getJob_status());
            cv.put(TbTaskTracenoteColumn.TT_punch_dttm.name(),
                    inp_item.getPunch_dttm());
            cv.put(TbTaskTracenoteColumn.TT_punch_location.name(),
                    inp_item.getPunch_location());
            cv.put(TbTaskTracenoteColumn.TT_punch_lng.name(),
                    inp_item.getPunch_lng());
            cv.put(TbTaskTracenoteColumn.TT_punch_lat.name(),
                    inp_item.getPunch_lat());
            cv.put(TbTaskTracenoteColumn.TT_job_modify.name(),
                    inp_item.getJob_modify());
            cv.put(TbTaskTracenoteColumn.TT_app_is_send.name(),
                    inp_item.getApp_is_send());

            cv.put(TbTaskTracenoteColumn.TT_job_proc_status_sn.name(),
                    inp_item.getJob_proc_status_sn());
            cv.put(TbTaskTracenoteColumn.TT_job_proc_status_desc.name(),
                    inp_item.getJob_proc_status_desc());
            cv.put(TbTaskTracenoteColumn.TT_job_status_code.name(),
                    inp_item.getJob_status_code());
            cv.put(TbTaskTracenoteColumn.TT_punch_distance.name(),
                    inp_item.getPunch_distance());
            cv.put(TbTaskTracenoteColumn.TT_punch_pi_loc.name(),
                    inp_item.getPunch_pi_loc_Str());
            
            cv.put(TbTaskTracenoteColumn.TT_device_info.name(),
                    inp_item.getDevice_info());

            cv.put(TbTaskTracenoteColumn.TT_punch_timezone.name(),
                    inp_item.getPunch_timezone());

            // The existence check and the write use the shared database field even when a caller
            // passes its own connection; only the transaction handling follows inp_database.
            if (hasTraceNote(inp_item.getTrace_sn()))
            {
                database.update("tb_task_tracenote", cv, sWhereClause,
                        new String[] {inp_item.getTrace_sn() });
            }
            else
            {
                database.insert("tb_task_tracenote", null, cv);
            }

            boolean isSucc_Attach = true;
            isSucc_Attach = resetTraceNoteAttData(database, inp_item.getTrace_sn(), inp_item.getAttachment());
            if (isSucc_Attach == false)
                retval = false;

            // 附件成功後才同步附件檔
            boolean isSucc_Attach2 = false;
            // syncAttachfile runs only after resetTraceNoteAttData succeeds; if the first step
            // fails, isSucc_Attach2 stays false and the method returns false without attempting
            // the sync.
            if (isSucc_Attach) {
                isSucc_Attach2 = syncAttachfile(database,
                        inp_item.getAttachment2(),
                        inp_item.getJob_sn(),
                        inp_item.getTrace_sn());
            }
            if (isSucc_Attach2 == false)
                retval = false;

            // The transaction commits only when both attachment steps succeed; otherwise
            // endTransaction rolls back the note row and any attachment changes made through the
            // same connection.
            if (isSucc_Attach == true && isSucc_Attach2 == true) {
                if (beginTrans) {
                    inp_database.setTransactionSuccessful();
                }
            }
        }
        catch (Exception e)
        {
            retval = false;
        }
        finally
        {
            if (beginTrans) {
                inp_database.endTransaction();
            }
        }

        return retval;
    }
    /**
     * Replaces a temporary file id with the server's id and marks the file uploaded; every
     * attachment row with org_file_id changes and the count is returned.
     */
    public int updateNoteAttachFileId(String org_file_id, String file_id){
        ContentValues cv = new ContentValues();
        cv.put(TbTaskNoteattachColumn.NA_file_id.name(), file_id);
        cv.put(TbTaskNoteattachColumn.NA_app_is_upload.name(), "Y");

        String where_clause =
                TbTaskNoteattachColumn.NA_file_id.name() + "=?";

        int sn = database.update("tb_task_noteattach", cv, where_clause,
                new String[]{org_file_id});

        return sn;
    }

    //更新單據的表單回復代號
    // --- 已上傳到 Server 的表單明細 ---
    public void updateJobFormReply(String job_sn, String form_id, String reply_id) {
        // Null or empty job_sn or form_id makes this a no-op, so the list is never written with a
        // missing key.
        if(isEmptyString(job_sn) || isEmptyString(form_id)) {
            return;
        }

        // --- 解析已上傳的表單 ---
        List<ItemJobFormsUploaded> jobFormsUploadedList = getJobFormsUploaded(job_sn);
        // 尋找列表中是否已包含此 form_id 
        boolean is_found = false;
        // Form ids match case-insensitively; the first match gets the new reply id and later
        // duplicates are left unchanged.
        for(ItemJobFormsUploaded formsUploaded : jobFormsUploadedList) {
            if(formsUploaded.getForm_id().equalsIgnoreCase(form_id)) {
                is_found = true;
                // A null reply_id is stored as an empty string so the serialized list never holds
                // null.
                formsUploaded.setForm_reply_id(reply_id==null?"":reply_id);
                break;
            }
        }
        if(!is_found) {
            ItemJobFormsUploaded formsUploaded = new ItemJobFormsUploaded();
            formsUploaded.setForm_id(form_id);
            formsUploaded.setForm_reply_id(reply_id==null?"":reply_id);
            // --- 新增已上傳表單 ---
            jobFormsUploadedList.add(formsUploaded);
        }

        ContentValues cv = new ContentValues();
        // --- 更新已上傳表單的內容 ---
        cv.put(TbTaskMasterColumn.TM_job_forms_uploaded.name(),
                ItemJobFormsUploaded.convListToString(jobFormsUploadedList));
        // The whole list is read, changed and written back as one serialized column; this is not
        // atomic, so concurrent calls for the same job can lose each other's entries.
        this.updateTaskMaster(cv, TbTaskMasterColumn.TM_job_sn.name() + "=?", new String[]{job_sn});
    }

    public void insertAidText(ItemAid inp_item) {
        ContentValues cv = new ContentValues();

        cv.put(TbAidTextColumn.AT_from.name(), inp_item.getAidFrom());
        cv.put(TbAidTextColumn.AT_type.name(), inp_item.getAidType());
        cv.put(TbAidTextColumn.AT_text.name(), inp_item.getAidDesc());
        cv.put(TbAidTextColumn.AT_sort.name(), inp_item.getAidSort());
        cv.put(TbAidTextColumn.AT_favorite.name(), inp_item.getAid_favorite());

        database.insert("tb_aid_text", null, cv);
    }

    public int deleteAlarmDetailData(String inp_whereClause, String[] inp_whereArgs) {
        return database.delete("tb_alarm_detail_data", inp_whereClause, inp_whereArgs);
    }

    public int deleteTaskEquInfo(String inp_whereClause, String[] inp_whereArgs) {
        return database.delete("tb_task_equinfo", inp_whereClause, inp_whereArgs);
    }

    //query Table_PiFormsData
    public Cursor queryPiFormsData(String inp_selection, String[] inp_selectionArgs,
                                   String inp_groupBy, String inp_having, String inp_orderBy) {
        String tableName = "tb_pi_forms_data";
        // Callers that read by index depend on this column order; add new columns at the end.
        String[] columns
                = new String[] {TbPiFormsDataColumn.PD_form_sn.name(),
                TbPiFormsDataColumn.PD_form_id.name(),
                TbPiFormsDataColumn.PD_required.name(),
                TbPiFormsDataColumn.PD_default_value.name(),
                TbPiFormsDataColumn.PD_app_value.name(),
                TbPiFormsDataColumn.PD_app_status.name(),
                TbPiFormsDataColumn.PD_app_isFinish.name(),
                TbPiFormsDataColumn.PD_reply_user_id.name(),
                TbPiFormsDataColumn.PD_reply_id.name(),
                TbPiFormsDataColumn.PD_reply_user_name.name(),
                TbPiFormsDataColumn.PD_reply_dttm.name(),
                TbPiFormsDataColumn.PD_form_type.name(),
                TbPiFormsDataColumn.PD_job_sn.name(),
                TbPiFormsDataColumn.PD_bpm_flow_id.name(),
                TbPiFormsDataColumn.PD_app_isSendFail.name(),
                TbPiFormsDataColumn.PD_reply_code.name(),
                TbPiFormsDataColumn.PD_assign_data.name(),
                TbPiFormsDataColumn.PD_calc_info.name(),
                TbPiFormsDataColumn.PD_modify_dttm.name(),
                TbPiFormsDataColumn.PD_trace_sn.name(),
                TbPiFormsDataColumn.PD_relation_custcode.name()
        };

        return database.query(tableName, columns, inp_selection,
                inp_selectionArgs, inp_groupBy, inp_having, inp_orderBy);
    }

    public List getUnreadJobSns() {
        List itemList = new ArrayList();
        // Selects jobs with app_is_read 'Y' but has_read 'N'; the result holds column 0 of each
        // row as returned by queryTaskMasters.
        String sWhereClause =  TbTaskMasterColumn.TM_app_is_read.name() + "='Y' and " +
                                TbTaskMasterColumn.TM_has_read.name() + "='N'";

        Cursor cursor = queryTaskMasters(sWhereClause,
                null, null, null, null);

        if (cursor.getCount() > 0)
        {
            cursor.moveToFirst() ;

            for(int i=0; i<cursor.getCount(); i++)
            {
                itemList.add(cursor.getString(0));
                cursor.moveToNext() ;
            }
        }

        cursor.close() ;

        return itemList;
    }

    //M_TASK
    public boolean resetJobNotifyList(List inp_list, boolean is_read)
    {
        boolean retval = true;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetJobNotifyListData",
                                "size=" + inp_list.size());

        // The whole list is written in one transaction; one failing item rolls back every item and
        // the method returns false.
        database.beginTransaction();
        try {
            String sWhereClause =
                    TbMTaskColumn.TA_guid.name() + "=?";

            // Every element must be an ItemJobNotifyList, or the cast throws and the whole batch
            // is rolled back.
            for(int i=0; i<inp_list.size(); i++)
            {
                ItemJobNotifyList itemJobNotifyList
                        = (ItemJobNotifyList) inp_list.get(i);

                ContentValues cv = new ContentValues();

                cv.put(TbMTaskColumn.TA_guid.name(), itemJobNotifyList.getGuid()) ;
                cv.put(TbMTaskColumn.TA_notify_dttm.name(), itemJobNotifyList.getNotify_dttm()) ;
                cv.put(TbMTaskColumn.TA_type.name(), itemJobNotifyList.getType()) ;
                cv.put(TbMTaskColumn.TA_event_trigger.name(), itemJobNotifyList.getEvent_trigger()) ;
                cv.put(TbMTaskColumn.TA_title.name(), itemJobNotifyList.getTitle()) ;
                cv.put(TbMTaskColumn.TA_content.name(), itemJobNotifyList.getContent()) ;
                cv.put(TbMTaskColumn.TA_target_id.name(), itemJobNotifyList.getTarget_id()) ;
                cv.put(TbMTaskColumn.TA_job_sn.name(), itemJobNotifyList.getJob_sn()) ;
                cv.put(TbMTaskColumn.TA_jobs_info.name(), ItemJobNotifyJobsInfo.convListToString(itemJobNotifyList.getJobs_info())) ;
                cv.put(TbMTaskColumn.TA_is_retrive_form_pdf.name(), itemJobNotifyList.getIs_retrive_form_pdf()) ;
                cv.put(TbMTaskColumn.TA_form_id.name(), itemJobNotifyList.getForm_id()) ;
                cv.put(TbMTaskColumn.TA_form_name.name(), itemJobNotifyList.getForm_name()) ;
                cv.put(TbMTaskColumn.TA_doc_id.name(), itemJobNotifyList.getDoc_id()) ;
                cv.put(TbMTaskColumn.TA_delegate_for_user_sn.name(), itemJobNotifyList.getDelegate_for_user_sn()) ;

                // Existing rows are updated without the read and favorite flags, so a refreshed
                // notification keeps the user's local read state and favorite mark; those flags
                // are written only on first insert.
                if (hasMTaskByGuid(itemJobNotifyList.getGuid())) {
                    database.update("tb_m_task", cv, sWhereClause,
                                    new String[] {itemJobNotifyList.getGuid()}) ;
                }
                else {
                    //db.update update 時, 去掉 app_is_read, app_flag_my_favorite, 避免將未讀改成 Y
                    cv.put(TbMTaskColumn.TA_app_is_read.name(), itemJobNotifyList.getApp_is_read()) ;
                    cv.put(TbMTaskColumn.TA_app_flag_my_favorite.name(), itemJobNotifyList.getApp_flag_my_favorite()) ;
                    database.insert("tb_m_task", null, cv);
                }
            }

            database.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            retval = false;
        }
        finally
        {
            database.endTransaction();
        }

        return retval;
    }

    //更新單據GUID及回傳狀態
    public int markTraceNoteSent(String before_job_sn, String after_job_sn)
    {
        // Attachments are re-pointed before the note's trace_sn changes, because they are matched
        // by the old value; this is not in one transaction, so a failure between the two updates
        // leaves attachments on the new key and the note on the old one.
        updateNoteAttachTraceSn(before_job_sn, after_job_sn);
        ContentValues cv = new ContentValues();
        cv.put(TbTaskTracenoteColumn.TT_trace_sn.name(), after_job_sn);
        cv.put(TbTaskTracenoteColumn.TT_app_is_send.name(), "Y");

        String where_clause =
                TbTaskTracenoteColumn.TT_trace_sn.name() + "=?" ;

        int sn = database.update("tb_task_tracenote", cv, where_clause,
                new String[] {before_job_sn});

        return sn;
    }

    //更新附件的 trace_sn
    public int updateNoteAttachTraceSn(String org_trace_sn, String new_trace_sn){
        ContentValues cv = new ContentValues();
        cv.put(TbTaskNoteattachColumn.NA_trace_sn.name(), new_trace_sn);

        String where_clause =
                TbTaskNoteattachColumn.NA_trace_sn.name() + "=?" ;

        int sn = database.update("tb_task_noteattach", cv, where_clause,
                new String[]{org_trace_sn});

        return sn;
    }

    //Alarm的DB
    public void insertAlarmDetail(SQLiteDatabase database, ItemAppAlarmDetail inp_itemAppAlarmDetail) {
        ContentValues cv = new ContentValues() ;
        cv.put(TbAlarmDetailDataColumn.AD_action.name(), inp_itemAppAlarmDetail.getAction().getCode()) ;
        cv.put(TbAlarmDetailDataColumn.AD_timestamp.name(), inp_itemAppAlarmDetail.getTimeStamp()) ;
        cv.put(TbAlarmDetailDataColumn.AD_datakey.name(), inp_itemAppAlarmDetail.getActionKey()) ;
        cv.put(TbAlarmDetailDataColumn.AD_message.name(), inp_itemAppAlarmDetail.getMessage()) ;
        cv.put(TbAlarmDetailDataColumn.AD_param.name(), inp_itemAppAlarmDetail.getActionParam()) ;
        cv.put(TbAlarmDetailDataColumn.AD_push_status.name(), inp_itemAppAlarmDetail.getPush_status()) ;

        database.insert("tb_alarm_detail_data", null, cv);
    }

    public int deleteAlarmDetail(ItemAppAlarmDetail.emAlarmType emAlarm_type, String key){
        int sn = 0 ;
        String sWhereClause =
                TbAlarmDetailDataColumn.AD_action.name() + "=? And " +
                TbAlarmDetailDataColumn.AD_datakey.name() + "=?" ;

        // Deletes only rows matching both the alarm type code and the key; returns how many were
        // removed.
        sn = database.delete("tb_alarm_detail_data", sWhereClause, new String[] {emAlarm_type.getCode(), key});

        return sn ;
    }

    public int deleteTaskMaster(String job_sn)
    {
        String sWhereClause = TbTaskMasterColumn.TM_job_sn.name() + "=?";
        int sn = database.delete("tb_task_master", sWhereClause,
                new String[] {job_sn});

        return sn;
    }

    //PI LOC Query
    public Cursor queryPiLoc(String inp_selection, String[] inp_selectionArgs,
                             String inp_groupBy, String inp_having, String inp_orderBy)
    {
        String tableName = "tb_pi_loc";

        String[] columns = new String[]{
                TbPiLocColumn.PL_job_sn.name(),
                TbPiLocColumn.PL_pi_route_sn.name(),
                TbPiLocColumn.PL_job_pi_list_sn.name(),
                TbPiLocColumn.PL_pi_loc_name.name(),
                TbPiLocColumn.PL_pi_loc_id.name(),
                TbPiLocColumn.PL_pi_loc_type.name(),
                TbPiLocColumn.PL_pi_loc_desc.name(),
                TbPiLocColumn.PL_pi_loc_tag.name(),
                TbPiLocColumn.PL_pi_loc_form_replyid.name(),
                TbPiLocColumn.PL_pi_loc_reply_dttm.name(),
                TbPiLocColumn.PL_pi_loc_reply_user_sn.name(),
                TbPiLocColumn.PL_pi_loc_reply_user_name.name(),
                TbPiLocColumn.PL_pi_loc_index.name()
        };

        return database.query(tableName, columns, inp_selection,
                inp_selectionArgs, inp_groupBy, inp_having, inp_orderBy);
    }

    //ITEM_JOB_FORMS_UPLOADED
    // --- 已上傳到 Server 的表單明細 ---
    public List<ItemJobFormsUploaded> getJobFormsUploaded(String job_sn) {
        List<ItemJobFormsUploaded> jobFormsUploadedList = new ArrayList<>();

        if(isEmptyString(job_sn)) {
            return jobFormsUploadedList;
        }
        // --- 查詢 tb_task_master 表 ---
        Cursor cursor = database.query("tb_task_master",
                new String[]{TbTaskMasterColumn.TM_job_forms_uploaded.name()},
                TbTaskMasterColumn.TM_job_sn.name() + "=?",
                new String[]{job_sn},
                null, null, null);
        try {
            // Only the first matching row is read; job_sn is expected to identify a single task.
            if (cursor.moveToFirst()) {
                String job_forms_uploaded =
                        cursor.getString(cursor.getColumnIndexOrThrow(TbTaskMasterColumn.TM_job_forms_uploaded.name()));

                jobFormsUploadedList = ItemJobFormsUploaded.convStringToList(job_forms_uploaded);
            }
        }
        finally {
            cursor.close();
        }
        return jobFormsUploadedList;
    }

    //PI_ROUTE
    public boolean savePiRoute(ItemJobPiRoute inp_itemJobPiRoute,
                                 SQLiteDatabase inp_database)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiInfoData");

        // A null route or an empty location list counts as success and writes nothing, not even
        // the route row.
        if (inp_itemJobPiRoute == null) {
            return true;
        }

        if (inp_itemJobPiRoute.getPi_loc() == null) {
            return true;
        }

        if (inp_itemJobPiRoute.getPi_loc().size() <= 0) {
            return true;
        }

        boolean retval = true;
        boolean beginTrans = false;

        if (inp_database != null) {
            beginTrans = false;
        } else {
            inp_database = database;
            beginTrans = true;
        }

        // When no connection is passed, the transaction is opened on the database field, which is
        // the same object inp_database now refers to.
        if (beginTrans) {
            database.beginTransaction();
        }

        try
        {
            String sWhereClause = "";

            //TB_PI_ROUTE
            sWhereClause =
                    TbPiRouteColumn.PR_job_sn.name() + "=?" ;

            ContentValues cv = new ContentValues();
            cv.put(TbPiRouteColumn.PR_job_sn.name(),
                    inp_itemJobPiRoute.getApp_job_sn());
            cv.put(TbPiRouteColumn.PR_pi_route_sn.name(),
                    inp_itemJobPiRoute.getPi_route_sn());
            cv.put(TbPiRouteColumn.PR_pi_route_name.name(),
                    inp_itemJobPiRoute.getPi_route_name());
            cv.put(TbPiRouteColumn.PR_pi_route_type.name(),
                    inp_itemJobPiRoute.getPi_route_type());
            cv.put(TbPiRouteColumn.PR_pi_route_desc.name(),
                    inp_itemJobPiRoute.getPi_route_desc());
            cv.put(TbPiRouteColumn.PR_is_check_route.name(),
                    inp_itemJobPiRoute.getIs_check_route());
            cv.put(TbPiRouteColumn.PR_is_patrol_order.name(),
                    inp_itemJobPiRoute.getIs_patrol_order());
            cv.put(TbPiRouteColumn.PR_pi_form_id.name(),
                    inp_itemJobPiRoute.getPi_form_id());
            cv.put(TbPiRouteColumn.PR_pi_form_name.name(),
                    inp_itemJobPiRoute.getPi_form_name());

            // The route row is keyed by job_sn, so each job keeps at most one route; saving again
            // overwrites it.
            if (hasPiRouteForJob(inp_itemJobPiRoute.getApp_job_sn()))
            {
                inp_database.update("tb_pi_route", cv, sWhereClause,
                        new String[]{inp_itemJobPiRoute.getApp_job_sn()});
            }
            else
            {
                inp_database.insert("tb_pi_route", null, cv);
            }

            //TB_PI_LOC
            boolean isSucc = resetJobPiLoc(inp_itemJobPiRoute.getPi_loc(),
                                            inp_itemJobPiRoute.getApp_job_sn(),
                                            inp_itemJobPiRoute.getPi_route_sn(),
                                            inp_database
                                            );

            if (isSucc == false) {
                retval = false;
            }

            // The route row and its locations commit together only when resetJobPiLoc succeeds; a
            // failure discards both in an owned transaction.
            if (retval == true) {
                if (beginTrans) {
                    inp_database.setTransactionSuccessful();
                }
            }
        }
        catch (Exception e)
        {
            retval = false;
        }
        finally
        {
            if (beginTrans) {
                inp_database.endTransaction();
            }
        }
        return retval;
    }

  /**
   * Stores the given order of tasks for one date: the list position becomes sort_id, so the first
   * task gets 0, the second 1, and so on. A null list writes nothing and counts as success.
   */
  public boolean updateTaskSort(String strDate, List listTaskMaster)
  {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"updateTaskSort");
    if (listTaskMaster == null)
    {
      return true;
    }
    boolean success = true;
    // All rows are written in one transaction, so a failure part way leaves the previous order for
    // that date unchanged.
    this.database.beginTransaction();

    try
    {
      try
      {
        for (int i = 0; i < listTaskMaster.size(); i++)
        {
          ItemTaskSortData itd2 = new ItemTaskSortData();
          itd2.setSort_date(strDate);
          // Every list element must be an ItemJobsInfo or the cast throws and the whole batch is
          // rolled back.
          itd2.setSort_job_sn(((ItemJobsInfo)listTaskMaster.get(i)).getJob_sn());
          itd2.setSort_id(i);
          if (existsTaskSort(itd2))
          {
            updateTaskSort(this.database, itd2);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"updateTaskSort.strDate=" + strDate);
          }
          else
          {
            insertTaskSort(this.database, itd2);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"Insert_TbTaskSort.strDate=" + strDate);
          }
        }
      }
      catch (Exception e)
      {
        // The flag is cleared before rethrowing so the outer catch can log the error while the
        // method still returns false; setTransactionSuccessful is skipped and endTransaction rolls
        // back.
        success = false;
        throw e;
      }
      this.database.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,".Exception=" + e.getMessage());
    }
    finally
    {
      this.database.endTransaction();
    }

    return success;
  }

  public void insertAlarmSys(SQLiteDatabase db, ItemAppAlarmSys i) {
    ContentValues values = new ContentValues();
    values.put(BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name(), i.getTimeStamp());
    values.put(BaseDBSettings.TbAlarmSysDataColumn.AS_datetime.name(), i.getDateTime());
    values.put(BaseDBSettings.TbAlarmSysDataColumn.AS_status.name(), i.getStatus().getCode());
    values.put(BaseDBSettings.TbAlarmSysDataColumn.AS_alarmid.name(), Integer.valueOf(i.getAlarmid()));

    db.insert("tb_alarm_sys_data", null, values);
  }

  public int deleteAlarmSys(String strWhere, String[] strWhereParams) {
    return this.database.delete("tb_alarm_sys_data", strWhere, strWhereParams);
  }

  public int deleteTaskMaster(String strWhere, String[] strWhereParams) {
    return this.database.delete("tb_task_master", strWhere, strWhereParams);
  }

  public Cursor queryPiRoute(String strWhere, String[] strValue, String strGroupBy, String strHaving, String strOrderBy)
  {
    String[] strSelect = { BaseDBSettings.TbPiRouteColumn.PR_job_sn.name(), BaseDBSettings.TbPiRouteColumn.PR_pi_route_sn
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_route_name
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_route_type
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_route_desc
      .name(), BaseDBSettings.TbPiRouteColumn.PR_is_check_route
      .name(), BaseDBSettings.TbPiRouteColumn.PR_is_patrol_order
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_form_id
      .name(), BaseDBSettings.TbPiRouteColumn.PR_pi_form_name
      .name() };

    Cursor cursor = this.database.query("tb_pi_route", strSelect, strWhere, strValue, strGroupBy, strHaving, strOrderBy);

    return cursor;
  }

  /**
   * Returns codes of the given type ordered by code_sort, or null rather than an empty list when
   * none exist. Column positions 0 to 4 follow the select order used by queryBasecode.
   */
  public List getBaseCodeList(ItemAppBaseCode.BaseCodeType baseCodeType) {
    List list = null;
    String strWhere = BaseDBSettings.TbBasecodeColumn.BC_code_type.name() + " = ?";
    String[] strValue = { baseCodeType.getCode() };
    String strOrderBy = BaseDBSettings.TbBasecodeColumn.BC_code_sort.name();
    Cursor cursor = queryBasecode(strWhere, strValue, null, null, strOrderBy);
    if (cursor.getCount() > 0) {
      list = new ArrayList();
      cursor.moveToFirst();
      for (int i = 0; i < cursor.getCount(); i++) {
        ItemAppBaseCode ibc = new ItemAppBaseCode();
        ibc.setCode_type(cursor.getString(0));
        ibc.setCode_key(cursor.getString(1));
        ibc.setCode_name(cursor.getString(2));
        ibc.setCode_sort(cursor.getInt(3));
        ibc.setCode_mark(cursor.getString(4));
        list.add(ibc);
        cursor.moveToNext();
      }
    }

    cursor.close();
    return list;
  }

  public List getBaseCodeListByType(ItemAppBaseCode.BaseCodeType baseCodeType) { return getBaseCodeList(baseCodeType); }

  public boolean isTaskRead(String strJobSN)
  {
    boolean isTaskRead = false;
    // A task counts as read only when a row for the job sn has has_read equal to "Y"; any other
    // value, or no row at all, gives false.
    String strWhere = new StringBuilder().append(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()).append("=? AND ").append(BaseDBSettings.TbTaskMasterColumn.TM_has_read).append("=?").toString();
    String[] strValue = { strJobSN, "Y" };

    Cursor cursor = queryTaskMaster(strWhere, strValue, null, null, null);

    if (cursor.getCount() > 0) {
      isTaskRead = true;
    }
    cursor.close();
    return isTaskRead;
  }

  public boolean resetJobPiLoc(List listJobPiLoc, String strJobSn, String strJobPiRouteSn, SQLiteDatabase t) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiLoc");
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, new StringBuilder().append("resetJobPiLoc.strJobSn=").append(strJobSn).toString());
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, new StringBuilder().append("resetJobPiLoc.strJobPiRouteSn=").append(strJobPiRouteSn).toString());
    SQLiteDatabase db = t;
    boolean isCommit = false;

    // Only manage the transaction when no database was handed in
    if (t == null) {
      db = this.database;
      isCommit = true;
    }

    if (isCommit) {
      this.database.beginTransaction();
    }
    try
    {
      List list = getPiLocList(strJobSn, strJobPiRouteSn);
      String strWhere = new StringBuilder().append(BaseDBSettings.TbPiLocColumn.PL_job_sn.name()).append("=? AND ").append(BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name()).append("=? AND ").append(BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name()).append("=?").toString();
      ItemJobPiLoc itemResetLoc = null;
      for (Iterator it = listJobPiLoc.iterator(); it.hasNext(); ) {
        ItemJobPiLoc ijpl = (ItemJobPiLoc)it.next();

        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbPiLocColumn.PL_job_sn.name(), ijpl.getApp_job_sn());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name(), ijpl.getApp_pi_route_sn());
        values.put(BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name(), ijpl.getJob_pi_list_sn());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_name.name(), ijpl.getPi_loc_name());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_id.name(), ijpl.getPi_loc_id());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_type.name(), ijpl.getPi_loc_type());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_desc.name(), ijpl.getPi_loc_desc());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_tag.name(), ijpl.getPi_loc_tag());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_form_replyid.name(), ijpl.getPi_loc_form_reply_id());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_dttm.name(), ijpl.getPi_loc_reply_dttm());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_user_sn.name(), ijpl.getPi_loc_reply_user_sn());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_user_name.name(), ijpl.getPi_loc_reply_user_name());
        values.put(BaseDBSettings.TbPiLocColumn.PL_pi_loc_index.name(), Integer.valueOf(ijpl.getApp_index_order()));
        if (hasJobPiLoc(ijpl)) {
          TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiLoc.update");
          db.update("tb_pi_loc", values, strWhere, new String[] { ijpl.getApp_job_sn(), ijpl.getApp_pi_route_sn(), ijpl
            .getJob_pi_list_sn() });
          // Matching is done case-insensitively on job sn, route sn and list sn together, so an
          // entry counts only when all three keys agree.
          if ((list != null) && (list.size() > 0)) {
            // Drop the matching existing entry so it is not deleted later
            itemResetLoc = null;
            Iterator itPiLocList = list.iterator();
            // The do/while stops at the first match or when the stored list runs out; itemResetLoc
            // is cleared first so a match from an earlier row is not reused.
            do { if (!itPiLocList.hasNext()) break;
              ItemJobPiLoc ijpl2 = (ItemJobPiLoc)itPiLocList.next();
              if ((!AppUtility.isStringEqualsIgnoreCase(ijpl.getApp_job_sn(), ijpl2.getApp_job_sn())) || 
                (!AppUtility.isStringEqualsIgnoreCase(ijpl.getApp_pi_route_sn(), ijpl2.getApp_pi_route_sn())) || 
                (!AppUtility.isStringEqualsIgnoreCase(ijpl.getJob_pi_list_sn(), ijpl2
                .getJob_pi_list_sn())))
                continue;
              itemResetLoc = ijpl2;
            }
            while (itemResetLoc == null);
            if (itemResetLoc != null)
              list.remove(itemResetLoc);
          }
        }
        else {
          TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiLoc.insert");
          db.insert("tb_pi_loc", null, values);
        }

      }

      // The delete pass runs only when the last updated row found a match in the stored list; if
      // the last row was an insert or had no match, leftovers stay in the table even though
      // earlier rows removed their matches.
      if (itemResetLoc != null) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetJobPiLoc.delete");
        // Whatever is still in the stored list was not supplied this time, so it is deleted by the
        // same three-key where clause used for updates.
        for (Iterator it = list.iterator(); it.hasNext(); ) {
          ItemJobPiLoc ijpl = (ItemJobPiLoc)it.next();
          db.delete("tb_pi_loc", strWhere, new String[] { ijpl.getApp_job_sn(), ijpl
            .getApp_pi_route_sn(), ijpl.getJob_pi_list_sn() });
        }
      }

      // Without this call endTransaction rolls everything back, so any exception above discards
      // all updates, inserts and deletes made by this call.
      if (isCommit)
        db.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      // On failure false is returned; when the caller owns the transaction, the partial writes
      // stay in it and the caller decides whether to roll them back.
      return false;
    } finally {
      if (isCommit) db.endTransaction();
    }
    return true;
  }

  public boolean syncAttachfile(SQLiteDatabase database, List listForm, String job_sn, String trace_sn) {
    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncAttachfile");
    try {
      // Only attachments not tied to a form, with an empty form id, are gathered here as delete
      // candidates.
      String strWhere = new StringBuilder().append(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name()).append("=? and ").append(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name()).append("=? and ").append(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name()).append("=''").toString();
      String[] strValue = { job_sn, trace_sn };
      HashMap mapAttId = queryAttachFileIds(database, strWhere, strValue, null, null, null);

      // A null list skips the upserts but still leaves every unlinked attachment of this job and
      // trace in the map, so all of them are deleted.
      if (listForm != null) {
        strWhere = new StringBuilder().append(BaseDBSettings.TbAttachfileColumn.AF_file_id.name()).append("=? ").toString();
        for (int i = 0; i < listForm.size(); i++) {
          ItemAppFile idf = (ItemAppFile)listForm.get(i);
          ContentValues values = new ContentValues();
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_id.name(), idf.getFile_id());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_name.name(), idf.getFile_name());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_size.name(), idf.getFile_size());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_att_url.name(), idf.getAtt_url());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_att_desc.name(), idf.getAtt_desc());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name(), idf.getFile_source_path());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(), idf.getFile_cache_path());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name(), idf.getFile_job_sn());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name(), idf.getFile_trace_sn());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), idf.getApp_is_upload());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name(), Integer.valueOf(idf.getApp_orderby()));
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_time.name(), idf.getFile_time());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name(), idf.getFile_form_sn());
          values.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name(), idf.getFile_form_id());
          TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, new StringBuilder().append("syncAttachfile.AF_att_desc=").append(idf.getAtt_desc()).toString());
          if (hasAttachFile(idf.getFile_id()))
            database.update("tb_attachfile", values, strWhere, new String[] { idf.getFile_id() });
          else {
            insertAttachFile(database, idf);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "insert");
          }
          // Every file still present in the incoming list is taken off the candidate map, so only
          // attachments missing from the list remain to be deleted below.
          if (mapAttId.containsKey(idf.getFile_id())) {
            mapAttId.remove(idf.getFile_id());
          }
        }
      }
      // Remove stored attachments that are no longer in the list
      if ((mapAttId != null) && (mapAttId.size() > 0)) {
        Set setKey = mapAttId.keySet();
        strWhere = new StringBuilder().append(BaseDBSettings.TbAttachfileColumn.AF_file_id.name()).append("=?").toString();
        for (Iterator it = setKey.iterator(); it.hasNext(); ) {
          String key = (String)it.next();
          String strFileIdDelete = (String)mapAttId.get(key);

          database.delete("tb_attachfile", strWhere, new String[] { strFileIdDelete });
        }
      }

      // This method opens no transaction of its own; all writes go to the handle given, and a
      // failure part way leaves earlier writes in place.
      return true;
    } catch (Exception e) {
      TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetItemTraceNoteAttData.Exception");
    }

    return false;
  }

  public int updateTaskStatus(String strJobSN, ItemJobsInfo.JobStatusCode jobStatusCode) {
    ContentValues values = new ContentValues();
    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name(), jobStatusCode.getCode());
    // The status description is stored as text from the app resources, so it follows the locale
    // active at the time of the update.
    values.put(BaseDBSettings.TbTaskMasterColumn.TM_job_status_desc.name(), this.context.getResources().getString(jobStatusCode.getName()));

    String strWhere = new StringBuilder().append(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()).append("=?").toString();
    String[] strValue = { strJobSN };

    return updateTaskMaster(values, strWhere, strValue);
  }

  public void insertAtdWarn(SQLiteDatabase database, ItemAtdClockRemindNew itemAtdClockRemind)
  {
    ContentValues values = new ContentValues();
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(), Integer.valueOf(itemAtdClockRemind.getData_id()));
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(), Float.valueOf(itemAtdClockRemind.getGroup_timezone()));
    // ISO-8601 UTC text is turned into SQLite-style text, for example "2020-01-02T08:30:00Z"
    // becomes "2020-01-02 08:30:00".
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(), itemAtdClockRemind.getWorking_time_utc().replace("T", " ").replace("Z", ""));
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(), itemAtdClockRemind.getOff_time_utc().replace("T", " ").replace("Z", ""));
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), itemAtdClockRemind.getWorking_status());
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(), itemAtdClockRemind.getOff_status());
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name(), itemAtdClockRemind.getWorkin_time());
    values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time.name(), itemAtdClockRemind.getWorkoff_time());

    database.insert("tb_atd_warn", null, values);
  }

  public int deleteAnnouncement(String strMsgId) {
    String strWhere = new StringBuilder().append(BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name()).append("=?").toString();
    String[] strValue = { strMsgId };

    return this.database.delete("tb_announcement", strWhere, strValue);
  }

  public int deleteTaskNoteAttach(String strWhere, String[] strValue) {
    return this.database.delete("tb_task_noteattach", strWhere, strValue);
  }

  public Cursor queryPushMessage(String strWhere, String[] strValue, String strGroupBy, String strHaving, String strOrderBy)
  {
    String[] strSelectTemp = { BaseDBSettings.TbPushMessageColumn.PM_uuid.name(), BaseDBSettings.TbPushMessageColumn.PM_type
      .name(), BaseDBSettings.TbPushMessageColumn.PM_message
      .name(), BaseDBSettings.TbPushMessageColumn.PM_receive_dt
      .name() };

    Cursor cursor = this.database.query("tb_push_message", strSelectTemp, strWhere, strValue, strGroupBy, strHaving, strOrderBy);

    return cursor;
  }

  /**
   * Builds a list of form ids joined by AppConfig.strDOT from forms whose app_status is U or N,
   * with forms of status Y first. A form is taken when its status is Y or a job uses it, and it is
   * skipped when map already holds it.
   */
  public String getFormIds(int limit, HashMap map) {
    String formId = "";
    String[] strSelectForm = { BaseDBSettings.TbFormsColumn.FM_form_id.name(), BaseDBSettings.TbFormsColumn.FM_form_status.name() };
    String strWhere = new StringBuilder().append(BaseDBSettings.TbFormsColumn.FM_app_status.name()).append(" in ('U','N')").toString();
    String strOrderBy = new StringBuilder().append(BaseDBSettings.TbFormsColumn.FM_form_status.name()).append(" desc, ").append(BaseDBSettings.TbFormsColumn.FM_form_id.name()).toString();
    Cursor c = this.database.query("tb_forms", strSelectForm, strWhere, null, null, null, strOrderBy);
    int count = 0;
    if (c.getCount() > 0) {
      c.moveToFirst();
      for (int i = 0; i < c.getCount(); i++) {
        // The check comes before adding a row, so up to limit + 1 ids can be returned; a limit of
        // zero or below means no limit.
        if ((limit > 0) && (count > limit)) {
          break;
        }
        if (((map == null) || (!map.containsKey(c.getString(0)))) && (
          ("Y".equalsIgnoreCase(c.getString(1))) || (isJobFormExists(c.getString(0)))) && (
          (c.getString(0) != null))) {
          // Ids added here go into map so a later call with the same map does not return them
          // again.
          if (map != null) {
            map.put(c.getString(0), c.getString(0));
          }
          // The separator is left out before the first id, so the result is "a", then "a" + strDOT
          // + "b", and an empty string when nothing matches.
          formId = new StringBuilder().append(formId).append(formId.equalsIgnoreCase("") ? "" : AppConfig.strDOT).append(c.getString(0)).toString();
          count++;
        }

        c.moveToNext();
      }
    }
    c.close();
    return formId;
  }

  /**
   * A null or empty job sn or form id is treated as not uploaded; otherwise form ids are compared
   * ignoring case.
   */
  public boolean isFormUploaded(String strJobSN, String strFormID) {
    if ((isEmptyString(strJobSN)) || (isEmptyString(strFormID))) {
      return false;
    }
    List<ItemJobFormsUploaded> listFormsUploaded = getJobFormsUploaded(strJobSN);
    for (ItemJobFormsUploaded ijfu : listFormsUploaded) {
      if (ijfu.getForm_id().equalsIgnoreCase(strFormID)) {
        return true;
      }
    }
    return false;
  }

   /**
 * <li>名稱:resetMsgList
 * <li>說明:全表即時重設訊息資訊
 * 設定時不存在則新增，存在則直接覆蓋
 * <li>參數:List
 * <li>傳回值:boolean
 */
public boolean resetMsgList(List dataList) {
    boolean result = true;
    //(資料庫溝通)::::開始:::::
    if (dataList != null) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetMsgList", "size=" + dataList.size());
        database.beginTransaction();
        try {

            String whereClause = BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name() + "=?";
            for (int i = 0; i < dataList.size(); i++) {
                ItemMsgList item = (ItemMsgList) dataList.get(i);
                ContentValues values = new ContentValues();
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_id.name(), item.getMsg_id());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_type.name(), item.getType());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_priority.name(), item.getPriority());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_subject.name(), item.getMsg_subject());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_kind_id.name(), item.getMsg_kind_id());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_type_name.name(), item.getMsg_type_name());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name(), item.getPublish_dttm());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm.name(), item.getOffshelf_dttm());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_place.name(), ItemPlace.convItemToString(item.getPlace()));
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_allday.name(), item.getAllday());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_start_dttm.name(), item.getStart_dttm());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_end_dttm.name(), item.getEnd_dttm());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_contact.name(), ItemContact.convItemToString(item.getContact()));
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_content.name(), item.getContent());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_survey_reply.name(), item.getSurvey_reply());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_attachment.name(), ItemAppFile.convListToString(item.getAttachment()));
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_timezone.name(), item.getMsg_timezone());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name(), item.getApp_publish_dttm_utc());
                values.put(BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name(), item.getApp_offshelf_dttm_utc());

                //不存在則新增，存在則直接覆蓋
                if (hasMsg(item.getMsg_id())) {
                    //目前己存在，僅做更新
                    //如果存在原訊息且讀見狀態為非可回覆，但現有訊息為已讀，則不理會現有回覆
                    ItemMsgList itemMsgListNow = queryMsgById(item.getMsg_id());
                    // An existing row whose stored read_return is "N" and msg_read is "Y" keeps
                    // its local read state, because both read columns are left out of the update.
                    // Otherwise both columns take the incoming msg_read value, so read_return
                    // mirrors msg_read rather than the incoming read_return.
                    if (!(itemMsgListNow.getReadReturn().equalsIgnoreCase("N") && itemMsgListNow.getMsg_read().equalsIgnoreCase("Y"))) {
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(), item.getMsg_read());
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_read_return.name(), item.getMsg_read());
                    }

                    // The update leaves is_return, the sticky flag and the favourite flag as
                    // stored, because only the insert branch sets them. A favourite set on the
                    // device survives a refresh.
                    database.update("tb_announcement", values, whereClause, new String[]{item.getMsg_id()});
                    //調查問卷
                    saveSurvey(database, item.getSurvey());
                } else {
                    //目前未存在，僅做新增
                    values.put(BaseDBSettings.TbAnnouncementColumn.AN_msg_read.name(), item.getMsg_read());
                    // A new message that already arrives read gets read_return equal to msg_read.
                    // An unread one takes the server's read_return value.
                    if (item.getMsg_read().equalsIgnoreCase("Y"))
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_read_return.name(), item.getMsg_read());
                    else
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_read_return.name(), item.getReadReturn());
                    values.put(BaseDBSettings.TbAnnouncementColumn.AN_is_return.name(), item.getIsReturn());
                    // A message is sticky when type is "1" or msg_kind_id is "S". Both tests
                    // ignore case. The flag is decided only when the row is first inserted.
                    if (("1".equalsIgnoreCase(item.getType()) || "S".equalsIgnoreCase(item.getMsg_kind_id()))) {
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name(), "Y");
                    } else {
                        values.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name(), "N");
                    }
                    //我的最愛
                    values.put(BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name(), item.getApp_flag_my_favorite());

                    database.insert("tb_announcement", null, values);

                    // The insert branch saves a survey only when one is present. The update branch
                    // calls saveSurvey unconditionally.
                    if (item.getSurvey() != null) {
                        //調查問卷
                        saveSurvey(database, item.getSurvey());
                    }
                }
            }
            // Every row and survey in the batch commits together. Any exception rolls back the
            // whole list, so none of the items is stored.
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            // The exception is swallowed and reported only as false. A null list writes nothing
            // and still returns true.
            result = false;
        } finally {
            database.endTransaction();
        }
    }
    //(資料庫溝通)::::結束:::::
    return result;
}

	/**
	 * <li>名稱:resetBaseCodeList
	 * <li>說明:依基本代碼定義檔重設基本代碼設定值</li>
	 * <li>參數:List
	 * <li>傳回值:boolean
	 */
	public boolean resetBaseCodeList(List dataList, ItemAppBaseCode.BaseCodeType type) {
		boolean result = true;
		//(資料庫溝通)::::開始:::::
		database.beginTransaction();
		try {
			//刪除指定基本代碼
			deleteBaseCodes(database, type);
			// The delete runs first and inside the same transaction. A null or empty list
			// therefore clears the whole code type. If inserting fails, the rollback restores the
			// previous codes.
			if (dataList != null && dataList.size() != 0) {
				for (int i = 0; i < dataList.size(); i++) {
					ItemAppBaseCode item = (ItemAppBaseCode) dataList.get(i);
					// Only items whose code_type matches the requested type are stored. Others in
					// the list are skipped, so a mixed list can be passed for each type.
					if (item.getCode_type().equalsIgnoreCase(type.getCode())) {
						//取出基本代碼檔中指定類別的資料加入儲存
						insertBaseCode(database, item);
					}
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			result = false;
		} finally {
			database.endTransaction();
		}
		//(資料庫溝通)::::結束:::::
		return result;
	}

	
	
	/**
	 * <li>名稱:saveFormData
	 * <li>說明:儲存表單資料資訊
	 * 有存在則更新，不存在則新增
	 * 最後再更新待上傳附檔狀態
	 * <li>參數:ItemFormData
	 * <li>傳回值:boolean
	 */
	public synchronized boolean saveFormData(ItemFormData item, String form_sn, String form_id) {

		boolean result = true;
		//(資料庫溝通)::::開始:::::
		if (item != null) {
			database.beginTransaction();
			try {
				// The form-data insert and the attachment marking commit or roll back together.
				// Attachments are never marked uploaded without their form data. A null item
				// returns true without touching the database.
				insertFormData(database, item);
				//將該form_sn之前新增的附件檔設定為已上傳,新的uuid
				markAttachFileUploadedWithNewId(database, form_sn, form_id);
				database.setTransactionSuccessful();
			} catch (Exception ex) {
				result = false;
			} finally {
				database.endTransaction();
			}
		}
		//(資料庫溝通)::::結束:::::
		return result;
	}

	/**
	 * <li>名稱:insertAttachFile
	 * <li>說明:新增下載附檔資訊
	 * 不存在判斷,直接新增
	 * <li>參數:SQLiteDatabase,ItemAppFile
	 * <li>傳回值:void
	 */
	public void insertAttachFile(SQLiteDatabase db, ItemAppFile item) {

		ContentValues values = new ContentValues();
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_id.name(),
			item.getFile_id());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_name.name(),
			item.getFile_name());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_size.name(),
			item.getFile_size());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_att_url.name(),
			item.getAtt_url());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_att_desc.name(),
			item.getAtt_desc());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name(),
			item.getFile_source_path());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(),
			item.getFile_cache_path());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name(),
			item.getFile_job_sn());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name(),
			item.getFile_trace_sn());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(),
			item.getApp_is_upload());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name(),
			item.getApp_orderby());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_time.name(),
			item.getFile_time());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name(),
			item.getFile_form_sn());
		values.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name(),
			item.getFile_form_id());
		// There is no existence check. Calling this twice for the same file adds two rows.
		db.insert("tb_attachfile", null, values);
	}

	/**
	 * <li>名稱:deleteAnnouncements
	 * <li>說明:刪除公告資料
	 * <li>參數:String:where dynamic sql,String[]:parameters
	 * <li>傳回值:int
	 */
	public int deleteAnnouncements(String whereClause, String[] parammeInfo) {
		// The caller's where clause and arguments go to SQLite as given. A null where clause
		// deletes every announcement.
		return database.delete("tb_announcement", whereClause, parammeInfo);
	}

	/**
	 * <li>名稱:deleteTaskNoteAttach
	 * <li>說明:依主旗表單號碼為條件刪除附件下載目錄檔
	 * <li>參數:String:主旗表單號碼
	 * <li>傳回值:int
	 */
	public int deleteTaskNoteAttach(String trace_sn) {

		String whereClause = BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name() + "=?";
		String[] parammeInfo = new String[]{trace_sn};

		return database.delete("tb_task_noteattach", whereClause, parammeInfo);
	}

	/**
	 * <li>名稱:querySurveys
	 * <li>說明:讀取調查問卷資料
	 * <li>參數:String:where dynamic sql,String[]:parameters
	 * <li>傳回值:Cursor
	 */
	public Cursor querySurveys(String whereClause, String[] parammeInfo,
							   String groupBy, String having, String orderBy) {
		//(資料庫溝通)::::開始:::::
		String[] resultColumns = {
				BaseDBSettings.TbSurveyColumn.SV_msg_id.name(),
				BaseDBSettings.TbSurveyColumn.SV_survey.name(),
				BaseDBSettings.TbSurveyColumn.SV_update_dt.name()
		};
		//叫用 Query 來找出調查問卷
		Cursor results = database.query("tb_survey",
				resultColumns,
				whereClause,
				parammeInfo,
				groupBy,
				having,
				orderBy);
		// The caller owns the returned cursor and must close it.
		return results;
	}

	/**
	 * <li>名稱:hasBaseCode
	 * <li>說明:是否有效代碼
	 * <li>參數:ItemAppBaseCode.BaseCodeType
	 * <li>傳回值:boolean
	 */
	public boolean hasBaseCode(ItemAppBaseCode.BaseCodeType code_type) {
		Cursor queryCursor = queryBasecode(
				BaseDBSettings.TbBasecodeColumn.BC_code_type.name() + " = ?",
				new String[]{code_type.getCode()},
				null,
				null,
				BaseDBSettings.TbBasecodeColumn.BC_code_sort.name()
		);
		boolean isHas = false;
		// Any row of the type counts as present. The sort order has no effect on the result.
		if (queryCursor.getCount() > 0) {
			isHas = true;
		}
		queryCursor.close();
		return isHas;
	}

	/**
	 * <li>名稱:hasJobTemplate
	 * <li>說明:是否存在工作範本資訊
	 * <li>參數:String:範本代號,String:範本修改時間
	 * <li>傳回值:boolean
	 */
	public boolean hasJobTemplate(String template_id, String template_modify_dttm) {
		//(資料庫溝通)::::開始:::::
		boolean hasData = false;
		String selection = BaseDBSettings.TbJobTemplateColumn.JT_template_id.name() + "=?"
				+ " and "
				+ BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name() + "=?";
		String[] selectionArgs = new String[]{template_id, template_modify_dttm};
		Cursor queryCursor = queryJobTemplate(selection, selectionArgs, null, null, null);
		// A match needs both the template id and the modify time to be equal. A template stored
		// under an older modify time reports false.
		if (queryCursor.getCount() > 0) {
			hasData = true;
		}
		queryCursor.close();
		//(資料庫溝通)::::結束:::::
		return hasData;
	}

	public boolean resetJobNotifyList(List dataList) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".resetJobNotifyListData", "size=" + dataList.size());
		boolean result = true;
		//(資料庫溝通)::::開始:::::
		database.beginTransaction();
		try {
			//不存在則新增，存在則刪除原有資料在新增
			for (int i = 0; i < dataList.size(); i++) {
				ItemEquInfos item = (ItemEquInfos) dataList.get(i);
				//不存在則新增，存在則刪除原有資料在新增
				if (existsEquipment(item.getEqu_code())) {
					deleteEquInfo(database, item.getEqu_code());
				}
				insertEquInfos(database, item);
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			result = false;
		} finally {
			database.endTransaction();
		}
		//(資料庫溝通)::::結束:::::
		return result;
	}

	public boolean saveEquInfos(List dataList) { return resetJobNotifyList(dataList); }

	/**
	 * <li>名稱:syncFormsStatus
	 * <li>說明:比對現有表單與餘端是否存在，如果存在則進行新增、修訂
	 * <li>參數:List,String
	 * <li>傳回值:boolean
	 */
	public boolean syncFormsStatus(List formList, String locale) {
		ContentValues values = new ContentValues();
		//FM_app_status表單狀態
		//N表單不允許存取,Y:新增表單／修訂表單,F:表單無修訂不用再下載（不須進行表單下載）,U:表單已修訂需進行下載
		//D:表單已通報不允許存取(準備進行檔案刪除)R:表單通報完成需重新下載
		HashMap<String, String> prevFormStatusMap = getFormStatusMap(locale);//取出目前手機已存在的表單列表
		// No transaction wraps this method. If an exception occurs part-way, the forms already
		// inserted or updated stay changed, and the method returns false.
		try {
			if (formList != null) {
				//等待有資料進來再進行更新
				String logStr = "";
				for (Object aFormList : formList) {
					ItemDynamicFormList item = (ItemDynamicFormList) aFormList;
					if (prevFormStatusMap != null && prevFormStatusMap.size() > 0 && prevFormStatusMap.containsKey(item.getForm_id())) {
						//如果剛進來的list裡有與prevFormStatusMap一樣，再刪除prevFormStatusMap
						//最後剩下的id即為需要更新狀態的內容
						prevFormStatusMap.remove(item.getForm_id());
					}
					logStr += "," + item.getForm_id();
					values = new ContentValues();
					TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "item.getForm_id()=" + item.getForm_id() + " / item.getForm_status()=" + item.getForm_status());
					// A new form is inserted with whatever initial status insertForm assigns. Only
					// existing forms go through the "U"/"F" modification check.
					if (!isFormExist(null, item.getForm_id())) {
						insertForm(null, item.getForm_id(), item.getForm_name(), item.getForm_type(), item.getForm_category_name(), item.getForm_status(), item.getBpm_flow_id());
					} else {
						//更新
						values.put(BaseDBSettings.TbFormsColumn.FM_form_name.name(), item.getForm_name());
						values.put(BaseDBSettings.TbFormsColumn.FM_form_type.name(), item.getForm_type());
						values.put(BaseDBSettings.TbFormsColumn.FM_form_status.name(), item.getForm_status());
						// When the incoming modify time differs from the stored one, the form is
						// marked "U" so it is downloaded again. Otherwise it is marked "F" and no
						// download is needed.
						if (hasFormModifiedSince(null, item.getForm_id(), item.getForm_modify_dttm())) {
							values.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "U");//表單已修訂需進行下載
						} else {
							values.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "F");//表單無修訂不用再下載（不須進行表單下載）
						}

						String whereClause = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";
						updateFormsRows(values, whereClause, new String[]{item.getForm_id()});
					}
					// Table definitions are saved for every listed form, whether it was newly
					// inserted or updated.
					syncFormDb(item.getSqlite_list(), item.getForm_id(), item.getForm_name());
				}

				//剩下的id，即為需要（狀態後續不變）刪除的部份
				if (prevFormStatusMap != null && prevFormStatusMap.size() > 0) {
					Set<String> keySet = prevFormStatusMap.keySet();
					String whereClause = BaseDBSettings.TbFormsColumn.FM_form_id.name() + "=?";
					values = new ContentValues();
					for (String key : keySet) {
						String removeFormId = key;
						values.put(BaseDBSettings.TbFormsColumn.FM_form_status.name(), "N");
						values.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "D");//表單已通報不允許存取
						updateFormsRows(values, whereClause, new String[]{removeFormId});
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncFormsStatus.removeForm=" + removeFormId);
					}
				}
			} else {
				//如果回來的是null，表示整批都要更新
				values = new ContentValues();
				values.put(BaseDBSettings.TbFormsColumn.FM_form_status.name(), "N");
				values.put(BaseDBSettings.TbFormsColumn.FM_app_status.name(), "D");//表單已通報不允許存取
				updateFormsRows(values, null, null);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * <li>名稱:saveFormDataQuery
	 * <li>說明:儲存表單資料資訊
	 * 有存在則更新，不存在則新增
	 * 最後再更新待上傳附檔狀態
	 * <li>參數:ItemFormData
	 * <li>傳回值:boolean
	 */
	public synchronized boolean saveFormDataQuery(ItemFormData item, String form_sn, String form_id) {
		boolean result = true;
		//(資料庫溝通)::::開始:::::
		if (item != null) {
			database.beginTransaction();
			try {
				insertFormData(database, item);
				//將該form_sn之前新增的附件檔設定為已上傳
				markFormAttachUploaded(database, form_sn, form_id);
				database.setTransactionSuccessful();
			} catch (Exception ex) {
				result = false;
			} finally {
				database.endTransaction();
			}
		}
		//(資料庫溝通)::::結束:::::
		return result;
	}

	/**
	 * This runs only when the database file is first created. Tables added later must also be
	 * handled when an existing database is opened or upgraded.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createAnnouncementTable(db);//公告欄
		createSurveyTable(db);//調查問卷
		createMTaskTable(db);//公文
		createTaskMasterTable(db);//派工單主檔
		createTaskCustinfoTable(db);//派工單客戶端資訊
		createTaskTraceNoteTable(db);//派工單簽核明細
		createTaskNoteAttachTable(db);//派工單簽核明細附件下載目錄檔
		createNoteCacheTable(db);//簽核及公文暫存檔
		createAidTextTable(db);//快捷文字
		createTaskAlarmTable(db);//勤前提醒
		createJobFormsTable(db);//工作包內表單
		createFormsTable(db);//表單本體
		createFormsDataTable(db);//表單資料
		createFormsAttachTable(db);//表單附件

		createTaskSortTable(db);//任務排序重檔
		createKeywordTable(db);//搜尋關鍵字

		createBaseCodeTable(db);//建立基本代碼檔

		createPushMessageTable(db);//訊息推播測試訊息主檔

		createAttendWarnTable(db);//員工簽到退資訊
		createJobAddDefaultTable(db);//工作包-預設加附工作包
		createAttachFileTable(db);//附件檔

		createFormDbTable(db);//依表單所產生的SQLite Table
		createDbVersionTable(db);//資料庫版本歷史檔

		//設備維保
		createTaskEquinfoTable(db);//派工單設備資訊
		createAtdWarnTable(db);//人員出勤異常提醒
		createAlarmSysDataTable(db);//24小時內智能火災警報記錄
		createAlarmDetailDataTable(db);//智能火災警報詳細記錄

		createJobTemplateTable(db); //版本過期提醒
		//線上填單
		createPiFormsDataTable(db);//維修廠商線上填單主檔
		//人員路徑
		createPiRouteTable(db);//書圖軌跡相關資料
		createPiLocTable(db);//定位資料
	}


    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Columns can only be added on a writable connection, so a read-only open skips the
        // tb_task_custinfo check.
        if (!db.isReadOnly()) {
            // 檢查 tb_task_custinfo 是否為舊版本
            addRelationCustcodeColumns(db);
        }
    }

	@Override

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		
		// The message mentions destroying data, but that happens only in the default branch. Known
		// versions are upgraded in place.
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		// Ready stays false until case 46 is reached, so it is true only once the whole chain has
		// been walked.
		Ready = false;
		// The switch starts at the version on disk, not the target. The field's starting value is
		// replaced before any step runs.
		DatabaseVersion = oldVersion;

		// Nothing runs when the versions are equal.
		if (oldVersion < newVersion) {
		// All steps share one transaction, so a partly applied chain is committed only when it
		// reaches case 46.
		db.beginTransaction();
		// Each case falls through, so every later upgrade step runs as well
		switch (DatabaseVersion) {

			case 1: {
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_contact.name()
						+ " text");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_creator
								.name() + " text");
			}

			case 2: {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_forms_attach" + " ("
						+ BaseDBSettings.TbFormsAttachColumn.FA_file_id.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_form_id.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_att_path.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_att_url.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_att_thumbnail
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_att_desc.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_app_is_download
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_app_is_download_tb
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbFormsAttachColumn.FA_app_imagesize
								.name()
						+ " TEXT, primary key( "
						+ BaseDBSettings.TbFormsAttachColumn.FA_file_id.name()
						+ "));");
			}

			case 3: {
				// The primary key is the pair (date, job_sn), so one job can hold one sort entry
				// per date.
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_task_sort" + " ("
						+ BaseDBSettings.TbTaskSortColumn.TS_date.name()
						+ " TEXT, "
						+ BaseDBSettings.TbTaskSortColumn.TS_job_sn.name()
						+ " TEXT, "
						+ BaseDBSettings.TbTaskSortColumn.TS_sort_id.name()
						+ " INTEGER, primary key( "
						+ BaseDBSettings.TbTaskSortColumn.TS_date.name() + ", "
						+ BaseDBSettings.TbTaskSortColumn.TS_job_sn.name()
						+ "));");
			}
			case 4: {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_keyword_data" + " ("
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_id.name()
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_type.name()
						+ " TEXT, "
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_text.name()
						+ " TEXT, "
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_datetime
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbKeywordColumn.KW_keyword_count
								.name() + " INTEGER); ");
				
				db.execSQL("ALTER TABLE tb_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsColumn.FM_order_num.name() + " Integer");
				db.execSQL("ALTER TABLE tb_aid_text"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbAidTextColumn.AT_favorite.name() + " text");
				db.execSQL("ALTER TABLE tb_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsColumn.FM_fillable.name() + " text");
                db.execSQL("ALTER TABLE tb_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsColumn.FM_readable.name() + " text");
			}
			case 5: {
				// This fills the AT_favorite and FM_fillable columns added in case 4. Rows that
				// were null get 'N' and 'Y'; rows that already hold a value keep it.
				db.execSQL("Update "
						+ "tb_aid_text"
						+ " Set "
						+ BaseDBSettings.TbAidTextColumn.AT_favorite.name()
						+ "='N' Where "
						+ BaseDBSettings.TbAidTextColumn.AT_favorite.name()
						+ " is null");	
				db.execSQL("Update "
						+ "tb_forms"
						+ " Set "
						+ BaseDBSettings.TbFormsColumn.FM_fillable.name()
						+ "='Y' Where "
						+ BaseDBSettings.TbFormsColumn.FM_fillable.name()
						+ " is null");
			}
			case 6: {
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_my_opt_form_count
								.name() + " Integer default 0");
			}

			case 7: {
				// The key is (code_type, code_key). code_sort defaults to 9999 when it is not
				// given.
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_basecode" + " ("
						+ BaseDBSettings.TbBasecodeColumn.BC_code_type.name()
						+ " TEXT, "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_key.name()
						+ " TEXT, "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_name.name()
						+ " TEXT, "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_sort.name()
						+ " INTEGER default 9999, "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_mark.name()
						+ " TEXT, primary key( "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_type.name()
						+ ", "
						+ BaseDBSettings.TbBasecodeColumn.BC_code_key.name()
						+ "));");
				
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_sn.name()
								+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_proc_status_desc.name()
								+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_tracenote"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_sn.name()
								+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_tracenote"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskTracenoteColumn.TT_job_proc_status_desc.name()
								+ " TEXT default ''");
				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_job_modify.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_app_is_send.name()
						+ " TEXT default ''");
				
				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_job_proc_status_sn.name()
						+ " TEXT default ''");

				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_job_proc_status_desc.name()
						+ " TEXT default ''");

				db.execSQL("ALTER TABLE tb_task_noteattach"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskNoteattachColumn.NA_app_orderby.name()
						+ " Integer default 0");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_creator_id.name()
						+ " TEXT");
			}

			case 8 : {
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_sales_name.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_taxid.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_tel.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_fax.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_address.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_bill_address.name()
						+ " TEXT default ''");
			}
			case 9 : {
				db.execSQL("ALTER TABLE tb_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsColumn.FM_bpm_flow_id.name()
                        + " Integer default -1");
				db.execSQL("ALTER TABLE tb_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsColumn.FM_form_category_name.name()
                        + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsColumn.FM_required_assign_agent.name()
                        + " TEXT default 'N'");
                db.execSQL("ALTER TABLE tb_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsColumn.FM_required_assign_nodes.name()
                        + " TEXT default ''");

                db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_app_isSendFail.name()
						+ " TEXT default 'N'");
				db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_bpm_flow_id.name()
						+ " INTEGER default -1");
				db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_reply_code.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_assign_data.name()
						+ " TEXT default ''");

				// This runs after FD_job_sn and FD_reply_code are added above. For rows of type
				// 'J' it copies form_sn into job_sn; for rows of type 'N' it copies form_sn into
				// reply_code. Rows of any other type keep the '' default.
				db.execSQL("Update "
						+ "tb_forms_data"
						+ " Set "
						+ BaseDBSettings.TbFormsDataColumn.FD_job_sn.name()
						+ "="
						+ BaseDBSettings.TbFormsDataColumn.FD_form_sn.name()
						+ " Where "
						+ BaseDBSettings.TbFormsDataColumn.FD_form_type.name()
						+ " = 'J'");
				db.execSQL("Update "
						+ "tb_forms_data"
						+ " Set "
						+ BaseDBSettings.TbFormsDataColumn.FD_reply_code.name()
						+ "="
						+ BaseDBSettings.TbFormsDataColumn.FD_form_sn.name()
						+ " Where "
						+ BaseDBSettings.TbFormsDataColumn.FD_form_type.name()
						+ " = 'N'");

				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name()
						+ " TEXT default 'N'");
				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name()
						+ " INTEGER default -1");
				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_reply_code.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_assign_data.name()
						+ " TEXT default ''");
			}
			case 10 : {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_push_message" + " ("
						+ BaseDBSettings.TbPushMessageColumn.PM_uuid.name()
						+ " TEXT, "
						+ BaseDBSettings.TbPushMessageColumn.PM_type.name()
						+ " TEXT, "
						+ BaseDBSettings.TbPushMessageColumn.PM_message.name()
						+ " TEXT, "
						+ BaseDBSettings.TbPushMessageColumn.PM_receive_dt.name()
						+ " TEXT, primary key("
						+ BaseDBSettings.TbPushMessageColumn.PM_uuid.name()
						+ "));");
			}
			case 11: {
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_phones.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_custinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskCustinfoColumn.TC_cust_email.name()
						+ " TEXT default ''");

				db.execSQL("ALTER TABLE tb_task_tracenote"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskTracenoteColumn.TT_job_status_code.name()
						+ " TEXT default ''");

				db.execSQL("ALTER TABLE "
						+ "tb_note_cache"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbNoteCacheColumn.NC_job_status_code.name()
						+ " TEXT default ''");

				// This uses IF NOT EXISTS, so the step adds no index if one with this name is
				// already present.
				db.execSQL("CREATE INDEX IF NOT EXISTS tb_task_alarm_idx1 ON "
					     + "tb_task_alarm"
					     + " ("
					     + BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name()
					     + ") ");
			}
			case 12: {
				db.execSQL("ALTER TABLE tb_job_forms"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbJobFormsColumn.JF_calc_info.name()
						+ " TEXT default ''");

                db.execSQL("ALTER TABLE tb_forms_data"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbFormsDataColumn.FD_calc_info.name()
						+ " TEXT default ''");

				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_attend_warn" + " ("
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name()
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status
								.name()
						+ " TEXT, "
						+ BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name()
						+ " TEXT);");
			}

			case 13: {
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_job_add_default" + " ("
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_ver_id.name()
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_ver_name.name()
						+ " TEXT, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_create_dttm.name()
						+ " TEXT, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_modify_dttm.name()
						+ " TEXT, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_is_default.name()
						+ " Integer default 0, "
						+ BaseDBSettings.TbJobAddDefaultColumn.JD_data.name()
						+ " TEXT);");

			}

			case 14: {
			    db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_job_flowforms.name()
                        + " TEXT default ''");

			}

            case 15: {
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_attachfile" + " ("
                        + BaseDBSettings.TbAttachfileColumn.AF_file_id.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_name.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_size.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_att_url.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_att_desc.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name()
                        + " Integer default 0, "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_time.name()
                        + " TEXT, primary key( "
                        + BaseDBSettings.TbAttachfileColumn.AF_file_id.name()
                        + "));");
            }
			case 16: {
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_job_forms_uploaded.name()
						+ " TEXT default ''");
			}

			case 17: {
				db.execSQL("ALTER TABLE tb_announcement"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbAnnouncementColumn.AN_attachment.name()
						+ " TEXT default ''");
			}
			case 18: {
				// These columns extend tb_attachfile, which is created in case 15.
				db.execSQL("ALTER TABLE tb_attachfile"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_attachfile"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_m_task"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbMTaskColumn.TA_is_retrive_form_pdf
								.name() + " TEXT default ''");
				// Only tb_m_task rows whose title exactly equals this literal get 'Y'. All other
				// rows keep the '' default.
				db.execSQL("Update "
						+ "tb_m_task"
						+ " Set "
						+ BaseDBSettings.TbMTaskColumn.TA_is_retrive_form_pdf
								.name()
						+ "='Y' Where "
						+ BaseDBSettings.TbMTaskColumn.TA_title.name()
						+ " = '訂單結案通知'");
			}
            case 19: {
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_form_db" + " ("
                        + BaseDBSettings.TbFormDbColumn.DB_form_id.name()
                        + " TEXT, "
                        + BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name()
                        + " TEXT, "
                        + BaseDBSettings.TbFormDbColumn.DB_form_name.name()
                        + " TEXT, "
                        + BaseDBSettings.TbFormDbColumn.DB_update_time.name()
                        + " TEXT, "
                        + BaseDBSettings.TbFormDbColumn.DB_status.name()
                        + " TEXT, primary key( "
                        + BaseDBSettings.TbFormDbColumn.DB_form_id.name()
                        + ", "
                        + BaseDBSettings.TbFormDbColumn.DB_db_extend_id.name()
                        + "));");

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_db_version" + " ("
                        + BaseDBSettings.TbDbVersionColumn.DV_db_extend_id
                                .name() + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_db_ver.name()
                        + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_db_ver_new
                                .name() + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_update_time.name()
                        + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_update_status
                                .name() + " TEXT, "
                        + BaseDBSettings.TbDbVersionColumn.DV_err_msg.name()
                        + " TEXT, primary key( "
                        + BaseDBSettings.TbDbVersionColumn.DV_db_extend_id
                                .name() + "));");
            }

            case 20: {
                // This clears FM_modify_dttm on every tb_forms row, with no filter.
                db.execSQL("Update tb_forms"
						+ " Set "
						+ BaseDBSettings.TbFormsColumn.FM_modify_dttm.name()
						+ "=''");
			}
            case 21: {
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_equ_code.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_equ_id.name()
						+ " TEXT default ''");
				db.execSQL("ALTER TABLE tb_task_master"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskMasterColumn.TM_equ_name.name()
						+ " TEXT default ''");

				// The key is (equ_code, extend_item_id). TE_itemsn defaults to 9999.
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ "tb_task_equinfo" + " ("
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code.name()
						+ " TEXT, "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_id
								.name() + " TEXT, "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_title.name()
						+ " TEXT default '', "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_value.name()
						+ " TEXT default '', "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_itemsn.name()
						+ " Integer default 9999, primary key( "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_equ_code
								.name() + ", "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_id
								.name() + "));");
			}
            case 22: {
				// This adds a column to tb_task_equinfo, so it depends on the table created in
				// case 21.
				db.execSQL("ALTER TABLE tb_task_equinfo"
						+ " ADD COLUMN "
						+ BaseDBSettings.TbTaskEquinfoColumn.TE_extend_item_type
								.name() + " TEXT default ''");
			}
            case 23: {
                db.execSQL("ALTER TABLE "
                        + "tb_task_tracenote"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskTracenoteColumn.TT_punch_distance
                                .name() + " TEXT default ''");
            }
            case 24: {
                // tb_atd_warn reuses the TbAttendWarnColumn names, so it has the same columns as
                // tb_attend_warn from case 12. Case 30 later adds two columns to it.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_atd_warn" + " ("
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_id.name()
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status
                                .name() + " TEXT, "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status
                                .name() + " TEXT);");
            }
            case 25: {
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_has_renew_relation
                                .name() + " TEXT default ''");
            }
            case 26: {
            	db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_contract_id
                                .name() + " TEXT default ''");
            	db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_contract_code
                                .name() + " TEXT default ''");
            }
            case 27: {
                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_type.name()
                        + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name()
                        + " TEXT default 'N'");
                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_my_favorite.name()
                        + " TEXT default ''");

            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_type
                        .name() + " TEXT default ''");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_form_id
                        .name() + " TEXT default ''");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_form_name
                        .name() + " TEXT default ''");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_doc_id
                        .name() + " INTEGER default 0");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_delegate_for_user_sn
                        .name() + " INTEGER default 0");
            	db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_app_flag_my_favorite
                        .name() + " TEXT default ''");
            }
            case 28: {
                // The primary key is AS_timestamp, so a second row with the same timestamp fails
                // to insert.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_alarm_sys_data" + " ("
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name()
                        + " TEXT default '0', "
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_datetime.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_status.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_alarmid.name()
                        + " INTEGER,primary key( "
                        + BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp
                        .name() + "));");
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_alarm_detail_data" + " ("
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_id
                        .name() + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name()
                        + " TEXT default '0', "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_message.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_param.name()
                        + " TEXT, "
                        + BaseDBSettings.TbAlarmDetailDataColumn.AD_push_status.name()
                        + " TEXT default 'N');");
            }
            case 29: {
                // This turns the '' values left by older rows into 'N'. Rows added in case 27
                // already default to 'N'.
                db.execSQL("Update tb_announcement"
                        + " Set "
                        + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name()
                        + "='N' Where "
                        + BaseDBSettings.TbAnnouncementColumn.AN_app_flag_sticky_message.name()
                        + " = ''");
            }
            case 30: {
                // This targets tb_atd_warn, which is created in case 24, not tb_attend_warn.
                db.execSQL("ALTER TABLE tb_atd_warn"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time
                                .name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_atd_warn"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time
                                .name() + " TEXT default ''");
            }
            case 31: {
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_rm_start_date
                                .name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_rm_end_date
                                .name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_rm_period.name()
                        + " TEXT default ''");
            }
            case 32: {
                db.execSQL("ALTER TABLE tb_task_master"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_contract_name
                                .name() + " TEXT default ''");
            }
            case 33: {
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_job_template" + " ("
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_id.name()
                        + " TEXT, "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_name.name()
                        + " TEXT, "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name()
                        + " TEXT, "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_info.name()
                        + " TEXT, "
                        + BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name()
                        + " TEXT, primary key( "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_id.name()
                        + "));");
            }
            case 34: {
                db.execSQL("ALTER TABLE tb_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsColumn.FM_form_attrs.name() +
                        " TEXT default ''");
            }
            case 35: {
                db.execSQL("ALTER TABLE tb_job_forms"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name()
                        + " TEXT default ''");

                db.execSQL("ALTER TABLE tb_forms_data"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbFormsDataColumn.FD_modify_dttm.name()
                        + " TEXT default ''");
            }
            case 36: {
                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_can_close.name() + " TEXT default ''");
            }
            case 37: {
                db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_event_trigger.name()
                        + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_m_task"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbMTaskColumn.TA_target_id.name()
                        + " TEXT default ''");
            }
            case 38: {
                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_priority.name() + " INTEGER default 0");
            }
            case 39: {
                // This adds a column to tb_job_template, so it depends on the table created in
                // case 33.
                db.execSQL("ALTER TABLE tb_job_template"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name()
                        + " TEXT default 'N'");
            }
            case 40: {
                // These columns extend tb_db_version, which is created in case 19.
                db.execSQL("ALTER TABLE tb_db_version" + " ADD COLUMN "
                        + BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm.name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_db_version" + " ADD COLUMN "
                        + BaseDBSettings.TbDbVersionColumn.DV_last_sync_dttm_new.name() + " TEXT default ''");
                db.execSQL("ALTER TABLE tb_db_version" + " ADD COLUMN "
                        + BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name() + " TEXT default ''");
            }
            case 41: {
                // The primary key is form_sn alone. The bpm_flow_id, isSendFail and reply_code
                // defaults match those added to tb_forms_data in case 9.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + "tb_pi_forms_data" + " ("
                        + BaseDBSettings.TbPiFormsDataColumn.PD_form_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_form_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_user_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_user_name.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_dttm.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_form_type.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_required.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_default_value.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_app_value.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_app_isFinish.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_app_status.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_job_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_bpm_flow_id.name() + " INTEGER default -1,"
                        + BaseDBSettings.TbPiFormsDataColumn.PD_app_isSendFail.name() + " TEXT default 'N',"
                        + BaseDBSettings.TbPiFormsDataColumn.PD_reply_code.name()+ " TEXT default '', "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_assign_data.name()+ " TEXT default '', "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_calc_info.name()+ " TEXT default '', "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_modify_dttm.name()+ " TEXT default '', "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_trace_sn.name()+ " TEXT default '', primary key( "
                        + BaseDBSettings.TbPiFormsDataColumn.PD_form_sn.name() + "));");

                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_pi_route" + " ("
                        + BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_name.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_type.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_desc.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_is_check_route.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_is_patrol_order.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_form_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_form_name.name() + " TEXT, primary key( "
                        + BaseDBSettings.TbPiRouteColumn.PR_job_sn.name() + ", "
                        + BaseDBSettings.TbPiRouteColumn.PR_pi_route_sn.name() + "));");

                // A location row is keyed by job, route and list serial together.
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + "tb_pi_loc" + " ("
                        + BaseDBSettings.TbPiLocColumn.PL_job_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_name.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_id.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_type.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_desc.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_tag.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_form_replyid.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_dttm.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_user_sn.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_reply_user_name.name() + " TEXT, "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_loc_index.name() + " INTEGER default -1,primary key( "
                        + BaseDBSettings.TbPiLocColumn.PL_job_sn.name() + ", "
                        + BaseDBSettings.TbPiLocColumn.PL_pi_route_sn.name() + ", "
                        + BaseDBSettings.TbPiLocColumn.PL_job_pi_list_sn.name() + "));");

                db.execSQL("ALTER TABLE "
                        + "tb_task_tracenote" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskTracenoteColumn.TT_punch_pi_loc.name() + " TEXT default '' ");
            }
            case 42: {
                db.execSQL("ALTER TABLE "
                        + "tb_task_tracenote"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskTracenoteColumn.TT_device_info
                                .name() + " TEXT default '' ");
            }
            case 43: {
                db.execSQL("ALTER TABLE "
                        + "tb_task_tracenote"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbTaskTracenoteColumn.TT_punch_timezone
                                .name() + " TEXT default '' ");

                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name() + " INTEGER default 0");
                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name()+ " INTEGER default 0");
                db.execSQL("ALTER TABLE tb_task_master" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name()+ " INTEGER default 0");
            }
            case 44: {

                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_msg_timezone.name() + " TEXT default '8'");

                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + " TEXT default ''");

                db.execSQL("ALTER TABLE tb_announcement"
                        + " ADD COLUMN "
                        + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name() + " TEXT default ''");

                // This assumes the stored local times are UTC+8, which matches the '8' default
                // given to AN_msg_timezone above. For example, a publish time of 10:00:00 becomes
                // 02:00:00. SQLite's datetime() yields NULL for text it cannot parse.
                db.execSQL("UPDATE tb_announcement" + " SET "
                        + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm_utc.name() + "=datetime("
                        + BaseDBSettings.TbAnnouncementColumn.AN_publish_dttm.name() + ", '-8 hours')");

                // Off-shelf times are copied as-is, with no hour shift, unlike the publish times
                // above.
                db.execSQL("UPDATE tb_announcement" + " SET "
                        + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm_utc.name()
                        + "=" + BaseDBSettings.TbAnnouncementColumn.AN_offshelf_dttm.name());

                // These settings go through AppMain rather than through db, so they are outside
                // the SQLite transaction begun above.
                AppMain appMain = (AppMain) context.getApplicationContext();
                // This resets the saved announcement update time to an empty string.
                appMain.setParam(AppUtility.ParamKey.update_tb_announcement_time_save,
                        "", true, false);

                db.execSQL("ALTER TABLE tb_task_custinfo" + " ADD COLUMN "
                        + BaseDBSettings.TbTaskCustinfoColumn.TC_cust_mobilephone.name() + " TEXT default ''");
                // This stores "U" for the customer mobile phone setting, alongside the column
                // added just above.
                appMain.setParam(AppUtility.ParamKey.job_show_cust_mobilephone_pre_save,
                        "U", true, false);
            }

            case 45: {
                // The version 45 step is done in a separate method that works on the same db and
                // transaction.
                addRelationCustcodeColumns(db);
            }

            case 46: {
                // The transaction is marked successful only here, so endTransaction commits only
                // when the switch has run every step through to this case. When adding version 47,
                // put its case before this one so it still falls through to the commit.
                db.setTransactionSuccessful();
                Ready = true;
                break;
            }

            // Unknown old version: drop every table and rebuild the database
            default: {
				// If the version on disk matches no case, every table is dropped and onCreate
				// rebuilds the schema from scratch, so all local data is lost. A table added later
				// must be added to this list too, or it survives the rebuild.
				db.execSQL("DROP TABLE IF EXISTS tb_announcement");
				db.execSQL("DROP TABLE IF EXISTS tb_survey");
				db.execSQL("DROP TABLE IF EXISTS tb_m_task");
				db.execSQL("DROP TABLE IF EXISTS tb_task_master");
				db.execSQL("DROP TABLE IF EXISTS tb_task_custinfo");
				db.execSQL("DROP TABLE IF EXISTS tb_task_tracenote");
				db.execSQL("DROP TABLE IF EXISTS tb_task_noteattach");
				db.execSQL("DROP TABLE IF EXISTS tb_note_cache");
				db.execSQL("DROP TABLE IF EXISTS tb_aid_text");
				db.execSQL("DROP TABLE IF EXISTS tb_task_alarm");
				db.execSQL("DROP TABLE IF EXISTS tb_job_forms");
				db.execSQL("DROP TABLE IF EXISTS tb_forms");
				db.execSQL("DROP TABLE IF EXISTS tb_forms_data");
				db.execSQL("DROP TABLE IF EXISTS tb_forms_attach");
				db.execSQL("DROP TABLE IF EXISTS tb_task_sort");
				db.execSQL("DROP TABLE IF EXISTS tb_keyword_data");
				db.execSQL("DROP TABLE IF EXISTS tb_basecode");
				db.execSQL("DROP TABLE IF EXISTS tb_push_message");
				db.execSQL("DROP TABLE IF EXISTS tb_attend_warn");
				db.execSQL("DROP TABLE IF EXISTS tb_job_add_default");
                db.execSQL("DROP TABLE IF EXISTS tb_attachfile");
                db.execSQL("DROP TABLE IF EXISTS tb_form_db");
                db.execSQL("DROP TABLE IF EXISTS tb_db_version");
				db.execSQL("DROP TABLE IF EXISTS tb_task_equinfo");
				db.execSQL("DROP TABLE IF EXISTS tb_atd_warn");
                db.execSQL("DROP TABLE IF EXISTS tb_alarm_sys_data");
                db.execSQL("DROP TABLE IF EXISTS tb_alarm_detail_data");
                db.execSQL("DROP TABLE IF EXISTS tb_job_template");
                db.execSQL("DROP TABLE IF EXISTS tb_pi_forms_data");
                db.execSQL("DROP TABLE IF EXISTS tb_pi_route");
                db.execSQL("DROP TABLE IF EXISTS tb_pi_loc");
				// onCreate is called on the same db, inside the transaction opened above.
				onCreate(db);
				break;
			}
		}
		db.endTransaction();
		}
	}

    public void insertAttendWarn(SQLiteDatabase dbInsert,
                                 ItemAttendClockRemind items) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(),
                items.getData_id());
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_group_timezone.name(),
                items.getGroup_timezone());
        // Strips the ISO 8601 "T" separator and "Z" suffix, e.g. "2020-01-02T08:30:00Z" becomes
        // "2020-01-02 08:30:00". A null time throws here.
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name(),
                items.getWorking_time_utc().replace("T", " ").replace("Z", ""));
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_time_utc.name(),
                items.getOff_time_utc().replace("T", " ").replace("Z", ""));
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(),
                items.getWorking_status());
        contentValues.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_off_status.name(),
                items.getOff_status());

        dbInsert.insert("tb_attend_warn", null, contentValues);
    }

    public int deleteAtdWarn(String where, String[] whereArgs) {
        return database.delete("tb_atd_warn", where, whereArgs);
    }

    public int deleteTaskSort(SQLiteDatabase dbDelete,
                              String jobsn) {
        int recordCount;
        String where = null;
        String[] whereArgs = null;
        // A null jobsn means no where clause, which deletes every row in tb_task_sort. The value
        // is matched against the TS_date column.
        if (jobsn!=null) {
            where = BaseDBSettings.TbTaskSortColumn.TS_date.name() + "=?";
            whereArgs = new String[]{jobsn};
        }

        // A null dbDelete falls back to the helper's own database.
        if (dbDelete == null)
            recordCount = database.delete("tb_task_sort", where,
                    whereArgs);
        else
            recordCount = dbDelete.delete("tb_task_sort", where,
                    whereArgs);
        return recordCount;
    }

    public ItemSurvey getSurvey(String msg_id) {
        ItemSurvey item = null;
        String where = BaseDBSettings.TbSurveyColumn.SV_msg_id.name()+"=?";
        Cursor cursor =  querySurveys(where, new String[]{msg_id}, null, null, null);
        // Only the first matching row is read; columns are taken by position in the order
        // querySurveys returns them. Returns null when nothing matches.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = new ItemSurvey();
            item.setMsg_id (cursor.getString(0));
            item.setSurvey(ItemSurveyTopic.convStringToList(cursor.getString(1)));
            item.setUpdate_dt(cursor.getString(2));
        }
        cursor.close();
        return item;
    }

    public boolean isDbVersionWaiting(String form_use_id) {
        boolean result;
        String where = BaseDBSettings.TbDbVersionColumn.DV_update_status.name()+" = ?";
        ArrayList wheres = new ArrayList<>();
        String args[];
        // An empty id checks for any waiting row in the whole table. Otherwise only that form's
        // extend ids are checked, and a form with none returns false without querying.
        if (AppUtility.isEmptyString(form_use_id))
            args = new String[]{ItemAppExtendDB.emUpdateStatus.WaitChange.getCode()};
        else {
            ItemAppFormUseDB db = getFormUseDb(form_use_id);
            if ( (db == null) || (db.getDb_extend_id()==null) || (db.getDb_extend_id().size() <= 0))
                return false;

            // Slot 0 holds the status; the extend ids follow. For 3 ids the clause ends in "in
            // (?,?,?)" with 4 args.
            args = new String[db.getDb_extend_id().size()+1];
            args[0] = ItemAppExtendDB.emUpdateStatus.WaitChange.getCode();

            where += " and ("+BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name()+"  in (";
            for (int i=0; i<db.getDb_extend_id().size(); i++) {
                where += "?"+(i<(db.getDb_extend_id().size()-1) ? "," : "");
                args[i+1] = db.getDb_extend_id().get(i).getDb_extend_id();
            }
            where += "))";
        }

        Cursor cursor =  queryDbVersion(where, args, null, null, null);
        result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public boolean hasDownloadedDBFile(String form_use_id) { return isDbVersionWaiting(form_use_id); }

    /**
     * Checks three tables in turn and stops at the first that has pending rows for the job: trace
     * notes not yet sent, then waiting job forms, then waiting form data.
     */
    public boolean hasUnsentData(String job_sn) {
        String where, column[];
        String[] whereArgs;
        Cursor cursor;
        int recordNumber;
        boolean hasUnsent;

        // 是否有未傳回的回報訊息
        where = BaseDBSettings.TbTaskTracenoteColumn.TT_app_is_send.name() +
                "='N' " + " And " + BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() + "=? ";
        whereArgs = new String[] { job_sn };
        column = new String[] { BaseDBSettings.TbTaskTracenoteColumn.TT_job_sn.name() };
        cursor = database.query(true, "tb_task_tracenote", column,
                where, whereArgs, null, null, null, null);

        recordNumber = cursor.getCount();
        hasUnsent = recordNumber > 0;

        cursor.close();

        if (!hasUnsent) {
            // 是否有未傳回的工作表單
            where = BaseDBSettings.TbJobFormsColumn.JF_app_status.name() + "=? And " +
                    BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? ";
            whereArgs = new String[] { BaseDBSettings.FormsDataAppStatus.Wait.getCode(),
                    job_sn };
            column = new String[] { BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() };
            cursor = database.query(true, "tb_job_forms", column,
                    where, whereArgs, null, null, null, null);
            recordNumber = cursor.getCount();
            hasUnsent = recordNumber > 0;
            cursor.close();
        }

        if (!hasUnsent) {
            // 是否有未傳回的表單資料
            where = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? And " +
                    BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=? ";
            whereArgs = new String[] { BaseDBSettings.FormsDataAppStatus.Wait.getCode(),
                    job_sn };
            column = new String[] { BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() };
            cursor = database.query(true, "tb_forms_data", column,
                    where, whereArgs, null, null, null, null);
            recordNumber = cursor.getCount();
            hasUnsent = recordNumber > 0;
            cursor.close();
        }

        return hasUnsent;
    }

    public boolean hasPendingUploadData(String job_sn) { return hasUnsentData(job_sn); }
    public boolean isJobDataUploading(String job_sn) { return hasUnsentData(job_sn); }

    public void saveAlarm(ItemAppAlarmSys appAlarmSys, ItemAppAlarmDetail appAlarmDetail) {
        // Master and detail are written in one transaction, so a failure in either leaves neither
        // change committed.
        database.beginTransaction();
        try {
            boolean hasAlarmSys = existsAlarmSys(appAlarmSys);
            if (!hasAlarmSys)
                insertAlarmSys(database, appAlarmSys);

            boolean hasDetail = hasAlarmDetail(appAlarmDetail);
            if (hasDetail) {
                // The stored detail's action id is copied onto the incoming item before the
                // update, so the existing row keeps its id. If the lookup returns null, the item's
                // own id is used.
                ItemAppAlarmDetail tempDetail = getAlarmDetail(appAlarmDetail.getAction(), appAlarmDetail.getActionKey());
                if (tempDetail != null)
                    appAlarmDetail.setActionid(tempDetail.getActionid());
                updateAlarmDetail(database, appAlarmDetail);
            }
            else
                insertAlarmDetail(database, appAlarmDetail);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            TraceUtility.traceStackTrace(e);
        }
        finally {
            database.endTransaction();
        }

    }

    public boolean syncAppFileData(SQLiteDatabase db,
                                        ItemAppFormKey item_form_key,
                                        List<ItemAppFile> file_list)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncItemAppFileData");
        try {
            ContentValues cv = new ContentValues();
            // Mark-and-sweep sync: every attachment row of this form is first tagged "OLD", rows
            // present in file_list are rewritten with their own upload flag, and whatever still
            // reads "OLD" at the end is deleted. A null or empty file_list therefore removes every
            // attachment of the form.
            cv.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "OLD");
            db.update("tb_attachfile", cv,
                    BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name() + "=? and " +
                            BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name() + "=?",
                    new String[]{item_form_key.getForm_sn(),
                            item_form_key.getForm_id()});

            if (file_list!=null) {
                String where = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";
                for (int i=0; i<file_list.size(); i++) {
                    ItemAppFile item = file_list.get(i);
                    cv = new ContentValues();
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_id.name(), item.getFile_id());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_name.name(), item.getFile_name());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_size.name(), item.getFile_size());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_att_url.name(), item.getAtt_url());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_att_desc.name(), item.getAtt_desc());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_source_path.name(), item.getFile_source_path());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_cache_path.name(), item.getFile_cache_path());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_job_sn.name(), item.getFile_job_sn());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_trace_sn.name(), item.getFile_trace_sn());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), item.getApp_is_upload());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_app_orderby.name(), item.getApp_orderby());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_time.name(), item.getFile_time());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_sn.name(), item.getFile_form_sn());
                    cv.put(BaseDBSettings.TbAttachfileColumn.AF_file_form_id.name(), item.getFile_form_id());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "AF_app_is_upload="+item.getApp_is_upload());

                    // Existence is checked by file_id alone, so a file_id already stored under
                    // another form is updated and moved to this form rather than inserted twice.
                    boolean isExist = hasAttachFile(item.getFile_id());
                    if (isExist)
                        db.update("tb_attachfile", cv,
                            where, new String[]{item.getFile_id()});
                    else
                        db.insert("tb_attachfile", null, cv);
                }
            }

            // This sweep is not limited to the current form, so any "OLD" row in tb_attachfile is
            // removed, including ones tagged by an earlier sync that failed before reaching this
            // line.
            db.delete("tb_attachfile", BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name()+"=?", new String[]{"OLD"});
            return true;
        } catch (Exception e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetData.Exception");
            return false;
        }
    }

    /**
     * Job form update and attachment id change are committed together. A null itemJobForm skips
     * both and still returns true.
     */
    public synchronized boolean updateFormWithAttach(String selection,
                                                  ItemJobForm itemJobForm,
                                                  String oldFileFormId,
                                                  String newFileFormId)
    {
        boolean result = true;
        if (itemJobForm != null) {
            database.beginTransaction();
            try {
                updateJobForm(database, selection, itemJobForm);
                markAttachFileUploadedWithNewId(database, oldFileFormId, newFileFormId);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                // Any exception rolls back both writes and is reported only through the false
                // result.
                result = false;
            } finally {
                database.endTransaction();
            }
        }

        return result;
    }

    public void insertBaseCode(SQLiteDatabase dbInsert,
                               ItemAppBaseCode items) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_type.name(),
                items.getCode_type());
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_key.name(),
                items.getCode_key());
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_name.name(),
                items.getCode_name());
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_sort.name(),
                items.getCode_sort());
        contentValues.put(BaseDBSettings.TbBasecodeColumn.BC_code_mark.name(),
                items.getCode_mark());

        dbInsert.insert("tb_basecode", null, contentValues);
    }

    public int deleteAttachFile(SQLiteDatabase db,
                                String where,
                                String[] whereArgs) {
        return db.delete("tb_attachfile", where, whereArgs);
    }

    public int deleteTraceNote(String trace_sn) {
        String where = BaseDBSettings.TbTaskTracenoteColumn.TT_trace_sn.name()
                + "=?";
        return database.delete("tb_task_tracenote",
                where, new String[] { trace_sn });
    }

    public Cursor queryTaskAlarm(String selection,
                                 String[] selectionArgs,
                                 String groupBy,
                                 String having,
                                 String orderBy) {
        String[] columns = { BaseDBSettings.TbTaskAlarmColumn.AM_id.name(),
                             BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name(),
                             BaseDBSettings.TbTaskAlarmColumn.AM_job_time.name(),
                             BaseDBSettings.TbTaskAlarmColumn.AM_status.name() };
        return database.query("tb_task_alarm", columns, selection,
                              selectionArgs, groupBy, having, orderBy);
    }

    public boolean existsPushMessage(String uuid) {
        String selection = BaseDBSettings.TbPushMessageColumn.PM_uuid.name() + " = ?";
        String[] selectionArgs = new String[] { uuid };
        Cursor cursor = queryPushMessage(selection, selectionArgs, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public List getAllMsgList() {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, ".qryAllMsgListData");
        ItemMsgList ilt;

        List<ItemMsgList> listItems = new ArrayList<ItemMsgList>();
        Cursor crsList = queryAnnouncement(null, null, null, null, null);

        // Columns are read by index, so this must match the column order of queryAnnouncement.
        // Each message triggers a separate survey query.
        if (crsList.getCount() > 0) {
            crsList.moveToFirst();
            for (int i = 0; i < crsList.getCount(); i++) {
                ilt = new ItemMsgList();
                ilt.setMsg_id(crsList.getString(0));
                ilt.setType(crsList.getString(1));
                ilt.setPriority(crsList.getString(2));
                ilt.setMsg_subject(crsList.getString(3));
                ilt.setMsg_kind_id(crsList.getString(4));
                ilt.setMsg_type_name(crsList.getString(5));
                ilt.setPublish_dttm(crsList.getString(6));
                ilt.setOffshelf_dttm(crsList.getString(7));
                ilt.setPlace(ItemPlace.convStringToItem(crsList.getString(8)));
                ilt.setAllday(crsList.getString(9));
                ilt.setStart_dttm(crsList.getString(10));
                ilt.setEnd_dttm(crsList.getString(11));
                ilt.setContact(ItemContact.convStringToItem(crsList.getString(12)));
                ilt.setContent(crsList.getString(13));
                ilt.setSurvey_reply(crsList.getString(14));
                ilt.setMsg_read(crsList.getString(15));
                ilt.setIsReturn(crsList.getString(16));
                ilt.setReadReturn(crsList.getString(17));
                ilt.setAttachment(ItemAppFile.convStringToList(crsList.getString(18)));
                ilt.setApp_flag_sticky_message(crsList.getString(19));
                ilt.setApp_flag_my_favorite(crsList.getString(20));
                // The survey is loaded after the message id has been set, because the lookup uses
                // that id.
                ilt.setSurvey(getSurvey(ilt.getMsg_id()));
                ilt.setMsg_timezone(crsList.getString(21));
                ilt.setApp_publish_dttm_utc(crsList.getString(22));
                ilt.setApp_offshelf_dttm_utc(crsList.getString(23));
                listItems.add(ilt);
                crsList.moveToNext();
            }
        }
        crsList.close();
        return listItems;
    }

    public boolean saveAid(List<ItemAid> aids, ItemAid.eAidType aidType) {
        boolean result = true;
        ContentValues cv = null;
        // Favorite flags are read before server rows are deleted, so a user's favorite survives a
        // reload of the same text.
        HashMap<String, String> aidFavoriteMap = getAidTexts(aidType);
        database.beginTransaction();
        try {
            // Only server-sourced rows of this type are replaced; other sources of the same type
            // stay.
            database.delete("tb_aid_text",
                    BaseDBSettings.TbAidTextColumn.AT_from.name() + "=? and " +
                            BaseDBSettings.TbAidTextColumn.AT_type.name() + "=?",
                    new String[] { ItemAid.eAidFrom.server.name(), aidType.name() });


            // One ContentValues is reused for every row; each loop pass sets the same columns, so
            // no value carries over from the previous item.
            cv = new ContentValues();
            for (int i = 0; i < aids.size(); i++) {
                cv.put(BaseDBSettings.TbAidTextColumn.AT_from.name(), aids.get(i).getAidFrom());
                cv.put(BaseDBSettings.TbAidTextColumn.AT_type.name(), aids.get(i).getAidType());
                cv.put(BaseDBSettings.TbAidTextColumn.AT_text.name(), aids.get(i).getAidDesc());
                cv.put(BaseDBSettings.TbAidTextColumn.AT_sort.name(), aids.get(i).getAidSort());
                String favorite;
                if (aidFavoriteMap.containsKey(aids.get(i).getAidDesc()))
                    favorite = aidFavoriteMap.get(aids.get(i).getAidDesc());
                else
                    favorite = aids.get(i).getAid_favorite();
                // A missing favorite is stored as "N", never null.
                if (favorite == null)
                    favorite = "N";
                cv.put(BaseDBSettings.TbAidTextColumn.AT_favorite.name(), favorite);


                database.insert("tb_aid_text", null, cv);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // On failure the transaction rolls back, so the old server rows are kept rather than
            // left deleted.
            result = false;
        } finally {
            database.endTransaction();
        }
        return result;
    }

    public boolean syncFormAttachData(SQLiteDatabase db,
                                             ItemAppFormKey item_form_key,
                                             List<ItemFormAttach> attach_list)
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncItemFormAttachData");
        try {
            ContentValues cv = new ContentValues();
            // Same mark-and-sweep as the attachment sync, keyed here by form_sn, form_id and
            // reply_user_id together; a null or empty attach_list deletes all matching rows.
            cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), "OLD");
            db.update("tb_forms_attach", cv,
                    BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and " +
                            BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and " +
                            BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?",
                    new String[]{item_form_key.getForm_sn(),
                            item_form_key.getForm_id(),
                            item_form_key.getReply_user_id()});

            if (attach_list!=null) {
                String where = BaseDBSettings.TbFormsAttachColumn.FA_file_id.name() + "=?";
                for (int i=0; i<attach_list.size(); i++) {
                    ItemFormAttach item = attach_list.get(i);
                    cv = new ContentValues();
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_file_id.name(), item.getFile_id());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name(), item.getForm_sn());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_form_id.name(), item.getForm_id());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name(), item.getReply_user_id());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_att_url.name(), item.getAtt_url());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_att_thumbnail.name(), item.getAtt_thumbnail());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_att_desc.name(), item.getAtt_desc());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name(), item.getApp_is_upload());
                    cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_imagesize.name(), item.getApp_imagesize());

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "FA_app_is_upload="+item.getApp_is_upload());
                    boolean isExist = isFormsAttachExist(item.getFile_id());
                    if (isExist)
                        db.update("tb_forms_attach", cv,
                                where, new String[]{item.getFile_id()});
                    else {
                        cv.put(BaseDBSettings.TbFormsAttachColumn.FA_att_path.name(), item.getAtt_path());
                        cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_download.name(), item.getApp_is_download());
                        cv.put(BaseDBSettings.TbFormsAttachColumn.FA_app_is_download_tb.name(), item.getApp_is_download_tb());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "insert.content="+cv.toString());
                        db.insert("tb_forms_attach", null, cv);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "insert");
                    }
                }
            }

            // The delete matches "OLD" in the whole table, not only rows of the current form key.
            db.delete("tb_forms_attach", BaseDBSettings.TbFormsAttachColumn.FA_app_is_upload.name()+"=?", new String[]{"OLD"});
            return true;
        } catch (Exception e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "resetData.Exception");
            return false;
        }
    }

    /**
     * Same as updateFormWithAttach but for the forms-attach table; a null itemJobForm does nothing
     * and returns true.
     */
    public synchronized boolean updateFormWithFormAttach(String selection,
                                                      ItemJobForm itemJobForm,
                                                      String oldFileFormId,
                                                      String newFileFormId)
    {
        boolean result = true;
        if (itemJobForm != null) {
            database.beginTransaction();
            try {
                updateJobForm(database, selection, itemJobForm);
                markFormAttachUploaded(database, oldFileFormId, newFileFormId);
                database.setTransactionSuccessful();
            } catch (Exception e) {
                result = false;
            } finally {
                database.endTransaction();
            }
        }

        return result;
    }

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

    public boolean saveForms(List dynamicForms) { return saveDynamicForms(dynamicForms); }
    public boolean saveFormsData(List dynamicForms) { return saveDynamicForms(dynamicForms); }
    public boolean insertFormsData(List dynamicForms) { return saveDynamicForms(dynamicForms); }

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
     * Writes the answer list into the app value column of the form row the key names, through the
     * caller's db handle so it joins the caller's transaction. A key that carries a job_sn names a
     * tb_pi_forms_data row (job_sn, form_id, trace_sn, as in hasFormDataByKey); any other key names
     * a tb_forms_data row (form_sn, form_id, reply_user_id, as in isFormDataExist). Returns false
     * when no row matched.
     */
    public boolean saveFormValueList(SQLiteDatabase db, ItemAppFormKey key, List formValueList) {
        ContentValues values = new ContentValues();
        int iCount;
        if (!isEmptyString(key.getJob_sn())) {
            values.put(TbPiFormsDataColumn.PD_app_value.name(), ItemJobFormValue.convListToString(formValueList));
            iCount = db.update("tb_pi_forms_data", values,
                    TbPiFormsDataColumn.PD_job_sn.name() + "=? and " + TbPiFormsDataColumn.PD_form_id.name() + "=?"
                            + " and " + TbPiFormsDataColumn.PD_trace_sn.name() + "=? ",
                    new String[]{key.getJob_sn(), key.getForm_id(), key.getTrace_sn()});
        } else {
            values.put(TbFormsDataColumn.FD_app_value.name(), ItemJobFormValue.convListToString(formValueList));
            iCount = db.update("tb_forms_data", values,
                    TbFormsDataColumn.FD_form_sn.name() + "=? and " + TbFormsDataColumn.FD_form_id.name() + "=?  and "
                            + TbFormsDataColumn.FD_reply_user_id.name() + "=? ",
                    new String[]{key.getForm_sn(), key.getForm_id(), key.getReply_user_id()});
        }
        return iCount > 0;
    }

    /**
     * Writes the assign list into the assign data column of the form row the key names; the row
     * is chosen as in saveFormValueList. Returns false when no row matched.
     */
    public boolean saveFormAssignList(SQLiteDatabase db, ItemAppFormKey key, List formAssignList) {
        ContentValues values = new ContentValues();
        int iCount;
        if (!isEmptyString(key.getJob_sn())) {
            values.put(TbPiFormsDataColumn.PD_assign_data.name(), ItemAssign_data.convListToString(formAssignList));
            iCount = db.update("tb_pi_forms_data", values,
                    TbPiFormsDataColumn.PD_job_sn.name() + "=? and " + TbPiFormsDataColumn.PD_form_id.name() + "=?"
                            + " and " + TbPiFormsDataColumn.PD_trace_sn.name() + "=? ",
                    new String[]{key.getJob_sn(), key.getForm_id(), key.getTrace_sn()});
        } else {
            values.put(TbFormsDataColumn.FD_assign_data.name(), ItemAssign_data.convListToString(formAssignList));
            iCount = db.update("tb_forms_data", values,
                    TbFormsDataColumn.FD_form_sn.name() + "=? and " + TbFormsDataColumn.FD_form_id.name() + "=?  and "
                            + TbFormsDataColumn.FD_reply_user_id.name() + "=? ",
                    new String[]{key.getForm_sn(), key.getForm_id(), key.getReply_user_id()});
        }
        return iCount > 0;
    }

    /**
     * Writes the app value list into the tb_job_forms row of the job (the key's form_sn, as
     * saveJobForm builds it) and form id, through the caller's db handle. Returns false when no
     * row matched.
     */
    public boolean saveAppFormData(SQLiteDatabase db, ItemAppFormKey key, List listItemAppFormData) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbJobFormsColumn.JF_app_value.name(), ItemJobFormValue.convListToString(listItemAppFormData));
        int iCount = db.update("tb_job_forms", values,
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=?",
                new String[]{key.getForm_sn(), key.getForm_id()});
        return iCount > 0;
    }

    /**
     * Writes the option (default value) list into the tb_job_forms row of the job (the key's
     * form_sn) and form id, through the caller's db handle. Returns false when no row matched.
     */
    public boolean saveAppFormOpt(SQLiteDatabase db, ItemAppFormKey key, List listItemAppFormOpt) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbJobFormsColumn.JF_default_value.name(), ItemJobFormDefaultValue.convListToString(listItemAppFormOpt));
        int iCount = db.update("tb_job_forms", values,
                BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? and " + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=?",
                new String[]{key.getForm_sn(), key.getForm_id()});
        return iCount > 0;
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
        return deleteRows(strWhere, params);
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
        Cursor cursor = queryTaskMasters(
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
                                  List<ItemFlowforms> serverJobFormsAll, SQLiteDatabase db) {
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
            ItemSurvey storedSurvey = getSurvey(survey.getMsg_id());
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

    public int setJobNotifyRead(String aGuid, boolean aIsRead) { return updateMTaskRead(aGuid, aIsRead); }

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

        Cursor aidData = queryAidText(BaseDBSettings.TbAidTextColumn.AT_type.name() + "=?",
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

    public List<ItemAid> getAidList(ItemAid.eAidType aAidType) { return queryAidList(aAidType); }

	//save and update job forms  新增或更新表單
	public boolean saveJobForms(List<ItemJobForm> lstJobFormData, boolean isUpdate) {
		boolean isOK;

		// Returns true for a null or empty list, with no transaction opened.
		if (lstJobFormData == null || lstJobFormData.size() == 0) return true;
		database.beginTransaction();
		try {
			isOK = true;
			ItemJobForm job_form;
			ContentValues values;
			for (int i = 0; i < lstJobFormData.size(); i++) {
				values = new ContentValues();
				// On update, each default value's default_row is copied from its row_sn before it
				// is serialised below.
				if (isUpdate) {
					if (lstJobFormData.get(i).getDefault_value() != null) {
						for (int j = 0; j < lstJobFormData.get(i).getDefault_value().size(); j++) {
							lstJobFormData
									.get(i)
									.getDefault_value()
									.get(j)
									.setDefault_row(
											lstJobFormData.get(i)
													.getDefault_value().get(j)
													.getRow_sn());
						}
					}
				}

				boolean hasJobForm = hasJobFormForForm(lstJobFormData.get(i)
						.getJob_sn(), lstJobFormData.get(i).getForm_id());


				// The update path does not write app_value, isFinish, reply_code, assign_data,
				// calc_info or modify_dttm, so values already kept on the device for those columns
				// survive a resync. Only the insert path sets them.
				if (hasJobForm) {
					job_form = lstJobFormData.get(i);
					values.put(BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(), job_form.getJob_sn());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_form_id.name(), job_form.getForm_id());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_required.name(), job_form.getRequired());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_default_value.name(), ItemJobFormDefaultValue.convListToString(job_form.getDefault_value()));


					// The status is reset to Finish only when the job has no unsent trace note.
					// Otherwise the stored app status is left as it is.
					if(!hasUnsentTraceNote(lstJobFormData.get(i).getJob_sn())) {
						values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
					}
					// A bpm_flow_id of -1 marks a form added by hand. Its flow id is written only
					// while it has no app values, so a hand-added form that already holds input
					// keeps its stored flow id.
					if (lstJobFormData.get(i).getBpm_flow_id() == -1) {
						//手動新增的表單 不更新
						if (job_form.getApp_value()==null || job_form.getApp_value().size()==0)
							values.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), job_form.getBpm_flow_id());

					} else {    //非手動新增的表單
						values.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), job_form.getBpm_flow_id());
					}
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), job_form.getApp_isSendFail());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name(), job_form.getRelation_custcode());

					String strWhere = BaseDBSettings.TbJobFormsColumn.JF_job_sn.name() + "=? " +
							"and " + BaseDBSettings.TbJobFormsColumn.JF_form_id.name() + "=? ";
					String[] strValue = {job_form.getJob_sn(), job_form.getForm_id()};

					database.update("tb_job_forms", values, strWhere, strValue);

				} else {
					job_form = lstJobFormData.get(i);
					values.put(BaseDBSettings.TbJobFormsColumn.JF_job_sn.name(), job_form.getJob_sn());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_form_id.name(), job_form.getForm_id());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_required.name(), job_form.getRequired());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_default_value.name(), ItemJobFormDefaultValue.convListToString(job_form.getDefault_value()));
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_value.name(), ItemJobFormValue.convListToString(job_form.getApp_value()));
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_status.name(), BaseDBSettings.FormsDataAppStatus.Finish.getCode());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isFinish.name(), job_form.getIsFinish());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_bpm_flow_id.name(), job_form.getBpm_flow_id());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_app_isSendFail.name(), job_form.getApp_isSendFail());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_reply_code.name(), job_form.getReply_code());
					values.put(BaseDBSettings.TbJobFormsColumn.JF_assign_data.name(), ItemAssign_data.convListToString(job_form.getAssign_data()));
					values.put(BaseDBSettings.TbJobFormsColumn.JF_calc_info.name(), ItemCalcInfo.convItemToString(job_form.getCalc_info()));
					values.put(BaseDBSettings.TbJobFormsColumn.JF_modify_dttm.name(), job_form.getForm_modify_dttm());

					values.put(BaseDBSettings.TbJobFormsColumn.JF_relation_custcode.name(), job_form.getRelation_custcode());
					database.insert("tb_job_forms", null, values);

				}
				// Adds a tb_form row for any form id that is not yet known, so every saved job
				// form has a matching form record, inside the same transaction.
				if (!isFormExist(null, lstJobFormData.get(i).getForm_id()))
					insertForm(null, lstJobFormData.get(i).getForm_id(), "",
							null, lstJobFormData.get(i)
									.getForm_category_name(), "Y", lstJobFormData.get(i).getBpm_flow_id());

			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			isOK = false;
		} finally {
			database.endTransaction();
		}
		return isOK;
	}

	public boolean saveJobsFormInfo(List<ItemJobForm> lstJobFormData, boolean isUpdate) { return saveJobForms(lstJobFormData, isUpdate); }

	//設定自動輸入參數
	public boolean replaceFormDbs(ItemAppFormUseDB itemDb) {
		String strWhere;
		String[] strValue;
		boolean isOK = false;
		database.beginTransaction();
		try {
			// The earlier set is read before the upserts, so the delete pass compares against what
			// was stored before this call.
			ItemAppFormUseDB itemOrgDb = getFormUseDb(itemDb.getForm_id());
			for (ItemAppExtendDB itemDbExtend : itemDb.getDb_extend_id()) {
				if (hasFormDb(itemDb.getForm_id(), itemDbExtend.getDb_extend_id()))
					updateFormDbRecord(database, itemDb, itemDbExtend.getDb_extend_id());
				else
					insertFormDb(database, itemDb, itemDbExtend.getDb_extend_id());
			}
			if (itemOrgDb != null) {
				strWhere = TbFormDbColumn.DB_form_id.name() + " = ?  and "
						+ TbFormDbColumn.DB_db_extend_id.name() + " = ? ";
				for (ItemAppExtendDB itemOrgDbExtend : itemOrgDb.getDb_extend_id()) {
					boolean isFormDbExtendDeleted = true;

					for (ItemAppExtendDB itemDbExtend : itemDb.getDb_extend_id()) {
						// Matching ignores case, so an id that differs only in case counts as kept
						// and is not deleted.
						if (itemDbExtend.getDb_extend_id().equalsIgnoreCase(itemOrgDbExtend.getDb_extend_id())) {
							isFormDbExtendDeleted = false;
							break;
						}
					}
					if (isFormDbExtendDeleted) {
						strValue = new String[]{itemOrgDb.getForm_id(), itemOrgDbExtend.getDb_extend_id()};
						deleteFormDb(database, strWhere, strValue);
					}
				}
			}
			isOK = true;
			database.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			database.endTransaction();
		}
		return isOK;
	}

	/**
	 * The form-data update and the marking of attachments share one transaction, so both happen or
	 * neither does. A null itemFormData does nothing and returns true.
	 */
	public synchronized boolean saveFormData2(ItemFormData itemFormData, String job_sn, String form_id) {
		boolean isOK = true;

		if (itemFormData != null) {
			database.beginTransaction();
			try {
				updatePiFormData(database, itemFormData);
				markAttachFileUploadedWithNewId(database, job_sn, form_id);
				database.setTransactionSuccessful();
			} catch (Exception ex) {
				isOK = false;
			} finally {
				database.endTransaction();
			}
		}
		return isOK;
	}


	/**
	 * Uses the connection passed in rather than the field, so it can join a transaction the caller
	 * already holds. A failure returns false, but it does not abort that outer transaction.
	 */
	public boolean insertFormDb(SQLiteDatabase database, ItemAppFormUseDB itemDb, String aDBExtendId) {
		ContentValues values;

		values = new ContentValues();
		try {
			values.put(TbFormDbColumn.DB_form_id.name(), itemDb.getForm_id());
			values.put(TbFormDbColumn.DB_db_extend_id.name(), aDBExtendId);
			values.put(TbFormDbColumn.DB_form_name.name(), itemDb.getForm_name());
			values.put(TbFormDbColumn.DB_update_time.name(), itemDb.getUpdate_time());
			values.put(TbFormDbColumn.DB_status.name(), itemDb.getStatus());

			database.insert("tb_form_db", null, values);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	//刪除基本代碼資料
	public int deleteBaseCode(SQLiteDatabase aDB, String aStrWhere,
							  String[] aStrValues) {
		return aDB.delete("tb_basecode", aStrWhere, aStrValues);
	}

	//獲得收藏好的aid
	public List<ItemAid> getFavoriteAids(ItemAid.eAidType aAidType) {
		List<ItemAid> lstAids = new ArrayList<ItemAid>();
		ItemAid item;
		// Holds -1 until the first "server" row arrives, so non-server rows read before then are
		// inserted at index 0.
		int sever_index = -1;
		Cursor cs = queryAidText(TbAidTextColumn.AT_type.name() + "=? and "
						+ TbAidTextColumn.AT_favorite.name() + "='Y'",
				new String[]{aAidType.name()}, null, null,
				TbAidTextColumn.AT_type.name() + "," +
						TbAidTextColumn.AT_from.name() + "," +
						TbAidTextColumn.AT_sort.name() + "," +
						TbAidTextColumn.AT_id.name());

		// The query's column order must be id, from, type, desc, sort, favorite to match these
		// indexes. The id and sort columns are read as strings and parsed, which throws if one
		// holds non-numeric text.
		if (cs.getCount() != 0) {
			cs.moveToFirst();
			for (int i = 0; i < cs.getCount(); i++) {
				item = new ItemAid();
				item.setAidID(Integer.valueOf(cs.getString(0)));
				item.setAidFrom(cs.getString(1));
				item.setAidType(cs.getString(2));
				item.setAidDesc(cs.getString(3));
				item.setAidSort(Integer.valueOf(cs.getString(4)));
				item.setAid_favorite(cs.getString(5));
				// Rows are read in type, from, sort, id order. A "server" row is appended and its
				// position remembered, while any other row is inserted right after the last
				// "server" row seen so far. So "server" aids end up ahead of the rest, and each
				// later non-server row lands before the earlier ones of its group. For example,
				// server A, local x, server B, local y gives A, B, y, x.
				if (AppUtility.isStringEqualsIgnoreCase(item.getAidFrom(), ItemAid.eAidFrom.server.name())) {
					lstAids.add(item);
					sever_index = i;
				} else {
					//排序 "server"aid排在前面
					lstAids.add(sever_index + 1, item);
				}
				cs.moveToNext();
			}
		}
		cs.close();

		return lstAids;
	}

	public List<ItemAid> getAidFavoriteList(ItemAid.eAidType aAidType) { return getFavoriteAids(aAidType); }
	public List<ItemAid> getAidListByType(ItemAid.eAidType aAidType) { return getFavoriteAids(aAidType); }

	//通过设备代码获得设备信息
	public ItemEquInfos getEquInfos(String aEquCode) {
		ItemEquInfos equinfo = null;
		List<ItemEquField> lstFields;
		ItemEquField field = null;
		Cursor cs = queryTaskEquinfo(
				TbTaskEquinfoColumn.TE_equ_code.name() + "=?",
				new String[]{aEquCode}, null, null, TbTaskEquinfoColumn.TE_itemsn.name());

		if (cs.getCount() > 0) {
			equinfo = new ItemEquInfos();
			lstFields = new ArrayList<ItemEquField>();
			cs.moveToFirst();
			for (int i = 0; i < cs.getCount(); i++) {
				field = new ItemEquField();
				field.setEqu_code(cs.getString(0));
				field.setExtend_item_id(cs.getString(1));
				field.setTitle(cs.getString(2));
				field.setValue(cs.getString(3));
				field.setItemsn(cs.getInt(4));
				field.setExtend_item_type(cs.getString(5));
				lstFields.add(field);
				cs.moveToNext();
			}
			equinfo.setEqu_code(field.getEqu_code());
			equinfo.setEqu_data(lstFields);
		}

		cs.close();

		return equinfo;
	}

	//獲取到期job任務
	public List<ItemJobsInfo> getExpiredJobs(String aExpireDate) {
		List<ItemJobsInfo> ljobs = new ArrayList<ItemJobsInfo>();

		// Selects jobs with status DEL whose end time or deadline falls before the given date.
		// Each bound is passed through date(), so the argument must be in a format SQLite's date()
		// accepts.
		String strWhere = "(" + TbTaskMasterColumn.TM_job_status_code.name() + "='DEL') and ("
				+ TbTaskMasterColumn.TM_job_dttm_end.name() + "<date(?)"
				+ " or " + TbTaskMasterColumn.TM_job_deadline.name()
				+ "<date(?))";
		String[] strValue = {aExpireDate, aExpireDate};
		TraceUtility.traceData(TraceType.verbose, logTag + ".strWhere", "strWhere=" + strWhere);
		TraceUtility.traceData(TraceType.verbose, logTag + ".qryExpireJobData", "aExpireDate=" + aExpireDate);
		Cursor cs = queryTaskMasters(strWhere, strValue, null, null, null);
		ItemJobsInfo item;
		if (cs.getCount() > 0) {
			cs.moveToFirst();
			for (int i = 0; i < cs.getCount(); i++) {
				item = new ItemJobsInfo();
				item.setJob_sn(cs.getString(0));
				item.setJob_id(cs.getString(1));
				item.setCust_code(cs.getString(2));
				item.setCust_name(cs.getString(3));
				item.setJob_location(cs.getString(4));
				item.setJob_loc_lat(cs.getString(5));
				item.setJob_loc_lng(cs.getString(6));
				item.setJob_content(cs.getString(7));
				item.setJob_tags(cs.getString(8));
				item.setHas_schedule(cs.getString(9));
				item.setIs_all_day_job(cs.getString(10));
				item.setJob_dttm_start(cs.getString(11));
				item.setJob_dttm_end(cs.getString(12));
				item.setJob_deadline(cs.getString(13));
				item.setJob_create_dttm(cs.getString(14));
				item.setJob_dttm_start_actual(cs.getString(15));
				item.setJob_dttm_end_actual(cs.getString(16));
				item.setHas_read(cs.getString(17));
				item.setCan_reportback(cs.getString(18));
				item.setAssigned_user_str(cs.getString(19));
				item.setJob_status_code(cs.getString(20));
				item.setJob_status_desc(cs.getString(21));
				item.setTrace_count(cs.getInt(22));
				item.setApp_is_read(cs.getString(23));
				// Column 24 is not read. These indexes must follow the column order returned by
				// queryExpiredJobRows.
				item.setJob_creator(cs.getString(25));

				String strJobForms = cs.getString(26);
				// An empty or unparsable JSON string leaves job_forms unset instead of failing the
				// whole row.
				if (strJobForms != null && !strJobForms.equalsIgnoreCase("")) {
					try {
						item.setJob_forms(new JSONArray(cs.getString(26)));
					} catch (JSONException ex) {
					}
				}

				String strJobOptForms = cs.getString(27);
				if (strJobOptForms != null && !strJobOptForms.equalsIgnoreCase("")) {
					try {
						item.setJob_opt_forms(new JSONArray(cs.getString(27)));
					} catch (JSONException ex) {
					}
				}
				item.setMy_opt_form_count(cs.getInt(28));
				item.setJob_proc_status_sn(cs.getString(29));
				item.setJob_proc_status_desc(cs.getString(30));
				item.setJob_creator_id(cs.getString(31));

				item.setLstItemFlowforms(ItemFlowforms.convStringToList(
						cs.getString(32), cs.getString(0)));
				item.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(cs.getString(33)));
				item.setEqu_code(cs.getString(34));
				item.setEqu_name(cs.getString(35));
				item.setEqu_id(cs.getString(36));
				item.setHas_renew_relation(cs.getString(37));
				item.setContract_id(cs.getString(38));
				item.setContract_code(cs.getString(39));
				item.setRm_start_date(cs.getString(40));
				item.setRm_end_date(cs.getString(41));
				item.setRm_period(cs.getString(42));
				item.setContract_name(cs.getString(43));

				// These columns are looked up by name, so they do not depend on their position.
				// They throw if the query does not return them.
				item.setCan_close(cs.getString(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_can_close.name())));
				item.setPriority(cs.getInt(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_priority.name())));
				item.setPublinkform_count(cs.getInt(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_count.name())));
				item.setPublinkform_unfilled_count(cs.getInt(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
				item.setPublinkform_filled_count(cs.getInt(cs.getColumnIndexOrThrow(TbTaskMasterColumn.TM_publinkform_filled_count.name())));

				// Each job runs three more queries, for trace notes, attachments and the route.
				item.setTrace_note(getTraceNotes(item.getJob_sn()));
				item.setJob_attach(getJobAttachFiles(item.getJob_sn(), ""));
				item.setJob_pi_info(getPiRoute(item.getJob_sn(), true));
				ljobs.add(item);
				cs.moveToNext();
			}
		}
		cs.close();

		return ljobs;
	}

	//更新超時未上傳考勤資料通知
	public void updateAttendWarn(String dataID,String time_in, String time_off)
	{
		ContentValues values=new ContentValues();
		values.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_data_id.name(),dataID);
		String strWhere = BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name() + " = ?"+ " and " +
						  BaseDBSettings.TbAttendWarnColumn.AT_warn_workoff_time.name() + " = ?";
		String[] strValue = new String[] {time_in,time_off};

		database.update("tb_atd_warn", values,strWhere,strValue);
	}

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
        Cursor cu = queryAidText(BaseDBSettings.TbAidTextColumn.AT_from.name() + "=? and " + BaseDBSettings.TbAidTextColumn.AT_type.name() + "=?", new String[]{ItemAid.eAidFrom.server.name(), eType.name()}, null, null, null);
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
        Cursor cu = queryTaskAlarm(BaseDBSettings.TbTaskAlarmColumn.AM_job_sn.name() + "=?", new String[]{jobSn}, null, null, null);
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
            if (isEmptyString(formName))
                formName = getFormName(strFormId);
            ItemAppFormUseDB iData = getFormUseDb(strFormId);
            if (iData != null) { //改更新tbFormUseDb
                try {
                    for (int i = 0; i < aExtends.length(); i++) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "syncTbFormDb.aExtend_id =" + aExtends.getString(i));
                        // Blank ids are skipped. Ids with no local record get a new record marked
                        // WaitDownload, saved before it is added, so the list holds both existing
                        // and new attachments.
                        if (!isEmptyString(aExtends.getString(i))) { //該工單附件id有值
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
                        if (!isEmptyString(aExtends.getString(i))) { //該工單附件id有值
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
                    insertFormDb(iData);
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

    public boolean isJobFormDeleted(String jobSN, String strFormId) { return hasRemovedForm(jobSN, strFormId); }
    public boolean isAssignFormDeleted(String jobSN, String strFormId) { return hasRemovedForm(jobSN, strFormId); }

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

    /**
     * Loads a full job by serial number, skipping rows whose status code is 'DEL'. Returns null
     * when no row matches. Beyond the getJobInfoBasic fields it also fills trace notes and
     * attachments, so each call runs extra queries.
     */
    public ItemJobsInfo getJobInfo2(String jobSN) {
        Cursor cursor = null;
        ItemJobsInfo infoJob = null;

        // The status code is compared as a literal inside the SQL, so only the job serial needs to
        // be a bound argument.
        String selection = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=? and "
                + BaseDBSettings.TbTaskMasterColumn.TM_job_status_code.name() + "<>'DEL'";
        String[] args = {jobSN};
        cursor = queryTaskMasters(selection, args, null, null, null);
        // Only the first matching row is read. Any further rows with the same serial are ignored.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            infoJob = new ItemJobsInfo();
            // Indexes 0 to 43 are positions in the column list of queryTaskMasterDetail. Adding or
            // reordering a column there shifts every getString/getInt below.
            infoJob.setJob_sn(cursor.getString(0));
            infoJob.setJob_id(cursor.getString(1));
            infoJob.setCust_code(cursor.getString(2));
            infoJob.setCust_name(cursor.getString(3));
            infoJob.setJob_location(cursor.getString(4));
            infoJob.setJob_loc_lat(cursor.getString(5));
            infoJob.setJob_loc_lng(cursor.getString(6));
            infoJob.setJob_content(cursor.getString(7));
            infoJob.setJob_tags(cursor.getString(8));
            infoJob.setHas_schedule(cursor.getString(9));
            infoJob.setIs_all_day_job(cursor.getString(10));
            infoJob.setJob_dttm_start(cursor.getString(11));
            infoJob.setJob_dttm_end(cursor.getString(12));
            infoJob.setJob_deadline(cursor.getString(13));
            infoJob.setJob_create_dttm(cursor.getString(14));
            infoJob.setJob_dttm_start_actual(cursor.getString(15));
            infoJob.setJob_dttm_end_actual(cursor.getString(16));
            infoJob.setHas_read(cursor.getString(17));
            infoJob.setCan_reportback(cursor.getString(18));
            infoJob.setAssigned_user_str(cursor.getString(19));
            infoJob.setJob_status_code(cursor.getString(20));
            infoJob.setJob_status_desc(cursor.getString(21));
            infoJob.setTrace_count(cursor.getInt(22));
            infoJob.setApp_is_read(cursor.getString(23));

            // Index 24 is never read here, so that column is skipped on purpose.
            infoJob.setJob_creator(cursor.getString(25));
            String jobForms = cursor.getString(26);
            // A null or empty text leaves job_forms unset. Text that is not a valid JSON array is
            // dropped silently, and the field stays at its prior value.
            if (jobForms != null && !jobForms.equalsIgnoreCase("")) {
                try {
                    infoJob.setJob_forms(new JSONArray(cursor.getString(26)));
                } catch (JSONException e) {
                }
            }

            jobForms = cursor.getString(27);
            if (jobForms != null && !jobForms.equalsIgnoreCase("")) {
                try {
                    infoJob.setJob_opt_forms(new JSONArray(cursor.getString(27)));
                } catch (JSONException e) {
                }
            }

            infoJob.setMy_opt_form_count(cursor.getInt(28));
            infoJob.setJob_proc_status_sn(cursor.getString(29));
            infoJob.setJob_proc_status_desc(cursor.getString(30));
            infoJob.setJob_creator_id(cursor.getString(31));

            // The flow-form list is parsed together with the job serial from column 0, so each
            // item can be tied to its job.
            infoJob.setLstItemFlowforms(ItemFlowforms.convStringToList(cursor.getString(32), cursor.getString(0)));
            infoJob.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(cursor.getString(33)));
            infoJob.setEqu_code(cursor.getString(34));
            infoJob.setEqu_name(cursor.getString(35));
            infoJob.setEqu_id(cursor.getString(36));
            infoJob.setHas_renew_relation(cursor.getString(37));
            infoJob.setContract_id(cursor.getString(38));
            infoJob.setContract_code(cursor.getString(39));
            infoJob.setRm_start_date(cursor.getString(40));
            infoJob.setRm_end_date(cursor.getString(41));
            infoJob.setRm_period(cursor.getString(42));
            infoJob.setContract_name(cursor.getString(43));
            // These columns are found by name rather than position, so they still work if their
            // place in the projection changes.
            infoJob.setCan_close(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
            infoJob.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));
            infoJob.setPublinkform_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
            infoJob.setPublinkform_unfilled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
            infoJob.setPublinkform_filled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));

            // These calls run only after infoJob is filled in, because they are keyed on its job
            // serial.
            infoJob.setTrace_note(getTraceNotes(infoJob.getJob_sn()));
            infoJob.setJob_attach(getJobAttachFiles(infoJob.getJob_sn(), ""));
            infoJob.setJob_pi_info(getPiRoute(infoJob.getJob_sn(), true));
        }
        cursor.close();
        return infoJob;
    }

    public ItemJobsInfo getJobsInfo(String jobSN) { return getJobInfo2(jobSN); }

    /**
     * Returns true when any stored flow form on the job has the given form id. Unlike getJobInfo2,
     * rows marked 'DEL' are not excluded. A null formId throws on the first item compared.
     */
    public boolean hasFlowform(String jobSN, String formId) {
        Cursor cursor = queryTaskMasters(BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + " = ? ",
                new String[]{jobSN}, null, null, null);

        // Only the first row is checked. The moveToNext below does not loop back, so a second row
        // with the same serial is never read.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            List<ItemFlowforms> list = ItemFlowforms.convStringToList(cursor.getString(32), jobSN);
            if (list != null && list.size() > 0) {
                for (ItemFlowforms flowforms : list) {
                    if (formId.equals(flowforms.getForm_id())) {
                        cursor.close();
                        return true;
                    }
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return false;
    }

    /**
     * Selects which app-side form states countOptionalForms counts.
     */
    public enum FormOptionalWaitSendStatus {
        NoFormOnly, WaitOnly, All
    }

    /**
     * Counts optional-form rows that belong to a job (non-empty job serial) and have the chosen
     * app status. Rows are grouped by form id, so the result counts distinct form ids, not rows.
     * The cursor is not closed here.
     */
    public int countOptionalForms(FormOptionalWaitSendStatus status) {
        String condition;
        String[] conditionValues;
        if (status == FormOptionalWaitSendStatus.NoFormOnly) { // 計算填寫後清掉的
            condition = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and "
                    + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
            // Binding "" to != drops rows whose job serial is an empty string. SQL NULL also fails
            // the comparison, so rows with a NULL serial are excluded too.
            conditionValues = new String[]{"", BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
        } else if (status == FormOptionalWaitSendStatus.WaitOnly) { // 計算已填未傳的
            condition = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and "
                    + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
            conditionValues = new String[]{"", BaseDBSettings.FormsDataAppStatus.Wait.getCode()};
        } else { // 計算以填寫和未傳的
            condition = BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "!=? and ("
                    + BaseDBSettings.TbFormsDataColumn.FD_app_status.name()
                    + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?)";
            conditionValues = new String[]{"", BaseDBSettings.FormsDataAppStatus.Wait.getCode(),
                    BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
        }
        Cursor cursor = queryFormsData(condition, conditionValues, null, null,
                BaseDBSettings.TbFormsDataColumn.FD_form_id.name());
        return cursor.getCount();
    }

    /**
     * Delegates to updateAlarmStatus on the shared database. That method is not defined in this
     * class.
     */
    public void updateAttendWarn(String docSN, ItemAlarm.AlarmStatus status, boolean isUse) {
        this.updateAlarmStatus(database, docSN, status, isUse);
    }

    public void updateWorkoffAlarmStatus(String docSN, ItemAlarm.AlarmStatus status, boolean isUse) { updateAttendWarn(docSN, status, isUse); }

    /**
     * Overwrites every listed field of the alarm-detail row whose id equals item.getActionid().
     * Returns the number of rows changed, which is 0 when the id is absent. A null action throws
     * before any update is made.
     */
    public int updateAlarmDetail(SQLiteDatabase db, ItemAppAlarmDetail item) {
        ContentValues cv = new ContentValues();
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name(), item.getAction().getCode());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name(), item.getTimeStamp());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name(), item.getActionKey());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_message.name(), item.getMessage());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_param.name(), item.getActionParam());
        cv.put(BaseDBSettings.TbAlarmDetailDataColumn.AD_push_status.name(), item.getPush_status());

        String selection = BaseDBSettings.TbAlarmDetailDataColumn.AD_id.name() + "=?";
        String[] selectionArgs = {String.valueOf((item.getActionid()))};

        return db.update("tb_alarm_detail_data", cv, selection, selectionArgs);
    }

    /**
     * Synchronized so two threads cannot save the job-add default at the same time on the shared
     * database.
     */
    public synchronized void saveJobAddDefault(ItemAppJobAddDefault item) {
        this.insertJobAddDefault(database, item);
    }

    public int deleteDbVersionWith(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete("tb_db_version", selection, selectionArgs);
    }

    /**
     * Lists alarms, ordered by status. A null status means no filter, so all alarms are returned.
     * Column 0 must hold numeric text, or Integer.valueOf throws.
     */
    public List getAlarmsByStatus(ItemAlarm.AlarmStatus status) {
        List lstAlarm = new ArrayList();
        String condition = null;
        String selection[] = null;
        if (status != null) {
            condition = BaseDBSettings.TbTaskAlarmColumn.AM_status.name() + "=?";
            selection = new String[1];
            selection[0] = status.name();
        }

        Cursor cursor = this.queryTaskAlarm(condition, selection, null, null,
                BaseDBSettings.TbTaskAlarmColumn.AM_status.name());
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAlarm info = new ItemAlarm();
                info.setAmID(Integer.valueOf(cursor.getString(0)));
                info.setAmJobSn(cursor.getString(1));
                info.setAmJobTime(cursor.getString(2));
                info.setAmStatus(cursor.getString(3));
                lstAlarm.add(info);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return lstAlarm;
    }

    /**
     * Projects only the job serial column. Callers can read column 0 and nothing else.
     */
    public Cursor queryTaskMaster(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        String[] columns = {
                BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name()
        };
        return database.query("tb_task_master", columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Returns true when the extend id has at least one DB-version row whose last sync status is
     * not finish, meaning a sync is still pending. It returns false when there is no row at all.
     */
    public boolean isLastSyncFinished(String extendId) {
        String[] columns = {
                BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name()
        };
        String condition = BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + " = ? " + " and "
                + BaseDBSettings.TbDbVersionColumn.DV_last_sync_update_status.name() + " <>? ";
        String[] conditionValues = {extendId, ItemAppExtendDB.emUpdateStatus.finish.getCode()};
        Cursor cursor = queryDbVersionTable(columns, condition, conditionValues, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Sums the stored image sizes of a form's attachments for one reply user. Returns 0 when no
     * rows match, because SUM then yields NULL and getInt reads NULL as 0.
     */
    public int getFormAttachSize(ItemAppFormKey item) {
        int size = 0;
        // The sum column is concatenated by enum toString rather than name(). Those give the same
        // text unless the enum overrides toString.
        String sql = "SELECT SUM(" + BaseDBSettings.TbFormsAttachColumn.FA_app_imagesize + ") FROM tb_forms_attach" +
                "\twhere " + BaseDBSettings.TbFormsAttachColumn.FA_form_sn.name() + "=? and "
                + BaseDBSettings.TbFormsAttachColumn.FA_form_id.name() + "=? and "
                + BaseDBSettings.TbFormsAttachColumn.FA_reply_user_id.name() + "=?";
        String[] args = {item.getForm_sn(), item.getForm_id(), item.getReply_user_id()};
        Cursor cursor = database.rawQuery(sql, args);
        // An aggregate query always returns exactly one row, so this check only guards against a
        // cursor that failed.
        boolean result = cursor.getCount() > 0 ? true : false;
        if (result) {
            cursor.moveToFirst();
            size = cursor.getInt(0);
        }
        cursor.close();

        return size;
    }

    /**
     * Sets the working status of attend-warn rows. The docSN argument is matched against a time
     * column; isUtc chooses between the local time column and the UTC one. The row count is
     * discarded.
     */
    public void updateAttendWarnStatus(SQLiteDatabase db, String docSN, ItemAlarm.AlarmStatus status, boolean isUtc) {
        ContentValues cv = new ContentValues();
        cv.put(BaseDBSettings.TbAttendWarnColumn.AT_warn_working_status.name(), status.name());
        String where = !isUtc ? BaseDBSettings.TbAttendWarnColumn.AT_warn_workin_time.name() + "=?"
                : BaseDBSettings.TbAttendWarnColumn.AT_warn_working_time_utc.name() + "=?";
        String[] whereArgs = {docSN};

        db.update("tb_atd_warn", cv, where, whereArgs);
    }

    public int updateAlarmDetailRecord(ItemAppAlarmDetail item) {
        return updateAlarmDetail(this.database, item);
    }

    /**
     * Inserts a template row. The template info list is stored as serialized text. A failed insert
     * returns -1, and that result is ignored.
     */
    public void insertJobTemplate(InfoDbJobTemplate infoDb) {
        ContentValues values = new ContentValues();
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_id.name(), infoDb.getTemplate_id());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_name.name(), infoDb.getTemplate_name());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_modify_dttm.name(), infoDb.getTemplate_modify_dttm());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_info.name(), ItemTemplateObject.convListToString(infoDb.getTemplate_info()));
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_lastuse_dt.name(), infoDb.getLastuse_dt());
        values.put(BaseDBSettings.TbJobTemplateColumn.JT_template_custom_SLA.name(), infoDb.getTemplate_custom_SLA());

        database.insert("tb_job_template", null, values);
    }

    public int deleteDbVersion(String selection, String[] selectionArgs) {
        return this.deleteDbVersionWith(this.database, selection, selectionArgs);
    }

    /**
     * Returns alarm details at exactly the given timestamp that have push status "N", ordered by
     * action and then timestamp.
     */
    public List getUnpushedAlarms(long exportTime) {
        List lstAlarm = new ArrayList();

        String condition = BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name() + "=?  And "
                + BaseDBSettings.TbAlarmDetailDataColumn.AD_push_status.name() + "=? ";
        String[] conditionValues = {String.valueOf(exportTime), "N"};

        Cursor cursor = this.queryAlarmDetailData(condition, conditionValues, null, null,
                BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name()
                + "," + BaseDBSettings.TbAlarmDetailDataColumn.AD_timestamp.name());

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAppAlarmDetail item = new ItemAppAlarmDetail();
                item.setActionid(cursor.getInt(0));
                // Column 1 is parsed as a long, so a NULL or non-numeric timestamp throws here.
                item.setTimeStamp(Long.valueOf(cursor.getString(1)));

                item.setAction(ItemAppAlarmDetail.emAlarmType.getAlarmTypeByCode(cursor.getString(2)));
                item.setActionKey(cursor.getString(3));
                item.setMessage(cursor.getString(4));
                item.setActionParam(cursor.getString(5));
                lstAlarm.add(item);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return lstAlarm;
    }

    /**
     * 查詢工單資訊 (無追蹤紀錄、無附件資訊)
     *
     * @param jobSN 工單代碼
     */
    public ItemJobsInfo getJobInfoBasic(String jobSN) {
        // Same as getJobInfo2, but without the 'DEL' filter and without trace notes or
        // attachments. The PI route is still loaded.
        Cursor cursor = null;
        ItemJobsInfo infoJob = null;

        String selection = BaseDBSettings.TbTaskMasterColumn.TM_job_sn.name() + "=?";
        String[] args = {jobSN};
        cursor = queryTaskMasters(selection, args, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            infoJob = new ItemJobsInfo();
            infoJob.setJob_sn(cursor.getString(0));
            infoJob.setJob_id(cursor.getString(1));
            infoJob.setCust_code(cursor.getString(2));
            infoJob.setCust_name(cursor.getString(3));
            infoJob.setJob_location(cursor.getString(4));
            infoJob.setJob_loc_lat(cursor.getString(5));
            infoJob.setJob_loc_lng(cursor.getString(6));
            infoJob.setJob_content(cursor.getString(7));
            infoJob.setJob_tags(cursor.getString(8));
            infoJob.setHas_schedule(cursor.getString(9));
            infoJob.setIs_all_day_job(cursor.getString(10));
            infoJob.setJob_dttm_start(cursor.getString(11));
            infoJob.setJob_dttm_end(cursor.getString(12));
            infoJob.setJob_deadline(cursor.getString(13));
            infoJob.setJob_create_dttm(cursor.getString(14));
            infoJob.setJob_dttm_start_actual(cursor.getString(15));
            infoJob.setJob_dttm_end_actual(cursor.getString(16));
            infoJob.setHas_read(cursor.getString(17));
            infoJob.setCan_reportback(cursor.getString(18));
            infoJob.setAssigned_user_str(cursor.getString(19));
            infoJob.setJob_status_code(cursor.getString(20));
            infoJob.setJob_status_desc(cursor.getString(21));
            infoJob.setTrace_count(cursor.getInt(22));
            infoJob.setApp_is_read(cursor.getString(23));

            infoJob.setJob_creator(cursor.getString(25));
            String jobForms = cursor.getString(26);
            if (jobForms != null && !jobForms.equalsIgnoreCase("")) {
                try {
                    infoJob.setJob_forms(new JSONArray(cursor.getString(26)));
                } catch (JSONException e) {
                }
            }

            jobForms = cursor.getString(27);
            if (jobForms != null && !jobForms.equalsIgnoreCase("")) {
                try {
                    infoJob.setJob_opt_forms(new JSONArray(cursor.getString(27)));
                } catch (JSONException e) {
                }
            }

            infoJob.setMy_opt_form_count(cursor.getInt(28));
            infoJob.setJob_proc_status_sn(cursor.getString(29));
            infoJob.setJob_proc_status_desc(cursor.getString(30));
            infoJob.setJob_creator_id(cursor.getString(31));

            infoJob.setLstItemFlowforms(ItemFlowforms.convStringToList(cursor.getString(32), cursor.getString(0)));
            infoJob.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(cursor.getString(33)));
            infoJob.setEqu_code(cursor.getString(34));
            infoJob.setEqu_name(cursor.getString(35));
            infoJob.setEqu_id(cursor.getString(36));
            infoJob.setHas_renew_relation(cursor.getString(37));
            infoJob.setContract_id(cursor.getString(38));
            infoJob.setContract_code(cursor.getString(39));
            infoJob.setRm_start_date(cursor.getString(40));
            infoJob.setRm_end_date(cursor.getString(41));
            infoJob.setRm_period(cursor.getString(42));
            infoJob.setContract_name(cursor.getString(43));
            infoJob.setCan_close(cursor.getString(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_can_close.name())));
            infoJob.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_priority.name())));
            infoJob.setPublinkform_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_count.name())));
            infoJob.setPublinkform_unfilled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_unfilled_count.name())));
            infoJob.setPublinkform_filled_count(cursor.getInt(cursor.getColumnIndexOrThrow(BaseDBSettings.TbTaskMasterColumn.TM_publinkform_filled_count.name())));
            // Only the PI route is loaded here, in contrast to getJobInfo2.
            infoJob.setJob_pi_info(getPiRoute(infoJob.getJob_sn(), true));
        }
        cursor.close();
        return infoJob;
    }

    public ItemJobsInfo getJobsInfoByJobSn(String jobSN) { return getJobInfoBasic(jobSN); }

    /**
     * 檢查歷史資料下載的DB狀態
     *
     * @param extendId
     * @return DB狀態： <br>
     * {@link com.zallalio.servicejdc.app.info.item.ItemAppExtendDB.emUpdateStatus}
     * <br>
     * true : 有狀態不為 finish 的紀錄 <br>
     * false : 無此紀錄或狀態為 finish
     */
    public boolean isUpdateFinished(String extendId) {
        // Same check as isLastSyncFinished, applied to the update status column. Despite its name,
        // it returns true when an update is still unfinished.
        String[] columns = {
                BaseDBSettings.TbDbVersionColumn.DV_update_status.name()
        };
        String condition = BaseDBSettings.TbDbVersionColumn.DV_db_extend_id.name() + " = ? " + " and "
                + BaseDBSettings.TbDbVersionColumn.DV_update_status.name() + " <>? ";
        String[] conditionValues = {extendId, ItemAppExtendDB.emUpdateStatus.finish.getCode()};
        Cursor cursor = queryDbVersionTable(columns, condition, conditionValues,
                null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }

    }
    
    
    /**
     * Returns ItemFormData rows of one form type filtered by app status and, when aJob_sn is
     * non-empty, by job. Returns an empty list, never null, when nothing matches.
     */
    public List getFormsDataList(String aForm_type, BaseDBSettings.TbFormsDataOrder aOrder,
                                 BaseDBSettings.FormsDataAppStatus aAppStatus, String aJob_sn) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".qryFormsData", "aForm_type=" + aForm_type);

        List list = new ArrayList();
        String selection = "";
        String[] selectionArgs = {};

        ItemFormData obj;

        // -------------------
        // Selection/Args
        // -------------------
        switch (aAppStatus) {
            case Wait:
                // aJob_sn must not be null: an empty string means "all jobs", and any other value
                // adds a job_sn filter.
                if (aJob_sn.equalsIgnoreCase("")) {
                    // A Wait query also returns NoForm rows, so forms not yet filled in are listed
                    // together with those waiting to be sent.
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + "(" + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?)";
                    selectionArgs = new String[]{aForm_type, aAppStatus.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode()};
                } else {
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + "(" + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?) and " + BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                    selectionArgs = new String[]{aForm_type, aAppStatus.getCode(), BaseDBSettings.FormsDataAppStatus.NoForm.getCode(), aJob_sn};
                }
                break;
            // Upload matches that single status only, with no NoForm rows.
            case Upload:
                if (aJob_sn.equalsIgnoreCase("")) {
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
                    selectionArgs = new String[]{aForm_type, aAppStatus.getCode()};
                } else {
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                    selectionArgs = new String[]{aForm_type, aAppStatus.getCode(), aJob_sn};
                }

                break;
            default:
                if (aJob_sn.equalsIgnoreCase("")) {
                    // The empty-job branch also matches rows whose form type is the empty string,
                    // and excludes the NoForm, Wait and Upload statuses; the job-filtered branch
                    // below matches the given form type only.
                    selection = "(" + BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? or " + BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "='') and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + " not in " + "('" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "','" + BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "','" + BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "')";
                    selectionArgs = new String[]{aForm_type};
                } else {
                    selection = BaseDBSettings.TbFormsDataColumn.FD_form_type.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + " not in " + "('" + BaseDBSettings.FormsDataAppStatus.NoForm.getCode() + "','" + BaseDBSettings.FormsDataAppStatus.Wait.getCode() + "','" + BaseDBSettings.FormsDataAppStatus.Upload.getCode() + "') and " + BaseDBSettings.TbFormsDataColumn.FD_job_sn.name() + "=?";
                    selectionArgs = new String[]{aForm_type, aJob_sn};
                }
                break;
        }

        // Order by
        String orderBy = "";
        switch (aOrder) {
            case byReport_ID:
                // Report-ID order groups rows by form id, newest reply first within each id; the
                // default order is newest reply first across all forms.
                orderBy = BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "," + BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " desc";
                break;
            default:
                orderBy = BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name() + " desc," + BaseDBSettings.TbFormsDataColumn.FD_form_id.name();
                break;

        }

        // Run Query
        Cursor c = queryFormsData(selection, selectionArgs, null, null, orderBy);
        // Columns are read by position, so the column order returned by queryFormsData must match
        // indexes 0 to 19; reordering that projection silently shifts every field here.
        if ((c.getCount()) > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                obj = new ItemFormData();
                obj = new ItemFormData();
                obj.setForm_sn(c.getString(0));
                obj.setForm_id(c.getString(1));
                obj.setRequired(c.getString(2));
                obj.setDefault_value(ItemJobFormDefaultValue.convStringToList(c.getString(3)));
                obj.setApp_value(ItemJobFormValue.convStringToList(c.getString(4)));
                obj.setApp_status(c.getString(5));
                obj.setIsFinish(c.getString(6));
                obj.setReply_user_id(c.getString(7));
                obj.setReply_id(c.getString(8));
                obj.setReply_user_name(c.getString(9));
                obj.setReply_dttm(c.getString(10));
                obj.setForm_type(c.getString(11));
                obj.setJob_sn(c.getString(12));
                obj.setBpm_flow_id(c.getInt(13));
                obj.setApp_isSendFail(c.getString(14));
                obj.setReply_code(c.getString(15));
                obj.setAssign_data(ItemAssign_data.convStringToList(c.getString(16)));
                obj.setCalc_info(ItemCalcInfo.convStringToItem(c.getString(17)));
                obj.setForm_modify_dttm(c.getString(18));
                obj.setRelation_custcode(c.getString(19));
                list.add(obj);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    public List getFormDataList(String aForm_type, BaseDBSettings.TbFormsDataOrder aOrder, BaseDBSettings.FormsDataAppStatus aAppStatus, String aJob_sn) { return getFormsDataList(aForm_type, aOrder, aAppStatus, aJob_sn); }

    /**
     * Delegates with the helper's own database handle.
     */
    public void updateAlarmStatus(String aFile_id, ItemAlarm.AlarmStatus aStatus, boolean aExec_exit_app) {
        updateAttendWarnStatus(database, aFile_id, aStatus, aExec_exit_app);
    }

    public void updateWorkinAlarmStatus(String aFile_id, ItemAlarm.AlarmStatus aStatus, boolean aExec_exit_app) { updateAlarmStatus(aFile_id, aStatus, aExec_exit_app); }

    /**
     * Thin pass-through; the caller supplies the where clause and returns the count of updated
     * rows.
     */
    public int updateAlarmSysData(ContentValues values, String whereClause, String[] whereArgs) {
        return database.update("tb_alarm_sys_data", values, whereClause, whereArgs);
    }

    /**
     * Records a keyword search: bumps the count and timestamp of an existing text/type pair or
     * inserts it with count 1, then trims the oldest entry of that type when more than aMaxRec
     * exist.
     */
    public void saveKeyword(String aKeywordText, String aKeywordType, int aMaxRec) {
        ContentValues values = new ContentValues();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date today = new java.util.Date();

        String where = BaseDBSettings.TbKeywordColumn.KW_keyword_text.name() +
                       " = ?" +
                       " and " + BaseDBSettings.TbKeywordColumn.KW_keyword_type.name() +
                       " = ?";
        Cursor cc = queryKeywordData(where, new String[]{aKeywordText, aKeywordType}, null, null, null);
        if ((cc.getCount()) > 0) {
            cc.moveToFirst();
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name(), dateFormat.format(today));
            // Index 4 is taken as the stored count; this depends on the column order of
            // queryKeywordData.
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_count.name(), cc.getInt(4) + 1);
            database.update("tb_keyword_data", values, where, new String[]{aKeywordText, aKeywordType});
        } else {
            // A new row gets no datetime value here, so it has whatever default the table defines
            // when the trim below sorts by datetime.
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_text.name(), aKeywordText);
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_type.name(), aKeywordType);
            values.put(BaseDBSettings.TbKeywordColumn.KW_keyword_count.name(), 1);
            database.insert("tb_keyword_data", null, values);
        }
        cc.close();

        // Drop the oldest keyword of this type once the limit is exceeded
        cc = queryKeywordData(BaseDBSettings.TbKeywordColumn.KW_keyword_type.name() + " = ?", new String[]{aKeywordType}, null, null, BaseDBSettings.TbKeywordColumn.KW_keyword_datetime.name());
        // At most one row is removed per call, so a type already far over the limit shrinks by
        // only one each save. For example, with aMaxRec 10 and 12 rows, one call leaves 11.
        if (cc.getCount() > aMaxRec) {
            cc.moveToFirst();
            // The cursor is sorted ascending by datetime, so the first row is the oldest; index 0
            // is taken as the keyword id.
            database.delete("tb_keyword_data", BaseDBSettings.TbKeywordColumn.KW_keyword_id.name() + " = ?", new String[]{cc.getString(0)});
        }
        cc.close();

    }

    public void insertSearchKeyword(String aKeywordText, String aKeywordType, int aMaxRec) { saveKeyword(aKeywordText, aKeywordType, aMaxRec); }

    /**
     * Deletes through the database passed in, not the helper's field, so it can run inside the
     * caller's transaction.
     */
    public int deleteFormDb(SQLiteDatabase database, String whereClause, String[] whereArgs) {
        return database.delete("tb_form_db", whereClause, whereArgs);
    }

    /**
     * Returns all alarm details for one action type and data key; an empty list when none match.
     */
    public List getAlarmDetails(ItemAppAlarmDetail.emAlarmType aActionType, String aActionKey) {
        List list = new ArrayList();

        String selection = BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name() + "=? And " + BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name() + "=?";
        String[] selectionArgs = {aActionType.getCode(), aActionKey};

        ItemAppAlarmDetail item;
        Cursor c = queryAlarmDetailData(selection, selectionArgs, null, null, null);
        if ((c.getCount()) > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                item = new ItemAppAlarmDetail();
                item.setActionid(c.getInt(0));
                // Timestamps are stored as text and parsed here; a non-numeric value throws
                // NumberFormatException.
                item.setTimeStamp(Long.valueOf(c.getString(1)));
                // The action code from the row is mapped back to the enum by its code.
                item.setAction(ItemAppAlarmDetail.emAlarmType.getAlarmTypeByCode(c.getString(2)));
                item.setActionKey(c.getString(3));
                item.setMessage(c.getString(4));
                item.setActionParam(c.getString(5));
                list.add(item);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * Returns the open cursor; the caller must close it. Column order here defines the indexes
     * callers read.
     */
    public Cursor queryTaskNoteAttach(String selection,
                                      String[] selectionArgs,
                                      String groupBy,
                                      String having,
                                      String orderBy) {
        String[] columns = {
                BaseDBSettings.TbTaskNoteattachColumn.NA_file_id.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_att_path.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_att_url.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_att_desc.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_trace_sn.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_upload.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_att_thumbnail.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_app_is_download_tb.name(),
                BaseDBSettings.TbTaskNoteattachColumn.NA_app_orderby.name()
        };
        Cursor cursor = database.query(
                "tb_task_noteattach",   // The table to query
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
        );

        return cursor;
    }

    /**
     * Uses the same action/key match as getAlarmDetails, so it reports whether that call would
     * return any rows.
     */
    public boolean hasAlarmDetail(ItemAppAlarmDetail aItem) {
        String selection = BaseDBSettings.TbAlarmDetailDataColumn.AD_action.name() + "=? And " + BaseDBSettings.TbAlarmDetailDataColumn.AD_datakey.name() + "=?";
        Cursor c = queryAlarmDetailData(selection, new String[]{aItem.getAction().getCode(), aItem.getActionKey()}, null, null, null);
        boolean exists = ((c.getCount()) > 0);
        c.close();
        return exists;
    }

    /**
     * With a null key, returns the oldest form still in Wait status; otherwise returns the Wait
     * form matching serial, form id and reply user. Returns null when nothing matches.
     */
    public ItemFormData getFormData(ItemAppFormKey aData) {
        ItemFormData dt = null;
        String selection = "";
        String[] selectionArgs = {};
        if (aData == null) {
            selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=?";
            selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Wait.getCode()};
        } else {
            selection = BaseDBSettings.TbFormsDataColumn.FD_app_status.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_form_sn.name() + "=? and " + BaseDBSettings.TbFormsDataColumn.FD_form_id.name() + "=?  and " + BaseDBSettings.TbFormsDataColumn.FD_reply_user_id.name() + "=? ";
            selectionArgs = new String[]{BaseDBSettings.FormsDataAppStatus.Wait.getCode(), aData.getForm_sn(), aData.getForm_id(), aData.getReply_user_id()};
        }
        // Ordered by reply time ascending, so the first row is the earliest reply.
        Cursor c = queryFormsData(selection, selectionArgs, null, null, BaseDBSettings.TbFormsDataColumn.FD_reply_dttm.name());
        if ((c.getCount()) > 0) {
            // Select first row
            c.moveToFirst();
            dt = new ItemFormData();
            dt.setForm_sn(c.getString(0));
            dt.setForm_id(c.getString(1));
            dt.setRequired(c.getString(2));
            dt.setDefault_value(ItemJobFormDefaultValue.convStringToList(c.getString(3)));
            dt.setApp_value(ItemJobFormValue.convStringToList(c.getString(4)));
            dt.setApp_status(c.getString(5));
            dt.setIsFinish(c.getString(6));
            dt.setReply_user_id(c.getString(7));
            dt.setReply_id(c.getString(8));
            dt.setReply_user_name(c.getString(9));
            dt.setReply_dttm(c.getString(10));
            dt.setForm_type(c.getString(11));
            dt.setJob_sn(c.getString(12));
            dt.setBpm_flow_id(c.getInt(13));
            dt.setApp_isSendFail(c.getString(14));
            dt.setReply_code(c.getString(15));
            dt.setAssign_data(ItemAssign_data.convStringToList(c.getString(16)));
            dt.setCalc_info(ItemCalcInfo.convStringToItem(c.getString(17)));
            dt.setForm_modify_dttm(c.getString(18));
            dt.setRelation_custcode(c.getString(19));
        }
        c.close();
        return dt;
    }

    /**
     * Sets the upload flag to "E" for the attachment with this file id and returns the number of
     * rows changed, 0 if the id is unknown.
     */
    public int markAttachfileUploaded(String aFile_id) {
        ContentValues cv = new ContentValues();
        cv.put(BaseDBSettings.TbAttachfileColumn.AF_app_is_upload.name(), "E");
        String where = BaseDBSettings.TbAttachfileColumn.AF_file_id.name() + "=?";
        return database.update("tb_attachfile", cv, where, new String[]{aFile_id});
    }

    /**
     * Updates an existing alarm row keyed by its timestamp; it never inserts, so it returns 0 when
     * no row has that timestamp. Writes through the given database rather than the helper's own.
     */
    public int saveAlarmSys(SQLiteDatabase aDb, ItemAppAlarmSys aItem) {
        ContentValues cv = new ContentValues();
        int iExeCnt = 0;
        cv.put(BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name(), aItem.getTimeStamp());
        cv.put(BaseDBSettings.TbAlarmSysDataColumn.AS_datetime.name(), aItem.getDateTime());
        cv.put(BaseDBSettings.TbAlarmSysDataColumn.AS_status.name(), aItem.getStatus().getCode());
        cv.put(BaseDBSettings.TbAlarmSysDataColumn.AS_alarmid.name(), aItem.getAlarmid());
        String where = BaseDBSettings.TbAlarmSysDataColumn.AS_timestamp.name() + "=?";
        // The timestamp is matched as its string form, so the stored value must compare equal to
        // that text.
        iExeCnt = aDb.update("tb_alarm_sys_data", cv, where, new String[]{String.valueOf(aItem.getTimeStamp())});
        return iExeCnt;
    }
}
