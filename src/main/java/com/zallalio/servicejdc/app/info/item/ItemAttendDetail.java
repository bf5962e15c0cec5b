/*
 * Holds one day's attendance record and converts it to and from JSON text with org.json. The
 * record covers the class schedule, the clock-in and clock-out times, their remarks, locations and
 * photo lists, and the audit result. The writers (convItemToString, convListToJSONArray,
 * convListToString) read every field through its getter and put it under the matching JsonKey
 * name. The readers (convStringToItem, convStringToList) parse text and fill every field through
 * its setter, using 0, 0.0 or "" when a key is missing or JSON null. Both directions hand the two
 * photo lists to ItemAttendWorkingPhoto and ItemAttendOffPhoto. The conversion methods are static
 * and keep no state between calls.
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
 * Plain serializable data holder. The static methods below are its only JSON mapping, and the key
 * set appears four times: in each writer and in each reader. Adding or renaming a field means
 * editing all four blocks and the JsonKey enum.
 */
public class ItemAttendDetail implements Serializable {

	/**
	 * The constant names, read through name(), are the literal JSON keys, so renaming a constant
	 * changes the wire format. Most keys match their field names, but four do not: working_desc is
	 * stored under checkin_desc, off_desc under checkoff_desc, workingPhotos under checkin_att and
	 * offPhotos under checkoff_att.
	 */
	public enum JsonKey {
		work_id, date, week, group_name, class_name, class_time_st, class_time_ed, can_audit,
		working_time_zone, working_time, checkin_desc, checkin_att, working_loc_name, working_addr,
			working_addr_lat, working_addr_lng, working_abnormal, working_audit_comment, working_audit_status, working_audit_dttm_utc,
		off_time_zone, off_time, checkoff_desc, checkoff_att, off_loc_name, off_addr,
			off_addr_lat, off_addr_lng, off_abnormal, off_audit_comment, off_audit_status, off_audit_dttm_utc

	}

	/**
	 * Java serialization compares this value when reading a stored instance back, so changing it
	 * makes earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Log tag; only the catch block in convStringToItem uses it.
	 */
	private static final String TAG 	= ItemAttendDetail.class.getSimpleName();

	/**
	 * Read with getInt, so a missing or null work_id becomes 0 and cannot be told apart from a
	 * real id of 0.
	 */
	private int work_id;						// 考勤單號
	private String date;						// 考勤日期
	private String week;						// 週別
	private String group_name;				// 班別群組名稱
	private String class_name;				// 班別名稱
	private String class_time_st;			// 班別上班時間
	private String class_time_ed;			// 班別下班時間
	private String can_audit;				// 是否可異常異常報備
	/**
	 * Integer time-zone value, defaulting to 0 when absent, so a missing zone reads the same as
	 * zone 0.
	 */
	private int    working_time_zone;		// 出勤時間時區
	private String working_time;			// 上班打卡時間
	/**
	 * Serialized under the key checkin_desc, not working_desc.
	 */
	private String working_desc;    		// 上班打卡註記
	/**
	 * Serialized as a JSON array under checkin_att; stays null on an instance built with the
	 * constructor until setWorkingPhotos is called.
	 */
	private List<ItemAttendWorkingPhoto> workingPhotos; // 上班照片
	private String working_loc_name;		// 上班打卡地點
	private String working_addr;			// 上班打卡地址
	/**
	 * Read with getDouble and defaulting to 0.0 when absent, so an unknown position reads as
	 * latitude 0.0 and longitude 0.0.
	 */
	private double working_addr_lat;		// 上班打卡地址的緯度
	private double working_addr_lng;		// 上班打卡地址的經度
	private String working_abnormal;		// 上班異常狀況註記
	private String working_audit_comment;	// 上班審核評語
	private String working_audit_status;	// 上班審核狀態
	private String working_audit_dttm_utc;	// 上班審核日期時間(UTC時間)
	/**
	 * Mirrors working_time_zone for the clock-out side, with the same default of 0.
	 */
	private int    off_time_zone;			// 下班時間時區
	private String off_time;            	// 下班打卡時間
	/**
	 * Serialized under the key checkoff_desc.
	 */
	private String off_desc;    			// 下班打卡註記
	/**
	 * Serialized as a JSON array under checkoff_att.
	 */
	private List<ItemAttendOffPhoto> offPhotos; // 下班照片
	private String off_loc_name;			// 下班打卡地點
	private String off_addr;				// 下班打卡地址
	/**
	 * Same 0.0 default as the clock-in coordinates when the key is missing or null.
	 */
	private double off_addr_lat;			// 下班打卡地址的緯度
	private double off_addr_lng;			// 下班打卡地址的經度
	private String off_abnormal;			// 下班異常狀況註記
	private String off_audit_comment;		// 下班審核評語
	private String off_audit_status;		// 下班審核狀態
	private String off_audit_dttm_utc;		// 下班審核日期時間(UTC時間)

