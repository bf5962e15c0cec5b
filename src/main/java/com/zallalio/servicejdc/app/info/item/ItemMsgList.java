/*
 * Holds one message record (identifiers, subject, schedule times, place, contact, content, survey,
 * attachments and local display flags) and converts it and lists of it to and from JSON text. The
 * writers, convItemToString and convListToString, put each field under the name of its JsonKey
 * constant. Place, contact and survey become strings through their own classes, and attachments
 * become a JSON array. The readers, convStringToItem and convStringToList, replace absent or null
 * keys with defaults and rebuild the nested objects from their strings. They then derive the two
 * UTC fields from the publish time, offshelf time and time zone instead of reading the stored UTC
 * values.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value holder with no logic beyond null handling in two setters. Java serialization of an
 * instance also needs the ItemPlace, ItemContact, ItemSurvey and ItemAppFile objects it holds to
 * be serializable, because they sit in non-transient fields.
 */
public class ItemMsgList implements Serializable{
	
	/**
	 * Log tag passed to TraceUtility when convStringToItem hits a JSONException.
	 */
	private static final String TAG = ItemMsgList.class.getSimpleName();
	private static final long serialVersionUID = 1l;
	
	/**
	 * Message attributes are kept as the raw strings the JSON carried. The readers substitute ""
	 * when a key is absent or JSON null, and "N" or "8" for a few keys noted below.
	 */
	private String strMsg_id,strType,strPriority,strMsg_subject,strMsg_kind_id,strMsg_type_name;
	private String strPublish_dttm,strOffshelf_dttm,strAllday,strStart_dttm,strEnd_dttm,strIsReturn,strReadReturn,strGroupName;
	private String strContent;
	private String strSurvey_reply,strMsg_read;
	/**
	 * The two UTC fields are derived, not parsed. Both readers recompute them from publish_dttm,
	 * offshelf_dttm and msg_timezone after those are set.
	 */
	private String strMsg_timezone,strApp_publish_dttm_utc,strApp_offshelf_dttm_utc;

	private String strApp_flag_sticky_message,strApp_flag_my_favorite;
	/**
	 * Written as JSON booleans. When missing or null on read they become false.
	 */
	private boolean blnIsSelected,blnIsShowGroup,blnIsShowData;
	
	
	private ItemPlace itemPlace;
	private ItemContact itemContact;
	private ItemSurvey itemSurvey;

	/**
	 * Starts as an empty list from the constructor, but setAttachment can replace it with whatever
	 * ItemAppFile.convStringToList returns.
	 */
	private List<ItemAppFile> lstAttachment;
	
	/**
	 * Each constant's name() is the exact JSON key used by both writers and readers. Renaming a
	 * constant therefore changes the wire format, and text stored under the old key would read
	 * back as defaults. answers is used only by getAnswersJsonString; the other constants map one
	 * to one onto fields.
	 */
	public enum JsonKey{
		msg_id,
		type,
		priority,
		msg_subject,
		msg_kind_id,
		msg_type_name,
		publish_dttm,
		offshelf_dttm,
		place,
		allday,
		start_dttm,
		end_dttm,
		contact,
		content,
		survey,
		survey_reply,
		msg_read,
		attachment,
		msg_timezone,
		app_publish_dttm_utc,
		app_offshelf_dttm_utc,
		answers,
		isReadReturn,
		isReturn,
		isSelected,
		isShowGroup,
		isShowData,
		groupName,
		app_flag_sticky_message,
		app_flag_my_favorite
	}
	
	/**
	 * Creates an empty attachment list so getAttachment on a fresh instance gives a list rather
	 * than null; every other field starts as null or false.
	 */
	public ItemMsgList() {
		lstAttachment=new ArrayList<ItemAppFile>();
	}
	
	

	public String getMsg_id() {
		return strMsg_id;
	}

	public void setMsg_id(String strMsg_id) {
		this.strMsg_id = strMsg_id;
	}

	public String getType() {
		return strType;
	}

	public void setType(String strType) {
		this.strType = strType;
	}

	public String getPriority() {
		return strPriority;
	}

	public void setPriority(String strPriority) {
		this.strPriority = strPriority;
	}

	public String getMsg_subject() {
		return strMsg_subject;
	}

	public void setMsg_subject(String strMsg_subject) {
		this.strMsg_subject = strMsg_subject;
	}

	public String getMsg_kind_id() {
		return strMsg_kind_id;
	}

	public void setMsg_kind_id(String strMsg_kind_id) {
		this.strMsg_kind_id = strMsg_kind_id;
	}

	public String getMsg_type_name() {
		return strMsg_type_name;
	}

	public void setMsg_type_name(String strMsg_type_name) {
		this.strMsg_type_name = strMsg_type_name;
	}

	public String getPublish_dttm() {
		return strPublish_dttm;
	}

