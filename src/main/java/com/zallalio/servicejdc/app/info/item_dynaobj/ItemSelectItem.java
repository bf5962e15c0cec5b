/*
 * Holds one selectable entry (an id, a display text and a locked flag) and converts it, singly or
 * as a list, to and from org.json text. Writing goes item to JSONObject to string, and a list
 * becomes a JSONArray of those objects. Reading goes from string to JSONObject or JSONArray to
 * items, filling absent keys with "" or false. JSON parse errors are caught: the single-item
 * reader then returns null, and the list reader returns what it had built before the failure.
 */
package com.zallalio.servicejdc.app.info.item_dynaobj;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSelectItem implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * Key names used by both the writers and the readers below; renaming a constant changes the
     * JSON format on both sides.
     */
    public enum JsonKey {id, text, locked}

    private static final String TAG = ItemSelectItem.class.getSimpleName();

    /**
     * A null item gives an empty object {}, so the result is never null; a JSONException stops the
     * writes and returns the object as filled so far.
     */
    public static JSONObject convItemToJSONObject(ItemSelectItem item) {
        JSONObject json_obj = new JSONObject();
        try {
            if (item != null) {
                json_obj.put(JsonKey.id.name(), item.getId());
                json_obj.put(JsonKey.text.name(), item.getText());
                json_obj.put(JsonKey.locked.name(), item.getLocked());
            }
        } catch (JSONException e) {

        }
        return json_obj;
    }

    public static String convItemToString(ItemSelectItem item) {
        JSONObject json_obj = convItemToJSONObject(item);
        return json_obj.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemSelectItem> lstItemSelectItem) {
        JSONArray json_array = new JSONArray();
        if (lstItemSelectItem != null) {
            // Every element gets an entry in order, and a null element becomes {} through
            // convItemToJSONObject.
            for (int i = 0; i < lstItemSelectItem.size(); i++)
                json_array.put(convItemToJSONObject(lstItemSelectItem.get(i)));
        }
        return json_array;
    }

    public static String convListToString(List<ItemSelectItem> lstItemSelectItem) {
        JSONArray json_array = convListToJSONArray(lstItemSelectItem);
        return json_array.toString();
    }

    /**
     * Serves both the string overload and convStringToList. Absent keys fall back to defaults,
     * e.g. {"id":"4"} gives id "4", text "" and locked false. The item is created before any
     * getter runs, so if one throws, a partly filled item is returned and the error is traced.
     */
    private static ItemSelectItem convStringToItem(JSONObject jo_item_select_item) {
        ItemSelectItem itemSelectItem = null;
        try {
            if (jo_item_select_item != null) {
                itemSelectItem = new ItemSelectItem();
                itemSelectItem.setId(AppUtility.hasFieldValue(jo_item_select_item, JsonKey.id.name()) ? jo_item_select_item.getString(JsonKey.id.name()) : "");
                itemSelectItem.setText(AppUtility.hasFieldValue(jo_item_select_item, JsonKey.text.name()) ? jo_item_select_item.getString(JsonKey.text.name()) : "");
                itemSelectItem.setLocked(AppUtility.hasFieldValue(jo_item_select_item, JsonKey.locked.name()) ? jo_item_select_item.getBoolean(JsonKey.locked.name()) : false);
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return itemSelectItem;
    }

    public static List<ItemSelectItem> convStringToList(String str_input) {
        List<ItemSelectItem> lstItemSelectItem = new ArrayList<>();
        // Null or empty input, as AppUtility.isEmptyString judges it, returns an empty, non-null
        // list.
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONArray jsa = new JSONArray(str_input);
                // If an element is not a JSON object, getJSONObject throws and the loop ends,
                // keeping only the earlier items; e.g. [{"id":"1"},5,{"id":"2"}] yields one item.
                for (int i = 0; i < jsa.length(); i++)
                    lstItemSelectItem.add(convStringToItem(jsa.getJSONObject(i)));
            } catch (JSONException e) {

            }
        }
        return lstItemSelectItem;
    }


    /**
     * A new instance has null id and text and locked false until set or parsed.
     */
    private String s_id;
    private String s_text;
    private boolean bln_locked;

    public String getId() {
        return s_id;
    }

    public boolean getLocked() {
        return bln_locked;
    }

    public String getText() {
        return s_text;
    }

    public void setId(String s_id) {
        this.s_id = s_id;
    }

    public void setLocked(boolean bln_locked) {
        this.bln_locked = bln_locked;
    }

    public void setText(String s_text) {
        this.s_text = s_text;
    }

    /**
     * Empty input, or text that is not a JSON object, returns null instead of throwing.
     */
    public static ItemSelectItem convStringToItem(String str_input) {
        ItemSelectItem itemSelectItem = null;
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONObject jo_input = new JSONObject(str_input);
                itemSelectItem = convStringToItem(jo_input);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemSelectItem;
    }
}
