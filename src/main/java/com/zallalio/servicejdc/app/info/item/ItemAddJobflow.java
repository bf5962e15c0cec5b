/*
 * Models a form step with an id, a name and a required flag, and converts it to and from JSON, one
 * item at a time or as an array. convListToString wraps convListToJSONArray, and both return null
 * for a null list. Parsing mirrors the writing: a missing required flag becomes "Y" and the other
 * missing fields become "". getFormName turns a list into display text with one name per line.
 * JSON errors are caught inside the methods.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAddJobflow implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG	= ItemAddJobflow.class.getSimpleName();
	/**
	 * These fields start as null, and JSONObject.put removes a key whose value is null, so an item
	 * built without parsing serializes without those keys.
	 */
	private String strForm_id;
	private String strRequired;
	private String strForm_name;
	
	/**
	 * The name() of each constant is used as the JSON key.
	 */
	public enum JsonKey{
		form_id,
		form_name,
		required
	}

	public static String convItemToString(ItemAddJobflow objItem){
		JSONObject jsonItem   = new JSONObject();
		
		if(objItem != null){
			try {
				jsonItem.put(JsonKey.form_id.name() , objItem.getForm_id());
				jsonItem.put(JsonKey.required.name() , objItem.getRequired());
				jsonItem.put(JsonKey.form_name.name() , objItem.getForm_name());
			} catch (JSONException e) {}
		}
		return jsonItem.toString();
	}

	/**
	 * Returns null for a null list; otherwise it returns an array, possibly empty, and if a put
	 * throws, the array built so far is returned.
	 */
	public static JSONArray convListToJSONArray(List<ItemAddJobflow> objList){
		JSONArray jsonItemAry				= null;

		if(objList != null){
			jsonItemAry 					= new JSONArray();
			try {
				for(int intLp=0;intLp<objList.size();intLp++){
					JSONObject jsonItem   		= new JSONObject();
					jsonItem.put(JsonKey.form_id.name() , objList.get(intLp).getForm_id());
					jsonItem.put(JsonKey.required.name() , objList.get(intLp).getRequired());
					jsonItem.put(JsonKey.form_name.name() , objList.get(intLp).getForm_name());
					jsonItemAry.put(jsonItem);
				}
			} catch (JSONException e) {}
		}

		return jsonItemAry;		
	}
	
	/**
	 * A null list gives null; otherwise the array text is returned, for example "[]" for an empty
	 * list.
	 */
	public static String convListToString(List<ItemAddJobflow> objList){
		String strReturn				= null;
		
		if(objList != null){
			JSONArray jsonItemAry				= convListToJSONArray(objList);
			strReturn							= jsonItemAry.toString();
		}	
		
		return strReturn;		
	}

	/**
	 * Null, empty or unparsable input gives null. A missing or null required flag becomes "Y", so
	 * {"form_id":"7"} yields id "7", required "Y" and name "".
	 */
	public static ItemAddJobflow convStringToItem(String strJsonData){
		ItemAddJobflow objItem 	= null;
		if(strJsonData != null && !strJsonData.equalsIgnoreCase("")){
			try {
				JSONObject jsonItem 	  = new JSONObject(strJsonData);
				objItem	= new ItemAddJobflow();
				objItem.setForm_id(jsonItem.has(JsonKey.form_id.name()) && !jsonItem.isNull(JsonKey.form_id.name()) ? jsonItem.getString(JsonKey.form_id.name()) : "");   
				objItem.setRequired(jsonItem.has(JsonKey.required.name()) && !jsonItem.isNull(JsonKey.required.name()) ? jsonItem.getString(JsonKey.required.name()) : "Y");   
				objItem.setForm_name(jsonItem.has(JsonKey.form_name.name()) && !jsonItem.isNull(JsonKey.form_name.name()) ? jsonItem.getString(JsonKey.form_name.name()) : "");   
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}		
		return objItem;
	}

	/**
	 * Null input gives null, and an empty string gives an empty list; on a parse error partway
	 * through, the items already added are kept.
	 */
	public static List<ItemAddJobflow> convStringToList(String strJsonData){
		List<ItemAddJobflow> objList = null;
		if(strJsonData != null){
			objList = new ArrayList<ItemAddJobflow>();
			if(!strJsonData.equalsIgnoreCase("")){
				try {
					JSONArray jsonItemAry				= new JSONArray(strJsonData);
					for(int intI=0;intI<jsonItemAry.length();intI++){
						JSONObject jsonItem 	= jsonItemAry.getJSONObject(intI);
						ItemAddJobflow item		= new ItemAddJobflow();
						item.setForm_id(jsonItem.has(JsonKey.form_id.name()) && !jsonItem.isNull(JsonKey.form_id.name()) ? jsonItem.getString(JsonKey.form_id.name()) : "");   
						item.setRequired(jsonItem.has(JsonKey.required.name()) && !jsonItem.isNull(JsonKey.required.name()) ? jsonItem.getString(JsonKey.required.name()) : "Y");   
						item.setForm_name(jsonItem.has(JsonKey.form_name.name()) && !jsonItem.isNull(JsonKey.form_name.name()) ? jsonItem.getString(JsonKey.form_name.name()) : "");   

						objList.add(item);
					}
				} catch (JSONException e) {}
			}		
		}
		return objList;
	}

	public String getForm_id() {
		return strForm_id;
	}

	public String getRequired() {
		return strRequired;
	}

	public String getForm_name() {
		return strForm_name;
	}

	public void setForm_id(String strForm_id) {
		this.strForm_id = strForm_id;
	}

	public void setRequired(String strStep_id) {
		this.strRequired = strStep_id;
	}

	public void setForm_name(String strForm_name) {
		this.strForm_name = strForm_name;
	}

	/**
	 * Joins the names with newlines, so names A, B and C give "A\nB\nC", and a null list gives "".
	 * The separator is added only when the text so far is not empty, so a leading empty name adds
	 * no line break, and a null name is appended as "null".
	 */
	public static String getFormName(List<ItemAddJobflow> formFlowList){
		String strFormName	= "";
		
		if(formFlowList != null){
			for(int intI=0;intI<formFlowList.size();intI++){
				if(strFormName.equalsIgnoreCase("")){
					strFormName	+= "";
				} else {
					strFormName	+= "\n";
				}
				
				strFormName	+= formFlowList.get(intI).getForm_name();
			}
		}
		
		return strFormName;
	}
}
