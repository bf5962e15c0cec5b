/*
 * Converts form records between Java objects and JSON text using org.json, and holds one record's
 * fields through plain getters and setters. Output goes through convItemToString or
 * convListToJSONArray and convListToString, which put each field under the name of a JsonKey
 * constant. The three nested lists are first turned into JSON text by their own item classes and
 * stored as string values. Input goes through convStringToItem or convStringToList, which read a
 * key only when it is present and not JSON null, and otherwise fall back to a fixed default. The
 * writers and readers must use the same keys for a record to survive a round trip.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One form record that can be stored two ways: through Java serialization, and as JSON through the
 * static converters. Shared code also reaches its form and reply identifiers through
 * IAttachFormInfo.
 */
public class ItemFormData implements Serializable, IAttachFormInfo {

    /**
     * Key names for the JSON form; each constant's name() is used as written, so renaming a
     * constant changes the JSON that is written and read.
     */
    public enum JsonKey {
        form_sn,
        form_id,
        required,
        default_value,
        app_value,
        app_isFinish,
        app_status,
        form_type,
        reply_id,
        reply_user_id,
        reply_user_name,
        reply_dttm,
        job_sn,
        bpm_flow_id,
        app_isSendFail,
        reply_code,
        assign_data,
        calc_info,
        relation_custcode,
        form_modify_dttm,
        trace_sn,
        isSelected,
        isShowGroup,
        isShowData,
        groupKey,
        groupName,
        userDefList,
    }


    /**
     * Log tag passed to TraceUtility when convStringToItem fails to parse.
     */
    private static final String TAG = ItemFormData.class.getSimpleName();

    /**
     * Java serialization version; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The nested lists are held here as objects but travel as JSON text. Each setter keeps the
     * caller's list reference rather than a copy, so later changes to that list show through.
     */
    private List<ItemAssign_data> lstAssign_data;
    private List<ItemJobFormDefaultValue> lstDefault_value;
    private List<ItemJobFormValue> lstApp_value;
    private String strForm_sn;
    private String strForm_id;
    private String strRequired;
    private String strIsFinish;
    private String strApp_status;
    private String strForm_type;
    private String strReply_id;
    private String strReply_user_id;
    private String strReply_user_name;
    private String strReply_dttm;
    private String strJob_sn;
    private String strApp_isSendFail;
    private String strReply_code;
    /**
     * Single nested object, written and read through ItemCalcInfo rather than through a list
     * helper.
     */
    private ItemCalcInfo objCalc_info;
    private String strRelation_custcode;
    private String form_modify_dttm;
    private String strTrace_sn;
    private boolean blnIsSelected;
    private boolean blnIsShowGroup;
    private boolean blnIsShowData;
    private String strGroupName;
    /**
     * Held, written and read as plain text with no parsing in either direction.
     */
    private String lstUserDefList;
    /**
     * Starts at -1, the same value the readers use when the key is missing, so an unset id
     * round-trips as -1.
     */
    private int intBpm_flow_id = -1;



