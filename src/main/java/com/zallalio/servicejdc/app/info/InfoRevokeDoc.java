/*
 * Holds a status, code, msg and errtrace reply and converts it between object form and a JSON
 * string. convItemToString stores each getter under the JsonKey name that matches it.
 * convStringToItem parses the string and fills the setters, replacing any missing or null key with
 * a default. Since both conversions read their keys from JsonKey alone, the format is defined by
 * that enum.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoRevokeDoc implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoRevokeDoc.class.getSimpleName();
	
	/**
	 * name() turns each constant into its JSON key, so the identifiers must keep the exact
	 * spelling used on the wire.
	 */
	public enum JsonKey
	{
		status,code,msg,errtrace
	}
	
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	public String getCode() 
	{
		return strCode;
	}

	public String getErrtrace() 
	{
		return strErrtrace;
	}

	public String getMsg() 
	{
		return strMsg;
	}

	public String getStatus() 
	{
		return strStatus;
	}

	public void setCode(String strCode) 
	{
		this.strCode = strCode;
	}

	public void setErrtrace(String strErrtrace) 
	{
		this.strErrtrace = strErrtrace;
	}

	public void setMsg(String strMsg) 
	{
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus) 
	{
		this.strStatus = strStatus;
	}

	/**
	 * A null argument gives "{}". Null getter results are not stored by org.json, so those keys
	 * are left out. If put throws JSONException, the exception is dropped and the partly filled
	 * object is returned.
	 */
	public static String convItemToString(InfoRevokeDoc info)
	{
		JSONObject jsonInfo = new JSONObject();
		if(info != null)
		{
			try {
				jsonInfo.put(JsonKey.status.name(), info.getStatus());
				jsonInfo.put(JsonKey.code.name(), info.getCode());
				jsonInfo.put(JsonKey.msg.name(), info.getMsg());
				jsonInfo.put(JsonKey.errtrace.name(), info.getErrtrace());
			} catch (JSONException e) {
			}
		}
		
		return jsonInfo.toString();
	}

	/**
	 * Null, "" and text that is not a JSON object all return null; the constructor throws before
	 * any object exists.
	 */
	public static InfoRevokeDoc convStringToItem(String strInfo) 
	{
		InfoRevokeDoc info = null;
		
		if(strInfo != null && !strInfo.equalsIgnoreCase(""))
		{
			try 
			{
				JSONObject jsonObj = new JSONObject(strInfo);
				info = new InfoRevokeDoc();
				// The status fallback is "-1" and the other fallbacks are ""; so
				// {"code":"3","msg":null} gives status "-1", code "3", msg "", errtrace "".
				info.setStatus(jsonObj.has(JsonKey.status.name())&& !jsonObj.isNull(JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1");
				info.setCode(jsonObj.has(JsonKey.code.name())&& !jsonObj.isNull(JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : "");
				info.setMsg(jsonObj.has(JsonKey.msg.name())&& !jsonObj.isNull(JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : "");
				info.setErrtrace(jsonObj.has(JsonKey.errtrace.name())&& !jsonObj.isNull(JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : "");
				
			} catch (JSONException e) {
				// the fields parsed before the error are kept
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " +e.getMessage());
			}
		}
		return info;
	}
}
