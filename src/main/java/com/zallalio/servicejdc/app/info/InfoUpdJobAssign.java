/*
 * Converts a reply of status, code and msg between JSON text and an object holding three strings.
 * convItemToString writes the fields under the JsonKey names, and convStringToItem reads them
 * back, filling absent values with defaults.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUpdJobAssign implements Serializable
{
	private static final String TAG = InfoUpdJobAssign.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	public InfoUpdJobAssign()
	{
		super();
	}

	private String strStatus, strCode, strMsg;

	/**
	 * Each constant's name() is the JSON key, so renaming a constant changes the keys that are
	 * written and read.
	 */
	public enum JsonKey
	{
		status,
		code,
		msg
	}

	/**
	 * A null item yields "{}". A field left null is not written, because put with a null value
	 * removes the key, so reading the text back gives that field's default.
	 */
	public static String convItemToString(InfoUpdJobAssign Item)
	{
		JSONObject json = new JSONObject();
		if (Item != null)
		{
			try
			{
				json.put(JsonKey.status.name(), Item.getStatus());
				json.put(JsonKey.code.name(), Item.getCode());
				json.put(JsonKey.msg.name(), Item.getMsg());
			}
			catch (JSONException e)
			{
			}
		}

		return json.toString();
	}

	/**
	 * Returns null for null or "" input, and for text the JSONObject constructor rejects, because
	 * Item is only created after a successful parse. A missing or JSON-null status becomes "-1",
	 * while code and msg become "".
	 */
	public static InfoUpdJobAssign convStringToItem(String strJson)
	{
		InfoUpdJobAssign Item = null;
		if (strJson != null)
		{
			if (!strJson.equalsIgnoreCase(""))
			{
				try
				{
					JSONObject json = new JSONObject(strJson);

					Item = new InfoUpdJobAssign();
					Item.setStatus(
							json.has(JsonKey.status.name()) &&
									!json.isNull(JsonKey.status.name()) ? (json.getString(JsonKey.status.name())) :
									"-1");
					Item.setCode(json.has(JsonKey.code.name()) &&
							!json.isNull(JsonKey.code.name()) ? (json.getString(JsonKey.code.name())) : "");
					Item.setMsg(json.has(JsonKey.msg.name()) &&
							!json.isNull(JsonKey.msg.name()) ? (json.getString(JsonKey.msg.name())) : "");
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

	public void setMsg(String strMsg)
	{
		this.strMsg = strMsg;
	}

	public void setStatus(String strStatus)
	{
		this.strStatus = strStatus;
	}
}
