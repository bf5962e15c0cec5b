/*
 * Holds a place's title, address, latitude, longitude and a mock-provider flag, and converts a
 * single place to and from JSON text. Coordinates are kept and exchanged as strings. When writing,
 * unset string fields drop out of the JSON. When reading, missing or null keys come back as "" and
 * a missing flag comes back as false.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemPlace implements Serializable
{
    public enum JsonKey
    {
        title,
        address,
        lat,
        lng,
        isFromMockProvider
    }



    private final static String TAG = ItemPlace.class.getSimpleName();
    private static final long serialVersionUID = 1L;


    /**
     * These fields have no initial value and stay null until set. JSONObject.put removes the key
     * when given null, so a fresh place serializes to just {"isFromMockProvider":false}.
     */
    private String strTitle;
    private String strAddress;
    private String strLat;
    private String strLng;
    private boolean isFromMockProvider;



    /**
     * A null place yields "{}". For a non-null place the boolean flag is always written, since it
     * can never be null.
     */
    public static String convItemToString ( ItemPlace itemPlace )
    {
        JSONObject jsonObject = new JSONObject();


        if ( itemPlace != null )
        {
            try
            {
                jsonObject.put ( JsonKey.title.name(), itemPlace.getTitle() );
                jsonObject.put ( JsonKey.address.name(), itemPlace.getAddress() );
                jsonObject.put ( JsonKey.lat.name(), itemPlace.getLat() );
                jsonObject.put ( JsonKey.lng.name(), itemPlace.getLng() );
                jsonObject.put ( JsonKey.isFromMockProvider.name(), itemPlace.getIsFromMockProvider() );
            }
            catch ( JSONException e ) {}
        }


        return jsonObject.toString();
    }


    @SuppressWarnings("unused")
    public static ItemPlace convStringToItem ( String strJSONData )
    {
        ItemPlace itemPlace = null;


        if ( strJSONData != null && ! strJSONData.equalsIgnoreCase ( "" ) )
        {
            try
            {
                JSONObject jsonObject = new JSONObject ( strJSONData );


                itemPlace = new ItemPlace();


                // A missing or JSON-null key becomes "". This means a null field that was dropped
                // on writing comes back as "" after a round trip.
                itemPlace.setTitle ( jsonObject.has ( JsonKey.title.name() ) && ! jsonObject.isNull ( JsonKey.title.name() ) ? jsonObject.getString ( JsonKey.title.name() ) : "" );
                itemPlace.setAddress ( jsonObject.has ( JsonKey.address.name() ) && ! jsonObject.isNull ( JsonKey.address.name() ) ? jsonObject.getString ( JsonKey.address.name() ) : "" );
                itemPlace.setLat ( jsonObject.has ( JsonKey.lat.name() ) && ! jsonObject.isNull ( JsonKey.lat.name() ) ? jsonObject.getString ( JsonKey.lat.name() ) : "" );
                itemPlace.setLng ( jsonObject.has ( JsonKey.lng.name() ) && ! jsonObject.isNull ( JsonKey.lng.name() ) ? jsonObject.getString ( JsonKey.lng.name() ) : "" );
                // The flag is read with getBoolean and falls back to false. It is read last, so a
                // JSONException here leaves the strings already filled; the partly built place is
                // still returned, because it was created before any key was read.
                itemPlace.setIsFromMockProvider ( jsonObject.has ( JsonKey.isFromMockProvider.name() ) && ! jsonObject.isNull ( JsonKey.isFromMockProvider.name() ) ? jsonObject.getBoolean ( JsonKey.isFromMockProvider.name() ) : false );
            }
            catch ( JSONException e )
            {
                TraceUtility.traceData ( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
            }
        }


        return itemPlace;
    }



    public String getAddress() {
        return strAddress;
    }

    public boolean getIsFromMockProvider() {
        return isFromMockProvider;
    }

    public String getLat() {
        return strLat;
    }

    public String getLng() {
        return strLng;
    }

    public String getTitle() {
        return strTitle;
    }



    public void setAddress ( String strAddress ) {
        this.strAddress = strAddress;
    }

    public void setIsFromMockProvider ( boolean isFromMockProvider ) {
        this.isFromMockProvider = isFromMockProvider;
    }

    public void setLat ( String strLat ) {
        this.strLat = strLat;
    }

    public void setLng ( String strLng ) {
        this.strLng = strLng;
    }

    public void setTitle ( String strTitle ) {
        this.strTitle = strTitle;
    }

}