	public void setPublish_dttm(String strPublish_dttm) {
		this.strPublish_dttm = strPublish_dttm;
	}

	public String getOffshelf_dttm() {
		return strOffshelf_dttm;
	}

	public void setOffshelf_dttm(String strOffshelf_dttm) {
		this.strOffshelf_dttm = strOffshelf_dttm;
	}
	
	
	public ItemPlace getPlace() {
		return itemPlace;
	}



	public void setPlace(ItemPlace itemPlace) {
		this.itemPlace = itemPlace;
	}



	public String getAllday() {
		return strAllday;
	}

	public void setAllday(String strAllday) {
		this.strAllday = strAllday;
	}

	public String getStart_dttm() {
		return strStart_dttm;
	}

	public void setStart_dttm(String strStart_dttm) {
		this.strStart_dttm = strStart_dttm;
	}

	public String getEnd_dttm() {
		return strEnd_dttm;
	}

	public void setEnd_dttm(String strEnd_dttm) {
		this.strEnd_dttm = strEnd_dttm;
	}
	
	
	public String getIsReturn() {
		return strIsReturn;
	}



	/**
	 * Null is stored as "", so getIsReturn does not return null after this setter runs. Both
	 * readers pass "N" when the key is missing, so a parsed item holds the JSON text or "N".
	 */
	public void setIsReturn(String strIsReturn) {
		this.strIsReturn = strIsReturn==null?"":strIsReturn;
	}
	
	

	public String getReadReturn() {
		return strReadReturn;
	}



	/**
	 * Uses the same null-to-empty rule as setIsReturn. When isReadReturn is missing,
	 * convStringToItem passes "" here and convStringToList passes "N".
	 */
	public void setReadReturn(String strReadReturn) {
		this.strReadReturn = strReadReturn==null?"":strReadReturn;
	}
	
	
	public String getGroupName() {
		return strGroupName;
	}



	public void setGroupName(String strGroupName) {
		this.strGroupName = strGroupName;
	}



	public ItemContact getContact() {
		return itemContact;
	}



	public void setContact(ItemContact itemContact) {
		this.itemContact = itemContact;
	}



	public String getContent() {
		return strContent;
	}

	public void setContent(String strContent) {
		this.strContent = strContent;
	}

	public ItemSurvey getSurvey() {
		return itemSurvey;
	}

	public void setSurvey(ItemSurvey itemSurvey) {
		this.itemSurvey = itemSurvey;
	}

	public String getSurvey_reply() {
		return strSurvey_reply;
	}
	
	public void setSurvey_reply(String strSurvey_reply) {
		this.strSurvey_reply = strSurvey_reply;
	}

	public String getMsg_read() {
		return strMsg_read;
	}

	public void setMsg_read(String strMsg_read) {
		this.strMsg_read = strMsg_read;
	}

	/**
	 * Returns the held list itself, so a caller that adds to it changes this item's attachments.
	 */
	public List<ItemAppFile> getAttachment() {
		return lstAttachment;
	}

	/**
	 * Stores the given reference unchanged; the writers hand whatever is here, null included, to
	 * ItemAppFile.convListToJSONArray.
	 */
	public void setAttachment(List<ItemAppFile> lstAttachment) {
		this.lstAttachment = lstAttachment;
	}

	/**
	 * Passed unchanged to DateTimeUtility.convertToUtc by the readers, which store "8" here when
	 * the key is absent.
	 */
	public String getMsg_timezone() {
		return strMsg_timezone;
	}



	public void setMsg_timezone(String strMsg_timezone) {
		this.strMsg_timezone = strMsg_timezone;
	}



	public String getApp_publish_dttm_utc() {
		return strApp_publish_dttm_utc;
	}



	public void setApp_publish_dttm_utc(String strApp_publish_dttm_utc) {
		this.strApp_publish_dttm_utc = strApp_publish_dttm_utc;
	}



	public String getApp_offshelf_dttm_utc() {
		return strApp_offshelf_dttm_utc;
	}



	public void setApp_offshelf_dttm_utc(String strApp_offshelf_dttm_utc) {
		this.strApp_offshelf_dttm_utc = strApp_offshelf_dttm_utc;
	}
	
	

	public String getApp_flag_sticky_message() {
		return strApp_flag_sticky_message;
	}



	public void setApp_flag_sticky_message(String strApp_flag_sticky_message) {
		this.strApp_flag_sticky_message = strApp_flag_sticky_message;
	}



	public String getApp_flag_my_favorite() {
		return strApp_flag_my_favorite;
	}



	public void setApp_flag_my_favorite(String strApp_flag_my_favorite) {
		this.strApp_flag_my_favorite = strApp_flag_my_favorite;
	}


	public boolean getIsSelected() {
		return blnIsSelected;
	}



	public void setIsSelected(boolean blnIsSelected) {
		this.blnIsSelected = blnIsSelected;
	}

	

