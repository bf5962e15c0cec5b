/*
 * Carries a response of five string fields (status, code, msg, errtrace and data) and converts it
 * to and from JSON text with org.json. The JsonKey constants supply the key names both converters
 * use, so renaming a constant changes the wire format in both directions. Parsing fills the fields
 * through the setters, substituting defaults for absent keys, and the data value is kept as text
 * rather than parsed into objects.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetAddressByCoordinate implements Serializable {

    private static final String TAG = "InfoGetAddressByCoordinate";
    private static final long serialVersionUID = 1L;

    /**
     * Constant names are used verbatim as JSON keys through name(), so they must match the keys of
     * the text being read or written.
     */
    public static enum JsonKey {
        status, code, msg, errtrace, data
    }

    /**
     * Builds a fresh JSONObject, so a null item yields "{}". A JSONException is swallowed, leaving
     * any keys put before the failure in the output. org.json's put drops a key whose value is
     * null, so unset fields are absent rather than written as null.
     */
    public static String convItemToString(InfoGetAddressByCoordinate item) {
        JSONObject jobj = new JSONObject();
        if (item != null) {
            try {
                jobj.put(JsonKey.status.name(), item.getStatus());
                jobj.put(JsonKey.code.name(), item.getCode());
                jobj.put(JsonKey.msg.name(), item.getMsg());
                jobj.put(JsonKey.errtrace.name(), item.getErrtrace());
                jobj.put(JsonKey.data.name(), item.getData());
            } catch (JSONException e) {
            }
        }
        return jobj.toString();
    }

    public static InfoGetAddressByCoordinate convStringToItem(String str) {
        // Null or empty input returns null without any parsing.
        if ((str != null) && (!str.equalsIgnoreCase(""))) {
            JSONObject jobj;
            InfoGetAddressByCoordinate item = null;
            try {
                // Malformed text throws here, before item is created, so after logging the method
                // returns null.
                jobj = new JSONObject(str);
                item = new InfoGetAddressByCoordinate();
                // A key that is missing or holds JSON null falls back to "-1" for status and ""
                // for the other fields. For example, {"status":"1"} gives status "1" with empty
                // code, msg, errtrace and data.
                item.setStatus((jobj.has(JsonKey.status.name()) && !jobj.isNull(JsonKey.status.name())) ? jobj.getString(JsonKey.status.name()) : "-1");
                item.setCode((jobj.has(JsonKey.code.name()) && !jobj.isNull(JsonKey.code.name())) ? jobj.getString(JsonKey.code.name()) : "");
                item.setMsg((jobj.has(JsonKey.msg.name()) && !jobj.isNull(JsonKey.msg.name())) ? jobj.getString(JsonKey.msg.name()) : "");
                item.setErrtrace((jobj.has(JsonKey.errtrace.name()) && !jobj.isNull(JsonKey.errtrace.name())) ? jobj.getString(JsonKey.errtrace.name()) : "");
                item.setData((jobj.has(JsonKey.data.name()) && !jobj.isNull(JsonKey.data.name())) ? jobj.getString(JsonKey.data.name()) : "");
            } catch (JSONException e) {
                // Only a verbose trace is written. If a read after construction throws, the partly
                // filled item is still returned.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }

            return item;
        } else {
            return null;
        }
    }

    private String strStatus;

    private String strCode;

    private String strMsg;

    private String strErrtrace;

    private String strData;

    public String getCode() {
        return this.strCode;
    }

    public String getData() {
        return this.strData;
    }

    public String getErrtrace() {
        return this.strErrtrace;
    }

    public String getMsg() {
        return this.strMsg;
    }

    public String getStatus() {
        return this.strStatus;
    }

    public void setCode(String code) {
        this.strCode = code;
    }

    public void setData(String data) {
        this.strData = data;
    }

    public void setErrtrace(String errtrace) {
        this.strErrtrace = errtrace;
    }

    public void setMsg(String msg) {
        this.strMsg = msg;
    }

    public void setStatus(String status) {
        this.strStatus = status;
    }
}
