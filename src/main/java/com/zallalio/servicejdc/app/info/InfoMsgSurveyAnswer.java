/*
 * Wraps the status, code and msg of a response and converts it to and from JSON text using the
 * JsonKey constant names as keys. A value written by convItemToString reads back through
 * convStringToItem with the same fields, except that null strings come back as defaults.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoMsgSurveyAnswer implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoMsgSurveyAnswer.class.getSimpleName();

    /**
     * A null item yields "{}". Null fields are dropped because org.json's put removes a key when
     * given null.
     */
    public static String convItemToString(InfoMsgSurveyAnswer item) {
        JSONObject jsonItem = new JSONObject();
        if(item != null) {
            try {
                jsonItem.put(JsonKey.status.name(), item.getStatus());
                jsonItem.put(JsonKey.code.name(), item.getCode());
                jsonItem.put(JsonKey.msg.name(), item.getMsg());
            } catch (JSONException e) {}
        }
        return jsonItem.toString();
    }

    /**
     * Returns null for null or empty input or for text that is not a JSON object. A missing or
     * null status becomes "-1" and a missing code or msg becomes "". So an item written with a
     * null status comes back with status "-1", and a failure after construction is traced while
     * the partial item is returned.
     */
    public static InfoMsgSurveyAnswer convStringToItem(String strItem) {

        InfoMsgSurveyAnswer item = null;
        if(strItem != null && !strItem.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(strItem);
                item = new InfoMsgSurveyAnswer();

                item.setStatus((json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name())) ? json.getString(JsonKey.status.name()) : "-1");

                item.setCode((json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name())) ? json.getString(JsonKey.code.name()) : "");

                item.setMsg((json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name())) ? json.getString(JsonKey.msg.name()) : "");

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
    }

    private String strStatus;
    private String strCode;
    private String strMsg;

    public String getCode() {
        return strCode;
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

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

}
