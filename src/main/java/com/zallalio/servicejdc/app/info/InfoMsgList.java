/*
 * Holds one message-list response and converts it to and from JSON text. Its contents are status,
 * code, text, error trace, a raw messages array, a sync timestamp and a list of ItemMsgList
 * entries. convItemToString writes each field under its JsonKey name and hands the data list to
 * ItemMsgList.convListToString. convStringToItem reads the same keys back and fills in defaults
 * for absent or null keys. Both directions take their key spellings from the one enum, so renaming
 * a constant changes the JSON format on both sides at once.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemMsgList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoMsgList implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoMsgList.class.getSimpleName();

    /**
     * Returns "{}" for a null item. Fields whose getter returns null are left out, because
     * org.json's put removes a key given a null value. A JSONException part-way is swallowed, so
     * the text then holds only the keys written before it.
     */
    public static String convItemToString(InfoMsgList item) {
        JSONObject jsonItem = new JSONObject();
        if(item != null) {
            try {
                jsonItem.put(JsonKey.status.name(), item.getStatus());
                jsonItem.put(JsonKey.code.name(), item.getCode());
                jsonItem.put(JsonKey.msg.name(), item.getMsg());
                jsonItem.put(JsonKey.errtrace.name(), item.getErrtrace());
                // The messages array is stored as a nested JSON array, whereas data below goes
                // through ItemMsgList.convListToString and is read back with getString.
                jsonItem.put(JsonKey.messages.name(), item.getMessages());
                jsonItem.put(JsonKey.syn_dttm.name(), item.getSyn_dttm());
                jsonItem.put(JsonKey.data.name(), ItemMsgList.convListToString(item.getData()));
            } catch (JSONException e) {}
        }
        return jsonItem.toString();
    }

    /**
     * Returns null for null or empty input, or when the text is not a JSON object. Missing or null
     * keys fall back to defaults: status becomes "-1", messages becomes null, and the other
     * strings become "". Example: {"code":"E01"} yields status "-1", code "E01" and msg "". If a
     * later read throws, the error is traced and the partly filled item is still returned.
     */
    public static InfoMsgList convStringToItem(String strItem) {

        InfoMsgList item = null;
        if(strItem != null && !strItem.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(strItem);
                item = new InfoMsgList();

                item.setStatus((json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name())) ? json.getString(JsonKey.status.name()) : "-1");
                item.setCode((json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name())) ? json.getString(JsonKey.code.name()) : "");
                item.setMsg((json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name())) ? json.getString(JsonKey.msg.name()) : "");
                item.setErrtrace((json.has(JsonKey.errtrace.name()) && !json.isNull(JsonKey.errtrace.name())) ? json.getString(JsonKey.errtrace.name()) : "");
                item.setMessages((json.has(JsonKey.messages.name()) && !json.isNull(JsonKey.messages.name())) ? json.getJSONArray(JsonKey.messages.name()) : null);
                item.setSyn_dttm((json.has(JsonKey.syn_dttm.name()) && !json.isNull(JsonKey.syn_dttm.name())) ? json.getString(JsonKey.syn_dttm.name()) : "");

                item.setMsg((json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name())) ? json.getString(JsonKey.msg.name()) : "");

                // When data is absent or null, an empty string is still passed to
                // ItemMsgList.convStringToList, so the resulting list depends on how that method
                // treats empty text.
                item.setData(ItemMsgList.convStringToList((json.has(JsonKey.data.name()) && !json.isNull(JsonKey.data.name())) ? json.getString(JsonKey.data.name()) : ""));

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }

        }
        return item;
    }

    /**
     * Constant names become the JSON keys through name(), so they must match the key spelling of
     * the JSON text exactly.
     */
    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        messages,
        syn_dttm,
        data,
    }

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private JSONArray jsaMessages;
    private List<ItemMsgList> lstData;
    private String strSyn_dttm;


    public String getCode() {
        return strCode;
    }

    public List<ItemMsgList> getData() {
        return lstData;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public JSONArray getMessages() {
        return jsaMessages;
    }

    public String getMsg() {
        return strMsg;
    }

    public String getStatus() {
        return strStatus;
    }

    public String getSyn_dttm() {
        return strSyn_dttm;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setData(List<ItemMsgList> lstData) {
        this.lstData = lstData;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setMessages(JSONArray jsaMessages) {
        this.jsaMessages = jsaMessages;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public void setSyn_dttm(String strSyn_dttm) {
        this.strSyn_dttm = strSyn_dttm;
    }
}
