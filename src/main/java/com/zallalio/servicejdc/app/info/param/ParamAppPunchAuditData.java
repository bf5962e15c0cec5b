/*
 * Holds four strings, work_sn, type, audit_status and audit_comment. convItemToString and
 * convStringToItem move all four to and from JSON text keyed by the JsonKey names, while
 * getParamAppPunchAuditData builds a narrower object with only the status and the comment.
 */
package com.zallalio.servicejdc.app.info.param;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamAppPunchAuditData implements Serializable {
    private final static String TAG = ParamAppPunchAuditData.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    public enum JsonKey {
        work_sn,
        type,
        audit_status,
        audit_comment
    }

    /**
     * Writes all four keys; a null item gives "{}" and null fields are dropped from the output,
     * since putting null removes the key.
     */
    public static String convItemToString(ParamAppPunchAuditData pItem) {
        JSONObject params = new JSONObject();
        try {
            if (pItem != null) {
                params.put(JsonKey.work_sn.name(), pItem.getWork_sn());
                params.put(JsonKey.type.name(), pItem.getType());
                params.put(JsonKey.audit_comment.name(), pItem.getAudit_comment());
                params.put(JsonKey.audit_status.name(), pItem.getAudit_status());
            }
        } catch (JSONException e) {
        }

        return params.toString();
    }

    /**
     * Null, empty or unparseable text returns null; otherwise each absent or JSON null key becomes
     * "" in the new item.
     */
    public static ParamAppPunchAuditData convStringToItem(String pItem) {
        ParamAppPunchAuditData item = null;
        if ((pItem != null) && !pItem.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(pItem);
                if (jsonObject != null) {
                    item = new ParamAppPunchAuditData();
                    item.setWork_sn(jsonObject.has(JsonKey.work_sn.name()) && !jsonObject.isNull(JsonKey.work_sn.name()) ? jsonObject.getString(JsonKey.work_sn.name()) : "");
                    item.setType(jsonObject.has(JsonKey.type.name()) && !jsonObject.isNull(JsonKey.type.name()) ? jsonObject.getString(JsonKey.type.name()) : "");
                    item.setAudit_comment(jsonObject.has(JsonKey.audit_comment.name()) && !jsonObject.isNull(JsonKey.audit_comment.name()) ? jsonObject.getString(JsonKey.audit_comment.name()) : "");
                    item.setAudit_status(jsonObject.has(JsonKey.audit_status.name()) && !jsonObject.isNull(JsonKey.audit_status.name()) ? jsonObject.getString(JsonKey.audit_status.name()) : "");
                }
            } catch (JSONException e) {
            }
        }

        return item;
    }

    /**
     * Unlike convItemToString, writes only audit_status and audit_comment: an item with work_sn
     * "5", status "1" and comment "ok" yields an object holding just audit_status "1" and
     * audit_comment "ok", with work_sn and type left out.
     */
    public static String getParamAppPunchAuditData(ParamAppPunchAuditData pItem){
        JSONObject params = new JSONObject();
        try{
            if(pItem != null){
                params.put(JsonKey.audit_status.name(),pItem.getAudit_status());
                params.put(JsonKey.audit_comment.name(),pItem.getAudit_comment());
            }
        }catch (JSONException e){

        }

        return params.toString();
    }

    /**
     * Plain strings; convStringToItem fills them with "" rather than null when a key is missing.
     */
    private String work_sn;
    private String type;
    private String audit_status;
    private String audit_comment;

    public String getAudit_comment() {
        return audit_comment;
    }

    public String getAudit_status() {
        return audit_status;
    }

    public String getType() {
        return type;
    }

    public String getWork_sn() {
        return work_sn;
    }

    public void setAudit_comment(String audit_comment) {
        this.audit_comment = audit_comment;
    }

    public void setAudit_status(String audit_status) {
        this.audit_status = audit_status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWork_sn(String work_sn) {
        this.work_sn = work_sn;
    }
}
