/*
 * Converts entries pairing a data_type string with a value held as a raw JSONArray to and from
 * JSON through org.json. Writers build objects, arrays or text from items, and the two parsers
 * rebuild items from a single object's text or an array's text.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDataAuthByUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "ItemDataAuthByUser";

	/**
	 * Constant names are the literal JSON keys. value must hold a JSON array when parsed.
	 */
	public static enum JsonKey {
		data_type, value
	}

	/**
	 * A null obj yields "{}". The stored JSONArray itself is put under value, and a JSONException
	 * is swallowed.
	 */
	public static String convItemToString(final ItemDataAuthByUser obj) {
		final JSONObject jsoObj = new JSONObject();
		String strJsonObj = "";
		try {
			if (obj != null) {
				jsoObj.put(JsonKey.data_type.name(), obj.getData_type());
				jsoObj.put(JsonKey.value.name(), obj.getValue());
			}
		} catch (final JSONException e) {
		}
		strJsonObj = jsoObj.toString();
		return strJsonObj;
	}

	public static JSONArray convListToJSONArray(
			final List<ItemDataAuthByUser> lstObj) {
		final JSONArray jsaObj = new JSONArray();
		JSONObject jsoObj;
		try {
			if (lstObj != null) {
				for (int i = 0; i < lstObj.size(); i++) {
					jsoObj = new JSONObject();
					jsoObj.put(JsonKey.data_type.name(), lstObj.get(i)
							.getData_type());
					jsoObj.put(JsonKey.value.name(), lstObj.get(i).getValue());
					jsaObj.put(jsoObj);
				}
			}
		} catch (final JSONException e) {
		}
		return jsaObj;
	}

	public static String convListToString(
			final List<ItemDataAuthByUser> lstObj) {
		return convListToJSONArray(lstObj).toString();
	}

	/**
	 * Null or empty text, or text that is not an object, gives null and a verbose log. The item is
	 * created before value is read. So {"data_type":"x","value":"y"} makes getJSONArray throw
	 * after data_type is set, and that item is returned with data_type "x" and value null.
	 */
	public static ItemDataAuthByUser convStringToItem(final String strObj) {
		ItemDataAuthByUser Obj = null;
		try {
			if ((strObj != null) && !strObj.equalsIgnoreCase("")) {
				final JSONObject jsoObj = new JSONObject(strObj);
				Obj = new ItemDataAuthByUser();
				Obj.setData_type((!jsoObj.has(JsonKey.data_type.name()) || jsoObj
						.isNull(JsonKey.data_type.name())) ? "" : jsoObj
						.getString(JsonKey.data_type.name()));
				// A missing or JSON-null value becomes null, not an empty array, whereas data_type
				// falls back to "".
				Obj.setValue((!jsoObj.has(JsonKey.value.name()) || jsoObj
						.isNull(JsonKey.value.name())) ? null : jsoObj
						.getJSONArray(JsonKey.value.name()));
			}
		} catch (final JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"JSON ERROR = " + e.getMessage());
		}
		return Obj;
	}

	/**
	 * Returns an empty list for null or empty text. A JSONException, such as a non-array value,
	 * stops the loop before that item is added, so only earlier items are returned.
	 */
	public static List<ItemDataAuthByUser> convStringToList(
			final String strArray) {
		final List<ItemDataAuthByUser> lstObj = new ArrayList<ItemDataAuthByUser>();
		JSONArray jsaArray;
		JSONObject jsoObj;
		ItemDataAuthByUser Obj;
		try {
			if ((strArray != null) && !strArray.equalsIgnoreCase("")) {
				jsaArray = new JSONArray(strArray);
				for (int i = 0; i < jsaArray.length(); i++) {
					jsoObj = jsaArray.getJSONObject(i);
					Obj = new ItemDataAuthByUser();
					Obj.setData_type((!jsoObj.has(JsonKey.data_type.name()) || jsoObj
							.isNull(JsonKey.data_type.name())) ? "" : jsoObj
							.getString(JsonKey.data_type.name()));
					Obj.setValue((!jsoObj.has(JsonKey.value.name()) || jsoObj
							.isNull(JsonKey.value.name())) ? null : jsoObj
							.getJSONArray(JsonKey.value.name()));
					lstObj.add(Obj);
				}
			}
		} catch (final JSONException e) {
		}
		return lstObj;
	}

	private String strData_type;

	/**
	 * Holds the array as parsed, and getValue returns this same reference.
	 */
	private JSONArray jsaValue;

	public String getData_type() {
		return strData_type;
	}

	public JSONArray getValue() {
		return jsaValue;
	}

	public void setData_type(final String pStatus) {
		strData_type = pStatus;
	}

	public void setValue(final JSONArray pExcepDetail) {
		jsaValue = pExcepDetail;
	}
}
