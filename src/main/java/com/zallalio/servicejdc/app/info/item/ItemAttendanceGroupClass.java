/*
 * Holds one attendance class, with its id, name, early and late limits and photo values for
 * check-in and check-out, and its rest-time list, and converts it to and from org.json text. Six
 * fields use JSON keys that differ from their names: the checkin_* fields are stored under
 * workin_* keys and the checkout_* fields under workoff_* keys. Rest times are embedded as a
 * string produced by ItemAttendanceRestTime.convListToString, not as a nested array, and are read
 * back with getString into ItemAttendanceRestTime.convStringToList. Every converter swallows
 * JSONException; only convStringToItem logs it, through TraceUtility.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendanceGroupClass implements Serializable {
    /**
     * Used as the log tag when convStringToItem reports a JSON error.
     */
    private static final String TAG = ItemAttendanceGroupClass.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private int class_id;
    private String class_name;
    /**
     * Stored under the JSON key workin_early_min; both readers set 0 when that key is absent or
     * JSON null, and checkin_late_min works the same way under workin_late_min.
     */
    private int checkin_early_min;
    private int checkin_late_min;
    private String checkin_photo;
    /**
     * Stored under workoff_early_min, with checkout_late_min under workoff_late_min, both
     * defaulting to 0 on read.
     */
    private int checkout_early_min;
    private int checkout_late_min;
    private String checkout_photo;
    /**
     * Held as a list here but carried in JSON as a single string value holding the list's own JSON
     * text.
     */
    private List<ItemAttendanceRestTime> rest_time;

    /**
     * Constant names are the written keys, so the writers and readers must both go through these
     * constants to stay in step; renaming one changes the key in all the text produced from then
     * on.
     */
    public enum JsonKey {
        class_id, class_name, workin_early_min, workin_late_min, workin_photo, workoff_early_min, workoff_late_min, workoff_photo, rest_time
    }

    /**
     * Returns "{}" for a null item; a null String field is put as null, which org.json treats as
     * removing the key, so readers later fill in an empty string.
     */
    public static String convItemToString(ItemAttendanceGroupClass item) {
        JSONObject json = new JSONObject();
        try {
            if (item != null) {
                json.put(JsonKey.class_id.name(), item.getClass_id());
                json.put(JsonKey.class_name.name(), item.getClass_name());
                json.put(JsonKey.workin_early_min.name(), item.getCheckin_early_min());
                json.put(JsonKey.workin_late_min.name(), item.getCheckin_late_min());
                json.put(JsonKey.workin_photo.name(), item.getCheckin_photo());
                json.put(JsonKey.workoff_early_min.name(), item.getCheckout_early_min());
                json.put(JsonKey.workoff_late_min.name(), item.getCheckout_late_min());
                json.put(JsonKey.workoff_photo.name(), item.getCheckout_photo());
                // The rest times become a quoted string value, for example "rest_time":"[...]", so
                // anything parsing this output as nested JSON must parse that string a second
                // time.
                json.put(JsonKey.rest_time.name(), ItemAttendanceRestTime.convListToString(item.getRest_time()));
            }
        } catch (JSONException jsonErr) {
        }
        return json.toString();
    }

    /**
     * A null list gives an empty array; a JSONException ends the loop, keeping only the classes
     * finished before the failing one.
     */
    public static JSONArray convListToJSONArray(List<ItemAttendanceGroupClass> items) {
        JSONArray json = new JSONArray();
        try {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(JsonKey.class_id.name(), items.get(i).getClass_id());
                    jsonObj.put(JsonKey.class_name.name(), items.get(i).getClass_name());
                    jsonObj.put(JsonKey.workin_early_min.name(), items.get(i).getCheckin_early_min());
                    jsonObj.put(JsonKey.workin_late_min.name(), items.get(i).getCheckin_late_min());
                    jsonObj.put(JsonKey.workin_photo.name(), items.get(i).getCheckin_photo());
                    jsonObj.put(JsonKey.workoff_early_min.name(), items.get(i).getCheckout_early_min());
                    jsonObj.put(JsonKey.workoff_late_min.name(), items.get(i).getCheckout_late_min());
                    jsonObj.put(JsonKey.workoff_photo.name(), items.get(i).getCheckout_photo());
                    jsonObj.put(JsonKey.rest_time.name(), ItemAttendanceRestTime.convListToString(items.get(i).getRest_time()));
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
    public static String convListToString(List<ItemAttendanceGroupClass> items) {
        JSONArray json = convListToJSONArray(items);
        return json.toString();
    }

    /**
     * On success the item is returned from inside the try; null or zero-length input falls through
     * and returns null.
     */
    public static ItemAttendanceGroupClass convStringToItem(String jsonString) {
        ItemAttendanceGroupClass item = null;
        try {
            if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                JSONObject json = new JSONObject(jsonString);
                item = new ItemAttendanceGroupClass();
                item.setClass_id(json.has(JsonKey.class_id.name()) && !json.isNull(JsonKey.class_id.name()) ? json.getInt(JsonKey.class_id.name()) : 0);
                item.setClass_name(json.has(JsonKey.class_name.name()) && !json.isNull(JsonKey.class_name.name()) ? json.getString(JsonKey.class_name.name()) : "");
                item.setCheckin_early_min(json.has(JsonKey.workin_early_min.name()) && !json.isNull(JsonKey.workin_early_min.name()) ? json.getInt(JsonKey.workin_early_min.name()) : 0);
                item.setCheckin_late_min(json.has(JsonKey.workin_late_min.name()) && !json.isNull(JsonKey.workin_late_min.name()) ? json.getInt(JsonKey.workin_late_min.name()) : 0);
                item.setCheckin_photo(json.has(JsonKey.workin_photo.name()) && !json.isNull(JsonKey.workin_photo.name()) ? json.getString(JsonKey.workin_photo.name()) : "");
                item.setCheckout_early_min(json.has(JsonKey.workoff_early_min.name()) && !json.isNull(JsonKey.workoff_early_min.name()) ? json.getInt(JsonKey.workoff_early_min.name()) : 0);
                item.setCheckout_late_min(json.has(JsonKey.workoff_late_min.name()) && !json.isNull(JsonKey.workoff_late_min.name()) ? json.getInt(JsonKey.workoff_late_min.name()) : 0);
                item.setCheckout_photo(json.has(JsonKey.workoff_photo.name()) && !json.isNull(JsonKey.workoff_photo.name()) ? json.getString(JsonKey.workoff_photo.name()) : "");
                // getString reads back the string the writers put; an absent or null key passes ""
                // on to the rest-time converter.
                item.setRest_time(ItemAttendanceRestTime.convStringToList(json.has(JsonKey.rest_time.name()) && !json.isNull(JsonKey.rest_time.name()) ? json.getString(JsonKey.rest_time.name()) : ""));
                return item;
            }
        } catch (JSONException jsonErr) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsonErr.getMessage());
            return item;
        }
        return null;
    }

    /**
     * Always returns a non-null list, empty for null or zero-length input, which is how
     * ItemAttendanceGroup ends up with an empty class list when its group_class key is missing.
     */
    public static List<ItemAttendanceGroupClass> convStringToList(String jsonString) {
        List<ItemAttendanceGroupClass> out = new ArrayList<ItemAttendanceGroupClass>();
        try {
            if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                // Text that is not a JSON array throws here, so the empty list is returned.
                JSONArray jsArray = new JSONArray(jsonString);
                ItemAttendanceGroupClass item = null;
                for (int i = 0; i < jsArray.length(); i++) {
                    JSONObject json = jsArray.getJSONObject(i);
                    item = new ItemAttendanceGroupClass();
                    item.setClass_id(json.has(JsonKey.class_id.name()) && !json.isNull(JsonKey.class_id.name()) ? json.getInt(JsonKey.class_id.name()) : 0);
                    item.setClass_name(json.has(JsonKey.class_name.name()) && !json.isNull(JsonKey.class_name.name()) ? json.getString(JsonKey.class_name.name()) : "");
                    item.setCheckin_early_min(json.has(JsonKey.workin_early_min.name()) && !json.isNull(JsonKey.workin_early_min.name()) ? json.getInt(JsonKey.workin_early_min.name()) : 0);
                    item.setCheckin_late_min(json.has(JsonKey.workin_late_min.name()) && !json.isNull(JsonKey.workin_late_min.name()) ? json.getInt(JsonKey.workin_late_min.name()) : 0);
                    item.setCheckin_photo(json.has(JsonKey.workin_photo.name()) && !json.isNull(JsonKey.workin_photo.name()) ? json.getString(JsonKey.workin_photo.name()) : "");
                    item.setCheckout_early_min(json.has(JsonKey.workoff_early_min.name()) && !json.isNull(JsonKey.workoff_early_min.name()) ? json.getInt(JsonKey.workoff_early_min.name()) : 0);
                    item.setCheckout_late_min(json.has(JsonKey.workoff_late_min.name()) && !json.isNull(JsonKey.workoff_late_min.name()) ? json.getInt(JsonKey.workoff_late_min.name()) : 0);
                    item.setCheckout_photo(json.has(JsonKey.workoff_photo.name()) && !json.isNull(JsonKey.workoff_photo.name()) ? json.getString(JsonKey.workoff_photo.name()) : "");
                    item.setRest_time(ItemAttendanceRestTime.convStringToList(json.has(JsonKey.rest_time.name()) && !json.isNull(JsonKey.rest_time.name()) ? json.getString(JsonKey.rest_time.name()) : ""));
                    out.add(item);
                    item = null;
                }
            }
        } catch (JSONException jsonErr) {
        }
        return out;
    }

    public int getCheckin_early_min() {
        return checkin_early_min;
    }

    public int getCheckin_late_min() {
        return checkin_late_min;
    }

    /**
     * Read from and written to the workin_photo key; readers default it to an empty string.
     */
    public String getCheckin_photo() {
        return checkin_photo;
    }

    public int getCheckout_early_min() {
        return checkout_early_min;
    }

    public int getCheckout_late_min() {
        return checkout_late_min;
    }

    public String getCheckout_photo() {
        return checkout_photo;
    }

    public int getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public List<ItemAttendanceRestTime> getRest_time() {
        return rest_time;
    }

    public void setCheckin_early_min(int checkin_early_min) {
        this.checkin_early_min = checkin_early_min;
    }

    public void setCheckin_late_min(int checkin_late_min) {
        this.checkin_late_min = checkin_late_min;
    }

    public void setCheckin_photo(String checkin_photo) {
        this.checkin_photo = checkin_photo;
    }

    public void setCheckout_early_min(int checkout_early_min) {
        this.checkout_early_min = checkout_early_min;
    }

    public void setCheckout_late_min(int checkout_late_min) {
        this.checkout_late_min = checkout_late_min;
    }

    public void setCheckout_photo(String checkout_photo) {
        this.checkout_photo = checkout_photo;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    /**
     * Keeps the given list reference, so changes the caller makes later show through in this class
     * and in the text the writers produce.
     */
    public void setRest_time(List<ItemAttendanceRestTime> rest_time) {
        this.rest_time = rest_time;
    }


}