	/**
	 * Leaves every field at its Java default: null strings and lists, 0 for ints and 0.0 for
	 * doubles. The readers overwrite every field, so only hand-built instances keep these nulls.
	 */
	public ItemAttendDetail() {
		super();
	}

	/**
	 * A null argument returns "{}", because nothing is put into the new object. org.json's put
	 * with a null value removes the key, so a null string field is left out of the output; the
	 * readers then turn that absent key into "". A JSONException is swallowed, and the keys
	 * already put are still returned.
	 */
	public static String convItemToString(ItemAttendDetail attendDetail) {
		JSONObject jsonObj = new JSONObject();

		try {
			if (attendDetail != null) {
				// Ints are written as JSON numbers; convStringToItem reads them back with getInt.
				jsonObj.put(JsonKey.work_id.name(), attendDetail.getWork_id());
				jsonObj.put(JsonKey.date.name(), attendDetail.getDate());
				jsonObj.put(JsonKey.week.name(), attendDetail.getWeek());
				jsonObj.put(JsonKey.group_name.name(), attendDetail.getGroup_name());
				jsonObj.put(JsonKey.class_name.name(), attendDetail.getClass_name());
				jsonObj.put(JsonKey.class_time_st.name(), attendDetail.getClass_time_st());
				jsonObj.put(JsonKey.class_time_ed.name(), attendDetail.getClass_time_ed());
				jsonObj.put(JsonKey.can_audit.name(), attendDetail.getCan_audit());
				jsonObj.put(JsonKey.working_time_zone.name(), attendDetail.getWorking_time_zone());
				jsonObj.put(JsonKey.working_time.name(), attendDetail.getWorking_time());
				// The clock-in remark goes under checkin_desc; the readers look for the same key.
				jsonObj.put(JsonKey.checkin_desc.name(), attendDetail.getWorking_desc());
				jsonObj.put(JsonKey.working_loc_name.name(), attendDetail.getWorking_loc_name());
				jsonObj.put(JsonKey.working_addr.name(), attendDetail.getWorking_addr());
				// org.json rejects NaN and infinite doubles with a JSONException. If that happens,
				// every later put is skipped, including the two photo arrays.
				jsonObj.put(JsonKey.working_addr_lat.name(), attendDetail.getWorking_addr_lat());
				jsonObj.put(JsonKey.working_addr_lng.name(), attendDetail.getWorking_addr_lng());
				jsonObj.put(JsonKey.working_abnormal.name(), attendDetail.getWorking_abnormal());
				jsonObj.put(JsonKey.working_audit_comment.name(), attendDetail.getWorking_audit_comment());
				jsonObj.put(JsonKey.working_audit_status.name(), attendDetail.getWorking_audit_status());
				jsonObj.put(JsonKey.working_audit_dttm_utc.name(), attendDetail.getWorking_audit_dttm_utc());

				// The clock-out block mirrors the clock-in block key for key. A key added on one
				// side needs its twin here and in the readers.
				jsonObj.put(JsonKey.off_time_zone.name(), attendDetail.getOff_time_zone());
				jsonObj.put(JsonKey.off_time.name(), attendDetail.getOff_time());
				jsonObj.put(JsonKey.checkoff_desc.name(), attendDetail.getOff_desc());
				jsonObj.put(JsonKey.off_loc_name.name(), attendDetail.getOff_loc_name());
				jsonObj.put(JsonKey.off_addr.name(), attendDetail.getOff_addr());
				jsonObj.put(JsonKey.off_addr_lat.name(), attendDetail.getOff_addr_lat());
				jsonObj.put(JsonKey.off_addr_lng.name(), attendDetail.getOff_addr_lng());
				jsonObj.put(JsonKey.off_abnormal.name(), attendDetail.getOff_abnormal());
				jsonObj.put(JsonKey.off_audit_comment.name(), attendDetail.getOff_audit_comment());
				jsonObj.put(JsonKey.off_audit_status.name(), attendDetail.getOff_audit_status());
				jsonObj.put(JsonKey.off_audit_dttm_utc.name(), attendDetail.getOff_audit_dttm_utc());

				// The photo lists are converted last by their own classes' convListToJSONArray.
				// How a null list is handled depends on those classes.
				jsonObj.put(JsonKey.checkin_att.name(), ItemAttendWorkingPhoto.convListToJSONArray(attendDetail.getWorkingPhotos()));
				jsonObj.put(JsonKey.checkoff_att.name(), ItemAttendOffPhoto.convListToJSONArray(attendDetail.getOffPhotos()));

			}
		} catch (JSONException e) {
		}

		// Returns whatever was built, even if an exception cut the puts short.
		return jsonObj.toString();
	}
	
