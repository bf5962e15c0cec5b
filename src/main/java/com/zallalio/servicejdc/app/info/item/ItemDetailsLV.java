/*
 * Holds one ItemDetailsLV record, made of st_dttm and ed_dttm strings, a leave_type string and a
 * whole-number leave_hours, and converts it to and from JSON with org.json. Each static writer
 * puts the four fields under the JsonKey names. Each reader creates fresh instances and fills them
 * through the setters, so JsonKey, the getters and the setters must stay in step when a field is
 * added. An absent or null key reads back as an empty string for the text fields and as 0 for
 * leave_hours, the same 0 the constructor sets. JSONException is caught inside each conv method
 * and never reaches the caller.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailsLV implements Serializable {

    private static final String TAG = ItemDetailsLV.class.getSimpleName();
    private static final long 	serialVersionUID = 1L;

    /**
     * Each constant name is written verbatim as a JSON key through name().
     */
    public enum JsonKey {
        st_dttm, ed_dttm, leave_type, leave_hours;
    }

    /**
     * Returns "{}" for a null params. A field whose value is null is left out of the text, because
     * org.json drops a key put with null.
     */
    public static String convItemToString(ItemDetailsLV params) {
        JSONObject jObj = new JSONObject();

        try {
            if ( params != null ) {
                jObj.put( JsonKey.st_dttm.name(), 	params.getSt_dttm() );
                jObj.put( JsonKey.ed_dttm.name(), 	params.getEd_dttm() );
                jObj.put( JsonKey.leave_type.name(), 	params.getLeave_type() );
                jObj.put( JsonKey.leave_hours.name(), 	params.getLeave_hours() );

            }
        } catch ( JSONException e ) { }

        return jObj.toString();
    }

    /**
     * Builds objects in list order, and a null list yields an empty array. A JSONException ends
     * the loop, and the array keeps the objects already added.
     */
    public static JSONArray convListToJSONArray( List<ItemDetailsLV> lstParams ) {
        JSONArray jArry = new JSONArray();
        JSONObject jObj = null;

        try {
            if ( lstParams != null ) {
                for ( int i = 0 ; i < lstParams.size(); i++ ) {
                    jObj = new JSONObject();

                    jObj.put( JsonKey.st_dttm.name(), 	lstParams.get(i).getSt_dttm() );
                    jObj.put( JsonKey.ed_dttm.name(), 	lstParams.get(i).getEd_dttm() );
                    jObj.put( JsonKey.leave_type.name(), 	lstParams.get(i).getLeave_type() );
                    jObj.put( JsonKey.leave_hours.name(), 	lstParams.get(i).getLeave_hours() );

                    jArry.put( jObj );
                }
            }
        } catch ( JSONException e ) { }

        return jArry;
    }

    /**
     * Repeats the loop of convListToJSONArray and returns its text form, for example "[]" when the
     * list is null or empty.
     */
    public static String convListToString( List<ItemDetailsLV> lstParams ) {
        JSONArray jArry = new JSONArray();
        JSONObject jObj = null;

        try {
            if ( lstParams != null ) {
                for ( int i = 0 ; i < lstParams.size(); i++ ) {
                    jObj = new JSONObject();

                    jObj.put( JsonKey.st_dttm.name(), 	lstParams.get(i).getSt_dttm() );
                    jObj.put( JsonKey.ed_dttm.name(), 	lstParams.get(i).getEd_dttm() );
                    jObj.put( JsonKey.leave_type.name(), 	lstParams.get(i).getLeave_type() );
                    jObj.put( JsonKey.leave_hours.name(), 	lstParams.get(i).getLeave_hours() );

                    jArry.put( jObj );
                }
            }
        } catch ( JSONException e ) { }

        return jArry.toString();
    }

    /**
     * Null or empty text returns null. Text that is not a JSON object is traced at verbose level
     * and also returns null.
     */
    public static ItemDetailsLV convStringToItem( String request ) {
        ItemDetailsLV params = null;
        JSONObject jObj = null;

        if ( (request == null ) || (request.equalsIgnoreCase("")) )
            return null;

        try {
            jObj = new JSONObject(request);

            params = new ItemDetailsLV();
            params.setSt_dttm( jObj.has(JsonKey.st_dttm.name()) && !jObj.isNull(JsonKey.st_dttm.name()) ? jObj.getString(JsonKey.st_dttm.name()) : "" );
            params.setEd_dttm( jObj.has(JsonKey.ed_dttm.name()) && !jObj.isNull(JsonKey.ed_dttm.name()) ? jObj.getString(JsonKey.ed_dttm.name()) : "" );
            params.setLeave_type( jObj.has(JsonKey.leave_type.name()) && !jObj.isNull(JsonKey.leave_type.name()) ? jObj.getString(JsonKey.leave_type.name()) : "" );
            // leave_hours is read with getInt, so a fractional value is not kept: 1.5 comes back
            // as 1. A missing or null value becomes 0.
            params.setLeave_hours( jObj.has(JsonKey.leave_hours.name()) && !jObj.isNull(JsonKey.leave_hours.name()) ? jObj.getInt(JsonKey.leave_hours.name()) : 0 );

        } catch ( JSONException e ) {
            TraceUtility.traceData(	TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
        }

        return params;
    }

    /**
     * Never returns null. Every array element must be a JSON object. If one is not, or a field
     * fails to convert, the exception is swallowed and the items parsed before it are returned:
     * with four elements where the third fails, the list holds two items.
     */
    public static List<ItemDetailsLV> convStringToList( String request ) {
        List<ItemDetailsLV>
                lstParams = new ArrayList<ItemDetailsLV>();
        JSONObject jObj = null;
        JSONArray jArry = null;

        if ( ( request == null ) || (request.equalsIgnoreCase("")) )
            return lstParams;

        try {
            jArry = new JSONArray(request);

            for ( int i = 0; i < jArry.length(); i++ ) {
                jObj = jArry.getJSONObject(i);

                ItemDetailsLV lParams = new ItemDetailsLV();
                lParams.setSt_dttm( jObj.has(JsonKey.st_dttm.name()) && !jObj.isNull(JsonKey.st_dttm.name()) ? jObj.getString(JsonKey.st_dttm.name()) : "" );
                lParams.setEd_dttm( jObj.has(JsonKey.ed_dttm.name()) && !jObj.isNull(JsonKey.ed_dttm.name()) ? jObj.getString(JsonKey.ed_dttm.name()) : "" );
                lParams.setLeave_type( jObj.has(JsonKey.leave_type.name()) && !jObj.isNull(JsonKey.leave_type.name()) ? jObj.getString(JsonKey.leave_type.name()) : "" );
                lParams.setLeave_hours( jObj.has(JsonKey.leave_hours.name()) && !jObj.isNull(JsonKey.leave_hours.name()) ? jObj.getInt(JsonKey.leave_hours.name()) : 0 );


                lstParams.add(lParams);
            }
        } catch ( JSONException e ) { }

        return lstParams;
    }



    private String strSt_dttm;
    private String strEd_dttm;
    private String strLeave_type;
    private int    intLeave_hours;
    /**
     * leave_hours starts at 0, matching what the readers use for an absent key, so a new instance
     * and a parsed one without leave_hours agree.
     */
    public ItemDetailsLV()	{
        this.intLeave_hours = 0;
    }

	public String getEd_dttm() {
		return strEd_dttm;
	}

	public int getLeave_hours() {
		return intLeave_hours;
	}

	public String getLeave_type() {
		return strLeave_type;
	}

	public String getSt_dttm() {
		return strSt_dttm;
	}

	public void setEd_dttm(String strEd_dttm) {
		this.strEd_dttm = strEd_dttm;
	}

	public void setLeave_hours(int intLeave_hours) {
		this.intLeave_hours = intLeave_hours;
	}

	public void setLeave_type(String strLeave_type) {
		this.strLeave_type = strLeave_type;
	}

	public void setSt_dttm(String strSt_dttm) {
		this.strSt_dttm = strSt_dttm;
	}

}
