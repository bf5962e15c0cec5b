/*
 * Holds a template with an id, a name and a list of ItemTemplateObject entries, and converts it to
 * and from a JSON object string. convItemToString writes the id and name directly and hands the
 * list to ItemTemplateObject.convListToJSONArray. convStringToItem reads them back and passes the
 * template_info value as text to ItemTemplateObject.convStringToList.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemForceTemplate implements Serializable {
	private static final long	 serialVersionUID	= 1L;
	private static final String   TAG				   = ItemForceTemplate.class.getSimpleName();
	private String				 template_id;
	private String				 template_name;
	private List<ItemTemplateObject> lstTemplate_info;

	public enum JsonKey {
		template_id, template_name, template_info,
	}

	/**
	 * Null input gives "{}". A null id or name is left out of the output, since org.json drops
	 * keys put with null.
	 */
	public static String convItemToString(ItemForceTemplate itemData) {
		JSONObject jsonObj = new JSONObject();
		if (itemData != null) {
			try {
				jsonObj.put(JsonKey.template_id.name(), itemData.getTemplate_id());
				jsonObj.put(JsonKey.template_name.name(), itemData.getTemplate_name());
				jsonObj.put(JsonKey.template_info.name(), ItemTemplateObject.convListToJSONArray(itemData.getTemplate_info()));
			} catch (JSONException e) {
			}
		}
		return jsonObj.toString();
	}

	/**
	 * A missing or null template_id becomes "-1" and a missing or null name becomes an empty
	 * string, while a missing template_info passes an empty string on. Null, empty or unparsable
	 * text returns null after a verbose log. An error after parsing returns the item with the
	 * fields not yet set still null.
	 */
	public static ItemForceTemplate convStringToItem(String strData) {
		ItemForceTemplate item = null;
		if (strData != null && !strData.equalsIgnoreCase("")) {
			try {
				JSONObject itemObj = new JSONObject(strData);
				item = new ItemForceTemplate();
				item.setTemplate_id(itemObj.has(JsonKey.template_id.name()) && !itemObj.isNull(JsonKey.template_id.name()) ? itemObj.getString(JsonKey.template_id.name()) : "-1");
				item.setTemplate_name(
						itemObj.has(JsonKey.template_name.name()) && !itemObj.isNull(JsonKey.template_name.name()) ? itemObj.getString(JsonKey.template_name.name()) : "");
				item.setTemplate_info(ItemTemplateObject
						.convStringToList(itemObj.has(JsonKey.template_info.name()) && !itemObj.isNull(JsonKey.template_info.name()) ? itemObj.getString(JsonKey.template_info.name()) : ""));
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return item;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public List<ItemTemplateObject> getTemplate_info() {
		return lstTemplate_info;
	}

	public String getTemplate_name() {
		return template_name;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

	public void setTemplate_info(List<ItemTemplateObject> template_info) {
		this.lstTemplate_info = template_info;
	}

	public void setTemplate_name(String template_name) {
		this.template_name = template_name;
	}

}
