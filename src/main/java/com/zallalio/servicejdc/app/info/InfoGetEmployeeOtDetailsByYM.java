/*
 * Holds one reply's status, code, msg, errtrace and list of overtime detail items, and round-trips
 * it through JSON text with org.json. Writing puts the strings and an array from
 * ItemDetailsOT.convListToJSONArray into one object. Reading fills the same fields, defaulting a
 * missing or null status to "-1" and the other strings to "". Each call works on its own
 * JSONObject, so the class shares no state between conversions.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDetailsOT;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetEmployeeOtDetailsByYM implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Tag used when a parse error is traced.
     */
    private static final String TAG = InfoGetEmployeeOtDetailsByYM.class.getSimpleName();

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private java.util.List<ItemDetailsOT> lstDetails;

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        details
    }
    /**
     * Returns "{}" when ym is null. A JSONException is caught and ignored, leaving whatever keys
     * were already put. Null values make org.json omit the key, so the reader later substitutes
     * its default.
     */
    public static String convItemToString(InfoGetEmployeeOtDetailsByYM ym) {
        JSONObject jObj = new JSONObject();
        try {
            if (ym != null) {
                jObj.put(JsonKey.status.name(), ym.getStatus());
                jObj.put(JsonKey.code.name(), ym.getCode());
                jObj.put(JsonKey.msg.name(), ym.getMsg());
                jObj.put(JsonKey.errtrace.name(), ym.getErrtrace());
                jObj.put(JsonKey.details.name(), ItemDetailsOT.convListToJSONArray(ym.getDetails()));
            }
        } catch (JSONException e) {
            //Do nothing
        }
        return jObj.toString();
    }
    /**
     * Null or "" input returns null, as does text that is not a JSON object. Setters run in order
     * after the object is created, so if, say, reading errtrace throws, the logged result keeps
     * status, code and msg, and details stays null.
     */
    public static InfoGetEmployeeOtDetailsByYM convStringToItem(String jStr) {
        InfoGetEmployeeOtDetailsByYM ym = null;
        JSONObject jObj;
        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {
                jObj = new JSONObject(jStr);
                ym = new InfoGetEmployeeOtDetailsByYM();
                ym.setStatus(jObj.has(JsonKey.status.name()) && !jObj.isNull(JsonKey.status.name()) ? jObj.getString(JsonKey.status.name()) : "-1");
                ym.setCode(jObj.has(JsonKey.code.name()) && !jObj.isNull(JsonKey.code.name()) ? jObj.getString(JsonKey.code.name()) : "");
                ym.setMsg(jObj.has(JsonKey.msg.name()) && !jObj.isNull(JsonKey.msg.name()) ? jObj.getString(JsonKey.msg.name()) : "");
                ym.setErrtrace(jObj.has(JsonKey.errtrace.name()) && !jObj.isNull(JsonKey.errtrace.name()) ? jObj.getString(JsonKey.errtrace.name()) : "");
                // Details are fetched as a string and parsed by ItemDetailsOT.convStringToList; ""
                // is passed when the key is missing or null.
                ym.setDetails(ItemDetailsOT.convStringToList(jObj.has(JsonKey.details.name()) && !jObj.isNull(JsonKey.details.name()) ? jObj.getString(JsonKey.details.name()) : ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return ym;
    }

    public String getCode() {
        return strCode;
    }

    public java.util.List<ItemDetailsOT> getDetails() {
        return lstDetails;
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

    /**
     * Stores the given list without copying it.
     */
    public void setDetails(java.util.List<ItemDetailsOT> lstDetails) {
        this.lstDetails = lstDetails;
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
