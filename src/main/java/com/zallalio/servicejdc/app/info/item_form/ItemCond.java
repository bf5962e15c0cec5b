/*
 * Models a single comparison of an id, an operator and a value, all kept as strings, with
 * converters to and from JSON. ItemCheckConds calls its list converters to write and read its cond
 * field, making this the innermost level of the condition tree. Writing builds a JSONObject per
 * item and a JSONArray per list. Reading fills absent keys with "". JSON parse errors are caught,
 * so a bad list gives a short or empty result.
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

public class ItemCond implements Serializable {


    private static final long serialVersionUID = 1L;

    public enum JsonKey {id, operator, value}

    private static final String TAG = ItemCond.class.getSimpleName();

    /**
     * A null item becomes {}; a JSONException stops the writes and returns the object as filled so
     * far.
     */
    public static JSONObject convItemToJSONObject(ItemCond item) {
        JSONObject json_obj = new JSONObject();
        try {
            if (item != null) {
                json_obj.put(JsonKey.id.name(), item.getId());
                json_obj.put(JsonKey.operator.name(), item.getOperator());
                json_obj.put(JsonKey.value.name(), item.getValue());
            }
        } catch (JSONException e) {

        }
        return json_obj;
    }

    public static String convItemToString(ItemCond item) {
        JSONObject json_obj = convItemToJSONObject(item);
        return json_obj.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemCond> lstItemCond) {
        JSONArray json_array = new JSONArray();
        if (lstItemCond != null) {
            // Every element gets an entry in order, and a null element becomes {}.
            for (int i = 0; i < lstItemCond.size(); i++)
                json_array.put(convItemToJSONObject(lstItemCond.get(i)));
        }
        return json_array;
    }

    public static String convListToString(List<ItemCond> lstItemCond) {
        JSONArray json_array = convListToJSONArray(lstItemCond);
        return json_array.toString();
    }

    /**
     * Absent keys default to "", e.g. {"id":"age","operator":">"} gives id "age", operator ">" and
     * value "". The item is created before reading, so a getter that throws leaves a partly filled
     * item, which is returned after tracing.
     */
    public static ItemCond convStringToItem(JSONObject jo_item_cond) {
        ItemCond itemCond = null;
        try {
            if (jo_item_cond != null) {
                itemCond = new ItemCond();
                itemCond.setId(AppUtility.hasFieldValue(jo_item_cond, JsonKey.id.name()) ? jo_item_cond.getString(JsonKey.id.name()) : "");
                itemCond.setOperator(AppUtility.hasFieldValue(jo_item_cond, JsonKey.operator.name()) ? jo_item_cond.getString(JsonKey.operator.name()) : "");
                itemCond.setValue(AppUtility.hasFieldValue(jo_item_cond, JsonKey.value.name()) ? jo_item_cond.getString(JsonKey.value.name()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return itemCond;
    }

    public static List<ItemCond> convStringToList(String str_input) {
        List<ItemCond> lstItemCond = new ArrayList<>();
        // Null or empty input returns an empty, non-null list.
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONArray jsa = new JSONArray(str_input);
                // A non-object element makes getJSONObject throw, ending the loop with only the
                // items before it kept.
                for (int i = 0; i < jsa.length(); i++)
                    lstItemCond.add(convStringToItem(jsa.getJSONObject(i)));
            } catch (JSONException e) {

            }
        }
        return lstItemCond;
    }

    /**
     * All three fields are null on a new instance and "" at the least after convStringToItem.
     */
    @Expose
    @SerializedName("id")
    private String s_id;

    @Expose
    @SerializedName("operator")
    private String s_operator;

    @Expose
    @SerializedName("value")
    private String s_value;

    public String getId() {
        return s_id;
    }

    public String getOperator() {
        return s_operator;
    }

    public String getValue() {
        return s_value;
    }

    public void setId(String s_id) {
        this.s_id = s_id;
    }

    public void setOperator(String s_operator) {
        this.s_operator = s_operator;
    }

    public void setValue(String s_value) {
        this.s_value = s_value;
    }

    /**
     * Returns null for empty input or text that is not a JSON object.
     */
    public static ItemCond convStringToItem(String str_input) {
        ItemCond itemCond = null;
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONObject jo_input = new JSONObject(str_input);
                itemCond = convStringToItem(jo_input);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemCond;
    }
}
