/*
 * Converts a title/value pair of strings to and from org.json text, either as one object or as a
 * JSON array of them. The writers read through the getters. The readers build a fresh instance
 * with the no-argument constructor and fill it through the setters, so the two JsonKey names are
 * all both directions share. Null or empty input gives "{}", an empty array, null or an empty
 * list, not an exception. Absent or JSON-null keys read back as "".
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemReplyFormData_ShowData implements Serializable {
    /**
     * Each constant's name() is used as the JSON key, so renaming a constant changes the text
     * format for writing and reading alike.
     */
    public enum JsonKey {
        item_title,
        item_value
    }

    private final static long serialVersionUID = 1L;

    private final static String TAG = ItemReplyFormData_ShowData.class.getSimpleName();

    private String strItem_title;
    private String strItem_value;


    /**
     * Starts both fields at "", so a new item serializes with both keys present.
     */
    public ItemReplyFormData_ShowData(){

        strItem_title = "";
        strItem_value = "";
    }

    /**
     * A null item yields "{}". A put failure is swallowed, and keys added before it stay in the
     * output.
     */
    public static String convItemToString(ItemReplyFormData_ShowData item) {

        JSONObject json = new JSONObject();
        try {
            if (item != null) {
                json.put(JsonKey.item_title.name(), item.getItem_title());
                json.put(JsonKey.item_value.name(), item.getItem_value());
            }
        } catch (JSONException je) {
        }

        return json.toString();
    }

    /**
     * A null list gives an empty array. Each element becomes an object with the same two keys that
     * convItemToString writes.
     */
    public static JSONArray convListToJSONArray(List<ItemReplyFormData_ShowData> itemList) {

        JSONArray jDataList = new JSONArray();
        try {
            if (itemList != null) {

                for (int i = 0; i < itemList.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put(JsonKey.item_title.name(), itemList.get(i).getItem_title());
                    json.put(JsonKey.item_value.name(), itemList.get(i).getItem_value());

                    jDataList.put(json);
                }
            }
        } catch (JSONException je) {
        }

        return jDataList;
    }

    public static String convListToString(List<ItemReplyFormData_ShowData> itemList) {
        JSONArray jsonArr = convListToJSONArray(itemList);
        return jsonArr.toString();
    }

    /**
     * Null or empty text returns null. Text that is not a JSON object fails before item is
     * created, so the error is traced and null is returned. If a later read fails, the partly
     * filled item is returned instead.
     */
    public static ItemReplyFormData_ShowData convStringToItem(String strItem) {

        if ((strItem != null) && (!strItem.equalsIgnoreCase(""))) {

            ItemReplyFormData_ShowData item = null;
            try {
                JSONObject json = new JSONObject(strItem);
                item = new ItemReplyFormData_ShowData();

                item.setItem_title(
                        json.has(JsonKey.item_title.name()) && !json.isNull(JsonKey.item_title.name())
                                ? json.getString(JsonKey.item_title.name()) : "");
                item.setItem_value(
                        json.has(JsonKey.item_value.name()) && !json.isNull(JsonKey.item_value.name())
                                ? json.getString(JsonKey.item_value.name()) : "");
            } catch (JSONException je) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
            }
            return item;
        }
        return null;
    }

    /**
     * Always returns a list, empty for null or empty text. If parsing stops part way, the items
     * already added are kept and the error is not traced. For example, [{"item_title":"a"},5]
     * gives one item with title "a" and value "".
     */
    public static List<ItemReplyFormData_ShowData> convStringToList(String strList) {
        List<ItemReplyFormData_ShowData> itemList = new ArrayList<ItemReplyFormData_ShowData>();

        if ((strList != null) && (!strList.equalsIgnoreCase(""))) {
            try {
                JSONArray jsonArr = new JSONArray(strList);
                ItemReplyFormData_ShowData item;
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject json = jsonArr.getJSONObject(i);
                    item = new ItemReplyFormData_ShowData();

                    item.setItem_title(
                            json.has(JsonKey.item_title.name()) && !json.isNull(JsonKey.item_title.name())
                                    ? json.getString(JsonKey.item_title.name()) : "");
                    item.setItem_value(
                            json.has(JsonKey.item_value.name()) && !json.isNull(JsonKey.item_value.name())
                                    ? json.getString(JsonKey.item_value.name()) : "");

                    itemList.add(item);
                    item = null;
                }

            } catch (JSONException je) {
            }
        }

        return itemList;
    }

    public String getItem_title() {
        return strItem_title;
    }

    public String getItem_value() {
        return strItem_value;
    }

    public void setItem_title(String item_title) {
        strItem_title = item_title;
    }

    public void setItem_value(String item_value) {
        strItem_value = item_value;
    }
}
