/*
 * Carries nine string fields of an attendance adjustment request and converts them to and from a
 * flat JSON object with org.json. convItemToString reads each getter and writes it under the key
 * text held by the matching JsonKey constant. convStringToItem parses text and fills the setters
 * from those same keys, so JsonKey.getCode is the only link between the two directions. Absent or
 * JSON-null keys come back as empty strings, so a round trip turns null fields into "" rather than
 * null.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamAtdAttendanceAdjustForm implements Serializable {

	private static final long serialVersionUID = 1L;
	private final static String TAG = ParamAtdAttendanceAdjustForm.class.getSimpleName();

	private String strToken;
	private String strType;
	private String strAction;
	private String strWork_sn;
	private String strClass_sn;
	private String strClass_name;
	private String strWorking_date;
	private String strWorkin_time;
	private String strSig;

	/**
	 * Returns "{}" for a null item. org.json's put drops a key whose value is null, so unset
	 * fields are left out rather than written as null. If a put throws, the exception is swallowed
	 * and the keys written before it are still returned.
	 */
	public static String convItemToString(ParamAtdAttendanceAdjustForm item) {
		JSONObject json = new JSONObject();
		try {
			if (item != null) {
				json.put(JsonKey.token.getCode(), item.getToken());
				json.put(JsonKey.type.getCode(), item.getType());
				json.put(JsonKey.action.getCode(), item.getAction());
				json.put(JsonKey.work_sn.getCode(), item.getWork_sn());
				json.put(JsonKey.class_sn.getCode(), item.getClass_sn());
				json.put(JsonKey.class_name.getCode(), item.getClass_name());
				json.put(JsonKey.working_date.getCode(), item.getWorking_date());
				json.put(JsonKey.workin_time.getCode(), item.getWorkin_time());
				json.put(JsonKey.sig.getCode(), item.getSig());
			}
		} catch (JSONException e) {

		}
		return json.toString();
	}

	/**
	 * Returns null for null or empty input, and for text that fails to parse, because the item is
	 * created only after the JSONObject constructor succeeds. A JSONException after that point
	 * returns a partly filled item. Example: {"token":"abc","type":null} gives token "abc" and ""
	 * for every other field, type included.
	 */
	public static ParamAtdAttendanceAdjustForm convStringToItem(String value) {
		ParamAtdAttendanceAdjustForm item = null;
		if (value != null) {
			if (!value.equalsIgnoreCase("")) {
				try {
					JSONObject json = new JSONObject(value);

					item = new ParamAtdAttendanceAdjustForm();

					// token
					item.setToken(json.has(JsonKey.token.getCode()) && !json.isNull(JsonKey.token.getCode()) ? json.getString(JsonKey.token.getCode()) : "");

					// type
					item.setType(json.has(JsonKey.type.getCode()) && !json.isNull(JsonKey.type.getCode()) ? json.getString(JsonKey.type.getCode()) : "");

					// action
					item.setAction(json.has(JsonKey.action.getCode()) && !json.isNull(JsonKey.action.getCode()) ? json.getString(JsonKey.action.getCode()) : "");

					// work_sn
					item.setWork_sn(json.has(JsonKey.work_sn.getCode()) && !json.isNull(JsonKey.work_sn.getCode()) ? json.getString(JsonKey.work_sn.getCode()) : "");

					// class_sn
					item.setClass_sn(json.has(JsonKey.class_sn.getCode()) && !json.isNull(JsonKey.class_sn.getCode())
							? json.getString(JsonKey.class_sn.getCode())
							: "");

					// class_name
					item.setClass_name(json.has(JsonKey.class_name.getCode()) && !json.isNull(JsonKey.class_name.getCode())
							? json.getString(JsonKey.class_name.getCode())
							: "");

					// working_date
					item.setWorking_date(json.has(JsonKey.working_date.getCode()) && !json.isNull(JsonKey.working_date.getCode()) ? json.getString(JsonKey.working_date.getCode()) : "");

					// workin_time
					item.setWorkin_time(json.has(JsonKey.workin_time.getCode()) && !json.isNull(JsonKey.workin_time.getCode()) ? json.getString(JsonKey.workin_time.getCode()) : "");

					// sig
					item.setSig(json.has(JsonKey.sig.getCode()) && !json.isNull(JsonKey.sig.getCode()) ? json.getString(JsonKey.sig.getCode()) : "");
				} catch (JSONException e) {
				}
			}
		}

		return item;
	}

	// Getter

	public String getAction() {
		return strAction;
	}

	public String getClass_name() {
		return strClass_name;
	}

	public String getClass_sn() {
		return strClass_sn;
	}

	public String getSig() {
		return strSig;
	}

	public String getToken() {
		return strToken;
	}

	public String getType() {
		return strType;
	}

	public String getWork_sn() {
		return strWork_sn;
	}

	public String getWorkin_time() {
		return strWorkin_time;
	}

	public String getWorking_date() {
		return strWorking_date;
	}

	// Setter
	public void setAction(String strAction) {
		this.strAction = strAction;
	}

	public void setClass_name(String strClass_name) {
		this.strClass_name = strClass_name;
	}

	public void setClass_sn(String strClass_sn) {
		this.strClass_sn = strClass_sn;
	}

	public void setSig(String strSig) {
		this.strSig = strSig;
	}

	public void setToken(String strToken) {
		this.strToken = strToken;
	}

	public void setType(String strType) {
		this.strType = strType;
	}

	public void setWork_sn(String strWork_sn) {
		this.strWork_sn = strWork_sn;
	}

	public void setWorkin_time(String strWorkin_time) {
		this.strWorkin_time = strWorkin_time;
	}

	public void setWorking_date(String strWorking_date) {
		this.strWorking_date = strWorking_date;
	}

	/**
	 * Each constant pairs the JSON key text with a flag. Only token, type and action are marked
	 * true, and neither conversion method reads the flag.
	 */
	public enum JsonKey {

		token("token", true), // token *
		type("type", true), // type *
		action("action", true), // action *
		work_sn("work_sn", false), // work_sn
		class_sn("class_sn", false), // class_sn
		class_name("class_name", false), // class_name
		working_date("working_date", false), // working_date
		workin_time("workin_time", false), // workin_time
		sig("sig", false); // sig

		private String sCode;
		private boolean isMust;

		JsonKey(String sPCode, boolean bIsMust) {
			this.sCode = sPCode;
			this.isMust = bIsMust;
		}

		/**
		 * Looks up a constant by key text, ignoring case, and returns the first match or null. A
		 * null argument also returns null, because equalsIgnoreCase(null) is false.
		 */
		public static JsonKey getJsonKey(String CCode) {
			for (JsonKey item : values())
				if (item.getCode().equalsIgnoreCase(CCode))
					return item;
			return null;
		}

		public String getCode() {
			return sCode;
		}

		public boolean getIsMust() {
			return isMust;
		}

		/**
		 * Enum constants are single shared instances, so changing the code here changes the key
		 * that every later conversion in the process reads and writes.
		 */
		public void setCode(String sCode) {
			this.sCode = sCode;
		}

		public void setIsMust(boolean isMust) {
			this.isMust = isMust;
		}
	}
}
