/*
 * Holds a sort record made of a date string, a job serial string and an integer id, and converts
 * single records and lists to and from JSON text keyed by the JsonKey names. The writers copy
 * getter values into JSONObjects. The readers parse text into new instances through the setters,
 * using "" for an absent or null string key and MAX_SORT for an absent or null id. Calls share no
 * state.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTaskSortData implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemTaskSortData.class.getSimpleName();
    /**
     * Fallback id for parsed records whose sort_id is absent or null; parsing '{"sort_date":"x"}'
     * gives sort_id 999999, while a new instance built without parsing holds 0.
     */
    public static final int MAX_SORT = 999999;

    public enum JsonKey {
        sort_date, sort_job_sn, sort_id
    }

    private String strSort_date;
    private String strSort_job_sn;
    private int intSort_id;

    /**
     * Returns "{}" for a null item. sort_id is an int and so is always written, even when 0, while
     * null string fields are dropped by JSONObject.put.
     */
    public static String convItemToString(ItemTaskSortData item) {
        JSONObject jItem = new JSONObject();
        if (item != null) {
            try {
                jItem.put(JsonKey.sort_date.name(), item.getSort_date());
                jItem.put(JsonKey.sort_job_sn.name(), item.getSort_job_sn());
                jItem.put(JsonKey.sort_id.name(), item.getSort_id());
            } catch (JSONException e) {
            }
        }
        return jItem.toString();
    }

    /**
     * Builds one object per element in list order. A null list gives an empty array, and a thrown
     * JSONException ends the loop while keeping the earlier elements.
     */
    public static JSONArray convListToJSONArray(List<ItemTaskSortData> list) {
        JSONArray jList = new JSONArray();
        JSONObject jItem;
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    jItem = new JSONObject();
                    jItem.put(JsonKey.sort_date.name(), list.get(i).getSort_date());
                    jItem.put(JsonKey.sort_job_sn.name(), list.get(i).getSort_job_sn());
                    jItem.put(JsonKey.sort_id.name(), list.get(i).getSort_id());
                    jList.put(jItem);
                }
            } catch (JSONException e) {
            }
        }
        return jList;
    }

    /**
     * Gives "[]" for a null or empty list.
     */
    public static String convListToString(List<ItemTaskSortData> list) {
        JSONArray jList = convListToJSONArray(list);
        return jList.toString();
    }

    /**
     * Returns null for null, empty or unparsable text. Unlike the string fields, which fall back
     * to "", the id falls back to MAX_SORT rather than zero when it is missing.
     */
    public static ItemTaskSortData convStringToItem(String jsonString) {
        ItemTaskSortData item = null;
        JSONObject jItem;
        if (jsonString != null && (!jsonString.equalsIgnoreCase(""))) {
            try {
                jItem = new JSONObject(jsonString);
                item = new ItemTaskSortData();
                item.setSort_date(jItem.has(JsonKey.sort_date.name())
                        && !jItem.isNull(JsonKey.sort_date.name()) ? jItem
                        .getString(JsonKey.sort_date.name()) : "");
                item.setSort_job_sn(jItem.has(JsonKey.sort_job_sn.name())
                        && !jItem.isNull(JsonKey.sort_job_sn.name()) ? jItem
                        .getString(JsonKey.sort_job_sn.name()) : "");
                item.setSort_id((jItem.has(JsonKey.sort_id.name())
                        && !jItem.isNull(JsonKey.sort_id.name()) ? jItem
                        .getInt(JsonKey.sort_id.name()) : MAX_SORT));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Never returns null: null or empty text gives an empty list. Text that is not an array, or an
     * element that is not an object, stops parsing and returns the records read so far.
     */
    public static List<ItemTaskSortData> convStringToList(String jsonString) {
        List<ItemTaskSortData> list = new ArrayList<ItemTaskSortData>();
        JSONArray jList;
        JSONObject jItem;
        ItemTaskSortData item = null;
        if (jsonString != null && (!jsonString.equalsIgnoreCase(""))) {
            try {
                jList = new JSONArray(jsonString);
                for (int i = 0; i < jList.length(); i++) {
                    jItem = jList.getJSONObject(i);
                    item = new ItemTaskSortData();
                    item.setSort_date(jItem.has(JsonKey.sort_date.name())
                            && !jItem.isNull(JsonKey.sort_date.name()) ? jItem
                            .getString(JsonKey.sort_date.name()) : "");
                    item.setSort_job_sn(jItem.has(JsonKey.sort_job_sn.name())
                            && !jItem.isNull(JsonKey.sort_job_sn.name()) ? jItem
                            .getString(JsonKey.sort_job_sn.name()) : "");
                    item.setSort_id((jItem.has(JsonKey.sort_id.name())
                            && !jItem.isNull(JsonKey.sort_id.name()) ? jItem
                            .getInt(JsonKey.sort_id.name()) : MAX_SORT));
                    list.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return list;
    }

	public String getSort_date() {
		return strSort_date;
	}

	public int getSort_id() {
		return intSort_id;
	}

	public String getSort_job_sn() {
		return strSort_job_sn;
	}

	public void setSort_date(String strSort_date) {
		this.strSort_date = strSort_date;
	}

	public void setSort_id(int intSort_id) {
		this.intSort_id = intSort_id;
	}

	public void setSort_job_sn(String strSort_job_sn) {
		this.strSort_job_sn = strSort_job_sn;
	}
	
	
}
