/*
 * Converts a manager's job-detail response between JSON text and a Serializable holder of five
 * text fields plus two nested parts: an ItemJobsInfo job and an ItemCustsInfo customer record.
 * convItemToString writes each value under its JsonKey name, turning both nested parts into text
 * with their own convItemToString. convStringToItem parses the text, reads each key with a
 * default, and hands the two nested strings to ItemJobsInfo.convStringToItem and
 * ItemCustsInfo.convStringToItem. Adding a field means adding a JsonKey constant, a field with
 * accessors, and a line in both converters, or the round trip loses it.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobDetailForManager implements Serializable {

    private static final String TAG = InfoGetJobDetailForManager.class.getSimpleName();

    /**
     * JSON Key Enum Value
     */
    public enum JsonKey {
        /**
         * Each name() is the literal JSON key, so these constants fix the wire format for both
         * directions.
         */
        status,
        code,
        msg,
        data,
        errtrace,
        job_detail,
        custs_info
    }

    /**
     * @convert InfoGetJobDetailForManager to JSON String
     */
    public static String convItemToString(InfoGetJobDetailForManager item)
    {
        // A null item writes nothing and returns "{}". On a JSONException the keys already put are
        // still returned.
        JSONObject temp_jsnObj = new JSONObject();

        if(item != null)
        {
            try {

                // With org.json, putting a null value removes the key. For example, a null status
                // is left out and reads back as "-1", and a null msg reads back as "".
                temp_jsnObj.put(JsonKey.status.name(), item.getStatus());
                temp_jsnObj.put(JsonKey.code.name(), item.getCode());
                temp_jsnObj.put(JsonKey.msg.name(), item.getMsg());
                temp_jsnObj.put(JsonKey.data.name(), item.getData());
                temp_jsnObj.put(JsonKey.errtrace.name(), item.getErrtrace());
                // Both nested parts are stored as JSON text inside a string value, matching the
                // getString reads in convStringToItem.
                temp_jsnObj.put(JsonKey.job_detail.name(), ItemJobsInfo.convItemToString(item.getJob_detail()));
                temp_jsnObj.put(JsonKey.custs_info.name(), ItemCustsInfo.convItemToString(item.getCusts_info()));

            } catch (JSONException e) {
                // ignored, returns what was written so far
            }

        }

        return temp_jsnObj.toString();
    }

    /**
     * @convert JSON String to InfoGetJobDetailForManager
     */
    public static InfoGetJobDetailForManager convStringToItem(String itemString) {

        //////////////////////////////
        // check input parameter
        if (itemString == null || itemString.equalsIgnoreCase("")) {
            // Only null or "" stop here. Any other text, even blanks, is handed to the parser.
            return null;
        }

        // Remains null if parsing fails, so bad JSON yields null. A failure on a later read
        // returns the item with only the fields set so far.
        InfoGetJobDetailForManager item = null;
        try {
            JSONObject temp_jsnObj = new JSONObject(itemString);
            item = new InfoGetJobDetailForManager();

            // Status alone defaults to "-1"; the other text fields default to "".
            item.setStatus(temp_jsnObj.has(JsonKey.status.name()) && !temp_jsnObj.isNull(JsonKey.status.name()) ? temp_jsnObj.getString(JsonKey.status.name()) : "-1" );
            item.setCode(temp_jsnObj.has(JsonKey.code.name()) && !temp_jsnObj.isNull(JsonKey.code.name()) ? temp_jsnObj.getString(JsonKey.code.name()) : "" );
            item.setMsg(temp_jsnObj.has(JsonKey.msg.name()) && !temp_jsnObj.isNull(JsonKey.msg.name()) ? temp_jsnObj.getString(JsonKey.msg.name()) : "" );
            item.setData(temp_jsnObj.has(JsonKey.data.name()) && !temp_jsnObj.isNull(JsonKey.data.name()) ? temp_jsnObj.getString(JsonKey.data.name()) : "" );
            item.setErrtrace(temp_jsnObj.has(JsonKey.errtrace.name()) && !temp_jsnObj.isNull(JsonKey.errtrace.name()) ? temp_jsnObj.getString(JsonKey.errtrace.name()) : "" );
            item.setJob_detail(
                    ItemJobsInfo.convStringToItem(temp_jsnObj.has(JsonKey.job_detail.name()) && !temp_jsnObj.isNull(JsonKey.job_detail.name()) ? temp_jsnObj.getString(JsonKey.job_detail.name()) : "")
            );
            // A missing or null custs_info key passes "" to ItemCustsInfo.convStringToItem rather
            // than skipping the call.
            item.setCusts_info(
                    ItemCustsInfo.convStringToItem(temp_jsnObj.has(JsonKey.custs_info.name()) && !temp_jsnObj.isNull(JsonKey.custs_info.name()) ? temp_jsnObj.getString(JsonKey.custs_info.name()) : "")
            );

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());
        }

        return item;
    }

    /**
     * Must stay the same for previously serialized instances to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String  strStatus;
    private String  strCode;
    private String  strMsg;
    private String  strData;
    private String  strErrtrace;
    private ItemJobsInfo objJob_detail = null;
    private ItemCustsInfo objCusts_info = null;

    public String getStatus() { return strStatus; }
    public void setStatus(String strStatus) { this.strStatus = strStatus; }

    public String getCode() { return strCode; }
    public void setCode(String strCode) { this.strCode = strCode; }

    public String getMsg() { return strMsg; }
    public void setMsg(String strMsg) { this.strMsg = strMsg; }

    public String getData() { return strData; }
    public void setData(String strData) { this.strData = strData; }

    public String getErrtrace() { return strErrtrace; }
    public void setErrtrace(String strErrtrace) { this.strErrtrace = strErrtrace; }

    public ItemJobsInfo getJob_detail() { return objJob_detail; }
    public void setJob_detail(ItemJobsInfo objJob_detail) { this.objJob_detail = objJob_detail; }

    public ItemCustsInfo getCusts_info() { return objCusts_info; }
    public void setCusts_info(ItemCustsInfo objCusts_info) { this.objCusts_info = objCusts_info; }

}
