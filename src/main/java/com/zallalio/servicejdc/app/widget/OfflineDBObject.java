/*
 * Keeps one offline SQLite database file per extend id on the device and answers filtered queries
 * against it. A download runs as an async task, and its result comes back through the Handler. The
 * zip is unpacked into the waitchange folder and checked for a DeployVersion row, and permission
 * tables get their 'N'-default flag columns. changeDB then swaps the file into place, keeping a
 * .bak copy. Queries are built from dot-separated columns, conditions and operators, and
 * permission tables are narrowed to rows whose flags updateAuthField set to 'Y' from cached
 * permission lists. The constructor creates the offlinedb folder and its download and waitchange
 * subfolders, which every path helper uses; isRunDownLoad allows only one download at a time.
 */
package com.zallalio.servicejdc.app.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetSQLiteVersion;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemGetExtendSQLiteDiffData;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemUserInfo;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.info.item_app.ItemAppExtendDataAuthCache;
import com.zallalio.servicejdc.app.info.item_app.ItemAppExtendDataAuthModify;
import com.zallalio.servicejdc.app.info.item_app.ItemAppOfflineDBQueryParam;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.FileUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.NumberInputValidator;

/**
 * Every method that builds a path relies on the three folder fields set by the constructor, so an
 * instance is only usable once construction has succeeded.
 */
public class OfflineDBObject {
    /**
     * Maps each extend id, which is also the name of the table queried and updated inside that
     * id's database file, to the column matched against permission lists (check_field). It also
     * records whether that column must be confirmed to exist before use, and the flag column name
     * for each auth data type. An empty flag name means the table has no flag of that type;
     * queryTable, updateAuthField, alterAddFields and addMissingFields all branch on these values.
     */
    public enum emAddField_ExtendID {

        /**
         * Customer-style tables match cust_code against both the cust list and the equ_cust list,
         * so they carry two flag columns and setDBPermission updates both.
         */
        customer("customer", "cust_code", false,emAuthDataType.cust.getAuthField(), "",emAuthDataType.equ_cust.getAuthField(),""),

        /**
         * The check field here is _code rather than cust_code, so permission lists are matched
         * against this table's own key column.
         */
        sys_company_cust("sys_company_cust","_code", false, emAuthDataType.cust.getAuthField(), "",emAuthDataType.equ_cust.getAuthField(),""),

        /**
         * equ_master is the only customer-linked table whose check column is verified with
         * hasColumn before filtering. It has no equ_cust flag; queryTable widens it through the
         * equ_user table instead.
         */
        equ_master ("equ_master" , "sys_cust_code", true,emAuthDataType.cust.getAuthField(), "","",""),

        /**
         * Only the user flag is set, with sys_user_sn as the matching column; queryTable filters
         * this table on that flag alone.
         */
        sys_security_user ("sys_security_user" , "sys_user_sn" ,false,"",emAuthDataType.user.getAuthField(),"",""),

        cust_contact ("cust_contact" , "cust_code", false, emAuthDataType.cust.getAuthField(), "",emAuthDataType.equ_cust.getAuthField(),""),

        /**
         * Contract tables carry only the contract flag. That flag is added by addMissingFields,
         * not by alterAddFields, so it appears once updateAuthField runs on the live file.
         */
        contract_master("contract_master","code", false ,"","","",emAuthDataType.contract.getAuthField()),

        /**
         * contract_detail matches contract lists through contract_code and checks that the column
         * exists first, because the table is filtered only when it is found.
         */
        contract_detail ("contract_detail" , "contract_code", true ,"","","",emAuthDataType.contract.getAuthField()),

        sys_cust_contact ("sys_cust_contact" , "cust_code", false,emAuthDataType.cust.getAuthField(),"",emAuthDataType.equ_cust.getAuthField(),""),

        sys_personal_cust ("sys_personal_cust" ,"_code",false,emAuthDataType.cust.getAuthField(),"",emAuthDataType.equ_cust.getAuthField(),"")
        ;

        /**
         * The value matched by getemAddField_ExtendID, compared without regard to case.
         */
        private String extend_id ;

        /**
         * The column whose values are compared with the permission list entries and with escape
         * codes in queryTable.
         */
        private String check_field ;
        private boolean isNeedCheckExist ;

        /**
         * Flag column names, each filled with 'Y' or 'N' per row; an empty string means that flag
         * does not exist for this table.
         */
        private String DB_AddField_Name_cust ;
        private String DB_AddField_Name_user ;
        private String DB_AddField_Name_equ_cust ;
        private String DB_AddField_Name_contract;

        /**
         * Arguments are the extend id, the check field, the need-check flag, then the flag column
         * names for cust, user, equ_cust and contract, in that order.
         */
        emAddField_ExtendID(String ExtendID, String CheakField, boolean IsNeedCheckExist
                , String DB_AddField_Name_cust,  String DB_AddField_Name_user
                , String DB_AddField_Name_equ_cust,  String DB_AddField_Name_contract) {
            this.extend_id = ExtendID;
            this.check_field = CheakField;
            this.isNeedCheckExist = IsNeedCheckExist;

            this.DB_AddField_Name_cust = DB_AddField_Name_cust;
            this.DB_AddField_Name_user = DB_AddField_Name_user;
            this.DB_AddField_Name_equ_cust = DB_AddField_Name_equ_cust;
            this.DB_AddField_Name_contract = DB_AddField_Name_contract;
        }

        public String getExtend_id() {
            return extend_id;
        }

        /**
         * Each enum constant is a single instance shared by the whole process, so any setter here
         * changes the mapping for every caller until the process ends.
         */
        public void setExtend_id(String extend_id) {
            this.extend_id = extend_id;
        }

        public boolean getIsNeedCheckExist() {
            return isNeedCheckExist;
        }

        public void setIsNeedCheckExist(boolean isNeedCheckExist) {
            this.isNeedCheckExist = isNeedCheckExist;
        }

        public String getCheck_field() {
            return check_field;
        }

        public void setCheck_field(String check_field) {
            this.check_field = check_field;
        }

        public String getDB_AddField_Name_user() {
            return DB_AddField_Name_user;
        }

        public void setDB_AddField_Name_user(String DB_AddField_Name_user) {
            this.DB_AddField_Name_user = DB_AddField_Name_user;
        }

        public String getDB_AddField_Name_cust() {
            return DB_AddField_Name_cust;
        }

        public void setDB_AddField_Name_cust(String DB_AddField_Name_cust) {
            this.DB_AddField_Name_cust = DB_AddField_Name_cust;
        }

        public String getDB_AddField_Name_equ_cust() {
            return DB_AddField_Name_equ_cust;
        }

        public void setDB_AddField_Name_equ_cust(String DB_AddField_Name_equ_cust) {
            this.DB_AddField_Name_equ_cust = DB_AddField_Name_equ_cust;
        }

        public String getDB_AddField_Name_contract() {
            return DB_AddField_Name_contract;
        }

        public void setDB_AddField_Name_contract(String DB_AddField_Name_contract) {
            this.DB_AddField_Name_contract = DB_AddField_Name_contract;
        }

        /**
         * Case-insensitive linear search over the constants; it returns null for ids that have no
         * entry, including a null argument, so callers check for null before switching on the
         * result.
         */
        public static emAddField_ExtendID getemAddField_ExtendID(String aExtend_id){
            for(emAddField_ExtendID mempart : emAddField_ExtendID.values()){
                if(mempart.getExtend_id().equalsIgnoreCase(aExtend_id) ){
                    return mempart;
                }
            }
            return null;
        }
    }

    /**
     * Each kind of permission list the app caches. data_type is the key in the saved permission
     * map and in saved modify-time entries, and authField is the flag column name that the enum
     * above copies.
     */
    public enum emAuthDataType{

        cust("cust","使用者有權限的客戶內碼","app_use_field_cust_auth"),

        user("user","使用者有權限的人員內碼","app_user_auth"),

        equ_cust("equ_cust","使用者有權限的客戶內碼(由設備資訊取得)","app_equ_cust_auth"),

        contract("contract","使用者有權限的合約內碼","app_contract_auth");

        private String data_type;

        private String remark ;

        private String authField ;

        emAuthDataType(String data_type, String remark,String authField){
            this.data_type = data_type;
            this.remark = remark;
            this.authField = authField;
        }
        /**
         * Case-insensitive search; null when nothing matches, which getDataAuthCache and callers
         * must allow for.
         */
        public static emAuthDataType getemAuthDataType(String aData_type) {
            for (emAuthDataType mempart : emAuthDataType.values()) {
                if (mempart.getData_type().equalsIgnoreCase(aData_type)) {
                    return mempart;
                }
            }
            return null;
        }

        public String getData_type() {
            return data_type;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getAuthField() {
            return authField;
        }

        public void setAuthField(String authField) {
            this.authField = authField;
        }
    }

    /**
     * Result of updateSQLiteDiff: none when no item holds any delete or insert rows, Fail when any
     * exception ended the transaction, Success otherwise.
     */
    public enum DiffUpdStatus{
        Success ,
        Fail,
        none;
    }

    /**
     * All callbacks are made from the Handler below, so they run on the thread whose Looper the
     * Handler was bound to when this object was constructed.
     */
    public interface OfflineDBListener {
        void onDownLoadAllDoneForHigh();
        void onGetSQLiteVersionSuccess(List<ItemSqlite_ver> listSQLiteVersion);
        void onGetSQLiteVersionFail(ItemAppStatus status);
        void onDownLoadFinish(String aExtend_id , ItemAppStatus status) ;
        void onDownLoadFail(String aExtend_id ,ItemAppStatus status) ;
        void onDownLoadAllDoneEnd();
        void onTokenTimeout(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode);
        void onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode, ItemAppStatus itemAppStatus);
        void setRateFinish(AppApiUtility.AppAsyncTaskCode appAsyncTaskCode);
        void setRate(int opg , AppApiUtility.AppAsyncTaskCode appAsyncTaskCode);
        void onChangeDBAllDoneEnd();
    }

    public static final String TAG = OfflineDBObject.class.getSimpleName();

    private Context context;
    /**
     * Canonical path of the offlinedb folder; the live databases and their .bak and -journal files
     * sit directly in it.
     */
    private String dbFolder = "";
    /**
     * Subfolder of dbFolder where the download task saves the zip, under the bare extend id with
     * no extension.
     */
    private String downloadFolder = "";
    /**
     * Subfolder of dbFolder where zips are unpacked; a file waits here until changeDB copies it
     * over the live database.
     */
    private String waitChangeFolder = "";
    /**
     * Set when a download task starts and cleared only when its result message is handled, so
     * callDownloadDBFileTask refuses a second download while one is in flight.
     */
    private boolean isRunDownLoad = false;

    private AppMain appMain ;

    private OfflineDBListener listener = null;

