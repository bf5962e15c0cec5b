/*
 * Sets up the process-wide helpers in AppUtility and the node tree when the application starts. It
 * then serves as the shared store that screens use for parameters, login settings and cached
 * transactions. Parameters are read from an in-memory map first and from the app_param preferences
 * after that, with the protected ones passed through CipherUtility; login and device settings live
 * in a separate app_system file behind SystemSettings. Cached transactions go to CacheDbHelper
 * under the screen tag joined to its level, and most cache calls are aliases ending in
 * saveCacheData or getCacheData. It also holds one WebView, the file chooser state and the last
 * activity result for web screens.
 */
package com.zallalio.servicejdc.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.config.AppConfig.SystemParamKey;
import com.zallalio.servicejdc.app.db.BaseDBHelper;
import com.zallalio.servicejdc.app.dymicnode.NodeUtility;
import com.zallalio.servicejdc.app.info.item_app.ItemAppNode;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData.TypeForCDData;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.network.DataProcess;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.utilities.AlarmScheduler;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.LanguageUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.OfflineDBObject;

import app.cachedb.CacheDbHelper;
import app.dialog.CipherUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The Application: holds the login settings, the app parameters, the node tree, and the cache of
 * transactions that screens hand to each other (tb_cache_data, through AppUtility.cacheDBHelper).
 * A cache entry is keyed by the screen's tag and its activity level; "system" entries are a
 * screen's own saved state, "transfer" entries are what the previous screen hands to the next.
 */
public class AppMain extends Application {
    private static final String TAG = AppMain.class.getSimpleName();
    private static final String PREF_PARAM = "app_param";
    private static final String PREF_SYSTEM = "app_system";
    /**
     * Values set during this run, keyed by the ParamKey name. The map is always consulted before
     * the preferences, so it also shadows saved values. All access is synchronized on the map
     * itself.
     */
    private final HashMap<String, String> memoryParams = new HashMap<String, String>();

    /** One store of the login and device settings; the three names are the same object. */
    public SystemSettings systemSettings;
    public SystemSettings settings;
    public SystemSettings userSession;

    /** Node tree keyed by node code (NodeUtility.buildNodeMap), and the node the app opens on. */
    public HashMap nodeData = new HashMap();
    /**
     * initApp sets this to the code of a node whose level is "0"; it stays "" when the tree has no
     * such node.
     */
    public String nodeKey = "";

