/*
 * Holds a group_sn string and its list of sections, and converts groups to and from JSON text with
 * the keys group_sn and sections. The sections list is handed to ItemDynamicSections in both
 * directions: on output it is nested as the array from ItemDynamicSections.convListToJSONArray,
 * and on input the sections value is read as text and passed to
 * ItemDynamicSections.convStringToList. A missing or null group_sn is read as an empty string, and
 * parse failures are traced or swallowed rather than thrown.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDynamicGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemDynamicGroup";

    public enum JsonKey {
        // For jsonArray structure
        group_sn,
        sections
    }

    private String strGroup_sn;
    private List<ItemDynamicSections> lstSections;


    /**
     * Returns "{}" for a null item; sections are nested as a JSON array rather than quoted text,
     * and the readers below take that value's text to parse it again.
     */
    public static String convItemToString(ItemDynamicGroup item){
        JSONObject jsonObject = new JSONObject();

        if(item != null){
            // For jsonArray structure
            try {
                jsonObject.put(JsonKey.group_sn.name(), item.getGroup_sn());
                jsonObject.put(JsonKey.sections.name(), ItemDynamicSections.convListToJSONArray(item.getSections()));

            } catch (JSONException e) {
                // Ignored: whatever was put so far is returned
            }
        }

        return jsonObject.toString();
    }

    public static String convListToString(List<ItemDynamicGroup> list){
        return convListToJSONArray(list).toString();
    }

    /**
     * A null list gives an empty array; a null element throws NullPointerException, which the
     * JSONException handler does not catch.
     */
    public static JSONArray convListToJSONArray(List<ItemDynamicGroup> list){
        JSONArray jsonArray = new JSONArray();

        if(list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // For jsonArray structure
                    jsonObject.put(JsonKey.group_sn.name(), list.get(i).getGroup_sn());
                    jsonObject.put(JsonKey.sections.name(), ItemDynamicSections.convListToJSONArray(list.get(i).getSections()));

                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
                // Ignored: the items converted so far are returned
            }
        }

        return jsonArray;
    }

    /**
     * Returns null for null or empty input, and for text that does not parse as an object, since
     * the item is created only after parsing. When sections is absent or JSON null, an empty
     * string rather than null is passed to ItemDynamicSections.convStringToList.
     */
    public static ItemDynamicGroup convStringToItem(String strJson){
        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            ItemDynamicGroup item = null;
            try {
                JSONObject jsonObject = new JSONObject(strJson);
                item = new ItemDynamicGroup();
                // For jsonArray structure
                item.setGroup_sn(jsonObject.has(JsonKey.group_sn.name()) && !jsonObject.isNull(JsonKey.group_sn.name()) ? jsonObject.getString(JsonKey.group_sn.name()) : "");
                item.setSections(ItemDynamicSections.convStringToList(jsonObject.has(JsonKey.sections.name()) && !jsonObject.isNull(JsonKey.sections.name()) ? jsonObject.getString(JsonKey.sections.name()) : ""));

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
            return item;
        }

        return null;
    }

    /**
     * Never returns null; an element whose fields fail to read is dropped along with every later
     * element, while earlier ones are kept.
     */
    public static List<ItemDynamicGroup> convStringToList(String strJson){
        List<ItemDynamicGroup> list = new ArrayList<>();

        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(strJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemDynamicGroup item = new ItemDynamicGroup();
                    // For jsonArray structure
                    item.setGroup_sn(jsonObject.has(JsonKey.group_sn.name()) && !jsonObject.isNull(JsonKey.group_sn.name()) ? jsonObject.getString(JsonKey.group_sn.name()) : "");
                    item.setSections(ItemDynamicSections.convStringToList(jsonObject.has(JsonKey.sections.name()) && !jsonObject.isNull(JsonKey.sections.name()) ? jsonObject.getString(JsonKey.sections.name()) : ""));

                    list.add(item);
                }
            } catch (JSONException e) {
                // Ignored: the items parsed so far are returned
            }
        }

        return list;
    }

    public String getGroup_sn() {
        return strGroup_sn;
    }

    public List<ItemDynamicSections> getSections() {
        return lstSections;
    }

    public void setGroup_sn(String strGroup_sn) {
        this.strGroup_sn = strGroup_sn;
    }

    public void setSections(List<ItemDynamicSections> lstSections) {
        this.lstSections = lstSections;
    }
}
