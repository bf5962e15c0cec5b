/*
 * Converts assignment-user records between Java objects and JSON text built with org.json, either
 * one object at a time or as an array. Writers put the nine fields under the names of the JsonKey
 * constants, and readers look up the same names, so that enum is the single schema both directions
 * depend on. Readers store every field as a string and use an empty string for a key that is
 * missing or JSON null. Only convStringToItem traces a parse error; the other converters return
 * whatever they built before a JSONException.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAssignUser implements Serializable {

	/**
	 * Explicit Java serialization version for instances of this class.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Log tag used when convStringToItem reports a parse failure.
     */
    private static final String TAG = ItemAssignUser.class.getSimpleName();

	/**
	 * Each constant's name() is the literal JSON key, so renaming a constant changes the format
	 * that every converter here reads and writes.
	 */
	public enum JsonKey {
		user_sn,
		user_id,
		user_name,
		org_name,
		proj_name,
		required,
		proj_sn,
		usergroup_sn,
		usergroup_name
	}

	/**
	 * Serializes one item to a JSON object string. A null item yields "{}" rather than null.
	 * Because org.json's put removes the key when the value is null, an unset field is left out of
	 * the output instead of being written as null.
	 */
	public static String convItemToString(ItemAssignUser item){

		JSONObject jsObjTmp = new JSONObject();
		try {
			if (null!=item) {

				jsObjTmp.put(JsonKey.user_sn.name(), item.getUser_sn());
				jsObjTmp.put(JsonKey.user_id.name(), item.getUser_id());
				jsObjTmp.put(JsonKey.user_name.name(), item.getUser_name());
				jsObjTmp.put(JsonKey.org_name.name(), item.getOrg_name());
				jsObjTmp.put(JsonKey.proj_name.name(), item.getProj_name());
				jsObjTmp.put(JsonKey.required.name(), item.getRequired());
				jsObjTmp.put(JsonKey.proj_sn.name(), item.getProj_sn());
				jsObjTmp.put(JsonKey.usergroup_sn.name(), item.getUsergroup_sn());
				jsObjTmp.put(JsonKey.usergroup_name.name(), item.getUsergroup_name());

			}

		} catch (JSONException e) {


		}
		return jsObjTmp.toString();

	}

	/**
	 * Builds one JSON object per list entry, in list order, with the same nine keys as
	 * convItemToString. A null list gives an empty array. Elements must be non-null, because only
	 * JSONException is caught here.
	 */
	public static JSONArray convListToJSONArray(List<ItemAssignUser> listItem){

		JSONArray jsonArray = new JSONArray();
		JSONObject jsObjTmp;
		try
		{
			if(null!=listItem)
			{
				for(int i=0; i<listItem.size(); i++)
				{
					jsObjTmp = new JSONObject();

					jsObjTmp.put(JsonKey.user_sn.name(), 			listItem.get(i).getUser_sn());
					jsObjTmp.put(JsonKey.user_id.name(), 			listItem.get(i).getUser_id());
					jsObjTmp.put(JsonKey.user_name.name(), 			listItem.get(i).getUser_name());
					jsObjTmp.put(JsonKey.org_name.name(), 			listItem.get(i).getOrg_name());
					jsObjTmp.put(JsonKey.proj_name.name(), 			listItem.get(i).getProj_name());
					jsObjTmp.put(JsonKey.required.name(), 			listItem.get(i).getRequired());
					jsObjTmp.put(JsonKey.proj_sn.name(), 			listItem.get(i).getProj_sn());
					jsObjTmp.put(JsonKey.usergroup_sn.name(), 		listItem.get(i).getUsergroup_sn());
					jsObjTmp.put(JsonKey.usergroup_name.name(), 	listItem.get(i).getUsergroup_name());

					jsonArray.put(jsObjTmp);

				}
			}

		} catch (JSONException e) {


		}

		return jsonArray;
	}

	/**
	 * String form of convListToJSONArray, so a null or empty list gives "[]".
	 */
	public static String convListToString(List<ItemAssignUser> listItem){

		JSONArray jsonArray = convListToJSONArray(listItem);
		return jsonArray.toString();
	}

	/**
	 * Parses a single JSON object string. It returns null for null or empty input, and also when
	 * the text is not a valid object, because the item is created only after the JSONObject
	 * constructor succeeds. Example: {"user_sn":"7","required":null} gives user_sn "7" and "" for
	 * required and for the seven absent keys.
	 */
	public static ItemAssignUser convStringToItem(String jsArrItem){

		ItemAssignUser assignTmp = null;
		try {


			if (null!=jsArrItem && !jsArrItem.equalsIgnoreCase("")) {
				JSONObject jobj = new JSONObject(jsArrItem);
				assignTmp = new ItemAssignUser();

				// The has/isNull test keeps both absent keys and explicit JSON nulls away from
				// getString and maps them to "".
				assignTmp.setUser_sn(jobj.has(JsonKey.user_sn.name()) && !jobj.isNull(JsonKey.user_sn.name()) ? jobj.getString(JsonKey.user_sn.name()) : "");
				assignTmp.setUser_id(jobj.has(JsonKey.user_id.name()) && !jobj.isNull(JsonKey.user_id.name()) ? jobj.getString(JsonKey.user_id.name()) : "");
				assignTmp.setUser_name(jobj.has(JsonKey.user_name.name()) && !jobj.isNull(JsonKey.user_name.name()) ? jobj.getString(JsonKey.user_name.name()) : "");
				assignTmp.setOrg_name(jobj.has(JsonKey.org_name.name()) && !jobj.isNull(JsonKey.org_name.name()) ? jobj.getString(JsonKey.org_name.name()) : "");
				assignTmp.setProj_name(jobj.has(JsonKey.proj_name.name()) && !jobj.isNull(JsonKey.proj_name.name()) ? jobj.getString(JsonKey.proj_name.name()) : "");
				assignTmp.setRequired(jobj.has(JsonKey.required.name()) && !jobj.isNull(JsonKey.required.name()) ? jobj.getString(JsonKey.required.name()) : "");
				assignTmp.setProj_sn(jobj.has(JsonKey.proj_sn.name()) && !jobj.isNull(JsonKey.proj_sn.name()) ? jobj.getString(JsonKey.proj_sn.name()) : "");
				assignTmp.setUsergroup_sn(jobj.has(JsonKey.usergroup_sn.name()) && !jobj.isNull(JsonKey.usergroup_sn.name()) ? jobj.getString(JsonKey.usergroup_sn.name()) : "");
				assignTmp.setUsergroup_name(jobj.has(JsonKey.usergroup_name.name()) && !jobj.isNull(JsonKey.usergroup_name.name()) ? jobj.getString(JsonKey.usergroup_name.name()) : "");

			}
		} catch (JSONException e) {
			// Only the message is traced. The caller gets null when the text itself could not be
			// parsed.
			TraceUtility.traceData( TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+ e.getMessage());
		}
		return 	assignTmp;
	}

	/**
	 * Parses a JSON array string into a new list and never returns null. Null or empty input gives
	 * an empty list. Each element must be a JSON object; if one is not, getJSONObject throws, the
	 * loop stops, and the items read before it are still returned with no trace.
	 */
	public static List<ItemAssignUser> convStringToList(String jsArrItem){


		List<ItemAssignUser> listTmp = new ArrayList<ItemAssignUser>();

		ItemAssignUser assignTmp;
		try {


			if (null!=jsArrItem && !jsArrItem.equalsIgnoreCase("")) {
				JSONArray jsonArray = new JSONArray(jsArrItem);
				JSONObject jobj;

				for (int i = 0; i < jsonArray.length(); i++) {

					jobj = jsonArray.getJSONObject(i);
					assignTmp = new ItemAssignUser();

					// Uses the same missing-or-null-to-"" rule as convStringToItem. An object with
					// none of the keys still adds an item whose fields are all empty strings.
					assignTmp.setUser_sn(jobj.has(JsonKey.user_sn.name()) && !jobj.isNull(JsonKey.user_sn.name()) ? jobj.getString(JsonKey.user_sn.name()) : "");
					assignTmp.setUser_id(jobj.has(JsonKey.user_id.name()) && !jobj.isNull(JsonKey.user_id.name()) ? jobj.getString(JsonKey.user_id.name()) : "");
					assignTmp.setUser_name(jobj.has(JsonKey.user_name.name()) && !jobj.isNull(JsonKey.user_name.name()) ? jobj.getString(JsonKey.user_name.name()) : "");
					assignTmp.setOrg_name(jobj.has(JsonKey.org_name.name()) && !jobj.isNull(JsonKey.org_name.name()) ? jobj.getString(JsonKey.org_name.name()) : "");
					assignTmp.setProj_name(jobj.has(JsonKey.proj_name.name()) && !jobj.isNull(JsonKey.proj_name.name()) ? jobj.getString(JsonKey.proj_name.name()) : "");
					assignTmp.setRequired(jobj.has(JsonKey.required.name()) && !jobj.isNull(JsonKey.required.name()) ? jobj.getString(JsonKey.required.name()) : "");
					assignTmp.setProj_sn(jobj.has(JsonKey.proj_sn.name()) && !jobj.isNull(JsonKey.proj_sn.name()) ? jobj.getString(JsonKey.proj_sn.name()) : "");
					assignTmp.setUsergroup_sn(jobj.has(JsonKey.usergroup_sn.name()) && !jobj.isNull(JsonKey.usergroup_sn.name()) ? jobj.getString(JsonKey.usergroup_sn.name()) : "");
					assignTmp.setUsergroup_name(jobj.has(JsonKey.usergroup_name.name()) && !jobj.isNull(JsonKey.usergroup_name.name()) ? jobj.getString(JsonKey.usergroup_name.name()) : "");

					listTmp.add(assignTmp);
				}
			}
		} catch (JSONException e) {
		}
		return 	listTmp;
	}

	/**
	 * These fields stay null until set. Only the string readers guarantee non-null values.
	 */
	private String strUser_sn;
	private String strUser_id;
	private String strUser_name;
	private String strOrg_name;
	private String strProj_name;
	private String strRequired;
	private String strProj_sn;
	private String strUsergroup_sn;
	private String strUsergroup_name;

	public String getOrg_name() {
		return strOrg_name;
	}
	public String getProj_name() {
		return strProj_name;
	}
	public String getProj_sn() {
		return strProj_sn;
	}
	public String getRequired() {
		return strRequired;
	}
	public String getUser_id() {
		return strUser_id;
	}
	public String getUser_name() {
		return strUser_name;
	}
	public String getUser_sn() {
		return strUser_sn;
	}
	public String getUsergroup_name() {
		return strUsergroup_name;
	}
	public String getUsergroup_sn() {
		return strUsergroup_sn;
	}
	public void setOrg_name(String strOrg_name) {
		this.strOrg_name = strOrg_name;
	}
	public void setProj_name(String strProj_name) {
		this.strProj_name = strProj_name;
	}
	public void setProj_sn(String strProj_sn) {
		this.strProj_sn = strProj_sn;
	}
	public void setRequired(String strRequired) {
		this.strRequired = strRequired;
	}
	public void setUser_id(String strUser_id) {
		this.strUser_id = strUser_id;
	}
	public void setUser_name(String strUser_name) {
		this.strUser_name = strUser_name;
	}
	public void setUser_sn(String strUser_sn) {
		this.strUser_sn = strUser_sn;
	}
	public void setUsergroup_name(String strUsergroup_name) {
		this.strUsergroup_name = strUsergroup_name;
	}
	public void setUsergroup_sn(String strUsergroup_sn) {
		this.strUsergroup_sn = strUsergroup_sn;
	}
}
