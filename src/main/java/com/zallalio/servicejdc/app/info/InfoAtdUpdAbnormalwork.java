/*
 * Holds a four-string reply made of status, code, msg and errtrace, and converts it to and from
 * JSON named by JsonKey. Its conversion rules match InfoAtdSentAttendanceAtt: a null item writes
 * "{}", and parsing returns null for empty or unparseable text.
 */
package com.zallalio.servicejdc.app.info;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收/異動修正
 *
 */

public class InfoAtdUpdAbnormalwork implements Serializable {
    private static final String TAG = "InfoAtdUpdAbnormalwork";
    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;

    public static enum JsonKey {
        status,code,msg,errtrace
    }

    /**
     * A JSONException from put is caught, and the keys written so far are returned.
     */
    public static String convItemToString(InfoAtdUpdAbnormalwork item) {
        JSONObject jBody = new JSONObject();

        try {
            if(null != item) {
                jBody.put(JsonKey.status.name(), item.getStatus());
                jBody.put(JsonKey.code.name(), item.getCode());
                jBody.put(JsonKey.msg.name(), item.getMsg());
                jBody.put(JsonKey.errtrace.name(), item.getErrtrace());
            }
        } catch (JSONException e) {
        }

        return jBody.toString();
    }

    public static InfoAtdUpdAbnormalwork convStringToItem(String strInput) {
        JSONObject job = null;
        InfoAtdUpdAbnormalwork item = null;

        // Null or "" input returns null. Text that fails to parse as a JSON object also returns
        // null, through the empty catch.
        if(null != strInput && !strInput.equalsIgnoreCase("")) {

            try {
                job = new JSONObject(strInput);

                item = new InfoAtdUpdAbnormalwork();

                // A missing or null status reads as "-1", and the other keys read as "". For
                // example, {"status":null,"msg":"ok"} gives status "-1", msg "ok" and code "".
                item.setStatus( job.has(JsonKey.status.name()) && !job.isNull(JsonKey.status.name()) ?
                        job.getString(JsonKey.status.name()) : "-1");

                item.setCode( job.has(JsonKey.code.name()) && !job.isNull(JsonKey.code.name()) ?
                        job.getString(JsonKey.code.name()) : "");

                item.setMsg( job.has(JsonKey.msg.name()) && !job.isNull(JsonKey.msg.name()) ?
                        job.getString(JsonKey.msg.name()) : "");

                item.setErrtrace( job.has(JsonKey.errtrace.name()) && !job.isNull(JsonKey.errtrace.name()) ?
                        job.getString(JsonKey.errtrace.name()) : "");

            } catch (JSONException e) {
            }
        }
        // The item is created only after the JSONObject constructor succeeds, so a non-null result
        // always has status filled from the input or the default.
        return item;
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

}
