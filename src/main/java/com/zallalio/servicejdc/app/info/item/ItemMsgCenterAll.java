/*
 * Holds one message-center entry, made of announcement fields, schedule-reminder fields and list
 * display state, and converts it to and from JSON text keyed by the JsonKey constant names. The
 * two writers emit every field except the date used for sorting, passing nested place, contact,
 * survey, attachment and job-info values through those types' own converters. The two readers
 * parse such text back and fill each absent or null key with a default. While reading, the UTC
 * publish and off-shelf values are recomputed from the local times and the message timezone rather
 * than taken from the input, so the timezone is set before them. Instances order sticky entries
 * first, then by descending date text.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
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
 * Java serialization of an instance also needs every non-null nested object and list element held
 * in these fields to be serializable, since none of the fields is transient.
 */
public class ItemMsgCenterAll implements Serializable, Comparable<ItemMsgCenterAll> {
  /**
   * Fixed at 1, so serialized instances stay readable across compatible field changes; changing it
   * makes previously serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Log tag passed to TraceUtility when convStringToItem hits a JSONException.
   */
  private static final String TAG = ItemMsgCenterAll.class.getSimpleName();

  /**
   * Each constant's name() is the literal JSON key used by every reader and writer here, so
   * renaming a constant changes the wire format and stops text written earlier from being read
   * back. The constant answers is used only by getAnswersJsonString, and the sort date has no key
   * at all.
   */
  public enum JsonKey {
    msg_id, type, priority, msg_subject, msg_kind_id, msg_type_name, publish_dttm, offshelf_dttm,
    place, allday, start_dttm, end_dttm, contact, content, survey, survey_reply, msg_read, attachment, msg_timezone,
    app_publish_dttm_utc, app_offshelf_dttm_utc, answers,
    guid, title, notify_dttm, job_sn, jobs_info, is_retrive_form_pdf, form_id, form_name, doc_id, delegate_for_user_sn, event_trigger, target_id,
    isReadReturn, isReturn, isSelected, isShowGroup, isShowData, groupName, app_flag_sticky_message,
    app_is_read, app_flag_category, app_flag_my_favorite
  }

  /**
   * Plain strings copied one-to-one to and from JSON. A new instance starts with all of them null,
   * while the readers replace absent or null keys with empty strings.
   */
  private String strMsg_id, strType, strPriority, strMsg_subject, strMsg_kind_id, strMsg_type_name, strPublish_dttm,
      strOffshelf_dttm, strAllday,strStart_dttm, strEnd_dttm, strContent, strSurvey_reply, strMsg_read;
  private ItemPlace itemPlace;
  private ItemContact itemContact;
  private ItemSurvey itemSurvey;
  /**
   * Starts as an empty list, but setAttachment replaces it with whatever it is given, so after
   * parsing it holds the result of ItemAppFile.convStringToList.
   */
  private List<ItemAppFile> lstAttachment = new ArrayList<>();
  /**
   * The readers default this to the string "8" when the key is absent or null, and pass it to
   * DateTimeUtility.convertToUtc as the source zone.
   */
  private String strMsg_timezone; // 縣市的時區
  /**
   * Derived, not parsed: both readers overwrite it from publish_dttm and the timezone using the
   * full date-time pattern, and setPublish_dttm does not refresh it.
   */
  private String strApp_publish_dttm_utc; // app需要的發布日,時間一致性處理
  /**
   * Derived like the publish value, but from offshelf_dttm with a date-only pattern;
   * setOffshelf_dttm does not refresh it.
   */
  private String strApp_offshelf_dttm_utc; // app需要的下架日,時間一致性處理

  /**
   * Sort key read by compareTo. It has no JsonKey and is neither written nor read by the JSON
   * converters, so a parsed item carries null here until setDate is called.
   */
  private String strDate;

  // 日程提醒
  private String strGuid, strTitle, strNotify_dttm, strJob_sn, strApp_is_read, strIs_retrive_form_pdf, strForm_id, strForm_name;
  /**
   * Both are 0 on a new instance and when the readers find the key absent or null. getInt throws
   * JSONException for a value it cannot coerce to a number, which ends the parse at that point.
   */
  private int doc_id, delegate_for_user_sn;
  private String event_trigger, target_id;
  /**
   * Has no initializer, so it is null on a new instance until setJobs_info runs; the readers set
   * it from ItemJobNotifyJobsInfo.convStringToList.
   */
  private List<ItemJobNotifyJobsInfo> lstJobs_info;

  /**
   * setIsReturn maps null to an empty string, so this is null only on an instance whose setter was
   * never called.
   */
  private String strIsReturn;
  private String strReadReturn;// 提醒需要讀回
  /**
   * These flags are serialized like the data fields, so selection and grouping state survive a
   * round trip through JSON.
   */
  private boolean blnIsSelected;
  private boolean blnIsShowGroup;
  private boolean blnIsShowData;
  private String strGroupName;


  /**
   * compareTo counts any value containing Y as sticky and calls contains on it directly. Parsed
   * items default it to an empty string, whereas a new instance holds null and makes compareTo
   * throw.
   */
  private String strApp_flag_sticky_message;//黏性公告

  private String app_flag_category;// 訊息分類
  private String strApp_flag_my_favorite;// 我的最愛,按愛心

