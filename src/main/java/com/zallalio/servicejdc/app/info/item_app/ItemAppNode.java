/*
 * Stores one node's values in a string map keyed by the codes of the nested JsonKey enum, and
 * turns nodes and lists of nodes into JSON text and back with org.json. Every converter walks
 * JsonKey.values() in declaration order, so a constant added to the enum is written and read by
 * all four. Writing takes each value through getItemValue, which gives "" for a key never set.
 * Reading takes a key's string when it is present and not null, and otherwise uses that key's
 * default. JSON errors are traced through TraceUtility rather than thrown.
 */
package com.zallalio.servicejdc.app.info.item_app;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppNode implements Serializable {

    private static final String TAG = "ItemAppNode";
    private static final long serialVersionUID = 1L;
    /**
     * Keyed by JsonKey.getCode() strings rather than by the constants, so each lookup uses the
     * code a constant holds at call time.
     */
    private HashMap<String, String> mapItemValue;

    public ItemAppNode() {
        mapItemValue = new HashMap<String, String>();
    }

    //轉換項目物件成字串
    public static String convItemToString(ItemAppNode item) {

        JSONObject jObject = new JSONObject();
        try {

            // A null item skips the loop and yields "{}", and a null list below yields "[]".
            if (item != null) {

                for (JsonKey key : JsonKey.values()) {
                    jObject.put(key.getCode(), item.getItemValue(key));
                }

            }

        } catch (JSONException e) {
            TraceUtility.traceStackTrace(e);
        }

        return jObject.toString();

    }

    //轉換JSONArray物件
    public static JSONArray convListToJSONArray(List<ItemAppNode> list) {

        JSONArray jArray = new JSONArray();
        try {

            if (list != null) {

                for (int iIndex = 0; iIndex < list.size(); iIndex++) {

                    JSONObject jObject = new JSONObject();

                    for (JsonKey key : JsonKey.values()) {
                        jObject.put(key.getCode(), list.get(iIndex).getItemValue(key));
                    }

                    jArray.put(jObject);

                }

            }

        } catch (JSONException e) {
            TraceUtility.traceStackTrace(e);
        }

        return jArray;

    }

    //轉換清單成字串
    public static String convListToString(List<ItemAppNode> list) {
        return convListToJSONArray(list).toString();
    }

    //將字串轉換成項目物件
    public static ItemAppNode convStringToItem(String sJson) {

        ItemAppNode item = null;
        // Null, "" or text that is not a JSON object returns null. A failure after the node is
        // created returns that partly filled node instead.
        if (sJson != null && !sJson.equalsIgnoreCase("")) {

            try {

                JSONObject jObject = new JSONObject(sJson);

                item = new ItemAppNode();
                for (JsonKey key : JsonKey.values()) {
                    // Example: {"node_code":"A1","node_is_extends":null} gives node_code "A1",
                    // node_is_extends "N" from its default, and "" for every other code.
                    item.setItemValue(key, jObject.has(key.getCode()) && !jObject.isNull(key.getCode()) ? jObject.getString(key.getCode()) : key.getDefaultValue());
                }

            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }

        }

        return item;

    }

    //字串轉換清單
    public static List<ItemAppNode> convStringToList(String sJson)
    {

        List<ItemAppNode> list = new ArrayList<>();
        // Null or "" returns an empty list, never null.
        if (sJson != null && !sJson.equalsIgnoreCase("")) {

            try {

                JSONArray jArray = new JSONArray(sJson);
                for (int iIndex = 0; iIndex < jArray.length(); iIndex++) {

                    JSONObject jObject = jArray.getJSONObject(iIndex);

                    ItemAppNode item = new ItemAppNode();
                    for (JsonKey key : JsonKey.values()) {
                        item.setItemValue(key, jObject.has(key.getCode()) && !jObject.isNull(key.getCode()) ? jObject.getString(key.getCode()) : key.getDefaultValue());
                    }

                    list.add(item);

                }

            } catch (JSONException e) {
                TraceUtility.traceStackTrace(e);
            }

        }

        return list;

    }

    /**
     * A code never set gives "" instead of null, but a value stored as null through setItemValue
     * comes back as null.
     */
    public String getItemValue(JsonKey key) {

        if (mapItemValue.containsKey(key.getCode())) {
            return mapItemValue.get(key.getCode());
        }
        else {
            return "";
        }

    }

    public void setItemValue(JsonKey key, String value)
    {
        mapItemValue.put(key.getCode(), value);
    }

    /**
     * Each constant holds the JSON field name, an index, and the default used when parsing finds
     * the key missing or null; only node_is_extends defaults to "N". Enum constants are shared
     * single instances, so the setters change the code or default for every node in the process,
     * including the map keys that later get and set calls use.
     */
    public enum JsonKey {

        node_code("node_code", 0, ""),
        node_level("node_level", 1, ""),
        node_type("node_type", 2, ""),
        node_parent("node_parent", 3, ""),
        node_position("node_position", 4, ""),
        node_function("node_function", 5, ""),
        node_is_extends("node_is_extends", 6, "N"),
        node_is_hidden("node_is_hidden", 7, ""),
        node_extends_b("node_extends_b", 8, ""),
        node_extends_j("node_extends_j", 9, ""),
        node_extends_m("node_extends_m", 10, ""),
        node_jump_code("node_jump_code", 11, "");

        private String sCode;
        private int iIndex;
        private String sDefaultValue;
        JsonKey(String sCode, int iIndex, String sDefaultValue) {
            this.sCode = sCode;
            this.iIndex = iIndex;
            this.sDefaultValue = sDefaultValue;
        }

        public String getCode() {
            return sCode;
        }

        public String getDefaultValue() {
            return sDefaultValue;
        }

        public int getIndex() {
            return iIndex;
        }

        public void setCode(String sCode) {
            this.sCode = sCode;
        }

        public void setDefaultValue(String sDefaultValue) {
            this.sDefaultValue = sDefaultValue;
        }

        public void setIndex(int iIndex) {
            this.iIndex = iIndex;
        }
    }

}
