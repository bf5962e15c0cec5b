/*
 * Converts a minimal server reply of status, code and message between JSON text and a Serializable
 * bean. convItemToString writes the three getters under their JsonKey names; convStringToItem
 * parses text back, putting "-1" in status and "" in code or msg when those keys are absent or
 * JSON null.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"status" : "1", "code" : "", "msg" : ""} 
 * 
 *
 */
public class InfoGetServer implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoGetServer.class.getSimpleName();

	/**
	 * Json Key
	 */
	public enum JsonKey {
		/**
		 * Each constant name is the exact JSON key used for reading and writing.
		 */
		status, code, msg
	}

	/**
	 * export ข้อมูลเป็น json string
	 * 
	 */
	public static String convItemToString(InfoGetServer info) {

		// When info is null no key is written, so the caller gets "{}" rather than an empty
		// string.
		JSONObject jsonResult = new JSONObject();

		try {
			if (info != null) {

				jsonResult.put(JsonKey.status.name(), info.getStatus());
				jsonResult.put(JsonKey.code.name(), info.getCode());
				jsonResult.put(JsonKey.msg.name(), info.getMsg());
			}
		} catch (JSONException e) {
		}
		return jsonResult.toString();
	}

	/**
	 * import ข้อมูลจาก json string
	 * 
	 */
	public static InfoGetServer convStringToItem(String strJson) {

		InfoGetServer info = null;

		// Null or empty text returns null; malformed text is logged through TraceUtility and also
		// returns null.
		if (strJson != null && !strJson.equalsIgnoreCase("")) {

			JSONObject jsonResult = null;

			try {

				jsonResult = new JSONObject(strJson);

				info = new InfoGetServer();
				// The "-1" default lets callers tell a missing status from any status the server
				// actually sent.
				info.setStatus(jsonResult.has(JsonKey.status.name()) && !jsonResult.isNull(JsonKey.status.name()) ? jsonResult.getString(JsonKey.status
						.name()) : "-1");
				info.setCode(jsonResult.has(JsonKey.code.name()) && !jsonResult.isNull(JsonKey.code.name()) ? jsonResult.getString(JsonKey.code
						.name()) : "");
				info.setMsg(jsonResult.has(JsonKey.msg.name()) && !jsonResult.isNull(JsonKey.msg.name()) ? jsonResult.getString(JsonKey.msg.name())
						: "");

			} catch (JSONException e) {
				// trace error
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return info;
	}

	private String strStatus;
	private String strCode;
	private String strMsg;

	public String getCode() {
		return strCode;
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

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

}
