/*
 * Holds one job record as string fields, three boolean flags and an int sort position, and
 * converts records to and from JSON text with org.json. The writers read each field through its
 * getter and store it under the name() of a JsonKey constant, and the readers parse text and fill
 * a new instance through the setters under the same names. An absent or JSON-null value is read
 * back as "", false or 0, so a string field left null is written out and comes back as "". The
 * four methods that build or parse JSON catch JSONException, so callers get partial, empty or null
 * results instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable so whole instances can go through Java serialization; every instance field is a
 * String, boolean or int, so nothing else has to be serializable for that to work.
 */
public class ItemJobsInfoByDateAndUserAuth implements Serializable {

    /**
     * The JSON key names are the constant names themselves, taken with name(), so renaming a
     * constant changes the wire format and breaks text that was written before the rename; the
     * writers and readers below must use the same constant for a field to survive a round trip.
     */
    public enum JsonKey {
        job_sn,
        job_id,
        job_creator,
        cust_code,
        cust_name,
        job_location,
        job_loc_lat,
        job_loc_lng,
        job_content,
        job_tags,
        has_replyed_form,
        has_schedule,
        is_all_day_job,
        job_dttm_start,
        job_dttm_end,
        job_deadline,
        job_create_dttm,
        job_dttm_start_actual,
        job_dttm_end_actual,
        assigned_user_str,
        job_status_code,
        job_status_desc,
        job_proc_status_desc,
        /**
         * The three flag keys are written as JSON booleans, not strings, and are read back with
         * getBoolean, so they keep their type across a round trip.
         */
        isSelected,
        isShowGroup,
        isShowData,
        groupKey,
        groupName,
        /**
         * Written as a JSON number and read back with getInt; the key name is sortID while the
         * getter and setter are getSortID and setSortID.
         */
        sortID,
        has_job_flowforms
    }

    /**
     * Used only as the tag passed to TraceUtility when convStringToItem fails to parse.
     */
    private static final String TAG = ItemJobsInfoByDateAndUserAuth.class.getSimpleName();
    /**
     * Fixed at 1, so Java serialization keeps accepting stored instances only while the field
     * layout stays compatible with it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All string fields start as null and stay null until a setter or one of the readers fills
     * them; the readers never leave them null, because missing keys become "".
     */
    private String strJob_sn;
    private String strJob_id;
    private String strCust_name;
    private String strJob_location;
    private String strJob_loc_lat;
    /**
     * Coordinates are kept as text, as they arrive in the JSON; nothing here parses or
     * range-checks them, so callers that need numbers must convert them and handle bad input
     * themselves.
     */
    private String strJob_loc_lng;
    private String strJob_content;
    private String strJob_tags;
    private String strHas_schedule;
    private String strHas_replyed_form;
    private String strIs_all_day_job;
    private String strJob_dttm_start;
    private String strJob_dttm_end;
    private String strJob_deadline;
    private String strJob_create_dttm;
    private String strJob_dttm_start_actual;
    private String strJob_dttm_end_actual;
    private String strAssigned_user_str;
    private String strJob_status_code;
    private String strJob_status_desc;
    private String strJob_proc_status_desc;
    /**
     * Primitive flags default to false, and the readers also use false when the key is absent, so
     * a missing key and an explicit false look the same after reading.
     */
    private boolean blnIsSelected;
    private boolean blnIsShowGroup;
    private boolean blnIsShowData;
    private String strGroupName;
    /**
     * Defaults to 0, which is also what the readers store when sortID is absent or null, so 0
     * cannot be told apart from a missing value.
     */
    private int intSortID;
    private String strHas_job_flowforms;

    public String getAssigned_user_str() {
        return strAssigned_user_str;
    }

    public String getCust_name() {
        return strCust_name;
    }

    public String getGroupName() {
        return strGroupName;
    }

    public String getHas_job_flowforms() {
        return strHas_job_flowforms;
    }

    public String getHas_replyed_form() {
        return strHas_replyed_form;
    }

    public String getHas_schedule() {
        return strHas_schedule;
    }

