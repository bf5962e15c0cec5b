/*
 * Models one vocabulary entry, a text plus a sort number, and converts single entries and lists of
 * them to and from JSON, using the JsonKey constant names as property names. The readers default a
 * missing or null vocab_content to "" and a missing or null sort_number to MAX_SORT. The writers
 * emit both fields for every item. convJobContentToAidList turns the entries into ItemAid objects
 * marked as coming from the server, carrying each text and sort number across.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemVocabList implements Serializable {

    /****************************************
     * 宣告
     ****************************************/
    private static final String TAG = ItemVocabList.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    /**
     * The fallback sort number used whenever the JSON has no sort_number or has it as null.
     */
    public static final int MAX_SORT = 999999;
    private String strVocab_content;
    private int intSort_number;

    /**
     * Each constant's name() is the JSON property name, so renaming a constant changes the format
     * both read and written.
     */
    public static enum JsonKey {
        vocab_content,
        sort_number
    }

    /**
     * 依傳入之JSON字串，傳回物件。
     *
     * @param jsonObject JSON String
     * @return ItemVocabList
     */
    public static ItemVocabList convStringToItem(String jsonObject) {

        // Stays null for null or empty input, or for text that is not a JSON object. If a getter
        // fails after construction, the partly filled item is still returned; for example,
        // sort_number "abc" leaves the text set and the sort number at 0.
        ItemVocabList Item = null;

        JSONObject jsonDataObj;

        if (jsonObject != null && !jsonObject.equalsIgnoreCase("")) {
            try {

                jsonDataObj = new JSONObject(jsonObject);

                Item = new ItemVocabList();

                Item.setVocab_content(jsonDataObj.has(ItemVocabList.JsonKey.vocab_content.name()) ? (jsonDataObj.isNull(ItemVocabList.JsonKey.vocab_content.name()) ? "" : jsonDataObj.getString(ItemVocabList.JsonKey.vocab_content.name())) : "");
                // Example: {"vocab_content":"a"} gives sort number 999999, and
                // {"sort_number":null} also gives 999999 with text "".
                Item.setSort_number(jsonDataObj.has(ItemVocabList.JsonKey.sort_number.name()) ? (jsonDataObj.isNull(ItemVocabList.JsonKey.sort_number.name()) ? MAX_SORT : jsonDataObj.getInt(ItemVocabList.JsonKey.sort_number.name())) : MAX_SORT);


            } catch (JSONException e) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }

        }

        return Item;
    }

    /**
     * 依傳入之JSONArray字串，傳回List。
     *
     * @param jsonObject JSONArray String
     * @return List
     */
    public static List<ItemVocabList> convStringToList(String jsonObject) {

        // Always returns a list, never null. Null or empty input gives an empty list.
        List<ItemVocabList> lstContent = new ArrayList<>();
        ItemVocabList Item;

        JSONArray jsonDataArr;
        JSONObject jsonDataObj;

        int i;

        if (jsonObject != null && !jsonObject.equalsIgnoreCase("")) {
            try {

                jsonDataArr = new JSONArray(jsonObject);

                for (i = 0; i < jsonDataArr.length(); i++) {

                    // getJSONObject throws when an element is not an object. The catch then ends
                    // the loop, keeping the items read before that element.
                    jsonDataObj = jsonDataArr.getJSONObject(i);

                    Item = new ItemVocabList();

                    Item.setVocab_content(jsonDataObj.has(ItemVocabList.JsonKey.vocab_content.name()) ? (jsonDataObj.isNull(ItemVocabList.JsonKey.vocab_content.name()) ? "" : jsonDataObj.getString(ItemVocabList.JsonKey.vocab_content.name())) : "");
                    Item.setSort_number(jsonDataObj.has(ItemVocabList.JsonKey.sort_number.name()) ? (jsonDataObj.isNull(ItemVocabList.JsonKey.sort_number.name()) ? MAX_SORT : jsonDataObj.getInt(ItemVocabList.JsonKey.sort_number.name())) : MAX_SORT);

                    lstContent.add(Item);
                }
            } catch (JSONException e) {


            }
        }

        return lstContent;
    }

    public static String convItemToString(ItemVocabList item) {

        // A null item still produces "{}", not null or "".
        JSONObject jsonObject = new JSONObject();

        if (item != null) {
            try {

                jsonObject.put(ItemVocabList.JsonKey.vocab_content.name(), item.getVocab_content());
                jsonObject.put(ItemVocabList.JsonKey.sort_number.name(), item.getSort_number());

            } catch (JSONException e) {

            }
        }

        return jsonObject.toString();
    }

    public static JSONArray convListToJSONArray(List<ItemVocabList> lstItem) {

        JSONArray jsonArr = new JSONArray();
        JSONObject jsonObject;

        // A null list gives an empty array, so convListToString returns "[]".
        if (lstItem == null) {
            return jsonArr;
        } else {

            try {
                for (int i = 0; i < lstItem.size(); i++) {
                    jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.vocab_content.name(), lstItem.get(i).getVocab_content());
                    jsonObject.put(JsonKey.sort_number.name(), lstItem.get(i).getSort_number());
                    jsonArr.put(jsonObject);
                }
            } catch (JSONException e) {

            }
        }

        return jsonArr;
    }

    /**
     * 將 ItemVocabList list 轉成 JSON String
     */
    public static String convListToString(List<ItemVocabList> lstItem) {

        return convListToJSONArray(lstItem).toString();
    }

    /**
     * 功能 : 將 指定 Item 轉換成 AidItem
     *
     * @param lstItem ItemVocabList list
     */
    public static List<ItemAid> convJobContentToAidList(List<ItemVocabList> lstItem) {

        // Each entry becomes an ItemAid with ID -1, source server, type vocab_content, the entry's
        // text as description and its sort number, and not selected. A null list gives an empty
        // list.
        List<ItemAid> lstAidItem = new ArrayList<>();
        ItemAid itemAid;

        if (lstItem != null) {

            for (int i = 0; i < lstItem.size(); i++) {

                itemAid = new ItemAid();

                itemAid.setAidID(-1);
                itemAid.setAidFrom(ItemAid.eAidFrom.server.name());
                itemAid.setAidType(ItemAid.eAidType.vocab_content.name());
                itemAid.setAidDesc(lstItem.get(i).getVocab_content());
                itemAid.setAidSort(lstItem.get(i).getSort_number());
                itemAid.setAppSelect(false);

                lstAidItem.add(itemAid);

            }
        }
        return lstAidItem;
    }

    public String getVocab_content() {
        return strVocab_content;
    }

    public int getSort_number() {
        return intSort_number;
    }

    public void setVocab_content(String strVocab_content) {
        this.strVocab_content = strVocab_content;
    }

    public void setSort_number(int intSort_number) {
        this.intSort_number = intSort_number;
    }


}
