/*
 * Holds four strings (status, code, msg and errtrace) and converts them to and from a flat JSON
 * object. The JsonKey constant names are the JSON keys in both directions, so a key added to
 * JsonKey needs a matching put and read here.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDelJobAtt2 implements Serializable {
    private static final String TAG=InfoDelJobAtt2.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Returns "{}" for a null item. Each getter's value goes under its key; a null value leaves
     * the key out, since org.json's put removes keys given null.
     */
    public static String convItemToString(InfoDelJobAtt2 item)
    {
        JSONObject result=new JSONObject();

        if (item!=null)
        {
            try {
                result.put(JsonKey.status.name(), item.getStatus());
                result.put(JsonKey.code.name(),item.getCode());
                result.put(JsonKey.msg.name(),item.getMsg());
                result.put(JsonKey.errtrace.name(),item.getErrtrace());
            } catch (JSONException e) {

            }
        }

        return result.toString();
    }

    public static InfoDelJobAtt2 convStringToItem(String json) {
        InfoDelJobAtt2 result=null;

        // Null or empty text returns null without parsing. A parse failure is logged at verbose
        // level and also returns null, because result is still unset when the JSONObject
        // constructor throws.
        if (json!=null && !json.equalsIgnoreCase(""))
        {
            try {
                JSONObject obj = new JSONObject(json);
                result = new InfoDelJobAtt2();
                // Missing or JSON-null keys fall back to "-1" for status and "" for the others. An
                // input of {} therefore yields status "-1" with three empty strings rather than
                // nulls.
                result.setStatus(obj.has(JsonKey.status.name()) && !obj.isNull(JsonKey.status.name())?obj.getString(JsonKey.status.name()):"-1");
                result.setCode(obj.has(JsonKey.code.name()) && !obj.isNull(JsonKey.code.name())?obj.getString(JsonKey.code.name()):"");
                result.setMsg(obj.has(JsonKey.msg.name()) && !obj.isNull(JsonKey.msg.name())?obj.getString(JsonKey.msg.name()):"");
                result.setErrtrace(obj.has(JsonKey.errtrace.name()) && !obj.isNull(JsonKey.errtrace.name())?obj.getString(JsonKey.errtrace.name()):"");

            } catch (JSONException e) {
                TraceUtility.traceData((TraceUtility.TraceType.verbose),TAG,"JSON ERROR = "+e.getMessage());
            }

        }

        return result;
    }

    private String strStatus;private String strCode;private String strMsg;private String strErrtrace;

    public enum JsonKey{
        status,code,msg,errtrace
    }

    public InfoDelJobAtt2() {
    }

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
