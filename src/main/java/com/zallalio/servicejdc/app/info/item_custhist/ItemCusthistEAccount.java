/*
 * Converts e-account contact entries, each holding a type, a public flag and an account ID,
 * between objects and org.json text. Writing goes from item to JSONObject to string, and a list
 * maps each element through the same per-item writer into a JSONArray. Reading goes the other way:
 * the public string parsers hand each JSONObject to the private JSONObject overload. JsonKey field
 * codes supply the keys in both directions, so writer and reader stay in step. Parse failures are
 * logged or swallowed rather than thrown, so callers receive null, a partly filled item or a
 * shortened list instead of an exception.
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

public class ItemCusthistEAccount implements Serializable {

	/**
	 * Each constant pairs the JSON key used for reading and writing with form metadata: a string
	 * resource for the label, the input widget type, and required, hidden and maximum-length
	 * settings held as strings. The radio-box fields carry an empty maximum length.
	 */
	public enum JsonKey {

		ispublic("ispublic", R.string.cust_field_ispublic, ItemType.RadioBox, "Y",
				"N", ""),
		type("type", R.string.cust_field_type, ItemType.RadioBox, "Y",
				"N", ""),
		e_account_id("e_account_id", R.string.cust_field_e_account_id, ItemType.SingleText, "Y",
				"N", "50"),

		;

		private final String field_code;
		private final int field_name_id;
		private final ItemType field_item_type;
		private final String is_require;
		private final String max_length;
		private final String is_hide;

		/**
		 * The fifth argument is the hidden flag and the sixth is the maximum length, which differs
		 * from the field declaration order. For e_account_id, the arguments "Y", "N", "50" give
		 * is_require "Y", is_hide "N" and max_length "50".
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
	private static final String TAG = "ItemCusthistEAccount";

	/* 帳號名稱 */
	private String s_e_account_id = null;

	/* 是否為公開的 */
	private String s_ispublic = "Y";

	/* 類別 */
	private String s_type = null;

	/**
	 * Method to convert ItemCusthistEAccount to JSONObject
	 * 
	 * @param itemCusthistEAccount
	 * @return JSONObject - object stored the ItemCusthistEAccount info
	 */
	public static JSONObject convItemToJSONObject(ItemCusthistEAccount itemCusthistEAccount) {
		// A null item yields an empty object, so convItemToString(null) returns "{}".
		JSONObject jObject = new JSONObject();

		if (itemCusthistEAccount != null) {
			try {
				// JSONObject.put with a null value drops the key instead of storing JSON null. A
				// freshly constructed item starts with null type and account ID, so it writes only
				// ispublic.
				jObject.put(JsonKey.type.getField_code(), itemCusthistEAccount.getType());
				jObject.put(JsonKey.ispublic.getField_code(), itemCusthistEAccount.getIspublic());
				jObject.put(JsonKey.e_account_id.getField_code(), itemCusthistEAccount.getE_account_id());
			} catch (org.json.JSONException e) {

			}
		}

		return jObject;
	}

	/**
	 * Method to convert ItemCusthistEAccount to string
	 * 
	 * @param itemCusthistEAccount
	 * @return String - string stored the ItemCusthistEAccount info
	 */
	public static String convItemToString(ItemCusthistEAccount itemCusthistEAccount) {
		return convItemToJSONObject(itemCusthistEAccount).toString();
	}
	
	/**
	 * Method to convert List<ItemCusthistEAccount> to JSONArray
	 * @param listItemCusthistEAccount
	 */
	public static JSONArray convListToJSONArray(List<ItemCusthistEAccount> listItemCusthistEAccount) {
		JSONArray jArray = new JSONArray();

		if (listItemCusthistEAccount != null) {
			for (int i = 0; i < listItemCusthistEAccount.size(); i++) {
				jArray.put(convItemToJSONObject(listItemCusthistEAccount.get(i)));
			}
		}
		return jArray;
	}

	/**
	 * 將 ItemCusthistEAccount list 轉成字串
	 * @param listItemCusthistEAccount
	 */
	public static String convListToString(List<ItemCusthistEAccount> listItemCusthistEAccount) {
		return convListToJSONArray(listItemCusthistEAccount).toString();
	}

	/**
	 * Method to convert JSONObject to ItemCusthistEAccount item
	 * 
	 * @param cellValueJSON
	 */
	private static ItemCusthistEAccount convStringToItem(JSONObject cellValueJSON) {
		// This stays null only when the argument is null. Otherwise the item exists before any
		// read, so a JSONException part way through leaves the earlier setters applied and the
		// rest at their field defaults. That partial item is returned after the log entry.
		ItemCusthistEAccount itemCusthistEAccount = null;
		if (cellValueJSON != null) {
			try {
				itemCusthistEAccount = new ItemCusthistEAccount();
				itemCusthistEAccount
						.setType(AppUtility.hasFieldValue(cellValueJSON,
								JsonKey.type.getField_code())
								? cellValueJSON.getString(JsonKey.type
										.getField_code())
								: "");
				// A missing ispublic falls back to "Y", matching the field default. Missing type
				// and account ID become empty strings rather than the null a new item holds.
				itemCusthistEAccount
						.setIspublic(AppUtility.hasFieldValue(cellValueJSON,
								JsonKey.ispublic.getField_code())
								? cellValueJSON.getString(JsonKey.ispublic
										.getField_code())
								: "Y");
				itemCusthistEAccount
						.setE_account_id(AppUtility.hasFieldValue(cellValueJSON,
								JsonKey.e_account_id.getField_code()) ? cellValueJSON.getString(JsonKey.e_account_id
								.getField_code()) : "");

			} catch (JSONException ex) {
				// Write error log
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + ex.getMessage());
			}
		}
		return itemCusthistEAccount;
	}

	/**
	 * Method to convert string to List<ItemCusthistEAccount>
	 * @param jArrayStr
	 */
	public static List<ItemCusthistEAccount> convStringToList(String jArrayStr) {
		List<ItemCusthistEAccount> cellValues = new ArrayList<ItemCusthistEAccount>();
		if (!AppUtility.isEmptyString(jArrayStr)) {
			try {
				// A malformed array, or an element that is not an object, throws out of the loop.
				// The catch keeps the items already added, so the result is a prefix of the input;
				// null or empty text gives an empty list.
				JSONArray jArray = new JSONArray(jArrayStr);
				for (int i = 0; i < jArray.length(); i++) {
					cellValues.add(convStringToItem(jArray.getJSONObject(i)));
				}
			} catch (JSONException ex) {
			}
		}

		return cellValues;
	}

	public String getE_account_id() {
		return s_e_account_id;
	}

	public String getIspublic() {
		return s_ispublic;
	}

	public String getType() {
		return s_type;
	}

	public void setE_account_id(String e_account_id) {
		s_e_account_id = e_account_id;
	}

	public void setIspublic(String ispublic) {
		s_ispublic = ispublic;
	}

	public void setType(String type) {
		s_type = type;
	}

	/**
	 * Method to convert string to ItemCusthistEAccount item
	 * @param itemStr
	 */
	public static ItemCusthistEAccount convStringToItem(String itemStr) {
		// Returns null for empty input or for text that JSONObject cannot parse. The argument
		// below is a JSONObject, so the call resolves to the private overload and does not recurse
		// into this method.
		if (!AppUtility.isEmptyString(itemStr)) {
			try {
				ItemCusthistEAccount cfgQueryItem = convStringToItem(new JSONObject(itemStr));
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
