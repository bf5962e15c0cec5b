/*
 * Carries a job-status update of eight strings and converts it to and from a flat org.json object,
 * with the JsonKey constant names as keys in both directions. convItemToString always returns JSON
 * text, and convStringToItem returns null only when nothing could be parsed; both swallow
 * JSONException. Fields start as null.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamUpdJobStatus implements Serializable{
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ParamUpdJobStatus";
    
    /**
     * Keys are looked up only by name(), never by position, so reordering constants changes
     * nothing; a new constant matters only once both converters use it.
     */
    public enum JsonKey {
        token, job_sn, job_status, job_proc_status_sn, reason, sig, job_proc_status_desc, app_call_activity
    }
    
    private String strToken, strJob_sn, strJob_status, strJob_proc_status_sn, strReason, strSig, strJob_proc_status_desc, strApp_call_activity;
    
    /**
     * A null item gives "{}". Null fields are left out because org.json removes keys put with
     * null, so an item with only job_sn "9" and reason "late" produces just those two keys.
     */
    public static String convItemToString(ParamUpdJobStatus item) {
        
        JSONObject jsonObject = new JSONObject();
        try {
            if( item != null ) {
                jsonObject.put( JsonKey.token.name(), item.getToken() );
                jsonObject.put( JsonKey.job_sn.name(), item.getJob_sn() );
                jsonObject.put( JsonKey.job_status.name(), item.getJob_status() );
                jsonObject.put( JsonKey.job_proc_status_sn.name(), item.getJob_proc_status_sn() );
                jsonObject.put( JsonKey.reason.name(), item.getReason() );
                jsonObject.put( JsonKey.sig.name(), item.getSig() );
                jsonObject.put( JsonKey.job_proc_status_desc.name(), item.getJob_proc_status_desc() );
                jsonObject.put( JsonKey.app_call_activity.name(), item.getApp_call_activity() );

            }
        } catch (JSONException e) { }
        
        return jsonObject.toString();
    }
    
    /**
     * Null or "" input, and text that is not a JSON object, return null. Each absent or JSON-null
     * key becomes "", so the two-key object above reads back with job_sn "9", reason "late" and ""
     * in the other six fields rather than null.
     */
    public static ParamUpdJobStatus convStringToItem(String jsonStr){
        
        ParamUpdJobStatus item = null;
        if( jsonStr != null && !jsonStr.equalsIgnoreCase( "" ) ) {
            try {
                // Parsing runs before the item exists, so malformed text gives null, not an empty
                // item.
                JSONObject jsonObject = new JSONObject( jsonStr );
                item = new ParamUpdJobStatus();
                
                item.setToken( (jsonObject.has( JsonKey.token.name() ) && !jsonObject.isNull( JsonKey.token.name() ) ? jsonObject.getString( JsonKey.token.name() ) : "") );
                item.setJob_sn( (jsonObject.has( JsonKey.job_sn.name() ) && !jsonObject.isNull( JsonKey.job_sn.name() ) ? jsonObject.getString( JsonKey.job_sn.name() ) : "") );
                item.setJob_status( (jsonObject.has( JsonKey.job_status.name() ) && !jsonObject.isNull( JsonKey.job_status.name() ) ? jsonObject.getString( JsonKey.job_status.name() ) : "") );
                item.setJob_proc_status_sn( (jsonObject.has( JsonKey.job_proc_status_sn.name() ) && !jsonObject.isNull( JsonKey.job_proc_status_sn.name() ) ? jsonObject.getString( JsonKey.job_proc_status_sn.name() ) : "") );
                item.setReason( (jsonObject.has( JsonKey.reason.name() ) && !jsonObject.isNull( JsonKey.reason.name() ) ? jsonObject.getString( JsonKey.reason.name() ) : "") );
                item.setSig( (jsonObject.has( JsonKey.sig.name() ) && !jsonObject.isNull( JsonKey.sig.name() ) ? jsonObject.getString( JsonKey.sig.name() ) : "") );
                item.setJob_proc_status_desc( (jsonObject.has( JsonKey.job_proc_status_desc.name() ) && !jsonObject.isNull( JsonKey.job_proc_status_desc.name() ) ? jsonObject.getString( JsonKey.job_proc_status_desc.name() ) : "") );
                item.setApp_call_activity( (jsonObject.has( JsonKey.app_call_activity.name() ) && !jsonObject.isNull( JsonKey.app_call_activity.name() ) ? jsonObject.getString( JsonKey.app_call_activity.name() ) : "") );

            
            } catch (JSONException e) {}
        
        }
        return item;
    }


    /**
     * Accessors only store and return the given string with no trimming or checking, so any
     * validation must happen in the caller.
     */
    public String getApp_call_activity() {
        return strApp_call_activity;
    }


    public String getJob_proc_status_desc() {
        return strJob_proc_status_desc;
    }


    public String getJob_proc_status_sn() {
        return strJob_proc_status_sn;
    }


    public String getJob_sn() {
        return strJob_sn;
    }


    public String getJob_status() {
        return strJob_status;
    }


    public String getReason() {
        return strReason;
    }


    public String getSig() {
        return strSig;
    }


    public String getToken() {
        return strToken;
    }


    public void setApp_call_activity(String strApp_call_activity) {
        this.strApp_call_activity = strApp_call_activity;
    }


    public void setJob_proc_status_desc(String strJob_proc_status_desc) {
        this.strJob_proc_status_desc = strJob_proc_status_desc;
    }


    public void setJob_proc_status_sn(String strJob_proc_status_sn) {
        this.strJob_proc_status_sn = strJob_proc_status_sn;
    }


    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }


    public void setJob_status(String strJob_status) {
        this.strJob_status = strJob_status;
    }


    public void setReason(String strReason) {
        this.strReason = strReason;
    }


    public void setSig(String strSig) {
        this.strSig = strSig;
    }


    public void setToken(String strToken) {
        this.strToken = strToken;
    }



}
