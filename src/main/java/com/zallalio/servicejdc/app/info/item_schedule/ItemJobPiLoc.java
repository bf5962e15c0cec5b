/*
 * Converts location records between JSON and this serializable object, then hands a subset of
 * their fields to ItemJobPunchPiLoc. Two parsing paths exist: org.json strings or arrays, read
 * field by field with a has/isNull guard, and a streaming android.util.JsonReader. Both paths fill
 * the app-side fields (index order, job sn, route sn, sending flag) from caller arguments when the
 * JSON lacks them. The writers emit every JsonKey, so output from convItemToString or
 * convListToString reads back through the matching converter. resetItemJobPiLocListDefault
 * rewrites those app fields on an existing list in place.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every String field starts as "" and the index as -1, so a fresh instance never returns null from
 * its getters. A null passed to a setter is stored as is, though.
 */
public class ItemJobPiLoc implements Serializable {
    /**
     * Instances that were Java-serialized can only be read back while this value stays the same.
     * Changing it makes stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private static final String TAG = "ItemJobPiLoc";

    private String sJob_pi_list_sn = "";
    private String sPi_loc_name = "";
    private String sPi_loc_id = "";
    private String sPi_loc_type = "";
    private String sPi_loc_desc = "";
    private String sPi_loc_tag = "";
    private String sPi_loc_form_reply_id = "";
    private String sPi_loc_reply_dttm = "";
    private String sPi_loc_reply_user_sn = "";
    private String sPi_loc_reply_user_name = "";

    /**
     * This field shares the JSON round trip with the server fields but is not copied by
     * getItemJobPunchPiLoc.
     */
    private String sApp_status_report_desc = "";

    //Application Variable
    private int iApp_index_order = -1;
    /**
     * The converters fill this from the caller's app_job_sn when the JSON has no usable value, and
     * resetItemJobPiLocListDefault overwrites it.
     */
    private String sApp_job_sn = "";
    private String sApp_pi_route_sn = "";
    /**
     * Defaults to false. Every parser also falls back to false when the key is absent or null.
     */
    private boolean isApp_is_sending = false;

