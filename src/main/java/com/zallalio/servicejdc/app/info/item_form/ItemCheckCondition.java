/*
 * Models one check condition: a list of ItemCheckConds entries plus a check_else string, with
 * converters to and from JSON. Writing nests the list as a JSONArray from
 * ItemCheckConds.convListToJSONArray, which in turn nests ItemCond arrays. Reading runs the other
 * way: each level takes its nested field as a string and passes it to the next class's
 * convStringToList. The Gson annotations use the same key names as JsonKey, so Gson and these
 * converters agree on field names.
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

public class ItemCheckCondition implements Serializable {


    private static final long serialVersionUID = 1L;

    public enum JsonKey {check_conds, check_else}

    private static final String TAG = ItemCheckCondition.class.getSimpleName();

    public static JSONObject convItemToJSONObject(ItemCheckCondition item) {
        JSONObject json_obj = new JSONObject();
        try {
            if (item != null) {
                // A null condition list still writes [], because convListToJSONArray returns an
                // empty array for null.
                json_obj.put(JsonKey.check_conds.name(), ItemCheckConds.convListToJSONArray(item.getCheck_conds()));
                json_obj.put(JsonKey.check_else.name(), item.getCheck_else());
            }
        } catch (JSONException e) {

        }
        return json_obj;
    }

    public static String convItemToString(ItemCheckCondition item) {
        JSONObject json_obj = convItemToJSONObject(item);
        return json_obj.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemCheckCondition> lstItemCheckCondition) {
        JSONArray json_array = new JSONArray();
        if (lstItemCheckCondition != null) {
            for (int i = 0; i < lstItemCheckCondition.size(); i++)
                json_array.put(convItemToJSONObject(lstItemCheckCondition.get(i)));
        }
        return json_array;
    }

    public static String convListToString(List<ItemCheckCondition> lstItemCheckCondition) {
        JSONArray json_array = convListToJSONArray(lstItemCheckCondition);
        return json_array.toString();
    }

    /**
     * Absent keys give defaults, e.g. {"check_else":"skip"} gives an empty check_conds list and
     * check_else "skip". The object exists before any getter runs, so a JSONException returns it
     * partly filled after tracing the message.
     */
    public static ItemCheckCondition convStringToItem(JSONObject jo_item_check_condition) {
        ItemCheckCondition itemCheckCondition = null;
        try {
            if (jo_item_check_condition != null) {
                itemCheckCondition = new ItemCheckCondition();
                // An absent key passes "" on, and convStringToList turns that into an empty list.
                // Errors inside the nested parse are swallowed there, so a bad nested array
                // shortens the list instead of failing this object.
                itemCheckCondition.setCheck_conds(ItemCheckConds.convStringToList(AppUtility.hasFieldValue(jo_item_check_condition, JsonKey.check_conds.name()) ? jo_item_check_condition.getString(JsonKey.check_conds.name()) : ""));
                itemCheckCondition.setCheck_else(AppUtility.hasFieldValue(jo_item_check_condition, JsonKey.check_else.name()) ? jo_item_check_condition.getString(JsonKey.check_else.name()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return itemCheckCondition;
    }

    public static List<ItemCheckCondition> convStringToList(String str_input) {
        List<ItemCheckCondition> lstItemCheckCondition = new ArrayList<>();
        // Null or empty input returns an empty, non-null list.
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONArray jsa = new JSONArray(str_input);
                // A non-object element makes getJSONObject throw, ending the loop and keeping only
                // the items parsed before it.
                for (int i = 0; i < jsa.length(); i++)
                    lstItemCheckCondition.add(convStringToItem(jsa.getJSONObject(i)));
            } catch (JSONException e) {

            }
        }
        return lstItemCheckCondition;
    }

    /**
     * Null on a new instance; convStringToItem always sets it to a non-null list.
     */
    @Expose
    @SerializedName("check_conds")
    private List<ItemCheckConds> lstItemCheckConds;

    @Expose
    @SerializedName("check_else")
    private String s_check_else;


    public List<ItemCheckConds> getCheck_conds() {
        return lstItemCheckConds;
    }

    public String getCheck_else() {
        return s_check_else;
    }

    public void setCheck_conds(List<ItemCheckConds> lstItemCheckConds) {
        this.lstItemCheckConds = lstItemCheckConds;
    }

    public void setCheck_else(String s_check_else) {
        this.s_check_else = s_check_else;
    }

    /**
     * Returns null for empty input or text that is not a JSON object; other failures come back as
     * a partly filled item from the JSONObject overload.
     */
    public static ItemCheckCondition convStringToItem(String str_input) {
        ItemCheckCondition itemCheckCondition = null;
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONObject jo_input = new JSONObject(str_input);
                itemCheckCondition = convStringToItem(jo_input);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemCheckCondition;
    }
}
