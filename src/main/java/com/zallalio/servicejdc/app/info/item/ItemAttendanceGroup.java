/*
 * Holds one attendance group's settings, with its location, class, current-schedule and work-data
 * lists, and converts it to and from org.json text. The writers read each field through its getter
 * and hand each nested list to that element type's own convListToJSONArray, so nested entries
 * become JSON arrays inside the group object. The readers go the other way: scalar fields fall
 * back to defaults when a key is absent or JSON null, and each nested value is read as text and
 * passed to the element type's convStringToList. Every converter swallows JSONException, so
 * callers get empty or partly filled results instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also goes through Java serialization, which writes the nested lists' elements along with the
 * group, so each element type must be Serializable too.
 */
public class ItemAttendanceGroup implements Serializable {
    private final static String TAG = ItemAttendanceGroup.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private int group_id;
    private String group_name;
    private String group_type;
    /**
     * Kept as a float so a fractional value such as 5.5 fits; both readers set 8 when the key is
     * absent or JSON null, not 0.
     */
    private float group_timezone;
    private String group_loc_in_check;
    private String group_loc_off_check;
    private List<ItemAttendanceGroupLoc> group_loc;
    private List<ItemAttendanceGroupClass> group_class;
    private List<ItemAttendanceGroupCurrentSchedule> current_schedule;
    private List<ItemAttendanceGroupWorkData> work_data;

    /**
     * Each constant's name() is the literal JSON key, so renaming a constant changes the written
     * keys and stops older text from being read back into that field.
     */
    public enum JsonKey {
        group_id, group_name, group_type, group_timezone, group_loc_in_check, group_loc_off_check, group_loc, group_class, current_schedule, work_data
    }

