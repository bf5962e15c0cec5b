/*
 * Holds one reply record (reply, form, document and node-description fields) plus selection,
 * grouping and display flags, and converts such records to and from org.json text. Writing walks
 * the getters into a JSONObject per record and delegates the two nested lists to
 * ItemDoc_node_descs and ItemFormDataListInfos. Reading goes the other way through the setters and
 * substitutes a default for every key that is missing or JSON null. Every key string comes from
 * the JsonKey enum, so writer and reader stay matched only while both use the same constants.
 * Parse and build errors are caught inside each converter rather than thrown, so callers get a
 * partial or empty result instead of an exception.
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
 * Mutable bean with no validation in its setters; any field may be set to null, and the converters
 * below treat null and missing values as described at each method.
 */
public class ItemReplyFormData implements Serializable {

    /**
     * Tag passed to TraceUtility; only convStringToItem logs, the other converters swallow their
     * errors silently.
     */
    private static final String TAG = ItemReplyFormData.class.getSimpleName();

    /**
     * Each constant's name() is used verbatim as the JSON key, so renaming a constant changes the
     * wire format and makes previously written text read back with default values for that field.
     */
    public enum JsonKey {
        reply_id
        , reply_code
        , form_id
        , form_name
        , reply_user_id
        , reply_user_name
        , reply_dttm
        , show_data
        , is_flowform
        , is_required_form
        , id
        , doc_title
        , creator
        , creation_time
        , doc_status
        , last_time
        , doc_node_descs
        , list_infos
        , isSelected
        , isShowGroup
        , isShowData
        , groupName
        , groupCount
    }

    /**
     * Fixed version id, so Java serialization of an instance also serializes both lists; their
     * elements must themselves be serializable for that to succeed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These string fields start as null, unlike strId through strLast_time, so a freshly
     * constructed object writes no key for them until a setter or a reader fills them.
     */
    private String strReply_id;
    private String strReply_code;
    private String strForm_id;
    private String strForm_name;
    private String strReply_user_id;
    private String strReply_user_name;
    private String strReply_dttm;
    private String strIs_flowform;
    private String strIs_required_form;
    /**
     * Initialised to the empty string, so a new object writes these keys as "" rather than
     * omitting them.
     */
    private String strId = "";
    private String strDoc_title = "";
    private String strCreator = "";
    private String strCreation_time = "";
    private String strDoc_status = "";
    private String strLast_time = "";
    /**
     * Both lists start null and are stored and returned by reference; a caller mutating the
     * returned list changes this object.
     */
    private List<ItemDoc_node_descs> lstDoc_node_descs;
    private List<ItemFormDataListInfos> lstList_infos;

    /**
     * Plain flags and counters defaulting to false, null and 0; they are written to and read from
     * JSON like the data fields.
     */
    private boolean blnIsSelected;
    private boolean blnIsShowGroup;
    private boolean blnIsShowData;
    private String strGroupName;
    private int intGroupCount;


    public ItemReplyFormData() {
        super();
    }

    public String getCreation_time() {
        return strCreation_time;
    }

    public String getCreator() {
        return strCreator;
    }

    /**
     * Returns the stored reference itself, which is null until setDoc_node_descs is called.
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

    public int getGroupCount() {
        return intGroupCount;
    }

    public String getGroupName() {
        return strGroupName;
    }

    public String getId() {
        return strId;
    }

    /**
     * Bean-style accessor with a get prefix on a boolean; the JSON converters call it by this
     * name.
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
     * Returns the stored reference itself, which is null until setList_infos is called.
     */
    public List<ItemFormDataListInfos> getList_infos() {
        return lstList_infos;
    }

