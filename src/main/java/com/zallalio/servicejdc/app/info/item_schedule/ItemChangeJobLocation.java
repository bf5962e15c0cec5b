/*
 * Converts a job location to and from org.json text, singly or as lists, and can build the same
 * JSON straight from an ItemMap. A job location is a label plus a latitude and longitude, all held
 * as strings. Each method repeats its own key handling with the JsonKey names instead of sharing a
 * helper, so a key change must be made in every method. Reading turns a missing or JSON-null key
 * into "".
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemChangeJobLocation implements Serializable {

    private static final String TAG = ItemChangeJobLocation.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    /**
     * Each constant's name() is the JSON key, shared by every writer and reader below.
     */
    public enum JsonKey {
        job_location,
        job_loc_lat,
        job_loc_lng
    }

    /**
     * Writes an ItemMap's title, lat and lng under the same keys convItemToString uses, so
     * convStringToItem can read the result back. A null map gives "{}".
     */
    public static String convItemMapToItemChangeJobLocationString(ItemMap mItem) {
        JSONObject jObj = new JSONObject();
        try {
            if (mItem != null) {
                jObj.put(JsonKey.job_location.name(), mItem.getTitle());
                jObj.put(JsonKey.job_loc_lat.name(), mItem.getLat());
                jObj.put(JsonKey.job_loc_lng.name(), mItem.getLng());
            }
        } catch (JSONException e) {
        }
        return jObj.toString();
    }

    /**
     * A null item gives "{}". A null field is left out, because org.json removes a key put with
     * null, and reading then restores it as "".
     */
    public static String convItemToString(ItemChangeJobLocation mItem) {
        JSONObject jObj = new JSONObject();
        try {
            if (mItem != null) {
                jObj.put(JsonKey.job_location.name(), mItem.getJob_location());
                jObj.put(JsonKey.job_loc_lat.name(), mItem.getJob_loc_lat());
                jObj.put(JsonKey.job_loc_lng.name(), mItem.getJob_loc_lng());
            }
        } catch (JSONException e) {
        }
        return jObj.toString();
    }

    /**
     * Unlike the single-item writers, one JSONException here ends the whole loop and returns the
     * array built so far.
     */
    public static JSONArray convListToJSONArray(List<ItemChangeJobLocation> listData) {
        JSONArray jArr = new JSONArray();
        try {
            if (listData != null) {
                for(int i=0; i<listData.size(); i++) {
                    JSONObject jObj = new JSONObject();
                    jObj.put(JsonKey.job_location.name(), listData.get(i).getJob_location());
                    jObj.put(JsonKey.job_loc_lat.name(), listData.get(i).getJob_loc_lat());
                    jObj.put(JsonKey.job_loc_lng.name(), listData.get(i).getJob_loc_lng());
                    jArr.put(jObj);
                }
            }
        } catch (JSONException e) {
        }
        return jArr;
    }

    public static String convListToString(List<ItemChangeJobLocation> listData) {
        JSONArray jArr = convListToJSONArray(listData);
        return jArr.toString();
    }

    /**
     * Empty input and malformed text both give null. A key that is absent or holds JSON null
     * becomes "", so {"job_location":"A","job_loc_lat":null} reads as location A with empty lat
     * and lng. getString also turns a number such as 1.5 into "1.5".
     */
    public static ItemChangeJobLocation convStringToItem(String strData) {
        ItemChangeJobLocation mItem = null;
        try {
            if (!AppUtility.isEmptyString(strData)) {
                JSONObject jObj = new JSONObject(strData);
                mItem = new ItemChangeJobLocation();
                mItem.setJob_location((jObj.has(JsonKey.job_location.name()) && !jObj.isNull(JsonKey.job_location.name())) ? jObj.getString(JsonKey.job_location.name()) : "");
                mItem.setJob_loc_lat((jObj.has(JsonKey.job_loc_lat.name()) && !jObj.isNull(JsonKey.job_loc_lat.name())) ? jObj.getString(JsonKey.job_loc_lat.name()) : "");
                mItem.setJob_loc_lng((jObj.has(JsonKey.job_loc_lng.name()) && !jObj.isNull(JsonKey.job_loc_lng.name())) ? jObj.getString(JsonKey.job_loc_lng.name()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return mItem;
    }

    /**
     * Repeats convStringToItem's per-key rule inline for each element. The first JSONException,
     * such as one from an element that is not an object, ends parsing and keeps the elements read
     * before it.
     */
    public static List<ItemChangeJobLocation> convStringToList(String strData) {
        List<ItemChangeJobLocation> listData = new ArrayList<ItemChangeJobLocation>();
        try {
            if (!AppUtility.isEmptyString(strData)) {
                JSONArray jArr = new JSONArray(strData);
                for(int i=0; i<jArr.length(); i++) {
                    JSONObject jObj = jArr.getJSONObject(i);
                    ItemChangeJobLocation mProdInfo = new ItemChangeJobLocation();
                    mProdInfo.setJob_location((jObj.has(JsonKey.job_location.name()) && !jObj.isNull(JsonKey.job_location.name())) ? jObj.getString(JsonKey.job_location.name()) : "");
                    mProdInfo.setJob_loc_lat((jObj.has(JsonKey.job_loc_lat.name()) && !jObj.isNull(JsonKey.job_loc_lat.name())) ? jObj.getString(JsonKey.job_loc_lat.name()) : "");
                    mProdInfo.setJob_loc_lng((jObj.has(JsonKey.job_loc_lng.name()) && !jObj.isNull(JsonKey.job_loc_lng.name())) ? jObj.getString(JsonKey.job_loc_lng.name()) : "");
                    listData.add(mProdInfo);
                }
            }
        } catch (JSONException e) {
        }
        return listData;
    }

    /**
     * The fields start as "", so a new object returns "" rather than null from its getters until a
     * setter replaces the value.
     */
    private String s_job_loc_lat = "";

    private String s_job_loc_lng = "";

    private String s_job_location = "";

    public String getJob_loc_lat() {
        return s_job_loc_lat;
    }

    public String getJob_loc_lng() {
        return s_job_loc_lng;
    }

    public String getJob_location() {
        return s_job_location;
    }

    public void setJob_loc_lat(String job_loc_lat) {
        this.s_job_loc_lat = job_loc_lat;
    }

    public void setJob_loc_lng(String job_loc_lng) {
        this.s_job_loc_lng = job_loc_lng;
    }

    public void setJob_location(String job_location) {
        this.s_job_location = job_location;
    }

}
