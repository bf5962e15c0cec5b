/*
 * Holds a modification record made of an extend id, a data type and a modify time string, and
 * converts lists of them to and from a JSON array of objects keyed by the JsonKey names.
 * getItemAppExtendDataAuthModify then finds a record in a list by its extend id and data type.
 */
package com.zallalio.servicejdc.app.info.item_app;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppExtendDataAuthModify implements Serializable {

	private static final String TAG = "ItemAppExtendDataAuthModify";

	private static final long	serialVersionUID = 1L;
	private String sExtend_id;
	private String sData_type;
	private String sModify_dttm;

	public enum JsonKey {
		extend_id, data_type, modify_dttm
	}

	/**
	 * A null list gives an empty array, and a JSONException stops the loop while keeping the
	 * objects already put. A null field makes put drop its key, and convStringToList reads that
	 * back as "".
	 */
	public static JSONArray convListToJSONArray(List<ItemAppExtendDataAuthModify> list) {
		JSONArray jsonArray = new JSONArray();

		if (list != null) {
			try {
				for (int i = 0; i < list.size(); i++) {
					JSONObject jobj = new JSONObject();
					jobj.put(JsonKey.extend_id.name(), list.get(i).getExtend_id());
					jobj.put(JsonKey.data_type.name(), list.get(i).getData_type());
					jobj.put(JsonKey.modify_dttm.name(), list.get(i).getModify_dttm());

					jsonArray.put(jobj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray;
	}

	/**
	 * @param lst     要轉成字串組成Array的物件清單
	 * @return 轉換後的Json字串
	 */
	public static String convListToString(List<ItemAppExtendDataAuthModify> lst) {
		return convListToJSONArray(lst).toString();
	}

	/**
	 * @param listString JSONArray 組成的Json字串
	 */
	public static List<ItemAppExtendDataAuthModify> convStringToList(String listString) {
		List<ItemAppExtendDataAuthModify> items = new ArrayList<>();

		// Never returns null. A missing or JSON-null key becomes ""; an element that is not an
		// object ends parsing, and the items already added are kept.
		if (listString != null && !listString.equalsIgnoreCase("")) {
			try {
				JSONArray jarray = new JSONArray(listString);
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jo = jarray.getJSONObject(i);
					ItemAppExtendDataAuthModify item = new ItemAppExtendDataAuthModify();
					item.setExtend_id((jo.has(JsonKey.extend_id.name()) && !jo.isNull(JsonKey.extend_id.name())) ? jo.getString(JsonKey.extend_id.name()) : "");
					item.setData_type((jo.has(JsonKey.data_type.name()) && !jo.isNull(JsonKey.data_type.name())) ? jo.getString(JsonKey.data_type.name()) : "");
					item.setModify_dttm((jo.has(JsonKey.modify_dttm.name()) && !jo.isNull(JsonKey.modify_dttm.name())) ? jo.getString(JsonKey.modify_dttm.name()) : "");
					items.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return items;
	}

	/**
	 * Scans in order and returns the first item whose extend id and data type both match under
	 * AppUtility.isStringEqualsIgnoreCase, or null when none does. The list must be non-null,
	 * since the for-each dereferences it.
	 */
	public static ItemAppExtendDataAuthModify getItemAppExtendDataAuthModify(List<ItemAppExtendDataAuthModify> list, String extendId, String dataType) {
		for (ItemAppExtendDataAuthModify item : list) {
			if (AppUtility.isStringEqualsIgnoreCase(item.getExtend_id(), extendId) && AppUtility.isStringEqualsIgnoreCase(item.getData_type(), dataType)) {
				return item;
			}
		}
		return null;
	}

	public String getExtend_id() {
		return sExtend_id;
	}

	public String getData_type() {
		return sData_type;
	}

	public String getModify_dttm() {
		return sModify_dttm;
	}

	public void setExtend_id(String extend_id) {
		this.sExtend_id = extend_id;
	}

	public void setData_type(String data_type) {
		this.sData_type = data_type;
	}

	public void setModify_dttm(String modify_dttm) {
		this.sModify_dttm = modify_dttm;
	}
}
