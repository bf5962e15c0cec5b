/*
 * Maps clock-reminder settings to and from JSON, carrying only a group time-zone offset and two
 * UTC time strings. AttendID, data_id, working_status and off_status never appear in the JSON, so
 * items built here keep the Java defaults, 0 or null. The JSON keys come from the JsonKey names,
 * which differ from the field names: working_time_utc travels as workin_time_utc and off_time_utc
 * as workoff_time_utc. Readers turn the time-zone number into a float that defaults to 0, and
 * missing times become empty strings. Each method catches JSONException.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendClockRemind implements Serializable {

    private final static String TAG = ItemAttendClockRemind.class.getSimpleName();
    private static final long serialVersionUID = 1l;

    private int AttendID;
    /**
     * Stored as a float; readers convert the JSON double through BigDecimal.valueOf before
     * narrowing it.
     */
    private float group_timezone;
    private String working_time_utc;
    private String off_time_utc;
    private String working_status;
    private String off_status;
    private int data_id;

    /**
     * Writes only the three mapped fields; a null item gives "{}".
     */
    public static String convItemToString (ItemAttendClockRemind item) {
        JSONObject obj = new JSONObject();
        try {
            if (item != null) {
                obj.put(JsonKey.group_timezone.name(), item.getGroup_timezone());
                obj.put(JsonKey.workin_time_utc.name(), item.getWorking_time_utc());
                obj.put(JsonKey.workoff_time_utc.name(), item.getOff_time_utc());
            }
        } catch (JSONException e) {

        }
        return obj.toString();
    }

    /**
     * Writes the same three keys per element; a failing put ends the loop and keeps the elements
     * already appended.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendClockRemind> list) {
        JSONArray jArray = new JSONArray();

        try {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put(JsonKey.group_timezone.name(), list.get(i).getGroup_timezone());
                    obj.put(JsonKey.workin_time_utc.name(), list.get(i).getWorking_time_utc());
                    obj.put(JsonKey.workoff_time_utc.name(), list.get(i).getOff_time_utc());
                    jArray.put(obj);

                }

            }
        } catch (JSONException e) {

        }
        return jArray;
    }
    public static String convListToString(List<ItemAttendClockRemind> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Returns null for null, empty or unparseable input, otherwise a new item with only the three
     * mapped fields set.
     */
    public static ItemAttendClockRemind convStringToItem(String string) {
        ItemAttendClockRemind item = null;
        JSONObject obj;

        if (string == null || string.equalsIgnoreCase(""))
            return item;

        try {
            obj = new JSONObject(string);
            item = new ItemAttendClockRemind();
            // BigDecimal.valueOf goes through the double's decimal string, so 5.5 arrives as 5.5f
            // and 5.75 as 5.75f; a missing or null key gives 0. A non-numeric value makes
            // getDouble throw, returning an item whose offset stays 0 and whose time fields stay
            // null.
            item.setGroup_timezone(obj.has(JsonKey.group_timezone.name()) && !obj.isNull(JsonKey.group_timezone.name()) ? BigDecimal.valueOf(obj.getDouble(JsonKey.group_timezone.name())).floatValue() : 0);
            item.setWorking_time_utc(obj.has(JsonKey.workin_time_utc.name()) && !obj.isNull(JsonKey.workin_time_utc.name()) ? obj.getString(JsonKey.workin_time_utc.name()) : "");
            item.setOff_time_utc(obj.has(JsonKey.workoff_time_utc.name()) && !obj.isNull(JsonKey.workoff_time_utc.name()) ? obj.getString(JsonKey.workoff_time_utc.name()) : "");

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return item;
    }

    /**
     * Null or empty input gives an empty list; a parse error returns the items read so far without
     * logging.
     */
    public static List<ItemAttendClockRemind> convStringToList(String string) {
        List<ItemAttendClockRemind> list = new ArrayList<ItemAttendClockRemind>();
        JSONArray jArray;
        JSONObject obj;

        if (string == null || string.equalsIgnoreCase(""))
            return list;

        try {
            jArray = new JSONArray(string);

            for (int i = 0; i < jArray.length(); i++) {
                obj = jArray.getJSONObject(i);
                ItemAttendClockRemind item = new ItemAttendClockRemind();
                item.setGroup_timezone(obj.has(JsonKey.group_timezone.name()) && !obj.isNull(JsonKey.group_timezone.name()) ? BigDecimal.valueOf(obj.getDouble(JsonKey.group_timezone.name())).floatValue() : 0);
                item.setWorking_time_utc(obj.has(JsonKey.workin_time_utc.name()) && !obj.isNull(JsonKey.workin_time_utc.name()) ? obj.getString(JsonKey.workin_time_utc.name()) : "");
                item.setOff_time_utc(obj.has(JsonKey.workoff_time_utc.name()) && !obj.isNull(JsonKey.workoff_time_utc.name()) ? obj.getString(JsonKey.workoff_time_utc.name()) : "");

                // Added only after all three fields are set, so an element that fails is not
                // included.
                list.add(item);
            }

        } catch (JSONException e) {
        }
        return list;
    }

    public int getAttendID() {
        return AttendID;
    }

    public int getData_id() {
        return data_id;
    }

    public float getGroup_timezone() {
        return group_timezone;
    }

    public String getOff_status() {
        return off_status;
    }

    public String getOff_time_utc() {
        return off_time_utc;
    }

    public String getWorking_status() {
        return working_status;
    }

    public String getWorking_time_utc() {
        return working_time_utc;
    }

    public void setAttendID(int attendID) {
        AttendID = attendID;
    }

    public void setData_id(int data_id) {
        this.data_id = data_id;
    }

    public void setGroup_timezone(float group_timezone) {
        this.group_timezone = group_timezone;
    }

    public void setOff_status(String off_status) {
        this.off_status = off_status;
    }

    public void setOff_time_utc(String off_time_utc) {
        this.off_time_utc = off_time_utc;
    }

    public void setWorking_status(String working_status) {
        this.working_status = working_status;
    }

    public void setWorking_time_utc(String working_time_utc) {
        this.working_time_utc = working_time_utc;
    }

    /**
     * These constant names are the wire keys and do not match the field names, so the working and
     * off times must always be read and written through these constants.
     */
    public enum JsonKey {
        group_timezone
        , workin_time_utc
        , workoff_time_utc
    }
}
