/*
 * Converts a job-detail response between JSON text and a Serializable holder of five text fields
 * and one nested ItemJobsInfo. convItemToString writes each getter under the matching JsonKey name
 * and turns the nested job into text with ItemJobsInfo.convItemToString. convStringToItem reads
 * the same keys back and passes the job text to ItemJobsInfo.convStringToItem. The nested job
 * travels as a JSON string rather than an object, so both directions must keep using the
 * ItemJobsInfo string converters to stay matched.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobDetail implements Serializable {

    private static final String TAG = InfoGetJobDetail.class.getSimpleName();

    /**
     * JSON Key Enum Value
     */
    public enum JsonKey {
        /**
         * Constant names are used verbatim as JSON keys through name(), so renaming a constant
         * changes the key both converters write and read.
         */
        status,
        code,
        msg,
        data,
        errtrace,
        job_detail
    }

    /**
     * @convert InfoGetJobDetail to JSON String
     */
    public static String convItemToString(InfoGetJobDetail item)
    {
        // A null item skips the block and yields "{}". A JSONException partway through keeps only
        // the keys written before it.
        JSONObject temp_jsnObj = new JSONObject();

        if(item != null)
        {
            try {

                temp_jsnObj.put(JsonKey.status.name(), item.getStatus());
                temp_jsnObj.put(JsonKey.code.name(), item.getCode());
                temp_jsnObj.put(JsonKey.msg.name(), item.getMsg());
                temp_jsnObj.put(JsonKey.data.name(), item.getData());
                temp_jsnObj.put(JsonKey.errtrace.name(), item.getErrtrace());
                // The nested job is stored as its own JSON text, so this key holds an escaped
                // string, not an object.
                temp_jsnObj.put(JsonKey.job_detail.name(), ItemJobsInfo.convItemToString(item.getJob_detail()));

            } catch (JSONException e) {
                // ignored, returns what was written so far
            }

        }

        return temp_jsnObj.toString();
    }

    /**
     * @convert JSON String to InfoGetJobDetail
     */
    public static InfoGetJobDetail convStringToItem(String itemString) {

        //////////////////////////////
        // check input parameter
        if (itemString == null || itemString.equalsIgnoreCase("")) {
            // Only null or "" return here. A whitespace-only string still goes to the parser and
            // fails there, giving null below.
            return null;
        }

        // Stays null when the text does not parse, so malformed JSON gives null. If a read after
        // construction throws, the partly filled item is returned instead.
        InfoGetJobDetail item = null;
        try {
            JSONObject temp_jsnObj = new JSONObject(itemString);
            item = new InfoGetJobDetail();

            // A missing or JSON-null status becomes "-1", while every other text field falls back
            // to "". This lets callers tell an absent status from an empty one.
            item.setStatus(temp_jsnObj.has(JsonKey.status.name()) && !temp_jsnObj.isNull(JsonKey.status.name()) ? temp_jsnObj.getString(JsonKey.status.name()) : "-1" );
            item.setCode(temp_jsnObj.has(JsonKey.code.name()) && !temp_jsnObj.isNull(JsonKey.code.name()) ? temp_jsnObj.getString(JsonKey.code.name()) : "" );
            item.setMsg(temp_jsnObj.has(JsonKey.msg.name()) && !temp_jsnObj.isNull(JsonKey.msg.name()) ? temp_jsnObj.getString(JsonKey.msg.name()) : "" );
            item.setData(temp_jsnObj.has(JsonKey.data.name()) && !temp_jsnObj.isNull(JsonKey.data.name()) ? temp_jsnObj.getString(JsonKey.data.name()) : "" );
            item.setErrtrace(temp_jsnObj.has(JsonKey.errtrace.name()) && !temp_jsnObj.isNull(JsonKey.errtrace.name()) ? temp_jsnObj.getString(JsonKey.errtrace.name()) : "" );
            item.setJob_detail(
                    ItemJobsInfo.convStringToItem(temp_jsnObj.has(JsonKey.job_detail.name()) && !temp_jsnObj.isNull(JsonKey.job_detail.name()) ? temp_jsnObj.getString(JsonKey.job_detail.name()) : "")
            );

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());
        }

        return item;
    }

    /**
     * Changing this value stops instances serialized under the old value from being read back.
     */
    private static final long serialVersionUID = 1L;

    private String  strStatus;
    private String  strCode;
    private String  strMsg;
    private String  strData;
    private String  strErrtrace;
    private ItemJobsInfo objJob_detail = null;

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

}
