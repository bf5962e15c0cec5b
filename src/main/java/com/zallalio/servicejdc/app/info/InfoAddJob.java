/*
 * Holds a response of status, code, message, error trace and job_sn, and converts it to and from
 * JSON text under the JsonKey constant names. The write side omits null fields, and the parse side
 * substitutes defaults for absent or JSON-null keys. A round trip therefore turns a null field
 * into "" (or "-1" for status).
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAddJob implements Serializable {

    private final static String TAG = InfoAddJob.class.getSimpleName();

    public enum JsonKey { status, code, msg, errtrace, job_sn }

    private static final long serialVersionUID = 1L;
    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private String strJob_sn;

    /**
     * Returns "{}" for a null receiver; a JSONException is swallowed and the keys added so far are
     * kept.
     */
    public static String convItemToString(InfoAddJob myReceiver) {
        JSONObject jsoReceiver = new JSONObject();
        try {
            if (myReceiver != null) {
                jsoReceiver.put(JsonKey.status.name(), myReceiver.getStatus());
                jsoReceiver.put(JsonKey.code.name(), myReceiver.getCode());
                jsoReceiver.put(JsonKey.msg.name(), myReceiver.getMsg());
                jsoReceiver.put(JsonKey.errtrace.name(), myReceiver.getErrtrace());
                jsoReceiver.put(JsonKey.job_sn.name(), myReceiver.getJob_sn());
            }

        } catch (JSONException ignored) {
        }
        return jsoReceiver.toString();
    }

    /**
     * Unlike InfoAddDoc, there is no check for the text "status" before parsing, so any valid JSON
     * object, even {}, yields an instance with status "-1" and the other fields "". Null or empty
     * input gives null, as does text the JSONObject constructor rejects.
     */
    public static InfoAddJob convStringToItem(String strData) {

        InfoAddJob objItem = null;

        JSONObject jsoItem;

        if (strData != null) {

            if (!strData.equalsIgnoreCase("")) {

                try {
                    jsoItem = new JSONObject(strData);

                    // Created before the getters run, so a later JSONException returns this
                    // instance partly filled.
                    objItem = new InfoAddJob();
                    objItem.setStatus(jsoItem.has(JsonKey.status.name()) && !jsoItem.isNull(JsonKey.status.name()) ? jsoItem.getString(JsonKey.status.name()) : "-1");
                    objItem.setCode(jsoItem.has(JsonKey.code.name()) && !jsoItem.isNull(JsonKey.code.name()) ? jsoItem.getString(JsonKey.code.name()) : "");
                    objItem.setMsg(jsoItem.has(JsonKey.msg.name()) && !jsoItem.isNull(JsonKey.msg.name()) ? jsoItem.getString(JsonKey.msg.name()) : "");
                    objItem.setErrtrace(jsoItem.has(JsonKey.errtrace.name()) && !jsoItem.isNull(JsonKey.errtrace.name()) ? jsoItem.getString(JsonKey.errtrace.name()) : "");
                    objItem.setJob_sn(jsoItem.has(JsonKey.job_sn.name()) && !jsoItem.isNull(JsonKey.job_sn.name()) ? jsoItem.getString(JsonKey.job_sn.name()) : "");

                } catch (JSONException jsone) {
                    // The failure is only traced at verbose level; the caller learns of it only
                    // through a null or partly filled result.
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

    public String getJob_sn() {
        return strJob_sn;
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

    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
