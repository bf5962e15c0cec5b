/*
 * Converts log entries of three string fields (time, message, exception text) to and from JSON
 * text, either as one object per entry or as a JSON array for a list. The enum constant names
 * serve as the JSON keys in both directions, so renaming a constant changes the key that is
 * written and read. Writing swallows JSONException and returns whatever was built so far. Reading
 * turns any missing or JSON-null key into an empty string, so a parsed entry never holds null
 * fields.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log物件
 */
public class ItemAppLog  implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemAppLog.class.getSimpleName();
	
	/**
	 * Each constant's name() is the literal JSON key, case included, for both the
	 * convItem/convList writers and the convString readers.
	 */
	public static enum JsonKey{
		 sLogTime,
		 sLogMessage,
		 sLogExection
	};

	/**
	 * Empty-string defaults mean a freshly built entry serializes with all three keys present.
	 */
	private String sLogTime = "";
	private String sLogMessage = "";
	private String sLogExection = "";
	
	/**
	 * A null item still produces the text "{}", because the JSON object is created before the null
	 * check.
	 */
	public static String convItemToString(ItemAppLog item){
		JSONObject jObj = new JSONObject();
		try {
			if(item != null){
				jObj.put(JsonKey.sLogTime.name(), 		item.getLogTime());
				jObj.put(JsonKey.sLogMessage.name(), 	item.getLogMessage());
				jObj.put(JsonKey.sLogExection.name(),	item.getLogExection());
			}
		} catch (JSONException e) {
			//Nothing.
		}
		return jObj.toString();
	}
	
	/**
	 * Array order follows list order, and a null list gives an empty array. Elements must be
	 * non-null: a null element raises a NullPointerException, which the JSONException catch does
	 * not handle.
	 */
	public static JSONArray convListToJSONArray(List<ItemAppLog> items){
		JSONArray jArray = new JSONArray();
		try {
			if(items != null){
				for(int i = 0; i < items.size(); i++){
					JSONObject jObj = new JSONObject();
					jObj.put(JsonKey.sLogTime.name(), 		items.get(i).getLogTime());
					jObj.put(JsonKey.sLogMessage.name(), 	items.get(i).getLogMessage());
					jObj.put(JsonKey.sLogExection.name(),	items.get(i).getLogExection());
					jArray.put(jObj);
				}
			}
		} catch (JSONException e) {
			//Nothing.
		}
		return jArray;
	}
	
	public static String convListToString(List<ItemAppLog> items){
		return convListToJSONArray(items).toString();
	}
	
	/**
	 * Returns null for null or empty text, and also for text that is not a JSON object; in that
	 * case the parse error is logged at verbose level and item stays null. Example:
	 * {"sLogMessage":null} gives an entry whose time, message and exception are all "".
	 */
	public static ItemAppLog convStringToItem(String strItem){
		ItemAppLog item 	= null;
		if(strItem == null || strItem.equalsIgnoreCase("")){
			return null;
		}
		try {
			JSONObject jObj = new JSONObject(strItem);
			
			if(jObj != null){
				item = new ItemAppLog();
				item.setLogTime(		jObj.has(JsonKey.sLogTime.name())		&& !jObj.isNull(JsonKey.sLogTime.name())			? jObj.getString(JsonKey.sLogTime.name()) : "");
				item.setLogMessage(		jObj.has(JsonKey.sLogMessage.name())	&& !jObj.isNull(JsonKey.sLogMessage.name())		? jObj.getString(JsonKey.sLogMessage.name()) : ""); 
				item.setLogExection(	jObj.has(JsonKey.sLogExection.name())	&& !jObj.isNull(JsonKey.sLogExection.name()) 	? jObj.getString(JsonKey.sLogExection.name()) : "");
			}
		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ e.getMessage());
		}
		
		return item;
	}
	
	/**
	 * Never returns null. Null, empty or non-array text gives an empty list. If element i is not
	 * an object, the loop stops without logging and only elements 0 to i-1 are returned, so an
	 * array whose second element is a number yields one entry.
	 */
	public static List<ItemAppLog> convStringToList(String strItem){
		List<ItemAppLog> items = new ArrayList<ItemAppLog>();
		if(strItem == null || strItem.equalsIgnoreCase("")){return items;}
		try {
			JSONArray jArray = new JSONArray(strItem);
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jObj = jArray.getJSONObject(i);
				ItemAppLog item 	= new ItemAppLog();
				item.setLogTime(		jObj.has(JsonKey.sLogTime.name())		&& !jObj.isNull(JsonKey.sLogTime.name())			? jObj.getString(JsonKey.sLogTime.name()) : "");
				item.setLogMessage(		jObj.has(JsonKey.sLogMessage.name())	&& !jObj.isNull(JsonKey.sLogMessage.name())		? jObj.getString(JsonKey.sLogMessage.name()) : ""); 
				item.setLogExection(	jObj.has(JsonKey.sLogExection.name())	&& !jObj.isNull(JsonKey.sLogExection.name()) 	? jObj.getString(JsonKey.sLogExection.name()) : "");
				items.add(item);
			}
		} catch (JSONException e) {}

		return items;
	}
	
	public String getLogExection() {
		return sLogExection;
	}
	public String getLogMessage() {
		return sLogMessage;
	}
	public String getLogTime() {
		return sLogTime;
	}
	public void setLogExection(String sLogExection) {
		this.sLogExection = sLogExection;
	}
	public void setLogMessage(String sLogMessage) {
		this.sLogMessage = sLogMessage;
	}
	public void setLogTime(String sLogTime) {
		this.sLogTime = sLogTime;
	}
	

}
