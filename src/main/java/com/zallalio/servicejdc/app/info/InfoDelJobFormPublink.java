/*
 * Holds status, code, msg and errtrace strings and maps them to and from JSON in two ways. The
 * static methods build and read an org.json JSONObject keyed by the JsonKey names, while the Gson
 * annotations on the fields give Gson the same four key names. The String reader parses the text
 * and hands the JSONObject to the JSONObject reader. convItemToString goes through
 * convItemToJSONObject, so each direction lists the keys in one place.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDelJobFormPublink implements Serializable {
    private static final String TAG=InfoDelJobFormPublink.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Returns an empty JSONObject for a null item. Otherwise each getter's value is put under its
     * JsonKey name, and a null value leaves the key absent because org.json's put removes it.
     */
    public static JSONObject convItemToJSONObject(InfoDelJobFormPublink item)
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

        return result;
    }

    public static String convItemToString(InfoDelJobFormPublink item)
    {
        JSONObject result=convItemToJSONObject(item);
        return result.toString();
    }

    /**
     * Despite its name, this overload takes an already parsed object; a null obj returns null.
     * AppUtility.hasFieldValue decides for each key whether to read it. When it says no, the field
     * gets "-1" for status or "" for the rest.
     */
    public static InfoDelJobFormPublink convStringToItem(JSONObject obj) {
        InfoDelJobFormPublink result=null;

        if (obj!=null)
        {
            try {
                result = new InfoDelJobFormPublink();
                result.setStatus(AppUtility.hasFieldValue(obj, JsonKey.status.name())?obj.getString(JsonKey.status.name()):"-1");
                result.setCode(AppUtility.hasFieldValue(obj, JsonKey.code.name())?obj.getString(JsonKey.code.name()):"");
                result.setMsg(AppUtility.hasFieldValue(obj, JsonKey.msg.name())?obj.getString(JsonKey.msg.name()):"");
                result.setErrtrace(AppUtility.hasFieldValue(obj, JsonKey.errtrace.name())?obj.getString(JsonKey.errtrace.name()):"");

            } catch (JSONException e) {
                TraceUtility.traceData((TraceUtility.TraceType.verbose),TAG,"JSON ERROR = "+e.getMessage());
            }

        }

        return result;
    }

    public static InfoDelJobFormPublink convStringToItem(String json) {
        InfoDelJobFormPublink result=null;

        // Emptiness is judged by AppUtility.isEmptyString. Text that fails to parse is logged and
        // null is returned.
        if (!AppUtility.isEmptyString(json))
        {
            try {
                JSONObject obj = new JSONObject(json);
                result = convStringToItem(obj);

            } catch (JSONException e) {
                TraceUtility.traceData((TraceUtility.TraceType.verbose),TAG,"JSON ERROR = "+e.getMessage());
            }

        }

        return result;
    }

    /**
     * SerializedName maps this field to the "code" key for Gson, matching JsonKey.code used by the
     * org.json methods.
     */
    @Expose
    @SerializedName("code")
    private String s_code;

    @Expose
    @SerializedName("errtrace")
    private String s_errtrace;


    @Expose
    @SerializedName("msg")
    private String s_msg;


    @Expose
    @SerializedName("status")
    private String s_status;

    public enum JsonKey{
        status,code,msg,errtrace
    }

    public InfoDelJobFormPublink() {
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
