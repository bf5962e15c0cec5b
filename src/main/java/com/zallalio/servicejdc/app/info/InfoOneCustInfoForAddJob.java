/*
 * Models a response holding four status strings, a list of ItemCustInfo records and a list of
 * ItemCustAddressList records, and converts it to and from JSON text. On write, the two lists are
 * turned into JSON arrays by their item classes. On read, they are rebuilt from the text of those
 * values by the same classes. Every value in both directions is keyed by a JsonKey constant name,
 * and both converters absorb JSONException rather than passing it to the caller.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCustAddressList;
import com.zallalio.servicejdc.app.info.item.ItemCustInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoOneCustInfoForAddJob implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoOneCustInfoForAddJob.class.getSimpleName();

    /**
     * A null item gives "{}". Null fields are omitted by put. A JSONException stops the writing
     * and is ignored, leaving only the keys already put.
     */
    public static String convItemToString(InfoOneCustInfoForAddJob item) {
        JSONObject jsonItem = new JSONObject();
        if(item != null) {
            try {
                jsonItem.put(JsonKey.status.name(), item.getStatus());
                jsonItem.put(JsonKey.code.name(), item.getCode());
                jsonItem.put(JsonKey.msg.name(), item.getMsg());
                jsonItem.put(JsonKey.errtrace.name(), item.getErrtrace());
                // The lists are written as nested JSON arrays, while convStringToItem reads them
                // back as text through getString and hands that text to each class's
                // convStringToList.
                jsonItem.put(JsonKey.cust_info.name(), ItemCustInfo.convListToJSONArray(item.getItemCustInfo()));
                jsonItem.put(JsonKey.address_list.name(), ItemCustAddressList.convListToJSONArray(item.getItemCustAddressList()));

            } catch (JSONException e) {}
        }
        return jsonItem.toString();
    }

    /**
     * Null or empty input, or text that is not a JSON object, returns null. Absent or null status
     * defaults to "-1", code, msg and errtrace default to "", and both lists default to null, so
     * callers must null-check getItemCustInfo and getItemCustAddressList. A JSONException after
     * construction is traced and the partial item is returned.
     */
    public static InfoOneCustInfoForAddJob convStringToItem(String strItem) {

        InfoOneCustInfoForAddJob item = null;
        if(strItem != null && !strItem.equalsIgnoreCase("")) {
            try {
                JSONObject json = new JSONObject(strItem);
                item = new InfoOneCustInfoForAddJob();

                item.setStatus((json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name())) ? json.getString(JsonKey.status.name()) : "-1");

                item.setCode((json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name())) ? json.getString(JsonKey.code.name()) : "");

                item.setMsg((json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name())) ? json.getString(JsonKey.msg.name()) : "");

                item.setErrtrace((json.has(JsonKey.errtrace.name()) && !json.isNull(JsonKey.errtrace.name())) ? json.getString(JsonKey.errtrace.name()) : "");

                // Unlike jobs or message data elsewhere, a missing cust_info skips the converter
                // entirely and stores null rather than whatever the converter would build from
                // empty text.
                item.setItemCustInfo((json.has(JsonKey.cust_info.name()) && !json.isNull(JsonKey.cust_info.name())) ? ItemCustInfo.convStringToList(json.getString(JsonKey.cust_info.name())) : null);

                item.setItemCustAddressList((json.has(JsonKey.address_list.name()) && !json.isNull(JsonKey.address_list.name())) ? ItemCustAddressList.convStringToList(json.getString(JsonKey.address_list.name())) : null);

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
        cust_info,
        address_list,
    }

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private List<ItemCustInfo> lstItemCustInfo;
    private List<ItemCustAddressList> lstItemCustAddressList;



    public String getCode() {
        return strCode;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public List<ItemCustAddressList> getItemCustAddressList() {
        return lstItemCustAddressList;
    }

    public List<ItemCustInfo> getItemCustInfo() {
        return lstItemCustInfo;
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

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setItemCustAddressList(List<ItemCustAddressList> lstItemCustAddressList) {
        this.lstItemCustAddressList = lstItemCustAddressList;
    }

    public void setItemCustInfo(List<ItemCustInfo> lstItemCustInfo) {
        this.lstItemCustInfo = lstItemCustInfo;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
