/*
 * Converts a trial-account reply between JSON text and a Serializable bean holding status, code,
 * message, root_id, user_id, user_sc and info_msg. convItemToString writes each getter under its
 * JsonKey name and returns "" when info is null or a put fails. convStringToItem parses text back,
 * giving status "-1" and every other field "" when its key is absent or JSON null, and returns
 * null on empty or unparseable input.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"status":"", "code":"", "root_id":"", "msg":"", "user_id":"", "user_sc":"", "info_msg":""} 
 *
 */
public class InfoGetTrialAccount implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoGetTrialAccount.class.getSimpleName();
	
	/**
	 * Json Key
	 */
	public enum JsonKey {
		/**
		 * Each constant name is the exact JSON key, so these seven names define the whole wire
		 * format.
		 */
		status, code, msg, root_id, user_id, user_sc, info_msg;
	}

	/**
	 * export ข้อมูลเป็น json string
	 * 
	 * @param info
	 * @return "" = error or no data, contain data = ok
	 */
	public static String convItemToString(InfoGetTrialAccount info) {

		// Unlike the sibling reply classes, this export signals both null input and a
		// JSONException with "" rather than "{}" or a partial object.
		JSONObject jsonResult = new JSONObject();

		try {
			if (info != null) {

				jsonResult.put(JsonKey.status.name(), info.getStatus());
				jsonResult.put(JsonKey.code.name(), info.getCode());
				jsonResult.put(JsonKey.root_id.name(), info.getRoot_id());
				jsonResult.put(JsonKey.msg.name(), info.getMsg());
				jsonResult.put(JsonKey.user_id.name(), info.getUser_id());
				jsonResult.put(JsonKey.user_sc.name(), info.getUser_sc());
				jsonResult.put(JsonKey.info_msg.name(), info.getInfo_msg());
			}
		} catch (JSONException e) {
			// Any failure discards the partial object and returns "".
			return "";
		}
		// The null check repeats here because the try block adds nothing for a null info, and ""
		// must be returned instead of "{}".
		return info != null ? jsonResult.toString() : "";
	}

	/**
	 * import ข้อมูลจาก json string
	 * 
	 * @param strJson
	 * @return null = error, contain data = ok
	 */
	public static InfoGetTrialAccount convStringToItem(String strJson) {

		InfoGetTrialAccount info = null;

		// Null or empty text returns null without parsing.
		if (strJson != null && !strJson.equalsIgnoreCase("")) {

			JSONObject jsonResult = null;

			try {

				jsonResult = new JSONObject(strJson);

				// Built before the reads, so an exception after this point returns a partly filled
				// bean instead of null.
				info = new InfoGetTrialAccount();
				// A missing or JSON-null status becomes "-1"; the six other fields become "" in
				// the same case.
				info.setStatus(jsonResult.has(JsonKey.status.name()) 
						&& !jsonResult.isNull(JsonKey.status.name()) ? jsonResult.getString(JsonKey.status.name()) : "-1");
				info.setCode(jsonResult.has(JsonKey.code.name()) 
						&& !jsonResult.isNull(JsonKey.code.name()) ? jsonResult.getString(JsonKey.code.name()) : "");
				info.setRoot_id(jsonResult.has(JsonKey.root_id.name()) 
						&& !jsonResult.isNull(JsonKey.root_id.name()) ? jsonResult.getString(JsonKey.root_id.name()) : "");
				info.setMsg(jsonResult.has(JsonKey.msg.name()) 
						&& !jsonResult.isNull(JsonKey.msg.name()) ? jsonResult.getString(JsonKey.msg.name()) : "");
				info.setUser_id(jsonResult.has(JsonKey.user_id.name()) 
						&& !jsonResult.isNull(JsonKey.user_id.name()) ? jsonResult.getString(JsonKey.user_id.name()) : "");
				info.setUser_sc(jsonResult.has(JsonKey.user_sc.name()) 
						&& !jsonResult.isNull(JsonKey.user_sc.name()) ? jsonResult.getString(JsonKey.user_sc.name()) : "");
				info.setInfo_msg(jsonResult.has(JsonKey.info_msg.name()) 
						&& !jsonResult.isNull(JsonKey.info_msg.name()) ? jsonResult.getString(JsonKey.info_msg.name()) : "");

			} catch (JSONException e) {
				// trace error
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		// null means no input or JSON that could not be parsed, as the method's doc comment
		// states.
		return info;
	}
	
	private String strStatus;
	private String strCode;
	private String strRoot_id;
	private String strMsg;
	private String strUser_id;
	private String strUser_sc;
	private String strInfo_msg;	
	
	public String getCode() {
		return strCode;
	}

	public String getInfo_msg() {
		return strInfo_msg;
	}

	public String getMsg() {
		return strMsg;
	}

	public String getRoot_id() {
		return strRoot_id;
	}

	public String getStatus() {
		return strStatus;
	}

	public String getUser_id() {
		return strUser_id;
	}

	public String getUser_sc() {
		return strUser_sc;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}
	
	public void setInfo_msg(String strInfo_msg) {
		this.strInfo_msg = strInfo_msg;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setRoot_id(String strRoot_id) {
		this.strRoot_id = strRoot_id;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public void setUser_id(String strUser_id) {
		this.strUser_id = strUser_id;
	}

	public void setUser_sc(String strUser_sc) {
		this.strUser_sc = strUser_sc;
	}

}
