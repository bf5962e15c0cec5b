/*
 * Holds six strings for updating a pre-schedule period and converts them to and from JSON in two
 * ways: Gson can bind the fields through their SerializedName annotations, and the static
 * converters build and read an org.json object by hand with the JsonKey names. Both paths use the
 * same key spellings, so a key change must be made in the enum and in the matching annotation
 * together. Every field starts as "" rather than null.
 */
package com.zallalio.servicejdc.app.info.param;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamUpdAtdPreSchedulePeriod implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private final static String TAG = "ParamUpdAtdPreSchedulePeriod";
    
    /**
     * Each constant must equal the SerializedName of its field below, or Gson and the manual
     * converters write different keys for the same value.
     */
    public enum JsonKey {
        token, schedule_sn, is_preschedule, preschedule_date_st, preschedule_date_end, sig
    }

    /**
     * Expose keeps the field when Gson is built to exclude fields that lack that annotation; all
     * six fields carry it.
     */
    @SerializedName("token")
    @Expose
    private String s_token = "";
    
    @SerializedName("schedule_sn")
    @Expose
    private String s_schedule_sn = "";
    
    @SerializedName("is_preschedule")
    @Expose
    private String s_is_preschedule = "";
    
    @SerializedName("preschedule_date_st")
    @Expose
    private String s_preschedule_date_st = "";
    
    @SerializedName("preschedule_date_end")
    @Expose
    private String s_preschedule_date_end = "";
    
    @SerializedName("sig")
    @Expose
    private String s_sig = "";
    
    /**
     * A null argument yields "{}". Fields start as "" and the parser stores only strings or "", so
     * all six keys are written unless a setter was given null, in which case org.json leaves that
     * key out.
     */
    public static String convItemToString(ParamUpdAtdPreSchedulePeriod paramItemAtdPreSchedule){
        
        JSONObject jObject = new JSONObject();
        try {
            if( paramItemAtdPreSchedule != null ) {
                jObject.put( JsonKey.token.name(), paramItemAtdPreSchedule.getToken() );
                jObject.put( JsonKey.schedule_sn.name(), paramItemAtdPreSchedule.getSchedule_sn() );
                jObject.put( JsonKey.is_preschedule.name(), paramItemAtdPreSchedule.getIs_preschedule() );
                jObject.put( JsonKey.preschedule_date_st.name(), paramItemAtdPreSchedule.getPreschedule_date_st() );
                jObject.put( JsonKey.preschedule_date_end.name(), paramItemAtdPreSchedule.getPreschedule_date_end() );
                jObject.put( JsonKey.sig.name(), paramItemAtdPreSchedule.getSig() );
            }
        } catch (JSONException e) { }
        
        return jObject.toString();
    }
    
    /**
     * Returns null when AppUtility.isEmptyString accepts the input or when the text does not parse
     * as a JSON object. Each key is copied only when AppUtility.hasFieldValue returns true for it;
     * otherwise "" is stored in that field.
     */
    public static ParamUpdAtdPreSchedulePeriod convStringToItem(String jsonStr){
        
        ParamUpdAtdPreSchedulePeriod itemAtdPreSchedule = null;
        if( !AppUtility.isEmptyString( jsonStr ) ) {
            try {
                JSONObject jObject = new JSONObject( jsonStr );
                // Created only after parsing succeeds, so malformed input returns null instead of
                // an empty item.
                itemAtdPreSchedule = new ParamUpdAtdPreSchedulePeriod();
                
                itemAtdPreSchedule.setToken( ( AppUtility.hasFieldValue( jObject, JsonKey.token.name() ) ? jObject.getString( JsonKey.token.name() ) : "" ) );
                itemAtdPreSchedule.setSchedule_sn( ( AppUtility.hasFieldValue( jObject, JsonKey.schedule_sn.name() ) ? jObject.getString( JsonKey.schedule_sn.name() ) : "" ) );
                itemAtdPreSchedule.setIs_preschedule( ( AppUtility.hasFieldValue( jObject, JsonKey.is_preschedule.name() ) ? jObject.getString( JsonKey.is_preschedule.name() ) : "" ) );
                itemAtdPreSchedule.setPreschedule_date_st( ( AppUtility.hasFieldValue( jObject, JsonKey.preschedule_date_st.name() ) ? jObject.getString( JsonKey.preschedule_date_st.name() ) : "" ) );
                itemAtdPreSchedule.setPreschedule_date_end( ( AppUtility.hasFieldValue( jObject, JsonKey.preschedule_date_end.name() ) ? jObject.getString( JsonKey.preschedule_date_end.name() ) : "" ) );
                itemAtdPreSchedule.setSig( ( AppUtility.hasFieldValue( jObject, JsonKey.sig.name() ) ? jObject.getString( JsonKey.sig.name() ) : "" ) );
            
            } catch (JSONException e) {}
            
        }
        
        return itemAtdPreSchedule;
    }

    public String getIs_preschedule() {
        return s_is_preschedule;
    }

    public String getPreschedule_date_end() {
        return s_preschedule_date_end;
    }

    public String getPreschedule_date_st() {
        return s_preschedule_date_st;
    }

    public String getSchedule_sn() {
        return s_schedule_sn;
    }

    public String getSig() {
        return s_sig;
    }

    public String getToken() {
        return s_token;
    }

    public void setIs_preschedule(String is_preschedule) {
        this.s_is_preschedule = is_preschedule;
    }

    public void setPreschedule_date_end(String preschedule_date_end) {
        this.s_preschedule_date_end = preschedule_date_end;
    }

    public void setPreschedule_date_st(String preschedule_date_st) {
        this.s_preschedule_date_st = preschedule_date_st;
    }

    public void setSchedule_sn(String schedule_sn) {
        this.s_schedule_sn = schedule_sn;
    }

    public void setSig(String sig) {
        this.s_sig = sig;
    }

    public void setToken(String token) {
        this.s_token = token;
    }
    
    
    
}
