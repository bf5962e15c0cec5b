/*
 * Holds one form-data record: a form's identity and reply details, a workflow document's title,
 * creator, status, timestamps and node descriptions, three display flags and a group name. It
 * converts such records to and from org.json text. The writers call each getter and put the value
 * under a JsonKey constant's name, and the readers build a fresh instance and call each setter.
 * Both directions hand the nested list_infos and doc_node_descs lists to the static converters of
 * ItemFormDataListInfos and ItemDoc_node_descs. Readers replace absent or JSON-null keys with
 * defaults, so a fully parsed record holds no null strings, unlike a freshly constructed one.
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
 * Serializable, with a fixed serialVersionUID so that serialized instances stay readable while the
 * class keeps the same shape.
 */
public class ItemFormDataList implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Used only as the log tag when convStringToItem fails to parse.
     */
    private static final String TAG = ItemFormDataList.class.getSimpleName();

    /**
     * Each constant's name() is used verbatim as a JSON key, so its mixed underscore and camelCase
     * spelling is part of the text format. Renaming a constant changes the key and stops older
     * stored text from being read back into that field.
     */
    public enum JsonKey {
        form_id, form_name, reply_id, reply_user_id, reply_user_name, reply_dttm, list_infos, is_flowform, is_required_form,
        id, doc_title, creator, creation_time, doc_status, last_time, doc_node_descs, isSelected, isShowGroup, isShowData,
        groupKey, groupName
    }

    private String strForm_id;
    private String strForm_name;
    private String strReply_id;
    private String strReply_user_id;
    private String strReply_user_name;
    private String strReply_dttm;
    /**
     * Null on a new instance until setList_infos is called; the setter stores the caller's list
     * reference itself.
     */
    private List<ItemFormDataListInfos> lstList_infos;
    //*** 表单是否属于流程表单
    private String strIs_flowform;
    /**
     * Like strIs_flowform, this holds a flag as a string. A new instance leaves it null, while
     * both readers set it to "N" when the key is missing or null.
     */
    private String strIs_required_form;
    //*** 流程基本信息
    private String strId = "";
    private String strDoc_title = "";
    private String strCreator = "";
    private String strCreation_time = "";
    private String strDoc_status = "";
    private String strLast_time = "";
    private List<ItemDoc_node_descs> lstDoc_node_descs;
    /**
     * The three flags default to false here, and the readers also fall back to false when a key is
     * absent.
     */
    private boolean blnIsSelected;
    private boolean blnIsShowGroup;
    private boolean blnIsShowData;
    private String strGroupName;

    /**
     * Builds one JSONObject per record, with every JsonKey constant except groupKey as a key, and
     * returns them in list order.
     */
    public static JSONArray convListToJSONArray(List<ItemFormDataList> list) {
        JSONArray result = new JSONArray();
        // A null list gives an empty array, which convListToString renders as "[]".
        if (list != null) {
            // A JSONException ends the loop without logging. Records already added stay in the
            // result, and the failing record and everything after it are dropped.
            try {
                JSONObject objItem;
                for (int index = 0; index < list.size(); index++) {
                    objItem = new JSONObject();
                    // org.json's put removes the key when the value is null, so a null field is
                    // left out of the output and reads back as the reader's default.
                    objItem.put(JsonKey.form_id.name(), list.get(index).getForm_id());
                    objItem.put(JsonKey.form_name.name(), list.get(index).getForm_name());
                    objItem.put(JsonKey.reply_id.name(), list.get(index).getReply_id());
                    objItem.put(JsonKey.reply_user_id.name(), list.get(index).getReply_user_id());
                    objItem.put(JsonKey.reply_user_name.name(), list.get(index).getReply_user_name());
                    objItem.put(JsonKey.reply_dttm.name(), list.get(index).getReply_dttm());
                    // The nested list is embedded as the JSONArray built by ItemFormDataListInfos,
                    // not as a quoted string.
                    objItem.put(JsonKey.list_infos.name(), ItemFormDataListInfos.convListToJSONArray(list.get(index).getList_infos()));
                    objItem.put(JsonKey.is_flowform.name(), list.get(index).getIs_flowform());
                    objItem.put(JsonKey.is_required_form.name(), list.get(index).getIs_required_form());
                    objItem.put(JsonKey.id.name(), list.get(index).getId());
                    objItem.put(JsonKey.doc_title.name(), list.get(index).getDoc_title());
                    objItem.put(JsonKey.creator.name(), list.get(index).getCreator());
                    objItem.put(JsonKey.creation_time.name(), list.get(index).getCreation_time());
                    objItem.put(JsonKey.doc_status.name(), list.get(index).getDoc_status());
                    objItem.put(JsonKey.last_time.name(), list.get(index).getLast_time());
                    objItem.put(JsonKey.doc_node_descs.name(), ItemDoc_node_descs.convListToJSONArray(list.get(index).getDoc_node_descs()));
                    objItem.put(JsonKey.isSelected.name(), list.get(index).getIsSelected());
                    objItem.put(JsonKey.isShowGroup.name(), list.get(index).getIsShowGroup());
                    objItem.put(JsonKey.isShowData.name(), list.get(index).getIsShowData());
                    objItem.put(JsonKey.groupName.name(), list.get(index).getGroupName());
                    // The object joins the result only after all twenty puts succeed, so a record
                    // that fails partway is never half-written into the array.
                    result.put(objItem);
                }
            } catch (JSONException ignored) {

            }
        }
        return result;
    }

    /**
     * Delegates to convListToJSONArray, so a null list yields "[]" rather than null.
     */
    public static String convListToString(List<ItemFormDataList> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Never returns null. Empty, null or unparseable input all yield an empty ArrayList.
     */
    public static List<ItemFormDataList> convStringToList(String strValue) {
        List<ItemFormDataList> result = new ArrayList<>();
        // equalsIgnoreCase("") only tests for an empty string. Whitespace-only text goes on to the
        // parser, fails there, and ends as an empty list.
        if (strValue != null && !(strValue.equalsIgnoreCase(""))) {
            try {
                // Text that is not a JSON array throws here, and nothing is added.
                JSONArray arrContent = new JSONArray(strValue);
                JSONObject objItem;
                ItemFormDataList objInfo;
                for (int index = 0; index < arrContent.length(); index++) {
                    // An element that is not an object throws and ends the loop, keeping only the
                    // records parsed before it.
                    objItem = arrContent.getJSONObject(index);
                    objInfo = new ItemFormDataList();
                    // Each string field uses the same test: a missing key or an explicit JSON null
                    // gives "", otherwise getString reads the value.
                    objInfo.setForm_id(objItem.has(JsonKey.form_id.name()) && !objItem.isNull(JsonKey.form_id.name()) ? objItem.getString(JsonKey.form_id.name()) : "");
                    objInfo.setForm_name(objItem.has(JsonKey.form_name.name()) && !objItem.isNull(JsonKey.form_name.name()) ? objItem.getString(JsonKey.form_name.name()) : "");
                    objInfo.setReply_id(objItem.has(JsonKey.reply_id.name()) && !objItem.isNull(JsonKey.reply_id.name()) ? objItem.getString(JsonKey.reply_id.name()) : "");
                    objInfo.setReply_user_id(objItem.has(JsonKey.reply_user_id.name()) && !objItem.isNull(JsonKey.reply_user_id.name()) ? objItem.getString(JsonKey.reply_user_id.name()) : "");
                    objInfo.setReply_user_name(objItem.has(JsonKey.reply_user_name.name()) && !objItem.isNull(JsonKey.reply_user_name.name()) ? objItem.getString(JsonKey.reply_user_name.name()) : "");
                    objInfo.setReply_dttm(objItem.has(JsonKey.reply_dttm.name()) && !objItem.isNull(JsonKey.reply_dttm.name()) ? objItem.getString(JsonKey.reply_dttm.name()) : "");
                    // The nested value is read with getString and handed to
                    // ItemFormDataListInfos.convStringToList, or "" is passed when the key is
                    // absent or null.
                    objInfo.setList_infos(ItemFormDataListInfos.convStringToList(objItem.has(JsonKey.list_infos.name()) && !objItem.isNull(JsonKey.list_infos.name()) ? objItem.getString(JsonKey.list_infos.name()) : ""));
                    // The two flag strings default to "N", not "". For example, {"form_id":"7"}
                    // yields form_id "7", form_name "", is_flowform "N" and is_required_form "N".
                    objInfo.setIs_flowform(objItem.has(JsonKey.is_flowform.name()) && !objItem.isNull(JsonKey.is_flowform.name()) ? objItem.getString(JsonKey.is_flowform.name()) : "N");
                    objInfo.setIs_required_form(objItem.has(JsonKey.is_required_form.name()) && !objItem.isNull(JsonKey.is_required_form.name()) ? objItem.getString(JsonKey.is_required_form.name()) : "N");
                    objInfo.setId(objItem.has(JsonKey.id.name()) && !objItem.isNull(JsonKey.id.name()) ? objItem.getString(JsonKey.id.name()) : "");
                    objInfo.setDoc_title(objItem.has(JsonKey.doc_title.name()) && !objItem.isNull(JsonKey.doc_title.name()) ? objItem.getString(JsonKey.doc_title.name()) : "");
                    objInfo.setCreator(objItem.has(JsonKey.creator.name()) && !objItem.isNull(JsonKey.creator.name()) ? objItem.getString(JsonKey.creator.name()) : "");
                    objInfo.setCreation_time(objItem.has(JsonKey.creation_time.name()) && !objItem.isNull(JsonKey.creation_time.name()) ? objItem.getString(JsonKey.creation_time.name()) : "");
                    objInfo.setDoc_status(objItem.has(JsonKey.doc_status.name()) && !objItem.isNull(JsonKey.doc_status.name()) ? objItem.getString(JsonKey.doc_status.name()) : "");
                    objInfo.setLast_time(objItem.has(JsonKey.last_time.name()) && !objItem.isNull(JsonKey.last_time.name()) ? objItem.getString(JsonKey.last_time.name()) : "");
                    objInfo.setDoc_node_descs(ItemDoc_node_descs.convStringToList(objItem.has(JsonKey.doc_node_descs.name()) && !objItem.isNull(JsonKey.doc_node_descs.name()) ? objItem.getString(JsonKey.doc_node_descs.name()) : ""));
                    // getBoolean accepts a JSON boolean or the strings "true" and "false". Any
                    // other value throws, which drops this record and every record after it.
                    objInfo.setIsSelected(objItem.has(JsonKey.isSelected.name()) && !objItem.isNull(JsonKey.isSelected.name()) ? objItem.getBoolean(JsonKey.isSelected.name()) : false);
                    objInfo.setIsShowGroup(objItem.has(JsonKey.isShowGroup.name()) && !objItem.isNull(JsonKey.isShowGroup.name()) ? objItem.getBoolean(JsonKey.isShowGroup.name()) : false);
                    objInfo.setIsShowData(objItem.has(JsonKey.isShowData.name()) && !objItem.isNull(JsonKey.isShowData.name()) ? objItem.getBoolean(JsonKey.isShowData.name()) : false);
                    objInfo.setGroupName(objItem.has(JsonKey.groupName.name()) && !objItem.isNull(JsonKey.groupName.name()) ? objItem.getString(JsonKey.groupName.name()) : "");
                    // The record is added only after every setter has run, so partial records
                    // never reach the list.
                    result.add(objInfo);
                }
            } catch (JSONException ignored) {

            }
        }
        return result;
    }

    /**
     * A null item gives "{}". The key set and the value sources are the same as in
     * convListToJSONArray.
     */
    public static String convItemToString(ItemFormDataList item) {
        JSONObject result = new JSONObject();
        if (item != null) {
            // If a put throws, the keys already written stay in the object, and that partial
            // object is still returned as text.
            try {
                result.put(JsonKey.form_id.name(), item.getForm_id());
                result.put(JsonKey.form_name.name(), item.getForm_name());
                result.put(JsonKey.reply_id.name(), item.getReply_id());
                result.put(JsonKey.reply_user_id.name(), item.getReply_user_id());
                result.put(JsonKey.reply_user_name.name(), item.getReply_user_name());
                result.put(JsonKey.reply_dttm.name(), item.getReply_dttm());
                result.put(JsonKey.list_infos.name(), ItemFormDataListInfos.convListToJSONArray(item.getList_infos()));
                result.put(JsonKey.is_flowform.name(), item.getIs_flowform());
                result.put(JsonKey.is_required_form.name(), item.getIs_required_form());
                result.put(JsonKey.id.name(), item.getId());
                result.put(JsonKey.doc_title.name(), item.getDoc_title());
                result.put(JsonKey.creator.name(), item.getCreator());
                result.put(JsonKey.creation_time.name(), item.getCreation_time());
                result.put(JsonKey.doc_status.name(), item.getDoc_status());
                result.put(JsonKey.last_time.name(), item.getLast_time());
                result.put(JsonKey.doc_node_descs.name(), ItemDoc_node_descs.convListToJSONArray(item.getDoc_node_descs()));
                result.put(JsonKey.isSelected.name(), item.getIsSelected());
                result.put(JsonKey.isShowGroup.name(), item.getIsShowGroup());
                result.put(JsonKey.isShowData.name(), item.getIsShowData());
                result.put(JsonKey.groupName.name(), item.getGroupName());
            } catch (JSONException ignored) {

            }
        }
        return result.toString();
    }

    /**
     * Returns null for null or empty input, and for text that is not a JSON object.
     */
    public static ItemFormDataList convStringToItem(String strValue) {
        ItemFormDataList result = null;
        if (strValue != null && !strValue.equalsIgnoreCase("")) {
            try {
                JSONObject objItem = new JSONObject(strValue);
                // result is assigned before the setters run, so a later throw returns a partly
                // filled object instead of null. For example, {"isSelected":"maybe"} fails at
                // getBoolean after the fields through doc_node_descs are set; the flags keep false
                // and groupName stays null.
                result = new ItemFormDataList();
                result.setForm_id(objItem.has(JsonKey.form_id.name()) && !objItem.isNull(JsonKey.form_id.name()) ? objItem.getString(JsonKey.form_id.name()) : "");
                result.setForm_name(objItem.has(JsonKey.form_name.name()) && !objItem.isNull(JsonKey.form_name.name()) ? objItem.getString(JsonKey.form_name.name()) : "");
                result.setReply_id(objItem.has(JsonKey.reply_id.name()) && !objItem.isNull(JsonKey.reply_id.name()) ? objItem.getString(JsonKey.reply_id.name()) : "");
                result.setReply_user_id(objItem.has(JsonKey.reply_user_id.name()) && !objItem.isNull(JsonKey.reply_user_id.name()) ? objItem.getString(JsonKey.reply_user_id.name()) : "");
                result.setReply_user_name(objItem.has(JsonKey.reply_user_name.name()) && !objItem.isNull(JsonKey.reply_user_name.name()) ? objItem.getString(JsonKey.reply_user_name.name()) : "");
                result.setReply_dttm(objItem.has(JsonKey.reply_dttm.name()) && !objItem.isNull(JsonKey.reply_dttm.name()) ? objItem.getString(JsonKey.reply_dttm.name()) : "");
                result.setList_infos(ItemFormDataListInfos.convStringToList(objItem.has(JsonKey.list_infos.name()) && !objItem.isNull(JsonKey.list_infos.name()) ? objItem.getString(JsonKey.list_infos.name()) : ""));
                result.setIs_flowform(objItem.has(JsonKey.is_flowform.name()) && !objItem.isNull(JsonKey.is_flowform.name()) ? objItem.getString(JsonKey.is_flowform.name()) : "N");
                result.setIs_required_form(objItem.has(JsonKey.is_required_form.name()) && !objItem.isNull(JsonKey.is_required_form.name()) ? objItem.getString(JsonKey.is_required_form.name()) : "N");
                result.setId(objItem.has(JsonKey.id.name()) && !objItem.isNull(JsonKey.id.name()) ? objItem.getString(JsonKey.id.name()) : "");
                result.setDoc_title(objItem.has(JsonKey.doc_title.name()) && !objItem.isNull(JsonKey.doc_title.name()) ? objItem.getString(JsonKey.doc_title.name()) : "");
                result.setCreator(objItem.has(JsonKey.creator.name()) && !objItem.isNull(JsonKey.creator.name()) ? objItem.getString(JsonKey.creator.name()) : "");
                result.setCreation_time(objItem.has(JsonKey.creation_time.name()) && !objItem.isNull(JsonKey.creation_time.name()) ? objItem.getString(JsonKey.creation_time.name()) : "");
                result.setDoc_status(objItem.has(JsonKey.doc_status.name()) && !objItem.isNull(JsonKey.doc_status.name()) ? objItem.getString(JsonKey.doc_status.name()) : "");
                result.setLast_time(objItem.has(JsonKey.last_time.name()) && !objItem.isNull(JsonKey.last_time.name()) ? objItem.getString(JsonKey.last_time.name()) : "");
                result.setDoc_node_descs(ItemDoc_node_descs.convStringToList(objItem.has(JsonKey.doc_node_descs.name()) && !objItem.isNull(JsonKey.doc_node_descs.name()) ? objItem.getString(JsonKey.doc_node_descs.name()) : ""));
                result.setIsSelected(objItem.has(JsonKey.isSelected.name()) && !objItem.isNull(JsonKey.isSelected.name()) ? objItem.getBoolean(JsonKey.isSelected.name()) : false);
                result.setIsShowGroup(objItem.has(JsonKey.isShowGroup.name()) && !objItem.isNull(JsonKey.isShowGroup.name()) ? objItem.getBoolean(JsonKey.isShowGroup.name()) : false);
                result.setIsShowData(objItem.has(JsonKey.isShowData.name()) && !objItem.isNull(JsonKey.isShowData.name()) ? objItem.getBoolean(JsonKey.isShowData.name()) : false);
                result.setGroupName(objItem.has(JsonKey.groupName.name()) && !objItem.isNull(JsonKey.groupName.name()) ? objItem.getString(JsonKey.groupName.name()) : "");
            } catch (JSONException ex) {
                // Unlike the other three converters, this one logs the parse failure, at verbose
                // level and with the exception message.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
            }
        }
        return result;
    }

    public String getCreation_time() {
        return strCreation_time;
    }

    public String getCreator() {
        return strCreator;
    }

    /**
     * Returns the stored list reference, which is null until a setter or reader assigns one.
     */
    public List<ItemDoc_node_descs> getDoc_node_descs() {
        return lstDoc_node_descs;
    }

    public String getDoc_status() {
        return strDoc_status;
    }

    public String getDoc_title() {
        return strDoc_title;
    }

    public String getForm_id() {
        return strForm_id;
    }

    public String getForm_name() {
        return strForm_name;
    }

    /**
     * Null on a new instance, and "" after parsing text without a groupName key.
     */
    public String getGroupName() {
        return strGroupName;
    }

    public String getId() {
        return strId;
    }

    /**
     * Uses a get prefix rather than is, matching the isSelected key that the converters write.
     */
    public boolean getIsSelected() {
        return blnIsSelected;
    }

    public boolean getIsShowData() {
        return blnIsShowData;
    }

    public boolean getIsShowGroup() {
        return blnIsShowGroup;
    }

    /**
     * The flag is a string, not a boolean. It is null on a new instance and "N" or the stored
     * value after parsing.
     */
    public String getIs_flowform() {
        return strIs_flowform;
    }

    public String getIs_required_form() {
        return strIs_required_form;
    }

    public String getLast_time() {
        return strLast_time;
    }

    /**
     * Callers that change the returned list change this record's contents, because no copy is
     * made.
     */
    public List<ItemFormDataListInfos> getList_infos() {
        return lstList_infos;
    }

    public String getReply_dttm() {
        return strReply_dttm;
    }

    public String getReply_id() {
        return strReply_id;
    }

    public String getReply_user_id() {
        return strReply_user_id;
    }

    public String getReply_user_name() {
        return strReply_user_name;
    }

    public void setCreation_time(String creation_time) {
        strCreation_time = creation_time;
    }

    public void setCreator(String creator) {
        strCreator = creator;
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show through this
     * record.
     */
    public void setDoc_node_descs(List<ItemDoc_node_descs> doc_node_descs) {
        lstDoc_node_descs = doc_node_descs;
    }

    public void setDoc_status(String doc_status) {
        strDoc_status = doc_status;
    }

    public void setDoc_title(String doc_title) {
        strDoc_title = doc_title;
    }

    public void setForm_id(String form_id) {
        strForm_id = form_id;
    }

    public void setForm_name(String form_name) {
        strForm_name = form_name;
    }

    public void setGroupName(String groupName) {
        strGroupName = groupName;
    }

    /**
     * Accepts null, which overwrites the "" default. The writers then leave the id key out.
     */
    public void setId(String id) {
        strId = id;
    }

    public void setIsSelected(boolean isSelected) {
        blnIsSelected = isSelected;
    }

    public void setIsShowData(boolean isShowData) {
        blnIsShowData = isShowData;
    }

    public void setIsShowGroup(boolean isShowGroup) {
        blnIsShowGroup = isShowGroup;
    }

    /**
     * Any string is accepted unchecked. The readers only supply "N" when the key is absent or
     * null; they do not restrict the value to "N".
     */
    public void setIs_flowform(String is_flowform) {
        strIs_flowform = is_flowform;
    }

    public void setIs_required_form(String is_required_form) {
        strIs_required_form = is_required_form;
    }

    public void setLast_time(String last_time) {
        strLast_time = last_time;
    }

    /**
     * Stores the reference as given; a null list is passed on to
     * ItemFormDataListInfos.convListToJSONArray when the record is written.
     */
    public void setList_infos(List<ItemFormDataListInfos> list_infos) {
        lstList_infos = list_infos;
    }

    public void setReply_dttm(String reply_dttm) {
        strReply_dttm = reply_dttm;
    }

    public void setReply_id(String reply_id) {
        strReply_id = reply_id;
    }

    public void setReply_user_id(String reply_user_id) {
        strReply_user_id = reply_user_id;
    }

    /**
     * Like every setter here, this assigns without validation or copying, and a null value leaves
     * the key out of the written JSON.
     */
    public void setReply_user_name(String reply_user_name) {
        strReply_user_name = reply_user_name;
    }
}
