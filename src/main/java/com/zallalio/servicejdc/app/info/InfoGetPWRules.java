/*
 * Holds one response with password rule data: a rule-flags object and two ItemRules lists, one
 * under rules_app and one under rules_server, alongside the common status, code, msg and errtrace
 * strings. Conversion is done by hand with org.json, and the nested parts are handed to
 * ItemRuleFlags and ItemRules, whose own converters decide their format. On reading, each nested
 * value is taken as a string and passed to those converters, with "" passed when the key is
 * missing or JSON null.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemRuleFlags;
import com.zallalio.servicejdc.app.info.item.ItemRules;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetPWRules implements Serializable {

    private static final String TAG = InfoGetPWRules.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String strCode;
    private String strErrtrace;
    private String strMsg;
    private String strStatus;

    /**
     * Nested flags, written through ItemRuleFlags.convItemToString and read back through
     * ItemRuleFlags.convStringToItem.
     */
    private ItemRuleFlags itemRuleFlags;
    /**
     * Stored under the rules_app key; lstRulesServer below uses rules_server, and both go through
     * the same ItemRules converters.
     */
    private List<ItemRules> lstRulesApp;
    private List<ItemRules> lstRulesServer;


    /**
     * A null item yields "{}". Fields whose getters return null are dropped, because org.json
     * removes a key when it is put with null. A JSONException is passed to
     * TraceUtility.traceStackTrace, and the keys already put are still written.
     */
    public static String convItemToString(InfoGetPWRules item){
        JSONObject json = new JSONObject();

        if (item != null)
            try {
                json.put(JsonKey.status.name(), item.getStatus());
                json.put(JsonKey.code.name(), item.getCode());
                json.put(JsonKey.msg.name(),  item.getMsg());
                json.put(JsonKey.errtrace.name(), item.getErrtrace());
                json.put(JsonKey.rules_flag.name(), ItemRuleFlags.convItemToString(item.getRuleFlags()));
                json.put(JsonKey.rules_app.name(), ItemRules.convListToJSONArray(item.getRulesApp()));
                json.put(JsonKey.rules_server.name(), ItemRules.convListToJSONArray(item.getRulesServer()));

            } catch (JSONException ex) {
                TraceUtility.traceStackTrace(ex);
            }
        return (json.toString());
    }

    /**
     * Null or empty input returns null, as does text that is not a JSON object. Any JSONException
     * after construction leaves result assigned, so the object comes back with only the setters
     * before the failure applied. Status defaults to "-1" and the other strings to "".
     */
    public static InfoGetPWRules convStringToItem(String str) {
        InfoGetPWRules result = null;

        if (str != null){
            if (!str.equalsIgnoreCase("")){
                try {
                    JSONObject json = new JSONObject(str);
                    result = new InfoGetPWRules();
                    result.setStatus(json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name()) ? json.getString(JsonKey.status.name()) : "-1");
                    result.setCode(json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name()) ? json.getString(JsonKey.code.name()) : "");
                    result.setMsg(json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name()) ? json.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(json.has(JsonKey.errtrace.name()) && !json.isNull(JsonKey.errtrace.name()) ? json.getString(JsonKey.errtrace.name()) : "");
                    result.setRuleFlags(ItemRuleFlags.convStringToItem(json.has(JsonKey.rules_flag.name()) && !json.isNull(JsonKey.rules_flag.name()) ? json.getString(JsonKey.rules_flag.name()) : ""));
                    result.setRulesApp(ItemRules.convStringToList(json.has(JsonKey.rules_app.name()) && !json.isNull(JsonKey.rules_app.name()) ? json.getString(JsonKey.rules_app.name()) : ""));
                    result.setRulesServer(ItemRules.convStringToList(json.has(JsonKey.rules_server.name()) && !json.isNull(JsonKey.rules_server.name()) ? json.getString(JsonKey.rules_server.name()) : ""));

                } catch (JSONException ex) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
                }
            }
        }
        return (result);
    }

    /**
     * The wire key for the flags is rules_flag, singular, even though the accessors are named
     * getRuleFlags and setRuleFlags.
     */
    public enum JsonKey{ status, code, msg, errtrace, rules_flag, rules_app, rules_server }

    public String getCode() {
        return strCode;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public String getMsg() {
        return strMsg;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public ItemRuleFlags getRuleFlags() {
        return itemRuleFlags;
    }

    public void setRuleFlags(ItemRuleFlags itemRuleFlags) {
        this.itemRuleFlags = itemRuleFlags;
    }

    public List<ItemRules> getRulesApp() {
        return lstRulesApp;
    }

    public void setRulesApp(List<ItemRules> lstRulesApp) {
        this.lstRulesApp = lstRulesApp;
    }

    public List<ItemRules> getRulesServer() {
        return lstRulesServer;
    }

    public void setRulesServer(List<ItemRules> lstRulesServer) {
        this.lstRulesServer = lstRulesServer;
    }
}
