/*
 * Holds seven string request values and converts them to and from a flat JSON object whose keys
 * are the JsonKey constant names. convItemToString copies each getter into a new JSONObject and
 * returns its text, and convStringToItem parses text back into a fresh instance, so the two
 * methods are meant to be used as a pair over the same key set. No state is shared between calls;
 * each conversion builds its own JSONObject.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamCalcOTHours implements Serializable {
    private static final String TAG = "ParamCalcOTHours";
    private static final long serialVersionUID = 1L;

    //<editor-fold desc="Field">
    private String strToken;
    /**
     * These fields start as null and stay null until a setter or convStringToItem assigns them.
     */
    private String strEmployee_id;
    private String strOt_date;
    private String strSt_time;
    private String strEd_time;
    private String strReply_id;
    private String strSig;
    //</editor-fold>

    //<editor-fold desc="Json Mapping">
    public enum JsonKey {
        token,
        employee_id,
        ot_date,
        st_time,
        ed_time,
        reply_id,
        sig
    }

    /**
     * A null item puts nothing and yields "{}". Otherwise all seven keys are written from the
     * getters, with values passed through as they are.
     */
    public static String convItemToString(ParamCalcOTHours item) {
        JSONObject rootWriter = new JSONObject();
        try {
            if (item != null) {
                rootWriter.put(JsonKey.token.name(), item.getToken());
                rootWriter.put(JsonKey.employee_id.name(), item.getEmployee_id());
                rootWriter.put(JsonKey.ot_date.name(), item.getOt_date());
                rootWriter.put(JsonKey.st_time.name(), item.getSt_time());
                rootWriter.put(JsonKey.ed_time.name(), item.getEd_time());
                rootWriter.put(JsonKey.reply_id.name(), item.getReply_id());
                rootWriter.put(JsonKey.sig.name(), item.getSig());
            }
        } catch (JSONException e) {
        }
        return rootWriter.toString();
    }

    /**
     * Returns null when the input is null or empty, or when the text does not parse as a JSON
     * object, for example "[1]". Otherwise a key that is absent or holds JSON null becomes "": the
     * input {"ot_date":null} gives an item whose seven fields are all "".
     */
    public static ParamCalcOTHours convStringToItem(String jsonString) {
        ParamCalcOTHours result = null;
        // equalsIgnoreCase("") is true only for the empty string, so this is a plain emptiness
        // test. Whitespace-only text such as "  " passes it and then fails in the JSONObject
        // constructor, leaving the result null.
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(jsonString);
                // The instance is created only after parsing succeeds, so a parse failure returns
                // null rather than an empty item.
                result = new ParamCalcOTHours();

                result.setToken((json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name())) ? json.getString(JsonKey.token.name()) : "");
                result.setEmployee_id((json.has(JsonKey.employee_id.name()) && !json.isNull(JsonKey.employee_id.name())) ? json.getString(JsonKey.employee_id.name()) : "");
                result.setOt_date((json.has(JsonKey.ot_date.name()) && !json.isNull(JsonKey.ot_date.name())) ? json.getString(JsonKey.ot_date.name()) : "");
                result.setSt_time((json.has(JsonKey.st_time.name()) && !json.isNull(JsonKey.st_time.name())) ? json.getString(JsonKey.st_time.name()) : "");
                result.setEd_time((json.has(JsonKey.ed_time.name()) && !json.isNull(JsonKey.ed_time.name())) ? json.getString(JsonKey.ed_time.name()) : "");
                result.setReply_id((json.has(JsonKey.reply_id.name()) && !json.isNull(JsonKey.reply_id.name())) ? json.getString(JsonKey.reply_id.name()) : "");
                result.setSig((json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name())) ? json.getString(JsonKey.sig.name()) : "");
            } catch (JSONException e) {
            }
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="getter/setter">
    public String getEd_time() {
        return strEd_time;
    }

    public void setEd_time(String strEd_time) {
        this.strEd_time = strEd_time;
    }

    public String getEmployee_id() {
        return strEmployee_id;
    }

    public void setEmployee_id(String strEmployee_id) {
        this.strEmployee_id = strEmployee_id;
    }

    public String getOt_date() {
        return strOt_date;
    }

    public void setOt_date(String strOt_date) {
        this.strOt_date = strOt_date;
    }

    public String getReply_id() {
        return strReply_id;
    }

    public void setReply_id(String strReply_id) {
        this.strReply_id = strReply_id;
    }

    public String getSig() {
        return strSig;
    }

    public void setSig(String strSig) {
        this.strSig = strSig;
    }

    public String getSt_time() {
        return strSt_time;
    }

    public void setSt_time(String strSt_time) {
        this.strSt_time = strSt_time;
    }

    public String getToken() {
        return strToken;
    }

    public void setToken(String strToken) {
        this.strToken = strToken;
    }
    //</editor-fold>
}
