/*
 * Holds the query window and user filter for shift maintenance as four strings, overriding the
 * start and end accessors of ItemQryDuringDate so those values live in this class's own fields.
 * Conversion is hand-written with org.json, using the JsonKey constant names as keys. Writing goes
 * through convItemToString or convListToJSONArray, which convListToString wraps; reading goes
 * through convStringToItem or convStringToList. Each read turns an absent or JSON null key into an
 * empty string, matching the field defaults.
 */
package com.zallalio.servicejdc.app.info.item_atd.model;

import com.zallalio.servicejdc.app.info.item.ItemQryDuringDate;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemQryShiftMaintain extends ItemQryDuringDate {
	private static final long serialVersionUID = 1;
	private static final String TAG = "ItemQryShiftMaintain";
    //--------------------------------------------欄位宣告 start--------------------------------------------------
    private String strQry_dttm_start = "";
    private String strQry_dttm_end = "";
    private String strApp_user_name = "";
    private String strQry_user_sn = "";

    /**
     * The constant names are the wire keys, so renaming a constant changes the JSON format for
     * every method below.
     */
    public enum JsonKey {
        qry_dttm_start,
        qry_dttm_end,
        app_user_name,
        qry_user_sn
    }

    //===Conversion Stuff===
    public static String convItemToString(ItemQryShiftMaintain item) {
        JSONObject jsonObj = new JSONObject();
        // A null item gives the empty object "{}" rather than null.
        if (item == null) return jsonObj.toString();
        try {
            // org.json drops the key when the value is null, so a field set to null is omitted and
            // reads back as "".
            jsonObj.put(JsonKey.qry_dttm_start.name(), item.getQry_dttm_start());
            jsonObj.put(JsonKey.qry_dttm_end.name(), item.getQry_dttm_end());
            jsonObj.put(JsonKey.app_user_name.name(), item.getApp_user_name());
            jsonObj.put(JsonKey.qry_user_sn.name(), item.getQry_user_sn());
        } catch (JSONException e) {
        }
        return jsonObj.toString();

    }

    public static JSONArray convListToJSONArray(List<ItemQryShiftMaintain> list) {
        JSONArray jsonArray = new JSONArray();
        if (list == null) return jsonArray;
        int size = list.size();
        JSONObject jsonObj = null;
        try {
            // One object is built per element and appended in list order; a JSONException leaves
            // the loop, so the array keeps only the elements already added.
            for (int i = 0; i < size; i++) {
                jsonObj = new JSONObject();
                jsonObj.put(JsonKey.qry_dttm_start.name(), list.get(i).getQry_dttm_start());
                jsonObj.put(JsonKey.qry_dttm_end.name(), list.get(i).getQry_dttm_end());
                jsonObj.put(JsonKey.app_user_name.name(), list.get(i).getApp_user_name());
                jsonObj.put(JsonKey.qry_user_sn.name(), list.get(i).getQry_user_sn());
                jsonArray.put(jsonObj);
            }
        } catch (JSONException e) {
        }


        return jsonArray;
    }

    public static String convListToString(List<ItemQryShiftMaintain> list) {
        JSONArray jsonArray = ItemQryShiftMaintain.convListToJSONArray(list);
        return jsonArray.toString();
    }

    public static ItemQryShiftMaintain convStringToItem(String jsonValue) {
        ItemQryShiftMaintain item = null;
        // Null or empty input yields null, not an empty item.
        if (jsonValue == null) return item;
        if (jsonValue.equalsIgnoreCase("")) return item;

        try {
            // Text that is not a JSON object throws here, before item is created, so the method
            // logs the message and returns null.
            JSONObject jsonObj = new JSONObject(jsonValue);

            item = new ItemQryShiftMaintain();
            // getString converts non-string values to text, so {"qry_user_sn":12} sets the field
            // to "12"; a missing key or JSON null gives "".
            item.setQry_dttm_start(jsonObj.has(JsonKey.qry_dttm_start.name()) && !jsonObj.isNull(JsonKey.qry_dttm_start.name()) ? jsonObj.getString(JsonKey.qry_dttm_start.name()) : "");
            item.setQry_dttm_end(jsonObj.has(JsonKey.qry_dttm_end.name()) && !jsonObj.isNull(JsonKey.qry_dttm_end.name()) ? jsonObj.getString(JsonKey.qry_dttm_end.name()) : "");
            item.setApp_user_name(jsonObj.has(JsonKey.app_user_name.name()) && !jsonObj.isNull(JsonKey.app_user_name.name()) ? jsonObj.getString(JsonKey.app_user_name.name()) : "");
            item.setQry_user_sn(jsonObj.has(JsonKey.qry_user_sn.name()) && !jsonObj.isNull(JsonKey.qry_user_sn.name()) ? jsonObj.getString(JsonKey.qry_user_sn.name()) : "");

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return item;
    }

    public static List<ItemQryShiftMaintain> convStringToList(String jsonValue) {
        // Null or empty input returns an empty list rather than null.
        List<ItemQryShiftMaintain> list = new ArrayList<>();
        if (jsonValue == null) return list;
        if (jsonValue.equalsIgnoreCase("")) return list;
        JSONArray resultArray = null;
        try {
            // Bad JSON returns the empty list; if an element is not an object, getJSONObject
            // throws and the list keeps only the items before it, so [{...},5] yields one item.
            resultArray = new JSONArray(jsonValue);
            JSONObject jsonObj = null;
            ItemQryShiftMaintain item = null;
            int arrayLength = resultArray.length();
            for (int i = 0; i < arrayLength; i++) {
                jsonObj = resultArray.getJSONObject(i);
                item = new ItemQryShiftMaintain();
                item.setQry_dttm_start(jsonObj.has(JsonKey.qry_dttm_start.name()) && !jsonObj.isNull(JsonKey.qry_dttm_start.name()) ? jsonObj.getString(JsonKey.qry_dttm_start.name()) : "");
                item.setQry_dttm_end(jsonObj.has(JsonKey.qry_dttm_end.name()) && !jsonObj.isNull(JsonKey.qry_dttm_end.name()) ? jsonObj.getString(JsonKey.qry_dttm_end.name()) : "");
                item.setApp_user_name(jsonObj.has(JsonKey.app_user_name.name()) && !jsonObj.isNull(JsonKey.app_user_name.name()) ? jsonObj.getString(JsonKey.app_user_name.name()) : "");
                item.setQry_user_sn(jsonObj.has(JsonKey.qry_user_sn.name()) && !jsonObj.isNull(JsonKey.qry_user_sn.name()) ? jsonObj.getString(JsonKey.qry_user_sn.name()) : "");
                list.add(item);
            }
        } catch (JSONException e) {
        }
        return list;
    }

    //=== Override ===
    @Override
    public String getQry_dttm_start() {
        return strQry_dttm_start;
    }

    @Override
    public void setQry_dttm_start(String strQry_dttm_start) {
        this.strQry_dttm_start = strQry_dttm_start;
    }

    @Override
    public String getQry_dttm_end() {
        return strQry_dttm_end;
    }

    @Override
    public void setQry_dttm_end(String strQry_dttm_end) {
        this.strQry_dttm_end = strQry_dttm_end;
    }

    public String getApp_user_name() {
        return strApp_user_name;
    }

    public void setApp_user_name(String strApp_user_name) {
        this.strApp_user_name = strApp_user_name;
    }

    public String getQry_user_sn() {
        return strQry_user_sn;
    }

    public void setQry_user_sn(String strQry_user_sn) {
        this.strQry_user_sn = strQry_user_sn;
    }
}
