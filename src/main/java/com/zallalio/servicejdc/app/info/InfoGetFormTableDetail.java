/*
 * Parses a status, code, msg and errtrace reply from a JSON string and keeps the whole input text
 * in rawResponse, which getRawResponse returns; there are no setters, so convStringToItem is the
 * only code here that fills the fields.
 */
package com.zallalio.servicejdc.app.info;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetFormTableDetail implements Serializable
{

	private static final long serialVersionUID = 1L;
	/*
	 * JSON keys
	 */
	public static enum JsonKey
	{
		status, code, msg, errtrace
	}

	private String status;
	private String code;
	private String msg;
	private String errtrace;

	private String rawResponse;

	/**
	 * These defaults match the parser's fallbacks, so an instance built directly reads the same as
	 * a reply that has none of the keys.
	 */
	public InfoGetFormTableDetail()
	{
		this.status = "-1";
		this.code = "";
		this.msg = "";
		this.errtrace = "";

		this.rawResponse = "";

	}

	/*
	 * GETTER
	 */
	public String getCode()
	{
		return code;
	}

	public String getErrtrace()
	{
		return errtrace;
	}

	public String getMsg()
	{
		return msg;
	}

	public String getRawResponse()
	{
		return rawResponse;
	}

	public String getStatus()
	{
		return status;
	}

	public static InfoGetFormTableDetail convStringToItem(String _strInput)
	{
		InfoGetFormTableDetail item = null;
		// Null or zero-length input returns null.
		if (_strInput != null && _strInput.length() > 0)
		{
			JSONObject jsonObj = null;
			try
			{
				jsonObj = new JSONObject(_strInput);
				item = new InfoGetFormTableDetail();
                // optString returns the fallback for a missing key and the text form of other
                // value types. For example, "status":0 becomes "0".
                item.status = jsonObj.optString(JsonKey.status.name(), "-1");
				item.code = jsonObj.optString(JsonKey.code.name(), "");
				item.msg = jsonObj.optString(JsonKey.msg.name(), "");
				item.errtrace = jsonObj.optString(JsonKey.errtrace.name(), "");

				// The input is kept exactly as received, not rebuilt from the parsed fields, so
				// any extra keys stay available.
				item.rawResponse = _strInput;
			}
            catch (JSONException jsone)
            {
				// Text that is not a JSON object gives null, not a default instance.
				item = null;
			}


		}
		return item;
	}

}
