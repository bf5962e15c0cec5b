/*
 * Holds one assignee entry (user serial and name, department, can_reportback, can_close, is_lock
 * and an isExpand flag) and converts it to and from org.json text, using the JsonKey constant
 * names as keys. Full serialization writes all seven keys, while convListToSendJSONArray_ForAddJob
 * writes only user_sn, can_reportback and can_close. getNameHaveDept edits user names in place to
 * append the department in parentheses. Parse problems are swallowed or traced, so callers receive
 * null, an empty list or partial data rather than an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAssignTo implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemAssignTo.class.getSimpleName();
	private String can_close;
	private String is_lock;
	/**
	 * The only boolean field. It starts false, and both parsers also use false when the key is
	 * missing or JSON null.
	 */
	private boolean isExpand = false;
	private String strCan_reportback;
	private String strDept_name;
	private String strUser_name;
	/**
	 * Kept as a string here, unlike the int user serial in ItemAssignList.
	 */
	private String strUser_sn;

	/**
	 * A null item gives "{}". org.json put drops keys whose string value is null, while isExpand
	 * is always written because it is a primitive boolean.
	 */
	public static String convItemToString(ItemAssignTo itemAssignTo) {
		JSONObject obj = new JSONObject();
		if (itemAssignTo != null) {
			try {
				obj.put(JsonKey.user_sn.name(), itemAssignTo.getUser_sn());
				obj.put(JsonKey.user_name.name(), itemAssignTo.getUser_name());
				obj.put(JsonKey.dept_name.name(), itemAssignTo.getDept_name());
				obj.put(JsonKey.can_reportback.name(), itemAssignTo.getCan_reportback());
				obj.put(JsonKey.can_close.name(), itemAssignTo.getCan_close());
				obj.put(JsonKey.is_lock.name(), itemAssignTo.getIs_lock());
				obj.put(JsonKey.isExpand.name(), itemAssignTo.getIsExpand());
			} catch (JSONException e) {
			}
		}
		return obj.toString();
	}

	/**
	 * The loop sits inside one try, so an exception stops at the failing element and the array
	 * keeps the earlier objects.
	 */
	public static JSONArray convListToJSONArray(List<ItemAssignTo> itemAssignToes) {
		JSONArray p = new JSONArray();

		if (itemAssignToes != null) {
			try {
				for (int i = 0; i < itemAssignToes.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put(JsonKey.user_sn.name(), itemAssignToes.get(i).getUser_sn());
					obj.put(JsonKey.user_name.name(), itemAssignToes.get(i).getUser_name());
					obj.put(JsonKey.dept_name.name(), itemAssignToes.get(i).getDept_name());
					obj.put(JsonKey.can_reportback.name(), itemAssignToes.get(i).getCan_reportback());
					obj.put(JsonKey.can_close.name(), itemAssignToes.get(i).getCan_close());
					obj.put(JsonKey.is_lock.name(), itemAssignToes.get(i).getIs_lock());
					obj.put(JsonKey.isExpand.name(), itemAssignToes.get(i).getIsExpand());
					p.put(obj);
				}
			} catch (JSONException e) {
			}
		}
		return p;
	}

	/**
	 * Reduced form that writes only user_sn, can_reportback and can_close per element; name,
	 * department, lock and expand state are left out. Null lists and partial failures behave as in
	 * convListToJSONArray.
	 */
	public static JSONArray convListToSendJSONArray_ForAddJob(List<ItemAssignTo> itemAssignToes) {
		JSONArray p = new JSONArray();

		if (itemAssignToes != null) {
			try {
				for (int i = 0; i < itemAssignToes.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put(JsonKey.user_sn.name(), itemAssignToes.get(i).getUser_sn());
					obj.put(JsonKey.can_reportback.name(), itemAssignToes.get(i).getCan_reportback());
					obj.put(JsonKey.can_close.name(), itemAssignToes.get(i).getCan_close());
					p.put(obj);
				}
			} catch (JSONException e) {
			}
		}
		return p;
	}

	public static String convListToString(List<ItemAssignTo> itemAssignToes) {
		JSONArray p = convListToJSONArray(itemAssignToes);

		return p.toString();

	}

	/**
	 * Null or empty text returns null, and text that is not a JSON object also returns null
	 * because the constructor throws first. If a later getter fails, the item is returned with the
	 * fields read so far.
	 */
	public static ItemAssignTo convStringToItem(String strItemAssignTo) {
		ItemAssignTo itemAssignTo = null;
		if (strItemAssignTo != null && !strItemAssignTo.equalsIgnoreCase("")) {
			try {
				JSONObject obj = new JSONObject(strItemAssignTo);
				itemAssignTo = new ItemAssignTo();
				itemAssignTo.setUser_sn(obj.has(JsonKey.user_sn.name()) && !obj.isNull(JsonKey.user_sn.name()) ? obj.getString(JsonKey.user_sn.name()) : "");
				itemAssignTo.setUser_name(obj.has(JsonKey.user_name.name()) && !obj.isNull(JsonKey.user_name.name()) ? obj.getString(JsonKey.user_name.name()) : "");
				itemAssignTo.setDept_name(obj.has(JsonKey.dept_name.name()) && !obj.isNull(JsonKey.dept_name.name()) ? obj.getString(JsonKey.dept_name.name()) : "");
				itemAssignTo.setCan_reportback(obj.has(JsonKey.can_reportback.name()) && !obj.isNull(JsonKey.can_reportback.name()) ? obj.getString(JsonKey.can_reportback.name()) : "");
				itemAssignTo.setCan_close(obj.has(JsonKey.can_close.name()) && !obj.isNull(JsonKey.can_close.name()) ? obj.getString(JsonKey.can_close.name()) : "");
				itemAssignTo.setIs_lock(obj.has(JsonKey.is_lock.name()) && !obj.isNull(JsonKey.is_lock.name()) ? obj.getString(JsonKey.is_lock.name()) : "");
				// isExpand falls back to false rather than an empty string because it is a
				// boolean.
				itemAssignTo.setIsExpand(obj.has(JsonKey.isExpand.name()) && !obj.isNull(JsonKey.isExpand.name()) ? obj.getBoolean(JsonKey.isExpand.name()) : false);
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return itemAssignTo;
	}

	/**
	 * Always returns a non-null list; after a parse error it holds the elements completed before
	 * the error.
	 */
	public static List<ItemAssignTo> convStringToList(String strItemAssignTo) {
		List<ItemAssignTo> itemAssignToes = new ArrayList<ItemAssignTo>();
		if (strItemAssignTo != null && !strItemAssignTo.equalsIgnoreCase("")) {
			try {
				JSONArray JA = new JSONArray(strItemAssignTo);
				for (int i = 0; i < JA.length(); i++) {
					JSONObject obj = JA.getJSONObject(i);
					ItemAssignTo itemAssignTo = new ItemAssignTo();

					itemAssignTo.setUser_sn(obj.has(JsonKey.user_sn.name()) && !obj.isNull(JsonKey.user_sn.name()) ? obj.getString(JsonKey.user_sn.name()) : "");
					itemAssignTo.setUser_name(obj.has(JsonKey.user_name.name()) && !obj.isNull(JsonKey.user_name.name()) ? obj.getString(JsonKey.user_name.name()) : "");
					itemAssignTo.setDept_name(obj.has(JsonKey.dept_name.name()) && !obj.isNull(JsonKey.dept_name.name()) ? obj.getString(JsonKey.dept_name.name()) : "");
					itemAssignTo.setCan_reportback(obj.has(JsonKey.can_reportback.name()) && !obj.isNull(JsonKey.can_reportback.name()) ? obj.getString(JsonKey.can_reportback.name()) : "");
					itemAssignTo.setCan_close(obj.has(JsonKey.can_close.name()) && !obj.isNull(JsonKey.can_close.name()) ? obj.getString(JsonKey.can_close.name()) : "");
					itemAssignTo.setIs_lock(obj.has(JsonKey.is_lock.name()) && !obj.isNull(JsonKey.is_lock.name()) ? obj.getString(JsonKey.is_lock.name()) : "");
					itemAssignTo.setIsExpand(obj.has(JsonKey.isExpand.name()) && !obj.isNull(JsonKey.isExpand.name()) ? obj.getBoolean(JsonKey.isExpand.name()) : false);

					itemAssignToes.add(itemAssignTo);
				}
			} catch (JSONException e) {
			}
		}
		return itemAssignToes;
	}

	/**
	 * Appends "(dept)" to each user name unless the department is empty or the name already ends
	 * with that suffix, so repeated calls do not stack it. For example, name "user1" with
	 * department "Ops" becomes "user1(Ops)", and a second call sees the suffix and leaves it
	 * alone. The returned list is new but holds the same objects, so the caller's items change
	 * too.
	 */
	public static List<ItemAssignTo> getNameHaveDept(List<ItemAssignTo> itemAssignTos) {
		List<ItemAssignTo> assignTos = new ArrayList<>();
		if (itemAssignTos != null) {
			for (int i = 0; i < itemAssignTos.size(); i++) {
				ItemAssignTo assignTo = itemAssignTos.get(i);
				String userDept = "(" + assignTo.getDept_name() + ")";
				// getUser_name() is dereferenced, so each item needs a non-null user name. The
				// endsWith test runs before the department emptiness check.
				if (!itemAssignTos.get(i).getUser_name().endsWith(userDept) && !AppUtility.isEmptyString(assignTo.getDept_name())) {
					assignTo.setUser_name(itemAssignTos.get(i).getUser_name() + userDept);
				}
				// Every item is added whether or not its name changed, so the result keeps the
				// input's size and order.
				assignTos.add(assignTo);
			}
		}
		return assignTos;
	}

	public String getCan_close() {
		return can_close;
	}

	public String getCan_reportback() {
		return strCan_reportback;
	}

	public String getDept_name() {
		return strDept_name;
	}

	public boolean getIsExpand() {
		return isExpand;
	}

	public String getIs_lock() {
		return is_lock;
	}

	public String getUser_name() {
		return strUser_name;
	}

	public String getUser_sn() {
		return strUser_sn;
	}

	public void setCan_close(String can_close) {
		this.can_close = can_close;
	}

	public void setCan_reportback(String can_reportback) {
		strCan_reportback = can_reportback;
	}

	public void setDept_name(String dept_name) {
		strDept_name = dept_name;
	}

	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public void setIs_lock(String is_lock) {
		this.is_lock = is_lock;
	}

	public void setUser_name(String user_name) {
		strUser_name = user_name;
	}

	public void setUser_sn(String user_sn) {
		strUser_sn = user_sn;
	}

	/**
	 * Constant names are the JSON keys via name(); isExpand keeps its camel-case spelling in the
	 * JSON text.
	 */
	public enum JsonKey {
		user_sn, user_name, dept_name, can_reportback, can_close, is_lock, isExpand
	}
}
