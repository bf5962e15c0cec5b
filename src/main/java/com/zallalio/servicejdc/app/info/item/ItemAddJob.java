/*
 * Holds the data for a job being added and converts it between Java objects and JSON text built
 * with org.json. There are two kinds of writer. convItemToSendString produces a reduced payload in
 * which publink_forms is flattened into one joined string of form ids. convItemToString and
 * convListToJSONArray write every JsonKey, and convStringToItem and convStringToList read those
 * same keys back. Nested lists are handed to the static converters of ItemAddJobform,
 * ItemAddJobflow, ItemAssignTo and ItemAppFile, so the shape of those values comes from those
 * classes. None of the converters lets a JSONException escape; each returns whatever it had built
 * when the error occurred.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so serializing an instance also serializes the objects held in its list
 * fields, and those element types must be serializable whenever the lists hold items.
 */
public class ItemAddJob implements Serializable {
    /**
     * Tag passed to TraceUtility when convStringToItem fails to read its input.
     */
    private static final String TAG = "ItemAddJob";
    /**
     * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /*//______________________________________________________________________________________________
    /                                               ATTRIBUTES
    //______________________________________________________________________________________________*/
    private List<ItemAppFile> lstJob_attach;

    /**
     * Every text field starts as an empty string rather than null, so its getter returns null only
     * if a setter was handed null.
     */
    private String strJob_id = "";
    private String strCust_code = "";
    private String strJob_location = "";
    private String strJob_location_lat = "";
    private String strJob_location_long = "";
    private String strJob_content = "";
    private String strJob_tags = "";
    private String strHas_schedule = "";
    private String strIs_all_day_job = "";
    private String strJob_date_start = "";
    private String strJob_date_end = "";
    private String strJob_time_start = "";
    private String strJob_time_end = "";
    private String strJob_deadline = "";
    private String strEqu_code = "";
    /**
     * Written by convItemToSendString and by the full writers; contract_id and contract_name below
     * are written only by the full writers.
     */
    private String contract_code = "";
    /**
     * Not part of the send payload; it survives only a round trip through convItemToString and
     * convStringToItem or the list converters.
     */
    private String contract_id = "";
    private String contract_name = "";
    /**
     * Carried as a plain string by every writer and reader, with an empty string when the key is
     * absent on read.
     */
    private String job_pi_route_sn = "";
    private String job_pi_form_id = "";

    /**
     * Starts null; both readers always assign it from ItemAddJobform.convStringToList, passing an
     * empty string when the key is missing.
     */
    private List<ItemAddJobform> lstJob_forms;
    /**
     * Starts null and stays null after reading if the job_flows key is absent, because the readers
     * call the setter only when a value was found; the send payload leaves it out.
     */
    private List<ItemAddJobflow> lstJob_flows;
    /**
     * A separate list from lstJob_forms with its own key, job_form; like lstJob_flows it is set on
     * read only when present and is not sent by convItemToSendString.
     */
    private List<ItemAddJobform> lstJob_form;
    /**
     * Written by both writer kinds through different ItemAssignTo converters: the _ForAddJob
     * variant for sending, convListToJSONArray for the full form.
     */
    private List<ItemAssignTo> lstAssign_to;
    /**
     * Primitive, so it defaults to 0; readers use getInt and also fall back to 0 when the key is
     * absent.
     */
    private int priority;

    /**
     * Both route flags are strings, not booleans, and are copied through unchanged by every
     * converter.
     */
    private String is_check_route = "";
    private String is_patrol_order = "";
    /**
     * The only list field initialised to an empty list, but setAsk_to can still store null, which
     * is why convItemToSendString guards against a null value here.
     */
    private List<ItemAssignTo> ask_to = new ArrayList<>();

    //publink_forms
    private List<ItemAddJobform> lstPublink_forms;