    /**
     * Uses the prefix get rather than is for a boolean, so tools that look for is-style bean
     * accessors will not pair it with setIsSelected.
     */
    public boolean getIsSelected() {
        return blnIsSelected;
    }

    public boolean getIsShowData() {
        return blnIsShowData;
    }

    public boolean getIsShowGroup() {
        return blnIsShowGroup;
    }

    public String getIs_all_day_job() {
        return strIs_all_day_job;
    }

    public String getJob_content() {
        return strJob_content;
    }

    public String getJob_create_dttm() {
        return strJob_create_dttm;
    }

    public String getJob_deadline() {
        return strJob_deadline;
    }

    public String getJob_dttm_end() {
        return strJob_dttm_end;
    }

    public String getJob_dttm_end_actual() {
        return strJob_dttm_end_actual;
    }

    public String getJob_dttm_start() {
        return strJob_dttm_start;
    }

    public String getJob_dttm_start_actual() {
        return strJob_dttm_start_actual;
    }

    public String getJob_id() {
        return strJob_id;
    }

    public String getJob_loc_lat() {
        return strJob_loc_lat;
    }

    public String getJob_loc_lng() {
        return strJob_loc_lng;
    }

    public String getJob_location() {
        return strJob_location;
    }

    public String getJob_proc_status_desc() {
        return strJob_proc_status_desc;
    }

    public String getJob_sn() {
        return strJob_sn;
    }

    public String getJob_status_code() {
        return strJob_status_code;
    }

    public String getJob_status_desc() {
        return strJob_status_desc;
    }

    public String getJob_tags() {
        return strJob_tags;
    }

    public int getSortID() {
        return intSortID;
    }

    /**
     * Like every setter here it stores the value as given, null included; there is no trimming,
     * validation or copy.
     */
    public void setAssigned_user_str(String strAssigned_user_str) {
        this.strAssigned_user_str = strAssigned_user_str;
    }

    public void setCust_name(String strCust_name) {
        this.strCust_name = strCust_name;
    }

    public void setGroupName(String strGroupName) {
        this.strGroupName = strGroupName;
    }

    public void setHas_job_flowforms(String strHas_job_flowforms) {
        this.strHas_job_flowforms = strHas_job_flowforms;
    }

    public void setHas_replyed_form(String strHas_replyed_form) {
        this.strHas_replyed_form = strHas_replyed_form;
    }

    public void setHas_schedule(String strHas_schedule) {
        this.strHas_schedule = strHas_schedule;
    }

    public void setIsSelected(boolean blnIsSelected) {
        this.blnIsSelected = blnIsSelected;
    }

    public void setIsShowData(boolean blnIsShowData) {
        this.blnIsShowData = blnIsShowData;
    }

    public void setIsShowGroup(boolean blnIsShowGroup) {
        this.blnIsShowGroup = blnIsShowGroup;
    }

    public void setIs_all_day_job(String strIs_all_day_job) {
        this.strIs_all_day_job = strIs_all_day_job;
    }

    public void setJob_content(String strJob_content) {
        this.strJob_content = strJob_content;
    }

    public void setJob_create_dttm(String strJob_create_dttm) {
        this.strJob_create_dttm = strJob_create_dttm;
    }

    public void setJob_deadline(String strJob_deadline) {
        this.strJob_deadline = strJob_deadline;
    }

    public void setJob_dttm_end(String strJob_dttm_end) {
        this.strJob_dttm_end = strJob_dttm_end;
    }

    public void setJob_dttm_end_actual(String strJob_dttm_end_actual) {
        this.strJob_dttm_end_actual = strJob_dttm_end_actual;
    }

    public void setJob_dttm_start(String strJob_dttm_start) {
        this.strJob_dttm_start = strJob_dttm_start;
    }

    public void setJob_dttm_start_actual(String strJob_dttm_start_actual) {
        this.strJob_dttm_start_actual = strJob_dttm_start_actual;
    }

    public void setJob_id(String strJob_id) {
        this.strJob_id = strJob_id;
    }

    public void setJob_loc_lat(String strJob_loc_lat) {
        this.strJob_loc_lat = strJob_loc_lat;
    }

