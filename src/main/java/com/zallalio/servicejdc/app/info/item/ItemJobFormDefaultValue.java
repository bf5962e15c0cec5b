/*
 * Holds one default value for a dynamic form element and converts it to and from JSON in three
 * ways. The org.json writers turn an item or a list into text, and the org.json readers rebuild
 * them from text. The streaming readers pull them from an android.util.JsonReader that is already
 * positioned inside a larger document. Every converter uses the JsonKey names as keys, and the
 * item type travels as its code: getCode() on the way out, and ItemType.getItemType through the
 * String setter on the way in. The org.json paths catch JSONException and return empty or partial
 * results, while the streaming paths pass IOException on to the caller.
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

public class ItemJobFormDefaultValue implements Serializable {

    private static final String TAG = ItemJobFormDefaultValue.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Null until a setter fills it; the readers in this class fill it from a code string through
     * the String overload of setItem_type.
     */
    private ItemDynamicItems.ItemType item_type;
    private String strItem_id = "";
    private String strItem_value = "";
    private int intRow_sn = 0;
    private String strIs_readonly = "";
    /**
     * -1 is also the fallback both readers use when default_row is absent.
     */
    private int intDefault_row = -1;
    private boolean isAppValue = false;
    /**
     * Has no initializer, so it stays null unless set; convItemToString then leaves the key out,
     * and the streaming reader keeps it null when the key is missing.
     */
    private String item_source;

    public ItemJobFormDefaultValue() {
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    public enum JsonKey {
        /**
         * The constant names double as the JSON keys in every converter below, so renaming one
         * changes what is written and read.
         */
        item_type,  // 元件 Type
        item_id,    // 元件 ID
        item_value, // 元件輸入值
        row_sn,     // 重複預設值的欄數
        is_readonly, // 這個預設值是否為 Read Only
        default_row, // 預設列
        isAppValue, // 這個預設值是否藏匿在App內，不給使用者看到
        item_source // 這個預設值代表的 column_name value
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    public static String convItemToString(ItemJobFormDefaultValue itemData) {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null item gives "{}".
            if (itemData != null) {
                // A null type is passed to put as null, which on Android's JSONObject removes the
                // key instead of writing JSON null, so the output lacks item_type.
                jsonObject.put(JsonKey.item_type.name(), itemData.getItem_type() != null ? itemData.getItem_type().getCode() : null);
                jsonObject.put(JsonKey.item_id.name(), itemData.getItem_id());
                jsonObject.put(JsonKey.item_value.name(), itemData.getItem_value());
                jsonObject.put(JsonKey.row_sn.name(), itemData.getRow_sn());
                jsonObject.put(JsonKey.is_readonly.name(), itemData.getIs_readonly());
                jsonObject.put(JsonKey.default_row.name(), itemData.getDefault_row());
                jsonObject.put(JsonKey.isAppValue.name(), itemData.getIsAppValue());
                jsonObject.put(JsonKey.item_source.name(), itemData.getItem_source());
            }
        } catch (JSONException e) {
        }
        // If a put throws, the text holds only the keys written before it.
        return jsonObject.toString();
    }

    public static String convListToString(List<ItemJobFormDefaultValue> itemDataArray) {
        JSONArray jsonArray = new JSONArray();

        try {
            // A null or empty list gives "[]".
            if (itemDataArray != null && itemDataArray.size() > 0) {
                for (int i = 0; i < itemDataArray.size(); i++) {
                    JSONObject jsonObject = new JSONObject();

                    // Unlike convItemToString, getCode() is called with no null check, so each
                    // element and its item type must be non-null; a NullPointerException would not
                    // be caught by the JSONException handler.
                    jsonObject.put(JsonKey.item_type.name(), itemDataArray.get(i).getItem_type().getCode());
                    jsonObject.put(JsonKey.item_id.name(), itemDataArray.get(i).getItem_id());
                    jsonObject.put(JsonKey.item_value.name(), itemDataArray.get(i).getItem_value());
                    jsonObject.put(JsonKey.row_sn.name(), itemDataArray.get(i).getRow_sn());
                    jsonObject.put(JsonKey.is_readonly.name(), itemDataArray.get(i).getIs_readonly());
                    jsonObject.put(JsonKey.default_row.name(), itemDataArray.get(i).getDefault_row());
                    jsonObject.put(JsonKey.isAppValue.name(), itemDataArray.get(i).getIsAppValue());
                    jsonObject.put(JsonKey.item_source.name(), itemDataArray.get(i).getItem_source());

                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
        }
        return jsonArray.toString();
    }

    public static ItemJobFormDefaultValue convStringToItem(String jsonStr) {
        ItemJobFormDefaultValue itemData = null;

        // Null or empty text returns null without parsing.
        if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                itemData = new ItemJobFormDefaultValue();
                // Each key falls back when it is missing or JSON null: strings to "", row_sn to 0,
                // default_row to -1 and isAppValue to false. For example
                // {"item_id":"A1","row_sn":2} gives item_id "A1", row_sn 2, default_row -1 and
                // item_source "". The ternary has type String, so the String overload of
                // setItem_type runs.
                itemData.setItem_type((jsonObject.has(JsonKey.item_type.name()) && !jsonObject.isNull(JsonKey.item_type.name())) ? jsonObject.getString(JsonKey.item_type.name()) : "");
                itemData.setItem_id((jsonObject.has(JsonKey.item_id.name()) && !jsonObject.isNull(JsonKey.item_id.name())) ? jsonObject.getString(JsonKey.item_id.name()) : "");
                itemData.setItem_value((jsonObject.has(JsonKey.item_value.name()) && !jsonObject.isNull(JsonKey.item_value.name())) ? jsonObject.getString(JsonKey.item_value.name()) : "");
                itemData.setRow_sn((jsonObject.has(JsonKey.row_sn.name()) && !jsonObject.isNull(JsonKey.row_sn.name())) ? jsonObject.getInt(JsonKey.row_sn.name()) : 0);
                itemData.setIs_readonly((jsonObject.has(JsonKey.is_readonly.name()) && !jsonObject.isNull(JsonKey.is_readonly.name())) ? jsonObject.getString(JsonKey.is_readonly.name()) : "");
                itemData.setDefault_row((jsonObject.has(JsonKey.default_row.name()) && !jsonObject.isNull(JsonKey.default_row.name())) ? jsonObject.getInt(JsonKey.default_row.name()) : -1);
                itemData.setIsAppValue((jsonObject.has(JsonKey.isAppValue.name()) && !jsonObject.isNull(JsonKey.isAppValue.name())) ? jsonObject.getBoolean(JsonKey.isAppValue.name()) : false);
                itemData.setItem_source((jsonObject.has(JsonKey.item_source.name()) && !jsonObject.isNull(JsonKey.item_source.name())) ? jsonObject.getString(JsonKey.item_source.name()) : "");
            } catch (JSONException e) {
                // Malformed text leaves itemData null. A failure after construction, such as a
                // non-numeric row_sn, returns the partly filled item.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return itemData;
    }

    public static List<ItemJobFormDefaultValue> convStringToList(String jsonStr) {
        List<ItemJobFormDefaultValue> itemDataArray = new ArrayList<>();

        // A parse or element error ends the loop silently. Items completed before it stay in the
        // returned list, and the failing one is dropped because it is added only after all its
        // setters.
        if (jsonStr != null && !jsonStr.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    ItemJobFormDefaultValue itemData = new ItemJobFormDefaultValue();
                    itemData.setItem_type((jsonObject.has(JsonKey.item_type.name()) && !jsonObject.isNull(JsonKey.item_type.name())) ? jsonObject.getString(JsonKey.item_type.name()) : "");
                    itemData.setItem_id((jsonObject.has(JsonKey.item_id.name()) && !jsonObject.isNull(JsonKey.item_id.name())) ? jsonObject.getString(JsonKey.item_id.name()) : "");
                    itemData.setItem_value((jsonObject.has(JsonKey.item_value.name()) && !jsonObject.isNull(JsonKey.item_value.name())) ? jsonObject.getString(JsonKey.item_value.name()) : "");
                    itemData.setRow_sn((jsonObject.has(JsonKey.row_sn.name()) && !jsonObject.isNull(JsonKey.row_sn.name())) ? jsonObject.getInt(JsonKey.row_sn.name()) : 0);
                    itemData.setIs_readonly((jsonObject.has(JsonKey.is_readonly.name()) && !jsonObject.isNull(JsonKey.is_readonly.name())) ? jsonObject.getString(JsonKey.is_readonly.name()) : "");
                    itemData.setDefault_row((jsonObject.has(JsonKey.default_row.name()) && !jsonObject.isNull(JsonKey.default_row.name())) ? jsonObject.getInt(JsonKey.default_row.name()) : -1);
                    itemData.setIsAppValue((jsonObject.has(JsonKey.isAppValue.name()) && !jsonObject.isNull(JsonKey.isAppValue.name())) ? jsonObject.getBoolean(JsonKey.isAppValue.name()) : false);
                    itemData.setItem_source((jsonObject.has(JsonKey.item_source.name()) && !jsonObject.isNull(JsonKey.item_source.name())) ? jsonObject.getString(JsonKey.item_source.name()) : "");

                    itemDataArray.add(itemData);
                }
            } catch (JSONException e) {
            }
        }
        return itemDataArray;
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
     * Reads an array of strings from the reader's current position, and numbers come back in their
     * string form. With checkEmpty true, [] returns null instead of an empty JSONArray.
     */
    private static JSONArray getStringJSONArray(JsonReader jsonReader, boolean checkEmpty) throws IOException {
        JSONArray jsonArray = new JSONArray();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) jsonArray.put(jsonReader.nextString());
        jsonReader.endArray();

        return checkEmpty ? (jsonArray.length() > 0 ? jsonArray : null) : jsonArray;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    public static ItemJobFormDefaultValue readItemJobFormDefaultValueItem(JsonReader jsonReader) throws IOException { // 當一個物件的開始.
        // The reader must sit at the start of an object; on return it sits just past that object's
        // closing brace.
        jsonReader.beginObject();
        // An empty object {} yields null, so callers can receive a null item. Otherwise absent
        // keys keep the field initializers, which leaves item_source null here, whereas the
        // org.json readers set it to "".
        ItemJobFormDefaultValue itemData = jsonReader.hasNext() ? new ItemJobFormDefaultValue() : null;

        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            // Like the org.json parsers, this loop reads each known key; other keys go to
            // skipValue.
            if (key.equals(ItemJobFormDefaultValue.JsonKey.item_type.name())) {
                itemData.setItem_type(getStringData(jsonReader.nextString(), ""));
            } else if (key.equals(ItemJobFormDefaultValue.JsonKey.item_id.name())) {
                itemData.setItem_id(getStringData(jsonReader.nextString(), ""));
            } else if (key.equals(ItemJobFormDefaultValue.JsonKey.item_value.name())) {
                itemData.setItem_value(getStringData(jsonReader.nextString(), ""));
            } else if (key.equals(ItemJobFormDefaultValue.JsonKey.row_sn.name())) {
                itemData.setRow_sn(jsonReader.nextInt());
            } else if (key.equals(ItemJobFormDefaultValue.JsonKey.is_readonly.name())) {
                itemData.setIs_readonly(getStringData(jsonReader.nextString(), ""));
            } else if (key.equals(ItemJobFormDefaultValue.JsonKey.default_row.name())) {
                itemData.setDefault_row(jsonReader.nextInt());
            } else if (key.equals(ItemJobFormDefaultValue.JsonKey.isAppValue.name())) {
                itemData.setIsAppValue(jsonReader.nextBoolean());
            } else if (key.equals(ItemJobFormDefaultValue.JsonKey.item_source.name())) {
                itemData.setItem_source(getStringData(jsonReader.nextString(), ""));
            } else {
                jsonReader.skipValue(); // 不需要的 name 就跳過
            }
        }
        jsonReader.endObject();

        return itemData;
    }

    /**
     * Streaming counterpart of the String overload: it consumes one whole array from the reader.
     * An empty array gives an empty list, and an element that is an empty object is added as a
     * null entry.
     */
    public static List<ItemJobFormDefaultValue> convStringToList(JsonReader jsonReader) throws IOException {
        List<ItemJobFormDefaultValue> mItemList = new ArrayList<>();

        jsonReader.beginArray();
        while (jsonReader.hasNext()) mItemList.add(ItemJobFormDefaultValue.readItemJobFormDefaultValueItem(jsonReader));
        jsonReader.endArray();

        return mItemList;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////

    public int getDefault_row() {
        return intDefault_row;
    }

    public boolean getIsAppValue() {
        return isAppValue;
    }

    public String getIs_readonly() {
        return strIs_readonly;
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

    public void setDefault_row(int default_row) {
        intDefault_row = default_row;
    }

    public void setIsAppValue(boolean isAppValue) {
        this.isAppValue = isAppValue;
    }

    public void setIs_readonly(String is_readonly) {
        strIs_readonly = is_readonly;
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
     * Every reader in this class passes a String and so lands here; the code is turned into an
     * ItemType by ItemType.getItemType.
     */
    public void setItem_type(String item_type) {
        this.item_type = ItemDynamicItems.ItemType.getItemType(item_type);
    }
}
