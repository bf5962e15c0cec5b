/*
 * Converts an abnormal-work user message (a work id, a description, a type and an optional photo
 * list) to and from JSON text with org.json. The writers, convItemToString and
 * convListToJSONArray, emit desc, and only convItemToString adds photos. The readers,
 * convStringToItem and convStringToList, read work_id, desc and type and leave the photo list
 * untouched. Parse failures never escape: the single-item reader logs and returns null or a partly
 * filled item, and the list reader returns what it built before the failure.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAtdAbnormalworkUserMsg implements Serializable{
	
	public enum JsonKey{
		work_id,
		desc,
		type,
		data,
		photos
	}
	
	private static final String TAG = "ItemAtdAbnormalworkUserMsg";
	private static final long serialVersionUID = 1L;
	
	private int work_id;//id
	private String desc;//描述
	private String type;//type
	/**
	 * Null until setLstItemAttendAddPhotoList is called, because neither reader in this class
	 * fills it.
	 */
	private List<ItemAttendAddPhoto> lstItemAttendAddPhotoList;//照片
	
	public ItemAtdAbnormalworkUserMsg(){
		// Only desc gets a non-null starting value; type stays null and work_id stays 0 until a
		// setter or reader changes them.
		desc = "";
	}
	
	public static String convItemToString(ItemAtdAbnormalworkUserMsg item){
		JSONObject jsonObject = new JSONObject();
		try{
			if(item != null){
				// org.json removes a key whose value is null, so a null desc leaves desc out of
				// the object. work_id and type are not written here, so parsing this output back
				// gives work_id 0 and type "".
				jsonObject.put(JsonKey.desc.name(), item.getDesc());
				jsonObject.put(JsonKey.photos.name(), ItemAttendAddPhoto.convListToJSONArray(item.getLstItemAttendAddPhotoList()));
			}
		}catch(JSONException ex){
			
		}
		return jsonObject.toString();
	}
	
	/**
	 * Takes one item, not a list. It returns an empty array for null, or an array with one object
	 * that holds only desc.
	 */
	public static JSONArray convListToJSONArray(ItemAtdAbnormalworkUserMsg item){
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null; 
		try{
			if(item != null){
				jsonObject = new JSONObject();
				jsonObject.put(JsonKey.desc.name(), item.getDesc());
				jsonArray.put(jsonObject);
			}
		}catch(JSONException ex){
		}		
		return jsonArray;
	}
	
	public static String convListToString(ItemAtdAbnormalworkUserMsg item) {
		JSONArray jsonArray = convListToJSONArray(item);
		return jsonArray.toString();		
	}
	
	public static ItemAtdAbnormalworkUserMsg convStringToItem(String sStringJSON){
		ItemAtdAbnormalworkUserMsg item = null;		
		// Null and "" both skip parsing and return null. Whitespace-only text goes to the parser,
		// fails, and also returns null.
		if(sStringJSON != null && !sStringJSON.equalsIgnoreCase("")) {
			try {				
				JSONObject jsonObject = new JSONObject(sStringJSON);
				item = new ItemAtdAbnormalworkUserMsg();
				
				// getInt throws for a value such as "abc". The item already exists at that point,
				// so the caller gets it with work_id 0, desc "" from the constructor and type
				// null, rather than null.
				item.setWork_id(jsonObject.has(JsonKey.work_id.name()) && !jsonObject.isNull(JsonKey.work_id.name()) ? jsonObject.getInt(JsonKey.work_id.name()) : 0);
				item.setDesc(jsonObject.has(JsonKey.desc.name()) && !jsonObject.isNull(JsonKey.desc.name()) ? jsonObject.getString(JsonKey.desc.name()) : "");
				item.setType(jsonObject.has(JsonKey.type.name()) && !jsonObject.isNull(JsonKey.type.name()) ? jsonObject.getString(JsonKey.type.name()) : "");
			}
			catch (JSONException ex) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
			}
		}
		return item;
	}
	
	public static List<ItemAtdAbnormalworkUserMsg> convStringToList(String sStringJSON){
		List<ItemAtdAbnormalworkUserMsg> lstItems = new ArrayList<ItemAtdAbnormalworkUserMsg>();
		ItemAtdAbnormalworkUserMsg item = null;
		
		if(sStringJSON != null && !sStringJSON.equalsIgnoreCase("")) {
			try {				
				// A failure at any element ends the loop without logging, and items added before
				// it are kept. For example, [{"desc":"a"},{"desc":"b"},5] yields two items.
				JSONArray jsonArray = new JSONArray(sStringJSON);
				for (int index = 0; index < jsonArray.length(); index++) {					
					JSONObject jsonObject = jsonArray.getJSONObject(index);
					item = new ItemAtdAbnormalworkUserMsg();
					
					item.setWork_id(jsonObject.has(JsonKey.work_id.name()) && !jsonObject.isNull(JsonKey.work_id.name()) ? jsonObject.getInt(JsonKey.work_id.name()) : 0);
					item.setDesc(jsonObject.has(JsonKey.desc.name()) && !jsonObject.isNull(JsonKey.desc.name()) ? jsonObject.getString(JsonKey.desc.name()) : "");
					item.setType(jsonObject.has(JsonKey.type.name()) && !jsonObject.isNull(JsonKey.type.name()) ? jsonObject.getString(JsonKey.type.name()) : "");
					
					lstItems.add(item);
				}
			}
			catch (JSONException ex) {
				
			}
		}
		return lstItems;
	}
	// ======== get 作業 ========	
	public String getDesc() {
		return desc;
	}
	public List<ItemAttendAddPhoto> getLstItemAttendAddPhotoList() {
		return lstItemAttendAddPhotoList;
	}
	public String getType() {
		return type;
	}
	public int getWork_id() {
		return work_id;
	}
	// ======== set 作業 ========	
	public void setDesc(String desc) {
		this.desc = desc;
	}	
	public void setLstItemAttendAddPhotoList(List<ItemAttendAddPhoto> lstItemAttendAddPhotoList) {
		this.lstItemAttendAddPhotoList = lstItemAttendAddPhotoList;
	}
	public void setType(String type) {
		this.type = type;
	}	
	public void setWork_id(int work_id) {
		this.work_id = work_id;
	}
}
