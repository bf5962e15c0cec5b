/*
 * Converts a job renewal relation response between JSON text and a Serializable holder of five
 * text fields and a list of ItemJobsListByCust. convItemToString writes each value under its
 * JsonKey name and turns the list into a JSONArray with ItemJobsListByCust.convListToJSONArray.
 * convStringToItem parses the text, reads each key with a default, and rebuilds the list from the
 * jobs_info text via ItemJobsListByCust.convStringToList. The two converters must agree on keys
 * and on the list converters for a round trip to keep all fields.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemJobsListByCust;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobRenewRelation implements Serializable {

    private static final String TAG = InfoGetJobRenewRelation.class.getSimpleName();

    /**
     * JSON Key Enum Value
     */
    public enum JsonKey {

        /**
         * Each constant's name() is the JSON key, so renaming one changes the format in both
         * directions.
         */
        status,
        code,
        msg,
        errtrace,
        qry_msg,
        jobs_info
    }

    /**
     * @convert InfoGetJobRenewRelation to JSON String
     */
    public static String convItemToString(InfoGetJobRenewRelation item)
    {
        // With a null item this stays empty and "{}" is returned. A JSONException keeps the keys
        // already written.
        JSONObject temp_jsnObj = new JSONObject();

        if(item != null)
        {
            try {

                temp_jsnObj.put(JsonKey.status.name(), item.getStatus());
                temp_jsnObj.put(JsonKey.code.name(), item.getCode());
                temp_jsnObj.put(JsonKey.msg.name(), item.getMsg());
                temp_jsnObj.put(JsonKey.errtrace.name(), item.getErrtrace());
                temp_jsnObj.put(JsonKey.qry_msg.name(), item.getQry_msg());
                // The job list is written as a JSONArray. On reading, the same key is fetched with
                // getString and parsed back by convStringToList.
                temp_jsnObj.put(JsonKey.jobs_info.name(), ItemJobsListByCust.convListToJSONArray(item.getJobs_info()));

            } catch (JSONException e) {
                // ignored, returns what was written so far
            }

        }

        return temp_jsnObj.toString();
    }

    /**
     * @convert JSON String to InfoGetJobRenewRelation
     */
    public static InfoGetJobRenewRelation convStringToItem(String itemString) {

        //////////////////////////////
        // check input parameter
        if (itemString == null || itemString.equalsIgnoreCase("")) {
            // Only null or "" return early; other text, including blanks, reaches the parser.
            return null;
        }

        // Stays null if the text fails to parse. A failure on a later read returns the item filled
        // up to that point.
        InfoGetJobRenewRelation item = null;
        try {
            JSONObject temp_jsnObj = new JSONObject(itemString);
            item = new InfoGetJobRenewRelation();

            // A missing or JSON-null status becomes "-1" so it can be told apart from the "" used
            // for the other text fields.
            item.setStatus(temp_jsnObj.has(JsonKey.status.name()) && !temp_jsnObj.isNull(JsonKey.status.name()) ? temp_jsnObj.getString(JsonKey.status.name()) : "-1" );
            item.setCode(temp_jsnObj.has(JsonKey.code.name()) && !temp_jsnObj.isNull(JsonKey.code.name()) ? temp_jsnObj.getString(JsonKey.code.name()) : "" );
            item.setMsg(temp_jsnObj.has(JsonKey.msg.name()) && !temp_jsnObj.isNull(JsonKey.msg.name()) ? temp_jsnObj.getString(JsonKey.msg.name()) : "" );
            item.setErrtrace(temp_jsnObj.has(JsonKey.errtrace.name()) && !temp_jsnObj.isNull(JsonKey.errtrace.name()) ? temp_jsnObj.getString(JsonKey.errtrace.name()) : "" );
            // qry_msg follows the same rule as msg: missing or null becomes "".
            item.setQry_msg(temp_jsnObj.has(JsonKey.qry_msg.name()) && !temp_jsnObj.isNull(JsonKey.qry_msg.name()) ? temp_jsnObj.getString(JsonKey.qry_msg.name()) : "" );
            // A missing or null jobs_info passes "" to convStringToList instead of leaving the
            // list unset.
            item.setJobs_info(
                    ItemJobsListByCust.convStringToList(temp_jsnObj.has(JsonKey.jobs_info.name()) && !temp_jsnObj.isNull(JsonKey.jobs_info.name()) ? temp_jsnObj.getString(JsonKey.jobs_info.name()) : "")
            );

        } catch (JSONException e) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());
        }

        return item;
    }

    /**
     * Changing this breaks deserialization of instances stored under the old value.
     */
    private static final long serialVersionUID = 1L;

    private String          strStatus;
    private String          strCode;
    private String          strMsg;
    private String          strErrtrace;
    private String          strQry_msg;
    /**
     * getJobs_info hands back this same list reference, so changes made by a caller affect the
     * item.
     */
    private List<ItemJobsListByCust> lstJobs_info;

    public String getStatus() { return strStatus; }
    public void setStatus(String strStatus) { this.strStatus = strStatus; }

    public String getCode() { return strCode; }
    public void setCode(String strCode) { this.strCode = strCode; }

    public String getMsg() { return strMsg; }
    public void setMsg(String strMsg) { this.strMsg = strMsg; }

    public String getErrtrace() { return strErrtrace; }
    public void setErrtrace(String strErrtrace) { this.strErrtrace = strErrtrace; }

    public String getQry_msg() { return strQry_msg; }
    public void setQry_msg(String strQry_msg) { this.strQry_msg = strQry_msg; }

    public List<ItemJobsListByCust> getJobs_info() { return lstJobs_info; }
    public void setJobs_info(List<ItemJobsListByCust> lstJobs_info) { this.lstJobs_info = lstJobs_info; }

}
