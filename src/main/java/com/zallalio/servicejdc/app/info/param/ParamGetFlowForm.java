/*
 * Keeps four strings (token, form_id, modify_dttm and sig) and maps them to and from a JSON object
 * string keyed by JsonKey names. Serialization reads the getters. Parsing writes the setters and
 * substitutes "" for any key that is missing or JSON null.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetFlowForm implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParamGetFlowForm";

	/**
	 * A null param gives "{}". Null fields are dropped by org.json, and a JSONException is
	 * silently ignored.
	 */
	public static String convItemToString(ParamGetFlowForm param)
	{
		JSONObject json = new JSONObject();
		try
		{
			if(param != null)
			{
				json.put(JsonKey.token.name(), param.getToken());
				json.put(JsonKey.form_id.name(), param.getForm_id());
				json.put(JsonKey.modify_dttm.name(), param.getModify_dttm());
				json.put(JsonKey.sig.name(), param.getSig());
			}
		} catch (JSONException e)
		{

		}

		return json.toString();
	}

	/**
	 * Returns null when the input is null, empty or not parsable as a JSON object. Otherwise all
	 * four fields are set.
	 */
	public static ParamGetFlowForm convStringToItem(String paramJson)
	{
		ParamGetFlowForm param = null;

		if (paramJson == null || paramJson.equalsIgnoreCase(""))
		{
			return param;
		}

		try
		{
			JSONObject json = new JSONObject(paramJson);
			param = new ParamGetFlowForm();
			param.setToken(json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name()) ? json.getString(JsonKey.token.name())
                    : "");
			param.setForm_id(json.has(JsonKey.form_id.name()) && !json.isNull(JsonKey.form_id.name()) ? json
					.getString(JsonKey.form_id.name()) : "");
			// modify_dttm is copied as plain text; nothing here parses or checks it as a date or
			// time.
			param.setModify_dttm(json.has(JsonKey.modify_dttm.name()) && !json.isNull(JsonKey.modify_dttm.name()) ? json
					.getString(JsonKey.modify_dttm.name()) : "");

			param.setSig(json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name()) ? json.getString(JsonKey.sig.name())
                    : "");
		} catch (JSONException e)
		{

		}

		return param;
	}

	/**
	 * The constant names are the literal JSON keys.
	 */
	public enum JsonKey
	{
		token, form_id, modify_dttm, sig
	}

	private String strToken;
	private String strForm_id;
	private String strModify_dttm;
	private String strSig;

	public ParamGetFlowForm()
	{

	}

	public String getForm_id()
	{
		return strForm_id;
	}

	public String getModify_dttm()
	{
		return strModify_dttm;
	}

	public String getSig()
	{
		return strSig;
	}

	public String getToken()
	{
		return strToken;
	}

	public void setForm_id(String strForm_id)
	{
		this.strForm_id = strForm_id;
	}

	public void setModify_dttm(String strModify_dttm)
	{
		this.strModify_dttm = strModify_dttm;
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
