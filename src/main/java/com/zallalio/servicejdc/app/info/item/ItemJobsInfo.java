/*
 * Holds one job record and moves it between three forms. convItemToString and convListToString
 * write org.json text, convStringToItem and convStringToList read that text back, and readJobsInfo
 * streams the server's job array through android.util.JsonReader. All three paths name their keys
 * through JsonKey, so they agree only while they use the same constants. Nested lists are built by
 * their own item classes, which receive this job's job_sn. The text reader sets job_sn first for
 * that reason, while the stream reader stamps it after the whole object has been read.
 * JobStatusCode ties the status text to labels and to a sort position.
 */
package com.zallalio.servicejdc.app.info.item;

import android.util.JsonReader;
import android.util.JsonToken;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiRoute;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One job (task) as the jobs download, the job detail replies and the local task table hold it:
 * the job's strings and counts, its form lists, flow forms, uploaded forms, trace notes,
 * attachments and patrol route, plus the list screens' display state (selection, group, order).
 * The static converters move it to and from org.json text under the JsonKey names, and
 * readJobsInfo streams the "jobs_info" array of the jobs download.
 */
public class ItemJobsInfo implements Serializable {

    /**
     * Fixed, so the serialization id does not change when the class is recompiled. Instances
     * written before an edit can still be read as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemJobsInfo.class.getSimpleName();

    /**
     * Job status codes as the server and the task table store them, in list order (unread,
     * pending, in process, finished, cancelled, deleted). nameResId is the label string resource shown for the code.
     */
    public enum JobStatusCode {
        /**
         * Declaration order matters: getApp_status_order uses ordinal(). Reordering or inserting a
         * constant changes the sort numbers that task table rows were stored with.
         */
        U("U", R.string.schedule_manage_list_status_U),
        A("A", R.string.schedule_manage_list_status_A),
        P("P", R.string.schedule_manage_list_status_P),
        F("F", R.string.schedule_manage_list_status_F),
        C("C", R.string.schedule_manage_list_status_C),
        DEL("DEL", R.string.schedule_manage_list_status_DEL);

        private final String code;
        private final int nameResId;

        JobStatusCode(String code, int nameResId) {
            this.code = code;
            this.nameResId = nameResId;
        }

        public String getCode() {
            return code;
        }

        public int getName() {
            return nameResId;
        }

        /**
         * The constant whose code equals strCode (ignoring case), or null when none does.
         */
        public static JobStatusCode getJobStatusCode(String strCode) {
            // Example: "del" matches DEL because case is ignored. null or an unknown code such as
            // "X" returns null.
            if (strCode != null) {
                for (JobStatusCode item : JobStatusCode.values()) {
                    if (item.getCode().equalsIgnoreCase(strCode)) {
                        return item;
                    }
                }
            }
            return null;
        }

        /**
         * The label string resource of strCode; an unknown code gets the label of A.
         */
        public static int getNamebyCode(String strCode) {
            JobStatusCode item = getJobStatusCode(strCode);
            // Example: null or "X" gets A's label, so an unknown status never shows a blank label.
            return item != null ? item.getName() : A.getName();
        }
    }

    /**
     * Constant names are the JSON keys written and read by the converters via name().
     */
    public enum JsonKey {
        /**
         * Each constant's name is the literal key in stored text. Renaming one means text saved
         * under the old name no longer fills that field, and the stream reader skips the old key.
         */
        job_sn,
        job_id,
        job_creator,
        job_creator_id,
        cust_code,
        cust_name,
        job_location,
        job_loc_lat,
        job_loc_lng,
        job_content,
        job_tags,
        has_schedule,
        is_all_day_job,
        job_dttm_start,
        job_dttm_end,
        job_deadline,
        job_create_dttm,
        job_dttm_start_actual,
        job_dttm_end_actual,
        has_read,
        can_reportback,
        assigned_user_str,
        job_status_code,
        job_status_desc,
        app_is_read,
        job_proc_status_sn,
        job_proc_status_desc,
        equ_code,
        equ_name,
        equ_id,
        has_renew_relation,
        contract_id,
        contract_code,
        rm_start_date,
        rm_end_date,
        rm_period,
        contract_name,
        can_close,
        job_forms_str,
        trace_count,
        my_opt_form_count,
        priority,
        publinkform_count,
        publinkform_unfilled_count,
        publinkform_filled_count,
        job_forms,
        job_opt_forms,
        job_flowforms,
        job_forms_uploaded,
        trace_note,
        job_attach,
        job_pi_info,
        isSelected,
        isShowGroup,
        isShowData,
        groupName,
        groupUndoneMsg,
        sortID
    }

    /**
     * Every server value is kept as text, including flags, dates and coordinates. The text reader
     * fills a missing key with "". The stream reader leaves a missing key null, apart from job_sn.
     */
    private String strJob_sn;
    private String strJob_id;
    private String strJob_creator;
    private String strJob_creator_id;
    private String strCust_code;
    private String strCust_name;
    private String strJob_location;
    private String strJob_loc_lat;
    private String strJob_loc_lng;
    private String strJob_content;
    private String strJob_tags;
    private String strHas_schedule;
    private String strIs_all_day_job;
    private String strJob_dttm_start;
    private String strJob_dttm_end;
    private String strJob_deadline;
    private String strJob_create_dttm;
    private String strJob_dttm_start_actual;
    private String strJob_dttm_end_actual;
    private String strHas_read;
    private String strCan_reportback;
    private String strAssigned_user_str;
    private String strJob_status_code;
    private String strJob_status_desc;
    private String strApp_is_read;
    private String strJob_proc_status_sn;
    private String strJob_proc_status_desc;
    private String strEqu_code;
    private String strEqu_name;
    private String strEqu_id;
    private String strHas_renew_relation;
    private String strContract_id;
    private String strContract_code;
    private String strRm_start_date;
    private String strRm_end_date;
    private String strRm_period;
    private String strContract_name;
    private String strCan_close;
    private String strJob_forms_str;
    /**
     * The text and stream readers turn missing, null or non-numeric counts into 0, so these never
     * signal absence.
     */
    private int intTrace_count;
    private int intMy_opt_form_count;
    private int intPriority;
    private int intPublinkform_count;
    private int intPublinkform_unfilled_count;
    private int intPublinkform_filled_count;
    /**
     * Arrays of form id strings. They stay null when the key was missing or null, so callers must
     * check before reading.
     */
    private JSONArray jsaJob_forms;
    private JSONArray jsaJob_opt_forms;
    /**
     * Built by each item class's converters, with the job's job_sn handed to flow forms, trace
     * notes and attachments.
     */
    private List<ItemFlowforms> lstItemFlowforms;
    private List<ItemJobFormsUploaded> lstJob_forms_uploaded;
    private List<ItemTraceNote> lstTrace_note;
    private List<ItemAppFile> lstJob_attach;
    /**
     * Null when the job has no route object. convItemToJSONObject then writes no job_pi_info key.
     */
    private ItemJobPiRoute objJob_pi_info;
    /**
     * Display state of the list screens; not part of the server data.
     */
    private boolean blnIsSelected;
    private boolean blnIsShowGroup;
    private boolean blnIsShowData;
    private String strGroupName;
    private String strGroupUndoneMsg;
    /**
     * Written and read like the other counts: 0 when absent.
     */
    private int intSortID;

