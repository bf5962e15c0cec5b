/*
 * Keeps the app's local SQLite cache: one open helper owns a single writable database, opened in
 * the constructor, and each public method reads or writes through that shared handle until close
 * releases it. Six tables are kept: keyed cache entries, error log messages, form attachments,
 * attachment files, API call logs and queued background API requests. Each table has a create
 * method, write and delete helpers, and a query method whose column list fixes the indexes its
 * getters read. onCreate builds the current schema in one go, while onUpgrade carries older files
 * forward step by step inside one transaction. The two attachment sync methods replace a form's
 * rows by marking, upserting and sweeping, and syncAttachData joins both in one transaction.
 */
package app.cachedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallalio.servicejdc.app.db.TbApiLogColumn;
import com.zallalio.servicejdc.app.db.TbAttachfileColumn;
import com.zallalio.servicejdc.app.db.TbCacheDataColumn;
import com.zallalio.servicejdc.app.db.TbErrorLogMsgColumn;
import com.zallalio.servicejdc.app.db.TbFormsAttachColumn;
import com.zallalio.servicejdc.app.db.TbTbApiBackgroundColumn;
import com.zallalio.servicejdc.app.info.item.ItemAppApiLog;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppELErrmsg;
import com.zallalio.servicejdc.app.info.item.ItemAppErrorLogMsg;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemAppFormKey;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item_app.ItemAppApiBackground;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every getter reads cursor columns by position, and those positions follow the columns array of
 * the matching query method, so a column added to a table must be added to the create method, the
 * query array and the getter together.
 */
