/*
 * Carries a reply with a status, code, message, error trace and one nested ItemChatgpt, and
 * converts it to and from JSON text keyed by the JsonKey constant names. The nested item is stored
 * as a string value. convItemToString embeds the text from ItemChatgpt.convItemToString, and
 * convStringToItem reads that string back and hands it to ItemChatgpt.convStringToItem. Both
 * directions write their intermediate text to the verbose trace.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_custhist.ItemChatgpt;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAskChatgpt implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoAskChatgpt.class.getSimpleName();
    private String s_status;
    private String s_msg;
    private String s_errtrace;
    private String s_code;
    private ItemChatgpt item_data;

    public InfoAskChatgpt() {
        super();
    }

    /**
     * A null item yields "{}" rather than "". A JSONException during the puts is swallowed, so the
     * text holds whichever keys were written before it. Null fields are left out, because org.json
     * drops keys put with a null value.
     */
    public static String convItemToString(InfoAskChatgpt item){
        JSONObject json_obj = new JSONObject();
        if(item!=null){
            try {
                json_obj.put(InfoAskChatgpt.JsonKey.status.name(),(item.getStatus()));
                json_obj.put(InfoAskChatgpt.JsonKey.code.name(),(item.getCode()));
                json_obj.put(InfoAskChatgpt.JsonKey.msg.name(),(item.getMsg()));
                json_obj.put(InfoAskChatgpt.JsonKey.errtrace.name(),(item.getErrtrace()));
                // The nested item goes in as an escaped JSON string, not as a nested object, so
                // readers must parse this value a second time.
                json_obj.put(JsonKey.data.name(),(ItemChatgpt.convItemToString(item.getData())));
            } catch (JSONException er) {
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "convItemToString = "+json_obj.toString());
        return json_obj.toString();
    }
    /**
     * Returns null when AppUtility.isEmptyString rejects the input or when the text does not
     * parse, because item is created only after parsing. Missing fields default to "-1" for status
     * and "" for the others.
     */
    public static InfoAskChatgpt convStringToItem(String sItem) {
        InfoAskChatgpt item = null;
        if (!AppUtility.isEmptyString(sItem)) {
            try {
                JSONObject json_obj = new JSONObject(sItem);
                item = new InfoAskChatgpt();
                item.setStatus(AppUtility.hasFieldValue(json_obj, InfoAskChatgpt.JsonKey.status.name()) ?
                        json_obj.getString(InfoAskChatgpt.JsonKey.status.name()) : "-1");
                item.setCode(AppUtility.hasFieldValue(json_obj, InfoAskChatgpt.JsonKey.code.name()) ?
                        json_obj.getString(InfoAskChatgpt.JsonKey.code.name()) : "");
                item.setMsg(AppUtility.hasFieldValue(json_obj, InfoAskChatgpt.JsonKey.msg.name()) ?
                        json_obj.getString(InfoAskChatgpt.JsonKey.msg.name()) : "");
                item.setErrtrace(AppUtility.hasFieldValue(json_obj, InfoAskChatgpt.JsonKey.errtrace.name()) ?
                        json_obj.getString(InfoAskChatgpt.JsonKey.errtrace.name()) : "");
                // data is read with getString, so the nested item must arrive as a string value.
                // When it is absent, "" is passed on, and whatever ItemChatgpt.convStringToItem
                // returns for it is stored.
                String sItem_data = AppUtility.hasFieldValue(json_obj, JsonKey.data.name()) ?
                        json_obj.getString(JsonKey.data.name()) : "";
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "InfoAskChatgpt sItem_data = "+sItem_data);
                item.setData(ItemChatgpt.convStringToItem(sItem_data));
            } catch (JSONException er) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + er.getMessage());
            }
        }
        return item;
    }

    public String getCode() {
        return s_code;
    }
    public ItemChatgpt getData() {
        return item_data;
    }
    public String getErrtrace() {
        return s_errtrace;
    }
    public String getMsg() {
        return s_msg;
    }
    public String getStatus() {
        return s_status;
    }
    public void setCode(String s_code) {
        this.s_code = s_code;
    }
    public void setData(ItemChatgpt item_data) {
        this.item_data = item_data;
    }
    public void setErrtrace(String s_errtrace) {
        this.s_errtrace = s_errtrace;
    }
    public void setMsg(String s_msg) {
        this.s_msg = s_msg;
    }
    public void setStatus(String s_status) {
        this.s_status = s_status;
    }
    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        data;
    }
}
