/*
 * Holds a response of status, code, message and error trace, and converts it to and from JSON text
 * with the JsonKey constant names as keys. Serialising omits null fields, and parsing restores
 * them with defaults: "-1" for status and "" for the rest. So a JSON-null status and a missing
 * status both come back as "-1".
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAppPushID implements Serializable {

    public enum JsonKey {status, code, msg, errtrace}

    private final static String TAG = InfoAppPushID.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;

    /**
     * A null receiver yields "{}", and a JSONException from put is swallowed with the earlier keys
     * kept.
     */
    public static String convItemToString(InfoAppPushID myReceiver) {
        JSONObject jsoReceiver = new JSONObject();
        try {
            if (myReceiver != null) {
                jsoReceiver.put(JsonKey.status.name(), myReceiver.getStatus());
                jsoReceiver.put(JsonKey.code.name(), myReceiver.getCode());
                jsoReceiver.put(JsonKey.msg.name(), myReceiver.getMsg());
                jsoReceiver.put(JsonKey.errtrace.name(), myReceiver.getErrtrace());
            }

        } catch (JSONException ignored) {
        }
        return jsoReceiver.toString();
    }

    /**
     * Returns null for null input, for the empty string, and for text the JSONObject constructor
     * rejects, such as "[1]" or "abc". Any JSON object, even {}, yields an instance.
     */
    public static InfoAppPushID convStringToItem(String strData) {

        InfoAppPushID objItem = null;

        JSONObject jsoItem;

        if (strData != null) {

            if (!strData.equalsIgnoreCase("")) {

                try {
                    jsoItem = new JSONObject(strData);

                    // The instance is assigned before any field is read, so a getter that throws
                    // leaves a partly filled object to be returned.
                    objItem = new InfoAppPushID();
                    objItem.setStatus(jsoItem.has(JsonKey.status.name()) && !jsoItem.isNull(JsonKey.status.name()) ?
                            jsoItem.getString(JsonKey.status.name()) : "-1");

                    objItem.setCode(jsoItem.has(JsonKey.code.name()) && !jsoItem.isNull(JsonKey.code.name()) ?
                            jsoItem.getString(JsonKey.code.name()) : "");

                    objItem.setMsg(jsoItem.has(JsonKey.msg.name()) && !jsoItem.isNull(JsonKey.msg.name()) ?
                            jsoItem.getString(JsonKey.msg.name()) : "");

                    objItem.setErrtrace(jsoItem.has(JsonKey.errtrace.name()) &&
                            !jsoItem.isNull(JsonKey.errtrace.name()) ? jsoItem.getString(JsonKey.errtrace.name()) : "");


                } catch (JSONException jsone) {
                    // The failure is only traced at verbose level; nothing is rethrown.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsone.getMessage());
                }
            }
        }
        return objItem;
    }

    public String getCode() {
        return strCode;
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
