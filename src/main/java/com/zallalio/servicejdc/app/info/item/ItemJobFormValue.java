/*
 * Holds one entered value of a dynamic form element, identified by item id, field id and row, and
 * converts it to and from JSON. The writers build org.json objects and arrays keyed by the JsonKey
 * names. convListToString delegates to convListToJSONArray, so callers can take either the array
 * or its text. The readers rebuild items from JSON text or stream them from an
 * android.util.JsonReader; the item type is written as its code and read back through the String
 * setter. The org.json paths catch JSONException and return empty or partial results, while the
 * streaming paths pass IOException to the caller.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobFormValue implements Serializable {

    private static final String TAG = ItemJobFormValue.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private ItemDynamicItems.ItemType item_type;
    private String strItem_id = "";
    private String strItem_filed_id = "";
    private String strItem_value = "";
    private int intRow_sn = 0;

    /**
     * Starts as "", so the key is always written even when never set, and the streaming reader
     * keeps "" when the key is absent.
     */
    private String item_source = "";

    public ItemJobFormValue() {
    }

    public static String convItemToString(ItemJobFormValue itemData) {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null item gives "{}".
            if (itemData != null) {
                // A null type goes to put as null, which removes the key. Reading that text back
                // then passes "" to the String setter.
                jsonObject.put(JsonKey.item_type.name(), itemData.getItem_type() != null ? itemData.getItem_type().getCode() : null);
                jsonObject.put(JsonKey.item_id.name(), itemData.getItem_id());
                jsonObject.put(JsonKey.item_filed_id.name(), itemData.getItem_filed_id());
                jsonObject.put(JsonKey.item_value.name(), itemData.getItem_value());
                jsonObject.put(JsonKey.row_sn.name(), itemData.getRow_sn());
                jsonObject.put(JsonKey.item_source.name(), itemData.getItem_source());
            }
        } catch (JSONException e) {
        }
        // If a put throws, the text holds only the keys written before it.
        return jsonObject.toString();
    }

    /**
     * Returns the JSONArray itself, and a null list gives an empty array. Elements must be
     * non-null, but an element with a null type is tolerated and is written without item_type.
     */
    public static JSONArray convListToJSONArray(List<ItemJobFormValue> itemDataArray) {
        JSONArray jsonArray = new JSONArray();

        try {
            if (itemDataArray != null) {
                for (int i = 0; i < itemDataArray.size(); i++) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put(JsonKey.item_type.name(), itemDataArray.get(i).getItem_type() != null ? itemDataArray.get(i).getItem_type().getCode() : null);
                    jsonObject.put(JsonKey.item_id.name(), itemDataArray.get(i).getItem_id());
                    jsonObject.put(JsonKey.item_filed_id.name(), itemDataArray.get(i).getItem_filed_id());
                    jsonObject.put(JsonKey.item_value.name(), itemDataArray.get(i).getItem_value());
                    jsonObject.put(JsonKey.row_sn.name(), itemDataArray.get(i).getRow_sn());
                    jsonObject.put(JsonKey.item_source.name(), itemDataArray.get(i).getItem_source());

                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
        }
        // After a JSONException, the array holds only the elements completed before it.
        return jsonArray;
    }

    public static String convListToString(List<ItemJobFormValue> itemDataArray) {
        // Same output as convListToJSONArray, as text; a null or empty list gives "[]".
        return ItemJobFormValue.convListToJSONArray(itemDataArray).toString();
    }

    public static ItemJobFormValue convStringToItem(String jsonStr) {
        ItemJobFormValue itemData = null;

        // Null or empty text returns null without parsing.
        if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                itemData = new ItemJobFormValue();
                // A key that is missing or JSON null falls back to "" for strings and to 0 for
                // row_sn. For example {"item_id":"B2","item_filed_id":"F1","item_value":"5"} gives
                // row_sn 0 and item_source "". The ternary is a String, so the String overload of
                // setItem_type runs.
                itemData.setItem_type((jsonObject.has(JsonKey.item_type.name()) && !jsonObject.isNull(JsonKey.item_type.name())) ? jsonObject.getString(JsonKey.item_type.name()) : "");
                itemData.setItem_id((jsonObject.has(JsonKey.item_id.name()) && !jsonObject.isNull(JsonKey.item_id.name())) ? jsonObject.getString(JsonKey.item_id.name()) : "");
                itemData.setItem_filed_id((jsonObject.has(JsonKey.item_filed_id.name()) && !jsonObject.isNull(JsonKey.item_filed_id.name())) ? jsonObject.getString(JsonKey.item_filed_id.name()) : "");
                itemData.setItem_value((jsonObject.has(JsonKey.item_value.name()) && !jsonObject.isNull(JsonKey.item_value.name())) ? jsonObject.getString(JsonKey.item_value.name()) : "");
                itemData.setRow_sn((jsonObject.has(JsonKey.row_sn.name()) && !jsonObject.isNull(JsonKey.row_sn.name())) ? jsonObject.getInt(JsonKey.row_sn.name()) : 0);
                itemData.setItem_source((jsonObject.has(JsonKey.item_source.name()) && !jsonObject.isNull(JsonKey.item_source.name())) ? jsonObject.getString(JsonKey.item_source.name()) : "");
            } catch (JSONException e) {
                // Malformed text leaves itemData null. A failure after construction returns the
                // partly filled item.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return itemData;
    }

    public static List<ItemJobFormValue> convStringToList(String jsonStr) {
        List<ItemJobFormValue> itemDataArray = new ArrayList<>();

        if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {
            try {
                // An error stops the loop silently. Items completed earlier stay in the list, and
                // the failing one is dropped.
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    ItemJobFormValue itemData = new ItemJobFormValue();
                    itemData.setItem_type((jsonObject.has(JsonKey.item_type.name()) && !jsonObject.isNull(JsonKey.item_type.name())) ? jsonObject.getString(JsonKey.item_type.name()) : "");
                    itemData.setItem_id((jsonObject.has(JsonKey.item_id.name()) && !jsonObject.isNull(JsonKey.item_id.name())) ? jsonObject.getString(JsonKey.item_id.name()) : "");
                    itemData.setItem_filed_id((jsonObject.has(JsonKey.item_filed_id.name()) && !jsonObject.isNull(JsonKey.item_filed_id.name())) ? jsonObject.getString(JsonKey.item_filed_id.name()) : "");
                    itemData.setItem_value((jsonObject.has(JsonKey.item_value.name()) && !jsonObject.isNull(JsonKey.item_value.name())) ? jsonObject.getString(JsonKey.item_value.name()) : "");
                    itemData.setRow_sn((jsonObject.has(JsonKey.row_sn.name()) && !jsonObject.isNull(JsonKey.row_sn.name())) ? jsonObject.getInt(JsonKey.row_sn.name()) : 0);
                    itemData.setItem_source((jsonObject.has(JsonKey.item_source.name()) && !jsonObject.isNull(JsonKey.item_source.name())) ? jsonObject.getString(JsonKey.item_source.name()) : "");

                    itemDataArray.add(itemData);
                }
            } catch (JSONException e) {
            }
        }
        return itemDataArray;
    }

    public String getItem_filed_id() {
        return strItem_filed_id;
    }

    public String getItem_id() {
        return strItem_id;
    }

    public String getItem_source() {
        return item_source;
    }

    public ItemDynamicItems.ItemType getItem_type() {
        return item_type;
    }

    public String getItem_value() {
        return strItem_value;
    }

    public int getRow_sn() {
        return intRow_sn;
    }

    public void setItem_filed_id(String item_filed_id) {
        strItem_filed_id = item_filed_id;
    }

    public void setItem_id(String item_id) {
        strItem_id = item_id;
    }

    public void setItem_source(String item_source) {
        this.item_source = item_source;
    }

    public void setItem_type(ItemDynamicItems.ItemType item_type) {
        this.item_type = item_type;
    }

    public void setItem_value(String item_value) {
        strItem_value = item_value;
    }

    public void setRow_sn(int row_sn) {
        intRow_sn = row_sn;
    }

    /**
     * The readers here all pass a String and reach this overload, which maps the code through
     * ItemType.getItemType.
     */
    public void setItem_type(String item_type) {
        this.item_type = ItemDynamicItems.ItemType.getItemType(item_type);
    }

    /**
     * The constant names are the JSON keys, so renaming one changes the wire format for every
     * converter here.
     */
    public enum JsonKey {
        item_type, item_id, item_filed_id, item_value, row_sn, item_source
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    // 此方法為,如果欄位無值,以目標值 target 補上;如果欄位有值,以欄位原來的值為主.
    private static String getStringData(String data, String target) {
        if (data == null) {
            return target;
        } else {
            return data;
        }
    }

    /**
     * Reads an array of strings at the reader's current position. With checkEmpty true, [] gives
     * null instead of an empty JSONArray.
     */
    private static JSONArray getStringJSONArray(JsonReader jsonReader, boolean checkEmpty) throws IOException {
        JSONArray jsonArray = new JSONArray();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) jsonArray.put(jsonReader.nextString());
        jsonReader.endArray();

        return checkEmpty ? (jsonArray.length() > 0 ? jsonArray : null) : jsonArray;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    public static ItemJobFormValue readItemJobFormValueItem(JsonReader jsonReader) throws IOException { // 當一個物件的開始.
        // The reader must sit at the start of an object; on return it sits just past that object's
        // closing brace.
        jsonReader.beginObject();
        // An empty object {} yields null. Otherwise absent keys keep the field initializers: ""
        // for strings and 0 for row_sn.
        ItemJobFormValue itemData = jsonReader.hasNext() ? new ItemJobFormValue() : null;

        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            if (key.equals(JsonKey.item_type.name())) {
                itemData.setItem_type(getStringData(jsonReader.nextString(), ""));
            } else if (key.equals(JsonKey.item_id.name())) {
                itemData.setItem_id(getStringData(jsonReader.nextString(), ""));
            } else if (key.equals(JsonKey.item_filed_id.name())) {
                itemData.setItem_filed_id(getStringData(jsonReader.nextString(), ""));
            } else if (key.equals(JsonKey.item_value.name())) {
                itemData.setItem_value(getStringData(jsonReader.nextString(), ""));
            } else if (key.equals(JsonKey.row_sn.name())) {
                itemData.setRow_sn(jsonReader.nextInt());
            } else if (key.equals(JsonKey.item_source.name())) {
                itemData.setItem_source(getStringData(jsonReader.nextString(), ""));
            } else {
                jsonReader.skipValue(); // 不需要的 name 就跳過
            }
        }
        jsonReader.endObject();

        return itemData;
    }

    /**
     * Consumes one whole array from the reader. An empty array gives an empty list, and an element
     * that is an empty object becomes a null entry.
     */
    public static List<ItemJobFormValue> convStringToList(JsonReader jsonReader) throws IOException {
        List<ItemJobFormValue> mItemList = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) mItemList.add(ItemJobFormValue.readItemJobFormValueItem(jsonReader));
        jsonReader.endArray();

        return mItemList;
    }
}