  /**
   * Builds a JSONObject from one item and returns its text; a null item gives "{}". org.json's put
   * removes the key when the value is null, so null string fields are simply left out and are
   * later read back as defaults. A JSONException is swallowed, which returns the keys put before
   * the failing one.
   */
  public static String convItemToString(ItemMsgCenterAll itemTmp) {
    JSONObject json_Data = new JSONObject();

    if (itemTmp != null) {
      try {
        json_Data.put(JsonKey.msg_id.name(), itemTmp.getMsg_id());
        json_Data.put(JsonKey.type.name(), itemTmp.getType());
        json_Data.put(JsonKey.priority.name(), itemTmp.getPriority());
        json_Data.put(JsonKey.msg_subject.name(), itemTmp.getMsg_subject());
        json_Data.put(JsonKey.msg_kind_id.name(), itemTmp.getMsg_kind_id());
        json_Data.put(JsonKey.msg_type_name.name(), itemTmp.getMsg_type_name());
        json_Data.put(JsonKey.publish_dttm.name(), itemTmp.getPublish_dttm());
        json_Data.put(JsonKey.offshelf_dttm.name(), itemTmp.getOffshelf_dttm());
        // Nested place, contact and survey values are stored as whatever their convItemToString
        // converters return, and the readers hand that stored value back to the matching
        // convStringToItem.
        json_Data.put(JsonKey.place.name(), ItemPlace.convItemToString(itemTmp.getPlace()));
        json_Data.put(JsonKey.contact.name(), ItemContact.convItemToString(itemTmp.getContact()));
        json_Data.put(JsonKey.allday.name(), itemTmp.getAllday());
        json_Data.put(JsonKey.start_dttm.name(), itemTmp.getStart_dttm());
        json_Data.put(JsonKey.end_dttm.name(), itemTmp.getEnd_dttm());
        json_Data.put(JsonKey.content.name(), itemTmp.getContent());
        json_Data.put(JsonKey.survey.name(), ItemSurvey.convItemToString(itemTmp.getSurvey()));
        json_Data.put(JsonKey.survey_reply.name(), itemTmp.getSurvey_reply());
        json_Data.put(JsonKey.msg_read.name(), itemTmp.getMsg_read());
        // Attachments are stored as the result of ItemAppFile.convListToJSONArray.
        json_Data.put(JsonKey.attachment.name(), ItemAppFile.convListToJSONArray(itemTmp.getAttachment()));
        json_Data.put(JsonKey.isReturn.name(), itemTmp.getIsReturn());
        json_Data.put(JsonKey.isReadReturn.name(), itemTmp.getReadReturn());
        // The three UI flags are primitive booleans, so they are always written, as false when
        // never set.
        json_Data.put(JsonKey.isSelected.name(), itemTmp.getIsSelected());
        json_Data.put(JsonKey.isShowGroup.name(), itemTmp.getIsShowGroup());
        json_Data.put(JsonKey.isShowData.name(), itemTmp.getIsShowData());
        json_Data.put(JsonKey.groupName.name(), itemTmp.getGroupName());
        json_Data.put(JsonKey.app_flag_sticky_message.name(), itemTmp.getApp_flag_sticky_message());
        json_Data.put(JsonKey.msg_timezone.name(), itemTmp.getMsg_timezone()); // 縣市的時區
        // Written out, but both readers ignore this key and recompute the value from publish_dttm
        // and msg_timezone.
        json_Data.put(JsonKey.app_publish_dttm_utc.name(), itemTmp.getApp_publish_dttm_utc()); // 發布日,時間一致性處理
        json_Data.put(JsonKey.app_offshelf_dttm_utc.name(), itemTmp.getApp_offshelf_dttm_utc()); // 下架日,時間一致性處理

        json_Data.put(JsonKey.guid.name(), itemTmp.getGuid());
        json_Data.put(JsonKey.title.name(), itemTmp.getTitle());
        json_Data.put(JsonKey.notify_dttm.name(), itemTmp.getNotify_dttm());
        json_Data.put(JsonKey.job_sn.name(), itemTmp.getJob_sn());
        // Job info goes through the list converter of ItemJobNotifyJobsInfo; the reader hands the
        // stored value to its convStringToList.
        json_Data.put(JsonKey.jobs_info.name(), ItemJobNotifyJobsInfo.convListToString(itemTmp.getJobs_info()));
        json_Data.put(JsonKey.app_is_read.name(), itemTmp.getApp_is_read());
        json_Data.put(JsonKey.is_retrive_form_pdf.name(), itemTmp.getIs_retrive_form_pdf());
        json_Data.put(JsonKey.form_id.name(), itemTmp.getForm_id());
        json_Data.put(JsonKey.form_name.name(), itemTmp.getForm_name());
        // doc_id and delegate_for_user_sn are ints, so unlike the string fields they are always
        // present in the output, as 0 when unset.
        json_Data.put(JsonKey.doc_id.name(), itemTmp.getDoc_id());
        json_Data.put(JsonKey.delegate_for_user_sn.name(), itemTmp.getDelegate_for_user_sn());
        json_Data.put(JsonKey.event_trigger.name(), itemTmp.getEvent_trigger());
        json_Data.put(JsonKey.target_id.name(), itemTmp.getTarget_id());
        json_Data.put(JsonKey.app_flag_category.name(), itemTmp.getApp_flag_category());
        json_Data.put(JsonKey.app_flag_my_favorite.name(), itemTmp.getApp_flag_my_favorite());
      } catch (JSONException e) {
      }
    }

    return json_Data.toString();
  }

