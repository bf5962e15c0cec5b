/*
 * Holds one document-detail reply from a service and converts it to and from a JSON string.
 * convStringToItem parses the text into a new instance, falling back to fixed defaults for absent
 * keys. convItemToString writes every field back out under the same JsonKey names. Nested
 * collections are handed to the matching Item classes, which convert them to and from JSON arrays,
 * while form_info goes through ItemDynamicForm as a single string. Once an instance is filled,
 * findBpmNodeIdByNodeId searches its signature list to map a node name to a signature id.
 */
package com.zallalio.servicejdc.app.info;

import android.text.TextUtils;

import com.zallalio.servicejdc.app.info.item.ItemBpm_user;
import com.zallalio.servicejdc.app.info.item.ItemCan_additional_sign_nodes;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_read;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply;
import com.zallalio.servicejdc.app.info.item.ItemCc_list_for_reply_sign;
import com.zallalio.servicejdc.app.info.item.ItemDoc_comments;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.info.item.ItemRequired_assign_nodes;
import com.zallalio.servicejdc.app.info.item.ItemSignatures;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.info.item_bpmtwo.ItemCurrent_nodes;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Serializable value object, so an instance can also be stored or passed whole through Java
 * serialization, separately from the JSON string path below.
 */
public class InfoGetDocDetail implements Serializable {
    /**
     * Used only as the log tag when convStringToItem reports a JSON parse error.
     */
    private static final String TAG = InfoGetDocDetail.class.getSimpleName();

    /**
     * 請修改此欄位，以對應 Service 的 JSON 格式結構
     */
    public enum JsonKey {
        /**
         * Only name() of these constants is used here, as the JSON key in both directions, so
         * renaming a constant changes the key on the wire and in any stored strings.
         */
        status, code, msg, errtrace,
        delegate_for_user_sn, delegate_for_user_name,
        can_cancel, can_reject, can_submit, can_delete, can_cc, can_reply_cc, can_read_reply_cc, required_assign_agent, is_completed,
        reply_id,
        /**
         * bpm_doc_id and latest_version are read with getInt and default to -1 when absent, while
         * doc_title, creator and creation_dttm are plain strings.
         */
        bpm_doc_id, doc_title, creator, creation_dttm, latest_version,
        doc_comments, signatures,
        can_cc_targets, cc_list_for_reply, cc_list_for_read, required_assign_nodes,
        form_data, form_info,
        /**
         * can_export_pdf is read into blnCan_export_pdf and written from gettCan_export_pdf, so
         * both the setter and that getter must change together.
         */
        job_sn, job_id, cust_code, relation_custcode, contract_code, can_export_pdf, current_nodes,
        sqlite_ver,
        can_revive, can_revoke, can_additional_sign_inplace, can_additional_sign_forward,
        /**
         * bpm_flow_id is an int defaulting to -1, but is_flowform2 is a string whose default is
         * "N".
         */
        bpm_flow_id, is_flowform2,
        cc_list_for_reply_sign, can_additional_sign_nodes,
        /**
         * withdraw_bpm_signature_id is parsed as an int and defaults to -1 like the other numeric
         * ids.
         */
        can_withdraw, withdraw_bpm_signature_id
    }

