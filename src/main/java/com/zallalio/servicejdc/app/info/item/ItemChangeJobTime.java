/*
 * Carries nine string values and converts them to and from org.json text. Writing builds one
 * JSONObject per item, keyed by JsonKey constant names, and returns text for a single item or a
 * JSONArray for a list. Reading parses text back into a new item or list, and any key that is
 * missing or JSON null becomes "". Every field starts as "" and parsing assigns only "" or a
 * string, so a parsed item holds no null field unless a setter is later given null. The static
 * converters share no state.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemChangeJobTime implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * All fields default to "", so an item that is never filled still writes every key with an
     * empty string instead of dropping it.
     */
    private String strJob_sn = "";
    private String strHas_schedule = "";
    private String strIs_all_day_job = "";
    private String strJob_date_start = "";
    private String strJob_date_end = "";
    private String strJob_time_start = "";
    private String strJob_time_end = "";
    private String strJob_deadline = "";
    private String strChk_conflict = "";

    private static final String TAG = "ItemChangeJobTime";

    /**
     * The constant names are the JSON keys in both directions. A new field needs an entry here
     * plus a line in each of the four converters: convItemToString, convListToJSONArray,
     * convStringToItem and convStringToList.
     */
    public enum JsonKey {
        job_sn,
        has_schedule,
        is_all_day_job,
        job_date_start,
        job_date_end,
        job_time_start,
        job_time_end,
        job_deadline,
        chk_conflict
    }

    /**
     * Unlike the list path, this returns text directly, and a null item gives "{}". A field set to
     * null makes put drop that key, which convStringToItem later reads back as "". A JSONException
     * is swallowed, leaving only the keys written before it.
     */
    public static String convItemToString(ItemChangeJobTime item) {
        JSONObject jso = new JSONObject();
        if (item != null) {
            try {
                jso.put(JsonKey.job_sn.name(), item.getJob_sn());
                jso.put(JsonKey.has_schedule.name(), item.getHas_schedule());
                jso.put(JsonKey.is_all_day_job.name(), item.getIs_all_day_job());
                jso.put(JsonKey.job_date_start.name(), item.getJob_date_start());
                jso.put(JsonKey.job_date_end.name(), item.getJob_date_end());
                jso.put(JsonKey.job_time_start.name(), item.getJob_time_start());
                jso.put(JsonKey.job_time_end.name(), item.getJob_time_end());
                jso.put(JsonKey.job_deadline.name(), item.getJob_deadline());
                jso.put(JsonKey.chk_conflict.name(), item.getChk_conflict());
            } catch (JSONException e) {
            }
        }
        return jso.toString();
    }

    /**
     * Copies each element's nine values into a new child object and appends it, so elements must
     * be non-null. A null list yields an empty array. A JSONException ends the loop silently, so
     * the array holds only the children completed before it.
     */
    public static JSONArray convListToJSONArray(List<ItemChangeJobTime> lst) {
        JSONArray jsoArray = new JSONArray();
        if (lst != null) {
            try {
                for (int i = 0; i < lst.size(); i++) {
                    JSONObject jsoChild = new JSONObject();
                    jsoChild.put(JsonKey.job_sn.name(), lst.get(i).getJob_sn());
                    jsoChild.put(JsonKey.has_schedule.name(), lst.get(i).getHas_schedule());
                    jsoChild.put(JsonKey.is_all_day_job.name(), lst.get(i).getIs_all_day_job());
                    jsoChild.put(JsonKey.job_date_start.name(), lst.get(i).getJob_date_start());
                    jsoChild.put(JsonKey.job_date_end.name(), lst.get(i).getJob_date_end());
                    jsoChild.put(JsonKey.job_time_start.name(), lst.get(i).getJob_time_start());
                    jsoChild.put(JsonKey.job_time_end.name(), lst.get(i).getJob_time_end());
                    jsoChild.put(JsonKey.job_deadline.name(), lst.get(i).getJob_deadline());
                    jsoChild.put(JsonKey.chk_conflict.name(), lst.get(i).getChk_conflict());
                    jsoArray.put(jsoChild);
                }
            } catch (JSONException e) {
            }
        }
        return jsoArray;
    }

    /**
     * Example: a list of two default items gives a two-element array of objects whose nine keys
     * all map to "".
     */
    public static String convListToString(List<ItemChangeJobTime> lst) {
        return convListToJSONArray(lst).toString();
    }

    /**
     * Returns null for null or "" input, or for text that is not a JSON object, and a parse
     * failure is logged at verbose level. The item is created before its fields are read, so a
     * failure on a later field still returns the item with the earlier fields set. Example:
     * {"job_sn":"7","job_deadline":null} gives job_sn "7" and "" for the other eight, including
     * job_deadline.
     */
    public static ItemChangeJobTime convStringToItem(String strJSON) {
        ItemChangeJobTime itemParsed = null;
        if (!(strJSON == null || strJSON.equalsIgnoreCase(""))) {
            try {
                JSONObject jso = new JSONObject(strJSON);
                itemParsed = new ItemChangeJobTime();
                itemParsed.setJob_sn((jso.has(JsonKey.job_sn.name()) && !jso.isNull(JsonKey.job_sn.name())) ? jso.getString(JsonKey.job_sn.name()) : "");
                itemParsed.setHas_schedule((jso.has(JsonKey.has_schedule.name()) && !jso.isNull(JsonKey.has_schedule.name())) ? jso.getString(JsonKey.has_schedule.name()) : "");
                itemParsed.setIs_all_day_job((jso.has(JsonKey.is_all_day_job.name()) && !jso.isNull(JsonKey.is_all_day_job.name())) ? jso.getString(JsonKey.is_all_day_job.name()) : "");
                itemParsed.setJob_date_start((jso.has(JsonKey.job_date_start.name()) && !jso.isNull(JsonKey.job_date_start.name())) ? jso.getString(JsonKey.job_date_start.name()) : "");
                itemParsed.setJob_date_end((jso.has(JsonKey.job_date_end.name()) && !jso.isNull(JsonKey.job_date_end.name())) ? jso.getString(JsonKey.job_date_end.name()) : "");
                itemParsed.setJob_time_start((jso.has(JsonKey.job_time_start.name()) && !jso.isNull(JsonKey.job_time_start.name())) ? jso.getString(JsonKey.job_time_start.name()) : "");
                itemParsed.setJob_time_end((jso.has(JsonKey.job_time_end.name()) && !jso.isNull(JsonKey.job_time_end.name())) ? jso.getString(JsonKey.job_time_end.name()) : "");
                itemParsed.setJob_deadline((jso.has(JsonKey.job_deadline.name()) && !jso.isNull(JsonKey.job_deadline.name())) ? jso.getString(JsonKey.job_deadline.name()) : "");
                itemParsed.setChk_conflict((jso.has(JsonKey.chk_conflict.name()) && !jso.isNull(JsonKey.chk_conflict.name())) ? jso.getString(JsonKey.chk_conflict.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return itemParsed;
    }

    /**
     * Always returns a list, never null, and null, empty or malformed input gives an empty one.
     * Each array element must be an object. For [{"job_sn":"1"},5], getJSONObject(1) throws, the
     * exception is swallowed without logging, and the result holds only the first item.
     */
    public static List<ItemChangeJobTime> convStringToList(String strJSONList) {
        List<ItemChangeJobTime> itemListParsed = new ArrayList<>();
        if (!(strJSONList == null || strJSONList.equalsIgnoreCase(""))) {
            try {
                JSONArray dataJsonArr = new JSONArray(strJSONList);
                for (int i = 0; i < dataJsonArr.length(); i++) {
                    JSONObject jso = dataJsonArr.getJSONObject(i);
                    ItemChangeJobTime itemParsed = new ItemChangeJobTime();
                    itemParsed.setJob_sn((jso.has(JsonKey.job_sn.name()) && !jso.isNull(JsonKey.job_sn.name())) ? jso.getString(JsonKey.job_sn.name()) : "");
                    itemParsed.setHas_schedule((jso.has(JsonKey.has_schedule.name()) && !jso.isNull(JsonKey.has_schedule.name())) ? jso.getString(JsonKey.has_schedule.name()) : "");
                    itemParsed.setIs_all_day_job((jso.has(JsonKey.is_all_day_job.name()) && !jso.isNull(JsonKey.is_all_day_job.name())) ? jso.getString(JsonKey.is_all_day_job.name()) : "");
                    itemParsed.setJob_date_start((jso.has(JsonKey.job_date_start.name()) && !jso.isNull(JsonKey.job_date_start.name())) ? jso.getString(JsonKey.job_date_start.name()) : "");
                    itemParsed.setJob_date_end((jso.has(JsonKey.job_date_end.name()) && !jso.isNull(JsonKey.job_date_end.name())) ? jso.getString(JsonKey.job_date_end.name()) : "");
                    itemParsed.setJob_time_start((jso.has(JsonKey.job_time_start.name()) && !jso.isNull(JsonKey.job_time_start.name())) ? jso.getString(JsonKey.job_time_start.name()) : "");
                    itemParsed.setJob_time_end((jso.has(JsonKey.job_time_end.name()) && !jso.isNull(JsonKey.job_time_end.name())) ? jso.getString(JsonKey.job_time_end.name()) : "");
                    itemParsed.setJob_deadline((jso.has(JsonKey.job_deadline.name()) && !jso.isNull(JsonKey.job_deadline.name())) ? jso.getString(JsonKey.job_deadline.name()) : "");
                    itemParsed.setChk_conflict((jso.has(JsonKey.chk_conflict.name()) && !jso.isNull(JsonKey.chk_conflict.name())) ? jso.getString(JsonKey.chk_conflict.name()) : "");
                    itemListParsed.add(itemParsed);
                }
            } catch (JSONException e) {
            }
        }
        return itemListParsed;
    }

    /**
     * The accessors below store and return values exactly as given, with no trimming or format
     * check, so these strings reach the JSON unchanged.
     */
    public String getChk_conflict() {
        return this.strChk_conflict;
    }

    public String getHas_schedule() {
        return this.strHas_schedule;
    }

    public String getIs_all_day_job() {
        return this.strIs_all_day_job;
    }

    public String getJob_date_end() {
        return this.strJob_date_end;
    }

    public String getJob_date_start() {
        return this.strJob_date_start;
    }

    public String getJob_deadline() {
        return this.strJob_deadline;
    }

    public String getJob_sn() {
        return this.strJob_sn;
    }

    public String getJob_time_end() {
        return this.strJob_time_end;
    }

    public String getJob_time_start() {
        return this.strJob_time_start;
    }

    public void setChk_conflict(String str) {
        this.strChk_conflict = str;
    }

    public void setHas_schedule(String str) {
        this.strHas_schedule = str;
    }

    public void setIs_all_day_job(String str) {
        this.strIs_all_day_job = str;
    }

    public void setJob_date_end(String str) {
        this.strJob_date_end = str;
    }

    public void setJob_date_start(String str) {
        this.strJob_date_start = str;
    }

    public void setJob_deadline(String str) {
        this.strJob_deadline = str;
    }

    public void setJob_sn(String str) {
        this.strJob_sn = str;
    }

    public void setJob_time_end(String str) {
        this.strJob_time_end = str;
    }

    public void setJob_time_start(String str) {
        this.strJob_time_start = str;
    }
}
