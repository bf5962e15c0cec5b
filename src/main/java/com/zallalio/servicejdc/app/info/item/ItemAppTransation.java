/*
 * Converts transaction records of two string fields, an id and a data payload, to and from JSON
 * text, either as a single object or as an array for a list. Both directions use the enum constant
 * names as keys. Reading turns missing or JSON-null keys into empty strings, so writing an item
 * with non-null fields and reading it back gives equal values. Errors while writing are swallowed.
 * Errors while reading give null for a single item or a shortened list.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppTransation implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG 	= ItemAppTransation.class.getSimpleName();

	/**
	 * Tid and Tdata are the literal JSON keys, case included. Renaming either constant changes the
	 * stored format.
	 */
	public static enum JsonKey{
		 Tid,
		 Tdata
	};

	/**
	 * Empty-string defaults mean a new record writes both keys and its getters return "" rather
	 * than null.
	 */
	private String strTid 		= "";
	private String strTdata 	= "";

	/**
	 * A null item produces "{}", because the object is created before the null check.
	 */
	public static String convItemToString(ItemAppTransation item){
		JSONObject jObj = new JSONObject();
		try {
			if(item != null){
				jObj.put(JsonKey.Tid.name(), 			item.getTid());
				jObj.put(JsonKey.Tdata.name(), 			item.getTdata());
			}
		} catch (JSONException e) {
			//Nothing.
		}
		return jObj.toString();
	}
	
	/**
	 * One object per element, in list order. A null list gives "[]" through convListToString, and
	 * a null element raises a NullPointerException outside the catch.
	 */
	public static JSONArray convListToJSONArray(List<ItemAppTransation> items){
		JSONArray jArray = new JSONArray();
		try {
			if(items != null){
				for(int i = 0; i < items.size(); i++){
					JSONObject jObj = new JSONObject();
					jObj.put(JsonKey.Tid.name(), 			items.get(i).getTid());
					jObj.put(JsonKey.Tdata.name(), 			items.get(i).getTdata());
					jArray.put(jObj);
				}
			}
		} catch (JSONException e) {
			//Nothing.
		}
		return jArray;
	}
	
	public static String convListToString(List<ItemAppTransation> items){
		return convListToJSONArray(items).toString();
	}
	
	/**
	 * Returns null for null or empty input, and for text that is not a JSON object after logging
	 * the parse error. Example: {"Tid":"7"} gives Tid "7" and Tdata "".
	 */
	public static ItemAppTransation convStringToItem(String strItem){
		ItemAppTransation item 	= null;
		if(strItem == null || strItem.equalsIgnoreCase("")){
			return null;
		}
		try {
			JSONObject jObj = new JSONObject(strItem);
			
			if(jObj != null){
				item = new ItemAppTransation();
				item.setTid(		jObj.has(JsonKey.Tid.name())			&& !jObj.isNull(JsonKey.Tid.name())			? jObj.getString(JsonKey.Tid.name()) : ""); 
				item.setTdata(		jObj.has(JsonKey.Tdata.name())			&& !jObj.isNull(JsonKey.Tdata.name())		? jObj.getString(JsonKey.Tdata.name()) : ""); 
			}
		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ e.getMessage());
		}
		
		return item;
	}
	
	/**
	 * Always returns a list. If element i is not an object, parsing stops silently and elements 0
	 * to i-1 are returned.
	 */
	public static List<ItemAppTransation> convStringToList(String strItem){
		List<ItemAppTransation> items = new ArrayList<ItemAppTransation>();
		if(strItem == null || strItem.equalsIgnoreCase("")){return items;}
		try {
			JSONArray jArray = new JSONArray(strItem);
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jObj = jArray.getJSONObject(i);
				ItemAppTransation item 	= new ItemAppTransation();
				item.setTid(		jObj.has(JsonKey.Tid.name())			&& !jObj.isNull(JsonKey.Tid.name())			? jObj.getString(JsonKey.Tid.name()) : ""); 
				item.setTdata(		jObj.has(JsonKey.Tdata.name())			&& !jObj.isNull(JsonKey.Tdata.name())		? jObj.getString(JsonKey.Tdata.name()) : ""); 
				
				items.add(item);
			}
		} catch (JSONException e) {}

		return items;
	}
	
	public String getTdata() {
		return strTdata;
	}
	public String getTid() {
		return strTid;
	}
	public void setTdata(String strTdata) {
		this.strTdata = strTdata;
	}
	public void setTid(String strTid) {
		this.strTid = strTid;
	}

}