    /**
     * 此為將 Item 物件轉為 String 的方法，以方便暫存及轉換
     */
    public static String convItemToString(InfoGetDocDetail objItem) {
        // Created before the try so a string is always returned: a null objItem yields the empty
        // object text "{}", and an exception keeps whatever keys were put before it.
        JSONObject jsonItem = new JSONObject();

        try {
            if (objItem != null) {
                // In org.json, putting a null value removes the key instead of storing null, so
                // any String field still null is left out and reads back with its default ("-1"
                // for status, "" for most others).
                jsonItem.put(JsonKey.status.name(), objItem.getStatus());
                jsonItem.put(JsonKey.code.name(), objItem.getCode());
                jsonItem.put(JsonKey.msg.name(), objItem.getMsg());
                jsonItem.put(JsonKey.errtrace.name(), objItem.getErrtrace());
                jsonItem.put(JsonKey.delegate_for_user_sn.name(), objItem.getDelegate_for_user_sn());
                jsonItem.put(JsonKey.delegate_for_user_name.name(), objItem.getDelegate_for_user_name());
                jsonItem.put(JsonKey.can_cancel.name(), objItem.getCan_cancel());
                jsonItem.put(JsonKey.can_reject.name(), objItem.getCan_reject());
                jsonItem.put(JsonKey.can_submit.name(), objItem.getCan_submit());
                jsonItem.put(JsonKey.can_delete.name(), objItem.getCan_delete());
                jsonItem.put(JsonKey.can_cc.name(), objItem.getCan_cc());
                jsonItem.put(JsonKey.can_reply_cc.name(), objItem.getCan_reply_cc());
                jsonItem.put(JsonKey.can_read_reply_cc.name(), objItem.getCan_read_reply_cc());
                jsonItem.put(JsonKey.required_assign_agent.name(), objItem.getRequired_assign_agent());
                jsonItem.put(JsonKey.is_completed.name(), objItem.getIs_completed());
                jsonItem.put(JsonKey.reply_id.name(), objItem.getReply_id());
                jsonItem.put(JsonKey.bpm_doc_id.name(), objItem.getBpm_doc_id());
                jsonItem.put(JsonKey.doc_title.name(), objItem.getDoc_title());
                jsonItem.put(JsonKey.creator.name(), objItem.getCreator());
                jsonItem.put(JsonKey.creation_dttm.name(), objItem.getCreation_dttm());
                jsonItem.put(JsonKey.latest_version.name(), objItem.getLatest_version());
                // Nested lists are stored as whatever each Item class's convListToJSONArray
                // returns, so their element format is defined by those classes, not here.
                jsonItem.put(JsonKey.doc_comments.name(), ItemDoc_comments.convListToJSONArray(objItem.getDoc_comments()));
                jsonItem.put(JsonKey.signatures.name(), ItemSignatures.convListToJSONArray(objItem.getSignatures()));
                jsonItem.put(JsonKey.can_cc_targets.name(), ItemBpm_user.convListToJSONArray(objItem.getCan_cc_targets()));
                jsonItem.put(JsonKey.cc_list_for_reply.name(), ItemCc_list_for_reply.convListToJSONArray(objItem.getCc_list_for_reply()));
                jsonItem.put(JsonKey.cc_list_for_read.name(), ItemCc_list_for_read.convListToJSONArray(objItem.getCc_list_for_read()));
                jsonItem.put(JsonKey.required_assign_nodes.name(), ItemRequired_assign_nodes.convListToJSONArray(objItem.getRequired_assign_nodes()));
                jsonItem.put(JsonKey.form_data.name(), ItemJobFormValue.convListToJSONArray(objItem.getForm_data()));
                // form_info is stored as a JSON string value, not a nested object;
                // convStringToItem reads it back with getString and passes the text unchanged to
                // ItemDynamicForm.convStringToItem.
                jsonItem.put(JsonKey.form_info.name(), ItemDynamicForm.convItemToString(objItem.getForm_info()));
                jsonItem.put(JsonKey.job_sn.name(), objItem.getJob_sn());
                jsonItem.put(JsonKey.job_id.name(), objItem.getJob_id());
                jsonItem.put(JsonKey.cust_code.name(), objItem.getCust_code());
                jsonItem.put(JsonKey.relation_custcode.name(), objItem.getRelation_custcode());
                jsonItem.put(JsonKey.contract_code.name(), objItem.getContract_code());
                // The getter spelled gettCan_export_pdf is the one paired with setCan_export_pdf.
                jsonItem.put(JsonKey.can_export_pdf.name(), objItem.gettCan_export_pdf());
                jsonItem.put(JsonKey.current_nodes.name(), ItemCurrent_nodes.convListToJSONArray(objItem.getCurrent_nodes()));
                jsonItem.put(JsonKey.sqlite_ver.name(), ItemSqlite_ver.convListToJSONArray(objItem.getSqlite_ver()));
                jsonItem.put(JsonKey.can_revive.name(), objItem.getCan_revive());
                jsonItem.put(JsonKey.can_revoke.name(), objItem.getCan_revoke());
                jsonItem.put(JsonKey.can_additional_sign_inplace.name(), objItem.getCan_additional_sign_inplace());
                jsonItem.put(JsonKey.can_additional_sign_forward.name(), objItem.getCan_additional_sign_forward());
                jsonItem.put(JsonKey.bpm_flow_id.name(), objItem.getBpm_flow_id());
                jsonItem.put(JsonKey.is_flowform2.name(), objItem.getIs_flowform2());
                jsonItem.put(JsonKey.cc_list_for_reply_sign.name(), ItemCc_list_for_reply_sign.convListToJSONArray(objItem.getCc_list_for_reply_sign()));
                jsonItem.put(JsonKey.can_additional_sign_nodes.name(), ItemCan_additional_sign_nodes.convListToJSONArray(objItem.getCan_additional_sign_nodes()));
                jsonItem.put(JsonKey.can_withdraw.name(), objItem.getCan_withdraw());
                // Written last to match the enum order; key order has no effect on parsing, since
                // lookups are by name.
                jsonItem.put(JsonKey.withdraw_bpm_signature_id.name(), objItem.getWithdraw_bpm_signature_id());
            }
        } catch (JSONException e) {
        }

        // If a JSONException was swallowed above, this still returns the keys written so far, so a
        // caller cannot tell a partial result from a complete one.
        return jsonItem.toString();
    }

