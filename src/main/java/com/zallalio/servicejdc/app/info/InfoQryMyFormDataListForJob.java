/*
 * Holds a response carrying status fields, a list of ItemFormDataList records and an integer
 * count, and converts it to and from JSON text keyed by the JsonKey constant names.
 * convItemToString writes the list through ItemFormDataList.convListToJSONArray and the count as a
 * number. convStringToItem rebuilds the list from its text with ItemFormDataList.convStringToList
 * and reads the count with getInt.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemFormDataList;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoQryMyFormDataListForJob implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoQryMyFormDataListForJob.class.getSimpleName();

    /**
     * A null item yields "{}". The int count is written whenever the earlier puts succeed, so a
     * count of 0 still appears as my_opt_form_count:0, while null strings and a null list are
     * omitted by put. A JSONException is swallowed, leaving only the keys already written.
     */
    public static String convItemToString(InfoQryMyFormDataListForJob item) {
        JSONObject jsonItem = new JSONObject();
        if(item != null) {
            try {
                jsonItem.put(JsonKey.status.name(), item.getStatus());
                jsonItem.put(JsonKey.code.name(), item.getCode());
                jsonItem.put(JsonKey.msg.name(), item.getMsg());
                jsonItem.put(JsonKey.errtrace.name(), item.getErrtrace());
                jsonItem.put(JsonKey.data.name(), ItemFormDataList.convListToJSONArray(item.getData()));
                jsonItem.put(JsonKey.my_opt_form_count.name(), item.getMy_opt_form_count());
            } catch (JSONException e) {}
        }
        return jsonItem.toString();
    }

    /**
     * Returns null for null or empty input or for text that is not a JSON object. Absent or null
     * keys default to "-1" for status, "" for the other strings, null for data and 0 for the
     * count. Example: {"my_opt_form_count":"3"} gives a count of 3, since getInt converts a
     * numeric string.
     */
    public static InfoQryMyFormDataListForJob convStringToItem(String strItem) {

        InfoQryMyFormDataListForJob item = null;
        if(strItem != null && !strItem.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(strItem);
                item = new InfoQryMyFormDataListForJob();

                item.setStatus((json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name())) ? json.getString(JsonKey.status.name()) : "-1");

                item.setCode((json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name())) ? json.getString(JsonKey.code.name()) : "");

                item.setMsg((json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name())) ? json.getString(JsonKey.msg.name()) : "");

                item.setErrtrace((json.has(JsonKey.errtrace.name()) && !json.isNull(JsonKey.errtrace.name())) ? json.getString(JsonKey.errtrace.name()) : "");

                item.setData((json.has(JsonKey.data.name()) && !json.isNull(JsonKey.data.name())) ? ItemFormDataList.convStringToList(json.getString(JsonKey.data.name())) : null);

                // If the value is present but cannot be converted to an int, getInt throws and the
                // error is traced. The returned item then keeps count 0, with every earlier field
                // already set.
                item.setMy_opt_form_count((json.has(JsonKey.my_opt_form_count.name()) && !json.isNull(JsonKey.my_opt_form_count.name())) ? json.getInt(JsonKey.my_opt_form_count.name()) : 0);

            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }

        }
        return item;
    }

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        data,
        my_opt_form_count,      //我能操作的單數
    }

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private List<ItemFormDataList> lstData;
    private int intMy_opt_form_count;         //我能操作的單數


    public String getCode() {
        return strCode;
    }

    public List<ItemFormDataList> getData() {
        return lstData;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public String getMsg() {
        return strMsg;
    }

    public int getMy_opt_form_count() {
        return intMy_opt_form_count;
    }

    public String getStatus() {
        return strStatus;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setData(List<ItemFormDataList> lstData) {
        this.lstData = lstData;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setMy_opt_form_count(int intMy_opt_form_count) {
        this.intMy_opt_form_count = intMy_opt_form_count;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
