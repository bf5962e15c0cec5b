/*
 * Bundles a list of work schedules with a list of calc-data records and converts the pair to and
 * from JSON, handing each list to the matching per-type converter. The org.json path reads each
 * array back as JSON text and parses it again, while the JsonReader path streams each array in
 * place.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCalcInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemCalcInfo";

	public enum JsonKey {
		work_schedule,
		calc_data
	}

	private List<ItemWorkSchedule> lstWork_schedule;
	private List<ItemCalcData> lstCalc_data;

	/**
	 * A null info yields "{}". Each list is serialised by ItemWorkSchedule or ItemCalcData, which
	 * decide what a null list becomes.
	 */
	public static JSONObject convItemToJSONObject(ItemCalcInfo itemDelService){

		JSONObject jToken = new JSONObject();
		try {
			if(itemDelService != null){
				jToken.put(JsonKey.work_schedule.name(),ItemWorkSchedule.convListToJSONArray(itemDelService.getWork_schedule()));
				jToken.put(JsonKey.calc_data.name(),ItemCalcData.convListToJSONArray(itemDelService.getCalc_data()));
			}

		} catch (JSONException e) {
		}

		return jToken;
	}


	public static String convItemToString(ItemCalcInfo itemDelService){	
		return ItemCalcInfo.convItemToJSONObject(itemDelService).toString();	
	}

	/**
	 * Returns null for null or empty text, or text that is not a JSON object. getString returns an
	 * array value as its JSON text, which the per-type converter parses again. A missing calc_data
	 * key passes "", so the calc-data list comes back empty rather than null.
	 */
	public static ItemCalcInfo convStringToItem(String strData){

		ItemCalcInfo item = null;
		try {
			if(strData != null && !strData.equalsIgnoreCase("")){			

				JSONObject jBean;						
				jBean = new JSONObject(strData);
				item = new ItemCalcInfo();	
				item.setWork_schedule(ItemWorkSchedule.convStringToList(jBean.has(JsonKey.work_schedule.name()) && !jBean.isNull(JsonKey.work_schedule.name()) ? jBean.getString(JsonKey.work_schedule.name()) : ""));
				item.setCalc_data(ItemCalcData.convStringToList(jBean.has(JsonKey.calc_data.name()) && !jBean.isNull(JsonKey.calc_data.name()) ? jBean.getString(JsonKey.calc_data.name()) : ""));
			} 
		} catch (JSONException err) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + err.getMessage());
		}

		return item;	
	}

	public static ItemCalcInfo convStringToItem(final JsonReader reader)throws IOException {		

		return readItemCalcInfoItem(reader);						

	}


	/**
	 * Unlike the text path, a key that is absent here leaves its list null. "{}" returns null
	 * because the item is made only once a name is read. The reader must stand at the start of an
	 * object.
	 */
	public static ItemCalcInfo readItemCalcInfoItem(JsonReader reader)
			throws IOException {
		ItemCalcInfo message = null;			
		reader.beginObject();
		while (reader.hasNext()) {
			if(message==null) message = new ItemCalcInfo();
			String name = reader.nextName();
			if (name.equals(JsonKey.work_schedule.name())) {				
				message.setWork_schedule(ItemWorkSchedule.convStringToList(reader));	
			}else if (name.equals(JsonKey.calc_data.name())) {						
				message.setCalc_data(ItemCalcData.convStringToList(reader));
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();		
		return message;
	}

	public List<ItemCalcData> getCalc_data() {
		return lstCalc_data;
	}


	public List<ItemWorkSchedule> getWork_schedule() {
		return lstWork_schedule;
	}

	public void setCalc_data(List<ItemCalcData> lstCalc_data) {
		this.lstCalc_data = lstCalc_data;
	}

	public void setWork_schedule(List<ItemWorkSchedule> lstWork_schedule) {
		this.lstWork_schedule = lstWork_schedule;
	}




}
