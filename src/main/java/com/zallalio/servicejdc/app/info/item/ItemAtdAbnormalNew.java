/*
 * Converts entries of five string fields (code, value, loc_type and two app_flag values) between
 * Java objects and org.json text. The writers differ: convItemToString writes all five fields,
 * while convListToJSONArray writes only code and value. The string readers read all five keys and
 * store an empty string for any key that is absent or null. As a result, a list written and read
 * back keeps code and value, and its other three fields come back empty. Names shared by writers
 * and readers come from JsonKey.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdAbnormalNew implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = ItemAtdAbnormalNew.class.getSimpleName();

    /**
     * Each constant's name() is the JSON field name used by the writers and readers below.
     */
    public enum JsonKey {
        code,
        value,
        loc_type,
        app_flag_remind_clock_time,
        app_flag_is_clock_in_out_approve,
        app_flag_now_attend_status,
    }

    /**
     * Writes the five stored fields into one object string. A null item gives "{}", and a field
     * holding null is left out, because put removes a key whose value is null.
     */
    public static String convItemToString(ItemAtdAbnormalNew item){

        JSONObject jsObjTmp = new JSONObject();
        try {
            if (null!=item) {

                jsObjTmp.put(JsonKey.code.name(), item.getCode());
                jsObjTmp.put(JsonKey.value.name(), item.getValue());
                jsObjTmp.put(JsonKey.app_flag_remind_clock_time.name(), item.getApp_flag_remind_clock_time());
                jsObjTmp.put(JsonKey.app_flag_now_attend_status.name(), item.getApp_flag_now_attend_status());
                jsObjTmp.put(JsonKey.loc_type.name(), item.getLoc_type());

            }

        } catch (JSONException e) {


        }
        return jsObjTmp.toString();

    }

    /**
     * Writes only code and value for each element, in list order. A null list gives an empty
     * array, and elements must be non-null because only JSONException is caught.
     */
    public static JSONArray convListToJSONArray(List<ItemAtdAbnormalNew> listItem){

        JSONArray jsonArray = new JSONArray();
        JSONObject jsObjTmp;
        try
        {
            if(null!=listItem)
            {
                for(int i=0; i<listItem.size(); i++)
                {
                    jsObjTmp = new JSONObject();

                    jsObjTmp.put(JsonKey.code.name(), 				listItem.get(i).getCode());
                    jsObjTmp.put(JsonKey.value.name(), 			listItem.get(i).getValue());
                    jsonArray.put(jsObjTmp);

                }
            }

        } catch (JSONException e) {


        }

        return jsonArray;
    }

    /**
     * String form of convListToJSONArray, so a null or empty list gives "[]".
     */
    public static String convListToString(List<ItemAtdAbnormalNew> listItem){

        JSONArray jsonArray = convListToJSONArray(listItem);

        return jsonArray.toString();

    }

    /**
     * Parses one object string; null, empty or unparsable text returns null. Example:
     * {"code":"A1","loc_type":null} gives code "A1" and "" for value, loc_type and both flags.
     */
    public static ItemAtdAbnormalNew convStringToItem(String jsArrItem){

        ItemAtdAbnormalNew itemAtdAbnormalNew = null;
        try {


            if (null!=jsArrItem && !jsArrItem.equalsIgnoreCase("")) {
                JSONObject jobj = new JSONObject(jsArrItem);
                itemAtdAbnormalNew = new ItemAtdAbnormalNew();

                // An absent key and an explicit JSON null both map to "", so getString is called
                // only for keys that hold a value.
                itemAtdAbnormalNew.setCode(jobj.has(JsonKey.code.name()) && !jobj.isNull(JsonKey.code.name()) ? jobj.getString(JsonKey.code.name()) : "");
                itemAtdAbnormalNew.setValue(jobj.has(JsonKey.value.name()) && !jobj.isNull(JsonKey.value.name()) ? jobj.getString(JsonKey.value.name()) : "");
                itemAtdAbnormalNew.setApp_flag_remind_clock_time(jobj.has(JsonKey.app_flag_remind_clock_time.name()) && !jobj.isNull(JsonKey.app_flag_remind_clock_time.name()) ? jobj.getString(JsonKey.app_flag_remind_clock_time.name()) : "");
                itemAtdAbnormalNew.setApp_flag_now_attend_status(jobj.has(JsonKey.app_flag_now_attend_status.name()) && !jobj.isNull(JsonKey.app_flag_now_attend_status.name()) ? jobj.getString(JsonKey.app_flag_now_attend_status.name()) : "");
                itemAtdAbnormalNew.setLoc_type(jobj.has(JsonKey.loc_type.name()) && !jobj.isNull(JsonKey.loc_type.name()) ? jobj.getString(JsonKey.loc_type.name()) : "");

            }
        } catch (JSONException e) {
            // Only the message is traced. The caller gets null when the text itself could not be
            // parsed.
            TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ e.getMessage());
        }
        return 	itemAtdAbnormalNew;
    }

    /**
     * Never returns null, and null or empty input gives an empty list. An element that is not an
     * object throws inside the loop, which stops it; the earlier items are kept and nothing is
     * traced.
     */
    public static List<ItemAtdAbnormalNew> convStringToList(String jsArrItem){


        List<ItemAtdAbnormalNew> listTmp = new ArrayList<ItemAtdAbnormalNew>();

        ItemAtdAbnormalNew itemAtdAbnormalNew;
        try {


            if (null!=jsArrItem && !jsArrItem.equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(jsArrItem);
                JSONObject jobj;

                for (int i = 0; i < jsonArray.length(); i++) {

                    jobj = jsonArray.getJSONObject(i);
                    itemAtdAbnormalNew = new ItemAtdAbnormalNew();

                    // All five keys are read even though convListToJSONArray writes two, so for
                    // its output the remaining three come back as "".
                    itemAtdAbnormalNew.setCode(jobj.has(JsonKey.code.name()) && !jobj.isNull(JsonKey.code.name()) ? jobj.getString(JsonKey.code.name()) : "");
                    itemAtdAbnormalNew.setValue(jobj.has(JsonKey.value.name()) && !jobj.isNull(JsonKey.value.name()) ? jobj.getString(JsonKey.value.name()) : "");
                    itemAtdAbnormalNew.setApp_flag_remind_clock_time(jobj.has(JsonKey.app_flag_remind_clock_time.name()) && !jobj.isNull(JsonKey.app_flag_remind_clock_time.name()) ? jobj.getString(JsonKey.app_flag_remind_clock_time.name()) : "");
                    itemAtdAbnormalNew.setApp_flag_now_attend_status(jobj.has(JsonKey.app_flag_now_attend_status.name()) && !jobj.isNull(JsonKey.app_flag_now_attend_status.name()) ? jobj.getString(JsonKey.app_flag_now_attend_status.name()) : "");
                    itemAtdAbnormalNew.setLoc_type(jobj.has(JsonKey.loc_type.name()) && !jobj.isNull(JsonKey.loc_type.name()) ? jobj.getString(JsonKey.loc_type.name()) : "");

                    listTmp.add(itemAtdAbnormalNew);
                }
            }
        } catch (JSONException e) {
        }
        return 	listTmp;
    }

    /**
     * These fields are null until set. Both string readers always set all five, using "" when a
     * key is absent or null.
     */
    private String code;
    private String value;
    private String app_flag_remind_clock_time;
    private String app_flag_now_attend_status;
    private String loc_type;


    public String getApp_flag_now_attend_status() {
        return app_flag_now_attend_status;
    }
    public String getApp_flag_remind_clock_time() {
        return app_flag_remind_clock_time;
    }
    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
    public void setApp_flag_now_attend_status(String app_flag_now_attend_status) {
        this.app_flag_now_attend_status = app_flag_now_attend_status;
    }
    public void setApp_flag_remind_clock_time(String app_flag_remind_clock_time) {
        this.app_flag_remind_clock_time = app_flag_remind_clock_time;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getLoc_type() {
        return loc_type;
    }
    public void setLoc_type(String loc_type) {
        this.loc_type = loc_type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
