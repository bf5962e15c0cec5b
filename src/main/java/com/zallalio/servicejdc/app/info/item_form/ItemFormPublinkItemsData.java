/*
 * Describes one form reference: its id, type, name and an is_flowform flag held as a string. The
 * class converts it, singly or as a list, to and from JSON. Writing builds a JSONObject per item
 * and a JSONArray per list. Reading fills absent keys with "", except is_flowform, which falls
 * back to "N". JSON parse errors are caught instead of thrown: the single-item reader gives null
 * on bad text, and the list reader returns what it parsed before the failure. The Gson annotations
 * repeat the JsonKey names so Gson output uses the same keys as these converters.
 */
package com.zallalio.servicejdc.app.info.item_form;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFormPublinkItemsData implements Serializable {


    private static final long serialVersionUID = 1L;

    public enum JsonKey {form_id, form_type, form_name, is_flowform}

    private static final String TAG = ItemFormPublinkItemsData.class.getSimpleName();

    /**
     * A null item gives {}, so callers always receive a non-null object. A JSONException ends the
     * writes and returns what was put so far.
     */
    public static JSONObject convItemToJSONObject(ItemFormPublinkItemsData item) {
        JSONObject json_obj = new JSONObject();
        try {
            if (item != null) {
                json_obj.put(JsonKey.form_id.name(), item.getForm_id());
                json_obj.put(JsonKey.form_type.name(), item.getForm_type());
                json_obj.put(JsonKey.form_name.name(), item.getForm_name());
                // is_flowform is written as the stored string, so a flag read in as "N" is written
                // back as "N".
                json_obj.put(JsonKey.is_flowform.name(), item.getIs_flowform());
            }
        } catch (JSONException e) {

        }
        return json_obj;
    }

    public static String convItemToString(ItemFormPublinkItemsData item) {
        JSONObject json_obj = convItemToJSONObject(item);
        return json_obj.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemFormPublinkItemsData> lstItemFormPublinkItemsData) {
        JSONArray json_array = new JSONArray();
        if (lstItemFormPublinkItemsData != null) {
            // Every element becomes an entry in list order, and a null element becomes {} through
            // convItemToJSONObject.
            for (int i = 0; i < lstItemFormPublinkItemsData.size(); i++)
                json_array.put(convItemToJSONObject(lstItemFormPublinkItemsData.get(i)));
        }
        return json_array;
    }

    public static String convListToString(List<ItemFormPublinkItemsData> lstItemFormPublinkItemsData) {
        JSONArray json_array = convListToJSONArray(lstItemFormPublinkItemsData);
        return json_array.toString();
    }

    /**
     * Shared by the string overload and convStringToList; returns null only for null input. The
     * item is created before any getter runs, so a JSONException returns it with only the earlier
     * fields set, after tracing the message.
     */
    public static ItemFormPublinkItemsData convStringToItem(JSONObject jo_item_formpublinkitemsdata) {
        ItemFormPublinkItemsData itemFormPublinkItemsData = null;
        try {
            if (jo_item_formpublinkitemsdata != null) {
                itemFormPublinkItemsData = new ItemFormPublinkItemsData();
                itemFormPublinkItemsData.setForm_id(AppUtility.hasFieldValue(jo_item_formpublinkitemsdata, JsonKey.form_id.name()) ? jo_item_formpublinkitemsdata.getString(JsonKey.form_id.name()) : "");
                itemFormPublinkItemsData.setForm_type(AppUtility.hasFieldValue(jo_item_formpublinkitemsdata, JsonKey.form_type.name()) ? jo_item_formpublinkitemsdata.getString(JsonKey.form_type.name()) : "");
                itemFormPublinkItemsData.setForm_name(AppUtility.hasFieldValue(jo_item_formpublinkitemsdata, JsonKey.form_name.name()) ? jo_item_formpublinkitemsdata.getString(JsonKey.form_name.name()) : "");
                // Unlike the other fields, an absent flag defaults to "N", not "". For example
                // {"form_id":"7"} gives form_id "7", form_type "", form_name "" and is_flowform
                // "N".
                itemFormPublinkItemsData.setIs_flowform(AppUtility.hasFieldValue(jo_item_formpublinkitemsdata, JsonKey.is_flowform.name()) ? jo_item_formpublinkitemsdata.getString(JsonKey.is_flowform.name()) : "N");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return itemFormPublinkItemsData;
    }

    public static List<ItemFormPublinkItemsData> convStringToList(String str_input) {
        List<ItemFormPublinkItemsData> lstItemFormPublinkItemsData = new ArrayList<>();
        // Null or empty input, as AppUtility.isEmptyString judges it, returns an empty, non-null
        // list.
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONArray jsa = new JSONArray(str_input);
                // If an element is not a JSON object, getJSONObject throws and the loop stops. The
                // items before it are kept, e.g. [{"form_id":"1"},3] yields one item.
                for (int i = 0; i < jsa.length(); i++)
                    lstItemFormPublinkItemsData.add(convStringToItem(jsa.getJSONObject(i)));
            } catch (JSONException e) {

            }
        }
        return lstItemFormPublinkItemsData;
    }

    @Expose
    @SerializedName("form_id")
    private String s_form_id;

    @Expose
    @SerializedName("form_type")
    private String s_form_type;

    @Expose
    @SerializedName("form_name")
    private String s_form_name;

    /**
     * Held as a string rather than a boolean; the parser uses "N" as its default when the key is
     * absent.
     */
    @Expose
    @SerializedName("is_flowform")
    private String s_is_flowform;


    /**
     * The getters and setters store and return values unchanged; a new instance has all four
     * fields null until set or parsed.
     */
    public String getForm_id() {
        return s_form_id;
    }

    public String getForm_name() {
        return s_form_name;
    }

    public String getForm_type() {
        return s_form_type;
    }

    public String getIs_flowform() {
        return s_is_flowform;
    }

    public void setForm_id(String s_form_id) {
        this.s_form_id = s_form_id;
    }

    public void setForm_name(String s_form_name) {
        this.s_form_name = s_form_name;
    }

    public void setForm_type(String s_form_type) {
        this.s_form_type = s_form_type;
    }

    public void setIs_flowform(String s_is_flowform) {
        this.s_is_flowform = s_is_flowform;
    }

    /**
     * Returns null for empty input or text that is not a JSON object. Valid object text goes to
     * the JSONObject overload, which applies the defaults above.
     */
    public static ItemFormPublinkItemsData convStringToItem(String str_input) {
        ItemFormPublinkItemsData itemFormPublinkItemsData = null;
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONObject jo_input = new JSONObject(str_input);
                itemFormPublinkItemsData = convStringToItem(jo_input);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemFormPublinkItemsData;
    }
}