    public String getReply_code() {
        return strReply_code;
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

    public void setCreation_time(String strCreation_time) {
        this.strCreation_time = strCreation_time;
    }

    public void setCreator(String strCreator) {
        this.strCreator = strCreator;
    }

    public void setDoc_node_descs(List<ItemDoc_node_descs> lstDoc_node_descs) {
        this.lstDoc_node_descs = lstDoc_node_descs;
    }

    public void setDoc_status(String strDoc_status) {
        this.strDoc_status = strDoc_status;
    }

    public void setDoc_title(String strDoc_title) {
        this.strDoc_title = strDoc_title;
    }

    public void setForm_id(String strForm_id) {
        this.strForm_id = strForm_id;
    }

    public void setForm_name(String strForm_name) {
        this.strForm_name = strForm_name;
    }

    public void setGroupCount(int intGroupCount) {
        this.intGroupCount = intGroupCount;
    }

    public void setGroupName(String strGroupName) {
        this.strGroupName = strGroupName;
    }

    public void setId(String strId) {
        this.strId = strId;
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

    public void setIs_flowform(String strIs_flowform) {
        this.strIs_flowform = strIs_flowform;
    }

    public void setIs_required_form(String strIs_required_form) {
        this.strIs_required_form = strIs_required_form;
    }

    public void setLast_time(String strLast_time) {
        this.strLast_time = strLast_time;
    }

    public void setList_infos(List<ItemFormDataListInfos> lstList_infos) {
        this.lstList_infos = lstList_infos;
    }

    public void setReply_code(String strReply_code) {
        this.strReply_code = strReply_code;
    }

    public void setReply_dttm(String strReply_dttm) {
        this.strReply_dttm = strReply_dttm;
    }

    public void setReply_id(String strReply_id) {
        this.strReply_id = strReply_id;
    }

    public void setReply_user_id(String strReply_user_id) {
        this.strReply_user_id = strReply_user_id;
    }

    public void setReply_user_name(String strReply_user_name) {
        this.strReply_user_name = strReply_user_name;
    }

    //region ::: Json Convert
    //Java  to Json
    public static JSONArray convListToJSONArray(List<ItemReplyFormData> lstData) {
        // A null input list yields an empty array, not null, so convListToString always produces
        // at least "[]".
        JSONArray jsonReturn = new JSONArray();
        if (lstData != null) {
            // The try surrounds the whole loop, so a JSONException stops the conversion and the
            // items already added stay in the returned array.
            try {
                // Elements must be non-null; a null element throws NullPointerException, which
                // this catch does not handle.
                for (int i = 0; i < lstData.size(); i++) {
                    JSONObject item = new JSONObject();
                    // org.json drops a key whose value is null, so a field never set (for example
                    // reply_id on a new object) is left out of the output and reads back as ""
                    // through convStringToList.
                    item.put(JsonKey.reply_id.name(), lstData.get(i).getReply_id());
                    item.put(JsonKey.reply_code.name(), lstData.get(i).getReply_code());
                    item.put(JsonKey.form_id.name(), lstData.get(i).getForm_id());
                    item.put(JsonKey.form_name.name(), lstData.get(i).getForm_name());
                    item.put(JsonKey.reply_user_id.name(), lstData.get(i).getReply_user_id());
                    item.put(JsonKey.reply_user_name.name(), lstData.get(i).getReply_user_name());
                    item.put(JsonKey.reply_dttm.name(), lstData.get(i).getReply_dttm());
                    item.put(JsonKey.is_flowform.name(), lstData.get(i).getIs_flowform());
                    item.put(JsonKey.is_required_form.name(), lstData.get(i).getIs_required_form());
                    item.put(JsonKey.id.name(), lstData.get(i).getId());
                    item.put(JsonKey.doc_title.name(), lstData.get(i).getDoc_title());
                    item.put(JsonKey.creator.name(), lstData.get(i).getCreator());
                    item.put(JsonKey.creation_time.name(), lstData.get(i).getCreation_time());
                    item.put(JsonKey.doc_status.name(), lstData.get(i).getDoc_status());
                    item.put(JsonKey.last_time.name(), lstData.get(i).getLast_time());
                    // The nested list becomes a nested JSON array via the element class's own
                    // converter, keeping the element format owned by that class.
                    item.put(JsonKey.doc_node_descs.name(), ItemDoc_node_descs.convListToJSONArray(lstData.get(i).getDoc_node_descs()));
                    item.put(JsonKey.list_infos.name(), ItemFormDataListInfos.convListToJSONArray(lstData.get(i).getList_infos()));
                    // Booleans and the int count are written as JSON booleans and numbers,
                    // matching the getBoolean and getInt calls used when reading.
                    item.put(JsonKey.isSelected.name(), lstData.get(i).getIsSelected());
                    item.put(JsonKey.isShowGroup.name(), lstData.get(i).getIsShowGroup());
                    item.put(JsonKey.isShowData.name(), lstData.get(i).getIsShowData());
                    item.put(JsonKey.groupName.name(), lstData.get(i).getGroupName());
                    item.put(JsonKey.groupCount.name(), lstData.get(i).getGroupCount());

                    // Items are appended in list order, so index i of the array is element i of
                    // the input.
                    jsonReturn.put(item);
                }

            } catch (JSONException e) {
                //Do Nothing
            }
        }

        return jsonReturn;
    }

    //java to json
    public static String convItemToString(ItemReplyFormData data) {
        // Created before the null check, so a null argument returns "{}" rather than null.
        JSONObject item = new JSONObject();
        if (data != null) {
            // Same key set and order as convListToJSONArray; a field added to one writer must be
            // added to the other and to both readers to round-trip.
            try {
                item.put(JsonKey.reply_id.name(), data.getReply_id());
                item.put(JsonKey.reply_code.name(), data.getReply_code());
                item.put(JsonKey.form_id.name(), data.getForm_id());
                item.put(JsonKey.form_name.name(), data.getForm_name());
                item.put(JsonKey.reply_user_id.name(), data.getReply_user_id());
                item.put(JsonKey.reply_user_name.name(), data.getReply_user_name());
                item.put(JsonKey.reply_dttm.name(), data.getReply_dttm());
                item.put(JsonKey.is_flowform.name(), data.getIs_flowform());
                item.put(JsonKey.is_required_form.name(), data.getIs_required_form());
                item.put(JsonKey.id.name(), data.getId());
                item.put(JsonKey.doc_title.name(), data.getDoc_title());
                item.put(JsonKey.creator.name(), data.getCreator());
                item.put(JsonKey.creation_time.name(), data.getCreation_time());
                item.put(JsonKey.doc_status.name(), data.getDoc_status());
                item.put(JsonKey.last_time.name(), data.getLast_time());
                item.put(JsonKey.doc_node_descs.name(), ItemDoc_node_descs.convListToJSONArray(data.getDoc_node_descs()));
                item.put(JsonKey.list_infos.name(), ItemFormDataListInfos.convListToJSONArray(data.getList_infos()));
                item.put(JsonKey.isSelected.name(), data.getIsSelected());
                item.put(JsonKey.isShowGroup.name(), data.getIsShowGroup());
                item.put(JsonKey.isShowData.name(), data.getIsShowData());
                item.put(JsonKey.groupName.name(), data.getGroupName());
                item.put(JsonKey.groupCount.name(), data.getGroupCount());
            } catch (JSONException e) {
                //Do Nothing
            }
        }

        // Serialises the single object; for a list use convListToString, whose output
        // convStringToList expects.
        return item.toString();
    }

    // JSON To Java
    public static List<ItemReplyFormData> convStringToList(String strJson) {
        // Always returns a list, never null; empty on null, empty or unparseable input.
        List<ItemReplyFormData> lstReturn = new ArrayList<>();
        // The case-insensitive compare with "" is just an empty-string check; whitespace-only text
        // passes and then fails to parse, giving an empty list.
        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            try {
                // The text must be a JSON array; a single object string throws here and the method
                // returns an empty list.
                JSONArray jsonArray = new JSONArray(strJson);
                ItemReplyFormData dataList = null;
                JSONObject jsonObject = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element must be an object; a non-object element throws and ends
                    // the loop, so the list holds only the records before it.
                    jsonObject = jsonArray.getJSONObject(i);

                    dataList = new ItemReplyFormData();
                    // Pattern used for every key: a value is read only when the key exists and is
                    // not JSON null, otherwise a default is stored, "" for text fields.
                    dataList.setReply_id(jsonObject.has(JsonKey.reply_id.name()) && !jsonObject.isNull(JsonKey.reply_id.name()) ? jsonObject.getString(JsonKey.reply_id.name()) : "");
                    dataList.setReply_code(jsonObject.has(JsonKey.reply_code.name()) && !jsonObject.isNull(JsonKey.reply_code.name()) ? jsonObject.getString(JsonKey.reply_code.name()) : "");
                    dataList.setForm_id(jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name()) ? jsonObject.getString(JsonKey.form_id.name()) : "");
                    dataList.setForm_name(jsonObject.has(JsonKey.form_name.name()) && !jsonObject.isNull(JsonKey.form_name.name()) ? jsonObject.getString(JsonKey.form_name.name()) : "");
                    dataList.setReply_user_id(jsonObject.has(JsonKey.reply_user_id.name()) && !jsonObject.isNull(JsonKey.reply_user_id.name()) ? jsonObject.getString(JsonKey.reply_user_id.name()) : "");
                    dataList.setReply_user_name(jsonObject.has(JsonKey.reply_user_name.name()) && !jsonObject.isNull(JsonKey.reply_user_name.name()) ? jsonObject.getString(JsonKey.reply_user_name.name()) : "");
                    dataList.setReply_dttm(jsonObject.has(JsonKey.reply_dttm.name()) && !jsonObject.isNull(JsonKey.reply_dttm.name()) ? jsonObject.getString(JsonKey.reply_dttm.name()) : "");
                    // These two flags default to "N" instead of "", so a record written with
                    // is_flowform null (key dropped) reads back as "N".
                    dataList.setIs_flowform(jsonObject.has(JsonKey.is_flowform.name()) && !jsonObject.isNull(JsonKey.is_flowform.name()) ? jsonObject.getString(JsonKey.is_flowform.name()) : "N");
                    dataList.setIs_required_form(jsonObject.has(JsonKey.is_required_form.name()) && !jsonObject.isNull(JsonKey.is_required_form.name()) ? jsonObject.getString(JsonKey.is_required_form.name()) : "N");
                    dataList.setId(jsonObject.has(JsonKey.id.name()) && !jsonObject.isNull(JsonKey.id.name()) ? jsonObject.getString(JsonKey.id.name()) : "");
                    dataList.setDoc_title(jsonObject.has(JsonKey.doc_title.name()) && !jsonObject.isNull(JsonKey.doc_title.name()) ? jsonObject.getString(JsonKey.doc_title.name()) : "");
                    dataList.setCreator(jsonObject.has(JsonKey.creator.name()) && !jsonObject.isNull(JsonKey.creator.name()) ? jsonObject.getString(JsonKey.creator.name()) : "");
                    dataList.setCreation_time(jsonObject.has(JsonKey.creation_time.name()) && !jsonObject.isNull(JsonKey.creation_time.name()) ? jsonObject.getString(JsonKey.creation_time.name()) : "");
                    dataList.setDoc_status(jsonObject.has(JsonKey.doc_status.name()) && !jsonObject.isNull(JsonKey.doc_status.name()) ? jsonObject.getString(JsonKey.doc_status.name()) : "");
                    dataList.setLast_time(jsonObject.has(JsonKey.last_time.name()) && !jsonObject.isNull(JsonKey.last_time.name()) ? jsonObject.getString(JsonKey.last_time.name()) : "");
                    // The nested array is handed on as text to the element class's parser, or ""
                    // when the key is missing or null.
                    dataList.setDoc_node_descs(ItemDoc_node_descs.convStringToList(jsonObject.has(JsonKey.doc_node_descs.name()) && !jsonObject.isNull(JsonKey.doc_node_descs.name()) ? jsonObject.getString(JsonKey.doc_node_descs.name()) : ""));
                    dataList.setList_infos(ItemFormDataListInfos.convStringToList(jsonObject.has(JsonKey.list_infos.name()) && !jsonObject.isNull(JsonKey.list_infos.name()) ? jsonObject.getString(JsonKey.list_infos.name()) : ""));
                    // getBoolean throws for a value that is not a boolean or boolean-like string,
                    // which aborts the rest of the array just like a parse error.
                    dataList.setIsSelected(jsonObject.has(JsonKey.isSelected.name()) && !jsonObject.isNull(JsonKey.isSelected.name()) ? jsonObject.getBoolean(JsonKey.isSelected.name()) : false);
                    dataList.setIsShowGroup(jsonObject.has(JsonKey.isShowGroup.name()) && !jsonObject.isNull(JsonKey.isShowGroup.name()) ? jsonObject.getBoolean(JsonKey.isShowGroup.name()) : false);
                    dataList.setIsShowData(jsonObject.has(JsonKey.isShowData.name()) && !jsonObject.isNull(JsonKey.isShowData.name()) ? jsonObject.getBoolean(JsonKey.isShowData.name()) : false);
                    dataList.setGroupName(jsonObject.has(JsonKey.groupName.name()) && !jsonObject.isNull(JsonKey.groupName.name()) ? jsonObject.getString(JsonKey.groupName.name()) : "");
                    // A missing or null count becomes 0; a non-numeric value throws and ends
                    // parsing as above.
                    dataList.setGroupCount(jsonObject.has(JsonKey.groupCount.name()) && !jsonObject.isNull(JsonKey.groupCount.name()) ? jsonObject.getInt(JsonKey.groupCount.name()) : 0);

                    // The record is added only after all fields are set, so a record whose parsing
                    // threw is never in the result.
                    lstReturn.add(dataList);

                }
            } catch (JSONException e) {
                //Do Nothing
            }
        }
        return lstReturn;
    }

    // JSON To Java
    public static ItemReplyFormData convStringToItem(String strJson) {
        // Stays null for null or empty input or when the text is not a JSON object.
        ItemReplyFormData dataReturn = null;
        if (strJson != null && !strJson.equalsIgnoreCase("")) {
            try {
                // Parses a single JSON object, the format produced by convItemToString.
                JSONObject jsonObject = new JSONObject(strJson);
                // The instance is created before any field is read, so if a later getter throws,
                // the caller still receives this partly filled object rather than null.
                dataReturn = new ItemReplyFormData();
                dataReturn.setReply_id(jsonObject.has(JsonKey.reply_id.name()) && !jsonObject.isNull(JsonKey.reply_id.name()) ? jsonObject.getString(JsonKey.reply_id.name()) : "");
                dataReturn.setReply_code(jsonObject.has(JsonKey.reply_code.name()) && !jsonObject.isNull(JsonKey.reply_code.name()) ? jsonObject.getString(JsonKey.reply_code.name()) : "");
                dataReturn.setForm_id(jsonObject.has(JsonKey.form_id.name()) && !jsonObject.isNull(JsonKey.form_id.name()) ? jsonObject.getString(JsonKey.form_id.name()) : "");
                dataReturn.setForm_name(jsonObject.has(JsonKey.form_name.name()) && !jsonObject.isNull(JsonKey.form_name.name()) ? jsonObject.getString(JsonKey.form_name.name()) : "");
                dataReturn.setReply_user_id(jsonObject.has(JsonKey.reply_user_id.name()) && !jsonObject.isNull(JsonKey.reply_user_id.name()) ? jsonObject.getString(JsonKey.reply_user_id.name()) : "");
                dataReturn.setReply_user_name(jsonObject.has(JsonKey.reply_user_name.name()) && !jsonObject.isNull(JsonKey.reply_user_name.name()) ? jsonObject.getString(JsonKey.reply_user_name.name()) : "");
                dataReturn.setReply_dttm(jsonObject.has(JsonKey.reply_dttm.name()) && !jsonObject.isNull(JsonKey.reply_dttm.name()) ? jsonObject.getString(JsonKey.reply_dttm.name()) : "");
                // Same defaults as convStringToList, but list_infos is read before the flag fields
                // here; order matters only for which fields are already set when an exception
                // stops parsing.
                dataReturn.setList_infos(ItemFormDataListInfos.convStringToList(jsonObject.has(JsonKey.list_infos.name()) && !jsonObject.isNull(JsonKey.list_infos.name()) ? jsonObject.getString(JsonKey.list_infos.name()) : ""));
                dataReturn.setIs_flowform(jsonObject.has(JsonKey.is_flowform.name()) && !jsonObject.isNull(JsonKey.is_flowform.name()) ? jsonObject.getString(JsonKey.is_flowform.name()) : "N");
                dataReturn.setIs_required_form(jsonObject.has(JsonKey.is_required_form.name()) && !jsonObject.isNull(JsonKey.is_required_form.name()) ? jsonObject.getString(JsonKey.is_required_form.name()) : "N");
                dataReturn.setId(jsonObject.has(JsonKey.id.name()) && !jsonObject.isNull(JsonKey.id.name()) ? jsonObject.getString(JsonKey.id.name()) : "");
                dataReturn.setDoc_title(jsonObject.has(JsonKey.doc_title.name()) && !jsonObject.isNull(JsonKey.doc_title.name()) ? jsonObject.getString(JsonKey.doc_title.name()) : "");
                dataReturn.setCreator(jsonObject.has(JsonKey.creator.name()) && !jsonObject.isNull(JsonKey.creator.name()) ? jsonObject.getString(JsonKey.creator.name()) : "");
                dataReturn.setCreation_time(jsonObject.has(JsonKey.creation_time.name()) && !jsonObject.isNull(JsonKey.creation_time.name()) ? jsonObject.getString(JsonKey.creation_time.name()) : "");
                dataReturn.setDoc_status(jsonObject.has(JsonKey.doc_status.name()) && !jsonObject.isNull(JsonKey.doc_status.name()) ? jsonObject.getString(JsonKey.doc_status.name()) : "");
                dataReturn.setLast_time(jsonObject.has(JsonKey.last_time.name()) && !jsonObject.isNull(JsonKey.last_time.name()) ? jsonObject.getString(JsonKey.last_time.name()) : "");
                dataReturn.setDoc_node_descs(ItemDoc_node_descs.convStringToList(jsonObject.has(JsonKey.doc_node_descs.name()) && !jsonObject.isNull(JsonKey.doc_node_descs.name()) ? jsonObject.getString(JsonKey.doc_node_descs.name()) : ""));
                dataReturn.setIsSelected(jsonObject.has(JsonKey.isSelected.name()) && !jsonObject.isNull(JsonKey.isSelected.name()) ? jsonObject.getBoolean(JsonKey.isSelected.name()) : false);
                dataReturn.setIsShowGroup(jsonObject.has(JsonKey.isShowGroup.name()) && !jsonObject.isNull(JsonKey.isShowGroup.name()) ? jsonObject.getBoolean(JsonKey.isShowGroup.name()) : false);
                dataReturn.setIsShowData(jsonObject.has(JsonKey.isShowData.name()) && !jsonObject.isNull(JsonKey.isShowData.name()) ? jsonObject.getBoolean(JsonKey.isShowData.name()) : false);
                dataReturn.setGroupName(jsonObject.has(JsonKey.groupName.name()) && !jsonObject.isNull(JsonKey.groupName.name()) ? jsonObject.getString(JsonKey.groupName.name()) : "");
                dataReturn.setGroupCount(jsonObject.has(JsonKey.groupCount.name()) && !jsonObject.isNull(JsonKey.groupCount.name()) ? jsonObject.getInt(JsonKey.groupCount.name()) : 0);

            } catch (JSONException e) {
                // Unlike the other converters, a failure here is logged at verbose level before
                // returning whatever was built.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }

        }

        // Callers must check for null, since empty input and unparseable text both give null here.
        return dataReturn;
    }

    /**
     * Serialises the array built by convListToJSONArray; a null list gives "[]", which
     * convStringToList reads back as an empty list.
     */
    public static String convListToString(List<ItemReplyFormData> lstData) {
        return convListToJSONArray(lstData).toString();
    }
    //endregion ::: Json Convert
}
