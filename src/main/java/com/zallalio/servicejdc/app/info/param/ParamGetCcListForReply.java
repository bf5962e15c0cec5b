/*
 * Holds four string values and converts them to and from a flat JSON object string, using one key
 * per JsonKey constant. convItemToString builds the text from the getters, and convStringToItem
 * parses such text back through the setters, so the two are meant to round-trip. On parsing, a key
 * that is absent or JSON null becomes an empty string rather than null.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetCcListForReply implements Serializable
{
	/**
	 * Fixed id for Java serialization; a stream written with a different id is rejected when read
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParamGetCcListForReply";

	public ParamGetCcListForReply()
	{

	}

	/**
	 * Returns "{}" for a null param. org.json drops a key whose value is null, so an unset field
	 * is left out of the text and reads back as "". A JSONException is swallowed, and the keys
	 * already put are kept.
	 */
	public static String convItemToString(ParamGetCcListForReply param)
	{
		JSONObject json = new JSONObject();
		try
		{
			if(param != null)
			{
				json.put(JsonKey.token.name(), param.getToken());
				json.put(JsonKey.id.name(), param.getId());
				json.put(JsonKey.delegate_for_user_sn.name(), param.getDelegate_for_user_sn());
				json.put(JsonKey.sig.name(), param.getSig());
			}
		} catch (JSONException e)
		{

		}

		return json.toString();
	}

	/**
	 * Returns null for null or empty input, and for text that is not a JSON object, because param
	 * is only created after parsing succeeds.
	 */
	public static ParamGetCcListForReply convStringToItem(String paramJson)
	{
		ParamGetCcListForReply param = null;

		if (paramJson == null || paramJson.equalsIgnoreCase(""))
		{
			return param;
		}

		try
		{
			JSONObject json = new JSONObject(paramJson);
			param = new ParamGetCcListForReply();
			param.setToken(json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name()) ? json.getString(JsonKey.token.name())
                    : "");
			param.setId(json.has(JsonKey.id.name()) && !json.isNull(JsonKey.id.name()) ? json.getString(JsonKey.id.name()) : "");
			param.setDelegate_for_user_sn(json.has(JsonKey.delegate_for_user_sn.name())
                    && !json.isNull(JsonKey.delegate_for_user_sn.name()) ? json
					.getString(JsonKey.delegate_for_user_sn.name()) : "");
			param.setSig(json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name()) ? json.getString(JsonKey.sig.name())
                    : "");
		} catch (JSONException e)
		{

		}

		return param;
	}

	/**
	 * Each constant's name() is the literal JSON key, so renaming a constant changes the text
	 * format.
	 */
	public enum JsonKey
	{
		token, id, delegate_for_user_sn, sig
	}

	private String strToken;
	private String strId;
	private String strDelegate_for_user_sn;
	private String strSig;

	public String getDelegate_for_user_sn()
	{
		return strDelegate_for_user_sn;
	}

	public String getId()
	{
		return strId;
	}

	public String getSig()
	{
		return strSig;
	}

	public String getToken()
	{
		return strToken;
	}

	public void setDelegate_for_user_sn(String strDelegate_for_user_sn)
	{
		this.strDelegate_for_user_sn = strDelegate_for_user_sn;
	}

	public void setId(String strId)
	{
		this.strId = strId;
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
