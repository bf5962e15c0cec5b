/*
 * Holds one attendance group's schedule for a single working date, along with app-side flags, and
 * converts it to and from JSON text with org.json. On the way out, convItemToString and
 * convListToJSONArray write every field under the name of a JsonKey constant. Nested lists are
 * handed to the converters of ItemAtdGroupResetTime, ItemAtdEmpLeaveNew and DateObject. On the way
 * in, convStringToItem and convStringToList read each key back and fall back to a default when the
 * key is missing or null. The writers and readers share only the JsonKey names, so a field must be
 * handled in all four methods to survive a round trip.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.DateObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable data holder whose static methods do all JSON conversion; instances carry no JSON
 * state of their own.
 */
public class ItemAtdGroupCurrentScheduleNew implements Serializable {
	private static final String TAG = "ItemAtdGroupCurrentScheduleNew";
	/**
	 * Fixed serial version for Java serialization; changing it makes instances serialized under
	 * the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each constant's name() is used verbatim as a JSON key, so renaming or respelling a constant
	 * (for example workin_time) changes the key written and read, and stored text under the old
	 * key is then read back as the default.
	 */
	public enum JsonKey {
		group_sn,is_offday,holiday_type_sn,loc_sn,loc_name,working_date,workin_time,workoff_time,
		work_sn,checkin_time,checkoff_time,rule_sn,class_id,class_sn,class_type,class_name,
		
		rest_time,rest_mode,rest_count_limit,
		rest_minutes,
		
		app_flag_workin_time_change_type,app_flag_workoff_time_change_type,app_flag_emp_leave,app_flag_index,
		app_flag_is_today_schedule_cancel,app_flag_is_apply_crossday_for_workoff,app_flag_lst_merge_emp_rest,
		
		app_flag_is_workoff_time_change_by_emp,
    	}
	
	private int group_sn;				//int 群組sn
	private String is_offday;			//char 是否休假日
	private String holiday_type_sn;		//varchar 休假類別sn
	private String loc_sn;				//chr 地點sn
	private String loc_name;			//nvChr 地點名稱
	private String working_date;		//chr 日期
	private String workin_time;			//char 上班時間
	private String workoff_time;		//char 下班時間
	private int work_sn;				//int 當日作息sn
	private String checkin_time;		//char 上班刷卡時間
	private String checkoff_time;		//char 下班刷卡時間
	private String rule_sn;				//char 當日作息內包含的規則
	private int class_id;				//int class_id
	private int class_sn;				//int class_sn
	private String class_type;			//char class_type
	private String class_name;			//nvchar class_name
	
	/**
	 * Written under the rest_time key through getResetIime_List; stays null until a setter or a
	 * parser fills it.
	 */
	private List<ItemAtdGroupResetTime> lstRest_time;
	/**
	 * The parsers set this to "F" when rest_mode is missing or null, unlike the other string
	 * fields, which default to "".
	 */
	private String rest_mode;
	/**
	 * Both counts read back as 0 when their key is missing or null.
	 */
	private int rest_count_limit;
	private int rest_minutes;
	
	private String app_flag_workin_time_change_type;
	private String app_flag_workoff_time_change_type;
	/**
	 * Starts null; only setAppEmp_leave or a parser replaces it, and the parsers pass whatever
	 * ItemAtdEmpLeaveNew.convStringToList returns.
	 */
	private List<ItemAtdEmpLeaveNew> app_flag_emp_leave;
	private int app_flag_index;
	private boolean app_flag_is_today_schedule_cancel;
	private boolean app_flag_is_apply_crossday_for_workoff;
	/**
	 * The only list field given a non-null initial value, but both parsers overwrite it with the
	 * result of DateObject.convStringToList, so it is not guaranteed non-null after parsing.
	 */
	private List<DateObject> app_flag_lst_merge_emp_rest=new ArrayList<DateObject>();
	private boolean app_flag_is_workoff_time_change_by_emp;
	
