/*
 * Converts customer phone entries, each holding the four string fields type, ispublic, number and
 * phone_number, to and from JSON. Writers turn items or lists into org.json objects and text. Two
 * readers rebuild items: one parses whole strings with org.json, and one streams tokens from an
 * Android JsonReader. Both readers map a missing or JSON-null key to "". Fields also start as "",
 * so a reader that never sees a key still leaves "".
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCustsInfoPhone implements Serializable{

	private static final long serialVersionUID = 1L;

	private static final String TAG = "ItemCustsInfoPhone";

	/**
	 * Constant names are the exact JSON keys written and read by every method here. Renaming one
	 * changes the JSON format.
	 */
	public static enum JsonKey {
		type, ispublic, number, phone_number
	}

	/**
	 * When obj is null, the result is the text of an empty JSONObject, "{}". A JSONException is
	 * swallowed, so keys put before it still appear in the returned text.
	 */
	public static String convItemToString(final ItemCustsInfoPhone obj) {
		final JSONObject jsoObj = new JSONObject();
		String strJsonObj = "";
		try {
			if (obj != null) {
				jsoObj.put(JsonKey.type.name(), obj.getType());
				jsoObj.put(JsonKey.ispublic.name(), obj.getIspublic());
				jsoObj.put(JsonKey.number.name(), obj.getNumber());
				jsoObj.put(JsonKey.phone_number.name(), obj.getPhoneNumber());
			}
		} catch (final JSONException e) {
		}
		strJsonObj = jsoObj.toString();
		return strJsonObj;
	}

	/**
	 * Builds one JSONObject per element, in list order, and a null list gives an empty array. A
	 * JSONException silently ends the loop but keeps the objects already appended.
	 */
	public static JSONArray convListToJSONArray(
			final List<ItemCustsInfoPhone> lstObj) {
		final JSONArray jsaObj = new JSONArray();
		JSONObject jsoObj;
		try {
			if (lstObj != null) {
				for (int i = 0; i < lstObj.size(); i++) {
					jsoObj = new JSONObject();
					jsoObj.put(JsonKey.type.name(), lstObj.get(i).getType());
					jsoObj.put(JsonKey.ispublic.name(), lstObj.get(i)
							.getIspublic());
					jsoObj.put(JsonKey.number.name(), lstObj.get(i).getNumber());
					jsoObj.put(JsonKey.phone_number.name(), lstObj.get(i)
							.getPhoneNumber());
					jsaObj.put(jsoObj);
				}
			}
		} catch (final JSONException e) {
		}
		return jsaObj;
	}

	public static String convListToString(final List<ItemCustsInfoPhone> lstObj) {
		return convListToJSONArray(lstObj).toString();
	}

	/**
	 * Returns null for null or empty text, or for text that is not a JSON object, and logs the
	 * parse error at verbose level. Each absent or JSON-null key becomes "", so {"number":"1"}
	 * yields number "1" and the other fields "".
	 */
	public static ItemCustsInfoPhone convStringToItem(final String strObj) {
		ItemCustsInfoPhone Obj = null;
		try {
			if ((strObj != null) && !strObj.equalsIgnoreCase("")) {
				final JSONObject jsoObj = new JSONObject(strObj);
				Obj = new ItemCustsInfoPhone();
				Obj.setType((!jsoObj.has(JsonKey.type.name()) || jsoObj
						.isNull(JsonKey.type.name())) ? "" : jsoObj
						.getString(JsonKey.type.name()));
				Obj.setIspublic((!jsoObj.has(JsonKey.ispublic.name()) || jsoObj
						.isNull(JsonKey.ispublic.name())) ? "" : jsoObj
						.getString(JsonKey.ispublic.name()));
				Obj.setNumber((!jsoObj.has(JsonKey.number.name()) || jsoObj
						.isNull(JsonKey.number.name())) ? "" : jsoObj
						.getString(JsonKey.number.name()));
				Obj.setPhoneNumber((!jsoObj.has(JsonKey.phone_number.name()) || jsoObj
						.isNull(JsonKey.phone_number.name())) ? "" : jsoObj
						.getString(JsonKey.phone_number.name()));
			}
		} catch (final JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"JSON ERROR = " + e.getMessage());
		}
		return Obj;
	}

	/**
	 * Never returns null: null or empty text gives an empty list. A JSONException, for example
	 * from an element that is not an object, ends the loop and returns only the earlier items. So
	 * [{},"x"] yields one item.
	 */
	public static List<ItemCustsInfoPhone> convStringToList(final String strArray) {
		final List<ItemCustsInfoPhone> lstObj = new ArrayList<ItemCustsInfoPhone>();
		JSONArray jsaArray;
		JSONObject jsoObj;
		ItemCustsInfoPhone Obj;
		try {
			if ((strArray != null) && !strArray.equalsIgnoreCase("")) {
				jsaArray = new JSONArray(strArray);
				for (int i = 0; i < jsaArray.length(); i++) {
					jsoObj = jsaArray.getJSONObject(i);
					Obj = new ItemCustsInfoPhone();
					Obj.setType((!jsoObj.has(JsonKey.type.name()) || jsoObj
							.isNull(JsonKey.type.name())) ? "" : jsoObj
							.getString(JsonKey.type.name()));
					Obj.setIspublic((!jsoObj.has(JsonKey.ispublic.name()) || jsoObj
							.isNull(JsonKey.ispublic.name())) ? "" : jsoObj
							.getString(JsonKey.ispublic.name()));
					Obj.setNumber((!jsoObj.has(JsonKey.number.name()) || jsoObj
							.isNull(JsonKey.number.name())) ? "" : jsoObj
							.getString(JsonKey.number.name()));
					Obj.setPhoneNumber((!jsoObj.has(JsonKey.phone_number.name()) || jsoObj
							.isNull(JsonKey.phone_number.name())) ? "" : jsoObj
							.getString(JsonKey.phone_number.name()));
					lstObj.add(Obj);
				}
			}
		} catch (final JSONException e) {
		}
		return lstObj;
	}

	private static String getStringData(final String strText,
			final String strDefVal) {
		if (strText == null) {
			return strDefVal;
		} else {
			return strText;
		}
	}

	// Reads a string value, consuming a JSON null and returning null for it
	private static String readStringOrNull(final JsonReader pReader)
			throws IOException {
		// nextString cannot read a JSON null token, so the null is consumed with nextNull first,
		// keeping the reader on the next name.
		if (pReader.peek() == JsonToken.NULL) {
			pReader.nextNull();
			return null;
		}
		return pReader.nextString();
	}

	// Returns null instead of an empty array when pIsEmptyMustNull is set
	private static JSONArray getStringJSONArray(final JsonReader pReader,
			final boolean pIsEmptyMustNull) throws IOException {
		final JSONArray jsaLog = new JSONArray();
		pReader.beginArray();
		while (pReader.hasNext()) {
			jsaLog.put(pReader.nextString());
		}
		pReader.endArray();
		if (!pIsEmptyMustNull || (jsaLog.length() > 0)) {
			return jsaLog;
		} else {
			return null;
		}
	}

	// An empty JSON object yields null
	public static ItemCustsInfoPhone readItemCustsInfoPhoneItem(
			final JsonReader reader) throws IOException {
		// The reader must sit at the start of an object and ends just past it. Unknown keys are
		// dropped with skipValue, and a repeated key keeps its last value. A JSON null becomes ""
		// through getStringData.
		ItemCustsInfoPhone Obj = null;
		String strName;
		reader.beginObject();
		if (reader.hasNext()) {
			Obj = new ItemCustsInfoPhone();
		}
		while (reader.hasNext()) {
			strName = reader.nextName();
			if (strName.equals(JsonKey.type.name())) {
				Obj.setType(getStringData(readStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.ispublic.name())) {
				Obj.setIspublic(getStringData(readStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.number.name())) {
				Obj.setNumber(getStringData(readStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.phone_number.name())) {
				Obj.setPhoneNumber(getStringData(readStringOrNull(reader), ""));
			} else {
				reader.skipValue();
			}
		}
		// Consumes the closing brace so that an array reader can move on to the next element.
		reader.endObject();
		return Obj;
	}

	/**
	 * The "" initial values mean a streamed object without a given key still has "" there. Only an
	 * explicit setter call can store null.
	 */
	private String strType = "";

	private String strIspublic = "";

	private String strNumber = "";

	private String strPhoneNumber = "";

	public String getIspublic() {
		return strIspublic;
	}

	public String getNumber() {
		return strNumber;
	}

	public String getPhoneNumber() {
		return strPhoneNumber;
	}

	public String getType() {
		return strType;
	}

	public void setIspublic(final String pAmt) {
		strIspublic = pAmt;
	}

	public void setNumber(final String pLimitAmt) {
		strNumber = pLimitAmt;
	}

	public void setPhoneNumber(final String pAmt) {
		strPhoneNumber = pAmt;
	}

	public void setType(final String pCount) {
		strType = pCount;
	}

	/**
	 * The reader must be positioned at an array, and each element is read by
	 * readItemCustsInfoPhoneItem. An element {} therefore adds a null entry to the returned list.
	 */
	public static List<ItemCustsInfoPhone> convStringToList(final JsonReader reader) throws IOException {
		final List<ItemCustsInfoPhone> lstObj = new ArrayList<ItemCustsInfoPhone>();
		reader.beginArray();
		while (reader.hasNext()) {
			lstObj.add(readItemCustsInfoPhoneItem(reader));
		}
		reader.endArray();
		return lstObj;
	}
}
