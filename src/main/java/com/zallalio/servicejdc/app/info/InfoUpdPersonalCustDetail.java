/*
 * Converts a reply of seven string fields, status, code, msg, errtrace, execute_time, size and
 * cust_code, between JSON text and an object. convItemToString writes each field under its JsonKey
 * name. convStringToItem parses the text and, for each key, asks the private hasFieldValue whether
 * a usable value is there before reading it. Absent values become "-1" for status and "" for the
 * rest, so a fully parsed item holds no null fields; only a parse that stops partway leaves the
 * later fields null.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUpdPersonalCustDetail implements Serializable
{
	private static final String TAG = InfoUpdPersonalCustDetail.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	public InfoUpdPersonalCustDetail()
	{
		super();
	}

	/**
	 * execute_time and size are kept as text, and no number parsing happens here.
	 */
	private String s_status, s_code, s_msg, s_errtrace, s_execute_time, s_size, s_cust_code;

	public enum JsonKey
	{
		status,
		code,
		msg,
		errtrace,
		execute_time,
		size,
		cust_code
	}

	/**
	 * A null item gives "{}". A null field is dropped by put rather than written as JSON null, so
	 * after a round trip a null status reads back as "-1".
	 */
	public static String convItemToString(InfoUpdPersonalCustDetail Item)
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
				json.put(JsonKey.execute_time.name(), Item.getExecute_time());
				json.put(JsonKey.size.name(), Item.getSize());
				json.put(JsonKey.cust_code.name(), Item.getCust_code());
			}
			catch (JSONException e)
			{
			}
		}

		return json.toString();
	}

	/**
	 * Null or "" input and unparseable text give null. Example:
	 * {"status":"0","size":"12","cust_code":null} gives status "0", size "12", and "" for code,
	 * msg, errtrace, execute_time and cust_code.
	 */
	public static InfoUpdPersonalCustDetail convStringToItem(String strJson)
	{
		InfoUpdPersonalCustDetail Item = null;
		if (strJson != null)
		{
			if (!strJson.equalsIgnoreCase(""))
			{
				try
				{
					JSONObject json = new JSONObject(strJson);

					Item = new InfoUpdPersonalCustDetail();
					Item.setStatus(hasFieldValue(json, JsonKey.status.name()) ?
							json.getString(JsonKey.status.name()) :
							"-1");
					Item.setCode(hasFieldValue(json, JsonKey.code.name()) ?
							json.getString(JsonKey.code.name()) :
							"");
					Item.setMsg(hasFieldValue(json, JsonKey.msg.name()) ?
							json.getString(JsonKey.msg.name()) :
							"");
					Item.setErrtrace(hasFieldValue(json, JsonKey.errtrace.name()) ?
							json.getString(JsonKey.errtrace.name()) :
							"");
					Item.setExecute_time(hasFieldValue(json, JsonKey.execute_time.name()) ?
							json.getString(JsonKey.execute_time.name()) :
							"");
					Item.setSize(hasFieldValue(json, JsonKey.size.name()) ?
							json.getString(JsonKey.size.name()) :
							"");
					Item.setCust_code(hasFieldValue(json, JsonKey.cust_code.name()) ?
							json.getString(JsonKey.cust_code.name()) :
							"");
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

	/**
	 * True only when the key exists and its value is not JSON null, so {"msg":null} and {} are
	 * treated alike.
	 */
	private static boolean hasFieldValue(JSONObject jsonObj, String strKey)
	{
		return jsonObj.has(strKey) &&
				!jsonObj.isNull(strKey);
	}

	public String getCode()
	{
		return s_code;
	}

	public String getCust_code()
	{
		return s_cust_code;
	}

	public String getErrtrace()
	{
		return s_errtrace;
	}

	public String getExecute_time()
	{
		return s_execute_time;
	}

	public String getMsg()
	{
		return s_msg;
	}

	public String getSize()
	{
		return s_size;
	}

	public String getStatus()
	{
		return s_status;
	}

	public void setCode(String s_code)
	{
		this.s_code = s_code;
	}

	public void setCust_code(String s_cust_code)
	{
		this.s_cust_code = s_cust_code;
	}

	public void setErrtrace(String s_errtrace)
	{
		this.s_errtrace = s_errtrace;
	}

	public void setExecute_time(String s_execute_time)
	{
		this.s_execute_time = s_execute_time;
	}

	public void setMsg(String s_msg)
	{
		this.s_msg = s_msg;
	}

	public void setSize(String s_size)
	{
		this.s_size = s_size;
	}

	public void setStatus(String s_status)
	{
		this.s_status = s_status;
	}
}
