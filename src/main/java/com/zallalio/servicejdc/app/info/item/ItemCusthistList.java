/*
 * Holds one customer history entry, made of seven text fields and a nested list of ItemListInfo,
 * and converts a single entry or a list of entries to and from JSON with org.json. The nested list
 * is handed to ItemListInfo's own converters, so its inner keys are set there, not here. The
 * single-entry writer fills list_infos from ItemListInfo.convListToString, while the list writer
 * fills it from ItemListInfo.convListToJSONArray. Both readers fetch list_infos with getString and
 * pass that text to ItemListInfo.convStringToList. The text fields start as "" and every reader
 * maps an absent or null key to "", but listInfos starts null until it is set or parsed.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCusthistList implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "ItemCusthistList";

    /**
     * Each constant's name() is the JSON key, so renaming one changes the key that every method
     * below writes and looks up.
     */
    public enum JsonKey {
        cust_code,
        cust_id,
        cust_name,
        cust_typenames,
        cust_groupname,
        cust_salsenames,
        cust_create_dttm,
        list_infos
    }

    private String strCust_code = "";   // รหัสลูกค้า
    private String strCust_id = "";
    private String strCust_name = "";
    private String strCust_typenames = "";
    private String strCust_groupname = "";
    private String strCust_salsenames = "";
    /**
     * Kept as the text received; nothing in this class parses it as a date.
     */
    private String cust_create_dttm = "";

    /**
     * Null by default. The writers pass it straight to ItemListInfo, and the readers replace it
     * with whatever ItemListInfo.convStringToList returns.
     */
    private List<ItemListInfo> listInfos;


    public String getStrCust_code() {
        return strCust_code;
    }

    public void setStrCust_code(String strCust_code) {
        this.strCust_code = strCust_code;
    }

    public String getStrCust_id() {
        return strCust_id;
    }

    public void setStrCust_id(String strCust_id) {
        this.strCust_id = strCust_id;
    }

    public String getStrCust_name() {
        return strCust_name;
    }

    public void setStrCust_name(String strCust_name) {
        this.strCust_name = strCust_name;
    }

    public String getStrCust_typenames() {
        return strCust_typenames;
    }

    public void setStrCust_typenames(String strCust_typenames) {
        this.strCust_typenames = strCust_typenames;
    }

    public String getStrCust_groupname() {
        return strCust_groupname;
    }

    public void setStrCust_groupname(String strCust_groupname) {
        this.strCust_groupname = strCust_groupname;
    }

    public String getStrCust_salsenames() {
        return strCust_salsenames;
    }

    public void setStrCust_salsenames(String strCust_salsenames) {
        this.strCust_salsenames = strCust_salsenames;
    }

    public String getCust_create_dttm() {
        return cust_create_dttm;
    }

    public void setCust_create_dttm(String cust_create_dttm) {
        this.cust_create_dttm = cust_create_dttm;
    }

    public List<ItemListInfo> getListInfos() {
        return listInfos;
    }

    public void setListInfos(List<ItemListInfo> listInfos) {
        this.listInfos = listInfos;
    }

    /**
     * Serializes one entry to object text, and a null entry yields "{}". A failing put is
     * swallowed, so later keys may be missing from the result.
     */
    public static String convItemToString(ItemCusthistList item) {
        JSONObject json = new JSONObject();
        try {
            if (item != null) {
                json.put(JsonKey.cust_code.name(), item.getStrCust_code());
                json.put(JsonKey.cust_id.name(), item.getStrCust_id());
                json.put(JsonKey.cust_name.name(), item.getStrCust_name());
                json.put(JsonKey.cust_typenames.name(), item.getStrCust_typenames());
                json.put(JsonKey.cust_groupname.name(), item.getStrCust_groupname());
                json.put(JsonKey.cust_salsenames.name(), item.getStrCust_salsenames());
                json.put(JsonKey.cust_create_dttm.name(), item.getCust_create_dttm());

                // This writer takes list_infos from ItemListInfo.convListToString, while
                // convListToJSONArray below takes it from ItemListInfo.convListToJSONArray. A
                // change to either ItemListInfo converter therefore affects only one of the two
                // writers.
                json.put(JsonKey.list_infos.name(),
                        ItemListInfo.convListToString(item.getListInfos()));
            }
        } catch (JSONException ex) {
        }

        return json.toString();
    }

    /**
     * Builds one object per entry, in list order, with the same seven text keys as
     * convItemToString. A null list gives an empty array, and each element must be non-null
     * because it is dereferenced without a check.
     */
    public static JSONArray convListToJSONArray(List<ItemCusthistList> list) {

        JSONArray ja = new JSONArray();
        try {
            if (list != null) {
                JSONObject jsonObj;
                for (int i = 0; i < list.size(); i++) {
                    jsonObj = new JSONObject();

                    jsonObj.put(JsonKey.cust_code.name(), list.get(i).getStrCust_code());
                    jsonObj.put(JsonKey.cust_id.name(), list.get(i).getStrCust_id());
                    jsonObj.put(JsonKey.cust_name.name(), list.get(i).getStrCust_name());
                    jsonObj.put(JsonKey.cust_typenames.name(), list.get(i).getStrCust_typenames());
                    jsonObj.put(JsonKey.cust_groupname.name(), list.get(i).getStrCust_groupname());
                    jsonObj.put(JsonKey.cust_salsenames.name(), list.get(i).getStrCust_salsenames());
                    jsonObj.put(JsonKey.cust_create_dttm.name(), list.get(i).getCust_create_dttm());

                    // The value put here is the org.json array itself, not its text, so list_infos
                    // is nested inside each entry object.
                    jsonObj.put(JsonKey.list_infos.name(),
                            ItemListInfo.convListToJSONArray(list.get(i).getListInfos()));
                    ja.put(jsonObj);
                }
            }

        } catch (JSONException e) {
        }
        return ja;
    }

    /**
     * Text form of convListToJSONArray; a null list gives "[]".
     */
    public static String convListToString(List<ItemCusthistList> list) {
        JSONArray ja = convListToJSONArray(list);
        return ja.toString();
    }

    /**
     * Parses one entry from object text. It returns null for null or empty input, and also when
     * the JSONObject constructor rejects the text, because the entry has not been created yet at
     * that point.
     */
    public static ItemCusthistList convStringToItem(String strItem) {
        ItemCusthistList item = null;
        try {
            if (strItem == null || strItem.equalsIgnoreCase("")) {
                return null;
            }

            JSONObject jo = new JSONObject(strItem);

            item = new ItemCusthistList();

            // Every field uses the same guard, so an absent or JSON-null key becomes "". For
            // example, {"cust_id":"15"} gives cust_id "15" and "" for the other six text fields.
            item.setStrCust_code(jo.has(JsonKey.cust_code.name()) && !jo.isNull(JsonKey.cust_code.name()) ?
                    jo.getString(JsonKey.cust_code.name()) : "");
            item.setStrCust_id(jo.has(JsonKey.cust_id.name()) && !jo.isNull(JsonKey.cust_id.name()) ?
                    jo.getString(JsonKey.cust_id.name()) : "");
            item.setStrCust_name(jo.has(JsonKey.cust_name.name()) && !jo.isNull(JsonKey.cust_name.name()) ?
                    jo.getString(JsonKey.cust_name.name()) : "");
            item.setStrCust_typenames(jo.has(JsonKey.cust_typenames.name()) && !jo.isNull(JsonKey.cust_typenames.name()) ?
                    jo.getString(JsonKey.cust_typenames.name()) : "");
            item.setStrCust_groupname(jo.has(JsonKey.cust_groupname.name()) && !jo.isNull(JsonKey.cust_groupname.name()) ?
                    jo.getString(JsonKey.cust_groupname.name()) : "");
            item.setStrCust_salsenames(jo.has(JsonKey.cust_salsenames.name()) && !jo.isNull(JsonKey.cust_salsenames.name()) ?
                    jo.getString(JsonKey.cust_salsenames.name()) : "");
            item.setCust_create_dttm(jo.has(JsonKey.cust_create_dttm.name()) && !jo.isNull(JsonKey.cust_create_dttm.name()) ?
                    jo.getString(JsonKey.cust_create_dttm.name()) : "");

            // An absent or null list_infos sends "" to ItemListInfo.convStringToList, so listInfos
            // is set to whatever that method returns for empty input instead of staying null.
            item.setListInfos(
                    ItemListInfo.convStringToList(
                            jo.has(JsonKey.list_infos.name()) && !jo.isNull(JsonKey.list_infos.name()) ?
                                    jo.getString(JsonKey.list_infos.name()) : ""));


        } catch (JSONException ex) {
            // Within this class only this reader logs the failure, at verbose level under TAG;
            // convStringToList below drops it silently.
            TraceUtility.traceData(TraceUtility.TraceType.verbose,
                    TAG, "JSON ERROR = " + ex.getMessage());
        }
        return item;
    }

    public static List<ItemCusthistList> convStringToList(String str) {
        List<ItemCusthistList> list = new ArrayList<>();
        try {
            if (str == null || str.equalsIgnoreCase("")) {
                return list;
            }

            JSONArray jsonArray = new JSONArray(str);
            JSONObject jo;
            ItemCusthistList item;

            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element throws here and the catch ends the loop, so the entries
                // parsed before it are still returned.
                jo = jsonArray.getJSONObject(i);

                item = new ItemCusthistList();


                item.setStrCust_code(jo.has(JsonKey.cust_code.name()) && !jo.isNull(JsonKey.cust_code.name()) ?
                        jo.getString(JsonKey.cust_code.name()) : "");
                item.setStrCust_id(jo.has(JsonKey.cust_id.name()) && !jo.isNull(JsonKey.cust_id.name()) ?
                        jo.getString(JsonKey.cust_id.name()) : "");
                item.setStrCust_name(jo.has(JsonKey.cust_name.name()) && !jo.isNull(JsonKey.cust_name.name()) ?
                        jo.getString(JsonKey.cust_name.name()) : "");
                item.setStrCust_typenames(jo.has(JsonKey.cust_typenames.name()) && !jo.isNull(JsonKey.cust_typenames.name()) ?
                        jo.getString(JsonKey.cust_typenames.name()) : "");
                item.setStrCust_groupname(jo.has(JsonKey.cust_groupname.name()) && !jo.isNull(JsonKey.cust_groupname.name()) ?
                        jo.getString(JsonKey.cust_groupname.name()) : "");
                item.setStrCust_salsenames(jo.has(JsonKey.cust_salsenames.name()) && !jo.isNull(JsonKey.cust_salsenames.name()) ?
                        jo.getString(JsonKey.cust_salsenames.name()) : "");
                item.setCust_create_dttm(jo.has(JsonKey.cust_create_dttm.name()) && !jo.isNull(JsonKey.cust_create_dttm.name()) ?
                        jo.getString(JsonKey.cust_create_dttm.name()) : "");

                item.setListInfos(
                        ItemListInfo.convStringToList(
                                jo.has(JsonKey.list_infos.name()) && !jo.isNull(JsonKey.list_infos.name()) ?
                                        jo.getString(JsonKey.list_infos.name()) : ""));

                list.add(item);
            }
        } catch (JSONException ex) {
        }
        return list;
    }
}
