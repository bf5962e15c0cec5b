/*
 * Holds one record made of a data_type string, a last_syn_dttm string and a last_data_count
 * number, and converts it to and from JSON text with org.json. The static conv methods are the
 * only link between the three fields and the keys named in JsonKey: writers put every field under
 * its key, and readers build a new instance per JSON object and fill it through the setters. A
 * missing or null key is read back as an empty string for the text fields and as -1 for the count.
 * Each conv method catches JSONException itself, returning null, a partly filled object or a
 * partial list instead of throwing it.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDataAuthByUserParam implements Serializable  {
	
	/**
	 * Tag passed to TraceUtility so that parse errors in convStringToItem can be traced back to
	 * this class.
	 */
	private static final String TAG = ItemDataAuthByUserParam.class.getSimpleName();
	private static final long 	serialVersionUID = 1L;

	/**
	 * The constant names are the JSON keys, so renaming a constant changes the text that every
	 * conv method reads and writes.
	 */
	public enum JsonKey {
		data_type, last_syn_dttm, last_data_count;
	}
	
	/**
	 * Returns the object as JSON text, or "{}" when params is null. A null string field is left
	 * out of the output, because org.json drops a key put with a null value.
	 */
	public static String convItemToString( ItemDataAuthByUserParam params ) {
		JSONObject jObj = new JSONObject();
		
		try {
			if ( params != null ) {
				jObj.put( JsonKey.data_type.name(), 		params.getData_type() );
				jObj.put( JsonKey.last_syn_dttm.name(), 	params.getLast_syn_dttm() );
				jObj.put( JsonKey.last_data_count.name(), 	params.getLast_data_count() );
			}			
		} catch ( JSONException e ) { }
		
		return jObj.toString();
		
	}
	
	/**
	 * Builds one JSON object per list element, in list order, and a null list gives an empty
	 * array. A null element throws NullPointerException, which the JSONException catch does not
	 * stop.
	 */
	public static JSONArray convListToJSONArray( List<ItemDataAuthByUserParam> lstParams ) {
		JSONArray jArry = new JSONArray();
		JSONObject jObj = null;
		
		try {
			if ( lstParams != null ) {
				for ( int i = 0 ; i < lstParams.size(); i++ ) {
					jObj = new JSONObject();
					
					jObj.put( JsonKey.data_type.name(), 		lstParams.get(i).getData_type() );
					jObj.put( JsonKey.last_syn_dttm.name(), 	lstParams.get(i).getLast_syn_dttm() );
					jObj.put( JsonKey.last_data_count.name(), 	lstParams.get(i).getLast_data_count() );
					
					jArry.put( jObj );
				}
			}			
		} catch ( JSONException e ) { }
		
		return jArry;		
	}
	
	/**
	 * Gives the same output as convListToJSONArray, rendered as text, for example "[]" for a null
	 * or empty list.
	 */
	public static String convListToString( List<ItemDataAuthByUserParam> lstParams ) {
		JSONArray jArry = new JSONArray();
		JSONObject jObj = null;
		
		try {
			if ( lstParams != null ) {
				for ( int i = 0 ; i < lstParams.size(); i++ ) {
					jObj = new JSONObject();
					
					jObj.put( JsonKey.data_type.name(), 		lstParams.get(i).getData_type() );
					jObj.put( JsonKey.last_syn_dttm.name(), 	lstParams.get(i).getLast_syn_dttm() );
					jObj.put( JsonKey.last_data_count.name(), 	lstParams.get(i).getLast_data_count() );
					
					jArry.put( jObj );
				}
			}			
		} catch ( JSONException e ) { }
		
		return jArry.toString();		
	}	
	
	/**
	 * Returns null for null or empty text. If the text is not a JSON object, the error is traced
	 * at verbose level and null is returned. If a later field fails to convert, the instance
	 * already created comes back with the remaining fields unset.
	 */
	public static ItemDataAuthByUserParam convStringToItem( String request ) {
		ItemDataAuthByUserParam params = null;
		JSONObject jObj = null;

		if ( ( request == null ) || (request.equalsIgnoreCase("")) )
			return null;

		try {
			jObj = new JSONObject(request);

			params = new ItemDataAuthByUserParam();
			params.setData_type( jObj.has(JsonKey.data_type.name()) && !jObj.isNull(JsonKey.data_type.name()) ? jObj.getString(JsonKey.data_type.name()) : "" );
			params.setLast_syn_dttm( jObj.has(JsonKey.last_syn_dttm.name()) && !jObj.isNull(JsonKey.last_syn_dttm.name()) ? jObj.getString(JsonKey.last_syn_dttm.name()) : "" );
			// A missing or null last_data_count becomes -1, so a caller can tell an absent count
			// from a real count of 0. A directly constructed instance starts at 0 instead.
			params.setLast_data_count( jObj.has(JsonKey.last_data_count.name()) && !jObj.isNull(JsonKey.last_data_count.name()) ? jObj.getInt(JsonKey.last_data_count.name()) : -1 );


		} catch ( JSONException e ) {
			TraceUtility.traceData(	TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
		}

		return params;		
	}
	
	/**
	 * Never returns null, and null or empty text gives an empty list. Elements are parsed as in
	 * convStringToItem, but a JSONException is swallowed without a trace. The list keeps the
	 * elements parsed before the failing one: a 3-element array whose second element is not an
	 * object yields one item.
	 */
	public static List<ItemDataAuthByUserParam> convStringToList( String request ) {
		List<ItemDataAuthByUserParam>
					lstParams = new ArrayList<ItemDataAuthByUserParam>();
		JSONObject jObj = null;
		JSONArray jArry = null;

		if ( ( request == null ) || (request.equalsIgnoreCase("")) )
			return lstParams;

		try {
			jArry = new JSONArray(request);

			for ( int i = 0; i < jArry.length(); i++ ) {
				jObj = jArry.getJSONObject(i);

				ItemDataAuthByUserParam lParams = new ItemDataAuthByUserParam();
				lParams.setData_type( jObj.has(JsonKey.data_type.name()) && !jObj.isNull(JsonKey.data_type.name()) ? jObj.getString(JsonKey.data_type.name()) : "" );
				lParams.setLast_syn_dttm( jObj.has(JsonKey.last_syn_dttm.name()) && !jObj.isNull(JsonKey.last_syn_dttm.name()) ? jObj.getString(JsonKey.last_syn_dttm.name()) : "" );
				lParams.setLast_data_count( jObj.has(JsonKey.last_data_count.name()) && !jObj.isNull(JsonKey.last_data_count.name()) ? jObj.getInt(JsonKey.last_data_count.name()) : -1 );

				lstParams.add(lParams);
			}
		} catch ( JSONException e ) { }

		return lstParams;		
	}	
	
	
	private String strData_type;
	private String strLast_syn_dttm;
	private int    iLast_data_count;
	
	public String getData_type() {
		return strData_type;
	}
	public int getLast_data_count() {
		return iLast_data_count;
	}
	public String getLast_syn_dttm() {
		return strLast_syn_dttm;
	}
	public void setData_type(String strData_type) {
		this.strData_type = strData_type;
	}
	public void setLast_data_count(int iLast_data_count) {
		this.iLast_data_count = iLast_data_count;
	}
	public void setLast_syn_dttm(String strLast_syn_dttm) {
		this.strLast_syn_dttm = strLast_syn_dttm;
	}

}
