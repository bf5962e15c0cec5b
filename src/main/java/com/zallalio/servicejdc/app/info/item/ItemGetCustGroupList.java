/*
 * Holds one value/text pair and converts it, or a list of such pairs, to and from JSON objects
 * keyed by the JsonKey names. convStringToItem and convStringToList read, and convItemToString and
 * convListToJSONArray write, with convListToString wrapping the array writer. JSON errors are
 * caught; only convStringToItem logs one, through TraceUtility.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemGetCustGroupList implements Serializable {
    private static final long serialVersionUID     = 1L;
    private static final String TAG = ItemAddJob.class.getSimpleName();

    /**
     * The constant names are the JSON keys, so renaming a constant breaks reading of existing text
     * and changes what the writers emit.
     */
    public enum JsonKey {
        value,
        text
    }

    /**
     * Both fields start as "", so a fresh instance serializes with both keys present. Passing null
     * to a setter makes put drop that key on write.
     */
    private String strValue = "";
    private String strText = "";

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String value) {
        this.strValue = value;
    }

    public String getStrText() {
        return strText;
    }

    public void setStrText(String strText) {
        this.strText = strText;
    }

    /**
     * Returns null for null or empty input, and also for text that fails to parse, after a verbose
     * trace of the error message. Missing or JSON-null keys become "". Example: '{"value":"3"}'
     * gives strValue "3" and strText "".
     */
    public static ItemGetCustGroupList convStringToItem(String _item) {
        ItemGetCustGroupList object = null;
        if (_item != null && !_item.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(_item);

                object = new ItemGetCustGroupList();
                object.setStrValue(jsonObject.has(JsonKey.value.name()) && !jsonObject.isNull(JsonKey.value.name()) ? jsonObject.getString(JsonKey.value.name()) : "");
                object.setStrText(jsonObject.has(JsonKey.text.name()) && !jsonObject.isNull(JsonKey.text.name()) ? jsonObject.getString(JsonKey.text.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return object;
    }

    /**
     * Builds one item per array element, in order. A parse failure or a non-object element ends
     * the loop without logging and returns the items added so far. Example:
     * '[{"value":"1","text":"A"},{"value":null}]' gives two items, the second with both fields "".
     */
    public static List<ItemGetCustGroupList> convStringToList(String _item) {
        List<ItemGetCustGroupList> list = new ArrayList<>();
        if (_item != null && !_item.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(_item);
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemGetCustGroupList item = new ItemGetCustGroupList();
                    item.setStrValue(jsonObject.has(JsonKey.value.name()) && !jsonObject.isNull(JsonKey.value.name()) ? jsonObject.getString(JsonKey.value.name()) : "");
                    item.setStrText(jsonObject.has(JsonKey.text.name()) && !jsonObject.isNull(JsonKey.text.name()) ? jsonObject.getString(JsonKey.text.name()) : "");
                    list.add(item);
                }
            } catch (JSONException e) {

            }
        }
        return list;
    }

    /**
     * A null item gives "{}".
     */
    public static String convItemToString(ItemGetCustGroupList _item) {
        JSONObject jsonObject = new JSONObject();
        if (_item != null) {
            try {
                jsonObject.put(JsonKey.value.name(), _item.getStrValue());
                jsonObject.put(JsonKey.text.name(), _item.getStrText());
            } catch (JSONException e) {

            }
        }
        return jsonObject.toString();
    }

    /**
     * A null list gives an empty array. A null element throws NullPointerException, which the
     * JSONException catch does not stop.
     */
    public static JSONArray convListToJSONArray(List<ItemGetCustGroupList> list) {
        JSONArray jArry = new JSONArray();
        if (list != null) {
            try {
                for (int i=0; i<list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.value.name(), list.get(i).getStrValue());
                    jsonObject.put(JsonKey.text.name(), list.get(i).getStrText());
                    jArry.put(jsonObject);
                }
            } catch (JSONException e) {

            }
        }
        return jArry;
    }

    public static String convListToString(List<ItemGetCustGroupList> list) {
        return convListToJSONArray(list).toString();
    }
}
