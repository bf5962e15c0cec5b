/*
 * Converts a tag-list reply between JSON text and a Serializable bean holding status, code,
 * message, error trace and a list of ItemTagsList entries. Export writes the scalars under their
 * JsonKey names and turns the list into a JSON array with ItemTagsList.convListToJSONArray. Import
 * parses the text, defaults absent or JSON-null keys, and passes the data value as text to
 * ItemTagsList.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemTagsList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
  {"status":"1", "code":"", "msg":"", "errtrace":"", "data" : [ ... ] }
 *
 */
public class InfoGetTagsList implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoGetTagsList.class.getSimpleName();

	/**
	 * Json Key
	 */
	public enum JsonKey {
		/**
		 * Constant names are the literal JSON keys, shared by both conversion methods.
		 */
		status, code, msg, errtrace, data
	}

	/**
	 * export ข้อมูลเป็น json string
	 * 
	 */
	public static String convItemToString(InfoGetTagsList info) {

		// For a null info the result is "{}"; a JSONException is swallowed and the keys written so
		// far are still returned.
		JSONObject jsonResult = new JSONObject();

		try {
			if (info != null) {

				jsonResult.put(JsonKey.status.name(), info.getStatus());
				jsonResult.put(JsonKey.code.name(), info.getCode());
				jsonResult.put(JsonKey.msg.name(), info.getMsg());
				jsonResult.put(JsonKey.errtrace.name(), info.getErrtrace());
				jsonResult.put(JsonKey.data.name(), ItemTagsList.convListToJSONArray(info.getData()));
			}
		} catch (JSONException e) {
		}
		return jsonResult.toString();
	}

	/**
	 * import ข้อมูลจาก json string
	 * 
	 */
	public static InfoGetTagsList convStringToItem(String strJson) {

		InfoGetTagsList info = null;

		// Null or empty input gives null with no parsing attempted.
		if (strJson != null && !strJson.equalsIgnoreCase("")) {

			JSONObject jsonResult = null;

			try {

				jsonResult = new JSONObject(strJson);

				// Created before reading fields, so an exception partway through still returns
				// this object with only the earlier fields set.
				info = new InfoGetTagsList();
				// Absent or JSON-null status becomes "-1", while code, msg and errtrace become "".
				info.setStatus(jsonResult.has(JsonKey.status.name())
						&& !jsonResult.isNull(JsonKey.status.name()) ? jsonResult.getString(JsonKey.status.name()) : "-1");
				info.setCode(jsonResult.has(JsonKey.code.name()) 
						&& !jsonResult.isNull(JsonKey.code.name()) ? jsonResult.getString(JsonKey.code.name()) : "");
				info.setMsg(jsonResult.has(JsonKey.msg.name()) 
						&& !jsonResult.isNull(JsonKey.msg.name()) ? jsonResult.getString(JsonKey.msg.name()) : "");
				info.setErrtrace(jsonResult.has(JsonKey.errtrace.name()) 
						&& !jsonResult.isNull(JsonKey.errtrace.name()) ? jsonResult.getString(JsonKey.errtrace.name()) : "");
				// The data value is taken as text and re-parsed by the item helper; a missing key
				// hands it "".
				info.setData(ItemTagsList
						.convStringToList(jsonResult.has(JsonKey.data.name()) 
								&& !jsonResult.isNull(JsonKey.data.name()) ? jsonResult.getString(JsonKey.data.name()) : ""));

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
	private List<ItemTagsList> lstData;

	public String getCode() {
		return strCode;
	}

	public List<ItemTagsList> getData() {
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

	public void setData(List<ItemTagsList> lstData) {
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
