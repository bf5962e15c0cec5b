/*
 * Holds the version and sync status of one extension database in ten serializable fields, nine
 * strings and one boolean, and converts single items and lists to and from org.json text. Every
 * converter uses the names of the JsonKey constants as JSON keys, so writing and reading agree
 * only through that enum. The writers emit all ten keys each time. The readers fill a missing or
 * JSON-null key with an empty string or DEF_IS_DIFF_UPDATE, so shorter JSON still yields a
 * complete item. Each converter catches JSONException itself instead of throwing it, and keeps
 * whatever it built before the failure, while the nested emUpdateStatus enum maps the one-letter
 * status codes to fixed indexes.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppExtendDB implements Serializable {
    /**
     * Java serialization accepts only streams whose class declares this same value, so changing it
     * makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Used only as the trace tag when convStringToItem logs a parse failure.
     */
    private static final String TAG = "ItemAppExtendDB";
    /**
     * The field initializer and both string readers all use this default, so a new item and one
     * parsed from JSON without the flag key agree on false.
     */
    private static final boolean DEF_IS_DIFF_UPDATE = false; //預設相差一版
    /**
     * 擴充資料庫
     */
    private String strDb_extend_id = ""; //擴充DB ID
    /**
     * Each string field starts as "" rather than null, so a getter returns a non-null value until
     * a setter is given null.
     */
    private String strDb_ver = ""; //DB 目前版號
    private String strDb_ver_new = ""; //DB 最新版號
    private String strUpdate_time = ""; //DB 最後一次更新DB版本之時間
    /**
     * This is a plain String and this class never checks it against the listed codes; pass it to
     * emUpdateStatus.getStatusCode to get the enum, where any other value maps to noset.
     */
    private String strUpdate_status = ""; //DB 版號更新狀態(F=無新版號/已完成更新,E=更新異常,D=等待下載最新檔案,C=等待變更DB版本)
    private String strErr_msg = ""; //DB異常時的錯誤訊息回復
    private String strLast_sync_dttm = ""; //DB同步時間-原
    private String strLast_sync_dttm_new = ""; //DB同步時間-新
    /**
     * Uses the same code letters as strUpdate_status but is stored separately for the sync step,
     * and it is not checked either.
     */
    private String strLast_sync_update_status = ""; //同步時DB版號更新狀態(F=無新版號/已完成更新,E=更新異常,D=等待下載最新檔案,C=等待變更DB版本)
    //==== FOR APP 旗標 =====//
    private boolean app_flag_is_diff_update = DEF_IS_DIFF_UPDATE; //資料庫版本差異(true=大於一版差；false=相差一版)
    /**
     * json KEY
     */
    public enum JsonKey {
        /**
         * Each constant's name() is the literal JSON key used by every converter in this class.
         * Renaming a constant changes the key that is written and stops older JSON from being read
         * for that field; declaration order has no effect.
         */
        db_extend_id, //擴充DB ID
        db_ver, //DB 目前版號
        db_ver_new, //DB 最新版號
        update_time, //DB 最後一次更新時間
        update_status, //DB 更新狀態
        err_msg, //錯誤訊息
        last_sync_dttm, //同步時間-原
        last_sync_dttm_new, //同步時間-新
        last_sync_update_status, //同步時DB更新狀態
        app_flag_is_diff_update //資料庫版本差異
    }
    /**
     * 將此PIVO轉換成JSON字串
     */
    public static String convItemToString(ItemAppExtendDB inData) {
        // The object is created before the null check, so a null inData yields "{}" rather than
        // null.
        JSONObject jObject = new JSONObject();
        if (inData != null) {
            try {
                jObject.put(ItemAppExtendDB.JsonKey.db_extend_id.name(), inData.getDb_extend_id());
                jObject.put(ItemAppExtendDB.JsonKey.db_ver.name(), inData.getDb_ver());
                jObject.put(ItemAppExtendDB.JsonKey.db_ver_new.name(), inData.getDb_ver_new());
                jObject.put(ItemAppExtendDB.JsonKey.update_time.name(), inData.getUpdate_time());
                jObject.put(ItemAppExtendDB.JsonKey.update_status.name(), inData.getUpdate_status());
                jObject.put(ItemAppExtendDB.JsonKey.err_msg.name(), inData.getErr_msg());
                jObject.put(ItemAppExtendDB.JsonKey.last_sync_dttm.name(), inData.getLast_sync_dttm());
                jObject.put(ItemAppExtendDB.JsonKey.last_sync_dttm_new.name(), inData.getLast_sync_dttm_new());
                jObject.put(ItemAppExtendDB.JsonKey.last_sync_update_status.name(), inData.getLast_sync_update_status());
                // The flag is written as a JSON boolean, which is the form convStringToItem reads
                // back with getBoolean.
                jObject.put(ItemAppExtendDB.JsonKey.app_flag_is_diff_update.name(), inData.getApp_flag_is_diff_update());
            } catch (JSONException e) {
            }
        }
        // If a put throws JSONException, the empty catch swallows it and this returns only the
        // keys put before the failure.
        return jObject.toString();
    }
    /**
     * 將此List<PIVO>轉換成JSONArray
     */
    public static JSONArray convListToJSONArray(List<ItemAppExtendDB> inData) {
        // The array is created before the null check, so a null list gives an empty array and
        // never null.
        JSONArray jArray = new JSONArray();
        if (inData != null) {
            try {
                JSONObject jObject = null;
                // Each element must be non-null: a null entry throws NullPointerException from its
                // getter, which the JSONException catch does not stop.
                for (int i = 0; i < inData.size(); i++) {
                    // A fresh object for each element keeps the array entries from sharing one
                    // instance.
                    jObject = new JSONObject();
                    jObject.put(ItemAppExtendDB.JsonKey.db_extend_id.name(), inData.get(i).getDb_extend_id());
                    jObject.put(ItemAppExtendDB.JsonKey.db_ver.name(), inData.get(i).getDb_ver());
                    jObject.put(ItemAppExtendDB.JsonKey.db_ver_new.name(), inData.get(i).getDb_ver_new());
                    jObject.put(ItemAppExtendDB.JsonKey.update_time.name(), inData.get(i).getUpdate_time());
                    jObject.put(ItemAppExtendDB.JsonKey.update_status.name(), inData.get(i).getUpdate_status());
                    jObject.put(ItemAppExtendDB.JsonKey.err_msg.name(), inData.get(i).getErr_msg());
                    jObject.put(ItemAppExtendDB.JsonKey.last_sync_dttm.name(), inData.get(i).getLast_sync_dttm());
                    jObject.put(ItemAppExtendDB.JsonKey.last_sync_dttm_new.name(), inData.get(i).getLast_sync_dttm_new());
                    jObject.put(ItemAppExtendDB.JsonKey.last_sync_update_status.name(), inData.get(i).getLast_sync_update_status());
                    jObject.put(ItemAppExtendDB.JsonKey.app_flag_is_diff_update.name(), inData.get(i).getApp_flag_is_diff_update());
                    // The object is appended only after all ten keys are put, so if a put throws,
                    // the loop ends and the array holds only complete objects.
                    jArray.put(jObject);
                }
            } catch (JSONException e) {
            }
        }
        return jArray;
    }
    /**
     * 將此List<PIVO>轉換成String
     */
    public static String convListToString(List<ItemAppExtendDB> inDataList) {
        // Text form of convListToJSONArray; for example, a null or empty list gives "[]".
        return convListToJSONArray(inDataList).toString();
    }
    /**
     * 將此String 轉換成 PIVO
     */
    public static ItemAppExtendDB convStringToItem(String inJsonString) {
        // The result stays null for null or empty input, and also when the JSONObject constructor
        // rejects the text, because that throws before result is assigned.
        ItemAppExtendDB result = null;
        // equalsIgnoreCase("") is true only for the empty string, so this is a null-or-empty
        // check. A blank string such as "  " still goes to the parser, which rejects it, so the
        // method returns null.
        if (inJsonString != null && !inJsonString.equalsIgnoreCase("")) {
            try {
                JSONObject jObject = new JSONObject(inJsonString);
                result = new ItemAppExtendDB();
                // Every field follows one rule: if the key is present and not JSON null, use its
                // value, otherwise "". For example, {"db_ver":"3","err_msg":null} gives db_ver
                // "3", empty strings for the other eight string fields, and the flag false.
                result.setDb_extend_id(jObject.has(ItemAppExtendDB.JsonKey.db_extend_id.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.db_extend_id.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.db_extend_id.name()) : "");
                result.setDb_ver(jObject.has(ItemAppExtendDB.JsonKey.db_ver.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.db_ver.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.db_ver.name()) : "");
                result.setDb_ver_new(jObject.has(ItemAppExtendDB.JsonKey.db_ver_new.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.db_ver_new.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.db_ver_new.name()) : "");
                result.setUpdate_time(jObject.has(ItemAppExtendDB.JsonKey.update_time.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.update_time.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.update_time.name()) : "");
                result.setUpdate_status(jObject.has(ItemAppExtendDB.JsonKey.update_status.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.update_status.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.update_status.name()) : "");
                result.setErr_msg(jObject.has(ItemAppExtendDB.JsonKey.err_msg.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.err_msg.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.err_msg.name()) : "");
                result.setLast_sync_dttm(jObject.has(ItemAppExtendDB.JsonKey.last_sync_dttm.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.last_sync_dttm.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.last_sync_dttm.name()) : "");
                result.setLast_sync_dttm_new(jObject.has(ItemAppExtendDB.JsonKey.last_sync_dttm_new.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.last_sync_dttm_new.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.last_sync_dttm_new.name()) : "");
                result.setLast_sync_update_status(jObject.has(ItemAppExtendDB.JsonKey.last_sync_update_status.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.last_sync_update_status.name())
                        ? jObject.getString(ItemAppExtendDB.JsonKey.last_sync_update_status.name()) : "");
                // getBoolean throws JSONException for a value it cannot read as a boolean. The
                // catch then keeps the nine strings already set, and the flag keeps its initial
                // default.
                result.setApp_flag_is_diff_update(jObject.has(ItemAppExtendDB.JsonKey.app_flag_is_diff_update.name())
                        && !jObject.isNull(ItemAppExtendDB.JsonKey.app_flag_is_diff_update.name())
                        ? jObject.getBoolean(ItemAppExtendDB.JsonKey.app_flag_is_diff_update.name()) : DEF_IS_DIFF_UPDATE);
            } catch (JSONException e) {
                // 解析中途失敗時回傳已填入的部分資料
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        // This returns null on empty or unparseable input, while convStringToList returns an empty
        // list, so callers of this method must check for null.
        return result;
    }
    /**
     * 將此String 轉換成 List<PIVO>
     */
    public static List<ItemAppExtendDB> convStringToList(String inJsonString) {
        // The list is created up front, so null, empty or non-array input returns an empty list
        // and never null.
        List<ItemAppExtendDB> result = new ArrayList<ItemAppExtendDB>();
        if (inJsonString != null && !inJsonString.equalsIgnoreCase("")) {
            try {
                // Text that is not a JSON array throws here, before any item is made, and the
                // method returns the empty list.
                JSONArray jArray = new JSONArray(inJsonString);
                JSONObject jObject = null;
                ItemAppExtendDB item = null;
                for (int i = 0; i < jArray.length(); i++) {
                    // getJSONObject throws for an element that is not an object, such as a bare
                    // number, and that ends the loop at this index.
                    jObject = jArray.getJSONObject(i);
                    item = new ItemAppExtendDB();
                    // Applies the same present-and-not-null-or-default rule as convStringToItem to
                    // each element.
                    item.setDb_extend_id(jObject.has(ItemAppExtendDB.JsonKey.db_extend_id.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.db_extend_id.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.db_extend_id.name()) : "");
                    item.setDb_ver(jObject.has(ItemAppExtendDB.JsonKey.db_ver.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.db_ver.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.db_ver.name()) : "");
                    item.setDb_ver_new(jObject.has(ItemAppExtendDB.JsonKey.db_ver_new.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.db_ver_new.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.db_ver_new.name()) : "");
                    item.setUpdate_time(jObject.has(ItemAppExtendDB.JsonKey.update_time.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.update_time.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.update_time.name()) : "");
                    item.setUpdate_status(jObject.has(ItemAppExtendDB.JsonKey.update_status.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.update_status.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.update_status.name()) : "");
                    item.setErr_msg(jObject.has(ItemAppExtendDB.JsonKey.err_msg.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.err_msg.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.err_msg.name()) : "");
                    item.setLast_sync_dttm(jObject.has(ItemAppExtendDB.JsonKey.last_sync_dttm.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.last_sync_dttm.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.last_sync_dttm.name()) : "");
                    item.setLast_sync_dttm_new(jObject.has(ItemAppExtendDB.JsonKey.last_sync_dttm_new.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.last_sync_dttm_new.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.last_sync_dttm_new.name()) : "");
                    item.setLast_sync_update_status(jObject.has(ItemAppExtendDB.JsonKey.last_sync_update_status.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.last_sync_update_status.name())
                            ? jObject.getString(ItemAppExtendDB.JsonKey.last_sync_update_status.name()) : "");
                    item.setApp_flag_is_diff_update(jObject.has(ItemAppExtendDB.JsonKey.app_flag_is_diff_update.name())
                            && !jObject.isNull(ItemAppExtendDB.JsonKey.app_flag_is_diff_update.name())
                            ? jObject.getBoolean(ItemAppExtendDB.JsonKey.app_flag_is_diff_update.name()) : DEF_IS_DIFF_UPDATE);
                    // The item is added only after all ten setters have run, so an element whose
                    // parsing throws partway is dropped instead of kept half-filled.
                    result.add(item);
                }
            } catch (JSONException e) {
                // 解析中途失敗時保留已加入的資料
            }
        }
        return result;
    }
    /**
     * @return the app_flag_is_diff_update
     */
    public boolean getApp_flag_is_diff_update() {
        return app_flag_is_diff_update;
    }
    /**
     * @return the strDb_extend_id
     */
    public String getDb_extend_id() {
        return strDb_extend_id;
    }
    /**
     * @return the strDb_ver
     */
    public String getDb_ver() {
        return strDb_ver;
    }
    /**
     * @return the strDb_ver_new
     */
    public String getDb_ver_new() {
        return strDb_ver_new;
    }
    /**
     * @return the strErr_msg
     */
    public String getErr_msg() {
        return strErr_msg;
    }
    /**
     * @return the strLast_sync_dttm
     */
    public String getLast_sync_dttm() {
        return strLast_sync_dttm;
    }
    /**
     * @return the strLast_sync_dttm_new
     */
    public String getLast_sync_dttm_new() {
        return strLast_sync_dttm_new;
    }
    /**
     * @return the strLast_sync_update_status
     */
    public String getLast_sync_update_status() {
        return strLast_sync_update_status;
    }
    /**
     * @return the strUpdate_status
     */
    public String getUpdate_status() {
        return strUpdate_status;
    }
    /**
     * @return the strUpdate_time
     */
    public String getUpdate_time() {
        return strUpdate_time;
    }
    /**
     * @param app_flag_is_diff_update the app_flag_is_diff_update to set
     */
    public void setApp_flag_is_diff_update(boolean app_flag_is_diff_update) {
        this.app_flag_is_diff_update = app_flag_is_diff_update;
    }
    /**
     * @param strDb_extend_id the strDb_extend_id to set
     */
    public void setDb_extend_id(String strDb_extend_id) {
        this.strDb_extend_id = strDb_extend_id;
    }
    /**
     * @param strDb_ver the strDb_ver to set
     */
    public void setDb_ver(String strDb_ver) {
        this.strDb_ver = strDb_ver;
    }
    /**
     * @param strDb_ver_new the strDb_ver_new to set
     */
    public void setDb_ver_new(String strDb_ver_new) {
        this.strDb_ver_new = strDb_ver_new;
    }
    /**
     * @param strErr_msg the strErr_msg to set
     */
    public void setErr_msg(String strErr_msg) {
        this.strErr_msg = strErr_msg;
    }
    /**
     * @param strLast_sync_dttm the strLast_sync_dttm to set
     */
    public void setLast_sync_dttm(String strLast_sync_dttm) {
        this.strLast_sync_dttm = strLast_sync_dttm;
    }
    /**
     * @param strLast_sync_dttm_new the strLast_sync_dttm_new to set
     */
    public void setLast_sync_dttm_new(String strLast_sync_dttm_new) {
        this.strLast_sync_dttm_new = strLast_sync_dttm_new;
    }
    /**
     * @param strLast_sync_update_status the strLast_sync_update_status to set
     */
    public void setLast_sync_update_status(String strLast_sync_update_status) {
        this.strLast_sync_update_status = strLast_sync_update_status;
    }
    /**
     * @param strUpdate_status the strUpdate_status to set
     */
    public void setUpdate_status(String strUpdate_status) {
        this.strUpdate_status = strUpdate_status;
    }
    /**
     * @param strUpdate_time the strUpdate_time to set
     */
    public void setUpdate_time(String strUpdate_time) {
        this.strUpdate_time = strUpdate_time;
    }
    /**
     * DB 最後一次更新DB版本之狀態
     */
    public enum emUpdateStatus {
        /**
         * The codes are the letters documented on strUpdate_status. For the four real states
         * getIndex equals the declaration position, 0 to 3, but noset breaks that pattern with
         * 999.
         */
        finish("F", 0),//無新版號/已完成更新
        WaitDownload("D", 1),//等待下載最新檔案
        WaitChange("C", 2),//等待變更DB版本
        Error("E", 3),//更新異常
        /**
         * Fallback that getStatusCode returns when nothing matches; its own code "noset" also
         * matches it.
         */
        noset("noset", 999);//未設定值
        /**
         * code and index are set in the constructor, but setCode and setIndex can change them on
         * the shared constant. That changes what getStatusCode matches for every caller in the
         * process.
         */
        private String code = "";
        private int index = 0;
        /**
         * 設定參數
         */
        private emUpdateStatus(String code, int index) {
            this.code = code;
            this.index = index;
        }
        /**
         * 依代號取得資料
         */
        public static emUpdateStatus getStatusCode(String code) {
            // Linear scan in declaration order using case-sensitive equals, where the first match
            // wins. For example, "D" gives WaitDownload with index 1, while "d" or null gives
            // noset, because equals(null) is false.
            for (emUpdateStatus item : values()) {
                if (item.getCode().equals(code)) {
                    return item;
                }
            }
            return noset;
        }
        /**
         * @return the code
         */
        public String getCode() {
            return code;
        }
        /**
         * @return the index
         */
        public int getIndex() {
            return index;
        }
        /**
         * @param code the code to set
         */
        public void setCode(String code) {
            this.code = code;
        }
        /**
         * @param index the index to set
         */
        public void setIndex(int index) {
            this.index = index;
        }
    }
}
