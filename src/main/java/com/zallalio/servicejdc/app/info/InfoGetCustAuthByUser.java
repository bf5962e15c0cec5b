/*
 * Carries a customer-authorization reply (status, code, msg, errtrace, server_dttm and a cust_code
 * JSON array) and converts it to and from a JSON string keyed by the JsonKey constant names.
 * convItemToString copies the getters into a JSONObject. convStringToItem parses the text and
 * fills a new instance through the setters, with defaults for absent or JSON-null keys. Java
 * serialization writes the plain fields by default and adds cust_code separately as JSON text, so
 * writeObject and readObject must stay in step.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetCustAuthByUser implements Serializable {

	/**
	 * Each constant's name() is the JSON key in both directions, so renaming a constant changes
	 * the wire format.
	 */
	public enum JsonKey {
		status, code, msg, errtrace, cust_code, server_dttm
	}

	private static final String TAG = InfoGetCustAuthByUser.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	/**
	 * A null argument yields the text of an empty object, "{}". A getter that returns null leaves
	 * its key out, because org.json's put removes the key for a null value.
	 */
	public static String convItemToString(InfoGetCustAuthByUser itemGetAuth) {
		JSONObject contentJson = new JSONObject();
		try {

			if (itemGetAuth != null) {

				contentJson.put(JsonKey.status.name(), itemGetAuth.getStatus());
				contentJson.put(JsonKey.code.name(), itemGetAuth.getCode());
				contentJson.put(JsonKey.msg.name(), itemGetAuth.getMsg());
				contentJson.put(JsonKey.errtrace.name(), itemGetAuth.getErrtrace());
				contentJson.put(JsonKey.server_dttm.name(), itemGetAuth.getServer_dttm());
				contentJson.put(JsonKey.cust_code.name(), itemGetAuth.getCust_code());

			}

		} catch (JSONException e) {

		}

		return contentJson.toString();
	}

	/**
	 * Returns null for null or empty text, and also for malformed JSON, because the parse throws
	 * before an instance exists. If a later step throws, the instance already created and partly
	 * filled is still returned after the trace.
	 */
	public static InfoGetCustAuthByUser convStringToItem(String suggestData) {

		InfoGetCustAuthByUser contentData = null;

		if (suggestData == null || suggestData.equalsIgnoreCase(""))
			return null;

		try {

			JSONObject sugJson = new JSONObject(suggestData);

			contentData = new InfoGetCustAuthByUser();

			// An absent or JSON-null status becomes "-1", while code, msg, errtrace and
			// server_dttm fall back to "". For example, {"code":"A"} gives status "-1", code "A"
			// and msg "".
			contentData.setStatus(sugJson.has(JsonKey.status.name()) && !sugJson.isNull(JsonKey.status.name()) ? sugJson.getString(JsonKey.status.name())
					: "-1");

			contentData.setCode(sugJson.has(JsonKey.code.name()) && !sugJson.isNull(JsonKey.code.name()) ? sugJson.getString(JsonKey.code.name()) : "");

			contentData.setMsg(sugJson.has(JsonKey.msg.name()) && !sugJson.isNull(JsonKey.msg.name()) ? sugJson.getString(JsonKey.msg.name()) : "");

			contentData.setErrtrace(sugJson.has(JsonKey.errtrace.name()) && !sugJson.isNull(JsonKey.errtrace.name()) ? sugJson.getString(JsonKey.errtrace.name()) : "");

			contentData.setServer_dttm(sugJson.has(JsonKey.server_dttm.name()) && !sugJson.isNull(JsonKey.server_dttm.name()) ? sugJson.getString(JsonKey.server_dttm.name()) : "");

			// cust_code is left null, not an empty array, when it is absent or JSON-null, so
			// callers must check it before use.
			contentData.setCust_code(sugJson.has(JsonKey.cust_code.name()) && !sugJson.isNull(JsonKey.cust_code.name()) ? sugJson.getJSONArray(JsonKey.cust_code.name())
					: null);

		} catch (JSONException e) {

			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());

		}

		return contentData;
	}

	private transient JSONArray jarCust_code;

	private String strCode;
	private String strErrtrace;
	private String strMsg;
	private String strServer_dttm;
	private String strStatus;

	public String getCode() {
		return strCode;
	}

	public JSONArray getCust_code() {
		return jarCust_code;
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

	public void setCust_code(JSONArray jarCust_code) {
		this.jarCust_code = jarCust_code;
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

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Written after the default fields. A null array is written as a null object, so
		// readObject can restore null.
		out.writeObject(jarCust_code != null ? jarCust_code.toString() : null);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String custCode = (String) in.readObject();
		try {
			// Stored text that no longer parses as an array surfaces as an IOException carrying
			// the JSON message.
			jarCust_code = custCode != null ? new JSONArray(custCode) : null;
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

}
