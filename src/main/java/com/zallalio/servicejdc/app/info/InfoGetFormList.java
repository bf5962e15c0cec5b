/*
 * Holds a reply made of status, code, msg, errtrace and two lists, one of ItemDynamicFormList
 * entries and one of ItemSqlite_ver entries, and turns it into a JSON string and back.
 * convItemToString writes each field under the JsonKey constant of the same name and hands each
 * list to its item class's convListToJSONArray. convStringToItem reads the same keys back, puts
 * defaults in place of absent values, and hands each list's text to that item class's
 * convStringToList. The JsonKey names are the only thing the two directions share, so a key must
 * be renamed in both places at once.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDynamicFormList;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetFormList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoGetFormList.class.getSimpleName();

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	private List<ItemDynamicFormList> lstData;
	private List<ItemSqlite_ver> lstSqlite_ver;

	/*
	 * JSON KEY
	 */
	public static enum JsonKey
	{
		/**
		 * The name() of each constant is the JSON key, so these spellings are the wire format. A
		 * new field needs a constant here and a line in both converters.
		 */
		status, code, msg, errtrace, data, sqlite_ver
	}

	// --------------------------------------------------------------------------
	// CONVERT FUNCTION
	// --------------------------------------------------------------------------
	public static String convItemToString(InfoGetFormList _item)
	{
		// A null item still yields an object, so the result is "{}" and never null.
		JSONObject obj = new JSONObject();
		if (_item != null)
		{
			try
			{
				// JSONObject.put with a null value leaves the key out, so fields that were never
				// set do not appear in the output.
				obj.put(JsonKey.status.name(), _item.getStatus());
				obj.put(JsonKey.code.name(), _item.getCode());
				obj.put(JsonKey.msg.name(), _item.getMsg());
				obj.put(JsonKey.errtrace.name(), _item.getErrtrace());
				// The list is nested as the JSONArray that ItemDynamicFormList builds, so a round
				// trip depends on that class's matching convStringToList.
				obj.put(JsonKey.data.name(), ItemDynamicFormList.convListToJSONArray(_item.getData()));
				obj.put(JsonKey.sqlite_ver.name(), ItemSqlite_ver.convListToJSONArray(_item.getSqlite_ver()));
			}
			catch (JSONException jsoe)
			{
			}
		}
		return obj.toString();
	}

	public static InfoGetFormList convStringToItem(String _strInput)
	{
		InfoGetFormList item = null;
		// Null input and empty input both return null without parsing. equalsIgnoreCase against ""
		// matches only the empty string.
		if (_strInput != null && !_strInput.equalsIgnoreCase(""))
		{
			JSONObject jsonObj = null;
			try
			{
				jsonObj = new JSONObject(_strInput);

				item = new InfoGetFormList();

				// A key that is missing or holds JSON null gives status "-1" and an empty string
				// for the other text fields. For example, {"code":"E1"} gives status "-1", code
				// "E1" and msg "".
				item.setStatus((jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name())) ? jsonObj.getString(JsonKey.status.name()) : "-1");
				item.setCode((jsonObj.has(JsonKey.code.name()) && !jsonObj.isNull(JsonKey.code.name())) ? jsonObj.getString(JsonKey.code.name()) : "");
				item.setMsg((jsonObj.has(JsonKey.msg.name()) && !jsonObj.isNull(JsonKey.msg.name())) ? jsonObj.getString(JsonKey.msg.name()) : "");
				item.setErrtrace((jsonObj.has(JsonKey.errtrace.name()) && !jsonObj.isNull(JsonKey.errtrace.name())) ? jsonObj.getString(JsonKey.errtrace.name()) : "");
				// The data value is read as text and parsed again by the item class. When it is
				// absent, "" is passed in, and the result then depends on
				// ItemDynamicFormList.convStringToList.
				item.setData(ItemDynamicFormList.convStringToList((jsonObj.has(JsonKey.data.name()) && !jsonObj.isNull(JsonKey.data.name())) ? jsonObj.getString(JsonKey.data.name()) : ""));
				item.setSqlite_ver(ItemSqlite_ver.convStringToList((jsonObj.has(JsonKey.sqlite_ver.name()) && !jsonObj.isNull(JsonKey.sqlite_ver.name())) ? jsonObj.getString(JsonKey.sqlite_ver.name()) : ""));
			}
			catch (JSONException jsone)
			{
				// If the input is not a JSON object, the constructor throws before item is
				// assigned, so the method traces the parser's message and returns null.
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

	public List<ItemDynamicFormList> getData()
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

	public List<ItemSqlite_ver> getSqlite_ver()
	{
		return lstSqlite_ver;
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

	public void setData(List<ItemDynamicFormList> _lstData)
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

	public void setSqlite_ver(List<ItemSqlite_ver> _sqlite_ver)
	{
		this.lstSqlite_ver = _sqlite_ver;
	}

	public void setStatus(String _status)
	{
		this.strStatus = _status;
	}
}
