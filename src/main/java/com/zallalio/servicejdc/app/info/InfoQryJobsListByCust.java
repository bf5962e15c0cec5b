/*
 * Represents a query response with status fields, a qry_msg text and a list of ItemJobsListByCust
 * entries, and converts it to and from JSON text keyed by the JsonKey constant names. Both
 * converters declare JSONException and let it reach the caller instead of tracing it, so callers
 * decide how a malformed payload is handled.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemJobsListByCust;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoQryJobsListByCust implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoQryJobsListByCust.class.getSimpleName();

    /**
     * Returns "{}" for a null item, and null fields are omitted by put. jobs_info is written as
     * the JSON array produced by ItemJobsListByCust.convListToJSONArray. Any JSONException
     * propagates, so no partial string is returned.
     */
    public static String convItemToString(InfoQryJobsListByCust item) throws JSONException {
        JSONObject jsonItem = new JSONObject();
        if(item != null) {
            jsonItem.put(JsonKey.status.name(), item.getStatus());
            jsonItem.put(JsonKey.code.name(), item.getCode());
            jsonItem.put(JsonKey.msg.name(), item.getMsg());
            jsonItem.put(JsonKey.errtrace.name(), item.getErrtrace());
            jsonItem.put(JsonKey.qry_msg.name(), item.getQry_msg());
            jsonItem.put(JsonKey.jobs_info.name(), ItemJobsListByCust.convListToJSONArray(item.getJobs_info()));
        }
        return jsonItem.toString();
    }

    /**
     * Null or empty input returns null. Text that is not a JSON object, or any failing read,
     * throws JSONException to the caller with no partial item. Missing or null keys default to
     * "-1" for status and "" for code, msg, errtrace and qry_msg. For example, {"status":"0"}
     * yields status "0" and qry_msg "".
     */
    public static InfoQryJobsListByCust convStringToItem(String strItem) throws JSONException {
        InfoQryJobsListByCust item = null;
        if(strItem != null && !strItem.equalsIgnoreCase("")) {
            JSONObject json = new JSONObject(strItem);

            item = new InfoQryJobsListByCust();

            item.setStatus((json.has(JsonKey.status.name()) && !json.isNull(JsonKey.status.name())) ? json.getString(JsonKey.status.name()) : "-1");

            item.setCode((json.has(JsonKey.code.name()) && !json.isNull(JsonKey.code.name())) ? json.getString(JsonKey.code.name()) : "");

            item.setMsg((json.has(JsonKey.msg.name()) && !json.isNull(JsonKey.msg.name())) ? json.getString(JsonKey.msg.name()) : "");

            item.setErrtrace((json.has(JsonKey.errtrace.name()) && !json.isNull(JsonKey.errtrace.name())) ? json.getString(JsonKey.errtrace.name()) : "");

            item.setQry_msg((json.has(JsonKey.qry_msg.name()) && !json.isNull(JsonKey.qry_msg.name())) ? json.getString(JsonKey.qry_msg.name()) : "");

            // A missing or null jobs_info still calls ItemJobsListByCust.convStringToList with an
            // empty string, so the list then depends on how that method handles empty text.
            item.setJobs_info(ItemJobsListByCust.convStringToList((json.has(JsonKey.jobs_info.name()) && !json.isNull(JsonKey.jobs_info.name())) ? json.getString(JsonKey.jobs_info.name()) : ""));

        }
        return item;
    }

    public enum JsonKey {
        status,
        code,
        msg,
        errtrace,
        qry_msg,
        jobs_info,
    }

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private String strQry_msg;
    private List<ItemJobsListByCust> lstJobs_info;


    public String getCode() {
        return strCode;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public List<ItemJobsListByCust> getJobs_info() {
        return lstJobs_info;
    }

    public String getMsg() {
        return strMsg;
    }

    public String getQry_msg() {
        return strQry_msg;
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

    public void setJobs_info(List<ItemJobsListByCust> lstJobs_info) {
        this.lstJobs_info = lstJobs_info;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setQry_msg(String strQry_msg) {
        this.strQry_msg = strQry_msg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }
}
