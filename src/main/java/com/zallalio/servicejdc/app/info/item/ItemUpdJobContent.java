/*
 * Holds a job number with its on-site repair description, and converts these records to and from
 * JSON strings through org.json. Key names come from JsonKey, and parse errors are caught, so
 * readers return null or a shorter list instead of throwing.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUpdJobContent implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 派工單號
     */
    private String strJob_sn = "";
    /**
     * 現場修繕說明
     */
    private String strContent = "";

    private static final String TAG = ItemUpdJobContent.class.getSimpleName();

    /**
     * Constant names are the JSON keys, so renaming one changes the wire format.
     */
    public enum JsonKey {
        job_sn,
        content;
    }

    /**
     * A null item yields "{}"; a JSONException is swallowed, which can leave keys out of the
     * string.
     */
    public static String convItemToString(ItemUpdJobContent item) {

        JSONObject jsonObjAll = new JSONObject();
        if (item != null) {
            try {
                jsonObjAll.put(JsonKey.job_sn.name(), item.getJob_sn());
                jsonObjAll.put(JsonKey.content.name(), item.getContent());
            } catch (JSONException e) {
            }
        }

        return jsonObjAll.toString();
    }

    /**
     * A null list gives an empty array; a null element throws NullPointerException, because only
     * JSONException is caught.
     */
    public static JSONArray convListToJSONArray(List<ItemUpdJobContent> aryData) {

        JSONArray jsonAryAll = new JSONArray();
        if (aryData != null) {
            try {
                for (int i = 0; i < aryData.size(); i++) {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(JsonKey.job_sn.name(), aryData.get(i).getJob_sn());
                    jsonObj.put(JsonKey.content.name(), aryData.get(i).getContent());
                    jsonAryAll.put(jsonObj);
                }
            } catch (JSONException e) {
            }
        }

        return jsonAryAll;
    }

    public static String convListToString(List<ItemUpdJobContent> aryData) {

        return convListToJSONArray(aryData).toString();
    }

    /**
     * Returns null for a null or empty string, and for text that is not a JSON object, which is
     * logged. Missing or JSON-null keys become "".
     */
    public static ItemUpdJobContent convStringToItem(String strJsonData) {
        ItemUpdJobContent item = null;
        if (strJsonData != null && !strJsonData.equalsIgnoreCase("")) {

            try {
                JSONObject jsonObj = new JSONObject(strJsonData);
                item = new ItemUpdJobContent();

                item.setJob_sn(jsonObj.has(JsonKey.job_sn.name()) && !jsonObj.isNull(JsonKey.job_sn.name()) ? jsonObj.getString(JsonKey.job_sn.name()) : "");
                item.setContent(jsonObj.has(JsonKey.content.name()) && !jsonObj.isNull(JsonKey.content.name()) ? jsonObj.getString(JsonKey.content.name()) : "");

            } catch (JSONException e) {

                // trace
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return item;
    }

    /**
     * Returns an empty list rather than null on null, empty or unparsable input, with no logging.
     */
    public static List<ItemUpdJobContent> convStringToList(String strJsonData) {
        List<ItemUpdJobContent> aryJsonItemAll = new ArrayList<ItemUpdJobContent>();
        if (strJsonData != null && !strJsonData.equalsIgnoreCase("")) {

            try {
                JSONArray jsonAryAll = new JSONArray(strJsonData);

                for (int i = 0; i < jsonAryAll.length(); i++) {
                    // A non-object element throws a JSONException that stops the loop, keeping the
                    // items read before it.
                    JSONObject jsonObj = jsonAryAll.getJSONObject(i);
                    ItemUpdJobContent item = new ItemUpdJobContent();
                    item.setJob_sn(jsonObj.has(JsonKey.job_sn.name()) && !jsonObj.isNull(JsonKey.job_sn.name()) ? jsonObj.getString(JsonKey.job_sn.name()) : "");
                    item.setContent(jsonObj.has(JsonKey.content.name()) && !jsonObj.isNull(JsonKey.content.name()) ? jsonObj.getString(JsonKey.content.name()) : "");
                    aryJsonItemAll.add(item);
                }
            } catch (JSONException e) {
            }
        }

        return aryJsonItemAll;
    }

    public String getContent() {
        return strContent;
    }

    public String getJob_sn() {
        return strJob_sn;
    }

    public void setContent(String content) {
        strContent = content;
    }

    public void setJob_sn(String job_sn) {
        strJob_sn = job_sn;
    }
}
