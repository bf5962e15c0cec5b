/*
 * Holds one response that carries a PDF link and a deadline next to the common status, code, msg
 * and errtrace strings, and converts it to and from JSON by hand with org.json. The JsonKey enum
 * supplies every key name through name(), so both converters must use the same constants, and
 * renaming a constant changes the key on the wire. convStringToItem fills in defaults for missing
 * values, so a null field written by convItemToString comes back as "" or, for status, "-1".
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetPDFLink implements Serializable {

    private static final String TAG = InfoGetPDFLink.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String strCode;
    private String strDeadline;
    private String strErrtrace;
    private String strMsg;
    private String strPdf_link;
    private String strStatus;

    /**
     * A null item yields "{}". With org.json, putting a null value removes the key, so fields
     * whose getters return null are left out rather than written as JSON null.
     */
    public static String convItemToString(InfoGetPDFLink item){
        JSONObject json = new JSONObject();

        if (item != null)
            try {
                json.put(JsonKey.status.name(), item.getStatus());
                json.put(JsonKey.code.name(), item.getCode());
                json.put(JsonKey.msg.name(),  item.getMsg());
                json.put(JsonKey.errtrace.name(), item.getErrtrace());
                json.put(JsonKey.pdf_link.name(), item.getPdf_link());
                json.put(JsonKey.deadline.name(), item.getDeadline());

            } catch (JSONException ex) {
            }
        return (json.toString());
    }

    /**
     * Returns null for null or empty input, and also when the text is not a JSON object, because
     * the constructor throws before result is assigned. Example: {"status":"0","pdf_link":"x"}
     * gives status "0", pdf_link "x", and "" for code, msg, errtrace and deadline. Without a
     * status key, or with status set to JSON null, the status becomes "-1".
     */
    public static InfoGetPDFLink convStringToItem(String str) {
        InfoGetPDFLink result = null;

        if (str != null){
            if (!str.equalsIgnoreCase("")){
                try {
                    JSONObject json = new JSONObject(str);
                    result = new InfoGetPDFLink();
                    result.setStatus(json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name()) ? json.getString(JsonKey.status.name()) : "-1");
                    result.setCode(json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name()) ? json.getString(JsonKey.code.name()) : "");
                    result.setMsg(json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name()) ? json.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(json.has(JsonKey.errtrace.name()) && !json.isNull(JsonKey.errtrace.name()) ? json.getString(JsonKey.errtrace.name()) : "");
                    result.setPdf_link(json.has(JsonKey.pdf_link.name()) && !json.isNull(JsonKey.pdf_link.name()) ? json.getString(JsonKey.pdf_link.name()) : "");
                    result.setDeadline(json.has(JsonKey.deadline.name()) && !json.isNull(JsonKey.deadline.name()) ? json.getString(JsonKey.deadline.name()) : "");

                } catch (JSONException ex) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
                }
            }
        }
        return (result);
    }

    /**
     * Constant names are the literal JSON keys, so they stay lowercase and keep the underscore in
     * pdf_link.
     */
    public enum JsonKey{ status, code, msg, errtrace, pdf_link, deadline }

    public String getCode() {
        return strCode;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public String getMsg() {
        return strMsg;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getPdf_link() {
        return strPdf_link;
    }

    public void setPdf_link(String strPdf_link) {
        this.strPdf_link = strPdf_link;
    }

    public String getDeadline() {
        return strDeadline;
    }

    public void setDeadline(String strDeadline) {
        this.strDeadline = strDeadline;
    }

}
