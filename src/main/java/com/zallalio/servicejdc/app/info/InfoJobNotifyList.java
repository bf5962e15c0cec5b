/*
 * Converts a job-notify reply between a JSON string and an object holding a status, code, message,
 * server_dttm value and a list of ItemJobNotifyList entries. convItemToString writes each getter's
 * value under its JsonKey name. convStringToItem parses the text and fills the object through the
 * setters, using defaults for keys that are missing or JSON null. The list is converted in both
 * directions by ItemJobNotifyList's own methods, so its layout is decided there.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemJobNotifyList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoJobNotifyList implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Log tag passed to TraceUtility when parsing fails.
	 */
	private final static String TAG = InfoJobNotifyList.class.getSimpleName();

	/**
	 * Each constant's name() is the literal JSON key for both reading and writing, so renaming a
	 * constant changes the wire format.
	 */
	public enum JsonKey {
		status, code, msg, server_dttm, data;
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strServer_dttm;
	private List<ItemJobNotifyList> lstData;

	public static String convItemToString(InfoJobNotifyList _itmData) {
		JSONObject jsnObj = new JSONObject();
		if (_itmData != null) {
			try {
				jsnObj.put(JsonKey.status.name(), _itmData.getStatus());
				jsnObj.put(JsonKey.code.name(), _itmData.getCode());
				jsnObj.put(JsonKey.msg.name(), _itmData.getMsg());
				jsnObj.put(JsonKey.server_dttm.name(), _itmData.getServer_dttm());
				// The list goes through convListToString and is stored under "data".
				// convStringToItem reads that value back with getString and hands the text to
				// convStringToList, so the two item methods must agree on its form.
				jsnObj.put(JsonKey.data.name(), ItemJobNotifyList.convListToString(_itmData.getData()));
			} catch (JSONException err) {
			}
		}
		// A null item yields an empty object, "{}". A JSONException is swallowed, so any keys put
		// before it are still returned.
		return jsnObj.toString();
	}

	public static InfoJobNotifyList convStringToItem(String sInfo) {
		InfoJobNotifyList lReturn = null;
		// Null or empty input returns null without parsing.
		if (sInfo != null && !sInfo.equalsIgnoreCase("")) {
			try {
				JSONObject jsnObj = new JSONObject(sInfo);
				lReturn = new InfoJobNotifyList();
				// A missing or JSON-null status defaults to "-1", while every other string field
				// defaults to "".
				lReturn.setStatus(jsnObj.has(JsonKey.status.name()) && !jsnObj.isNull(JsonKey.status.name()) ? jsnObj.getString(JsonKey.status.name()) : "-1");
				lReturn.setCode(jsnObj.has(JsonKey.code.name()) && !jsnObj.isNull(JsonKey.code.name()) ? jsnObj.getString(JsonKey.code.name()) : "");
				lReturn.setMsg(jsnObj.has(JsonKey.msg.name()) && !jsnObj.isNull(JsonKey.msg.name()) ? jsnObj.getString(JsonKey.msg.name()) : "");
				lReturn.setServer_dttm(jsnObj.has(JsonKey.server_dttm.name()) && !jsnObj.isNull(JsonKey.server_dttm.name()) ? jsnObj.getString(JsonKey.server_dttm
						.name()) : "");
				lReturn.setData(ItemJobNotifyList.convStringToList(jsnObj.has(JsonKey.data.name()) && !jsnObj.isNull(JsonKey.data.name()) ? jsnObj
						.getString(JsonKey.data.name()) : ""));
			} catch (JSONException err) {
				// If the text is not a JSON object, the constructor throws before lReturn is
				// assigned, so null is returned. A failure on a later line returns the partly
				// filled object.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + err.getMessage());
			}
		}
		return lReturn;
	}

	public String getCode() {
		return strCode;
	}

	public List<ItemJobNotifyList> getData() {
		return lstData;
	}

	public String getMsg() {
		return strMsg;
	}

	public String getServer_dttm() {
		return strServer_dttm;
	}

	public String getStatus() {
		return strStatus;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	public void setData(List<ItemJobNotifyList> lstData) {
		this.lstData = lstData;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setServer_dttm(String strServer_dttm) {
		this.strServer_dttm = strServer_dttm;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}
}
