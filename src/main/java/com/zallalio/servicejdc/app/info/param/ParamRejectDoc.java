/*
 * Carries the parameters of a reject action (token, comment, target id, latest version, signing
 * node id, delegate user id, task number and signature) and converts them to and from a JSON
 * string. convItemToString writes each field under the key named by its JsonKey constant.
 * convStringToItem reads the same keys back into a new instance through the setters. Missing or
 * JSON-null keys come back as "" or -1, so a round trip turns unset strings into "" rather than
 * null.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamRejectDoc implements Serializable
{
	private static final long serialVersionUID = 1L;
    private static final String TAG = ParamRejectDoc.class.getSimpleName();

    private String strToken;            // 檢查用TOKEN

    private String strComment;          //拒絕理由
    private String strId;               //對象identity

    /**
     * Starts at -1, the same value convStringToItem stores when latest_version is missing or null,
     * so an unset version looks the same whether the object was built or parsed.
     */
    private int intLatest_version = -1;           //版本號
    /**
     * A new object holds 0 here, while convStringToItem stores -1 when bpm_signature_id is absent
     * or null.
     */
    private int intBpm_signature_id;    //簽核節點ID


    /**
	 * 委簽人ID
	 */
	private String strDelegate_for_user_sn;
	private String strTask_sn;          // 簽核工作號
    private String strSig;              // 驗證簽名

    /**
     * A null item yields "{}". A JSONException stops the remaining puts and is dropped, so the
     * result holds only the keys written before it. The two int fields are written even when never
     * set: a fresh object sends latest_version as -1 and bpm_signature_id as 0.
     */
    public static String convItemToString(ParamRejectDoc item)
	{
		JSONObject obj = new JSONObject();
		if(item != null){
			try {
				obj.put(JsonKey.token.name(), item.getToken());
				obj.put(JsonKey.comment.name(), item.getComment());
				obj.put(JsonKey.id.name(), item.getId());
				obj.put(JsonKey.latest_version.name(), item.getLatest_version());
				obj.put(JsonKey.bpm_signature_id.name(), item.getBpm_signature_id());
				obj.put(JsonKey.delegate_for_user_sn.name(), item.getDelegate_for_user_sn());
				obj.put(JsonKey.task_sn.name(), item.getTask_sn());
				obj.put(JsonKey.sig.name(), item.getSig());
			} catch (JSONException e) {
			}
		}
		return obj.toString();
	}

	/**
	 * Returns null for null or empty input, and also when the text is not a JSON object, because
	 * the constructor throws before item is assigned. If a later read throws, such as getInt on a
	 * non-numeric latest_version, the partly filled item is still returned. The fields after the
	 * failure keep their defaults.
	 */
	public static ParamRejectDoc convStringToItem(String strContent)
	{
		ParamRejectDoc item 			= null;
		JSONObject obj 			= null;
		String strValue 		= "";
		int nValue              = -1;
		if(strContent != null && !strContent.equalsIgnoreCase("")){
			try {
				obj = new JSONObject(strContent);
				item = new ParamRejectDoc();
				strValue = (obj.has(JsonKey.token.name()) && !obj.isNull(JsonKey.token.name())) ? obj.getString(JsonKey.token.name()) : "";
				item.setToken(strValue);
				strValue = (obj.has(JsonKey.comment.name()) && !obj.isNull(JsonKey.comment.name())) ? obj.getString(JsonKey.comment.name()) : "";
				item.setComment(strValue);
				strValue = (obj.has(JsonKey.id.name()) && !obj.isNull(JsonKey.id.name())) ? obj.getString(JsonKey.id.name()) : "";
				item.setId(strValue);
				nValue = (obj.has(JsonKey.latest_version.name()) && !obj.isNull(JsonKey.latest_version.name())) ? obj.getInt(JsonKey.latest_version.name()) : -1;
				item.setLatest_version(nValue);
				nValue = (obj.has(JsonKey.bpm_signature_id.name()) && !obj.isNull(JsonKey.bpm_signature_id.name())) ? obj.getInt(JsonKey.bpm_signature_id.name()) : -1;
				item.setBpm_signature_id(nValue);
				strValue = (obj.has(JsonKey.delegate_for_user_sn.name()) && !obj.isNull(JsonKey.delegate_for_user_sn.name())) ? obj.getString(JsonKey.delegate_for_user_sn.name()) : "";
				item.setDelegate_for_user_sn(strValue);
				strValue = (obj.has(JsonKey.task_sn.name()) && !obj.isNull(JsonKey.task_sn.name())) ? obj.getString(JsonKey.task_sn.name()) : "";
				item.setTask_sn(strValue);
				strValue = (obj.has(JsonKey.sig.name()) && !obj.isNull(JsonKey.sig.name())) ? obj.getString(JsonKey.sig.name()) : "";
				item.setSig(strValue);
			} catch (JSONException e) {
			}
		}
		return item;
	}
	
    /**
     * The constant names are the JSON keys for both conversions, so renaming one changes the wire
     * format in both directions.
     */
    public enum JsonKey {
        token, comment, id, latest_version, bpm_signature_id, delegate_for_user_sn, task_sn, sig
    }

    public int getBpm_signature_id() {
        return intBpm_signature_id;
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

    public int getLatest_version() {
        return intLatest_version;
    }

    public String getSig() {
        return strSig;
    }
    
    public String getTask_sn(){
    	return strTask_sn;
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
    
    public void setDelegate_for_user_sn(String strDelegate_for_user_sn){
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
    
    public void setTask_sn(String strTask_sn){
    	this.strTask_sn = strTask_sn;
    }

    public void setToken(String strToken) {
        this.strToken = strToken;
    }

}