    /**
     * Serializes one record into JSON object text. A getter that returns null drops its key,
     * because org.json's put removes a key when given a null value. The readers then restore that
     * field to its default; for example, a null form_sn comes back as "". A caught JSONException
     * ends the filling, and the text of the keys put so far is returned.
     */
    public static String convItemToString(ItemFormData objData) {
        JSONObject objJSONObject = new JSONObject();
        try {
            // A null record skips every put, so the result is the empty object "{}".
            if (objData != null) {
                objJSONObject.put(JsonKey.form_sn.name(), objData.getForm_sn());
                objJSONObject.put(JsonKey.form_id.name(), objData.getForm_id());
                objJSONObject.put(JsonKey.required.name(), objData.getRequired());
                // default_value and app_value are stored as JSON-array text inside a string value,
                // not as nested arrays, so readers must fetch them with getString and parse them
                // again.
                objJSONObject.put(JsonKey.default_value.name(), ItemJobFormDefaultValue.convListToString(objData.getDefault_value()));
                objJSONObject.put(JsonKey.app_value.name(), ItemJobFormValue.convListToString(objData.getApp_value()));
                objJSONObject.put(JsonKey.app_isFinish.name(), objData.getIsFinish());
                objJSONObject.put(JsonKey.app_status.name(), objData.getApp_status());
                objJSONObject.put(JsonKey.form_type.name(), objData.getForm_type());
                objJSONObject.put(JsonKey.reply_id.name(), objData.getReply_id());
                objJSONObject.put(JsonKey.reply_user_id.name(), objData.getReply_user_id());
                objJSONObject.put(JsonKey.reply_user_name.name(), objData.getReply_user_name());
                objJSONObject.put(JsonKey.reply_dttm.name(), objData.getReply_dttm());
                objJSONObject.put(JsonKey.job_sn.name(), objData.getJob_sn());
                // Written as a number; the int and boolean fields can't be null, so their keys are
                // always present in the output.
                objJSONObject.put(JsonKey.bpm_flow_id.name(), objData.getBpm_flow_id());
                objJSONObject.put(JsonKey.app_isSendFail.name(), objData.getApp_isSendFail());
                objJSONObject.put(JsonKey.reply_code.name(), objData.getReply_code());
                // assign_data follows the same text-in-a-string form as the two lists above.
                objJSONObject.put(JsonKey.assign_data.name(), ItemAssign_data.convListToString(objData.getAssign_data()));
                // calc_info is put as whatever ItemCalcInfo.convItemToJSONObject returns, rather
                // than as text from a convListToString helper.
                objJSONObject.put(JsonKey.calc_info.name(), ItemCalcInfo.convItemToJSONObject(objData.getCalc_info()));
                objJSONObject.put(JsonKey.relation_custcode.name(), objData.getRelation_custcode());
                objJSONObject.put(JsonKey.form_modify_dttm.name(), objData.getForm_modify_dttm());
                objJSONObject.put(JsonKey.trace_sn.name(), objData.getTrace_sn());
                objJSONObject.put(JsonKey.isSelected.name(), objData.getIsSelected());
                objJSONObject.put(JsonKey.isShowGroup.name(), objData.getIsShowGroup());
                objJSONObject.put(JsonKey.isShowData.name(), objData.getIsShowData());
                objJSONObject.put(JsonKey.groupName.name(), objData.getGroupName());
                objJSONObject.put(JsonKey.userDefList.name(), objData.getUserDefList());
            }
        } catch (JSONException e) {
        }
        return objJSONObject.toString();
    }

    /**
     * Builds one JSON object per record, in list order, with the same keys and value forms as
     * convItemToString. The two must be edited together to keep single-record and list output
     * alike. A null list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemFormData> lstData) {
        JSONArray objJSONArray = new JSONArray();
        if (lstData != null) {
            // One try wraps the whole loop, so a JSONException on an element ends the loop, and
            // the array keeps only the elements finished before it.
            try {
                for (int i = 0; i < lstData.size(); i++) {
                    JSONObject objJSONObject = new JSONObject();
                    objJSONObject.put(JsonKey.form_sn.name(), lstData.get(i).getForm_sn());
                    objJSONObject.put(JsonKey.form_id.name(), lstData.get(i).getForm_id());
                    objJSONObject.put(JsonKey.required.name(), lstData.get(i).getRequired());
                    objJSONObject.put(JsonKey.default_value.name(), ItemJobFormDefaultValue.convListToString(lstData.get(i).getDefault_value()));
                    objJSONObject.put(JsonKey.app_value.name(), ItemJobFormValue.convListToString(lstData.get(i).getApp_value()));
                    objJSONObject.put(JsonKey.app_isFinish.name(), lstData.get(i).getIsFinish());
                    objJSONObject.put(JsonKey.app_status.name(), lstData.get(i).getApp_status());
                    objJSONObject.put(JsonKey.form_type.name(), lstData.get(i).getForm_type());
                    objJSONObject.put(JsonKey.reply_id.name(), lstData.get(i).getReply_id());
                    objJSONObject.put(JsonKey.reply_user_id.name(), lstData.get(i).getReply_user_id());
                    objJSONObject.put(JsonKey.reply_user_name.name(), lstData.get(i).getReply_user_name());
                    objJSONObject.put(JsonKey.reply_dttm.name(), lstData.get(i).getReply_dttm());
                    objJSONObject.put(JsonKey.job_sn.name(), lstData.get(i).getJob_sn());
                    objJSONObject.put(JsonKey.bpm_flow_id.name(), lstData.get(i).getBpm_flow_id());
                    objJSONObject.put(JsonKey.app_isSendFail.name(), lstData.get(i).getApp_isSendFail());
                    objJSONObject.put(JsonKey.reply_code.name(), lstData.get(i).getReply_code());
                    objJSONObject.put(JsonKey.assign_data.name(), ItemAssign_data.convListToString(lstData.get(i).getAssign_data()));
                    objJSONObject.put(JsonKey.calc_info.name(), ItemCalcInfo.convItemToJSONObject(lstData.get(i).getCalc_info()));
                    objJSONObject.put(JsonKey.relation_custcode.name(), lstData.get(i).getRelation_custcode());
                    objJSONObject.put(JsonKey.form_modify_dttm.name(), lstData.get(i).getForm_modify_dttm());
                    objJSONObject.put(JsonKey.trace_sn.name(), lstData.get(i).getTrace_sn());
                    objJSONObject.put(JsonKey.isSelected.name(), lstData.get(i).getIsSelected());
                    objJSONObject.put(JsonKey.isShowGroup.name(), lstData.get(i).getIsShowGroup());
                    objJSONObject.put(JsonKey.isShowData.name(), lstData.get(i).getIsShowData());
                    objJSONObject.put(JsonKey.groupName.name(), lstData.get(i).getGroupName());
                    objJSONObject.put(JsonKey.userDefList.name(), lstData.get(i).getUserDefList());
                    // Each object is added only after all its keys are put, so the array holds no
                    // half-filled element.
                    objJSONArray.put(objJSONObject);
                }
            } catch (JSONException e) {
            }
        }
        // The array is returned even when the loop ended early, and it belongs to the caller.
        return objJSONArray;
    }

    /**
     * Text form of convListToJSONArray; a null or empty list gives "[]".
     */
    public static String convListToString(List<ItemFormData> lstData) {
        JSONArray objJSONArray = convListToJSONArray(lstData);
        return objJSONArray.toString();
    }

