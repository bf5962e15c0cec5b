/*
 * Holds one cached data record (a tag, a category from TypeForCDData, a data string, a time string
 * and three flag strings for encryption, compression and alarm) and converts records to and from
 * JSON text. Writers store the category as its short code, e.g. transfer as "T", and readers map
 * that code back through getTypebyCode, so a record keeps its category over a round trip. Absent
 * or JSON-null keys read as "" for text fields and "N" for each flag. The flags are stored as
 * plain strings; nothing here checks or acts on their values.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppCacheData implements Serializable {
    private static final String TAG = ItemAppCacheData.class.getSimpleName();
    private static final long serialVersionUID = 1L;


    private String strCD_tag = "";
    private TypeForCDData objCD_type = TypeForCDData.noset;
    private String strCD_data = "";
    private String strCD_dttm = "";
    /**
     * Start as "N" through the DEF_ constants, which readers also use for absent flags, so a new
     * record and one read from JSON without flags carry the same values.
     */
    private String strCD_isEncrypt = DEF_Encrypt;
    private String strCD_isCompress = DEF_Compress;
    private String strCD_isAlarm = DEF_Alarm;
    private static final String DEF_Encrypt = "N";
    private static final String DEF_Compress = "N";
    private static final String DEF_Alarm = "N";

    /**
     * Each category pairs the code written to JSON with an index.
     */
    public enum TypeForCDData {
        //系統資訊
        system("S", 0),
        //交易的資料
        transfer("T", 1),
        //遇到當機或是錯誤紀錄
        crash("C", 2),
        //批次傳輸
        batch("BAT", 3),
        //與ChatGPT互動的資料
        ChatGPT("GPT", 4),
        noset("noset", 999)
        ;
        private String code;
        private int index;
        TypeForCDData(String code, int index) {
            this.code = code;
            this.index = index;
        }

        /**
         * Compares with equals, so the match is case-sensitive: "t" or "gpt" give noset, not
         * transfer or ChatGPT; null and "" also give noset.
         */
        public static TypeForCDData getTypebyCode(String code) {
            for (TypeForCDData typecode : TypeForCDData.values()) {
                if (typecode.getCode().equals(code)) {
                    return typecode;
                }
            }
            return TypeForCDData.noset;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * Constant names are used verbatim as JSON keys, so renaming one changes the text written and
     * stops text written with the old name from reading back.
     */
    public enum JsonKey {
        CD_tag, CD_type, CD_data, CD_dttm, CD_isEncrypt, CD_isCompress, CD_isAlarm

    }

    public enum TypeForAttachCache {
        ATTACH_FORM, ATTACH_BATCH
    }

    /**
     * A null item gives "{}". CD_type is written through getCode(), so batch appears as "BAT", not
     * as the constant name.
     */
    public static String convItemToString(ItemAppCacheData item) {
        JSONObject row = new JSONObject();
        if (item != null) {
            try {
                row.put(ItemAppCacheData.JsonKey.CD_tag.name(), item.getCD_tag());
                row.put(ItemAppCacheData.JsonKey.CD_type.name(), item.getCD_type().getCode());
                row.put(ItemAppCacheData.JsonKey.CD_data.name(), item.getCD_data());
                row.put(ItemAppCacheData.JsonKey.CD_dttm.name(), item.getCD_dttm());
                row.put(ItemAppCacheData.JsonKey.CD_isEncrypt.name(), item.getCD_isEncrypt());
                row.put(ItemAppCacheData.JsonKey.CD_isCompress.name(), item.getCD_isCompress());
                row.put(ItemAppCacheData.JsonKey.CD_isAlarm.name(), item.getCD_isAlarm());
            } catch (JSONException e) {
            }
        }
        return row.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemAppCacheData> items) {
        JSONArray jsonArray = new JSONArray();
        if (items != null) {
            // The try wraps the whole loop, so a JSONException on any row ends it and returns only
            // the rows before it.
            try {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject row = new JSONObject();
                    row.put(ItemAppCacheData.JsonKey.CD_tag.name(), items.get(i).getCD_tag());
                    row.put(ItemAppCacheData.JsonKey.CD_type.name(), items.get(i).getCD_type().getCode());
                    row.put(ItemAppCacheData.JsonKey.CD_data.name(), items.get(i).getCD_data());
                    row.put(ItemAppCacheData.JsonKey.CD_dttm.name(), items.get(i).getCD_dttm());
                    row.put(ItemAppCacheData.JsonKey.CD_isEncrypt.name(), items.get(i).getCD_isEncrypt());
                    row.put(ItemAppCacheData.JsonKey.CD_isCompress.name(), items.get(i).getCD_isCompress());
                    row.put(ItemAppCacheData.JsonKey.CD_isAlarm.name(), items.get(i).getCD_isAlarm());
                    jsonArray.put(row);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    public static String convListToString(List<ItemAppCacheData> items) {
        return convListToJSONArray(items).toString();
    }

    /**
     * Null or "" gives null, and text that is not a JSON object gives null after a verbose trace.
     * A failure on a later key returns the item filled up to that key, with the rest at their
     * defaults.
     */
    public static ItemAppCacheData convStringToItem(String strJSON) {
        ItemAppCacheData item = null;
        if (strJSON == null || strJSON.equalsIgnoreCase("")) {
            return item;
        }
        String logInfo = "JSON ERROR = ";
        try {
            JSONObject row = new JSONObject(strJSON);
            item = new ItemAppCacheData();
            item.setCD_tag(row.has(ItemAppCacheData.JsonKey.CD_tag.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_tag.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_tag.name()) : "");
            // A missing or null CD_type becomes "" before the lookup, and "" matches no code, so
            // the category becomes noset.
            item.setCD_type(TypeForCDData.getTypebyCode(row.has(ItemAppCacheData.JsonKey.CD_type.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_type.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_type.name()) : ""));
            item.setCD_data(row.has(ItemAppCacheData.JsonKey.CD_data.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_data.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_data.name()) : "");
            item.setCD_dttm(row.has(ItemAppCacheData.JsonKey.CD_dttm.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_dttm.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_dttm.name()) : "");
            // Absent flags get "N"; present values are stored unchanged, so "Y", "yes" or "" all
            // pass through as given.
            item.setCD_isEncrypt(row.has(ItemAppCacheData.JsonKey.CD_isEncrypt.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_isEncrypt.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_isEncrypt.name()) : DEF_Encrypt);
            item.setCD_isCompress(row.has(ItemAppCacheData.JsonKey.CD_isCompress.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_isCompress.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_isCompress.name()) : DEF_Compress);
            item.setCD_isAlarm(row.has(ItemAppCacheData.JsonKey.CD_isAlarm.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_isAlarm.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_isAlarm.name()) : DEF_Alarm);
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, logInfo + e.getMessage());
        }
        return item;
    }

    /**
     * Never returns null, and errors are not traced. The failing row and all rows after it are
     * dropped; for example ["x",{...}] gives an empty list because getJSONObject(0) throws.
     */
    public static List<ItemAppCacheData> convStringToList(String strJSON) {
        List<ItemAppCacheData> items = new ArrayList<>();
        if (strJSON == null || strJSON.equalsIgnoreCase("")) {
            return items;
        }
        try {
            JSONArray jsonArray = new JSONArray(strJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                ItemAppCacheData item = new ItemAppCacheData();
                item.setCD_tag(row.has(ItemAppCacheData.JsonKey.CD_tag.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_tag.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_tag.name()) : "");
                item.setCD_type(TypeForCDData.getTypebyCode(row.has(ItemAppCacheData.JsonKey.CD_type.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_type.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_type.name()) : ""));
                item.setCD_data(row.has(ItemAppCacheData.JsonKey.CD_data.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_data.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_data.name()) : "");
                item.setCD_dttm(row.has(ItemAppCacheData.JsonKey.CD_dttm.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_dttm.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_dttm.name()) : "");
                item.setCD_isEncrypt(row.has(ItemAppCacheData.JsonKey.CD_isEncrypt.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_isEncrypt.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_isEncrypt.name()) : DEF_Encrypt);
                item.setCD_isCompress(row.has(ItemAppCacheData.JsonKey.CD_isCompress.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_isCompress.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_isCompress.name()) : DEF_Compress);
                item.setCD_isAlarm(row.has(ItemAppCacheData.JsonKey.CD_isAlarm.name()) && !row.isNull(ItemAppCacheData.JsonKey.CD_isAlarm.name()) ? row.getString(ItemAppCacheData.JsonKey.CD_isAlarm.name()) : DEF_Alarm);
                items.add(item);
            }
        } catch (JSONException e) {
        }

        return items;
    }

    public String getCD_data() {
        return strCD_data;
    }

    public String getCD_dttm() {
        return strCD_dttm;
    }

    public String getCD_isAlarm() {
        return strCD_isAlarm;
    }

    public String getCD_isCompress() {
        return strCD_isCompress;
    }

    public String getCD_isEncrypt() {
        return strCD_isEncrypt;
    }

    public String getCD_tag() {
        return strCD_tag;
    }

    public TypeForCDData getCD_type() {
        return objCD_type;
    }

    public void setCD_data(String CD_data) {
        strCD_data = CD_data;
    }

    public void setCD_dttm(String CD_dttm) {
        strCD_dttm = CD_dttm;
    }

    public void setCD_isAlarm(String CD_isAlarm) {
        strCD_isAlarm = CD_isAlarm;
    }

    public void setCD_isCompress(String CD_isCompress) {
        strCD_isCompress = CD_isCompress;
    }

    public void setCD_isEncrypt(String CD_isEncrypt) {
        strCD_isEncrypt = CD_isEncrypt;
    }

    public void setCD_tag(String CD_tag) {
        strCD_tag = CD_tag;
    }

    public void setCD_type(TypeForCDData CD_type) {
        objCD_type = CD_type;
    }
}
