/*
 * Holds a four-field status reply and turns it into flat JSON text and back. convItemToString
 * writes each field under its JsonKey name and convStringToItem reads the same names, so JsonKey
 * alone fixes the wire format both sides share.
 */
package com.zallalio.servicejdc.app.info;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSendFormPdfPreviewAtt implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoSendFormPdfPreviewAtt.class.getSimpleName();
    private String strStatus, strCode, strMsg, strErrtrace;

    /**
     * Each constant's name() is used verbatim as a case-sensitive JSON key, so renaming a constant
     * changes what is written and what is accepted.
     */
    public enum JsonKey {
        status, code, msg, errtrace
    }

    public InfoSendFormPdfPreviewAtt() {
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

    /**
     * A null item gives the text of an empty object, {}. Under org.json, putting a null value
     * removes the key, so null fields are left out. A JSONException stops the puts, and the keys
     * already written are still returned.
     */
    public static String convItemToString(InfoSendFormPdfPreviewAtt objItem) {
        JSONObject objJson = new JSONObject();
        try {
            if (objItem != null) {
                objJson.put(JsonKey.status.name(), objItem.getStatus());
                objJson.put(JsonKey.code.name(), objItem.getCode());
                objJson.put(JsonKey.msg.name(), objItem.getMsg());
                objJson.put(JsonKey.errtrace.name(), objItem.getErrtrace());
            }
        } catch (JSONException je) {
        }
        return objJson.toString();
    }

    /**
     * Returns null for null or empty input, or when the text does not parse as an object. If a
     * read fails after construction, the partly filled item is returned instead.
     */
    public static InfoSendFormPdfPreviewAtt convStringToItem(String strJson) {
        InfoSendFormPdfPreviewAtt objItem = null;
        try {
            if (strJson != null && !strJson.equalsIgnoreCase("")) {
                JSONObject objJson = new JSONObject(strJson);
                objItem = new InfoSendFormPdfPreviewAtt();
                // Missing or JSON-null keys default to "" except status, which becomes "-1". For
                // example, {"code":"0"} gives status "-1", code "0", msg "" and errtrace "", so an
                // item saved with a null status comes back as "-1".
                objItem.setStatus(objJson.has(JsonKey.status.name()) &&
                        !objJson.isNull(JsonKey.status.name()) ?
                        objJson.getString(JsonKey.status.name()) : "-1");
                objItem.setCode(objJson.has(JsonKey.code.name()) &&
                        !objJson.isNull(JsonKey.code.name()) ?
                        objJson.getString(JsonKey.code.name()) : "");
                objItem.setMsg(objJson.has(JsonKey.msg.name()) &&
                        !objJson.isNull(JsonKey.msg.name()) ?
                        objJson.getString(JsonKey.msg.name()) : "");
                objItem.setErrtrace(objJson.has(JsonKey.errtrace.name()) &&
                        !objJson.isNull(JsonKey.errtrace.name()) ?
                        objJson.getString(JsonKey.errtrace.name()) : "");
            }
        } catch (JSONException je) {
        }
        return objItem;
    }

}
