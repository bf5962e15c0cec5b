/*
 * Holds a server reply for an overtime-hours calculation and converts it to and from JSON text.
 * convItemToString writes each field under the key given by a JsonKey constant, and
 * convStringToItem reads those same keys back, using defaults for keys that are absent or JSON
 * null. The two methods agree only while both go through the enum. The getters and setters just
 * hold values between the two conversions.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCalcOTHours implements Serializable {
	private static final String TAG = "InfoCalcOTHours";
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant's name() is the exact JSON key, so renaming a constant changes the key both
	 * written and read.
	 */
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		ot_type,
		total_hours
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private String strOt_type;
	/**
	 * Starts at 0.0f, the same value convStringToItem uses when total_hours is absent or null.
	 */
	private float fTotal_hours = 0.0f;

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
	 * @return the strOt_type
	 */
	public String getOt_type() {
		return strOt_type;
	}

	/**
	 * @return the strStatus
	 */
	public String getStatus() {
		return strStatus;
	}

	/**
	 * @return the fTotal_hours
	 */
	public float getTotal_hours() {
		return fTotal_hours;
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
	 * @param strOt_type
	 *            the strOt_type to set
	 */
	public void setOt_type(String strOt_type) {
		this.strOt_type = strOt_type;
	}

	/**
	 * @param strStatus
	 *            the strStatus to set
	 */
	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	/**
	 * @param fTotal_hours
	 *            the fTotal_hours to set
	 */
	public void setTotal_hours(float fTotal_hours) {
		this.fTotal_hours = fTotal_hours;
	}

	public InfoCalcOTHours() {
	} // end constructor

	/**
	 * A null argument returns "{}". String fields left null are omitted, because org.json drops a
	 * key when put is given null. A JSONException is swallowed, so the text keeps only the keys
	 * written before it.
	 */
	public static String convItemToString(InfoCalcOTHours mData) {
		JSONObject mJsonObj = new JSONObject();

		if (mData != null) {
			try {

				mJsonObj.put(JsonKey.status.name(), mData.getStatus());
				mJsonObj.put(JsonKey.code.name(), mData.getCode());
				mJsonObj.put(JsonKey.msg.name(), mData.getMsg());
				mJsonObj.put(JsonKey.errtrace.name(), mData.getErrtrace());
				mJsonObj.put(JsonKey.ot_type.name(), mData.getOt_type());
				// Written as a JSON number, so 7.5f comes out as "total_hours":7.5.
				mJsonObj.put(JsonKey.total_hours.name(), mData.getTotal_hours());

			} catch (JSONException e) {
			}
		} // end if

		return mJsonObj.toString();
	} // end convItemToString

	public static InfoCalcOTHours convStringToItem(String strData) {
		InfoCalcOTHours mData = null;

		// Null or empty input returns null without parsing. Whitespace-only text passes this check
		// but then fails in the JSONObject constructor, which also ends in null.
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				// A parse failure throws before mData is created, so malformed text returns null
				// rather than an empty object.
				JSONObject mJsonObj = new JSONObject(strData);
				mData = new InfoCalcOTHours();

				// A missing or null status becomes "-1", while the other strings fall back to "".
				// For example, {"code":"E1"} gives status "-1", code "E1", and msg, errtrace and
				// ot_type "".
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

				mData.setOt_type(mJsonObj.has(JsonKey.ot_type.name())
						&& !mJsonObj.isNull(JsonKey.ot_type.name()) ? mJsonObj
						.getString(JsonKey.ot_type.name()) : "");

				// The value is fetched with getString and parsed by Float.valueOf, so "7.5" yields
				// 7.5f. Text that Float.valueOf cannot parse throws NumberFormatException, which
				// reaches the caller because only JSONException is caught here.
				mData.setTotal_hours(mJsonObj.has(JsonKey.total_hours.name())
						&& !mJsonObj.isNull(JsonKey.total_hours.name()) ? Float
						.valueOf(mJsonObj.getString(JsonKey.total_hours.name()))
						.floatValue() : 0f);

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + e.getMessage());
			}
		} // end if

		return mData;
	} // end convStringToItem

}
