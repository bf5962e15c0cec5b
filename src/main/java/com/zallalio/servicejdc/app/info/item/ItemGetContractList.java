/*
 * Holds one contract record and converts it, or a list of them, to and from JSON text, using the
 * JsonKey constant names as keys. Writing goes through convItemToString or convListToJSONArray,
 * and convListToString wraps the latter. Reading goes through convStringToItem or
 * convStringToList, which apply the same per-field rules. Nested parts are handed to their own
 * converters: sub-contracts to ItemGetSubContractList, SLA data to ItemSlaInfo, and job forms and
 * flows to ItemAddJobform and ItemAddJobflow. Each conversion catches JSONException, so callers
 * get a partial or empty result instead of an exception.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances do no validation. String fields stay null until they are set or parsed, and parsing
 * replaces a missing or JSON-null value with an empty string.
 */
public class ItemGetContractList implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = ItemGetContractList.class.getSimpleName();

    /**
     * Each constant's name() is the literal JSON key, so renaming a constant changes the format
     * that all four converters read and write. The keys sla_info, job_forms and job_flow_forms map
     * to the fields itemSlaInfo, lstJob_forms and lstJob_flows.
     */
    public enum JsonKey {
        contract_code,
        contract_id,
        contract_name,
        cust_name,
        start_date,
        end_date,
        state_desc,
        list_infos,
        sla_info,
        job_forms,
        job_flow_forms,
    }

    private String contract_code;
    private String contract_id;
    private String contract_name;
    private String cust_name;
    private String start_date;
    private String end_date;
    private String state_desc;
    private List<ItemGetSubContractList> list_infos;
    /**
     * Written as a JSON string that holds ItemSlaInfo's own serialization rather than as a nested
     * object, and parsed back from that string when read.
     */
    private ItemSlaInfo itemSlaInfo;
    /**
     * These two lists stay null when the parsed JSON fails AppUtility.hasFieldValue for their key,
     * and the writers then leave the key out, so a null list is still null after a round trip.
     */
    private List<ItemAddJobform> lstJob_forms;
    private List<ItemAddJobflow> lstJob_flows;

    /**
     * A null item returns "{}". A field whose getter returns null is left out, because
     * JSONObject.put with a null value removes the key. In this method the job lists are written
     * as JSON arrays.
     */
    public static String convItemToString(ItemGetContractList item) {
        JSONObject jsonObject = new JSONObject();
        if (item != null) {
            try {
                jsonObject.put(JsonKey.contract_code.name(), item.getContract_code());
                jsonObject.put(JsonKey.contract_id.name(), item.getContract_id());
                jsonObject.put(JsonKey.contract_name.name(), item.getContract_name());
                jsonObject.put(JsonKey.cust_name.name(), item.getCust_name());
                jsonObject.put(JsonKey.start_date.name(), item.getStart_date());
                jsonObject.put(JsonKey.end_date.name(), item.getEnd_date());
                jsonObject.put(JsonKey.state_desc.name(), item.getState_desc());
                // list_infos is embedded as a real JSON array, while sla_info on the next line is
                // embedded as a string of JSON.
                jsonObject.put(JsonKey.list_infos.name(), ItemGetSubContractList.convListToJSONArray(item.getList_infos()));
                jsonObject.put(JsonKey.sla_info.name(), ItemSlaInfo.convItemToString(item.getItemSlaInfo()));
                if(item.getJob_forms() != null){
                    jsonObject.put(JsonKey.job_forms.name(), ItemAddJobform.convListToJSONArray(item.getJob_forms()));
                }
                if(item.getJob_flows() != null){
                    jsonObject.put(JsonKey.job_flow_forms.name(), ItemAddJobflow.convListToJSONArray(item.getJob_flows()));
                }
            } catch (JSONException e) {

            }
        }
        // If a put throws, the keys added before the failure are still returned.
        return jsonObject.toString();
    }

    /**
     * A null list yields an empty array; otherwise there is one JSON object per element, in list
     * order. A null element throws NullPointerException, which the JSONException catch does not
     * stop.
     */
    public static JSONArray convListToJSONArray(List<ItemGetContractList> lst) {
        JSONArray _jaItem = new JSONArray();
        if (lst != null) {
            try {
                // A JSONException on any element ends the loop, so only the elements already put
                // into the array are returned.
                for (int i = 0; i < lst.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JsonKey.contract_code.name(), lst.get(i).getContract_code());
                    jsonObject.put(JsonKey.contract_id.name(), lst.get(i).getContract_id());
                    jsonObject.put(JsonKey.contract_name.name(), lst.get(i).getContract_name());
                    jsonObject.put(JsonKey.cust_name.name(), lst.get(i).getCust_name());
                    jsonObject.put(JsonKey.start_date.name(), lst.get(i).getStart_date());
                    jsonObject.put(JsonKey.end_date.name(), lst.get(i).getEnd_date());
                    jsonObject.put(JsonKey.state_desc.name(), lst.get(i).getState_desc());
                    jsonObject.put(JsonKey.list_infos.name(), ItemGetSubContractList.convListToJSONArray(lst.get(i).getList_infos()));
                    jsonObject.put(JsonKey.sla_info.name(), ItemSlaInfo.convItemToString(lst.get(i).getItemSlaInfo()));
                    if(lst.get(i).getJob_forms() != null){
                        // Here job forms and flows are stored as JSON text from convListToString
                        // rather than as arrays, so the element shape differs from what
                        // convItemToString writes.
                        jsonObject.put(JsonKey.job_forms.name(), ItemAddJobform.convListToString(lst.get(i).getJob_forms()));
                    }
                    if(lst.get(i).getJob_flows() != null){
                        jsonObject.put(JsonKey.job_flow_forms.name(), ItemAddJobflow.convListToString(lst.get(i).getJob_flows()));
                    }
                    _jaItem.put(jsonObject);
                }

            } catch (JSONException e) {

            }
        }
        return _jaItem;
    }

    /**
     * A null list gives "[]".
     */
    public static String convListToString(List<ItemGetContractList> list) {
        return convListToJSONArray(list).toString();
    }

    /**
     * Returns null for null or empty input, or for text that does not parse as a JSON object.
     * Otherwise it returns a new item whose string fields default to "" when the key is missing or
     * JSON null. Example: '{"contract_id":"7","cust_name":null}' gives contract_id "7", cust_name
     * "" and "" for every other string field.
     */
    public static ItemGetContractList convStringToItem(String strItem) {
        ItemGetContractList item = null;
        if (strItem != null && !strItem.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(strItem);
                // The item exists before any field is read, so an exception after this point
                // returns a partly filled item rather than null.
                item = new ItemGetContractList();

                item.setContract_code(jsonObject.has(JsonKey.contract_code.name()) && !jsonObject.isNull(JsonKey.contract_code.name()) ? jsonObject.getString(JsonKey.contract_code.name()) : "");
                item.setContract_id(jsonObject.has(JsonKey.contract_id.name()) && !jsonObject.isNull(JsonKey.contract_id.name()) ? jsonObject.getString(JsonKey.contract_id.name()) : "");
                item.setContract_name(jsonObject.has(JsonKey.contract_name.name()) && !jsonObject.isNull(JsonKey.contract_name.name()) ? jsonObject.getString(JsonKey.contract_name.name()) : "");
                item.setCust_name(jsonObject.has(JsonKey.cust_name.name()) && !jsonObject.isNull(JsonKey.cust_name.name()) ? jsonObject.getString(JsonKey.cust_name.name()) : "");
                item.setStart_date(jsonObject.has(JsonKey.start_date.name()) && !jsonObject.isNull(JsonKey.start_date.name()) ? jsonObject.getString(JsonKey.start_date.name()) : "");
                item.setEnd_date(jsonObject.has(JsonKey.end_date.name()) && !jsonObject.isNull(JsonKey.end_date.name()) ? jsonObject.getString(JsonKey.end_date.name()) : "");
                item.setState_desc(jsonObject.has(JsonKey.state_desc.name()) && !jsonObject.isNull(JsonKey.state_desc.name()) ? jsonObject.getString(JsonKey.state_desc.name()) : "");
                // A missing list_infos passes null to the sub-list converter, while a missing
                // sla_info on the next line passes an empty string. Each field then gets whatever
                // that converter returns for such input.
                item.setList_infos(ItemGetSubContractList.convStringToList(jsonObject.has(JsonKey.list_infos.name()) && !jsonObject.isNull(JsonKey.list_infos.name()) ? jsonObject.getString(JsonKey.list_infos.name()) : null));
                item.setItemSlaInfo(ItemSlaInfo.convStringToItem(jsonObject.has(JsonKey.sla_info.name()) && !jsonObject.isNull(JsonKey.sla_info.name()) ? jsonObject.getString(JsonKey.sla_info.name()) : ""));
                // The job lists are assigned only when AppUtility.hasFieldValue accepts the key;
                // otherwise they keep their null default.
                String strJobForm = null;
                if(AppUtility.hasFieldValue(jsonObject,JsonKey.job_forms.name())){
                    strJobForm = jsonObject.getString(JsonKey.job_forms.name());
                }
                if(strJobForm != null){
                    item.setJob_forms(ItemAddJobform.convStringToList(strJobForm));
                }
                String strJobFlow = null;
                if(AppUtility.hasFieldValue(jsonObject,JsonKey.job_flow_forms.name())) {
                    strJobFlow = jsonObject.getString(JsonKey.job_flow_forms.name());
                }
                if(strJobFlow != null){
                    item.setJob_flows(ItemAddJobflow.convStringToList(strJobFlow));
                }
            } catch (JSONException e) {
            }
        }
        return item;
    }

    /**
     * Returns an empty list for null, empty or unparsable input. Each array element must be a JSON
     * object; otherwise getJSONObject throws and the items built so far are returned. Example:
     * '[{"contract_code":"A"},5]' gives one item with contract_code "A".
     */
    public static List<ItemGetContractList> convStringToList(String strItem) {
        List<ItemGetContractList> list = new ArrayList<>();
        if (strItem != null && !strItem.equalsIgnoreCase("")) {
            try {
                JSONArray jsonArray = new JSONArray(strItem);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ItemGetContractList item = new ItemGetContractList();
                    item.setContract_code(jsonObject.has(JsonKey.contract_code.name()) && !jsonObject.isNull(JsonKey.contract_code.name()) ? jsonObject.getString(JsonKey.contract_code.name()) : "");
                    item.setContract_id(jsonObject.has(JsonKey.contract_id.name()) && !jsonObject.isNull(JsonKey.contract_id.name()) ? jsonObject.getString(JsonKey.contract_id.name()) : "");
                    item.setContract_name(jsonObject.has(JsonKey.contract_name.name()) && !jsonObject.isNull(JsonKey.contract_name.name()) ? jsonObject.getString(JsonKey.contract_name.name()) : "");
                    item.setCust_name(jsonObject.has(JsonKey.cust_name.name()) && !jsonObject.isNull(JsonKey.cust_name.name()) ? jsonObject.getString(JsonKey.cust_name.name()) : "");
                    item.setStart_date(jsonObject.has(JsonKey.start_date.name()) && !jsonObject.isNull(JsonKey.start_date.name()) ? jsonObject.getString(JsonKey.start_date.name()) : "");
                    item.setEnd_date(jsonObject.has(JsonKey.end_date.name()) && !jsonObject.isNull(JsonKey.end_date.name()) ? jsonObject.getString(JsonKey.end_date.name()) : "");
                    item.setState_desc(jsonObject.has(JsonKey.state_desc.name()) && !jsonObject.isNull(JsonKey.state_desc.name()) ? jsonObject.getString(JsonKey.state_desc.name()) : "");
                    item.setList_infos(ItemGetSubContractList.convStringToList(jsonObject.has(JsonKey.list_infos.name()) && !jsonObject.isNull(JsonKey.list_infos.name()) ? jsonObject.getString(JsonKey.list_infos.name()) : null));
                    item.setItemSlaInfo(ItemSlaInfo.convStringToItem(jsonObject.has(JsonKey.sla_info.name()) && !jsonObject.isNull(JsonKey.sla_info.name()) ? jsonObject.getString(JsonKey.sla_info.name()) : ""));
                    String strJobForm = null;
                    if(AppUtility.hasFieldValue(jsonObject,JsonKey.job_forms.name())){
                        strJobForm = jsonObject.getString(JsonKey.job_forms.name());
                    }
                    if(strJobForm != null){
                        item.setJob_forms(ItemAddJobform.convStringToList(strJobForm));
                    }
                    String strJobFlow = null;
                    if(AppUtility.hasFieldValue(jsonObject,JsonKey.job_flow_forms.name())) {
                        strJobFlow = jsonObject.getString(JsonKey.job_flow_forms.name());
                    }
                    if(strJobFlow != null){
                        item.setJob_flows(ItemAddJobflow.convStringToList(strJobFlow));
                    }
                    // An item is added only after all its fields are read, so a failure partway
                    // through an element drops that element entirely.
                    list.add(item);
                }
            } catch (JSONException e) {

            }
        }
        return list;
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

    public void setContract_id(String contract_id) {
        this.contract_id = contract_id;
    }

    public String getContract_name() {
        return contract_name;
    }

    public void setContract_name(String contract_name) {
        this.contract_name = contract_name;
    }

    public String getCust_name() {
        return cust_name;
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getState_desc() {
        return state_desc;
    }

    public void setState_desc(String state_desc) {
        this.state_desc = state_desc;
    }

    public List<ItemGetSubContractList> getList_infos() {
        return list_infos;
    }

    public void setList_infos(List<ItemGetSubContractList> list_infos) {
        this.list_infos = list_infos;
    }

    public ItemSlaInfo getItemSlaInfo() {
        return itemSlaInfo;
    }

    public void setItemSlaInfo(ItemSlaInfo itemSlaInfo) {
        this.itemSlaInfo = itemSlaInfo;
    }

    /**
     * Returns the stored reference, which is null unless it was set. Both writers check for null
     * before emitting job_forms.
     */
    public List<ItemAddJobform> getJob_forms() {
        return lstJob_forms;
    }

    /**
     * Stores the list reference as given, without copying, so later changes to the caller's list
     * show up here.
     */
    public void setJob_forms(List<ItemAddJobform> lstJob_forms) {
        this.lstJob_forms = lstJob_forms;
    }

    /**
     * Null unless set or parsed. Both writers check for null before emitting job_flow_forms.
     */
    public List<ItemAddJobflow> getJob_flows() {
        return lstJob_flows;
    }

    public void setJob_flows(List<ItemAddJobflow> lstJob_flows) {
        this.lstJob_flows = lstJob_flows;
    }
}
