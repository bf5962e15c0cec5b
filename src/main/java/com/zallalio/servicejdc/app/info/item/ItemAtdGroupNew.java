/*
 * Converts attendance group records to and from org.json text, including each group's nested
 * location list, which is handed to ItemAtdGroupLocNew's matching converters. The writers
 * (convItemToString, convListToJSONArray, convListToString) read through the getters and emit the
 * keys named by JsonKey. The readers (convStringToItem, convStringToList) build fresh instances
 * through the setters and fill absent or JSON-null keys with defaults. Every JSONException is
 * swallowed, so callers get partial output rather than an error. A new field needs a JsonKey
 * constant and matching lines in both writers and both readers to keep the key sets in step.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdGroupNew implements Serializable {

    /**
     * Sentinel the readers store when atd_group_timezone is missing or JSON null. A freshly
     * constructed instance holds 0.0f instead, so only parsed items carry this value.
     */
    public static final float	TIME_ZONE_DEFAULT	= -99999.0f;
    
    /**
     * Constant names double as the JSON keys through name(), so renaming a constant changes the
     * text written and expected.
     */
    public enum JsonKey {
        group_sn,
        group_name,
        group_type,
        cust_loc_check,
        equ_loc_check,
        atd_group_timezone,
        group_loc
    }

    private final static String TAG = "ItemAtdGroupNew";

	private static final long serialVersionUID = 1L;

	private int group_sn;
    private String group_name;
    private String group_type;
    private String cust_loc_check;
    private String equ_loc_check;
    private float atd_group_timezone;
    /**
     * Holds whatever list reference was set or parsed; the setter keeps the caller's list without
     * copying, and it is null on a new instance until set.
     */
    private List<ItemAtdGroupLocNew> group_loc;

 
    /**
     * Returns "{}" for a null item. If a put fails, the keys written before it remain and that
     * partial object is returned.
     */
    public static String convItemToString( ItemAtdGroupNew item ) {
        JSONObject jsonObject = new JSONObject();

        if ( item != null ) {
            try {
                jsonObject.put( JsonKey.group_sn.name(), item.getGroup_sn() );
                jsonObject.put( JsonKey.group_name.name(), item.getGroup_name() );
                jsonObject.put( JsonKey.group_type.name(), item.getGroup_type() );
                jsonObject.put( JsonKey.cust_loc_check.name(), item.getCust_loc_check() );
                jsonObject.put( JsonKey.equ_loc_check.name(), item.getEqu_loc_check() );
                jsonObject.put( JsonKey.atd_group_timezone.name(), item.getAtd_group_timezone() );
                jsonObject.put( JsonKey.group_loc.name(), ItemAtdGroupLocNew.convListToJSONArray( item.getGroup_loc() ) );
            }
            catch ( JSONException ignore ) {}
        }

        return jsonObject.toString();
    }


    /**
     * Builds one object per element with the same keys as convItemToString. A null list gives an
     * empty array, and elements must be non-null, since only JSONException is caught. The try
     * encloses the whole loop, so a failure stops it and the array keeps only the elements put
     * before that point.
     */
    public static JSONArray convListToJSONArray( List<ItemAtdGroupNew> lstItem ) {
        JSONArray jsonArray = new JSONArray();

        if ( lstItem != null ) {
            try {
                for ( int i = 0; i < lstItem.size(); i++ ) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put( JsonKey.group_sn.name(), lstItem.get( i ).getGroup_sn() );
                    jsonObject.put( JsonKey.group_name.name(), lstItem.get( i ).getGroup_name() );
                    jsonObject.put( JsonKey.group_type.name(), lstItem.get( i ).getGroup_type() );
                    jsonObject.put( JsonKey.cust_loc_check.name(), lstItem.get( i ).getCust_loc_check() );
                    jsonObject.put( JsonKey.equ_loc_check.name(), lstItem.get( i ).getEqu_loc_check() );
                    jsonObject.put( JsonKey.atd_group_timezone.name(), lstItem.get( i ).getAtd_group_timezone() );
                    jsonObject.put( JsonKey.group_loc.name(), ItemAtdGroupLocNew.convListToJSONArray( lstItem.get( i ).getGroup_loc() ) );

                  jsonArray.put( jsonObject );
                }
            }
            catch ( JSONException ignore ) {}
        }

        return jsonArray;
    }

    /**
     * Same content as convListToJSONArray, serialized, so a null list yields "[]".
     */
    public static String convListToString( List<ItemAtdGroupNew> lstItem ) {
        JSONArray jsonArray = convListToJSONArray( lstItem );
        return jsonArray.toString();
    }

    /**
     * Returns null for null, empty or unparsable text. Once the outer object parses, the instance
     * already exists. A later failure, for example a group_sn that getInt cannot read as an int,
     * returns it with only the fields set before that point.
     */
    public static ItemAtdGroupNew convStringToItem( String str ) {
        ItemAtdGroupNew element = null;

        if ( str != null && !str.equalsIgnoreCase( "" ) ) {
            try {
                JSONObject jsonObject = new JSONObject( str );

                element = new ItemAtdGroupNew();
                // Missing or JSON-null keys fall back to 0 for group_sn and "" for the strings, so
                // a fully parsed item holds no null strings.
                element.setGroup_sn( jsonObject.has( JsonKey.group_sn.name() ) && !jsonObject.isNull( JsonKey.group_sn.name() ) ? jsonObject.getInt( JsonKey.group_sn.name() ) : 0 );
                element.setGroup_name( jsonObject.has( JsonKey.group_name.name() ) && !jsonObject.isNull( JsonKey.group_name.name() ) ? jsonObject.getString( JsonKey.group_name.name() ) : "" );
                element.setGroup_type( jsonObject.has( JsonKey.group_type.name() ) && !jsonObject.isNull( JsonKey.group_type.name() ) ? jsonObject.getString( JsonKey.group_type.name() ) : "" );
                element.setCust_loc_check( jsonObject.has( JsonKey.cust_loc_check.name() ) && !jsonObject.isNull( JsonKey.cust_loc_check.name() ) ? jsonObject.getString( JsonKey.cust_loc_check.name() ) : "" );
                element.setEqu_loc_check( jsonObject.has( JsonKey.equ_loc_check.name() ) && !jsonObject.isNull( JsonKey.equ_loc_check.name() ) ? jsonObject.getString( JsonKey.equ_loc_check.name() ) : "" );
                // BigDecimal.valueOf takes the double's shortest decimal text, and floatValue
                // rounds that to the nearest float; for example, 5.5 becomes 5.5f. An absent or
                // null key gives TIME_ZONE_DEFAULT.
                element.setAtd_group_timezone( jsonObject.has( JsonKey.atd_group_timezone.name() ) && !jsonObject.isNull( JsonKey.atd_group_timezone.name() ) ? BigDecimal.valueOf( jsonObject.getDouble( JsonKey.atd_group_timezone.name() ) ).floatValue() : TIME_ZONE_DEFAULT );
                // The nested value is read with getString. That text, or "" when the key is
                // missing or null, is then parsed by ItemAtdGroupLocNew.convStringToList.
                element.setGroup_loc( ItemAtdGroupLocNew.convStringToList( jsonObject.has( JsonKey.group_loc.name() ) && !jsonObject.isNull( JsonKey.group_loc.name() ) ? jsonObject.getString( JsonKey.group_loc.name() ) : "" ) );
            }
            catch ( JSONException ignore ) {}
        }

        return element;
    }

    /**
     * Never returns null: null, empty or unparsable text gives an empty list. A non-object entry
     * or an unreadable field throws and ends the loop, keeping the elements already added. The
     * half-built current element is dropped, because it is added only after all its setters run.
     */
    public static List<ItemAtdGroupNew> convStringToList( String str ) {
        List<ItemAtdGroupNew> lstElement = new ArrayList<ItemAtdGroupNew>();

        if ( str != null && !str.equalsIgnoreCase( "" ) ) {
            try {
                JSONArray jsonArray = new JSONArray( str );

                for ( int i = 0; i < jsonArray.length(); i++ ) {
                    JSONObject jsonObject = jsonArray.getJSONObject( i );

                    ItemAtdGroupNew element = new ItemAtdGroupNew();
                    
                    element.setGroup_sn( jsonObject.has( JsonKey.group_sn.name() ) && !jsonObject.isNull( JsonKey.group_sn.name() ) ? jsonObject.getInt( JsonKey.group_sn.name() ) : 0 );
                    element.setGroup_name( jsonObject.has( JsonKey.group_name.name() ) && !jsonObject.isNull( JsonKey.group_name.name() ) ? jsonObject.getString( JsonKey.group_name.name() ) : "" );
                    element.setGroup_type( jsonObject.has( JsonKey.group_type.name() ) && !jsonObject.isNull( JsonKey.group_type.name() ) ? jsonObject.getString( JsonKey.group_type.name() ) : "" );
                    element.setCust_loc_check( jsonObject.has( JsonKey.cust_loc_check.name() ) && !jsonObject.isNull( JsonKey.cust_loc_check.name() ) ? jsonObject.getString( JsonKey.cust_loc_check.name() ) : "" );
                    element.setEqu_loc_check( jsonObject.has( JsonKey.equ_loc_check.name() ) && !jsonObject.isNull( JsonKey.equ_loc_check.name() ) ? jsonObject.getString( JsonKey.equ_loc_check.name() ) : "" );
                    element.setAtd_group_timezone( jsonObject.has( JsonKey.atd_group_timezone.name() ) && !jsonObject.isNull( JsonKey.atd_group_timezone.name() ) ? BigDecimal.valueOf( jsonObject.getDouble( JsonKey.atd_group_timezone.name() ) ).floatValue() : TIME_ZONE_DEFAULT );
                    element.setGroup_loc( ItemAtdGroupLocNew.convStringToList( jsonObject.has( JsonKey.group_loc.name() ) && !jsonObject.isNull( JsonKey.group_loc.name() ) ? jsonObject.getString( JsonKey.group_loc.name() ) : "" ) );

                    lstElement.add( element );
                }
            }
            catch ( JSONException ignore ) {}
        }

        return lstElement;
    }

    /**
     * Returns TIME_ZONE_DEFAULT for a parsed item whose JSON had no timezone, and 0.0f on a new
     * instance that was never set.
     */
    public float getAtd_group_timezone() {
        return atd_group_timezone;
    }


    public String getCust_loc_check() {
        return cust_loc_check;
    }


    public String getEqu_loc_check() {
        return equ_loc_check;
    }


    /**
     * Returns the stored list itself, so changes made through it alter this item.
     */
    public List<ItemAtdGroupLocNew> getGroup_loc() {
        return group_loc;
    }


    public String getGroup_name() {
        return group_name;
    }


    /**
     * Is 0 after parsing when group_sn was absent or null, the same value a new instance starts
     * with.
     */
    public int getGroup_sn() {
        return group_sn;
    }


    public String getGroup_type() {
        return group_type;
    }


    public void setAtd_group_timezone( float atd_group_timezone ) {
        this.atd_group_timezone = atd_group_timezone;
    }


    public void setCust_loc_check( String cust_loc_check ) {
        this.cust_loc_check = cust_loc_check;
    }


    public void setEqu_loc_check( String equ_loc_check ) {
        this.equ_loc_check = equ_loc_check;
    }


    public void setGroup_loc( List<ItemAtdGroupLocNew> group_loc ) {
        this.group_loc = group_loc;
    }


    public void setGroup_name( String group_name ) {
        this.group_name = group_name;
    }


    public void setGroup_sn( int group_sn ) {
        this.group_sn = group_sn;
    }


    public void setGroup_type( String group_type ) {
        this.group_type = group_type;
    }

}