	/**
	 * Builds one JSONObject from the item and returns its text. A null item gives the text of an
	 * empty object, "{}". A JSONException is swallowed, so any keys put before the failure are
	 * still returned.
	 */
	public static String convItemToString(ItemAtdGroupCurrentScheduleNew iagcsn){
		String result_string = "";
		JSONObject jsonObject = new JSONObject();
		if (iagcsn!=null) {
			try {
				// In org.json, putting a null value removes the key rather than storing null. A
				// String field that is null is therefore left out, and the readers turn it into ""
				// (or "F" for rest_mode).
				jsonObject.put(JsonKey.work_sn.name(), iagcsn.getWork_sn());
				jsonObject.put(JsonKey.group_sn.name(), iagcsn.getGroup_sn());
				jsonObject.put(JsonKey.is_offday.name(), iagcsn.getIs_offday());
				jsonObject.put(JsonKey.holiday_type_sn.name(), iagcsn.getHoliday_type_sn());
				jsonObject.put(JsonKey.loc_sn.name(), iagcsn.getLoc_sn());
				jsonObject.put(JsonKey.loc_name.name(), iagcsn.getLoc_name());
				jsonObject.put(JsonKey.working_date.name(), iagcsn.getWorking_date());
				jsonObject.put(JsonKey.workin_time.name(), iagcsn.getWorkin_time());
				jsonObject.put(JsonKey.workoff_time.name(), iagcsn.getWorkoff_time());
				jsonObject.put(JsonKey.checkin_time.name(), iagcsn.getCheckin_time());
				jsonObject.put(JsonKey.checkoff_time.name(), iagcsn.getCheckoff_time());
				jsonObject.put(JsonKey.rule_sn.name(), iagcsn.getRule_sn());
				
				jsonObject.put(JsonKey.class_id.name(), iagcsn.getClass_id());
				jsonObject.put(JsonKey.class_sn.name(), iagcsn.getClass_sn());
				jsonObject.put(JsonKey.class_type.name(), iagcsn.getClass_type());
				jsonObject.put(JsonKey.class_name.name(), iagcsn.getClass_name());
				
				// The rest-time list is stored as a nested JSON array built by
				// ItemAtdGroupResetTime, not as a string.
				jsonObject.put(JsonKey.rest_time.name(), ItemAtdGroupResetTime.convListToJSONArray(iagcsn.getResetIime_List()));
				jsonObject.put(JsonKey.rest_mode.name(), iagcsn.getRest_mode());
				jsonObject.put(JsonKey.rest_count_limit.name(), iagcsn.getRest_count_limit());
				jsonObject.put(JsonKey.rest_minutes.name(), iagcsn.getRest_minutes());
				
				jsonObject.put(JsonKey.app_flag_workin_time_change_type.name(), iagcsn.getApp_flag_workin_time_change_type());
				jsonObject.put(JsonKey.app_flag_workoff_time_change_type.name(), iagcsn.getApp_flag_workoff_time_change_type());
				// Leave entries are likewise stored as a nested array from ItemAtdEmpLeaveNew's
				// converter.
				jsonObject.put(JsonKey.app_flag_emp_leave.name(), ItemAtdEmpLeaveNew.convListToJSONArray(iagcsn.getAppEmp_leave()));
				jsonObject.put(JsonKey.app_flag_index.name(), iagcsn.getApp_flag_index());
				jsonObject.put(JsonKey.app_flag_is_today_schedule_cancel.name(), iagcsn.getApp_flag_is_today_schedule_cancel());
				jsonObject.put(JsonKey.app_flag_is_apply_crossday_for_workoff.name(), iagcsn.getApp_flag_is_apply_crossday_for_workoff());
				// Unlike the two lists above, the merge-rest list is stored as a single string
				// value from DateObject.convListToString; the readers fetch it with getString and
				// hand it back to DateObject.convStringToList.
				jsonObject.put(JsonKey.app_flag_lst_merge_emp_rest.name(), DateObject.convListToString(iagcsn.getApp_flag_lst_merge_emp_rest()));

				// This key sits outside the earlier groups but must still be matched by the
				// readers, which read it as a boolean defaulting to false.
				jsonObject.put(JsonKey.app_flag_is_workoff_time_change_by_emp.name(), iagcsn.getApp_flag_is_workoff_time_change_by_emp());
			} catch (JSONException e) {
			}
		}
		
		// Reached for null and non-null items alike, so the method never returns null.
		result_string = jsonObject.toString();
		
		return result_string;
	}
	
