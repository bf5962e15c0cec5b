/*
 * Holds seven string query parameters for a job-list request bounded by dates and converts them to
 * and from org.json text, in the same way as ItemQryJobsListByCust: the JsonKey names serve as the
 * keys, absent or JSON-null keys are read as "", and every call builds fresh objects. It extends
 * ItemQryDuringDate and overrides the start and end datetime accessors so that they use this
 * class's own fields. Only convStringToItem traces JSON errors; the other converters swallow them
 * and return what they built before the failure.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemQryJobsListByDate extends ItemQryDuringDate {
	private static final String TAG = ItemQryJobsListByDate.class.getSimpleName();
	private static final long   serialVersionUID = 1L;
	
	/**
	 * These seven constants omit qry_job_content and qry_assigned_user, so parsing text that
	 * contains those keys ignores them; for example,
	 * {"qry_cust_code":"C1","qry_assigned_user":"U"} keeps only the customer code "C1".
	 */
	public enum JsonKey {
		qry_cust_code,
		qry_dttm_start,
		qry_dttm_end,
		qry_job_status,
		app_job_status,
		qry_job_category,
		app_job_category
	}
	
	/**
	 * Because every field defaults to "", convItemToString on a new instance writes seven keys
	 * with empty-string values.
	 */
	private String strQry_cust_code = "";
	private String strQry_dttm_start = "";
	private String strQry_dttm_end = "";
	private String strQry_job_status = "";
	private String strApp_job_status = "";
	private String strQry_job_category = "";
	private String strApp_job_category = "";
	
	public ItemQryJobsListByDate() {
		
	}
	
	// Convert ItemQryJobsListByDate object to JSON String
		public static String convItemToString(
				ItemQryJobsListByDate itemQryJobsListByDate) {
			// A null argument yields "{}"; if a put throws, the empty catch leaves only the keys
			// added before it.
			JSONObject jsonObject = new JSONObject();
			
			if (itemQryJobsListByDate != null) {
				try {
					jsonObject.put(JsonKey.qry_cust_code.name(), itemQryJobsListByDate.getQry_cust_code());
					jsonObject.put(JsonKey.qry_dttm_start.name(), itemQryJobsListByDate.getQry_dttm_start());
					jsonObject.put(JsonKey.qry_dttm_end.name(), itemQryJobsListByDate.getQry_dttm_end());
					jsonObject.put(JsonKey.qry_job_status.name(), itemQryJobsListByDate.getQry_job_status());
					jsonObject.put(JsonKey.app_job_status.name(), itemQryJobsListByDate.getApp_job_status());
					jsonObject.put(JsonKey.qry_job_category.name(), itemQryJobsListByDate.getQry_job_category());
					jsonObject.put(JsonKey.app_job_category.name(), itemQryJobsListByDate.getApp_job_category());
				} catch (JSONException e) {
				}
			}
			
			return jsonObject.toString();
		}
		
		// Convert ItemQryJobsListByDate List object to JSONArray
		public static JSONArray convListToJSONArray(List<ItemQryJobsListByDate> itemQryJobsListByDateList) {
			// A null list gives an empty array; the try wraps the whole loop, so a failure keeps
			// only the objects appended earlier.
			JSONArray jsonArray = new JSONArray();
			
			if (itemQryJobsListByDateList != null) {
				try {
					for (int i = 0; i < itemQryJobsListByDateList.size(); i++) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(JsonKey.qry_cust_code.name(), itemQryJobsListByDateList.get(i).getQry_cust_code());
						jsonObject.put(JsonKey.qry_dttm_start.name(), itemQryJobsListByDateList.get(i).getQry_dttm_start());
						jsonObject.put(JsonKey.qry_dttm_end.name(), itemQryJobsListByDateList.get(i).getQry_dttm_end());
						jsonObject.put(JsonKey.qry_job_status.name(), itemQryJobsListByDateList.get(i).getQry_job_status());
						jsonObject.put(JsonKey.app_job_status.name(), itemQryJobsListByDateList.get(i).getApp_job_status());
						jsonObject.put(JsonKey.qry_job_category.name(), itemQryJobsListByDateList.get(i).getQry_job_category());
						jsonObject.put(JsonKey.app_job_category.name(), itemQryJobsListByDateList.get(i).getApp_job_category());
						jsonArray.put(jsonObject);
					}
				} catch (JSONException e) {
				}
			}
			
			return jsonArray;
		}
		
		// Convert ItemQryJobsListByDate List object to JSON String
		public static String convListToString(
				List<ItemQryJobsListByDate> itemQryJobsListByDateList) {
			// Relies on convListToJSONArray, so a null list becomes "[]".
			JSONArray jsonArray = convListToJSONArray(itemQryJobsListByDateList);
			return jsonArray.toString();
		}
		
		// Convert JSON String to ItemQryJobsListByDate object
		public static ItemQryJobsListByDate convStringToItem(String jsonObjectString) {
			// Returns null for null or exactly "" input; whitespace-only text fails to parse, the
			// failure is logged, and the result is still null.
			ItemQryJobsListByDate itemQryJobsListByDate = null;
			
			if (jsonObjectString != null && !jsonObjectString.equalsIgnoreCase("")) {
				try {
					JSONObject jsonObject = new JSONObject(jsonObjectString);
					
					// The instance is assigned only after a successful parse, so an exception
					// during a later field read returns a partly filled object with the remaining
					// fields still "".
					itemQryJobsListByDate = new ItemQryJobsListByDate();
					
					// A key that is missing or JSON null becomes "", otherwise its getString value
					// is used; for example, {"qry_dttm_start":null} gives "" for the start and for
					// all six other fields.
					itemQryJobsListByDate.setQry_cust_code(jsonObject.has(JsonKey.qry_cust_code.name())
							&& !jsonObject.isNull(JsonKey.qry_cust_code.name()) ? jsonObject
							.getString(JsonKey.qry_cust_code.name()) : "");
					
					itemQryJobsListByDate.setQry_dttm_start(jsonObject.has(JsonKey.qry_dttm_start.name())
							&& !jsonObject.isNull(JsonKey.qry_dttm_start.name()) ? jsonObject
							.getString(JsonKey.qry_dttm_start.name()) : "");
					
					itemQryJobsListByDate.setQry_dttm_end(jsonObject.has(JsonKey.qry_dttm_end.name())
							&& !jsonObject.isNull(JsonKey.qry_dttm_end.name()) ? jsonObject
							.getString(JsonKey.qry_dttm_end.name()) : "");
					
					itemQryJobsListByDate.setQry_job_status(jsonObject.has(JsonKey.qry_job_status.name())
							&& !jsonObject.isNull(JsonKey.qry_job_status.name()) ? jsonObject
							.getString(JsonKey.qry_job_status.name()) : "");
					
					itemQryJobsListByDate.setApp_job_status(jsonObject.has(JsonKey.app_job_status.name())
							&& !jsonObject.isNull(JsonKey.app_job_status.name()) ? jsonObject
							.getString(JsonKey.app_job_status.name()) : "");
					
					itemQryJobsListByDate.setQry_job_category(jsonObject.has(JsonKey.qry_job_category.name())
							&& !jsonObject.isNull(JsonKey.qry_job_category.name()) ? jsonObject
							.getString(JsonKey.qry_job_category.name()) : "");
					
					itemQryJobsListByDate.setApp_job_category(jsonObject.has(JsonKey.app_job_category.name())
							&& !jsonObject.isNull(JsonKey.app_job_category.name()) ? jsonObject
							.getString(JsonKey.app_job_category.name()) : "");
				} catch (JSONException e) {
					// The only converter here that logs; it uses this class's TAG at verbose
					// level.
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
				}
			}
			
			return itemQryJobsListByDate;
		}
		
		// Convert JSON String to ItemQryJobsListByDate list object
		public static List<ItemQryJobsListByDate> convStringToList(String jsonObjectArrayString) {
			// The returned list is never null: it is empty for null or "" input, or when parsing
			// fails before any element is added.
			List<ItemQryJobsListByDate> itemQryJobsListByDateList = new ArrayList<ItemQryJobsListByDate>();
			
			if (jsonObjectArrayString != null && !jsonObjectArrayString.equalsIgnoreCase("")) {
				try {
					JSONArray jsonArray = new JSONArray(jsonObjectArrayString);
					
					for (int i = 0; i < jsonArray.length(); i++) {
						// An element that is not an object makes getJSONObject throw, which ends
						// the loop and keeps only the items added before it.
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						ItemQryJobsListByDate itemQryJobsListByDate = new ItemQryJobsListByDate();
						
						itemQryJobsListByDate.setQry_cust_code(jsonObject.has(JsonKey.qry_cust_code.name())
								&& !jsonObject.isNull(JsonKey.qry_cust_code.name()) ? jsonObject
								.getString(JsonKey.qry_cust_code.name()) : "");
						
						itemQryJobsListByDate.setQry_dttm_start(jsonObject.has(JsonKey.qry_dttm_start.name())
								&& !jsonObject.isNull(JsonKey.qry_dttm_start.name()) ? jsonObject
								.getString(JsonKey.qry_dttm_start.name()) : "");
						
						itemQryJobsListByDate.setQry_dttm_end(jsonObject.has(JsonKey.qry_dttm_end.name())
								&& !jsonObject.isNull(JsonKey.qry_dttm_end.name()) ? jsonObject
								.getString(JsonKey.qry_dttm_end.name()) : "");
						
						itemQryJobsListByDate.setQry_job_status(jsonObject.has(JsonKey.qry_job_status.name())
								&& !jsonObject.isNull(JsonKey.qry_job_status.name()) ? jsonObject
								.getString(JsonKey.qry_job_status.name()) : "");
						
						itemQryJobsListByDate.setApp_job_status(jsonObject.has(JsonKey.app_job_status.name())
								&& !jsonObject.isNull(JsonKey.app_job_status.name()) ? jsonObject
								.getString(JsonKey.app_job_status.name()) : "");
						
						itemQryJobsListByDate.setQry_job_category(jsonObject.has(JsonKey.qry_job_category.name())
								&& !jsonObject.isNull(JsonKey.qry_job_category.name()) ? jsonObject
								.getString(JsonKey.qry_job_category.name()) : "");
						
						itemQryJobsListByDate.setApp_job_category(jsonObject.has(JsonKey.app_job_category.name())
								&& !jsonObject.isNull(JsonKey.app_job_category.name()) ? jsonObject
								.getString(JsonKey.app_job_category.name()) : "");
						
						// An item is added only after all seven reads succeed, so an element that
						// fails partway through is left out.
						itemQryJobsListByDateList.add(itemQryJobsListByDate);
					}
				} catch (JSONException e) {
				}
			}
			
			return itemQryJobsListByDateList;
		}

		public String getQry_cust_code() {
			return strQry_cust_code;
		}

		/**
		 * This override does not call super, so it returns only this class's field, the one that
		 * the converters and setDttm start setter fill.
		 */
		@Override
		public String getQry_dttm_start() {
			return strQry_dttm_start;
		}

		@Override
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

		public void setQry_cust_code(String strQry_cust_code) {
			this.strQry_cust_code = strQry_cust_code;
		}

		/**
		 * This override does not call super and writes only this class's field, so a value set
		 * here is what getQry_dttm_start and the serializers see.
		 */
		@Override
		public void setQry_dttm_start(String strQry_dttm_start) {
			this.strQry_dttm_start = strQry_dttm_start;
		}

		@Override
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
}
