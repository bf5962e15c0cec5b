/*
 * Holds one response with a single nested ItemPersonalCustData next to the common status, code,
 * msg and errtrace strings, and converts it to and from JSON by hand with org.json. The nested
 * data is written as the string returned by ItemPersonalCustData.convItemToString and read back by
 * passing the stored string to convStringToItem, so those two converters must agree on that
 * format. Presence checks on read go through AppUtility.hasFieldValue rather than has and isNull.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetPersonalCustDetail implements Serializable {


    private static final String TAG = InfoGetPersonalCustDetail.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String strCode;
    private String strErrtrace;
    private String strMsg;
    private String strStatus;

    //Data
    private ItemPersonalCustData itemPersonalCustData;


    /**
     * A null item yields "{}". A getter returning null drops its key, since org.json removes a key
     * put with null. A JSONException is ignored, and whatever keys were already put are written.
     */
    public static String convItemToString(InfoGetPersonalCustDetail item){
        JSONObject json = new JSONObject();

        if (item != null)
            try {
                json.put(JsonKey.status.name(), item.getStatus());
                json.put(JsonKey.code.name(), item.getCode());
                json.put(JsonKey.msg.name(),  item.getMsg());
                json.put(JsonKey.errtrace.name(), item.getErrtrace());
                json.put(JsonKey.data.name(), ItemPersonalCustData.convItemToString(item.getData()));

            } catch (JSONException ex) {
            }
        return (json.toString());
    }

    /**
     * Null or empty input returns null, and so does text the JSONObject constructor rejects. When
     * hasFieldValue reports no value, status becomes "-1" and the other strings become "". In that
     * case "" is passed to ItemPersonalCustData.convStringToItem, and whatever it returns for ""
     * is what getData() gives.
     */
    public static InfoGetPersonalCustDetail convStringToItem(String str) {
        InfoGetPersonalCustDetail result = null;

        if (str != null){
            if (!str.equalsIgnoreCase("")){
                try {
                    JSONObject json = new JSONObject(str);
                    result = new InfoGetPersonalCustDetail();
                    result.setStatus(AppUtility.hasFieldValue(json, JsonKey.status.name()) ? json.getString(JsonKey.status.name()) : "-1");
                    result.setCode(AppUtility.hasFieldValue(json, JsonKey.code.name()) ? json.getString(JsonKey.code.name()) : "");
                    result.setMsg(AppUtility.hasFieldValue(json, JsonKey.msg.name()) ? json.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(AppUtility.hasFieldValue(json, JsonKey.errtrace.name()) ? json.getString(JsonKey.errtrace.name()) : "");
                    result.setData(ItemPersonalCustData.convStringToItem(AppUtility.hasFieldValue(json, JsonKey.data.name()) ? json.getString(JsonKey.data.name()) : ""));

                } catch (JSONException ex) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + ex.getMessage());
                }
            }
        }
        return (result);
    }

    /**
     * data is the key under which the nested ItemPersonalCustData string is stored.
     */
    public enum JsonKey{ status, code, msg, errtrace, data }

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

    public ItemPersonalCustData getData() {
        return itemPersonalCustData;
    }

    public void setData(ItemPersonalCustData itemPersonalCustData) {
        this.itemPersonalCustData = itemPersonalCustData;
    }

}
