/*
 * Carries five string values, including doc_type, and maps them to and from a JSON object string
 * keyed by the JsonKey constant names. convItemToString reads each getter into the object.
 * convStringToItem reverses this and fills every field, using "" for a key that is missing or JSON
 * null. A field left null when written is omitted from the text, so after a round trip it comes
 * back as "" rather than null.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetDocDetail implements Serializable

{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParamGetDocDetail";

	/**
	 * A null param yields "{}". A JSONException is caught and ignored, and the text built so far
	 * is returned.
	 */
	public static String convItemToString(ParamGetDocDetail param)
	{
		JSONObject json = new JSONObject();
		try
		{
			if(param != null)
			{
				json.put(JsonKey.token.name(), param.getToken());
				json.put(JsonKey.id.name(), param.getId());
				json.put(JsonKey.delegate_for_user_sn.name(), param.getDelegate_for_user_sn());
				json.put(JsonKey.doc_type.name(), param.getDoc_type());
				json.put(JsonKey.sig.name(), param.getSig());
			}
		} catch (JSONException e)
		{

		}

		return json.toString();
	}

	/**
	 * Null or "" input returns null, and so does unparsable text, since the object is only
	 * constructed after new JSONObject succeeds. If a later read throws, the partly filled object
	 * is returned.
	 */
	public static ParamGetDocDetail convStringToItem(String paramJson)
	{
		ParamGetDocDetail param = null;

		if (paramJson == null || paramJson.equalsIgnoreCase(""))
		{
			return param;
		}

		try
		{
			JSONObject json = new JSONObject(paramJson);
			param = new ParamGetDocDetail();
			param.setToken(json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name()) ? json.getString(JsonKey.token.name())
                    : "");
			param.setId(json.has(JsonKey.id.name()) && !json.isNull(JsonKey.id.name()) ? json.getString(JsonKey.id.name()) : "");
			param.setDelegate_for_user_sn(json.has(JsonKey.delegate_for_user_sn.name())
                    && !json.isNull(JsonKey.delegate_for_user_sn.name()) ? json
					.getString(JsonKey.delegate_for_user_sn.name()) : "");
			// The doc_type text is stored as given; nothing here checks it against any set of
			// codes.
			param.setDoc_type(json.has(JsonKey.doc_type.name()) && !json.isNull(JsonKey.doc_type.name()) ? json
					.getString(JsonKey.doc_type.name()) : "");
			param.setSig(json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name()) ? json.getString(JsonKey.sig.name())
                    : "");

		} catch (JSONException e)
		{

		}

		return param;
	}

	/**
	 * Keys are taken from name(), so a constant's spelling must match the key used in the JSON
	 * text.
	 */
	public enum JsonKey
	{
		token, id, delegate_for_user_sn, doc_type, sig
	}

	private String strToken;
	private String strId;
	private String strDelegate_for_user_sn;
	private String strDoc_type;
	private String strSig;

	/**
	 * Fields start as null. When parsing succeeds, convStringToItem sets each one, to "" when the
	 * key is absent.
	 */
	public ParamGetDocDetail()
	{

	}

	public String getDelegate_for_user_sn()
	{
		return strDelegate_for_user_sn;
	}

	public String getDoc_type()
	{
		return strDoc_type;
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

	public void setDoc_type(String strDoc_type)
	{
		this.strDoc_type = strDoc_type;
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
