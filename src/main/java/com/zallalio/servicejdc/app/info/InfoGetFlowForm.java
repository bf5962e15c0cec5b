/*
 * Holds a flow-form reply with status, code, msg, errtrace and two lists: dynamic forms under
 * "data" and ItemSqlite_ver entries under "sqlite_ver". convItemToString turns each list into a
 * JSON array via its item class and puts it beside the strings. convStringToItem parses the text,
 * applies defaults ("-1" for status, "" otherwise) and passes each list's text to the matching
 * convStringToList. The two list conversions are delegated entirely to ItemDynamicForm and
 * ItemSqlite_ver, so the item classes decide how empty or malformed list text is handled.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemSqlite_ver;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetFlowForm implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Tag for the verbose trace written when parsing fails.
     */
    private static final String TAG = InfoGetFlowForm.class.getSimpleName();

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    /**
     * Forms read from the "data" key.
     */
    private java.util.List<ItemDynamicForm> lstData;
    /**
     * Entries read from the "sqlite_ver" key; filled independently of lstData.
     */
    private java.util.List<ItemSqlite_ver> lstSqlite_ver;

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        data,
        sqlite_ver
    }
    /**
     * Null input gives "{}". The data array is put before sqlite_ver, so a JSONException while
     * putting data leaves both lists out. A null list or string getter drops its key, which the
     * reader turns into "" or "-1".
     */
    public static String convItemToString(InfoGetFlowForm infoDynamicForm) {
        JSONObject jObj = new JSONObject();
        try {
            if (infoDynamicForm != null) {
                jObj.put(JsonKey.status.name(), infoDynamicForm.getStatus());
                jObj.put(JsonKey.code.name(),infoDynamicForm.getCode());
                jObj.put(JsonKey.msg.name(),infoDynamicForm.getMsg());
                jObj.put(JsonKey.errtrace.name(),infoDynamicForm.getErrtrace());
                jObj.put(JsonKey.data.name(),ItemDynamicForm.convListToJSONArray(infoDynamicForm.getData()));
                jObj.put(JsonKey.sqlite_ver.name(),ItemSqlite_ver.convListToJSONArray(infoDynamicForm.getSqlite_ver()));
            }
        } catch (JSONException e) {
            //Do nothing
        }
        return jObj.toString();
    }


    /**
     * Returns null for null or "" input, or when JSONObject rejects the text. Fields are set in
     * order: status, code, msg, errtrace, data, sqlite_ver. An exception partway, such as
     * getString failing on data, is traced, and the object is returned with every later field,
     * sqlite_ver included, still null.
     */
    public static InfoGetFlowForm convStringToItem(String jStr) {
        InfoGetFlowForm infoDynamicForm = null;
        JSONObject jObj;
        if (jStr != null && !jStr.equalsIgnoreCase("")) {
            try {
                jObj = new JSONObject(jStr);
                infoDynamicForm = new InfoGetFlowForm();
                infoDynamicForm.setStatus(jObj.has(JsonKey.status.name()) && !jObj.isNull(JsonKey.status.name()) ? jObj.getString(JsonKey.status.name()) : "-1");
                infoDynamicForm.setCode(jObj.has(JsonKey.code.name()) && !jObj.isNull(JsonKey.code.name()) ? jObj.getString(JsonKey.code.name()) : "");
                infoDynamicForm.setMsg(jObj.has(JsonKey.msg.name()) && !jObj.isNull(JsonKey.msg.name()) ? jObj.getString(JsonKey.msg.name()) : "");
                infoDynamicForm.setErrtrace(jObj.has(JsonKey.errtrace.name()) && !jObj.isNull(JsonKey.errtrace.name()) ? jObj.getString(JsonKey.errtrace.name()) : "");
                infoDynamicForm.setData(ItemDynamicForm.convStringToList(jObj.has(JsonKey.data.name()) && !jObj.isNull(JsonKey.data.name()) ? jObj.getString(JsonKey.data.name()) : ""));
                // A missing or null sqlite_ver key passes "" to ItemSqlite_ver.convStringToList
                // rather than skipping the call.
                infoDynamicForm.setSqlite_ver(ItemSqlite_ver.convStringToList(jObj.has(JsonKey.sqlite_ver.name()) && !jObj.isNull(JsonKey.sqlite_ver.name()) ? jObj.getString(JsonKey.sqlite_ver.name()) : ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return infoDynamicForm;
    }
    public String getCode() {
        return strCode;
    }

    public java.util.List<ItemDynamicForm> getData() {
        return lstData;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public String getMsg() {
        return strMsg;
    }

    public java.util.List<ItemSqlite_ver> getSqlite_ver() {
        return lstSqlite_ver;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setData(java.util.List<ItemDynamicForm> lstData) {
        this.lstData = lstData;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    /**
     * Stores the caller's list as is.
     */
    public void setSqlite_ver(java.util.List<ItemSqlite_ver> lstSqlite_ver) {
        this.lstSqlite_ver = lstSqlite_ver;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

}