	public boolean getIsShowGroup() {
		return blnIsShowGroup;
	}



	public void setIsShowGroup(boolean blnIsShowGroup) {
		this.blnIsShowGroup = blnIsShowGroup;
	}



	public boolean getIsShowData() {
		return blnIsShowData;
	}



	public void setIsShowData(boolean blnIsShowData) {
		this.blnIsShowData = blnIsShowData;
	}



	/**
	 * Returns "{}" for null input. With org.json a null value removes the key from the object, so
	 * a null msg_id is left out and a later convStringToItem reads it back as "". A JSONException
	 * stops the remaining puts, and the object built so far is still returned as text.
	 */
	public static String convItemToString(ItemMsgList itemMsgList){
		JSONObject jObjMain=new JSONObject();
		if (itemMsgList!=null){
			try {
				
				jObjMain.put(JsonKey.msg_id.name(),itemMsgList.getMsg_id());
				jObjMain.put(JsonKey.type.name(),itemMsgList.getType());
				jObjMain.put(JsonKey.priority.name(),itemMsgList.getPriority());
				jObjMain.put(JsonKey.msg_subject.name(),itemMsgList.getMsg_subject());
				jObjMain.put(JsonKey.msg_kind_id.name(),itemMsgList.getMsg_kind_id());
				jObjMain.put(JsonKey.msg_type_name.name(),itemMsgList.getMsg_type_name());
				jObjMain.put(JsonKey.publish_dttm.name(),itemMsgList.getPublish_dttm());
				jObjMain.put(JsonKey.offshelf_dttm.name(),itemMsgList.getOffshelf_dttm());
				// Place, contact and survey are stored as values produced by their own classes.
				// The readers fetch them with getString and hand them back to the same classes'
				// convStringToItem.
				jObjMain.put(JsonKey.place.name(),ItemPlace.convItemToString(itemMsgList.getPlace()));
				jObjMain.put(JsonKey.contact.name(),ItemContact.convItemToString(itemMsgList.getContact()));
				jObjMain.put(JsonKey.allday.name(),itemMsgList.getAllday());
				jObjMain.put(JsonKey.start_dttm.name(), itemMsgList.getStart_dttm());
				jObjMain.put(JsonKey.end_dttm.name(), itemMsgList.getEnd_dttm());
				jObjMain.put(JsonKey.content.name(), itemMsgList.getContent());
				jObjMain.put(JsonKey.survey.name(),ItemSurvey.convItemToString(itemMsgList.getSurvey()));
				jObjMain.put(JsonKey.survey_reply.name(), itemMsgList.getSurvey_reply());
				jObjMain.put(JsonKey.msg_read.name(),itemMsgList.getMsg_read());
				// Attachments go in as a JSON array, unlike the other nested values.
				jObjMain.put(JsonKey.attachment.name(),ItemAppFile.convListToJSONArray(itemMsgList.getAttachment()));
				jObjMain.put(JsonKey.isReturn.name(),itemMsgList.getIsReturn());
				jObjMain.put(JsonKey.isReadReturn.name(),itemMsgList.getReadReturn());
				// Stored as JSON booleans, so getBoolean in the readers accepts them on the way
				// back.
				jObjMain.put(JsonKey.isSelected.name(),itemMsgList.getIsSelected());
				jObjMain.put(JsonKey.isShowGroup.name(),itemMsgList.getIsShowGroup());
				jObjMain.put(JsonKey.isShowData.name(),itemMsgList.getIsShowData());
				jObjMain.put(JsonKey.groupName.name(),itemMsgList.getGroupName());
				jObjMain.put(JsonKey.app_flag_sticky_message.name(), itemMsgList.getApp_flag_sticky_message());
				jObjMain.put(JsonKey.app_flag_my_favorite.name(), itemMsgList.getApp_flag_my_favorite());
				

				// The UTC values are written out, but neither reader reads them back; both
				// recompute them from publish_dttm, offshelf_dttm and msg_timezone.
				jObjMain.put(JsonKey.msg_timezone.name(),itemMsgList.getMsg_timezone());
				jObjMain.put(JsonKey.app_publish_dttm_utc.name(),itemMsgList.getApp_publish_dttm_utc());
				jObjMain.put(JsonKey.app_offshelf_dttm_utc.name(),itemMsgList.getApp_offshelf_dttm_utc());
				
			} catch (JSONException e) {

			}
		}
		return jObjMain.toString();
	}
	
