/*
 * Carries a user_sn number, a user_name string and a list of ItemGetDocList entries, and converts
 * it to and from JSON with org.json. Writers put the two plain fields under their JsonKey names
 * and pass the list to ItemGetDocList.convListToJSONArray, so it nests as an array under data.
 * Readers take the data value as text and pass it to ItemGetDocList.convStringToList. The string
 * outputs are produced by the JSONObject and JSONArray builders, so both forms share one key
 * layout.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ItemDelegate_for implements Serializable  {

	private static final String TAG = ItemDelegate_for.class.getSimpleName();
	private static final long 	serialVersionUID = 1L;

	public enum JsonKey {
		user_sn, user_name, data;
	}

	/**
	 * Returns a JSONObject rather than text so that convItemToString can reuse it. A null params
	 * gives an empty object.
	 */
	public static JSONObject convItemToJSONObject(ItemDelegate_for params) {
		JSONObject jObj = new JSONObject();

		try {
			if ( params != null ) {
				jObj.put( JsonKey.user_sn.name(), params.getUser_sn() );
				jObj.put( JsonKey.user_name.name(), params.getUser_name() );
				jObj.put( JsonKey.data.name(), ItemGetDocList.convListToJSONArray(params.getData()) );
			}
		} catch ( JSONException e ) {}

		return jObj;
	}

	public static String convItemToString(ItemDelegate_for params) {
		JSONObject jObj = convItemToJSONObject(params);

		return jObj.toString();
	}

	/**
	 * Each element becomes an object with the same layout as convItemToJSONObject, built inline
	 * here. A null list gives an empty array.
	 */
	public static JSONArray convListToJSONArray( List<ItemDelegate_for> lstParams ) {
		JSONArray jArry = new JSONArray();
		JSONObject jObj = null;

		try {
			if ( lstParams != null ) {
				for ( int i = 0 ; i < lstParams.size(); i++ ) {
					jObj = new JSONObject();

					jObj.put( JsonKey.user_sn.name(), 	lstParams.get(i).getUser_sn() );
					jObj.put( JsonKey.user_name.name(), 	lstParams.get(i).getUser_name() );
					jObj.put( JsonKey.data.name(), ItemGetDocList.convListToJSONArray(lstParams.get(i).getData()) );

					jArry.put( jObj );
				}
			}
		} catch ( JSONException e ) { }

		return jArry;
	}

	public static String convListToString( List<ItemDelegate_for> lstParams ) {
		JSONArray jArry = convListToJSONArray(lstParams);

		return jArry.toString();
	}

	/**
	 * Returns null for null, empty or "[]" text, so an empty array counts as no item. A missing
	 * user_sn becomes -1 and a missing user_name becomes an empty string. A JSONException is
	 * traced, and whatever was built before it is returned.
	 */
	public static ItemDelegate_for convStringToItem( String request ) {
		ItemDelegate_for params = null;
		JSONObject jObj = null;

		if ( (request == null ) || (request.equalsIgnoreCase("")) || (request.equalsIgnoreCase("[]")))
			return params;

		try {
			jObj = new JSONObject(request);

			params = new ItemDelegate_for();
			params.setUser_sn( jObj.has(JsonKey.user_sn.name()) && !jObj.isNull(JsonKey.user_sn.name()) ? jObj.getInt(JsonKey.user_sn.name()) : -1 );
			params.setUser_name( jObj.has(JsonKey.user_name.name()) && !jObj.isNull(JsonKey.user_name.name()) ? jObj.getString(JsonKey.user_name.name()) : "" );
			// The data value is read as a string and parsed again by ItemGetDocList, so the nested
			// list passes through text. A missing or null value passes "" instead.
			params.setData( ItemGetDocList.convStringToList(jObj.has(JsonKey.data.name()) && !jObj.isNull(JsonKey.data.name()) ? jObj.getString(JsonKey.data.name()) : "") );

		} catch ( JSONException e ) {
			TraceUtility.traceData(	TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage() );
		}

		return params;
	}

	/**
	 * Null or empty text gives an empty list, never null. A JSONException ends parsing silently
	 * and keeps the users already added.
	 */
	public static List<ItemDelegate_for> convStringToList( String request ) {
		List<ItemDelegate_for>
				lstParams = new ArrayList<ItemDelegate_for>();
		JSONObject jObj = null;
		JSONArray jArry = null;

		if ( ( request == null ) || (request.equalsIgnoreCase("")) )
			return lstParams;

		try {
			jArry = new JSONArray(request);

			for ( int i = 0; i < jArry.length(); i++ ) {
				jObj = jArry.getJSONObject(i);

				ItemDelegate_for lParams = new ItemDelegate_for();
				lParams.setUser_sn( jObj.has(JsonKey.user_sn.name()) && !jObj.isNull(JsonKey.user_sn.name()) ? jObj.getInt(JsonKey.user_sn.name()) : -1 );
				lParams.setUser_name( jObj.has(JsonKey.user_name.name()) && !jObj.isNull(JsonKey.user_name.name()) ? jObj.getString(JsonKey.user_name.name()) : "" );
				lParams.setData( ItemGetDocList.convStringToList(jObj.has(JsonKey.data.name()) && !jObj.isNull(JsonKey.data.name()) ? jObj.getString(JsonKey.data.name()) : "") );

				lstParams.add(lParams);
			}
		} catch ( JSONException e ) { }

		return lstParams;
	}


	private int intUser_sn;
	private String strUser_name;
	private List<ItemGetDocList> lstData;

	/**
	 * user_sn starts at -1, the same value the readers assign when the key is absent, so callers
	 * see the two cases alike.
	 */
	public ItemDelegate_for()	{
		this.intUser_sn = -1;
	}

	public List<ItemGetDocList> getData() {
		return lstData;
	}

	public String getUser_name() {
		return strUser_name;
	}

	public int getUser_sn() {
		return intUser_sn;
	}

	public void setData(List<ItemGetDocList> lstData) {
		this.lstData = lstData;
	}

	public void setUser_name(String strUser_name) {
		this.strUser_name = strUser_name;
	}

	public void setUser_sn(int intUser_sn) {
		this.intUser_sn = intUser_sn;
	}


}
