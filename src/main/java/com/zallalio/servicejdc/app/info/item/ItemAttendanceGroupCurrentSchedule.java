/*
 * Holds one attendance schedule record (ids, working date, working and off times, check-in and
 * check-out times, a nested group class and a punch date) and converts it to and from JSON text,
 * alone or in lists. The serialisers write each field under a JsonKey name and the parsers read
 * the same keys back, so both sides agree on the wire format. Parsers substitute 0 or "" for keys
 * that are absent or JSON null, and copy working_date into app_punch_date when that comes back
 * empty. JSON errors are caught and dropped, so callers get partial, empty or null results instead
 * of exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses Java serialization with a fixed version id, so writing an instance also requires its
 * group_class value to be serializable, or ObjectOutputStream throws NotSerializableException.
 */
public class ItemAttendanceGroupCurrentSchedule implements Serializable {
    private static final String TAG = ItemAttendanceGroupCurrentSchedule.class
            .getSimpleName();
    /**
     * Fixed at 1L; changing it makes streams written with the old value fail to deserialize into
     * this class.
     */
    private static final long serialVersionUID = 1L;

    private int data_id;
    private int group_id;
    private int class_id;
    /**
     * None of these strings is parsed or validated here; they stay null on a fresh instance, while
     * the JSON parsers set "" for any key that is missing.
     */
    private String working_date, working_time, off_time, checkin_time,
            checkout_time,app_punch_date;
    /**
     * Travels in JSON under the class_id key as a nested JSON string, not as an object and not as
     * the integer class_id field.
     */
    private ItemAttendanceGroupClass group_class;

    /**
     * Each constant's name() is used verbatim as a JSON key, so renaming a constant changes the
     * wire format; working_time and off_time travel under workin_time and workoff_time.
     */
    public enum JsonKey {
        data_id, group_id, class_id, working_date, workin_time, workoff_time, checkin_time, checkout_time, working_time, off_time ,app_punch_date
    }

