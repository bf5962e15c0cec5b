/*
 * Converts a job reply between a JSON string and an object holding a status, code, message, error
 * trace and a list of ItemAid entries. convItemToString writes each value under its JsonKey name.
 * convStringToItem parses the text and fills the setters, defaulting absent or null keys. Only the
 * reading side needs the two ItemAid enum values, which it passes straight to
 * ItemAid.convStringToList along with the data text.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoJobProcDescList implements Serializable {
	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoJobProcDescList.class.getSimpleName();

	/**
	 * Keys are written and read through name(), so a constant's spelling is its JSON key.
	 */
	public enum JsonKey {
		status, code, msg, errtrace, data;
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemAid> lstData;

	public static String convItemToString(InfoJobProcDescList _itmData) {
		JSONObject jsnObj = new JSONObject();
		if (_itmData != null) {
			try {
				jsnObj.put(JsonKey.status.name(), _itmData.getStatus());
				jsnObj.put(JsonKey.code.name(), _itmData.getCode());
				jsnObj.put(JsonKey.msg.name(), _itmData.getMsg());
				jsnObj.put(JsonKey.errtrace.name(), _itmData.getErrtrace());
				// The list is stored as whatever ItemAid.convListToString returns. Reading takes
				// that value back with getString.
				jsnObj.put(JsonKey.data.name(), ItemAid.convListToString(_itmData.getData()));
			} catch (JSONException err) {
			}
		}
		// A null item gives "{}". A swallowed JSONException returns whatever keys were added
		// before it.
		return jsnObj.toString();
	}

	public static InfoJobProcDescList convStringToItem(String sInfo, ItemAid.eAidFrom _eAidFrom, ItemAid.eAidType _eAidType) {
		InfoJobProcDescList lReturn = null;
		// Null or empty input skips parsing and returns null.
		if (sInfo != null && !sInfo.equalsIgnoreCase("")) {
			try {
				JSONObject jsnObj = new JSONObject(sInfo);
				lReturn = new InfoJobProcDescList();
				// An absent or null status becomes "-1". The other strings become "", and an
				// absent data key hands "" to ItemAid.
				lReturn.setStatus(jsnObj.has(JsonKey.status.name()) && !jsnObj.isNull(JsonKey.status.name()) ? jsnObj.getString(JsonKey.status.name()) : "-1");
				lReturn.setCode(jsnObj.has(JsonKey.code.name()) && !jsnObj.isNull(JsonKey.code.name()) ? jsnObj.getString(JsonKey.code.name()) : "");
				lReturn.setMsg(jsnObj.has(JsonKey.msg.name()) && !jsnObj.isNull(JsonKey.msg.name()) ? jsnObj.getString(JsonKey.msg.name()) : "");
				lReturn.setErrtrace(jsnObj.has(JsonKey.errtrace.name()) && !jsnObj.isNull(JsonKey.errtrace.name()) ? jsnObj.getString(JsonKey.errtrace.name()) : "");
				lReturn.setData(ItemAid.convStringToList(jsnObj.has(JsonKey.data.name()) && !jsnObj.isNull(JsonKey.data.name()) ? jsnObj
						.getString(JsonKey.data.name()) : "", _eAidFrom, _eAidType));
			} catch (JSONException err) {
				// The error is only traced at verbose level. The caller gets null if the text
				// itself failed to parse, or a partly filled object if a later read threw.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + err.getMessage());
			}
		}
		return lReturn;
	}

	public String getCode() {
		return strCode;
	}

	public List<ItemAid> getData() {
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

	public void setData(List<ItemAid> lstData) {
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
