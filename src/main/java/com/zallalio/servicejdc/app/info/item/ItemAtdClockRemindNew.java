/*
 * Holds one clock reminder for an attendance group and converts it to and from JSON text with
 * org.json, using the JsonKey constant names as keys. Writers put all thirteen keyed fields.
 * Readers turn missing or null strings into "" and a missing timezone into 0, then copy start_time
 * into an empty workin_time and end_time into an empty workoff_time. getNormalClockReminds then
 * narrows a parsed list to reminders with no segment type that are not break or leave clocks.
 * data_id and AttendID are never touched by the JSON methods and change only through their
 * setters.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdClockRemindNew implements Serializable {
	/**
	 * Each constant's name() is the JSON key used by both writers and both readers, so renaming a
	 * constant changes the keys written and expected.
	 */
	public enum JsonKey{
		group_timezone,//群組時區
		workin_time_utc,//上班鐘 UTC 時間
		workoff_time_utc,//下班鐘 UTC 時間
		working_status,//wait or end 上班鐘打卡狀態
		off_status,//wait 下班鐘打卡狀態
		workin_time,//上班鐘打卡時間
		workoff_time,//下班鐘打卡時間
		segment_type,//start stop
		clock_type,//clock_in clock_out
		remind_time,
		start_time,
		end_time,
		message
	}
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemAtdClockRemindNew";
	
 	/**
 	 * Not part of the JSON form; only setData_id and setAttendID change these two.
 	 */
 	private int data_id;//id 
 	private int AttendID;
	
    /**
     * Readers parse it as a double and narrow it through BigDecimal to float, so 8.5 becomes 8.5f.
     * A missing or null key gives 0.
     */
    private float group_timezone = 0; //群組時區
	
	/**
	 * Stored under the workin_time_utc key rather than a key matching the field name; off_time_utc
	 * likewise maps to workoff_time_utc.
	 */
	private String working_time_utc;
	private String off_time_utc;
	private String working_status; //值為wait or end
	private String off_status; //值為wait
    /**
     * After either reader runs, an empty value is replaced by start_time, which is itself at least
     * "", so this is never null after parsing.
     */
    private String workin_time;
    private String workoff_time;
	private String segment_type;//區間設定 start end
	private String clock_type;//打卡種類 clock_in clock_out
	private String remind_time;
	private String start_time;
	private String end_time;
	private String message;
	
	/**
	 * Returns "{}" for a null item. If a put throws, the remaining keys are skipped and the object
	 * built so far is printed. A NaN group_timezone is rejected by put, and because it is the
	 * first key the result is "{}".
	 */
	public static String convItemToString(ItemAtdClockRemindNew item){
		JSONObject jsonObject = new JSONObject();
		try{
			if(item != null){
				// A null getter value makes org.json leave that key out, and the readers then
				// supply "" for it.
				jsonObject.put(JsonKey.group_timezone.name(), item.getGroup_timezone());
				jsonObject.put(JsonKey.workin_time_utc.name(), item.getWorking_time_utc());
				jsonObject.put(JsonKey.workoff_time_utc.name(), item.getOff_time_utc());
				jsonObject.put(JsonKey.working_status.name(), item.getWorking_status());
				jsonObject.put(JsonKey.off_status.name(), item.getOff_status());
				jsonObject.put(JsonKey.workin_time.name(), item.getWorkin_time());
				jsonObject.put(JsonKey.workoff_time.name(), item.getWorkoff_time());
				jsonObject.put(JsonKey.segment_type.name(), item.getSegment_type());
				jsonObject.put(JsonKey.clock_type.name(), item.getClock_type());
				jsonObject.put(JsonKey.remind_time.name(), item.getRemind_time());
				jsonObject.put(JsonKey.start_time.name(), item.getStart_time());
				jsonObject.put(JsonKey.end_time.name(), item.getEnd_time());
				jsonObject.put(JsonKey.message.name(), item.getMessage());
			}
		}catch(JSONException ex){
		}
		return jsonObject.toString();
	}
	
	/**
	 * A null list gives an empty array. A JSONException on one item, such as a NaN timezone, ends
	 * the loop. Objects already added stay in the array and the failing item is left out.
	 */
	public static JSONArray convListToJSONArray(List<ItemAtdClockRemindNew> lstItems){		
		JSONArray jsonArray = new JSONArray();		
		try{
			if(lstItems != null){
				for(int i=0; i < lstItems.size(); i++){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(JsonKey.group_timezone.name(), lstItems.get(i).getGroup_timezone());
					jsonObject.put(JsonKey.workin_time_utc.name(), lstItems.get(i).getWorking_time_utc());
					jsonObject.put(JsonKey.workoff_time_utc.name(), lstItems.get(i).getOff_time_utc());
					jsonObject.put(JsonKey.working_status.name(), lstItems.get(i).getWorking_status());
					jsonObject.put(JsonKey.off_status.name(), lstItems.get(i).getOff_status());
					jsonObject.put(JsonKey.workin_time.name(), lstItems.get(i).getWorkin_time());
					jsonObject.put(JsonKey.workoff_time.name(), lstItems.get(i).getWorkoff_time());
					jsonObject.put(JsonKey.segment_type.name(), lstItems.get(i).getSegment_type());
					jsonObject.put(JsonKey.clock_type.name(), lstItems.get(i).getClock_type());
					jsonObject.put(JsonKey.remind_time.name(), lstItems.get(i).getRemind_time());
					jsonObject.put(JsonKey.start_time.name(), lstItems.get(i).getStart_time());
					jsonObject.put(JsonKey.end_time.name(), lstItems.get(i).getEnd_time());
					jsonObject.put(JsonKey.message.name(), lstItems.get(i).getMessage());
					jsonArray.put(jsonObject);
				}
			}
		}catch(JSONException ex){						
		}		
		return jsonArray;
	}
	
	/**
	 * Delegates to convListToJSONArray, so a null list prints as "[]".
	 */
	public static String convListToString(List<ItemAtdClockRemindNew> lstItems) {
		JSONArray jsonArray = convListToJSONArray(lstItems);
		return jsonArray.toString();
	}
	
	public static ItemAtdClockRemindNew convStringToItem(String sStringJSON){
		ItemAtdClockRemindNew item = null;		
		// Null or "" returns null without parsing. Text that is not a JSON object is logged at
		// verbose level and also returns null.
		if(sStringJSON != null && !sStringJSON.equalsIgnoreCase("")) {
			try {				
				JSONObject jsonObject = new JSONObject(sStringJSON);
				item = new ItemAtdClockRemindNew();
				
				// BigDecimal.valueOf works from the double's decimal string before narrowing to
				// float. A non-numeric value such as "UTC" throws here, and the caller then gets
				// an item whose timezone is 0 and whose string fields are all null.
				item.setGroup_timezone(jsonObject.has(JsonKey.group_timezone.name()) && !jsonObject.isNull(JsonKey.group_timezone.name()) ? (BigDecimal.valueOf(jsonObject.getDouble(JsonKey.group_timezone.name())).floatValue()) : (float)0);
				item.setWorking_time_utc(jsonObject.has(JsonKey.workin_time_utc.name()) && !jsonObject.isNull(JsonKey.workin_time_utc.name()) ? jsonObject.getString(JsonKey.workin_time_utc.name()) : "");
				item.setOff_time_utc(jsonObject.has(JsonKey.workoff_time_utc.name()) && !jsonObject.isNull(JsonKey.workoff_time_utc.name()) ? jsonObject.getString(JsonKey.workoff_time_utc.name()) : "");
				item.setWorking_status(jsonObject.has(JsonKey.working_status.name()) && !jsonObject.isNull(JsonKey.working_status.name()) ? jsonObject.getString(JsonKey.working_status.name()) : "");
				item.setOff_status(jsonObject.has(JsonKey.off_status.name()) && !jsonObject.isNull(JsonKey.off_status.name()) ? jsonObject.getString(JsonKey.off_status.name()) : "");
				item.setWorkin_time(jsonObject.has(JsonKey.workin_time.name()) && !jsonObject.isNull(JsonKey.workin_time.name()) ? jsonObject.getString(JsonKey.workin_time.name()) : "");
				item.setWorkoff_time(jsonObject.has(JsonKey.workoff_time.name()) && !jsonObject.isNull(JsonKey.workoff_time.name()) ? jsonObject.getString(JsonKey.workoff_time.name()) : "");
				item.setSegment_type(jsonObject.has(JsonKey.segment_type.name()) && !jsonObject.isNull(JsonKey.segment_type.name()) ? jsonObject.getString(JsonKey.segment_type.name()) : "");
				item.setClock_type(jsonObject.has(JsonKey.clock_type.name()) && !jsonObject.isNull(JsonKey.clock_type.name()) ? jsonObject.getString(JsonKey.clock_type.name()) : "");
				item.setRemind_time(jsonObject.has(JsonKey.remind_time.name()) && !jsonObject.isNull(JsonKey.remind_time.name()) ? jsonObject.getString(JsonKey.remind_time.name()) : "");
				item.setStart_time(jsonObject.has(JsonKey.start_time.name()) && !jsonObject.isNull(JsonKey.start_time.name()) ? jsonObject.getString(JsonKey.start_time.name()) : "");
				item.setEnd_time(jsonObject.has(JsonKey.end_time.name()) && !jsonObject.isNull(JsonKey.end_time.name()) ? jsonObject.getString(JsonKey.end_time.name()) : "");			
				item.setMessage(jsonObject.has(JsonKey.message.name()) && !jsonObject.isNull(JsonKey.message.name()) ? jsonObject.getString(JsonKey.message.name()) : "");
								
				// Runs only after every field is read, so an explicit workin_time wins. For
				// example, {"start_time":"09:00"} yields workin_time "09:00", while
				// {"workin_time":"08:30","start_time":"09:00"} keeps "08:30".
				if(isEmpty(item.getWorkin_time())) item.setWorkin_time(item.getStart_time());
				if(isEmpty(item.getWorkoff_time())) item.setWorkoff_time(item.getEnd_time());
				
			}catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}
		return item;
	}
	
	/**
	 * Null or "" gives an empty list. Parsing stops at the first failing element and keeps the
	 * earlier items without logging. Each kept item gets the same defaults and start/end fallbacks
	 * as convStringToItem.
	 */
	public static List<ItemAtdClockRemindNew> convStringToList(String sStringJSON){
		List<ItemAtdClockRemindNew> lstItems = new ArrayList<ItemAtdClockRemindNew>();
		ItemAtdClockRemindNew item = null;
		
		if(sStringJSON != null && !sStringJSON.equalsIgnoreCase("")){
			try{
				JSONArray jsonArray = new JSONArray(sStringJSON);
				for(int i = 0; i <jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					item = new ItemAtdClockRemindNew();
	
					item.setGroup_timezone(jsonObject.has(JsonKey.group_timezone.name()) && !jsonObject.isNull(JsonKey.group_timezone.name()) ? (BigDecimal.valueOf(jsonObject.getDouble(JsonKey.group_timezone.name())).floatValue()) : (float)0);
					item.setWorking_time_utc(jsonObject.has(JsonKey.workin_time_utc.name()) && !jsonObject.isNull(JsonKey.workin_time_utc.name()) ? jsonObject.getString(JsonKey.workin_time_utc.name()) : "");
					item.setOff_time_utc(jsonObject.has(JsonKey.workoff_time_utc.name()) && !jsonObject.isNull(JsonKey.workoff_time_utc.name()) ? jsonObject.getString(JsonKey.workoff_time_utc.name()) : "");
					item.setWorking_status(jsonObject.has(JsonKey.working_status.name()) && !jsonObject.isNull(JsonKey.working_status.name()) ? jsonObject.getString(JsonKey.working_status.name()) : "");
					item.setOff_status(jsonObject.has(JsonKey.off_status.name()) && !jsonObject.isNull(JsonKey.off_status.name()) ? jsonObject.getString(JsonKey.off_status.name()) : "");
					item.setWorkin_time(jsonObject.has(JsonKey.workin_time.name()) && !jsonObject.isNull(JsonKey.workin_time.name()) ? jsonObject.getString(JsonKey.workin_time.name()) : "");
					item.setWorkoff_time(jsonObject.has(JsonKey.workoff_time.name()) && !jsonObject.isNull(JsonKey.workoff_time.name()) ? jsonObject.getString(JsonKey.workoff_time.name()) : "");
					item.setSegment_type(jsonObject.has(JsonKey.segment_type.name()) && !jsonObject.isNull(JsonKey.segment_type.name()) ? jsonObject.getString(JsonKey.segment_type.name()) : "");
					item.setClock_type(jsonObject.has(JsonKey.clock_type.name()) && !jsonObject.isNull(JsonKey.clock_type.name()) ? jsonObject.getString(JsonKey.clock_type.name()) : "");
					item.setRemind_time(jsonObject.has(JsonKey.remind_time.name()) && !jsonObject.isNull(JsonKey.remind_time.name()) ? jsonObject.getString(JsonKey.remind_time.name()) : "");
					item.setStart_time(jsonObject.has(JsonKey.start_time.name()) && !jsonObject.isNull(JsonKey.start_time.name()) ? jsonObject.getString(JsonKey.start_time.name()) : "");
					item.setEnd_time(jsonObject.has(JsonKey.end_time.name()) && !jsonObject.isNull(JsonKey.end_time.name()) ? jsonObject.getString(JsonKey.end_time.name()) : "");			
					item.setMessage(jsonObject.has(JsonKey.message.name()) && !jsonObject.isNull(JsonKey.message.name()) ? jsonObject.getString(JsonKey.message.name()) : "");
					
					// The same fallback as in convStringToItem: an empty workin_time or
					// workoff_time takes start_time or end_time, and a value present in the JSON
					// is kept.
					if(isEmpty(item.getWorkin_time())) item.setWorkin_time(item.getStart_time());
					if(isEmpty(item.getWorkoff_time())) item.setWorkoff_time(item.getEnd_time());
					
					lstItems.add(item);
				}
			}catch (JSONException ex) {
							
			}
		}
		return lstItems;
	}
	
	/**
	 * Null input returns null; otherwise a new list is built and null elements are skipped. A
	 * reminder stays only if segment_type is null or "" and clock_type, compared ignoring case, is
	 * none of break_start, break_end, leave_start or leave_end; a null clock_type passes. For
	 * example, segment_type "" with clock_type "clock_in" is kept, "BREAK_END" is dropped, and any
	 * reminder with segment_type "start" is dropped.
	 */
	public static List<ItemAtdClockRemindNew> getNormalClockReminds(List<ItemAtdClockRemindNew> clockReminds){
		if (clockReminds == null) return null;
		
		List<ItemAtdClockRemindNew> outerList = new ArrayList<ItemAtdClockRemindNew>();
		for (ItemAtdClockRemindNew remind : clockReminds) {
			if(remind != null) {
				if(isEmpty(remind.getSegment_type())
				&& !"break_start".equalsIgnoreCase(remind.getClock_type())
				&& !"break_end".equalsIgnoreCase(remind.getClock_type())
				&& !"leave_start".equalsIgnoreCase(remind.getClock_type())
				&& !"leave_end".equalsIgnoreCase(remind.getClock_type())){
					outerList.add(remind);
				}
			}
		}
		return outerList;
	}

	/**
	 * Whitespace counts as content, so " " is not empty: it blocks the start/end fallback and
	 * excludes a reminder from getNormalClockReminds.
	 */
	private static boolean isEmpty(String value) {
		boolean result = false;
		if(value == null || value.length() == 0) result = true;
		return result;
	}
	
	public int getAttendID() {
		return AttendID;
	}
	public String getClock_type() {
		return clock_type;
	}
	public int getData_id() {
		return data_id;
	}
	public String getEnd_time() {
		return end_time;
	}
	public float getGroup_timezone() {
		return group_timezone;
	}
	public String getMessage() {
		return message;
	}
	public String getOff_status() {
		return off_status;
	}
	public String getOff_time_utc() {
		return off_time_utc;
	}
	public String getRemind_time() {
		return remind_time;
	}
	public String getSegment_type() {
		return segment_type;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getWorkin_time() {
		return workin_time;
	}
	public String getWorking_status() {
		return working_status;
	}
	public String getWorking_time_utc() {
		return working_time_utc;
	}
	public String getWorkoff_time() {
		return workoff_time;
	}
	public void setAttendID(int attendID) {
		AttendID = attendID;
	}
	public void setClock_type(String clock_type) {
		this.clock_type = clock_type;
	}
	public void setData_id(int data_id) {
		this.data_id = data_id;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public void setGroup_timezone(float group_timezone) {
		this.group_timezone = group_timezone;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setOff_status(String off_status) {
		this.off_status = off_status;
	}
	public void setOff_time_utc(String off_time_utc) {
		this.off_time_utc = off_time_utc;
	}
	public void setRemind_time(String remind_time) {
		this.remind_time = remind_time;
	}
	public void setSegment_type(String segment_type) {
		this.segment_type = segment_type;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public void setWorkin_time(String workin_time) {
		this.workin_time = workin_time;
	}
	public void setWorking_status(String working_status) {
		this.working_status = working_status;
	}
	public void setWorking_time_utc(String working_time_utc) {
		this.working_time_utc = working_time_utc;
	}
	public void setWorkoff_time(String workoff_time) {
		this.workoff_time = workoff_time;
	}
}