    /**
     * Returns "{}" for a null item; if a put throws, the keys written before it stay and the rest
     * are dropped. A null String field is put as null, which org.json treats as removing the key,
     * so a reader then sees it missing and substitutes an empty string.
     */
    public static String convItemToString(ItemAttendanceGroup item) {
        JSONObject json = new JSONObject();
        try {
            if (item != null) {
                json.put(JsonKey.group_id.name(), item.getGroup_id());
                json.put(JsonKey.group_name.name(), item.getGroup_name());
                json.put(JsonKey.group_type.name(), item.getGroup_type());
                json.put(JsonKey.group_timezone.name(), item.getGroup_timezone());
                json.put(JsonKey.group_loc_in_check.name(), item.getGroup_loc_in_check());
                json.put(JsonKey.group_loc_off_check.name(), item.getGroup_loc_off_check());
                // Each nested list goes in as a JSON array value built by its element type, not as
                // a quoted string, so the group stays one JSON tree.
                json.put(JsonKey.group_loc.name(), ItemAttendanceGroupLoc.convListToJSONArray(item.getGroup_loc()));
                json.put(JsonKey.group_class.name(), ItemAttendanceGroupClass.convListToJSONArray(item.getGroup_class()));
                json.put(JsonKey.current_schedule.name(), ItemAttendanceGroupCurrentSchedule.convListToJSONArray(item.getCurrent_schedule()));
                json.put(JsonKey.work_data.name(), ItemAttendanceGroupWorkData.convListToJSONArray(item.getWork_data()));
            }
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * Builds one object per group with the same keys as convItemToString; a null list gives an
     * empty array, and a JSONException ends the loop, keeping only the groups finished before the
     * failing one.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendanceGroup> items) {
        JSONArray json = new JSONArray();
        try {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(JsonKey.group_id.name(), items.get(i).getGroup_id());
                    jsonObj.put(JsonKey.group_name.name(), items.get(i).getGroup_name());
                    jsonObj.put(JsonKey.group_type.name(), items.get(i).getGroup_type());
                    jsonObj.put(JsonKey.group_timezone.name(), items.get(i).getGroup_timezone());
                    jsonObj.put(JsonKey.group_loc_in_check.name(), items.get(i).getGroup_loc_in_check());
                    jsonObj.put(JsonKey.group_loc_off_check.name(), items.get(i).getGroup_loc_off_check());
                    jsonObj.put(JsonKey.group_loc.name(), ItemAttendanceGroupLoc.convListToJSONArray(items.get(i).getGroup_loc()));
                    jsonObj.put(JsonKey.group_class.name(), ItemAttendanceGroupClass.convListToJSONArray(items.get(i).getGroup_class()));
                    jsonObj.put(JsonKey.current_schedule.name(), ItemAttendanceGroupCurrentSchedule.convListToJSONArray(items.get(i).getCurrent_schedule()));
                    jsonObj.put(JsonKey.work_data.name(), ItemAttendanceGroupWorkData.convListToJSONArray(items.get(i).getWork_data()));
                    json.put(jsonObj);
                }
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * A null or empty list gives the text "[]".
     */
    public static String convListToString(List<ItemAttendanceGroup> items) {
        JSONArray json = convListToJSONArray(items);
        return json.toString();
    }

    /**
     * Returns null for null or zero-length text or text that is not a JSON object; if a later
     * field read throws, the partly filled group is returned, with the remaining fields left at
     * Java defaults.
     */
    public static ItemAttendanceGroup convStringToItem(String jsonString) {
        ItemAttendanceGroup out = null;
        try {
            if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                JSONObject json = new JSONObject(jsonString);
                out = new ItemAttendanceGroup();
                out.setGroup_name(json.has(JsonKey.group_name.name()) && !json.isNull(JsonKey.group_name.name()) ? json.getString(JsonKey.group_name.name()) : "");
                out.setGroup_type(json.has(JsonKey.group_type.name()) && !json.isNull(JsonKey.group_type.name()) ? json.getString(JsonKey.group_type.name()) : "");
                out.setGroup_id(json.has(JsonKey.group_id.name()) && !json.isNull(JsonKey.group_id.name()) ? json.getInt(JsonKey.group_id.name()) : 0);
                // The value is read as a double, passed through BigDecimal.valueOf and narrowed
                // with floatValue, so "5.5" becomes 5.5f; a missing key gives 8f, and a
                // non-numeric value throws and leaves the later fields unset.
                out.setGroup_timezone(json.has(JsonKey.group_timezone.name()) && !json.isNull(JsonKey.group_timezone.name()) ? BigDecimal.valueOf(json.getDouble(JsonKey.group_timezone.name())).floatValue() : 8f);
                out.setGroup_loc_in_check(json.has(JsonKey.group_loc_in_check.name()) && !json.isNull(JsonKey.group_loc_in_check.name()) ? json.getString(JsonKey.group_loc_in_check.name()) : "");
                out.setGroup_loc_off_check(json.has(JsonKey.group_loc_off_check.name()) && !json.isNull(JsonKey.group_loc_off_check.name()) ? json.getString(JsonKey.group_loc_off_check.name()) : "");
                out.setGroup_loc(ItemAttendanceGroupLoc.convStringToList(json.has(JsonKey.group_loc.name()) && !json.isNull(JsonKey.group_loc.name()) ? json.getString(JsonKey.group_loc.name()) : ""));
                // An absent or null key passes "" on, which
                // ItemAttendanceGroupClass.convStringToList turns into an empty list rather than
                // null.
                out.setGroup_class(ItemAttendanceGroupClass.convStringToList(json.has(JsonKey.group_class.name()) && !json.isNull(JsonKey.group_class.name()) ? json.getString(JsonKey.group_class.name()) : ""));
                out.setCurrent_schedule(ItemAttendanceGroupCurrentSchedule.convStringToList(json.has(JsonKey.current_schedule.name()) && !json.isNull(JsonKey.current_schedule.name()) ? json.getString(JsonKey.current_schedule.name()) : ""));
                out.setWork_data(ItemAttendanceGroupWorkData.convStringToList(json.has(JsonKey.work_data.name()) && !json.isNull(JsonKey.work_data.name()) ? json.getString(JsonKey.work_data.name()) : ""));
            }
        } catch (JSONException jsonErr) {
        }
        return out;
    }

    /**
     * Always returns a non-null list: empty for null or zero-length input or text that is not a
     * JSON array, and on a failure part-way through it holds only the groups added before the bad
     * element.
     */
    public static List<ItemAttendanceGroup> convStringToList(String jsonString) {
        List<ItemAttendanceGroup> out = new ArrayList<ItemAttendanceGroup>();
        try {
            if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                JSONArray jsArray = new JSONArray(jsonString);
                ItemAttendanceGroup item = null;
                for (int i = 0; i < jsArray.length(); i++) {
                    // An element that is not a JSON object throws here and ends the loop.
                    JSONObject json = jsArray.getJSONObject(i);
                    item = new ItemAttendanceGroup();
                    item.setGroup_name(json.has(JsonKey.group_name.name()) && !json.isNull(JsonKey.group_name.name()) ? json.getString(JsonKey.group_name.name()) : "");
                    item.setGroup_type(json.has(JsonKey.group_type.name()) && !json.isNull(JsonKey.group_type.name()) ? json.getString(JsonKey.group_type.name()) : "");
                    item.setGroup_id(json.has(JsonKey.group_id.name()) && !json.isNull(JsonKey.group_id.name()) ? json.getInt(JsonKey.group_id.name()) : 0);
                    item.setGroup_timezone(json.has(JsonKey.group_timezone.name()) && !json.isNull(JsonKey.group_timezone.name()) ? BigDecimal.valueOf(json.getDouble(JsonKey.group_timezone.name())).floatValue() : 8f);
                    item.setGroup_loc_in_check(json.has(JsonKey.group_loc_in_check.name()) && !json.isNull(JsonKey.group_loc_in_check.name()) ? json.getString(JsonKey.group_loc_in_check.name()) : "");
                    item.setGroup_loc_off_check(json.has(JsonKey.group_loc_off_check.name()) && !json.isNull(JsonKey.group_loc_off_check.name()) ? json.getString(JsonKey.group_loc_off_check.name()) : "");
                    item.setGroup_loc(ItemAttendanceGroupLoc.convStringToList(json.has(JsonKey.group_loc.name()) && !json.isNull(JsonKey.group_loc.name()) ? json.getString(JsonKey.group_loc.name()) : ""));
                    item.setGroup_class(ItemAttendanceGroupClass.convStringToList(json.has(JsonKey.group_class.name()) && !json.isNull(JsonKey.group_class.name()) ? json.getString(JsonKey.group_class.name()) : ""));
                    item.setCurrent_schedule(ItemAttendanceGroupCurrentSchedule.convStringToList(json.has(JsonKey.current_schedule.name()) && !json.isNull(JsonKey.current_schedule.name()) ? json.getString(JsonKey.current_schedule.name()) : ""));
                    item.setWork_data(ItemAttendanceGroupWorkData.convStringToList(json.has(JsonKey.work_data.name()) && !json.isNull(JsonKey.work_data.name()) ? json.getString(JsonKey.work_data.name()) : ""));
                    out.add(item);
                    item = null;
                }
            }
        } catch (JSONException jsonErr) {
        }
        return out;
    }