	/**
	 * Builds one JSONObject per element, using the same key set as convItemToString. The two
	 * blocks must be kept in sync by hand. A null list gives an empty array. Each element must be
	 * non-null, because its getters are called directly and only JSONException is caught.
	 */
	public static JSONArray convListToJSONArray(List<ItemAttendDetail> list) {
		int size = 0;
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObj = null;

		try {
			// Example: a list of three records with no failing values gives an array of length 3,
			// in list order.
			if (list != null) {
				size = list.size();
				for (int i=0; i < size; ++i) {
					// A fresh object for each element, so no key carries over from the previous
					// record.
					jsonObj = new JSONObject();

					jsonObj.put(JsonKey.work_id.name(), list.get(i).getWork_id());
					jsonObj.put(JsonKey.date.name(), list.get(i).getDate());
					jsonObj.put(JsonKey.week.name(), list.get(i).getWeek());
					jsonObj.put(JsonKey.group_name.name(), list.get(i).getGroup_name());
					jsonObj.put(JsonKey.class_name.name(), list.get(i).getClass_name());
					jsonObj.put(JsonKey.class_time_st.name(), list.get(i).getClass_time_st());
					jsonObj.put(JsonKey.class_time_ed.name(), list.get(i).getClass_time_ed());
					jsonObj.put(JsonKey.can_audit.name(), list.get(i).getCan_audit());
					jsonObj.put(JsonKey.working_time_zone.name(), list.get(i).getWorking_time_zone());
					jsonObj.put(JsonKey.working_time.name(), list.get(i).getWorking_time());
					jsonObj.put(JsonKey.checkin_desc.name(), list.get(i).getWorking_desc());
					jsonObj.put(JsonKey.working_loc_name.name(), list.get(i).getWorking_loc_name());
					jsonObj.put(JsonKey.working_addr.name(), list.get(i).getWorking_addr());
					jsonObj.put(JsonKey.working_addr_lat.name(), list.get(i).getWorking_addr_lat());
					jsonObj.put(JsonKey.working_addr_lng.name(), list.get(i).getWorking_addr_lng());
					jsonObj.put(JsonKey.working_abnormal.name(), list.get(i).getWorking_abnormal());
					jsonObj.put(JsonKey.working_audit_comment.name(), list.get(i).getWorking_audit_comment());
					jsonObj.put(JsonKey.working_audit_status.name(), list.get(i).getWorking_audit_status());
					jsonObj.put(JsonKey.working_audit_dttm_utc.name(), list.get(i).getWorking_audit_dttm_utc());

					jsonObj.put(JsonKey.off_time_zone.name(), list.get(i).getOff_time_zone());
					jsonObj.put(JsonKey.off_time.name(), list.get(i).getOff_time());
					jsonObj.put(JsonKey.checkoff_desc.name(), list.get(i).getOff_desc());
					jsonObj.put(JsonKey.off_loc_name.name(), list.get(i).getOff_loc_name());
					jsonObj.put(JsonKey.off_addr.name(), list.get(i).getOff_addr());
					jsonObj.put(JsonKey.off_addr_lat.name(), list.get(i).getOff_addr_lat());
					jsonObj.put(JsonKey.off_addr_lng.name(), list.get(i).getOff_addr_lng());
					jsonObj.put(JsonKey.off_abnormal.name(), list.get(i).getOff_abnormal());
					jsonObj.put(JsonKey.off_audit_comment.name(), list.get(i).getOff_audit_comment());
					jsonObj.put(JsonKey.off_audit_status.name(), list.get(i).getOff_audit_status());
					jsonObj.put(JsonKey.off_audit_dttm_utc.name(), list.get(i).getOff_audit_dttm_utc());

					// Same delegation to the photo classes as in convItemToString.
					jsonObj.put(JsonKey.checkin_att.name(), ItemAttendWorkingPhoto.convListToJSONArray(list.get(i).getWorkingPhotos()));
					jsonObj.put(JsonKey.checkoff_att.name(), ItemAttendOffPhoto.convListToJSONArray(list.get(i).getOffPhotos()));

					// The object is added only after all of its keys are put. A JSONException
					// inside one element therefore drops that element and ends the loop, while the
					// elements already added are kept.
					jsonArray.put(jsonObj);
					jsonObj = null;
				}
			}

		} catch (JSONException e) {
		}

		// On failure this is the partial array built before the exception.
		return jsonArray;
	}

	/**
	 * Always yields array text: "[]" for a null or empty list.
	 */
	public static String convListToString(List<ItemAttendDetail> list) {
		return convListToJSONArray(list).toString();
	}

