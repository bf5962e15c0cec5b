/*
 * Holds one customer address row, with its map coordinates kept as strings, and converts a single
 * row or a list of rows to and from JSON text through org.json. The writers name their keys with
 * the JsonKey constants, and the readers look up the same names, so the enum names are the wire
 * format for both directions. Only the six string fields go through JSON:
 * app_flag_between_distance is neither written nor read, so a parsed item keeps the int default 0.
 * Every conversion swallows JSONException and returns whatever it had built so far, so callers
 * never see a parse error.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustListAddress implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemCustListAddress";

    /**
     * Each constant's name() is the literal key string, e.g. JsonKey.loc_lat.name() gives
     * "loc_lat". Reordering the constants changes nothing, but renaming one changes the key that
     * every method below writes and looks up.
     */
    public enum JsonKey {
        cust_code,
        type,
        location,
        loc_lat,
        loc_lng,
        app_flag_marker_key,
        app_flag_between_distance
    }

    private String cust_code;
    private String type;
    private String location;
    /**
     * Latitude and longitude are stored as the text received; no method here checks them or parses
     * them as numbers.
     */
    private String loc_lat;
    private String loc_lng;
    private String app_flag_marker_key;
    /**
     * A plain int, so it starts at 0 and, unlike the string fields, cannot be empty or null.
     */
    private int app_flag_between_distance;

    public String getCust_code() {
        return cust_code;
    }

    public void setCust_code(String cust_code) {
        this.cust_code = cust_code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLoc_lat() {
        return loc_lat;
    }

    public void setLoc_lat(String loc_lat) {
        this.loc_lat = loc_lat;
    }

    public String getLoc_lng() {
        return loc_lng;
    }

    public void setLoc_lng(String loc_lng) {
        this.loc_lng = loc_lng;
    }

    public String getApp_flag_marker_key() {
        return app_flag_marker_key;
    }

    public void setApp_flag_marker_key(String app_flag_marker_key) {
        this.app_flag_marker_key = app_flag_marker_key;
    }

    public int getApp_flag_between_distance() {
        return app_flag_between_distance;
    }

    public void setApp_flag_between_distance(int app_flag_between_distance) {
        this.app_flag_between_distance = app_flag_between_distance;
    }

    /**
     * Builds one JSON object from the six string fields. A null item still yields the empty
     * object's text "{}". A failing put is swallowed, so the result may hold only the keys written
     * before the failure.
     */
    public static String convItemToString(ItemCustListAddress itemCustListAddress) {
        JSONObject jsonObject = new JSONObject();
        try {

            if (itemCustListAddress != null) {

                jsonObject.put(JsonKey.cust_code.name(), itemCustListAddress.getCust_code());
                jsonObject.put(JsonKey.type.name(), itemCustListAddress.getType());
                jsonObject.put(JsonKey.location.name(), itemCustListAddress.getLocation());
                jsonObject.put(JsonKey.loc_lat.name(), itemCustListAddress.getLoc_lat());
                jsonObject.put(JsonKey.loc_lng.name(), itemCustListAddress.getLoc_lng());
                jsonObject.put(JsonKey.app_flag_marker_key.name(), itemCustListAddress.getApp_flag_marker_key());
            }

        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Builds a JSONArray with one object per element, in list order, and a null list gives an
     * empty array. Elements are dereferenced without a check, so each must be non-null.
     */
    public static JSONArray convListToJSONArray(List<ItemCustListAddress> list) {

        JSONArray ja = new JSONArray();
        try {
            if (list != null) {
                JSONObject jsonObject;
                for (int i = 0; i < list.size(); i++) {
                    jsonObject = new JSONObject();

                    jsonObject.put(JsonKey.cust_code.name(), list.get(i).getCust_code());
                    jsonObject.put(JsonKey.type.name(), list.get(i).getType());
                    jsonObject.put(JsonKey.location.name(), list.get(i).getLocation());
                    jsonObject.put(JsonKey.loc_lat.name(), list.get(i).getLoc_lat());
                    jsonObject.put(JsonKey.loc_lng.name(), list.get(i).getLoc_lng());
                    jsonObject.put(JsonKey.app_flag_marker_key.name(), list.get(i).getApp_flag_marker_key());
                    // The object is appended only after all its puts succeed; a JSONException
                    // leaves the loop and returns the array with only the elements finished before
                    // the failing one.
                    ja.put(jsonObject);
                }
            }

        } catch (JSONException e) {
        }
        return ja;
    }


    /**
     * Text form of convListToJSONArray: a list of two items becomes "[{...},{...}]" and a null
     * list becomes "[]".
     */
    public static String convListToString(List<ItemCustListAddress> list) {
        JSONArray ja = convListToJSONArray(list);
        return ja.toString();
    }

    /**
     * Parses one JSON object text into an item. It returns null for null or empty input, and also
     * for text the JSONObject constructor rejects, because the item has not yet been created when
     * that throws.
     */
    public static ItemCustListAddress convStringToItem(String strItem) {

        ItemCustListAddress itemCustListAddress = null;
        try {
            // equalsIgnoreCase with "" matches only the empty string, so whitespace-only input
            // still goes to the parser.
            if (strItem == null || strItem.equalsIgnoreCase("")) return null;

            JSONObject jsonObject = new JSONObject(strItem);

            itemCustListAddress = new ItemCustListAddress();

            // Every field uses the same guard, so a key that is absent or holds JSON null becomes
            // "" rather than null. For example, {"cust_code":"C7","type":null} gives cust_code
            // "C7" and "" for type and the other four fields.
            itemCustListAddress.setCust_code(jsonObject.has(JsonKey.cust_code.name())
                    && !jsonObject.isNull(JsonKey.cust_code.name()) ?
                    jsonObject.getString(JsonKey.cust_code.name()) : "");

            itemCustListAddress.setType(jsonObject.has(JsonKey.type.name())
                    && !jsonObject.isNull(JsonKey.type.name()) ?
                    jsonObject.getString(JsonKey.type.name()) : "");

            itemCustListAddress.setLocation(jsonObject.has(JsonKey.location.name())
                    && !jsonObject.isNull(JsonKey.location.name()) ?
                    jsonObject.getString(JsonKey.location.name()) : "");

            itemCustListAddress.setLoc_lat(jsonObject.has(JsonKey.loc_lat.name())
                    && !jsonObject.isNull(JsonKey.loc_lat.name()) ?
                    jsonObject.getString(JsonKey.loc_lat.name()) : "");

            itemCustListAddress.setLoc_lng(jsonObject.has(JsonKey.loc_lng.name())
                    && !jsonObject.isNull(JsonKey.loc_lng.name()) ?
                    jsonObject.getString(JsonKey.loc_lng.name()) : "");

            itemCustListAddress.setApp_flag_marker_key(jsonObject.has(JsonKey.app_flag_marker_key.name())
                    && !jsonObject.isNull(JsonKey.app_flag_marker_key.name()) ?
                    jsonObject.getString(JsonKey.app_flag_marker_key.name()) : "");


        } catch (JSONException e) {
        }


        return itemCustListAddress;

    }

    /**
     * Parses JSON array text into items. It returns an empty list, never null, for null, empty or
     * unparsable input.
     */
    public static List<ItemCustListAddress> convStringToList(String str) {
        List<ItemCustListAddress> list = new ArrayList<ItemCustListAddress>();
        try {
            if (str == null || str.equalsIgnoreCase("")) return list;

            JSONArray jsonArray = new JSONArray(str);
            JSONObject jsonObject;
            ItemCustListAddress itemCustListAddress;

            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws when an element is not an object; the catch then ends the
                // loop, and the items added before that element are returned.
                jsonObject = jsonArray.getJSONObject(i);

                itemCustListAddress = new ItemCustListAddress();

                itemCustListAddress.setCust_code(jsonObject.has(JsonKey.cust_code.name())
                        && !jsonObject.isNull(JsonKey.cust_code.name()) ?
                        jsonObject.getString(JsonKey.cust_code.name()) : "");

                itemCustListAddress.setType(jsonObject.has(JsonKey.type.name())
                        && !jsonObject.isNull(JsonKey.type.name()) ?
                        jsonObject.getString(JsonKey.type.name()) : "");

                itemCustListAddress.setLocation(jsonObject.has(JsonKey.location.name())
                        && !jsonObject.isNull(JsonKey.location.name()) ?
                        jsonObject.getString(JsonKey.location.name()) : "");

                itemCustListAddress.setLoc_lat(jsonObject.has(JsonKey.loc_lat.name())
                        && !jsonObject.isNull(JsonKey.loc_lat.name()) ?
                        jsonObject.getString(JsonKey.loc_lat.name()) : "");

                itemCustListAddress.setLoc_lng(jsonObject.has(JsonKey.loc_lng.name())
                        && !jsonObject.isNull(JsonKey.loc_lng.name()) ?
                        jsonObject.getString(JsonKey.loc_lng.name()) : "");

                itemCustListAddress.setApp_flag_marker_key(jsonObject.has(JsonKey.app_flag_marker_key.name())
                        && !jsonObject.isNull(JsonKey.app_flag_marker_key.name()) ?
                        jsonObject.getString(JsonKey.app_flag_marker_key.name()) : "");

                list.add(itemCustListAddress);
            }
        } catch (JSONException e) {
        }


        return list;

    }

}
