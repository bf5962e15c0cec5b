package com.zallalio.servicejdc.app.info;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 前端電子簽核(加班主管簽核頁) - 回報結構
 */
public class InfoCustomOvertimeReply implements Serializable {
	// =======================================================================
	// == Field
	// =======================================================================
	/** 序列化 UID */
	private static final long	serialVersionUID	= 1L;
	/**
	 * Unused in the shown code.
	 */
	private static final String	TAG					= InfoCustomOvertimeReply.class.getSimpleName();

	private String				strStatus;						// 狀態
	private String				strCode;						// 回報碼
	private String				strMsg;							// 訊息
	private String				strErrtrace;					// 詳細錯誤

	/** JSON 資料 Key */
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace;
	}

	// =======================================================================
	// == 結構互換 Struct to JSON, JSON to Struct
	// =======================================================================
	/**
	 * Struct to JSON
	 * 
	 * @param info
	 * @return String
	 */
	public static String convItemToString(InfoCustomOvertimeReply info) {
		JSONObject jobj = new JSONObject();
		// A null info gives "{}", never null.
		if (null == info) {
			return jobj.toString();
		}

		try {
			jobj.put(JsonKey.status.name(), info.getStatus());
			jobj.put(JsonKey.code.name(), info.getCode());
			jobj.put(JsonKey.msg.name(), info.getMsg());
			jobj.put(JsonKey.errtrace.name(), info.getErrtrace());
		} catch (JSONException e) {
			// IGNORE
		}
		return jobj.toString();
	}

	/**
	 * JSON to Struct
	 * 
	 * @param jobj
	 * @return info
	 */
	public static InfoCustomOvertimeReply convStringToItem(String jobj) {
		InfoCustomOvertimeReply info = null;
		// Unlike the other reply classes, a parse failure here is not traced; null comes back
		// silently.
		if (null == jobj || jobj.equalsIgnoreCase("")) {
			return info;
		}

		try {
			JSONObject obj = new JSONObject(jobj);
			info = new InfoCustomOvertimeReply();

			// A missing or JSON-null status becomes "-1", so callers can tell it apart from an
			// explicit status.
			info.setStatus(obj.has(JsonKey.status.name()) && !obj.isNull(JsonKey.status.name()) ? obj.getString(JsonKey.status.name()) : "-1");
			info.setCode(obj.has(JsonKey.code.name()) && !obj.isNull(JsonKey.code.name()) ? obj.getString(JsonKey.code.name()) : "");
			info.setMsg(obj.has(JsonKey.msg.name()) && !obj.isNull(JsonKey.msg.name()) ? obj.getString(JsonKey.msg.name()) : "");
			info.setErrtrace(obj.has(JsonKey.errtrace.name()) && !obj.isNull(JsonKey.errtrace.name()) ? obj.getString(JsonKey.errtrace.name()) : "");
		} catch (JSONException e) {
		}
		return info;
	}

	// =======================================================================
	// == setter / getter
	// =======================================================================
	/**
	 * @return the code
	 */
	public String getCode() {
		return strCode;
	}

	/**
	 * @return the errtrace
	 */
	public String getErrtrace() {
		return strErrtrace;
	}

	/**
	 * @return the msg
	 */
	public String getMsg() {
		return strMsg;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return strStatus;
	}

	/**
	 * @param strCode
	 *            the code to set
	 */
	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	/**
	 * @param strErrtrace
	 *            the errtrace to set
	 */
	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	/**
	 * @param strMsg
	 *            the msg to set
	 */
	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	/**
	 * @param strStatus
	 *            the status to set
	 */
	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}
}
