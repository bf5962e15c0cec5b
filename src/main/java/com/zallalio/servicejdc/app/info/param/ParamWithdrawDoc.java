/*
 * Carries the parameters of a document withdrawal and converts them to and from a JSON object
 * string with org.json. convItemToString writes each field under the matching JsonKey name, and
 * convStringToItem reads them back, filling absent keys with an empty string or -1. The two
 * methods share only the JsonKey names, so renaming an enum constant changes the key on both
 * sides.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamWithdrawDoc implements Serializable {
	private static final String TAG = ParamWithdrawDoc.class.getSimpleName();

	/**
	 * Constant names are used verbatim as JSON keys through name(), so they must match the remote
	 * field names exactly.
	 */
	public enum JsonKey {
		token,
		comment,
		id,
		latest_version,
		bpm_signature_id,
		delegate_for_user_sn,
		sig
	}

	private static final long serialVersionUID = 1L;
	private String strToken;


	private String strComment;
	private String strId;
	/**
	 * Starts at -1, while intBpm_signature_id starts at 0; convStringToItem sets both to -1 when
	 * their key is absent.
	 */
	private int intLatest_version=-1;
	private int intBpm_signature_id;
	private String strDelegate_for_user_sn;
	private String strSig;

	/**
	 * A null item yields "{}"; a JSONException stops the puts and returns whatever keys were
	 * already written. org.json drops a key whose value is null, so unset strings are left out of
	 * the output.
	 */
	public static String convItemToString(ParamWithdrawDoc gitem) {
		JSONObject objResult = new JSONObject();
		if (gitem != null) {
			try {

				objResult.put(JsonKey.token.name(),gitem.getToken());

				objResult.put(JsonKey.comment.name(),gitem.getComment());
				objResult.put(JsonKey.id.name(),gitem.getId());
				objResult.put(JsonKey.latest_version.name(),gitem.getLatest_version());
				objResult.put(JsonKey.bpm_signature_id.name(),gitem.getBpm_signature_id());
				objResult.put(JsonKey.delegate_for_user_sn.name(),gitem.getDelegate_for_user_sn());
				objResult.put(JsonKey.sig.name(),gitem.getSig());


			} catch (JSONException e) {
				// do nothing

			}
		}
		return objResult.toString();
	}

	/**
	 * Returns null for null or empty input and for text the JSONObject constructor rejects; if a
	 * later getString or getInt throws, the partly filled item is returned. Example:
	 * {"id":"7","latest_version":3} gives id "7", latest_version 3, bpm_signature_id -1 and empty
	 * strings elsewhere, provided hasFieldValue accepts the present keys.
	 */
	public static ParamWithdrawDoc convStringToItem(String gstrObject) {
		ParamWithdrawDoc gitem = null;
		if (gstrObject != null && !gstrObject.equalsIgnoreCase("")) {
			try {
				JSONObject objResult = new JSONObject(gstrObject);

				gitem = new ParamWithdrawDoc();

				gitem.setToken(AppUtility.hasFieldValue(objResult, JsonKey.token.name()) ? objResult.getString(JsonKey.token.name()) : "");


				gitem.setComment(AppUtility.hasFieldValue(objResult, JsonKey.comment.name()) ? objResult.getString(JsonKey.comment.name()) : "");
				gitem.setId(AppUtility.hasFieldValue(objResult, JsonKey.id.name()) ? objResult.getString(JsonKey.id.name()) : "");
				gitem.setLatest_version(AppUtility.hasFieldValue(objResult, JsonKey.latest_version.name()) ? objResult.getInt(JsonKey.latest_version.name()) : -1);
				gitem.setBpm_signature_id(AppUtility.hasFieldValue(objResult, JsonKey.bpm_signature_id.name()) ? objResult.getInt(JsonKey.bpm_signature_id.name()) : -1);
				gitem.setDelegate_for_user_sn(AppUtility.hasFieldValue(objResult, JsonKey.delegate_for_user_sn.name()) ? objResult.getString(JsonKey.delegate_for_user_sn.name()) : "");
				gitem.setSig(AppUtility.hasFieldValue(objResult, JsonKey.sig.name()) ? objResult.getString(JsonKey.sig.name()) : "");


			} catch (JSONException e) {
				// do nothing
			}
		}
		return gitem;
	}

	public int getBpm_signature_id() {
		return intBpm_signature_id;
	}

	public String getComment() {
		return strComment;
	}

	public String getDelegate_for_user_sn() {
		return strDelegate_for_user_sn;
	}

	public String getId() {
		return strId;
	}

	public int getLatest_version() {
		return intLatest_version;
	}

	public String getSig() {
		return strSig;
	}

	public String getToken() {
		return strToken;
	}

	public void setBpm_signature_id(int intBpm_signature_id) {
		this.intBpm_signature_id = intBpm_signature_id;
	}

	public void setComment(String strComment) {
		this.strComment = strComment;
	}

	public void setDelegate_for_user_sn(String strDelegate_for_user_sn) {
		this.strDelegate_for_user_sn = strDelegate_for_user_sn;
	}

	public void setId(String strId) {
		this.strId = strId;
	}

	public void setLatest_version(int intLatest_version) {
		this.intLatest_version = intLatest_version;
	}

	public void setSig(String strSig) {
		this.strSig = strSig;
	}

	public void setToken(String strToken) {
		this.strToken = strToken;
	}
}