    /**
     * 此為將 String 轉 Item 物件的方法
     */
    public static InfoGetDocDetail convStringToItem(String strItemJsonString) {
        // Stays null for a null or empty input and when the text is not valid JSON, so callers
        // must check for null before use.
        InfoGetDocDetail objInfoGetDocDetail = null;
        JSONObject jsonInfoGetDocDetail = null;
        // equalsIgnoreCase("") is true only for the empty string; a whitespace-only string passes
        // this check and then fails in the JSONObject constructor.
        if (strItemJsonString != null && !strItemJsonString.equalsIgnoreCase("")) {
            try {
                // Throws JSONException for text that is not a JSON object, which jumps to the
                // catch while objInfoGetDocDetail is still null.
                jsonInfoGetDocDetail = new JSONObject(strItemJsonString);
                // From here on an exception returns this object partly filled: fields set before
                // the failing key keep their parsed values, and later ones keep Java defaults
                // (null, false, 0, or "N" for is_flowform2).
                objInfoGetDocDetail = new InfoGetDocDetail();
                // Each field follows one pattern: read the key when AppUtility.hasFieldValue
                // accepts it, otherwise use a fixed default; status alone defaults to "-1" rather
                // than "".
                objInfoGetDocDetail.setStatus(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.status.name()) ? jsonInfoGetDocDetail.getString(JsonKey.status.name()) : "-1");
                objInfoGetDocDetail.setCode(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.code.name()) ? jsonInfoGetDocDetail.getString(JsonKey.code.name()) : "");
                objInfoGetDocDetail.setMsg(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.msg.name()) ? jsonInfoGetDocDetail.getString(JsonKey.msg.name()) : "");
                objInfoGetDocDetail.setErrtrace(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.errtrace.name()) ? jsonInfoGetDocDetail.getString(JsonKey.errtrace.name()) : "");
                objInfoGetDocDetail.setDelegate_for_user_sn(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.delegate_for_user_sn.name()) ? jsonInfoGetDocDetail.getString(JsonKey.delegate_for_user_sn.name()) : "");
                objInfoGetDocDetail.setDelegate_for_user_name(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.delegate_for_user_name.name()) ? jsonInfoGetDocDetail.getString(JsonKey.delegate_for_user_name.name()) : "");
                // getBoolean accepts a JSON boolean or the strings "true"/"false" in any case; any
                // other value throws and ends parsing at this key.
                objInfoGetDocDetail.setCan_cancel(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_cancel.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_cancel.name()) : false);
                objInfoGetDocDetail.setCan_reject(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_reject.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_reject.name()) : false);
                objInfoGetDocDetail.setCan_submit(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_submit.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_submit.name()) : false);
                objInfoGetDocDetail.setCan_delete(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_delete.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_delete.name()) : false);
                objInfoGetDocDetail.setCan_cc(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_cc.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_cc.name()) : false);
                objInfoGetDocDetail.setCan_reply_cc(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_reply_cc.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_reply_cc.name()) : false);
                objInfoGetDocDetail.setCan_read_reply_cc(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_read_reply_cc.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_read_reply_cc.name()) : false);
                objInfoGetDocDetail.setRequired_assign_agent(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.required_assign_agent.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.required_assign_agent.name()) : false);
                objInfoGetDocDetail.setIs_completed(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.is_completed.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.is_completed.name()) : false);
                objInfoGetDocDetail.setReply_id(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.reply_id.name()) ? jsonInfoGetDocDetail.getString(JsonKey.reply_id.name()) : "");
                // getInt coerces numbers and numeric strings, e.g. 42 or "42" both give 42, while
                // 4.7 truncates to 4 and "abc" throws; an absent key gives -1.
                objInfoGetDocDetail.setBpm_doc_id(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.bpm_doc_id.name()) ? jsonInfoGetDocDetail.getInt(JsonKey.bpm_doc_id.name()) : -1);
                objInfoGetDocDetail.setDoc_title(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.doc_title.name()) ? jsonInfoGetDocDetail.getString(JsonKey.doc_title.name()) : "");
                objInfoGetDocDetail.setCreator(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.creator.name()) ? jsonInfoGetDocDetail.getString(JsonKey.creator.name()) : "");
                objInfoGetDocDetail.setCreation_dttm(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.creation_dttm.name()) ? jsonInfoGetDocDetail.getString(JsonKey.creation_dttm.name()) : "");
                objInfoGetDocDetail.setLatest_version(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.latest_version.name()) ? jsonInfoGetDocDetail.getInt(JsonKey.latest_version.name()) : -1);
                // For list keys, getString returns the nested array's JSON text, which is
                // re-parsed by the Item class; an absent key passes "" instead, and the resulting
                // list value is decided by that class.
                objInfoGetDocDetail.setDoc_comments(ItemDoc_comments.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.doc_comments.name()) ? jsonInfoGetDocDetail.getString(JsonKey.doc_comments.name()) : ""));
                objInfoGetDocDetail.setSignatures(ItemSignatures.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.signatures.name()) ? jsonInfoGetDocDetail.getString(JsonKey.signatures.name()) : ""));
                objInfoGetDocDetail.setCan_cc_targets(ItemBpm_user.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_cc_targets.name()) ? jsonInfoGetDocDetail.getString(JsonKey.can_cc_targets.name()) : ""));
                objInfoGetDocDetail.setCc_list_for_reply(ItemCc_list_for_reply.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.cc_list_for_reply.name()) ? jsonInfoGetDocDetail.getString(JsonKey.cc_list_for_reply.name()) : ""));
                objInfoGetDocDetail.setCc_list_for_read(ItemCc_list_for_read.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.cc_list_for_read.name()) ? jsonInfoGetDocDetail.getString(JsonKey.cc_list_for_read.name()) : ""));
                objInfoGetDocDetail.setRequired_assign_nodes(ItemRequired_assign_nodes.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.required_assign_nodes.name()) ? jsonInfoGetDocDetail.getString(JsonKey.required_assign_nodes.name()) : ""));
                objInfoGetDocDetail.setForm_data(ItemJobFormValue.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.form_data.name()) ? jsonInfoGetDocDetail.getString(JsonKey.form_data.name()) : ""));
                // Unlike the list fields, form_info becomes a single ItemDynamicForm built from
                // the string, and "" is passed when the key is absent.
                objInfoGetDocDetail.setForm_info(ItemDynamicForm.convStringToItem(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.form_info.name()) ? jsonInfoGetDocDetail.getString(JsonKey.form_info.name()) : ""));
                objInfoGetDocDetail.setJob_sn(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.job_sn.name()) ? jsonInfoGetDocDetail.getString(JsonKey.job_sn.name()) : "");
                objInfoGetDocDetail.setJob_id(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.job_id.name()) ? jsonInfoGetDocDetail.getString(JsonKey.job_id.name()) : "");
                objInfoGetDocDetail.setCust_code(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.cust_code.name()) ? jsonInfoGetDocDetail.getString(JsonKey.cust_code.name()) : "");
                objInfoGetDocDetail.setRelation_custcode(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.relation_custcode.name()) ? jsonInfoGetDocDetail.getString(JsonKey.relation_custcode.name()) : "");
                objInfoGetDocDetail.setContract_code(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.contract_code.name()) ? jsonInfoGetDocDetail.getString(JsonKey.contract_code.name()) : "");
                // Stored through setCan_export_pdf, the counterpart of the gettCan_export_pdf
                // getter used when writing.
                objInfoGetDocDetail.setCan_export_pdf(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_export_pdf.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_export_pdf.name()) : false);
                objInfoGetDocDetail.setCurrent_nodes(ItemCurrent_nodes.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.current_nodes.name()) ? jsonInfoGetDocDetail.getString(JsonKey.current_nodes.name()) : ""));
                objInfoGetDocDetail.setSqlite_ver(ItemSqlite_ver.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.sqlite_ver.name()) ? jsonInfoGetDocDetail.getString(JsonKey.sqlite_ver.name()) : ""));
                objInfoGetDocDetail.setCan_revive(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_revive.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_revive.name()) : false);
                objInfoGetDocDetail.setCan_revoke(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_revoke.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_revoke.name()) : false);
                objInfoGetDocDetail.setCan_additional_sign_inplace(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_additional_sign_inplace.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_additional_sign_inplace.name()) : false);
                objInfoGetDocDetail.setCan_additional_sign_forward(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_additional_sign_forward.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_additional_sign_forward.name()) : false);
                objInfoGetDocDetail.setBpm_flow_id(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.bpm_flow_id.name()) ? jsonInfoGetDocDetail.getInt(JsonKey.bpm_flow_id.name()) : -1);
                // The default "N" matches the field initializer, so the value is the same whether
                // the key is absent here or the object was built directly.
                objInfoGetDocDetail.setIs_flowform2(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.is_flowform2.name()) ? jsonInfoGetDocDetail.getString(JsonKey.is_flowform2.name()) : "N");
                objInfoGetDocDetail.setCc_list_for_reply_sign(ItemCc_list_for_reply_sign.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.cc_list_for_reply_sign.name()) ? jsonInfoGetDocDetail.getString(JsonKey.cc_list_for_reply_sign.name()) : ""));
                objInfoGetDocDetail.setCan_additional_sign_nodes(ItemCan_additional_sign_nodes.convStringToList(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_additional_sign_nodes.name()) ? jsonInfoGetDocDetail.getString(JsonKey.can_additional_sign_nodes.name()) : ""));
                objInfoGetDocDetail.setCan_withdraw(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.can_withdraw.name()) ? jsonInfoGetDocDetail.getBoolean(JsonKey.can_withdraw.name()) : false);
                // Last key read; a JSONException in any earlier line skips this and every key
                // after the failure.
                objInfoGetDocDetail.setWithdraw_bpm_signature_id(AppUtility.hasFieldValue(jsonInfoGetDocDetail, JsonKey.withdraw_bpm_signature_id.name()) ? jsonInfoGetDocDetail.getInt(JsonKey.withdraw_bpm_signature_id.name()) : -1);
            } catch (JSONException e) {
                // The exception is only logged at verbose level and not rethrown; the method falls
                // through to return null or the partly filled object.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }

        // Returns a fresh instance on each successful call; nothing is cached between calls.
        return objInfoGetDocDetail;
    }

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Reply envelope fields copied from status, code, msg and errtrace; nothing in this class
     * interprets their values.
     */
    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private String strDelegate_for_user_sn;
    private String strDelegate_for_user_name;
    /**
     * Permission and state flags; they are false both on direct construction and when their key is
     * missing from the parsed JSON.
     */
    private boolean blnCan_cancel;
    private boolean blnCan_reject;
    private boolean blnCan_submit;
    private boolean blnCan_delete;
    private boolean blnCan_cc;
    private boolean blnCan_reply_cc;
    private boolean blnCan_read_reply_cc;
    private boolean blnRequired_assign_agent;
    private boolean blnIs_completed;
    private String strReply_id;
    /**
     * Numeric ids are 0 on direct construction but -1 when parsed from JSON without the key, so
     * code that checks for a missing id must consider both values.
     */
    private int intBpm_doc_id;
    private String strDoc_title;
    private String strCreator;
    private String strCreation_dttm;
    private int intLatest_version;
    /**
     * List fields stay null until a setter runs; convItemToString passes them to
     * convListToJSONArray even when null.
     */
    private List<ItemDoc_comments> lstItemDoc_comments;
    private List<ItemSignatures> lstItemSignatures;
    private List<ItemBpm_user> lstItemCan_cc_targets;
    private List<ItemCc_list_for_reply> lstItemCc_list_for_reply;
    private List<ItemCc_list_for_read> lstItemCc_list_for_read;
    private List<ItemRequired_assign_nodes> lstItemRequired_assign_nodes;
    private List<ItemJobFormValue> lstForm_data;
    private ItemDynamicForm objForm_info;
    /**
     * These fields keep the JSON key names directly instead of the type-prefixed naming used
     * elsewhere; their getters and setters follow the same key names.
     */
    private String job_sn;
    private String job_id;
    private String cust_code;
    private String relation_custcode;
    private String contract_code;
    private boolean blnCan_export_pdf;
    private List<ItemCurrent_nodes> lstCurrent_nodes;
    private List<ItemSqlite_ver> lstSqlite_ver;
    private boolean blnCan_revive;
    private boolean blnCan_revoke;
    private boolean blnCan_additional_sign_inplace;
    private boolean blnCan_additional_sign_forward;
    private int intBpm_flow_id;
    /**
     * Initialized to "N" so a directly built instance matches the parser's default for a missing
     * is_flowform2 key.
     */
    private String strIs_flowform2 = "N";
    private List<ItemCc_list_for_reply_sign> lstItemCc_list_for_reply_sign;
    private List<ItemCan_additional_sign_nodes> lstItemCan_additional_sign_nodes;
    private boolean blnCan_withdraw;
    private int intWithdraw_bpm_signature_id;

    /**
     * Leaves every field at its declared or Java default; convStringToItem then fills the fields
     * through the setters.
     */
    public InfoGetDocDetail() {
        super();
    }

    /**
     * Looks up the signature whose completed node name equals strNodeId and returns its bpm
     * signature id, or 0 when the input is empty, the signature list is null or empty, or no entry
     * matches.
     */
    public int findBpmNodeIdByNodeId(String strNodeId) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the equals call
        // below.
        if (TextUtils.isEmpty(strNodeId)) {
            return 0;
        }

        // Signatures are only present after setSignatures or parsing; on a directly built instance
        // this list is null and the method returns 0.
        if (lstItemSignatures != null && !lstItemSignatures.isEmpty()) {
            for (ItemSignatures objSignatures : lstItemSignatures) {
                // Entries with a null or empty completed node name are skipped, so an empty name
                // can never match.
                if (TextUtils.isEmpty(objSignatures.getCompleted_node_name())) {
                    continue;
                }

                // The first match in list order wins; for example, with signatures named "N1" (id
                // 7) then "N1" (id 9), a search for "N1" returns 7, and a search for "n1" returns
                // 0 because equals is case-sensitive.
                if (strNodeId.equals(objSignatures.getCompleted_node_name()))
                    return objSignatures.getBpm_signature_id();
            }
        }

        // 0 doubles as the not-found value, so a signature whose real id is 0 cannot be told apart
        // from a miss.
        return 0;
    }

    /**
     * Returns -1 when the object was parsed from JSON without bpm_doc_id, and 0 when it was never
     * set.
     */
    public int getBpm_doc_id() {
        return intBpm_doc_id;
    }

    public int getBpm_flow_id() {
        return intBpm_flow_id;
    }

    public boolean getCan_additional_sign_forward() {
        return blnCan_additional_sign_forward;
    }

    public boolean getCan_additional_sign_inplace() {
        return blnCan_additional_sign_inplace;
    }

    /**
     * The list getters return the stored list itself, so changes a caller makes to it show up in
     * this object and in later convItemToString output.
     */
    public List<ItemCan_additional_sign_nodes> getCan_additional_sign_nodes() {
        return lstItemCan_additional_sign_nodes;
    }

    public boolean getCan_cancel() {
        return blnCan_cancel;
    }

    public boolean getCan_cc() {
        return blnCan_cc;
    }

    public List<ItemBpm_user> getCan_cc_targets() {
        return lstItemCan_cc_targets;
    }

    public boolean getCan_delete() {
        return blnCan_delete;
    }

    public boolean getCan_read_reply_cc() {
        return blnCan_read_reply_cc;
    }

    public boolean getCan_reject() {
        return blnCan_reject;
    }

    public boolean getCan_reply_cc() {
        return blnCan_reply_cc;
    }

    public boolean getCan_revive() {
        return blnCan_revive;
    }

    public boolean getCan_revoke() {
        return blnCan_revoke;
    }

    public boolean getCan_submit() {
        return blnCan_submit;
    }

    public boolean getCan_withdraw() {
        return blnCan_withdraw;
    }

    public List<ItemCc_list_for_read> getCc_list_for_read() {
        return lstItemCc_list_for_read;
    }

    public List<ItemCc_list_for_reply> getCc_list_for_reply() {
        return lstItemCc_list_for_reply;
    }

    public List<ItemCc_list_for_reply_sign> getCc_list_for_reply_sign() {
        return lstItemCc_list_for_reply_sign;
    }

    public String getCode() {
        return strCode;
    }

    public String getContract_code() {
        return contract_code;
    }

    public String getCreation_dttm() {
        return strCreation_dttm;
    }

    public String getCreator() {
        return strCreator;
    }

    public List<ItemCurrent_nodes> getCurrent_nodes() {
        return lstCurrent_nodes;
    }

    public String getCust_code() {
        return cust_code;
    }

    public String getDelegate_for_user_name() {
        return strDelegate_for_user_name;
    }

    public String getDelegate_for_user_sn() {
        return strDelegate_for_user_sn;
    }

    public List<ItemDoc_comments> getDoc_comments() {
        return lstItemDoc_comments;
    }

    public String getDoc_title() {
        return strDoc_title;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public List<ItemJobFormValue> getForm_data() {
        return lstForm_data;
    }

    public ItemDynamicForm getForm_info() {
        return objForm_info;
    }

    public boolean getIs_completed() {
        return blnIs_completed;
    }

    /**
     * Holds the raw string from the reply, "N" by default; the class does not check its value.
     */
    public String getIs_flowform2() {
        return strIs_flowform2;
    }

    public String getJob_id() {
        return job_id;
    }

    public String getJob_sn() {
        return job_sn;
    }

    public int getLatest_version() {
        return intLatest_version;
    }

    public String getMsg() {
        return strMsg;
    }

    public String getRelation_custcode() {
        return relation_custcode;
    }

    public String getReply_id() {
        return strReply_id;
    }

    public boolean getRequired_assign_agent() {
        return blnRequired_assign_agent;
    }

    public List<ItemRequired_assign_nodes> getRequired_assign_nodes() {
        return lstItemRequired_assign_nodes;
    }

    public List<ItemSignatures> getSignatures() {
        return lstItemSignatures;
    }

    public List<ItemSqlite_ver> getSqlite_ver() {
        return lstSqlite_ver;
    }

    public String getStatus() {
        return strStatus;
    }

    public int getWithdraw_bpm_signature_id() {
        return intWithdraw_bpm_signature_id;
    }

    /**
     * Reads the flag set by setCan_export_pdf; the doubled t is part of the method name that
     * convItemToString calls.
     */
    public boolean gettCan_export_pdf() {
        return blnCan_export_pdf;
    }

    /**
     * The setters store values as given, without range or null checks, so a null or negative value
     * is kept and written back out by convItemToString.
     */
    public void setBpm_doc_id(int bpm_doc_id) {
        this.intBpm_doc_id = bpm_doc_id;
    }

    public void setBpm_flow_id(int bpm_flow_id) {
        this.intBpm_flow_id = bpm_flow_id;
    }

    public void setCan_additional_sign_forward(boolean can_additional_sign_forward) {
        this.blnCan_additional_sign_forward = can_additional_sign_forward;
    }

    public void setCan_additional_sign_inplace(boolean can_additional_sign_inplace) {
        this.blnCan_additional_sign_inplace = can_additional_sign_inplace;
    }

    public void setCan_additional_sign_nodes(List<ItemCan_additional_sign_nodes> can_additional_sign_nodes) {
        this.lstItemCan_additional_sign_nodes = can_additional_sign_nodes;
    }

    public void setCan_cancel(boolean can_cancel) {
        this.blnCan_cancel = can_cancel;
    }

    public void setCan_cc(boolean can_cc) {
        this.blnCan_cc = can_cc;
    }

    public void setCan_cc_targets(List<ItemBpm_user> can_cc_targets) {
        this.lstItemCan_cc_targets = can_cc_targets;
    }

    public void setCan_delete(boolean can_delete) {
        this.blnCan_delete = can_delete;
    }

    /**
     * Writes blnCan_export_pdf, whose getter is gettCan_export_pdf rather than a
     * getCan_export_pdf.
     */
    public void setCan_export_pdf(boolean tCan_export_pdf) {
        this.blnCan_export_pdf = tCan_export_pdf;
    }

    public void setCan_read_reply_cc(boolean can_read_reply_cc) {
        this.blnCan_read_reply_cc = can_read_reply_cc;
    }

    public void setCan_reject(boolean can_reject) {
        this.blnCan_reject = can_reject;
    }

    public void setCan_reply_cc(boolean can_reply_cc) {
        this.blnCan_reply_cc = can_reply_cc;
    }

    public void setCan_revive(boolean can_revive) {
        this.blnCan_revive = can_revive;
    }

    public void setCan_revoke(boolean can_revoke) {
        this.blnCan_revoke = can_revoke;
    }

    public void setCan_submit(boolean can_submit) {
        this.blnCan_submit = can_submit;
    }

    public void setCan_withdraw(boolean can_withdraw) {
        this.blnCan_withdraw = can_withdraw;
    }

    public void setCc_list_for_read(List<ItemCc_list_for_read> cc_list_for_read) {
        this.lstItemCc_list_for_read = cc_list_for_read;
    }

    public void setCc_list_for_reply(List<ItemCc_list_for_reply> cc_list_for_reply) {
        this.lstItemCc_list_for_reply = cc_list_for_reply;
    }

    public void setCc_list_for_reply_sign(List<ItemCc_list_for_reply_sign> cc_list_for_reply_sign) {
        this.lstItemCc_list_for_reply_sign = cc_list_for_reply_sign;
    }

    public void setCode(String code) {
        this.strCode = code;
    }

    public void setContract_code(String contract_code) {
        this.contract_code = contract_code;
    }

    public void setCreation_dttm(String creation_dttm) {
        this.strCreation_dttm = creation_dttm;
    }

    public void setCreator(String creator) {
        this.strCreator = creator;
    }

    public void setCurrent_nodes(List<ItemCurrent_nodes> current_nodes) {
        this.lstCurrent_nodes = current_nodes;
    }

    public void setCust_code(String cust_code) {
        this.cust_code = cust_code;
    }

    public void setDelegate_for_user_name(String delegate_for_user_name) {
        this.strDelegate_for_user_name = delegate_for_user_name;
    }

    public void setDelegate_for_user_sn(String delegate_for_user_sn) {
        this.strDelegate_for_user_sn = delegate_for_user_sn;
    }

    public void setDoc_comments(List<ItemDoc_comments> doc_comments) {
        this.lstItemDoc_comments = doc_comments;
    }

    public void setDoc_title(String doc_title) {
        this.strDoc_title = doc_title;
    }

    public void setErrtrace(String errtrace) {
        this.strErrtrace = errtrace;
    }

    public void setForm_data(List<ItemJobFormValue> form_data) {
        this.lstForm_data = form_data;
    }

    public void setForm_info(ItemDynamicForm form_info) {
        this.objForm_info = form_info;
    }

    public void setIs_completed(boolean is_completed) {
        this.blnIs_completed = is_completed;
    }

    /**
     * Accepts any string, including null, which replaces the "N" default; convItemToString then
     * leaves is_flowform2 out of its output.
     */
    public void setIs_flowform2(String is_flowform2) {
        this.strIs_flowform2 = is_flowform2;
    }

    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public void setJob_sn(String job_sn) {
        this.job_sn = job_sn;
    }

    public void setLatest_version(int latest_version) {
        this.intLatest_version = latest_version;
    }

    public void setMsg(String msg) {
        this.strMsg = msg;
    }

    public void setRelation_custcode(String relation_custcode) {
        this.relation_custcode = relation_custcode;
    }

    public void setReply_id(String reply_id) {
        this.strReply_id = reply_id;
    }

    public void setRequired_assign_agent(boolean required_assign_agent) {
        this.blnRequired_assign_agent = required_assign_agent;
    }

    public void setRequired_assign_nodes(List<ItemRequired_assign_nodes> required_assign_nodes) {
        this.lstItemRequired_assign_nodes = required_assign_nodes;
    }

    /**
     * Replaces the list that findBpmNodeIdByNodeId searches; passing null makes every lookup
     * return 0.
     */
    public void setSignatures(List<ItemSignatures> signatures) {
        this.lstItemSignatures = signatures;
    }

    public void setSqlite_ver(List<ItemSqlite_ver> sqlite_ver) {
        this.lstSqlite_ver = sqlite_ver;
    }

    public void setStatus(String status) {
        this.strStatus = status;
    }

    /**
     * Stores the id exactly as given; the class never checks that it matches an entry in the
     * signature list.
     */
    public void setWithdraw_bpm_signature_id(int withdraw_bpm_signature_id) {
        this.intWithdraw_bpm_signature_id = withdraw_bpm_signature_id;
    }
}
