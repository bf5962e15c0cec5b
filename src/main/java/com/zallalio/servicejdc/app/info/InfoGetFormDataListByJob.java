/*
 * Holds a reply listing form data for a job: status, code, msg, errtrace and a list of
 * ItemReplyFormData under "data", converted to and from JSON text with org.json. The writer puts
 * the strings and an array from ItemReplyFormData.convListToJSONArray. The reader parses the text,
 * defaults missing or null status to "-1" and other strings to "", then hands the data text to
 * ItemReplyFormData.convStringToList. Each call builds its own JSONObject; no state is shared.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemReplyFormData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetFormDataListByJob implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Tag for the trace logged when JSON parsing fails.
     */
    private static final String TAG = InfoGetFormDataListByJob.class.getSimpleName();

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private java.util.List<ItemReplyFormData> lstData;

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        data
    }
    /**
     * Returns "{}" for a null argument. JSONException is ignored, so output may lack keys after a
     * failed put. A null value removes its key, and the reader then fills its default.
     */
    public static String convItemToString(InfoGetFormDataListByJob replyFormData) {
        JSONObject jObj = new JSONObject();
        try {
            if (replyFormData != null) {
                jObj.put(JsonKey.status.name(), replyFormData.getStatus());
                jObj.put(JsonKey.code.name(),replyFormData.getCode());
                jObj.put(JsonKey.msg.name(),replyFormData.getMsg());
                jObj.put(JsonKey.errtrace.name(),replyFormData.getErrtrace());
                jObj.put(JsonKey.data.name(),ItemReplyFormData.convListToJSONArray(replyFormData.getData()));
            }
        } catch (JSONException e) {
            //Do nothing
        }
        return jObj.toString();
    }

    /**
     * Null or "" input yields null, as does text JSONObject cannot parse. If getString fails after
     * creation, the error is traced and the partly filled object is returned; for example, a
     * failure on data leaves lstData null while the four strings are set.
     */
    public static InfoGetFormDataListByJob convStringToItem(String jStr) {
        InfoGetFormDataListByJob replyFormData = null;
        JSONObject jObj;
        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {
                jObj = new JSONObject(jStr);
                replyFormData = new InfoGetFormDataListByJob();
                replyFormData.setStatus(jObj.has(JsonKey.status.name()) && !jObj.isNull(JsonKey.status.name()) ? jObj.getString(JsonKey.status.name()) : "-1");
                replyFormData.setCode(jObj.has(JsonKey.code.name()) && !jObj.isNull(JsonKey.code.name()) ? jObj.getString(JsonKey.code.name()) : "");
                replyFormData.setMsg(jObj.has(JsonKey.msg.name()) && !jObj.isNull(JsonKey.msg.name()) ? jObj.getString(JsonKey.msg.name()) : "");
                replyFormData.setErrtrace(jObj.has(JsonKey.errtrace.name()) && !jObj.isNull(JsonKey.errtrace.name()) ? jObj.getString(JsonKey.errtrace.name()) : "");
                // The data value is fetched with getString and passed as text; "" is passed when
                // the key is missing or null.
                replyFormData.setData(ItemReplyFormData.convStringToList(jObj.has(JsonKey.data.name()) && !jObj.isNull(JsonKey.data.name()) ? jObj.getString(JsonKey.data.name()) : ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return replyFormData;
    }

    public String getCode() {
        return strCode;
    }

    public java.util.List<ItemReplyFormData> getData() {
        return lstData;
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
     * Keeps the caller's list reference; getData returns the same list.
     */
    public void setData(java.util.List<ItemReplyFormData> lstData) {
        this.lstData = lstData;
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