	/**
	 * Returns null for null or "" input, unlike convStringToList, which returns an empty list. If
	 * the text is not a valid JSON object, the constructor throws before the record is created, so
	 * the result is null. If a later read throws, for example getInt on a non-numeric work_id, the
	 * record already exists and is returned partly filled: the fields after the failing key keep
	 * their constructor defaults.
	 */
	public static ItemAttendDetail convStringToItem(String strData) {
		ItemAttendDetail attendDetail = null;
		JSONObject jsonObj ;

		// equalsIgnoreCase("") matches only the empty string, so whitespace-only text goes on to
		// the parser and fails there.
		if (strData == null || strData.equalsIgnoreCase("")) {
			return attendDetail;
		}

		try {
			// Parsing must succeed before the record is created; this order is what makes the
			// unparsable-text case return null.
			jsonObj = new JSONObject(strData);
			attendDetail = new ItemAttendDetail();


			// Each field uses the same pattern: the value is read only if the key exists and is
			// not JSON null, and otherwise the type's default is used. Example:
			// {"work_id":12,"date":null} gives work_id 12, date "" and week "".
			attendDetail.setWork_id(jsonObj.has(JsonKey.work_id.name()) && !jsonObj.isNull(JsonKey.work_id.name())? jsonObj.getInt(JsonKey.work_id.name()) : 0);
			attendDetail.setDate(jsonObj.has(JsonKey.date.name()) && !jsonObj.isNull(JsonKey.date.name())? jsonObj.getString(JsonKey.date.name()) : "");
			attendDetail.setWeek(jsonObj.has(JsonKey.week.name()) && !jsonObj.isNull(JsonKey.week.name())? jsonObj.getString(JsonKey.week.name()) : "");
			attendDetail.setGroup_name(jsonObj.has(JsonKey.group_name.name()) && !jsonObj.isNull(JsonKey.group_name.name())? jsonObj.getString(JsonKey.group_name.name()) : "");
			attendDetail.setClass_name(jsonObj.has(JsonKey.class_name.name()) && !jsonObj.isNull(JsonKey.class_name.name())? jsonObj.getString(JsonKey.class_name.name()) : "");
			attendDetail.setClass_time_st(jsonObj.has(JsonKey.class_time_st.name()) && !jsonObj.isNull(JsonKey.class_time_st.name())? jsonObj.getString(JsonKey.class_time_st.name()) : "");
			attendDetail.setClass_time_ed(jsonObj.has(JsonKey.class_time_ed.name()) && !jsonObj.isNull(JsonKey.class_time_ed.name())? jsonObj.getString(JsonKey.class_time_ed.name()) : "");
			attendDetail.setCan_audit(jsonObj.has(JsonKey.can_audit.name()) && !jsonObj.isNull(JsonKey.can_audit.name())? jsonObj.getString(JsonKey.can_audit.name()) : "");
			// getInt can also convert a numeric string, so "8" becomes 8; a non-numeric value
			// throws and ends the fill here.
			attendDetail.setWorking_time_zone(jsonObj.has(JsonKey.working_time_zone.name()) && !jsonObj.isNull(JsonKey.working_time_zone.name())? jsonObj.getInt(JsonKey.working_time_zone.name()) : 0);
			attendDetail.setWorking_time(jsonObj.has(JsonKey.working_time.name()) && !jsonObj.isNull(JsonKey.working_time.name())? jsonObj.getString(JsonKey.working_time.name()) : "");
			// Reads the clock-in remark from checkin_desc to match the writers.
			attendDetail.setWorking_desc(jsonObj.has(JsonKey.checkin_desc.name()) && !jsonObj.isNull(JsonKey.checkin_desc.name())? jsonObj.getString(JsonKey.checkin_desc.name()) : "");
			attendDetail.setWorking_loc_name(jsonObj.has(JsonKey.working_loc_name.name()) && !jsonObj.isNull(JsonKey.working_loc_name.name())? jsonObj.getString(JsonKey.working_loc_name.name()) : "");
			attendDetail.setWorking_addr(jsonObj.has(JsonKey.working_addr.name()) && !jsonObj.isNull(JsonKey.working_addr.name())? jsonObj.getString(JsonKey.working_addr.name()) : "");
			// Coordinates use getDouble with a 0.0 default, matching the writers' double puts.
			attendDetail.setWorking_addr_lat(jsonObj.has(JsonKey.working_addr_lat.name()) && !jsonObj.isNull(JsonKey.working_addr_lat.name())? jsonObj.getDouble(JsonKey.working_addr_lat.name()) : 0.0);
			attendDetail.setWorking_addr_lng(jsonObj.has(JsonKey.working_addr_lng.name()) && !jsonObj.isNull(JsonKey.working_addr_lng.name())? jsonObj.getDouble(JsonKey.working_addr_lng.name()) : 0.0);
			attendDetail.setWorking_abnormal(jsonObj.has(JsonKey.working_abnormal.name()) && !jsonObj.isNull(JsonKey.working_abnormal.name())? jsonObj.getString(JsonKey.working_abnormal.name()) : "");
			attendDetail.setWorking_audit_comment(jsonObj.has(JsonKey.working_audit_comment.name()) && !jsonObj.isNull(JsonKey.working_audit_comment.name())? jsonObj.getString(JsonKey.working_audit_comment.name()) : "");
			attendDetail.setWorking_audit_status(jsonObj.has(JsonKey.working_audit_status.name()) && !jsonObj.isNull(JsonKey.working_audit_status.name())? jsonObj.getString(JsonKey.working_audit_status.name()) : "");
			attendDetail.setWorking_audit_dttm_utc(jsonObj.has(JsonKey.working_audit_dttm_utc.name()) && !jsonObj.isNull(JsonKey.working_audit_dttm_utc.name())? jsonObj.getString(JsonKey.working_audit_dttm_utc.name()) : "");


			// Clock-out fields follow the same defaults: 0 for the zone, "" for text and 0.0 for
			// coordinates.
			attendDetail.setOff_time_zone(jsonObj.has(JsonKey.off_time_zone.name()) && !jsonObj.isNull(JsonKey.off_time_zone.name())? jsonObj.getInt(JsonKey.off_time_zone.name()) : 0);
			attendDetail.setOff_time(jsonObj.has(JsonKey.off_time.name()) && !jsonObj.isNull(JsonKey.off_time.name())? jsonObj.getString(JsonKey.off_time.name()) : "");
			attendDetail.setOff_desc(jsonObj.has(JsonKey.checkoff_desc.name()) && !jsonObj.isNull(JsonKey.checkoff_desc.name())? jsonObj.getString(JsonKey.checkoff_desc.name()) : "");
			attendDetail.setOff_loc_name(jsonObj.has(JsonKey.off_loc_name.name()) && !jsonObj.isNull(JsonKey.off_loc_name.name())? jsonObj.getString(JsonKey.off_loc_name.name()) : "");
			attendDetail.setOff_addr(jsonObj.has(JsonKey.off_addr.name()) && !jsonObj.isNull(JsonKey.off_addr.name())? jsonObj.getString(JsonKey.off_addr.name()) : "");
			attendDetail.setOff_addr_lat(jsonObj.has(JsonKey.off_addr_lat.name()) && !jsonObj.isNull(JsonKey.off_addr_lat.name())? jsonObj.getDouble(JsonKey.off_addr_lat.name()) : 0.0);
			attendDetail.setOff_addr_lng(jsonObj.has(JsonKey.off_addr_lng.name()) && !jsonObj.isNull(JsonKey.off_addr_lng.name())? jsonObj.getDouble(JsonKey.off_addr_lng.name()) : 0.0);
			attendDetail.setOff_abnormal(jsonObj.has(JsonKey.off_abnormal.name()) && !jsonObj.isNull(JsonKey.off_abnormal.name())? jsonObj.getString(JsonKey.off_abnormal.name()) : "");
			attendDetail.setOff_audit_comment(jsonObj.has(JsonKey.off_audit_comment.name()) && !jsonObj.isNull(JsonKey.off_audit_comment.name())? jsonObj.getString(JsonKey.off_audit_comment.name()) : "");
			attendDetail.setOff_audit_status(jsonObj.has(JsonKey.off_audit_status.name()) && !jsonObj.isNull(JsonKey.off_audit_status.name())? jsonObj.getString(JsonKey.off_audit_status.name()) : "");
			attendDetail.setOff_audit_dttm_utc(jsonObj.has(JsonKey.off_audit_dttm_utc.name()) && !jsonObj.isNull(JsonKey.off_audit_dttm_utc.name())? jsonObj.getString(JsonKey.off_audit_dttm_utc.name()) : "");


			// The checkin_att value is fetched as text and parsed by
			// ItemAttendWorkingPhoto.convStringToList. An absent or null key passes "". The
			// writers store a JSONArray under this key, so a round trip depends on getString
			// returning that array as JSON text.
			attendDetail.setWorkingPhotos(ItemAttendWorkingPhoto.convStringToList(jsonObj.has(JsonKey.checkin_att.name()) && !jsonObj.isNull(JsonKey.checkin_att.name())? jsonObj.getString(JsonKey.checkin_att.name()) : ""));
			// Same handling for the clock-out photos under checkoff_att.
			attendDetail.setOffPhotos(ItemAttendOffPhoto.convStringToList(jsonObj.has(JsonKey.checkoff_att.name()) && !jsonObj.isNull(JsonKey.checkoff_att.name())? jsonObj.getString(JsonKey.checkoff_att.name()) : ""));

		} catch (JSONException e) {
			// Logs at verbose level only; the caller sees just a null or partly filled result.
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
		}

		return attendDetail;
	}

