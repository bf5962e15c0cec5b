/*
 * Holds the eight string fields of an app version reply and converts them to and from a flat JSON
 * text whose keys are the JsonKey constant names. convItemToString writes every field under its
 * key, and convStringToItem reads them back, filling missing or JSON-null keys with defaults.
 * org.json drops a key put with a null value, so a round trip of an object with a null field
 * yields "" for that field, or "-1" for status. Both converters are static and share no state, and
 * the getters and setters only move values in and out of the fields.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoAppVersion implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Log tag used when a parse error is traced.
     */
    private static final String TAG = InfoAppVersion.class.getSimpleName();

    private String strStatus;
    private String strMsg;
    private String strCode;
    /**
     * Version values are kept as text exactly as received; nothing here parses or compares them.
     */
    private String strLatestVersion;
    private String strLatestVersionCode;
    private String strMinVersionCode;
    private String strDbVersion;
    private String strAnnonce;

    public InfoAppVersion() {
        super();
    }

    /**
     * Returns "" for a null item or when a put fails, so a caller never gets partial JSON text.
     * Otherwise it returns a compact object such as {"status":"1","code":"200"}, with null fields
     * left out because org.json removes a key put with null.
     */
    public static String convItemToString(InfoAppVersion item){
        JSONObject json_obj = new JSONObject();
        if(item!=null){
            try {
                json_obj.put(JsonKey.status.name(),(item.getStatus()));
                json_obj.put(JsonKey.code.name(),(item.getCode()));
                json_obj.put(JsonKey.msg.name(),(item.getMsg()));
                json_obj.put(JsonKey.latest_version.name(),(item.getLatestVersion()));
                json_obj.put(JsonKey.latest_version_code.name(),(item.getLatestVersionCode()));
                json_obj.put(JsonKey.min_version_code.name(),(item.getMinVersionCode()));
                json_obj.put(JsonKey.db_version.name(),(item.getDbVersion()));
                json_obj.put(JsonKey.annonce.name(),(item.getAnnonce()));
                return json_obj.toString();
            } catch (JSONException er) {
                return "";
            }
        }
        return "";
    }
    /**
     * Returns null for null or empty input and for text that does not parse as a JSON object,
     * because item is created only after parsing succeeds. Each key that is absent or JSON null
     * gets a default: status "-1" and "" for all others. Example: {"status":"1","msg":null} gives
     * status "1", msg "" and code "". A JSONException thrown after item is created is only traced,
     * and the item is returned with the fields set up to that point.
     */
    public static InfoAppVersion convStringToItem(String sItem) {
        InfoAppVersion item = null;
        if(sItem!=null){
            if(!sItem.equalsIgnoreCase("")) {
                try {
                    JSONObject json_obj = new JSONObject(sItem);
                    item = new InfoAppVersion();
                    item.setStatus(json_obj.has(JsonKey.status.name()) && !json_obj.isNull(JsonKey.status.name())
                            ? json_obj.getString(JsonKey.status.name()) : "-1");
                    item.setCode(json_obj.has(JsonKey.code.name()) && !json_obj.isNull(JsonKey.code.name())
                            ? json_obj.getString(JsonKey.code.name()) : "");
                    item.setMsg(json_obj.has(JsonKey.msg.name()) && !json_obj.isNull(JsonKey.msg.name())
                            ? json_obj.getString(JsonKey.msg.name()) : "");
                    item.setLatestVersion(json_obj.has(JsonKey.latest_version.name()) && !json_obj.isNull(JsonKey.latest_version.name())
                            ? json_obj.getString(JsonKey.latest_version.name()) : "");
                    item.setLatestVersionCode(json_obj.has(JsonKey.latest_version_code.name()) && !json_obj.isNull(JsonKey.latest_version_code.name())
                            ? json_obj.getString(JsonKey.latest_version_code.name()) : "");
                    item.setMinVersionCode(json_obj.has(JsonKey.min_version_code.name()) && !json_obj.isNull(JsonKey.min_version_code.name())
                            ? json_obj.getString(JsonKey.min_version_code.name()) : "");
                    item.setDbVersion(json_obj.has(JsonKey.db_version.name()) && !json_obj.isNull(JsonKey.db_version.name())
                            ? json_obj.getString(JsonKey.db_version.name()) : "");
                    item.setAnnonce(json_obj.has(JsonKey.annonce.name()) && !json_obj.isNull(JsonKey.annonce.name())
                            ? json_obj.getString(JsonKey.annonce.name()) : "");
                } catch (JSONException er) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + er.getMessage());
                }
            } else {
                item = null;
            }
        } else {
            item = null;
        }
        return item;
    }

    public String getAnnonce() {
        return strAnnonce;
    }
    public String getCode() {
        return strCode;
    }
    public String getDbVersion() {
        return strDbVersion;
    }
    public String getLatestVersion() {
        return strLatestVersion;
    }
    public String getLatestVersionCode() {
        return strLatestVersionCode;
    }
    public String getMinVersionCode() {
        return strMinVersionCode;
    }
    public String getMsg() {
        return strMsg;
    }
    public String getStatus() {
        return strStatus;
    }
    public void setAnnonce(String strAnnonce) {
        this.strAnnonce = strAnnonce;
    }
    public void setCode(String strCode) {
        this.strCode = strCode;
    }
    public void setDbVersion(String strDbVersion) {
        this.strDbVersion = strDbVersion;
    }
    public void setLatestVersion(String strLatestVersion) {
        this.strLatestVersion = strLatestVersion;
    }
    public void setLatestVersionCode(String strLatestVersionCode) {
        this.strLatestVersionCode = strLatestVersionCode;
    }
    public void setMinVersionCode(String strMinVersionCode) {
        this.strMinVersionCode = strMinVersionCode;
    }
    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }
    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
    /**
     * Constant names are used verbatim as JSON keys through name(), so renaming or respelling one
     * changes the wire format in both converters.
     */
    public enum JsonKey {
        status,
        code,
        msg,
        latest_version,
        latest_version_code,
        min_version_code,
        db_version,
        annonce;
    }
}
