/*
 * Holds one attendance location (id, type, name, bssid, nfcid, address, latitude, longitude and
 * range) and converts it to and from JSON text, alone or in lists. Every field is written under
 * the JsonKey constant of the same name, and the parsers read those keys back, using 0, 0.0 or ""
 * for keys that are missing or JSON null. JSON errors are caught and dropped, so callers get
 * partial, empty or null results instead of exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses Java serialization with a fixed version id; all fields are primitives or strings, so an
 * instance can be written as it stands.
 */
public class ItemAttendanceGroupLoc implements Serializable {
    private static final String TAG = ItemAttendanceGroupLoc.class
            .getSimpleName();
    /**
     * Changing this value makes previously serialized instances fail to deserialize into this
     * class.
     */
    private static final long serialVersionUID = 1L;

    private int loc_id;
    /**
     * When parsed, a missing or null coordinate becomes 0.0, so a real 0.0 cannot be told apart
     * from an absent value.
     */
    private double loc_lat, loc_lng;
    private int loc_range;
    /**
     * These strings stay null on a fresh instance; the JSON parsers set "" for any key that is
     * missing.
     */
    private String loc_type, loc_name, loc_bssid, loc_nfcid, loc_address;

    /**
     * Each constant's name() is the JSON key and matches the field it carries, so renaming a
     * constant changes the wire format.
     */
    public enum JsonKey {
        loc_id, loc_type, loc_name, loc_bssid, loc_nfcid, loc_address, loc_lat, loc_lng, loc_range
    }

