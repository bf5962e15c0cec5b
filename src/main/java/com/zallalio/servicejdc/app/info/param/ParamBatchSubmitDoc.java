/*
 * Builds and parses a submission payload of token, comment, delegate user serial, signature and a
 * list of ItemBatchSubmitData, with org.json and JsonKey.name() as the keys. The list does not
 * become a nested JSON array. ItemBatchSubmitData.convListToString turns it into text, which is
 * stored as a string value under data. convStringToItem reads that string back and hands it to
 * ItemBatchSubmitData.convStringToList, so both sides must agree on the list's text form.
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.info.item.ItemBatchSubmitData;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamBatchSubmitDoc implements Serializable {

	private final static String TAG = ParamBatchSubmitDoc.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	private String strToken;
	private String strComment;
	private String strDelegate_for_user_sn;
	private List<ItemBatchSubmitData> lstData;
	private String strSig;

	/**
	 * A null item returns "{}". A JSONException from any put is swallowed, and the keys already
	 * written are kept.
	 */
	public static String convItemToString(ParamBatchSubmitDoc item) {
		JSONObject oJson = new JSONObject();
		if (item != null) {
			try {
				oJson.put(JsonKey.token.name(), item.getToken());
				oJson.put(JsonKey.comment.name(), item.getComment());
				oJson.put(JsonKey.delegate_for_user_sn.name(), item.getDelegate_for_user_sn());
				oJson.put(JsonKey.data.name(), ItemBatchSubmitData.convListToString(item.getData()));
				oJson.put(JsonKey.sig.name(), item.getSig());
			} catch (JSONException e) {

			}
		}
		return oJson.toString();
	}

	public static ParamBatchSubmitDoc convStringToItem(String sInfo) {
		ParamBatchSubmitDoc iInfo = null;
		if (sInfo != null) {
			if (!sInfo.equalsIgnoreCase("")) {
				try {
					// A parse failure here returns null, because the item is created only after
					// this line succeeds. A missing or JSON-null key becomes "", and for data that
					// "" is what convStringToList receives.
					JSONObject oJson = new JSONObject(sInfo);

					iInfo = new ParamBatchSubmitDoc();

					// token
					iInfo.setToken(oJson.has(JsonKey.token.name()) && !oJson.isNull(JsonKey.token.name()) ? oJson.getString(JsonKey.token.name()) : "");

					// comment
					iInfo.setComment(oJson.has(JsonKey.comment.name()) && !oJson.isNull(JsonKey.comment.name()) ? oJson.getString(JsonKey.comment.name()) : "");

					// delegate_for_user_sn
					iInfo.setDelegate_for_user_sn(
							oJson.has(JsonKey.delegate_for_user_sn.name()) && !oJson.isNull(JsonKey.delegate_for_user_sn.name()) ? oJson.getString(JsonKey.delegate_for_user_sn.name()) : "");

					// data
					iInfo.setData(
							ItemBatchSubmitData.convStringToList(oJson.has(JsonKey.data.name()) && !oJson.isNull(JsonKey.data.name()) ? oJson.getString(JsonKey.data.name()) : ""));

					// sig
					iInfo.setSig(oJson.has(JsonKey.sig.name()) && !oJson.isNull(JsonKey.sig.name()) ? oJson.getString(JsonKey.sig.name()) : "");
				} catch (JSONException e) {
				}
			}
		}
		return iInfo;
	}

	/**
	 * Constant names are the JSON keys, so renaming one changes the keys both conversion methods
	 * use.
	 */
	public enum JsonKey {
		token,
		comment,
		delegate_for_user_sn,
		data,
		sig,
	}

	///////////////////////////////
	// Getter&Setter 使用區
	////////////////////////////////

	public String getComment() {
		return strComment;
	}

	public List<ItemBatchSubmitData> getData() {
		return lstData;
	}

	public String getDelegate_for_user_sn() {
		return strDelegate_for_user_sn;
	}

	public String getSig() {
		return strSig;
	}

	public String getToken() {
		return strToken;
	}

	public void setComment(String strComment) {
		this.strComment = strComment;
	}

	public void setData(List<ItemBatchSubmitData> lstData) {
		this.lstData = lstData;
	}

	public void setDelegate_for_user_sn(String strDelegate_for_user_sn) {
		this.strDelegate_for_user_sn = strDelegate_for_user_sn;
	}

	public void setSig(String strSig) {
		this.strSig = strSig;
	}

	public void setToken(String strToken) {
		this.strToken = strToken;
	}
}
