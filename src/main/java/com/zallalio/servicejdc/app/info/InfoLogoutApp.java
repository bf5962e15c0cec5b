/*
 * Converts a logout reply of four strings (status, code, message and error trace) between a JSON
 * string and an object. convItemToString writes each value under its JsonKey name, and
 * convStringToItem reads them back through the setters with defaults for missing or null keys.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoLogoutApp implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Log tag used when a parse error is traced.
	 */
	private final static String TAG = InfoLogoutApp.class.getSimpleName();

	/**
	 * The JSON keys are these constants' name() values, so their spelling must match the text
	 * being read.
	 */
	public enum JsonKey {
		status, code, msg, errtrace;
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;

	public static String convItemToString(InfoLogoutApp _itmData) {
		JSONObject jsnObj = new JSONObject();
		if (_itmData != null) {
			try {
				jsnObj.put(JsonKey.status.name(), _itmData.getStatus());
				jsnObj.put(JsonKey.code.name(), _itmData.getCode());
				jsnObj.put(JsonKey.msg.name(), _itmData.getMsg());
				jsnObj.put(JsonKey.errtrace.name(), _itmData.getErrtrace());
			} catch (JSONException err) {
			}
		}
		// A null item returns "{}". A JSONException is swallowed, and the keys put before it are
		// kept.
		return (jsnObj.toString());
	}

	public static InfoLogoutApp convStringToItem(String sInfo) {
		InfoLogoutApp lReturn = null;
		// Null or empty input returns null without parsing.
		if (sInfo != null && !sInfo.equalsIgnoreCase("")) {
			try {
				JSONObject jsnObj = new JSONObject(sInfo);
				lReturn = new InfoLogoutApp();
				// A missing or JSON-null status defaults to "-1"; code, msg and errtrace default
				// to "".
				lReturn.setStatus(jsnObj.has(JsonKey.status.name()) && !jsnObj.isNull(JsonKey.status.name()) ? jsnObj.getString(JsonKey.status.name()) : "-1");
				lReturn.setCode(jsnObj.has(JsonKey.code.name()) && !jsnObj.isNull(JsonKey.code.name()) ? jsnObj.getString(JsonKey.code.name()) : "");
				lReturn.setMsg(jsnObj.has(JsonKey.msg.name()) && !jsnObj.isNull(JsonKey.msg.name()) ? jsnObj.getString(JsonKey.msg.name()) : "");
				lReturn.setErrtrace(jsnObj.has(JsonKey.errtrace.name()) && !jsnObj.isNull(JsonKey.errtrace.name()) ? jsnObj.getString(JsonKey.errtrace.name()) : "");
			} catch (JSONException err) {
				// If the text is not a JSON object, the exception is traced and null is returned.
				// A throw from a later getString returns the object with the fields set so far.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + err.getMessage());
			}
		}
		return lReturn;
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
}
