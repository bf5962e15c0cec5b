/*
 * Converts phone entries, each holding a type, a public flag and a phone number, between objects
 * and org.json text. JsonKey field codes name the keys for both writer and reader. A list is
 * written by running every element through the per-item writer into a JSONArray. Reading parses
 * text and fills items through the private JSONObject overload. Failures are logged or swallowed,
 * so bad input yields null, a partial item or a shortened list rather than an exception.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCusthistPhone implements Serializable {

	/**
	 * Each constant couples the JSON key with form metadata: a label resource, the widget type,
	 * and required, hidden and maximum-length settings kept as strings. The radio-box fields have
	 * an empty maximum length.
	 */
	public enum JsonKey {

		ispublic("ispublic", R.string.cust_field_ispublic, ItemType.RadioBox, "Y",
				"N", ""),
		type("type", R.string.cust_field_type, ItemType.RadioBox, "Y",
				"N", ""),
		phone_number("phone_number", R.string.cust_field_phone_number, ItemType.SingleText, "Y",
				"N", "30"),

		;

		private final String field_code;
		private final int field_name_id;
		private final ItemType field_item_type;
		private final String is_require;
		private final String max_length;
		private final String is_hide;

		/**
		 * Argument order places is_hide before max_length, unlike the field declarations. For
		 * phone_number, "Y", "N", "30" become is_require "Y", is_hide "N" and max_length "30".
		 */
		JsonKey(String field_code, int field_name_id, ItemType field_item_type, String is_require,
				String is_hide, String max_length) {
			this.field_code = field_code;
			this.field_name_id = field_name_id;
			this.field_item_type = field_item_type;
			this.is_require = is_require;
			this.is_hide = is_hide;
			this.max_length = max_length;
		}

		public String getField_code() {
			return field_code;
		}

		public int getField_name_id() {
			return field_name_id;
		}

		public ItemType getField_name_type() {
			return field_item_type;
		}

		public String getIs_hide() {
			return is_hide;
		}

		public String getIs_require() {
			return is_require;
		}

		public String getMax_length() {
			return max_length;
		}

	}

	private static final long serialVersionUID = 1L;

	/* Tag for debugging */
	private static final String TAG = "ItemCusthistPhone";

	/* 是否為公開的 */
	private String s_ispublic = "Y";

	/* 電話號碼 */
	private String s_phone_number = null;

	/* 類別 */
	private String s_type = null;

	/**
	 * Method to convert ItemCusthistPhone to JSONObject
	 * 
	 * @param itemCusthistPhone
	 * @return JSONObject - object stored the ItemCusthistPhone info
	 */
	public static JSONObject convItemToJSONObject(ItemCusthistPhone itemCusthistPhone) {
		// A null item produces an empty object, so its string form is "{}".
		JSONObject jObject = new JSONObject();

		if (itemCusthistPhone != null) {
			try {
				// put removes the key when the value is null. Type and phone number therefore
				// appear only once they are set, and a new item writes just ispublic.
				jObject.put(JsonKey.type.getField_code(), itemCusthistPhone.getType());
				jObject.put(JsonKey.ispublic.getField_code(), itemCusthistPhone.getIspublic());
				jObject.put(JsonKey.phone_number.getField_code(), itemCusthistPhone.getPhone_number());
			} catch (org.json.JSONException e) {

			}
		}

		return jObject;
	}

	/**
	 * Method to convert ItemCusthistPhone to string
	 * 
	 * @param itemCusthistPhone
	 * @return String - string stored the ItemCusthistPhone info
	 */
	public static String convItemToString(ItemCusthistPhone itemCusthistPhone) {
		return convItemToJSONObject(itemCusthistPhone).toString();
	}
	
	/**
	 * Method to convert List<ItemCusthistPhone> to JSONArray
	 * @param listItemCusthistPhone
	 */
	public static JSONArray convListToJSONArray(List<ItemCusthistPhone> listItemCusthistPhone) {
		JSONArray jArray = new JSONArray();

		if (listItemCusthistPhone != null) {
			for (int i = 0; i < listItemCusthistPhone.size(); i++) {
				jArray.put(convItemToJSONObject(listItemCusthistPhone.get(i)));
			}
		}
		return jArray;
	}

	/**
	 * 將 ItemCusthistPhone list 轉成字串
	 * @param listItemCusthistPhone
	 */
	public static String convListToString(List<ItemCusthistPhone> listItemCusthistPhone) {
		return convListToJSONArray(listItemCusthistPhone).toString();
	}

	/**
	 * Method to convert JSONObject to ItemCusthistPhone item
	 * 
	 * @param cellValueJSON
	 */
	private static ItemCusthistPhone convStringToItem(JSONObject cellValueJSON) {
		// The item is built before any field is read, so a JSONException returns it with the
		// earlier fields filled and the later ones at their defaults. Only a null argument yields
		// null.
		ItemCusthistPhone itemCusthistPhone = null;
		if (cellValueJSON != null) {
			try {
				itemCusthistPhone = new ItemCusthistPhone();
				itemCusthistPhone
						.setType(AppUtility.hasFieldValue(cellValueJSON,
								JsonKey.type.getField_code())
								? cellValueJSON.getString(JsonKey.type
										.getField_code())
								: "");
				// An absent ispublic becomes "Y", matching the field default. Absent type and
				// phone number become empty strings instead of null.
				itemCusthistPhone
						.setIspublic(AppUtility.hasFieldValue(cellValueJSON,
								JsonKey.ispublic.getField_code())
								? cellValueJSON.getString(JsonKey.ispublic
										.getField_code())
								: "Y");
				itemCusthistPhone
						.setPhone_number(AppUtility.hasFieldValue(cellValueJSON,
								JsonKey.phone_number.getField_code()) ? cellValueJSON.getString(JsonKey.phone_number
								.getField_code()) : "");

			} catch (JSONException ex) {
				// Write error log
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + ex.getMessage());
			}
		}
		return itemCusthistPhone;
	}

	/**
	 * Method to convert string to List<ItemCusthistPhone>
	 * @param jArrayStr
	 */
	public static List<ItemCusthistPhone> convStringToList(String jArrayStr) {
		List<ItemCusthistPhone> cellValues = new ArrayList<ItemCusthistPhone>();
		if (!AppUtility.isEmptyString(jArrayStr)) {
			try {
				// Parsing stops at the first malformed array or non-object element, and the list
				// keeps the items added before it. Null or empty text returns an empty list.
				JSONArray jArray = new JSONArray(jArrayStr);
				for (int i = 0; i < jArray.length(); i++) {
					cellValues.add(convStringToItem(jArray.getJSONObject(i)));
				}
			} catch (JSONException ex) {
			}
		}

		return cellValues;
	}

	public String getIspublic() {
		return s_ispublic;
	}

	public String getPhone_number() {
		return s_phone_number;
	}

	public String getType() {
		return s_type;
	}

	public void setIspublic(String ispublic) {
		s_ispublic = ispublic;
	}

	public void setPhone_number(String phone_number) {
		s_phone_number = phone_number;
	}

	public void setType(String type) {
		s_type = type;
	}

	/**
	 * Method to convert string to ItemCusthistPhone item
	 * @param itemStr
	 */
	public static ItemCusthistPhone convStringToItem(String itemStr) {
		// Returns null when the text is empty or not a valid JSON object. The call below passes a
		// JSONObject and so reaches the private overload.
		if (!AppUtility.isEmptyString(itemStr)) {
			try {
				ItemCusthistPhone cfgQueryItem = convStringToItem(new JSONObject(itemStr));
				if (cfgQueryItem != null) {
					return cfgQueryItem;
				}
			} catch (JSONException ex) {
				// Write error log
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + ex.getMessage());
			}
		}

		return null;
	}

	
	
	

}
