/*
 * Represents a job-report reply with status text, a trace number, a list of jobs and a list of
 * customers, and converts it to and from JSON text. On writing, each list goes through its item
 * class's convListToJSONArray helper, and the result is put under its key. On reading, each list
 * key is fetched as text and handed to the matching convStringToList helper. Each list's writer
 * and reader helpers therefore have to agree on one format. All key names come from JsonKey.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSentJobReport implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoSentJobReport.class.getSimpleName();
    private String strStatus, strCode, strMsg, strErrtrace, strTrace_sn;
    private String strCan_attach_file;
    /**
     * Replaced wholesale on parse by the list that ItemJobsInfo.convStringToList builds from the
     * jobs_info text.
     */
    private List<ItemJobsInfo> lstJobs_info;
    private List<ItemCustsInfo> lstCusts_info;

    public enum JsonKey {
        /**
         * The constant names are the literal JSON keys, so trace_sn and can_attach_file must keep
         * their underscores to match the peer's data.
         */
        status, code, msg, errtrace, trace_sn, jobs_info, custs_info, can_attach_file
    }

    public InfoSentJobReport() {
    }

    public String getStatus() {
        return strStatus;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public String getCode() {
        return strCode;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public String getMsg() {
        return strMsg;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public String getTrace_sn() {
        return strTrace_sn;
    }

    public void setTrace_sn(String strTrace_sn) {
        this.strTrace_sn = strTrace_sn;
    }

    public String getCan_attach_file() {
        return strCan_attach_file;
    }

    public void setCan_attach_file(String strCan_attach_file) {
        this.strCan_attach_file = strCan_attach_file;
    }

    public List<ItemJobsInfo> getJobs_info() {
        return lstJobs_info;
    }

    public void setJobs_info(List<ItemJobsInfo> lstJobs_info) {
        this.lstJobs_info = lstJobs_info;
    }

    public List<ItemCustsInfo> getCusts_info() {
        return lstCusts_info;
    }

    public void setCusts_info(List<ItemCustsInfo> lstCusts_info) {
        this.lstCusts_info = lstCusts_info;
    }

    /**
     * A null item yields {}. Null scalar fields are omitted, since org.json drops a key whose
     * value is null. Whether a null list leaves its key out depends on what convListToJSONArray
     * returns for it. A JSONException is ignored, and the keys already written remain.
     */
    public static String convItemToString(InfoSentJobReport objItem) {
        JSONObject objJson = new JSONObject();
        try {
            if (objItem != null) {
                objJson.put(JsonKey.status.name(), objItem.getStatus());
                objJson.put(JsonKey.code.name(), objItem.getCode());
                objJson.put(JsonKey.msg.name(), objItem.getMsg());
                objJson.put(JsonKey.errtrace.name(), objItem.getErrtrace());
                objJson.put(JsonKey.trace_sn.name(), objItem.getTrace_sn());
                // The jobs are stored as whatever ItemJobsInfo.convListToJSONArray returns; the
                // reader below recovers them with ItemJobsInfo.convStringToList.
                objJson.put(JsonKey.jobs_info.name(),
                        ItemJobsInfo.convListToJSONArray(objItem.getJobs_info()));
                objJson.put(JsonKey.custs_info.name(),
                        ItemCustsInfo.convListToJSONArray(objItem.getCusts_info()));
                objJson.put(JsonKey.can_attach_file.name(), objItem.getCan_attach_file());
            }
        } catch (JSONException je) {
        }
        return objJson.toString();
    }

    /**
     * Null or empty input, or text that is not a JSON object, returns null. Scalar keys that are
     * absent or null become "", except status, which becomes "-1". For example, {"trace_sn":"42"}
     * gives status "-1" and trace_sn "42".
     */
    public static InfoSentJobReport convStringToItem(String strJson) {
        InfoSentJobReport objItem = null;
        try {
            if (strJson != null && !strJson.equalsIgnoreCase("")) {
                JSONObject objJson = new JSONObject(strJson);
                objItem = new InfoSentJobReport();
                objItem.setStatus(objJson.has(JsonKey.status.name()) &&
                        !objJson.isNull(JsonKey.status.name()) ?
                        objJson.getString(JsonKey.status.name()) : "-1");
                objItem.setCode(objJson.has(JsonKey.code.name()) &&
                        !objJson.isNull(JsonKey.code.name()) ?
                        objJson.getString(JsonKey.code.name()) : "");
                objItem.setMsg(objJson.has(JsonKey.msg.name()) &&
                        !objJson.isNull(JsonKey.msg.name()) ?
                        objJson.getString(JsonKey.msg.name()) : "");
                objItem.setErrtrace(objJson.has(JsonKey.errtrace.name()) &&
                        !objJson.isNull(JsonKey.errtrace.name()) ?
                        objJson.getString(JsonKey.errtrace.name()) : "");
                objItem.setTrace_sn(objJson.has(JsonKey.trace_sn.name()) &&
                        !objJson.isNull(JsonKey.trace_sn.name()) ?
                        objJson.getString(JsonKey.trace_sn.name()) : "");
                // The list key is read as text, or "" when absent or null, and that text is all
                // convStringToList receives; the list it returns replaces lstJobs_info.
                objItem.setJobs_info(ItemJobsInfo.convStringToList(
                        objJson.has(JsonKey.jobs_info.name()) && !objJson.isNull(JsonKey.jobs_info.name()) ?
                                objJson.getString(JsonKey.jobs_info.name()) : ""));
                objItem.setCusts_info(ItemCustsInfo.convStringToList(
                        objJson.has(JsonKey.custs_info.name()) && !objJson.isNull(JsonKey.custs_info.name()) ?
                                objJson.getString(JsonKey.custs_info.name()) : ""));
                objItem.setCan_attach_file(objJson.has(JsonKey.can_attach_file.name()) &&
                        !objJson.isNull(JsonKey.can_attach_file.name()) ?
                        objJson.getString(JsonKey.can_attach_file.name()) : "");
            }
        } catch (JSONException je) {
            // Traced at verbose level with TAG. If the failure came after construction, the partly
            // filled report is returned, so later fields keep their unset values.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
        }
        return objItem;
    }

}
