/*
 * Represents one logged error entry and converts single entries or lists to and from JSON. An
 * entry holds a key, a numeric timestamp, a date-time string, a source label, an error code, a
 * nested ItemAppELErrmsg record and a trace string. The nested record is written as the JSON
 * string produced by ItemAppELErrmsg.convItemToString. It is read back by passing that string to
 * ItemAppELErrmsg.convStringToItem, so both sides must keep this string-inside-string form. Item
 * readers return null on unparsable input, and list readers always return a list.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppErrorLogMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TAG = ItemAppErrorLogMsg.class.getSimpleName();
    // 錯誤訊息記錄
    public enum JsonKey {EL_key, EL_timestamp, EL_date_time, EL_log_case, EL_errcode, EL_errmsg, EL_errtrace};

    /**
     * EL_errmsg is stored as a string holding escaped JSON, not as a nested object. A null errmsg
     * is written as "{}", which convStringToItem later reads back as a record with type noset and
     * empty strings instead of null.
     */
    public static String convItemToString(ItemAppErrorLogMsg pItem) {
        JSONObject jsonObject = new JSONObject();
        if (pItem != null) {
            try {
                jsonObject.put(JsonKey.EL_key.name(), pItem.getEL_key());
                jsonObject.put(JsonKey.EL_timestamp.name(), pItem.getEL_timestamp());
                jsonObject.put(JsonKey.EL_date_time.name(), pItem.getEL_date_time());
                jsonObject.put(JsonKey.EL_log_case.name(), pItem.getEL_log_case());
                jsonObject.put(JsonKey.EL_errcode.name(), pItem.getEL_errcode());
                jsonObject.put(JsonKey.EL_errmsg.name(), ItemAppELErrmsg.convItemToString(pItem.getEL_errmsg()));
                jsonObject.put(JsonKey.EL_errtrace.name(), pItem.getEL_errtrace());
            } catch (JSONException e) {
                // Do Nothing
            }
        }
        return jsonObject.toString();
    }

    /**
     * Uses the same layout as convItemToString for each element. An exception stops the loop and
     * returns the elements already appended, and a null list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemAppErrorLogMsg> pItems) {
        JSONArray jsonArray = new JSONArray();
        if (pItems == null) {
        } else {
            try {
                JSONObject jsonObject;
                for (int i = 0; i < pItems.size(); i++) {
                    jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.EL_key.name(), pItems.get(i).getEL_key());
                    jsonObject.put(JsonKey.EL_timestamp.name(), pItems.get(i).getEL_timestamp());
                    jsonObject.put(JsonKey.EL_date_time.name(), pItems.get(i).getEL_date_time());
                    jsonObject.put(JsonKey.EL_log_case.name(), pItems.get(i).getEL_log_case());
                    jsonObject.put(JsonKey.EL_errcode.name(), pItems.get(i).getEL_errcode());
                    jsonObject.put(JsonKey.EL_errmsg.name(), ItemAppELErrmsg.convItemToString(pItems.get(i).getEL_errmsg()));
                    jsonObject.put(JsonKey.EL_errtrace.name(), pItems.get(i).getEL_errtrace());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                // Do Nothing
            }
        }
        return jsonArray;
    }

    /**
     * A null or empty list becomes "[]".
     */
    public static String convListToString(List<ItemAppErrorLogMsg> pItems) {
        return convListToJSONArray(pItems).toString();
    }

    /**
     * Returns null for null, empty or malformed input. The item exists once the outer JSON parses,
     * so a later getString or getLong failure returns it partly filled.
     */
    public static ItemAppErrorLogMsg convStringToItem(String sInput) {
        ItemAppErrorLogMsg item = null;
        if (sInput == null) {
        } else if (sInput.equalsIgnoreCase("")) {
        } else {
            try {
                JSONObject jsonObject = new JSONObject(sInput);
                item = new ItemAppErrorLogMsg();
                item.setEL_key((jsonObject.has(JsonKey.EL_key.name()) && !jsonObject.isNull(JsonKey.EL_key.name())) ? jsonObject.getString(JsonKey.EL_key.name()) : "");
                // getLong reads the timestamp as a number, and a missing or null value becomes 0.
                item.setEL_timestamp((jsonObject.has(JsonKey.EL_timestamp.name()) && !jsonObject.isNull(JsonKey.EL_timestamp.name())) ? jsonObject.getLong(JsonKey.EL_timestamp.name()) : 0);
                item.setEL_date_time((jsonObject.has(JsonKey.EL_date_time.name()) && !jsonObject.isNull(JsonKey.EL_date_time.name())) ? jsonObject.getString(JsonKey.EL_date_time.name()) : "");
                item.setEL_log_case((jsonObject.has(JsonKey.EL_log_case.name()) && !jsonObject.isNull(JsonKey.EL_log_case.name())) ? jsonObject.getString(JsonKey.EL_log_case.name()) : "");
                item.setEL_errcode((jsonObject.has(JsonKey.EL_errcode.name()) && !jsonObject.isNull(JsonKey.EL_errcode.name())) ? jsonObject.getString(JsonKey.EL_errcode.name()) : "");
                // An absent EL_errmsg becomes "", which ItemAppELErrmsg.convStringToItem turns
                // into null. Nested text that fails to parse is logged and caught inside that
                // call, so the entry gets a null errmsg without failing here.
                item.setEL_errmsg(ItemAppELErrmsg.convStringToItem((jsonObject.has(JsonKey.EL_errmsg.name()) && !jsonObject.isNull(JsonKey.EL_errmsg.name())) ? jsonObject.getString(JsonKey.EL_errmsg.name()) : ""));
                item.setEL_errtrace((jsonObject.has(JsonKey.EL_errtrace.name()) && !jsonObject.isNull(JsonKey.EL_errtrace.name())) ? jsonObject.getString(JsonKey.EL_errtrace.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Never returns null. Each array element must be a JSON object, and the first failure stops
     * parsing while keeping the entries read before it. Failures here are swallowed without the
     * trace logging that convStringToItem does.
     */
    public static List<ItemAppErrorLogMsg> convStringToList(String sInput) {
        List<ItemAppErrorLogMsg> pItems = new ArrayList<ItemAppErrorLogMsg>();
        if (sInput == null) {
        } else if (sInput.equalsIgnoreCase("")) {
        } else {
            try {
                JSONObject jsonObject;
                JSONArray jsonArray = new JSONArray(sInput);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    ItemAppErrorLogMsg item = new ItemAppErrorLogMsg();
                    item.setEL_key((jsonObject.has(JsonKey.EL_key.name()) && !jsonObject.isNull(JsonKey.EL_key.name())) ? jsonObject.getString(JsonKey.EL_key.name()) : "");
                    item.setEL_timestamp((jsonObject.has(JsonKey.EL_timestamp.name()) && !jsonObject.isNull(JsonKey.EL_timestamp.name())) ? jsonObject.getLong(JsonKey.EL_timestamp.name()) : 0);
                    item.setEL_date_time((jsonObject.has(JsonKey.EL_date_time.name()) && !jsonObject.isNull(JsonKey.EL_date_time.name())) ? jsonObject.getString(JsonKey.EL_date_time.name()) : "");
                    item.setEL_log_case((jsonObject.has(JsonKey.EL_log_case.name()) && !jsonObject.isNull(JsonKey.EL_log_case.name())) ? jsonObject.getString(JsonKey.EL_log_case.name()) : "");
                    item.setEL_errcode((jsonObject.has(JsonKey.EL_errcode.name()) && !jsonObject.isNull(JsonKey.EL_errcode.name())) ? jsonObject.getString(JsonKey.EL_errcode.name()) : "");
                    // Each entry's nested record is parsed on its own, so one bad errmsg leaves
                    // only that entry's errmsg null and the list keeps going.
                    item.setEL_errmsg(ItemAppELErrmsg.convStringToItem((jsonObject.has(JsonKey.EL_errmsg.name()) && !jsonObject.isNull(JsonKey.EL_errmsg.name())) ? jsonObject.getString(JsonKey.EL_errmsg.name()) : ""));
                    item.setEL_errtrace((jsonObject.has(JsonKey.EL_errtrace.name()) && !jsonObject.isNull(JsonKey.EL_errtrace.name())) ? jsonObject.getString(JsonKey.EL_errtrace.name()) : "");

                    pItems.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return pItems;
    }

    private String strEL_key = "";
    /**
     * 0 is both the default and the value read for a missing timestamp.
     */
    private long lngEL_timestamp = 0L;
    private String strEL_date_time = "";
    private String strEL_log_case = ""; //- LogMsg 資料來源
    private String strEL_errcode = "";
    /**
     * Unlike the string fields this starts as null, so readers of getEL_errmsg must handle null.
     */
    private ItemAppELErrmsg objEL_errmsg = null;
    private String strEL_errtrace = "";

    public String getEL_date_time() {
        return strEL_date_time;
    }

    public String getEL_errcode() {
        return strEL_errcode;
    }

    public ItemAppELErrmsg getEL_errmsg() {
        return objEL_errmsg;
    }

    public String getEL_errtrace() {
        return strEL_errtrace;
    }

    public String getEL_key() {
        return strEL_key;
    }

    public String getEL_log_case() {
        return strEL_log_case;
    }

    public long getEL_timestamp() {
        return lngEL_timestamp;
    }

    public void setEL_date_time(String strEL_date_time) {
        this.strEL_date_time = strEL_date_time;
    }

    public void setEL_errcode(String strEL_errcode) {
        this.strEL_errcode = strEL_errcode;
    }

    public void setEL_errmsg(ItemAppELErrmsg objEL_errmsg) {
        this.objEL_errmsg = objEL_errmsg;
    }

    public void setEL_errtrace(String strEL_errtrace) {
        this.strEL_errtrace = strEL_errtrace;
    }

    public void setEL_key(String strEL_key) {
        this.strEL_key = strEL_key;
    }

    public void setEL_log_case(String strEL_log_case) {
        this.strEL_log_case = strEL_log_case;
    }

    public void setEL_timestamp(long lngEL_timestamp) {
        this.lngEL_timestamp = lngEL_timestamp;
    }


}
