/*
 * Holds the reply for one form submission: status strings, a list of ItemJobFormValue under
 * "data", a single ItemDynamicForm under "form_info" and a relation_custcode string. Lists and the
 * form go through their item classes' converters, while the strings are put and read directly.
 * Unlike the data list, form_info travels as a JSON string holding the form's own serialized text,
 * so the writer and reader here must both keep that string form. Missing or null keys read back as
 * "-1" for status and "" for every other string.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemJobFormValue;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetFormDataByReplyID implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * Tag given to TraceUtility on parse errors.
     */
    private static final String TAG = InfoGetFormDataByReplyID.class.getSimpleName();

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    /**
     * Field values read from the "data" key.
     */
    private java.util.List<ItemJobFormValue> lstData;
    /**
     * One form description, not a list; serialized separately by ItemDynamicForm.
     */
    private ItemDynamicForm form_info;
    /**
     * Read from "relation_custcode"; defaults to "" like the other strings.
     */
    private String strRelation_custcode;

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        data,
        form_info,
        relation_custcode
    }
    /**
     * Null input returns "{}". The seven keys are put in order, and a swallowed JSONException
     * leaves out every key after the failing put. A null relation_custcode or form_info text
     * removes that key.
     */
    public static String convItemToString(InfoGetFormDataByReplyID infoReplyFormDetail) {
        JSONObject jObj = new JSONObject();
        try {
            if (infoReplyFormDetail != null) {
                jObj.put(JsonKey.status.name(), infoReplyFormDetail.getStatus());
                jObj.put(JsonKey.code.name(),infoReplyFormDetail.getCode());
                jObj.put(JsonKey.msg.name(),infoReplyFormDetail.getMsg());
                jObj.put(JsonKey.errtrace.name(),infoReplyFormDetail.getErrtrace());
                jObj.put(JsonKey.data.name(),ItemJobFormValue.convListToJSONArray(infoReplyFormDetail.getData()));
                // The value is the text from ItemDynamicForm.convItemToString, so the output holds
                // a quoted string rather than a nested object. Changing it to an object would
                // break the getString-based read in convStringToItem.
                jObj.put(JsonKey.form_info.name(),ItemDynamicForm.convItemToString(infoReplyFormDetail.getForm_info()));
                jObj.put(JsonKey.relation_custcode.name(),infoReplyFormDetail.getRelation_custcode());
            }
        } catch (JSONException e) {
            //Do nothing
        }
        return jObj.toString();
    }

    /**
     * Null or "" input, or text that does not parse as a JSON object, returns null. After
     * creation, a JSONException from any getter is traced, and the object comes back with the
     * fields set before the failure and null for the rest.
     */
    public static InfoGetFormDataByReplyID convStringToItem(String jStr) {
        InfoGetFormDataByReplyID infoReplyFormDetail = null;
        JSONObject jObj;
        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {
                jObj = new JSONObject(jStr);
                infoReplyFormDetail = new InfoGetFormDataByReplyID();
                infoReplyFormDetail.setStatus(jObj.has(JsonKey.status.name()) && !jObj.isNull(JsonKey.status.name()) ? jObj.getString(JsonKey.status.name()) : "-1");
                infoReplyFormDetail.setCode(jObj.has(JsonKey.code.name()) && !jObj.isNull(JsonKey.code.name()) ? jObj.getString(JsonKey.code.name()) : "");
                infoReplyFormDetail.setMsg(jObj.has(JsonKey.msg.name()) && !jObj.isNull(JsonKey.msg.name()) ? jObj.getString(JsonKey.msg.name()) : "");
                infoReplyFormDetail.setErrtrace(jObj.has(JsonKey.errtrace.name()) && !jObj.isNull(JsonKey.errtrace.name()) ? jObj.getString(JsonKey.errtrace.name()) : "");
                infoReplyFormDetail.setData(ItemJobFormValue.convStringToList(jObj.has(JsonKey.data.name()) && !jObj.isNull(JsonKey.data.name()) ? jObj.getString(JsonKey.data.name()) : ""));
                // form_info is read as a string and parsed by ItemDynamicForm.convStringToItem,
                // mirroring how convItemToString wrote it; a missing or null key passes "".
                infoReplyFormDetail.setForm_info(ItemDynamicForm.convStringToItem(jObj.has(JsonKey.form_info.name()) && !jObj.isNull(JsonKey.form_info.name()) ? jObj.getString(JsonKey.form_info.name()) : ""));
                // Set last, so any earlier failure leaves it null instead of "".
                infoReplyFormDetail.setRelation_custcode(jObj.has(JsonKey.relation_custcode.name()) && !jObj.isNull(JsonKey.relation_custcode.name()) ? jObj.getString(JsonKey.relation_custcode.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return infoReplyFormDetail;
    }

    public String getRelation_custcode() {
        return strRelation_custcode;
    }

    public String getCode() {
        return strCode;
    }


    public java.util.List<ItemJobFormValue> getData() {
        return lstData;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public ItemDynamicForm getForm_info() {
        return form_info;
    }

    public String getMsg() {
        return strMsg;
    }


    public String getStatus() {
        return strStatus;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setData(java.util.List<ItemJobFormValue> lstData) {
        this.lstData = lstData;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }


    /**
     * Stores the given form reference without copying it.
     */
    public void setForm_info(ItemDynamicForm form_info) {
        this.form_info = form_info;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setRelation_custcode(String strRelation_custcode) {
        this.strRelation_custcode = strRelation_custcode;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }


}
