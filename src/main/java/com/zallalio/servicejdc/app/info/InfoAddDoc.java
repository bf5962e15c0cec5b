/*
 * Holds a response made of a status, code, message, error trace, a nested ItemAddDocData payload
 * and an is_app_err flag, and converts it to and from JSON text. convItemToString writes each
 * field under the name of the matching JsonKey constant, with the payload nested as an object
 * built by ItemAddDocData. convStringToItem reverses this and fills absent or JSON-null keys with
 * defaults. The two static methods share only the JsonKey names, so renaming a constant changes
 * the format in both directions.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAddDocData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAddDoc implements Serializable {

    private final static String TAG = InfoAddDoc.class.getSimpleName();

    /**
     * Each constant's spelling is the JSON key itself, read through name(); for example,
     * status.name() gives "status".
     */
    public enum JsonKey { status, code, msg, errtrace, data, is_app_err }

    private static final long serialVersionUID = 1L;
    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private ItemAddDocData objData;
    private boolean blnIs_app_err;

    /**
     * Returns "{}" for a null receiver. Null string fields leave no key, because JSONObject.put
     * with a null value stores nothing. A JSONException from put is swallowed, and the keys added
     * before it are kept.
     */
    public static String convItemToString(InfoAddDoc myReceiver) {
        JSONObject jsoReceiver = new JSONObject();
        try {
            if (myReceiver != null) {
                jsoReceiver.put(JsonKey.status.name(), myReceiver.getStatus());
                jsoReceiver.put(JsonKey.code.name(), myReceiver.getCode());
                jsoReceiver.put(JsonKey.msg.name(), myReceiver.getMsg());
                jsoReceiver.put(JsonKey.errtrace.name(), myReceiver.getErrtrace());
                // The payload is nested as a JSON object produced by ItemAddDocData rather than
                // written as a string.
                jsoReceiver.put(JsonKey.data.name(), ItemAddDocData.convItemToJSONObject(myReceiver.getData()));
                jsoReceiver.put(JsonKey.is_app_err.name(), myReceiver.getIs_app_err());
            }

        } catch (JSONException ignored) {
        }
        return jsoReceiver.toString();
    }

    /**
     * Returns null for null, empty or unparseable input, and for text lacking the substring
     * "status". Otherwise it returns a new instance in which missing or JSON-null keys default to
     * "-1" for status, "" for the other strings and false for is_app_err.
     */
    public static InfoAddDoc convStringToItem(String strData) {

        InfoAddDoc objItem = null;

        JSONObject jsoItem;

        if (strData != null) {

            if (!strData.equalsIgnoreCase("")) {

                // This is a substring test, not a key check: text such as {"msg":"status ok"}
                // passes it, and status then still falls back to "-1".
                if (strData.contains(JsonKey.status.name())) {
                    try {
                        jsoItem = new JSONObject(strData);

                        // The instance exists before any field is read, so a JSONException from a
                        // later getter, such as getBoolean on a non-boolean value, returns it
                        // partly filled rather than null.
                        objItem = new InfoAddDoc();
                        objItem.setStatus(jsoItem.has(JsonKey.status.name()) && !jsoItem.isNull(JsonKey.status.name()) ? jsoItem.getString(JsonKey.status.name()) : "-1");
                        objItem.setCode(jsoItem.has(JsonKey.code.name()) && !jsoItem.isNull(JsonKey.code.name()) ? jsoItem.getString(JsonKey.code.name()) : "");
                        objItem.setMsg(jsoItem.has(JsonKey.msg.name()) && !jsoItem.isNull(JsonKey.msg.name()) ? jsoItem.getString(JsonKey.msg.name()) : "");
                        objItem.setErrtrace(jsoItem.has(JsonKey.errtrace.name()) && !jsoItem.isNull(JsonKey.errtrace.name()) ? jsoItem.getString(JsonKey.errtrace.name()) : "");
                        // The payload is read with getString and handed to
                        // ItemAddDocData.convStringToItem; an absent or null data key passes an
                        // empty string.
                        objItem.setData(ItemAddDocData.convStringToItem(jsoItem.has(JsonKey.data.name()) && !jsoItem.isNull(JsonKey.data.name()) ? jsoItem.getString(JsonKey.data.name()) : ""));
                        objItem.setIs_app_err(jsoItem.has(JsonKey.is_app_err.name()) && !jsoItem.isNull(JsonKey.is_app_err.name()) ? jsoItem.getBoolean(JsonKey.is_app_err.name()) : false);

                    } catch (JSONException jsone) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsone.getMessage());
                    }
                }
            }
        }
        return objItem;
    }

    public String getCode() {
        return strCode;
    }

    public ItemAddDocData getData() {
        return objData;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public boolean getIs_app_err() {
        return blnIs_app_err;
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

    public void setData(ItemAddDocData objData) {
        this.objData = objData;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setIs_app_err(boolean blnIs_app_err) {
        this.blnIs_app_err = blnIs_app_err;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
