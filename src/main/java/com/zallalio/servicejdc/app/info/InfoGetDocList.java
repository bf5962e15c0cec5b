/*
 * Holds a document-list reply: the usual status, code, msg and errtrace, a bpm2 flag string, a
 * list of ItemGetDocList, the caller's own delegate serial number and name, and a list of
 * ItemDelegate_for. convItemToString and convStringToItem map it to and from a JSON string keyed
 * by the JsonKey names, passing each list to its item class's converters. Defaults differ by path.
 * A newly constructed object has is_bpm2_enable "N" and sn 0, while parsing text with those keys
 * missing gives "N" and -1.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDelegate_for;
import com.zallalio.servicejdc.app.info.item.ItemGetDocList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetDocList implements Serializable {

	/**
	 * Every constant is a wire key in both methods, so adding a field means adding a constant and
	 * a line in each method.
	 */
	public enum JsonKey {
		status, code, msg, errtrace, is_bpm2_enable, data, my_delegate_user_sn, my_delegate_user_name, delegate_for
	}

	private static final String TAG = InfoGetDocList.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	/**
	 * Returns "{}" on null. my_delegate_user_sn is an int, so its key is always written, even as 0
	 * or -1; null strings are omitted.
	 */
	public static String convItemToString(InfoGetDocList infoGetDocList) {

		JSONObject joInfoGetDocList = new JSONObject();

		try {

			if (infoGetDocList != null) {

				joInfoGetDocList.put(JsonKey.status.name(), infoGetDocList.getStatus());
				joInfoGetDocList.put(JsonKey.code.name(), infoGetDocList.getCode());
				joInfoGetDocList.put(JsonKey.msg.name(), infoGetDocList.getMsg());
				joInfoGetDocList.put(JsonKey.errtrace.name(), infoGetDocList.getErrtrace());
				joInfoGetDocList.put(JsonKey.is_bpm2_enable.name(), infoGetDocList.getIs_bpm2_enable());
				// data is nested through convListToJSONArray, whereas delegate_for below goes
				// through convListToString. convStringToItem reads both back as text, so each item
				// class must accept what it emitted.
				joInfoGetDocList.put(JsonKey.data.name(), ItemGetDocList.convListToJSONArray(infoGetDocList.getData()));
				joInfoGetDocList.put(JsonKey.my_delegate_user_sn.name(), infoGetDocList.getMy_delegate_user_sn());
				joInfoGetDocList.put(JsonKey.my_delegate_user_name.name(), infoGetDocList.getMy_delegate_user_name());
				joInfoGetDocList.put(JsonKey.delegate_for.name(), ItemDelegate_for.convListToString(infoGetDocList.getDelegate_for()));

			}

		} catch (JSONException e) {

		}

		return joInfoGetDocList.toString();
	}

	/**
	 * Returns null for null, empty or non-object text. A later failure is only traced: for
	 * example, a non-numeric my_delegate_user_sn makes getInt throw. Fields before it are set, and
	 * the rest keep their constructed defaults (is_bpm2_enable "N", sn 0, others null).
	 */
	public static InfoGetDocList convStringToItem(String strInfoGetDocList) {

		InfoGetDocList infoGetDocList = null;

		if (strInfoGetDocList == null || strInfoGetDocList.equalsIgnoreCase(""))
			return null;

		try {

			JSONObject joInfoGetDocList = new JSONObject(strInfoGetDocList);

			infoGetDocList = new InfoGetDocList();

			infoGetDocList
					.setStatus(joInfoGetDocList.has(JsonKey.status.name()) && !joInfoGetDocList.isNull(JsonKey.status.name()) ? joInfoGetDocList.getString(JsonKey.status
							.name()) : "-1");

			infoGetDocList
					.setCode(joInfoGetDocList.has(JsonKey.code.name()) && !joInfoGetDocList.isNull(JsonKey.code.name()) ? joInfoGetDocList.getString(JsonKey.code.name())
							: "");

			infoGetDocList
					.setMsg(joInfoGetDocList.has(JsonKey.msg.name()) && !joInfoGetDocList.isNull(JsonKey.msg.name()) ? joInfoGetDocList.getString(JsonKey.msg.name()) : "");

			infoGetDocList.setErrtrace(joInfoGetDocList.has(JsonKey.errtrace.name()) && !joInfoGetDocList.isNull(JsonKey.errtrace.name()) ? joInfoGetDocList
					.getString(JsonKey.errtrace.name()) : "");

			// A missing or JSON-null is_bpm2_enable is "N", matching the field's initial value, so
			// the flag is never null after parsing.
			infoGetDocList.setIs_bpm2_enable(joInfoGetDocList.has(JsonKey.is_bpm2_enable.name()) && !joInfoGetDocList.isNull(JsonKey.is_bpm2_enable.name()) ? joInfoGetDocList
					.getString(JsonKey.is_bpm2_enable.name()) : "N");

			infoGetDocList.setData(ItemGetDocList.convStringToList(joInfoGetDocList.has(JsonKey.data.name()) && !joInfoGetDocList.isNull(JsonKey.data.name()) ? joInfoGetDocList
					.getString(JsonKey.data.name()) : ""));

			// An absent or JSON-null sn becomes -1, distinct from the 0 an unparsed instance
			// holds. For example, {"status":"1"} parses to sn -1 and my_delegate_user_name "".
			infoGetDocList.setMy_delegate_user_sn(joInfoGetDocList.has(JsonKey.my_delegate_user_sn.name()) && !joInfoGetDocList.isNull(JsonKey.my_delegate_user_sn.name()) ? joInfoGetDocList
					.getInt(JsonKey.my_delegate_user_sn.name()) : -1);

			infoGetDocList.setMy_delegate_user_name(joInfoGetDocList.has(JsonKey.my_delegate_user_name.name()) && !joInfoGetDocList.isNull(JsonKey.my_delegate_user_name.name()) ? joInfoGetDocList
					.getString(JsonKey.my_delegate_user_name.name()) : "");

			infoGetDocList.setDelegate_for(ItemDelegate_for.convStringToList(joInfoGetDocList.has(JsonKey.delegate_for.name()) && !joInfoGetDocList.isNull(JsonKey.delegate_for.name()) ? joInfoGetDocList
					.getString(JsonKey.delegate_for.name()) : ""));

		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
		}

		return infoGetDocList;
	}

	private String strStatus;

	private String strCode;

	private String strMsg;

	private String strErrtrace;

	/**
	 * Initialised to "N" so that objects built in code, not parsed, also carry a flag value.
	 */
	private String strIs_bpm2_enable = "N";

	private List<ItemGetDocList> lstData;

	/**
	 * This field is primitive, so it cannot be null; on the parse path, -1 marks an absent key.
	 */
	private int intMy_delegate_user_sn;

	private String strMy_delegate_user_name;

	private List<ItemDelegate_for> lstDelegate_for;

	public String getCode() {
		return strCode;
	}

	public List<ItemGetDocList> getData() {
		return lstData;
	}

	public List<ItemDelegate_for> getDelegate_for() {
		return lstDelegate_for;
	}

	public String getErrtrace() {
		return strErrtrace;
	}

	public String getIs_bpm2_enable() {
		return strIs_bpm2_enable;
	}

	public String getMsg() {
		return strMsg;
	}

	public String getMy_delegate_user_name() {
		return strMy_delegate_user_name;
	}

	public int getMy_delegate_user_sn() {
		return intMy_delegate_user_sn;
	}

	public String getStatus() {
		return strStatus;
	}

	public void setCode(String strCode) {
		this.strCode = strCode;
	}

	public void setData(List<ItemGetDocList> lstData) {
		this.lstData = lstData;
	}

	public void setDelegate_for(List<ItemDelegate_for> lstDelegate_for) {
		this.lstDelegate_for = lstDelegate_for;
	}

	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}

	public void setIs_bpm2_enable(String strIs_bpm2_enable) {
		this.strIs_bpm2_enable = strIs_bpm2_enable;
	}

	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}

	public void setMy_delegate_user_name(String strMy_delegate_user_name) {
		this.strMy_delegate_user_name = strMy_delegate_user_name;
	}

	public void setMy_delegate_user_sn(int intMy_delegate_user_sn) {
		this.intMy_delegate_user_sn = intMy_delegate_user_sn;
	}

	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}

}
