/*
 * Holds four string request values and one int version number, and converts them to and from a
 * flat JSON object keyed by the JsonKey constant names. convItemToString writes every getter into
 * a new JSONObject, and convStringToItem reads one back into a fresh instance, filling absent
 * string keys with "" and an absent version with -1. Each call works on its own JSONObject and
 * shares no state.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamCancelDoc implements Serializable {
    private static final String TAG = "ParamCancelDoc";
    private static final long serialVersionUID = 1L;

    //<editor-fold desc="Field">
    private String strToken;
    private String strId;
    private String strDelegate_for_user_sn;
    /**
     * -1 is both the field default and the value the reader stores when latest_version is missing
     * or JSON null, so an item built either way reports -1.
     */
    private int intLatest_version = -1;
    private String strSig;
    //</editor-fold>

    //<editor-fold desc="Json Mapping">
    public enum JsonKey {
        /**
         * Constant names double as JSON keys on write and read, so renaming one changes the key in
         * both directions.
         */
        token,
        id,
        delegate_for_user_sn,
        latest_version,
        sig
    }

    public static String convItemToString(ParamCancelDoc item) {
        JSONObject rootWriter = new JSONObject();
        try {
            if (item != null) {
                rootWriter.put(JsonKey.token.name(), item.getToken());
                rootWriter.put(JsonKey.id.name(), item.getId());
                rootWriter.put(JsonKey.delegate_for_user_sn.name(), item.getDelegate_for_user_sn());
                // The int is written as a JSON number, not a string, so a default item produces
                // "latest_version":-1.
                rootWriter.put(JsonKey.latest_version.name(), item.getLatest_version());
                rootWriter.put(JsonKey.sig.name(), item.getSig());
            }
        } catch (JSONException e) {
        }
        return rootWriter.toString();
    }

    /**
     * Returns null for null, empty or unparsable input. getInt accepts a numeric string, so
     * "latest_version":"7" reads as 7. A non-numeric value such as "abc" makes getInt throw; the
     * catch then returns the item with token, id and delegate_for_user_sn already set, while
     * latest_version keeps its -1 default and sig stays null.
     */
    public static ParamCancelDoc convStringToItem(String jsonString) {
        ParamCancelDoc result = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(jsonString);
                result = new ParamCancelDoc();

                result.setToken((json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name())) ? json.getString(JsonKey.token.name()) : "");
                result.setId((json.has(JsonKey.id.name()) && !json.isNull(JsonKey.id.name())) ? json.getString(JsonKey.id.name()) : "");
                result.setDelegate_for_user_sn((json.has(JsonKey.delegate_for_user_sn.name()) && !json.isNull(JsonKey.delegate_for_user_sn.name())) ? json.getString(JsonKey.delegate_for_user_sn.name()) : "");
                result.setLatest_version((json.has(JsonKey.latest_version.name()) && !json.isNull(JsonKey.latest_version.name())) ? json.getInt(JsonKey.latest_version.name()) : -1);
                result.setSig((json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name())) ? json.getString(JsonKey.sig.name()) : "");
            } catch (JSONException e) {
            }
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="getter/setter">
    public String getDelegate_for_user_sn() {
        return strDelegate_for_user_sn;
    }

    public void setDelegate_for_user_sn(String strDelegate_for_user_sn) {
        this.strDelegate_for_user_sn = strDelegate_for_user_sn;
    }

    public String getId() {
        return strId;
    }

    public void setId(String strId) {
        this.strId = strId;
    }

    public int getLatest_version() {
        return intLatest_version;
    }

    public void setLatest_version(int intLatest_version) {
        this.intLatest_version = intLatest_version;
    }

    public String getSig() {
        return strSig;
    }

    public void setSig(String strSig) {
        this.strSig = strSig;
    }

    public String getToken() {
        return strToken;
    }

    public void setToken(String strToken) {
        this.strToken = strToken;
    }
    //</editor-fold>
}
