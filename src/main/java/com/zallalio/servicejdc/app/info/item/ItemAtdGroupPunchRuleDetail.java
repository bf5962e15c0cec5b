/*
 * Converts punch rule detail entries to and from org.json text; each entry is a pair of strings,
 * an attribute id and a value. It is the leaf converter that ItemAtdGroupPunchRule calls for its
 * detail list. Writers read through the getters, and readers create new instances with "" for any
 * key that is absent or JSON null. A JSONException is caught and its stack trace passed to
 * TraceUtility.traceStackTrace, never rethrown, so callers get whatever was built before it.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdGroupPunchRuleDetail implements Serializable {

    /**
     * Constant names are the JSON keys; the fields carry a str prefix that the keys do not.
     */
    public enum JsonKey {
        rule_attr_id,
        rule_attr_value
    }

    private final static String TAG	= "ItemAtdGroupPunchRuleDetail"; 
	private static final long serialVersionUID = 1L;
    
    private String strRule_attr_id;
    private String strRule_attr_value;

    
    /**
     * Returns "{}" for a null item; a failed put leaves any key already written in place.
     */
    public static String convItemToString( ItemAtdGroupPunchRuleDetail item ) {
        JSONObject jsonObject = new JSONObject();

        if ( item != null ) {
            try {
                jsonObject.put( JsonKey.rule_attr_id.name(), item.getRule_attr_id() );
                jsonObject.put( JsonKey.rule_attr_value.name(), item.getRule_attr_value() );
            }
            catch ( JSONException e ) {
                TraceUtility.traceStackTrace( e );
            }
        }

        return jsonObject.toString();
    }


    /**
     * A null list gives an empty array, which ItemAtdGroupPunchRule embeds under detail. Elements
     * must be non-null, and a failure ends the loop, keeping earlier entries.
     */
    public static JSONArray convListToJSONArray( List<ItemAtdGroupPunchRuleDetail> lstItem ) {
        JSONArray jsonArray = new JSONArray();

        if ( lstItem != null ) {
            try {
                for ( int i = 0; i < lstItem.size(); i++ ) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put( JsonKey.rule_attr_id.name(), lstItem.get( i ).getRule_attr_id() );
                    jsonObject.put( JsonKey.rule_attr_value.name(), lstItem.get( i ).getRule_attr_value() );

                    jsonArray.put( jsonObject );
                }
            }
            catch ( JSONException e ) {
                TraceUtility.traceStackTrace( e );
            }
        }

        return jsonArray;
    }

    public static String convListToString( List<ItemAtdGroupPunchRuleDetail> lstItem ) {
        JSONArray jsonArray = convListToJSONArray( lstItem );
        return jsonArray.toString();
    }

    /**
     * Null, empty or unparsable text returns null. Once parsing succeeds, the returned entry has
     * both fields set, with "" for missing ones, unless a getString fails partway.
     */
    public static ItemAtdGroupPunchRuleDetail convStringToItem( String str ) {
        ItemAtdGroupPunchRuleDetail element = null;

        if ( str != null && !str.equalsIgnoreCase( "" ) ) {
            try {
                JSONObject jsonObject = new JSONObject( str );

                element = new ItemAtdGroupPunchRuleDetail();

                element.setRule_attr_id( jsonObject.has( JsonKey.rule_attr_id.name() ) && !jsonObject.isNull( JsonKey.rule_attr_id.name() ) ? jsonObject.getString( JsonKey.rule_attr_id.name() ) : "" );
                element.setRule_attr_value( jsonObject.has( JsonKey.rule_attr_value.name() ) && !jsonObject.isNull( JsonKey.rule_attr_value.name() ) ? jsonObject.getString( JsonKey.rule_attr_value.name() ) : "" );
            }
            catch ( JSONException e ) {
                TraceUtility.traceStackTrace( e );
            }
        }

        return element;
    }

    /**
     * Always returns a list, never null. ItemAtdGroupPunchRule relies on this when it passes ""
     * for an absent detail key, which skips parsing and yields an empty list. A non-object entry
     * stops the loop, keeping entries added before it.
     */
    public static List<ItemAtdGroupPunchRuleDetail> convStringToList( String str ) {
        List<ItemAtdGroupPunchRuleDetail> lstElement = new ArrayList<ItemAtdGroupPunchRuleDetail>();

        if ( str != null && !str.equalsIgnoreCase( "" ) ) {
            try {
                JSONArray jsonArray = new JSONArray( str );

                for ( int i = 0; i < jsonArray.length(); i++ ) {
                    JSONObject jsonObject = jsonArray.getJSONObject( i );

                    ItemAtdGroupPunchRuleDetail element = new ItemAtdGroupPunchRuleDetail();

                    element.setRule_attr_id( jsonObject.has( JsonKey.rule_attr_id.name() ) && !jsonObject.isNull( JsonKey.rule_attr_id.name() ) ? jsonObject.getString( JsonKey.rule_attr_id.name() ) : "" );
                    element.setRule_attr_value( jsonObject.has( JsonKey.rule_attr_value.name() ) && !jsonObject.isNull( JsonKey.rule_attr_value.name() ) ? jsonObject.getString( JsonKey.rule_attr_value.name() ) : "" );
                    
                    lstElement.add( element );
                }
            }
            catch ( JSONException e ) {
                TraceUtility.traceStackTrace( e );
            }
        }

        return lstElement;
    }
    
    /**
     * Null on a new instance until set, and "" for a parsed entry whose JSON lacked the key.
     */
    public String getRule_attr_id() {
        return strRule_attr_id;
    }


    public String getRule_attr_value() {
        return strRule_attr_value;
    }


    public void setRule_attr_id( String strRule_attr_id ) {
        this.strRule_attr_id = strRule_attr_id;
    }


    public void setRule_attr_value( String strRule_attr_value ) {
        this.strRule_attr_value = strRule_attr_value;
    }

}
