/*
 * Holds a reply about a job template and converts it to and from JSON text. The reply has status,
 * code, msg and errtrace strings, plus server_dttm, src_job_sn, custom_SLA, template_name and
 * template_modify_dttm strings, and a list of ItemTemplateObject entries. convItemToString and
 * convStringToItem use the JsonKey constant names as field names. Both delegate the template_info
 * list to ItemTemplateObject, so that class's list converters must round-trip its own entries.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoGetJobTemplate implements Serializable {

    private static final String TAG = InfoGetJobTemplate.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    private String strStatus;
    private String strCode;
    private String strMsg;
    private String strErrtrace;
    private String strServer_dttm;
    private String strSrc_job_sn;
    private String strCustom_SLA;
    /**
     * These two fields have no str prefix, unlike the rest; their getters and setters read and
     * write them directly.
     */
    private String template_name;
    private String template_modify_dttm;
    private List<ItemTemplateObject> lstTemplate_info;

    /**
     * The name() of each constant is the JSON key, giving writing and reading a single shared
     * spelling for every field.
     */
    public enum JsonKey{
        status,
        code,
        msg,
        errtrace,
        server_dttm,
        src_job_sn,
        custom_SLA,
        template_name,
        template_modify_dttm, //dttm
        template_info  //----group
    }

    /**
     * A null item yields "{}". Fields that are null are omitted, because org.json's put removes a
     * key given null. A JSONException is ignored and whatever was added before it remains in the
     * output.
     */
    public static String convItemToString(InfoGetJobTemplate item){
        JSONObject jsonobj = new JSONObject();
        if(item != null){
            try{
                jsonobj.put(JsonKey.status.name(),item.getStatus());
                jsonobj.put(JsonKey.code.name(),item.getCode());
                jsonobj.put(JsonKey.msg.name(),item.getMsg());
                jsonobj.put(JsonKey.errtrace.name(),item.getErrtrace());
                jsonobj.put(JsonKey.server_dttm.name(),item.getServer_dttm());
                jsonobj.put(JsonKey.src_job_sn.name(),item.getSrc_job_sn());
                jsonobj.put(JsonKey.custom_SLA.name(),item.getCustom_SLA());
                jsonobj.put(JsonKey.template_name.name(),item.getTemplate_name());
                jsonobj.put(JsonKey.template_modify_dttm.name(),item.getTemplate_modify_dttm());
                // If ItemTemplateObject.convListToJSONArray returns null, put drops the
                // template_info key instead of writing it.
                jsonobj.put(JsonKey.template_info.name(),ItemTemplateObject.convListToJSONArray(item.getTemplate_info()));
            }catch(JSONException e){
            }
        }
        return jsonobj.toString();
    }
    /**
     * Returns null when data is null, empty, or not a JSON object. A failure after construction
     * leaves the partly set object as the result. Parse errors are logged at verbose level under
     * TAG.
     */
    public static InfoGetJobTemplate convStringToItem(String data){
        InfoGetJobTemplate result = null;
        if(data != null){
            if(!data.equalsIgnoreCase("")){
                try{
                    JSONObject jsonobj = new JSONObject(data);

                    result = new InfoGetJobTemplate();
                    // status falls back to "-1" when the key is missing or holds JSON null.
                    result.setStatus(jsonobj.has(JsonKey.status.name()) && !jsonobj.isNull(JsonKey.status.name()) ? jsonobj.getString(JsonKey.status.name()) : "-1");
                    result.setCode(jsonobj.has(JsonKey.code.name()) && !jsonobj.isNull(JsonKey.code.name()) ? jsonobj.getString(JsonKey.code.name()) : "");
                    result.setMsg(jsonobj.has(JsonKey.msg.name()) && !jsonobj.isNull(JsonKey.msg.name()) ? jsonobj.getString(JsonKey.msg.name()) : "");
                    result.setErrtrace(jsonobj.has(JsonKey.errtrace.name()) && !jsonobj.isNull(JsonKey.errtrace.name()) ? jsonobj.getString(JsonKey.errtrace.name()) : "");
                    result.setServer_dttm(jsonobj.has(JsonKey.server_dttm.name()) && !jsonobj.isNull(JsonKey.server_dttm.name()) ? jsonobj.getString(JsonKey.server_dttm.name()) : "");
                    result.setSrc_job_sn(jsonobj.has(JsonKey.src_job_sn.name()) && !jsonobj.isNull(JsonKey.src_job_sn.name()) ? jsonobj.getString(JsonKey.src_job_sn.name()) : "");
                    // custom_SLA is the only string field here with a non-empty default: a missing
                    // or null value reads as "N". Example: {"status":"0"} yields status "0" and
                    // custom_SLA "N". It also leaves code, msg, errtrace and the remaining text
                    // fields empty.
                    result.setCustom_SLA(jsonobj.has(JsonKey.custom_SLA.name()) && !jsonobj.isNull(JsonKey.custom_SLA.name()) ? jsonobj.getString(JsonKey.custom_SLA.name()) : "N");
                    result.setTemplate_name(jsonobj.has(JsonKey.template_name.name()) && !jsonobj.isNull(JsonKey.template_name.name()) ? jsonobj.getString(JsonKey.template_name.name()) : "");
                    result.setTemplate_modify_dttm(jsonobj.has(JsonKey.template_modify_dttm.name()) && !jsonobj.isNull(JsonKey.template_modify_dttm.name()) ? jsonobj.getString(JsonKey.template_modify_dttm.name()) : "");
                    // template_info is passed on as text, or as an empty string when absent or
                    // null, and ItemTemplateObject.convStringToList builds the list from it.
                    result.setTemplate_info(ItemTemplateObject.convStringToList(jsonobj.has(JsonKey.template_info.name()) && !jsonobj.isNull(JsonKey.template_info.name()) ? jsonobj.getString(JsonKey.template_info.name()) : ""));

                }catch(JSONException e){
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = "+e.getMessage());
                }
            }
        }
        return result;
    }



    public String getCode() {
        return strCode;
    }

    public String getCustom_SLA() {
        return strCustom_SLA;
    }

    public String getErrtrace() {
        return strErrtrace;
    }

    public String getMsg() {
        return strMsg;
    }

    public String getServer_dttm() {
        return strServer_dttm;
    }

    public String getSrc_job_sn() {
        return strSrc_job_sn;
    }

    public String getStatus() {
        return strStatus;
    }

    public List<ItemTemplateObject> getTemplate_info() {
        return lstTemplate_info;
    }

    public String getTemplate_modify_dttm() {
        return template_modify_dttm;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setCode(String strCode) {
        this.strCode = strCode;
    }

    public void setCustom_SLA(String strCustom_SLA) {
        this.strCustom_SLA = strCustom_SLA;
    }

    public void setErrtrace(String strErrtrace) {
        this.strErrtrace = strErrtrace;
    }

    public void setMsg(String strMsg) {
        this.strMsg = strMsg;
    }

    public void setServer_dttm(String strServer_dttm) {
        this.strServer_dttm = strServer_dttm;
    }

    public void setSrc_job_sn(String strSrc_job_sn) {
        this.strSrc_job_sn = strSrc_job_sn;
    }

    public void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public void setTemplate_info(List<ItemTemplateObject> lstTemplate_info) {
        this.lstTemplate_info = lstTemplate_info;
    }

    public void setTemplate_modify_dttm(String template_modify_dttm) {
        this.template_modify_dttm = template_modify_dttm;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }
}
