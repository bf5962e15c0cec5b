/*
 * Models a selectable option with display text, a value and a list of child options of the same
 * type, forming a tree of any depth, and converts it to and from org.json text. Writing and
 * reading both recurse. convListToJSONArray calls itself for each option's sub_options, and
 * convStringToList calls itself on the text of each sub_options value. Absent or null fields read
 * back as "" and absent children as an empty list. An option written with null children therefore
 * returns with an empty child list instead of null.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicSubOptions implements Serializable {

    private static final String TAG = "ItemDynamicSubOptions";
    private static final long serialVersionUID = 1L;

    /**
     * The names are used verbatim as JSON keys, including for the nested child arrays.
     */
    public enum JsonKey {
        text,
        value,
        sub_options
    }

    //區塊屬性編號 顯示文字內容
    private String strText;
    //區塊屬性值
    private String strValue;
    /**
     * Children of this option. It can be null when set directly, but options built by the parsers
     * here always get a non-null list.
     */
    private List<ItemDynamicSubOptions> lstSub_options;

    public String getText() {
        return strText;
    }

    public String getValue() {
        return strValue;
    }

    public List<ItemDynamicSubOptions> getSub_options() {
        return lstSub_options;
    }

    public void setText(String strText) {
        this.strText = strText;
    }

    public void setValue(String strValue) {
        this.strValue = strValue;
    }

    public void setSub_options(List<ItemDynamicSubOptions> lstSub_options) {
        this.lstSub_options = lstSub_options;
    }


    /**
     * 把 單一物件 轉換成 JSON String
     */
    public static String convItemToString(ItemDynamicSubOptions Itemobj) {

        JSONObject jsonObject = new JSONObject();
        try {
            // A null option yields "{}".
            if (Itemobj != null) {
                jsonObject.put(JsonKey.text.name(), Itemobj.getText());
                jsonObject.put(JsonKey.value.name(), Itemobj.getValue());
                // Children nest inside this object. Example: option A/1 with one child B/2 that
                // has null children writes text "A", value "1" and sub_options
                // [{"text":"B","value":"2","sub_options":[]}].
                jsonObject.put(JsonKey.sub_options.name(), ItemDynamicSubOptions.convListToJSONArray(Itemobj.getSub_options()));
            }
        } catch (JSONException ignored) {
        }

        return jsonObject.toString();
    }

    /**
     * 把 List<物件> 轉換成 JSON Array
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicSubOptions> lstItems) {

        JSONArray jsonArray = new JSONArray();
        try {
            if (lstItems != null) {
                for (int i = 0; i < lstItems.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.text.name(), lstItems.get(i).getText());
                    jsonObject.put(JsonKey.value.name(), lstItems.get(i).getValue());
                    // Recursion stops at options whose child list is null or empty, which are
                    // written as "[]".
                    jsonObject.put(JsonKey.sub_options.name(), ItemDynamicSubOptions.convListToJSONArray(lstItems.get(i).getSub_options()));
                    jsonArray.put(jsonObject);
                }
            }
        } catch (JSONException ignored) {
        }
        return jsonArray;
    }

    /**
     * 把 List<物件> 轉換成 JSON Array String
     */
    public static String convListToString(List<ItemDynamicSubOptions> lstItems) {

        return convListToJSONArray(lstItems).toString();
    }

    /**
     * 把 JSON String 轉換成 單一物件
     */
    public static ItemDynamicSubOptions convStringToItem(String strResult) {

        // Null for null or empty input, or when the text is not a JSON object, and the error is
        // logged. If a later read throws, the partly filled option is returned.
        ItemDynamicSubOptions itemObj = null;

        if (strResult != null && !strResult.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(strResult);
                itemObj = new ItemDynamicSubOptions();
                itemObj.setText((jsonObject.has(JsonKey.text.name()) && !jsonObject.isNull(JsonKey.text.name())) ? jsonObject.getString(JsonKey.text.name()) : "");
                itemObj.setValue((jsonObject.has(JsonKey.value.name()) && !jsonObject.isNull(JsonKey.value.name())) ? jsonObject.getString(JsonKey.value.name()) : "");
                // The child array is fetched as text and parsed through convStringToList, the same
                // path used for a top-level array.
                itemObj.setSub_options(convStringToList((jsonObject.has(JsonKey.sub_options.name()) && !jsonObject.isNull(JsonKey.sub_options.name())) ? jsonObject.getString(JsonKey.sub_options.name()) : ""));
            } catch (JSONException ex) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
            }
        }
        return itemObj;
    }

    /**
     * 把 JSON Array String 轉換成 List 物件
     */
    public static List<ItemDynamicSubOptions> convStringToList(String strResult) {

        // The result is never null: null or empty input gives an empty list. Each nested call
        // catches its own JSONException and returns its partial child list, so a failure deep in
        // the tree does not stop the outer array. A failure at this level ends this loop silently.
        List<ItemDynamicSubOptions> listItems = new ArrayList<>();

        if (strResult != null && !strResult.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(strResult);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemDynamicSubOptions itemObj = new ItemDynamicSubOptions();
                    itemObj.setText((jsonObject.has(JsonKey.text.name()) && !jsonObject.isNull(JsonKey.text.name())) ? jsonObject.getString(JsonKey.text.name()) : "");
                    itemObj.setValue((jsonObject.has(JsonKey.value.name()) && !jsonObject.isNull(JsonKey.value.name())) ? jsonObject.getString(JsonKey.value.name()) : "");
                    itemObj.setSub_options(convStringToList((jsonObject.has(JsonKey.sub_options.name()) && !jsonObject.isNull(JsonKey.sub_options.name())) ? jsonObject.getString(JsonKey.sub_options.name()) : ""));
                    listItems.add(itemObj);
                }
            } catch (JSONException ignored) {
            }
        }
        return listItems;
    }
}