  /**
   * Writes the same key set with the same nested conversions as convItemToString, one object per
   * element, collected into a JSONArray. A null list gives "[]". A null element throws
   * NullPointerException, which the JSONException catch does not stop. If a put fails, the
   * elements before it stay in the array, and the current object and all later elements are
   * dropped.
   */
  public static String convListToString(List<ItemMsgCenterAll> lstInfoAll) {
    JSONArray json_Data = new JSONArray();
    JSONObject json_info = null;

    if (lstInfoAll != null) {
      try {
        for (int intIdx = 0; intIdx < lstInfoAll.size(); intIdx++) {
          json_info = new JSONObject();
          json_info.put(JsonKey.msg_id.name(), lstInfoAll.get(intIdx).getMsg_id());
          json_info.put(JsonKey.type.name(), lstInfoAll.get(intIdx).getType());
          json_info.put(JsonKey.priority.name(), lstInfoAll.get(intIdx).getPriority());
          json_info.put(JsonKey.msg_subject.name(), lstInfoAll.get(intIdx).getMsg_subject());
          json_info.put(JsonKey.msg_kind_id.name(), lstInfoAll.get(intIdx).getMsg_kind_id());
          json_info.put(JsonKey.msg_type_name.name(), lstInfoAll.get(intIdx).getMsg_type_name());
          json_info.put(JsonKey.publish_dttm.name(), lstInfoAll.get(intIdx).getPublish_dttm());
          json_info.put(JsonKey.offshelf_dttm.name(), lstInfoAll.get(intIdx).getOffshelf_dttm());
          json_info.put(JsonKey.place.name(), ItemPlace.convItemToString(lstInfoAll.get(intIdx).getPlace()));
          json_info.put(JsonKey.allday.name(), lstInfoAll.get(intIdx).getAllday());
          json_info.put(JsonKey.start_dttm.name(), lstInfoAll.get(intIdx).getStart_dttm());
          json_info.put(JsonKey.end_dttm.name(), lstInfoAll.get(intIdx).getEnd_dttm());
          json_info.put(JsonKey.contact.name(), ItemContact.convItemToString(lstInfoAll.get(intIdx).getContact()));
          json_info.put(JsonKey.content.name(), lstInfoAll.get(intIdx).getContent());
          json_info.put(JsonKey.survey.name(), ItemSurvey.convItemToString(lstInfoAll.get(intIdx).getSurvey()));
          json_info.put(JsonKey.survey_reply.name(), lstInfoAll.get(intIdx).getSurvey_reply());
          json_info.put(JsonKey.msg_read.name(), lstInfoAll.get(intIdx).getMsg_read());
          json_info.put(JsonKey.attachment.name(), ItemAppFile.convListToJSONArray(lstInfoAll.get(intIdx).getAttachment()));
          json_info.put(JsonKey.isReturn.name(), lstInfoAll.get(intIdx).getIsReturn());
          json_info.put(JsonKey.isReadReturn.name(), lstInfoAll.get(intIdx).getReadReturn());
          json_info.put(JsonKey.isSelected.name(), lstInfoAll.get(intIdx).getIsSelected());
          json_info.put(JsonKey.isShowGroup.name(), lstInfoAll.get(intIdx).getIsShowGroup());
          json_info.put(JsonKey.isShowData.name(), lstInfoAll.get(intIdx).getIsShowData());
          json_info.put(JsonKey.groupName.name(), lstInfoAll.get(intIdx).getGroupName());
          json_info.put(JsonKey.app_flag_sticky_message.name(), lstInfoAll.get(intIdx).getApp_flag_sticky_message());
          json_info.put(JsonKey.msg_timezone.name(), lstInfoAll.get(intIdx).getMsg_timezone());
          json_info.put(JsonKey.app_publish_dttm_utc.name(), lstInfoAll.get(intIdx).getApp_publish_dttm_utc());
          json_info.put(JsonKey.app_offshelf_dttm_utc.name(), lstInfoAll.get(intIdx).getApp_offshelf_dttm_utc());

          json_info.put(JsonKey.guid.name(), lstInfoAll.get(intIdx).getGuid());
          json_info.put(JsonKey.title.name(), lstInfoAll.get(intIdx).getTitle());
          json_info.put(JsonKey.notify_dttm.name(), lstInfoAll.get(intIdx).getNotify_dttm());
          json_info.put(JsonKey.job_sn.name(), lstInfoAll.get(intIdx).getJob_sn());
          json_info.put(JsonKey.jobs_info.name(), ItemJobNotifyJobsInfo.convListToString(lstInfoAll.get(intIdx).getJobs_info()));
          json_info.put(JsonKey.app_is_read.name(), lstInfoAll.get(intIdx).getApp_is_read());
          json_info.put(JsonKey.is_retrive_form_pdf.name(), lstInfoAll.get(intIdx).getIs_retrive_form_pdf());
          json_info.put(JsonKey.form_id.name(), lstInfoAll.get(intIdx).getForm_id());
          json_info.put(JsonKey.form_name.name(), lstInfoAll.get(intIdx).getForm_name());
          json_info.put(JsonKey.doc_id.name(), lstInfoAll.get(intIdx).getDoc_id());
          json_info.put(JsonKey.delegate_for_user_sn.name(), lstInfoAll.get(intIdx).getDelegate_for_user_sn());
          json_info.put(JsonKey.event_trigger.name(), lstInfoAll.get(intIdx).getEvent_trigger());
          json_info.put(JsonKey.target_id.name(), lstInfoAll.get(intIdx).getTarget_id());
          json_info.put(JsonKey.app_flag_category.name(), lstInfoAll.get(intIdx).getApp_flag_category());
          json_info.put(JsonKey.app_flag_my_favorite.name(), lstInfoAll.get(intIdx).getApp_flag_my_favorite());
          // Appended only after every key is put, so a partly built object never enters the array.
          json_Data.put(json_info);
        }
      } catch (JSONException e) {
      }
    }

    return json_Data.toString();
  }

