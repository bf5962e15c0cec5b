/*
 * Holds a reply with status, code, msg and errtrace strings and a job location given as
 * job_location, job_location_lat and job_location_long strings, and turns it into JSON text and
 * back. All seven values are flat strings, so both conversions work only on the JSONObject and
 * need no item helper classes. The JsonKey constants supply the field names for both directions.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetLocation implements Serializable {

    private static final String TAG = InfoGetLocation.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    /**
     * job_location, job_location_lat and job_location_long are kept as String; nothing in this
     * class parses or range-checks them.
     */
    private String strJob_location;
    private String strJob_location_lat;
    private String strJob_location_long;

    /**
     * Each constant's name() is the JSON key used by both convItemToString and convStringToItem.
     */
    public enum JsonKey{
        status,
        code,
        msg,
        errtrace,
        job_location,
        job_location_lat,
        job_location_long
    }

    /**
     * A null item returns "{}". Null fields are left out because org.json's put removes a key that
     * is given null. A JSONException is caught silently and the partial object is still returned
     * as text.
     */
    public static String convItemToString(InfoGetLocation item){
        JSONObject jsonobj = new JSONObject();
        if(item != null){
            try{
                jsonobj.put(JsonKey.status.name(),item.getStatus());
                jsonobj.put(JsonKey.code.name(),item.getCode());
                jsonobj.put(JsonKey.msg.name(),item.getMsg());
                jsonobj.put(JsonKey.errtrace.name(),item.getErrtrace());
                jsonobj.put(JsonKey.job_location.name(),item.getJob_location());
                jsonobj.put(JsonKey.job_location_lat.name(),item.getJob_location_lat());
                jsonobj.put(JsonKey.job_location_long.name(),item.getJob_location_long());
            }catch(JSONException e){
            }
        }
        return jsonobj.toString();
    }
    /**
     * Returns null for null, empty or malformed input. Whitespace-only text reaches the parser,
     * fails there and is logged as an error.
     */
    public static InfoGetLocation convStringToItem(String data){
        InfoGetLocation result = null;
        if(data != null){
            if(!data.equalsIgnoreCase("")){
                try{
                    JSONObject jsonobj = new JSONObject(data);

                    result = new InfoGetLocation();
                    // status defaults to "-1" when missing or null; each other field below
                    // defaults to an empty string.
                    result.setStatus(jsonobj.has(JsonKey.status.name()) && !jsonobj.isNull(JsonKey.status.name()) ? jsonobj.getString(JsonKey.status.name()) : "-1");
                    result.setCode(jsonobj.has(JsonKey.code.name()) && !jsonobj.isNull(JsonKey.code.name()) ? jsonobj.getString(JsonKey.code.name()) : "");
                    result.setMsg(jsonobj.has(JsonKey.msg.name()) && !jsonobj.isNull(JsonKey.msg.name()) ? jsonobj.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(jsonobj.has(JsonKey.errtrace.name()) && !jsonobj.isNull(JsonKey.errtrace.name()) ? jsonobj.getString(JsonKey.errtrace.name()) : "");
                    result.setJob_location(jsonobj.has(JsonKey.job_location.name()) && !jsonobj.isNull(JsonKey.job_location.name()) ? jsonobj.getString(JsonKey.job_location.name()) : "");
                    // A missing or null coordinate key yields an empty string, not a number or
                    // zero. Example: {"job_location_lat":"25.03"} gives job_location_lat "25.03"
                    // and job_location_long "".
                    result.setJob_location_lat(jsonobj.has(JsonKey.job_location_lat.name()) && !jsonobj.isNull(JsonKey.job_location_lat.name()) ? jsonobj.getString(JsonKey.job_location_lat.name()) : "");
                    result.setJob_location_long(jsonobj.has(JsonKey.job_location_long.name()) && !jsonobj.isNull(JsonKey.job_location_long.name()) ? jsonobj.getString(JsonKey.job_location_long.name()) : "");

                }catch(JSONException e){
                    // Only the exception message is logged. If the failure came after
                    // construction, the partly filled result is returned.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
                }
            }
        }
        return result;
    }

    public String getCode() {
        return strCode;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public String getJob_location() {
        return strJob_location;
    }

    public String getJob_location_lat() {
        return strJob_location_lat;
    }

    public String getJob_location_long() {
        return strJob_location_long;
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

    public void setJob_location(String strJob_location) {
        this.strJob_location = strJob_location;
    }

    public void setJob_location_lat(String strJob_location_lat) {
        this.strJob_location_lat = strJob_location_lat;
    }

    public void setJob_location_long(String strJob_location_long) {
        this.strJob_location_long = strJob_location_long;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
