/*
 * Converts customer address entries to and from JSON text, singly or as lists; each entry is an
 * address with a longitude and a latitude, all held as strings. Writers put the three fields under
 * the JsonKey names. Readers take them back from the same names and turn a missing or JSON-null
 * key into "". Every converter is static and stateless, and the list converters keep element
 * order.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustAddressList implements Serializable{
    private static final long	serialVersionUID	= 1L;

    private static final String	TAG					= ItemCustAddressList.class.getSimpleName();

    public enum JsonKey {
        address, address_lng, address_lat;
    }

    /**
     * Fields start null until set. The coordinates are kept as text, and nothing here checks that
     * they are numeric.
     */
    private String	strAddress;
    private String	strAddress_lng;
    private String	strAddress_lat;

    /**
     * A null argument yields "{}"; a JSONException part-way returns the keys added so far.
     */
    public static String convItemToString(ItemCustAddressList itemCustAddressList) {
        JSONObject jsonItem = new JSONObject();

        try {
            if (itemCustAddressList != null) {
                jsonItem.put(JsonKey.address.name(), itemCustAddressList.getAddress());
                jsonItem.put(JsonKey.address_lng.name(), itemCustAddressList.getAddress_lng());
                jsonItem.put(JsonKey.address_lat.name(), itemCustAddressList.getAddress_lat());
            }
        }
        catch (JSONException e) {
        }

        return jsonItem.toString();
    }

    /**
     * Builds one JSONObject per element in list order, and a null list gives an empty array. The
     * try spans the loop, so a JSONException keeps only the earlier entries. A null element throws
     * NullPointerException out of the method.
     */
    public static JSONArray convListToJSONArray(List<ItemCustAddressList> lstItemCustAddressList) {
        JSONArray jsonArray = new JSONArray();

        if (lstItemCustAddressList != null) {
            try {
                for (int i = 0; i < lstItemCustAddressList.size(); i++) {
                    JSONObject jsonItem = new JSONObject();

                    jsonItem.put(JsonKey.address.name(), lstItemCustAddressList.get(i).getAddress());
                    jsonItem.put(JsonKey.address_lng.name(), lstItemCustAddressList.get(i).getAddress_lng());
                    jsonItem.put(JsonKey.address_lat.name(), lstItemCustAddressList.get(i).getAddress_lat());

                    jsonArray.put(jsonItem);
                }
            }
            catch (JSONException e) {
            }
        }

        return jsonArray;
    }

    /**
     * Text form of convListToJSONArray; null or empty input gives "[]".
     */
    public static String convListToString(List<ItemCustAddressList> lstItemCustAddressList) {
        return convListToJSONArray(lstItemCustAddressList).toString();
    }

    /**
     * Returns null for null or "" input and for text that is not a JSON object. For example,
     * {"address":"X","address_lat":"1"} gives address "X", address_lat "1" and address_lng "".
     */
    public static ItemCustAddressList convStringToItem(String strJSON) {
        ItemCustAddressList itemCustAddressList = null;

        if (strJSON != null && !strJSON.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObj = new JSONObject(strJSON);

                itemCustAddressList = new ItemCustAddressList();
                itemCustAddressList.setAddress(jsonObj.has(JsonKey.address.name()) && !jsonObj.isNull(JsonKey.address.name()) ? jsonObj.getString(JsonKey.address.name()) : "");
                itemCustAddressList.setAddress_lng(jsonObj.has(JsonKey.address_lng.name()) && !jsonObj.isNull(JsonKey.address_lng.name()) ? jsonObj.getString(JsonKey.address_lng.name()) : "");
                itemCustAddressList.setAddress_lat(jsonObj.has(JsonKey.address_lat.name()) && !jsonObj.isNull(JsonKey.address_lat.name()) ? jsonObj.getString(JsonKey.address_lat.name()) : "");
            }
            catch (JSONException e) {
                // Only traced at verbose level; the caller sees a null or partly filled result.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        return itemCustAddressList;
    }

    /**
     * Always returns a list, empty for null or "" input. Because the try spans the loop, an
     * element that is not an object ends parsing with the earlier entries kept, so [{...},"x"]
     * gives one entry and nothing is traced.
     */
    public static List<ItemCustAddressList> convStringToList(String strJSON) {
        List<ItemCustAddressList> lstItemCustAddressList = new ArrayList<ItemCustAddressList>();

        if (strJSON != null && !strJSON.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArr = new JSONArray(strJSON);

                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.getJSONObject(i);

                    ItemCustAddressList itemCustAddressList = new ItemCustAddressList();
                    itemCustAddressList.setAddress(jsonObj.has(JsonKey.address.name()) && !jsonObj.isNull(JsonKey.address.name()) ? jsonObj.getString(JsonKey.address.name()) : "");
                    itemCustAddressList.setAddress_lng(jsonObj.has(JsonKey.address_lng.name()) && !jsonObj.isNull(JsonKey.address_lng.name()) ? jsonObj.getString(JsonKey.address_lng.name()) : "");
                    itemCustAddressList.setAddress_lat(jsonObj.has(JsonKey.address_lat.name()) && !jsonObj.isNull(JsonKey.address_lat.name()) ? jsonObj.getString(JsonKey.address_lat.name()) : "");

                    // Added only after all three fields are set, so a failing element is never
                    // included half-filled.
                    lstItemCustAddressList.add(itemCustAddressList);

                }
            }
            catch (JSONException e) {
            }
        }

        return lstItemCustAddressList;
    }

    public String getAddress() {
        return strAddress;
    }

    public String getAddress_lat() {
        return strAddress_lat;
    }

    public String getAddress_lng() {
        return strAddress_lng;
    }

    public void setAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public void setAddress_lat(String strAddress_lat) {
        this.strAddress_lat = strAddress_lat;
    }

    public void setAddress_lng(String strAddress_lng) {
        this.strAddress_lng = strAddress_lng;
    }

}
