/*
 * Holds nine string query parameters for a customer-based job-list request and converts them to
 * and from org.json text. Serializing goes from an object or list to a JSONObject or JSONArray,
 * keyed by the JsonKey constant names, and then to a string. Parsing goes from a string to a
 * JSONObject or JSONArray and then to new instances filled through the setters; a key that is
 * absent or JSON null becomes "". The static converters share no state and build fresh objects on
 * every call. Only convStringToItem reports JSON errors, through TraceUtility; the other
 * converters drop a JSONException silently and return whatever they built before it.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemQryJobsListByCust implements Serializable {
	/**
	 * Passed to TraceUtility, and used only by convStringToItem when parsing fails.
	 */
	private static final String TAG = ItemQryJobsListByCust.class.getSimpleName();
	private static final long   serialVersionUID = 1L;
	
	/**
	 * Every converter reads these constant names through name() and uses them as the literal JSON
	 * keys, so renaming a constant changes the JSON written and the JSON read, while reordering
	 * the constants has no effect.
	 */
	public enum JsonKey {
		qry_cust_code,
		qry_dttm_start,
		qry_dttm_end,
		qry_job_status,
		app_job_status,
		qry_job_category,
		app_job_category,
		qry_job_content,
		qry_assigned_user
	}
	
	/**
	 * Every field starts as "", so a freshly constructed instance serializes all nine keys with
	 * empty-string values instead of leaving them out.
	 */
	private String strQry_cust_code = "";
	private String strQry_dttm_start = "";
	private String strQry_dttm_end = "";
	private String strQry_job_status = "";
	private String strApp_job_status = "";
	private String strQry_job_category = "";
	private String strApp_job_category = "";
	private String strQry_job_content = "";
	private String strQry_assigned_user = "";
	
	public ItemQryJobsListByCust() {
		
	}
	
	// Convert ItemQryJobsListByCust object to JSON String
	public static String convItemToString(
			ItemQryJobsListByCust itemQryJobsListByCust) {
		// A null argument skips the try block, so the result is the empty object "{}".
		JSONObject jsonObject = new JSONObject();
		
		if (itemQryJobsListByCust != null) {
			// The catch is empty: if a put throws, no further keys are added and the returned
			// string holds only the keys put before the failure.
			try {
				jsonObject.put(JsonKey.qry_cust_code.name(), itemQryJobsListByCust.getQry_cust_code());
				jsonObject.put(JsonKey.qry_dttm_start.name(), itemQryJobsListByCust.getQry_dttm_start());
				jsonObject.put(JsonKey.qry_dttm_end.name(), itemQryJobsListByCust.getQry_dttm_end());
				jsonObject.put(JsonKey.qry_job_status.name(), itemQryJobsListByCust.getQry_job_status());
				jsonObject.put(JsonKey.app_job_status.name(), itemQryJobsListByCust.getApp_job_status());
				jsonObject.put(JsonKey.qry_job_category.name(), itemQryJobsListByCust.getQry_job_category());
				jsonObject.put(JsonKey.app_job_category.name(), itemQryJobsListByCust.getApp_job_category());
				jsonObject.put(JsonKey.qry_job_content.name(), itemQryJobsListByCust.getQry_job_content());
				jsonObject.put(JsonKey.qry_assigned_user.name(), itemQryJobsListByCust.getQry_assigned_user());
			} catch (JSONException e) {
			}
		}
		
		return jsonObject.toString();
	}
	
	// Convert ItemQryJobsListByCust List object to JSONArray
	public static JSONArray convListToJSONArray(List<ItemQryJobsListByCust> itemQryJobsListByCustList) {
		// A null list gives an empty array; each element becomes its own JSONObject with the same
		// nine keys that convItemToString writes.
		JSONArray jsonArray = new JSONArray();
		
		if (itemQryJobsListByCustList != null) {
			// The try encloses the whole loop, so a JSONException ends it and the array keeps only
			// the objects already appended; for example, a failure on index 2 of five elements
			// returns two objects.
			try {
				for (int i = 0; i < itemQryJobsListByCustList.size(); i++) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(JsonKey.qry_cust_code.name(), itemQryJobsListByCustList.get(i).getQry_cust_code());
					jsonObject.put(JsonKey.qry_dttm_start.name(), itemQryJobsListByCustList.get(i).getQry_dttm_start());
					jsonObject.put(JsonKey.qry_dttm_end.name(), itemQryJobsListByCustList.get(i).getQry_dttm_end());
					jsonObject.put(JsonKey.qry_job_status.name(), itemQryJobsListByCustList.get(i).getQry_job_status());
					jsonObject.put(JsonKey.app_job_status.name(), itemQryJobsListByCustList.get(i).getApp_job_status());
					jsonObject.put(JsonKey.qry_job_category.name(), itemQryJobsListByCustList.get(i).getQry_job_category());
					jsonObject.put(JsonKey.app_job_category.name(), itemQryJobsListByCustList.get(i).getApp_job_category());
					jsonObject.put(JsonKey.qry_job_content.name(), itemQryJobsListByCustList.get(i).getQry_job_content());
					jsonObject.put(JsonKey.qry_assigned_user.name(), itemQryJobsListByCustList.get(i).getQry_assigned_user());
					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
			}
		}
		
		return jsonArray;
	}
	
	// Convert ItemQryJobsListByCust List object to JSON String
	public static String convListToString(
			List<ItemQryJobsListByCust> itemQryJobsListByCustList) {
		// Relies on convListToJSONArray, so a null list yields "[]".
		JSONArray jsonArray = convListToJSONArray(itemQryJobsListByCustList);
		return jsonArray.toString();
	}
	
	// Convert JSON String to ItemQryJobsListByCust object
	public static ItemQryJobsListByCust convStringToItem(String jsonObjectString) {
		// Stays null for null or "" input; equalsIgnoreCase("") matches only the empty string, so
		// " " reaches the parser, which throws, and the catch leaves the result null.
		ItemQryJobsListByCust itemQryJobsListByCust = null;
		
		if (jsonObjectString != null && !jsonObjectString.equalsIgnoreCase("")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonObjectString);
				
				// The instance is created only after the text parses as an object, so malformed
				// text returns null, but an exception from a later getString returns this partly
				// filled instance with the remaining fields still "".
				itemQryJobsListByCust = new ItemQryJobsListByCust();
				
				// Each field follows the same rule: if the key is present and not JSON null, its
				// getString value is used, otherwise "". For example,
				// {"qry_cust_code":null,"qry_job_status":"A"} gives a customer code of "", a job
				// status of "A", and "" for the other seven fields.
				itemQryJobsListByCust.setQry_cust_code(jsonObject.has(JsonKey.qry_cust_code.name())
						&& !jsonObject.isNull(JsonKey.qry_cust_code.name()) ? jsonObject
						.getString(JsonKey.qry_cust_code.name()) : "");
				
				itemQryJobsListByCust.setQry_dttm_start(jsonObject.has(JsonKey.qry_dttm_start.name())
						&& !jsonObject.isNull(JsonKey.qry_dttm_start.name()) ? jsonObject
						.getString(JsonKey.qry_dttm_start.name()) : "");
				
				itemQryJobsListByCust.setQry_dttm_end(jsonObject.has(JsonKey.qry_dttm_end.name())
						&& !jsonObject.isNull(JsonKey.qry_dttm_end.name()) ? jsonObject
						.getString(JsonKey.qry_dttm_end.name()) : "");
				
				itemQryJobsListByCust.setQry_job_status(jsonObject.has(JsonKey.qry_job_status.name())
						&& !jsonObject.isNull(JsonKey.qry_job_status.name()) ? jsonObject
						.getString(JsonKey.qry_job_status.name()) : "");
				
				
				itemQryJobsListByCust.setApp_job_status(jsonObject.has(JsonKey.app_job_status.name())
						&& !jsonObject.isNull(JsonKey.app_job_status.name()) ? jsonObject
						.getString(JsonKey.app_job_status.name()) : "");
				
				itemQryJobsListByCust.setQry_job_category(jsonObject.has(JsonKey.qry_job_category.name())
						&& !jsonObject.isNull(JsonKey.qry_job_category.name()) ? jsonObject
						.getString(JsonKey.qry_job_category.name()) : "");
				
				itemQryJobsListByCust.setApp_job_category(jsonObject.has(JsonKey.app_job_category.name())
						&& !jsonObject.isNull(JsonKey.app_job_category.name()) ? jsonObject
						.getString(JsonKey.app_job_category.name()) : "");
				
				itemQryJobsListByCust.setQry_job_content(jsonObject.has(JsonKey.qry_job_content.name())
						&& !jsonObject.isNull(JsonKey.qry_job_content.name()) ? jsonObject
						.getString(JsonKey.qry_job_content.name()) : "");
				
				itemQryJobsListByCust.setQry_assigned_user(jsonObject.has(JsonKey.qry_assigned_user.name())
						&& !jsonObject.isNull(JsonKey.qry_assigned_user.name()) ? jsonObject
						.getString(JsonKey.qry_assigned_user.name()) : "");
			} catch (JSONException e) {
				// Logged at verbose level with the exception message; the method still returns
				// normally.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		
		return itemQryJobsListByCust;
	}
	
	// Convert JSON String to ItemQryJobsListByCust list object
	public static List<ItemQryJobsListByCust> convStringToList(String jsonObjectArrayString) {
		// The returned list is never null; it is empty for null or "" input, or when the text
		// fails to parse as an array.
		List<ItemQryJobsListByCust> itemQryJobsListByCustList = new ArrayList<ItemQryJobsListByCust>();
		
		if (jsonObjectArrayString != null && !jsonObjectArrayString.equalsIgnoreCase("")) {
			try {
				JSONArray jsonArray = new JSONArray(jsonObjectArrayString);
				
				for (int i = 0; i < jsonArray.length(); i++) {
					// getJSONObject throws when an element is not an object, and the catch then
					// ends the whole loop; for example, [{"qry_cust_code":"C1"},5,{}] returns a
					// list with one item.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					ItemQryJobsListByCust itemQryJobsListByCust = new ItemQryJobsListByCust();
					
					itemQryJobsListByCust.setQry_cust_code(jsonObject.has(JsonKey.qry_cust_code.name())
							&& !jsonObject.isNull(JsonKey.qry_cust_code.name()) ? jsonObject
							.getString(JsonKey.qry_cust_code.name()) : "");
					
					itemQryJobsListByCust.setQry_dttm_start(jsonObject.has(JsonKey.qry_dttm_start.name())
							&& !jsonObject.isNull(JsonKey.qry_dttm_start.name()) ? jsonObject
							.getString(JsonKey.qry_dttm_start.name()) : "");
					
					itemQryJobsListByCust.setQry_dttm_end(jsonObject.has(JsonKey.qry_dttm_end.name())
							&& !jsonObject.isNull(JsonKey.qry_dttm_end.name()) ? jsonObject
							.getString(JsonKey.qry_dttm_end.name()) : "");
					
					itemQryJobsListByCust.setQry_job_status(jsonObject.has(JsonKey.qry_job_status.name())
							&& !jsonObject.isNull(JsonKey.qry_job_status.name()) ? jsonObject
							.getString(JsonKey.qry_job_status.name()) : "");
					
					itemQryJobsListByCust.setApp_job_status(jsonObject.has(JsonKey.app_job_status.name())
							&& !jsonObject.isNull(JsonKey.app_job_status.name()) ? jsonObject
							.getString(JsonKey.app_job_status.name()) : "");
					
					itemQryJobsListByCust.setQry_job_category(jsonObject.has(JsonKey.qry_job_category.name())
							&& !jsonObject.isNull(JsonKey.qry_job_category.name()) ? jsonObject
							.getString(JsonKey.qry_job_category.name()) : "");
					
					itemQryJobsListByCust.setApp_job_category(jsonObject.has(JsonKey.app_job_category.name())
							&& !jsonObject.isNull(JsonKey.app_job_category.name()) ? jsonObject
							.getString(JsonKey.app_job_category.name()) : "");
					
					itemQryJobsListByCust.setQry_job_content(jsonObject.has(JsonKey.qry_job_content.name())
							&& !jsonObject.isNull(JsonKey.qry_job_content.name()) ? jsonObject
							.getString(JsonKey.qry_job_content.name()) : "");
					
					itemQryJobsListByCust.setQry_assigned_user(jsonObject.has(JsonKey.qry_assigned_user.name())
							&& !jsonObject.isNull(JsonKey.qry_assigned_user.name()) ? jsonObject
							.getString(JsonKey.qry_assigned_user.name()) : "");
					
					// An item is added only after all nine reads succeed, so an element that fails
					// partway through is not in the list.
					itemQryJobsListByCustList.add(itemQryJobsListByCust);
				}
			} catch (JSONException e) {
			}
		}
		
		return itemQryJobsListByCustList;
	}

	/**
	 * The getters return the stored values as they are; a null passed to a setter is stored and
	 * later handed straight to put by the serializers.
	 */
	public String getQry_cust_code() {
		return strQry_cust_code;
	}

	public String getQry_dttm_start() {
		return strQry_dttm_start;
	}

	public String getQry_dttm_end() {
		return strQry_dttm_end;
	}

	public String getQry_job_status() {
		return strQry_job_status;
	}
	
	public String getApp_job_status() {
		return strApp_job_status;
	}

	public String getQry_job_category() {
		return strQry_job_category;
	}
	
	public String getApp_job_category() {
		return strApp_job_category;
	}

	public String getQry_job_content() {
		return strQry_job_content;
	}

	public String getQry_assigned_user() {
		return strQry_assigned_user;
	}

	public void setQry_cust_code(String strQry_cust_code) {
		this.strQry_cust_code = strQry_cust_code;
	}

	public void setQry_dttm_start(String strQry_dttm_start) {
		this.strQry_dttm_start = strQry_dttm_start;
	}

	public void setQry_dttm_end(String strQry_dttm_end) {
		this.strQry_dttm_end = strQry_dttm_end;
	}

	public void setQry_job_status(String strQry_job_status) {
		this.strQry_job_status = strQry_job_status;
	}
	
	public void setApp_job_status(String strApp_job_status) {
		this.strApp_job_status = strApp_job_status;
	}

	public void setQry_job_category(String strQry_job_category) {
		this.strQry_job_category = strQry_job_category;
	}
	
	public void setApp_job_category(String strApp_job_category) {
		this.strApp_job_category = strApp_job_category;
	}

	public void setQry_job_content(String strQry_job_content) {
		this.strQry_job_content = strQry_job_content;
	}

	public void setQry_assigned_user(String strQry_assigned_user) {
		this.strQry_assigned_user = strQry_assigned_user;
	}
}
