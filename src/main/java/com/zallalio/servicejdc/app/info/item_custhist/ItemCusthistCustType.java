/*
 * Holds one customer-type entry as an id and a name, and converts it to and from org.json under
 * the JsonKey constant names. Writers build a JSONObject per item, and lists repeat that writer.
 * Readers parse text into JSONObjects and pass each to the JSONObject parser, which fills "" for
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
public class ItemCusthistCustType implements Serializable { // 訪客客戶型態資料檔
	private static final long serialVersionUID = 1L; // Serial Version UID

	// region ＜Instance Variables＞
	private static final String TAG = ItemCusthistCustType.class.getSimpleName(); // TAG

	private String s_type_id; // 訪客客戶型態資料檔--客戶型態編號
	private String s_type_name; // 訪客客戶型態資料檔--客戶型態名
	// endregion

	// region ＜Inner Classes＞
	public enum JsonKey { // <JSON> Key
		type_id, // 訪客客戶型態資料檔--客戶型態編號
		type_name, // 訪客客戶型態資料檔--客戶型態名
	}
	// endregion

	// region ＜Methods＞

	// region Getter/Setter
	public String getType_id () {
		return this.s_type_id;
	}

	public String getType_name () {
		return this.s_type_name;
	}

	public void setType_id (String _type_id) {
		this.s_type_id = _type_id;
	}

	public void setType_name (String _type_name) {
		this.s_type_name = _type_name;
	}
	// endregion

	// region ＜JSON Methods＞
	public static JSONObject convItemToJSONObject (ItemCusthistCustType _item) {
		JSONObject jsonItem = new JSONObject();

		if (_item != null) {
			try {
				jsonItem.put(JsonKey.type_id.name(), _item.getType_id()); // 訪客客戶型態資料檔--客戶型態編號
				jsonItem.put(JsonKey.type_name.name(), _item.getType_name()); // 訪客客戶型態資料檔--客戶型態名
			} catch (JSONException ex) {
				// Nothing to do
			}
		}

		return jsonItem;
	}

	public static String convItemToString (ItemCusthistCustType _item) {
		JSONObject jsonItem = convItemToJSONObject(_item);
		return jsonItem.toString();
	}

	/**
	 * A null list gives []; a null element becomes {} through convItemToJSONObject.
	 */
	public static JSONArray convListToJSONArray (List<ItemCusthistCustType> _lstItem) {
		JSONArray jsonArray = new JSONArray();
		if (_lstItem != null) {
			for (int i = 0; i < _lstItem.size(); i++) {
				JSONObject json = convItemToJSONObject(_lstItem.get(i));

				jsonArray.put(json);
			}
		}

		return jsonArray;
	}

	public static String convListToString (List<ItemCusthistCustType> _lstItem) {
		JSONArray jsonArray = convListToJSONArray(_lstItem);
		return jsonArray.toString();
	}

	/**
	 * Public here, unlike the matching parser in the other classes. Returns null only for null
	 * input, and after a logged JSONException returns the partly filled entry.
	 */
	public static ItemCusthistCustType convStringToItem (JSONObject json) {
		ItemCusthistCustType item = null;
		if (json != null) {
			try {
				item = new ItemCusthistCustType();

				JsonKey type_id = JsonKey.type_id;
				item.setType_id(AppUtility.hasFieldValue(json, type_id.name()) ? json.getString(type_id.name()) : "");
				JsonKey type_name = JsonKey.type_name;
				item.setType_name(AppUtility.hasFieldValue(json, type_name.name()) ? json.getString(type_name.name()) : "");
			} catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}

		return item;
	}

	/**
	 * Empty or unparsable input gives an empty list. A non-object element stops the loop, keeping
	 * the entries parsed before it.
	 */
	public static List<ItemCusthistCustType> convStringToList (String strJson) {
		List<ItemCusthistCustType> lstItem = new ArrayList<>();

		if (!AppUtility.isEmptyString(strJson)) {
			try {
				JSONArray jsonArray = new JSONArray(strJson);

				for (int i = 0; i < jsonArray.length(); i++) {
					ItemCusthistCustType item = convStringToItem(jsonArray.getJSONObject(i));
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
	public static ItemCusthistCustType convStringToItem (String strJson) {
		ItemCusthistCustType item = null;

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
