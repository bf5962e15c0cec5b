/*
 * Holds a response envelope with two lists, contact records and dynamic item descriptors, and
 * converts it to and from JSON text with org.json. Each list is written through its item class's
 * convListToString and read back through that class's convStringToList, so each item class must
 * accept its own output. Before any value is read, AppUtility.hasFieldValue decides whether the
 * key counts as present.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetCompanyCustContactData implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoGetCompanyCustContactData.class.getSimpleName();

    private String s_status;
    private String s_code;
    private String s_msg;
    private String s_errtrace;

    private List<ItemCusthistContact> lst_data;
    private List<ItemDynaObjItem> lst_item_info;


    /**
     * Each constant's name() is the key used in both converters; the order of the constants has no
     * effect on the output.
     */
    public enum JsonKey {
        status, code, msg, errtrace,
        data, item_info
    }

    /**
     * A null argument yields an empty object. A JSONException from any put is ignored, and the
     * keys added before it are kept.
     */
    public static String convItemToString(InfoGetCompanyCustContactData infoItem) {
        JSONObject jsonobj_return = new JSONObject();
        if (infoItem != null) {
            try {
                jsonobj_return.put(JsonKey.status.name(), infoItem.getStatus());
                jsonobj_return.put(JsonKey.code.name(), infoItem.getCode());
                jsonobj_return.put(JsonKey.msg.name(), infoItem.getMsg());
                jsonobj_return.put(JsonKey.errtrace.name(), infoItem.getErrtrace());

                jsonobj_return.put(JsonKey.data.name(), ItemCusthistContact.convListToString(infoItem.getData()));
                jsonobj_return.put(JsonKey.item_info.name(), ItemDynaObjItem.convListToString(infoItem.getItem_info()));

            } catch (JSONException jsonE) {
            }
        }
        return jsonobj_return.toString();
    }

    /**
     * Null or zero-length input returns null, and so does malformed JSON, since parsing fails
     * before the instance exists.
     */
    public static InfoGetCompanyCustContactData convStringToItem(String jsonString) {
        InfoGetCompanyCustContactData jsonobj_return = null;
        if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                jsonobj_return = new InfoGetCompanyCustContactData();
                // Status falls back to "-1" and code, msg and errtrace to "" whenever
                // hasFieldValue reports no value for the key; for example, {"msg":"x"} gives
                // status "-1", code "" and msg "x".
                jsonobj_return.setStatus(AppUtility.hasFieldValue(jsonObj, JsonKey.status.name()) ? jsonObj.getString(JsonKey.status.name()) : "-1");
                jsonobj_return.setCode(AppUtility.hasFieldValue(jsonObj, JsonKey.code.name()) ? jsonObj.getString(JsonKey.code.name()) : "");
                jsonobj_return.setMsg(AppUtility.hasFieldValue(jsonObj, JsonKey.msg.name()) ? jsonObj.getString(JsonKey.msg.name()) : "");
                jsonobj_return.setErrtrace(AppUtility.hasFieldValue(jsonObj, JsonKey.errtrace.name()) ? jsonObj.getString(JsonKey.errtrace.name()) : "");

                // Both lists are parsed from the text of their key, or from "" when the key has no
                // value, which leaves empty-input handling to the item classes.
                jsonobj_return.setData(ItemCusthistContact.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.data.name()) ? jsonObj.getString(JsonKey.data.name()) : ""));
                jsonobj_return.setItem_info(ItemDynaObjItem.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.item_info.name()) ? jsonObj.getString(JsonKey.item_info.name()) : ""));
            } catch (JSONException jsonE) {
                // Only the message is traced. If a later getString fails, the partly filled
                // instance is still returned.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + jsonE.getMessage());
            }
        }
        return jsonobj_return;
    }

    public String getCode() {
        return s_code;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ItemCusthistContact> getData() {
        return lst_data;
    }

    public String getErrtrace() {
        return s_errtrace;
    }

    public List<ItemDynaObjItem> getItem_info() {
        return lst_item_info;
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

    public void setData(List<ItemCusthistContact> lst_data) {
        this.lst_data = lst_data;
    }

    public void setErrtrace(String s_errtrace) {
        this.s_errtrace = s_errtrace;
    }

    public void setItem_info(List<ItemDynaObjItem> lst_item_info) {
        this.lst_item_info = lst_item_info;
    }

    public void setMsg(String s_msg) {
        this.s_msg = s_msg;
    }

    public void setStatus(String s_status) {
        this.s_status = s_status;
    }

}
