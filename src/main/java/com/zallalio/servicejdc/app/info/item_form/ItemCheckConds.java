/*
 * Models one rule inside a check condition: a list of ItemCond comparisons with a result string
 * and a message string. Writing nests the comparisons as a JSONArray from
 * ItemCond.convListToJSONArray. Reading takes the cond field as a string and passes it to
 * ItemCond.convStringToList. ItemCheckCondition calls this class's list converters for its
 * check_conds field, so this class sits between it and ItemCond. The Gson annotations repeat the
 * JsonKey names so both routes produce the same keys.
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

public class ItemCheckConds implements Serializable {


    private static final long serialVersionUID = 1L;

    public enum JsonKey {cond, result, msg}

    private static final String TAG = ItemCheckConds.class.getSimpleName();

    public static JSONObject convItemToJSONObject(ItemCheckConds item) {
        JSONObject json_obj = new JSONObject();
        try {
            if (item != null) {
                // A null cond list is written as [], because ItemCond.convListToJSONArray returns
                // an empty array for null.
                json_obj.put(JsonKey.cond.name(), ItemCond.convListToJSONArray(item.getCond()));
                json_obj.put(JsonKey.result.name(), item.getResult());
                json_obj.put(JsonKey.msg.name(), item.getMsg());
            }
        } catch (JSONException e) {

        }
        return json_obj;
    }

    public static String convItemToString(ItemCheckConds item) {
        JSONObject json_obj = convItemToJSONObject(item);
        return json_obj.toString();
    }

    /**
     * Every element gets an entry in order, and a null element becomes {}.
     */
    public static JSONArray convListToJSONArray(List<ItemCheckConds> lstItemCheckConds) {
        JSONArray json_array = new JSONArray();
        if (lstItemCheckConds != null) {
            for (int i = 0; i < lstItemCheckConds.size(); i++)
                json_array.put(convItemToJSONObject(lstItemCheckConds.get(i)));
        }
        return json_array;
    }

    public static String convListToString(List<ItemCheckConds> lstItemCheckConds) {
        JSONArray json_array = convListToJSONArray(lstItemCheckConds);
        return json_array.toString();
    }

    /**
     * Absent keys default to an empty cond list and "" for result and msg, e.g. {"result":"ok"}
     * gives cond [], result "ok", msg "". If a getter throws, the item created before it is
     * returned partly filled and the error is traced.
     */
    public static ItemCheckConds convStringToItem(JSONObject jo_item_check_conds) {
        ItemCheckConds itemCheckConds = null;
        try {
            if (jo_item_check_conds != null) {
                itemCheckConds = new ItemCheckConds();
                // Errors inside ItemCond.convStringToList are swallowed there, so a bad nested
                // array gives a shorter or empty list instead of failing this rule.
                itemCheckConds.setCond(ItemCond.convStringToList(AppUtility.hasFieldValue(jo_item_check_conds, JsonKey.cond.name()) ? jo_item_check_conds.getString(JsonKey.cond.name()) : ""));
                itemCheckConds.setResult(AppUtility.hasFieldValue(jo_item_check_conds, JsonKey.result.name()) ? jo_item_check_conds.getString(JsonKey.result.name()) : "");
                itemCheckConds.setMsg(AppUtility.hasFieldValue(jo_item_check_conds, JsonKey.msg.name()) ? jo_item_check_conds.getString(JsonKey.msg.name()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return itemCheckConds;
    }

    public static List<ItemCheckConds> convStringToList(String str_input) {
        List<ItemCheckConds> lstItemCheckConds = new ArrayList<>();
        // Null or empty input returns an empty, non-null list.
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONArray jsa = new JSONArray(str_input);
                // A non-object element makes getJSONObject throw; the catch keeps the items added
                // so far, e.g. [{},"x"] yields one rule.
                for (int i = 0; i < jsa.length(); i++)
                    lstItemCheckConds.add(convStringToItem(jsa.getJSONObject(i)));
            } catch (JSONException e) {

            }
        }
        return lstItemCheckConds;
    }

    /**
     * Null on a new instance; convStringToItem always sets it to a non-null list.
     */
    @Expose
    @SerializedName("cond")
    private List<ItemCond> lstItemCond;

    @Expose
    @SerializedName("result")
    private String s_result;

    @Expose
    @SerializedName("msg")
    private String s_msg;

    public List<ItemCond> getCond() {
        return lstItemCond;
    }

    public String getMsg() {
        return s_msg;
    }

    public String getResult() {
        return s_result;
    }

    public void setCond(List<ItemCond> lstItemCond) {
        this.lstItemCond = lstItemCond;
    }

    public void setMsg(String s_msg) {
        this.s_msg = s_msg;
    }

    public void setResult(String s_result) {
        this.s_result = s_result;
    }

    /**
     * Returns null for empty input or text that is not a JSON object.
     */
    public static ItemCheckConds convStringToItem(String str_input) {
        ItemCheckConds itemCheckConds = null;
        if (!AppUtility.isEmptyString(str_input)) {
            try {
                JSONObject jo_input = new JSONObject(str_input);
                itemCheckConds = convStringToItem(jo_input);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemCheckConds;
    }
}