	/**
	 * Parses a JSON array of record objects. Null or "" gives an empty list, never null. A
	 * JSONException is swallowed, and the records completed before it are returned. Example: in a
	 * three-element array whose second element has work_id "x", the first record is added, the
	 * second fails during getInt and is not added, and the third is never read, so the list has 1
	 * entry.
	 */
	public static List<ItemAttendDetail> convStringToList(String strData)	{
		List<ItemAttendDetail> event = new ArrayList<ItemAttendDetail>();
		ItemAttendDetail attendDetail ;
		JSONArray jsonArray ;
		JSONObject jsonObj ;

		if (strData == null || strData.equalsIgnoreCase("")) {
			return event;
		}

		try {
			// Text that is not a JSON array throws here and yields the empty list.
			jsonArray = new JSONArray(strData);
			for (int i=0; i < jsonArray.length(); ++i) {
				// getJSONObject throws if an element is not an object, which ends the loop at that
				// element.
				jsonObj = jsonArray.getJSONObject(i);
				attendDetail = new ItemAttendDetail();

				// Same field mapping and defaults as convStringToItem; both blocks must be kept in
				// sync.
				attendDetail.setWork_id(jsonObj.has(JsonKey.work_id.name()) && !jsonObj.isNull(JsonKey.work_id.name())? jsonObj.getInt(JsonKey.work_id.name()) : 0);
				attendDetail.setDate(jsonObj.has(JsonKey.date.name()) && !jsonObj.isNull(JsonKey.date.name())? jsonObj.getString(JsonKey.date.name()) : "");
				attendDetail.setWeek(jsonObj.has(JsonKey.week.name()) && !jsonObj.isNull(JsonKey.week.name())? jsonObj.getString(JsonKey.week.name()) : "");
				attendDetail.setGroup_name(jsonObj.has(JsonKey.group_name.name()) && !jsonObj.isNull(JsonKey.group_name.name())? jsonObj.getString(JsonKey.group_name.name()) : "");
				attendDetail.setClass_name(jsonObj.has(JsonKey.class_name.name()) && !jsonObj.isNull(JsonKey.class_name.name())? jsonObj.getString(JsonKey.class_name.name()) : "");
				attendDetail.setClass_time_st(jsonObj.has(JsonKey.class_time_st.name()) && !jsonObj.isNull(JsonKey.class_time_st.name())? jsonObj.getString(JsonKey.class_time_st.name()) : "");
				attendDetail.setClass_time_ed(jsonObj.has(JsonKey.class_time_ed.name()) && !jsonObj.isNull(JsonKey.class_time_ed.name())? jsonObj.getString(JsonKey.class_time_ed.name()) : "");
				attendDetail.setCan_audit(jsonObj.has(JsonKey.can_audit.name()) && !jsonObj.isNull(JsonKey.can_audit.name())? jsonObj.getString(JsonKey.can_audit.name()) : "");
				attendDetail.setWorking_time_zone(jsonObj.has(JsonKey.working_time_zone.name()) && !jsonObj.isNull(JsonKey.working_time_zone.name())? jsonObj.getInt(JsonKey.working_time_zone.name()) : 0);
				attendDetail.setWorking_time(jsonObj.has(JsonKey.working_time.name()) && !jsonObj.isNull(JsonKey.working_time.name())? jsonObj.getString(JsonKey.working_time.name()) : "");
				attendDetail.setWorking_desc(jsonObj.has(JsonKey.checkin_desc.name()) && !jsonObj.isNull(JsonKey.checkin_desc.name())? jsonObj.getString(JsonKey.checkin_desc.name()) : "");
				attendDetail.setWorking_loc_name(jsonObj.has(JsonKey.working_loc_name.name()) && !jsonObj.isNull(JsonKey.working_loc_name.name())? jsonObj.getString(JsonKey.working_loc_name.name()) : "");
				attendDetail.setWorking_addr(jsonObj.has(JsonKey.working_addr.name()) && !jsonObj.isNull(JsonKey.working_addr.name())? jsonObj.getString(JsonKey.working_addr.name()) : "");
				attendDetail.setWorking_addr_lat(jsonObj.has(JsonKey.working_addr_lat.name()) && !jsonObj.isNull(JsonKey.working_addr_lat.name())? jsonObj.getDouble(JsonKey.working_addr_lat.name()) : 0.0);
				attendDetail.setWorking_addr_lng(jsonObj.has(JsonKey.working_addr_lng.name()) && !jsonObj.isNull(JsonKey.working_addr_lng.name())? jsonObj.getDouble(JsonKey.working_addr_lng.name()) : 0.0);
				attendDetail.setWorking_abnormal(jsonObj.has(JsonKey.working_abnormal.name()) && !jsonObj.isNull(JsonKey.working_abnormal.name())? jsonObj.getString(JsonKey.working_abnormal.name()) : "");
				attendDetail.setWorking_audit_comment(jsonObj.has(JsonKey.working_audit_comment.name()) && !jsonObj.isNull(JsonKey.working_audit_comment.name())? jsonObj.getString(JsonKey.working_audit_comment.name()) : "");
				attendDetail.setWorking_audit_status(jsonObj.has(JsonKey.working_audit_status.name()) && !jsonObj.isNull(JsonKey.working_audit_status.name())? jsonObj.getString(JsonKey.working_audit_status.name()) : "");
				attendDetail.setWorking_audit_dttm_utc(jsonObj.has(JsonKey.working_audit_dttm_utc.name()) && !jsonObj.isNull(JsonKey.working_audit_dttm_utc.name())? jsonObj.getString(JsonKey.working_audit_dttm_utc.name()) : "");

				attendDetail.setOff_time_zone(jsonObj.has(JsonKey.off_time_zone.name()) && !jsonObj.isNull(JsonKey.off_time_zone.name())? jsonObj.getInt(JsonKey.off_time_zone.name()) : 0);
				attendDetail.setOff_time(jsonObj.has(JsonKey.off_time.name()) && !jsonObj.isNull(JsonKey.off_time.name())? jsonObj.getString(JsonKey.off_time.name()) : "");
				attendDetail.setOff_desc(jsonObj.has(JsonKey.checkoff_desc.name()) && !jsonObj.isNull(JsonKey.checkoff_desc.name())? jsonObj.getString(JsonKey.checkoff_desc.name()) : "");
				attendDetail.setOff_loc_name(jsonObj.has(JsonKey.off_loc_name.name()) && !jsonObj.isNull(JsonKey.off_loc_name.name())? jsonObj.getString(JsonKey.off_loc_name.name()) : "");
				attendDetail.setOff_addr(jsonObj.has(JsonKey.off_addr.name()) && !jsonObj.isNull(JsonKey.off_addr.name())? jsonObj.getString(JsonKey.off_addr.name()) : "");
				attendDetail.setOff_addr_lat(jsonObj.has(JsonKey.off_addr_lat.name()) && !jsonObj.isNull(JsonKey.off_addr_lat.name())? jsonObj.getDouble(JsonKey.off_addr_lat.name()) : 0.0);
				attendDetail.setOff_addr_lng(jsonObj.has(JsonKey.off_addr_lng.name()) && !jsonObj.isNull(JsonKey.off_addr_lng.name())? jsonObj.getDouble(JsonKey.off_addr_lng.name()) : 0.0);
				attendDetail.setOff_abnormal(jsonObj.has(JsonKey.off_abnormal.name()) && !jsonObj.isNull(JsonKey.off_abnormal.name())? jsonObj.getString(JsonKey.off_abnormal.name()) : "");
				attendDetail.setOff_audit_comment(jsonObj.has(JsonKey.off_audit_comment.name()) && !jsonObj.isNull(JsonKey.off_audit_comment.name())? jsonObj.getString(JsonKey.off_audit_comment.name()) : "");
				attendDetail.setOff_audit_status(jsonObj.has(JsonKey.off_audit_status.name()) && !jsonObj.isNull(JsonKey.off_audit_status.name())? jsonObj.getString(JsonKey.off_audit_status.name()) : "");
				attendDetail.setOff_audit_dttm_utc(jsonObj.has(JsonKey.off_audit_dttm_utc.name()) && !jsonObj.isNull(JsonKey.off_audit_dttm_utc.name())? jsonObj.getString(JsonKey.off_audit_dttm_utc.name()) : "");
				
				// Photo lists are parsed from the element's checkin_att and checkoff_att values,
				// as in convStringToItem.
				attendDetail.setWorkingPhotos(ItemAttendWorkingPhoto.convStringToList(jsonObj.has(JsonKey.checkin_att.name()) && !jsonObj.isNull(JsonKey.checkin_att.name())? jsonObj.getString(JsonKey.checkin_att.name()) : ""));
				attendDetail.setOffPhotos(ItemAttendOffPhoto.convStringToList(jsonObj.has(JsonKey.checkoff_att.name()) && !jsonObj.isNull(JsonKey.checkoff_att.name())? jsonObj.getString(JsonKey.checkoff_att.name()) : ""));
				
				// A record is added only after all of its fields are set, so a failing record
				// never appears half-filled in the list.
				event.add(attendDetail);
			}
		} catch (JSONException e) {
		}

		// The list may be shorter than the input array when parsing stopped early.
		return event;
	}

