/*
 * Carries a reply that bundles status text with one job record and one customer record, and
 * converts it to and from JSON text. The two nested records are not written as JSON objects. Their
 * own classes serialize them to text, which is stored as a string value, and the reader parses
 * that text back the same way. Both directions use JsonKey for every key name, so the two methods
 * must change together.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoSendJobMsgByManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = InfoSendJobMsgByManager.class.getSimpleName();

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strData;
    private String strErrtrace;
    /**
     * Filled on parse from the job_detail text by ItemJobsInfo.convStringToItem, and written back
     * through ItemJobsInfo.convItemToString.
     */
    private ItemJobsInfo objJob_detail;
    private ItemCustsInfo objCusts_info;
    private String strCan_attach_file;


    /**
     * The constant names are the literal JSON keys, including the underscores, so they must match
     * the peer's field names exactly.
     */
    public enum JsonKey {
        status, code, msg, data, errtrace, job_detail, custs_info, can_attach_file
    }

    public InfoSendJobMsgByManager() {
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

    public String getData() {
        return strData;
    }

    public void setData(String strData) {
        this.strData = strData;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public ItemJobsInfo getJob_detail() {
        return objJob_detail;
    }

    public void setJob_detail(ItemJobsInfo objJob_detail) {
        this.objJob_detail = objJob_detail;
    }

    public ItemCustsInfo getCusts_info() {
        return objCusts_info;
    }

    public void setCusts_info(ItemCustsInfo objCusts_info) {
        this.objCusts_info = objCusts_info;
    }

    public String getCan_attach_file() {
        return strCan_attach_file;
    }

    public void setCan_attach_file(String strCan_attach_file) {
        this.strCan_attach_file = strCan_attach_file;
    }

    /**
     * A null item gives {}. Null plain fields are dropped because org.json removes a key when it
     * is given a null value. If a JSONException is thrown, the keys written before it are kept and
     * no error is reported.
     */
    public static String convItemToString(InfoSendJobMsgByManager objItem) {
        JSONObject objJson = new JSONObject();
        try {
            if (objItem != null) {
                objJson.put(JsonKey.status.name(), objItem.getStatus());
                objJson.put(JsonKey.code.name(), objItem.getCode());
                objJson.put(JsonKey.msg.name(), objItem.getMsg());
                objJson.put(JsonKey.data.name(), objItem.getData());
                objJson.put(JsonKey.errtrace.name(), objItem.getErrtrace());
                // The nested record is stored as the text returned by
                // ItemJobsInfo.convItemToString, so a reader sees a JSON string here, not an
                // object; convStringToItem below relies on reading it back as a string.
                objJson.put(JsonKey.job_detail.name(), ItemJobsInfo.convItemToString(objItem.getJob_detail()));
                objJson.put(JsonKey.custs_info.name(), ItemCustsInfo.convItemToString(objItem.getCusts_info()));
                objJson.put(JsonKey.can_attach_file.name(), objItem.getCan_attach_file());
            }
        } catch (JSONException je) {
        }
        return objJson.toString();
    }

    /**
     * Null or empty input, or text that is not a JSON object, gives null. Absent or null plain
     * keys become "", except status, which becomes "-1". For example, {"status":"1","data":"x"}
     * yields code "", msg "", errtrace "" and can_attach_file "".
     */
    public static InfoSendJobMsgByManager convStringToItem(String strJson) {
        InfoSendJobMsgByManager objItem = null;
        try {
            if (strJson != null && !strJson.equalsIgnoreCase("")) {
                JSONObject objJson = new JSONObject(strJson);
                objItem = new InfoSendJobMsgByManager();
                objItem.setStatus(objJson.has(JsonKey.status.name()) &&
                        !objJson.isNull(JsonKey.status.name()) ?
                        objJson.getString(JsonKey.status.name()) : "-1");
                objItem.setCode(objJson.has(JsonKey.code.name()) &&
                        !objJson.isNull(JsonKey.code.name()) ?
                        objJson.getString(JsonKey.code.name()) : "");
                objItem.setMsg(objJson.has(JsonKey.msg.name()) &&
                        !objJson.isNull(JsonKey.msg.name()) ?
                        objJson.getString(JsonKey.msg.name()) : "");
                objItem.setData(objJson.has(JsonKey.data.name()) &&
                        !objJson.isNull(JsonKey.data.name()) ?
                        objJson.getString(JsonKey.data.name()) : "");
                objItem.setErrtrace(objJson.has(JsonKey.errtrace.name()) &&
                        !objJson.isNull(JsonKey.errtrace.name()) ?
                        objJson.getString(JsonKey.errtrace.name()) : "");
                // When job_detail is absent or null, "" is passed to
                // ItemJobsInfo.convStringToItem, so what this field holds in that case depends on
                // that method.
                objItem.setJob_detail(ItemJobsInfo.convStringToItem(objJson.has(JsonKey.job_detail.name())
                        && !objJson.isNull(JsonKey.job_detail.name())
                        ? objJson.getString(JsonKey.job_detail.name()) : ""));
                objItem.setCusts_info(ItemCustsInfo.convStringToItem(objJson.has(JsonKey.custs_info.name())
                        && !objJson.isNull(JsonKey.custs_info.name())
                        ? objJson.getString(JsonKey.custs_info.name()) : ""));
                objItem.setCan_attach_file(objJson.has(JsonKey.can_attach_file.name())
                        && !objJson.isNull(JsonKey.can_attach_file.name())
                        ? objJson.getString(JsonKey.can_attach_file.name()) : "");
            }
        } catch (JSONException je) {
            // Only a JSONException reaches here. It is traced at verbose level with TAG, the
            // simple class name. If construction had already happened, the item is returned partly
            // filled rather than null.
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + je.getMessage());
        }
        return objItem;
    }

}
