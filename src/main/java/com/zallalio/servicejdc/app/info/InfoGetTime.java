/*
 * Converts a time reply between JSON text and a Serializable bean holding status, code, message,
 * error trace and two timestamps, UTC and LocalTime. convItemToString writes all six getters under
 * their JsonKey names; convStringToItem parses them back as plain strings. Neither method parses
 * or checks the timestamp text, so it passes through in whatever form the sender used.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"status":"1", "code":"", "msg":"", "errtrace":"", "UTC": "20140812111505", "LocalTime": "20140812181505"} 
 * 
 *
 */
public class InfoGetTime implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoGetTime.class.getSimpleName();

	/**
	 * Json Key
	 */
	public enum JsonKey {
		/**
		 * UTC and LocalTime keep their mixed case because name() is used directly as the JSON key.
		 */
		status, code, msg, errtrace, UTC, LocalTime
	}

	/**
	 * export ข้อมูลเป็น json string
	 * 
	 */
	public static String convItemToString(InfoGetTime info) {

		// A null info returns "{}"; a JSONException is ignored and the partly built object is
		// still returned.
		JSONObject jsonResult = new JSONObject();

		try {
			if (info != null) {

				jsonResult.put(JsonKey.status.name(), info.getStatus());
				jsonResult.put(JsonKey.code.name(), info.getCode());
				jsonResult.put(JsonKey.msg.name(), info.getMsg());
				jsonResult.put(JsonKey.errtrace.name(), info.getErrtrace());
				jsonResult.put(JsonKey.UTC.name(), info.getUTC());
				jsonResult.put(JsonKey.LocalTime.name(), info.getLocalTime());
			}
		} catch (JSONException e) {
		}
		return jsonResult.toString();
	}

	/**
	 * import ข้อมูลจาก json string
	 * 
	 */
	public static InfoGetTime convStringToItem(String strJson) {

		InfoGetTime info = null;

		// Null or empty input returns null; text that does not parse is logged and also returns
		// null.
		if (strJson != null && !strJson.equalsIgnoreCase("")) {

			JSONObject jsonResult = null;

			try {

				jsonResult = new JSONObject(strJson);

				info = new InfoGetTime();
				// Only status defaults to "-1" when absent or JSON null; every other field, the
				// timestamps included, defaults to "".
				info.setStatus(jsonResult.has(JsonKey.status.name()) && !jsonResult.isNull(JsonKey.status.name()) ? jsonResult.getString(JsonKey.status
						.name()) : "-1");
				info.setCode(jsonResult.has(JsonKey.code.name()) && !jsonResult.isNull(JsonKey.code.name()) ? jsonResult.getString(JsonKey.code
						.name()) : "");
				info.setMsg(jsonResult.has(JsonKey.msg.name()) && !jsonResult.isNull(JsonKey.msg.name()) ? jsonResult.getString(JsonKey.msg.name())
						: "");
				info.setErrtrace(jsonResult.has(JsonKey.errtrace.name()) && !jsonResult.isNull(JsonKey.errtrace.name()) ? jsonResult
						.getString(JsonKey.errtrace.name()) : "");
				// Timestamps are stored exactly as received, so an absent UTC or LocalTime reads
				// back as "" rather than null.
				info.setUTC(jsonResult.has(JsonKey.UTC.name()) && !jsonResult.isNull(JsonKey.UTC.name()) ? jsonResult.getString(JsonKey.UTC.name()) : "");
				info.setLocalTime(jsonResult.has(JsonKey.LocalTime.name()) && !jsonResult.isNull(JsonKey.LocalTime.name()) ? jsonResult
						.getString(JsonKey.LocalTime.name()) : "");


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
	private String strErrtrace;
	private String strUTC;
	private String strLocalTime;


	public String getCode() {
		return strCode;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public String getLocalTime() {
		return strLocalTime;
	}

	public String getMsg() {
		return strMsg;
	}

	public String getStatus() {
		return strStatus;
	}

	public String getUTC() {
		return strUTC;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}
	
	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public void setLocalTime(String strLocalTime) {
		this.strLocalTime = strLocalTime;
	}


	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public void setUTC(String strUTC) {
		this.strUTC = strUTC;
	}
	
	

}
