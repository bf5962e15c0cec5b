/*
 * Carries a user serial, user name and date and converts them to and from a flat JSON text keyed
 * by the JsonKey constant names. convItemToString writes the three getters' values, and
 * convStringToItem reads them back, substituting "" for a key that is missing or explicitly null.
 */
package com.zallalio.servicejdc.app.info.param;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamAppMilDetail implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ParamAppMilDetail.class.getSimpleName();
    /**
     * The constant names are the JSON keys used by both converters.
     */
    public enum JsonKey {user_sn, user_name, date}

    private String user_sn;
    private String user_name;
    private String date;

    /**
     * Returns "{}" for a null item; a null field is omitted because org.json's put removes a key
     * given null.
     */
    public static String convItemToString(ParamAppMilDetail item) {
        JSONObject jsonObject = new JSONObject();
        try {
            if ( item != null ) {
                jsonObject.put(JsonKey.user_sn.name(), item.getUser_sn());
                jsonObject.put(JsonKey.user_name.name(), item.getUser_name());
                jsonObject.put(JsonKey.date.name(), item.getDate());
            }
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }

    /**
     * Returns null for null or empty input and for text that is not a JSON object; otherwise all
     * three fields are non-null.
     */
    public static ParamAppMilDetail convStringToItem(String jSonData) {
        ParamAppMilDetail item = null;
        try {
            if ( jSonData != null && !jSonData.equalsIgnoreCase("")) {
                JSONObject jsonObj = new JSONObject(jSonData);
                item = new ParamAppMilDetail();
                // The isNull check makes an explicit JSON null fall back to "" like a missing key.
                item.setUser_sn(jsonObj.has(JsonKey.user_sn.name()) && !jsonObj.isNull(JsonKey.user_sn.name()) ? jsonObj.getString(JsonKey.user_sn.name()) : "");
                item.setUser_name(jsonObj.has(JsonKey.user_name.name()) && !jsonObj.isNull(JsonKey.user_name.name()) ? jsonObj.getString(JsonKey.user_name.name()) : "");
                item.setDate(jsonObj.has(JsonKey.date.name()) && !jsonObj.isNull(JsonKey.date.name()) ? jsonObj.getString(JsonKey.date.name()) : "");
            }
        } catch (JSONException e) {
        }
        return item;
    }

    public String getDate() {
        return this.date;
    }

    public String getUser_name() {
        return this.user_name;
    }

    public String getUser_sn() {
        return this.user_sn;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_sn(String user_sn) {
        this.user_sn = user_sn;
    }

}
