/*
 * Converts push messages of four string fields (uuid, type, message text, receive time) to and
 * from JSON text, either as a single object or as an array for a list. Both directions use the
 * enum constant names as keys, so what the writers produce, the readers accept. Serialization
 * swallows JSONException and returns the partial result. Deserialization turns absent or JSON-null
 * keys into empty strings.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppPushMessage implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemAppPushMessage.class.getSimpleName();
	
	/**
	 * These lower-case names are the exact JSON keys. Changing a constant renames that key in both
	 * written and parsed JSON.
	 */
	public static enum JsonKey{
		 uuid,
		 type,
		 message,
		 receive_dt
	};
	
	/**
	 * Empty-string defaults keep every getter non-null until a setter is passed null.
	 */
	private String strUuid 		= "";
	private String strType 		= "";
	private String strMessage 	= "";
	private String strReceive_dt= "";
	
	/**
	 * A null item yields the text "{}" rather than null.
	 */
	public static String convItemToString(ItemAppPushMessage item){
		JSONObject jObj = new JSONObject();
		try {
			if(item != null){
				jObj.put(JsonKey.uuid.name(), 			item.getUuid());
				jObj.put(JsonKey.type.name(), 			item.getType());
				jObj.put(JsonKey.message.name(), 		item.getMessage());
				jObj.put(JsonKey.receive_dt.name(), 	item.getReceive_dt());
			}
		} catch (JSONException e) {
			//Nothing.
		}
		return jObj.toString();
	}
	
	/**
	 * Array order follows list order, and a null list gives an empty array. A null element causes
	 * a NullPointerException that the JSONException catch does not cover.
	 */
	public static JSONArray convListToJSONArray(List<ItemAppPushMessage> items){
		JSONArray jArray = new JSONArray();
		try {
			if(items != null){
				for(int i = 0; i < items.size(); i++){
					JSONObject jObj = new JSONObject();
					jObj.put(JsonKey.uuid.name(), 			items.get(i).getUuid());
					jObj.put(JsonKey.type.name(), 			items.get(i).getType());
					jObj.put(JsonKey.message.name(), 		items.get(i).getMessage());
					jObj.put(JsonKey.receive_dt.name(), 	items.get(i).getReceive_dt());
					jArray.put(jObj);
				}
			}
		} catch (JSONException e) {
			//Nothing.
		}
		return jArray;
	}
	
	/**
	 * A null or empty list gives the text "[]".
	 */
	public static String convListToString(List<ItemAppPushMessage> items){
		return convListToJSONArray(items).toString();
	}
	
	/**
	 * Returns null for null or empty input, and for text that does not parse as a JSON object; a
	 * parse error is logged at verbose level. Example: {"uuid":"a1","type":null} gives uuid "a1",
	 * with type, message and receive_dt all "".
	 */
	public static ItemAppPushMessage convStringToItem(String strItem){
		ItemAppPushMessage item 	= null;
		if(strItem == null || strItem.equalsIgnoreCase("")){
			return null;
		}
		try {
			JSONObject jObj = new JSONObject(strItem);
			
			if(jObj != null){
				item = new ItemAppPushMessage();
				item.setUuid(		jObj.has(JsonKey.uuid.name())			&& !jObj.isNull(JsonKey.uuid.name())			? jObj.getString(JsonKey.uuid.name()) : ""); 
				item.setType(		jObj.has(JsonKey.type.name())			&& !jObj.isNull(JsonKey.type.name())			? jObj.getString(JsonKey.type.name()) : "");
				item.setMessage(	jObj.has(JsonKey.message.name())		&& !jObj.isNull(JsonKey.message.name())			? jObj.getString(JsonKey.message.name()) : ""); 
				item.setReceive_dt(	jObj.has(JsonKey.receive_dt.name())		&& !jObj.isNull(JsonKey.receive_dt.name()) 		? jObj.getString(JsonKey.receive_dt.name()) : "");
			}
		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ e.getMessage());
		}
		
		return item;
	}
	
	/**
	 * Always returns a list. Text that is not a JSON array gives an empty list. If element i is
	 * not an object, the loop ends without logging and only elements 0 to i-1 are kept.
	 */
	public static List<ItemAppPushMessage> convStringToList(String strItem){
		List<ItemAppPushMessage> items = new ArrayList<ItemAppPushMessage>();
		if(strItem == null || strItem.equalsIgnoreCase("")){return items;}
		try {
			JSONArray jArray = new JSONArray(strItem);
			for(int i = 0; i < jArray.length(); i++){
				JSONObject jObj = jArray.getJSONObject(i);
				ItemAppPushMessage item 	= new ItemAppPushMessage();
				item.setUuid(		jObj.has(JsonKey.uuid.name())			&& !jObj.isNull(JsonKey.uuid.name())			? jObj.getString(JsonKey.uuid.name()) : ""); 
				item.setType(		jObj.has(JsonKey.type.name())			&& !jObj.isNull(JsonKey.type.name())			? jObj.getString(JsonKey.type.name()) : "");
				item.setMessage(	jObj.has(JsonKey.message.name())		&& !jObj.isNull(JsonKey.message.name())			? jObj.getString(JsonKey.message.name()) : ""); 
				item.setReceive_dt(	jObj.has(JsonKey.receive_dt.name())		&& !jObj.isNull(JsonKey.receive_dt.name()) 		? jObj.getString(JsonKey.receive_dt.name()) : "");
				items.add(item);
			}
		} catch (JSONException e) {}

		return items;
	}

	public String getMessage() {
		return strMessage;
	}
	public String getReceive_dt() {
		return strReceive_dt;
	}
	public String getType() {
		return strType;
	}
	public String getUuid() {
		return strUuid;
	}
	public void setMessage(String strMessage) {
		this.strMessage = strMessage;
	}
	public void setReceive_dt(String strReceive_dt) {
		this.strReceive_dt = strReceive_dt;
	}
	public void setType(String strType) {
		this.strType = strType;
	}
	public void setUuid(String strUuid) {
		this.strUuid = strUuid;
	}


}
