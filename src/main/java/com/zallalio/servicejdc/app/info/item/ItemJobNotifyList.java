/*
 * Holds one job notification record and converts single records and lists of them to and from JSON
 * text. Each convert method goes through the JsonKey constants, whose names are the JSON keys, and
 * moves every field through its getter or setter. The job info list travels as a JSON string that
 * ItemJobNotifyJobsInfo writes and reads. When reading, every absent or null key becomes an empty
 * string, 0 or false. Parse and build errors are caught, so callers get null, a partly filled item
 * or a shortened list instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so Java serialization of an instance with a filled lstJobs_info also
 * needs that list and its ItemJobNotifyJobsInfo elements to be serializable.
 */
public class ItemJobNotifyList implements Serializable {
	
	/**
	 * Keep this value fixed, because changing it makes already serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID=1L;
	
	/**
	 * Log tag; only convStringToItem uses it, when it reports a JSON error.
	 */
	private final static String TAG = "ItemJobNotifyList";
	
	/**
	 * Each constant's name() is used verbatim as a JSON key in all four convert methods, so
	 * renaming a constant changes the exchanged format. Both sides must then change together, or
	 * old data reads back as defaults. Declaration order has no effect.
	 */
	public enum JsonKey {
		guid						,
		notify_dttm					,
		type						,
		event_trigger				,
		title						,
		content						,
		target_id					,
		job_sn 						,
		jobs_info					,
		is_retrive_form_pdf			,
		form_id						,
		form_name					,
		doc_id						,
		delegate_for_user_sn		,
		app_is_read   				,
		isSelected					,
		app_flag_my_favorite
	}
	
	/**
	 * Every String field is null on a new instance until set, but an instance built by
	 * convStringToItem or convStringToList has "" in place of null.
	 */
	private String  strGuid;
	private String  strNotify_dttm;
	private String  strType;
	private String  strTitle;
	private String  strContent;
	private String 	strJob_sn;
	/**
	 * Kept as a list of objects in memory; only the convert methods flatten it to a string.
	 */
	private List<ItemJobNotifyJobsInfo> lstJobs_info;
	private String 	strIs_retrive_form_pdf;
	private String 	strForm_id;
	private String 	strForm_name;
	/**
	 * Missing or null doc_id in parsed JSON becomes 0, so 0 cannot be told apart from absent.
	 */
	private int	    doc_id;
	private int	    delegate_for_user_sn;
	private String  strApp_is_read;
	/**
	 * Though it looks like view state, it is written to JSON and read back with getBoolean,
	 * defaulting to false.
	 */
	private boolean blnIsSelected;
	private String 	strApp_flag_my_favorite;
	private String 	event_trigger;
	private String 	target_id;
	
	/**
	 * Serialises one item into a JSON object string, key by key. With org.json, putting a null
	 * value removes the key, so null fields are left out and read back later as "".
	 */
	static public String convItemToString(ItemJobNotifyList item){
		JSONObject jsonObject = new JSONObject();
		try {
			// A null item skips every put and the method returns "{}".
			if(item != null){
				jsonObject.put(JsonKey.guid                     .name(),item.getGuid());
				jsonObject.put(JsonKey.notify_dttm              .name(),item.getNotify_dttm());
				jsonObject.put(JsonKey.type                     .name(),item.getType());
				jsonObject.put(JsonKey.title       			    .name(),item.getTitle());
				jsonObject.put(JsonKey.content     				.name(),item.getContent());
				jsonObject.put(JsonKey.job_sn 	   				.name(),item.getJob_sn());
				// Nested as a string, not a JSON array, so the value is a quoted JSON text inside
				// this object. convStringToItem undoes this with getString and
				// ItemJobNotifyJobsInfo.convStringToList.
				jsonObject.put(JsonKey.jobs_info   				.name(),ItemJobNotifyJobsInfo.convListToString(item.getJobs_info()));
				jsonObject.put(JsonKey.app_is_read 				.name(),item.getApp_is_read());
				jsonObject.put(JsonKey.isSelected				.name(),item.getIsSelected());
				jsonObject.put(JsonKey.is_retrive_form_pdf		.name(),item.getIs_retrive_form_pdf());
				jsonObject.put(JsonKey.form_id 					.name(),item.getForm_id());
				jsonObject.put(JsonKey.form_name   				.name(),item.getForm_name());
				jsonObject.put(JsonKey.doc_id             	    .name(),item.getDoc_id());
				jsonObject.put(JsonKey.delegate_for_user_sn     .name(),item.getDelegate_for_user_sn());
				jsonObject.put(JsonKey.isSelected				.name(),item.getIsSelected());
				jsonObject.put(JsonKey.app_flag_my_favorite		.name(),item.getApp_flag_my_favorite());
				jsonObject.put(JsonKey.event_trigger		.name(),item.getEvent_trigger());
				jsonObject.put(JsonKey.target_id		.name(),item.getTarget_id());
			}
		} catch (JSONException e) {
		}
		// A JSONException is caught with no log, and whatever keys were put before it are still
		// returned.
		return jsonObject.toString();
	}
	
