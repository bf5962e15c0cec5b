/*
 * Holds one reply's status, code, msg, errtrace and leave-detail list, and converts it to and from
 * JSON text with org.json. convItemToString writes the four strings and an array built by
 * ItemDetailsLV.convListToJSONArray. convStringToItem reads them back and passes the details text
 * to ItemDetailsLV.convStringToList. Absent or JSON-null keys come back as "-1" for status and ""
 * for the other strings, so a missing status stays distinguishable from an empty code.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDetailsLV;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetEmployeeLeaveDetailsByYear implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Tag under which TraceUtility logs parse failures.
     */
    private static final String TAG = InfoGetEmployeeLeaveDetailsByYear.class.getSimpleName();

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private java.util.List<ItemDetailsLV> lstDetails;

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        details
    }
    /**
     * A null argument yields "{}". A JSONException is swallowed, so the text keeps only the keys
     * put before it. A getter returning null makes org.json drop that key, which convStringToItem
     * later reads as its default; for example, a null status comes back as "-1".
     */
    public static String convItemToString(InfoGetEmployeeLeaveDetailsByYear infoDetailsLV) {
        JSONObject jObj = new JSONObject();
        try {
            if (infoDetailsLV != null) {
                jObj.put(JsonKey.status.name(), infoDetailsLV.getStatus());
                jObj.put(JsonKey.code.name(), infoDetailsLV.getCode());
                jObj.put(JsonKey.msg.name(), infoDetailsLV.getMsg());
                jObj.put(JsonKey.errtrace.name(), infoDetailsLV.getErrtrace());
                jObj.put(JsonKey.details.name(), ItemDetailsLV.convListToJSONArray(infoDetailsLV.getDetails()));
            }
        } catch (JSONException e) {
            //Do nothing
        }
        return jObj.toString();
    }
    /**
     * Returns null for null or "" input, or when the text is not a JSON object. The object exists
     * once parsing succeeds, so a later getString failure is logged and the partly filled object
     * is returned, with the remaining fields still null.
     */
    public static InfoGetEmployeeLeaveDetailsByYear convStringToItem(String jStr) {
        InfoGetEmployeeLeaveDetailsByYear infoDetailsLV = null;
        JSONObject jObj;
        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {
                jObj = new JSONObject(jStr);
                infoDetailsLV = new InfoGetEmployeeLeaveDetailsByYear();
                infoDetailsLV.setStatus(jObj.has(JsonKey.status.name()) && !jObj.isNull(JsonKey.status.name()) ? jObj.getString(JsonKey.status.name()) : "-1");
                infoDetailsLV.setCode(jObj.has(JsonKey.code.name()) && !jObj.isNull(JsonKey.code.name()) ? jObj.getString(JsonKey.code.name()) : "");
                infoDetailsLV.setMsg(jObj.has(JsonKey.msg.name()) && !jObj.isNull(JsonKey.msg.name()) ? jObj.getString(JsonKey.msg.name()) : "");
                infoDetailsLV.setErrtrace(jObj.has(JsonKey.errtrace.name()) && !jObj.isNull(JsonKey.errtrace.name()) ? jObj.getString(JsonKey.errtrace.name()) : "");
                // Details are read with getString and passed on as text. A missing or null key
                // passes "", and ItemDetailsLV.convStringToList decides what that becomes.
                infoDetailsLV.setDetails(ItemDetailsLV.convStringToList(jObj.has(JsonKey.details.name()) && !jObj.isNull(JsonKey.details.name()) ? jObj.getString(JsonKey.details.name()) : ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return infoDetailsLV;
    }

    public String getCode() {
        return strCode;
    }

    public java.util.List<ItemDetailsLV> getDetails() {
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
     * Keeps the caller's list reference; getDetails returns that same list.
     */
    public void setDetails(java.util.List<ItemDetailsLV> lstDetails) {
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