    /**
     * Parses one record from JSON object text. Null or "" returns null without any parsing. Text
     * that isn't a JSON object makes the constructor throw before objData is set, so null is
     * returned and the error is traced. A JSONException after the record exists returns it partly
     * filled. For example, a bpm_flow_id of "abc" leaves form_sn through job_sn set, the later
     * fields null or false, and intBpm_flow_id at its initial -1.
     */
    public static ItemFormData convStringToItem(String strJSON) {
        ItemFormData objData = null;
        try {
            // Whitespace-only text passes this check and is left to the parser, which throws.
            if (strJSON != null && !strJSON.equalsIgnoreCase("")) {
                JSONObject objJSONObject = new JSONObject(strJSON);
                objData = new ItemFormData();
                // Every field follows one pattern: use the value only when the key exists and
                // isNull is false, otherwise use the default. isNull also covers an explicit JSON
                // null, which is treated like a missing key.
                objData.setForm_sn(objJSONObject.has(JsonKey.form_sn.name()) && !objJSONObject.isNull(JsonKey.form_sn.name()) ? objJSONObject.getString(JsonKey.form_sn.name()) : "");
                objData.setForm_id(objJSONObject.has(JsonKey.form_id.name()) && !objJSONObject.isNull(JsonKey.form_id.name()) ? objJSONObject.getString(JsonKey.form_id.name()) : "");
                objData.setRequired(objJSONObject.has(JsonKey.required.name()) && !objJSONObject.isNull(JsonKey.required.name()) ? objJSONObject.getString(JsonKey.required.name()) : "");
                // Nested list text is handed to the item class to parse. When the key is missing,
                // "" is passed instead, so that class's handling of "" decides what the field
                // holds.
                objData.setDefault_value(ItemJobFormDefaultValue.convStringToList(objJSONObject.has(JsonKey.default_value.name()) && !objJSONObject.isNull(JsonKey.default_value.name()) ? objJSONObject.getString(JsonKey.default_value.name()) : ""));
                objData.setApp_value(ItemJobFormValue.convStringToList(objJSONObject.has(JsonKey.app_value.name()) && !objJSONObject.isNull(JsonKey.app_value.name()) ? objJSONObject.getString(JsonKey.app_value.name()) : ""));
                objData.setIsFinish(objJSONObject.has(JsonKey.app_isFinish.name()) && !objJSONObject.isNull(JsonKey.app_isFinish.name()) ? objJSONObject.getString(JsonKey.app_isFinish.name()) : "");
                objData.setApp_status(objJSONObject.has(JsonKey.app_status.name()) && !objJSONObject.isNull(JsonKey.app_status.name()) ? objJSONObject.getString(JsonKey.app_status.name()) : "");
                objData.setForm_type(objJSONObject.has(JsonKey.form_type.name()) && !objJSONObject.isNull(JsonKey.form_type.name()) ? objJSONObject.getString(JsonKey.form_type.name()) : "");
                objData.setReply_id(objJSONObject.has(JsonKey.reply_id.name()) && !objJSONObject.isNull(JsonKey.reply_id.name()) ? objJSONObject.getString(JsonKey.reply_id.name()) : "");
                objData.setReply_user_id(objJSONObject.has(JsonKey.reply_user_id.name()) && !objJSONObject.isNull(JsonKey.reply_user_id.name()) ? objJSONObject.getString(JsonKey.reply_user_id.name()) : "");
                objData.setReply_user_name(objJSONObject.has(JsonKey.reply_user_name.name()) && !objJSONObject.isNull(JsonKey.reply_user_name.name()) ? objJSONObject.getString(JsonKey.reply_user_name.name()) : "");
                objData.setReply_dttm(objJSONObject.has(JsonKey.reply_dttm.name()) && !objJSONObject.isNull(JsonKey.reply_dttm.name()) ? objJSONObject.getString(JsonKey.reply_dttm.name()) : "");
                objData.setJob_sn(objJSONObject.has(JsonKey.job_sn.name()) && !objJSONObject.isNull(JsonKey.job_sn.name()) ? objJSONObject.getString(JsonKey.job_sn.name()) : "");
                // getInt accepts a number or a numeric string. A missing or null key gives -1, and
                // a value it can't read as an int throws.
                objData.setBpm_flow_id(objJSONObject.has(JsonKey.bpm_flow_id.name()) && !objJSONObject.isNull(JsonKey.bpm_flow_id.name()) ? objJSONObject.getInt(JsonKey.bpm_flow_id.name()) : -1);
                // app_isSendFail is the one text field whose fallback is "N" instead of "".
                objData.setApp_isSendFail(objJSONObject.has(JsonKey.app_isSendFail.name()) && !objJSONObject.isNull(JsonKey.app_isSendFail.name()) ? objJSONObject.getString(JsonKey.app_isSendFail.name()) : "N");
                objData.setReply_code(objJSONObject.has(JsonKey.reply_code.name()) && !objJSONObject.isNull(JsonKey.reply_code.name()) ? objJSONObject.getString(JsonKey.reply_code.name()) : "");
                objData.setAssign_data(ItemAssign_data.convStringToList(objJSONObject.has(JsonKey.assign_data.name()) && !objJSONObject.isNull(JsonKey.assign_data.name()) ? objJSONObject.getString(JsonKey.assign_data.name()) : ""));
                // calc_info is read with getString and passed to ItemCalcInfo.convStringToItem as
                // text, with "" when it is absent.
                objData.setCalc_info(ItemCalcInfo.convStringToItem(objJSONObject.has(JsonKey.calc_info.name()) && !objJSONObject.isNull(JsonKey.calc_info.name()) ? objJSONObject.getString(JsonKey.calc_info.name()) : ""));
                objData.setRelation_custcode(objJSONObject.has(JsonKey.relation_custcode.name()) && !objJSONObject.isNull(JsonKey.relation_custcode.name()) ? objJSONObject.getString(JsonKey.relation_custcode.name()) : "");
                objData.setForm_modify_dttm(objJSONObject.has(JsonKey.form_modify_dttm.name()) && !objJSONObject.isNull(JsonKey.form_modify_dttm.name()) ? objJSONObject.getString(JsonKey.form_modify_dttm.name()) : "");
                objData.setTrace_sn(objJSONObject.has(JsonKey.trace_sn.name()) && !objJSONObject.isNull(JsonKey.trace_sn.name()) ? objJSONObject.getString(JsonKey.trace_sn.name()) : "");
                // The three flags default to false when absent. getBoolean throws on a value it
                // can't read as a boolean, which ends parsing as described above.
                objData.setIsSelected(objJSONObject.has(JsonKey.isSelected.name()) && !objJSONObject.isNull(JsonKey.isSelected.name()) ? objJSONObject.getBoolean(JsonKey.isSelected.name()) : false);
                objData.setIsShowGroup(objJSONObject.has(JsonKey.isShowGroup.name()) && !objJSONObject.isNull(JsonKey.isShowGroup.name()) ? objJSONObject.getBoolean(JsonKey.isShowGroup.name()) : false);
                objData.setIsShowData(objJSONObject.has(JsonKey.isShowData.name()) && !objJSONObject.isNull(JsonKey.isShowData.name()) ? objJSONObject.getBoolean(JsonKey.isShowData.name()) : false);
                objData.setGroupName(objJSONObject.has(JsonKey.groupName.name()) && !objJSONObject.isNull(JsonKey.groupName.name()) ? objJSONObject.getString(JsonKey.groupName.name()) : "");
                objData.setUserDefList(objJSONObject.has(JsonKey.userDefList.name()) && !objJSONObject.isNull(JsonKey.userDefList.name()) ? objJSONObject.getString(JsonKey.userDefList.name()) : "");
            }
        } catch (JSONException e) {
            // Only this reader traces the failure; the other converters return without a trace.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
        }
        // Null unless the input text parsed as a JSON object.
        return objData;
    }

