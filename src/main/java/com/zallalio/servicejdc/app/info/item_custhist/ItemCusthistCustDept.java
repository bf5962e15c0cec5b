/*
 * Holds one customer department as a serial number and a name, and converts it to and from
 * org.json. Writers go from item to JSONObject to string, and lists repeat the single-item writer.
 * Readers parse the text and hand each JSONObject to the private parser, which substitutes "" for
 * missing fields.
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

@SuppressWarnings("unused")
public class ItemCusthistCustDept implements Serializable { // 客戶部門資料檔
	private static final long serialVersionUID = 1L; // Serial Version UID

	// region ＜Instance Variables＞
	private static final String TAG = ItemCusthistCustDept.class.getSimpleName(); // TAG

	private String s_dept_sn; // 客戶部門資料檔--部門流水號
	private String s_dept_name; // 客戶部門資料檔--部門名稱
	// endregion

	// region ＜Inner Classes＞
	public enum JsonKey { // <JSON> Key
		dept_sn, // 客戶部門資料檔--部門流水號
		dept_name, // 客戶部門資料檔--部門名稱
	}
	// endregion

	// region ＜Methods＞

	// region Getter/Setter
	public String getDept_name () {
		return this.s_dept_name;
	}

	public String getDept_sn () {
		return this.s_dept_sn;
	}

	public void setDept_name (String _dept_name) {
		this.s_dept_name = _dept_name;
	}

	public void setDept_sn (String _dept_sn) {
		this.s_dept_sn = _dept_sn;
	}
	// endregion

	// region ＜JSON Methods＞
	public static JSONObject convItemToJSONObject (ItemCusthistCustDept _item) {
		JSONObject jsonItem = new JSONObject();

		if (_item != null) {
			try {
				jsonItem.put(JsonKey.dept_sn.name(), _item.getDept_sn()); // 客戶部門資料檔--部門流水號
				jsonItem.put(JsonKey.dept_name.name(), _item.getDept_name()); // 客戶部門資料檔--部門名稱
			} catch (JSONException ex) {
				// Nothing to do
			}
		}

		return jsonItem;
	}

	public static String convItemToString (ItemCusthistCustDept _item) {
		JSONObject jsonItem = convItemToJSONObject(_item);
		return jsonItem.toString();
	}

	/**
	 * A null list gives []; a null element becomes {} through convItemToJSONObject.
	 */
	public static JSONArray convListToJSONArray (List<ItemCusthistCustDept> _lstItem) {
		JSONArray jsonArray = new JSONArray();
		if (_lstItem != null) {
			for (int i = 0; i < _lstItem.size(); i++) {
				JSONObject json = convItemToJSONObject(_lstItem.get(i));

				jsonArray.put(json);
			}
		}

		return jsonArray;
	}

	public static String convListToString (List<ItemCusthistCustDept> _lstItem) {
		JSONArray jsonArray = convListToJSONArray(_lstItem);
		return jsonArray.toString();
	}

	/**
	 * Returns null only for a null object. On a JSONException the error is logged and the partly
	 * filled department is still returned.
	 */
	private static ItemCusthistCustDept convStringToItem (JSONObject json) {
		ItemCusthistCustDept item = null;
		if (json != null) {
			try {
				item = new ItemCusthistCustDept();

				JsonKey deptSnKey = JsonKey.dept_sn; // 客戶部門資料檔--部門流水號
				item.setDept_sn(AppUtility.hasFieldValue(json, deptSnKey.name()) ? json.getString(deptSnKey.name()) : "");
				JsonKey deptNameKey = JsonKey.dept_name; // 客戶部門資料檔--部門名稱
				item.setDept_name(AppUtility.hasFieldValue(json, deptNameKey.name()) ? json.getString(deptNameKey.name()) : "");
			} catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}

		return item;
	}

	/**
	 * Empty or unparsable input gives an empty list. If an element is not an object, the loop
	 * stops there and earlier departments are kept.
	 */
	public static List<ItemCusthistCustDept> convStringToList (String strJson) {
		List<ItemCusthistCustDept> lstItem = new ArrayList<>();

		if (!AppUtility.isEmptyString(strJson)) {
			try {
				JSONArray jsonArray = new JSONArray(strJson);

				for (int i = 0; i < jsonArray.length(); i++) {
					ItemCusthistCustDept item = convStringToItem(jsonArray.getJSONObject(i));
					lstItem.add(item);
				}
			} catch (JSONException ex) {
				// Nothing to do
			}
		}

		return lstItem;
	}

	/**
	 * Returns null for an empty string or for text that is not a JSON object, with the error
	 * logged.
	 */
	public static ItemCusthistCustDept convStringToItem (String strJson) {
		ItemCusthistCustDept item = null;

		if (!AppUtility.isEmptyString(strJson)) {
			try {
				JSONObject jsonDetail = new JSONObject(strJson);

				item = convStringToItem(jsonDetail);
			} catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}

		return item;
	}
	// endregion
	// endregion
}
