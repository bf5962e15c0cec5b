/*
 * Holds a cached record made of a data type, a server time string, a value string and a count, and
 * converts it to and from JSON as one object, a JSONArray, or a HashMap keyed by data type.
 * Writers read through the getters, and parsing goes through convStringToList. convStringToMap
 * builds on that list by keying each parsed item on its data type. Map keys are never written to
 * JSON, so a map survives a round trip only when each key equals its item's data type.
 */
package com.zallalio.servicejdc.app.info.item_app;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppExtendDataAuthCache implements Serializable {

	private static final String TAG = "ItemAppExtendDataAuthCache";

	private static final long	serialVersionUID = 1L;
	private String sData_type = null;
	private String sServer_dttm = null;
	private String sData_value = null;
	/**
	 * The count is a boxed Integer that starts null; its setter takes an int, and the readers set
	 * 0 when the key is absent.
	 */
	private Integer iData_count = null;

	public enum JsonKey {
		data_type, server_dttm, data_value, data_count
	}

	/**
	 * @param item 要轉成字串的物件
	 */
	public static String convItemToString(ItemAppExtendDataAuthCache item) {
		// Any exception here, not only JSONException, yields null, and so does a null item.
		if (item != null) {
			try {
				JSONObject jobj = new JSONObject();
				jobj.put(JsonKey.data_type.name(), item.getData_type());
				jobj.put(JsonKey.server_dttm.name(), item.getServer_dttm());
				jobj.put(JsonKey.data_value.name(), item.getData_value());
				jobj.put(JsonKey.data_count.name(), item.getData_count());

				return jobj.toString();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * A null list gives an empty array; a JSONException stops the loop and keeps the objects
	 * already put.
	 */
	public static JSONArray convListToJSONArray(List<ItemAppExtendDataAuthCache> list) {
		JSONArray jArray = new JSONArray();

		if (list != null) {
			try {
				for (int i = 0; i < list.size(); i++) {
					JSONObject jobj = new JSONObject();
					jobj.put(JsonKey.data_type.name(), list.get(i).getData_type());
					jobj.put(JsonKey.server_dttm.name(), list.get(i).getServer_dttm());
					jobj.put(JsonKey.data_value.name(), list.get(i).getData_value());
					jobj.put(JsonKey.data_count.name(), list.get(i).getData_count());

					jArray.put(jobj);
				}
			} catch (JSONException e) {
			}
		}

		return jArray;
	}

	/**
	 * @param list 要轉成字串的物件
	 */
	public static String convListToString(List<ItemAppExtendDataAuthCache> list) {
		return convListToJSONArray(list).toString();
	}

	public static JSONArray convMapToJSONArray(HashMap<String, ItemAppExtendDataAuthCache> map) {
		// A null map gives null rather than an empty array. Each entry has its own try, so a
		// failing entry is traced and skipped while the rest are still written, in HashMap
		// iteration order rather than insertion order.
		if (map != null) {
			JSONArray jarray = new JSONArray();

			for (String key : map.keySet()) {
				try {
					JSONObject jobj = new JSONObject();
					jobj.put(JsonKey.data_type.name(), map.get(key).getData_type());
					jobj.put(JsonKey.server_dttm.name(), map.get(key).getServer_dttm());
					jobj.put(JsonKey.data_value.name(), map.get(key).getData_value());
					jobj.put(JsonKey.data_count.name(), map.get(key).getData_count());

					jarray.put(jobj);
				} catch (JSONException e) {
					TraceUtility.traceStackTrace(e);
				}
			}
			return jarray;
		}
		return null;
	}

	public static String convMapToString(HashMap<String, ItemAppExtendDataAuthCache> map) {
		JSONArray jarray = convMapToJSONArray(map);
		// Turns the null that a null map produces into "", which convStringToMap reads back as an
		// empty map.
		return (jarray == null) ? "" : jarray.toString();
	}

	/**
	 * @param listString JSONArray 組成的Json字串
	 */
	public static List<ItemAppExtendDataAuthCache> convStringToList(String listString) {
		List<ItemAppExtendDataAuthCache> items = new ArrayList<>();

		// A missing or JSON-null key reads as "" for strings and 0 for the count; a bad element
		// ends parsing, and the elements before it stay in the list.
		if (listString != null && !listString.equalsIgnoreCase("")) {
			try {
				JSONArray jarray = new JSONArray(listString);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);
					ItemAppExtendDataAuthCache item = new ItemAppExtendDataAuthCache();
					item.setData_type((jo.has(JsonKey.data_type.name()) && !jo.isNull(JsonKey.data_type.name())) ? jo.getString(JsonKey.data_type.name()) : "");
					item.setServer_dttm((jo.has(JsonKey.server_dttm.name()) && !jo.isNull(JsonKey.server_dttm.name())) ? jo.getString(JsonKey.server_dttm.name()) : "");
					item.setData_value((jo.has(JsonKey.data_value.name()) && !jo.isNull(JsonKey.data_value.name())) ? jo.getString(JsonKey.data_value.name()) : "");
					item.setData_count((jo.has(JsonKey.data_count.name()) && !jo.isNull(JsonKey.data_count.name())) ? jo.getInt(JsonKey.data_count.name()) : 0);

					items.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return items;

	}

	public static HashMap<String, ItemAppExtendDataAuthCache> convStringToMap(String mapString) {
		HashMap<String, ItemAppExtendDataAuthCache> map = new HashMap<>();
		if (mapString != null && !mapString.equalsIgnoreCase("")) {
			List<ItemAppExtendDataAuthCache> list = convStringToList(mapString);
			if (list != null) {
				for (ItemAppExtendDataAuthCache item : list) {
					// A later item with the same data type replaces an earlier one, so
					// [{"data_type":"A","data_count":1},{"data_type":"A","data_count":2}] gives a
					// single entry A with count 2. Items without a data_type share the key "".
					map.put(item.getData_type(), item);
				}
			}
		}
		return map;
	}

	public String getData_type() {
		return sData_type;
	}

	public String getServer_dttm() {
		return sServer_dttm;
	}

	public String getData_value() {
		return sData_value;
	}

	public int getData_count() {
		return iData_count;
	}

	public void setData_type(String data_type) {
		this.sData_type = data_type;
	}

	public void setServer_dttm(String server_dttm) {
		this.sServer_dttm = server_dttm;
	}

	public void setData_value(String data_value) {
		this.sData_value = data_value;
	}

	public void setData_count(int data_count) {
		this.iData_count = data_count;
	}
}