	public String getCan_audit() {
		return can_audit;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getClass_time_ed() {
		return class_time_ed;
	}

	public String getClass_time_st() {
		return class_time_st;
	}

	public String getDate() {
		return date;
	}

	public String getGroup_name() {
		return group_name;
	}

	/**
	 * Returns the stored list reference itself, so changes made by a caller also change this
	 * record.
	 */
	public List<ItemAttendOffPhoto> getOffPhotos() {
		return offPhotos;
	}

	public String getOff_abnormal() {
		return off_abnormal;
	}

	public String getOff_addr() {
		return off_addr;
	}

	public double getOff_addr_lat() {
		return off_addr_lat;
	}

	public double getOff_addr_lng() {
		return off_addr_lng;
	}

	public String getOff_audit_comment() {
		return off_audit_comment;
	}

	public String getOff_audit_dttm_utc() {
		return off_audit_dttm_utc;
	}

	public String getOff_audit_status() {
		return off_audit_status;
	}

	/**
	 * Written to JSON under checkoff_desc.
	 */
	public String getOff_desc() {
		return off_desc;
	}

	public String getOff_loc_name() {
		return off_loc_name;
	}

	public String getOff_time() {
		return off_time;
	}

	public int getOff_time_zone() {
		return off_time_zone;
	}

	public String getWeek() {
		return week;
	}

	/**
	 * 0 when the key was missing or null in the parsed text.
	 */
	public int getWork_id() {
		return work_id;
	}

	/**
	 * Returns the stored list reference; may be null on a constructor-built instance that was
	 * never given a list.
	 */
	public List<ItemAttendWorkingPhoto> getWorkingPhotos() {
		return workingPhotos;
	}

	public String getWorking_abnormal() {
		return working_abnormal;
	}

	public String getWorking_addr() {
		return working_addr;
	}

	public double getWorking_addr_lat() {
		return working_addr_lat;
	}

	public double getWorking_addr_lng() {
		return working_addr_lng;
	}

	public String getWorking_audit_comment() {
		return working_audit_comment;
	}

	public String getWorking_audit_dttm_utc() {
		return working_audit_dttm_utc;
	}

	public String getWorking_audit_status() {
		return working_audit_status;
	}

	/**
	 * Written to JSON under checkin_desc.
	 */
	public String getWorking_desc() {
		return working_desc;
	}

	public String getWorking_loc_name() {
		return working_loc_name;
	}

	public String getWorking_time() {
		return working_time;
	}

	public int getWorking_time_zone() {
		return working_time_zone;
	}

	public void setCan_audit(String can_audit) {
		this.can_audit = can_audit;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setClass_time_ed(String class_time_ed) {
		this.class_time_ed = class_time_ed;
	}

	public void setClass_time_st(String class_time_st) {
		this.class_time_st = class_time_st;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	/**
	 * Stores the caller's list reference without copying it.
	 */
	public void setOffPhotos(List<ItemAttendOffPhoto> offPhotos) {
		this.offPhotos = offPhotos;
	}

	public void setOff_abnormal(String off_abnormal) {
		this.off_abnormal = off_abnormal;
	}

	public void setOff_addr(String off_addr) {
		this.off_addr = off_addr;
	}

	public void setOff_addr_lat(double off_addr_lat) {
		this.off_addr_lat = off_addr_lat;
	}

	public void setOff_addr_lng(double off_addr_lng) {
		this.off_addr_lng = off_addr_lng;
	}

	public void setOff_audit_comment(String off_audit_comment) {
		this.off_audit_comment = off_audit_comment;
	}

	public void setOff_audit_dttm_utc(String off_audit_dttm_utc) {
		this.off_audit_dttm_utc = off_audit_dttm_utc;
	}

	public void setOff_audit_status(String off_audit_status) {
		this.off_audit_status = off_audit_status;
	}

	/**
	 * The value set here is written under checkoff_desc.
	 */
	public void setOff_desc(String off_desc) {
		this.off_desc = off_desc;
	}

	public void setOff_loc_name(String off_loc_name) {
		this.off_loc_name = off_loc_name;
	}

	public void setOff_time(String off_time) {
		this.off_time = off_time;
	}

	public void setOff_time_zone(int off_time_zone) {
		this.off_time_zone = off_time_zone;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setWork_id(int work_id) {
		this.work_id = work_id;
	}

	/**
	 * Stores the caller's list reference without copying it; a null stays null until the photo
	 * class's converter handles it when writing.
	 */
	public void setWorkingPhotos(List<ItemAttendWorkingPhoto> workingPhotos) {
		this.workingPhotos = workingPhotos;
	}

	public void setWorking_abnormal(String working_abnormal) {
		this.working_abnormal = working_abnormal;
	}

	public void setWorking_addr(String working_addr) {
		this.working_addr = working_addr;
	}

	public void setWorking_addr_lat(double working_addr_lat) {
		this.working_addr_lat = working_addr_lat;
	}

	public void setWorking_addr_lng(double working_addr_lng) {
		this.working_addr_lng = working_addr_lng;
	}

	public void setWorking_audit_comment(String working_audit_comment) {
		this.working_audit_comment = working_audit_comment;
	}

	public void setWorking_audit_dttm_utc(String working_audit_dttm_utc) {
		this.working_audit_dttm_utc = working_audit_dttm_utc;
	}

	public void setWorking_audit_status(String working_audit_status) {
		this.working_audit_status = working_audit_status;
	}

	/**
	 * The value set here is written under checkin_desc.
	 */
	public void setWorking_desc(String working_desc) {
		this.working_desc = working_desc;
	}

	public void setWorking_loc_name(String working_loc_name) {
		this.working_loc_name = working_loc_name;
	}

	public void setWorking_time(String working_time) {
		this.working_time = working_time;
	}

	public void setWorking_time_zone(int working_time_zone) {
		this.working_time_zone = working_time_zone;
	}
}