	/**
	 * Builds a JSON array with one object per list element, in list order and with the same keys
	 * as convItemToString. A null list yields an empty array. Elements must be non-null, because
	 * only JSONException is caught here.
	 */
	public static JSONArray convListToJSONArray(List<ItemAtdGroupCurrentScheduleNew> iagcsnList){
		JSONArray jsonArray = new JSONArray();
		
		if (iagcsnList!=null) {
			// The try wraps the whole loop, so a JSONException on element k ends the loop; the
			// array then holds elements 0 to k-1, and element k is dropped because it is only
			// appended after all its puts.
			try {
				for(int i=0;i<iagcsnList.size();i++){
					JSONObject jsonObject = new JSONObject();
					// This key list duplicates convItemToString; a field added to one and not the
					// other makes the single and list forms disagree.
					jsonObject.put(JsonKey.work_sn.name(), iagcsnList.get(i).getWork_sn());
					jsonObject.put(JsonKey.group_sn.name(), iagcsnList.get(i).getGroup_sn());
					jsonObject.put(JsonKey.is_offday.name(), iagcsnList.get(i).getIs_offday());
					jsonObject.put(JsonKey.holiday_type_sn.name(), iagcsnList.get(i).getHoliday_type_sn());
					jsonObject.put(JsonKey.loc_sn.name(), iagcsnList.get(i).getLoc_sn());
					jsonObject.put(JsonKey.loc_name.name(), iagcsnList.get(i).getLoc_name());
					jsonObject.put(JsonKey.working_date.name(), iagcsnList.get(i).getWorking_date());
					jsonObject.put(JsonKey.workin_time.name(), iagcsnList.get(i).getWorkin_time());
					jsonObject.put(JsonKey.workoff_time.name(), iagcsnList.get(i).getWorkoff_time());
					jsonObject.put(JsonKey.checkin_time.name(), iagcsnList.get(i).getCheckin_time());
					jsonObject.put(JsonKey.checkoff_time.name(), iagcsnList.get(i).getCheckoff_time());
					jsonObject.put(JsonKey.rule_sn.name(), iagcsnList.get(i).getRule_sn());
							
					jsonObject.put(JsonKey.class_id.name(), iagcsnList.get(i).getClass_id());
					jsonObject.put(JsonKey.class_sn.name(), iagcsnList.get(i).getClass_sn());
					jsonObject.put(JsonKey.class_type.name(), iagcsnList.get(i).getClass_type());
					jsonObject.put(JsonKey.class_name.name(), iagcsnList.get(i).getClass_name());
							
					// Same nested-array encoding for rest times as the single-item writer; the
					// fully qualified JsonKey prefix names the same enum as the short form above.
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.rest_time.name(), ItemAtdGroupResetTime.convListToJSONArray(iagcsnList.get(i).getResetIime_List()));
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.rest_mode.name(), iagcsnList.get(i).getRest_mode());
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.rest_count_limit.name(), iagcsnList.get(i).getRest_count_limit());
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.rest_minutes.name(), iagcsnList.get(i).getRest_minutes());
							
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.app_flag_workin_time_change_type.name(), iagcsnList.get(i).getApp_flag_workin_time_change_type());
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.app_flag_workoff_time_change_type.name(), iagcsnList.get(i).getApp_flag_workoff_time_change_type());
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.app_flag_emp_leave.name(), ItemAtdEmpLeaveNew.convListToJSONArray(iagcsnList.get(i).getAppEmp_leave()));
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.app_flag_index.name(),iagcsnList.get(i).getApp_flag_index());
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.app_flag_is_today_schedule_cancel.name(),iagcsnList.get(i).getApp_flag_is_today_schedule_cancel());
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.app_flag_is_apply_crossday_for_workoff.name(),iagcsnList.get(i).getApp_flag_is_apply_crossday_for_workoff());
					// Stored as a string, matching the single-item writer and both readers.
					jsonObject.put(ItemAtdGroupCurrentScheduleNew.JsonKey.app_flag_lst_merge_emp_rest.name(), DateObject.convListToString(iagcsnList.get(i).getApp_flag_lst_merge_emp_rest()));

					jsonObject.put(JsonKey.app_flag_is_workoff_time_change_by_emp.name(), iagcsnList.get(i).getApp_flag_is_workoff_time_change_by_emp());
							
					// Appended only after every put for this element has succeeded.
					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
			}
		}
		
		// Never null: empty for a null or empty list, partial if a JSONException stopped the loop.
		return jsonArray;
	}
	
	/**
	 * Turns a list into JSON array text. Because convListToJSONArray as shown always returns an
	 * array, a null or empty list gives "[]" and the initial "" is not returned.
	 */
	public static String convListToString(List<ItemAtdGroupCurrentScheduleNew> iagcsnList){
		String rest_string = "";
		
		JSONArray jsonArray = convListToJSONArray(iagcsnList);
		if (jsonArray!=null) {
			rest_string = jsonArray.toString();
		}
		
		return rest_string;
	}
	
	/**
	 * Parses one JSON object into a new item. Null or empty text returns null, and so does text
	 * that JSONObject cannot parse, because the exception fires before the item is created. Once
	 * the item exists, a later JSONException returns it partly filled. For example,
	 * {"work_sn":"x"} fails at work_sn, so every field keeps its construction default: null
	 * strings, 0 ints, false booleans, and an empty merge list.
	 */
	public static ItemAtdGroupCurrentScheduleNew convStringToItem(String jsonData){
		ItemAtdGroupCurrentScheduleNew iagcsn = null;
		// equalsIgnoreCase("") matches only the empty string, so whitespace-only text goes on to
		// the parser and fails there.
		if (jsonData!=null && !jsonData.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				iagcsn = new ItemAtdGroupCurrentScheduleNew();
				
				// Every field uses the same pattern: the key must be present and not JSON null,
				// otherwise a fixed default applies. A missing key and a null value therefore read
				// the same; for example, {"group_sn":null} sets group_sn to 0.
				iagcsn.setWork_sn(jsonObject.has(JsonKey.work_sn.name()) && !jsonObject.isNull(JsonKey.work_sn.name()) ? jsonObject.getInt(JsonKey.work_sn.name()) : 0);
				iagcsn.setGroup_sn(jsonObject.has(JsonKey.group_sn.name()) && !jsonObject.isNull(JsonKey.group_sn.name()) ? jsonObject.getInt(JsonKey.group_sn.name()) : 0);
				iagcsn.setIs_offday(jsonObject.has(JsonKey.is_offday.name()) && !jsonObject.isNull(JsonKey.is_offday.name()) ? jsonObject.getString(JsonKey.is_offday.name()) : "");
				iagcsn.setHoliday_type_sn(jsonObject.has(JsonKey.holiday_type_sn.name()) && !jsonObject.isNull(JsonKey.holiday_type_sn.name()) ? jsonObject.getString(JsonKey.holiday_type_sn.name()) : "");
				iagcsn.setLoc_sn(jsonObject.has(JsonKey.loc_sn.name()) && !jsonObject.isNull(JsonKey.loc_sn.name()) ? jsonObject.getString(JsonKey.loc_sn.name()) : "");
				iagcsn.setLoc_name(jsonObject.has(JsonKey.loc_name.name()) && !jsonObject.isNull(JsonKey.loc_name.name()) ? jsonObject.getString(JsonKey.loc_name.name()) : "");
				iagcsn.setWorking_date(jsonObject.has(JsonKey.working_date.name()) && !jsonObject.isNull(JsonKey.working_date.name()) ? jsonObject.getString(JsonKey.working_date.name()) : "");
				iagcsn.setWorkin_time(jsonObject.has(JsonKey.workin_time.name()) && !jsonObject.isNull(JsonKey.workin_time.name()) ? jsonObject.getString(JsonKey.workin_time.name()) : "");
				iagcsn.setWorkoff_time(jsonObject.has(JsonKey.workoff_time.name()) && !jsonObject.isNull(JsonKey.workoff_time.name()) ? jsonObject.getString(JsonKey.workoff_time.name()) : "");
				iagcsn.setCheckin_time(jsonObject.has(JsonKey.checkin_time.name()) && !jsonObject.isNull(JsonKey.checkin_time.name()) ? jsonObject.getString(JsonKey.checkin_time.name()) : "");
				iagcsn.setCheckoff_time(jsonObject.has(JsonKey.checkoff_time.name()) && !jsonObject.isNull(JsonKey.checkoff_time.name()) ? jsonObject.getString(JsonKey.checkoff_time.name()) : "");
				// rule_sn is read as a string, so stored data must keep it as text for getString.
				iagcsn.setRule_sn(jsonObject.has(JsonKey.rule_sn.name()) && !jsonObject.isNull(JsonKey.rule_sn.name()) ? jsonObject.getString(JsonKey.rule_sn.name()) : "");
				
				iagcsn.setClass_id(jsonObject.has(JsonKey.class_id.name()) && !jsonObject.isNull(JsonKey.class_id.name()) ? jsonObject.getInt(JsonKey.class_id.name()) : 0);
				iagcsn.setClass_sn(jsonObject.has(JsonKey.class_sn.name()) && !jsonObject.isNull(JsonKey.class_sn.name()) ? jsonObject.getInt(JsonKey.class_sn.name()) : 0);
				iagcsn.setClass_type(jsonObject.has(JsonKey.class_type.name()) && !jsonObject.isNull(JsonKey.class_type.name()) ? jsonObject.getString(JsonKey.class_type.name()) : "");
				iagcsn.setClass_name(jsonObject.has(JsonKey.class_name.name()) && !jsonObject.isNull(JsonKey.class_name.name()) ? jsonObject.getString(JsonKey.class_name.name()) : "");
				
				// When rest_time is absent or null, null is passed on, and the resulting list is
				// whatever ItemAtdGroupResetTime.convStringToList returns for null.
				iagcsn.setResetIime_List(ItemAtdGroupResetTime.convStringToList(jsonObject.has(JsonKey.rest_time.name()) && !jsonObject.isNull(JsonKey.rest_time.name()) ? jsonObject.getString(JsonKey.rest_time.name()) : null));
				// rest_mode is the one string defaulting to "F" rather than ""; keep this in step
				// with convStringToList.
				iagcsn.setRest_mode(jsonObject.has(JsonKey.rest_mode.name()) && !jsonObject.isNull(JsonKey.rest_mode.name()) ? jsonObject.getString(JsonKey.rest_mode.name()) : "F");
				iagcsn.setRest_count_limit(jsonObject.has(JsonKey.rest_count_limit.name()) && !jsonObject.isNull(JsonKey.rest_count_limit.name()) ? jsonObject.getInt(JsonKey.rest_count_limit.name()) : 0);
				iagcsn.setRest_minutes(jsonObject.has(JsonKey.rest_minutes.name()) && !jsonObject.isNull(JsonKey.rest_minutes.name()) ? jsonObject.getInt(JsonKey.rest_minutes.name()) : 0);
				
				iagcsn.setApp_flag_workin_time_change_type(jsonObject.has(JsonKey.app_flag_workin_time_change_type.name()) && !jsonObject.isNull(JsonKey.app_flag_workin_time_change_type.name()) ? jsonObject.getString(JsonKey.app_flag_workin_time_change_type.name()) : "");
				iagcsn.setApp_flag_workoff_time_change_type(jsonObject.has(JsonKey.app_flag_workoff_time_change_type.name()) && !jsonObject.isNull(JsonKey.app_flag_workoff_time_change_type.name()) ? jsonObject.getString(JsonKey.app_flag_workoff_time_change_type.name()) : "");
				// As with rest times, the leave list is read as text and decoded by
				// ItemAtdEmpLeaveNew's own parser, which receives null when the key is absent.
				iagcsn.setAppEmp_leave(ItemAtdEmpLeaveNew.convStringToList(jsonObject.has(JsonKey.app_flag_emp_leave.name()) && !jsonObject.isNull(JsonKey.app_flag_emp_leave.name()) ? jsonObject.getString(JsonKey.app_flag_emp_leave.name()) : null));
				iagcsn.setApp_flag_index(jsonObject.has(JsonKey.app_flag_index.name()) && !jsonObject.isNull(JsonKey.app_flag_index.name()) ? jsonObject.getInt(JsonKey.app_flag_index.name()) : 0);
				// Boolean flags default to false when missing or null.
				iagcsn.setApp_flag_is_today_schedule_cancel(jsonObject.has(JsonKey.app_flag_is_today_schedule_cancel.name()) && !jsonObject.isNull(JsonKey.app_flag_is_today_schedule_cancel.name()) ? jsonObject.getBoolean(JsonKey.app_flag_is_today_schedule_cancel.name()) : false);
				iagcsn.setApp_flag_is_apply_crossday_for_workoff(jsonObject.has(JsonKey.app_flag_is_apply_crossday_for_workoff.name()) && !jsonObject.isNull(JsonKey.app_flag_is_apply_crossday_for_workoff.name()) ? jsonObject.getBoolean(JsonKey.app_flag_is_apply_crossday_for_workoff.name()) : false);
				// The merge-rest string written by the serializers is decoded here by DateObject,
				// replacing the field's initial empty list.
				iagcsn.setApp_flag_lst_merge_emp_rest(DateObject.convStringToList(jsonObject.has(JsonKey.app_flag_lst_merge_emp_rest.name()) && !jsonObject.isNull(JsonKey.app_flag_lst_merge_emp_rest.name()) ? jsonObject.getString(JsonKey.app_flag_lst_merge_emp_rest.name()) : null));

				// Read last; a JSONException on any earlier field skips it, leaving it false.
				iagcsn.setApp_flag_is_workoff_time_change_by_emp(jsonObject.has(JsonKey.app_flag_is_workoff_time_change_by_emp.name()) && !jsonObject.isNull(JsonKey.app_flag_is_workoff_time_change_by_emp.name()) ? jsonObject.getBoolean(JsonKey.app_flag_is_workoff_time_change_by_emp.name()) : false);
			} catch (JSONException e) {
			}
		}
		// Null only for empty input or unparseable text; otherwise the item, possibly partly
		// filled.
		return iagcsn;
	}

	/**
	 * Parses JSON array text into a list of items using the same keys and defaults as
	 * convStringToItem. It always returns a non-null list: empty for null or empty text, or for
	 * text that is not an array. A JSONException ends parsing, and the list keeps only the
	 * elements finished before it.
	 */
	public static List<ItemAtdGroupCurrentScheduleNew> convStringToList(String jsonData){
		List<ItemAtdGroupCurrentScheduleNew> iagcsnList = new ArrayList<ItemAtdGroupCurrentScheduleNew>();

		try {
			if (jsonData!=null && !jsonData.equalsIgnoreCase("")) {
				// The try also covers this constructor, so text that is not a JSON array yields an
				// empty list rather than null.
				JSONArray jsonArray = new JSONArray(jsonData);
				for(int i=0;i<jsonArray.length();i++){
					// getJSONObject throws for a non-object element; for "[{...},5]" the list ends
					// with one item.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ItemAtdGroupCurrentScheduleNew iagcsn = new ItemAtdGroupCurrentScheduleNew();
				
					// These reads copy convStringToItem field for field; a changed default or
					// added key must be made in both.
					iagcsn.setWork_sn(jsonObject.has(JsonKey.work_sn.name()) && !jsonObject.isNull(JsonKey.work_sn.name()) ? jsonObject.getInt(JsonKey.work_sn.name()) : 0);
					iagcsn.setGroup_sn(jsonObject.has(JsonKey.group_sn.name()) && !jsonObject.isNull(JsonKey.group_sn.name()) ? jsonObject.getInt(JsonKey.group_sn.name()) : 0);
					iagcsn.setIs_offday(jsonObject.has(JsonKey.is_offday.name()) && !jsonObject.isNull(JsonKey.is_offday.name()) ? jsonObject.getString(JsonKey.is_offday.name()) : "");
					iagcsn.setHoliday_type_sn(jsonObject.has(JsonKey.holiday_type_sn.name()) && !jsonObject.isNull(JsonKey.holiday_type_sn.name()) ? jsonObject.getString(JsonKey.holiday_type_sn.name()) : "");
					iagcsn.setLoc_sn(jsonObject.has(JsonKey.loc_sn.name()) && !jsonObject.isNull(JsonKey.loc_sn.name()) ? jsonObject.getString(JsonKey.loc_sn.name()) : "");
					iagcsn.setLoc_name(jsonObject.has(JsonKey.loc_name.name()) && !jsonObject.isNull(JsonKey.loc_name.name()) ? jsonObject.getString(JsonKey.loc_name.name()) : "");
					iagcsn.setWorking_date(jsonObject.has(JsonKey.working_date.name()) && !jsonObject.isNull(JsonKey.working_date.name()) ? jsonObject.getString(JsonKey.working_date.name()) : "");
					iagcsn.setWorkin_time(jsonObject.has(JsonKey.workin_time.name()) && !jsonObject.isNull(JsonKey.workin_time.name()) ? jsonObject.getString(JsonKey.workin_time.name()) : "");
					iagcsn.setWorkoff_time(jsonObject.has(JsonKey.workoff_time.name()) && !jsonObject.isNull(JsonKey.workoff_time.name()) ? jsonObject.getString(JsonKey.workoff_time.name()) : "");
					iagcsn.setCheckin_time(jsonObject.has(JsonKey.checkin_time.name()) && !jsonObject.isNull(JsonKey.checkin_time.name()) ? jsonObject.getString(JsonKey.checkin_time.name()) : "");
					iagcsn.setCheckoff_time(jsonObject.has(JsonKey.checkoff_time.name()) && !jsonObject.isNull(JsonKey.checkoff_time.name()) ? jsonObject.getString(JsonKey.checkoff_time.name()) : "");
					iagcsn.setRule_sn(jsonObject.has(JsonKey.rule_sn.name()) && !jsonObject.isNull(JsonKey.rule_sn.name()) ? jsonObject.getString(JsonKey.rule_sn.name()) : "");

					iagcsn.setClass_id(jsonObject.has(JsonKey.class_id.name()) && !jsonObject.isNull(JsonKey.class_id.name()) ? jsonObject.getInt(JsonKey.class_id.name()) : 0);
					iagcsn.setClass_sn(jsonObject.has(JsonKey.class_sn.name()) && !jsonObject.isNull(JsonKey.class_sn.name()) ? jsonObject.getInt(JsonKey.class_sn.name()) : 0);
					iagcsn.setClass_type(jsonObject.has(JsonKey.class_type.name()) && !jsonObject.isNull(JsonKey.class_type.name()) ? jsonObject.getString(JsonKey.class_type.name()) : "");
					iagcsn.setClass_name(jsonObject.has(JsonKey.class_name.name()) && !jsonObject.isNull(JsonKey.class_name.name()) ? jsonObject.getString(JsonKey.class_name.name()) : "");
					
					iagcsn.setResetIime_List(ItemAtdGroupResetTime.convStringToList(jsonObject.has(JsonKey.rest_time.name()) && !jsonObject.isNull(JsonKey.rest_time.name()) ? jsonObject.getString(JsonKey.rest_time.name()) : null));
					// Same "F" default for rest_mode as the single-item parser.
					iagcsn.setRest_mode(jsonObject.has(JsonKey.rest_mode.name()) && !jsonObject.isNull(JsonKey.rest_mode.name()) ? jsonObject.getString(JsonKey.rest_mode.name()) : "F");
					iagcsn.setRest_count_limit(jsonObject.has(JsonKey.rest_count_limit.name()) && !jsonObject.isNull(JsonKey.rest_count_limit.name()) ? jsonObject.getInt(JsonKey.rest_count_limit.name()) : 0);
					iagcsn.setRest_minutes(jsonObject.has(JsonKey.rest_minutes.name()) && !jsonObject.isNull(JsonKey.rest_minutes.name()) ? jsonObject.getInt(JsonKey.rest_minutes.name()) : 0);
		
					iagcsn.setApp_flag_workin_time_change_type(jsonObject.has(JsonKey.app_flag_workin_time_change_type.name()) && !jsonObject.isNull(JsonKey.app_flag_workin_time_change_type.name()) ? jsonObject.getString(JsonKey.app_flag_workin_time_change_type.name()) : "");
					iagcsn.setApp_flag_workoff_time_change_type(jsonObject.has(JsonKey.app_flag_workoff_time_change_type.name()) && !jsonObject.isNull(JsonKey.app_flag_workoff_time_change_type.name()) ? jsonObject.getString(JsonKey.app_flag_workoff_time_change_type.name()) : "");
					iagcsn.setAppEmp_leave(ItemAtdEmpLeaveNew.convStringToList(jsonObject.has(JsonKey.app_flag_emp_leave.name()) && !jsonObject.isNull(JsonKey.app_flag_emp_leave.name()) ? jsonObject.getString(JsonKey.app_flag_emp_leave.name()) : null));
					iagcsn.setApp_flag_index(jsonObject.has(JsonKey.app_flag_index.name()) && !jsonObject.isNull(JsonKey.app_flag_index.name()) ? jsonObject.getInt(JsonKey.app_flag_index.name()) : 0);
					iagcsn.setApp_flag_is_today_schedule_cancel(jsonObject.has(JsonKey.app_flag_is_today_schedule_cancel.name()) && !jsonObject.isNull(JsonKey.app_flag_is_today_schedule_cancel.name()) ? jsonObject.getBoolean(JsonKey.app_flag_is_today_schedule_cancel.name()) : false);
					iagcsn.setApp_flag_is_apply_crossday_for_workoff(jsonObject.has(JsonKey.app_flag_is_apply_crossday_for_workoff.name()) && !jsonObject.isNull(JsonKey.app_flag_is_apply_crossday_for_workoff.name()) ? jsonObject.getBoolean(JsonKey.app_flag_is_apply_crossday_for_workoff.name()) : false);
					// Merge-rest entries come back from their string form via DateObject, as in
					// the single-item parser.
					iagcsn.setApp_flag_lst_merge_emp_rest(DateObject.convStringToList(jsonObject.has(JsonKey.app_flag_lst_merge_emp_rest.name()) && !jsonObject.isNull(JsonKey.app_flag_lst_merge_emp_rest.name()) ? jsonObject.getString(JsonKey.app_flag_lst_merge_emp_rest.name()) : null));

					iagcsn.setApp_flag_is_workoff_time_change_by_emp(jsonObject.has(JsonKey.app_flag_is_workoff_time_change_by_emp.name()) && !jsonObject.isNull(JsonKey.app_flag_is_workoff_time_change_by_emp.name()) ? jsonObject.getBoolean(JsonKey.app_flag_is_workoff_time_change_by_emp.name()) : false);
									
					// Added only after every field is set, so an element that fails partway is
					// never in the result.
					iagcsnList.add(iagcsn);
				}
			}
		} catch (JSONException e) {
		}
	
		// The list is returned whether parsing finished or stopped early.
		return iagcsnList;
	}
	
	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this item and in
	 * later serialization.
	 */
	public List<ItemAtdEmpLeaveNew> getAppEmp_leave() {
		return app_flag_emp_leave;
	}

	public int getApp_flag_index() {
		return app_flag_index;
	}

	public boolean getApp_flag_is_apply_crossday_for_workoff() {
		return app_flag_is_apply_crossday_for_workoff;
	}

	public boolean getApp_flag_is_today_schedule_cancel() {
		return app_flag_is_today_schedule_cancel;
	}

	public boolean getApp_flag_is_workoff_time_change_by_emp() {
		return app_flag_is_workoff_time_change_by_emp;
	}


	/**
	 * Returns the stored list reference; it starts empty but can be null after a setter or a
	 * parser replaces it.
	 */
	public List<DateObject> getApp_flag_lst_merge_emp_rest() {
		return app_flag_lst_merge_emp_rest;
	}


	public String getApp_flag_workin_time_change_type() {
		return app_flag_workin_time_change_type;
	}


	public String getApp_flag_workoff_time_change_type() {
		return app_flag_workoff_time_change_type;
	}


	public String getCheckin_time() {
		return checkin_time;
	}

	public String getCheckoff_time() {
		return checkoff_time;
	}

	public int getClass_id() {
		return class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public int getClass_sn() {
		return class_sn;
	}

	public String getClass_type() {
		return class_type;
	}


	public int getGroup_sn() {
		return group_sn;
	}


	public String getHoliday_type_sn() {
		return holiday_type_sn;
	}


	/**
	 * is_offday is a string flag, read back as "" when missing, not as a boolean.
	 */
	public String getIs_offday() {
		return is_offday;
	}

	public String getLoc_name() {
		return loc_name;
	}


	public String getLoc_sn() {
		return loc_sn;
	}

	
	/**
	 * Backs the rest_time JSON key despite its name; both writers call it.
	 */
	public List<ItemAtdGroupResetTime> getResetIime_List() {
		return lstRest_time;
	}


	/**
	 * Written as an int under rest_count_limit; reads back 0 when absent.
	 */
	public int getRest_count_limit() {
		return rest_count_limit;
	}


	public int getRest_minutes() {
		return rest_minutes;
	}


	/**
	 * Holds "F" after parsing when the JSON lacked rest_mode.
	 */
	public String getRest_mode() {
		return rest_mode;
	}


	public String getRule_sn() {
		return rule_sn;
	}

	/**
	 * Written first by both serializers; order has no effect on reading, since the readers look
	 * keys up by name.
	 */
	public int getWork_sn() {
		return work_sn;
	}

	public String getWorkin_time() {
		return workin_time;
	}


	public String getWorking_date() {
		return working_date;
	}


	public String getWorkoff_time() {
		return workoff_time;
	}


	/**
	 * Stores the given reference without copying; the parsers pass the list from
	 * ItemAtdEmpLeaveNew.convStringToList here.
	 */
	public void setAppEmp_leave(List<ItemAtdEmpLeaveNew> app_flag_emp_leave) {
		this.app_flag_emp_leave = app_flag_emp_leave;
	}


	/**
	 * The parsers set 0 when app_flag_index is missing or null.
	 */
	public void setApp_flag_index(int app_flag_index) {
		this.app_flag_index = app_flag_index;
	}

	/**
	 * The parsers set false when the key is missing or null.
	 */
	public void setApp_flag_is_apply_crossday_for_workoff(
			boolean app_flag_is_apply_crossday_for_workoff) {
		this.app_flag_is_apply_crossday_for_workoff = app_flag_is_apply_crossday_for_workoff;
	}


	public void setApp_flag_is_today_schedule_cancel(
			boolean app_flag_is_today_schedule_cancel) {
		this.app_flag_is_today_schedule_cancel = app_flag_is_today_schedule_cancel;
	}


	public void setApp_flag_is_workoff_time_change_by_emp(
			boolean app_flag_is_workoff_time_change_by_emp) {
		this.app_flag_is_workoff_time_change_by_emp = app_flag_is_workoff_time_change_by_emp;
	}


	/**
	 * Replaces the initially empty list with the given reference, including null if that is
	 * passed.
	 */
	public void setApp_flag_lst_merge_emp_rest(
			List<DateObject> app_flag_lst_merge_emp_rest) {
		this.app_flag_lst_merge_emp_rest = app_flag_lst_merge_emp_rest;
	}


	public void setApp_flag_workin_time_change_type(
			String app_flag_workin_time_change_type) {
		this.app_flag_workin_time_change_type = app_flag_workin_time_change_type;
	}


	public void setApp_flag_workoff_time_change_type(
			String app_flag_workoff_time_change_type) {
		this.app_flag_workoff_time_change_type = app_flag_workoff_time_change_type;
	}


	public void setCheckin_time(String checkin_time) {
		this.checkin_time = checkin_time;
	}


	public void setCheckoff_time(String checkoff_time) {
		this.checkoff_time = checkoff_time;
	}


	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}


	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setClass_sn(int class_sn) {
		this.class_sn = class_sn;
	}

	public void setClass_type(String class_type) {
		this.class_type = class_type;
	}

	public void setGroup_sn(int group_sn) {
		this.group_sn = group_sn;
	}


	public void setHoliday_type_sn(String holiday_type_sn) {
		this.holiday_type_sn = holiday_type_sn;
	}


	/**
	 * Stored as given; the parsers supply "" when the value is absent.
	 */
	public void setIs_offday(String is_offday) {
		this.is_offday = is_offday;
	}


	public void setLoc_name(String loc_name) {
		this.loc_name = loc_name;
	}

	public void setLoc_sn(String loc_sn) {
		this.loc_sn = loc_sn;
	}
	
	
	/**
	 * Sets the list written under rest_time; the stored reference is shared with the caller.
	 */
	public void setResetIime_List(List<ItemAtdGroupResetTime> lstRest_time) {
		this.lstRest_time = lstRest_time;
	}

	public void setRest_count_limit(int rest_count_limit) {
		this.rest_count_limit = rest_count_limit;
	}

	public void setRest_minutes(int rest_minutes) {
		this.rest_minutes = rest_minutes;
	}

	/**
	 * Any string is accepted; only the parsers supply the "F" default.
	 */
	public void setRest_mode(String rest_mode) {
		this.rest_mode = rest_mode;
	}

	public void setRule_sn(String rule_sn) {
		this.rule_sn = rule_sn;
	}


	/**
	 * The parsers pass 0 when work_sn is missing or null.
	 */
	public void setWork_sn(int work_sn) {
		this.work_sn = work_sn;
	}


	public void setWorkin_time(String workin_time) {
		this.workin_time = workin_time;
	}


	/**
	 * working_date is kept as text; no date parsing happens in this class.
	 */
	public void setWorking_date(String working_date) {
		this.working_date = working_date;
	}


	/**
	 * Stored as given; a null here is left out of the JSON and read back as "".
	 */
	public void setWorkoff_time(String workoff_time) {
		this.workoff_time = workoff_time;
	}

	
	
	
}
