/*
 * Converts a reply of status, code, msg and errtrace, plus a list of ItemCusthistContact under the
 * key data, between JSON text and a serializable object. The scalar keys are handled with org.json
 * and defaults. The data value is handed to ItemCusthistContact as text in both directions, so
 * this class never walks the list itself.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoUpdCompanyCustContactData implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoUpdCompanyCustContactData.class.getSimpleName();

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        /**
         * The key of the nested contact list. It is read and written as a string value, not
         * handled here as a JSON array.
         */
        data
    }

    //<editor-fold desc="Attribute">
    private String s_status;
    private String s_code;
    private String s_msg;
    private String s_errtrace;
    /**
     * Holds whatever ItemCusthistContact.convStringToList returns; this class does not copy or
     * check the list.
     */
    private List<ItemCusthistContact> lst_data;

    //</editor-fold>

    //<editor-fold desc="Shared method">
    public static InfoUpdCompanyCustContactData convStringToItem(String strJson) {
        // Null when the input is null or empty, or when the outer JSON cannot be parsed.
        InfoUpdCompanyCustContactData item = null;
        if (strJson != null) {
            if (strJson.equalsIgnoreCase("") == false) {
                try {
                    JSONObject json = new JSONObject(strJson);
                    // Set before the fields are read, so a getString exception partway through
                    // still returns this object with some fields unset.
                    item = new InfoUpdCompanyCustContactData();
                    // A missing or null status becomes "-1", and the other scalar keys become "".
                    item.setStatus(AppUtility.hasFieldValue(json, JsonKey.status.name()) ? json.getString(JsonKey.status.name()) : "-1");
                    item.setCode(AppUtility.hasFieldValue(json, JsonKey.code.name()) ? json.getString(JsonKey.code.name()) : "");
                    item.setMsg(AppUtility.hasFieldValue(json, JsonKey.msg.name()) ? json.getString(JsonKey.msg.name()) : "");
                    item.setErrtrace(AppUtility.hasFieldValue(json, JsonKey.errtrace.name()) ? json.getString(JsonKey.errtrace.name()) : "");
                    // When data has no value, "" is passed to convStringToList, so the result for
                    // that case depends entirely on ItemCusthistContact. Otherwise the value's
                    // text from getString is passed on.
                    item.setData(ItemCusthistContact.convStringToList(AppUtility.hasFieldValue(json, JsonKey.data.name()) ? json.getString(JsonKey.data.name()) : ""));
                } catch (JSONException e) {
                    // The error is traced at verbose level and not rethrown.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
                }
            }
        }
        return item;
    }

    public static String convItemToString(InfoUpdCompanyCustContactData item) {
        // Remains empty for a null item, giving "{}".
        JSONObject json = new JSONObject();
        if (item != null) {
            try {
                json.put(JsonKey.status.name(), item.getStatus());
                json.put(JsonKey.code.name(), item.getCode());
                json.put(JsonKey.msg.name(), item.getMsg());
                json.put(JsonKey.errtrace.name(), item.getErrtrace());
                // The list is stored as the text that convListToString returns, so in the output
                // data is a JSON string value. If that call returns null, put drops the key.
                json.put(JsonKey.data.name(), ItemCusthistContact.convListToString(item.getData()));
            } catch (JSONException e) {
            }
        }
        // A JSONException from put is swallowed, and the keys added so far are still returned.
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

    public List<ItemCusthistContact> getData() {
        return lst_data;
    }

    /**
     * Stores the reference as given; null is allowed and reaches convListToString unchanged.
     */
    public void setData(List<ItemCusthistContact> lst_data) {
        this.lst_data = lst_data;
    }

    //</editor-fold>
}