public class CacheDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "CacheDbHelper";
    /**
     * Changing this file name makes SQLiteOpenHelper start a fresh, empty database instead of
     * upgrading the existing file.
     */
    private static final String DATABASE_NAME = "Bastogne_Cache.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version; each new
     * schema step needs its own switch case there and must also appear in the create methods that
     * onCreate runs.
     */
    private static final int DATABASE_VERSION = 6;

    private final Context context;
    /**
     * The one handle every public method uses; it is set once in the constructor and closed in
     * close().
     */
    private SQLiteDatabase db;
    /**
     * Cleared when onUpgrade starts and set back to true only on the path that commits the
     * upgrade.
     */
    private boolean ready = true;
    /**
     * Starts at the same value as DATABASE_VERSION and receives the stored old version when
     * onUpgrade runs.
     */
    private int version = 6;//  要更新的DB目前版本

    public CacheDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // getWritableDatabase opens or creates the file here, so onCreate or onUpgrade runs during
        // construction, before any other method can use db; an exception thrown by an upgrade step
        // therefore comes out of this constructor.
        this.db = this.getWritableDatabase();
        // Sets the locale SQLite uses for its LOCALIZED collation on this connection.
        this.db.setLocale(Locale.TAIWAN);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a brand-new file; each create method already holds every column of version
        // 6, so none of the onUpgrade steps are needed afterwards.
        this.createCacheDataTable(db);
        this.createErrorLogMsgTable(db);
        this.createFormsAttachTable(db);
        this.createAttachfileTable(db);
        this.createApiLogTable(db);
        this.createApiBackgroundTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int on, int nn) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "Upgrading database from version " + on + " to " + nn + ", which will destroy all old data");
        this.ready = false;

        this.version = on;
        // SQLiteOpenHelper passes the stored version as on and DATABASE_VERSION as nn, so with nn
        // fixed at 6 the stored version entering the switch is below 6.
        if (on < nn) {
            // All steps share one transaction: endTransaction below keeps the changes only if
            // setTransactionSuccessful was reached first, otherwise every ALTER and CREATE made in
            // this run is rolled back together.
            db.beginTransaction();

            // The cases have no break, so control enters at the stored version and falls through
            // each later step down to case 6. Example: on = 3 creates tb_api_log, adds the two
            // cache-type columns in case 4, creates tb_api_background in case 5 and commits in
            // case 6; on = 1 runs all five steps in order.
            switch (on) {
                case 1:
                    // 新增欄位 CD_isCompress
                    db.execSQL("ALTER TABLE tb_cache_data ADD COLUMN " + TbCacheDataColumn.CD_isCompress.getField_id() + " TEXT default 'N'"); //新增欄位
                // The two tables created in this step leave out their cache-type columns because
                // case 4, reached next by fall-through, adds them with ALTER; declaring them here
                // as well would make that ALTER fail on a duplicate column and roll the whole
                // upgrade back.
                case 2:
                    // 新增欄位 CD_isAlarm
                    db.execSQL("ALTER TABLE tb_cache_data ADD COLUMN " + TbCacheDataColumn.CD_isAlarm.getField_id() + " TEXT default 'N'"); //新增欄位
                    // 建立 tb_forms_attach Table（尚無 FA_app_cache_type，由 case 4 新增）
                    db.execSQL("CREATE TABLE IF NOT EXISTS tb_forms_attach ("
                            + TbFormsAttachColumn.FA_file_id.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_form_sn.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_form_id.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_reply_user_id.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_att_path.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_att_url.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_att_thumbnail.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_att_desc.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_app_is_download.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_app_is_download_tb.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_app_is_upload.name() + " TEXT, "
                            + TbFormsAttachColumn.FA_app_imagesize.name() + " TEXT, primary key( "
                            + TbFormsAttachColumn.FA_file_id.name() + "));");
                    // 建立 tb_attachfile Table（尚無 AF_file_cache_type，由 case 4 新增）
                    db.execSQL("CREATE TABLE IF NOT EXISTS tb_attachfile ("
                            + TbAttachfileColumn.AF_file_id.name() + " TEXT, "
                            + TbAttachfileColumn.AF_file_name.name() + " TEXT, "
                            + TbAttachfileColumn.AF_file_size.name() + " TEXT, "
                            + TbAttachfileColumn.AF_att_url.name() + " TEXT, "
                            + TbAttachfileColumn.AF_att_desc.name() + " TEXT, "
                            + TbAttachfileColumn.AF_file_source_path.name() + " TEXT, "
                            + TbAttachfileColumn.AF_file_cache_path.name() + " TEXT, "
                            + TbAttachfileColumn.AF_file_job_sn.name() + " TEXT, "
                            + TbAttachfileColumn.AF_file_trace_sn.name() + " TEXT, "
                            + TbAttachfileColumn.AF_app_is_upload.name() + " TEXT, "
                            + TbAttachfileColumn.AF_app_orderby.name() + " Integer default 0, "
                            + TbAttachfileColumn.AF_file_time.name() + " TEXT, "
                            + TbAttachfileColumn.AF_file_form_sn.name() + " TEXT, "
                            + TbAttachfileColumn.AF_file_form_id.name() + " TEXT, primary key( "
                            + TbAttachfileColumn.AF_file_id.name() + "));");
                // createApiLogTable uses CREATE TABLE IF NOT EXISTS, so this step does nothing
                // when the table is already present.
                case 3:
                    // 建立 API Utility Table
                    this.createApiLogTable(db);
                // ALTER TABLE ADD COLUMN has no IF NOT EXISTS form, so these two statements rely
                // on the tables arriving here without the column; rows already stored get the
                // empty-string default.
                case 4:
                    // 建立 Attachfile 欄位
                    db.execSQL("ALTER TABLE tb_attachfile ADD COLUMN " + TbAttachfileColumn.AF_file_cache_type.name() + " TEXT default ''"); //新增欄位
                    // 建立 Forms_Attach 欄位
                    db.execSQL("ALTER TABLE tb_forms_attach ADD COLUMN " + TbFormsAttachColumn.FA_app_cache_type.name() + " TEXT default ''"); //新增欄位
                // Same helper onCreate uses; IF NOT EXISTS keeps it harmless on repeat.
                case 5:
                    // 新增 tb_api_background
                    this.createApiBackgroundTable(db);
                // The only point that commits: marking the transaction successful lets
                // endTransaction keep the changes, and ready goes back to true.
                case 6:
                    db.setTransactionSuccessful();
                    this.ready = true;
                    break;
                default:
                    // 刪除原有的Table
                    db.execSQL("DROP TABLE IF EXISTS tb_cache_data");
                    db.execSQL("DROP TABLE IF EXISTS tb_error_log_msg");
                    db.execSQL("DROP TABLE IF EXISTS tb_forms_attach");
                    db.execSQL("DROP TABLE IF EXISTS tb_attachfile");
                    db.execSQL("DROP TABLE IF EXISTS tb_api_log");
                    db.execSQL("DROP TABLE IF EXISTS tb_api_background");

                    // 建立新的Table
                    this.onCreate(db);
                    break;
            }
            db.endTransaction();
        }
    }

    @Override
    public synchronized void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        super.close();
    }

   /* 以下為 DataBase 操作Function          */

    /**
     * 以下為 tb_api_background
     */
    // 建立 Table
    private void createApiBackgroundTable(SQLiteDatabase db) {
        // AB_id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite hands out rising ids that are not
        // reused after deletes, and sorting by AB_id returns requests in the order they were
        // queued.
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("CREATE TABLE IF NOT EXISTS ");
        sbSQL.append("tb_api_background" + " (");

        sbSQL.append(TbTbApiBackgroundColumn.AB_id.getField_id());
        sbSQL.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        sbSQL.append(TbTbApiBackgroundColumn.AB_api_url.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbTbApiBackgroundColumn.AB_param.getField_id());
        sbSQL.append(" TEXT");

        sbSQL.append(");");

        db.execSQL(sbSQL.toString());
    }

    /**
     * AB_id is left out so SQLite assigns it; the row id or -1 that insert returns is not passed
     * back to the caller.
     */
    public void insertApiBackground(ItemAppApiBackground itemAppApiBackground) {
        ContentValues cv = new ContentValues();
        cv.put(TbTbApiBackgroundColumn.AB_api_url.getField_id(), itemAppApiBackground.getAB_api_url());
        cv.put(TbTbApiBackgroundColumn.AB_param.getField_id(), itemAppApiBackground.getAB_param());
        db.insert("tb_api_background", null, cv);
    }

    /**
     * The id is bound as text, and SQLite applies the column's integer affinity when comparing, so
     * "5" matches row 5. Returns the number of rows removed, 0 for an unknown id.
     */
    public int deleteApiBackgroundById(String Id) {
        String whereClause = "(" + TbTbApiBackgroundColumn.AB_id.getField_id() + "=?)";
        return db.delete("tb_api_background", whereClause, new String[]{Id});
    }

    /**
     * Returns a raw List of ItemAppApiBackground for each queued request with exactly this URL,
     * oldest first because of the AB_id ordering; the list is empty when nothing matches.
     */
    public List getApiBackgroundByUrl(String strURL) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".qryApiBackgroundByURL");
        List resultArray = new ArrayList();
        Cursor cursor = queryApiBackground(
                TbTbApiBackgroundColumn.AB_api_url.getField_id() + "=?", new String[]{strURL},
                null,
                null,
                TbTbApiBackgroundColumn.AB_id.getField_id());

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Indexes 0 to 2 follow the columns array of queryApiBackground, and getString turns
            // the integer AB_id into its decimal text for the item.
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAppApiBackground itemAppApiBackground = new ItemAppApiBackground();
                itemAppApiBackground.setAB_id(cursor.getString(0));
                itemAppApiBackground.setAB_api_url(cursor.getString(1));
                itemAppApiBackground.setAB_param(cursor.getString(2));
                resultArray.add(itemAppApiBackground);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return resultArray;
    }

    /**
     * Hands the clause and arguments straight to SQLiteDatabase.delete; a null clause removes
     * every queued request.
     */
    public int deleteApiBackground(String whereClause, String[] whereArgs) {
        return db.delete("tb_api_background", whereClause, whereArgs);
    }

    /**
     * Always selects AB_id, AB_api_url and AB_param in that order; the caller owns the returned
     * Cursor and must close it.
     */
    public Cursor queryApiBackground(String selection, String[] selectionArgs, String groupBy, String having,
                                     String orderBy) {

        String[] columns = new String[]{
                TbTbApiBackgroundColumn.AB_id.getField_id(),
                TbTbApiBackgroundColumn.AB_api_url.getField_id(),
                TbTbApiBackgroundColumn.AB_param.getField_id()
        };

        return db.query("tb_api_background", columns, selection, selectionArgs, groupBy, having, orderBy);
    }


    /**
     * 以下為 CacheData
     */
    // 建立 Table
    private void createCacheDataTable(SQLiteDatabase db) {
        // The primary key is the pair (CD_tag, CD_type), so one tag can be stored once per type.
        // Both flag columns default to 'N', the same default onUpgrade gives them on older files.
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("CREATE TABLE IF NOT EXISTS ");
        sbSQL.append("tb_cache_data" + " (");

        sbSQL.append(TbCacheDataColumn.CD_tag.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbCacheDataColumn.CD_type.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbCacheDataColumn.CD_data.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbCacheDataColumn.CD_dttm.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbCacheDataColumn.CD_isEncrypt.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbCacheDataColumn.CD_isCompress.getField_id());
        sbSQL.append(" TEXT default 'N', ");

        sbSQL.append(TbCacheDataColumn.CD_isAlarm.getField_id());
        sbSQL.append(" TEXT default 'N', ");

        sbSQL.append("primary key( ");
        sbSQL.append(TbCacheDataColumn.CD_tag.getField_id());
        sbSQL.append(", ");
        sbSQL.append(TbCacheDataColumn.CD_type.getField_id());
        sbSQL.append("));");


        db.execSQL(sbSQL.toString());
    }

    /**
     * Upserts one cache entry inside its own transaction: an existing (tag, type) pair is updated
     * in place, anything else is inserted. Returns false only when an exception is thrown, after
     * which endTransaction rolls the write back; a null item writes nothing and still returns
     * true.
     */
    public boolean saveCacheData(ItemAppCacheData newItemAppCacheData) {
        if (newItemAppCacheData != null) {
            db.beginTransaction();
            try {
                String whereClause = "(" + TbCacheDataColumn.CD_tag.getField_id() + "=?) and (" + TbCacheDataColumn.CD_type.getField_id() + "=?)";

                ContentValues cv = new ContentValues();
                cv.put(TbCacheDataColumn.CD_tag.getField_id(), newItemAppCacheData.getCD_tag());
                // The type is stored as the enum's code string, the same value getCacheData and
                // the delete methods take as their type argument; a null type throws here and ends
                // in the false branch.
                cv.put(TbCacheDataColumn.CD_type.getField_id(), newItemAppCacheData.getCD_type().getCode());
                cv.put(TbCacheDataColumn.CD_data.getField_id(), newItemAppCacheData.getCD_data());
                cv.put(TbCacheDataColumn.CD_dttm.getField_id(), newItemAppCacheData.getCD_dttm());
                cv.put(TbCacheDataColumn.CD_isEncrypt.getField_id(), newItemAppCacheData.getCD_isEncrypt());
                cv.put(TbCacheDataColumn.CD_isCompress.getField_id(), newItemAppCacheData.getCD_isCompress());
                cv.put(TbCacheDataColumn.CD_isAlarm.getField_id(), newItemAppCacheData.getCD_isAlarm());
                // The existence check runs on the same connection inside the transaction, so it
                // sees the current row before update or insert is chosen.
                if (isExistCacheData(newItemAppCacheData.getCD_tag(), newItemAppCacheData.getCD_type().getCode())) {
                    db.update("tb_cache_data", cv, whereClause, new String[]{newItemAppCacheData.getCD_tag(), newItemAppCacheData.getCD_type().getCode()});
                } else {
                    db.insert("tb_cache_data", null, cv);
                }
                // Without this call the finally block's endTransaction rolls the update or insert
                // back.
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                return false;
            } finally {
                db.endTransaction();
            }
        }

        return true;
    }

    /**
     * Sets CD_isAlarm on every row whose CD_type equals the first argument, whatever its tag, and
     * returns how many rows changed.
     */
    public int updateCacheAlarm(String tag, String isAlarm) {

        ContentValues cv = new ContentValues();
        cv.put(TbCacheDataColumn.CD_isAlarm.getField_id(), isAlarm);

        String whereClause = "(" + TbCacheDataColumn.CD_type.getField_id() + "=?)";

        return db.update("tb_cache_data", cv, whereClause, new String[]{tag});
    }

    /**
     * Removes the single entry keyed by the pair, with type given as the enum code; returns 1 or
     * 0.
     */
    public int deleteCacheDataByTagAndType(String tag, String type) {
        String whereClause = "(" + TbCacheDataColumn.CD_tag.getField_id() + "=?) and (" + TbCacheDataColumn.CD_type.getField_id() + "=?)";

        return db.delete("tb_cache_data", whereClause, new String[]{tag, type});
    }

    public int deleteCacheDataByType(String type) {
        String whereClause = "(" + TbCacheDataColumn.CD_type.getField_id() + "=?)";

        return db.delete("tb_cache_data", whereClause, new String[]{type});
    }

    /**
     * Removes, in one statement, every row whose type code is that of system or transfer; rows of
     * other types stay. Returns the number removed.
     */
    public int deleteSystemAndTransferCacheData() {
        String whereClause = "(" + TbCacheDataColumn.CD_type.getField_id() + "=? or " + TbCacheDataColumn.CD_type.getField_id() + "=?)";

        return db.delete("tb_cache_data", whereClause, new String[]{ItemAppCacheData.TypeForCDData.system.getCode(), ItemAppCacheData.TypeForCDData.transfer.getCode()});
    }

    /**
     * Raw pass-through; a null clause clears the whole table.
     */
    public int deleteCacheData(String whereClause, String[] whereArgs) {
        return db.delete("tb_cache_data", whereClause, whereArgs);
    }

    /**
     * This column order is what getCacheData, getAlarmCacheData and getCacheDataList read by index
     * 0 to 6; the caller closes the Cursor.
     */
    public Cursor queryCacheData(String selection, String[] selectionArgs, String groupBy, String having,
                                 String orderBy) {

        String[] columns = new String[]{
                TbCacheDataColumn.CD_tag.getField_id(),
                TbCacheDataColumn.CD_type.getField_id(),
                TbCacheDataColumn.CD_data.getField_id(),
                TbCacheDataColumn.CD_dttm.getField_id(),
                TbCacheDataColumn.CD_isEncrypt.getField_id(),
                TbCacheDataColumn.CD_isCompress.getField_id(),
                TbCacheDataColumn.CD_isAlarm.getField_id()
        };

        return db.query("tb_cache_data", columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * Returns null when the (tag, type) pair has no row; the primary key allows at most one match,
     * so only the first row is read.
     */
    public ItemAppCacheData getCacheData(String tag, String type) {
        ItemAppCacheData newItemAppCacheData = null;

        String selection = "(" + TbCacheDataColumn.CD_tag.getField_id() + "=?) and (" + TbCacheDataColumn.CD_type.getField_id() + "=?)";
        Cursor cursor = queryCacheData(selection, new String[]{tag, type}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            newItemAppCacheData = new ItemAppCacheData();
            newItemAppCacheData.setCD_tag(cursor.getString(0));
            // The stored code goes back through getTypebyCode, the reverse of the getCode call
            // used when saving.
            newItemAppCacheData.setCD_type(ItemAppCacheData.TypeForCDData.getTypebyCode(cursor.getString(1)));
            newItemAppCacheData.setCD_data(cursor.getString(2));
            newItemAppCacheData.setCD_dttm(cursor.getString(3));
            newItemAppCacheData.setCD_isEncrypt(cursor.getString(4));
            newItemAppCacheData.setCD_isCompress(cursor.getString(5));
            newItemAppCacheData.setCD_isAlarm(cursor.getString(6));
        }

        cursor.close();
        return newItemAppCacheData;
    }

    /**
     * 回傳 ItemAppCacheData；無資料或
     * 無需要 alarm 時回傳 null
     *
     * @param type
     * @return ItemAppCacheData
     */
    public ItemAppCacheData getAlarmCacheData(String type) {
        // The 'Y' literal is part of the SQL rather than a bound argument, so rows flagged 'N' or
        // holding null never match. Several tags can share a type and flag; only the first row the
        // cursor yields is turned into an item.
        ItemAppCacheData newItemAppCacheData = null;

        String selection = "(" + TbCacheDataColumn.CD_type.getField_id() + "=? and " + TbCacheDataColumn.CD_isAlarm.getField_id() + "='Y')";

        Cursor cursor = queryCacheData(selection, new String[]{type}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            newItemAppCacheData = new ItemAppCacheData();
            newItemAppCacheData.setCD_tag(cursor.getString(0));
            newItemAppCacheData.setCD_type(ItemAppCacheData.TypeForCDData.getTypebyCode(cursor.getString(1)));
            newItemAppCacheData.setCD_data(cursor.getString(2));
            newItemAppCacheData.setCD_dttm(cursor.getString(3));
            newItemAppCacheData.setCD_isEncrypt(cursor.getString(4));
            newItemAppCacheData.setCD_isCompress(cursor.getString(5));
            newItemAppCacheData.setCD_isAlarm(cursor.getString(6));
        }

        cursor.close();
        return newItemAppCacheData;
    }

    /**
     * True when the (tag, type) pair has a row; saveCacheData uses it to choose update or insert.
     */
    public boolean isExistCacheData(String tag, String type) {
        boolean isResult = false;

        String selection = "(" + TbCacheDataColumn.CD_tag.getField_id() + "=?) and (" + TbCacheDataColumn.CD_type.getField_id() + "=?)";
        Cursor cursor = queryCacheData(selection, new String[]{tag, type}, null, null, null);
        if (cursor.getCount() > 0) {
            isResult = true;
        }
        cursor.close();
        return isResult;
    }

    /**
     * Every tb_cache_data row of one cache type, as items in the order SQLite returns them; an
     * empty list when the type has no rows.
     */
    public List<ItemAppCacheData> getCacheDataList(String type) {
        List<ItemAppCacheData> listResult = new ArrayList<ItemAppCacheData>();

        String selection = "(" + TbCacheDataColumn.CD_type.getField_id() + "=?)";
        Cursor cursor = queryCacheData(selection, new String[]{type}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Each pass builds one item with the same index mapping as getCacheData, then advances
            // the cursor.
            for (int i = 0; i < cursor.getCount(); i++) {
                ItemAppCacheData newItemAppCacheData = new ItemAppCacheData();
                newItemAppCacheData.setCD_tag(cursor.getString(0));
                newItemAppCacheData.setCD_type(ItemAppCacheData.TypeForCDData.getTypebyCode(cursor.getString(1)));
                newItemAppCacheData.setCD_data(cursor.getString(2));
                newItemAppCacheData.setCD_dttm(cursor.getString(3));
                newItemAppCacheData.setCD_isEncrypt(cursor.getString(4));
                newItemAppCacheData.setCD_isCompress(cursor.getString(5));
                newItemAppCacheData.setCD_isAlarm(cursor.getString(6));
                listResult.add(newItemAppCacheData);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return listResult;
    }


	/* 以下為 tb_error_log_msg */

    // 建立 ErrorLogMsgTable
    private void createErrorLogMsgTable(SQLiteDatabase db) {
        // EL_key alone is the primary key. EL_timestamp is INTEGER and read back with getLong,
        // while EL_errmsg holds the single string produced by ItemAppELErrmsg.
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("CREATE TABLE IF NOT EXISTS ");
        sbSQL.append("tb_error_log_msg" + " (");

        sbSQL.append(TbErrorLogMsgColumn.EL_key.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbErrorLogMsgColumn.EL_timestamp.getField_id());
        sbSQL.append(" INTEGER, ");

        sbSQL.append(TbErrorLogMsgColumn.EL_date_time.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbErrorLogMsgColumn.EL_log_case.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbErrorLogMsgColumn.EL_errcode.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbErrorLogMsgColumn.EL_errmsg.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbErrorLogMsgColumn.EL_errtrace.getField_id());
        sbSQL.append(" TEXT, ");

        sbSQL.append("primary key( ");
        sbSQL.append(TbErrorLogMsgColumn.EL_key.getField_id());
        sbSQL.append("));");

        db.execSQL(sbSQL.toString());
    }

    //儲存 ErrorLogMsg
    public boolean saveErrorLogMsg(ItemAppErrorLogMsg newErrorLogMsg) {
        // Upserts on EL_key without a transaction, so the existence check and the write are
        // separate statements. Returns false only when one of them throws; a null message is
        // skipped and still returns true.
        try {
            if (newErrorLogMsg != null) {
                if (isExistErrorLogMsg(newErrorLogMsg.getEL_key())) {
                    // 已存在則更新
                    this.updateErrorLogMsg(newErrorLogMsg);
                } else {
                    //新增
                    this.insertErrorLogMsg(newErrorLogMsg);
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    //Insert
    public void insertErrorLogMsg(ItemAppErrorLogMsg newErrorLogMsg) {
        // SQLiteDatabase.insert reports a duplicate EL_key by returning -1 rather than throwing,
        // and that result is dropped; saveErrorLogMsg is the path that replaces an existing key.
        ContentValues cv = new ContentValues();
        cv.put(TbErrorLogMsgColumn.EL_key.getField_id(), newErrorLogMsg.getEL_key());
        cv.put(TbErrorLogMsgColumn.EL_timestamp.getField_id(), newErrorLogMsg.getEL_timestamp());
        cv.put(TbErrorLogMsgColumn.EL_date_time.getField_id(), newErrorLogMsg.getEL_date_time());
        cv.put(TbErrorLogMsgColumn.EL_log_case.getField_id(), newErrorLogMsg.getEL_log_case());
        cv.put(TbErrorLogMsgColumn.EL_errcode.getField_id(), newErrorLogMsg.getEL_errcode());
        // The message object is flattened with convItemToString; getErrorLogMsg turns the text
        // back with convStringToItem.
        cv.put(TbErrorLogMsgColumn.EL_errmsg.getField_id(), ItemAppELErrmsg.convItemToString(newErrorLogMsg.getEL_errmsg()));
        cv.put(TbErrorLogMsgColumn.EL_errtrace.getField_id(), newErrorLogMsg.getEL_errtrace());

        db.insert("tb_error_log_msg", null, cv);
    }

    //Update
    public int updateErrorLogMsg(ItemAppErrorLogMsg newErrorLogMsg) {
        // Rewrites every column, key included, of the row whose EL_key matches; returns the rows
        // changed, 0 when the key is absent.
        ContentValues cv = new ContentValues();
        cv.put(TbErrorLogMsgColumn.EL_key.getField_id(), newErrorLogMsg.getEL_key());
        cv.put(TbErrorLogMsgColumn.EL_timestamp.getField_id(), newErrorLogMsg.getEL_timestamp());
        cv.put(TbErrorLogMsgColumn.EL_date_time.getField_id(), newErrorLogMsg.getEL_date_time());
        cv.put(TbErrorLogMsgColumn.EL_log_case.getField_id(), newErrorLogMsg.getEL_log_case());
        cv.put(TbErrorLogMsgColumn.EL_errcode.getField_id(), newErrorLogMsg.getEL_errcode());
        cv.put(TbErrorLogMsgColumn.EL_errmsg.getField_id(), ItemAppELErrmsg.convItemToString(newErrorLogMsg.getEL_errmsg()));
        cv.put(TbErrorLogMsgColumn.EL_errtrace.getField_id(), newErrorLogMsg.getEL_errtrace());

        String whereClause = "(" + TbErrorLogMsgColumn.EL_key.getField_id() + "=?)";

        return db.update("tb_error_log_msg", cv, whereClause, new String[]{newErrorLogMsg.getEL_key()});
    }

    //刪除ErrorLogMsg
    public int deleteErrorLogMsgByKey(String strKey) {
        // Returns 1 when the key existed, otherwise 0.
        String whereClause = "(" + TbErrorLogMsgColumn.EL_key.getField_id() + "=?)";
        return db.delete("tb_error_log_msg", whereClause, new String[]{strKey});
    }

    //刪除ErrorLogMsg
    public int deleteErrorLogMsg(String whereClause, String[] whereArgs) {
        // Raw pass-through; a null clause empties tb_error_log_msg.
        return db.delete("tb_error_log_msg", whereClause, whereArgs);
    }

    //query
    public Cursor queryErrorLogMsg(String selection, String[] selectionArgs, String groupBy, String having,
                                   String orderBy) {

        // This order fixes indexes 0 to 6 read by getErrorLogMsg.
        String[] columns = new String[]{
                TbErrorLogMsgColumn.EL_key.getField_id(),
                TbErrorLogMsgColumn.EL_timestamp.getField_id(),
                TbErrorLogMsgColumn.EL_date_time.getField_id(),
                TbErrorLogMsgColumn.EL_log_case.getField_id(),
                TbErrorLogMsgColumn.EL_errcode.getField_id(),
                TbErrorLogMsgColumn.EL_errmsg.getField_id(),
                TbErrorLogMsgColumn.EL_errtrace.getField_id()
        };

        return db.query("tb_error_log_msg", columns, selection, selectionArgs, groupBy, having, orderBy);
    }


    public boolean hasErrorLog(String strKey) { return isExistErrorLogMsg(strKey); }

    // 查是否存在ErrorLogMsg
    public boolean isExistErrorLogMsg(String strKey) {
        boolean isResult = false;

        String selection = "(" + TbErrorLogMsgColumn.EL_key.getField_id() + "=?)";
        Cursor cursor = queryErrorLogMsg(selection, new String[]{strKey}, null, null, null);
        if (cursor.getCount() > 0) {
            isResult = true;
        }
        cursor.close();
        return isResult;
    }

    //由key 取得一筆ErrorLogMsg的資料
    public ItemAppErrorLogMsg getErrorLogMsg(String strKey) {
        // Returns null for an unknown key; otherwise one item built from a single row, since
        // EL_key is the primary key.
        ItemAppErrorLogMsg newErrorLogMsg = null;

        String selection = "(" + TbErrorLogMsgColumn.EL_key.getField_id() + "=?)";
        Cursor cursor = queryErrorLogMsg(selection, new String[]{strKey}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            newErrorLogMsg = new ItemAppErrorLogMsg();

            newErrorLogMsg.setEL_key(cursor.getString(0));
            // getLong reads the INTEGER timestamp column stored by insert or update.
            newErrorLogMsg.setEL_timestamp(cursor.getLong(1));
            newErrorLogMsg.setEL_date_time(cursor.getString(2));
            newErrorLogMsg.setEL_log_case(cursor.getString(3));
            newErrorLogMsg.setEL_errcode(cursor.getString(4));
            newErrorLogMsg.setEL_errmsg(ItemAppELErrmsg.convStringToItem(cursor.getString(5)));
            newErrorLogMsg.setEL_errtrace(cursor.getString(6));
        }

        cursor.close();
        return newErrorLogMsg;
    }

	/* 以下為 tb_forms_attach  */

    // 建立 Forms_AttachTable
    private void createFormsAttachTable(SQLiteDatabase db) {
        // FA_file_id alone is the primary key, so a file id maps to one row across all forms and
        // users. FA_app_imagesize is declared TEXT, and getFormAttach reads it with getFloat,
        // relying on SQLite converting the stored text.
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("CREATE TABLE IF NOT EXISTS ");
        sbSQL.append("tb_forms_attach" + " (");
        sbSQL.append(TbFormsAttachColumn.FA_file_id.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_form_sn.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_form_id.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_reply_user_id.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_att_path.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_att_url.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_att_thumbnail.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_att_desc.name());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbFormsAttachColumn.FA_app_is_download.name());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbFormsAttachColumn.FA_app_is_download_tb.name());
        sbSQL.append(" TEXT, ");

        sbSQL.append(TbFormsAttachColumn.FA_app_is_upload.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_app_imagesize.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbFormsAttachColumn.FA_app_cache_type.name());
        sbSQL.append(" TEXT, ");

        sbSQL.append("primary key( ");
        sbSQL.append(TbFormsAttachColumn.FA_file_id.name());
        sbSQL.append("));");

        db.execSQL(sbSQL.toString());
    }

    //刪除FormAttach
    public int deleteFormsAttach(String whereClause, String[] whereArgs) {
        // Raw pass-through; a null clause clears the table.
        return db.delete("tb_forms_attach", whereClause, whereArgs);
    }

    //query
    public Cursor queryFormsAttach(String selection, String[] selectionArgs, String groupBy, String having,
                                   String orderBy) {

        // This order fixes indexes 0 to 12 read by getFormAttach.
        String[] columns = new String[]{
                TbFormsAttachColumn.FA_file_id.name(),
                TbFormsAttachColumn.FA_form_sn.name(),
                TbFormsAttachColumn.FA_form_id.name(),
                TbFormsAttachColumn.FA_reply_user_id.name(),
                TbFormsAttachColumn.FA_att_path.name(),
                TbFormsAttachColumn.FA_att_url.name(),
                TbFormsAttachColumn.FA_att_thumbnail.name(),
                TbFormsAttachColumn.FA_att_desc.name(),
                TbFormsAttachColumn.FA_app_is_download.name(),
                TbFormsAttachColumn.FA_app_is_download_tb.name(),
                TbFormsAttachColumn.FA_app_is_upload.name(),
                TbFormsAttachColumn.FA_app_imagesize.name(),
                TbFormsAttachColumn.FA_app_cache_type.name()
        };

        return db.query("tb_forms_attach", columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    // 查是否存在FormsAttach
    public boolean isExistFormsAttach(String strFile_id) {
        // True when a row has this file id; syncFormsAttachData uses it to choose update or
        // insert.
        boolean isResult = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".isExistFormsAttach", "strFile_id=" + strFile_id);
        String selection = TbFormsAttachColumn.FA_file_id.name() + "=?";
        Cursor cursor = queryFormsAttach(selection, new String[]{strFile_id}, null, null, null);
        if (cursor.getCount() > 0) {
            isResult = true;
        }
        cursor.close();

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "cursor.getCount()=" + cursor.getCount());
        return isResult;
    }

    /**
     * These three names return getFormAttach's result for the same file id.
     */
    public ItemFormAttach queryCachedAttach(String strFile_id) { return getFormAttach(strFile_id); }
    public ItemFormAttach getCacheFormAttach(String strFile_id) { return getFormAttach(strFile_id); }
    public ItemFormAttach getFormAttachByFileId(String strFile_id) { return getFormAttach(strFile_id); }

    //由key 取得一筆FormAttach
    public ItemFormAttach getFormAttach(String strFile_id) {
        // Returns null when the file id is unknown; otherwise fills each field from one row,
        // including FA_app_cache_type, which older files gain in upgrade step 4.
        ItemFormAttach newItemFormAttach = null;

        String selection = TbFormsAttachColumn.FA_file_id.name() + "=?";
        Cursor cursor = queryFormsAttach(selection, new String[]{strFile_id}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            newItemFormAttach = new ItemFormAttach();

            newItemFormAttach.setFile_id(cursor.getString(0));
            newItemFormAttach.setForm_sn(cursor.getString(1));
            newItemFormAttach.setForm_id(cursor.getString(2));
            newItemFormAttach.setReply_user_id(cursor.getString(3));
            newItemFormAttach.setAtt_path(cursor.getString(4));
            newItemFormAttach.setAtt_url(cursor.getString(5));
            newItemFormAttach.setAtt_thumbnail(cursor.getString(6));
            newItemFormAttach.setAtt_desc(cursor.getString(7));
            newItemFormAttach.setApp_is_download(cursor.getString(8));
            newItemFormAttach.setApp_is_download_tb(cursor.getString(9));
            newItemFormAttach.setApp_is_upload(cursor.getString(10));
            // getFloat converts the TEXT value SQLite stored for the image size.
            newItemFormAttach.setApp_imagesize(cursor.getFloat(11));
            newItemFormAttach.setCacheType(cursor.getString(12));
        }

        cursor.close();
        return newItemFormAttach;
    }

	/* 以下為 tb_attachfile  */

    // 建立 AttachfileTable
    private void createAttachfileTable(SQLiteDatabase db) {
        // AF_file_id alone is the primary key; AF_app_orderby is an integer that defaults to 0 and
        // is the first sort key in getAttachFile.
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("CREATE TABLE IF NOT EXISTS ");
        sbSQL.append("tb_attachfile" + " (");
        sbSQL.append(TbAttachfileColumn.AF_file_id.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_name.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_size.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_att_url.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_att_desc.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_source_path.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_cache_path.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_job_sn.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_trace_sn.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_app_is_upload.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_app_orderby.name());
        sbSQL.append(" Integer default 0, ");
        sbSQL.append(TbAttachfileColumn.AF_file_time.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_form_sn.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_form_id.name());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbAttachfileColumn.AF_file_cache_type.name());
        sbSQL.append(" TEXT, ");

        sbSQL.append("primary key( ");
        sbSQL.append(TbAttachfileColumn.AF_file_id.name());
        sbSQL.append("));");

        db.execSQL(sbSQL.toString());
    }

    /**
     * Replaces the cached attachments of one form in a single transaction: syncFormsAttachData
     * runs first, then syncAttachfileData, and the transaction commits only when each sync that
     * ran returned true. A null form key writes nothing and reports true; a null or empty list
     * skips its table and leaves its rows as they were.
     */
    public boolean syncAttachData(
            ItemAppFormKey itemAppFormKey
            , List itemFormAttachList
            , List itemAppFileList
            , ItemAppCacheData.TypeForAttachCache cacheType) {
        boolean bRT = true;

        if (itemAppFormKey == null) {
            return true;
        }

        // Both sync helpers receive this same handle, so their marks, upserts and deletes all join
        // this transaction and roll back together.
        db.beginTransaction();
        try {
             if(itemFormAttachList!=null && itemFormAttachList.size()>0) {
                bRT = this.syncFormsAttachData(db, itemAppFormKey, itemFormAttachList, cacheType);
            }

            if(itemAppFileList!=null && itemAppFileList.size()>0) {
                // This keeps a failure from the forms-attach sync. If that sync failed, the
                // transaction is not committed even when this one succeeds.
                bRT = bRT && this.syncAttachfileData(db, itemAppFormKey, itemAppFileList, cacheType);
            }

            // Skipping this call makes the finally block's endTransaction undo every change made
            // by both syncs.
            if (bRT) {
                db.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            // 發生例外時不提交交易
        } finally {
            db.endTransaction();
        }
        return bRT;
    }

    /**
     * Replaces a form's tb_attachfile rows by mark and sweep: stored rows of the form get OLD in
     * AF_app_is_upload, each incoming file is updated or inserted carrying its own upload flag,
     * and rows still holding OLD are deleted at the end. Example: stored A, B, C with incoming B,
     * D flags all three, updates B, inserts D, then deletes A and C. Returns false if any step
     * throws; it opens no transaction, so a direct call commits each statement alone.
     */
    public boolean syncAttachfileData(SQLiteDatabase ccdDb
            , ItemAppFormKey itemAppFormKey
            , List itemAppFileList
            , ItemAppCacheData.TypeForAttachCache cacheType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "syncItemAppFileData");
        try {
            //設定 舊資料
            ContentValues cvTmp = new ContentValues();
            cvTmp.put(TbAttachfileColumn.AF_app_is_upload.name(), "OLD");
            String whereClause;
            String[] keyArgs;
            // With ATTACH_BATCH only rows stored under that same cache type are flagged; with any
            // other type every row of the form is flagged, whatever cache type it was stored with.
            if (cacheType == ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH) {
                whereClause = TbAttachfileColumn.AF_file_form_sn.name() + "=? and "
                        + TbAttachfileColumn.AF_file_form_id.name() + "=? and "
                        + TbAttachfileColumn.AF_file_cache_type.name() + "=?";
                keyArgs = new String[]{itemAppFormKey.getForm_sn(), itemAppFormKey.getForm_id(), cacheType.name()};
            } else {
                whereClause = TbAttachfileColumn.AF_file_form_sn.name() + "=? and "
                        + TbAttachfileColumn.AF_file_form_id.name() + "=?";
                keyArgs = new String[]{itemAppFormKey.getForm_sn(), itemAppFormKey.getForm_id()};
            }

            // Flagging comes before the upserts so that each incoming file overwrites OLD with its
            // real flag and escapes the final delete.
            ccdDb.update("tb_attachfile", cvTmp, whereClause, keyArgs);

            // 新增檔案
            if (itemAppFileList != null) {
                // The upsert key is the file id alone, matching the table's primary key.
                whereClause = TbAttachfileColumn.AF_file_id.name() + "=?";
                ItemAppFile tmpItemAppFile;
                ContentValues cv;
                for (int i = 0; i < itemAppFileList.size(); i++) {
                    // List elements are cast to ItemAppFile; any other type throws
                    // ClassCastException, which the catch below turns into false.
                    tmpItemAppFile = (ItemAppFile) itemAppFileList.get(i);
                    cv = new ContentValues();
                    cv.put(TbAttachfileColumn.AF_file_id.name(), tmpItemAppFile.getFile_id());
                    cv.put(TbAttachfileColumn.AF_file_name.name(), tmpItemAppFile.getFile_name());
                    cv.put(TbAttachfileColumn.AF_file_size.name(), tmpItemAppFile.getFile_size());
                    cv.put(TbAttachfileColumn.AF_att_url.name(), tmpItemAppFile.getAtt_url());
                    cv.put(TbAttachfileColumn.AF_att_desc.name(), tmpItemAppFile.getAtt_desc());
                    cv.put(TbAttachfileColumn.AF_file_source_path.name(), tmpItemAppFile.getFile_source_path());
                    cv.put(TbAttachfileColumn.AF_file_cache_path.name(), tmpItemAppFile.getFile_cache_path());
                    cv.put(TbAttachfileColumn.AF_file_job_sn.name(), tmpItemAppFile.getFile_job_sn());
                    cv.put(TbAttachfileColumn.AF_file_trace_sn.name(), tmpItemAppFile.getFile_trace_sn());
                    cv.put(TbAttachfileColumn.AF_app_is_upload.name(), tmpItemAppFile.getApp_is_upload());
                    cv.put(TbAttachfileColumn.AF_app_orderby.name(), tmpItemAppFile.getApp_orderby());
                    cv.put(TbAttachfileColumn.AF_file_time.name(), tmpItemAppFile.getFile_time());
                    cv.put(TbAttachfileColumn.AF_file_form_sn.name(), tmpItemAppFile.getFile_form_sn());
                    cv.put(TbAttachfileColumn.AF_file_form_id.name(), tmpItemAppFile.getFile_form_id());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "AF_app_is_upload=" + tmpItemAppFile.getApp_is_upload());
                    // An update leaves AF_file_cache_type unchanged; only a newly inserted row
                    // receives the cache type of this sync.
                    if (isExistAttachfile(tmpItemAppFile.getFile_id())) {
                        ccdDb.update("tb_attachfile", cv, whereClause, new String[]{tmpItemAppFile.getFile_id()});
                    } else {
                        cv.put(TbAttachfileColumn.AF_file_cache_type.name(), cacheType.name());
                        ccdDb.insert("tb_attachfile", null, cv);
                    }
                }
            }
            // 刪除 舊資料
            ccdDb.delete("tb_attachfile", TbAttachfileColumn.AF_app_is_upload.name() + "=?", new String[]{"OLD"});
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "resetData.Exception");
            return false;
        }
        return true;
    }

    /**
     * Same mark, upsert and sweep sequence as syncAttachfileData, applied to tb_forms_attach and
     * scoped to form sn, form id and reply user id, so another user's attachments on the same form
     * are not flagged. Returns false if any step throws; no transaction is opened here.
     */
    public boolean syncFormsAttachData(SQLiteDatabase ccdDb
            , ItemAppFormKey itemAppFormKey
            , List itemFormAttachList
            , ItemAppCacheData.TypeForAttachCache cacheType) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "syncItemFormAttachData");
        try {
            //設定 舊資料
            ContentValues cvTmp = new ContentValues();
            cvTmp.put(TbFormsAttachColumn.FA_app_is_upload.name(), "OLD");
            String whereClause;
            String[] keyArgs;
            // ATTACH_BATCH adds FA_app_cache_type to the scope, leaving rows cached under other
            // types unflagged.
            if (cacheType == ItemAppCacheData.TypeForAttachCache.ATTACH_BATCH) {
                whereClause = TbFormsAttachColumn.FA_form_sn.name() + "=? and "
                        + TbFormsAttachColumn.FA_form_id.name() + "=? and "
                        + TbFormsAttachColumn.FA_reply_user_id.name() + "=? and "
                        + TbFormsAttachColumn.FA_app_cache_type.name() + "=?";
                keyArgs = new String[]{itemAppFormKey.getForm_sn(), itemAppFormKey.getForm_id(), itemAppFormKey.getReply_user_id(), cacheType.name()};
            } else {
                whereClause = TbFormsAttachColumn.FA_form_sn.name() + "=? and "
                        + TbFormsAttachColumn.FA_form_id.name() + "=? and "
                        + TbFormsAttachColumn.FA_reply_user_id.name() + "=?";
                keyArgs = new String[]{itemAppFormKey.getForm_sn(), itemAppFormKey.getForm_id(), itemAppFormKey.getReply_user_id()};
            }

            // Flagged rows whose file id does not come back in the list stay OLD and are removed
            // by the delete at the end of the method.
            ccdDb.update("tb_forms_attach", cvTmp, whereClause, keyArgs);

            // 新增檔案
            if (itemFormAttachList != null) {
                ItemFormAttach tmpItemFormAttach;
                ContentValues cv;
                whereClause = TbFormsAttachColumn.FA_file_id.name() + "=?";
                for (int i = 0; i < itemFormAttachList.size(); i++) {
                    // Elements are cast to ItemFormAttach; a wrong type throws and the method
                    // returns false.
                    tmpItemFormAttach = (ItemFormAttach) itemFormAttachList.get(i);
                    cv = new ContentValues();
                    cv.put(TbFormsAttachColumn.FA_file_id.name(), tmpItemFormAttach.getFile_id());
                    cv.put(TbFormsAttachColumn.FA_form_sn.name(), tmpItemFormAttach.getForm_sn());
                    cv.put(TbFormsAttachColumn.FA_form_id.name(), tmpItemFormAttach.getForm_id());
                    cv.put(TbFormsAttachColumn.FA_reply_user_id.name(), tmpItemFormAttach.getReply_user_id());
                    cv.put(TbFormsAttachColumn.FA_att_url.name(), tmpItemFormAttach.getAtt_url());
                    cv.put(TbFormsAttachColumn.FA_att_thumbnail.name(), tmpItemFormAttach.getAtt_thumbnail());
                    cv.put(TbFormsAttachColumn.FA_att_desc.name(), tmpItemFormAttach.getAtt_desc());
                    cv.put(TbFormsAttachColumn.FA_app_is_upload.name(), tmpItemFormAttach.getApp_is_upload());
                    cv.put(TbFormsAttachColumn.FA_app_imagesize.name(), tmpItemFormAttach.getApp_imagesize());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "FA_app_is_upload=" + tmpItemFormAttach.getApp_is_upload());
                    // On update, FA_att_path, both download flags and FA_app_cache_type are not in
                    // cv, so a file already cached keeps its local path, download state and cache
                    // type; those four are written only when the row is inserted.
                    if (isExistFormsAttach(tmpItemFormAttach.getFile_id())) {
                        ccdDb.update("tb_forms_attach", cv, whereClause, new String[]{tmpItemFormAttach.getFile_id()});
                    } else {
                        cv.put(TbFormsAttachColumn.FA_app_cache_type.name(), cacheType.name());
                        cv.put(TbFormsAttachColumn.FA_att_path.name(), tmpItemFormAttach.getAtt_path());
                        cv.put(TbFormsAttachColumn.FA_app_is_download.name(), tmpItemFormAttach.getApp_is_download());
                        cv.put(TbFormsAttachColumn.FA_app_is_download_tb.name(), tmpItemFormAttach.getApp_is_download_tb());
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "insert.content=" + cv.toString());
                        ccdDb.insert("tb_forms_attach", null, cv);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "insert");
                    }
                }
            }
            // 刪除 舊資料
            ccdDb.delete("tb_forms_attach", TbFormsAttachColumn.FA_app_is_upload.name() + "=?", new String[]{"OLD"});
        } catch (Exception ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "resetData.Exception");
            return false;
        }
        return true;
    }

    //刪除Attachfile
    public int deleteAttachfile(String whereClause, String[] whereArgs) {
        // Delegates to deleteAttachfileIn with the shared handle.
        return deleteAttachfileIn(db, whereClause, whereArgs);
    }

    //刪除Attachfile
    public int deleteAttachfileIn(SQLiteDatabase inDb, String whereClause, String[] whereArgs) {
        // Takes the handle as a parameter so a caller holding one inside a transaction can delete
        // within it; a null clause removes every row.
        return inDb.delete("tb_attachfile", whereClause, whereArgs);
    }

    //query
    public Cursor queryAttachfile(String selection, String[] selectionArgs, String groupBy, String having,
                                  String orderBy) {

        // This order fixes indexes 0 to 14 read by getAttachFile.
        String[] columns = new String[]{
                TbAttachfileColumn.AF_file_id.name(),
                TbAttachfileColumn.AF_file_name.name(),
                TbAttachfileColumn.AF_file_size.name(),
                TbAttachfileColumn.AF_att_url.name(),
                TbAttachfileColumn.AF_att_desc.name(),
                TbAttachfileColumn.AF_file_source_path.name(),
                TbAttachfileColumn.AF_file_cache_path.name(),
                TbAttachfileColumn.AF_file_job_sn.name(),
                TbAttachfileColumn.AF_file_trace_sn.name(),
                TbAttachfileColumn.AF_app_is_upload.name(),
                TbAttachfileColumn.AF_app_orderby.name(),
                TbAttachfileColumn.AF_file_time.name(),
                TbAttachfileColumn.AF_file_form_sn.name(),
                TbAttachfileColumn.AF_file_form_id.name(),
                TbAttachfileColumn.AF_file_cache_type.name()
        };

        return db.query("tb_attachfile", columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    // 查是否存在Attachfile
    public boolean isExistAttachfile(String strFile_id) {
        // True when the file id has a row; syncAttachfileData uses it to choose update or insert.
        boolean isResult = false;

        String selection = TbAttachfileColumn.AF_file_id.name() + " = ? ";
        Cursor cursor = queryAttachfile(selection, new String[]{strFile_id}, null, null, null);
        if (cursor.getCount() > 0) {
            isResult = true;
        }
        cursor.close();
        return isResult;
    }

    /**
     * These four names return getAttachFile's result for the same file id.
     */
    public ItemAppFile getAppFile(String strFile_id) { return getAttachFile(strFile_id); }
    public ItemAppFile getCacheAppFile(String strFile_id) { return getAttachFile(strFile_id); }
    public ItemAppFile getCachedAppFile(String strFile_id) { return getAttachFile(strFile_id); }
    public ItemAppFile getItemAppFile(String strFile_id) { return getAttachFile(strFile_id); }

    //由key 取得一筆Attachfile的資料
    public ItemAppFile getAttachFile(String strFile_id) {
        // Returns null for an unknown id. AF_file_id is the primary key, so at most one row
        // matches; the ORDER BY on orderby, time and id only decides which row moveToFirst would
        // read.
        ItemAppFile newItemAppFile = null;

        String selection = TbAttachfileColumn.AF_file_id.name() + " =? ";
        Cursor cursor = queryAttachfile(selection, new String[]{strFile_id}, null, null,
                TbAttachfileColumn.AF_app_orderby.name() + " ASC, " + TbAttachfileColumn.AF_file_time.name() + " ASC, " + TbAttachfileColumn.AF_file_id.name() + " ASC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            newItemAppFile = new ItemAppFile();

            newItemAppFile.setFile_id(cursor.getString(0));
            newItemAppFile.setFile_name(cursor.getString(1));
            newItemAppFile.setFile_size(cursor.getString(2));
            newItemAppFile.setAtt_url(cursor.getString(3));
            newItemAppFile.setAtt_desc(cursor.getString(4));
            newItemAppFile.setFile_source_path(cursor.getString(5));
            newItemAppFile.setFile_cache_path(cursor.getString(6));
            newItemAppFile.setFile_job_sn(cursor.getString(7));
            newItemAppFile.setFile_trace_sn(cursor.getString(8));
            newItemAppFile.setApp_is_upload(cursor.getString(9));
            // getInt reads the integer sort position, which is 0 for rows inserted without one.
            newItemAppFile.setApp_orderby(cursor.getInt(10));
            newItemAppFile.setFile_time(cursor.getString(11));
            newItemAppFile.setFile_form_sn(cursor.getString(12));
            newItemAppFile.setFile_form_id(cursor.getString(13));
            newItemAppFile.setCacheType(cursor.getString(14));
        }

        cursor.close();
        return newItemAppFile;
    }

	/* 以下為 tb_api_log  */

    // 建立 ApiLogTable
    private void createApiLogTable(SQLiteDatabase db) {
        // The primary key is the pair (AL_key, AL_timestamp), so one key can log many calls as
        // long as their timestamps differ. AL_timestamp is TEXT in this table, and AL_size is its
        // only INTEGER column.
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("CREATE TABLE IF NOT EXISTS ");
        sbSQL.append("tb_api_log" + " (");
        sbSQL.append(TbApiLogColumn.AL_key.getField_id());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbApiLogColumn.AL_api.getField_id());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbApiLogColumn.AL_timestamp.getField_id());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbApiLogColumn.AL_logtag.getField_id());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbApiLogColumn.AL_date_time.getField_id());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbApiLogColumn.AL_status.getField_id());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbApiLogColumn.AL_errormsg.getField_id());
        sbSQL.append(" TEXT, ");
        sbSQL.append(TbApiLogColumn.AL_size.getField_id());
        sbSQL.append(" INTEGER, ");

        sbSQL.append("primary key( ");
        sbSQL.append(TbApiLogColumn.AL_key.getField_id());
        sbSQL.append(", ");
        sbSQL.append(TbApiLogColumn.AL_timestamp.getField_id());
        sbSQL.append("));");

        db.execSQL(sbSQL.toString());
    }

    //Insert
    public void insertApiLog(ItemAppApiLog itemAppApiLog) {
        // Plain insert with no existence check; a repeated (key, timestamp) pair is refused by the
        // primary key, and the -1 that SQLiteDatabase.insert returns for it is not passed back.
        ContentValues cv = new ContentValues();
        cv.put(TbApiLogColumn.AL_key.getField_id(), itemAppApiLog.getAL_key());
        cv.put(TbApiLogColumn.AL_api.getField_id(), itemAppApiLog.getAL_api());
        cv.put(TbApiLogColumn.AL_timestamp.getField_id(), itemAppApiLog.getAL_timestamp());
        cv.put(TbApiLogColumn.AL_logtag.getField_id(), itemAppApiLog.getAL_logtag());
        cv.put(TbApiLogColumn.AL_date_time.getField_id(), itemAppApiLog.getAL_date_time());
        cv.put(TbApiLogColumn.AL_errormsg.getField_id(), itemAppApiLog.getAL_errormsg());
        cv.put(TbApiLogColumn.AL_status.getField_id(), itemAppApiLog.getAL_status());
        cv.put(TbApiLogColumn.AL_size.getField_id(), itemAppApiLog.getAL_size());

        db.insert("tb_api_log", null, cv);
    }

    //刪除 Api utility
    public int deleteApiLog(String whereClause, String[] whereArgs) {
        // Raw pass-through; a null clause clears the whole log.
        return db.delete("tb_api_log", whereClause, whereArgs);
    }

    /**
     * 清除 AL_date_time 早於 aExpireDate 的資料
     */
    public boolean clearExpireApiLog(String aExpireDate) {

        // Deletes, in one transaction, each log row whose AL_date_time sorts before the argument.
        // The comparison is between TEXT values, so it follows character order and matches time
        // order only when both sides share one fixed-width format with the largest unit first.
        // Returns false if the delete throws, after rolling back; otherwise true, whether or not
        // any row was removed.
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "clearExpireApiLog");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "aExpireDate=" + aExpireDate);
        db.beginTransaction();
        try {
            // The cutoff is bound as an argument, so its text is compared as-is and never parsed
            // as a date.
            String whereClause = TbApiLogColumn.AL_date_time.getField_id() + "<?";
            db.delete("tb_api_log", whereClause, new String[]{aExpireDate});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
