/*
 * Holds an authorization-data reply (status, code, msg, errtrace, server_dttm and a list of
 * ItemDataAuthByUser) and converts it to and from a JSON string keyed by the JsonKey names. On the
 * way out, the list goes through ItemDataAuthByUser.convListToJSONArray and is nested under data.
 * On the way in, the data value is read as text and handed to ItemDataAuthByUser.convStringToList,
 * so that class owns the list format in both directions.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDataAuthByUser;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetDataAuthByUser implements Serializable {

	/**
	 * Each constant's name() is the JSON key used by both conversion methods, so a rename changes
	 * the wire format.
	 */
	public enum JsonKey {
		status, code, msg, errtrace, server_dttm, data
	}

	private static final String TAG = InfoGetDataAuthByUser.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	/**
	 * A null argument gives "{}". Any null value, including a null result from
	 * convListToJSONArray, drops its key from the output.
	 */
	public static String convItemToString(InfoGetDataAuthByUser infoGetDataAuthByUser) {

		JSONObject joItemGetDataAuthByUser = new JSONObject();

		try {

			if (infoGetDataAuthByUser != null) {

				joItemGetDataAuthByUser.put(JsonKey.status.name(), infoGetDataAuthByUser.getStatus());
				joItemGetDataAuthByUser.put(JsonKey.code.name(), infoGetDataAuthByUser.getCode());
				joItemGetDataAuthByUser.put(JsonKey.msg.name(), infoGetDataAuthByUser.getMsg());
				joItemGetDataAuthByUser.put(JsonKey.errtrace.name(), infoGetDataAuthByUser.getErrtrace());
				joItemGetDataAuthByUser.put(JsonKey.server_dttm.name(), infoGetDataAuthByUser.getServer_dttm());
				joItemGetDataAuthByUser.put(JsonKey.data.name(), ItemDataAuthByUser.convListToJSONArray(infoGetDataAuthByUser.getData()));

			}

		} catch (JSONException e) {

		}

		return joItemGetDataAuthByUser.toString();
	}

	/**
	 * Null or empty input, or text that is not a JSON object, returns null. Once the instance
	 * exists, a failure in a later step is only traced, and the caller gets an object whose
	 * remaining fields keep their Java default of null.
	 */
	public static InfoGetDataAuthByUser convStringToItem(String strInfoGetDataAuthByUser) {

		InfoGetDataAuthByUser infoGetDataAuthByUser = null;

		if (strInfoGetDataAuthByUser == null || strInfoGetDataAuthByUser.equalsIgnoreCase(""))
			return null;

		try {

			JSONObject joInfoGetDataAuthByUser = new JSONObject(strInfoGetDataAuthByUser);

			infoGetDataAuthByUser = new InfoGetDataAuthByUser();

			// A missing or JSON-null status reads as "-1"; the other strings read as "".
			infoGetDataAuthByUser
					.setStatus(joInfoGetDataAuthByUser.has(JsonKey.status.name()) && !joInfoGetDataAuthByUser.isNull(JsonKey.status.name()) ? joInfoGetDataAuthByUser
							.getString(JsonKey.status.name()) : "-1");

			infoGetDataAuthByUser
					.setCode(joInfoGetDataAuthByUser.has(JsonKey.code.name()) && !joInfoGetDataAuthByUser.isNull(JsonKey.code.name()) ? joInfoGetDataAuthByUser
							.getString(JsonKey.code.name()) : "");

			infoGetDataAuthByUser.setMsg(joInfoGetDataAuthByUser.has(JsonKey.msg.name()) && !joInfoGetDataAuthByUser.isNull(JsonKey.msg.name()) ? joInfoGetDataAuthByUser
					.getString(JsonKey.msg.name()) : "");

			infoGetDataAuthByUser
					.setErrtrace(joInfoGetDataAuthByUser.has(JsonKey.errtrace.name()) && !joInfoGetDataAuthByUser.isNull(JsonKey.errtrace.name()) ? joInfoGetDataAuthByUser
							.getString(JsonKey.errtrace.name()) : "");

			infoGetDataAuthByUser
					.setServer_dttm(joInfoGetDataAuthByUser.has(JsonKey.server_dttm.name()) && !joInfoGetDataAuthByUser.isNull(JsonKey.server_dttm.name()) ? joInfoGetDataAuthByUser
							.getString(JsonKey.server_dttm.name()) : "");

			// An absent or null data key still calls convStringToList, passing "", so that method
			// decides what the list becomes in that case.
			infoGetDataAuthByUser
					.setData(ItemDataAuthByUser
							.convStringToList(joInfoGetDataAuthByUser.has(JsonKey.data.name()) && !joInfoGetDataAuthByUser.isNull(JsonKey.data.name()) ? joInfoGetDataAuthByUser
									.getString(JsonKey.data.name()) : ""));

		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}

		return infoGetDataAuthByUser;
	}

	private String strCode;
	private String strErrtrace;

	private String strMsg;

	private String strServer_dttm;

	private String strStatus;

	/**
	 * The list is not transient, so Java serialization of this class also needs its runtime list
	 * and ItemDataAuthByUser elements to be serializable.
	 */
	private List<ItemDataAuthByUser> lstData;

	public String getCode() {
		return strCode;
	}

	public List<ItemDataAuthByUser> getData() {
		return lstData;
	}

	public String getErrtrace() {
		return strErrtrace;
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

	public void setData(List<ItemDataAuthByUser> lstData) {
		this.lstData = lstData;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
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
