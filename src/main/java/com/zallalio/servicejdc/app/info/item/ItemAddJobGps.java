/*
 * Holds one latitude string and one longitude string, and converts them to and from JSON, either
 * as a single object or as an array of objects. The to-JSON methods build objects keyed by the
 * JsonKey constant names. The from-JSON methods parse text back and put an empty string in place
 * of any key that is absent or JSON null. JSON errors are caught inside each method, so callers
 * get back a null item or a shorter list.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAddJobGps implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG	= ItemAddJobGps.class.getSimpleName();
	/**
	 * Both coordinates start as empty strings rather than null, so a new instance serializes with
	 * both keys present.
	 */
	private String strJob_location_lat	= "";
	private String strJob_location_long	= "";
	
	/**
	 * The name() of each constant is the JSON key, so renaming a constant changes the JSON this
	 * class reads and writes.
	 */
	public enum JsonKey{
		job_location_lat,//緯度
		job_location_long,//經度
	}
	
	 /**
	  * A null item still returns the text of the empty JSONObject, "{}".
	  */
	 public static String convItemToString(ItemAddJobGps objItem){
		 JSONObject jsonItem   = new JSONObject();
		
		 if(objItem != null){
			 try {
				 jsonItem.put(JsonKey.job_location_lat.name() , objItem.getJob_location_lat());
				 jsonItem.put(JsonKey.job_location_long.name() , objItem.getJob_location_long());
			 } catch (JSONException e) {}
		 }
		 return jsonItem.toString();
	 }
	
	 /**
	  * A null list returns an empty array rather than null, and the entries keep the list's order.
	  */
	 public static JSONArray convListToJSONArray(List<ItemAddJobGps> objList){
		JSONArray jsonItemAry				= new JSONArray();

		if(objList != null){
			try {
			for(int intLp=0;intLp<objList.size();intLp++){
				JSONObject jsonItem   		= new JSONObject();
				jsonItem.put(JsonKey.job_location_lat.name() , objList.get(intLp).getJob_location_lat());
				jsonItem.put(JsonKey.job_location_long.name() , objList.get(intLp).getJob_location_long());
				jsonItemAry.put(jsonItem);
			}
			} catch (JSONException e) {}
		}
		
		return jsonItemAry;		
	}
	
	public static String convListToString(List<ItemAddJobGps> objList){
		JSONArray jsonItemAry				= convListToJSONArray(objList);
		return jsonItemAry.toString();		
	}
	

	/**
	 * Returns null for null, empty or unparsable input; a missing or null key becomes "", so
	 * {"job_location_lat":"25.0"} gives lat "25.0" and long "".
	 */
	public static ItemAddJobGps convStringToItem(String strJsonData){
		ItemAddJobGps objItem 	= null;
		if(strJsonData != null && !strJsonData.equalsIgnoreCase("")){
			try {
				JSONObject jsonItem 	  = new JSONObject(strJsonData);
				objItem	= new ItemAddJobGps();
				objItem.setJob_location_lat(jsonItem.has(JsonKey.job_location_lat.name()) && !jsonItem.isNull(JsonKey.job_location_lat.name()) ? jsonItem.getString(JsonKey.job_location_lat.name()) : "");   
				objItem.setJob_location_long(jsonItem.has(JsonKey.job_location_long.name()) && !jsonItem.isNull(JsonKey.job_location_long.name()) ? jsonItem.getString(JsonKey.job_location_long.name()) : "");   
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}		
		return objItem;
	}
	
	/**
	 * Never returns null: null or empty input gives an empty list. If an element fails to parse,
	 * for instance a non-object entry, the items built before it are kept and the rest are
	 * dropped.
	 */
	public static List<ItemAddJobGps> convStringToList(String strJsonData){
		List<ItemAddJobGps> objList = new ArrayList<ItemAddJobGps>();
		if(strJsonData != null && !strJsonData.equalsIgnoreCase("")){
			try {
				JSONArray jsonItemAry				= new JSONArray(strJsonData);
				for(int intI=0;intI<jsonItemAry.length();intI++){
					JSONObject jsonItem 	= jsonItemAry.getJSONObject(intI);
					ItemAddJobGps item		= new ItemAddJobGps();
					item.setJob_location_lat(jsonItem.has(JsonKey.job_location_lat.name()) && !jsonItem.isNull(JsonKey.job_location_lat.name()) ? jsonItem.getString(JsonKey.job_location_lat.name()) : "");   
					item.setJob_location_long(jsonItem.has(JsonKey.job_location_long.name()) && !jsonItem.isNull(JsonKey.job_location_long.name()) ? jsonItem.getString(JsonKey.job_location_long.name()) : "");
                    
					objList.add(item);
				}
			} catch (JSONException e) {}
		}		
		return objList;
	}
	
	public String getJob_location_lat() {
		return strJob_location_lat;
	}
	
	public String getJob_location_long() {
		return strJob_location_long;
	}

	public void setJob_location_lat(String strJob_location_lat) {
		this.strJob_location_lat = strJob_location_lat;
	}

	public void setJob_location_long(String strJob_location_long) {
		this.strJob_location_long = strJob_location_long;
	}
	
}
