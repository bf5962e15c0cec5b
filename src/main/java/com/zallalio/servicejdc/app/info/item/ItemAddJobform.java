/*
 * Describes a form attached to a job, with an id, a name, a required flag and a flow-form flag,
 * and converts it to and from JSON. Full serialization writes all four fields, while
 * convListToSendJSONArray_ForAddJob writes only form_id and required. Parsing uses
 * AppUtility.isEmptyString to check the input and AppUtility.hasFieldValue to check each key. It
 * defaults required to "Y", is_flowform to "N" and the other fields to "". getFormName renders a
 * list as names separated by newlines.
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

public class ItemAddJobform implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG	= ItemAddJobform.class.getSimpleName();
	/**
	 * These fields start as null, and JSONObject.put omits null values, so a new instance
	 * serializes as "{}".
	 */
	private String strForm_id;
	private String strRequired;
	private String strForm_name;
	private String strIs_flowform;
	
	public enum JsonKey{
		form_id,
		form_name,
		required,
		is_flowform
	}

	public static String convItemToString(ItemAddJobform objItem){
		JSONObject jsonItem   = new JSONObject();
		
		if(objItem != null){
			try {
				jsonItem.put(JsonKey.form_id.name() , objItem.getForm_id());
				jsonItem.put(JsonKey.required.name() , objItem.getRequired());
				jsonItem.put(JsonKey.form_name.name() , objItem.getForm_name());
				jsonItem.put(JsonKey.is_flowform.name() , objItem.getIs_flowform());
			} catch (JSONException e) {}
		}
		return jsonItem.toString();
	}

	/**
	 * Returns null for a null list; otherwise it returns one object per element, in list order,
	 * with each key present whenever its value is non-null.
	 */
	public static JSONArray convListToJSONArray(List<ItemAddJobform> objList){
		JSONArray jsonItemAry				= null;

		if(objList != null){
			jsonItemAry 					= new JSONArray();
			try {
				for(int intLp=0;intLp<objList.size();intLp++){
					JSONObject jsonItem   		= new JSONObject();
					jsonItem.put(JsonKey.form_id.name() , objList.get(intLp).getForm_id());
					jsonItem.put(JsonKey.required.name() , objList.get(intLp).getRequired());
					jsonItem.put(JsonKey.form_name.name() , objList.get(intLp).getForm_name());
					jsonItem.put(JsonKey.is_flowform.name() , objList.get(intLp).getIs_flowform());
					jsonItemAry.put(jsonItem);
				}
			} catch (JSONException e) {}
		}

		return jsonItemAry;		
	}

	/**
	 * Unlike convListToJSONArray, a null list here gives an empty array, and each entry leaves out
	 * form_name and is_flowform.
	 */
	public static JSONArray convListToSendJSONArray_ForAddJob(List<ItemAddJobform> objList){
		JSONArray jsonItemAry				= new JSONArray();

		if(objList != null){
			try {
				for(int intLp=0;intLp<objList.size();intLp++){
					JSONObject jsonItem   		= new JSONObject();
					jsonItem.put(JsonKey.form_id.name() , objList.get(intLp).getForm_id());
					jsonItem.put(JsonKey.required.name() , objList.get(intLp).getRequired());
					jsonItemAry.put(jsonItem);
				}
			} catch (JSONException e) {}
		}

		return jsonItemAry;		
	}

	/**
	 * A null list gives null rather than "[]", and the null check also prevents dereferencing the
	 * null that convListToJSONArray returns for such a list.
	 */
	public static String convListToString(List<ItemAddJobform> objList){
		String strReturn				= null;

		if(objList != null){
			JSONArray jsonItemAry				= convListToJSONArray(objList);
			strReturn							= jsonItemAry.toString();
		}	

		return strReturn;		
	}

	/**
	 * AppUtility.isEmptyString decides which input counts as empty; such input and unparsable text
	 * give null. For {"form_id":"3","is_flowform":"Y"}, the result has required "Y" by default and
	 * form_name "".
	 */
	public static ItemAddJobform convStringToItem(String strJsonData){
		ItemAddJobform objItem 	= null;
		if(!AppUtility.isEmptyString(strJsonData)){
			try {
				JSONObject jsonItem 	  = new JSONObject(strJsonData);
				objItem	= new ItemAddJobform();
				objItem.setForm_id(AppUtility.hasFieldValue(jsonItem, JsonKey.form_id.name()) ? jsonItem.getString(JsonKey.form_id.name()) : "");   
				objItem.setRequired(AppUtility.hasFieldValue(jsonItem, JsonKey.required.name()) ? jsonItem.getString(JsonKey.required.name()) : "Y");   
				objItem.setForm_name(AppUtility.hasFieldValue(jsonItem, JsonKey.form_name.name()) ? jsonItem.getString(JsonKey.form_name.name()) : "");   
				objItem.setIs_flowform(AppUtility.hasFieldValue(jsonItem, JsonKey.is_flowform.name()) ? jsonItem.getString(JsonKey.is_flowform.name()) : "N");   
			} catch (JSONException e) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}		
		return objItem;
	}

	/**
	 * The null check comes first, so null input returns null while other empty input returns an
	 * empty list; on a JSON error, the items parsed before it stay in the list.
	 */
	public static List<ItemAddJobform> convStringToList(String strJsonData){
		List<ItemAddJobform> objList = null;
		if(strJsonData != null){
			objList = new ArrayList<ItemAddJobform>();
			if(!AppUtility.isEmptyString(strJsonData)){
				try {
					JSONArray jsonItemAry				= new JSONArray(strJsonData);
					for(int intI=0;intI<jsonItemAry.length();intI++){
						JSONObject jsonItem 	= jsonItemAry.getJSONObject(intI);
						ItemAddJobform item		= new ItemAddJobform();
						item.setForm_id(AppUtility.hasFieldValue(jsonItem, JsonKey.form_id.name()) ? jsonItem.getString(JsonKey.form_id.name()) : "");   
						item.setRequired(AppUtility.hasFieldValue(jsonItem, JsonKey.required.name()) ? jsonItem.getString(JsonKey.required.name()) : "Y");   
						item.setForm_name(AppUtility.hasFieldValue(jsonItem, JsonKey.form_name.name()) ? jsonItem.getString(JsonKey.form_name.name()) : "");   
						item.setIs_flowform(AppUtility.hasFieldValue(jsonItem, JsonKey.is_flowform.name()) ? jsonItem.getString(JsonKey.is_flowform.name()) : "N");   

						objList.add(item);
					}
				} catch (JSONException e) {
                    // Ignore
                }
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
	
	public String getIs_flowform() {
		return strIs_flowform;
	}

	public void setForm_id(String form_id) {
		this.strForm_id = form_id;
	}

	public void setRequired(String required) {
		this.strRequired = required;
	}

	public void setForm_name(String form_name) {
		this.strForm_name = form_name;
	}
	
	public void setIs_flowform(String is_flowform) {
		this.strIs_flowform = is_flowform;
	}

	/**
	 * Uses the same joining rule as ItemAddJobflow.getFormName: names A and B give "A\nB", and no
	 * separator is added while the text built so far is still empty.
	 */
	public static String getFormName(List<ItemAddJobform> formList){
		String strFormName	= "";

		if(formList != null){
			for(int intI=0;intI<formList.size();intI++){
				if(strFormName.equalsIgnoreCase("")){
					strFormName	+= "";
				} else {
					strFormName	+= "\n";
				}

				strFormName	+= formList.get(intI).getForm_name();
			}
		}

		return strFormName;
	}
}
