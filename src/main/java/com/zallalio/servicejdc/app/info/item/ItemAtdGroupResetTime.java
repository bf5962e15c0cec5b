/*
 * Converts a reset time window, a start time and an end time held as strings, to and from org.json
 * text, either as single objects or as arrays. Writers read through the getters and emit the
 * st_time and ed_time keys. Readers build new instances through the setters, putting "" for any
 * key that is absent or JSON null. Nothing checks the time format or that the start comes before
 * the end. A JSONException is passed to TraceUtility.traceStackTrace and not rethrown.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdGroupResetTime implements Serializable {
	
    public enum JsonKey {
        st_time,
        ed_time
    }

    private final static String TAG	= "ItemAtdGroupResetTime"; 
	private static final long serialVersionUID = 1L;
    
    /**
     * Time text is kept exactly as set or parsed; nothing in this class converts it to a time
     * type.
     */
    private String strSt_time;
    private String strEd_time;

    
    /**
     * Returns "{}" for a null item. A failure after st_time is put leaves that key alone in the
     * output.
     */
    public static String convItemToString( ItemAtdGroupResetTime item ) {
        JSONObject jsonObject = new JSONObject();

        if ( item != null ) {
            try {
                jsonObject.put( JsonKey.st_time.name(), item.getSt_time() );
                jsonObject.put( JsonKey.ed_time.name(), item.getEd_time() );
            }
            catch ( JSONException e ) {
                TraceUtility.traceStackTrace( e );
            }
        }

        return jsonObject.toString();
    }


    /**
     * A null list gives an empty array. Elements must be non-null, and a failure ends the loop
     * with earlier entries kept in order.
     */
    public static JSONArray convListToJSONArray( List<ItemAtdGroupResetTime> lstItem ) {
        JSONArray jsonArray = new JSONArray();

        if ( lstItem != null ) {
            try {
                for ( int i = 0; i < lstItem.size(); i++ ) {
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put( JsonKey.st_time.name(), lstItem.get( i ).getSt_time() );
                    jsonObject.put( JsonKey.ed_time.name(), lstItem.get( i ).getEd_time() );

                    jsonArray.put( jsonObject );
                }
            }
            catch ( JSONException e ) {
                TraceUtility.traceStackTrace( e );
            }
        }

        return jsonArray;
    }

    public static String convListToString( List<ItemAtdGroupResetTime> lstItem ) {
        JSONArray jsonArray = convListToJSONArray( lstItem );
        return jsonArray.toString();
    }

    /**
     * Returns null for null, empty or unparsable text. An object with neither key still yields an
     * instance whose two times are both "".
     */
    public static ItemAtdGroupResetTime convStringToItem( String str ) {
        ItemAtdGroupResetTime element = null;

        if ( str != null && !str.equalsIgnoreCase( "" ) ) {
            try {
                JSONObject jsonObject = new JSONObject( str );

                element = new ItemAtdGroupResetTime();

                element.setSt_time( jsonObject.has( JsonKey.st_time.name() ) && !jsonObject.isNull( JsonKey.st_time.name() ) ? jsonObject.getString( JsonKey.st_time.name() ) : "" );
                element.setEd_time( jsonObject.has( JsonKey.ed_time.name() ) && !jsonObject.isNull( JsonKey.ed_time.name() ) ? jsonObject.getString( JsonKey.ed_time.name() ) : "" );
            }
            catch ( JSONException e ) {
                TraceUtility.traceStackTrace( e );
            }
        }

        return element;
    }

    /**
     * Always returns a list, never null. A non-object entry or an unreadable field ends the loop,
     * keeping the windows already added in array order.
     */
    public static List<ItemAtdGroupResetTime> convStringToList( String str ) {
        List<ItemAtdGroupResetTime> lstElement = new ArrayList<ItemAtdGroupResetTime>();

        if ( str != null && !str.equalsIgnoreCase( "" ) ) {
            try {
                JSONArray jsonArray = new JSONArray( str );

                for ( int i = 0; i < jsonArray.length(); i++ ) {
                    JSONObject jsonObject = jsonArray.getJSONObject( i );

                    ItemAtdGroupResetTime element = new ItemAtdGroupResetTime();

                    element.setSt_time( jsonObject.has( JsonKey.st_time.name() ) && !jsonObject.isNull( JsonKey.st_time.name() ) ? jsonObject.getString( JsonKey.st_time.name() ) : "" );
                    element.setEd_time( jsonObject.has( JsonKey.ed_time.name() ) && !jsonObject.isNull( JsonKey.ed_time.name() ) ? jsonObject.getString( JsonKey.ed_time.name() ) : "" );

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
     * Null on a new instance until set, and "" for a parsed window without ed_time.
     */
    public String getEd_time() {
        return strEd_time;
    }


    public String getSt_time() {
        return strSt_time;
    }


    public void setEd_time( String strEd_time ) {
        this.strEd_time = strEd_time;
    }


    public void setSt_time( String strSt_time ) {
        this.strSt_time = strSt_time;
    }

}
