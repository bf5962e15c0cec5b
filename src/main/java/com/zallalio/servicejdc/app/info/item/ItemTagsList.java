/*
 * Holds one tag entry of four string fields (value, text, enabled, can_use) and converts single
 * entries and lists to and from JSON text keyed by the JsonKey constant names. The writers build
 * one JSONObject per entry from the getters. The readers parse the text, create fresh instances
 * and fill them through the setters, turning a missing or JSON-null key into an empty string. Two
 * helpers join a list's values with a caller-chosen separator, or its texts with line breaks.
 * Calls share no state, and each method works only on its arguments.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTagsList implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemTagsList.class.getSimpleName();

    /**
     * Constant names double as the JSON keys, so renaming a constant changes the format that every
     * converter here reads and writes.
     */
    public enum JsonKey {
        value, text, enabled, can_use
    }

    /**
     * A freshly constructed instance holds null in all four fields until they are set, while
     * instances built by the readers hold "" for every key that was absent or null.
     */
    private String strValue;
    private String strText;
    private String enabled;
    private String can_use;

    /**
     * Always returns JSON object text, and a null item yields "{}". A field that is null is left
     * out, because JSONObject.put with a null value removes the key.
     */
    public static String convItemToString(ItemTagsList item) {
        JSONObject jItem = new JSONObject();
        if (item != null) {
            try {
                jItem.put(JsonKey.value.name(), item.getValue());
                jItem.put(JsonKey.text.name(), item.getText());
                jItem.put(JsonKey.enabled.name(), item.getEnabled());
                jItem.put(JsonKey.can_use.name(), item.getCan_use());
            } catch (JSONException e) {
            }
        }
        return jItem.toString();
    }

    /**
     * Builds one JSONObject per element in list order, and a null list gives an empty array. If a
     * put throws, the loop ends and the array holds only the elements completed before it.
     */
    public static JSONArray convListToJSONArray(List<ItemTagsList> list) {
        JSONArray jList = new JSONArray();
        JSONObject jItem;
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    jItem = new JSONObject();
                    jItem.put(JsonKey.value.name(), list.get(i).getValue());
                    jItem.put(JsonKey.text.name(), list.get(i).getText());
                    jItem.put(JsonKey.enabled.name(), list.get(i).getEnabled());
                    jItem.put(JsonKey.can_use.name(), list.get(i).getCan_use());
                    jList.put(jItem);
                }
            } catch (JSONException e) {
            }
        }
        return jList;
    }

    /**
     * Returns "[]" for both a null and an empty list, because convListToJSONArray hands back an
     * empty array in both cases.
     */
    public static String convListToString(List<ItemTagsList> list) {
        JSONArray jList = convListToJSONArray(list);
        return jList.toString();
    }

    /**
     * Returns null when the text is null, empty or not a JSON object; otherwise it returns a new
     * item whose absent or null keys are read as "". An item with a null field therefore comes
     * back from a round trip with "" in that field.
     */
    public static ItemTagsList convStringToItem(String jsonString) {
        ItemTagsList item = null;
        JSONObject jItem;
        // Comparing case-insensitively with "" matches only the empty string, so text made only of
        // whitespace still reaches the parser.
        if (jsonString != null && (!jsonString.equalsIgnoreCase(""))) {
            try {
                jItem = new JSONObject(jsonString);
                item = new ItemTagsList();
                item.setValue(jItem.has(JsonKey.value.name())
                        && !jItem.isNull(JsonKey.value
                        .name()) ? jItem.getString(JsonKey.value
                        .name()) : "");
                item.setText(jItem
                        .has(JsonKey.text.name())
                        && !jItem
                        .isNull(JsonKey.text
                                .name()) ? jItem
                        .getString(JsonKey.text.name())
                        : "");
                item.setEnabled(jItem.has(JsonKey.enabled.name())
                        && !jItem.isNull(JsonKey.enabled
                        .name()) ? jItem.getString(JsonKey.enabled
                        .name()) : "");
                item.setCan_use(jItem.has(JsonKey.can_use.name())
                        && !jItem.isNull(JsonKey.can_use
                        .name()) ? jItem.getString(JsonKey.can_use
                        .name()) : "");
            } catch (JSONException e) {
                // The failure is only traced; item is still null here when the text did not parse
                // as an object.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
                        "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Never returns null: null or empty text gives an empty list. Text that is not an array, or
     * the first element that is not an object, ends parsing and returns the items read so far; for
     * example '[{"value":"1"},5]' yields one item with value "1" and the other fields "".
     */
    public static List<ItemTagsList> convStringToList(String jsonString) {
        List<ItemTagsList> list = new ArrayList<ItemTagsList>();
        JSONArray jList;
        JSONObject jItem;
        ItemTagsList item = null;
        if (jsonString != null && (!jsonString.equalsIgnoreCase(""))) {
            try {
                jList = new JSONArray(jsonString);
                for (int i = 0; i < jList.length(); i++) {
                    jItem = jList.getJSONObject(i);
                    item = new ItemTagsList();
                    item.setValue(jItem.has(JsonKey.value.name())
                            && !jItem.isNull(JsonKey.value
                            .name()) ? jItem.getString(JsonKey.value
                            .name()) : "");
                    item.setText(jItem
                            .has(JsonKey.text.name())
                            && !jItem
                            .isNull(JsonKey.text
                                    .name()) ? jItem
                            .getString(JsonKey.text.name())
                            : "");
                    item.setEnabled(jItem.has(JsonKey.enabled.name())
                            && !jItem.isNull(JsonKey.enabled
                            .name()) ? jItem.getString(JsonKey.enabled
                            .name()) : "");
                    item.setCan_use(jItem.has(JsonKey.can_use.name())
                            && !jItem.isNull(JsonKey.can_use
                            .name()) ? jItem.getString(JsonKey.can_use
                            .name()) : "");
                    list.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return list;
    }

    public String getCan_use() {
        return can_use;
    }

    public String getEnabled() {
        return enabled;
    }

    /**
     * Joins each element's value with token between neighbours. Values "3" and "7" with token ","
     * give "3,7", a single element gives its value alone, and a null or empty list gives "".
     */
    public static String getJobTagsKeyString(List<ItemTagsList> jobTagsList, String token) {
        if (jobTagsList != null && jobTagsList.size() > 0) {
            String tagSN = jobTagsList.get(0).getValue();
            for (int i = 1; i < jobTagsList.size(); i++) {
                tagSN += token + jobTagsList.get(i).getValue();
            }
            return tagSN;
        } else {
            return "";
        }
    }

    /**
     * Joins the same way as getJobTagsKeyString but over text with a line break as the separator,
     * so texts "A" and "B" give A, a line break, then B; a null or empty list gives "".
     */
    public static String getJobTagsNameString(List<ItemTagsList> jobTagsList) {
        if (jobTagsList != null && jobTagsList.size() > 0) {
            String tagSN = jobTagsList.get(0).getText();
            for (int i = 1; i < jobTagsList.size(); i++) {
                tagSN += "\n" + jobTagsList.get(i).getText();
            }
            return tagSN;
        } else {
            return "";
        }
    }

    public String getText() {
        return strText;
    }

    public String getValue() {
        return strValue;
    }

    public void setCan_use(String can_use) {
        this.can_use = can_use;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setText(String strText) {
        this.strText = strText;
    }

    public void setValue(String strValue) {
        this.strValue = strValue;
    }

}
