/*
 * Holds one route record of a job, with its text fields and a nested list of ItemJobPiLoc entries,
 * and converts it to and from JSON. Writing builds org.json objects keyed by the JsonKey constant
 * names. Reading takes either JSON text through org.json or a streaming android.util.JsonReader.
 * Every reader fills gaps from a caller-supplied default job sn and passes the route sn on to
 * ItemJobPiLoc, so each location is tied to its route. The reset methods later stamp a new job sn
 * onto routes that are already built and onto their locations.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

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

public class ItemJobPiRoute implements Serializable {
    /**
     * The constant names, through name(), are the literal JSON keys for both writing and reading,
     * so renaming a constant changes the format and stops existing JSON from matching.
     */
    public enum JsonKey {
        pi_route_sn, pi_route_name, pi_route_type, pi_route_desc, is_check_route, is_patrol_order,
        pi_form_id, pi_form_name, pi_loc, app_job_sn
    }
    /**
     * Fixed so that serialized instances keep matching the class; changing it makes streams
     * written with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemJobPiRoute.class.getSimpleName();
    private String sPi_route_sn;
    private String sPi_route_name;
    private String sPi_route_type;
    private String sPi_route_desc;
    private String sIs_check_route;
    private String sIs_patrol_order;
    private String sPi_form_id;
    private String sPi_form_name;
    /**
     * Stays null after readItemJobPiRouteItem when the object has no pi_loc key, because the reset
     * step in that method is skipped then.
     */
    private List<ItemJobPiLoc> lstPi_loc;
    /**
     * Starts as "" while every other field starts null, so a route made with new and never filled
     * still returns a non-null job sn.
     */
    private String sApp_job_sn = "";

    /**
     * Serializes one route to JSON text, and a null item gives "{}". A JSONException is swallowed,
     * leaving whatever keys were put before it. With Android's org.json, putting a null value
     * removes the key, so null fields are left out. A later string parse then gives them its
     * defaults: the default job sn for route sn and job sn, "" for the rest. pi_loc is written as
     * a nested array.
     */
    public static String convItemToString(ItemJobPiRoute item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                // Every key read by the parsers is written here, so a write-then-read round trip
                // keeps the route type.
                jsonObject.put(JsonKey.pi_route_sn.name(), item.getPi_route_sn());
                jsonObject.put(JsonKey.pi_route_name.name(), item.getPi_route_name());
                jsonObject.put(JsonKey.pi_route_type.name(), item.getPi_route_type());
                jsonObject.put(JsonKey.pi_route_desc.name(), item.getPi_route_desc());
                jsonObject.put(JsonKey.is_check_route.name(), item.getIs_check_route());
                jsonObject.put(JsonKey.is_patrol_order.name(), item.getIs_patrol_order());
                jsonObject.put(JsonKey.pi_form_id.name(), item.getPi_form_id());
                jsonObject.put(JsonKey.pi_form_name.name(), item.getPi_form_name());
                jsonObject.put(JsonKey.pi_loc.name(), ItemJobPiLoc.convListToJSONArray(item.getPi_loc()));
                jsonObject.put(JsonKey.app_job_sn.name(), item.getApp_job_sn());
            } catch (JSONException ex) {
            }
        }
        return jsonObject.toString();
    }

    /**
     * Uses the same field layout as convItemToString, one object per element in list order, and a
     * null list gives an empty array. A JSONException stops the loop and returns the objects
     * already added.
     */
    public static JSONArray convListToJSONArray(List<ItemJobPiRoute> lstItem) {
        JSONArray jsonArray = new JSONArray();
        if (lstItem != null) {
            try {
                for (int i = 0; i < lstItem.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // A null element in the list throws a NullPointerException, which is not
                    // caught here.
                    jsonObject.put(JsonKey.pi_route_sn.name(), lstItem.get(i).getPi_route_sn());
                    jsonObject.put(JsonKey.pi_route_name.name(), lstItem.get(i).getPi_route_name());
                    jsonObject.put(JsonKey.pi_route_type.name(), lstItem.get(i).getPi_route_type());
                    jsonObject.put(JsonKey.pi_route_desc.name(), lstItem.get(i).getPi_route_desc());
                    jsonObject.put(JsonKey.is_check_route.name(), lstItem.get(i).getIs_check_route());
                    jsonObject.put(JsonKey.is_patrol_order.name(), lstItem.get(i).getIs_patrol_order());
                    jsonObject.put(JsonKey.pi_form_id.name(), lstItem.get(i).getPi_form_id());
                    jsonObject.put(JsonKey.pi_form_name.name(), lstItem.get(i).getPi_form_name());
                    jsonObject.put(JsonKey.pi_loc.name(), ItemJobPiLoc.convListToJSONArray(lstItem.get(i).getPi_loc()));
                    jsonObject.put(JsonKey.app_job_sn.name(), lstItem.get(i).getApp_job_sn());
                    jsonArray.put(jsonObject);
                }
            } catch (JSONException ex) {
            }
        }
        return jsonArray;
    }

    /**
     * A null list gives "[]".
     */
    public static String convListToString(List<ItemJobPiRoute> lstItem) {
        return convListToJSONArray(lstItem).toString();
    }

    /**
     * Parses one JSON object. Null or empty text returns null, and text that is not a JSON object
     * is logged at verbose level and also gives null. Missing or JSON-null keys fall back:
     * pi_route_sn and app_job_sn to sDefJobSn, the rest to "". For example, {"pi_route_name":"A"}
     * with sDefJobSn "J1" yields route sn "J1", job sn "J1" and name "A", and pi_loc is parsed
     * from "".
     */
    public static ItemJobPiRoute convStringToItem(String sValue, String sDefJobSn) {
        ItemJobPiRoute item = null;
        if (sValue != null && !sValue.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(sValue);
                item = new ItemJobPiRoute();
                item.setPi_route_sn(jsonObject.has(JsonKey.pi_route_sn.name()) && !jsonObject.isNull(JsonKey.pi_route_sn.name()) ? jsonObject.getString(JsonKey.pi_route_sn.name()) : sDefJobSn);
                item.setPi_route_name(jsonObject.has(JsonKey.pi_route_name.name()) && !jsonObject.isNull(JsonKey.pi_route_name.name()) ? jsonObject.getString(JsonKey.pi_route_name.name()) : "");
                item.setPi_route_type(jsonObject.has(JsonKey.pi_route_type.name()) && !jsonObject.isNull(JsonKey.pi_route_type.name()) ? jsonObject.getString(JsonKey.pi_route_type.name()) : "");
                item.setPi_route_desc(jsonObject.has(JsonKey.pi_route_desc.name()) && !jsonObject.isNull(JsonKey.pi_route_desc.name()) ? jsonObject.getString(JsonKey.pi_route_desc.name()) : "");
                item.setIs_check_route(jsonObject.has(JsonKey.is_check_route.name()) && !jsonObject.isNull(JsonKey.is_check_route.name()) ? jsonObject.getString(JsonKey.is_check_route.name()) : "");
                item.setIs_patrol_order(jsonObject.has(JsonKey.is_patrol_order.name()) && !jsonObject.isNull(JsonKey.is_patrol_order.name()) ? jsonObject.getString(JsonKey.is_patrol_order.name()) : "");
                item.setPi_form_id(jsonObject.has(JsonKey.pi_form_id.name()) && !jsonObject.isNull(JsonKey.pi_form_id.name()) ? jsonObject.getString(JsonKey.pi_form_id.name()) : "");
                item.setPi_form_name(jsonObject.has(JsonKey.pi_form_name.name()) && !jsonObject.isNull(JsonKey.pi_form_name.name()) ? jsonObject.getString(JsonKey.pi_form_name.name()) : "");
                // getString coerces the nested array to its JSON text, which
                // ItemJobPiLoc.convStringToList parses again. The route sn was set above so that
                // this call receives the resolved value, not the raw key.
                item.setPi_loc(ItemJobPiLoc.convStringToList(jsonObject.has(JsonKey.pi_loc.name()) && !jsonObject.isNull(JsonKey.pi_loc.name()) ? jsonObject.getString(JsonKey.pi_loc.name()) : "", sDefJobSn, item.getPi_route_sn()));
                item.setApp_job_sn(jsonObject.has(JsonKey.app_job_sn.name()) && !jsonObject.isNull(JsonKey.app_job_sn.name()) ? jsonObject.getString(JsonKey.app_job_sn.name()) : sDefJobSn);
                return item;
            } catch (JSONException jsonEx) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsonEx.getMessage());
            }
        }
        return item;
    }

    /**
     * Parses a JSON array of route objects with the same per-field defaults as convStringToItem,
     * and null or empty text gives an empty list. A JSONException from malformed text or from an
     * element that is not an object ends parsing without logging. The routes built before it are
     * returned, so a bad third element leaves a list of two.
     */
    public static List<ItemJobPiRoute> convStringToList(String sValue, String sDefJobSn) {
        List<ItemJobPiRoute> lstItem = new ArrayList<ItemJobPiRoute>();
        if (sValue != null && !sValue.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(sValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemJobPiRoute item = new ItemJobPiRoute();
                    item.setPi_route_sn(jsonObject.has(JsonKey.pi_route_sn.name()) && !jsonObject.isNull(JsonKey.pi_route_sn.name()) ? jsonObject.getString(JsonKey.pi_route_sn.name()) : sDefJobSn);
                    item.setPi_route_name(jsonObject.has(JsonKey.pi_route_name.name()) && !jsonObject.isNull(JsonKey.pi_route_name.name()) ? jsonObject.getString(JsonKey.pi_route_name.name()) : "");
                    item.setPi_route_type(jsonObject.has(JsonKey.pi_route_type.name()) && !jsonObject.isNull(JsonKey.pi_route_type.name()) ? jsonObject.getString(JsonKey.pi_route_type.name()) : "");
                    item.setPi_route_desc(jsonObject.has(JsonKey.pi_route_desc.name()) && !jsonObject.isNull(JsonKey.pi_route_desc.name()) ? jsonObject.getString(JsonKey.pi_route_desc.name()) : "");
                    item.setIs_check_route(jsonObject.has(JsonKey.is_check_route.name()) && !jsonObject.isNull(JsonKey.is_check_route.name()) ? jsonObject.getString(JsonKey.is_check_route.name()) : "");
                    item.setIs_patrol_order(jsonObject.has(JsonKey.is_patrol_order.name()) && !jsonObject.isNull(JsonKey.is_patrol_order.name()) ? jsonObject.getString(JsonKey.is_patrol_order.name()) : "");
                    item.setPi_form_id(jsonObject.has(JsonKey.pi_form_id.name()) && !jsonObject.isNull(JsonKey.pi_form_id.name()) ? jsonObject.getString(JsonKey.pi_form_id.name()) : "");
                    item.setPi_form_name(jsonObject.has(JsonKey.pi_form_name.name()) && !jsonObject.isNull(JsonKey.pi_form_name.name()) ? jsonObject.getString(JsonKey.pi_form_name.name()) : "");
                    // Each element's locations get that element's resolved route sn, which falls
                    // back to the default job sn when the key is missing.
                    item.setPi_loc(ItemJobPiLoc.convStringToList(jsonObject.has(JsonKey.pi_loc.name()) && !jsonObject.isNull(JsonKey.pi_loc.name()) ? jsonObject.getString(JsonKey.pi_loc.name()) : "", sDefJobSn, item.getPi_route_sn()));
                    item.setApp_job_sn(jsonObject.has(JsonKey.app_job_sn.name()) && !jsonObject.isNull(JsonKey.app_job_sn.name()) ? jsonObject.getString(JsonKey.app_job_sn.name()) : sDefJobSn);
                    lstItem.add(item);
                }
            } catch (JSONException jsonEx) {
            }
        }
        return lstItem;
    }

    /**
     * Null becomes defVal; an empty string is kept as is.
     */
    private static String getStringData(String value, String defVal) {
        return value == null ? defVal : value;
    }

    /**
     * Consumes a JSON null token and reports it as Java null so callers can substitute a default.
     * Any other token goes to nextString, which returns numbers in their text form and throws
     * IllegalStateException for other token kinds.
     */
    private static String nextStringOrNull(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        return jsonReader.nextString();
    }

    /**
     * Reads an array of string values into a JSONArray. With isGetAllGroup true an empty array
     * comes back as null; with false the array is returned even when empty.
     */
    private static JSONArray getStringJSONArray(JsonReader jsonReader, boolean isGetAllGroup) throws IOException {
        JSONArray jsonArray = new JSONArray();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            jsonArray.put(jsonReader.nextString());
        }
        jsonReader.endArray();
        if (isGetAllGroup) {
            return jsonArray.length() > 0 ? jsonArray : null;
        } else {
            return jsonArray;
        }
    }

    /**
     * The reader must sit at the start of an array, and the array is consumed through its closing
     * bracket. An element written as {} adds a null entry, because readItemJobPiRouteItem creates
     * the item only when it meets a property.
     */
    public static List<ItemJobPiRoute> convStringToList(JsonReader jsonReader, String sDefJobSn) throws IOException {
        List<ItemJobPiRoute> lstItem = new ArrayList<ItemJobPiRoute>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            lstItem.add(readItemJobPiRouteItem(jsonReader, sDefJobSn));
        }
        jsonReader.endArray();
        return lstItem;
    }

    /**
     * Reads one object from the stream and creates the route on its first property, with
     * app_job_sn preset to sDefJobSn so the value survives when the key is absent. Keys not in
     * JsonKey are skipped whole, which keeps the reader in step. An empty object returns null.
     */
    public static ItemJobPiRoute readItemJobPiRouteItem(JsonReader jsonReader, String sDefJobSn) throws IOException {
        ItemJobPiRoute item = null;
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            if (item == null) {
                item = new ItemJobPiRoute();
                item.setApp_job_sn(sDefJobSn);
            }
            String name = jsonReader.nextName();
            if (name.equals(JsonKey.pi_route_sn.name())) {
                // Unlike the string parsers, a missing route sn stays null here and is not
                // replaced by the default job sn; a JSON null is read as null and getStringData
                // turns it into the default.
                item.setPi_route_sn(getStringData(nextStringOrNull(jsonReader), ""));
            } else if (name.equals(JsonKey.pi_route_name.name())) {
                item.setPi_route_name(getStringData(nextStringOrNull(jsonReader), ""));
            } else if (name.equals(JsonKey.pi_route_type.name())) {
                item.setPi_route_type(getStringData(nextStringOrNull(jsonReader), ""));
            } else if (name.equals(JsonKey.pi_route_desc.name())) {
                item.setPi_route_desc(getStringData(nextStringOrNull(jsonReader), ""));
            } else if (name.equals(JsonKey.is_check_route.name())) {
                item.setIs_check_route(getStringData(nextStringOrNull(jsonReader), ""));
            } else if (name.equals(JsonKey.is_patrol_order.name())) {
                item.setIs_patrol_order(getStringData(nextStringOrNull(jsonReader), ""));
            } else if (name.equals(JsonKey.pi_form_id.name())) {
                item.setPi_form_id(getStringData(nextStringOrNull(jsonReader), ""));
            } else if (name.equals(JsonKey.pi_form_name.name())) {
                item.setPi_form_name(getStringData(nextStringOrNull(jsonReader), ""));
            } else if (name.equals(JsonKey.pi_loc.name())) {
                // Locations are read with an empty route sn because pi_route_sn may come later in
                // the same object; the reset after the loop supplies the final value.
                item.setPi_loc(ItemJobPiLoc.convStringToList(jsonReader, sDefJobSn, ""));
            } else if (name.equals(JsonKey.app_job_sn.name())) {
                // Unlike the other keys, a JSON null job sn falls back to sDefJobSn rather than
                // "".
                item.setApp_job_sn(getStringData(nextStringOrNull(jsonReader), sDefJobSn));
            } else {
                jsonReader.skipValue();
            }
        }
        // Runs after every key is read, so locations get the route sn whatever the key order. For
        // example, {"pi_loc":[...],"pi_route_sn":"R7"} first reads the locations with "" and then
        // resets them with "R7" and sDefJobSn.
        if (item != null && item.getPi_loc() != null) {
            item.setPi_loc(ItemJobPiLoc.resetItemJobPiLocListDefault(item.getPi_loc(), sDefJobSn, item.getPi_route_sn()));
        }
        // Consumes the closing brace so the caller's next hasNext sees the following array
        // element.
        jsonReader.endObject();
        return item;
    }

    /**
     * Overwrites app_job_sn even when it already held a value, whereas the parsers use sDefJobSn
     * only as a fallback. It then re-stamps the locations with that job sn and the current route
     * sn. The given object is changed in place and returned, and null passes through.
     */
    public static ItemJobPiRoute resetItemJobPiRouteItemJobSN(ItemJobPiRoute itemJobPiRoute, String sDefJobSn) {
        if (itemJobPiRoute != null) {
            itemJobPiRoute.setApp_job_sn(sDefJobSn);
            itemJobPiRoute.setPi_loc(ItemJobPiLoc.resetItemJobPiLocListDefault(itemJobPiRoute.getPi_loc(), sDefJobSn, itemJobPiRoute.getPi_route_sn()));
        }
        return itemJobPiRoute;
    }

    /**
     * Applies the same in-place stamping to each element and returns the same list; a null list
     * comes back as null.
     */
    public static List<ItemJobPiRoute> resetItemJobPiRouteListJobSN(List<ItemJobPiRoute> lstItemJobPiRoute, String sDefJobSn) {
        if (lstItemJobPiRoute != null) {
            for (ItemJobPiRoute jobPiRoute : lstItemJobPiRoute) {
                jobPiRoute.setApp_job_sn(sDefJobSn);
                jobPiRoute.setPi_loc(ItemJobPiLoc.resetItemJobPiLocListDefault(jobPiRoute.getPi_loc(), sDefJobSn, jobPiRoute.getPi_route_sn()));
            }
        }
        return lstItemJobPiRoute;
    }

    public String getApp_job_sn() {
        return sApp_job_sn;
    }

    public String getIs_check_route() {
        return sIs_check_route;
    }

    public String getIs_patrol_order() {
        return sIs_patrol_order;
    }

    public String getPi_form_id() {
        return sPi_form_id;
    }

    public String getPi_form_name() {
        return sPi_form_name;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this route and in what
     * the converters write.
     */
    public List<ItemJobPiLoc> getPi_loc() {
        return lstPi_loc;
    }

    public String getPi_route_desc() {
        return sPi_route_desc;
    }

    public String getPi_route_name() {
        return sPi_route_name;
    }

    public String getPi_route_sn() {
        return sPi_route_sn;
    }

    public String getPi_route_type() {
        return sPi_route_type;
    }

    public void setApp_job_sn(String sApp_job_sn) {
        this.sApp_job_sn = sApp_job_sn;
    }

    public void setIs_check_route(String sIs_check_route) {
        this.sIs_check_route = sIs_check_route;
    }

    public void setIs_patrol_order(String sIs_patrol_order) {
        this.sIs_patrol_order = sIs_patrol_order;
    }

    public void setPi_form_id(String sPi_form_id) {
        this.sPi_form_id = sPi_form_id;
    }

    public void setPi_form_name(String sPi_form_name) {
        this.sPi_form_name = sPi_form_name;
    }

    /**
     * Keeps the given reference, so a caller that goes on changing the list also changes this
     * route.
     */
    public void setPi_loc(List<ItemJobPiLoc> lstPi_loc) {
        this.lstPi_loc = lstPi_loc;
    }

    public void setPi_route_desc(String sPi_route_desc) {
        this.sPi_route_desc = sPi_route_desc;
    }

    public void setPi_route_name(String sPi_route_name) {
        this.sPi_route_name = sPi_route_name;
    }

    public void setPi_route_sn(String sPi_route_sn) {
        this.sPi_route_sn = sPi_route_sn;
    }

    public void setPi_route_type(String sPi_route_type) {
        this.sPi_route_type = sPi_route_type;
    }
}