  /**
   * Parses one JSON object text into a new item. Null or empty input gives null. Text that is not
   * a JSON object also gives null, because itemTmp is created only after the JSONObject
   * constructor succeeds. Each key is read only when present and not null, otherwise a default is
   * used, so missing keys never throw. A value that getBoolean or getInt cannot coerce does throw,
   * and ends the parse.
   */
  public static ItemMsgCenterAll convStringToItem(String strItem) {
    ItemMsgCenterAll itemTmp;
    JSONObject json_Data;

    // equalsIgnoreCase("") is true only for the empty string, so this is a plain non-empty check;
    // whitespace-only text still reaches the parser and fails there.
    if (strItem != null && !strItem.equalsIgnoreCase("")) {
      // Set to null before the try, so a failing JSONObject constructor leaves null to return.
      itemTmp = null;
      try {
        json_Data = new JSONObject(strItem);
        // From here on, an exception returns this partly filled item with the fields set so far.
        itemTmp = new ItemMsgCenterAll();

        itemTmp.setMsg_id(json_Data.has(JsonKey.msg_id.name()) && !json_Data.isNull(JsonKey.msg_id.name()) ? json_Data.getString(JsonKey.msg_id.name()) : "");
        itemTmp.setType(json_Data.has(JsonKey.type.name()) && !json_Data.isNull(JsonKey.type.name()) ? json_Data.getString(JsonKey.type.name()) : "");
        itemTmp.setPriority(json_Data.has(JsonKey.priority.name()) && !json_Data.isNull(JsonKey.priority.name()) ? json_Data.getString(JsonKey.priority.name()) : "");
        itemTmp.setMsg_subject(json_Data.has(JsonKey.msg_subject.name()) && !json_Data.isNull(JsonKey.msg_subject.name()) ? json_Data.getString(JsonKey.msg_subject.name()) : "");
        itemTmp.setMsg_kind_id(json_Data.has(JsonKey.msg_kind_id.name()) && !json_Data.isNull(JsonKey.msg_kind_id.name()) ? json_Data.getString(JsonKey.msg_kind_id.name()) : "");
        itemTmp.setMsg_type_name(json_Data.has(JsonKey.msg_type_name.name()) && !json_Data.isNull(JsonKey.msg_type_name.name()) ? json_Data.getString(JsonKey.msg_type_name.name()) : "");
        itemTmp.setPublish_dttm(json_Data.has(JsonKey.publish_dttm.name()) && !json_Data.isNull(JsonKey.publish_dttm.name()) ? json_Data.getString(JsonKey.publish_dttm.name()) : "");
        itemTmp.setOffshelf_dttm(json_Data.has(JsonKey.offshelf_dttm.name()) && !json_Data.isNull(JsonKey.offshelf_dttm.name()) ? json_Data.getString(JsonKey.offshelf_dttm.name()) : "");
        // When the place key is absent or null, the converter receives an empty string rather than
        // null; contact, attachment and jobs_info follow the same pattern.
        itemTmp.setPlace(ItemPlace.convStringToItem(json_Data.has(JsonKey.place.name()) && !json_Data.isNull(JsonKey.place.name()) ? json_Data.getString(JsonKey.place.name()) : ""));
        itemTmp.setAllday(json_Data.has(JsonKey.allday.name()) && !json_Data.isNull(JsonKey.allday.name()) ? json_Data.getString(JsonKey.allday.name()) : "");
        itemTmp.setStart_dttm(json_Data.has(JsonKey.start_dttm.name()) && !json_Data.isNull(JsonKey.start_dttm.name()) ? json_Data.getString(JsonKey.start_dttm.name()) : "");
        itemTmp.setEnd_dttm(json_Data.has(JsonKey.end_dttm.name()) && !json_Data.isNull(JsonKey.end_dttm.name()) ? json_Data.getString(JsonKey.end_dttm.name()) : "");
        itemTmp.setContact(ItemContact.convStringToItem(json_Data.has(JsonKey.contact.name()) && !json_Data.isNull(JsonKey.contact.name()) ? json_Data.getString(JsonKey.contact.name()) : ""));
        itemTmp.setContent(json_Data.has(JsonKey.content.name()) && !json_Data.isNull(JsonKey.content.name()) ? json_Data.getString(JsonKey.content.name()) : "");

        // msg_id must already be set at this point, since it is passed into
        // ItemSurvey.convStringToItem along with the survey text.
        String strSurvey = (json_Data.has(JsonKey.survey.name()) && !json_Data.isNull(JsonKey.survey.name())) ? json_Data.getString(JsonKey.survey.name()) : "";
        itemTmp.setSurvey(ItemSurvey.convStringToItem(itemTmp.getMsg_id(), strSurvey));

        itemTmp.setSurvey_reply(json_Data.has(JsonKey.survey_reply.name()) && !json_Data.isNull(JsonKey.survey_reply.name()) ? json_Data.getString(JsonKey.survey_reply.name()) : "");
        itemTmp.setMsg_read(json_Data.has(JsonKey.msg_read.name()) && !json_Data.isNull(JsonKey.msg_read.name()) ? json_Data.getString(JsonKey.msg_read.name()) : "");
        itemTmp.setAttachment(ItemAppFile.convStringToList(json_Data.has(JsonKey.attachment.name()) && !json_Data.isNull(JsonKey.attachment.name()) ? json_Data.getString(JsonKey.attachment.name()) : ""));
        // isReturn is the one field here defaulting to N instead of an empty string, so a missing
        // key yields N.
        itemTmp.setIsReturn(json_Data.has(JsonKey.isReturn.name()) && !json_Data.isNull(JsonKey.isReturn.name()) ? json_Data.getString(JsonKey.isReturn.name()) : "N");
        // In this single-item reader a missing isReadReturn gives an empty string.
        itemTmp.setReadReturn(json_Data.has(JsonKey.isReadReturn.name()) && !json_Data.isNull(JsonKey.isReadReturn.name()) ? json_Data.getString(JsonKey.isReadReturn.name()) : "");
        // getBoolean accepts JSON booleans and the strings true or false; any other value throws
        // and stops the parse with the fields read so far.
        itemTmp.setIsSelected(json_Data.has(JsonKey.isSelected.name()) && !json_Data.isNull(JsonKey.isSelected.name()) ? json_Data.getBoolean(JsonKey.isSelected.name()) : false);
        itemTmp.setIsShowGroup(json_Data.has(JsonKey.isShowGroup.name()) && !json_Data.isNull(JsonKey.isShowGroup.name()) ? json_Data.getBoolean(JsonKey.isShowGroup.name()) : false);
        itemTmp.setIsShowData(json_Data.has(JsonKey.isShowData.name()) && !json_Data.isNull(JsonKey.isShowData.name()) ? json_Data.getBoolean(JsonKey.isShowData.name()) : false);
        itemTmp.setGroupName(json_Data.has(JsonKey.groupName.name()) && !json_Data.isNull(JsonKey.groupName.name()) ? json_Data.getString(JsonKey.groupName.name()) : "");
        itemTmp.setApp_flag_sticky_message(json_Data.has(JsonKey.app_flag_sticky_message.name()) && !json_Data.isNull(JsonKey.app_flag_sticky_message.name()) ? json_Data.getString(JsonKey.app_flag_sticky_message.name()) : "");
        // Set before the two UTC conversions below, which read it back through getMsg_timezone.
        itemTmp.setMsg_timezone(json_Data.has(JsonKey.msg_timezone.name()) && !json_Data.isNull(JsonKey.msg_timezone.name()) ? json_Data.getString(JsonKey.msg_timezone.name()) : "8"); // 縣市的時區
        // When AppUtility.isEmptyString reports the publish time empty, the UTC value becomes an
        // empty string and convertToUtc is not called. Otherwise the time is converted with the
        // full date-time pattern.
        if (AppUtility.isEmptyString(itemTmp.getPublish_dttm()))
          itemTmp.setApp_publish_dttm_utc("");
        else
          itemTmp.setApp_publish_dttm_utc(DateTimeUtility.convertToUtc(itemTmp.getPublish_dttm(), itemTmp.getMsg_timezone(), "yyyy-MM-dd HH:mm:ss"));
        // The off-shelf time is converted with a date-only pattern, unlike the publish time above.
        if (AppUtility.isEmptyString(itemTmp.getOffshelf_dttm()))
          itemTmp.setApp_offshelf_dttm_utc("");
        else
          itemTmp.setApp_offshelf_dttm_utc(DateTimeUtility.convertToUtc(itemTmp.getOffshelf_dttm(), itemTmp.getMsg_timezone(), "yyyy-MM-dd"));
        // The schedule-reminder string fields default to empty strings, the same as the
        // announcement fields.
        itemTmp.setGuid(json_Data.has(JsonKey.guid.name()) && !json_Data.isNull(JsonKey.guid.name()) ? json_Data.getString(JsonKey.guid.name()) : "");
        itemTmp.setTitle(json_Data.has(JsonKey.title.name()) && !json_Data.isNull(JsonKey.title.name()) ? json_Data.getString(JsonKey.title.name()) : "");
        itemTmp.setNotify_dttm(json_Data.has(JsonKey.notify_dttm.name()) && !json_Data.isNull(JsonKey.notify_dttm.name()) ? json_Data.getString(JsonKey.notify_dttm.name()) : "");
        itemTmp.setJob_sn(json_Data.has(JsonKey.job_sn.name()) && !json_Data.isNull(JsonKey.job_sn.name()) ? json_Data.getString(JsonKey.job_sn.name()) : "");
        itemTmp.setJobs_info(ItemJobNotifyJobsInfo.convStringToList(json_Data.has(JsonKey.jobs_info.name()) && !json_Data.isNull(JsonKey.jobs_info.name()) ? json_Data.getString(JsonKey.jobs_info.name()) : ""));
        itemTmp.setApp_is_read(json_Data.has(JsonKey.app_is_read.name()) && !json_Data.isNull(JsonKey.app_is_read.name()) ? json_Data.getString(JsonKey.app_is_read.name()) : "");
        itemTmp.setIs_retrive_form_pdf(json_Data.has(JsonKey.is_retrive_form_pdf.name()) && !json_Data.isNull(JsonKey.is_retrive_form_pdf.name()) ? json_Data.getString(JsonKey.is_retrive_form_pdf.name()) : "");
        itemTmp.setForm_id(json_Data.has(JsonKey.form_id.name()) && !json_Data.isNull(JsonKey.form_id.name()) ? json_Data.getString(JsonKey.form_id.name()) : "");
        itemTmp.setForm_name(json_Data.has(JsonKey.form_name.name()) && !json_Data.isNull(JsonKey.form_name.name()) ? json_Data.getString(JsonKey.form_name.name()) : "");
        // For example, a missing or null doc_id gives 0, the same value an unset int field holds.
        itemTmp.setDoc_id(json_Data.has(JsonKey.doc_id.name()) && !json_Data.isNull(JsonKey.doc_id.name()) ? json_Data.getInt(JsonKey.doc_id.name()) : 0);
        itemTmp.setDelegate_for_user_sn(json_Data.has(JsonKey.delegate_for_user_sn.name()) && !json_Data.isNull(JsonKey.delegate_for_user_sn.name()) ? json_Data.getInt(JsonKey.delegate_for_user_sn.name()) : 0);
        itemTmp.setEvent_trigger(json_Data.has(JsonKey.event_trigger.name()) && !json_Data.isNull(JsonKey.event_trigger.name()) ? json_Data.getString(JsonKey.event_trigger.name()) : "");
        itemTmp.setTarget_id(json_Data.has(JsonKey.target_id.name()) && !json_Data.isNull(JsonKey.target_id.name()) ? json_Data.getString(JsonKey.target_id.name()) : "");
        itemTmp.setApp_flag_category(json_Data.has(JsonKey.app_flag_category.name()) && !json_Data.isNull(JsonKey.app_flag_category.name()) ? json_Data.getString(JsonKey.app_flag_category.name()) : "");
        itemTmp.setApp_flag_my_favorite(json_Data.has(JsonKey.app_flag_my_favorite.name()) && !json_Data.isNull(JsonKey.app_flag_my_favorite.name()) ? json_Data.getString(JsonKey.app_flag_my_favorite.name()) : "");

      } catch (JSONException e) {
        // returns whatever was parsed before the error
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
      }
    } else {
      itemTmp = null;
    }

    // Null for empty or unparsable input; otherwise an item whose later fields may be unset if a
    // key failed part way.
    return itemTmp;
  }

