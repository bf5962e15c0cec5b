/*
 * Holds the reply to a document-cancel request, made of status strings, a count and a list of
 * ItemFlowforms, and converts it to and from JSON text. Scalar fields map onto the JsonKey names.
 * The list is handed to ItemFlowforms, which builds a JSON array for output and rebuilds the list
 * from the field's text on input. convStringToItem sets fields one at a time in a fixed order, so
 * a failure part-way leaves the later fields at their initial values.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCancelDoc implements Serializable {
	private static final String TAG = "InfoCancelDoc";
	private static final long serialVersionUID = 1L;

	/**
	 * Constant names are the JSON keys; job_flowforms is the key that carries lstItemFlowform.
	 */
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		job_flowforms,
		my_opt_form_count
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemFlowforms> lstItemFlowform;
	/**
	 * An int, so it is 0 until set, which matches the parser's fallback when the key is absent or
	 * null.
	 */
	private int my_opt_form_count;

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
	 * @return the lstItemFlowform
	 */
	public List<ItemFlowforms> getLstItemFlowform() {
		return lstItemFlowform;
	}

	/**
	 * @return the strMsg
	 */
	public String getMsg() {
		return strMsg;
	}

	/**
	 * @return the my_opt_form_count
	 */
	public int getMy_opt_form_count() {
		return my_opt_form_count;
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
	 * @param lstItemFlowform
	 *            the lstItemFlowform to set
	 */
	public void setLstItemFlowform(List<ItemFlowforms> lstItemFlowform) {
		this.lstItemFlowform = lstItemFlowform;
	}

	/**
	 * @param strMsg
	 *            the strMsg to set
	 */
	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	/**
	 * @param my_opt_form_count
	 *            the my_opt_form_count to set
	 */
	public void setMy_opt_form_count(int my_opt_form_count) {
		this.my_opt_form_count = my_opt_form_count;
	}

	/**
	 * @param strStatus
	 *            the strStatus to set
	 */
	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	public InfoCancelDoc() {
	} // end constructor

	/**
	 * A null argument returns "{}". String fields left null are omitted, since org.json removes a
	 * key put with null. A JSONException is swallowed and the text keeps whatever was written
	 * before it.
	 */
	public static String convItemToString(InfoCancelDoc mData) {
		JSONObject mJsonObj = new JSONObject();

		if (mData != null) {
			try {

				mJsonObj.put(JsonKey.status.name(), mData.getStatus());
				mJsonObj.put(JsonKey.code.name(), mData.getCode());
				mJsonObj.put(JsonKey.msg.name(), mData.getMsg());
				mJsonObj.put(JsonKey.errtrace.name(), mData.getErrtrace());
				mJsonObj.put(JsonKey.my_opt_form_count.name(), mData.getMy_opt_form_count());
				// The list is written last, so a JSONException here still leaves every scalar key
				// in the returned text.
				mJsonObj.put(JsonKey.job_flowforms.name(), ItemFlowforms.convListToJSONArray(mData.getLstItemFlowform()));

			} catch (JSONException e) {
			}
		} // end if

		return mJsonObj.toString();
	} // end convItemToString

	public static InfoCancelDoc convStringToItem(String strData) {
		InfoCancelDoc mData = null;

		// Null or empty text returns null. Malformed text fails in the JSONObject constructor
		// before mData exists, so it also returns null.
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONObject mJsonObj = new JSONObject(strData);
				mData = new InfoCancelDoc();

				// A missing status becomes "-1"; the other strings default to "".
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

				// getInt throws JSONException for a value that is not a number, such as "abc". The
				// catch then returns mData with status, code, msg and errtrace set but the list
				// still null, because the list is read after this line.
				mData.setMy_opt_form_count(mJsonObj.has(JsonKey.my_opt_form_count.name())
						&& !mJsonObj.isNull(JsonKey.my_opt_form_count.name()) ? mJsonObj
						.getInt(JsonKey.my_opt_form_count.name()) : 0);

				// Passes whatever getString returns for job_flowforms, or "" when the key is
				// absent or null, with a second argument of "". ItemFlowforms.convStringToList
				// decides what list that produces.
				mData.setLstItemFlowform(ItemFlowforms.convStringToList(mJsonObj.has(JsonKey.job_flowforms.name())
						&& !mJsonObj.isNull(JsonKey.job_flowforms.name()) ? mJsonObj
						.getString(JsonKey.job_flowforms.name()) : "", ""));

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + e.getMessage());
			}
		} // end if

		return mData;
	} // end convStringToItem

}
