/*
 * Holds one job template (id, name, modify timestamp, last-use date, a list of ItemTemplateObject
 * entries and a custom SLA flag) and converts it to and from JSON text. convItemToString writes
 * each getter under the matching JsonKey name and turns the entry list into an array through
 * ItemTemplateObject.convListToJSONArray. convStringToItem reads the same keys back and fills
 * defaults for keys that are missing or null. It passes the entry field's text to
 * ItemTemplateObject.convStringToList. The JsonKey constant names are the JSON keys, so renaming a
 * constant changes the format on both sides.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemTemplateObject;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDbJobTemplate implements Serializable {
    private static final String TAG=InfoDbJobTemplate.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Returns "{}" when item is null; otherwise it builds a JSON object keyed by the JsonKey
     * names. Because org.json's put drops a key whose value is null, a template with a null name
     * comes out without template_name, and reading that back yields "" rather than null.
     */
    public static String convItemToString(InfoDbJobTemplate item)
    {
        JSONObject result=new JSONObject();

        if (item!=null)
        {
            try {
                result.put(JsonKey.template_id.name(), item.getTemplate_id());
                result.put(JsonKey.template_name.name(),item.getTemplate_name());
                result.put(JsonKey.template_modify_dttm.name(),item.getTemplate_modify_dttm());
                result.put(JsonKey.lastuse_dt.name(),item.getLastuse_dt());
                result.put(JsonKey.template_info.name(),ItemTemplateObject.convListToJSONArray(item.getTemplate_info()));
                result.put(JsonKey.template_custom_SLA.name(),item.getTemplate_custom_SLA());
            } catch (JSONException e) {

            }
        }

        return result.toString();
    }

    public static InfoDbJobTemplate convStringToItem(String json) {
        InfoDbJobTemplate result=null;

        // Null or empty input skips parsing and returns null. Text that fails to parse is logged
        // at verbose level and also returns null, since result is assigned only after the
        // JSONObject is built.
        if (json!=null && !json.equalsIgnoreCase("")) {
            try {
                JSONObject obj = new JSONObject(json);
                result = new InfoDbJobTemplate();
                // Each field is taken only when its key exists and is not JSON null; otherwise a
                // default applies: "-1" for the id, "N" for the custom SLA flag and "" for the
                // rest. For example, {"template_name":"A"} gives id "-1", name "A" and SLA "N".
                result.setTemplate_id(obj.has(JsonKey.template_id.name()) && !obj.isNull(JsonKey.template_id.name())?obj.getString(JsonKey.template_id.name()):"-1");
                result.setTemplate_name(obj.has(JsonKey.template_name.name()) && !obj.isNull(JsonKey.template_name.name())?obj.getString(JsonKey.template_name.name()):"");
                result.setTemplate_modify_dttm(obj.has(JsonKey.template_modify_dttm.name()) && !obj.isNull(JsonKey.template_modify_dttm.name())?obj.getString(JsonKey.template_modify_dttm.name()):"");
                result.setLastuse_dt(obj.has(JsonKey.lastuse_dt.name()) && !obj.isNull(JsonKey.lastuse_dt.name())?obj.getString(JsonKey.lastuse_dt.name()):"");
                // The entry list is rebuilt from the field's string form; an absent or null key
                // hands convStringToList an empty string.
                result.setTemplate_info(ItemTemplateObject.convStringToList(obj.has(JsonKey.template_info.name()) && !obj.isNull(JsonKey.template_info.name())?obj.getString(JsonKey.template_info.name()):""));
                result.setTemplate_custom_SLA(obj.has(JsonKey.template_custom_SLA.name()) && !obj.isNull(JsonKey.template_custom_SLA.name())?obj.getString(JsonKey.template_custom_SLA.name()):"N");

            } catch (JSONException e) {
                TraceUtility.traceData((TraceUtility.TraceType.verbose),TAG,"JSON ERROR = "+e.getMessage());
            }

        }

        return result;
    }

    /**
     * The list field is named lstTemplate_info but is reached through
     * getTemplate_info/setTemplate_info and the template_info key.
     */
    private String template_id; private String template_name; private String template_modify_dttm; private String lastuse_dt; private List<ItemTemplateObject> lstTemplate_info; private String template_custom_SLA;

    public enum JsonKey{
        template_id, template_name,template_modify_dttm,lastuse_dt,template_info,template_custom_SLA
    }

    public InfoDbJobTemplate() {
    }

    public String getLastuse_dt() {
        return lastuse_dt;
    }

    public String getTemplate_custom_SLA() {
        return template_custom_SLA;
    }

    public String getTemplate_id() {
        return template_id;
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

    public void setLastuse_dt(String lastuse_dt) {
        this.lastuse_dt = lastuse_dt;
    }

    public void setTemplate_custom_SLA(String templateCustomSla) {
        this.template_custom_SLA = templateCustomSla;
    }

    public void setTemplate_id(String templateId) {
        this.template_id = templateId;
    }

    public void setTemplate_info(List<ItemTemplateObject> lstTemplateInfo) {
        this.lstTemplate_info = lstTemplateInfo;
    }

    public void setTemplate_modify_dttm(String templateModifyDttm) {
        this.template_modify_dttm = templateModifyDttm;
    }

    public void setTemplate_name(String templateName) {
        this.template_name = templateName;
    }
}
