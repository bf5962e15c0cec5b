/*
 * Converts a public-link list response between JSON and a Serializable holder of four text fields
 * and a list of ItemJobFormPublinkListData. convItemToJSONObject writes the text fields and turns
 * the list into a JSONArray through ItemJobFormPublinkListData.convListToJSONArray.
 * convItemToString serializes that object. On the way in, the String overload of convStringToItem
 * checks for empty input and parses, then the JSONObject overload reads each key behind an
 * AppUtility.hasFieldValue check. The list text goes to
 * ItemJobFormPublinkListData.convStringToList.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item_form.ItemJobFormPublinkListData;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobFormPublinkList implements Serializable {

    private static final String TAG = InfoGetJobFormPublinkList.class.getSimpleName();

    public enum JsonKey {
        /**
         * These names are the literal JSON keys written and read below.
         */
        status,
        code,
        msg,
        errtrace,
        data
    }

    public static JSONObject convItemToJSONObject(InfoGetJobFormPublinkList item)
    {
        // A null item returns this empty object; a JSONException keeps whatever was put before it.
        JSONObject temp_jsnObj = new JSONObject();

        if(item != null)
        {
            try {

                temp_jsnObj.put(JsonKey.status.name(), item.getStatus());
                temp_jsnObj.put(JsonKey.code.name(), item.getCode());
                temp_jsnObj.put(JsonKey.msg.name(), item.getMsg());
                temp_jsnObj.put(JsonKey.errtrace.name(), item.getErrtrace());
                // The list is nested as a JSONArray. Reading takes the same key with getString and
                // rebuilds the list through convStringToList.
                temp_jsnObj.put(JsonKey.data.name(), ItemJobFormPublinkListData.convListToJSONArray(item.getData()));

            } catch (JSONException e) {
                // ignored, returns what was written so far
            }

        }

        return temp_jsnObj;
    }

    public static String convItemToString(InfoGetJobFormPublinkList item)
    {
        // Safe to call with null item because convItemToJSONObject never returns null.
        return convItemToJSONObject(item).toString();
    }

    public static InfoGetJobFormPublinkList convStringToItem(String itemJSON) {

        //////////////////////////////
        // check input parameter
        if (AppUtility.isEmptyString(itemJSON)) {
            // Input judged empty by AppUtility.isEmptyString gives null before any parsing.
            return null;
        }
        try {
            // Text that does not parse is logged and yields null from this overload.
            return convStringToItem(new JSONObject(itemJSON));
        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());
            return null;
        }
    }

    public static InfoGetJobFormPublinkList convStringToItem(JSONObject itemJSONObject) {

        //////////////////////////////
        // check input parameter
        if (itemJSONObject == null) {
            return null;
        }

        // Created before the reads, so a read failure returns a partial item instead of null.
        InfoGetJobFormPublinkList item = null;
        try {

            item = new InfoGetJobFormPublinkList();
            // Status falls back to "-1"; code, msg and errtrace fall back to "".
            item.setStatus(AppUtility.hasFieldValue(itemJSONObject, JsonKey.status.name()) ? itemJSONObject.getString(JsonKey.status.name()) : "-1" );
            item.setCode(AppUtility.hasFieldValue(itemJSONObject, JsonKey.code.name()) ? itemJSONObject.getString(JsonKey.code.name()) : "" );
            item.setMsg(AppUtility.hasFieldValue(itemJSONObject, JsonKey.msg.name()) ? itemJSONObject.getString(JsonKey.msg.name()) : "" );
            item.setErrtrace(AppUtility.hasFieldValue(itemJSONObject, JsonKey.errtrace.name()) ? itemJSONObject.getString(JsonKey.errtrace.name()) : "" );
            // When the data key fails hasFieldValue, "" is passed to convStringToList rather than
            // skipping the call.
            item.setData(
                    ItemJobFormPublinkListData.convStringToList(
                            AppUtility.hasFieldValue(itemJSONObject, JsonKey.data.name()) ? itemJSONObject.getString(JsonKey.data.name()) : ""
                    )
            );

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());
        }

        return item;
    }

    /**
     * Must stay unchanged for earlier serialized instances to load.
     */
    private static final long serialVersionUID = 1L;

    private String  strStatus;
    private String  strCode;
    private String  strMsg;
    private String  strErrtrace;
    /**
     * getData returns this same reference, so a caller's changes to the list show in the item.
     */
    private List<ItemJobFormPublinkListData> lstData;

    public String getStatus() { return strStatus; }
    public void setStatus(String strStatus) { this.strStatus = strStatus; }

    public String getCode() { return strCode; }
    public void setCode(String strCode) { this.strCode = strCode; }

    public String getMsg() { return strMsg; }
    public void setMsg(String strMsg) { this.strMsg = strMsg; }

    public String getErrtrace() { return strErrtrace; }
    public void setErrtrace(String strErrtrace) { this.strErrtrace = strErrtrace; }

    public List<ItemJobFormPublinkListData> getData() { return lstData; }
    public void setData(List<ItemJobFormPublinkListData> lstData) { this.lstData = lstData; }
}
