/*
 * Holds one template field: an id, a value, read-only and required flags as strings, plus a list
 * of ItemDynamicItemAttrs and a lookup map built from that list. Single items and lists convert to
 * and from JSON text keyed by the JsonKey names, and the attribute list is handed to
 * ItemDynamicItemAttrs in both directions. setItem_attr rebuilds the map from each non-null list
 * it receives, so the readers, which go through it, get both filled. Calls share no state.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemTemplateObject implements Serializable{
	private static final long serialVersionUID = 1L;
	private static final String TAG = ItemTemplateObject.class.getSimpleName();
	
	public enum JsonKey{
		item_id,
		item_value,
		is_readonly,
		is_required,
		item_attr,
	}
	
	private String strItem_id;
	private String strItem_value;
	private String strIs_readonly;
	private String strIs_required;
	/**
	 * Attribute list as received; mapItem_attr is derived from it in setItem_attr.
	 */
	private List<ItemDynamicItemAttrs> lstItem_attr;
	/**
	 * Maps each attribute's id to its value; it stays null until setItem_attr receives a non-null
	 * list.
	 */
	private HashMap<String,String> mapItem_attr;
	
	/**
	 * Unlike the scalar fields, item_attr is written as a nested JSON array from
	 * ItemDynamicItemAttrs.convListToJSONArray. A null item yields "{}", and null string fields
	 * are left out by JSONObject.put.
	 */
	public static String convItemToString(ItemTemplateObject item){
		JSONObject jItem = new JSONObject();
		if(item != null){
			try{
				jItem.put(JsonKey.item_id.name(), item.getItem_id());
				jItem.put(JsonKey.item_value.name(), item.getItem_value());
				jItem.put(JsonKey.is_readonly.name(), item.getIs_readonly());
				jItem.put(JsonKey.is_required.name(), item.getIs_required());
				jItem.put(JsonKey.item_attr.name(), ItemDynamicItemAttrs.convListToJSONArray(item.getItem_attr()));
			}catch(JSONException e){
			}
		}
		return jItem.toString();
	}
	
	/**
	 * Builds one object per element with the same layout as convItemToString. A null list gives an
	 * empty array, and a JSONException ends the loop while keeping the earlier elements.
	 */
	public static JSONArray convListToJSONArray(List<ItemTemplateObject> list){
		JSONArray jList = new JSONArray();
		JSONObject jItem;
		if(list != null){
			try {
				for(int i = 0; i < list.size(); i++){
					jItem=new JSONObject();
					jItem.put(JsonKey.item_id.name(), list.get(i).getItem_id());
					jItem.put(JsonKey.item_value.name(), list.get(i).getItem_value());
					jItem.put(JsonKey.is_readonly.name(), list.get(i).getIs_readonly());
					jItem.put(JsonKey.is_required.name(), list.get(i).getIs_required());
					jItem.put(JsonKey.item_attr.name(), ItemDynamicItemAttrs.convListToJSONArray(list.get(i).getItem_attr()));
					jList.put(jItem);
				}
			} catch (JSONException e) {
			}
		}
		return jList;
	}
	
	public static String convListToString(List<ItemTemplateObject> list){
		JSONArray jList = convListToJSONArray(list);
		return jList.toString();
	}
	
	/**
	 * Returns null for null, empty or unparsable text, and scalar keys that are absent or null
	 * become "". The item_attr value is read with getString and parsed by
	 * ItemDynamicItemAttrs.convStringToList, and passing the result through setItem_attr also
	 * fills the attribute map.
	 */
	public static ItemTemplateObject convStringToItem(String jsonString){
		ItemTemplateObject item = null;
		JSONObject jItem;
		if(jsonString != null && (!jsonString.equalsIgnoreCase(""))){
			try {
				jItem = new JSONObject(jsonString);
				item = new ItemTemplateObject();
				item.setItem_id(jItem.has(JsonKey.item_id.name()) && !jItem.isNull(JsonKey.item_id.name()) ? jItem.getString(JsonKey.item_id.name()) : "");
				item.setItem_value(jItem.has(JsonKey.item_value.name()) && !jItem.isNull(JsonKey.item_value.name()) ? jItem.getString(JsonKey.item_value.name()) : "");
				item.setIs_readonly(jItem.has(JsonKey.is_readonly.name()) && !jItem.isNull(JsonKey.is_readonly.name()) ? jItem.getString(JsonKey.is_readonly.name()) : "");
				item.setIs_required(jItem.has(JsonKey.is_required.name()) && !jItem.isNull(JsonKey.is_required.name()) ? jItem.getString(JsonKey.is_required.name()) : "");
				item.setItem_attr(ItemDynamicItemAttrs.convStringToList(jItem.has(JsonKey.item_attr.name()) && !jItem.isNull(JsonKey.item_attr.name()) ? jItem.getString(JsonKey.item_attr.name()) : ""));
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose,TAG,"JSON ERROR = "+e.getMessage());
			}
		}
		return item;
	}
	
	/**
	 * Never returns null: null or empty text gives an empty list, and parsing stops at the first
	 * failure, returning the items read so far.
	 */
	public static List<ItemTemplateObject> convStringToList(String jsonString){
		List<ItemTemplateObject> list = new ArrayList<ItemTemplateObject>();
		JSONArray jList;
		JSONObject jItem;
		ItemTemplateObject item = null;
		if(jsonString != null && (!jsonString.equalsIgnoreCase(""))){
			try {
				jList = new JSONArray(jsonString);
				for(int i = 0; i < jList.length(); i++){
					jItem = jList.getJSONObject(i);
					item = new ItemTemplateObject();
					item.setItem_id(jItem.has(JsonKey.item_id.name()) && !jItem.isNull(JsonKey.item_id.name()) ? jItem.getString(JsonKey.item_id.name()) : "");
					item.setItem_value(jItem.has(JsonKey.item_value.name()) && !jItem.isNull(JsonKey.item_value.name()) ? jItem.getString(JsonKey.item_value.name()) : "");
					item.setIs_readonly(jItem.has(JsonKey.is_readonly.name()) && !jItem.isNull(JsonKey.is_readonly.name()) ? jItem.getString(JsonKey.is_readonly.name()) : "");
					item.setIs_required(jItem.has(JsonKey.is_required.name()) && !jItem.isNull(JsonKey.is_required.name()) ? jItem.getString(JsonKey.is_required.name()) : "");
					item.setItem_attr(ItemDynamicItemAttrs.convStringToList(jItem.has(JsonKey.item_attr.name()) && !jItem.isNull(JsonKey.item_attr.name()) ? jItem.getString(JsonKey.item_attr.name()) : ""));
					list.add(item);
				}
			} catch (JSONException e) {
			}
		}
		return list;
	}

	public String getIs_readonly() {
		return strIs_readonly;
	}

	public String getIs_required() {
		return strIs_required;
	}

	public List<ItemDynamicItemAttrs> getItem_attr() {
		return lstItem_attr;
	}
	
	/**
	 * Returns the map field itself, so changes made through it are seen by every holder of this
	 * item.
	 */
	public HashMap<String,String> getItem_attrMap(){
		return mapItem_attr;
	}

	

	public String getItem_id() {
		return strItem_id;
	}

	public String getItem_value() {
		return strItem_value;
	}

	public void setIs_readonly(String strIs_readonly) {
		this.strIs_readonly = strIs_readonly;
	}

	public void setIs_required(String strIs_required) {
		this.strIs_required = strIs_required;
	}

	/**
	 * Stores the list and, for a non-null list, replaces the map with one entry per attribute id.
	 * With duplicate ids the later attribute wins: ids a, b, a with values 1, 2, 3 give a=3 and
	 * b=2. The map is a snapshot taken at this call, so adding to the list afterwards does not
	 * update it.
	 */
	public void setItem_attr(List<ItemDynamicItemAttrs> lstItem_attr) {
		this.lstItem_attr = lstItem_attr;
		if(lstItem_attr == null){
			this.lstItem_attr = null;
		}else{
			mapItem_attr = new HashMap<String,String>();
			for(int i = 0; i < lstItem_attr.size(); i++){
				mapItem_attr.put(lstItem_attr.get(i).getAttr_id(), lstItem_attr.get(i).getAttr_value());
			}
		}
	}


	public void setItem_id(String strItem_id) {
		this.strItem_id = strItem_id;
	}

	public void setItem_value(String strItem_value) {
		this.strItem_value = strItem_value;
	}

	
	
	
}
