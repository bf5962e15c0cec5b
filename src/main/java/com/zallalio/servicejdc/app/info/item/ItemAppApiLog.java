/*
 * Holds one API log record of seven strings and a long size, and turns single records or lists
 * into JSON and back, keyed by the JsonKey constant names. Every field starts at "" or 0, so
 * encoding a fresh record writes all eight keys. Decoding fills absent or JSON-null keys with
 * those same defaults, so a default record survives a round trip unchanged. The emAL_tag enum
 * pairs each tag with a code string and an index, but none of the conversion methods read it.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ItemAppApiLog
implements Serializable {
	private static final String TAG = "ItemAppApiLog";
	private static final long serialVersionUID = 1L;
	
	/**
	 * These names are the JSON keys, so their spelling, including case, must match the text being
	 * decoded.
	 */
	public enum JsonKey { AL_key, AL_timestamp, AL_logtag, AL_date_time, AL_api, AL_status, AL_errormsg, AL_size }
	/**
	 * Indexes run 0 to 7 in declaration order. The setters change the single shared instance of a
	 * constant, so every user of that tag in the running program sees the change.
	 */
	public enum emAL_tag {
		start		( "Start", 	    0L ),
		connect     ( "connect",    1L ),
		output    	( "output",   	2L ),
		response    ( "response",   3L ),
		datafinish  ( "datafinish", 4L ),
		end         ( "end",        5L ),
		nonetwork	( "nonetwork",  6L ),
		exception   ( "exception",  7L );
		private String code ;
		private long index  ;
		private emAL_tag(String code,long index){ this.code = code; this.index = index; }
		public String getCode() { return code;  }  
		public long  getIndex() { return index; }
		public void setCode(String code) 	 { this.code = code; }
		public void setIndex(long index) 	 { this.index = index; }		
	}

	/**
	 * These defaults match what decoding uses for missing keys, so getters on a new or decoded
	 * record return no null unless a setter stored one.
	 */
	private String 	strAL_key = "";
	private String 	strAL_timestamp = "";
	private String 	strAL_logtag = "";
	private String 	strAL_date_time = "";
	private String 	strAL_api = "";
	private String 	strAL_status = "";
	private String 	strAL_errormsg = "";
	private long    lngAL_size = 0;
	
	public ItemAppApiLog() { }

	/**
	 * A null item gives "{}"; otherwise all eight keys are written, with AL_size as a JSON number
	 * rather than a string.
	 */
	public static String convItemToString(ItemAppApiLog item) {
		JSONObject jo = new JSONObject();
		try {
			if (item != null) {
					jo.put(JsonKey.AL_key.name(),		  	item.getAL_key());
					jo.put(JsonKey.AL_timestamp.name(),   	item.getAL_timestamp());
					jo.put(JsonKey.AL_logtag.name(), 		item.getAL_logtag());
					jo.put(JsonKey.AL_date_time.name(),	  	item.getAL_date_time());
					jo.put(JsonKey.AL_api.name(),   		item.getAL_api());
					jo.put(JsonKey.AL_status.name(),   		item.getAL_status());
					jo.put(JsonKey.AL_errormsg.name(),	  	item.getAL_errormsg());
					jo.put(JsonKey.AL_size.name(),   		item.getAL_size());			
			}
		} catch (JSONException e) { }
		return jo.toString();
	}

	/**
	 * Returns the JSONArray itself so callers can embed it in a larger JSON value;
	 * convListToString gives the text form. A null list gives an empty array.
	 */
	public static JSONArray convListToJSONArray(List<ItemAppApiLog> list) {
		JSONArray ja = new JSONArray();
		try {
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					JSONObject jo = new JSONObject();
							jo.put(JsonKey.AL_key.name(),		 	list.get(i).getAL_key());
							jo.put(JsonKey.AL_timestamp.name(),   	list.get(i).getAL_timestamp());
							jo.put(JsonKey.AL_logtag.name(), 		list.get(i).getAL_logtag());
							jo.put(JsonKey.AL_date_time.name(),	 	list.get(i).getAL_date_time());
							jo.put(JsonKey.AL_api.name(),   		list.get(i).getAL_api());
							jo.put(JsonKey.AL_status.name(),   		list.get(i).getAL_status());
							jo.put(JsonKey.AL_errormsg.name(),	 	list.get(i).getAL_errormsg());
							jo.put(JsonKey.AL_size.name(),   		list.get(i).getAL_size());
					ja.put(jo);
				}
			}
		} catch (JSONException e) { }

		return ja;
	}
	public static String convListToString(List<ItemAppApiLog> list) {
		return convListToJSONArray(list).toString();
	}

	/**
	 * Returns null for null or empty text, or for text that is not a JSON object. If a field fails
	 * to read, the error is logged and the item is returned with the fields set before it; the
	 * rest keep their constructor defaults.
	 */
	public static ItemAppApiLog convStringToItem(String strJson) {
		ItemAppApiLog item = null;
		if ((strJson != null) && (!strJson.equalsIgnoreCase(""))) {
			try {
					JSONObject jo = new JSONObject(strJson);
					item = new ItemAppApiLog();
					
					item.setAL_key(			jo.has(JsonKey.AL_key.name())		  		&& !jo.isNull(JsonKey.AL_key.name()) 				? jo.getString(JsonKey.AL_key.name()) 			: "" );						
					item.setAL_timestamp(	jo.has(JsonKey.AL_timestamp.name())		 	&& !jo.isNull(JsonKey.AL_timestamp.name()) 			? jo.getString(JsonKey.AL_timestamp.name()) 	: "" );						
					item.setAL_logtag(		jo.has(JsonKey.AL_logtag.name())			&& !jo.isNull(JsonKey.AL_logtag.name()) 			? jo.getString(JsonKey.AL_logtag.name()) 		: "" );
					item.setAL_date_time(	jo.has(JsonKey.AL_date_time.name())			&& !jo.isNull(JsonKey.AL_date_time.name()) 			? jo.getString(JsonKey.AL_date_time.name()) 	: "" );
					item.setAL_api(			jo.has(JsonKey.AL_api.name())				&& !jo.isNull(JsonKey.AL_api.name()) 				? jo.getString(JsonKey.AL_api.name()) 			: "" );
					item.setAL_status(		jo.has(JsonKey.AL_status.name())			&& !jo.isNull(JsonKey.AL_status.name()) 			? jo.getString(JsonKey.AL_status.name()) 		: "" );
					item.setAL_errormsg(	jo.has(JsonKey.AL_errormsg.name())			&& !jo.isNull(JsonKey.AL_errormsg.name()) 			? jo.getString(JsonKey.AL_errormsg.name()) 		: "" );
					// Example: {"AL_api":"login","AL_size":120} decodes to api "login", size 120,
					// and "" for the six other strings; a missing AL_size gives 0.
					item.setAL_size(		jo.has(JsonKey.AL_size.name())		  		&& !jo.isNull(JsonKey.AL_size.name()) 				? jo.getLong(JsonKey.AL_size.name()) 			: 0 );

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}			
		}
		return item;
	}

	/**
	 * Never returns null. Unlike convStringToItem, errors are swallowed without a log, and the
	 * loop stops at the first bad element, keeping the items already added.
	 */
	public static List<ItemAppApiLog> convStringToList(String strJsonList) {
		List<ItemAppApiLog> list = new ArrayList<ItemAppApiLog>();		
		if ((strJsonList != null) && (!strJsonList.equalsIgnoreCase(""))){
			try {
				JSONArray ja = new JSONArray(strJsonList);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);

					ItemAppApiLog item = new ItemAppApiLog();
							item.setAL_key(			jo.has(JsonKey.AL_key.name())		  	&& !jo.isNull(JsonKey.AL_key.name()) 				? jo.getString(JsonKey.AL_key.name()) 		: "" );
							item.setAL_timestamp(	jo.has(JsonKey.AL_timestamp.name())		&& !jo.isNull(JsonKey.AL_timestamp.name()) 			? jo.getString(JsonKey.AL_timestamp.name()) : "" );
							item.setAL_logtag(		jo.has(JsonKey.AL_logtag.name())		&& !jo.isNull(JsonKey.AL_logtag.name()) 			? jo.getString(JsonKey.AL_logtag.name()) 	: "" );
							item.setAL_date_time(	jo.has(JsonKey.AL_date_time.name())		&& !jo.isNull(JsonKey.AL_date_time.name()) 			? jo.getString(JsonKey.AL_date_time.name()) : "" );
							item.setAL_api(			jo.has(JsonKey.AL_api.name())		  	&& !jo.isNull(JsonKey.AL_api.name()) 				? jo.getString(JsonKey.AL_api.name()) 		: "" );
							item.setAL_status(		jo.has(JsonKey.AL_status.name())	  	&& !jo.isNull(JsonKey.AL_status.name()) 			? jo.getString(JsonKey.AL_status.name()) 	: "" );
							item.setAL_errormsg(	jo.has(JsonKey.AL_errormsg.name())	  	&& !jo.isNull(JsonKey.AL_errormsg.name()) 			? jo.getString(JsonKey.AL_errormsg.name()) 	: "" );
							// The defaults match convStringToItem, so single and list decoding
							// give equal records for equal objects.
							item.setAL_size(		jo.has(JsonKey.AL_size.name())		  	&& !jo.isNull(JsonKey.AL_size.name()) 				? jo.getLong(JsonKey.AL_size.name()) 		: 0 );
					list.add(item);
				}
			} catch (JSONException e) {	}		
		}			
		return list;
	}


	public String getAL_api() {
		return strAL_api;
	}

	public String getAL_date_time() {
		return strAL_date_time;
	}

	public String getAL_errormsg() {
		return strAL_errormsg;
	}

	public String getAL_key() {
		return strAL_key;
	}

	public String getAL_logtag() {
		return strAL_logtag;
	}

	public long getAL_size() {
		return lngAL_size;
	}

	public String getAL_status() {
		return strAL_status;
	}

	public String getAL_timestamp() {
		return strAL_timestamp;
	}

	public void setAL_api(String strAL_api) {
		this.strAL_api = strAL_api;
	}

	public void setAL_date_time(String strAL_date_time) {
		this.strAL_date_time = strAL_date_time;
	}

	public void setAL_errormsg(String strAL_errormsg) {
		this.strAL_errormsg = strAL_errormsg;
	}

	public void setAL_key(String strAL_key) {
		this.strAL_key = strAL_key;
	}

	public void setAL_logtag(String strAL_logtag) {
		this.strAL_logtag = strAL_logtag;
	}

	public void setAL_size(long lngAL_size) {
		this.lngAL_size = lngAL_size;
	}

	public void setAL_status(String strAL_status) {
		this.strAL_status = strAL_status;
	}

	public void setAL_timestamp(String strAL_timestamp) {
		this.strAL_timestamp = strAL_timestamp;
	}
}
