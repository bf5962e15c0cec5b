/*
 * Converts table column records to and from JSON text with org.json, using one object per column
 * keyed by the JsonKey constant names. The writers turn one column into object text, or a list
 * into a JSONArray that ItemDynamicTableRow nests inside its rows. The readers parse text back
 * into one column or a list. Every attribute but the type is held as a string, and the type is
 * translated through its code in both directions. JSON errors are swallowed, so callers get
 * partial, empty or null results rather than exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicTableCol implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Used only as the log tag when convStringToItem hits a JSON error.
     */
    private static final String TAG = ItemDynamicTableCol.class.getSimpleName();

    /**
     * Builds a fresh JSONObject and returns its text, so a null column yields "{}". JSONObject.put
     * drops a key whose value is null. A new column with only its id set to "c1" therefore gives
     * an object holding col_id "c1" and an empty col_itemsource, because that field starts as ""
     * rather than null.
     */
    public static String convItemToString(ItemDynamicTableCol col) {
        JSONObject ret = new JSONObject();
        if (col != null) {
            try {
                ret.put(ItemDynamicTableCol.JsonKey.col_id.name(), col.getCol_id());
                ret.put(ItemDynamicTableCol.JsonKey.col_name.name(), col.getCol_name());
                ret.put(ItemDynamicTableCol.JsonKey.col_value.name(), col.getCol_value());
                // The type goes out as its code, and setCol_type(String) maps the code back on
                // read. A null type leaves the key out, like the other null fields.
                ret.put(ItemDynamicTableCol.JsonKey.col_type.name(), col.getCol_type() == null ? null : col.getCol_type().getCode());
                ret.put(ItemDynamicTableCol.JsonKey.col_isLock.name(), col.getCol_isLock());
                ret.put(ItemDynamicTableCol.JsonKey.col_showvalue.name(), col.getCol_showvalue());
                ret.put(ItemDynamicTableCol.JsonKey.col_isHidden.name(), col.getCol_isHidden());
                ret.put(ItemDynamicTableCol.JsonKey.col_isRequired.name(), col.getCol_isRequired());
                ret.put(ItemDynamicTableCol.JsonKey.col_itemsource.name(), col.getCol_itemsource());

            } catch (JSONException e) {
            }
        }
        // Also reached after a swallowed JSONException, in which case the text holds only the keys
        // added before the failure.
        return ret.toString();
    }

    /**
     * Returns a JSONArray rather than text so the row writers can nest it directly under row_col.
     * A null list gives an empty array. Elements keep list order and use the same keys and null
     * handling as convItemToString. A failure mid-loop ends the loop, and only the elements
     * already added are returned.
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicTableCol> list) {
        JSONArray item = new JSONArray();
        if (list != null) {
            try {
                for (int idx = 0; idx < list.size(); idx++) {
                    JSONObject arr = new JSONObject();

                    arr.put(ItemDynamicTableCol.JsonKey.col_id.name(), list.get(idx).getCol_id());
                    arr.put(ItemDynamicTableCol.JsonKey.col_name.name(), list.get(idx).getCol_name());
                    arr.put(ItemDynamicTableCol.JsonKey.col_value.name(), list.get(idx).getCol_value());
                    arr.put(ItemDynamicTableCol.JsonKey.col_type.name(), list.get(idx).getCol_type() == null ? null : list.get(idx).getCol_type().getCode());
                    arr.put(ItemDynamicTableCol.JsonKey.col_isLock.name(), list.get(idx).getCol_isLock());
                    arr.put(ItemDynamicTableCol.JsonKey.col_showvalue.name(), list.get(idx).getCol_showvalue());
                    arr.put(ItemDynamicTableCol.JsonKey.col_isHidden.name(), list.get(idx).getCol_isHidden());
                    arr.put(ItemDynamicTableCol.JsonKey.col_isRequired.name(), list.get(idx).getCol_isRequired());
                    arr.put(ItemDynamicTableCol.JsonKey.col_itemsource.name(), list.get(idx).getCol_itemsource());

                    item.put(arr);
                }
            } catch (JSONException e) {
            }
        }
        return item;
    }

    /**
     * Text form of convListToJSONArray, for example "[]" for a null or empty list.
     */
    public static String convListToString(List<ItemDynamicTableCol> list) {
        JSONArray item = convListToJSONArray(list);
        return item.toString();
    }

    /**
     * Returns null for null or empty input; equalsIgnoreCase("") acts only as an emptiness test
     * here. Any key that is absent or JSON null is read as "". A column written with a null name,
     * whose key was therefore dropped, comes back with name "" instead of null.
     */
    public static ItemDynamicTableCol convStringToItem(String str_info) {
        if (str_info != null && !str_info.equalsIgnoreCase("")) {
            JSONObject arr;
            ItemDynamicTableCol ret = null;
            try {
                arr = new JSONObject(str_info);
                // Created only after the text parses. Malformed text makes the catch return null,
                // while a failure on a later key returns the partly filled column.
                ret = new ItemDynamicTableCol();

                JsonKey col_id = ItemDynamicTableCol.JsonKey.col_id;
                ret.setCol_id(arr.has(col_id.name()) && (!arr.isNull(col_id.name())) ? arr.getString(col_id.name()) : "");

                JsonKey col_name = ItemDynamicTableCol.JsonKey.col_name;
                ret.setCol_name(arr.has(col_name.name()) && (!arr.isNull(col_name.name())) ? arr.getString(col_name.name()) : "");

                JsonKey col_value = ItemDynamicTableCol.JsonKey.col_value;
                ret.setCol_value(arr.has(col_value.name()) && (!arr.isNull(col_value.name())) ? arr.getString(col_value.name()) : "");

                JsonKey col_type = ItemDynamicTableCol.JsonKey.col_type;
                // Goes through setCol_type(String), so the stored type is whatever
                // ItemType.getItemType gives for the code. That includes the "" passed when the
                // key is missing.
                ret.setCol_type(arr.has(col_type.name()) && (!arr.isNull(col_type.name())) ? arr.getString(col_type.name()) : "");

                JsonKey col_isLock = ItemDynamicTableCol.JsonKey.col_isLock;
                ret.setCol_isLock(arr.has(col_isLock.name()) && (!arr.isNull(col_isLock.name())) ? arr.getString(col_isLock.name()) : "");

                JsonKey col_showvalue = ItemDynamicTableCol.JsonKey.col_showvalue;
                ret.setCol_showvalue(arr.has(col_showvalue.name()) && (!arr.isNull(col_showvalue.name())) ? arr.getString(col_showvalue.name()) : "");

                JsonKey col_isHidden = ItemDynamicTableCol.JsonKey.col_isHidden;
                ret.setCol_isHidden(arr.has(col_isHidden.name()) && (!arr.isNull(col_isHidden.name())) ? arr.getString(col_isHidden.name()) : "");

                JsonKey col_isRequired = ItemDynamicTableCol.JsonKey.col_isRequired;
                ret.setCol_isRequired(arr.has(col_isRequired.name()) && (!arr.isNull(col_isRequired.name())) ? arr.getString(col_isRequired.name()) : "");

                JsonKey col_itemsource = ItemDynamicTableCol.JsonKey.col_itemsource;
                ret.setCol_itemsource(arr.has(col_itemsource.name()) && (!arr.isNull(col_itemsource.name())) ? arr.getString(col_itemsource.name()) : "");

                return ret;
            } catch (JSONException e) {
                TraceUtility.traceData(TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
                return ret;
            }
        }
        return null;
    }

    /**
     * Always returns a non-null list, which is empty for null or empty input or for text that is
     * not a JSON array. Each element is read with the same missing-as-empty rule as
     * convStringToItem. If an element cannot be read, for example because it is not an object, the
     * loop stops and the columns parsed before it are returned.
     */
    public static List<ItemDynamicTableCol> convStringToList(String str_info) {
        List<ItemDynamicTableCol> list = new ArrayList<ItemDynamicTableCol>();
        if (str_info != null && !str_info.equalsIgnoreCase("")) {
            try {
                JSONArray json_array = new JSONArray(str_info);
                for (int idx = 0; idx < json_array.length(); idx++) {
                    JSONObject arr = json_array.getJSONObject(idx);
                    ItemDynamicTableCol item = new ItemDynamicTableCol();

                    JsonKey col_id = ItemDynamicTableCol.JsonKey.col_id;
                    item.setCol_id(arr.has(col_id.name()) && (!arr.isNull(col_id.name())) ? arr.getString(col_id.name()) : "");

                    JsonKey col_name = ItemDynamicTableCol.JsonKey.col_name;
                    item.setCol_name(arr.has(col_name.name()) && (!arr.isNull(col_name.name())) ? arr.getString(col_name.name()) : "");

                    JsonKey col_value = ItemDynamicTableCol.JsonKey.col_value;
                    item.setCol_value(arr.has(col_value.name()) && (!arr.isNull(col_value.name())) ? arr.getString(col_value.name()) : "");

                    JsonKey col_type = ItemDynamicTableCol.JsonKey.col_type;
                    item.setCol_type(arr.has(col_type.name()) && (!arr.isNull(col_type.name())) ? arr.getString(col_type.name()) : "");

                    JsonKey col_isLock = ItemDynamicTableCol.JsonKey.col_isLock;
                    item.setCol_isLock(arr.has(col_isLock.name()) && (!arr.isNull(col_isLock.name())) ? arr.getString(col_isLock.name()) : "");

                    JsonKey col_showvalue = ItemDynamicTableCol.JsonKey.col_showvalue;
                    item.setCol_showvalue(arr.has(col_showvalue.name()) && (!arr.isNull(col_showvalue.name())) ? arr.getString(col_showvalue.name()) : "");

                    JsonKey col_isHidden = ItemDynamicTableCol.JsonKey.col_isHidden;
                    item.setCol_isHidden(arr.has(col_isHidden.name()) && (!arr.isNull(col_isHidden.name())) ? arr.getString(col_isHidden.name()) : "");

                    JsonKey col_isRequired = ItemDynamicTableCol.JsonKey.col_isRequired;
                    item.setCol_isRequired(arr.has(col_isRequired.name()) && (!arr.isNull(col_isRequired.name())) ? arr.getString(col_isRequired.name()) : "");

                    JsonKey col_itemsource = ItemDynamicTableCol.JsonKey.col_itemsource;
                    item.setCol_itemsource(arr.has(col_itemsource.name()) && (!arr.isNull(col_itemsource.name())) ? arr.getString(col_itemsource.name()) : "");

                    list.add(item);
                }
            } catch (JSONException e) {

            }
        }
        return list;
    }

    /**
     * The constant names are used verbatim as JSON keys through name(). Renaming a constant
     * changes the written format and stops stored text from being read back under the old key.
     */
    public enum JsonKey {
        col_id, col_name, col_value, col_type, col_isLock, col_showvalue, col_isHidden, col_isRequired, col_itemsource
    }

    /**
     * The string fields start as null except col_itemsource, which starts as "". Both readers set
     * every field, so a parsed column never keeps these defaults.
     */
    private String strCol_id = null;
    private String strCol_name = null;
    private String strCol_value = null;
    private ItemType col_type = null;
    private String strCol_isLock = null;
    private String strCol_showvalue = null;
    private String strCol_isHidden = null;
    private String strCol_isRequired = null;
    private String col_itemsource = "";

    public String getCol_id() {
        return strCol_id;
    }

    public String getCol_isHidden() {
        return strCol_isHidden;
    }

    public String getCol_isLock() {
        return strCol_isLock;
    }

    public String getCol_isRequired() {
        return strCol_isRequired;
    }

    public String getCol_itemsource() {
        return col_itemsource;
    }

    public String getCol_name() {
        return strCol_name;
    }

    public String getCol_showvalue() {
        return strCol_showvalue;
    }

    public ItemType getCol_type() {
        return col_type;
    }

    public String getCol_value() {
        return strCol_value;
    }

    public void setCol_id(String col_id) {
        this.strCol_id = col_id;
    }

    public void setCol_isHidden(String col_isHidden) {
        this.strCol_isHidden = col_isHidden;
    }

    public void setCol_isLock(String col_isLock) {
        this.strCol_isLock = col_isLock;
    }

    public void setCol_isRequired(String col_isRequired) {
        this.strCol_isRequired = col_isRequired;
    }

    public void setCol_itemsource(String col_itemsource) {
        this.col_itemsource = col_itemsource;
    }

    public void setCol_name(String col_name) {
        this.strCol_name = col_name;
    }

    public void setCol_showvalue(String col_showvalue) {
        this.strCol_showvalue = col_showvalue;
    }

    public void setCol_type(ItemType col_type) {
        this.col_type = col_type;
    }

    public void setCol_value(String col_value) {
        this.strCol_value = col_value;
    }

    /**
     * Overload used by the JSON readers to turn a stored code back into an ItemType. The overload
     * above takes an ItemType value directly.
     */
    public void setCol_type(String col_type) {
        this.col_type = ItemType.getItemType(col_type);
    }

}
