/*
 * Holds a response of status, code, message and error trace, and turns it into JSON text and back
 * using the JsonKey constant names as keys. Its keys, defaults and both conversions match
 * InfoAppPushID's. JSON written by either class's convItemToString therefore parses into the other
 * with the same values.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAddSign implements Serializable {

    public enum JsonKey {status, code, msg, errtrace}

    private static final String TAG = InfoAddSign.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;


    /**
     * A null receiver gives "{}". Null fields are omitted because put with a null value stores no
     * key, and a caught JSONException keeps the keys already written.
     */
    public static String convItemToString(InfoAddSign myReceiver) {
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
     * Null or empty input returns null; malformed JSON is traced and also returns null.
     */
    public static InfoAddSign convStringToItem(String strData) {

        InfoAddSign objItem = null;

        JSONObject jsoItem;

        if (strData != null) {

            if (!strData.equalsIgnoreCase("")) {

                try {
                    jsoItem = new JSONObject(strData);

                    // Given {"status":"1","code":null}, the instance gets status "1", code ""
                    // (JSON null counts as absent), msg "" and errtrace "". It is created before
                    // these reads, so a getter that throws leaves it partly filled.
                    objItem = new InfoAddSign();
                    objItem.setStatus(jsoItem.has(JsonKey.status.name()) && !jsoItem.isNull(JsonKey.status.name()) ?
                            jsoItem.getString(JsonKey.status.name()) : "-1");

                    objItem.setCode(jsoItem.has(JsonKey.code.name()) && !jsoItem.isNull(JsonKey.code.name()) ?
                            jsoItem.getString(JsonKey.code.name()) : "");

                    objItem.setMsg(jsoItem.has(JsonKey.msg.name()) && !jsoItem.isNull(JsonKey.msg.name()) ?
                            jsoItem.getString(JsonKey.msg.name()) : "");

                    objItem.setErrtrace(jsoItem.has(JsonKey.errtrace.name()) &&
                            !jsoItem.isNull(JsonKey.errtrace.name()) ? jsoItem.getString(JsonKey.errtrace.name()) : "");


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