    /*//______________________________________________________________________________________________
    /                                               CONVERSION
    //______________________________________________________________________________________________*/
    public static String convItemToSendString(ItemAddJob itmSrc) {
        // Created before the null check so that a null argument still yields the text of an empty
        // JSON object instead of null.
        JSONObject json = new JSONObject();
        if (null != itmSrc) {
            // Any JSONException from a put leaves the keys written so far in json, and the method
            // returns that partial object as text.
            try {
                // The send payload writes 26 of the 30 JsonKey values, leaving out job_flows,
                // job_form, contract_id and contract_name.
                json.put(JsonKey.job_id.name(), itmSrc.getJob_id());
                json.put(JsonKey.cust_code.name(), itmSrc.getCust_code());
                json.put(JsonKey.job_location.name(), itmSrc.getJob_location());
                json.put(JsonKey.job_location_lat.name(), itmSrc.getJob_location_lat());
                json.put(JsonKey.job_location_long.name(), itmSrc.getJob_location_long());
                json.put(JsonKey.job_content.name(), itmSrc.getJob_content());
                json.put(JsonKey.job_tags.name(), itmSrc.getJob_tags());
                json.put(JsonKey.has_schedule.name(), itmSrc.getHas_schedule());
                json.put(JsonKey.is_all_day_job.name(), itmSrc.getIs_all_day_job());
                json.put(JsonKey.job_date_start.name(), itmSrc.getJob_date_start());
                json.put(JsonKey.job_date_end.name(), itmSrc.getJob_date_end());
                json.put(JsonKey.job_time_start.name(), itmSrc.getJob_time_start());
                json.put(JsonKey.job_time_end.name(), itmSrc.getJob_time_end());
                json.put(JsonKey.job_deadline.name(), itmSrc.getJob_deadline());
                // The send payload uses the _ForAddJob list converters, so nested items may carry
                // a different field set than the full convListToJSONArray form.
                json.put(JsonKey.job_forms.name(), ItemAddJobform.convListToSendJSONArray_ForAddJob(itmSrc.getJob_forms()));
                json.put(JsonKey.assign_to.name(), ItemAssignTo.convListToSendJSONArray_ForAddJob(itmSrc.getAssign_to()));
                json.put(JsonKey.job_attach.name(), ItemAppFile.convListToSendJSONArray_ForAddJob(itmSrc.getJobAttach()));
                json.put(JsonKey.equ_code.name(), itmSrc.getEqu_code());
                json.put(JsonKey.contract_code.name(), itmSrc.getContract_code());
                // Written as a JSON number, not a string, unlike every other scalar field.
                json.put(JsonKey.priority.name(), itmSrc.getPriority());
                json.put(JsonKey.job_pi_route_sn.name(), itmSrc.getJob_pi_route_sn());
                json.put(JsonKey.job_pi_form_id.name(), itmSrc.getJob_pi_form_id());
                json.put(JsonKey.is_check_route.name(), itmSrc.getIs_check_route());
                json.put(JsonKey.is_patrol_order.name(), itmSrc.getIs_patrol_order());

                //publink_forms
                String strLinkForms = "";
                // A null publink list produces an empty string for the key instead of omitting it.
                if(null != itmSrc.getPublink_forms()) {
                    Iterator<ItemAddJobform> iterator = itmSrc.getPublink_forms().iterator();
                    while (iterator.hasNext()) {
                        ItemAddJobform item = iterator.next();
                        // The separator is added only when the accumulator is non-empty: for form
                        // ids A, B and C the result is A, then A+strDOT+B, then
                        // A+strDOT+B+strDOT+C. If the first id is empty, the accumulator stays
                        // empty and the next id is appended without a separator.
                        strLinkForms = strLinkForms + (AppUtility.isEmptyString(strLinkForms) ? "" : AppConfig.strDOT) + item.getForm_id();
                    }
                }
                // In this payload publink_forms is a single string, while convItemToString writes
                // the same key as a JSON array.
                json.put(JsonKey.publink_forms.name(), strLinkForms);

                //ask_to
                List<ItemAssignTo> listAskTo = null != itmSrc.getAsk_to() ? itmSrc.getAsk_to() : new ArrayList<>();
                // A null ask_to is replaced by an empty list first, so the key always holds an
                // array rather than depending on how the converter treats null.
                JSONArray arrAskTo = ItemAssignTo.convListToSendJSONArray_ForAddJob(listAskTo);
                json.put(JsonKey.ask_to.name(), arrAskTo);
            } catch (JSONException e) {
            }
        }
        // Returns the text of whatever keys were put, even if a JSONException cut the sequence
        // short.
        return json.toString();
    }