  /**
   * Parses a JSON array text into items, using the same per-key defaults and UTC derivation as
   * convStringToItem except for isReadReturn. Null or empty input, or text that is not an array,
   * gives an empty list, never null. On a JSONException the items finished before the failing
   * element are kept, that element is dropped and no later ones are read; the error is swallowed
   * without tracing.
   */
  public static List<ItemMsgCenterAll> convStringToList(String strInfoAll) {
    List<ItemMsgCenterAll> lstInfoAll = new ArrayList<>();
    JSONArray json_Data;
    ItemMsgCenterAll itemTmp;
    JSONObject json_info;

    if (strInfoAll != null && !strInfoAll.equalsIgnoreCase("")) {
      try {
        json_Data = new JSONArray(strInfoAll);
        for (int intIdx = 0; intIdx < json_Data.length(); intIdx++) {
          // getJSONObject throws for an element that is not an object, ending the loop at that
          // element.
          json_info = json_Data.getJSONObject(intIdx);
          itemTmp = new ItemMsgCenterAll();
          itemTmp.setMsg_id(json_info.has(JsonKey.msg_id.name()) && !json_info.isNull(JsonKey.msg_id.name()) ? json_info.getString(JsonKey.msg_id.name()) : "");
          itemTmp.setType(json_info.has(JsonKey.type.name()) && !json_info.isNull(JsonKey.type.name()) ? json_info.getString(JsonKey.type.name()) : "");
          itemTmp.setPriority(json_info.has(JsonKey.priority.name()) && !json_info.isNull(JsonKey.priority.name()) ? json_info.getString(JsonKey.priority.name()) : "");
          itemTmp.setMsg_subject(json_info.has(JsonKey.msg_subject.name()) && !json_info.isNull(JsonKey.msg_subject.name()) ? json_info.getString(JsonKey.msg_subject.name()) : "");
          itemTmp.setMsg_kind_id(json_info.has(JsonKey.msg_kind_id.name()) && !json_info.isNull(JsonKey.msg_kind_id.name()) ? json_info.getString(JsonKey.msg_kind_id.name()) : "");
          itemTmp.setMsg_type_name(json_info.has(JsonKey.msg_type_name.name()) && !json_info.isNull(JsonKey.msg_type_name.name()) ? json_info.getString(JsonKey.msg_type_name.name()) : "");
          itemTmp.setPublish_dttm(json_info.has(JsonKey.publish_dttm.name()) && !json_info.isNull(JsonKey.publish_dttm.name()) ? json_info.getString(JsonKey.publish_dttm.name()) : "");
          itemTmp.setOffshelf_dttm(json_info.has(JsonKey.offshelf_dttm.name()) && !json_info.isNull(JsonKey.offshelf_dttm.name()) ? json_info.getString(JsonKey.offshelf_dttm.name()) : "");
          itemTmp.setPlace(ItemPlace.convStringToItem(json_info.has(JsonKey.place.name()) && !json_info.isNull(JsonKey.place.name()) ? json_info.getString(JsonKey.place.name()) : ""));
          itemTmp.setAllday(json_info.has(JsonKey.allday.name()) && !json_info.isNull(JsonKey.allday.name()) ? json_info.getString(JsonKey.allday.name()) : "");
          itemTmp.setStart_dttm(json_info.has(JsonKey.start_dttm.name()) && !json_info.isNull(JsonKey.start_dttm.name()) ? json_info.getString(JsonKey.start_dttm.name()) : "");
          itemTmp.setEnd_dttm(json_info.has(JsonKey.end_dttm.name()) && !json_info.isNull(JsonKey.end_dttm.name()) ? json_info.getString(JsonKey.end_dttm.name()) : "");
          itemTmp.setContact(ItemContact.convStringToItem(json_info.has(JsonKey.contact.name()) && !json_info.isNull(JsonKey.contact.name()) ? json_info.getString(JsonKey.contact.name()) : ""));
          itemTmp.setContent(json_info.has(JsonKey.content.name()) && !json_info.isNull(JsonKey.content.name()) ? json_info.getString(JsonKey.content.name()) : "");

          String strSurvey = (json_info.has(JsonKey.survey.name()) && !json_info.isNull(JsonKey.survey.name())) ? json_info.getString(JsonKey.survey.name()) : "";
          // Relies on msg_id having been set on this item a few lines earlier.
          itemTmp.setSurvey(ItemSurvey.convStringToItem(itemTmp.getMsg_id(), strSurvey));

          itemTmp.setSurvey_reply(json_info.has(JsonKey.survey_reply.name()) && !json_info.isNull(JsonKey.survey_reply.name()) ? json_info.getString(JsonKey.survey_reply.name()) : "");
          itemTmp.setMsg_read(json_info.has(JsonKey.msg_read.name()) && !json_info.isNull(JsonKey.msg_read.name()) ? json_info.getString(JsonKey.msg_read.name()) : "");
          itemTmp.setAttachment(ItemAppFile.convStringToList(json_info.has(JsonKey.attachment.name()) && !json_info.isNull(JsonKey.attachment.name()) ? json_info.getString(JsonKey.attachment.name()) : ""));
          itemTmp.setIsReturn(json_info.has(JsonKey.isReturn.name()) && !json_info.isNull(JsonKey.isReturn.name()) ? json_info.getString(JsonKey.isReturn.name()) : "N");
          // In this list reader a missing isReadReturn gives N.
          itemTmp.setReadReturn(json_info.has(JsonKey.isReadReturn.name()) && !json_info.isNull(JsonKey.isReadReturn.name()) ? json_info.getString(JsonKey.isReadReturn.name()) : "N");
          itemTmp.setIsSelected(json_info.has(JsonKey.isSelected.name()) && !json_info.isNull(JsonKey.isSelected.name()) ? json_info.getBoolean(JsonKey.isSelected.name()) : false);
          itemTmp.setIsShowGroup(json_info.has(JsonKey.isShowGroup.name()) && !json_info.isNull(JsonKey.isShowGroup.name()) ? json_info.getBoolean(JsonKey.isShowGroup.name()) : false);
          itemTmp.setIsShowData(json_info.has(JsonKey.isShowData.name()) && !json_info.isNull(JsonKey.isShowData.name()) ? json_info.getBoolean(JsonKey.isShowData.name()) : false);
          itemTmp.setGroupName(json_info.has(JsonKey.groupName.name()) && !json_info.isNull(JsonKey.groupName.name()) ? json_info.getString(JsonKey.groupName.name()) : "");
          itemTmp.setApp_flag_sticky_message(json_info.has(JsonKey.app_flag_sticky_message.name()) && !json_info.isNull(JsonKey.app_flag_sticky_message.name()) ? json_info.getString(JsonKey.app_flag_sticky_message.name()) : "");
          // Must come before the UTC conversions below, which read the timezone back from the
          // item.
          itemTmp.setMsg_timezone(json_info.has(JsonKey.msg_timezone.name()) && !json_info.isNull(JsonKey.msg_timezone.name()) ? json_info.getString(JsonKey.msg_timezone.name()) : "8"); // 縣市的時區
          // Same rule as the single reader: an empty publish time gives an empty UTC value,
          // otherwise it uses the full date-time pattern.
          if (AppUtility.isEmptyString(itemTmp.getPublish_dttm()))
            itemTmp.setApp_publish_dttm_utc("");
          else
            itemTmp.setApp_publish_dttm_utc(DateTimeUtility.convertToUtc(itemTmp.getPublish_dttm(), itemTmp.getMsg_timezone(), "yyyy-MM-dd HH:mm:ss"));
          // The off-shelf time again uses the date-only pattern.
          if (AppUtility.isEmptyString(itemTmp.getOffshelf_dttm()))
            itemTmp.setApp_offshelf_dttm_utc("");
          else
            itemTmp.setApp_offshelf_dttm_utc(DateTimeUtility.convertToUtc(itemTmp.getOffshelf_dttm(), itemTmp.getMsg_timezone(), "yyyy-MM-dd"));

          itemTmp.setGuid(json_info.has(JsonKey.guid.name()) && !json_info.isNull(JsonKey.guid.name()) ? json_info.getString(JsonKey.guid.name()) : "");
          itemTmp.setTitle(json_info.has(JsonKey.title.name()) && !json_info.isNull(JsonKey.title.name()) ? json_info.getString(JsonKey.title.name()) : "");
          itemTmp.setNotify_dttm(json_info.has(JsonKey.notify_dttm.name()) && !json_info.isNull(JsonKey.notify_dttm.name()) ? json_info.getString(JsonKey.notify_dttm.name()) : "");
          itemTmp.setJob_sn(json_info.has(JsonKey.job_sn.name()) && !json_info.isNull(JsonKey.job_sn.name()) ? json_info.getString(JsonKey.job_sn.name()) : "");
          itemTmp.setJobs_info(ItemJobNotifyJobsInfo.convStringToList(json_info.has(JsonKey.jobs_info.name()) && !json_info.isNull(JsonKey.jobs_info.name()) ? json_info.getString(JsonKey.jobs_info.name()) : ""));
          itemTmp.setApp_is_read(json_info.has(JsonKey.app_is_read.name()) && !json_info.isNull(JsonKey.app_is_read.name()) ? json_info.getString(JsonKey.app_is_read.name()) : "");
          itemTmp.setIs_retrive_form_pdf(json_info.has(JsonKey.is_retrive_form_pdf.name()) && !json_info.isNull(JsonKey.is_retrive_form_pdf.name()) ? json_info.getString(JsonKey.is_retrive_form_pdf.name()) : "");
          itemTmp.setForm_id(json_info.has(JsonKey.form_id.name()) && !json_info.isNull(JsonKey.form_id.name()) ? json_info.getString(JsonKey.form_id.name()) : "");
          itemTmp.setForm_name(json_info.has(JsonKey.form_name.name()) && !json_info.isNull(JsonKey.form_name.name()) ? json_info.getString(JsonKey.form_name.name()) : "");
          itemTmp.setDoc_id(json_info.has(JsonKey.doc_id.name()) && !json_info.isNull(JsonKey.doc_id.name()) ? json_info.getInt(JsonKey.doc_id.name()) : 0);
          itemTmp.setDelegate_for_user_sn(json_info.has(JsonKey.delegate_for_user_sn.name()) && !json_info.isNull(JsonKey.delegate_for_user_sn.name()) ? json_info.getInt(JsonKey.delegate_for_user_sn.name()) : 0);
          itemTmp.setEvent_trigger(json_info.has(JsonKey.event_trigger.name()) && !json_info.isNull(JsonKey.event_trigger.name()) ? json_info.getString(JsonKey.event_trigger.name()) : "");
          itemTmp.setTarget_id(json_info.has(JsonKey.target_id.name()) && !json_info.isNull(JsonKey.target_id.name()) ? json_info.getString(JsonKey.target_id.name()) : "");

          itemTmp.setApp_flag_category(json_info.has(JsonKey.app_flag_category.name()) && !json_info.isNull(JsonKey.app_flag_category.name()) ? json_info.getString(JsonKey.app_flag_category.name()) : "");
          itemTmp.setApp_flag_my_favorite(json_info.has(JsonKey.app_flag_my_favorite.name()) && !json_info.isNull(JsonKey.app_flag_my_favorite.name()) ? json_info.getString(JsonKey.app_flag_my_favorite.name()) : "");

          // Added only after every field is set, so an element that fails part way is never in the
          // list.
          lstInfoAll.add(itemTmp);
        }
      } catch (JSONException e) {
      }
    }

    return lstInfoAll;
  }

