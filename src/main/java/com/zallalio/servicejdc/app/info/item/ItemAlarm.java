/*
 * Holds one alarm record of an integer id and three strings, and converts single records or lists
 * to and from JSON text keyed by the JsonKey constant names. Encoding writes whatever the getters
 * return. Decoding builds fresh objects and fills each missing or JSON-null key with a default, so
 * callers pass the AlarmStatus whose name becomes the status when none is stored. isAlarmClose
 * sorts a stored status string against three AlarmStatus names.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class ItemAlarm implements Serializable{
	private static final String TAG = "ItemAlarm";
	private static final long serialVersionUID = 1L;
	/**
	 * Constant names double as the JSON keys, so renaming one changes the text format and stops
	 * older text from decoding that field.
	 */
	public enum JsonKey { am_id, am_job_sn, am_job_time, am_status }

	public enum AlarmStatus { Wait, Set, Close, Delete, Remove }

	private int    intAmID;
	private String strAmJobSn;
	private String strAmJobTime;
	private String strAmStatus;

	public ItemAlarm() { }

	/**
	 * A null item gives "{}". The string fields start null and org.json drops a key put with null,
	 * so a fresh ItemAlarm encodes as {"am_id":0}.
	 */
	public static String convItemToString(ItemAlarm item) {
		JSONObject jo = new JSONObject();
		try {			
			if (item != null) {
					jo.put(JsonKey.am_id.name(), 		item.getAmID());
					jo.put(JsonKey.am_job_sn.name(), 	item.getAmJobSn());
					jo.put(JsonKey.am_job_time.name(), 	item.getAmJobTime());
					jo.put(JsonKey.am_status.name(), 	item.getAmStatus());
			}					
		} catch (JSONException e) {
		} 
		return jo.toString();
	}
	
	/**
	 * A null list gives "[]"; each element becomes one object with the same four keys as
	 * convItemToString, in list order.
	 */
	public static String convListToString(List<ItemAlarm> list){
		JSONArray jsonAry = new JSONArray();
		try {
			 if (list != null) {
				 for (int i=0; i < list.size(); i++) {					 	
					 JSONObject jo = new JSONObject();
						jo.put(JsonKey.am_id.name(), 		list.get(i).getAmID());
						jo.put(JsonKey.am_job_sn.name(), 	list.get(i).getAmJobSn());
						jo.put(JsonKey.am_job_time.name(), 	list.get(i).getAmJobTime());
						jo.put(JsonKey.am_status.name(), 	list.get(i).getAmStatus());
					 jsonAry.put(jo);
				 }
			}					
		} catch (JSONException e) {
		}
		
		return jsonAry.toString();
		
	}
	
	/**
	 * Returns null for null or empty text, or for text that is not a JSON object. If a field fails
	 * to read after parsing, the error is logged and the item comes back holding only the fields
	 * set before it.
	 */
	public static ItemAlarm convStringToItem(String szJson, AlarmStatus e) {
		ItemAlarm item = null;
		if ((szJson != null) && (!szJson.equalsIgnoreCase(""))) {
			try {
				JSONObject jo = new JSONObject(szJson);
			
				item = new ItemAlarm();
						// Example: {"am_id":5} decodes to id 5, job sn "", job time "" and status
						// e.name(), such as "Wait" for AlarmStatus.Wait.
						item.setAmID(		jo.has(JsonKey.am_id.name()) && !jo.isNull(JsonKey.am_id.name()) ? 								  
										    jo.getInt(JsonKey.am_id.name()) : -1);
	
						item.setAmJobSn(	jo.has(JsonKey.am_job_sn.name()) && !jo.isNull(JsonKey.am_job_sn.name()) ? 								  
										    jo.getString(JsonKey.am_job_sn.name()) : "");    			
	
						item.setAmJobTime(	jo.has(JsonKey.am_job_time.name()) && !jo.isNull(JsonKey.am_job_time.name()) ? 
		 				  				    jo.getString(JsonKey.am_job_time.name()) : "");
	
						item.setAmStatus(	jo.has(JsonKey.am_status.name()) && !jo.isNull(JsonKey.am_status.name()) ? 
			 				  			    jo.getString(JsonKey.am_status.name()) : e.name());
				
			} catch (JSONException e1) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e1.getMessage());
			}
		}
		return item;
	}

	/**
	 * Never returns null; null or empty text gives an empty list. An error stops the loop
	 * silently, so the list keeps what was decoded before it: a non-object third element leaves
	 * two items.
	 */
	public static List<ItemAlarm> convStringToList(String szJson, AlarmStatus e) {
		List<ItemAlarm> list = new ArrayList<ItemAlarm>();		
		if ((szJson != null) && (!szJson.equalsIgnoreCase(""))){
			try {
				JSONArray jsonAry = new JSONArray(szJson);
				for (int i=0; i<jsonAry.length();i++) {
					JSONObject jo = jsonAry.getJSONObject(i);
				
					ItemAlarm item = new ItemAlarm();
							item.setAmID(		jo.has(JsonKey.am_id.name()) && !jo.isNull(JsonKey.am_id.name()) ? 								  
								    			jo.getInt(JsonKey.am_id.name()) : -1);
							item.setAmJobSn(	jo.has(JsonKey.am_job_sn.name()) && !jo.isNull(JsonKey.am_job_sn.name()) ? 								  
								    			jo.getString(JsonKey.am_job_sn.name()) : "");
							item.setAmJobTime(	jo.has(JsonKey.am_job_time.name()) && !jo.isNull(JsonKey.am_job_time.name()) ? 
	 				  							jo.getString(JsonKey.am_job_time.name()) : "");							
							item.setAmStatus(	jo.has(JsonKey.am_status.name()) && !jo.isNull(JsonKey.am_status.name()) ? 
				 				  				jo.getString(JsonKey.am_status.name()) : e.name());
					list.add(item);
				}
			} catch (JSONException e1) {
			}		
		}		
		return list;
	}
	
	public enum AlarmNotificationParam { msg_id, msg_title, msg_subject, job_sn, alarm_tiemstamp }
	
	/**
	 * True when szState matches Close, Delete or Remove as compared by
	 * AppUtility.isStringEqualsIgnoreCase; Wait and Set give false.
	 */
	public static boolean isAlarmClose(String szState) {
		return (AppUtility.isStringEqualsIgnoreCase(szState, AlarmStatus.Close.name())  ||
				AppUtility.isStringEqualsIgnoreCase(szState, AlarmStatus.Delete.name()) || 
				AppUtility.isStringEqualsIgnoreCase(szState, AlarmStatus.Remove.name()));		
	}


	
	public int getAmID() {
		return intAmID;
	}

	public String getAmJobSn() {
		return strAmJobSn;
	}

	public String getAmJobTime() {
		return strAmJobTime;
	}

	public String getAmStatus() {
		return strAmStatus;
	}

	public void setAmID(int intAmID) {
		this.intAmID = intAmID;
	}

	public void setAmJobSn(String strAmJobSn) {
		this.strAmJobSn = strAmJobSn;
	}

	public void setAmJobTime(String strAmJobTime) {
		this.strAmJobTime = strAmJobTime;
	}

	public void setAmStatus(String strAmStatus) {
		this.strAmStatus = strAmStatus;
	}
	
	
}
