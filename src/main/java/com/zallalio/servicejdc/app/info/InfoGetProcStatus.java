/*
 * Converts a process-status reply between JSON text and a Serializable bean holding status, code,
 * message, error trace and a list of ItemProcStatus entries. convItemToString writes each field
 * under its JsonKey name and hands the list to ItemProcStatus.convListToJSONArray.
 * convStringToItem parses the text, fills absent or JSON-null keys with defaults, and passes the
 * data value as text to ItemProcStatus.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemProcStatus;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetProcStatus implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoGetProcStatus.class.getSimpleName();

	/**
	 * Json Key
	 */
	public enum JsonKey {
		/**
		 * Each constant's name() is used as the literal JSON key on both export and import, so
		 * renaming one changes the wire format.
		 */
		status, code, msg, errtrace, data
	}

	/**
	 * export ข้อมูลเป็น json string
	 * 
	 */
	public static String convItemToString(InfoGetProcStatus info) {

		// For a null info nothing is added and the result is "{}"; a JSONException is swallowed,
		// leaving only the keys put before the failure.
		JSONObject jsonResult = new JSONObject();

		try {
			if (info != null) {

				jsonResult.put(JsonKey.status.name(), info.getStatus());
				jsonResult.put(JsonKey.code.name(), info.getCode());
				jsonResult.put(JsonKey.msg.name(), info.getMsg());
				jsonResult.put(JsonKey.errtrace.name(), info.getErrtrace());
				jsonResult.put(JsonKey.data.name(), ItemProcStatus.convListToJSONArray(info.getData()));
			}
		} catch (JSONException e) {
		}
		return jsonResult.toString();
	}

	/**
	 * import ข้อมูลจาก json string
	 * 
	 */
	public static InfoGetProcStatus convStringToItem(String strJson) {

		InfoGetProcStatus info = null;

		// Null or empty input skips parsing, and the method returns null.
		if (strJson != null && !strJson.equalsIgnoreCase("")) {

			JSONObject jsonResult = null;

			try {

				jsonResult = new JSONObject(strJson);

				// The bean exists before any field is read, so a JSONException raised by a later
				// step returns a partly filled object, not null.
				info = new InfoGetProcStatus();
				// Only status falls back to "-1" when absent or JSON null; the other text fields
				// fall back to "".
				info.setStatus(jsonResult.has(JsonKey.status.name())
						&& !jsonResult.isNull(JsonKey.status.name()) ? jsonResult.getString(JsonKey.status.name()) : "-1");
				info.setCode(jsonResult.has(JsonKey.code.name()) 
						&& !jsonResult.isNull(JsonKey.code.name()) ? jsonResult.getString(JsonKey.code.name()) : "");
				info.setMsg(jsonResult.has(JsonKey.msg.name()) 
						&& !jsonResult.isNull(JsonKey.msg.name()) ? jsonResult.getString(JsonKey.msg.name()) : "");
				info.setErrtrace(jsonResult.has(JsonKey.errtrace.name()) 
						&& !jsonResult.isNull(JsonKey.errtrace.name()) ? jsonResult.getString(JsonKey.errtrace.name()) : "");
				// data is read as text and re-parsed by the item helper; a missing key passes ""
				// to it.
				info.setData(ItemProcStatus.convStringToList(
						jsonResult.has(JsonKey.data.name()) 
						&& !jsonResult.isNull(JsonKey.data.name()) ? jsonResult.getString(JsonKey.data.name()) : ""));

			} catch (JSONException e) {
				// trace error
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		// null here means either no input or text that JSONObject could not parse.
		return info;
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemProcStatus> lstData;

	public String getCode() {
		return strCode;
	}

	public List<ItemProcStatus> getData() {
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
	
	public void setData(List<ItemProcStatus> value) {
		this.lstData = value;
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
