/*
 * Converts a BPM user record, an integer id and a user string, to and from org.json, as a
 * JSONObject, as a string, or as a list. convItemToString goes through convItemToJSONObject.
 * convListToJSONArray builds its objects inline with the same two keys. Readers fall back to -1
 * for a missing or JSON-null id and to "" for a missing user, matching the field defaults.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemBpm_user implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = ItemBpm_user.class.getSimpleName();

	public static enum JsonKey {
		bpm_user_id, user
	}

	/**
	 * Returns an empty object for a null item. A null user is left out, because org.json's put
	 * removes a key when given a null value.
	 */
	public static JSONObject convItemToJSONObject(ItemBpm_user item) {

		JSONObject temp = new JSONObject();

		if (item != null) {
			try {

				temp.put(JsonKey.bpm_user_id.name(), item.getBpm_user_id());
				temp.put(JsonKey.user.name(), item.getUser());

			} catch (JSONException e) {
			}
		}

		return temp;
	}

	public static String convItemToString(ItemBpm_user item) {

		return convItemToJSONObject(item).toString();
	}

	/**
	 * A null list gives an empty array. Elements are appended in list order, and a JSONException
	 * ends the loop with earlier elements kept.
	 */
	public static JSONArray convListToJSONArray(List<ItemBpm_user> itemList) {

		JSONArray temp = new JSONArray();

		if (itemList != null) {
			try {
				JSONObject item;

				for (int i = 0; i < itemList.size(); i++) {
					item = new JSONObject();
					item.put(JsonKey.bpm_user_id.name(), itemList.get(i)
							.getBpm_user_id());
					item.put(JsonKey.user.name(), itemList.get(i).getUser());

					temp.put(item);
				}
			} catch (JSONException e) {
			}
		}

		return temp;
	}

	public static String convListToString(List<ItemBpm_user> itemList) {

		return convListToJSONArray(itemList).toString();
	}

	/**
	 * Returns null for null or empty input and for text that is not a JSON object. If bpm_user_id
	 * is present but not numeric, getInt throws. The item then comes back with id -1 and user "",
	 * because setUser is never reached.
	 */
	public static ItemBpm_user convStringToItem(String strItem) {
		ItemBpm_user temp = null;

		if ((strItem == null) || (strItem.equalsIgnoreCase("")))
			return null;

		try {

			JSONObject data = new JSONObject(strItem);

			temp = new ItemBpm_user();

			temp.setBpm_user_id(((data.has(JsonKey.bpm_user_id.name()) && !data
					.isNull(JsonKey.bpm_user_id.name())) ? data
					.getInt(JsonKey.bpm_user_id.name()) : -1));
			temp.setUser(((data.has(JsonKey.user.name()) && !data.isNull(JsonKey.user
					.name())) ? data
					.getString(JsonKey.user.name()) : ""));

		} catch (JSONException jsone) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"JSON ERROR = " + jsone.getMessage());
		}

		return temp;
	}

	/**
	 * Always returns a list. A non-object element or an unreadable id stops the loop, so
	 * [{"bpm_user_id":4},"x"] gives only the record with id 4 and user "".
	 */
	public static List<ItemBpm_user> convStringToList(String strList) {
		List<ItemBpm_user> tempList = new ArrayList<ItemBpm_user>();

		if ((strList == null) || (strList.equalsIgnoreCase("")))
			return tempList;

		try {
			JSONArray list = new JSONArray(strList);

			JSONObject item = null;

			for (int i = 0; i < list.length();) {

				item = list.getJSONObject(i);

				ItemBpm_user itemData = new ItemBpm_user();

				itemData.setBpm_user_id(((item.has(JsonKey.bpm_user_id.name()) && !item
						.isNull(JsonKey.bpm_user_id.name())) ? item
						.getInt(JsonKey.bpm_user_id.name()) : -1));
				itemData.setUser(((item.has(JsonKey.user.name()) && !item
						.isNull(JsonKey.user.name())) ? item
						.getString(JsonKey.user.name()) : ""));

				tempList.add(itemData);
				i++;
			}

		} catch (JSONException jsone) {
		}

		return tempList;
	}

	private int intBpm_user_id = -1;
	private String strUser = "";

	public ItemBpm_user() {

	}

	public int getBpm_user_id() {
		return intBpm_user_id;
	}

	public String getUser() {
		return strUser;
	}

	public void setBpm_user_id(int intBpm_user_id) {
		this.intBpm_user_id = intBpm_user_id;
	}

	public void setUser(String strUser) {
		this.strUser = strUser;
	}

}