    public List<ItemAttendanceGroupCurrentSchedule> getCurrent_schedule() {
        return current_schedule;
    }

    public List<ItemAttendanceGroupClass> getGroup_class() {
        return group_class;
    }

    public int getGroup_id() {
        return group_id;
    }

    public List<ItemAttendanceGroupLoc> getGroup_loc() {
        return group_loc;
    }

    public String getGroup_loc_in_check() {
        return group_loc_in_check;
    }

    public String getGroup_loc_off_check() {
        return group_loc_off_check;
    }

    public String getGroup_name() {
        return group_name;
    }

    /**
     * Groups built by the readers without a timezone report 8, while a freshly constructed
     * instance reports 0 until this is set.
     */
    public float getGroup_timezone() {
        return group_timezone;
    }

    public String getGroup_type() {
        return group_type;
    }

    public List<ItemAttendanceGroupWorkData> getWork_data() {
        return work_data;
    }

    /**
     * Each list setter keeps the reference it is given, so later changes by the caller show
     * through in this group and in what the writers emit.
     */
    public void setCurrent_schedule(List<ItemAttendanceGroupCurrentSchedule> current_schedule) {
        this.current_schedule = current_schedule;
    }

    public void setGroup_class(List<ItemAttendanceGroupClass> group_class) {
        this.group_class = group_class;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public void setGroup_loc(List<ItemAttendanceGroupLoc> group_loc) {
        this.group_loc = group_loc;
    }

    public void setGroup_loc_in_check(String group_loc_in_check) {
        this.group_loc_in_check = group_loc_in_check;
    }

    public void setGroup_loc_off_check(String group_loc_off_check) {
        this.group_loc_off_check = group_loc_off_check;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroup_timezone(float group_timezone) {
        this.group_timezone = group_timezone;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public void setWork_data(List<ItemAttendanceGroupWorkData> work_data) {
        this.work_data = work_data;
    }


}
