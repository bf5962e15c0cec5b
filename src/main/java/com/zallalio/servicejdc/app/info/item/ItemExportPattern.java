/*
 * Holds one export pattern (an id, a name and a default flag) and builds a list of them from a
 * JSON array string. convStringToList reads each array element as an object and copies three keys
 * into a new instance. A missing or null key becomes an empty string, or "N" for the flag, which
 * matches the field defaults; the getters and setters only read and replace those fields.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemExportPattern implements Serializable {
	private static final long	  serialVersionUID	= 1L;
	private static final String	 TAG				 = ItemExportPattern.class.getSimpleName();
	private String				  ptn_id			  = "";
	private String				  ptn_name			= "";
	private String				  is_default		  = "N";

	public enum JsonKey {
		ptn_id, ptn_name, is_default,
	}

	/**
	 * Returns an empty list for null or empty input. A JSONException stops the loop and is logged
	 * at verbose level; it can come from text that is not an array or an element that is not an
	 * object. The returned list keeps the patterns read before the failure.
	 */
	public static List<ItemExportPattern> convStringToList(String strData) {
		List<ItemExportPattern> lstData = new ArrayList<>();
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONArray jsonArray = new JSONArray(strData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemObj = jsonArray.getJSONObject(i);
					ItemExportPattern item = new ItemExportPattern();
					item.setPtn_id(itemObj.has(JsonKey.ptn_id.name()) && !itemObj.isNull(JsonKey.ptn_id.name()) ? itemObj.getString(JsonKey.ptn_id.name()) : "");
					item.setPtn_name(itemObj.has(JsonKey.ptn_name.name()) && !itemObj.isNull(JsonKey.ptn_name.name()) ? itemObj.getString(JsonKey.ptn_name.name()) : "");
					item.setIs_default(itemObj.has(JsonKey.is_default.name()) && !itemObj.isNull(JsonKey.is_default.name()) ? itemObj.getString(JsonKey.is_default.name())
							: "N");
					lstData.add(item);
				}
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return lstData;
	}

	public String getIs_default() {
		return is_default;
	}

	public String getPtn_id() {
		return ptn_id;
	}

	public String getPtn_name() {
		return ptn_name;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public void setPtn_id(String ptn_id) {
		this.ptn_id = ptn_id;
	}

	public void setPtn_name(String ptn_name) {
		this.ptn_name = ptn_name;
	}

}
