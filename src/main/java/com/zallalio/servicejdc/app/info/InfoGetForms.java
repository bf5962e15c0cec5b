/*
 * Holds a reply of status, code, msg and errtrace plus a list of ItemDynamicForm entries and a
 * list of ItemSqlite_ver entries, and converts it to and from a JSON string. convItemToString
 * writes the fields under the JsonKey names and delegates each list to its item class's
 * convListToJSONArray. convStringToItem reads the same keys, substitutes defaults for absent ones,
 * and delegates each list's text to convStringToList on the matching item class. Because both
 * directions rely only on JsonKey, renaming a constant changes the key read and written.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetForms implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoGetForms.class.getSimpleName();

	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strErrtrace;
	/**
	 * May hold whatever ItemDynamicForm.convStringToList returned, including for an absent data
	 * key, so callers should not assume it is non-null.
	 */
	private List<ItemDynamicForm> lstData;
	private List<ItemSqlite_ver> lstSqlite_ver;

	/*
	 * JSON KEY
	 */
	public enum JsonKey
	{
		/**
		 * Each constant's name() is used verbatim as the key in both converters.
		 */
		status, code, msg, errtrace, data, sqlite_ver
	}

	// --------------------------------------------------------------------------
	// CONVERT FUNCTION
	// --------------------------------------------------------------------------
	public static String convItemToString(InfoGetForms _item)
	{
		// A null item still produces an object, so the method returns "{}" rather than null.
		JSONObject obj = new JSONObject();
		if (_item != null)
		{
			try
			{
				// put with a null value removes the key, so unset fields are missing from the
				// output instead of written as null.
				obj.put(JsonKey.status.name(), _item.getStatus());
				obj.put(JsonKey.code.name(), _item.getCode());
				obj.put(JsonKey.msg.name(), _item.getMsg());
				obj.put(JsonKey.errtrace.name(), _item.getErrtrace());
				// Both lists are written as nested arrays built by their item classes, and reading
				// them back relies on the same classes' parsers.
				obj.put(JsonKey.data.name(), ItemDynamicForm.convListToJSONArray(_item.getData()));
				obj.put(JsonKey.sqlite_ver.name(), ItemSqlite_ver.convListToJSONArray(_item.getSqlite_ver()));
			}
			catch (JSONException jsoe)
			{
			}
		}
		return obj.toString();
	}

	public static InfoGetForms convStringToItem(String _strInput)
	{
		InfoGetForms item = null;
		// Null or empty input returns null without attempting to parse.
		if (_strInput != null && !_strInput.equalsIgnoreCase(""))
		{
			JSONObject jsonObj = null;
			try
			{
				jsonObj = new JSONObject(_strInput);
				item = new InfoGetForms();

				// A key that is missing or holds JSON null falls back to status "-1" and an empty
				// string for code, msg and errtrace. For example, {"msg":"ok"} gives status "-1"
				// and msg "ok".
				item.setStatus((jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name())) ? jsonObj.getString(JsonKey.status.name()) : "-1");
				item.setCode((jsonObj.has(JsonKey.code.name()) && !jsonObj.isNull(JsonKey.code.name())) ? jsonObj.getString(JsonKey.code.name()) : "");
				item.setMsg((jsonObj.has(JsonKey.msg.name()) && !jsonObj.isNull(JsonKey.msg.name())) ? jsonObj.getString(JsonKey.msg.name()) : "");
				item.setErrtrace((jsonObj.has(JsonKey.errtrace.name()) && !jsonObj.isNull(JsonKey.errtrace.name())) ? jsonObj.getString(JsonKey.errtrace.name()) : "");
				// Each list is taken as text and handed to its item class, which receives "" when
				// the key is absent or null.
				item.setData(ItemDynamicForm.convStringToList((jsonObj.has(JsonKey.data.name()) && !jsonObj.isNull(JsonKey.data.name())) ? jsonObj.getString(JsonKey.data.name()) : ""));
				item.setSqlite_ver(ItemSqlite_ver.convStringToList((jsonObj.has(JsonKey.sqlite_ver.name()) && !jsonObj.isNull(JsonKey.sqlite_ver.name())) ? jsonObj.getString(JsonKey.sqlite_ver.name()) : ""));
			}
			catch (JSONException jsone)
			{
				// Input that is not a JSON object fails in the constructor before item exists, so
				// the message is traced and null is returned.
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

	public List<ItemDynamicForm> getData()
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

	public void setData(List<ItemDynamicForm> _lstData)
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
