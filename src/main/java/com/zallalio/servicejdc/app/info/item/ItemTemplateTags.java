/*
 * Holds a tag serial and a tag name as strings, and converts single tags and lists of tags to and
 * from JSON text keyed by the JsonKey names. The writers copy getter values into JSONObjects. The
 * readers parse text and fill new instances through the setters, using "" for an absent or null
 * key. Calls share no state.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTemplateTags implements Serializable{
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemTemplateTags.class.getSimpleName();

    /**
     * Constant names are the JSON keys, so renaming one changes the format that both directions
     * use.
     */
    public enum JsonKey {
        tag_sn, tag_name
    }

    private String strTag_sn;
    private String strTag_name;

    /**
     * Returns "{}" for a null item. A null field is omitted, because JSONObject.put with a null
     * value removes the key.
     */
    public static String convItemToString(ItemTemplateTags item) {
        JSONObject jItem = new JSONObject();
        if (item != null) {
            try {
                jItem.put(JsonKey.tag_sn.name(), item.getTag_sn());
                jItem.put(JsonKey.tag_name.name(), item.getTag_name());
            } catch (JSONException e) {
            }
        }
        return jItem.toString();
    }

    /**
     * Builds one object per element in list order. A null list yields an empty array, and a
     * JSONException ends the loop while keeping the earlier elements.
     */
    public static JSONArray convListToJSONArray(List<ItemTemplateTags> list) {
        JSONArray jList = new JSONArray();
        JSONObject jItem;
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    jItem = new JSONObject();
                    jItem.put(JsonKey.tag_sn.name(), list.get(i).getTag_sn());
                    jItem.put(JsonKey.tag_name.name(), list.get(i).getTag_name());
                    jList.put(jItem);
                }
            } catch (JSONException e) {
            }
        }
        return jList;
    }

    /**
     * Gives "[]" for a null or empty list, since convListToJSONArray returns an empty array for
     * both.
     */
    public static String convListToString(List<ItemTemplateTags> list) {
        JSONArray jList = convListToJSONArray(list);
        return jList.toString();
    }

    /**
     * Returns null for null, empty or unparsable text; otherwise absent or null keys become "", so
     * '{"tag_sn":"5"}' gives tag_sn "5" and tag_name "".
     */
    public static ItemTemplateTags convStringToItem(String jsonString) {
        ItemTemplateTags item = null;
        JSONObject jItem;
        // Only the exact empty string is rejected here, so whitespace-only text reaches the parser
        // and ends in the traced failure with a null result.
        if (jsonString != null && (!jsonString.equalsIgnoreCase(""))) {
            try {
                jItem = new JSONObject(jsonString);
                item = new ItemTemplateTags();
                item.setTag_sn(jItem.has(JsonKey.tag_sn.name())
                        && !jItem.isNull(JsonKey.tag_sn.name()) ? jItem
                        .getString(JsonKey.tag_sn.name()) : "");
                item.setTag_name(jItem.has(JsonKey.tag_name.name())
                        && !jItem.isNull(JsonKey.tag_name.name()) ? jItem
                        .getString(JsonKey.tag_name.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Never returns null. Text that is not an array, or an element that is not an object, stops
     * parsing and keeps the tags read before it, so '[{"tag_name":"x"},"y"]' gives one tag with
     * tag_name "x" and tag_sn "".
     */
    public static List<ItemTemplateTags> convStringToList(String jsonString) {
        List<ItemTemplateTags> list = new ArrayList<ItemTemplateTags>();
        JSONArray jList;
        JSONObject jItem;
        ItemTemplateTags item = null;
        if (jsonString != null && (!jsonString.equalsIgnoreCase(""))) {
            try {
                jList = new JSONArray(jsonString);
                for (int i = 0; i < jList.length(); i++) {
                    jItem = jList.getJSONObject(i);
                    item = new ItemTemplateTags();
                    item.setTag_sn(jItem.has(JsonKey.tag_sn.name())
                            && !jItem.isNull(JsonKey.tag_sn.name()) ? jItem
                            .getString(JsonKey.tag_sn.name()) : "");
                    item.setTag_name(jItem.has(JsonKey.tag_name.name())
                            && !jItem.isNull(JsonKey.tag_name.name()) ? jItem
                            .getString(JsonKey.tag_name.name()) : "");
                    list.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return list;
    }

    public String getTag_name() {
        return strTag_name;
    }

    public String getTag_sn() {
        return strTag_sn;
    }

    public void setTag_name(String strTag_name) {
        this.strTag_name = strTag_name;
    }

    public void setTag_sn(String strTag_sn) {
        this.strTag_sn = strTag_sn;
    }
	
	
}
