/*
 * Holds one assignment record (user, organization, project, user group and a required flag) and
 * converts it to and from org.json text. Writers copy each getter into a JSONObject under the name
 * of a JsonKey constant, and readers look up the same names, so JsonKey is the one key list both
 * directions share. Parse errors are swallowed or only traced. Callers therefore get null, an
 * empty list or a partly filled result instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAssignList implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Log tag; only convStringToItem traces with it.
	 */
	private static final String TAG = ItemAssignList.class.getSimpleName();

	private String strOrg_name;
	private String strProj_name;
	private String strProj_sn;
	private String strRequired;
	private String strUser_id;
	private String strUser_name;
	/**
	 * The only numeric field. Both parsers store -1 here when user_sn is absent or JSON null,
	 * because an int cannot take the empty-string default the text fields use.
	 */
	private int intUser_sn;

	private String strUsergroup_name;
	private String strUsergroup_sn;

	/**
	 * Builds one JSONObject from the getters, keyed by JsonKey names. org.json drops a key whose
	 * value is null, so unset text fields are left out of the output and read back later as empty
	 * strings rather than null.
	 */
	public static String convItemToString(ItemAssignList itemAssignList) {
		JSONObject obj = new JSONObject();
		// A null item is not an error: the result is the text of an empty object, "{}".
		if (itemAssignList != null) {
			try {
				obj.put(JsonKey.user_sn.name(), itemAssignList.getUser_sn());
				obj.put(JsonKey.user_id.name(), itemAssignList.getUser_id());
				obj.put(JsonKey.user_name.name(), itemAssignList.getUser_name());
				obj.put(JsonKey.org_name.name(), itemAssignList.getOrg_name());
				obj.put(JsonKey.proj_name.name(), itemAssignList.getProj_name());
				obj.put(JsonKey.required.name(), itemAssignList.getRequired());
				obj.put(JsonKey.proj_sn.name(), itemAssignList.getProj_sn());
				obj.put(JsonKey.usergroup_sn.name(), itemAssignList.getUsergroup_sn());
				obj.put(JsonKey.usergroup_name.name(), itemAssignList.getUsergroup_name());

			} catch (JSONException e) {
			}
		}
		return obj.toString();
	}

	/**
	 * Uses the same key set as convItemToString, applied per element in list order; a null list
	 * gives an empty array.
	 */
	public static JSONArray convListToJSONArray(List<ItemAssignList> itemAssignLists) {
		JSONArray p = new JSONArray();

		if (itemAssignLists != null) {
			// The try wraps the whole loop, so a JSONException ends it and the array keeps only
			// the objects added before the failing element.
			try {
				for (int i = 0; i < itemAssignLists.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put(JsonKey.user_sn.name(), itemAssignLists.get(i).getUser_sn());
					obj.put(JsonKey.user_id.name(), itemAssignLists.get(i).getUser_id());
					obj.put(JsonKey.user_name.name(), itemAssignLists.get(i).getUser_name());
					obj.put(JsonKey.org_name.name(), itemAssignLists.get(i).getOrg_name());
					obj.put(JsonKey.proj_name.name(), itemAssignLists.get(i).getProj_name());
					obj.put(JsonKey.required.name(), itemAssignLists.get(i).getRequired());
					obj.put(JsonKey.proj_sn.name(), itemAssignLists.get(i).getProj_sn());
					obj.put(JsonKey.usergroup_sn.name(), itemAssignLists.get(i).getUsergroup_sn());
					obj.put(JsonKey.usergroup_name.name(), itemAssignLists.get(i).getUsergroup_name());
					p.put(obj);
				}
			} catch (JSONException e) {
			}
		}
		return p;
	}

	/**
	 * Text form of convListToJSONArray, so a null or empty list gives "[]".
	 */
	public static String convListToString(List<ItemAssignList> itemAssignLists) {
		JSONArray p = convListToJSONArray(itemAssignLists);

		return p.toString();

	}

	/**
	 * Inverse of convItemToString. Null or empty input returns null, and so does text that is not
	 * a JSON object, because the constructor throws before the item is created.
	 */
	public static ItemAssignList convStringToItem(String strItemAssignList) {
		ItemAssignList itemAssignList = null;
		if (strItemAssignList != null && !strItemAssignList.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(strItemAssignList);
				itemAssignList = new ItemAssignList();
				// Each field uses the same guard: a missing key and an explicit JSON null both
				// fall back to the default (-1 here, empty string below). If a later getter
				// throws, the already-created item is returned with the fields read so far and the
				// remaining ones unset.
				itemAssignList.setUser_sn(obj.has(JsonKey.user_sn.name()) && !obj.isNull(JsonKey.user_sn.name()) ? obj.getInt(JsonKey.user_sn.name()) : -1);
				itemAssignList.setUser_id(obj.has(JsonKey.user_id.name()) && !obj.isNull(JsonKey.user_id.name()) ? obj.getString(JsonKey.user_id.name()) : "");
				itemAssignList.setUser_name(obj.has(JsonKey.user_name.name()) && !obj.isNull(JsonKey.user_name.name()) ? obj.getString(JsonKey.user_name.name()) : "");
				itemAssignList.setOrg_name(obj.has(JsonKey.org_name.name()) && !obj.isNull(JsonKey.org_name.name()) ? obj.getString(JsonKey.org_name.name()) : "");
				itemAssignList.setProj_name(obj.has(JsonKey.proj_name.name()) && !obj.isNull(JsonKey.proj_name.name()) ? obj.getString(JsonKey.proj_name.name()) : "");
				itemAssignList.setRequired(obj.has(JsonKey.required.name()) && !obj.isNull(JsonKey.required.name()) ? obj.getString(JsonKey.required.name()) : "");
				// proj_sn and usergroup_sn are read as strings, unlike user_sn.
				itemAssignList.setProj_sn(obj.has(JsonKey.proj_sn.name()) && !obj.isNull(JsonKey.proj_sn.name()) ? obj.getString(JsonKey.proj_sn.name()) : "");
				itemAssignList.setUsergroup_sn(obj.has(JsonKey.usergroup_sn.name()) && !obj.isNull(JsonKey.usergroup_sn.name()) ? obj.getString(JsonKey.usergroup_sn.name()) : "");
				itemAssignList.setUsergroup_name(obj.has(JsonKey.usergroup_name.name()) && !obj.isNull(JsonKey.usergroup_name.name()) ? obj.getString(JsonKey.usergroup_name.name()) : "");

			} catch (JSONException e) {
				// The failure is only logged at verbose level; the caller sees null or a partial
				// item, never the exception.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return itemAssignList;
	}

	/**
	 * Inverse of convListToString. It always returns a non-null list, which is empty for null or
	 * empty input.
	 */
	public static List<ItemAssignList> convStringToList(String strItemAssignList) {
		List<ItemAssignList> itemAssignLists = new ArrayList<ItemAssignList>();
		if (strItemAssignList != null && !strItemAssignList.equalsIgnoreCase("")) {
			try {
				// Each element must be a JSON object. getJSONObject throws otherwise, which ends
				// parsing through the silent catch below.
				JSONArray JA = new JSONArray(strItemAssignList);

				for (int i = 0; i < JA.length(); i++) {
					JSONObject obj = JA.getJSONObject(i);
					ItemAssignList itemAssignList = new ItemAssignList();
					itemAssignList.setUser_sn(obj.has(JsonKey.user_sn.name()) && !obj.isNull(JsonKey.user_sn.name()) ? obj.getInt(JsonKey.user_sn.name()) : -1);
					itemAssignList.setUser_id(obj.has(JsonKey.user_id.name()) && !obj.isNull(JsonKey.user_id.name()) ? obj.getString(JsonKey.user_id.name()) : "");
					itemAssignList.setUser_name(obj.has(JsonKey.user_name.name()) && !obj.isNull(JsonKey.user_name.name()) ? obj.getString(JsonKey.user_name.name()) : "");
					itemAssignList.setOrg_name(obj.has(JsonKey.org_name.name()) && !obj.isNull(JsonKey.org_name.name()) ? obj.getString(JsonKey.org_name.name()) : "");
					itemAssignList.setProj_name(obj.has(JsonKey.proj_name.name()) && !obj.isNull(JsonKey.proj_name.name()) ? obj.getString(JsonKey.proj_name.name()) : "");
					itemAssignList.setRequired(obj.has(JsonKey.required.name()) && !obj.isNull(JsonKey.required.name()) ? obj.getString(JsonKey.required.name()) : "");
					itemAssignList.setProj_sn(obj.has(JsonKey.proj_sn.name()) && !obj.isNull(JsonKey.proj_sn.name()) ? obj.getString(JsonKey.proj_sn.name()) : "");
					itemAssignList.setUsergroup_sn(obj.has(JsonKey.usergroup_sn.name()) && !obj.isNull(JsonKey.usergroup_sn.name()) ? obj.getString(JsonKey.usergroup_sn.name()) : "");
					itemAssignList.setUsergroup_name(obj.has(JsonKey.usergroup_name.name()) && !obj.isNull(JsonKey.usergroup_name.name()) ? obj.getString(JsonKey.usergroup_name.name()) : "");
					// Items are appended as each one finishes, so after an error the list holds
					// every element parsed before it. For example, a three-element array whose
					// second element is a number yields one item.
					itemAssignLists.add(itemAssignList);
				}
			} catch (JSONException e) {

			}
		}
		return itemAssignLists;
	}

	/**
	 * The department name is an alias for org_name; both getters read the same field.
	 */
	public String getDept_name() {
		return getOrg_name();
	}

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

	public int getUser_sn() {
		return intUser_sn;
	}

	public String getUsergroup_name() {
		return strUsergroup_name;
	}

	public String getUsergroup_sn() {
		return strUsergroup_sn;
	}

	/**
	 * Writes org_name, so setting either name overwrites the other.
	 */
	public void setDept_name(String dept_name) {
		setOrg_name(dept_name);
	}

	public void setOrg_name(String org_name) {
		strOrg_name = org_name;
	}

	public void setProj_name(String proj_name) {
		strProj_name = proj_name;
	}

	public void setProj_sn(String proj_sn) {
		strProj_sn = proj_sn;
	}

	public void setRequired(String required) {
		strRequired = required;
	}

	public void setUser_id(String user_id) {
		strUser_id = user_id;
	}

	public void setUser_name(String user_name) {
		strUser_name = user_name;
	}

	public void setUser_sn(int user_sn) {
		intUser_sn = user_sn;
	}

	public void setUsergroup_name(String usergroup_name) {
		strUsergroup_name = usergroup_name;
	}

	public void setUsergroup_sn(String usergroup_sn) {
		strUsergroup_sn = usergroup_sn;
	}

	/**
	 * Constant names double as JSON keys through name(), so renaming one changes the text format
	 * read and written above.
	 */
	public enum JsonKey {
		user_sn, user_id, user_name, org_name, proj_name, required, proj_sn, usergroup_sn, usergroup_name
	}
}
