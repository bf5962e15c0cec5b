/*
 * Holds one table row: an id, lock, hidden and force-lock flags kept as strings, and the row's
 * list of columns, with conversion of rows to and from JSON text. Writing nests each row's columns
 * as the JSONArray from ItemDynamicTableCol under row_col, and reading hands that part back to
 * ItemDynamicTableCol.convStringToList. setRow_col keeps a map from column id to list position,
 * which matches the list only while the list is replaced through that setter. JSON errors are
 * swallowed as in the column class.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility.TraceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicTableRow implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemDynamicTableRow.class.getSimpleName();

    /**
     * A null row gives "{}". Null flags are dropped by JSONObject.put, but row_col is always
     * present, as an empty array when the row has no column list.
     */
    public static String convItemToString(ItemDynamicTableRow row) {
        JSONObject ret = new JSONObject();
        if (row != null) {
            try {
                ret.put(ItemDynamicTableRow.JsonKey.row_id.name(), row.getRow_id());
                ret.put(ItemDynamicTableRow.JsonKey.row_col.name(), ItemDynamicTableCol.convListToJSONArray(row.getRow_col()));
                ret.put(ItemDynamicTableRow.JsonKey.row_lock.name(), row.getRow_lock());
                ret.put(ItemDynamicTableRow.JsonKey.row_hidden.name(), row.getRow_hidden());
                ret.put(ItemDynamicTableRow.JsonKey.row_ForceLock.name(), row.getRow_ForceLock());
            } catch (JSONException e) {
            }
        }
        // Also reached after a swallowed JSONException, with only the keys added before it.
        return ret.toString();
    }

    /**
     * Same layout as convItemToString for each row, in list order. A null list gives an empty
     * array, and a failure mid-loop returns only the rows already added.
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicTableRow> list) {
        JSONArray item = new JSONArray();
        if (list != null) {
            try {
                for (int idx = 0; idx < list.size(); idx++) {
                    JSONObject arr = new JSONObject();

                    arr.put(ItemDynamicTableRow.JsonKey.row_id.name(), list.get(idx).getRow_id());
                    arr.put(ItemDynamicTableRow.JsonKey.row_col.name(), ItemDynamicTableCol.convListToJSONArray(list.get(idx).getRow_col()));
                    arr.put(ItemDynamicTableRow.JsonKey.row_lock.name(), list.get(idx).getRow_lock());
                    arr.put(ItemDynamicTableRow.JsonKey.row_hidden.name(), list.get(idx).getRow_hidden());
                    arr.put(ItemDynamicTableRow.JsonKey.row_ForceLock.name(), list.get(idx).getRow_ForceLock());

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
    public static String convListToString(List<ItemDynamicTableRow> list) {
        JSONArray item = convListToJSONArray(list);
        return item.toString();
    }

    /**
     * Returns null for null or empty input or for text that is not a JSON object, and a partly
     * filled row if a later key fails. Absent or null keys become "". That includes row_ForceLock,
     * so a row read from text without it holds "" rather than the field default "N".
     */
    public static ItemDynamicTableRow convStringToItem(String str_info) {
        if (str_info != null && !str_info.equalsIgnoreCase("")) {
            JSONObject arr;
            ItemDynamicTableRow ret = null;
            try {
                arr = new JSONObject(str_info);
                ret = new ItemDynamicTableRow();

                JsonKey row_id = ItemDynamicTableRow.JsonKey.row_id;
                ret.setRow_id(arr.has(row_id.name()) && (!arr.isNull(row_id.name())) ? arr.getString(row_id.name()) : "");

                JsonKey row_col = ItemDynamicTableRow.JsonKey.row_col;
                // The nested columns are passed on as text. A missing or null row_col gives "",
                // which convStringToList turns into an empty list rather than null, and setRow_col
                // then leaves the index map empty.
                ret.setRow_col(ItemDynamicTableCol.convStringToList(arr.has(row_col.name()) && (!arr.isNull(row_col.name())) ? arr.getString(row_col.name()) : ""));

                JsonKey row_lock = ItemDynamicTableRow.JsonKey.row_lock;
                ret.setRow_lock(arr.has(row_lock.name()) && (!arr.isNull(row_lock.name())) ? arr.getString(row_lock.name()) : "");

                JsonKey row_hidden = ItemDynamicTableRow.JsonKey.row_hidden;
                ret.setRow_hidden(arr.has(row_hidden.name()) && (!arr.isNull(row_hidden.name())) ? arr.getString(row_hidden.name()) : "");

                JsonKey row_ForceLock = ItemDynamicTableRow.JsonKey.row_ForceLock;
                ret.setRow_ForceLock(arr.has(row_ForceLock.name()) && (!arr.isNull(row_ForceLock.name())) ? arr.getString(row_ForceLock.name()) : "");

                return ret;
            } catch (JSONException e) {
                TraceUtility.traceData(TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
                return ret;
            }
        }
        return null;
    }

    /**
     * Never returns null. It gives an empty list for null, empty or non-array text, and the rows
     * built so far if a later element fails.
     */
    public static List<ItemDynamicTableRow> convStringToList(String str_info) {
        List<ItemDynamicTableRow> list = new ArrayList<ItemDynamicTableRow>();
        if (str_info != null && !str_info.equalsIgnoreCase("")) {
            try {
                JSONArray json_array = new JSONArray(str_info);
                for (int idx = 0; idx < json_array.length(); idx++) {
                    JSONObject arr = json_array.getJSONObject(idx);
                    ItemDynamicTableRow item = new ItemDynamicTableRow();
                    JsonKey row_id = ItemDynamicTableRow.JsonKey.row_id;
                    item.setRow_id(arr.has(row_id.name()) && (!arr.isNull(row_id.name())) ? arr.getString(row_id.name()) : "");

                    JsonKey row_col = ItemDynamicTableRow.JsonKey.row_col;
                    item.setRow_col(ItemDynamicTableCol.convStringToList(arr.has(row_col.name()) && (!arr.isNull(row_col.name())) ? arr.getString(row_col.name()) : ""));

                    JsonKey row_lock = ItemDynamicTableRow.JsonKey.row_lock;
                    item.setRow_lock(arr.has(row_lock.name()) && (!arr.isNull(row_lock.name())) ? arr.getString(row_lock.name()) : "");

                    JsonKey row_hidden = ItemDynamicTableRow.JsonKey.row_hidden;
                    item.setRow_hidden(arr.has(row_hidden.name()) && (!arr.isNull(row_hidden.name())) ? arr.getString(row_hidden.name()) : "");

                    JsonKey row_ForceLock = ItemDynamicTableRow.JsonKey.row_ForceLock;
                    item.setRow_ForceLock(arr.has(row_ForceLock.name()) && (!arr.isNull(row_ForceLock.name())) ? arr.getString(row_ForceLock.name()) : "");

                    list.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return list;
    }

    /**
     * As with the column keys, these names are the JSON keys, so renaming one changes the stored
     * format.
     */
    public enum JsonKey {
        row_id, row_col, row_lock, row_hidden, row_ForceLock
    }

    private String strRow_id = null;
    private List<ItemDynamicTableCol> lstRow_col = null;
    private String strRow_lock = null;
    private String strRow_hidden = null;
    /**
     * Starts as "N" while the other flags start as null. Only a row built directly keeps this
     * default, because the readers always assign a value.
     */
    private String strRow_ForceLock = "N";

    /**
     * Maps each col_id to its position in lstRow_col and is rebuilt only by setRow_col. It is
     * never written to JSON; reading restores it through setRow_col.
     */
    private HashMap<String, Integer> mapRow_col = new HashMap<String, Integer>();

    /**
     * Returns the live map, not a copy. Edits to it, or to the list from getRow_col after
     * setRow_col, put it out of step with the columns.
     */
    public HashMap<String, Integer> getRowColIndex() {
        return mapRow_col;
    }

    public String getRow_ForceLock() {
        return strRow_ForceLock;
    }

    public List<ItemDynamicTableCol> getRow_col() {
        return lstRow_col;
    }

    public String getRow_hidden() {
        return strRow_hidden;
    }

    public String getRow_id() {
        return strRow_id;
    }

    public String getRow_lock() {
        return strRow_lock;
    }

    public void setRow_ForceLock(String row_ForceLock) {
        this.strRow_ForceLock = row_ForceLock;
    }

    /**
     * Clears and rebuilds the index on every call. With duplicate ids the later position wins: ids
     * "a", "b", "a" give {a=2, b=1}. A null id is stored under HashMap's null key, and a null list
     * leaves the map empty.
     */
    public void setRow_col(List<ItemDynamicTableCol> row_col) {
        this.lstRow_col = row_col;
        mapRow_col.clear();
        if (this.lstRow_col != null)
            for (int idx = 0; idx < this.lstRow_col.size(); idx++)
                mapRow_col.put(this.lstRow_col.get(idx).getCol_id(), idx);
    }

    public void setRow_hidden(String row_hidden) {
        this.strRow_hidden = row_hidden;
    }

    public void setRow_id(String row_id) {
        this.strRow_id = row_id;
    }

    public void setRow_lock(String row_lock) {
        this.strRow_lock = row_lock;
    }

}
