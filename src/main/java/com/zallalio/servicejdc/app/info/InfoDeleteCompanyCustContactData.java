/*
 * Holds status, code, msg and errtrace strings and converts them to and from a flat JSON object
 * whose keys are the JsonKey names. convStringToItem checks each key through the private
 * hasFieldValue helper before reading it, and convItemToString writes the same four keys.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDeleteCompanyCustContactData implements Serializable {
    private static final String TAG=InfoDeleteCompanyCustContactData.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * A null item gives "{}". A null field is omitted because org.json's put removes a key given
     * null, and reading it back then yields the default.
     */
    public static String convItemToString(InfoDeleteCompanyCustContactData item)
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

    /**
     * True only when the key exists and its value is not JSON null, so {"msg":null} makes msg take
     * its default just as if the key were absent.
     */
    private static boolean hasFieldValue(JSONObject obj, String strField)
    {
        return (obj.has(strField) && !obj.isNull(strField));
    }

    public static InfoDeleteCompanyCustContactData convStringToItem(String json) {
        InfoDeleteCompanyCustContactData result=null;

        // Null or empty text returns null. A parse failure is logged at verbose level and returns
        // null, since result is set only after parsing.
        if (json!=null && !json.equalsIgnoreCase(""))
        {
            try {
                JSONObject obj = new JSONObject(json);
                result = new InfoDeleteCompanyCustContactData();
                // Defaults are "-1" for status and "" for code, msg and errtrace. For
                // {"status":"0","msg":null} this gives status "0" and empty code, msg and
                // errtrace.
                result.setStatus(hasFieldValue(obj,JsonKey.status.name())? obj.getString(JsonKey.status.name()):"-1");
                result.setCode(hasFieldValue(obj,JsonKey.code.name())? obj.getString(JsonKey.code.name()):"");
                result.setMsg(hasFieldValue(obj,JsonKey.msg.name())? obj.getString(JsonKey.msg.name()):"");
                result.setErrtrace(hasFieldValue(obj,JsonKey.errtrace.name())? obj.getString(JsonKey.errtrace.name()):"");

            } catch (JSONException e) {
                TraceUtility.traceData((TraceUtility.TraceType.verbose),TAG,"JSON ERROR = "+e.getMessage());
            }

        }

        return result;
    }

    public enum JsonKey{
        status,code,msg,errtrace
    }

    private String s_status;

    private String s_code;

    private String s_msg;

    private String s_errtrace;

    public InfoDeleteCompanyCustContactData() {
    }

    public String getCode() {
        return s_code;
    }

    public String getErrtrace() {
        return s_errtrace;
    }

    public String getMsg() {
        return s_msg;
    }

    public String getStatus() {
        return s_status;
    }

    public void setCode(String s_code) {
        this.s_code = s_code;
    }

    public void setErrtrace(String s_errtrace) {
        this.s_errtrace = s_errtrace;
    }

    public void setMsg(String s_msg) {
        this.s_msg = s_msg;
    }

    public void setStatus(String s_status) {
        this.s_status = s_status;
    }

}
