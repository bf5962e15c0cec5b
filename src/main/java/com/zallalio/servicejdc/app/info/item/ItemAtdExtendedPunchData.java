/*
 * Holds two ints and five strings and converts them to and from JSON keyed by the JsonKey names.
 * convItemToJSONObject is the single writer, reused by convItemToString and convListToJSONArray,
 * and the private convJSONObjectToItem is the single reader behind convStringToItem and
 * convStringToList, so each field mapping lives in one place per direction. Missing or JSON-null
 * ints read back as 0 and strings as the empty string. Parse errors are dropped silently, with
 * nothing logged.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused","WeakerAccess"})
public class ItemAtdExtendedPunchData implements Serializable {
    // Java serialization compares this id when reading an object back, so changing it breaks
    // earlier serialized forms.
    private static final long serialVersionUID = 1L;

    public static final String SEGMENT_BREAK = "BREAK";
    public static final String SEGMENT_LEAVE = "LEAVE";

    // Each constant's name() is the JSON key for its field on both write and read.
    public enum JsonKey {
        work_sn,
        seq_no,
        segment_type,
        start_time,
        end_time,
        actual_start_time,
        actual_end_time
    }

    private int work_sn;
    private int seq_no;
    private String segment_type;
    private String start_time;
    private String end_time;
    private String actual_start_time;
    private String actual_end_time;

    // Returns a JSONObject so callers can nest it; a null item gives an empty object, and a null
    // string field is left out because org.json removes keys set to null.
    public static JSONObject convItemToJSONObject(ItemAtdExtendedPunchData item) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (item != null) {
                jsonObject.put(JsonKey.work_sn.name(), item.getWork_sn());
                jsonObject.put(JsonKey.seq_no.name(), item.getSeq_no());
                jsonObject.put(JsonKey.segment_type.name(), item.getSegment_type());
                jsonObject.put(JsonKey.start_time.name(), item.getStart_time());
                jsonObject.put(JsonKey.end_time.name(), item.getEnd_time());
                jsonObject.put(JsonKey.actual_start_time.name(), item.getActual_start_time());
                jsonObject.put(JsonKey.actual_end_time.name(), item.getActual_end_time());
            }
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    // Renders convItemToJSONObject's result, so a null item gives "{}".
    public static String convItemToString(ItemAtdExtendedPunchData item) {
        return convItemToJSONObject(item).toString();
    }

    // Sets defaults of 0 and "" and lets a JSONException from getInt reach the caller, whose catch
    // decides whether the item or the rest of the list is dropped.
    private static ItemAtdExtendedPunchData convJSONObjectToItem(JSONObject jsonObject) throws JSONException {
        ItemAtdExtendedPunchData item = new ItemAtdExtendedPunchData();
        item.setWork_sn(jsonObject.has(JsonKey.work_sn.name()) && !jsonObject.isNull(JsonKey.work_sn.name()) ? jsonObject.getInt(JsonKey.work_sn.name()) : 0);
        item.setSeq_no(jsonObject.has(JsonKey.seq_no.name()) && !jsonObject.isNull(JsonKey.seq_no.name()) ? jsonObject.getInt(JsonKey.seq_no.name()) : 0);
        item.setSegment_type(jsonObject.has(JsonKey.segment_type.name()) && !jsonObject.isNull(JsonKey.segment_type.name()) ? jsonObject.getString(JsonKey.segment_type.name()) : "");
        item.setStart_time(jsonObject.has(JsonKey.start_time.name()) && !jsonObject.isNull(JsonKey.start_time.name()) ? jsonObject.getString(JsonKey.start_time.name()) : "");
        item.setEnd_time(jsonObject.has(JsonKey.end_time.name()) && !jsonObject.isNull(JsonKey.end_time.name()) ? jsonObject.getString(JsonKey.end_time.name()) : "");
        item.setActual_start_time(jsonObject.has(JsonKey.actual_start_time.name()) && !jsonObject.isNull(JsonKey.actual_start_time.name()) ? jsonObject.getString(JsonKey.actual_start_time.name()) : "");
        item.setActual_end_time(jsonObject.has(JsonKey.actual_end_time.name()) && !jsonObject.isNull(JsonKey.actual_end_time.name()) ? jsonObject.getString(JsonKey.actual_end_time.name()) : "");
        return item;
    }

    // Needs no try block since convItemToJSONObject swallows its exceptions; a null element
    // becomes "{}" and a null list gives "[]".
    public static JSONArray convListToJSONArray(List<ItemAtdExtendedPunchData> listItem) {
        JSONArray jsonArray = new JSONArray();
        if (listItem != null) {
            for (ItemAtdExtendedPunchData item : listItem) {
                jsonArray.put(convItemToJSONObject(item));
            }
        }
        return jsonArray;
    }


    // item is assigned only after convJSONObjectToItem returns, so a field that fails to parse
    // (say "seq_no":"x") yields null rather than a half-filled item; null or empty text also gives
    // null.
    public static ItemAtdExtendedPunchData convStringToItem(String jsonString) {
        ItemAtdExtendedPunchData item = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                item = convJSONObjectToItem(jsonObject);
            } catch (JSONException ignored) {
            }
        }
        return item;
    }

    // Never null; for "[{\"seq_no\":2},{\"seq_no\":\"x\"}]" the second element throws, parsing
    // stops and the list holds one item with seq_no 2.
    public static List<ItemAtdExtendedPunchData> convStringToList(String jsonString) {
        List<ItemAtdExtendedPunchData> listItem = new ArrayList<>();
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    ItemAtdExtendedPunchData item = convJSONObjectToItem(jsonArray.getJSONObject(i));
                    listItem.add(item);
                }
            } catch (JSONException ignored) {
            }
        }
        return listItem;
    }

    public String getActual_end_time() {
        return actual_end_time;
    }

    public String getActual_start_time() {
        return actual_start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getSegment_type() {
        return segment_type;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public String getStart_time() {
        return start_time;
    }

    public int getWork_sn() {
        return work_sn;
    }

    public void setActual_end_time(String actual_end_time) {
        this.actual_end_time = actual_end_time;
    }

    public void setActual_start_time(String actual_start_time) {
        this.actual_start_time = actual_start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setSegment_type(String segment_type) {
        this.segment_type = segment_type;
    }

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setWork_sn(int work_sn) {
        this.work_sn = work_sn;
    }
}