    /**
     * A null item yields "{}". The integer class_id field is not written; the class_id key carries
     * the serialized group_class instead. If a put throws, the keys already added are still
     * returned.
     */
    public static String convItemToString(ItemAttendanceGroupCurrentSchedule item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                jsonObject.put(JsonKey.data_id.name(), item.getData_id());
                jsonObject.put(JsonKey.group_id.name(), item.getGroup_id());
                jsonObject.put(JsonKey.working_date.name(), item.getWorking_date());
                jsonObject.put(JsonKey.workin_time.name(), item.getWorking_time());
                jsonObject.put(JsonKey.workoff_time.name(), item.getOff_time());
                jsonObject.put(JsonKey.checkin_time.name(), item.getCheckin_time());
                jsonObject.put(JsonKey.checkout_time.name(), item.getCheckout_time());
                // The nested class is stored as quoted text, so readers must parse it a second
                // time, as convStringToItem does through
                // ItemAttendanceGroupClass.convStringToItem.
                jsonObject.put(JsonKey.class_id.name(),
                        ItemAttendanceGroupClass
                                .convItemToString(item.getGroup_class()));
                jsonObject.put(JsonKey.app_punch_date.name(),item.getApp_punch_date());
            } catch (JSONException e) {
            }
        }

        return jsonObject.toString();
    }

    /**
     * A null list yields an empty array. Builds one object per element with the same keys as
     * convItemToString. A JSONException ends the loop: objects already appended stay, and the one
     * being built and all later elements are dropped.
     */
    public static JSONArray convListToJSONArray(
            List<ItemAttendanceGroupCurrentSchedule> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.data_id.name(), list.get(i)
                            .getData_id());
                    jsonObject.put(JsonKey.group_id.name(), list.get(i)
                            .getGroup_id());
                    // This integer is replaced by the put under the same class_id key a few lines
                    // below, so the emitted object carries the nested class string there, matching
                    // convItemToString.
                    jsonObject.put(JsonKey.class_id.name(), list.get(i)
                            .getClass_id());
                    jsonObject.put(JsonKey.working_date.name(), list.get(i)
                            .getWorking_date());
                    jsonObject.put(JsonKey.workin_time.name(), list.get(i)
                            .getWorking_time());
                    jsonObject.put(JsonKey.workoff_time.name(), list.get(i)
                            .getOff_time());
                    jsonObject.put(JsonKey.checkin_time.name(), list.get(i)
                            .getCheckin_time());
                    jsonObject.put(JsonKey.checkout_time.name(), list.get(i)
                            .getCheckout_time());
                    jsonObject.put(JsonKey.class_id.name(),
                            ItemAttendanceGroupClass.convItemToString(list.get(i)
                                    .getGroup_class()));
                    jsonObject.put(JsonKey.app_punch_date.name(),list.get(i).getApp_punch_date());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    /**
     * A null list yields "[]", because convListToJSONArray returns an empty array for it.
     */
    public static String convListToString(
            List<ItemAttendanceGroupCurrentSchedule> list) {
        JSONArray jsonArray = convListToJSONArray(list);
        return jsonArray.toString();
    }

    /**
     * Returns null for null or "" input, and also for text that is not a JSON object, because the
     * exception fires before item is created. A type error after creation, such as a non-numeric
     * data_id, returns the partly filled item. The integer class_id field is never set and stays
     * 0.
     */
    public static ItemAttendanceGroupCurrentSchedule convStringToItem(
            String itemString) {
        ItemAttendanceGroupCurrentSchedule item = null;
        // Whitespace-only text passes this check, fails in the JSONObject constructor, and so also
        // ends with null.
        if (itemString != null && !itemString.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(itemString);
                item = new ItemAttendanceGroupCurrentSchedule();
                item.setData_id(jsonObject.has(JsonKey.data_id.name())
                        && !jsonObject.isNull(JsonKey.data_id.name()) ? jsonObject
                        .getInt(JsonKey.data_id.name()) : 0);
                item.setGroup_id(jsonObject.has(JsonKey.group_id.name())
                        && !jsonObject.isNull(JsonKey.group_id.name()) ? jsonObject
                        .getInt(JsonKey.group_id.name()) : 0);
                item.setWorking_date(jsonObject.has(JsonKey.working_date.name())
                        && !jsonObject.isNull(JsonKey.working_date.name()) ? jsonObject
                        .getString(JsonKey.working_date.name()) : "");
                item.setWorking_time(jsonObject.has(JsonKey.workin_time.name())
                        && !jsonObject.isNull(JsonKey.workin_time.name()) ? jsonObject
                        .getString(JsonKey.workin_time.name()) : "");
                item.setOff_time(jsonObject.has(JsonKey.workoff_time.name())
                        && !jsonObject.isNull(JsonKey.workoff_time.name()) ? jsonObject
                        .getString(JsonKey.workoff_time.name()) : "");
                item.setCheckin_time(jsonObject.has(JsonKey.checkin_time.name())
                        && !jsonObject.isNull(JsonKey.checkin_time.name()) ? jsonObject
                        .getString(JsonKey.checkin_time.name()) : "");
                item.setCheckout_time(jsonObject.has(JsonKey.checkout_time
                        .name()) && !jsonObject.isNull(JsonKey.checkout_time.name()) ? jsonObject
                        .getString(JsonKey.checkout_time.name()) : "");
                // When the key is missing, "" is passed on, so group_class becomes whatever the
                // nested parser returns for empty input.
                item.setGroup_class(ItemAttendanceGroupClass.convStringToItem(jsonObject
                        .has(JsonKey.class_id.name())
                        && !jsonObject.isNull(JsonKey.class_id.name()) ? jsonObject
                        .getString(JsonKey.class_id.name()) : ""));
                item.setApp_punch_date(jsonObject.has(JsonKey.app_punch_date.name())
                        && !jsonObject.isNull(JsonKey.app_punch_date.name())?jsonObject.getString(JsonKey.app_punch_date.name()):"");
                // Example: {"working_date":"D","app_punch_date":null} gives app_punch_date "" from
                // the line above, which this fallback then replaces with "D".
                if(AppUtility.isEmptyString(item.getApp_punch_date())){
                    item.setApp_punch_date(item.getWorking_date());
                }
            } catch (JSONException e) {
            }
        }
        return item;
    }

    /**
     * Returns an empty list, never null, for null, "" or text that is not a JSON array. Each
     * element is parsed with the same defaults as convStringToItem.
     */
    public static List<ItemAttendanceGroupCurrentSchedule> convStringToList(
            String listString) {
        List<ItemAttendanceGroupCurrentSchedule> items = new ArrayList<ItemAttendanceGroupCurrentSchedule>();
        if (listString != null && !listString.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(listString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not a JSON object throws here; the catch below ends the
                    // loop and keeps only the items added before it.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemAttendanceGroupCurrentSchedule item = new ItemAttendanceGroupCurrentSchedule();
                    item.setData_id(jsonObject.has(JsonKey.data_id.name())
                            && !jsonObject.isNull(JsonKey.data_id.name()) ? jsonObject
                            .getInt(JsonKey.data_id.name()) : 0);
                    item.setGroup_id(jsonObject.has(JsonKey.group_id.name())
                            && !jsonObject.isNull(JsonKey.group_id.name()) ? jsonObject
                            .getInt(JsonKey.group_id.name()) : 0);
                    item.setWorking_date(jsonObject
                            .has(JsonKey.working_date.name())
                            && !jsonObject
                            .isNull(JsonKey.working_date.name()) ? jsonObject
                            .getString(JsonKey.working_date.name()) : "");
                    item.setWorking_time(jsonObject
                            .has(JsonKey.workin_time.name())
                            && !jsonObject.isNull(JsonKey.workin_time.name()) ? jsonObject
                            .getString(JsonKey.workin_time.name()) : "");
                    item.setOff_time(jsonObject.has(JsonKey.workoff_time
                            .name()) && !jsonObject.isNull(JsonKey.workoff_time.name()) ? jsonObject
                            .getString(JsonKey.workoff_time.name()) : "");
                    item.setCheckin_time(jsonObject.has(JsonKey.checkin_time
                            .name()) && !jsonObject.isNull(JsonKey.checkin_time.name()) ? jsonObject
                            .getString(JsonKey.checkin_time.name()) : "");
                    item.setCheckout_time(jsonObject.has(JsonKey.checkout_time
                            .name()) && !jsonObject.isNull(JsonKey.checkout_time.name()) ? jsonObject
                            .getString(JsonKey.checkout_time.name()) : "");
                    item.setGroup_class(ItemAttendanceGroupClass.convStringToItem(jsonObject
                            .has(JsonKey.class_id.name())
                            && !jsonObject.isNull(JsonKey.class_id.name()) ? jsonObject
                            .getString(JsonKey.class_id.name()) : ""));
                    item.setApp_punch_date(jsonObject.has(JsonKey.app_punch_date.name())
                            && !jsonObject.isNull(JsonKey.app_punch_date.name())?jsonObject.getString(JsonKey.app_punch_date.name()):"");
                    // The same punch-date fallback as in convStringToItem is applied to each
                    // element before it is added.
                    if(AppUtility.isEmptyString(item.getApp_punch_date())){
                        item.setApp_punch_date(item.getWorking_date());
                    }
                    items.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return items;
    }

    public int getData_id() {
        return data_id;
    }

    public void setData_id(int data_id) {
        this.data_id = data_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getWorking_date() {
        return working_date;
    }

    public void setWorking_date(String working_date) {
        this.working_date = working_date;
    }

    public String getWorking_time() {
        return working_time;
    }

    public void setWorking_time(String working_time) {
        this.working_time = working_time;
    }

    public String getOff_time() {
        return off_time;
    }

    public void setOff_time(String off_time) {
        this.off_time = off_time;
    }

    public String getCheckin_time() {
        return checkin_time;
    }

    public void setCheckin_time(String checkin_time) {
        this.checkin_time = checkin_time;
    }

    public String getCheckout_time() {
        return checkout_time;
    }

    public void setCheckout_time(String checkout_time) {
        this.checkout_time = checkout_time;
    }

    /**
     * The JSON parsers never set this field, so parsed items report 0 unless a caller sets it.
     */
    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public ItemAttendanceGroupClass getGroup_class() {
        return group_class;
    }

    public void setGroup_class(ItemAttendanceGroupClass group_class) {
        this.group_class = group_class;
    }

    public String getApp_punch_date() {
        return app_punch_date;
    }

    public void setApp_punch_date(String app_punch_date) {
        this.app_punch_date = app_punch_date;
    }
}
