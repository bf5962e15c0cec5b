/*
 * Holds the reply to an attendance check and converts it to and from JSON text. The reply carries
 * status strings, a check value, an alert message and one ItemAttendAddPhoto record. That record
 * is read and written under the key un_photos through getData and setData. ItemAttendAddPhoto
 * turns it into a string for output and rebuilds it from the field's text on input. Every other
 * field maps to the JsonKey constant of the same name.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAttendAddPhoto;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoCheckAttendData implements Serializable {
	private static final String TAG = "InfoCheckAttendData";
	private static final long serialVersionUID = 1L;

	/**
	 * Constant names are the JSON keys; un_photos carries the lstData field.
	 */
	public enum JsonKey {
		status,
		code,
		msg,
		errtrace,
		check,
		un_photos,
		alert_msg
	}

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private String check;
	/**
	 * Holds one ItemAttendAddPhoto, exposed through getData and setData.
	 */
	private ItemAttendAddPhoto lstData;
	private String alert_msg;

	/**
	 * @return the alert_msg
	 */
	public String getAlert_msg() {
		return alert_msg;
	}

	/**
	 * @return the check
	 */
	public String getCheck() {
		return check;
	}

	/**
	 * @return the strCode
	 */
	public String getCode() {
		return strCode;
	}

	/**
	 * @return the lstData
	 */
	public ItemAttendAddPhoto getData() {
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
	 * @param alert_msg
	 *            the alert_msg to set
	 */
	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}

	/**
	 * @param check
	 *            the check to set
	 */
	public void setCheck(String check) {
		this.check = check;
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
	public void setData(ItemAttendAddPhoto lstData) {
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

	public InfoCheckAttendData() {
	} // end constructor

	/**
	 * A null argument returns "{}". Null string fields are left out, since org.json removes a key
	 * put with null. A JSONException is swallowed, so the text holds only the keys written before
	 * it.
	 */
	public static String convItemToString(InfoCheckAttendData mData) {
		JSONObject mJsonObj = new JSONObject();

		if (mData != null) {
			try {

				mJsonObj.put(JsonKey.status.name(), mData.getStatus());
				mJsonObj.put(JsonKey.code.name(), mData.getCode());
				mJsonObj.put(JsonKey.msg.name(), mData.getMsg());
				mJsonObj.put(JsonKey.errtrace.name(), mData.getErrtrace());
				mJsonObj.put(JsonKey.check.name(), mData.getCheck());
				// put receives the String from ItemAttendAddPhoto, so the record is embedded as an
				// escaped JSON string, which matches the getString read in convStringToItem.
				mJsonObj.put(JsonKey.un_photos.name(), ItemAttendAddPhoto.convItemToString(mData.getData()));
				mJsonObj.put(JsonKey.alert_msg.name(), mData.getAlert_msg());

			} catch (JSONException e) {
			}
		} // end if

		return mJsonObj.toString();
	} // end convItemToString

	public static InfoCheckAttendData convStringToItem(String strData) {
		InfoCheckAttendData mData = null;

		// Null or empty text returns null. Malformed text fails in the constructor before mData
		// exists, so it also returns null.
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONObject mJsonObj = new JSONObject(strData);
				mData = new InfoCheckAttendData();

				// Fields are set in this order. If a read throws JSONException part-way, the catch
				// returns mData with the earlier fields set and the later ones still null.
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

				// An absent or null check becomes "", the same fallback used for msg, errtrace and
				// alert_msg. Only status falls back to "-1".
				mData.setCheck(mJsonObj.has(JsonKey.check.name())
						&& !mJsonObj.isNull(JsonKey.check.name()) ? mJsonObj
						.getString(JsonKey.check.name()) : "");

				// An absent or null un_photos passes "" to ItemAttendAddPhoto.convStringToItem,
				// and that method decides what record, if any, results.
				mData.setData(ItemAttendAddPhoto.convStringToItem(mJsonObj.has(JsonKey.un_photos.name())
						&& !mJsonObj.isNull(JsonKey.un_photos.name()) ? mJsonObj
						.getString(JsonKey.un_photos.name()) : ""));

				mData.setAlert_msg(mJsonObj.has(JsonKey.alert_msg.name())
						&& !mJsonObj.isNull(JsonKey.alert_msg.name()) ? mJsonObj
						.getString(JsonKey.alert_msg.name()) : "");

			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
						"JSON ERROR = " + e.getMessage());
			}
		} // end if

		return mData;
	} // end convStringToItem

}
