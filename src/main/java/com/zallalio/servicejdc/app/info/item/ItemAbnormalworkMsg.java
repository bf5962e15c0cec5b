/*
 * Holds an audit record (work id, audit comment, audit status, type) and converts it to and from
 * org.json text. The writers emit only audit_comment and audit_status, while the readers also take
 * work_id and type. So text written here and read back yields work_id 0 and type "". Every key
 * comes from the JsonKey constants' names, and JSON errors are swallowed or only traced rather
 * than thrown.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAbnormalworkMsg implements Serializable {
    private final static String TAG = ItemAbnormalworkMsg.class.getSimpleName();
    private static final long serialVersionUID = 0x1L;
    /**
     * Starts as "", but type starts null until a setter or a reader assigns it.
     */
    private String audit_comment = "";
    private int audit_status;
    private String type;
    private int work_id;

    /**
     * A null argument gives "{}". Otherwise comment "ok" with status 2 gives an object holding
     * only those two keys, audit_comment "ok" and audit_status 2.
     */
    public static String convItemToString(ItemAbnormalworkMsg itemAbnormalworkMsg) {
        JSONObject result = new JSONObject();
        try {
            if (itemAbnormalworkMsg != null) {
                result.put(JsonKey.audit_comment.name(), itemAbnormalworkMsg.getAudit_comment());
                result.put(JsonKey.audit_status.name(), itemAbnormalworkMsg.getAudit_status());
            }
        } catch (JSONException e) {
        }
        return result.toString();
    }

    /**
     * Despite its name it takes one item and wraps it as a one-element array. Null gives an empty
     * array, and a JSONException leaves the array empty because the object is added last.
     */
    public static JSONArray convListToJSONArray(ItemAbnormalworkMsg itemAbnormalworkMsg) {
        JSONArray result = new JSONArray();
        if (itemAbnormalworkMsg != null) {
            try {
                JSONObject objItem = new JSONObject();
                objItem.put(JsonKey.audit_comment.name(), itemAbnormalworkMsg.getAudit_comment());
                objItem.put(JsonKey.audit_status.name(), itemAbnormalworkMsg.getAudit_status());
                result.put(objItem);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static String convListToString(ItemAbnormalworkMsg itemAbnormalworkMsg) {
        return convListToJSONArray(itemAbnormalworkMsg).toString();
    }

    /**
     * Returns null for null, "" or text that is not a JSON object. A missing or JSON-null key
     * falls back to 0 or "", so {"work_id":5,"audit_status":null} gives work_id 5, status 0,
     * comment "" and type "". If a later getter throws, as with a non-numeric work_id, the error
     * is traced and the partly filled object is still returned.
     */
    public static ItemAbnormalworkMsg convStringToItem(String str) {
        ItemAbnormalworkMsg result = null;
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONObject objItem = new JSONObject(str);
                result = new ItemAbnormalworkMsg();
                result.setWork_id(objItem.has(JsonKey.work_id.name()) && !objItem.isNull(JsonKey.work_id.name()) ? objItem.getInt(JsonKey.work_id.name()) : 0);
                result.setAudit_comment(objItem.has(JsonKey.audit_comment.name()) && !objItem.isNull(JsonKey.audit_comment.name()) ? objItem.getString(JsonKey.audit_comment.name()) : "");
                result.setAudit_status(objItem.has(JsonKey.audit_status.name()) && !objItem.isNull(JsonKey.audit_status.name()) ? objItem.getInt(JsonKey.audit_status.name()) : 0);
                result.setType(objItem.has(JsonKey.type.name()) && !objItem.isNull(JsonKey.type.name()) ? objItem.getString(JsonKey.type.name()) : "");
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Reads a JSON array of objects with the same per-key defaults as convStringToItem. On the
     * first failure, such as an element that is not an object, it stops silently and returns the
     * items built so far. So [] or unparseable text gives an empty list, never null.
     */
    public static List<ItemAbnormalworkMsg> convStringToList(String str) {
        List<ItemAbnormalworkMsg> result = new ArrayList();
        if (str != null && !str.equalsIgnoreCase("")) {
            try {
                JSONArray objArray = new JSONArray(str);
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject objItem = objArray.getJSONObject(i);
                    ItemAbnormalworkMsg objTmpItem = new ItemAbnormalworkMsg();
                    objTmpItem.setWork_id(objItem.has(JsonKey.work_id.name()) && !objItem.isNull(JsonKey.work_id.name()) ? objItem.getInt(JsonKey.work_id.name()) : 0);
                    objTmpItem.setAudit_comment(objItem.has(JsonKey.audit_comment.name()) && !objItem.isNull(JsonKey.audit_comment.name()) ? objItem.getString(JsonKey.audit_comment.name()) : "");
                    objTmpItem.setAudit_status(objItem.has(JsonKey.audit_status.name()) && !objItem.isNull(JsonKey.audit_status.name()) ? objItem.getInt(JsonKey.audit_status.name()) : 0);
                    objTmpItem.setType(objItem.has(JsonKey.type.name()) && !objItem.isNull(JsonKey.type.name()) ? objItem.getString(JsonKey.type.name()) : "");
                    result.add(objTmpItem);
                }
            } catch (JSONException e) {
            }
        }
        return result;

    }

    public String getAudit_comment() {
        return this.audit_comment;
    }

    public int getAudit_status() {
        return this.audit_status;
    }

    public String getType() {
        return this.type;
    }

    public int getWork_id() {
        return this.work_id;
    }

    public void setAudit_comment(String str) {
        this.audit_comment = str;
    }

    public void setAudit_status(int n) {
        this.audit_status = n;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setWork_id(int n) {
        this.work_id = n;
    }

    /**
     * Each constant's name() is the wire key, so renaming one changes the JSON format. data is not
     * referenced by this class.
     */
    public enum JsonKey {
        work_id,
        audit_comment,
        audit_status,
        type,
        data;
    }
}
