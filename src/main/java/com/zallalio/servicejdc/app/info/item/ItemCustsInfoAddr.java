/*
 * Holds one customer address record of five text fields and moves it to and from JSON by two
 * routes: org.json objects for whole strings, and android.util.JsonReader for reading tokens in
 * sequence. The org.json methods follow the same pattern throughout: writers name keys from
 * JsonKey, readers map an absent or null key to "", and JSONException is swallowed. The JsonReader
 * methods walk the tokens directly, turn a JSON null into "" through readStringOrNull and
 * getStringData, skip unknown names, and let IOException reach the caller. Both routes use the
 * same key names, so output from convItemToString or convListToString matches what either reader
 * expects.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustsInfoAddr implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemCustsInfoAddr";

    /**
     * The name() of each constant is the key used by both the org.json code and the JsonReader
     * code, so renaming one changes both routes at once.
     */
    public enum JsonKey {
        type,
        ispublic,
        address,
        address_city,
        address_road
    }

    /**
     * Every field starts as "", so an object read through JsonReader that omits a key leaves that
     * field empty rather than null.
     */
    private String strType = "";
    private String strIspublic = "";
    private String strAddress = "";
    private String strAddressCity = "";
    private String strAddressRoad = "";

    public String getType() {
        return strType;
    }

    public void setType(String strType) {
        this.strType = strType;
    }

    public String getIspublic() {
        return strIspublic;
    }

    public void setIspublic(String strIspublic) {
        this.strIspublic = strIspublic;
    }

    public String getAddress() {
        return strAddress;
    }

    public void setAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public String getAddressCity() {
        return strAddressCity;
    }

    public void setAddressCity(String strAddressCity) {
        this.strAddressCity = strAddressCity;
    }

    public String getAddressRoad() {
        return strAddressRoad;
    }

    public void setAddressRoad(String strAddressRoad) {
        this.strAddressRoad = strAddressRoad;
    }

    /**
     * Serializes the five fields into one object's text. A null item gives "{}", and a failing put
     * is swallowed.
     */
    public static String convItemToString(ItemCustsInfoAddr item) {
        JSONObject json = new JSONObject();
        try {
            if (item != null) {
                json.put(JsonKey.type.name(), item.getType());
                json.put(JsonKey.ispublic.name(), item.getIspublic());
                json.put(JsonKey.address.name(), item.getAddress());
                json.put(JsonKey.address_city.name(), item.getAddressCity());
                json.put(JsonKey.address_road.name(), item.getAddressRoad());

            }
        } catch (JSONException ex) {
        }

        return json.toString();
    }

    /**
     * Builds one object per element, in list order. A null list gives an empty array, and every
     * element must be non-null because each is dereferenced without a check.
     */
    public static JSONArray convListToJSONArray(List<ItemCustsInfoAddr> list) {

        JSONArray ja = new JSONArray();
        try {
            if (list != null) {
                JSONObject jsonObj;
                for (int i = 0; i < list.size(); i++) {
                    jsonObj = new JSONObject();

                    jsonObj.put(JsonKey.type.name(), list.get(i).getType());
                    jsonObj.put(JsonKey.ispublic.name(), list.get(i).getIspublic());
                    jsonObj.put(JsonKey.address.name(), list.get(i).getAddress());
                    jsonObj.put(JsonKey.address_city.name(), list.get(i).getAddressCity());
                    jsonObj.put(JsonKey.address_road.name(), list.get(i).getAddressRoad());

                    ja.put(jsonObj);
                }
            }

        } catch (JSONException e) {
        }
        return ja;
    }

    public static String convListToString(List<ItemCustsInfoAddr> list) {
        JSONArray ja = convListToJSONArray(list);
        return ja.toString();
    }

    /**
     * Returns null for null, empty or unparsable text. Here the parse error is logged at verbose
     * level, whereas the string overload of convStringToList drops it.
     */
    public static ItemCustsInfoAddr convStringToItem(String strItem) {
        ItemCustsInfoAddr item = null;
        try {
            if (strItem == null || strItem.equalsIgnoreCase("")) {
                return null;
            }

            JSONObject jo = new JSONObject(strItem);

            item = new ItemCustsInfoAddr();
            // Absent or JSON-null keys become "". For example, {"type":"home","ispublic":null}
            // gives type "home" and "" for ispublic, address, address_city and address_road.
            item.setType(jo.has(JsonKey.type.name()) && !jo.isNull(JsonKey.type.name()) ?
                    jo.getString(JsonKey.type.name()) : "");
            item.setIspublic(jo.has(JsonKey.ispublic.name()) && !jo.isNull(JsonKey.ispublic.name()) ?
                    jo.getString(JsonKey.ispublic.name()) : "");
            item.setAddress(jo.has(JsonKey.address.name()) && !jo.isNull(JsonKey.address.name()) ?
                    jo.getString(JsonKey.address.name()) : "");
            item.setAddressCity(jo.has(JsonKey.address_city.name()) && !jo.isNull(JsonKey.address_city.name()) ?
                    jo.getString(JsonKey.address_city.name()) : "");
            item.setAddressRoad(jo.has(JsonKey.address_road.name()) && !jo.isNull(JsonKey.address_road.name()) ?
                    jo.getString(JsonKey.address_road.name()) : "");


        } catch (JSONException ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose,
                    TAG, "JSON ERROR = " + ex.getMessage());
        }
        return item;
    }

    /**
     * String overload. It returns an empty list for null, empty or unparsable text; a non-object
     * element stops the loop, and the items read before it are kept.
     */
    public static List<ItemCustsInfoAddr> convStringToList(String str) {
        List<ItemCustsInfoAddr> list = new ArrayList<>();
        try {
            if (str == null || str.equalsIgnoreCase("")) {
                return list;
            }

            JSONArray jsonArray = new JSONArray(str);
            JSONObject jo;
            ItemCustsInfoAddr item;

            for (int i = 0; i < jsonArray.length(); i++) {
                jo = jsonArray.getJSONObject(i);

                item = new ItemCustsInfoAddr();
                item.setType(jo.has(JsonKey.type.name()) && !jo.isNull(JsonKey.type.name()) ?
                        jo.getString(JsonKey.type.name()) : "");
                item.setIspublic(jo.has(JsonKey.ispublic.name()) && !jo.isNull(JsonKey.ispublic.name()) ?
                        jo.getString(JsonKey.ispublic.name()) : "");
                item.setAddress(jo.has(JsonKey.address.name()) && !jo.isNull(JsonKey.address.name()) ?
                        jo.getString(JsonKey.address.name()) : "");
                item.setAddressCity(jo.has(JsonKey.address_city.name()) && !jo.isNull(JsonKey.address_city.name()) ?
                        jo.getString(JsonKey.address_city.name()) : "");
                item.setAddressRoad(jo.has(JsonKey.address_road.name()) && !jo.isNull(JsonKey.address_road.name()) ?
                        jo.getString(JsonKey.address_road.name()) : "");

                list.add(item);
            }
        } catch (JSONException ex) {
        }
        return list;
    }


    /**
     * Returns strDefault only for null; an empty string passes through unchanged.
     */
    private static String getStringData(String strInput, String strDefault) {
        if (strInput == null)
            return strDefault;
        else
            return strInput;
    }

    // Reads a string value, consuming a JSON null and returning null for it
    private static String readStringOrNull(JsonReader reader) throws IOException {
        // The peek is needed because nextString throws on a NULL token; nextNull consumes that
        // token so the reader moves on to the next name.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }

    private static JSONArray getStringJSONArray(JsonReader reader,
                                                boolean isSkipEmpty) throws IOException {
        JSONArray ja = new JSONArray();
        reader.beginArray();
        while (reader.hasNext()) {
            ja.put(reader.nextString());
        }
        reader.endArray();
        if (isSkipEmpty && ja.length() <= 0)
            return null;
        return ja;
    }

    /**
     * Reads one object, with the reader positioned at its opening brace, and leaves the reader
     * just past the closing brace. For example, {"address":"12 Main","zip":"1","type":null} gives
     * address "12 Main" and type "", skips zip, and leaves the other fields at their initial "".
     */
    public static ItemCustsInfoAddr readItemCustsInfoAddrItem(
            JsonReader reader) throws IOException {
        String name;
        ItemCustsInfoAddr item = null;
        reader.beginObject();
        // The item is created only when the object has at least one member, so {} returns null;
        // the loop below then never runs, so the null is never dereferenced.
        if (reader.hasNext()) {
            item = new ItemCustsInfoAddr();
        }

        while (reader.hasNext()) {
            name = reader.nextName();

            if (name.equals(JsonKey.type.name())) {
                item.setType(getStringData(readStringOrNull(reader), ""));
            } else if (name.equals(JsonKey.ispublic.name())) {
                item.setIspublic(getStringData(readStringOrNull(reader), ""));
            } else if (name.equals(JsonKey.address.name())) {
                item.setAddress(getStringData(readStringOrNull(reader), ""));
            } else if (name.equals(JsonKey.address_city.name())) {
                item.setAddressCity(getStringData(readStringOrNull(reader), ""));
            } else if (name.equals(JsonKey.address_road.name())) {
                item.setAddressRoad(getStringData(readStringOrNull(reader), ""));
            } else {
                // skipValue consumes the whole value, including nested objects or arrays, which
                // keeps the reader in step for the next name.
                reader.skipValue(); // for unknown tag
            }
        }
        // endObject must follow the loop so that a caller reading an array sees either the next
        // element or the end of the array.
        reader.endObject();
        return item;
    }

    /**
     * JsonReader overload. It expects the reader at an array of objects and returns one entry per
     * element, so an empty object adds a null entry. Errors thrown by the reader propagate, and no
     * partial list is returned.
     */
    public static List<ItemCustsInfoAddr> convStringToList(
            JsonReader reader) throws IOException {
        List<ItemCustsInfoAddr> list = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(readItemCustsInfoAddrItem(reader));
        }
        reader.endArray();
        return list;
    }

}
