/*
 * Holds an item_id and item_value string pair and converts it to and from org.json objects, arrays
 * and strings. Serialising goes through convItemToJSONObject, which the list writers call for each
 * element with isDefHasField false. Parsing goes through the private convStringToItem(JSONObject),
 * where absent keys become "". Parse errors are caught, so callers get null for a bad single item
 * and a truncated list for a bad array.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustDynaItem implements Serializable {
    private static final String TAG = ItemCustDynaItem.class.getSimpleName();
    private static final long serialVersionUID = 1;

    /**
     * Constant names, through name(), are the JSON keys for both writing and reading.
     */
    public enum JsonKey {
        item_id,
        item_value
    }

    private String s_item_id;
    private String s_item_value;

    public ItemCustDynaItem() {
    }

    public String getItem_id() {
        return s_item_id;
    }

    public String getItem_value() {
        return s_item_value;
    }

    public void setItem_id(String s_item_id) {
        this.s_item_id = s_item_id;
    }

    public void setItem_value(String s_item_value) {
        this.s_item_value = s_item_value;
    }

    /**
     * isDefHasField only changes the null-item case: true substitutes a new instance and runs the
     * puts, and false leaves the object empty. Null field values are omitted because put removes
     * null mappings.
     */
    public static JSONObject convItemToJSONObject(ItemCustDynaItem item, boolean isDefHasField) {
        JSONObject object = new JSONObject();
        try {
            if (item==null && isDefHasField)
                item = new ItemCustDynaItem();

            if (item!=null) {
                object.put(JsonKey.item_id.name(),item.getItem_id());
                object.put(JsonKey.item_value.name(),item.getItem_value());
            }
        } catch (JSONException ignored) {

        }
        return object;
    }

    public static String convItemToString(ItemCustDynaItem item) {
        JSONObject obj = convItemToJSONObject(item, false);
        return obj.toString();
    }

    /**
     * Each list entry, null or not, adds one object, so the element count is preserved; a null
     * list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemCustDynaItem> itemList) {
        JSONArray array = new JSONArray();
        if (itemList!=null) {
            for (int i=0;i<itemList.size();i++) {
                JSONObject object = convItemToJSONObject(itemList.get(i), false);
                array.put(object);
            }
        }
        return array;
    }

    public static String convListToString(List<ItemCustDynaItem> itemList) {
        JSONArray array = convListToJSONArray(itemList);
        return array.toString();
    }

    private static ItemCustDynaItem convStringToItem(JSONObject object) {
        ItemCustDynaItem result = null;
        try {
            if (object!=null) {
                // The item is created before reading, so a getString failure returns a partly
                // filled item rather than null.
                result = new ItemCustDynaItem();
                // When hasFieldValue returns false for a key, the field becomes ""; for example
                // {"item_id":"k"} gives id "k" and value "".
                result.setItem_id(AppUtility.hasFieldValue(object, JsonKey.item_id.name()) ? object.getString(JsonKey.item_id.name()) : "");
                result.setItem_value(AppUtility.hasFieldValue(object, JsonKey.item_value.name()) ? object.getString(JsonKey.item_value.name()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return result;
    }

    /**
     * Empty input yields an empty list; a parse error or an element that is not an object ends the
     * loop and keeps what was already added.
     */
    public static List<ItemCustDynaItem> convStringToList(String jsonString) {
        List<ItemCustDynaItem> result = new ArrayList<>();
        if (!AppUtility.isEmptyString(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i=0;i<array.length();i++) {
                    JSONObject object = array.getJSONObject(i);
                    ItemCustDynaItem item = convStringToItem(object);
                    result.add(item);
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Returns null for empty or unparseable text and traces the parse message at verbose level.
     */
    public static ItemCustDynaItem convStringToItem(String jsonString) {
        ItemCustDynaItem item = null;
        if (!AppUtility.isEmptyString(jsonString)){
            try {
                JSONObject object = new JSONObject(jsonString);
                item = convStringToItem(object);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }
}