	/**
	 * Builds one JSON object per element in the same way as convItemToString and collects them
	 * into an array string. Example: a list of two items gives "[{...},{...}]", and null or empty
	 * gives "[]".
	 */
	static public String convListToString(List<ItemJobNotifyList> lstItem){
		JSONArray jsonArray = new JSONArray();
		try {
			if(lstItem != null){
				// Assumes no element is null; a null element makes the getter call throw
				// NullPointerException, which the JSONException catch does not cover.
				for(int i=0; i<lstItem.size(); i++){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(JsonKey.guid                     .name(),lstItem.get(i).getGuid());
					jsonObject.put(JsonKey.notify_dttm              .name(),lstItem.get(i).getNotify_dttm());
					jsonObject.put(JsonKey.type                     .name(),lstItem.get(i).getType());
					jsonObject.put(JsonKey.title       			    .name(),lstItem.get(i).getTitle());
					jsonObject.put(JsonKey.content     				.name(),lstItem.get(i).getContent());
					jsonObject.put(JsonKey.job_sn 	   				.name(),lstItem.get(i).getJob_sn());
					jsonObject.put(JsonKey.jobs_info   				.name(),ItemJobNotifyJobsInfo.convListToString(lstItem.get(i).getJobs_info()));
					jsonObject.put(JsonKey.app_is_read 				.name(),lstItem.get(i).getApp_is_read());
					jsonObject.put(JsonKey.is_retrive_form_pdf		.name(),lstItem.get(i).getIs_retrive_form_pdf());
					jsonObject.put(JsonKey.form_id 					.name(),lstItem.get(i).getForm_id());
					jsonObject.put(JsonKey.form_name   				.name(),lstItem.get(i).getForm_name());
					jsonObject.put(JsonKey.doc_id             	    .name(),lstItem.get(i).getDoc_id());
					jsonObject.put(JsonKey.delegate_for_user_sn     .name(),lstItem.get(i).getDelegate_for_user_sn());
					jsonObject.put(JsonKey.isSelected				.name(),lstItem.get(i).getIsSelected());
					jsonObject.put(JsonKey.app_flag_my_favorite		.name(),lstItem.get(i).getApp_flag_my_favorite());
					jsonObject.put(JsonKey.event_trigger		.name(),lstItem.get(i).getEvent_trigger());
					jsonObject.put(JsonKey.target_id		.name(),lstItem.get(i).getTarget_id());
					// Added only after all its keys are set, so an exception part way through
					// drops that element, and the loop stops there.
					jsonArray.put(jsonObject);
				}
			}
		} catch (JSONException e) {
		}
		return jsonArray.toString();
	}
	
