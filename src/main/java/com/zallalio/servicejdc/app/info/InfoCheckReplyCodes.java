/*
 * Holds a reply with status strings and one ItemCheckReplyCodes record, and converts it to and
 * from JSON text. Status, code, msg and errtrace map onto the JsonKey names. The record under data
 * is written through ItemCheckReplyCodes.convItemToJSONObject and read back by passing the field's
 * text to ItemCheckReplyCodes.convStringToItem. Those two methods must agree on the record's
 * format.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCheckReplyCodes;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCheckReplyCodes implements Serializable {
	private static final String TAG = "InfoCheckReplyCodes";
	private static final long serialVersionUID = 1L;

	/**
	 * Constant names are the JSON keys; data carries lstData.
	 */
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		data
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	/**
	 * Holds one ItemCheckReplyCodes, exposed through getData and setData.
	 */
	private ItemCheckReplyCodes lstData;

	/**
	 * @return the strCode
	 */
	public String getCode() {
		return strCode;
	}

	/**
	 * @return the lstData
	 */
	public ItemCheckReplyCodes getData() {
		return lstData;
	}

	/**
	 * @return the strErrtrace
	 */
	public String getErrtrace() {
		return strErrtrace;
	}

	/**
	 * @return the strMsg
	 */
	public String getMsg() {
		return strMsg;
	}

	/**
	 * @return the strStatus
	 */
	public String getStatus() {
		return strStatus;
	}

	/**
	 * @param strCode
	 *            the strCode to set
	 */
	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	/**
	 * @param lstData
	 *            the lstData to set
	 */
	public void setData(ItemCheckReplyCodes lstData) {
		this.lstData = lstData;
	}

	/**
	 * @param strErrtrace
	 *            the strErrtrace to set
	 */
	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	/**
	 * @param strMsg
	 *            the strMsg to set
	 */
	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	/**
	 * @param strStatus
	 *            the strStatus to set
	 */
	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public InfoCheckReplyCodes() {
	} // end constructor

	/**
	 * A null argument returns "{}". Null string fields are dropped, because org.json removes a key
	 * put with null. A JSONException is swallowed, leaving the keys written so far.
	 */
	public static String convItemToString(InfoCheckReplyCodes mData) {
		JSONObject mJsonObj = new JSONObject();

		if (mData != null) {
			try {

				mJsonObj.put(JsonKey.status.name(), mData.getStatus());
				mJsonObj.put(JsonKey.code.name(), mData.getCode());
				mJsonObj.put(JsonKey.msg.name(), mData.getMsg());
				mJsonObj.put(JsonKey.errtrace.name(), mData.getErrtrace());
				// Unlike the other replies in this package, this one writes the record through
				// convItemToJSONObject instead of a string conversion.
				mJsonObj.put(JsonKey.data.name(), ItemCheckReplyCodes.convItemToJSONObject(mData.getData()));

			} catch (JSONException e) {
			}
		} // end if

		return mJsonObj.toString();
	} // end convItemToString

	public static InfoCheckReplyCodes convStringToItem(String strData) {
		InfoCheckReplyCodes mData = null;

		// Null or empty input returns null. Malformed text fails in the JSONObject constructor
		// before mData exists, so it also returns null.
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONObject mJsonObj = new JSONObject(strData);
				mData = new InfoCheckReplyCodes();

				// A missing or null status becomes "-1"; code, msg and errtrace become "". For
				// example, {"status":"0","data":null} gives status "0" and passes "" for data.
				mData.setStatus(mJsonObj.has(JsonKey.status.name())
						&& !mJsonObj.isNull(JsonKey.status.name()) ? mJsonObj
						.getString(JsonKey.status.name()) : "-1");

				mData.setCode(mJsonObj.has(JsonKey.code.name())
						&& !mJsonObj.isNull(JsonKey.code.name()) ? mJsonObj
						.getString(JsonKey.code.name()) : "");

				mData.setMsg(mJsonObj.has(JsonKey.msg.name())
						&& !mJsonObj.isNull(JsonKey.msg.name()) ? mJsonObj
						.getString(JsonKey.msg.name()) : "");

				mData.setErrtrace(mJsonObj.has(JsonKey.errtrace.name())
						&& !mJsonObj.isNull(JsonKey.errtrace.name()) ? mJsonObj
						.getString(JsonKey.errtrace.name()) : "");

				// Passes whatever getString returns for data, or "" when the key is absent or
				// null. It is read last, so an earlier JSONException leaves lstData null.
				mData.setData(ItemCheckReplyCodes.convStringToItem(mJsonObj.has(JsonKey.data.name())
						&& !mJsonObj.isNull(JsonKey.data.name()) ? mJsonObj
						.getString(JsonKey.data.name()) : ""));

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + e.getMessage());
			}
		} // end if

		return mData;
	} // end convStringToItem

}
