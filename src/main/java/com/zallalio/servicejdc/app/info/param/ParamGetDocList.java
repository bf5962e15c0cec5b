/*
 * Converts a set of list-query strings to and from a JSON object string, with one key per JsonKey
 * constant. It also defines emDocType, which pairs a string type code with a string resource id
 * and can be looked up by code. data_scope is the only field with a non-empty default: "0" on a
 * new instance and "0" when parsed text lacks the key. Every other missing or null key parses to
 * "".
 */
package com.zallalio.servicejdc.app.info.param;

import com.zallalio.servicejdc.app.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamGetDocList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ParamGetDocList";
	/**
	 * Shared default for data_scope: it is both the initial field value and the fallback in
	 * convStringToItem, so a new object and a parse without the key agree.
	 */
	private static final String DEF_DATA_SCOPE = "0";

	/**
	 * Each constant stores a type code ("1" to "5") and an int resource id from R.string.
	 */
	public static enum emDocType
	{
		wait("1",R.string.sign_emDocType_wait),
		mydoc("2",R.string.sign_emDocType_mydoc),
		sign("3",R.string.sign_emDocType_sign),
		read("4",R.string.sign_emDocType_read),
		batch("5",R.string.sign_emDocType_batch);

		private String type_code;
		private int type_name;

		private emDocType(String type_code,int type_name)
		{
			this.type_code = type_code;
			this.type_name = type_name;
		}

		public String getType_code()
		{
			return type_code;
		}

		public int getType_name()
		{
			return type_name;
		}

		/**
		 * These setters change the single shared enum constant, so a change is seen by every later
		 * use of that constant, including getDocTypeByCode.
		 */
		public void setType_code(String type_code)
		{
			this.type_code = type_code;
		}

		public void setType_name(int type_name)
		{
			this.type_name = type_name;
		}
		/**
		 * Scans the constants in declaration order and compares codes ignoring case. For example,
		 * "3" returns sign, and "9" returns null. A null code also returns null, because
		 * equalsIgnoreCase(null) is false.
		 */
		public static emDocType getDocTypeByCode(String code)
		{
			for(emDocType ftype : emDocType.values())
			{
				if(ftype.getType_code().equalsIgnoreCase(code))
					return ftype;
			}
			return null;
		}
	}

	/**
	 * Returns "{}" for a null param. A null field is left out because org.json removes keys put
	 * with null. data_scope is written as "0" unless it was set to something else.
	 */
	public static String convItemToString(ParamGetDocList param)
	{
		JSONObject json = new JSONObject();
		try
		{
			if(param != null)
			{
				json.put(JsonKey.token.name(), param.getToken());
				json.put(JsonKey.doc_type.name(), param.getDoc_type());
				json.put(JsonKey.s_date.name(), param.getS_date());
				json.put(JsonKey.e_date.name(), param.getE_date());
				json.put(JsonKey.doc_creator.name(), param.getDoc_creator());
				json.put(JsonKey.data_scope.name(), param.getData_scope());
				json.put(JsonKey.sig.name(), param.getSig());
			}
		} catch (JSONException e)
		{

		}

		return json.toString();
	}

	/**
	 * Returns null for null, empty or unparsable input. Otherwise it returns an object in which
	 * each field is read or defaulted.
	 */
	public static ParamGetDocList convStringToItem(String paramJson)
	{
		ParamGetDocList param = null;

		if (paramJson == null || paramJson.equalsIgnoreCase(""))
		{
			return param;
		}

		try
		{
			JSONObject json = new JSONObject(paramJson);
			param = new ParamGetDocList();
			param.setToken(json.has(JsonKey.token.name()) && !json.isNull(JsonKey.token.name()) ? json.getString(JsonKey.token.name())
                    : "");
			param.setDoc_type(json.has(JsonKey.doc_type.name()) && !json.isNull(JsonKey.doc_type.name()) ? json
					.getString(JsonKey.doc_type.name()) : "");
			param.setS_date(json.has(JsonKey.s_date.name()) && !json.isNull(JsonKey.s_date.name()) ? json.getString(JsonKey.s_date.name())
                    : "");
			param.setE_date(json.has(JsonKey.e_date.name()) && !json.isNull(JsonKey.e_date.name()) ? json.getString(JsonKey.e_date.name())
                    : "");
			param.setDoc_creator(json.has(JsonKey.doc_creator.name()) && !json.isNull(JsonKey.doc_creator.name()) ? json
					.getString(JsonKey.doc_creator.name()) : "");

			// Unlike the other keys, a missing or null data_scope falls back to DEF_DATA_SCOPE.
			// For example, {"token":"t"} parses to data_scope "0" and doc_type "".
			param.setData_scope(json.has(JsonKey.data_scope.name()) && !json.isNull(JsonKey.data_scope.name()) ? json
					.getString(JsonKey.data_scope.name()) : DEF_DATA_SCOPE);
			param.setSig(json.has(JsonKey.sig.name()) && !json.isNull(JsonKey.sig.name()) ? json.getString(JsonKey.sig.name()) : "");
		} catch (JSONException e)
		{

		}

		return param;
	}

	/**
	 * The constant names are the JSON keys, so their spelling is part of the text format.
	 */
	public enum JsonKey
	{
		token, doc_type, s_date, e_date, doc_creator, data_scope, sig
	}

	private String strToken;
	private String strDoc_type;
	private String strS_date;
	private String strE_date;
	private String strDoc_creator;
	/**
	 * Starts at "0", so convItemToString writes data_scope even when setData_scope was never
	 * called.
	 */
	private String strData_scope = DEF_DATA_SCOPE;
	private String strSig;

	public ParamGetDocList()
	{

	}

	public String getData_scope()
	{
		return strData_scope;
	}

	public String getDoc_creator()
	{
		return strDoc_creator;
	}

	public String getDoc_type()
	{
		return strDoc_type;
	}

	public String getE_date()
	{
		return strE_date;
	}

	public String getS_date()
	{
		return strS_date;
	}

	public String getSig()
	{
		return strSig;
	}

	public String getToken()
	{
		return strToken;
	}

	public void setData_scope(String strData_scope)
	{
		this.strData_scope = strData_scope;
	}

	public void setDoc_creator(String strDoc_creator)
	{
		this.strDoc_creator = strDoc_creator;
	}

	public void setDoc_type(String strDoc_type)
	{
		this.strDoc_type = strDoc_type;
	}

	public void setE_date(String strE_date)
	{
		this.strE_date = strE_date;
	}

	public void setS_date(String strS_date)
	{
		this.strS_date = strS_date;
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
