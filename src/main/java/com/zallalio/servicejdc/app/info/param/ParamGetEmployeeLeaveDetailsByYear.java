/*
 * Holds four strings (token, employee_id, data_year and sig) and serializes them to a JSON object
 * string or rebuilds them from one. The key names come from JsonKey.name(). When parsing, a key
 * that is absent or JSON null becomes "". A field that is null when written is omitted from the
 * text, so it parses back as "".
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetEmployeeLeaveDetailsByYear implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParamGetEmployeeLeaveDetailsByYear";

	public ParamGetEmployeeLeaveDetailsByYear()
	{

	}

	/**
	 * Returns "{}" for null input. Any JSONException is discarded, leaving the keys already added.
	 */
	public static String convItemToString(ParamGetEmployeeLeaveDetailsByYear param)
	{
		JSONObject json = new JSONObject();
		try
		{
			if(param != null)
			{
				json.put(JsonKey.token.name(), param.getToken());
				json.put(JsonKey.employee_id.name(), param.getEmployee_id());
				json.put(JsonKey.data_year.name(), param.getData_year());
				json.put(JsonKey.sig.name(), param.getSig());
			}
		} catch (JSONException e)
		{

		}

		return json.toString();
	}

	/**
	 * Null or empty text, and text that fails to parse as a JSON object, return null. Otherwise
	 * every field is set, falling back to "" per key.
	 */
	public static ParamGetEmployeeLeaveDetailsByYear convStringToItem(String paramJson)
	{
		ParamGetEmployeeLeaveDetailsByYear param = null;

		if (paramJson == null || paramJson.equalsIgnoreCase(""))
		{
			return param;
		}

		try
		{
			JSONObject json = new JSONObject(paramJson);
			param = new ParamGetEmployeeLeaveDetailsByYear();
			param.setToken(json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name()) ? json.getString(JsonKey.token.name())
                    : "");
			param.setEmployee_id(json.has(JsonKey.employee_id.name()) && !json.isNull(JsonKey.employee_id.name()) ? json
					.getString(JsonKey.employee_id.name()) : "");
			// data_year is read as text and is not checked for format or range.
			param.setData_year(json.has(JsonKey.data_year.name()) && !json.isNull(JsonKey.data_year.name()) ? json
					.getString(JsonKey.data_year.name()) : "");
			param.setSig(json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name()) ? json.getString(JsonKey.sig.name())
                    : "");
		} catch (JSONException e)
		{

		}

		return param;
	}

	/**
	 * The constant names double as the JSON keys, so renaming a constant breaks round-trips with
	 * text that was already written.
	 */
	public enum JsonKey
	{
		token, employee_id, data_year, sig
	}

	private String strToken;
	private String strEmployee_id;
	private String strData_year;
	private String strSig;

	public String getData_year()
	{
		return strData_year;
	}

	public String getEmployee_id()
	{
		return strEmployee_id;
	}

	public String getSig()
	{
		return strSig;
	}

	public String getToken()
	{
		return strToken;
	}

	public void setData_year(String strData_year)
	{
		this.strData_year = strData_year;
	}

	public void setEmployee_id(String strEmployee_id)
	{
		this.strEmployee_id = strEmployee_id;
	}

	public void setSig(String strSig)
	{
		this.strSig = strSig;
	}

	public void setToken(String strToken)
	{
		this.strToken = strToken;
	}

}
