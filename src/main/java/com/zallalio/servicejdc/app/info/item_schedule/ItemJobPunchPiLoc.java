/*
 * Holds six string fields of a punch location reply and converts them to and from JSON in three
 * ways: org.json objects and arrays for building and parsing text, a streaming android JsonReader
 * for reading one object at a time, and a reduced JSONObject for sending. Every field starts as
 * "", and each parser writes "" for a key that is missing or JSON null. The result is that getters
 * return "" rather than null unless a setter was handed null. All converters share the JsonKey
 * names, so the written and the accepted key spellings always match.
 */
package com.zallalio.servicejdc.app.info.item_schedule;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemJobPunchPiLoc implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = "ItemJobPunchPiLoc";
	
	/**
	 * Constant names are used verbatim as JSON keys through name(), so their spelling, underscores
	 * included, must match the JSON being parsed or built.
	 */
	public enum JsonKey {job_pi_list_sn, pi_loc_id, pi_loc_reply_dttm, pi_loc_reply_user_sn, pi_loc_form_reply_id, pi_loc_reply_user_name}
	
	/**
	 * Each field defaults to "", so an item that was never filled still serializes with every key
	 * present and an empty value.
	 */
	private String sJob_pi_list_sn = "", sPi_loc_id = "", sPi_loc_reply_dttm = "", sPi_loc_reply_user_sn = "", sPi_loc_form_reply_id = "", sPi_loc_reply_user_name = "";
	
	/**
	 * Returns "" for a null item or when any put throws. Otherwise it returns the six fields as
	 * one JSON object text. For example, an item with only job_pi_list_sn set to "7" gives that
	 * key with "7" and the other five keys with "".
	 */
	public static String convItemToString(ItemJobPunchPiLoc itemLoc){
		String sResult = "";
		JSONObject jsonObj = null;
		
		try {
			if (itemLoc != null) {
				// only keep the object once every field was written
				JSONObject jsonTemp = new JSONObject();
				jsonTemp.put(JsonKey.job_pi_list_sn.name(), itemLoc.getJob_pi_list_sn());
				jsonTemp.put(JsonKey.pi_loc_id.name(), itemLoc.getPi_loc_id());
				jsonTemp.put(JsonKey.pi_loc_reply_dttm.name(), itemLoc.getPi_loc_reply_dttm());
				jsonTemp.put(JsonKey.pi_loc_form_reply_id.name(), itemLoc.getPi_loc_form_reply_id());
				jsonTemp.put(JsonKey.pi_loc_reply_user_sn.name(), itemLoc.getPi_loc_reply_user_sn());
				jsonTemp.put(JsonKey.pi_loc_reply_user_name.name(), itemLoc.getPi_loc_reply_user_name());
				jsonObj = jsonTemp;
			}
		} catch (JSONException e) {
			// The error is only traced, and the method still returns "" because jsonObj was never
			// assigned.
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "convItemToString.JSON ERROR = " + e.getMessage());
		}
		
		sResult = (jsonObj == null ? "" : jsonObj.toString());
		return sResult;
	}
	
	/**
	 * Builds one JSON object per element, in list order, with the same six keys as
	 * convItemToString. A null list gives an empty array. A JSONException ends the loop, and the
	 * array is returned with only the elements written before the failing one.
	 */
	public static JSONArray convListToJSONArray(List<ItemJobPunchPiLoc> listItem){
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObj = null;
		
		try {
			if (listItem != null) {
				for (int i = 0; i < listItem.size(); i++) {					
					jsonObj = new JSONObject();
					jsonObj.put(JsonKey.job_pi_list_sn.name(), listItem.get(i).getJob_pi_list_sn());
					jsonObj.put(JsonKey.pi_loc_id.name(), listItem.get(i).getPi_loc_id());
					jsonObj.put(JsonKey.pi_loc_reply_dttm.name(), listItem.get(i).getPi_loc_reply_dttm());
					jsonObj.put(JsonKey.pi_loc_form_reply_id.name(), listItem.get(i).getPi_loc_form_reply_id());
					jsonObj.put(JsonKey.pi_loc_reply_user_sn.name(), listItem.get(i).getPi_loc_reply_user_sn());
					jsonObj.put(JsonKey.pi_loc_reply_user_name.name(), listItem.get(i).getPi_loc_reply_user_name());
					
					jsonArray.put(jsonObj);
					jsonObj = null;
				}
			}	
		} catch (JSONException e) {} 
		
		return jsonArray;
	}
	
	/**
	 * Text form of convListToJSONArray, so a null or empty list yields "[]".
	 */
	public static String convListToString(List<ItemJobPunchPiLoc> listItem){
		String sResult = "";
		JSONArray jsonArray = convListToJSONArray(listItem);
		
		sResult = jsonArray.toString();
		return sResult;
	}
	
	/**
	 * Inverse of convItemToString: it parses one JSON object and copies the six keys, using "" for
	 * any key that is missing or JSON null. It returns null for input that
	 * AppUtility.isEmptyString treats as empty. It also returns null when the text does not parse,
	 * since the JSONObject constructor throws before itemLoc is assigned.
	 */
	public static  ItemJobPunchPiLoc convStringToItem(String sItem){
		ItemJobPunchPiLoc itemLoc = null;
		JSONObject jsonObj = null;
		
		try {
			if (!AppUtility.isEmptyString(sItem)) {
				jsonObj = new JSONObject(sItem);
				itemLoc = new ItemJobPunchPiLoc();
				// Both has() and isNull() are checked so that an absent key and a JSON null both
				// map to "". getString returns a numeric value such as 12 as the text "12".
				itemLoc.setJob_pi_list_sn((jsonObj.has(JsonKey.job_pi_list_sn.name()) && !jsonObj.isNull(JsonKey.job_pi_list_sn.name()) ? jsonObj.getString(JsonKey.job_pi_list_sn.name()) : ""));
				itemLoc.setPi_loc_id((jsonObj.has(JsonKey.pi_loc_id.name()) && !jsonObj.isNull(JsonKey.pi_loc_id.name()) ? jsonObj.getString(JsonKey.pi_loc_id.name()) : ""));
				itemLoc.setPi_loc_reply_dttm((jsonObj.has(JsonKey.pi_loc_reply_dttm.name()) && !jsonObj.isNull(JsonKey.pi_loc_reply_dttm.name()) ? jsonObj.getString(JsonKey.pi_loc_reply_dttm.name()) : ""));
				itemLoc.setPi_loc_form_reply_id((jsonObj.has(JsonKey.pi_loc_form_reply_id.name()) && !jsonObj.isNull(JsonKey.pi_loc_form_reply_id.name()) ? jsonObj.getString(JsonKey.pi_loc_form_reply_id.name()) : ""));
				itemLoc.setPi_loc_reply_user_sn((jsonObj.has(JsonKey.pi_loc_reply_user_sn.name()) && !jsonObj.isNull(JsonKey.pi_loc_reply_user_sn.name()) ? jsonObj.getString(JsonKey.pi_loc_reply_user_sn.name()) : ""));
				itemLoc.setPi_loc_reply_user_name((jsonObj.has(JsonKey.pi_loc_reply_user_name.name()) && !jsonObj.isNull(JsonKey.pi_loc_reply_user_name.name()) ? jsonObj.getString(JsonKey.pi_loc_reply_user_name.name()) : ""));
			}
		} catch (JSONException e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "convStringToItem.JSON ERROR = " + e.getMessage());
		}
		
		return itemLoc;
	}
	
	/**
	 * Parses a JSON array of objects into items, applying the same missing-or-null-to-"" rule per
	 * key as convStringToItem. Empty input gives an empty list, never null. If the text is not an
	 * array, or an element is not an object, the parse throws and the items collected up to that
	 * point are returned.
	 */
	public static List<ItemJobPunchPiLoc> convStringToList(String sResult, String sGroupType){
		List<ItemJobPunchPiLoc> listItem = new ArrayList<ItemJobPunchPiLoc>();
		ItemJobPunchPiLoc itemLoc = null; 
		JSONArray jsonArray = null;
		JSONObject jsonObj = null;
		
		try {
			if (!AppUtility.isEmptyString(sResult)) {
				jsonArray = new JSONArray(sResult);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObj = jsonArray.getJSONObject(i);
					itemLoc = new ItemJobPunchPiLoc();
					itemLoc.setJob_pi_list_sn((jsonObj.has(JsonKey.job_pi_list_sn.name()) && !jsonObj.isNull(JsonKey.job_pi_list_sn.name()) ? jsonObj.getString(JsonKey.job_pi_list_sn.name()) : ""));
					itemLoc.setPi_loc_id((jsonObj.has(JsonKey.pi_loc_id.name()) && !jsonObj.isNull(JsonKey.pi_loc_id.name()) ? jsonObj.getString(JsonKey.pi_loc_id.name()) : ""));
					itemLoc.setPi_loc_reply_dttm((jsonObj.has(JsonKey.pi_loc_reply_dttm.name()) && !jsonObj.isNull(JsonKey.pi_loc_reply_dttm.name()) ? jsonObj.getString(JsonKey.pi_loc_reply_dttm.name()) : ""));
					itemLoc.setPi_loc_form_reply_id((jsonObj.has(JsonKey.pi_loc_form_reply_id.name()) && !jsonObj.isNull(JsonKey.pi_loc_form_reply_id.name()) ? jsonObj.getString(JsonKey.pi_loc_form_reply_id.name()) : ""));
					itemLoc.setPi_loc_reply_user_sn((jsonObj.has(JsonKey.pi_loc_reply_user_sn.name()) && !jsonObj.isNull(JsonKey.pi_loc_reply_user_sn.name()) ? jsonObj.getString(JsonKey.pi_loc_reply_user_sn.name()) : ""));
					itemLoc.setPi_loc_reply_user_name((jsonObj.has(JsonKey.pi_loc_reply_user_name.name()) && !jsonObj.isNull(JsonKey.pi_loc_reply_user_name.name()) ? jsonObj.getString(JsonKey.pi_loc_reply_user_name.name()) : ""));	
					
					listItem.add(itemLoc);
					itemLoc = null;
					jsonObj = null;
				}
			}	
		} catch (JSONException e) {}
		
		return listItem;
	}
	
	/**
	 * Builds the object to send with four of the six keys; pi_loc_form_reply_id and
	 * pi_loc_reply_user_name are not included. Returns null for a null item.
	 */
	public static JSONObject getJSONObjectToSend(ItemJobPunchPiLoc itemLoc){
		JSONObject jsonObj = null;
		
		try {
			if (itemLoc != null) {
				jsonObj = new JSONObject();
				jsonObj.put(JsonKey.job_pi_list_sn.name(), itemLoc.getJob_pi_list_sn());
				jsonObj.put(JsonKey.pi_loc_id.name(), itemLoc.getPi_loc_id());
				jsonObj.put(JsonKey.pi_loc_reply_dttm.name(), itemLoc.getPi_loc_reply_dttm());
				jsonObj.put(JsonKey.pi_loc_reply_user_sn.name(), itemLoc.getPi_loc_reply_user_sn());
			}
		} catch (JSONException e) {
		}
		
		return jsonObj;
	}
	
	/**
	 * Null-to-default guard used by the JsonReader parser.
	 */
	private static String getStringData(String sData, String sDefault) {
		return (sData == null ? sDefault : sData);
	}
	
	/**
	 * The reader must be positioned at the start of an object. On return, it has consumed through
	 * that object's closing brace, so a caller can loop over an enclosing array. Returns null for
	 * an empty object {}. Keys not in JsonKey are skipped along with their values, and a numeric
	 * value is read as its text by nextString.
	 */
	public static ItemJobPunchPiLoc readItemJobPunchPiLoc (JsonReader reader) throws IOException {
		ItemJobPunchPiLoc item = null;
		
		reader.beginObject();
		
		if (reader.hasNext()) {
			item = new ItemJobPunchPiLoc();
		}
		
		while (reader.hasNext()) {
			String name = reader.nextName();
			// Without this, nextString would throw on a null value. The continue also bypasses the
			// key dispatch below, for unknown keys as well.
			if (reader.peek() == JsonToken.NULL) { reader.nextNull(); continue; }
			if (name.equals(JsonKey.job_pi_list_sn.name())) {
				// A JSON null is consumed above and keeps the "" default, so the null check in
				// getStringData only covers a null coming back from the reader.
				item.setJob_pi_list_sn(getStringData(reader.nextString(), ""));
			} else if (name.equals(JsonKey.pi_loc_id.name())) {
				item.setPi_loc_id(getStringData(reader.nextString(), ""));
			} else if (name.equals(JsonKey.pi_loc_reply_dttm.name())) {
				item.setPi_loc_reply_dttm(getStringData(reader.nextString(), ""));
			} else if (name.equals(JsonKey.pi_loc_reply_user_sn.name())) {
				item.setPi_loc_reply_user_sn(getStringData(reader.nextString(), ""));
			} else if (name.equals(JsonKey.pi_loc_form_reply_id.name())) {
				item.setPi_loc_form_reply_id(getStringData(reader.nextString(), ""));
			} else if (name.equals(JsonKey.pi_loc_reply_user_name.name())) {
				item.setPi_loc_reply_user_name(getStringData(reader.nextString(), ""));
			} else {			
				// skipValue also consumes a nested object or array whole, which keeps the reader
				// aligned on the next name.
				reader.skipValue();
			}
		}
		
		// Runs even for an empty object; otherwise the caller's reader would be left inside it.
		reader.endObject();
		return item;
	}
	
	public String getJob_pi_list_sn() {
		return sJob_pi_list_sn;
	}
	public String getPi_loc_form_reply_id() {
		return sPi_loc_form_reply_id;
	}
	public String getPi_loc_id() {
		return sPi_loc_id;
	}
	public String getPi_loc_reply_dttm() {
		return sPi_loc_reply_dttm;
	}
	public String getPi_loc_reply_user_name() {
		return sPi_loc_reply_user_name;
	}
	public String getPi_loc_reply_user_sn() {
		return sPi_loc_reply_user_sn;
	}
	public void setJob_pi_list_sn(String sJob_pi_list_sn) {
		this.sJob_pi_list_sn = sJob_pi_list_sn;
	}
	public void setPi_loc_form_reply_id(String sPi_loc_form_reply_id) {
		this.sPi_loc_form_reply_id = sPi_loc_form_reply_id;
	}
	public void setPi_loc_id(String sPi_loc_id) {
		this.sPi_loc_id = sPi_loc_id;
	}
	public void setPi_loc_reply_dttm(String sPi_loc_reply_dttm) {
		this.sPi_loc_reply_dttm = sPi_loc_reply_dttm;
	}
	public void setPi_loc_reply_user_name(String sPi_loc_reply_user_name) {
		this.sPi_loc_reply_user_name = sPi_loc_reply_user_name;
	}
	public void setPi_loc_reply_user_sn(String sPi_loc_reply_user_sn) {
		this.sPi_loc_reply_user_sn = sPi_loc_reply_user_sn;
	}
}
