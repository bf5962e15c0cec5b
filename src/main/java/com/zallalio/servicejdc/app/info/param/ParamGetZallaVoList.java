/*
 * Holds four string request values and converts them to and from a flat JSON object, both by hand
 * through JsonKey and through Gson field annotations. The @SerializedName keys and the JsonKey
 * constant names are identical, so either path produces the same key names. convItemToString
 * writes the getters into a new JSONObject. convStringToItem relies on AppUtility to decide
 * whether the input and each field are present, and uses "" otherwise.
 */
package com.zallalio.servicejdc.app.info.param;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetZallaVoList implements Serializable {
    private static final String TAG = "ParamGetZallaVoList";
    private static final long serialVersionUID = 1L;

    //<editor-fold desc="Field">
    @Expose
    @SerializedName("token")
    private String s_token = "";
    @Expose
    @SerializedName("year")
    private String s_year = "";
    @Expose
    @SerializedName("group_sn")
    private String s_group_sn = "";
    @Expose
    @SerializedName("sig")
    private String s_sig = "";
    //</editor-fold>

    //<editor-fold desc="Json Mapping">
    public enum JsonKey {
        token,
        year,
        group_sn,
        sig
    }

    /**
     * A null item yields "{}". year is written as a string, not as a number.
     */
    public static String convItemToString(ParamGetZallaVoList item) {
        JSONObject rootWriter = new JSONObject();
        try {
            if (item != null) {
                rootWriter.put(JsonKey.token.name(), item.getToken());
                rootWriter.put(JsonKey.year.name(), item.getYear());
                rootWriter.put(JsonKey.group_sn.name(), item.getGroup_sn());
                rootWriter.put(JsonKey.sig.name(), item.getSig());
            }
        } catch (JSONException e) {
        }
        return rootWriter.toString();
    }

    /**
     * Returns null when AppUtility.isEmptyString rejects the input or when the text fails to
     * parse. Otherwise a field is read only when AppUtility.hasFieldValue accepts its key, and is
     * set to "" when it does not.
     */
    public static ParamGetZallaVoList convStringToItem(String jsonString) {
        ParamGetZallaVoList result = null;
        if (!AppUtility.isEmptyString(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                result = new ParamGetZallaVoList();

                result.setToken((AppUtility.hasFieldValue(json, JsonKey.token.name())) ? json.getString(JsonKey.token.name()) : "");
                result.setYear((AppUtility.hasFieldValue(json, JsonKey.year.name())) ? json.getString(JsonKey.year.name()) : "");
                result.setGroup_sn((AppUtility.hasFieldValue(json, JsonKey.group_sn.name())) ? json.getString(JsonKey.group_sn.name()) : "");
                result.setSig((AppUtility.hasFieldValue(json, JsonKey.sig.name())) ? json.getString(JsonKey.sig.name()) : "");
            } catch (JSONException e) {
            }
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="getter/setter">
    public String getGroup_sn() {
        return s_group_sn;
    }

    public void setGroup_sn(String s_group_sn) {
        this.s_group_sn = s_group_sn;
    }

    public String getSig() {
        return s_sig;
    }

    public void setSig(String s_sig) {
        this.s_sig = s_sig;
    }

    public String getToken() {
        return s_token;
    }

    public void setToken(String s_token) {
        this.s_token = s_token;
    }

    public String getYear() {
        return s_year;
    }

    public void setYear(String s_year) {
        this.s_year = s_year;
    }
    //</editor-fold>
}