	/**
	 * Parses one JSON object string into a new item, or returns null when there is nothing to
	 * parse.
	 */
	static public ItemJobNotifyList convStringToItem(String strItem){
		ItemJobNotifyList item = null;
		// Null and "" both return null without parsing; equalsIgnoreCase against "" is only an
		// emptiness test.
		if( (strItem != null) && (!strItem.equalsIgnoreCase("")) ){
			try {
				// If the text is not a JSON object, this throws before item is assigned, so the
				// method returns null.
				JSONObject jsonObject = new JSONObject(strItem);
				item = new ItemJobNotifyList();
				// Every field follows the same has-and-not-null guard. Example:
				// {"guid":"a1","title":null} gives guid "a1", and title and every other missing
				// string "".
				item.setGuid(                    jsonObject.has(JsonKey.guid                  .name()) && !jsonObject.isNull(JsonKey.guid                  .name())?jsonObject.getString(JsonKey.guid                  .name()):"");
				item.setNotify_dttm(             jsonObject.has(JsonKey.notify_dttm           .name()) && !jsonObject.isNull(JsonKey.notify_dttm           .name())?jsonObject.getString(JsonKey.notify_dttm           .name()):"");
				item.setType(                    jsonObject.has(JsonKey.type                  .name()) && !jsonObject.isNull(JsonKey.type                  .name())?jsonObject.getString(JsonKey.type                  .name()):"");
				item.setTitle(                   jsonObject.has(JsonKey.title                 .name()) && !jsonObject.isNull(JsonKey.title                 .name())?jsonObject.getString(JsonKey.title                 .name()):"");
				item.setContent(                 jsonObject.has(JsonKey.content               .name()) && !jsonObject.isNull(JsonKey.content               .name())?jsonObject.getString(JsonKey.content               .name()):"");
				item.setJob_sn(                  jsonObject.has(JsonKey.job_sn                .name()) && !jsonObject.isNull(JsonKey.job_sn                .name())?jsonObject.getString(JsonKey.job_sn                .name()):"");
				// Reads jobs_info as a string and hands it to
				// ItemJobNotifyJobsInfo.convStringToList; a missing key passes "" there.
				item.setJobs_info(               ItemJobNotifyJobsInfo.convStringToList(jsonObject.has(JsonKey.jobs_info               .name()) && !jsonObject.isNull(JsonKey.jobs_info               .name())?jsonObject.getString(JsonKey.jobs_info               .name()):""));
				item.setApp_is_read(             jsonObject.has(JsonKey.app_is_read           .name()) && !jsonObject.isNull(JsonKey.app_is_read           .name())?jsonObject.getString(JsonKey.app_is_read           .name()):"");
				item.setIs_retrive_form_pdf(     jsonObject.has(JsonKey.is_retrive_form_pdf   .name()) && !jsonObject.isNull(JsonKey.is_retrive_form_pdf   .name())?jsonObject.getString(JsonKey.is_retrive_form_pdf   .name()):"");
				item.setForm_id(                 jsonObject.has(JsonKey.form_id               .name()) && !jsonObject.isNull(JsonKey.form_id               .name())?jsonObject.getString(JsonKey.form_id               .name()):"");
				item.setForm_name(               jsonObject.has(JsonKey.form_name             .name()) && !jsonObject.isNull(JsonKey.form_name             .name())?jsonObject.getString(JsonKey.form_name             .name()):"");
				// Numbers use getInt with 0 as the default; a value getInt cannot convert throws
				// here, after item exists.
				item.setDoc_id(                  jsonObject.has(JsonKey.doc_id                .name()) && !jsonObject.isNull(JsonKey.doc_id                .name())?jsonObject.getInt   (JsonKey.doc_id                .name()):0);
				item.setDelegate_for_user_sn(    jsonObject.has(JsonKey.delegate_for_user_sn  .name()) && !jsonObject.isNull(JsonKey.delegate_for_user_sn  .name())?jsonObject.getInt   (JsonKey.delegate_for_user_sn  .name()):0);
				// getBoolean with false as the default, matching the boolean put by the writers.
				item.setIsSelected(              jsonObject.has(JsonKey.isSelected            .name()) && !jsonObject.isNull(JsonKey.isSelected            .name())?jsonObject.getBoolean(JsonKey.isSelected            .name()):false);
				item.setApp_flag_my_favorite(    jsonObject.has(JsonKey.app_flag_my_favorite  .name()) && !jsonObject.isNull(JsonKey.app_flag_my_favorite  .name())?jsonObject.getString(JsonKey.app_flag_my_favorite  .name()):"");
				item.setEvent_trigger(    jsonObject.has(JsonKey.event_trigger  .name()) && !jsonObject.isNull(JsonKey.event_trigger  .name())?jsonObject.getString(JsonKey.event_trigger  .name()):"");
				item.setTarget_id(    jsonObject.has(JsonKey.target_id  .name()) && !jsonObject.isNull(JsonKey.target_id  .name())?jsonObject.getString(JsonKey.target_id  .name()):"");
			} catch (JSONException e) {
				// Only logged at verbose level. Because item was already created, the caller
				// receives it with the fields set before the failing key, and the later ones left
				// null or 0.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		return item;
	}
	
	/**
	 * Same field mapping as convStringToItem, applied to each object of a JSON array. The result
	 * is never null: null or "" input gives an empty list.
	 */
	static public List<ItemJobNotifyList> convStringToList(String strItem){
		List<ItemJobNotifyList> lstItem = new ArrayList<>();
		if( (strItem != null) && (!strItem.equalsIgnoreCase("")) ){
			try {
				// Text that is not a JSON array throws here and the empty list is returned.
				JSONArray jsonArray = new JSONArray(strItem);
				for(int i=0; i<jsonArray.length(); i++){
					// An element that is not an object throws, and parsing stops there.
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ItemJobNotifyList item = new ItemJobNotifyList();
					item.setGuid(                    jsonObject.has(JsonKey.guid                  .name()) && !jsonObject.isNull(JsonKey.guid                  .name())?jsonObject.getString(JsonKey.guid                  .name()):"");
					item.setNotify_dttm(             jsonObject.has(JsonKey.notify_dttm           .name()) && !jsonObject.isNull(JsonKey.notify_dttm           .name())?jsonObject.getString(JsonKey.notify_dttm           .name()):"");
					item.setType(                    jsonObject.has(JsonKey.type                  .name()) && !jsonObject.isNull(JsonKey.type                  .name())?jsonObject.getString(JsonKey.type                  .name()):"");
					item.setTitle(                   jsonObject.has(JsonKey.title                 .name()) && !jsonObject.isNull(JsonKey.title                 .name())?jsonObject.getString(JsonKey.title                 .name()):"");
					item.setContent(                 jsonObject.has(JsonKey.content               .name()) && !jsonObject.isNull(JsonKey.content               .name())?jsonObject.getString(JsonKey.content               .name()):"");
					item.setJob_sn(                  jsonObject.has(JsonKey.job_sn                .name()) && !jsonObject.isNull(JsonKey.job_sn                .name())?jsonObject.getString(JsonKey.job_sn                .name()):"");
					item.setJobs_info(               ItemJobNotifyJobsInfo.convStringToList(jsonObject.has(JsonKey.jobs_info               .name()) && !jsonObject.isNull(JsonKey.jobs_info               .name())?jsonObject.getString(JsonKey.jobs_info               .name()):""));
					item.setApp_is_read(             jsonObject.has(JsonKey.app_is_read           .name()) && !jsonObject.isNull(JsonKey.app_is_read           .name())?jsonObject.getString(JsonKey.app_is_read           .name()):"");
					item.setIs_retrive_form_pdf(     jsonObject.has(JsonKey.is_retrive_form_pdf   .name()) && !jsonObject.isNull(JsonKey.is_retrive_form_pdf   .name())?jsonObject.getString(JsonKey.is_retrive_form_pdf   .name()):"");
					item.setForm_id(                 jsonObject.has(JsonKey.form_id               .name()) && !jsonObject.isNull(JsonKey.form_id               .name())?jsonObject.getString(JsonKey.form_id               .name()):"");
					item.setForm_name(               jsonObject.has(JsonKey.form_name             .name()) && !jsonObject.isNull(JsonKey.form_name             .name())?jsonObject.getString(JsonKey.form_name             .name()):"");
					item.setDoc_id(                  jsonObject.has(JsonKey.doc_id                .name()) && !jsonObject.isNull(JsonKey.doc_id                .name())?jsonObject.getInt   (JsonKey.doc_id                .name()):0);
					item.setDelegate_for_user_sn(    jsonObject.has(JsonKey.delegate_for_user_sn  .name()) && !jsonObject.isNull(JsonKey.delegate_for_user_sn  .name())?jsonObject.getInt   (JsonKey.delegate_for_user_sn  .name()):0);
					item.setIsSelected(              jsonObject.has(JsonKey.isSelected            .name()) && !jsonObject.isNull(JsonKey.isSelected            .name())?jsonObject.getBoolean(JsonKey.isSelected            .name()):false);
					item.setApp_flag_my_favorite(    jsonObject.has(JsonKey.app_flag_my_favorite  .name()) && !jsonObject.isNull(JsonKey.app_flag_my_favorite  .name())?jsonObject.getString(JsonKey.app_flag_my_favorite  .name()):"");
					item.setEvent_trigger(    jsonObject.has(JsonKey.event_trigger  .name()) && !jsonObject.isNull(JsonKey.event_trigger  .name())?jsonObject.getString(JsonKey.event_trigger  .name()):"");
					item.setTarget_id(    jsonObject.has(JsonKey.target_id  .name()) && !jsonObject.isNull(JsonKey.target_id  .name())?jsonObject.getString(JsonKey.target_id  .name()):"");
					// An item is added only after all its fields parse, so a failure keeps the
					// earlier items and drops the failing one and all after it, with nothing
					// logged.
					lstItem.add(item);
				}
			} catch (JSONException e) {
			}
		}
		// May hold fewer items than the input array had, if an exception ended the loop.
		return lstItem;
	}

	public String getApp_flag_my_favorite() {
		return strApp_flag_my_favorite;
	}
	
	public String getApp_is_read() {
		return strApp_is_read;
	}
	
	public String getContent() {
		return strContent;
	}
	
	public int getDelegate_for_user_sn() {
		return delegate_for_user_sn;
	}
	
	/**
	 * Returns 0 both for a real 0 and for an id missing from the parsed JSON.
	 */
	public int getDoc_id() {
		return doc_id;
	}

	public String getEvent_trigger() {
		return event_trigger;
	}

	public String getForm_id() {
		return strForm_id;
	}
	
	public String getForm_name() {
		return strForm_name;
	}
	
	public String getGuid() {
		return strGuid;
	}
	
	/**
	 * Written to and read from JSON like the data fields, so a selection made in memory survives a
	 * round trip through the convert methods.
	 */
	public boolean getIsSelected() {
		return blnIsSelected;
	}
	
	public String getIs_retrive_form_pdf() {
		return strIs_retrive_form_pdf;
	}
	
	public String getJob_sn() {
		return strJob_sn;
	}
	
	/**
	 * Returns the stored list itself, so changes the caller makes to it change this item. Null is
	 * possible on an instance that was never given a list.
	 */
	public List<ItemJobNotifyJobsInfo> getJobs_info() {
		return lstJobs_info;
	}
	
	public String getNotify_dttm() {
		return strNotify_dttm;
	}

	public String getTarget_id() {
		return target_id;
	}

	public String getTitle() {
		return strTitle;
	}

	public String getType() {
		return strType;
	}

	public void setApp_flag_my_favorite(String strApp_flag_my_favorite) {
		this.strApp_flag_my_favorite = strApp_flag_my_favorite;
	}

	public void setApp_is_read(String strApp_is_read) {
		this.strApp_is_read = strApp_is_read;
	}

	public void setContent(String strContent) {
		this.strContent = strContent;
	}

	public void setDelegate_for_user_sn(int delegate_for_user_sn) {
		this.delegate_for_user_sn = delegate_for_user_sn;
	}

	public void setDoc_id(int doc_id) {
		this.doc_id = doc_id;
	}

	public void setEvent_trigger(String event_trigger) {
		this.event_trigger = event_trigger;
	}

	public void setForm_id(String strForm_id) {
		this.strForm_id = strForm_id;
	}

	public void setForm_name(String strForm_name) {
		this.strForm_name = strForm_name;
	}

	public void setGuid(String strGuid) {
		this.strGuid = strGuid;
	}

	public void setIsSelected(boolean blnIsSelected) {
		this.blnIsSelected = blnIsSelected;
	}

	public void setIs_retrive_form_pdf(String strIs_retrive_form_pdf) {
		this.strIs_retrive_form_pdf = strIs_retrive_form_pdf;
	}

	public void setJob_sn(String strJob_sn) {
		this.strJob_sn = strJob_sn;
	}

	/**
	 * Keeps the given reference without copying, so later changes to the caller's list show up in
	 * this item.
	 */
	public void setJobs_info(List<ItemJobNotifyJobsInfo> lstJobs_info) {
		this.lstJobs_info = lstJobs_info;
	}

	public void setNotify_dttm(String strNotify_dttm) {
		this.strNotify_dttm = strNotify_dttm;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}

	public void setTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public void setType(String strType) {
		this.strType = strType;
	}
}
