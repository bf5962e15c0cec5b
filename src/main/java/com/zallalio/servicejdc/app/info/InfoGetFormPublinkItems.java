/*
 * Holds a status, code, msg and errtrace reply together with a list of ItemFormPublinkItemsData,
 * and converts it to and from org.json objects and strings. The Gson annotations give each field
 * the same key as its JsonKey constant, while the converters here use JsonKey directly. Conversion
 * is layered: convItemToString goes through convItemToJSONObject, and the String overload of
 * convStringToItem parses once and then delegates to the JSONObject overload.
 */
package com.zallalio.servicejdc.app.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.info.item_form.ItemFormPublinkItemsData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetFormPublinkItems implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoGetFormPublinkItems.class.getSimpleName();

	/*
	 * JSON KEY
	 */
	public enum JsonKey
	{
		status, code, msg, errtrace, data
	}

	@Expose
	@SerializedName("status")
	private String s_status;

	@Expose
	@SerializedName("code")
	private String s_code;

	@Expose
	@SerializedName("msg")
	private String s_msg;

	@Expose
	@SerializedName("errtrace")
	private String s_errtrace;

	@Expose
	@SerializedName("data")
	private List<ItemFormPublinkItemsData> lstData;

	/**
	 * Leaves every field null. Only convStringToItem fills in the defaults.
	 */
	public InfoGetFormPublinkItems()
	{

	}

	/*
	 * JSON
	 */
	public static JSONObject convItemToJSONObject(InfoGetFormPublinkItems _item)
	{
		// A null item returns an empty JSONObject, never null. String fields that are null are
		// left out by put.
		JSONObject obj = new JSONObject();
		if (_item != null)
		{
			try
			{
				obj.put(JsonKey.status.name(), _item.getStatus());
				obj.put(JsonKey.code.name(), _item.getCode());
				obj.put(JsonKey.msg.name(), _item.getMsg());
				obj.put(JsonKey.errtrace.name(), _item.getErrtrace());
				// The list is nested as whatever JSONArray ItemFormPublinkItemsData builds, and
				// the reading side passes it back as text to that class's convStringToList.
				obj.put(JsonKey.data.name(), ItemFormPublinkItemsData.convListToJSONArray(_item.getData()));
			}
			catch (JSONException jsoe)
			{
			}
		}
		return obj;
	}

	public static String convItemToString(InfoGetFormPublinkItems _item)
	{
		return (convItemToJSONObject(_item)).toString();
	}

	public static InfoGetFormPublinkItems convStringToItem(JSONObject _strInput)
	{
		InfoGetFormPublinkItems item = null;
		// Only a null object returns null. An empty object still yields an item with status "-1"
		// and empty code, msg and errtrace.
		if (_strInput != null)
		{
			try
			{
				item = new InfoGetFormPublinkItems();

				// AppUtility.hasFieldValue decides for each key whether the value is read or the
				// default is used.
				item.setStatus(AppUtility.hasFieldValue(_strInput, JsonKey.status.name()) ? _strInput.getString(JsonKey.status.name()) : "-1");
				item.setCode(AppUtility.hasFieldValue(_strInput, JsonKey.code.name()) ? _strInput.getString(JsonKey.code.name()) : "");
				item.setMsg(AppUtility.hasFieldValue(_strInput, JsonKey.msg.name()) ? _strInput.getString(JsonKey.msg.name()) : "");
				item.setErrtrace(AppUtility.hasFieldValue(_strInput, JsonKey.errtrace.name()) ? _strInput.getString(JsonKey.errtrace.name()) : "");
				// The data value is passed on as text, or as "" when hasFieldValue is false, and
				// the item class parses it again.
				item.setData(ItemFormPublinkItemsData.convStringToList(AppUtility.hasFieldValue(_strInput, JsonKey.data.name()) ? _strInput.getString(JsonKey.data.name()) : ""));
			}
			catch (JSONException jsone)
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsone.getMessage());
			}
		}
		return item;
	}

	public static InfoGetFormPublinkItems convStringToItem(String _strInput)
	{
		InfoGetFormPublinkItems item = null;
		// Input that AppUtility.isEmptyString reports as empty skips parsing, and the method
		// returns null.
		if (!AppUtility.isEmptyString(_strInput))
		{
			try
			{
				JSONObject jsonObj = new JSONObject(_strInput);
				// The overload catches its own JSONException. The catch below therefore sees only
				// failures of the JSONObject constructor, such as malformed text, and in that case
				// returns null.
				item = convStringToItem(jsonObj);
			}
			catch (JSONException jsone)
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsone.getMessage());
				item = null;
			}
		}

		return item;
	}

	/*
	 * GETTER
	 */
	public String getCode()
	{
		return s_code;
	}

	public List<ItemFormPublinkItemsData> getData()
	{
		return lstData;
	}

	public String getErrtrace()
	{
		return s_errtrace;
	}

	public String getMsg()
	{
		return s_msg;
	}

	public String getStatus()
	{
		return s_status;
	}

	/*
	 * SETTER
	 */
	public void setCode(String _code)
	{
		s_code = _code;
	}

	public void setData(List<ItemFormPublinkItemsData> _data)
	{
		lstData = _data;
	}

	public void setErrtrace(String _errtrace)
	{
		s_errtrace = _errtrace;
	}

	public void setMsg(String _msg)
	{
		s_msg = _msg;
	}

	public void setStatus(String _status)
	{
		s_status = _status;
	}
}