    /**
     * Full form of a single job: it writes all 30 JsonKey values so convStringToItem can restore
     * every field. It has the same structure and failure handling as convItemToSendString, except
     * that publink_forms stays an array and ask_to is passed through without a null guard.
     */
    public static String convItemToString(ItemAddJob itmSrc) {
        JSONObject json = new JSONObject();
        if (null != itmSrc) {
            try {
                json.put(JsonKey.job_id.name(), itmSrc.getJob_id());
                json.put(JsonKey.cust_code.name(), itmSrc.getCust_code());
                json.put(JsonKey.job_location.name(), itmSrc.getJob_location());
                json.put(JsonKey.job_location_lat.name(), itmSrc.getJob_location_lat());
                json.put(JsonKey.job_location_long.name(), itmSrc.getJob_location_long());
                json.put(JsonKey.job_content.name(), itmSrc.getJob_content());
                json.put(JsonKey.job_tags.name(), itmSrc.getJob_tags());
                json.put(JsonKey.has_schedule.name(), itmSrc.getHas_schedule());
                json.put(JsonKey.is_all_day_job.name(), itmSrc.getIs_all_day_job());
                json.put(JsonKey.job_date_start.name(), itmSrc.getJob_date_start());
                json.put(JsonKey.job_date_end.name(), itmSrc.getJob_date_end());
                json.put(JsonKey.job_time_start.name(), itmSrc.getJob_time_start());
                json.put(JsonKey.job_time_end.name(), itmSrc.getJob_time_end());
                json.put(JsonKey.job_deadline.name(), itmSrc.getJob_deadline());
                // Both job_forms and job_form are written with ItemAddJobform.convListToJSONArray,
                // each from its own list.
                json.put(JsonKey.job_forms.name(), ItemAddJobform.convListToJSONArray(itmSrc.getJob_forms()));
                json.put(JsonKey.job_flows.name(), ItemAddJobflow.convListToJSONArray(itmSrc.getJob_flows()));
                json.put(JsonKey.job_form.name(), ItemAddJobform.convListToJSONArray(itmSrc.getJob_form()));
                json.put(JsonKey.assign_to.name(), ItemAssignTo.convListToJSONArray(itmSrc.getAssign_to()));
                json.put(JsonKey.job_attach.name(), ItemAppFile.convListToJSONArray(itmSrc.getJobAttach()));
                json.put(JsonKey.equ_code.name(), itmSrc.getEqu_code());
                json.put(JsonKey.contract_code.name(), itmSrc.getContract_code());
                json.put(JsonKey.contract_id.name(), itmSrc.getContract_id());
                json.put(JsonKey.contract_name.name(), itmSrc.getContract_name());
                json.put(JsonKey.priority.name(), itmSrc.getPriority());
                json.put(JsonKey.job_pi_route_sn.name(), itmSrc.getJob_pi_route_sn());
                json.put(JsonKey.job_pi_form_id.name(), itmSrc.getJob_pi_form_id());
                json.put(JsonKey.is_check_route.name(), itmSrc.getIs_check_route());
                json.put(JsonKey.is_patrol_order.name(), itmSrc.getIs_patrol_order());
                // Kept as a JSON array of form objects here, so the reader can rebuild the list
                // through ItemAddJobform.convStringToList.
                json.put(JsonKey.publink_forms.name(), ItemAddJobform.convListToJSONArray(itmSrc.getPublink_forms()));
                // Unlike the send path, a null ask_to goes straight to
                // ItemAssignTo.convListToJSONArray, so the written value depends on how that
                // method handles null.
                json.put(JsonKey.ask_to.name(), ItemAssignTo.convListToJSONArray(itmSrc.getAsk_to()));
            } catch (JSONException e) {
            }
        }
        // An empty object text results both from a null argument and from a JSONException on the
        // first put.
        return json.toString();
    }

    /**
     * Writes each job with the same 30 keys as convItemToString, so a key added to one writer must
     * also be added here to keep the readers consistent.
     */
    public static JSONArray convListToJSONArray(List<ItemAddJob> lstSrc) {
        // Returned even for a null list, as an empty array.
        JSONArray array = new JSONArray();
        if (null != lstSrc) {
            // A single try wraps the whole loop, so a JSONException on any element ends the
            // conversion and keeps only the elements completed before it.
            try {
                // Indexed access calls get(i) once per key; this is the same list element
                // throughout each pass.
                for (int i = 0; i < lstSrc.size(); i++) {
                    JSONObject json = new JSONObject();
                    json.put(JsonKey.job_id.name(), lstSrc.get(i).getJob_id());
                    json.put(JsonKey.cust_code.name(), lstSrc.get(i).getCust_code());
                    json.put(JsonKey.job_location.name(), lstSrc.get(i).getJob_location());
                    json.put(JsonKey.job_location_lat.name(), lstSrc.get(i).getJob_location_lat());
                    json.put(JsonKey.job_location_long.name(), lstSrc.get(i).getJob_location_long());
                    json.put(JsonKey.job_content.name(), lstSrc.get(i).getJob_content());
                    json.put(JsonKey.job_tags.name(), lstSrc.get(i).getJob_tags());
                    json.put(JsonKey.has_schedule.name(), lstSrc.get(i).getHas_schedule());
                    json.put(JsonKey.is_all_day_job.name(), lstSrc.get(i).getIs_all_day_job());
                    json.put(JsonKey.job_date_start.name(), lstSrc.get(i).getJob_date_start());
                    json.put(JsonKey.job_date_end.name(), lstSrc.get(i).getJob_date_end());
                    json.put(JsonKey.job_time_start.name(), lstSrc.get(i).getJob_time_start());
                    json.put(JsonKey.job_time_end.name(), lstSrc.get(i).getJob_time_end());
                    json.put(JsonKey.job_deadline.name(), lstSrc.get(i).getJob_deadline());
                    json.put(JsonKey.job_forms.name(), ItemAddJobform.convListToJSONArray(lstSrc.get(i).getJob_forms()));
                    json.put(JsonKey.job_flows.name(), ItemAddJobflow.convListToJSONArray(lstSrc.get(i).getJob_flows()));
                    json.put(JsonKey.job_form.name(), ItemAddJobform.convListToJSONArray(lstSrc.get(i).getJob_form()));
                    json.put(JsonKey.assign_to.name(), ItemAssignTo.convListToJSONArray(lstSrc.get(i).getAssign_to()));
                    json.put(JsonKey.job_attach.name(), ItemAppFile.convListToJSONArray(lstSrc.get(i).getJobAttach()));
                    json.put(JsonKey.equ_code.name(), lstSrc.get(i).getEqu_code());
                    json.put(JsonKey.contract_code.name(), lstSrc.get(i).getContract_code());
                    json.put(JsonKey.contract_id.name(), lstSrc.get(i).getContract_id());
                    json.put(JsonKey.contract_name.name(), lstSrc.get(i).getContract_name());
                    json.put(JsonKey.priority.name(), lstSrc.get(i).getPriority());
                    json.put(JsonKey.job_pi_route_sn.name(), lstSrc.get(i).getJob_pi_route_sn());
                    json.put(JsonKey.job_pi_form_id.name(), lstSrc.get(i).getJob_pi_form_id());
                    json.put(JsonKey.is_check_route.name(), lstSrc.get(i).getIs_check_route());
                    json.put(JsonKey.is_patrol_order.name(), lstSrc.get(i).getIs_patrol_order());
                    json.put(JsonKey.publink_forms.name(), ItemAddJobform.convListToJSONArray(lstSrc.get(i).getPublink_forms()));
                    json.put(JsonKey.ask_to.name(), ItemAssignTo.convListToJSONArray(lstSrc.get(i).getAsk_to()));
                    // An element is appended only after all of its puts succeed, so the array
                    // never holds a half-written job.
                    array.put(json);
                }
            } catch (JSONException e) {
            }
        }
        // An empty array is returned for a null or empty list.
        return array;
    }

