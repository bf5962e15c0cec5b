/*
 * Holds seven strings, among them page and size, and converts them to and from a JSON object
 * string with keys taken from JsonKey names. convStringToItem delegates the presence test to
 * hasFieldValue and uses "" for any key it rejects. page and size are kept and written as JSON
 * strings, not numbers, so a caller that needs numbers must parse them itself.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetItemList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParamGetItemList";

	/**
	 * Returns "{}" for a null param. Null fields are omitted, because org.json drops keys put with
	 * null, and a JSONException is swallowed, keeping the keys already written.
	 */
	public static String convItemToString(ParamGetItemList param)
	{
		JSONObject json = new JSONObject();
		try
		{
			if(param != null)
			{
				json.put(JsonKey.token.name(), param.getToken());
				json.put(JsonKey.type.name(), param.getType());
				json.put(JsonKey.query.name(), param.getQuery());
				json.put(JsonKey.page.name(), param.getPage());
				json.put(JsonKey.size.name(), param.getSize());
				json.put(JsonKey.un_classify.name(), param.getUn_classify());
				json.put(JsonKey.sig.name(), param.getSig());
			}
		} catch (JSONException e)
		{

		}

		return json.toString();
	}

	/**
	 * Null or "" input, or text that is not a JSON object, returns null. Otherwise each of the
	 * seven fields is read or set to "".
	 */
	public static ParamGetItemList convStringToItem(String paramJson)
	{
		ParamGetItemList param = null;

		if (paramJson == null || paramJson.equalsIgnoreCase(""))
		{
			return param;
		}

		try
		{
			JSONObject json = new JSONObject(paramJson);
			param = new ParamGetItemList();
			param.setToken(hasFieldValue(json, JsonKey.token.name()) ? json.getString(JsonKey.token.name()) : "");
			param.setType(hasFieldValue(json, JsonKey.type.name()) ? json.getString(JsonKey.type.name()) : "");
			param.setQuery(hasFieldValue(json, JsonKey.query.name()) ? json.getString(JsonKey.query.name()) : "");
			// A page key holding JSON null is treated like a missing key, so it yields "", not
			// "null".
			param.setPage(hasFieldValue(json, JsonKey.page.name()) ? json.getString(JsonKey.page.name()) : "");
			param.setSize(hasFieldValue(json, JsonKey.size.name()) ? json.getString(JsonKey.size.name()) : "");
			param.setUn_classify(hasFieldValue(json, JsonKey.un_classify.name()) ? json.getString(JsonKey.un_classify.name()) : "");
			param.setSig(hasFieldValue(json, JsonKey.sig.name()) ? json.getString(JsonKey.sig.name()) : "");
		} catch (JSONException e)
		{

		}

		return param;
	}

	/**
	 * True only when the key exists and its value is not JSON null. For example, {"page":null}
	 * gives false for "page", and {"page":"2"} gives true.
	 */
	private static boolean hasFieldValue(JSONObject json, String strName)
	{
		boolean bRs = false;
		if(json.has(strName) && !json.isNull(strName) )
			bRs = true;
		return bRs;
	}

	/**
	 * Constant names are used verbatim as the JSON keys, so renaming one changes the text format.
	 */
	public enum JsonKey
	{
		token, type, query, page, size, un_classify, sig
	}

	private String s_token;
	private String s_type;
	private String s_query;
	private String s_page;
	private String s_size;
	private String s_un_classify;
	private String s_sig;

	public ParamGetItemList()
	{

	}

	public String getPage()
	{
		return s_page;
	}

	public String getQuery()
	{
		return s_query;
	}

	public String getSig()
	{
		return s_sig;
	}

	public String getSize()
	{
		return s_size;
	}

	public String getToken()
	{
		return s_token;
	}

	public String getType()
	{
		return s_type;
	}

	public String getUn_classify()
	{
		return s_un_classify;
	}

	public void setPage(String s_page)
	{
		this.s_page = s_page;
	}

	public void setQuery(String s_query)
	{
		this.s_query = s_query;
	}

	public void setSig(String s_sig)
	{
		this.s_sig = s_sig;
	}

	public void setSize(String s_size)
	{
		this.s_size = s_size;
	}

	public void setToken(String s_token)
	{
		this.s_token = s_token;
	}

	public void setType(String s_type)
	{
		this.s_type = s_type;
	}

	public void setUn_classify(String s_un_classify)
	{
		this.s_un_classify = s_un_classify;
	}

}
