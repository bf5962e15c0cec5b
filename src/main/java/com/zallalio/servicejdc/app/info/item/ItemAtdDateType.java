/*
 * Holds two ints and three strings and converts one item or a list of them to and from JSON text
 * keyed by the JsonKey names. convItemToString and convListToJSONArray write each field under its
 * key, and convListToString only renders that array. convStringToItem and convStringToList parse
 * text, fill a fresh item per JSON object through the setters, and default a missing or JSON-null
 * int to 0 and a string to the empty string. All conversions are static and keep no state between
 * calls.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ItemAtdDateType implements Serializable {
    /**
     * Log tag; only convStringToItem uses it, when tracing a parse error.
     */
    private static final String TAG = ItemAtdDateType.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Each constant's name() is the literal JSON key on both write and read, so renaming one
     * changes the JSON format.
     */
    public enum JsonKey {group_sn, working_date, is_offday, holiday_type_sn, holiday_type_name }

    private int group_sn;
    private String working_date;
    private String is_offday;
    private int holiday_type_sn;
    private String holiday_type_name;

    /**
     * A null item gives "{}"; a swallowed JSONException leaves only the keys put before it.
     */
    public static String convItemToString(ItemAtdDateType item) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(item!=null) {
                jsonObject.put(JsonKey.group_sn.name(), item.getGroup_sn());
                jsonObject.put(JsonKey.working_date.name(), item.getWorking_date());
                // org.json drops a key whose value is null, so a null string field is omitted here
                // and reads back as "", turning null into empty over a round trip.
                jsonObject.put(JsonKey.is_offday.name(), item.getIs_offday());
                jsonObject.put(JsonKey.holiday_type_sn.name(), item.getHoliday_type_sn());
                jsonObject.put(JsonKey.holiday_type_name.name(), item.getHoliday_type_name());
            }
        } catch (JSONException ignored){
        }
        return jsonObject.toString();
    }

    /**
     * Keeps list order, and a null list gives "[]". If a put throws, the loop stops and the array
     * holds only the objects fully built before it.
     */
    public static JSONArray convListToJSONArray(List<ItemAtdDateType> myItemList) {
        JSONArray jsonArray = new JSONArray();
        if(myItemList != null) {
            try {
                for (int index = 0; index < myItemList.size(); index++) {

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.group_sn.name(), myItemList.get(index).getGroup_sn());
                    jsonObject.put(JsonKey.working_date.name(), myItemList.get(index).getWorking_date());
                    jsonObject.put(JsonKey.is_offday.name(), myItemList.get(index).getIs_offday());
                    jsonObject.put(JsonKey.holiday_type_sn.name(), myItemList.get(index).getHoliday_type_sn());
                    jsonObject.put(JsonKey.holiday_type_name.name(), myItemList.get(index).getHoliday_type_name());

                    jsonArray.put(jsonObject);
                }
            } catch (JSONException ignored) {
            }
        }
        return jsonArray;
    }

    public static String convListToString(List<ItemAtdDateType> myItemList ) {
        return convListToJSONArray(myItemList).toString();
    }

    /**
     * Null, empty or non-object text gives null; "{}" gives an item with both ints 0 and all
     * strings empty.
     */
    public static ItemAtdDateType convStringToItem(String jsonString) {
        ItemAtdDateType item = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("") ) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // The item exists before its fields are read, so if a getInt throws (say
                // "group_sn":"abc"), this item is returned with only the earlier fields set and
                // the rest at Java defaults, 0 or null.
                item = new ItemAtdDateType();

                    // Checking isNull as well as has sends an explicit JSON null to the default
                    // rather than into getInt.
                    item.setGroup_sn(jsonObject.has(JsonKey.group_sn.name()) && !jsonObject.isNull(JsonKey.group_sn.name()) ? jsonObject.getInt(JsonKey.group_sn.name()) : 0);
                    item.setWorking_date(jsonObject.has(JsonKey.working_date.name()) && !jsonObject.isNull(JsonKey.working_date.name()) ? jsonObject.getString(JsonKey.working_date.name()) : "");
                    item.setIs_offday(jsonObject.has(JsonKey.is_offday.name()) && !jsonObject.isNull(JsonKey.is_offday.name()) ? jsonObject.getString(JsonKey.is_offday.name()) : "");
                    item.setHoliday_type_sn(jsonObject.has(JsonKey.holiday_type_sn.name()) && !jsonObject.isNull(JsonKey.holiday_type_sn.name()) ? jsonObject.getInt(JsonKey.holiday_type_sn.name()) : 0);
                    item.setHoliday_type_name(jsonObject.has(JsonKey.holiday_type_name.name()) && !jsonObject.isNull(JsonKey.holiday_type_name.name()) ? jsonObject.getString(JsonKey.holiday_type_name.name()) : "");

            } catch (JSONException e) {
                // Only the message is traced, at verbose level; the method then returns item,
                // which is null if the text itself failed to parse.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Never returns null: null, empty or non-array text gives an empty list. A bad element ends
     * parsing but keeps earlier items, so "[{\"group_sn\":1},5]" yields one item with group_sn 1,
     * since 5 is not an object.
     */
    public static List<ItemAtdDateType> convStringToList(String jsonString ) {
        List<ItemAtdDateType> myItemList = new ArrayList<ItemAtdDateType>();
        if (jsonString != null && !jsonString.equalsIgnoreCase("") ) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    ItemAtdDateType item = new ItemAtdDateType();

                     item.setGroup_sn(jsonObject.has(JsonKey.group_sn.name()) && !jsonObject.isNull(JsonKey.group_sn.name()) ? jsonObject.getInt(JsonKey.group_sn.name()) : 0);
                    item.setWorking_date(jsonObject.has(JsonKey.working_date.name()) && !jsonObject.isNull(JsonKey.working_date.name()) ? jsonObject.getString(JsonKey.working_date.name()) : "");
                    item.setIs_offday(jsonObject.has(JsonKey.is_offday.name()) && !jsonObject.isNull(JsonKey.is_offday.name()) ? jsonObject.getString(JsonKey.is_offday.name()) : "");
                    item.setHoliday_type_sn(jsonObject.has(JsonKey.holiday_type_sn.name()) && !jsonObject.isNull(JsonKey.holiday_type_sn.name()) ? jsonObject.getInt(JsonKey.holiday_type_sn.name()) : 0);
                    item.setHoliday_type_name(jsonObject.has(JsonKey.holiday_type_name.name()) && !jsonObject.isNull(JsonKey.holiday_type_name.name()) ? jsonObject.getString(JsonKey.holiday_type_name.name()) : "");

                    myItemList.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return myItemList;
    }
    public int getGroup_sn() {
        return group_sn;
    }

    public String getHoliday_type_name() {
        return holiday_type_name;
    }

    public int getHoliday_type_sn() {
        return holiday_type_sn;
    }

    public String getIs_offday() {
        return is_offday;
    }

    public String getWorking_date() {
        return working_date;
    }

    public void setGroup_sn(int group_sn) {
        this.group_sn = group_sn;
    }

    public void setHoliday_type_name(String holiday_type_name) {
        this.holiday_type_name = holiday_type_name;
    }

    public void setHoliday_type_sn(int holiday_type_sn) {
        this.holiday_type_sn = holiday_type_sn;
    }

    public void setIs_offday(String is_offday) {
        this.is_offday = is_offday;
    }

    public void setWorking_date(String working_date) {
        this.working_date = working_date;
    }
}
