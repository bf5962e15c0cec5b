/*
 * Holds a reply's status, code, msg and errtrace, and converts them to and from JSON text through
 * two static methods whose output and input match. JsonKey also lists hash, email and
 * expire_minutes alongside the four status keys.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoForget implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final static String TAG = InfoForget.class.getSimpleName();

	public enum JsonKey { status, code, msg, errtrace, hash, email, expire_minutes}; // Json Key String
	
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	
	private String hash;
	private String email;
	private String expire_minutes;
	
	/**
	 * Returns "{}" for a null argument. Null getter values leave their key out, since org.json's
	 * put removes a key given null. A swallowed JSONException returns whatever was put so far.
	 */
	public static String convItemToString(InfoForget itemInfo)
	{
		JSONObject jsonObj = new JSONObject();
		if( itemInfo!= null)
		{
			try 
			{
				jsonObj.put(JsonKey.status.name(), itemInfo.getStatus());
				jsonObj.put(JsonKey.code.name(), itemInfo.getCode());
				jsonObj.put(JsonKey.msg.name(), itemInfo.getMsg());
				jsonObj.put(JsonKey.errtrace.name(), itemInfo.getErrtrace());
			} 
			catch (JSONException e) {}
		}
		return jsonObj.toString();
	}
	/**
	 * Returns null for null, empty or unparsable text, because itemInfo is created only after the
	 * JSONObject constructor succeeds. A missing or JSON-null key gives "-1" for status and "" for
	 * the rest.
	 */
	public static InfoForget convStringToItem(String key_value)
	{
		if( key_value != null && !key_value.equalsIgnoreCase(""))
		{
			InfoForget itemInfo = null;
			JSONObject jsonObj; 
			try
			{
				jsonObj = new JSONObject(key_value);
				itemInfo = new InfoForget();
				itemInfo.setStatus( (jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1"));
				itemInfo.setCode( (jsonObj.has(JsonKey.code.name()) && !jsonObj.isNull(JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : ""));
				itemInfo.setMsg( (jsonObj.has(JsonKey.msg.name()) && !jsonObj.isNull(JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : ""));
				itemInfo.setErrtrace( (jsonObj.has(JsonKey.errtrace.name()) && !jsonObj.isNull(JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : ""));
				itemInfo.setErrtrace( (jsonObj.has(JsonKey.errtrace.name()) && !jsonObj.isNull(JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : ""));
			}
			catch (JSONException e)
			{
				// Only logged at verbose level. Control falls through to return itemInfo, which is
				// null when the constructor was the step that failed.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
			return itemInfo;
		}
		else
		{
			return null;
		}
	}
	public String getCode() {
		return strCode;
	}
	public String getErrtrace() {
		return strErrtrace;
	}
	public String getMsg() {
		return strMsg;
	}
	public String getStatus() {
		return strStatus;
	}
	public void setCode(String strCode) {
		this.strCode = strCode;
	}
	public void setErrtrace(String strErrtrace) {
		this.strErrtrace = strErrtrace;
	}
	public void setMsg(String strMsg) {
		this.strMsg = strMsg;
	}
	public void setStatus(String strStatus) {
		this.strStatus = strStatus;
	}
}