  // from item get json string with msg_id and survey answers
  public static String getAnswersJsonString(ItemMsgCenterAll answersItem) {
    // Builds an object holding only msg_id and answers, with answers taken from
    // ItemSurveyTopic.getAnswersJsonArray applied to getSurvey().getSurvey(). A null item gives
    // "{}". getSurvey() must be non-null, because a null survey throws NullPointerException, which
    // the JSONException catch does not handle.
    JSONObject json_answers = new JSONObject();

    if (answersItem != null) {
      try {
        json_answers.put(JsonKey.msg_id.name(), answersItem.getMsg_id());
        //調查內容數據組合
        json_answers.put(JsonKey.answers.name(), ItemSurveyTopic.getAnswersJsonArray(answersItem.getSurvey().getSurvey()));
      } catch (JSONException e) {
      }
    }

    return json_answers.toString();
  }

  public String getAllday() {
    return strAllday;
  }

  public String getApp_flag_category() {
    return app_flag_category;
  }

  public String getApp_flag_my_favorite() {
    return strApp_flag_my_favorite;
  }

  /**
   * Returned as stored; compareTo calls contains on this value for both compared items.
   */
  public String getApp_flag_sticky_message() {
    return strApp_flag_sticky_message;
  }


  public String getApp_is_read() {
    return strApp_is_read;
  }


