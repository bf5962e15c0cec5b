/*
 * Carries the parameters of a revoke action (token, target id, latest version, comment and
 * signature) and converts them to and from JSON, using the JsonKey names as keys. convStringToItem
 * rebuilds an instance through the setters. It maps a missing or null string to "" and a missing
 * or null latest_version to -1.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamRevokeDoc implements Serializable
{
	private static final long serialVersionUID = 1L;
    private static final String TAG = ParamRevokeDoc.class.getSimpleName();

    private String strToken;            // 檢查用TOKEN
    /**
     * Starts at -1, matching the value parsing uses for an absent key, so a version that was never
     * set is sent as -1.
     */
    private int intLatest_version = -1;           // 版本號
    private String strComment;          //撤銷理由
    private String strId;               //對象identity
    private String strSig;              //驗證簽名

    /**
     * A null item yields "{}". A JSONException is swallowed and leaves only the keys put before
     * it.
     */
    public static String convItemToString(ParamRevokeDoc item)
	{
		JSONObject obj = new JSONObject();
		if(item != null){
			try {
				obj.put(JsonKey.token.name(), item.getToken());
				obj.put(JsonKey.id.name(), item.getId());
				obj.put(JsonKey.latest_version.name(), item.getLatest_version());
				obj.put(JsonKey.comment.name(), item.getComment());
				obj.put(JsonKey.sig.name(), item.getSig());
			} catch (JSONException e) {
			}
		}
		return obj.toString();
	}

	/**
	 * Null, empty or malformed input returns null. If latest_version holds a non-numeric value,
	 * getInt throws. The item then comes back with token and id set, but comment and sig still
	 * null.
	 */
	public static ParamRevokeDoc convStringToItem(String strContent)
	{
		ParamRevokeDoc item 	= null;
		JSONObject obj 			= null;
		String strValue 		= "";
		int nValue              = -1;
		if(strContent != null && !strContent.equalsIgnoreCase("")){
			try {
				obj = new JSONObject(strContent);
				item = new ParamRevokeDoc();

				strValue = (obj.has(JsonKey.token.name()) && !obj.isNull(JsonKey.token.name())) ? obj.getString(JsonKey.token.name()) : "";
				item.setToken(strValue);
				strValue = (obj.has(JsonKey.id.name()) && !obj.isNull(JsonKey.id.name())) ? obj.getString(JsonKey.id.name()) : "";
				item.setId(strValue);
				nValue = (obj.has(JsonKey.latest_version.name()) && !obj.isNull(JsonKey.latest_version.name())) ? obj.getInt(JsonKey.latest_version.name()) : -1;
				item.setLatest_version(nValue);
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
     * The constant names are the JSON keys for both conversions.
     */
    public enum JsonKey {
        token, id, latest_version, comment, sig
    }

    public String getComment() {
        return strComment;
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

    public void setComment(String strComment) {
        this.strComment = strComment;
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