    public static String convListToString(List<ItemAddJob> lstSrc) {
        // Delegates to convListToJSONArray, so a null list gives the text of an empty array.
        JSONArray array = ItemAddJob.convListToJSONArray(lstSrc);
        return array.toString();
    }

    public static ItemAddJob convStringToItem(String strSrc) {
        // Stays null for empty input and for text that fails to parse as a JSON object.
        ItemAddJob itmAddJob = null;
        String stringHolder = null;
        // Relies on AppUtility.isEmptyString to reject null and empty input before parsing.
        if (!AppUtility.isEmptyString(strSrc)) {
            try {
                // If this constructor throws, control jumps to the catch while itmAddJob is still
                // null, so the caller receives null.
                JSONObject jsonObj = new JSONObject(strSrc);
                // The object is created only after a successful parse; a later failure returns it
                // partially filled, with the fields set so far and defaults for the rest.
                itmAddJob = new ItemAddJob();
                // Each scalar field follows the same rule: the value is read with getString when
                // AppUtility.hasFieldValue reports the key, and an empty string is used otherwise.
                itmAddJob.setJob_id(AppUtility.hasFieldValue(jsonObj, JsonKey.job_id.name()) ? jsonObj.getString(JsonKey.job_id.name()) : "");
                itmAddJob.setCust_code(AppUtility.hasFieldValue(jsonObj, JsonKey.cust_code.name()) ? jsonObj.getString(JsonKey.cust_code.name()) : "");
                itmAddJob.setJob_location(AppUtility.hasFieldValue(jsonObj, JsonKey.job_location.name()) ? jsonObj.getString(JsonKey.job_location.name()) : "");
                itmAddJob.setJob_location_lat(AppUtility.hasFieldValue(jsonObj, JsonKey.job_location_lat.name()) ? jsonObj.getString(JsonKey.job_location_lat.name()) : "");
                itmAddJob.setJob_location_long(AppUtility.hasFieldValue(jsonObj, JsonKey.job_location_long.name()) ? jsonObj.getString(JsonKey.job_location_long.name()) : "");
                itmAddJob.setJob_content(AppUtility.hasFieldValue(jsonObj, JsonKey.job_content.name()) ? jsonObj.getString(JsonKey.job_content.name()) : "");
                itmAddJob.setJob_tags(AppUtility.hasFieldValue(jsonObj, JsonKey.job_tags.name()) ? jsonObj.getString(JsonKey.job_tags.name()) : "");
                itmAddJob.setHas_schedule(AppUtility.hasFieldValue(jsonObj, JsonKey.has_schedule.name()) ? jsonObj.getString(JsonKey.has_schedule.name()) : "");
                itmAddJob.setIs_all_day_job(AppUtility.hasFieldValue(jsonObj, JsonKey.is_all_day_job.name()) ? jsonObj.getString(JsonKey.is_all_day_job.name()) : "");
                itmAddJob.setJob_date_start(AppUtility.hasFieldValue(jsonObj, JsonKey.job_date_start.name()) ? jsonObj.getString(JsonKey.job_date_start.name()) : "");
                itmAddJob.setJob_date_end(AppUtility.hasFieldValue(jsonObj, JsonKey.job_date_end.name()) ? jsonObj.getString(JsonKey.job_date_end.name()) : "");
                itmAddJob.setJob_time_start(AppUtility.hasFieldValue(jsonObj, JsonKey.job_time_start.name()) ? jsonObj.getString(JsonKey.job_time_start.name()) : "");
                itmAddJob.setJob_time_end(AppUtility.hasFieldValue(jsonObj, JsonKey.job_time_end.name()) ? jsonObj.getString(JsonKey.job_time_end.name()) : "");
                itmAddJob.setJob_deadline(AppUtility.hasFieldValue(jsonObj, JsonKey.job_deadline.name()) ? jsonObj.getString(JsonKey.job_deadline.name()) : "");
                // job_forms is always assigned, and an empty string is passed when the key is
                // missing, leaving ItemAddJobform.convStringToList to decide the empty result.
                itmAddJob.setJob_forms(ItemAddJobform.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.job_forms.name()) ? jsonObj.getString(JsonKey.job_forms.name()) : ""));
                // job_flows uses null as the missing marker, so the setter is skipped and the
                // field keeps its null default when the key is absent.
                stringHolder = AppUtility.hasFieldValue(jsonObj, JsonKey.job_flows.name()) ? jsonObj.getString(JsonKey.job_flows.name()) : null;
                if (null != stringHolder) {
                    itmAddJob.setJob_flows(ItemAddJobflow.convStringToList(stringHolder));
                }
                // stringHolder is reassigned before each test, so a value left over from job_flows
                // cannot leak into job_form.
                stringHolder = AppUtility.hasFieldValue(jsonObj, JsonKey.job_form.name()) ? jsonObj.getString(JsonKey.job_form.name()) : null;
                if (null != stringHolder) {
                    itmAddJob.setJob_form(ItemAddJobform.convStringToList(stringHolder));
                }
                itmAddJob.setAssign_to(ItemAssignTo.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.assign_to.name()) ? jsonObj.getString(JsonKey.assign_to.name()) : ""));
                // Passes the job id already stored from the first setter, so that setter must stay
                // ahead of this line or the attachments would receive the empty default instead.
                itmAddJob.setJobAttach(ItemAppFile.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.job_attach.name()) ? jsonObj.getString(JsonKey.job_attach.name()) : "", itmAddJob.strJob_id, "", "", ""));
                itmAddJob.setEqu_code(AppUtility.hasFieldValue(jsonObj, JsonKey.equ_code.name()) ? jsonObj.getString(JsonKey.equ_code.name()) : "");
                itmAddJob.setContract_code(AppUtility.hasFieldValue(jsonObj, JsonKey.contract_code.name()) ? jsonObj.getString(JsonKey.contract_code.name()) : "");
                itmAddJob.setContract_id(AppUtility.hasFieldValue(jsonObj, JsonKey.contract_id.name()) ? jsonObj.getString(JsonKey.contract_id.name()) : "");
                itmAddJob.setContract_name(AppUtility.hasFieldValue(jsonObj, JsonKey.contract_name.name()) ? jsonObj.getString(JsonKey.contract_name.name()) : "");
                // Read with getInt, so a non-numeric value throws and ends the read here; a
                // missing key gives 0.
                itmAddJob.setPriority(AppUtility.hasFieldValue(jsonObj, JsonKey.priority.name()) ? jsonObj.getInt(JsonKey.priority.name()) : 0);
                itmAddJob.setJob_pi_route_sn(AppUtility.hasFieldValue(jsonObj, JsonKey.job_pi_route_sn.name()) ? jsonObj.getString(JsonKey.job_pi_route_sn.name()) : "");
                itmAddJob.setJob_pi_form_id(AppUtility.hasFieldValue(jsonObj, JsonKey.job_pi_form_id.name()) ? jsonObj.getString(JsonKey.job_pi_form_id.name()) : "");
                itmAddJob.setIs_check_route(AppUtility.hasFieldValue(jsonObj, JsonKey.is_check_route.name()) ? jsonObj.getString(JsonKey.is_check_route.name()) : "");
                itmAddJob.setIs_patrol_order(AppUtility.hasFieldValue(jsonObj, JsonKey.is_patrol_order.name()) ? jsonObj.getString(JsonKey.is_patrol_order.name()) : "");
                // Reads publink_forms as a list through ItemAddJobform.convStringToList, matching
                // the array form written by convItemToString.
                itmAddJob.setPublink_forms(ItemAddJobform.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.publink_forms.name()) ? jsonObj.getString(JsonKey.publink_forms.name()) : ""));
                itmAddJob.setAsk_to(ItemAssignTo.convStringToList(AppUtility.hasFieldValue(jsonObj,JsonKey.ask_to.name())? jsonObj.getString(JsonKey.ask_to.name()) : ""));
            } catch (JSONException e) {
                // Logged at verbose level; the method still returns the object built before the
                // failure, or null if parsing failed.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        // Callers must handle null for empty or unparseable input.
        return itmAddJob;
    }

    /**
     * Reads a JSON array of jobs with the same per-field rules as convStringToItem and returns a
     * list that is never null.
     */
    public static List<ItemAddJob> convStringToList(String strSrc) {
        // Created up front so that null, empty and failed input all yield an empty list rather
        // than null.
        List<ItemAddJob> lstAddJob = new ArrayList<>();
        String stringHolder = null;
        ItemAddJob item = null;
        // Unlike convStringToItem, this check uses equalsIgnoreCase against an empty string
        // instead of AppUtility.isEmptyString.
        if (null != strSrc && !strSrc.equalsIgnoreCase("")) {
            try {
                // A parse failure here skips the loop entirely and returns the empty list.
                JSONArray array = new JSONArray(strSrc);
                for (int i = 0; i < array.length(); i++) {
                    // Throws if an array element is not a JSON object, which ends the whole loop
                    // at that index.
                    JSONObject jsonObj = array.getJSONObject(i);
                    // A new instance is created for each element, so no field values carry over
                    // between jobs.
                    item = new ItemAddJob();
                    item.setJob_id(AppUtility.hasFieldValue(jsonObj, JsonKey.job_id.name()) ? jsonObj.getString(JsonKey.job_id.name()) : "");
                    item.setCust_code(AppUtility.hasFieldValue(jsonObj, JsonKey.cust_code.name()) ? jsonObj.getString(JsonKey.cust_code.name()) : "");
                    item.setJob_location(AppUtility.hasFieldValue(jsonObj, JsonKey.job_location.name()) ? jsonObj.getString(JsonKey.job_location.name()) : "");
                    item.setJob_location_lat(AppUtility.hasFieldValue(jsonObj, JsonKey.job_location_lat.name()) ? jsonObj.getString(JsonKey.job_location_lat.name()) : "");
                    item.setJob_location_long(AppUtility.hasFieldValue(jsonObj, JsonKey.job_location_long.name()) ? jsonObj.getString(JsonKey.job_location_long.name()) : "");
                    item.setJob_content(AppUtility.hasFieldValue(jsonObj, JsonKey.job_content.name()) ? jsonObj.getString(JsonKey.job_content.name()) : "");
                    item.setJob_tags(AppUtility.hasFieldValue(jsonObj, JsonKey.job_tags.name()) ? jsonObj.getString(JsonKey.job_tags.name()) : "");
                    item.setHas_schedule(AppUtility.hasFieldValue(jsonObj, JsonKey.has_schedule.name()) ? jsonObj.getString(JsonKey.has_schedule.name()) : "");
                    item.setIs_all_day_job(AppUtility.hasFieldValue(jsonObj, JsonKey.is_all_day_job.name()) ? jsonObj.getString(JsonKey.is_all_day_job.name()) : "");
                    item.setJob_date_start(AppUtility.hasFieldValue(jsonObj, JsonKey.job_date_start.name()) ? jsonObj.getString(JsonKey.job_date_start.name()) : "");
                    item.setJob_date_end(AppUtility.hasFieldValue(jsonObj, JsonKey.job_date_end.name()) ? jsonObj.getString(JsonKey.job_date_end.name()) : "");
                    item.setJob_time_start(AppUtility.hasFieldValue(jsonObj, JsonKey.job_time_start.name()) ? jsonObj.getString(JsonKey.job_time_start.name()) : "");
                    item.setJob_time_end(AppUtility.hasFieldValue(jsonObj, JsonKey.job_time_end.name()) ? jsonObj.getString(JsonKey.job_time_end.name()) : "");
                    item.setJob_deadline(AppUtility.hasFieldValue(jsonObj, JsonKey.job_deadline.name()) ? jsonObj.getString(JsonKey.job_deadline.name()) : "");
                    item.setJob_forms(ItemAddJobform.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.job_forms.name()) ? jsonObj.getString(JsonKey.job_forms.name()) : ""));
                    // The same null-marker rule as convStringToItem: flows and the single form
                    // list are set only when their keys are present.
                    stringHolder = AppUtility.hasFieldValue(jsonObj, JsonKey.job_flows.name()) ? jsonObj.getString(JsonKey.job_flows.name()) : null;
                    if (null != stringHolder)
                        item.setJob_flows(ItemAddJobflow.convStringToList(stringHolder));
                    stringHolder = AppUtility.hasFieldValue(jsonObj, JsonKey.job_form.name()) ? jsonObj.getString(JsonKey.job_form.name()) : null;
                    if (null != stringHolder)
                        item.setJob_form(ItemAddJobform.convStringToList(stringHolder));
                    item.setAssign_to(ItemAssignTo.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.assign_to.name()) ? jsonObj.getString(JsonKey.assign_to.name()) : ""));
                    // Depends on item's job id having been set at the start of this pass;
                    // reordering the setters would change the id passed to the attachments.
                    item.setJobAttach(ItemAppFile.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.job_attach.name()) ? jsonObj.getString(JsonKey.job_attach.name()) : "", item.strJob_id, "", "", ""));
                    item.setEqu_code(AppUtility.hasFieldValue(jsonObj, JsonKey.equ_code.name()) ? jsonObj.getString(JsonKey.equ_code.name()) : "");
                    item.setContract_code(AppUtility.hasFieldValue(jsonObj, JsonKey.contract_code.name()) ? jsonObj.getString(JsonKey.contract_code.name()) : "");
                    item.setContract_id(AppUtility.hasFieldValue(jsonObj, JsonKey.contract_id.name()) ? jsonObj.getString(JsonKey.contract_id.name()) : "");
                    item.setContract_name(AppUtility.hasFieldValue(jsonObj, JsonKey.contract_name.name()) ? jsonObj.getString(JsonKey.contract_name.name()) : "");
                    item.setPriority(AppUtility.hasFieldValue(jsonObj, JsonKey.priority.name()) ? jsonObj.getInt(JsonKey.priority.name()) : 0);
                    item.setJob_pi_route_sn(AppUtility.hasFieldValue(jsonObj, JsonKey.job_pi_route_sn.name()) ? jsonObj.getString(JsonKey.job_pi_route_sn.name()) : "");
                    item.setJob_pi_form_id(AppUtility.hasFieldValue(jsonObj, JsonKey.job_pi_form_id.name()) ? jsonObj.getString(JsonKey.job_pi_form_id.name()) : "");
                    item.setIs_check_route(AppUtility.hasFieldValue(jsonObj, JsonKey.is_check_route.name()) ? jsonObj.getString(JsonKey.is_check_route.name()) : "");
                    item.setIs_patrol_order(AppUtility.hasFieldValue(jsonObj, JsonKey.is_patrol_order.name()) ? jsonObj.getString(JsonKey.is_patrol_order.name()) : "");
                    item.setPublink_forms(ItemAddJobform.convStringToList(AppUtility.hasFieldValue(jsonObj, JsonKey.publink_forms.name()) ? jsonObj.getString(JsonKey.publink_forms.name()) : ""));
                    item.setAsk_to(ItemAssignTo.convStringToList(AppUtility.hasFieldValue(jsonObj,JsonKey.ask_to.name())? jsonObj.getString(JsonKey.ask_to.name()) : ""));
                    // A job is added only after all of its fields are read, so an error part-way
                    // through drops that job and every later one.
                    lstAddJob.add(item);
                }
            } catch (JSONException e) {
            }
        }
        // The exception is swallowed without a trace, so an empty or short list is the only sign
        // that the input was malformed.
        return lstAddJob;
    }
    /*//______________________________________________________________________________________________
    /                                               GET | SET
    //______________________________________________________________________________________________*/
    public List<ItemAssignTo> getAsk_to() {
        // Returns the stored list itself, so callers that change it change this job's ask_to
        // directly.
        return ask_to;
    }

    public List<ItemAssignTo> getAssign_to() {
        // Returns the stored list reference, which may be null if none was set or read.
        return lstAssign_to;
    }

    public void setAssign_to(List<ItemAssignTo> lstAssign_to) {
        this.lstAssign_to = lstAssign_to;
    }

    public String getContract_code() {
        return contract_code;
    }

    public void setContract_code(String contract_code) {
        this.contract_code = contract_code;
    }

    public String getContract_id() {
        return contract_id;
    }

    public String getContract_name() {
        return contract_name;
    }

    public String getCust_code() {
        return strCust_code;
    }

    public String getEqu_code() {
        return strEqu_code;
    }

    public String getHas_schedule() {
        return strHas_schedule;
    }

    public String getIs_all_day_job() {
        return strIs_all_day_job;
    }

    public String getIs_check_route() {
        return is_check_route;
    }

    public String getIs_patrol_order() {
        return is_patrol_order;
    }

    public List<ItemAppFile> getJobAttach() {
        // The accessor name differs from the JSON key job_attach used by the converters.
        return lstJob_attach;
    }

    public String getJob_content() {
        return strJob_content;
    }

    public String getJob_date_end() {
        return strJob_date_end;
    }

    public String getJob_date_start() {
        return strJob_date_start;
    }

    public String getJob_deadline() {
        return strJob_deadline;
    }
    public List<ItemAddJobflow> getJob_flows() {
        return lstJob_flows;
    }
    public List<ItemAddJobform> getJob_form() {
        // The singular job_form list, distinct from the job_forms list returned below; both may be
        // read and written independently.
        return lstJob_form;
    }
    public List<ItemAddJobform> getJob_forms() {
        // Set on every read, so after conversion from text it holds whatever
        // ItemAddJobform.convStringToList returned.
        return lstJob_forms;
    }

    public String getJob_id() {
        return strJob_id;
    }

    public String getJob_location() {
        return strJob_location;
    }

    public String getJob_location_lat() {
        return strJob_location_lat;
    }

    public String getJob_location_long() {
        return strJob_location_long;
    }

    public String getJob_pi_form_id() {
        return job_pi_form_id;
    }

    public String getJob_pi_route_sn() {
        return job_pi_route_sn;
    }

    public String getJob_tags() {
        return strJob_tags;
    }

    public String getJob_time_end() {
        return strJob_time_end;
    }

    public String getJob_time_start() {
        return strJob_time_start;
    }

    public int getPriority() {
        // Zero when never set or when the key was absent on read.
        return priority;
    }

    public List<ItemAddJobform> getPublink_forms() {
        // May be null; convItemToSendString treats null as no forms and writes an empty string.
        return lstPublink_forms;
    }


    public void setAsk_to(List<ItemAssignTo> ask_to) {
        // Accepts null and replaces the initial empty list, which the send path then treats as an
        // empty list.
        this.ask_to = ask_to;
    }

    public void setContract_id(String contract_id) {
        this.contract_id = contract_id;
    }

    public void setContract_name(String contract_name) {
        this.contract_name = contract_name;
    }

    public void setCust_code(String strCust_code) {
        this.strCust_code = strCust_code;
    }

    public void setEqu_code(String strEqu_code) {
        this.strEqu_code = strEqu_code;
    }

    public void setHas_schedule(String strHas_schedule) {
        this.strHas_schedule = strHas_schedule;
    }

    public void setIs_all_day_job(String strIs_all_day_job) {
        this.strIs_all_day_job = strIs_all_day_job;
    }

    public void setIs_check_route(String is_check_route) {
        this.is_check_route = is_check_route;
    }

    public void setIs_patrol_order(String is_patrol_order) {
        this.is_patrol_order = is_patrol_order;
    }

    public void setJobAttach(List<ItemAppFile> lstJob_attach) {
        // Stores the list reference as given, with no copy.
        this.lstJob_attach = lstJob_attach;
    }

    public void setJob_content(String strJob_content) {
        this.strJob_content = strJob_content;
    }

    public void setJob_date_end(String strJob_date_end) {
        this.strJob_date_end = strJob_date_end;
    }

    public void setJob_date_start(String strJob_date_start) {
        this.strJob_date_start = strJob_date_start;
    }

    public void setJob_deadline(String strJob_deadline) {
        this.strJob_deadline = strJob_deadline;
    }

    public void setJob_flows(List<ItemAddJobflow> lstJob_flows) {
        // Readers call this only when job_flows was present, so a null here after reading means
        // the key was absent.
        this.lstJob_flows = lstJob_flows;
    }

    public void setJob_form(List<ItemAddJobform> lstJob_form) {
        this.lstJob_form = lstJob_form;
    }

    public void setJob_forms(List<ItemAddJobform> lstJob_forms) {
        this.lstJob_forms = lstJob_forms;
    }

    public void setJob_id(String strJob_id) {
        // Readers call this first so that the attachment conversion can pass the job id along.
        this.strJob_id = strJob_id;
    }

    public void setJob_location(String strJob_location) {
        this.strJob_location = strJob_location;
    }

    public void setJob_location_lat(String strJob_location_lat) {
        this.strJob_location_lat = strJob_location_lat;
    }

    public void setJob_location_long(String strJob_location_long) {
        this.strJob_location_long = strJob_location_long;
    }

    public void setJob_pi_form_id(String job_pi_form_id) {
        this.job_pi_form_id = job_pi_form_id;
    }

    public void setJob_pi_route_sn(String job_pi_route_sn) {
        this.job_pi_route_sn = job_pi_route_sn;
    }

    public void setJob_tags(String strJob_tags) {
        this.strJob_tags = strJob_tags;
    }

    public void setJob_time_end(String strJob_time_end) {
        this.strJob_time_end = strJob_time_end;
    }

    public void setJob_time_start(String strJob_time_start) {
        this.strJob_time_start = strJob_time_start;
    }

    public void setPriority(int priority) {
        // Any int is accepted; the converters write it unchanged as a JSON number.
        this.priority = priority;
    }

    public void setPublink_forms(List<ItemAddJobform> lstPublink_forms) {
        // Stores the form list whose ids the send path joins into one string.
        this.lstPublink_forms = lstPublink_forms;
    }

    /*//______________________________________________________________________________________________
    /                                               MODULE
    //______________________________________________________________________________________________*/
    public enum JsonKey {
        /**
         * Each constant's name() is the exact JSON key used by every converter, so renaming a
         * constant changes the key written and read, and previously stored text would no longer
         * match.
         */
        job_id,
        cust_code,
        job_location,
        job_location_lat,
        job_location_long,
        job_content,
        job_tags,
        has_schedule,
        is_all_day_job,
        job_date_start,
        job_date_end,
        job_time_start,
        job_time_end,
        job_deadline,
        /**
         * job_forms and job_form are separate keys backed by separate lists.
         */
        job_forms,
        job_flows,
        job_form,
        assign_to,
        job_attach,
        equ_code,
        contract_code,
        contract_id,
        contract_name,
        priority,
        job_pi_route_sn,
        job_pi_form_id,
        is_check_route,
        is_patrol_order,
        /**
         * The value shape depends on the writer: a joined string of form ids from
         * convItemToSendString, and an array of form objects from the full writers.
         */
        publink_forms,
        /**
         * The last of the 30 keys; convStringToItem and convStringToList read every one of them.
         */
        ask_to
    }
}