    /**
     * A null item yields "{}". Writes all nine fields; if a put throws, the keys already added are
     * still returned.
     */
    public static String convItemToString(ItemAttendanceGroupLoc item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                jsonObject.put(JsonKey.loc_id.name(), item.getLoc_id());
                jsonObject.put(JsonKey.loc_type.name(), item.getLoc_type());
                jsonObject.put(JsonKey.loc_name.name(), item.getLoc_name());
                jsonObject.put(JsonKey.loc_bssid.name(), item.getLoc_bssid());
                jsonObject.put(JsonKey.loc_nfcid.name(), item.getLoc_nfcid());
                jsonObject
                        .put(JsonKey.loc_address.name(), item.getLoc_address());
                jsonObject.put(JsonKey.loc_lat.name(), item.getLoc_lat());
                jsonObject.put(JsonKey.loc_lng.name(), item.getLoc_lng());
                jsonObject.put(JsonKey.loc_range.name(), item.getLoc_range());
            } catch (JSONException e) {
            }
        }

        return jsonObject.toString();
    }

    /**
     * A null list yields an empty array. A JSONException ends the loop, keeping only the objects
     * appended before it.
     */
    public static JSONArray convListToJSONArray(
            List<ItemAttendanceGroupLoc> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.loc_id.name(), list.get(i)
                            .getLoc_id());
                    jsonObject.put(JsonKey.loc_type.name(), list.get(i)
                            .getLoc_type());
                    jsonObject.put(JsonKey.loc_name.name(), list.get(i)
                            .getLoc_name());
                    jsonObject.put(JsonKey.loc_bssid.name(), list.get(i)
                            .getLoc_bssid());
                    jsonObject.put(JsonKey.loc_nfcid.name(), list.get(i)
                            .getLoc_nfcid());
                    jsonObject.put(JsonKey.loc_address.name(), list.get(i)
                            .getLoc_address());
                    jsonObject.put(JsonKey.loc_lat.name(), list.get(i)
                            .getLoc_lat());
                    jsonObject.put(JsonKey.loc_lng.name(), list.get(i)
                            .getLoc_lng());
                    jsonObject.put(JsonKey.loc_range.name(), list.get(i)
                            .getLoc_range());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException e) {
            }
        }
        return jsonArray;
    }

    /**
     * A null list yields "[]", because convListToJSONArray returns an empty array for it.
     */
    public static String convListToString(List<ItemAttendanceGroupLoc> list) {
        JSONArray jsonArray = convListToJSONArray(list);
        return jsonArray.toString();
    }

    /**
     * Returns null for null or "" input and for text that is not a JSON object, since the
     * exception fires before item exists. A type error on a later key returns the item with only
     * the fields set before it.
     */
    public static ItemAttendanceGroupLoc convStringToItem(String itemString) {
        ItemAttendanceGroupLoc item = null;
        if (itemString != null && !itemString.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(itemString);
                item = new ItemAttendanceGroupLoc();
                item.setLoc_id(jsonObject.has(JsonKey.loc_id.name())
                        && !jsonObject.isNull(JsonKey.loc_id.name()) ? jsonObject
                        .getInt(JsonKey.loc_id.name()) : 0);
                item.setLoc_type(jsonObject.has(JsonKey.loc_type.name())
                        && !jsonObject.isNull(JsonKey.loc_type.name()) ? jsonObject
                        .getString(JsonKey.loc_type.name()) : "");
                item.setLoc_name(jsonObject.has(JsonKey.loc_name.name())
                        && !jsonObject.isNull(JsonKey.loc_name.name()) ? jsonObject
                        .getString(JsonKey.loc_name.name()) : "");
                item.setLoc_bssid(jsonObject.has(JsonKey.loc_bssid.name())
                        && !jsonObject.isNull(JsonKey.loc_bssid.name()) ? jsonObject
                        .getString(JsonKey.loc_bssid.name()) : "");
                item.setLoc_nfcid(jsonObject.has(JsonKey.loc_nfcid.name())
                        && !jsonObject.isNull(JsonKey.loc_nfcid.name()) ? jsonObject
                        .getString(JsonKey.loc_nfcid.name()) : "");
                item.setLoc_address(jsonObject.has(JsonKey.loc_address.name())
                        && !jsonObject.isNull(JsonKey.loc_address.name()) ? jsonObject
                        .getString(JsonKey.loc_address.name()) : "");
                // The float literal 0.00f is widened to double 0.0 in this conditional because
                // getDouble returns double.
                item.setLoc_lat(jsonObject.has(JsonKey.loc_lat.name())
                        && !jsonObject.isNull(JsonKey.loc_lat.name()) ? jsonObject
                        .getDouble(JsonKey.loc_lat.name()) : 0.00f);
                item.setLoc_lng(jsonObject.has(JsonKey.loc_lng.name())
                        && !jsonObject.isNull(JsonKey.loc_lng.name()) ? jsonObject
                        .getDouble(JsonKey.loc_lng.name()) : 0.00f);
                // getInt reads the range, and 0 is used when the key is missing or null.
                item.setLoc_range(jsonObject.has(JsonKey.loc_range.name())
                        && !jsonObject.isNull(JsonKey.loc_range.name()) ? jsonObject
                        .getInt(JsonKey.loc_range.name()) : 0);
            } catch (JSONException e) {
            }
        }
        return item;
    }

    /**
     * Returns an empty list, never null, for null, "" or text that is not a JSON array. Each
     * element is parsed with the same defaults as convStringToItem.
     */
    public static List<ItemAttendanceGroupLoc> convStringToList(
            String listString) {
        List<ItemAttendanceGroupLoc> items = new ArrayList<ItemAttendanceGroupLoc>();
        if (listString != null && !listString.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(listString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An element that is not a JSON object throws here; the catch below ends the
                    // loop and keeps only the items added before it.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemAttendanceGroupLoc item = new ItemAttendanceGroupLoc();
                    item.setLoc_id(jsonObject.has(JsonKey.loc_id.name())
                            && !jsonObject.isNull(JsonKey.loc_id.name()) ? jsonObject
                            .getInt(JsonKey.loc_id.name()) : 0);
                    item.setLoc_type(jsonObject.has(JsonKey.loc_type.name())
                            && !jsonObject.isNull(JsonKey.loc_type.name()) ? jsonObject
                            .getString(JsonKey.loc_type.name()) : "");
                    item.setLoc_name(jsonObject.has(JsonKey.loc_name.name())
                            && !jsonObject.isNull(JsonKey.loc_name.name()) ? jsonObject
                            .getString(JsonKey.loc_name.name()) : "");
                    item.setLoc_bssid(jsonObject.has(JsonKey.loc_bssid.name())
                            && !jsonObject.isNull(JsonKey.loc_bssid.name()) ? jsonObject
                            .getString(JsonKey.loc_bssid.name()) : "");
                    item.setLoc_nfcid(jsonObject.has(JsonKey.loc_nfcid.name())
                            && !jsonObject.isNull(JsonKey.loc_nfcid.name()) ? jsonObject
                            .getString(JsonKey.loc_nfcid.name()) : "");
                    item.setLoc_address(jsonObject.has(JsonKey.loc_address
                            .name())
                            && !jsonObject.isNull(JsonKey.loc_address.name()) ? jsonObject
                            .getString(JsonKey.loc_address.name()) : "");
                    item.setLoc_lat(jsonObject.has(JsonKey.loc_lat.name())
                            && !jsonObject.isNull(JsonKey.loc_lat.name()) ? jsonObject
                            .getDouble(JsonKey.loc_lat.name()) : 0.00f);
                    item.setLoc_lng(jsonObject.has(JsonKey.loc_lng.name())
                            && !jsonObject.isNull(JsonKey.loc_lng.name()) ? jsonObject
                            .getDouble(JsonKey.loc_lng.name()) : 0.00f);
                    item.setLoc_range(jsonObject.has(JsonKey.loc_range.name())
                            && !jsonObject.isNull(JsonKey.loc_range.name()) ? jsonObject
                            .getInt(JsonKey.loc_range.name()) : 0);
                    // Only fully parsed items reach the list; an element whose parsing throws is
                    // not added.
                    items.add(item);
                }
            } catch (JSONException e) {
            }
        }
        return items;
    }

    public int getLoc_id() {
        return loc_id;
    }

    public void setLoc_id(int loc_id) {
        this.loc_id = loc_id;
    }

    public String getLoc_type() {
        return loc_type;
    }

    public void setLoc_type(String loc_type) {
        this.loc_type = loc_type;
    }

    public String getLoc_name() {
        return loc_name;
    }

    public void setLoc_name(String loc_name) {
        this.loc_name = loc_name;
    }

    public String getLoc_bssid() {
        return loc_bssid;
    }

    public void setLoc_bssid(String loc_bssid) {
        this.loc_bssid = loc_bssid;
    }

    public String getLoc_nfcid() {
        return loc_nfcid;
    }

    public void setLoc_nfcid(String loc_nfcid) {
        this.loc_nfcid = loc_nfcid;
    }

    public String getLoc_address() {
        return loc_address;
    }

    public void setLoc_address(String loc_address) {
        this.loc_address = loc_address;
    }

    public double getLoc_lat() {
        return loc_lat;
    }

    public void setLoc_lat(double loc_lat) {
        this.loc_lat = loc_lat;
    }

    public double getLoc_lng() {
        return loc_lng;
    }

    public void setLoc_lng(double loc_lng) {
        this.loc_lng = loc_lng;
    }

    public int getLoc_range() {
        return loc_range;
    }

    public void setLoc_range(int loc_range) {
        this.loc_range = loc_range;
    }

}
