/*
 * Models one flow form (form id, name, reply id, bpm doc id, bpm status and job_sn) and moves
 * single forms and lists of them between memory and JSON. There are two read paths. The
 * string-based convStringToItem and convStringToList parse with org.json and take job_sn from the
 * data, falling back to the caller's value. The JsonReader-based convStringToList and
 * readItemFlowformsItem stream tokens and always take job_sn from the caller. Writing goes through
 * convItemToString or convListToJSONArray, while getFormName and resetItemFlowformsListJobSN work
 * on lists that are already built.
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

public class ItemFlowforms implements Serializable {
	private static final long	 serialVersionUID	 = 1L;
	private static final String  TAG					  = ItemFlowforms.class.getSimpleName();
	private String				 strForm_id;
	private String				 strForm_name;
	private String				 strForm_reply_id;
	private String				 strForm_bpm_doc_id;
	private String				 strForm_bpm_status;
	private String				 strJob_sn			  = "";

	public enum JsonKey {
		job_sn, form_id, form_name, form_reply_id, form_bpm_doc_id, form_bpm_status,
	}

	/**
	 * Null input gives "{}". Null fields are left out of the output, because org.json removes a
	 * key that is put with a null value.
	 */
	public static String convItemToString(ItemFlowforms itemData) {
		JSONObject jsonObj = new JSONObject();
		if (itemData != null) {
			try {
				jsonObj.put(JsonKey.form_id.name(), itemData.getForm_id());
				jsonObj.put(JsonKey.form_name.name(), itemData.getForm_name());
				jsonObj.put(JsonKey.job_sn.name(), itemData.getStrJob_sn());
				jsonObj.put(JsonKey.form_reply_id.name(), itemData.getStrForm_reply_id());
				jsonObj.put(JsonKey.form_bpm_doc_id.name(), itemData.getStrForm_bpm_doc_id());
				jsonObj.put(JsonKey.form_bpm_status.name(), itemData.getStrForm_bpm_status());
			} catch (JSONException e) {
			}
		}
		return jsonObj.toString();
	}

	/**
	 * Writes the same six keys per element as convItemToString, in list order; a null list gives
	 * an empty array.
	 */
	public static JSONArray convListToJSONArray(List<ItemFlowforms> lstData) {
		JSONArray jsonArray = new JSONArray();
		if (lstData != null) {
			try {
				for (int i = 0; i < lstData.size(); i++) {
					JSONObject tmpJobj = new JSONObject();
					tmpJobj.put(JsonKey.form_id.name(), lstData.get(i).getForm_id());
					tmpJobj.put(JsonKey.form_name.name(), lstData.get(i).getForm_name());
					tmpJobj.put(JsonKey.job_sn.name(), lstData.get(i).getStrJob_sn());
					tmpJobj.put(JsonKey.form_reply_id.name(), lstData.get(i).getStrForm_reply_id());
					tmpJobj.put(JsonKey.form_bpm_doc_id.name(), lstData.get(i).getStrForm_bpm_doc_id());
					tmpJobj.put(JsonKey.form_bpm_status.name(), lstData.get(i).getStrForm_bpm_status());
					jsonArray.put(tmpJobj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray;
	}

	public static String convListToString(List<ItemFlowforms> lstData) {
		JSONArray jsonArray = convListToJSONArray(lstData);
		return jsonArray.toString();
	}

	/**
	 * JobSN is used only when the object has no job_sn key or holds null there, so a stored job_sn
	 * wins. Returns null for null, empty or unparsable text and logs the error. An error after
	 * parsing returns the partly filled item.
	 */
	public static ItemFlowforms convStringToItem(String strData, String JobSN) {
		ItemFlowforms item = null;
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONObject itemObj = new JSONObject(strData);
				item = new ItemFlowforms();
				item.setForm_id(itemObj.has(JsonKey.form_id.name()) && !itemObj.isNull(JsonKey.form_id.name()) ? itemObj.getString(JsonKey.form_id.name()) : "");
				item.setForm_name(itemObj.has(JsonKey.form_name.name()) && !itemObj.isNull(JsonKey.form_name.name()) ? itemObj.getString(JsonKey.form_name.name()) : "");
				item.setStrJob_sn(itemObj.has(JsonKey.job_sn.name()) && !itemObj.isNull(JsonKey.job_sn.name()) ? itemObj.getString(JsonKey.job_sn.name()) : JobSN);
				item.setStrForm_reply_id(
						itemObj.has(JsonKey.form_reply_id.name()) && !itemObj.isNull(JsonKey.form_reply_id.name()) ? itemObj.getString(JsonKey.form_reply_id.name()) : "");
				item.setStrForm_bpm_doc_id(
						itemObj.has(JsonKey.form_bpm_doc_id.name()) && !itemObj.isNull(JsonKey.form_bpm_doc_id.name()) ? itemObj.getString(JsonKey.form_bpm_doc_id.name()) : "");
				item.setStrForm_bpm_status(
						itemObj.has(JsonKey.form_bpm_status.name()) && !itemObj.isNull(JsonKey.form_bpm_status.name()) ? itemObj.getString(JsonKey.form_bpm_status.name()) : "");
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return item;
	}

	/**
	 * Maps each element the same way as convStringToItem, with jobSN as the fallback. A parse
	 * error is not logged, and the list keeps the elements read before it.
	 */
	public static List<ItemFlowforms> convStringToList(String strData, String jobSN) {
		List<ItemFlowforms> lstData = new ArrayList<>();
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONArray jsonArray = new JSONArray(strData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObj = jsonArray.getJSONObject(i);
					ItemFlowforms item = new ItemFlowforms();
					item.setForm_id(itemObj.has(JsonKey.form_id.name()) && !itemObj.isNull(JsonKey.form_id.name()) ? itemObj.getString(JsonKey.form_id.name()) : "");
					item.setForm_name(itemObj.has(JsonKey.form_name.name()) && !itemObj.isNull(JsonKey.form_name.name()) ? itemObj.getString(JsonKey.form_name.name()) : "");
					item.setStrJob_sn(itemObj.has(JsonKey.job_sn.name()) && !itemObj.isNull(JsonKey.job_sn.name()) ? itemObj.getString(JsonKey.job_sn.name()) : jobSN);
					item.setStrForm_reply_id(
							itemObj.has(JsonKey.form_reply_id.name()) && !itemObj.isNull(JsonKey.form_reply_id.name()) ? itemObj.getString(JsonKey.form_reply_id.name()) : "");
					item.setStrForm_bpm_doc_id(
							itemObj.has(JsonKey.form_bpm_doc_id.name()) && !itemObj.isNull(JsonKey.form_bpm_doc_id.name()) ? itemObj.getString(JsonKey.form_bpm_doc_id.name()) : "");
					item.setStrForm_bpm_status(itemObj.has(JsonKey.form_bpm_status.name()) && !itemObj.isNull(JsonKey.form_bpm_status.name())
							? itemObj.getString(JsonKey.form_bpm_status.name()) : "");
					lstData.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return lstData;
	}

	/**
	 * Joins the form names with newlines, adding a separator only once the text built so far is
	 * non-empty. Names "A", "B" give "A\nB", and names "", "A", "B" also give "A\nB" because the
	 * leading empty name adds nothing. A null name is appended as the text "null", and a null or
	 * empty list gives an empty string.
	 */
	public static String getFormName(List<ItemFlowforms> lstournal) {
		String retStr = "";
		if (lstournal != null) {
			for (int i = 0; i < lstournal.size(); i++) {
				retStr += retStr.equalsIgnoreCase("") ? "" : "\n";
				retStr += lstournal.get(i).getForm_name();
			}
		}
		return retStr;
	}

	public String getForm_id() {
		return strForm_id;
	}

	public String getForm_name() {
		return strForm_name;
	}

	public String getStrForm_bpm_doc_id() {
		return strForm_bpm_doc_id;
	}

	public String getStrForm_bpm_status() {
		return strForm_bpm_status;
	}

	public String getStrForm_reply_id() {
		return strForm_reply_id;
	}

	public String getStrJob_sn() {
		return strJob_sn;
	}

	public void setForm_id(String form_id) {
		this.strForm_id = form_id;
	}

	public void setForm_name(String form_name) {
		this.strForm_name = form_name;
	}

	public void setStrForm_bpm_doc_id(String strForm_bpm_doc_id) {
		this.strForm_bpm_doc_id = strForm_bpm_doc_id;
	}

	public void setStrForm_bpm_status(String strForm_bpm_status) {
		this.strForm_bpm_status = strForm_bpm_status;
	}

	public void setStrForm_reply_id(String strForm_reply_id) {
		this.strForm_reply_id = strForm_reply_id;
	}

	public void setStrJob_sn(String strJob_sn) {
		this.strJob_sn = strJob_sn;
	}

	/**
	 * Maps null to default_value, so together with nextStringOrNull a JSON null becomes the
	 * default.
	 */
	private static String getStringData(String value, String default_value) {
		if (value == null) {
			return default_value;
		} else {
			return value;
		}
	}

	/**
	 * Consumes a JSON null token so that the reader moves past it, then returns null. Any other
	 * token goes to nextString, which throws IllegalStateException for an object or an array.
	 */
	private static String nextStringOrNull(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		return reader.nextString();
	}

	/**
	 * Expects the reader at the start of an object and leaves it just past the object's end. An
	 * empty object returns null. Otherwise the item starts with JobSN, and a job_sn key or any
	 * unknown key is skipped with skipValue, so the caller's value always stands. Keys that never
	 * appear leave their fields null, whereas the string parser fills them with an empty string.
	 */
	public static ItemFlowforms readItemFlowformsItem(JsonReader reader, String JobSN) throws IOException {
		reader.beginObject();
		String strName;
		ItemFlowforms item = null;
		if (reader.hasNext()) {
			item = new ItemFlowforms();
			item.setStrJob_sn(JobSN);
		}
		while (reader.hasNext()) {
			strName = reader.nextName();
			if (strName.equals(JsonKey.form_id.name())) {
				item.setForm_id(getStringData(nextStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.form_name.name())) {
				item.setForm_name(getStringData(nextStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.form_bpm_status.name())) {
				item.setStrForm_bpm_status(getStringData(nextStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.form_bpm_doc_id.name())) {
				item.setStrForm_bpm_doc_id(getStringData(nextStringOrNull(reader), ""));
			} else if (strName.equals(JsonKey.form_reply_id.name())) {
				item.setStrForm_reply_id(getStringData(nextStringOrNull(reader), ""));
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return item;
	}

	/**
	 * Reads a whole JSON array with one readItemFlowformsItem call per element, so each empty
	 * object adds a null entry. IOException and reader state errors propagate to the caller
	 * instead of being caught.
	 */
	public static List<ItemFlowforms> convStringToList(JsonReader reader, String JobSN) throws IOException {
		List<ItemFlowforms> lstFlowforms = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()) {
			lstFlowforms.add(readItemFlowformsItem(reader, JobSN));
		}
		reader.endArray();
		return lstFlowforms;
	}

	/**
	 * Overwrites job_sn on every element in place and returns the same list object; a null list is
	 * returned as null.
	 */
	public static List<ItemFlowforms> resetItemFlowformsListJobSN(List<ItemFlowforms> lstFlowforms, String JobSN) {
		if (lstFlowforms != null) {
			for(ItemFlowforms item: lstFlowforms) {
				item.setStrJob_sn(JobSN);
			}
		}
		return lstFlowforms;
	}
}
