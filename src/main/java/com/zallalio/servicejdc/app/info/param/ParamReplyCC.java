/*
 * Carries a token, target id, CC step id, comment and signature, and converts them to and from a
 * JSON string keyed by the JsonKey constant names. convStringToItem fills a new instance through
 * the setters. It uses "" for a missing or null string and -1 for a missing or null bpm_cc_id.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamReplyCC implements Serializable 
{
    private final static long serialVersionUID = 1L;
    private final static String TAG = ParamReplyCC.class.getSimpleName();

    private String strToken;        // 登入使用者代號
    private String strId;           // 簽核物件ID
    /**
     * Defaults to 0 on a new object, while parsing maps an absent or null key to -1 instead.
     */
    private int intBpm_cc_id;   	// 簽核CC流程主鍵
    private String strComment;      // 核可或拒絕理由
    private String strSig;          // 身份驗證

    /**
     * Returns "{}" for a null item. A JSONException ends the puts early and is swallowed, leaving
     * only the keys already written. bpm_cc_id is written even if never set.
     */
    public static String convItemToString(ParamReplyCC item)
	{
		JSONObject obj = new JSONObject();
		if(item != null){
			try {
				obj.put(JsonKey.token.name(), item.getToken());
				obj.put(JsonKey.id.name(), item.getId());
				obj.put(JsonKey.bpm_cc_id.name(), item.getBpm_cc_id());
				obj.put(JsonKey.comment.name(), item.getComment());
				obj.put(JsonKey.sig.name(), item.getSig());
			} catch (JSONException e) {
			}
		}
		return obj.toString();
	}

	/**
	 * Null, empty or malformed input gives null. A failure after the instance exists, such as a
	 * non-numeric bpm_cc_id, returns the fields read so far. The remaining fields are left null,
	 * or 0 for the int.
	 */
	public static ParamReplyCC convStringToItem(String strContent)
	{
		ParamReplyCC item 	= null;
		JSONObject obj 			= null;
		String strValue 		= "";
		int nValue              = -1;
		if(strContent != null && !strContent.equalsIgnoreCase("")){
			try {
				obj = new JSONObject(strContent);
				item = new ParamReplyCC();

				strValue = (obj.has(JsonKey.token.name()) && !obj.isNull(JsonKey.token.name())) ? obj.getString(JsonKey.token.name()) : "";
				item.setToken(strValue);
				strValue = (obj.has(JsonKey.id.name()) && !obj.isNull(JsonKey.id.name())) ? obj.getString(JsonKey.id.name()) : "";
				item.setId(strValue);
				nValue = (obj.has(JsonKey.bpm_cc_id.name()) && !obj.isNull(JsonKey.bpm_cc_id.name())) ? obj.getInt(JsonKey.bpm_cc_id.name()) : -1;
				item.setBpm_cc_id(nValue);
				strValue = (obj.has(JsonKey.comment.name()) && !obj.isNull(JsonKey.comment.name())) ? obj.getString(JsonKey.comment.name()) : "";
				item.setComment(strValue);
				strValue = (obj.has(JsonKey.sig.name()) && !obj.isNull(JsonKey.sig.name())) ? obj.getString(JsonKey.sig.name()) : "";
				item.setSig(strValue);
			} catch (JSONException e) {
			}
		}
		return item;
	}

    /**
     * The constant names double as the JSON keys in both directions.
     */
    public enum JsonKey {
        token, id, bpm_cc_id, comment, sig
    }

    public int getBpm_cc_id() {
        return intBpm_cc_id;
    }

    public String getComment() {
        return strComment;
    }

    public String getId() {
        return strId;
    }

    public String getSig() {
        return strSig;
    }

    public String getToken() {
        return strToken;
    }

    public void setBpm_cc_id(int intBpm_cc_id) {
        this.intBpm_cc_id = intBpm_cc_id;
    }

    public void setComment(String strComment) {
        this.strComment = strComment;
    }

    public void setId(String strId) {
        this.strId = strId;
    }

    public void setSig(String strSig) {
        this.strSig = strSig;
    }

    public void setToken(String strToken) {
        this.strToken = strToken;
    }
}
