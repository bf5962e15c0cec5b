/*
 * Holds a reply of status, code, msg and errtrace plus a reply_id string and an integer form
 * count, and converts it to and from a JSON string. convItemToString writes all six values under
 * their JsonKey names. convStringToItem reads them back through the setters, using a default for
 * each key that is missing or JSON null. Both directions take key spellings only from JsonKey.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSendFormData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoSendFormData.class.getSimpleName();
	
	/**
	 * Constant names are the exact JSON keys through name(); the underscored ones must keep that
	 * spelling.
	 */
	public enum JsonKey
	{
		status,code,msg,errtrace,
		reply_id,my_opt_form_count
	}
	
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private String strReply_id;
	/**
	 * A primitive, so it is 0 until set and is never absent when written out.
	 */
	private int intMy_opt_form_count;
	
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

	public int getMy_opt_form_count() {
		return intMy_opt_form_count;
	}

	public String getReply_id() 
	{
		return strReply_id;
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

	public void setMy_opt_form_count(int my_opt_form_count) {
		this.intMy_opt_form_count = my_opt_form_count;
	}

	public void setReply_id(String strReply_id) 
	{
		this.strReply_id = strReply_id;
	}

	public void setStatus(String strStatus) 
	{
		this.strStatus = strStatus;
	}

	/**
	 * Null info returns "{}". Null string fields are omitted by org.json, but my_opt_form_count is
	 * an int and is always written, as 0 if unset. A swallowed JSONException leaves only the keys
	 * written before it.
	 */
	public static String convItemToString(InfoSendFormData info)
	{
		JSONObject jsonInfo = new JSONObject();
		if(info != null)
		{
			try {
				jsonInfo.put(JsonKey.status.name(), info.getStatus());
				jsonInfo.put(JsonKey.code.name(), info.getCode());
				jsonInfo.put(JsonKey.msg.name(), info.getMsg());
				jsonInfo.put(JsonKey.errtrace.name(), info.getErrtrace());
				jsonInfo.put(JsonKey.reply_id.name(), info.getReply_id());
				jsonInfo.put(JsonKey.my_opt_form_count.name(), info.getMy_opt_form_count());
			} catch (JSONException e) {
			}
		}
		
		return jsonInfo.toString();
	}

	/**
	 * Returns null for null or "" input, or when the text is not a JSON object, because parsing
	 * fails before info is created.
	 */
	public static InfoSendFormData convStringToItem(String strInfo) 
	{
		InfoSendFormData info = null;
		
		if(strInfo != null && !strInfo.equalsIgnoreCase(""))
		{
			try 
			{
				JSONObject jsonObj = new JSONObject(strInfo);
				info = new InfoSendFormData();
				// Defaults: status "-1", code, msg, errtrace and reply_id "", count 0; so
				// {"reply_id":"r1"} yields reply_id "r1", status "-1" and count 0.
				info.setStatus(jsonObj.has(JsonKey.status.name())&& !jsonObj.isNull(JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1");
				info.setCode(jsonObj.has(JsonKey.code.name())&& !jsonObj.isNull(JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : "");
				info.setMsg(jsonObj.has(JsonKey.msg.name())&& !jsonObj.isNull(JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : "");
				info.setErrtrace(jsonObj.has(JsonKey.errtrace.name())&& !jsonObj.isNull(JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : "");
				info.setReply_id(jsonObj.has(JsonKey.reply_id.name())&& !jsonObj.isNull(JsonKey.reply_id.name()) ? jsonObj.getString(JsonKey.reply_id.name()) : "");
				// This read comes last, so if getInt throws on a value it cannot read as an int,
				// every other field has already been set and the count stays 0.
				info.setMy_opt_form_count(jsonObj.has(JsonKey.my_opt_form_count.name())&& !jsonObj.isNull(JsonKey.my_opt_form_count.name()) ? jsonObj.getInt(JsonKey.my_opt_form_count.name()) : 0);
			} catch (JSONException e) {
				// the fields parsed before the error are kept
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " +e.getMessage());
			}
		}
		return info;
	}
}