    /**
     * Parses a JSON array of records using the same per-field rules and defaults as
     * convStringToItem, which must be kept in step with it. A null or "" input gives an empty
     * list. A failure returns the records completed before it.
     */
    public static List<ItemFormData> convStringToList(String strJSONArray) {
        // Created before the try, so a list is returned, never null, even when parsing fails.
        List<ItemFormData> lstData = new ArrayList<>();
        try {
            if (strJSONArray != null && !strJSONArray.equalsIgnoreCase("")) {
                JSONArray objJSONArray = new JSONArray(strJSONArray);
                for (int i = 0; i < objJSONArray.length(); i++) {
                    // getJSONObject throws when an element is not an object, such as a bare
                    // number, which ends the loop and keeps the records already added.
                    JSONObject objJSONObject = objJSONArray.getJSONObject(i);
                    ItemFormData objData = new ItemFormData();
                    objData.setForm_sn(objJSONObject.has(JsonKey.form_sn.name()) && !objJSONObject.isNull(JsonKey.form_sn.name()) ? objJSONObject.getString(JsonKey.form_sn.name()) : "");
                    objData.setForm_id(objJSONObject.has(JsonKey.form_id.name()) && !objJSONObject.isNull(JsonKey.form_id.name()) ? objJSONObject.getString(JsonKey.form_id.name()) : "");
                    objData.setRequired(objJSONObject.has(JsonKey.required.name()) && !objJSONObject.isNull(JsonKey.required.name()) ? objJSONObject.getString(JsonKey.required.name()) : "");
                    objData.setDefault_value(ItemJobFormDefaultValue.convStringToList(objJSONObject.has(JsonKey.default_value.name()) && !objJSONObject.isNull(JsonKey.default_value.name()) ? objJSONObject.getString(JsonKey.default_value.name()) : ""));
                    objData.setApp_value(ItemJobFormValue.convStringToList(objJSONObject.has(JsonKey.app_value.name()) && !objJSONObject.isNull(JsonKey.app_value.name()) ? objJSONObject.getString(JsonKey.app_value.name()) : ""));
                    objData.setIsFinish(objJSONObject.has(JsonKey.app_isFinish.name()) && !objJSONObject.isNull(JsonKey.app_isFinish.name()) ? objJSONObject.getString(JsonKey.app_isFinish.name()) : "");
                    objData.setApp_status(objJSONObject.has(JsonKey.app_status.name()) && !objJSONObject.isNull(JsonKey.app_status.name()) ? objJSONObject.getString(JsonKey.app_status.name()) : "");
                    objData.setForm_type(objJSONObject.has(JsonKey.form_type.name()) && !objJSONObject.isNull(JsonKey.form_type.name()) ? objJSONObject.getString(JsonKey.form_type.name()) : "");
                    objData.setReply_id(objJSONObject.has(JsonKey.reply_id.name()) && !objJSONObject.isNull(JsonKey.reply_id.name()) ? objJSONObject.getString(JsonKey.reply_id.name()) : "");
                    objData.setReply_user_id(objJSONObject.has(JsonKey.reply_user_id.name()) && !objJSONObject.isNull(JsonKey.reply_user_id.name()) ? objJSONObject.getString(JsonKey.reply_user_id.name()) : "");
                    objData.setReply_user_name(objJSONObject.has(JsonKey.reply_user_name.name()) && !objJSONObject.isNull(JsonKey.reply_user_name.name()) ? objJSONObject.getString(JsonKey.reply_user_name.name()) : "");
                    objData.setReply_dttm(objJSONObject.has(JsonKey.reply_dttm.name()) && !objJSONObject.isNull(JsonKey.reply_dttm.name()) ? objJSONObject.getString(JsonKey.reply_dttm.name()) : "");
                    objData.setJob_sn(objJSONObject.has(JsonKey.job_sn.name()) && !objJSONObject.isNull(JsonKey.job_sn.name()) ? objJSONObject.getString(JsonKey.job_sn.name()) : "");
                    objData.setBpm_flow_id(objJSONObject.has(JsonKey.bpm_flow_id.name()) && !objJSONObject.isNull(JsonKey.bpm_flow_id.name()) ? objJSONObject.getInt(JsonKey.bpm_flow_id.name()) : -1);
                    objData.setApp_isSendFail(objJSONObject.has(JsonKey.app_isSendFail.name()) && !objJSONObject.isNull(JsonKey.app_isSendFail.name()) ? objJSONObject.getString(JsonKey.app_isSendFail.name()) : "N");
                    objData.setReply_code(objJSONObject.has(JsonKey.reply_code.name()) && !objJSONObject.isNull(JsonKey.reply_code.name()) ? objJSONObject.getString(JsonKey.reply_code.name()) : "");
                    objData.setAssign_data(ItemAssign_data.convStringToList(objJSONObject.has(JsonKey.assign_data.name()) && !objJSONObject.isNull(JsonKey.assign_data.name()) ? objJSONObject.getString(JsonKey.assign_data.name()) : ""));
                    objData.setCalc_info(ItemCalcInfo.convStringToItem(objJSONObject.has(JsonKey.calc_info.name()) && !objJSONObject.isNull(JsonKey.calc_info.name()) ? objJSONObject.getString(JsonKey.calc_info.name()) : ""));
                    objData.setRelation_custcode(objJSONObject.has(JsonKey.relation_custcode.name()) && !objJSONObject.isNull(JsonKey.relation_custcode.name()) ? objJSONObject.getString(JsonKey.relation_custcode.name()) : "");
                    objData.setForm_modify_dttm(objJSONObject.has(JsonKey.form_modify_dttm.name()) && !objJSONObject.isNull(JsonKey.form_modify_dttm.name()) ? objJSONObject.getString(JsonKey.form_modify_dttm.name()) : "");
                    objData.setTrace_sn(objJSONObject.has(JsonKey.trace_sn.name()) && !objJSONObject.isNull(JsonKey.trace_sn.name()) ? objJSONObject.getString(JsonKey.trace_sn.name()) : "");
                    objData.setIsSelected(objJSONObject.has(JsonKey.isSelected.name()) && !objJSONObject.isNull(JsonKey.isSelected.name()) ? objJSONObject.getBoolean(JsonKey.isSelected.name()) : false);
                    objData.setIsShowGroup(objJSONObject.has(JsonKey.isShowGroup.name()) && !objJSONObject.isNull(JsonKey.isShowGroup.name()) ? objJSONObject.getBoolean(JsonKey.isShowGroup.name()) : false);
                    objData.setIsShowData(objJSONObject.has(JsonKey.isShowData.name()) && !objJSONObject.isNull(JsonKey.isShowData.name()) ? objJSONObject.getBoolean(JsonKey.isShowData.name()) : false);
                    objData.setGroupName(objJSONObject.has(JsonKey.groupName.name()) && !objJSONObject.isNull(JsonKey.groupName.name()) ? objJSONObject.getString(JsonKey.groupName.name()) : "");
                    objData.setUserDefList(objJSONObject.has(JsonKey.userDefList.name()) && !objJSONObject.isNull(JsonKey.userDefList.name()) ? objJSONObject.getString(JsonKey.userDefList.name()) : "");
                    // Added only after every field is set, so an element that fails partway is
                    // left out.
                    lstData.add(objData);
                }
            }
        } catch (JSONException e) {
        }
        // A new list on each call, owned by the caller.
        return lstData;
    }

