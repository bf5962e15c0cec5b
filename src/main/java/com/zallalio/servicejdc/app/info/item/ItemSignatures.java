/*
 * Converts signature records (id, user, date-time text, type and node name) to and from org.json
 * objects, arrays and their text. The write methods build JSONObjects with the JsonKey names and
 * ignore JSON errors. The read methods start each item fresh and replace absent or null keys with
 * BPM_SIGNATURE_ID_DEF for the id and "" for the strings. Single-item parse errors are logged
 * through TraceUtility, while list parse errors are dropped silently.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSignatures implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemSignatures.class.getSimpleName();

	/**
	 * Serves both as the field's initial value and as the fallback when bpm_signature_id is
	 * missing or null, so an unset id reads as -1 in either case.
	 */
	private static final int BPM_SIGNATURE_ID_DEF = -1;

	/**
	 * A name-value pair for an item in the JSONObject
	 */
	public enum JsonKey {
		// Name of JSON object key "bpm_signature_id"
		bpm_signature_id,

		// Name of JSON object key "user"
		user,

		// Name of JSON object key "dttm"
		dttm,

		// Name of JSON object key "type"
		type,

		// Name of JSON object key "completed_node_name"
		completed_node_name;
	}

	/**
	 * Fields start at the same defaults the reader applies, so a new item and one parsed from "{}"
	 * match field by field.
	 */
	private int intBpm_signature_id = BPM_SIGNATURE_ID_DEF;
	private String strUser = "";
	private String strDttm = "";
	private String strType = "";
	private String strCompleted_node_name = "";

	/**
	 * Returns the JSONObject that convItemToString renders; a null item yields an empty object.
	 */
	public static JSONObject convItemToJSONObject(ItemSignatures item)
	{
		JSONObject jsoObject = new JSONObject();

		try
		{
			if(item != null)
			{
				jsoObject.put(JsonKey.bpm_signature_id.name(), item.getBpm_signature_id());
				jsoObject.put(JsonKey.user.name(), item.getUser());
				jsoObject.put(JsonKey.dttm.name(), item.getDttm());
				jsoObject.put(JsonKey.type.name(), item.getType());
				// Because the string fields start as "", every key is written unless a setter
				// stored null, in which case org.json removes that key.
				jsoObject.put(JsonKey.completed_node_name.name(), item.getCompleted_node_name());
			}
		}
		catch(JSONException e) { }

		return jsoObject;
	}

	public static String convItemToString(ItemSignatures item)
	{
		JSONObject jsoObject = convItemToJSONObject(item);

		return jsoObject.toString();
	}

	/**
	 * Builds each element inline with the same five keys as convItemToJSONObject. A null list
	 * yields an empty array, and a null element throws NullPointerException, which is not caught.
	 */
	public static JSONArray convListToJSONArray(List<ItemSignatures> lstItem)
	{
		JSONArray jsaArray = new JSONArray();

		try
		{
			if(lstItem != null)
			{
				for(int i = 0; i < lstItem.size(); i++)
				{
					JSONObject jsoObject = new JSONObject();

					jsoObject.put(JsonKey.bpm_signature_id.name(), lstItem.get(i).getBpm_signature_id());
					jsoObject.put(JsonKey.user.name(), lstItem.get(i).getUser());
					jsoObject.put(JsonKey.dttm.name(), lstItem.get(i).getDttm());
					jsoObject.put(JsonKey.type.name(), lstItem.get(i).getType());
					jsoObject.put(JsonKey.completed_node_name.name(), lstItem.get(i).getCompleted_node_name());

					jsaArray.put(jsoObject);
				}
			}
		}
		catch(JSONException e) { }

		return jsaArray;
	}

	public static String convListToString(List<ItemSignatures> lstItem)
	{
		JSONArray jsaArray = convListToJSONArray(lstItem);

		return jsaArray.toString();
	}

	public static ItemSignatures convStringToItem(String strJsonArray)
	{
		ItemSignatures item = null;

		if(strJsonArray != null && !strJsonArray.equalsIgnoreCase(""))
		{
			try
			{
				JSONObject jsoObject = new JSONObject(strJsonArray);

				item = new ItemSignatures();

				// A non-numeric id makes getInt throw before any setter runs, so the catch logs
				// the error and the item is returned with every field at its initial default.
				item.setBpm_signature_id(jsoObject.has(JsonKey.bpm_signature_id.name()) && !jsoObject.isNull(JsonKey.bpm_signature_id.name()) ? jsoObject.getInt(JsonKey.bpm_signature_id.name()) : BPM_SIGNATURE_ID_DEF);
				item.setUser(jsoObject.has(JsonKey.user.name()) && !jsoObject.isNull(JsonKey.user.name()) ? jsoObject.getString(JsonKey.user.name()) : "");
				item.setDttm(jsoObject.has(JsonKey.dttm.name()) && !jsoObject.isNull(JsonKey.dttm.name()) ? jsoObject.getString(JsonKey.dttm.name()) : "");
				item.setType(jsoObject.has(JsonKey.type.name()) && !jsoObject.isNull(JsonKey.type.name()) ? jsoObject.getString(JsonKey.type.name()) : "");
				item.setCompleted_node_name(jsoObject.has(JsonKey.completed_node_name.name()) && !jsoObject.isNull(JsonKey.completed_node_name.name()) ? jsoObject.getString(JsonKey.completed_node_name.name()) : "");
			}
			catch(JSONException e)
			{
				// Logs the message only at verbose level. The result is null if the text was not a
				// JSON object, and otherwise the partly filled item.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}

		return item;
	}

	public static List<ItemSignatures> convStringToList(String strJsonArray)
	{
		List<ItemSignatures> lstItem = new ArrayList<ItemSignatures>();
		ItemSignatures item;

		if(strJsonArray != null && !strJsonArray.equalsIgnoreCase(""))
		{
			try
			{
				JSONArray jsaArray = new JSONArray(strJsonArray);

				// The first bad element ends the loop and its exception is swallowed, while items
				// already added remain. For example, [{}, 5] yields one item with default fields.
				for(int i = 0; i < jsaArray.length(); i++)
				{
					JSONObject jsoObject = jsaArray.getJSONObject(i);
					item = new ItemSignatures();

					item.setBpm_signature_id(jsoObject.has(JsonKey.bpm_signature_id.name()) && !jsoObject.isNull(JsonKey.bpm_signature_id.name()) ? jsoObject.getInt(JsonKey.bpm_signature_id.name()) : BPM_SIGNATURE_ID_DEF);
					item.setUser(jsoObject.has(JsonKey.user.name()) && !jsoObject.isNull(JsonKey.user.name()) ? jsoObject.getString(JsonKey.user.name()) : "");
					item.setDttm(jsoObject.has(JsonKey.dttm.name()) && !jsoObject.isNull(JsonKey.dttm.name()) ? jsoObject.getString(JsonKey.dttm.name()) : "");
					item.setType(jsoObject.has(JsonKey.type.name()) && !jsoObject.isNull(JsonKey.type.name()) ? jsoObject.getString(JsonKey.type.name()) : "");
					item.setCompleted_node_name(jsoObject.has(JsonKey.completed_node_name.name()) && !jsoObject.isNull(JsonKey.completed_node_name.name()) ? jsoObject.getString(JsonKey.completed_node_name.name()) : "");

					lstItem.add(item);
				}
			}
			catch(JSONException e) { }
		}

		return lstItem;
	}

	public int getBpm_signature_id() {
		return intBpm_signature_id;
	}

	public String getCompleted_node_name() {
		return strCompleted_node_name;
	}

	public String getDttm() {
		return strDttm;
	}

	public String getType() {
		return strType;
	}

	public String getUser() {
		return strUser;
	}

	public void setBpm_signature_id(int bpm_signature_id) {
		this.intBpm_signature_id = bpm_signature_id;
	}

	public void setCompleted_node_name(String completed_node_name) {
		this.strCompleted_node_name = completed_node_name;
	}

	public void setDttm(String dttm) {
		this.strDttm = dttm;
	}

	public void setType(String type) {
		this.strType = type;
	}

	public void setUser(String user) {
		this.strUser = user;
	}
}
