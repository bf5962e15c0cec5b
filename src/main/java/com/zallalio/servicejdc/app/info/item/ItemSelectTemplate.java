/*
 * Converts a template selection (id, name and date-time text) to and from a single JSON object
 * keyed by the JsonKey names. Writing swallows JSON errors and yields "{}" for a null item.
 * Reading fills absent or null keys with defaults and logs parse failures through TraceUtility at
 * verbose level.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSelectTemplate implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemSelectTemplate.class.getSimpleName();

	/**
	 * A name-value pair for an item in the JSONObject
	 */
	public enum JsonKey {
		/**
		 * Defines the name of key of JSON object in template id
		 */
		template_id,

		/**
		 * Defines the name of key of JSON object in template name
		 */
		template_name,

		/**
		 * Defines the name of key of JSON object in date time
		 */
		template_dt;
	}

	private String template_id;
	private String template_name;
	private String template_dt;

	public static String convItemToString(ItemSelectTemplate item)
	{
		JSONObject jsoObject = new JSONObject();

		try
		{
			if(item != null)
			{
				jsoObject.put(JsonKey.template_id.name(), item.getTemplate_id());
				jsoObject.put(JsonKey.template_name.name(), item.getTemplate_name());
				jsoObject.put(JsonKey.template_dt.name(), item.getTemplate_dt());
			}
		}
		catch(JSONException e) { }

		// Holds the keys added before any failure. A null getter value leaves its key out, since
		// org.json removes a key put with null.
		return jsoObject.toString();
	}

	public static ItemSelectTemplate convStringToItem(String strJsonArray)
	{
		ItemSelectTemplate item = null;

		// Null or zero-length input returns null.
		if(strJsonArray != null && !strJsonArray.equalsIgnoreCase(""))
		{
			try
			{
				// Text that is not a JSON object fails here and null is returned. A failure in a
				// later getString returns the item partly filled.
				JSONObject jsoObject = new JSONObject(strJsonArray);

				item = new ItemSelectTemplate();

				// A missing or null id becomes "-1", while name and date fall back to "", so an
				// absent id reads as "-1" rather than "".
				item.setTemplate_id(jsoObject.has(JsonKey.template_id.name()) && !jsoObject.isNull(JsonKey.template_id.name()) ? jsoObject.getString(JsonKey.template_id.name()) : "-1");
				item.setTemplate_name(jsoObject.has(JsonKey.template_name.name()) && !jsoObject.isNull(JsonKey.template_name.name()) ? jsoObject.getString(JsonKey.template_name.name()) : "");
				item.setTemplate_dt(jsoObject.has(JsonKey.template_dt.name()) && !jsoObject.isNull(JsonKey.template_dt.name()) ? jsoObject.getString(JsonKey.template_dt.name()) : "");
			}
			catch(JSONException e)
			{
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}

		return item;
	}

	public String getTemplate_dt()
	{
		return template_dt;
	}

	public String getTemplate_id()
	{
		return template_id;
	}

	public String getTemplate_name()
	{
		return template_name;
	}

	public void setTemplate_dt(String template_dt)
	{
		this.template_dt = template_dt;
	}

	public void setTemplate_id(String template_id)
	{
		this.template_id = template_id;
	}

	public void setTemplate_name(String template_name)
	{
		this.template_name = template_name;
	}
}
