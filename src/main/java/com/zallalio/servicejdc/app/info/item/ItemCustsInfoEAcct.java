/*
 * Converts customer e-account entries, each holding the four string fields type, ispublic, account
 * and e_account_id, to and from JSON. Writers turn items or lists into org.json objects and text.
 * Two readers build items back: one parses whole strings with org.json, and one pulls tokens from
 * an Android JsonReader. The two readers treat missing keys differently. The string parsers fill
 * an absent or JSON-null key with "", while the streaming reader leaves an absent key at the
 * field's null default.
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

public class ItemCustsInfoEAcct implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = "ItemCustsInfoEAcct";

	/**
	 * Constant names are the literal JSON keys used by every reader and writer here, so renaming
	 * one changes the JSON format.
	 */
	public static enum JsonKey {
		type, ispublic, account, e_account_id
	}

	/**
	 * A null obj still yields the text of an empty JSONObject, "{}". A JSONException is swallowed,
	 * so any keys put before it are still serialized and returned.
	 */
	public static String convItemToString(final ItemCustsInfoEAcct obj) {
		final JSONObject jsoObj = new JSONObject();
		String strJsonObj = "";
		try {
			if (obj != null) {
				jsoObj.put(JsonKey.type.name(), obj.getType());
				jsoObj.put(JsonKey.ispublic.name(), obj.getIspublic());
				jsoObj.put(JsonKey.account.name(), obj.getAccount());
				jsoObj.put(JsonKey.e_account_id.name(), obj.getEAccountId());
			}
		} catch (final JSONException e) {
		}
		strJsonObj = jsoObj.toString();
		return strJsonObj;
	}

	/**
	 * Builds one JSONObject per element, in list order, and a null list gives an empty array. A
	 * JSONException ends the loop silently but keeps the objects already appended.
	 */
	public static JSONArray convListToJSONArray(
			final List<ItemCustsInfoEAcct> lstObj) {
		final JSONArray jsaObj = new JSONArray();
		JSONObject jsoObj;
		try {
			if (lstObj != null) {
				for (int i = 0; i < lstObj.size(); i++) {
					jsoObj = new JSONObject();
					jsoObj.put(JsonKey.type.name(), lstObj.get(i).getType());
					jsoObj.put(JsonKey.ispublic.name(), lstObj.get(i)
							.getIspublic());
					jsoObj.put(JsonKey.account.name(), lstObj.get(i)
							.getAccount());
					jsoObj.put(JsonKey.e_account_id.name(), lstObj.get(i)
							.getEAccountId());
					jsaObj.put(jsoObj);
				}
			}
		} catch (final JSONException e) {
		}
		return jsaObj;
	}

	public static String convListToString(final List<ItemCustsInfoEAcct> lstObj) {
		return convListToJSONArray(lstObj).toString();
	}

	/**
	 * Returns null for null or empty text, or for text that is not a JSON object; only this path
	 * logs the parse error. Each missing or JSON-null key becomes "", so {"type":"A"} yields type
	 * "A" and the other three fields "".
	 */
	public static ItemCustsInfoEAcct convStringToItem(final String strObj) {
		ItemCustsInfoEAcct Obj = null;
		try {
			if ((strObj != null) && !strObj.equalsIgnoreCase("")) {
				final JSONObject jsoObj = new JSONObject(strObj);
				Obj = new ItemCustsInfoEAcct();
				Obj.setType((!jsoObj.has(JsonKey.type.name()) || jsoObj.isNull(JsonKey.type.name())) ? ""
						: jsoObj.getString(JsonKey.type.name()));
				Obj.setIspublic((!jsoObj.has(JsonKey.ispublic.name()) || jsoObj
						.isNull(JsonKey.ispublic.name())) ? ""
						: jsoObj.getString(JsonKey.ispublic.name()));
				Obj.setAccount((!jsoObj.has(JsonKey.account.name()) || jsoObj
						.isNull(JsonKey.account.name())) ? "" : jsoObj
						.getString(JsonKey.account.name()));
				Obj.setEAccountId((!jsoObj.has(JsonKey.e_account_id.name()) || jsoObj
						.isNull(JsonKey.e_account_id.name())) ? ""
						: jsoObj.getString(JsonKey.e_account_id.name()));
			}
		} catch (final JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"JSON ERROR = " + e.getMessage());
		}
		return Obj;
	}

	/**
	 * Never returns null, and null or empty text gives an empty list. Each element must be an
	 * object. A JSONException stops the loop and returns the items read so far, so
	 * [{"type":"A"},5,{}] yields one item.
	 */
	public static List<ItemCustsInfoEAcct> convStringToList(final String strArray) {
		final List<ItemCustsInfoEAcct> lstObj = new ArrayList<ItemCustsInfoEAcct>();
		JSONArray jsaArray;
		JSONObject jsoObj;
		ItemCustsInfoEAcct Obj;
		try {
			if ((strArray != null) && !strArray.equalsIgnoreCase("")) {
				jsaArray = new JSONArray(strArray);
				for (int i = 0; i < jsaArray.length(); i++) {
					jsoObj = jsaArray.getJSONObject(i);
					Obj = new ItemCustsInfoEAcct();
					Obj.setType((!jsoObj.has(JsonKey.type.name()) || jsoObj
							.isNull(JsonKey.type.name())) ? "" : jsoObj
							.getString(JsonKey.type.name()));
					Obj.setIspublic((!jsoObj.has(JsonKey.ispublic.name()) || jsoObj
							.isNull(JsonKey.ispublic.name())) ? "" : jsoObj
							.getString(JsonKey.ispublic.name()));
					Obj.setAccount((!jsoObj.has(JsonKey.account.name()) || jsoObj
							.isNull(JsonKey.account.name())) ? "" : jsoObj
							.getString(JsonKey.account.name()));
					Obj.setEAccountId((!jsoObj.has(JsonKey.e_account_id.name()) || jsoObj
							.isNull(JsonKey.e_account_id.name())) ? ""
							: jsoObj.getString(JsonKey.e_account_id.name()));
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
		// nextString cannot read a JSON null token, so it is consumed with nextNull first, which
		// keeps the reader aligned on the next name.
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
	public static ItemCustsInfoEAcct readItemCustsInfoEAcctItem(
			final JsonReader reader) throws IOException {
		// The reader must sit at the start of an object and is left just past its end. Only keys
		// that are present set a field, so an absent key keeps the field's null default. For
		// example, {"type":"A"} gives account null here, while convStringToItem gives "".
		ItemCustsInfoEAcct Obj = null;
		String strName;
		reader.beginObject();
		if (reader.hasNext()) {
			Obj = new ItemCustsInfoEAcct();
		}
		// Keys match case-sensitively. Unknown keys are passed over with skipValue so nested
		// values do not desynchronise the reader. If a key repeats, the last value wins.
		while (reader.hasNext()) {
			strName = reader.nextName();
			if (strName.equals(JsonKey.type.name())) {
				Obj.setType(getStringData(readStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.ispublic.name())) {
				Obj.setIspublic(getStringData(readStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.account.name())) {
				Obj.setAccount(getStringData(readStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.e_account_id.name())) {
				Obj.setEAccountId(getStringData(readStringOrNull(reader), ""));
			} else {
				reader.skipValue();
			}
		}
		// Consumes the closing brace so that a caller reading an array can go on to the next
		// element.
		reader.endObject();
		return Obj;
	}

	/**
	 * Fields start null and are set only through the setters and parsers above.
	 */
	private String strType;

	private String strIspublic;

	private String strAccount;

	private String strEAccountId;

	public String getAccount() {
		return strAccount;
	}

	public String getEAccountId() {
		return strEAccountId;
	}

	public String getIspublic() {
		return strIspublic;
	}

	public String getType() {
		return strType;
	}

	public void setAccount(final String pAmt) {
		strAccount = pAmt;
	}

	public void setEAccountId(final String pLimitAmt) {
		strEAccountId = pLimitAmt;
	}

	public void setIspublic(final String pAmt) {
		strIspublic = pAmt;
	}

	public void setType(final String pCount) {
		strType = pCount;
	}

	/**
	 * The reader must be positioned at an array. Each element goes through
	 * readItemCustsInfoEAcctItem, so an element {} adds a null entry to the list.
	 */
	public static List<ItemCustsInfoEAcct> convStringToList(final JsonReader reader) throws IOException {
		final List<ItemCustsInfoEAcct> lstObj = new ArrayList<ItemCustsInfoEAcct>();
		reader.beginArray();
		while (reader.hasNext()) {
			lstObj.add(readItemCustsInfoEAcctItem(reader));
		}
		reader.endArray();
		return lstObj;
	}
}