    /**
     * Created during construction, so it binds to the constructing thread's Looper. Every async
     * task made here gets this Handler, and msg.what selects how the bundle is read: a download
     * result, progress updates, progress end, or the version list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseBundle bundle = msg.getData();

            switch (msg.what) {
                // Result of a database download. The bundle carries the call's success, a
                // no-network flag, an error text, the extend id and the server's JSON status. A
                // null status at the end means the file was unpacked and prepared and is ready for
                // changeDB.
                case 14702:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetExtendSQLite_BACK");
                    boolean blnSuccess_GetExtendSQLite = bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg_GetExtendSQLite = bundle.getString("AsyncErrMsg");
                    String strExtend_id = bundle.getString("Extend_id");
                    String strData_GetExtendSQLite = bundle.getString("AsyncData");
                    ItemAppStatus mStatus_GetExtendSQLite = null;
                    // With no response data, only a failed call produces a status (A97). A
                    // successful call with empty data leaves the status null, which is reported as
                    // a finished download.
                    if (AppUtility.isEmptyString(strData_GetExtendSQLite)) {
                        if (!blnSuccess_GetExtendSQLite) {
                            mStatus_GetExtendSQLite = new ItemAppStatus();
                            mStatus_GetExtendSQLite.setStatus(false);
                            mStatus_GetExtendSQLite.setCode("A97");
                            mStatus_GetExtendSQLite.setMsg(AppUtility.isEmptyString(strErrMsg_GetExtendSQLite) ?
                                    context.getString(R.string.err_GetExtendSQLite_default) + "_diff" : strErrMsg_GetExtendSQLite);
                        }
                    } else {
                        mStatus_GetExtendSQLite = ItemAppStatus.convStringToItem(strData_GetExtendSQLite);
                        if (blnSuccess_GetExtendSQLite) {
                            if (mStatus_GetExtendSQLite != null) {
                                // Only a server status of "0" leads to unpacking. Any other parsed
                                // status, such as "-1" or "-2", is passed on unchanged and routed
                                // below.
                                if (mStatus_GetExtendSQLite.getStatus().equalsIgnoreCase("0")) {
                                    mStatus_GetExtendSQLite = unzipDownloadDB(strExtend_id);

                                    // The unpacked file is only usable if it holds a readable
                                    // DeployVersion row for this id. An empty version turns the
                                    // result into A102 even though the unzip succeeded.
                                    if (mStatus_GetExtendSQLite.getStatus().equalsIgnoreCase("0")) {

                                        String strFile_Name =getDBFileName(strExtend_id);
                                        String strWaitChange_Path =getWaitChangePath(strFile_Name);

                                        String sDB_Ver = getDeployVersion(strWaitChange_Path,strExtend_id);

                                        if (AppUtility.isEmptyString( sDB_Ver)){

                                            mStatus_GetExtendSQLite = new ItemAppStatus();
                                            mStatus_GetExtendSQLite.setStatus(false);
                                            mStatus_GetExtendSQLite.setCode("A102");
                                            mStatus_GetExtendSQLite.setMsg(context.getString(R.string.err_GetExtendSQLite_default));
                                        }
                                        else if (OfflineDBObject.isNeedPermissionProc(strExtend_id)){
                                            mStatus_GetExtendSQLite = alterAddFields(strWaitChange_Path,strExtend_id);
                                        }
                                        else {
                                            // A non-permission table that unzipped and has a
                                            // version needs no more work; null marks it as ready.
                                            mStatus_GetExtendSQLite = null;
                                        }
                                    }
                                }
                            } else {
                                mStatus_GetExtendSQLite = new ItemAppStatus();
                                mStatus_GetExtendSQLite.setStatus(false);
                                mStatus_GetExtendSQLite.setCode("A97");
                                mStatus_GetExtendSQLite.setMsg(AppUtility.isEmptyString(strErrMsg_GetExtendSQLite) ?
                                        context.getString(R.string.err_GetExtendSQLite_default) : strErrMsg_GetExtendSQLite);
                            }
                        } else {
                            if (mStatus_GetExtendSQLite == null) {
                                mStatus_GetExtendSQLite = new ItemAppStatus();
                                mStatus_GetExtendSQLite.setStatus(false);
                                mStatus_GetExtendSQLite.setCode("A97");
                            }
                            mStatus_GetExtendSQLite.setMsg(AppUtility.isEmptyString(strErrMsg_GetExtendSQLite) ?
                                    context.getString(R.string.err_GetExtendSQLite_default) : strErrMsg_GetExtendSQLite);
                        }
                    }
                    // Cleared before any listener call so that a listener can start the next
                    // download from inside its callback without being refused.
                    isRunDownLoad = false;
                    // Routing order matters: no network wins over any status, then "-2" goes to
                    // onTokenTimeout, "-1" to onDownLoadFail, and any other status goes to
                    // onDownLoadFinish together with that status.
                    if (mStatus_GetExtendSQLite != null) {
                        if (blnNoNetwork) {
                            if (listener != null)
                                listener.onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite, mStatus_GetExtendSQLite);
                        } else if (mStatus_GetExtendSQLite.getStatus().equalsIgnoreCase("-2")) {
                            if (listener != null) listener.onTokenTimeout(AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite);
                        } else if (mStatus_GetExtendSQLite.getStatus().equalsIgnoreCase("-1")) {
                            if (listener != null) listener.onDownLoadFail(strExtend_id,mStatus_GetExtendSQLite);
                        } else {
                            if (listener != null) listener.onDownLoadFinish(strExtend_id,mStatus_GetExtendSQLite);
                        }
                    } else {
                        // A null status means the prepared file is waiting in the waitchange
                        // folder; the listener gets a null status as its success signal.
                        if (listener != null) listener.onDownLoadFinish(strExtend_id,mStatus_GetExtendSQLite);
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_GetExtendSQLite_BACK.isRunDownLoad=" + isRunDownLoad);
                    break;
                // Progress update. The task code falls back to tc_None when the key is missing or
                // names no known code, so the listener never receives null.
                case 10101:
                    AppApiUtility.AppAsyncTaskCode enuTaskCodeRate = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask"))
                        enuTaskCodeRate = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    if (enuTaskCodeRate == null)
                        enuTaskCodeRate = AppApiUtility.AppAsyncTaskCode.tc_None;

                    int intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");
                    if (listener != null) listener.setRate(intRate, enuTaskCodeRate);
                    break;
                // Same handling as the progress update above, with the received rate also traced.
                case 10103:
                    AppApiUtility.AppAsyncTaskCode enuTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask"))
                        enuTaskCode = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    if (enuTaskCode == null)
                        enuTaskCode = AppApiUtility.AppAsyncTaskCode.tc_None;
                    intRate = 0;
                    if (bundle.containsKey("AsyncDialogRate"))
                        intRate = bundle.getInt("AsyncDialogRate");
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MSG_SET_DIALOG_C_BACK.intRate=" + intRate);
                    if (listener != null) listener.setRate(intRate, enuTaskCode);
                    break;
                // Progress end; forwards only the task code, with the same tc_None fallback.
                case 10102:
                    AppApiUtility.AppAsyncTaskCode enuTaskCodeClose = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (bundle.containsKey("AsyncTask"))
                        enuTaskCodeClose = AppApiUtility.AppAsyncTaskCode.getAppAsyncTaskCode(bundle.getString("AsyncTask"));
                    if (enuTaskCodeClose == null)
                        enuTaskCodeClose = AppApiUtility.AppAsyncTaskCode.tc_None;
                    if (listener != null) listener.setRateFinish(enuTaskCodeClose);
                    break;
                // Result of the version-list call. The status stays null only when the call
                // succeeded and the parsed response status is "0"; then the listener gets the list
                // of per-database versions.
                case 14701:
                    boolean blnSuccess_GetSQLiteVersion = bundle.getBoolean("AsyncStatus");
                    boolean blnNoNetwork_GetSQLiteVersion = bundle.getBoolean("AsyncNoNetwork");
                    String strErrMsg_GetSQLiteVersion = bundle.getString("AsyncErrMsg");
                    InfoGetSQLiteVersion mInfoGetSQLiteVersion = InfoGetSQLiteVersion.convStringToItem(bundle.getString("AsyncData"));
                    ItemAppStatus mStatus_GetSQLiteVersion = null;
                    if (blnSuccess_GetSQLiteVersion) {
                        if (mInfoGetSQLiteVersion != null) {
                            if (!mInfoGetSQLiteVersion.getStatus().equalsIgnoreCase("0")) {
                                mStatus_GetSQLiteVersion = new ItemAppStatus();
                                // "-2" is copied as the string "-2" rather than as a boolean
                                // false, so the routing below can still send it to onTokenTimeout.
                                if (mInfoGetSQLiteVersion.getStatus().equalsIgnoreCase("-2"))
                                    mStatus_GetSQLiteVersion.setStatus("-2");
                                else
                                    mStatus_GetSQLiteVersion.setStatus(false);
                                mStatus_GetSQLiteVersion.setCode(mInfoGetSQLiteVersion.getCode());
                                mStatus_GetSQLiteVersion.setMsg(mInfoGetSQLiteVersion.getMsg());
                            }
                        } else {
                            mStatus_GetSQLiteVersion = new ItemAppStatus();
                            mStatus_GetSQLiteVersion.setStatus(false);
                            mStatus_GetSQLiteVersion.setCode("A97");
                            mStatus_GetSQLiteVersion.setMsg(AppUtility.isEmptyString(strErrMsg_GetSQLiteVersion) ?
                                    context.getString(R.string.err_GetSQLiteVersion_default) : strErrMsg_GetSQLiteVersion);
                        }
                    } else {
                        mStatus_GetSQLiteVersion = new ItemAppStatus();
                        mStatus_GetSQLiteVersion.setStatus(false);
                        mStatus_GetSQLiteVersion.setCode("A97");
                        mStatus_GetSQLiteVersion.setMsg(AppUtility.isEmptyString(strErrMsg_GetSQLiteVersion) ?
                                context.getString(R.string.err_GetSQLiteVersion_default) : strErrMsg_GetSQLiteVersion);
                    }
                    // A null status means a clean success. Otherwise no network is checked first,
                    // then "-2", then "-1"; any other status still reaches
                    // onGetSQLiteVersionSuccess with the parsed list.
                    if (mStatus_GetSQLiteVersion == null) {
                        if (listener != null) listener.onGetSQLiteVersionSuccess(mInfoGetSQLiteVersion.getSqlite_ver());
                    } else {
                        if (blnNoNetwork_GetSQLiteVersion) {
                            if (listener != null)
                                listener.onNoNetWorkEnd(AppApiUtility.AppAsyncTaskCode.tc_GetSQLiteVersion, mStatus_GetSQLiteVersion);
                        } else if (mStatus_GetSQLiteVersion.getStatus().equalsIgnoreCase("-2")) {
                            if (listener != null)
                                listener.onTokenTimeout(AppApiUtility.AppAsyncTaskCode.tc_GetSQLiteVersion);
                        } else if (mStatus_GetSQLiteVersion.getStatus().equalsIgnoreCase("-1")) {
                            if (listener != null) listener.onGetSQLiteVersionFail(mStatus_GetSQLiteVersion);
                        } else {
                            if (listener != null) listener.onGetSQLiteVersionSuccess(mInfoGetSQLiteVersion.getSqlite_ver());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Replaced on every download or version call, so these hold only the most recently started
     * task.
     */
    private AppAsyncTask asyncTask;
    private AppAsyncTask.ProcExtendSQLiteTask procTask;

    /**
     * Folders are created in order because download and waitchange are built inside dbFolder. Any
     * folder that cannot be created aborts construction with an Exception. The application object
     * must be an AppMain, because the cast here is unchecked at compile time.
     */
    public OfflineDBObject(Context aContext) throws Exception {
        this.context = aContext;
        appMain = (AppMain)context.getApplicationContext();
        this.dbFolder = this.createFolder("offlinedb");
        if (this.dbFolder == null)
            throw new Exception(context.getResources().getString(R.string.err_offline_db_folder_create));

        this.downloadFolder = this.createDownloadFolder("download");
        if (this.downloadFolder == null)
            throw new Exception(context.getResources().getString(R.string.err_offline_db_folder_create));

        this.waitChangeFolder = this.createWaitChangeFolder("waitchange");
        if (this.waitChangeFolder == null)
            throw new Exception(context.getResources().getString(R.string.err_offline_db_folder_create));
    }

