/*
 * Holds the three strings nested under the data key of ParamUpdJobFormPublicLinkDetail and
 * converts them to and from a flat JSON object with org.json, with the JsonKey names as keys.
 * Fields start as null.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamUpdJobFormPublicLinkDetailData implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private final static String TAG = "ParamUpdJobFormPublicLinkDetailData";
    
    public enum JsonKey {
        publink_code, user_sn, deadline_dttm
    }
    
    private String s_publink_code;
    private String s_user_sn;
    private String s_deadline_dttm;
    
    /**
     * A null argument gives "{}", which is also the text the outer class embeds when it has no
     * data. Null fields are omitted, since org.json drops keys put with a null value.
     */
    public static String convItemToString(ParamUpdJobFormPublicLinkDetailData paramItemPublicLinkData){
        
        JSONObject jObject = new JSONObject();
        try {
            if( paramItemPublicLinkData != null ) {
                jObject.put( JsonKey.publink_code.name(), paramItemPublicLinkData.getPublink_code() );
                jObject.put( JsonKey.user_sn.name(), paramItemPublicLinkData.getUser_sn() );
                jObject.put( JsonKey.deadline_dttm.name(), paramItemPublicLinkData.getDeadline_dttm() );
            }
        } catch (JSONException e) { }
        
        return jObject.toString();
    }
    
    /**
     * Returns null when AppUtility.isEmptyString accepts the input or the text is not a JSON
     * object. Any key for which AppUtility.hasFieldValue returns false is stored as "".
     */
    public static ParamUpdJobFormPublicLinkDetailData convStringToItem(String jsonStr){
        
        ParamUpdJobFormPublicLinkDetailData paramItemPublicLinkData = null;
        if( !AppUtility.isEmptyString( jsonStr ) ) {
            try {
                JSONObject jObject = new JSONObject( jsonStr );
                // Created only after the text parses, so malformed input returns null rather than
                // an object with empty fields.
                paramItemPublicLinkData = new ParamUpdJobFormPublicLinkDetailData();
                
                paramItemPublicLinkData.setPublink_code( ( AppUtility.hasFieldValue( jObject, JsonKey.publink_code.name() ) ? jObject.getString( JsonKey.publink_code.name() ) : "" ) );
                paramItemPublicLinkData.setUser_sn( ( AppUtility.hasFieldValue( jObject, JsonKey.user_sn.name() ) ? jObject.getString( JsonKey.user_sn.name() ) : "" ) );
                paramItemPublicLinkData.setDeadline_dttm( ( AppUtility.hasFieldValue( jObject, JsonKey.deadline_dttm.name() ) ? jObject.getString( JsonKey.deadline_dttm.name() ) : "" ) );
                
            
            } catch (JSONException e) {}

        }

        return paramItemPublicLinkData;
    }
    
    public String getDeadline_dttm() {
        return s_deadline_dttm;
    }

    public String getPublink_code() {
        return s_publink_code;
    }

    public String getUser_sn() {
        return s_user_sn;
    }

    public void setDeadline_dttm(String deadline_dttm) {
        this.s_deadline_dttm = deadline_dttm;
    }

    public void setPublink_code(String publink_code) {
        this.s_publink_code = publink_code;
    }

    public void setUser_sn(String user_sn) {
        this.s_user_sn = user_sn;
    }
    
    
    
    
    

}
