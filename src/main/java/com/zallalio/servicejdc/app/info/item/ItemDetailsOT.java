/*
 * Holds one ItemDetailsOT record and converts it to and from JSON with org.json. The record is an
 * ot_date string, start and end time strings, an ot_type string and a decimal ot_hours. The start
 * and end times travel under the keys st_dttm and ed_dttm, while the Java accessors are named
 * St_time and Ed_time, so this mapping exists only in the conv methods. Writers put the five
 * fields under their JsonKey names; readers make fresh instances and fill them through the
 * setters, turning an absent or null key into an empty string or 0 hours. Each conv method catches
 * JSONException itself.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailsOT implements Serializable {

    private static final String TAG = ItemDetailsOT.class.getSimpleName();
    private static final long 	serialVersionUID = 1L;

    /**
     * The constant names are the JSON keys. st_dttm and ed_dttm match the spelling used by
     * ItemDetailsLV, but the two enums are separate, so renaming one does not rename the other.
     */
    public enum JsonKey {
        ot_date, st_dttm, ed_dttm, ot_type, ot_hours;
    }

    /**
     * Returns "{}" for a null params. A NaN or infinite ot_hours makes put throw, and the catch
     * then returns text holding only the four fields written before it.
     */
    public static String convItemToString(ItemDetailsOT params) {
        JSONObject jObj = new JSONObject();

        try {
            if ( params != null ) {
                jObj.put( JsonKey.ot_date.name(), 	params.getOt_date() );
                jObj.put( JsonKey.st_dttm.name(), 	params.getSt_time() );
                jObj.put( JsonKey.ed_dttm.name(), 	params.getEd_time() );
                jObj.put( JsonKey.ot_type.name(), 	params.getOt_type() );
                jObj.put( JsonKey.ot_hours.name(), 	params.getOt_hours() );

            }
        } catch ( JSONException e ) { }

        return jObj.toString();
    }

    /**
     * Builds one object per element in list order, and a null list gives an empty array. If an
     * element's put throws, for example on an infinite ot_hours, the loop stops and the array
     * holds only the elements before it.
     */
    public static JSONArray convListToJSONArray( List<ItemDetailsOT> lstParams ) {
        JSONArray jArry = new JSONArray();
        JSONObject jObj = null;

        try {
            if ( lstParams != null ) {
                for ( int i = 0 ; i < lstParams.size(); i++ ) {
                    jObj = new JSONObject();

                    jObj.put( JsonKey.ot_date.name(), 	lstParams.get(i).getOt_date() );
                    jObj.put( JsonKey.st_dttm.name(), 	lstParams.get(i).getSt_time() );
                    jObj.put( JsonKey.ed_dttm.name(), 	lstParams.get(i).getEd_time() );
                    jObj.put( JsonKey.ot_type.name(), 	lstParams.get(i).getOt_type() );
                    jObj.put( JsonKey.ot_hours.name(), 	lstParams.get(i).getOt_hours() );

                    jArry.put( jObj );
                }
            }
        } catch ( JSONException e ) { }

        return jArry;
    }

    /**
     * Runs the same loop as convListToJSONArray and returns the array as text, such as "[]" for a
     * null or empty list.
     */
    public static String convListToString( List<ItemDetailsOT> lstParams ) {
        JSONArray jArry = new JSONArray();
        JSONObject jObj = null;

        try {
            if ( lstParams != null ) {
                for ( int i = 0 ; i < lstParams.size(); i++ ) {
                    jObj = new JSONObject();

                    jObj.put( JsonKey.ot_date.name(), 	lstParams.get(i).getOt_date() );
                    jObj.put( JsonKey.st_dttm.name(), 	lstParams.get(i).getSt_time() );
                    jObj.put( JsonKey.ed_dttm.name(), 	lstParams.get(i).getEd_time() );
                    jObj.put( JsonKey.ot_type.name(), 	lstParams.get(i).getOt_type() );
                    jObj.put( JsonKey.ot_hours.name(), 	lstParams.get(i).getOt_hours() );

                    jArry.put( jObj );
                }
            }
        } catch ( JSONException e ) { }

        return jArry.toString();
    }

    /**
     * Null or empty text returns null. Text that is not an object is traced at verbose level and
     * also returns null, while a field that fails to convert leaves a partly filled instance.
     */
    public static ItemDetailsOT convStringToItem( String request ) {
        ItemDetailsOT params = null;
        JSONObject jObj = null;

        if ( (request == null ) || (request.equalsIgnoreCase("")) )
            return null;

        try {
            jObj = new JSONObject(request);

            params = new ItemDetailsOT();
            params.setOt_date( jObj.has(JsonKey.ot_date.name()) && !jObj.isNull(JsonKey.ot_date.name()) ? jObj.getString(JsonKey.ot_date.name()) : "" );
            // The st_dttm key fills the start time field, and ed_dttm on the next line fills the
            // end time field.
            params.setSt_time( jObj.has(JsonKey.st_dttm.name()) && !jObj.isNull(JsonKey.st_dttm.name()) ? jObj.getString(JsonKey.st_dttm.name()) : "" );
            params.setEd_time( jObj.has(JsonKey.ed_dttm.name()) && !jObj.isNull(JsonKey.ed_dttm.name()) ? jObj.getString(JsonKey.ed_dttm.name()) : "" );
            params.setOt_type( jObj.has(JsonKey.ot_type.name()) && !jObj.isNull(JsonKey.ot_type.name()) ? jObj.getString(JsonKey.ot_type.name()) : "" );
            // ot_hours is read as a decimal, for example 1.5. A missing or null value becomes 0.
            params.setOt_hours( jObj.has(JsonKey.ot_hours.name()) && !jObj.isNull(JsonKey.ot_hours.name()) ? jObj.getDouble(JsonKey.ot_hours.name()) : 0 );

        } catch ( JSONException e ) {
            TraceUtility.traceData(	TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
        }

        return params;
    }

    /**
     * Never returns null. An element that is not a JSON object, or a field that cannot be
     * converted, silently ends parsing: with four elements where the third fails, the list holds
     * two items.
     */
    public static List<ItemDetailsOT> convStringToList( String request ) {
        List<ItemDetailsOT>
                lstParams = new ArrayList<ItemDetailsOT>();
        JSONObject jObj = null;
        JSONArray jArry = null;

        if ( ( request == null ) || (request.equalsIgnoreCase("")) )
            return lstParams;

        try {
            jArry = new JSONArray(request);

            for ( int i = 0; i < jArry.length(); i++ ) {
                jObj = jArry.getJSONObject(i);

                ItemDetailsOT lParams = new ItemDetailsOT();
                lParams.setOt_date( jObj.has(JsonKey.ot_date.name()) && !jObj.isNull(JsonKey.ot_date.name()) ? jObj.getString(JsonKey.ot_date.name()) : "" );
                lParams.setSt_time( jObj.has(JsonKey.st_dttm.name()) && !jObj.isNull(JsonKey.st_dttm.name()) ? jObj.getString(JsonKey.st_dttm.name()) : "" );
                lParams.setEd_time( jObj.has(JsonKey.ed_dttm.name()) && !jObj.isNull(JsonKey.ed_dttm.name()) ? jObj.getString(JsonKey.ed_dttm.name()) : "" );
                lParams.setOt_type( jObj.has(JsonKey.ot_type.name()) && !jObj.isNull(JsonKey.ot_type.name()) ? jObj.getString(JsonKey.ot_type.name()) : "" );
                lParams.setOt_hours( jObj.has(JsonKey.ot_hours.name()) && !jObj.isNull(JsonKey.ot_hours.name()) ? jObj.getDouble(JsonKey.ot_hours.name()) : 0 );


                lstParams.add(lParams);
            }
        } catch ( JSONException e ) { }

        return lstParams;
    }


    /**
     * The fields hold the values exactly as read and none is checked, so ot_date and the time
     * strings stay in whatever format the JSON carried.
     */
    private String strOt_date;
    private String strSt_time;
    private String strEd_time;
    private String strOt_type;
    private double dblOt_hours;

    /**
     * ot_hours starts at 0, the same value the readers assign when the key is absent.
     */
    public ItemDetailsOT()	{
        this.dblOt_hours = 0;
    }

	public String getEd_time() {
		return strEd_time;
	}

	public String getOt_date() {
		return strOt_date;
	}

	public double getOt_hours() {
		return dblOt_hours;
	}

	public String getOt_type() {
		return strOt_type;
	}

	public String getSt_time() {
		return strSt_time;
	}

	public void setEd_time(String strEd_time) {
		this.strEd_time = strEd_time;
	}

	public void setOt_date(String strOt_date) {
		this.strOt_date = strOt_date;
	}

	public void setOt_hours(double dblOt_hours) {
		this.dblOt_hours = dblOt_hours;
	}

	public void setOt_type(String strOt_type) {
		this.strOt_type = strOt_type;
	}

	public void setSt_time(String strSt_time) {
		this.strSt_time = strSt_time;
	}

}
