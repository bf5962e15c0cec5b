/*
 * Converts a time-range record (start text, end text and a minute difference) between Java
 * objects, org.json objects and JSON text, and also reads it from an Android streaming JsonReader.
 * The writers and readers share the JsonKey names, so text written here can be read back by the
 * parsing methods. The org.json parsers turn missing or JSON-null keys into "" or 0. The streaming
 * readers set only the keys that are present and skip unknown ones. Errors are caught rather than
 * thrown, so callers get null, partial or empty results instead of exceptions.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemCalcData implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemCalcData";

	public enum JsonKey {
		st_dttm,  //開始時間
		ed_dttm,  //結束時間
		diff_minutes //時間計算-分鐘
	}

	/**
	 * The start and end texts have no initial value and stay null until set; the org.json parsers
	 * always set them, using "" when the key is absent.
	 */
	private String strSt_dttm ;
	private String strEd_dttm ;
	private int intDiff_minutes = 0;

	/**
	 * A null item yields "{}". A JSONException is caught and ignored, so any keys added before it
	 * are still in the returned text.
	 */
	public static String convItemToString(ItemCalcData itemDelService){

		String tempJson = "";		

		JSONObject jToken = new JSONObject();
		try {
			if(itemDelService != null){
				jToken.put(JsonKey.st_dttm.name(),itemDelService.getSt_dttm());
				jToken.put(JsonKey.ed_dttm.name(),itemDelService.getEd_dttm());
				jToken.put(JsonKey.diff_minutes.name(),itemDelService.getDiff_minutes());
			}

		} catch (JSONException e) {
		}
		tempJson =  jToken.toString();

		return tempJson;
	}

	/**
	 * A null list gives an empty array; if a JSONException stops the loop, the array holds only
	 * the entries added before it.
	 */
	public static JSONArray convListToJSONArray(List<ItemCalcData> lstCalc_data){		

		JSONArray jDataArr = new JSONArray();		

		JSONObject jToken;
		try {
			if(lstCalc_data!=null){
				for(int i = 0; i < lstCalc_data.size(); i++){
					jToken =  new JSONObject();
					jToken.put(JsonKey.st_dttm.name(),lstCalc_data.get(i).getSt_dttm());
					jToken.put(JsonKey.ed_dttm.name(),lstCalc_data.get(i).getEd_dttm());
					jToken.put(JsonKey.diff_minutes.name(),lstCalc_data.get(i).getDiff_minutes());
					jDataArr.put(jToken);	
				}			
			}
		} catch (JSONException e) {

		}

		return jDataArr;
	}	

	public static String convListToString(List<ItemCalcData> lstCalc_data){		

		return ItemCalcData.convListToJSONArray(lstCalc_data).toString();
	}

	/**
	 * Returns null for null or empty input, or when the text is not a JSON object, and traces that
	 * error at verbose level. The item exists before its fields are read, so a value that fails to
	 * convert still returns the item with the earlier fields set. Example: {"st_dttm":"a"} gives
	 * start "a", end "" and 0 minutes.
	 */
	public static ItemCalcData convStringToItem(String strData){

		ItemCalcData item = null;
		try {
			if(strData != null && !strData.equalsIgnoreCase("")){			

				JSONObject jBean;						
				jBean = new JSONObject(strData);
				item = new ItemCalcData();	
				item.setSt_dttm(jBean.has(JsonKey.st_dttm.name()) && !jBean.isNull(JsonKey.st_dttm.name()) ? jBean.getString(JsonKey.st_dttm.name()) : "");
				item.setEd_dttm(jBean.has(JsonKey.ed_dttm.name()) && !jBean.isNull(JsonKey.ed_dttm.name()) ? jBean.getString(JsonKey.ed_dttm.name()) : "");
				item.setDiff_minutes(jBean.has(JsonKey.diff_minutes.name()) && !jBean.isNull(JsonKey.diff_minutes.name()) ? jBean.getInt(JsonKey.diff_minutes.name()) : 0);
			} 
		} catch (JSONException err) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + err.getMessage());
		}

		return item;	
	}

	/**
	 * Never returns null: bad input yields an empty list, and an error partway through keeps the
	 * items read before it.
	 */
	public static List<ItemCalcData> convStringToList(String strData){

		List<ItemCalcData> lstCalc_data = new ArrayList<ItemCalcData>();
		try {
			if(strData != null && !strData.equalsIgnoreCase("")){			

				JSONArray jArray = new JSONArray(strData);

				if( jArray != null){
					if(jArray.length()>0){
						for(int i=0; i<jArray.length(); i++){
							JSONObject jBean = jArray.getJSONObject(i);
							ItemCalcData item = new ItemCalcData();	
							item.setSt_dttm(jBean.has(JsonKey.st_dttm.name()) && !jBean.isNull(JsonKey.st_dttm.name()) ? jBean.getString(JsonKey.st_dttm.name()) : "");
							item.setEd_dttm(jBean.has(JsonKey.ed_dttm.name()) && !jBean.isNull(JsonKey.ed_dttm.name()) ? jBean.getString(JsonKey.ed_dttm.name()) : "");
							item.setDiff_minutes(jBean.has(JsonKey.diff_minutes.name()) && !jBean.isNull(JsonKey.diff_minutes.name()) ? jBean.getInt(JsonKey.diff_minutes.name()) : 0);
							// i counts up from 0, so inserting at i appends and keeps array order.
							lstCalc_data.add(i, item);
						}
					} 
				}
			}
		} catch (JSONException err) {
		}

		return lstCalc_data;
	}

	private static String getStringData(String strData, String strDefault){
		if(strData==null){
			return strDefault;
		}else{
			return strData;
		}
	}	

	/**
	 * The reader must stand at the start of an object, and the whole object is consumed. The item
	 * is made only once a name is read, so "{}" returns null. Absent keys keep the field defaults,
	 * which are null texts and 0 minutes.
	 */
	public static ItemCalcData readItemCalcDataItem(JsonReader reader)
			throws IOException {
		ItemCalcData message = null;			
		reader.beginObject();
		while (reader.hasNext()) {
			if(message==null) message = new ItemCalcData();
			String name = reader.nextName();
			if (name.equals(JsonKey.st_dttm.name())) {				
				message.setSt_dttm(getStringData(reader.nextString(),""));	
			}else if (name.equals(JsonKey.ed_dttm.name())) {						
				message.setEd_dttm(getStringData(reader.nextString(),""));
			}else if (name.equals(JsonKey.diff_minutes.name())) {						
				message.setDiff_minutes(reader.nextInt());
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();		
		return message;
	}

	/**
	 * Consumes one whole JSON array of objects; an element written as {} adds a null entry to the
	 * list.
	 */
	public static List<ItemCalcData> convStringToList(final JsonReader reader)throws IOException {							

		List<ItemCalcData> messages = new ArrayList<ItemCalcData>();
		reader.beginArray();
		while (reader.hasNext()) {				
			messages.add(readItemCalcDataItem(reader));		        	
		}
		reader.endArray();		
		return messages;

	}

	public int getDiff_minutes() {
		return intDiff_minutes;
	}

	public String getEd_dttm() {
		return strEd_dttm;
	}

	public String getSt_dttm() {
		return strSt_dttm;
	}

	public void setDiff_minutes(int intDiff_minutes) {
		this.intDiff_minutes = intDiff_minutes;
	}

	public void setEd_dttm(String strEd_dttm) {
		this.strEd_dttm = strEd_dttm;
	}

	public void setSt_dttm(String strSt_dttm) {
		this.strSt_dttm = strSt_dttm;
	}




}
