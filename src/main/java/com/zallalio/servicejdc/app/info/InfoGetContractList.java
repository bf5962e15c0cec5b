/*
 * Holds a response envelope and a list of contract items, and converts it to and from JSON text
 * with org.json. The list is written with ItemGetContractList.convListToJSONArray and read back
 * from the key's text by ItemGetContractList.convStringToList. Key presence is tested inline with
 * has and isNull rather than through a helper.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemGetContractList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetContractList implements Serializable {
    private static final String TAG = InfoGetContractList.class.getSimpleName();
    /**
     * Each constant's name() is the key used in both converters, so renaming one changes the JSON
     * in both directions.
     */
    public enum JsonKey {
        status, code, msg, errtrace,
        data
    }

    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private List<ItemGetContractList> data;

    /**
     * A null argument gives "{}". A JSONException from any put is swallowed, and the keys added
     * before it are returned.
     */
    public static String convItemToString(InfoGetContractList infoItem) {
        JSONObject jsonobj_return = new JSONObject();
        if (infoItem != null) {
            try {
                jsonobj_return.put(JsonKey.status.name(), infoItem.getStatus());
                jsonobj_return.put(JsonKey.code.name(), infoItem.getCode());
                jsonobj_return.put(JsonKey.msg.name(), infoItem.getMsg());
                jsonobj_return.put(JsonKey.errtrace.name(), infoItem.getErrtrace());

                jsonobj_return.put(JsonKey.data.name(), ItemGetContractList.convListToJSONArray(infoItem.getData()));

            } catch (JSONException jsonE) {
            }
        }
        return jsonobj_return.toString();
    }

    /**
     * Returns null for null or zero-length input and for text that is not a JSON object.
     */
    public static InfoGetContractList convStringToItem(String jsonString) {
        InfoGetContractList jsonobj_return = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                jsonobj_return = new InfoGetContractList();
                // A missing or JSON-null status becomes "-1", and the other text fields become "".
                // For {"status":"0","msg":"ok"} the result has status "0", code "", msg "ok" and
                // errtrace "".
                jsonobj_return.setStatus(jsonObj.has(JsonKey.status.name()) && !jsonObj.isNull(JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1");
                jsonobj_return.setCode(jsonObj.has(JsonKey.code.name()) && !jsonObj.isNull(JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : "");
                jsonobj_return.setMsg(jsonObj.has(JsonKey.msg.name()) && !jsonObj.isNull(JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : "");
                jsonobj_return.setErrtrace(jsonObj.has(JsonKey.errtrace.name()) && !jsonObj.isNull(JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : "");

                // Unlike the text fields, an absent or null data key passes null, not "", to
                // convStringToList, so that method decides what a missing list becomes.
                jsonobj_return.setData(ItemGetContractList.convStringToList(jsonObj.has(JsonKey.data.name()) && !jsonObj.isNull(JsonKey.data.name()) ? jsonObj.getString(JsonKey.data.name()) : null));
            } catch (JSONException jsonE) {
                // Only the message is traced. Fields set before the failure stay, and the instance
                // is returned.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsonE.getMessage());
            }
        }
        return jsonobj_return;
    }

    public String getCode() {
        return strCode;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in later
     * convItemToString output.
     */
    public List<ItemGetContractList> getData() {
        return data;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public String getMsg() {
        return strMsg;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setData(List<ItemGetContractList> data) {
        this.data = data;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

}
