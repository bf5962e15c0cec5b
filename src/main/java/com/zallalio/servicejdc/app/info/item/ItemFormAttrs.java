/*
 * Represents one attribute as an id and value pair, and converts single attributes and lists
 * between objects and JSON. convItemToString builds on convItemToJSONObject, and convListToString
 * builds on convListToJSONArray. convStringToItem and convStringToList parse the text back,
 * mapping missing or null keys to an empty string. Both fields start as empty strings, so an
 * attribute that was never set is still written with both keys present.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFormAttrs implements Serializable {
	private static final long	 serialVersionUID	 = 1L;
	private static final String  TAG					  = ItemFormAttrs.class.getSimpleName();
	private String				 attr_id			  = "";
	private String				 attr_value			= "";

	public enum JsonKey {
		attr_id, attr_value,
	}

	/**
	 * Returns the object rather than text, and convItemToString turns it into text; null input
	 * gives an empty object.
	 */
	public static JSONObject convItemToJSONObject(ItemFormAttrs itemData) {
		JSONObject jsonObj = new JSONObject();
		if (itemData != null) {
			try {
				jsonObj.put(JsonKey.attr_id.name(), itemData.getAttr_id());
				jsonObj.put(JsonKey.attr_value.name(), itemData.getAttr_value());
			} catch (JSONException e) {
			}
		}
		return jsonObj;
	}

	public static String convItemToString(ItemFormAttrs itemData) {
		JSONObject jsonObj = convItemToJSONObject(itemData);
		return jsonObj.toString();
	}

	/**
	 * Builds each element's object inline with the same two keys as convItemToJSONObject, in list
	 * order; a null list gives an empty array.
	 */
	public static JSONArray convListToJSONArray(List<ItemFormAttrs> lstData) {
		JSONArray jsonArray = new JSONArray();
		if (lstData != null) {
			try {
				for (int i = 0; i < lstData.size(); i++) {
					JSONObject tmpJobj = new JSONObject();
					tmpJobj.put(JsonKey.attr_id.name(), lstData.get(i).getAttr_id());
					tmpJobj.put(JsonKey.attr_value.name(), lstData.get(i).getAttr_value());
					jsonArray.put(tmpJobj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray;
	}

	public static String convListToString(List<ItemFormAttrs> lstData) {
		JSONArray jsonArray = convListToJSONArray(lstData);
		return jsonArray.toString();
	}

	/**
	 * Returns null for null, empty or unparsable text and logs the parse error at verbose level.
	 * Once the object parses, the item is created first, so an error while reading a field returns
	 * it partly filled.
	 */
	public static ItemFormAttrs convStringToItem(String strData) {
		ItemFormAttrs item = null;
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONObject itemObj = new JSONObject(strData);
				item = new ItemFormAttrs();
				item.setAttr_id(itemObj.has(JsonKey.attr_id.name()) && !itemObj.isNull(JsonKey.attr_id.name()) ? itemObj.getString(JsonKey.attr_id.name()) : "");
				item.setAttr_value(itemObj.has(JsonKey.attr_value.name()) && !itemObj.isNull(JsonKey.attr_value.name()) ? itemObj.getString(JsonKey.attr_value.name()) : "");
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return item;
	}

	/**
	 * A parse error here is not logged. Elements read before it stay in the list, and null or
	 * empty text gives an empty list.
	 */
	public static List<ItemFormAttrs> convStringToList(String strData) {
		List<ItemFormAttrs> lstData = new ArrayList<>();
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONArray jsonArray = new JSONArray(strData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObj = jsonArray.getJSONObject(i);
					ItemFormAttrs item = new ItemFormAttrs();
					item.setAttr_id(itemObj.has(JsonKey.attr_id.name()) && !itemObj.isNull(JsonKey.attr_id.name()) ? itemObj.getString(JsonKey.attr_id.name()) : "");
					item.setAttr_value(itemObj.has(JsonKey.attr_value.name()) && !itemObj.isNull(JsonKey.attr_value.name()) ? itemObj.getString(JsonKey.attr_value.name()) : "");
					lstData.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return lstData;
	}

	public String getAttr_id() {
		return attr_id;
	}

	public String getAttr_value() {
		return attr_value;
	}

	public void setAttr_id(String attr_id) {
		this.attr_id = attr_id;
	}

	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}

}