  /**
   * Filled only by the readers; it is an empty string when the off-shelf time was empty.
   */
  public String getApp_offshelf_dttm_utc() {
    return strApp_offshelf_dttm_utc;
  }

  public String getApp_publish_dttm_utc() {
    return strApp_publish_dttm_utc;
  }

  /**
   * Returns the list field itself, not a copy, so changes a caller makes to it change this item.
   */
  public List<ItemAppFile> getAttachment() {
    return lstAttachment;
  }

  public ItemContact getContact() {
    return itemContact;
  }

  public String getContent() {
    return strContent;
  }


  /**
   * Read within this class only by compareTo, and only setDate gives it a value.
   */
  public String getDate() {
    return strDate;
  }

  public int getDelegate_for_user_sn() {
    return delegate_for_user_sn;
  }

  public int getDoc_id() {
    return doc_id;
  }

  public String getEnd_dttm() {
    return strEnd_dttm;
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

  public String getGroupName() {
    return strGroupName;
  }

  public String getGuid() {
    return strGuid;
  }


  public String getIsReturn() {
    return strIsReturn;
  }

  public boolean getIsSelected() {
    return blnIsSelected;
  }


  public boolean getIsShowData() {
    return blnIsShowData;
  }


  public boolean getIsShowGroup() {
    return blnIsShowGroup;
  }


  public String getIs_retrive_form_pdf() {
    return strIs_retrive_form_pdf;
  }

  public String getJob_sn() {
    return strJob_sn;
  }

  /**
   * Null on a new instance until setJobs_info is called.
   */
  public List<ItemJobNotifyJobsInfo> getJobs_info() {
    return lstJobs_info;
  }

  public String getMsg_id() {
    return strMsg_id;
  }

  public String getMsg_kind_id() {
    return strMsg_kind_id;
  }

  public String getMsg_read() {
    return strMsg_read;
  }

  public String getMsg_subject() {
    return strMsg_subject;
  }

  public String getMsg_timezone() {
    return strMsg_timezone;
  }

  public String getMsg_type_name() {
    return strMsg_type_name;
  }

  public String getNotify_dttm() {
    return strNotify_dttm;
  }

  public String getOffshelf_dttm() {
    return strOffshelf_dttm;
  }


  public ItemPlace getPlace() {
    return itemPlace;
  }

  public String getPriority() {
    return strPriority;
  }

  public String getPublish_dttm() {
    return strPublish_dttm;
  }


  public String getReadReturn() {
    return strReadReturn;
  }

  public String getStart_dttm() {
    return strStart_dttm;
  }

  /**
   * Holds whatever ItemSurvey.convStringToItem returned; getAnswersJsonString dereferences it
   * without a null check.
   */
  public ItemSurvey getSurvey() {
    return itemSurvey;
  }

  public String getSurvey_reply() {
    return strSurvey_reply;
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

  public void setAllday(String strValue) {
    strAllday = strValue;
  }

  public void setApp_flag_category(String app_flag_category) {
    this.app_flag_category = app_flag_category;
  }

  public void setApp_flag_my_favorite(String strApp_flag_my_favorite) {
    this.strApp_flag_my_favorite = strApp_flag_my_favorite;
  }

  public void setApp_flag_sticky_message(String strApp_flag_sticky_message) {
    this.strApp_flag_sticky_message = strApp_flag_sticky_message;
  }


  public void setApp_is_read(String strApp_is_read) {
    this.strApp_is_read = strApp_is_read;
  }


  public void setApp_offshelf_dttm_utc(String strApp_offshelf_dttm_utc) {
    this.strApp_offshelf_dttm_utc = strApp_offshelf_dttm_utc;
  }

  public void setApp_publish_dttm_utc(String strApp_publish_dttm_utc) {
    this.strApp_publish_dttm_utc = strApp_publish_dttm_utc;
  }

  /**
   * Stores the given list itself, replacing the initial empty list; passing null makes
   * getAttachment return null.
   */
  public void setAttachment(List<ItemAppFile> lstValue) {
    lstAttachment = lstValue;
  }

  public void setContact(ItemContact itemValue) {
    itemContact = itemValue;
  }

  public void setContent(String strValue) {
    strContent = strValue;
  }


  /**
   * The only way the sort key gets a value, so call it on each item before sorting with compareTo.
   */
  public void setDate(String strDate) {
    this.strDate = strDate;
  }

  public void setDelegate_for_user_sn(int delegate_for_user_sn) {
    this.delegate_for_user_sn = delegate_for_user_sn;
  }

  public void setDoc_id(int doc_id) {
    this.doc_id = doc_id;
  }

  public void setEnd_dttm(String strValue) {
    strEnd_dttm = strValue;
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

  public void setGroupName(String strGroupName) {
    this.strGroupName = strGroupName;
  }

  public void setGuid(String strGuid) {
    this.strGuid = strGuid;
  }

  /**
   * Maps null to an empty string, so getIsReturn returns null only before any call.
   */
  public void setIsReturn(String strIsReturn) {
    this.strIsReturn = (strIsReturn == null) ? "" : strIsReturn;
  }

  public void setIsSelected(boolean blnIsSelected) {
    this.blnIsSelected = blnIsSelected;
  }

  public void setIsShowData(boolean blnIsShowData) {
    this.blnIsShowData = blnIsShowData;
  }

  public void setIsShowGroup(boolean blnIsShowGroup) {
    this.blnIsShowGroup = blnIsShowGroup;
  }

  public void setIs_retrive_form_pdf(String strIs_retrive_form_pdf) {
    this.strIs_retrive_form_pdf = strIs_retrive_form_pdf;
  }

  public void setJob_sn(String strJob_sn) {
    this.strJob_sn = strJob_sn;
  }

  public void setJobs_info(List<ItemJobNotifyJobsInfo> lstValue) {
    lstJobs_info = lstValue;
  }

  public void setMsg_id(String strValue) {
    strMsg_id = strValue;
  }

  public void setMsg_kind_id(String strValue) {
    strMsg_kind_id = strValue;
  }

  public void setMsg_read(String strValue) {
    strMsg_read = strValue;
  }

  public void setMsg_subject(String strValue) {
    strMsg_subject = strValue;
  }

  /**
   * Changing the timezone here does not recompute the stored UTC publish or off-shelf values.
   */
  public void setMsg_timezone(String strMsg_timezone) {
    this.strMsg_timezone = strMsg_timezone;
  }

  public void setMsg_type_name(String strValue) {
    strMsg_type_name = strValue;
  }

  public void setNotify_dttm(String strNotify_dttm) {
    this.strNotify_dttm = strNotify_dttm;
  }

  /**
   * Stores the raw local text only; the UTC off-shelf value is derived from it inside the readers.
   */
  public void setOffshelf_dttm(String strValue) {
    strOffshelf_dttm = strValue;
  }


  public void setPlace(ItemPlace itemValue) {
    itemPlace = itemValue;
  }

  public void setPriority(String strPriority) {
    this.strPriority = strPriority;
  }

  /**
   * Stores the raw local text only; the UTC publish value is derived from it inside the readers.
   */
  public void setPublish_dttm(String strValue) {
    strPublish_dttm = strValue;
  }


  /**
   * Null becomes an empty string, the same as in setIsReturn.
   */
  public void setReadReturn(String strIsReturn) {
    this.strReadReturn = (strIsReturn == null) ? "" : strIsReturn;
  }

  public void setStart_dttm(String strValue) {
    strStart_dttm = strValue;
  }

  public void setSurvey(ItemSurvey itemValue) {
    itemSurvey = itemValue;
  }

  public void setSurvey_reply(String strValue) {
    strSurvey_reply = strValue;
  }

  public void setTarget_id(String target_id) {
    this.target_id = target_id;
  }

  public void setTitle(String strTitle) {
    this.strTitle = strTitle;
  }

  public void setType(String strVaue) {
    strType = strVaue;
  }

  /**
   * Sticky items come first, then dates in reverse natural string order. ComparisonChain compares
   * the dates only when both sticky flags match. For example, flags Y and N give true against
   * false; the reversed ordering ranks true first, so the result is negative. With both flags Y
   * and dates B against A, the reversed string order puts B first, which is newest first for
   * zero-padded year-first text. Both flags must be non-null, and Guava's natural ordering throws
   * NullPointerException on a null date.
   */
  @Override
  public int compareTo(ItemMsgCenterAll another) {
    // Natural Boolean order puts false before true, so reversing it ranks items whose flag
    // contains Y ahead.
    Ordering<Boolean> orderingFlag = Ordering.natural().reverse();
    // Reversed so a lexicographically larger date string sorts earlier.
    Ordering<String> orderingDate = Ordering.natural().reverse();
    // sticky messages first, then newest date first
    return ComparisonChain.start()
        .compare(this.getApp_flag_sticky_message().contains("Y"), another.getApp_flag_sticky_message().contains("Y"), orderingFlag)
        .compare(this.getDate(), another.getDate(), orderingDate)
        .result();
  }

}
