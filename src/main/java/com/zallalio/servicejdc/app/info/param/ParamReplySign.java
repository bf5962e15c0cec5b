/*
 * Carries a token, target id, CC id, comment, delegate user id and signature, and converts them to
 * and from a JSON string keyed by the JsonKey constant names. All six fields are strings, so
 * convStringToItem maps a missing or JSON-null key to "" and has no numeric default. Here cc_id
 * travels as text, unlike the int bpm_cc_id in ParamReplyCC.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamReplySign implements Serializable 
{
    private final static long serialVersionUID = 1L;
    private final static String TAG = ParamReplySign.class.getSimpleName();

    private String strToken;    // 檢查用TOKEN
    private String strId;       // 簽核物件ID
    /**
     * Sent under the key cc_id and read back with getString, so it is kept as text rather than a
     * number.
     */
    private String strCCId;
    private String strComment;
    private String strSig;      // 驗證用簽名
    
    /**
	 * 委簽人ID
	 */
	private String strDelegate_for_user_sn;

    /**
     * A null item gives "{}". A JSONException stops the remaining puts and is dropped, leaving
     * only the keys written so far.
     */
    public static String convItemToString(ParamReplySign item)
	{
		JSONObject obj = new JSONObject();
		if(item != null){
			try {
				obj.put(JsonKey.token.name(), item.getToken());
				obj.put(JsonKey.id.name(), item.getId());
				obj.put(JsonKey.cc_id.name(), item.getCCId());
				obj.put(JsonKey.comment.name(), item.getComment());
				obj.put(JsonKey.delegate_for_user_sn.name(), item.getDelegate_for_user_sn());
				obj.put(JsonKey.sig.name(), item.getSig());
			} catch (JSONException e) {
			}
		}
		return obj.toString();
	}

	/**
	 * Returns null when the input is null, empty or not a JSON object. Every field is a string, so
	 * a round trip of an object with a null field yields "" for that field. A failure partway
	 * returns the item with its later fields still null.
	 */
	public static ParamReplySign convStringToItem(String strContent)
	{
		ParamReplySign item 	= null;
		JSONObject obj 			= null;
		String strValue 		= "";
		if(strContent != null && !strContent.equalsIgnoreCase("")){
			try {
				obj = new JSONObject(strContent);
				item = new ParamReplySign();

				strValue = (obj.has(JsonKey.token.name()) && !obj.isNull(JsonKey.token.name())) ? obj.getString(JsonKey.token.name()) : "";
				item.setToken(strValue);
				strValue = (obj.has(JsonKey.id.name()) && !obj.isNull(JsonKey.id.name())) ? obj.getString(JsonKey.id.name()) : "";
				item.setId(strValue);
				strValue = (obj.has(JsonKey.cc_id.name()) && !obj.isNull(JsonKey.cc_id.name())) ? obj.getString(JsonKey.cc_id.name()) : "";
				item.setCCId(strValue);
				strValue = (obj.has(JsonKey.comment.name()) && !obj.isNull(JsonKey.comment.name())) ? obj.getString(JsonKey.comment.name()) : "";
				item.setComment(strValue);
				strValue = (obj.has(JsonKey.delegate_for_user_sn.name()) && !obj.isNull(JsonKey.delegate_for_user_sn.name())) ? obj.getString(JsonKey.delegate_for_user_sn.name()) : "";
				item.setDelegate_for_user_sn(strValue);
				strValue = (obj.has(JsonKey.sig.name()) && !obj.isNull(JsonKey.sig.name())) ? obj.getString(JsonKey.sig.name()) : "";
				item.setSig(strValue);
			} catch (JSONException e) {
			}
		}
		return item;
	}

    /**
     * These names are the wire keys. cc_id is served by the CCId accessors, not by a field of the
     * same spelling.
     */
    public enum JsonKey {
    	token, id, cc_id, comment, delegate_for_user_sn, sig
    }

    
    public String getCCId() {
        return strCCId;
    }

    public String getComment() {
        return strComment;
    }
    
    public String getDelegate_for_user_sn(){
    	return strDelegate_for_user_sn;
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

    public void setCCId(String strCCId) {
        this.strCCId = strCCId;
    }

    public void setComment(String strComment) {
        this.strComment = strComment;
    }
    
    public void setDelegate_for_user_sn(String strDelegate_for_user_sn){
    	this.strDelegate_for_user_sn = strDelegate_for_user_sn;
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
