/*
 * Holds a response envelope and one customer-data object, and converts it to and from JSON text
 * with org.json. The nested object is written by ItemCusthistCompanyCustData.convItemToString and
 * read back by its convStringToItem, so this class handles only the envelope keys and delegates
 * the payload. Key names come from JsonKey through name() and are shared by both directions.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetCompanyCustDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoGetCompanyCustDetail.class.getSimpleName();

    private String s_status;
    private String s_code;
    private String s_msg;
    private String s_errtrace;
    private ItemCusthistCompanyCustData item_data;


    public enum JsonKey {
        status, code, msg, errtrace,
        data
    }

    /**
     * A null argument returns "{}". getData() is passed as-is, so a null payload is handed to the
     * payload converter.
     */
    public static String convItemToString(InfoGetCompanyCustDetail infoItem) {
        JSONObject jsonobj_return = new JSONObject();
        if (infoItem != null) {
            try {
                jsonobj_return.put(JsonKey.status.name(), infoItem.getStatus());
                jsonobj_return.put(JsonKey.code.name(), infoItem.getCode());
                jsonobj_return.put(JsonKey.msg.name(), infoItem.getMsg());
                jsonobj_return.put(JsonKey.errtrace.name(), infoItem.getErrtrace());

                jsonobj_return.put(JsonKey.data.name(), ItemCusthistCompanyCustData.convItemToString(infoItem.getData()));

            } catch (JSONException jsonE) {
            }
        }
        return jsonobj_return.toString();
    }

    /**
     * Returns null for null or zero-length input and for text that is not a JSON object.
     */
    public static InfoGetCompanyCustDetail convStringToItem(String jsonString) {
        InfoGetCompanyCustDetail jsonobj_return = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                jsonobj_return = new InfoGetCompanyCustDetail();
                // An absent or null-valued status becomes "-1", and code, msg and errtrace become
                // "". Example: {"status":"1"} yields status "1", code "", msg "" and errtrace "".
                jsonobj_return.setStatus(AppUtility.hasFieldValue(jsonObj, JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1");
                jsonobj_return.setCode(AppUtility.hasFieldValue(jsonObj, JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : "");
                jsonobj_return.setMsg(AppUtility.hasFieldValue(jsonObj, JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : "");
                jsonobj_return.setErrtrace(AppUtility.hasFieldValue(jsonObj, JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : "");

                // The data value is read as a string and parsed by the payload class, which
                // receives "" when the key has no value.
                jsonobj_return.setData(ItemCusthistCompanyCustData.convStringToItem(AppUtility.hasFieldValue(jsonObj, JsonKey.data.name()) ? jsonObj.getString(JsonKey.data.name()) : ""));
            } catch (JSONException jsonE) {
                // An error after construction leaves the fields set so far in place, and the
                // instance is still returned.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsonE.getMessage());
            }
        }
        return jsonobj_return;
    }

    public String getCode() {
        return s_code;
    }

    public ItemCusthistCompanyCustData getData() {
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

    public void setData(ItemCusthistCompanyCustData item_data) {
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
}
