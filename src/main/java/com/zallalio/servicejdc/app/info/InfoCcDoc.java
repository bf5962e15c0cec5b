/*
 * Holds a reply made only of status, code, message and error-trace strings, and converts it to and
 * from JSON text. The keys are the names of the JsonKey constants; convItemToString writes them
 * and convStringToItem reads them back with defaults.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCcDoc implements Serializable {
	private static final String TAG = "InfoCcDoc";
	private static final long serialVersionUID = 1L;

	/**
	 * Constant names are the JSON keys, so renaming one changes the format on both sides.
	 */
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;

	/**
	 * @return the strCode
	 */
	public String getCode() {
		return strCode;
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

	public InfoCcDoc() {
	} // end constructor

	/**
	 * A null argument returns "{}". A field left null is omitted, because org.json removes a key
	 * put with null. A JSONException is swallowed, so the text keeps the keys written before it.
	 */
	public static String convItemToString(InfoCcDoc mData) {
		JSONObject mJsonObj = new JSONObject();

		if (mData != null) {
			try {

				mJsonObj.put(JsonKey.status.name(), mData.getStatus());
				mJsonObj.put(JsonKey.code.name(), mData.getCode());
				mJsonObj.put(JsonKey.msg.name(), mData.getMsg());
				mJsonObj.put(JsonKey.errtrace.name(), mData.getErrtrace());

			} catch (JSONException e) {
			}
		} // end if

		return mJsonObj.toString();
	} // end convItemToString

	public static InfoCcDoc convStringToItem(String strData) {
		InfoCcDoc mData = null;

		// Null or empty text returns null without parsing. Whitespace-only text passes this check
		// and then fails in the constructor below.
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				// When parsing fails here, mData is still null, so the method returns null.
				JSONObject mJsonObj = new JSONObject(strData);
				mData = new InfoCcDoc();

				// A missing or null status becomes "-1" while the others become "". For example,
				// {"status":"1"} yields status "1" and empty code, msg and errtrace.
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

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + e.getMessage());
			}
		} // end if

		return mData;
	} // end convStringToItem

}
