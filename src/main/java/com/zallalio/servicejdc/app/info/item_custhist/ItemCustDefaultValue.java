/*
 * Holds an id, value and description triple and converts it to and from org.json objects, arrays
 * and strings under the keys item_id, item_value and item_desc. Output flows through
 * convItemToJSONObject, which the list methods apply to each element. Input flows through the
 * private convStringToItem(JSONObject), where a missing item_value defaults to "Y" and the other
 * two default to "". Parse errors are caught: single reads return null and list reads stop early.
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

public class ItemCustDefaultValue implements Serializable {
    /**
     * Tag passed to TraceUtility when a JSON parse error is traced.
     */
    private static final String TAG = ItemCustDefaultValue.class.getSimpleName();
    private static final long serialVersionUID = 1;

    private String s_item_id;
    private String s_item_value;
    private String s_item_desc;

    public enum JsonKey {
        item_id,
        item_value,
        item_desc
    }

    public ItemCustDefaultValue() {
    }

    /**
     * There is no isDefHasField flag here: a null item always gives an empty object, and a null
     * getter value drops that key because put removes null mappings.
     */
    public static JSONObject convItemToJSONObject(ItemCustDefaultValue itemCustDefaultValue) {
        JSONObject object = new JSONObject();
        try {
            if (itemCustDefaultValue!=null) {
                object.put(JsonKey.item_id.name(),itemCustDefaultValue.getItem_id());
                object.put(JsonKey.item_value.name(),itemCustDefaultValue.getItem_value());
                object.put(JsonKey.item_desc.name(),itemCustDefaultValue.getItem_desc());
            }
        } catch (JSONException ignored) {

        }
        return object;
    }

    public static String convItemToString(ItemCustDefaultValue itemDynamicItems) {
        JSONObject obj = convItemToJSONObject(itemDynamicItems);
        return obj.toString();
    }

    /**
     * A null list gives an empty array; each element, null included, adds one object, so the array
     * length matches the list size.
     */
    public static JSONArray convListToJSONArray(List<ItemCustDefaultValue> itemDynamicItemsList) {
        JSONArray array = new JSONArray();
        if (itemDynamicItemsList!=null) {
            for (int i=0;i<itemDynamicItemsList.size();i++) {
                JSONObject object = convItemToJSONObject(itemDynamicItemsList.get(i));
                array.put(object);
            }
        }
        return array;
    }

    public static String convListToString(List<ItemCustDefaultValue> itemDynamicItemsList) {
        JSONArray array = convListToJSONArray(itemDynamicItemsList);
        return array.toString();
    }

    private static ItemCustDefaultValue convStringToItem(JSONObject object) {
        ItemCustDefaultValue result = null;
        try {
            if (object!=null) {
                // The item is created before the setters, so a getString failure returns a partly
                // filled item rather than null.
                result = new ItemCustDefaultValue();
                result.setItem_id(AppUtility.hasFieldValue(object, JsonKey.item_id.name()) ? object.getString(JsonKey.item_id.name()) : "");
                // item_value falls back to "Y" rather than "" when hasFieldValue returns false;
                // for example {"item_id":"a"} reads as id "a", value "Y" and desc "".
                result.setItem_value(AppUtility.hasFieldValue(object, JsonKey.item_value.name()) ? object.getString(JsonKey.item_value.name()) : "Y");
                result.setItem_desc(AppUtility.hasFieldValue(object, JsonKey.item_desc.name()) ? object.getString(JsonKey.item_desc.name()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return result;
    }

    /**
     * An element that is not an object throws inside the loop, and the catch returns the items
     * collected before it.
     */
    public static List<ItemCustDefaultValue> convStringToList(String jsonString) {
        List<ItemCustDefaultValue> result = new ArrayList<>();
        if (!AppUtility.isEmptyString(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i=0;i<array.length();i++) {
                    JSONObject object = array.getJSONObject(i);
                    ItemCustDefaultValue item = convStringToItem(object);
                    result.add(item);
                }
            } catch (JSONException ignored) {
            }
        }
        return result;
    }

    /**
     * Returns null for empty or unparseable input; otherwise it delegates to the JSONObject
     * overload.
     */
    public static ItemCustDefaultValue convStringToItem(String jsonString) {
        ItemCustDefaultValue item = null;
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

    public String getItem_desc() {
        return s_item_desc;
    }

    public String getItem_id() {
        return s_item_id;
    }

    public String getItem_value() {
        return s_item_value;
    }

    public void setItem_desc(String s_item_desc) {
        this.s_item_desc = s_item_desc;
    }

    public void setItem_id(String s_item_id) {
        this.s_item_id = s_item_id;
    }

    public void setItem_value(String s_item_value) {
        this.s_item_value = s_item_value;
    }
}
