/*
 * Converts item id/value pairs between Java objects and org.json text for sending. The Send
 * methods copy each ItemExtDatum's id and value into a new ItemExtDatumSend. They then pass it
 * through the same convItemToJSONObject path used by the plain item and list methods, so each
 * outbound object carries only the item_id and item_value keys taken from JsonKey constant names.
 * Parsing runs the other way: convStringToList and the public convStringToItem build a JSONArray
 * or JSONObject from text and hand each object to the private convStringToItem, which fills absent
 * fields with empty strings.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemExtDatumSend implements Serializable {
    private static final String TAG = ItemExtDatumSend.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String itemId;
    private String itemValue;

    public enum JsonKey {
        item_id,
        item_value
    }

    /**
     * Keys come from JsonKey constant names, so renaming a constant changes the text format. A
     * null item with isNew false gives an empty object. A JSONException is swallowed, leaving only
     * the keys already put.
     */
    public static JSONObject convItemToJSONObject(ItemExtDatumSend item, boolean isNew) {
        JSONObject ret = new JSONObject();

        try {
            if (item == null && isNew) item = new ItemExtDatumSend();
            if (item != null) {
                ret.put(JsonKey.item_id.name(), item.getItemId());
                ret.put(JsonKey.item_value.name(), item.getItemValue());
            }
        } catch (JSONException e) {
        }

        return ret;
    }

    public static String convItemToString(ItemExtDatumSend item) {
        return convItemToJSONObject(item, false).toString();
    }

    /**
     * A null ItemExtDatum leaves the copy null, which convItemToString turns into the text of an
     * empty object.
     */
    public static String convItemToStringSend(ItemExtDatum item) {
        ItemExtDatumSend send = null;
        if (item != null) {
            send = new ItemExtDatumSend();
            send.setItemId(item.getItemId());
            send.setItemValue(item.getItemValue());
        }

        return convItemToString(send);
    }

    /**
     * Keeps list order; a null list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemExtDatumSend> listItem) {
        JSONArray ret = new JSONArray();
        if (listItem != null) {
            for (int i = 0; i < listItem.size(); i ++) {
                ret.put(convItemToJSONObject(listItem.get(i), false));
            }
        }

        return ret;
    }

    /**
     * listItem and every element must be non-null, because the for-each and the getters throw
     * NullPointerException otherwise, unlike convListToJSONArray which accepts a null list.
     */
    public static JSONArray convListToJSONArraySend(List<ItemExtDatum> listItem) {
        JSONArray ret = new JSONArray();

        List<ItemExtDatumSend> listSend = new ArrayList<>();
        for (ItemExtDatum item : listItem) {
            ItemExtDatumSend send = new ItemExtDatumSend();
            send.setItemId(item.getItemId());
            send.setItemValue(item.getItemValue());

            listSend.add(send);
        }

        for (int i = 0; i < listSend.size(); i ++) {
            ret.put(convItemToJSONObject(listSend.get(i), false));
        }

        return ret;
    }

    public static String convListToString(List<ItemExtDatumSend> listItem) {
        return convListToJSONArray(listItem).toString();
    }

    public static String convListToStringSend(List<ItemExtDatum> listItem) {
        List<ItemExtDatumSend> listSend = new ArrayList<>();
        for (ItemExtDatum item : listItem) {
            ItemExtDatumSend send = new ItemExtDatumSend();
            send.setItemId(item.getItemId());
            send.setItemValue(item.getItemValue());

            listSend.add(send);
        }

        return convListToString(listSend);
    }

    /**
     * Returns a new object for any non-null input, even when a JSONException cuts it short. A
     * field whose key hasFieldValue rejects becomes "" rather than null: for example,
     * {"item_id":"A1"} reads as id "A1" and value "".
     */
    private static ItemExtDatumSend convStringToItem(JSONObject jsonObject) {
        ItemExtDatumSend ret = null;
        if (jsonObject != null) {
            try {
                ret = new ItemExtDatumSend();

                ret.setItemId(AppUtility.hasFieldValue(jsonObject, JsonKey.item_id.name()) ?
                        jsonObject.getString(JsonKey.item_id.name()) :
                        "");

                ret.setItemValue(AppUtility.hasFieldValue(jsonObject, JsonKey.item_value.name()) ?
                        jsonObject.getString(JsonKey.item_value.name()) :
                        "");

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Returns an empty list for empty or malformed text. If an element is not a JSON object, the
     * items read before it are kept and the rest are dropped.
     */
    public static List<ItemExtDatumSend> convStringToList(String jsonString) {
        List<ItemExtDatumSend> listItem = new ArrayList<>();
        try {
            if (!AppUtility.isEmptyString(jsonString)) {
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jO = jsonArray.getJSONObject(i);
                    listItem.add(convStringToItem(jO));
                }
            }
        } catch (JSONException e) {
        }

        return listItem;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    /**
     * Returns null for empty text or text that is not a JSON object; otherwise delegates to the
     * JSONObject overload, so a non-null result may still be partly filled.
     */
    public static ItemExtDatumSend convStringToItem(String jsonString) {
        ItemExtDatumSend ret = null;
        if (!AppUtility.isEmptyString(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                ret = convStringToItem(jsonObject);
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return ret;
    }
}
