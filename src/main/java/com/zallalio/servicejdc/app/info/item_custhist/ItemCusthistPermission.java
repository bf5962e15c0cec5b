/*
 * Holds six Y/N permission flags for adding, editing and custom-field settings of personal and
 * company customers, and converts them to and from org.json text. Writing walks from item to
 * JSONObject to string, and lists map each item through the same writer. Reading parses text with
 * the public overloads and fills an item through the private JSONObject overload. Every flag
 * starts as "N" and a missing key also reads as "N", so a permission is off unless the data grants
 * it. The can methods turn each stored string into a boolean.
 */
package com.zallalio.servicejdc.app.info.item_custhist;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCusthistPermission implements Serializable {

	/**
	 * Constant names serve verbatim as JSON keys through name() for both writing and reading, so
	 * renaming a constant changes the keys produced and expected.
	 */
	public enum JsonKey {
		cust_personal_add, cust_company_add, cust_personal_edit, cust_company_edit, cust_personal_is_custom, cust_company_is_custom
	}

	private static final long serialVersionUID = 1L;

	/* Tag for debugging */
	private static final String TAG = "ItemCusthistPermission";

	/* 建立允許新增 如果是 Y 則是允許 N 則不允許 默認為不允許 */
	private String s_cust_company_add = "N";
	/* 建立允許修改 如果是 Y 則是允許 N 則不允許 默認為不允許 */
	private String s_cust_company_edit = "N";

	/* 建立允許新增 如果是 Y 則是允許 N 則不允許 默認為不允許 */
	private String s_cust_personal_add = "N";

	/* 建立允許修改 如果是 Y 則是允許 N 則不允許 默認為不允許 */
	private String s_cust_personal_edit = "N";
	/* "自訂欄位：個人客戶相關權限（若未開放時，則不會顯示設定欄位）； " */
	private String s_cust_personal_is_custom = "N";

	/* "自訂欄位：企業客戶相關權限（若未開放時，則不會顯示設定欄位）； " */
	private String s_cust_company_is_custom = "N";

	/**
	 * Method to convert ItemCusthistPermission to JSONObject
	 * 
	 * @param queryItem
	 * @return JSONObject - object stored the ItemCusthistPermission info
	 */
	public static JSONObject convItemToJSONObject(ItemCusthistPermission queryItem) {
		// A null item gives an empty object. A JSONException from put is swallowed, so the object
		// then holds whatever keys were added before it.
		JSONObject jObject = new JSONObject();

		if (queryItem != null) {
			try {
				// Every flag is written even at its default, because the fields start as "N"
				// rather than null. A flag that a setter has set to null would be dropped from the
				// object by put.
				jObject.put(JsonKey.cust_personal_add.name(),
						queryItem.getCust_personal_add());
				jObject.put(JsonKey.cust_company_add.name(),
						queryItem.getCust_company_add());
				jObject.put(JsonKey.cust_personal_edit.name(),
						queryItem.getCust_personal_edit());
				jObject.put(JsonKey.cust_company_edit.name(),
						queryItem.getCust_company_edit());
				jObject.put(JsonKey.cust_personal_is_custom.name(),
						queryItem.getCust_personal_is_custom());
				jObject.put(JsonKey.cust_company_is_custom.name(),
						queryItem.getCust_company_is_custom());

			} catch (org.json.JSONException e) {

			}
		}

		return jObject;
	}

	/**
	 * Method to convert ItemCusthistPermission to string
	 * 
	 * @param queryItem
	 * @return String - string stored the ItemCusthistPermission info
	 */
	public static String convItemToString(ItemCusthistPermission queryItem) {
		return convItemToJSONObject(queryItem).toString();
	}



	/**
	 * Method to convert List<ItemCusthistPermission> to JSONArray
	 * @param queryItems
	 */
	public static JSONArray convListToJSONArray(List<ItemCusthistPermission> queryItems) {
		JSONArray jArray = new JSONArray();

		if (queryItems != null) {
			for (int i = 0; i < queryItems.size(); i++) {
				jArray.put(convItemToJSONObject(queryItems.get(i)));
			}
		}
		return jArray;
	}

	/**
	 * 將 ItemCusthistPermission list 轉成字串
	 * @param queryItems
	 */
	public static String convListToString(List<ItemCusthistPermission> queryItems) {
		return convListToJSONArray(queryItems).toString();
	}

	/**
	 * Method to convert JSONObject to ItemCusthistPermission item
	 * 
	 * @param cellValueJSON
	 */
	private static ItemCusthistPermission convStringToItem(JSONObject cellValueJSON) {
		// The item is created before the first read. After a JSONException, the flags already read
		// keep their values, the rest stay "N", and that partial item is still returned.
		ItemCusthistPermission queryItem = null;
		if (cellValueJSON != null) {
			try {
				queryItem = new ItemCusthistPermission();
				// Each flag falls back to "N" when its key is absent. A present value is stored
				// unchanged, whatever text it holds, and is judged only later by the can methods.
				queryItem.setCust_personal_add(
						AppUtility.hasFieldValue(cellValueJSON, JsonKey.cust_personal_add.name())
								? cellValueJSON.getString(JsonKey.cust_personal_add.name())
								: "N");
				queryItem.setCust_company_add(
						AppUtility.hasFieldValue(cellValueJSON, JsonKey.cust_company_add.name())
								? cellValueJSON
										.getString(JsonKey.cust_company_add.name())
								: "N");
				queryItem.setCust_personal_edit(
						AppUtility.hasFieldValue(cellValueJSON, JsonKey.cust_personal_edit.name())
								? cellValueJSON.getString(JsonKey.cust_personal_edit.name())
								: "N");
				queryItem.setCust_company_edit(
						AppUtility.hasFieldValue(cellValueJSON, JsonKey.cust_company_edit.name())
								? cellValueJSON.getString(JsonKey.cust_company_edit.name())
								: "N");
				queryItem.setCust_personal_is_custom(
						AppUtility.hasFieldValue(cellValueJSON, JsonKey.cust_personal_is_custom.name())
								? cellValueJSON.getString(JsonKey.cust_personal_is_custom.name())
								: "N");
				queryItem.setCust_company_is_custom(
						AppUtility.hasFieldValue(cellValueJSON, JsonKey.cust_company_is_custom.name())
								? cellValueJSON.getString(JsonKey.cust_company_is_custom.name())
								: "N");
			} catch (JSONException ex) {
				// Write error log
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + ex.getMessage());
			}
		}
		return queryItem;
	}

	/**
	 * Method to convert string to List<ItemCusthistPermission>
	 * @param jArrayStr
	 */
	public static List<ItemCusthistPermission> convStringToList(String jArrayStr) {
		List<ItemCusthistPermission> queryItems = new ArrayList<ItemCusthistPermission>();
		if (!AppUtility.isEmptyString(jArrayStr)) {
			try {
				// An unparsable string, or an element that is not an object, ends the loop through
				// the silent catch. The caller gets the items parsed before that point; null or
				// empty text gives an empty list.
				JSONArray jArray = new JSONArray(jArrayStr);
				for (int i = 0; i < jArray.length(); i++) {
					queryItems.add(convStringToItem(jArray.getJSONObject(i)));
				}
			} catch (JSONException ex) {
			}
		}

		return queryItems;
	}

	/**
	 * Compares the stored flag with "Y" ignoring case, so "Y" and "y" give true, while "N", an
	 * empty string or any other text gives false. The other can methods follow the same rule for
	 * their own flags.
	 */
	public boolean canCust_company_add() {
		return AppUtility.isStringEqualsIgnoreCase(s_cust_company_add, "Y");
	}

	public boolean canCust_company_edit() {
		return AppUtility.isStringEqualsIgnoreCase(s_cust_company_edit, "Y");
	}

	public boolean canCust_company_is_custom() {
		return AppUtility.isStringEqualsIgnoreCase(s_cust_company_is_custom, "Y");
	}

	public boolean canCust_personal_add() {
		return AppUtility.isStringEqualsIgnoreCase(s_cust_personal_add, "Y");
	}

	public boolean canCust_personal_edit() {
		return AppUtility.isStringEqualsIgnoreCase(s_cust_personal_edit, "Y");
	}

	public boolean canCust_personal_is_custom() {
		return AppUtility.isStringEqualsIgnoreCase(s_cust_personal_is_custom, "Y");
	}

	public String getCust_company_add() {
		return s_cust_company_add;
	}

	public String getCust_company_edit() {
		return s_cust_company_edit;
	}

	public String getCust_company_is_custom() {
		return s_cust_company_is_custom;
	}

	public String getCust_personal_add() {
		return s_cust_personal_add;
	}

	public String getCust_personal_edit() {
		return s_cust_personal_edit;
	}

	public String getCust_personal_is_custom() {
		return s_cust_personal_is_custom;
	}

	public void setCust_company_add(String cust_company_add) {
		s_cust_company_add = cust_company_add;
	}

	public void setCust_company_edit(String cust_company_edit) {
		s_cust_company_edit = cust_company_edit;
	}

	public void setCust_company_is_custom(String cust_company_is_custom) {
		s_cust_company_is_custom = cust_company_is_custom;
	}

	public void setCust_personal_add(String cust_personal_add) {
		s_cust_personal_add = cust_personal_add;
	}

	public void setCust_personal_edit(String cust_personal_edit) {
		s_cust_personal_edit = cust_personal_edit;
	}

	public void setCust_personal_is_custom(String cust_personal_is_custom) {
		s_cust_personal_is_custom = cust_personal_is_custom;
	}

	/**
	 * Method to convert string to ItemCusthistPermission item
	 * @param itemStr
	 */

	public static ItemCusthistPermission convStringToItem(String itemStr) {
		// Returns null for empty input or unparsable text, after logging the parse error. The
		// JSONObject argument below selects the private overload.
		if (!AppUtility.isEmptyString(itemStr)) {
			try {
				ItemCusthistPermission cfgQueryItem = convStringToItem(new JSONObject(itemStr));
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
