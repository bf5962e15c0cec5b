/*
 * Holds the content of a job-add default (text, tag list, two flag strings, form and flow lists),
 * converts it to and from JSON, and joins list entries into display strings. List fields go
 * through the list converters of ItemTagsList, ItemAddJobform and ItemAddJobflow, so this class
 * builds only the outer object. The reader fills defaults for missing keys and absorbs parse
 * errors. The name-string helpers read whatever lists the setters or the reader stored, and return
 * "" when a list is null or empty.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemAppJobAddDefaultData implements Serializable {
    /**
     * Init Parameter
     */
    private static final long serialVersionUID = 1L;
    /**
     * Log tag used only by convStringToItem when parsing fails.
     */
    private static final String TAG = ItemAppJobAddDefaultData.class.getSimpleName();

    /**
     * JSON Key Name
     */
    public enum JsonKey {
        job_content, job_tags, has_schedule, is_all_day_job, job_forms, job_flows;
    }

    /**
     * Parameter
     */
    private String strJob_content = "";
    /**
     * Stays null when job_tags is absent from parsed text, since the reader then skips conversion;
     * the tag helpers check for null before reading it.
     */
    private List<ItemTagsList> lstItemTagsList;
    /**
     * Starts as "" on a fresh instance, but the reader stores "N" when the key is absent. The same
     * holds for the next field, so the two paths give different values for the same missing flag.
     */
    private String strHas_schedule = "";
    private String strIs_all_day_job = "";
    private List<ItemAddJobform> lstJob_forms;
    private List<ItemAddJobflow> lstJob_flows;

    /**
     * Returns an empty object for a null item; otherwise the three lists are written as arrays by
     * their own classes' converters. A JSONException is swallowed, leaving the object without the
     * keys after the failing put. ItemAppJobAddDefault embeds the returned object under its data
     * key.
     */
    public static JSONObject convItemToJSONObject(ItemAppJobAddDefaultData item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                jsonObject.put(JsonKey.job_content.name(), item.getJob_content());
                jsonObject.put(JsonKey.job_tags.name(), ItemTagsList.convListToJSONArray(item.getJobTags()));
                jsonObject.put(JsonKey.has_schedule.name(), item.getHas_schedule());
                jsonObject.put(JsonKey.is_all_day_job.name(), item.getIs_all_day_job());
                jsonObject.put(JsonKey.job_forms.name(), ItemAddJobform.convListToJSONArray(item.getJob_forms()));
                jsonObject.put(JsonKey.job_flows.name(), ItemAddJobflow.convListToJSONArray(item.getJob_flows()));
            } catch (JSONException e) {
            }
        }
        return jsonObject;
    }

    public static String convItemToString(ItemAppJobAddDefaultData item) {
        return convItemToJSONObject(item).toString();
    }

    /**
     * strValue must be non-null, and empty text gives null. A parse failure in the constructor is
     * logged and gives null, while a failure in a later getter returns a partly filled item.
     */
    public static ItemAppJobAddDefaultData convStringToItem(String strValue) {
        ItemAppJobAddDefaultData item = null;
        if (!strValue.equalsIgnoreCase("")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(strValue);
                item = new ItemAppJobAddDefaultData();

                item.setJob_content(jsonObject.has(JsonKey.job_content.name()) && !jsonObject.isNull(JsonKey.job_content.name()) ? jsonObject.getString(JsonKey.job_content.name()) : "");
                // Unlike forms and flows, an absent or null job_tags skips
                // ItemTagsList.convStringToList entirely and stores null.
                item.setJobTags(jsonObject.has(JsonKey.job_tags.name()) && !jsonObject.isNull(JsonKey.job_tags.name()) ? ItemTagsList.convStringToList(jsonObject.getString(JsonKey.job_tags.name())) : null);
                // Absent or null flags default to "N", not to the field's initial "".
                item.setHas_schedule(jsonObject.has(JsonKey.has_schedule.name()) && !jsonObject.isNull(JsonKey.has_schedule.name()) ? jsonObject.getString(JsonKey.has_schedule.name()) : "N");
                item.setIs_all_day_job(jsonObject.has(JsonKey.is_all_day_job.name()) && !jsonObject.isNull(JsonKey.is_all_day_job.name()) ? jsonObject.getString(JsonKey.is_all_day_job.name()) : "N");
                // For forms and flows an absent key still calls the list converter, passing "".
                item.setJob_forms(ItemAddJobform.convStringToList(jsonObject.has(JsonKey.job_forms.name()) && !jsonObject.isNull(JsonKey.job_forms.name()) ? jsonObject.getString(JsonKey.job_forms.name()) : ""));
                item.setJob_flows(ItemAddJobflow.convStringToList(jsonObject.has(JsonKey.job_flows.name()) && !jsonObject.isNull(JsonKey.job_flows.name()) ? jsonObject.getString(JsonKey.job_flows.name()) : ""));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    public String getHas_schedule() {
        return strHas_schedule;
    }

    public String getIs_all_day_job() {
        return strIs_all_day_job;
    }

    /**
     * Joins each flow's form name with newlines, with no separator before the first. For example,
     * names A, B, C give "A\nB\nC". A null or empty list gives "".
     */
    public String getJobFlowNameString() {
        if (lstJob_flows != null && lstJob_flows.size() > 0) {
            String strDataTmp = lstJob_flows.get(0).getForm_name();
            for (int intI = 1; intI < lstJob_flows.size(); intI++) {
                strDataTmp = strDataTmp + "\n" + lstJob_flows.get(intI).getForm_name();
            }
            return strDataTmp;
        }
        return "";
    }

    /**
     * Same join as getJobFlowNameString, over the form list.
     */
    public String getJobFormsNameString() {
        if (lstJob_forms != null && lstJob_forms.size() > 0) {
            String strDataTmp = lstJob_forms.get(0).getForm_name();
            for (int intI = 1; intI < lstJob_forms.size(); intI++) {
                strDataTmp = strDataTmp + "\n" + lstJob_forms.get(intI).getForm_name();
            }
            return strDataTmp;
        }
        return "";
    }

    public List<ItemTagsList> getJobTags() {
        return lstItemTagsList;
    }

    /**
     * Joins tag values with the caller's separator instead of a newline. For example, values 3 and
     * 7 with ", " give "3, 7". A single tag returns its value alone, and a null or empty list
     * returns "".
     */
    public String getJobTagsKeyString(String strString) {
        if (lstItemTagsList != null && lstItemTagsList.size() > 0) {
            String strDataTmp = lstItemTagsList.get(0).getValue();
            for (int intI = 1; intI < lstItemTagsList.size(); intI++) {
                strDataTmp = strDataTmp + strString + lstItemTagsList.get(intI).getValue();
            }
            return strDataTmp;
        }
        return "";
    }

    /**
     * Joins tag texts, not values, with newlines, and returns "" for a null or empty list.
     */
    public String getJobTagsNameString() {
        if (lstItemTagsList != null && lstItemTagsList.size() > 0) {
            String strDataTmp = lstItemTagsList.get(0).getText();
            for (int intI = 1; intI < lstItemTagsList.size(); intI++) {
                strDataTmp = strDataTmp + "\n" + lstItemTagsList.get(intI).getText();
            }
            return strDataTmp;
        }
        return "";
    }

    public String getJob_content() {
        return strJob_content;
    }

    public List<ItemAddJobflow> getJob_flows() {
        return lstJob_flows;
    }

    public List<ItemAddJobform> getJob_forms() {
        return lstJob_forms;
    }

    public void setHas_schedule(String strHas_schedule) {
        this.strHas_schedule = strHas_schedule;
    }

    public void setIs_all_day_job(String strIs_all_day_job) {
        this.strIs_all_day_job = strIs_all_day_job;
    }

    public void setJobTags(List<ItemTagsList> lstItemTagsList) {
        this.lstItemTagsList = lstItemTagsList;
    }

    public void setJob_content(String strJob_content) {
        this.strJob_content = strJob_content;
    }

    public void setJob_flows(List<ItemAddJobflow> lstJob_flows) {
        this.lstJob_flows = lstJob_flows;
    }

    public void setJob_forms(List<ItemAddJobform> lstJob_forms) {
        this.lstJob_forms = lstJob_forms;
    }
}