    /**
     * Holds "N" after a read that found no usable app_isSendFail key.
     */
    public String getApp_isSendFail() {
        return strApp_isSendFail;
    }

    public String getApp_status() {
        return strApp_status;
    }

    /**
     * Returns the stored list reference itself, so changes made through it alter this record.
     */
    public List<ItemJobFormValue> getApp_value() {
        return lstApp_value;
    }

    public List<ItemAssign_data> getAssign_data() {
        return lstAssign_data;
    }

    /**
     * -1 unless a flow id was set or read.
     */
    public int getBpm_flow_id() {
        return intBpm_flow_id;
    }

    public ItemCalcInfo getCalc_info() {
        return objCalc_info;
    }

    public List<ItemJobFormDefaultValue> getDefault_value() {
        return lstDefault_value;
    }

    /**
     * IAttachFormInfo accessor; returns the form id exactly as the reader or setter stored it.
     */
    @Override
    public String getForm_id() {
        return strForm_id;
    }

    public String getForm_modify_dttm() {
        return form_modify_dttm;
    }

    /**
     * IAttachFormInfo accessor for the form serial, written under the form_sn key.
     */
    @Override
    public String getForm_sn() {
        return strForm_sn;
    }

    public String getForm_type() {
        return strForm_type;
    }

    public String getGroupName() {
        return strGroupName;
    }

