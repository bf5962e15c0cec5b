/*
 * Carries one job info reply: four text fields (status, code, message, error trace) and one list
 * of ItemJobsInfoByDateAndUserAuth entries. It converts the reply between object and JSON text
 * with two static methods keyed by JsonKey names. Serialization delegates the list to the item
 * class's convListToJSONArray. Parsing fills in defaults for missing text and rebuilds the list
 * from its string form through convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemJobsInfoByDateAndUserAuth;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobByDateAndUserAuth implements Serializable {
	private static final String TAG = InfoGetJobByDateAndUserAuth.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemJobsInfoByDateAndUserAuth> lstJob_info;

	/**
	 * Each constant name is the literal JSON key used by both static methods. The list travels
	 * under "job_info".
	 */
	public static enum JsonKey {
		status, code, msg, errtrace, job_info
	}

	/**
	 * Returns "{}" for a null argument. Null text fields are dropped from the output, because
	 * JSONObject.put removes null-valued keys. A JSONException from any put is swallowed, leaving
	 * only the keys written before it.
	 */
	public static String convItemToString(InfoGetJobByDateAndUserAuth iInfoLogin) {
		JSONObject jobject = new JSONObject();
		try {
			if (iInfoLogin != null) {
				jobject.put(JsonKey.status.name(), iInfoLogin.getStatus());
				jobject.put(JsonKey.code.name(), iInfoLogin.getCode());
				jobject.put(JsonKey.msg.name(), iInfoLogin.getMsg());
				jobject.put(JsonKey.errtrace.name(), iInfoLogin.getErrtrace());
				jobject.put(JsonKey.job_info.name(), ItemJobsInfoByDateAndUserAuth.convListToJSONArray(iInfoLogin.getJob_info()));
			}
		} catch (JSONException e) {
		}
		return jobject.toString();
	}

	/**
	 * Returns null for null or empty input, and for text that fails to parse as a JSON object. A
	 * failure after construction still returns the partly filled instance.
	 */
	public static InfoGetJobByDateAndUserAuth convStringToItem(String strJSON) {
		if (strJSON == null || strJSON.equalsIgnoreCase("")) {
			return null;
		}
		InfoGetJobByDateAndUserAuth itemInfoGetJobByDateAndUserAuth = null;
		try {
			JSONObject jobj = new JSONObject(strJSON);
			itemInfoGetJobByDateAndUserAuth = new InfoGetJobByDateAndUserAuth();
			// A missing or null status defaults to "-1"; code, msg and errtrace default to "". For
			// example, {"msg":"x"} yields status "-1" and msg "x".
			itemInfoGetJobByDateAndUserAuth.setStatus((jobj.has(JsonKey.status.name()) && !jobj.isNull(JsonKey.status.name())) ? jobj.getString(JsonKey.status.name()) : "-1");
			itemInfoGetJobByDateAndUserAuth.setCode((jobj.has(JsonKey.code.name()) && !jobj.isNull(JsonKey.code.name())) ? jobj.getString(JsonKey.code.name()) : "");
			itemInfoGetJobByDateAndUserAuth.setMsg((jobj.has(JsonKey.msg.name()) && !jobj.isNull(JsonKey.msg.name())) ? jobj.getString(JsonKey.msg.name()) : "");
			itemInfoGetJobByDateAndUserAuth.setErrtrace((jobj.has(JsonKey.errtrace.name()) && !jobj.isNull(JsonKey.errtrace.name())) ? jobj.getString(JsonKey.errtrace.name()) : "");
			// The job_info value is read as a string and parsed by the item class. A missing or
			// null key hands "" to convStringToList.
			itemInfoGetJobByDateAndUserAuth.setjob_info(ItemJobsInfoByDateAndUserAuth.convStringToList((jobj.has(JsonKey.job_info.name()) && !jobj.isNull(JsonKey.job_info.name())) ? jobj.getString(JsonKey
					.job_info.name()) : ""));
		} catch (JSONException e) {
			// Only the message is logged, at verbose level, and the exception is not rethrown.
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}
		return itemInfoGetJobByDateAndUserAuth;
	}

	public String getCode() {
		return strCode;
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

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public List<ItemJobsInfoByDateAndUserAuth> getJob_info() {
		return lstJob_info;
	}

	/**
	 * Stores the caller's list reference directly, without copying it.
	 */
	public void setjob_info(List<ItemJobsInfoByDateAndUserAuth> lstJob_info) {
		this.lstJob_info = lstJob_info;
	}

}
