/*
 * Carries a reply of seven string fields to and from JSON: status, code, msg, errtrace,
 * execute_time, size and cust_code. convStringToItem parses the text with org.json and uses
 * AppUtility.hasFieldValue to decide, for each key, whether to read it or use a default.
 * convItemToString writes the seven getters back under the same names. JsonKey is the one list of
 * key names both directions share, so adding a field means adding a constant, a field, an accessor
 * pair and a line in each converter.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUpdCompanyCustCompData implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoUpdCompanyCustCompData.class.getSimpleName();

    /**
     * The name() of each constant is the JSON key; the order here has no effect on parsing or
     * output.
     */
    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        execute_time,
        size,
        cust_code
    }

    //<editor-fold desc="Attribute">
    private String s_status;
    private String s_code;
    private String s_msg;
    private String s_errtrace;
    /**
     * Stored as text exactly as received, with no conversion to a time or a number.
     */
    private String s_execute_time;
    /**
     * Also kept as a string; nothing here parses it into a count.
     */
    private String s_size;
    private String s_cust_code;

    //</editor-fold>

    //<editor-fold desc="Shared method">
    public static InfoUpdCompanyCustCompData convStringToItem(String strJson) {
        // Remains null for null or empty input, and when the text is not a valid JSON object.
        InfoUpdCompanyCustCompData item = null;
        if (strJson != null) {
            if (strJson.equalsIgnoreCase("") == false) {
                try {
                    JSONObject json = new JSONObject(strJson);
                    // Created right after a successful parse. A getString failure partway through
                    // returns this object with only the earlier fields filled.
                    item = new InfoUpdCompanyCustCompData();
                    // When hasFieldValue reports no value for the key, status falls back to "-1"
                    // and every other field to "". For example, {"code":"200","size":null} would
                    // give status "-1", code "200" and size "", if hasFieldValue treats null as no
                    // value.
                    item.setStatus(AppUtility.hasFieldValue(json, JsonKey.status.name()) ? json.getString(JsonKey.status.name()) : "-1");
                    item.setCode(AppUtility.hasFieldValue(json, JsonKey.code.name()) ? json.getString(JsonKey.code.name()) : "");
                    item.setMsg(AppUtility.hasFieldValue(json, JsonKey.msg.name()) ? json.getString(JsonKey.msg.name()) : "");
                    item.setErrtrace(AppUtility.hasFieldValue(json, JsonKey.errtrace.name()) ? json.getString(JsonKey.errtrace.name()) : "");
                    item.setExecute_time(AppUtility.hasFieldValue(json, JsonKey.execute_time.name()) ? json.getString(JsonKey.execute_time.name()) : "");
                    item.setSize(AppUtility.hasFieldValue(json, JsonKey.size.name()) ? json.getString(JsonKey.size.name()) : "");
                    // cust_code is read last, so it is the first field left unset if any earlier
                    // getString throws.
                    item.setCust_code(AppUtility.hasFieldValue(json, JsonKey.cust_code.name()) ? json.getString(JsonKey.cust_code.name()) : "");
                } catch (JSONException e) {
                    // Only a verbose trace records the failure; the caller still gets null or the
                    // partial item.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
                }
            }
        }
        return item;
    }

    /**
     * A null item leaves the JSONObject empty, so the result is "{}".
     */
    public static String convItemToString(InfoUpdCompanyCustCompData item) {
        JSONObject json = new JSONObject();
        if (item != null) {
            try {
                json.put(JsonKey.status.name(), item.getStatus());
                json.put(JsonKey.code.name(), item.getCode());
                json.put(JsonKey.msg.name(), item.getMsg());
                json.put(JsonKey.errtrace.name(), item.getErrtrace());
                json.put(JsonKey.execute_time.name(), item.getExecute_time());
                json.put(JsonKey.size.name(), item.getSize());
                // put removes the key when its value is null, so unset fields are missing from the
                // output instead of appearing as JSON null.
                json.put(JsonKey.cust_code.name(), item.getCust_code());
            } catch (JSONException e) {
            }
        }
        // A JSONException from any put above is discarded, and the object built so far is still
        // returned as text.
        return json.toString();
    }
    //</editor-fold>

    //<editor-fold desc="Getter setter">

    public String getStatus() {
        return s_status;
    }

    public void setStatus(String s_status) {
        this.s_status = s_status;
    }

    public String getCode() {
        return s_code;
    }

    public void setCode(String s_code) {
        this.s_code = s_code;
    }

    public String getMsg() {
        return s_msg;
    }

    public void setMsg(String s_msg) {
        this.s_msg = s_msg;
    }

    public String getErrtrace() {
        return s_errtrace;
    }

    public void setErrtrace(String s_errtrace) {
        this.s_errtrace = s_errtrace;
    }

    public String getExecute_time() {
        return s_execute_time;
    }

    public void setExecute_time(String s_execute_time) {
        this.s_execute_time = s_execute_time;
    }

    public String getSize() {
        return s_size;
    }

    public void setSize(String s_size) {
        this.s_size = s_size;
    }

    public String getCust_code() {
        return s_cust_code;
    }

    public void setCust_code(String s_cust_code) {
        // Accepts null, which convItemToString then leaves out of the JSON.
        this.s_cust_code = s_cust_code;
    }

    //</editor-fold>
}