    /**
     * The one WebView shared by the web screens; initWebView creates it and destroyWebView
     * releases it.
     */
    private WebView webView;
    /**
     * The file chooser callback and the captured file's Uri live here on the application object,
     * so one screen can store them and a later screen can read them.
     */
    private ValueCallback<Uri[]> fileCallback;
    private ValueCallback<Uri> uploadCallback;
    private Uri fileUri;
    /**
     * The last activity result stored by setActivityResult; the values are zero and null until the
     * first call.
     */
    private int requestCode;
    private int resultCode;
    private Intent resultIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        systemSettings = new SystemSettings(this);
        settings = systemSettings;
        userSession = systemSettings;
        // A new process: its shared helpers are made for this application.
        initApp(true);
    }

    /**
     * Creates the program's shared helpers (database, cache, network, alarms) once.
     * @param isReset true to create them again even if they exist
     */
    public void initApp(boolean isReset) {
        // When isReset is false and the database helper already exists, nothing is rebuilt. The
        // database helper alone serves as the marker that every helper below has been made.
        if (isReset || AppUtility.baseDBHelper == null) {
            AppUtility.baseDBHelper = new BaseDBHelper(this);
            AppUtility.cacheDBHelper = new CacheDbHelper(this);
            AppUtility.dataprocess = new DataProcess(this);
            AppUtility.mcpUtility = new McpUtility(this);
            // A failure to open the offline database is only traced, so start-up goes on and
            // AppUtility.offlineDBObject keeps whatever value it had before.
            try {
                AppUtility.offlineDBObject = new OfflineDBObject(this);
            } catch (Exception e) {
                TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "initApp.OfflineDBObject=" + e.getMessage());
            }
            AppUtility.alarmUtility = new AlarmScheduler(this);
            AppUtility.callBackgroundProcess = new AppUtility.CallBackgroundProcess(this);
            AppUtility.pushMessageProcess = new AppUtility.PushMessageProcess();
            // The saved language choice is read unencrypted. An unset parameter comes back as ""
            // and is handed to getemLanguageSettingByID as it is.
            AppUtility.lang_setting = LanguageUtility.emLanguageSetting.getemLanguageSettingByID(
                    getParam(AppUtility.ParamKey.setting_language_save, false));
            AppUtility.setShowLanguage(this);
        }
        // Runs on every initApp call whatever isReset is, but builds the tree only when it is null
        // or empty, so a reset keeps an existing tree.
        if (nodeData == null || nodeData.isEmpty()) {
            nodeData = NodeUtility.buildNodeMap();
            // The app opens on the root of the node tree, the node of level 0.
            for (Object node : nodeData.values()) {
                // Every node is scanned, so if more than one node has level "0", the last one met
                // in the map's iteration order wins. The cast requires every value in the map to
                // be an ItemAppNode.
                if ("0".equals(((ItemAppNode) node).getItemValue(ItemAppNode.JsonKey.node_level))) {
                    nodeKey = ((ItemAppNode) node).getItemValue(ItemAppNode.JsonKey.node_code);
                }
            }
        }
    }

    //region Parameters
    private SharedPreferences paramPreferences() {
        // The parameter store, opened in private mode; it is fetched on each call rather than kept
        // in a field.
        return getSharedPreferences(PREF_PARAM, Context.MODE_PRIVATE);
    }

    /**
     * Reads an app parameter: the value set in this run, else the saved one.
     * @param key the parameter
     * @param isEncrypt true for the protected ("savep") parameters, which are saved encrypted
     * @return the value, or "" when it was never set
     */
    public String getParam(AppUtility.ParamKey key, boolean isEncrypt) {
        // A value set in this run wins even if it was never saved, because setParam always puts
        // values here. The preferences are read only for keys not yet touched in this run.
        synchronized (memoryParams) {
            if (memoryParams.containsKey(key.name())) return memoryParams.get(key.name());
        }
        String value = paramPreferences().getString(key.name(), null);
        // A missing key gives "" rather than null, so callers can compare the result without a
        // null check.
        if (value == null) return "";
        if (isEncrypt) {
            // isEncrypt must match how the value was saved, or the stored text comes back
            // undecoded. For example, after setParam(k, "abc", true, true), getParam(k, true)
            // returns "abc" from memory; after a restart it decrypts the saved cipher text. A
            // value that fails to decrypt gives "".
            String plain = CipherUtility.decrypt(this, value);
            return plain == null ? "" : plain;
        }
        return value;
    }

    /**
     * getParamValue here, and setParamValue and saveParam below, are plain aliases of getParam and
     * setParam.
     */
    public String getParamValue(AppUtility.ParamKey key, boolean isEncrypt) {
        return getParam(key, isEncrypt);
    }

    /**
     * Sets an app parameter.
     * @param isSave true keeps it across restarts of the app; false keeps it for this run only
     * @param isEncrypt true saves it encrypted (the "savep" parameters)
     */
    public void setParam(AppUtility.ParamKey key, String value, boolean isSave, boolean isEncrypt) {
        // Null is stored as "", which matches what getParam returns for an unset key.
        String plain = value == null ? "" : value;
        synchronized (memoryParams) {
            // Memory is updated before the isSave check, so a saved value is also served from
            // memory for the rest of the run.
            memoryParams.put(key.name(), plain);
        }
        if (!isSave) return;
        String stored = plain;
        if (isEncrypt) {
            String cipher = CipherUtility.encrypt(this, plain);
            if (cipher != null) stored = cipher;
        }
        // commit writes synchronously, so the value is on disk before setParam returns.
        paramPreferences().edit().putString(key.name(), stored).commit();
    }

    public void setParamValue(AppUtility.ParamKey key, String value, boolean isSave, boolean isEncrypt) {
        setParam(key, value, isSave, isEncrypt);
    }

    public void saveParam(AppUtility.ParamKey key, String value, boolean isSave, boolean isEncrypt) {
        setParam(key, value, isSave, isEncrypt);
    }
    //endregion

    //region Cache of transactions
    public ItemAppTransation createTransaction(String sTid, String sTdata) {
        // Only tid and tdata are set, and nothing is saved. createTransation, createAtdTransation
        // and newCacheData below return exactly the same thing.
        ItemAppTransation item = new ItemAppTransation();
        item.setTid(sTid);
        item.setTdata(sTdata);
        return item;
    }

    public ItemAppTransation createTransation(String sTid, String sTdata) {
        return createTransaction(sTid, sTdata);
    }

    public ItemAppTransation createAtdTransation(String sTid, String sTdata) {
        return createTransaction(sTid, sTdata);
    }

    public ItemAppTransation newCacheData(String sTid, String sTdata) {
        return createTransaction(sTid, sTdata);
    }

    private static String cacheTag(String tag, int level) {
        // Joins tag and level so that each activity level keeps its own entry; for example, tag
        // "list" at level 2 gives "list#2".
        return tag + "#" + level;
    }

    private static TypeForCDData cacheType(boolean isSystem) {
        // Maps the boolean of the shorter cache calls to the two entry kinds: true gives system
        // and false gives transfer.
        return isSystem ? TypeForCDData.system : TypeForCDData.transfer;
    }

    /**
     * Saves a list of transactions for a screen.
     * @param tag the screen's tag
     * @param list the transactions
     * @param type the kind of cache entry
     * @param level the activity level the entry belongs to
     * @param isCompress stored in the entry's compress flag
     * @param isAlarm true marks the entry as one to restore after a crash
     */
    public boolean saveCacheData(String tag, List list, TypeForCDData type, int level, boolean isCompress, boolean isAlarm) {
        // A new entry object is built on every call; the returned boolean is whatever
        // CacheDbHelper.saveCacheData reports.
        ItemAppCacheData item = new ItemAppCacheData();
        item.setCD_tag(cacheTag(tag, level));
        item.setCD_type(type);
        // toTransactions drops items that are neither transactions nor parsable strings, and a
        // null list is saved as an empty list.
        item.setCD_data(ItemAppTransation.convListToString(toTransactions(list)));
        // The timestamp is in UTC and is taken at the moment of saving.
        item.setCD_dttm(DateTimeUtility.getUtcNowString());
        item.setCD_isCompress(isCompress ? "Y" : "N");
        // Flags are stored as the strings "Y" or "N"; getCacheCount compares the alarm flag
        // ignoring case.
        item.setCD_isAlarm(isAlarm ? "Y" : "N");
        return cacheDB().saveCacheData(item);
    }

    public List<ItemAppTransation> getCacheData(String tag, TypeForCDData type, int level) {
        // The lookup uses the same tag#level key as saveCacheData, so the caller must pass the
        // level it saved with. A missing entry gives an empty list rather than null.
        ItemAppCacheData item = cacheDB().getCacheData(cacheTag(tag, level), type.getCode());
        if (item == null) return new ArrayList<ItemAppTransation>();
        return ItemAppTransation.convStringToList(item.getCD_data());
    }

    public void removeCacheData(String tag, TypeForCDData type, int level) {
        // Deletes only the entry of this tag, level and kind; an entry of the other kind under the
        // same key stays.
        cacheDB().deleteCacheDataByTagAndType(cacheTag(tag, level), type.getCode());
    }

    /** All transactions of every entry of one kind, such as the crash copies. */
    public List<ItemAppTransation> getCacheDataByCode(TypeForCDData type) {
        // Tag and level play no part here. Entries of this kind from every screen and level are
        // joined in the order CacheDbHelper returns them.
        List<ItemAppTransation> result = new ArrayList<ItemAppTransation>();
        for (ItemAppCacheData item : cacheDB().getCacheDataList(type.getCode())) {
            result.addAll(ItemAppTransation.convStringToList(item.getCD_data()));
        }
        return result;
    }

    /** How many entries of one kind have the given alarm flag. */
    public int getCacheCount(String typeCode, String isAlarm) {
        // typeCode is the raw code that TypeForCDData.getCode gives. isAlarm is matched ignoring
        // case, so a stored "y" counts when asked for "Y".
        int count = 0;
        for (ItemAppCacheData item : cacheDB().getCacheDataList(typeCode)) {
            if (AppUtility.isStringEqualsIgnoreCase(item.getCD_isAlarm(), isAlarm)) count++;
        }
        return count;
    }

    public void clearCacheDataByType(TypeForCDData type) {
        // Removes every entry of the kind across all tags and levels; removeCDCacheData below
        // makes the same call.
        cacheDB().deleteCacheDataByType(type.getCode());
    }

    public void removeCDCacheData(TypeForCDData type) {
        clearCacheDataByType(type);
    }

    public List<ItemAppTransation> loadCacheData(String tag, TypeForCDData type, int level) {
        // loadCacheData here and getCacheDataList below just forward to getCacheData.
        return getCacheData(tag, type, level);
    }

    public List<ItemAppTransation> getCacheDataList(String tag, TypeForCDData type, int level) {
        return getCacheData(tag, type, level);
    }

    public boolean setCacheDataWithAlarm(String tag, List list, TypeForCDData type, int level, boolean isCompress, boolean isAlarm) {
        // Forwards to saveCacheData with the same argument order.
        return saveCacheData(tag, list, type, level, isCompress, isAlarm);
    }

    /**
     * Saves a screen's transactions: its own state (isSystem true) or what it hands to the screen
     * at the given level (isSystem false). The entry replaces any entry of the same tag and level.
     */
    public boolean setCacheDataByType(String tag, List list, boolean isSystem, int level) {
        // Entries saved this way have their compress flag and alarm flag both set to "N". The
        // WithAlarm variants below differ only in the alarm flag.
        return saveCacheData(tag, list, cacheType(isSystem), level, false, false);
    }

    public List<ItemAppTransation> getCacheDataByType(String tag, boolean isSystem, int level) {
        // Reads back with the same boolean-to-kind mapping, so the isSystem passed must match the
        // one used when saving.
        return getCacheData(tag, cacheType(isSystem), level);
    }

    public void removeCacheDataByType(String tag, boolean isSystem, int level) {
        removeCacheData(tag, cacheType(isSystem), level);
    }

    public void clearCacheDataByType(String tag, boolean isSystem, int level) {
        // Despite the name, this removes only one tag and level, unlike
        // clearCacheDataByType(TypeForCDData), which removes the whole kind.
        removeCacheDataByType(tag, isSystem, level);
    }

    public boolean setCacheDataByTypeWithAlarm(String tag, List list, boolean isSystem, int level) {
        // Sets the alarm flag to "Y"; the five-argument overload below lets the caller choose the
        // flag.
        return saveCacheData(tag, list, cacheType(isSystem), level, false, true);
    }

    public boolean setCacheDataByTypeWithAlarm(String tag, List list, boolean isSystem, int level, boolean isAlarm) {
        return saveCacheData(tag, list, cacheType(isSystem), level, false, isAlarm);
    }

    public boolean setCacheDataWithAlarm(String tag, List list, boolean isSystem, int level) {
        // Alias of setCacheDataByTypeWithAlarm, which stores alarm "Y".
        return setCacheDataByTypeWithAlarm(tag, list, isSystem, level);
    }

    public boolean setCacheDataWithoutAlarm(String tag, List list, boolean isSystem, int level) {
        // Alias of setCacheDataByType, which stores alarm "N".
        return setCacheDataByType(tag, list, isSystem, level);
    }

    public List<ItemAppTransation> getTransationList(String tag, boolean isSystem, int level) {
        // getTransationList, getTransations and removeTransations are aliases of the by-type get
        // and remove calls.
        return getCacheDataByType(tag, isSystem, level);
    }

    public List<ItemAppTransation> getTransations(String tag, boolean isSystem, int level) {
        return getCacheDataByType(tag, isSystem, level);
    }

    public void removeTransations(String tag, boolean isSystem, int level) {
        removeCacheDataByType(tag, isSystem, level);
    }

    /** Marks a screen's saved state as released: it is no longer one to restore after a crash. */
    public void updateSystemReleaseState(String tag, boolean isSystem, int level) {
        // Only the tag#level key and the flag "N" are passed to the cache helper; nothing is
        // deleted here.
        cacheDB().updateCacheAlarm(cacheTag(tag, level), "N");
    }

    // The calls below save transactions exactly as setCacheDataByType does.
    public boolean saveCacheDataByType(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean saveCacheData(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean setCacheData(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean addCacheDataByType(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean putCacheDataByType(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean setCacheDataList(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean saveCacheDataList(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean putCacheDataList(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean setCacheList(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean setCacheDataByLevel(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean saveCacheTransactions(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean saveTransactions(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean saveTransations(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean saveTransactionData(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean setTransactionData(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean sendTransaction(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean assignTransactions(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean submitTask(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    /**
     * Despite names such as startLevel, openPage and launchActivity, these calls only write the
     * cache entry; no screen is started here.
     */
    public boolean startLevel(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean openPage(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean launchActivity(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean startActivityByTag(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean setReleaseTransaction(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean saveReleaseCacheData(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean saveSystemReleaseCache(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    /**
     * CheckRelease also writes the entry; what it returns is the save result, not the outcome of
     * any check.
     */
    public boolean CheckRelease(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }
    public boolean setCacheDataOnRelease(String tag, List list, boolean isSystem, int level) { return setCacheDataByType(tag, list, isSystem, level); }

    /**
     * This five-argument variant lets the caller set the compress flag, but the alarm flag is
     * always "N".
     */
    public boolean setCacheData(String tag, List list, TypeForCDData type, int level, boolean isCompress) {
        return saveCacheData(tag, list, type, level, isCompress, false);
    }

    /** Items may be transactions or their JSON strings. */
    private static List<ItemAppTransation> toTransactions(List list) {
        List<ItemAppTransation> items = new ArrayList<ItemAppTransation>();
        // A null list gives an empty list instead of an error.
        if (list == null) return items;
        // The input order is kept, and anything that is neither a transaction nor a string is
        // skipped without error.
        for (Object o : list) {
            if (o instanceof ItemAppTransation) {
                items.add((ItemAppTransation) o);
            } else if (o instanceof String) {
                ItemAppTransation item = ItemAppTransation.convStringToItem((String) o);
                // A string that convStringToItem cannot turn into an item (a null result) is
                // dropped.
                if (item != null) items.add(item);
            }
        }
        return items;
    }

    private CacheDbHelper cacheDB() {
        // Creates the shared helper when AppUtility.cacheDBHelper is null, so the cache calls do
        // not depend on initApp having run.
        if (AppUtility.cacheDBHelper == null) {
            AppUtility.cacheDBHelper = new CacheDbHelper(this);
        }
        return AppUtility.cacheDBHelper;
    }
    //endregion

    /** The time the Jiguang registration was bound; -1 asks for a new binding. */
    public void setJiguangTimestamp(long timestamp) {
        // The value is kept in its own preferences file, app_timestamp, under the key "jiguang";
        // apply writes it in the background.
        getSharedPreferences("app_timestamp", Context.MODE_PRIVATE).edit().putLong("jiguang", timestamp).apply();
    }

    //region WebView and activity results shared between web screens
    public void initWebView(Context context, boolean isSysDestroy) {
        // A view made from the first caller's context is reused by later callers unless
        // isSysDestroy asks for a new one.
        if (webView == null || isSysDestroy) {
            webView = new WebView(context);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void destroyWebView() {
        // Does nothing when no view exists. Afterwards getWebView returns null until initWebView
        // runs again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public ValueCallback<Uri[]> getFileCallback() {
        return fileCallback;
    }

    public void setFileCallback(ValueCallback<Uri[]> callback) {
        this.fileCallback = callback;
    }

    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri uri) {
        this.fileUri = uri;
    }

    public void setActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the latest result is kept; each call overwrites the previous one, and the getters
        // below read it back unchanged.
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultIntent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }
    //endregion

    /**
     * The login and device settings, kept under AppConfig.SystemParamKey. Each setter's flag
     * writes the value before returning when true.
     */
    public static class SystemSettings {
        private final Context context;
        /**
         * The preferences are opened once, in the constructor, from the given context; onCreate
         * passes the application.
         */
        private final SharedPreferences preferences;

        /**
         * Package-private, so only classes in this package can create one; onCreate makes the
         * single instance shared by the three fields.
         */
        SystemSettings(Context context) {
            this.context = context;
            this.preferences = context.getSharedPreferences(PREF_SYSTEM, Context.MODE_PRIVATE);
        }

        private String get(SystemParamKey key) {
            // An unset key reads as ""; getFlag turns that into "N" for the flag keys.
            return preferences.getString(key.name(), "");
        }

        private void set(SystemParamKey key, String value, boolean isCommit) {
            // Null is stored as "", so a later get returns "" as well.
            SharedPreferences.Editor editor = preferences.edit().putString(key.name(), value == null ? "" : value);
            if (isCommit) editor.commit(); else editor.apply();
        }

        public String getCompanyId() { return get(SystemParamKey.sys_LoginCompID); }
        public void setCompanyId(String value, boolean isCommit) { set(SystemParamKey.sys_LoginCompID, value, isCommit); }
        public String getUserId() { return get(SystemParamKey.sys_LoginID); }
        public void setUserId(String value, boolean isCommit) { set(SystemParamKey.sys_LoginID, value, isCommit); }
        public void setPassword(String value, boolean isCommit) { set(SystemParamKey.sys_LoginPW, value, isCommit); }
        public String getRememberId() { return get(SystemParamKey.sys_LoginRemember); }
        public void setRememberId(String value, boolean isCommit) { set(SystemParamKey.sys_LoginRemember, value, isCommit); }
        public void setSavedLoginFlag(String value, boolean isCommit) { set(SystemParamKey.sys_LoginSaveFlag, value, isCommit); }
        public void setLoginSuccessFlag(String value, boolean isCommit) { set(SystemParamKey.sys_LoginFlag, value, isCommit); }
        public void setServerIp(String value, boolean isCommit) { set(SystemParamKey.sys_ServerIP, value, isCommit); }
        public void setServerPort(String value, boolean isCommit) { set(SystemParamKey.sys_ServerPort, value, isCommit); }

        /** The company (root) id, the user id and the password of the saved login. */
        public String getLoginCompany() { return getCompanyId(); }
        /**
         * getLoginKey and getLoginDomain also return the company id, and the three account getters
         * below return the user id.
         */
        public String getLoginKey() { return getCompanyId(); }
        public String getLoginId() { return getUserId(); }
        public String getLoginAccount() { return getUserId(); }
        public String getUserAccount() { return getUserId(); }
        public String getLoginPassword() { return get(SystemParamKey.sys_LoginPW); }
        /** "Y" once a login has succeeded on this device, "N" before. */
        public String getLoginFlag() { return getFlag(SystemParamKey.sys_LoginFlag); }
        /** "Y" when the login is saved, so the welcome screen logs in by itself. */
        public String getAutoLoginFlag() { return getFlag(SystemParamKey.sys_LoginSaveFlag); }

        private String getFlag(SystemParamKey key) {
            String flag = get(key);
            // Only an empty string becomes "N"; any other stored value, such as "y", is returned
            // unchanged.
            return flag.isEmpty() ? "N" : flag;
        }
        public String getServerUrl() {
            return get(SystemParamKey.sys_ServerURL);
        }

        /** The address the API calls are sent to, ending with "/". */
        public String getApiPath() {
            // The address is built from the app key resource and the host that
            // AppUtility.getServerHost gives for this context.
            String url = AppConfig.getAPIURL(context.getResources().getString(R.string.appkey), AppUtility.getServerHost(context));
            // A null address gives "". Only one trailing slash is trimmed: "x/api/" becomes
            // "x/api", while "x/api//" keeps one slash.
            if (url == null) return "";
            // The callers add the API's full name, which starts with "/".
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }

        public String getDeviceType() { return AppConfig.DeviceType; }
        public String getDeviceId() {
            // ANDROID_ID is used when the platform provides one; otherwise the install id is used,
            // which is "" until initInstallId has run.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? getInstallId() : id;
        }
        public String getDeviceName() { return Build.MANUFACTURER + " " + Build.MODEL; }
        public String getOsVersion() { return Build.VERSION.RELEASE; }
        public String getAppVersion() { return AppConfig.APPLICATION_VERSIONNAME; }
        public String getVersionName() { return AppConfig.APPLICATION_VERSIONNAME; }
        public String getAppVersionName() { return AppConfig.APPLICATION_VERSIONNAME; }
        public int getAppVersionCode() { return AppConfig.APPLICATION_VERSIONCODE; }
        public String getPushToken() { return get(SystemParamKey.sys_PushID); }
        /**
         * The FCM token and the Jiguang registration id are kept under separate keys, and
         * getPushToken reads only the FCM one.
         */
        public void setFcmPushToken(String token, boolean isCommit) { set(SystemParamKey.sys_PushID, token, isCommit); }
        public void setJiguangRegistrationId(String registrationId, boolean isCommit) { set(SystemParamKey.sys_PushJiguangKey, registrationId, isCommit); }
        public String getLoginDomain() { return getCompanyId(); }

        public String getInstallId() { return get(SystemParamKey.sys_DeviceID); }
        /**
         * Each call makes and commits a new random UUID and replaces any earlier id. Calling it
         * again therefore changes getInstallId, and also getDeviceId when ANDROID_ID is null.
         */
        public void initInstallId() { set(SystemParamKey.sys_DeviceID, UUID.randomUUID().toString(), true); }

        /** Whether Google Play services can be used on this device (else maps use osmdroid). */
        public boolean isGooglePlayServicesAvailable(Context ctx) {
            // True only for ConnectionResult.SUCCESS; any other status, such as services that need
            // an update, counts as unavailable.
            return com.google.android.gms.common.GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(ctx) == com.google.android.gms.common.ConnectionResult.SUCCESS;
        }
        /**
         * This method and the next are two aliases of the same check.
         */
        public boolean isGooglePlayServiceAvailable(Context ctx) { return isGooglePlayServicesAvailable(ctx); }
        public boolean isGooglePlayAvailable(Context ctx) { return isGooglePlayServicesAvailable(ctx); }

        public boolean hasLocationPermission(Context ctx) {
            // Checks only the fine location permission, so a device that granted only coarse
            // location gives false.
            return androidx.core.content.ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }

        /** Without Google Play services the position comes from the platform's location manager. */
        public boolean isAltLocationRequired(Context ctx) { return !isGooglePlayServicesAvailable(ctx); }
    }
}
