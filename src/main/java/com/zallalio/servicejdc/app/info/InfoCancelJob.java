/*
 * Holds the reply to a job-cancel request with one nested job record, and converts it to and from
 * JSON text. The four status strings map directly onto JsonKey names. The job record is turned
 * into a string by ItemJobsInfo and stored under job_info. Parsing hands that string back to
 * ItemJobsInfo, so the nested format is defined entirely by that class.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCancelJob implements Serializable {
	private static final String TAG = "InfoCancelJob";
	private static final long serialVersionUID = 1L;

	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		job_info
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	/**
	 * Read and written under the key job_info.
	 */
	private ItemJobsInfo mJob_info;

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
	 * @return the mJob_info
	 */
	public ItemJobsInfo getJob_info() {
		return mJob_info;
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
	 * @param mJob_info
	 *            the mJob_info to set
	 */
	public void setJob_info(ItemJobsInfo mJob_info) {
		this.mJob_info = mJob_info;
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

	public InfoCancelJob() {
	} // end constructor

	/**
	 * A null argument returns "{}". Null string fields are left out, because org.json drops keys
	 * put with null. A JSONException is swallowed, leaving only the keys already written.
	 */
	public static String convItemToString(InfoCancelJob mData) {
		JSONObject mJsonObj = new JSONObject();

		if (mData != null) {
			try {

				mJsonObj.put(JsonKey.status.name(), mData.getStatus());
				mJsonObj.put(JsonKey.code.name(), mData.getCode());
				mJsonObj.put(JsonKey.msg.name(), mData.getMsg());
				mJsonObj.put(JsonKey.errtrace.name(), mData.getErrtrace());
				// put receives a String, so the job record is embedded as an escaped JSON string,
				// as in "job_info":"{...}", rather than as a nested object. That is why the reader
				// fetches it with getString.
				mJsonObj.put(JsonKey.job_info.name(), ItemJobsInfo.convItemToString(mData.getJob_info()));

			} catch (JSONException e) {
			}
		} // end if

		return mJsonObj.toString();
	} // end convItemToString

	public static InfoCancelJob convStringToItem(String strData) {
		InfoCancelJob mData = null;

		// Null or empty input returns null. Malformed text fails in the JSONObject constructor
		// before mData exists, so it also returns null.
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONObject mJsonObj = new JSONObject(strData);
				mData = new InfoCancelJob();

				// A missing or null status becomes "-1"; the other strings become "".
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

				// An absent or null job_info passes "" to ItemJobsInfo.convStringToItem, and that
				// method decides the resulting value. It runs last, so an earlier JSONException
				// leaves mJob_info null.
				mData.setJob_info(ItemJobsInfo.convStringToItem(mJsonObj.has(JsonKey.job_info.name())
						&& !mJsonObj.isNull(JsonKey.job_info.name()) ? mJsonObj
						.getString(JsonKey.job_info.name()) : ""));

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + e.getMessage());
			}
		} // end if

		return mData;
	} // end convStringToItem

}
