/*
 * Converts a node record (an integer id, a title and two yes/no flags) between Java objects,
 * org.json objects and JSON text, singly or as lists. The field defaults (-1, "", false, false)
 * match the fallbacks the parsers use for missing or JSON-null keys, so a new object and one
 * parsed from "{}" hold the same values. Writers and parsers share the JsonKey names. Errors are
 * caught here rather than thrown.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCan_additional_sign_nodes implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemCan_additional_sign_nodes";

	public enum JsonKey {
		bpm_node_id,  //整數
		node_title,  //字元
		can_forward ,  //布林
		can_inplace //布林
	}	

	/**
	 * -1 marks an id that was never set; the parsers use the same value when bpm_node_id is
	 * absent.
	 */
	private int intBpm_node_id = -1;	
	private String strNode_title = "";
	private boolean blnCan_forward = false;
	private boolean blnCan_inplace = false;

	/**
	 * A null item yields an empty object; a caught JSONException leaves the keys added before it
	 * in place.
	 */
	public static JSONObject convItemToJSONObject(ItemCan_additional_sign_nodes itemDelService){

		JSONObject jToken = new JSONObject();
		try {
			if(itemDelService != null){
				jToken.put(JsonKey.bpm_node_id.name(),itemDelService.getBpm_node_id());
				jToken.put(JsonKey.node_title.name(),itemDelService.getNode_title());
				jToken.put(JsonKey.can_forward.name(),itemDelService.getCan_forward());
				jToken.put(JsonKey.can_inplace.name(),itemDelService.getCan_inplace());
			}

		} catch (JSONException e) {
		}

		return jToken;
	}


	public static String convItemToString(ItemCan_additional_sign_nodes itemDelService){	
		return ItemCan_additional_sign_nodes.convItemToJSONObject(itemDelService).toString();	
	}

	/**
	 * Entries are written in list order. A null list gives an empty array, and a JSONException
	 * ends the loop, keeping the entries already added.
	 */
	public static JSONArray convListToJSONArray(List<ItemCan_additional_sign_nodes> lstCan_additional_sign_nodes){		

		JSONArray jDataArr = new JSONArray();		

		JSONObject jToken;
		try {
			if(lstCan_additional_sign_nodes!=null){
				for(int i = 0; i < lstCan_additional_sign_nodes.size(); i++){
					jToken =  new JSONObject();
					jToken.put(JsonKey.bpm_node_id.name(),lstCan_additional_sign_nodes.get(i).getBpm_node_id());
					jToken.put(JsonKey.node_title.name(),lstCan_additional_sign_nodes.get(i).getNode_title());
					jToken.put(JsonKey.can_forward.name(),lstCan_additional_sign_nodes.get(i).getCan_forward());
					jToken.put(JsonKey.can_inplace.name(),lstCan_additional_sign_nodes.get(i).getCan_inplace());
					jDataArr.put(jToken);	

				}					
			}

		} catch (JSONException e) {

		}

		return jDataArr;
	}	

	public static String convListToString(List<ItemCan_additional_sign_nodes> lstCan_additional_sign_nodes){

		return ItemCan_additional_sign_nodes.convListToJSONArray(lstCan_additional_sign_nodes).toString();	

	}		

	/**
	 * Returns null when the text is null, empty or not a JSON object, and traces that error at
	 * verbose level. If a value cannot be converted, such as a bpm_node_id that is not a number,
	 * the item already created is returned with the fields set before the failure and defaults for
	 * the rest. Example: {"node_title":"A","can_forward":true} gives id -1, title "A", forward
	 * true and in-place false.
	 */
	public static ItemCan_additional_sign_nodes convStringToItem(String strData){

		ItemCan_additional_sign_nodes item = null;
		try {
			if(strData != null && !strData.equalsIgnoreCase("")){			

				JSONObject jBean;						
				jBean = new JSONObject(strData);
				item = new ItemCan_additional_sign_nodes();		
				
				// The org.json getters getInt and getBoolean also accept numbers or booleans
				// written as strings, so quoted values parse too.
				item.setBpm_node_id(jBean.has(JsonKey.bpm_node_id.name()) && !jBean.isNull(JsonKey.bpm_node_id.name()) ? jBean.getInt(JsonKey.bpm_node_id.name()) : -1);
				item.setNode_title(jBean.has(JsonKey.node_title.name()) && !jBean.isNull(JsonKey.node_title.name()) ? jBean.getString(JsonKey.node_title.name()) : "");
				item.setCan_forward(jBean.has(JsonKey.can_forward.name()) && !jBean.isNull(JsonKey.can_forward.name()) ? jBean.getBoolean(JsonKey.can_forward.name()) : false);
				item.setCan_inplace(jBean.has(JsonKey.can_inplace.name()) && !jBean.isNull(JsonKey.can_inplace.name()) ? jBean.getBoolean(JsonKey.can_inplace.name()) : false);
							
			} 
		} catch (JSONException err) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + err.getMessage());
		}

		return item;	
	}

	/**
	 * Never returns null. Unlike the single-item parser, errors here are not traced; the list
	 * stops at the element that failed, so a bad third element gives a list of two.
	 */
	public static List<ItemCan_additional_sign_nodes> convStringToList(String strData){

		List<ItemCan_additional_sign_nodes> lstCan_additional_sign_nodes = new ArrayList<ItemCan_additional_sign_nodes>();
		try {
			if(strData != null && !strData.equalsIgnoreCase("")){			

				JSONArray jArray = new JSONArray(strData);

				if( jArray != null){
					if(jArray.length()>0){
						for(int i=0; i<jArray.length(); i++){
							JSONObject jBean = jArray.getJSONObject(i);
							ItemCan_additional_sign_nodes item = new ItemCan_additional_sign_nodes();	
							item.setBpm_node_id(jBean.has(JsonKey.bpm_node_id.name()) && !jBean.isNull(JsonKey.bpm_node_id.name()) ? jBean.getInt(JsonKey.bpm_node_id.name()) : -1);
							item.setNode_title(jBean.has(JsonKey.node_title.name()) && !jBean.isNull(JsonKey.node_title.name()) ? jBean.getString(JsonKey.node_title.name()) : "");
							item.setCan_forward(jBean.has(JsonKey.can_forward.name()) && !jBean.isNull(JsonKey.can_forward.name()) ? jBean.getBoolean(JsonKey.can_forward.name()) : false);
							item.setCan_inplace(jBean.has(JsonKey.can_inplace.name()) && !jBean.isNull(JsonKey.can_inplace.name()) ? jBean.getBoolean(JsonKey.can_inplace.name()) : false);
							// i starts at 0 and counts up, so add(i, item) appends and keeps array
							// order.
							lstCan_additional_sign_nodes.add(i, item);
						}
					} 
				}
			}
		} catch (JSONException err) {
		}

		return lstCan_additional_sign_nodes;
	}


	public int getBpm_node_id() {
		return intBpm_node_id;
	}


	public boolean getCan_forward() {
		return blnCan_forward;
	}


	public boolean getCan_inplace() {
		return blnCan_inplace;
	}



	public String getNode_title() {
		return strNode_title;
	}


	public void setBpm_node_id(int intBpm_node_id) {
		this.intBpm_node_id = intBpm_node_id;
	}


	public void setCan_forward(boolean blnCan_forward) {
		this.blnCan_forward = blnCan_forward;
	}


	public void setCan_inplace(boolean blnCan_inplace) {
		this.blnCan_inplace = blnCan_inplace;
	}

	public void setNode_title(String strNode_title) {
		this.strNode_title = strNode_title;
	}

	
	

}
