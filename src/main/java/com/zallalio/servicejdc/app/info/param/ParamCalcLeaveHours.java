/*
 * Carries six string parameters (token, employee id, start and end times, reply id and signature)
 * and converts them to and from a flat JSON object with org.json, using each JsonKey constant's
 * name as its key. convItemToString writes every getter value and convStringToItem reads the same
 * keys back, so the enum is the one key list both directions share. The start and end times pass
 * through as text, with no format check in either direction.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamCalcLeaveHours implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = ParamCalcLeaveHours.class.getSimpleName();

	private String strToken;
	private String strEmployee_id;
	private String strSt_dttm;
	private String strEd_dttm;
	private String strReply_id;
	private String strSig;

	/**
	 * Returns "{}" for a null item. Fields left null are omitted because org.json's put drops null
	 * values. A JSONException from a put is swallowed, and the keys written before it are kept.
	 */
	public static String convItemToString(ParamCalcLeaveHours item) {
		JSONObject json = new JSONObject();
		try {
			if (item != null) {
				json.put(JsonKey.token.name(), item.getToken());
				json.put(JsonKey.employee_id.name(), item.getEmployee_id());
				json.put(JsonKey.st_dttm.name(), item.getSt_dttm());
				json.put(JsonKey.ed_dttm.name(), item.getEd_dttm());
				json.put(JsonKey.reply_id.name(), item.getReply_id());
				json.put(JsonKey.sig.name(), item.getSig());
			}
		} catch (JSONException e) {

		}
		return json.toString();
	}

	/**
	 * Null or empty input, or text that fails to parse, returns null. Once the item exists, each
	 * missing or JSON-null key becomes "". For example, {"employee_id":"E1","st_dttm":null} gives
	 * employee_id "E1" and st_dttm "". A JSONException after construction returns the partly
	 * filled item.
	 */
	public static ParamCalcLeaveHours convStringToItem(String value) {
		ParamCalcLeaveHours item = null;
		if (value != null) {
			if (!value.equalsIgnoreCase("")) {
				try {
					JSONObject json = new JSONObject(value);

					item = new ParamCalcLeaveHours();

					// token
					item.setToken(json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name()) ? json.getString(JsonKey.token.name()) : "");

					// employee_id
					item.setEmployee_id(json.has(JsonKey.employee_id.name()) && !json.isNull(JsonKey.employee_id.name()) ? json.getString(JsonKey.employee_id.name()) : "");

					// st_dttm
					item.setSt_dttm(json.has(JsonKey.st_dttm.name()) && !json.isNull(JsonKey.st_dttm.name()) ? json.getString(JsonKey.st_dttm.name()) : "");

					// ed_dttm
					item.setEd_dttm(json.has(JsonKey.ed_dttm.name()) && !json.isNull(JsonKey.ed_dttm.name()) ? json.getString(JsonKey.ed_dttm.name()) : "");

					// reply_id
					item.setReply_id(json.has(JsonKey.reply_id.name()) && !json.isNull(JsonKey.reply_id.name()) ? json.getString(JsonKey.reply_id.name()) : "");

					// sig
					item.setSig(json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name()) ? json.getString(JsonKey.sig.name()) : "");
				} catch (JSONException e) {
				}
			}
		}

		return item;
	}

	// Getter

	public String getEd_dttm() {
		return strEd_dttm;
	}

	public String getEmployee_id() {
		return strEmployee_id;
	}

	public String getReply_id() {
		return strReply_id;
	}

	public String getSig() {
		return strSig;
	}

	public String getSt_dttm() {
		return strSt_dttm;
	}

	public String getToken() {
		return strToken;
	}

	// Setter
	public void setEd_dttm(String strEd_dttm) {
		this.strEd_dttm = strEd_dttm;
	}

	public void setEmployee_id(String strEmployee_id) {
		this.strEmployee_id = strEmployee_id;
	}

	public void setReply_id(String strReply_id) {
		this.strReply_id = strReply_id;
	}

	public void setSig(String strSig) {
		this.strSig = strSig;
	}

	public void setSt_dttm(String strSt_dttm) {
		this.strSt_dttm = strSt_dttm;
	}

	public void setToken(String strToken) {
		this.strToken = strToken;
	}

	/**
	 * Constant names are used verbatim as keys, so renaming one changes the key both conversion
	 * methods read and write.
	 */
	public enum JsonKey {

		token,
		employee_id,
		st_dttm,
		ed_dttm,
		reply_id,
		sig;

	}
}
