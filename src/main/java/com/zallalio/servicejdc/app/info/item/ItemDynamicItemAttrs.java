/*
 * Holds one attribute as an id and value pair and converts single pairs or lists of them to and
 * from JSON objects with the keys attr_id and attr_value. Writers read the getters and readers
 * fill a fresh instance through the setters, so a pair of non-null strings survives a round trip
 * unchanged, while a missing or JSON-null key comes back as an empty string.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicItemAttrs implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemDynamicItemAttrs";

    /**
     * The constant names are the literal JSON keys used by every conversion below.
     */
    public enum JsonKey {
        // For jsonArray structure
        attr_id,
        attr_value
    }

    private String strAttr_id;
    private String strAttr_value;

    /**
     * Returns "{}" for a null item; a null getter value leaves its key out, because org.json's put
     * removes a key given null, so it reads back as "".
     */
    public static String convItemToString(ItemDynamicItemAttrs item){
        JSONObject jsonObject = new JSONObject();

        if(item != null){
            // For jsonArray structure
            try {
                jsonObject.put(JsonKey.attr_id.name(), item.getAttr_id());
                jsonObject.put(JsonKey.attr_value.name(), item.getAttr_value());
            } catch (JSONException e) {
                // Ignored: whatever was put so far is returned
            }
        }

        return jsonObject.toString();
    }

    public static String convListToString(List<ItemDynamicItemAttrs> list){
        return convListToJSONArray(list).toString();
    }

    /**
     * Elements are written in list order; a null list gives an empty array, and a null element
     * throws NullPointerException outside the JSONException handler.
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicItemAttrs> list){
        JSONArray jsonArray = new JSONArray();

        if(list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // For jsonArray structure
                    jsonObject.put(JsonKey.attr_id.name(), list.get(i).getAttr_id());
                    jsonObject.put(JsonKey.attr_value.name(), list.get(i).getAttr_value());

                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                // Ignored: the items converted so far are returned
            }
        }

        return jsonArray;
    }

    /**
     * Returns null for null or empty input or text that is not a JSON object; if only a field read
     * fails, the item is returned with the fields set before the failure and the rest still null.
     */
    public static ItemDynamicItemAttrs convStringToItem(String strJson){
        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            ItemDynamicItemAttrs item = null;
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                item = new ItemDynamicItemAttrs();
                // For jsonArray structure
                item.setAttr_id(jsonObject.has(JsonKey.attr_id.name()) && !jsonObject.isNull(JsonKey.attr_id.name()) ? jsonObject.getString(JsonKey.attr_id.name()) : "");
                item.setAttr_value(jsonObject.has(JsonKey.attr_value.name()) && !jsonObject.isNull(JsonKey.attr_value.name()) ? jsonObject.getString(JsonKey.attr_value.name()) : "");

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
            return item;
        }

        return null;
    }

    /**
     * Never returns null; a failure at element i keeps the elements before i and drops i and all
     * later ones, so for [{"attr_id":"a"},5] getJSONObject fails on the number and the result is
     * one item with attr_id "a" and attr_value "".
     */
    public static List<ItemDynamicItemAttrs> convStringToList(String strJson){
        List<ItemDynamicItemAttrs> list = new ArrayList<>();

        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(strJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemDynamicItemAttrs item = new ItemDynamicItemAttrs();
                    // For jsonArray structure
                    item.setAttr_id(jsonObject.has(JsonKey.attr_id.name()) && !jsonObject.isNull(JsonKey.attr_id.name()) ? jsonObject.getString(JsonKey.attr_id.name()) : "");
                    item.setAttr_value(jsonObject.has(JsonKey.attr_value.name()) && !jsonObject.isNull(JsonKey.attr_value.name()) ? jsonObject.getString(JsonKey.attr_value.name()) : "");

                    list.add(item);
                }
            } catch (JSONException e) {
                // Ignored: the items parsed so far are returned
            }
        }

        return list;
    }

    public String getAttr_id() {
        return strAttr_id;
    }

    public String getAttr_value() {
        return strAttr_value;
    }

    public void setAttr_id(String strAttr_id) {
        this.strAttr_id = strAttr_id;
    }

    public void setAttr_value(String strAttr_value) {
        this.strAttr_value = strAttr_value;
    }
}