    public void setJob_loc_lng(String strJob_loc_lng) {
        this.strJob_loc_lng = strJob_loc_lng;
    }

    public void setJob_location(String strJob_location) {
        this.strJob_location = strJob_location;
    }

    public void setJob_proc_status_desc(String strJob_proc_status_desc) {
        this.strJob_proc_status_desc = strJob_proc_status_desc;
    }

    public void setJob_sn(String strJob_sn) {
        this.strJob_sn = strJob_sn;
    }

    public void setJob_status_code(String strJob_status_code) {
        this.strJob_status_code = strJob_status_code;
    }

    public void setJob_status_desc(String strJob_status_desc) {
        this.strJob_status_desc = strJob_status_desc;
    }

    public void setJob_tags(String strJob_tags) {
        this.strJob_tags = strJob_tags;
    }

    public void setSortID(int intSortID) {
        this.intSortID = intSortID;
    }

    /**
     * Serializes one record to JSON object text. A null item gives "{}" because the empty
     * JSONObject is still turned into a string.
     */
    public static String convItemToString(ItemJobsInfoByDateAndUserAuth item) {
        JSONObject jsonObject = new JSONObject();
        if(item != null){
            // If a put throws partway through, the keys already added stay in the object and the
            // rest are missing, and the partial object is still returned as text.
            try {
                // org.json's put with a null value removes the key instead of storing JSON null,
                // so a record whose job_sn is null produces text with no job_sn key;
                // convStringToItem then sets it to "".
                jsonObject.put(JsonKey.job_sn.name(), item.getJob_sn());
                jsonObject.put(JsonKey.job_id.name(), item.getJob_id());
                jsonObject.put(JsonKey.cust_name.name(), item.getCust_name());
                jsonObject.put(JsonKey.job_location.name(), item.getJob_location());
                jsonObject.put(JsonKey.job_loc_lat.name(), item.getJob_loc_lat());
                jsonObject.put(JsonKey.job_loc_lng.name(), item.getJob_loc_lng());
                jsonObject.put(JsonKey.job_content.name(), item.getJob_content());
                jsonObject.put(JsonKey.job_tags.name(), item.getJob_tags());
                jsonObject.put(JsonKey.has_schedule.name(), item.getHas_schedule());
                jsonObject.put(JsonKey.has_replyed_form.name(), item.getHas_replyed_form());
                jsonObject.put(JsonKey.is_all_day_job.name(), item.getIs_all_day_job());
                jsonObject.put(JsonKey.job_dttm_start.name(), item.getJob_dttm_start());
                jsonObject.put(JsonKey.job_dttm_end.name(), item.getJob_dttm_end());
                jsonObject.put(JsonKey.job_deadline.name(), item.getJob_deadline());
                jsonObject.put(JsonKey.job_create_dttm.name(), item.getJob_create_dttm());
                jsonObject.put(JsonKey.job_dttm_start_actual.name(), item.getJob_dttm_start_actual());
                jsonObject.put(JsonKey.job_dttm_end_actual.name(), item.getJob_dttm_end_actual());
                jsonObject.put(JsonKey.assigned_user_str.name(), item.getAssigned_user_str());
                jsonObject.put(JsonKey.job_status_code.name(), item.getJob_status_code());
                jsonObject.put(JsonKey.job_status_desc.name(), item.getJob_status_desc());
                jsonObject.put(JsonKey.job_proc_status_desc.name(), item.getJob_proc_status_desc());
                jsonObject.put(JsonKey.has_job_flowforms.name(), item.getHas_job_flowforms());
                // The boolean and int overloads of put store real JSON true/false and numbers, for
                // example "sortID":3, which matches the getBoolean and getInt calls in the
                // readers.
                jsonObject.put(JsonKey.isSelected.name(), item.getIsSelected());
                jsonObject.put(JsonKey.isShowGroup.name(), item.getIsShowGroup());
                jsonObject.put(JsonKey.isShowData.name(), item.getIsShowData());
                jsonObject.put(JsonKey.groupName.name(), item.getGroupName());
                jsonObject.put(JsonKey.sortID.name(), item.getSortID());
            } catch (JSONException e) {
            }
        }

        // Runs whether or not an exception was caught, so the caller always gets a non-null
        // string.
        return jsonObject.toString();
    }