    public String getIsFinish() {
        return strIsFinish;
    }

    /**
     * The flag getters feed the writers directly, which is why those three keys are always present
     * in output.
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

    public String getJob_sn() {
        return strJob_sn;
    }

    public String getRelation_custcode() {
        return strRelation_custcode;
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

    /**
     * IAttachFormInfo accessor; the only reply field exposed through that interface.
     */
    @Override
    public String getReply_user_id() {
        return strReply_user_id;
    }

    public String getReply_user_name() {
        return strReply_user_name;
    }

    public String getRequired() {
        return strRequired;
    }

    public String getTrace_sn() {
        return strTrace_sn;
    }

    /**
     * Returns the stored text; the readers set "" when the key is missing.
     */
    public String getUserDefList() {
        return lstUserDefList;
    }

    /**
     * Storing null here drops the key from JSON output, and a later read then yields "N".
     */
    public void setApp_isSendFail(String app_isSendFail) {
        strApp_isSendFail = app_isSendFail;
    }

    public void setApp_status(String app_status) {
        strApp_status = app_status;
    }

    /**
     * Keeps the list reference as given; on write it is passed to
     * ItemJobFormValue.convListToString, whatever its value.
     */
    public void setApp_value(List<ItemJobFormValue> app_value) {
        lstApp_value = app_value;
    }

