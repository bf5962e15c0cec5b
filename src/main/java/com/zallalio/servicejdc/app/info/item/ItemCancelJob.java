/*
 * Converts a job-cancellation record, made of a job number and a reason text, between Java objects
 * and JSON text, singly or as lists. Both fields start as "" and the parsers fall back to "" for
 * missing or JSON-null keys, so neither field is null after parsing.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCancelJob implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemCancelJob";

	public enum JsonKey {
		job_sn,  //案件編號
		reason  //取消工作社原因
	}

	private String strJob_sn = "";
	private String strReason = "";

	/**
	 * Always returns JSON object text: "{}" for a null item, and the keys added so far if a
	 * JSONException is caught.
	 */
	public static String convItemToString(ItemCancelJob itemDelService){

		String tempJson = "";		

		JSONObject jToken = new JSONObject();
		try {
			if(itemDelService != null){
				jToken.put(JsonKey.job_sn.name(),itemDelService.getJob_sn());
				jToken.put(JsonKey.reason.name(),itemDelService.getReason());
			}

		} catch (JSONException e) {
		}
		tempJson =  jToken.toString();

		return tempJson;
	}

	/**
	 * A null list gives an empty array; on a JSONException the array keeps only the entries
	 * written before it.
	 */
	public static JSONArray convListToJSONArray(List<ItemCancelJob> lstCancel_data){		

		JSONArray jDataArr = new JSONArray();		

		JSONObject jToken;
		try {
			if(lstCancel_data!=null){
				for(int i = 0; i < lstCancel_data.size(); i++){
					jToken =  new JSONObject();
					jToken.put(JsonKey.job_sn.name(),lstCancel_data.get(i).getJob_sn());
					jToken.put(JsonKey.reason.name(),lstCancel_data.get(i).getReason());
					jDataArr.put(jToken);	
				}				
			}

		} catch (JSONException e) {

		}

		return jDataArr;
	}	

	public static String convListToString(List<ItemCancelJob> lstCancel_data){

		return ItemCancelJob.convListToJSONArray(lstCancel_data).toString();		

	}

	/**
	 * Returns null for null or empty text, or text that is not a JSON object, and traces that
	 * error at verbose level. Example: {"job_sn":"A1"} gives job number "A1" and reason "".
	 */
	public static ItemCancelJob convStringToItem(String strData){

		ItemCancelJob item = null;
		try {
			if(strData != null && !strData.equalsIgnoreCase("")){			

				JSONObject jBean;						
				jBean = new JSONObject(strData);
				item = new ItemCancelJob();	
				item.setJob_sn(jBean.has(JsonKey.job_sn.name()) && !jBean.isNull(JsonKey.job_sn.name()) ? jBean.getString(JsonKey.job_sn.name()) : "");
				item.setReason(jBean.has(JsonKey.reason.name()) && !jBean.isNull(JsonKey.reason.name()) ? jBean.getString(JsonKey.reason.name()) : "");
			} 
		} catch (JSONException err) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + err.getMessage());
		}

		return item;	
	}

	/**
	 * Never returns null; an element that is not an object ends parsing without a trace, keeping
	 * the items read before it.
	 */
	public static List<ItemCancelJob> convStringToList(String strData){

		List<ItemCancelJob> lstCancel_data = new ArrayList<ItemCancelJob>();
		try {
			if(strData != null && !strData.equalsIgnoreCase("")){			
				JSONArray jArray = new JSONArray(strData);

				if( jArray != null){
					if(jArray.length()>0){
						for(int i=0; i<jArray.length(); i++){
							JSONObject jBean = jArray.getJSONObject(i);
							ItemCancelJob item = new ItemCancelJob();	
							item.setJob_sn(jBean.has(JsonKey.job_sn.name()) && !jBean.isNull(JsonKey.job_sn.name()) ? jBean.getString(JsonKey.job_sn.name()) : "");
							item.setReason(jBean.has(JsonKey.reason.name()) && !jBean.isNull(JsonKey.reason.name()) ? jBean.getString(JsonKey.reason.name()) : "");
							// i counts up from 0, so this insert appends in array order.
							lstCancel_data.add(i, item);
						}
					} 
				}
			}
		} catch (JSONException err) {
		}

		return lstCancel_data;
	}

	public String getJob_sn() {
		return strJob_sn;
	}

	public String getReason() {
		return strReason;
	}

	public void setJob_sn(String strJob_sn) {
		this.strJob_sn = strJob_sn;
	}

	public void setReason(String strReason) {
		this.strReason = strReason;
	}




}
