/*
 * Holds one converted address together with the translator that produced it, an error message, and
 * a flag saying whether geo data remains to be parsed. It converts these records to and from JSON
 * text. Writers store the translator as its one-character code, and readers map that code back
 * through emTranslator.getemTranslator. Absent or JSON-null keys read as "" for text fields and
 * true for isGeoEnable.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppConvAddress implements Serializable {
    private static final String TAG = ItemAppConvAddress.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private String sAddress = "";
    //紀錄是由哪個方式轉換
    private emTranslator sTranslator = emTranslator.NONE;
    //只有出現轉換異常訊息才會carry此欄位
    private String sErrMsg = "";
    //如果值是true, 表示還有GEO資料可以重頭剖析，轉換出剩餘的遺漏位址，
    // 如果值是false, 表示已經剖析所有轉換的Geo資料，不需再剖析所有轉換的Geo字串
    private boolean isGeoEnable = true;


    /**
     * Unlike the field default NONE, these lookups return null when nothing matches, so callers of
     * getCode(int) and getemTranslator must handle null.
     */
    public enum emTranslator {
        NONE("_", 0),
        TRANSLATOR_GEO("A", 1),
        TRANSLATOR_SEV("S", 2);
        private String code;
        private int index;

        private emTranslator(String code, int index) {
            this.code = code;
            this.index = index;
        }

        /**
         * Maps an index to its code, e.g. 2 gives "S" and 5 gives null.
         */
        public static String getCode(int index) {
            for (emTranslator s : emTranslator.values()) {
                if (s.getIndex() == index) {
                    return s.code;
                }
            }
            return null;
        }

        /**
         * Case-insensitive, so "a" gives TRANSLATOR_GEO; null, "" and unknown codes give null.
         */
        public static emTranslator getemTranslator(String code) {
            for (emTranslator s : emTranslator.values()) {
                if (s.getCode().equalsIgnoreCase(code)) {
                    return s;
                }
            }
            return null;
        }

        public int getIndex() {
            return this.index;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getCode() {
            return this.code;
        }

    }

    /**
     * Constant names are used verbatim as JSON keys, so renaming one stops earlier text from
     * reading back.
     */
    public enum JsonKey {
        sAddress, sTranslator, sErrMsg, isGeoEnable

    }

    /**
     * Writes the translator as its code; a null translator is written as the code of NONE. A null
     * item gives "{}".
     */
    public static String convItemToString(ItemAppConvAddress item) {
        JSONObject row = new JSONObject();
        if (item != null) {
            try {
                row.put(JsonKey.sAddress.name(), item.getAddress());
                // The null check is needed because readers can set the translator to null; reading
                // {"sTranslator":"x"} gives null, which is written here as "_" and reads back as
                // NONE the next time.
                row.put(JsonKey.sTranslator.name(), item.getTranslator() != null ? item.getTranslator().getCode() : emTranslator.NONE.getCode());
                row.put(JsonKey.sErrMsg.name(), item.getErrMsg());
                row.put(JsonKey.isGeoEnable.name(), item.getGeoEnable());
            } catch (JSONException e) {
            }
        }
        return row.toString();
    }


    public static JSONArray convListToJSONArray(List<ItemAppConvAddress> items) {
        JSONArray jsonArray = new JSONArray();
        if (items != null) {
            // The try wraps the whole loop, so one JSONException ends it and returns only the rows
            // before it.
            try {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject row = new JSONObject();
                    row.put(JsonKey.sAddress.name(), items.get(i).getAddress());
                    row.put(JsonKey.sTranslator.name(), items.get(i).getTranslator() != null ? items.get(i).getTranslator().getCode() : emTranslator.NONE.getCode());
                    row.put(JsonKey.sErrMsg.name(), items.get(i).getErrMsg());
                    row.put(JsonKey.isGeoEnable.name(), items.get(i).getGeoEnable());
                    jsonArray.put(row);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    public static String convListToString(List<ItemAppConvAddress> items) {
        return convListToJSONArray(items).toString();
    }

    /**
     * Null or "" gives null, and text that is not a JSON object gives null after a verbose trace.
     * A later failure, such as a non-boolean isGeoEnable, returns the item with address,
     * translator and message already set and isGeoEnable left true.
     */
    public static ItemAppConvAddress convStringToItem(String strJSON) {
        ItemAppConvAddress item = null;
        if (strJSON == null || strJSON.equalsIgnoreCase("")) {
            return item;
        }
        String logInfo = "JSON ERROR = ";
        try {
            JSONObject row = new JSONObject(strJSON);
            item = new ItemAppConvAddress();
            item.setAddress(row.has(JsonKey.sAddress.name()) && !row.isNull(JsonKey.sAddress.name()) ? row.getString(JsonKey.sAddress.name()) : "");
            // A missing translator becomes "", which matches no code, so the field is set to null
            // rather than NONE.
            item.setTranslator(emTranslator.getemTranslator(row.has(JsonKey.sTranslator.name()) && !row.isNull(JsonKey.sTranslator.name()) ? row.getString(JsonKey.sTranslator.name()) : ""));
            item.setErrMsg(row.has(JsonKey.sErrMsg.name()) && !row.isNull(JsonKey.sErrMsg.name()) ? row.getString(JsonKey.sErrMsg.name()) : "");
            // An absent or null isGeoEnable gives true, matching the field default.
            item.setGeoEnable(row.has(JsonKey.isGeoEnable.name()) && !row.isNull(JsonKey.isGeoEnable.name()) ? row.getBoolean(JsonKey.isGeoEnable.name()) : Boolean.TRUE);
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, logInfo + e.getMessage());
        }
        return item;
    }

    /**
     * Never returns null. Rows before the first failing one are kept, and no trace is written.
     */
    public static List<ItemAppConvAddress> convStringToList(String strJSON) {
        List<ItemAppConvAddress> items = new ArrayList<>();
        if (strJSON == null || strJSON.equalsIgnoreCase("")) {
            return items;
        }
        try {
            JSONArray jsonArray = new JSONArray(strJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                ItemAppConvAddress item = new ItemAppConvAddress();
                item.setAddress(row.has(JsonKey.sAddress.name()) && !row.isNull(JsonKey.sAddress.name()) ? row.getString(JsonKey.sAddress.name()) : "");
                item.setTranslator(emTranslator.getemTranslator(row.has(JsonKey.sTranslator.name()) && !row.isNull(JsonKey.sTranslator.name()) ? row.getString(JsonKey.sTranslator.name()) : ""));
                item.setErrMsg(row.has(JsonKey.sErrMsg.name()) && !row.isNull(JsonKey.sErrMsg.name()) ? row.getString(JsonKey.sErrMsg.name()) : "");
                item.setGeoEnable(row.has(JsonKey.isGeoEnable.name()) && !row.isNull(JsonKey.isGeoEnable.name()) ? row.getBoolean(JsonKey.isGeoEnable.name()) : Boolean.TRUE);
                items.add(item);
            }
        } catch (JSONException e) {
        }

        return items;
    }

    public String getAddress() {
        return sAddress;
    }

    public String getErrMsg() {
        return sErrMsg;
    }

    public boolean getGeoEnable() {
        return isGeoEnable;
    }

    public emTranslator getTranslator() {
        return sTranslator;
    }

    public void setAddress(String address) {
        sAddress = address;
    }

    public void setErrMsg(String errMsg) {
        sErrMsg = errMsg;
    }

    public void setGeoEnable(boolean geoEnable) {
        isGeoEnable = geoEnable;
    }

    public void setTranslator(emTranslator translator) {
        sTranslator = translator;
    }
}
