/*
 * Converts punch rule records to and from org.json text; each record is a serial, an effective
 * date-time string and a list of detail entries. The detail list under the "detail" key is passed
 * to ItemAtdGroupPunchRuleDetail's converters. Writers read through the getters, and readers build
 * new instances through the setters, with "" for absent or JSON-null strings. A JSONException is
 * not thrown to the caller but logged at verbose level under TAG, and whatever was built before it
 * is returned.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdGroupPunchRule implements Serializable {

    /**
     * Constant names are the JSON keys; detail maps to the lstDetail field through getDetail_List
     * and setDetail_List.
     */
    public enum JsonKey {
        rule_sn,
        effect_dttm,
        detail
    }

	private final static String TAG	= "ItemAtdGroupPunchRule"; 
	private static final long serialVersionUID = 1L;
	
    /**
     * Stored as a String; unlike group_sn in ItemAtdGroupNew, it is never read with getInt.
     */
    private String rule_sn;
    /**
     * Stored as received; nothing in this class parses or checks the date-time format.
     */
    private String effect_dttm;
    private List<ItemAtdGroupPunchRuleDetail> lstDetail;
    
    
    /**
     * Returns "{}" for a null item. On a failed put, the keys written so far are kept and the
     * error is logged.
     */
    public static String convItemToString( ItemAtdGroupPunchRule item ) {
        JSONObject jsonObject = new JSONObject();

        if ( item != null ) {
            try {
                jsonObject.put( JsonKey.rule_sn.name(), item.getRule_sn() );
                jsonObject.put( JsonKey.effect_dttm.name(), item.getEffect_dttm() );
                jsonObject.put( JsonKey.detail.name(), ItemAtdGroupPunchRuleDetail.convListToJSONArray( item.getDetail_List() ) );
            }
            catch ( JSONException e ) {
                TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
            }
        }

        return jsonObject.toString();
    }


    /**
     * Writes one object per element with the same three keys. A null list gives an empty array,
     * and a failure ends the loop, keeping earlier elements. Elements must be non-null, since only
     * JSONException is caught.
     */
    public static JSONArray convListToJSONArray( List<ItemAtdGroupPunchRule> lstItem ) {
        JSONArray jsonArray = new JSONArray();

        if ( lstItem != null ) {
            try {
                for ( int i = 0; i < lstItem.size(); i++ ) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put( JsonKey.rule_sn.name(), lstItem.get( i ).getRule_sn() );
                    jsonObject.put( JsonKey.effect_dttm.name(), lstItem.get( i ).getEffect_dttm() );
                    jsonObject.put( JsonKey.detail.name(), ItemAtdGroupPunchRuleDetail.convListToJSONArray( lstItem.get( i ).getDetail_List() ) );

                    jsonArray.put( jsonObject );
                }
            }
            catch ( JSONException e ) {
                TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
            }
        }

        return jsonArray;
    }

    public static String convListToString( List<ItemAtdGroupPunchRule> lstItem ) {
        JSONArray jsonArray = convListToJSONArray( lstItem );
        return jsonArray.toString();
    }

    /**
     * Returns null for null, empty or unparsable text. After the object parses, a later getString
     * failure returns the instance with only the earlier fields set.
     */
    public static ItemAtdGroupPunchRule convStringToItem( String str ) {
        ItemAtdGroupPunchRule element = null;

        if ( str != null && !str.equalsIgnoreCase( "" ) ) {
            try {
                JSONObject jsonObject = new JSONObject( str );

                element = new ItemAtdGroupPunchRule();

                element.setRule_sn( jsonObject.has( JsonKey.rule_sn.name() ) && !jsonObject.isNull( JsonKey.rule_sn.name() ) ? jsonObject.getString( JsonKey.rule_sn.name() ) : "" );
                element.setEffect_dttm( jsonObject.has( JsonKey.effect_dttm.name() ) && !jsonObject.isNull( JsonKey.effect_dttm.name() ) ? jsonObject.getString( JsonKey.effect_dttm.name() ) : "" );
                // The detail value is fetched with getString and its text re-parsed by
                // ItemAtdGroupPunchRuleDetail.convStringToList. That method receives "" when the
                // key is missing or null, which yields an empty list.
                element.setDetail_List( ItemAtdGroupPunchRuleDetail.convStringToList( jsonObject.has( JsonKey.detail.name() ) && !jsonObject.isNull( JsonKey.detail.name() ) ? jsonObject.getString( JsonKey.detail.name() ) : "" ) );
            }
            catch ( JSONException e ) {
                TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
            }
        }

        return element;
    }

    /**
     * Never returns null: null, empty or bad text yields an empty list. A failure partway keeps
     * the rules already added and drops the one in progress.
     */
    public static List<ItemAtdGroupPunchRule> convStringToList( String str ) {
        List<ItemAtdGroupPunchRule> lstElement = new ArrayList<ItemAtdGroupPunchRule>();

        if ( str != null && !str.equalsIgnoreCase( "" ) ) {
            try {
                JSONArray jsonArray = new JSONArray( str );

                for ( int i = 0; i < jsonArray.length(); i++ ) {
                    JSONObject jsonObject = jsonArray.getJSONObject( i );

                    ItemAtdGroupPunchRule element = new ItemAtdGroupPunchRule();

                    element.setRule_sn( jsonObject.has( JsonKey.rule_sn.name() ) && !jsonObject.isNull( JsonKey.rule_sn.name() ) ? jsonObject.getString( JsonKey.rule_sn.name() ) : "" );
                    element.setEffect_dttm( jsonObject.has( JsonKey.effect_dttm.name() ) && !jsonObject.isNull( JsonKey.effect_dttm.name() ) ? jsonObject.getString( JsonKey.effect_dttm.name() ) : "" );
                    element.setDetail_List( ItemAtdGroupPunchRuleDetail.convStringToList( jsonObject.has( JsonKey.detail.name() ) && !jsonObject.isNull( JsonKey.detail.name() ) ? jsonObject.getString( JsonKey.detail.name() ) : "" ) );

                    lstElement.add( element );
                }
            }
            catch ( JSONException e ) {
                TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
            }
        }

        return lstElement;
    }


    /**
     * Returns the stored reference itself, which is null until set. For a fully parsed rule it is
     * never null, because ItemAtdGroupPunchRuleDetail.convStringToList always returns a list.
     */
    public List<ItemAtdGroupPunchRuleDetail> getDetail_List() {
        return lstDetail;
    }


    public String getEffect_dttm() {
        return effect_dttm;
    }


    public String getRule_sn() {
        return rule_sn;
    }


    public void setDetail_List( List<ItemAtdGroupPunchRuleDetail> lstDetail ) {
        this.lstDetail = lstDetail;
    }


    public void setEffect_dttm( String effect_dttm ) {
        this.effect_dttm = effect_dttm;
    }


    public void setRule_sn( String rule_sn ) {
        this.rule_sn = rule_sn;
    }
    

}
