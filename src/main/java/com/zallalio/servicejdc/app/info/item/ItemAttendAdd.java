/*
 * Converts attendance-entry records between Java objects and JSON text so they can be passed
 * around as strings and read back. Writers build one JSONObject per record, using the JsonKey
 * constant names as keys. They nest the abnormal-situation list through ItemAttendAbnormal and the
 * photo list through ItemAttendAddPhoto as JSON arrays. Readers reverse this and set any absent or
 * JSON-null text field to an empty string. Every conversion catches JSONException instead of
 * throwing it. Writers then return whatever they built so far. Readers return null, a partly
 * filled record, or the items read before the failure.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable holder whose fields are all strings except the two nested lists; the static methods
 * below are its only JSON mapping.
 */
public class ItemAttendAdd implements Serializable {

    /**
     * Log tag passed to TraceUtility when single-object parsing fails.
     */
    private final static String TAG = ItemAttendAdd.class.getSimpleName();
    private static final long serialVersionUID = 1l;
    private String attendance_date;
    private String work_dttm;
    private String work_loc_name;
    private String work_addr;
    private String work_addr_lat;
    private String work_addr_lng;
    /**
     * Filled from JSON through ItemAttendAbnormal.convStringToList and written back through its
     * convListToJSONArray.
     */
    private List<ItemAttendAbnormal> abnormal_situation;
    private String desc;
    /**
     * Filled through ItemAttendAddPhoto.convStringToList, which turns an empty string into an
     * empty list rather than null.
     */
    private List<ItemAttendAddPhoto> photos;
    private String data_id;
    private String group_id;
    private String class_id;
    private String time_zone;

    /**
     * Returns "{}" for a null item; otherwise each field goes under its JsonKey name, and the two
     * lists are nested as JSON arrays rather than as strings.
     */
    public static String convItemToString (ItemAttendAdd item) {
        JSONObject obj = new JSONObject();
        try {
            if (item != null) {
                obj.put(JsonKey.data_id.name(), item.getData_id());
                obj.put(JsonKey.group_id.name(), item.getGroup_id());
                obj.put(JsonKey.class_id.name(), item.getClass_id());
                obj.put(JsonKey.time_zone.name(), item.getTime_zone());
                obj.put(JsonKey.attendance_date.name(), item.getAttendance_date());
                obj.put(JsonKey.work_dttm.name(), item.getWork_dttm());
                obj.put(JsonKey.work_loc_name.name(), item.getWork_loc_name());
                obj.put(JsonKey.work_addr.name(), item.getWork_addr());
                obj.put(JsonKey.work_addr_lat.name(), item.getWork_addr_lat());
                obj.put(JsonKey.work_addr_lng.name(), item.getWork_addr_lng());
                obj.put(JsonKey.abnormal_situation.name(), ItemAttendAbnormal.convListToJSONArray(item.getAbnormal_situation()));
                obj.put(JsonKey.desc.name(), item.getDesc());
                obj.put(JsonKey.photos.name(), ItemAttendAddPhoto.convListToJSONArray(item.getPhotos()));
            }
        } catch (JSONException e) {

        }
        // If a put throws, the catch keeps the keys already added, so the returned string can hold
        // only some of the fields.
        return obj.toString();
    }

