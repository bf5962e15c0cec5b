/*
 * Holds a public-link update request: four strings, a signature and a nested
 * ParamUpdJobFormPublicLinkDetailData. convItemToString writes the nested object as a JSON-encoded
 * string under the data key, and convStringToItem reads that string back and hands it to the
 * nested class's own parser, so the two classes must stay in step on that encoding. Fields start
 * as null.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamUpdJobFormPublicLinkDetail implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private final static String TAG = "ParamUpdJobFormPublicLinkDetail";
    
    /**
     * Constant names double as JSON keys through name().
     */
    public enum JsonKey {
        token, form_id, action_type, job_sn, data, sig
    }
    
    private String s_token;
    private String s_form_id;
    private String s_action_type;
    private String s_job_sn;
    private String strSig;
    
    /**
     * May be null; convItemToString still writes a data key in that case.
     */
    private ParamUpdJobFormPublicLinkDetailData objData;
    
    
    /**
     * Returns "{}" for a null argument. For a non-null argument the data key is always present,
     * because the nested converter returns "{}" for a null object; null strings are dropped by
     * org.json. Data with only user_sn "7" is written as "data":"{\"user_sn\":\"7\"}".
     */
    public static String convItemToString(ParamUpdJobFormPublicLinkDetail paramItemPublicLink){
        
        JSONObject jObject = new JSONObject();
        try {
            if( paramItemPublicLink != null ) {
                jObject.put( JsonKey.token.name(), paramItemPublicLink.getToken() );
                jObject.put( JsonKey.form_id.name(), paramItemPublicLink.getForm_id() );
                jObject.put( JsonKey.action_type.name(), paramItemPublicLink.getAction_type() );
                jObject.put( JsonKey.job_sn.name(), paramItemPublicLink.getJob_sn() );
                jObject.put( JsonKey.data.name(), ParamUpdJobFormPublicLinkDetailData.convItemToString( paramItemPublicLink.getData() ) );
                jObject.put( JsonKey.sig.name(), paramItemPublicLink.getSig() );
            }
        } catch (JSONException e) { }
        
        return jObject.toString();
    }
    
    public static ParamUpdJobFormPublicLinkDetail convStringToItem(String jsonStr){
        
        ParamUpdJobFormPublicLinkDetail paramItemPublicLink = null;
        if( !AppUtility.isEmptyString( jsonStr ) ) {
            try {
                JSONObject jObject = new JSONObject( jsonStr );
                paramItemPublicLink = new ParamUpdJobFormPublicLinkDetail();
                
                paramItemPublicLink.setToken( ( AppUtility.hasFieldValue( jObject, JsonKey.token.name() ) ? jObject.getString( JsonKey.token.name() ) : "" ) );
                paramItemPublicLink.setForm_id( ( AppUtility.hasFieldValue( jObject, JsonKey.form_id.name() ) ? jObject.getString( JsonKey.form_id.name() ) : "" ) );
                paramItemPublicLink.setAction_type( ( AppUtility.hasFieldValue( jObject, JsonKey.action_type.name() ) ? jObject.getString( JsonKey.action_type.name() ) : "" ) );
                paramItemPublicLink.setJob_sn( ( AppUtility.hasFieldValue( jObject, JsonKey.job_sn.name() ) ? jObject.getString( JsonKey.job_sn.name() ) : "" ) );
                // The string under data goes to the nested parser, which swallows its own
                // JSONException and returns null, so a bad nested value leaves data null here
                // instead of failing the whole parse.
                paramItemPublicLink.setData( ParamUpdJobFormPublicLinkDetailData.convStringToItem( ( AppUtility.hasFieldValue( jObject, JsonKey.data.name() ) ? jObject.getString( JsonKey.data.name() ) : "" ) ) );
                paramItemPublicLink.setSig( ( AppUtility.hasFieldValue( jObject, JsonKey.sig.name() ) ? jObject.getString( JsonKey.sig.name() ) : "" ) );
                
            
            } catch (JSONException e) {}
            
        }
        
        return paramItemPublicLink;
    }

    
    public String getAction_type() {
        return s_action_type;
    }

    public ParamUpdJobFormPublicLinkDetailData getData() {
        return objData;
    }

    public String getForm_id() {
        return s_form_id;
    }

    public String getJob_sn() {
        return s_job_sn;
    }

    public String getSig() {
        return strSig;
    }

    public String getToken() {
        return s_token;
    }

    public void setAction_type(String action_type) {
        this.s_action_type = action_type;
    }

    public void setData(ParamUpdJobFormPublicLinkDetailData data) {
        this.objData = data;
    }

    public void setForm_id(String form_id) {
        this.s_form_id = form_id;
    }

    public void setJob_sn(String job_sn) {
        this.s_job_sn = job_sn;
    }

    public void setSig(String sig) {
        this.strSig = sig;
    }

    public void setToken(String token) {
        this.s_token = token;
    }
    
    
    

}
