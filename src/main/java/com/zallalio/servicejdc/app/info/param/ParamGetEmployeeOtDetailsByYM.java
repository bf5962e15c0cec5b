/*
 * Stores four strings (token, employee_id, data_ym and sig) and converts them to and from a JSON
 * object string. The keys are the JsonKey constant names. Parsing turns a missing or JSON null key
 * into "", so a field written as null (which org.json omits) comes back as an empty string.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetEmployeeOtDetailsByYM implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParamGetEmployeeOtDetailsByYM";

	public ParamGetEmployeeOtDetailsByYM()
	{

	}

	/**
	 * Yields "{}" for a null param. A thrown JSONException is ignored, and the partial object is
	 * serialized.
	 */
	public static String convItemToString(ParamGetEmployeeOtDetailsByYM param)
	{
		JSONObject json = new JSONObject();
		try
		{
			if(param != null)
			{
				json.put(JsonKey.token.name(), param.getToken());
				json.put(JsonKey.employee_id.name(), param.getEmployee_id());
				json.put(JsonKey.data_ym.name(), param.getData_ym());
				json.put(JsonKey.sig.name(), param.getSig());
			}
		} catch (JSONException e)
		{

		}

		return json.toString();
	}

	/**
	 * Returns null for null, empty or non-JSON-object input, because param is created only after
	 * the parse. If a later read throws, the partly filled object is returned.
	 */
	public static ParamGetEmployeeOtDetailsByYM convStringToItem(String paramJson)
	{
		ParamGetEmployeeOtDetailsByYM param = null;

		if (paramJson == null || paramJson.equalsIgnoreCase(""))
		{
			return param;
		}

		try
		{
			JSONObject json = new JSONObject(paramJson);
			param = new ParamGetEmployeeOtDetailsByYM();
			param.setToken(json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name()) ? json.getString(JsonKey.token.name())
                    : "");
			param.setEmployee_id(json.has(JsonKey.employee_id.name()) && !json.isNull(JsonKey.employee_id.name()) ? json
					.getString(JsonKey.employee_id.name()) : "");
			// data_ym is kept as raw text; no date parsing or validation happens here.
			param.setData_ym(json.has(JsonKey.data_ym.name()) && !json.isNull(JsonKey.data_ym.name()) ? json
					.getString(JsonKey.data_ym.name()) : "");

			param.setSig(json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name()) ? json.getString(JsonKey.sig.name())
                    : "");
		} catch (JSONException e)
		{

		}

		return param;
	}

	/**
	 * Each name() is used as a JSON key, so the constants must match the keys in the text exactly.
	 */
	public enum JsonKey
	{
		token, employee_id, data_ym, sig
	}

	private String strToken;
	private String strEmployee_id;
	private String strData_ym;
	private String strSig;

	public String getData_ym()
	{
		return strData_ym;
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

	public void setData_ym(String strData_ym)
	{
		this.strData_ym = strData_ym;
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
