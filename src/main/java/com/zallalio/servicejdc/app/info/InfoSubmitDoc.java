/*
 * Turns a JSON reply carrying status, code, msg and errtrace into a serializable object and back
 * again. Parsing goes through org.json. Each key that is present and not null is copied by its
 * setter, and a fixed default is used otherwise. Serializing reads the four getters into a fresh
 * JSONObject, keyed by the names of the JsonKey constants.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSubmitDoc implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoSubmitDoc.class.getSimpleName();

    /**
     * The names of these constants are the literal JSON keys that the parser and the writer below
     * share.
     */
    public enum JsonKey {
        status,
        code,
        msg,
        errtrace
    }

    //<editor-fold desc="Attribute">
    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;

    //</editor-fold>

    //<editor-fold desc="Shared Method">
    public static InfoSubmitDoc convStringToItem(String strJson) {
        // Returned as null for null or empty text, and when new JSONObject rejects the input.
        InfoSubmitDoc item = null;
        if (strJson != null) {
            // Empty text is rejected here before the JSON parser sees it, so it gives null rather
            // than a traced parse error.
            if (strJson.equalsIgnoreCase("") == false) {
                try {
                    JSONObject json = new JSONObject(strJson);
                    // Built before any field is read, so an exception thrown by one getString
                    // leaves the earlier fields set and the later ones null on the returned item.
                    item = new InfoSubmitDoc();
                    // When status is missing or null it becomes "-1", which sets it apart from the
                    // other fields, whose default is "".
                    item.setStatus((json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name())) ? json.getString(JsonKey.status.name()) : "-1");
                    item.setCode((json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name())) ? json.getString(JsonKey.code.name()) : "");
                    item.setMsg((json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name())) ? json.getString(JsonKey.msg.name()) : "");
                    item.setErrtrace((json.has(JsonKey.errtrace.name()) && !json.isNull(JsonKey.errtrace.name())) ? json.getString(JsonKey.errtrace.name()) : "");
                } catch (JSONException e) {
                    // The exception is logged at verbose level through TraceUtility and then
                    // dropped.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
                }
            }
        }
        return item;
    }

    public static String convItemToString(InfoSubmitDoc item) {
        // Starts empty, so a null item returns "{}".
        JSONObject json = new JSONObject();
        if (item != null) {
            try {
                json.put(JsonKey.status.name(), item.getStatus());
                json.put(JsonKey.code.name(), item.getCode());
                json.put(JsonKey.msg.name(), item.getMsg());
                // A null getter value makes put remove that key, so the output carries only the
                // fields that are set.
                json.put(JsonKey.errtrace.name(), item.getErrtrace());
            } catch (JSONException e) {
            }
        }
        // A JSONException from put is ignored, and the object built so far is returned as text.
        return json.toString();
    }

    //</editor-fold>

    //<editor-fold desc="Getter Setter">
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

    //</editor-fold>
}
