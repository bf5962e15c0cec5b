/*
 * Holds seven string parameters (token, id, user serial, data, delegate user serial, document
 * version and signature) and converts them to and from a flat JSON object with org.json. Keys come
 * from JsonKey.name(), so renaming a constant changes the key in both directions. Neither
 * conversion here reads the Gson annotations on the fields. Their SerializedName values match the
 * JsonKey names, which keeps both mappings on the same keys.
 */
package com.zallalio.servicejdc.app.info.param;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamBatchReplyAddSignCC implements Serializable {

	private final static String TAG = ParamBatchReplyAddSignCC.class.getSimpleName();

	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("token")
	private String s_token;

	@Expose
	@SerializedName("id")
	private String s_id;

	@Expose
	@SerializedName("user_sn")
	private String s_user_sn;

	@Expose
	@SerializedName("data")
	private String s_data;

	@Expose
	@SerializedName("delegate_for_user_sn")
	private String s_delegate_for_user_sn;

	@Expose
	@SerializedName("doc_ver")
	private String s_doc_ver;

	@Expose
	@SerializedName("sig")
	private String s_sig;

	public enum JsonKey {
		token, id, user_sn, data, delegate_for_user_sn, doc_ver, sig
	}

	/***
	 * 依據ParamBatchReplyAddSignCC的物件，產生對應的JSON串字串
	 * 
	 * @param oInfoItem
	 *            ParamBatchReplyAddSignCC
	 * @return
	 */
	public static String convItemToString(ParamBatchReplyAddSignCC oInfoItem) {
		// A null item leaves this object empty, so the method returns "{}". org.json's put drops
		// null values, so unset fields do not appear.
		JSONObject oJson = new JSONObject();
		// A JSONException from any put is swallowed, and the keys added before it are still
		// returned.
		try {
			if (oInfoItem != null) {
				oJson.put(JsonKey.token.name(), oInfoItem.getToken());
				oJson.put(JsonKey.id.name(), oInfoItem.getId());
				oJson.put(JsonKey.user_sn.name(), oInfoItem.getUser_sn());
				oJson.put(JsonKey.data.name(), oInfoItem.getData());
				oJson.put(JsonKey.delegate_for_user_sn.name(), oInfoItem.getDelegate_for_user_sn());
				oJson.put(JsonKey.doc_ver.name(), oInfoItem.getDoc_ver());
				oJson.put(JsonKey.sig.name(), oInfoItem.getSig());
			}
		} catch (JSONException e) {
		}
		return oJson.toString();
	}

	/***
	 * 依據JSON串字串，產生對應的ParamBatchReplyAddSignCC物件
	 * 
	 * @param sJSONString
	 *            JSON串字串
	 * @return
	 */
	public static ParamBatchReplyAddSignCC convStringToItem(String sJSONString) {
		ParamBatchReplyAddSignCC oInfoItem = null;
		// Returns null without parsing whenever AppUtility.isEmptyString reports the input empty.
		if (!AppUtility.isEmptyString(sJSONString)) {
			try {
				// Malformed text throws here, before the item exists, so the method returns null.
				// An exception in the setters below returns the partly filled item instead.
				JSONObject oJson = new JSONObject(sJSONString);
				oInfoItem = new ParamBatchReplyAddSignCC();

				// Each field takes the string value when AppUtility.hasFieldValue accepts the key
				// and "" otherwise, so a missing key never leaves a field null. For example,
				// {"id":"7"} gives id "7" and "" for the other six fields.
				oInfoItem.setToken(AppUtility.hasFieldValue(oJson, JsonKey.token.name()) ? oJson.getString(JsonKey.token.name()) : "");
				oInfoItem.setId(AppUtility.hasFieldValue(oJson, JsonKey.id.name()) ? oJson.getString(JsonKey.id.name()) : "");
				oInfoItem.setUser_sn(AppUtility.hasFieldValue(oJson, JsonKey.user_sn.name()) ? oJson.getString(JsonKey.user_sn.name()) : "");
				oInfoItem.setData(AppUtility.hasFieldValue(oJson, JsonKey.data.name()) ? oJson.getString(JsonKey.data.name()) : "");
				oInfoItem.setDelegate_for_user_sn(AppUtility.hasFieldValue(oJson, JsonKey.delegate_for_user_sn.name()) ? oJson.getString(JsonKey.delegate_for_user_sn.name()) : "");
				oInfoItem.setDoc_ver(AppUtility.hasFieldValue(oJson, JsonKey.doc_ver.name()) ? oJson.getString(JsonKey.doc_ver.name()) : "");
				oInfoItem.setSig(AppUtility.hasFieldValue(oJson, JsonKey.sig.name()) ? oJson.getString(JsonKey.sig.name()) : "");
			} catch (JSONException e) {
			}
		}
		return oInfoItem;
	}

	///////////////////////////////
	// Getter&Setter 使用區
	////////////////////////////////

	public String getData() {
		return s_data;
	}

	public String getDelegate_for_user_sn() {
		return s_delegate_for_user_sn;
	}

	public String getDoc_ver() {
		return s_doc_ver;
	}

	public String getId() {
		return s_id;
	}

	public String getSig() {
		return s_sig;
	}

	public String getToken() {
		return s_token;
	}

	public String getUser_sn() {
		return s_user_sn;
	}

	public void setData(String s_data) {
		this.s_data = s_data;
	}

	public void setDelegate_for_user_sn(String s_delegate_for_user_sn) {
		this.s_delegate_for_user_sn = s_delegate_for_user_sn;
	}

	public void setDoc_ver(String s_doc_ver) {
		this.s_doc_ver = s_doc_ver;
	}

	public void setId(String s_id) {
		this.s_id = s_id;
	}

	public void setSig(String s_sig) {
		this.s_sig = s_sig;
	}

	public void setToken(String s_token) {
		this.s_token = s_token;
	}

	public void setUser_sn(String s_user_sn) {
		this.s_user_sn = s_user_sn;
	}
}
