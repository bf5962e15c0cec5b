/*
 * Converts extension field entries, each an ID, a value, a display name, a list flag and a nested
 * ItemDynaObjItem, to and from org.json text. The nested item is delegated to ItemDynaObjItem in
 * both directions, so its format is set there. Writers go from item to JSONObject to string, and
 * from list to JSONArray. Readers parse strings and fill items through the private JSONObject
 * overload. Errors are logged or swallowed, producing null, partial items or shortened lists.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemExtDatum implements Serializable {

	/**
	 * Constant names are used through name() as the JSON keys for both writing and reading.
	 */
	public enum JsonKey {
		item_id, item_value, item_name, is_list, item_dyna_obj
	}

	private static final long serialVersionUID = 1L;

	/* Tag for debugging */
	private static final String TAG = "ItemExtDatum";

	/* 欄位 ID */
	private String itemId;

	/* 欄位值 */
	private String itemValue = null;

	/* 欄位名稱 */
	private String itemName = null;

	/* 是否是列表 */
	private Boolean isList = false;
	
	
	/* 欄位相關信息 */
	private ItemDynaObjItem itemDynaObjItem;

	/**
	 * Method to convert ItemExtDatum to JSONObject
	 * 
	 * @param extDatum
	 * @param createNew - create an empty ItemExtDatum when extDatum is null
	 * @return JSONObject - object stored the ItemExtDatum info
	 */
	public static JSONObject convItemToJSONObject( ItemExtDatum extDatum, boolean createNew) {
		JSONObject jObject = new JSONObject();

		try {
			
			// With createNew true, a null argument is replaced by a blank item, so the result
			// still carries is_list false and the nested entry. With createNew false, as in
			// convItemToString and convListToJSONArray, null gives an empty object.
			if(extDatum==null && createNew){
				extDatum = new ItemExtDatum();
			}
	
			if(extDatum != null){
				// Null itemId, itemValue and itemName are dropped by put. A blank item therefore
				// writes only is_list and whatever ItemDynaObjItem.convItemToJSONObject returns
				// for a null nested item.
				jObject.put(JsonKey.item_id.name(), extDatum.getItemId());
				jObject.put(JsonKey.item_value.name(), extDatum.getItemValue());
				jObject.put(JsonKey.is_list.name(), extDatum.getIsList());
				jObject.put(JsonKey.item_name.name(), extDatum.getItemName());
				jObject.put(JsonKey.item_dyna_obj.name(), ItemDynaObjItem.convItemToJSONObject(extDatum.getItemDynaObjItem()));
			}

		} catch (org.json.JSONException e) {

		}

		return jObject;
	}

	/**
	 * Method to convert ItemExtDatum to string
	 * 
	 * @param extDatum
	 * @return String - string stored the ItemExtDatum info
	 */
	public static String convItemToString(ItemExtDatum extDatum) {
		return convItemToJSONObject(extDatum, false).toString();
	}

	/**
	 * Method to convert List<ItemExtDatum> to JSONArray
	 * 
	 * @param extDatums
	 */
	public static JSONArray convListToJSONArray(List<ItemExtDatum> extDatums) {
		JSONArray jArray = new JSONArray();

		if (extDatums != null) {
			for (int i = 0; i < extDatums.size(); i++) {
				// Because createNew is false here, a null list element becomes an empty object in
				// the array.
				jArray.put(convItemToJSONObject(extDatums.get(i), false));
			}
		}
		return jArray;
	}

	/**
	 * 將extDatums list 轉成字串
	 * 
	 * @param extDatums
	 */
	public static String convListToString(List<ItemExtDatum> extDatums) {
		return convListToJSONArray(extDatums).toString();
	}

	/**
	 * Method to convert JSONObject to ItemExtDatum item
	 * 
	 * @param extDatumJSON
	 */
	private static ItemExtDatum convStringToItem(JSONObject extDatumJSON) {
		ItemExtDatum extDatum = null;
		if (extDatumJSON != null) {
			try {
				// Fields are read in this order. If getBoolean throws on is_list, item_name and
				// the nested item stay null, while ID and value keep what was already read. The
				// partial item is returned after logging.
				extDatum = new ItemExtDatum();
				extDatum.setItemId(AppUtility.hasFieldValue(extDatumJSON, JsonKey.item_id.name()) ?
						extDatumJSON.getString(JsonKey.item_id.name()) : "");
				extDatum.setItemValue(AppUtility.hasFieldValue(extDatumJSON, JsonKey.item_value.name()) ?
						extDatumJSON.getString(JsonKey.item_value.name()) : "");
				extDatum.setIsList(AppUtility.hasFieldValue(extDatumJSON, JsonKey.is_list.name()) ?
						extDatumJSON.getBoolean(JsonKey.is_list.name()) : false);
				extDatum.setItemName(AppUtility.hasFieldValue(extDatumJSON, JsonKey.item_name.name()) ?
						extDatumJSON.getString(JsonKey.item_name.name()) : "");
				// The nested object is read with getString and passed as text to
				// ItemDynaObjItem.convStringToItem. A missing key passes an empty string, and what
				// that yields is decided by ItemDynaObjItem.
				extDatum.setItemDynaObjItem(ItemDynaObjItem.convStringToItem(AppUtility.hasFieldValue(
						extDatumJSON, JsonKey.item_dyna_obj.name()) ? 
						extDatumJSON.getString(JsonKey.item_dyna_obj.name()) : "" ));

			} catch (JSONException ex) {
				// Write error log
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + ex.getMessage());
			}
		}
		return extDatum;
	}

	/**
	 * Method to convert String to List<ItemExtDatum>
	 * 
	 * @param jArrayStr
	 */
	public static List<ItemExtDatum> convStringToList(String jArrayStr) {
		List<ItemExtDatum> extDatum = new ArrayList<ItemExtDatum>();
		if (!AppUtility.isEmptyString(jArrayStr)) {
			try {
				// A malformed array or a non-object element ends the loop in the silent catch,
				// leaving only the items parsed before it. Null or empty text gives an empty list.
				JSONArray jArray = new JSONArray(jArrayStr);
				for (int i = 0; i < jArray.length(); i++) {
					extDatum.add(convStringToItem(jArray.getJSONObject(i)));
				}
			} catch (JSONException ex) {
			}
		}

		return extDatum;
	}

	/**
	 * Unboxes the Boolean field. The field starts false and setIsList takes a primitive, so these
	 * members never leave it null.
	 */
	public boolean getIsList() {
		return isList;
	}

	public ItemDynaObjItem getItemDynaObjItem() {
		return itemDynaObjItem;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setIsList(boolean isList) {
		this.isList = isList;
	}

	public void setItemDynaObjItem(ItemDynaObjItem itemDynaObjItem) {
		this.itemDynaObjItem = itemDynaObjItem;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	/**
	 * Method to convert string to ItemExtDatum item
	 * 
	 * @param itemStr
	 */
	public static ItemExtDatum convStringToItem(String itemStr) {
		// Returns null for empty or unparsable text, logging the parse error. The JSONObject
		// argument routes the call to the private overload.
		if (!AppUtility.isEmptyString(itemStr)) {
			try {
				ItemExtDatum cfgQueryItem = convStringToItem(new JSONObject(itemStr));
				if (cfgQueryItem != null) {
					return cfgQueryItem;
				}
			} catch (JSONException ex) {
				// Write error log
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "
						+ ex.getMessage());
			}
		}
		return null;
	}

}
