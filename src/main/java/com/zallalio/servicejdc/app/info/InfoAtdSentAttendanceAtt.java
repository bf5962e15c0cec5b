/*
 * Holds a four-string reply made of status, code, msg and errtrace, and converts it to and from
 * JSON named by the JsonKey constants. convItemToString writes the four strings and omits any that
 * are null. convStringToItem reads them back and supplies defaults for absent or null keys.
 */
package com.zallalio.servicejdc.app.info;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收/程序介面上傳考勤回覆
 *
 */

public class InfoAtdSentAttendanceAtt implements Serializable {
    private static final String TAG = InfoAtdSentAttendanceAtt.class.getSimpleName();

    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;

    /**
     * Only these four keys are read or written. Any other keys in parsed input are ignored.
     */
    public static enum JsonKey {
        status,code,msg,errtrace
    }

    /**
     * Returns "{}" for a null item. A null field is left out, because put with a null value
     * removes the key.
     */
    public static String convItemToString(InfoAtdSentAttendanceAtt item) {
        JSONObject jBody = new JSONObject();

        try {
            if(null != item) {
                jBody.put(InfoAtdSentAttendanceAtt.JsonKey.status.name(), item.getStatus());
                jBody.put(InfoAtdSentAttendanceAtt.JsonKey.code.name(), item.getCode());
                jBody.put(InfoAtdSentAttendanceAtt.JsonKey.msg.name(), item.getMsg());
                jBody.put(InfoAtdSentAttendanceAtt.JsonKey.errtrace.name(), item.getErrtrace());
            }
        } catch (JSONException e) {
        }

        return jBody.toString();
    }

    public static InfoAtdSentAttendanceAtt convStringToItem(String strInput) {
        JSONObject job = null;
        InfoAtdSentAttendanceAtt item = null;

        // Null or empty input gives a null result.
        if(null != strInput && !strInput.equalsIgnoreCase("")) {

            try {
                // Text that is not a JSON object throws here, and the empty catch leaves the
                // result null.
                job = new JSONObject(strInput);

                item = new InfoAtdSentAttendanceAtt();

                // An absent or JSON-null status becomes "-1", and the other three become "".
                // Parsing "{}" therefore gives status "-1" with empty code, msg and errtrace.
                item.setStatus( job.has(InfoAtdSentAttendanceAtt.JsonKey.status.name()) && !job.isNull(InfoAtdSentAttendanceAtt.JsonKey.status.name()) ?
                        job.getString(InfoAtdSentAttendanceAtt.JsonKey.status.name()) : "-1");

                item.setCode( job.has(InfoAtdSentAttendanceAtt.JsonKey.code.name()) && !job.isNull(InfoAtdSentAttendanceAtt.JsonKey.code.name()) ?
                        job.getString(InfoAtdSentAttendanceAtt.JsonKey.code.name()) : "");

                item.setMsg( job.has(InfoAtdSentAttendanceAtt.JsonKey.msg.name()) && !job.isNull(InfoAtdSentAttendanceAtt.JsonKey.msg.name()) ?
                        job.getString(InfoAtdSentAttendanceAtt.JsonKey.msg.name()) : "");

                item.setErrtrace( job.has(InfoAtdSentAttendanceAtt.JsonKey.errtrace.name()) && !job.isNull(InfoAtdSentAttendanceAtt.JsonKey.errtrace.name()) ?
                        job.getString(InfoAtdSentAttendanceAtt.JsonKey.errtrace.name()) : "");

            } catch (JSONException e) {
            }
        }
        // Either null or a new item; no instance is shared between calls.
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
    /**
     * Plain assignment with no check, so null is accepted and is later omitted from
     * convItemToString output.
     */
    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }
}