    /**
     * Builds one JSON object per list element in list order, using the same keys and value types
     * as convItemToString, and returns the array. A null list returns an empty array.
     */
    public static JSONArray convListToJSONArray(List<ItemJobsInfoByDateAndUserAuth> list){
        JSONArray jArray = new JSONArray();
        if(list != null){
            // The try wraps the whole loop, so a JSONException on element k stops the loop;
            // elements 0 to k-1 stay in the array and element k and later are left out.
            try {
                for ( int i = 0 ; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    // list.get(i) is called again for every field, so for a linked list each call
                    // walks from the head; copying the element into a local once would avoid that.
                    jsonObject.put(JsonKey.job_sn.name(), list.get(i).getJob_sn());
                    jsonObject.put(JsonKey.job_id.name(), list.get(i).getJob_id());
                    jsonObject.put(JsonKey.cust_name.name(), list.get(i).getCust_name());
                    jsonObject.put(JsonKey.job_location.name(), list.get(i).getJob_location());
                    jsonObject.put(JsonKey.job_loc_lat.name(), list.get(i).getJob_loc_lat());
                    jsonObject.put(JsonKey.job_loc_lng.name(), list.get(i).getJob_loc_lng());
                    jsonObject.put(JsonKey.job_content.name(), list.get(i).getJob_content());
                    jsonObject.put(JsonKey.job_tags.name(), list.get(i).getJob_tags());
                    jsonObject.put(JsonKey.has_schedule.name(), list.get(i).getHas_schedule());
                    jsonObject.put(JsonKey.has_replyed_form.name(), list.get(i).getHas_replyed_form());
                    jsonObject.put(JsonKey.is_all_day_job.name(), list.get(i).getIs_all_day_job());
                    jsonObject.put(JsonKey.job_dttm_start.name(), list.get(i).getJob_dttm_start());
                    jsonObject.put(JsonKey.job_dttm_end.name(), list.get(i).getJob_dttm_end());
                    jsonObject.put(JsonKey.job_deadline.name(), list.get(i).getJob_deadline());
                    jsonObject.put(JsonKey.job_create_dttm.name(), list.get(i).getJob_create_dttm());
                    jsonObject.put(JsonKey.job_dttm_start_actual.name(), list.get(i).getJob_dttm_start_actual());
                    jsonObject.put(JsonKey.job_dttm_end_actual.name(), list.get(i).getJob_dttm_end_actual());
                    jsonObject.put(JsonKey.assigned_user_str.name(), list.get(i).getAssigned_user_str());
                    jsonObject.put(JsonKey.job_status_code.name(), list.get(i).getJob_status_code());
                    jsonObject.put(JsonKey.job_status_desc.name(), list.get(i).getJob_status_desc());
                    jsonObject.put(JsonKey.job_proc_status_desc.name(), list.get(i).getJob_proc_status_desc());
                    jsonObject.put(JsonKey.has_job_flowforms.name(), list.get(i).getHas_job_flowforms());
                    jsonObject.put(JsonKey.isSelected.name(), list.get(i).getIsSelected());
                    jsonObject.put(JsonKey.isShowGroup.name(), list.get(i).getIsShowGroup());
                    jsonObject.put(JsonKey.isShowData.name(), list.get(i).getIsShowData());
                    jsonObject.put(JsonKey.groupName.name(), list.get(i).getGroupName());
                    jsonObject.put(JsonKey.sortID.name(), list.get(i).getSortID());

                    // The object is added only after all of its keys are set, so a failure partway
                    // through an element never leaves a half-filled object in the array.
                    jArray.put(jsonObject);
                }
            } catch (JSONException e) {
            }
        }

        // Never null: an empty list or a null list both give [], and one element gives [{...}].
        return jArray;
    }

    /**
     * Text form of convListToJSONArray, so a null list becomes "[]" and the output can be read
     * back by convStringToList.
     */
    public static String convListToString(List<ItemJobsInfoByDateAndUserAuth> list){
        return convListToJSONArray(list).toString();
    }

