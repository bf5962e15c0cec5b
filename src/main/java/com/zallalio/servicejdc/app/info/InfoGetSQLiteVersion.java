/*
 * Converts a reply carrying status, code, message, error trace and a list of ItemSqlite_ver
 * entries between JSON text and a Serializable bean. convItemToString writes the scalar fields
 * under their JsonKey names and stores the list in the form ItemSqlite_ver.convListToString
 * produces. convStringToItem parses the text back, defaulting absent or JSON-null keys, and
 * rebuilds the list through ItemSqlite_ver.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"status":"1", "code":"", "msg":"", "errtrace":"", "sqlite_ver" : [ ... ]} 
 *
 */
public class InfoGetSQLiteVersion implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoGetSQLiteVersion.class.getSimpleName();

	/**
	 * Json Key
	 */
	public enum JsonKey {
		/**
		 * Constant names double as JSON keys, so sqlite_ver must match the key spelling exactly.
		 */
		status, code, msg, errtrace, sqlite_ver
	}

	/**
	 * export ข้อมูลเป็น json string
	 * 
	 */
	public static String convItemToString(InfoGetSQLiteVersion info) {

		// A null info yields "{}"; JSONException is ignored and whatever was put before it is
		// still returned.
		JSONObject jsonResult = new JSONObject();

		try {
			if (info != null) {

				jsonResult.put(JsonKey.status.name(), info.getStatus());
				jsonResult.put(JsonKey.code.name(), info.getCode());
				jsonResult.put(JsonKey.msg.name(), info.getMsg());
				jsonResult.put(JsonKey.errtrace.name(), info.getErrtrace());
				// The list goes through convListToString rather than a JSON array helper, and
				// import reads it back with getString, so the two item helpers must agree on one
				// format.
				jsonResult.put(JsonKey.sqlite_ver.name(), ItemSqlite_ver.convListToString(info.getSqlite_ver()));
			}
		} catch (JSONException e) {
		}
		return jsonResult.toString();
	}

	/**
	 * import ข้อมูลจาก json string
	 * 
	 */
	public static InfoGetSQLiteVersion convStringToItem(String strJson) {

		InfoGetSQLiteVersion info = null;

		// Null or empty input returns null without parsing.
		if (strJson != null && !strJson.equalsIgnoreCase("")) {

			JSONObject jsonResult = null;

			try {

				jsonResult = new JSONObject(strJson);

				info = new InfoGetSQLiteVersion();
				// Missing or JSON-null status becomes "-1"; code, msg and errtrace become "".
				info.setStatus(jsonResult.has(JsonKey.status.name()) && !jsonResult.isNull(JsonKey.status.name()) ? jsonResult.getString(JsonKey.status
						.name()) : "-1");
				info.setCode(jsonResult.has(JsonKey.code.name()) && !jsonResult.isNull(JsonKey.code.name()) ? jsonResult.getString(JsonKey.code
						.name()) : "");
				info.setMsg(jsonResult.has(JsonKey.msg.name()) && !jsonResult.isNull(JsonKey.msg.name()) ? jsonResult.getString(JsonKey.msg.name())
						: "");
				info.setErrtrace(jsonResult.has(JsonKey.errtrace.name()) && !jsonResult.isNull(JsonKey.errtrace.name()) ? jsonResult
						.getString(JsonKey.errtrace.name()) : "");
				// An absent sqlite_ver passes null, not "", to convStringToList, so the resulting
				// list depends on how that helper treats null.
				info.setSqlite_ver(ItemSqlite_ver.convStringToList(jsonResult.has(JsonKey.sqlite_ver.name())
						&& !jsonResult.isNull(JsonKey.sqlite_ver.name()) ? jsonResult.getString(JsonKey.sqlite_ver.name()) : null));

			} catch (JSONException e) {
				// trace error
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		// Returns null when the initial parse fails, or a partly filled bean if a later read
		// threw.
		return info;
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemSqlite_ver> lstSqlite_ver;

	public String getCode() {
		return strCode;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public String getMsg() {
		return strMsg;
	}

	public List<ItemSqlite_ver> getSqlite_ver() {
		return lstSqlite_ver;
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

	public void setSqlite_ver(List<ItemSqlite_ver> lstSqlite_ver) {
		this.lstSqlite_ver = lstSqlite_ver;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

}
