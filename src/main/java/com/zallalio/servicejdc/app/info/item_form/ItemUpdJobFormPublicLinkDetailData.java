/*
 * Converts public-link detail records, each a code and a URL, between Java objects and org.json
 * text, singly or as lists. Writers build a JSONObject per item and gather those objects into a
 * JSONArray or a string. Readers parse text and send every object through
 * convStringToItem(JSONObject), so all reading shares one field mapping. Each method catches its
 * own JSONException.
 */
package com.zallalio.servicejdc.app.info.item_form;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemUpdJobFormPublicLinkDetailData implements Serializable {

    private static final String TAG = ItemUpdJobFormPublicLinkDetailData.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    /**
     * Each constant's name() is the literal JSON key, so renaming a constant changes the key that
     * is written and read.
     */
    public enum JsonKey {
        publink_code,
        publink_url
    }

    /**
     * A null item yields an empty object. org.json drops a key whose value is put as null, so a
     * null code or URL is left out rather than written as null. If put throws, the keys added so
     * far are returned.
     */
    public static JSONObject convItemToJSONObject(ItemUpdJobFormPublicLinkDetailData mItem) {
        JSONObject jObj = new JSONObject();
        try {
            if (mItem != null) {
                jObj.put(JsonKey.publink_code.name(), mItem.getPublink_code());
                jObj.put(JsonKey.publink_url.name(), mItem.getPublink_url());
            }
        } catch (JSONException e) {
        }
        return jObj;
    }

    public static String convItemToString(ItemUpdJobFormPublicLinkDetailData mItem) {
        JSONObject jObj = convItemToJSONObject(mItem);
        return jObj.toString();
    }

    /**
     * A null list gives an empty array. Each element goes through convItemToJSONObject, so a null
     * element becomes an empty object at the same index.
     */
    public static JSONArray convListToJSONArray(List<ItemUpdJobFormPublicLinkDetailData> listData) {
        JSONArray jArr = new JSONArray();
        if (listData != null) {
            for(int i=0; i<listData.size(); i++) {
                JSONObject jObj = convItemToJSONObject(listData.get(i));
                jArr.put(jObj);
            }
        }
        return jArr;
    }

    public static String convListToString(List<ItemUpdJobFormPublicLinkDetailData> listData) {
        JSONArray jArr = convListToJSONArray(listData);
        return jArr.toString();
    }

    /**
     * Returns null only for a null object. A key is read only when AppUtility.hasFieldValue
     * accepts it and is otherwise set to "", so {"publink_url":"u"} gives code "" and URL "u". If
     * getString throws, the item comes back with only the fields set before the throw.
     */
    public static ItemUpdJobFormPublicLinkDetailData convStringToItem(JSONObject jObj) {
        ItemUpdJobFormPublicLinkDetailData mItem = null;
        try {
            if (jObj != null) {
                mItem = new ItemUpdJobFormPublicLinkDetailData();
                mItem.setPublink_code(AppUtility.hasFieldValue(jObj, JsonKey.publink_code.name()) ? jObj.getString(JsonKey.publink_code.name()) : "");
                mItem.setPublink_url(AppUtility.hasFieldValue(jObj, JsonKey.publink_url.name()) ? jObj.getString(JsonKey.publink_url.name()) : "");
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return mItem;
    }

    /**
     * Empty input gives an empty list. The first JSONException stops parsing, whether it comes
     * from malformed text or from an element that is not an object, and the items read before it
     * are kept.
     */
    public static List<ItemUpdJobFormPublicLinkDetailData> convStringToList(String strData) {
        List<ItemUpdJobFormPublicLinkDetailData> listData = new ArrayList<ItemUpdJobFormPublicLinkDetailData>();
        try {
            if (!AppUtility.isEmptyString(strData)) {
                JSONArray jArr = new JSONArray(strData);
                for(int i=0; i<jArr.length(); i++) {
                    ItemUpdJobFormPublicLinkDetailData mItem = convStringToItem(jArr.getJSONObject(i));
                    listData.add(mItem);
                }
            }
        } catch (JSONException e) {
        }
        return listData;
    }

    @Expose
    @SerializedName("publink_code")
    private String s_publink_code;

    @Expose
    @SerializedName("publink_url")
    private String s_publink_url;

    public String getPublink_code() {
        return s_publink_code;
    }

    public String getPublink_url() {
        return s_publink_url;
    }

    public void setPublink_code(String publink_code) {
        this.s_publink_code = publink_code;
    }

    public void setPublink_url(String publink_url) {
        this.s_publink_url = publink_url;
    }

    /**
     * Empty input and unparseable text both give null. Otherwise the parsed object goes to the
     * JSONObject overload for the field mapping.
     */
    public static ItemUpdJobFormPublicLinkDetailData convStringToItem(String strData) {
        ItemUpdJobFormPublicLinkDetailData mItem = null;
        try {
            if (!AppUtility.isEmptyString(strData)) {
                return convStringToItem(new JSONObject(strData));
            }
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        return mItem;
    }

}
