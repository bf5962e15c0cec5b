/*
 * Converts a reply of status, code, msg, errtrace and a nested job_info between JSON text and an
 * object. The nested job goes through ItemJobsInfo both ways: the output of its convItemToString
 * is stored under job_info, and on reading, the job_info value is passed as a string to
 * ItemJobsInfo.convStringToItem. Absent or JSON-null string fields get defaults, "-1" for status
 * and "" for the others.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUpdJobContent implements Serializable
{
	private static final String TAG = InfoUpdJobContent.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	public InfoUpdJobContent()
	{
		super();
	}

	/**
	 * Each field stays null until a setter or convStringToItem assigns it.
	 */
	private String strStatus, strCode, strMsg, strErrtrace;

	private ItemJobsInfo mJob_info;

	public enum JsonKey
	{
		status,
		code,
		msg,
		errtrace,
		job_info
	}

	/**
	 * A null item gives "{}". If a put throws, the exception is swallowed and the keys already
	 * written are kept, so the returned text can lack the later keys.
	 */
	public static String convItemToString(InfoUpdJobContent Item)
	{
		JSONObject json = new JSONObject();
		if (Item != null)
		{
			try
			{
				json.put(JsonKey.status.name(), Item.getStatus());
				json.put(JsonKey.code.name(), Item.getCode());
				json.put(JsonKey.msg.name(), Item.getMsg());
				json.put(JsonKey.errtrace.name(), Item.getErrtrace());
				json.put(JsonKey.job_info.name(),
						ItemJobsInfo.convItemToString(Item.getJob_info()));
			}
			catch (JSONException e)
			{
			}
		}

		return json.toString();
	}

	/**
	 * Null or "" input, or text that fails to parse, returns null. Example:
	 * {"status":"1","job_info":null} gives status "1", "" for code, msg and errtrace, and a
	 * job_info built from "".
	 */
	public static InfoUpdJobContent convStringToItem(String strJson)
	{
		InfoUpdJobContent Item = null;
		if (strJson != null)
		{
			if (!strJson.equalsIgnoreCase(""))
			{
				try
				{
					JSONObject json = new JSONObject(strJson);

					Item = new InfoUpdJobContent();
					Item.setStatus(
							json.has(JsonKey.status.name()) &&
									!json.isNull(JsonKey.status.name()) ? (json.getString(JsonKey.status.name())) :
									"-1");
					Item.setCode(json.has(JsonKey.code.name()) &&
							!json.isNull(JsonKey.code.name()) ? (json.getString(JsonKey.code.name())) : "");
					Item.setMsg(json.has(JsonKey.msg.name()) &&
							!json.isNull(JsonKey.msg.name()) ? (json.getString(JsonKey.msg.name())) : "");
					Item.setErrtrace(json.has(JsonKey.errtrace.name()) &&
							!json.isNull(JsonKey.errtrace.name()) ? (json.getString(JsonKey.errtrace.name())) : "");
					// The job_info value is handed on as text, or as "" when it is absent or null,
					// so ItemJobsInfo.convStringToItem decides what an empty job becomes.
					Item.setJob_info(ItemJobsInfo.convStringToItem(
							json.has(JsonKey.job_info.name()) &&
									!json.isNull(
											JsonKey.job_info.name()) ? (json.getString(JsonKey.job_info.name()))
									: ""));
				}
				catch (JSONException e)
				{
					// the partly filled item is still returned
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " +
							e.getMessage());
				}
			}
		}

		return Item;
	}

	public String getCode()
	{
		return strCode;
	}

	public String getErrtrace()
	{
		return strErrtrace;
	}

	public ItemJobsInfo getJob_info()
	{
		return mJob_info;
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

	public void setJob_info(ItemJobsInfo mJob_info)
	{
		this.mJob_info = mJob_info;
	}

	public void setMsg(String strMsg)
	{
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus)
	{
		this.strStatus = strStatus;
	}
}
