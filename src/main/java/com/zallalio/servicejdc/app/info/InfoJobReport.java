/*
 * Converts a job report reply between a JSON string and an object holding a status, code, message,
 * errtrace, trace_sn and two lists, one of ItemJobsInfo and one of ItemCustsInfo. convItemToString
 * writes the five strings under their JsonKey names and turns each list into an array through its
 * item class. convStringToItem reads each key back through the setters, defaulting missing or null
 * strings. It hands each list's raw text to that class's convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoJobReport implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Log tag used when a JSON error is traced.
	 */
	private final static String TAG = InfoJobReport.class.getSimpleName();

	/**
	 * name() of each constant is the JSON key, so renaming one breaks compatibility with existing
	 * text.
	 */
	public enum JsonKey {
		status, code, msg, errtrace, trace_sn, jobs_info, custs_info;
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private String strTrace_sn;
	private List<ItemJobsInfo> lstJobs_info;
	private List<ItemCustsInfo> lstCusts_info;

	public static String convItemToString(InfoJobReport _itmData) {
		JSONObject jsnObj = new JSONObject();
		if (_itmData != null) {
			try {
				jsnObj.put(JsonKey.status.name(), _itmData.getStatus());
				jsnObj.put(JsonKey.code.name(), _itmData.getCode());
				jsnObj.put(JsonKey.msg.name(), _itmData.getMsg());
				jsnObj.put(JsonKey.errtrace.name(), _itmData.getErrtrace());
				jsnObj.put(JsonKey.trace_sn.name(), _itmData.getTrace_sn());
				// Writing uses convListToJSONArray, but reading fetches the same key with
				// getString and parses the text. The item classes must therefore accept the text
				// form of what they wrote.
				jsnObj.put(JsonKey.jobs_info.name(), ItemJobsInfo.convListToJSONArray(_itmData.getJobs_info()));
				jsnObj.put(JsonKey.custs_info.name(), ItemCustsInfo.convListToJSONArray(_itmData.getCusts_info()));
			} catch (JSONException err) {
			}
		}
		// A null item returns "{}". A JSONException is ignored, leaving only the keys put before
		// it.
		return jsnObj.toString();
	}

	public static InfoJobReport convStringToItem(String sInfo) {
		InfoJobReport lReturn = null;
		// Null or empty input returns null without building an object.
		if (sInfo != null && !sInfo.equalsIgnoreCase("")) {
			try {
				JSONObject jsnObj = new JSONObject(sInfo);
				lReturn = new InfoJobReport();
				// Status falls back to "-1" when absent or null. code, msg, errtrace and trace_sn
				// fall back to "".
				lReturn.setStatus(jsnObj.has(JsonKey.status.name()) && !jsnObj.isNull(JsonKey.status.name()) ? jsnObj.getString(JsonKey.status.name()) : "-1");
				lReturn.setCode(jsnObj.has(JsonKey.code.name()) && !jsnObj.isNull(JsonKey.code.name()) ? jsnObj.getString(JsonKey.code.name()) : "");
				lReturn.setMsg(jsnObj.has(JsonKey.msg.name()) && !jsnObj.isNull(JsonKey.msg.name()) ? jsnObj.getString(JsonKey.msg.name()) : "");
				lReturn.setErrtrace(jsnObj.has(JsonKey.errtrace.name()) && !jsnObj.isNull(JsonKey.errtrace.name()) ? jsnObj.getString(JsonKey.errtrace.name()) : "");
				lReturn.setTrace_sn(jsnObj.has(JsonKey.trace_sn.name()) && !jsnObj.isNull(JsonKey.trace_sn.name()) ? jsnObj.getString(JsonKey.trace_sn.name()) : "");
				// An absent or null jobs_info passes "" to ItemJobsInfo.convStringToList, so that
				// class decides what an empty list becomes. custs_info below works the same way.
				lReturn.setJobs_info(ItemJobsInfo.convStringToList(jsnObj.has(JsonKey.jobs_info.name()) && !jsnObj.isNull(JsonKey.jobs_info.name()) ? jsnObj
						.getString(JsonKey.jobs_info.name()) : ""));
				lReturn.setCusts_info(ItemCustsInfo.convStringToList(jsnObj.has(JsonKey.custs_info.name()) && !jsnObj.isNull(JsonKey.custs_info.name()) ? jsnObj
						.getString(JsonKey.custs_info.name()) : ""));
			} catch (JSONException err) {
				// Parsing errors are traced, not thrown. A failure in the JSONObject constructor
				// leaves lReturn null, while a failure afterwards returns the fields set so far.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + err.getMessage());
			}
		}
		return lReturn;
	}

	public String getCode() {
		return strCode;
	}

	public List<ItemCustsInfo> getCusts_info() {
		return lstCusts_info;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public List<ItemJobsInfo> getJobs_info() {
		return lstJobs_info;
	}

	public String getMsg() {
		return strMsg;
	}

	public String getStatus() {
		return strStatus;
	}

	public String getTrace_sn() {
		return strTrace_sn;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	public void setCusts_info(List<ItemCustsInfo> lstCusts_info) {
		this.lstCusts_info = lstCusts_info;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public void setJobs_info(List<ItemJobsInfo> lstJobs_info) {
		this.lstJobs_info = lstJobs_info;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public void setTrace_sn(String strTrace_sn) {
		this.strTrace_sn = strTrace_sn;
	}
}
