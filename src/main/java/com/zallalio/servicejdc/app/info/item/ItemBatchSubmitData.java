/*
 * Converts a batch submission record, a string id and an integer latest version, to and from
 * org.json text, both for one record and for lists. Writers emit getID and getLatest_version under
 * the JsonKey constant names, and readers use the same names. The JSON key is therefore "id",
 * while the accessors are getID and setID. A missing or JSON-null key reads as "" for the id and
 * -1 for the version, the same values a new instance starts with.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemBatchSubmitData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = ItemBatchSubmitData.class.getSimpleName();

	public static enum JsonKey {
		id, latest_version
	}

	/**
	 * Returns "{}" for a null item. A null id passed to setID is left out, since org.json's put
	 * removes a key whose value is null.
	 */
	public static String convItemToString(ItemBatchSubmitData item) {

		JSONObject temp = new JSONObject();

		if (item != null) {
			try {

				temp.put(JsonKey.id.name(), item.getID());
				temp.put(JsonKey.latest_version.name(),
						item.getLatest_version());

			} catch (JSONException e) {
			}
		}

		return temp.toString();
	}

	/**
	 * A null list gives an empty array. Objects are appended in list order, and a JSONException
	 * ends the loop with earlier objects kept.
	 */
	public static JSONArray convListToJSONArray(
			List<ItemBatchSubmitData> itemList) {

		JSONArray temp = new JSONArray();

		if (itemList != null) {
			try {
				JSONObject item;

				for (int i = 0; i < itemList.size(); i++) {
					item = new JSONObject();
					item.put(JsonKey.id.name(), itemList.get(i).getID());
					item.put(JsonKey.latest_version.name(),
							itemList.get(i).getLatest_version());

					temp.put(item);
				}
			} catch (JSONException e) {
			}
		}

		return temp;
	}

	public static String convListToString(List<ItemBatchSubmitData> itemList) {

		return convListToJSONArray(itemList).toString();
	}

	/**
	 * Returns null for null or empty input and for unparseable text. A version that getInt cannot
	 * read stops the conversion after the id is set. For example, {"id":"a","latest_version":"x"}
	 * gives an item with id "a" and version -1.
	 */
	public static ItemBatchSubmitData convStringToItem(String strItem) {
		ItemBatchSubmitData temp = null;

		if ((strItem == null) || (strItem.equalsIgnoreCase("")))
			return null;

		try {

			JSONObject data = new JSONObject(strItem);

			temp = new ItemBatchSubmitData();

			temp.setID(((data.has(JsonKey.id.name()) && !data.isNull(JsonKey.id
					.name())) ? data.getString(JsonKey.id.name()) : ""));
			temp.setLatest_version(((data.has(JsonKey.latest_version.name()) && !data
					.isNull(JsonKey.latest_version.name())) ? data
					.getInt(JsonKey.latest_version.name()) : -1));

		} catch (JSONException jsone) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"JSON ERROR = " + jsone.getMessage());
		}

		return temp;
	}

	/**
	 * Always returns a list. The first JSONException keeps the records already added and drops the
	 * rest; a non-object element or an unreadable version both stop the loop.
	 */
	public static List<ItemBatchSubmitData> convStringToList(String strList) {
		List<ItemBatchSubmitData> tempList = new ArrayList<ItemBatchSubmitData>();

		if ((strList == null) || (strList.equalsIgnoreCase("")))
			return tempList;

		try {
			JSONArray list = new JSONArray(strList);

			JSONObject item = null;

			for (int i = 0; i < list.length();) {

				item = list.getJSONObject(i);

				ItemBatchSubmitData itemData = new ItemBatchSubmitData();

				itemData.setID(((item.has(JsonKey.id.name()) && !item.isNull(JsonKey.id
						.name())) ? item.getString(JsonKey.id.name()) : ""));
				itemData.setLatest_version(((item.has(JsonKey.latest_version.name()) && !item
						.isNull(JsonKey.latest_version.name())) ? item
						.getInt(JsonKey.latest_version.name()) : -1));

				tempList.add(itemData);
				i++;
			}

		} catch (JSONException jsone) {
		}

		return tempList;
	}

	/**
	 * These defaults equal the readers' fallbacks, so an item parsed from {} matches a newly
	 * constructed one.
	 */
	private String strID = "";
	private int intLatest_version = -1;

	public ItemBatchSubmitData() {

	}

	public String getID() {
		return strID;
	}

	public int getLatest_version() {
		return intLatest_version;
	}

	public void setID(String strID) {
		this.strID = strID;
	}

	public void setLatest_version(int intLatest_version) {
		this.intLatest_version = intLatest_version;
	}

}
