/*
 * Holds one vocabulary list reply: four text fields (status, code, message, error trace) and a
 * list of ItemVocabList entries. It converts the reply to and from JSON text. convItemToString
 * writes each field under its JsonKey name and serializes the list through
 * ItemVocabList.convListToJSONArray. convStringToItem parses the text and sets defaults for
 * missing text fields. It fills the list from the "data" key through
 * ItemVocabList.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemVocabList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobContentVocabList implements Serializable {
	private static final String TAG = InfoGetJobContentVocabList.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemVocabList> lstItemVocabList;

	public static enum JobContentVacabKey {
		vocab_content, sort_number
	}

	/**
	 * These names are the JSON keys used by both static methods. The vocabulary list is written
	 * and read under "data", although its accessors are named getItemVocabList and
	 * setItemVocabList.
	 */
	public static enum JsonKey {
		status, code, msg, errtrace, data
	}

	/**
	 * Returns "{}" when given null. Text fields that are null are dropped by JSONObject.put. A
	 * JSONException from any put is swallowed, so the result keeps only the keys written before
	 * it.
	 */
	public static String convItemToString(InfoGetJobContentVocabList iInfoLogin) {
		JSONObject jobject = new JSONObject();
		try {
			if (iInfoLogin != null) {
				jobject.put(JsonKey.status.name(), iInfoLogin.getStatus());
				jobject.put(JsonKey.code.name(), iInfoLogin.getCode());
				jobject.put(JsonKey.msg.name(), iInfoLogin.getMsg());
				jobject.put(JsonKey.errtrace.name(), iInfoLogin.getErrtrace());
				jobject.put(JsonKey.data.name(), ItemVocabList.convListToJSONArray(iInfoLogin.getItemVocabList()));
			}
		} catch (JSONException e) {
		}
		return jobject.toString();
	}

	/**
	 * Returns null for null or empty input, and when the text is not a JSON object. An error after
	 * construction returns a partly filled instance.
	 */
	public static InfoGetJobContentVocabList convStringToItem(String strJSON) {
		if (strJSON == null || strJSON.equalsIgnoreCase("")) {
			return null;
		}
		InfoGetJobContentVocabList itemInfoGetJobContentVocabList = null;
		try {
			JSONObject jobj = new JSONObject(strJSON);
			itemInfoGetJobContentVocabList = new InfoGetJobContentVocabList();
			// A missing or null status defaults to "-1"; code, msg and errtrace default to "". For
			// example, {"code":"0"} gives status "-1" and code "0".
			itemInfoGetJobContentVocabList.setStatus((jobj.has(JsonKey.status.name()) && !jobj.isNull(JsonKey.status.name())) ? jobj.getString(JsonKey.status.name()) : "-1");
			itemInfoGetJobContentVocabList.setCode((jobj.has(JsonKey.code.name()) && !jobj.isNull(JsonKey.code.name())) ? jobj.getString(JsonKey.code.name()) : "");
			itemInfoGetJobContentVocabList.setMsg((jobj.has(JsonKey.msg.name()) && !jobj.isNull(JsonKey.msg.name())) ? jobj.getString(JsonKey.msg.name()) : "");
			itemInfoGetJobContentVocabList.setErrtrace((jobj.has(JsonKey.errtrace.name()) && !jobj.isNull(JsonKey.errtrace.name())) ? jobj.getString(JsonKey.errtrace.name()) : "");
			// Unlike the text fields, a missing or null "data" key leaves the list null, and
			// convStringToList is never called. Only a present value is parsed from its string
			// form.
			itemInfoGetJobContentVocabList.setItemVocabList((jobj.has(JsonKey.data.name()) && !jobj.isNull(JsonKey.data.name())) ? ItemVocabList.convStringToList(jobj.getString(JsonKey.data.name())) : null);
		} catch (JSONException e) {
			// Logs the error message at verbose level; the exception is not rethrown.
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}
		return itemInfoGetJobContentVocabList;
	}

	public String getCode() {
		return strCode;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public List<ItemVocabList> getItemVocabList() {
		return lstItemVocabList;
	}

	public String getMsg() {
		return strMsg;
	}

	public String getStatus() {
		return strStatus;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	/**
	 * Stores the given list reference as is, with no copy.
	 */
	public void setItemVocabList(List<ItemVocabList> lstItemVocabList) {
		this.lstItemVocabList = lstItemVocabList;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}
}
