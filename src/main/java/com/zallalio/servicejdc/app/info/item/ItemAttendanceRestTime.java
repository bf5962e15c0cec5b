/*
 * Converts a rest-period record, a start and an end date-time string, to and from org.json text,
 * both for one record and for lists. Writers emit the two fields under the JsonKey constant names,
 * and readers look up the same names. A missing or JSON-null key becomes an empty string. JSON
 * errors are caught, so callers get an empty, partial or null result instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAttendanceRestTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = ItemAttendanceRestTime.class
			.getSimpleName();

	public static enum JsonKey {
		st_dttm, ed_dttm
	}

	/**
	 * Returns "{}" for a null item. A field that is still null is left out, because org.json's put
	 * with a null value removes the key.
	 */
	public static String convItemToString(ItemAttendanceRestTime item) {

		JSONObject temp = new JSONObject();

		if (item != null) {
			try {

				temp.put(JsonKey.st_dttm.name(), item.getSt_dttm());
				temp.put(JsonKey.ed_dttm.name(), item.getEd_dttm());

			} catch (JSONException e) {
			}
		}

		return temp.toString();
	}

	/**
	 * A null list gives an empty array. Each element becomes one object, appended in list order. A
	 * JSONException ends the loop and keeps the objects already appended.
	 */
	public static JSONArray convListToJSONArray(
			List<ItemAttendanceRestTime> itemList) {

		JSONArray temp = new JSONArray();

		if (itemList != null) {
			try {
				JSONObject item;

				for (int i = 0; i < itemList.size(); i++) {
					item = new JSONObject();
					item.put(JsonKey.st_dttm.name(), itemList.get(i).getSt_dttm());
					item.put(JsonKey.ed_dttm.name(), itemList.get(i).getEd_dttm());

					temp.put(item);
				}
			} catch (JSONException e) {
			}
		}

		return temp;
	}

	public static String convListToString(
			List<ItemAttendanceRestTime> itemList) {

		return convListToJSONArray(itemList).toString();
	}

	/**
	 * Returns null for null or empty input and for text that is not a JSON object. Otherwise both
	 * fields are set, each falling back to an empty string when its key is absent or JSON null.
	 */
	public static ItemAttendanceRestTime convStringToItem(String strItem) {
		ItemAttendanceRestTime temp = null;

		if ((strItem == null) || (strItem.equalsIgnoreCase("")))
			return null;

		try {

			JSONObject data = new JSONObject(strItem);

			temp = new ItemAttendanceRestTime();

			temp.setSt_dttm(((data.has(JsonKey.st_dttm.name()) && !data
					.isNull(JsonKey.st_dttm.name())) ? data
					.getString(JsonKey.st_dttm.name()) : ""));
			temp.setEd_dttm(((data.has(JsonKey.ed_dttm.name()) && !data.isNull(JsonKey.ed_dttm.name())) ? data
					.getString(JsonKey.ed_dttm.name()) : ""));

		} catch (JSONException jsone) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"JSON ERROR = " + jsone.getMessage());
		}

		return temp;
	}

	/**
	 * Always returns a list. The first element that is not an object throws a JSONException, which
	 * is caught and ends the loop. So [{"st_dttm":"a"},1] gives one record, with st_dttm "a" and
	 * ed_dttm "".
	 */
	public static List<ItemAttendanceRestTime> convStringToList(
			String strList) {
		List<ItemAttendanceRestTime> tempList = new ArrayList<ItemAttendanceRestTime>();

		if ((strList == null) || (strList.equalsIgnoreCase("")))
			return tempList;

		try {
			JSONArray list = new JSONArray(strList);

			JSONObject item = null;

			for (int i = 0; i < list.length();) {

				item = list.getJSONObject(i);

				ItemAttendanceRestTime itemAttendanceRestTime = new ItemAttendanceRestTime();

				itemAttendanceRestTime
						.setSt_dttm((item.has(JsonKey.st_dttm.name()) && !item
								.isNull(JsonKey.st_dttm.name())) ? item
								.getString(JsonKey.st_dttm.name()) : "");
				itemAttendanceRestTime
						.setEd_dttm((item.has(JsonKey.ed_dttm.name()) && !item
								.isNull(JsonKey.ed_dttm.name())) ? item
								.getString(JsonKey.ed_dttm.name()) : "");
				tempList.add(itemAttendanceRestTime);
				i++;
			}

		} catch (JSONException jsone) {
		}

		return tempList;
	}

	/**
	 * Both fields start as null; only the readers turn a missing value into an empty string.
	 */
	private String st_dttm;
	private String ed_dttm;

	public ItemAttendanceRestTime() {

	}

	public String getEd_dttm() {
		return ed_dttm;
	}

	public String getSt_dttm() {
		return st_dttm;
	}

	public void setEd_dttm(String ed_dttm) {
		this.ed_dttm = ed_dttm;
	}

	public void setSt_dttm(String st_dttm) {
		this.st_dttm = st_dttm;
	}

}
