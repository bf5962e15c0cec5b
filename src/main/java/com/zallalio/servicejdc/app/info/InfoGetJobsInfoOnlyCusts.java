/*
 * Wraps a reply carrying status, code, msg and errtrace strings and a list of ItemCustsInfo
 * entries, and converts it to and from JSON text. Writing and reading share the JsonKey names. The
 * custs_info list is encoded and decoded by ItemCustsInfo, so this class never looks inside the
 * list entries.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobsInfoOnlyCusts implements Serializable {

    private static final String TAG = InfoGetJobsInfoOnlyCusts.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private List<ItemCustsInfo> lstCusts_info;

    /**
     * The name() of each constant is the field name used by both conversions.
     */
    public enum JsonKey{
        status,
        code,
        msg,
        errtrace,
        custs_info //---group
    }

    /**
     * Gives "{}" for a null item. Null fields are omitted by put. A JSONException is swallowed,
     * keeping what was already written.
     */
    public static String convItemToString(InfoGetJobsInfoOnlyCusts item){
        JSONObject jsonobj = new JSONObject();
        if(item != null){
            try{
                jsonobj.put(JsonKey.status.name(),item.getStatus());
                jsonobj.put(JsonKey.code.name(),item.getCode());
                jsonobj.put(JsonKey.msg.name(),item.getMsg());
                jsonobj.put(JsonKey.errtrace.name(),item.getErrtrace());
                jsonobj.put(JsonKey.custs_info.name(),ItemCustsInfo.convListToJSONArray(item.getCusts_info()));
            }catch(JSONException e){
            }
        }
        return jsonobj.toString();
    }
    /**
     * Null or empty input and unparseable text produce null. Example: {"code":"E1"} gives status
     * "-1", code "E1", and empty msg and errtrace. The list comes from
     * ItemCustsInfo.convStringToList("").
     */
    public static InfoGetJobsInfoOnlyCusts convStringToItem(String data){
        InfoGetJobsInfoOnlyCusts result = null;
        if(data != null){
            if(!data.equalsIgnoreCase("")){
                try{
                    JSONObject jsonobj = new JSONObject(data);

                    result = new InfoGetJobsInfoOnlyCusts();
                    result.setStatus(jsonobj.has(JsonKey.status.name()) && !jsonobj.isNull(JsonKey.status.name()) ? jsonobj.getString(JsonKey.status.name()) : "-1");
                    result.setCode(jsonobj.has(JsonKey.code.name()) && !jsonobj.isNull(JsonKey.code.name()) ? jsonobj.getString(JsonKey.code.name()) : "");
                    result.setMsg(jsonobj.has(JsonKey.msg.name()) && !jsonobj.isNull(JsonKey.msg.name()) ? jsonobj.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(jsonobj.has(JsonKey.errtrace.name()) && !jsonobj.isNull(JsonKey.errtrace.name()) ? jsonobj.getString(JsonKey.errtrace.name()) : "");
                    // When custs_info is absent or null, an empty string goes to the list parser,
                    // which then decides the resulting list.
                    result.setCusts_info(ItemCustsInfo.convStringToList(jsonobj.has(JsonKey.custs_info.name()) && !jsonobj.isNull(JsonKey.custs_info.name()) ? jsonobj.getString(JsonKey.custs_info.name()) : ""));

                }catch(JSONException e){
                    // Only the exception message is logged, not the input text. result keeps
                    // whatever was assigned before the failure.
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
                }
            }
        }
        return result;
    }

    public String getCode() {
        return strCode;
    }

    public List<ItemCustsInfo> getCusts_info() {
        return lstCusts_info;
    }

    public String getErrtrace() {
        return strErrtrace;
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

    public void setCusts_info(List<ItemCustsInfo> lstCusts_info) {
        this.lstCusts_info = lstCusts_info;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

}
