/*
 * Holds a delegater-list reply (status, code, msg, errtrace and a list of ItemJDC_user) and
 * converts it to and from a JSON string keyed by the JsonKey names. convItemToString nests the
 * list as the array built by ItemJDC_user.convListToJSONArray. convStringToItem reads the data
 * value back as text and passes it to ItemJDC_user.convStringToList. Unlike InfoGetDataAuthByUser,
 * it has no server_dttm key.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemJDC_user;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetDelegaterList implements Serializable {

	private static final String TAG = InfoGetDelegaterList.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	/**
	 * The constant names are the JSON keys for both conversion methods, so a rename changes the
	 * wire format.
	 */
	public enum JsonKey {
		status, code, msg, errtrace, data
	}

	private String strStatus;
	private String strCode;

	private String strMsg;

	private String strErrtrace;

	/**
	 * lstData is the only non-string field, so serializing this class depends on the list's
	 * runtime type being serializable.
	 */
	private List<ItemJDC_user> lstData;

	/**
	 * Returns "{}" for a null argument; keys whose value is null are left out.
	 */
	public static String convItemToString(InfoGetDelegaterList infoGetDelegater) {

		JSONObject joInfoGetDelegaterList = new JSONObject();

		try {

			if (infoGetDelegater != null) {

				joInfoGetDelegaterList.put(JsonKey.status.name(), infoGetDelegater.getStatus());
				joInfoGetDelegaterList.put(JsonKey.code.name(), infoGetDelegater.getCode());
				joInfoGetDelegaterList.put(JsonKey.msg.name(), infoGetDelegater.getMsg());
				joInfoGetDelegaterList.put(JsonKey.errtrace.name(), infoGetDelegater.getErrtrace());
				joInfoGetDelegaterList.put(JsonKey.data.name(), ItemJDC_user.convListToJSONArray(infoGetDelegater.getData()));

			}

		} catch (JSONException e) {

		}

		return joInfoGetDelegaterList.toString();
	}

	/**
	 * Returns null for null, empty or unparseable text. For an absent or JSON-null key, status
	 * defaults to "-1" and code, msg and errtrace to "", while data passes "" on to
	 * convStringToList.
	 */
	public static InfoGetDelegaterList convStringToItem(String strInfoGetDelegaterList) {

		InfoGetDelegaterList infoGetDelegaterList = null;

		if (strInfoGetDelegaterList == null || strInfoGetDelegaterList.equalsIgnoreCase(""))
			return null;

		try {

			JSONObject joInfoGetDelegaterList = new JSONObject(strInfoGetDelegaterList);

			infoGetDelegaterList = new InfoGetDelegaterList();

			infoGetDelegaterList
					.setStatus(joInfoGetDelegaterList.has(JsonKey.status.name()) && !joInfoGetDelegaterList.isNull(JsonKey.status.name()) ? joInfoGetDelegaterList
							.getString(JsonKey.status.name()) : "-1");

			infoGetDelegaterList
					.setCode(joInfoGetDelegaterList.has(JsonKey.code.name()) && !joInfoGetDelegaterList.isNull(JsonKey.code.name()) ? joInfoGetDelegaterList
							.getString(JsonKey.code.name()) : "");

			infoGetDelegaterList
					.setMsg(joInfoGetDelegaterList.has(JsonKey.msg.name()) && !joInfoGetDelegaterList.isNull(JsonKey.msg.name()) ? joInfoGetDelegaterList
							.getString(JsonKey.msg.name()) : "");

			infoGetDelegaterList
					.setErrtrace(joInfoGetDelegaterList.has(JsonKey.errtrace.name()) && !joInfoGetDelegaterList.isNull(JsonKey.errtrace.name()) ? joInfoGetDelegaterList
							.getString(JsonKey.errtrace.name()) : "");

			// If this step throws, the fields already set are kept and data stays null, because
			// the instance was assigned before these steps ran.
			infoGetDelegaterList
					.setData(ItemJDC_user.convStringToList(joInfoGetDelegaterList.has(JsonKey.data.name()) && !joInfoGetDelegaterList.isNull(JsonKey.data.name()) ? joInfoGetDelegaterList
							.getString(JsonKey.data.name()) : ""));

		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}

		return infoGetDelegaterList;
	}

	public String getCode() {
		return strCode;
	}

	public List<ItemJDC_user> getData() {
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

	public void setData(List<ItemJDC_user> lstData) {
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
