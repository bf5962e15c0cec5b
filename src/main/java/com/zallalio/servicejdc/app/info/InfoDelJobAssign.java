/*
 * Carries a status, code and message and converts them to and from a flat JSON object keyed by the
 * JsonKey names. convItemToString and convStringToItem use the same three keys, so text written by
 * one can be read by the other.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDelJobAssign implements Serializable {
    private static final String TAG=InfoDelJobAssign.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * A null item gives "{}". Null fields are left out of the output, because org.json's put
     * removes a key that is given null.
     */
    public static String convItemToString(InfoDelJobAssign item)
    {
        JSONObject result=new JSONObject();

        if (item!=null)
        {
            try {
                result.put(JsonKey.status.name(), item.getStatus());
                result.put(JsonKey.code.name(),item.getCode());
                result.put(JsonKey.msg.name(),item.getMsg());

            } catch (JSONException e) {

            }
        }

        return result.toString();
    }

    public static InfoDelJobAssign convStringToItem(String json) {
        InfoDelJobAssign result = null;

        // Returns null for null or empty text, and also (after logging) for text that is not a
        // valid JSON object. A present key holding JSON null counts as missing: status then
        // defaults to "-1", and code and msg to "". So {"code":"7"} yields status "-1", code "7"
        // and msg "".
        if (json != null && !json.equalsIgnoreCase("")) {
            try {
                JSONObject obj = new JSONObject(json);
                result = new InfoDelJobAssign();
                result.setStatus(obj.has(JsonKey.status.name()) && !obj.isNull(JsonKey.status.name())?obj.getString(JsonKey.status.name()):"-1");
                result.setCode(obj.has(JsonKey.code.name()) && !obj.isNull(JsonKey.code.name())?obj.getString(JsonKey.code.name()):"");
                result.setMsg(obj.has(JsonKey.msg.name()) && !obj.isNull(JsonKey.msg.name())?obj.getString(JsonKey.msg.name()):"");

            } catch (JSONException e) {
                TraceUtility.traceData((TraceUtility.TraceType.verbose), TAG, "JSON ERROR = " + e.getMessage());
            }

        }

        return result;
    }

    private String strStatus;
    private String strCode;
    private String strMsg;

    public enum JsonKey{
        status,code,msg
    }

    public InfoDelJobAssign() {
    }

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