    /**
     * Parses the JSON object text made by convItemToString back into a new record. Null or empty
     * input returns null. Text that is not a JSON object also returns null, because the failure
     * comes before item is created. If a value cannot be converted (for example
     * "isSelected":"maybe"), the record is returned with the fields read before that key filled
     * in.
     */
    public static ItemJobsInfoByDateAndUserAuth convStringToItem(String strObject) {
        // equalsIgnoreCase("") is true only for the empty string, so this check is the same as
        // testing for an empty string; a string of only spaces gets through and then fails in the
        // JSONObject constructor.
        if(strObject != null && !strObject.equalsIgnoreCase("")){
            ItemJobsInfoByDateAndUserAuth item = null;
            try {
                // The constructor throws JSONException for text that is not a single JSON object.
                // In that case item is never created and the method returns null.
                JSONObject jsonObject = new JSONObject(strObject);
                // Created only after parsing succeeds; from here on, an exception leaves a
                // non-null, partly filled item that is still returned.
                item = new ItemJobsInfoByDateAndUserAuth();
                // Each field uses the same pattern: a present, non-null value is read; a missing
                // key or JSON null becomes "" for strings, false for flags and 0 for sortID. For
                // example {"job_sn":null} gives job_sn "" and job_id "".
                item.setJob_sn((jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name()))? jsonObject.getString(JsonKey.job_sn.name()) : "");
                item.setJob_id((jsonObject.has(JsonKey.job_id.name()) && !jsonObject.isNull(JsonKey.job_id.name()))? jsonObject.getString(JsonKey.job_id.name()) : "");
                item.setCust_name((jsonObject.has(JsonKey.cust_name.name()) && !jsonObject.isNull(JsonKey.cust_name.name()))? jsonObject.getString(JsonKey.cust_name.name()) : "");
                item.setJob_location((jsonObject.has(JsonKey.job_location.name()) && !jsonObject.isNull(JsonKey.job_location.name()))? jsonObject.getString(JsonKey.job_location.name()) : "");
                item.setJob_loc_lat((jsonObject.has(JsonKey.job_loc_lat.name()) && !jsonObject.isNull(JsonKey.job_loc_lat.name()))? jsonObject.getString(JsonKey.job_loc_lat.name()) : "");
                item.setJob_loc_lng((jsonObject.has(JsonKey.job_loc_lng.name()) && !jsonObject.isNull(JsonKey.job_loc_lng.name()))? jsonObject.getString(JsonKey.job_loc_lng.name()) : "");
                item.setJob_content((jsonObject.has(JsonKey.job_content.name()) && !jsonObject.isNull(JsonKey.job_content.name()))? jsonObject.getString(JsonKey.job_content.name()) : "");
                item.setJob_tags((jsonObject.has(JsonKey.job_tags.name()) && !jsonObject.isNull(JsonKey.job_tags.name()))? jsonObject.getString(JsonKey.job_tags.name()) : "");
                item.setHas_schedule((jsonObject.has(JsonKey.has_schedule.name()) && !jsonObject.isNull(JsonKey.has_schedule.name()))? jsonObject.getString(JsonKey.has_schedule.name()) : "");
                item.setHas_replyed_form((jsonObject.has(JsonKey.has_replyed_form.name()) && !jsonObject.isNull(JsonKey.has_replyed_form.name()))? jsonObject.getString(JsonKey.has_replyed_form.name()) : "");
                item.setIs_all_day_job((jsonObject.has(JsonKey.is_all_day_job.name()) && !jsonObject.isNull(JsonKey.is_all_day_job.name()))? jsonObject.getString(JsonKey.is_all_day_job.name()) : "");
                item.setJob_dttm_start((jsonObject.has(JsonKey.job_dttm_start.name()) && !jsonObject.isNull(JsonKey.job_dttm_start.name()))? jsonObject.getString(JsonKey.job_dttm_start.name()) : "");
                item.setJob_dttm_end((jsonObject.has(JsonKey.job_dttm_end.name()) && !jsonObject.isNull(JsonKey.job_dttm_end.name()))? jsonObject.getString(JsonKey.job_dttm_end.name()) : "");
                item.setJob_deadline((jsonObject.has(JsonKey.job_deadline.name()) && !jsonObject.isNull(JsonKey.job_deadline.name()))? jsonObject.getString(JsonKey.job_deadline.name()) : "");
                item.setJob_create_dttm((jsonObject.has(JsonKey.job_create_dttm.name()) && !jsonObject.isNull(JsonKey.job_create_dttm.name()))? jsonObject.getString(JsonKey.job_create_dttm.name()) : "");
                item.setJob_dttm_start_actual((jsonObject.has(JsonKey.job_dttm_start_actual.name()) && !jsonObject.isNull(JsonKey.job_dttm_start_actual.name()))? jsonObject.getString(JsonKey.job_dttm_start_actual.name()) : "");
                item.setJob_dttm_end_actual((jsonObject.has(JsonKey.job_dttm_end_actual.name()) && !jsonObject.isNull(JsonKey.job_dttm_end_actual.name()))? jsonObject.getString(JsonKey.job_dttm_end_actual.name()) : "");
                item.setAssigned_user_str((jsonObject.has(JsonKey.assigned_user_str.name()) && !jsonObject.isNull(JsonKey.assigned_user_str.name()))? jsonObject.getString(JsonKey.assigned_user_str.name()) : "");
                item.setJob_status_code((jsonObject.has(JsonKey.job_status_code.name()) && !jsonObject.isNull(JsonKey.job_status_code.name()))? jsonObject.getString(JsonKey.job_status_code.name()) : "");
                item.setJob_status_desc((jsonObject.has(JsonKey.job_status_desc.name()) && !jsonObject.isNull(JsonKey.job_status_desc.name()))? jsonObject.getString(JsonKey.job_status_desc.name()) : "");
                item.setJob_proc_status_desc((jsonObject.has(JsonKey.job_proc_status_desc.name()) && !jsonObject.isNull(JsonKey.job_proc_status_desc.name()))? jsonObject.getString(JsonKey.job_proc_status_desc.name()) : "");
                item.setHas_job_flowforms((jsonObject.has(JsonKey.has_job_flowforms.name()) && !jsonObject.isNull(JsonKey.has_job_flowforms.name()))? jsonObject.getString(JsonKey.has_job_flowforms.name()) : "");
                // getBoolean throws for values it cannot read as a boolean. The setters run in
                // source order, so a bad isSelected leaves isShowGroup and isShowData false,
                // groupName null and sortID 0 on the returned item.
                item.setIsSelected((jsonObject.has(JsonKey.isSelected.name()) && !jsonObject.isNull(JsonKey.isSelected.name()))? jsonObject.getBoolean(JsonKey.isSelected.name()) : false);
                item.setIsShowGroup((jsonObject.has(JsonKey.isShowGroup.name()) && !jsonObject.isNull(JsonKey.isShowGroup.name()))? jsonObject.getBoolean(JsonKey.isShowGroup.name()) : false);
                item.setIsShowData((jsonObject.has(JsonKey.isShowData.name()) && !jsonObject.isNull(JsonKey.isShowData.name()))? jsonObject.getBoolean(JsonKey.isShowData.name()) : false);
                item.setGroupName((jsonObject.has(JsonKey.groupName.name()) && !jsonObject.isNull(JsonKey.groupName.name()))? jsonObject.getString(JsonKey.groupName.name()) : "");
                // getInt throws for values it cannot read as a number; by then every other field
                // is already set, so the item comes back complete except for sortID, which stays
                // 0.
                item.setSortID((jsonObject.has(JsonKey.sortID.name()) && !jsonObject.isNull(JsonKey.sortID.name()))? jsonObject.getInt(JsonKey.sortID.name()) : 0);
            } catch (JSONException e) {
                // Logged at verbose level with this class's TAG; the exception is not rethrown, so
                // callers learn of the failure only by a null result or default-looking fields.
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,"JSON ERROR = " + e.getMessage());

            }
            // Null only when parsing the text failed; otherwise the item that was built, complete
            // or not.
            return item;
        }

        // Reached only for null or empty input.
        return null;
    }

    /**
     * Parses JSON array text, as written by convListToString, into records, keeping the array
     * order. It reads each element the same way convStringToItem does, with the same defaults, but
     * it does not log failures.
     */
    public static List<ItemJobsInfoByDateAndUserAuth> convStringToList(String strList) {
        // Created before any checks so that null, empty or unparsable input gives an empty list,
        // never null, unlike convStringToItem which returns null.
        List<ItemJobsInfoByDateAndUserAuth> list = new ArrayList<ItemJobsInfoByDateAndUserAuth>();
        if(strList != null && !strList.equalsIgnoreCase("")){
            try {
                // Throws for text that is not a JSON array, for example a single object "{...}".
                // The list is then returned empty.
                JSONArray jArray = new JSONArray(strList);
                for ( int i = 0 ; i < jArray.length(); i++) {
                    ItemJobsInfoByDateAndUserAuth item = null;
                    // getJSONObject throws if element i is not an object (for example a number or
                    // null), which ends the whole loop at that point.
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    item = new ItemJobsInfoByDateAndUserAuth();
                    // The defaults match convStringToItem: a missing or null string key becomes
                    // "", so [{}] yields one record with every string field "", every flag false
                    // and sortID 0.
                    item.setJob_sn((jsonObject.has(JsonKey.job_sn.name()) && !jsonObject.isNull(JsonKey.job_sn.name()))? jsonObject.getString(JsonKey.job_sn.name()) : "");
                    item.setJob_id((jsonObject.has(JsonKey.job_id.name()) && !jsonObject.isNull(JsonKey.job_id.name()))? jsonObject.getString(JsonKey.job_id.name()) : "");
                    item.setCust_name((jsonObject.has(JsonKey.cust_name.name()) && !jsonObject.isNull(JsonKey.cust_name.name()))? jsonObject.getString(JsonKey.cust_name.name()) : "");
                    item.setJob_location((jsonObject.has(JsonKey.job_location.name()) && !jsonObject.isNull(JsonKey.job_location.name()))? jsonObject.getString(JsonKey.job_location.name()) : "");
                    item.setJob_loc_lat((jsonObject.has(JsonKey.job_loc_lat.name()) && !jsonObject.isNull(JsonKey.job_loc_lat.name()))? jsonObject.getString(JsonKey.job_loc_lat.name()) : "");
                    item.setJob_loc_lng((jsonObject.has(JsonKey.job_loc_lng.name()) && !jsonObject.isNull(JsonKey.job_loc_lng.name()))? jsonObject.getString(JsonKey.job_loc_lng.name()) : "");
                    item.setJob_content((jsonObject.has(JsonKey.job_content.name()) && !jsonObject.isNull(JsonKey.job_content.name()))? jsonObject.getString(JsonKey.job_content.name()) : "");
                    item.setJob_tags((jsonObject.has(JsonKey.job_tags.name()) && !jsonObject.isNull(JsonKey.job_tags.name()))? jsonObject.getString(JsonKey.job_tags.name()) : "");
                    item.setHas_schedule((jsonObject.has(JsonKey.has_schedule.name()) && !jsonObject.isNull(JsonKey.has_schedule.name()))? jsonObject.getString(JsonKey.has_schedule.name()) : "");
                    item.setHas_replyed_form((jsonObject.has(JsonKey.has_replyed_form.name()) && !jsonObject.isNull(JsonKey.has_replyed_form.name()))? jsonObject.getString(JsonKey.has_replyed_form.name()) : "");
                    item.setIs_all_day_job((jsonObject.has(JsonKey.is_all_day_job.name()) && !jsonObject.isNull(JsonKey.is_all_day_job.name()))? jsonObject.getString(JsonKey.is_all_day_job.name()) : "");
                    item.setJob_dttm_start((jsonObject.has(JsonKey.job_dttm_start.name()) && !jsonObject.isNull(JsonKey.job_dttm_start.name()))? jsonObject.getString(JsonKey.job_dttm_start.name()) : "");
                    item.setJob_dttm_end((jsonObject.has(JsonKey.job_dttm_end.name()) && !jsonObject.isNull(JsonKey.job_dttm_end.name()))? jsonObject.getString(JsonKey.job_dttm_end.name()) : "");
                    item.setJob_deadline((jsonObject.has(JsonKey.job_deadline.name()) && !jsonObject.isNull(JsonKey.job_deadline.name()))? jsonObject.getString(JsonKey.job_deadline.name()) : "");
                    item.setJob_create_dttm((jsonObject.has(JsonKey.job_create_dttm.name()) && !jsonObject.isNull(JsonKey.job_create_dttm.name()))? jsonObject.getString(JsonKey.job_create_dttm.name()) : "");
                    item.setJob_dttm_start_actual((jsonObject.has(JsonKey.job_dttm_start_actual.name()) && !jsonObject.isNull(JsonKey.job_dttm_start_actual.name()))? jsonObject.getString(JsonKey.job_dttm_start_actual.name()) : "");
                    item.setJob_dttm_end_actual((jsonObject.has(JsonKey.job_dttm_end_actual.name()) && !jsonObject.isNull(JsonKey.job_dttm_end_actual.name()))? jsonObject.getString(JsonKey.job_dttm_end_actual.name()) : "");
                    item.setAssigned_user_str((jsonObject.has(JsonKey.assigned_user_str.name()) && !jsonObject.isNull(JsonKey.assigned_user_str.name()))? jsonObject.getString(JsonKey.assigned_user_str.name()) : "");
                    item.setJob_status_code((jsonObject.has(JsonKey.job_status_code.name()) && !jsonObject.isNull(JsonKey.job_status_code.name()))? jsonObject.getString(JsonKey.job_status_code.name()) : "");
                    item.setJob_status_desc((jsonObject.has(JsonKey.job_status_desc.name()) && !jsonObject.isNull(JsonKey.job_status_desc.name()))? jsonObject.getString(JsonKey.job_status_desc.name()) : "");
                    item.setJob_proc_status_desc((jsonObject.has(JsonKey.job_proc_status_desc.name()) && !jsonObject.isNull(JsonKey.job_proc_status_desc.name()))? jsonObject.getString(JsonKey.job_proc_status_desc.name()) : "");
                    item.setHas_job_flowforms((jsonObject.has(JsonKey.has_job_flowforms.name()) && !jsonObject.isNull(JsonKey.has_job_flowforms.name()))? jsonObject.getString(JsonKey.has_job_flowforms.name()) : "");
                    // A bad flag value throws out of the loop. The item being built is dropped,
                    // because it is added only at the end of the iteration. For example, in a
                    // three-element array where the second element has "isSelected":"x", the
                    // result holds only the first record.
                    item.setIsSelected((jsonObject.has(JsonKey.isSelected.name()) && !jsonObject.isNull(JsonKey.isSelected.name()))? jsonObject.getBoolean(JsonKey.isSelected.name()) : false);
                    item.setIsShowGroup((jsonObject.has(JsonKey.isShowGroup.name()) && !jsonObject.isNull(JsonKey.isShowGroup.name()))? jsonObject.getBoolean(JsonKey.isShowGroup.name()) : false);
                    item.setIsShowData((jsonObject.has(JsonKey.isShowData.name()) && !jsonObject.isNull(JsonKey.isShowData.name()))? jsonObject.getBoolean(JsonKey.isShowData.name()) : false);
                    item.setGroupName((jsonObject.has(JsonKey.groupName.name()) && !jsonObject.isNull(JsonKey.groupName.name()))? jsonObject.getString(JsonKey.groupName.name()) : "");
                    // A sortID that getInt cannot read, for example "abc", drops the current
                    // element and everything after it.
                    item.setSortID((jsonObject.has(JsonKey.sortID.name()) && !jsonObject.isNull(JsonKey.sortID.name()))? jsonObject.getInt(JsonKey.sortID.name()) : 0);

                    // Added only after all fields are set, so the list never holds a partly read
                    // record; any record in the result was fully read.
                    list.add(item);
                }
            } catch (JSONException e) {
            }

        }

        // Holds every element read before the first failure, or all of them when none failed; the
        // caller cannot tell a truncated result from a shorter array.
        return list;
    }
}
