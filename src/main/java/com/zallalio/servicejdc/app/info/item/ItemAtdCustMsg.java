/*
 * Carries a custom message as a type string plus alert text and converts it to and from JSON text
 * with org.json under the keys msg_type and alert_msg. emCustMsgType maps a type string to one of
 * four constants and falls back to none. The item keeps msg_type as the raw string and does not
 * check it against the enum. Readers turn missing or null keys into "" and never throw a
 * JSONException out.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdCustMsg implements Serializable {
	
	public enum JsonKey{
		msg_type, 
		alert_msg
	}
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemAtdCustMsg";
	
	public enum emCustMsgType{
		clock_in("clock_in", 0),
		clock_out("clock_out", 1),
		apply_desc("apply_desc", 2),
		none("none", 99);
		
		private String sMsg_type = "";
		private int iIndex = 0;
		
		private emCustMsgType(String sMsg_type, int iIndex){
			this.sMsg_type = sMsg_type;
			this.iIndex = iIndex;
		}
		
		/**
		 * Case-insensitive linear search over values(). "CLOCK_OUT" gives clock_out, and null or
		 * an unknown string such as "late" falls through to none.
		 */
		public static emCustMsgType getCustMsgType(String sMsg_type){
			for(emCustMsgType emCustMsgType : emCustMsgType.values()){
				if(emCustMsgType.getMsg_type().equalsIgnoreCase(sMsg_type)) return emCustMsgType;
			}
			return emCustMsgType.none;
		}

		public String getMsg_type() {
			return sMsg_type;
		}

		/**
		 * Changes the lookup string on a shared enum constant, so every later getCustMsgType call
		 * in the process matches against the new value.
		 */
		public void setMsg_type(String sMsg_type) {
			this.sMsg_type = sMsg_type;
		}
	}
	
	/**
	 * Raw type text as received; pass it to emCustMsgType.getCustMsgType to classify it.
	 */
	private String msg_type;
	private String alert_msg;
	
	public ItemAtdCustMsg()
	{
		
	}
	
	/**
	 * Returns "{}" for a null item, and org.json leaves out any field whose value is null.
	 */
	public static String convItemToString(ItemAtdCustMsg item){
		JSONObject jsonObject = new JSONObject();
		try{
			if(item != null){
				jsonObject.put(JsonKey.msg_type.name(), item.getMsg_type());
				jsonObject.put(JsonKey.alert_msg.name(), item.getAlert_msg());
			}
		}catch(JSONException ex){			
		}
		return jsonObject.toString();
	} 
	
	/**
	 * A null list gives an empty array; otherwise one object per element, in list order, each with
	 * both keys.
	 */
	public static JSONArray convListToJSONArray(List<ItemAtdCustMsg> lstItems){		
		JSONArray jsonArray = new JSONArray();
		try{
			if(lstItems != null){
				for(int i=0; i < lstItems.size(); i++){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(JsonKey.msg_type.name(), lstItems.get(i).getMsg_type());
					jsonObject.put(JsonKey.alert_msg.name(), lstItems.get(i).getAlert_msg());
					jsonArray.put(jsonObject);
				}
			}
		}catch(JSONException ex){						
		}		
		return jsonArray;
	}
	
	public static String convListToString(List<ItemAtdCustMsg> lstItems) {
		JSONArray jsonArray = convListToJSONArray(lstItems);
		return jsonArray.toString();
	}
	
	public static ItemAtdCustMsg convStringToItem(String sStringJSON){
		ItemAtdCustMsg item = null;		
		// Null or "" returns null. Text that is not a JSON object is logged at verbose level and
		// also returns null.
		if(sStringJSON != null && !sStringJSON.equalsIgnoreCase("")) {
			try {				
				JSONObject jsonObject = new JSONObject(sStringJSON);
				item = new ItemAtdCustMsg();
				
				item.setMsg_type(jsonObject.has(JsonKey.msg_type.name()) && !jsonObject.isNull(JsonKey.msg_type.name()) ? jsonObject.getString(JsonKey.msg_type.name()) : "");
				item.setAlert_msg(jsonObject.has(JsonKey.alert_msg.name()) && !jsonObject.isNull(JsonKey.alert_msg.name()) ? jsonObject.getString(JsonKey.alert_msg.name()) : "");
			}catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}
		return item;
	}
	
	public static List<ItemAtdCustMsg> convStringToList(String sStringJSON){
		List<ItemAtdCustMsg> lstItems = new ArrayList<ItemAtdCustMsg>();
		ItemAtdCustMsg item = null;
		
		// Stops at the first element that is not an object and keeps earlier items, with no log.
		// For example, [{"msg_type":"clock_in"},"x"] yields one item whose alert_msg is "".
		if(sStringJSON != null && !sStringJSON.equalsIgnoreCase("")){
			try{
				JSONArray jsonArray = new JSONArray(sStringJSON);
				for(int i = 0; i <jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					item = new ItemAtdCustMsg();
	
					item.setMsg_type(jsonObject.has(JsonKey.msg_type.name()) && !jsonObject.isNull(JsonKey.msg_type.name()) ? jsonObject.getString(JsonKey.msg_type.name()) : "");
					item.setAlert_msg(jsonObject.has(JsonKey.alert_msg.name()) && !jsonObject.isNull(JsonKey.alert_msg.name()) ? jsonObject.getString(JsonKey.alert_msg.name()) : "");
					lstItems.add(item);
				}
			}catch (JSONException ex) {
							
			}
		}
		return lstItems;
	}
	
	//start getter -----------------------------------------------------------
	
	public String getAlert_msg() {
		return alert_msg;
	}

	public String getMsg_type() {
		return msg_type;
	}
	
	//end getter -----------------------------------------------------------
	//start setter -----------------------------------------------------------

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	//end setter -----------------------------------------------------------

}
