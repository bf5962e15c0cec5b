/*
 * Holds one server reply about jobs: status, code, message and error fields, a raw array under
 * jobs, lists of job, customer, form and equipment items, list display data, and a batch number.
 * Three converters move it to and from JSON: a JSON string built with JSONObject, a JSON string
 * read back with JSONObject, and a file read with the streaming JsonReader. Each converter hands
 * its list and display fields to that item type's own converter, so the paths only manage the
 * top-level keys. The string path and the stream path fill defaults differently, so the same reply
 * can yield different empty values depending on which one reads it.
 */
package com.zallalio.servicejdc.app.info;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemEquInfos;
import com.zallalio.servicejdc.app.info.item.ItemJobForm;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoJobsInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = InfoJobsInfo.class.getSimpleName();
	private String strStatus;
	private String strCode;
	private String strMsg;
	private String strData;
	private String strErrtrace;
	private String strServer_dttm;
	/**
	 * Raw array for the jobs key; the stream reader fills it with strings only and leaves it null
	 * when the array is empty.
	 */
	private JSONArray jsaJobs;
	private List<ItemJobsInfo> lstJobs_info;
	private List<ItemCustsInfo> lstCusts_info;
	private List<ItemJobForm> lstJobs_form_info;
	private List<ItemEquInfos> lstEqu_infos;
	private ItemJobsListShowData jobs_list_show_data;
	private String strPi_job_can_reportback;
	private String strBatch_num;

	/**
	 * Each constant's name() is the JSON key used by every converter here, so renaming a constant
	 * changes the key read and written in both directions.
	 */
	public enum JsonKey {
		status, code, msg, data, errtrace, server_dttm, jobs, jobs_info, 
		custs_info, jobs_form_info, equ_infos, jobs_list_show_data, pi_job_can_reportback, batch_num
	};

	/**
	 * Builds a JSONObject from each getter and returns its text, and a null item gives "{}".
	 * Android's JSONObject.put removes a key whose value is null, so unset string fields are left
	 * out rather than written as JSON null.
	 */
	public static String convItemToString(InfoJobsInfo item) {
		JSONObject jsonResult = new JSONObject();

		if (item != null) {
			try {
				jsonResult.put(JsonKey.status.name(), item.getStatus());
				jsonResult.put(JsonKey.code.name(), item.getCode());
				jsonResult.put(JsonKey.msg.name(), item.getMsg());
				jsonResult.put(JsonKey.data.name(), item.getData());
				jsonResult.put(JsonKey.errtrace.name(), item.getErrtrace());
				jsonResult.put(JsonKey.server_dttm.name(), item.getServer_dttm());
				jsonResult.put(JsonKey.jobs.name(), item.getJobs());
				jsonResult.put(JsonKey.jobs_info.name(), ItemJobsInfo.convListToJSONArray(item.getJobs_info()));
				jsonResult.put(JsonKey.custs_info.name(), ItemCustsInfo.convListToJSONArray(item.getCusts_info()));
				jsonResult.put(JsonKey.jobs_form_info.name(), ItemJobForm.convListToJSONArray(item.getJobs_form_info()));
				jsonResult.put(JsonKey.equ_infos.name(), ItemEquInfos.convListToJSONArray(item.getEqu_infos()));
				jsonResult.put(JsonKey.jobs_list_show_data.name(), ItemJobsListShowData.convItemToString(item.getJobsListShowData()));
				jsonResult.put(JsonKey.pi_job_can_reportback.name(), item.getPi_job_can_reportback());
				jsonResult.put(JsonKey.batch_num.name(), item.getBatch_num());
			} catch (JSONException je) {
				
			}
		}
		
		// If a put throws, the keys already added are still returned.
		return jsonResult.toString();
	}
	
	/**
	 * Tree-based inverse of convItemToString. Null or empty text gives null, and malformed JSON
	 * also gives null because the object is created only after parsing succeeds.
	 */
	public static InfoJobsInfo convStringToItem(String jsonString) {
		InfoJobsInfo itemData = null;
		JSONObject jsonResult = null;

		if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
			try {
				jsonResult = new JSONObject(jsonString);
				itemData = new InfoJobsInfo();
				
				// A missing or null status becomes "-1" while the other string fields become "".
				// getString coerces numbers and booleans to text, so a status of 200 is stored as
				// "200".
				itemData.setStatus(jsonResult.has(JsonKey.status.name()) && !jsonResult.isNull(JsonKey.status.name()) ? jsonResult.getString(JsonKey.status.name()) : "-1");
				itemData.setCode(jsonResult.has(JsonKey.code.name()) && !jsonResult.isNull(JsonKey.code.name()) ? jsonResult.getString(JsonKey.code.name()) : "");
				itemData.setMsg(jsonResult.has(JsonKey.msg.name()) && !jsonResult.isNull(JsonKey.msg.name()) ? jsonResult.getString(JsonKey.msg.name()) : "");
				itemData.setData(jsonResult.has(JsonKey.data.name()) && !jsonResult.isNull(JsonKey.data.name()) ? jsonResult.getString(JsonKey.data.name()) : "");
				itemData.setErrtrace(jsonResult.has(JsonKey.errtrace.name()) && !jsonResult.isNull(JsonKey.errtrace.name()) ? jsonResult.getString(JsonKey.errtrace.name()) : "");
				itemData.setServer_dttm(jsonResult.has(JsonKey.server_dttm.name()) && !jsonResult.isNull(JsonKey.server_dttm.name()) ? jsonResult.getString(JsonKey.server_dttm.name()) : "");
				// If jobs holds something other than an array, getJSONArray throws, the fields
				// from here on stay unset, and the partly filled object is still returned.
				itemData.setJobs(jsonResult.has(JsonKey.jobs.name()) && !jsonResult.isNull(JsonKey.jobs.name()) ? jsonResult.getJSONArray(JsonKey.jobs.name()) : null);
				// getString yields a nested array's JSON text, which the item converter parses
				// again; an absent or null key passes "" instead.
				itemData.setJobs_info(ItemJobsInfo.convStringToList(jsonResult.has(JsonKey.jobs_info.name()) && !jsonResult.isNull(JsonKey.jobs_info.name()) ? jsonResult.getString(JsonKey.jobs_info.name()) : ""));
				itemData.setCusts_info(ItemCustsInfo.convStringToList(jsonResult.has(JsonKey.custs_info.name()) && !jsonResult.isNull(JsonKey.custs_info.name()) ? jsonResult.getString(JsonKey.custs_info.name()) : ""));
				itemData.setJobs_form_info(ItemJobForm.convStringToList(jsonResult.has(JsonKey.jobs_form_info.name()) && !jsonResult.isNull(JsonKey.jobs_form_info.name()) ? jsonResult.getString(JsonKey.jobs_form_info.name()) : ""));
				itemData.setEqu_infos(ItemEquInfos.convStringToList(jsonResult.has(JsonKey.equ_infos.name()) && !jsonResult.isNull(JsonKey.equ_infos.name()) ? jsonResult.getString(JsonKey.equ_infos.name()) : ""));
				itemData.setJobsListShowData(ItemJobsListShowData.convStringToItem(jsonResult.has(JsonKey.jobs_list_show_data.name()) && !jsonResult.isNull(JsonKey.jobs_list_show_data.name()) ? jsonResult.getString(JsonKey.jobs_list_show_data.name()) : ""));
				itemData.setPi_job_can_reportback(jsonResult.has(JsonKey.pi_job_can_reportback.name()) && !jsonResult.isNull(JsonKey.pi_job_can_reportback.name()) ? jsonResult.getString(JsonKey.pi_job_can_reportback.name()) : "");
				itemData.setBatch_num(jsonResult.has(JsonKey.batch_num.name()) && !jsonResult.isNull(JsonKey.batch_num.name()) ? jsonResult.getString(JsonKey.batch_num.name()) : "");
			} catch (JSONException je) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
			}
		}
		
		return itemData;
	}

	/**
	 * Reads a flat array of strings and leaves the reader just past it; it must be called with the
	 * reader at the array's start. A nested object or array throws IllegalStateException. When
	 * clearWhenEmpty is true, [] gives null instead of an empty array.
	 */
	private static JSONArray getStringJSONArray(JsonReader jsReader, boolean clearWhenEmpty) throws IOException {
		JSONArray jsaResult = new JSONArray();
        
    	jsReader.beginArray();
    	while(jsReader.hasNext()) {
    		jsaResult.put(jsReader.nextString());
    	}
    	jsReader.endArray();
    	
    	return clearWhenEmpty == true && jsaResult.length() <= 0 ? null : jsaResult;
	}
	
	/**
	 * Replaces only null with errValue; an empty string is returned as it is.
	 */
	private static String getStringData(String str, String errValue) {
		if (str == null) {
			return errValue;
		} else {
			return str;
		}
	}

	/**
	 * Consumes a JSON null so the reader moves on to the next name, because nextString alone would
	 * throw on it. Numbers come back as their text.
	 */
	private static String nextStringOrNull(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		return reader.nextString();
	}
	/**
	 * Streaming parse of one object, called with the reader at its opening brace. An empty object
	 * {} returns null because the item is created only once a first member exists. Unlike
	 * convStringToItem, a missing status stays null and a null status becomes "" rather than "-1".
	 */
	public static InfoJobsInfo readInfoJobsInfoItem(JsonReader reader) throws IOException {
		InfoJobsInfo itemData = null;
		
		reader.beginObject();
		if (reader.hasNext()) {
			itemData = new InfoJobsInfo();
		}
		
		try {
			// Each branch must consume exactly one value so that the next nextName lines up, which
			// is why an unknown key goes to skipValue.
			while (reader.hasNext()) {
			    String name = reader.nextName();
			    
			    if (name.equals(JsonKey.status.name())) {
			    	itemData.setStatus(getStringData(nextStringOrNull(reader), ""));
			    } else if (name.equals(JsonKey.code.name())) {
			    	itemData.setCode(getStringData(nextStringOrNull(reader), ""));
			    } else if (name.equals(JsonKey.msg.name())) {
			    	itemData.setMsg(getStringData(nextStringOrNull(reader), ""));
			    } else if (name.equals(JsonKey.data.name())) {
			    	itemData.setData(getStringData(nextStringOrNull(reader), ""));
			    } else if (name.equals(JsonKey.errtrace.name())) {
			    	itemData.setErrtrace(getStringData(nextStringOrNull(reader), ""));
			    } else if (name.equals(JsonKey.server_dttm.name())) {
			    	itemData.setServer_dttm(getStringData(nextStringOrNull(reader), ""));
			    } else if (name.equals(JsonKey.jobs.name())) {
			    	// jobs is read as strings only, and an empty array is stored as null.
			    	itemData.setJobs(getStringJSONArray(reader, true));
			    } else if (name.equals(JsonKey.jobs_info.name())) {
			    	itemData.setJobs_info(ItemJobsInfo.readJobsInfo(reader));
			    } else if (name.equals(JsonKey.custs_info.name())) {
			    	itemData.setCusts_info(ItemCustsInfo.convStringToList(reader));
			    } else if (name.equals(JsonKey.jobs_form_info.name())) {
			    	itemData.setJobs_form_info(ItemJobForm.convStringToList(reader));
			    } else if (name.equals(JsonKey.equ_infos.name())) {
			    	itemData.setEqu_infos(ItemEquInfos.convStringToList(reader));
			    } else if (name.equals(JsonKey.jobs_list_show_data.name())) {
			    	itemData.setJobsListShowData(ItemJobsListShowData.convStringToItem(reader));
			    } else if (name.equals(JsonKey.pi_job_can_reportback.name())) {
			    	itemData.setPi_job_can_reportback(getStringData(nextStringOrNull(reader), ""));
			    } else if (name.equals(JsonKey.batch_num.name())) {
			    	itemData.setBatch_num(getStringData(nextStringOrNull(reader), ""));
			    } else {
			    	reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			// Any failure partway through, including the IllegalStateException from a non-string
			// value in jobs, is logged here. The item filled so far is then returned without
			// endObject, so the reader is left inside the object.
			TraceUtility.traceData(TraceUtility.TraceType.error, TAG, "ERR=" + e.getMessage());
		}		
		
		return itemData;
	}
	
	/**
	 * Opens the file as UTF-8 and runs the streaming reader, and a missing or unreadable file
	 * gives null. The finally block closes the JsonReader, and with it the stream, whether or not
	 * parsing succeeds. A file that is not a JSON object makes beginObject throw
	 * IllegalStateException, which is not an IOException and so reaches the caller.
	 */
	public static InfoJobsInfo convStringToItem(File jsonFile) {
		InfoJobsInfo itemData = null;
		
		if (jsonFile != null) {
			try {
				FileInputStream inputStream = new FileInputStream(jsonFile);
				JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
				try {
					itemData = readInfoJobsInfoItem(reader);
				} finally {
					reader.close();
				}
			} catch (IOException ie) {
				
			}		
		}
		
		return itemData;
	}
	
	public String getCode() {
		return strCode;
	}

	public List<ItemCustsInfo> getCusts_info() {
		return lstCusts_info;
	}
	
	public String getData() {
		return strData;
	}

	public List<ItemEquInfos> getEqu_infos() {
		return lstEqu_infos;
	}
	
	public String getErrtrace() {
		return strErrtrace;
	}
	
	public JSONArray getJobs() {
		return jsaJobs;
	}
	
	public ItemJobsListShowData getJobsListShowData() {
		return jobs_list_show_data;
	}
	
	public List<ItemJobForm> getJobs_form_info() {
		return lstJobs_form_info;
	}
	
	public List<ItemJobsInfo> getJobs_info() {
		return lstJobs_info;
	}
	
	public String getMsg() {
		return strMsg;
	}
	
	public String getPi_job_can_reportback() {
		return strPi_job_can_reportback;
	}

	public String getBatch_num() {
		return strBatch_num;
	}

	/**
	 * The reply's batch number as an int: above 0 this is a numbered batch and more follow, 0 the
	 * last (or only) batch, below 0 the server dropped the batch chain. Absent or not a number
	 * gives 0.
	 */
	public int getBatch_num_int() {
		if (strBatch_num != null) {
			try {
				// trim lets " 12 " parse as 12, while a value such as "1.5", or one beyond int
				// range, throws and falls through to 0.
				return Integer.parseInt(strBatch_num.trim());
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}
	
	public String getServer_dttm() {
		return strServer_dttm;
	}
	
	public String getStatus() {
		return strStatus;
	}
	
	public void setCode(String code) {
		this.strCode = code;
	}
	
	public void setCusts_info(List<ItemCustsInfo> custs_info) {
		this.lstCusts_info = custs_info;
	}
	
	public void setData(String data) {
		this.strData = data;
	}

	public void setEqu_infos(List<ItemEquInfos> equ_infos) {
		this.lstEqu_infos = equ_infos;
	}
	
	public void setErrtrace(String errtrace) {
		this.strErrtrace = errtrace;
	}
	
	public void setJobs(JSONArray jobs) {
		this.jsaJobs = jobs;
	}
	
	public void setJobsListShowData(ItemJobsListShowData jobs_list_show_data) {
		this.jobs_list_show_data = jobs_list_show_data;
	}
	
	public void setJobs_form_info(List<ItemJobForm> jobs_form_info) {
		this.lstJobs_form_info = jobs_form_info;
	}

	public void setJobs_info(List<ItemJobsInfo> jobs_info) {
		this.lstJobs_info = jobs_info;
	}
	
	public void setMsg(String msg) {
		this.strMsg = msg;
	}

	public void setPi_job_can_reportback(String pi_job_can_reportback) {
		this.strPi_job_can_reportback = pi_job_can_reportback;
	}

	public void setBatch_num(String batch_num) {
		this.strBatch_num = batch_num;
	}
	
	public void setServer_dttm(String server_dttm) {
		this.strServer_dttm = server_dttm;
	}
	
	public void setStatus(String status) {
		this.strStatus = status;
	}
	
}
