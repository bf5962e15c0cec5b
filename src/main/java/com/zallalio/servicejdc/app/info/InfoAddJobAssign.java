/*
 * Holds a three-field response (status, code, message) and converts it to and from JSON text keyed
 * by the JsonKey constant names. Serialising drops null fields, and parsing fills missing or
 * JSON-null ones with "-1" for status and "" otherwise. So a fresh instance serialises to "{}" and
 * parses back with status "-1", code "" and msg "".
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAddJobAssign implements Serializable {

    private final static String TAG = InfoAddJobAssign.class.getSimpleName();

    public enum JsonKey { status, code, msg }

    private static final long serialVersionUID = 1L;
    private String strStatus;
    private String strCode;
    private String strMsg;

    /**
     * A null receiver gives "{}"; any JSONException is ignored.
     */
    public static String convItemToString(InfoAddJobAssign myReceiver) {
        JSONObject jsoReceiver = new JSONObject();
        try {
            if (myReceiver != null) {
                jsoReceiver.put(JsonKey.status.name(), myReceiver.getStatus());
                jsoReceiver.put(JsonKey.code.name(), myReceiver.getCode());
                jsoReceiver.put(JsonKey.msg.name(), myReceiver.getMsg());
            }

        } catch (JSONException ignored) {
        }
        return jsoReceiver.toString();
    }

    /**
     * Returns null for null or empty text, or when the text is not a JSON object; the exception is
     * only traced.
     */
    public static InfoAddJobAssign convStringToItem(String strData) {

        InfoAddJobAssign objItem = null;

        JSONObject jsoItem;

        if (strData != null) {

            if (!strData.equalsIgnoreCase("")) {

                try {
                    jsoItem = new JSONObject(strData);

                    // Built before the fields are read, so a failing getter leaves the earlier
                    // setters applied and the instance is still returned.
                    objItem = new InfoAddJobAssign();
                    objItem.setStatus(jsoItem.has(JsonKey.status.name()) && !jsoItem.isNull(JsonKey.status.name()) ? jsoItem.getString(JsonKey.status.name()) : "-1");
                    objItem.setCode(jsoItem.has(JsonKey.code.name()) && !jsoItem.isNull(JsonKey.code.name()) ? jsoItem.getString(JsonKey.code.name()) : "");
                    objItem.setMsg(jsoItem.has(JsonKey.msg.name()) && !jsoItem.isNull(JsonKey.msg.name()) ? jsoItem.getString(JsonKey.msg.name()) : "");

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

    public String getMsg() {
        return strMsg;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