    /**
     * Builds one object per element with the same keys as convItemToString; a null list yields an
     * empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendAdd> list) {
        JSONArray jArray = new JSONArray();

        try {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put(JsonKey.data_id.name(), list.get(i).getData_id());
                    obj.put(JsonKey.group_id.name(), list.get(i).getGroup_id());
                    obj.put(JsonKey.class_id.name(), list.get(i).getClass_id());
                    obj.put(JsonKey.time_zone.name(), list.get(i).getTime_zone());
                    obj.put(JsonKey.attendance_date.name(), list.get(i).getAttendance_date());
                    obj.put(JsonKey.work_dttm.name(), list.get(i).getWork_dttm());
                    obj.put(JsonKey.work_loc_name.name(), list.get(i).getWork_loc_name());
                    obj.put(JsonKey.work_addr.name(), list.get(i).getWork_addr());
                    obj.put(JsonKey.work_addr_lat.name(), list.get(i).getWork_addr_lat());
                    obj.put(JsonKey.work_addr_lng.name(), list.get(i).getWork_addr_lng());
                    obj.put(JsonKey.abnormal_situation.name(), ItemAttendAbnormal.convListToJSONArray(list.get(i).getAbnormal_situation()));
                    obj.put(JsonKey.desc.name(), list.get(i).getDesc());
                    obj.put(JsonKey.photos.name(), ItemAttendAddPhoto.convListToJSONArray(list.get(i).getPhotos()));
                    // The object is appended only after all its puts succeed, so an element that
                    // fails part-way is left out, and the exception also ends the loop, dropping
                    // every later element.
                    jArray.put(obj);

                }

            }
        } catch (JSONException e) {

        }
        return jArray;
    }
    /**
     * String form of convListToJSONArray, e.g. "[]" for a null or empty list; convStringToList
     * reads this format back.
     */
    public static String convListToString(List<ItemAttendAdd> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Parses one JSON object string; returns null for null, empty or unparseable input, otherwise
     * a new item.
     */
    public static ItemAttendAdd convStringToItem(String string) {
        ItemAttendAdd item = null;
        JSONObject obj;

        // equalsIgnoreCase("") matches only the empty string, so whitespace-only input reaches the
        // parser and fails there, also giving null.
        if (string == null || string.equalsIgnoreCase(""))
            return item;

        try {
            obj = new JSONObject(string);
            // The item is created only after parsing succeeds, so a malformed string leaves it
            // null; a failure in a later getter instead returns an item with only the earlier
            // fields set.
            item = new ItemAttendAdd();
            // Every text field uses the same guard: a present, non-null key is read with
            // getString, anything else becomes "", so e.g. {"desc":null} sets desc to "" rather
            // than null.
            item.setData_id(obj.has(JsonKey.data_id.name()) && !obj.isNull(JsonKey.data_id.name()) ? obj.getString(JsonKey.data_id.name()) : "");
            item.setGroup_id(obj.has(JsonKey.group_id.name()) && !obj.isNull(JsonKey.group_id.name()) ? obj.getString(JsonKey.group_id.name()) : "");
            item.setClass_id(obj.has(JsonKey.class_id.name()) && !obj.isNull(JsonKey.class_id.name()) ? obj.getString(JsonKey.class_id.name()) : "");
            item.setTime_zone(obj.has(JsonKey.time_zone.name()) && !obj.isNull(JsonKey.time_zone.name()) ? obj.getString(JsonKey.time_zone.name()) : "");
            item.setAttendance_date(obj.has(JsonKey.attendance_date.name()) && !obj.isNull(JsonKey.attendance_date.name()) ? obj.getString(JsonKey.attendance_date.name()) : "");
            item.setWork_dttm(obj.has(JsonKey.work_dttm.name()) && !obj.isNull(JsonKey.work_dttm.name()) ? obj.getString(JsonKey.work_dttm.name()) : "");
            item.setWork_loc_name(obj.has(JsonKey.work_loc_name.name()) && !obj.isNull(JsonKey.work_loc_name.name()) ? obj.getString(JsonKey.work_loc_name.name()) : "");
            item.setWork_addr(obj.has(JsonKey.work_addr.name()) && !obj.isNull(JsonKey.work_addr.name()) ? obj.getString(JsonKey.work_addr.name()) : "");
            item.setWork_addr_lat(obj.has(JsonKey.work_addr_lat.name()) && !obj.isNull(JsonKey.work_addr_lat.name())? obj.getString(JsonKey.work_addr_lat.name()) : "");
            item.setWork_addr_lng(obj.has(JsonKey.work_addr_lng.name()) && !obj.isNull(JsonKey.work_addr_lng.name())? obj.getString(JsonKey.work_addr_lng.name()) : "");
            // The nested list is read as a string and handed to the element class's own list
            // parser; a missing or null key passes "" instead.
            item.setAbnormal_situation(ItemAttendAbnormal.convStringToList(obj.has(JsonKey.abnormal_situation.name()) && !obj.isNull(JsonKey.abnormal_situation.name()) ? obj.getString(JsonKey.abnormal_situation.name()) : ""));
            item.setDesc(obj.has(JsonKey.desc.name()) && !obj.isNull(JsonKey.desc.name()) ? obj.getString(JsonKey.desc.name()) : "");
            item.setPhotos(ItemAttendAddPhoto.convStringToList(obj.has(JsonKey.photos.name()) && !obj.isNull(JsonKey.photos.name()) ? obj.getString(JsonKey.photos.name()) : ""));
        } catch (JSONException e) {
            // Only the single-object reader logs its parse failure; convStringToList drops errors
            // silently.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return item;
    }

    /**
     * Parses a JSON array string using the same per-field rules as convStringToItem; null or empty
     * input gives an empty list, never null.
     */
    public static List<ItemAttendAdd> convStringToList(String string) {
        List<ItemAttendAdd> list = new ArrayList<ItemAttendAdd>();
        JSONArray jArray;
        JSONObject obj;

        if (string == null || string.equalsIgnoreCase(""))
            return list;

        try {
            // A string that is not a JSON array throws here, and the still-empty list is returned.
            jArray = new JSONArray(string);

            for (int i = 0; i < jArray.length(); i++) {
                // getJSONObject throws when an element is not an object, ending the loop with only
                // the earlier items kept.
                obj = jArray.getJSONObject(i);
                ItemAttendAdd item = new ItemAttendAdd();
                item.setData_id(obj.has(JsonKey.data_id.name()) && !obj.isNull(JsonKey.data_id.name()) ? obj.getString(JsonKey.data_id.name()) : "");
                item.setGroup_id(obj.has(JsonKey.group_id.name()) && !obj.isNull(JsonKey.group_id.name()) ? obj.getString(JsonKey.group_id.name()) : "");
                item.setClass_id(obj.has(JsonKey.class_id.name()) && !obj.isNull(JsonKey.class_id.name()) ? obj.getString(JsonKey.class_id.name()) : "");
                item.setTime_zone(obj.has(JsonKey.time_zone.name()) && !obj.isNull(JsonKey.time_zone.name()) ? obj.getString(JsonKey.time_zone.name()) : "");
                item.setAttendance_date(obj.has(JsonKey.attendance_date.name()) && !obj.isNull(JsonKey.attendance_date.name()) ? obj.getString(JsonKey.attendance_date.name()) : "");
                item.setWork_dttm(obj.has(JsonKey.work_dttm.name()) && !obj.isNull(JsonKey.work_dttm.name()) ? obj.getString(JsonKey.work_dttm.name()) : "");
                item.setWork_loc_name(obj.has(JsonKey.work_loc_name.name()) && !obj.isNull(JsonKey.work_loc_name.name()) ? obj.getString(JsonKey.work_loc_name.name()) : "");
                item.setWork_addr(obj.has(JsonKey.work_addr.name()) && !obj.isNull(JsonKey.work_addr.name()) ? obj.getString(JsonKey.work_addr.name()) : "");
                item.setWork_addr_lat(obj.has(JsonKey.work_addr_lat.name()) && !obj.isNull(JsonKey.work_addr_lat.name())? obj.getString(JsonKey.work_addr_lat.name()) : "");
                item.setWork_addr_lng(obj.has(JsonKey.work_addr_lng.name()) && !obj.isNull(JsonKey.work_addr_lng.name())? obj.getString(JsonKey.work_addr_lng.name()) : "");
                item.setAbnormal_situation(ItemAttendAbnormal.convStringToList(obj.has(JsonKey.abnormal_situation.name()) && !obj.isNull(JsonKey.abnormal_situation.name()) ? obj.getString(JsonKey.abnormal_situation.name()) : ""));
                item.setDesc(obj.has(JsonKey.desc.name()) && !obj.isNull(JsonKey.desc.name()) ? obj.getString(JsonKey.desc.name()) : "");
                item.setPhotos(ItemAttendAddPhoto.convStringToList(obj.has(JsonKey.photos.name()) && !obj.isNull(JsonKey.photos.name()) ? obj.getString(JsonKey.photos.name()) : ""));

                // Added only after all its fields are set, so an element that fails is not
                // included.
                list.add(item);
            }

        } catch (JSONException e) {
        }
        return list;
    }

    public List<ItemAttendAbnormal> getAbnormal_situation() {
        return abnormal_situation;
    }

    public String getAttendance_date() {
        return attendance_date;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getData_id() {
        return data_id;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroup_id() {
        return group_id;
    }

    public List<ItemAttendAddPhoto> getPhotos() {
        return photos;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public String getWork_addr() {
        return work_addr;
    }

    public String getWork_addr_lat() {
        return work_addr_lat;
    }

    public String getWork_addr_lng() {
        return work_addr_lng;
    }

    public String getWork_dttm() {
        return work_dttm;
    }

    public String getWork_loc_name() {
        return work_loc_name;
    }

    public void setAbnormal_situation(List<ItemAttendAbnormal> abnormal_situation) {
        this.abnormal_situation = abnormal_situation;
    }

    public void setAttendance_date(String attendance_date) {
        this.attendance_date = attendance_date;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setPhotos(List<ItemAttendAddPhoto> photos) {
        this.photos = photos;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public void setWork_addr(String work_addr) {
        this.work_addr = work_addr;
    }

    public void setWork_addr_lat(String work_addr_lat) {
        this.work_addr_lat = work_addr_lat;
    }

    public void setWork_addr_lng(String work_addr_lng) {
        this.work_addr_lng = work_addr_lng;
    }

    public void setWork_dttm(String work_dttm) {
        this.work_dttm = work_dttm;
    }

    public void setWork_loc_name(String work_loc_name) {
        this.work_loc_name = work_loc_name;
    }

    /**
     * Constant names are the literal JSON keys through name(), so renaming or removing a constant
     * changes the keys that both the writers and the readers use.
     */
    public enum JsonKey {
        data_id
        , group_id
        , class_id
        , attendance_date
        , time_zone
        , work_dttm
        , work_loc_name
        , work_addr
        , work_addr_lat
        , work_addr_lng
        , abnormal_situation
        , desc
        , photos
    }
}
