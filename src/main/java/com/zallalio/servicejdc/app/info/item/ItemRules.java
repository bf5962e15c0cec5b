/*
 * Maps rule records (a code, a description and a JSON array of values) to and from org.json text,
 * as one object or as an array of them, and keeps the array intact through Java serialization. The
 * conv* methods build each object from the three JsonKey names. On reading, an absent or null code
 * or description becomes "" and an absent value array becomes null. JSON errors go to TraceUtility
 * rather than being thrown, so callers get whatever was built before the failure. The array field
 * is transient and travels as its JSON text through writeObject and readObject.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemRules implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemRules.class.getSimpleName();

	/**
	 * A name-value pair for an item in the JSONObject
	 */
	public enum JsonKey {
		// Name of JSON object key "rules_code"
		rules_code,

		// Name of JSON object key "rules_desc"
		rules_desc,

		// Name of JSON object key "rules_value"
		rules_value,
	}

	private String strRules_code;
	private String strRules_desc;
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as its
	 * text form instead.
	 */
	private transient JSONArray jsaRules_value;
	private List<String> lstRules_value;

	/**
	 * A null item yields "{}".
	 */
	public static String convItemToString(ItemRules item) {
		JSONObject jsoObject = new JSONObject();

		try {
			if (item != null) {
				// org.json drops a key put with a null value. An item with code "A" and a null
				// description and values yields {"rules_code":"A"}, which convStringToItem reads
				// back with description "".
				jsoObject.put(JsonKey.rules_code.name(), item.getRules_code());
				jsoObject.put(JsonKey.rules_desc.name(), item.getRules_desc());
				jsoObject.put(JsonKey.rules_value.name(), item.getRules_value());
			}
		} catch (JSONException e) {
			TraceUtility.traceStackTrace(e);
		}

		return jsoObject.toString();
	}

	public static JSONArray convListToJSONArray(List<ItemRules> lstItem) {
		JSONArray jsaArray = new JSONArray();

		try {
			if (lstItem != null) {
				// A null element in the list throws NullPointerException, which the JSONException
				// handler does not catch.
				for (int i = 0; i < lstItem.size(); i++) {
					JSONObject jsoObject = new JSONObject();

					jsoObject.put(JsonKey.rules_code.name(), lstItem.get(i).getRules_code());
					jsoObject.put(JsonKey.rules_desc.name(), lstItem.get(i).getRules_desc());
					jsoObject.put(JsonKey.rules_value.name(), lstItem.get(i).getRules_value());

					jsaArray.put(jsoObject);
				}
			}
		} catch (JSONException e) {
			TraceUtility.traceStackTrace(e);
		}

		return jsaArray;
	}

	public static String convListToString(List<ItemRules> lstItem) {
		return ItemRules.convListToJSONArray(lstItem).toString();
	}

	public static ItemRules convStringToItem(String strJsonArray) {
		ItemRules item = null;

		// Null or zero-length input returns null without parsing.
		if (strJsonArray != null && !strJsonArray.equalsIgnoreCase("")) {
			try {
				JSONObject jsoObject = new JSONObject(strJsonArray);

				// The item exists before its fields are set. If a later getter throws (for
				// example, rules_value holds a string rather than an array), the partly filled
				// item is still returned.
				item = new ItemRules();
				item.setRules_code(
						jsoObject.has(JsonKey.rules_code.name()) && !jsoObject.isNull(JsonKey.rules_code.name())
								? jsoObject.getString(JsonKey.rules_code.name()) : "");
				item.setRules_desc(
						jsoObject.has(JsonKey.rules_desc.name()) && !jsoObject.isNull(JsonKey.rules_desc.name())
						? jsoObject.getString(JsonKey.rules_desc.name()) : "");
				item.setRules_value(jsoObject.has(JsonKey.rules_value.name())
						&& !jsoObject.isNull(JsonKey.rules_value.name())
						? jsoObject.getJSONArray(JsonKey.rules_value.name()) : null);
			} catch (JSONException e) {
				TraceUtility.traceStackTrace(e);
			}
		}

		return item;
	}

	public static List<ItemRules> convStringToList(String strJsonArray) {
		List<ItemRules> lstItem = new ArrayList<ItemRules>();
		ItemRules item;

		if (strJsonArray != null && !strJsonArray.equalsIgnoreCase("")) {
			try {
				// Parsing stops at the first bad element. Items already added stay in the returned
				// list, so a failure can give a shorter list rather than an empty one.
				JSONArray jsaArray = new JSONArray(strJsonArray);
				JSONObject jsoObject;

				for (int i = 0; i < jsaArray.length(); i++) {
					jsoObject = jsaArray.getJSONObject(i);
					item = new ItemRules();
					item.setRules_code(
							jsoObject.has(JsonKey.rules_code.name()) && !jsoObject.isNull(JsonKey.rules_code.name())
									? jsoObject.getString(JsonKey.rules_code.name()) : "");
					item.setRules_desc(
							jsoObject.has(JsonKey.rules_desc.name()) && !jsoObject.isNull(JsonKey.rules_desc.name())
									? jsoObject.getString(JsonKey.rules_desc.name()) : "");
					item.setRules_value(jsoObject.has(JsonKey.rules_value.name())
							&& !jsoObject.isNull(JsonKey.rules_value.name())
									? jsoObject.getJSONArray(JsonKey.rules_value.name()) : null);

					lstItem.add(item);
				}
			} catch (JSONException e) {
				TraceUtility.traceStackTrace(e);
			}
		}

		return lstItem;
	}

	public String getRules_code() {
		return strRules_code;
	}

	public String getRules_desc() {
		return strRules_desc;
	}

	public JSONArray getRules_value() {
		return jsaRules_value;
	}

	public void setRules_code(String rules_code) {
		this.strRules_code = rules_code;
	}

	public void setRules_desc(String rules_desc) {
		this.strRules_desc = rules_desc;
	}

	public void setRules_value(JSONArray rules_value) {
		this.jsaRules_value = rules_value;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Written after the default fields, so readObject must read it at the same point; a null
		// array is written as null.
		out.writeObject(jsaRules_value != null ? jsaRules_value.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String strValue = (String) in.readObject();
		try {
			jsaRules_value = strValue != null ? new JSONArray(strValue) : null;
		} catch (JSONException e) {
			// Wraps the parse failure so that corrupt stored text fails deserialization instead of
			// silently leaving the field null.
			throw new IOException(e);
		}
	}
}
