/*
 * Represents a function entry as an id and an active value, both strings, and converts it to and
 * from JSON as one object, a JSONArray, or a HashMap keyed by id. Writers read through the getters
 * and use the JsonKey names. convStringToMap parses with convStringToList and keys each item on
 * its id, while the map writers output only the values. A map therefore keeps its keys across a
 * round trip only where each key equals its item's id.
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

public class ItemAppFun implements Serializable {

	private static final String	TAG = "ItemAppFun";

	private static final long serialVersionUID = 1L;
	private String id;
	private String active;

	public enum JsonKey {
		id, active
	}

	/**
	 * A null item gives "{}" rather than null.
	 */
	public static String convItemToString(ItemAppFun item) {
		JSONObject jobj = new JSONObject();

		try {
			if (item != null) {
				jobj.put(JsonKey.id.name(), item.getId());
				jobj.put(JsonKey.active.name(), item.getActive());
			}
		} catch (JSONException e) {
		}
		return jobj.toString();
	}

	/**
	 * A null list gives an empty array, which convListToString turns into "[]"; a JSONException
	 * ends the loop and keeps the earlier objects.
	 */
	public static JSONArray convListToJSONArray(List<ItemAppFun> list) {
		JSONArray jsonArray = new JSONArray();

		if (list != null) {
			try {
				for (int i = 0; i < list.size(); i++) {
					JSONObject jobj = new JSONObject();
					jobj.put(JsonKey.id.name(), list.get(i).getId());
					jobj.put(JsonKey.active.name(), list.get(i).getActive());

					jsonArray.put(jobj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray;
	}

	public static String convListToString(List<ItemAppFun> lst) {
		return convListToJSONArray(lst).toString();
	}

	/**
	 * 將map轉成JsonArray
	 */
	public static JSONArray convMapToJSONArray(HashMap<String, ItemAppFun> map) {
		// A null map gives null, which convMapToString turns into "". Each entry is tried on its
		// own, so a failing entry is traced while the rest are still written, in HashMap iteration
		// order.
		if (map != null) {
			JSONArray jarray = new JSONArray();

			for (String key : map.keySet()) {
				try {
					JSONObject jobj = new JSONObject();
					jobj.put(JsonKey.id.name(), map.get(key).getId());
					jobj.put(JsonKey.active.name(), map.get(key).getActive());

					jarray.put(jobj);
				} catch (JSONException e) {
					TraceUtility.traceStackTrace(e);
				}
			}
			return jarray;
		}
		return null;
	}

	/**
	 * 將Map轉成Json字串
	 */
	public static String convMapToString(HashMap<String, ItemAppFun> map) {
		JSONArray jarray = convMapToJSONArray(map);
		return (jarray == null) ? "" : jarray.toString();
	}

	/**
	 * Reads id and active; a missing one is read as "". Parse errors are traced and give null, as
	 * does null or empty input.
	 */
	public static ItemAppFun convStringToItem(String itemString) {
		ItemAppFun item = null;

		if (itemString != null && !itemString.equalsIgnoreCase("")) {
			JSONObject jobj;
			try {
				jobj = new JSONObject(itemString);
				item = new ItemAppFun();
				item.setId(
						(jobj.has(JsonKey.id.name()) && !jobj.isNull(JsonKey.id.name())) ? jobj.getString(JsonKey.id.name()) : "");
				// A key holding JSON null is treated like a missing one because of the isNull
				// check, so both read as "".
				item.setActive((jobj.has(JsonKey.active.name()) && !jobj.isNull(JsonKey.active.name())) ? jobj.getString(JsonKey.active.name()) : "");
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
				return null;
			}
		}
		return item;
	}

	public static List<ItemAppFun> convStringToList(String listString) {
		List<ItemAppFun> items = new ArrayList<>();

		// Unlike convStringToItem, errors here are not traced. Parsing just stops, the list keeps
		// the items added before the failing element, and the result is never null.
		if (listString != null && !listString.equalsIgnoreCase("")) {
			try {
				JSONArray jarray = new JSONArray(listString);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);
					ItemAppFun item = new ItemAppFun();
					item.setId((jo.has(JsonKey.id.name()) && !jo.isNull(JsonKey.id.name())) ? jo.getString(JsonKey.id.name()) : "");
					item.setActive((jo.has(JsonKey.active.name()) && !jo.isNull(JsonKey.active.name())) ? jo.getString(JsonKey.active.name()) : "");
					items.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return items;
	}

	public static HashMap<String, ItemAppFun> convStringToMap(String mapString) {
		HashMap<String, ItemAppFun> map = new HashMap<>();
		if (mapString != null && !mapString.equalsIgnoreCase("")) {
			List<ItemAppFun> list = convStringToList(mapString);
			if (list != null) {
				for (ItemAppFun item : list) {
					// For a duplicate id the later item replaces the earlier one, so
					// [{"id":"1","active":"Y"},{"id":"1","active":"N"}] yields one entry with
					// active "N". Items without an id share the key "".
					map.put(item.getId(), item);
				}
			}
		}
		return map;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActive() {
		return this.active;
	}

	public void setActive(String active) {
		this.active = active;
	}
}
