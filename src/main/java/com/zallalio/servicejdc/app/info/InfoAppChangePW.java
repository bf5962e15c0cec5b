/*
 * Holds a response of status, code, message, error trace and an err_rules JSON array, and converts
 * it to and from JSON text keyed by the JsonKey constant names. Under Java serialization the array
 * is transient; writeObject and readObject carry it as its JSON text and must keep the same order
 * of writes and reads. On the JSON side the array travels as a nested array, not a string.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoAppChangePW implements Serializable {

    private final static String TAG = InfoAppChangePW.class.getSimpleName();

    public enum JsonKey {status, code, msg, errtrace, err_rules }

    private static final long serialVersionUID = 1L;
    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    /**
     * Left out of default serialization; writeObject and readObject carry it as text instead.
     */
    private transient JSONArray jsaErrRules;

    /**
     * Writes the default fields first and then the array's text, or null when there is no array;
     * readObject depends on exactly this sequence.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(jsaErrRules != null ? jsaErrRules.toString() : null);
    }

    /**
     * Reads back in writeObject's order and rebuilds the array from its text; a null stays null.
     * Text that no longer parses fails deserialization with InvalidObjectException instead of
     * yielding a half-built object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String strErrRules = (String) in.readObject();
        try {
            jsaErrRules = strErrRules != null ? new JSONArray(strErrRules) : null;
        } catch (JSONException jsone) {
            throw new InvalidObjectException(jsone.getMessage());
        }
    }

    /**
     * A null receiver gives "{}". The array is embedded as a JSON array under err_rules, and a
     * null array or other null field produces no key.
     */
    public static String convItemToString(InfoAppChangePW myReceiver) {
        JSONObject jsoReceiver = new JSONObject();
        try {
            if (myReceiver != null) {
                jsoReceiver.put(JsonKey.status.name(), myReceiver.getStatus());
                jsoReceiver.put(JsonKey.code.name(), myReceiver.getCode());
                jsoReceiver.put(JsonKey.msg.name(), myReceiver.getMsg());
                jsoReceiver.put(JsonKey.errtrace.name(), myReceiver.getErrtrace());
                jsoReceiver.put(JsonKey.err_rules.name(), myReceiver.getErr_rules());
            }

        } catch (JSONException ignored) {
        }
        return jsoReceiver.toString();
    }

    /**
     * Null, empty or unparseable input returns null. Missing strings default to "-1" for status
     * and "" otherwise, while a missing or JSON-null err_rules stays null, so getErr_rules() can
     * return null after a successful parse.
     */
    public static InfoAppChangePW convStringToItem(String strData) {

        InfoAppChangePW objItem = null;

        JSONObject jsoItem;

        if (strData != null) {

            if (!strData.equalsIgnoreCase("")) {

                try {
                    jsoItem = new JSONObject(strData);

                    objItem = new InfoAppChangePW();
                    objItem.setStatus(jsoItem.has(JsonKey.status.name()) && !jsoItem.isNull(JsonKey.status.name()) ?
                            jsoItem.getString(JsonKey.status.name()) : "-1");

                    objItem.setCode(jsoItem.has(JsonKey.code.name()) && !jsoItem.isNull(JsonKey.code.name()) ?
                            jsoItem.getString(JsonKey.code.name()) : "");

                    objItem.setMsg(jsoItem.has(JsonKey.msg.name()) && !jsoItem.isNull(JsonKey.msg.name()) ?
                            jsoItem.getString(JsonKey.msg.name()) : "");

                    objItem.setErrtrace(jsoItem.has(JsonKey.errtrace.name()) &&
                            !jsoItem.isNull(JsonKey.errtrace.name()) ? jsoItem.getString(JsonKey.errtrace.name()) : "");

                    // getJSONArray throws when err_rules holds something other than an array, such
                    // as the string "x". The exception is caught below, and the instance is
                    // returned holding the four string fields with err_rules null.
                    objItem.setErr_rules(jsoItem.has(JsonKey.err_rules.name()) &&
                            !jsoItem.isNull(JsonKey.err_rules.name()) ? jsoItem.getJSONArray(JsonKey.err_rules.name()) : null);


                } catch (JSONException jsone) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsone.getMessage());
                }
            }
        }
        return objItem;
    }

    public String getCode() {
        return strCode;
    }

    /**
     * Returns the held array itself, so changes made through it are seen by this object.
     */
    public JSONArray getErr_rules() {
        return jsaErrRules;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public String getMsg() {
        return strMsg;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setErr_rules(JSONArray jsaErrRules) {
        this.jsaErrRules = jsaErrRules;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
