/*
 * Holds a status, code, msg and errtrace reply with a list of ItemDynamicItemOptions under data,
 * and converts it to and from a JSON string. convItemToString writes each field under its JsonKey
 * name and lets ItemDynamicItemOptions build the nested array. convStringToItem reverses this with
 * defaults for absent keys and hands the data text to ItemDynamicItemOptions.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDynamicItemOptions;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetItemData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoGetItemData.class.getSimpleName();
	
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemDynamicItemOptions> lstData;

	/*
	 * JSON KEY
	 */
	public enum JsonKey
	{
		/**
		 * The constant names are the JSON keys used by both converters, so changing one changes
		 * the wire format.
		 */
		status, code, msg, errtrace, data
	}

	// --------------------------------------------------------------------------
	// CONVERT FUNCTION
	// --------------------------------------------------------------------------
	public static String convItemToString(InfoGetItemData _item)
	{
		// A null item gives an empty object, and the method returns "{}".
		JSONObject obj = new JSONObject();
		if (_item != null)
		{
			try
			{
				// Null string fields are dropped by put instead of being written as JSON null.
				obj.put(JsonKey.status.name(), _item.getStatus());
				obj.put(JsonKey.code.name(), _item.getCode());
				obj.put(JsonKey.msg.name(), _item.getMsg());
				obj.put(JsonKey.errtrace.name(), _item.getErrtrace());
				// The nested array comes from ItemDynamicItemOptions, whose convStringToList must
				// accept the same shape on the way back.
				obj.put(JsonKey.data.name(), ItemDynamicItemOptions.convListToJSONArray(_item.getData()));
			}
			catch (JSONException jsoe)
			{
			}
		}
		return obj.toString();
	}

	public static InfoGetItemData convStringToItem(String _strInput)
	{
		InfoGetItemData item = null;
		// Null and empty strings return null before any parsing is done.
		if (_strInput != null && !_strInput.equalsIgnoreCase(""))
		{
			JSONObject jsonObj = null;
			try
			{
				jsonObj = new JSONObject(_strInput);

				item = new InfoGetItemData();

				// Missing or JSON-null keys give status "-1" and "" for the other strings. For
				// example, {} yields status "-1", code "", msg "" and errtrace "".
				item.setStatus((jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name())) ? jsonObj.getString(JsonKey.status.name()) : "-1");
				item.setCode((jsonObj.has(JsonKey.code.name()) && !jsonObj.isNull(JsonKey.code.name())) ? jsonObj.getString(JsonKey.code.name()) : "");
				item.setMsg((jsonObj.has(JsonKey.msg.name()) && !jsonObj.isNull(JsonKey.msg.name())) ? jsonObj.getString(JsonKey.msg.name()) : "");
				item.setErrtrace((jsonObj.has(JsonKey.errtrace.name()) && !jsonObj.isNull(JsonKey.errtrace.name())) ? jsonObj.getString(JsonKey.errtrace.name()) : "");
				// The data value is read as text and parsed again by the item class. When the key
				// is missing, "" is passed instead.
				item.setData(ItemDynamicItemOptions.convStringToList((jsonObj.has(JsonKey.data.name()) && !jsonObj.isNull(JsonKey.data.name())) ? jsonObj.getString(JsonKey.data.name()) : ""));
			}
			catch (JSONException jsone)
			{
				// A constructor failure on text that is not JSON leaves item null, so the method
				// returns null after tracing the message.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsone.getMessage());
			}
		}
		return item;
	}

	// --------------------------------------------------------------------------
	// GETTER FUNCTION
	// --------------------------------------------------------------------------
	public String getCode()
	{
		return strCode;
	}

	public List<ItemDynamicItemOptions> getData()
	{
		return lstData;
	}

	public String getErrtrace()
	{
		return strErrtrace;
	}

	public String getMsg()
	{
		return strMsg;
	}

	public String getStatus()
	{
		return strStatus;
	}

	// --------------------------------------------------------------------------
	// SETTER FUNCTION
	// --------------------------------------------------------------------------
	public void setCode(String _code)
	{
		this.strCode = _code;
	}

	public void setData(List<ItemDynamicItemOptions> _lstData)
	{
		this.lstData = _lstData;
	}

	public void setErrtrace(String _errtrace)
	{
		this.strErrtrace = _errtrace;
	}

	public void setMsg(String _msg)
	{
		this.strMsg = _msg;
	}

	public void setStatus(String _status)
	{
		this.strStatus = _status;
	}
}
