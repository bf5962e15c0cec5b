/*
 * Holds one salesperson entry as a serial number and a name, and converts it to and from org.json.
 * Single items are written field by field under the JsonKey constant names, and lists repeat that
 * writer. Text is read by parsing it and passing each JSONObject to the private parser, which
 * fills "" for any missing field.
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
public class ItemCusthistCustSales implements Serializable { // 訪客業務人員檔
	private static final long serialVersionUID = 1L; // Serial Version UID

	// region ＜Instance Variables＞
	@SuppressWarnings("FieldCanBeLocal")
	private static final String TAG = ItemCusthistCustSales.class.getSimpleName(); // TAG

	private String s_cust_sales_sn; // 訪客業務人員檔--業務人員流水號
	private String s_cust_sales_name; // 訪客業務人員檔--業務人員名
	// endregion

	// region ＜Inner Classes＞
	public enum JsonKey { // <JSON> Key
		cust_sales_sn, // 訪客業務人員檔--業務人員流水號
		cust_sales_name, // 訪客業務人員檔--業務人員名
	}
	// endregion

	// region ＜Methods＞

	// region Getter/Setter
	public String getCust_sales_name () {
		return this.s_cust_sales_name;
	}

	public String getCust_sales_sn () {
		return this.s_cust_sales_sn;
	}

	public void setCust_sales_name (String _cust_sales_name) {
		this.s_cust_sales_name = _cust_sales_name;
	}

	public void setCust_sales_sn (String _cust_sales_sn) {
		this.s_cust_sales_sn = _cust_sales_sn;
	}
	// endregion

	// region ＜JSON Methods＞
	public static JSONObject convItemToJSONObject (ItemCusthistCustSales _item) {
		JSONObject jsonItem = new JSONObject();

		if (_item != null) {
			try {
				jsonItem.put(JsonKey.cust_sales_sn.name(), _item.getCust_sales_sn()); // 訪客業務人員檔--業務人員流水號
				jsonItem.put(JsonKey.cust_sales_name.name(), _item.getCust_sales_name()); // 訪客業務人員檔--業務人員名
			} catch (JSONException ex) {
				// Nothing to do
			}
		}

		return jsonItem;
	}

	public static String convItemToString (ItemCusthistCustSales _item) {
		JSONObject jsonItem = convItemToJSONObject(_item);
		return jsonItem.toString();
	}

	/**
	 * A null list gives []; a null element becomes {} through convItemToJSONObject.
	 */
	public static JSONArray convListToJSONArray (List<ItemCusthistCustSales> _lstItem) {
		JSONArray jsonArray = new JSONArray();
		if (_lstItem != null) {
			for (int i = 0; i < _lstItem.size(); i++) {
				JSONObject json = convItemToJSONObject(_lstItem.get(i));

				jsonArray.put(json);
			}
		}

		return jsonArray;
	}

	public static String convListToString (List<ItemCusthistCustSales> _lstItem) {
		JSONArray jsonArray = convListToJSONArray(_lstItem);
		return jsonArray.toString();
	}

	/**
	 * Returns null only for a null object. A JSONException is logged and the partly filled entry
	 * is still returned.
	 */
	private static ItemCusthistCustSales convStringToItem (JSONObject json) {
		ItemCusthistCustSales item = null;
		if (json != null) {
			try {
				item = new ItemCusthistCustSales();

				JsonKey cust_sales_sn = JsonKey.cust_sales_sn;
				item.setCust_sales_sn(AppUtility.hasFieldValue(json, cust_sales_sn.name()) ? json.getString(cust_sales_sn.name()) : "");
				JsonKey cust_sales_name = JsonKey.cust_sales_name;
				item.setCust_sales_name(AppUtility.hasFieldValue(json, cust_sales_name.name()) ? json.getString(cust_sales_name.name()) : "");
			} catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}

		return item;
	}

	/**
	 * Empty or unparsable input gives an empty list, never null. A non-object element stops the
	 * loop, and entries parsed before it stay in the list.
	 */
	public static List<ItemCusthistCustSales> convStringToList (String strJson) {
		List<ItemCusthistCustSales> lstItem = new ArrayList<>();

		if (!AppUtility.isEmptyString(strJson)) {
			try {
				JSONArray jsonArray = new JSONArray(strJson);

				for (int i = 0; i < jsonArray.length(); i++) {
					ItemCusthistCustSales item = convStringToItem(jsonArray.getJSONObject(i));
					lstItem.add(item);
				}
			} catch (JSONException ex) {
				// Nothing to do
			}
		}

		return lstItem;
	}

	/**
	 * Returns null for an empty string or for text that is not a JSON object, logging the parse
	 * error at verbose level.
	 */
	public static ItemCusthistCustSales convStringToItem (String strJson) {
		ItemCusthistCustSales item = null;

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
