/*
 * Holds one base-code entry (type, key, display name, sort order, mark) and converts entries
 * between objects, JSON object text and JSON array text. Writers put every field under the JsonKey
 * constant names, and readers fill each field from those same keys. BaseCodeType supplies the
 * value stored in code_type. convItemProcStatusToList builds entries from status records, giving
 * each its list position as sort order.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppBaseCode implements Serializable {
    private static final String TAG = ItemAppBaseCode.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private String strCode_type = "";
    private String strCode_key = "";
    private String strCode_name = "";
    /**
     * Starts at MAX_SORT (9999), the same value readers use when code_sort is missing or JSON
     * null, so an unset sort and an absent key cannot be told apart.
     */
    private int iCode_sort = MAX_SORT;
    private String strCode_mark = "";

    private static final int MAX_SORT = 9999;

    /**
     * Each constant pairs the code stored in code_type with a display name and an index; every
     * static lookup falls back to nonedef (index 999) rather than returning null.
     */
    public enum BaseCodeType {
        proc_status("proc_status", "處理狀態", 0),
        nonedef("nonedef", "未定義", 999)
        ;
        private String code;
        private int index;
        private String name;

        BaseCodeType(String code, String name, int index) {
            this.code = code;
            this.name = name;
            this.index = index;
        }

        /**
         * Matches case-insensitively, so "PROC_STATUS" gives proc_status; null gives nonedef
         * because equalsIgnoreCase(null) is false, as does any unknown code.
         */
        public static BaseCodeType getBaseCodeType(String code) {
            for (BaseCodeType itemcode : BaseCodeType.values()) {
                if (itemcode.getCode().equalsIgnoreCase(code)) {
                    return itemcode;
                }
            }
            return BaseCodeType.nonedef;
        }

        /**
         * Same case-insensitive scan as getBaseCodeType but yields the index, e.g. "proc_status"
         * gives 0 and "abc" gives 999.
         */
        public static int getIndexbyCode(String code) {
            for (BaseCodeType itemcode : BaseCodeType.values()) {
                if (itemcode.getCode().equalsIgnoreCase(code)) {
                    return itemcode.index;
                }
            }
            return BaseCodeType.nonedef.index;
        }

        /**
         * Matches the index exactly; any index held by no constant gives nonedef's code.
         */
        public static String getCodebyIndex(int index) {
            for (BaseCodeType itemcode : BaseCodeType.values()) {
                if (itemcode.getIndex() == index) {
                    return itemcode.code;
                }
            }
            return BaseCodeType.nonedef.code;
        }

        /**
         * Case-insensitive like the other code lookups; an unmatched code gives nonedef's name.
         */
        public static String getNamebyCode(String code) {
            for (BaseCodeType itemcode : BaseCodeType.values()) {
                if (itemcode.getCode().equalsIgnoreCase(code)) {
                    return itemcode.name;
                }
            }
            return BaseCodeType.nonedef.name;
        }

        public static String getNamebyIndex(int index) {
            for (BaseCodeType itemcode : BaseCodeType.values()) {
                if (itemcode.getIndex() == index) {
                    return itemcode.name;
                }
            }
            return BaseCodeType.nonedef.name;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Constant names are used verbatim as JSON keys, so renaming one changes the text written and
     * stops text written with the old name from reading back.
     */
    public enum JsonKey {
        code_type, code_key, code_name, code_sort, code_mark
    }

    /**
     * Sort order is the position in the input list, so the first status gets 0 and the second 1;
     * every entry gets the same code_type from type and an empty mark. A null list gives an empty
     * list.
     */
    public static List<ItemAppBaseCode> convItemProcStatusToList(List<ItemProcStatus> itemProcStatuses, BaseCodeType type) {
        List<ItemAppBaseCode> items = new ArrayList<>();
        if (itemProcStatuses != null) {
            for (int i = 0; i < itemProcStatuses.size(); i++) {
                ItemAppBaseCode item = new ItemAppBaseCode();
                item.setCode_type(type.getCode());
                item.setCode_key(itemProcStatuses.get(i).getID());
                item.setCode_name(itemProcStatuses.get(i).getName());
                item.setCode_sort(i);
                item.setCode_mark("");
                items.add(item);
            }
        }
        return items;
    }

    /**
     * A null item gives "{}"; a JSONException from put leaves only the fields put before it.
     */
    public static String convItemToString(ItemAppBaseCode item) {
        JSONObject row = new JSONObject();
        if (item != null) {
            try {
                row.put(JsonKey.code_type.name(), item.getCode_type());
                row.put(JsonKey.code_key.name(), item.getCode_key());
                row.put(JsonKey.code_name.name(), item.getCode_name());
                row.put(JsonKey.code_sort.name(), item.getCode_sort());
                row.put(JsonKey.code_mark.name(), item.getCode_mark());
            } catch (JSONException e) {
            }
        }
        return row.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemAppBaseCode> items) {
        JSONArray jsonArray = new JSONArray();
        if (items != null) {
            // The try wraps the whole loop, so a JSONException on one row ends the loop and
            // returns only the rows added before it.
            try {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject row = new JSONObject();
                    row.put(JsonKey.code_type.name(), items.get(i).getCode_type());
                    row.put(JsonKey.code_key.name(), items.get(i).getCode_key());
                    row.put(JsonKey.code_name.name(), items.get(i).getCode_name());
                    row.put(JsonKey.code_sort.name(), items.get(i).getCode_sort());
                    row.put(JsonKey.code_mark.name(), items.get(i).getCode_mark());
                    jsonArray.put(row);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    public static String convListToString(List<ItemAppBaseCode> items) {
        return convListToJSONArray(items).toString();
    }

    /**
     * Null or "" gives null, and text that is not a JSON object gives null after a verbose trace.
     * A field of the wrong type stops filling midway: for {"code_key":"A","code_sort":"x"} getInt
     * throws, so the item comes back with code_key "A", code_sort still 9999 and code_mark "".
     */
    public static ItemAppBaseCode convStringToItem(String strJSON) {
        ItemAppBaseCode item = null;
        if (strJSON == null || strJSON.equalsIgnoreCase("")) {
            return item;
        }
        String logInfo = "JSON ERROR = ";
        try {
            JSONObject row = new JSONObject(strJSON);
            item = new ItemAppBaseCode();
            // Each field needs both has() and !isNull(); an absent or JSON-null key gives "" for
            // text fields and MAX_SORT for code_sort.
            item.setCode_type(row.has(JsonKey.code_type.name()) && !row.isNull(JsonKey.code_type.name()) ? row.getString(JsonKey.code_type.name()) : "");
            item.setCode_key(row.has(JsonKey.code_key.name()) && !row.isNull(JsonKey.code_key.name()) ? row.getString(JsonKey.code_key.name()) : "");
            item.setCode_name(row.has(JsonKey.code_name.name()) && !row.isNull(JsonKey.code_name.name()) ? row.getString(JsonKey.code_name.name()) : "");
            item.setCode_sort(row.has(JsonKey.code_sort.name()) && !row.isNull(JsonKey.code_sort.name()) ? row.getInt(JsonKey.code_sort.name()) : MAX_SORT);
            item.setCode_mark(row.has(JsonKey.code_mark.name()) && !row.isNull(JsonKey.code_mark.name()) ? row.getString(JsonKey.code_mark.name()) : "");
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, logInfo + e.getMessage());
        }
        return item;
    }

    /**
     * Null or "" gives an empty list, never null, and parse errors are not traced. A failure on
     * one row keeps the rows before it and drops that row, since add runs only after all setters;
     * for example [{...},5,{...}] gives one item because getJSONObject(1) throws.
     */
    public static List<ItemAppBaseCode> convStringToList(String strJSON) {
        List<ItemAppBaseCode> items = new ArrayList<>();
        if (strJSON == null || strJSON.equalsIgnoreCase("")) {
            return items;
        }
        try {
            JSONArray jsonArray = new JSONArray(strJSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject row = jsonArray.getJSONObject(i);
                ItemAppBaseCode item = new ItemAppBaseCode();
                item.setCode_type(row.has(JsonKey.code_type.name()) && !row.isNull(JsonKey.code_type.name()) ? row.getString(JsonKey.code_type.name()) : "");
                item.setCode_key(row.has(JsonKey.code_key.name()) && !row.isNull(JsonKey.code_key.name()) ? row.getString(JsonKey.code_key.name()) : "");
                item.setCode_name(row.has(JsonKey.code_name.name()) && !row.isNull(JsonKey.code_name.name()) ? row.getString(JsonKey.code_name.name()) : "");
                item.setCode_sort(row.has(JsonKey.code_sort.name()) && !row.isNull(JsonKey.code_sort.name()) ? row.getInt(JsonKey.code_sort.name()) : MAX_SORT);
                item.setCode_mark(row.has(JsonKey.code_mark.name()) && !row.isNull(JsonKey.code_mark.name()) ? row.getString(JsonKey.code_mark.name()) : "");
                items.add(item);
            }
        } catch (JSONException e) {
        }

        return items;
    }

    public String getCode_key() {
        return strCode_key;
    }

    public String getCode_mark() {
        return strCode_mark;
    }

    public String getCode_name() {
        return strCode_name;
    }

    public int getCode_sort() {
        return iCode_sort;
    }

    public String getCode_type() {
        return strCode_type;
    }

    public void setCode_key(String code_key) {
        strCode_key = code_key;
    }

    public void setCode_mark(String code_mark) {
        strCode_mark = code_mark;
    }

    public void setCode_name(String code_name) {
        strCode_name = code_name;
    }

    public void setCode_sort(int code_sort) {
        iCode_sort = code_sort;
    }

    public void setCode_type(String code_type) {
        strCode_type = code_type;
    }
}
