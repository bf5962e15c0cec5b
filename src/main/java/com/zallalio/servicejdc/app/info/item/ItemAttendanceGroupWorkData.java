/*
 * Maps an attendance group work record, made of three integer ids and three time strings, to and
 * from org.json text, both for one record and for lists. The writers put each getter's value under
 * the name of the matching JsonKey constant, and the readers look up the same names. Renaming a
 * constant therefore changes the JSON format in both directions. Readers use 0 for a missing or
 * JSON-null id and an empty string for a missing time. Every JSONException is caught, so callers
 * get an empty, partial or null result instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendanceGroupWorkData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = ItemAttendanceGroupWorkData.class
			.getSimpleName();

	/**
	 * Each constant's name() is used as a JSON key, so its spelling is part of the format.
	 */
	public static enum JsonKey {
		data_id, group_id, class_id, working_date, working_time, off_time
	}

	/**
	 * Returns "{}" for a null item. A time string that is still null is left out, because
	 * org.json's put with a null value removes the key; the readers below then turn that absent
	 * key into an empty string.
	 */
	public static String convItemToString(ItemAttendanceGroupWorkData item) {

		JSONObject temp = new JSONObject();

		if (item != null) {
			try {

				temp.put(JsonKey.data_id.name(), item.getData_id());
				temp.put(JsonKey.group_id.name(), item.getGroup_id());
				temp.put(JsonKey.class_id.name(), item.getClass_id());
				temp.put(JsonKey.working_date.name(), item.getWorking_date());
				temp.put(JsonKey.working_time.name(), item.getWorking_time());
				temp.put(JsonKey.off_time.name(), item.getOff_time());

			} catch (JSONException e) {
			}
		}

		return temp.toString();
	}

	/**
	 * A null list gives an empty array. Each element becomes one object, appended in list order. A
	 * JSONException ends the loop: elements already appended stay, and the object being built is
	 * dropped.
	 */
	public static JSONArray convListToJSONArray(
			List<ItemAttendanceGroupWorkData> itemList) {

		JSONArray temp = new JSONArray();

		if (itemList != null) {
			try {
				JSONObject item;

				for (int i = 0; i < itemList.size(); i++) {
					item = new JSONObject();
					item.put(JsonKey.data_id.name(), itemList.get(i)
							.getData_id());
					item.put(JsonKey.group_id.name(), itemList.get(i)
							.getGroup_id());
					item.put(JsonKey.class_id.name(), itemList.get(i)
							.getClass_id());
					item.put(JsonKey.working_date.name(), itemList.get(i)
							.getWorking_date());
					item.put(JsonKey.working_time.name(), itemList.get(i)
							.getWorking_time());
					item.put(JsonKey.off_time.name(), itemList.get(i)
							.getOff_time());


					temp.put(item);
				}
			} catch (JSONException e) {
			}
		}

		return temp;
	}

	public static String convListToString(
			List<ItemAttendanceGroupWorkData> itemList) {

		return convListToJSONArray(itemList).toString();
	}

	/**
	 * Returns null for null or empty input, and also for text that is not a JSON object, because
	 * that exception is caught before temp is assigned. If a value has the wrong type, the partly
	 * filled item is returned. For {"data_id":"x","group_id":5}, getInt fails on data_id, so the
	 * result has data_id 0, group_id 0 and null time strings.
	 */
	public static ItemAttendanceGroupWorkData convStringToItem(String strItem) {
		ItemAttendanceGroupWorkData temp = null;

		if ((strItem == null) || (strItem.equalsIgnoreCase("")))
			return null;

		try {

			JSONObject data = new JSONObject(strItem);

			temp = new ItemAttendanceGroupWorkData();

			temp.setData_id(((data.has(JsonKey.data_id.name()) && !data
					.isNull(JsonKey.data_id.name())) ? data
					.getInt(JsonKey.data_id.name()) : 0));
			temp.setGroup_id(((data.has(JsonKey.group_id.name()) && !data
					.isNull(JsonKey.group_id.name())) ? data
					.getInt(JsonKey.group_id.name()) : 0));
			temp.setClass_id(((data.has(JsonKey.class_id.name()) && !data
					.isNull(JsonKey.class_id.name())) ? data
					.getInt(JsonKey.class_id.name()) : 0));
			temp.setWorking_date(((data.has(JsonKey.working_date.name()) && !data
					.isNull(JsonKey.working_date.name())) ? data
					.getString(JsonKey.working_date.name()) : ""));
			temp.setWorking_time(((data.has(JsonKey.working_time.name()) && !data
					.isNull(JsonKey.working_time.name())) ? data
					.getString(JsonKey.working_time.name()) : ""));
			temp.setOff_time(((data.has(JsonKey.off_time.name()) && !data.isNull(JsonKey.off_time.name())) ? data
					.getString(JsonKey.off_time.name()) : ""));

		} catch (JSONException jsone) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"JSON ERROR = " + jsone.getMessage());
		}

		return temp;
	}

	/**
	 * Always returns a list, empty for null, empty or unparseable input. Elements are converted in
	 * order with the same defaults as convStringToItem, and the first JSONException stops the
	 * loop. For [{"data_id":1},7,{"data_id":3}] only the first record is returned, because 7 is
	 * not an object.
	 */
	public static List<ItemAttendanceGroupWorkData> convStringToList(
			String strList) {
		List<ItemAttendanceGroupWorkData> tempList = new ArrayList<ItemAttendanceGroupWorkData>();

		if ((strList == null) || (strList.equalsIgnoreCase("")))
			return tempList;

		try {
			JSONArray list = new JSONArray(strList);

			JSONObject item = null;

			for (int i = 0; i < list.length();) {

				item = list.getJSONObject(i);

				ItemAttendanceGroupWorkData itemAttendanceGroupWorkData = new ItemAttendanceGroupWorkData();

				itemAttendanceGroupWorkData.setData_id((item.has(JsonKey.data_id.name()) && !item
						.isNull(JsonKey.data_id.name())) ? item
						.getInt(JsonKey.data_id.name()) : 0);
				itemAttendanceGroupWorkData
						.setGroup_id((item.has(JsonKey.group_id.name()) && !item
								.isNull(JsonKey.group_id.name())) ? item
								.getInt(JsonKey.group_id.name()) : 0);
				itemAttendanceGroupWorkData
						.setClass_id((item.has(JsonKey.class_id.name()) && !item
								.isNull(JsonKey.class_id.name())) ? item
								.getInt(JsonKey.class_id.name()) : 0);
				itemAttendanceGroupWorkData
						.setWorking_date((item.has(JsonKey.working_date.name()) && !item
								.isNull(JsonKey.working_date.name())) ? item
								.getString(JsonKey.working_date.name()) : "");
				itemAttendanceGroupWorkData
						.setWorking_time((item.has(JsonKey.working_time.name()) && !item
								.isNull(JsonKey.working_time.name())) ? item
								.getString(JsonKey.working_time.name()) : "");
				itemAttendanceGroupWorkData
						.setOff_time((item.has(JsonKey.off_time.name()) && !item
								.isNull(JsonKey.off_time.name())) ? item
								.getString(JsonKey.off_time.name()) : "");
				tempList.add(itemAttendanceGroupWorkData);
				i++;
			}

		} catch (JSONException jsone) {
		}

		return tempList;
	}

	/**
	 * The ids start at 0, the same value the readers use for a missing key. The time strings start
	 * as null, not as the empty string the readers use.
	 */
	private int data_id = 0;
	private int group_id = 0;
	private int class_id = 0;
	private String working_date;
	private String working_time;
	private String off_time;

	public ItemAttendanceGroupWorkData() {

	}

	public int getClass_id() {
		return class_id;
	}

	public int getData_id() {
		return data_id;
	}

	public int getGroup_id() {
		return group_id;
	}

	public String getOff_time() {
		return off_time;
	}

	public String getWorking_date() {
		return working_date;
	}

	public String getWorking_time() {
		return working_time;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public void setData_id(int data_id) {
		this.data_id = data_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public void setOff_time(String off_time) {
		this.off_time = off_time;
	}

	public void setWorking_date(String working_date) {
		this.working_date = working_date;
	}

	public void setWorking_time(String working_time) {
		this.working_time = working_time;
	}

}
