/*
 * Holds a status reply plus a punch message, a sign message, a sign count and a JSON array of
 * forms, and converts it to and from a JSON string keyed by the JsonKey constant names.
 * convItemToString writes every field through the getters. convStringToItem parses text back,
 * fills each absent or JSON-null key with a fixed default, and logs parse errors through
 * TraceUtility. JSONObject.put drops a key whose value is null, so a null field disappears on
 * write and comes back as its default on read.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注意/警告 Info
 */

public class InfoAtdNotice implements Serializable {
    /**
     * Log tag written with the JSON error message when convStringToItem catches a JSONException.
     */
    private static final String TAG = InfoAtdNotice.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private String strPunchMsg;
    private String strSignMsg;
    /**
     * Set to 0 when the parsed input has no sign_count key or holds JSON null there.
     */
    private int intSign_count;
    /**
     * Kept as the parsed JSONArray itself, not converted to item objects. It is null when the key
     * is absent or null, and it is then left out of convItemToString output.
     */
    private JSONArray jarAtd_forms;

    /**
     * Each constant's name() is the exact JSON key used by both conversion methods, so renaming a
     * constant changes the key that is written and read.
     */
    public static enum JsonKey {
        status,code,msg,errtrace,punch_msg,sign_msg,sign_count,atd_forms
    }

    /**
     * Returns "" for a null item or when put raises JSONException. Otherwise it returns the JSON
     * text of every non-null field.
     */
    public static String convItemToString(InfoAtdNotice item) {
        JSONObject jBody = new JSONObject();

        try {
            if(null != item) {
                jBody.put(JsonKey.status.name(), item.getStatus());
                jBody.put(JsonKey.code.name(), item.getCode());
                jBody.put(JsonKey.msg.name(), item.getMsg());
                jBody.put(JsonKey.errtrace.name(), item.getErrtrace());
                jBody.put(JsonKey.punch_msg.name(), item.getPunchMsg());
                jBody.put(JsonKey.sign_msg.name(), item.getSignMsg());
                jBody.put(JsonKey.sign_count.name(), item.getSign_count());
                jBody.put(JsonKey.atd_forms.name(), item.getAtd_forms());
                return jBody.toString();
            }
        } catch (JSONException e) {
            return "";
        }

        return "";
    }

    public static InfoAtdNotice convStringToItem(String strInput) {
        JSONObject job = null;
        InfoAtdNotice item = null;

        // Null or empty input skips parsing, and the method returns null.
        if(null != strInput && !strInput.equalsIgnoreCase("")) {

            try {
                // Text that is not a JSON object throws here, before item is created, so the
                // result stays null.
                job = new JSONObject(strInput);

                item = new InfoAtdNotice();

                // A missing or JSON-null status becomes "-1", while the other strings become "".
                // For example, parsing {"code":"A1"} gives status "-1", code "A1" and msg "".
                item.setStatus( job.has(JsonKey.status.name()) && !job.isNull(JsonKey.status.name()) ?
                        job.getString(JsonKey.status.name()) : "-1");

                item.setCode( job.has(JsonKey.code.name()) && !job.isNull(JsonKey.code.name()) ?
                        job.getString(JsonKey.code.name()) : "");

                item.setMsg( job.has(JsonKey.msg.name()) && !job.isNull(JsonKey.msg.name()) ?
                        job.getString(JsonKey.msg.name()) : "");

                item.setErrtrace( job.has(JsonKey.errtrace.name()) && !job.isNull(JsonKey.errtrace.name()) ?
                        job.getString(JsonKey.errtrace.name()) : "");

                item.setPunchMsg( job.has(JsonKey.punch_msg.name()) && !job.isNull(JsonKey.punch_msg.name()) ?
                        job.getString(JsonKey.punch_msg.name()) : "");

                item.setSignMsg( job.has(JsonKey.sign_msg.name()) && !job.isNull(JsonKey.sign_msg.name()) ?
                        job.getString(JsonKey.sign_msg.name()) : "");

                // getInt throws if the value cannot be read as an int. Because item already
                // exists, the returned item keeps the values set above, and atd_forms stays null.
                item.setSign_count( job.has(JsonKey.sign_count.name()) && !job.isNull(JsonKey.sign_count.name()) ?
                        job.getInt(JsonKey.sign_count.name()) : 0);

                item.setAtd_forms( job.has(JsonKey.atd_forms.name()) && !job.isNull(JsonKey.atd_forms.name()) ?
                        job.getJSONArray(JsonKey.atd_forms.name()) : null);

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        // Null only when the input was empty or could not be parsed as a JSON object. A later
        // field failure still returns the partly filled item.
        return item;
    }

    public String getStatus() {
        return strStatus;
    }
    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
    public String getCode() {
        return strCode;
    }
    public void setCode(String strCode) {
        this.strCode = strCode;
    }
    public String getMsg() {
        return strMsg;
    }
    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }
    public String getErrtrace() {
        return strErrtrace;
    }
    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }
    public String getPunchMsg() {
        return strPunchMsg;
    }
    public void setPunchMsg(String strPunchMsg) {
        this.strPunchMsg = strPunchMsg;
    }
    public String getSignMsg() {
        return strSignMsg;
    }
    public void setSignMsg(String strSignMsg) {
        this.strSignMsg = strSignMsg;
    }
    public int getSign_count() {
        return intSign_count;
    }
    public void setSign_count(int intSign_count) {
        this.intSign_count = intSign_count;
    }
    public JSONArray getAtd_forms() {
        return jarAtd_forms;
    }
    public void setAtd_forms(JSONArray jarAtd_forms) {
        this.jarAtd_forms = jarAtd_forms;
    }
}