    /**
     * True when the status code is finished (F) or cancelled (C): such a job takes no more
     * reports, assignment, cancel or info changes.
     */
    public static boolean isFinishJob(String strJob_status_code) {
        // Case is ignored: "f" and "c" count as finished. "DEL", "P" and null do not.
        return strJob_status_code != null
                && (strJob_status_code.equalsIgnoreCase(JobStatusCode.F.getCode())
                || strJob_status_code.equalsIgnoreCase(JobStatusCode.C.getCode()));
    }

    public String getJob_sn() {
        return strJob_sn;
    }

    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }

    public String getJob_id() {
        return strJob_id;
    }

    public void setJob_id(String strJob_id) {
        this.strJob_id = strJob_id;
    }

    public String getJob_creator() {
        return strJob_creator;
    }

    public void setJob_creator(String strJob_creator) {
        this.strJob_creator = strJob_creator;
    }

    public String getJob_creator_id() {
        return strJob_creator_id;
    }

    public void setJob_creator_id(String strJob_creator_id) {
        this.strJob_creator_id = strJob_creator_id;
    }

    public String getCust_code() {
        return strCust_code;
    }

    public void setCust_code(String strCust_code) {
        this.strCust_code = strCust_code;
    }

    public String getCust_name() {
        return strCust_name;
    }

    public void setCust_name(String strCust_name) {
        this.strCust_name = strCust_name;
    }

    public String getJob_location() {
        return strJob_location;
    }

    public void setJob_location(String strJob_location) {
        this.strJob_location = strJob_location;
    }

    public String getJob_loc_lat() {
        return strJob_loc_lat;
    }

    public void setJob_loc_lat(String strJob_loc_lat) {
        this.strJob_loc_lat = strJob_loc_lat;
    }

    public String getJob_loc_lng() {
        return strJob_loc_lng;
    }

    public void setJob_loc_lng(String strJob_loc_lng) {
        this.strJob_loc_lng = strJob_loc_lng;
    }

    public String getJob_content() {
        return strJob_content;
    }

    public void setJob_content(String strJob_content) {
        this.strJob_content = strJob_content;
    }

    public String getJob_tags() {
        return strJob_tags;
    }

    public void setJob_tags(String strJob_tags) {
        this.strJob_tags = strJob_tags;
    }

    public String getHas_schedule() {
        return strHas_schedule;
    }

    public void setHas_schedule(String strHas_schedule) {
        this.strHas_schedule = strHas_schedule;
    }

    public String getIs_all_day_job() {
        return strIs_all_day_job;
    }

    public void setIs_all_day_job(String strIs_all_day_job) {
        this.strIs_all_day_job = strIs_all_day_job;
    }

    public String getJob_dttm_start() {
        return strJob_dttm_start;
    }

    public void setJob_dttm_start(String strJob_dttm_start) {
        this.strJob_dttm_start = strJob_dttm_start;
    }

    public String getJob_dttm_end() {
        return strJob_dttm_end;
    }

    public void setJob_dttm_end(String strJob_dttm_end) {
        this.strJob_dttm_end = strJob_dttm_end;
    }

    public String getJob_deadline() {
        return strJob_deadline;
    }

    public void setJob_deadline(String strJob_deadline) {
        this.strJob_deadline = strJob_deadline;
    }

    public String getJob_create_dttm() {
        return strJob_create_dttm;
    }

    public void setJob_create_dttm(String strJob_create_dttm) {
        this.strJob_create_dttm = strJob_create_dttm;
    }

    public String getJob_dttm_start_actual() {
        return strJob_dttm_start_actual;
    }

    public void setJob_dttm_start_actual(String strJob_dttm_start_actual) {
        this.strJob_dttm_start_actual = strJob_dttm_start_actual;
    }

    public String getJob_dttm_end_actual() {
        return strJob_dttm_end_actual;
    }

    public void setJob_dttm_end_actual(String strJob_dttm_end_actual) {
        this.strJob_dttm_end_actual = strJob_dttm_end_actual;
    }

    public String getHas_read() {
        return strHas_read;
    }

    public void setHas_read(String strHas_read) {
        this.strHas_read = strHas_read;
    }

    public String getCan_reportback() {
        return strCan_reportback;
    }

    public void setCan_reportback(String strCan_reportback) {
        this.strCan_reportback = strCan_reportback;
    }

    public String getAssigned_user_str() {
        return strAssigned_user_str;
    }

    public void setAssigned_user_str(String strAssigned_user_str) {
        this.strAssigned_user_str = strAssigned_user_str;
    }

    public String getJob_status_code() {
        return strJob_status_code;
    }

    public void setJob_status_code(String strJob_status_code) {
        this.strJob_status_code = strJob_status_code;
    }

    public String getJob_status_desc() {
        return strJob_status_desc;
    }

    public void setJob_status_desc(String strJob_status_desc) {
        this.strJob_status_desc = strJob_status_desc;
    }

    public String getApp_is_read() {
        return strApp_is_read;
    }

    public void setApp_is_read(String strApp_is_read) {
        this.strApp_is_read = strApp_is_read;
    }

    public String getJob_proc_status_sn() {
        return strJob_proc_status_sn;
    }

    public void setJob_proc_status_sn(String strJob_proc_status_sn) {
        this.strJob_proc_status_sn = strJob_proc_status_sn;
    }

    public String getJob_proc_status_desc() {
        return strJob_proc_status_desc;
    }

    public void setJob_proc_status_desc(String strJob_proc_status_desc) {
        this.strJob_proc_status_desc = strJob_proc_status_desc;
    }

    public String getEqu_code() {
        return strEqu_code;
    }

    public void setEqu_code(String strEqu_code) {
        this.strEqu_code = strEqu_code;
    }

    public String getEqu_name() {
        return strEqu_name;
    }

    public void setEqu_name(String strEqu_name) {
        this.strEqu_name = strEqu_name;
    }

    public String getEqu_id() {
        return strEqu_id;
    }

    public void setEqu_id(String strEqu_id) {
        this.strEqu_id = strEqu_id;
    }

    public String getHas_renew_relation() {
        return strHas_renew_relation;
    }

    public void setHas_renew_relation(String strHas_renew_relation) {
        this.strHas_renew_relation = strHas_renew_relation;
    }

    public String getContract_id() {
        return strContract_id;
    }

    public void setContract_id(String strContract_id) {
        this.strContract_id = strContract_id;
    }

    public String getContract_code() {
        return strContract_code;
    }

    public void setContract_code(String strContract_code) {
        this.strContract_code = strContract_code;
    }

    public String getRm_start_date() {
        return strRm_start_date;
    }

    public void setRm_start_date(String strRm_start_date) {
        this.strRm_start_date = strRm_start_date;
    }

    public String getRm_end_date() {
        return strRm_end_date;
    }

    public void setRm_end_date(String strRm_end_date) {
        this.strRm_end_date = strRm_end_date;
    }

    public String getRm_period() {
        return strRm_period;
    }

    public void setRm_period(String strRm_period) {
        this.strRm_period = strRm_period;
    }

    public String getContract_name() {
        return strContract_name;
    }

    public void setContract_name(String strContract_name) {
        this.strContract_name = strContract_name;
    }

    public String getCan_close() {
        return strCan_close;
    }

    public void setCan_close(String strCan_close) {
        this.strCan_close = strCan_close;
    }

    public String getJob_forms_str() {
        return strJob_forms_str;
    }

    public void setJob_forms_str(String strJob_forms_str) {
        this.strJob_forms_str = strJob_forms_str;
    }

    public int getTrace_count() {
        return intTrace_count;
    }

    public void setTrace_count(int intTrace_count) {
        this.intTrace_count = intTrace_count;
    }

    public int getMy_opt_form_count() {
        return intMy_opt_form_count;
    }

    public void setMy_opt_form_count(int intMy_opt_form_count) {
        this.intMy_opt_form_count = intMy_opt_form_count;
    }

    public int getPriority() {
        return intPriority;
    }

    public void setPriority(int intPriority) {
        this.intPriority = intPriority;
    }

    public int getPublinkform_count() {
        return intPublinkform_count;
    }

    public void setPublinkform_count(int intPublinkform_count) {
        this.intPublinkform_count = intPublinkform_count;
    }

    public int getPublinkform_unfilled_count() {
        return intPublinkform_unfilled_count;
    }

    public void setPublinkform_unfilled_count(int intPublinkform_unfilled_count) {
        this.intPublinkform_unfilled_count = intPublinkform_unfilled_count;
    }

    public int getPublinkform_filled_count() {
        return intPublinkform_filled_count;
    }

    public void setPublinkform_filled_count(int intPublinkform_filled_count) {
        this.intPublinkform_filled_count = intPublinkform_filled_count;
    }

    /**
     * Returns the held array itself, so changes made through it change this job.
     */
    public JSONArray getJob_forms() {
        return jsaJob_forms;
    }

    public void setJob_forms(JSONArray jsaJob_forms) {
        this.jsaJob_forms = jsaJob_forms;
    }

    public JSONArray getJob_opt_forms() {
        return jsaJob_opt_forms;
    }

    public void setJob_opt_forms(JSONArray jsaJob_opt_forms) {
        this.jsaJob_opt_forms = jsaJob_opt_forms;
    }

    public List<ItemFlowforms> getLstItemFlowforms() {
        return lstItemFlowforms;
    }

    public void setLstItemFlowforms(List<ItemFlowforms> lstItemFlowforms) {
        this.lstItemFlowforms = lstItemFlowforms;
    }

    public List<ItemJobFormsUploaded> getJob_forms_uploaded() {
        return lstJob_forms_uploaded;
    }

    public void setJob_forms_uploaded(List<ItemJobFormsUploaded> lstJob_forms_uploaded) {
        this.lstJob_forms_uploaded = lstJob_forms_uploaded;
    }

    public List<ItemTraceNote> getTrace_note() {
        return lstTrace_note;
    }

    public void setTrace_note(List<ItemTraceNote> lstTrace_note) {
        this.lstTrace_note = lstTrace_note;
    }

    public List<ItemAppFile> getJob_attach() {
        return lstJob_attach;
    }

    public void setJob_attach(List<ItemAppFile> lstJob_attach) {
        this.lstJob_attach = lstJob_attach;
    }

    public ItemJobPiRoute getJob_pi_info() {
        return objJob_pi_info;
    }

    public void setJob_pi_info(ItemJobPiRoute objJob_pi_info) {
        this.objJob_pi_info = objJob_pi_info;
    }

    public boolean getIsSelected() {
        return blnIsSelected;
    }

    public void setIsSelected(boolean blnIsSelected) {
        this.blnIsSelected = blnIsSelected;
    }

    public boolean getIsShowGroup() {
        return blnIsShowGroup;
    }

    public void setIsShowGroup(boolean blnIsShowGroup) {
        this.blnIsShowGroup = blnIsShowGroup;
    }

    public boolean getIsShowData() {
        return blnIsShowData;
    }

    public void setIsShowData(boolean blnIsShowData) {
        this.blnIsShowData = blnIsShowData;
    }

    public String getGroupName() {
        return strGroupName;
    }

    public void setGroupName(String strGroupName) {
        this.strGroupName = strGroupName;
    }

    public String getGroupUndoneMsg() {
        return strGroupUndoneMsg;
    }

    public void setGroupUndoneMsg(String strGroupUndoneMsg) {
        this.strGroupUndoneMsg = strGroupUndoneMsg;
    }

    public int getSortID() {
        return intSortID;
    }

    public void setSortID(int intSortID) {
        this.intSortID = intSortID;
    }

    /**
     * Position of the status code in JobStatusCode (U=0 ... DEL=5) as text, so that ordering the
     * task table by it lists open jobs before finished and cancelled ones; "" for an unknown code.
     */
    public String getApp_status_order() {
        // Example: "f" gives "3" because case is ignored; null gives "". A stored "" sorts by
        // string comparison, before any digit.
        JobStatusCode jobStatusCode = JobStatusCode.getJobStatusCode(strJob_status_code);
        return jobStatusCode != null ? String.valueOf(jobStatusCode.ordinal()) : "";
    }

    /**
     * Writes every field under its JsonKey. put drops null values, so unset fields are left out.
     * Nested lists are written as arrays and the patrol route as an object.
     */
    private static JSONObject convItemToJSONObject(ItemJobsInfo item) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put removes the key when the value is null. A null string field therefore
        // produces no key, and reading the text back gives "" for it.
        jsonObject.put(JsonKey.job_sn.name(), item.getJob_sn());
        jsonObject.put(JsonKey.job_id.name(), item.getJob_id());
        jsonObject.put(JsonKey.job_creator.name(), item.getJob_creator());
        jsonObject.put(JsonKey.job_creator_id.name(), item.getJob_creator_id());
        jsonObject.put(JsonKey.cust_code.name(), item.getCust_code());
        jsonObject.put(JsonKey.cust_name.name(), item.getCust_name());
        jsonObject.put(JsonKey.job_location.name(), item.getJob_location());
        jsonObject.put(JsonKey.job_loc_lat.name(), item.getJob_loc_lat());
        jsonObject.put(JsonKey.job_loc_lng.name(), item.getJob_loc_lng());
        jsonObject.put(JsonKey.job_content.name(), item.getJob_content());
        jsonObject.put(JsonKey.job_tags.name(), item.getJob_tags());
        jsonObject.put(JsonKey.has_schedule.name(), item.getHas_schedule());
        jsonObject.put(JsonKey.is_all_day_job.name(), item.getIs_all_day_job());
        jsonObject.put(JsonKey.job_dttm_start.name(), item.getJob_dttm_start());
        jsonObject.put(JsonKey.job_dttm_end.name(), item.getJob_dttm_end());
        jsonObject.put(JsonKey.job_deadline.name(), item.getJob_deadline());
        jsonObject.put(JsonKey.job_create_dttm.name(), item.getJob_create_dttm());
        jsonObject.put(JsonKey.job_dttm_start_actual.name(), item.getJob_dttm_start_actual());
        jsonObject.put(JsonKey.job_dttm_end_actual.name(), item.getJob_dttm_end_actual());
        jsonObject.put(JsonKey.has_read.name(), item.getHas_read());
        jsonObject.put(JsonKey.can_reportback.name(), item.getCan_reportback());
        jsonObject.put(JsonKey.assigned_user_str.name(), item.getAssigned_user_str());
        jsonObject.put(JsonKey.job_status_code.name(), item.getJob_status_code());
        jsonObject.put(JsonKey.job_status_desc.name(), item.getJob_status_desc());
        jsonObject.put(JsonKey.app_is_read.name(), item.getApp_is_read());
        jsonObject.put(JsonKey.job_proc_status_sn.name(), item.getJob_proc_status_sn());
        jsonObject.put(JsonKey.job_proc_status_desc.name(), item.getJob_proc_status_desc());
        jsonObject.put(JsonKey.equ_code.name(), item.getEqu_code());
        jsonObject.put(JsonKey.equ_name.name(), item.getEqu_name());
        jsonObject.put(JsonKey.equ_id.name(), item.getEqu_id());
        jsonObject.put(JsonKey.has_renew_relation.name(), item.getHas_renew_relation());
        jsonObject.put(JsonKey.contract_id.name(), item.getContract_id());
        jsonObject.put(JsonKey.contract_code.name(), item.getContract_code());
        jsonObject.put(JsonKey.rm_start_date.name(), item.getRm_start_date());
        jsonObject.put(JsonKey.rm_end_date.name(), item.getRm_end_date());
        jsonObject.put(JsonKey.rm_period.name(), item.getRm_period());
        jsonObject.put(JsonKey.contract_name.name(), item.getContract_name());
        jsonObject.put(JsonKey.can_close.name(), item.getCan_close());
        jsonObject.put(JsonKey.job_forms_str.name(), item.getJob_forms_str());
        // Counts and flags are primitives and are always written, 0 and false included.
        jsonObject.put(JsonKey.trace_count.name(), item.getTrace_count());
        jsonObject.put(JsonKey.my_opt_form_count.name(), item.getMy_opt_form_count());
        jsonObject.put(JsonKey.priority.name(), item.getPriority());
        jsonObject.put(JsonKey.publinkform_count.name(), item.getPublinkform_count());
        jsonObject.put(JsonKey.publinkform_unfilled_count.name(), item.getPublinkform_unfilled_count());
        jsonObject.put(JsonKey.publinkform_filled_count.name(), item.getPublinkform_filled_count());
        // The form arrays are stored as nested arrays, not as quoted text. The text reader takes
        // them back with optJSONArray.
        jsonObject.put(JsonKey.job_forms.name(), item.getJob_forms());
        jsonObject.put(JsonKey.job_opt_forms.name(), item.getJob_opt_forms());
        // Each nested class writes its own objects. What a null list produces is decided by that
        // class.
        jsonObject.put(JsonKey.job_flowforms.name(), ItemFlowforms.convListToJSONArray(item.getLstItemFlowforms()));
        jsonObject.put(JsonKey.job_forms_uploaded.name(), ItemJobFormsUploaded.convListToJSONArray(item.getJob_forms_uploaded()));
        jsonObject.put(JsonKey.trace_note.name(), ItemTraceNote.convListToJSONArray(item.getTrace_note()));
        jsonObject.put(JsonKey.job_attach.name(), ItemAppFile.convListToJSONArray(item.getJob_attach()));
        // The route is turned into text and parsed again, so it nests as a JSON object rather than
        // a quoted string. The route is skipped when null.
        if (item.getJob_pi_info() != null) {
            jsonObject.put(JsonKey.job_pi_info.name(), new JSONObject(ItemJobPiRoute.convItemToString(item.getJob_pi_info())));
        }
        // Display state is written as well, so a saved job keeps its selection, group and order
        // when read back by convStringToItem.
        jsonObject.put(JsonKey.isSelected.name(), item.getIsSelected());
        jsonObject.put(JsonKey.isShowGroup.name(), item.getIsShowGroup());
        jsonObject.put(JsonKey.isShowData.name(), item.getIsShowData());
        jsonObject.put(JsonKey.groupName.name(), item.getGroupName());
        jsonObject.put(JsonKey.groupUndoneMsg.name(), item.getGroupUndoneMsg());
        jsonObject.put(JsonKey.sortID.name(), item.getSortID());
        return jsonObject;
    }

    /**
     * Fills a new item from one JSON object. A missing or JSON-null key gives "" for strings,
     * 0 for counts, false for flags and null for the form arrays and the patrol route; the nested
     * lists take the job's job_sn.
     */
    private static ItemJobsInfo convJSONObjectToItem(JSONObject jsonObject) throws JSONException {
        ItemJobsInfo item = new ItemJobsInfo();
        // getString turns a number into its text, so {"job_sn": 15} gives "15". job_sn is set
        // first because the nested list conversions below read item.getJob_sn().
        item.setJob_sn(jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name()) ? jsonObject.getString(JsonKey.job_sn.name()) : "");
        item.setJob_id(jsonObject.has(JsonKey.job_id.name()) && !jsonObject.isNull(JsonKey.job_id.name()) ? jsonObject.getString(JsonKey.job_id.name()) : "");
        item.setJob_creator(jsonObject.has(JsonKey.job_creator.name()) && !jsonObject.isNull(JsonKey.job_creator.name()) ? jsonObject.getString(JsonKey.job_creator.name()) : "");
        item.setJob_creator_id(jsonObject.has(JsonKey.job_creator_id.name()) && !jsonObject.isNull(JsonKey.job_creator_id.name()) ? jsonObject.getString(JsonKey.job_creator_id.name()) : "");
        item.setCust_code(jsonObject.has(JsonKey.cust_code.name()) && !jsonObject.isNull(JsonKey.cust_code.name()) ? jsonObject.getString(JsonKey.cust_code.name()) : "");
        item.setCust_name(jsonObject.has(JsonKey.cust_name.name()) && !jsonObject.isNull(JsonKey.cust_name.name()) ? jsonObject.getString(JsonKey.cust_name.name()) : "");
        item.setJob_location(jsonObject.has(JsonKey.job_location.name()) && !jsonObject.isNull(JsonKey.job_location.name()) ? jsonObject.getString(JsonKey.job_location.name()) : "");
        item.setJob_loc_lat(jsonObject.has(JsonKey.job_loc_lat.name()) && !jsonObject.isNull(JsonKey.job_loc_lat.name()) ? jsonObject.getString(JsonKey.job_loc_lat.name()) : "");
        item.setJob_loc_lng(jsonObject.has(JsonKey.job_loc_lng.name()) && !jsonObject.isNull(JsonKey.job_loc_lng.name()) ? jsonObject.getString(JsonKey.job_loc_lng.name()) : "");
        item.setJob_content(jsonObject.has(JsonKey.job_content.name()) && !jsonObject.isNull(JsonKey.job_content.name()) ? jsonObject.getString(JsonKey.job_content.name()) : "");
        item.setJob_tags(jsonObject.has(JsonKey.job_tags.name()) && !jsonObject.isNull(JsonKey.job_tags.name()) ? jsonObject.getString(JsonKey.job_tags.name()) : "");
        item.setHas_schedule(jsonObject.has(JsonKey.has_schedule.name()) && !jsonObject.isNull(JsonKey.has_schedule.name()) ? jsonObject.getString(JsonKey.has_schedule.name()) : "");
        item.setIs_all_day_job(jsonObject.has(JsonKey.is_all_day_job.name()) && !jsonObject.isNull(JsonKey.is_all_day_job.name()) ? jsonObject.getString(JsonKey.is_all_day_job.name()) : "");
        item.setJob_dttm_start(jsonObject.has(JsonKey.job_dttm_start.name()) && !jsonObject.isNull(JsonKey.job_dttm_start.name()) ? jsonObject.getString(JsonKey.job_dttm_start.name()) : "");
        item.setJob_dttm_end(jsonObject.has(JsonKey.job_dttm_end.name()) && !jsonObject.isNull(JsonKey.job_dttm_end.name()) ? jsonObject.getString(JsonKey.job_dttm_end.name()) : "");
        item.setJob_deadline(jsonObject.has(JsonKey.job_deadline.name()) && !jsonObject.isNull(JsonKey.job_deadline.name()) ? jsonObject.getString(JsonKey.job_deadline.name()) : "");
        item.setJob_create_dttm(jsonObject.has(JsonKey.job_create_dttm.name()) && !jsonObject.isNull(JsonKey.job_create_dttm.name()) ? jsonObject.getString(JsonKey.job_create_dttm.name()) : "");
        item.setJob_dttm_start_actual(jsonObject.has(JsonKey.job_dttm_start_actual.name()) && !jsonObject.isNull(JsonKey.job_dttm_start_actual.name()) ? jsonObject.getString(JsonKey.job_dttm_start_actual.name()) : "");
        item.setJob_dttm_end_actual(jsonObject.has(JsonKey.job_dttm_end_actual.name()) && !jsonObject.isNull(JsonKey.job_dttm_end_actual.name()) ? jsonObject.getString(JsonKey.job_dttm_end_actual.name()) : "");
        item.setHas_read(jsonObject.has(JsonKey.has_read.name()) && !jsonObject.isNull(JsonKey.has_read.name()) ? jsonObject.getString(JsonKey.has_read.name()) : "");
        item.setCan_reportback(jsonObject.has(JsonKey.can_reportback.name()) && !jsonObject.isNull(JsonKey.can_reportback.name()) ? jsonObject.getString(JsonKey.can_reportback.name()) : "");
        item.setAssigned_user_str(jsonObject.has(JsonKey.assigned_user_str.name()) && !jsonObject.isNull(JsonKey.assigned_user_str.name()) ? jsonObject.getString(JsonKey.assigned_user_str.name()) : "");
        // Read as plain text with no check against JobStatusCode. An unknown code is kept and only
        // matters where getJobStatusCode is used.
        item.setJob_status_code(jsonObject.has(JsonKey.job_status_code.name()) && !jsonObject.isNull(JsonKey.job_status_code.name()) ? jsonObject.getString(JsonKey.job_status_code.name()) : "");
        item.setJob_status_desc(jsonObject.has(JsonKey.job_status_desc.name()) && !jsonObject.isNull(JsonKey.job_status_desc.name()) ? jsonObject.getString(JsonKey.job_status_desc.name()) : "");
        item.setApp_is_read(jsonObject.has(JsonKey.app_is_read.name()) && !jsonObject.isNull(JsonKey.app_is_read.name()) ? jsonObject.getString(JsonKey.app_is_read.name()) : "");
        item.setJob_proc_status_sn(jsonObject.has(JsonKey.job_proc_status_sn.name()) && !jsonObject.isNull(JsonKey.job_proc_status_sn.name()) ? jsonObject.getString(JsonKey.job_proc_status_sn.name()) : "");
        item.setJob_proc_status_desc(jsonObject.has(JsonKey.job_proc_status_desc.name()) && !jsonObject.isNull(JsonKey.job_proc_status_desc.name()) ? jsonObject.getString(JsonKey.job_proc_status_desc.name()) : "");
        item.setEqu_code(jsonObject.has(JsonKey.equ_code.name()) && !jsonObject.isNull(JsonKey.equ_code.name()) ? jsonObject.getString(JsonKey.equ_code.name()) : "");
        item.setEqu_name(jsonObject.has(JsonKey.equ_name.name()) && !jsonObject.isNull(JsonKey.equ_name.name()) ? jsonObject.getString(JsonKey.equ_name.name()) : "");
        item.setEqu_id(jsonObject.has(JsonKey.equ_id.name()) && !jsonObject.isNull(JsonKey.equ_id.name()) ? jsonObject.getString(JsonKey.equ_id.name()) : "");
        item.setHas_renew_relation(jsonObject.has(JsonKey.has_renew_relation.name()) && !jsonObject.isNull(JsonKey.has_renew_relation.name()) ? jsonObject.getString(JsonKey.has_renew_relation.name()) : "");
        item.setContract_id(jsonObject.has(JsonKey.contract_id.name()) && !jsonObject.isNull(JsonKey.contract_id.name()) ? jsonObject.getString(JsonKey.contract_id.name()) : "");
        item.setContract_code(jsonObject.has(JsonKey.contract_code.name()) && !jsonObject.isNull(JsonKey.contract_code.name()) ? jsonObject.getString(JsonKey.contract_code.name()) : "");
        item.setRm_start_date(jsonObject.has(JsonKey.rm_start_date.name()) && !jsonObject.isNull(JsonKey.rm_start_date.name()) ? jsonObject.getString(JsonKey.rm_start_date.name()) : "");
        item.setRm_end_date(jsonObject.has(JsonKey.rm_end_date.name()) && !jsonObject.isNull(JsonKey.rm_end_date.name()) ? jsonObject.getString(JsonKey.rm_end_date.name()) : "");
        item.setRm_period(jsonObject.has(JsonKey.rm_period.name()) && !jsonObject.isNull(JsonKey.rm_period.name()) ? jsonObject.getString(JsonKey.rm_period.name()) : "");
        item.setContract_name(jsonObject.has(JsonKey.contract_name.name()) && !jsonObject.isNull(JsonKey.contract_name.name()) ? jsonObject.getString(JsonKey.contract_name.name()) : "");
        item.setCan_close(jsonObject.has(JsonKey.can_close.name()) && !jsonObject.isNull(JsonKey.can_close.name()) ? jsonObject.getString(JsonKey.can_close.name()) : "");
        item.setJob_forms_str(jsonObject.has(JsonKey.job_forms_str.name()) && !jsonObject.isNull(JsonKey.job_forms_str.name()) ? jsonObject.getString(JsonKey.job_forms_str.name()) : "");
        // optInt also parses numeric text: "3" gives 3, while "abc" gives 0. The has/isNull check
        // beside it makes a JSON null give 0 too.
        item.setTrace_count(jsonObject.has(JsonKey.trace_count.name()) && !jsonObject.isNull(JsonKey.trace_count.name()) ? jsonObject.optInt(JsonKey.trace_count.name(), 0) : 0);
        item.setMy_opt_form_count(jsonObject.has(JsonKey.my_opt_form_count.name()) && !jsonObject.isNull(JsonKey.my_opt_form_count.name()) ? jsonObject.optInt(JsonKey.my_opt_form_count.name(), 0) : 0);
        item.setPriority(jsonObject.has(JsonKey.priority.name()) && !jsonObject.isNull(JsonKey.priority.name()) ? jsonObject.optInt(JsonKey.priority.name(), 0) : 0);
        item.setPublinkform_count(jsonObject.has(JsonKey.publinkform_count.name()) && !jsonObject.isNull(JsonKey.publinkform_count.name()) ? jsonObject.optInt(JsonKey.publinkform_count.name(), 0) : 0);
        item.setPublinkform_unfilled_count(jsonObject.has(JsonKey.publinkform_unfilled_count.name()) && !jsonObject.isNull(JsonKey.publinkform_unfilled_count.name()) ? jsonObject.optInt(JsonKey.publinkform_unfilled_count.name(), 0) : 0);
        item.setPublinkform_filled_count(jsonObject.has(JsonKey.publinkform_filled_count.name()) && !jsonObject.isNull(JsonKey.publinkform_filled_count.name()) ? jsonObject.optInt(JsonKey.publinkform_filled_count.name(), 0) : 0);
        // optJSONArray returns null when the value is not an array, so a form list given as a
        // string ends up null.
        item.setJob_forms(jsonObject.has(JsonKey.job_forms.name()) && !jsonObject.isNull(JsonKey.job_forms.name()) ? jsonObject.optJSONArray(JsonKey.job_forms.name()) : null);
        item.setJob_opt_forms(jsonObject.has(JsonKey.job_opt_forms.name()) && !jsonObject.isNull(JsonKey.job_opt_forms.name()) ? jsonObject.optJSONArray(JsonKey.job_opt_forms.name()) : null);
        // getString on an array returns its JSON text, which ItemFlowforms parses again with this
        // job's job_sn. A missing key passes "".
        item.setLstItemFlowforms(ItemFlowforms.convStringToList(jsonObject.has(JsonKey.job_flowforms.name()) && !jsonObject.isNull(JsonKey.job_flowforms.name()) ? jsonObject.getString(JsonKey.job_flowforms.name()) : "", item.getJob_sn()));
        // Uploaded forms are converted without a job_sn, unlike the other nested lists.
        item.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(jsonObject.has(JsonKey.job_forms_uploaded.name()) && !jsonObject.isNull(JsonKey.job_forms_uploaded.name()) ? jsonObject.getString(JsonKey.job_forms_uploaded.name()) : ""));
        item.setTrace_note(ItemTraceNote.convStringToList(jsonObject.has(JsonKey.trace_note.name()) && !jsonObject.isNull(JsonKey.trace_note.name()) ? jsonObject.getString(JsonKey.trace_note.name()) : "", item.getJob_sn()));
        // Attachments are built from the array's JSON text and given this job's job_sn, read
        // earlier in this method.
        item.setJob_attach(ItemAppFile.convStringToList(jsonObject.has(JsonKey.job_attach.name()) && !jsonObject.isNull(JsonKey.job_attach.name()) ? jsonObject.getString(JsonKey.job_attach.name()) : "", item.getJob_sn()));
        // The route object comes through as text and is parsed by ItemJobPiRoute. A missing key
        // passes "" together with the job_sn.
        item.setJob_pi_info(ItemJobPiRoute.convStringToItem(jsonObject.has(JsonKey.job_pi_info.name()) && !jsonObject.isNull(JsonKey.job_pi_info.name()) ? jsonObject.getString(JsonKey.job_pi_info.name()) : "", item.getJob_sn()));
        // getBoolean accepts true/false and the strings "true" and "false". Any other value throws
        // JSONException, which makes convStringToItem return null and ends convStringToList early.
        item.setIsSelected(jsonObject.has(JsonKey.isSelected.name()) && !jsonObject.isNull(JsonKey.isSelected.name()) ? jsonObject.getBoolean(JsonKey.isSelected.name()) : false);
        item.setIsShowGroup(jsonObject.has(JsonKey.isShowGroup.name()) && !jsonObject.isNull(JsonKey.isShowGroup.name()) ? jsonObject.getBoolean(JsonKey.isShowGroup.name()) : false);
        item.setIsShowData(jsonObject.has(JsonKey.isShowData.name()) && !jsonObject.isNull(JsonKey.isShowData.name()) ? jsonObject.getBoolean(JsonKey.isShowData.name()) : false);
        item.setGroupName(jsonObject.has(JsonKey.groupName.name()) && !jsonObject.isNull(JsonKey.groupName.name()) ? jsonObject.getString(JsonKey.groupName.name()) : "");
        item.setGroupUndoneMsg(jsonObject.has(JsonKey.groupUndoneMsg.name()) && !jsonObject.isNull(JsonKey.groupUndoneMsg.name()) ? jsonObject.getString(JsonKey.groupUndoneMsg.name()) : "");
        // sortID follows the same rule as the counts: numeric text is accepted, and anything else
        // or a missing key gives 0.
        item.setSortID(jsonObject.has(JsonKey.sortID.name()) && !jsonObject.isNull(JsonKey.sortID.name()) ? jsonObject.optInt(JsonKey.sortID.name(), 0) : 0);
        return item;
    }

    /**
     * A null item gives "{}".
     */
    public static String convItemToString(ItemJobsInfo item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                // The result is assigned only when conversion succeeds, so a JSONException partway
                // through returns "{}" and never a half-filled object.
                jsonObject = convItemToJSONObject(item);
            } catch (JSONException e) {
                // The error is logged, not thrown. Callers cannot tell "{}" from a null item.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return jsonObject.toString();
    }

    /**
     * One object per job, with the keys of convItemToString. A null list gives an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemJobsInfo> list) {
        JSONArray jArray = new JSONArray();
        if (list != null) {
            try {
                // A JSONException stops the loop. The array then holds the jobs written before the
                // failing one, and nothing is logged.
                for (int i = 0; i < list.size(); i++) {
                    jArray.put(convItemToJSONObject(list.get(i)));
                }
            } catch (JSONException e) {
            }
        }
        return jArray;
    }

    public static String convListToString(List<ItemJobsInfo> list) {
        // A null list gives "[]".
        return convListToJSONArray(list).toString();
    }

    /**
     * Returns null for null or empty input and for text that is not a JSON object.
     */
    public static ItemJobsInfo convStringToItem(String strObject) {
        ItemJobsInfo item = null;
        // Only null and "" are caught here. Whitespace-only text fails to parse and also returns
        // null.
        if (strObject != null && !strObject.equalsIgnoreCase("")) {
            try {
                // Text that holds an array or a bare value throws JSONException here and results
                // in null.
                item = convJSONObjectToItem(new JSONObject(strObject));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return item;
    }

    /**
     * Always returns a list; null or empty input gives an empty list. A malformed element ends the
     * read and the jobs read before it are kept.
     */
    public static List<ItemJobsInfo> convStringToList(String strList) {
        List<ItemJobsInfo> list = new ArrayList<ItemJobsInfo>();
        if (strList != null && !strList.equalsIgnoreCase("")) {
            try {
                // Text that is not an array throws here, so nothing is added and the list comes
                // back empty.
                JSONArray jArray = new JSONArray(strList);
                for (int i = 0; i < jArray.length(); i++) {
                    // Example: [{"job_sn":"1"}, 5] gives a list of one job. getJSONObject throws
                    // on the 5, and the loop stops with that exception.
                    list.add(convJSONObjectToItem(jArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Returns default_value only for null; an empty string passes through unchanged.
     */
    private static String getStringData(String value, String default_value) {
        if (value == null) {
            return default_value;
        } else {
            return value;
        }
    }

    /**
     * Reads a string value; JSON null gives "".
     */
    private static String readString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return "";
        }
        // nextString also accepts a number and returns its text, so 42 becomes "42".
        return getStringData(reader.nextString(), "");
    }

    /**
     * Reads a count given as a number or as numeric text; JSON null or other text gives 0.
     */
    private static int readInt(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0;
        }
        // A JSON number comes back as its digits, so both 12 and "12" are read the same way.
        String strValue = reader.nextString();
        try {
            // Example: " 7 " gives 7 after trim; "1.5" or "" throws NumberFormatException and
            // gives 0.
            return Integer.parseInt(strValue.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads an array of strings (form ids); JSON null gives null.
     */
    private static JSONArray readStringJSONArray(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        JSONArray jsaResult = new JSONArray();
        // Each element goes through readString, so ["F1", null, 7] becomes ["F1", "", "7"].
        reader.beginArray();
        while (reader.hasNext()) {
            jsaResult.put(readString(reader));
        }
        reader.endArray();
        return jsaResult;
    }

    /**
     * Streams one job object. An empty object "{}" yields null. Nested lists may come before
     * job_sn, so they are stamped with the job's job_sn once the whole object has been read.
     * Unknown keys are skipped.
     */
    public static ItemJobsInfo readItemJobsInfoItem(JsonReader reader) throws IOException {
        ItemJobsInfo item = null;

        reader.beginObject();
        // An empty object leaves item null. The loop body then never runs, so no setter is called
        // on null.
        if (reader.hasNext()) {
            item = new ItemJobsInfo();
            // Starts at "" so nested readers that appear before the job_sn key receive "" and not
            // null. They are stamped with the real value after endObject.
            item.setJob_sn("");
        }
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Key names are compared case-sensitively here, unlike status codes, so "Job_SN" is
            // skipped.
            if (name.equals(JsonKey.job_sn.name())) {
                item.setJob_sn(readString(reader));
            } else if (name.equals(JsonKey.job_id.name())) {
                item.setJob_id(readString(reader));
            } else if (name.equals(JsonKey.job_creator.name())) {
                item.setJob_creator(readString(reader));
            } else if (name.equals(JsonKey.job_creator_id.name())) {
                item.setJob_creator_id(readString(reader));
            } else if (name.equals(JsonKey.cust_code.name())) {
                item.setCust_code(readString(reader));
            } else if (name.equals(JsonKey.cust_name.name())) {
                item.setCust_name(readString(reader));
            } else if (name.equals(JsonKey.job_location.name())) {
                item.setJob_location(readString(reader));
            } else if (name.equals(JsonKey.job_loc_lat.name())) {
                item.setJob_loc_lat(readString(reader));
            } else if (name.equals(JsonKey.job_loc_lng.name())) {
                item.setJob_loc_lng(readString(reader));
            } else if (name.equals(JsonKey.job_content.name())) {
                item.setJob_content(readString(reader));
            } else if (name.equals(JsonKey.job_tags.name())) {
                item.setJob_tags(readString(reader));
            } else if (name.equals(JsonKey.has_schedule.name())) {
                item.setHas_schedule(readString(reader));
            } else if (name.equals(JsonKey.is_all_day_job.name())) {
                item.setIs_all_day_job(readString(reader));
            } else if (name.equals(JsonKey.job_dttm_start.name())) {
                item.setJob_dttm_start(readString(reader));
            } else if (name.equals(JsonKey.job_dttm_end.name())) {
                item.setJob_dttm_end(readString(reader));
            } else if (name.equals(JsonKey.job_deadline.name())) {
                item.setJob_deadline(readString(reader));
            } else if (name.equals(JsonKey.job_create_dttm.name())) {
                item.setJob_create_dttm(readString(reader));
            } else if (name.equals(JsonKey.job_dttm_start_actual.name())) {
                item.setJob_dttm_start_actual(readString(reader));
            } else if (name.equals(JsonKey.job_dttm_end_actual.name())) {
                item.setJob_dttm_end_actual(readString(reader));
            } else if (name.equals(JsonKey.has_read.name())) {
                item.setHas_read(readString(reader));
            } else if (name.equals(JsonKey.can_reportback.name())) {
                item.setCan_reportback(readString(reader));
            } else if (name.equals(JsonKey.assigned_user_str.name())) {
                item.setAssigned_user_str(readString(reader));
            } else if (name.equals(JsonKey.job_status_code.name())) {
                item.setJob_status_code(readString(reader));
            } else if (name.equals(JsonKey.job_status_desc.name())) {
                item.setJob_status_desc(readString(reader));
            } else if (name.equals(JsonKey.app_is_read.name())) {
                item.setApp_is_read(readString(reader));
            } else if (name.equals(JsonKey.job_proc_status_sn.name())) {
                item.setJob_proc_status_sn(readString(reader));
            } else if (name.equals(JsonKey.job_proc_status_desc.name())) {
                item.setJob_proc_status_desc(readString(reader));
            } else if (name.equals(JsonKey.equ_code.name())) {
                item.setEqu_code(readString(reader));
            } else if (name.equals(JsonKey.equ_name.name())) {
                item.setEqu_name(readString(reader));
            } else if (name.equals(JsonKey.equ_id.name())) {
                item.setEqu_id(readString(reader));
            } else if (name.equals(JsonKey.has_renew_relation.name())) {
                item.setHas_renew_relation(readString(reader));
            } else if (name.equals(JsonKey.contract_id.name())) {
                item.setContract_id(readString(reader));
            } else if (name.equals(JsonKey.contract_code.name())) {
                item.setContract_code(readString(reader));
            } else if (name.equals(JsonKey.rm_start_date.name())) {
                item.setRm_start_date(readString(reader));
            } else if (name.equals(JsonKey.rm_end_date.name())) {
                item.setRm_end_date(readString(reader));
            } else if (name.equals(JsonKey.rm_period.name())) {
                item.setRm_period(readString(reader));
            } else if (name.equals(JsonKey.contract_name.name())) {
                item.setContract_name(readString(reader));
            } else if (name.equals(JsonKey.can_close.name())) {
                item.setCan_close(readString(reader));
            } else if (name.equals(JsonKey.job_forms_str.name())) {
                // Kept as raw text. The form id arrays arrive separately under job_forms and
                // job_opt_forms.
                item.setJob_forms_str(readString(reader));
            } else if (name.equals(JsonKey.trace_count.name())) {
                // Counts go through readInt, which accepts numbers or numeric text and returns 0
                // for null or for other text.
                item.setTrace_count(readInt(reader));
            } else if (name.equals(JsonKey.my_opt_form_count.name())) {
                item.setMy_opt_form_count(readInt(reader));
            } else if (name.equals(JsonKey.priority.name())) {
                item.setPriority(readInt(reader));
            } else if (name.equals(JsonKey.publinkform_count.name())) {
                item.setPublinkform_count(readInt(reader));
            } else if (name.equals(JsonKey.publinkform_unfilled_count.name())) {
                item.setPublinkform_unfilled_count(readInt(reader));
            } else if (name.equals(JsonKey.publinkform_filled_count.name())) {
                item.setPublinkform_filled_count(readInt(reader));
            } else if (name.equals(JsonKey.job_forms.name())) {
                // Read without checking the token type. The value must be an array or null.
                item.setJob_forms(readStringJSONArray(reader));
            } else if (name.equals(JsonKey.job_opt_forms.name())) {
                item.setJob_opt_forms(readStringJSONArray(reader));
            } else if (name.equals(JsonKey.job_flowforms.name()) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                item.setLstItemFlowforms(ItemFlowforms.convStringToList(reader, item.getJob_sn()));
            } else if (name.equals(JsonKey.job_forms_uploaded.name()) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                // Uploaded forms get no job_sn, here or in the stamping after the loop.
                item.setJob_forms_uploaded(ItemJobFormsUploaded.convStringToList(reader));
            } else if (name.equals(JsonKey.trace_note.name()) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                item.setTrace_note(ItemTraceNote.convStringToList(reader, item.getJob_sn()));
            } else if (name.equals(JsonKey.job_attach.name()) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                item.setJob_attach(ItemAppFile.convStringToList(reader, item.getJob_sn(), "", "", ""));
            } else if (name.equals(JsonKey.job_pi_info.name()) && reader.peek() == JsonToken.BEGIN_OBJECT) {
                item.setJob_pi_info(ItemJobPiRoute.readItemJobPiRouteItem(reader, item.getJob_sn()));
            } else {
                // Skips everything not matched above, including the display-state keys. Those stay
                // false, null or 0 in a streamed job, unlike the text reader, which sets "" for a
                // missing group name. skipValue consumes a whole nested value, so the next
                // nextName is correct.
                reader.skipValue();
            }
        }
        // Must come after the loop so the reader is left just past this object, ready for the next
        // element of the enclosing array.
        reader.endObject();

        if (item != null) {
            // Example: {"trace_note":[...], "job_sn":"J1"}. The notes were read with "" and are
            // reset here to "J1". Flow forms, attachments and the route are reset the same way.
            item.setLstItemFlowforms(ItemFlowforms.resetItemFlowformsListJobSN(item.getLstItemFlowforms(), item.getJob_sn()));
            item.setTrace_note(ItemTraceNote.resetItemTraceNoteListJobSN(item.getTrace_note(), item.getJob_sn()));
            item.setJob_attach(ItemAppFile.resetItemAppFileListJobSN(item.getJob_attach(), item.getJob_sn()));
            item.setJob_pi_info(ItemJobPiRoute.resetItemJobPiRouteItemJobSN(item.getJob_pi_info(), item.getJob_sn()));
        }
        return item;
    }

    /**
     * Streams the array of jobs the reader is positioned at and consumes it through its end.
     * JSON null gives an empty list; an empty object in the array adds no entry.
     */
    public static List<ItemJobsInfo> readJobsInfo(JsonReader reader) throws IOException {
        List<ItemJobsInfo> list = new ArrayList<ItemJobsInfo>();
        // JSON null is consumed, not just peeked, so the caller's reader moves on to the next key.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return list;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            ItemJobsInfo item = readItemJobsInfoItem(reader);
            // Empty objects return null from readItemJobsInfoItem and are left out, so the list
            // can be shorter than the server's array.
            if (item != null) {
                list.add(item);
            }
        }
        // Consumes the closing bracket, so the reader is left at the value after the array.
        reader.endArray();
        return list;
    }
}
