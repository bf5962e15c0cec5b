/*
 * Holds one reply made of four text fields (status, code, message, error trace) and one list of
 * ItemAssignUser entries. It converts the reply to and from JSON text. convItemToString writes
 * fields under JsonKey names and passes the list to ItemAssignUser.convListToJSONArray.
 * convStringToItem parses the text, defaults missing text fields, and rebuilds the list from its
 * string form through ItemAssignUser.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAssignUser;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobCanDelAssignList implements Serializable {
	private static final String TAG = InfoGetJobCanDelAssignList.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemAssignUser> lstData;

	/**
	 * Constant names are the JSON keys used in both directions; the list is stored under "data".
	 */
	public static enum JsonKey {
		status, code, msg, errtrace, data
	}

	/**
	 * A null argument produces "{}". Null text fields are left out, as JSONObject.put drops null
	 * values. A JSONException from any put is swallowed, returning only the keys written before
	 * it.
	 */
	public static String convItemToString(InfoGetJobCanDelAssignList iInfoLogin) {
		JSONObject jobject = new JSONObject();
		try {
			if (iInfoLogin != null) {
				jobject.put(JsonKey.status.name(), iInfoLogin.getStatus());
				jobject.put(JsonKey.code.name(), iInfoLogin.getCode());
				jobject.put(JsonKey.msg.name(), iInfoLogin.getMsg());
				jobject.put(JsonKey.errtrace.name(), iInfoLogin.getErrtrace());
				jobject.put(JsonKey.data.name(), ItemAssignUser.convListToJSONArray(iInfoLogin.getData()));
			}
		} catch (JSONException e) {
		}
		return jobject.toString();
	}

	/**
	 * Returns null for null or empty text, and when the text is not a valid JSON object. Errors
	 * after the instance is created return it partly filled.
	 */
	public static InfoGetJobCanDelAssignList convStringToItem(String strJSON) {
		if (strJSON == null || strJSON.equalsIgnoreCase("")) {
			return null;
		}
		InfoGetJobCanDelAssignList itemInfoGetJobCanDelAssignList = null;
		try {
			JSONObject jobj = new JSONObject(strJSON);
			itemInfoGetJobCanDelAssignList = new InfoGetJobCanDelAssignList();
			// A missing or null status becomes "-1", and the other text fields become "". For
			// example, {} yields status "-1" with empty code, msg and errtrace.
			itemInfoGetJobCanDelAssignList.setStatus((jobj.has(JsonKey.status.name()) && !jobj.isNull(JsonKey.status.name())) ? jobj.getString(JsonKey.status.name()) : "-1");
			itemInfoGetJobCanDelAssignList.setCode((jobj.has(JsonKey.code.name()) && !jobj.isNull(JsonKey.code.name())) ? jobj.getString(JsonKey.code.name()) : "");
			itemInfoGetJobCanDelAssignList.setMsg((jobj.has(JsonKey.msg.name()) && !jobj.isNull(JsonKey.msg.name())) ? jobj.getString(JsonKey.msg.name()) : "");
			itemInfoGetJobCanDelAssignList.setErrtrace((jobj.has(JsonKey.errtrace.name()) && !jobj.isNull(JsonKey.errtrace.name())) ? jobj.getString(JsonKey.errtrace.name()) : "");
			// The data value is passed as a string to ItemAssignUser.convStringToList. A missing
			// or null key passes "".
			itemInfoGetJobCanDelAssignList.setData(ItemAssignUser.convStringToList((jobj.has(JsonKey.data.name()) && !jobj.isNull(JsonKey.data.name())) ? jobj.getString(JsonKey.data.name()) : ""));
		} catch (JSONException e) {
			// Logs the parse error at verbose level without rethrowing it.
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}
		return itemInfoGetJobCanDelAssignList;
	}

	public String getCode() {
		return strCode;
	}

	public List<ItemAssignUser> getData() {
		return lstData;
	}

	public String getErrtrace() {
		return strErrtrace;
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

	/**
	 * Keeps the caller's list reference rather than copying it.
	 */
	public void setData(List<ItemAssignUser> lstData) {
		this.lstData = lstData;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

}
