/*
 * Converts menu entries made of an extend id and name to and from JSON text. Writing goes through
 * convItemToString for one entry and convListToJSONArray for many, with convListToString wrapping
 * the latter. Reading uses convStringToItem for a JSON object and convStringToList for a JSON
 * array, and both map missing or null keys to an empty string. The fields start as null, so an
 * entry that was never filled is written without its keys, because org.json removes a key whose
 * value is put as null.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemExtendQueryMenuItem implements Serializable {
	private static final long	  serialVersionUID	= 1L;
	private static final String	 TAG				 = ItemExtendQueryMenuItem.class.getSimpleName();
	private String				  extend_id;
	private String				  extend_name;

	public enum JsonKey {
		extend_id, extend_name,
	}

	/**
	 * Null input gives the text "{}".
	 */
	public static String convItemToString(ItemExtendQueryMenuItem itemData) {
		JSONObject jsonObj = new JSONObject();
		if (itemData != null) {
			try {
				jsonObj.put(JsonKey.extend_id.name(), itemData.getExtend_id());
				jsonObj.put(JsonKey.extend_name.name(), itemData.getExtend_name());
			} catch (JSONException e) {
			}
		}
		return jsonObj.toString();
	}

	/**
	 * Each element becomes one object with the same two keys, in list order; a null list gives an
	 * empty array.
	 */
	public static JSONArray convListToJSONArray(List<ItemExtendQueryMenuItem> lstData) {
		JSONArray jsonArray = new JSONArray();
		if (lstData != null) {
			try {
				for (int i = 0; i < lstData.size(); i++) {
					JSONObject tmpJobj = new JSONObject();
					tmpJobj.put(JsonKey.extend_id.name(), lstData.get(i).getExtend_id());
					tmpJobj.put(JsonKey.extend_name.name(), lstData.get(i).getExtend_name());
					jsonArray.put(tmpJobj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray;
	}

	public static String convListToString(List<ItemExtendQueryMenuItem> lstData) {
		JSONArray jsonArray = convListToJSONArray(lstData);
		return jsonArray.toString();
	}

	/**
	 * Returns null for null or empty text, and also when the text does not parse as a JSON object,
	 * in which case the error is logged at verbose level. The item is created before its fields
	 * are read, so an error while reading a field returns an item whose later fields are still
	 * null.
	 */
	public static ItemExtendQueryMenuItem convStringToItem(String strData) {
		ItemExtendQueryMenuItem item = null;
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONObject itemObj = new JSONObject(strData);
				item = new ItemExtendQueryMenuItem();
				item.setExtend_id(itemObj.has(JsonKey.extend_id.name()) && !itemObj.isNull(JsonKey.extend_id.name()) ? itemObj.getString(JsonKey.extend_id.name()) : "");
				item.setExtend_name(itemObj.has(JsonKey.extend_name.name()) && !itemObj.isNull(JsonKey.extend_name.name()) ? itemObj.getString(JsonKey.extend_name.name()) : "");
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return item;
	}

	/**
	 * A parse error here is not logged, unlike convStringToItem. Elements read before the error
	 * stay in the returned list, and null or empty text gives an empty list.
	 */
	public static List<ItemExtendQueryMenuItem> convStringToList(String strData) {
		List<ItemExtendQueryMenuItem> lstData = new ArrayList<>();
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONArray jsonArray = new JSONArray(strData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObj = jsonArray.getJSONObject(i);
					ItemExtendQueryMenuItem item = new ItemExtendQueryMenuItem();
					item.setExtend_id(itemObj.has(JsonKey.extend_id.name()) && !itemObj.isNull(JsonKey.extend_id.name()) ? itemObj.getString(JsonKey.extend_id.name()) : "");
					item.setExtend_name(itemObj.has(JsonKey.extend_name.name()) && !itemObj.isNull(JsonKey.extend_name.name()) ? itemObj.getString(JsonKey.extend_name.name()) : "");
					lstData.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return lstData;
	}

	public String getExtend_id() {
		return extend_id;
	}

	public String getExtend_name() {
		return extend_name;
	}

	public void setExtend_id(String extend_id) {
		this.extend_id = extend_id;
	}

	public void setExtend_name(String extend_name) {
		this.extend_name = extend_name;
	}

}
