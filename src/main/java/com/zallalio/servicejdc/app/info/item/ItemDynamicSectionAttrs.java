/*
 * Holds one section attribute as an id/value string pair and converts it to and from org.json
 * text, either as one object or as a list. Writing puts each field under its JsonKey constant
 * name. Reading checks that each key is present and not JSON null, and otherwise falls back to an
 * empty string. A field left null is therefore omitted on write and comes back as "" on read.
 * ItemDynamicSections uses the list converters for its section_attrs array.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicSectionAttrs implements Serializable {

    private static final String TAG = "ItemDynamicSectionAttrs";
    private static final long serialVersionUID = 1L;

    /**
     * The constant names are used as the literal JSON keys through name(), so renaming a constant
     * changes the JSON that is written and read.
     */
    public enum JsonKey {
        attr_id,
        attr_value
    }

    //區塊屬性編號
    private String strAttr_id;
    //區塊屬性值
    private String strAttr_value;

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


    /**
     * 把 單一物件 轉換成 JSON String
     */
    public static String convItemToString(ItemDynamicSectionAttrs SectionAttrsobj) {

        JSONObject jsonObject = new JSONObject();
        try {
            // A null argument yields "{}" rather than null.
            if (SectionAttrsobj != null) {
                // org.json drops a key whose value is null, so a null id produces no attr_id key
                // at all.
                jsonObject.put(JsonKey.attr_id.name(), SectionAttrsobj.getAttr_id());
                jsonObject.put(JsonKey.attr_value.name(), SectionAttrsobj.getAttr_value());
            }
        } catch (JSONException ignored) {
        }

        return jsonObject.toString();
    }

    /**
     * 把 List<物件> 轉換成 JSON Array
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicSectionAttrs> lstSectionAttrs) {

        JSONArray jsonArray = new JSONArray();
        try {
            // A null list yields an empty array "[]". Each element is written with the same two
            // keys as in convItemToString.
            if (lstSectionAttrs != null) {
                for (int i = 0; i < lstSectionAttrs.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.attr_id.name(), lstSectionAttrs.get(i).getAttr_id());
                    jsonObject.put(JsonKey.attr_value.name(), lstSectionAttrs.get(i).getAttr_value());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException ignored) {
        }
        return jsonArray;
    }

    /**
     * 把 List<物件> 轉換成 JSON Array String
     */
    public static String convListToString(List<ItemDynamicSectionAttrs> lstSectionAttrs) {

        return convListToJSONArray(lstSectionAttrs).toString();
    }

    /**
     * 把 JSON String 轉換成 單一物件
     */
    public static ItemDynamicSectionAttrs convStringToItem(String strResult) {

        // Stays null when the input is null, empty or not a JSON object. If construction succeeds
        // but a later read throws, the partly filled object is still returned after the error is
        // logged.
        ItemDynamicSectionAttrs sectionAttrsObj = null;

        if (strResult != null && !strResult.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                sectionAttrsObj = new ItemDynamicSectionAttrs();
                // Example: {"attr_id":"A1"} gives id "A1" and value "". An explicit JSON null
                // gives "" in the same way.
                sectionAttrsObj.setAttr_id((jsonObject.has(JsonKey.attr_id.name()) && !jsonObject.isNull(JsonKey.attr_id.name())) ? jsonObject.getString(JsonKey.attr_id.name()) : "");
                sectionAttrsObj.setAttr_value((jsonObject.has(JsonKey.attr_value.name()) && !jsonObject.isNull(JsonKey.attr_value.name())) ? jsonObject.getString(JsonKey.attr_value.name()) : "");
            } catch (JSONException ex) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
            }
        }
        return sectionAttrsObj;
    }

    /**
     * 把 JSON Array String 轉換成 List 物件
     */
    public static List<ItemDynamicSectionAttrs> convStringToList(String strResult) {

        // The result is never null: null or empty input gives an empty list. A JSONException from
        // bad array text or a non-object element ends the loop silently and returns the elements
        // already added.
        List<ItemDynamicSectionAttrs> listSectionAttrs = new ArrayList<>();

        if (strResult != null && !strResult.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(strResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemDynamicSectionAttrs sectionAttrsObj = new ItemDynamicSectionAttrs();
                    sectionAttrsObj.setAttr_id((jsonObject.has(JsonKey.attr_id.name()) && !jsonObject.isNull(JsonKey.attr_id.name())) ? jsonObject.getString(JsonKey.attr_id.name()) : "");
                    sectionAttrsObj.setAttr_value((jsonObject.has(JsonKey.attr_value.name()) && !jsonObject.isNull(JsonKey.attr_value.name())) ? jsonObject.getString(JsonKey.attr_value.name()) : "");
                    listSectionAttrs.add(sectionAttrsObj);
                }
            } catch (JSONException ignored) {
            }
        }
        return listSectionAttrs;
    }
}