    /**
     * Keeps the list reference as given; on write it is passed to
     * ItemAssign_data.convListToString.
     */
    public void setAssign_data(List<ItemAssign_data> assign_data) {
        lstAssign_data = assign_data;
    }

    /**
     * No range check; any int is written as it is, and -1 matches the readers' value for a missing
     * id.
     */
    public void setBpm_flow_id(int bpm_flow_id) {
        intBpm_flow_id = bpm_flow_id;
    }

    /**
     * Keeps the reference; on write it goes through ItemCalcInfo.convItemToJSONObject.
     */
    public void setCalc_info(ItemCalcInfo calc_info) {
        objCalc_info = calc_info;
    }

    /**
     * Keeps the list reference as given; on write it is passed to
     * ItemJobFormDefaultValue.convListToString.
     */
    public void setDefault_value(List<ItemJobFormDefaultValue> default_value) {
        lstDefault_value = default_value;
    }

    public void setForm_id(String form_id) {
        strForm_id = form_id;
    }

    public void setForm_modify_dttm(String form_modify_dttm) {
        this.form_modify_dttm = form_modify_dttm;
    }

    /**
     * A null here drops form_sn from the output, and a later read then gives "".
     */
    public void setForm_sn(String form_sn) {
        strForm_sn = form_sn;
    }

    public void setForm_type(String form_type) {
        strForm_type = form_type;
    }

    public void setGroupName(String groupName) {
        strGroupName = groupName;
    }

    public void setIsFinish(String isFinish) {
        strIsFinish = isFinish;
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

    public void setJob_sn(String job_sn) {
        strJob_sn = job_sn;
    }

    public void setRelation_custcode(String relation_custcode) {
        strRelation_custcode = relation_custcode;
    }

    public void setReply_code(String reply_code) {
        strReply_code = reply_code;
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

    public void setReply_user_name(String reply_user_name) {
        strReply_user_name = reply_user_name;
    }

    public void setRequired(String required) {
        strRequired = required;
    }

    public void setTrace_sn(String trace_sn) {
        strTrace_sn = trace_sn;
    }

    /**
     * Stored as given; the writers copy it into the userDefList key unchanged.
     */
    public void setUserDefList(String userDefList) {
        lstUserDefList = userDefList;
    }

}
