/*
 * Holds a reply carrying status, code, msg and errtrace, a list of ItemSelectItem under items, and
 * execute_time, size and total_count as text, and converts it to and from a JSON string.
 * convItemToString writes every field under its JsonKey name and lets ItemSelectItem build the
 * nested array. convStringToItem uses AppUtility.hasFieldValue to choose between each value and
 * its default, and passes the items text to ItemSelectItem.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_dynaobj.ItemSelectItem;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetItemList implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoGetItemList.class.getSimpleName();
	
	private String s_status;
	private String s_code;
	private String s_msg;
	private String s_errtrace;
	private List<ItemSelectItem> lst_items;
	/**
	 * This field, size and total_count are kept as text exactly as received. Nothing here parses
	 * them as numbers, so callers convert them when needed.
	 */
	private String s_execute_time;
	private String s_size;
	private String s_total_count;
	
	/*
	 * JSON KEY
	 */
	public enum JsonKey
	{
		/**
		 * The list is under items, not data as in the other replies, and the constant names are
		 * the keys read and written.
		 */
		status, code, msg, errtrace, items, execute_time, size, total_count
	}
	
	/*
	 * GETTER 
	 */	
	public String getCode()
	{
		return s_code;
	}
	public String getErrtrace()
	{
		return s_errtrace;
	}
	public String getExecute_time()
	{
		return s_execute_time;
	}
	public List<ItemSelectItem> getItems()
	{
		return lst_items;
	}
	public String getMsg()
	{
		return s_msg;
	}
	public String getSize()
	{
		return s_size;
	}
	public String getStatus()
	{
		return s_status;
	}
	public String getTotal_count()
	{
		return s_total_count;
	}
	
	/*
	 * SETTER 
	 */
	public void setCode(String _code)
	{
		this.s_code = _code;
	}
	public void setErrtrace(String _errtrace)
	{
		this.s_errtrace = _errtrace;
	}
	public void setExecute_time(String _execute_time)
	{
		this.s_execute_time = _execute_time;
	}
	public void setItems(List<ItemSelectItem> _items)
	{
		this.lst_items = _items;
	}
	public void setMsg(String _msg)
	{
		this.s_msg = _msg;
	}
	public void setSize(String _size)
	{
		this.s_size = _size;
	}
	public void setStatus(String _status)
	{
		this.s_status = _status;
	}
	public void setTotal_count(String _total_count)
	{
		this.s_total_count = _total_count;
	}
	
	public static String convItemToString(InfoGetItemList _item)
	{
		// A null item gives an empty object, so the result is "{}".
		JSONObject obj = new JSONObject();
		if (_item != null)
		{
			try
			{
				obj.put(JsonKey.status.name(), _item.getStatus());
				obj.put(JsonKey.code.name(), _item.getCode());
				obj.put(JsonKey.msg.name(), _item.getMsg());
				obj.put(JsonKey.errtrace.name(), _item.getErrtrace());
				// The items array is built by ItemSelectItem, and reading it back relies on that
				// class's convStringToList.
				obj.put(JsonKey.items.name(), ItemSelectItem.convListToJSONArray(_item.getItems()));
				// These three values are written as strings. A null value is left out by put
				// rather than written as JSON null.
				obj.put(JsonKey.execute_time.name(), _item.getExecute_time());
				obj.put(JsonKey.size.name(), _item.getSize());
				obj.put(JsonKey.total_count.name(), _item.getTotal_count());
			}
			catch (JSONException jsoe)
			{
			}
		}
		return obj.toString();
	}

	public static InfoGetItemList convStringToItem(String _strInput)
	{
		InfoGetItemList item = null;
		// Null or empty input returns null without parsing.
		if (_strInput != null && !_strInput.equalsIgnoreCase(""))
		{
			JSONObject jsonObj = null;
			try
			{
				jsonObj = new JSONObject(_strInput);
				
				item = new InfoGetItemList();
				
				// hasFieldValue chooses between the stored value and the default: status falls
				// back to "-1", and the other strings fall back to "".
				item.setStatus((AppUtility.hasFieldValue(jsonObj, JsonKey.status.name())) ? jsonObj.getString(JsonKey.status.name()) : "-1");
				item.setCode((AppUtility.hasFieldValue(jsonObj, JsonKey.code.name())) ? jsonObj.getString(JsonKey.code.name()) : "");
				item.setMsg((AppUtility.hasFieldValue(jsonObj, JsonKey.msg.name())) ? jsonObj.getString(JsonKey.msg.name()) : "");
				item.setErrtrace((AppUtility.hasFieldValue(jsonObj, JsonKey.errtrace.name())) ? jsonObj.getString(JsonKey.errtrace.name()) : "");
				// The items value is passed as text, or as "" when hasFieldValue is false, and
				// ItemSelectItem parses it again.
				item.setItems(ItemSelectItem.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.items.name()) ? jsonObj.getString(JsonKey.items.name()) : ""));
				// When any of these three keys is absent, the field becomes "" rather than null,
				// so callers converting it to a number must handle the empty string.
				item.setExecute_time(AppUtility.hasFieldValue(jsonObj, JsonKey.execute_time.name()) ? jsonObj.getString(JsonKey.execute_time.name()) : "");
				item.setSize((AppUtility.hasFieldValue(jsonObj, JsonKey.size.name())) ? jsonObj.getString(JsonKey.size.name()) : "");
				item.setTotal_count(AppUtility.hasFieldValue(jsonObj, JsonKey.total_count.name()) ? jsonObj.getString(JsonKey.total_count.name()) : "");
			}
			catch (JSONException jsone)
			{
				// Text that is not a JSON object fails in the constructor, so item stays null and
				// null is returned after the trace.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsone.getMessage());
			}
		}
		return item;
	}
}