    /**
     * Case-insensitive membership test against syncTables; true means the table carries permission
     * flag columns that queries filter on and updateAuthField maintains.
     */
    public static boolean isNeedPermissionProc(String sExtendID) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isNeedPermissionProc.sExtendID=" + sExtendID);
        for (String sTable : syncTables){
            if (AppUtility.isStringEqualsIgnoreCase(sTable, sExtendID)){
                return true;
            }
        }
        return false;
    }

    /**
     * Must list the same ids as emAddField_ExtendID, because alterAddFields and addMissingFields
     * use the enum lookup without a null check once this list has accepted the id.
     */
    public static final String[] syncTables = {"customer","sys_company_cust",
            "equ_master","sys_security_user","cust_contact","contract_master","contract_detail",
            "sys_cust_contact","sys_personal_cust"}
            ;

    /** The same extend ids as syncTables, under the names some screens use. */
    public static final String[] extendDbType = syncTables;
    /**
     * Both spellings point to the same array object, so code that changes an element through one
     * name also changes it through the others.
     */
    public static final String[] extendDBType = syncTables;

    /**
     * The only comparison words accepted from query parameters. They are compared
     * case-insensitively after trimming and collapsing runs of spaces, so "NOT   LIKE" matches
     * "not like".
     */
    private static final String[] sqlCompareOperators = {"=", "==", "!=", "<>", "<", "<=", ">", ">=",
            "like", "not like", "glob", "not glob", "is", "is not", "in", "instr"};

    /**
     * Wraps a column name in square brackets after trimming, for example " cust_code " becomes
     * "[cust_code]". Empty names are rejected, and so are names containing ']', which would end
     * the bracket early; both throw IOException with the parameter error text.
     */
    private String quoteIdentifier(String aName) throws IOException {
        String sName = (aName == null) ? "" : aName.trim();
        if (sName.isEmpty() || sName.indexOf(']') >= 0)
            throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
        return "[" + sName + "]";
    }

    /**
     * Only validates. It returns the caller's original, untrimmed text, and queryOfflineDB keeps
     * branching on and concatenating its own copy of the operator.
     */
    private String checkOperator(String aOperator) throws IOException {
        String sOperator = (aOperator == null) ? "" : aOperator.trim().replaceAll("\\s+", " ");
        for (String sKnown : sqlCompareOperators) {
            if (sKnown.equalsIgnoreCase(sOperator))
                return aOperator;
        }
        throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
    }


    /**
     * Runs a DISTINCT query on the table named like the extend id. For permission tables the
     * caller's selection is first wrapped in a flag filter. Each row becomes a JSON object keyed
     * by the entries of columns, with nulls stored as "". A SQLiteException is rethrown after the
     * cursor and database are closed, while any other exception is logged and leaves the result
     * null.
     */
    private JSONArray queryTable(String aFilePath,String table, String[] columns, String selection,
                                 String[] selectionArgs, String groupBy, String having,
                                 String orderBy, String limit, boolean haveCust_auth_all,
                                 String sEscCustCode, boolean isSelect, String sEscContractCode,
                                 String sEscContractIdSQL){
        JSONArray mJSONArray = null;
        Cursor c = null;
        SQLiteDatabase db = null;
        String exceptionInfo = "";

        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.table()= " + table);
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.selection= " + selection);
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.haveCust_auth_all= " + haveCust_auth_all);
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.sEscContractCode= " + sEscContractCode);
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.sEscContractIdSQL= " + sEscContractIdSQL);
        try {
            db = SQLiteDatabase.openDatabase(aFilePath, null, SQLiteDatabase.OPEN_READWRITE);

            // Start from the caller's selection and arguments; they are only replaced when the
            // table needs permission filtering.
            String sSelection = selection;
            String[] selectionArgs2 = selectionArgs;

            if (isNeedPermissionProc(table)){
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.isNeedPermissionProc");

                OfflineDBObject.emAddField_ExtendID mAddField_ExtendID = OfflineDBObject.emAddField_ExtendID.getemAddField_ExtendID(table);
                if (mAddField_ExtendID != null){
                    String sCheckField = "";
                    switch (mAddField_ExtendID){
                        case customer:
                        case cust_contact:
                        case sys_company_cust:
                        case sys_cust_contact:
                        case sys_personal_cust:

                            // Users with full customer permission see every row of customer-linked
                            // tables and equ_master. Contract and user tables are filtered
                            // regardless of this flag.
                            if(haveCust_auth_all){
                                break;
                            }

                            sCheckField = mAddField_ExtendID.getCheck_field();

                            boolean isFindField = true;
                            // When the check column must be verified and is missing, the whole
                            // permission filter is skipped for this query.
                            if (mAddField_ExtendID.getIsNeedCheckExist()){
                                isFindField = hasColumn(db,table,mAddField_ExtendID.getCheck_field());
                            }

                            if (isFindField) {
                                // With no caller selection the filter stands alone. For example,
                                // with isSelect false, an existing equ_cust column and escape code
                                // C01, the selection becomes "app_use_field_cust_auth='Y' or
                                // app_equ_cust_auth='Y' or cust_code=?" with arguments [C01].
                                if (AppUtility.isEmptyString(selection)) {
                                    sSelection = mAddField_ExtendID.getDB_AddField_Name_cust() + "='Y'";

                                    // Option-list queries, which set isSelect, leave out rows that
                                    // are visible only through the equ_cust flag.
                                    if (!isSelect) {

                                        if (!AppUtility.isEmptyString(mAddField_ExtendID.getDB_AddField_Name_equ_cust())) {
                                            if (hasColumn(db, table, mAddField_ExtendID.getDB_AddField_Name_equ_cust())){

                                                sSelection = sSelection + " or " + mAddField_ExtendID.getDB_AddField_Name_equ_cust() + "='Y'";
                                            }
                                        }
                                    }

                                    if (!AppUtility.isEmptyString(sEscCustCode)) {
                                        sSelection = sSelection + " or " + sCheckField + "=?";
                                        // The escape code's placeholder is the last one in the
                                        // selection, so its value is appended after all of the
                                        // caller's arguments.
                                        selectionArgs2 = appendArg(selectionArgs, sEscCustCode);
                                    }
                                } else {
                                    // The flag terms are ORed among themselves and then ANDed with
                                    // the caller's condition in parentheses. For example,
                                    // "(code=?) and (flag='Y' or cust_code=?)" keeps the OR terms
                                    // from widening the caller's condition.
                                    sSelection = "(" + selection + ") and (" +
                                            mAddField_ExtendID.getDB_AddField_Name_cust() + "='Y'";

                                    if (!isSelect) {

                                        if (!AppUtility.isEmptyString(mAddField_ExtendID.getDB_AddField_Name_equ_cust())) {
                                            if (hasColumn(db, table, mAddField_ExtendID.getDB_AddField_Name_equ_cust())) {
                                                sSelection = sSelection + " or " + mAddField_ExtendID.getDB_AddField_Name_equ_cust() + "='Y'";
                                            }
                                        }
                                    }

                                    if (AppUtility.isEmptyString(sEscCustCode)) {
                                        sSelection = sSelection + ")";
                                    } else {
                                        sSelection = sSelection + " or " + sCheckField + "=?)";
                                        selectionArgs2 = appendArg(selectionArgs, sEscCustCode);
                                    }
                                }
                            }
                            break;
                        case equ_master:

                            if(haveCust_auth_all){
                                break;
                            }
                            sCheckField = mAddField_ExtendID.getCheck_field();

                            isFindField = true;
                            if (mAddField_ExtendID.getIsNeedCheckExist()){
                                isFindField = hasColumn(db,table,mAddField_ExtendID.getCheck_field());
                            }

                            if (isFindField) {

                                if (AppUtility.isEmptyString(selection)) {
                                    sSelection = mAddField_ExtendID.getDB_AddField_Name_cust() + "='Y'";
                                    // Equipment assigned to the logged-in user through the
                                    // equ_user table is also visible, but only when that table
                                    // exists in this file. The user serial number comes from the
                                    // saved login info.
                                    if (hasTable(db, "equ_user")) {

                                        ItemUserInfo mItemUserInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));

                                        String sUser_sn = mItemUserInfo.getUser_sn();

                                        sSelection = sSelection + " or (_code in (SELECT equ_code FROM equ_user WHERE user_sn=?))";
                                        // The user serial number's placeholder comes before the
                                        // escape code's, so it is appended first and the escape
                                        // code is added to this extended array.
                                        selectionArgs2 = appendArg(selectionArgs, sUser_sn);
                                    }

                                    if (!AppUtility.isEmptyString(sEscCustCode)) {
                                        sSelection = sSelection + " or " + sCheckField + "=?";
                                        selectionArgs2 = appendArg(selectionArgs2, sEscCustCode);
                                    }
                                } else {
                                    sSelection = "(" + selection + ") and (" +
                                            mAddField_ExtendID.getDB_AddField_Name_cust() + "='Y'";

                                    if (hasTable(db, "equ_user")) {

                                        ItemUserInfo mItemUserInfo = ItemUserInfo.convStringToItem(appMain.getParam(AppUtility.ParamKey.setting_login_user_info_savep, true));

                                        String sUser_sn = mItemUserInfo.getUser_sn();

                                        sSelection = sSelection + " or (_code in (SELECT equ_code FROM equ_user WHERE user_sn=?))";
                                        selectionArgs2 = appendArg(selectionArgs, sUser_sn);
                                    }

                                    if (AppUtility.isEmptyString(sEscCustCode)) {
                                        sSelection = sSelection + ")";
                                    } else {
                                        sSelection = sSelection + " or " + sCheckField + "=?)";
                                        selectionArgs2 = appendArg(selectionArgs2, sEscCustCode);
                                    }
                                }
                            }

                            break;
                        // Contract tables ignore full customer permission. Rows pass on the
                        // contract flag, on an escape contract code bound as an argument, or on
                        // the literal id list from getEscContractIdSQL, which is appended as SQL
                        // text without arguments.
                        case contract_detail:
                        case contract_master:

                            sCheckField = mAddField_ExtendID.getCheck_field();

                            isFindField = true;
                            if (mAddField_ExtendID.getIsNeedCheckExist()){
                                isFindField = hasColumn(db,table,mAddField_ExtendID.getCheck_field());
                            }

                            if (isFindField) {

                                if (AppUtility.isEmptyString(selection)) {
                                    sSelection = mAddField_ExtendID.getDB_AddField_Name_contract() + "='Y'";

                                    if (!AppUtility.isEmptyString(sEscContractCode)) {
                                        sSelection = sSelection + " or " + sCheckField + "=?";
                                        selectionArgs2 = appendArg(selectionArgs, sEscContractCode);
                                    }

                                    if (!AppUtility.isEmptyString(sEscContractIdSQL))
                                        sSelection = sSelection + " or " + sEscContractIdSQL;
                                } else {
                                    sSelection = "(" + selection + ") and (" +
                                            mAddField_ExtendID.getDB_AddField_Name_contract() + "='Y' ";

                                    // The extra OR terms are added only when at least one escape
                                    // value is present; the closing parenthesis is added in every
                                    // case.
                                    if (!(AppUtility.isEmptyString(sEscContractCode) && AppUtility.isEmptyString(sEscContractIdSQL))) {

                                        if (!AppUtility.isEmptyString(sEscContractCode)) {
                                            sSelection = sSelection + " or " + sCheckField + "=?";
                                            selectionArgs2 = appendArg(selectionArgs, sEscContractCode);
                                        }
                                        if (!AppUtility.isEmptyString(sEscContractIdSQL))
                                            sSelection = sSelection + " or " + sEscContractIdSQL;
                                    }
                                    sSelection = sSelection + ")";
                                }
                            }
                            break;
                        // The user table has no escape path: rows are limited to those whose user
                        // flag is 'Y', with the caller's condition ANDed in front.
                        case sys_security_user:
                            if(AppUtility.isEmptyString(selection)){
                                sSelection = mAddField_ExtendID.getDB_AddField_Name_user() + "='Y'";
                            }
                            else {
                                sSelection = "(" + selection + ") and (" +
                                        mAddField_ExtendID.getDB_AddField_Name_user() + "='Y')";
                            }
                            break;
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.sSelection2=" + sSelection);
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.selectionArgs2=" + Arrays.toString(selectionArgs2));
            }
            // Result columns are bracket-quoted. The JSON keys below still use the unquoted names
            // from columns, so the two arrays stay in step.
            String[] queryColumns = null;
            if (columns != null) {
                queryColumns = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    queryColumns[i] = quoteIdentifier(columns[i]);
                }
            }
            // The first argument true makes the query DISTINCT, so identical rows collapse into
            // one JSON object.
            c = db.query(true, "[" + table + "]"
                    , queryColumns, sSelection, selectionArgs2,
                    groupBy, having, orderBy, limit);

            // Keys come from columns[i], so this loop expects a non-null columns array whose order
            // matches the cursor's columns.
            if (c != null) {
                c.moveToFirst();

                mJSONArray = new JSONArray();
                for (int x = 0; x < c.getCount(); x++) {
                    JSONObject jsonObj = new JSONObject();
                    for (int i = 0; i < c.getColumnCount(); i++) {

                        String sName = columns[i];
                        String sVal = c.getString(i);
                        if (sVal==null) sVal = "";
                        jsonObj.put(sName, sVal);
                    }
                    mJSONArray.put(jsonObj);

                    c.moveToNext();
                }
            }

        } catch (SQLiteException se) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.SQLiteException=" + se.getMessage());
            // The error text is kept and the SQLiteException is thrown from finally, only after
            // the cursor and database have been closed.
            exceptionInfo = context.getResources().getString(R.string.err_offline_db_query_fail)
                    + "\nException：" + se.getMessage();
        } catch (Exception e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.Exception=" + e.getMessage());
        } finally {
            if (c != null)
                c.close();

            if (db != null) {
                db.close();
            }
            if (!AppUtility.isEmptyString(exceptionInfo)) {
                throw new SQLiteException(exceptionInfo);
            }
        }
        if (mJSONArray != null){
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"queryOfflineDB.mJSONArray=" + mJSONArray.toString());
        }
        return mJSONArray;
    }

    /**
     * Makes a one-off AppAsyncCall with no handler and returns the related-item rows it fetches.
     * Any exception gives null, and the call object is always shut down in finally.
     */
    public static JSONArray getRelItemDetail(Context aContext, String aCust_code, String aExtend_id
            , String aItemtype_id, String[] aRel_items,String aRel_func){
        AppAsyncCall mAppAsyncCall = null;
        JSONArray mJSONArray = null;
        try {
            mAppAsyncCall = new AppAsyncCall(aContext, null);
            mJSONArray = mAppAsyncCall.runGet_RelItemDetail(aCust_code,aItemtype_id,aRel_items,aExtend_id,aRel_func);
        } catch (Exception e) {
            return null;
        } finally {
            if (mAppAsyncCall != null) mAppAsyncCall.shutdown();
        }
        return mJSONArray;
    }

    /**
     * Returns a copy one element longer with sArg last, for example [a] plus b gives [a, b]. A
     * null array gives a one-element array, and a null sArg returns the input unchanged.
     */
    private static String[] appendArg(String[] selectionArgs, String sArg) {

        if (sArg != null) {
            if (selectionArgs == null) {
                return new String[] { sArg };
            } else {
                int oldLen = selectionArgs.length;
                selectionArgs = Arrays.copyOf(selectionArgs, oldLen + 1);
                selectionArgs[oldLen] = sArg;
            }
        }

        return selectionArgs;
    }

    /**
     * When the app's offlinedb folder exists, passes either the given path or, when that is null
     * or empty, the folder's own path to FileUtility.deleteFilesContaining together with the
     * folder path.
     */
    public static void moveOfflineDBFolder(Context aContext, String aSetPath){
        File root_Folder = aContext.getFileStreamPath("offlinedb");
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "root_Folder = " + root_Folder.getPath());
        if (root_Folder.exists()) {
            String strSetPath = aSetPath;
            if (aSetPath==null || aSetPath.equalsIgnoreCase("")) strSetPath = root_Folder.getPath();

            if (strSetPath != null)
                FileUtility.deleteFilesContaining(strSetPath,root_Folder.getPath());
        }
    }

    /**
     * Splits on AppConfig.strDOT with limit -1, so trailing empty fields are kept and a value
     * ending in the separator yields an extra empty element. Null input gives null, and text
     * without the separator gives a one-element array. String.split treats the separator as a
     * regular expression.
     */
    public static String[] splitByDot(String aInstr) {
        String[] aReturn= null;
        if (aInstr!=null) {
            if (aInstr.contains(AppConfig.strDOT))
                aReturn = aInstr.split(AppConfig.strDOT, -1);
            else
                aReturn = new String[]{aInstr};
        }
        return aReturn;
    }


    /**
     * Creates a single folder level in the app's private files area and returns its canonical
     * path. It falls back to the plain path if canonicalizing fails, and returns null when the
     * folder still does not exist, which the constructor treats as fatal.
     */
    public String createFolder(String aFolderName) {
        File oFolder = context.getFileStreamPath(aFolderName);
        if (!oFolder.exists())
            oFolder.mkdir();

        if (oFolder.exists()) {
            try {
                return oFolder.getCanonicalPath();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return oFolder.getPath();
            }
        }
        else {
            return null;
        }
    }

    /**
     * A null or empty name returns the folder itself; otherwise the name is joined with the
     * platform separator.
     */
    public String getDBPath(String aFileName) {

        if (aFileName!=null && !aFileName.equalsIgnoreCase(""))
            return this.dbFolder + File.separator + aFileName;
        else
            return this.dbFolder;
    }

    public String getDownloadPath(String aFileName) {

        if (aFileName!=null && !aFileName.equalsIgnoreCase(""))
            return this.downloadFolder + File.separator + aFileName;
        else
            return this.downloadFolder;
    }

    /**
     * unzipDownloadDB calls this with "" to get the folder to unpack into, and with the database
     * file name to check the unpacked result.
     */
    public String getWaitChangePath(String aFileName) {

        if (aFileName!=null && !aFileName.equalsIgnoreCase(""))
            return this.waitChangeFolder + File.separator + aFileName;
        else
            return this.waitChangeFolder;
    }

    /**
     * Builds the folder inside dbFolder. Unlike createFolder it returns the path as built rather
     * than the canonical one, and null when dbFolder is unset or mkdir fails.
     */
    public String createDownloadFolder(String aFolderName) {
        String sFolderPath = null;
        File oFolder;

        if (this.dbFolder != null) {
            sFolderPath = this.dbFolder + File.separator + aFolderName;
            oFolder = new File(sFolderPath);
            if (!oFolder.exists())
                oFolder.mkdir();

            if (oFolder.exists()) {
                return oFolder.getPath();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Same steps as createDownloadFolder, making the folder that holds unpacked databases until
     * changeDB uses them.
     */
    public String createWaitChangeFolder(String aFolderName) {
        String sFolderPath = null;
        File oFolder;

        if (this.dbFolder != null) {
            sFolderPath = this.dbFolder + File.separator + aFolderName;
            oFolder = new File(sFolderPath);
            if (!oFolder.exists())
                oFolder.mkdir();

            if (oFolder.exists()) {
                return oFolder.getPath();
            } else {
                return null;
            }
        }
        return null;
    }


    /**
     * Only one listener is held; setting a new one replaces the previous one, and clearListener
     * drops it.
     */
    public void setListener(OfflineDBListener listener) {
        this.listener = listener;
    }

    public boolean hasListener() {
        return (this.listener != null);
    }




    /**
     * Looks the name up in sqlite_master with a bound argument; any row, whether table, index or
     * trigger, that names this table counts as a match.
     */
    public boolean hasTable(SQLiteDatabase db, String table) {
        boolean bRtn = false;
        Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(table)});

        if (c != null) {
            if (c.getCount() > 0) bRtn = true;
            c.close();
        }
        return bRtn;
    }

    /**
     * True when the live database file extend_id.sqlite is present in dbFolder.
     */
    public boolean isDBFileExists(String aExtend_id){
        return FileUtility.fileExists(getDBPath(getDBFileName(aExtend_id)));
    }

    public boolean hasColumn(SQLiteDatabase db, String table, String column) {
        boolean bRtn = false;
        Cursor c = db.rawQuery("PRAGMA table_info([" + table + "])", null);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    if (c.getString(1).equals(column)) {
                        bRtn = true;
                        break;
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
        return bRtn;
    }

    /**
     * Order of steps: move the live file to .bak, copy the waitchange file over the live path,
     * then read its DeployVersion. An empty version restores the backup and reports A106 or A107.
     * A good version gets its permission flags rebuilt by a forced setDBPermission. A failed copy
     * returns revertDB's status, and the waitchange file is left in place.
     */
    public ItemAppStatus changeDB(String aExtend_id) {
        ItemAppStatus mItemAppStatus;

        String strFile_Name = getDBFileName(aExtend_id);
        String strBackup_Name = getBackupFileName(aExtend_id);

        mItemAppStatus = new ItemAppStatus();
        String strDB_Path = getDBPath(strFile_Name);

        String strBackup_Path = getDBPath(strBackup_Name);
        String strWaitChange_Path = getWaitChangePath(strFile_Name);
        if (FileUtility.fileExists(strWaitChange_Path)) {
            File oFrom = new File(strDB_Path);
            File oTo = new File(strWaitChange_Path);

            // replaceFile succeeds when there is no live file, so a first install moves straight
            // to the copy step.
            if (replaceFile(strDB_Path , strBackup_Path)) {

                if (FileUtility.copyFileByPath(strWaitChange_Path, strDB_Path)) {


                        String sDB_Ver = getDeployVersion(strDB_Path,aExtend_id);

                        if (AppUtility.isEmptyString(sDB_Ver)){

                            ItemAppStatus itemAppStatus = revertDB(aExtend_id);

                            mItemAppStatus.setStatus(false);
                            // The error code tells the caller whether restoring the backup itself
                            // failed ("-1" status gives A106) or the old file is back in place
                            // (A107).
                            if (itemAppStatus.getStatus().equalsIgnoreCase("-1")){
                                mItemAppStatus.setCode("A106");
                                mItemAppStatus.setMsg(context.getString(R.string.err_offline_db_file_change_fail));
                            }
                            else {
                                mItemAppStatus.setCode("A107");
                                mItemAppStatus.setMsg(context.getString(R.string.err_offline_db_file_change_fail));
                            }
                            return mItemAppStatus;
                        }
                        else {
                            mItemAppStatus.setStatus(true);
                            mItemAppStatus.setCode("000");
                            mItemAppStatus.setMsg("");
                        }
                    // Forced, so the stored modify times are cleared and every flag column in the
                    // new file, which starts at 'N', is recomputed from the cached permission
                    // lists.
                    setDBPermission(new String[] {aExtend_id}, true);
                } else {
                    mItemAppStatus = revertDB(aExtend_id);
                }
            } else {
                mItemAppStatus.setStatus(false);
                mItemAppStatus.setCode("A103");
                mItemAppStatus.setMsg(context.getString(R.string.err_offline_db_file_not_found));
            }
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "Change file not found");
            mItemAppStatus.setStatus(false);
            mItemAppStatus.setCode("A104");
            mItemAppStatus.setMsg(context.getString(R.string.err_offline_db_file_not_found));
        }
        return mItemAppStatus;
    }

    /**
     * Forwards the event to the listener if one is set; otherwise nothing happens.
     */
    public void notifyDownLoadAllDoneForHigh() {
        if (this.listener != null) {
            this.listener.onDownLoadAllDoneForHigh();
        }
    }

    public void notifyChangeDBAllDone() {
        if (this.listener != null) {
            this.listener.onChangeDBAllDoneEnd();
        }
    }

    /**
     * The rows (columns of showCol) of the extend database table that match the condition columns
     * condCols with the values condValues and the operators, all dot-separated as in
     * queryOfflineDB, for an option list; read through the app's AppUtility.offlineDBObject with
     * the user's customer permission.
     */
    public static JSONArray queryTableData(Context context, String table, String showCol, String condCols,
                                           String[] condValues, String operator) throws IOException {
        // Works only through the shared AppUtility.offlineDBObject; when that has not been created
        // yet, the caller gets an IOException with the retry message.
        if (AppUtility.offlineDBObject == null) {
            throw new IOException(context.getResources().getString(R.string.report_msg_extend_sqlite_retry));
        }
        ItemAppOfflineDBQueryParam param = new ItemAppOfflineDBQueryParam();
        param.setTable(table);
        param.setColumns(showCol);
        // Conditions, values and operators are set only when condCols is non-empty; otherwise
        // every row the user is permitted to see is returned.
        if (!AppUtility.isEmptyString(condCols)) {
            param.setSelection(condCols);
            param.setSelectionArgsArr(condValues);
            param.setOperator(operator);
        }
        param.setHaveCust_auth_all(AppUtility.isUserPermissionEnable(context, ItemPermission.PermissionKey.cust_auth_all));
        // isSelect makes queryTable leave out rows visible only through the equ_cust flag.
        param.setIsSelect(true);
        return AppUtility.offlineDBObject.queryOfflineDB(param);
    }

    /**
     * Turns dot-separated columns, conditions, values and operators into a bound SQL selection and
     * hands it to queryTable, ordering by the requested columns without regard to case. When
     * src_cond_cols_type is set, the type codes "1" and "7" choose date() or REAL comparisons;
     * otherwise the operator alone decides. Throws FileNotFoundException when the database file is
     * absent, and IOException for empty columns, mismatched list lengths or bad names and
     * operators.
     */
    public JSONArray queryOfflineDB(ItemAppOfflineDBQueryParam aItemAppOfflineDBQueryParam) throws IOException{
        JSONArray mJSONArray = null;
        if (aItemAppOfflineDBQueryParam == null ){
            throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
        }

        List<String> selection_args = new ArrayList<String>();
        String sSelection = null;
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.table()= " + aItemAppOfflineDBQueryParam.getTable());
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.sColumns()= " + aItemAppOfflineDBQueryParam.getColumns());
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.sSelection()= " + aItemAppOfflineDBQueryParam.getSelection());
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.selectionArgsArr.length= " + (aItemAppOfflineDBQueryParam.getSelectionArgsArr()==null?"":aItemAppOfflineDBQueryParam.getSelectionArgsArr().length));
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.selectionArgsArr= " + Arrays.toString(aItemAppOfflineDBQueryParam.getSelectionArgsArr()));
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.sOperator()= " + aItemAppOfflineDBQueryParam.getOperator());
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.sSrc_cond_cols_type()= " + aItemAppOfflineDBQueryParam.getSrc_cond_cols_type());

        // The table name doubles as the extend id, so it also selects which database file is
        // opened.
        String sDBFile_Path = getDBPath(getDBFileName(aItemAppOfflineDBQueryParam.getTable()));
        if (AppUtility.isEmptyString(aItemAppOfflineDBQueryParam.getSrc_cond_cols_type())){
            if (FileUtility.fileExists(sDBFile_Path)) {
                if (!AppUtility.isEmptyString(aItemAppOfflineDBQueryParam.getColumns())) {
                    // Builds the ORDER BY text: each requested column bracket-quoted with COLLATE
                    // NOCASE, for example "[name] COLLATE NOCASE" for a single column, joined with
                    // strDOT.
                    String[] sColumns_Split = splitByDot(aItemAppOfflineDBQueryParam.getColumns());
                    String sColumns = null;
                    if (sColumns_Split!=null){
                        sColumns = "";
                        for(int i=0;i < sColumns_Split.length;i++){
                            sColumns = sColumns + (AppUtility.isEmptyString(sColumns) ? "" :AppConfig.strDOT ) + quoteIdentifier(sColumns_Split[i]) +" COLLATE NOCASE";
                        }
                    }

                    // Cloned so that the trimming below does not change the caller's array.
                    String[] selectionArgs = null;
                    if (aItemAppOfflineDBQueryParam.getSelectionArgsArr()!=null)
                        selectionArgs = aItemAppOfflineDBQueryParam.getSelectionArgsArr().clone();

                    String[] sSelections_Split = null;
                    String[] sOperators_Split = null;
                    // Conditions, values and operators must line up one to one. For example,
                    // selection "code", operator "=" and one value build one term; three
                    // conditions with two values throw IOException.
                    if (!AppUtility.isEmptyString(aItemAppOfflineDBQueryParam.getSelection()) || selectionArgs!=null) {
                        for(int i=0;i < selectionArgs.length; i++){
                            selectionArgs[i] = selectionArgs[i].trim();
                        }

                        sSelections_Split = splitByDot(aItemAppOfflineDBQueryParam.getSelection());
                        sOperators_Split = splitByDot(aItemAppOfflineDBQueryParam.getOperator());
                        if (sSelections_Split == null || sOperators_Split == null) {

                            throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
                        }
                        else if (sSelections_Split.length != selectionArgs.length
                                || selectionArgs.length != sOperators_Split.length){

                            throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
                        }
                        else {
                            String sSelectionREAD = "";
                            for (int i = 0; i < sSelections_Split.length; i++) {
                                // Each condition column is bracket-quoted and each operator
                                // checked against the whitelist before any text is added; either
                                // failure throws IOException.
                                String sCol = quoteIdentifier(sSelections_Split[i]);
                                checkOperator(sOperators_Split[i]);
                                // Matches rows whose column value is contained in the argument,
                                // the reverse of like. For example, argument "ABC" matches a row
                                // holding "B"; empty or null column values never match.
                                if(sOperators_Split[i].equalsIgnoreCase("instr")){
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: instr");
                                    selection_args.add(selectionArgs[i]);
                                    sSelectionREAD = sSelectionREAD + (sSelectionREAD.equalsIgnoreCase("") ? "" : " and ") +
                                            " IFNULL(" + sCol + ",'') <>'' and instr(?, " + sCol + ") >0";
                                }
                                else if(sOperators_Split[i].equalsIgnoreCase("like")) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: like");
                                    // A non-empty value is wrapped in % for a contains match, so
                                    // "ab" becomes "%ab%". An empty value stays empty, so only
                                    // rows whose column is null or empty match.
                                    if (selectionArgs[i].equals("")) {
                                        selection_args.add(selectionArgs[i]);
                                    } else {
                                        selection_args.add("%" + selectionArgs[i] + "%");
                                    }
                                    sSelectionREAD = sSelectionREAD + (sSelectionREAD.equalsIgnoreCase("") ? "" : " and ")
                                            + " IFNULL(" + sCol + ",'') " + sOperators_Split[i] + " ? COLLATE NOCASE";
                                }
                                else if(sOperators_Split[i].equalsIgnoreCase("IN")) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: in");
                                    sSelectionREAD = sSelectionREAD + (sSelectionREAD.equalsIgnoreCase("") ? "" : " and ")
                                            + " IFNULL(" + sCol + ",'') COLLATE NOCASE "
                                            + sOperators_Split[i] + " (";
                                    String[] arrayIn_str = selectionArgs[i].split(AppConfig.strDOT, -1);

                                    for (int ii = 0; ii < arrayIn_str.length; ii++) {
                                        selection_args.add(arrayIn_str[ii].trim());
                                        sSelectionREAD = sSelectionREAD+"?";
                                        if (ii < arrayIn_str.length-1) sSelectionREAD = sSelectionREAD+AppConfig.strDOT;
                                    }
                                    sSelectionREAD = sSelectionREAD+")";
                                }
                                else if(sOperators_Split[i].equalsIgnoreCase(">") || sOperators_Split[i].equalsIgnoreCase("<")
                                        || ((sOperators_Split[i].equalsIgnoreCase(">=") || sOperators_Split[i].equalsIgnoreCase("<="))
                                            && NumberInputValidator.isNumber(selectionArgs[i]))){
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: ><");
                                    String strCheck = selectionArgs[i];
                                    // Reached only by > or < with a non-numeric value: the whole
                                    // query is abandoned and the method returns null without
                                    // opening the database.
                                    if (!NumberInputValidator.isNumber(strCheck))
                                        return null;
                                    selection_args.add(strCheck);
                                    sSelectionREAD = sSelectionREAD + (sSelectionREAD.equalsIgnoreCase("") ? "" : " and ")
                                            + " CAST(" + sCol + " as REAL) "
                                            + sOperators_Split[i] + " CAST(? as REAL)";
                                }
                                else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: =");
                                    selection_args.add(selectionArgs[i]);
                                    sSelectionREAD = sSelectionREAD + (sSelectionREAD.equalsIgnoreCase("") ? "" : " and ")
                                            + " IFNULL(" + sCol + ",'') " + sOperators_Split[i] + " ? COLLATE NOCASE";
                                }

                                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "selection: " + sSelectionREAD);
                            }

                            sSelection = sSelectionREAD;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "aDBFile_Path:" + sDBFile_Path);
                    // Stays null when no placeholders were produced, which queryTable passes to
                    // SQLite as no arguments.
                    String[] selectionArgsArr = null;
                    if (selection_args.size() > 0)
                        selectionArgsArr = selection_args.toArray(new String[selection_args.size()]);

                    String sEscContractCode = aItemAppOfflineDBQueryParam.getEscContractCode();
                    // Builds a literal contract id filter from the id conditions when the
                    // parameter asks for equipment-based access; it is empty for all other tables.
                    String sEscContractIdSql = getEscContractIdSQL(aItemAppOfflineDBQueryParam,sSelections_Split,selectionArgs,sOperators_Split);

                    // The ORDER BY text doubles as the sort order; group by, having and limit are
                    // not used.
                    mJSONArray = queryTable(sDBFile_Path,aItemAppOfflineDBQueryParam.getTable()
                            , sColumns_Split
                            , sSelection
                            , selectionArgsArr
                            , null
                            , null
                            , sColumns
                            , null
                            , aItemAppOfflineDBQueryParam.getHaveCust_auth_all()
                            , aItemAppOfflineDBQueryParam.getEscCustCode()
                            , aItemAppOfflineDBQueryParam.getIsSelect()
                            , sEscContractCode
                            , sEscContractIdSql);
                } else {

                    throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
                }
            } else {

                throw new FileNotFoundException(context.getResources().getString(R.string.report_msg_extend_sqlite_error_retry));
            }
        } else {

            // Same steps as the branch above, except that each condition may carry a type code
            // that changes how comparisons are written.
            if (FileUtility.fileExists(sDBFile_Path)) {
                if (!AppUtility.isEmptyString(aItemAppOfflineDBQueryParam.getColumns())) {

                    String[] sColumns_Split = splitByDot(aItemAppOfflineDBQueryParam.getColumns());
                    String sColumns = null;
                    if (sColumns_Split!=null){
                        sColumns = "";
                        for(int i=0;i < sColumns_Split.length;i++){
                            sColumns = sColumns + (AppUtility.isEmptyString(sColumns) ? "" :AppConfig.strDOT ) + quoteIdentifier(sColumns_Split[i]) +" COLLATE NOCASE";
                        }
                    }

                    String[] selectionArgs = null;
                    if (aItemAppOfflineDBQueryParam.getSelectionArgsArr()!=null)
                        selectionArgs = aItemAppOfflineDBQueryParam.getSelectionArgsArr().clone();

                    String[] sSelections_Split = null;
                    String[] sOperators_Split = null;
                    if (!AppUtility.isEmptyString(aItemAppOfflineDBQueryParam.getSelection()) || selectionArgs!=null) {
                        for(int i=0;i < selectionArgs.length; i++){
                            selectionArgs[i] = selectionArgs[i].trim();
                        }
                        sSelections_Split = splitByDot(aItemAppOfflineDBQueryParam.getSelection());
                        sOperators_Split = splitByDot(aItemAppOfflineDBQueryParam.getOperator());
                        // The type list is optional; when given it must have one entry per
                        // condition, like the other lists.
                        String[] sSrc_cond_cols_type_Split = splitByDot(aItemAppOfflineDBQueryParam.getSrc_cond_cols_type());
                        if (sSelections_Split == null || sOperators_Split == null) {

                            throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
                        }
                        else if (sSelections_Split.length != selectionArgs.length
                                || selectionArgs.length != sOperators_Split.length
                                || (sSrc_cond_cols_type_Split != null && selectionArgs.length != sSrc_cond_cols_type_Split.length)){

                            throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
                        }
                        else {
                            String sSelectionReadFixed = "";
                            String sSrcCondColsType = "";
                            for (int i = 0; i < sSelections_Split.length; i++) {
                                // Without a type list the code stays "" and every condition uses
                                // the default text or raw comparison.
                                if (sSrc_cond_cols_type_Split != null && sSrc_cond_cols_type_Split.length > 0) sSrcCondColsType = sSrc_cond_cols_type_Split[i];
                                String sCol = quoteIdentifier(sSelections_Split[i]);
                                checkOperator(sOperators_Split[i]);
                                if(sOperators_Split[i].equalsIgnoreCase("instr")) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: instr");
                                    selection_args.add(selectionArgs[i]);
                                    sSelectionReadFixed = sSelectionReadFixed + (sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ") +
                                            " IFNULL(" + sCol + ",'') <>'' and instr(?, " + sCol + ") >0";
                                }
                                else if(sOperators_Split[i].equalsIgnoreCase("like")){
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: like");
                                    if (selectionArgs[i].equals("")) {
                                        selection_args.add(selectionArgs[i]);
                                    } else {

                                        selection_args.add("%" + selectionArgs[i] + "%");
                                    }
                                    sSelectionReadFixed = sSelectionReadFixed +(sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ")
                                            + " IFNULL(" + sCol + ",'') " + sOperators_Split[i] + " ? COLLATE NOCASE";
                                }
                                else if(sOperators_Split[i].equalsIgnoreCase("IN")) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: in");
                                    sSelectionReadFixed = sSelectionReadFixed +(sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ")
                                            + " IFNULL(" + sCol + ",'') COLLATE NOCASE "
                                            + sOperators_Split[i] + " (";
                                    String[] arrayIn_str = selectionArgs[i].split(AppConfig.strDOT, -1);

                                    for (int ii = 0; ii < arrayIn_str.length; ii++) {
                                        selection_args.add(arrayIn_str[ii].trim());
                                        sSelectionReadFixed = sSelectionReadFixed+"?";
                                        if (ii < arrayIn_str.length-1) sSelectionReadFixed = sSelectionReadFixed+AppConfig.strDOT;
                                    }
                                    sSelectionReadFixed = sSelectionReadFixed+")";
                                }
                                else if((sOperators_Split[i].equalsIgnoreCase(">") || sOperators_Split[i].equalsIgnoreCase("<")
                                        || sOperators_Split[i].equalsIgnoreCase(">=") || sOperators_Split[i].equalsIgnoreCase("<="))){
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: > or < or >= or <=");
                                    selection_args.add(selectionArgs[i]);
                                    switch (sSrcCondColsType){
                                        case "1":
                                            sSelectionReadFixed = sSelectionReadFixed + (sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ")
                                                    + " date(" + sCol + ") "
                                                    + sOperators_Split[i] + " date(?)";
                                            break;
                                        case "7":
                                            sSelectionReadFixed = sSelectionReadFixed + (sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ")
                                                    + " CAST(" + sCol + " as REAL) "
                                                    + sOperators_Split[i] + " CAST(? as REAL)";
                                            break;
                                        default:
                                            sSelectionReadFixed = sSelectionReadFixed + (sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ")
                                                    + sCol + " " + sOperators_Split[i] + " ?";
                                            break;
                                    }
                                }
                                else {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "operator: =");
                                    selection_args.add(selectionArgs[i]);
                                    // Equality-style operators with type "1" or "7" wrap the
                                    // converted column in IFNULL, so a null converts to "" before
                                    // the comparison; the default stays a case-insensitive text
                                    // comparison.
                                    switch (sSrcCondColsType){
                                        case "1":
                                            sSelectionReadFixed = sSelectionReadFixed + (sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ")
                                                    + " IFNULL( date(" + sCol + ") ,'') "
                                                    + sOperators_Split[i] + " date(?)";
                                            break;
                                        case "7":
                                            sSelectionReadFixed = sSelectionReadFixed + (sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ")
                                                    + " IFNULL( CAST(" + sCol + " as REAL) ,'') "
                                                    + sOperators_Split[i] + " CAST(? as REAL)";
                                            break;
                                        default:
                                            sSelectionReadFixed = sSelectionReadFixed + (sSelectionReadFixed.equalsIgnoreCase("") ? "" : " and ")
                                                    + " IFNULL(" + sCol + ",'') " + sOperators_Split[i] + " ? COLLATE NOCASE";

                                    }

                                }
                                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "selection: " + sSelectionReadFixed);
                            }

                            sSelection = sSelectionReadFixed;
                        }
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "aDBFile_Path:" + sDBFile_Path);
                    String[] selectionArgsArr = null;
                    if (selection_args.size() > 0)
                        selectionArgsArr = selection_args.toArray(new String[selection_args.size()]);

                    String sEscContractCode = aItemAppOfflineDBQueryParam.getEscContractCode();
                    String sEscContractIdSql = getEscContractIdSQL(aItemAppOfflineDBQueryParam,sSelections_Split,selectionArgs,sOperators_Split);
                    mJSONArray = queryTable(sDBFile_Path,aItemAppOfflineDBQueryParam.getTable()
                            , sColumns_Split
                            , sSelection
                            , selectionArgsArr
                            , null
                            , null
                            , sColumns
                            , null
                            , aItemAppOfflineDBQueryParam.getHaveCust_auth_all()
                            , aItemAppOfflineDBQueryParam.getEscCustCode()
                            , aItemAppOfflineDBQueryParam.getIsSelect()
                            , sEscContractCode
                            , sEscContractIdSql);
                } else {

                    throw new IOException(context.getResources().getString(R.string.err_msg_extend_param_error));
                }
            } else {

                throw new FileNotFoundException(context.getResources().getString(R.string.report_msg_extend_sqlite_error_retry));
            }
        }
        return mJSONArray;
    }

    /**
     * Deletes the live file and, when a .bak exists, copies it back; the backup itself is kept.
     * With no backup the live file is simply removed and the status is still success. A failed
     * delete or copy gives A105.
     */
    public ItemAppStatus revertDB(String aExtend_id) {
        ItemAppStatus oItemAppStatus;

        String strFile_Name = getDBFileName(aExtend_id);
        String strBackup_Name = getBackupFileName(aExtend_id);

        oItemAppStatus = new ItemAppStatus();
        String strDB_Path = getDBPath(strFile_Name);
        String strBackup_Path = getDBPath(strBackup_Name);
        boolean blnSuccess = true;
        if (FileUtility.fileExists(strDB_Path))
            blnSuccess = FileUtility.deleteFile(strDB_Path);

        if (blnSuccess){
            if (FileUtility.fileExists(strBackup_Path))
                blnSuccess = FileUtility.copyFileByPath(strBackup_Path, strDB_Path);
        }

        if (blnSuccess){

            oItemAppStatus.setStatus(true);
            oItemAppStatus.setCode("000");
            oItemAppStatus.setMsg("");
        }
        else {

            oItemAppStatus.setStatus(false);
            oItemAppStatus.setCode("A105");
            oItemAppStatus.setMsg(context.getString(R.string.err_offline_db_file_revert_fail));
        }
        return oItemAppStatus;
    }

    /**
     * Deletes any file at aTo, then renames aFrom onto it. Returns true when aFrom does not exist,
     * and false when the delete or the rename fails.
     */
    public boolean replaceFile(String aFrom, String aTo) {
        boolean isSuccess = true;

        if (FileUtility.fileExists(aTo))
            isSuccess = FileUtility.deleteFile(aTo);

        if (isSuccess){
            if (FileUtility.fileExists(aFrom))
            {
                File from = new File(aFrom);
                File to = new File(aTo);
                isSuccess = from.renameTo(to);
            }
        }

        return isSuccess;
    }

    /**
     * Read-modify-write of the saved permission map: the stored text is parsed, the entry keyed by
     * the auth type's data_type is replaced, and the whole map is saved back. A missing or
     * unparsable value starts a new map.
     */
    public void saveDataAuthCache(emAuthDataType aItemAppExtendDataAuthCache,ItemAppExtendDataAuthCache aAppExtendDataAuthCache){
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"saveDataAuthCache");
        String strData_auth_app_modify_dttm = appMain.getParam(AppUtility.ParamKey.form_extend_db_data_auth_by_user_save,
                false);
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"saveDataAuthCache.sData_auth_app_modify_dttm=" + strData_auth_app_modify_dttm);
        HashMap<String, ItemAppExtendDataAuthCache> mMap = ItemAppExtendDataAuthCache.convStringToMap(strData_auth_app_modify_dttm);
        if (mMap==null){
            mMap = new HashMap<>();
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"saveDataAuthCache.authDataType.getData_type()=" + aItemAppExtendDataAuthCache.getData_type());
        mMap.put(aItemAppExtendDataAuthCache.getData_type(),aAppExtendDataAuthCache);
        String strData_auth = ItemAppExtendDataAuthCache.convMapToString(mMap);
        appMain.setParam(AppUtility.ParamKey.form_extend_db_data_auth_by_user_save,strData_auth,
                true, false);
    }

    /**
     * Stores, per extend id and auth type, the permission list time last applied to that database.
     * An existing entry is updated in place (ids and types compared without regard to case);
     * otherwise one is appended. updateAuthField compares this value with the cache's server time.
     */
    public void saveDataAuthModifyDttm(String aExtend_id, emAuthDataType aItemAppExtendDataAuthCache
            ,String aModify_dttm){
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"saveExtendDataAuthModifyDttm");
        String strData_auth_app_modify_dttm = appMain.getParam(AppUtility.ParamKey.form_extend_db_data_auth_app_modify_dttm_save,
                false);
        List<ItemAppExtendDataAuthModify> mList = ItemAppExtendDataAuthModify.convStringToList(strData_auth_app_modify_dttm);

        boolean isAdd = false;
        if (mList==null){
            mList = new ArrayList<>();
        }
        else {
            for (ItemAppExtendDataAuthModify mItem : mList){
                if (AppUtility.isStringEqualsIgnoreCase(mItem.getExtend_id(),aExtend_id) &&
                        AppUtility.isStringEqualsIgnoreCase(mItem.getData_type(),aItemAppExtendDataAuthCache.getData_type())){

                    mItem.setModify_dttm(aModify_dttm);
                    isAdd = true;
                    break;
                }
            }
        }

        if (!isAdd) {
            ItemAppExtendDataAuthModify item = new ItemAppExtendDataAuthModify();
            item.setExtend_id(aExtend_id);
            item.setData_type(aItemAppExtendDataAuthCache.getData_type());
            item.setModify_dttm(aModify_dttm);
            mList.add(item);
        }

        String strData_auth_app_modify_dttm_new = ItemAppExtendDataAuthModify.convListToString(mList);
        appMain.setParam(AppUtility.ParamKey.form_extend_db_data_auth_app_modify_dttm_save,strData_auth_app_modify_dttm_new,
                true, false);

    }



    /**
     * Keeps only permission tables from the given ids, then runs updateAuthField for each flag
     * type the table has. The &= operator evaluates every call even after a failure, so all tables
     * are processed and the result is true only if every update succeeded. It is true when nothing
     * needed processing.
     */
    public boolean setDBPermission (String[] aExtend_id,boolean aIsForce){
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission.isForce=" + aIsForce);
        boolean blnIsSuccess = true;
        String[] aryProcExtend_id = null;
        if (aExtend_id != null) {

            List<String> mList = new ArrayList<>();
            for (String sExtend_id : aExtend_id) {
                if (isNeedPermissionProc(sExtend_id)){
                    mList.add(sExtend_id);
                }
            }
            if (mList.size()>0)
                aryProcExtend_id = mList.toArray(new String[mList.size()]);
        }

        if (aryProcExtend_id!=null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "setDBPermission.aryProcExtend_id.length=" + aryProcExtend_id.length);
            for (String sProcExtend_id : aryProcExtend_id) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "setDBPermission.sProcExtend_id=" + sProcExtend_id);
                OfflineDBObject.emAddField_ExtendID mAddField_ExtendID = OfflineDBObject.emAddField_ExtendID.getemAddField_ExtendID(sProcExtend_id);

                if (mAddField_ExtendID!=null){
                    switch (mAddField_ExtendID){
                        case customer:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.cust,aIsForce);
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.equ_cust,aIsForce);
                            break;
                        case contract_detail:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.contract,aIsForce);
                            break;
                        case contract_master:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.contract,aIsForce);
                            break;
                        case equ_master:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.cust,aIsForce);
                            break;
                        case sys_security_user:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.user,aIsForce);
                            break;
                        case cust_contact:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.cust,aIsForce);
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.equ_cust,aIsForce);
                            break;
                        case sys_company_cust:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.cust,aIsForce);
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.equ_cust,aIsForce);
                            break;
                        case sys_cust_contact:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.cust,aIsForce);
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.equ_cust,aIsForce);
                            break;

                        case sys_personal_cust:
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.cust,aIsForce);
                            blnIsSuccess &= updateAuthField(mAddField_ExtendID,emAuthDataType.equ_cust,aIsForce);
                            break;

                    }
                }
            }
        }
        return blnIsSuccess;
    }

    /**
     * Unpacks the zip saved under the bare extend id into the waitchange folder. Success is judged
     * only by whether extend_id.sqlite exists there afterwards, so an unzip IOException surfaces
     * as A101. A missing download gives A100.
     */
    public ItemAppStatus unzipDownloadDB(String aExtend_id) {
        String strFile_Name = getDBFileName(aExtend_id);
        ItemAppStatus mItemAppStatus = new ItemAppStatus();
        String strDownload_Path = getDownloadPath(aExtend_id);
        if (FileUtility.fileExists(strDownload_Path)) {
            File oZipFile = new File(strDownload_Path);
            String strWaitChange_Folder = getWaitChangePath("");
            String strWaitChange_Path = getWaitChangePath(strFile_Name);
            try {
                CompressionUtility.unzip(oZipFile, strWaitChange_Folder);
            } catch (IOException e) {
                // a failed unzip shows up as the missing target file below
            }
            if (FileUtility.fileExists(strWaitChange_Path)) {
                mItemAppStatus.setStatus(true);
                mItemAppStatus.setCode("000");
                mItemAppStatus.setMsg("");
            } else {
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "UnZIP file fail");
                mItemAppStatus.setStatus(false);
                mItemAppStatus.setCode("A101");
                mItemAppStatus.setMsg(context.getString(R.string.err_offline_db_file_unzip_fail));
            }
            return mItemAppStatus;
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "DownLoad file not found");
        mItemAppStatus.setStatus(false);
        mItemAppStatus.setCode("A100");
        mItemAppStatus.setMsg(context.getString(R.string.err_offline_db_file_not_found));
        return mItemAppStatus;
    }

    /**
     * Rebuilds one flag column of the live database. It first adds any missing flag columns, then
     * compares the cached list's server time with the stored applied time. When they differ or the
     * stored time is empty, every row is set to 'N' and rows whose check column is in the list are
     * set to 'Y'. Returns false for null or unknown input, a failed column add, a missing cache
     * entry, a missing check column or any exception.
     */
    protected boolean updateAuthField(OfflineDBObject.emAddField_ExtendID aAddField_ExtendID,emAuthDataType aAuthDataType,boolean aIsForce){
        boolean blnIsSuccess = false;
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission.updateAuthField Start");
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission.updateAuthField.step1");
        if (aAddField_ExtendID == null
                || AppUtility.isEmptyString(aAddField_ExtendID.getExtend_id()) ||
                aAuthDataType==null){
            return blnIsSuccess;
        }
        SQLiteDatabase db = null;
        try{
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission.updateAuthField.step2");
            db = SQLiteDatabase.openDatabase(getDBPath(getDBFileName(aAddField_ExtendID.getExtend_id()))
                    , null, SQLiteDatabase.OPEN_READWRITE);

            // addMissingFields returns null on success, so the flag update runs only after every
            // flag column is known to exist.
            if (addMissingFields(db,aAddField_ExtendID.getExtend_id())== null){

                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission.updateAuthField.step3");
                String strAuthApp_modify_dttm = "";
                // Forcing clears the stored applied time to "", which guarantees the rewrite below
                // even when the cache has not changed.
                if (aIsForce){
                    saveDataAuthModifyDttm(aAddField_ExtendID.getExtend_id(),aAuthDataType,strAuthApp_modify_dttm);
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission.updateAuthField.step4");
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission.updateAuthField.aAuthDataType=" + aAuthDataType);
                ItemAppExtendDataAuthCache mItemAppExtendDataAuthCache = getDataAuthCache(aAuthDataType);
                // No cached list for this auth type leaves the result false without touching the
                // flags.
                if (mItemAppExtendDataAuthCache != null){

                    String strData_auth_modify_dttm = mItemAppExtendDataAuthCache.getServer_dttm();

                    strAuthApp_modify_dttm = getExtendDataAuthModifyDttm(aAddField_ExtendID.getExtend_id(),aAuthDataType);

                    String strCheckField = "";
                    String strDB_AddField_Name = "";
                    switch (aAuthDataType){
                        case cust:
                            strCheckField = aAddField_ExtendID.getCheck_field();
                            strDB_AddField_Name = aAddField_ExtendID.getDB_AddField_Name_cust();
                            break;
                        case contract:
                            strCheckField = aAddField_ExtendID.getCheck_field();
                            strDB_AddField_Name = aAddField_ExtendID.getDB_AddField_Name_contract();
                            break;
                        case equ_cust:
                            strCheckField = aAddField_ExtendID.getCheck_field();
                            strDB_AddField_Name = aAddField_ExtendID.getDB_AddField_Name_equ_cust();
                            break;
                        case user:
                            strCheckField = aAddField_ExtendID.getCheck_field();
                            strDB_AddField_Name = aAddField_ExtendID.getDB_AddField_Name_user();
                            break;
                    }

                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"setDBPermission.updateAuthField.step5");


                    // Skipped when the applied time equals the cache's server time
                    // (case-insensitive), so repeated calls leave the flags alone.
                    if (AppUtility.isEmptyString(strAuthApp_modify_dttm) ||
                            !AppUtility.isStringEqualsIgnoreCase(strData_auth_modify_dttm,strAuthApp_modify_dttm) ) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDBPermission.updateAuthField.step6");
                        ContentValues updateValues = new ContentValues();
                        // The reset to 'N' runs before the transaction below starts, so it stays
                        // applied even if the 'Y' updates later fail.
                        updateValues.put(strDB_AddField_Name, "N");
                        db.update(aAddField_ExtendID.getExtend_id(), updateValues, null,
                                null);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDBPermission.updateAuthField.step7");
                        String strPermissionString = mItemAppExtendDataAuthCache.getData_value();

                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDBPermission.updateAuthField.sPermissionString=" + strPermissionString);
                        // An empty permission list leaves every row at 'N' and still reports
                        // success, but the applied time is not saved, so the next call repeats the
                        // reset.
                        if (!AppUtility.isEmptyString(strPermissionString)) {
                            JSONArray mArray = new JSONArray(strPermissionString);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDBPermission.updateAuthField.step8");

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDBPermission.updateAuthField.sPermissionString=" + strCheckField);

                            boolean isFindfield = hasColumn(db, aAddField_ExtendID.getExtend_id(), strCheckField);

                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDBPermission.updateAuthField.mAddField_ExtendID.getExtend_id()=" + aAddField_ExtendID.getExtend_id());
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDBPermission.updateAuthField.sCheakField_Name=" + strCheckField);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "setDBPermission.updateAuthField.isFindfield=" +isFindfield);

                            // A missing check column returns false after the reset, leaving the
                            // table with no visible rows.
                            if (isFindfield) {

                                db.beginTransaction();
                                updateValues = new ContentValues();
                                updateValues.put(strDB_AddField_Name, "Y");

                                // Ids are bound in batches of at most 25 per UPDATE. For example,
                                // 60 ids produce batches of 25, 25 and 10, each flushed when the
                                // index reaches 24 modulo 25 or the last element. The batch values
                                // are joined with strDOT and split back into the argument array.
                                int intMaxCount_IN = 25;
                                String sWHERE_IN = strCheckField + " in (%s)";
                                String sArgs = "";
                                String sStringParam = "";
                                for (int ii = 0; ii < mArray.length(); ii++) {

                                    sArgs = sArgs + (sArgs.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + mArray.get(ii).toString();
                                    sStringParam = sStringParam + (sStringParam.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + "?";

                                    if ((ii % intMaxCount_IN == (intMaxCount_IN - 1)) || (ii == (mArray.length() - 1))) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "sArgs=" + sArgs);
                                        String[] sArgsArray = sArgs.split(AppConfig.strDOT, -1);

                                        String sWhereClause = String.format(sWHERE_IN, sStringParam);

                                        db.update(aAddField_ExtendID.getExtend_id(), updateValues, sWhereClause, sArgsArray);
                                        sArgs = "";
                                        sStringParam = "";

                                    }
                                }
                                // Marked successful here; the commit itself happens in
                                // endTransaction in finally. The applied time is saved so that the
                                // next call with the same cache is skipped.
                                db.setTransactionSuccessful();
                                saveDataAuthModifyDttm(aAddField_ExtendID.getExtend_id(), aAuthDataType, strData_auth_modify_dttm);
                            } else {
                                return blnIsSuccess;
                            }
                        }
                    }
                    blnIsSuccess = true;
                }
            }

        } catch (JSONException e) {
            // A permission string that is not a JSON array ends here and the method returns false.
            e.printStackTrace();
            blnIsSuccess = false;
        } catch (Exception e){
            TraceUtility.traceData(TraceUtility.TraceType.debug,TAG,"setDBPermission.e=" + e.getMessage());
            blnIsSuccess = false;
        } finally {
            // Any transaction still open is ended before closing. If setTransactionSuccessful was
            // not reached, this rolls back the 'Y' updates.
            if (db != null) {
                if (db.inTransaction())
                    db.endTransaction();
                db.close();
            }
        }
        return blnIsSuccess;
    }

    /**
     * Applies server row changes to extend_id.sqlite in one transaction. For each item with a
     * table name, rows are first deleted by key, then new rows are inserted. A row changed on the
     * server can arrive as a delete plus an insert with the same key, and this order leaves the
     * new row in place. Any exception returns Fail, and the transaction rolls back because it was
     * never marked successful.
     */
    public DiffUpdStatus updateSQLiteDiff(String aExtend_id , List<ItemGetExtendSQLiteDiffData> aListGetExtendSQLiteDiffData){
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"updateSQLiteDiff Start");
        DiffUpdStatus diffUpdStatus = DiffUpdStatus.Success;

        boolean blnCheckDiffData = false;

        // Returns none before opening the database when no item has delete or insert rows.
        for (ItemGetExtendSQLiteDiffData itemGetExtendSQLiteDiffData:aListGetExtendSQLiteDiffData) {
           if (!itemGetExtendSQLiteDiffData.getDeleteData().isEmpty() || !itemGetExtendSQLiteDiffData.getInsertData().isEmpty()){
               blnCheckDiffData = true;
           }else if (!itemGetExtendSQLiteDiffData.getDeleteData().isEmpty() || !itemGetExtendSQLiteDiffData.getInsertData().isEmpty()){
               blnCheckDiffData = true;
           }
        }
        if (!blnCheckDiffData){diffUpdStatus = DiffUpdStatus.none;return diffUpdStatus;}

        SQLiteDatabase db = null;
        try {
            String dbFileName = aExtend_id + ".sqlite";
            String dbFullPath = dbFolder + File.separator + dbFileName;
            db = SQLiteDatabase.openDatabase(dbFullPath, null, SQLiteDatabase.OPEN_READWRITE);

            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "Offline DB test --start");
            db.beginTransaction();

            for (ItemGetExtendSQLiteDiffData itemGetExtendSQLiteDiffData:aListGetExtendSQLiteDiffData) {

                String sTable = itemGetExtendSQLiteDiffData.getTableName();
                if (!AppUtility.isEmptyString(sTable)){

                    for (String sDelete:itemGetExtendSQLiteDiffData.getDeleteData()) {
                        String whereClause = "";
                        String[] whereArgs = {sDelete};
                        String sDeleteTable = "[" + sTable + "]";
                        // Each delete value is bound; the key column name is placed into the
                        // clause as given.
                        whereClause = itemGetExtendSQLiteDiffData.getTableKey() + " = ?";
                        db.delete(sDeleteTable, whereClause, whereArgs);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "Offline DB test sTable-- " + sDeleteTable);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "Offline DB test whereClause -- " + whereClause);
                        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "Offline DB test whereArgs-- " + sDelete);

                    }
                    if (itemGetExtendSQLiteDiffData.getInsertField()!=null && itemGetExtendSQLiteDiffData.getInsertData()!=null &&
                            itemGetExtendSQLiteDiffData.getInsertField().size() > 0 && itemGetExtendSQLiteDiffData.getInsertData().size() > 0){
                        ContentValues cv = new ContentValues();
                        String sInsertTable = "[" + sTable + "]";
                        for (List<String> strings:itemGetExtendSQLiteDiffData.getInsertData()) {
                            ContentValues cv1 = new ContentValues();
                            // Values pair with insert fields by position, so a row with fewer
                            // values than fields leaves the remaining fields unset. A row with
                            // more values than fields throws, which ends the whole update as Fail.
                            for (int i = 0 ; i<strings.size();i++){
                                cv1.put(itemGetExtendSQLiteDiffData.getInsertField().get(i),strings.get(i));
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "Offline DB test -- bf " + cv1.toString());
                            db.insert(sInsertTable,null,cv1);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "Offline DB test -- " + cv1.toString());
                        }
                    }
                }
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "Offline DB test --end diffUpdStatus: " + diffUpdStatus.name());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            diffUpdStatus = DiffUpdStatus.Fail;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }

        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"updateSQLiteDiff End");
        return diffUpdStatus;
    }



    /**
     * Runs on the unpacked file in the waitchange folder and adds the cust, user and equ_cust flag
     * columns as text defaulting to 'N'. Columns are added without checking whether they already
     * exist, so any failure, such as an existing column, rolls back the transaction and returns
     * A200. Null means success or a table without flags.
     */
    public ItemAppStatus alterAddFields(String aDBPath,String aExtend_id){
        ItemAppStatus mItemAppStatus = null;
        if (!isNeedPermissionProc(aExtend_id)){
            return mItemAppStatus;
        }
        SQLiteDatabase db = null;

        // Never null here, because isNeedPermissionProc accepted the id and syncTables lists the
        // same ids as the enum.
        emAddField_ExtendID oAddField_ExtendID = emAddField_ExtendID.getemAddField_ExtendID(aExtend_id);

        try {

            db = SQLiteDatabase.openDatabase(aDBPath
                    , null, SQLiteDatabase.OPEN_READWRITE);

            db.beginTransaction();

            if (!AppUtility.isEmptyString(oAddField_ExtendID.getDB_AddField_Name_cust())) {

                db.execSQL("ALTER TABLE [" + aExtend_id + "] ADD COLUMN "
                        + oAddField_ExtendID.getDB_AddField_Name_cust() + " text default 'N'");
            }
            if (!AppUtility.isEmptyString(oAddField_ExtendID.getDB_AddField_Name_user())) {

                db.execSQL("ALTER TABLE [" + aExtend_id + "] ADD COLUMN "
                        + oAddField_ExtendID.getDB_AddField_Name_user() + " text default 'N'");
            }

            if (!AppUtility.isEmptyString(oAddField_ExtendID.getDB_AddField_Name_equ_cust())) {

                db.execSQL("ALTER TABLE [" + aExtend_id + "] ADD COLUMN "
                        + oAddField_ExtendID.getDB_AddField_Name_equ_cust() + " text default 'N'");
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            mItemAppStatus = new ItemAppStatus();
            mItemAppStatus.setStatus(false);
            mItemAppStatus.setCode("A200");
            mItemAppStatus.setMsg(context.getString(R.string.err_GetExtendSQLite_default));
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
                db = null;
            }
        }
        return mItemAppStatus;
    }


    /**
     * Like alterAddFields, but for an already open database: each non-empty flag column, including
     * the contract flag, is added only when hasColumn does not find it. There is no transaction of
     * its own, and it returns null on success or A200 on the first error.
     */
    public ItemAppStatus addMissingFields(SQLiteDatabase db,String aExtend_id){
        ItemAppStatus mItemAppStatus = null;
        if (!isNeedPermissionProc(aExtend_id)){
            return mItemAppStatus;
        }

        emAddField_ExtendID oAddField_ExtendID = emAddField_ExtendID.getemAddField_ExtendID(aExtend_id);

        try {

            if (!AppUtility.isEmptyString(oAddField_ExtendID.getDB_AddField_Name_cust())) {
                boolean blnFind = hasColumn(db, aExtend_id,oAddField_ExtendID.getDB_AddField_Name_cust());
                if (!blnFind)
                    db.execSQL("ALTER TABLE [" + aExtend_id + "] ADD COLUMN "
                            + oAddField_ExtendID.getDB_AddField_Name_cust() + " text default 'N'");
            }
            if (!AppUtility.isEmptyString(oAddField_ExtendID.getDB_AddField_Name_user())) {
                boolean blnFind = hasColumn(db, aExtend_id,oAddField_ExtendID.getDB_AddField_Name_user());
                if (!blnFind)
                    db.execSQL("ALTER TABLE [" + aExtend_id + "] ADD COLUMN "
                            + oAddField_ExtendID.getDB_AddField_Name_user() + " text default 'N'");
            }

            if (!AppUtility.isEmptyString(oAddField_ExtendID.getDB_AddField_Name_equ_cust())) {
                boolean blnFind = hasColumn(db, aExtend_id,oAddField_ExtendID.getDB_AddField_Name_equ_cust());
                if (!blnFind)
                    db.execSQL("ALTER TABLE [" + aExtend_id + "] ADD COLUMN "
                            + oAddField_ExtendID.getDB_AddField_Name_equ_cust() + " text default 'N'");
            }

            if (!AppUtility.isEmptyString(oAddField_ExtendID.getDB_AddField_Name_contract())) {
                boolean blnFind = hasColumn(db, aExtend_id,oAddField_ExtendID.getDB_AddField_Name_contract());
                if (!blnFind)
                    db.execSQL("ALTER TABLE [" + aExtend_id + "] ADD COLUMN "
                            + oAddField_ExtendID.getDB_AddField_Name_contract() + " text default 'N'");
            }
        } catch (Exception e) {
            mItemAppStatus = new ItemAppStatus();
            mItemAppStatus.setStatus(false);
            mItemAppStatus.setCode("A200");
            mItemAppStatus.setMsg(context.getString(R.string.err_GetExtendSQLite_default));
        }
        return mItemAppStatus;
    }

    /**
     * Starts the download of one database unless another is running. It returns false when busy,
     * so the caller must retry later. The task gets the id, the save path, the version and "Y" or
     * "N" for force, and its result arrives through the Handler, which clears the busy flag. An
     * empty id reports a finished download with a null status at once and returns true.
     */
    public synchronized boolean callDownloadDBFileTask(String aExtend_id, String aDB_Ver,boolean isForce) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.callDownloadDBFileTask().isRunDownLoad=" + isRunDownLoad);
        boolean isCallApi = true;
        if (!AppUtility.isEmptyString(aExtend_id))
        {
            if (!isRunDownLoad) {
                isRunDownLoad = true;
                asyncTask = new AppAsyncTask(context, handler);
                procTask = asyncTask.createProcExtendSQLiteTask(AppAsyncTask.emProcessDialogType.rate
                        , AppApiUtility.AppAsyncTaskCode.tc_GetExtendSQLite);

                String sSave_Path = getDownloadPath(aExtend_id);
                String sIsForce = isForce?"Y":"N";
                procTask.execute(new String[]{aExtend_id, sSave_Path, aDB_Ver,sIsForce});
            } else {
                isCallApi = false;
            }
        }
        else
        {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.callDownloadDBFileTask().aExtend_id empty");
            TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG, "queryOfflineDB.callDownloadDBFileTask().aExtend_id=" + aExtend_id);
            if (listener != null) listener.onDownLoadFinish(aExtend_id,null);
        }
        return isCallApi;
    }

    /**
     * Starts the version-list task with no busy check; its result arrives through the Handler and
     * ends in onGetSQLiteVersionSuccess, onGetSQLiteVersionFail, onTokenTimeout or onNoNetWorkEnd.
     */
    public synchronized void callGetSQLiteVersion(AppAsyncTask.emProcessDialogType enuDialogType) {
        asyncTask = new AppAsyncTask(context, handler);
        procTask = asyncTask.createProcExtendSQLiteTask(enuDialogType
                , AppApiUtility.AppAsyncTaskCode.tc_GetSQLiteVersion);
        procTask.execute(new String[] {});
    }

    public void notifyDownLoadAllDoneEnd() {
        if (this.listener != null) {
            this.listener.onDownLoadAllDoneEnd();
        }
    }

    /**
     * Opens the file read-only and returns DBVersion from the DeployVersion row whose ExtendID is
     * this id. A missing table or row, or an unreadable file, gives "", which both the download
     * handler and changeDB treat as an unusable database.
     */
    public String getDeployVersion(String aFilePath,String aExtend_id){



        String  sDB_Ver = "";

        String[] columns = new String[]{"DBVersion"};
        String[] selectionArgs = new String[]{aExtend_id};
        Cursor mCursor = null;
        SQLiteDatabase db = null;
        try {
        db = SQLiteDatabase.openDatabase(aFilePath, null, SQLiteDatabase.OPEN_READONLY);

            mCursor = db.query(true, "DeployVersion", columns, "ExtendID=?", selectionArgs,
                    null, null, null, null);

            if (mCursor != null) {
                mCursor.moveToFirst();
                sDB_Ver = mCursor.getString(0);
                TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"sDB_Ver = " + sDB_Ver);
            }

        }catch (Exception e){
            // unreadable database or missing version row: keep the version found so far

        } finally {
            if (mCursor != null)
                mCursor.close();
            if (db != null) {
                db.close();
            }
        }
            return sDB_Ver;
    }
    public void clearListener() {
        this.listener = null;
    }


    /**
     * Removes the live database with its journal and backup, then the waitchange copy, then the
     * download. Every step runs even after a failure, and the result is false if any step did not
     * report "0".
     */
    public boolean deleteDB(String aExtend_id) {
        boolean blnIsDelete = true;
        ItemAppStatus oItemAppStatus = deleteDBFiles(aExtend_id);
        if (oItemAppStatus != null) {
            if (!oItemAppStatus.getStatus().equalsIgnoreCase("0")) {
                blnIsDelete = false;
            }
        } else {
            blnIsDelete = false;
        }
        oItemAppStatus = deleteWaitChangeFile(aExtend_id);
        if (oItemAppStatus != null) {
            if (!oItemAppStatus.getStatus().equalsIgnoreCase("0")) {
                blnIsDelete = false;
            }
        } else {
            blnIsDelete = false;
        }

        oItemAppStatus = deleteDownloadFile(aExtend_id);
        if (oItemAppStatus != null) {
            if (!oItemAppStatus.getStatus().equalsIgnoreCase("0")) {
                blnIsDelete = false;
            }
        } else {
            blnIsDelete = false;
        }

        return blnIsDelete;
    }

    public ItemAppStatus deleteWaitChangeFile(String aExtend_id) {
        String strDB_Name = getDBFileName(aExtend_id);
        return deleteFile(getWaitChangePath(strDB_Name));
    }

    public ItemAppStatus deleteDownloadFile(String aExtend_id) {
        return deleteFile(getDownloadPath(aExtend_id));
    }

    /**
     * A file that does not exist counts as deleted; only a failed delete gives A97.
     */
    public ItemAppStatus deleteFile(String aFile_Path) {
        ItemAppStatus oItemAppStatus = new ItemAppStatus();
        boolean blnSuccess = true;
        if (FileUtility.fileExists(aFile_Path))
            blnSuccess = FileUtility.deleteFile(aFile_Path);

        if (blnSuccess) {
            oItemAppStatus.setStatus(true);
            oItemAppStatus.setCode("000");
            oItemAppStatus.setMsg("");
        } else {
            oItemAppStatus.setStatus(false);
            oItemAppStatus.setCode("A97");
            oItemAppStatus.setMsg(context.getString(R.string.err_offline_db_file_del_fail));
        }
        return oItemAppStatus;
    }

    /**
     * The journal and backup deletes are attempted first, but only the live file's result is
     * returned.
     */
    public ItemAppStatus deleteDBFiles(String aExtend_id) {
        String strDB_Name = getJournalFileName(aExtend_id);
        String strChildPath = getDBPath(strDB_Name);
        deleteFile(strChildPath);
        strDB_Name = getBackupFileName(aExtend_id);
        strChildPath = getDBPath(strDB_Name);
        deleteFile(strChildPath);
        strDB_Name = getDBFileName(aExtend_id);
        strChildPath = getDBPath(strDB_Name);
        return deleteFile(strChildPath);
    }

    /**
     * File names come from the id. For example, "customer" gives customer.sqlite, with
     * customer.sqlite.bak for the backup and customer.sqlite-journal for the journal.
     */
    public String getDBFileName(String aExtend_id) {
        return aExtend_id + ".sqlite";
    }

    public String getBackupFileName(String aExtend_id) {
        return aExtend_id + ".sqlite.bak";
    }

    public String getJournalFileName(String aExtend_id) {
        return aExtend_id + ".sqlite" + "-journal";
    }

    /**
     * Looks up the cached permission list for an auth type in the saved map. For cust only, a
     * missing entry is rebuilt from separately saved list, count and modify-time params. Other
     * types with no entry return null, which makes updateAuthField report failure.
     */
    public ItemAppExtendDataAuthCache getDataAuthCache(emAuthDataType aAuthDataType){
        ItemAppExtendDataAuthCache mItemAppExtendDataAuthByUser =null;
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getDataAuthCache");
        String strData_auth = appMain.getParam(AppUtility.ParamKey.form_extend_db_data_auth_by_user_save,
                false);

        HashMap<String, ItemAppExtendDataAuthCache> mMap=ItemAppExtendDataAuthCache.convStringToMap(strData_auth);

        if (aAuthDataType!=null){
            if (mMap != null && mMap.containsKey(aAuthDataType.getData_type()))
                mItemAppExtendDataAuthByUser = mMap.get(aAuthDataType.getData_type());
            else {

                switch (aAuthDataType){
                    case cust:
                        mItemAppExtendDataAuthByUser =new ItemAppExtendDataAuthCache();
                        mItemAppExtendDataAuthByUser.setData_type(aAuthDataType.getData_type());
                        strData_auth = appMain.getParam(AppUtility.ParamKey.form_extend_db_cust_list_modify_dttm_save,
                                false);
                        mItemAppExtendDataAuthByUser.setServer_dttm(strData_auth);

                        strData_auth = appMain.getParam(AppUtility.ParamKey.form_extend_db_cust_list_counts_save,
                                false);
                        // A count value that is not an integer throws NumberFormatException, which
                        // updateAuthField's catch turns into a false result.
                        mItemAppExtendDataAuthByUser.setData_count((!AppUtility.isEmptyString(strData_auth) ? Integer.valueOf(strData_auth).intValue() : 0));
                        strData_auth = appMain.getParam(AppUtility.ParamKey.form_extend_db_cust_list_save,
                                false);
                        mItemAppExtendDataAuthByUser.setData_value(strData_auth);
                        break;
                }
            }
        }


        return mItemAppExtendDataAuthByUser;
    }

    /**
     * For contract tables queried with isUseEqu, builds a literal " id in ('a','b') " fragment
     * from the id condition values (contract_id for contract_detail, id for contract_master). With
     * full customer permission all values are used. Otherwise only ids that occur in equ_master
     * rows the user may see are kept. An empty result leaves the contract filter unchanged.
     */
    protected String getEscContractIdSQL(ItemAppOfflineDBQueryParam aParam,String[] aSelections,String[] selectionArgs,String[] sOps){
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getEscContractIdSQL Start");
        String sEscContractIdSQL = "";

        if (aParam.getIsUseEqu() && aSelections != null){
            OfflineDBObject.emAddField_ExtendID mAddField_ExtendID = OfflineDBObject.emAddField_ExtendID.getemAddField_ExtendID(aParam.getTable());
            String strIDName = "";
            if (mAddField_ExtendID != null){
                switch (mAddField_ExtendID){
                    case contract_detail:
                        strIDName  = "contract_id";
                        break;
                    case contract_master:
                        strIDName  = "id";
                        break;
                }

                if (!AppUtility.isEmptyString(strIDName)) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getEscContractIdSQL.step1");
                    Set<String> aList = new HashSet<>();

                    // Collects values from every condition on the id column. IN values are split
                    // on strDOT, and the HashSet drops duplicates, so its iteration order sets the
                    // argument order below.
                    for (int i = 0;i<aSelections.length;i++){
                        if (strIDName.equalsIgnoreCase(aSelections[i])) {
                            if (sOps[i].equalsIgnoreCase("in")){
                                if (!AppUtility.isEmptyString(selectionArgs[i])){
                                    String[] sArray = selectionArgs[i].split(AppConfig.strDOT, -1);
                                    for (String sItem : sArray){
                                        aList.add(sItem);
                                    }
                                }
                            }
                            else {
                                aList.add(selectionArgs[i]);
                            }
                        }
                    }

                    List<String> array = new ArrayList<>();
                    if (aParam.getHaveCust_auth_all()){
                        array.addAll(aList);
                    }
                    else {
                        String sStringParam = "";
                        for (String oObject : aList){

                            sStringParam = sStringParam + (sStringParam.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + "?";
                        }
                        String sWHERE_IN = " contract_id in (%s)";

                        String[] sArgsArray = aList.toArray(new String[aList.size()]);

                        sWHERE_IN = String.format(sWHERE_IN, sStringParam);
                        OfflineDBObject.emAddField_ExtendID equ_master = OfflineDBObject.emAddField_ExtendID.equ_master;
                        // Queries equ_master through queryTable, so that table's own permission
                        // filter applies, with one placeholder per collected id. A null contract
                        // id fragment is passed so this lookup does not build another one.
                        JSONArray jsonArray = queryTable(getDBPath(getDBFileName(equ_master.getExtend_id()))
                                , equ_master.getExtend_id()
                                , new String[]{"contract_id"}
                                , sWHERE_IN
                                , sArgsArray
                                , null
                                , null
                                , null
                                , null
                                , aParam.getHaveCust_auth_all()
                                , aParam.getEscCustCode()
                                , aParam.getIsSelect(), aParam.getEscContractCode()
                                , null);
                        if (jsonArray!=null){

                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                try {
                                    JSONObject oJSONObject = jsonArray.getJSONObject(ii);
                                    if (oJSONObject != null  && oJSONObject.has("contract_id"))
                                    {
                                        array.add(oJSONObject.getString("contract_id"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    if (array.size() > 0){
                        String sID = "";
                        for (String s:array){
                            // quotes are doubled so the id stays a single SQL string literal
                            sID = sID + (sID.equalsIgnoreCase("") ? "" : ",") + "'" + s.replace("'", "''") + "'";
                        }
                        sEscContractIdSQL = " " + strIDName + " in (" + sID + ") ";
                    }
                }
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getEscContractIdSQL.sEscContractIdSQL=" + sEscContractIdSQL);
        return sEscContractIdSQL;
    }

    /**
     * Returns the permission list time last applied to a database. The saved per-id, per-type
     * entry comes first. For the cust type, older separate params are used for customer,
     * sys_company_cust and equ_master. Anything else gives "", which makes updateAuthField rewrite
     * the flags.
     */
    public String getExtendDataAuthModifyDttm(String aExtend_id,emAuthDataType aAuthDataType){
        TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"getExtendDataAuthModifyDttm");
        String strData_auth_app_modify_dttm = appMain.getParam(AppUtility.ParamKey.form_extend_db_data_auth_app_modify_dttm_save,
                false);
        List<ItemAppExtendDataAuthModify> mList = ItemAppExtendDataAuthModify.convStringToList(strData_auth_app_modify_dttm);
        ItemAppExtendDataAuthModify mItem = ItemAppExtendDataAuthModify.getItemAppExtendDataAuthModify(mList,aExtend_id,aAuthDataType.getData_type());

        if (mItem!=null){
            return mItem.getModify_dttm();
        }
        else if (aAuthDataType == emAuthDataType.cust) {
            if (AppUtility.isStringEqualsIgnoreCase(aExtend_id,OfflineDBObject.emAddField_ExtendID.customer.getExtend_id())){
                return appMain.getParam(AppUtility.ParamKey.form_extend_db_cust_list_app_modify_dttm_save,
                        false);
            }
            else if (AppUtility.isStringEqualsIgnoreCase(aExtend_id,OfflineDBObject.emAddField_ExtendID.sys_company_cust.getExtend_id())){
                return appMain.getParam(AppUtility.ParamKey.form_extend_db_company_cust_app_modify_dttm_save,
                        false);
            }
            else if (AppUtility.isStringEqualsIgnoreCase(aExtend_id,OfflineDBObject.emAddField_ExtendID.equ_master.getExtend_id())){
                return appMain.getParam(AppUtility.ParamKey.form_extend_db_equ_master_app_modify_dttm_save,
                        false);
            }

        }
        return "";
    }
}
