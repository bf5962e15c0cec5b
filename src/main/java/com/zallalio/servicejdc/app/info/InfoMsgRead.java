/*
 * Carries the common response fields status, code, msg and errtrace, and converts them to and from
 * a JSON object keyed by the JsonKey constant names. The two static converters use the same enum,
 * so the key spelling matches on write and on read.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoMsgRead implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoMsgRead.class.getSimpleName();

    /**
     * A null item gives "{}". Null fields are omitted by org.json's put, and a JSONException
     * during writing is ignored, leaving only the keys already written.
     */
    public static String convItemToString(InfoMsgRead item) {
        JSONObject jsonItem = new JSONObject();
        if(item != null) {
            try {
                jsonItem.put(JsonKey.status.name(), item.getStatus());
                jsonItem.put(JsonKey.code.name(), item.getCode());
                jsonItem.put(JsonKey.msg.name(), item.getMsg());
                jsonItem.put(JsonKey.errtrace.name(), item.getErrtrace());
            } catch (JSONException e) {}
        }
        return jsonItem.toString();
    }

    /**
     * Null or empty input, or text that is not a JSON object, yields null. Absent or null keys
     * default to "-1" for status and "" for the rest, so {} parses to status "-1" with empty code,
     * msg and errtrace. Errors after the object is created are traced at verbose level and the
     * partly filled item is returned.
     */
    public static InfoMsgRead convStringToItem(String strItem) {

        InfoMsgRead item = null;
        if(strItem != null && !strItem.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(strItem);
                item = new InfoMsgRead();

                item.setStatus((json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name())) ? json.getString(JsonKey.status.name()) : "-1");

                item.setCode((json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name())) ? json.getString(JsonKey.code.name()) : "");

                item.setMsg((json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name())) ? json.getString(JsonKey.msg.name()) : "");

                item.setErrtrace((json.has(JsonKey.errtrace.name()) && !json.isNull(JsonKey.errtrace.name())) ? json.getString(JsonKey.errtrace.name()) : "");

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }

        }
        return item;
    }

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
    }

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;

    public String getCode() {
        return strCode;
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