    //JSON Object Key Name
    public enum JsonKey {
        /**
         * Each constant's name() is the exact JSON key for reading and writing. Renaming a
         * constant changes the output format, and strings saved under the old key would then read
         * back with defaults.
         */
        job_pi_list_sn,
        pi_loc_name,
        pi_loc_id,
        pi_loc_type,
        pi_loc_desc,
        pi_loc_tag,
        pi_loc_form_reply_id,
        pi_loc_reply_dttm,
        pi_loc_reply_user_sn,
        pi_loc_reply_user_name,
        app_status_report_desc,
        app_index_order,
        app_job_sn,
        app_pi_route_sn,
        app_is_sending
    }
    /**
     * A null argument yields "{}". The int and boolean app fields are written as JSON number and
     * boolean, so convStringToItem can read them back with getInt and getBoolean.
     */
    public static String convItemToString(ItemJobPiLoc itemJobPiLoc) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(itemJobPiLoc != null) {
                jsonObject.put(JsonKey.job_pi_list_sn.name(), itemJobPiLoc.getJob_pi_list_sn());
                jsonObject.put(JsonKey.pi_loc_name.name(), itemJobPiLoc.getPi_loc_name());
                jsonObject.put(JsonKey.pi_loc_id.name(), itemJobPiLoc.getPi_loc_id());
                jsonObject.put(JsonKey.pi_loc_type.name(), itemJobPiLoc.getPi_loc_type());
                jsonObject.put(JsonKey.pi_loc_desc.name(), itemJobPiLoc.getPi_loc_desc());
                jsonObject.put(JsonKey.pi_loc_tag.name(), itemJobPiLoc.getPi_loc_tag());
                jsonObject.put(JsonKey.pi_loc_form_reply_id.name(), itemJobPiLoc.getPi_loc_form_reply_id());
                jsonObject.put(JsonKey.pi_loc_reply_dttm.name(), itemJobPiLoc.getPi_loc_reply_dttm());
                jsonObject.put(JsonKey.pi_loc_reply_user_sn.name(), itemJobPiLoc.getPi_loc_reply_user_sn());
                jsonObject.put(JsonKey.pi_loc_reply_user_name.name(), itemJobPiLoc.getPi_loc_reply_user_name());
                jsonObject.put(JsonKey.app_status_report_desc.name(), itemJobPiLoc.getApp_status_report_desc());

                jsonObject.put(JsonKey.app_index_order.name(), itemJobPiLoc.getApp_index_order());
                jsonObject.put(JsonKey.app_job_sn.name(), itemJobPiLoc.getApp_job_sn());
                jsonObject.put(JsonKey.app_pi_route_sn.name(), itemJobPiLoc.getApp_pi_route_sn());
                jsonObject.put(JsonKey.app_is_sending.name(), itemJobPiLoc.getApp_is_sending());
            }
        } catch (JSONException e) {
        }
        // If put throws, the catch leaves the keys written so far in the object, so the result can
        // hold only part of the fields.
        return jsonObject.toString();
    }
    /**
     * A null list gives an empty array. Each element is read through its getters, so the elements
     * themselves must be non-null.
     */
    public static JSONArray convListToJSONArray(List<ItemJobPiLoc> lstItem) {
        JSONArray jsonArray = new JSONArray();
        try {
            if(lstItem != null) {
                for(int i = 0; i < lstItem.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.job_pi_list_sn.name(), lstItem.get(i).getJob_pi_list_sn());
                    jsonObject.put(JsonKey.pi_loc_name.name(), lstItem.get(i).getPi_loc_name());
                    jsonObject.put(JsonKey.pi_loc_id.name(), lstItem.get(i).getPi_loc_id());
                    jsonObject.put(JsonKey.pi_loc_type.name(), lstItem.get(i).getPi_loc_type());
                    jsonObject.put(JsonKey.pi_loc_desc.name(), lstItem.get(i).getPi_loc_desc());
                    jsonObject.put(JsonKey.pi_loc_tag.name(), lstItem.get(i).getPi_loc_tag());
                    jsonObject.put(JsonKey.pi_loc_form_reply_id.name(), lstItem.get(i).getPi_loc_form_reply_id());
                    jsonObject.put(JsonKey.pi_loc_reply_dttm.name(), lstItem.get(i).getPi_loc_reply_dttm());
                    jsonObject.put(JsonKey.pi_loc_reply_user_sn.name(), lstItem.get(i).getPi_loc_reply_user_sn());
                    jsonObject.put(JsonKey.pi_loc_reply_user_name.name(), lstItem.get(i).getPi_loc_reply_user_name());
                    jsonObject.put(JsonKey.app_status_report_desc.name(), lstItem.get(i).getApp_status_report_desc());

                    jsonObject.put(JsonKey.app_index_order.name(), lstItem.get(i).getApp_index_order());
                    jsonObject.put(JsonKey.app_job_sn.name(), lstItem.get(i).getApp_job_sn());
                    jsonObject.put(JsonKey.app_pi_route_sn.name(), lstItem.get(i).getApp_pi_route_sn());
                    jsonObject.put(JsonKey.app_is_sending.name(), lstItem.get(i).getApp_is_sending());

                    // The array keeps list order. The index order is written as its own field, so
                    // array position and app_index_order can differ after a round trip.
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
        }
        return jsonArray;
    }
    /**
     * Example: a one-item list becomes a string like [{"job_pi_list_sn":"", ...
     * ,"app_is_sending":false}] with all fifteen keys present.
     */
    public static String convListToString(List<ItemJobPiLoc> lstItem) {
        return convListToJSONArray(lstItem).toString();
    }

    /**
     * Returns null for a null or empty string, and also when the text is not a JSON object; that
     * parse failure is logged. A key that is missing or JSON null falls back to "" for strings, -1
     * for the index, false for the flag and the caller's values for job and route sn.
     */
    public static ItemJobPiLoc convStringToItem(String jsonString, String app_job_sn, String app_pi_route_sn) {
        ItemJobPiLoc mItem = null;
        try {
            // Only the exact empty string is skipped here. A whitespace-only string reaches the
            // JSONObject constructor, which throws, and the method returns null.
            if(jsonString != null && ((!jsonString.equalsIgnoreCase("")))) {
                JSONObject jsonObject = new JSONObject(jsonString);
                // The item exists before any field is read. If a later getInt or getBoolean
                // throws, the partly filled item is still returned after the log line.
                mItem = new ItemJobPiLoc();
                mItem.setJob_pi_list_sn((jsonObject.has(JsonKey.job_pi_list_sn.name()) && (!jsonObject.isNull(JsonKey.job_pi_list_sn.name()))) ? jsonObject.getString(JsonKey.job_pi_list_sn.name()) : "");
                mItem.setPi_loc_name((jsonObject.has(JsonKey.pi_loc_name.name()) && (!jsonObject.isNull(JsonKey.pi_loc_name.name()))) ? jsonObject.getString(JsonKey.pi_loc_name.name()) : "");
                mItem.setPi_loc_id((jsonObject.has(JsonKey.pi_loc_id.name()) && (!jsonObject.isNull(JsonKey.pi_loc_id.name()))) ? jsonObject.getString(JsonKey.pi_loc_id.name()) : "");
                mItem.setPi_loc_type((jsonObject.has(JsonKey.pi_loc_type.name()) && (!jsonObject.isNull(JsonKey.pi_loc_type.name()))) ? jsonObject.getString(JsonKey.pi_loc_type.name()) : "");
                mItem.setPi_loc_desc((jsonObject.has(JsonKey.pi_loc_desc.name()) && (!jsonObject.isNull(JsonKey.pi_loc_desc.name()))) ? jsonObject.getString(JsonKey.pi_loc_desc.name()) : "");
                mItem.setPi_loc_tag((jsonObject.has(JsonKey.pi_loc_tag.name()) && (!jsonObject.isNull(JsonKey.pi_loc_tag.name()))) ? jsonObject.getString(JsonKey.pi_loc_tag.name()) : "");
                mItem.setPi_loc_form_reply_id((jsonObject.has(JsonKey.pi_loc_form_reply_id.name()) && (!jsonObject.isNull(JsonKey.pi_loc_form_reply_id.name()))) ? jsonObject.getString(JsonKey.pi_loc_form_reply_id.name()) : "");
                mItem.setPi_loc_reply_dttm((jsonObject.has(JsonKey.pi_loc_reply_dttm.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_dttm.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_dttm.name()) : "");
                mItem.setPi_loc_reply_user_sn((jsonObject.has(JsonKey.pi_loc_reply_user_sn.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_user_sn.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_user_sn.name()) : "");
                mItem.setPi_loc_reply_user_name((jsonObject.has(JsonKey.pi_loc_reply_user_name.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_user_name.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_user_name.name()) : "");
                mItem.setApp_status_report_desc((jsonObject.has(JsonKey.app_status_report_desc.name()) && (!jsonObject.isNull(JsonKey.app_status_report_desc.name()))) ? jsonObject.getString(JsonKey.app_status_report_desc.name()) : "");

                // -1 matches the field's own initializer, so "not given" reads the same whether
                // the object was parsed or built empty.
                mItem.setApp_index_order((jsonObject.has(JsonKey.app_index_order.name()) && (!jsonObject.isNull(JsonKey.app_index_order.name()))) ? jsonObject.getInt(JsonKey.app_index_order.name()) : -1);
                // A value stored in the JSON wins over the argument. Example: {"pi_loc_id":"A1"}
                // with app_job_sn "J9" gives pi_loc_id "A1", app_job_sn "J9", index -1 and sending
                // false.
                mItem.setApp_job_sn((jsonObject.has(JsonKey.app_job_sn.name()) && (!jsonObject.isNull(JsonKey.app_job_sn.name()))) ? jsonObject.getString(JsonKey.app_job_sn.name()) : app_job_sn);
                mItem.setApp_pi_route_sn((jsonObject.has(JsonKey.app_pi_route_sn.name()) && (!jsonObject.isNull(JsonKey.app_pi_route_sn.name()))) ? jsonObject.getString(JsonKey.app_pi_route_sn.name()) : app_pi_route_sn);
                mItem.setApp_is_sending((jsonObject.has(JsonKey.app_is_sending.name()) && (!jsonObject.isNull(JsonKey.app_is_sending.name()))) ? jsonObject.getBoolean(JsonKey.app_is_sending.name()) : false);

            }
        } catch(JSONException e) {
            // Only this converter logs. The list converters return whatever they built before the
            // exception, with no trace.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());
        }
        return mItem;
    }
    /**
     * Always returns a list, never null. A null or empty string, or text that is not a JSON array,
     * gives an empty list.
     */
    public static List<ItemJobPiLoc> convStringToList(String jsonString, String app_job_sn, String app_pi_route_sn) {
        List<ItemJobPiLoc> lstItem = new ArrayList<>();
        try {
            if(jsonString != null && ((!jsonString.equalsIgnoreCase("")))) {
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int i = 0; i < jsonArray.length(); i++) {
                    // If an element is not an object, getJSONObject throws and ends the loop.
                    // Items added before it stay in the result, so a failure partway through
                    // returns a shorter list.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemJobPiLoc mItem = new ItemJobPiLoc();
                    mItem.setJob_pi_list_sn((jsonObject.has(JsonKey.job_pi_list_sn.name()) && (!jsonObject.isNull(JsonKey.job_pi_list_sn.name()))) ? jsonObject.getString(JsonKey.job_pi_list_sn.name()) : "");
                    mItem.setPi_loc_name((jsonObject.has(JsonKey.pi_loc_name.name()) && (!jsonObject.isNull(JsonKey.pi_loc_name.name()))) ? jsonObject.getString(JsonKey.pi_loc_name.name()) : "");
                    mItem.setPi_loc_id((jsonObject.has(JsonKey.pi_loc_id.name()) && (!jsonObject.isNull(JsonKey.pi_loc_id.name()))) ? jsonObject.getString(JsonKey.pi_loc_id.name()) : "");
                    mItem.setPi_loc_type((jsonObject.has(JsonKey.pi_loc_type.name()) && (!jsonObject.isNull(JsonKey.pi_loc_type.name()))) ? jsonObject.getString(JsonKey.pi_loc_type.name()) : "");
                    mItem.setPi_loc_desc((jsonObject.has(JsonKey.pi_loc_desc.name()) && (!jsonObject.isNull(JsonKey.pi_loc_desc.name()))) ? jsonObject.getString(JsonKey.pi_loc_desc.name()) : "");
                    mItem.setPi_loc_tag((jsonObject.has(JsonKey.pi_loc_tag.name()) && (!jsonObject.isNull(JsonKey.pi_loc_tag.name()))) ? jsonObject.getString(JsonKey.pi_loc_tag.name()) : "");
                    mItem.setPi_loc_form_reply_id((jsonObject.has(JsonKey.pi_loc_form_reply_id.name()) && (!jsonObject.isNull(JsonKey.pi_loc_form_reply_id.name()))) ? jsonObject.getString(JsonKey.pi_loc_form_reply_id.name()) : "");
                    mItem.setPi_loc_reply_dttm((jsonObject.has(JsonKey.pi_loc_reply_dttm.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_dttm.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_dttm.name()) : "");
                    mItem.setPi_loc_reply_user_sn((jsonObject.has(JsonKey.pi_loc_reply_user_sn.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_user_sn.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_user_sn.name()) : "");
                    mItem.setPi_loc_reply_user_name((jsonObject.has(JsonKey.pi_loc_reply_user_name.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_user_name.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_user_name.name()) : "");
                    mItem.setApp_status_report_desc((jsonObject.has(JsonKey.app_status_report_desc.name()) && (!jsonObject.isNull(JsonKey.app_status_report_desc.name()))) ? jsonObject.getString(JsonKey.app_status_report_desc.name()) : "");

                    // The index is taken from the JSON only. Unlike the JsonReader overload, array
                    // position is not used when the key is missing.
                    mItem.setApp_index_order((jsonObject.has(JsonKey.app_index_order.name()) && (!jsonObject.isNull(JsonKey.app_index_order.name()))) ? jsonObject.getInt(JsonKey.app_index_order.name()) : -1);
                    mItem.setApp_job_sn((jsonObject.has(JsonKey.app_job_sn.name()) && (!jsonObject.isNull(JsonKey.app_job_sn.name()))) ? jsonObject.getString(JsonKey.app_job_sn.name()) : app_job_sn);
                    mItem.setApp_pi_route_sn((jsonObject.has(JsonKey.app_pi_route_sn.name()) && (!jsonObject.isNull(JsonKey.app_pi_route_sn.name()))) ? jsonObject.getString(JsonKey.app_pi_route_sn.name()) : app_pi_route_sn);
                    mItem.setApp_is_sending((jsonObject.has(JsonKey.app_is_sending.name()) && (!jsonObject.isNull(JsonKey.app_is_sending.name()))) ? jsonObject.getBoolean(JsonKey.app_is_sending.name()) : false);

                    // The item is added only after all its fields are set, so a failing field
                    // drops that whole element rather than adding a half-filled one.
                    lstItem.add(mItem);
                }
            }
        } catch(JSONException e) {
        }
        return lstItem;
    }
    /**
     * Same as the three-argument overload except that a missing or null app_job_sn or
     * app_pi_route_sn becomes "" instead of a caller value.
     */
    public static List<ItemJobPiLoc> convStringToList(String jsonString) {
        List<ItemJobPiLoc> lstItem = new ArrayList<>();
        try {
            if(jsonString != null && ((!jsonString.equalsIgnoreCase("")))) {
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemJobPiLoc mItem = new ItemJobPiLoc();
                    mItem.setJob_pi_list_sn((jsonObject.has(JsonKey.job_pi_list_sn.name()) && (!jsonObject.isNull(JsonKey.job_pi_list_sn.name()))) ? jsonObject.getString(JsonKey.job_pi_list_sn.name()) : "");
                    mItem.setPi_loc_name((jsonObject.has(JsonKey.pi_loc_name.name()) && (!jsonObject.isNull(JsonKey.pi_loc_name.name()))) ? jsonObject.getString(JsonKey.pi_loc_name.name()) : "");
                    mItem.setPi_loc_id((jsonObject.has(JsonKey.pi_loc_id.name()) && (!jsonObject.isNull(JsonKey.pi_loc_id.name()))) ? jsonObject.getString(JsonKey.pi_loc_id.name()) : "");
                    mItem.setPi_loc_type((jsonObject.has(JsonKey.pi_loc_type.name()) && (!jsonObject.isNull(JsonKey.pi_loc_type.name()))) ? jsonObject.getString(JsonKey.pi_loc_type.name()) : "");
                    mItem.setPi_loc_desc((jsonObject.has(JsonKey.pi_loc_desc.name()) && (!jsonObject.isNull(JsonKey.pi_loc_desc.name()))) ? jsonObject.getString(JsonKey.pi_loc_desc.name()) : "");
                    mItem.setPi_loc_tag((jsonObject.has(JsonKey.pi_loc_tag.name()) && (!jsonObject.isNull(JsonKey.pi_loc_tag.name()))) ? jsonObject.getString(JsonKey.pi_loc_tag.name()) : "");
                    mItem.setPi_loc_form_reply_id((jsonObject.has(JsonKey.pi_loc_form_reply_id.name()) && (!jsonObject.isNull(JsonKey.pi_loc_form_reply_id.name()))) ? jsonObject.getString(JsonKey.pi_loc_form_reply_id.name()) : "");
                    mItem.setPi_loc_reply_dttm((jsonObject.has(JsonKey.pi_loc_reply_dttm.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_dttm.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_dttm.name()) : "");
                    mItem.setPi_loc_reply_user_sn((jsonObject.has(JsonKey.pi_loc_reply_user_sn.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_user_sn.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_user_sn.name()) : "");
                    mItem.setPi_loc_reply_user_name((jsonObject.has(JsonKey.pi_loc_reply_user_name.name()) && (!jsonObject.isNull(JsonKey.pi_loc_reply_user_name.name()))) ? jsonObject.getString(JsonKey.pi_loc_reply_user_name.name()) : "");
                    mItem.setApp_status_report_desc((jsonObject.has(JsonKey.app_status_report_desc.name()) && (!jsonObject.isNull(JsonKey.app_status_report_desc.name()))) ? jsonObject.getString(JsonKey.app_status_report_desc.name()) : "");

                    mItem.setApp_index_order((jsonObject.has(JsonKey.app_index_order.name()) && (!jsonObject.isNull(JsonKey.app_index_order.name()))) ? jsonObject.getInt(JsonKey.app_index_order.name()) : -1);
                    // Defaults to "" here. Callers that need the job and route sn filled can call
                    // resetItemJobPiLocListDefault afterwards.
                    mItem.setApp_job_sn((jsonObject.has(JsonKey.app_job_sn.name()) && (!jsonObject.isNull(JsonKey.app_job_sn.name()))) ? jsonObject.getString(JsonKey.app_job_sn.name()) : "");
                    mItem.setApp_pi_route_sn((jsonObject.has(JsonKey.app_pi_route_sn.name()) && (!jsonObject.isNull(JsonKey.app_pi_route_sn.name()))) ? jsonObject.getString(JsonKey.app_pi_route_sn.name()) : "");
                    mItem.setApp_is_sending((jsonObject.has(JsonKey.app_is_sending.name()) && (!jsonObject.isNull(JsonKey.app_is_sending.name()))) ? jsonObject.getBoolean(JsonKey.app_is_sending.name()) : false);

                    lstItem.add(mItem);
                }
            }
        } catch(JSONException e) {
        }
        return lstItem;
    }

    /**
     * Copies six fields: list sn, location id, form reply id, reply time and reply user sn and
     * name. Name, type, desc, tag, status and all app fields are not carried over. A null argument
     * returns null.
     */
    public static ItemJobPunchPiLoc getItemJobPunchPiLoc(ItemJobPiLoc itemJobPiLoc) {
        if(itemJobPiLoc != null) {
            ItemJobPunchPiLoc mItem = new ItemJobPunchPiLoc();
            mItem.setJob_pi_list_sn(itemJobPiLoc.getJob_pi_list_sn());
            mItem.setPi_loc_id(itemJobPiLoc.getPi_loc_id());
            mItem.setPi_loc_form_reply_id(itemJobPiLoc.getPi_loc_form_reply_id());
            mItem.setPi_loc_reply_dttm(itemJobPiLoc.getPi_loc_reply_dttm());
            mItem.setPi_loc_reply_user_sn(itemJobPiLoc.getPi_loc_reply_user_sn());
            mItem.setPi_loc_reply_user_name(itemJobPiLoc.getPi_loc_reply_user_name());

            return mItem;
        }
        return null;
    }

    //JSON Reader to Object
    private static String getStringData(String dataString, String defaultString) {
        // Substitutes the default only for null. An empty string passes through unchanged, so ""
        // never becomes the caller's job or route sn.
        if(dataString == null) {
            return defaultString;
        } else {
            return dataString;
        }
    }
    /**
     * Reads an array whose elements are consumed with nextString. When isCheckData is true, an
     * empty array returns null instead of an empty JSONArray; otherwise the array is returned even
     * when empty.
     */
    private static JSONArray getStringJSONArray(JsonReader reader, boolean isCheckData) throws IOException {
        JSONArray jsonArray = new JSONArray();
        reader.beginArray();
        while (reader.hasNext()) {
            jsonArray.put(reader.nextString());
        }
        reader.endArray();

        return ((isCheckData) && (jsonArray.length() <= 0)) ? null : jsonArray;
    }
    /**
     * The reader must be positioned at the start of an object, and on return it sits just past
     * that object's end. An empty object {} returns null, because the item is created only when at
     * least one name follows beginObject.
     */
    public static ItemJobPiLoc readItemJobPiLocItem(JsonReader reader, String app_job_sn, String app_pi_route_sn, int index) throws IOException {
        ItemJobPiLoc mItem = null;

        reader.beginObject();
        if (reader.hasNext()) {
            mItem = new ItemJobPiLoc();
            // Example: for the third object of an array, index is 2 and app_index_order starts at
            // 2. An explicit app_index_order key read later in the loop overrides it.
            mItem.setApp_index_order(index);
            mItem.setApp_job_sn(app_job_sn);
            mItem.setApp_pi_route_sn(app_pi_route_sn);
        }

        // The item was created above whenever this loop runs at all, so mItem is non-null inside
        // it.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                // A JSON null keeps the value already set: "" for strings, or the caller's values.
                reader.nextNull();
                continue;
            }
            if (name.equals(JsonKey.job_pi_list_sn.name())) {
                mItem.setJob_pi_list_sn(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_name.name())) {
                mItem.setPi_loc_name(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_id.name())) {
                mItem.setPi_loc_id(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_type.name())) {
                mItem.setPi_loc_type(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_desc.name())) {
                mItem.setPi_loc_desc(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_tag.name())) {
                mItem.setPi_loc_tag(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_form_reply_id.name())) {
                mItem.setPi_loc_form_reply_id(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_reply_dttm.name())) {
                mItem.setPi_loc_reply_dttm(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_reply_user_sn.name())) {
                mItem.setPi_loc_reply_user_sn(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.pi_loc_reply_user_name.name())) {
                mItem.setPi_loc_reply_user_name(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.app_status_report_desc.name())) {
                mItem.setApp_status_report_desc(getStringData(reader.nextString(), ""));
            } else if (name.equals(JsonKey.app_index_order.name())) {
                // Read as a JSON number. A present app_index_order replaces the positional index
                // set before the loop.
                mItem.setApp_index_order(reader.nextInt());
            } else if (name.equals(JsonKey.app_job_sn.name())) {
                // A present string replaces the caller's value. A JSON null for this key is caught
                // earlier, so the caller's value set before the loop stays.
                mItem.setApp_job_sn(getStringData(reader.nextString(), app_job_sn));
            } else if (name.equals(JsonKey.app_pi_route_sn.name())) {
                mItem.setApp_pi_route_sn(getStringData(reader.nextString(), app_pi_route_sn));
            } else if (name.equals(JsonKey.app_is_sending.name())) {
                mItem.setApp_is_sending(reader.nextBoolean());
            } else {
                // Unknown keys, including nested objects or arrays, are skipped whole, so the next
                // nextName call stays aligned with the stream.
                reader.skipValue();
            }
        }
        // Consumes the closing brace so the enclosing array loop can move on to the next element.
        reader.endObject();

        return mItem;
    }
    /**
     * The reader must be positioned at a JSON array of objects. Unlike the string overloads, an
     * IOException or malformed token is thrown to the caller instead of giving an empty list.
     */
    public static List<ItemJobPiLoc> convStringToList(JsonReader reader, String app_job_sn, String app_pi_route_sn) throws IOException {
        List<ItemJobPiLoc> lstItem = new ArrayList<>();
        int iIndex = 0;
        reader.beginArray();
        while (reader.hasNext()) {
            // iIndex counts array elements, so the positions run 0, 1, 2... in stream order. An
            // empty {} element adds a null entry here and still uses up an index.
            lstItem.add(ItemJobPiLoc.readItemJobPiLocItem(reader, app_job_sn, app_pi_route_sn, iIndex));
            iIndex++;
        }
        reader.endArray();

        return lstItem;
    }
    /**
     * Mutates the given list's items and returns the same list reference; a null list returns
     * null. Example: a list of three gets indexes 0, 1 and 2, and all three share the given job
     * and route sn, replacing any parsed values.
     */
    public static List<ItemJobPiLoc> resetItemJobPiLocListDefault(List<ItemJobPiLoc> lstItem, String app_job_sn, String app_pi_route_sn) {
        if(lstItem != null) {
            for(int i = 0; i < lstItem.size(); i++) {
                // Indexes follow current list order. After items are sorted or removed, calling
                // this again renumbers them to match.
                lstItem.get(i).setApp_index_order(i);
                lstItem.get(i).setApp_job_sn(app_job_sn);
                lstItem.get(i).setApp_pi_route_sn(app_pi_route_sn);
            }
        }
        return lstItem;
    }
    // GET - SET Section ==============================================================================================================================================================================================================//
    public int getApp_index_order() {
        // -1 means no index was assigned; the parsers and the field initializer both use -1 for
        // that.
        return iApp_index_order;
    }
    public boolean getApp_is_sending() {
        return isApp_is_sending;
    }
    public String getApp_job_sn() {
        return sApp_job_sn;
    }
    public String getApp_pi_route_sn() {
        return sApp_pi_route_sn;
    }
    public String getApp_status_report_desc() {
        return sApp_status_report_desc;
    }

    public String getJob_pi_list_sn() {
        return sJob_pi_list_sn;
    }
    public String getPi_loc_desc() {
        return sPi_loc_desc;
    }
    public String getPi_loc_form_reply_id() {
        return sPi_loc_form_reply_id;
    }
    public String getPi_loc_id() {
        return sPi_loc_id;
    }
    public String getPi_loc_name() {
        return sPi_loc_name;
    }
    public String getPi_loc_reply_dttm() {
        return sPi_loc_reply_dttm;
    }
    public String getPi_loc_reply_user_name() {
        return sPi_loc_reply_user_name;
    }
    public String getPi_loc_reply_user_sn() {
        return sPi_loc_reply_user_sn;
    }
    public String getPi_loc_tag() {
        return sPi_loc_tag;
    }
    public String getPi_loc_type() {
        return sPi_loc_type;
    }
    /**
     * Setters store their argument as given, with no check for null or range. Any non-null
     * guarantee holds only as long as callers keep it.
     */
    public void setApp_index_order(int app_index_order) {
        iApp_index_order = app_index_order;
    }
    public void setApp_is_sending(boolean app_is_sending) {
        isApp_is_sending = app_is_sending;
    }
    /**
     * The JsonReader parser and resetItemJobPiLocListDefault set this directly from caller values,
     * so a null argument there ends up stored here.
     */
    public void setApp_job_sn(String app_job_sn) {
        sApp_job_sn = app_job_sn;
    }
    public void setApp_pi_route_sn(String app_pi_route_sn) {
        sApp_pi_route_sn = app_pi_route_sn;
    }
    public void setApp_status_report_desc(String app_status_report_desc) {
        sApp_status_report_desc = app_status_report_desc;
    }
    /**
     * This value is one of the six fields getItemJobPunchPiLoc copies.
     */
    public void setJob_pi_list_sn(String job_pi_list_sn) {
        sJob_pi_list_sn = job_pi_list_sn;
    }
    public void setPi_loc_desc(String pi_loc_desc) {
        sPi_loc_desc = pi_loc_desc;
    }
    public void setPi_loc_form_reply_id(String pi_loc_form_reply_id) {
        sPi_loc_form_reply_id = pi_loc_form_reply_id;
    }
    public void setPi_loc_id(String pi_loc_id) {
        sPi_loc_id = pi_loc_id;
    }
    public void setPi_loc_name(String pi_loc_name) {
        sPi_loc_name = pi_loc_name;
    }
    public void setPi_loc_reply_dttm(String pi_loc_reply_dttm) {
        sPi_loc_reply_dttm = pi_loc_reply_dttm;
    }
    public void setPi_loc_reply_user_name(String pi_loc_reply_user_name) {
        sPi_loc_reply_user_name = pi_loc_reply_user_name;
    }
    public void setPi_loc_reply_user_sn(String pi_loc_reply_user_sn) {
        sPi_loc_reply_user_sn = pi_loc_reply_user_sn;
    }
    public void setPi_loc_tag(String pi_loc_tag) {
        sPi_loc_tag = pi_loc_tag;
    }
    /**
     * Type, name, desc and tag are written and parsed like the other location fields but are not
     * copied by getItemJobPunchPiLoc.
     */
    public void setPi_loc_type(String pi_loc_type) {
        sPi_loc_type = pi_loc_type;
    }
}