	/**
	 * Returns "[]" for a null list; otherwise it writes one object per element, with the same keys
	 * as convItemToString. A JSONException ends the loop but keeps the objects already added, so
	 * the array then holds only the elements before the failing one.
	 */
	public static String convListToString(List<ItemMsgList> lstData){
		JSONArray jsonArray=new JSONArray();
		if (lstData!=null){
			try {
				for (int i = 0; i < lstData.size(); i++) {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put(JsonKey.msg_id.name(),lstData.get(i).getMsg_id());
					jsonObject.put(JsonKey.type.name(),lstData.get(i).getType());
					jsonObject.put(JsonKey.priority.name(),lstData.get(i).getPriority());
					jsonObject.put(JsonKey.msg_subject.name(),lstData.get(i).getMsg_subject());
					jsonObject.put(JsonKey.msg_kind_id.name(),lstData.get(i).getMsg_kind_id());
					jsonObject.put(JsonKey.msg_type_name.name(),lstData.get(i).getMsg_type_name());
					jsonObject.put(JsonKey.publish_dttm.name(),lstData.get(i).getPublish_dttm());
					jsonObject.put(JsonKey.offshelf_dttm.name(),lstData.get(i).getOffshelf_dttm());
					jsonObject.put(JsonKey.place.name(),ItemPlace.convItemToString(lstData.get(i).getPlace()));
					jsonObject.put(JsonKey.allday.name(),lstData.get(i).getAllday());
					jsonObject.put(JsonKey.start_dttm.name(), lstData.get(i).getStart_dttm());
					jsonObject.put(JsonKey.end_dttm.name(), lstData.get(i).getEnd_dttm());
					jsonObject.put(JsonKey.contact.name(),ItemContact.convItemToString(lstData.get(i).getContact()));
					jsonObject.put(JsonKey.content.name(), lstData.get(i).getContent());
					jsonObject.put(JsonKey.survey.name(),ItemSurvey.convItemToString(lstData.get(i).getSurvey()));
					jsonObject.put(JsonKey.survey_reply.name(), lstData.get(i).getSurvey_reply());
					jsonObject.put(JsonKey.msg_read.name(), lstData.get(i).getMsg_read());
					jsonObject.put(JsonKey.attachment.name(),ItemAppFile.convListToJSONArray(lstData.get(i).getAttachment()));
					jsonObject.put(JsonKey.isReturn.name(),lstData.get(i).getIsReturn());
					jsonObject.put(JsonKey.isReadReturn.name(),lstData.get(i).getReadReturn());
					jsonObject.put(JsonKey.isSelected.name(),lstData.get(i).getIsSelected());
					jsonObject.put(JsonKey.isShowGroup.name(),lstData.get(i).getIsShowGroup());
					jsonObject.put(JsonKey.isShowData.name(),lstData.get(i).getIsShowData());
					jsonObject.put(JsonKey.groupName.name(),lstData.get(i).getGroupName());
					jsonObject.put(JsonKey.app_flag_sticky_message.name(),lstData.get(i).getApp_flag_sticky_message());
					jsonObject.put(JsonKey.app_flag_my_favorite.name(),lstData.get(i).getApp_flag_my_favorite());
					

					jsonObject.put(JsonKey.msg_timezone.name(),lstData.get(i).getMsg_timezone());
					jsonObject.put(JsonKey.app_publish_dttm_utc.name(),lstData.get(i).getApp_publish_dttm_utc());
					jsonObject.put(JsonKey.app_offshelf_dttm_utc.name(),lstData.get(i).getApp_offshelf_dttm_utc());
					
					// Appended only after all its fields are put, so a partly built object never
					// enters the array.
					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
			}
		}
		return jsonArray.toString();
	}
	
	/**
	 * Returns null when AppUtility.isEmptyString reports the text empty. It also returns null when
	 * the text is not a JSON object, because the JSONObject constructor throws before itemMsgList
	 * is assigned. Once the item exists, a later JSONException, such as a non-boolean isSelected,
	 * is logged and the partly filled item is returned. Fields after the failing key keep their
	 * constructor values.
	 */
	public static ItemMsgList convStringToItem(String strItemMsgList){
		ItemMsgList itemMsgList = null;
		if(!AppUtility.isEmptyString(strItemMsgList)){
			try {
	
				JSONObject jObjMain = new JSONObject(strItemMsgList);
	
				itemMsgList = new ItemMsgList();
				
				// Each string field uses one pattern: the value when the key exists and is not
				// JSON null, otherwise "". For {"msg_id":null} the stored id is "".
				itemMsgList.setMsg_id((jObjMain.has(JsonKey.msg_id
						.name()) && !jObjMain
						.isNull(JsonKey.msg_id
								.name())) ? jObjMain
						.getString(JsonKey.msg_id
								.name()) : "");
		
				itemMsgList.setType((jObjMain.has(JsonKey.type
						.name()) && !jObjMain
						.isNull(JsonKey.type
								.name())) ? jObjMain
						.getString(JsonKey.type
								.name()) : "");
		
				itemMsgList.setPriority((jObjMain.has(JsonKey.priority
						.name()) && !jObjMain
						.isNull(JsonKey.priority
								.name())) ? jObjMain
						.getString(JsonKey.priority
								.name()) : "");
		
				itemMsgList.setMsg_subject((jObjMain.has(JsonKey.msg_subject
						.name()) && !jObjMain
						.isNull(JsonKey.msg_subject
								.name())) ? jObjMain
						.getString(JsonKey.msg_subject
								.name()) : "");
		
				itemMsgList.setMsg_kind_id((jObjMain.has(JsonKey.msg_kind_id
						.name()) && !jObjMain
						.isNull(JsonKey.msg_kind_id
								.name())) ? jObjMain
						.getString(JsonKey.msg_kind_id
								.name()) : "");
		
				itemMsgList.setMsg_type_name((jObjMain.has(JsonKey.msg_type_name
						.name()) && !jObjMain
						.isNull(JsonKey.msg_type_name
								.name())) ? jObjMain
						.getString(JsonKey.msg_type_name
								.name()) : "");
		
				itemMsgList.setPublish_dttm((jObjMain.has(JsonKey.publish_dttm
						.name()) && !jObjMain
						.isNull(JsonKey.publish_dttm
								.name())) ? jObjMain
						.getString(JsonKey.publish_dttm
								.name()) : "");
		
				itemMsgList.setOffshelf_dttm((jObjMain.has(JsonKey.offshelf_dttm
						.name()) && !jObjMain
						.isNull(JsonKey.offshelf_dttm
								.name())) ? jObjMain
						.getString(JsonKey.offshelf_dttm
								.name()) : "");
		
				// The place is read as a string and parsed by ItemPlace. A missing place passes
				// "", and the result is whatever ItemPlace.convStringToItem returns for that.
				itemMsgList.setPlace(ItemPlace.convStringToItem((jObjMain.has(JsonKey.place
								.name()) && !jObjMain
								.isNull(JsonKey.place
										.name())) ? jObjMain
								.getString(JsonKey.place
										.name()) : "")
								);
		
				itemMsgList.setAllday((jObjMain.has(JsonKey.allday
						.name()) && !jObjMain
						.isNull(JsonKey.allday
								.name())) ? jObjMain
						.getString(JsonKey.allday
								.name()) : "");
		
				itemMsgList.setStart_dttm((jObjMain.has(JsonKey.start_dttm
						.name()) && !jObjMain
						.isNull(JsonKey.start_dttm
								.name())) ? jObjMain
						.getString(JsonKey.start_dttm
								.name()) : "");
		
				itemMsgList.setEnd_dttm((jObjMain.has(JsonKey.end_dttm
						.name()) && !jObjMain
						.isNull(JsonKey.end_dttm
								.name())) ? jObjMain
						.getString(JsonKey.end_dttm
								.name()) : "");
				
				itemMsgList.setContact(ItemContact.convStringToItem((jObjMain.has(JsonKey.contact
						.name()) && !jObjMain
						.isNull(JsonKey.contact
								.name())) ? jObjMain
						.getString(JsonKey.contact
								.name()) : "")
						);
				
				itemMsgList.setContent((jObjMain.has(JsonKey.content
						.name()) && !jObjMain
						.isNull(JsonKey.content
								.name())) ? jObjMain
						.getString(JsonKey.content
								.name()) : "");
				
				// Must run after setMsg_id, because the parsed message id is handed to ItemSurvey
				// together with the survey text. Moving this call earlier would pass null as the
				// id.
				itemMsgList.setSurvey(ItemSurvey.convStringToItem(
						itemMsgList.getMsg_id(),
						(jObjMain.has(JsonKey.survey
								.name()) && !jObjMain
								.isNull(JsonKey.survey
										.name())) ? jObjMain
								.getString(JsonKey.survey
										.name()) : ""));
				
				itemMsgList.setSurvey_reply((jObjMain.has(JsonKey.survey_reply
								.name()) && !jObjMain
								.isNull(JsonKey.survey_reply
										.name())) ? jObjMain
								.getString(JsonKey.survey_reply
										.name()) : ""
								);
				
				itemMsgList.setMsg_read((jObjMain.has(JsonKey.msg_read
						.name()) && !jObjMain
						.isNull(JsonKey.msg_read
								.name())) ? jObjMain
						.getString(JsonKey.msg_read
								.name()) : "");
				
				// Attachments are read with getString and parsed by ItemAppFile.convStringToList;
				// a missing or null key passes "".
				itemMsgList.setAttachment(
						ItemAppFile.convStringToList((jObjMain
						.has(JsonKey.attachment
								.name()) && !jObjMain
								.isNull(JsonKey.attachment
										.name())) ? jObjMain
										.getString(JsonKey.attachment
												.name()) : ""));


				// A missing or null isReturn becomes "N" rather than "".
				itemMsgList.setIsReturn(((jObjMain.has(JsonKey.isReturn
						.name()) && !jObjMain
						.isNull(JsonKey.isReturn
								.name())) ? jObjMain
								.getString(JsonKey.isReturn
										.name()) : "N"));

				itemMsgList.setReadReturn(((jObjMain.has(JsonKey.isReadReturn
						.name()) && !jObjMain
						.isNull(JsonKey.isReadReturn
								.name())) ? jObjMain
								.getString(JsonKey.isReadReturn
										.name()) : ""));

				// getBoolean accepts JSON booleans and the strings "true" or "false" in any case.
				// Any other value throws JSONException, which ends parsing here and leaves the
				// later fields, including the UTC ones, unset.
				itemMsgList.setIsSelected(((jObjMain.has(JsonKey.isSelected.name()) && !jObjMain
						.isNull(JsonKey.isSelected.name())) ? jObjMain.getBoolean(JsonKey.isSelected.name()) : false));
				
				itemMsgList.setIsShowGroup(((jObjMain.has(JsonKey.isShowGroup.name()) && !jObjMain
						.isNull(JsonKey.isShowGroup.name())) ? jObjMain.getBoolean(JsonKey.isShowGroup.name()) : false));
				
				itemMsgList.setIsShowData(((jObjMain.has(JsonKey.isShowData.name()) && !jObjMain
						.isNull(JsonKey.isShowData.name())) ? jObjMain.getBoolean(JsonKey.isShowData.name()) : false));
				
				itemMsgList.setGroupName(((jObjMain.has(JsonKey.groupName.name()) && !jObjMain
								.isNull(JsonKey.groupName.name())) ? jObjMain
								.getString(JsonKey.groupName.name()) : ""));

				// A missing sticky flag defaults to "N", while a missing favorite flag below
				// defaults to "".
				itemMsgList.setApp_flag_sticky_message(((jObjMain.has(JsonKey.app_flag_sticky_message
						.name()) && !jObjMain
						.isNull(JsonKey.app_flag_sticky_message
								.name())) ? jObjMain
								.getString(JsonKey.app_flag_sticky_message
										.name()) : "N"));

				itemMsgList.setApp_flag_my_favorite(((jObjMain.has(JsonKey.app_flag_my_favorite
						.name()) && !jObjMain
						.isNull(JsonKey.app_flag_my_favorite
								.name())) ? jObjMain
								.getString(JsonKey.app_flag_my_favorite
										.name()) : ""));
				

				// Must be set before the UTC derivation below, which reads the zone through
				// getMsg_timezone. A missing or null key becomes "8".
				itemMsgList.setMsg_timezone(((jObjMain.has(JsonKey.msg_timezone
						.name()) && !jObjMain
						.isNull(JsonKey.msg_timezone
								.name())) ? jObjMain
								.getString(JsonKey.msg_timezone
										.name()) : "8"));

				// An empty or missing publish time gives an empty UTC field, so DateTimeUtility.convertToUtc
				// is only called with a non-empty time. The publish time uses a date-and-time
				// pattern.
				if(AppUtility.isEmptyString(itemMsgList.getPublish_dttm())){
					itemMsgList.setApp_publish_dttm_utc("");
				}else{
					itemMsgList.setApp_publish_dttm_utc(DateTimeUtility.convertToUtc(itemMsgList.getPublish_dttm(), itemMsgList.getMsg_timezone(),"yyyy-MM-dd HH:mm:ss"));
				}
				// The offshelf time is passed with the pattern "yyyy-MM-dd", so convertToUtc gets
				// a date-only format for it. An empty or missing value gives an empty UTC field,
				// as for the publish time.
				if(AppUtility.isEmptyString(itemMsgList.getOffshelf_dttm())){
					itemMsgList.setApp_offshelf_dttm_utc("");
				}else{
					itemMsgList.setApp_offshelf_dttm_utc(DateTimeUtility.convertToUtc(itemMsgList.getOffshelf_dttm(), itemMsgList.getMsg_timezone(),"yyyy-MM-dd"));
				}
				
	
			}catch (JSONException e) {
				// Logged at verbose level only. The caller sees no exception and gets back
				// whatever item was built before the failure.
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
			}
		}
		
		return itemMsgList;
		
	}

	/**
	 * Null or "" gives an empty list. Each array element is parsed with the same keys, defaults
	 * and order rules as convStringToItem, except that isReadReturn defaults to "N". A
	 * JSONException ends the loop silently and returns the items parsed so far, dropping the
	 * element that was being parsed.
	 */
	public static List<ItemMsgList> convStringToList(String strItemMsgList){

		List<ItemMsgList> list = new ArrayList<ItemMsgList>();
		// equalsIgnoreCase("") matches only the empty string. Whitespace-only text therefore
		// reaches the JSONArray parser, which throws, and the caller gets an empty list.
		if (strItemMsgList != null && !strItemMsgList.equalsIgnoreCase("")) {
			try {
				JSONArray jsonArray = new JSONArray(strItemMsgList);
				ItemMsgList tmp = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					// Throws JSONException when an element is not a JSON object, which stops the
					// whole loop rather than skipping that element.
					JSONObject jObjMain = jsonArray.getJSONObject(i);
					// A new instance per element keeps each list entry a separate object.
					tmp=new ItemMsgList();

					tmp.setMsg_id((jObjMain.has(JsonKey.msg_id
							.name()) && !jObjMain
							.isNull(JsonKey.msg_id
									.name())) ? jObjMain
									.getString(JsonKey.msg_id
											.name()) : "");

					tmp.setType((jObjMain.has(JsonKey.type
							.name()) && !jObjMain
							.isNull(JsonKey.type
									.name())) ? jObjMain
									.getString(JsonKey.type
											.name()) : "");

					tmp.setPriority((jObjMain.has(JsonKey.priority
							.name()) && !jObjMain
							.isNull(JsonKey.priority
									.name())) ? jObjMain
									.getString(JsonKey.priority
											.name()) : "");

					tmp.setMsg_subject((jObjMain.has(JsonKey.msg_subject
							.name()) && !jObjMain
							.isNull(JsonKey.msg_subject
									.name())) ? jObjMain
									.getString(JsonKey.msg_subject
											.name()) : "");

					tmp.setMsg_kind_id((jObjMain.has(JsonKey.msg_kind_id
							.name()) && !jObjMain
							.isNull(JsonKey.msg_kind_id
									.name())) ? jObjMain
									.getString(JsonKey.msg_kind_id
											.name()) : "");

					tmp.setMsg_type_name((jObjMain.has(JsonKey.msg_type_name
							.name()) && !jObjMain
							.isNull(JsonKey.msg_type_name
									.name())) ? jObjMain
									.getString(JsonKey.msg_type_name
											.name()) : "");

					tmp.setPublish_dttm((jObjMain.has(JsonKey.publish_dttm
							.name()) && !jObjMain
							.isNull(JsonKey.publish_dttm
									.name())) ? jObjMain
									.getString(JsonKey.publish_dttm
											.name()) : "");

					tmp.setOffshelf_dttm((jObjMain.has(JsonKey.offshelf_dttm
							.name()) && !jObjMain
							.isNull(JsonKey.offshelf_dttm
									.name())) ? jObjMain
									.getString(JsonKey.offshelf_dttm
											.name()) : "");

					tmp.setPlace(ItemPlace.convStringToItem((jObjMain.has(JsonKey.place
							.name()) && !jObjMain
							.isNull(JsonKey.place
									.name())) ? jObjMain
									.getString(JsonKey.place
											.name()) : "")
							);

					tmp.setAllday((jObjMain.has(JsonKey.allday
							.name()) && !jObjMain
							.isNull(JsonKey.allday
									.name())) ? jObjMain
									.getString(JsonKey.allday
											.name()) : "");

					tmp.setStart_dttm((jObjMain.has(JsonKey.start_dttm
							.name()) && !jObjMain
							.isNull(JsonKey.start_dttm
									.name())) ? jObjMain
									.getString(JsonKey.start_dttm
											.name()) : "");

					tmp.setEnd_dttm((jObjMain.has(JsonKey.end_dttm
							.name()) && !jObjMain
							.isNull(JsonKey.end_dttm
									.name())) ? jObjMain
									.getString(JsonKey.end_dttm
											.name()) : "");

					tmp.setContact(ItemContact.convStringToItem((jObjMain.has(JsonKey.contact
							.name()) && !jObjMain
							.isNull(JsonKey.contact
									.name())) ? jObjMain
									.getString(JsonKey.contact
											.name()) : "")
							);

					tmp.setContent((jObjMain.has(JsonKey.content
							.name()) && !jObjMain
							.isNull(JsonKey.content
									.name())) ? jObjMain
									.getString(JsonKey.content
											.name()) : "");

					// As in convStringToItem, this call depends on tmp's msg_id having been set
					// above.
					tmp.setSurvey(ItemSurvey.convStringToItem(
							tmp.getMsg_id(),
							(jObjMain.has(JsonKey.survey
									.name()) && !jObjMain
									.isNull(JsonKey.survey
											.name())) ? jObjMain
											.getString(JsonKey.survey
													.name()) : ""));

					tmp.setSurvey_reply((jObjMain.has(JsonKey.survey_reply
							.name()) && !jObjMain
							.isNull(JsonKey.survey_reply
									.name())) ? jObjMain
									.getString(JsonKey.survey_reply
											.name()) : ""
							);

					tmp.setMsg_read((jObjMain.has(JsonKey.msg_read
							.name()) && !jObjMain
							.isNull(JsonKey.msg_read
									.name())) ? jObjMain
									.getString(JsonKey.msg_read
											.name()) : "");

					tmp.setAttachment(
							ItemAppFile.convStringToList((jObjMain
									.has(JsonKey.attachment
											.name()) && !jObjMain
											.isNull(JsonKey.attachment
													.name())) ? jObjMain
															.getString(JsonKey.attachment
																	.name()) : ""));
					// A missing or null isReturn becomes "N", matching convStringToItem.
					tmp.setIsReturn(((jObjMain.has(JsonKey.isReturn
							.name()) && !jObjMain
							.isNull(JsonKey.isReturn
									.name())) ? jObjMain
									.getString(JsonKey.isReturn
											.name()) : "N"));

					tmp.setReadReturn(((jObjMain.has(JsonKey.isReadReturn
							.name()) && !jObjMain
							.isNull(JsonKey.isReadReturn
									.name())) ? jObjMain
									.getString(JsonKey.isReadReturn
											.name()) : "N"));

					tmp.setIsSelected(((jObjMain.has(JsonKey.isSelected.name()) && !jObjMain
							.isNull(JsonKey.isSelected.name())) ? jObjMain.getBoolean(JsonKey.isSelected.name()) : false));
					
					tmp.setIsShowGroup(((jObjMain.has(JsonKey.isShowGroup.name()) && !jObjMain
							.isNull(JsonKey.isShowGroup.name())) ? jObjMain.getBoolean(JsonKey.isShowGroup.name()) : false));
					
					tmp.setIsShowData(((jObjMain.has(JsonKey.isShowData.name()) && !jObjMain
							.isNull(JsonKey.isShowData.name())) ? jObjMain.getBoolean(JsonKey.isShowData.name()) : false));
					
					tmp.setGroupName(((jObjMain.has(JsonKey.groupName.name()) && !jObjMain
							.isNull(JsonKey.groupName.name())) ? jObjMain
									.getString(JsonKey.groupName.name()) : ""));

					tmp.setApp_flag_sticky_message(((jObjMain.has(JsonKey.app_flag_sticky_message
							.name()) && !jObjMain
							.isNull(JsonKey.app_flag_sticky_message
									.name())) ? jObjMain
									.getString(JsonKey.app_flag_sticky_message
											.name()) : "N"));

					tmp.setApp_flag_my_favorite(((jObjMain.has(JsonKey.app_flag_my_favorite
							.name()) && !jObjMain
							.isNull(JsonKey.app_flag_my_favorite
									.name())) ? jObjMain
									.getString(JsonKey.app_flag_my_favorite
											.name()) : ""));

					tmp.setMsg_timezone(((jObjMain.has(JsonKey.msg_timezone
							.name()) && !jObjMain
							.isNull(JsonKey.msg_timezone
									.name())) ? jObjMain
									.getString(JsonKey.msg_timezone
											.name()) : "8"));

					// Derives the UTC fields as convStringToItem does, per element, after
					// msg_timezone is set. The publish time uses the date-and-time pattern and the
					// offshelf time the date-only one.
					if(AppUtility.isEmptyString(tmp.getPublish_dttm())){
						tmp.setApp_publish_dttm_utc("");
					}else{
						tmp.setApp_publish_dttm_utc(DateTimeUtility.convertToUtc(tmp.getPublish_dttm(), tmp.getMsg_timezone(),"yyyy-MM-dd HH:mm:ss"));
					}
					if(AppUtility.isEmptyString(tmp.getOffshelf_dttm())){
						tmp.setApp_offshelf_dttm_utc("");
					}else{
						tmp.setApp_offshelf_dttm_utc(DateTimeUtility.convertToUtc(tmp.getOffshelf_dttm(), tmp.getMsg_timezone(),"yyyy-MM-dd"));
					}
					
					// Added only after every field is set, so an element that fails mid-parse
					// never reaches the list.
					list.add(tmp);
				}

			} catch (JSONException e) {

			}
		}

		return list;

	}
	
	/**
	 * Builds an object holding only msg_id and answers, where answers comes from
	 * ItemSurveyTopic.getAnswersJsonArray. It expects getSurvey() to return an item, since that
	 * item's getSurvey() result is passed straight on. Returns "{}" for a null item, and the
	 * object built so far if a JSONException occurs.
	 */
	public static String getAnswersJsonString(ItemMsgList itemMsgList){
		JSONObject jObjMain=new JSONObject();
		if (itemMsgList!=null){
			try {
				
				jObjMain.put(JsonKey.msg_id.name(),itemMsgList.getMsg_id());
				jObjMain.put(JsonKey.answers.name(),
						ItemSurveyTopic.getAnswersJsonArray(itemMsgList.getSurvey().getSurvey())
						);
				
			} catch (JSONException e) {

			}
		}
		return jObjMain.toString();
	}
	
}
