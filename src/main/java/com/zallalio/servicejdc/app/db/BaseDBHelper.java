package com.zallalio.servicejdc.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zallalio.servicejdc.app.info.item.ItemAppExtendDB;
import com.zallalio.servicejdc.app.info.item.ItemAppFormUseDB;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Opens the app's local SQLite database and creates its tables. The version handed to the super
 * constructor decides when the platform calls the create and upgrade callbacks, so raise it
 * whenever the schema changes.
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

    public BaseDBHelper(Context context) {
        // The version here is a literal 46, separate from the dbVersion field. Change both
        // together if either is meant to track the schema version.
        super(context, "Bastogne.db", null, 46);
        this.context = context;

        // Opening a writable database in the constructor runs any pending create or upgrade right
        // away. Every table is therefore ready before the first query, at the cost of disk work on
        // the calling thread.
        db = this.getWritableDatabase();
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
                strSel[strSelectionArgs.length + i] = ((ItemAppExtendDB) itemFormUseDb.getDb_extend_id().get(i)).getDb_extend_id();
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
        if (!tableExists(db, tableName) || hasColumn(db, tableName, columnName)) {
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
}
